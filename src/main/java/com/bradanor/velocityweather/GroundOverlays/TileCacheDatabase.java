/*
 * Caches tile image blobs in SQLite, keyed by product, ts, vt, level and x/y, beside a one-row
 * meta table that holds a revision number. A DatabaseReservationCounter wraps the helper, and this
 * object takes its own reservation at construction. Other users take reservations through
 * getReservation, and the helper closes only once every reservation, including the one close()
 * releases, has been let go. Most reads and writes catch and log database errors, and the reads
 * then return null or 0.
 */
package com.bradanor.velocityweather.GroundOverlays;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TileCacheDatabase
{
    private static final String TAG = "TileCacheDb";  

    private static final String DATABASE_NAME = "tilecache.db";
    /**
     * Changing this number makes onUpgrade drop and rebuild both tables.
     */
    private static final int DATABASE_VERSION = 4;
    
    private final DatabaseHelper dbHelper;
    private final DatabaseReservationCounter dbReservationCounter;
    private final DatabaseReservationCounter.Reservation dbReservation;

    public TileCacheDatabase(Context context)
    {
        dbHelper = new DatabaseHelper( context );
        dbReservationCounter = new DatabaseReservationCounter( dbHelper );
        // The counter is new and still open, so this reservation is not null; it keeps the helper
        // open until close() is called.
        dbReservation = getReservation();
    }
    
    /**
     * Returns null once the count has reached zero and the helper has been closed.
     */
    public DatabaseReservationCounter.Reservation getReservation()
    {
        return dbReservationCounter.getReservation();
    }
    
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super( context, DATABASE_NAME, null, DATABASE_VERSION );   
        }
        
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            try {
                // tiles -- one image per product, ts, vt, level and tile x/y
                String cache_sql =
                    "create table tiles (" +
                        "_id integer primary key autoincrement, " +
                        "product integer not null, " +
                        "ts integer not null, " +
                        "vt integer, " +
                        "level integer not null, " +
                        "x integer not null, " +
                        "y integer not null, " +
                        "image blob, " +
                        "unique (product, ts, vt, level, x, y))";
                // The unique constraint lets at most one row exist per key, which getTile relies
                // on and which makes putTile's repeat inserts fail.
                db.execSQL( cache_sql );
                
                createMetaTable( db );
            } catch (Exception e) {
                // Creation errors are only logged, so a failed create leaves tables missing, and
                // later queries fail inside their own catch blocks.
                Log.e( "onCreate", e.getLocalizedMessage() );
            }
        }
        

        /**
         * Row _id 0 starts with revision 0; setProductConfigRevision updates only that row.
         */
        private void createMetaTable( SQLiteDatabase db )
        {
            // meta -- holds the revision of the cached tiles.
            // The row with id 0 will be it.

            String meta_sql =
                "create table meta (" + 
                    "_id integer primary key, " +
                    "revision integer not null)";
            db.execSQL( meta_sql );
            
            // Insert record 0 into table

            ContentValues cv = new ContentValues();
            cv.put( "_id", 0 );
            cv.put( "revision", 0 );
            db.insert( "meta", null, cv );            
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Not much to do with our cache, just nuke it and
            // start over
            
            db.execSQL( "drop table if exists tiles" );
            db.execSQL( "drop table if exists meta" );
            // Every cached tile and the stored revision are lost on any version change.
            onCreate( db );
        }        
    }
    
    public byte[] getTile(int product, int level, long ts, long vt, int x, int y)
    {
        byte[] result = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        
        String selection =
            "product = ? and " +
            "level = ? and " +
            "ts = ? and " +
            "vt = ? and " +
            "x = ? and " +
            "y = ?";
        
        // Arguments must stay in the same order as the placeholders (product, level, ts, vt, x,
        // y); all are bound as strings.
        String[] selection_args = {
            Integer.toString( product ),
            Integer.toString(level),
            Long.toString(ts),
            Long.toString(vt),
            Integer.toString(x),
            Integer.toString(y)
        };
        
        Cursor cur = null;
        try {
            cur = db.query( "tiles", fetchCol, selection, selection_args, null, null, null );
            if (cur.moveToFirst()) {
                // Column 0 is image, the only column in fetchCol; the unique key means at most one
                // row can match.
                result = cur.getBlob( 0 );
            }
        } catch (Exception e) {
            Log.e( "TileManager", e.getLocalizedMessage() );
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception e) {
                    // A failed cursor close discards a blob that was already read, so the caller
                    // gets null.
                    result = null;
                    Log.e( "TileManager", e.getLocalizedMessage() );
                }
            }
        }   
        
        return result;
    }

    public void putTile(int product, int level, long ts, long vt, int x, int y, byte[] blob)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put( "product", product );
        cv.put( "ts", ts);
        cv.put( "vt", vt );
        cv.put( "level", level );
        cv.put( "x", x );
        cv.put( "y", y );
        cv.put( "image", blob );
        
        try {
            // insertOrThrow throws on the unique constraint, so a repeated key is logged and the
            // existing image is kept, not replaced.
            db.insertOrThrow( "tiles", null, cv );
        } catch (Exception e) {
            Log.e( "TileManager", e.getLocalizedMessage() );
        }
    }

    /**
     * Only the image column is fetched, so getTile reads it at index 0.
     */
    private static final String[] fetchCol = {"image"};
    private static final String fetchSelection =
        "product = ? and " +
        "level = ? and " +
        "ts = ? and " +
        "vt = ? and " +
        "x = ? and " +
        "y = ?";


    /**
     * A positive cutoff_vt deletes the product's rows with vt below it and ignores cutoff_ts;
     * otherwise rows with ts below cutoff_ts go. Example: purgeTiles(3, 1000, 0) removes product 3
     * tiles with ts < 1000.
     */
    public void purgeTiles(int product, long cutoff_ts, long cutoff_vt)
    {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Product and ts are indexed, so we should get a fast search here...
            
            if (cutoff_vt > 0) {
                String where = "product = ? and vt < ?";
                String[] selection_args = {
                    Integer.toString(product),
                    Long.toString(cutoff_vt)
                };
                db.delete( "tiles", where, selection_args );
            } else {
                String where = "product = ? and ts < ?";
                String[] selection_args = {
                    Integer.toString(product),
                    Long.toString(cutoff_ts)
                };
                db.delete( "tiles", where, selection_args );
            }
        } catch (Exception e) {
            Log.e( "purgeTiles", e.getLocalizedMessage() );
        }
    }

    
    public void purgeAllTiles()
    {
        // No catch here, so a database error propagates to the caller.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("tiles", null, null);
    }
    
    
    public int getProductConfigRevision()
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] fetchCol = { "revision" };
        
        Cursor cur = null;
        try {
            // No selection is given, so the first returned row is read; with only row 0 present
            // that is the revision, and an empty table or an error yields 0.
            cur = db.query( "meta", fetchCol, null, null, null, null, null );
            if (cur.moveToFirst()) {
                return cur.getInt( 0 );
            }
        } catch (Exception e) {
            Log.e( "TileCacheDatabase", "getProductConfigRevision()" + e.getLocalizedMessage() );
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        
        return 0;
    }

    /*
     * Meta table has a single row
     */
    public void setProductConfigRevision(int revision)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase(  );
        ContentValues cv = new ContentValues();
        cv.put( "revision", revision );
        String[] id = { "0" };
        // Affects only _id 0; if that row is absent, nothing is written.
        db.update( "meta", cv, "_id = ?", id );
    }

    public void close()
    {
        // Releases only this object's reservation, and a second call does nothing because
        // Reservation.release checks its released flag.
        dbReservation.release();
    }
}
