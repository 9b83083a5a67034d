/*
 * Manages a SQLite database named RSS_Items through SQLiteOpenHelper, which creates the rss_items
 * table on first use. When DATABASE_VERSION changes, it drops and recreates the table, discarding
 * the stored rows. addAItem opens a writable handle, inserts one item's title, description, date
 * and image, and closes the handle again.
 */
package com.telsavio.gridview.app.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telsavio.gridview.app.rssreader.parser.RSSItem;

public class DatabaseHandler extends SQLiteOpenHelper{
	
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "RSS_Items";
	private static final String TABLE_RSS_ITEMS = "rss_items";
	private static final String KEY_ID = "id";
	private static final String KEY_TITLE = "title";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_IMAGE= "image";
	private static final String KEY_PUBDATE = "pubdate";
	public int idCounter=0;
		
	public  DatabaseHandler(Context context){
		
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out, as
		// addAItem does.
		String CREATE_RSSITEMS_TABLE = "CREATE TABLE " + TABLE_RSS_ITEMS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_TITLE + " TEXT,"
		+ KEY_DESCRIPTION + " TEXT, " + KEY_PUBDATE + " TEXT,"
		+ KEY_IMAGE + " TEXT" + ")";
                       
        db.execSQL(CREATE_RSSITEMS_TABLE);
        
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RSS_ITEMS);
        onCreate(db);
		
	}
	

	//Adding new RSS items
	public void addAItem(RSSItem item){
		Log.d("D", "Adding RSS Item in AddAItem");
		// Because the handle is closed at the end, each call opens the database again through
		// getWritableDatabase.
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(KEY_TITLE, item.getTitle());
		values.put(KEY_DESCRIPTION, item.getDescription());
		values.put(KEY_PUBDATE, item.getDate());
		values.put(KEY_IMAGE, item.getImage());
		
		db.insert(TABLE_RSS_ITEMS, null, values);
        db.close(); // Closing database connection
	}
	
	public static void getItemFromDOM(RSSItem item2) {
		
	}
}
