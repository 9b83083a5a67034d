/*
 * Shows a splash advert built from an image URL, a link URL and a duration. The constructors
 * decode the URLs and look up the ads container. show() then downloads and decodes the image on
 * the calling thread, sizes and centres the container, and makes a tap open the link. The ad is
 * hidden either by a timer or, when the duration is zero, by a close button. All views come from
 * the shared instance returned by getInstance(), so the current layout must contain them.
 */
package com.brasavia.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasavia.android.util.DebugLog;
import com.telsavio.gridview.app.R;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

public class SplashAd {
    /**
     * Pixel sizes that act both as the largest square used on small screens and as the smallest
     * box used for small images.
     */
    public static final int SPLASH_HEIGHT_DEFAULT   = 500;
    public static final int SPLASH_WIDTH_DEFAULT    = 500;
    public static final int SPLASH_CONVERT_S_TO_MSEC= 1000;
    public static final int SPLASH_DURATION_DEFAULT = 5000;
    /**
     * A duration equal to this value starts no timer and shows the close button instead.
     */
    public static final int SPLASH_DURATION_INFINITY= 0;
    public String splashImageUrl;
    public String splashLinkUrl;
    /**
     * Held in milliseconds; the default constructor sets 5000.
     */
    public int     splashDuration;
    /**
     * Looked up once at construction; show() resizes and shows it, and the timer or close button
     * hides it.
     */
    RelativeLayout adsView;

    /**
     * Leaves both URLs empty, so show() fails at new URL("") and its catch only logs; the
     * container is never made visible.
     */
    public SplashAd() {
        splashImageUrl = "";
        splashLinkUrl = "";
        splashDuration = SPLASH_DURATION_DEFAULT;
        adsView = (RelativeLayout) BrasaVia.getInstance().findViewById(R.id.ads_view);

    }
    /**
     * A null URL becomes an empty string. The duration is in seconds: 3 becomes 3000 ms, and 0
     * stays 0, which equals SPLASH_DURATION_INFINITY.
     */
    public SplashAd(String imageUrlParam, String linkUrlParam, int durationParam) {
        if (imageUrlParam == null)
            splashImageUrl = "";
        else {
            try {
                // Percent-encoded text is decoded with the platform default charset, so "a%2Fb"
                // becomes "a/b"; URLDecoder also turns '+' into a space.
                splashImageUrl = URLDecoder.decode(imageUrlParam, Charset.defaultCharset().displayName());
            } catch (UnsupportedEncodingException e) {
                splashImageUrl = "";
                e.printStackTrace();
            }
        }

        if (linkUrlParam == null)
            splashLinkUrl = "";
        else {
            try {
                splashLinkUrl = URLDecoder.decode(linkUrlParam, Charset.defaultCharset().displayName());

            } catch (UnsupportedEncodingException e) {
                splashLinkUrl = "";
                e.printStackTrace();
            }
        }

        // duration is given in seconds; a negative value falls back to the default
        if (durationParam < 0)
            splashDuration = SPLASH_DURATION_DEFAULT;
        else
            splashDuration = durationParam * SPLASH_CONVERT_S_TO_MSEC;

        adsView = (RelativeLayout) BrasaVia.getInstance().findViewById(R.id.ads_view);

    }


    public void show()
    {
        ImageView adsImage;
        adsImage = (ImageView) BrasaVia.getInstance().findViewById(R.id.ads_image);
        adsImage.setClickable(true);
        try {
            URL url = new URL(splashImageUrl);
            InputStream content = null;
            // A blocking network read; an error here skips the rest of the method and lands in the
            // final catch.
            content = (InputStream)url.openStream();
            Bitmap bmp = BitmapFactory.decodeStream(content);
            content.close();
            adsImage.setImageBitmap(bmp);
            // Returns true for every event, so the image consumes the whole gesture; only
            // ACTION_UP tracks and opens the link.
            adsImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // act once per tap, when the finger is lifted
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return true;
                    }
                    if (BrasaVia.getInstance().UA != null) {
                        try {
                            String pagePathSpecial = "/" + BrasaVia.getInstance().gaBreakout + "/clickThroughs/splashAd/";
                            pagePathSpecial = pagePathSpecial + splashLinkUrl.replaceAll("/", "|");

                            // Tracking failures are only printed, so the link still opens.
                            BrasaVia.getInstance().tracker.trackPageView(pagePathSpecial);
                        }
                        catch(Exception exception) {
                            exception.printStackTrace();
                        }

                    }
                    Intent intent;
                    // The link opens in whichever app handles ACTION_VIEW for the parsed URI.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(splashLinkUrl));
                    try {
                        // If no app can handle the URI, the exception is printed and the tap has
                        // no other effect.
                        BrasaVia.getInstance().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;

                }
            });

            DisplayMetrics displayMetrics = BrasaVia.getInstance().getResources().getDisplayMetrics();
            int heightLayoutParams;
            int widthLayoutParams;

            int minHeight = Math.min(displayMetrics.heightPixels, SPLASH_HEIGHT_DEFAULT);
            int minWidth = Math.min(displayMetrics.widthPixels, SPLASH_WIDTH_DEFAULT);

            // small screens get a square as large as the shorter side
            if (displayMetrics.heightPixels < SPLASH_HEIGHT_DEFAULT || displayMetrics.widthPixels  < SPLASH_WIDTH_DEFAULT)
            {
                // Example: a 480x800 screen is below 500 on one side and gets a 480x480 container,
                // whatever the image size.
                int min = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
                heightLayoutParams = min;
                widthLayoutParams = min;

            }
            else {
                // Example on a 1080x1920 screen: a 600-wide, 700-high image keeps 600x700, while a
                // 300-wide, 800-high image gets the 500x500 default.
                if (bmp.getHeight() <=  displayMetrics.heightPixels &&  bmp.getWidth() <= displayMetrics.widthPixels ) {
                    if (bmp.getHeight() > SPLASH_HEIGHT_DEFAULT && bmp.getWidth() > SPLASH_WIDTH_DEFAULT) {
                        heightLayoutParams = bmp.getHeight();
                        widthLayoutParams = bmp.getWidth();
                    }
                    else
                    {
                        heightLayoutParams = SPLASH_HEIGHT_DEFAULT;
                        widthLayoutParams = SPLASH_WIDTH_DEFAULT;
                    }
                }
                else
                {
                    // Each side is clamped to the screen, then the smaller side is used for a
                    // square. Example: a 2000-wide, 1000-high image on 1080x1920 gives 1080 and
                    // 1000, so 1000x1000.
                    heightLayoutParams = Math.min(displayMetrics.heightPixels, bmp.getHeight());
                    widthLayoutParams = Math.min(displayMetrics.widthPixels, bmp.getWidth());
                    heightLayoutParams = Math.min(heightLayoutParams, widthLayoutParams);
                    widthLayoutParams = heightLayoutParams;
                }

            }

            // The size applies to the container, centred in its parent; the argument order is
            // width, then height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthLayoutParams, heightLayoutParams);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            adsView.setLayoutParams(params);
            adsView.setVisibility(View.VISIBLE);

            ImageButton close = (ImageButton) BrasaVia.getInstance().findViewById(R.id.close_button);

            // With no timer the close button is the only way out, and any touch on it, even
            // ACTION_DOWN, hides the container.
            if (splashDuration == SPLASH_DURATION_INFINITY) {
                close.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        adsView.setVisibility(View.INVISIBLE);
                        return true;
                    }
                });
                close.setVisibility(View.VISIBLE);
            }
            else
                close.setVisibility(View.INVISIBLE);


            if (splashDuration != SPLASH_DURATION_INFINITY) {
                // TimerTask runs on the timer's own thread, so the view changes are posted back to
                // the container's UI thread.
                Timer timer = new Timer();
                TimerTask timertask = new TimerTask() {
                    @Override
                    public void run() {
                        adsView.post(new Runnable() {
                            @Override
                            public void run() {
                                adsView.setVisibility(View.INVISIBLE);
                                // The web view is redrawn after the ad disappears.
                                BrasaVia.getInstance().myWebView.invalidate();
                            }
                        });
                    }
                };
                timer.schedule(timertask, splashDuration);
            }

        }
        catch (Exception e) {
            // Download, decode and layout failures all end here; if one happens before the
            // container is made visible, the ad stays hidden.
            DebugLog.log("D", "exception in SplashAd.show()");
            e.printStackTrace();
        }

    }

}
