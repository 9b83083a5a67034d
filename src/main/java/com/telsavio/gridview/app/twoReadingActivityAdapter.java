package com.telsavio.gridview.app;

import android.content.pm.ApplicationInfo;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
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
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.Database.Favorites;
import com.telsavio.gridview.app.janrain.janrainWebViewActivity;
import com.telsavio.gridview.app.model.GridItem;
import com.telsavio.gridview.app.roundedimageview.RoundedTransformationBuilder;
import com.telsavio.gridview.app.utils.articleInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;

/**
 * The ViewPager creates pages on demand through this adapter. context, textToSpeech, ttsButtons
 * and psn are static, so a second adapter instance replaces the first one's context and shares its
 * speech engine and button map.
 */
public class twoReadingActivityAdapter extends PagerAdapter {
    /**
     * Only the starting value; instantiateItem replaces it with the system layout inflater on
     * every call.
     */
    LayoutInflater inflater;
    /**
     * The position passed to the constructor. finishUpdate reads this value, not the pager's
     * current item, to choose the category it sends with each ad request.
     */
    int position;
    /**
     * Written only through setPaywallAppId; being static, it applies to every adapter instance.
     */
    public static String paywallAppId;
    /**
     * Static, so each constructor call overwrites it. Every listener in this class, including
     * listeners created for earlier pages, then uses the latest context.
     */
    static Context context;
    /**
     * One engine for the whole process. Buttons treat null as "not speaking" and create a new
     * engine. stopText shuts the engine down and sets this back to null, so the next press starts
     * again with a fresh engine.
     */
    static TextToSpeech textToSpeech = null;
    /**
     * instantiateItem enters its paywall branch once its page count reaches this value. It is zero
     * until setPaywallThreshold is called, so by default any non-negative count passes this part
     * of the test.
     */
    static int paywallThreshold;
    /**
     * The last text-to-speech button wired by instantiateItem; each page with speech enabled
     * overwrites it.
     */
    ImageButton textToSpeechButtonStop;
    /**
     * The comments URL last built for a template-2.0 tablet page, kept after the comments WebView
     * has loaded it.
     */
    String url_for_comments_tablet;
    /**
     * Turns the article's update time into a compact yyyyMMdd string for the paywall path. The
     * instance is static and shared, and SimpleDateFormat is not thread-safe, so calls are
     * expected from one thread.
     */
    static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    /**
     * One value shared by every page's size buttons and by the popup's font button. Each
     * instantiateItem call reloads it from defaultWebSize, so the next step continues from the
     * page built last, not from the page that was tapped.
     */
    int fontSize;
    /**
     * The unescaped HTML body to read aloud. The engine's onInit callback writes it just before
     * calling speakText, which removes the tags with Jsoup.
     */
    String articleContent;
    /**
     * AQuery helper bound to the constructor's context; the older tablet template uses it to load
     * header images.
     */
    AQuery aq;
    /**
     * Static copy of the constructor's position, overwritten by every new adapter instance.
     */
    static Integer psn;
    /**
     * Created in instantiateItem as a LightingColorFilter that multiplies each RGB channel by zero
     * and then adds SupportColor. Every drawn pixel therefore takes the support color and keeps
     * its own alpha. For example, "#3366CC" turns each opaque icon pixel into 0x33, 0x66, 0xCC.
     */
    ColorFilter colorFilter;
    /**
     * The last composed favorite-banner bitmap, replaced each time the banner is redrawn.
     */
    Bitmap resultSelected;
    /**
     * Root of the most recently inflated tablet page. The phone branch of instantiateItem writes
     * only its local variable, yet finishUpdate and the tablet size buttons read this field.
     */
    public View itemView = null;
    /**
     * Maps each page position to its text-to-speech button. It is static, so all adapter instances
     * share it, and destroyItem does not remove entries.
     */
    static HashMap<Integer,ImageButton> ttsButtons = new HashMap<Integer, ImageButton>();
    /**
     * Markup for the ad WebView: a centered div 70% wide plus a script whose protocol-relative src
     * takes its scheme from the base URL given to loadDataWithBaseURL.
     */
    String HTML_FOR_ADS = "<!DOCTYPE html><html><head><title>Page Title</title></head><body><div style=\"margin-left:auto; margin-right:auto; text-align:center; width: 70%;\" id=\"circularhub_module_2700\"></div><script src=\"//api.circularhub.com/2700/YOUR_CIRCULARHUB_KEY/circularhub_module.js\"></script>\n</body></html>";
    /**
     * "1" wires the speech buttons; any other value hides them. instantiateItem sets it to "0"
     * when the key is missing or empty.
     */
    String ttsEnable;
    /**
     * Read from default_params.txt; "0" when the key is missing or empty.
     */
    String translationAvailable;
    /**
     * The columnizer script text. It is inlined into the tablet article page and stays empty until
     * setupJSVariables fills it.
     */
    String columnizer = "";
    /**
     * The jQuery source inlined ahead of the other scripts, so they can attach to $ when the page
     * runs them.
     */
    String jquery =  "";
    /**
     * The lettering plugin source, set inline by setupJSVariables.
     */
    String lettering =  "";
    String content = "";
    int[] flag;
    /**
     * Guard so setupJSVariables reads the asset files once per adapter instance.
     */
    boolean loadLibrariesOnlyOnce = false;
    public int mZoom = 40;
    public int mOldZoom = 40;

    /**
     * Stores the context and position and creates the AQuery helper; views are built later, in
     * instantiateItem.
     */
    public twoReadingActivityAdapter(Context context, int position) {
        this.context = context;
        this.position = position;
        inflater = LayoutInflater.from(context);
        aq = new AQuery(context);
        psn = position;
        IntentFilter filter = new IntentFilter(TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
    }
    @Override
    public int getCount() {
        return SharedVariables.itemRef2.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        if (view instanceof PublisherAdView) {
            Log.d("D", "14587 22 View is a publisher view");
        }
        return view == (LinearLayout) object;
    }

    /**
     * Position 0 always counts as an ad slot, and so does the last index, getCount()-1. With five
     * items, positions 0 and 4 match.
     */
    private boolean isItemAnAd(int position) {
        return position == 0 || position == getCount() - 1;
    }


    /**
     * Reapplies the saved defaultWebSize (25 when unset) to the article WebView inside convertView
     * and returns convertView unchanged. After saving a new size, the size buttons call this for
     * every pager child, so neighbouring pages pick it up as well as the visible one. convertView
     * must contain a textReadingWebView.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("D", "12478 in get view 1");
        ArrayList<GridItem> itemRef2 = SharedVariables.itemRef2;
        // Mode 0 is Context.MODE_PRIVATE, the same "enter2" file that every other method here
        // reads.
        final SharedPreferences prefs = context.getSharedPreferences("enter2", 0);
        Log.d("D", "12478 font size = " + prefs.getInt("defaultWebSize", 25));
        // Both branches target textReadingWebView, the id of the WebView in the tablet layouts.
        if (MainActivity.isTablet) {
            ((WebView)convertView.findViewById(R.id.textReadingWebView)).getSettings().setDefaultFontSize(prefs.getInt("defaultWebSize", 25));

        } else {
            ((WebView)convertView.findViewById(R.id.textReadingWebView)).getSettings().setDefaultFontSize(prefs.getInt("defaultWebSize", 25));
        }
        Log.d("D", "12478 in get view 5");
        return convertView;
    }
    /**
     * Phone counterpart of getView. It picks textReadingWebViewPhone on phones and
     * textReadingWebView on tablets, matching the view each layout inflates. The phone size button
     * and the popup's font button call it for every pager child.
     */
    public View getViewPhone(int position, View convertView, ViewGroup parent) {
        Log.d("D", "12478 in get view 1");
        ArrayList<GridItem> itemRef2 = SharedVariables.itemRef2;
        final SharedPreferences prefs = context.getSharedPreferences("enter2", 0);
        Log.d("D", "12478 font size = " + prefs.getInt("defaultWebSize", 25));
        // The branch follows MainActivity.isTablet, the same flag instantiateItem used to choose
        // the layout, so the id looked up exists in that page.
        if (MainActivity.isTablet) {
            ((WebView)convertView.findViewById(R.id.textReadingWebView)).getSettings().setDefaultFontSize(prefs.getInt("defaultWebSize", 25));

        } else {
            ((WebView)convertView.findViewById(R.id.textReadingWebViewPhone)).getSettings().setDefaultFontSize(prefs.getInt("defaultWebSize", 25));
        }
        Log.d("D", "12478 in get view 5");
        return convertView;
    }
    /**
     * Looks up the top ad view in convertView and only logs. Any exception, for example from a
     * null convertView, is caught and logged, and convertView is returned as it was passed.
     */
    public View getView2(int position, View convertView, ViewGroup parent) {
        Log.d("D", "12478 in get view 1");
        if (convertView instanceof PublisherAdView) {
            Log.d("D", "12478 I am reusing an ad");
        }
        try {
            Log.d("D", "12478 in get view 2");
            PublisherAdView bannerArticleTop = (PublisherAdView)convertView.findViewById(R.id.topArticleAd);
            Log.d("D","12478 in get view 3");
            Log.d("D", "12478 in get view 4");
        } catch (Exception e) {
            Log.d("D", "12478 e = " + e);
        }
        return convertView;
    }


    /**
     * The page object the pager currently shows, as last passed to setPrimaryItem.
     */
    Object primaryItem;

    /**
     * Stores the object the pager reports as primary, so that finishUpdate sets up ads on that
     * page; the base class runs first.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryItem = object;
    }

    /**
     * Runs after each batch of pager changes. It takes the primary page, attaches failure
     * listeners to its three ad views, hides them when topAdParam is empty, and otherwise loads
     * each view that has not been measured yet and starts caching the in-story ad as an image. The
     * outer catch only logs, so a missing view or null field ends the method quietly.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        Log.d("D", "14587 22 Finished Update");
        try {
            Log.d("D", "14587 22 looking for child = " + container.getChildCount());
            // primaryItem is null before the first setPrimaryItem call, and instanceof is false
            // for null, so the first child of the container is used then.
            View page = primaryItem instanceof View ? (View) primaryItem : container.getChildAt(0);
            PublisherAdView bannerArticleTop = null;
            PublisherAdView bannerArticleBottom = null;
            PublisherAdView bottomInStoryAd = null;
            PublisherAdView toparticlebanneradphone = null;
            PublisherAdView bottombannerarticlephone = null;
            PublisherAdView bottominstoryadphone = null;
            // Tablet and phone layouts use different ad view ids; the three variables of the other
            // form stay null.
            if (MainActivity.isTablet) {
                bannerArticleTop = (PublisherAdView)page.findViewById(R.id.topArticleAd);
                final PublisherAdView finalBannerArticleTop = bannerArticleTop;
                // On failure with code 0 or 2, the cached bannerTop.png in the files directory, if
                // present, becomes the view's background so the slot is not blank; other codes
                // leave the view untouched. setBackground exists from API 16 on, so the
                // NoSuchMethodError on older systems is caught and logged.
                bannerArticleTop.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if(errorCode == 2 || errorCode == 0) {
                            File topBannerSpace = new File(context.getFilesDir() + "/bannerTop.png");
                            if (topBannerSpace.exists()) {
                                Drawable topBan = Drawable.createFromPath(context.getFilesDir() + "/bannerTop.png");
                                try {
                                    finalBannerArticleTop.setBackground(topBan);
                                } catch (NoSuchMethodError e){
                                    Log.d("D", "Background e = " + e);
                                }
                            }
                        }
                    }
                });

                // Same fallback for the bottom banner, using bannerBottom.png.
                bannerArticleBottom = (PublisherAdView)page.findViewById(R.id.bottomArticleAd);
                final PublisherAdView finalBannerArticleBottom = bannerArticleBottom;
                bannerArticleBottom.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if(errorCode == 2 || errorCode == 0) {
                            File topBannerSpace = new File(context.getFilesDir() + "/bannerBottom.png");
                            if (topBannerSpace.exists()) {
                                Drawable bottomBan = Drawable.createFromPath(context.getFilesDir() + "/bannerBottom.png");
                                try {
                                    finalBannerArticleBottom.setBackground(bottomBan);
                                } catch (NoSuchMethodError e){
                                    Log.d("D", "Background e = " + e);
                                }
                            }
                        }
                    }
                });
                // The in-story ad falls back to SquareAd.png, the file that the layout listener
                // further down writes from a capture of this same view.
                bottomInStoryAd = (PublisherAdView)page.findViewById(R.id.bottomInStoryAd);
                final PublisherAdView finalBottomInStoryAd = bottomInStoryAd;
                bottomInStoryAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if(errorCode == 2 || errorCode == 0) {
                            File topBannerSpace = new File(context.getFilesDir() + "/SquareAd.png");
                            if (topBannerSpace.exists()) {
                                Drawable inStoryAd = Drawable.createFromPath(context.getFilesDir() + "/SquareAd.png");
                                try {
                                    finalBottomInStoryAd.setBackground(inStoryAd);
                                } catch (NoSuchMethodError e){
                                    Log.d("D", "Background e = " + e);
                                }
                            }
                        }
                    }
                });
            } else {
                // Phone layout: the same three fallbacks, attached to the phone ids.
                toparticlebanneradphone = (PublisherAdView)page.findViewById(R.id.toparticlebanneradphone);
                final PublisherAdView finalToparticlebanneradphone = toparticlebanneradphone;
                toparticlebanneradphone.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if(errorCode == 2 || errorCode == 0) {
                            File topBannerSpace = new File(context.getFilesDir() + "/bannerTop.png");
                            if (topBannerSpace.exists()) {
                                Drawable topBan = Drawable.createFromPath(context.getFilesDir() + "/bannerTop.png");
                                try {
                                    finalToparticlebanneradphone.setBackground(topBan);
                                } catch (NoSuchMethodError e){
                                    Log.d("D", "Background e = " + e);
                                }
                            }
                        }
                    }
                });

                bottombannerarticlephone = (PublisherAdView)page.findViewById(R.id.bottombannerarticlephone);
                final PublisherAdView finalBottombannerarticlephone = bottombannerarticlephone;
                bottombannerarticlephone.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if(errorCode == 2 || errorCode == 0) {
                            File topBannerSpace = new File(context.getFilesDir() + "/bannerBottom.png");
                            if (topBannerSpace.exists()) {
                                Drawable bottomBan = Drawable.createFromPath(context.getFilesDir() + "/bannerBottom.png");
                                try {
                                    finalBottombannerarticlephone.setBackground(bottomBan);
                                } catch (NoSuchMethodError e){
                                    Log.d("D", "Background e = " + e);
                                }
                            }
                        }
                    }
                });
                bottominstoryadphone = (PublisherAdView)page.findViewById(R.id.bottominstoryadphone);
                final PublisherAdView finalBottominstoryadphone = bottominstoryadphone;
                bottominstoryadphone.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if(errorCode == 2 || errorCode == 0) {
                            File topBannerSpace = new File(context.getFilesDir() + "/SquareAd.png");
                            if (topBannerSpace.exists()) {
                                Drawable inStoryAd = Drawable.createFromPath(context.getFilesDir() + "/SquareAd.png");
                                try {
                                    finalBottominstoryadphone.setBackground(inStoryAd);
                                } catch (NoSuchMethodError e){
                                    Log.d("D", "Background e = " + e);
                                }
                            }
                        }
                    }
                });
            }

            final SharedPreferences prefs = context.getSharedPreferences("enter2", 0);

            // Targeting extras. pos comes from topAdParam, or "atf" when it is unset, and section
            // is the category of the item at the constructor's position. An item in category
            // Sports with topAdParam "atf" sends pos=atf, section=Sports.
            Bundle bundleTop = new Bundle();
            bundleTop.putString("pos", prefs.getString("topAdParam", "atf"));
            bundleTop.putString("section", SharedVariables.itemRef2.get(position).getCategoryName());

            // The in-story request also takes its pos value from topAdParam.
            Bundle bundlebottomStory = new Bundle();
            bundlebottomStory.putString("pos", prefs.getString("topAdParam", "atf"));
            bundlebottomStory.putString("section", SharedVariables.itemRef2.get(position).getCategoryName());

            // The bottom banner uses bottomAdParam, defaulting to "btf", with the same section.
            Bundle bundleBottom = new Bundle();
            bundleBottom.putString("pos", prefs.getString("bottomAdParam", "btf"));
            bundleBottom.putString("section", SharedVariables.itemRef2.get(position).getCategoryName());

            // An empty or missing topAdParam turns off every ad on the page, bottom ones included.
            // The phone form also hides the top banner's container, found through the itemView
            // field.
            if (prefs.getString("topAdParam", "").equals("")) {
                if (MainActivity.isTablet) {
                    bannerArticleTop.setVisibility(View.GONE);
                    bannerArticleBottom.setVisibility(View.GONE);
                    bottomInStoryAd.setVisibility(View.GONE);
                } else {
                    Log.d("D", "GONE IN ReadingActivityAdapter.java");
                    ((LinearLayout) itemView.findViewById(R.id.toparticlebanneradphonecontainer)).setVisibility(View.GONE);

                    toparticlebanneradphone.setVisibility(View.GONE);
                    bottombannerarticlephone.setVisibility(View.GONE);
                    bottominstoryadphone.setVisibility(View.GONE);
                }
            }

            try {
                try {

                    // Placeholder backgrounds. Only when all three cached images exist and ads are
                    // on are they decoded and set, so each slot shows a stored image behind the ad
                    // view.
                    File topBannerSpace = new File(context.getFilesDir() + "/bannerTop.png");
                    File bottomBannerSpace = new File(context.getFilesDir() + "/bannerBottom.png");
                    File boxImage = new File(context.getFilesDir() + "/WebImage.png");

                    if (topBannerSpace.exists() && bottomBannerSpace.exists() && boxImage.exists() && !prefs.getString("topAdParam", "").equals("")) {
                        Bitmap topBannerBitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/bannerTop.png");
                        Drawable topBannerDrawable = new BitmapDrawable(context.getResources(), topBannerBitmap);

                        Bitmap bottomBannerBitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/bannerBottom.png");
                        Drawable bottomBannerDrawable = new BitmapDrawable(context.getResources(), bottomBannerBitmap);

                        try {
                            if (!prefs.getString("topAdParam", "").equals("")) {
                                bannerArticleTop.setBackground(topBannerDrawable);
                                // The in-story slot takes WebImage.png as its placeholder, not the
                                // SquareAd.png capture.
                                Bitmap boxImageBitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/WebImage.png");
                                Drawable topBannerDrawable2 = new BitmapDrawable(context.getResources(), boxImageBitmap);
                                bottomInStoryAd.setBackground(topBannerDrawable2);
                            }
                            // The bottom placeholder depends on bottomAdParam alone, separately
                            // from the top one.
                            if (!prefs.getString("bottomAdParam", "").equals("")) {
                                bannerArticleBottom.setBackground(bottomBannerDrawable);
                            }
                        } catch (NoSuchMethodError e) {
                            Log.d("D", "Background e = " + e);
                        }
                    }
                } catch (Exception e) {
                    // A decode or file error skips only the placeholders; the visibility and
                    // loading steps below still run.
                    Log.d("D", "1478 BannerSpace On Create Fail");
                } catch (NoSuchMethodError e) {
                    Log.d("D", "1478 NoSuchMethodError BannerSpace On Create Fail");
                }
                //Wall of ifs suppressing process if it no Ads should exist
                if (prefs.getString("topAdParam", "").equals("")) {
                    if (MainActivity.isTablet) {
                        bannerArticleTop.setVisibility(View.GONE);
                        bannerArticleBottom.setVisibility(View.GONE);
                        bottomInStoryAd.setVisibility(View.GONE);
                    } else {
                        Log.d("D", "GONE IN ReadingActivityAdapter.java");
                        ((LinearLayout) itemView.findViewById(R.id.toparticlebanneradphonecontainer)).setVisibility(View.GONE);
                        toparticlebanneradphone.setVisibility(View.GONE);
                        bottombannerarticlephone.setVisibility(View.GONE);
                        bottominstoryadphone.setVisibility(View.GONE);
                    }
                } else {
                    // Ads are on. Each view is asked for an ad only while its measured width is
                    // still 0, which stays true until the view has been laid out, so repeated
                    // finishUpdate calls do not request a new ad for a view that has already been
                    // laid out.
                    if (MainActivity.isTablet) {
                        if (bannerArticleTop.getMeasuredWidth() == 0) {
                            bannerArticleTop.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundleTop)).build());
                        }
                        if (bannerArticleBottom.getMeasuredWidth() == 0) {
                            bannerArticleBottom.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundleBottom)).build());
                        }

                        if (bottomInStoryAd.getMeasuredWidth() == 0) {
                            bottomInStoryAd.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundlebottomStory)).build());
                            final PublisherAdView finalBottomInStoryAd = bottomInStoryAd;

                            // Runs on each layout pass of the tree until SquareAd.png exists with
                            // at least 20000 bytes, then unregisters itself. A smaller file is
                            // written again on later passes.
                            bottomInStoryAd.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                @Override
                                public void onGlobalLayout() {
                                    File squareAdFile = new File(context.getFilesDir() + "/SquareAd.png");
                                    // File.lastModified returns 0 for a missing file, so the age
                                    // test passes and delete just returns false.
                                    final long lastModifiedSquareAdFile = squareAdFile.lastModified();
                                    // Drop the cached square ad once it is older than a day
                                    if (System.currentTimeMillis() - lastModifiedSquareAdFile > 86400000) {
                                        squareAdFile.delete();
                                    }
                                    if (!squareAdFile.exists() || squareAdFile.length() < 20000) {
                                        // The drawing cache is null while the view has no size.
                                        // The listener then returns and stays registered for the
                                        // next layout pass.
                                        finalBottomInStoryAd.buildDrawingCache();
                                        Bitmap squareAdFileBitmap = finalBottomInStoryAd.getDrawingCache();
                                        if (squareAdFileBitmap == null) {
                                            return;
                                        }
                                        FileOutputStream out = null;
                                        try {
                                            // Overwrites SquareAd.png. PNG is lossless, so the
                                            // quality value 90 has no effect. A
                                            // FileNotFoundException is printed and leaves the file
                                            // as it was, and the stream is closed in finally
                                            // either way.
                                            out = new FileOutputStream(context.getFilesDir() + "/SquareAd.png");
                                            squareAdFileBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (out != null) try { out.close(); } catch (IOException e) { }
                                        }
                                    }
                                    // removeGlobalOnLayoutListener is the pre-API-16 name; later
                                    // releases keep it.
                                    if (squareAdFile.exists() && squareAdFile.length() >= 20000) {
                                        finalBottomInStoryAd.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }

                                }

                            });
                        }
                    } else {
                        // Phone form of the same steps: load each unmeasured view, then cache the
                        // in-story ad through a layout listener.
                        if (toparticlebanneradphone.getMeasuredWidth() == 0) {
                            toparticlebanneradphone.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundleTop)).build());
                        }

                        if (bottombannerarticlephone.getMeasuredWidth() == 0) {
                            bottombannerarticlephone.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundleBottom)).build());
                        }

                        if (bottominstoryadphone.getMeasuredWidth() == 0) {
                            bottominstoryadphone.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundlebottomStory)).build());
                            final PublisherAdView bottominstoryadphone1 = bottominstoryadphone;
                            // Same capture rule as on tablets: delete the file once it is a day
                            // old, re-capture while it is missing or under 20000 bytes, and
                            // unregister once it is large enough.
                            bottominstoryadphone.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                @Override
                                public void onGlobalLayout() {
                                    File squareAdFile = new File(context.getFilesDir() + "/SquareAd.png");
                                    final long lastModifiedSquareAdFile = squareAdFile.lastModified();
                                    // Drop the cached square ad once it is older than a day
                                    if (System.currentTimeMillis() - lastModifiedSquareAdFile > 86400000) {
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
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (out != null) try { out.close(); } catch (IOException e) { }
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
            } catch(RejectedExecutionException e){
                // A RejectedExecutionException from these calls ends ad setup for this update; the
                // next finishUpdate runs the same steps again.
                Log.d("D", "14587 22 Banner Article Bottom Rejection " + e);
            }

        } catch (Exception e) {
            // Any other exception, such as a null from findViewById in a layout without the
            // expected ad ids, is logged and swallowed, so finishUpdate does not throw to the
            // pager.
            Log.d("D", "14587 22 Broke " + e);
        }
    }


    @TargetApi(14)
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("D", "PaywallDebug ViewPagerAdaper.instantiateItem reached, position " + position);
        final ArrayList<GridItem> GI = SharedVariables.itemRef2;
        final int positionForInner = position;
        // Counts every page built, across adapter instances. The pager also builds neighbouring
        // pages ahead of the visible one, so the count grows by pages built rather than pages
        // viewed.
        SharedVariables.readingActivityInstantiateCount++;
        // The paywall branch needs all three conditions: the count at or past paywallThreshold,
        // the article not in favorites, and the paywall switched on.
        if (SharedVariables.readingActivityInstantiateCount >= paywallThreshold && !Favorites.favorited(GI.get(position)) && SharedVariables.isPaywallEnabled == true) {
            // Long.valueOf throws NumberFormatException for a non-numeric last_update, and nothing
            // in this branch catches it, so items that reach it need a numeric value in seconds.
            final long unixSeconds = Long.valueOf(GI.get(position).getLast_update());
            // Seconds times 1000 gives the milliseconds that Date expects.
            final Date dateUnix = new Date(unixSeconds * 1000L);
            final String date = sdf.format(dateUnix);
                // The path is the yyyyMMdd date, then /news/fullstory/, the category and the feed
                // id; for category Local and feed id 123 it ends in /news/fullstory/Local/123. The
                // date pattern contains no slashes, so replaceAll leaves the date as it is.
                final String s1 = date.replaceAll("/", "") + "/news/fullstory/" + GI.get(position).getCategoryName() + "/" + GI.get(position).getFeed_id();
        } else {
            Log.d("D", "PaywallDebug ViewPagerAdapter.instantiateItem " + position + " count is " + SharedVariables.readingActivityInstantiateCount + ", favorited is " + Favorites.favorited(GI.get(position)) + ", skipping validation here");
        }


        final SharedPreferences prefs = context.getSharedPreferences("enter2", 0);
        // default_params.txt holds key/value settings, which getParams turns into a Hashtable that
        // is read here and in speakText.
        String defaultPar = HelperFileUtil.readFile(context.getFilesDir() + "/default_params.txt");
        Hashtable<String, String> params2 = BrasaViaUtil.getParams(defaultPar);
        ttsEnable = params2.get("enableTextToSpeech");

        try {
            // Hashtable.get returns null for a missing key, so equals throws NullPointerException.
            // The catch turns that case into "0", the same result as an empty value.
            if (ttsEnable.equals("") || ttsEnable.equals(null)) {
                ttsEnable = "0";
            }
        } catch (Exception e) {
            ttsEnable = "0";
        }

        translationAvailable = params2.get("translationAvailable");

        try {
            // The same normalization: a missing or empty translationAvailable becomes "0".
            if (translationAvailable.equals("") || translationAvailable.equals(null)) {
                translationAvailable = "0";
            }
        } catch (Exception e) {
            translationAvailable = "0";
        }

        String udbDatabase = params2.get("udbDatabase");

        String ml = prefs.getString(udbDatabase + "_languages", "");

        // Color.parseColor throws IllegalArgumentException for a malformed string, so SupportColor
        // must hold a valid color such as "#RRGGBB".
        colorFilter = new LightingColorFilter(0xFF000000, Color.parseColor(prefs.getString("SupportColor", "#000000")));
        Log.d("D", "1236547899 support color is = " + prefs.getString("SupportColor", "#000000"));

        // Must run before the tablet HTML is assembled, because that HTML inlines jquery,
        // columnizer and lettering; the guard flag makes repeated calls cheap.
        setupJSVariables();
        // This local shadows the field. The tablet branch copies the field into it, and the phone
        // branch writes only this local.
        View itemView;
        if (MainActivity.isTablet) {
            // The system inflater replaces the field for each page; both produce views in this
            // context.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (prefs.getString("app_template_style", "null").equals("2.0")) {
                // Stored in the field, so later code (finishUpdate, the size buttons) can reach
                // the page built last.
                this.itemView = inflater.inflate(R.layout.two_new_reading_activity, container, false);
            } else {
                this.itemView = inflater.inflate(R.layout.readingactivity, container, false);
            }
            itemView = this.itemView;


            if (prefs.getString("app_template_style", "null").equals("2.0")) {
                ((LinearLayout) itemView.findViewById(R.id.bar)).setBackgroundColor(Color.parseColor(prefs.getString("SupportColor", "#000000")));
                LinearLayout topSectionFiller = (LinearLayout) itemView.findViewById(R.id.topSectionFiller);
                LinearLayout middleSectionFiller = (LinearLayout) itemView.findViewById(R.id.middleSectionFiller);
                LinearLayout topSection = (LinearLayout) itemView.findViewById(R.id.topSection);
                LinearLayout middleSection = (LinearLayout) itemView.findViewById(R.id.middleSection);
                middleSectionFiller.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
                topSectionFiller.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));
                middleSection.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
                topSection.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

                RelativeLayout layout = (RelativeLayout)itemView.findViewById(R.id.fontchangebackground);
                RelativeLayout layout1 = (RelativeLayout)itemView.findViewById(R.id.favoritestarbackground);
                RelativeLayout layout2 = (RelativeLayout)itemView.findViewById(R.id.texttospeechbackground);
                RelativeLayout layout3 = (RelativeLayout)itemView.findViewById(R.id.sharebackground);

                final ImageButton textToSpeechButton = (ImageButton) itemView.findViewById(R.id.textToSpeechButton);
                // Registers this page's speech button under its position in the shared static map.
                ttsButtons.put(position, textToSpeechButton);

                Log.d("D", "1002 position in inflator = " + position + " " + GI.get(position).getTitle());
                LinearLayout topBox = (LinearLayout) itemView.findViewById(R.id.topArticleBox);
                topBox.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
                TextView lss = (TextView) itemView.findViewById(R.id.leftSideSpacer);
                TextView rss = (TextView) itemView.findViewById(R.id.rightSideSpacer);

                String baseCommentUrl = prefs.getString("baseCommentURL", "");
                final String appUrl = prefs.getString("appurl", "");
                final String appId = prefs.getString("appId", "");
                final String clientId = prefs.getString("clientId", "");
                final String siteId = prefs.getString("siteID", "");
                final String loadSecureUrl = prefs.getString("loadSecureURL", "");
                final String loadUrl = prefs.getString("loadURL", "");
                // The comments button is hidden only when all seven settings are empty; any single
                // non-empty value shows it.
                if (baseCommentUrl.equals("") && appUrl.equals("") && appId.equals("") && clientId.equals("") && siteId.equals("") && loadSecureUrl.equals("") && loadUrl.equals("")) {
                    ImageButton commentsButton = (ImageButton) itemView.findViewById(R.id.commentsButton);
                    commentsButton.setVisibility(View.GONE);
                } else {
                    ImageButton commentsButton = (ImageButton) itemView.findViewById(R.id.commentsButton);
                    commentsButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Checks connectivity through the MainActivity instance; offline, a
                            // toast appears and no activity starts.
                            if(!MainActivity.getInstance().checkConnectionState()) {
                                Log.d("D", "Not Connected No Comments");
                                Toast.makeText(context, "No Connectivity, please check connection to view and post comments", Toast.LENGTH_SHORT).show();
                            } else {
                                // Opens janrainWebViewActivity with the article's feed id as the
                                // "articleID" extra; positionForInner fixes which item this page
                                // refers to.
                                Intent JR = new Intent(context, janrainWebViewActivity.class);
                                Log.d("D", "1002 Putting " + GI.get(positionForInner).getFeed_id());
                                JR.putExtra("articleID", GI.get(positionForInner).getFeed_id());
                                context.startActivity(JR);
                            }
                        } });
                    RelativeLayout commentsbuttonbackground = (RelativeLayout) itemView.findViewById(R.id.commentsbuttonbackground);
                    // The cast requires the container's background to be a shape drawable;
                    // setColor changes its fill in place.
                    GradientDrawable background2 = (GradientDrawable)commentsbuttonbackground.getBackground();
                    background2.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));
                }

                final ImageButton favoriteButton = (ImageButton) itemView.findViewById(R.id.favoriteStar);
                // The star's first image reflects whether the item is already stored in Favorites.
                if (Favorites.favorited(GI.get(position))) {
                    favoriteButton.setBackgroundResource(R.drawable.star_on);
                } else {
                    favoriteButton.setBackgroundResource(R.drawable.star_off);
                }
                // Toggles only on ACTION_DOWN and returns false, so the event is not consumed and
                // the view still handles the rest of the gesture.
                favoriteButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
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
                        } else {
                            Log.d("D", "FavoritesDebug Favorites Button Touched, action=" + event.getAction() + ", skipping save to favorites");
                        }
                        return false;
                    }
                });

                ImageButton textToSpeechButtonTemp = (ImageButton) itemView.findViewById(R.id.textToSpeechButton);
                boolean exists = new File(context.getFilesDir() + "/default_params.txt").exists();
                Log.d("D", "Does default params text file exist  " + exists);
                // ttsEnable was normalized above, so it holds "0" or the stored value here.
                if (ttsEnable != null) {
                    if (ttsEnable.equals("1")) {
                        textToSpeechButtonStop = textToSpeechButtonTemp;
                        final ImageButton finalTextToSpeechButton1 = textToSpeechButtonTemp;
                        // First press, with no engine: shows the "off" icon, creates the shared
                        // engine and, once onInit reports anything but ERROR, stores the page's
                        // unescaped HTML body and calls speakText. A press while any engine
                        // exists, even one started from another page, restores the icon and calls
                        // stopText.
                        textToSpeechButtonTemp.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    Log.d("D", "ShareDebug Text To Speech Button Touched, ACTION_DOWN, doing share intent");
                                    if (textToSpeech == null) {
                                        finalTextToSpeechButton1.setBackgroundResource(R.drawable.textspeechoff);
                                        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                                            @Override
                                            public void onInit(int status) {
                                                // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
                                                if (status != TextToSpeech.ERROR) {
                                                    articleContent = StringEscapeUtils.unescapeHtml(GI.get(positionForInner).getHtml_Body());
                                                    speakText();
                                                }
                                            }
                                        });

                                    } else {
                                        finalTextToSpeechButton1.setBackgroundResource(R.drawable.textspeech);
                                        stopText();
                                    }
                                } else {
                                    Log.d("D", "ShareDebug TTS Button Touched, skipping share, action is" + event.getAction());
                                }
                                return false;
                            }
                        });
                    } else {
                        textToSpeechButtonTemp.setVisibility(View.GONE);
                        RelativeLayout texttospeechbackground = (RelativeLayout) itemView.findViewById(R.id.texttospeechbackground);
                        texttospeechbackground.setVisibility(View.GONE);
                    }
                } else {
                    textToSpeechButtonTemp.setVisibility(View.GONE);
                    RelativeLayout texttospeechbackground = (RelativeLayout) itemView.findViewById(R.id.texttospeechbackground);
                    texttospeechbackground.setVisibility(View.GONE);
                }

                final TextView textCategoryArticle = (TextView) itemView.findViewById(R.id.textSectionArticle);
                // The category name is shown as plain text in white.
                textCategoryArticle.setText(GI.get(position).getCategoryName());
                textCategoryArticle.setTextColor(Color.WHITE);
                // The date label comes from the update time in seconds plus the category; a
                // non-numeric value or other failure leaves the label as the layout defines it.
                try {
                    final TextView articleDate = (TextView) itemView.findViewById(R.id.textDateArticle);
                    final long unixSeconds = Long.valueOf(GI.get(position).getLast_update());
                    articleDate.setText(articleInfo.getDateString(unixSeconds, GI.get(position).getCategoryName()));
                    articleDate.setTextColor(Color.BLACK);
                } catch (Exception e) {
                    Log.d("D", "Unix Date Thing Broke");
                }

                final TextView textTitleArticle = (TextView) itemView.findViewById(R.id.textTitleArticle);
                // Html.fromHtml decodes entities and inline tags in the title, and the title is
                // capped at three lines.
                textTitleArticle.setText(Html.fromHtml(GI.get(position).getTitle()));
                textTitleArticle.setMaxLines(3);
                textTitleArticle.setTextColor(Color.WHITE);

                final TextView articleByline = (TextView) itemView.findViewById(R.id.byline);
                // An empty byline hides the label, so no email click handler is attached.
                if (GI.get(position).getByline().equals("")) {
                    articleByline.setVisibility(View.GONE);
                } else {
                    articleByline.setText(GI.get(position).getByline());
                    articleByline.setTextSize(12);
                    articleByline.setTextColor(Color.BLACK);
                    articleByline.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String text = GI.get(position).getByline();
                            Pattern p = Pattern.compile("\\b[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}\\b", Pattern.CASE_INSENSITIVE);
                            final Matcher m = p.matcher(text);
                            Set<String> emails = new HashSet<String>();
                            while (m.find()) {
                                emails.add(m.group());
                            }
                            // With no address in the byline, the click does nothing.
                            if (emails.size() > 0) {
                                Log.d("D", "1478 Email Intent " + emails.toString());
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.setType("plain/text");
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{(String) emails.toArray()[0]});
                                context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                            }
                        }
                    });
                }

                // Light gray background behind the article text.
                final ObservableWebView articleText = (ObservableWebView) itemView.findViewById(R.id.textReadingWebView);
                articleText.setBackgroundColor(Color.parseColor("#F2F2F2"));

                if (Build.VERSION.SDK_INT >= 19) {
                    // Remote debugging of WebView contents, available from API 19, is switched on
                    // only in debuggable builds.
                    articleText.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                }
                // Every link followed inside the article opens WebActivity with the URL in
                // "URLTOLOAD". Returning true keeps the article WebView itself on the article.
                articleText.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d("D", "1498 loading url = " + url);

                        String urlToLoad = url;
                        Intent loadInWebView = new Intent(context, WebActivity.class);
                        loadInWebView.putExtra("URLTOLOAD", urlToLoad);
                        context.startActivity(loadInWebView);
                        return true;
                    }
                });

                final ObservableWebView webviewForComments = (ObservableWebView) itemView.findViewById(R.id.webviewForComments);
                final WebView lWebView = (WebView)itemView.findViewById(R.id.webviewForAd);

                // The string resource showCommentsAndAds must equal "yes" for the comment and ad
                // WebViews to load; any other value hides both.
                if (context.getResources().getString(R.string.showCommentsAndAds).equals("yes")) {
                    // The comments page needs JavaScript and DOM storage enabled.
                    webviewForComments.getSettings().setJavaScriptEnabled(true);
                    webviewForComments.getSettings().setAllowContentAccess(true);
                    webviewForComments.getSettings().setAppCacheEnabled(true);
                    webviewForComments.getSettings().setBuiltInZoomControls(false);
                    webviewForComments.getSettings().setDomStorageEnabled(true);
                    // Links in the comments page open in WebActivity the same way article links
                    // do; onPageFinished only logs sizes.
                    webviewForComments.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView webview, String url) {
                            Log.d("D", "123456789 CHECKING HEIGHT " + webview.getHeight() + " " + webview.getMeasuredHeight());
                        }
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Log.d("D", "1498 loading url = " + url);

                            String urlToLoad = url;
                            Intent loadInWebView = new Intent(context, WebActivity.class);
                            loadInWebView.putExtra("URLTOLOAD", urlToLoad);
                            context.startActivity(loadInWebView);
                            return true;
                        }
                    });

                    // Requests focus on down and up if the view lacks it, so fields inside the
                    // comments page can take focus inside the pager. Returns false so the WebView
                    // still gets the event.
                    webviewForComments.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_UP:
                                    if (!v.hasFocus()) {
                                        v.requestFocus();
                                    }
                                    break;
                            }
                            return false;
                        }
                    });

                    // With a non-empty feed id, the comments URL is built from the stored
                    // settings. For base B, appurl A, appid I, other values empty and feed id 42
                    // it becomes
                    // "B?appurl=A&appid=I&clientID=&articleID=42&loadsecureURL=&loadURL=&siteId=";
                    // values are inserted without URL encoding.
                    if (!GI.get(positionForInner).getFeed_id().equals("") && GI.get(positionForInner).getFeed_id() != null) {
                        String articleID = GI.get(positionForInner).getFeed_id();
                        url_for_comments_tablet = baseCommentUrl + "?appurl=" + appUrl + "&appid=" + appId + "&clientID=" + clientId + "&articleID=" + articleID + "&loadsecureURL=" + loadSecureUrl + "&loadURL=" + loadUrl + "&siteId=" + siteId;
                        // Swaps the script name only when the base URL contains index-php.php;
                        // other URLs stay as they are.
                        url_for_comments_tablet = url_for_comments_tablet.replace("index-php.php","index-php-testing-scrolling-fix.php");
                        Log.d("D", "123456789 CHECKING BASE URL FOR COMMENTS " + url_for_comments_tablet);
                        webviewForComments.loadUrl(url_for_comments_tablet);
                    } else {
                        // An empty feed id hides the comments WebView.
                        webviewForComments.setVisibility(View.GONE);
                    }

                    lWebView.getSettings().setJavaScriptEnabled(true);
                    lWebView.getSettings().setAllowContentAccess(true);
                    lWebView.getSettings().setAppCacheEnabled(true);
                    lWebView.getSettings().setBuiltInZoomControls(false);
                    lWebView.getSettings().setDomStorageEnabled(true);

                    // After the ad page loads, the scale is only computed for the log: width times
                    // 100 divided by 300, so a 600-pixel-wide view logs 200.
                    lWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView webview, String url) {
                            webview.capturePicture();
                            int Scale = ((lWebView.getMeasuredWidth() * 100) / 300);

                            Log.d("D", "14587 22 lwebview width = " + lWebView.getMeasuredWidth() + " scale = " + Scale);
                        }
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Log.d("D", "1498 loading url = " + url);

                            String urlToLoad = url;
                            Intent loadInWebView = new Intent(context, WebActivity.class);
                            loadInWebView.putExtra("URLTOLOAD", urlToLoad);
                            context.startActivity(loadInWebView);
                            return true;
                        }
                    });

                    // Consumes ACTION_MOVE, so drags do not scroll the ad WebView, while taps and
                    // other actions pass through.
                    lWebView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return (event.getAction() == MotionEvent.ACTION_MOVE);
                        }
                    });

                    // The http base URL gives the protocol-relative script in HTML_FOR_ADS its
                    // scheme.
                    lWebView.loadDataWithBaseURL("http://www.google.com", HTML_FOR_ADS, "text/html", null, "");
                } else {
                    webviewForComments.setVisibility(View.GONE);
                    lWebView.setVisibility(View.GONE);
                }

                // Clicking the banner toggles the favorite and redraws the banner in the matching
                // state.
                final ImageView bannerImage = (ImageView) itemView.findViewById(R.id.banner);
                bannerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Favorites.favorited(GI.get(position))) {
                            Log.d("D", "1245 Favorites Banner clicked - deleting favorite");
                            // The favorite is removed before the "not selected" banner is drawn;
                            // in the other branch it is added after drawing.
                            Favorites.deleteFavorite(GI.get(position));

                            // The source bitmap is scaled to the mask's size and drawn onto a new
                            // ARGB bitmap. The mask is then drawn with Mode.DST, which keeps the
                            // destination pixels, so the result shows the scaled banner.
                            Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_banner);
                            Bitmap originalSelected = BitmapFactory.decodeResource(context.getResources(), R.drawable.banner_with_heart_not_selected_new_transp);
                            originalSelected = Bitmap.createScaledBitmap(originalSelected, mask.getWidth(), mask.getHeight(), true);
                            resultSelected = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Config.ARGB_8888);
                            Canvas mCanvas = new Canvas(resultSelected);
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                            paint.setXfermode(new PorterDuffXfermode(Mode.DST));
                            mCanvas.drawBitmap(originalSelected, 0, 0, null);
                            mCanvas.drawBitmap(mask, 0, 0, paint);
                            paint.setXfermode(null);

                            bannerImage.setImageBitmap(resultSelected);
                            bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);

                            // The background is the heart_banner shape tinted white. The image
                            // itself gets SupportColor with SRC_ATOP, which recolors only its
                            // opaque pixels. setBackground exists from API 16 on, so older systems
                            // use setBackgroundDrawable.
                            Mode mMode = Mode.SRC_ATOP;
                            Drawable d = context.getResources().getDrawable(R.drawable.heart_banner);
                            d.setColorFilter(Color.parseColor("#FFFFFF"), mMode);
                            if (Build.VERSION.SDK_INT >= 16) {
                                bannerImage.setBackground(d);
                            } else {
                                bannerImage.setBackgroundDrawable(d);
                            }
                            bannerImage.setColorFilter(Color.parseColor(prefs.getString("SupportColor", "#000000")), mMode);

                        } else {
                            // Adding a favorite draws the "selected" banner the same way, then
                            // stores the item.
                            Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_banner);
                            Bitmap originalSelected = BitmapFactory.decodeResource(context.getResources(), R.drawable.banner_with_heart_selected_new_transp);
                            originalSelected = Bitmap.createScaledBitmap(originalSelected, mask.getWidth(), mask.getHeight(), true);
                            resultSelected = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Config.ARGB_8888);
                            Canvas mCanvas = new Canvas(resultSelected);
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                            paint.setXfermode(new PorterDuffXfermode(Mode.DST));
                            mCanvas.drawBitmap(originalSelected, 0, 0, null);
                            mCanvas.drawBitmap(mask, 0, 0, paint);
                            paint.setXfermode(null);

                            bannerImage.setImageBitmap(resultSelected);
                            bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);

                            Mode mMode = Mode.SRC_ATOP;
                            Drawable d = context.getResources().getDrawable(R.drawable.heart_banner);
                            d.setColorFilter(Color.parseColor("#FFFFFF"), mMode);
                            if (Build.VERSION.SDK_INT >= 16) {
                                bannerImage.setBackground(d);
                            } else {
                                bannerImage.setBackgroundDrawable(d);
                            }
                            bannerImage.setColorFilter(Color.parseColor(prefs.getString("SupportColor", "#000000")), mMode);

                            Favorites.putFavorite(GI.get(position));
                        }
                    }
                });

                // The plus icon is tinted with the support-color filter on a light gray round
                // background.
                ImageView plusButton = (ImageView)itemView.findViewById(R.id.plusButton);
                Drawable img = context.getResources().getDrawable( R.drawable.plusphonethin);
                img.setColorFilter(colorFilter);
                plusButton.setImageDrawable(img);

                final RelativeLayout plusButtonBackground = (RelativeLayout)itemView.findViewById(R.id.plusButtonBackground);
                GradientDrawable background = (GradientDrawable)plusButtonBackground.getBackground();
                background.setColor(Color.parseColor("#dddddd"));

                // On ACTION_DOWN, opens the radial menu at the button's screen position and passes
                // the banner, so the menu's favorite button can redraw it.
                plusButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Log.d("D", "ShareDebug Share Button Touched, ACTION_DOWN, doing share intent");
                            int[] posXY = new int[2];
                            plusButton.getLocationOnScreen(posXY);
                            int x = posXY[0];
                            int y = posXY[1];

                            showPopup(container, "headerMenu",x, y, bannerImage, plusButton);
                        } else {
                            Log.d("D", "ShareDebug Share Button Touched, skipping share, action is" + event.getAction());
                        }
                        return false;
                    }
                });

                // Only logs and returns false, leaving the WebView's own long-press handling in
                // place.
                articleText.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        Log.d("D", "123456789 Long click menu shown");

                        return false;
                    }
                });

                // The body is unescaped, then cleaned by Jsoup's relaxed whitelist, which removes
                // scripts and unknown tags from the article itself. The byline is escaped because
                // it is placed into markup. The counter reads "3 of 10" for position 2 in a list
                // of 10.
                String ArticleTextHTML = Jsoup.clean(StringEscapeUtils.unescapeHtml(GI.get(position).getHtml_Body()), Whitelist.relaxed());
                String arbyline = StringEscapeUtils.escapeHtml(GI.get(position).getByline());
                final String cellArticleNumberText = (position + 1) + " of " + GI.size();
                // The summary is cleaned the same way and placed in a div with class summary ahead
                // of the body.
                String ar_summary = "<div class='summary'>" + Jsoup.clean(StringEscapeUtils.unescapeHtml(GI.get(position).getSummary()), Whitelist.relaxed()) + "</div>";
                String content = ar_summary + ArticleTextHTML;
                // The page inlines the three scripts and styles. Its ready handler splits #content
                // into two columns (both sides of the height test pick 2) and moves the ad div
                // into the last column, placing it inside the first span or paragraph whose
                // offsetTop plus 200 exceeds the window height.
                ArticleTextHTML = "<html> <head> <meta name='viewport' content='initial-scale=1.0,maximum-scale=3.0'/> <script type=\"text/javascript\">" + jquery + "</script><script type=\"text/javascript\">" + columnizer + "</script><script type=\"text/javascript\">" + lettering + "</script><style>img{width:180px;}#wrapper { margin: 0px 15px; -webkit-touch-callout: none;-webkit-user-select: none;}.author {font-weight: bold; border-bottom: 1px solid #7F7F7F;padding-left:80px; padding-bottom:10px;margin-bottom:10px !important;color:#262626;font-family: 'Georgia';}.author .ar_number{ text-align:right; font-weight:normal;margin:0;color:#262626;font-family: 'Arial';padding-top:5px}.column{margin-top:50px; }.column div { margin:0 25px;text-align:justify; overflow:hidden;}  .wide, .thin { clear:both; }.real-text {margin-right:10px;text-align:justify;}#content{font-family:'Georgia'; }#content p{margin:0 !importan;color:#262626; font-family: 'Georgia';}</style><script type=\"text/javascript\">$(function(){var colonne= 0;if (window.innerHeight+220 > window.innerWidth){colonne=2;}else{colonne=2;}$(\"#mobileRectangle_atf\").css('height', '300px');$('#content').columnize({columns : colonne,doneFunc :function(){$(\"#mobileRectangle_atf\").prependTo($(\".last\"));$(\".last span, .last p\").each(function(){if (this.offsetTop+200>window.innerHeight){$(\"#mobileRectangle_atf\").appendTo($(this));return false;}});}});});</script></head> <body text=\"#000\" style=\"\");><div id=\"wrapper\" ><div id='content' style='max-width:100%%;'><div class=\"author\">" + arbyline + "<div class=\"ar_number\"> " + cellArticleNumberText + " </div></div>" + content + "</div></div></body> </html>\"";
                // Loads the ad tag script asynchronously, using https only when the page itself is
                // https; with the http base URL below, it loads over http.
                ArticleTextHTML += "<script type='text/javascript'>var googletag = googletag || {};googletag.cmd = googletag.cmd || [];(function() {var gads = document.createElement('script');gads.async = true;gads.type = 'text/javascript';var useSSL = 'https:' == document.location.protocol;gads.src = (useSSL ? 'https:' : 'http:') + '//www.googletagservices.com/tag/js/gpt.js';var node = document.getElementsByTagName('script')[0];node.parentNode.insertBefore(gads, node);})();</script>";
                // Defines a 300x250 slot in the mobileRectangle_atf div with pos atf and section
                // homepage, then renders it where the div sits.
                ArticleTextHTML += "<script type='text/javascript'>googletag.cmd.push(function() {googletag.defineSlot('/AD_NETWORK_CODE/AD_UNIT_PATH/mobile', [300, 250], 'mobileRectangle_atf').addService(googletag.pubads()).setTargeting(\"pos\", \"atf\");googletag.pubads().setTargeting('section','homepage');googletag.pubads().enableSingleRequest();googletag.pubads().collapseEmptyDivs();googletag.enableServices();});</script> <div id='mobileRectangle_atf' style=\"margin:0; padding:0;\"> <script type='text/javascript'>googletag.cmd.push(function() { googletag.display('mobileRectangle_atf'); });</script> </div> ";

                WebSettings settings = articleText.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDefaultTextEncodingName("utf-8");

                // With disableInArticleAd set to "1", the ad div is removed from the parsed
                // document. The div is always appended above, so getElementById finds it. Jsoup
                // then serializes the whole document again.
                if(prefs.contains("disableInArticleAd") && (prefs.getString("disableInArticleAd", "0").equals("1"))) {
                    Document doc = Jsoup.parse(ArticleTextHTML);
                    Element element = doc.getElementById("mobileRectangle_atf");
                    element.remove();
                    ArticleTextHTML = doc.toString();
                }

                // The http base URL lets protocol-relative script URLs resolve, and UTF-8 matches
                // the default encoding set above.
                articleText.loadDataWithBaseURL("http://www.google.com", ArticleTextHTML, "text/html", "UTF-8", null);
                // The default here is 16, while getView and getViewPhone use 25 when the key is
                // unset.
                fontSize = prefs.getInt("defaultWebSize", 16);
                articleText.getSettings().setDefaultFontSize(fontSize);

                // Each tap adds 6 until the size passes 30, then wraps to 10: 16, 22, 28, 34, 10,
                // 16. The value is saved before getView pushes it to every child of the pager.
                ImageButton textBigger = (ImageButton) itemView.findViewById(R.id.textBiggerButton);
                textBigger.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks the WebView up through the itemView field, the tablet page
                        // inflated last; only getView below actually applies the size.
                        final ObservableWebView articleTextAct = (ObservableWebView) twoReadingActivityAdapter.this.itemView.findViewById(R.id.textReadingWebView);
                        WebSettings settings = articleTextAct.getSettings();
                        if (fontSize > 30) {
                            fontSize = 10;
                        } else {
                            fontSize += 6;
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("defaultWebSize", fontSize);
                        editor.apply();
                        for (int o = 0; o < container.getChildCount(); o++) {
                            Log.d("D", "12478 counter in getView " + o);
                            getView(position, container.getChildAt(o), container);
                        }
                    }
                });
                String squareOrCirlce = "square";

                if (squareOrCirlce.equals("square")) {
                    ImageView headerImage = (ImageView) itemView.findViewById(R.id.squareimageViewArticle);
                    com.telsavio.gridview.app.roundedimageview.RoundedImageView headerImageShadow = (com.telsavio.gridview.app.roundedimageview.RoundedImageView) itemView.findViewById(R.id.squareimageViewArticleShadow);
                    // Without an image URL, the whole image container is hidden and no click
                    // handler is set.
                    if (GI.get(position).getImage().equals("")) {
                        RelativeLayout roundimagecontainercolorbase = (RelativeLayout) itemView.findViewById(R.id.squareimageViewArticleContainer);
                        roundimagecontainercolorbase.setVisibility(View.GONE);
                    } else {
                        // Rounds corners with a 110 dp radius on every corner except the two left
                        // ones, without a border and not as an oval.
                        Transformation transformation = new RoundedTransformationBuilder()
                                .borderColor(Color.BLACK)
                                .borderWidthDp(0)
                                .cornerRadiusDp(110)
                                .roundBottomLeft(false)
                                .roundTopLeft(false)
                                .oval(false)
                                .scaleType(ImageView.ScaleType.CENTER_INSIDE)
                                .build();
                        // fit waits until the view has a size before loading, and centerCrop fills
                        // that size before the rounding is applied.
                        Picasso.with(context).load(GI.get(position).getImage()).centerCrop().fit().transform(transformation).into(headerImage);

                        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Tapping the header image opens FullImageActivity with this page's
                        // position.
                        headerImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d("D", "Launch full image activity");
                                Intent openImage = new Intent(context, FullImageActivity.class);
                                openImage.putExtra("position", position);
                                context.startActivity(openImage);
                            }
                        });
                    }

                    CustomScrollView sv = (CustomScrollView) itemView.findViewById(R.id.scrollviewContainer);

                    // The heart starts in the favorited or plain image, tinted with the support
                    // color.
                    final ImageView heart = (ImageView) itemView.findViewById(R.id.heartInHeader);
                    if (Favorites.favorited(GI.get(position))) {
                        img = context.getResources().getDrawable(R.drawable.heart_new_big_transp);
                    } else {
                        img = context.getResources().getDrawable(R.drawable.heart_new_big_not_selected_transp);
                    }
                    img.setColorFilter(colorFilter);
                    heart.setImageDrawable(img);

                    // Both slide animations are loaded once per page and reused for every scroll
                    // event.
                    final Animation animationUp = AnimationUtils.loadAnimation(context, R.anim.banner_slide_up);
                    final Animation animationDown = AnimationUtils.loadAnimation(context, R.anim.banner_slide_down);
                    // Hides the banner while the content is scrolled and brings it back when the
                    // view returns to the top.
                    sv.setOnScrollViewListener(new CustomScrollView.OnScrollViewListener() {
                        public void onScrollChanged(final CustomScrollView v, int l, int t, int oldl, int oldt) {
                            if (t > 0) //t is the scrollY
                            {
                                //hide
                                if (bannerImage.getVisibility() == View.VISIBLE) {
                                    Log.d("D", "1265 banner hidden");
                                    bannerImage.startAnimation(animationUp);

                                    // On end, the banner becomes INVISIBLE and, for a favorited
                                    // article, the heart fades in over 500 ms. Start and repeat
                                    // also hide the banner, so it disappears as the slide begins.
                                    animationUp.setAnimationListener(new Animation.AnimationListener(){
                                        @Override
                                        public void onAnimationEnd(Animation a) {
                                            bannerImage.setVisibility(View.INVISIBLE);

                                            if (Favorites.favorited(GI.get(position))) {
                                                heart.setVisibility(View.VISIBLE);
                                                Drawable img = context.getResources().getDrawable(R.drawable.heart_new_big_transp);
                                                img.setColorFilter(colorFilter);
                                                heart.setImageDrawable(img);

                                                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(heart, "alpha",0f, 1f);
                                                fadeOut.setDuration(500);
                                                fadeOut.start();
                                            }
                                        }
                                        @Override
                                        public void onAnimationRepeat(Animation a) {
                                            bannerImage.setVisibility(View.INVISIBLE);
                                        }
                                        @Override
                                        public void onAnimationStart(Animation a) {
                                            bannerImage.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            } else if (t == 0) {
                                // Back at the top: the banner slides down and becomes visible at
                                // once. When the slide ends, a favorited article's heart fades out
                                // over 500 ms and is hidden after the fade.
                                Log.d("D", "1245 show banner");
                                bannerImage.startAnimation(animationDown);

                                animationDown.setAnimationListener(new Animation.AnimationListener(){
                                    @Override
                                    public void onAnimationEnd(Animation a) {
                                        bannerImage.setVisibility(View.VISIBLE);

                                        if (Favorites.favorited(GI.get(position))) {
                                            Drawable img = context.getResources().getDrawable(R.drawable.heart_new_big_transp);
                                            img.setColorFilter(colorFilter);
                                            heart.setImageDrawable(img);

                                            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(heart, "alpha", 1f, 0f);
                                            fadeOut.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    heart.setVisibility(View.INVISIBLE);
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animation) {}

                                                @Override
                                                public void onAnimationRepeat(Animator animation) {}

                                                @Override
                                                public void onAnimationStart(Animator animation) {}
                                            });
                                            fadeOut.setDuration(500);
                                            fadeOut.start();
                                        }
                                    }
                                    @Override
                                    public void onAnimationRepeat(Animation a) {}
                                    @Override
                                    public void onAnimationStart(Animation a) { }
                                });
                                bannerImage.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // First drawing of the banner, using the same composition and tint as the
                    // click handler, in the state stored in Favorites.
                    if (Favorites.favorited(GI.get(position))) {
                        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_banner);
                        Bitmap originalSelected = BitmapFactory.decodeResource(context.getResources(), R.drawable.banner_with_heart_selected_new_transp);
                        originalSelected = Bitmap.createScaledBitmap(originalSelected, mask.getWidth(), mask.getHeight(), true);
                        resultSelected = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Config.ARGB_8888);
                        Canvas mCanvas = new Canvas(resultSelected);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                        paint.setXfermode(new PorterDuffXfermode(Mode.DST));
                        mCanvas.drawBitmap(originalSelected, 0, 0, null);
                        mCanvas.drawBitmap(mask, 0, 0, paint);
                        paint.setXfermode(null);

                        bannerImage.setImageBitmap(resultSelected);
                        bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);

                        Mode mMode = Mode.SRC_ATOP;
                        Drawable d = context.getResources().getDrawable(R.drawable.heart_banner);
                        d.setColorFilter(Color.parseColor("#FFFFFF"), mMode);
                        if (Build.VERSION.SDK_INT >= 16) {
                            bannerImage.setBackground(d);
                        } else {
                            bannerImage.setBackgroundDrawable(d);
                        }
                        bannerImage.setColorFilter(Color.parseColor(prefs.getString("SupportColor", "#000000")), mMode);
                    } else {
                        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_banner);
                        Bitmap originalSelected = BitmapFactory.decodeResource(context.getResources(), R.drawable.banner_with_heart_not_selected_new_transp);
                        originalSelected = Bitmap.createScaledBitmap(originalSelected, mask.getWidth(), mask.getHeight(), true);
                        resultSelected = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Config.ARGB_8888);
                        Canvas mCanvas = new Canvas(resultSelected);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                        paint.setXfermode(new PorterDuffXfermode(Mode.DST));
                        mCanvas.drawBitmap(originalSelected, 0, 0, null);
                        mCanvas.drawBitmap(mask, 0, 0, paint);
                        paint.setXfermode(null);

                        bannerImage.setImageBitmap(resultSelected);
                        bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);

                        Mode mMode = Mode.SRC_ATOP;
                        Drawable d = context.getResources().getDrawable(R.drawable.heart_banner);
                        d.setColorFilter(Color.parseColor("#FFFFFF"), mMode);
                        if (Build.VERSION.SDK_INT >= 16) {
                            bannerImage.setBackground(d);
                        } else {
                            bannerImage.setBackgroundDrawable(d);
                        }
                        bannerImage.setColorFilter(Color.parseColor(prefs.getString("SupportColor", "#000000")), mMode);
                    }
                } else {
                    ImageOptions options = new ImageOptions();
                    options.round = 15;
                    // Loads the header image through AQuery with a corner radius of 15.
                    aq.id(R.id.squareimageViewArticle).image(GI.get(position).getImage(), options);
                }

            } else {
                // Older tablet template: the same kinds of controls, with colors set on individual
                // views and an image loaded by AQuery.
                Log.d("D", "1002 position in inflator = " + position + " " + GI.get(position).getTitle());
                LinearLayout topBox = (LinearLayout) itemView.findViewById(R.id.topArticleBox);
                topBox.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
                TextView lss = (TextView) itemView.findViewById(R.id.leftSideSpacer);
                TextView rss = (TextView) itemView.findViewById(R.id.rightSideSpacer);
                // Both side spacers take ArticleTopColor so they match the top box.
                lss.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
                rss.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));


                String baseCommentUrl = prefs.getString("baseCommentURL", "");
                final String appUrl = prefs.getString("appurl", "");
                final String appId = prefs.getString("appId", "");
                final String clientId = prefs.getString("clientId", "");
                final String siteId = prefs.getString("siteID", "");
                final String loadSecureUrl = prefs.getString("loadSecureURL", "");
                final String loadUrl = prefs.getString("loadURL", "");
                // The same rule as in template 2.0: the comments button is hidden only when every
                // comment setting is empty.
                if (baseCommentUrl.equals("") && appUrl.equals("") && appId.equals("") && clientId.equals("") && siteId.equals("") && loadSecureUrl.equals("") && loadUrl.equals("")) {
                    ImageButton commentsButton = (ImageButton) itemView.findViewById(R.id.commentsButton);
                    commentsButton.setVisibility(View.GONE);
                } else {
                    ImageButton commentsButton = (ImageButton) itemView.findViewById(R.id.commentsButton);
                    commentsButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if(!MainActivity.getInstance().checkConnectionState()) {
                                Log.d("D", "Not Connected No Comments");
                                Toast.makeText(context, "No Connectivity, please check connection to view and post comments", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent JR = new Intent(context, janrainWebViewActivity.class);
                                Log.d("D", "1002 Putting " + GI.get(positionForInner).getFeed_id());
                                JR.putExtra("articleID", GI.get(positionForInner).getFeed_id());
                                context.startActivity(JR);
                            }
                        }
                    });

                    RelativeLayout commentsbuttonbackground = (RelativeLayout) itemView.findViewById(R.id.commentsbuttonbackground);
                    GradientDrawable background2 = (GradientDrawable)commentsbuttonbackground.getBackground();
                    background2.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));
                }


                final ImageButton favoriteButton = (ImageButton) itemView.findViewById(R.id.favoriteStar);
                // The star toggles Favorites on ACTION_DOWN, just as in template 2.0.
                if (Favorites.favorited(GI.get(position))) {
                    favoriteButton.setBackgroundResource(R.drawable.star_on);
                } else {
                    favoriteButton.setBackgroundResource(R.drawable.star_off);
                }
                favoriteButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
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
                        } else {
                            Log.d("D", "FavoritesDebug Favorites Button Touched, action=" + event.getAction() + ", skipping save to favorites");
                        }
                        return false;
                    }
                });

                // Sends the article's source link as plain text through ACTION_SEND on
                // ACTION_DOWN.
                ImageButton shareButton = (ImageButton) itemView.findViewById(R.id.shareButton);
                shareButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Log.d("D", "ShareDebug Share Button Touched, ACTION_DOWN, doing share intent");
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, GI.get(position).getSource());
                            context.startActivity(shareIntent);
                        } else {
                            Log.d("D", "ShareDebug Share Button Touched, skipping share, action is" + event.getAction());
                        }
                        return false;
                    }
                });


                // The parameters are parsed again here into a local ttsEnable that shadows the
                // field for the rest of this branch.
                Hashtable<String, String> params3 = BrasaViaUtil.getParams(defaultPar);
                String ttsEnable = params3.get("enableTextToSpeech");

                try {
                    if (ttsEnable.equals("") || ttsEnable.equals(null)) {
                        ttsEnable = "0";
                    }
                } catch (Exception e) {
                    ttsEnable = "0";
                }

                ImageButton textToSpeechButtonTemp = (ImageButton) itemView.findViewById(R.id.textToSpeechButton);
                // ttsEnable is not null here, because the catch above turns a missing key into
                // "0".
                if (ttsEnable.equals("1")) {
                    textToSpeechButtonStop = textToSpeechButtonTemp;
                    final ImageButton finalTextToSpeechButton1 = textToSpeechButtonTemp;
                    // The same start and stop toggle on the shared engine as in template 2.0.
                    textToSpeechButtonTemp.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                Log.d("D", "ShareDebug Text To Speech Button Touched, ACTION_DOWN, doing share intent");
                                if (textToSpeech == null) {
                                    finalTextToSpeechButton1.setBackgroundResource(R.drawable.textspeechoff);
                                    textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                                        @Override
                                        public void onInit(int status) {
                                            // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
                                            if (status != TextToSpeech.ERROR) {
                                                articleContent = StringEscapeUtils.unescapeHtml(GI.get(positionForInner).getHtml_Body());
                                                speakText();
                                            }
                                        }
                                    });

                                } else {
                                    finalTextToSpeechButton1.setBackgroundResource(R.drawable.textspeech);
                                    stopText();
                                }
                            } else {
                                Log.d("D", "ShareDebug Share Button Touched, skipping share, action is" + event.getAction());
                            }
                            return false;
                        }
                    });
                } else {
                    textToSpeechButtonTemp.setVisibility(View.GONE);
                    RelativeLayout texttospeechbackground = (RelativeLayout) itemView.findViewById(R.id.texttospeechbackground);
                    texttospeechbackground.setVisibility(View.GONE);
                }

                final TextView textCategoryArticle = (TextView) itemView.findViewById(R.id.textSectionArticle);
                textCategoryArticle.setText(GI.get(position).getCategoryName());
                textCategoryArticle.setTextColor(Color.WHITE);
                try {
                    final TextView articleDate = (TextView) itemView.findViewById(R.id.textDateArticle);
                    final long unixSeconds = Long.valueOf(GI.get(position).getLast_update());
                    articleDate.setText(articleInfo.getDateString(unixSeconds, GI.get(position).getCategoryName()));
                    articleDate.setTextColor(Color.WHITE);
                } catch (Exception e) {
                    Log.d("D", "Unix Date Thing Broke");
                }

                final TextView textTitleArticle = (TextView) itemView.findViewById(R.id.textTitleArticle);
                textTitleArticle.setText(Html.fromHtml(GI.get(position).getTitle()));
                textTitleArticle.setMaxLines(3);
                textTitleArticle.setTextColor(Color.WHITE);
                // The title and byline are vertically centered in their row in this template.
                textTitleArticle.setGravity(Gravity.CENTER_VERTICAL);


                final TextView articleByline = (TextView) itemView.findViewById(R.id.byline);
                articleByline.setText(GI.get(position).getByline());
                articleByline.setTextSize(12);
                articleByline.setTextColor(Color.WHITE);
                articleByline.setGravity(Gravity.CENTER_VERTICAL);
                // Clicking the byline opens an email chooser for an address found in it; with
                // none, nothing happens.
                articleByline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = GI.get(position).getByline();
                        final Pattern emailPattern = Pattern.compile("\\b[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}\\b", Pattern.CASE_INSENSITIVE);
                        final Matcher m = emailPattern.matcher(text);
                        Set<String> emails = new HashSet<String>();
                        while (m.find()) {
                            emails.add(m.group());
                        }
                        if (emails.size() > 0) {
                            Log.d("D", "1478 Email Intent " + emails.toString());
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("plain/text");
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{(String) emails.toArray()[0]});
                            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        }
                    }
                });

                // Enables cookies for the app's WebViews; the setting applies to the whole
                // process.
                CookieManager.getInstance().setAcceptCookie(true);
                final ObservableWebView articleText = (ObservableWebView) itemView.findViewById(R.id.textReadingWebView);
                articleText.setBackgroundColor(Color.parseColor("#F2F2F2"));

                if (Build.VERSION.SDK_INT >= 19) {
                    articleText.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                }
                articleText.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d("D", "1498 loading url = " + url);

                        String urlToLoad = url;
                        Intent loadInWebView = new Intent(context, WebActivity.class);
                        loadInWebView.putExtra("URLTOLOAD", urlToLoad);
                        context.startActivity(loadInWebView);
                        return true;
                    }
                });

                // This template loads the unescaped body without Jsoup cleaning, adds no scripts,
                // and wraps summary and body in an Arial div with 3% side margins.
                String ArticleTextHTML = StringEscapeUtils.unescapeHtml(GI.get(position).getHtml_Body());
                WebSettings settings = articleText.getSettings();
                // SINGLE_COLUMN lays the text out to the screen width.
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                settings.setDefaultTextEncodingName("utf-8");
                String ar_summary = "<div class='summary'>" + StringEscapeUtils.unescapeHtml(GI.get(position).getSummary()) + "</div>";
                ArticleTextHTML = "<div style='font-family: \"Arial\",Helvetica,sans-serif; margin-left:3%; margin-right:3%;'>" + ar_summary + ArticleTextHTML + "</div>";
                // A null base URL loads the HTML without a page origin.
                articleText.loadDataWithBaseURL(null, ArticleTextHTML, "text/html", "UTF-8", null);
                fontSize = prefs.getInt("defaultWebSize", 16);
                articleText.getSettings().setDefaultFontSize(fontSize);

                ImageButton textBigger = (ImageButton) itemView.findViewById(R.id.textBiggerButton);
                textBigger.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ObservableWebView articleTextAct = (ObservableWebView) twoReadingActivityAdapter.this.itemView.findViewById(R.id.textReadingWebView);
                        WebSettings settings = articleTextAct.getSettings();
                        if (fontSize > 30) {
                            fontSize = 10;
                        } else {
                            fontSize += 6;
                        }
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("defaultWebSize", fontSize);
                        editor.apply();
                        for (int o = 0; o < container.getChildCount(); o++) {
                            Log.d("D", "12478 counter in getView " + o);
                            getView(position, container.getChildAt(o), container);
                        }
                    }
                });
                String squareOrCirlce = "square";
                // A null or empty image URL hides the image container.
                if (GI.get(position).getImage().equals(null) || GI.get(position).getImage().equals("")) {
                    RelativeLayout roundimagecontainercolorbase = (RelativeLayout) itemView.findViewById(R.id.squareimageViewArticleContainer);
                    roundimagecontainercolorbase.setVisibility(View.GONE);
                } else {
                    if (squareOrCirlce.equals("square")) {
                        final ImageView headerImage = (ImageView) itemView.findViewById(R.id.squareimageViewArticle);
                        RelativeLayout roundimagecontainer = (RelativeLayout) itemView.findViewById(R.id.roundimagecontainer);
                        roundimagecontainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        RelativeLayout roundimagecontainercolorbase = (RelativeLayout) itemView.findViewById(R.id.roundimagecontainercolorbase);
                        roundimagecontainercolorbase.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
                        // AQuery fetches the header image into the view, which is cropped to fill
                        // it.
                        aq.id(headerImage).image(GI.get(position).getImage());
                        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Opens FullImageActivity with the position and the item's gallery JSON.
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
                    } else {
                        ImageOptions options = new ImageOptions();
                        options.round = 45;
                        ImageView headerImage = (ImageView) itemView.findViewById(R.id.squareimageViewArticle);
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

                TextView tabletCounter = (TextView) itemView.findViewById(R.id.tabletCounter);
                // Shows the position as "3 of 10" for index 2 in a list of 10.
                tabletCounter.setText((position + 1) + " of " + GI.size());

                // Each round button background takes FullScreenPhoneSupportColor; the casts
                // require shape drawables in the layout.
                RelativeLayout fontchangebackground = (RelativeLayout) itemView.findViewById(R.id.fontchangebackground);
                GradientDrawable background = (GradientDrawable)fontchangebackground.getBackground();
                background.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));
                RelativeLayout favoritestarbackground = (RelativeLayout) itemView.findViewById(R.id.favoritestarbackground);
                GradientDrawable background3 = (GradientDrawable)favoritestarbackground.getBackground();
                background3.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));
                RelativeLayout sharebackground = (RelativeLayout) itemView.findViewById(R.id.sharebackground);
                GradientDrawable background4 = (GradientDrawable)sharebackground.getBackground();
                background4.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));
                RelativeLayout texttospeechbackground = (RelativeLayout) itemView.findViewById(R.id.texttospeechbackground);
                GradientDrawable background5 = (GradientDrawable)texttospeechbackground.getBackground();
                background5.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

            }
            // Stores the speech button from the final root under this position, replacing any
            // earlier entry for it.
            ttsButtons.put(position, (ImageButton) itemView.findViewById(R.id.textToSpeechButton));
            ((ViewPager) container).addView(itemView);
            // The tag lets callers find the position a page was built for.
            itemView.setTag(position);
        } else {
            // Phone layout: one WebView plus a popup menu behind an expander button.
            Log.d("D","14987 setting to readingactivity phone");
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.readingactivityphone, container, false);
            // item and GI.get(position) refer to the same entry; both are used below.
            final GridItem item = GI.get(position);
            ttsButtons.put(position, (ImageButton) itemView.findViewById(R.id.textToSpeechButton));

            LinearLayout categorydateBox = (LinearLayout)itemView.findViewById(R.id.categorydateBox);
            // The category and date strip uses FullScreenPhoneSupportColor.
            categorydateBox.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

            final TextView category = (TextView)itemView.findViewById(R.id.categoryPhone);
            category.setText(item.getCategoryName());

            TextView view2 = (TextView)itemView.findViewById(R.id.datePhone);
            // A date that cannot be parsed leaves the date label as laid out.
            try {
                final TextView articleDate = (TextView)itemView.findViewById(R.id.datePhone);
                final long unixSeconds = Long.valueOf(GI.get(position).getLast_update());
                articleDate.setText(articleInfo.getDateString(unixSeconds, GI.get(position).getCategoryName()));
                articleDate.setTextColor(Color.WHITE);
            } catch (Exception e){
                Log.d("D", "Unix Date Thing Broke");
            }

            final LinearLayout topBoxPhone = (LinearLayout)itemView.findViewById(R.id.titleandbuttonPhone);
            // The title row uses ArticleTopColor, and the title is decoded from HTML at 18sp.
            topBoxPhone.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
            final TextView title = (TextView)itemView.findViewById(R.id.phoneTitle);
            title.setText(Html.fromHtml(item.getTitle()));
            title.setTextSize(18);

            final ImageButton shareButtonPhone = (ImageButton)itemView.findViewById(R.id.shareButtonPhone);
            // Sends the source link as plain text on ACTION_DOWN and returns false.
            shareButtonPhone.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Log.d("D", "ShareDebug Share Button Touched, ACTION_DOWN, doing share intent");
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, GI.get(position).getSource());
                        context.startActivity(shareIntent);
                    } else {
                        Log.d("D", "ShareDebug Share Button Touched, skipping share, action is" + event.getAction());
                    }
                    return false;
                }
            });
            final ImageButton favoriteButtonPhone  = (ImageButton) itemView.findViewById(R.id.favoriteButtonPhone);
            // The star mirrors Favorites and toggles it on ACTION_DOWN.
            if (Favorites.favorited(GI.get(position))) {
                favoriteButtonPhone.setBackgroundResource(R.drawable.star_on);
            } else {
                favoriteButtonPhone.setBackgroundResource(R.drawable.star_off);
            }
            favoriteButtonPhone.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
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
                        Log.d("D", "FavoritesDebug Favorites Button Touched, action=" + event.getAction() + ", skipping save to favorites");
                    }
                    return false;
                }
            });
            final String baseCommentUrl = prefs.getString("baseCommentURL", "");
            final String appUrl = prefs.getString("appurl", "");
            final String appId = prefs.getString("appId", "");
            final String clientId = prefs.getString("clientId", "");
            final String siteId = prefs.getString("siteID", "");
            final String loadSecureUrl = prefs.getString("loadSecureURL", "");
            final String loadUrl = prefs.getString("loadURL", "");
            // The phone comment button follows the same all-empty rule as the tablet layouts.
            if (baseCommentUrl.equals("") && appUrl.equals("") && appId.equals("") && clientId.equals("") && siteId.equals("") && loadSecureUrl.equals("") && loadUrl.equals("")) {
                ImageButton commentButtonPhone  = (ImageButton) itemView.findViewById(R.id.commentButtonPhone);
                commentButtonPhone.setVisibility(View.GONE);
            } else {
                ImageButton commentButtonPhone  = (ImageButton) itemView.findViewById(R.id.commentButtonPhone);
                commentButtonPhone.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(!MainActivity.getInstance().checkConnectionState()) {
                            Log.d("D", "Not Connected No Comments");
                            Toast.makeText(context, "No Connectivity, please check connection to view and post comments", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent JR = new Intent(context, janrainWebViewActivity.class);
                            Log.d("D", "1002 Putting " + GI.get(positionForInner).getFeed_id());
                            JR.putExtra("articleID", GI.get(positionForInner).getFeed_id());
                            context.startActivity(JR);
                        }
                    }
                });

                RelativeLayout commentsbuttonbackground = (RelativeLayout) itemView.findViewById(R.id.commentButtonPhonebackground);
                GradientDrawable background2 = (GradientDrawable)commentsbuttonbackground.getBackground();
                background2.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));
            }

            // The same size cycle as the tablet buttons, then getViewPhone applies the saved size
            // to every pager child.
            final ImageButton fontChangePhone  = (ImageButton) itemView.findViewById(R.id.fontchangephone);
            // A final copy of the root view for use inside the listeners.
            final View view1 = itemView;
            fontChangePhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ObservableWebView articleTextAct;
                    if (MainActivity.isTablet) {
                        articleTextAct = (ObservableWebView) view1.findViewById(R.id.textReadingWebView);
                    } else {
                        articleTextAct = (ObservableWebView) view1.findViewById(R.id.textReadingWebViewPhone);
                    }
                    WebSettings settings = articleTextAct.getSettings();
                    if (fontSize > 30) {
                        fontSize = 10;
                    } else {
                        fontSize += 6;
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("defaultWebSize", fontSize);
                    editor.apply();
                    Log.d("D","12478 container = " + container.getChildCount());
                    for (int o = 0; o < container.getChildCount(); o++) {
                        Log.d("D", "12478 counter in getView " + o);
                        getViewPhone(position, container.getChildAt(o), container);
                    }
                }
            });

            // Reparses the parameters into a local ttsEnable; a missing or empty value becomes
            // "0".
            Hashtable<String, String> params3 = BrasaViaUtil.getParams(defaultPar);
            String ttsEnable = params3.get("enableTextToSpeech");

            try {
                if (ttsEnable.equals("") || ttsEnable.equals(null)) {
                    ttsEnable = "0";
                }
            } catch (Exception e) {
                ttsEnable = "0";
            }

            ImageButton textToSpeechButtonTemp  = (ImageButton) itemView.findViewById(R.id.textToSpeechButton);
            if (ttsEnable.equals("1")) {
                textToSpeechButtonStop = textToSpeechButtonTemp;
                final ImageButton finalTextToSpeechButton =textToSpeechButtonTemp;
                // The same start and stop toggle on the shared engine as in the tablet layouts.
                textToSpeechButtonTemp.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Log.d("D", "ShareDebug Text To Speech Button Touched, ACTION_DOWN, doing share intent");
                            if (textToSpeech==null) {
                                finalTextToSpeechButton.setBackgroundResource(R.drawable.textspeechoff);
                                textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                                    @Override
                                    public void onInit(int status) {
                                        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
                                        if (status != TextToSpeech.ERROR) {
                                            articleContent = StringEscapeUtils.unescapeHtml(GI.get(positionForInner).getHtml_Body());
                                            speakText();
                                        }
                                    }
                                });

                            } else {
                                finalTextToSpeechButton.setBackgroundResource(R.drawable.textspeech);
                                stopText();
                            }
                        } else {
                            Log.d("D", "ShareDebug Share Button Touched, skipping share, action is" + event.getAction());
                        }
                        return false;
                    }
                });
            } else {
                textToSpeechButtonTemp.setVisibility(View.GONE);
                RelativeLayout texttospeechbackground = (RelativeLayout) itemView.findViewById(R.id.texttospeechbackground);
                texttospeechbackground.setVisibility(View.GONE);
            }

            ScrollView phoneScroll = (ScrollView)itemView.findViewById(R.id.phoneScroll);
            // Only below API 11, where there is no popup: scrolling away from the top folds the
            // button row back behind the expander. Returns false so the scroll still happens.
            phoneScroll.setOnTouchListener(new ScrollView.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (phoneScroll.getScrollY() != 0 && Build.VERSION.SDK_INT < 11) {
                        LinearLayout expanderButtons = (LinearLayout)view1.findViewById(R.id.expanderButtons);
                        ImageView expander = (ImageView)view1.findViewById(R.id.expandButton);
                        expanderButtons.setVisibility(View.INVISIBLE);
                        expander.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            });

            ImageView expander = (ImageView)itemView.findViewById(R.id.expandButton);
            RelativeLayout expanderContainer = (RelativeLayout)itemView.findViewById(R.id.plusButtonBackgroundPopup);
            // From API 11 on, opens the radial menu at the expander's screen position with no
            // banner to update. On older systems it swaps the expander for the inline button row.
            expanderContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        int[] posXY = new int[2];
                        expander.getLocationOnScreen(posXY);
                        int x = posXY[0];
                        int y = posXY[1];
                        showPopup(container,"headerMenu",x, y, null, expander);
                    } else {
                        final LinearLayout expanderButtons = (LinearLayout)view1.findViewById(R.id.expanderButtons);
                        expander.setVisibility(View.INVISIBLE);
                        expanderButtons.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The expander icon takes the support-color filter on a light gray round background.
            Drawable img = context.getResources().getDrawable( R.drawable.plusphonethin);
            img.setColorFilter(colorFilter);
            expander.setImageDrawable(img);
            GradientDrawable plusBg = (GradientDrawable)((RelativeLayout)itemView.findViewById(R.id.plusButtonBackgroundPopup)).getBackground();
            plusBg.setColor(Color.parseColor("#dddddd"));
            final LinearLayout imageContainer = (LinearLayout)itemView.findViewById(R.id.imageContainer);
            FetchableImageView phoneImage = (FetchableImageView)itemView.findViewById(R.id.imageViewArticle);
            // Without an image URL, the image container is hidden.
            if (item.getImage().equals("") || item.getImage().equals(null)) {
                imageContainer.setVisibility(View.GONE);
            } else {
                // FetchableImageView downloads the image from the URL; tapping it opens
                // FullImageActivity with the gallery JSON.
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
            }

            LinearLayout bylineandcounter = (LinearLayout)itemView.findViewById(R.id.bylineandcounter);
            // The byline and counter row uses FullScreenPhoneBGColor.
            bylineandcounter.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneBGColor", "#000000")));
            TextView byline = (TextView)itemView.findViewById(R.id.bylinephone);
            byline.setText(item.getByline());
            byline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = GI.get(position).getByline();
                    final Pattern emailPattern = Pattern.compile("\\b[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}\\b", Pattern.CASE_INSENSITIVE);
                    final Matcher m = emailPattern.matcher(text);
                    Set<String> emails = new HashSet<String>();
                    while (m.find()) {
                        emails.add(m.group());
                    }
                    if (emails.size() > 0) {
                        Log.d("D", "1478 Email Intent " + emails.toString());
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { (String) emails.toArray()[0] });
                        context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    }
                }
            });

            TextView counter = (TextView)itemView.findViewById(R.id.counterphone);
            // The phone counter is shown as "3/10".
            counter.setText((position + 1) + "/" + GI.size());

            final PublisherAdView toparticlebanneradphone = (PublisherAdView)itemView.findViewById(R.id.toparticlebanneradphone);
            final LinearLayout toparticlebanneradphonecontainer = (LinearLayout)itemView.findViewById(R.id.toparticlebanneradphonecontainer);
            // With topAdParam set, the top banner keeps the page background color; otherwise the
            // banner and its container are GONE. Ad loading itself happens in finishUpdate.
            if (!prefs.getString("topAdParam", "").equals("")) {
                toparticlebanneradphone.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneBGColor", "#000000")));

                final Bundle bundleTop = new Bundle();
                bundleTop.putString("pos", prefs.getString("topAdParam", "atf"));
                bundleTop.putString("section", item.getCategoryName());

            } else {
                toparticlebanneradphone.setVisibility(View.GONE);
                toparticlebanneradphonecontainer.setVisibility(View.GONE);
            }

            ObservableWebView articleText;
            // Chooses the same WebView id that getViewPhone targets, so later size changes reach
            // this view.
            if (MainActivity.isTablet) {
                articleText = (ObservableWebView) itemView.findViewById(R.id.textReadingWebView);
            } else {
                articleText = (ObservableWebView) itemView.findViewById(R.id.textReadingWebViewPhone);
            }
            articleText.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneBGColor", "#000000")));

            articleText.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d("D", "1498 loading url = " + url);

                    String urlToLoad = url;
                    Intent loadInWebView = new Intent(context, WebActivity.class);
                    loadInWebView.putExtra("URLTOLOAD", urlToLoad);
                    context.startActivity(loadInWebView);
                    return true;
                }
            });

            // The phone page, like the older tablet template, loads the unescaped body and summary
            // in an Arial wrapper with no scripts.
            String ArticleTextHTML = StringEscapeUtils.unescapeHtml(item.getHtml_Body());
            String ar_summary = "<div class='summary'>" + StringEscapeUtils.unescapeHtml(GI.get(position).getSummary()) + "</div>";
            ArticleTextHTML = "<div style='font-family: \"Arial\",Helvetica,sans-serif; margin-left:3%; margin-right:3%;'>" + ar_summary+ ArticleTextHTML + "</div>";

            WebSettings settings = articleText.getSettings();
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setDefaultTextEncodingName("utf-8");
            articleText.loadDataWithBaseURL(null, ArticleTextHTML, "text/html", "UTF-8", null);
            // The stored size, or 16 when unset, is applied right after loading.
            fontSize = prefs.getInt("defaultWebSize", 16);
            articleText.getSettings().setDefaultFontSize(fontSize);

            final PublisherAdView bottominstoryadphone = (PublisherAdView)itemView.findViewById(R.id.bottominstoryadphone);
            final LinearLayout bottomsquareadcontainerphone = (LinearLayout)itemView.findViewById(R.id.bottomsquareadcontainerphone);
            // The in-story ad container is shown on FullScreenPhoneBGColor only when topAdParam is
            // set.
            if (!prefs.getString("topAdParam", "").equals("")) {
                bottomsquareadcontainerphone.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneBGColor", "#000000")));
                final Bundle bundlebottomStoryPhone = new Bundle();
                bundlebottomStoryPhone.putString("pos", prefs.getString("topAdParam", "atf"));
                bundlebottomStoryPhone.putString("section", item.getCategoryName());
            } else {
                bottomsquareadcontainerphone.setVisibility(View.GONE);
            }


            final PublisherAdView bottombannerarticlephone = (PublisherAdView)itemView.findViewById(R.id.bottombannerarticlephone);
            final LinearLayout bottombanneradcontainerphone = (LinearLayout)itemView.findViewById(R.id.bottombanneradcontainerphone);
            // The bottom banner and its container depend on bottomAdParam alone.
            if (!prefs.getString("bottomAdParam", "").equals("")) {
                bottombanneradcontainerphone.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneBGColor", "#000000")));
                final Bundle bundleBottombannerphone = new Bundle();
                bundleBottombannerphone.putString("pos", prefs.getString("bottomAdParam", "btf"));
                bundleBottombannerphone.putString("section", item.getCategoryName());
            } else {
                bottombanneradcontainerphone.setVisibility(View.GONE);
                bottombannerarticlephone.setVisibility(View.GONE);
            }


            // Round button backgrounds take FullScreenPhoneSupportColor; the casts require shape
            // drawables.
            RelativeLayout plusphonebackground = (RelativeLayout) itemView.findViewById(R.id.plusphonebackground);
            GradientDrawable background = (GradientDrawable)plusphonebackground.getBackground();
            background.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));
            RelativeLayout shareButtonphonebackground = (RelativeLayout) itemView.findViewById(R.id.shareButtonphonebackground);
            GradientDrawable background2 = (GradientDrawable)shareButtonphonebackground.getBackground();
            background2.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));
            RelativeLayout fontchangephonebackground = (RelativeLayout) itemView.findViewById(R.id.fontchangephonebackground);
            GradientDrawable background5 = (GradientDrawable)fontchangephonebackground.getBackground();
            background5.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));
            RelativeLayout texttospeechbackground = (RelativeLayout) itemView.findViewById(R.id.texttospeechbackground);
            GradientDrawable background6 = (GradientDrawable)texttospeechbackground.getBackground();
            background6.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

            Log.d("D","14987 position in inflator = " + position + " " + GI.get(position).getTitle());
            ((ViewPager) container).addView(itemView);
            // Tags the phone page with its position, as the tablet branch does.
            itemView.setTag(position);
        }
        // The root view is both the page added to the pager and the key returned to it.
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d("D","14587 222");
        ((ViewPager) container).removeView((LinearLayout) object);
    }

    /**
     * Stops speech, releases the engine and clears the static field; with no engine it does
     * nothing. The utterance listeners call it after the chunk tagged "last", and the buttons call
     * it on a second press.
     */
    public void stopText() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }

    /**
     * Static setter, so the id applies to every adapter instance.
     */
    public static void setPaywallAppId (String app_id) {
        Log.d("D", "PaywallDebug ViewPagerAdapter.setPaywallAppId " + app_id);
        paywallAppId = app_id;
    }
    /**
     * Sets the page count at which instantiateItem takes its paywall branch.
     */
    public static void setPaywallThreshold (int threshold) {
        paywallThreshold = threshold;
    }

    /**
     * Expects textToSpeech to be non-null; the buttons call it from the engine's onInit. It sets
     * rate, completion listener and language, then queues the article's plain text.
     */
    public void speakText() {
        Hashtable<String, String> params2 = new Hashtable<String, String>();
        String defaultPar = HelperFileUtil.readFile(context.getFilesDir() + "/default_params.txt");
        params2 = BrasaViaUtil.getParams(defaultPar);
        String rate = params2.get("textToSpeechRate");
        // The stored rate is multiplied by 5: "0.2" gives 1.0, the engine's normal rate, and "0.4"
        // doubles it. A missing key passes null to parseFloat, which throws.
        textToSpeech.setSpeechRate(Float.parseFloat(rate) * 5);

        // Below API 15 the older completion callback is used; from 15 on,
        // UtteranceProgressListener. Both shut the engine down only after the utterance with id
        // "last".
        if (Build.VERSION.SDK_INT < 15) {
            textToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                @Override
                public void onUtteranceCompleted(String utteranceID) {
                    if ("last".equals(utteranceID)) stopText();
                }
            });
        } else {
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceID) {

                }
                @Override
                public void onDone(String utteranceID) {
                    if ("last".equals(utteranceID)) stopText();
                }
                @Override
                public void onError(String utteranceID) {

                }


            });
        }

        // With no article content, nothing is queued and the engine stays created.
        if (articleContent != null) {
            // Jsoup's body text removes tags and joins the text, so markup is not read aloud.
            Document doc = Jsoup.parse(articleContent);
            Log.d("checking", "checking for this article " + doc.body().text());
            String  textToSpeak = doc.body().text();
            StringBuilder sb = new StringBuilder();

            // The language comes from the "language" string resource; unmatched names fall back to
            // English. Spanish is built from the code "spa".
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

            // One parameter map is reused; each speak call passes the utterance id current at that
            // moment.
            HashMap<String, String> map = new HashMap<String, String>();

            // Queue the text in chunks of 3000 characters
            for (int i = 0; i < textToSpeak.length(); i++)
            {
                // Sends the buffer every 3000 characters. For 7000 characters that is two chunks
                // of 3000 with id "id" and a final 1000 with id "last"; exactly 3000 characters go
                // out as one "last" chunk.
                if (i % 3000 == 0 && i != 0) {
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
                    textToSpeech.speak(sb.toString(), TextToSpeech.QUEUE_ADD, map);
                    sb.delete(0,sb.length());
                }
                sb.append(textToSpeak.charAt(i));
            }
            // The remainder always goes out as "last", even when it is empty, so the completion
            // listener still stops the engine.
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "last");
            textToSpeech.speak(sb.toString(), TextToSpeech.QUEUE_ADD, map);
        }
    }

    /**
     * Reads jquery.txt and columnizer.txt from assets into strings and sets the lettering plugin
     * inline, once per adapter instance.
     */
    public void setupJSVariables() {
        if (!loadLibrariesOnlyOnce) {
            loadLibrariesOnlyOnce = true;
            String text = "jquery.txt";
            byte[] buffer = null;
            InputStream is;
            try {
                is = context.getAssets().open(text);
                // available() gives the asset's full size here, and one read fills the buffer; the
                // text is built with the platform's default charset.
                int size = is.available();
                buffer = new byte[size];
                is.read(buffer);
                is.close();
                Log.d("D","123456789 GOOD");
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("D","123456789 IN CATCH BAD");
            }
            // If opening the asset failed, buffer is still null when this String is built.
            jquery = new String(buffer);

            text = "columnizer.txt";
            buffer = null;
            try {
                is = context.getAssets().open(text);
                int size = is.available();
                buffer = new byte[size];
                is.read(buffer);
                is.close();
                Log.d("D","123456789 GOOD");
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("D","123456789 IN CATCH BAD");
            }
            columnizer = new String(buffer);

            // Inline lettering plugin. It wraps each character, word or line of an element in
            // spans with numbered classes such as char1, word1 or line1, and keeps the original
            // text in aria-label.
            lettering = "(function(e){function t(t,n,r,i){var s=t.text(),o=s.split(n),u=\"\";if(o.length){e(o).each(function(e,t){u+='<span class=\"'+r+(e+1)+'\" aria-hidden=\"true\">'+t+\"</span>\"+i});t.attr(\"aria-label\",s).empty().append(u)}}var n={init:function(){return this.each(function(){t(e(this),\"\",\"char\",\"\")})},words:function(){return this.each(function(){t(e(this),\" \",\"word\",\" \")})},lines:function(){return this.each(function(){var n=\"eefec303079ad17405c889e092e105b0\";t(e(this).children(\"br\").replaceWith(n).end(),n,\"line\",\"\")})}};e.fn.lettering=function(t){if(t&&n[t]){return n[t].apply(this,[].slice.call(arguments,1))}else if(t===\"letters\"||!t){return n.init.apply(this,[].slice.call(arguments,0))}e.error(\"Method \"+t+\" does not exist on jQuery.lettering\");return this}})(jQuery)";


        }
    }

    /**
     * Shows a full-screen transparent layer, then a 600x700 menu popup next to the plus button,
     * and fans its buttons out in an arc. type selects the longClick or header layout. The menu
     * acts on the pager's current item, and the action handlers are wired only on API 11 and
     * above.
     */
    private void showPopup(final ViewGroup container, String type, int x, int y, final ImageView bannerImage, final ImageView plusImage) {
        int popupWidth = 600;
        int popupHeight = 700;
        Random rand = new Random();
        SharedPreferences prefs = context.getSharedPreferences("enter2", 0);
        final ArrayList<ImageView> buttonsToDisplay = new ArrayList<ImageView>();
        final ArrayList<GridItem> GI = SharedVariables.itemRef2;
        // The current item, not the position of the page whose button opened the menu.
        final int position = ((ViewPager) container).getCurrentItem();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // A 10000x10000 layer at the origin covers the screen behind the menu without taking
        // focus.
        final twoCustomPopupWindow opaquePopup = new twoCustomPopupWindow(context);

        View opaqueLayer = layoutInflater.inflate(R.layout.opaque, null);
        opaquePopup.setContentView(opaqueLayer);
        opaquePopup.setWidth(10000);
        opaquePopup.setHeight(10000);
        opaquePopup.setFocusable(false);
        opaquePopup.setOutsideTouchable(true);

        // Removes default background.
        opaquePopup.setBackgroundDrawable(new BitmapDrawable());

        opaquePopup.showAtLocation(opaqueLayer, Gravity.NO_GRAVITY, 0, 0);
        final twoCustomPopupWindow popup = new twoCustomPopupWindow(context);
        View layout;
        if (type.equals("longClick")) {
            if (Build.VERSION.SDK_INT >= 11) {
                layout = layoutInflater.inflate(R.layout.header_menu_temp_long, null);
            } else {
                layout = layoutInflater.inflate(R.layout.longclick_menu, null);
            }
            popup.setContentView(layout);
            popup.setWidth(popupWidth);
            popup.setHeight(popupHeight);
            popup.setFocusable(false);
            popup.setOutsideTouchable(true);
            if (Build.VERSION.SDK_INT < 11) {
                popup.setAnimationStyle(R.style.AnimationPopup);
            }
            // Removes default background.
            popup.setBackgroundDrawable(new BitmapDrawable());

            // Long-click placement: 300 pixels left of x and below y by the popup height plus half
            // the anchor's height; x 500, y 400 and height 100 give 200, 1150.
            popup.showAtLocation(layout, Gravity.NO_GRAVITY, x - 300, y + popupHeight + (plusImage.getHeight()/2));
        }else {
            if (Build.VERSION.SDK_INT >= 11) {
                layout = layoutInflater.inflate(R.layout.header_menu_temp, null);
            } else {
                layout = layoutInflater.inflate(R.layout.header_menu_two, null);
            }
            popup.setContentView(layout);
            popup.setWidth(popupWidth);
            popup.setHeight(popupHeight);
            popup.setFocusable(false);
            popup.setOutsideTouchable(true);
            // Below API 11 the popup uses a style animation instead of the animated buttons.
            if (Build.VERSION.SDK_INT < 11) {
                popup.setAnimationStyle(R.style.AnimationPopup);
            }
            // Removes default background.
            popup.setBackgroundDrawable(new BitmapDrawable());

            // Header placement: at x, with y moved up by 350 plus half the anchor height back
            // down; y 800 and height 100 give 500.
            popup.showAtLocation(layout, Gravity.NO_GRAVITY, x, y - 350 + (plusImage.getHeight()/2));
        }

        final ImageView popupTTS = (ImageView)layout.findViewById(R.id.menu_tts);
        final ImageView popupFont = (ImageView)layout.findViewById(R.id.menu_font);
        final ImageView popupMSG = (ImageView)layout.findViewById(R.id.menu_msg);
        final ImageView popupFav = (ImageView)layout.findViewById(R.id.menu_fav);
        final ImageView popupShare = (ImageView)layout.findViewById(R.id.menu_share);
        final ImageView popupShare1 = (ImageView)layout.findViewById(R.id.menu_share1);
        final ImageView popupShare2 = (ImageView)layout.findViewById(R.id.menu_share2);
        final ImageView popupX = (ImageView)layout.findViewById(R.id.menu_x);


        if (Build.VERSION.SDK_INT >= 11) {
            // The close button shows the plus icon and turns 135 degrees over 900 ms around its
            // center; setFillAfter keeps it turned, so it reads as a cross. A hardware layer
            // carries it during the animation.
            Drawable img = context.getResources().getDrawable(R.drawable.plusphonethin);
            img.setColorFilter(colorFilter);
            popupX.setImageDrawable(img);


            GradientDrawable background = (GradientDrawable) ((RelativeLayout) layout.findViewById(R.id.plusButtonBackgroundPopup)).getBackground();
            background.setColor(Color.parseColor("#dddddd"));
            RotateAnimation rotateAnimation = new RotateAnimation(0, 135,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnimation.setDuration(900);
            rotateAnimation.setFillAfter(true);
            popupX.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            popupX.startAnimation(rotateAnimation);
        }
        if (Build.VERSION.SDK_INT >= 11) {
            // Order in this list sets each button's place on the arc, starting with share.
            buttonsToDisplay.add(popupShare);
            buttonsToDisplay.add(popupFav);
            buttonsToDisplay.add(popupFont);
            if (ttsEnable.equals("1")) {
                buttonsToDisplay.add(popupTTS);
            }
            if (!translationAvailable.equals("0")) {
            }
            // The separation is 180 divided by (count minus 1), where count is the list size plus
            // 3 for the message and the two extra share buttons added later. Four buttons here
            // give 7, so 30 degrees, spreading seven buttons over 180 degrees; counts of 12 and
            // more all use 16.36.
            float numDegreesSeparation = 0f;
            if (buttonsToDisplay.size()+3 == 2) {
                numDegreesSeparation = 180f;
            } else if (buttonsToDisplay.size()+3 == 3) {
                numDegreesSeparation = 90f;
            } else if (buttonsToDisplay.size()+3 == 4) {
                numDegreesSeparation = 60f;
            } else if (buttonsToDisplay.size()+3 == 5) {
                numDegreesSeparation = 45f;
            } else if (buttonsToDisplay.size()+3 == 6) {
                numDegreesSeparation = 36f;
            } else if (buttonsToDisplay.size()+3 == 7) {
                numDegreesSeparation = 30f;
            } else if (buttonsToDisplay.size()+3 == 8) {
                numDegreesSeparation = 25.714285f;
            } else if (buttonsToDisplay.size()+3 == 9) {
                numDegreesSeparation = 22.5f;
            } else if (buttonsToDisplay.size()+3 == 10) {
                numDegreesSeparation = 20f;
            } else if (buttonsToDisplay.size()+3 == 11) {
                numDegreesSeparation = 18f;
            } else {
                numDegreesSeparation = 16.36f;
            }

            final float finalNumDegreesSeparation = numDegreesSeparation;
            final String finalType = type;
            // A touch outside the menu dismisses both popups with the button animation and returns
            // true to consume it. The static isCurrentlyAnimating flag blocks a second dismissal
            // while one is running.
            popup.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Log.d("POPUP", event.toString());
                    if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (twoCustomPopupWindow.isCurrentlyAnimating == false) {
                            twoCustomPopupWindow.isCurrentlyAnimating = true;
                            popup.dismiss(buttonsToDisplay, finalType, popupX);
                            opaquePopup.dismiss();
                        }
                        return true;
                    }
                    return false;
                }
            });

            // The long-click menu shows a larger cross icon on its close button.
            if (type.equals("longClick")) {
                Drawable img = context.getResources().getDrawable(R.drawable.menu_x_new_big);
                img.setColorFilter(colorFilter);
                popupX.setImageDrawable(img);
            }
            // Closing clears the click listener so a second tap cannot dismiss again, then closes
            // the layer.
            popupX.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if(Build.VERSION.SDK_INT >= 11) {
                        popup.dismiss(buttonsToDisplay, finalType, popupX);
                        popupX.setOnClickListener(null);
                    } else {
                        popup.dismiss();
                    }
                    opaquePopup.dismiss();
                }
            });

            // The speech icon shows "off" while the shared engine is speaking and "on" otherwise.
            if (ttsEnable != null) {
                if (ttsEnable.equals("1")) {
                    if (textToSpeech != null) {
                        if (textToSpeech.isSpeaking()) {
                            Drawable img = context.getResources().getDrawable(R.drawable.menu_tts_off_new_big);
                            img.setColorFilter(colorFilter);
                            popupTTS.setImageDrawable(img);
                        } else {
                            Drawable img = context.getResources().getDrawable(R.drawable.menu_tts_on_new_big);
                            img.setColorFilter(colorFilter);
                            popupTTS.setImageDrawable(img);
                        }
                    } else {
                        Drawable img = context.getResources().getDrawable(R.drawable.menu_tts_on_new_big);
                        img.setColorFilter(colorFilter);
                        popupTTS.setImageDrawable(img);
                    }
                    // Starts or stops the shared engine just like the page buttons, reading the
                    // article at the pager's current item.
                    popupTTS.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                Log.d("D", "ShareDebug Text To Speech Button Touched, ACTION_DOWN, doing share intent");
                                if (textToSpeech == null) {
                                    Drawable img = context.getResources().getDrawable(R.drawable.menu_tts_off_new_big);
                                    img.setColorFilter(colorFilter);
                                    popupTTS.setImageDrawable(img);

                                    textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                                        @Override
                                        public void onInit(int status) {
                                            // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
                                            if (status != TextToSpeech.ERROR) {
                                                articleContent = StringEscapeUtils.unescapeHtml(GI.get(position).getHtml_Body());
                                                speakText();
                                            }
                                        }
                                    });

                                } else {
                                    Drawable img = context.getResources().getDrawable(R.drawable.menu_tts_on_new_big);
                                    img.setColorFilter(colorFilter);
                                    popupTTS.setImageDrawable(img);
                                    stopText();
                                }
                            } else {
                                Log.d("D", "ShareDebug TTS Button Touched, skipping share, action is" + event.getAction());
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

            // The same 16, 22, 28, 34, 10 cycle, saved to defaultWebSize and applied to every
            // pager child through getViewPhone.
            Drawable img = context.getResources().getDrawable(R.drawable.menu_fontsize_new);
            img.setColorFilter(colorFilter);
            popupFont.setImageDrawable(img);
            popupFont.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (fontSize > 30) {
                        fontSize = 10;
                    } else {
                        fontSize += 6;
                    }
                    final SharedPreferences prefs = context.getSharedPreferences("enter2", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("defaultWebSize", fontSize);
                    editor.apply();
                    for (int o = 0; o < container.getChildCount(); o++) {
                        Log.d("D","12478 counter in getView " + o);
                        getViewPhone(position, container.getChildAt(o), container);}
                }
            });

            Drawable img1;
            // The favorite icon starts in the state stored in Favorites for the current item.
            if (Favorites.favorited(GI.get(position))) {
                img1 = context.getResources().getDrawable(R.drawable.menu_fav_new_big_selected);
                img1.setColorFilter(colorFilter);
                popupFav.setImageDrawable(img1);
            } else {
                img1 = context.getResources().getDrawable(R.drawable.menu_fav_new_big);
                img1.setColorFilter(colorFilter);
                popupFav.setImageDrawable(img1);
            }
            // On ACTION_DOWN, first redraws the page banner in the state it is about to take
            // (skipped when bannerImage is null, as from the phone expander), then toggles
            // Favorites and the menu icon.
            popupFav.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Log.d("D", "FavoritesDebug Favorites Button Touched, ACTION_DOWN");
                        if (Favorites.favorited(GI.get(position))) {
                            Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_banner);
                            Bitmap originalSelected = BitmapFactory.decodeResource(context.getResources(), R.drawable.banner_with_heart_not_selected_new_transp);
                            originalSelected = Bitmap.createScaledBitmap(originalSelected, mask.getWidth(), mask.getHeight(), true);
                            resultSelected = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Config.ARGB_8888);
                            Canvas mCanvas = new Canvas(resultSelected);
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                            paint.setXfermode(new PorterDuffXfermode(Mode.DST));
                            mCanvas.drawBitmap(originalSelected, 0, 0, null);
                            mCanvas.drawBitmap(mask, 0, 0, paint);
                            paint.setXfermode(null);

                            if (bannerImage != null) {
                                bannerImage.setImageBitmap(resultSelected);
                                bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);

                                Mode mMode = Mode.SRC_ATOP;
                                Drawable d = context.getResources().getDrawable(R.drawable.heart_banner);
                                d.setColorFilter(Color.parseColor("#FFFFFF"), mMode);
                                if (Build.VERSION.SDK_INT >= 16) {
                                    bannerImage.setBackground(d);
                                } else {
                                    bannerImage.setBackgroundDrawable(d);
                                }
                                bannerImage.setColorFilter(Color.parseColor(prefs.getString("SupportColor", "#000000")), mMode);
                            }

                        } else {
                            Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_banner);
                            Bitmap originalSelected = BitmapFactory.decodeResource(context.getResources(), R.drawable.banner_with_heart_selected_new_transp);
                            originalSelected = Bitmap.createScaledBitmap(originalSelected, mask.getWidth(), mask.getHeight(), true);
                            resultSelected = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Config.ARGB_8888);
                            Canvas mCanvas = new Canvas(resultSelected);
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                            paint.setXfermode(new PorterDuffXfermode(Mode.DST));
                            mCanvas.drawBitmap(originalSelected, 0, 0, null);
                            mCanvas.drawBitmap(mask, 0, 0, paint);
                            paint.setXfermode(null);

                            if (bannerImage != null) {
                                bannerImage.setImageBitmap(resultSelected);
                                bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);

                                Mode mMode = Mode.SRC_ATOP;
                                Drawable d = context.getResources().getDrawable(R.drawable.heart_banner);
                                d.setColorFilter(Color.parseColor("#FFFFFF"), mMode);
                                if (Build.VERSION.SDK_INT >= 16) {
                                    bannerImage.setBackground(d);
                                } else {
                                    bannerImage.setBackgroundDrawable(d);
                                }
                                bannerImage.setColorFilter(Color.parseColor(prefs.getString("SupportColor", "#000000")), mMode);
                            }
                        }

                        if (Favorites.favorited(GI.get(position))) {
                            Log.d("D", "FavoritesDebug Favorites button deleting already-favorited article");
                            Drawable temp = context.getResources().getDrawable(R.drawable.menu_fav_new_big);
                            temp.setColorFilter(colorFilter);
                            popupFav.setImageDrawable(temp);
                            Favorites.deleteFavorite(GI.get(position));
                        } else {
                            Log.d("D", "FavoritesDebug Favorites button adding new favorite");
                            Favorites.putFavorite(GI.get(position));

                            Drawable temp = context.getResources().getDrawable(R.drawable.menu_fav_new_big_selected);
                            temp.setColorFilter(colorFilter);
                            popupFav.setImageDrawable(temp);
                        }
                    } else {
                        Log.d("D", "FavoritesDebug Favorites Button Touched, action=" + event.getAction() + ", skipping save to favorites");
                    }
                    return false;
                }
            });



            final String baseCommentUrl = prefs.getString("baseCommentURL", "");
            final String appUrl = prefs.getString("appurl", "");
            final String appId = prefs.getString("appId", "");
            final String clientId = prefs.getString("clientId", "");
            final String siteId = prefs.getString("siteID", "");
            final String loadSecureUrl = prefs.getString("loadSecureURL", "");
            final String loadUrl = prefs.getString("loadURL", "");
            // When no comment settings exist, the message button opens the article's source link
            // in WebActivity and is hidden if the source is empty.
            if (baseCommentUrl.equals("") && appUrl.equals("") && appId.equals("") && clientId.equals("") && siteId.equals("") && loadSecureUrl.equals("") && loadUrl.equals("")) {
                if (GI.get(position).getSource().equals("")) {
                    popupMSG.setVisibility(View.GONE);
                } else {
                    img1 = context.getResources().getDrawable(R.drawable.menu_msg_new_big);
                    img1.setColorFilter(colorFilter);
                    popupMSG.setImageDrawable(img1);
                    buttonsToDisplay.add(popupMSG);
                    popupMSG.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if(!MainActivity.getInstance().checkConnectionState()) {
                                Log.d("D", "Not Connected No Comments");
                                Toast.makeText(context, "No Connectivity, please check connection to view and post comments", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent JR = new Intent(context, WebActivity.class);
                                Log.d("D", "1002 Putting " + GI.get(position).getSource());
                                JR.putExtra("URLTOLOAD", GI.get(position).getSource());
                                context.startActivity(JR);
                            }
                        }
                    });
                }
            } else {
                // With comment settings present, the message button opens the comments activity
                // and then closes the menu through the close button.
                img1 = context.getResources().getDrawable(R.drawable.menu_msg_new_big);
                img1.setColorFilter(colorFilter);
                popupMSG.setImageDrawable(img1);
                buttonsToDisplay.add(popupMSG);
                popupMSG.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(!MainActivity.getInstance().checkConnectionState()) {
                            Log.d("D", "Not Connected No Comments");
                            Toast.makeText(context, "No Connectivity, please check connection to view and post comments", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent JR = new Intent(context, janrainWebViewActivity.class);
                            Log.d("D", "1002 Putting " + GI.get(position).getFeed_id());
                            JR.putExtra("articleID", GI.get(position).getFeed_id());
                            context.startActivity(JR);
                            popupX.performClick();
                        }
                    }
                });
            }

            img = context.getResources().getDrawable(R.drawable.menu_share_new_big);
            img.setColorFilter(colorFilter);
            popupShare.setImageDrawable(img);
            // Share sends the source link as plain text on ACTION_DOWN.
            popupShare.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Log.d("D", "ShareDebug Share Button Touched, ACTION_DOWN, doing share intent");
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, GI.get(position).getSource());
                        context.startActivity(shareIntent);
                    } else {
                        Log.d("D", "ShareDebug Share Button Touched, skipping share, action is" + event.getAction());
                    }
                    return false;
                }
            });
            // The two extra share buttons take the last places on the arc.
            buttonsToDisplay.add(popupShare1);
            buttonsToDisplay.add(popupShare2);

            Log.d("D", "123654798 size = " + buttonsToDisplay.size());

            // Fan the buttons out on an arc around the menu button
            for (int i = 0; i < buttonsToDisplay.size(); ++i) {
                // Long-click menu: each button moves only, 200 pixels out at 90 + i x separation
                // degrees. With 30 degrees, i = 2 lies at 150 degrees, about (-173, 100).
                if (type.equals("longClick")){
                    double xC = (Math.cos(Math.toRadians(90f + (i * finalNumDegreesSeparation))))*200;
                    double yC = (Math.sin(Math.toRadians(90f + (i * finalNumDegreesSeparation))))*200;

                    AnimatorSet animSetXY = new AnimatorSet();
                    ObjectAnimator yO =  ObjectAnimator.ofFloat(buttonsToDisplay.get(i), "translationY", 0, (float)yC);
                    ObjectAnimator xO = ObjectAnimator.ofFloat(buttonsToDisplay.get(i), "translationX", 0, (float)xC);

                    animSetXY.playTogether(xO,yO);
                    animSetXY.setDuration(900);
                    // Each button starts 100 ms after the one before; the overshoot interpolator
                    // lets it pass its end point briefly.
                    animSetXY.setStartDelay(i * 100);
                    animSetXY.setInterpolator(new OvershootInterpolator());
                    animSetXY.start();
                } else if (!type.equals("longClick")){
                    // Header menu: a radius of 250, with scale and alpha rising from 0. Angle 90
                    // points straight down, since positive translationY moves down; with 30
                    // degrees, i = 3 sits at 180 degrees, (-250, 0), and i = 6 straight up.
                    double xC = (Math.cos(Math.toRadians(90f + (i * finalNumDegreesSeparation))))*250;
                    double yC = (Math.sin(Math.toRadians(90f + (i * finalNumDegreesSeparation))))*250;

                    AnimatorSet animSetXY = new AnimatorSet();
                    ObjectAnimator yCoord =  ObjectAnimator.ofFloat(buttonsToDisplay.get(i), "translationY", 0, (float)yC);
                    ObjectAnimator xCoord = ObjectAnimator.ofFloat(buttonsToDisplay.get(i), "translationX", 0, (float)xC);
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(buttonsToDisplay.get(i), "scaleX", 0, 1);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(buttonsToDisplay.get(i), "scaleY", 0, 1);
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(buttonsToDisplay.get(i), "alpha", 0f, 1f);

                    // This local shadows the static psn and fixes the index for the listener.
                    final int psn = i;
                    alpha.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Makes the button visible when its fade starts, because it may have
                            // been hidden before the menu opened.
                            buttonsToDisplay.get(psn).setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onAnimationEnd(Animator animatin) {}

                        @Override
                        public void onAnimationCancel(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });


                    animSetXY.playTogether(xCoord, yCoord, scaleX, scaleY, alpha);
                    animSetXY.setDuration(900);
                    // The same 100 ms stagger per button, each animation lasting 900 ms with
                    // overshoot.
                    animSetXY.setStartDelay(i * 100);
                    animSetXY.setInterpolator(new OvershootInterpolator());
                    animSetXY.start();

                }
            }
        }
    }
}
