package com.brasavia.android.ModuleClasses.ArticleMode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.baoyz.widget.PullRefreshLayout;
import com.google.gson.Gson;
import com.brasavia.android.ModuleClasses.Object.ArticleModeFunctions;
import com.brasavia.android.ModuleClasses.Object.Editorial;
import com.brasavia.android.ModuleClasses.SharedFunctions;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The WebView and layout fields are overwritten on every instantiateItem call, so once the pager
 * has built neighbouring pages they point at the most recently created page, which need not be the
 * visible one.
 */
public class ArticleModeViewPagerAdapterAds extends PagerAdapter {

    /**
     * Last font size set by a pinch or double tap; it is pushed to preferences and to ArticleMode
     * rather than read back here.
     */
    float fontSizeAfterPinch = 20;
    /**
     * Running product of ScaleGestureDetector factors, clamped by ScaleListener to 0.1–5.0; the
     * touch listener only saves it as "lastScaleFactor" and does not use it to size text.
     */
    private float mScaleFactor = 0.1f;
    Context mContext;
    public WebView mCurrentWebViewText;
    public WebView mCurrentWebViewGrapic;
    ArrayList<Editorial> mPages;
    SharedPreferences mPrefs;
    /**
     * WebView default font size, read from a freshly configured text view and used as the fallback
     * when "articleFontSize" has never been saved.
     */
    int mDefaultFontSize;
    final int BASE_FONT_SIZE = 20;
    /**
     * Both CSS strings start empty and are fetched on the first instantiateItem, then reused by
     * later pages; an empty result is fetched again on the next page.
     */
    String defaultArticleCSS = "";
    String customCss = "";
    PullRefreshLayout pullRefreshLayoutText;
    PullRefreshLayout pullRefreshLayoutGraphic;

    /**
     * The list is held by reference, so getCount follows any later change to it.
     */
    public ArticleModeViewPagerAdapterAds(Context context, ArrayList<Editorial> pages) {
        mContext = context;
        mPages = pages;
        mPrefs = mContext.getSharedPreferences("enter2", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its own root view, which is exactly what instantiateItem returns.
        return view == (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.module_view_pager_article_mode, container, false);
        Log.d("D", "Instanticat item ArticleModeViewPagerAdaptersAds");

        // Lazy one-time load; the combined CSS is inlined into every text page's head.
        if (customCss.equals(""))
            customCss = ArticleModeFunctions.getCustomArticleCSS();

        if (defaultArticleCSS.equals(""))
            defaultArticleCSS = ArticleModeFunctions.getDefaultArticleCSS();

        // Find pages at current index
        final Editorial mCurrentEditorial = mPages.get(position);

        // Each page's views are looked up inside its own inflated itemView, not the container, so
        // ids repeated across pages do not clash.
        mCurrentWebViewText = (WebView) itemView.findViewById(R.id.mArticleModeWebViewText);

        pullRefreshLayoutText = (PullRefreshLayout) itemView.findViewById(R.id.swipeRefreshLayoutText);
        pullRefreshLayoutGraphic = (PullRefreshLayout) itemView.findViewById(R.id.swipeRefreshLayoutGraphic);

        pullRefreshLayoutText.setRefreshDrawable(new RefreshDrawable(mContext, pullRefreshLayoutText));
        pullRefreshLayoutGraphic.setRefreshDrawable(new RefreshDrawable(mContext, pullRefreshLayoutGraphic));

        pullRefreshLayoutGraphic.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                openSecondIndex();
            }
        });

        pullRefreshLayoutText.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                openSecondIndex();
            }
        });


        mCurrentWebViewGrapic = (WebView) itemView.findViewById(R.id.mArticleModeWebViewGraphic);


        setupWebview(mCurrentWebViewGrapic);
        setupWebview(mCurrentWebViewText);

        // Tags join position and role; for example, page 3 gets "3text", "3graphic", "3textLayout"
        // and "3graphicLayout", so a given page's views can be found by tag.
        mCurrentWebViewText.setTag(position + "text");
        mCurrentWebViewGrapic.setTag(position + "graphic");
        pullRefreshLayoutText.setTag(position + "textLayout");
        pullRefreshLayoutGraphic.setTag(position + "graphicLayout");

        // The platform default is read before the saved size is applied, so the fallback is never
        // a size left over from another page.
        mDefaultFontSize = mCurrentWebViewText.getSettings().getDefaultFontSize();

        // The saved size applies to the text view only; graphic pages keep the WebView default.
        int currentFontSize = mPrefs.getInt("articleFontSize", mDefaultFontSize);
        mCurrentWebViewText.getSettings().setDefaultFontSize(currentFontSize);

        // Each page gets its own detector pair, and both are fed from the text view's touch
        // listener installed by setPinchToZoom.
        final ScaleGestureDetector SGD = new ScaleGestureDetector(mContext, new ScaleListener());

        final GestureDetector DTGD = new GestureDetector(BrasaVia.getInstance(), new ArticleModeGestureDetector());


        setPinchToZoom(mCurrentWebViewText,mCurrentEditorial,SGD,DTGD);

        Log.d("D", "CURRENT EDITORIAL TYPE = " + mCurrentEditorial.getType());
        String htmlToUse = "";
        // The type match ignores case, and any other value, including a blank one, takes the
        // graphic branch.
        if (mCurrentEditorial.getType().equalsIgnoreCase("editorial")) {
            if (!BrasaVia.getInstance().online) {
                Document parsedDocument = Jsoup.parse(mCurrentEditorial.getHtml());
                Elements img1 = parsedDocument.select("img");
                img1.remove();
            }
            try {
                // On phones while online, the widest img with an explicit width of at least 200 is
                // moved to the top as a phone image. For widths 150, 320, 640 and blank, 150 is
                // skipped, 320 and then 640 are chosen, and the blank one is ignored, so the 640
                // image moves. A non-numeric width throws NumberFormatException and is caught
                // below, which leaves htmlToUse empty.
                if (!BrasaViaUtil.isTablet() && BrasaVia.getInstance().online) {
                    Document parsedDocument = Jsoup.parse(mCurrentEditorial.getHtml());
                    Elements img = parsedDocument.getElementsByTag("img");
                    Element elementToRemove = null;

                    int biggestWidth = 0;
                    for (Element e : img) {
                        // The strict greater-than test keeps the first of several equally wide
                        // images.
                        if (!e.attr("width").equals("") && Integer.parseInt(e.attr("width")) > biggestWidth) {
                            if (Integer.parseInt(e.attr("width")) >= 200) {
                                biggestWidth = Integer.parseInt(e.attr("width"));
                                elementToRemove = e;
                            }
                        }
                        Log.d("D", "PARSING IMAGE DEBUG FINDING BIGGEST WIDTH " + e.attr("width"));
                    }

                    if (elementToRemove != null && parsedDocument != null) {
                        Log.d("D", "PARSING IMAGE DEBUG ELEMENT TO REMOVE IS NOT NULL, REMOVING IT");
                        String imageCaption = ArticleModeFunctions.getPhoneCaption(parsedDocument, elementToRemove.attr("src"), elementToRemove);
                        String imageHTML = "";
                        // The short text is the caption's first 30 characters. A 45-character
                        // caption passes its first 30 characters as the second argument and all 45
                        // as the third.
                        if (imageCaption.length() > 30) {
                            imageHTML = imageCaption.substring(0, 30);
                        } else
                            imageHTML = imageCaption;
                        String imageInserted = ArticleModeFunctions.getPhoneImage(elementToRemove.attr("src"), imageHTML, imageCaption);
                        elementToRemove.remove();

                        // The image markup goes before Jsoup's serialization of the whole parsed
                        // document, wrapper tags included, with the chosen image already removed.
                        htmlToUse = imageInserted + parsedDocument.html();
                    }
                }

            } catch (Exception e) {

            }


            Log.d("D", "SETTING SEARCH ADAPTER DEBUG 5 in adapter with fromSearch and showResult and lastSearch = " + ArticleMode.getFromSearch() + " " + ArticleMode.getShowResult() + " " + mPrefs.getString("lastSearch", ""));
            // Plain loading applies unless a search result is being shown; highlighting happens
            // only when showResult is true and either this is the initial position or fromSearch
            // is set.
            if ((ArticleMode.getInitialPosition() != position && !ArticleMode.getFromSearch()) || !ArticleMode.getShowResult()) {
                // An empty htmlToUse means the image step did not run or did not finish, so the
                // editorial's stored HTML is used unchanged.
                if (htmlToUse.equals("")) {
                    // With a null base URL, relative links resolve against about:blank; jQuery is
                    // fetched from the Google CDN, so it is available only with network access.
                    mCurrentWebViewText.loadDataWithBaseURL(null, "<head><script  src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.3/jquery.min.js\"></script>" +
                            "<style>" + defaultArticleCSS + customCss + "</style></head>" + mCurrentEditorial.getHtml() + ArticleMode.copyrightHTML, "text/html", "UTF-8", null);
                } else {
                    mCurrentWebViewText.loadDataWithBaseURL(null, "<head><script  src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.3/jquery.min.js\"></script>" +
                            "<style>" + defaultArticleCSS + customCss + "</style></head>" + htmlToUse + ArticleMode.copyrightHTML, "text/html", "UTF-8", null);
                }
            } else {
                if (htmlToUse.equals("")) {
                    Log.d("D", "SETTING SEARCH ADAPTER DEBUG 5 in adapter with htmlToUse is blank");
                    String htmlToLoad = "<head><script  src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.3/jquery.min.js\"></script>" +
                            "<style>" + defaultArticleCSS + customCss + "</style></head>" + mCurrentEditorial.getHtml() + ArticleMode.copyrightHTML;
                    // The quoted search term matches literally and case-insensitively. The
                    // lookahead (?![^<>]*>) rejects a match followed by '>' before any '<', which
                    // means inside a tag, so tag names and attributes are left alone. Searching
                    // "gol" in "<p>Gol!</p>" gives "<p><a style='color:red;'>Gol</a>!</p>". The
                    // CSS and script head are included in the text searched.
                    htmlToLoad = htmlToLoad.replaceAll("(?i)(" + Pattern.quote(mPrefs.getString("lastSearch", "")) + "(?![^<>]*>))", "<a style='color:red;'>$0</a>");

                    mCurrentWebViewText.loadDataWithBaseURL(null, htmlToLoad, "text/html", "UTF-8", null);
                } else {
                    String htmlToLoad = "<head><script  src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.3/jquery.min.js\"></script>" +
                            "<style>" + defaultArticleCSS + customCss + "</style></head>" + htmlToUse + ArticleMode.copyrightHTML;
                    htmlToLoad = htmlToLoad.replaceAll("(?i)(" + Pattern.quote(mPrefs.getString("lastSearch", "")) + "(?![^<>]*>))", "<a style='color:red;'>$0</a>");

                    Log.d("D", "SETTING SEARCH ADAPTER DEBUG 5 in adapter with htmlToUse is not blank");
                    mCurrentWebViewText.loadDataWithBaseURL(null, htmlToLoad, "text/html", "UTF-8", null);
                }
            }

            // Views are hidden by zero-size layout params rather than visibility, so both stay in
            // the hierarchy. Text zoom is turned off because the pinch handler resizes text
            // instead.
            hideWebView(mCurrentWebViewGrapic);
            hideLayout(pullRefreshLayoutGraphic);
            showWebView(mCurrentWebViewText);
            showLayout(pullRefreshLayoutText);
            mCurrentWebViewText.getSettings().setSupportZoom(false);
            mCurrentWebViewText.getSettings().setBuiltInZoomControls(false);
            mCurrentWebViewText.getSettings().setDisplayZoomControls(false);
        } else {
            // Graphic pages use WebView's own pinch zoom, with the on-screen zoom buttons hidden.
            mCurrentWebViewGrapic.getSettings().setBuiltInZoomControls(true);

            showWebView(mCurrentWebViewGrapic);
            showLayout(pullRefreshLayoutGraphic);
            hideWebView(mCurrentWebViewText);
            hideLayout(pullRefreshLayoutText);
            mCurrentWebViewGrapic.getSettings().setSupportZoom(true);
            mCurrentWebViewGrapic.getSettings().setDisplayZoomControls(false);

            displayGraphic(mCurrentWebViewGrapic, mCurrentEditorial);
        }

        Log.d("D", "DETERMINE GRAPHIC OR TEXT DEBUG IN ADAPTER " + mCurrentEditorial.getTitle());
        // Both views get a client even though only one is visible, so links in either are routed
        // the same way.
        mCurrentWebViewText.setWebViewClient(new ArticleWebViewClient());
        mCurrentWebViewGrapic.setWebViewClient(new ArticleWebViewClient());

        // Add the item view to the ViewPager
        ((ViewPager) container).addView(itemView);

        // The root view is added to the container before it is returned, and isViewFromObject
        // matches it later by identity.
        return itemView;
    }

    /**
     * Fresh RelativeLayout params replace the XML ones, dropping any layout rules, so this assumes
     * the parent is a RelativeLayout.
     */
    public void hideWebView(WebView wv) {
        wv.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    public void showWebView(WebView wv) {
        wv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void hideLayout(PullRefreshLayout wv) {
        wv.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    public void showLayout(PullRefreshLayout wv) {
        wv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void openSecondIndex() {
        BrasaVia.getInstance().comingFromUpIndexButton = true;

        String section = BrasaVia.getInstance().getCurrentArticleSection();

        BrasaVia.getInstance().resizeFragments = true;

        String issue = BrasaVia.getInstance().prefs.getString("last_issue", "");
        String url = "local://openIndex?issue=" + issue + "&openSecondIndexInstead=1&sectionToOpen=" + section;
        BrasaVia.getInstance().openIndex(url);
    }

    /**
     * lastDistance persists between touch events of this view; returning false lets the WebView
     * still scroll.
     */
    public void setPinchToZoom(final WebView wv,final Editorial editorial,final ScaleGestureDetector SGD,final GestureDetector DTGD)
    {
        wv.setOnTouchListener(new View.OnTouchListener() {
            float lastDistance = 0;
            float lastScaleFactor = 0.1f;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                SGD.onTouchEvent(motionEvent);
                DTGD.onTouchEvent(motionEvent);
                // getCurrentSpan is the distance between pointers. delta is its change since the
                // previous event and is 0 on the first event seen.
                float delta = 0;
                float currentDistance = SGD.getCurrentSpan();
                if(editorial.getType().equalsIgnoreCase("editorial"))
                {
                    if (lastDistance != 0)
                        delta = currentDistance - lastDistance;


                    Log.d("D", "SCALE DEBUG IN ARTICLE MODE WITH lastScaleFactor, lastDistance, type, delta,currentDistance = " + lastScaleFactor
                            + " " + lastDistance + " " + editorial.getType() + " " + delta + " " + currentDistance);
                    Log.d("D", "SCALE DEBUG IN ARTICLE MODE CHECKING POINTER COUNT = " + motionEvent.getPointerCount());

                    lastDistance = currentDistance;

                    // Only small steps with two or more fingers count; a change of 10 px or more
                    // between consecutive events is ignored. The new size is current + delta/3,
                    // truncated toward zero: delta 8 adds 2, delta -5 subtracts 1, delta 2 adds 0.
                    // No upper or lower bound is applied here.
                    if (delta < 10.0f && delta > -10.0f && motionEvent.getPointerCount() >= 2) {
                        int newFontSize = wv.getSettings().getDefaultFontSize() + ((int) delta / 3);
                            fontSizeAfterPinch = newFontSize;
                            Log.d("D", "Nolan Retouch fontSizeAfterPinch = " + fontSizeAfterPinch + " mScaleFactor = " + mScaleFactor);
                            wv.getSettings().setDefaultFontSize((int) fontSizeAfterPinch);
                            // Each accepted step is saved, so pages built later start at this
                            // size, and ArticleMode.isDirty tells ArticleMode the size changed.
                            mPrefs.edit().putInt("articleFontSize", (int) fontSizeAfterPinch).apply();
                            ArticleMode.isDirty = true;
                            ArticleMode.fontSizeAfterPinch = fontSizeAfterPinch;
                            lastScaleFactor = mScaleFactor;
                            mPrefs.edit().putFloat("lastScaleFactor", lastScaleFactor).apply();
                    }

                }
                return false;
            }
        });

        // A double tap resets to 20, the same value as BASE_FONT_SIZE, in the WebView, the field,
        // ArticleMode and preferences; "lastScaleFactor" is left as it was.
        DTGD.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                wv.getSettings().setDefaultFontSize((int) 20);
                fontSizeAfterPinch = (int) 20;
                ArticleMode.fontSizeAfterPinch =(int) 20;
                mPrefs.edit().putInt("articleFontSize", (int) 20).apply();
                ArticleMode.isDirty = true;
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }

    /**
     * Multiplies the running factor by each gesture step and clamps it: 4.0 × 1.5 = 6.0 becomes
     * 5.0, and 0.12 × 0.5 = 0.06 becomes 0.1.
     */
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();

            Log.d("D", "WEBVIEW DEBUG SCALE IN SCALE LISTENER CHECKING SCALE FACTOR = " + mScaleFactor);

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));

            return false;
        }

    }

    /**
     * Applied to both WebViews of every page. JavaScript is needed by the graphic template and by
     * the jQuery head of text pages, and displayGraphic enables it again.
     */
    public void setupWebview(WebView w) {

        WebSettings webViewSettings = w.getSettings();

        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setAllowFileAccess(true);
        // Remote WebView debugging is switched on only on KitKat or later and only in builds
        // flagged debuggable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            w.setWebContentsDebuggingEnabled(true);
        }
        webViewSettings.setAppCacheEnabled(true);

        webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        w.setVerticalScrollBarEnabled(false);
        w.setHorizontalScrollBarEnabled(false);

    }

    /**
     * Lowercases the name and drops everything but ASCII digits and letters, so "Morning-Edition
     * 2" becomes "morningedition2"; displayGraphic uses it for the data directory path.
     */
    public String cp_normalizeEditionForDbNameSwitched(String editionName) {
        return editionName.toLowerCase().replaceAll("[^0-9a-z]", "");
    }

    /**
     * Relative comparison: 1.0 and 1.0000005 differ by 5e-7, which divided by 1.0000005 is below
     * 1e-6, so the result is true. The == test runs first, so two zeros never reach 0/0.
     */
    public boolean checkIfScalesAreEqual(float f1, float f2)
    {
        return f1 == f2 || Math.abs(f1 - f2) / Math.max(Math.abs(f1), Math.abs(f2)) < 0.000001;
    }

    /**
     * The cast requires the inflated layout's root to be a RelativeLayout.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the item view from the ViewPager
        container.removeView((RelativeLayout) object);

    }

    /**
     * Sizes the buffer from available() and fills it with a single read, then decodes it with the
     * platform default charset.
     */
    public String readFileFromAssets(String fileNameToOpen) {
        byte[] buffer = null;
        try {
            InputStream is = mContext.getAssets().open(fileNameToOpen);

            int size = is.available();

            buffer = new byte[size];

            is.read(buffer);

            is.close();


        } catch (IOException e) {
            e.printStackTrace();
        }

        return new String(buffer);
    }

    /**
     * Copies only boxes, issue, edition, filename, xmlId and pageId into a new Editorial, so the
     * Gson JSON leaves out the HTML body.
     */
    public void displayGraphic(WebView currentWebView, Editorial thisEditorial) {
        currentWebView.getSettings().setJavaScriptEnabled(true);
        String issue = BrasaVia.getInstance().prefs.getString("last_issue", "");
        String edition = BrasaVia.getInstance().prefs.getString("last_edition", "");
        Editorial thisEditorialStrippedHTML = new Editorial();
        thisEditorialStrippedHTML.setBoxes(thisEditorial.getBoxes());

        // The saved issue and edition replace the editorial's own values only when both are
        // non-empty; if either is blank, both come from the editorial.
        if (!issue.equalsIgnoreCase("") && !edition.equalsIgnoreCase("")) {
            thisEditorialStrippedHTML.setIssue(issue);
            thisEditorialStrippedHTML.setEdition(edition);
        } else {
            thisEditorialStrippedHTML.setIssue(thisEditorial.getIssue());
            thisEditorialStrippedHTML.setEdition(thisEditorial.getEdition());
        }


        thisEditorialStrippedHTML.setFilename(thisEditorial.getFilename());
        thisEditorialStrippedHTML.setXmlId(thisEditorial.getXmlId());
        thisEditorialStrippedHTML.setPageId(thisEditorial.getPageId());


        Gson mGson = new Gson();
        String jsonObject = mGson.toJson(thisEditorialStrippedHTML);


        try {

            String linksToAppend = ArticleModeFunctions.getLinks(thisEditorial.getHtml());

            String server = mContext.getString(R.string.serverName);


            Log.d("D", "Nolan display Graphic 3.1 server = " + server);
            if (!server.startsWith("http://"))
                server = "http://" + server + "/";
            else
                server = server + "/";
            String dataDirectory = "";
            if (BrasaVia.getInstance().defaultParams.containsKey("subPath") && !BrasaVia.getInstance().defaultParams.get("subPath").equalsIgnoreCase(""))
                server = server + URLDecoder.decode(BrasaVia.getInstance().defaultParams.get("subPath") + "/", "UTF-8");

            Log.d("D", "GRAPHIC MODE DEBUG WITH SERVER = " + server);

            // The baseUrl value joined with the normalized edition is only a fallback; the
            // database handler's server directory replaces it whenever that call does not throw.
            if (BrasaVia.getInstance().defaultParams.containsKey("baseUrl") && !BrasaVia.getInstance().defaultParams.get("baseUrl").equalsIgnoreCase(""))
                dataDirectory = URLDecoder.decode(BrasaVia.getInstance().defaultParams.get("baseUrl") + "/" + cp_normalizeEditionForDbNameSwitched(thisEditorialStrippedHTML.getEdition()), "UTF-8");

            Log.d("D", "GRAPHIC MODE DEBUG WITH dataDirectory = " + dataDirectory);
            // Any failure here is ignored, which keeps the value computed above.
            try {
                dataDirectory = BrasaVia.getInstance().mDatabaseHandler.getServerDirectory();
            } catch (Exception e) {

            }
            boolean useOffline = false;
            Log.d("D", "GRAPHIC MODE DEBUG Nolan BrasaVia.getInstance().offline = " + BrasaVia.getInstance().online
            );


            // Extracts the text and graphic archives into the editorial's folder under the current
            // issue path; the Boolean results are used only in the condition below.
            Boolean zipTextExtracted = HelperFileUtil.unzipBoolean(BrasaVia.getInstance().currentIssuePath + thisEditorial.getFilename() + "/archive.ziptext", new File(BrasaVia.getInstance().currentIssuePath + thisEditorial.getFilename()));
            Boolean zipGraphExtracted = HelperFileUtil.unzipBoolean(BrasaVia.getInstance().currentIssuePath + thisEditorial.getFilename() + "/archive.zipgraph", new File(BrasaVia.getInstance().currentIssuePath + thisEditorial.getFilename()));

            boolean debug = false;

            if (debug && (!BrasaVia.getInstance().online || useOffline || (zipTextExtracted && zipGraphExtracted))) {
                Log.d("D", "Nolan display Graphic 2");

                String currentPagesDbLocation = SharedVariables.mCurrentIssuePagesDbPath;
                String localURL = new File(currentPagesDbLocation).getParent();

                "file:/".concat(localURL);
                String graphicHTMLOffline = readFileFromAssets("graphicOffline.html");
                graphicHTMLOffline = graphicHTMLOffline.replace("~INSERTELEMENT~", jsonObject);
                SharedFunctions.generateNoteinDirectory("graphicOffline.html", graphicHTMLOffline, localURL);
                File graphicHTMLOfflineFromFile = new File(localURL.concat("/graphicOffline.html"));

                if (graphicHTMLOfflineFromFile.exists() && zipTextExtracted && zipGraphExtracted)
                    currentWebView.loadUrl("file://".concat(localURL).concat("/graphicOffline.html"));


            } else {
                // graphic.html has three placeholders, each replaced at every occurrence:
                // ~INSERTELEMENT~ with the JSON, ~FILEPATH~ with dataDirectory and ~SERVERNAME~
                // with server. The links HTML is placed before the template.
                String graphicHTML = readFileFromAssets("graphic.html");
                graphicHTML = graphicHTML.replace("~INSERTELEMENT~", jsonObject).replace("~FILEPATH~", dataDirectory);
                graphicHTML = graphicHTML.replace("~SERVERNAME~", server);
                Log.d("D", "Nolan display Graphic 3 server = " + server);

                Log.d("D", "JSON DEBUG WITH graphicHTML = " + graphicHTML);
                currentWebView.loadDataWithBaseURL(null, linksToAppend + graphicHTML, "text/html", "UTF-8", null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Every navigation is consumed by returning true, so the WebView never loads a URL itself;
     * each one goes to an external app or to handleLocal.
     */
    public class ArticleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {

            // The suffix test is case-sensitive and sees query strings, so "a.PDF" or "a.pdf?x=1"
            // fall through to handleLocal.
            if (urlNewString.endsWith(".pdf") || urlNewString.endsWith(".doc")) {

                Log.d("D", "1018 PDF Intent");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
                BrasaVia.getInstance().startActivity(browserIntent);
                BrasaVia.getInstance().overridePendingTransition(0, R.anim.left_to_right);
            } else if (urlNewString.startsWith("mailto:")) {
                String mail = urlNewString.replaceFirst("mailto:", "");
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + mail));
                BrasaVia.getInstance().startActivity(intent);
            } else if (urlNewString.startsWith("openurl:")) {
                String urlToOpen = urlNewString.replaceFirst("openurl:", "");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
                BrasaVia.getInstance().startActivity(browserIntent);
                BrasaVia.getInstance().overridePendingTransition(0, R.anim.left_to_right);
            } else {
                BrasaVia.getInstance().handleLocal(urlNewString);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Errors are only logged; the page is left as the WebView shows it.
            DebugLog.log("JS Error", description + " @ " + failingUrl);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.d("D", "ARTICLE WEB VIEW DEBUG LOADING RESOURCE = " + url);
        }
    }

    /**
     * Every callback returns false or does nothing. setPinchToZoom replaces this listener's
     * double-tap callbacks on the detector, so only its single-gesture callbacks such as onFling
     * and onLongPress remain attached.
     */
    public class ArticleModeGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
