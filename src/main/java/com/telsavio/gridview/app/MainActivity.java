/*
 * Shows the news feed as a grid and routes taps. onCreate measures the screen, loads prefs into
 * SharedVariables, and sets up the grid, drawer, analytics and paywall. It then starts
 * AsyncLoadFeed, which can download the feed database and then reads the current category. Its
 * result goes to showItems, which rebuilds items and articles, picks an adapter and calls
 * openFeedId. A tapped article opens ReadingActivity for a result, and that result can scroll the
 * grid or switch category. feedIdToOpen waits across loads until a load holds that article.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.ModuleClasses.Advertisements.AdvertisementService;
import com.brasavia.android.ModuleClasses.SharedFunctions;
import com.brasavia.android.util.HelperFileUtil;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.quadevia.paywall.TaMeteredPaywall;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.Database.Breaking;
import com.telsavio.gridview.app.Database.Favorites;
import com.telsavio.gridview.app.ModuleClasses.Database.DatabaseHandler;
import com.telsavio.gridview.app.ModuleClasses.GridView.gridAdapter;
import com.telsavio.gridview.app.model.GraphicItem;
import com.telsavio.gridview.app.model.GridItem;
import com.telsavio.gridview.app.model.indexItem;
import com.telsavio.gridview.library.widget.AsymmetricGridView;
import com.telsavio.gridview.library.widget.AsymmetricGridViewAdapter;
import com.telsavio.paywall.RSSReaderPaywallCallbacks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipInputStream;

/**
 * The RSS reader's grid. Downloads the feed (cfg "DbPath", a zip holding the SQLite file) into
 * files/feed.db, shows the current category with the adapter of the app template and opens
 * ReadingActivity on a tap. The drawer lists the index items.
 */
public class MainActivity extends ActionBarActivity {

	// same rule as the tutorial: a diagonal of 6.5 inches or more is a tablet
	final static float TABLET_SIZE_THRESHOLD = 6.5f;
	/**
	 * Matched in onActivityResult so that only results from ReadingActivity are acted on.
	 */
	final static int REQUEST_READING = 1;

	/**
	 * Set in onCreate to the most recently created activity and returned by getInstance.
	 */
	private static MainActivity instance = null;

	public static boolean isTablet = false;
	public static float screenDensity = 1;
	public static float diag_inches = 0;
	public static String gaBreakout = "";
	/**
	 * Other code sets these flags. onResume clears each one before acting on it, so each request
	 * is handled once.
	 */
	public static boolean openDrawerOnResume = false;
	public static boolean startupPrefChanged = false;
	public static boolean paywallSetup = false;

	public GoogleAnalyticsTracker tracker;

	SharedPreferences prefs;
	AsymmetricGridView listView;
	AsymmetricGridViewAdapter<?> gridViewAdapter;
	DrawerLayout mDrawerLayout;
	ActionBarDrawerToggle mDrawerToggle;
	/**
	 * 2 on phones, and 3 or 4 on tablets depending on the orientation at onCreate.
	 */
	int numberOfColumns;
	// everything the grid shows, and the articles among them that ReadingActivity pages through
	ArrayList<GridItem> items = new ArrayList<GridItem>();
	ArrayList<GridItem> articles = new ArrayList<GridItem>();
	/**
	 * Feed id from a push intent. It is kept until a load contains it, and openFeedId clears it.
	 */
	String feedIdToOpen;

	public static MainActivity getInstance() {
		return instance;
	}

	public static void setPaywallSetup(boolean setup) {
		paywallSetup = setup;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		SharedVariables.isRSSRunning = true;
		prefs = getSharedPreferences("enter2", 0);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenDensity = dm.density;
		// Example: 720×1280 px at 320 dpi gives 2.25 × 4.0 inches and a diagonal of about 4.59, so
		// a phone. 1600×2560 at 320 dpi gives 5 × 8 inches and a diagonal of about 9.43, so a
		// tablet.
		float screenWidth = dm.widthPixels / dm.xdpi;
		float screenHeight = dm.heightPixels / dm.ydpi;
		diag_inches = (float) Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight);
		isTablet = diag_inches >= TABLET_SIZE_THRESHOLD;

		SharedVariables.templateStyle = prefs.getString("app_template_style", "1.0");
		SharedVariables.homeCategory = prefs.getString("homeCategoryName", "Home");
		SharedVariables.currentCategory = SharedVariables.homeCategory;
		gaBreakout = getSharedPreferences("SplashActivity", 0).getString("paperName", "");

		try {
			Favorites.initialize(getFilesDir() + "/rssreader_favorites.db");
			Breaking.initialize(getFilesDir() + "/rssreader_breaking.db");
		} catch (Exception e) {
			Log.d("D", "MainActivity could not open the favorites or breaking database " + e);
		}

		setContentView(R.layout.rss_main);
		listView = (AsymmetricGridView) findViewById(R.id.gridListView);
		if (isTablet) {
			numberOfColumns = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 3;
		} else {
			numberOfColumns = 2;
		}
		// the 2.0_consenda spans are doubled by the database handler
		listView.setRequestedColumnCount(SharedVariables.templateStyle.equals("2.0_consenda") ? numberOfColumns * 2 : numberOfColumns);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes items, which showItems builds in the same order as the rows
				// handed to the adapter.
				openItem(items.get(position));
			}
		});
		setUpDrawer();

		String UA = SharedVariables.DefaultParams.get("googleAnalyticsAccount");
		if (UA != null && !UA.equals("")) {
			// Analytics starts only when an account is configured. Otherwise tracker stays null,
			// which onDestroy checks.
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.start(UA, 10, this);
		}

		// The tutorial sets the paywall up when it closes; when it has not, it is done here.
		if (SharedVariables.isPaywallEnabled && TaMeteredPaywall.getInstance() == null) {
			TaMeteredPaywall.initInstance(this, getSharedPreferences("ta_metered_paywall", 0));
			TaMeteredPaywall.getInstance().setCallbacks(new RSSReaderPaywallCallbacks());
			TaMeteredPaywall.getInstance().ta_initPaywall(prefs.getString("paywallAppId", ""), true, null);
		}

		feedIdToOpen = getIntent().getStringExtra("feedId");
		// true asks for a download before the read, so the first screen uses a fresh feed when one
		// is available.
		new AsyncLoadFeed().execute(true);
	}

	private void setUpDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer adapter and its click handler share this array, so a clicked position maps
		// straight to its item.
		final indexItem[] data = SharedVariables.indexItems.toArray(new indexItem[SharedVariables.indexItems.size()]);

		// the index links are the partner links, kept as "label:::url"
		SharedVariables.partnerLinksSharedVariable = new ArrayList<String>();
		for (indexItem it : data) {
			if ("openURL".equals(it.getAction())) {
				SharedVariables.partnerLinksSharedVariable.add(it.getName() + ":::" + it.getParams());
			}
		}

		// With no index items the drawer list gets no adapter, but the toggle is still built
		// because later lifecycle calls use it without a null check.
		if (data.length > 0) {
			ListView drawerList = (ListView) findViewById(R.id.left_drawer);
			drawerList.setAdapter(new DrawerItemCustomAdapter(this, R.layout.listview_item_row, data));
			drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mDrawerLayout.closeDrawers();
					openIndexItem(data[position]);
				}
			});
		}
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * The drawer actions, as in ReadingActivity's drawer; showArticles shows that category here.
	 */
	private void openIndexItem(indexItem it) {
		String action = it.getAction();
		// Settings, articles and the e-edition open without a network. Every other action first
		// needs a connection, and when offline it only shows the toast. Unknown actions do
		// nothing.
		if (action.equals("showArticles")) {
			showCategory(it.getParams());
		} else if (action.equals("openSettings")) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else if (action.equals("openEpaper")) {
			openEpaper();
		} else if (!checkConnectionState()) {
			Toast.makeText(this, "No Connectivity, please check connection", Toast.LENGTH_SHORT).show();
		} else if (action.equals("openURL")) {
			Intent openUrl = new Intent(this, WebActivity.class);
			openUrl.putExtra("URLTOLOAD", it.getParams());
			startActivity(openUrl);
		} else if (action.equals("openArchiveSearch")) {
			startActivity(new Intent(this, ArchiveSearchActivity.class));
		} else if (action.equals("uploadImage")) {
			startActivity(new Intent(this, SmugMugActivity.class));
		}
	}

	private void openEpaper() {
		// the e-edition comes back here when it is closed
		SharedVariables.backToRss = true;
		startActivity(new Intent(this, BrasaVia.class));
	}

	void showCategory(String category) {
		// The category is stored before the task starts, so getSortMethod and the query in the
		// background read the new one. No download is made.
		SharedVariables.currentCategory = category;
		new AsyncLoadFeed().execute(false);
	}

	/**
	 * True for items that ReadingActivity pages through. Adverts, e-paper, link items and the
	 * categories "7777" and "9998" are left out.
	 */
	private boolean isArticle(GraphicItem item) {
		return !item.getCategoryName().equals("Advertisement") && !item.getCategoryName().equals("e-Paper")
				&& !item.getCategoryName().equals("openUrl") && !item.getCategory().equals("7777")
				&& !item.getCategory().equals("9998");
	}

	private void openItem(GridItem item) {
		// Checked in this order. An item that matches none of these branches and is not in
		// articles, such as an advert, does nothing when tapped.
		if (item.getCategoryName().equals("e-Paper")) {
			openEpaper();
		} else if (item.getCategoryName().equals("openUrl") || item.getCategory().equals("9998")) {
			Intent openUrl = new Intent(this, WebActivity.class);
			openUrl.putExtra("URLTOLOAD", item.getSource());
			startActivity(openUrl);
		} else if (articles.contains(item)) {
			// contains and indexOf use the same equality, so the index found is the item's place
			// in the list given to ReadingActivity.
			openArticle(articles.indexOf(item));
		}
	}

	private void openArticle(int position) {
		// The article is marked read before it opens. ReadingActivity reads the articles list
		// through SharedVariables.itemRef2, and "Clicked Position" indexes that list.
		Breaking.updateRead(articles.get(position).getFeed_id());
		SharedVariables.itemRef2 = articles;
		Intent reading = new Intent(this, ReadingActivity.class);
		reading.putExtra("Clicked Position", position);
		startActivityForResult(reading, REQUEST_READING);
	}

	/**
	 * Opens the article a push notification named and keeps it as breaking news (the grid marks it).
	 * An article that the grid lacks opens in the first section of the index that holds it.
	 */
	private void openFeedId() {
		// If the current articles hold the id, the article is kept as breaking news once and
		// opened. Otherwise a background search looks through the other sections. In every path
		// feedIdToOpen is cleared here, and the search re-arms it only when it finds a section.
		if (feedIdToOpen != null && !feedIdToOpen.equals("")) {
			for (int i = 0; i < articles.size(); i++) {
				if (feedIdToOpen.equals(articles.get(i).getFeed_id())) {
					if (!Breaking.broken(articles.get(i))) {
						Breaking.putBreaking(articles.get(i));
					}
					openArticle(i);
					feedIdToOpen = null;
					return;
				}
			}
			new AsyncFindSection().execute(feedIdToOpen);
		}
		feedIdToOpen = null;
	}

	/**
	 * Looks for the feed id among the articles of each section of the index, read as the grid reads
	 * them, and shows the first section that holds it, which opens it.
	 */
	private class AsyncFindSection extends AsyncTask<String, Void, String> {
		String feedId;

		@Override
		protected String doInBackground(String... feedId) {
			// The id is kept on the task because feedIdToOpen is cleared before this search
			// finishes.
			this.feedId = feedId[0];
			try {
				for (indexItem section : SharedVariables.indexItems) {
					if (section.getAction().equals("showArticles")) {
						// Each section is read the way a non-home category is read, with "Refine"
						// and the same column count. An exception in any section ends the whole
						// search with null.
						for (GraphicItem g : new DatabaseHandler(MainActivity.this).getGraphicItems(numberOfColumns, "Refine", "", section.getParams())) {
							if (isArticle(g) && this.feedId.equals(g.getFeed_id())) {
								return section.getParams();
							}
						}
					}
				}
			} catch (Exception e) {
				Log.d("D", "MainActivity could not read the feed " + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String section) {
			if (section != null) {
				// Re-armed so that, once showCategory's reload reaches showItems, openFeedId finds
				// the article and opens it.
				feedIdToOpen = feedId;
				showCategory(section);
			}
		}
	}

	private String getSortMethod() {
		// the index item "Favorites" shows the starred articles
		if (SharedVariables.currentCategory.equals("Favorites")) {
			return "Favorites";
		}
		if (!SharedVariables.currentCategory.equals(SharedVariables.homeCategory)) {
			return "Refine";
		}
		return isListLayout() ? "ListLayout" : "Default";
	}

	private boolean isListLayout() {
		// An unset preference counts as grid.
		return prefs.getString("startupLayoutOverride", "grid").equals("list");
	}

	/**
	 * Downloads the feed zip to files/feed.zip and unpacks its database to files/feed.db.
	 */
	private void downloadFeed() {
		String dbUrl = prefs.getString("DbPath", "");
		// With no configured path or no network, nothing is downloaded, and the load then reads
		// whatever feed.db already holds.
		if (dbUrl.equals("") || !checkConnectionState()) {
			return;
		}
		if (!dbUrl.startsWith("http://") && !dbUrl.startsWith("https://")) {
			dbUrl = "http://" + dbUrl;
		}
		try {
			String zipPath = getFilesDir() + "/feed.zip";
			// The whole zip is saved first. Only its first entry is unpacked, and any later
			// entries are ignored.
			HelperFileUtil.writeFile(new URL(dbUrl).openStream(), new FileOutputStream(zipPath));
			ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
			try {
				if (zip.getNextEntry() != null) {
					// The data is written to a part file and moved onto feed.db only after it is
					// fully written, so the database is never replaced by half a file.
					File unpacked = new File(getFilesDir(), "feed.db.part");
					FileOutputStream out = new FileOutputStream(unpacked);
					try {
						byte[] buffer = new byte[8192];
						// read returns -1 at the end of the entry, which ends the loop.
						for (int n; (n = zip.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
					}
					// a broken download throws above and the previous feed.db stays
					unpacked.renameTo(new File(getFilesDir(), "feed.db"));
				}
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			// Any download or unzip failure is only logged, and the load that follows still reads
			// the existing database.
			Log.d("D", "MainActivity feed download failed " + e);
		}
	}

	private class AsyncLoadFeed extends AsyncTask<Boolean, Void, ArrayList<GraphicItem>> {

		@Override
		protected ArrayList<GraphicItem> doInBackground(Boolean... download) {
			// The download runs on the background thread before the query, so the query sees the
			// new file.
			if (download[0]) {
				downloadFeed();
			}
			try {
				return new DatabaseHandler(MainActivity.this).getGraphicItems(numberOfColumns, getSortMethod(), "", SharedVariables.currentCategory);
			} catch (Exception e) {
				Log.d("D", "MainActivity could not read the feed " + e);
				// A failed read gives an empty list, so the grid shows nothing and articles is
				// left empty.
				return new ArrayList<GraphicItem>();
			}
		}

		@Override
		protected void onPostExecute(ArrayList<GraphicItem> graphicItems) {
			showItems(graphicItems);
		}
	}

	private void showItems(ArrayList<GraphicItem> graphicItems) {
		// New lists are assigned instead of clearing the old ones, so the articles list already
		// handed to ReadingActivity keeps its contents.
		items = new ArrayList<GridItem>();
		articles = new ArrayList<GridItem>();
		for (GraphicItem g : graphicItems) {
			GridItem item = new GridItem(g.getColumnSpan(), g.getRowSpan(), g.getPosition(), g.getHeader(), g.getCategory(),
					g.getPriority(), g.getTitle(), g.getSubtitle(), g.getSummary(), g.getByline(), g.getHtml_Body(),
					g.getSource(), g.getThumbnail(), g.getImage(), g.getGallery(), g.getLast_update(), g.getFeed_id(),
					g.getCategoryName());
			// items matches graphicItems index for index, and articles holds the subset that
			// isArticle accepts.
			items.add(item);
			if (isArticle(g)) {
				articles.add(item);
			}
		}

		// The adapter is chosen in this order: the new adapter, then the list preference, then
		// template "1.0", then the 2.0 adapter. The new adapter draws from graphicItems, and the
		// others draw from items.
		if (SharedVariables.useNewAdapter) {
			final gridAdapter cells = new gridAdapter(this, 0, graphicItems);
			gridViewAdapter = new AsymmetricGridViewAdapter<GraphicItem>(this, listView, graphicItems) {
				@Override
				public View getActualView(int position, View convertView, ViewGroup parent) {
					return cells.getView(position, convertView, parent);
				}
			};
		} else if (isListLayout()) {
			gridViewAdapter = new com.telsavio.gridview.app.widget.ListAdapter(this, listView, items);
		} else if (SharedVariables.templateStyle.equals("1.0")) {
			gridViewAdapter = new MainActivityAdapter(this, listView, items);
		} else {
			gridViewAdapter = new MainActivityAdapter2_0(this, listView, items);
		}
		listView.setAdapter(gridViewAdapter);
		// Called after both lists are rebuilt, so a pending feed id is looked up in the fresh
		// articles.
		openFeedId();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from ReadingActivity with RESULT_OK and data are used.
		if (requestCode != REQUEST_READING || resultCode != RESULT_OK || data == null) {
			return;
		}
		if ("ScrollTo".equals(data.getStringExtra("Command"))) {
			int position = data.getIntExtra("CurrentPosition", 0);
			// The returned position indexes articles. It is mapped to its place in items and then
			// to a grid row by the adapter. Example: a position of 5 after a reload left 3
			// articles is ignored.
			if (position < articles.size()) {
				listView.setSelection(gridViewAdapter.getRowForItem(items.indexOf(articles.get(position))));
			}
		} else if ("Refine".equals(data.getStringExtra("Command"))) {
			showCategory(data.getStringExtra("paramsFromActivity"));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A notification that arrives while the activity is running is looked up at once in the
		// last loaded articles.
		feedIdToOpen = intent.getStringExtra("feedId");
		openFeedId();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// once the ad service is bound, its bottom banners for the RSS reader go to this screen
		if (SharedVariables.mAdvertsiementMessenger != null) {
			SharedFunctions.sendAdvertismentMessage(AdvertisementService.MSG_SET_ACTIVE_ACTIVITY, "RSS");
		}
		if (openDrawerOnResume) {
			openDrawerOnResume = false;
			// The flag is cleared first, so the drawer opens once per request.
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
		if (startupPrefChanged) {
			// grid or list was switched in the settings
			startupPrefChanged = false;
			// Only the grid is reloaded, without a download, after grid or list was switched in
			// the settings.
			new AsyncLoadFeed().execute(false);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Brings the toggle's indicator in line with the drawer's restored state.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle gets the home button first, so that tap opens or closes the drawer.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		SharedVariables.isRSSRunning = false;
		if (tracker != null) {
			tracker.stop();
		}
		super.onDestroy();
	}

	/**
	 * Downloads the feed again and reloads the grid (the settings deleted the database).
	 */
	public void reloadDb() {
		// true makes the load download before it reads.
		new AsyncLoadFeed().execute(true);
	}

	public boolean checkConnectionState() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A connection that is still being set up counts as connected.
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	/**
	 * The locale of the app language (string "language").
	 */
	public Locale getLocale() {
		// The name is compared ignoring case. Example: "german" gives GERMAN, and any unlisted
		// name gives English.
		String language = getString(R.string.language);
		if (language.equalsIgnoreCase("Italian")) {
			return Locale.ITALIAN;
		} else if (language.equalsIgnoreCase("German")) {
			return Locale.GERMAN;
		} else if (language.equalsIgnoreCase("French")) {
			return Locale.FRENCH;
		} else if (language.equalsIgnoreCase("Dutch")) {
			return new Locale("nl", "NL");
		} else if (language.equalsIgnoreCase("Spanish")) {
			return new Locale("es");
		}
		return Locale.ENGLISH;
	}

	/**
	 * Makes a list as high as all its rows, for a list inside a scroll view.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Each row is measured at most as wide as the list is now, with unlimited height.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			row.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
			totalHeight += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304 px. An empty
		// adapter gives 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
