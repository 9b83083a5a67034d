/*
 * Feeds a ViewPager with one article page per entry of SharedVariables.itemRef2, picking a tablet
 * or phone layout and, within each, the "2.0_consenda" or older layout from the
 * "app_template_style" preference. instantiateItem inflates and fills a page and adds it to the
 * pager; finishUpdate then wires and requests banner ads on the page last passed to
 * setPrimaryItem. Text size lives in the "defaultWebSize" preference and the fontSize field, and
 * every size button pushes it to all attached pages through getView or getViewPhone. Static fields
 * share the context, the one TextToSpeech engine driven by speakText and stopText, and the paywall
 * settings across instances; showPopup draws the fan-out action menu.
 */
package com.telsavio.gridview.app;

import android.content.pm.ApplicationInfo;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.applidium.shutterbug.FetchableImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.Database.Favorites;
import com.telsavio.gridview.app.janrain.janrainWebViewActivity;
import com.telsavio.gridview.app.model.GridItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;

public class ReadingActivityAdapter extends PagerAdapter {

    int [] flag;
    String [] country;
    String [] rank;
    /**
     * Unescaped HTML body of the article to be spoken. Each TTS onInit callback sets it just
     * before calling speakText, which strips the markup with jsoup and queues nothing when the
     * field is null. The field belongs to the instance while the engine is static, so the text
     * spoken is whichever page last started speech.
     */
    String articleContent;
    String [] population;

    /**
     * Full-screen layer shown behind the button menu in showPopup; every dismissal path closes it
     * together with buttonPopup, and a new one is created on each showPopup call.
     */
    CustomPopupWindow opaqueLayer;
    /**
     * Menu popup placed at the plus button; replaced on every showPopup call, so the dismissal
     * listeners always act on the most recent menu.
     */
    CustomPopupWindow buttonPopup;
    /**
     * Top bar of the most recently built "2.0_consenda" page; topLayouts keeps one per position
     * for dragLayout.
     */
    RelativeLayout topLayout;
    /**
     * Plus button of the last menu opened on API 11 and up; playPlusButtonAnimation rotates this
     * view, so it has to run after showPopup has assigned it.
     */
    ImageView plusImage;

    /**
     * Static, so the most recent constructor call replaces it for every instance and for all
     * listeners; the back buttons cast it to Activity, so it must be the hosting activity.
     */
    static Context context;
    /**
     * Instantiation count at which the paywall branch in instantiateItem is taken; set only
     * through setPaywallThreshold and 0 until then, in which case every non-favourite page takes
     * that branch while the paywall is enabled.
     */
    static int paywallThreshold;
    /**
     * Static copy of the start position given to the most recent constructor.
     */
    static Integer psn;
    /**
     * Paywall application id stored by setPaywallAppId.
     */
    public static String paywallAppId;

    LayoutInflater inflater;
    SharedPreferences prefs;
    /**
     * ScrollView of each "2.0_consenda" page keyed by pager position; scrollToTop and showPopup
     * look entries up by position, and destroyItem leaves them in place, so a rebuilt position
     * simply overwrites its entry.
     */
    HashMap <Integer, ScrollView> scrolls;
    /**
     * Top bar of each "2.0_consenda" page keyed by position, filled on both tablet and phone and
     * read by dragLayout.
     */
    HashMap <Integer, RelativeLayout> topLayouts;

    /**
     * Text-to-speech button of each older-layout page keyed by position; static, so it is shared
     * by every adapter instance and entries are overwritten when a position is rebuilt.
     */
    static HashMap<Integer, ImageButton> ttsButtons = new HashMap<Integer, ImageButton>();
    /**
     * Current default WebView font size in sp, reset from "defaultWebSize" whenever a page is
     * built and stepped by the size buttons; one value serves all pages of this adapter, so
     * presses on different pages continue the same cycle.
     */
    int fontSize;
    /**
     * The single speech engine shared by all instances. Null means idle: every TTS toggle creates
     * an engine when it is null and calls stopText otherwise, and stopText puts it back to null.
     */
    static TextToSpeech textToSpeech = null;
    /**
     * Formats an item's last-update day as yyyyMMdd in the device's default time zone.
     * SimpleDateFormat is not thread-safe, so this shared instance must stay on one thread;
     * instantiateItem, its only caller, runs on the UI thread.
     */
    static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    /**
     * Small HTML page wrapping the "adModuleUrl" preference, rebuilt for each template "1.0" page
     * that shows the ad module.
     */
    String HTML_FOR_ADS = "";
    /**
     * Set when an engine finishes initialising and cleared by stopText; showPopup checks it as
     * well as isSpeaking so the stop icon shows even before the engine reports speech.
     */
    static boolean currentlySpeaking = false;
    public int mZoom = 40;
    public int mOldZoom = 40;
    /**
     * Most recently inflated page. Every instantiateItem call overwrites and returns it, and
     * finishUpdate, the size buttons and the ad-rotator layout listener read this field later, so
     * they see whichever page was built last.
     */
    public View itemView = null;
    /**
     * Last text-to-speech button given a toggle listener on an older-layout page.
     */
    ImageButton textToSpeechButtonStop;
    AQuery aq;
    /**
     * Start position given to the constructor; finishUpdate takes the ad "section" value from the
     * item at this index.
     */
    int position;
    /**
     * "1" shows the translate entry in showPopup. Read from default_params.txt when a page is
     * built, and again on each plus tap on phone "2.0_consenda" pages.
     */
    String translationAvailable = "";
    /**
     * Comments URL last built for an older phone page, including the background colour parameter.
     */
    String url_for_comments_phone;
    String url_for_comments_tablet;
    /**
     * Armed by each showPopup call: while true, the first outside touch or X tap runs the animated
     * dismissal and clears it; once false, any touch dismisses plainly.
     */
    boolean dismissPopupOnce = false;
    /**
     * True while a button menu is open; set by showPopup and cleared by the X, outside-touch and
     * menu-action paths that reset it.
     */
    boolean popupIsShowing = false;

    /**
     * Keeps the context statically, builds one inflater and one AQuery image loader for the
     * adapter, and opens the "enter2" preferences that hold every setting this class reads.
     */
    public ReadingActivityAdapter(Context context, int position){
        ReadingActivityAdapter.context = context;
        this.position = position;
        this.inflater = LayoutInflater.from(context);
        this.aq = new AQuery(context);

        psn = position;
        new IntentFilter("android.speech.tts.TTS_QUEUE_PROCESSING_COMPLETED");
        // Per-position lookups start empty and are filled by instantiateItem for "2.0_consenda"
        // pages only.
        this.scrolls = new HashMap<Integer, ScrollView>();
        this.topLayouts = new HashMap<Integer, RelativeLayout>();
        prefs = context.getSharedPreferences("enter2", Context.MODE_PRIVATE);
    }
    /**
     * Waits 1000 ms, then rotates plusImage from 135 degrees back to 0 around its centre over 900
     * ms; fillAfter keeps the final angle once the animation ends. The no-argument Handler binds
     * to the calling thread's looper, so this must be called from a thread that has one, such as
     * the main thread.
     */
    public void playPlusButtonAnimation(){
        Handler mHandler = new Handler();
        // Create runnable for posting
        mHandler.postDelayed(new Runnable(){
            public void run(){
                RotateAnimation anim = new RotateAnimation(135f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(900);
                anim.setFillAfter( true );
                // A hardware layer is requested only where setLayerType exists, API 11 and up;
                // older devices animate in software.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    plusImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                plusImage.startAnimation( anim );
            }
        }, 1000);
    }

    /**
     * The page count is the live size of the shared list; after that list changes the pager must
     * be told through notifyDataSetChanged before it asks for pages again.
     */
    @Override
    public int getCount() {
        return SharedVariables.itemRef2.size();
    }

    /**
     * Page objects are the root views returned by instantiateItem, so a view matches only when it
     * is that same object. The root type depends on the style, RelativeLayout for "2.0_consenda"
     * and LinearLayout otherwise, so if the style preference changes while pages exist the cast
     * throws ClassCastException.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        if(view instanceof PublisherAdView){
            Log.d("D", "14587 22 View is a publisher view");
        }
        boolean isThis;
        if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
            isThis= view == ((RelativeLayout) object);
        }
        else{
            isThis= view == ((LinearLayout) object);
        }
        return isThis;
    }

    /**
     * Treats the first and last index as ad slots: with 10 items, positions 0 and 9 return true
     * and the rest false; with one item, position 0 is both first and last.
     */
    private boolean isItemAnAd(int position) {

        if(position == 0 || position == getCount() - 1){
            return true;

        }
        return false;

    }

    /**
     * Reapplies the stored text size to one already-inflated tablet page. For "2.0_consenda" the
     * body WebView takes the preference itself, the title gets 4 sp more, category and time 5 sp
     * less and the divider the base value; with 22 stored that gives 26, 17, 17 and 22. Otherwise
     * only the WebView with id textReadingWebView changes. Each id must exist in convertView, or
     * the null lookup throws.
     */
    public View getView(int position, View convertView, ViewGroup parent){
        Log.d("D","12478 in get view 1");
        final ArrayList<GridItem> itemRef2= SharedVariables.itemRef2;
        Log.d("D","12478 font size = "+prefs.getInt("defaultWebSize",16));
        if(prefs.getString("app_template_style", "null").equals("2.0_consenda")){
            WebView articleText23 = (WebView) convertView.findViewById(R.id.articleText);

            articleText23.getSettings().setDefaultFontSize(prefs.getInt("defaultWebSize",16));
            TextView textTitleArticle2 = (TextView) convertView.findViewById(R.id.articleTitle);
            textTitleArticle2.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("defaultWebSize",16)+4);

            TextView category = (TextView) convertView.findViewById(R.id.category);
            category.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("defaultWebSize",16)-5);

            TextView time = (TextView) convertView.findViewById(R.id.time);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("defaultWebSize",16)-5);

            TextView divider = (TextView) convertView.findViewById(R.id.divider);
            divider.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("defaultWebSize",16));
        }
        else{
            WebView articleText = (WebView) convertView.findViewById(R.id.textReadingWebView);
            articleText.getSettings().setDefaultFontSize(prefs.getInt("defaultWebSize", 16));

        }
        Log.d("D","12478 in get view 5");
        return convertView;
    }
    /**
     * Phone counterpart of getView: identical for "2.0_consenda", but the older branch targets
     * textReadingWebViewPhone, the phone layout's WebView. It reads preferences through the static
     * context rather than the field. Calling it on a tablet page, or getView on a phone page,
     * looks up an id the page lacks and throws.
     */
    public View getViewPhone(int position, View convertView, ViewGroup parent){
        Log.d("D","12478 in get view 1");
        final ArrayList<GridItem> itemRef2= SharedVariables.itemRef2;
        SharedPreferences prefs = context.getSharedPreferences("enter2", Context.MODE_PRIVATE);

        Log.d("D", "12478 font size = " + prefs.getInt("defaultWebSize", 16));
        // Same size offsets as getView: base for body and divider, plus 4 for the title, minus 5
        // for category and time.
        if (prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
            WebView articleText23 = (WebView) convertView.findViewById(R.id.articleText);
            ((WebView) convertView.findViewById(R.id.articleText)).getSettings().setDefaultFontSize(prefs.getInt("defaultWebSize", 16));
            TextView textTitleArticle2 = (TextView) convertView.findViewById(R.id.articleTitle);
            textTitleArticle2.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("defaultWebSize", 16) + 4);

            TextView category = (TextView) convertView.findViewById(R.id.category);
            category.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("defaultWebSize", 16) - 5);

            TextView time = (TextView) convertView.findViewById(R.id.time);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("defaultWebSize", 16) - 5);

            TextView divider = (TextView) convertView.findViewById(R.id.divider);
            divider.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("defaultWebSize", 16));
         }
        else{
        ((WebView) convertView.findViewById(R.id.textReadingWebViewPhone)).getSettings().setDefaultFontSize(prefs.getInt("defaultWebSize",16));
         }


        Log.d("D","12478 in get view 5");
        return convertView;
    }
    /**
     * Looks up the tablet top banner in convertView and returns the view unchanged; any exception
     * from the lookup is logged and swallowed.
     */
    public View getView2(int position, View convertView, ViewGroup parent){
        Log.d("D","12478 in get view 1");
        if(convertView instanceof  PublisherAdView){
            Log.d("D","12478 I am reusing an ad");
        }
        try {
            Log.d("D", "12478 in get view 2");
            PublisherAdView mAdsBanner = (PublisherAdView) convertView.findViewById(R.id.topArticleAd);
            Log.d("D", "12478 in get view 3");
            Log.d("D", "12478 in get view 4");
        }
        catch (Exception e){
            Log.d("D", "12478 e = "+e);
        }

        return convertView;
    }
    /**
     * The page object the pager currently shows, as last passed to setPrimaryItem.
     */
    Object primaryItem;

    /**
     * The pager calls this with the page it is showing; remembering it lets finishUpdate set up
     * ads on that page instead of an arbitrary child.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryItem = object;
    }

    /**
     * Runs after each batch of pager changes. It takes the primary page, wires failure fallbacks
     * on its three ad slots for the device type, applies cached placeholder images, hides slots
     * whose ad parameter is empty and requests ads for slots not yet measured. Everything sits in
     * one outer try, so a lookup that returns null ends the setup for that call with only a log
     * line.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        Log.d("D", "14587 22 Finished Update");
        try{
            Log.d("D", "14587 22 looking for child = " + container.getChildCount());
            // Before the first setPrimaryItem call primaryItem is null, so the first child is
            // used; that child is not guaranteed to be the visible page.
            View page = primaryItem instanceof View ? (View) primaryItem : container.getChildAt(0);
            PublisherAdView bannerArticleTop = null;
            PublisherAdView bannerArticleBottom = null;
            PublisherAdView bottomInStoryAd = null;

            PublisherAdView toparticlebanneradphone = null;
            PublisherAdView bottombannerarticlephone = null;
            PublisherAdView bottominstoryadphone = null;

            // Tablet and phone layouts use different ids for the same three slots (top banner,
            // bottom banner, in-story square); the locals for the other device stay null.
            if(MainActivity.isTablet) {
                bannerArticleTop = (PublisherAdView) page.findViewById(R.id.topArticleAd);
                final PublisherAdView finalBannerArticleTop = bannerArticleTop;
                // When the top banner fails with error code 2 or 0 and a bannerTop.png exists in
                // the app's files directory, that image becomes the slot background so the space
                // is not left blank. View.setBackground only exists from API 16, hence the
                // NoSuchMethodError catch for older devices.
                bannerArticleTop.setAdListener(new AdListener() {
                                                   @Override
                                                   public void onAdFailedToLoad(int errorCode) {
                                                       super.onAdFailedToLoad(errorCode);
                                                       if (errorCode == 2 || errorCode == 0) {
                                                           File topBannerSpace = new File(context.getFilesDir() + "/bannerTop.png");
                                                           if (topBannerSpace.exists()) {
                                                               Drawable topBan = Drawable.createFromPath(context.getFilesDir() + "/bannerTop.png");
                                                               try {
                                                                   finalBannerArticleTop.setBackground(topBan);
                                                               } catch (java.lang.NoSuchMethodError e) {
                                                                   Log.d("D", "Background e = " + e);
                                                               }
                                                           }
                                                       }
                                                   }
                                               }

                );
                // The bottom banner gets the same fallback, using bannerBottom.png.
                bannerArticleBottom = (PublisherAdView)
                        page.findViewById(R.id.bottomArticleAd);
                final PublisherAdView finalBannerArticleBottom = bannerArticleBottom;
                bannerArticleBottom.setAdListener(new AdListener() {
                                                      @Override
                                                      public void onAdFailedToLoad(int errorCode) {
                                                          super.onAdFailedToLoad(errorCode);
                                                          if (errorCode == 2 || errorCode == 0) {
                                                              File topBannerSpace = new File(context.getFilesDir() + "/bannerBottom.png");
                                                              if (topBannerSpace.exists()) {
                                                                  Drawable bottomBan = Drawable.createFromPath(context.getFilesDir() + "/bannerBottom.png");
                                                                  try {
                                                                      finalBannerArticleBottom.setBackground(bottomBan);
                                                                  } catch (java.lang.NoSuchMethodError e) {
                                                                      Log.d("D", "Background e = " + e);
                                                                  }
                                                              }
                                                          }
                                                      }
                                                  }

                );
                // The in-story square falls back to SquareAd.png, the snapshot written by the
                // layout listeners further down.
                bottomInStoryAd = (PublisherAdView)
                        page.findViewById(R.id.bottomInStoryAd);
                final PublisherAdView finalBottomInStoryAd = bottomInStoryAd;
                bottomInStoryAd.setAdListener(new AdListener() {
                                                  @Override
                                                  public void onAdFailedToLoad(int errorCode) {
                                                      super.onAdFailedToLoad(errorCode);
                                                      if (errorCode == 2 || errorCode == 0) {
                                                          File topBannerSpace = new File(context.getFilesDir() + "/SquareAd.png");
                                                          if (topBannerSpace.exists()) {
                                                              Drawable inStoryAd = Drawable.createFromPath(context.getFilesDir() + "/SquareAd.png");
                                                              try {
                                                                  finalBottomInStoryAd.setBackground(inStoryAd);
                                                              } catch (java.lang.NoSuchMethodError e) {
                                                                  Log.d("D", "Background e = " + e);
                                                              }
                                                          }
                                                      }
                                                  }
                                              }

                );
                // With "smartAds" set to "1" both banners switch to SMART_BANNER before any
                // request below is made; the in-story square keeps its size.
                if (prefs.getString("smartAds", "0").equals("1")) {
                    Log.d("D", "Banner Ad Size Change 3");
                    bannerArticleTop.setAdSizes(AdSize.SMART_BANNER);
                    bannerArticleBottom.setAdSizes(AdSize.SMART_BANNER);
                }
            }
            else{
                // Phone slots get the same three fallbacks as the tablet ones, keyed to the same
                // cached files.
                toparticlebanneradphone = (PublisherAdView)
                        page.findViewById(R.id.toparticlebanneradphone);
                final PublisherAdView finalToparticlebanneradphone = toparticlebanneradphone;
                toparticlebanneradphone.setAdListener(new AdListener() {
                                                          @Override
                                                          public void onAdFailedToLoad(int errorCode) {
                                                              super.onAdFailedToLoad(errorCode);
                                                              if (errorCode == 2 || errorCode == 0) {
                                                                  File topBannerSpace = new File(context.getFilesDir() + "/bannerTop.png");
                                                                  if (topBannerSpace.exists()) {
                                                                      Drawable topBan = Drawable.createFromPath(context.getFilesDir() + "/bannerTop.png");
                                                                      try {
                                                                          finalToparticlebanneradphone.setBackground(topBan);
                                                                      } catch (java.lang.NoSuchMethodError e) {
                                                                          Log.d("D", "Background e = " + e);
                                                                      }
                                                                  }
                                                              }
                                                          }
                                                      }

                );
                bottombannerarticlephone = (PublisherAdView)
                        page.findViewById(R.id.bottombannerarticlephone);
                final PublisherAdView finalBottombannerarticlephone = bottombannerarticlephone;

                bottombannerarticlephone.setAdListener(new AdListener() {
                                                           @Override
                                                           public void onAdFailedToLoad(int errorCode) {
                                                               super.onAdFailedToLoad(errorCode);
                                                               if (errorCode == 2 || errorCode == 0) {
                                                                   File topBannerSpace = new File(context.getFilesDir() + "/bannerBottom.png");
                                                                   if (topBannerSpace.exists()) {
                                                                       Drawable bottomBan = Drawable.createFromPath(context.getFilesDir() + "/bannerBottom.png");
                                                                       try {
                                                                           finalBottombannerarticlephone.setBackground(bottomBan);
                                                                       } catch (java.lang.NoSuchMethodError e) {
                                                                           Log.d("D", "Background e = " + e);
                                                                       }
                                                                   }
                                                               }
                                                           }
                                                       }

                );
                bottominstoryadphone = (PublisherAdView)
                        page.findViewById(R.id.bottominstoryadphone);
                final PublisherAdView finalBottominstoryadphone = bottominstoryadphone;
                bottominstoryadphone.setAdListener(new AdListener() {
                                                       @Override
                                                       public void onAdFailedToLoad(int errorCode) {
                                                           super.onAdFailedToLoad(errorCode);
                                                           if (errorCode == 2 || errorCode == 0) {
                                                               File topBannerSpace = new File(context.getFilesDir() + "/SquareAd.png");
                                                               if (topBannerSpace.exists()) {
                                                                   Drawable inStoryAd = Drawable.createFromPath(context.getFilesDir() + "/SquareAd.png");
                                                                   try {
                                                                       finalBottominstoryadphone.setBackground(inStoryAd);
                                                                   } catch (java.lang.NoSuchMethodError e) {
                                                                       Log.d("D", "Background e = " + e);
                                                                   }
                                                               }
                                                           }
                                                       }
                                                   }

                );
                // Same SMART_BANNER switch for the two phone banners.
                if (prefs.getString("smartAds", "0").equals("1")) {
                    Log.d("D", "Banner Ad Size Change 1");
                    toparticlebanneradphone.setAdSizes(AdSize.SMART_BANNER);
                    bottombannerarticlephone.setAdSizes(AdSize.SMART_BANNER);
                }
            }
            // Shadows the field with the same "enter2" preferences for the rest of the method.
            SharedPreferences prefs = context.getSharedPreferences("enter2", Context.MODE_PRIVATE);
            Bundle bundleTop = new Bundle();

            // Targeting extras: "pos" comes from "topAdParam" (default "atf"), and "section" is
            // the category of the item at the constructor's start position, whichever page is
            // primary.
            bundleTop.putString("pos", prefs.getString("topAdParam", "atf"));
            bundleTop.putString("section", SharedVariables.itemRef2.get(this.position).getCategoryName());

            // The in-story extras reuse the top banner's "pos" value.
            Bundle bundlebottomStory = new Bundle();
            bundlebottomStory.putString("pos", prefs.getString("topAdParam", "atf"));
            bundlebottomStory.putString("section", SharedVariables.itemRef2.get(this.position).getCategoryName());

            // Bottom banner extras take "pos" from "bottomAdParam" (default "btf").
            Bundle bundleBottom = new Bundle();
            bundleBottom.putString("pos", prefs.getString("bottomAdParam", "btf"));
            bundleBottom.putString("section", SharedVariables.itemRef2.get(this.position).getCategoryName());

            // An empty parameter switches that slot off: an empty "topAdParam" hides the top
            // banner and the in-story square, an empty "bottomAdParam" hides the bottom banner.
            // The default here is "", unlike the bundle defaults above, so a missing key also
            // hides the slot.
            if (prefs.getString("topAdParam", "").equals("") || prefs.getString("bottomAdParam", "").equals("")) {
                if (MainActivity.isTablet && prefs.getString("topAdParam", "").equals("")) {
                    bannerArticleTop.setVisibility(View.GONE);
                    bottomInStoryAd.setVisibility(View.GONE);
                } else if (prefs.getString("topAdParam", "").equals("")) {
                    // On phone the top banner's container is hidden too, looked up in itemView,
                    // the page built last.
                    Log.d("D", "GONE IN ReadingActivityAdapter.java");
                    ((LinearLayout) this.itemView.findViewById(R.id.toparticlebanneradphonecontainer)).setVisibility(View.GONE);
                    toparticlebanneradphone.setVisibility(View.GONE);
                    bottominstoryadphone.setVisibility(View.GONE);
                }
                if (MainActivity.isTablet && prefs.getString("bottomAdParam", "").equals("")) {
                    bannerArticleBottom.setVisibility(View.GONE);
                } else if (prefs.getString("bottomAdParam", "").equals("")) {
                    bottombannerarticlephone.setVisibility(View.GONE);
                }

            }
            // Placeholder images are applied only when bannerTop.png, bannerBottom.png and
            // WebImage.png all exist and "topAdParam" is set. These calls use the tablet views; on
            // a phone they are null, so the NullPointerException lands in the inner Exception
            // handler, is logged, and the visibility and load steps still run.
            try {
                try {
                    File topBannerSpace = new File(context.getFilesDir() + "/bannerTop.png");
                    File bottomBannerSpace = new File(context.getFilesDir() + "/bannerBottom.png");
                    File boxImage = new File(context.getFilesDir() + "/WebImage.png");
                    if (topBannerSpace.exists() && bottomBannerSpace.exists() && boxImage.exists() && !prefs.getString("topAdParam", "").equals("")) {
                        Bitmap topBannerBitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/bannerTop.png");
                        Drawable topBannerDrawable = new BitmapDrawable(context.getResources(), topBannerBitmap);
                        Bitmap bottomBannerBitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/bannerBottom.png");
                        Drawable bottomBannerDrawable = new BitmapDrawable(context.getResources(), bottomBannerBitmap);
                        try {
                            // Top gets bannerTop.png and the in-story square gets WebImage.png.
                            if (!prefs.getString("topAdParam", "").equals("")) {
                                bannerArticleTop.setBackground(topBannerDrawable);
                                Bitmap boxImageBitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/WebImage.png");
                                Drawable topBannerDrawable2 = new BitmapDrawable(context.getResources(), boxImageBitmap);
                                bottomInStoryAd.setBackground(topBannerDrawable2);
                            }

                            // The bottom placeholder also needs "bottomAdParam" to be set.
                            if (!prefs.getString("bottomAdParam", "").equals("")) {
                                bannerArticleBottom.setBackground(bottomBannerDrawable);
                            }
                        } catch (java.lang.NoSuchMethodError e) {
                            Log.d("D", "Background e = " + e);

                        }
                    }

                } catch (Exception e) {
                    Log.d("D", "1478 BannerSpace On Create Fail");
                } catch (java.lang.NoSuchMethodError e) {
                    Log.d("D", "1478 NoSuchMethodError BannerSpace On Create Fail");


                }
                // The visibility rules are applied again after the placeholder step, with the same
                // outcome as the first pass.
                if (prefs.getString("topAdParam", "").equals("") || prefs.getString("bottomAdParam", "").equals("")) {
                    if (MainActivity.isTablet && prefs.getString("topAdParam", "").equals("")) {
                        bannerArticleTop.setVisibility(View.GONE);
                        bottomInStoryAd.setVisibility(View.GONE);
                    } else if (prefs.getString("topAdParam", "").equals("")) {
                        Log.d("D", "GONE IN ReadingActivityAdapter.java");
                        ((LinearLayout) this.itemView.findViewById(R.id.toparticlebanneradphonecontainer)).setVisibility(View.GONE);
                        toparticlebanneradphone.setVisibility(View.GONE);
                        bottominstoryadphone.setVisibility(View.GONE);
                    }
                    if (MainActivity.isTablet && prefs.getString("bottomAdParam", "").equals("")) {
                        bannerArticleBottom.setVisibility(View.GONE);
                    } else if (prefs.getString("bottomAdParam", "").equals("")) {
                        bottombannerarticlephone.setVisibility(View.GONE);
                    }

                }
                // A slot is requested only while its measured width is 0, which is taken to mean
                // it has not been laid out with an ad yet; slots with an empty parameter are
                // skipped as well.
                if (MainActivity.isTablet) {
                    if (bannerArticleTop.getMeasuredWidth() == 0 && !prefs.getString("topAdParam", "").equals("")) {
                        bannerArticleTop.loadAd(new PublisherAdRequest.Builder()
                                .addNetworkExtras(new AdMobExtras(bundleTop)).build());
                    }
                    if (bannerArticleBottom.getMeasuredWidth() == 0 && !prefs.getString("bottomAdParam", "").equals("")) {
                        bannerArticleBottom.loadAd(new PublisherAdRequest.Builder()
                                .addNetworkExtras(new AdMobExtras(bundleBottom)).build());
                    }
                    if (bottomInStoryAd.getMeasuredWidth() == 0 && !prefs.getString("topAdParam", "").equals("")) {
                        bottomInStoryAd.loadAd(new PublisherAdRequest.Builder()
                                .addNetworkExtras(new AdMobExtras(bundlebottomStory)).build());
                        final PublisherAdView finalBottomInStoryAd1 = bottomInStoryAd;
                        // After each layout pass, SquareAd.png is renewed when it is older than a
                        // day, missing or under 20000 bytes, by writing the in-story ad's drawing
                        // cache as PNG (the quality argument has no effect for PNG). Once the file
                        // reaches 20000 bytes the listener removes itself; a 5000-byte snapshot,
                        // for example, leaves it registered to try again on the next layout.
                        bottomInStoryAd.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                File squareAdFile = new File(context.getFilesDir() + "/SquareAd.png");
                                // lastModified returns 0 for a missing file, so the age test
                                // passes and the delete does nothing in that case.
                                long lastModifiedSquareAdFile = squareAdFile.lastModified();
                                // & no more than 24hrs
                                if (System.currentTimeMillis() - lastModifiedSquareAdFile > 86400000L) {
                                    // file is too old, delete!
                                    squareAdFile.delete();
                                }

                                if (!squareAdFile.exists() || squareAdFile.length() < 20000) {
                                    // getDrawingCache can return null before the view has a size;
                                    // on tablet that surfaces as the NullPointerException caught
                                    // below.
                                    finalBottomInStoryAd1.buildDrawingCache();
                                    Bitmap squareAdFileBitmap = finalBottomInStoryAd1.getDrawingCache();
                                    FileOutputStream out = null;
                                    try {
                                        out = new FileOutputStream(context.getFilesDir() + "/SquareAd.png");
                                        squareAdFileBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                                    } catch (FileNotFoundException e2) {
                                        e2.printStackTrace();
                                    } catch (NullPointerException e2) {
                                        e2.printStackTrace();
                                    } finally {
                                        // Closes the stream on every path; a failure to close is
                                        // ignored.
                                        if (out != null) try { out.close(); } catch (IOException e2) { }
                                    }
                                }
                                if (squareAdFile.exists() && squareAdFile.length() >= 20000) {
                                    finalBottomInStoryAd1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }
                        });

                    }
                } else {

                    // Phone slots follow the same measured-width rule with the same extras.
                    if (toparticlebanneradphone.getMeasuredWidth() == 0 && !prefs.getString("topAdParam", "").equals("")) {
                        toparticlebanneradphone.loadAd(new PublisherAdRequest.Builder()
                                .addNetworkExtras(new AdMobExtras(bundleTop)).build());
                    }
                    if (bottombannerarticlephone.getMeasuredWidth() == 0 && !prefs.getString("bottomAdParam", "").equals("")) {
                        bottombannerarticlephone.loadAd(new PublisherAdRequest.Builder()
                                .addNetworkExtras(new AdMobExtras(bundleBottom)).build());
                    }
                    if (bottominstoryadphone.getMeasuredWidth() == 0 && !prefs.getString("topAdParam", "").equals("")) {
                        bottominstoryadphone.loadAd(new PublisherAdRequest.Builder()
                                .addNetworkExtras(new AdMobExtras(bundlebottomStory)).build());
                        final PublisherAdView bottominstoryadphone1 = bottominstoryadphone;
                        // Same snapshot listener as on tablet, except that a null drawing cache
                        // returns early and leaves the listener registered for the next layout.
                        bottominstoryadphone.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                File squareAdFile = new File(context.getFilesDir() + "/SquareAd.png");
                                long lastModifiedSquareAdFile = squareAdFile.lastModified();
                                // & no more than 24hrs
                                if (System.currentTimeMillis() - lastModifiedSquareAdFile > 86400000L) {
                                    // file is too old, delete!
                                    squareAdFile.delete();
                                }

                                if (!squareAdFile.exists() || squareAdFile.length() < 20000) {
                                    bottominstoryadphone1.buildDrawingCache();
                                    Bitmap squareAdFileBitmap = bottominstoryadphone1.getDrawingCache();
                                    if (squareAdFileBitmap == null) {
                                        return;
                                    }
                                    FileOutputStream out = null;
                                    try {
                                        out = new FileOutputStream(context.getFilesDir() + "/SquareAd.png");
                                        squareAdFileBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                                    } catch (FileNotFoundException e2) {
                                        e2.printStackTrace();
                                    } finally {
                                        if (out != null) try { out.close(); } catch (IOException e2) { }
                                    }

                                }
                                if (squareAdFile.exists() && squareAdFile.length() >= 20000) {
                                    bottominstoryadphone1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }

                            }
                        });

                    }
                }
            }
            catch (RejectedExecutionException e){
                // A request refused by the ad library's executor is logged instead of propagating.
                Log.d("D", "14587 22 Banner Article Bottom Rejection "+e);
            }

        }catch(Exception e){
            // Any other failure, including a null view lookup, ends the ad setup for this update
            // with a log line.
            Log.d("D","14587 22 Broke "+e);
        }
    }
    /**
     * Builds the page for one position, adds it to the pager, tags it with the position and
     * returns it as the page object. It first bumps the global instantiation count for the paywall
     * check, then follows one of four paths (tablet or phone, each "2.0_consenda" or older),
     * reading settings from "enter2", default_params.txt and the item at this position.
     */
    @Override
    @TargetApi(14)
    public Object instantiateItem(ViewGroup container, final int position){

        Log.d("D", "PaywallDebug ViewPagerAdaper.instantiateItem reached, position " + position);
        final ArrayList<GridItem> GI = SharedVariables.itemRef2;
        // Same value as position, used by some inner listeners.
        final int positionForInner = position;


        // Counts every page built, including neighbours the pager prefetches; with an offscreen
        // limit of 1, opening at position 5 adds 3 (pages 4, 5 and 6).
        SharedVariables.readingActivityInstantiateCount += 1;
        // Past the threshold, for a non-favourite item with the paywall on, it builds a path of
        // the form yyyyMMdd/news/fullstory/<category>/<feed id> from the item's last update. The
        // last update is read as whole seconds and multiplied by 1000 for Date; a non-numeric
        // value throws NumberFormatException out of this method.
        if(SharedVariables.readingActivityInstantiateCount >= paywallThreshold && !Favorites.favorited(GI.get(position)) && SharedVariables.isPaywallEnabled){
            long unixSeconds = Long.valueOf(GI.get(position).getLast_update());
            Date dateUnix = new Date(unixSeconds*1000L);
            String date = sdf.format(dateUnix);
            String s1=date.replaceAll("/","");
            String uri = s1+"/news/fullstory/"+ GI.get(position).getCategoryName() + "/" + GI.get(position).getFeed_id();

        }
        else{
            // Below the threshold, for a favourite, or with the paywall off, the check is skipped
            // and only logged.
            Log.d("D", "PaywallDebug ViewPagerAdapter.instantiateItem " + position + " count is " + SharedVariables.readingActivityInstantiateCount + ", favorited is " + Favorites.favorited(GI.get(position)) + ", skipping validation here");
        }

        SharedPreferences prefs = context.getSharedPreferences("enter2", Context.MODE_PRIVATE);

        if(MainActivity.isTablet){
            // The system inflater replaces the one from the constructor; the page is inflated with
            // the pager as parent but not attached, because it is added to the pager by hand
            // further down.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                this.itemView = inflater.inflate(R.layout.new_reading_activity, container, false);
            }
            else{
                this.itemView = inflater.inflate(R.layout.readingactivity, container, false);
            }

            // Records this page's TTS button by position.
            ttsButtons.put(position, (ImageButton) this.itemView.findViewById(R.id.textToSpeechButton));

            Log.d("D","1002 position in inflator = "+position+" "+GI.get(position).getTitle());

            LinearLayout topBox = (LinearLayout)this.itemView.findViewById(R.id.topArticleBox);

            // parseColor throws IllegalArgumentException for a stored value it cannot read;
            // "#000000" is used only when the key is absent.
            topBox.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));

            TextView lss = (TextView)this.itemView.findViewById(R.id.leftSideSpacer);
            TextView rss = (TextView)this.itemView.findViewById(R.id.rightSideSpacer);


            lss.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));

            rss.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));

            // Seven comment settings; the comment button is hidden only when all of them are
            // empty, and any single non-empty one shows it.
            String baseCommentUrl = prefs.getString("baseCommentURL", "");
            String appUrl = prefs.getString("appurl", "");
            String appId = prefs.getString("appId", "");
            String clientId = prefs.getString("clientId", "");
            String siteId = prefs.getString("siteID", "");
            String loadSecureUrl = prefs.getString("loadSecureURL", "");
            String loadUrl = prefs.getString("loadURL", "");


            if(baseCommentUrl.equals("") && appUrl.equals("") && appId.equals("") && clientId.equals("") && siteId.equals("") && loadSecureUrl.equals("") && loadUrl.equals("")){
                RelativeLayout commentsbuttonbackground = (RelativeLayout) this.itemView.findViewById(R.id.commentsbuttonbackground);
                ImageButton commentsButton = (ImageButton)this.itemView.findViewById(R.id.commentsButton);
                commentsbuttonbackground.setVisibility(View.GONE);
                commentsButton.setVisibility(View.GONE);
            }
            else{

                ImageButton commentsButton = (ImageButton) this.itemView.findViewById(R.id.commentsButton);
                commentsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a connection only a toast is shown and nothing opens.
                        if (!MainActivity.getInstance().checkConnectionState()) {
                            Log.d("D", "Not Connected No Comments");
                            Toast.makeText(context, "No Connectivity, please check connection to view and post comments", Toast.LENGTH_SHORT).show();

                        } else {
                            // Opens the comments web-view activity with the item's feed id as
                            // "articleID".
                            Intent JR = new Intent(context, janrainWebViewActivity.class);
                            Log.d("D", "1002 Putting " + GI.get(position).getFeed_id());
                            JR.putExtra("articleID", GI.get(position).getFeed_id());
                            context.startActivity(JR);

                        }
                    }
                });

                RelativeLayout commentsbuttonbackground = (RelativeLayout) this.itemView.findViewById(R.id.commentsbuttonbackground);
                // The cast requires the button background in the layout to be a GradientDrawable
                // shape; the support colour is painted into it.
                GradientDrawable background2 = (GradientDrawable) commentsbuttonbackground.getBackground();
                background2.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

            }

            ImageButton favoriteButton = (ImageButton)this.itemView.findViewById(R.id.favoriteStar);

            // The star starts in the state stored in Favorites.
            if(Favorites.favorited(GI.get(position))){
                favoriteButton.setBackgroundResource(R.drawable.star_on);
            }
            else{
                favoriteButton.setBackgroundResource(R.drawable.star_off);
            }
            // Acts on ACTION_DOWN only and returns false, so the button still gets its normal
            // press handling. A press toggles the stored favourite and the icon together: a
            // favourited item is deleted and shows star_off, any other is saved and shows star_on.
            favoriteButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        Log.d("D", "FavoritesDebug Favorites Button Touched, ACTION_DOWN");
                        if (Favorites.favorited(GI.get(position))) {
                            Log.d("D", "FavoritesDebug Favorites button deleting already-favorited article");
                            Favorites.deleteFavorite(GI.get(position));
                            favoriteButton.setBackgroundResource(R.drawable.star_off);
                        } else {
                            Log.d("D", "FavoritesDebug Favorites button adding new favorite");
                            Favorites.putFavorite(GI.get(position));
                            favoriteButton.setBackgroundResource(R.drawable.star_on);
                        }
                    }
                    else {
                        Log.d("D", "FavoritesDebug Favorites Button Touched, action="+motionEvent.getAction()+", skipping save to favorites");
                    }
                    return false;
                }
            });
            ImageButton shareButton = (ImageButton)this.itemView.findViewById(R.id.shareButton);
            // On ACTION_DOWN it sends the item's source link as plain text to whichever app
            // handles ACTION_SEND; other touch actions are only logged.
            shareButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        Log.d("D", "ShareDebug Share Button Touched, ACTION_DOWN, doing share intent");
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, GI.get(position).getSource());
                        context.startActivity(shareIntent);
                    }
                    else {
                        Log.d("D", "ShareDebug Share Button Touched, skipping share, action is"+motionEvent.getAction());
                    }
                    return false;
                }
            });
            // default_params.txt in the files directory is read and parsed into key/value pairs;
            // "enableTextToSpeech" and "translationAvailable" come from it.
            String defaultPar = HelperFileUtil.readFile(context.getFilesDir() + "/default_params.txt");
            Hashtable<String, String> params2 = BrasaViaUtil.getParams(defaultPar );
            String ttsEnable = params2.get("enableTextToSpeech");
            translationAvailable = params2.get("translationAvailable");

            // A missing key yields null and calling equals on null throws, so the catch turns a
            // missing value into "0" just as an empty one is; "0" hides the TTS button.
            try{
                if(ttsEnable.equals("") || ttsEnable.equals(null)){
                    ttsEnable = "0";

                }
            }catch(Exception e){
                ttsEnable = "0";
            }
            final ImageButton textToSpeechButton = (ImageButton)this.itemView.findViewById(R.id.textToSpeechButton);

            // TTS toggle: a null engine means idle, so a press shows the "off" icon and creates an
            // engine whose onInit loads this page's body and calls speakText; otherwise the normal
            // icon returns and stopText tears the engine down. The engine is static, so a press on
            // any page stops speech started from another.
            if(ttsEnable.equals("1")){

                textToSpeechButtonStop = textToSpeechButton;
                textToSpeechButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            Log.d("D", "ShareDebug Text To Speech Button Touched, ACTION_DOWN, doing share intent");
                            if (textToSpeech == null) {

                                textToSpeechButton.setBackgroundResource(R.drawable.textspeechoff);

                                textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                                    @Override
                                    public void onInit(int status) {
                                        // An engine that fails to initialise stays assigned but
                                        // never speaks; the next press sees it as non-null and
                                        // calls stopText.
                                        if (status != TextToSpeech.ERROR) {

                                            articleContent = StringEscapeUtils.unescapeHtml(GI.get(position).getHtml_Body());
                                            currentlySpeaking = true;
                                            speakText();
                                        }
                                    }
                                });
                            } else {
                                textToSpeechButton.setBackgroundResource(R.drawable.textspeech);
                                stopText();
                            }
                        }
                        else {
                            Log.d("D", "ShareDebug Share Button Touched, skipping share, action is"+motionEvent.getAction());
                        }
                        return false;
                    }
                });
            }
            else{
                textToSpeechButton.setVisibility(View.GONE);
                RelativeLayout texttospeechbackground = (RelativeLayout) this.itemView.findViewById(R.id.texttospeechbackground);
                texttospeechbackground.setVisibility(View.GONE);
            }


            // Category text in white over the coloured header.
            TextView textCategoryArticle = (TextView)this.itemView.findViewById(R.id.textSectionArticle);
            textCategoryArticle.setText(GI.get(position).getCategoryName());
            textCategoryArticle.setTextColor(Color.WHITE);
            TextView textDateArticle;

            try{
                textDateArticle = (TextView)this.itemView.findViewById(R.id.textDateArticle);
                long unixSeconds = Long.valueOf(GI.get(position).getLast_update());
                Date dateUnix = new Date(unixSeconds * 1000L);
                String date;
                // Relative age: diff is now minus last update in seconds, minutes diff/60, hours
                // diff/3600 and days hours/24, all truncated. Under one hour the minutesAgo string
                // is used, under 24 hours hoursAgo, otherwise daysAgo, with %d replaced by the
                // count: 5400 s gives "1" hour, and 90000 s gives 25 hours and so "1" day. Any
                // failure leaves the date text as inflated.
                long unixSecondsDif = (System.currentTimeMillis() / 1000L - unixSeconds);
                Log.d("D", "1245 Time " + (System.currentTimeMillis() / 1000L) + " - " + unixSeconds + " = " + unixSecondsDif);
                int TimeInMinutes = (int) (unixSecondsDif/60);
                int TimeInHours = (int) (unixSecondsDif/60/60);
                int TimeInDays = TimeInHours / 24;
                if (TimeInHours < 1) {
                    String date3 = (String) context.getResources().getText(R.string.minutesAgo);
                    String dateFormat = date3.replace("%d", String.valueOf(TimeInMinutes));
                    date = dateFormat;

                }
                else if (TimeInHours < 24) {
                    String date3 = (String) context.getResources().getText(R.string.hoursAgo);
                    String dateFormat = date3.replace("%d", String.valueOf(TimeInHours));
                    date = dateFormat;
                }
                else{
                    String date3 = (String) context.getResources().getText(R.string.daysAgo);
                    String dateFormat = date3.replace("%d", String.valueOf(TimeInDays));
                    date = dateFormat;
                }
                textDateArticle.setText(date);
                textDateArticle.setTextColor(Color.WHITE);
            }
            catch(Exception e){
                Log.d("D", "Unix Date Thing Broke");
            }

            // The title is HTML-decoded and capped at three lines.
            TextView textTitleArticle = (TextView)this.itemView.findViewById(R.id.textTitleArticle);
            textTitleArticle.setText(Html.fromHtml(GI.get(position).getTitle()));
            textTitleArticle.setMaxLines(3);
            textTitleArticle.setTextColor(Color.WHITE);
            textTitleArticle.setGravity(Gravity.CENTER_VERTICAL);

            TextView articleByline = (TextView)this.itemView.findViewById(R.id.byline);
            articleByline.setText(GI.get(position).getByline());
            articleByline.setTextSize(12);
            articleByline.setTextColor(Color.WHITE);
            articleByline.setGravity(Gravity.CENTER_VERTICAL);

            // A tap scans the byline for email addresses (case-insensitive, with a top-level part
            // of two to four letters) and, if any is found, opens a mail chooser addressed to one
            // of them. Matches are kept in a HashSet, so with several addresses the one chosen
            // depends on set order; with none, nothing happens.
            articleByline.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String text = GI.get(position).getByline();


                    Pattern p = Pattern.compile("\\b[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}\\b", Pattern.CASE_INSENSITIVE);
                    Matcher matcher = p.matcher(text);
                    Set<String> emails = new HashSet<String>();
                    while (matcher.find()) {
                        emails.add(matcher.group());
                    }
                    if (emails.size() > 0) {
                        Log.d("D", "1478 Email Intent " + emails.toString());
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                new String[]{(String)emails.toArray()[0]});
                        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    }

                }
            });
            // Cookie acceptance is process-wide, so this covers every WebView in the app, not only
            // this page.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            ObservableWebView articleText = (ObservableWebView) this.itemView.findViewById(R.id.textReadingWebView);
            articleText.setBackgroundColor(Color.parseColor(prefs.getString("BgColor", "#FFFFFF")));

            // Remote WebView debugging follows the app's debuggable flag; the switch is static,
            // covers all WebViews in the process, and exists only from KitKat.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                ObservableWebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
            // Every navigation from the article body is intercepted and returns true, so the body
            // WebView never leaves the article. URLs containing the social plugin path are
            // dropped; all others open in WebActivity under "URLTOLOAD".
            articleText.setWebViewClient(new WebViewClient(){

                @Override
                public boolean shouldOverrideUrlLoading(WebView view,final String url) {
                    Log.d("D", "14981 loading url = "+url);

                    if(url.contains("www.facebook.com/plugins") ){
                    }
                    else {
                        final String urlToLoad = url;
                        Intent loadInWebView = new Intent(context, WebActivity.class);
                        loadInWebView.putExtra("URLTOLOAD", urlToLoad);
                        context.startActivity(loadInWebView);
                    }
                    return true;
                }});

            // The body is stored entity-escaped in the item and is unescaped before display.
            String ArticleTextHTML = StringEscapeUtils.unescapeHtml(GI.get(position).getHtml_Body());

            WebSettings settings = articleText.getSettings();
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setDefaultTextEncodingName("utf-8");

            // Wraps the body in an Arial div with 3% side margins.
            ArticleTextHTML="<div style='font-family: \"Arial\",Helvetica,sans-serif; margin-left:3%; margin-right:3%;'>"+ArticleTextHTML+"</div>";
            // "2.0_consenda" loads the body against the partner http base so relative links and
            // scripts resolve there; otherwise a null base is used.
            if(prefs.getString("app_template_style", "null").equals("2.0_consenda")){
                Log.d("D", "Ad Rotator in Article Debug 1");
                articleText.loadDataWithBaseURL("http://www.partner.example/", ArticleTextHTML, "text/html", "UTF-8", null);

            }
            else {
                Log.d("D", "Ad Rotator in Article Debug 1.1");
                articleText.loadDataWithBaseURL(null, ArticleTextHTML, "text/html", "UTF-8", null);
            }
            // The font size comes from the stored preference each time a page is built.
            fontSize = prefs.getInt("defaultWebSize", 16);
            articleText.getSettings().setDefaultFontSize(fontSize);
            ImageButton textBigger = (ImageButton)this.itemView.findViewById(R.id.textBiggerButton);

            // Steps the size by 6 until it passes 30, then wraps to 10: from 16, presses give 22,
            // 28, 34, then 10 and 16. The value is stored with apply and pushed through getView to
            // every child currently in the pager, so already-built off-screen pages change too.
            textBigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ObservableWebView articleText = (ObservableWebView) ReadingActivityAdapter.this.itemView.findViewById(R.id.textReadingWebView);
                    WebSettings settings = articleText.getSettings();

                    if (fontSize > 30) {
                        fontSize = 10;
                    } else {
                        fontSize = fontSize + 6;
                    }
                    SharedPreferences.Editor shPrefEdit = prefs.edit();
                    shPrefEdit.putInt("defaultWebSize", fontSize);
                    shPrefEdit.apply();

                    for (int o = 0; o != container.getChildCount(); o++) {
                        Log.d("D","12478 counter in getView "+o);
                        getView(position, container.getChildAt(o), container);
                    }
                }
            });
            // Only template "1.0" uses the inline comments and ad-module web views on tablet.
            if (prefs.getString("app_template_style", "").equals("1.0")) {
                WebView webviewForComments = (WebView) this.itemView.findViewById(R.id.webviewForComments);
                WebView lWebView = (WebView) this.itemView.findViewById(R.id.webviewForAd);
                if (prefs.getString("hasInLineComments", "").equals("1")) {

                    // The comments page is a remote script-driven form, so JavaScript, DOM storage
                    // and the app cache are turned on.
                    webviewForComments.getSettings().setJavaScriptEnabled(true);
                    webviewForComments.getSettings().setAllowContentAccess(true);
                    webviewForComments.getSettings().setAppCacheEnabled(true);
                    webviewForComments.getSettings().setBuiltInZoomControls(false);
                    webviewForComments.getSettings().setDomStorageEnabled(true);

                    // Links followed inside the comments page open in WebActivity instead.
                    webviewForComments.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView webview, String url) {
                            super.onPageFinished(webview, url);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                            Log.d("D", "1498 loading url = " + url);

                                final String urlToLoad = url;
                                Log.d("D", "123456789 STARTING WEB ACTIVITY 2");
                                Intent loadInWebView = new Intent(context, WebActivity.class);
                                loadInWebView.putExtra("URLTOLOAD", urlToLoad);
                                context.startActivity(loadInWebView);
                            return true;


                        }
                    });
                    webviewForComments.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_UP:
                                    // Take focus so the comment form can receive input
                                    if (!v.hasFocus())
                                        v.requestFocus();
                            }
                            // Returns false so the WebView still handles the touch itself.
                            return false;
                        }
                    });
                    // Loads the comments page when the item has a feed id. The query is joined
                    // from raw preference values and the feed id without URL encoding, so they
                    // must already be URL-safe. On tablet the script name index-php.php is swapped
                    // for its scrolling-fix variant.
                    if (!GI.get(positionForInner).getFeed_id().equals("") && GI.get(positionForInner).getFeed_id() != null && prefs.getString("hasInLineComments", "0").equals("1")) {
                        String articleID = GI.get(positionForInner).getFeed_id();
                        url_for_comments_tablet = baseCommentUrl + "?appurl=" + appUrl + "&appid=" + appId + "&clientID=" + clientId + "&articleID=" + articleID + "&loadsecureURL=" + loadSecureUrl + "&loadURL=" + loadUrl + "&siteId=" + siteId;
                        url_for_comments_tablet = url_for_comments_tablet.replace("index-php.php","index-php-testing-scrolling-fix.php");
                        Log.d("D", "123456789 CHECKING BASE URL FOR COMMENTS " + url_for_comments_tablet);
                        webviewForComments.loadUrl(url_for_comments_tablet);
                    } else {
                        Log.d("D", "123654789 IS THE VISIBILITY GONE?");
                        webviewForComments.setVisibility(View.GONE);
                    }
                } else {
                    // Inline comments off: the comments WebView is hidden.
                    webviewForComments.setVisibility(View.GONE);
                }

                // With "hasAdModule" set to "1", the "adModuleUrl" preference is inserted as-is
                // into the body of a minimal HTML page, so it must hold markup such as an embed
                // tag rather than a bare address.
                if (prefs.getString("hasAdModule", "").equals("1")) {

                    lWebView.getSettings().setJavaScriptEnabled(true);
                    lWebView.getSettings().setAllowContentAccess(true);
                    lWebView.getSettings().setAppCacheEnabled(true);
                    lWebView.getSettings().setBuiltInZoomControls(false);
                    lWebView.getSettings().setDomStorageEnabled(true);

                    lWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView webview, String url) {
                            // onPageFinished only computes a logged value: Scale is width*100/300
                            // in integer arithmetic, so a 600 px wide view gives 200.
                            webview.capturePicture();

                            int Scale = lWebView.getMeasuredWidth() * 100 / 300;
                            Log.d("D", "14587 22 lwebview width = " + lWebView.getMeasuredWidth() + " scale = " + Scale);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                            Log.d("D", "1498 loading url = " + url);

                                final String urlToLoad = url;
                                Log.d("D", "123456789 STARTING WEB ACTIVITY 2");
                                Intent loadInWebView = new Intent(context, WebActivity.class);
                                loadInWebView.putExtra("URLTOLOAD", urlToLoad);
                                context.startActivity(loadInWebView);
                            return true;
                        }
                    });

                    lWebView.setOnTouchListener(new View.OnTouchListener() {
                        // Swallow move events so the ad itself does not scroll

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            // Move events return true and never reach the WebView; taps and other
                            // actions still do.
                            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });

                    HTML_FOR_ADS = "<!DOCTYPE html>" +
                            "<html>" +
                            "<head>" +
                            "<title>Page Title</title>" +
                            "</head>" +
                            "<body>";
                    HTML_FOR_ADS += prefs.getString("adModuleUrl", "");
                    HTML_FOR_ADS += "</body>" +
                            "</html>";
                    Log.d("D", "HTML_FOR_ADS 1 = " + HTML_FOR_ADS);
                    Log.d("D", "Ad Rotator in Article Debug 3");
                    // Loaded with an http base URL and an empty history URL rather than a blank
                    // base.
                    lWebView.loadDataWithBaseURL("http://www.google.com", HTML_FOR_ADS, "text/html", null, "");
                } else {
                    lWebView.setVisibility(View.GONE);
                }
            }
            String squareOrCirlce = "square";

            // A header image is shown only for a non-empty image URL.
            if(!GI.get(position).getImage().equals(null) && !GI.get(position).getImage().equals("")){
                if(squareOrCirlce.equals("square")){
                    // The square style loads the image asynchronously through AQuery and crops it
                    // to fill the view.
                    ImageView headerImage = (ImageView)this.itemView.findViewById(R.id.squareimageViewArticle);

                    aq.id(headerImage).image(GI.get(position).getImage());

                    RelativeLayout roundimagecontainer = (RelativeLayout) this.itemView.findViewById(R.id.roundimagecontainer);
                    roundimagecontainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    RelativeLayout roundimagecontainercolorbase = (RelativeLayout) this.itemView.findViewById(R.id.roundimagecontainercolorbase);
                    roundimagecontainercolorbase.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));

                    headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    // Tapping the header opens FullImageActivity with the position and the item's
                    // gallery JSON.
                    headerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("D", "Launch full image activity");
                            Intent openImage = new Intent(context, FullImageActivity.class);
                            openImage.putExtra("position", position);
                            openImage.putExtra("galleryJSON", GI.get(position).getGallery());
                            context.startActivity(openImage);
                        }
                    });
                }
                else {
                    ImageOptions options=new ImageOptions();
                    options.round = 45;
                    ImageView headerImage = (ImageView)this.itemView.findViewById(R.id.squareimageViewArticle);
                    aq.id(headerImage).image(GI.get(position).getImage(), options);

                    headerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("D", "Launch full image activity");
                            Intent openImage = new Intent(context, FullImageActivity.class);
                            openImage.putExtra("position", position);
                            openImage.putExtra("galleryJSON", GI.get(position).getGallery());
                            context.startActivity(openImage);
                        }
                    });

                }
            }
            else{
                // Without an image its coloured base is hidden.
                RelativeLayout roundimagecontainercolorbase = (RelativeLayout) this.itemView.findViewById(R.id.roundimagecontainercolorbase);
                roundimagecontainercolorbase.setVisibility(View.GONE);
            }
            // One-based counter: position 0 of 12 items reads "1 of 12".
            final TextView tabletCounter = (TextView)this.itemView.findViewById(R.id.tabletCounter);
            tabletCounter.setText((position+1)+" of "+GI.size());

            // Round button backgrounds take the support colour; each cast needs a GradientDrawable
            // background in the layout.
            RelativeLayout fontchangebackground = (RelativeLayout) this.itemView.findViewById(R.id.fontchangebackground);
            GradientDrawable background = (GradientDrawable) fontchangebackground.getBackground();
            background.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

            RelativeLayout favoritestarbackground = (RelativeLayout) this.itemView.findViewById(R.id.favoritestarbackground);
            GradientDrawable background3= (GradientDrawable) favoritestarbackground.getBackground();
            background3.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

            RelativeLayout sharebackground = (RelativeLayout) this.itemView.findViewById(R.id.sharebackground);
            GradientDrawable background4 = (GradientDrawable) sharebackground.getBackground();
            background4.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

            RelativeLayout texttospeechbackground = (RelativeLayout) this.itemView.findViewById(R.id.texttospeechbackground);
            GradientDrawable background5 = (GradientDrawable) texttospeechbackground.getBackground();
            background5.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

            ((ViewPager) container).addView(this.itemView);
            // The position tag is set after addView and lets code find a page by its position.
            this.itemView.setTag(position);

            // "2.0_consenda" tablet pages additionally get the header image, plus button, back
            // button and a body WebView with its placeholders filled.
            if(prefs.getString("app_template_style", "null").equals("2.0_consenda")){
                ImageView headerImage = (ImageView)this.itemView.findViewById(R.id.imageArticle);
                String topOrBottom;
                // With an image the menu opens upward ("top"); without one the image is hidden and
                // the plus button moved to the top of the page, and the menu opens downward
                // ("bottom").
                if(!GI.get(position).getImage().equals(null) && !GI.get(position).getImage().equals("")){
                    topOrBottom = "top";
                    aq.id(headerImage).image(GI.get(position).getImage());

                    headerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("D", "Launch full image activity");
                            Intent openImage = new Intent(context, FullImageActivity.class);
                            openImage.putExtra("position", position);
                            openImage.putExtra("galleryJSON", GI.get(position).getGallery());
                            context.startActivity(openImage);
                        }
                    });
                }
                else{
                    topOrBottom = "bottom";
                    ImageView imageArticle = (ImageView)this.itemView.findViewById(R.id.imageArticle);
                    imageArticle.setVisibility(View.GONE);
                    ImageView plusButton = (ImageView)this.itemView.findViewById(R.id.middlePlusButton);
                    // Converts 35 dp to pixels rounded to nearest: density 2.0 gives 70, density
                    // 1.5 gives 53 (52.5 plus 0.5, truncated).
                    final float scale = context.getResources().getDisplayMetrics().density;
                    int pixels = (int) context.getResources().getDimension(R.dimen.plus_and_back_button_size);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pixels, pixels);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                    pixels = (int) (35 * scale + 0.5f);
                    lp.setMargins(0, pixels, 0, 0);

                    plusButton.setLayoutParams(lp);
                    {
                        // The lower block is re-anchored below the plus button and given 50 px of
                        // top padding.
                        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        p.addRule(RelativeLayout.BELOW, R.id.middlePlusButton);
                        this.itemView.findViewById(R.id.layoutBottom).setLayoutParams(p);
                        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) plusButton.getLayoutParams();
                        layout.addRule(RelativeLayout.ABOVE, 0);

                    }

                    this.itemView.findViewById(R.id.layoutBottom).setPadding(0, 50, 0, 0);
                }
                ImageView iv = (ImageView) this.itemView.findViewById(R.id.backButtonNew);
                // LightingColorFilter multiplies each colour channel by the first argument and
                // adds the second, keeping alpha; multiplying by black zeroes the icon's own
                // colour, so a white pixel becomes exactly the "ArticleTopColor" value.
                ColorFilter colorFilter = new LightingColorFilter(Color.BLACK, Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));

                Drawable img = context.getResources().getDrawable(R.drawable.back_white);

                img.setColorFilter(colorFilter);

                iv.setImageDrawable(img);

                // Small star on the page, visible for a favourite; the menu's favourite button
                // toggles it.
                final ImageView hiddenFavoriteStar = (ImageView) this.itemView.findViewById(R.id.favorite);
                Log.d("D", "FavoritesDebug Favorites Button Touched, ACTION_DOWN");
                if (Favorites.favorited(GI.get(position))) {
                    hiddenFavoriteStar.setVisibility(View.VISIBLE);
                }

                // Loads the bundled OpenSans.ttf asset for every page built.
                Typeface tf= Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans.ttf");

                TextView articleTitle = (TextView)this.itemView.findViewById(R.id.articleTitle);
                articleTitle.setText(Html.fromHtml(GI.get(position).getTitle()));
                articleTitle.setMaxLines(3);
                // The tablet title starts at the stored size plus 4 sp, the same value getView
                // sets later.
                articleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("defaultWebSize", 16) + 4);


                if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                    articleTitle.setTypeface(tf, Typeface.BOLD);
                }
                else{
                    articleTitle.setTypeface(Typeface.DEFAULT_BOLD);
                }

                // Registered so scrollToTop and showPopup can reach this page's scroll view by
                // position.
                final ScrollView sv= (ScrollView) this.itemView.findViewById(R.id.scrollContainer);
                scrolls.put(position,sv);
                TextView divider = (TextView) this.itemView.findViewById(R.id.divider);
                divider.setTextSize(TypedValue.COMPLEX_UNIT_SP,prefs.getInt("defaultWebSize",16));
                if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                    divider.setTypeface(tf);
                }

                TextView category = (TextView) this.itemView.findViewById(R.id.category);
                category.setText(GI.get(position).getCategoryName());
                category.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("defaultWebSize", 16)-5);
                if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                    category.setTypeface(tf);
                }
                // Same relative-age rule as the older layout, with text at the stored size minus 5
                // sp.
                try{
                    TextView articleDate = (TextView)this.itemView.findViewById(R.id.time);
                    long unixSeconds = Long.valueOf(GI.get(position).getLast_update());
                    Date dateUnix = new Date(unixSeconds * 1000L);
                    String date;
                    long unixSecondsDif = (System.currentTimeMillis() / 1000L - unixSeconds);
                    Log.d("D", "1245 Time " + (System.currentTimeMillis() / 1000L) + " - " + unixSeconds + " = " + unixSecondsDif);
                    int TimeInMinutes = (int) (unixSecondsDif/60);
                    int TimeInHours = (int) (unixSecondsDif/60/60);
                    int TimeInDays = TimeInHours / 24;
                    if (TimeInHours < 1) {
                        String date3 = (String) context.getResources().getText(R.string.minutesAgo);
                        String dateFormat = date3.replace("%d", String.valueOf(TimeInMinutes));
                        date = dateFormat;

                    }
                    else if (TimeInHours < 24) {
                        String date3 = (String) context.getResources().getText(R.string.hoursAgo);
                        String dateFormat = date3.replace("%d", String.valueOf(TimeInHours));
                        date = dateFormat;
                    }
                    else{
                        String date3 = (String) context.getResources().getText(R.string.daysAgo);
                        String dateFormat = date3.replace("%d", String.valueOf(TimeInDays));
                        date = dateFormat;
                    }
                    articleDate.setText(date);
                    articleDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("defaultWebSize", 16)-5);
                    if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                        articleDate.setTypeface(tf);
                    }
                }
                catch(Exception e){
                    Log.d("D", "Unix Date Thing Broke");
                }


                ObservableWebView article = (ObservableWebView) this.itemView.findViewById(R.id.articleText);
                article.setBackgroundColor(Color.parseColor(prefs.getString("BgColor", "#FFFFFF")));

                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    ObservableWebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                }

                // Same interception rule as the older tablet body: the social plugin path is
                // dropped and everything else opens in WebActivity.
                article.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                        Log.d("D", "14982 loading url = " + url);

                        if (url.contains("www.facebook.com/plugins")) {

                        } else {
                            final String urlToLoad = url;
                            Intent loadInWebView = new Intent(context, WebActivity.class);
                            loadInWebView.putExtra("URLTOLOAD", urlToLoad);
                            context.startActivity(loadInWebView);
                        }
                        return true;
                    }
                });
                ArticleTextHTML = StringEscapeUtils.unescapeHtml(GI.get(position).getHtml_Body());

                settings = article.getSettings();
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                settings.setDefaultTextEncodingName("utf-8");
                // Article scripts in this style need JavaScript and DOM storage.
                if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                    settings.setJavaScriptEnabled(true);
                    settings.setAllowContentAccess(true);
                    settings.setAppCacheEnabled(true);
                    settings.setBuiltInZoomControls(false);
                    settings.setDomStorageEnabled(true);
                }
                // The page declares the bundled OpenSans.ttf as MyFont through @font-face with an
                // asset URL, and the body uses it.
                String first = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/OpenSans.ttf\")}body {font-family: MyFont;}</style></head><body style=' margin-left:3%; margin-right:3%;'>";
                String last = "</body></html>";

                String myHtmlString = first + ArticleTextHTML + last;
                Log.d("D", "Ad Rotator in Article Debug 4");
                // Width and height placeholders in the body become 100% and 500px; an embed
                // written with width="##width##" ends up with width="100%".
                if (myHtmlString.contains("##width##")) {
                    Log.d("D", "123546879879 replacing height with px");

                    myHtmlString = myHtmlString.replace("##width##", "100%");

                }
                if (myHtmlString.contains("##height##")) {
                    Log.d("D", "123546879879 replacing height with px");

                    myHtmlString = myHtmlString.replace("##height##", "500px");

                }

                // Loads the page against the partner http base URL.
                if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                    article.loadDataWithBaseURL("http://www.partner.example/", myHtmlString, "text/html",null, "");
                }
                else {
                    article.loadDataWithBaseURL("file:///android_asset/", myHtmlString, "text/html", "UTF-8", null);
                }
                article.getSettings().setFixedFontFamily("fonts/OpenSans.ttf");
                fontSize = prefs.getInt("defaultWebSize",16);
                article.getSettings().setDefaultFontSize(fontSize);

                final ImageView plusButton = (ImageView)this.itemView.findViewById(R.id.middlePlusButton);

                img = context.getResources().getDrawable(R.drawable.circular);

                img.setColorFilter(colorFilter);

                plusButton.setBackgroundDrawable(img);

                // Each tap opens the action menu for this page as a tablet menu, passing the TTS
                // flag read when the page was built.
                plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tts = ((Hashtable<String, String>) params2).get("enableTextToSpeech");
                        showPopup(topOrBottom, plusButton, tts, (int) position, "tablet", container, hiddenFavoriteStar);
                    }
                });

                ImageView backButton = (ImageView)this.itemView.findViewById(R.id.backButtonNew);
                GradientDrawable b= (GradientDrawable) backButton.getBackground();
                b.setColor(Color.parseColor("#dddddd"));

                // Back finishes the hosting activity, which is why the static context must be an
                // Activity.
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) context).finish();
                    }
                });

                // Stored per position for dragLayout.
                topLayout = (RelativeLayout) this.itemView.findViewById(R.id.topLayout);
                topLayouts.put(position, topLayout);
            }
        }
        else {
            Log.d("D", "14987 setting to readingactivity phone");

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Phone path: "2.0_consenda" uses the shared layout, otherwise the phone reading
            // layout.
            if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                this.itemView = inflater.inflate(R.layout.new_reading_activity, container, false);
            }
            else{
                this.itemView = inflater.inflate(R.layout.readingactivityphone, container, false);
            }
            GridItem item = GI.get(position);

            // Phone "2.0_consenda" pages mirror the tablet ones, with the top bar registered first
            // and the title at the stored size without the extra 4 sp that getViewPhone applies
            // later.
            if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                topLayout = (RelativeLayout) this.itemView.findViewById(R.id.topLayout);
                topLayouts.put(position, topLayout);

                ImageView headerImage = (ImageView)this.itemView.findViewById(R.id.imageArticle);
                String topOrBottom;
                if(!GI.get(position).getImage().equals(null) && !GI.get(position).getImage().equals("")){
                    topOrBottom = "top";
                    aq.id(headerImage).image(GI.get(position).getImage());

                    headerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("D", "Launch full image activity");
                            Intent openImage = new Intent(context, FullImageActivity.class);
                            openImage.putExtra("position", position);
                            openImage.putExtra("galleryJSON", GI.get(position).getGallery());
                            context.startActivity(openImage);
                        }
                    });
                }
                else{
                    // Same repositioning as on tablet when there is no header image.
                    topOrBottom = "bottom";
                    ImageView imageArticle = (ImageView)this.itemView.findViewById(R.id.imageArticle);
                    imageArticle.setVisibility(View.GONE);
                    ImageView plusButton = (ImageView)this.itemView.findViewById(R.id.middlePlusButton);
                    final float scale = context.getResources().getDisplayMetrics().density;
                    int pixels = (int) context.getResources().getDimension(R.dimen.plus_and_back_button_size);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pixels, pixels);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                    pixels = (int) (35 * scale + 0.5f);
                    lp.setMargins(0, pixels, 0, 0);

                    plusButton.setLayoutParams(lp);
                    {
                        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        p.addRule(RelativeLayout.BELOW, R.id.middlePlusButton);
                        this.itemView.findViewById(R.id.layoutBottom).setLayoutParams(p);
                        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) plusButton.getLayoutParams();
                        layout.addRule(RelativeLayout.ABOVE, 0);

                    }

                    this.itemView.findViewById(R.id.layoutBottom).setPadding(0, 50, 0, 0);
                }
                // The back button background is painted light grey, and its icon and the plus
                // button are tinted with the same theme filter.
                ImageView iv = (ImageView) this.itemView.findViewById(R.id.backButtonNew);

                GradientDrawable b= (GradientDrawable) iv.getBackground();
                b.setColor(Color.parseColor("#dddddd"));

                ColorFilter colorFilter = new LightingColorFilter(Color.BLACK, Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));

                Drawable img = context.getResources().getDrawable(R.drawable.back_white);

                img.setColorFilter(colorFilter);

                iv.setImageDrawable(img);

                ImageView plusButton = (ImageView)this.itemView.findViewById(R.id.middlePlusButton);

                img = context.getResources().getDrawable(R.drawable.circular);

                img.setColorFilter(colorFilter);

                plusButton.setBackgroundDrawable(img);

                Typeface tf= Typeface.createFromAsset(context.getAssets(),"fonts/OpenSans.ttf");

                TextView articleTitle = (TextView)this.itemView.findViewById(R.id.articleTitle);
                articleTitle.setText(Html.fromHtml(GI.get(position).getTitle()));
                articleTitle.setMaxLines(3);
                articleTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("defaultWebSize",16));
                if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                    articleTitle.setTypeface(tf);
                }
                TextView divider = (TextView) this.itemView.findViewById(R.id.divider);
                divider.setTextSize(TypedValue.COMPLEX_UNIT_SP,prefs.getInt("defaultWebSize",16));
                if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                    divider.setTypeface(tf);
                }

                final ScrollView sv= (ScrollView) this.itemView.findViewById(R.id.scrollContainer);
                scrolls.put(position,sv);

                TextView category = (TextView) this.itemView.findViewById(R.id.category);
                category.setText(GI.get(position).getCategoryName());
                category.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("defaultWebSize", 16)-5);
                if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                    category.setTypeface(tf);
                }
                try{
                    TextView articleDate = (TextView)this.itemView.findViewById(R.id.time);
                    long unixSeconds = Long.valueOf(GI.get(position).getLast_update());
                    Date dateUnix = new Date(unixSeconds * 1000L);
                    String date;
                    long unixSecondsDif = (System.currentTimeMillis() / 1000L - unixSeconds);
                    Log.d("D", "1245 Time " + (System.currentTimeMillis() / 1000L) + " - " + unixSeconds + " = " + unixSecondsDif);
                    int TimeInMinutes = (int) (unixSecondsDif/60);
                    int TimeInHours = (int) (unixSecondsDif/60/60);
                    int TimeInDays = TimeInHours / 24;
                    if (TimeInHours < 1) {
                        String date3 = (String) context.getResources().getText(R.string.minutesAgo);
                        String dateFormat = date3.replace("%d", String.valueOf(TimeInMinutes));
                        date = dateFormat;

                    }
                    else if (TimeInHours < 24) {
                        String date3 = (String) context.getResources().getText(R.string.hoursAgo);
                        String dateFormat = date3.replace("%d", String.valueOf(TimeInHours));
                        date = dateFormat;
                    }
                    else{
                        String date3 = (String) context.getResources().getText(R.string.daysAgo);
                        String dateFormat = date3.replace("%d", String.valueOf(TimeInDays));
                        date = dateFormat;
                    }
                    articleDate.setText(date);
                    articleDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("defaultWebSize", 16)-5);
                    if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                        articleDate.setTypeface(tf);
                    }
                }
                catch(Exception e){
                    Log.d("D", "Unix Date Thing Broke");
                }

                ObservableWebView article = (ObservableWebView) this.itemView.findViewById(R.id.articleText);
                article.setBackgroundColor(Color.parseColor(prefs.getString("BgColor", "#FFFFFF")));

                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    ObservableWebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                }

                // The phone body drops URLs starting with the file-scheme plugin prefix; all other
                // navigation opens in WebActivity.
                article.setWebViewClient(new WebViewClient() {


                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                        Log.d("D", "14983 loading url = " + url);

                        if (url.startsWith("file://www.facebook.com")) {

                        } else {
                            final String urlToLoad = url;
                            Intent loadInWebView = new Intent(context, WebActivity.class);
                            loadInWebView.putExtra("URLTOLOAD", urlToLoad);
                            context.startActivity(loadInWebView);
                        }
                        return true;
                    }

                });
                String ArticleTextHTML = StringEscapeUtils.unescapeHtml(GI.get(position).getHtml_Body());
                WebSettings settings = article.getSettings();
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                    settings.setJavaScriptEnabled(true);
                    settings.setAllowContentAccess(true);
                    settings.setAppCacheEnabled(true);
                    settings.setBuiltInZoomControls(false);
                    settings.setDomStorageEnabled(true);
                }
                settings.setDefaultTextEncodingName("utf-8");
                String first = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/OpenSans.ttf\")}body {font-family: MyFont;}</style></head><body style=' margin-left:3%; margin-right:3%;'>";
                String last = "</body></html>";

                String myHtmlString = first+ArticleTextHTML+last;

                // The wrapped HTML is parsed into a jsoup Document so the ad rotator iframe can be
                // found by its id.
                Document doc;

                doc = new Document("UTF-8");
                doc.html(myHtmlString);
                if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                    // The ad rotator iframe is taken out of the article and shown in its own web view
                    Element ad_rotator_iframe = doc.getElementById("lpWidgetBlock");

                    // Detaching the iframe keeps its attributes, so its src is still readable
                    // below; with no iframe the src becomes "".
                    if (ad_rotator_iframe != null) {
                        ad_rotator_iframe.remove();
                    }
                    String ad_rotator_src_url = ad_rotator_iframe != null ? ad_rotator_iframe.attr("src") : "";
                    Log.d("D", "Ad Rotator in Article Debug 5.1 src = " + ad_rotator_src_url);
                    // The article loads without the iframe, and the rotator web view below shows
                    // the iframe's content instead.
                    article.loadDataWithBaseURL("http://www.partner.example/", doc.toString(), "text/html", null, "");
                    final ObservableWebView adRotator = (ObservableWebView) this.itemView.findViewById(R.id.adRotator);

                    // Rotator settings: JavaScript, DOM storage, wide viewport, single column and
                    // no scroll bars.
                    adRotator.getSettings().setJavaScriptEnabled(true);
                    // Content access exists from API 11 and the debugging switch from KitKat; the
                    // NoSuchMethodError catch keeps older devices running.
                    try {
                        adRotator.getSettings().setAllowContentAccess(true);
                                ObservableWebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

                    }catch (java.lang.NoSuchMethodError e){
                        Log.d("D","NO SUCH METHOD");
                    }
                    adRotator.getSettings().setAppCacheEnabled(true);
                    adRotator.getSettings().setUseWideViewPort(true);
                    adRotator.getSettings().setDomStorageEnabled(true);
                    adRotator.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    adRotator.setHorizontalScrollBarEnabled(false);
                    adRotator.setVerticalScrollBarEnabled(false);
                    // Builds the rotator once, on the first layout of itemView, when the page has
                    // a real size. The listener is never removed; later layouts return at the
                    // isLoaded test.
                    this.itemView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {

                        boolean isLoaded = false;

                        @Override
                        public void onGlobalLayout() {

                            if(!isLoaded){
                                isLoaded = true;


                                // Converts the page size to dp with the screen density, takes 40
                                // off the height and uses the smaller side for a square: 1080 by
                                // 1920 px at density 3 gives 360 by 600, height 560, so 360.
                                float dividingFactor = MainActivity.screenDensity;
                                int width = (int) (((View) ReadingActivityAdapter.this.itemView).getWidth() / dividingFactor);
                                int height = (int) (((View) ReadingActivityAdapter.this.itemView).getHeight() / dividingFactor)-40;

                                int toUse = 0;
                                if(width <= height){
                                    toUse = width;
                                }
                                else{
                                    toUse = height;
                                }

                                // The square becomes a centred div whose data-w, data-h and CSS
                                // size all equal that value, holding a borderless, non-scrolling
                                // iframe with the saved src that fills it.
                                Element ad_rotator_container = new Element(Tag.valueOf("div"), "");
                                ad_rotator_container.attr("id", "widgetWrapper");
                                ad_rotator_container.attr("data-w", String.valueOf(toUse));
                                ad_rotator_container.attr("data-h", String.valueOf(toUse));
                                ad_rotator_container.attr("style", "width:" + toUse + "px; max-width:" + toUse + "px; height:" + toUse + "px; max-height:" + toUse + "px; margin: auto");

                                Element ad_rotator = new Element(Tag.valueOf("iframe"), "");

                                ad_rotator.attr("id","lpWidgetBlock");
                                ad_rotator.attr("frameborder", "0");
                                ad_rotator.attr("scrolling", "no");
                                ad_rotator.attr("style", "width: 100%; height: 100%; overflow: hidden; border: 1px solid #FFFFFF;");
                                ad_rotator.attr("src",ad_rotator_src_url);
                                ad_rotator_container.appendChild(ad_rotator);

                                // The rotator page pulls a stylesheet and two scripts from
                                // external hosts, then the container, then a settings script, and
                                // is loaded against the partner base URL.
                                String fullFromGraph = "<link href=\"http://static.vendor.example/eebrowser/frame/develop/admin/post_publish_operations/newadrotator/css/colorbox_style.css\" type=\"text/css\" rel=\"stylesheet\" />\n" +
                                        "<script type=\"text/javascript\" src=\"http://static.vendor.example/eebrowser/frame/develop/admin/post_publish_operations/newadrotator/jquery.min.js\"></script>\n" +
                                        "<script type=\"text/javascript\" src=\"http://static.vendor.example/eebrowser/frame/develop/admin/post_publish_operations/newadrotator/jquery.colorbox-min.js\"></script>\n" +
                                        "                                      \n" +
                                        "                                      \n"+ad_rotator_container.toString()+"<script type=\"text/javascript\" src=\"http://www.partner.example/lpwidget/js/rotator_setting.js\"></script>\n" +
                                        "<!--<script type=\"text/javascript\" src=\"http://static.vendor.example/eebrowser/frame/develop/admin/post_publish_operations/newadrotator/script_2.js\"></script>--></div></body></html>\n";

                                adRotator.loadDataWithBaseURL("http://www.partner.example/",fullFromGraph, "text/html",null, "");

                            }
                        }
                    });
                }
                else {
                    article.loadDataWithBaseURL("file:///android_asset/", doc.toString(), "text/html", "UTF-8", null);
                }

                // Default font size from the stored preference.
                article.getSettings().setFixedFontFamily("fonts/OpenSans.ttf");

                fontSize = prefs.getInt("defaultWebSize", 16);

                article.getSettings().setDefaultFontSize(fontSize);

                // Star visibility mirrors Favorites.
                final ImageView hiddenFavoriteStar = (ImageView) this.itemView.findViewById(R.id.favorite);
                Log.d("D", "FavoritesDebug Favorites Button Touched, ACTION_DOWN");
                if(Favorites.favorited(GI.get(position))){
                    hiddenFavoriteStar.setVisibility(View.VISIBLE);
                }

                // Each tap re-reads default_params.txt, so TTS and translation flags changed in
                // that file take effect on the next menu; translationAvailable is set before
                // showPopup reads it.
                plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Hashtable<String, String> params2 = new Hashtable<String, String>();
                        String defaultPar = HelperFileUtil.readFile(context.getFilesDir() + "/default_params.txt");
                        params2 = BrasaViaUtil.getParams(defaultPar);
                        String tts = params2.get("enableTextToSpeech");
                        translationAvailable = params2.get("translationAvailable");
                        showPopup(topOrBottom, plusButton, tts, (int) position, "phone", container, hiddenFavoriteStar);
                    }
                });

                ImageView backButton = (ImageView)this.itemView.findViewById(R.id.backButtonNew);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) context).finish();
                    }
                });
            }
            else {
                // Older phone layout.
                Log.d("D", "14987 setting to readingactivity phone");

                final ImageButton textToSpeechButton;
                ttsButtons.put(position, (ImageButton) this.itemView.findViewById(R.id.textToSpeechButton));

                // The category and date strip uses the support colour; the date follows the same
                // relative-age rule as the other layouts.
                LinearLayout categorydateBox = (LinearLayout) this.itemView.findViewById(R.id.categorydateBox);
                categorydateBox.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

                TextView category = (TextView) this.itemView.findViewById(R.id.categoryPhone);
                category.setText(item.getCategoryName());
                TextView datePhone = (TextView) this.itemView.findViewById(R.id.datePhone);
                try {
                    TextView view = (TextView) this.itemView.findViewById(R.id.datePhone);
                    long unixSeconds = Long.valueOf(GI.get(position).getLast_update());
                    Date dateUnix = new Date(unixSeconds * 1000L);
                    String date;
                    long unixSecondsDif = (System.currentTimeMillis() / 1000L - unixSeconds);
                    Log.d("D", "1245 Time " + (System.currentTimeMillis() / 1000L) + " - " + unixSeconds + " = " + unixSecondsDif);
                    int TimeInMinutes = (int) (unixSecondsDif / 60);
                    int TimeInHours = (int) (unixSecondsDif / 60 / 60);
                    int TimeInDays = TimeInHours / 24;
                    if (TimeInHours < 1) {
                        String date3 = (String) context.getResources().getText(R.string.minutesAgo);
                        String dateFormat = date3.replace("%d", String.valueOf(TimeInMinutes));
                        date = dateFormat;

                    } else if (TimeInHours < 24) {
                        String date3 = (String) context.getResources().getText(R.string.hoursAgo);
                        String dateFormat = date3.replace("%d", String.valueOf(TimeInHours));
                        date = dateFormat;
                    } else {
                        String date3 = (String) context.getResources().getText(R.string.daysAgo);
                        String dateFormat = date3.replace("%d", String.valueOf(TimeInDays));
                        date = dateFormat;
                    }
                    datePhone.setText(date);
                    datePhone.setTextColor(Color.WHITE);
                } catch (Exception e) {
                    Log.d("D", "Unix Date Thing Broke");
                }

                // Header bar colour; the title text is fixed at 18.
                LinearLayout topBox = (LinearLayout) this.itemView.findViewById(R.id.titleandbuttonPhone);

                topBox.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));

                TextView title = (TextView) this.itemView.findViewById(R.id.phoneTitle);
                title.setText(Html.fromHtml(item.getTitle()));
                title.setTextSize(18);

                // Share works as on tablet: ACTION_DOWN sends the item's source link as plain
                // text.
                ImageButton shareButtonPhone = (ImageButton) this.itemView.findViewById(R.id.shareButtonPhone);
                shareButtonPhone.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            Log.d("D", "ShareDebug Share Button Touched, ACTION_DOWN, doing share intent");
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, GI.get(position).getSource());
                            context.startActivity(shareIntent);
                        } else {
                            Log.d("D", "ShareDebug Share Button Touched, skipping share, action is" + motionEvent.getAction());
                        }
                        return false;
                    }
                });
                // Favourite toggle works as on tablet, switching the stored favourite and the star
                // icon on ACTION_DOWN.
                final ImageButton favoriteButtonPhone = (ImageButton) this.itemView.findViewById(R.id.favoriteButtonPhone);

                if (Favorites.favorited(GI.get(position))) {
                    favoriteButtonPhone.setBackgroundResource(R.drawable.star_on);
                } else {
                    favoriteButtonPhone.setBackgroundResource(R.drawable.star_off);
                }
                favoriteButtonPhone.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            Log.d("D", "FavoritesDebug Favorites Button Touched, ACTION_DOWN");
                            if (Favorites.favorited(GI.get(position))) {
                                Log.d("D", "FavoritesDebug Favorites button deleting already-favorited article");
                                Favorites.deleteFavorite(GI.get(position));
                                favoriteButtonPhone.setBackgroundResource(R.drawable.star_off);
                            } else {
                                Log.d("D", "FavoritesDebug Favorites button adding new favorite");
                                Favorites.putFavorite(GI.get(position));
                                favoriteButtonPhone.setBackgroundResource(R.drawable.star_on);
                            }
                        } else {
                            Log.d("D", "FavoritesDebug Favorites Button Touched, action=" + motionEvent.getAction() + ", skipping save to favorites");
                        }
                        return false;
                    }
                });

                String baseCommentUrl = prefs.getString("baseCommentURL", "");
                String appUrl = prefs.getString("appurl", "");
                String appId = prefs.getString("appId", "");
                String clientId = prefs.getString("clientId", "");
                String siteId = prefs.getString("siteID", "");
                String loadSecureUrl = prefs.getString("loadSecureURL", "");
                String loadUrl = prefs.getString("loadURL", "");


                // The phone comment button is hidden only when all seven comment settings are
                // empty.
                if (baseCommentUrl.equals("") && appUrl.equals("") && appId.equals("") && clientId.equals("") && siteId.equals("") && loadSecureUrl.equals("") && loadUrl.equals("")) {
                    RelativeLayout commentButtonPhoneBG = (RelativeLayout) this.itemView.findViewById(R.id.commentButtonPhonebackground);
                    commentButtonPhoneBG.setVisibility(View.GONE);
                    ImageButton commentButtonPhone = (ImageButton) this.itemView.findViewById(R.id.commentButtonPhone);
                    commentButtonPhone.setVisibility(View.GONE);
                } else {

                    ImageButton commentButtonPhone = (ImageButton) this.itemView.findViewById(R.id.commentButtonPhone);
                    commentButtonPhone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!MainActivity.getInstance().checkConnectionState()) {
                                Log.d("D", "Not Connected No Comments");
                                Toast.makeText(context, "No Connectivity, please check connection to view and post comments", Toast.LENGTH_SHORT).show();

                            } else {
                                Intent JR = new Intent(context, janrainWebViewActivity.class);
                                // Opens the comments web-view activity with the feed id as
                                // "articleID".
                                Log.d("D", "1002 Putting " + GI.get(positionForInner).getFeed_id());
                                JR.putExtra("articleID", GI.get(positionForInner).getFeed_id());
                                context.startActivity(JR);

                            }
                        }
                    });

                    GradientDrawable background4 = (GradientDrawable) ((RelativeLayout) this.itemView.findViewById(R.id.commentButtonPhonebackground)).getBackground();
                    background4.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

                }
                // Template "1.0" on phone adds the comments and ad web views.
                if (prefs.getString("app_template_style", "null").equals("1.0")) {
                    WebView webviewForComments = (WebView) this.itemView.findViewById(R.id.webviewForComments);

                    int backgroundColor;
                    backgroundColor = Color.parseColor(prefs.getString("FullScreenPhoneBGColor", "#000000"));

                    WebView lWebView = (WebView) this.itemView.findViewById(R.id.webviewForAd);
                    if (prefs.getString("hasInLineComments", "").equals("1")) {
                        webviewForComments.getSettings().setJavaScriptEnabled(true);
                        webviewForComments.getSettings().setAllowContentAccess(true);

                        webviewForComments.getSettings().setAppCacheEnabled(true);
                        webviewForComments.getSettings().setBuiltInZoomControls(false);
                        webviewForComments.getSettings().setDomStorageEnabled(true);

                        webviewForComments.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView webview, String url) {
                                super.onPageFinished(webview, url);
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                                Log.d("D", "1498 loading url = " + url);

                                final String urlToLoad = url;
                                Log.d("D", "123456789 STARTING WEB ACTIVITY 2");
                                Intent loadInWebView = new Intent(context, WebActivity.class);
                                loadInWebView.putExtra("URLTOLOAD", urlToLoad);
                                context.startActivity(loadInWebView);

                                return true;


                            }
                        });

                        webviewForComments.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                    case MotionEvent.ACTION_UP:
                                        // Take focus so the comment form can receive input
                                        if (!v.hasFocus())
                                            v.requestFocus();
                                }
                                return false;
                            }
                        });
                        String articleID = GI.get(positionForInner).getFeed_id();
                        // Phones use the phone variant of the comments script.
                        baseCommentUrl = baseCommentUrl.replace("index-php.php", "index-php-phone.php");

                        // The background colour is passed without its leading '#': "#1A2B3C"
                        // becomes backgroundColor=1A2B3C, and a value without '#' is passed
                        // unchanged.
                        String bg = prefs.getString("FullScreenPhoneBGColor", "#000000");
                        if (bg != null) {
                            if (bg.substring(0, 1).equals("#")) {
                                bg = bg.substring(1, bg.length());
                                url_for_comments_phone = baseCommentUrl + "?appurl=" + appUrl + "&appid=" + appId + "&clientID=" + clientId + "&articleID=" + articleID + "&loadsecureURL=" + loadSecureUrl + "&loadURL=" + loadUrl + "&siteId=" + siteId + "&backgroundColor=" + bg;

                            } else {
                                url_for_comments_phone = baseCommentUrl + "?appurl=" + appUrl + "&appid=" + appId + "&clientID=" + clientId + "&articleID=" + articleID + "&loadsecureURL=" + loadSecureUrl + "&loadURL=" + loadUrl + "&siteId=" + siteId + "&backgroundColor=" + bg;
                            }
                        } else {
                            url_for_comments_phone = baseCommentUrl + "?appurl=" + appUrl + "&appid=" + appId + "&clientID=" + clientId + "&articleID=" + articleID + "&loadsecureURL=" + loadSecureUrl + "&loadURL=" + loadUrl + "&siteId=" + siteId + "&backgroundColor=" + prefs.getString("FullScreenPhoneBGColor", "#000000").substring(1, prefs.getString("FullScreenPhoneBGColor", "#000000").length());

                        }

                        Log.d("D", "123456789 CHECKING BASE URL FOR COMMENTS " + GI.get(position).getTitle());
                        Log.d("D", "123456789 CHECKING BASE URL FOR COMMENTS " + url_for_comments_phone);
                        webviewForComments.loadUrl(url_for_comments_phone);

                        // The ad web view is set up only inside the inline-comments branch and
                        // takes the phone background colour; its content loads only when
                        // "hasAdModule" is also "1".
                        lWebView.getSettings().setJavaScriptEnabled(true);
                        lWebView.getSettings().setAllowContentAccess(true);
                        lWebView.setBackgroundColor(backgroundColor);

                        lWebView.getSettings().setAppCacheEnabled(true);
                        lWebView.getSettings().setBuiltInZoomControls(false);
                        lWebView.getSettings().setDomStorageEnabled(true);

                        lWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView webview, String url) {

                                webview.capturePicture();

                                int Scale = lWebView.getMeasuredWidth() * 100 / 300;
                                Log.d("D", "14587 22 lwebview width = " + lWebView.getMeasuredWidth() + " scale = " + Scale);
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                                Log.d("D", "1498 loading url = " + url);

                                final String urlToLoad = url;
                                Log.d("D", "123456789 STARTING WEB ACTIVITY 2");
                                Intent loadInWebView = new Intent(context, WebActivity.class);
                                loadInWebView.putExtra("URLTOLOAD", urlToLoad);
                                context.startActivity(loadInWebView);

                                return true;
                            }
                        });

                        lWebView.setOnTouchListener(new View.OnTouchListener() {
                            // Swallow move events so the ad itself does not scroll

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
                        if (prefs.getString("hasAdModule", "").equals("1")) {

                            HTML_FOR_ADS = "<!DOCTYPE html>" +
                                    "<html>" +
                                    "<head>" +
                                    "<title>Page Title</title>" +
                                    "</head>" +
                                    "<body>";
                            HTML_FOR_ADS += prefs.getString("adModuleUrl", "");

                            HTML_FOR_ADS += "</body>" +
                                    "</html>";
                            Log.d("D", "HTML_FOR_ADS 2 = " + HTML_FOR_ADS);
                            Log.d("D", "Ad Rotator in Article Debug 6");
                            lWebView.loadDataWithBaseURL("http://www.google.com", HTML_FOR_ADS, "text/html", null, "");
                        }
                    } else {

                        // Inline comments off hides both web views, the ad module included.
                        webviewForComments.setVisibility(View.GONE);
                        lWebView.setVisibility(View.GONE);
                    }
                }
                // Same size cycle as the tablet button, pushed through getViewPhone to every pager
                // child.
                ImageButton fontchangephone = (ImageButton) this.itemView.findViewById(R.id.fontchangephone);
                fontchangephone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ObservableWebView articleText = (ObservableWebView) ReadingActivityAdapter.this.itemView.findViewById(R.id.textReadingWebViewPhone);
                        WebSettings settings = articleText.getSettings();

                        if (fontSize > 30) {
                            fontSize = 10;
                        } else {
                            fontSize = fontSize + 6;
                        }
                        SharedPreferences.Editor shPrefEdit = prefs.edit();
                        shPrefEdit.putInt("defaultWebSize", fontSize);
                        shPrefEdit.apply();
                        Log.d("D", "12478 container = " + container.getChildCount());
                        for (int o = 0; o != container.getChildCount(); o++) {
                            Log.d("D", "12478 counter in getView " + o);
                            getViewPhone(position,container.getChildAt(o),container);
                        }
                    }
                });


                // Flags from default_params.txt; missing or empty values are normalised to "0"
                // below.
                Hashtable<String, String> params2 = new Hashtable<String, String>();
                String defaultPar = HelperFileUtil.readFile(context.getFilesDir() + "/default_params.txt");
                params2 = BrasaViaUtil.getParams(defaultPar);
                String ttsEnable = params2.get("enableTextToSpeech");

                try {
                    if (ttsEnable.equals("") || ttsEnable.equals(null)) {
                        ttsEnable = "0";

                    }
                } catch (Exception e) {
                    ttsEnable = "0";
                }
                // translationAvailable is normalised the same way, so showPopup sees "0" rather
                // than null.
                translationAvailable = params2.get("translationAvailable");
                try{
                    if(translationAvailable.equals("") || translationAvailable.equals(null)){
                        translationAvailable = "0";

                    }
                }catch(Exception e){
                    translationAvailable = "0";
                }
                Log.d("D","Checking if translation is available = "+translationAvailable);
                textToSpeechButton = (ImageButton) this.itemView.findViewById(R.id.textToSpeechButton);

                // TTS toggle as on tablet; this one reads the body through positionForInner.
                if (ttsEnable.equals("1")) {
                    textToSpeechButtonStop = textToSpeechButton;
                    textToSpeechButton.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                Log.d("D", "ShareDebug Text To Speech Button Touched, ACTION_DOWN, doing share intent");
                                if (textToSpeech == null) {

                                    textToSpeechButton.setBackgroundResource(R.drawable.textspeechoff);

                                    textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                                        @Override
                                        public void onInit(int status) {
                                            if (status != TextToSpeech.ERROR) {

                                                articleContent = StringEscapeUtils.unescapeHtml(GI.get(positionForInner).getHtml_Body());
                                                currentlySpeaking = true;
                                                speakText();
                                            }
                                        }
                                    });
                                } else {
                                    textToSpeechButton.setBackgroundResource(R.drawable.textspeech);
                                    stopText();
                                }
                            } else {
                                Log.d("D", "ShareDebug Share Button Touched, skipping share, action is" + motionEvent.getAction());
                            }
                            return false;
                        }
                    });
                } else {
                    textToSpeechButton.setVisibility(View.GONE);
                    RelativeLayout texttospeechbackground = (RelativeLayout) this.itemView.findViewById(R.id.texttospeechbackground);
                    texttospeechbackground.setVisibility(View.GONE);
                }

                // Collapsible button row: a touch on the body while it is scrolled away from the
                // top hides the row and shows the expander, and tapping the expander brings the
                // row back. The offset is read before this touch moves it, and returning false
                // lets the scroll view scroll normally.
                final ScrollView phoneScroll = (ScrollView) this.itemView.findViewById(R.id.phoneScroll);
                final LinearLayout expanderButtons = (LinearLayout) this.itemView.findViewById(R.id.expanderButtons);
                final ImageView expander = (ImageView) this.itemView.findViewById(R.id.expandButton);


                phoneScroll.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        if (phoneScroll.getScrollY() != 0) {

                            expanderButtons.setVisibility(View.INVISIBLE);
                            expander.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                });

                expander.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expander.setVisibility(View.INVISIBLE);
                        expanderButtons.setVisibility(View.VISIBLE);
                    }
                });
                // FetchableImageView loads the URL itself; without an image the whole container is
                // hidden.
                LinearLayout imageContainer = (LinearLayout) this.itemView.findViewById(R.id.imageContainer);
                FetchableImageView phoneImage = (FetchableImageView) this.itemView.findViewById(R.id.imageViewArticle);
                if (!item.getImage().equals("") && !item.getImage().equals(null)) {
                    phoneImage.setImage(item.getImage());
                    phoneImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("D", "Launch full image activity");
                            Intent openImage = new Intent(context, FullImageActivity.class);
                            openImage.putExtra("position", position);
                            openImage.putExtra("galleryJSON", GI.get(position).getGallery());
                            context.startActivity(openImage);
                        }
                    });
                } else {
                    imageContainer.setVisibility(View.GONE);
                }
                // The byline strip uses the page background colour; a tap opens a mail chooser by
                // the same email rule as on tablet.
                LinearLayout bylineandcounter = (LinearLayout) this.itemView.findViewById(R.id.bylineandcounter);
                bylineandcounter.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneBGColor", "#000000")));
                TextView byline = (TextView) this.itemView.findViewById(R.id.bylinephone);
                byline.setText(item.getByline());
                byline.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String text = GI.get(position).getByline();


                        Pattern p = Pattern.compile("\\b[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}\\b", Pattern.CASE_INSENSITIVE);
                        Matcher matcher = p.matcher(text);
                        Set<String> emails = new HashSet<String>();
                        while (matcher.find()) {
                            emails.add(matcher.group());
                        }
                        if (emails.size() > 0) {
                            Log.d("D", "1478 Email Intent " + emails.toString());
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("plain/text");
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                    new String[]{(String) emails.toArray()[0]});
                            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        }

                    }
                });
                // Counter in "position/total" form: position 2 of 12 reads "3/12".
                TextView counter = (TextView) this.itemView.findViewById(R.id.counterphone);
                counter.setText((position + 1) + "/" + GI.size());

                // Only background and visibility of the phone ad slots are set here; ad requests
                // are made in finishUpdate.
                PublisherAdView toparticlebanneradphone = (PublisherAdView)
                        this.itemView.findViewById(R.id.toparticlebanneradphone);

                LinearLayout toparticlebanneradphonecontainer = (LinearLayout)
                        this.itemView.findViewById(R.id.toparticlebanneradphonecontainer);
                if (!prefs.getString("topAdParam", "").equals("")) {
                    toparticlebanneradphone.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneBGColor", "#000000")));

                    Bundle bundleTop = new Bundle();
                    bundleTop.putString("pos", prefs.getString("topAdParam", "atf"));
                    bundleTop.putString("section", item.getCategoryName());
                } else {
                    toparticlebanneradphone.setVisibility(View.GONE);
                    toparticlebanneradphonecontainer.setVisibility(View.GONE);
                }
                // The body web view uses the page background colour.
                final ObservableWebView textReadingWebViewPhone = (ObservableWebView) this.itemView.findViewById(R.id.textReadingWebViewPhone);
                textReadingWebViewPhone.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneBGColor", "#000000")));
                textReadingWebViewPhone.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                        Log.d("D", "14984 loading url = " + url);

                        if (url.startsWith("file://www.facebook.com")) {

                        } else {
                            final String urlToLoad = url;
                            Intent loadInWebView = new Intent(context, WebActivity.class);
                            loadInWebView.putExtra("URLTOLOAD", urlToLoad);
                            context.startActivity(loadInWebView);
                        }
                        return true;
                    }
                });
                // The body is unescaped and wrapped in the Arial div as on tablet.
                String ArticleTextHTML = StringEscapeUtils.unescapeHtml(item.getHtml_Body());
                ArticleTextHTML = "<div style='font-family: \"Arial\",Helvetica,sans-serif; margin-left:3%; margin-right:3%;'>" + ArticleTextHTML + "</div>";

                WebSettings settings = textReadingWebViewPhone.getSettings();
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                settings.setDefaultTextEncodingName("utf-8");

                // "2.0_consenda" loads against the partner http base, otherwise a null base.
                if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                    Log.d("D", "Ad Rotator in Article Debug 2");
                    textReadingWebViewPhone.loadDataWithBaseURL("http://www.partner.example/", ArticleTextHTML, "text/html", "UTF-8", null);
                }
                else {
                    Log.d("D", "Ad Rotator in Article Debug 2.1");
                    textReadingWebViewPhone.loadDataWithBaseURL(null, ArticleTextHTML, "text/html", "UTF-8", null);
                }
                fontSize = prefs.getInt("defaultWebSize", 16);
                textReadingWebViewPhone.getSettings().setDefaultFontSize(fontSize);

                PublisherAdView view = (PublisherAdView)
                        this.itemView.findViewById(R.id.bottominstoryadphone);
                LinearLayout bottomsquareadcontainerphone = (LinearLayout) this.itemView.findViewById(R.id.bottomsquareadcontainerphone);
                if (!prefs.getString("topAdParam", "").equals("")) {
                    bottomsquareadcontainerphone.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneBGColor", "#000000")));
                    Bundle bundlebottomStoryPhone = new Bundle();
                    bundlebottomStoryPhone.putString("pos", prefs.getString("topAdParam", "atf"));
                    bundlebottomStoryPhone.putString("section", item.getCategoryName());
                } else {
                    bottomsquareadcontainerphone.setVisibility(View.GONE);
                }
                PublisherAdView bottombannerarticlephone = (PublisherAdView)
                        this.itemView.findViewById(R.id.bottombannerarticlephone);


                LinearLayout bottombanneradcontainerphone = (LinearLayout) this.itemView.findViewById(R.id.bottombanneradcontainerphone);
                if (!prefs.getString("bottomAdParam", "").equals("")) {
                    bottombanneradcontainerphone.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneBGColor", "#000000")));


                    Bundle bundleBottombannerphone = new Bundle();
                    bundleBottombannerphone.putString("pos", prefs.getString("bottomAdParam", "btf"));
                    bundleBottombannerphone.putString("section", item.getCategoryName());
                } else {
                    bottombanneradcontainerphone.setVisibility(View.GONE);
                    bottombannerarticlephone.setVisibility(View.GONE);
                }

                // Support colour on the phone round buttons; each must have a GradientDrawable
                // background.
                GradientDrawable background = (GradientDrawable) ((RelativeLayout) this.itemView.findViewById(R.id.plusButtonBackgroundPopup)).getBackground();
                background.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

                GradientDrawable background2 = (GradientDrawable) ((RelativeLayout) this.itemView.findViewById(R.id.shareButtonphonebackground)).getBackground();
                background2.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

                GradientDrawable background5 = (GradientDrawable) ((RelativeLayout) this.itemView.findViewById(R.id.fontchangephonebackground)).getBackground();
                background5.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

                GradientDrawable background6 = (GradientDrawable) ((RelativeLayout) this.itemView.findViewById(R.id.texttospeechbackground)).getBackground();
                background6.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

                GradientDrawable background7 = (GradientDrawable) ((RelativeLayout) this.itemView.findViewById(R.id.favoriteButtonPhoneBackground)).getBackground();
                background7.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

                Log.d("D", "14987 position in inflator = " + position + " " + GI.get(position).getTitle());
            }

            ((ViewPager) container).addView(this.itemView);
            // The position tag is set after addView, as on tablet.
            this.itemView.setTag(position);
        }
        // isViewFromObject and destroyItem work with this same object.
        return this.itemView;
    }

    /**
     * Removes the page, casting it by style as isViewFromObject does; the position maps are left
     * as they are, and a later instantiation of that position overwrites them.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d("D","14587 222");
        if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
            ((ViewPager) container).removeView((RelativeLayout) object);
        }
        else{
            ((ViewPager) container).removeView((LinearLayout) object);
        }
    }

    /**
     * stop, then shutdown, releases the engine, and null lets the next toggle build a fresh one.
     * The null check makes repeated calls harmless, for example when the final chunk completes
     * after a manual stop.
     */
    public void stopText(){
        if (textToSpeech != null) {
            currentlySpeaking = false;
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;

        }
    }


    /**
     * Static, so the id applies to every adapter instance.
     */
    public static void setPaywallAppId(String app_id) {
        Log.d("D", "PaywallDebug ViewPagerAdapter.setPaywallAppId " + app_id);
        paywallAppId = app_id;
    }

    /**
     * Static; instantiateItem compares the global instantiation count against it.
     */
    public static void setPaywallThreshold(int threshold) {
        paywallThreshold = threshold;
    }

    /**
     * Called from an engine's onInit once it is ready. It reads "textToSpeechRate" from
     * default_params.txt and multiplies it by 5, so "0.2" gives 1.0, the normal rate. The key must
     * be present and numeric, otherwise parseFloat throws.
     */
    public void speakText(){
        Hashtable<String, String> params = new Hashtable<String, String>();

        String defaultPar = HelperFileUtil.readFile(context.getFilesDir() + "/default_params.txt");
        params = BrasaViaUtil.getParams(defaultPar);
        String rate = params.get("textToSpeechRate");
        float rate2 = Float.parseFloat(rate);
        textToSpeech.setSpeechRate(rate2 * 5);
        // Below API 15 the older completion listener is used, otherwise the progress listener;
        // both call stopText when the utterance id is "last", so the engine shuts down once the
        // final chunk has been spoken.
        if(android.os.Build.VERSION.SDK_INT < 15) {
            textToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                @Override
                public void onUtteranceCompleted(String s) {
                    if ("last".equals(s)) stopText();
                }
            });
        }
        else{
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                @Override
                public void onStart(String s) {

                }

                @Override
                public void onDone(String s) {
                    if ("last".equals(s)) stopText();


                }

                @Override
                public void onError(String s) {

                }});
        }
        // jsoup strips the markup and only the body text is spoken.
        if (articleContent != null) {
            Document doc = Jsoup.parse(articleContent);
            Log.d("D", "checking for this article " + doc.body().text());
            String textToSpeak = doc.body().text();
            StringBuilder sb = new StringBuilder();
            // The language comes from the "language" string resource; any name not matched falls
            // back to English.
            if (context.getString(R.string.language).equalsIgnoreCase("English")) {
                textToSpeech.setLanguage(Locale.ENGLISH);
            } else if (context.getString(R.string.language).equalsIgnoreCase("Italian")) {
                textToSpeech.setLanguage(Locale.ITALIAN);
            } else if (context.getString(R.string.language).equalsIgnoreCase("German")) {
                textToSpeech.setLanguage(Locale.GERMAN);
            } else if (context.getString(R.string.language).equalsIgnoreCase("French")) {
                textToSpeech.setLanguage(Locale.FRENCH);
            } else if (context.getString(R.string.language).equalsIgnoreCase("Dutch")) {
                Locale locDutch = new Locale("nl", "NL");
                textToSpeech.setLanguage(locDutch);
            } else if (context.getString(R.string.language).equalsIgnoreCase("Spanish")) {
                Locale locSpanish = new Locale("spa", "SPA");
                textToSpeech.setLanguage(locSpanish);
            } else {
                textToSpeech.setLanguage(Locale.ENGLISH);
            }
            HashMap<String, String> map = new HashMap<String, String>();
                    // Queue the text in chunks of 3000 characters
                    for(int i = 0; i < textToSpeak.length();i++) {
                        // A piece is flushed when i reaches a multiple of 3000, before that
                        // character is appended. With 7000 characters, 0–2999 and 3000–5999 go out
                        // with id "id" and 6000–6999 with "last"; exactly 3000 characters go out
                        // as one "last" piece, and empty text sends one empty "last". QUEUE_ADD
                        // keeps the pieces in order after anything already queued.
                        if(i % 3000 == 0 && i!=0){
                            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
                            textToSpeech.speak(sb.toString(), TextToSpeech.QUEUE_ADD, map);
                            sb.delete(0, sb.length());
                        }
                        sb.append(textToSpeak.charAt(i));
                    }
                    // Only the final piece carries "last", so the completion listeners shut down
                    // only after the whole article.
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "last");

                    textToSpeech.speak(sb.toString(), TextToSpeech.QUEUE_ADD, map);

            }

        }
    /**
     * Smooth-scrolls a "2.0_consenda" page back to the top; the position must have been built in
     * that style, or the lookup returns null and throws. Other styles do nothing.
     */
    public void scrollToTop(int position){
        if(prefs.getString("app_template_style", "null").equals("2.0_consenda")) {

            scrolls.get(position).smoothScrollTo(0, 0);
        }
    }
    /**
     * Opens the action menu for the page at currentPsn. It dims the screen with a full-size layer,
     * places a menu popup at the plus button opening up or down, collects the buttons shown into
     * buttonsToDisplay, and on API 11 and up fans them out in a half circle. Settings come from
     * "enter2" and the ttsEnable flag passed in.
     */
    public void showPopup(String topOrBottom, ImageView plusButton, String ttsEnable, final int currentPsn, String device, final ViewGroup container, final ImageView hiddenFavoriteButton) {
        RotateAnimation anim;
        final SharedPreferences prefs = context.getSharedPreferences("enter2", Context.MODE_PRIVATE);
        // Arms the one-time animated dismissal used by the X button and the outside-touch
        // interceptor.
        dismissPopupOnce = true;
        final View layout;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean isScrollViewAtTop = true;
        // A page scrolled down turns an upward menu into a downward one on API 11 and up,
        // remembered through isScrollViewAtTop; scrolls must hold an entry for currentPsn.
        if(scrolls.get(currentPsn).getScrollY() > 0 && topOrBottom.equals("top")) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                topOrBottom = "bottom";
                isScrollViewAtTop = false;
            }
        }
        // A 10000 px square covers any screen; it takes no focus and accepts outside touches.
        final View opa = layoutInflater.inflate(R.layout.opaque, null);
        opaqueLayer = new CustomPopupWindow(context);
        opaqueLayer.setContentView(opa);
        opaqueLayer.setWidth(10000);
        opaqueLayer.setHeight(10000);
        opaqueLayer.setFocusable(false);
        opaqueLayer.setOutsideTouchable(true);
        opaqueLayer.setBackgroundDrawable(new BitmapDrawable());
        opaqueLayer.setAnimationStyle(R.style.Animation);

        opaqueLayer.showAtLocation(opa, 0, 0, 0);
        // Buttons to animate, in order: optional leading placeholder, TTS, font size, favourite,
        // share, comments, translate, optional trailing placeholder.
        final ArrayList<ImageView> buttonsToDisplay = new ArrayList<ImageView>();
        ColorFilter colorFilter = new LightingColorFilter(Color.BLACK, Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
        final float scale = context.getResources().getDisplayMetrics().density;
        popupIsShowing = true;
        final ArrayList<GridItem> GI = SharedVariables.itemRef2;
        int[] posXY = new int[2];
        // Screen coordinates of the plus button's top-left corner, used to place the popup.
        plusButton.getLocationOnScreen(posXY);
        int x = posXY[0];
        int y = posXY[1];

        int popupWidth;
        int popupHeight;
        // The menu size comes from dimension resources; before Honeycomb, non-zero device-specific
        // dimensions take over, and a tablet then uses the plus button's measured height.
        if (device.equals("phone")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && context.getResources().getDimension(R.dimen.popup_height_phone) != 0f && context.getResources().getDimension(R.dimen.popup_width_phone) != 0f) {
                Log.d("D", "123654789 setting popup height/width for an ldpi, sub honeycomb device");
                popupWidth = (int) context.getResources().getDimension(R.dimen.popup_width_phone);
                popupHeight = (int) context.getResources().getDimension(R.dimen.popup_height_phone);

            } else {
                Log.d("D", "123654789 setting popup height/width for an above honeycomb device");
                popupWidth = (int) context.getResources().getDimension(R.dimen.popup_width);
                popupHeight = (int) context.getResources().getDimension(R.dimen.popup_height);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && context.getResources().getDimension(R.dimen.popup_height_tablet) != 0f && context.getResources().getDimension(R.dimen.popup_width_tablet) != 0f) {
                Log.d("D", "123654789 setting popup height/width for an ldpi, sub honeycomb device");
                popupWidth = (int) context.getResources().getDimension(R.dimen.popup_width_tablet);
                Log.d("D", "123654789 plus button " + plusButton.getMeasuredHeight() + " " + plusButton.getHeight());
                popupHeight = plusButton.getMeasuredHeight();


            } else {
                Log.d("D", "123654789 setting popup height/width for an above honeycomb device");
                popupWidth = (int) context.getResources().getDimension(R.dimen.popup_width);
                popupHeight = (int) context.getResources().getDimension(R.dimen.popup_height);
                Log.d("D", "123654789 popup width/height = " + popupHeight + " " + popupWidth);
            }

        }
        Log.d("D", "123654789 CHECKING top or bottom = " + topOrBottom + " " + isScrollViewAtTop);
        // Layout choice: upward menu, downward menu from an unscrolled page, or the special
        // downward menu when a scrolled page turned the direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (topOrBottom.equals("top")) {
                layout = layoutInflater.inflate(R.layout.header_menu, null);
            } else if (topOrBottom.equals("bottom") && isScrollViewAtTop) {
                layout = layoutInflater.inflate(R.layout.header_menu_down, null);
            } else {
                layout = layoutInflater.inflate(R.layout.header_menu_down_special, null);
            }
        } else {
            // Pre-Honeycomb layouts; their X icon is tinted with the theme filter here.
            if (topOrBottom.equals("top")) {
                layout = layoutInflater.inflate(R.layout.headermenu_ginger, null);

            } else {
                layout = layoutInflater.inflate(R.layout.headermenu_ginger_down, null);
                if (device.equals("phone") && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                }

            }
            ImageView xbutton = (ImageView) layout.findViewById(R.id.menu_x);


            Drawable img = context.getResources().getDrawable(R.drawable.menu_x_new_big);

            img.setColorFilter(colorFilter);
            xbutton.setImageDrawable(img);
        }

        Log.d("D", "123654789 CHECKING X AND Y " + x + " " + y);
        buttonPopup = new CustomPopupWindow(context);



        buttonPopup.setContentView(layout);
        buttonPopup.setWidth(popupWidth);
        buttonPopup.setHeight(popupHeight);
        buttonPopup.setFocusable(false);
        buttonPopup.setOutsideTouchable(true);
        buttonPopup.setBackgroundDrawable(new BitmapDrawable());

        // x - width/2 + plusWidth/2 centres the menu on the button: x 500, width 400, plus 100
        // gives 350. Upward, y - height + plusHeight aligns the bottom edges: y 1200, height 400,
        // plus 100 gives 900. Downward, the menu's top sits at y.
        if (Build.VERSION.SDK_INT >= 11) {
            if (topOrBottom.equals("top")) {
                buttonPopup.showAtLocation(layout, 0, x - popupWidth / 2 + plusButton.getWidth() / 2, y - popupHeight + plusButton.getHeight());
            } else if (topOrBottom.equals("bottom") && isScrollViewAtTop) {
                buttonPopup.showAtLocation(layout, 0, x - popupWidth / 2 + plusButton.getWidth() / 2, y);
            } else {
                buttonPopup.showAtLocation(layout, 0, x - popupWidth / 2 + plusButton.getWidth() / 2, y);
            }

        } else {
            if (topOrBottom.equals("top")) {
                buttonPopup.showAtLocation(layout, 0, x - popupWidth / 2 + plusButton.getWidth() / 2, y - popupHeight + plusButton.getHeight());

            } else {

                buttonPopup.showAtLocation(layout, 0, x - popupWidth / 2 + plusButton.getWidth() / 2, y);

            }
        }

        ImageView popupTTS = (ImageView) layout.findViewById(R.id.menu_tts);
        ImageView popupTranslate = (ImageView) layout.findViewById(R.id.menu_font);
        ImageView popupMSG = (ImageView) layout.findViewById(R.id.menu_msg);
        ImageView popupFav = (ImageView) layout.findViewById(R.id.menu_fav);
        final ImageView popupShare = (ImageView) layout.findViewById(R.id.menu_share);
        final ImageView popupX = (ImageView) layout.findViewById(R.id.menu_x);
        ImageView fontSizeImage = (ImageView) layout.findViewById(R.id.menu_font_change);
        final ImageView placeholder1 = (ImageView) layout.findViewById(R.id.placeholderbutton);
        final ImageView placeholder = (ImageView) layout.findViewById(R.id.placeholderbutton1);

        // The leading placeholder takes the first slot, so the real buttons start one step along
        // the arc.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (topOrBottom.equals("bottom") && isScrollViewAtTop) {
                buttonsToDisplay.add(placeholder);
            }
        }
        //the below are the height/ width of the buttons
        if (device.equals("phone") && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Pre-Honeycomb phone buttons are 40 dp: density 1.5 gives 60 px.
            int heightAndWidth = (int) (40 * scale + 0.5f);

            popupTTS.getLayoutParams().height = heightAndWidth;
            popupTTS.getLayoutParams().width = heightAndWidth;

            popupShare.getLayoutParams().height = heightAndWidth;
            popupShare.getLayoutParams().width = heightAndWidth;

            popupTranslate.getLayoutParams().height = heightAndWidth;
            popupTranslate.getLayoutParams().width = heightAndWidth;

            popupMSG.getLayoutParams().height = heightAndWidth;
            popupMSG.getLayoutParams().width = heightAndWidth;

            popupFav.getLayoutParams().height = heightAndWidth;
            popupFav.getLayoutParams().width = heightAndWidth;

            popupX.getLayoutParams().height = heightAndWidth;
            popupX.getLayoutParams().width = heightAndWidth;

            fontSizeImage.getLayoutParams().height = heightAndWidth;
            fontSizeImage.getLayoutParams().width = heightAndWidth;


        }
        // With dismissPopupOnce armed and no animation running, it marks the animation as running,
        // clears both flags, dismisses with the button list and X, and closes the layer. Before
        // Honeycomb, when an animation is flagged, it dismisses plainly. Once disarmed, any tap
        // dismisses plainly and resets the animation flag.
        popupX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissPopupOnce) {
                    if (CustomPopupWindow.isCurrentlyAnimating == false) {
                        CustomPopupWindow.isCurrentlyAnimating = true;
                        popupIsShowing = false;
                        dismissPopupOnce = false;
                        buttonPopup.dismiss(buttonsToDisplay, popupX);
                        opaqueLayer.dismiss();
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        buttonPopup.dismiss();
                        popupIsShowing = false;
                        dismissPopupOnce = false;
                        opaqueLayer.dismiss();
                    }
                } else {
                    buttonPopup.dismiss();
                    opaqueLayer.dismiss();
                    CustomPopupWindow.isCurrentlyAnimating = false;
                    popupIsShowing = false;
                }
            }
        });

        // The TTS entry shows only for "1"; its icon is the "off" variant while the engine is
        // speaking or currentlySpeaking is set.
        if (ttsEnable != null) {
            if (ttsEnable.equals("1")) {

                buttonsToDisplay.add(popupTTS);
                Drawable img;
                if(textToSpeech != null) {
                    if (((TextToSpeech) textToSpeech).isSpeaking() || currentlySpeaking) {
                        img = context.getResources().getDrawable(R.drawable.menu_tts_off_new_big);

                        img.setColorFilter(colorFilter);
                        popupTTS.setImageDrawable(img);
                    } else {
                        img = context.getResources().getDrawable(R.drawable.menu_tts_on_new_big);

                        img.setColorFilter(colorFilter);
                        popupTTS.setImageDrawable(img);

                    }
                }
                else {
                    img = context.getResources().getDrawable(R.drawable.menu_tts_on_new_big);

                    img.setColorFilter(colorFilter);
                    popupTTS.setImageDrawable(img);
                }
                // Same toggle as the page buttons, reading the body of the item at currentPsn.
                popupTTS.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            Log.d("D", "ShareDebug Text To Speech Button Touched, ACTION_DOWN, doing share intent");
                            if (textToSpeech == null) {
                                Drawable tts = context.getResources().getDrawable(R.drawable.menu_tts_off_new_big);
                                tts.setColorFilter(colorFilter);

                                popupTTS.setImageDrawable(tts);

                                textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                                    @Override
                                    public void onInit(int status) {
                                        if (status != TextToSpeech.ERROR) {

                                            articleContent = StringEscapeUtils.unescapeHtml(GI.get(currentPsn).getHtml_Body());
                                            currentlySpeaking = true;
                                            speakText();
                                        }
                                    }
                                });
                            } else {
                                Drawable tts = context.getResources().getDrawable(R.drawable.menu_tts_on_new_big);
                                tts.setColorFilter(colorFilter);

                                popupTTS.setImageDrawable(tts);
                                stopText();
                            }
                        } else {
                            Log.d("D", "ShareDebug TTS Button Touched, skipping share, action is" + motionEvent.getAction());
                        }
                        return false;
                    }
                });
            } else {
                popupTTS.setVisibility(View.GONE);
            }
        } else {
            popupTTS.setVisibility(View.GONE);
        }

        // Same size cycle; the device string picks getViewPhone or getView for every pager child.
        fontSizeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fontSize > 30) {
                    fontSize = 10;
                } else {
                    fontSize = fontSize + 6;
                }
                SharedPreferences.Editor shPrefEdit = prefs.edit();
                shPrefEdit.putInt("defaultWebSize", fontSize);
                shPrefEdit.apply();
                Log.d("D", "12478 container = " + container.getChildCount() + " psn = " + currentPsn);
                for (int o = 0; o != container.getChildCount(); o++) {
                    Log.d("D", "12478 counter in getView " + o);
                    if (device.equals("phone")) {
                        getViewPhone(currentPsn, container.getChildAt(o), container);
                    } else {
                        getView(currentPsn, container.getChildAt(o), container);
                    }
                }


            }
        });
        Drawable img = context.getResources().getDrawable(R.drawable.menu_fontsize_new);
        img.setColorFilter(colorFilter);

        fontSizeImage.setImageDrawable(img);

        // Font size and favourite entries are always included.
        buttonsToDisplay.add(fontSizeImage);

        img = context.getResources().getDrawable(R.drawable.menu_new_star);

        img.setColorFilter(colorFilter);
        popupFav.setImageDrawable(img);
        buttonsToDisplay.add(popupFav);

        if (Build.VERSION.SDK_INT >= 11) {
            img = context.getResources().getDrawable(R.drawable.circular);

            img.setColorFilter(colorFilter);
            popupX.setBackgroundDrawable(img);
        }
        // Toggles the stored favourite and the small star on the page, then closes the menu with
        // animation.
        popupFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Favorites.favorited(GI.get(currentPsn))) {
                    Log.d("D", "Long click menu - deleting favorite");
                    Log.d("D", "123654789 DELETING FAVORITE");
                    Favorites.deleteFavorite(GI.get(currentPsn));
                    hiddenFavoriteButton.setVisibility(View.INVISIBLE);
                } else {
                    Log.d("D", "Long click menu - adding favorite");
                    Favorites.putFavorite(GI.get(currentPsn));
                    Log.d("D", "123654789 ADDING FAVORITE");
                    hiddenFavoriteButton.setVisibility(View.VISIBLE);
                }
                buttonPopup.dismiss(buttonsToDisplay, popupX);
                opaqueLayer.dismiss();
            }
        });

        // Shares the source link on ACTION_DOWN and closes the menu.
        popupShare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d("D", "ShareDebug Share Button Touched, ACTION_DOWN, doing share intent");
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, GI.get(currentPsn).getSource());
                    context.startActivity(shareIntent);
                    buttonPopup.dismiss(buttonsToDisplay, popupX);
                    opaqueLayer.dismiss();
                } else {
                    Log.d("D", "ShareDebug Share Button Touched, skipping share, action is" + motionEvent.getAction());
                }
                return false;
            }
        });


        img = context.getResources().getDrawable(R.drawable.menu_share_new_big);

        img.setColorFilter(colorFilter);
        popupShare.setImageDrawable(img);
        buttonsToDisplay.add(popupShare);

        String baseCommentUrl = prefs.getString("baseCommentURL", "");
        String appUrl = prefs.getString("appurl", "");
        String appId = prefs.getString("appId", "");
        String clientId = prefs.getString("clientId", "");
        String siteId = prefs.getString("siteID", "");
        String loadSecureUrl = prefs.getString("loadSecureURL", "");
        String loadUrl = prefs.getString("loadURL", "");

        // With no comment settings, the message entry opens the item's source page in WebActivity,
        // or is hidden when there is no source. With settings, it opens the comments web-view
        // activity and closes the menu by clicking X.
        if (baseCommentUrl.equals("") && appUrl.equals("") && appId.equals("") && clientId.equals("") && siteId.equals("") && loadSecureUrl.equals("") && loadUrl.equals("")) {
            if (!GI.get(currentPsn).getSource().equals("")) {
                Drawable img2;
                img2 = context.getResources().getDrawable(R.drawable.menu_msg_new_big);
                buttonsToDisplay.add(popupMSG);
                popupMSG.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!MainActivity.getInstance().checkConnectionState()) {
                            Log.d("D", "Not Connected No Comments");
                            Toast.makeText(context, "No Connectivity, please check connection to view and post comments", Toast.LENGTH_SHORT).show();

                        } else {
                            Intent JR = new Intent(context, WebActivity.class);
                            Log.d("D", "1002 Putting " + GI.get(currentPsn).getSource());
                            JR.putExtra("URLTOLOAD", GI.get(currentPsn).getSource());
                            context.startActivity(JR);
                        }
                    }
                });

                img2.setColorFilter(colorFilter);
                popupMSG.setImageDrawable(img2);
            } else {
                popupMSG.setVisibility(View.GONE);
            }
        } else {

            img = context.getResources().getDrawable(R.drawable.menu_msg_new_big);
            img.setColorFilter(colorFilter);

            popupMSG.setImageDrawable(img);

            buttonsToDisplay.add(popupMSG);


            popupMSG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!MainActivity.getInstance().checkConnectionState()) {
                        Log.d("D", "Not Connected No Comments");
                        Toast.makeText(context, "No Connectivity, please check connection to view and post comments", Toast.LENGTH_SHORT).show();

                    } else {
                        Intent JR = new Intent(context, janrainWebViewActivity.class);
                        Log.d("D", "1002 Putting " + GI.get(currentPsn).getFeed_id());
                        JR.putExtra("articleID", GI.get(currentPsn).getFeed_id());
                        context.startActivity(JR);
                        popupX.performClick();
                    }
                }
            });
        }
        Log.d("D", "123654789 is translation available = " + translationAvailable);
        // The translate entry shows only when translationAvailable is "1".
        if (translationAvailable != null && translationAvailable.equals("1")) {
            img = context.getResources().getDrawable(R.drawable.menu_translate_new_big);

            img.setColorFilter(colorFilter);
            popupTranslate.setImageDrawable(img);
            buttonsToDisplay.add(popupTranslate);
        } else {
            popupTranslate.setVisibility(View.GONE);
        }

        // The first outside touch while armed runs the same animated dismissal as X and reports
        // the touch handled; once disarmed, any touch dismisses plainly and returns false.
        buttonPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isHandled = false;
                Log.d("POPUP", dismissPopupOnce + " , " + CustomPopupWindow.isCurrentlyAnimating);
                if (dismissPopupOnce) {

                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                        if (CustomPopupWindow.isCurrentlyAnimating == false) {
                            CustomPopupWindow.isCurrentlyAnimating = true;
                            popupIsShowing = false;
                            dismissPopupOnce = false;
                            buttonPopup.dismiss(buttonsToDisplay, popupX);
                            opaqueLayer.dismiss();
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            buttonPopup.dismiss();
                            popupIsShowing = false;
                            dismissPopupOnce = false;
                            opaqueLayer.dismiss();
                        }
                        isHandled = true;
                    }
                } else {
                    buttonPopup.dismiss();
                    opaqueLayer.dismiss();
                    CustomPopupWindow.isCurrentlyAnimating = false;
                    popupIsShowing = false;

                }
                return isHandled;
            }
        });

        if (Build.VERSION.SDK_INT >= 11) {


            // The trailing placeholder takes the last slot for a downward menu from an unscrolled
            // page.
            if (topOrBottom.equals("bottom") && isScrollViewAtTop) {
                buttonsToDisplay.add(placeholder1);
            }

            // Saved for playPlusButtonAnimation. X spins from 0 to 675 degrees over 600 ms and
            // stays there, which is 315 degrees.
            plusImage = plusButton;
            anim = new RotateAnimation(0f, 675f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(600);
            anim.setFillAfter( true );
            popupX.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            popupX.startAnimation( anim );
            Log.d("D", "123654789 device is a " + device);

            // Spread the buttons over a half circle around the plus button
            float numDegreesSeparation;
            // Separation is 180/(n-1) for 2 to 11 buttons, so they span exactly half a circle: 3
            // gives 90, 8 gives 25.714. Any other count takes 16.36, which matches 12 buttons; a
            // single button sits alone at 180 degrees.
            if (buttonsToDisplay.size() == 2) {
                numDegreesSeparation = (180);
            } else if (buttonsToDisplay.size() == 3) {
                numDegreesSeparation = (90);
            } else if (buttonsToDisplay.size() == 4) {
                numDegreesSeparation = (60);
            } else if (buttonsToDisplay.size() == 5) {
                numDegreesSeparation = (45);
            } else if (buttonsToDisplay.size() == 6) {
                numDegreesSeparation = (36);
            } else if (buttonsToDisplay.size() == 7) {
                numDegreesSeparation = (30);
            } else if (buttonsToDisplay.size() == 8) {
                numDegreesSeparation = (25.714285f);
            } else if (buttonsToDisplay.size() == 9) {
                numDegreesSeparation = (22.5f);
            } else if (buttonsToDisplay.size() == 10) {
                numDegreesSeparation = (20.0f);
            } else if (buttonsToDisplay.size() == 11) {
                numDegreesSeparation = (18.0f);
            } else {
                numDegreesSeparation = (16.36f);

            }
            Log.d("D", "123654789 num degrees of separation is  " + numDegreesSeparation);
            // Button i moves to angle 180 + i*separation at the shoot-multiplier radius r, for
            // tablet and phone alike. With 3 buttons the angles are 180, 270 and 360, giving (-r,
            // 0), (0, -r) and (r, 0): left, up and right on screen.
            for (int i = 0; i < buttonsToDisplay.size(); i++) {
                double xC;
                double yC;
                if(device.equals("tablet")) {
                    xC = Math.cos(Math.toRadians(180 + (i * numDegreesSeparation))) * (context.getResources().getDimension(R.dimen.popup_shoot_multiplier));
                    yC = Math.sin(Math.toRadians(180 + (i * numDegreesSeparation))) * (context.getResources().getDimension(R.dimen.popup_shoot_multiplier));
                }
                else{
                    xC = Math.cos(Math.toRadians(180 + (i * numDegreesSeparation))) * (context.getResources().getDimension(R.dimen.popup_shoot_multiplier));
                    yC = Math.sin(Math.toRadians(180 + (i * numDegreesSeparation))) * (context.getResources().getDimension(R.dimen.popup_shoot_multiplier));
                }


                // A downward menu negates both offsets, so the same 3 buttons land right, down and
                // left.
                if (topOrBottom.equals("bottom")) {
                    yC = yC * -1f;
                    xC = xC * -1;
                }
                AnimatorSet animSetXY = new AnimatorSet();
                ObjectAnimator yCoord = ObjectAnimator.ofFloat(buttonsToDisplay.get(i),
                        "translationY", 0, (float) yC);
                ObjectAnimator xCoord;
                xCoord = ObjectAnimator.ofFloat(buttonsToDisplay.get(i),
                        "translationX", 0, (float) xC);


                ObjectAnimator scaleX = ObjectAnimator.ofFloat(buttonsToDisplay.get(i),
                        "scaleX", 0, 1);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(buttonsToDisplay.get(i),
                        "scaleY", 0, 1);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(buttonsToDisplay.get(i),
                        "alpha", 0, 1);

                // Each button turns visible only when its own fade starts, not before its delay
                // has passed.
                final int psn = i;
                alpha.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        buttonsToDisplay.get(psn).setVisibility(View.VISIBLE);
                    }
                });

                animSetXY.playTogether(xCoord, yCoord, scaleX, scaleY, alpha);
                animSetXY.setDuration(600);
                // Staggered start: with 5 buttons they start at 0, 100, 200, 300 and 400 ms and
                // all finish by 1000 ms.
                animSetXY.setStartDelay(i * 100);
                animSetXY.start();

            }
        }
    }
    /**
     * Moves the top bar of page thePsn horizontally to x while x is at most edge*3 + startX; with
     * edge 20 and startX 100 the limit is 160, so x 150 moves it and x 170 is ignored. setX needs
     * API 11, and the position must be a "2.0_consenda" page in topLayouts or the lookup returns
     * null and throws.
     */
    public void dragLayout(float x, int thePsn, int edge, int startX){
        if(x > edge*3 + startX){

        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            topLayouts.get(thePsn).setX(x);
        }
    }
}
