/*
 * Feeds a GridView with one cell per MultiPageViews entry. Each cell shows either two page
 * thumbnails side by side or one double-truck thumbnail that spans both. getView fills a newly
 * inflated cell for each position, highlights the selected thumbnail and loads each image through
 * AQuery, using the local file when fileExists accepts its path and the remote URL otherwise.
 * Tapping a thumbnail calls closeThumbnailToPage, which updates the shared app state on the UI
 * thread and then tells the web content to scroll to that page.
 */
package com.brasavia.android.ModuleClasses.ThumbnailMode;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brasavia.android.ModuleClasses.Object.MultiPageViews;
import com.brasavia.android.ModuleClasses.Object.PageThumbnail;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.BrasaVia.CURRENTSTATE;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class thumbnailAdapter extends BaseAdapter {

	Context mContext;
	GridView mThumbnailsGridView;
	ArrayList<PageThumbnail> mThumbnailsList;
	/**
	 * Backing rows for the grid, held by reference: getCount, getItem and getView all read this
	 * list, so changes to it show on the next layout pass.
	 */
	ArrayList<MultiPageViews> mMultiPageViews;
	AQuery aq;

	private LayoutInflater mInflater;

	public thumbnailAdapter(Context context, GridView ThumbnailsGridView, ArrayList<PageThumbnail> ThumbnailsList, ArrayList<MultiPageViews> multiPageViews) {
		mContext = context;
		mThumbnailsGridView = ThumbnailsGridView;
		mThumbnailsList = ThumbnailsList;
		mMultiPageViews = multiPageViews;
		// Bound to the adapter's context and reused for every image load; each
		// aq.id(view).image(url) call targets the view just selected.
		aq = new AQuery(mContext);
		mInflater = LayoutInflater.from(mContext);
		Log.d("D", "Alex Thumbnails thumnailAdapter 2");

	}

	@Override
	public int getCount() {
		// Counts rows, not pages: three entries holding six single-page thumbnails give three
		// cells.
		return mMultiPageViews.size();
	}

	@Override
	public Object getItem(int position) {
		return mMultiPageViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh layout is inflated on every call, so no highlight,
		// tag or GONE visibility from another position carries over into this cell.
		View view = mInflater.inflate(R.layout.thumbnail_dual_item, parent, false);

		ViewHolder holder = new ViewHolder();

		holder.thumbnailItemImage1 = (ImageView) view.findViewById(R.id.thumbnailItemImage1);
		holder.thumbnailItemText1 = (TextView) view.findViewById(R.id.thumbnailItemText1);
		holder.thumbnailItemBase1 = (LinearLayout) view.findViewById(R.id.thumbnailItemBase1);

		holder.thumbnailItemImage2 = (ImageView) view.findViewById(R.id.thumbnailItemImage2);
		holder.thumbnailItemText2 = (TextView) view.findViewById(R.id.thumbnailItemText2);
		holder.thumbnailItemBase2 = (LinearLayout) view.findViewById(R.id.thumbnailItemBase2);
		
		holder.thumbnailItemImageDoubleTruck = (ImageView) view.findViewById(R.id.thumbnailItemImageDoubleTruck);
		holder.thumbnailItemTextDoubleTruck = (TextView) view.findViewById(R.id.thumbnailItemTextDoubleTruck1);
		holder.thumbnailItemBaseDoubleTruckContainer = (RelativeLayout) view.findViewById(R.id.thumbnailItemBaseDoubleTruckContainer);

		// The holder is attached to the view, but it is only read within this call.
		view.setTag(holder);

		MultiPageViews multiPageView = mMultiPageViews.get(position);
		
		// A single-page row hides the spread container and fills both halves; the else branch does
		// the reverse.
		if (!multiPageView.getDoubleTruck()) {
			holder.thumbnailItemBaseDoubleTruckContainer.setVisibility(View.GONE);
			
			final PageThumbnail currentThumbnail1 = multiPageView.getThumbnail1();
			final PageThumbnail currentThumbnail2 = multiPageView.getThumbnail2();
			// At most one half is highlighted: when the first page is selected, the second page's
			// flag is never checked.
			if (currentThumbnail1.getSelected()) {
				holder.thumbnailItemBase1.setBackgroundColor(mContext.getResources().getColor(R.color.red));
				holder.thumbnailItemBase1.setTag("selected");
			} else if (currentThumbnail2.getSelected()){
				holder.thumbnailItemBase2.setBackgroundColor(mContext.getResources().getColor(R.color.red));
				holder.thumbnailItemBase2.setTag("selected");
			}
			//Change the image url to a local url if possible
			if (fileExists(currentThumbnail1.getlocalURL())) {
				aq.id(holder.thumbnailItemImage1).image(currentThumbnail1.getlocalURL());
			} else {
				aq.id(holder.thumbnailItemImage1).image(currentThumbnail1.getRemoteURL());
			}

			// The first label is right-aligned and the second left-aligned, while the spread label
			// below is centered.
			holder.thumbnailItemText1.setGravity(Gravity.RIGHT);
			holder.thumbnailItemText1.setText(currentThumbnail1.getPageString());

			// The listener captures the final thumbnail, so a tap passes that page's id even
			// though the cell is rebuilt on each getView.
			holder.thumbnailItemBase1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					closeThumbnailToPage(currentThumbnail1.getPageId());
				}
			});

			if (fileExists(currentThumbnail2.getlocalURL())) {
				aq.id(holder.thumbnailItemImage2).image(currentThumbnail2.getlocalURL());
			} else {
				aq.id(holder.thumbnailItemImage2).image(currentThumbnail2.getRemoteURL());
			}

			holder.thumbnailItemText2.setGravity(Gravity.LEFT);
			holder.thumbnailItemText2.setText(currentThumbnail2.getPageString());

			holder.thumbnailItemBase2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					closeThumbnailToPage(currentThumbnail2.getPageId());
				}
			});

		} else { //Initialize double truck
			// Both single-page bases are hidden, so only the spread container, which stays visible
			// in the inflated layout, takes part in the cell.
			holder.thumbnailItemBase1.setVisibility(View.GONE);
			holder.thumbnailItemBase2.setVisibility(View.GONE);
			
			final PageThumbnail currentThumnailDoubleTruck = multiPageView.getThumbnailDoubleTruck();
			// The highlight and the "selected" tag go on the whole spread container rather than on
			// its image.
			if (currentThumnailDoubleTruck.getSelected()) {
				holder.thumbnailItemBaseDoubleTruckContainer.setBackgroundColor(mContext.getResources().getColor(R.color.red));
				holder.thumbnailItemBaseDoubleTruckContainer.setTag("selected");
			}
			Log.d("D", "Alex Thumbnail multiSection Double truck in adapter " + currentThumnailDoubleTruck.getRemoteURL());
			//Change the image url to a local url if possible
			if (fileExists(currentThumnailDoubleTruck.getlocalURL())) {
				Log.d("D", "Alex Thumbnail multiSection Double truck in adapter 1");
				aq.id(holder.thumbnailItemImageDoubleTruck).image(currentThumnailDoubleTruck.getlocalURL());
			} else {
				Log.d("D", "Alex Thumbnail multiSection Double truck in adapter 2");
				aq.id(holder.thumbnailItemImageDoubleTruck).image(currentThumnailDoubleTruck.getRemoteURL());
			}

			holder.thumbnailItemTextDoubleTruck.setGravity(Gravity.CENTER);
			holder.thumbnailItemTextDoubleTruck.setText(currentThumnailDoubleTruck.getPageString());

			holder.thumbnailItemBaseDoubleTruckContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeThumbnailToPage(currentThumnailDoubleTruck.getPageId());
				}
			});
		}
		
		return view;
	}

	/**
	 * Groups the view lookups for the three thumbnail slots. In any cell either slots one and two
	 * or the double-truck slot are hidden.
	 */
	private class ViewHolder {
		//first thumbnail
		public ImageView thumbnailItemImage1;
		public TextView thumbnailItemText1;
		public LinearLayout thumbnailItemBase1;
		//second thumbnail
		public ImageView thumbnailItemImage2;
		public TextView thumbnailItemText2;
		public LinearLayout thumbnailItemBase2;
		//double truck
		public ImageView thumbnailItemImageDoubleTruck;
		public TextView thumbnailItemTextDoubleTruck;
		public RelativeLayout thumbnailItemBaseDoubleTruckContainer;
	}

	/**
	 * Returns true only for an existing path that can also be opened for appending. fname must not
	 * be null, because new File(null) throws a NullPointerException that is not caught here.
	 */
	public boolean fileExists(String fname){
		// Starts true and is cleared only by FileNotFoundException, so a failure on close still
		// reports the file as present.
		boolean file = true;

		try {
			// Opens the path for appending without truncating, so an existing file's contents are
			// kept; a path that does not exist, or a FileNotFoundException, marks it missing, which
			// also covers a path that cannot be opened for writing.
			if (!new File(fname).exists()) {
				return false;
			}
			FileOutputStream fos = new FileOutputStream(new File(fname), true);
			fos.close();
		} catch (FileNotFoundException e) {
			file = false;
		} catch (IOException e) {
			// the file could be opened, so it exists
		}
		return file;		
	}

	/**
	 * Page is the page id from the tapped thumbnail; it both selects the editorial section and is
	 * passed to the scroll script.
	 */
	public void closeThumbnailToPage(int Page) {
		Log.d("D", "Alex Thumbnail close 1 Page = " + Page);

		// Called from a click handler, so it is already on the UI thread, and runOnUiThread runs
		// the Runnable at once; its state changes are therefore done before the two script calls
		// below.
		BrasaVia.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				BrasaVia.getInstance().resizeFragments = true;
				Log.d("D", "closingThumbnailDebug 1 with openIndexAfterThumbnailClosing = " +BrasaVia.getInstance().openIndexAfterThumbnailClosing);
				// The flag picks between moving to the ARTICLE state and opening the index for the
				// page's section, or going back to BROWSE and closing the fragments.
				if (BrasaVia.getInstance().openIndexAfterThumbnailClosing) {
					BrasaVia.getInstance().currentState = CURRENTSTATE.ARTICLE;
					BrasaVia.getInstance().changeButtonIcon();
					BrasaVia.getInstance().resizeFragments("open", false);
					// Falls back to an empty issue when no "last_issue" preference is stored.
					String issue = BrasaVia.getInstance().prefs.getString("last_issue","");
					// Looks up the editorial keyed "0," plus the page id, for example "0,12" for
					// page 12; an empty section is used for a page with no such entry.
					String section = SharedVariables.editorialsHash.get("0," + Page) != null
							? SharedVariables.editorialsHash.get("0," + Page).getSection() : "";
					// For page 12 with no "0,12" editorial, the section is empty, so the action
					// ends in "sectionToOpen=" with nothing after it.
					String action = "local://openIndex?issue=" + issue + "&openSecondIndexInstead=1&sectionToOpen=" + section;
					BrasaVia.getInstance().openIndex(action);
				} else {
					BrasaVia.getInstance().currentState = CURRENTSTATE.BROWSE;
					BrasaVia.getInstance().changeButtonIcon();
					BrasaVia.getInstance().resizeFragments("close", false);
				}

			}
		});
		// Runs whichever branch was taken above; for page 7 the second call sends
		// "xcj_scrollToPageS(7);".
		BrasaVia.getInstance().executeJavascript("changeButtonIcon(\"graphic\");");
		BrasaVia.getInstance().executeJavascript("xcj_scrollToPageS(" + Page + ");");
	}
}
