/*
 * Keeps one SQLiteDatabase per name under a base folder, opening each on first use and creating
 * the file if needed, and runs SQL against them. executeQuery picks rawQuery or execSQL from the
 * statement's leading keyword and wraps the cursor, last insert id or SQLException in an
 * SqlResultSet. close and closeAll drop handles from the cache, so a later call reopens them.
 */
package com.brasavia.android.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class JavascriptDatabases {

	/**
	 * Cache of handles keyed by database name; getDatabase fills it and close empties it.
	 */
	private Hashtable<String, SQLiteDatabase> mDbs;
	private File mDbsBaseDir;
	private String mDefaultDb;

	public JavascriptDatabases(File dbsBaseDir) {
		mDbsBaseDir = dbsBaseDir;
		mDefaultDb = "localStorage.db";
		mDbs = new Hashtable<String, SQLiteDatabase>();

		if (!mDbsBaseDir.exists()) {
			mDbsBaseDir.mkdirs();
		}
	}

	public JavascriptDatabases setDefaultDb(String dbName) {
		// A null name keeps the current default, which starts as localStorage.db.
		mDefaultDb = dbName == null ? getDefaultDb() : dbName;
		return this;
	}

	public String getDefaultDb() {
		return mDefaultDb;
	}

	private SQLiteDatabase getDatabase(String dbName) {
		if (dbName == null) {
			dbName = getDefaultDb();
		}

		// Opened once per name; later requests for the same name get the cached handle.
		if (!mDbs.containsKey(dbName)) {
			mDbs.put(dbName,
					SQLiteDatabase.openDatabase(getAbsoluteDbPath(dbName),
							null, SQLiteDatabase.CREATE_IF_NECESSARY));
		}

		return mDbs.get(dbName);
	}

	private String getAbsoluteDbPath(String dbName) {
		return mDbsBaseDir.getAbsolutePath() + "/" + dbName;
	}

	public SqlResultSet executeQuery(String dbName, String sql,
			String[] selectionArgs) {
		SQLiteCursor sqliteCursor = null;
		SqlResultSet resultSet = null;

		try {
			if (isRawQuery(sql)) {

				SQLiteDatabase db = getDatabase(dbName);
				
				// When the cached handle has been closed, the query runs on a new handle that is
				// not put in the cache.
				if (!db.isOpen() || db == null)
				{
					sqliteCursor = (SQLiteCursor) SQLiteDatabase
							.openDatabase(getAbsoluteDbPath(dbName),
									null, SQLiteDatabase.CREATE_IF_NECESSARY)
							.rawQuery(sql, selectionArgs);
					resultSet = new SqlResultSet(sqliteCursor, 1);
					resultSet.setLastInsertedId(getLastInsertedId(dbName));					
				}
				else
				{
				sqliteCursor = (SQLiteCursor) db.rawQuery(sql, selectionArgs);
				resultSet = new SqlResultSet(sqliteCursor, 1);
				resultSet.setLastInsertedId(getLastInsertedId(dbName));
				}
			} else {
				// CREATE and DROP statements land here; no cursor exists, so the result holds a
				// null cursor and affected rows of 1.
				getDatabase(dbName).execSQL(sql);
				resultSet = new SqlResultSet(sqliteCursor, 1);
				resultSet.setLastInsertedId(getLastInsertedId(dbName));
			}
		} catch (SQLException e) {
					Log.d("D", "5493 Exception for SQL");
					if (resultSet != null) 
					{
						Log.d("D", "54932 Closing result set sql ite curson");
						resultSet.closeSqliteCursor();
					}
					if (sqliteCursor != null)
					{
						Log.d("D", "54932 Exception for SQL");
						sqliteCursor.close();
					}
					// Error results carry null affected rows, so getAffectedRows reports (null),
					// and keep the default last insert id of 0.
					resultSet = new SqlResultSet(sqliteCursor, null).setException(e);
					Log.d("D", "5493 Exception for SQL resultSet = " + resultSet.getException());
			 
		}catch(Exception e){
			e.printStackTrace();
		}
		return resultSet;
	}

	private static boolean isRawQuery(String sql) {
		// Case-sensitive prefix test that is true unless the text starts with CREATE or DROP:
		// SELECT and INSERT give true, CREATE TABLE gives false, and DROP TABLE gives false
		// because it is neither INSERT nor UPDATE.
		return !sql.startsWith("CREATE") && (sql.startsWith("INSERT")
				|| sql.startsWith("UPDATE") || !sql.startsWith("DROP"));

	}

	public void close(String aDbName) {
		// Opens the database first if it wasn't cached, then closes and uncaches it.
		getDatabase(aDbName).close();
		mDbs.remove(aDbName);
	}

	public void closeAll() {
		// close() removes from mDbs, so iterate over a copy of the keys
		for (String each : new ArrayList<String>(mDbs.keySet())) {
			close(each);
		}
	}
	
	public void closeAllSafely(){
		
		 Iterator<Map.Entry<String, SQLiteDatabase>> i = mDbs.entrySet().iterator();
		    while (i.hasNext()) {
		        Map.Entry<String, SQLiteDatabase> entry = i.next();
		        if ("two".equals(entry.getKey())) {
		            i.remove();
		        }
		    }
	}

	public File getDbDir() {
		return mDbsBaseDir;
	}

	public boolean tableExistsOn(String aTableName, String aDbName) {
		String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name=?;";
		SQLiteCursor sqliteCursor = (SQLiteCursor) getDatabase(aDbName)
				.rawQuery(sql, new String[] { aTableName });
		boolean hasFirst = sqliteCursor.moveToFirst();
		sqliteCursor.close();
		return hasFirst;
	}
	
	public int getLastInsertedId(String dbName) {
		SQLiteCursor lastInsertCursor = null;
		int last_id = 0;
		try {
			// Reads the rowid of the last insert on this cached handle; a failed query or a
			// negative value gives 0.
			lastInsertCursor = (SQLiteCursor) getDatabase(dbName).rawQuery("SELECT last_insert_rowid()", null);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		if (lastInsertCursor != null) 
		{
			if (lastInsertCursor.moveToFirst()) {
				last_id = lastInsertCursor.getInt(0);
				lastInsertCursor.close();
			}

			if (last_id < 0) {
				last_id = 0;
			}
			lastInsertCursor.close();
		}
		return last_id;
	}

}
