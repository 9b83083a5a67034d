/*
 * Shows articles from the shared GridItem list one per page in a swipeable pager, and reacts to
 * each page change with a paywall check, an analytics page path and ad loading for that page.
 * onCreate reads the "app_template_style" preference to choose the layout, one of two page
 * adapters, the action bar setup and, for "1.0", a navigation drawer. Drawer entries either send a
 * command back to the caller or open other screens. A static receiver sets every speech button
 * back to the textspeech image when the text-to-speech queue finishes. A gesture detector turns a
 * swipe that starts at the left edge into closing the activity.
 */
package com.telsavio.gridview.app;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.brasavia.android.ModuleClasses.SharedFunctions;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.util.DebugLog;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.Database.Favorites;
import com.telsavio.gridview.app.model.GridItem;
import com.telsavio.gridview.app.model.indexItem;
import com.telsavio.gridview.library.widget.AsymmetricGridView;
import com.telsavio.paywall.PaywallValidateTask;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class ReadingActivity extends ActionBarActivity {

    /**
     * Static so the static receiver can read and change it. On phones the receiver sets it to
     * false on a completion broadcast that finds it true, and back to true after resetting the
     * buttons, so phones reset only on every second broadcast.
     */
    static boolean firstTimeAround = true;
    public static int shootDistance;
    private GestureDetector myGesture;
    /**
     * Opened from the "enter2" file at the start of onCreate; almost every branch in this class
     * reads "app_template_style" from it, with "null" as the default when the key is missing.
     */
    SharedPreferences prefs;
    public int oldPosition;
    public int currentPosition;
    private AsymmetricGridView listView;
    /**
     * Set to this activity near the start of onCreate.
     */
    static Context c;
    public ReadingActivityAdapter adapter;
    public twoReadingActivityAdapter twoAdapter;
    public static ViewPager viewPager;
    /**
     * True while a touch that began within LEFT_EDGE_DETECTION_THRESHOLD pixels of the left edge
     * is being tracked. onDown sets or clears it, and it is cleared again when the swipe finishes
     * the activity or snaps back.
     */
    boolean edgeSwipeDetector = false;
    /**
     * Width in pixels of the left strip where an edge swipe may start. Three times this value, 90,
     * is the x that a release or a fling must reach for the swipe to close the activity.
     */
    final int LEFT_EDGE_DETECTION_THRESHOLD = 30;
    /**
     * Page index passed to adapter.dragLayout and used to pick the page's top layout. onCreate
     * seeds it with the clicked position, and onPageScrolled then keeps it at the leftmost visible
     * page.
     */
    int psnToPass = 0;
    /**
     * Makes onDown read startingX only once per swipe; it stays true until a finish or a snap-back
     * resets it.
     */
    boolean lookupValueOnce = false;
    /**
     * X of the current page's top layout when the edge swipe began. The finger x is added to it
     * while dragging, and it is the target when the layout snaps back.
     */
    int startingX = 0;

    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;

    MaterialMenuView materialMenuView;
    /**
     * Article list indexed by pager position, taken from SharedVariables.itemRef2 near the end of
     * onCreate.
     */
    ArrayList<GridItem> GI;
    /**
     * Formats in the device's default time zone as eight digits with no separators. The result
     * feeds the paywall ACI and the analytics paths.
     */
    final static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    /**
     * Replaced with SharedVariables.indexItems when the "1.0" drawer is built.
     */
    public static ArrayList<indexItem> indexItems = new ArrayList<indexItem>();
    private ListView mDrawerList2;
    ViewPager vp;

    LayoutInflater inflater;
    /**
     * The adapter is attached and the current item is set before the page listener is registered,
     * so the first page never passes through onPageSelected; its analytics and paywall check are
     * therefore done by hand further down. The receiver is registered before the empty-list check,
     * so onDestroy can still unregister it when the activity finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prefs = getSharedPreferences("enter2", Context.MODE_PRIVATE);
        Log.d("D", "1002 reading Activity");

        super.onCreate(savedInstanceState);
        c=this;

        // Publishes this activity in SharedVariables. triggerCheck stays false until onDestroy
        // sets it to true, and the instantiate count restarts from zero both here and in
        // onDestroy.
        SharedVariables.triggerCheck = false;
        SharedVariables.readingActivity = this;
        SharedVariables.readingActivityInstantiateCount = 0;
        // Fed only from dispatchTouchEvent, and only for the "2.0_consenda" and "2.0" styles.
        myGesture = new GestureDetector(this,mOnGesture);

        // Styles "1.0" and "2.0" get the layout with the drawer. Every other value, including a
        // missing key read as "null", gets the layout without it.
        if(prefs.getString("app_template_style","null").equals("1.0") || prefs.getString("app_template_style","null").equals("2.0")) {
            setContentView(R.layout.viewpager_main);
        }else {
            setContentView(R.layout.viewpager_main_no_drawer);
        }
        // Falls back to position 10 when the caller sent no position extra.
        int clickedPosition = getIntent().getIntExtra("Clicked Position", 10);
        Log.d("D", "1002 Clicked Position: " + clickedPosition);

        psnToPass = clickedPosition;
        viewPager = (ViewPager) findViewById(R.id.pager);

        // "2.0_consenda" and "1.0" use ReadingActivityAdapter, and any other style uses
        // twoReadingActivityAdapter. Only one of adapter and twoAdapter is ever created. Each
        // later use either repeats this exact test or runs only under "2.0_consenda", which this
        // test maps to adapter, so it always reaches the one that exists.
        if(prefs.getString("app_template_style","null").equals("2.0_consenda") || prefs.getString("app_template_style","null").equals("1.0")) {
            adapter = new ReadingActivityAdapter(this,clickedPosition);
        }else {
            twoAdapter = new twoReadingActivityAdapter(this, clickedPosition);
        }
        // Catches the broadcast sent when the text-to-speech queue has been processed; onDestroy
        // unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter(TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED);
        registerReceiver(receiver, intentFilter);

        //set the paywall app id and threshold
        int threshold = 0;
        // The article at position 0 gets a paywall threshold of 3, and any other clicked position
        // gets 4. For example, opening position 5 sets 4 on whichever adapter exists.
        if (clickedPosition == 0) {
            threshold = 3;
        } else {
            threshold = 4;
        }

        if(prefs.getString("app_template_style","null").equals("2.0_consenda") || prefs.getString("app_template_style","null").equals("1.0")) {
            adapter.setPaywallAppId(prefs.getString("paywallAppId", ""));
            adapter.setPaywallThreshold(threshold);
        }else{
            twoAdapter.setPaywallAppId(prefs.getString("paywallAppId", ""));
            twoAdapter.setPaywallThreshold(threshold);
        }

        if(prefs.getString("app_template_style","null").equals("2.0_consenda") || prefs.getString("app_template_style","null").equals("1.0")) {
            Log.d("D", "set adapter 1");
            viewPager.setAdapter(adapter);
        }else{
            Log.d("D", "set adapter 2");
            viewPager.setAdapter(twoAdapter);
        }

        // This runs before the page change listener is attached, so this initial selection is not
        // reported to onPageSelected.
        viewPager.setCurrentItem(clickedPosition);

        final View view0 = viewPager.getChildAt(1);
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("D", "14588 25 5 clicked");
            }
        });

        if(view0 != null){
            Log.d("D", "14588 25 5 view0 is not null");
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("D", "14588 25 on page selected scrolled + positionOffsetPixels = " + positionOffsetPixels + " position = " + position + " positionOffset = " + positionOffset);

                // During a scroll, position is the leftmost page on screen, so psnToPass follows
                // the page that the edge swipe gesture drags.
                psnToPass = position;
            }

            // Runs for every page selected after the first one. In order, it updates the adapter's
            // psn and calls its stopText (and, for the first adapter type, scrollToTop),
            // re-validates the paywall, sends an analytics page path, and then sets up the three
            // ad slots of the page now shown. GI is read here when the event fires; it has been
            // assigned later in onCreate, which has completed before any swipe can happen.
            @Override
            public void onPageSelected(int position) {
                Log.d("D", "145881 25 on page selected =  " + position);

                if(prefs.getString("app_template_style","null").equals("2.0_consenda") || prefs.getString("app_template_style","null").equals("1.0")) {
                    adapter.psn = position;
                    adapter.scrollToTop(position);

                    ImageButton button = ReadingActivityAdapter.ttsButtons.get(position);
                    adapter.stopText();
                }else{
                    twoAdapter.psn = position;

                    ImageButton button = twoReadingActivityAdapter.ttsButtons.get(position);
                    twoAdapter.stopText();
                }

                // getLast_update holds Unix seconds as text. Multiplying by 1000 gives the
                // milliseconds that Date expects. Text that is not a number makes Long.valueOf
                // throw NumberFormatException.
                long unixSeconds = Long.valueOf(GI.get(position).getLast_update());
                Date dateUnix = new Date(unixSeconds*1000L);
                String date = sdf.format(dateUnix);

                // For category "Sports" and feed id "1234" the ACI is
                // "<yyyyMMdd>/news/fullstory/Sports/1234". The sdf pattern contains no slash, so
                // the replace leaves the date as it was formatted.
                String ACI = date.replaceAll("/", "") + "/news/fullstory/" + GI.get(position).getCategoryName() + "/" + GI.get(position).getFeed_id();
                Log.d("D","PaywallDebug ViewPagerAdapter onPageSelected " + position + " count is " + SharedVariables.readingActivityInstantiateCount + ", performing validation here for ACI " + ACI);

                //validation on swipe of article
                    String paywallAppId = prefs.getString("paywallAppId","");
                    // This validation runs on every page selection. It does not apply the favorite
                    // and isPaywallEnabled checks that onCreate uses for the first article.
                    PaywallValidateTask paywallTask = new PaywallValidateTask();
                    paywallTask.execute(paywallAppId, ACI, "true", "true");


                //google analytics tracking
                String sectionUrl1 = GI.get(position).getSource();
                // Keeps only ASCII letters and whitespace, then turns each run of whitespace into
                // a single hyphen. Example: "Hello, World 2!" becomes "Hello World " and then
                // "Hello-World-".
                String strippedTitle = GI.get(position).getTitle().replaceAll("[^a-zA-Z\\s]", "").replaceAll("\\s+", "-");


                // A non-empty source builds the path from the part of the URL after ".com". An
                // empty source builds it from the category, date and title instead.
                if (!sectionUrl1.equals("") && !sectionUrl1.equals(null)) {
                    try {
                        // Trace: a source whose text after ".com" is "/sports/story.html" gives
                        // "/sports/story". A source without ".com" has no element 1, so the
                        // ArrayIndexOutOfBoundsException reaches the outer catch and no analytics
                        // message is sent for that page.
                        String sectionUrlFinal = sectionUrl1.split("\\.com")[1].split("\\.html")[0];
                        // With the fragment above and the title "Hello-World-", the path is
                        // "/rssapp/" + gaBreakout + "/sports/story/Hello-World-".
                        // URLDecoder.decode below turns any percent escapes and '+' signs into
                        // plain characters before the path is sent.
                        String path = "/rssapp/" + MainActivity.gaBreakout + sectionUrlFinal + "/" + strippedTitle;
                        Log.d("D", "GOOGLE ANALYTICS path = " + path);

                        try {
                            SharedFunctions.sendAnalyticsMessage(5, URLDecoder.decode(path, "UTF-8"), new ArrayList<>(Arrays.asList(Build.MODEL.toString(), "", "", "", "", "read", "rss", URLDecoder.decode("", "UTF-8").toLowerCase().replaceAll(" ", "_"))));

                        } catch (Exception e) {
                            Log.d("D", "GOOGLE ANALYTICS TRACKER EXCEPTION READING ACTIVITY Swipe " + e);

                        }
                    } catch (Exception e) {

                        Log.d("D", "GA Exception splitting section url " + e);
                    }
                }else{
                    // Fallback shape, for example "/rssapp/" + gaBreakout +
                    // "/Sports/<yyyyMMdd>/Hello-World-". Only this branch also calls trackPageView
                    // on the tracker of MainActivity's instance.
                    String path = "/rssapp/" + MainActivity.gaBreakout + "/" + GI.get(position).getCategoryName() + "/" + date + "/" + strippedTitle;
                    Log.d("D", "GOOGLE ANALYTICS path = " + path);
                    try {
                        MainActivity.getInstance().tracker.trackPageView(path);
                        SharedFunctions.sendAnalyticsMessage(5, URLDecoder.decode(path, "UTF-8"), new ArrayList<>(Arrays.asList(Build.MODEL.toString(), "", "", "", "", "read", "rss", URLDecoder.decode("", "UTF-8").toLowerCase().replaceAll(" ", "_"))));

                    } catch (Exception e) {
                        Log.d("D", "GOOGLE ANALYTICS TRACKER EXCEPTION READING ACTIVITY Swipe " + e);

                    }
                }


                try{
                    // The page view is found by a tag equal to its position. If none matches,
                    // view19 is null, toString throws, and the catch at the end logs the exception
                    // and skips all ad setup for this page. The same happens when an expected ad
                    // id is missing from the page layout.
                    View view19 = viewPager.findViewWithTag(viewPager.getCurrentItem());
                    Log.d("D", "14588 25 4 view19 = " + view19.toString());

                    // Tablets and phones use different view ids for the same three slots: top
                    // banner, bottom banner and in-story ad. The tablet fallbacks below also
                    // require the matching ad parameter to be set, while the phone fallbacks only
                    // need the cached file.
                    if (MainActivity.isTablet) {

                        PublisherAdView bannerArticleTop = (PublisherAdView)
                                view19.findViewById(R.id.topArticleAd);

                        // On failure code 0 or 2, the saved bannerTop.png from the app's files
                        // directory becomes the banner background, but only if the file exists and
                        // topAdParam is non-empty. setBackground exists only from API 16, so older
                        // devices throw NoSuchMethodError, which is caught and logged.
                        bannerArticleTop.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int i) {
                                super.onAdFailedToLoad(i);
                                if (i == 2 || i == 0) {
                                    Log.d("D", "145888 Failed to load with Error Code 2 Need to load a cached advertisement");

                                    File topBannerSpace = new File(getFilesDir() + "/" + "bannerTop.png");
                                    if (topBannerSpace.exists() && !prefs.getString("topAdParam","").equals("") ) {
                                        Drawable topBan = Drawable.createFromPath(getFilesDir() + "/" + "bannerTop.png");
                                        try {
                                            bannerArticleTop.setBackground(topBan);
                                        } catch (NoSuchMethodError e) {
                                            Log.d("D", "Background e = " + e);
                                        }
                                    }
                                }
                            }
                        });

                        PublisherAdView bannerArticleBottom = (PublisherAdView)
                                view19.findViewById(R.id.bottomArticleAd);

                        // Same fallback for the bottom banner, using bannerBottom.png and gated on
                        // bottomAdParam.
                        bannerArticleBottom.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int i) {
                                super.onAdFailedToLoad(i);
                                if (i == 2 || i == 0) {
                                    Log.d("D", "145888 Failed to load with Error Code 2 Need to load a cached advertisement");

                                    File topBannerSpace = new File(getFilesDir() + "/" + "bannerBottom.png");
                                    if (topBannerSpace.exists() && !prefs.getString("bottomAdParam","").equals("") ) {
                                        Drawable bottomBan = Drawable.createFromPath(getFilesDir() + "/" + "bannerBottom.png");
                                        try {
                                            bannerArticleBottom.setBackground(bottomBan);
                                        } catch (NoSuchMethodError e) {
                                            Log.d("D", "Background e = " + e);
                                        }

                                    }
                                }
                            }
                        });


                        PublisherAdView bottomInStoryAd = (PublisherAdView)
                                view19.findViewById(R.id.bottomInStoryAd);

                        // Same fallback for the in-story slot, using SquareAd.png. It is gated on
                        // topAdParam because this slot follows the top parameter throughout.
                        bottomInStoryAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int i) {
                                super.onAdFailedToLoad(i);
                                if (i == 2 || i == 0) {
                                    Log.d("D", "145888 Failed to load with Error Code 2 Need to load a cached advertisement");

                                    File topBannerSpace = new File(getFilesDir() + "/" + "SquareAd.png");
                                    if (topBannerSpace.exists() && !prefs.getString("topAdParam","").equals("") ) {
                                        Drawable inStoryAd = Drawable.createFromPath(getFilesDir() + "/" + "SquareAd.png");
                                        try{
                                            bottomInStoryAd.setBackground(inStoryAd);
                                        }catch(NoSuchMethodError e){
                                            Log.d("D","Background e = " + e);
                                        }

                                    }
                                }
                            }
                        });



                        // When "smartAds" is "1", the top and bottom banners switch to
                        // SMART_BANNER; the in-story ad keeps the size it already had.
                        if (prefs.getString("smartAds", "0").equals("1")) {
                            Log.d("D", "Banner Ad Size Change 1");
                            bannerArticleTop.setAdSizes(AdSize.SMART_BANNER);
                            bannerArticleBottom.setAdSizes(AdSize.SMART_BANNER);
                        }

                        // Each request carries a "pos" value and the article's category as
                        // "section". The in-story request reuses the top parameter as its "pos".
                        Bundle extras = new Bundle();
                        extras.putString("pos", prefs.getString("topAdParam", "atf"));
                        extras.putString("section", GI.get(position).getCategoryName());

                        Bundle extrasBottom = new Bundle();
                        extrasBottom.putString("pos", prefs.getString("bottomAdParam", "btf"));
                        extrasBottom.putString("section", GI.get(position).getCategoryName());

                        Bundle extrasBottomStory = new Bundle();
                        extrasBottomStory.putString("pos", prefs.getString("topAdParam", "atf"));
                        extrasBottomStory.putString("section", GI.get(position).getCategoryName());

                        // An empty topAdParam hides both the top banner and the in-story ad and
                        // loads neither; otherwise both are requested. An empty bottomAdParam
                        // likewise hides the bottom banner.
                        if (prefs.getString("topAdParam", "").equals("")) {
                            bannerArticleTop.setVisibility(View.GONE);
                            bottomInStoryAd.setVisibility(View.GONE);


                        } else {
                            bannerArticleTop.loadAd(new PublisherAdRequest.Builder()
                                    .addNetworkExtras(new AdMobExtras(extras)).build());


                            bottomInStoryAd.loadAd(new PublisherAdRequest.Builder()
                                    .addNetworkExtras(new AdMobExtras(extrasBottomStory)).build());
                        }


                        if (prefs.getString("bottomAdParam", "").equals("")) {
                            bannerArticleBottom.setVisibility(View.GONE);


                        } else {
                            //btf articles
                            Log.d("D", "14587 23 load ad 1");


                            bannerArticleBottom.loadAd(new PublisherAdRequest.Builder()
                                    .addNetworkExtras(new AdMobExtras(extrasBottom)).build());


                        }

                    } else {
                        Log.d("D", "14588 25 5 view 1 not null");


                        // Phone ids for the same three slots. The phone fallbacks below show the
                        // cached image whenever the file exists, without checking the ad
                        // parameters.
                        PublisherAdView bannerArticleTop = (PublisherAdView)
                                view19.findViewById(R.id.toparticlebanneradphone);

                        bannerArticleTop.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int i) {
                                super.onAdFailedToLoad(i);
                                if (i == 2 || i == 0) {
                                    Log.d("D", "145888 Failed to load with Error Code 2 Need to load a cached advertisement");

                                    File topBannerSpace = new File(getFilesDir() + "/" + "bannerTop.png");
                                    if (topBannerSpace.exists()) {
                                        Drawable topBan = Drawable.createFromPath(getFilesDir() + "/" + "bannerTop.png");
                                        try {
                                            bannerArticleTop.setBackground(topBan);
                                        } catch (NoSuchMethodError e) {
                                            Log.d("D", "Background e = " + e);
                                        }
                                    }
                                }
                            }
                        });

                        PublisherAdView bannerArticleBottom = (PublisherAdView)
                                view19.findViewById(R.id.bottombannerarticlephone);

                        bannerArticleBottom.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int i) {
                                super.onAdFailedToLoad(i);
                                if (i == 2 || i == 0) {
                                    Log.d("D", "145888 Failed to load with Error Code 2 Need to load a cached advertisement");

                                    File topBannerSpace = new File(getFilesDir() + "/" + "bannerBottom.png");
                                    if (topBannerSpace.exists()) {
                                        Drawable bottomBan = Drawable.createFromPath(getFilesDir() + "/" + "bannerBottom.png");
                                        try {
                                            bannerArticleBottom.setBackground(bottomBan);
                                        } catch (NoSuchMethodError e) {
                                            Log.d("D", "Background e = " + e);
                                        }
                                    }
                                }
                            }
                        });


                        PublisherAdView bottomInStoryAd = (PublisherAdView)
                                view19.findViewById(R.id.bottominstoryadphone);

                        bottomInStoryAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int i) {
                                super.onAdFailedToLoad(i);
                                if (i == 2 || i == 0) {
                                    Log.d("D", "145888 Failed to load with Error Code 2 Need to load a cached advertisement");

                                    File topBannerSpace = new File(getFilesDir() + "/" + "SquareAd.png");
                                    if (topBannerSpace.exists()) {
                                        Drawable inStoryAd = Drawable.createFromPath(getFilesDir() + "/" + "SquareAd.png");
                                        try {
                                            bottomInStoryAd.setBackground(inStoryAd);
                                        } catch (NoSuchMethodError e) {
                                            Log.d("D", "Background e = " + e);
                                        }

                                    }
                                }
                            }
                        });

                        if (prefs.getString("smartAds", "0").equals("1")) {
                            Log.d("D", "Banner Ad Size Change 1");
                            bannerArticleTop.setAdSizes(AdSize.SMART_BANNER);
                            bannerArticleBottom.setAdSizes(AdSize.SMART_BANNER);
                        }

                        Bundle extras = new Bundle();
                        extras.putString("pos", prefs.getString("topAdParam", "atf"));
                        extras.putString("section", GI.get(position).getCategoryName());

                        Bundle extrasBottom = new Bundle();
                        extrasBottom.putString("pos", prefs.getString("bottomAdParam", "btf"));
                        extrasBottom.putString("section", GI.get(position).getCategoryName());

                        Bundle extrasBottomStory = new Bundle();
                        extrasBottomStory.putString("pos", prefs.getString("topAdParam", "atf"));
                        extrasBottomStory.putString("section", GI.get(position).getCategoryName());

                        // On phones the top banner sits inside its own container. Setting the
                        // container to GONE as well removes its space from the layout.
                        if (prefs.getString("topAdParam", "").equals("")) {
                            Log.d("D", "GONE IN ReadingActivity.java");
                            LinearLayout toparticlebanneradphonecontainer = (LinearLayout) view19.findViewById(R.id.toparticlebanneradphonecontainer);

                            toparticlebanneradphonecontainer.setVisibility(View.GONE);
                            bannerArticleTop.setVisibility(View.GONE);
                            bottomInStoryAd.setVisibility(View.GONE);


                        } else {
                            bannerArticleTop.loadAd(new PublisherAdRequest.Builder()
                                    .addNetworkExtras(new AdMobExtras(extras)).build());


                            bottomInStoryAd.loadAd(new PublisherAdRequest.Builder()
                                    .addNetworkExtras(new AdMobExtras(extrasBottomStory)).build());
                        }


                        if (prefs.getString("bottomAdParam", "").equals("")) {
                            bannerArticleBottom.setVisibility(View.GONE);


                        } else {
                            //btf articles
                            Log.d("D", "14587 23 load ad 2");


                            bannerArticleBottom.loadAd(new PublisherAdRequest.Builder()
                                    .addNetworkExtras(new AdMobExtras(extrasBottom)).build());


                        }


                        Log.d("D", "14588 25 5 view 1 end");
                    }

                }catch(Exception e){
                    Log.d("D","14588 25 4 e = " + e);
                }

                Log.d("D","14588 25 4 position = " + position + " viewPAge num of pages = " + viewPager.getChildCount() + " index of current view = " + viewPager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



        // Only the reference is copied, so GI and SharedVariables.itemRef2 are the same list. An
        // empty list shows a toast and finishes at once. The receiver and the adapter already
        // exist by then, so onDestroy still finds them.
        GI = SharedVariables.itemRef2;

        if(GI.size() == 0){

            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();

            finish();
        }else {

            // The first article gets the same date, title and analytics path handling as
            // onPageSelected, because the initial selection never reaches that listener. Here the
            // fallback path sends no trackPageView call.
            long unixSeconds = Long.valueOf(GI.get(clickedPosition).getLast_update());
            Date dateUnix = new Date(unixSeconds * 1000L);
            String date = sdf.format(dateUnix);

            String sectionUrl1 = GI.get(clickedPosition).getSource();
            String strippedTitle = GI.get(clickedPosition).getTitle().replaceAll("[^a-zA-Z\\s]", "").replaceAll("\\s+", "-");


            if (!sectionUrl1.equals("") && !sectionUrl1.equals(null)) {
                try {
                    String sectionUrlFinal = sectionUrl1.split("\\.com")[1].split("\\.html")[0];
                    String path = "/rssapp/" + MainActivity.gaBreakout + sectionUrlFinal + "/" + strippedTitle;
                    Log.d("D", "GOOGLE ANALYTICS path = " + path);

                    try {
                        SharedFunctions.sendAnalyticsMessage(5, URLDecoder.decode(path, "UTF-8"), new ArrayList<>(Arrays.asList(Build.MODEL.toString(), "", "", "", "", "read", "rss", URLDecoder.decode("", "UTF-8").toLowerCase().replaceAll(" ", "_"))));

                    } catch (Exception e) {
                        Log.d("D", "GOOGLE ANALYTICS TRACKER EXCEPTION READING ACTIVITY 1st Click " + e);

                    }
                } catch (Exception e) {

                    Log.d("D", "GA Exception splitting section url " + e);
                }
            } else {
                String path = "/rssapp/" + MainActivity.gaBreakout + "/" + GI.get(clickedPosition).getCategoryName() + "/" + date + "/" + strippedTitle;
                Log.d("D", "GOOGLE ANALYTICS path = " + path);
                try {
                    SharedFunctions.sendAnalyticsMessage(5, URLDecoder.decode(path, "UTF-8"), new ArrayList<>(Arrays.asList(Build.MODEL.toString(), "", "", "", "", "read", "rss", URLDecoder.decode("", "UTF-8").toLowerCase().replaceAll(" ", "_"))));

                } catch (Exception e) {
                    Log.d("D", "GOOGLE ANALYTICS TRACKER EXCEPTION READING ACTIVITY 1st Click " + e);

                }
            }

            //PAYWALL CODE
            // validate only if the article is not favorited and the paywall is enabled
            if (!Favorites.favorited(GI.get(clickedPosition)) && SharedVariables.isPaywallEnabled) {
                // Same ACI shape as onPageSelected builds, so the first article and swiped
                // articles are validated with the same kind of key.
                String ACI = date.replaceAll("/", "") + "/news/fullstory/" + GI.get(clickedPosition).getCategoryName() + "/" + GI.get(clickedPosition).getFeed_id();
                Log.d("D", "PaywallDebug ReadingActivity.onCreate validating article at position " + clickedPosition + " with ACI " + ACI);

                //validation if article is not favorited
                String paywallAppId = prefs.getString("paywallAppId", "");
                PaywallValidateTask paywallTask = new PaywallValidateTask();
                paywallTask.execute(paywallAppId, ACI, "true", "true");
            } else {
                Log.d("D", "PaywallDebug ReadingActivity.onCreate skipping validation for a favorited article");
            }



            // The home icon and title are turned off and custom views are enabled, so the bar
            // shows only the layout set below. "2.0_consenda" hides the bar entirely.
            ActionBar actionBar = getSupportActionBar();

            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setDisplayShowCustomEnabled(true);

            if (prefs.getString("app_template_style", "null").equals("2.0_consenda")) {

                actionBar.hide();
            } else {

                // The newer bar layouts are used when SharedVariables.useNewAdapter is set or the
                // style is "2.0". Both the newer and the older variants come as a tablet layout
                // and a phone layout.
                if (SharedVariables.useNewAdapter || prefs.getString("app_template_style", "null").equals("2.0")) {
                    if (MainActivity.isTablet) {
                        actionBar.setCustomView(R.layout.actionbar_custom_view_other_new);
                    } else {
                        actionBar.setCustomView(R.layout.actionbar_custom_view_other_phone_new);
                    }

                    // The container's background must be a GradientDrawable or the cast throws;
                    // its fill is set to a light grey.
                    GradientDrawable spinnerShape= (GradientDrawable) ((RelativeLayout) findViewById(R.id.backButtonActionbarContainer)).getBackground();
                    spinnerShape.setColor(Color.parseColor("#dddddd"));

                    // Multiplying by black sets every channel of the image to zero, then
                    // ArticleTopColor is added, and alpha is kept. So each visible pixel of the
                    // back arrow takes that colour; for example "#3366cc" gives a solid blue-grey
                    // arrow.
                    ColorFilter colorFilter = new LightingColorFilter(Color.BLACK, Color.parseColor(prefs.getString("ArticleTopColor", "#000000")));

                    Drawable backImg = getResources().getDrawable(R.drawable.backsmall_transp);
                    backImg.setColorFilter(colorFilter);

                    final ImageButton back = (ImageButton) findViewById(R.id.backButton);

                    // setBackground exists from API 16; older devices use setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        back.setBackground(backImg);
                    } else {
                        back.setBackgroundDrawable(backImg);
                    }

                    // On tablets both the back button and the container around it return the
                    // result, so a tap anywhere in the container works.
                    if (MainActivity.isTablet) {
                        RelativeLayout Back = (RelativeLayout) findViewById(R.id.backButtonActionbarContainer);
                        back.setOnClickListener(new View.OnClickListener() {
                            // Returns RESULT_OK with Command "ScrollTo" and the pager's current
                            // index; after swiping from 5 to 7, CurrentPosition is 7.
                            // overridePendingTransition must directly follow finish for
                            // left_to_right to replace the default exit animation.
                            public void onClick(final View v) {


                                Intent intent = new Intent();
                                intent.putExtra("Command", "ScrollTo");
                                Log.d("D", "1009 on Relative current item = " + viewPager.getCurrentItem());
                                intent.putExtra("CurrentPosition", viewPager.getCurrentItem());
                                setResult(RESULT_OK, intent);
                                finish();
                                overridePendingTransition(0, R.anim.left_to_right);
                            }
                        });


                        // Same result and exit as the back button handler above.
                        Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {


                                Intent intent = new Intent();
                                intent.putExtra("Command", "ScrollTo");
                                Log.d("D", "1009 on Relative current item = " + viewPager.getCurrentItem());
                                intent.putExtra("CurrentPosition", viewPager.getCurrentItem());
                                setResult(RESULT_OK, intent);
                                finish();
                                overridePendingTransition(0, R.anim.left_to_right);
                            }
                        });
                    } else {
                        ImageButton Back = (ImageButton) findViewById(R.id.backButton);
                        // Phone variant; it returns the same ScrollTo result as the tablet
                        // handlers.
                        Back.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {


                                Intent intent = new Intent();
                                intent.putExtra("Command", "ScrollTo");
                                Log.d("D", "1009 current item = " + viewPager.getCurrentItem());
                                intent.putExtra("CurrentPosition", viewPager.getCurrentItem());
                                setResult(RESULT_OK, intent);
                                finish();
                                overridePendingTransition(0, R.anim.left_to_right);
                            }
                        });
                    }


                } else {


                    // The older bar layouts get only the back button handler, with no tinting of
                    // the button or its container.
                    if (MainActivity.isTablet) {
                        actionBar.setCustomView(R.layout.actionbar_custom_view_other);
                    } else {
                        actionBar.setCustomView(R.layout.actionbar_custom_view_other_phone);
                    }

                    ImageButton Back = (ImageButton) findViewById(R.id.backButton);
                    // Same ScrollTo result and exit animation as the newer layouts.
                    Back.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {


                            Intent intent = new Intent();
                            intent.putExtra("Command", "ScrollTo");
                            Log.d("D", "1009 current item = " + viewPager.getCurrentItem());
                            intent.putExtra("CurrentPosition", viewPager.getCurrentItem());
                            setResult(RESULT_OK, intent);
                            finish();
                            overridePendingTransition(0, R.anim.left_to_right);
                        }
                    });


                }




            }


            actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);


            actionBar.setDisplayShowCustomEnabled(true);

            try{
                // Sets the custom view's Toolbar parent to zero content insets and zero padding,
                // so the custom layout starts at the bar's edge. If no custom view was set, as
                // with "2.0_consenda", or the parent is not a Toolbar, the exception is swallowed.
                final Toolbar parent =(Toolbar) actionBar.getCustomView().getParent();

                parent.setContentInsetsAbsolute(0, 0);
                parent.setContentInsetsRelative(0, 0);

                parent.setPadding(0, 0, 0, 0);
            }catch(Exception e){

            }





            // The index drawer is built only for style "1.0". Style "2.0" also uses the drawer
            // layout, but this code gives it no drawer list, toggle or listener.
            if (prefs.getString("app_template_style", "null").equals("1.0")) {

                // The array below is a snapshot of the shared list taken at this moment.
                // DrawerItemClickListenerClass takes its own snapshot from the same list, so rows
                // and entries line up as long as the list does not change between the two.
                indexItems = SharedVariables.indexItems;

                mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                indexItem[] indexItemObj2 = null;


                indexItemObj2 = indexItems.toArray(new indexItem[indexItems.size()]);


                DrawerItemCustomAdapter adapter = new DrawerItemCustomAdapter
                        (this, R.layout.listview_item_row, indexItemObj2);

                mDrawerList2 = (ListView) findViewById(R.id.left_drawer);

                mDrawerList2.setAdapter(adapter);

                MainActivity.setListViewHeightBasedOnChildren(mDrawerList2);

                // Set the list's click listener
                mDrawerList2.setOnItemClickListener(new DrawerItemClickListenerClass());

                if (!SharedVariables.useNewAdapter) {

                    if (prefs.getString("app_template_style", "null").equals("2.0")) {
                    }

                    if (prefs.getString("app_template_style", "null").equals("1.0")) { //handle button click

                        // Without the new adapter, the plain index button toggles the drawer.
                        // Closing the drawer also scrolls R.id.scrollView back to the top.
                        ImageButton indexToggle = (ImageButton) findViewById(R.id.indexToggleButton);

                        indexToggle.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {

                                Log.d("D", "1002 Click on Index Button");

                                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                                    mDrawerLayout.closeDrawers();
                                    ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);

                                    scrollView.scrollTo(0, 0);
                                } else {
                                    mDrawerLayout.openDrawer(Gravity.LEFT);
                                }
                            }
                        });
                    }
                } else {
                    // The animated menu icon is optional; if the layout has no action_bar_menu
                    // view, no toggle handler is set. On a tap the icon is set to ARROW when the
                    // drawer is open and to BURGER when it is closed, and then the drawer is
                    // closed or opened.
                    MaterialMenuView indexToggle = (MaterialMenuView) findViewById(R.id.action_bar_menu);

                    if (indexToggle != null) {
                        materialMenuView = indexToggle;
                        indexToggle.setOnClickListener(new View.OnClickListener() {
                            public void onClick(final View v) {
                                Log.d("D", "1002 Click on Index Button");

                                if (v.getId() == R.id.action_bar_menu) {
                                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                                        materialMenuView.setState(MaterialMenuDrawable.IconState.ARROW);
                                    } else {
                                        materialMenuView.setState(MaterialMenuDrawable.IconState.BURGER);
                                    }
                                }

                                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                                    mDrawerLayout.closeDrawers();
                                } else {
                                    mDrawerLayout.openDrawer(Gravity.LEFT);
                                }
                            }
                        });
                    }
                }
                // Same view as the earlier lookup. The toggle built on it adds only logging to the
                // drawer callbacks, and setDrawerListener makes it the layout's single drawer
                // listener.
                mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


                mDrawerToggle = new ActionBarDrawerToggle(
                        this,                  /* host Activity */
                        mDrawerLayout,         /* DrawerLayout object */
                        R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                        R.string.drawer_open,  /* "open drawer" description for accessibility */
                        R.string.drawer_close  /* "close drawer" description for accessibility */
                ) {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onDrawerClosed(View view) {
                        Log.d("D", "123654789 ON DRAWER CLOSED");
                        super.onDrawerClosed(view);

                    }

                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onDrawerOpened(View drawerView) {
                        Log.d("D", "123654789 ON DRAWER OPENED");
                        super.onDrawerOpened(drawerView);
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        Log.d("D", "123654789 ON DRAWER SLIDE");
                        if (!SharedVariables.useNewAdapter && !prefs.getString("app_template_style", "null").equals("2.0_consenda") && prefs.getString("app_template_style", "null").equals("2.0")) {
                        }

                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {
                        Log.d("D", "123654789 ON DRAWER STATE CHANGED");
                        if (newState == DrawerLayout.STATE_IDLE && !SharedVariables.useNewAdapter && !prefs.getString("app_template_style", "null").equals("2.0_consenda") && prefs.getString("app_template_style", "null").equals("2.0")) {
                        }
                    }


                };

                mDrawerLayout.setDrawerListener(mDrawerToggle);
            }

        }
    }

    /**
     * Static, so it holds no activity and reads preferences through the Context it receives. On
     * phones, a broadcast that finds firstTimeAround true only clears the flag; the next one
     * resets the buttons and sets it again, so broadcasts 1, 2 and 3 give skip, reset, skip. On
     * tablets every broadcast resets.
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("D","CHECKING HERE1");
            SharedPreferences prefs = context.getSharedPreferences("enter2",
                    Context.MODE_PRIVATE);
            if(firstTimeAround && !MainActivity.isTablet){
                firstTimeAround = false;
                Log.d("D","CHECKING HERE2");
            }else {

                if (intent.getAction().equals
                        (TextToSpeech.ACTION_TTS_QUEUE_PROCESSING_COMPLETED)) {
                    if (ReadingActivityAdapter.ttsButtons != null) {
                        // Same style test as onCreate, so the map that is walked belongs to the
                        // adapter class in use. Every stored speech button is set back to the
                        // textspeech image.
                        if (prefs.getString("app_template_style", "null").equals("2.0_consenda") || prefs.getString("app_template_style", "null").equals("1.0")) {

                            Log.d("D","CHECKING HERE3");
                            Iterator i = ReadingActivityAdapter.ttsButtons.entrySet().iterator();
                            while (i.hasNext()) {
                                Log.d("D","CHECKING HERE4");
                                Map.Entry pairs = (Map.Entry) i.next();
                                ImageButton ttsButton = ReadingActivityAdapter.ttsButtons.get(pairs.getKey());
                                ttsButton.setBackgroundResource(R.drawable.textspeech);

                            }
                            firstTimeAround = true;
                        }else{

                            Log.d("D","CHECKING HERE3");
                            Iterator i = twoReadingActivityAdapter.ttsButtons.entrySet().iterator();
                            while (i.hasNext()) {
                                Log.d("D","CHECKING HERE4");
                                Map.Entry pairs = (Map.Entry) i.next();
                                ImageButton ttsButton = twoReadingActivityAdapter.ttsButtons.get(pairs.getKey());
                                ttsButton.setBackgroundResource(R.drawable.textspeech);

                            }
                            firstTimeAround = true;
                        }
                    }
                }
            }
        }
    };



    /**
     * Maps a tap on drawer row N to entry N of a snapshot taken when the listener is created. It
     * logs the tap to analytics, then acts on the entry's action string; an unknown action does
     * nothing. The three actions that need the network show a toast and return, leaving the drawer
     * open, when MainActivity reports no connection.
     */
    public class DrawerItemClickListenerClass implements ListView.OnItemClickListener {

        indexItem[] data = null;
        public DrawerItemClickListenerClass() {
            data = SharedVariables.indexItems.toArray(new indexItem[SharedVariables.indexItems.size()]);

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d("D", "15487 clicked on " + position);



            // A position past the end of the snapshot throws ArrayIndexOutOfBoundsException.
            indexItem it = data[position];

            Log.d("D", "15487 clicked on it name = " + it.getName() + " type = " + it.getType() + " action = " + it.getAction() + " params = " + it.getParams());

            String action = it.getAction();

            final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);


            try {

                // Each tap is sent as the page path "/rssapp/" + gaBreakout + "/" + entry name. A
                // failure here is only logged and does not stop the action below.
                SharedFunctions.sendAnalyticsMessage(5,URLDecoder.decode("/rssapp/" + MainActivity.gaBreakout + "/" + it.getName(),"UTF-8"), new ArrayList<>(Arrays.asList(Build.MODEL.toString(),"","","","","read","rss",URLDecoder.decode("","UTF-8").toLowerCase().replaceAll(" ","_"))));



            } catch (Exception e) {

                Log.d("D","GOOGLE ANALYTICS Error sending Index link to GA in Reading Activity");
            }

            // A string switch on null throws NullPointerException, so every index entry needs a
            // non-null action.
            switch (action) {
                case "showArticles":
                    // showArticles hands the entry's params back to the caller with Command
                    // "Refine" and closes this screen. The other actions open a new activity on
                    // top and keep this one.
                    Intent intent = new Intent();
                    intent.putExtra("Command", "Refine");
                    Log.d("D","1002 load by Category "+ it.getParams());
                    intent.putExtra("paramsFromActivity", it.getParams());

                    setResult(RESULT_OK, intent);
                    mDrawerLayout.closeDrawers();
                    scrollView.scrollTo(0,0);

                    finish();
                    overridePendingTransition(0, R.anim.left_to_right);
                    break;
                case "openURL":
                    Log.d("D", "15487 opening URL " + it.getParams());

                    // openURL, openArchiveSearch and uploadImage all check the connection first
                    // and stop with a toast if there is none.
                    if(!MainActivity.getInstance().checkConnectionState()){
                        Log.d("D","Not Connected No Website");
                        Toast.makeText(ReadingActivity.this, "No Connectivity, please check connection to view", Toast.LENGTH_SHORT).show();

                        return;
                    }

                    Intent openUrl = new Intent(getApplicationContext(), WebActivity.class);
                    openUrl.putExtra("URLTOLOAD", it.getParams());
                    startActivity(openUrl);
                    mDrawerLayout.closeDrawers();
                    scrollView.scrollTo(0,0);

                    break;

                case "openArchiveSearch":
                    if(!MainActivity.getInstance().checkConnectionState()){
                        Log.d("D","Not Connected No Website");
                        Toast.makeText(ReadingActivity.this, "No Connectivity, please check connection", Toast.LENGTH_SHORT).show();

                        return;
                    }
                    Log.d("D", "15487 Archive search");

                    Intent search = new Intent(getApplicationContext(), ArchiveSearchActivity.class);

                    mDrawerLayout.closeDrawers();
                    scrollView.scrollTo(0,0);
                    startActivity(search);
                    break;

                case "uploadImage":
                    if(!MainActivity.getInstance().checkConnectionState()){
                        Log.d("D","Not Connected No Website");
                        Toast.makeText(ReadingActivity.this, "No Connectivity, please check connection", Toast.LENGTH_SHORT).show();

                        return;
                    }
                    Log.d("D", "15487 upload image");

                    Intent upload = new Intent(getApplicationContext(), SmugMugActivity.class);

                    mDrawerLayout.closeDrawers();
                    scrollView.scrollTo(0,0);
                    startActivity(upload);

                    break;


                // Settings and the e-paper screen open without a connectivity check.
                case "openSettings":
                    Log.d("D", "15487 open Settings");

                    Intent settings = new Intent(getApplicationContext(), SettingsActivity.class);

                    mDrawerLayout.closeDrawers();
                    scrollView.scrollTo(0,0);
                    startActivity(settings);

                    break;

                case "openEpaper":
                    Log.d("D", "15487 ePaper");

                    Intent brasavia = new Intent(getApplicationContext(), BrasaVia.class);

                    mDrawerLayout.closeDrawers();
                    scrollView.scrollTo(0,0);
                    startActivity(brasavia);

                    break;
                default:
                    Log.d("D", "15487 Default DO NOTHING");
                    break;

            }
        }




    }

    /**
     * Opens the web screen at the text after ":::" in the partner link at index id. An entry
     * "Partner:::page" gives URLTOLOAD "page". An entry without ":::" throws
     * ArrayIndexOutOfBoundsException.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void loadResponsiveUrl(int psn,long id) {


        final String urlToLoad = SharedVariables.partnerLinksSharedVariable.get((int)id).split(":::")[1];
        Intent openUrl = new Intent(getApplicationContext(), WebActivity.class);
        openUrl.putExtra("URLTOLOAD", urlToLoad);
        startActivity(openUrl);

    }

    /**
     * Undoes onCreate's setup: the instantiate count returns to zero and triggerCheck becomes
     * true. The receiver from onCreate's unconditional registration is removed, and stopText is
     * called on whichever adapter the style created.
     */
    @Override
    protected void onDestroy() {
        SharedVariables.readingActivityInstantiateCount = 0;
        super.onDestroy();
        SharedVariables.triggerCheck = true;
        this.unregisterReceiver(receiver);
        if(prefs.getString("app_template_style","null").equals("2.0_consenda") || prefs.getString("app_template_style","null").equals("1.0")) {
            adapter.stopText();
        }else{
            twoAdapter.stopText();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Only "2.0_consenda" dismisses anything here. From Honeycomb on, an open button popup and its
     * opaque layer are closed and the plus button animation is replayed; below Honeycomb both are
     * closed without the animation. For "1.0" neither inner test passes, and the orientation check
     * at the end only logs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        // Close the open button popup on rotation

        if(prefs.getString("app_template_style","null").equals("2.0_consenda") || prefs.getString("app_template_style","null").equals("1.0")) {
            if (prefs.getString("app_template_style","null").equals("2.0_consenda") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (adapter.buttonPopup != null && adapter.popupIsShowing) {
                    if (adapter.popupIsShowing) {
                        adapter.popupIsShowing = false;
                        adapter.buttonPopup.dismiss();
                        adapter.opaqueLayer.dismiss();
                        adapter.playPlusButtonAnimation();
                    }
                }
            } else {

                if (prefs.getString("app_template_style", "null").equals("2.0_consenda") && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    if (adapter.popupIsShowing) {
                        adapter.popupIsShowing = false;
                        adapter.buttonPopup.dismiss();
                        adapter.opaqueLayer.dismiss();
                    }
                }

            }
        }




        DebugLog.log("D", "MainActivity onConfigurationChanged");


        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {


            DebugLog.log("D", "1018 MainActivity onConfigurationChanged setting view to splash_portrait");


        }
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * super.onBackPressed finishes the activity by default, and overridePendingTransition has to
     * come right after it for left_to_right to replace the default exit animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(0, R.anim.left_to_right);
    }

    /**
     * For "2.0_consenda" and "2.0", the gesture detector sees every event first. When it returns
     * true, which happens for a down in the left edge strip, super.dispatchTouchEvent is skipped,
     * so the pager and the page views never receive that down.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consumed = false;

        if(prefs.getString("app_template_style","null").equals("2.0_consenda") || prefs.getString("app_template_style","null").equals("2.0")) {
                consumed = myGesture.onTouchEvent(ev);
        }
        if (!consumed) consumed = super.dispatchTouchEvent(ev);
        return consumed;
    }


    /**
     * Handles the release of an edge swipe. At x of 90 or more it finishes with left_to_right for
     * "2.0_consenda" and "2.0"; below 90, only "2.0_consenda" from Honeycomb on snaps back.
     * onFling runs earlier in dispatchTouchEvent and clears edgeSwipeDetector when it finishes, so
     * a fling ending past 90 does not reach this branch too. A release at exactly 90 fails
     * onFling's strict test but passes here. It always returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        Log.v("Touch", "ontouch: " + me.getAction());
       if(me.getAction() == MotionEvent.ACTION_DOWN) {
           Log.v("Touch Down", "123654789 Down");
       }else if(me.getAction() == MotionEvent.ACTION_UP) {
           Log.v("Touch Up", "123654789 Up touch event " + me.getX() + " " + LEFT_EDGE_DETECTION_THRESHOLD);
           if(edgeSwipeDetector) {
               if(me.getX() >= LEFT_EDGE_DETECTION_THRESHOLD*3 && (prefs.getString("app_template_style", "null").equals("2.0_consenda") || prefs.getString("app_template_style", "null").equals("2.0"))){


                   finish();
                   overridePendingTransition(0, R.anim.left_to_right);
                   edgeSwipeDetector = false;
                   lookupValueOnce = false;
                   startingX = 0;
               }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                   // not dragged far enough: snap the layout back
                   adapter.dragLayout(startingX, psnToPass, LEFT_EDGE_DETECTION_THRESHOLD, startingX);
                   edgeSwipeDetector = false;
                   lookupValueOnce = false;
                   startingX = 0;
               }


           }
       }
        return false;
    }

    /**
     * Listener for the edge swipe, fed only by dispatchTouchEvent. onDown starts tracking,
     * onScroll drags the page's top layout, and onFling or onTouchEvent then close the screen or
     * snap the layout back.
     */
    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Dragging happens only for "2.0_consenda" from Honeycomb on. The target is the finger
            // x plus startingX; for example, startingX 0 with the finger at 200 px passes 200.
            // Returning false lets the move continue to the views.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && edgeSwipeDetector && prefs.getString("app_template_style", "null").equals("2.0_consenda")) {

                adapter.dragLayout(e2.getX()+startingX, psnToPass, LEFT_EDGE_DETECTION_THRESHOLD, startingX);

            }
            return false;

        }

        @Override
        public boolean onSingleTapUp(MotionEvent me) {

            Log.d("D","123654789 ON SINGLE TAP UP");
            return false;
        }

        @Override
        public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX,
                                float velocityY) {


            Log.d("D","123654789 FLING " + e1.getX() + " " + e2.getX());

                // A fling ending strictly beyond 90 px closes the screen for "2.0_consenda" and
                // "2.0", after the swipe state is reset.
                if (edgeSwipeDetector) {
                    if (e2.getX() > LEFT_EDGE_DETECTION_THRESHOLD*3  && (prefs.getString("app_template_style", "null").equals("2.0_consenda") || prefs.getString("app_template_style", "null").equals("2.0"))) {
                        edgeSwipeDetector = false;
                        lookupValueOnce = false;
                        startingX = 0;

                        finish();
                    overridePendingTransition(0, R.anim.left_to_right);

                    }

                }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent event) {

            // a touch starting at the left edge begins a swipe-back gesture
            if (event.getX() <= LEFT_EDGE_DETECTION_THRESHOLD) {
                    // startingX is read once per swipe from the current page's top layout.
                    // View.getX needs API 11, hence the Honeycomb test. lookupValueOnce stays true
                    // until a finish or snap-back clears it, so edge touches until then reuse the
                    // stored value.
                    if(!lookupValueOnce) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                            lookupValueOnce = true;
                            startingX = (int) adapter.topLayouts.get(psnToPass).getX();
                        }
                    }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                    // Places the layout at its starting x, so the drag begins from where the
                    // layout already is.
                    adapter.dragLayout(startingX, psnToPass, LEFT_EDGE_DETECTION_THRESHOLD, startingX);
                }
                edgeSwipeDetector = true;
                // Returning true makes dispatchTouchEvent skip the normal dispatch of this down.
                // For example, a touch at x 12 is tracked, and a touch at x 45 is not.
                return true;

            }

            // Any touch outside the edge strip ends edge tracking, so a later release or fling in
            // that gesture closes nothing.
            edgeSwipeDetector = false;
            return false;
        }
    };


}
