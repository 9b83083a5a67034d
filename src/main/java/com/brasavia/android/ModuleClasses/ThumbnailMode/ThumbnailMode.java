/*
 * Shows the page thumbnails of the current issue as a Fragment, laid out as a sticky-header grid
 * or as one horizontal scroller per section. Pages come from a pages database in initVars, which
 * also groups them into sections by the letters of their page labels. onCreateView picks a layout
 * mode from the device type and section count, then builds the views and scrolls to the page in
 * mCurrentPage. Tapping a thumbnail calls closeThumbnailToPage, which closes the panel and moves
 * the reader to that page. An optional WebView panel reports its content height back through
 * resize, which stores it in SharedVariables.sizeThumbnail and rebuilds the scrollers through
 * resetSectionScroller.
 */
package com.brasavia.android.ModuleClasses.ThumbnailMode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brasavia.android.ModuleClasses.Database.DatabaseHandler;
import com.brasavia.android.ModuleClasses.Object.MultiPageViews;
import com.brasavia.android.ModuleClasses.Object.PageThumbnail;
import com.brasavia.android.ModuleClasses.Object.ThumbnailSections;
import com.brasavia.android.ModuleClasses.SharedFunctions;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.BrasaViaWebChromeClient;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

public class ThumbnailMode extends Fragment {

    /**
     * Page list loaded once in initVars and shared by every layout path. The fullGrid path inserts
     * a blank entry at index 0 of this same list, so later code that reads it sees that blank too.
     */
    private ArrayList<PageThumbnail> mThumbnails;
    private AQuery mAQuery;
    private Context mContext;
    /**
     * These three fields are set together in onCreateView and describe the optional custom HTML
     * panel. If the lookup throws, the file stays null and the flag stays false, and
     * isThumbnailPage then rejects every page.
     */
    private File mThumbnailHtmlFile;
    private boolean mThumbnailHtmlFileExists;
    private String mLocationOfThumbnailHtmlFile;

    /**
     * Factory that stores the page to show under "currentPage" in the arguments Bundle.
     * onCreateView reads the page back from there, so a fragment built without this factory has no
     * arguments to read.
     */
    public static final ThumbnailMode newInstance(int param) {
        ThumbnailMode f = new ThumbnailMode();
        Bundle bundle = new Bundle();
        bundle.putInt("currentPage", param);
        f.setArguments(bundle);
        return f;
    }

    private GridView mGridviewRegular;

    private StickyGridHeadersGridView mGridview;

    /**
     * Page id to scroll to. It is compared against PageThumbnail.getPageId() and against the
     * Integer tags set on thumbnail views.
     */
    private int mCurrentPage;

    private DatabaseHandler mDatabaseHandler;

    private String mExternalBaseUrl;

    /**
     * Sections built in initVars, without the special "   " marker section. Their count decides
     * the layout mode, and getCategoryIndex searches them.
     */
    private ArrayList<ThumbnailSections> mThumbSections;

    /**
     * Rows shown by the grid adapters, each holding two facing pages or one double-truck.
     * getPositionInGridView scans this list, so it must be filled before the posted scroll
     * runnables run.
     */
    private ArrayList<MultiPageViews> mMultiPageViews;

    /**
     * Private preferences file "enter2", which supplies last_issue and last_edition for the
     * database lookup and the remote URL.
     */
    SharedPreferences mPrefs;

    /**
     * Called from page JavaScript as MyApp.resize(height) on a WebView thread, not the UI thread.
     * It therefore posts its work to the UI thread before touching views. The height is in CSS
     * pixels and is truncated to an int: 312.7 becomes 312. A value below 1 truncates to 0, so the
     * rebuilt WebView gets the bridge again.
     */
    @JavascriptInterface
    public void resize(final float height) {

        BrasaVia.getInstance().runOnUiThread(new Runnable() {

            public void run() {

                SharedVariables.sizeThumbnail = (int) height;
                // Rebuilds all section scrollers so the special WebView gets the stored height.
                // That height is scaled by the screen density in resetSectionScroller.
                resetSectionScroller();

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments Bundle exists only when the fragment was made by newInstance.
        mCurrentPage = getArguments().getInt("currentPage");

        // Must run before the mode choice below, because it fills mThumbSections and mThumbnails.
        initVars();

        // Phones, and tablets with at most two sections, use multiSections. Tablets with three or
        // more sections use sectionScrollers. For example, a tablet issue with sections A, B and C
        // gets one horizontal scroller per section.
        String mode = "multiSections";

        if (BrasaViaUtil.isTablet() && mThumbSections.size() <= 2) {
            mode = "multiSections";
        } else if (BrasaViaUtil.isTablet() && mThumbSections.size() > 2) {
            mode = "sectionScrollers";
        }

        // Resolves the optional custom thumbnail HTML in the app's local storage directory and
        // records whether it exists. A null localStorage throws NullPointerException on concat,
        // which the empty catch swallows, leaving the file field null.
        try {

            String localURL = BrasaVia.getInstance().localStorage;

            mLocationOfThumbnailHtmlFile = localURL.concat("/customSpecialSectionThumbnail.html");

            mThumbnailHtmlFile = new File(mLocationOfThumbnailHtmlFile);

            if (mThumbnailHtmlFile.exists()) {

                mThumbnailHtmlFileExists = true;
            } else {
                mThumbnailHtmlFileExists = false;
            }
        } catch (Exception e) {

        }

        View inflated = null;

        // Each mode has its own layout. The two scroller modes and the fallback share
        // activity_thumbnails_scrollers, which holds the hidden grid, the section container and
        // the vertical ScrollView.
        if (mode.equals("fullGrid")) {
            inflated = inflater.inflate(R.layout.activity_thumbnails_grid, container, false);
        } else if (mode.equals("multiSections")) {
            inflated = inflater.inflate(R.layout.activity_thumbnails_multigrid, container, false);
        } else if (mode.equals("sectionScrollers")) {
            inflated = inflater.inflate(R.layout.activity_thumbnails_scrollers, container, false);
        } else if (mode.equals("singleScroller")) {
            inflated = inflater.inflate(R.layout.activity_thumbnails_scrollers, container, false);
        } else {
            inflated = inflater.inflate(R.layout.activity_thumbnails_scrollers, container, false);
        }

        Log.d("D", "THUMBNAIL DEBUG WITH MODE = " + mode);

        // Flat grid of facing-page rows with no section headers.
        if (mode.equals("fullGrid")) {

            mGridviewRegular = (GridView) inflated.findViewById(R.id.thumbnailGridView);

            // A blank leading page shifts the pairing by one. Page 1 then sits alone beside an
            // empty slot, and later pages pair as 2-3, 4-5, and so on.
            mThumbnails.add(0, new PageThumbnail("", "", "", "", 0, false, false));

            mMultiPageViews = getMultiPageViewsSingle(mThumbnails);

            final thumbnailAdapter thumbAdapter = new thumbnailAdapter(this.mContext, mGridview, mThumbnails, mMultiPageViews);

            mGridviewRegular.setAdapter(thumbAdapter);

            // Posted so the scroll runs after the grid has been laid out with its adapter.
            mGridviewRegular.post(new Runnable() {
                @Override
                public void run() {

                    // Converts the page index into a grid page id by subtracting the double-trucks
                    // before it. Example: mCurrentPage 5 with only doubleTrucks[2] true gives
                    // tempPage 6, then one double-truck among indices 0..4, so tempPage is 5.
                    int tempPage = mCurrentPage;

                    tempPage += 1;

                    int amountOfDoubleTrucks = 0;

                    // The loop reads doubleTrucks[0] through doubleTrucks[mCurrentPage - 1]. The
                    // array must therefore hold at least mCurrentPage entries.
                    for (int i = 0; i < tempPage - 1; i++) {
                        if (BrasaVia.getInstance().doubleTrucks[i]) {
                            amountOfDoubleTrucks++;
                        }
                    }

                    tempPage -= amountOfDoubleTrucks;

                    Log.d("D", "scrollToPositionDebug with tempPage = " + tempPage);

                    // smoothScrollToPosition animates toward the row, and setSelection then places
                    // it directly. Both use the row index from getPositionInGridView, which falls
                    // back to row 0 when no row matches.
                    mGridviewRegular.smoothScrollToPosition(getPositionInGridView(tempPage));
                    mGridviewRegular.setSelection(getPositionInGridView(tempPage));

                }
            });
        } else if (mode.equals("multiSections")) {

            // Sticky-header grid in which each section gets a header and its own facing-page rows.
            final StickyGridHeadersGridView gridview = (StickyGridHeadersGridView) inflated.findViewById(R.id.thumbnailGridView);

            // A fresh list from getThumbnailSections, so adding the marker below does not change
            // mThumbSections.
            final ArrayList<ThumbnailSections> thumbSections = getThumbnailSections(mThumbnails);

           // When the preference is on, a section named three spaces is appended with count 0.
           // That exact name marks the custom HTML panel in the scroller code.
           if (BrasaVia.getInstance().prefs.getBoolean("customThumbnailSpecialSection", false)) {

               ThumbnailSections thumbnailSections = new ThumbnailSections("   ", 0);

               thumbSections.add(thumbnailSections);
           } else {

               Log.d("D", "indexSpecialUrlDebug no custom special section index");

           }

            // Builds the rows and, as a side effect, stores each section's row count on its
            // ThumbnailSections object before the adapter is created.
            mMultiPageViews = getMultiPageViewsSections(mThumbnails, thumbSections);

            Log.d("D", "thumbnailSpecialUrlDebug mMultiPageViews.size() before = " + mMultiPageViews.size());

            final thumbnailAdapterSections thumbAdapter = new thumbnailAdapterSections(this.mContext, gridview, mThumbnails, thumbSections, mMultiPageViews);

            gridview.setAdapter(thumbAdapter);

            // Same page-to-row calculation and scroll as in fullGrid, applied to the sectioned
            // rows.
            gridview.post(new Runnable() {
                @Override
                public void run() {

                    int tempPage = mCurrentPage;

                    tempPage += 1;

                    int amountOfDoubleTrucks = 0;

                    for (int i = 0; i < tempPage - 1; i++) {
                        if (BrasaVia.getInstance().doubleTrucks[i]) {
                            amountOfDoubleTrucks++;
                        }
                    }

                    tempPage -= amountOfDoubleTrucks;

                    Log.d("D", "scrollToPositionDebug with tempPage = " + tempPage);

                    gridview.smoothScrollToPosition(getPositionInGridView(tempPage));
                    gridview.setSelection(getPositionInGridView(tempPage));

                }
            });
        } else if (mode.equals("sectionScrollers")) {

            // One horizontal scroller per section, stacked in a vertical container, plus a WebView
            // panel for the marker section.
            ArrayList<ThumbnailSections> thumbSections = getThumbnailSections(mThumbnails);

            if (BrasaVia.getInstance().prefs.getBoolean("customThumbnailSpecialSection", false)) {

                ThumbnailSections thumbnailSections = new ThumbnailSections("   ", 0);

                thumbSections.add(thumbnailSections);
            } else {

                Log.d("D", "indexSpecialUrlDebug no custom special section index");

            }

            StickyGridHeadersGridView gridview = (StickyGridHeadersGridView) inflated.findViewById(R.id.thumbnailGridView);

            final LinearLayout thumbnailContainer = (LinearLayout) inflated.findViewById(R.id.thumbnailContainer);

            // The layout also contains the sticky grid, but this mode uses only the LinearLayout
            // container, so the grid is hidden.
            gridview.setVisibility(View.GONE);

            for (int i = 0; i < thumbSections.size(); i++) {

                // The marker section added above becomes a WebView showing the custom HTML file,
                // not a thumbnail row.
                if (thumbSections.get(i).getSectionName().equals("   ")) {

                    View inflatedScroller = LayoutInflater.from(this.mContext).inflate(R.layout.thumbnail_section_webview, thumbnailContainer, false);

                    final WebView wv = (WebView) inflatedScroller.findViewById(R.id.webviewSectionThumbnail);

                    setupWebview(wv);

                    wv.setWebChromeClient(new BrasaViaWebChromeClient());

                    Log.d("D", "thumbnailSpecialUrlDebug IN ADAPTER with html.length = " + SharedVariables.customThumbnailSpecialSectionHTML.length());

                    // Routes links tapped inside the custom page. Returning true stops the WebView
                    // from loading the link itself.
                    wv.setWebViewClient(new WebViewClient() {

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {

                            DebugLog.log("loadurl", "loadurl NM NM WEBVIEW CLIENT " + url);

                            boolean itWorked = true;

                            try {
                                if (url.startsWith("local")) {
                                    if (isThumbnailPage(view)) {
                                        BrasaVia.getInstance().handleLocal(url);
                                    }
                                    return itWorked;
                                } else if (url.startsWith("http")) {

                                    try {
                                        url = URLDecoder.decode(url, "UTF-8");
                                        url = URLEncoder.encode(url, "UTF-8");
                                    }
                                    catch (Exception e) {

                                    }

                                    // web links are handed to the app's browser handler
                                    String localUrl = "local://xc_openBrowser?url=".concat(url);

                                    BrasaVia.getInstance().handleLocal(localUrl);

                                    return itWorked;
                                } else {
                                    // Any other scheme returns false, so the WebView loads it
                                    // normally. An exception in the branches above is logged and
                                    // also ends in false.
                                    return false; // handle unknown URL scheme
                                }
                            } catch (Exception e) {
                                DebugLog.log("Error", "shouldOverrideUrlLoading loadurl error: " + e.getMessage());
                            }
                            return false;
                        }

                        // After each load, the page's body height is sent to MyApp.resize. The
                        // call reaches Java only if this WebView has the "MyApp" bridge, which is
                        // added below only while no height has been stored.
                        public void onPageFinished(WebView view, String url) {

                            Log.d("D", "thumbnailSpecialUrlDebug IN ADAPTER ON PAGE FINISHED " );

                            view.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");

                            super.onPageFinished(view, url);

                        }

                    });

                    Log.d("D", "thumbnailSpecialUrlDebug with mThumbnailHtmlFileExists = " + mThumbnailHtmlFileExists);

                    // If the file is missing, nothing is loaded and the panel stays empty.
                    if (mThumbnailHtmlFileExists) {

                        wv.loadUrl("file://".concat(mLocationOfThumbnailHtmlFile));
                    }

                    Log.d("D", "thumbnailSpecialUrlDebug IN ADAPTER with SharedVariables.size  = " + SharedVariables.sizeThumbnail);

                    // A stored height from an earlier report means no new report is needed. In
                    // this path the panel gets a fixed 500 dp height: on a density-2 screen, 1000
                    // px.
                    if (SharedVariables.sizeThumbnail > 0) {

                        wv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (500 * BrasaVia.getInstance().getResources().getDisplayMetrics().density)));
                    } else {

                        // Here this is the fragment itself, so the page's MyApp.resize call
                        // reaches resize above.
                        wv.addJavascriptInterface(this, "MyApp");
                    }

                    thumbnailContainer.addView(inflatedScroller);

                }

                else {

                // Normal section: a label row plus a horizontal strip with one item per page.
                View inflatedScroller = LayoutInflater.from(this.mContext).inflate(R.layout.thumbnail_scroller, thumbnailContainer, false);

                TextView sectionText = (TextView) inflatedScroller.findViewById(R.id.thumbnailSectionLabel);

                sectionText.setText(thumbSections.get(i).getSectionName());

                // Selects pages whose labels share the section's letters with the section's first
                // page label (mPageId). Example: "B1" selects "B1", "B2" and "B10" but not "A3".
                ArrayList<PageThumbnail> thumbnailsForCurrentScroller = getThumbnailsForSectionNew(thumbSections.get(i).getmPageId(), mThumbnails);

                LinearLayout thumnailScrollerLinearLayout = (LinearLayout) inflatedScroller.findViewById(R.id.thumnailScrollerLinearLayout);

                for (int k = 0; k < thumbnailsForCurrentScroller.size(); k++) {

                    final PageThumbnail currentThumbnail = thumbnailsForCurrentScroller.get(k);

                    View thumbnailItem = null;

                        // Double-truck spreads use a wider item layout than single pages.
                        if (currentThumbnail.getDoubleTruck()) {
                            thumbnailItem = LayoutInflater.from(mContext).inflate(R.layout.thumbnail_item_doubletruck, thumnailScrollerLinearLayout, false);
                        } else {
                            thumbnailItem = LayoutInflater.from(mContext).inflate(R.layout.thumnail_item, thumnailScrollerLinearLayout, false);
                        }

                    LinearLayout thumbnailItemBase = (LinearLayout) thumbnailItem.findViewById(R.id.thumbnailItemBase);

                    DisplayMetrics metrics = getResources().getDisplayMetrics();

                    LinearLayout.LayoutParams lp = null;

                        // Items are 200x200 dp for spreads and 100x200 dp for single pages. On a
                        // density-2 screen that is 400x400 px and 200x400 px.
                        if (currentThumbnail.getDoubleTruck()) {

                            Log.d("D", "Dana Thumbnails DOUBLE TRUCK");

                            lp = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics));
                        } else {

                            lp = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics));
                        }

                    thumbnailItemBase.setLayoutParams(lp);

                    // Pages flagged as selected by the database query get a red background.
                    if (currentThumbnail.getSelected()) {
                        Log.d("D", "Dana Thumbnails item selected");

                        thumbnailItemBase.setBackgroundColor(getResources().getColor(R.color.red));
                    }


                    // The tag must be an Integer. findViewWithTag(mCurrentPage) below boxes the
                    // int and matches with equals, which a String tag would fail.
                    thumbnailItemBase.setTag(Integer.valueOf(currentThumbnail.getPageId()));

                    thumbnailItemBase.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The listener captures this item's PageThumbnail, so each tap closes
                            // to its own page id.
                            closeThumbnailToPage(currentThumbnail.getPageId());
                        }
                    });

                    ImageView thumbnailItemImage = (ImageView) thumbnailItem.findViewById(R.id.thumbnailItemImage);

                    // Prefers the cached local image and falls back to the remote URL. AQuery
                    // loads the image asynchronously into the ImageView.
                    if (fileExists(currentThumbnail.getlocalURL())) {

                        Log.d("D", "Dana Thumbnail Image Debug Load Local " + currentThumbnail.getRemoteURL());

                        mAQuery.id(thumbnailItemImage).image(currentThumbnail.getlocalURL());
                    } else {

                        Log.d("D", "Dana Thumbnail Image Debug Load Remote " + currentThumbnail.getRemoteURL());

                        mAQuery.id(thumbnailItemImage).image(currentThumbnail.getRemoteURL());
                    }

                    TextView thumbnailItemText = (TextView) thumbnailItem.findViewById(R.id.thumbnailItemText);

                    thumbnailItemText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                    // The shown page label wins when non-empty. Otherwise the raw page string is
                    // used.
                    if (currentThumbnail.getShownPage() != null && !currentThumbnail.getShownPage().equals("")) {
                        Log.d("D", "thumbnailTextDebug setting shownPage = " + currentThumbnail.getShownPage());
                        thumbnailItemText.setText(currentThumbnail.getShownPage());
                    } else {
                        Log.d("D", "thumbnailTextDebug setting getPageString = " + currentThumbnail.getPageString());
                        thumbnailItemText.setText(currentThumbnail.getPageString());
                    }

                    boolean doubleTruck = false;
                    if (currentThumbnail.getDoubleTruck()) {
                        doubleTruck = true;
                    }

                    // A spread also labels its right-hand page, using the label that
                    // SharedFunctions derives from the left one. It is set only when that label is
                    // non-empty.
                    if (doubleTruck) {

                        String rightPage = SharedFunctions.getNextShownPage(currentThumbnail.getShownPage());


                        if (!rightPage.equals("")) {

                            TextView thumbnailItemText2 = (TextView) thumbnailItem.findViewById(R.id.thumbnailItemText2);

                            thumbnailItemText2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            thumbnailItemText2.setText(rightPage);
                        }
                    }

                    thumnailScrollerLinearLayout.addView(thumbnailItem);
                }

                thumbnailContainer.addView(inflatedScroller);
               }
            }

            // Scrolls so the current page is visible in its strip and its strip is visible in the
            // vertical list. If no item has the current page's tag, or the views are nested
            // differently, the exception is logged and no scroll happens.
            try {

                Log.d("D", "Dana Thumbnail mCurrentPage = " + mCurrentPage);

                final LinearLayout thumbnailItemBase = (LinearLayout) inflated.findViewWithTag(mCurrentPage);

                // The parent chain is item base, then the strip's LinearLayout, then the
                // HorizontalScrollView. The casts depend on that nesting in thumbnail_scroller.
                final HorizontalScrollView scrollView = (HorizontalScrollView) thumbnailItemBase.getParent().getParent();

                final LinearLayout scrollerContainer = (LinearLayout) scrollView.getParent();

                final ScrollView thumbnailScrollView = (ScrollView) inflated.findViewById(R.id.thumbnailScrollView);

                scrollView.post(new Runnable() {
                    @Override
                    public void run() {

                        // getRight minus getWidth is the item's left edge inside the strip.
                        // Example: right 500, width 200 gives scrollX 300. Posting waits for
                        // layout, because before layout these values are 0.
                        int scrollX = (thumbnailItemBase.getRight() - thumbnailItemBase.getWidth());

                        scrollView.smoothScrollTo(scrollX, 0);

                        int top = scrollerContainer.getTop();

                        thumbnailScrollView.smoothScrollTo(0, top);

                    }
                });

            } catch (Exception e) {

                Log.d("D", "Dana Thumbnail Exception trying to find view " + e);
            }

        } else if (mode.equals("singleScroller")) {

            // Every page goes into one strip in list order. Items always use the single-page
            // layout and show the raw page string only.
            ArrayList<ThumbnailSections> thumbSections = getThumbnailSections(mThumbnails);

            StickyGridHeadersGridView gridview = (StickyGridHeadersGridView) inflated.findViewById(R.id.thumbnailGridView);

            final LinearLayout thumbnailContainer = (LinearLayout) inflated.findViewById(R.id.thumbnailContainer);

            gridview.setVisibility(View.GONE);

            View inflatedScroller = LayoutInflater.from(mContext).inflate(R.layout.thumbnail_scroller, thumbnailContainer, false);

            LinearLayout thumnailScrollerLinearLayout = (LinearLayout) inflatedScroller.findViewById(R.id.thumnailScrollerLinearLayout);

            // The layout params below still give spreads the 200 dp width, even though the item
            // layout is the single-page one.
            for (int i = 0; i < mThumbnails.size(); i++) {

                View thumbnailItem = LayoutInflater.from(mContext).inflate(R.layout.thumnail_item, thumnailScrollerLinearLayout, false);

                final PageThumbnail currentThumbnail = mThumbnails.get(i);

                LinearLayout thumbnailItemBase = (LinearLayout) thumbnailItem.findViewById(R.id.thumbnailItemBase);

                DisplayMetrics metrics = getResources().getDisplayMetrics();

                LinearLayout.LayoutParams lp = null;

                if (currentThumbnail.getDoubleTruck()) {

                    Log.d("D", "Dana Thumbnails DOUBLE TRUCK");

                    lp = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics));
                } else {

                    lp = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics));
                }

                thumbnailItemBase.setLayoutParams(lp);

                if (currentThumbnail.getSelected()) {
                    Log.d("D", "Dana Thumbnails item selected");

                    thumbnailItemBase.setBackgroundColor(getResources().getColor(R.color.red));
                }

                thumbnailItemBase.setTag(Integer.valueOf(currentThumbnail.getPageId()));

                thumbnailItemBase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        closeThumbnailToPage(currentThumbnail.getPageId());
                    }
                });

                ImageView thumbnailItemImage = (ImageView) thumbnailItem.findViewById(R.id.thumbnailItemImage);

                if (fileExists(currentThumbnail.getlocalURL())) {

                    Log.d("D", "Dana Thumbnail Image Debug Load Local " + currentThumbnail.getRemoteURL());

                    mAQuery.id(thumbnailItemImage).image(currentThumbnail.getlocalURL());
                } else {

                    Log.d("D", "Dana Thumbnail Image Debug Load Remote " + currentThumbnail.getRemoteURL());

                    mAQuery.id(thumbnailItemImage).image(currentThumbnail.getRemoteURL());
                }

                TextView thumbnailItemText = (TextView) thumbnailItem.findViewById(R.id.thumbnailItemText);

                thumbnailItemText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                thumbnailItemText.setText(currentThumbnail.getPageString());

                thumnailScrollerLinearLayout.addView(thumbnailItem);
            }

            thumbnailContainer.addView(inflatedScroller);

            try {

                Log.d("D", "Dana Thumbnail mCurrentPage = " + mCurrentPage);

                // Same lookup and two-axis scroll as in sectionScrollers, against the single
                // strip.
                final LinearLayout thumbnailItemBase = (LinearLayout) inflated.findViewWithTag(mCurrentPage);

                final HorizontalScrollView scrollView = (HorizontalScrollView) thumbnailItemBase.getParent().getParent();

                final LinearLayout scrollerContainer = (LinearLayout) scrollView.getParent();

                final ScrollView thumbnailScrollView = (ScrollView) inflated.findViewById(R.id.thumbnailScrollView);

                scrollView.post(new Runnable() {
                    @Override
                    public void run() {

                        int scrollX = (thumbnailItemBase.getRight() - thumbnailItemBase.getWidth());

                        scrollView.smoothScrollTo(scrollX, 0);

                        int top = scrollerContainer.getTop();

                        thumbnailScrollView.smoothScrollTo(0, top);

                    }
                });

            } catch (Exception e) {

                Log.d("D", "Dana Thumbnail Exception trying to find view " + e);
            }
        }

        return inflated;
    }

    /**
     * Returns the index of the first row holding the page id, checking its left page, right page
     * and spread slot. Spread rows have null left and right pages and pair rows have a null
     * spread, so each null check throws, is logged, and is skipped. Returns 0 when nothing
     * matches.
     */
    private int getPositionInGridView(int mCurrentPage) {

        for (int i = 0; i < mMultiPageViews.size(); i++) {

            PageThumbnail holder1 = mMultiPageViews.get(i).getThumbnail1();

            PageThumbnail holder2 = mMultiPageViews.get(i).getThumbnail2();

            PageThumbnail holderDoubleTruck = mMultiPageViews.get(i).getThumbnailDoubleTruck();

            try {
                if (holder1.getPageId() == mCurrentPage) {

                    Log.d("D", "Dana Thumbnail scroll to position 1 i = " + i);

                    return i;
                }
            } catch (Exception e) {
                Log.d("D", "Null Object");
            }

            try {
                if (holder2.getPageId() == mCurrentPage) {

                    Log.d("D", "Dana Thumbnail scroll to position 2 i = " + i);


                    return i;
                }
            } catch (Exception e) {
                Log.d("D", "Null Object");
            }

            try {
                if (holderDoubleTruck.getPageId() == mCurrentPage) {

                    Log.d("D", "Dana Thumbnail scroll to position 3 i = " + i);


                    return i;
                }
            } catch (Exception e) {
                Log.d("D", "Null Object");
            }
        }

        // Row 0 is the fallback, so a missing page scrolls to the top.
        return 0;
    }

    /**
     * Needs the fragment attached, because getActivity supplies the Context. It fills mThumbnails
     * and mThumbSections, which the mode choice and every layout path read.
     */
    private void initVars() {
        this.mContext = getActivity();
        mPrefs = mContext.getSharedPreferences("enter2", Context.MODE_PRIVATE);
        mAQuery = new AQuery(mContext);
        mDatabaseHandler = new DatabaseHandler("");

        // Looks up the pages database path for the last opened issue and edition. An empty result
        // falls back to the shared path of the current issue.
        String currentPagesDbLocation = mDatabaseHandler.getCurrentPagesDb(mPrefs.getString("last_issue", ""), mPrefs.getString("last_edition", ""), false);
        if (currentPagesDbLocation.equals("")) {
            currentPagesDbLocation = SharedVariables.mCurrentIssuePagesDbPath;
        }

        Log.d("D", "Dana Thumbnails 2 = currentPagesDbLocation =" + currentPagesDbLocation);

        mDatabaseHandler.setPath(currentPagesDbLocation);
        // Sets the shared base directory, with a trailing separator, before it is used to locate
        // default_params.txt.
        SharedVariables.baseFileDir = mContext.getFilesDir().getAbsolutePath() + File.separator;

        String defaultPar = "";

        try {
            defaultPar = HelperFileUtil.readFile(SharedVariables.baseFileDir + "/" + "default_params.txt");

            Log.d("D", "Dana Thumbnail defaultPar = " + defaultPar);

            Hashtable<String, String> mDefaultParams = BrasaViaUtil.getParams(defaultPar);

            // A missing key makes get return null, and URLDecoder.decode then throws. The catch
            // logs it and leaves mExternalBaseUrl unchanged (null on first use).
            String siteDomain = URLDecoder.decode(mDefaultParams.get("siteDomain"), "UTF-8");
            String baseUrl = URLDecoder.decode(mDefaultParams.get("baseUrl"), "UTF-8");
            String paperName = URLDecoder.decode(mDefaultParams.get("paper"), "UTF-8");

            if (!siteDomain.contains("http://")) {
                siteDomain = "http://" + siteDomain;
            }

            mExternalBaseUrl = siteDomain.concat(baseUrl).concat("/").concat(paperName).concat("/").concat(mPrefs.getString("last_issue", ""));
        }
        catch(Exception e) {
            Log.d("D", "Dana Thumbnail e = " + e);
        }

        // The database builds the thumbnails from this path and base URL and receives the current
        // page.
        mThumbnails = mDatabaseHandler.getThumbnails(currentPagesDbLocation, mExternalBaseUrl, mCurrentPage);

        mThumbSections = getThumbnailSections(mThumbnails);
    }

    /**
     * Splits the page list into sections where consecutive labels stop sharing section letters.
     * Each section is named after its first page's section name, and mPageId is that first label.
     * Its count includes every page in the whole list that matches that label, not only the
     * adjacent ones. Example: A1, A2, B1, B2, B3 gives a section at A1 with count 2 and one at B1
     * with count 3.
     */
    private ArrayList<ThumbnailSections> getThumbnailSections(ArrayList<PageThumbnail> thumbnails) {

        Log.d("D", "THUMBNAIL SECTION DEBUG");

        ArrayList<ThumbnailSections> toRet = new ArrayList<ThumbnailSections>();

        String LastCategory = "";
        String LastPage = "";

        int iterCount = 0;

        for (int i = 0; i < thumbnails.size(); i++) {

            PageThumbnail currentThumbnail = thumbnails.get(i);

            String CurrentCategory = currentThumbnail.getSectionName();
            String CurrentPage = currentThumbnail.getPageString();

            Log.d("D", "THUMBNAIL SECTION DEBUG CurrentCategory = " + CurrentCategory);

            Log.d("D", "THUMBNAIL SECTION DEBUG CurrentPage = " + CurrentPage);

            Log.d("D", "THUMBNAIL SECTION DEBUG LastPage = " + LastPage);

            Log.d("D", "THUMBNAIL SECTION DEBUG IF STATEMENT CHECK shareSameSectionLetter = " + !shareSameSectionLetter(LastPage, CurrentPage));

            Log.d("D", "THUMBNAIL SECTION DEBUG IF STATEMENT CHECK CurrentCategory= " + !CurrentCategory.equals(LastCategory));



            // The first page always opens a section, because an empty previous label never
            // matches.
            if (!shareSameSectionLetter(LastPage, CurrentPage)) {

                LastCategory = CurrentCategory;
                LastPage = CurrentPage;

                Log.d("D", "THUMBNAIL SECTION DEBUG ----------------------------------------------------------------------------");

                Log.d("D", "THUMBNAIL SECTION DEBUG THE IF STATEMENT CONDITION HAS BEEN MET LastCategory = " + LastCategory);

                // Counts matches across the entire list, so a letter group that reappears later is
                // counted in both places and becomes two sections.
                for (int k = 0; k < thumbnails.size(); k++) {

                    PageThumbnail iterThumbnail = thumbnails.get(k);

                    Log.d("D", "THUMBNAIL SECTION DEBUG ITER DEBUG getSectionName = " + LastPage);

                    Log.d("D", "THUMBNAIL SECTION DEBUG ITER DEBUG getPageString() = " + iterThumbnail.getPageString());

                    Log.d("D", "THUMBNAIL SECTION DEBUG ITER DEBUG shareSameSectionLetter  = " + shareSameSectionLetter(LastPage, iterThumbnail.getPageString()));

                    if (shareSameSectionLetter(LastPage, iterThumbnail.getPageString())) {
                        iterCount += 1;
                    }
                }

                Log.d("D", "Adding Section " + CurrentCategory + " with count = " + iterCount);

                ThumbnailSections thumbNailSectionToAdd = new ThumbnailSections(CurrentCategory, iterCount);

                // The first label of the section is stored so getThumbnailsForSectionNew can pick
                // the section's pages by the same letter test.
                thumbNailSectionToAdd.setmPageId(LastPage);

                toRet.add(thumbNailSectionToAdd);

                iterCount = 0;
            }

            // Tracks the previous label, so a section boundary is a change between neighbours
            // rather than from the section's first page.
            LastPage = CurrentPage;
        }

        return toRet;
    }

    /**
     * Groups by section name instead of label letters. A new section opens whenever the name
     * differs from the previous page's, and it counts every page with that exact name. No mPageId
     * is set on these sections.
     */
    private ArrayList<ThumbnailSections> getThumbnailSectionsOld(ArrayList<PageThumbnail> thumbnails) {

        Log.d("D", "THUMBNAIL SECTION DEBUG");

        ArrayList<ThumbnailSections> toRet = new ArrayList<ThumbnailSections>();

        String LastCategory = "";
        String LastPage = "";

        int iterCount = 0;

        for (int i = 0; i < thumbnails.size(); i++) {

            PageThumbnail currentThumbnail = thumbnails.get(i);

            String CurrentCategory = currentThumbnail.getSectionName();
            String CurrentPage = currentThumbnail.getPageString();

            Log.d("D", "THUMBNAIL SECTION DEBUG CurrentCategory = " + CurrentCategory);

            Log.d("D", "THUMBNAIL SECTION DEBUG CurrentPage = " + CurrentPage);

            Log.d("D", "THUMBNAIL SECTION DEBUG LastPage = " + LastPage);

            Log.d("D", "THUMBNAIL SECTION DEBUG IF STATEMENT CHECK shareSameSectionLetter = " + shareSameSectionLetter(LastPage, CurrentPage));

            Log.d("D", "THUMBNAIL SECTION DEBUG IF STATEMENT CHECK CurrentCategory= " + !CurrentCategory.equals(LastCategory));



            if (!CurrentCategory.equals(LastCategory)) {

                LastPage = CurrentPage;
                LastCategory = CurrentCategory;

                Log.d("D", "THUMBNAIL SECTION DEBUG THE IF STATEMENT CONDITION HAS BEEN MET LastCategory = " + LastCategory);

                for (int k = 0; k < thumbnails.size(); k++) {

                    PageThumbnail iterThumbnail = thumbnails.get(k);

                    Log.d("D", "THUMBNAIL SECTION DEBUG ITER DEBUG getSectionName = " + iterThumbnail.getSectionName());

                    Log.d("D", "THUMBNAIL SECTION DEBUG ITER DEBUG  = " + CurrentCategory);

                    if (iterThumbnail.getSectionName().equals(CurrentCategory)) {
                        iterCount += 1;
                    }
                }

                Log.d("D", "Adding Section " + CurrentCategory);

                toRet.add(new ThumbnailSections(CurrentCategory, iterCount));

                iterCount = 0;
            }

            // Records the first page label once and then keeps it.
            if (LastPage.equals("")) {

                LastPage = CurrentPage;
            }
        }

        return toRet;
    }

    // Two page labels belong to the same section when their letters match; an empty previous label never matches
    private boolean shareSameSectionLetter(String last, String current) {

        boolean sameSection = true;

        try {


            if (last.equals("")) {

                return false;
            }

            // Digit-led labels all share one section. A letter-led label never shares with a
            // digit-led one. Example: "12" and "3A" match, while "A1" and "1" do not.
            if (last.length() > 0 && current.length() > 0) {

                char lastChar = last.charAt(0);
                char currentChar = current.charAt(0);

                if (!Character.isLetter(lastChar) && !Character.isLetter(currentChar)) {

                    return true;
                }


                else if (Character.isLetter(lastChar) && !Character.isLetter(currentChar)) {

                    return false;
                } else if (!Character.isLetter(lastChar) && Character.isLetter(currentChar)) {

                    return false;
                }
            }

            // Compares only up to the shorter length. An empty current label with a non-empty last
            // one therefore skips both checks and matches.
            int lastLength = last.length();
            int currentLength = current.length();

            int lengthToUse = lastLength;

            if (lastLength > currentLength) {

                lengthToUse = currentLength;
            }



            // Positions where either character is not a letter are ignored. Example: "A10" and
            // "AB" match, because '1' is skipped, while "AB1" and "AC1" differ at 'B' and 'C'.
            for (int i = 0; i < lengthToUse; i++) {

                char lastChar = last.charAt(i);
                char currentChar = current.charAt(i);

                if (Character.isLetter(lastChar) && Character.isLetter(currentChar)) {

                    if (lastChar != currentChar) {

                        return false;
                    }
                }
            }
        }
        catch (Exception e) {

        }

        // Also reached when a null label throws inside the try, so a null label counts as
        // matching.
        return sameSection;
    }

    /**
     * Returns the 1-based index of the last section with this exact name, and 1 when none matches.
     * Example: sections News, Sports, News and name "News" give 3. A missing name gives the same 1
     * as a match at index 0.
     */
    public int getCategoryIndex(String categoryName) {

        int index = 0;

        for (int i = 0; i < mThumbSections.size(); i++) {

            if (mThumbSections.get(i).getSectionName().equals(categoryName)) {
                index = i;
            }
        }

        return index + 1;
    }

    /**
     * Keeps pages whose section name contains the given text as a substring, in list order. An
     * empty name matches every page.
     */
    private ArrayList<PageThumbnail> getThumbnailsForSection(String sectionName, ArrayList<PageThumbnail> thumbnails) {

        ArrayList<PageThumbnail> toRet = new ArrayList<PageThumbnail>();

        for (int i = 0; i < thumbnails.size(); i++) {

            Log.d("D", "getThumbnailsForSection debug thumbnails.get(i).getSectionName() = " + thumbnails.get(i).getSectionName());

            Log.d("D", "getThumbnailsForSection debug sectionName = " + sectionName);

            if (thumbnails.get(i).getSectionName().contains(sectionName)) {

                toRet.add(thumbnails.get(i));
            }
        }
        return toRet;
    }

    private ArrayList<PageThumbnail> getThumbnailsForSectionOld(String sectionName, ArrayList<PageThumbnail> thumbnails) {

        ArrayList<PageThumbnail> toRet = new ArrayList<PageThumbnail>();

        for (int i = 0; i < thumbnails.size(); i++) {

            Log.d("D", "getThumbnailsForSection debug thumbnails.get(i).getSectionName() = " + thumbnails.get(i).getSectionName());

            Log.d("D", "getThumbnailsForSection debug sectionName = " + sectionName);


            if (thumbnails.get(i).getSectionName().contains(sectionName)) {

                toRet.add(thumbnails.get(i));
            }
        }

        return toRet;
    }

    /**
     * Keeps pages whose label shares section letters with pageId, in list order. This is the same
     * test getThumbnailSections uses to count a section, so the result's size equals that
     * section's count.
     */
    private ArrayList<PageThumbnail> getThumbnailsForSectionNew(String pageId, ArrayList<PageThumbnail> thumbnails) {

        ArrayList<PageThumbnail> toRet = new ArrayList<PageThumbnail>();

        for (int i = 0; i < thumbnails.size(); i++) {

            Log.d("D", "getThumbnailsForSection debug thumbnails.get(i).getPageString() = " + thumbnails.get(i).getPageString());

            Log.d("D", "getThumbnailsForSection debug pageId = " + pageId);

            Log.d("D", "getThumbnailsForSection debug shareSameSectionLetter = " + shareSameSectionLetter(pageId, thumbnails.get(i).getPageString()));


            if (shareSameSectionLetter(pageId, thumbnails.get(i).getPageString())) {

                toRet.add(thumbnails.get(i));
            }
        }

        return toRet;
    }

    /**
     * Turns each section's pages into grid rows. A blank page is put in front, then pages are
     * paired left to right, and each spread gets a row of its own. Example: blank, 1, 2, 3,
     * spread, 6 gives rows [blank,1], [2,3], [spread], [6,blank], so the section count is 4.
     */
    private ArrayList<MultiPageViews> getMultiPageViewsSections(ArrayList<PageThumbnail> mThumbnails, ArrayList<ThumbnailSections> thumbSections) {

        ArrayList<MultiPageViews> toRet = new ArrayList<MultiPageViews>();

        for (int i = 0; i < thumbSections.size(); i++) {

            int multiPageViewsPerSection = 0;

            String currentSectionName = thumbSections.get(i).getSectionName();

            String currentPageId = thumbSections.get(i).getmPageId();

            // The returned list is new, so inserting the blank does not change mThumbnails.
            ArrayList<PageThumbnail> currentTumbnailsForSection = getThumbnailsForSectionNew(currentPageId, mThumbnails);

            // blank leading page so pairs line up as facing pages
            currentTumbnailsForSection.add(0, (new PageThumbnail("", "", "", "", 0, false, false)));

            for (int k = 0; k < currentTumbnailsForSection.size(); k++) {

                PageThumbnail holderPageThumbNail1 = currentTumbnailsForSection.get(k);

                if (!holderPageThumbNail1.getDoubleTruck()) {

                    // A single page before a spread, or at the end of the section, gets a blank
                    // right-hand partner. The spread is then handled on the next pass.
                    if (k + 1 < currentTumbnailsForSection.size()) {

                        PageThumbnail holderPageThumbNail2 = currentTumbnailsForSection.get(k + 1);

                        if (!holderPageThumbNail2.getDoubleTruck()) {

                            Log.d("D", "Dana Thumbnail multiSectionDebug multiSectionDebug 1 Add in holderPageThumbNail1 = " + holderPageThumbNail1.getShownPage() + " holderPageThumbNail2 = " + holderPageThumbNail2.getShownPage());

                            toRet.add(new MultiPageViews(holderPageThumbNail1, holderPageThumbNail2, null, false, currentSectionName));

                            // Skips the right-hand page, which is already placed in this row.
                            k++;

                            multiPageViewsPerSection += 1;
                        } else {

                            Log.d("D", "Dana Thumbnail multiSectionDebug multiSectionDebug 2 Should Not Happen");

                            toRet.add(new MultiPageViews(holderPageThumbNail1, new PageThumbnail("", "", "", "", 0, false, false), null, false, currentSectionName));

                            multiPageViewsPerSection += 1;
                        }


                    } else {

                        Log.d("D", "Dana Thumbnail multiSectionDebug multiSectionDebug 3 Last Page of the Section " + holderPageThumbNail1.getShownPage());

                        toRet.add(new MultiPageViews(holderPageThumbNail1, new PageThumbnail("", "", "", "", 0, false, false), null, false, currentSectionName));

                        multiPageViewsPerSection += 1;
                    }
                } else if (holderPageThumbNail1.getDoubleTruck()) {

                    Log.d("D", "Dana Thumbnail multiSectionDebug multiSectionDebug 4 Double Truck");

                    toRet.add(new MultiPageViews(null, null, holderPageThumbNail1, true, currentSectionName));

                    multiPageViewsPerSection += 1;
                }
            }

            // Stores the number of rows built for this section on its ThumbnailSections object.
            thumbSections.get(i).setNumberMulitPageViewsPerSection(multiPageViewsPerSection);
        }

        return toRet;
    }

    /**
     * Same pairing as getMultiPageViewsSections but over one flat list with an empty section name.
     * No blank is added here; the fullGrid caller inserts it first.
     */
    private ArrayList<MultiPageViews> getMultiPageViewsSingle(ArrayList<PageThumbnail> mThumbnails) {

        ArrayList<MultiPageViews> toRet = new ArrayList<MultiPageViews>();

        for (int i = 0; i < mThumbnails.size(); i++) {

            PageThumbnail holderPageThumbNail1 = mThumbnails.get(i);

            if (!holderPageThumbNail1.getDoubleTruck()) {

                if (i + 1 < mThumbnails.size()) {

                    PageThumbnail holderPageThumbNail2 = mThumbnails.get(i + 1);

                    if (!holderPageThumbNail2.getDoubleTruck()) {

                        toRet.add(new MultiPageViews(holderPageThumbNail1, holderPageThumbNail2, null, false, ""));

                        i++;
                    } else {

                        toRet.add(new MultiPageViews(holderPageThumbNail1, new PageThumbnail("", "", "", "", 0, false, false), null, false, ""));
                    }


                } else {

                    toRet.add(new MultiPageViews(holderPageThumbNail1, new PageThumbnail("", "", "", "", 0, false, false), null, false, ""));
                }
            } else if (holderPageThumbNail1.getDoubleTruck()) {

                toRet.add(new MultiPageViews(null, null, holderPageThumbNail1, true, ""));
            }
        }

        return toRet;
    }

    /**
     * new File(fname) throws NullPointerException when fname is null, so callers must pass a path.
     */
    public boolean fileExists(String fname){
        boolean file_exists = new File(fname).exists();
        return file_exists;
    }

    /**
     * The resizeFragments flag is true only while the close script and resize call run, and is
     * reset afterwards.
     */
    public void closeThumbnail() {

        BrasaVia.getInstance().resizeFragments = true;

        BrasaVia.getInstance().executeJavascript("art_closeTextArticle();");

        BrasaVia.getInstance().resizeFragments("close", false);

        BrasaVia.getInstance().resizeFragments = false;
    }

    /**
     * Closes the thumbnail panel and moves the reader to the page. The state change is posted to
     * the UI thread. From a click listener, already on the UI thread, that block runs at once, so
     * the state changes before the two scripts below are sent.
     */
    public void closeThumbnailToPage(int Page) {

        Log.d("D", "Dana Thumbnail close 2 Page = " + Page);

        BrasaVia.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                BrasaVia.getInstance().resizeFragments = true;

                Log.d("D", "closingThumbnailDebug 3 with openIndexAfterThumbnailClosing = " + BrasaVia.getInstance().openIndexAfterThumbnailClosing);

                // With the index option on, the app switches to the article state and opens the
                // second index at the section of this page's editorial. That requires an entry
                // under the key "0," + page in editorialsHash; without one the first index opens.
                if (BrasaVia.getInstance().openIndexAfterThumbnailClosing) {

                    BrasaVia.getInstance().currentState = BrasaVia.CURRENTSTATE.ARTICLE;

                    BrasaVia.getInstance().changeButtonIcon();

                    BrasaVia.getInstance().resizeFragments("open", false);

                    String issue = BrasaVia.getInstance().prefs.getString("last_issue", "");
                    String section = SharedVariables.editorialsHash.get("0,"+Page) != null
                            ? SharedVariables.editorialsHash.get("0,"+Page).getSection() : "";

                    String url = "local://openIndex?issue=".concat(issue).concat("&openSecondIndexInstead=1&sectionToOpen="+section);

                    BrasaVia.getInstance().openIndex(url);
                } else {

                    BrasaVia.getInstance().currentState = BrasaVia.CURRENTSTATE.BROWSE;

                    BrasaVia.getInstance().changeButtonIcon();

                    BrasaVia.getInstance().resizeFragments("close", false);
                }
            }
        });

        // Example: Page 12 sends "xcj_scrollToPageS(12);" to the page view.
        BrasaVia.getInstance().executeJavascript("changeButtonIcon(\"graphic\");");

        BrasaVia.getInstance().executeJavascript("xcj_scrollToPageS(" + Page + ");");
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebview(WebView w){
        WebSettings webViewSettings = w.getSettings();

        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setAllowFileAccess(true);

        // Remote content debugging is enabled only on KitKat or later and only when the app is
        // built debuggable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (w.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        w.setVerticalScrollBarEnabled(false);
        w.setHorizontalScrollBarEnabled(false);
    }

    /**
     * True only when the WebView's current URL is a file URL whose path equals the custom
     * thumbnail file's path. A null URL or an unset file gives false.
     */
    private boolean isThumbnailPage(WebView view) {
        String pageUrl = view.getUrl();
        if (pageUrl == null || mThumbnailHtmlFile == null) {
            return false;
        }
        Uri pageUri = Uri.parse(pageUrl);
        return "file".equals(pageUri.getScheme()) && pageUri.getPath() != null
                && new File(pageUri.getPath()).getPath().equals(mThumbnailHtmlFile.getPath());
    }

    /**
     * Rebuilds the section scrollers after resize stores a height, reusing the fragment's current
     * view when it exists. Unlike onCreateView, the WebView height here comes from the stored
     * value. Because that value is positive, the new WebView gets no bridge, and its
     * onPageFinished call cannot trigger another rebuild.
     */
    public void resetSectionScroller() {

        // getContext is null before attach, so this must run while the fragment is attached.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // Repeats the onCreateView mode choice, so the detached fallback layout matches the one
        // originally inflated.
        String mode = "multiSections";

        if (BrasaViaUtil.isTablet() && mThumbSections.size() <= 2) {
            mode = "multiSections";
        } else if (BrasaViaUtil.isTablet() && mThumbSections.size() > 2) {
            mode = "sectionScrollers";
        }

        View inflated = null;

        if (mode.equals("fullGrid")) {
            inflated = inflater.inflate(R.layout.activity_thumbnails_grid, null, false);
        } else if (mode.equals("multiSections")) {
            inflated = inflater.inflate(R.layout.activity_thumbnails_multigrid, null, false);
        } else if (mode.equals("sectionScrollers")) {
            inflated = inflater.inflate(R.layout.activity_thumbnails_scrollers, null, false);
        } else if (mode.equals("singleScroller")) {
            inflated = inflater.inflate(R.layout.activity_thumbnails_scrollers, null, false);
        } else {
            inflated = inflater.inflate(R.layout.activity_thumbnails_scrollers, null, false);
        }

        // With a live view, the rebuild fills the views on screen. Without one, it fills the
        // freshly inflated detached layout instead.
        if (getView() != null) {
            inflated = getView();
        }

        ArrayList<ThumbnailSections> thumbSections = getThumbnailSections(mThumbnails);

        if (BrasaVia.getInstance().prefs.getBoolean("customThumbnailSpecialSection", false)) {

            ThumbnailSections thumbnailSections = new ThumbnailSections("   ", 0);

            thumbSections.add(thumbnailSections);
        } else {

            Log.d("D", "indexSpecialUrlDebug no custom special section index");

        }

        StickyGridHeadersGridView gridview = (StickyGridHeadersGridView) inflated.findViewById(R.id.thumbnailGridView);

        final LinearLayout thumbnailContainer = (LinearLayout) inflated.findViewById(R.id.thumbnailContainer);

        // Clears the previous strips and WebView so sections are not added twice.
        thumbnailContainer.removeAllViews();

        gridview.setVisibility(View.GONE);

        for (int i = 0; i < thumbSections.size(); i++) {

            if (thumbSections.get(i).getSectionName().equals("   ")) {

                View inflatedScroller = LayoutInflater.from(this.mContext).inflate(R.layout.thumbnail_section_webview, thumbnailContainer, false);

                final WebView wv = (WebView) inflatedScroller.findViewById(R.id.webviewSectionThumbnail);

                setupWebview(wv);

                wv.setWebChromeClient(new BrasaViaWebChromeClient());

                Log.d("D", "thumbnailSpecialUrlDebug IN ADAPTER with html.length = " + SharedVariables.customThumbnailSpecialSectionHTML.length());

                wv.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        DebugLog.log("loadurl", "loadurl NM NM WEBVIEW CLIENT " + url);

                        boolean itWorked = true;

                        try {
                            if (url.startsWith("local")) {
                                if (isThumbnailPage(view)) {
                                    BrasaVia.getInstance().handleLocal(url);
                                }
                                return itWorked;
                            } else if (url.startsWith("http")) {

                                try {
                                    url = URLDecoder.decode(url, "UTF-8");
                                    url = URLEncoder.encode(url, "UTF-8");
                                }
                                catch (Exception e) {

                                }

                                // web links are handed to the app's browser handler
                                String localUrl = "local://xc_openBrowser?url=".concat(url);

                                BrasaVia.getInstance().handleLocal(localUrl);

                                return itWorked;
                            } else {
                                return false; // handle unknown URL scheme
                            }
                        } catch (Exception e) {
                            DebugLog.log("Error", "shouldOverrideUrlLoading loadurl error: " + e.getMessage());
                        }
                        return false;
                    }

                    public void onPageFinished(WebView view, String url) {

                        Log.d("D", "thumbnailSpecialUrlDebug IN ADAPTER ON PAGE FINISHED " );

                        view.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");

                        super.onPageFinished(view, url);

                    }

                });

                Log.d("D", "thumbnailSpecialUrlDebug with mThumbnailHtmlFileExists = " + mThumbnailHtmlFileExists);

                if (mThumbnailHtmlFileExists) {

                    wv.loadUrl("file://".concat(mLocationOfThumbnailHtmlFile));
                }

                Log.d("D", "thumbnailSpecialUrlDebug IN ADAPTER with SharedVariables.size  = " + SharedVariables.sizeThumbnail);

                // The marker section always comes last, because the marker is appended after the
                // computed sections.
                if (SharedVariables.sizeThumbnail > 0) {

                    // Uses the reported CSS height scaled by density. Example: 312 at density 2
                    // gives a 624 px panel.
                    wv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (SharedVariables.sizeThumbnail* BrasaVia.getInstance().getResources().getDisplayMetrics().density)));
                } else {

                    wv.addJavascriptInterface(this, "MyApp");
                }

                thumbnailContainer.addView(inflatedScroller);

            }

            else {

                View inflatedScroller = LayoutInflater.from(this.mContext).inflate(R.layout.thumbnail_scroller, thumbnailContainer, false);

                TextView sectionText = (TextView) inflatedScroller.findViewById(R.id.thumbnailSectionLabel);

                sectionText.setText(thumbSections.get(i).getSectionName());

                ArrayList<PageThumbnail> thumbnailsForCurrentScroller = getThumbnailsForSectionNew(thumbSections.get(i).getmPageId(), mThumbnails);

                LinearLayout thumnailScrollerLinearLayout = (LinearLayout) inflatedScroller.findViewById(R.id.thumnailScrollerLinearLayout);

                for (int k = 0; k < thumbnailsForCurrentScroller.size(); k++) {

                    final PageThumbnail currentThumbnail = thumbnailsForCurrentScroller.get(k);

                    View thumbnailItem = null;

                    if (currentThumbnail.getDoubleTruck()) {
                        thumbnailItem = LayoutInflater.from(mContext).inflate(R.layout.thumbnail_item_doubletruck, thumnailScrollerLinearLayout, false);
                    } else {
                        thumbnailItem = LayoutInflater.from(mContext).inflate(R.layout.thumnail_item, thumnailScrollerLinearLayout, false);
                    }

                    LinearLayout thumbnailItemBase = (LinearLayout) thumbnailItem.findViewById(R.id.thumbnailItemBase);

                    DisplayMetrics metrics = getResources().getDisplayMetrics();

                    LinearLayout.LayoutParams lp = null;

                    if (currentThumbnail.getDoubleTruck()) {

                        Log.d("D", "Dana Thumbnails DOUBLE TRUCK");

                        lp = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics));
                    } else {

                        lp = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics));
                    }

                    thumbnailItemBase.setLayoutParams(lp);

                    if (currentThumbnail.getSelected()) {
                        Log.d("D", "Dana Thumbnails item selected");

                        thumbnailItemBase.setBackgroundColor(getResources().getColor(R.color.red));
                    }


                    thumbnailItemBase.setTag(Integer.valueOf(currentThumbnail.getPageId()));

                    thumbnailItemBase.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            closeThumbnailToPage(currentThumbnail.getPageId());
                        }
                    });

                    ImageView thumbnailItemImage = (ImageView) thumbnailItem.findViewById(R.id.thumbnailItemImage);

                    if (fileExists(currentThumbnail.getlocalURL())) {

                        Log.d("D", "Dana Thumbnail Image Debug Load Local " + currentThumbnail.getRemoteURL());

                        mAQuery.id(thumbnailItemImage).image(currentThumbnail.getlocalURL());
                    } else {

                        Log.d("D", "Dana Thumbnail Image Debug Load Remote " + currentThumbnail.getRemoteURL());

                        mAQuery.id(thumbnailItemImage).image(currentThumbnail.getRemoteURL());
                    }

                    TextView thumbnailItemText = (TextView) thumbnailItem.findViewById(R.id.thumbnailItemText);

                    thumbnailItemText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                    if (currentThumbnail.getShownPage() != null && !currentThumbnail.getShownPage().equals("")) {
                        Log.d("D", "thumbnailTextDebug setting shownPage = " + currentThumbnail.getShownPage());
                        thumbnailItemText.setText(currentThumbnail.getShownPage());
                    } else {
                        Log.d("D", "thumbnailTextDebug setting getPageString = " + currentThumbnail.getPageString());
                        thumbnailItemText.setText(currentThumbnail.getPageString());
                    }

                    boolean doubleTruck = false;
                    if (currentThumbnail.getDoubleTruck()) {
                        doubleTruck = true;
                    }

                    if (doubleTruck) {

                        String rightPage = SharedFunctions.getNextShownPage(currentThumbnail.getShownPage());


                        if (!rightPage.equals("")) {

                            TextView thumbnailItemText2 = (TextView) thumbnailItem.findViewById(R.id.thumbnailItemText2);

                            thumbnailItemText2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            thumbnailItemText2.setText(rightPage);
                        }
                    }

                    thumnailScrollerLinearLayout.addView(thumbnailItem);
                }

                thumbnailContainer.addView(inflatedScroller);
            }
        }

        // Scrolls to the current page again, since the rebuilt strips start unscrolled. A failure
        // here is logged and leaves the views unscrolled.
        try {

            Log.d("D", "Dana Thumbnail mCurrentPage = " + mCurrentPage);

            final LinearLayout thumbnailItemBase = (LinearLayout) inflated.findViewWithTag(mCurrentPage);

            final HorizontalScrollView scrollView = (HorizontalScrollView) thumbnailItemBase.getParent().getParent();

            final LinearLayout scrollerContainer = (LinearLayout) scrollView.getParent();

            final ScrollView thumbnailScrollView = (ScrollView) inflated.findViewById(R.id.thumbnailScrollView);

            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    int scrollX = (thumbnailItemBase.getRight() - thumbnailItemBase.getWidth());

                    scrollView.smoothScrollTo(scrollX, 0);

                    int top = scrollerContainer.getTop();

                    thumbnailScrollView.smoothScrollTo(0, top);

                }
            });

        } catch (Exception e) {

            Log.d("D", "Dana Thumbnail Exception trying to find view " + e);
        }
    }
}
