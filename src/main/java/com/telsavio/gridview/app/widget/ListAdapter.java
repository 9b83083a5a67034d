/*
 * Builds one view for each cell of an asymmetric grid from a GridItem, choosing a layout by the
 * item's category and by its column and row spans. Advertisement cells show either a cached
 * offline bitmap or a WebView that renders the item's HTML body. The shared flag forReloadWebView
 * lets each ad's layout listener and animation start decide when its WebView loads. Article cells
 * pick one of four text layouts, then pass through a common tail that sets the arrows, background
 * image, header, section, age label and entry animation. Styling comes from the "enter2"
 * preferences and the static screen metrics on MainActivity, and a new view is inflated on every
 * call because convertView is never reused.
 */
package com.telsavio.gridview.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.applidium.shutterbug.FetchableImageView;
import com.telsavio.gridview.app.AutoResizeTextView;
import com.telsavio.gridview.app.MainActivity;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.WebActivity;
import com.telsavio.gridview.app.model.GridItem;
import com.telsavio.gridview.library.widget.AsymmetricGridView;
import com.telsavio.gridview.library.widget.AsymmetricGridViewAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Grid adapter whose base class receives the context, the grid view and the item list. This
 * subclass builds each cell in getActualView and keeps the font and the two public fields below as
 * state shared by every cell it creates.
 */
public class ListAdapter extends AsymmetricGridViewAdapter<GridItem> {
        /**
         * Open Sans face, loaded once from assets in the constructor. Titles use it in bold only
         * when the "app_template_style" preference equals "2.0_consenda"; otherwise they use the
         * platform's default bold face.
         */
        Typeface tf;
        /**
         * Shared by all ad cells of this adapter. A layout listener loads its WebView only while
         * this is true and then clears it, and every ad animation start sets it back to true. So
         * after one listener has loaded, later listeners wait until some animation start re-arms
         * the flag.
         */
        public boolean forReloadWebView = true;
        /**
         * Base added to the random part of the article entry animation's duration; the article
         * path sets it to 300 when the speed preference is "Normal". The ad branches declare a
         * local with the same name, so they never read or change this field.
         */
        public int speedModifier = 0;

        /**
         * Loading the typeface here, once per adapter, keeps that work out of getActualView, which
         * runs for every visible position. A missing font asset makes createFromAsset throw, so
         * the failure happens at construction.
         */
        public ListAdapter(Context context, AsymmetricGridView listView, List<GridItem> items) {
            super(context, listView, items);
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans.ttf");
        }

        @TargetApi(16)
		@Override
        public View getActualView(int position, View convertView, ViewGroup parent) {
            // Declared before the try so the final return still has a value after the catch runs.
            View itemBox = null;
                try {
                    GridItem item = getItem(position);
                    // Mode 0 is MODE_PRIVATE. This one preferences file supplies BorderColor,
                    // BorderWidth, ArticleTopColor, animSpeed and app_template_style, each read
                    // with a default that is used when the key is absent.
                    SharedPreferences prefs = context.getSharedPreferences("enter2", 0);
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    		Context.LAYOUT_INFLATER_SERVICE);
                    Animation animation;
                    /**
                     *  THIS IS BOXED AD
                     */
                	if (item.getCategoryName().equals("Advertisement") && item.getColumnSpan() == item.getRowSpan()) {
                        // Square advertisement cell. With no active connection it falls back to a
                        // bitmap stored in the app's files directory; with one it renders the
                        // item's HTML in a WebView.
                        boolean connected = checkConnectionState();
                        if (!connected){
                            Log.d("D", "1478 No Connection need to load square ad image");
                        /**
                         * LOAD IMAGE
                         * */
                            itemBox = inflater.inflate(R.layout.box_image_view, null);
                            ImageView boxImageView = (ImageView) itemBox.findViewById(R.id.boxImageView);
                            RelativeLayout boxedWebViewContainer = (RelativeLayout) itemBox.findViewById(R.id.boxedWebViewContainer);
                            // The container's background color shows through the padding set below
                            // and acts as the border. An unparseable color string makes
                            // Color.parseColor throw IllegalArgumentException, which the outer
                            // catch turns into a returned, partly styled view.
                            boxedWebViewContainer.setBackgroundColor(Color.parseColor(prefs.getString("BorderColor", "#000000")));
                            String borderPaddingString = prefs.getString("BorderWidth", "2");
                            // The border width is stored as a string and applied as raw pixels on
                            // all four sides, so the default "2" gives a 2 px frame. A non-integer
                            // value throws NumberFormatException into the outer catch.
                            int borderPadding = Integer.parseInt(borderPaddingString);
                            boxedWebViewContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
                                // SquareAd.png is shown only when it exists. Otherwise the
                                // ImageView stays empty, and the header keeps its layout color
                                // because the header coloring also sits inside this check.
                                if (new File(context.getFilesDir() + "/SquareAd.png").exists()) {
                                    Bitmap boxImageBitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/SquareAd.png");
                                    boxImageView.setImageBitmap(boxImageBitmap);
                                    // FIT_XY stretches the stored bitmap to fill the cell exactly,
                                    // ignoring its aspect ratio.
                                    boxImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    LinearLayout topAdHeaderImage = (LinearLayout) itemBox.findViewById(R.id.topAdHeaderImage);
                                    Log.d("D", "12458 Dead Before Top Color 1");
                                    topAdHeaderImage.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
                                    Log.d("D", "12458 Dead After Top Color 1");
                                }
                        } else {
                        // Online square ad. The WebView is final so that the listener, the client
                        // and the animation callbacks below can capture it.
                        final WebView lWebView;
                        itemBox = inflater.inflate(R.layout.box_web_view, null);
                        lWebView = (WebView) itemBox.findViewById(R.id.boxWebView);
                        LinearLayout layout = (LinearLayout) itemBox.findViewById(R.id.titleLinearLayout);
                        LinearLayout boxedWebViewContainer = (LinearLayout) itemBox.findViewById(R.id.boxedWebViewContainer);
                        boxedWebViewContainer.setBackgroundColor(Color.parseColor(prefs.getString("BorderColor", "#000000")));
                        int borderPadding = Integer.parseInt(prefs.getString("BorderWidth", "2"));
                        boxedWebViewContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
                        // Loading waits for a global layout pass because the initial scale comes
                        // from the WebView's measured width, which is still 0 right after
                        // inflation.
                        itemBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            // Per-view guard. onGlobalLayout fires on every layout pass, and this
                            // keeps one listener from loading its page more than once.
                            boolean isLoaded = false;
                            @Override
                            public void onGlobalLayout() {
                                // The load needs both this view's own guard and the adapter-wide
                                // flag. Clearing the flag afterwards makes other ad cells whose
                                // layout passes come later skip loading until an animation start
                                // sets the flag again.
                                if (!isLoaded && forReloadWebView){
                                    Log.d("D", "17554 loading the site");
                                    // Scales content laid out for a 300 px width to the view's
                                    // width, as a percentage. A 600 px view gives 600*100/300 =
                                    // 200, so setInitialScale(200). The arithmetic is integer, so
                                    // 450 px gives 150 and 299 px gives 99.
                                    float Scale = ((lWebView.getMeasuredWidth() * 100) / 300);
                                    lWebView.setInitialScale((int)Scale);
                                    // Renders the item's HTML string directly against a fixed http
                                    // base URL, so relative links and scripts resolve against that
                                    // origin. It passes the text/html MIME type, a null encoding
                                    // and an empty history URL.
                                    lWebView.loadDataWithBaseURL("http://www.google.com", item.getHtml_Body(), "text/html", null, "");
                                    isLoaded = true;
                                    forReloadWebView = false;
                                }
                            }
                        });
                        LinearLayout topAdHeader = (LinearLayout) itemBox.findViewById(R.id.topAdHeader);
                        topAdHeader.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
                        // Lets scripts in the item's HTML run; DOM storage and the app cache below
                        // are enabled for the same content.
                        lWebView.getSettings().setJavaScriptEnabled(true);
                        // setAllowContentAccess does not exist on older API levels. Catching
                        // NoSuchMethodError there lets the rest of the WebView setup continue.
                        try {
                            lWebView.getSettings().setAllowContentAccess(true);
                        } catch (NoSuchMethodError e) {
                            Log.d("D", "NO SUCH METHOD");
                        }
                        lWebView.getSettings().setAppCacheEnabled(true);
                        // Together with SINGLE_COLUMN below, the wide viewport makes the page
                        // honor its viewport width and lay its content out at the view's width.
                        lWebView.getSettings().setUseWideViewPort(true);
                        lWebView.getSettings().setDomStorageEnabled(true);
                        lWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        lWebView.setHorizontalScrollBarEnabled(false);
                        lWebView.setVerticalScrollBarEnabled(false);
                        lWebView.setScrollBarStyle(2);
                        float webScale = ((itemBox.getMeasuredWidth() * 100) / 300);
                        // Every navigation the page requests, such as a tapped link, opens in
                        // WebActivity with the URL in the "URLTOLOAD" extra. Returning true stops
                        // this WebView from loading the URL itself, so the cell keeps showing the
                        // ad.
                        lWebView.setWebViewClient(new WebViewClient(){
                            
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                 Log.d("D", "1498 loading url = " + url);
                                 String urlToLoad = url;
                                 Intent loadInWebView = new Intent(context, WebActivity.class);
                                 loadInWebView.putExtra("URLTOLOAD", urlToLoad);
                                 context.startActivity(loadInWebView);
                                 return true;
                            }
                        }); 
                        // Returning true consumes only ACTION_MOVE events, so drags never reach
                        // the WebView and the page does not scroll inside the cell. Down and up
                        // events return false and still reach it, which keeps taps on links
                        // working.
                        lWebView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                boolean test = event.getAction() == MotionEvent.ACTION_MOVE;
                                return test;
                            }
                        }); 

                        // Only "Normal", "Fast" and "None" produce an animation. Any other stored
                        // value skips the block, and the cell appears without animating.
                        String animSpeed = prefs.getString("animSpeed", "Normal");
                        Log.d("D", "1002 animSpeed = " + animSpeed);
                        if (animSpeed.equals("Normal") || animSpeed.equals("Fast") || animSpeed.equals("None")){
                            Random rand = new Random();
                            int speedModifier = 0;
                            if (animSpeed.equals("Normal")){
                                speedModifier = 300;
                            }
                            // nextInt(301) yields 0 to 300 inclusive. "Normal" adds 300 for a
                            // range of 300 to 600 ms, so a draw of 120 gives 420 ms. "Fast" keeps
                            // 0 to 300 ms. "None" is forced to 0 on the next line, so the
                            // animation and its start callback still run, just instantly.
                            int randomSlideTransitionSpeed = rand.nextInt(301) + speedModifier; 
                            if (animSpeed.equals("None")){
                                randomSlideTransitionSpeed = 0;
                            }

                            Log.d("D", "1002 Speed Modifier = " + speedModifier);
                            // The expand animation is loaded anew for each cell, so each view
                            // carries its own duration and listener.
                            animation = AnimationUtils.loadAnimation(context, R.anim.expand);
                            animation.setDuration(randomSlideTransitionSpeed);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationEnd(Animation arg0) {
                                }

                                public void onAnimationRepeat(Animation arg0) {
                                }

                                // Each time this cell's animation starts, the shared flag is
                                // re-armed and the WebView reloads its HTML. The scale comes from
                                // the current measured width, using the same 300 px reference as
                                // the layout listener.
                                public void onAnimationStart(Animation arg0) {
                                    Log.d("D", "ANIMATION START");
                                    // Re-arming here lets the next layout pass of an ad cell that
                                    // has not loaded yet load its page.
                                    forReloadWebView = true;
                                    if (item.getCategoryName().equals("Advertisement")){
                                        Log.d("D", "17544 3 Animation for an ad");
                                        float Scale = ((lWebView.getMeasuredWidth() * 100) / 300);
                                        lWebView.setInitialScale((int)Scale);
                                        lWebView.loadDataWithBaseURL("http://www.google.com", item.getHtml_Body(), "text/html", null, "");
                                        }
                                }
                            }
                            );
                            // The animation begins when the view is next drawn, and that is when
                            // onAnimationStart performs the reload above, not during this call.
                            itemBox.startAnimation(animation);
                        }
                    }
                    /**
                     *  THIS IS WIDEBOX
                     */
                    } else if (item.getCategoryName().equals("Advertisement") && MainActivity.isTablet){
                        // Non-square advertisement on a tablet, shown as a wide row ad. The same
                        // offline/online split applies, using a different pair of layouts.
                        boolean connected = checkConnectionState();
                        if (!connected){
                            Log.d("D", "1478 No Connection need to load square ad image");
                        /**
                         * LOAD IMAGE
                         * */
                            itemBox = inflater.inflate(R.layout.singlerowlistadverimage, null);
                            // Offline wide ad. The cached SquareAd.png bitmap is reused here with
                            // the ImageView's scale type from the layout, whereas the square case
                            // forces FIT_XY.
                            ImageView rowAdverImage = (ImageView) itemBox.findViewById(R.id.rowAdverImage);
                            LinearLayout singlerowlistadverimagecontainer = (LinearLayout) itemBox.findViewById(R.id.singlerowlistadverimagecontainer);
                            singlerowlistadverimagecontainer.setBackgroundColor(Color.parseColor(prefs.getString("BorderColor", "#000000")));
                            int borderPadding = Integer.parseInt(prefs.getString("BorderWidth", "2"));
                            singlerowlistadverimagecontainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
                                if (new File(context.getFilesDir() + "/SquareAd.png").exists()) {
                                    Bitmap boxImageBitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/SquareAd.png");
                                    rowAdverImage.setImageBitmap(boxImageBitmap);
                                    LinearLayout topAdHeaderImage = (LinearLayout) itemBox.findViewById(R.id.topAdHeader);
                                    Log.d("D", "12458 99 Dead Before Top Color 1");
                                    topAdHeaderImage.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
                                    Log.d("D", "12458 99 Dead After Top Color 2");
                                }
                        } else {
                            /**
                            * LOAD HTML
                            */
                            Log.d("D", "10094 Advertisemnts");
                            // Online wide ad. Unlike the square and big variants, its HTML is
                            // loaded directly further down instead of from a layout listener, so
                            // the load neither checks nor clears the shared flag.
                            itemBox = inflater.inflate(R.layout.singlerowlistadver, null);
                            Log.d("D", "14587 221 Inside singlerowlistinflateadver 1" + " item.getColumnSpan() = " + item.getColumnSpan() + " item.getRowSpan() = " + item.getRowSpan());
                            final WebView lWebView;
                            lWebView = (WebView) itemBox.findViewById(R.id.boxWebView);
                            LinearLayout topAdHeader = (LinearLayout) itemBox.findViewById(R.id.topAdHeader);
                            topAdHeader.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
                            lWebView.getSettings().setJavaScriptEnabled(true);
                            lWebView.getSettings().setAllowContentAccess(true);
                            lWebView.getSettings().setAppCacheEnabled(true);
                            // Overview mode combined with the wide viewport zooms the page out to
                            // fit its content width, and the built-in zoom controls stay off.
                            lWebView.getSettings().setLoadWithOverviewMode(true);
                            lWebView.getSettings().setUseWideViewPort(true);
                            lWebView.getSettings().setBuiltInZoomControls(false);
                            lWebView.getSettings().setDomStorageEnabled(true);
                            lWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                            lWebView.setScrollBarStyle(2);
                            lWebView.setHorizontalScrollBarEnabled(false);
                            lWebView.setVerticalScrollBarEnabled(false);
                            lWebView.setScrollContainer(false);
                            // When the page finishes, the view's current measured width is fixed
                            // into explicit TableRow layout params with full parent height and
                            // weight 1. Later layout passes then keep the width the view had when
                            // the page loaded.
                            lWebView.setWebViewClient(new WebViewClient(){
                                @Override
                                public void onPageFinished(WebView webview,String url) {

                                    webview.capturePicture();
                                    int Scale = ((lWebView.getMeasuredWidth() * 100) / 300);
                                    Log.d("D", "14587 22 lwebview width = " + lWebView.getMeasuredWidth() + " scale = " + Scale);
                                    int screenWidth = lWebView.getMeasuredWidth();
                                    lWebView.setLayoutParams(new TableRow.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                                }
                                
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                     Log.d("D", "1498 loading url = " + url);
                                     String urlToLoad = url;
                                     Intent loadInWebView = new Intent(context, WebActivity.class);
                                     loadInWebView.putExtra("URLTOLOAD", urlToLoad);
                                     context.startActivity(loadInWebView);
                                     return true;
                                }
                            }); 
                            lWebView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    boolean test = event.getAction() == MotionEvent.ACTION_MOVE;
                                    return test;
                                }
                            });
                            // Loads at once with the WebView's default initial scale; a scale is
                            // set only later, when the animation starts.
                            lWebView.loadDataWithBaseURL("http://www.google.com", item.getHtml_Body(), "text/html", null, "" ); 
                        
                            String animSpeed = prefs.getString("animSpeed", "Normal");
                            Log.d("D", "1002 animSpeed = " + animSpeed);
                            if (animSpeed.equals("Normal") || animSpeed.equals("Fast") || animSpeed.equals("None")){
                                Random rand = new Random();
                                int speedModifier = 0;
                                if (animSpeed.equals("Normal")){
                                    speedModifier = 300;
                                }
                                int randomSlideTransitionSpeed = rand.nextInt(301) + speedModifier; 
                                if (animSpeed.equals("None")){
                                    randomSlideTransitionSpeed = 0;
                                }

                                Log.d("D", "1002 Speed Modifier = " + speedModifier);
                                animation = AnimationUtils.loadAnimation(context, R.anim.expand);
                                animation.setDuration(randomSlideTransitionSpeed);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    public void onAnimationEnd(Animation arg0) {
                                    }

                                    public void onAnimationRepeat(Animation arg0) {
                                    }

                                    public void onAnimationStart(Animation arg0) {
                                        Log.d("D", "ANIMATION START");
                                        forReloadWebView = true;
                                        if (item.getCategoryName().equals("Advertisement")){
                                            Log.d("D", "17544 3 Animation for an ad");
                                            // The wide ad scales by height against a 250 px
                                            // reference, not by width against 300. A measured
                                            // height of 500 gives 500*100/250 = 200 percent, and
                                            // 375 gives 150.
                                            int Scale = ((lWebView.getMeasuredHeight() * 100) / 250);
                                            Log.d("D", "14587 22 lwebview width = " + lWebView.getMeasuredWidth() + " scale = " + Scale);
                                            int screenWidth = lWebView.getMeasuredWidth();
                                            int screenHeight = lWebView.getMeasuredHeight();
                                            lWebView.setInitialScale(Scale);
                                            // Fixes the height at its current measured value and
                                            // lets the width fill the parent with weight 1, the
                                            // reverse of what onPageFinished sets.
                                            lWebView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight, 1.0f));
                                            lWebView.loadDataWithBaseURL("http://www.google.com", item.getHtml_Body(), "text/html", null, "");
                                        }
                                    }
                                }
                                );
                                itemBox.startAnimation(animation);
                            } 
                        }
                    } else if(item.getCategoryName().equals("Advertisement")){
                    /**
                     * LOAD BIG HTML
                     */
                        itemBox = inflater.inflate(R.layout.box_web_view, null);
                        // Non-square advertisement on a phone. It uses the box layout like the
                        // online square ad, but this branch has no connectivity check, so it
                        // always tries to load the HTML.
                        final WebView lWebView;
                        lWebView = (WebView) itemBox.findViewById(R.id.boxWebView);
                        LinearLayout layout = (LinearLayout) itemBox.findViewById(R.id.titleLinearLayout);
                        LinearLayout boxedWebViewContainer = (LinearLayout) itemBox.findViewById(R.id.boxedWebViewContainer);
                        boxedWebViewContainer.setBackgroundColor(Color.parseColor(prefs.getString("BorderColor", "#000000")));
                        int borderPadding = Integer.parseInt(prefs.getString("BorderWidth", "2"));
                        boxedWebViewContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
                        // Same deferred, once-per-view load, gated by the shared flag, as in the
                        // square branch.
                        itemBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            boolean isLoaded = false;
                            @Override
                            public void onGlobalLayout() {
                                if (!isLoaded && forReloadWebView){
                                    Log.d("D", "17554 loading the site");
                                    float Scale = ((lWebView.getMeasuredWidth() * 100) / 300);
                                    lWebView.setInitialScale((int)Scale);
                                    lWebView.loadDataWithBaseURL("http://www.google.com", item.getHtml_Body(), "text/html", null, "");
                                    isLoaded = true;
                                    forReloadWebView = false;
                                }
                            }
                        });
                        LinearLayout topAdHeader = (LinearLayout) itemBox.findViewById(R.id.topAdHeader);
                        topAdHeader.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
                        lWebView.getSettings().setJavaScriptEnabled(true);
                        try {
                            lWebView.getSettings().setAllowContentAccess(true);
                        } catch (NoSuchMethodError e) {
                            Log.d("D", "NO SUCH METHOD");
                        }
                        lWebView.getSettings().setAppCacheEnabled(true);
                        lWebView.getSettings().setUseWideViewPort(true);
                        lWebView.getSettings().setDomStorageEnabled(true);
                        lWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        lWebView.setHorizontalScrollBarEnabled(false);
                        lWebView.setVerticalScrollBarEnabled(false);
                        lWebView.setScrollBarStyle(2);
                        // Measured before any layout pass, so this value is 0 for a freshly
                        // inflated view. It is only logged; the real scale is computed when the
                        // listener or the animation fires.
                        float Scale = ((itemBox.getMeasuredWidth() * 100) / 300);
                        Log.d("D", "14587 22 Scale = " + Scale);
                        new File(context.getFilesDir() + "/WebImage.png");
                        new File(context.getFilesDir() + "/WebImage2.png");
                        new File(context.getFilesDir() + "/WebImage3.png");
                        lWebView.setWebViewClient(new WebViewClient(){
                            
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                 Log.d("D", "1498 loading url = " + url);
                                 String urlToLoad = url;
                                 Intent loadInWebView = new Intent(context, WebActivity.class);
                                 loadInWebView.putExtra("URLTOLOAD", urlToLoad);
                                 context.startActivity(loadInWebView);
                                 return true;
                            }
                        }); 
                        lWebView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                boolean test = event.getAction() == MotionEvent.ACTION_MOVE;
                                return test;
                            }
                        }); 
                        String animSpeed = prefs.getString("animSpeed", "Normal");
                        Log.d("D", "1002 animSpeed = " + animSpeed);
                        // Same speed rules as the other ad branches: 300 to 600 ms for "Normal", 0
                        // to 300 ms for "Fast", 0 ms for "None".
                        if (animSpeed.equals("Normal") || animSpeed.equals("Fast") || animSpeed.equals("None")){
                            Random rand = new Random();
                            int speedModifier = 0;
                            if (animSpeed.equals("Normal")){
                                speedModifier = 300;
                            }
                            int randomSlideTransitionSpeed = rand.nextInt(301) + speedModifier; 
                            if (animSpeed.equals("None")){
                                randomSlideTransitionSpeed = 0;
                            }

                            Log.d("D", "1002 Speed Modifier Ad = " + speedModifier);
                            animation = AnimationUtils.loadAnimation(context, R.anim.expand);
                            animation.setDuration(randomSlideTransitionSpeed);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationEnd(Animation arg0) {
                                }

                                public void onAnimationRepeat(Animation arg0) {
                                }

                                // Re-arms the shared flag and reloads this cell's HTML at a
                                // width-based scale, matching the square ad's behavior.
                                public void onAnimationStart(Animation arg0) {
                                    Log.d("D", "ANIMATION START");
                                    forReloadWebView = true;
                                    if (item.getCategoryName().equals("Advertisement")){
                                        Log.d("D", "17544 3 Animation for an ad");
                                        float Scale = ((lWebView.getMeasuredWidth() * 100) / 300);
                                        lWebView.setInitialScale((int)Scale);
                                        lWebView.loadDataWithBaseURL("http://www.google.com", item.getHtml_Body(), "text/html", null, "");
                                        }
                                }
                            }
                            );
                            itemBox.startAnimation(animation);
                        }
                    /**
                     *  THIS IS ARTICLE
                     */
                    } else {
                        // Article path, with four layouts chosen by span. Non-square cells get the
                        // row layout. 1x1 cells on screens over 7.70 inches without an image get
                        // title plus partial text, other 1x1 cells get title only, and larger
                        // square cells get the image tile. All four reach the shared tail, so each
                        // layout must contain the arrowsBox, imageV1, topArticleHeader,
                        // textSection and textDate views looked up there.
                        Log.d("D", "14587 221 before title set");
                        /**
                        *  THIS IS THE SINGLE LIST ITEM
                        */
                        if (item.getColumnSpan() != item.getRowSpan()){
                            Log.d("D", "10094 new layout");
                            itemBox = inflater.inflate(R.layout.singlerowlist, null);
                            Log.d("D", "14587 221 Inside singlerowlistinflate 1" + " item.getColumnSpan() = " + item.getColumnSpan() + " item.getRowSpan() = " + item.getRowSpan());
                            // A null or empty image hides the image area.
                            if (item.getImage() == null || item.getImage().equals("")) {            
                                Log.d("D", "14587 2 killing visibility");
                                RelativeLayout imageviewLayout = (RelativeLayout) itemBox.findViewById(R.id.imageviewLayout);
                                imageviewLayout.setVisibility(View.GONE);
                            } 
                            // Same border scheme as the ad cells: the container's background shows
                            // through BorderWidth pixels of padding on every side.
                            LinearLayout singleRowListContainer = (LinearLayout) itemBox.findViewById(R.id.singleRowListContainer);
                            singleRowListContainer.setBackgroundColor(Color.parseColor(prefs.getString("BorderColor", "#000000")));
                            int borderPadding = Integer.parseInt(prefs.getString("BorderWidth", "2"));
                            singleRowListContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
                            Log.d("D", "14587 221 Inside singlerowlistinflate 2");
                            TextView articleTitle = (TextView) itemBox.findViewById(R.id.textTitleResize);
                            // Title size factor built from the static screen metrics. A tablet at
                            // density 2.0 with a 10 inch diagonal gets 1.0+0.5+0.5+0.2-0.3 = 1.9,
                            // so 22.8 sp. A 5 inch phone at density 3.0 gets 1.5, so 18 sp. A 5
                            // inch phone at density 1.5 stays at 1.0, so 12 sp.
                            Double Modifier = 1.0;
                            if (MainActivity.isTablet){
                                Modifier = Modifier + 0.5;
                            }
                            if (MainActivity.screenDensity >= 2.0f){
                                Modifier = Modifier + 0.5;
                            }
                            if (MainActivity.diag_inches >= 7.70){
                                Modifier = Modifier + 0.2;
                            }
                            // When both the tablet step and the density step applied, 0.3 is taken
                            // back, so their combined increase is 0.7 instead of 1.0.
                            if (MainActivity.screenDensity >= 2.0f && MainActivity.isTablet){
                                Modifier = Modifier - 0.30;
                            }
                            // The float overload of setTextSize reads its value in scaled pixels
                            // (sp).
                            articleTitle.setTextSize((float) (12 * Modifier));
                            articleTitle.setMaxLines(3);
                            articleTitle.setText(Html.fromHtml(item.getTitle()));
                            // The "null" default is an ordinary string, so an absent key falls
                            // through to the platform bold face.
                            if (prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                                articleTitle.setTypeface(tf, Typeface.BOLD);
                            } else {
                                articleTitle.setTypeface(Typeface.DEFAULT_BOLD);
                            }
                            // Failures while filling the summary are logged and leave the title
                            // and the rest of the cell intact.
                            try {
                                TextView articleTextPartial = (TextView) itemBox.findViewById(R.id.PartialText);
                                articleTextPartial.setText(Html.fromHtml(item.getSummary()));
                            }
                            catch (Exception e) {
                                Log.d("D", "14587 221 No Summary " + e);
                            }
                        } else if (    (item.getColumnSpan() == 1) 
                                        && (item.getRowSpan() == 1) 
                                        && (MainActivity.diag_inches > 7.70)
                                        &&  (item.getImage().equals("")) 
                                        ){
                            /**
                            * ONE BY ONE ARTICLES
                            */
                            itemBox = inflater.inflate(R.layout.onebyoneboxpartialtext, null);
                            // Reached only for 1x1 articles on screens over 7.70 inches whose
                            // image is the empty string. The image test runs last, after the span
                            // and size tests have short-circuited.
                            RelativeLayout onebyoneboxpartialtextContainer = (RelativeLayout) itemBox.findViewById(R.id.onebyoneboxpartialtextContainer);
                            onebyoneboxpartialtextContainer.setBackgroundColor(Color.parseColor(prefs.getString("BorderColor", "#000000")));
                            int borderPadding = Integer.parseInt(prefs.getString("BorderWidth", "2"));
                            onebyoneboxpartialtextContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
                            Log.d("D", "14587 221 3 1");
                            TextView articleTitle = (TextView) itemBox.findViewById(R.id.textTitleResize);
                            // Same factor as in the row layout. A 10 inch tablet at density 1.0
                            // gets 1.0+0.5+0.2 = 1.7, which puts titles at 20.4 sp and the partial
                            // text below at 17 sp.
                            Double Modifier = 1.0;
                            if (MainActivity.isTablet){
                                Modifier = Modifier + 0.5;
                            }
                            if (MainActivity.screenDensity >= 2.0f){
                                Modifier = Modifier + 0.5;
                            }
                            if (MainActivity.diag_inches >= 7.70){
                                Modifier = Modifier + 0.20;
                            }
                            if (MainActivity.screenDensity >= 2.0f && MainActivity.isTablet){
                                Modifier = Modifier - 0.30;
                            }
                            articleTitle.setTextSize((float) (12 * Modifier));
                            // Allows up to six title lines, against three in the row layout.
                            articleTitle.setMaxLines(6);
                            // The subtitle is used only when the title is null; if both are null,
                            // the layout's text stays. A failure while converting the title is
                            // logged without stopping the cell.
                            if (item.getTitle() != null){
                                Log.d("D", "14587 221 3 4");
                                try {
                                    articleTitle.setText(Html.fromHtml(item.getTitle()));
                                }
                                catch (Exception e) {
                                    Log.d("D", "14587 221 3 4 2" + " e = " + e);
                                }
                                Log.d("D", "14587 221 3 4 2");
                                Log.d("D", "12548 title = " + item.getTitle());
                            } else if (item.getSubtitle() != null) {
                                Log.d("D", "14587 221 3 5");
                                articleTitle.setText(Html.fromHtml(item.getSubtitle()));
                            }
                            // Title color follows what lies behind the text: black on a cell with
                            // no image, white with a shadow over an image. This branch is entered
                            // only with an empty image, so the black case is the one taken here.
                            if (item.getImage().equals("") || item.getImage().equals(null)) {            
                                Log.d("D", "14587 221 3 6");
                                articleTitle.setTextColor(Color.BLACK);
                            } else if (item.getColumnSpan() != item.getRowSpan()) {
                                Log.d("D", "14587 221 3 7");
                                articleTitle.setTextColor(Color.BLACK);
                            } else {
                                Log.d("D", "14587 221 3 8");
                                articleTitle.setTextColor(Color.WHITE);
                                articleTitle.setTextAppearance(context, R.style.textShadow);
                                articleTitle.setShadowLayer(.01f, -2, 2, context.getResources().getColor(R.color.text_shadow_color));
                            }
                            Log.d("D", "14587 221 3 9");
                            if (prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                                articleTitle.setTypeface(tf, Typeface.BOLD);
                            } else {
                                articleTitle.setTypeface(Typeface.DEFAULT_BOLD);
                            }
                            Log.d("D", "14587 221 5 1");
                            // Failures while filling the partial text are logged, and the rest of
                            // the cell is still built.
                            try {
                                TextView articleTextPartial = (TextView) itemBox.findViewById(R.id.PartialText);
                                if (item.getImage().equals("") || item.getImage().equals(null)) {            
                                    articleTextPartial.setTextColor(Color.BLACK);
                                    // The partial text uses the same factor on a 10 sp base, so a
                                    // factor of 1.9 gives 19 sp.
                                    articleTextPartial.setTextSize((float) (10 * Modifier));
                                } else {
                                    articleTextPartial.setTextColor(Color.WHITE);
                                    articleTextPartial.setShadowLayer(.01f, -2, 2, context.getResources().getColor(R.color.text_shadow_color));
                                }

                                String summary = item.getSummary();
                                // Keeps at most the first 100 characters and always appends "...".
                                // A 250-character summary shows characters 0 to 99 plus the
                                // ellipsis, and a 40-character one shows all 40 plus the ellipsis.
                                // The cut is made on the raw HTML, before fromHtml parses it.
                                articleTextPartial.setText(Html.fromHtml(summary.substring(0, Math.min(100, summary.length())) + "..."));
                            }
                            catch (Exception e) {
                                Log.d("D", "14587 221 5 1.1 Broken " + e);
                            }
                            Log.d("D", "14587 221 5 2");
                        }
                        else if (    (item.getColumnSpan() == 1) 
                                        && (item.getRowSpan() == 1) 
                                        ){
                            // 1x1 articles that did not take the partial-text layout, meaning
                            // smaller screens or articles with an image, get a title-only tile.
                            itemBox = inflater.inflate(R.layout.oneboneboxonlytitle, null);
                            RelativeLayout oneboneboxonlytitleContainer = (RelativeLayout) itemBox.findViewById(R.id.oneboneboxonlytitleContainer);
                            oneboneboxonlytitleContainer.setBackgroundColor(Color.parseColor(prefs.getString("BorderColor", "#000000")));
                            int borderPadding = Integer.parseInt(prefs.getString("BorderWidth", "2"));
                            oneboneboxonlytitleContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
                            TextView articleTitle = (TextView) itemBox.findViewById(R.id.textTitleResize);
                            Double Modifier = 1.0;
                            if (MainActivity.isTablet){
                                Modifier = Modifier + 0.5;
                            }
                            if (MainActivity.screenDensity >= 2.0f){
                                Modifier = Modifier + 0.5;
                            }
                            if (MainActivity.diag_inches >= 7.70){
                                Modifier = Modifier + 0.2;
                            }
                            // Double.equals compares exact values, and 1.0 can only remain here
                            // when none of the three increases applied. Such plain phones get
                            // 1.23, which puts titles at 14.76 sp instead of 12.
                            if (Modifier.equals(1.0)){
                                Modifier = Modifier + 0.23;
                            }
                            if (MainActivity.screenDensity >= 2.0f && MainActivity.isTablet){
                                Modifier = Modifier - 0.30;
                            }
                            Log.d("D", "17888 Modifier = " + Modifier);
                            articleTitle.setTextSize((float) (12 * Modifier));
                            articleTitle.setMaxLines(6);
                            
                            // With no image, the title is centered vertically and the gradient
                            // strip behind it turns white. With an image, white text with a shadow
                            // reads over the picture.
                            if (item.getImage().equals("") || item.getImage().equals(null)) {            
                                articleTitle.setTextColor(Color.BLACK);
                                articleTitle.setGravity(Gravity.CENTER_VERTICAL);
                                LinearLayout onebyoneonlytitlegradient = (LinearLayout) itemBox.findViewById(R.id.onebyoneonlytitlegradient);
                                onebyoneonlytitlegradient.setBackgroundColor(Color.WHITE);
                            } else if (item.getColumnSpan() != item.getRowSpan()) {
                                articleTitle.setTextColor(Color.BLACK);
                            } else {
                                Log.d("D", "166666 7");
                                articleTitle.setTextColor(Color.WHITE);
                                articleTitle.setTextAppearance(context, R.style.textShadow);
                                articleTitle.setShadowLayer(.01f, -2, 2, context.getResources().getColor(R.color.text_shadow_color));
                            }
                            Log.d("D", "166666 8");
                            if (prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                                articleTitle.setTypeface(tf, Typeface.BOLD);
                            } else {
                                articleTitle.setTypeface(Typeface.DEFAULT_BOLD);
                            }
                            // The title text is set after its color, gravity and typeface. A
                            // conversion failure leaves the layout's default text.
                            try {
                                articleTitle.setText(Html.fromHtml(item.getTitle()));
                            }
                            catch (Exception e) {
                                Log.d("D", "166666 e = " + e);
                            }
                        } else {
                            // Square articles larger than 1x1 get the image tile, with an
                            // auto-resizing title and a summary.
                            itemBox = inflater.inflate(R.layout.shutterbug_demo_row, null);
                            RelativeLayout shutterbugdemorowContainer = (RelativeLayout) itemBox.findViewById(R.id.shutterbugdemorowContainer);
                            shutterbugdemorowContainer.setBackgroundColor(Color.parseColor(prefs.getString("BorderColor", "#000000")));
                            int borderPadding = Integer.parseInt(prefs.getString("BorderWidth", "2"));
                            shutterbugdemorowContainer.setPadding(borderPadding, borderPadding, borderPadding, borderPadding);
                            AutoResizeTextView articleTitle;
                            if (item.getColumnSpan() == 1) {
                                    articleTitle = (AutoResizeTextView) itemBox.findViewById(R.id.textTitleResize);
                            } else {
                                    articleTitle = (AutoResizeTextView) itemBox.findViewById(R.id.textTitleResize);
                            }
                            if (item.getTitle() != null){
                                    articleTitle.setText(Html.fromHtml(item.getTitle()));
                                    Log.d("D", "12548 title = " + item.getTitle());
                            } else if (item.getSubtitle() != null) {
                                    articleTitle.setText(Html.fromHtml(item.getSubtitle()));
                            }
                            if (item.getImage().equals("") || item.getImage().equals(null)) {            
                                    articleTitle.setTextColor(Color.BLACK);
                            } else if (item.getColumnSpan() != item.getRowSpan()) {
                                    articleTitle.setTextColor(Color.BLACK);
                            } else {
                                articleTitle.setTextColor(Color.WHITE);
                                articleTitle.setShadowLayer(.01f, -2, 2, context.getResources().getColor(R.color.text_shadow_color));
                                articleTitle.setTextAppearance(context, R.style.textShadow);
                            }
                            if (prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                                articleTitle.setTypeface(tf, Typeface.BOLD);
                            } else {
                                articleTitle.setTypeface(Typeface.DEFAULT_BOLD);
                            }
                            int colSpanner = item.getColumnSpan();
                            if (colSpanner == 1) {
                                    articleTitle.setMaxLines(4);
                                    articleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                            }
                            if (item.getColumnSpan() != item.getRowSpan() && MainActivity.diag_inches < 7.0) {
                                    articleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                            }
                            TextView articleTextPartial = (TextView) itemBox.findViewById(R.id.PartialText);
                            if (item.getImage().equals("") || item.getImage().equals(null) ||  item.getColumnSpan() != item.getRowSpan()) {            
                            articleTextPartial.setTextColor(Color.BLACK);
                            } else {
                            articleTextPartial.setTextColor(Color.WHITE);
                            articleTextPartial.setShadowLayer(.01f, -2, 2, context.getResources().getColor(R.color.text_shadow_color));
                            articleTextPartial.setTextAppearance(context, R.style.textShadow);
                            }
                            // Phones cap the summary at four lines; tablets keep the layout's
                            // limit.
                            if (MainActivity.isTablet == false) {
                                    articleTextPartial.setMaxLines(4);
                            } 
                            // Unlike the partial-text layout, the full summary goes through
                            // fromHtml without truncation.
                            articleTextPartial.setText(Html.fromHtml(item.getSummary()));
                        }
                        Log.d("D", "14587 221 after title set");
                        // Shared tail for all article layouts. Every lookup below assumes the
                        // chosen layout contains the view, and a missing one throws into the outer
                        // catch.
                        TextView arrowBox = (TextView) itemBox.findViewById(R.id.arrowsBox);
                        String str = "▸▸▸";
                        byte[] spbyte = str.getBytes("UTF-8");
                        String sptext = new String(spbyte, "UTF-8");
                        Log.d("D", "14587 box 1");
                        // The arrow glyphs are written as HTML character references and turned
                        // into text by Html.fromHtml.
                        arrowBox.setText(Html.fromHtml("&#x25B6;&#x25B6;&#x25B6;"));
                        // On square cells the arrows are white over an image and black without
                        // one; non-square cells always use black.
                        if (item.getColumnSpan() == item.getRowSpan()) {
                            if (item.getImage().equals("") || item.getImage().equals(null)) {
                                arrowBox.setTextColor(Color.BLACK);
                            } else {
                                arrowBox.setTextColor(Color.WHITE);
                            }
                            // Size by screen class. Under 7.70 inches at density 2.0 or less gives
                            // 18. Under 7.70 inches at density 3.0 or more gives 12 with 20 px of
                            // bottom padding. Everything else gives 14, including small screens at
                            // densities between 2.0 and 3.0, such as 2.625.
                            if (MainActivity.diag_inches < 7.70 && MainActivity.screenDensity <= 2.0f) {
                                arrowBox.setTextSize(18);
                            } else if (MainActivity.diag_inches < 7.70 && MainActivity.screenDensity >= 3.0f) {
                                arrowBox.setPadding(0, 0, 0, 20);
                                arrowBox.setTextSize(12);
                            } else {
                                arrowBox.setTextSize(14);
                            }
                        } else {
                            arrowBox.setTextColor(Color.parseColor("#000000"));
                            if (MainActivity.diag_inches < 7.70 && MainActivity.screenDensity <= 2.0f) {
                                arrowBox.setTextSize(18);
                            } else if (MainActivity.diag_inches < 7.70 && MainActivity.screenDensity >= 3.0f) {
                                arrowBox.setPadding(0, 0, 0, 20);
                                arrowBox.setTextSize(12);
                            } else {
                                arrowBox.setTextSize(14);
                            }
                        }
                        // The image is requested through the fetchable view using the item's image
                        // URL. A null or empty URL leaves a white background instead, and
                        // non-square cells hide the image view completely.
                        FetchableImageView backgroundImage = (FetchableImageView) itemBox.findViewById(R.id.imageV1);
                            Log.d("D", "Setting Background to image.getImage() =  " + item.getImage());
                            backgroundImage.setImage(item.getImage(), null);
                            if (item.getImage() == null || item.getImage().equals("")) {            
                                Log.d("D", "No Image Setting Background color to white");
                                backgroundImage.setBackgroundColor(Color.WHITE);
                                if (item.getColumnSpan() != item.getRowSpan()) {
                                    backgroundImage.setVisibility(View.GONE);
                                }
                            }
                            // CENTER_CROP fills the tile while keeping the image's aspect ratio,
                            // cropping whatever overflows.
                            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            LinearLayout articleHeader = (LinearLayout) itemBox.findViewById(R.id.topArticleHeader);
                            articleHeader.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
                        // setY moves the image so its top lines up with the header's current
                        // position, letting the picture run behind the header. On API levels
                        // without setY, the NoSuchMethodError is caught and the image keeps its
                        // layout position.
                        try {
                            backgroundImage.setY(articleHeader.getY());
                        } catch (NoSuchMethodError e) {
                            Log.d("D", "No Method exists in this api level ");
                        }
                        // The section label shows the category name in white.
                        TextView articleSection = (TextView) itemBox.findViewById(R.id.textSection);
                        articleSection.setText(item.getCategoryName());
                        articleSection.setTextColor(Color.WHITE);
                        try {
                            TextView articleDate = (TextView) itemBox.findViewById(R.id.textDate);
                            // last_update holds a Unix time in seconds, as a string. A non-numeric
                            // value throws NumberFormatException; the catch logs it and the date
                            // view keeps its layout text.
                            long unixSeconds = Long.valueOf(item.getLast_update());
                            Date date2 = new Date(unixSeconds * 1000L); // *1000 is to convert seconds to milliseconds
                            long unixSecondsDif = (System.currentTimeMillis() / 1000) - unixSeconds;
                            Log.d("D", "1245 Time " + (System.currentTimeMillis() / 1000) + " - " + unixSeconds + " = " + unixSecondsDif);
                            // Each unit comes from truncating division of the age in seconds. 1800
                            // s gives 30 minutes and 0 hours; 5400 s gives 90 minutes and 1 hour;
                            // 200000 s gives 55 hours and 2 days.
                            int TimeInMinutes = (int) (unixSecondsDif / 60);
                            int TimeInHours = (int) ((unixSecondsDif / 60) / 60);
                            int TimeInDays = (int) ((unixSecondsDif / 60) / 60) / 24;
                            Log.d("D", "1245 Time = " + TimeInHours);
                            String date;
                            // e-Paper items show the absolute date as month/day/year in the
                            // device's default time zone; all other items show a relative age.
                            if (item.getCategoryName().equals("e-Paper")) {
                                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                                date = sdf.format(date2);
                            } else {
                                // Relative age uses the largest fitting unit: 1800 s shows "30m
                                // Ago", 5400 s shows "1h Ago" and 200000 s shows "2d Ago". One day
                                // and several days both use the "d Ago" suffix.
                                if (TimeInHours < 1) {
                                    date = String.valueOf(TimeInMinutes) + "m Ago";   
                                } else if (TimeInHours < 24) {
                                    date = String.valueOf(TimeInHours) + "h Ago";
                                } else {
                                    if (String.valueOf(TimeInDays).equals("1")) {
                                            date = String.valueOf(TimeInDays) + "d Ago";
                                    } else {
                                            date = String.valueOf(TimeInDays) + "d Ago";
                                    }
                                }
                            }
                            articleDate.setText(date);
                            articleDate.setTextColor(Color.WHITE);
                        }
                        catch (Exception e) {
                            Log.d("D", "Unix Date Thing Broke");
                        }
                            // The article entry animation uses the adapter field speedModifier
                            // rather than a local; with "Normal" it is 300, so a draw of 50 gives
                            // 350 ms. No listener is attached, so article cells never touch
                            // forReloadWebView.
                            String animSpeed = prefs.getString("animSpeed", "Normal");
                            Log.d("D", "1002 animSpeed = " + animSpeed);
                            if (animSpeed.equals("Normal") || animSpeed.equals("Fast") || animSpeed.equals("None")){
                                Random rand = new Random();
                                if (animSpeed.equals("Normal")){
                                    speedModifier = 300;
                                }
                                int randomSlideTransitionSpeed = rand.nextInt(301) + speedModifier; 
                                if (animSpeed.equals("None")){
                                    randomSlideTransitionSpeed = 0;
                                }
                                Log.d("D", "Speed Modifier = " + speedModifier);
                                animation = AnimationUtils.loadAnimation(context, R.anim.expand);
                                animation.setDuration(randomSlideTransitionSpeed);
                                itemBox.startAnimation(animation);
                            } 
                    }  
                } catch (Exception e) {
                    // Catches every Exception raised while building the cell and only logs it.
                    Log.d("D", "12458 Dead " + e);
                }
                // Null when an exception occurred before any layout was inflated.
                return itemBox;
        }

        /**
         * Rasterizes a PictureDrawable into a new ARGB_8888 bitmap at the drawable's intrinsic
         * size, by drawing its Picture onto a Canvas backed by that bitmap. A picture with zero
         * width or height makes createBitmap throw IllegalArgumentException.
         */
        private static Bitmap pictureDrawable2Bitmap(PictureDrawable pictureDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(),
                                                pictureDrawable.getIntrinsicHeight(),
                                                Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPicture(pictureDrawable.getPicture());
            return bitmap;
        }

        /**
         * True only when an active network exists and is connected or connecting. With no active
         * network it returns false, which sends the square and wide ad branches to their offline
         * image layouts.
         */
        public boolean checkConnectionState() {
            ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
             NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
             boolean isConnected = activeNetwork != null &&
                                  activeNetwork.isConnectedOrConnecting();
             return isConnected;
        }

    /**
     * Downloads an image synchronously and wraps it in a drawable. It blocks on network I/O, so it
     * must be called off the UI thread. Connection failures and HTTP error responses surface as
     * IOException from connect or getInputStream.
     */
    public static Drawable drawableFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.connect();
        InputStream input = connection.getInputStream();

        // decodeStream returns null when the bytes cannot be decoded as an image, and that null is
        // passed to the drawable unchanged.
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        return new BitmapDrawable(bitmap);
    }
}
