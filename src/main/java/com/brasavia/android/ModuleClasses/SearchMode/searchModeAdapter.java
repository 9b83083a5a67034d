/*
 * List adapter for offline search results. It draws each Editorial as a red page number and a
 * bulleted red title. Tapping a row saves the list's scroll position and drives the page web view
 * through JavaScript to leave its current mode and align to the article. It then builds a local
 * openArticle URL from the article id, page id and last search term. Finally it resizes the
 * fragments, with "open" on phones and "openSearch" on tablets, and opens the article.
 */
package com.brasavia.android.ModuleClasses.SearchMode;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brasavia.android.ModuleClasses.Object.Editorial;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.gridview.app.R;

import java.util.ArrayList;

/**
 * Reads straight from the list the fragment passes in, so count and items follow that list as
 * given.
 */
public class searchModeAdapter extends BaseAdapter {
	ArrayList<Editorial> mSearchResultsList;
	SharedPreferences mPrefs;

	private LayoutInflater mInflater;

	searchModeAdapter searchAdapter;
	AQuery aq;
	Context mContext;
	ListView mSearchReultsListView;

	public searchModeAdapter(Context c, ListView SearchReultsListView,
			ArrayList<Editorial> SearchResultsList) {

		mContext = c;
		searchAdapter = this;
		mSearchReultsListView = SearchReultsListView;
		mSearchResultsList = SearchResultsList;
		// Same preferences file as the fragment, used here only to read "lastSearch" into the
		// article URL.
		mPrefs = mContext.getSharedPreferences("enter2", 0);
		aq = new AQuery(c);
		mInflater = LayoutInflater.from(c);
	}

	public int getCount() {
		return mSearchResultsList.size();
	}

	public Object getItem(int position) {
		return mSearchResultsList.get(position);
	}
	
	/**
	 * Row ids are simply positions.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A fresh row is inflated on every call and convertView is not reused, so the holder only
	 * groups the lookups for this one row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final Editorial currentEditorial = mSearchResultsList.get(position);

        View view = mInflater.inflate(R.layout.searchresult_item, parent, false);

		ViewHolder mViewHolder = new ViewHolder();

		mViewHolder.searchResultContainer = (LinearLayout) view.findViewById(R.id.searchResultContainer);
		mViewHolder.searchResultArticlePageNumber = (TextView) view.findViewById(R.id.searchResultArticlePageNumber);
		mViewHolder.searchResultArticleTitle = (TextView) view.findViewById(R.id.searchResultArticleTitle);
		
		
		mViewHolder.searchResultArticlePageNumber.setText(currentEditorial.getPage());
		mViewHolder.searchResultArticlePageNumber.setTextColor(mContext.getResources().getColor(R.color.red));
		
		// Prefixes the title with a bullet operator and a space.
		mViewHolder.searchResultArticleTitle.setText("\u2219 ".concat(currentEditorial.getTitle()));
		mViewHolder.searchResultArticleTitle.setTextColor(mContext.getResources().getColor(R.color.red));

		mViewHolder.searchResultContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Stores the first visible row, not the tapped one, so returning to search
				// restores the scroll; the fragment clears this when a new search starts.
				BrasaVia.getInstance()
						.prefs
						.edit()
						.putInt(
								"lastPositionOnSearch",
								mSearchReultsListView
										.getFirstVisiblePosition()).apply();
				
				Log.d("D", "xcGmodeDebug 49 setting to 0");
				
				BrasaVia.getInstance().executeJavascript(
						"pl_enableWebViewScroll();"
								+ "xc_gMode = 0;"
								+ "pl_exitVm();"
								+ "xc_zoomS();"
								+ "xc_noopMsg();");
				// With page id 12 and article id 5 this runs "xc_alignPageToArticle(12, 5,
				// false);".
				BrasaVia.getInstance()
						.executeJavascript(
								"xc_alignPageToArticle("
										+ currentEditorial.getPageId() + ", "
										+ currentEditorial.getXmlId()
										+ ", false);");
				String toSend = "local://openArticle?articleId="
						+ currentEditorial.getXmlId() + "&pageId="
						+ currentEditorial.getPageId() + "&lastSearch="
						+ mPrefs.getString("lastSearch", "");
				Log.d("D", "Alex Search local to send = " + toSend);

				// Phones switch to the phone search button bar; the tablet branch only checks the
				// current fragment class and does nothing.
				if (!BrasaViaUtil.isTablet()) {
					BrasaVia.getInstance().parseButtons(
							BrasaVia.getInstance().buttonBarPhoneSearch, true);
				} else if (BrasaVia
						.getInstance()
						.getSupportFragmentManager()
						.findFragmentById(R.id.newspaperFragment)
						.getClass()
						.toString()
						.contains("SearchModeOffline")) {
					// leave this for now
				}
				// Both branches set the resizeFragments flag before calling the method of the same
				// name, and differ only in the mode string.
				if (!BrasaViaUtil.isTablet()) {

					BrasaVia.getInstance().resizeFragments = true;

					BrasaVia.getInstance().resizeFragments("open", false);

					BrasaVia.getInstance().openArticle(toSend, true);
				} else {
				
					BrasaVia.getInstance().resizeFragments = true;

					BrasaVia.getInstance().resizeFragments("openSearch",
							false);

					BrasaVia.getInstance().openArticle(toSend, true);
				}
			}
		});

		return view;

	}
	
	/**
	 * Per-row holder filled in getView; it is not attached to the view as a tag.
	 */
	private class ViewHolder {
		public LinearLayout searchResultContainer; 
		public TextView searchResultArticlePageNumber;
		public TextView searchResultArticleTitle;
	}

}
