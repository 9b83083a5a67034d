/*
 * Builds and manages the pages of a swipeable article reader, one page for each entry in the
 * shared SharedVariables.itemRef2 list, with a tablet layout or a phone layout chosen by
 * MainActivity.isTablet. instantiateItem inflates a page and fills it with the item's title,
 * category, relative age, byline, image and HTML body. It also wires the share, favorite, comment,
 * font-size and link handlers, and it can start paywall validation based on a page counter kept
 * for the whole process. setPrimaryItem records the page in front, and finishUpdate then sets
 * network-failure fallbacks on that page's three ad slots, requests ads for slots not yet
 * measured, and saves a snapshot of the square in-story ad to app storage for those fallbacks to
 * reuse. Font changes are saved in the enter2 preferences and pushed to every attached page
 * through getView or getViewPhone, and the static paywall app id and threshold should be set
 * before pages are created.
 */
package com.telsavio.gridview.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

import com.applidium.shutterbug.FetchableImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.Database.Favorites;
import com.telsavio.gridview.app.janrain.janrainWebViewActivity;
import com.telsavio.gridview.app.model.GridItem;
import com.telsavio.paywall.PaywallValidateTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A PagerAdapter whose page objects are the inflated root views themselves. isViewFromObject and
 * destroyItem cast those objects to LinearLayout, so both the readingactivity and
 * readingactivityphone layouts need a LinearLayout root. The page count and content come from the
 * static item list rather than from adapter fields, so code that changes that list should call
 * notifyDataSetChanged.
 */
public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Used for preferences, file storage, inflation and every startActivity call in the listeners.
     * None of those intents adds FLAG_ACTIVITY_NEW_TASK, so an Activity context is expected here.
     */
    Context context;
    String[] rank;
    String[] country;
    String[] population;
    int[] flag;
    /**
     * Shared by all pages. Each instantiateItem call reloads it from the defaultWebSize
     * preference, and both font buttons step it and write it back, so it tracks the stored size
     * rather than the size of any single page.
     */
    int fontSize;
    LayoutInflater inflater;

    public int mZoom = 40;
    public int mOldZoom = 40;
    /**
     * Set only by the tablet branch of instantiateItem, so it holds the most recently inflated
     * tablet page. The tablet font button looks up its WebView through this field.
     */
    public View itemView = null;

    /**
     * Zero until setPaywallThreshold is called. The counter is incremented before it is compared,
     * so with zero the count check passes on the very first page, and validation then depends only
     * on the favorite check and the enabled flag.
     */
    static int paywallThreshold;
    /**
     * Passed as the first argument to each PaywallValidateTask that instantiateItem starts. It is
     * set through setPaywallAppId.
     */
    static public String paywallAppId;

    /**
     * Index given to the constructor. finishUpdate uses it to pick the item whose category name
     * becomes the section value of every ad request.
     */
    int position;

    /**
     * Formats an article timestamp as an eight-digit day for the paywall content id, using the
     * device's default time zone. SimpleDateFormat is not thread-safe, and this shared instance is
     * called only from instantiateItem, which the pager runs on the main thread.
     */
    static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    /**
     * Stores the context and the starting index. instantiateItem replaces the inflater made here
     * with a fresh one on each call, so nothing depends on this one.
     */
    public ViewPagerAdapter(Context context, int position) {
        this.context = context;
        this.position = position;

        inflater = (LayoutInflater) LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reads the size of the shared list on every call, so the page count follows that list.
        // ViewPager compares this value with its cached count and throws IllegalStateException if
        // the list changed without notifyDataSetChanged.
        return SharedVariables.itemRef2.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        if (view instanceof PublisherAdView) {
            Log.d("D", "14587 22 View is a publisher view");
        }
        // Pages are matched by identity, because the object returned from instantiateItem is the
        // page view itself. The cast throws ClassCastException if a page object is not a
        // LinearLayout.
        return view == ((LinearLayout) object);
    }

    private boolean isItemAnAd(int position) {
        return position == 0 || position == getCount() - 1;
    }

    /**
     * Applies the stored font size to one tablet page's article WebView and returns that same
     * view. The tablet font button calls this for each pager child right after apply() has put the
     * new value into the shared preferences object, so the read here already sees it. The fallback
     * of 25 applies only when the key has never been written.
     */
    public View getView(int position, View convertView, ViewGroup container) {
        Log.d("D", "12478 in get view 1");
        final ArrayList<GridItem> itemRef2 = SharedVariables.itemRef2;
        SharedPreferences prefs = this.context.getSharedPreferences("enter2", 0);
        Log.d("D", "12478 font size = " + prefs.getInt("defaultWebSize", 25));

        // convertView must contain the tablet WebView id. On a view without it, findViewById
        // returns null and the next line throws NullPointerException.
        WebView ArticleText = ((WebView) convertView.findViewById(R.id.textReadingWebView));
        ArticleText.getSettings().setDefaultFontSize(prefs.getInt("defaultWebSize", 25));


        Log.d("D", "12478 in get view 5");
        return convertView;
    }

    /**
     * Phone counterpart of getView. It does the same preference read but looks up the phone
     * layout's WebView id, so it works on pages inflated from readingactivityphone. The phone font
     * button calls it for each pager child.
     */
    public View getViewPhone(int position, View convertView, ViewGroup container) {
        Log.d("D", "12478 in get view 1");
        final ArrayList<GridItem> itemRef2 = SharedVariables.itemRef2;
        SharedPreferences prefs = this.context.getSharedPreferences("enter2", 0);
        Log.d("D", "12478 font size = " + prefs.getInt("defaultWebSize", 25));

        WebView ArticleText = ((WebView) convertView.findViewById(R.id.textReadingWebViewPhone));
        ArticleText.getSettings().setDefaultFontSize(prefs.getInt("defaultWebSize", 25));


        Log.d("D", "12478 in get view 5");
        return convertView;
    }

    public View getView2(int position, View convertView, ViewGroup container) {
        Log.d("D", "12478 in get view 1");

        if (convertView instanceof PublisherAdView) {
            Log.d("D", "12478 I am reusing an ad");
        }

        try {
            Log.d("D", "12478 in get view 2");
            PublisherAdView blah = (PublisherAdView) convertView.findViewById(R.id.topArticleAd);
            Log.d("D", "12478 in get view 3");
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
     * ViewPager calls this with the page now in front during the same update pass, before
     * finishUpdate closes it. finishUpdate therefore reads primaryItem to find the page whose ads
     * it should handle.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryItem = object;
    }

    /**
     * Removes a global layout listener only from an observer that is still alive, because calling
     * remove on a dead observer throws IllegalStateException. A null observer means the listener
     * never recorded one. removeGlobalOnLayoutListener is the older name of
     * removeOnGlobalLayoutListener and still works on later API levels.
     */
    private static void removeLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (observer != null && observer.isAlive()) {
            observer.removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * Closes a stream that may be null because its constructor threw. A failure on close is
     * printed and swallowed, so the finally block around the snapshot write never throws from
     * here.
     */
    private static void closeStream(FileOutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after each ViewPager update pass. It picks the front page and gives each of its three
     * ad slots a listener that shows a saved image on network failure. It then loads ads into
     * slots that have not been measured yet, or hides all three slots when no top ad parameter is
     * stored. The outer catch logs and swallows every exception, so a page without the expected ad
     * views, or an empty container where getChildAt(0) is null, only produces a log line.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        Log.d("D", "14587 22 Finished Update");


        try {
            Log.d("D", "14587 22 looking for child = " + container.getChildCount());
            // Prefers the object set by setPrimaryItem. Before any primary item exists, it falls
            // back to the container's first child, which need not be the visible page.
            final View page = primaryItem instanceof View ? (View) primaryItem : container.getChildAt(0);

            PublisherAdView bannerArticleTop = null;
            PublisherAdView bannerArticleBottom = null;
            PublisherAdView bottomInStoryAd = null;


            PublisherAdView toparticlebanneradphone = null;
            PublisherAdView bottombannerarticlephone = null;
            PublisherAdView bottominstoryadphone = null;


            // Tablet and phone layouts use different ad view ids. Only the three variables for the
            // current layout are filled here; the other three stay null and are not touched below.
            if (MainActivity.isTablet) {
                bannerArticleTop = ((PublisherAdView) page.findViewById(R.id.topArticleAd));

                final PublisherAdView finalBannerArticleTop = bannerArticleTop;

                // A listener is set on every finishUpdate pass. setAdListener replaces the
                // previous listener, so each slot has only one active listener.
                bannerArticleTop.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        // 2 is the Google Mobile Ads network-error code,
                        // AdRequest.ERROR_CODE_NETWORK_ERROR. Other failures leave the slot as it
                        // is. A network failure shows bannerTop.png from app storage as the slot
                        // background if that file exists.
                        if (errorCode == 2) {
                            Log.d("D", "145888 Failed to load with Error Code 2 Need to load a cached advertisement");
                            File topBannerSpace = new File(context.getFilesDir() + "/bannerTop.png");

                            if (topBannerSpace.exists()) {
                                Drawable topBan = Drawable.createFromPath(context.getFilesDir() + "/bannerTop.png");
                                finalBannerArticleTop.setBackground(topBan);
                            }
                        }
                    }
                });

                // The bottom banner gets the same network-failure fallback as the top slot, but it
                // reads bannerBottom.png.
                bannerArticleBottom = ((PublisherAdView) page.findViewById(R.id.bottomArticleAd));

                final PublisherAdView finalBannerArticleBottom = bannerArticleBottom;

                bannerArticleBottom.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        if (errorCode == 2) {
                            Log.d("D", "145888 Failed to load with Error Code 2 Need to load a cached advertisement");
                            File topBannerSpace = new File(context.getFilesDir() + "/bannerBottom.png");

                            if (topBannerSpace.exists()) {
                                Drawable bottomBan = Drawable.createFromPath(context.getFilesDir() + "/bannerBottom.png");
                                finalBannerArticleBottom.setBackground(bottomBan);
                            }
                        }
                    }
                });



                // The in-story slot falls back to SquareAd.png, which is the snapshot written by
                // the layout listener further down in this method.
                bottomInStoryAd= ((PublisherAdView) page.findViewById(R.id.bottomInStoryAd));

                final PublisherAdView finalBottomInStoryAd = bottomInStoryAd;

                bottomInStoryAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        if (errorCode == 2) {
                            Log.d("D", "145888 Failed to load with Error Code 2 Need to load a cached advertisement");
                            File topBannerSpace = new File(context.getFilesDir() + "/SquareAd.png");

                            if (topBannerSpace.exists()) {
                                Drawable inStoryAd = Drawable.createFromPath(context.getFilesDir() + "/SquareAd.png");
                                finalBottomInStoryAd.setBackground(inStoryAd);
                            }
                        }
                    }
                });


            } else {
                // Phone slots get the same three fallbacks as the tablet slots and read the same
                // three files, so one saved image serves both layouts.
                toparticlebanneradphone = ((PublisherAdView) page.findViewById(R.id.toparticlebanneradphone));

                final PublisherAdView finalToparticlebanneradphone = toparticlebanneradphone;

                toparticlebanneradphone.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        if (errorCode == 2) {
                            Log.d("D", "145888 Failed to load with Error Code 2 Need to load a cached advertisement");
                            File topBannerSpace = new File(context.getFilesDir() + "/bannerTop.png");

                            if (topBannerSpace.exists()) {
                                Drawable topBan = Drawable.createFromPath(context.getFilesDir() + "/bannerTop.png");
                                finalToparticlebanneradphone.setBackground(topBan);
                            }
                        }
                    }
                });

                bottombannerarticlephone= ((PublisherAdView) page.findViewById(R.id.bottombannerarticlephone));

                final PublisherAdView finalBottombannerarticlephone = bottombannerarticlephone;

                bottombannerarticlephone.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        if (errorCode == 2) {
                            Log.d("D", "145888 Failed to load with Error Code 2 Need to load a cached advertisement");
                            File topBannerSpace = new File(context.getFilesDir() + "/bannerBottom.png");

                            if (topBannerSpace.exists()) {
                                Drawable bottomBan = Drawable.createFromPath(context.getFilesDir() + "/bannerBottom.png");
                                finalBottombannerarticlephone.setBackground(bottomBan);
                            }
                        }
                    }
                });



                bottominstoryadphone = ((PublisherAdView) page.findViewById(R.id.bottominstoryadphone));

                final PublisherAdView finalBottominstoryadphone = bottominstoryadphone;

                bottominstoryadphone.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        if (errorCode == 2) {
                            Log.d("D", "145888 Failed to load with Error Code 2 Need to load a cached advertisement");
                            File topBannerSpace = new File(context.getFilesDir() + "/SquareAd.png");

                            if (topBannerSpace.exists()) {
                                Drawable inStoryAd = Drawable.createFromPath(context.getFilesDir() + "/SquareAd.png");
                                finalBottominstoryadphone.setBackground(inStoryAd);
                            }
                        }
                    }
                });



            }

            Log.d("D", "14587 22 looking for child 2");
            SharedPreferences prefs = this.context.getSharedPreferences(
                    "enter2", 0);

            // Each request carries a pos extra and a section extra, and the section comes from the
            // item at the constructor's index. The in-story bundle reuses the top slot's
            // topAdParam value for pos, falling back to atf. The bottom banner uses bottomAdParam,
            // falling back to btf.
            Bundle bundleTop = new Bundle();
            bundleTop.putString("pos", prefs.getString("topAdParam", "atf"));
            bundleTop.putString("section", SharedVariables.itemRef2.get(position).getCategoryName());

            Bundle bundlebottomStory = new Bundle();
            bundlebottomStory.putString("pos", prefs.getString("topAdParam", "atf"));
            bundlebottomStory.putString("section", SharedVariables.itemRef2.get(position).getCategoryName());

            Bundle bundleBottom = new Bundle();
            bundleBottom.putString("pos", prefs.getString("bottomAdParam", "btf"));
            bundleBottom.putString("section", SharedVariables.itemRef2.get(position).getCategoryName());



            Log.d("D", "14587 22 looking for child 3");
            try {
                Log.d("D", "14587 22 looking for child 4");
                // An empty or missing topAdParam turns ads off for the page, and the else branch
                // hides all three slots instead of loading them. Only this key is checked,
                // including for the bottom slot.
                if (!((prefs.getString("topAdParam", "")).equals(""))) {
                    if (MainActivity.isTablet) {
                        Log.d("D", "14587 22 looking for child 5");
                        // A measured width of 0 means the slot has not been through a layout pass
                        // yet, which is true of a freshly inflated page. Once the slot has been
                        // measured, later finishUpdate calls skip the load, so moving between
                        // pages that are already laid out does not request their ads again.
                        if (bannerArticleTop.getMeasuredWidth() == 0) {
                            Log.d("D", "14587 22 Bottom Ad info = " + bannerArticleTop.getId() + " " + bannerArticleTop.getMeasuredWidth() + " " + bannerArticleTop.getResources());
                            bannerArticleTop.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundleTop)).build());
                        }


                        if (bannerArticleBottom.getMeasuredWidth() == 0) {
                            Log.d("D", "14587 22 Bottom Ad info = " + bannerArticleBottom.getId() + " " + bannerArticleBottom.getMeasuredWidth() + " " + bannerArticleBottom.getResources());
                            bannerArticleBottom.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundleBottom)).build());
                        }

                        if (bottomInStoryAd.getMeasuredWidth() == 0) {
                            Log.d("D", "14587 22 Bottom Ad info = " + bottomInStoryAd.getId() + " " + bottomInStoryAd.getMeasuredWidth() + " " + bottomInStoryAd.getResources());
                            bottomInStoryAd.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundlebottomStory)).build());

                            final PublisherAdView finalBottomInStoryAd1 = bottomInStoryAd;

                            // A global layout listener is added on each load. It removes itself
                            // once a usable snapshot exists or the page has been detached.
                            bottomInStoryAd.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                ViewTreeObserver attachedObserver;

                                @Override
                                public void onGlobalLayout() {
                                    // A detached view has no window token, and the listener then
                                    // removes itself from the last observer it recorded. If this
                                    // happens on the very first call, attachedObserver is still
                                    // null, so nothing is removed and the listener stays where it
                                    // was added.
                                    if (finalBottomInStoryAd1.getWindowToken() == null) {
                                        removeLayoutListener(attachedObserver, this);
                                        return;
                                    }
                                    // Saved so that later removal targets the observer of the
                                    // attached hierarchy. An observer obtained before attach is
                                    // merged into the window's observer and is no longer alive.
                                    attachedObserver = finalBottomInStoryAd1.getViewTreeObserver();
                                    Log.d("D", "14587 33 Bottom Ad GLOBAL LAYOUT CHANGE");

                                    File squareAdFile = new File(context.getFilesDir() + "/SquareAd.png");
                                    // lastModified returns 0 for a missing file. The age test
                                    // below is then huge, and delete runs on a file that is not
                                    // there, which has no effect.
                                    long lastModifiedSquareAdFile = squareAdFile.lastModified();

                                    Log.d("D", "14587 33 Time Modified = " + ((System.currentTimeMillis()/1000) - lastModifiedSquareAdFile));
                                    Log.d("D", "14587 33 System.currentTimeMillis() = " + System.currentTimeMillis() + " lastModifiedSquareAdFile = " + lastModifiedSquareAdFile +
                                            " Difference = " + (System.currentTimeMillis() - lastModifiedSquareAdFile));

                                    // 86400000 ms is 24 hours, so a snapshot older than a day is
                                    // deleted and a fresh one is taken. For example, a file
                                    // written 25 hours ago has an age of 90000000 ms and is
                                    // removed.
                                    if (System.currentTimeMillis() - lastModifiedSquareAdFile > 86400000) {
                                        squareAdFile.delete();
                                    }

                                    // A snapshot is taken when no file exists or the file is
                                    // smaller than 20000 bytes. Because this check runs on every
                                    // layout pass, a file under that size is replaced on later
                                    // passes until one reaches 20000 bytes.
                                    if (!squareAdFile.exists() || squareAdFile.length() < 20000) {
                                        Log.d("D", "14587 33 Taking image of squareadfile");
                                        finalBottomInStoryAd1.buildDrawingCache();
                                        Bitmap squareAdFileBitmap = finalBottomInStoryAd1.getDrawingCache();
                                        if (squareAdFileBitmap == null) {
                                            return;
                                        }

                                        // The stream opens the same path the fallback listeners
                                        // read, so each write replaces the earlier snapshot for
                                        // both layouts.
                                        FileOutputStream out = null;
                                        try {
                                            Log.d("D", "14587 33 Saving Image");
                                            out = new FileOutputStream(context.getFilesDir() + "/SquareAd.png");
                                            // PNG is lossless, so the quality value of 90 has no
                                            // effect on the output. getDrawingCache can return
                                            // null for a view that is not yet drawn; that case
                                            // returns above and is retried on a later pass.
                                            squareAdFileBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } finally {
                                            closeStream(out);
                                        }
                                    }
                                    // Only a snapshot of at least 20000 bytes ends the listener.
                                    // Until then it keeps running on every layout pass of the
                                    // window.
                                    if (squareAdFile.exists() && squareAdFile.length() >= 20000) {
                                        removeLayoutListener(attachedObserver, this);
                                    }
                                }
                            });
                        }
                    } else {
                        Log.d("D", "14587 22 looking for child 6");
                        // Same load checks as the tablet branch, using the three phone slot ids.
                        if (toparticlebanneradphone.getMeasuredWidth() == 0) {
                            Log.d("D", "14587 22 looking for child 7");
                            Log.d("D", "14587 22 Bottom Ad info = " + toparticlebanneradphone.getId() + " " + toparticlebanneradphone.getMeasuredWidth() + " " + toparticlebanneradphone.getResources());
                            toparticlebanneradphone.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundleTop)).build());
                        }


                        if (bottombannerarticlephone.getMeasuredWidth() == 0) {
                            Log.d("D", "14587 22 looking for child 8");
                            Log.d("D", "14587 22 Bottom Ad info = " + bottombannerarticlephone.getId() + " " + bottombannerarticlephone.getMeasuredWidth() + " " + bottombannerarticlephone.getResources());
                            bottombannerarticlephone.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundleBottom)).build());
                        }

                        if (bottominstoryadphone.getMeasuredWidth() == 0) {
                            Log.d("D", "14587 22 looking for child 9");
                            Log.d("D", "14587 22 Bottom Ad info = " + bottominstoryadphone.getId() + " " + bottominstoryadphone.getMeasuredWidth() + " " + bottominstoryadphone.getResources());
                            bottominstoryadphone.loadAd(new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(bundlebottomStory)).build());

                            final PublisherAdView bottominstoryadphone1 = bottominstoryadphone;

                            // Same snapshot logic as the tablet listener, writing to the same
                            // SquareAd.png file.
                            bottominstoryadphone.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                ViewTreeObserver attachedObserver;

                                @Override
                                public void onGlobalLayout() {
                                    if (bottominstoryadphone1.getWindowToken() == null) {
                                        removeLayoutListener(attachedObserver, this);
                                        return;
                                    }
                                    attachedObserver = bottominstoryadphone1.getViewTreeObserver();
                                    Log.d("D", "14587 33 Bottom Ad GLOBAL LAYOUT CHANGE");

                                    File squareAdFile = new File(context.getFilesDir() + "/SquareAd.png");
                                    long lastModifiedSquareAdFile = squareAdFile.lastModified();

                                    Log.d("D", "14587 33 Time Modified = " + ((System.currentTimeMillis()/1000) - lastModifiedSquareAdFile));
                                    Log.d("D", "14587 33 System.currentTimeMillis() = " + System.currentTimeMillis() + " lastModifiedSquareAdFile = " + lastModifiedSquareAdFile +
                                            " Difference = " + (System.currentTimeMillis() - lastModifiedSquareAdFile));

                                    if (System.currentTimeMillis() - lastModifiedSquareAdFile > 86400000) {
                                        squareAdFile.delete();
                                    }

                                    if (!squareAdFile.exists() || squareAdFile.length() < 20000) {
                                        Log.d("D", "14587 33 Taking image of squareadfile");
                                        bottominstoryadphone1.buildDrawingCache();
                                        Bitmap squareAdFileBitmap = bottominstoryadphone1.getDrawingCache();
                                        if (squareAdFileBitmap == null) {
                                            return;
                                        }

                                        FileOutputStream out = null;
                                        try {
                                            Log.d("D", "14587 33 Saving Image");
                                            out = new FileOutputStream(context.getFilesDir() + "/SquareAd.png");
                                            squareAdFileBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } finally {
                                            closeStream(out);
                                        }
                                    }
                                    if (squareAdFile.exists() && squareAdFile.length() >= 20000) {
                                        removeLayoutListener(attachedObserver, this);
                                    }
                                }
                            });

                        }

                    }
                } else {
                    // no ad parameter configured, so hide the ad slots
                    if (MainActivity.isTablet) {
                        bannerArticleTop.setVisibility(View.GONE);
                        bannerArticleBottom.setVisibility(View.GONE);
                        bottomInStoryAd.setVisibility(View.GONE);
                    } else {
                        toparticlebanneradphone.setVisibility(View.GONE);
                        bottombannerarticlephone.setVisibility(View.GONE);
                        bottominstoryadphone.setVisibility(View.GONE);
                    }
                }


            } catch (RejectedExecutionException e) {
                // An executor throws RejectedExecutionException when it refuses a task. That
                // exception is logged here under its own message, while every other exception from
                // this block goes to the outer catch.
                Log.d("D", "14587 22 Banner Article Bottom Rejection " + e);
            }

        } catch (Exception e) {
            Log.d("D", "14587 22 Broke " + e);
        }
    }

    /**
     * Creates the page for one list index, adds it to the container and returns the page view,
     * which also serves as the page's key. The counter increment and any paywall validation happen
     * before any view work. Both branches take their colors and font size from the enter2
     * preferences.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Log.d("D", "PaywallDebug ViewPagerAdaper.instantiateItem reached, position " + position);

        //because the final variable is used in an inner class
        final ArrayList<GridItem> GI = SharedVariables.itemRef2;
        final int positionForInner = position;

        // Counts page creations, not page views. ViewPager also creates neighboring offscreen
        // pages, and a page that is destroyed and later recreated counts again.
        SharedVariables.readingActivityInstantiateCount++;

        if (GI.get(position).getCategoryName().equals("Today's Paper")) {
            Log.d("D", "1002 today's Paper");
        }

        //if we are over the readingActivityInstantiateCount threshold AND
        //this article has *not* been favorited AND the paywall is enabled
        //then perform validation immediately
        if (SharedVariables.readingActivityInstantiateCount >= paywallThreshold &&
                !Favorites.favorited(GI.get(position)) &&
                SharedVariables.isPaywallEnabled) {

            // The content id is the item's last_update, read as Unix seconds and formatted as
            // yyyyMMdd, followed by news/fullstory, the category name and the feed id, all joined
            // by slashes. For example, last_update 86400 in a UTC zone with category Sports and
            // feed id 42 gives 19700102/news/fullstory/Sports/42. A non-numeric last_update throws
            // NumberFormatException here, outside any try block.
            long unixSeconds = Long.valueOf(GI.get(position).getLast_update());

            Date dateUnix = new Date(unixSeconds*1000);
            String date = sdf.format(dateUnix);

            String ACI = date.replaceAll("/","") + "/news/fullstory/" + GI.get(position).getCategoryName() + "/" + GI.get(position).getFeed_id();

            Log.d("D", "PaywallDebug ViewPagerAdapter.instantiateItem " + position + " count is " + SharedVariables.readingActivityInstantiateCount +
                    ", performing validation here for ACI " + ACI);

            // Validation runs asynchronously with four string arguments. instantiateItem does not
            // wait for the result and builds the page either way.
            new PaywallValidateTask().execute(paywallAppId,
                    ACI,
                    "true",
                    "true");
        } else {
            Log.d("D", "PaywallDebug ViewPagerAdapter.instantiateItem " + position + " count is " + SharedVariables.readingActivityInstantiateCount + ", favorited is " + Favorites.favorited(GI.get(position))+ ", skipping validation here");
        }

        // Mode 0 is MODE_PRIVATE. getView, getViewPhone and finishUpdate read the same enter2
        // file, so font size and ad parameters agree across all of them.
        final SharedPreferences prefs = this.context.getSharedPreferences("enter2", 0);

        //tablet vs phone
        if (MainActivity.isTablet) {

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot set to false, so the view comes back unattached. It is
            // added to the pager explicitly just before the return.
            itemView = inflater.inflate(R.layout.readingactivity, container,
                    false);
            Log.d("D", "1002 position in inflator = " + position + " " + GI.get(position).getTitle());

            LinearLayout topBox = (LinearLayout) itemView.findViewById(R.id.topArticleBox);
            // Stored color values go through Color.parseColor, which throws
            // IllegalArgumentException for a string it cannot parse. Nothing in this method
            // catches that, so a bad stored color makes instantiateItem fail.
            topBox.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));

            TextView lss = (TextView) itemView.findViewById(R.id.leftSideSpacer);
            TextView rss = (TextView) itemView.findViewById(R.id.rightSideSpacer);
            lss.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
            rss.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));

            ImageButton commentsButton = (ImageButton) itemView.findViewById(R.id.commentsButton);

            // Comments need a connection. When offline, a toast is shown. When online, the comment
            // activity opens with the item's feed id as articleID; positionForInner and position
            // hold the same value.
            commentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!MainActivity.getInstance().checkConnectionState()) {
                        Log.d("D", "Not Connected No Comments");

                        Toast.makeText(ViewPagerAdapter.this.context,
                                "No Connectivity, please check connection to view and post comments",
                                Toast.LENGTH_SHORT).show();

                    } else {
                        Intent JR = new Intent(ViewPagerAdapter.this.context, janrainWebViewActivity.class);
                        Log.d("D", "1002 Putting " + GI.get(positionForInner).getFeed_id());
                        JR.putExtra("articleID", GI.get(positionForInner).getFeed_id());
                        ViewPagerAdapter.this.context.startActivity(JR);
                    }
                }
            });

            final ImageButton favoriteButton = (ImageButton) itemView.findViewById(R.id.favoriteStar);

            // The star's first state comes from the favorites store. The touch handler below
            // queries the store again on each press instead of keeping a local flag, so every
            // press toggles against the stored state.
            if (Favorites.favorited(GI.get(position))) {
                favoriteButton.setBackgroundResource(R.drawable.star_on);
            } else {
                favoriteButton.setBackgroundResource(R.drawable.star_off);
            }

            favoriteButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The toggle runs only on ACTION_DOWN, so one tap flips the favorite once,
                    // even though the same gesture also delivers MOVE and UP events. Returning
                    // false leaves the event unconsumed, so the button's own touch handling still
                    // runs.
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        //Favorite action button was touched
                        Log.d("D", "FavoritesDebug Favorites Button Touched, ACTION_DOWN");
                        if (Favorites.favorited(GI.get(position))) {
                            //already in favorites, so delete it from database
                            Log.d("D", "FavoritesDebug Favorites button deleting already-favorited article");
                            Favorites.deleteFavorite(GI.get(position));
                            favoriteButton.setBackgroundResource(R.drawable.star_off);
                        } else {
                            //not in favorites, add it to database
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

            ImageButton shareButton = (ImageButton) itemView.findViewById(R.id.shareButton);

            // On touch-down, sends the item's source string as plain text through ACTION_SEND.
            // startActivity throws ActivityNotFoundException if no app on the device handles that
            // intent.
            shareButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        Log.d("D", "ShareDebug Share Button Touched, ACTION_DOWN, doing share intent");
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, GI.get(position).getSource());
                        ViewPagerAdapter.this.context.startActivity(shareIntent);
                    } else {
                        Log.d("D", "ShareDebug Share Button Touched, skipping share, action is" + event.getAction());
                    }
                    return false; //false means other handles will be called
                }
            });

            TextView textCategoryArticle = (TextView) itemView.findViewById(R.id.textSectionArticle);
            textCategoryArticle.setText(GI.get(position).getCategoryName());
            textCategoryArticle.setTextColor(Color.WHITE);

            try {
                TextView articleDate = (TextView) itemView.findViewById(R.id.textDateArticle);

                // Computes a relative age. last_update is in Unix seconds and is subtracted from
                // the current time in seconds, then integer division truncates the result. For
                // example, 3000 s is 50 minutes and shows 50m Ago; 5400 s is 1 hour and shows 1h
                // Ago; 200000 s is 55 hours, or 2 days, and shows 2d Ago. A future timestamp gives
                // a negative difference, which falls into the minutes branch.
                long unixSeconds = Long.valueOf(GI.get(position).getLast_update());
                Date date = new Date(unixSeconds * 1000);

                long unixSecondsDif = System.currentTimeMillis()/1000 - unixSeconds;

                Log.d("D", "1245 Time " + (System.currentTimeMillis() / 1000) + " - " + unixSeconds + " = " + unixSecondsDif);

                int TimeInMinutes = (int) ((unixSecondsDif / 60));
                int TimeInHours = (int) (unixSecondsDif / 60/ 60);
                int TimeInDays = TimeInHours / 24;
                String formatedDate = "";

                if (TimeInHours < 1) {
                    formatedDate = String.valueOf(TimeInMinutes) + "m Ago";
                } else if (TimeInHours < 24) {
                    formatedDate = String.valueOf(TimeInHours) + "h Ago";
                } else {
                    if (String.valueOf(TimeInDays).equals("1")) {
                        formatedDate = String.valueOf(TimeInDays) + "d Ago";
                    } else {
                        formatedDate = String.valueOf(TimeInDays) + "d Ago";
                    }

                }
                articleDate.setText(formatedDate);
                articleDate.setTextColor(Color.WHITE);
            } catch (Exception e) {
                Log.d("D", "Unix Date Thing Broke");
            }

            TextView textTitleArticle = (TextView) itemView
                    .findViewById(R.id.textTitleArticle);


            // Titles may contain HTML markup or entities, and Html.fromHtml renders them as styled
            // text. The tablet title is limited to three lines.
            textTitleArticle.setText(Html.fromHtml(GI.get(position).getTitle()));
            Log.d("D", "14587 22 1 Density = " + MainActivity.screenDensity);
            textTitleArticle.setMaxLines(3);
            textTitleArticle.setTextColor(Color.WHITE);
            textTitleArticle.setGravity(Gravity.CENTER_VERTICAL);


            TextView articleByline = (TextView) itemView
                    .findViewById(R.id.byline);
            articleByline.setText(GI.get(position).getByline());
            articleByline.setTextSize(12);
            articleByline.setTextColor(Color.WHITE);
            articleByline.setGravity(Gravity.CENTER_VERTICAL);

            articleByline.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0){
                    String text = GI.get(position).getByline();
                    // Finds address-like tokens in the byline, ignoring case. A HashSet keeps no
                    // insertion order, so when there are several addresses, the one taken by
                    // toArray()[0] is not necessarily the first in the text. With no match, the
                    // tap does nothing.
                    Pattern p = Pattern.compile("\\b[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}\\b", Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(text);
                    Set<String> emails = new HashSet<>();
                    while (m.find()) {
                        emails.add(m.group());
                    }
                    if(emails.size() > 0) {
                        Log.d("D", "1478 Email Intent " + emails.toString());
                        Intent i = new Intent(android.content.Intent.ACTION_SEND);
                        i.setType("plain/text");
                        i.putExtra(android.content.Intent.EXTRA_EMAIL,
                                new String[] { (String) emails.toArray()[0] });
                        ViewPagerAdapter.this.context.startActivity(Intent.createChooser(i, "Send mail..."));
                    }
                }
            });

            // CookieManager is a singleton for the whole process, so enabling cookies here affects
            // every WebView in the app.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            final ObservableWebView ArticleText = (ObservableWebView) itemView.findViewById(R.id.textReadingWebView);
            ArticleText.setBackgroundColor(Color.parseColor(prefs.getString("BgColor", "#FFFFFF")));

            // setWebContentsDebuggingEnabled exists from API 19 and is static. Once any tablet
            // page of a debuggable build is created, every WebView in the process can be
            // inspected.
            if (Build.VERSION.SDK_INT >= 19
                    && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                ObservableWebView.setWebContentsDebuggingEnabled(true);
            }

            ArticleText.setWebViewClient(new WebViewClient() {

                // Every link tapped in the article opens WebActivity with its URL in URLTOLOAD.
                // Returning true stops the article WebView from navigating, so the article stays
                // on screen.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d("D", "1498 loading url = " + url);

                    String urlToLoad = url;

                    Intent loadInWebView = new Intent(ViewPagerAdapter.this.context, WebActivity.class);
                    loadInWebView.putExtra("URLTOLOAD", urlToLoad);
                    ViewPagerAdapter.this.context.startActivity(loadInWebView);

                    return true;
                }

            });


            // The body may arrive HTML-escaped. unescapeHtml turns entities such as &lt;p&gt; back
            // into tags before the body is wrapped in the styled div and loaded.
            String ArticleTextHTML = StringEscapeUtils.unescapeHtml(GI.get(position).getHtml_Body());




            WebSettings settings = ArticleText.getSettings();
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            //default uses iso, changing to utf-8
            settings.setDefaultTextEncodingName("utf-8");

            ArticleTextHTML = "<div style='font-family: \"Arial\",Helvetica,sans-serif; margin-left:3%; margin-right:3%;'>" + ArticleTextHTML + "</div>";

            // With a null base URL the document's base is about:blank. Relative links and images
            // in the body therefore have no site to resolve against.
            ArticleText.loadDataWithBaseURL(null, ArticleTextHTML, "text/html", "UTF-8", null);

            // The fallback of 16 applies only until a font change has been saved.
            fontSize = prefs.getInt("defaultWebSize", 16);
            ArticleText.getSettings().setDefaultFontSize(fontSize);

            ImageButton textBigger = (ImageButton) itemView.findViewById(R.id.textBiggerButton);

            textBigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ObservableWebView ArticleTextAct = (ObservableWebView) itemView.findViewById(R.id.textReadingWebView);

                    WebSettings settings = ArticleTextAct.getSettings();

                    // Each tap adds 6 to the shared size and wraps to 10 once the size is above
                    // 30, so starting from 16 the sizes go 22, 28, 34, 10, 16. The new size is
                    // saved before any page is updated, so getView reads it.
                    if (fontSize > 30) {
                        fontSize = 10;
                    } else {
                        fontSize = fontSize + 6;
                    }

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("defaultWebSize", fontSize);
                    editor.apply();

                    // Updates every page currently attached to the pager, not just this one, so
                    // neighboring pages already match when the user swipes to them. Pages created
                    // later read the saved preference themselves.
                    for (int o = 0; o < container.getChildCount(); o++){
                        Log.d("D", "12478 counter in getView " + o);
                        getView(position, container.getChildAt(o), container);
                    }


                }
            });

            RoundedImageView headerImage = (RoundedImageView) itemView.findViewById(R.id.imageViewArticle);

            RelativeLayout layout = (RelativeLayout)itemView.findViewById(R.id.roundimagecontainer);
            RelativeLayout roundimagecontainercolorbase = (RelativeLayout)itemView.findViewById(R.id.roundimagecontainercolorbase);
            roundimagecontainercolorbase.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));

            // Without an image string, the colored base behind the header is hidden, but setImage
            // is still called with the empty or null value.
            if (GI.get(position).getImage() == null || GI.get(position).getImage().equals("")) {
                roundimagecontainercolorbase.setVisibility(View.GONE);
            }

            headerImage.setImage(GI.get(position).getImage(), null);
            headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            headerImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Log.d("D", "Launch full image activity");

                    Intent openImage = new Intent(ViewPagerAdapter.this.context, FullImageActivity.class);

                    // Only the list index is passed, not the image address.
                    openImage.putExtra("position", position);

                    ViewPagerAdapter.this.context.startActivity(openImage);
                }
            });

            TextView tabletCounter= (TextView) itemView.findViewById(R.id.tabletCounter);
            // The counter is 1-based, so index 2 of a 10-item list shows 3 of 10.
            tabletCounter.setText(String.valueOf(position + 1) + " of " + String.valueOf(GI.size()));

            //set background colors for buttons


            RelativeLayout fontchangeColorBase = (RelativeLayout) itemView.findViewById(R.id.fontchangebackground);
            // These casts require the layout backgrounds to be shape drawables. setColor then
            // fills each round button base with the FullScreenPhoneSupportColor preference.
            GradientDrawable drawable = (GradientDrawable)fontchangeColorBase.getBackground();
            drawable.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

            RelativeLayout commentsbuttonbackgroundBase = (RelativeLayout) itemView.findViewById(R.id.commentsbuttonbackground);

            GradientDrawable drawableCommentButton = (GradientDrawable)commentsbuttonbackgroundBase.getBackground();
            drawableCommentButton.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));


            RelativeLayout favoritestarBase = (RelativeLayout) itemView.findViewById(R.id.favoritestarbackground);

            GradientDrawable drawableFavorite = (GradientDrawable)favoritestarBase.getBackground();
            drawableFavorite.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));


            RelativeLayout shareBase = (RelativeLayout) itemView.findViewById(R.id.sharebackground);

            GradientDrawable drawabeShare = (GradientDrawable) shareBase.getBackground();
            drawabeShare.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

            ((ViewPager) container).addView(itemView);
            // Returning the view itself is what lets isViewFromObject match pages by identity and
            // lets destroyItem remove the page.
            return itemView;


        } else {
            Log.d("D", "14987 setting to readingactivity phone");
            // The phone branch declares its own local itemView, so the itemView field keeps
            // pointing at the last tablet page.
            inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.readingactivityphone, container,
                    false);

            GridItem item = GI.get(position);

            final View view = itemView;

            LinearLayout categorydateBox = (LinearLayout) view.findViewById(R.id.categorydateBox);
            categorydateBox.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));

            TextView category = (TextView) view.findViewById(R.id.categoryPhone);
            category.setText(item.getCategoryName());
            TextView date = (TextView) view.findViewById(R.id.datePhone);

            // Same relative-age rule as the tablet branch, written into the phone date label.
            try {
                TextView articleDate = (TextView) itemView.findViewById(R.id.datePhone);

                long unixSeconds = Long.valueOf(GI.get(position).getLast_update());
                Date dateé = new Date(unixSeconds * 1000);

                long unixSecondsDif = System.currentTimeMillis() / 1000 - unixSeconds;

                Log.d("D", "1245 Time " + (System.currentTimeMillis() / 1000) + " - " + unixSeconds + " = " + unixSecondsDif);

                int TimeInMinutes = (int) ((unixSecondsDif / 60));
                int TimeInHours = (int) (unixSecondsDif / 60 / 60);
                int TimeInDays = TimeInHours / 24;
                String formatedDate = "";

                if (TimeInHours < 1) {
                    formatedDate = String.valueOf(TimeInMinutes) + "m Ago";
                } else if (TimeInHours < 24) {
                    formatedDate = String.valueOf(TimeInHours) + "h Ago";
                } else {
                    if (String.valueOf(TimeInDays).equals("1")) {
                        formatedDate = String.valueOf(TimeInDays) + "d Ago";
                    } else {
                        formatedDate = String.valueOf(TimeInDays) + "d Ago";
                    }

                }
                articleDate.setText(formatedDate);
                articleDate.setTextColor(Color.WHITE);
            } catch(Exception e) {
                Log.d("D", "Unix Date Thing Broke");
            }

            LinearLayout topBox = (LinearLayout) itemView.findViewById(R.id.titleandbuttonPhone);
            topBox.setBackgroundColor(Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));
            TextView title = (TextView) view.findViewById(R.id.phoneTitle);

            title.setText(Html.fromHtml(item.getTitle()));
            // The phone title has a fixed size of 18sp and, unlike the tablet title, no line
            // limit.
            title.setTextSize(18);

            ImageButton shareButtonPhone = (ImageButton) itemView.findViewById(R.id.shareButtonPhone);

            shareButtonPhone.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        Log.d("D", "ShareDebug Share Button Touched, ACTION_DOWN, doing share intent");
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, GI.get(position).getSource());
                        ViewPagerAdapter.this.context.startActivity(shareIntent);
                    } else {
                        Log.d("D", "ShareDebug Share Button Touched, skipping share, action is" + event.getAction());
                    }
                    return false; //false means other handles will be called
                }
            });

            final ImageButton favoriteButtonPhone = (ImageButton) itemView.findViewById(R.id.favoriteButtonPhone);

            if (Favorites.favorited(GI.get(position))) {
                favoriteButtonPhone.setBackgroundResource(R.drawable.star_on);
            } else {
                favoriteButtonPhone.setBackgroundResource(R.drawable.star_off);
            }

            favoriteButtonPhone.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        //Favorite action button was touched
                        Log.d("D", "FavoritesDebug Favorites Button Touched, ACTION_DOWN");
                        if (Favorites.favorited(GI.get(position))) {
                            //already in favorites, so delete it from database
                            Log.d("D", "FavoritesDebug Favorites button deleting already-favorited article");
                            Favorites.deleteFavorite(GI.get(position));
                            favoriteButtonPhone.setBackgroundResource(R.drawable.star_off);
                        } else {
                            //not in favorites, add it to database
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

            final ImageButton commentButtonPhone = (ImageButton) itemView.findViewById(R.id.commentButtonPhone);

            commentButtonPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!MainActivity.getInstance().checkConnectionState()) {
                        Log.d("D", "Not Connected No Comments");

                        Toast.makeText(ViewPagerAdapter.this.context,
                                "No Connectivity, please check connection to view and post comments",
                                Toast.LENGTH_SHORT).show();

                    } else {
                        Intent JR = new Intent(ViewPagerAdapter.this.context, janrainWebViewActivity.class);
                        Log.d("D", "1002 Putting " + GI.get(positionForInner).getFeed_id());
                        JR.putExtra("articleID", GI.get(positionForInner).getFeed_id());
                        ViewPagerAdapter.this.context.startActivity(JR);
                    }
                }
            });

            ImageButton fontchangephone = (ImageButton) itemView.findViewById(R.id.fontchangephone);
            final View view2 = itemView;
            fontchangephone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ObservableWebView ArticleTextAct = (ObservableWebView) view2.findViewById(R.id.textReadingWebViewPhone);

                    WebSettings settings = ArticleTextAct.getSettings();

                    // Steps the size the same way as the tablet button, 16 to 22 to 28 to 34 and
                    // then back to 10. It saves the size and then applies it to every attached
                    // page through getViewPhone.
                    if (fontSize > 30) {
                        fontSize = 10;
                    } else {
                        fontSize = fontSize + 6;
                    }

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("defaultWebSize", fontSize);
                    editor.apply();

                    Log.d("D", "12478 container = " + container.getChildCount());

                    // Every child of the pager is treated as a phone page; a child without the
                    // phone WebView id throws inside getViewPhone.
                    for (int o = 0; o < container.getChildCount(); o++){
                        Log.d("D", "12478 counter in getView " + o);

                        getViewPhone(position, container.getChildAt(o), container);

                    }
                }
            });

            final ScrollView scroller = (ScrollView) itemView.findViewById(R.id.phoneScroll);

            // After attach, the tree observer is shared by the whole window. Any scroll in the
            // window, including a scroll on another page, runs this listener, and each run
            // collapses this page's button row and shows the expand button.
            scroller.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                @Override
                public void onScrollChanged() {
                    LinearLayout expanderButtons = (LinearLayout) view2.findViewById(R.id.expanderButtons);
                    ImageView expander = (ImageView) view2.findViewById(R.id.expandButton);

                    expanderButtons.setVisibility(View.INVISIBLE);
                    expander.setVisibility(View.VISIBLE);
                }

            });

            ImageView expander = (ImageView) itemView.findViewById(R.id.expandButton);

            // Tapping expand reverses the scroll listener: it hides itself and shows the button
            // row until the next scroll.
            expander.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageView expander = (ImageView) view2.findViewById(R.id.expandButton);
                    LinearLayout expanderButtons = (LinearLayout) view2.findViewById(R.id.expanderButtons);

                    expander.setVisibility(View.INVISIBLE);
                    expanderButtons.setVisibility(View.VISIBLE);
                }
            });

            LinearLayout imageContainer = (LinearLayout) itemView.findViewById(R.id.imageContainer);

            FetchableImageView phoneImage = (FetchableImageView) itemView.findViewById(R.id.imageViewArticle);

            // Pages without an image string hide the whole image container, so they get no click
            // handler.
            if (item.getImage() != null && !item.getImage().equals("")) {
                phoneImage.setImage(item.getImage());

                phoneImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Log.d("D", "Launch full image activity");
                        Intent openImage = new Intent(ViewPagerAdapter.this.context, FullImageActivity.class);

                        openImage.putExtra("position", position);

                        ViewPagerAdapter.this.context.startActivity(openImage);
                    }
                });

            } else {
                imageContainer.setVisibility(View.GONE);
            }


            LinearLayout bylineandcounter = (LinearLayout) itemView.findViewById(R.id.bylineandcounter);

            // FullScreenPhoneBGColor fills the byline row, the ad containers and the article
            // WebView, so they share one background.
            bylineandcounter.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneBGColor", "#000000")));

            TextView byline = (TextView) itemView.findViewById(R.id.bylinephone);
            byline.setText(item.getByline());

            byline.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0){
                    String text = GI.get(position).getByline();
                    // Same address lookup and first-pick rule as the tablet byline.
                    Pattern p = Pattern.compile("\\b[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}\\b", Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(text);
                    Set<String> emails = new HashSet<>();
                    while (m.find()) {
                        emails.add(m.group());
                    }
                    if(emails.size() > 0) {
                        Log.d("D", "1478 Email Intent " + emails.toString());
                        Intent i = new Intent(android.content.Intent.ACTION_SEND);
                        i.setType("plain/text");
                        i.putExtra(android.content.Intent.EXTRA_EMAIL,
                                new String[] { (String) emails.toArray()[0] });
                        ViewPagerAdapter.this.context.startActivity(Intent.createChooser(i, "Send mail..."));
                    }
                }
            });

            TextView counter = (TextView) itemView.findViewById(R.id.counterphone);
            // The phone counter shows position plus one over the list size, so index 2 of 10 shows
            // 3/10.
            counter.setText((position + 1) + "/" + GI.size());

            // Ads for the phone slots are requested in finishUpdate, not here; this line only
            // colors the slot background.
            PublisherAdView toparticlebanneradphone = ((PublisherAdView) itemView.findViewById(R.id.toparticlebanneradphone));
            toparticlebanneradphone.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneBGColor", "#000000")));

            Bundle bundleTop = new Bundle();
            bundleTop.putString("pos", prefs.getString("topAdParam", "atf"));
            bundleTop.putString("section", item.getCategoryName());

            ObservableWebView ArticleText = (ObservableWebView) itemView.findViewById(R.id.textReadingWebViewPhone);
            ArticleText.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneBGColor", "#000000")));

            ArticleText.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d("D", "1498 loading url = " + url);

                    String urlToLoad = url;

                    Intent loadInWebView = new Intent(ViewPagerAdapter.this.context, WebActivity.class);
                    loadInWebView.putExtra("URLTOLOAD", urlToLoad);
                    ViewPagerAdapter.this.context.startActivity(loadInWebView);

                    return true;
                }

            });

            // Same unescape, wrap and load steps as the tablet branch, but this path does no
            // cookie or debugging setup.
            String ArticleTextHTML = StringEscapeUtils.unescapeHtml(item.getHtml_Body());

            ArticleTextHTML = "<div style='font-family: \"Arial\",Helvetica,sans-serif; margin-left:3%; margin-right:3%;'>" +
                    ArticleTextHTML + "</div>";

            WebSettings settings = ArticleText.getSettings();
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            //default uses iso, changing to utf-8
            settings.setDefaultTextEncodingName("utf-8");

            ArticleText.loadDataWithBaseURL(null, ArticleTextHTML, "text/html", "UTF-8", null);

            // Overwrites the shared fontSize, so both font buttons continue from the stored size.
            fontSize = prefs.getInt("defaultWebSize", 16);
            ArticleText.getSettings().setDefaultFontSize(fontSize);

            PublisherAdView bottominstoryadphone = ((PublisherAdView) itemView.findViewById(R.id.bottominstoryadphone));

            LinearLayout bottomsquareadcontainerphone = (LinearLayout) itemView.findViewById(R.id.bottomsquareadcontainerphone);
            bottomsquareadcontainerphone.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneBGColor", "#000000")));

            Bundle bundlebottomStoryPhone = new Bundle();
            bundlebottomStoryPhone.putString("pos", prefs.getString("topAdParam", "atf"));
            bundlebottomStoryPhone.putString("section", item.getCategoryName());

            PublisherAdView bottombannerarticlephone = ((PublisherAdView) itemView.findViewById(R.id.bottombannerarticlephone));

            LinearLayout bottombanneradcontainerphone = (LinearLayout) itemView.findViewById(R.id.bottombanneradcontainerphone);
            bottombanneradcontainerphone.setBackgroundColor(Color.parseColor(prefs.getString("FullScreenPhoneBGColor", "#000000")));

            Bundle bundleBottombannerphone = new Bundle();
            bundleBottombannerphone.putString("pos", prefs.getString("bottomAdParam", "btf"));
            bundleBottombannerphone.putString("section", item.getCategoryName());

            // The five round button bases on the phone page are filled with
            // FullScreenPhoneSupportColor. Each background must be a GradientDrawable for its cast
            // to succeed.
            RelativeLayout plusphoneBase = (RelativeLayout) itemView.findViewById(R.id.plusphonebackground);

            GradientDrawable drawablePlusPhone = (GradientDrawable)plusphoneBase.getBackground();
            drawablePlusPhone.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));


            RelativeLayout shareButtonphonebackgroundBase = (RelativeLayout) itemView.findViewById(R.id.shareButtonphonebackground);

            GradientDrawable drawableShareButtonphonebackground = (GradientDrawable)shareButtonphonebackgroundBase.getBackground();
            drawableShareButtonphonebackground.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));


            RelativeLayout favoriteButtonPhoneBackgroundBase = (RelativeLayout) itemView.findViewById(R.id.favoriteButtonPhoneBackground);

            GradientDrawable drawableFavoriteButtonPhoneBackground = (GradientDrawable)favoriteButtonPhoneBackgroundBase.getBackground();
            drawableFavoriteButtonPhoneBackground.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));


            RelativeLayout commentButtonPhonebackgroundBase = (RelativeLayout) itemView.findViewById(R.id.commentButtonPhonebackground);

            GradientDrawable drawableCommentButtonPhonebackground = (GradientDrawable)commentButtonPhonebackgroundBase.getBackground();
            drawableCommentButtonPhonebackground.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));


            RelativeLayout fontchangePhoneBackgroundBase = (RelativeLayout) itemView.findViewById(R.id.fontchangephonebackground);

            GradientDrawable drawableFontchangePhoneBackgroundBase = (GradientDrawable)fontchangePhoneBackgroundBase.getBackground();
            drawableFontchangePhoneBackgroundBase.setColor(Color.parseColor(prefs.getString("FullScreenPhoneSupportColor", "#000000")));


            Log.d("D", "14987 position in inflator = " + position + " " + GI.get(position).getTitle());

            ((ViewPager) container).addView(itemView);

            // Same return contract as the tablet branch.
            return itemView;
        }

    }

    private class loadTopBanner extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


        }
    }

     /**
      * Stores the app id in a static field, so it applies to every adapter instance and outlives
      * any one adapter within the process.
      */
     public static void setPaywallAppId(String app_id) {
        Log.d("D","PaywallDebug ViewPagerAdapter.setPaywallAppId " + app_id);
        ViewPagerAdapter.paywallAppId = app_id;
    }

    /**
     * Takes effect at the next instantiateItem call. This class never resets the counter it is
     * compared with, so lowering the threshold can trigger validation on the very next page.
     */
    public static void setPaywallThreshold(int threshold) {
        ViewPagerAdapter.paywallThreshold = threshold;
    }

    /**
     * Removes the page view that instantiateItem added, so the object must be that same
     * LinearLayout. The paywall counter is not decremented, so a page recreated later counts
     * again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d("D","14587 222");
        ((ViewPager) container).removeView((LinearLayout) object);
    }


}
