package com.telsavio.gridview.app.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telsavio.gridview.app.model.GridItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * All state is static and shared by every caller, so initialize must run once before any other
 * method; after that a closed or missing handle is reopened from the stored path.
 */
public class Favorites {
	//the database object that will be our facade into the sql database
    private static SQLiteDatabase favoritesDb = null;
    private static String favoritesDbPath;
    
    //when the user startes the application, we need to set up the database
    //the databasePath will always be constant so just pass it on in when you main activity of the application is started 
    //the actual creation of the database and tables is done right here
    public static void initialize(String databasePath) throws Exception{
        Log.d("D", "FavoritesDebug initialize reached with database path " + databasePath);
        // A null or empty path is rejected before any state changes, so a previously stored path
        // stays usable for reopening.
        if (databasePath == null || databasePath.equals("")) {
            throw new Exception("Invalid path passed to Favorites.initialize()");
        }
        favoritesDbPath = databasePath;
        //either create the database, or load existing one from disk
        favoritesDb = SQLiteDatabase.openOrCreateDatabase(favoritesDbPath, null);

        //get all sqlite objects of type table
        Cursor c=favoritesDb.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        // The table name is matched exactly and case-sensitively against sqlite_master rows; a
        // table named differently in case would not be found here.
        Boolean hasFavoritesTable= false;

        // The cursor is not closed after the scan; an empty database simply leaves the flag false.
        if (c.moveToFirst()) {
            while ( !c.isAfterLast() ) {
               if (c.getString(0) != null) {
                   if (c.getString(0).equals("favorites")){
                       hasFavoritesTable = true;
                       break;
                   }
                }
                c.moveToNext();
            }
        }

        //if it did not find the favorites table, create it!
        if (!hasFavoritesTable) {
            Log.d("D", "FavoritesDebug initialize favorites table not found, creating");
            // ar_id is the only key and there is no unique constraint on ar_feedId, so the same
            // article can be stored more than once.
            final String CREATE_FAVORITES_TABLE = "CREATE TABLE favorites ( ar_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "ar_catId TEXT, ar_priority TEXT, ar_title TEXT, ar_subtitle TEXT, ar_summary TEXT, ar_byline TEXT, " +
                    "ar_source TEXT, ar_htmlbody TEXT, ar_thumb TEXT, ar_image TEXT, ar_articledate TEXT, ar_feedId TEXT )";

            favoritesDb.execSQL(CREATE_FAVORITES_TABLE);
        }
        else {
            Log.d("D", "FavoritesDebug initialize favorites table was found!");
        }
        Log.d("D", "FavoritesDebug initialize returning");
    }

    //when the user leaves the app, we need to close their database
    public void close() {
    	// This closes the shared static handle for every caller, not only this instance; the next
    	// call that checks availability will reopen it.
    	if (favoritesDb != null) {
    		favoritesDb.close();
    	}
    }
    
    /**
     * Returns 0 when the database cannot be opened, the table is empty or the query throws, so a
     * zero count does not prove the table is empty.
     */
    public static int getFavoritesCount() {
    	Cursor c;
    	int counter = 0;
    	try {
	    	if (favoritesDbAvailable()) { //the database must be available to use
	    		c = favoritesDb.rawQuery("SELECT * FROM favorites ORDER BY ar_priority DESC", null);
	    		if (c.moveToFirst()) {
	    			counter = c.getCount();
	    		}
    		}
    	}
    	catch(Exception e) {
    		
    	}
    	return counter;
    }
    
        
    //user can use this to get all the favorites within their system
    //returns null if there are none or if reading them fails
    public ArrayList<GridItem> getFavorites() throws Exception {
        Log.d("D", "FavoritesDebug getFavorites reached");
        Cursor c = null;
        ArrayList<GridItem> results = null;
        //the database must be available in order to use it
        if (favoritesDbAvailable()) {
            try {
                //run db to get favorites
                c = favoritesDb.rawQuery("SELECT * FROM favorites ORDER BY ar_priority DESC", null);
                // An empty table leaves results null instead of an empty list, so callers cannot
                // tell "no favorites" from a failed read.
                if (c.moveToFirst()) {
                    results = new ArrayList<GridItem>();
                    // Column indexes are looked up once per query and stored as strings; -1 means
                    // the column is absent and that field becomes an empty string.
                    HashMap<String, String> dbKeys = new HashMap<String, String>();
                    dbKeys.put("category", Integer.toString(c.getColumnIndex("ar_catId")));
                    dbKeys.put("priority", Integer.toString(c.getColumnIndex("ar_priority")));
                    dbKeys.put("title", Integer.toString(c.getColumnIndex("ar_title")));
                    dbKeys.put("subtitle", Integer.toString(c.getColumnIndex("ar_subtitle")));
                    dbKeys.put("summary", Integer.toString(c.getColumnIndex("ar_summary")));
                    dbKeys.put("byline", Integer.toString(c.getColumnIndex("ar_byline")));
                    dbKeys.put("source", Integer.toString(c.getColumnIndex("ar_source")));
                    dbKeys.put("htmlbody", Integer.toString(c.getColumnIndex("ar_htmlbody")));
                    dbKeys.put("thumbnail", Integer.toString(c.getColumnIndex("ar_thumb")));
                    dbKeys.put("image", Integer.toString(c.getColumnIndex("ar_image")));
                    dbKeys.put("lastupdate", Integer.toString(c.getColumnIndex("ar_articledate")));
                    dbKeys.put("feedId", Integer.toString(c.getColumnIndex("ar_feedId")));
                    
                    do {
                        GridItem singleFavorite = new GridItem();
                        // Each field is read by its looked-up index, so the order of columns in
                        // the table does not matter.
                        singleFavorite.setCategory((dbKeys.get("category").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("category")))));
                        singleFavorite.setPriority((dbKeys.get("priority").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("priority")))));
                        singleFavorite.setTitle((dbKeys.get("title").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("title")))));
                        singleFavorite.setSubtitle((dbKeys.get("subtitle").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("subtitle")))));
                        singleFavorite.setSummary((dbKeys.get("summary").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("summary")))));
                        singleFavorite.setByline((dbKeys.get("byline").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("byline")))));
                        singleFavorite.setSource((dbKeys.get("source").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("source")))));
                        singleFavorite.setHtml_Body((dbKeys.get("htmlbody").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("htmlbody")))));
                        singleFavorite.setThumbnail((dbKeys.get("thumbnail").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("thumbnail")))));
                        singleFavorite.setImage((dbKeys.get("image").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("image")))));
                        singleFavorite.setLast_update((dbKeys.get("lastupdate").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("lastupdate")))));
                        singleFavorite.setFeed_id((dbKeys.get("feedId").equals("-1") ? "" : c.getString(Integer.parseInt(dbKeys.get("feedId")))));

                        results.add(singleFavorite);
                    } while (c.moveToNext());
                }
            }
            catch (Exception e) {
                // Any failure while reading discards rows already collected, so callers get either
                // all favorites or null, never a partial list.
                results = null;
            }
            finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        if (results == null) { 
           Log.d("D", "FavoritesDebug getFavorites returning null results");
       } else {
            Log.d("D", "FavoritesDebug returning results with length " + results.size());
        }
        return results;
    }
    
    //this method will put a favorite into the database
    //errors are logged and otherwise ignored
    public static void putFavorite(GridItem favorite){
       Log.d("D", "FavoritesDebug putFavorite reached");
        if (favorite == null) {
            return;
        }
        //check if the database is available
        if (favoritesDbAvailable()) {
            try {
				//set up the content values object that will contain the data for the insert operation
				ContentValues values = new ContentValues();
                // SQLite column names are case-insensitive, so "ar_catID" writes the ar_catId
                // column.
                values.put("ar_catID", favorite.getCategory());
                values.put("ar_priority", favorite.getPriority());
                values.put("ar_title", favorite.getTitle());
                values.put("ar_subtitle", favorite.getSubtitle());
                values.put("ar_summary", favorite.getSummary());
                values.put("ar_byline", favorite.getByline());
                values.put("ar_source", favorite.getSource());
                values.put("ar_htmlbody", favorite.getHtml_Body());
                values.put("ar_thumb", favorite.getThumbnail());
                values.put("ar_image", favorite.getImage());
                values.put("ar_articledate", favorite.getLast_update());
                values.put("ar_feedId", favorite.getFeed_id());
                // insert reports failure through its return value, which is ignored here, so a
                // failed insert is silent.
                favoritesDb.insert("favorites", null, values);
			} catch (Exception e) {
               Log.d("D", "FavoritesDebug exception in putFavorite when building sql statement, returning");
			   e.printStackTrace();
			}
        }
    }
    
    //this will tell if the user has a favorite article saved in the database or not
    //it will return true if article feedId exists in the database, false otherwise
    public static boolean favorited(GridItem favorite) {
        boolean result = false;
        Log.d("D", "FavoritesDebug favorited reached");
        // Only the feed id is compared; other fields of the item play no part in the match.
        if (favorite != null && favoritesDbAvailable()) {
            Log.d("D", "FavoritesDebug favorited db is available, querying");
            try {
                //look up the entry by its feed id
                String select = "SELECT * from favorites WHERE ar_feedId = ?;";
                // String.valueOf turns a null feed id into the text "null", which then matches
                // stored rows holding that same text rather than rows with SQL NULL.
                Cursor c = favoritesDb.rawQuery(select, new String[]{String.valueOf(favorite.getFeed_id())});
                if (c.moveToFirst()) {
                    Log.d("D", "FavoritesDebug favorited found the entry in db, returning true");
                    result = true;
                } else {
                    Log.d("D", "FavoritesDebug favorited did not find the entry in db, returning false");
                }
                c.close();
            }
            catch (Exception e) {
                result = false;
            }
        }
        else {
            Log.d("D", "FavoritesDebug favorited database not available, returning false");
        }
        
        return result;
    }
    
    //remove a favorite from the database, matched by its feed id
    public static void deleteFavorite(GridItem favorite) {
        Log.d("D", "FavoritesDebug deleteFavorite reached");
        if (favorite != null && favoritesDbAvailable()) { 
            Log.d("D", "FavoritesDebug deleteFavorite executing delete query");
            try {
                String delete = "DELETE from favorites WHERE ar_feedId = ?;";
                // Every row with this feed id is removed, including duplicates from repeated
                // inserts; failures are swallowed without logging.
                favoritesDb.execSQL(delete, new Object[]{String.valueOf(favorite.getFeed_id())});
            }
            catch (Exception e) {
            }
        }
        else {
            Log.d("D", "FavoritesDebug deleteFavorite returning without deleting, either the favorite is null or the db is not available");
        }
    }
    
    //delete all favorites in the database
    public static void deleteAllFavorites() {
        Log.d("D", "FavoritesDebug deleteAllFavorites reached");
        if (favoritesDbAvailable()) {
            try {
                Log.d("D", "FavoritesDebug deleteAllFavorites deleting everything");
                favoritesDb.execSQL("DELETE from favorites;");
            }
            catch (Exception e) {
                // On failure the closing log line is skipped, and callers are not told the delete
                // failed.
                return;
            }
        }
        Log.d("D", "FavoritesDebug deleteAllFavorites returning");
    }
    
    private static boolean favoritesDbAvailable() {
        Log.d("D", "FavoritesDebug favoritesDbAvailable reached");
        // A null or closed handle is reopened through initialize with the stored path, which also
        // creates the table again if it has gone missing.
        if (favoritesDb == null || !favoritesDb.isOpen()) { //reopen the database, if it happens to not be open
            if (favoritesDbPath != null && !favoritesDbPath.equals("")) {
                try {   
                    initialize(favoritesDbPath);
                }
                catch (Exception e) {
                    Log.d("D", "FavoritesDebug favoritesDbAvailable returning false 1");
                    return false;
                }
                // Opening may succeed yet leave no open handle, so the state is checked again
                // after initialize returns.
                if (favoritesDb == null || !favoritesDb.isOpen()) {
                    Log.d("D", "FavoritesDebug favoritesDbAvailable returning false 2");
                    return false;
                }
                else {
                    Log.d("D", "FavoritesDebug favoritesDbAvailable returning true 2");
                    return true;
                }
            }
            else {
                Log.d("D", "FavoritesDebug favoritesDbAvailable returning false 2");
                return false;
            }
        }
        else {
            Log.d("D", "FavoritesDebug favoritesDbAvailable returning true 1");
            return true;
        }
    }
}
