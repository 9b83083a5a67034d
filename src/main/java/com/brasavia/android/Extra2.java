/*
 * Builds the same kind of tappable page overlay as Extra, from the same parameter layout and with
 * the same type-to-handler mapping used by onClick and the class predicates. setStyle differs for
 * icon extras. An icon file at the ninth entry only decides whether an icon appears; the bundled
 * arrow drawable is what gets drawn and sized and sets the offsets, and fixed page-pixel offsets
 * are added to the position. Layout params are installed on both paths. The tag box holds six
 * floats on the icon path and four on the plain path.
 */
package com.brasavia.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasavia.android.extra.Email;
import com.brasavia.android.extra.ExtraHandler;
import com.brasavia.android.extra.GalleryIntentLauncher;
import com.brasavia.android.extra.NullHandler;
import com.brasavia.android.extra.PageJump;
import com.brasavia.android.extra.Pointer;
import com.brasavia.android.extra.Url;
import com.brasavia.android.extra.Video;
import com.brasavia.android.extra.YouTube;
import com.brasavia.android.util.DebugLog;
import com.telsavio.gridview.app.R;

import java.io.File;
import java.net.URLDecoder;

public class Extra2 extends RelativeLayout implements View.OnClickListener {
    private static final int EXTRA_TYPE = 0;
    private static final int EXTRA_X = 1;
    private static final int EXTRA_Y = 2;
    private static final int EXTRA_W = 3;
    private static final int EXTRA_H = 4;
    private static final int EXTRA_PAGEW = 5;
    private static final int EXTRA_PAGEH = 6;
    private static final int EXTRA_URL = 7;
    private static final int EXTRA_ICON = 8;
    /**
     * Same index layout as in Extra. The array is private here, and the handler lookup checks its
     * length before reading EXTRA_URL.
     */
    private String[] _extraParams;
    private final String _currentIssuePath;
    String pageNumber = "";
    String edition = "";
    String date = "";
    HighlightColor highlightColor;
    ExtraHandler _extraHandler;

    public Extra2(String[] anExtraInfo, String aCurrentIssuePath, HighlightColor hc) {
        super(BrasaVia.getInstance());
        _extraParams = anExtraInfo;
        _currentIssuePath = aCurrentIssuePath;
        highlightColor = hc;
        if (highlightColor == null) {
            highlightColor = new HighlightColor();
        }
        // Throws if the type entry is null. A 'url' array that is too short does not throw here,
        // because getExtraHandler checks the length first.
        getExtraHandler(_extraParams[EXTRA_TYPE]);
    }

    public Extra2(String[] anExtraInfo, String aCurrentIssuePath, HighlightColor hc, String pageNumber_, String edition_, String date_) {
        super(BrasaVia.getInstance());
        _extraParams = anExtraInfo;
        _currentIssuePath = aCurrentIssuePath;
        highlightColor = hc;
        if (highlightColor == null) {
            highlightColor = new HighlightColor();
        }
        pageNumber = pageNumber_;
        edition = edition_;
        date = date_;
        Log.d("D","handleExtra2 Extra constructor _extraParams = "+_extraParams+" _currentIssuePath = "+_currentIssuePath
        		+" highlightColor = "+highlightColor+" pageNumber = "+pageNumber+" edition = "+edition+" date = "+date);
        getExtraHandler(_extraParams[EXTRA_TYPE]);
    }

    @Override
    public void onClick(View view) {
        getExtraHandler(_extraParams[EXTRA_TYPE]).handle(_extraParams[EXTRA_URL]);
    }

    /**
     * Case-sensitive mapping, the same as in Extra, except that a 'url' array with no EXTRA_URL
     * entry gets Url instead of throwing. onClick still reads that entry directly.
     */
    private ExtraHandler getExtraHandler(String anExtraInfoType) {
        ExtraHandler handler;
        if (anExtraInfoType.equals("url") && _extraParams.length > EXTRA_URL && _extraParams[EXTRA_URL].startsWith("mailto:")) {
            handler = new Email();
        } else if (anExtraInfoType.equals("url") || anExtraInfoType.equals("externalurl")) {
        		Log.d("D","handleExtra2 Extra getExtraHandler for external URL");
            handler = new Url(pageNumber, edition, date);
        } else if (anExtraInfoType.equals("page")) {
            handler = new PageJump();
        } else if (anExtraInfoType.equals("youtube")) {
            handler = new YouTube(pageNumber, edition, date);
        } else if (anExtraInfoType.equals("video")) {
            handler = new Video(pageNumber, edition, date);
        } else if (anExtraInfoType.equals("pointer")) {
            handler = new Pointer();
        } else if (anExtraInfoType.equals("addon")) {
            handler = new Addon();
        } else if (anExtraInfoType.equals("gallery")) {
            handler = new GalleryIntentLauncher(_currentIssuePath, pageNumber, edition, date);
        } else {
            handler = new NullHandler();
        }
        return handler;
    }

    /**
     * Scales page-image coordinates by displayWidth/pageWidth and displayHeight/pageHeight, then
     * by actualScale, like Extra.setStyle. Icon-capable types get the offset position and, when
     * the icon file exists, an arrow image. Other types get a plain highlight rectangle.
     */
    public void setStyle(int displayWidth, int displayHeight) {
    	Log.d("D","handleExtra2 setStyle 1");
        try {
        	Log.d("D","handleExtra2 setStyle 2");
            if (getUrlHandler() || getYouTubeHandler() || getVideoHandler() || getGalleryHandler() || getAddonHandler() || getPointerHandler()) {
                Bitmap imaBitmap = null;
            	String iconFileStr = "";
                // Logging only. Its own catch absorbs a missing ninth entry, so the length check
                // below decides whether an icon path exists.
                try {
                	Log.d("D","handleExtra2 setStyle icon file = "+URLDecoder.decode(_extraParams[EXTRA_ICON]));
                } catch (Exception e) {
                	Log.d("D","handleExtra2 setStyle broke e = "+e);
                }
                if (_extraParams.length >= 9) {
                	Log.d("D","handleExtra2 setStyle iconFile 1");
                	iconFileStr = BrasaVia.getInstance().localStorage + URLDecoder.decode(_extraParams[EXTRA_ICON]);
                	Log.d("D","handleExtra2 setStyle iconFile 2 = "+iconFileStr);
                }

                if (!iconFileStr.equals("") && new File(iconFileStr).exists()) {
                	Log.d("D","handleExtra2 setStyle iconFile 3");
                    imaBitmap = BitmapFactory.decodeFile(iconFileStr);
                }
                // the bundled arrow drawable is what gets displayed and sized
                Bitmap arrowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow);

                    float actualScale = BrasaVia.getInstance().actualScale;
                    // fixed offset applied to the extra position
                    int extraPosX = (int) Float.parseFloat(_extraParams[EXTRA_X]) + 115;
                    int extraPosY = (int) Float.parseFloat(_extraParams[EXTRA_Y]) + 105;
                    int extraWidth = (int) Float.parseFloat(_extraParams[EXTRA_W]);
                    int extraHeight = (int) Float.parseFloat(_extraParams[EXTRA_H]);
                    int pageWidth = Integer.parseInt(_extraParams[EXTRA_PAGEW]); 					//	EXTRA PAGE WIDTH
                    int pageHeight = Integer.parseInt(_extraParams[EXTRA_PAGEH]); 				//	EXTRA PAGE HEIGHT
                    Log.d("D","handleExtra2 setStyle 3");
                    Log.d("D","handleExtra2 setStyle Log 1 x: "+extraPosX+" y: "+extraPosY+" w: "+extraWidth+" h: "+extraHeight+" imaW: "+pageWidth+" imaH: "+pageHeight+" actualScale: "+actualScale);

                    // E.g. a page 2000x3000 shown at 1000x1500 gives reduceX = reduceY = 0.5. An x
                    // of 400 becomes 515 after the offset, so with actualScale 1 left =
                    // round(257.5) = 258.
                    float reduceX = (float)displayWidth / pageWidth;
                    float reduceY = (float)displayHeight / pageHeight;
                    int left;
                    int top;

                    // imaBitmap only decides whether the view is shifted; the shift uses the
                    // arrow's size. The view moves right by the scaled arrow width and up by the
                    // scaled arrow height less 10, with no -50 as in Extra.
                    if (imaBitmap != null) {
                        left = (int)Math.round(extraPosX * reduceX * actualScale) + (int) (arrowBitmap.getWidth() * reduceX);
                        top = (int)Math.round(extraPosY * reduceY * actualScale) - (int) (arrowBitmap.getHeight() * reduceY) + 10;
                    } else {
                        left = (int)Math.round(extraPosX * reduceX * actualScale);
                        top = (int)Math.round(extraPosY * reduceY * actualScale);
                    }
	                int wid = (int)Math.round(extraWidth * reduceX * actualScale);
                    int hei = (int)Math.round(extraHeight * reduceY * actualScale);
                    
                    // Position entries get +20 and +5 displayed pixels and, like the size entries,
                    // leave out actualScale. Code reading the tag gets six floats from this path
                    // and four from the plain path.
                    float[] box = new float[]{ 
                    		extraPosX * reduceX+ 20,
                    		extraPosY * reduceY+ 5, 
                    		extraWidth * reduceX, 
                    		extraHeight * reduceY,
                    		reduceX,
                    		(float)(arrowBitmap == null ? 0.0 : arrowBitmap.getHeight()) };	// last two entries: horizontal scale and arrow icon height
                    
                    Log.d("D","handleExtra2 setStyle Log 2 reduceX: "+reduceX+" reduceY: "+reduceY+" left: "+left+" top: "+top+" wid: "+wid+" hei: "+hei);
                    
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wid, hei);
                    lp.setMargins(left, top, 0, 0);							//	layout of the container: position and size of the extra

                    // Installed before the icon check, so the icon branch's width and height
                    // writes on the same lp object resize this view.
                    setLayoutParams(lp);

                    if (!iconFileStr.equals("") && new File(iconFileStr).exists()) {
                    	Log.d("D","handleExtra2 setStyle 6");
                        Log.d("D", "handleExtra2 setStyle extra icon file exists: " + iconFileStr);

                        ImageView icon = new ImageView(BrasaVia.getInstance());
                        // The arrow is scaled on each axis separately: an 80x60 arrow at 0.5 gives
                        // 40x30. Unlike Extra, there is no enlargement for non-tablets, and the
                        // box is set to this size.
                        lp.width = (int) (arrowBitmap.getWidth() * reduceX);
                        lp.height = (int) (arrowBitmap.getHeight() * reduceY);
                        Log.d("D","handleExtra2 setStyle extra icon = lp.width = "+lp.width+" lp.height = "+lp.height+" iconBitmap2.getWidth() = "+imaBitmap.getWidth()+" iconBitmap2.getHeight() = "+imaBitmap.getHeight());

                        box[2] = lp.width;
                        box[3] = lp.height;

                        int screenDensity = this.getResources().getDisplayMetrics().densityDpi;

                        Log.d("D","handleExtra2 setStyle screenDensity = "+screenDensity);

                        icon.setImageBitmap(arrowBitmap);
                        // 140 of 255 is a little over half opaque. Index 0 places the arrow
                        // beneath any children added later.
                        icon.setAlpha(140);
                        addView(icon, 0);
                    } else {
                    	Log.d("D","handleExtra2 setStyle 7");
                        // No icon file: the rectangle computed above keeps its size and is filled
                        // with the highlight colour.
                        setBackgroundColor(Color.argb(highlightColor.alpha, highlightColor.red, highlightColor.green, highlightColor.blue));
                    }
                    setTag(box);
            } else {
                Log.d("D","handleExtra2 setStyle 8");
                // Plain rectangle path with the same geometry as in Extra: no +115/+105 offsets
                // and a four-entry box.
                int x = (int) Float.parseFloat(_extraParams[EXTRA_X]);
                int y = (int) Float.parseFloat(_extraParams[EXTRA_Y]);
                // Only a type equal to 'youtube' ignoring case but not exactly, such as 'YouTube',
                // reaches this shift; the exact string takes the icon path.
                if (_extraParams[EXTRA_TYPE].equalsIgnoreCase("youtube")) {
                    y -= 20;
                }
                int w = (int) Float.parseFloat(_extraParams[EXTRA_W]);
                int h = (int) Float.parseFloat(_extraParams[EXTRA_H]);
                DebugLog.log("D", "showUrl: x: " + x + " y: " + y + " w: " + w + " h: " + h);
                int imaW = Integer.parseInt(_extraParams[EXTRA_PAGEW]);
                int imaH = Integer.parseInt(_extraParams[EXTRA_PAGEH]);
                float reduceX = (float)displayWidth / imaW;
                float reduceY = (float)displayHeight / imaH;
                float actualScale = BrasaVia.getInstance().actualScale;
                int left = (int)Math.round(x * reduceX * actualScale);
                int top = (int)Math.round(y * reduceY * actualScale);
                int wid = (int)Math.round(w * reduceX * actualScale);
                int hei = (int)Math.round(h * reduceY * actualScale);
                float[] box = {x * reduceX, y * reduceY, w * reduceX, h * reduceY};
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wid, hei);
                lp.setMargins(left, top, 0, 0);
                setLayoutParams(lp);
                setBackgroundColor(Color.argb(highlightColor.alpha, highlightColor.red, highlightColor.green, highlightColor.blue));
                setTag(box);
            }
                } catch (Exception e) {
                	// Any failure, such as a page size that is not an integer, is logged here;
                	// layout params or colour set before the failure stay in place.
                	Log.d("D","handleExtra2 setStyle 9 e = "+e);
                    DebugLog.log("D", "ExtraDebug exception in Extra.setStyle()");
                    e.printStackTrace();
                }
            }


    private boolean getGalleryHandler() {
        return getExtraHandler(_extraParams[EXTRA_TYPE]) instanceof GalleryIntentLauncher;
    }

    private boolean getYouTubeHandler() {
        return getExtraHandler(_extraParams[EXTRA_TYPE]) instanceof YouTube;
    }

    private boolean getVideoHandler() {
        return getExtraHandler(_extraParams[EXTRA_TYPE]) instanceof Video;
    }

    private boolean getAddonHandler() {
        return getExtraHandler(_extraParams[EXTRA_TYPE]) instanceof Addon;
    }

    private boolean getPointerHandler() {
        return getExtraHandler(_extraParams[EXTRA_TYPE]) instanceof Pointer;
    }

    private boolean getUrlHandler() {
        return getExtraHandler(_extraParams[EXTRA_TYPE]) instanceof Url;
    }
}
