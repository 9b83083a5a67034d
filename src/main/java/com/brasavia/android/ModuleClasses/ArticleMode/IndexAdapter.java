/*
 * An ArrayAdapter that draws index rows, where one row type, "SPECIAL SECTION", holds a WebView
 * that loads a local HTML file. Ordinary rows inflate a header or item layout and show the section
 * and page, or the title, depending on mLevel. The special row sizes itself in two passes through
 * the shared static SharedVariables.size. On the first pass, with no stored height, the adapter
 * registers itself as the JavaScript object "MyApp". After the page loads, the script calls resize
 * with the body height, which stores the height, replaces the last item and refreshes the list.
 * The next getView then gives the WebView that height.
 */
package com.brasavia.android.ModuleClasses.ArticleMode;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavia.android.ModuleClasses.Object.IndexItem;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.BrasaViaWebChromeClient;
import com.brasavia.android.util.DebugLog;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

//This class is what manages the index info
public class IndexAdapter extends ArrayAdapter<IndexItem> {
	private Activity mContext;
	private ArrayList<IndexItem> mIndexItems;
	/**
	 * The value "first" selects the section-and-page layout; any other value shows titles with no
	 * page number.
	 */
	private String mLevel;
    private File mIndexHtmlFile;
    /**
     * The file is checked only once, in the constructor, so a file written later is not loaded by
     * this adapter.
     */
    private boolean mIndexHtmlFileExists;
    /**
     * Points to the WebView of the most recently drawn special row.
     */
    WebView wv;
    private String mLocationOfIndexHtmlFile;

	public IndexAdapter(Activity context, ArrayList<IndexItem> indexItems, String level) {
		super(context, R.layout.module_activity_index_item, indexItems);
		mContext = context;
		mIndexItems = indexItems;
		mLevel = level;

        // The special-section HTML is read from a fixed name inside the app's localStorage
        // directory.
        mLocationOfIndexHtmlFile = BrasaVia.getInstance().localStorage + "/customSpecialSectionIndex.html";

        mIndexHtmlFile = new File(mLocationOfIndexHtmlFile);
        if(mIndexHtmlFile.exists()){
            mIndexHtmlFileExists = true;
        }else{
            mIndexHtmlFileExists = false;
        }
	}

    @JavascriptInterface
    public void resize(final float height) {
        BrasaVia.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //This is where it would be useful to have repleaceable items
                mIndexItems.remove(mIndexItems.size() - 1);
                IndexItem i = new IndexItem();
                i.setType("SPECIAL SECTION");
                mIndexItems.add(i);
                // The height in CSS pixels is truncated, so 412.7 is stored as 412. Because the
                // field is static, every later adapter skips the measuring pass.
                SharedVariables.size = (int) (height);
                Log.d("D", "indexSpecialUrlDebug IN ADAPTER IN RESIZE with height = " + height);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Remote WebView debugging is turned on only on KitKat or newer and only when the app is built
     * debuggable.
     */
    public void setupWebview(WebView w) {
        WebSettings webViewSettings = w.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setAllowFileAccess(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            w.setWebContentsDebuggingEnabled(true);
        }

        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        w.setVerticalScrollBarEnabled(false);
        w.setHorizontalScrollBarEnabled(false);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; every call inflates a new row.
		LayoutInflater inflater = (LayoutInflater) mContext.getLayoutInflater();
		View rowView = null;

        // Type is checked for null first, so items without a type fall through to the ordinary
        // layouts.
        if (mIndexItems.get(position).getType() != null && mIndexItems.get(position).getType().equals("SPECIAL SECTION")) {
            rowView = inflater.inflate(R.layout.special_index_item, null);

            wv = (WebView) rowView.findViewById(R.id.webviewIndex);
            setupWebview(wv);
            wv.setWebChromeClient(new BrasaViaWebChromeClient());

            Log.d("D", "indexSpecialUrlDebug IN ADAPTER with html.length = " + SharedVariables.customIndexSpecialSectionHTML.length());
            wv.setWebViewClient(new WebViewClient() {
                //Route clicked links through the app's local handler
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    DebugLog.log("loadurl", "loadurl NM NM WEBVIEW CLIENT " + url);
                    try {
                        //Intercept stuff with our local:// protocol
                        if (url.startsWith("local")) {
                            // Links using the app's local scheme go straight to the app's
                            // handleLocal method, and returning true stops the WebView from
                            // loading them.
                            BrasaVia.getInstance().handleLocal(url);
                            return true;
                        }
                        //If is https or http was clicked
                        if (url.startsWith("http")) {
                            try {
                                url = URLDecoder.decode(url, "UTF-8");
                                url = URLEncoder.encode(url, "UTF-8");
                            } catch (Exception e) {
                                //Do nothing
                            }
                            String localUrl = "local://xc_openBrowser?url=" + url;
                            BrasaVia.getInstance().handleLocal(localUrl);
                            return true;
                        }
                    } catch (Exception e) {
                        DebugLog.log("Error", "shouldOverrideUrlLoading loadurl error: " + e.getMessage());
                    }
                    // Any other scheme, or any error above, lets the WebView load the URL itself.
                    return false;
                }

                public void onPageFinished(WebView view, String url) {
                    Log.d("D", "indexSpecialUrlDebug IN ADAPTER ON PAGE FINISHED ");
                    // This call has an effect only if "MyApp" was registered, which happens only
                    // while SharedVariables.size is still 0.
                    view.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
                    super.onPageFinished(view, url);
                }
            });

            Log.d("D", "indexSpecialUrlDebug with mIndexHtmlFileExists = " + mIndexHtmlFileExists);
            if (mIndexHtmlFileExists) {
                wv.loadUrl("file://" + mLocationOfIndexHtmlFile);
            }

            Log.d("D", "indexSpecialUrlDebug IN ADAPTER with SharedVariables.size  = " + SharedVariables.size);
            if (SharedVariables.size > 0) {
                // The stored height is in CSS pixels and is scaled by the screen density. For
                // example, 400 on a 2.0-density screen gives 800 physical pixels.
                wv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (SharedVariables.size * BrasaVia.getInstance().getResources().getDisplayMetrics().density)));
            } else {
                // Registering the adapter lets the page script call resize once the page has
                // finished loading.
                wv.addJavascriptInterface(this, "MyApp");
            }
        } else {
            if (mIndexItems.get(position).isHeader()) {
                rowView = inflater.inflate(
                        R.layout.module_activity_index_custom_header, null);
            } else {
                rowView = inflater.inflate(
                        R.layout.module_activity_index_item, null);
            }

            String section;
            String pageSec;
            String title;

            // Html.fromHtml turns markup and entities into plain text. If it throws, for example
            // on a null field, the raw strings below are used.
            try {
                section = String.valueOf(Html.fromHtml(mIndexItems
                        .get(position).getSection()));
                pageSec = String.valueOf(Html.fromHtml(mIndexItems
                        .get(position).getPage()));


                title = String.valueOf(Html.fromHtml(mIndexItems
                        .get(position).getTitle()));

            } catch (Exception e) {
                section = mIndexItems.get(position).getSection();
                pageSec = mIndexItems.get(position).getPage();
                title = mIndexItems.get(position).getTitle();
            }

            TextView sectionName = (TextView) rowView
                    .findViewById(R.id.indexItemSection);
            TextView pageNumber = (TextView) rowView
                    .findViewById(R.id.indexItemPageNumber);

            if (mLevel.equals("first")) {
                // Rows at the first level show a bullet with the trimmed section and the page
                // after normalizePage.
                sectionName.setText("\u2022" +
                        section.trim());
                pageNumber
                        .setText(BrasaVia.getInstance().normalizePage(pageSec));
            } else {
                if (mIndexItems.get(position).isHeader()) {
                    // Header rows show the title underlined after passing it through
                    // normalizePage; other rows show a bullet with the raw title.
                    sectionName
                            .setText(Html.fromHtml("<u>"
                                    + BrasaVia.getInstance().normalizePage(title)
                                    + "</u>"));
                } else {
                    sectionName.setText("\u2022" + title);
                }

                // Rows below the first level never show a page number.
                pageNumber.setText("");
            }
        }

		return rowView;
	}

	static class ViewHolder {
		public TextView sectionName;
		public TextView pageNumber;
	}

}
