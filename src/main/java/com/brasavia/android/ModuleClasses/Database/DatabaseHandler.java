/*
 * Turns an issue's SQLite database (tables pages, articles and issues) and a top-level database.db
 * catalog into Page, Editorial, IndexItem and PageThumbnail lists for the reader screens. Each
 * reader opens a database file read-only, runs one query, and copies every cursor row into a new
 * object column by column; a missing column gives a blank string or zero. Many readers also
 * replace static lists in SharedVariables, so other code sees those lists reset on each call. When
 * path is empty, some readers fall back to SharedVariables.mCurrentIssuePagesDbPath and store it
 * in path. getEditorials runs getPageObjects first, and the Simple E-Edition readers call
 * getSectionFirstPages so that the first page of each section is kept whatever its article sizes.
 */
package com.brasavia.android.ModuleClasses.Database;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.brasavia.android.ModuleClasses.Object.ArticleModeFunctions;
import com.brasavia.android.ModuleClasses.Object.Editorial;
import com.brasavia.android.ModuleClasses.Object.IndexItem;
import com.brasavia.android.ModuleClasses.Object.Page;
import com.brasavia.android.ModuleClasses.Object.PageThumbnail;
import com.brasavia.android.ModuleClasses.SharedFunctions;
import com.brasavia.android.BrasaVia;
import com.telsavio.SharedVariables;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Each instance wraps one database file path. The readers that fall back on an empty path write
 * the shared path into this field, so later calls on the same instance keep using it.
 */
public class DatabaseHandler {

	/**
	 * File system path of the issue database that most readers open; an empty string means unset
	 * and starts the fallback in the readers that have one.
	 */
	String path;

	public DatabaseHandler(final String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setPath(final String path) {
		this.path = path;
	}

	/**
	 * Rebuilds SharedVariables.allPages from the pages table in pageId order and returns that same
	 * list. Each row gets a running 1-based display number, and a double truck row of type 1 or 3
	 * adds a second Page for its facing side, so the list can be longer than the table. Example:
	 * rows of type 0, 1 and 0 give display numbers 1, 2, 3 (the added side) and 4. An empty table
	 * gives an empty list.
	 */
	public ArrayList<Page> getPageObjects() {
		// The list is replaced before the database is opened, so if opening fails, allPages has
		// already been emptied.
		SharedVariables.allPages = new ArrayList<Page>();
		if (path.equals("")) {
			setPath(SharedVariables.mCurrentIssuePagesDbPath);
		}
		// Android's openDatabase throws an SQLiteException when the file cannot be opened, and
		// nothing here catches it.
		final SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);

		final String query = "select * from pages order by pageId asc";

		final Cursor topCursor = database.rawQuery(query, null);

		if (topCursor.moveToFirst()) {

			// Counts list positions, not table rows: it also goes up for each added facing side,
			// so it sets the pageDisplayed numbering.
			int totalPageCounter = 0;

			// these get the column names, aka "index" within the Cursor:
			final int pageIdDbIndex = topCursor.getColumnIndex("pageId");
			// In this table, the type column holds the double truck code that is checked below.
			final int pageDoubleTruckIndex = topCursor.getColumnIndex("type");
			final int pageEditionIndex = topCursor.getColumnIndex("edition");
			final int pageFilenameIndex = topCursor.getColumnIndex("filename");
			final int pageDisplayIndex = topCursor.getColumnIndex("page");
			final int pageShownPageIndex = topCursor.getColumnIndex("shownpage");
			final int pageSectionIndex = topCursor.getColumnIndex("section");

			do {

				totalPageCounter += 1;

				final Page thisPage = new Page();

				// A column index of -1 means the table has no such column; the field then keeps
				// its default, so database layouts without shownpage or edition still load.
				int pageId = 0;
				if (pageIdDbIndex == -1) {
				} else {
					pageId = topCursor.getInt(pageIdDbIndex);
				}

				int doubleTruck = 0;
				if (pageDoubleTruckIndex == -1) {
				} else {
					doubleTruck = topCursor.getInt(pageDoubleTruckIndex);
				}
				String edition = "";
				if (pageEditionIndex == -1) {
				} else {
					edition = topCursor.getString(pageEditionIndex);
				}
				String filename = "";
				if (pageFilenameIndex == -1) {
				} else {
					filename = topCursor.getString(pageFilenameIndex);
				}
				String display = "";
				if (pageDisplayIndex == -1) {
				} else {
					display = topCursor.getString(pageDisplayIndex);
				}
				String shownpage = "";
				if (pageShownPageIndex == -1) {
				} else {
					shownpage = topCursor.getString(pageShownPageIndex);
				}
				String section = "";
				if (pageSectionIndex == -1) {
				} else {
					section = topCursor.getString(pageSectionIndex);
				}

				// set them
				thisPage.setPageId(pageId);
				// The display number comes from the counter, not from pageId, so gaps or jumps in
				// pageId do not show up in the numbering.
				thisPage.setPageDisplayed(totalPageCounter);
				thisPage.setDoubleTruck(doubleTruck);
				thisPage.setEdition(edition);
				thisPage.setFilename(filename);
				thisPage.setPageString(display);
				thisPage.setShownPage(SharedFunctions.normalizePage(shownpage));
				thisPage.setSection(section);

				// add
				SharedVariables.allPages.add(thisPage);

				// a double truck also gets a page for its other side
				if (doubleTruck == 1 || doubleTruck == 3) {
					totalPageCounter += 1;
					final Page otherSideOfDoubleTruck = new Page();
					// The facing side's shown page is one more than this page's when the
					// normalized value parses as an integer, so 12 becomes 13. Otherwise a "b" is
					// appended, so A3 becomes A3b.
					String incrementedShownPage = SharedFunctions
							.normalizePage(thisPage.getShownPage());
					try {
						int amountToIncrement = Integer
								.parseInt(incrementedShownPage);
						incrementedShownPage = Integer
								.toString(amountToIncrement + 1);
					} catch (final NumberFormatException e) {
						incrementedShownPage = incrementedShownPage
								.concat("b");
					}

					// The added side gets only a display number and a shown page; pageId,
					// filename, section and the other fields keep whatever a new Page starts with.
					otherSideOfDoubleTruck.setPageDisplayed(totalPageCounter);
					otherSideOfDoubleTruck
							.setShownPage(SharedFunctions
									.normalizePage(incrementedShownPage));

					// thisPage is already in allPages, so these setters change the stored entry.
					// Its doubleTruck value ends at 0, and the other fields are written again with
					// the same values.
					thisPage.setPageId(pageId);
					thisPage.setDoubleTruck(0);
					thisPage.setEdition(edition);
					thisPage.setFilename(filename);

					thisPage.setSection(section);

					thisPage.setPageString(display);

					SharedVariables.allPages.add(otherSideOfDoubleTruck);
				}

			} while (topCursor.moveToNext());

			// The database and cursor are closed only inside this branch, which runs when the
			// query returned at least one row.
			database.close();
			topCursor.close();

		}

		return SharedVariables.allPages;
	}

	/**
	 * Looks for the index page of the given issue: a pages row with filename 'index', type 'IX',
	 * and empty page and section that has an html article. When one is found, its html goes into
	 * SharedVariables.customIndexHTML, the customIndex preference is set to true, and
	 * customIndex.html is written to local storage. When no row matches, nothing changes; this
	 * method never sets the preference back to false.
	 */
	public void checkIfCustomIndex(String issue) {

		if (path.equals("")) {
			setPath(SharedVariables.mCurrentIssuePagesDbPath);
		}

		// open
		final SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);

		// The issue value is bound to the single ? placeholder. LIMIT 1 means the loop below reads
		// at most one row.
		final String query = "SELECT pages.pageId, articles.html            FROM articles, pages, issues             WHERE articles.pageId = pages.pageId             AND articles.type = 'html'             AND issues.issueId = pages.issueId             AND issues.issue = ?            AND pages.filename='index'            AND pages.type = 'IX'             AND pages.page = ''             AND pages.section = ''            LIMIT 1;";
		final Cursor topCursor = database.rawQuery(query, new String[] { String.valueOf(issue) });

		// iterate
		if (topCursor.moveToFirst()) {

			// these get the column names, aka "index" within the Cursor:
			final int htmlIndex = topCursor.getColumnIndex("html");

			// Ends up holding the html of the last row read, which with LIMIT 1 is the only row.
			String htmlToReturn = "";

			do {
				if (htmlIndex == -1) {
				} else {
					htmlToReturn = topCursor.getString(htmlIndex);
				}
			} while (topCursor.moveToNext());

			// close
			database.close();
			topCursor.close();

			// The shared field is set first because the file content below is built from
			// customIndexHTML, not from the local variable.
			SharedVariables.customIndexHTML = htmlToReturn;

			// apply() writes the preference in the background, so a read straight after this call
			// still sees the new value in memory.
			BrasaVia.getInstance().prefs.edit()
					.putBoolean("customIndex", true).apply();
			Log.d("D",
					"indexSpecialUrlDebug in containsCustomIndex.database with containsCustomIndex = true");

			final String localURL = BrasaVia.getInstance().localStorage;

			Log.d("D", "customIndexDebug generating customIndex.html at location " + localURL.concat("/").concat("customIndex.html"));
			// The written page is a head with the default article CSS, then the index html, then
			// the iframe definition and the function definition from ArticleModeFunctions, in that
			// order.
			BrasaVia.getInstance().generateNoteinDirectory(
					"customIndex.html",
					"<head><style>"
							+ ArticleModeFunctions.getDefaultArticleCSS()
							+ "</style></head>"
							+ SharedVariables.customIndexHTML
							+ ArticleModeFunctions
									.getCustomIndexIframeDefinition()
							+ ArticleModeFunctions
									.getCustomIndexFunctionDefinition(),
					localURL);

		}
		
	}

	/**
	 * Loads every article joined to its page, fills the SharedVariables editorial lists and
	 * editorialsHash, and returns all articles except those whose html is only the two hidden ad
	 * placeholders. It starts by calling getPageObjects, so allPages is rebuilt from the same path
	 * as a side effect.
	 */
	public ArrayList<Editorial> getEditorials() {
		// allIndexItems is replaced with an empty list here even though this method adds nothing
		// to it; getIndexItems fills it later.
		SharedVariables.allIndexItems = new ArrayList<IndexItem>();

		SharedVariables.allPages = new ArrayList<Page>();

		if (path.equals("")) {
			setPath(SharedVariables.mCurrentIssuePagesDbPath);
		}

		// getPageObjects reads this.path, so the fallback just above also decides which database
		// the page list comes from.
		SharedVariables.allPages = getPageObjects();

		Log.d("D",
				"PATH DEBUG SETTING PATH HERE 5 MAKING QUERY FOR ARTICLES WITH PATH = "
						+ path);

		final ArrayList<Editorial> toReturn = new ArrayList<Editorial>();
		// open
		final SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);

		Cursor topCursor = null;

		// older databases have no shownpage column
		if(checkIfShownPage(database)){
		
		// The two queries differ only in pages.shownpage. On an older database, the shownpage
		// index below is -1 and every editorial gets an empty shown page.
		final String query = "SELECT pages.shownpage, pages.edition as editionName, articles.pageId, articles.xmlId, articles.title, articles.html, articles.type, pages.type as doubletruck, articles.boxes, pages.filename, issues.issue,issues.paper, pages.page, pages.section FROM articles,pages,issues WHERE articles.pageId = pages.pageId ORDER BY pages.page ASC, xmlId ASC;";
		topCursor = database.rawQuery(query, null);
		}else{
		final String query = "SELECT pages.edition as editionName, articles.pageId, articles.xmlId, articles.title, articles.html, articles.type, pages.type as doubletruck, articles.boxes, pages.filename, issues.issue,issues.paper, pages.page, pages.section FROM articles,pages,issues WHERE articles.pageId = pages.pageId ORDER BY pages.page ASC, xmlId ASC;";
		topCursor = database.rawQuery(query, null);
		}
		
		// All shared lists are replaced before any row is read, so a query with no rows leaves
		// them all empty rather than holding a previous issue's articles.
		SharedVariables.allEditorials = new ArrayList<Editorial>();
		SharedVariables.editorials = new ArrayList<Editorial>();
		SharedVariables.editorialsAndAds = new ArrayList<Editorial>();
		SharedVariables.editorialsAndGraphic = new ArrayList<Editorial>();
		SharedVariables.allEditorialsWithoutPageLayouts = new ArrayList<Editorial>();
		SharedVariables.editorialsHash = new HashMap<String,Editorial>();

		// iterate
		if (topCursor.moveToFirst()) {

			// these get the column names, aka "index" within the Cursor:
			final int getPageIdDbIndex = topCursor.getColumnIndex("pageId");
			final int articleXmlIndex = topCursor.getColumnIndex("xmlId");
			final int getTitleDbIndex = topCursor.getColumnIndex("title");
			// Is -1 when the query without shownpage was used.
			final int pageShownPageIndex = topCursor.getColumnIndex("shownpage");
			final int getHtmlDbIndex = topCursor.getColumnIndex("html");
			final int getTypeDbIndex = topCursor.getColumnIndex("type");
			final int getDoubleTruckDbIndex = topCursor
					.getColumnIndex("doubletruck");
			final int getBoxesDbIndex = topCursor.getColumnIndex("boxes");
			final int filenameDbIndex = topCursor.getColumnIndex("filename");
			final int issue_dbIndex = topCursor.getColumnIndex("issue");
			final int paper_dbIndex = topCursor.getColumnIndex("paper");
			final int page_dbIndex = topCursor.getColumnIndex("page");
			final int section_dbIndex = topCursor.getColumnIndex("section");
			final int editiondbIndex = topCursor.getColumnIndex("editionName");

			// INSIDE the loop, we fill the new object
			do {

				final Editorial thisEditorial = new Editorial();

				// if index = -1 the column doesn't exist in the
				// database. So in that case we just set these to blank
				int pageId = 0;
				if (getPageIdDbIndex == -1) {
				} else {
					pageId = topCursor.getInt(getPageIdDbIndex);
				}

				int xmlId = 0;
				if (articleXmlIndex == -1) {
				} else {
					xmlId = topCursor.getInt(articleXmlIndex);
				}

				String title = "";
				if (getTitleDbIndex == -1) {
				} else {
					title = topCursor.getString(getTitleDbIndex);
				}
				
				String html = "";
				if (getHtmlDbIndex == -1) {
				} else {
					html = topCursor.getString(getHtmlDbIndex);
				}

				String type = "";
				if (getTypeDbIndex == -1) {
				} else {
					type = topCursor.getString(getTypeDbIndex);
				}

				int doubleTruck = 0;
				if (getDoubleTruckDbIndex == -1) {
				} else {
					doubleTruck = topCursor.getInt(getDoubleTruckDbIndex);
				}

				String boxes = "";
				if (getBoxesDbIndex == -1) {
				} else {
					boxes = topCursor.getString(getBoxesDbIndex);
				}

				String issue = "";
				if (issue_dbIndex == -1) {
				} else {
					issue = topCursor.getString(issue_dbIndex);
				}

				String paper = "";
				if (paper_dbIndex == -1) {
				} else {
					paper = topCursor.getString(paper_dbIndex);
				}

				String filename = "";
				if (filenameDbIndex == -1) {
				} else {
					filename = topCursor.getString(filenameDbIndex);
				}

				String page = "";
				if (page_dbIndex == -1) {
				} else {
					page = topCursor.getString(page_dbIndex);
				}

				String section = "";
				if (section_dbIndex == -1) {
				} else {
					section = topCursor.getString(section_dbIndex);
				}
				
				String shownpage = "";
				if (pageShownPageIndex == -1) {
				} else {
					shownpage = topCursor.getString(pageShownPageIndex);
				}

				String editionName = "";
				if (editiondbIndex == -1) {
				} else {
					editionName = topCursor.getString(editiondbIndex);
				}

				// set them
				thisEditorial.setHtml(html);
				thisEditorial.setPageId(pageId);
				thisEditorial.setTitle(title);
				thisEditorial.setType(type);
				thisEditorial.setDoubleTruck(doubleTruck);
				thisEditorial.setXmlId(xmlId);
				thisEditorial.setShownPage(shownpage);
				thisEditorial.setFilename(filename);
				thisEditorial.setBoxes(boxes);
				thisEditorial.setIssue(issue);
				// Edition is set from issues.paper, while editionName below comes from
				// pages.edition through its alias.
				thisEditorial.setEdition(paper);
				thisEditorial.setPage(page);
				thisEditorial.setSection(section);
				thisEditorial.setEditionName(editionName);

				// add, skipping articles that only hold the ad placeholders
				String verificationTesting = "<p id=\"articleAds_top\" style=\"display:none;\"></p><p id=\"articleAds_bot\" style=\"display:none;\"></p>";
				// The match is exact string equality with the placeholder markup, so any extra
				// whitespace or attribute keeps the article.
				if(!thisEditorial.getHtml().equals(verificationTesting)){
				toReturn.add(thisEditorial);
				SharedVariables.allEditorials.add(thisEditorial);
				// Key example: xmlId 7 on pageId 3 gives "7,3". A later row with the same pair
				// replaces the earlier one in the map, but both stay in the lists.
				SharedVariables.editorialsHash.put((xmlId+","+pageId),thisEditorial);
				// Types are matched case-insensitively by substring, so one article can go into
				// several lists. Type "Editorial" goes into editorialsAndGraphic,
				// editorialsAndAds, editorials and allEditorialsWithoutPageLayouts;
				// "Advertisement" goes only into editorialsAndAds and
				// allEditorialsWithoutPageLayouts.
				if(type.toLowerCase().contains("graphic") || type.toLowerCase().contains("editorial")){
					SharedVariables.editorialsAndGraphic.add(thisEditorial);
				}
				if(type.toLowerCase().contains("advertisement") || type.toLowerCase().contains("editorial")){
					SharedVariables.editorialsAndAds.add(thisEditorial);
				}
				if(type.toLowerCase().contains("editorial")){
					SharedVariables.editorials.add(thisEditorial);
				}
				// Only a type equal to "page layout", ignoring case, is excluded; a type that
				// merely contains those words stays in.
				if(!type.toLowerCase().equals("page layout")){
					SharedVariables.allEditorialsWithoutPageLayouts.add(thisEditorial);
				}
				}

			} while (topCursor.moveToNext());

			// close
			database.close();
			topCursor.close();

		}

		// Holds the same entries as allEditorials, in query order: by page, then xmlId.
		return toReturn;

	}

	/**
	 * Tells whether the pages table has a shownpage column. Android fills a cursor's column names
	 * from the prepared statement, so the rows are never stepped through; only the column index is
	 * read.
	 */
	private boolean checkIfShownPage(SQLiteDatabase database) {
		final String query = "Select * from pages";
		final Cursor cur = database.rawQuery(query, null);
		final int index = cur.getColumnIndex("shownpage");
		return index != -1;
	}

	/**
	 * Reads all articles of the given issue, ordered by page and then xmlId, into IndexItems. Each
	 * item is also appended to SharedVariables.allIndexItems, which this method does not reset;
	 * getEditorials and getArticles clear it. Any exception, including failing to open the file,
	 * is swallowed, and the items collected so far are returned.
	 */
	public ArrayList<IndexItem> getIndexItems(final String thisIssue) {

		final ArrayList<IndexItem> toReturn = new ArrayList<IndexItem>();

		Log.d("D",
				"INDEX DEBUG CALLING GET INDEX ITEMS MAKING QUERY WITH 1 PATH = "
						+ path);

		if (path.equals("")) {
			// Sets the field directly, with the same effect as setPath in the other readers.
			path = SharedVariables.mCurrentIssuePagesDbPath;
			Log.d("D",
					"INDEX DEBUG CALLING GET INDEX ITEMS MAKING QUERY WITH 2 PATH = "
							+ path);
		}

		Log.d("D",
				"INDEX DEBUG CALLING GET INDEX ITEMS MAKING QUERY WITH 3 PATH = "
						+ path);

		try {
			// open
			final SQLiteDatabase database = SQLiteDatabase.openDatabase(path,
					null, SQLiteDatabase.OPEN_READONLY);

			// The join through issueId together with the bound issue limits the rows to that
			// issue, unlike getEditorials, which reads every article.
			final String query = "SELECT pages.page, pages.section, pages.pageId, pages.filename, articles.title, articles.xmlid, issues.issue, articles.type "
					+ "FROM articles, pages, issues "
					+ "WHERE articles.pageId = pages.pageId "
					+ "AND issues.issueId = pages.issueId "
					+ "AND issues.issue = ? "
					+ "ORDER BY pages.page, articles.xmlId;";

			// thisIssue is passed through String.valueOf, so a null argument is bound as the text
			// "null" rather than as SQL NULL.
			final Cursor topCursor = database.rawQuery(query, new String[] { String.valueOf(thisIssue) });

			// iterate
			if (topCursor.moveToFirst()) {

				// these get the column names, aka "index" within the Cursor:
				final int type_dbIndex = topCursor.getColumnIndex("type");

				// Only articles.type is selected, so the type index above refers to the article
				// type, not the page's double truck code.
				final int section_dbIndex = topCursor.getColumnIndex("section");
				final int page_dbIndex = topCursor.getColumnIndex("page");
				final int pageId_dbIndex = topCursor.getColumnIndex("pageId");
				final int filename_dbIndex = topCursor.getColumnIndex("filename");
				final int xmlId_dbIndex = topCursor.getColumnIndex("xmlId");
				final int title_dbIndex = topCursor.getColumnIndex("title");
				final int issue_dbIndex = topCursor.getColumnIndex("issue");

				// INSIDE the loop, we fill the new object
				do {

					final IndexItem thisIndexItem = new IndexItem();

					// if index = -1 the column doesn't exist in
					// the database. So in that case we just set these to blank
					int pageId = 0;
					if (pageId_dbIndex == -1) {
					} else {
						pageId = topCursor.getInt(pageId_dbIndex);
					}
					int xmlId = 0;
					if (xmlId_dbIndex == -1) {
					} else {
						xmlId = topCursor.getInt(xmlId_dbIndex);
					}

					String title = "";
					if (title_dbIndex == -1) {
					} else {
						title = topCursor.getString(title_dbIndex);
					}

					String issue = "";
					if (issue_dbIndex == -1) {
					} else {
						issue = topCursor.getString(issue_dbIndex);
					}

					String filename = "";
					if (filename_dbIndex == -1) {
					} else {
						filename = topCursor.getString(filename_dbIndex);
					}

					String page = "";
					if (page_dbIndex == -1) {
					} else {
						page = topCursor.getString(page_dbIndex);
					}

					String section = "";
					if (section_dbIndex == -1) {
					} else {
						section = topCursor.getString(section_dbIndex);
					}

					String type = "";
					if (type_dbIndex == -1) {
					} else {
						type = topCursor.getString(type_dbIndex);
					}

					// set them
					thisIndexItem.setPageId(pageId);
					thisIndexItem.setTitle(title);
					thisIndexItem.setXmlId(xmlId);
					thisIndexItem.setFilename(filename);
					thisIndexItem.setIssue(issue);
					thisIndexItem.setPage(page);
					thisIndexItem.setSection(section);
					thisIndexItem.setType(type);

					// add
					toReturn.add(thisIndexItem);

					// add
					Log.d("D",
							"INDEX DEBUG CALLING GET INDEX ITEMS ADDING ITEM TO ALL INDEX ITEMS");
					// The shared list gets the same items, in the same order, as the returned
					// list.
					SharedVariables.allIndexItems.add(thisIndexItem);

				} while (topCursor.moveToNext());

				// close
				database.close();
				topCursor.close();

			}

		} catch (final Exception e) {
		}

		return toReturn;

	}

	/**
	 * Returns articles whose type is exactly "Editorial" and whose title is not exactly "Page
	 * Layout " (with its trailing space), keeping only those whose raw html is longer than 1000
	 * characters. Each one gets plain body text and its first img src. The shared editorial lists
	 * are reset here but none of them is filled.
	 */
	public ArrayList<Editorial> getArticles() {
		SharedVariables.allIndexItems = new ArrayList<IndexItem>();

		Log.d("D",
				"PATH DEBUG SETTING PATH HERE 5 MAKING QUERY FOR ARTICLES WITH PATH = "
						+ path
						+ " and from shared = "
						+ SharedVariables.mCurrentIssuePagesDbPath);

		final ArrayList<Editorial> toReturn = new ArrayList<Editorial>();

		// Falls back only when the shared path is also non-empty. If both are empty, openDatabase
		// below gets an empty path.
		if (path.equals("")) {
			if (!SharedVariables.mCurrentIssuePagesDbPath.equals("")) {
				setPath(SharedVariables.mCurrentIssuePagesDbPath);
			}
		}

		// open
		final SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);

		// Both filters are exact, case-sensitive comparisons, unlike the LIKE filters in
		// getEditorialsForSimpleEEdition.
		final String query = "SELECT articles.pageId, articles.xmlId, articles.title, articles.html, articles.type, articles.boxes, pages.filename, issues.issue,issues.paper, pages.page, pages.section FROM articles,pages,issues WHERE articles.pageId = pages.pageId AND articles.title != \"Page Layout \" AND articles.type == \"Editorial\" ORDER BY articles.pageId ASC, xmlId ASC;";
		final Cursor topCursor = database.rawQuery(query, null);

		SharedVariables.allEditorials = new ArrayList<Editorial>();
		SharedVariables.editorials = new ArrayList<Editorial>();
		SharedVariables.editorialsAndAds = new ArrayList<Editorial>();
		SharedVariables.editorialsAndGraphic = new ArrayList<Editorial>();
		SharedVariables.allEditorialsWithoutPageLayouts = new ArrayList<Editorial>();

		// iterate
		if (topCursor.moveToFirst()) {

			// these get the column names, aka "index" within the Cursor:
			final int getPageIdDbIndex = topCursor.getColumnIndex("pageId");
			final int articleXmlIndex = topCursor.getColumnIndex("xmlId");
			final int getTitleDbIndex = topCursor.getColumnIndex("title");
			final int getHtmlDbIndex = topCursor.getColumnIndex("html");
			final int getTypeDbIndex = topCursor.getColumnIndex("type");
			final int getBoxesDbIndex = topCursor.getColumnIndex("boxes");
			final int filenameDbIndex = topCursor.getColumnIndex("filename");
			final int issue_dbIndex = topCursor.getColumnIndex("issue");
			final int paper_dbIndex = topCursor.getColumnIndex("paper");
			final int page_dbIndex = topCursor.getColumnIndex("page");
			final int section_dbIndex = topCursor.getColumnIndex("section");

			// INSIDE the loop, we fill the new object
			do {

				final Editorial thisEditorial = new Editorial();

				// if index = -1 the column doesn't exist in the
				// database. So in that case we just set these to blank
				int pageId = 0;
				if (getPageIdDbIndex == -1) {
				} else {
					pageId = topCursor.getInt(getPageIdDbIndex);
				}

				int xmlId = 0;
				if (articleXmlIndex == -1) {
				} else {
					xmlId = topCursor.getInt(articleXmlIndex);
				}

				String title = "";
				if (getTitleDbIndex == -1) {
				} else {
					title = topCursor.getString(getTitleDbIndex);
				}

				String html = "";
				if (getHtmlDbIndex == -1) {
				} else {
					html = topCursor.getString(getHtmlDbIndex);
				}

				String type = "";
				if (getTypeDbIndex == -1) {
				} else {
					type = topCursor.getString(getTypeDbIndex);
				}

				String boxes = "";
				if (getBoxesDbIndex == -1) {
				} else {
					boxes = topCursor.getString(getBoxesDbIndex);
				}

				String issue = "";
				if (issue_dbIndex == -1) {
				} else {
					issue = topCursor.getString(issue_dbIndex);
				}

				String paper = "";
				if (paper_dbIndex == -1) {
				} else {
					paper = topCursor.getString(paper_dbIndex);
				}

				String filename = "";
				if (filenameDbIndex == -1) {
				} else {
					filename = topCursor.getString(filenameDbIndex);
				}

				String page = "";
				if (page_dbIndex == -1) {
				} else {
					page = topCursor.getString(page_dbIndex);
				}

				String section = "";
				if (section_dbIndex == -1) {
				} else {
					section = topCursor.getString(section_dbIndex);
				}

				// parse the document and get the text!
				final org.jsoup.nodes.Document parsedDocument = Jsoup
						.parse(html);

				// get the first image
				final Element image = parsedDocument.select("img").first();

				// image
				if (image != null) {
					// Only the first img in the article is looked at, with no size check, unlike
					// the Simple E-Edition readers, which pick the largest image.
					final String imageSourceA = image.attr("src");

					// An img with no src attribute gives an empty string from jsoup, so no parsed
					// image is set for it.
					if (!"".equals(imageSourceA)) {
						Log.d("D",
								"IMAGE DB DEBUG GETTING FIRST IMAGE WITH IMAGE ELEMENT = "+image.attr("src"));
						thisEditorial.setParsedImage(image.attr("src"));

					}
				}

				// set them
				thisEditorial.setHtml(html);
				thisEditorial.setPageId(pageId);
				thisEditorial.setTitle(title);
				thisEditorial.setType(type);
				thisEditorial.setXmlId(xmlId);
				// Keeps only the text of the body, with the markup removed; the full html is
				// stored separately through setHtml.
				thisEditorial.setParsedHtml(parsedDocument.body().text());
				thisEditorial.setFilename(filename);
				thisEditorial.setBoxes(boxes);
				thisEditorial.setIssue(issue);
				thisEditorial.setEdition(paper);
				thisEditorial.setPage(page);
				thisEditorial.setSection(section);

				// add
				if (html.length() > 1000) {
					// The 1000-character limit applies to the raw html, markup included. A
					// 900-character article is still parsed but then dropped.
					toReturn.add(thisEditorial);
				}

			} while (topCursor.moveToNext());

			// close
			database.close();
			topCursor.close();

		}

		return toReturn;
	}

	/**
	 * Reads every article of type 'Editorial' from the articles table alone, in pageId then xmlId
	 * order. Filename, issue, page and section are never set. There is no path fallback, so path
	 * must already be set. allEditorials is replaced with an empty list but not filled.
	 */
	public ArrayList<Editorial> getEditorialsStartingAtArticle() {

		Log.d("D", "IN GET EDI WITH PATH = " + path);
		final ArrayList<Editorial> toReturn = new ArrayList<Editorial>();
		// open
		final SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);

		String query = "";

		query = "select * from articles where type = 'Editorial' order by pageId asc, xmlId asc;";

		final Cursor topCursor = database.rawQuery(query, null);

		SharedVariables.allEditorials = new ArrayList<Editorial>();

		// iterate
		if (topCursor.moveToFirst()) {

			// these get the column names, aka "index" within the Cursor:
			final int getPageIdDbIndex = topCursor.getColumnIndex("pageId");
			final int articleXmlIndex = topCursor.getColumnIndex("xmlId");
			final int getTitleDbIndex = topCursor.getColumnIndex("title");
			final int getHtmlDbIndex = topCursor.getColumnIndex("html");
			final int getTypeDbIndex = topCursor.getColumnIndex("type");
			final int getBoxesDbIndex = topCursor.getColumnIndex("boxes");

			// INSIDE the loop, we fill the new object
			do {

				final Editorial thisEditorial = new Editorial();

				// if index = -1 the column doesn't exist in the
				// database. So in that case we just set these to blank
				int pageId = 0;
				if (getPageIdDbIndex == -1) {
				} else {
					pageId = topCursor.getInt(getPageIdDbIndex);
				}

				int xmlId = 0;
				if (articleXmlIndex == -1) {
				} else {
					xmlId = topCursor.getInt(articleXmlIndex);
				}

				String title = "";
				if (getTitleDbIndex == -1) {
				} else {
					title = topCursor.getString(getTitleDbIndex);
				}

				String html = "";
				if (getHtmlDbIndex == -1) {
				} else {
					html = topCursor.getString(getHtmlDbIndex);
				}

				String type = "";
				if (getTypeDbIndex == -1) {
				} else {
					type = topCursor.getString(getTypeDbIndex);
				}

				String boxes = "";
				if (getBoxesDbIndex == -1) {
				} else {
					boxes = topCursor.getString(getBoxesDbIndex);
				}

				// parse the document and get the text!
				final org.jsoup.nodes.Document parsedDocument = Jsoup
						.parse(html);

				// set them
				thisEditorial.setHtml(html);
				// Unlike getArticles, there is no length filter here: every matching row is
				// returned.
				thisEditorial.setPageId(pageId);
				thisEditorial.setTitle(title);
				thisEditorial.setType(type);
				thisEditorial.setXmlId(xmlId);
				thisEditorial.setParsedHtml(parsedDocument.body().text());
				thisEditorial.setBoxes(boxes);

				// add
				toReturn.add(thisEditorial);

			} while (topCursor.moveToNext());

			// close
			database.close();
			topCursor.close();

		}

		return toReturn;
	}

	/**
	 * Returns the Editorial articles on one pageId, with no length filter and without page or
	 * issue fields. pageToSearch is an int, so concatenating it into the SQL gives a plain number.
	 * There is no path fallback.
	 */
	public ArrayList<Editorial> getEditorialsForSpecificPage(
			final int pageToSearch) {

		final ArrayList<Editorial> toReturn = new ArrayList<Editorial>();

		// open
		final SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);

		String query = "";

		query = "select * from articles where type = 'Editorial' and pageId = "
				+ pageToSearch + ";";

		final Cursor topCursor = database.rawQuery(query, null);

		// iterate
		if (topCursor.moveToFirst()) {

			// these get the column names, aka "index" within the Cursor:
			final int getPageIdDbIndex = topCursor.getColumnIndex("pageId");
			final int articleXmlIndex = topCursor.getColumnIndex("xmlId");
			final int getTitleDbIndex = topCursor.getColumnIndex("title");
			final int getHtmlDbIndex = topCursor.getColumnIndex("html");
			final int getTypeDbIndex = topCursor.getColumnIndex("type");
			final int getBoxesDbIndex = topCursor.getColumnIndex("boxes");

			// INSIDE the loop, we fill the new object
			do {

				final Editorial thisEditorial = new Editorial();

				// if index = -1 the column doesn't exist in the
				// database. So in that case we just set these to blank
				int pageId = 0;
				if (getPageIdDbIndex == -1) {
				} else {
					pageId = topCursor.getInt(getPageIdDbIndex);
				}

				int xmlId = 0;
				if (articleXmlIndex == -1) {
				} else {
					xmlId = topCursor.getInt(articleXmlIndex);
				}

				String title = "";
				if (getTitleDbIndex == -1) {
				} else {
					title = topCursor.getString(getTitleDbIndex);
				}

				String html = "";
				if (getHtmlDbIndex == -1) {
				} else {
					html = topCursor.getString(getHtmlDbIndex);
				}

				String type = "";
				if (getTypeDbIndex == -1) {
				} else {
					type = topCursor.getString(getTypeDbIndex);
				}

				String boxes = "";
				if (getBoxesDbIndex == -1) {
				} else {
					boxes = topCursor.getString(getBoxesDbIndex);
				}

				// parse the document and get the text!
				final org.jsoup.nodes.Document parsedDocument = Jsoup
						.parse(html);

				// set them
				thisEditorial.setHtml(html);
				thisEditorial.setPageId(pageId);
				thisEditorial.setTitle(title);
				thisEditorial.setType(type);
				thisEditorial.setXmlId(xmlId);
				thisEditorial.setParsedHtml(parsedDocument.body().text());
				thisEditorial.setBoxes(boxes);

				// add
				toReturn.add(thisEditorial);

			} while (topCursor.moveToNext());

			// close
			database.close();
			topCursor.close();

		}

		return toReturn;
	}

	/**
	 * Returns the Editorial articles whose page is in the given section, keeping only those whose
	 * raw html is longer than 1000 characters. SELECT * over both tables gives the row columns
	 * from articles and pages side by side, and only the article fields are copied.
	 */
	public ArrayList<Editorial> getEditorialsForSpecificCategory(
			final String category) {

		final ArrayList<Editorial> toReturn = new ArrayList<Editorial>();

		// open
		final SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);

		String query = "";

		query = "SELECT * FROM articles as art,pages as pag where art.type = 'Editorial' AND pag.pageId = art.pageId AND pag.section = ?;";

		// The section name is bound to the placeholder, so quotes in a category name need no
		// escaping.
		final Cursor topCursor = database.rawQuery(query, new String[] { String.valueOf(category) });

		// iterate
		if (topCursor.moveToFirst()) {

			// these get the column names, aka "index" within the Cursor:
			final int getPageIdDbIndex = topCursor.getColumnIndex("pageId");
			final int articleXmlIndex = topCursor.getColumnIndex("xmlId");
			final int getTitleDbIndex = topCursor.getColumnIndex("title");
			final int getHtmlDbIndex = topCursor.getColumnIndex("html");
			final int getTypeDbIndex = topCursor.getColumnIndex("type");
			final int getBoxesDbIndex = topCursor.getColumnIndex("boxes");

			// INSIDE the loop, we fill the new object
			do {

				final Editorial thisEditorial = new Editorial();

				// if index = -1 the column doesn't exist in the
				// database. So in that case we just set these to blank
				int pageId = 0;
				if (getPageIdDbIndex == -1) {
				} else {
					pageId = topCursor.getInt(getPageIdDbIndex);
				}

				int xmlId = 0;
				if (articleXmlIndex == -1) {
				} else {
					xmlId = topCursor.getInt(articleXmlIndex);
				}

				String title = "";
				if (getTitleDbIndex == -1) {
				} else {
					title = topCursor.getString(getTitleDbIndex);
				}

				String html = "";
				if (getHtmlDbIndex == -1) {
				} else {
					html = topCursor.getString(getHtmlDbIndex);
				}

				String type = "";
				if (getTypeDbIndex == -1) {
				} else {
					type = topCursor.getString(getTypeDbIndex);
				}

				String boxes = "";
				if (getBoxesDbIndex == -1) {
				} else {
					boxes = topCursor.getString(getBoxesDbIndex);
				}

				// parse the document and get the text!
				final org.jsoup.nodes.Document parsedDocument = Jsoup
						.parse(html);

				// set them
				thisEditorial.setHtml(html);
				thisEditorial.setPageId(pageId);
				thisEditorial.setTitle(title);
				thisEditorial.setType(type);
				thisEditorial.setXmlId(xmlId);
				thisEditorial.setParsedHtml(parsedDocument.body().text());
				thisEditorial.setBoxes(boxes);

				// add
				if (html.length() > 1000) {
					// The same 1000-character limit on raw html as in getArticles.
					toReturn.add(thisEditorial);
				}

			} while (topCursor.moveToNext());

			// close
			database.close();
			topCursor.close();

		}

		return toReturn;
	}

	/**
	 * Searches Editorial articles whose title or raw html contains the term, and fills
	 * SharedVariables.searchItems with the same entries it returns. Because the html is searched
	 * with its markup, a term that only appears inside a tag or attribute also matches. Entries
	 * whose html starts with the firstindexarticle link are left out of both lists.
	 */
	public ArrayList<Editorial> getEditorialsForSearchTerm(
			final String searchTerm) {

		final ArrayList<Editorial> toReturn = new ArrayList<Editorial>();

		// resetting here for filtering
		SharedVariables.searchItems = new ArrayList<Editorial>();

		// open
		final SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);

		final String query = "SELECT articles.pageId, pages.edition as editionName, articles.xmlId, articles.title, articles.html, articles.type, articles.boxes, pages.filename, issues.issue,issues.paper, pages.page, pages.section FROM articles,pages,issues "
				+ "WHERE (articles.title like ? or articles.html like  ?) and articles.type='Editorial' and articles.pageId = pages.pageId;";
		// SQLite's LIKE ignores case for ASCII letters, so "rain" becomes "%rain%" and matches
		// "Rainfall". A % or _ typed into the term acts as a wildcard.
		final String likeTerm = "%" + searchTerm + "%";
		// The same pattern is bound twice, once for the title and once for the html.
		final Cursor topCursor = database.rawQuery(query, new String[] { likeTerm, likeTerm });

		// iterate
		if (topCursor.moveToFirst()) {

			// these get the column names, aka "index" within the Cursor:
			final int getPageIdDbIndex = topCursor.getColumnIndex("pageId");
			final int articleXmlIndex = topCursor.getColumnIndex("xmlId");
			final int getTitleDbIndex = topCursor.getColumnIndex("title");
			final int getHtmlDbIndex = topCursor.getColumnIndex("html");
			final int getTypeDbIndex = topCursor.getColumnIndex("type");
			final int getBoxesDbIndex = topCursor.getColumnIndex("boxes");
			final int filenameDbIndex = topCursor.getColumnIndex("filename");
			final int issue_dbIndex = topCursor.getColumnIndex("issue");
			final int paper_dbIndex = topCursor.getColumnIndex("paper");
			final int page_dbIndex = topCursor.getColumnIndex("page");
			final int section_dbIndex = topCursor.getColumnIndex("section");
			final int editionName_dbIndex = topCursor.getColumnIndex("editionName");

			// INSIDE the loop, we fill the new object
			do {

				final Editorial thisEditorial = new Editorial();

				// if index = -1 the column doesn't exist in the
				// database. So in that case we just set these to blank
				int pageId = 0;
				if (getPageIdDbIndex == -1) {
				} else {
					pageId = topCursor.getInt(getPageIdDbIndex);
				}

				int xmlId = 0;
				if (articleXmlIndex == -1) {
				} else {
					xmlId = topCursor.getInt(articleXmlIndex);
				}

				String title = "";
				if (getTitleDbIndex == -1) {
				} else {
					title = topCursor.getString(getTitleDbIndex);
				}

				String html = "";
				if (getHtmlDbIndex == -1) {
				} else {
					html = topCursor.getString(getHtmlDbIndex);
				}

				String type = "";
				if (getTypeDbIndex == -1) {
				} else {
					type = topCursor.getString(getTypeDbIndex);
				}

				String boxes = "";
				if (getBoxesDbIndex == -1) {
				} else {
					boxes = topCursor.getString(getBoxesDbIndex);
				}

				String issue = "";
				if (issue_dbIndex == -1) {
				} else {
					issue = topCursor.getString(issue_dbIndex);
				}

				String paper = "";
				if (paper_dbIndex == -1) {
				} else {
					paper = topCursor.getString(paper_dbIndex);
				}

				String filename = "";
				if (filenameDbIndex == -1) {
				} else {
					filename = topCursor.getString(filenameDbIndex);
				}

				String section = "";
				if (section_dbIndex == -1) {
				} else {
					section = topCursor.getString(section_dbIndex);
				}
				
				String page = "";
				if (page_dbIndex == -1) {
				} else {
					page = topCursor.getString(page_dbIndex);
				}

				String editionName = "";
				if (editionName_dbIndex == -1) {
				} else {
					editionName = topCursor.getString(editionName_dbIndex);
				}

				// parse the document and get the text!
				final org.jsoup.nodes.Document parsedDocument = Jsoup
						.parse(html);

				// set them
				thisEditorial.setHtml(html);

				thisEditorial.setPageId(pageId);
				thisEditorial.setTitle(title);
				thisEditorial.setXmlId(xmlId);
				thisEditorial.setParsedHtml(parsedDocument.body().text());
				thisEditorial.setBoxes(boxes);
				thisEditorial.setPage(page);
				thisEditorial.setType(type);
				thisEditorial.setFilename(filename);
				thisEditorial.setIssue(issue);
				thisEditorial.setEdition(paper);
				thisEditorial.setSection(section);
				thisEditorial.setEditionName(editionName);

				
				// add
				Log.d("D", "SEARCH DEBUG SETETING ===============================");
				Log.d("D", "SEARCH DEBUG SETTING page = "+pageId);
				Log.d("D", "SEARCH DEBUG SETTING title = "+title);
				Log.d("D", "SEARCH DEBUG SETTING xml = "+xmlId);
				Log.d("D", "SEARCH DEBUG SETTING pageName = "+page);
				Log.d("D", "SEARCH DEBUG SETTING TYPE = "+type);
				Log.d("D", "SEARCH DEBUG SETTING filename = "+filename);
				Log.d("D", "SEARCH DEBUG SETTING issue = "+issue);
				Log.d("D", "SEARCH DEBUG SETTING paper = "+paper);
				Log.d("D", "SEARCH DEBUG SETTING section = "+section);
				
				// skip the entries that only link to the index
				if (!html.startsWith("<br/><a class=\"firstindexarticle\"")) {
					// searchItems is replaced at the start of the method, so it holds only this
					// search's results.
					toReturn.add(thisEditorial);

					// resetting here for filtering
					SharedVariables.searchItems.add(thisEditorial);
				}

			} while (topCursor.moveToNext());

			// close
			database.close();
			topCursor.close();

		}

		return toReturn;
	}

	/**
	 * Returns each distinct section value of the pages table once, in whatever order SQLite
	 * produces, with no path fallback.
	 */
	public ArrayList<String> getCategories() {
		final ArrayList<String> toReturn = new ArrayList<String>();

		// open
		final SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);

		final String query = "select distinct section from pages;";

		final Cursor topCursor = database.rawQuery(query, null);

		// iterate
		if (topCursor.moveToFirst()) {

			// these get the column names, aka "index" within the Cursor:
			final int getSectionDbIndex = topCursor.getColumnIndex("section");

			// INSIDE the loop, we fill the new object
			do {

				String categoryTitle = "";
				if (getSectionDbIndex == -1) {
				} else {
					categoryTitle = topCursor.getString(getSectionDbIndex);
				}
				// add
				toReturn.add(categoryTitle);

			} while (topCursor.moveToNext());

			// close
			database.close();
			topCursor.close();

		}

		return toReturn;
	}

	/**
	 * Returns one filename per pages row in pageId order. Unlike getPageObjects, it adds no entry
	 * for the facing side of a double truck.
	 */
	public ArrayList<String> getPages() {
		final ArrayList<String> toReturn = new ArrayList<String>();

		// open
		final SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);

		final String query = "Select filename from pages order by pageId asc;";

		final Cursor topCursor = database.rawQuery(query, null);

		// iterate
		if (topCursor.moveToFirst()) {

			// these get the column names, aka "index" within the Cursor:
			final int getFilenameIndex = topCursor.getColumnIndex("filename");

			// INSIDE the loop, we fill the new object
			do {

				String filenameString = "";
				if (getFilenameIndex == -1) {
				} else {
					filenameString = topCursor.getString(getFilenameIndex);
				}
				// add
				toReturn.add(filenameString);

			} while (topCursor.moveToNext());

			// close
			database.close();
			topCursor.close();

		}

		return toReturn;
	}

	/**
	 * Looks up the issue database's file name in the catalog database.db and returns its full
	 * path. It returns an empty string when no row matches or any exception occurs. When issue and
	 * edition are both non-empty, it matches db_issue together with db_paper (oldMethod) or
	 * db_edition; otherwise it takes the first catalog row.
	 */
	public String getCurrentPagesDb(String issue, String edition, boolean oldMethod) {

		String mIssueDbPath = "";

		Log.d("D", "IN GET CURRENT PAGES DB DEBUG 1");
		Cursor mTopLevelCursor = null;
		SQLiteDatabase mTopLevelDb = null;

		// Open the top level database so we can read stuff out of it..
		// construct the path to this
		String topLevelPath = BrasaVia.getInstance().localDirectoryForPages
				+ "database.db";

		
		//if topLevelPath does not exist then get the default
		if(topLevelPath.contains("null")){
			// Java string concatenation turns a null directory into the text "null", so a null
			// localDirectoryForPages gives "nulldatabase.db" and this branch switches to
			// baseFileDir. Any real path that contains "null" also switches.
			topLevelPath = SharedVariables.baseFileDir+"database.db";
		}

		Log.d("D", "IN GET CURRENT PAGES DB DEBUG 2 with topLevelPath = "+topLevelPath);
		
		try {
Log.d("D", "IN GET CURRENT PAGES DB DEBUG 2.1");
			// let's try to get the rows we need out of this
			mTopLevelDb = SQLiteDatabase.openDatabase(topLevelPath, null,
					SQLiteDatabase.OPEN_READONLY);


Log.d("D", "IN GET CURRENT PAGES DB DEBUG 2.2");
			String query = "";

			// get the databases out
			if (!issue.equals("") && ! edition.equals("")) {
				// oldMethod decides whether the edition argument is compared with db_paper or with
				// db_edition; the other column is ignored.
				Log.d("D", "IN GET CURRENT PAGES DB DEBUG 2.5");
if(oldMethod){
	query = "SELECT * FROM databases where db_issue = ? AND db_paper = ? LIMIT 1;";
}else{
	query = "SELECT * FROM databases where db_issue = ? AND db_edition = ? LIMIT 1;";
}
 
				mTopLevelCursor = mTopLevelDb.rawQuery(query, new String[] { issue, edition });
				Log.d("D", "IN GET CURRENT PAGES DB DEBUG 2.6 query = "+query);
			} else {
				Log.d("D", "IN GET CURRENT PAGES DB DEBUG 2.3");
				// With a blank issue or edition, the lookup takes the first catalog row, with no
				// ORDER BY.
				mTopLevelCursor = mTopLevelDb.rawQuery(
						"SELECT * FROM databases LIMIT 1;",
						null);
				Log.d("D", "IN GET CURRENT PAGES DB DEBUG 2.4");
			}


			if (mTopLevelCursor != null) {
				Log.d("D", "IN GET CURRENT PAGES DB DEBUG 2.7");
				if (mTopLevelCursor.getCount() >= 1
						&& mTopLevelCursor.moveToFirst()) {

					Log.d("D", "IN GET CURRENT PAGES DB DEBUG 3. Returned results");
					final int dbFilenameIndex = mTopLevelCursor
							.getColumnIndex("db_filename");
Log.d("D", "IN GET CURRENT PAGES DB DEBUG 4 dbFilenameIndex = "+dbFilenameIndex);
					// The file name is appended without a separator, so localDirectoryForPages is
					// expected to end with one.
					mIssueDbPath = BrasaVia.getInstance().localDirectoryForPages
							+ mTopLevelCursor.getString(dbFilenameIndex);
					
					//if localDirectoryForPages does not exist then use the basedir
					if(mIssueDbPath.contains("null")){ 
						// Uses the same "null" check as for the catalog path, this time on the
						// joined directory and file name.
						mIssueDbPath = SharedVariables.baseFileDir+mTopLevelCursor.getString(dbFilenameIndex);
					}
					Log.d("D", "IN GET CURRENT PAGES DB DEBUG 5 mIssueDbPath = "+mIssueDbPath);

				}

				// The database and cursor are closed here only when a cursor exists; the catch
				// below closes them on failure.
				mTopLevelDb.close();
				mTopLevelCursor.close();
			}
		} catch (final Exception e) {
			// On failure, mIssueDbPath keeps its value, which is empty unless the error happened
			// after the path was built.
			Log.d("D", "IN GET CURRENT PAGES DB DEBUG 10 ERROR WITH E = "+e.getMessage());
			Log.d("D", "SQL Error e = " + e);
			if (mTopLevelCursor != null) {
				mTopLevelCursor.close();
			}
			if (mTopLevelDb != null) {
				mTopLevelDb.close();
			}
		}

		// An empty result is what callers get both for "no matching row" and for "catalog could
		// not be read".
		return mIssueDbPath;

	}

	/**
	 * Returns the pageId of the first page whose filename equals the argument. If no page matches,
	 * the list stays empty and get(0) throws IndexOutOfBoundsException, so callers must pass a
	 * filename that exists in the pages table.
	 */
	public int getPageIdFromFilePath(final String filepath) {
		final ArrayList<Integer> toReturn = new ArrayList<Integer>();

		if (path.equals("")) {
			path = SharedVariables.mCurrentIssuePagesDbPath;
			Log.d("D",
					"PAGE ID DEBUG CALLING GET ID FROM FILE PATH = "
							+ path);
		}

		// open
		final SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);

		String query = "";

		// The filename is bound to the placeholder. If several pages share it, the first one
		// SQLite returns wins, with no ORDER BY.
		query = "SELECT pageId FROM pages WHERE filename = ?";

		Log.d("D", "PAGE ID FROM FILENAME DEBUG query = " + query);

		final Cursor topCursor = database.rawQuery(query, new String[] { String.valueOf(filepath) });

		// iterate
		if (topCursor.moveToFirst()) {

			// these get the column names, aka "index" within the Cursor:
			final int getPageIdDbIndex = topCursor.getColumnIndex("pageId");

			// INSIDE the loop, we fill the new object
			do {

				int pageId = 0;
				if (getPageIdDbIndex == -1) {
				} else {
					pageId = topCursor.getInt(getPageIdDbIndex);
				}
				// add
				toReturn.add(pageId);

			} while (topCursor.moveToNext());

			// close
			database.close();
			topCursor.close();

		}

		return toReturn.get(0);
	}

	/**
	 * Builds one PageThumbnail per pages row, skipping page 'null' and filename 'index', and marks
	 * as selected the row whose pageId equals currentPage + 1 minus the double trucks among the
	 * first currentPage entries of doubleTrucks. Example: currentPage 5 with doubleTrucks true at
	 * indexes 1 and 3 gives 6 - 2 = 4. When a non-empty doubleTrucks array is shorter than
	 * currentPage, the counting loop runs past its end.
	 */
	public ArrayList<PageThumbnail> getThumbnails(String databaseLocation, String externalBase, int currentPage) {

		final ArrayList<PageThumbnail> toReturn = new ArrayList<PageThumbnail>(); //to return

		final int oldPage = currentPage;
		// Is turned into a pageId: each earlier double truck covers two display positions but only
		// one pages row.
		int currentPagePlusOne = currentPage + 1;

		// subtract the double trucks that come before the current page
		int amountOfDoubleTrucks = 0;
		if(BrasaVia.getInstance().doubleTrucks != null && BrasaVia.getInstance().doubleTrucks.length > 0)
		{
			for(int i = 0; i<currentPagePlusOne-1; i++){
				if(BrasaVia.getInstance().doubleTrucks[i]){
					amountOfDoubleTrucks +=1;
				}
			}
		}
		// After this subtraction, the value is compared with pageId, not with a list position.
		currentPagePlusOne = currentPagePlusOne - amountOfDoubleTrucks;

		if (path.equals("")) {
			setPath(SharedVariables.mCurrentIssuePagesDbPath);
			Log.d("D", "CHECKING PATH DEBUG FOR SIMPLE E EDITION IT WAS BLANK AND NOW ITS = "+path);
		}

		// Thumbnail file paths are built from databaseLocation's folder, while the rows are read
		// from path. Passing an empty string makes both the same file.
		if (databaseLocation.equals("")) {
			databaseLocation = path;
			Log.d("D", "CHECKING databaseLocation DEBUG FOR SIMPLE E EDITION IT WAS BLANK AND NOW ITS = "+path);
		}

		// If even the shared path is empty, no database is opened. A non-cancelable dialog whose
		// button calls browseButtonFunction is shown, and an empty list is returned.
		if(path.equals("")){

			final android.app.AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					BrasaVia.getInstance())
					.setTitle("Error: no database")
					.setMessage("There has been an error. Please try again later")
					.setCancelable(false)
					.setPositiveButton("Okay",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									BrasaVia.getInstance().browseButtonFunction();
								}
							});

			// create alert dialog
			final android.app.AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();

		}else{


			Log.d("D", "IN GET EDI WITH PATH = " + path);
			Log.d("D", "IN GET EDI WITH databaseLocation = " + databaseLocation);
			// open
			final SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READONLY);

			// page != 'null' drops rows whose page is the text null, and also rows whose page is
			// SQL NULL, because any comparison with NULL is not true in SQL.
			final String query = "select * from pages where page != 'null' and filename != 'index' order by page asc;";

			final Cursor topCursor = database.rawQuery(query, null);

			// iterate
			if (topCursor.moveToFirst()) {

				// these get the column names, aka "index" within the Cursor:
				final int getPageIdDbIndex = topCursor.getColumnIndex("pageId");
				final int fileNameIndex = topCursor.getColumnIndex("filename");
				final int sectionIndex = topCursor.getColumnIndex("section");
				final int getTitleDbIndex = topCursor.getColumnIndex("page");
				final int typeIndex = topCursor.getColumnIndex("type");

				final int shownpageIndex = topCursor.getColumnIndex("shownpage");

				// Both flags are set per row and cleared after each thumbnail is built, so they
				// never carry over to the next row.
				boolean selectedDueToSamePageDisplay = false;
				boolean boolDT = false;
				// INSIDE the loop, we fill the new object
				do {

					int getPageIdDb = 0;
					if (getPageIdDbIndex == -1) {
					} else {
						getPageIdDb = topCursor.getInt(getPageIdDbIndex);
					}

					String fileName = "";
					if (fileNameIndex == -1) {
					} else {
						fileName = topCursor.getString(fileNameIndex);
					}

					String sectionTitle = "";
					if (sectionIndex == -1) {
					} else {
						sectionTitle = topCursor.getString(sectionIndex);
					}

					String pageDisplay = "";
					if (getTitleDbIndex == -1) {
					} else {
						pageDisplay = topCursor.getString(getTitleDbIndex);
					}

					int type = 0;
					if (typeIndex == -1) {
					} else {
						type = topCursor.getInt(typeIndex);
					}
					
					String shownPage = "";
					if (shownpageIndex == -1) {
					} else {
						shownPage = topCursor.getString(shownpageIndex);
					}

					// set doubleTruck
					if(type==1){
						// Only type 1 marks a thumbnail as a double truck here, while
						// getPageObjects also treats type 3 as one.
						boolDT=true;
					}

					Log.d("D", "thumbnail selected page debug with pageId and currentPage and amtOfDoubleTrucks oldPage = "+getPageIdDb+" "+currentPagePlusOne+" "+amountOfDoubleTrucks+" "+oldPage);
					
					// check to see if this thumbnail is currently selected
					if(getPageIdDb == currentPagePlusOne){
						Log.d("D", "Alex Thumbnails item selected in DB pageId = "+getPageIdDb);
						// More than one row can be selected if several pages share the target
						// pageId; nothing here stops after the first match.
						selectedDueToSamePageDisplay = true;
					}

					// match image
					final String fileNameModifier = "/" + fileName + "/low.jpg";

					// get local URL
					final String localURL = new File(databaseLocation).getParent().concat(fileNameModifier);

					// restore the external base for the thumbnail
					final String externalURL = externalBase.concat(fileNameModifier);

					// The local path above is the database file's parent folder plus
					// /filename/low.jpg, and the external one is externalBase plus the same
					// suffix. A database in folder D with filename p01 gives D/p01/low.jpg.
					Log.d("D", "THUMBNAIL DB DEBUG GETTING PAGENAME = "+pageDisplay);
					// make the thumbnail
					PageThumbnail thisThumbnail = new PageThumbnail(externalURL, localURL, sectionTitle, pageDisplay, getPageIdDb, selectedDueToSamePageDisplay, boolDT);
					thisThumbnail.setShownPage(shownPage);
					selectedDueToSamePageDisplay = false;
					boolDT = false;
					
					toReturn.add(thisThumbnail);
					

				} while (topCursor.moveToNext());

				// close
				database.close();
				topCursor.close();

			}
		}

		// return
		return toReturn;
	}
	
	/**
	 * Returns the Editorial articles of one section, each with its largest image. It keeps those
	 * whose boxes cover at least 3 percent of the page, plus every article on a section's first
	 * page, sorted by Editorial's natural order. There is no path fallback, and nothing shared is
	 * filled.
	 */
	public ArrayList<Editorial> getEditorialsForSimpleEEditionSpecificCategory(
			final String category) {

		final ArrayList<Editorial> toReturn = new ArrayList<Editorial>();

		// open
		final SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);

		String query = "";


		query = "SELECT * FROM articles as art,pages as pag where art.type = 'Editorial' AND pag.pageId = art.pageId AND pag.section = ?;";

		final Cursor topCursor = database.rawQuery(query, new String[] { String.valueOf(category) });
		// getSectionFirstPages opens its own connection to the same path while this cursor is
		// still open.
		final ArrayList<String> pageNumbers = getSectionFirstPages();
		// iterate
		if (topCursor.moveToFirst()) {

			// these get the column names, aka "index" within the Cursor:
			final int getPageIdDbIndex = topCursor.getColumnIndex("pageId");
			final int articleXmlIndex = topCursor.getColumnIndex("xmlId");
			final int getTitleDbIndex = topCursor.getColumnIndex("title");
			final int getHtmlDbIndex = topCursor.getColumnIndex("html");
			final int getTypeDbIndex = topCursor.getColumnIndex("type");
			final int getBoxesDbIndex = topCursor.getColumnIndex("boxes");
			final int filenameDbIndex = topCursor.getColumnIndex("filename");
			final int issue_dbIndex = topCursor.getColumnIndex("issue");
			final int paper_dbIndex = topCursor.getColumnIndex("paper");
			final int page_dbIndex = topCursor.getColumnIndex("page");
			final int section_dbIndex = topCursor.getColumnIndex("section");

			// INSIDE the loop, we fill the new object
			do {

				final Editorial thisEditorial = new Editorial();
				

				// if index = -1 the column doesn't exist in the
				// database. So in that case we just set these to blank
				int pageId = 0;
				if (getPageIdDbIndex == -1) {
				} else {
					pageId = topCursor.getInt(getPageIdDbIndex);
				}

				int xmlId = 0;
				if (articleXmlIndex == -1) {
				} else {
					xmlId = topCursor.getInt(articleXmlIndex);
				}

				String title = "";
				if (getTitleDbIndex == -1) {
				} else {
					title = topCursor.getString(getTitleDbIndex);
				}

				String html = "";
				if (getHtmlDbIndex == -1) {
				} else {
					html = topCursor.getString(getHtmlDbIndex);
				}

				String type = "";
				if (getTypeDbIndex == -1) {
				} else {
					type = topCursor.getString(getTypeDbIndex);
				}

				String boxes = "";
				if (getBoxesDbIndex == -1) {
				} else {
					boxes = topCursor.getString(getBoxesDbIndex);
				}

				String filename = "";
				if (filenameDbIndex == -1) {
				} else {
					filename = topCursor.getString(filenameDbIndex);
				}

				String page = "";
				if (page_dbIndex == -1) {
				} else {
					page = topCursor.getString(page_dbIndex);
				}

				String section = "";
				if (section_dbIndex == -1) {
				} else {
					section = topCursor.getString(section_dbIndex);
				}
				
				String issue = "";
				if (issue_dbIndex == -1) {
				} else {
					issue = topCursor.getString(issue_dbIndex);
				}
				
				String paper = "";
				if (paper_dbIndex == -1) {
				} else {
					paper = topCursor.getString(paper_dbIndex);
				}

				// parse the document and get the text!
				final org.jsoup.nodes.Document parsedDocument = Jsoup
						.parse(html);
				
				// pick the image that is at least as wide and as high as the others
				Element image = parsedDocument.select("img").first();

				// Moves to a later img whenever both its width and height are at least the current
				// pick's, so ties go to the later image. A width or height that does not parse as
				// an integer counts as 0.
				for(int i = 0; i<parsedDocument.select("img").size();i++){
					// The img selection is run again on each pass, so the loop repeats the
					// selector search once per image.
					Element uni = parsedDocument.select("img").get(i);					
					if(parseDimension(image, "width") <= parseDimension(uni, "width")){
						if(parseDimension(image, "height") <= parseDimension(uni, "height")){
							image = uni;
						}
					}
				}
				
				// image
				if (image != null) {
			        final String imageSourceA = image.attr("src");
					
						if(!"".equals(imageSourceA)){

								// Both width and height attributes must parse to more than 30. An
								// img without these attributes counts as 0 and gives no parsed
								// image, even if the picture itself is large.
								if(parseDimension(image, "width") > 30){
									if(parseDimension(image, "height") > 30){
											Log.d("D", "IMAGE DB DEBUG GETTING FIRST IMAGE WITH IMAGE ELEMENT = "+image.attr("src"));
											thisEditorial.setParsedImage(image.attr("src"));
								}
								}
						}
				}
				
				
				// set them
				thisEditorial.setHtml(html);
				thisEditorial.setPageId(pageId);
				thisEditorial.setTitle(title);
				thisEditorial.setType(type);
				thisEditorial.setXmlId(xmlId);
				thisEditorial.setParsedHtml(parsedDocument.body().text());
				thisEditorial.setBoxes(boxes);
				thisEditorial.setPage(page);
				thisEditorial.setIssue(issue);
				thisEditorial.setEdition(paper);
				thisEditorial.setFilename(filename);
				// page is set a second time with the same value.
				thisEditorial.setPage(page);
				thisEditorial.setSection(section);

				
				// sum the box areas and get their share of the page in percent
				int size = 0;
				// Stays 0 when the boxes text fails to parse, so such an article is kept only if
				// it is on a section's first page.
				int perArea = 0;
				try{
				// Boxes text as parsed here: before the first "@" are ";"-separated boxes whose
				// comma fields 3 and 4 are multiplied together; after it are comma fields whose
				// entries 2 and 3 are multiplied for the page. Example:
				// "0,0,0,200,150@0,0,1000,800" gives 30000 / 800000 = 3.75 percent, which
				// truncates to 3 and is kept.
				String area = boxes.split("@")[0];
				
				String[] result = area.split(";");
				for (int i=0; i<result.length; i++)
				{	
					String numbers = result[i];
					String[] lilNumbers = numbers.split(",");

					// A box with fewer than five fields throws here. The sum collected so far
					// stays in size, but perArea stays 0.
					int number3 = Integer.parseInt(lilNumbers[3]);
					int number4 = Integer.parseInt(lilNumbers[4]);
					int height = number3*number4;
					size+=height;
				}
				String page_size = boxes.split("@")[1];
				String[] numbers = page_size.split(",");
				float page_width = Float.parseFloat(numbers[2]);
				float page_height = Float.parseFloat(numbers[3]);
				float total_page_size = page_width*page_height;
				// size is an int divided by a float, so the division is in floating point. The
				// cast then truncates toward zero, so 2.99 percent becomes 2 and is dropped.
				perArea = (int) ((size/total_page_size)*100);
				}catch(Exception e){
					Log.d("D","Malformed boxes when trying to calculate area"+e);
				}
			
				// area holds the raw summed products, not the percentage, and is set even when
				// parsing failed part way.
				thisEditorial.setArea(size);

				// pageNumbers holds each section's lowest pageId as text, so the pageId is
				// converted to a String before the lookup; for example "12" matches pageId 12.
				if(perArea >= 3 || pageNumbers.contains(String.valueOf(pageId))){
					toReturn.add(thisEditorial);
				}

			} while (topCursor.moveToNext());
			
			// Only the returned list is sorted, by Editorial's compareTo; sorting happens only
			// when the query returned rows.
			Collections.sort(toReturn);


			// close
			database.close();
			topCursor.close();

		}


		return toReturn;
	}
	
	
	/**
	 * Works like the category variant but covers all sections, and it also fills
	 * allEditorialsSimpleEEdition. Any exception ends the work and returns the articles
	 * collected so far, unsorted if the failure happens before the sort.
	 */
	public ArrayList<Editorial> getEditorialsForSimpleEEdition() {
		
		final ArrayList<Editorial> toReturn = new ArrayList<Editorial>();
		SQLiteDatabase database = null;
		Cursor topCursor = null;
try{
		
		// Replaced at the start, so if an exception happens, the shared list keeps only the
		// articles added before it.
		SharedVariables.allEditorialsSimpleEEdition = new ArrayList<Editorial>();
		Log.d("D", "CHECKING PATH DEBUG FOR SIMPLE E EDITION = "+path);
		if (path.equals("")) {
			setPath(SharedVariables.mCurrentIssuePagesDbPath);
			Log.d("D", "CHECKING PATH DEBUG FOR SIMPLE E EDITION IT WAS BLANK AND NOW ITS = "+path);
		}
		// open
		database = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);

		String query = "";

		// The filters run inside SQLite with LIKE: type contains Editorial, title does not contain
		// Page Layout, and html does not contain the firstindexarticle link, all ignoring case for
		// ASCII.
		query = "SELECT articles.pageId, articles.xmlId, articles.title, articles.html, articles.type, articles.boxes, pages.filename, issues.issue,issues.paper, pages.page, pages.section FROM articles,pages,issues WHERE articles.pageId = pages.pageId AND articles.type like \"%Editorial%\" AND articles.title not like \"%Page Layout%\" and articles.html not like '%<br/><a class=\"firstindexarticle\"%' ORDER BY articles.pageId ASC, articles.xmlid ASC;";

		topCursor = database.rawQuery(query, null);
		// Opens a second connection to path; if that open throws, the catch below closes the
		// cursor and database opened here.
		final ArrayList<String> pageNumbers = getSectionFirstPages();
		// iterate
		if (topCursor.moveToFirst()) {

			// these get the column names, aka "index" within the Cursor:
			final int getPageIdDbIndex = topCursor.getColumnIndex("pageId");
			final int articleXmlIndex = topCursor.getColumnIndex("xmlId");
			final int getTitleDbIndex = topCursor.getColumnIndex("title");
			final int getHtmlDbIndex = topCursor.getColumnIndex("html");
			final int getTypeDbIndex = topCursor.getColumnIndex("type");
			final int getBoxesDbIndex = topCursor.getColumnIndex("boxes");
			final int filenameDbIndex = topCursor.getColumnIndex("filename");
			final int issue_dbIndex = topCursor.getColumnIndex("issue");
			final int paper_dbIndex = topCursor.getColumnIndex("paper");
			final int page_dbIndex = topCursor.getColumnIndex("page");
			final int section_dbIndex = topCursor.getColumnIndex("section");

			// INSIDE the loop, we fill the new object
			do {

				final Editorial thisEditorial = new Editorial();
				

				// if index = -1 the column doesn't exist in the
				// database. So in that case we just set these to blank
				int pageId = 0;
				if (getPageIdDbIndex == -1) {
				} else {
					pageId = topCursor.getInt(getPageIdDbIndex);
				}

				int xmlId = 0;
				if (articleXmlIndex == -1) {
				} else {
					xmlId = topCursor.getInt(articleXmlIndex);
				}

				String title = "";
				if (getTitleDbIndex == -1) {
				} else {
					title = topCursor.getString(getTitleDbIndex);
				}

				String html = "";
				if (getHtmlDbIndex == -1) {
				} else {
					html = topCursor.getString(getHtmlDbIndex);
				}

				String type = "";
				if (getTypeDbIndex == -1) {
				} else {
					type = topCursor.getString(getTypeDbIndex);
				}

				String boxes = "";
				if (getBoxesDbIndex == -1) {
				} else {
					boxes = topCursor.getString(getBoxesDbIndex);
				}

				String filename = "";
				if (filenameDbIndex == -1) {
				} else {
					filename = topCursor.getString(filenameDbIndex);
				}

				String page = "";
				if (page_dbIndex == -1) {
				} else {
					page = topCursor.getString(page_dbIndex);
				}

				String section = "";
				if (section_dbIndex == -1) {
				} else {
					section = topCursor.getString(section_dbIndex);
				}
				
				String issue = "";
				if (issue_dbIndex == -1) {
				} else {
					issue = topCursor.getString(issue_dbIndex);
				}
				
				String paper = "";
				if (paper_dbIndex == -1) {
				} else {
					paper = topCursor.getString(paper_dbIndex);
				}

				// parse the document and get the text!
				final org.jsoup.nodes.Document parsedDocument = Jsoup
						.parse(html);

				// pick the image that is at least as wide and as high as the others
				Element image = parsedDocument.select("img").first();

				// Picks the image the same way as the category variant: a later img replaces the
				// current pick when neither its width nor its height is smaller, so ties go to the
				// later image.
				for(int i = 0; i<parsedDocument.select("img").size();i++){
					Element uni = parsedDocument.select("img").get(i);					
					if(parseDimension(image, "width") <= parseDimension(uni, "width")){
						if(parseDimension(image, "height") <= parseDimension(uni, "height")){
							image = uni;
						}
					}
				}
				
				// image
				if (image != null) {
			        final String imageSourceA = image.attr("src");
					
						if(!"".equals(imageSourceA)){

								// The same 30-by-30 minimum on the declared attributes as in the
								// category variant.
								if(parseDimension(image, "width") > 30){
									if(parseDimension(image, "height") > 30){
											Log.d("D", "IMAGE DB DEBUG GETTING FIRST IMAGE WITH IMAGE ELEMENT = "+image.attr("src"));
											thisEditorial.setParsedImage(image.attr("src"));
								}
								}
						}
				}
				
				// set them
				thisEditorial.setHtml(html);
				thisEditorial.setPageId(pageId);
				thisEditorial.setTitle(title);
				thisEditorial.setType(type);
				thisEditorial.setXmlId(xmlId);
				thisEditorial.setParsedHtml(parsedDocument.body().text());
				thisEditorial.setBoxes(boxes);
				thisEditorial.setPage(page);
				thisEditorial.setIssue(issue);
				thisEditorial.setEdition(paper);
				thisEditorial.setFilename(filename);
				thisEditorial.setTitle(title);
				thisEditorial.setPage(page);
				thisEditorial.setSection(section);

				
				// sum the box areas and get their share of the page in percent
				int size = 0;
				int perArea = 0;
				try{
				String area = boxes.split("@")[0];
				
				String[] result = area.split(";");
				for (int i=0; i<result.length; i++)
				{	
					String numbers = result[i];
					String[] lilNumbers = numbers.split(",");

					int number3 = Integer.parseInt(lilNumbers[3]);
					int number4 = Integer.parseInt(lilNumbers[4]);
					int height = number3*number4;
					size+=height;
				}
				String page_size = boxes.split("@")[1];
				String[] numbers = page_size.split(",");
				float page_width = Float.parseFloat(numbers[2]);
				float page_height = Float.parseFloat(numbers[3]);
				float total_page_size = page_width*page_height;
				// The same area calculation as the category variant: on any parse failure the
				// percentage stays 0.
				perArea = (int) ((size/total_page_size)*100);
				}catch(Exception e){
					Log.d("D","Malformed boxes when trying to calculate area"+e);
				}
			
				thisEditorial.setArea(size);

				// An article is kept when it covers at least 3 percent of its page or sits on the
				// lowest pageId of some section.
				if(perArea >= 3 || pageNumbers.contains(String.valueOf(pageId))){
					toReturn.add(thisEditorial);
					// The shared list gets the same articles but stays in query order, because
					// only toReturn is sorted below.
					SharedVariables.allEditorialsSimpleEEdition.add(thisEditorial);
				}

			} while (topCursor.moveToNext());
			
			Collections.sort(toReturn);


			// close
			database.close();
			topCursor.close();

		}


}catch(Exception e){
	// The exception is only logged; closing both handles here covers a failure that happens before
	// the normal close calls.
	Log.d("D", "Simple E-Edition editorials could not be read " + e);
	if (topCursor != null) {
		topCursor.close();
	}
	if (database != null) {
		database.close();
	}
	
}
		
		return toReturn;
	}
	
	/**
	 * Reads an img attribute as an int, giving 0 when it is missing (jsoup returns an empty
	 * string) or not a plain integer, such as "50%" or "120px". A null element is not handled, so
	 * callers must pass an element that exists.
	 */
	private static int parseDimension(final Element element, final String name) {
		try {
			return Integer.parseInt(element.attr(name));
		} catch (final NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Returns the lowest pageId of each distinct section, as strings, for the membership checks in
	 * the Simple E-Edition readers. Sections are not returned, only the page ids.
	 */
	public
	ArrayList<String>	getSectionFirstPages(){
		final ArrayList<String> toReturn = new ArrayList<String>();
		
		final SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY);
		
		// first pageId of each section
		final String query = "select section,min(pageId) from pages group by section";

		// A section of SQL NULL forms its own group in GROUP BY, so it also adds one entry.
		final Cursor topCursor = database.rawQuery(query, null);

		// iterate
		if (topCursor.moveToFirst()) {

			// these get the column names, aka "index" within the Cursor:
			final int category_dbIndex = topCursor.getColumnIndex("section");
			// The query gives no alias to the aggregate, so the column is looked up by its
			// expression text, min(pageId).
			final int page_dbIndex = topCursor.getColumnIndex("min(pageId)");

			// INSIDE the loop, we fill the new object
			do {

				String category = "";
				if (category_dbIndex == -1) {
				} else {
					category = topCursor.getString(category_dbIndex);
				}
				
				String page = "";
				if (page_dbIndex == -1) {
				} else {
					page = topCursor.getString(page_dbIndex);
				}
				
				Log.d("D", "Alex Area category = " + category + " pageId = " + page);
				// The section value is read only for the log, so two sections whose first page is
				// the same pageId add the same string twice.
				toReturn.add(page);

			} while (topCursor.moveToNext());

			// close
			database.close();
			topCursor.close();

		}


		return toReturn;
		
	}
	/**
	 * Reads db_status for an issue and edition from the catalog at localStorage + "database.db",
	 * opened for writing. It returns 0 when no row matches. If the query throws an
	 * SQLiteException, for example because the column is missing, the column is added with default
	 * 0, and the method still returns 0 for this call.
	 */
	public int getCurrentDatabaseStatus(String last_issue, String last_edition) {
		int db_status = 0;
		Log.d("D", "dbStatus debug kimv displayDownloadButton in getCurrentDatabaseStatus = "+db_status);
		String query ="";
		
		// This catalog path uses localStorage with no separator, while getCurrentPagesDb uses
		// localDirectoryForPages and getServerDirectory uses getFilesDir(); each method reads the
		// file at its own path.
		String topDatabasePath = BrasaVia.getInstance().localStorage + "database.db";
		Log.d("D", "dbStatus debug kimv displayDownloadButton  in topDatabasePath = "+topDatabasePath);
		// Opened read-write so the ALTER TABLE below can add the column.
		SQLiteDatabase topDatabase = SQLiteDatabase.openDatabase(topDatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
		try {
			 query = "SELECT db_status FROM databases where db_issue = ? and db_edition = ?;";
			Log.d("D", "dbStatus debug kimv displayDownloadButton  in going to make query = "+query);
			Cursor cursor = topDatabase.rawQuery(query, new String[] { String.valueOf(last_issue), String.valueOf(last_edition) });
			Log.d("D", "dbStatus debug kimv displayDownloadButton  query successfull. must have had column name db_status already");
			Log.d("D", "dbStatus debug kimv displayDownloadButton  topCursor.getCount() = "+cursor.getCount());
			
			// Only the first matching row is read when several match the issue and edition.
			if (cursor.getCount() >= 1 && cursor.moveToFirst()){
			Log.d("D", "dbStatus debug kimv displayDownloadButton  moveToFirst success");
			int dbStatusDbIndex = cursor.getColumnIndex("db_status");
			Log.d("D", "dbStatus debug kimv displayDownloadButton  statusIndex = "+dbStatusDbIndex);
			db_status = cursor.getInt(dbStatusDbIndex);
			Log.d("D", "dbStatus debug kimv displayDownloadButton  db_status = "+db_status);
			}
		} catch (SQLiteException e) {
			// older databases have no db_status column yet
			Log.d("D", "dbStatus debug kimv displayDownloadButton  CATCH SQLiteException E = "+e.getMessage());
			// Runs for any SQLiteException from the query, not only a missing column. An exception
			// thrown by this ALTER itself is not caught and leaves the method.
			topDatabase.execSQL("ALTER TABLE databases ADD COLUMN db_status INTEGER DEFAULT 0");
			Log.d("D", "dbStatus debug kimv displayDownloadButton  alter table query ran successfully.");
		} catch (Exception e){
			Log.d("D", "dbStatus debug kimv displayDownloadButton  CATCH Exception E = "+e.getMessage());
			Log.d("D", "dbStatus debug kimv displayDownloadButton  alter table query ran successfully.");
		}
		return db_status;
	}

	/**
	 * Reads the page type straight from SharedVariables.mCurrentIssuePagesDbPath, without using
	 * any instance, and reports true for any non-zero type. A type of 0, a missing pageId row and
	 * any exception all give false. pageId is an int, so concatenating it into the SQL gives a
	 * plain number.
	 */
	public static boolean getCurrentPageDoubleTruck(int pageId) {
		boolean isDoubleTruck = true;
		Log.d("D", "Alex handleMidResMerge pageId = "+pageId+" SharedVariables.mCurrentIssuePagesDbPath = "+SharedVariables.mCurrentIssuePagesDbPath);
		try {
			SQLiteDatabase database = SQLiteDatabase.openDatabase(
					SharedVariables.mCurrentIssuePagesDbPath, null,
					SQLiteDatabase.OPEN_READONLY);
			final Cursor topCursor = database
					.rawQuery(
							"select type from pages where pageId="
									+ pageId, null);
			if (topCursor.moveToFirst()) {
				final int thisPageIdDbIndex = topCursor.getColumnIndex("type");
				int type = 0;
				if (thisPageIdDbIndex == -1) {
				} else {
					type = topCursor.getInt(thisPageIdDbIndex);
				}
				// Any non-zero code counts as a double truck here, unlike getPageObjects, which
				// expands only 1 and 3, and getThumbnails, which flags only 1.
				if (0 != (type)) {
					Log.d("D", "Alex handleMidResMerge return true is DT");
					return isDoubleTruck;
				} else {
					Log.d("D", "Alex handleMidResMerge return false is NOT DT");
					return false;
				}
			}
		} catch (Exception e) {
			Log.d("D", "Alex handleMidResMerge return false EXCEPTION e = "+e);
			return false;
		}
		Log.d("D", "Alex handleMidResMerge return false Default");
		return false;
	}

	/**
	 * Builds the server folder for the last viewed issue. It URL-decodes defaultParams' baseUrl,
	 * adds "/", then appends db_paper from the catalog row matching the last_issue and
	 * last_edition preferences. With no match it returns just the decoded base followed by "/".
	 */
	public String getServerDirectory() {
		// The one-argument URLDecoder.decode uses the platform default charset. For example
		// "host%2Fe" decodes to "host/e" and then gets a trailing "/".
		String baseDirectory = URLDecoder.decode(BrasaVia.getInstance().defaultParams.get("baseUrl")).concat("/");

		final String issue = BrasaVia.getInstance().prefs.getString("last_issue",
				"");
		final String edition = BrasaVia.getInstance().prefs.getString("last_edition",
				"");
		String query ="";
		
		// This catalog is read from the app's files directory, joined with File.separator.
		String topDatabasePath = BrasaVia.getInstance().getFilesDir().getAbsolutePath() + File.separator + "database.db";
		SQLiteDatabase topDatabase = SQLiteDatabase.openDatabase(topDatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
		
		
		try {
			 query = "SELECT * FROM databases where db_issue = ? and db_edition = ?;";
			Cursor cursor = topDatabase.rawQuery(query, new String[] { String.valueOf(issue), String.valueOf(edition) });
			if (cursor.moveToFirst()){
				
				final int db_PaperIndex = cursor.getColumnIndex("db_paper");
				
				final String db_paper = cursor.getString(db_PaperIndex);
				
				// With paper X, a base of "host/e/" becomes "host/e/X", with no trailing
				// separator.
				baseDirectory=baseDirectory.concat(db_paper);
				
			cursor.close();}
		} catch (SQLiteException e) {
			// As in getCurrentDatabaseStatus, a query failure adds the db_status column, and the
			// base directory is returned without a paper.
			topDatabase.execSQL("ALTER TABLE databases ADD COLUMN db_status INTEGER DEFAULT 0");
		}
		
		
		return baseDirectory;
	}

}
