/*
 * Backs a sticky-header thumbnail grid, where each grid item is a MultiPageViews entry that
 * renders as a pair of page thumbnails, a single spread ("double truck") thumbnail, or an embedded
 * web view for a custom special section. Section headers come from a separate list whose
 * per-section counts tell the grid how items group under each header. Thumbnail images load
 * asynchronously through AQuery, from a local file when one exists and otherwise from the remote
 * URL; labels and padding are set once the bitmap arrives. The special web view reports its
 * content height back through a JavaScript bridge into resize(). That stores the height in
 * SharedVariables.sizeThumbnail and redraws, so later renders size the view directly. Tapping a
 * thumbnail calls closeThumbnailToPage, which switches app state and scrolls the page view through
 * JavaScript.
 */
package com.brasavia.android.ModuleClasses.ThumbnailMode;

import android.content.pm.ApplicationInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.brasavia.android.ModuleClasses.Object.MultiPageViews;
import com.brasavia.android.ModuleClasses.Object.PageThumbnail;
import com.brasavia.android.ModuleClasses.Object.ThumbnailSections;
import com.brasavia.android.ModuleClasses.SharedFunctions;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.BrasaViaWebChromeClient;
import com.brasavia.android.util.DebugLog;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.io.File;
import java.util.ArrayList;

public class thumbnailAdapterSections extends BaseAdapter implements StickyGridHeadersBaseAdapter  {
	
	Context mContext;
	/**
	 * Page thumbnails as passed in. Rendering reads thumbnails through the MultiPageViews entries
	 * rather than from this list.
	 */
	ArrayList<PageThumbnail> mThumbnailsList;
	/**
	 * Header data: one entry per section. getNumHeaders and getCountForHeader read it, and
	 * getHeaderView takes its names from it.
	 */
	ArrayList<ThumbnailSections> mthumbnailsSections;
	/**
	 * Grid items. Positions in getCount, getItem and getView index this list, and resize() changes
	 * its last entry.
	 */
	ArrayList<MultiPageViews> mMultiPageViews;
	AQuery aq;
    private LayoutInflater mInflater;
	GridView mThumbnailsGridView;

    /**
     * Path of the custom special-section page, checked for existence once in the constructor. A
     * file created later is not picked up until a new adapter is built.
     */
    private File mThumbnailHtmlFile;
    private boolean mThumbnailHtmlFileExists;
    private String mLocationOfThumbnailHtmlFile;

    /**
     * All lists are kept by reference, so changes made by the caller show up after
     * notifyDataSetChanged.
     */
    public thumbnailAdapterSections(Context c, GridView thumbnailsGridView, ArrayList<PageThumbnail> thumbnailsList, ArrayList<ThumbnailSections> thumbnailsSections, ArrayList<MultiPageViews> multiPageViews ) {
	    mContext = c;
	    mThumbnailsGridView = thumbnailsGridView;
	    mThumbnailsList = thumbnailsList;
	    mthumbnailsSections = thumbnailsSections;
	    mMultiPageViews = multiPageViews;
	    aq = new AQuery(c);
	    mInflater = LayoutInflater.from(mContext);

        mLocationOfThumbnailHtmlFile = BrasaVia.getInstance().localStorage.concat("/customSpecialSectionThumbnail.html");
        mThumbnailHtmlFile = new File(mLocationOfThumbnailHtmlFile);

        if(mThumbnailHtmlFile.exists()){
            mThumbnailHtmlFileExists = true;
        }
		else{
            mThumbnailHtmlFileExists = false;
        }
	}

	/**
	 * One grid cell per MultiPageViews entry. Headers are not counted here; the grid gets them
	 * from getNumHeaders and getCountForHeader.
	 */
	public int getCount() {
		return mMultiPageViews.size();
	}

	public Object getItem(int position) {
		return mMultiPageViews.get(position);
	}

	/**
	 * The position doubles as the id. Ids are therefore not stable when entries are removed or
	 * added, as resize() does.
	 */
	public long getItemId(int position) {
		return position;
	}

    // Called from the special section page with its content height; replaces the last entry so the grid re-lays it out
    @JavascriptInterface
    public void resize(final float height) {
        // JavaScript bridge methods are invoked off the UI thread, so the list change and the
        // adapter refresh are posted to it.
        BrasaVia.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                // An empty list would make this index -1 and throw inside the posted runnable. The
                // caller must ensure at least one entry exists.
                mMultiPageViews.remove(mMultiPageViews.size()-1);
                // A fresh entry whose section name is three spaces, the marker getView tests to
                // render the special web view.
                MultiPageViews tMPV = new MultiPageViews(null, null, null, false, "   ");
                mMultiPageViews.add(tMPV);
                // The height is in CSS pixels and truncated. For example, 250.7 becomes 250, and
                // getView then multiplies by display density: at density 2.0 the view is 500 px
                // tall.
                SharedVariables.sizeThumbnail = (int) (height);
                Log.d("D", "thumbnailSpecialUrlDebug IN ADAPTER IN RESIZE with height = "+height);
                // Redraws the grid. The re-created special cell now sees sizeThumbnail > 0 and
                // takes the fixed-height branch.
                notifyDataSetChanged();
            }
        });
    }

    public void setupWebview(WebView v)
	{
		WebSettings settings = v.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		// Remote debugging of web contents is turned on only when the app is built debuggable, and
		// only on KitKat or later, where the static call exists.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { WebView.setWebContentsDebuggingEnabled((v.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0); }
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Scrollbars are hidden because the view is sized to its full content height inside the
		// grid cell.
		v.setVerticalScrollBarEnabled(false);
	    v.setHorizontalScrollBarEnabled(false);
		
	}

    /**
     * Inflates a new view on every call and ignores convertView. Each cell therefore builds its
     * own holder and issues its own image requests even when scrolled back into view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;

        final MultiPageViews multiPageViews = mMultiPageViews.get(position);

        // A section name of three spaces marks the custom special section web view
        if(multiPageViews.getSectionName().equals("   ")) {
            // Special-section cell: a web view showing the local HTML page instead of thumbnails.
            v = mInflater.inflate(R.layout.special_index_item, parent, false);

            final WebView wv = (WebView) v.findViewById(R.id.webviewIndex);
            setupWebview(wv);
            wv.setWebChromeClient(new BrasaViaWebChromeClient());
            Log.d("D", "thumbnailSpecialUrlDebug IN ADAPTER with html.length = "+ SharedVariables.customThumbnailSpecialSectionHTML.length());
            wv.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        DebugLog.log("loadurl", "loadurl NM NM WEBVIEW CLIENT " + url);
                        // Links with the app's "local" scheme are passed to BrasaVia.handleLocal
                        // and not loaded in the web view.
                        if (url.startsWith("local")) {
                            BrasaVia.getInstance().handleLocal(url);
                            return true;
                        } else if (url.startsWith("http")) {

                            // The URL is decoded before encoding so an already percent-encoded
                            // link is not encoded twice; for example, "a%20b" decodes to "a b" and
                            // encodes to "a+b". If decoding throws, the URL stays as received. If
                            // encoding throws, it stays decoded.
                            try {
                                url = java.net.URLDecoder.decode(url, "UTF-8");
                                url = java.net.URLEncoder.encode(url, "UTF-8");
                            } catch (Exception e) {

                            }
                            // Any http or https link becomes an app-local command that opens the
                            // page in the browser, with the whole URL passed as a single query
                            // value.
                            url = "local://xc_openBrowser?url=" + url;
                            BrasaVia.getInstance().handleLocal(url);
                            return true;
                        }
                    } catch (Exception e) {
                        DebugLog.log("Error", "shouldOverrideUrlLoading loadurl error: " + e.getMessage());
                    }
                    // Other schemes, and any exception above, return false, letting the web view
                    // load the URL itself.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.d("D", "thumbnailSpecialUrlDebug IN ADAPTER ON PAGE FINISHED ");
                    // Asks the page for its rendered body height and passes it to resize() through
                    // the "MyApp" bridge. The call only reaches Java when the bridge was added
                    // below, which happens only while no height is stored yet.
                    view.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
                    super.onPageFinished(view, url);
                }


            });

            Log.d("D", "thumbnailSpecialUrlDebug with mThumbnailHtmlFileExists = "+ mThumbnailHtmlFileExists);
            // Without the file the web view stays blank, and no height is ever reported.
            if(mThumbnailHtmlFileExists){
                wv.loadUrl("file://".concat(mLocationOfThumbnailHtmlFile));
            }

            Log.d("D", "thumbnailSpecialUrlDebug IN ADAPTER with SharedVariables.size  = "+ SharedVariables.sizeThumbnail);
            // Once a height is known, the view gets a fixed height in device pixels, and the
            // bridge is not added. The page's onPageFinished call then finds no MyApp object and
            // triggers no further resize, so measuring happens once rather than looping.
            if(SharedVariables.sizeThumbnail > 0){
                wv.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (SharedVariables.sizeThumbnail * BrasaVia.getInstance().getResources().getDisplayMetrics().density)));
            }
            else {
                // First render: the bridge is exposed so onPageFinished can call resize() with the
                // measured height.
                wv.addJavascriptInterface(this, "MyApp");
            }
        }
        else {
            // Ordinary cell. A single layout holds both the two-page slots and the spread slot,
            // and the branch below hides whichever does not apply.
            v = mInflater.inflate(R.layout.thumbnail_dual_item, parent, false);

            // Cache views
            final ViewHolder holder = new ViewHolder();
            holder.thumbnailItemImage1 = (ImageView)v.findViewById(R.id.thumbnailItemImage1);
            holder.thumbnailItemText1 = (TextView) v.findViewById(R.id.thumbnailItemText1);
            holder.thumbnailItemBase1 = (LinearLayout) v.findViewById(R.id.thumbnailItemBase1);

            holder.thumbnailItemImage2 = (ImageView)v.findViewById(R.id.thumbnailItemImage2);
            holder.thumbnailItemText2 = (TextView) v.findViewById(R.id.thumbnailItemText2);
            holder.thumbnailItemBase2 = (LinearLayout) v.findViewById(R.id.thumbnailItemBase2);

            holder.thumbnailItemImageDoubleTruck = (ImageView)v.findViewById(R.id.thumbnailItemImageDoubleTruck);
            holder.thumbnailItemTextDoubleTruck1 = (TextView) v.findViewById(R.id.thumbnailItemTextDoubleTruck1);
            holder.thumbnailItemTextDoubleTruck2 = (TextView) v.findViewById(R.id.thumbnailItemTextDoubleTruck2);
            holder.thumbnailItemBaseDoubleTruckContainer = (RelativeLayout) v.findViewById(R.id.thumbnailItemBaseDoubleTruckContainer);
            // Associate holder to view

            v.setTag(holder);

            // Two-page entry: the spread container is hidden, and each of the two slots is filled
            // independently.
            if(!multiPageViews.getDoubleTruck()) {
                holder.thumbnailItemBaseDoubleTruckContainer.setVisibility(View.GONE);
                final PageThumbnail currentThumbnail1 = multiPageViews.getThumbnail1();
                final PageThumbnail currentThumbnail2 = multiPageViews.getThumbnail2();

                // The highlight is applied before the images load so the selection shows at once.
                // Because of else-if, only the first slot is highlighted here when both are
                // flagged; the image callbacks repeat the check for each slot.
                if (currentThumbnail1.getSelected()) {
                    holder.thumbnailItemBase1.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                    holder.thumbnailItemBase1.setTag("selected");
                } else if (currentThumbnail2.getSelected()) {
                    holder.thumbnailItemBase2.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                    holder.thumbnailItemBase2.setTag("selected");
                }

                // Prefers the downloaded thumbnail file. fileExists is true only for a regular
                // file, so a directory or missing path falls through to the remote fetch.
                if (fileExists(currentThumbnail1.getlocalURL())) {
                    Log.d("D","Dana Thumnail Debug Rework 1 thumbnailItemImage1 local URL page = "+currentThumbnail1.getShownPage());
                    File file = new File(currentThumbnail1.getlocalURL());
                    ((AQuery) aq.id(holder.thumbnailItemImage1)).image(file, false, 300, new BitmapAjaxCallback() {
                        @Override
                        public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            iv.setImageBitmap(bm);

                            // The page label is indented to line up with the image's left edge
                            // inside a centered image view. For example, with a measured width of
                            // 400, a bitmap width of 150 and density 2.0, the offset is (400 -
                            // 300) / 2 = 50.
                            int OffSet = 0;
                            Drawable drawable = holder.thumbnailItemImage1.getDrawable();
                            Rect bounds = drawable.getBounds();

                            int width = bounds.width();
                            OffSet = (holder.thumbnailItemImage1.getMeasuredWidth() - (int) (width * BrasaVia.getInstance().screenDensity)) / 2;
                            // When the scaled bitmap is wider than the slot, the centering formula
                            // would go negative, so a small fixed inset of 3 dp is used instead (6
                            // px at density 2.0).
                            if ((int) (width * BrasaVia.getInstance().screenDensity) > holder.thumbnailItemBase1.getMeasuredWidth()) {
                                OffSet = (int) (3 * BrasaVia.getInstance().screenDensity);
                            }
                            holder.thumbnailItemText1.setGravity(Gravity.LEFT);
                            holder.thumbnailItemText1.setPadding(OffSet, 0, 0, 0);

                            // The shown page label is preferred; a null or empty value falls back
                            // to the raw page string.
                            if(currentThumbnail1.getShownPage() == null || currentThumbnail1.getShownPage().equals("")){
                                holder.thumbnailItemText1.setText(currentThumbnail1.getPageString());
                            }
                            else{
                                holder.thumbnailItemText1.setText(currentThumbnail1.getShownPage());
                            }

                            if (currentThumbnail1.getSelected()) {
                                holder.thumbnailItemBase1.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                                Log.d("D","Dana Thumnail Debug Rework 0.1 selected =  "+currentThumbnail1.getShownPage());
                                holder.thumbnailItemBase1.setTag("selected");
                            }
                        }
                    });
                } else {
                    // No local file: the bitmap is fetched from the remote URL, and the same label
                    // layout runs in the callback. getDrawable() returns null if the fetch yields
                    // no bitmap, so getBounds() would throw in that case.
                    aq.ajax(currentThumbnail1.getRemoteURL(), Bitmap.class, new AjaxCallback<Bitmap>() {

                        @Override
                        public void callback(String url, final Bitmap object, AjaxStatus status) {

                            holder.thumbnailItemImage1.setImageBitmap(object);
                            int OffSet = 0;
                            Drawable drawable = holder.thumbnailItemImage1.getDrawable();
                            android.graphics.Rect bounds = drawable.getBounds();

                            int width = bounds.width();
                            OffSet = (holder.thumbnailItemImage1.getMeasuredWidth() - (int) (width * BrasaVia.getInstance().screenDensity)) / 2;
                            if ((int) (width * BrasaVia.getInstance().screenDensity) > holder.thumbnailItemBase1.getMeasuredWidth()) {
                                OffSet = (int) (3 * BrasaVia.getInstance().screenDensity);
                            }
                            holder.thumbnailItemText1.setGravity(Gravity.LEFT);
                            holder.thumbnailItemText1.setPadding(OffSet, 0, 0, 0);

                            if(currentThumbnail1.getShownPage() == null || currentThumbnail1.getShownPage().equals("")){
                                holder.thumbnailItemText1.setText(currentThumbnail1.getPageString());
                            }
                            else{
                                holder.thumbnailItemText1.setText(currentThumbnail1.getShownPage());
                            }
                            if (currentThumbnail1.getSelected()) {
                                holder.thumbnailItemBase1.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                                Log.d("D","Dana Thumnail Debug Rework 0.1 selected =  "+currentThumbnail1.getShownPage());
                                holder.thumbnailItemBase1.setTag("selected");
                            }
                        }
                    });

                }
                // Tapping the first slot closes the thumbnail grid and jumps to that slot's page
                // id.
                holder.thumbnailItemBase1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        closeThumbnailToPage(currentThumbnail1.getPageId());
                    }
                });

                // Second slot follows the same local-then-remote order as the first.
                if (fileExists(currentThumbnail2.getlocalURL())) {
                    File file = new File(currentThumbnail2.getlocalURL());
                    ((AQuery) aq.id(holder.thumbnailItemImage2)).image(file, false, 300, new BitmapAjaxCallback() {
                        @Override
                        public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                            iv.setImageBitmap(bm);

                            int OffSet = 0;
                            Drawable drawable = holder.thumbnailItemImage2.getDrawable();
                            android.graphics.Rect bounds = drawable.getBounds();

                            int width = bounds.width();
                            OffSet = (holder.thumbnailItemImage2.getMeasuredWidth() - (int) (width * BrasaVia.getInstance().screenDensity)) / 2;
                            if ((int) (width * BrasaVia.getInstance().screenDensity) > holder.thumbnailItemBase1.getMeasuredWidth()) {
                                OffSet = (int) (3 * BrasaVia.getInstance().screenDensity);
                            }
                            // The second label is right-aligned and padded on the right, mirroring
                            // the first slot.
                            holder.thumbnailItemText2.setGravity(Gravity.RIGHT);
                            holder.thumbnailItemText2.setPadding(0, 0, OffSet, 0);

                            if(currentThumbnail2.getShownPage() == null || currentThumbnail2.getShownPage().equals("")){
                                holder.thumbnailItemText2.setText(currentThumbnail2.getPageString());
                            }
                            else{
                                holder.thumbnailItemText2.setText(currentThumbnail2.getShownPage());

                            }


                            if (currentThumbnail2.getSelected()) {
                                holder.thumbnailItemBase2.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                                Log.d("D","Dana Thumnail Debug Rework 0.2 selected =  "+currentThumbnail2.getShownPage());
                                holder.thumbnailItemBase2.setTag("selected");
                            }
                        }
                    });
                } else {
                    // Remote fallback for the second slot, with the same right-aligned label
                    // layout as the local path.
                    aq.ajax(currentThumbnail2.getRemoteURL(), Bitmap.class, new AjaxCallback<Bitmap>() {

                        @Override
                        public void callback(String url, final Bitmap object, AjaxStatus status) {
                            holder.thumbnailItemImage2.setImageBitmap(object);

                            int OffSet = 0;
                            Drawable drawable = holder.thumbnailItemImage2.getDrawable();
                            android.graphics.Rect bounds = drawable.getBounds();

                            int width = bounds.width();
                            OffSet = (holder.thumbnailItemImage2.getMeasuredWidth() - (int) (width * BrasaVia.getInstance().screenDensity)) / 2;
                            if ((int) (width * BrasaVia.getInstance().screenDensity) > holder.thumbnailItemBase1.getMeasuredWidth()) {
                                OffSet = (int) (3 * BrasaVia.getInstance().screenDensity);
                            }
                            holder.thumbnailItemText2.setGravity(Gravity.RIGHT);
                            holder.thumbnailItemText2.setPadding(0, 0, OffSet, 0);



                            if(currentThumbnail2.getShownPage() == null || currentThumbnail2.getShownPage().equals("")){
                                holder.thumbnailItemText2.setText(currentThumbnail2.getPageString());
                            }
                            else{
                                holder.thumbnailItemText2.setText(currentThumbnail2.getShownPage());
                            }

                            if (currentThumbnail2.getSelected()) {
                                holder.thumbnailItemBase2.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                                Log.d("D","Dana Thumnail Debug Rework 0.2 selected =  "+currentThumbnail2.getShownPage());

                                holder.thumbnailItemBase2.setTag("selected");
                            }
                        }
                    });

                }

                holder.thumbnailItemBase2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        closeThumbnailToPage(currentThumbnail2.getPageId());
                    }
                });
            }
            else{
                // Spread entry: both single-page slots are hidden, and one image spans the cell.
                holder.thumbnailItemBase1.setVisibility(View.GONE);
                holder.thumbnailItemBase2.setVisibility(View.GONE);

                final PageThumbnail currentThumnailDoubleTruck = multiPageViews.getThumbnailDoubleTruck();

                holder.thumbnailItemTextDoubleTruck1.setGravity(Gravity.CENTER);
                // A provisional label from the page string shows while the image is loading. The
                // callback replaces it with the shown page when that value is not empty.
                holder.thumbnailItemTextDoubleTruck1.setText(currentThumnailDoubleTruck.getPageString());

                    // Spread thumbnails are always fetched from the remote URL; there is no
                    // local-file check for them.
                    aq.ajax(currentThumnailDoubleTruck.getRemoteURL(), Bitmap.class, new AjaxCallback<Bitmap>() {

                        @Override
                        public void callback(String url, final Bitmap object, AjaxStatus status) {
                            holder.thumbnailItemImageDoubleTruck.setImageBitmap(object);

                            int OffSet = 0;
                            Drawable drawable = holder.thumbnailItemImageDoubleTruck.getDrawable();
                            android.graphics.Rect bounds = drawable.getBounds();

                            int width = bounds.width();
                            OffSet = (holder.thumbnailItemImageDoubleTruck.getMeasuredWidth() - (int) (width * BrasaVia.getInstance().screenDensity)) / 2;
                            if ((int) (width * BrasaVia.getInstance().screenDensity) > holder.thumbnailItemBase1.getMeasuredWidth()) {
                                OffSet = (int) (3 * BrasaVia.getInstance().screenDensity);
                            }
                            holder.thumbnailItemTextDoubleTruck1.setGravity(Gravity.LEFT);
                            holder.thumbnailItemTextDoubleTruck1.setPadding(OffSet, 0, 0, 0);

                            if(currentThumnailDoubleTruck.getShownPage() == null || currentThumnailDoubleTruck.getShownPage().equals("")){
                                holder.thumbnailItemTextDoubleTruck1.setText(currentThumnailDoubleTruck.getPageString());
                            }
                            else{

                                holder.thumbnailItemTextDoubleTruck1.setText(currentThumnailDoubleTruck.getShownPage());
                            }

                            // The second label shows the page after the shown page, as computed by
                            // SharedFunctions. An empty result leaves that label untouched.
                            String nextPageString = SharedFunctions.getNextShownPage(currentThumnailDoubleTruck.getShownPage());

                            if(!nextPageString.equals("")){
                                holder.thumbnailItemTextDoubleTruck2.setGravity(Gravity.RIGHT);
                                holder.thumbnailItemTextDoubleTruck2.setPadding(0, 0, OffSet, 0);

                                holder.thumbnailItemTextDoubleTruck2.setText(nextPageString);
                            }

                            // A selected spread highlights the whole container, and only after the
                            // image has loaded.
                            if (currentThumnailDoubleTruck.getSelected()) {
                                holder.thumbnailItemBaseDoubleTruckContainer.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                                Log.d("D","Dana Thumnail Debug Rework 0.2 selected =  "+currentThumnailDoubleTruck.getShownPage());

                                holder.thumbnailItemBaseDoubleTruckContainer.setTag("selected");
                            }
                        }
                    });

                // The tap target is the whole spread container, which jumps to the spread's page
                // id.
                holder.thumbnailItemBaseDoubleTruckContainer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        closeThumbnailToPage(currentThumnailDoubleTruck.getPageId());
                    }
                });
            }

            }


    return v;
    }

	/**
	 * Collects the views of one cell. getView fills it on each call and attaches it as the view
	 * tag.
	 */
	private class ViewHolder {
		public ImageView thumbnailItemImage1;
		public TextView thumbnailItemText1;
		public LinearLayout thumbnailItemBase1;

		public ImageView thumbnailItemImage2;
		public TextView thumbnailItemText2;
		public LinearLayout thumbnailItemBase2;

		public ImageView thumbnailItemImageDoubleTruck;
		public TextView thumbnailItemTextDoubleTruck1;
		public TextView thumbnailItemTextDoubleTruck2;
		public RelativeLayout thumbnailItemBaseDoubleTruckContainer;
		}

	/**
	 * Uses isFile rather than exists, so a directory path counts as absent. The File constructor
	 * throws on a null name.
	 */
	public boolean fileExists(String fname){
		boolean file_exist = new File(fname).isFile();
		
		return file_exist;
	}

	/**
	 * Number of grid items under a section header. Any failure, such as an index out of range or a
	 * null list, is swallowed and reported as 0 items.
	 */
	@Override
	public int getCountForHeader(int section) {
		
		int i = 0;
		try{
		i = mthumbnailsSections.get(section).getNumberMulitPageViewsPerSection();
		}
		catch(Exception e){}
		
		
		return i;
	}

	@Override
	public int getNumHeaders() {
		
		int i = 0;
		try{
		i = mthumbnailsSections.size();
		}
		catch(Exception e){}
		return i;
	}

	/**
	 * Header views are reused when the grid supplies one, unlike item views. Only the section name
	 * text is updated.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final View v;
		if (convertView == null) {
			v = mInflater.inflate(R.layout.thumbnail_header, parent, false);
		} else {
			v = (View) convertView;
		}
		TextView thumbnailSectionHeader = (TextView) v.findViewById(R.id.thumbnailSectionHeader);

		
		// Not guarded like the count methods; a position outside the section list throws here.
		thumbnailSectionHeader.setText(mthumbnailsSections.get(position).getSectionName());
		
		return v;
	}
	
	/**
	 * Called from thumbnail taps with the tapped page id. It posts the state and layout change to
	 * the UI thread, then sends the JavaScript calls that reset the button icon and scroll the
	 * page view.
	 */
	public void closeThumbnailToPage(final int Page){
		Log.d("D", "Dana Thumbnail close 1 Page = "+Page);

		BrasaVia.getInstance().runOnUiThread(new Runnable() {
            public void run() {
            	// Flags the fragments for resizing before either branch resizes them open or
            	// closed.
            	BrasaVia.getInstance().resizeFragments = true;
				Log.d("D","closingThumbnailDebug 2 with openIndexAfterThumbnailClosing = "+BrasaVia.getInstance().openIndexAfterThumbnailClosing);
                // When the index should open after closing, the app enters article state and opens
                // the index for the page's section. Otherwise it returns to browse state and
                // closes the thumbnail fragment.
                if(BrasaVia.getInstance().openIndexAfterThumbnailClosing){
                    BrasaVia.getInstance().currentState = BrasaVia.CURRENTSTATE.ARTICLE;
                    BrasaVia.getInstance().changeButtonIcon();
                    BrasaVia.getInstance().resizeFragments("open", false);

                    String last_ISSUE = BrasaVia.getInstance().prefs.getString("last_issue", "");
                    // Editorials are keyed by "0," plus the page id; for page 12 the key is
                    // "0,12". With no entry, the section is empty, and the index URL carries an
                    // empty sectionToOpen.
                    String SECTION = SharedVariables.editorialsHash.get(0+","+Page) != null
                            ? SharedVariables.editorialsHash.get(0+","+Page).getSection() : "";

                    // The issue comes from the "last_issue" preference, which defaults to empty.
                    // The URL asks the index to open its second index, positioned at the section.
                    String urlIndex = "local://openIndex?issue=" + last_ISSUE + "&openSecondIndexInstead=1&sectionToOpen=" +SECTION;
                    BrasaVia.getInstance().openIndex(urlIndex);
                }
                else{
                	BrasaVia.getInstance().currentState = BrasaVia.CURRENTSTATE.BROWSE;
                    BrasaVia.getInstance().changeButtonIcon();
                    BrasaVia.getInstance().resizeFragments("close", false);
                }
            }
        });

		// These calls are made on the calling thread right after posting the runnable. Their order
		// relative to the state change therefore depends on which thread calls this method.
		BrasaVia.getInstance().executeJavascript("changeButtonIcon(\"graphic\");");
		BrasaVia.getInstance().executeJavascript("xcj_scrollToPageS("+ Page + ");");
	}

}
