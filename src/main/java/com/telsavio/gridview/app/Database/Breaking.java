/*
 * Keeps a local SQLite table of breaking-news items at a file path the caller supplies, held in
 * static fields that every caller shares. initialize must run first: it stores the path, opens or
 * creates the database, and creates the breaking table if sqlite_master does not list it. Every
 * other method goes through breakingDbAvailable, which reopens the database from the stored path
 * if the connection has been closed. Until initialize has succeeded, those methods do nothing and
 * return 0, null or false. Items are stored by putBreaking, looked up, marked read and deleted by
 * their feed id, and read back as GridItem lists ordered by priority.
 */
package com.telsavio.gridview.app.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telsavio.gridview.app.model.GridItem;

import java.util.ArrayList;
import java.util.HashMap;

public class Breaking {	

	/**
	 * Shared connection. It is null until initialize runs, close() may close it, and
	 * breakingDbAvailable reopens it later.
	 */
	private static SQLiteDatabase breakingDb = null;
	/**
	 * Path kept from the last successful initialize call so that breakingDbAvailable can reopen
	 * the same file.
	 */
	private static String breakingDbPath;

	public static void initialize(String dbPath) throws Exception
	{		
		Log.d("D","FBreakingDebug initialize reached with database path "+dbPath);

		// A null or empty path is rejected before any field changes, so a path stored earlier
		// stays in place when this throws.
		if(dbPath ==null || dbPath.equals("")) throw new Exception("Invalid path passed to breaking.initialize()");

		breakingDbPath = dbPath;		

		breakingDb = SQLiteDatabase.openOrCreateDatabase(breakingDbPath, null);

		// The table is created only when absent, so rows already stored survive repeated calls,
		// including the reopen done by breakingDbAvailable.
		String getTables = "SELECT name FROM sqlite_master WHERE type='table'";
		Cursor c = breakingDb.rawQuery(getTables, null);

		//loop through the result set and check for the "breaking" table
		Boolean hasBreakingTable = false;
		if(c.moveToFirst()){
			while(c.isAfterLast()==false){
				if(c.getString(0) != null){
					if(c.getString(0).equals("breaking")){
						hasBreakingTable = true;
						break;
					}
				}
				c.moveToNext();
			}
		}

		if(hasBreakingTable == false)
		{
			Log.d("D", "BreakingDebug initialize breaking table not found, creating");
			// create breaking table
			String CREATE_BREAKING_TABLE = "CREATE TABLE breaking ( ar_id INTEGER PRIMARY KEY AUTOINCREMENT, ar_catId TEXT, ar_priority TEXT, ar_title TEXT, ar_subtitle TEXT, ar_summary TEXT, ar_byline TEXT, ar_source TEXT, ar_htmlbody TEXT, ar_thumb TEXT, ar_image TEXT, ar_articledate TEXT, ar_read TEXT, ar_feedId TEXT )";
			// SQLite assigns ar_id. Every other column, priority and the read flag included, is
			// TEXT, so the priority ordering used elsewhere compares strings.
			breakingDb.execSQL(CREATE_BREAKING_TABLE);
		}
		else{
			Log.d("D", "BreakingDebug initialize breaking table was found!");
		}

		Log.d("D", "BreakingDebug initialize returning");
	}

	public static String breakingDbPath()
	{
		return breakingDbPath;
	}

	/**
	 * Although this is an instance method, it closes the static connection shared by all callers;
	 * the next static call reopens it through breakingDbAvailable.
	 */
	public void close()
	{
		if(breakingDb != null) breakingDb.close();
	}

	public static void updateRead(String feedId)
	{
		// Sets ar_read to "1" on every row with this feed id. An empty id or an unavailable
		// database returns without any change.
		if(feedId.equals("") || breakingDbAvailable()==false) return;

		ContentValues cv = new ContentValues();
		cv.put("ar_read", "1");
		breakingDb.update("breaking", cv, "ar_feedId=?", new String[] { feedId });
	}

	/**
	 * Runs the full sorted select and returns the cursor's row count. An empty table, an
	 * unavailable database or any exception yields 0.
	 */
	public static int getBreakingCount() {
		int retVal = 0;
		Cursor c;
		try {
			if(breakingDbAvailable()) {
				String select = "SELECT * FROM breaking ORDER BY ar_priority DESC";        	
				c = breakingDb.rawQuery(select, null);
				if (c.moveToFirst())  retVal = c.getCount();  
				c.close();
			}	        	       
		} 
		catch (Exception e) {
		}
		return retVal;
	}

	/**
	 * Reads every row into a new GridItem, highest ar_priority first. Because the comparison is
	 * textual, "9" sorts above "10". It returns null rather than an empty list when the table is
	 * empty, the database is unavailable, or any step throws.
	 */
	public ArrayList<GridItem> getBreaking() throws Exception
	{
		Log.d("D", "BreakingDebug getBreaking reached");
		ArrayList<GridItem> results = null;

		if(breakingDbAvailable()==false) {}
		else
		{
			try {
				String select = "SELECT * FROM breaking ORDER BY ar_priority DESC";        	
				Cursor c = breakingDb.rawQuery(select, null);

				if (c.moveToFirst()) {  
					results = new ArrayList<GridItem>();

					// Column indexes are looked up once per query and stored as strings.
					// getColumnIndex gives -1 for a missing column, and the loop below turns that
					// into an empty field instead of reading the column.
					HashMap<String,String> dbKeys = new HashMap<String,String>();
					dbKeys.put("category",Integer.toString(c.getColumnIndex("ar_catId")));
					dbKeys.put("priority",Integer.toString(c.getColumnIndex("ar_priority")));
					dbKeys.put("title",Integer.toString(c.getColumnIndex("ar_title")));
					dbKeys.put("subtitle",Integer.toString(c.getColumnIndex("ar_subtitle")));
					dbKeys.put("summary",Integer.toString(c.getColumnIndex("ar_summary")));
					dbKeys.put("byline",Integer.toString(c.getColumnIndex("ar_byline")));
					dbKeys.put("source",Integer.toString(c.getColumnIndex("ar_source")));
					dbKeys.put("htmlbody",Integer.toString(c.getColumnIndex("ar_htmlbody")));
					dbKeys.put("thumbnail",Integer.toString(c.getColumnIndex("ar_thumb")));
					dbKeys.put("image",Integer.toString(c.getColumnIndex("ar_image")));
					dbKeys.put("lastupdate",Integer.toString(c.getColumnIndex("ar_articledate")));
					dbKeys.put("feedId",Integer.toString(c.getColumnIndex("ar_feedId")));
					dbKeys.put("read",Integer.toString(c.getColumnIndex("ar_read")));


					do {
						GridItem singleBreaking = new GridItem(); 
						singleBreaking.setCategory(dbKeys.get("category").equals("-1")?"":c.getString(Integer.parseInt(dbKeys.get("category"))));
						singleBreaking.setPriority(dbKeys.get("priority").equals("-1")?"":c.getString(Integer.parseInt(dbKeys.get("priority"))));
						singleBreaking.setTitle(dbKeys.get("title").equals("-1")?"":c.getString(Integer.parseInt(dbKeys.get("title"))));
						singleBreaking.setSubtitle(dbKeys.get("subtitle").equals("-1")?"":c.getString(Integer.parseInt(dbKeys.get("subtitle"))));
						singleBreaking.setSummary(dbKeys.get("summary").equals("-1")?"":c.getString(Integer.parseInt(dbKeys.get("summary"))));
						singleBreaking.setByline(dbKeys.get("byline").equals("-1")?"":c.getString(Integer.parseInt(dbKeys.get("byline"))));
						singleBreaking.setSource(dbKeys.get("source").equals("-1")?"":c.getString(Integer.parseInt(dbKeys.get("source"))));
						singleBreaking.setHtml_Body(dbKeys.get("htmlbody").equals("-1")?"":c.getString(Integer.parseInt(dbKeys.get("htmlbody"))));
						singleBreaking.setThumbnail(dbKeys.get("thumbnail").equals("-1")?"":c.getString(Integer.parseInt(dbKeys.get("thumbnail"))));
						singleBreaking.setImage(dbKeys.get("image").equals("-1")?"":c.getString(Integer.parseInt(dbKeys.get("image"))));
						singleBreaking.setLast_update(dbKeys.get("lastupdate").equals("-1")?"":c.getString(Integer.parseInt(dbKeys.get("lastupdate"))));
						singleBreaking.setFeed_id(dbKeys.get("feedId").equals("-1")?"":c.getString(Integer.parseInt(dbKeys.get("feedId"))));
						results.add(singleBreaking);
					}while(c.moveToNext());
				}
				c.close();
			}
			catch (Exception e) {
				results = null;
			}

		}
		if(results == null)
		{
			Log.d("D", "BreakingDebug getBreaking returning null results");
		}
		else Log.d("D", "BreakingDebug returning results with length "+results.size());

		return results;
	}


	/**
	 * Inserts one row from the item's fields with ar_read set to "0". Nothing checks for an
	 * existing row with the same feed id, so storing the same item twice gives two rows.
	 */
	public static void putBreaking(GridItem breaking)
	{

		Log.d("D","BreakingDebug putBreaking reached");		

		if(breaking != null) Log.d("D","BreakingDebug putBreaking reached 0.1");
		if(breakingDbAvailable()==false) Log.d("D","BreakingDebug putBreaking reached 0.2");

		if(breaking == null || breakingDbAvailable()==false) return;

		Log.d("D","BreakingDebug putBreaking reached 2");

		try {
			ContentValues values = new ContentValues();
			// SQLite column names ignore case, so this value lands in the ar_catId column.
			values.put("ar_catID", breaking.getCategory());
			values.put("ar_priority", breaking.getPriority());
			values.put("ar_title", breaking.getTitle());
			values.put("ar_subtitle", breaking.getSubtitle());
			values.put("ar_summary", breaking.getSummary());
			values.put("ar_byline", breaking.getByline());
			values.put("ar_source", breaking.getSource());
			values.put("ar_htmlbody", breaking.getHtml_Body());
			values.put("ar_thumb", breaking.getThumbnail());
			values.put("ar_image", breaking.getImage());
			values.put("ar_articledate", breaking.getLast_update());
			values.put("ar_feedId",breaking.getFeed_id());
			values.put("ar_read","0");

			breakingDb.insert("breaking", null, values); 
			Log.d("D","BreakingDebug putBreaking reached 3 "+breaking.getTitle()+" id = "+breaking.getFeed_id());
		} catch (Exception e) {
			Log.d("D","BreakingDebug exception in putBreaking when building sql statement, returning");
			e.printStackTrace();
			return;
		}
	}


	/**
	 * Returns true when at least one row has the item's feed id, compared in its String.valueOf
	 * form. A null item, an unavailable database or a query exception gives false.
	 */
	public static boolean broken(GridItem breaking)
	{
		Log.d("D","BreakingDebug broken reached");
		if(breaking == null  || breakingDbAvailable()==false) {
			Log.d("D","BreakingDebug broken database not available, returning false");
		}
		else
		{
			Log.d("D","BreakingDebug broken db is available, querying title = "+breaking.getTitle()+" id = "+breaking.getFeed_id());
			try {
				String select = "SELECT * from breaking WHERE ar_feedId = ?;";        	
				Cursor c = breakingDb.rawQuery(select, new String[] { String.valueOf(breaking.getFeed_id()) });

				// Only whether a row exists matters, so the cursor is closed right after the first
				// move.
				boolean found = c.moveToFirst();
				c.close();
				if (found) { 
					Log.d("D","BreakingDebug broken found the entry in db, returning true");
					return true;
				}
				else Log.d("D","BreakingDebug broken did not find the entry in db, returning false");
			}
			catch (Exception e) {}
		}

		return false;
	}
	

	/**
	 * Works like broken but matches only rows whose ar_read is not "1", so it is true for a stored
	 * item that updateRead has not marked. A row whose ar_read is NULL does not match, because SQL
	 * comparisons with NULL are never true.
	 */
	public static boolean brokenRead(GridItem breaking)
	{
		Log.d("D","BreakingDebug brokenRead broken reached");
		if(breaking == null  || breakingDbAvailable()==false) {
			Log.d("D","BreakingDebug brokenRead broken database not available, returning false");
		}
		else
		{
			Log.d("D","BreakingDebug brokenRead broken db is available, querying title = "+breaking.getTitle()+" id = "+breaking.getFeed_id());
			try {
				String select = "SELECT * from breaking WHERE ar_feedId = ? and ar_read!=\"1\";";        	
				Cursor c = breakingDb.rawQuery(select, new String[] { String.valueOf(breaking.getFeed_id()) });

				boolean found = c.moveToFirst();
				c.close();
				if (found) { 
					Log.d("D","BreakingDebug brokenRead broken found the entry in db, returning true");
					return true;
				}
				else Log.d("D","BreakingDebug brokenRead broken did not find the entry in db, returning false");
			}
			catch (Exception e) {}
		}

		return false;
	}

	/**
	 * Removes every row that shares the item's feed id; any failure is ignored.
	 */
	public static void deleteBreaking(GridItem breaking)
	{
		Log.d("D","BreakingDebug deleteBreaking reached");
		if(breaking == null  || breakingDbAvailable()==false) {
			Log.d("D","BreakingDebug deleteBreaking returning without deleting, either the breaking is null or the db is not available");
		}
		else{
			Log.d("D","BreakingDebug deleteBreaking executing delete query");
			try {

				String delete = "DELETE from breaking WHERE ar_feedId = ?;";        	
				breakingDb.execSQL(delete, new Object[] { String.valueOf(breaking.getFeed_id()) });
			}catch(Exception e) {}
		}
	}

	/**
	 * Empties the table but keeps it, so later inserts need no new initialize. An exception
	 * returns early and skips the final log line.
	 */
	public static void deleteAllBreaking()
	{
		Log.d("D","BreakingDebug deleteAllBreaking reached");

		if(breakingDbAvailable())
			try {
				Log.d("D","BreakingDebug deleteAllBreaking deleting everything");
				breakingDb.execSQL("DELETE from breaking;");
			}catch(Exception e) {
				return;
			}

		Log.d("D","BreakingDebug deleteAllBreaking returning");
	}


	/**
	 * Returns true for an open connection. Otherwise it reruns initialize with the stored path,
	 * which reopens the file and recreates the table if it is gone. With no stored path, or when
	 * reopening throws, it reports false.
	 */
	private static boolean breakingDbAvailable()
	{
		Log.d("D", "BreakingDebug breakingDbAvailable reached");
		if(breakingDb != null && breakingDb.isOpen())
		{
			Log.d("D", "BreakingDebug breakingDbAvailable returning true 1");
			return true;
		}

		// Database is not open; try to reinitialize it
		if(breakingDbPath != null && !breakingDbPath.equals(""))
		{
			try {
				initialize(breakingDbPath);
			} catch (Exception e) {

				Log.d("D", "BreakingDebug breakingDbAvailable returning false 1");
				return false;
			}

			if(breakingDb != null && breakingDb.isOpen())
			{
				Log.d("D", "BreakingDebug breakingDbAvailable returning true 2");
				return true;
			}
		}

		Log.d("D", "BreakingDebug breakingDbAvailable returning false 2");
		return false;
	}
}
