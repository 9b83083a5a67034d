package com.bradanor.velocityweather.GroundOverlays;

import android.database.sqlite.SQLiteOpenHelper;

/*
 * A DatabaseReservationCounter lets multiple clients share an open database.
 * Each client holds a Reservation; the database is closed once the last
 * outstanding reservation has been released, and no new reservations can be
 * taken after that.
 */

public class DatabaseReservationCounter
{
    final private SQLiteOpenHelper db;
    private int refCount = 0;
    private boolean closed = false;
    
    public DatabaseReservationCounter(SQLiteOpenHelper db)
    {
        this.db = db;
    }
    
    private synchronized void addRef() throws AlreadyClosedException
    {
        if (closed)
            throw new AlreadyClosedException();
        refCount++;
    }
    
    private synchronized void release()
    {
        refCount--;
        // The open helper is closed once, when the count returns to zero; later calls leave it
        // closed.
        if (refCount == 0 && !closed) {
            db.close();
            closed = true;
        }
    }

    /**
     * Returns null instead of throwing once the counter has closed the database, so callers must
     * check for null.
     */
    public Reservation getReservation()
    {
        Reservation r;
        try {
            r = new Reservation();
        }
        catch (AlreadyClosedException e) {
            r = null;
        }
        
        return r;
    }
    
    public class Reservation
    {
        private boolean released = false;

        public Reservation() throws AlreadyClosedException
        {
            addRef();
        }
        
        public void release()
        {
            // A second release of the same reservation does nothing, so one holder can never drop
            // another's count.
            if (! released) {
                released = true;
                DatabaseReservationCounter.this.release();
            }
        }
    }
    
    private class AlreadyClosedException extends Exception
    {
        private static final long serialVersionUID = 1L;

        public AlreadyClosedException()
        {
        }
    }
}
