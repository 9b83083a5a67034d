/*
 * Shows an issue's index inside the reader, either as a two-level native list or, when the custom
 * index preference is on and custom HTML exists, as a local HTML page in a WebView whose links are
 * routed back to the app. The first level lists one entry per run of consecutive sections from
 * SharedVariables.allIndexItems; tapping one scrolls the main page through JavaScript and replaces
 * the list with that section's items grouped under page headers. Header image, padding, alignment
 * and the two horizontal rules are styled from a JSON layout file in local storage.
 * currentIndexLevel records which level is shown, and initVars must run before any styling or list
 * method because they all use the views it binds.
 */
package com.brasavia.android.ModuleClasses.ArticleMode;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brasavia.android.ModuleClasses.Object.IndexItem;
import com.brasavia.android.ModuleClasses.SharedFunctions;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.BrasaViaWebChromeClient;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fields are bound by initVars from whichever layout onCreateView inflated; in custom mode
 * mIndexListView stays null, and in list mode mIndexWebView stays null.
 */
public class Index extends Fragment {

    CustomIndexListView mIndexListView;
    WebView mIndexWebView;
    TextView issueText;
    ImageView closeButton;
    /**
     * 0 after the index is closed or an entry in the second list is tapped, 1 after
     * loadFirstIndex, 2 once a section's list is shown; pull-to-refresh only reloads the first
     * level when this is 2.
     */
    int currentIndexLevel=0;
    RelativeLayout headerContainer;
    View hrTop,hrBottom,hrTopContainer,hrBottomContainer;
    ImageView headerImage;
    AQuery mAquery;
    Context mContext;

    public Index() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * Stores the issue under "issue", which onCreateView reads back; "openSecondIndexInstead" and
     * "sectionToOpen" are also read there but are not set here, so a caller wanting the second
     * level must add them to the arguments itself.
     */
    public static final Index newInstance(String issue) {
        Index i = new Index();
        // Supply index input as an argument.
        Bundle bundle = new Bundle();
        bundle.putString("issue", issue);
        i.setArguments(bundle);
        return i;
    }


    @SuppressWarnings("deprecation")
    public boolean isCustomIndex(){
        boolean toReturn = false;
        if(BrasaVia.getInstance().prefs!=null && BrasaVia.getInstance().prefs.getBoolean("customIndex", false) && !SharedVariables.customIndexHTML.equals("")){
            toReturn=true;
        }
        return toReturn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View inflated;
        /*
        Initialize Views
         */

        if (isCustomIndex()) {
            // The custom layout takes precedence over the tablet and phone layouts.
            inflated = inflater.inflate(R.layout.module_activity_index_custom, container, false);
        }
        else if (BrasaViaUtil.isTablet()) {
            inflated = inflater.inflate(R.layout.module_activity_index_mode_tablet, container, false);
        } else {
            inflated = inflater.inflate(R.layout.module_activity_index_mode_phone, container, false);
        }

        // Must come before the styling below, since the parse methods write to headerImage,
        // headerContainer and the rule views that this call binds.
        initVars(inflated,inflater);

            // The same JSON file is read on phones and tablets. Any failure, such as a missing
            // file, key or field or an unexpected layout-params type, ends the whole block, so the
            // remaining steps, including both rules, keep their XML defaults.
            try {
                String jsonToUse = BrasaVia.getInstance().readFile(BrasaVia.getInstance().localStorage + "/exec/layout/articleModeTablet.json");
                parseHeaderImage(jsonToUse);

                // Both branches behave the same: the header is hidden in the natural rotation and
                // shown otherwise. This runs after parseHeaderImage, so its choice replaces any
                // hiding done there.
                if (BrasaViaUtil.isTablet()) {
                    if (BrasaViaUtil.getOrientation() == Surface.ROTATION_0) {
                        headerContainer.setVisibility(View.GONE);
                    } else {
                        headerContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (BrasaViaUtil.getOrientation() == Surface.ROTATION_0) {
                        headerContainer.setVisibility(View.GONE);
                    } else {
                        headerContainer.setVisibility(View.VISIBLE);
                    }
                }


                parseHRTop(jsonToUse);
                parseHRBottom(jsonToUse);
            } catch (Exception e){

            }

        String issue = getArguments().getString("issue");
        // The issue string is formatted for display using the language given by the app's language
        // string resource.
        String date = SharedFunctions.formatDateAndDisplay(issue, getResources().getString(R.string.language));
        // In custom mode the HTML page supplies its own heading, so the date is written only in
        // list mode.
        if (!isCustomIndex()) {
            issueText.setText(date);
        }

        //fill first index or second index

        if (SharedVariables.allIndexItems.size() <= 0) {
            // When the shared list is empty, the database handler is pointed at the current
            // issue's pages database and asked for that issue's index items before any list is
            // built.
            Log.d("D", "INDEX DEBUG CALLING GET INDEX ITEMS");
            BrasaVia.getInstance().mDatabaseHandler.setPath(SharedVariables.mCurrentIssuePagesDbPath);
            BrasaVia.getInstance().mDatabaseHandler.getIndexItems(issue);
        }

        String openSecondIndexInstead = getArguments().getString("openSecondIndexInstead");
        String sectionToOpen = getArguments().getString("sectionToOpen");
        // The second level opens only when the flag equals "1", a non-empty section is given and
        // list mode is active; for example flag "1" with section "Sports" calls
        // filterResults("Sports"). Every other case shows the first level.
        if (openSecondIndexInstead!=null && openSecondIndexInstead.equals("1")){
            if (sectionToOpen==null || sectionToOpen.equals("") || isCustomIndex()){
                loadFirstIndex(issue);
            }
            else {
                filterResults(sectionToOpen);
                // filterResults does not set the level itself, so it is set here after the list is
                // built.
                currentIndexLevel = 2;
            }
        }
        else {
            loadFirstIndex(issue);
        }


        // Refresh wiring and the loading text exist only in list mode, because mIndexListView is
        // null in custom mode.
        if(!isCustomIndex()){
            mIndexListView.setCustomText(Translator.getInstance().loading + " " + date);

          /*
          Listener for drag down to refresh index
           */
            mIndexListView.setOnRefreshListener(new CustomIndexListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // From the second level a pull returns to the first level; at any other level
                    // the list is left as is and only the refresh indicator is finished.
                    if (currentIndexLevel == 2) {
                        loadFirstIndex(issue);
                        mIndexListView.onRefreshComplete();
                    }
                    mIndexListView.onRefreshComplete();
                }// end onRefresh method


            });

        }//end if !customIndex

        return inflated;
    }

    /**
     * Reads headerButtonTablet.headerTop and its url, padding and alignment fields. A missing
     * object or field throws out to onCreateView's catch, which also skips styling of the rules.
     */
    public void parseHeaderImage (String json){
        JsonParser parser = null;
        JsonElement jsonElement = null;
        JsonObject obj;

        parser = new JsonParser();
        jsonElement = parser.parse(json);

        obj = jsonElement.getAsJsonObject().getAsJsonObject("headerButtonTablet").getAsJsonObject("headerTop");

        String url = obj.get("url").getAsString();
        String padding = obj.get("padding").getAsString();
        String alignment = obj.get("alignment").getAsString();

        parseImage(url);
        parsePaddingImage(headerImage,padding);
        parseAlignmentImage(headerImage,alignment);
    }

    /**
     * The view's layout params must be RelativeLayout.LayoutParams. The rule is added to the
     * existing params, so rules from the XML remain; an alignment other than left, right or center
     * adds nothing and keeps the XML position.
     */
    public void parseAlignmentImage (ImageView view, String alignment){

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (alignment.equalsIgnoreCase("left")){
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        else if (alignment.equalsIgnoreCase("right")){
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        else if (alignment.equalsIgnoreCase("center")){
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        view.setLayoutParams(params);
    }


    /**
     * Padding is in pixels. "10" sets 10 on all sides; "4,8,4,8" sets left 4, top 8, right 4,
     * bottom 8. Parts past the fourth are ignored, while fewer than four parts or a non-number
     * throw and are swallowed, leaving the padding unchanged.
     */
    public void parsePaddingImage (ImageView imageView, String padding){

        try {
            if (padding.contains(",")){
                //contains left, top, right, bottom values of padding

                String[] paddingLTRB = padding.split(",");

                int l = Integer.parseInt(paddingLTRB[0]);
                int t = Integer.parseInt(paddingLTRB[1]);
                int r = Integer.parseInt(paddingLTRB[2]);
                int b = Integer.parseInt(paddingLTRB[3]);

                Log.d("D", "JSON PARSE DEBUG SETTING LTRB FOR Image = " + l + " " + t + " " + r + " " + b);
                imageView.setPadding(l,t,r,b);
            }
            else {
                //contains padding all

                int all = Integer.parseInt(padding);

                Log.d("D", "JSON PARSE DEBUG SETTING ALL FOR IMAGE = " + all);
                imageView.setPadding(all,all,all,all);
            }
        } catch (Exception e){

        }



    }


    public void parseImage (String url){
        // There are three sources. When the default params hold "isNNB" equal to "1", a local logo
        // chosen by the last edition is used and the JSON url is ignored; otherwise a url
        // containing "http" is fetched; otherwise a local banner file is used.
        if(BrasaVia.getInstance().defaultParams.containsKey("isNNB") && BrasaVia.getInstance().defaultParams.get("isNNB") != null && BrasaVia.getInstance().defaultParams.get("isNNB").equals("1")) {

            // Spaces are removed and the name lowercased, so an edition stored as "North East"
            // selects logo_northeast.gif. If no edition is stored, the image is left untouched.
            String lastEdition = BrasaVia.getInstance().prefs.getString("last_edition", "").replace(" ", "").toLowerCase();

            if (!lastEdition.equals("")) {

                String path = BrasaVia.getInstance().localStorage + "/exec/hybrid/header/logo_" + lastEdition + ".gif";

                Log.d("D", "JSON PARSE DEBUG CHECKING INDEX IS NNB DETECTED PATH FOR HEADER IMAGE = " + path);

                // A missing local file hides the whole header container rather than showing an
                // empty image.
                if (new File(path).exists()) {
                    Drawable drawable = Drawable.createFromPath(path);
                    headerImage.setImageDrawable(drawable);
                } else {
                    headerContainer.setVisibility(View.GONE);
                }
            }

        }
        else if (url.contains("http")){
            // The two true flags turn on AQuery's memory and file caches. The callback sets
            // whatever bitmap arrives, so a failed fetch leaves the image view empty rather than
            // hiding the header.
            mAquery.id(headerImage).image(url,true,true,0,0, new BitmapAjaxCallback() {

                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    iv.setImageBitmap(bm);
                }
            });
        }
        else {
            String path = BrasaVia.getInstance().localStorage + "/exec/code/images/article-banner.png";
            Log.d("D", "JSON PARSE INDEX DEBUG CHECKING PATH FOR HEADER IMAGE = " + path);

            if (new File(path).exists()) {
                Drawable drawable = Drawable.createFromPath(path);

                headerImage.setImageDrawable(drawable);
            } else {
                headerContainer.setVisibility(View.GONE);
            }
        }

    }



        /**
         * Converts dp to pixels from the display density and rounds to the nearest pixel: at
         * density 2.0, 10 dp gives 20.5, truncated to 20. It uses mContext, so it works only after
         * initVars has run.
         */
        public int dp2px (float dp) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            float SCREEN_DENSITY = dm.density;

            float scale = SCREEN_DENSITY;
            return (int) (dp * scale + 0.5f);
    }

    /**
     * Builds and shows the first level. It clears the stored last article and page, marks the
     * first index as open, restores the date and header visibility in list mode, then lists the
     * first item of each run of consecutive equal sections.
     */
    public void loadFirstIndex (final String issue){

        // Two separate edits, each applied asynchronously; both keys are gone from the in-memory
        // preferences once apply returns.
        BrasaVia.getInstance().prefs.edit().remove("lastArtId").apply();
        BrasaVia.getInstance().prefs.edit().remove("lastPageId").apply();
        BrasaVia.getInstance().firstIndexOpened = true;

        String date = SharedFunctions.formatDateAndDisplay(issue,getResources().getString(R.string.language));
        if (!isCustomIndex()) {
            issueText.setText(date);

            // The first level uses a 2 px divider; filterResults sets 0 for the second level, so
            // it is set again on every return here.
            mIndexListView.setDividerHeight(2);

            if (BrasaViaUtil.isTablet()) {
                if (BrasaViaUtil.getOrientation() == Surface.ROTATION_0) {
                    headerContainer.setVisibility(View.GONE);
                } else {
                    headerContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (BrasaViaUtil.getOrientation() == Surface.ROTATION_0) {
                    headerContainer.setVisibility(View.GONE);
                } else {
                    headerContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        Log.d("D","INDEX DEBUG IN LOAD FIRST INDEX");

        final ArrayList<IndexItem> toReturn = new ArrayList<IndexItem>();
        String currentSection = "";

        Log.d("D", "INDEX DEBUG IN LOAD FIRST INDEX WITH allIndexItems SIZE = " + SharedVariables.allIndexItems.size());

        if (SharedVariables.allIndexItems.size()<=0){
            Log.d("D","INDEX DEBUG CALLING GET INDEX ITEMS");
            BrasaVia.getInstance().mDatabaseHandler.setPath(SharedVariables.mCurrentIssuePagesDbPath);
            BrasaVia.getInstance().mDatabaseHandler.getIndexItems(issue);
        }

        // Only adjacent duplicates are merged: sections A, A, B, A give entries A, B, A. Each
        // entry is the first item of its run, so its page id is that run's first page.
        for (IndexItem i : SharedVariables.allIndexItems){
            if (!currentSection.equals(i.getSection())){
                toReturn.add(i);
                currentSection = i.getSection();
            }
        }

        // A marker item whose type is "SPECIAL SECTION" is appended last, with all other fields
        // left at IndexItem defaults, for the adapter to render as the special section entry.
        if (BrasaVia.getInstance().prefs.getBoolean("customIndexSpecialSection", false)) {
            Log.d("D", "indexSpecialUrlDebug adding index item that will flag special section index in adapter");
            IndexItem i = new IndexItem();
            i.setType("SPECIAL SECTION");
            toReturn.add(i);
       }
       else {
           Log.d("D","indexSpecialUrlDebug no custom special section index");
       }

        // In custom mode there is no list view, so the list built above is not shown.
        if (!isCustomIndex()){
            IndexAdapter adapter = new IndexAdapter(getActivity(), toReturn, "first");
            mIndexListView.setAdapter(adapter);
            mIndexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {

                        // A tap scrolls the main page to the entry's page through the
                        // pl_scrollToPage JavaScript function, then shows that section's second
                        // level. Exceptions are only logged, so a failed tap leaves the first
                        // level in place.
                        if (i >= 0) {
                            String script = "pl_scrollToPage(" + toReturn.get(i).getPageId() + ")";
                            BrasaVia.getInstance().firstIndexOpened = false;
                            // The listener is removed before filterResults installs its own. If
                            // filterResults takes the branch that builds no list, taps stay
                            // ignored until the first level is loaded again.
                            mIndexListView.setOnItemClickListener(null);
                            BrasaVia.getInstance().executeJavascript(script);
                            filterResults(toReturn.get(i).getSection());

                            currentIndexLevel = 2;
                            Log.d("D", "currentIndexLevel debug 4 setting to 2");
                        } else {
                            Log.d("D", "weirdExceptionDebug with i = " + i);
                        }
                    } catch (Exception e) {
                        Log.d("D", "weirdExceptionDebug with e = " + e.getMessage());
                    }

                }
            });
        }

        Log.d("D", "currentIndexLevel debug 3 setting to 1");
        // Set last, so even a refresh from level 2 ends at level 1.
        currentIndexLevel = 1;
    }




    /**
     * Binds views for the active mode. List mode inflates a header row into the list and finds the
     * date, close button and rules inside it; custom mode configures the WebView, loads the local
     * HTML index and finds the same ids on the root layout. Both modes then bind the header image,
     * AQuery and context.
     */
    public void initVars(View v,LayoutInflater mInflater){

        if(!isCustomIndex()) {
            View mHeaderText = mInflater.inflate(R.layout.module_index_custom_header, mIndexListView, false);
            mIndexListView = (CustomIndexListView) v.findViewById(R.id.indexModeListView);
            // Added with null data and isSelectable false, so the header scrolls with the list but
            // cannot be tapped.
            mIndexListView.addHeaderView(mHeaderText, null, false);
            issueText = (TextView) mHeaderText.findViewById(R.id.indexIssueText);
            closeButton = (ImageView) mHeaderText.findViewById(R.id.indexCloseButton);
            hrBottom = mHeaderText.findViewById(R.id.indexHrBottom);
            hrTop = mHeaderText.findViewById(R.id.indexHrTop);
            hrTopContainer = (LinearLayout) mHeaderText.findViewById(R.id.indexHrTopContainer);
            hrBottomContainer = (LinearLayout) mHeaderText.findViewById(R.id.indexHrBottomContainer);

        } else {
            Log.d("D","indexSpecialUrlDebug in Index.java inflating custom index view ");
            mIndexWebView = (WebView) v.findViewById(R.id.indexModeWebView);
            setupWebview(mIndexWebView);
            mIndexWebView.setWebChromeClient(new BrasaViaWebChromeClient());

            mIndexWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Returning true tells the WebView the app handled the url; false lets the
                    // WebView load it itself, which is also the result after any exception.
                    boolean toReturn = true;
                    DebugLog.log("loadurl", "loadurl NM NM WEBVIEW CLIENT " + url);

                    Log.d("D","customIndexDebug in shouldOverrideUrlLoading for index Webview with url = " + url);
                    try {
                        // Every non-digit is stripped from the pageId parameter, so "p12" becomes
                        // 12. A value with no digits makes parseInt throw, and the url then falls
                        // through to the WebView.
                        if (url.startsWith("local://xc_scrollToPage")) {
                            String page = BrasaViaUtil.fetchParams(url).get("pageId").replaceAll("[^0-9]", "");
                            Log.d("D","customIndexDebug in shouldOverrideUrlLoading for index Webview with page = " + page);
                            int pageId = Integer.parseInt(page);
                            Log.d("D","customIndexDebug in shouldOverrideUrlLoading for index Webview with pageId = " + pageId);
                            BrasaVia.getInstance().scrollToPageId(pageId);
                        } else if (url.startsWith("local:")) {
                            BrasaVia.getInstance().handleLocal(url);
                        }  else if (url.startsWith("http")) {
                            try {
                                // Decoding first keeps an already encoded url from being encoded
                                // twice; encoding then turns characters such as ':', '/', '?' and
                                // '&' into percent escapes, so the whole address travels as the
                                // single url parameter of xc_openBrowser.
                                url = URLDecoder.decode(url, "UTF-8");
                                url = URLEncoder.encode(url, "UTF-8");
                            } catch(Exception e){}
                            url =  "local://xc_openBrowser?url="+url;
                            BrasaVia.getInstance().handleLocal(url);
                        } else {
                            // Urls with any other scheme are loaded by the WebView itself.
                            toReturn = false;
                        }
                    } catch (Exception e) {
                        DebugLog.log("Error","shouldOverrideUrlLoading loadurl error: " + e.getMessage());
                        toReturn = false;
                    }
                    return toReturn;
                }
            });
            String finalURL = BrasaVia.getInstance().localStorage.concat("/").concat("customIndex.html");
            File f = new File (finalURL);

            Log.d("D","customIndexDebug in Index.java with does file exist? " + f.exists());
            // If customIndex.html is not in local storage, nothing is loaded and the WebView stays
            // blank.
            if(f.exists()){
                mIndexWebView.loadUrl("file://".concat(finalURL));
            }
            hrBottom = v.findViewById(R.id.indexHrBottom);
            hrTop = v.findViewById(R.id.indexHrTop);
            issueText = (TextView) v.findViewById(R.id.indexIssueText);
            closeButton = (ImageView) v.findViewById(R.id.indexCloseButton);
            hrTopContainer = (LinearLayout) v.findViewById(R.id.indexHrTopContainer);
            hrBottomContainer = (LinearLayout) v.findViewById(R.id.indexHrBottomContainer);


        }

        // The close button is wired only in list mode; the custom layout's button, if present,
        // gets no handler here.
        if(!isCustomIndex()){
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Closing resets the level, shrinks the fragments with resizeFragments briefly
                    // set to true around the call, closes any text article through JavaScript and
                    // returns to browse state.
                    currentIndexLevel=0;
                    BrasaVia.getInstance().firstIndexOpened = false;
                    Log.d("D","currentIndexLevel debug 1 setting to 0");
                    BrasaVia.getInstance().resizeFragments = true;
                    BrasaVia.getInstance().resizeFragments("close",false);
                    BrasaVia.getInstance().resizeFragments=false;

                    BrasaVia.getInstance().executeJavascript("art_closeTextArticle()");

                    BrasaVia.getInstance().currentState=BrasaVia.CURRENTSTATE.BROWSE;

                    BrasaVia.getInstance().changeButtonIcon();

                    Log.d("D","searchPageClosedDebug with fitMode = "+BrasaVia.getInstance().fitMode);
                    // Fit mode is toggled and the page told the new value: when fitMode is false
                    // it becomes true and "xc_fitPage=1" is sent, and the reverse when it is true.
                    if (!BrasaVia.getInstance().fitMode) {
                        BrasaVia.getInstance().fitMode = true;
                        BrasaVia.getInstance().executeJavascript("xc_fitPage=1;xc_fitPageWidthToggle();");
                    }
                    else {
                        BrasaVia.getInstance().fitMode = false;
                        BrasaVia.getInstance().executeJavascript("xc_fitPage=0;xc_fitPageWidthToggle();");
                    }

                }
            });
        }


        // Both layouts must contain these ids, as every styling method writes to them.
        headerContainer = (RelativeLayout) v.findViewById(R.id.headerContainerIndex);
        headerImage = (ImageView) v.findViewById(R.id.articleHeaderImageIndex);

        // Both are tied to the hosting activity, so initVars must run while the fragment is
        // attached.
        mAquery = new AQuery(getActivity());
        mContext = getActivity();
    }

    public void setupWebview(WebView w){
        WebSettings webViewSettings = w.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= 19 && (w.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            w.setWebContentsDebuggingEnabled(true);
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        w.setVerticalScrollBarEnabled(false);
        w.setHorizontalScrollBarEnabled(false);
    }



    /**
     * Shows a section's second level. If the section has editorial items they are listed under
     * page headers; otherwise phones close the index and browse, unless the index was opened from
     * the up-index button, in which case only the section's page headers are listed.
     */
    public void filterResults(String section){
        ArrayList<IndexItem> indexItemsFromThisSectionBeforeHeader = new ArrayList<IndexItem>();
        //need to add headers to this list
        final ArrayList<IndexItem> indexItemsFromThisSection = new ArrayList<IndexItem>();
        boolean anyResults = false;

        //add editorial items
        for (IndexItem i : SharedVariables.allIndexItems){
            // Only items of the section whose type is "Editorial" are kept, in their original
            // order.
            if (section.equals(i.getSection()) && i.getType().equals("Editorial")){
                indexItemsFromThisSectionBeforeHeader.add(i);
                anyResults=true;
            }
        }

        Log.d("D","indexResultsDebug with anyResults = " + anyResults);

        if (anyResults) {

            String currentPageNumber = "";

            //add headers
            for (IndexItem i: indexItemsFromThisSectionBeforeHeader){

                // A header is inserted whenever the page changes: items on pages 3, 3, 5 give
                // header "3", item, item, header "5", item. Each header has the page as its title,
                // an empty page and the page id of the first item that follows it.
                if (!currentPageNumber.equals(i.getPage())){
                    currentPageNumber=i.getPage();
                    IndexItem header  = new IndexItem();
                    header.setIsHeader(true);
                    header.setTitle(currentPageNumber);
                    header.setPage("");
                    header.setPageId(i.getPageId());
                    indexItemsFromThisSection.add(header);
                }

                if (section.equals(i.getSection())) {
                    indexItemsFromThisSection.add(i);
                }
            }

            IndexAdapter adapter = new IndexAdapter(getActivity(), indexItemsFromThisSection, "second");
            mIndexListView.setAdapter(adapter);
            mIndexListView.setDividerHeight(0);

            mIndexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    if (indexItemsFromThisSection.get(i).isHeader()) {
                        // Header taps pass the header's page id minus one, so a header for page id
                        // 7 calls scrollToPageId(6). On phones the index is then closed and browse
                        // mode entered without aligning to an article.
                        BrasaVia.getInstance().scrollToPageId(indexItemsFromThisSection.get(i).getPageId() - 1);

                        if (!BrasaViaUtil.isTablet()) {
                            BrasaVia.getInstance().resizeFragments = true;
                            BrasaVia.getInstance().resizeFragments("close", false);
                            BrasaVia.getInstance().browseButtonFunctionWithNoAlignToArticle();
                        }
                    }
                    else {
                        String localOpenArticle = "local://openArticle?pageId=" + indexItemsFromThisSection.get(i).getPageId() + "&articleId=" + indexItemsFromThisSection.get(i).getXmlId();
                        BrasaVia.getInstance().handleLocal(localOpenArticle);
                    }
                    // Any tap in the second level resets the level to 0, though the list stays
                    // shown until it is replaced.
                    currentIndexLevel = 0;
                    Log.d("D", "currentIndexLevel debug 2 setting to 0");
                }
            });
        } //end anyResults

        else {
              /*
            The section has no editorial items:
            show its pages instead.
             */
            Log.d("D", "indexResultsDebug with comingFromUpIndexButton = " + BrasaVia.getInstance().comingFromUpIndexButton);
            // The up-index flag is cleared only on this branch, so a phone close here leaves it as
            // it was.
            if (!BrasaViaUtil.isTablet() && !BrasaVia.getInstance().comingFromUpIndexButton) {
                BrasaVia.getInstance().resizeFragments = true;
                BrasaVia.getInstance().resizeFragments("close", false);
                BrasaVia.getInstance().browseButtonFunction();
            }
            else {
                BrasaVia.getInstance().comingFromUpIndexButton = false;
                String currentPageNumber = "";

                //one header per page of the selected section
                for (IndexItem i : SharedVariables.allIndexItems) {
                    // Headers are built only from items of this section, one per change of page,
                    // with the same fields as in the editorial branch. Tapping them behaves as
                    // above.
                    if (!currentPageNumber.equals(i.getPage()) && i.getSection().equals(section)) {
                        currentPageNumber = i.getPage();
                        IndexItem header = new IndexItem();
                        header.setIsHeader(true);
                        header.setTitle(currentPageNumber);
                        header.setPage("");
                        header.setPageId(i.getPageId());
                        indexItemsFromThisSection.add(header);
                    }
                }

                IndexAdapter adapter = new IndexAdapter(getActivity(), indexItemsFromThisSection, "second");
                mIndexListView.setAdapter(adapter);
                mIndexListView.setDividerHeight(0);

                mIndexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        if (indexItemsFromThisSection.get(i).isHeader()) {
                            BrasaVia.getInstance().scrollToPageId(indexItemsFromThisSection.get(i).getPageId() - 1);

                            if (!BrasaViaUtil.isTablet()) {
                                BrasaVia.getInstance().resizeFragments = true;
                                BrasaVia.getInstance().resizeFragments("close", false);
                                BrasaVia.getInstance().browseButtonFunctionWithNoAlignToArticle();
                            }
                        } else {
                            String localOpenArticle = "local://openArticle?pageId=" + indexItemsFromThisSection.get(i).getPageId() + "&articleId=" + indexItemsFromThisSection.get(i).getXmlId();
                            BrasaVia.getInstance().handleLocal(localOpenArticle);
                        }
                        currentIndexLevel = 0;
                        Log.d("D", "currentIndexLevel debug 2 setting to 0");
                    }
                });
            }
        }

    }//end filter results

    /**
     * Reads headerButtonTablet.hrTop and applies its color, height and percentWidth to the top
     * rule; a missing key throws out to onCreateView's catch.
     */
    public void parseHRTop (String json){
        JsonParser parser = null;
        JsonElement jsonElement = null;
        JsonObject obj;

        parser = new JsonParser();
        jsonElement = parser.parse(json);

        obj = jsonElement.getAsJsonObject().getAsJsonObject("headerButtonTablet").getAsJsonObject("hrTop");

        String color = obj.get("color").getAsString();
        String height = obj.get("height").getAsString();
        String percentWidth = obj.get("percentWidth").getAsString();

        parseColorHR(color, "top");
        parseHeightHR(height, "top");
        parsePaddingHR(percentWidth,"top");
    }//end parseHRTop method

    /**
     * Same as parseHRTop for the hrBottom object and the bottom rule; it runs after the top rule
     * has been styled.
     */
    public void parseHRBottom (String json){
        JsonParser parser = null;
        JsonElement jsonElement = null;
        JsonObject obj;

        parser = new JsonParser();
        jsonElement = parser.parse(json);

        obj = jsonElement.getAsJsonObject().getAsJsonObject("headerButtonTablet").getAsJsonObject("hrBottom");

        String color = obj.get("color").getAsString();
        String height = obj.get("height").getAsString();
        String percentWidth = obj.get("percentWidth").getAsString();

        parseColorHR(color, "bottom");
        parseHeightHR(height, "bottom");
        parsePaddingHR(percentWidth,"bottom");
    }//end parseHRBottom method


    /**
     * Colors use Color.parseColor formats such as "#RRGGBB". A bad value for either rule turns
     * both rules black, so a bad bottom color also overwrites a top color already set.
     */
    public void parseColorHR (String color, String topOrBottom){

        try {
            if (topOrBottom.equals("top")) {
                hrTop.setBackgroundColor(Color.parseColor(color));
            } else {
                hrBottom.setBackgroundColor(Color.parseColor(color));
            }
            Log.d("D", "JSON PARSE DEBUG HRTOPORBOTTOM SETTING COLOR FOR HRTOPORBOTTOM = " + topOrBottom + " " + color);
        } catch (Exception e){

        hrTop.setBackgroundColor(Color.parseColor("#000000"));
        hrBottom.setBackgroundColor(Color.parseColor("#000000"));
        }
    }//end parsecolorHR method

    /**
     * Height is an integer in pixels applied to the rule's container, whose params must be
     * RelativeLayout.LayoutParams. A non-numeric value falls back to 3 px. If the cast itself
     * fails, the fallback repeats it and the exception reaches onCreateView.
     */
    public void parseHeightHR (String height, String topOrBottom){

        try {
            if (topOrBottom.equals("top")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hrTopContainer.getLayoutParams();
                params.height = Integer.parseInt(height);
                hrTopContainer.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hrBottomContainer.getLayoutParams();
                params.height = Integer.parseInt(height);
                hrBottomContainer.setLayoutParams(params);
            }
            Log.d("D", "JSON PARSE DEBUG HRTOPORBOTTOM SETTING HEIGHT FOR HRTOPORBOTTOM = " + topOrBottom + " " + height);
        } catch (Exception e){

            if (topOrBottom.equals("top")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hrTopContainer.getLayoutParams();
                params.height = 3;
                hrTopContainer.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hrBottomContainer.getLayoutParams();
                params.height = 3;
                hrBottomContainer.setLayoutParams(params);
            }


        }
    }

    /**
     * The percentage becomes the rule's LinearLayout weight, so "80" gives 0.8, measured against
     * its siblings' weights. Any parse or cast failure leaves the weight unchanged.
     */
    public void parsePaddingHR (String padding, String topOrBottom){

        try {
            if (topOrBottom.equals("top")) {
                LinearLayout.LayoutParams loparams = (LinearLayout.LayoutParams) hrTop.getLayoutParams();
                float weight = Float.parseFloat(padding) / 100;
                loparams.weight = weight;
                Log.d("D", "JSON PARSE DEBUG HRTOPORBOTTOM SETTING WEIGHT FOR HRTOP TO BE = " + weight);
                hrTop.setLayoutParams(loparams);
            } else {
                LinearLayout.LayoutParams loparams = (LinearLayout.LayoutParams) hrBottom.getLayoutParams();
                float weight = Float.parseFloat(padding) / 100;
                loparams.weight = weight;
                Log.d("D", "JSON PARSE DEBUG HRTOPORBOTTOM SETTING WEIGHT FOR HRBOTTOM TO BE = " + weight);
                hrBottom.setLayoutParams(loparams);
            }
        } catch (Exception e){}

    }


}
