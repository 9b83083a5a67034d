/*
 * Builds a tappable overlay for one page extra from an array of parameter strings whose first
 * entry names its type. getExtraHandler turns that type into an ExtraHandler. onClick builds a
 * fresh handler and hands it the action target, and each private predicate builds one only to test
 * its class. setStyle takes the displayed page size, turns the page-image rectangle into layout
 * params for a RelativeLayout parent, shows either an icon image or the highlight colour, and
 * stores the scaled rectangle as the view tag. Page number, edition and date given at construction
 * flow into the handlers that take them.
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
import com.brasavia.android.util.BrasaViaUtil;

import java.io.File;
import java.net.URLDecoder;

public class Extra extends RelativeLayout implements View.OnClickListener {
    /**
     * Indices into the parameter array: type, the extra's x/y/width/height in page-image pixels,
     * the page image width and height, the action target, and an optional icon path. onClick needs
     * at least EXTRA_URL+1 entries, and the icon entry is read only when there are nine or more.
     */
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
     * Raw parameter strings, read by index on every handler lookup and every setStyle call, so
     * changing an entry later changes both click behaviour and layout.
     */
    public java.lang.String[] _extraParams;
    private final String _currentIssuePath;
    public String pageNumber = "";
    String edition = "";
    String date = "";
    /**
     * Fill colour for views shown without an icon; it is not null after construction because both
     * constructors fall back to the default red.
     */
    HighlightColor highlightColor;
    int orig = 0;
    int orgW = 0;
    ExtraHandler _extraHandler;
	
    /**
     * Leaves page number, edition and date as empty strings, so the handlers that take them
     * receive empty values.
     */
    public Extra(java.lang.String[] _extraParams, String _currentIssuePath, HighlightColor hc) {
        super(BrasaVia.getInstance());
        this._extraParams = _extraParams;
        this._currentIssuePath = _currentIssuePath;
        highlightColor = hc;
        if (highlightColor == null) {
            highlightColor = new HighlightColor();
        }
        // Throws NullPointerException if the type entry is null, and for type 'url' throws
        // ArrayIndexOutOfBoundsException when the array has no EXTRA_URL entry, because that entry
        // is read before any length check.
        getExtraHandler(_extraParams[EXTRA_TYPE]);
    }

    /**
     * Same as the three-argument constructor, but also records page number, edition and date,
     * which the Url, YouTube, Video and gallery handlers receive when getExtraHandler builds them.
     */
    public Extra(java.lang.String[] _extraParams, String _currentIssuePath, HighlightColor hc, String page_number, String edition, String date_) {
        super(BrasaVia.getInstance());
        this._extraParams = _extraParams;
        this._currentIssuePath = _currentIssuePath;
        highlightColor = hc;
        if (highlightColor == null) {
            highlightColor = new HighlightColor();
        }
        pageNumber = page_number;
        this.edition = edition;
        this.date = date_;
        getExtraHandler(_extraParams[EXTRA_TYPE]);
    }

    @Override
    public void onClick(View view) {
        // A new handler is built on each tap from the current type and page fields, and it
        // receives the EXTRA_URL string exactly as stored, without URL decoding.
        getExtraHandler(_extraParams[EXTRA_TYPE]).handle(_extraParams[EXTRA_URL]);
    }

    private ExtraHandler getExtraHandler(String anExtraInfoType) {
        ExtraHandler handler;
        if (anExtraInfoType.equals("url") && _extraParams[EXTRA_URL].startsWith("mailto:")) {
            handler = new Email();
        } else if (anExtraInfoType.equals("url") || anExtraInfoType.equals("externalurl")) {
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
            handler = new GalleryIntentLauncher(_currentIssuePath,pageNumber,edition,date);
        } else {
            handler = new NullHandler();
        }
        return handler;
    }

    /**
     * Page-image coordinates are scaled by width/pageW and height/pageH, then by the app-wide
     * actualScale. Url, YouTube, Video, gallery, Addon and Pointer types may show an icon; Email,
     * page jumps and unknown types always get a plain highlight rectangle. The suppression covers
     * the single-argument URLDecoder.decode and int setAlpha calls.
     */
    @SuppressWarnings("deprecation")
    public void setStyle(int width, int height) {
        try {
            Log.d("D","extraDebug in handleExtra 6.0  "+getUrlHandler()+" "+getYouTubeHandler()+" "+getVideoHandler()+" "+getGalleryHandler()+" "+getAddonHandler()+" "+getPointerHandler());
            Log.d("D","extraDebug in handleExtra 6.1");
            // Each predicate builds a new handler. A 'url' with a mailto: target yields Email, so
            // it takes the plain branch below.
            if (getUrlHandler() || getYouTubeHandler() || getVideoHandler() || getGalleryHandler() || getAddonHandler() ||  getPointerHandler()) {
                Log.d("D","extraDebug in handleExtra 6.2");
                String iconFileStr = "";
                // The icon path is the app's localStorage prefix plus the URL-decoded ninth entry.
                // With only eight entries iconFileStr stays empty and no icon is loaded.
                if (_extraParams.length >= 9) {
                    iconFileStr = BrasaVia.getInstance().localStorage + URLDecoder.decode(_extraParams[EXTRA_ICON]);
                }
                Bitmap iconFile = null;
                if (!iconFileStr.equals("") && new File(iconFileStr).exists()) {
                    iconFile = BitmapFactory.decodeFile(iconFileStr);
                }
                // Coordinates may be fractional strings, so '120.7' becomes 120. Page width and
                // height must be plain integers, otherwise parseInt throws and the catch below
                // leaves the view unstyled.
                int x = (int) Float.parseFloat(_extraParams[EXTRA_X]);
                int y = (int) Float.parseFloat(_extraParams[EXTRA_Y]);
                int w = (int) Float.parseFloat(_extraParams[EXTRA_W]);
                int h = (int) Float.parseFloat(_extraParams[EXTRA_H]);
                int imaW = Integer.parseInt(_extraParams[EXTRA_PAGEW]);
                int imaH = Integer.parseInt(_extraParams[EXTRA_PAGEH]);
                Log.d("D","setStyle extra debug width height x y = " + w +" " +h +" "+x+" "+y);
                Log.d("D","extraDebug in handleExtra 6.5 in java in pageView with width height x y =  " + w +" " +h +" "+x+" "+y);
                Log.d("D","extraDebug in handleExtra 7 in java in pageView with type =  " + _extraParams[EXTRA_TYPE] +" & page = "+pageNumber);
                float actualScale = BrasaVia.getInstance().actualScale;
                // Ratio of displayed size to source page size: a page image 2000 pixels wide shown
                // 1000 wide gives reduceX 0.5.
                float reduceX = (float)width / imaW;
                float reduceY = (float)height / imaH;
                int left;
                int top;
                // With an icon, the view moves right by the scaled icon width less 50 and up by
                // the scaled icon height less 10. E.g. x 400, reduceX 0.5, actualScale 1 and an
                // icon 120 wide give left = 200 + 60 - 50 = 210.
                if (iconFile != null) {
                    left = (int) Math.round(x * reduceX * actualScale) + (int) (iconFile.getWidth() * reduceX) - 50;
                    top = (int) Math.round(y * reduceY * actualScale) - (int) (iconFile.getHeight() * reduceY) + 10;
                } else {
                    left = (int) Math.round(x * reduceX * actualScale);
                    top = (int) Math.round(y * reduceY * actualScale);
                }
                int wid = (int) Math.round(w * reduceX * actualScale);
                int hei = (int) Math.round(h * reduceY * actualScale);
                // The tag box holds the extra rectangle in displayed-page pixels, without
                // actualScale applied.
                float[] box = {x * reduceX, y * reduceY, w * reduceX, h * reduceY};
                if (!iconFileStr.equals("") && new File(iconFileStr).exists()) {
                    DebugLog.log("D", "extra icon file exists: " + iconFileStr);
                    ImageView icon = new ImageView(BrasaVia.getInstance());
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wid, hei);
                    lp.setMargins(left, top, 0, 0);
                    setLayoutParams(lp);
                    Log.d("D","extraDebug in handleExtra 8 in java in pageView with left and top =  " + left +" " +top +_extraParams[EXTRA_TYPE] +" & page = "+pageNumber);
                    // The view takes the scaled icon size, enlarged by a quarter on non-tablets,
                    // so 60 becomes 75.
                    int newWidth = (int) (iconFile.getWidth()*reduceX);
                    int newHeight = (int)(iconFile.getWidth()*reduceX);
                    if (!BrasaViaUtil.isTablet()) {
                        newWidth = (int) (newWidth*1.25);
                        newHeight = (int)(newHeight*1.25);

                    }
                    // lp is the object already installed by setLayoutParams, so these writes
                    // resize this view; the tag box is then updated to the same size.
                    lp.width = newWidth;
                    lp.height = newHeight;
                    Log.d("D","setStyle extra debug 1 width height x y = " + newWidth +" " +newHeight +" "+x+" "+y);
                    box[2] = lp.width;
                    box[3] = lp.height;
                    icon.setImageBitmap(iconFile);
                    // The int setAlpha takes 0-255, so 80 draws the icon at about a third of full
                    // opacity.
                    icon.setAlpha(80);
                    this.addView(icon);
                } else {
                    // In this branch no layout params are set, so the view keeps the size and
                    // position it had before; only the fill colour changes.
                    setBackgroundColor(Color.argb(highlightColor.alpha, highlightColor.red, highlightColor.green, highlightColor.blue));
                }
                setTag(box);
            } else {
                // Plain rectangle path for Email, page jumps and unknown types. It uses the same
                // scaling as above but adds no icon offsets.
                int x = (int) Float.parseFloat(_extraParams[EXTRA_X]);
                int y = (int) Float.parseFloat(_extraParams[EXTRA_Y]);
                // Only a type equal to 'youtube' ignoring case, such as 'YouTube', is lifted 20
                // page pixels here; the exact string 'youtube' takes the icon path above.
                if (_extraParams[EXTRA_TYPE].equalsIgnoreCase("youtube")) {
                    y -= 20;
                }
                int w = (int) Float.parseFloat(_extraParams[EXTRA_W]);
                int h = (int) Float.parseFloat(_extraParams[EXTRA_H]);
                DebugLog.log("D", "showUrl: x: " + x + " y: " + y + " w: " + w + " h: " + h);
                int imaW = Integer.parseInt(_extraParams[EXTRA_PAGEW]);
                int imaH = Integer.parseInt(_extraParams[EXTRA_PAGEH]);
                float reduceX = (float)width / imaW;
                float reduceY = (float)height / imaH;
                float actualScale = BrasaVia.getInstance().actualScale;
                int left = (int) Math.round(x * reduceX * actualScale);
                int top = (int) Math.round(y * reduceY * actualScale);
                int wid = (int) Math.round(w * reduceX * actualScale);
                int hei = (int) Math.round(h * reduceY * actualScale);
                float[] box = {x * reduceX, y * reduceY, w * reduceX, h * reduceY};
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wid, hei);
                lp.setMargins(left, top, 0, 0);
                setLayoutParams(lp);
                setBackgroundColor(Color.argb(highlightColor.alpha, highlightColor.red, highlightColor.green, highlightColor.blue));
                setTag(box);
            }
        } catch (Exception e) {
        		// Any failure, such as a page size that is not an integer, is logged here;
        		// settings made before the failure stay in place.
        		Log.d("D","extraDebug in handleExtra 6.2 EXCEPTION with E = "+e.getMessage());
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
