/*
 * A ViewPager adapter that turns each Editorial in a list into one page holding two WebViews, each
 * inside a pull-to-refresh layout, with only one of them visible. An "editorial" is shown as text:
 * its HTML gets the article CSS, a rewritten lead image on phones, in-story ad slots filled by
 * loadInStoryAds, and an optional search-term highlight. Any other type is shown as a graphic,
 * built by displayGraphic from the graphic.html asset template. Pinch and double-tap gestures on
 * the text view change the default font size, save it in SharedPreferences and copy it into
 * ArticleMode's static fields. ArticleWebViewClient routes every link tap to an Intent or to the
 * app's local handler, and pulling to refresh opens the section index.
 */
package com.brasavia.android.ModuleClasses.ArticleMode;

import android.content.pm.ApplicationInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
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
import com.brasavia.android.InAppBrowser;
import com.brasavia.android.ModuleClasses.Advertisements.AdvertisementInStoryMiddle;
import com.brasavia.android.ModuleClasses.Advertisements.AdvertisementNativeBanner;
import com.brasavia.android.ModuleClasses.Advertisements.AdvertisementService;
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
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class ArticleModeViewPagerAdapter extends PagerAdapter {



    /**
     * Stores the list reference it is given; getCount and instantiateItem index it directly by
     * pager position.
     */
    ArrayList<Editorial> mPages;
    Context mContext;
    /**
     * Overwritten on every instantiateItem, so these point at the most recently built page, which
     * may be a neighbouring page the ViewPager preloaded rather than the one on screen.
     */
    public WebView mCurrentWebViewText;
    public WebView mCurrentWebViewGrapic;
    PullRefreshLayout pullRefreshLayoutText;
    PullRefreshLayout pullRefreshLayoutGraphic;
    SharedPreferences mPrefs;
    /**
     * Starts at 20 and is replaced by the latest pinch or double-tap size before being copied into
     * ArticleMode.fontSizeAfterPinch.
     */
    float fontSizeAfterPinch = 20;
    int mDefaultFontSize;
    /**
     * Accumulated by ScaleListener across every page's detector and kept between 0.1 and 5.0; the
     * pinch handler only saves it as lastScaleFactor, and the font size does not depend on it.
     */
    private float mScaleFactor = .1f;
    /**
     * Font size that a double tap resets the text view to.
     */
    final int BASE_FONT_SIZE = 20;
    /**
     * Per-adapter CSS caches. An empty string means the CSS has not been fetched yet;
     * instantiateItem fills them on first use.
     */
    String defaultArticleCSS = "";
    String customCss = "";


    /**
     * The "enter2" preferences file holds articleFontSize and lastScaleFactor, which this class
     * writes, and lastSearch, which it reads for highlighting.
     */
    public ArticleModeViewPagerAdapter(Context context, ArrayList<Editorial> pages) {
        mContext = context;
        mPages = pages;
        mPrefs = mContext.getSharedPreferences(
                "enter2", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    /**
     * instantiateItem returns the inflated page view itself as the page key, so an identity
     * comparison is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }


    /**
     * Builds one page: inflates the layout, wires refresh and gesture handling, picks text or
     * graphic mode from the editorial's type, loads the content and adds the view to the pager.
     * Every call also reassigns the shared WebView and layout fields.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.module_view_pager_article_mode, container, false);
        // CSS is fetched only while the cache is empty; if a helper returns an empty string, it is
        // fetched again for the next page.
        if (customCss.equals("")) {
            customCss = ArticleModeFunctions.getCustomArticleCSS();
        }
        if (defaultArticleCSS.equals("")) {
            defaultArticleCSS = ArticleModeFunctions.getDefaultArticleCSS();
        }
        final Editorial mCurrentEditorial = mPages.get(position);
        mCurrentWebViewText = (WebView) itemView.findViewById(R.id.mArticleModeWebViewText);
        pullRefreshLayoutText = (PullRefreshLayout)itemView.findViewById(R.id.swipeRefreshLayoutText);
        pullRefreshLayoutGraphic = (PullRefreshLayout)itemView.findViewById(R.id.swipeRefreshLayoutGraphic);
        // Each layout gets its own RefreshDrawable bound to that layout.
        pullRefreshLayoutText.setRefreshDrawable(new RefreshDrawable(mContext,pullRefreshLayoutText));
        pullRefreshLayoutGraphic.setRefreshDrawable(new RefreshDrawable(mContext,pullRefreshLayoutGraphic));

        // Both pull gestures do the same thing, so refreshing in either mode opens the section
        // index.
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
        // Tags carry the page position, e.g. position 3 gives "3text", "3graphic", "3textLayout"
        // and "3graphicLayout", so each page's views can be told apart.
        mCurrentWebViewText.setTag(position + "text");
        mCurrentWebViewGrapic.setTag(position + "graphic");
        pullRefreshLayoutText.setTag(position + "textLayout");
        pullRefreshLayoutGraphic.setTag(position + "graphicLayout");
        // The WebView's own default size is the fallback when no size has been saved. The saved
        // size is applied only to the text view.
        mDefaultFontSize = mCurrentWebViewText.getSettings().getDefaultFontSize();
        int currentFontSize = mPrefs.getInt("articleFontSize", mDefaultFontSize);
        mCurrentWebViewText.getSettings().setDefaultFontSize(currentFontSize);
        // Fresh detectors for each page. The double-tap detector is built on the application
        // instance rather than mContext.
        ScaleGestureDetector SGD = new ScaleGestureDetector(mContext, new ScaleListener());
        GestureDetector DTGD = new GestureDetector(BrasaVia.getInstance(), new ArticleModeGestureDetector());
        setPinchToZoom(mCurrentWebViewText, mCurrentEditorial, SGD, DTGD);
        Log.d("D", "CURRENT EDITORIAL TYPE = " + mCurrentEditorial.getType());
        // The comparison ignores case; any type other than "editorial" goes to the graphic branch.
        if (mCurrentEditorial.getType().equalsIgnoreCase("editorial")) {

            if (!BrasaVia.getInstance().online) {
                Document parsedDocument = Jsoup.parse(mCurrentEditorial.getHtml());
                Elements images = parsedDocument.select("img");
                images.remove();

            }


            String htmlToUse = "";
            //DETERMINE IF PHONE OR TABLET AND CROP IMAGE + MODIFY
            try {
                // Phone-only rewrite while online: the widest img at least 200 wide is taken out
                // of the body and put back, with its caption, as phone image markup at the top.
                // With widths "150", "300" and "250", 150 fails the 200 minimum, 300 is picked,
                // and 250 is not greater than 300.
                if (!BrasaViaUtil.isTablet() && BrasaVia.getInstance().online) {
                    Document parsedDocument = Jsoup.parse(mCurrentEditorial.getHtml());
                    Elements img = parsedDocument.getElementsByTag("img");
                    Element elementToRemove = null;
                    int biggestWidth = 0;

                    for (Element e : img) {
                        // Images with no width attribute are skipped. A non-numeric width such as
                        // "100%" makes parseInt throw; the catch below then leaves htmlToUse empty
                        // and the unmodified article HTML is used.
                        if (!e.attr("width").equals("") && Integer.parseInt(e.attr("width")) > biggestWidth && Integer.parseInt(e.attr("width")) >= 200) {
                            biggestWidth = Integer.parseInt(e.attr("width"));
                            elementToRemove = e;
                        }
                        Log.d("D", "PARSING IMAGE DEBUG FINDING BIGGEST WIDTH " + e.attr("width"));
                    }

                    if (elementToRemove != null && parsedDocument != null) {
                        Log.d("D", "PARSING IMAGE DEBUG ELEMENT TO REMOVE IS NOT NULL, REMOVING IT");
                        String fullCaption = ArticleModeFunctions.getPhoneCaption(parsedDocument, elementToRemove.attr("src"), elementToRemove);
                        String smallCaption;
                        // Short caption is cut at 30 characters; a 45-character caption keeps its
                        // first 30, and one of 30 or fewer is used whole.
                        if (fullCaption.length() > 30) {
                            smallCaption = fullCaption.substring(0, 30);
                        } else {
                            smallCaption = fullCaption;
                        }
                        String phoneImage = ArticleModeFunctions.getPhoneImage(elementToRemove.attr("src"), smallCaption, fullCaption);
                        // The image is removed before serializing so it does not appear twice; the
                        // phone markup is prepended so it comes first on the page.
                        elementToRemove.remove();
                        htmlToUse = phoneImage + parsedDocument.html();
                    }

                }
            } catch (Exception e) {

            }
            Log.d("D", "SETTING SEARCH ADAPTER DEBUG 5 in adapter with fromSearch and showResult and lastSearch = " + ArticleMode.getFromSearch() + " " + ArticleMode.getShowResult() + " " + mPrefs.getString("lastSearch", ""));
            // Plain load unless highlighting applies. Highlighting needs showResult to be true and
            // either this page to be the initial position or fromSearch to be true. For example,
            // with fromSearch true and showResult true, every page built is highlighted, whatever
            // its position.
            if ((ArticleMode.getInitialPosition() != position && !ArticleMode.getFromSearch()) || !ArticleMode.getShowResult()) {
                String finalHTML;
                try {
                    // htmlToUse is non-empty only when the phone image rewrite above succeeded.
                    if (!BrasaViaUtil.isTablet() && !htmlToUse.equals("")) {
                        finalHTML = loadInStoryAds(mCurrentWebViewText, "<head><script  src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.3/jquery.min.js\"></script>" +
                                "<style>" + defaultArticleCSS + customCss + "</style></head>" + htmlToUse + ArticleMode.copyrightHTML);
                    } else {

                        finalHTML = loadInStoryAds(mCurrentWebViewText, "<head><script  src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.3/jquery.min.js\"></script>" +
                                "<style>" + defaultArticleCSS + customCss + "</style></head>" + mCurrentEditorial.getHtml() + ArticleMode.copyrightHTML);

                    }
                } catch (Exception e) {
                    // Any exception while inserting ads, such as a missing ad entry or a
                    // non-numeric size, falls back to the original article HTML without ads, even
                    // on a phone where htmlToUse was built.
                    finalHTML = "<head><script  src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.3/jquery.min.js\"></script>" +
                            "<style>" + defaultArticleCSS + customCss + "</style></head>" + mCurrentEditorial.getHtml() + ArticleMode.copyrightHTML;
                }
                // Loaded with a fixed http base URL, which gives the page a web origin; the
                // highlighted branch below passes null instead.
                mCurrentWebViewText.loadDataWithBaseURL("http://www.google.com", finalHTML, "text/html", "UTF-8", null);

            } else {
                String finalHTML;
                try {
                    if (!BrasaViaUtil.isTablet() && !htmlToUse.equals("")) {
                        finalHTML = loadInStoryAds(mCurrentWebViewText, "<head><script  src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.3/jquery.min.js\"></script>" +
                                "<style>" + defaultArticleCSS + customCss + "</style></head>" + htmlToUse + ArticleMode.copyrightHTML);
                    } else {
                        finalHTML = loadInStoryAds(mCurrentWebViewText, "<head><script  src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.3/jquery.min.js\"></script>" +
                                "<style>" + defaultArticleCSS + customCss + "</style></head>" + mCurrentEditorial.getHtml() + ArticleMode.copyrightHTML);
                    }
                } catch (Exception e) {
                    finalHTML = "<head><script  src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.3/jquery.min.js\"></script>" +
                            "<style>" + defaultArticleCSS + customCss + "</style></head>" + mCurrentEditorial.getHtml() + ArticleMode.copyrightHTML;
                }
                // Highlight the search term outside of tags; the term is matched literally
                String htmlToLoad = finalHTML.replaceAll("(?i)(" + Pattern.quote(mPrefs.getString("lastSearch", "")) + "(?![^<>]*>))", "<a style='color:red;'>$0</a>");

                Log.d("D", "SETTING SEARCH ADAPTER DEBUG 5 in adapter with htmlToUse is not blank");
                // A null base URL makes the WebView use about:blank as the page origin.
                mCurrentWebViewText.loadDataWithBaseURL(null, htmlToLoad, "text/html", "UTF-8", null);

            }
            // Modes are switched by resizing rather than changing visibility: the unused WebView
            // and layout shrink to 0x0 and the used ones fill the parent.
            hideWebView(mCurrentWebViewGrapic);
            hideLayout(pullRefreshLayoutGraphic);
            showWebView(mCurrentWebViewText);
            showLayout(pullRefreshLayoutText);

            // WebView zoom is turned off for text because the pinch gesture changes the font size
            // instead.
            mCurrentWebViewText.getSettings().setSupportZoom(false);

            mCurrentWebViewText.getSettings().setBuiltInZoomControls(false);
            mCurrentWebViewText.getSettings().setDisplayZoomControls(false);

        } else {
            // Graphic pages use the WebView's own pinch zoom, with the on-screen zoom buttons
            // hidden.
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
        // Clients are set after the load calls; they take effect for link taps on the page.
        mCurrentWebViewText.setWebViewClient(new ArticleWebViewClient());
        mCurrentWebViewGrapic.setWebViewClient(new ArticleWebViewClient());
        ((ViewPager) container).addView(itemView);

        return itemView;
    }

    /**
     * Fills the ad containers with ids articleAds_top, articleAds_mid and articleAds_bot when
     * their SharedVariables flags are set. Missing containers are skipped. Exceptions, such as a
     * null ad entry or a non-numeric size, propagate to instantiateItem.
     */
    private String loadInStoryAds(WebView mCurrentWebViewText, String currentHtml) {
        boolean useNative = false;
        Document doc = Jsoup.parse(currentHtml);

        if (SharedVariables.instory_top || SharedVariables.instory_middle || SharedVariables.instory_bottom) {
            Log.d("D", "Ad Service Debug load in story ads");
            if (SharedVariables.instory_top) {
                Log.d("D", "Ad Service Debug load in story ads TOP");
                AdvertisementNativeBanner instory_top = AdvertisementService.nativeBanner.get("instory_top");
                if (useNative) {
                    Log.d("D", "Ad Service Debug load in story ads TOP load Native " + instory_top.getmAdvertisements().getAdUnitId());

                } else {
                    if (doc.getElementById("articleAds_top") != null) {
                        Element articleAds_top = doc.getElementById("articleAds_top");

                        // The container and object are given padding around the ad size: height
                        // "250" and width "300" become 260 and 320.
                        int modifiedHeight = Integer.parseInt(instory_top.getmAdvertisements().getHeight())+10;
                        int modifiedWidth = Integer.parseInt(instory_top.getmAdvertisements().getWidth())+20;

                        articleAds_top.attr("width", String.valueOf(modifiedWidth));
                        articleAds_top.attr("height", String.valueOf(modifiedHeight));
                        articleAds_top.attr("style", "display:block;");

                        // The ad is embedded as an object element whose data is the ad URL; its
                        // onLoad calls onLoadframe with the element.
                        Element ad_object = new Element(Tag.valueOf("object"), "");
                        ad_object.attr("width", String.valueOf(modifiedWidth));
                        ad_object.attr("height", String.valueOf(modifiedHeight));
                        ad_object.attr("onLoad", "onLoadframe(this)");
                        ad_object.attr("data", instory_top.getmAdvertisements().getAd_url());

                        articleAds_top.appendChild(ad_object);

                    }
                }

            }

            if (SharedVariables.instory_middle) {
                Log.d("D", "Ad Service Debug load in story ads MIDDLE");
                // The middle slot is read from a separate inStoryMiddle map and has no native
                // option, unlike top and bottom.
                AdvertisementInStoryMiddle instory_middle = AdvertisementService.inStoryMiddle.get("instory_middle");

                    if (doc.getElementById("articleAds_mid") != null) {
                        Element articleAds_middle = doc.getElementById("articleAds_mid");

                        int modifiedHeight = Integer.parseInt(instory_middle.getmAdvertisements().getHeight())+10;
                        int modifiedWidth = Integer.parseInt(instory_middle.getmAdvertisements().getWidth())+20;

                        articleAds_middle.attr("width", String.valueOf(modifiedWidth));
                        articleAds_middle.attr("height", String.valueOf(modifiedHeight));
                        articleAds_middle.attr("style", "display:block;");

                        Element ad_object = new Element(Tag.valueOf("object"), "");
                        ad_object.attr("width", String.valueOf(modifiedWidth));
                        ad_object.attr("height", String.valueOf(modifiedHeight));
                        ad_object.attr("onLoad", "onLoadframe(this)");
                        ad_object.attr("data", instory_middle.getmAdvertisements().getAd_url());

                        articleAds_middle.appendChild(ad_object);

                    }



            }

            if (SharedVariables.instory_bottom) {
                Log.d("D", "Ad Service Debug load in story ads BOTTOM");
                AdvertisementNativeBanner instory_bottom = AdvertisementService.nativeBanner.get("instory_bottom");
                if (useNative) {
                    Log.d("D", "Ad Service Debug load in story ads BOTTOM load Native " + instory_bottom.getmAdvertisements().getAdUnitId());

                } else {
                    if (doc.getElementById("articleAds_bot") != null) {
                        Element articleAds_bottom = doc.getElementById("articleAds_bot");

                        int modifiedHeight = Integer.parseInt(instory_bottom.getmAdvertisements().getHeight())+10;
                        int modifiedWidth = Integer.parseInt(instory_bottom.getmAdvertisements().getWidth())+20;

                        articleAds_bottom.attr("width", String.valueOf(modifiedWidth));
                        articleAds_bottom.attr("height", String.valueOf(modifiedHeight));
                        articleAds_bottom.attr("style", "display:block;");

                        Element ad_object = new Element(Tag.valueOf("object"), "");
                        ad_object.attr("width", String.valueOf(modifiedWidth));
                        ad_object.attr("height", String.valueOf(modifiedHeight));
                        ad_object.attr("onLoad", "onLoadframe(this)");
                        ad_object.attr("data", instory_bottom.getmAdvertisements().getAd_url());

                        articleAds_bottom.appendChild(ad_object);

                    }
                }

            }

        }
        // Jsoup.parse wraps the input in html, head and body, so the full serialized document is
        // returned even when no ad flag is set.
        return doc.toString();
    }

    /**
     * -1 is MATCH_PARENT. Replacing the params with new RelativeLayout.LayoutParams also drops any
     * layout rules from the XML.
     */
    public void hideWebView(WebView wv) {
        wv.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    public void showWebView(WebView wv) {
        wv.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
    }

    public void hideLayout(PullRefreshLayout wv) {
        wv.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    public void showLayout(PullRefreshLayout wv) {
        wv.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
    }

    public void openSecondIndex() {
        BrasaVia.getInstance().comingFromUpIndexButton = true;
        final String section = BrasaVia.getInstance().getCurrentArticleSection();
        BrasaVia.getInstance().resizeFragments = true;

        final String issue = BrasaVia.getInstance().prefs.getString("last_issue", "");
        final String url = "local://openIndex?issue=" + issue + "&openSecondIndexInstead=" + "1" + "&sectionToOpen=" + section;
        BrasaVia.getInstance().openIndex(url);
    }

    /**
     * Changes the text font size with a two-finger spread or pinch and resets it on a double tap.
     * Size changes apply only when the editorial type is "editorial".
     */
    public void setPinchToZoom(final WebView wv, final Editorial e, final ScaleGestureDetector SGD, final GestureDetector DTGD) {
        wv.setOnTouchListener(new View.OnTouchListener() {
            // Per-page state kept by this listener instance across touch events.
            float lastScaleFactor = .1f;
            float lastDistance = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors are fed before the span is read, so getCurrentSpan reflects this
                // event.
                SGD.onTouchEvent(event);
                DTGD.onTouchEvent(event);
                float currentDistance = SGD.getCurrentSpan();
                if (e.getType().equalsIgnoreCase("editorial")) {
                    float delta = 0;
                    // On the first event lastDistance is 0, so delta stays 0 and the size is
                    // rewritten unchanged.
                    if (lastDistance != 0) {
                        delta = currentDistance - lastDistance;
                    }
                    Log.d("D", "SCALE DEBUG IN ARTICLE MODE WITH lastScaleFactor, lastDistance, type, delta,currentDistance = " + lastScaleFactor + " " + lastDistance + " " + e.getType() + " " + delta + " " + currentDistance);

                    Log.d("D", "SCALE DEBUG IN ARTICLE MODE CHECKING POINTER COUNT = " + event.getPointerCount());
                    lastDistance = currentDistance;

                    // Only small steps between -10 and 10 pixels with at least two pointers count.
                    // Larger jumps, e.g. when a finger is lifted and put down again, are ignored,
                    // but lastDistance has already been updated so the next step is measured from
                    // here.
                    if (delta < 10 && delta > -10 && event.getPointerCount()>=2) {


                        // The cast binds to delta before the integer division, which truncates
                        // toward zero: at size 20, a delta of 6.4 gives 22 and a delta of -7 gives
                        // 18.
                        int newFontSize = (wv.getSettings().getDefaultFontSize() + (int) (delta) / 3);
                        fontSizeAfterPinch  =  newFontSize;
                        Log.d("D", "Dana Retouch fontSizeAfterPinch = " + fontSizeAfterPinch + " mScaleFactor = " + mScaleFactor);

                        wv.getSettings().setDefaultFontSize((int) fontSizeAfterPinch);
                        // Saved right away, and ArticleMode.isDirty is set so other code can see
                        // the size changed.
                        mPrefs.edit().putInt("articleFontSize", (int) fontSizeAfterPinch).apply();
                        ArticleMode.isDirty = true;
                        ArticleMode.fontSizeAfterPinch = fontSizeAfterPinch;
                        lastScaleFactor = mScaleFactor;

                        mPrefs.edit().putFloat("lastScaleFactor", lastScaleFactor).apply();
                    }


                }
                // Returning false lets the WebView still scroll and handle the touch.
                return false;

            }
        });

        // Replaces the double-tap listener the GestureDetector took from
        // ArticleModeGestureDetector; a double tap resets to BASE_FONT_SIZE and saves it.
        DTGD.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                wv.getSettings().setDefaultFontSize(BASE_FONT_SIZE);
                fontSizeAfterPinch = BASE_FONT_SIZE;
                ArticleMode.fontSizeAfterPinch = fontSizeAfterPinch;
                mPrefs.edit().putInt("articleFontSize",  BASE_FONT_SIZE).apply();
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
     * Shared settings for both WebViews: JavaScript, storage, file and content access, app cache,
     * and no scroll bars.
     */
    public void setupWebview(WebView w) {
        WebSettings webViewSettings = w.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setAllowContentAccess(true);
        // This setting is static and covers every WebView in the process; it is on only for
        // debuggable builds on API 19 and later.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        w.setVerticalScrollBarEnabled(false);
        w.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Lower-cases the name and drops everything but digits and a to z: "Main Edition-2" becomes
     * "mainedition2".
     */
    public String cp_normalizeEditionForDbNameSwitched(String editionName) {
        editionName = editionName.toLowerCase();
        editionName = editionName.replaceAll("[^0-9a-z]", "");
        return editionName;
    }

    /**
     * Relative comparison: exactly equal values, including 0 and 0, return true before the
     * division. 100 and 100.01 differ by about 1e-4 relative, so the result is false.
     */
    public boolean checkIfScalesAreEqual(float a, float b) {
        return a == b || Math.abs(a - b) / Math.max(Math.abs(a), Math.abs(b)) < 1e-6;
    }

    /**
     * The cast needs the inflated layout's root to be a RelativeLayout.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

    /**
     * Reads the asset in one read sized by available() and decodes it with the platform default
     * charset, which is UTF-8 on Android.
     */
    public String readFileFromAssets(String fileName) {
        byte[] buffer = null;
        try {
            InputStream is = mContext.getAssets().open(fileName);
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
     * Serializes a trimmed copy of the editorial to JSON and substitutes it, the data directory
     * and the server base into the graphic.html template. The article's links are prepended to the
     * result before loading. Any exception is caught silently, leaving the WebView empty.
     */
    public void displayGraphic(WebView currentWebView, Editorial thisEditorial) {
        currentWebView.getSettings().setJavaScriptEnabled(true);
        final String issue = BrasaVia.getInstance().prefs.getString("last_issue", "");
        final String edition = BrasaVia.getInstance().prefs.getString("last_edition", "");
        // The copy carries boxes, ids and filename but not the article HTML. Issue and edition
        // come from the saved preferences when both are set, and from the editorial otherwise.
        Editorial thisEditorialStrippedHTML = new Editorial();
        thisEditorialStrippedHTML.setBoxes(thisEditorial.getBoxes());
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
            // Links taken from the article HTML, placed before the template so they are part of
            // the loaded page.
            String linksToAppend = ArticleModeFunctions.getLinks(thisEditorial.getHtml());
            String server = mContext.getString(R.string.serverName);
            Log.d("D", "Dana display Graphic 3.1 server = " + server);
            String dataDirectory = "";
            if (!server.startsWith("http://")) {
                server = "http://" + server + "/";
            } else {
                server = server + "/";
            }
            // A non-empty subPath is URL-decoded and appended with a trailing slash.
            if (BrasaVia.getInstance().defaultParams.containsKey("subPath") && !BrasaVia.getInstance().defaultParams.get("subPath").equalsIgnoreCase("")) {
                server += URLDecoder.decode(BrasaVia.getInstance().defaultParams.get("subPath") + "/", "UTF-8");
            }
            Log.d("D", "GRAPHIC MODE DEBUG WITH SERVER = " + server);
            // The baseUrl path ends with the normalized edition name from
            // cp_normalizeEditionForDbNameSwitched.
            if (BrasaVia.getInstance().defaultParams.containsKey("baseUrl") && !BrasaVia.getInstance().defaultParams.get("baseUrl").equalsIgnoreCase("")) {
                dataDirectory = URLDecoder.decode(BrasaVia.getInstance().defaultParams.get("baseUrl") + "/" + cp_normalizeEditionForDbNameSwitched(thisEditorialStrippedHTML.getEdition()), "UTF-8");
            }
            Log.d("D", "GRAPHIC MODE DEBUG WITH dataDirectory = " + dataDirectory);
            boolean debug = false;

            // When this call succeeds it replaces the baseUrl-derived directory; if it throws, the
            // earlier value stays.
            try {
                dataDirectory = BrasaVia.getInstance().mDatabaseHandler.getServerDirectory();
            } catch (Exception e) {

            }
            boolean useOffline = false;

            Log.d("D", "GRAPHIC MODE DEBUG Dana BrasaVia.getInstance().offline = " + BrasaVia.getInstance().online);
            // Both archive checks run on every call, using the editorial's filename directory
            // under the current issue path.
            Boolean zipTextExtracted = HelperFileUtil.unzipBoolean(BrasaVia.getInstance().currentIssuePath + thisEditorial.getFilename() + "/" + "archive.ziptext", new File(BrasaVia.getInstance().currentIssuePath + thisEditorial.getFilename()));
            Boolean zipGraphExtracted = HelperFileUtil.unzipBoolean(BrasaVia.getInstance().currentIssuePath + thisEditorial.getFilename() + "/" + "archive.zipgraph", new File(BrasaVia.getInstance().currentIssuePath + thisEditorial.getFilename()));

            if (debug && (!BrasaVia.getInstance().online || useOffline || (zipTextExtracted && zipGraphExtracted))) {
                Log.d("D", "Dana display Graphic 2");
                String currentPagesDbLocation = SharedVariables.mCurrentIssuePagesDbPath;
                File mCurrentPagesDbDirectory = new File(currentPagesDbLocation);
                final String localURL = mCurrentPagesDbDirectory.getParent();
                final String baseURL = "file:/" + localURL;
                String graphicHTMLOffline = readFileFromAssets("graphicOffline.html");
                graphicHTMLOffline = graphicHTMLOffline.replace("~INSERTELEMENT~", jsonObject);

                SharedFunctions.generateNoteinDirectory("graphicOffline.html", graphicHTMLOffline, localURL);

                File graphicHTMLOfflineFromFile = new File(localURL + "/graphicOffline.html");
                if (graphicHTMLOfflineFromFile.exists() && zipTextExtracted && zipGraphExtracted) {
                    currentWebView.loadUrl("file://" + localURL + "/graphicOffline.html");
                }
            } else {
                String graphicHTML;


                // Three placeholders are filled: ~INSERTELEMENT~ with the JSON, ~FILEPATH~ with
                // the data directory and ~SERVERNAME~ with the server base.
                graphicHTML = readFileFromAssets("graphic.html");
                graphicHTML = graphicHTML.replace("~INSERTELEMENT~", jsonObject).replace("~FILEPATH~", dataDirectory);
                graphicHTML = graphicHTML.replace("~SERVERNAME~", server);

                Log.d("D", "Dana display Graphic 3 server = " + server);
                Log.d("D", "JSON DEBUG WITH graphicHTML = " + graphicHTML);
                currentWebView.loadDataWithBaseURL(null, linksToAppend + graphicHTML, "text/html", "UTF-8", null);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Writes the text to a file in a Notes folder on external storage, creating the folder if
     * needed; an existing file of that name is replaced.
     */
    public void generateNoteOnSD(String sFileName, String sBody) {
        try {
            File root = new File(Environment.getExternalStorageDirectory(), "Notes");
            if (!root.exists()) {
                root.mkdirs();
            }
            File gpxfile = new File(root, sFileName);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * All callbacks return false and consume nothing. Its double-tap callbacks are not used,
     * because setPinchToZoom installs its own double-tap listener on the detector.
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



    /**
     * Multiplies in each step's factor and clamps the running value: 0.1 times 0.5 is raised back
     * to 0.1, and 4 times 1.5 is capped at 5.0.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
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
     * Routes every link tap, checked in order: .pdf or .doc suffix, mailto:, openurl:, non-http
     * schemes, then http(s) links.
     */
    public class ArticleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
            // Matched only by suffix, so a document URL followed by a query string does not match
            // this case.
            if (urlNewString.endsWith(".pdf") || urlNewString.endsWith(".doc")) {
                Log.d("D", "1018 PDF Intent");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
                BrasaVia.getInstance().startActivity(browserIntent);
                BrasaVia.getInstance().overridePendingTransition(0,R.anim.left_to_right);

            } else if (urlNewString.startsWith("mailto:")) {
                // The address is rebuilt as a mailto: URI for an ACTION_SENDTO intent, so a mail
                // app handles it.
                String mail = urlNewString.replaceFirst("mailto:", "");

                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + mail));
                BrasaVia.getInstance().startActivity(intent);
            } else if (urlNewString.startsWith("openurl:")) {
                // The openurl: prefix is stripped and the rest is opened externally, e.g. openurl:
                // followed by an http address opens that address.
                String urlToOpen = urlNewString.replaceFirst("openurl:", "");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
                BrasaVia.getInstance().startActivity(browserIntent);
                BrasaVia.getInstance().overridePendingTransition(0,R.anim.left_to_right);
            } else if (!(urlNewString.startsWith("http") || urlNewString.startsWith("https"))) {
                BrasaVia.getInstance().handleLocal(urlNewString);
            } else {

                // The openLinksInAppBrowser value "1" selects the in-app browser, which gets the
                // URL in the URLTOLOAD extra; any other value opens it with ACTION_VIEW.
                if (BrasaVia.getInstance().defaultParams.get("openLinksInAppBrowser").equals("1")) {
                    Intent openUrl = new Intent(mContext, InAppBrowser.class);
                    SharedVariables.shouldSetTriggerFlag = false;
                    openUrl.putExtra("URLTOLOAD", urlNewString);
                    BrasaVia.getInstance().startActivity(openUrl);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
                    BrasaVia.getInstance().startActivity(browserIntent);
                    BrasaVia.getInstance().overridePendingTransition(0,R.anim.left_to_right);
                }

            }

            // Returning true for every URL means the WebView never navigates by itself; each case
            // above decides what to do.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Load errors are only logged, with the failing URL.
            DebugLog.log("JS Error", description + " @ " + failingUrl);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.d("D", "ARTICLE WEB VIEW DEBUG LOADING RESOURCE = " + url);
        }


    }

}
