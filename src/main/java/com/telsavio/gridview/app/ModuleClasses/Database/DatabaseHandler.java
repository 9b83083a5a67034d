/*
 * Reads feed articles from two SQLite files in the app's private files directory and turns each
 * row into a GraphicItem sized for a grid. getGraphicItems picks a SQL text and its arguments from
 * the sort method. It runs them against the favorites database for "Favorites" and against the
 * feed database otherwise, building one item per row. On the home view it then pulls
 * priority-tagged special rows and inserts them at positions read from each row's JSON priority.
 * Span sizes come from getSpan, which layers list-layout defaults, an "RxC" priority or per-column
 * JSON, and a doubling for one stored template style; both databases are closed before the list is
 * returned.
 */
package com.telsavio.gridview.app.ModuleClasses.Database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasavia.android.util.DebugLog;
import com.telsavio.gridview.app.MainActivity;
import com.telsavio.gridview.app.model.GraphicItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHandler {

    Context mContext;
    /**
     * Defaults to feed.db under the files directory; setPathDB changes which file the next openDB
     * call opens.
     */
    String mPathDB;
    /**
     * Replaced on each openDB call; getSpecialItems reuses it while it is still open, and closeDB
     * accepts it being null.
     */
    SQLiteDatabase mDB;
    String mPathFavoritesDB;
    SQLiteDatabase mFavoritesDB;
    SharedPreferences mPrefs;
    /**
     * Read once at construction, so a later change to the stored template style does not affect
     * the fixed sizes chosen in buildGraphicItem, while getSpan re-reads the preference on every
     * call.
     */
    boolean is2_Consenda;

    /**
     * mPrefs is the private preferences file that also supplies homeCategoryName wherever the home
     * category is compared or bound as a query argument.
     */
    public DatabaseHandler(Context context) {
        mContext = context;
        mPathDB = context.getFilesDir().getPath().concat("/feed.db");
        mPathFavoritesDB = context.getFilesDir().getPath().concat("/rssreader_favorites.db");
        mPrefs = mContext.getSharedPreferences("enter2", mContext.MODE_PRIVATE);
        // A missing preference falls back to the text "null", which does not match, so the flag
        // stays false until the style is stored.
        is2_Consenda = mPrefs.getString("app_template_style", "null").equals("2.0_consenda");
    }

    public String getPathDB() {
        return mPathDB;
    }

    /**
     * Only the path is stored; an already open handle keeps its file until it is closed and
     * reopened.
     */
    public void setPathDB(String path) {
        this.mPathDB = path;
    }

    /**
     * Opens read-write with no localized collators; CREATE_IF_NECESSARY is not passed, so a
     * missing file makes SQLiteDatabase throw rather than return false.
     */
    public boolean openDB() {
        mDB = SQLiteDatabase.openDatabase(getPathDB(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return mDB.isOpen();
    }

    /**
     * The null and open checks let this run after any branch of getGraphicItems, including one
     * that never opened the feed database.
     */
    public void closeDB() {
        if (mDB != null && mDB.isOpen()) {
            mDB.close();
        }
    }

    public String getPathFavoritesDB() {
        return mPathFavoritesDB;
    }

    public void setPathFavoritesDB(String path) {
        this.mPathFavoritesDB = path;
    }

    /**
     * Same open rules as openDB, applied to the favorites file.
     */
    public boolean openFavoritesDB() {
        mFavoritesDB = SQLiteDatabase.openDatabase(getPathFavoritesDB(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        return mFavoritesDB.isOpen();
    }

    public void closeFavoritesDB() {
        if (mFavoritesDB != null && mFavoritesDB.isOpen()) {
            mFavoritesDB.close();
        }
    }

    /**
     * Returns items in cursor order, with specials inserted on the home view. The column count
     * feeds span and targeting lookups. The search text is used only by the "Search" sort, and the
     * category only as the Refine argument and in the home-category check below.
     */
    public ArrayList<GraphicItem> getGraphicItems(int currentNumberOfColumns, String currentSortMethod, String currentSearchQuery, String currentCategory) {
        DebugLog.log("D", "Grid Adapter Debug getGraphicItems Start");

        ArrayList<GraphicItem> toReturn = new ArrayList<GraphicItem>() {
        };

        Cursor mCursor = null;

        String query = getQuery(currentSortMethod, currentSearchQuery, currentCategory);
        String[] queryArgs = getQueryArgs(currentSortMethod, currentCategory);

        // Exactly one database is opened: the favorites file for "Favorites", the feed file for
        // every other sort, including unknown names that fall through to the Default query.
        if (!currentSortMethod.equals("Favorites") && (openDB())) {
            mCursor = mDB.rawQuery(query, queryArgs);
        } else if (currentSortMethod.equals("Favorites") && (openFavoritesDB())) {
            mCursor = mFavoritesDB.rawQuery(query, queryArgs);

        }

        DebugLog.log("D", "Grid Adapter Debug getItems mCursor.getCount() = " + mCursor.getCount());

        // moveToNext from the initial before-first position lands on row 0; the loop then walks to
        // the end, so rows are added in query order.
        if (mCursor.getCount() > 0) {
            mCursor.moveToNext();
            while (!mCursor.isAfterLast()) {
                toReturn.add(buildGraphicItem(mCursor, currentSortMethod, currentNumberOfColumns));
                mCursor.moveToNext();
            }
        }

        // Specials are added for an empty sort method or whenever the category equals the stored
        // home category name, except when the Favorites database was queried.
        if ((currentSortMethod.equals("") || currentCategory.equals(mPrefs.getString("homeCategoryName", "Home"))) && !currentSortMethod.equals("Favorites")) {
            DebugLog.log("D", "Grid Adapter Debug getItems home size before adding in special items = " + toReturn.size());
            // Runs before closeDB so getSpecialItems can reuse the still-open feed database. The
            // returned list is the same object as toReturn with specials inserted.
            ArrayList<GraphicItem> toReturnWithSpecials = getSpecialItems(toReturn, currentSortMethod, currentNumberOfColumns);
            toReturn = toReturnWithSpecials;
            DebugLog.log("D", "Grid Adapter Debug getItems home size after adding in special items = " + toReturn.size());
        }

        // Both are called whichever database was opened; each skips a handle that is null or
        // already closed.
        closeDB();
        closeFavoritesDB();

        DebugLog.log("D", "Grid Adapter Debug getGraphicItems End");
        return toReturn;
    }

    /**
     * Inserts into noSpecialItems itself, so the caller's list is changed as well as returned.
     * Special rows are built with the caller's sort method and column count, so their spans follow
     * the same rules as ordinary items.
     */
    public ArrayList<GraphicItem> getSpecialItems(ArrayList<GraphicItem> noSpecialItems, String currentSortMethod, int currentNumberOfColumns) {

        ArrayList<GraphicItem> specialItems = new ArrayList<GraphicItem>() {
        };
        ArrayList<GraphicItem> specialItemsAdded = noSpecialItems;

        Cursor mCursor = null;

        String querySpecial = getQuery("Special", "", "");

        // Reuses the feed database if getGraphicItems left it open, otherwise opens it; the
        // "Special" name maps to the home category name as its single argument.
        if ((mDB != null && mDB.isOpen()) || openDB()) {
            mCursor = mDB.rawQuery(querySpecial, getQueryArgs("Special", ""));
        }

        DebugLog.log("D", "Grid Adapter Debug getSpecialItems mCursor.getCount() = " + mCursor.getCount());

        if (mCursor.getCount() > 0) {
            mCursor.moveToNext();
            while (!mCursor.isAfterLast()) {
                specialItems.add(buildGraphicItem(mCursor, currentSortMethod, currentNumberOfColumns));
                mCursor.moveToNext();
            }
        }

        try {

            if (specialItems.size() > 0) {
                for (int i = 0; i < specialItems.size(); i++) {

                    GraphicItem currentSpecialItem = specialItems.get(i);

                    // The map is empty when the column count is not 2, 3 or 4, and it is partial
                    // when the priority lacks a needed key. Integer.parseInt then throws on the
                    // missing value, and the catch below ends the loop, so later specials are
                    // skipped as well.
                    HashMap<String, String> hmap = getTargeting(currentSpecialItem.getPriority(), currentNumberOfColumns);

                    int rowTarget = Integer.parseInt(hmap.get("rowTargeting"));
                    int columnTarget = Integer.parseInt(hmap.get("columnTargeting"));
                    int positionTarget = Integer.parseInt(hmap.get("positionTargeting"));

                    DebugLog.log("D", "Grid Adapter Debug special item rowTarget = " + rowTarget +
                            " columnTarget = " + columnTarget +
                            " positionTarget = " + positionTarget
                    );
                    // Only p decides placement; the row and column targets are just logged.
                    // Inserts shift later entries right. Example: with five items, a special at
                    // p=2 followed by one at p=1 leaves the first at index 3. A position above the
                    // list size throws IndexOutOfBoundsException, which is caught below.
                    specialItemsAdded.add(positionTarget, currentSpecialItem);
                }
            }
        } catch (Exception e) {
            // Specials inserted before the failure stay in the list.
            DebugLog.log("D", "Grid Adapter Debug getGraphicItems Error trying to set Special Items e = " + e);
        }

        return specialItemsAdded;
    }

    /**
     * Copies each known column when the cursor has it and leaves an empty string otherwise. Date
     * and Title queries select no ca_label or ar_gallery, so categoryName and gallery stay empty
     * for them. The cursor's current row position becomes the third constructor argument.
     */
    private GraphicItem buildGraphicItem(Cursor currentCursor, String currentSortMethod, int currentNumberOfColumns) {


        String category = "";
        String priority = "";
        String title = "";
        String subtitle = "";
        String summary = "";
        String byline = "";
        String html_body = "";
        String source = "";
        String thumbnail = "";
        String image = "";
        String gallery = "";
        String last_update = "";
        String feed_id = "";
        String categoryName = "";

        if (currentCursor.getColumnIndex("ar_catId") != -1) {
            category = currentCursor.getString(currentCursor.getColumnIndex("ar_catId"));
        }
        if (currentCursor.getColumnIndex("ar_priority") != -1) {
            priority = currentCursor.getString(currentCursor.getColumnIndex("ar_priority"));
        }

        if (currentCursor.getColumnIndex("ar_title") != -1) {
            title = currentCursor.getString(currentCursor.getColumnIndex("ar_title"));
        }
        if (currentCursor.getColumnIndex("ar_subtitle") != -1) {
            subtitle = currentCursor.getString(currentCursor.getColumnIndex("ar_subtitle"));
        }
        if (currentCursor.getColumnIndex("ar_summary") != -1) {
            summary = currentCursor.getString(currentCursor.getColumnIndex("ar_summary"));
        }
        if (currentCursor.getColumnIndex("ar_byline") != -1) {
            byline = currentCursor.getString(currentCursor.getColumnIndex("ar_byline"));
        }
        if (currentCursor.getColumnIndex("ar_htmlbody") != -1) {
            html_body = currentCursor.getString(currentCursor.getColumnIndex("ar_htmlbody"));
        }
        if (currentCursor.getColumnIndex("ar_source") != -1) {
            source = currentCursor.getString(currentCursor.getColumnIndex("ar_source"));
        }
        if (currentCursor.getColumnIndex("ar_thumb") != -1) {
            thumbnail = currentCursor.getString(currentCursor.getColumnIndex("ar_thumb"));
        }
        if (currentCursor.getColumnIndex("ar_image") != -1) {
            image = currentCursor.getString(currentCursor.getColumnIndex("ar_image"));
        }
        if (currentCursor.getColumnIndex("ar_gallery") != -1) {
            gallery = currentCursor.getString(currentCursor.getColumnIndex("ar_gallery"));
        }
        if (currentCursor.getColumnIndex("ar_articledate") != -1) {
            last_update = currentCursor.getString(currentCursor.getColumnIndex("ar_articledate"));
        }
        if (currentCursor.getColumnIndex("ar_feedId") != -1) {
            feed_id = currentCursor.getString(currentCursor.getColumnIndex("ar_feedId"));
        }
        if (currentCursor.getColumnIndex("ca_label") != -1) {
            categoryName = currentCursor.getString(currentCursor.getColumnIndex("ca_label"));
        }

        GraphicItem graphicItem;
        // With the stored style flag set, rows matched by category label or id get fixed first two
        // arguments (2 and 1 here, 4 and 4 below) and skip getSpan, including its doubling.
        if (is2_Consenda && ((categoryName.equals("openUrl")) || category.equals("9998"))) {
            graphicItem = new GraphicItem(2, 1, currentCursor.getPosition(), null,
                    category,
                    priority,
                    title,
                    subtitle,
                    summary,
                    byline,
                    html_body,
                    source,
                    thumbnail,
                    image,
                    gallery,
                    last_update,
                    feed_id,
                    categoryName);
        } else if (is2_Consenda && ((categoryName.equals("Advertisment")) || category.equals("7777"))) {

            graphicItem = new GraphicItem(4, 4, currentCursor.getPosition(), null,
                    category,
                    priority,
                    title,
                    subtitle,
                    summary,
                    byline,
                    html_body,
                    source,
                    thumbnail,
                    image,
                    gallery,
                    last_update,
                    feed_id,
                    categoryName);

        } else {
            // getSpan is called twice, once for columns (2) and once for rows (1), in the order of
            // the constructor's column span and row span.
            graphicItem = new GraphicItem(getSpan(priority, currentSortMethod, currentNumberOfColumns, 2), getSpan(priority, currentSortMethod, currentNumberOfColumns, 1), currentCursor.getPosition(), null,
                    category,
                    priority,
                    title,
                    subtitle,
                    summary,
                    byline,
                    html_body,
                    source,
                    thumbnail,
                    image,
                    gallery,
                    last_update,
                    feed_id,
                    categoryName);
        }


        return graphicItem;
    }

    /**
     * Returns the SQL for a sort method; any name not listed, such as "ListLayout" or the empty
     * string, gets the Default query. Each query with a ? placeholder relies on getQueryArgs being
     * called with the same sort method.
     */
    private String getQuery(String sortMethod, String searchQuery, String category) {
        String toReturn = null;

        // Refining by the Home category uses the Default query
        if (sortMethod.equals("Refine") && category.equals(mPrefs.getString("homeCategoryName", "Home"))) {
            // Only the local copy changes, so getQueryArgs still sees "Refine" and binds the
            // category. Here that already equals the home name, so the Default query gets the
            // value it would get anyway.
            sortMethod = "Default";
        }

        switch (sortMethod) {
            case "Default":
            default:
                // Category is joined twice: alias a matches the playlist's list label against the
                // argument, and alias b is joined only through the article's category id. Playlist
                // priorities containing p are excluded unless they also contain show.
                toReturn = "select * from playlist, article, category as a, category as b WHERE ar_id = pl_arId AND pl_catListId = a.ca_id AND ar_catId = b.ca_id AND a.ca_label = ? AND (pl_priority not like '%p%' OR pl_priority like '%show%');";
                break;
            case "Favorites":
                toReturn = "SELECT * FROM favorites";
                break;
            case "Special":
                // Picks playlist rows whose priority matches a braced pattern containing p for the
                // home label, newest playlist id first; Refine excludes this same pattern.
                toReturn = "SELECT * from playlist,article,category where ar_id=pl_arId and pl_priority like '%{%p%}%'  and pl_catListId=ca_id and ca_label = ? and ar_catId != pl_arId ORDER BY pl_id DESC;";
                break;
            case "Search":
                // Single quotes are doubled so the search text stays inside the SQL literal
                String escapedSearchQuery = searchQuery == null ? null : searchQuery.replace("'", "''");
                // No arguments are bound here, matching getQueryArgs returning null for Search.
                toReturn = "SELECT * FROM article WHERE ar_htmlbody LIKE '%" + escapedSearchQuery + "%' OR ar_title LIKE '%" + escapedSearchQuery + "%';";
                break;
            case "Refine":
                // Both the article and the playlist priority must avoid the braced p pattern that
                // Special selects, and rows come in ascending playlist id.
                toReturn = "SELECT * from playlist,article,category where ar_id=pl_arId and ar_priority not like '%{%p%}%' and pl_priority not like '%{%p%}%' and pl_catListId=ca_id and ca_label = ? and ar_catId != pl_arId ORDER BY pl_id ASC;";
                break;
            case "Date":
                // Date and Title read the article table alone, so each article appears once.
                toReturn = "SELECT ar_id, ar_catId, ar_priority, ar_title, ar_subtitle, ar_summary, ar_byline, ar_source, ar_htmlbody, ar_thumb, ar_image, ar_articledate, ar_feedId FROM article ORDER BY ar_articledate ASC";
                break;
            case "Title":
                toReturn = "SELECT ar_id, ar_catId, ar_priority, ar_title, ar_subtitle, ar_summary, ar_byline, ar_source, ar_htmlbody, ar_thumb, ar_image, ar_articledate, ar_feedId FROM article ORDER BY replace(ar_title, '', '') ASC;";
                break;
        }

        DebugLog.log("D", "Grid Adapter Debug query string = " + toReturn);
        return toReturn;
    }

    /**
     * Returns the values for each ? in getQuery's text. The four queries without a placeholder get
     * none, and Refine gets the given category. Default, Special and any other name get the stored
     * home category name, which falls back to "Home".
     */
    private String[] getQueryArgs(String sortMethod, String category) {
        switch (sortMethod) {
            case "Favorites":
            case "Search":
            case "Date":
            case "Title":
                return null;
            case "Refine":
                return new String[]{category};
            default:
                return new String[]{mPrefs.getString("homeCategoryName", "Home")};
        }
    }

    /**
     * Computes one span dimension: rowOrColumn 1 takes the first number of an "RxC" size and any
     * other value the second. The result starts at 1, then list layout, the priority override and
     * the style doubling apply in that order, each replacing or scaling the earlier value.
     */
    public int getSpan(String priority, String currentSortMethod, int currentNumberOfColumns, int rowOrColumn) {

        int toReturn = 1;

        // Only the second dimension changes here: 4 on a tablet with undefined orientation, 3 on
        // other tablets and on phones with undefined orientation, 2 on other phones. The first
        // stays 1.
        if (currentSortMethod.equals("ListLayout")) {
            if (MainActivity.isTablet) {
                if (mContext.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_UNDEFINED) {
                    if (rowOrColumn == 1) {
                        toReturn = 1;
                    } else {
                        toReturn = 4;
                    }
                } else {
                    if (rowOrColumn == 1) {
                        toReturn = 1;
                    } else {
                        toReturn = 3;
                    }
                }
            } else {
                if (mContext.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_UNDEFINED) {
                    if (rowOrColumn == 1) {
                        toReturn = 1;
                    } else {
                        toReturn = 3;
                    }
                } else {
                    if (rowOrColumn == 1) {
                        toReturn = 1;
                    } else {
                        toReturn = 2;
                    }
                }
            }
        }

        // A three-character priority is a plain "RxC" size; longer ones are JSON per column count
        if (priority.length() == 3) {

            // Example: "2x1" gives 2 for rowOrColumn 1 and 1 otherwise, replacing any list-layout
            // value.
            String[] splitPriority = priority.split("x");

            if (rowOrColumn == 1) {
                toReturn = Integer.parseInt(splitPriority[0]);
            } else {
                toReturn = Integer.parseInt(splitPriority[1]);
            }
        } else if (priority.length() > 3) {
            try {

                // The JSON must hold objects "2", "3" and "4", each with "D" and "d" strings; the
                // tablet flag selects "D", otherwise "d". Invalid JSON or a missing key is caught
                // below and keeps the earlier value.
                JSONObject mainObject = new JSONObject(priority);

                JSONObject twoColumn = mainObject.getJSONObject("2");
                JSONObject threeColumn = mainObject.getJSONObject("3");
                JSONObject fourColumn = mainObject.getJSONObject("4");

                String twoColumnTabletSize = twoColumn.getString("D");
                String twoColumnPhoneSize = twoColumn.getString("d");
                String threeColumnTabletSize = threeColumn.getString("D");
                String threeColumnPhoneSize = threeColumn.getString("d");
                String fourColumnTabletSize = fourColumn.getString("D");
                String fourColumnPhoneSize = fourColumn.getString("d");

                // Column counts other than 2, 3 or 4 keep the value from the earlier steps.
                switch (currentNumberOfColumns) {
                    default:
                        break;
                    case 2:
                        if (MainActivity.isTablet) {
                            String[] splitDimensions = twoColumnTabletSize.split("x");
                            if (rowOrColumn == 1) {
                                toReturn = Integer.parseInt(splitDimensions[0]);
                            } else {
                                toReturn = Integer.parseInt(splitDimensions[1]);
                            }
                        } else {
                            String[] splitDimensions = twoColumnPhoneSize.split("x");
                            if (rowOrColumn == 1) {
                                toReturn = Integer.parseInt(splitDimensions[0]);
                            } else {
                                toReturn = Integer.parseInt(splitDimensions[1]);
                            }
                        }

                        break;
                    case 3:
                        if (MainActivity.isTablet) {
                            String[] splitDimensions = threeColumnTabletSize.split("x");
                            if (rowOrColumn == 1) {
                                toReturn = Integer.parseInt(splitDimensions[0]);
                            } else {
                                toReturn = Integer.parseInt(splitDimensions[1]);
                            }
                        } else {
                            String[] splitDimensions = threeColumnPhoneSize.split("x");
                            if (rowOrColumn == 1) {
                                toReturn = Integer.parseInt(splitDimensions[0]);
                            } else {
                                toReturn = Integer.parseInt(splitDimensions[1]);
                            }
                        }

                        break;
                    case 4:
                        if (MainActivity.isTablet) {
                            String[] splitDimensions = fourColumnTabletSize.split("x");
                            if (rowOrColumn == 1) {
                                toReturn = Integer.parseInt(splitDimensions[0]);
                            } else {
                                toReturn = Integer.parseInt(splitDimensions[1]);
                            }
                        } else {

                            String[] splitDimensions = fourColumnPhoneSize.split("x");
                            if (rowOrColumn == 1) {
                                toReturn = Integer.parseInt(splitDimensions[0]);
                            } else {
                                toReturn = Integer.parseInt(splitDimensions[1]);
                            }
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Applies after every branch, so "2x1" under this style yields 4 for rowOrColumn 1 and 2
        // otherwise.
        if (mPrefs.getString("app_template_style", "null").equals("2.0_consenda")) {
            toReturn = toReturn * 2;
        }

        return toReturn;
    }

    /**
     * Reads the y, x and p integers for the given column count and returns them as strings under
     * rowTargeting, columnTargeting and positionTargeting. All three column objects must exist
     * even though only one is read. On a JSON failure the map stays empty or partly filled, and
     * for an unlisted column count it stays empty.
     */
    public HashMap<String, String> getTargeting(String priority, int currentNumberOfColumns) {

        HashMap<String, String> toReturn = new HashMap<String, String>();

        try {

            JSONObject mainObject = new JSONObject(priority);

            JSONObject twoColumn = mainObject.getJSONObject("2");
            JSONObject threeColumn = mainObject.getJSONObject("3");
            JSONObject fourColumn = mainObject.getJSONObject("4");

            switch (currentNumberOfColumns) {
                default:
                    break;
                case 2:
                    toReturn.put("rowTargeting", String.valueOf(twoColumn.getInt("y")));
                    toReturn.put("columnTargeting", String.valueOf(twoColumn.getInt("x")));
                    toReturn.put("positionTargeting", String.valueOf(twoColumn.getInt("p")));
                    break;
                case 3:
                    toReturn.put("rowTargeting", String.valueOf(threeColumn.getInt("y")));
                    toReturn.put("columnTargeting", String.valueOf(threeColumn.getInt("x")));
                    toReturn.put("positionTargeting", String.valueOf(threeColumn.getInt("p")));
                    break;
                case 4:
                    toReturn.put("rowTargeting", String.valueOf(fourColumn.getInt("y")));
                    toReturn.put("columnTargeting", String.valueOf(fourColumn.getInt("x")));
                    toReturn.put("positionTargeting", String.valueOf(fourColumn.getInt("p")));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return toReturn;
    }
}
