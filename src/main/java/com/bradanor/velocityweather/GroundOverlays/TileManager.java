/*
 * Shows weather tile overlays and alert polygons on a GoogleMap. Two TileDisplayCache layers, one
 * for the primary and one for the secondary product, each turn the visible region into a grid of
 * Mercator tiles and queue the ones they lack. Pooled TileFetchTask runnables on a thread pool
 * take those requests, read PNG bytes from the local tile database or the web API, decode them,
 * and post the bitmaps back to the Handler, where they become ground overlays. A background task
 * lists the times each product offers and builds a TimeStepInfo array of frames, through which
 * setDisplayTimeIndex and the lapse task step. The next frame is preloaded into a second overlay
 * slot per tile and swapped in across both layers at once, and a listener is told whether the
 * manager is LOADING, ADVANCING or IDLE.
 */
package com.bradanor.velocityweather.GroundOverlays;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.bradanor.velocityweather.GroundOverlays.WebApi.AndroidBaronWebConnector;
import com.bradanor.velocityweather.GroundOverlays.WebApi.BaronTextProducts;
import com.bradanor.velocityweather.GroundOverlays.WebApi.BaronWebConnector;
import com.bradanor.velocityweather.GroundOverlays.WebApi.Util;
import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Owns the web connector, the thread pool, the tile database, the two display layers and the alert
 * polygons. handler is built on the constructing thread, so overlays, retries, follow-ups and
 * lapse steps all run there, while tile fetches run on executor threads and reach each layer only
 * through its synchronized methods.
 */
public class TileManager {

    /** Calculates the SuperTile for a given Tile **/
    private static TileId getSuperTile(TileId id) {
        // Integer halving maps the four tiles (2x..2x+1, 2y..2y+1) onto their parent one level up,
        // e.g. level 5 tile (7, 3) gives level 4 tile (3, 1).
        return new TileId(id.level - 1, id.x / 2, id.y / 2);
    }

    private static TileId getSubTile(TileId id) {
        // Only the top-left child is returned and callers step x and y by one themselves, e.g.
        // level 4 tile (3, 1) gives level 5 tile (6, 2), whose siblings are (7, 2), (6, 3) and (7,
        // 3).
        return new TileId(id.level + 1, id.x * 2, id.y * 2);
    }


    /**
     * Natural log of one half, the divisor that turns a natural log into a base-0.5 log.
     */
    private static final double LN0_5 = Math.log(0.5);


    private final BaronWebConnector webApi;
    /**
     * Per-app heap limit in megabytes from ActivityManager; when it is below 64, the fetch tasks
     * decode tiles at half resolution.
     */
    private int memoryClass = 0;


    public TileManager(Context context, String access_key, String access_key_secret) {
        String api_secret = "YOUR_APP_SECRET";
        String alerts_host = "alerts.meteo-data.example";
        String mobile_host = "mobile.meteo-data.example";
        String beta_host = "secure.meteo-data.example";
        String ugc_host = "ugc.meteo-data.example";
        String maps_host = "maps.meteo-data.example";

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Read before any fetch task exists, because TileFetchTask picks its decode sample size
        // from this value.
        memoryClass = am.getMemoryClass();

        // getAuth rebuilds the Auth from the key pair captured from the constructor arguments on
        // every call, and setAuth ignores what the connector passes in, so the credentials stay
        // those given at construction.
        BaronWebConnector.AuthStore authStore = new BaronWebConnector.AuthStore() {
            @Override
            public BaronWebConnector.Auth getAuth() {
                Pair<String, String> auth = new Pair<String, String>(access_key, access_key_secret);

                return new BaronWebConnector.Auth(auth.first, auth.second);
            }

            @Override
            public void setAuth(BaronWebConnector.Auth auth) {
            }
        };

        webApi = new AndroidBaronWebConnector(
                authStore,
                "api.meteo-data.example",
                alerts_host,
                mobile_host,
                beta_host,
                ugc_host,
                maps_host,
                "YOUR_APP_KEY",
                api_secret,
                getUserAgent());

        // Seven threads shared by both layers; on top of this, each layer limits its own running
        // fetch tasks to maxWorkerTasksPerProduct.
        executor =
                new ScheduledThreadPoolExecutor(7);
        this.tileCacheDb = new TileCacheDatabase(context);
        this.alertColors = new AlertColorsTable(context);
    }

    private String getUserAgent() {
        // Composed from the Android release name and the device manufacturer and model.
        return "/ Android/" + android.os.Build.VERSION.RELEASE + " " + android.os.Build.MANUFACTURER + "/" + android.os.Build.MODEL;
    }




    // Products we can display on the map
    private static class Product {
        public final int configRevision;
        public final int id;
        public final String code;
        public final String config;

        public Product(int configRevision, int id, String code, String config) {
            this.configRevision = configRevision;
            this.id = id;
            this.code = code;
            this.config = config;
        }
    }

    /** Cached data about WMS tiles which have been fetched */
    private class TileCacheEntry {
        public GroundOverlay ovr = null;         // if we already have an overlay for this tile, this is set
        public GroundOverlay nextOvr = null;     // if we are fetching the next tile, it goes here
        /**
         * Moves from INIT to FETCHING when a worker takes the request, then to PRELOADED when the
         * bitmap becomes an overlay, then to READY after the follow-up or the frame swap; ERROR
         * returns to INIT on retry.
         */
        TileState state = TileState.INIT;

        // To prevent flashing while scrolling or zooming, a loaded supertile keeps covering
        // missing target tiles until they have loaded.
        int coverRequestCount = 0;      // number of missing tiles this tile is covering
        TileId coveringTile = null;     // supertile covering this tile while it loads
        boolean imageLoaded = false;    // ovr is currently visible

        /**
         * Removes both overlays from the map; every caller drops the entry from tileCache right
         * afterwards, so a disposed entry is never reused.
         */
        public void dispose() {
            if ( ovr != null )
                ovr.remove();
            if ( nextOvr != null )
                nextOvr.remove();
            ovr = null;
        }
    }

    private enum TileState {
        INIT,           // no fetch done yet
        FETCHING,       // currently fetching
        PRELOADED,		// preloaded for next frame, and waiting for the display frame to advance
        READY           // delivered
        ,ERROR         // last fetch failed
    }

    /**
     * One overlay layer for one product. Its shared state is guarded by this object's monitor,
     * because worker threads call getTileLoadRequest and setFailed while the handler thread
     * changes the view and the frame time. Tiles for the frame on screen live in ovr and tiles for
     * the frame being preloaded live in nextOvr. Counters of missing and still-updating target
     * tiles decide whether it reports LOADING, ADVANCING or IDLE.
     */
    private class TileDisplayCache {
        /**
         * Keyed by TileId, so iteration runs by level, then x, then y. Besides the target tiles it
         * holds coarser tiles kept to cover gaps and finer tiles left over from zooming out.
         */
        private final TreeMap<TileId, TileCacheEntry> tileCache = new TreeMap<TileId, TileCacheEntry>();
        /**
         * Target tile ids waiting for a worker; requestTiles clears and rebuilds it on each call.
         */
        private final LinkedList<TileId> fetchQueue = new LinkedList<TileId>();

        /**
         * quit is set by stop and paused starts true; while either is set, getTileLoadRequest
         * hands out nothing, so no fetch begins until unpause.
         */
        private boolean quit = false;
        private boolean retryScheduled = false;
        private boolean paused = true;
        private float zorder;
        /**
         * Posted two seconds after a failure by scheduleRetry and removed again by clear.
         */
        private final Runnable retryTask = new Runnable() {
            public void run() {
                retry();
            }
        };

        public TileDisplayCache(float z) {
            // z is the z-index given to every ground overlay this layer creates.
            zorder = z;
        }

        public void setZIndex(float z) {
            zorder = z;
        }

        private TileView tileView = null;
        private long validTime = 0;
        /**
         * fetchTime is the frame being loaded and displayTime the frame on screen; while they
         * differ, new tiles go into nextOvr and the layer is advancing. A value of zero means no
         * frame has been set.
         */
        private long fetchTime = 0;
        private long displayTime = 0;
        /**
         * Target tiles for fetchTime not yet PRELOADED or READY; when this reaches zero during
         * preloading, the frame may be swapped in.
         */
        private int numTargetTilesUpdating = 0;
        /**
         * Target tiles with no image shown; while this is above zero the layer reports LOADING.
         */
        private int numTargetTilesMissing = 0;
        private Product prod = null;
        private float opacity;
        /**
         * Subtracted from the camera zoom in updateTiles, so a positive bias selects coarser
         * tiles.
         */
        private float resolutionBias;
        private boolean timeSyncReady = false;
        /**
         * Fetch task runs currently started for this layer; it goes up when requestTiles submits a
         * task and down when getTileLoadRequest returns null and ends that task's loop.
         */
        private int fetchTaskCount = 0;

        public synchronized void setProduct(Product prod, float opacity, float resolutionBias,
                                            long validTime) {
            // clear runs first, so switching products drops every overlay, queued fetch and
            // pending retry of the old one; a null product leaves the layer inert, because
            // setTileView then returns early.
            clear();
            this.prod = prod;
            this.opacity = opacity;
            this.resolutionBias = resolutionBias;
            this.validTime = validTime;
        }

        public synchronized Product getProduct() {
            return this.prod;
        }

        public float getResolutionBias() {
            return this.resolutionBias;
        }

        public synchronized void clear() {
            // tileView is set to null before purge, so purge deletes every cached entry and
            // removes its overlays.
            fetchQueue.clear();
            prod = null;
            tileView = null;
            fetchTime = 0;
            validTime = 0;
            displayTime = 0;
            purge();
            // The pending retry is cancelled so it cannot request tiles again after the layer was
            // reset.
            if ( retryScheduled ) {
                handler.removeCallbacks(retryTask);
                retryScheduled = false;
            }
        }

        public synchronized void setTileView(TileView tv) {
            // A null view is always stored, and requestTiles then returns at once; a view equal to
            // the current one is ignored, so camera moves inside the same tile rectangle trigger
            // no work.
            if ( prod == null ) // Our product is deleted
                return;
            if ( tv == null || !tv.equals(tileView) ) {
                tileView = tv;
                requestTiles();
            }
        }

        public synchronized void setDisplayTime(long ts, long vt) {
            // Starts loading frame ts. Every entry goes back to INIT so it is fetched again for
            // the new time. When ts is the frame already on screen (stepping back), entries whose
            // image is shown become READY and are not refetched, and preloaded next-frame overlays
            // are discarded.
            if ( ts != fetchTime ) {
                fetchTime = ts;
                validTime = vt;
                timeSyncReady = false;
                for ( TileCacheEntry entry: tileCache.values() ) {
                    entry.state = TileState.INIT;
                    if ( ts == displayTime ) { // We are going backwards to displayed timestamp
                        if ( entry.ovr != null ) {
                            if ( entry.imageLoaded )
                                entry.state = TileState.READY;
                            else {
                                // An overlay whose follow-up never marked it loaded is removed;
                                // otherwise addTileToMap would find ovr set and drop the refetched
                                // bitmap.
                                entry.ovr.remove();
                                entry.ovr = null;
                            }
                        }
                    }
                    if ( entry.nextOvr != null ) {
                        entry.nextOvr.remove();
                        entry.nextOvr = null;
                    }
                }
                // On the first frame nothing is on screen yet, so treating it as already displayed
                // makes its tiles load straight into ovr instead of being preloaded.
                if ( displayTime == 0 )
                    displayTime = fetchTime;
                requestTiles();
            }
        }

        // REQUIRES: monitor held
        private void requestTiles() {
            // Iterates over all the target tiles and requests any that are missing from the cache

            if ( tileView == null || (serverType != BaronWebConnector.TargetServer.MAPS && fetchTime == 0) )
                return;

            // Cover links are rebuilt from scratch below, so the old counts must be cleared first,
            // or supertiles would be kept for tiles that no longer need them.
            for ( TileCacheEntry entry : tileCache.values() ) {
                entry.coveringTile = null;
                entry.coverRequestCount = 0;
            }

            fetchQueue.clear();
            numTargetTilesMissing = 0;
            numTargetTilesUpdating = 0;
            // Grid width at this zoom, used to wrap the negative x of a view crossing the
            // antimeridian, e.g. at zoom 3, x -1 becomes 7.
            int numCols = 1 << tileView.zoom;

            Log.d(TAG, String.format("(%1$s) Requesting tiles", prod.code));
            if ( tileView != null ) {
                for ( int y = tileView.y0; y <= tileView.y1; ++y ) {
                    for ( int tx = tileView.x0; tx <= tileView.x1; ++tx ) {
                        int x = tx;
                        if ( x < 0 )
                            x += numCols;
                        TileId id = new TileId(tileView.zoom, x, y);
                        TileCacheEntry entry = tileCache.get(id);
                        if ( entry == null ) {
                            entry = new TileCacheEntry();
                            tileCache.put(id, entry);
                            logTileAction(id, "new");
                        }
                        if ( entry.state == TileState.INIT ) {
                            fetchQueue.add(id);
                            // Submits at most maxWorkerTasksPerProduct tasks for this layer; each
                            // task keeps draining fetchQueue until it is empty, so once the cap is
                            // reached, newly queued ids need no new task.
                            if ( executor != null && fetchTaskCount < maxWorkerTasksPerProduct ) {
                                ++fetchTaskCount;
                                // taskCache supplies a reusable task, and setOwner points it at
                                // this layer's queue before it runs.
                                TileFetchTask task = taskCache.get();
                                task.setOwner(this);
                                try {
                                    executor.execute(task);
                                } catch (Exception | Error e) {
                                    Log.e(TAG, e.getMessage(), e);
                                }
                            }
                        }
                        // Tiles not yet preloaded or ready for fetchTime hold back the frame swap.
                        if ( entry.state != TileState.PRELOADED && entry.state != TileState.READY )
                            ++numTargetTilesUpdating;
                        if ( !entry.imageLoaded ) {
                            logTileAction(id, "missing");
                            ++numTargetTilesMissing;
                            TileId stid = id;
                            // Looks one and two levels up for a supertile with a shown image; each
                            // one found has its cover count raised, and coveringTile ends up as
                            // the last one found. Example: level 6 tile (10, 20) checks level 5
                            // (5, 10) and then level 4 (2, 5).
                            for ( int i = 0; i < 2; ++i ) {
                                stid = getSuperTile(stid);
                                TileCacheEntry ste = tileCache.get(stid);
                                if ( ste != null && ste.imageLoaded) {
                                    ste.coverRequestCount++;
                                    entry.coveringTile = stid;
                                }
                            }
                        }
                    }
                }
            }
            Log.d(TAG, String.format("(%1$s) %2$d tiles missing", prod.code, numTargetTilesMissing));
            if ( !fetchQueue.isEmpty() )
                notifyAll();

            // Runs after the cover counts are rebuilt, so supertiles that no longer cover any
            // missing tile are deleted here.
            purge(); // Free up cache
            updateTileLoaderState();
        }

        boolean isTileInView(TileId id) {
            // Accepts tiles at the view level or up to two levels finer that lie inside the view
            // widened by two tiles on each side and are not hidden by a loaded supertile in
            // between. The view is scaled to the tile's level: at levelDiff 1, view columns 3..4
            // become 6..9 and columns 4..11 are accepted. Each tile is also tested at x - numCols,
            // to match the negative x0 of a view spanning the antimeridian.
            int tol = 2; // tile hysteresis
            int levelDiff = id.level - tileView.zoom;
            if ( levelDiff > 2 )
                return false;
            int scale = 1 << levelDiff; // zoom factor grid squares per tile at current view level

            int x0 = tileView.x0 * scale;
            int x1 = (tileView.x1+1) * scale - 1;
            int y0 = tileView.y0 * scale;
            int y1 = (tileView.y1+1) * scale - 1;

            int numCols = 1 << id.level;
            int dual = id.x - numCols;
            if ((id.x < x0-tol || id.x > x1+tol) && (dual < x0-tol || dual > x1+tol))
                return false;

            if ( id.y < y0-tol || id.y > y1+tol )
                return false;

            // Check for covering tiles
            TileId stid = id;
            for ( int i = 0; i < levelDiff; ++i ) {
                stid = getSuperTile(stid);
                TileCacheEntry ste = tileCache.get(stid);
                if ( ste != null && ste.imageLoaded )
                    return false;
            }
            return true;
        }

        private boolean isTargetTile(TileId id) {
            // Only tiles at the view zoom inside the exact view rectangle count, with no margin;
            // the x - numCols test handles antimeridian views, e.g. at zoom 3 a view of x -1..1
            // accepts x 7, because 7 - 8 = -1.
            if ( id.level != tileView.zoom )
                return false;
               int numCols = 1 << id.level;
            int dual = id.x - numCols;
            if ((id.x < tileView.x0 || id.x > tileView.x1) && (dual < tileView.x0 || dual > tileView.x1))
                return false;
            if ( id.y < tileView.y0 || id.y > tileView.y1 )
                return false;
            return true;
        }

        // REQUIRES: monitor held
        private synchronized void purge() {
            // Decides each entry by its level relative to the view zoom: only levels zoom-2
            // through zoom+1 survive. Coarser tiles stay only while loaded and covering something,
            // target-level tiles while in view, and finer tiles while loaded, in view and not
            // blocked. Kept tiles get their visibility from checkBlockingTiles. Removal goes
            // through the iterator, so the TreeMap can change during the walk.
            final Set<Map.Entry<TileId, TileCacheEntry>> entrySet = tileCache.entrySet();

            for ( final Iterator<Map.Entry<TileId, TileCacheEntry>> iter = entrySet.iterator(); iter.hasNext(); ) {
                final Map.Entry<TileId, TileCacheEntry> kv = iter.next();

                final TileId id = kv.getKey();
                final TileCacheEntry entry = kv.getValue();
                boolean delete = false;

                if ( tileView == null )
                    delete = true;                                  // No view, nothing to keep
                else if ( id.level < tileView.zoom-2 || id.level > tileView.zoom+1 )
                    delete = true;                                  // Level too far from zoom --> No need to keep
                else if ( id.level < tileView.zoom ) {    // Level is lower than zoom --> We may be covering missing subtiles
                    if ( !entry.imageLoaded || entry.coverRequestCount == 0 )
                        delete = true;    // Not loaded or not covering anything --> No use keeping
                    else {  // We are partially covered, show if there is no coverage below
                        // checkBlockingTiles looks only upward, so a covering tile is itself
                        // hidden when a still coarser loaded tile lies over it.
                        boolean blocked = checkBlockingTiles(id);
                        entry.ovr.setVisible(!blocked);
                    }
                } else if ( id.level == tileView.zoom ) {    // We're at same level
                    if ( !isTileInView(id) )  // No supertile covering, delete if out of view
                        delete = true;
                    else if ( entry.imageLoaded ) { // Hide if a supertile is covering us
                        // A loaded target tile stays hidden while a loaded supertile still lies
                        // over it, because all overlays of the layer share one z-index.
                        boolean blocked = checkBlockingTiles(id);
                        entry.ovr.setVisible(!blocked);
                    }
                } else {    // We are at a higher level (fetch error or user zoomed in)
                    // We must delete if image not loaded, out of view, or there is an intermediate covering tile
                    if ( !entry.imageLoaded || !isTileInView(id) )
                        delete = true;
                    else {
                        boolean blocked = checkBlockingTiles(id);
                        if  ( blocked )
                            delete = true;
                        else
                            entry.ovr.setVisible(true);
                    }
                }

                if ( delete ) {
                    entry.dispose();
                    iter.remove();
                }
            }
        }

        // REQUIRES: monitor held
        public synchronized void stop() {
            // Once quit is set, getTileLoadRequest returns null, so every worker loop of this
            // layer ends after its current tile.
            quit = true;
            notifyAll();
        }

        public synchronized void pause() {
            // Running tasks exit at their next request; the queue is rebuilt by requestTiles when
            // unpause calls retry.
            paused = true;
        }

        public synchronized void unpause() {
            paused = false;
            retry();
        }

        /** @return TileRequest for a new tile that needs to be fetched, or NULL if there is nothing left to fetch. */
        public synchronized TileRequest getTileLoadRequest() {
            // Ids that are no longer target tiles, or whose entry is gone, are dropped, and the
            // loop moves on to the next id; the request copies the product and both times so stale
            // results can be recognised later.
            while ( !quit && !paused && !fetchQueue.isEmpty() ) {
                TileId id;
                id = fetchQueue.removeFirst();

                if ( isTargetTile(id) ) {
                    TileCacheEntry entry = tileCache.get(id);
                    if ( entry != null ) {
                        entry.state = TileState.FETCHING;
                        return new TileRequest(this.prod, id, fetchTime, validTime);
                    }
                }
            }
            // Reached only when this task finds no work, so the count drops here and requestTiles
            // may start a new task later.
            --fetchTaskCount;
            return null;
        }

        /** Restarts any tiles that have failed to load for some reason. */
        public synchronized void retry() {
            // Clearing the flag first lets a later failure schedule a new retry; only ERROR
            // entries are reset, then requestTiles queues every INIT target tile.
            retryScheduled = false;
            Set<TileId> keys = tileCache.keySet();
            for ( TileId id: keys ) {
                TileCacheEntry entry = tileCache.get(id);
                if ( entry.state == TileState.ERROR )
                    entry.state = TileState.INIT;
            }
            if ( !paused && !quit )
                requestTiles();
        }

        /** Called to inform a tile fetch failed */
        public synchronized void setFailed(TileRequest req) {
            logTileAction(req, "failed");
            // Compared by identity, so a request for a product replaced since, even one with the
            // same code, is ignored.
            if ( req.prod != prod )  // Ignore if outdated
                return;
            TileCacheEntry entry = tileCache.get(req.tileId);
            // Only a tile still FETCHING is marked failed; if setDisplayTime already put it back
            // to INIT, the failure is dropped.
            if ( entry != null && entry.state == TileState.FETCHING ) {
                entry.state = TileState.ERROR;
                scheduleRetry();
            }
        }

        private void scheduleRetry() {
            // At most one retry is pending per layer; further failures within the two-second delay
            // share it.
            if ( !retryScheduled ) {
                retryScheduled = true;
                handler.postDelayed(retryTask, 2000);
            }
        }

        public void finishTileLoad(final TileRequest req, final Bitmap bmp, final LatLngBounds bounds) {
            // Called on a worker thread; the bitmap is handed to the Handler so the overlay is
            // created on the handler's thread, where addTileToMap takes the monitor.
            handler.post(new Runnable() {
                public void run() {
                    addTileToMap(req, bmp, bounds);
                }
            });
        }

        /** Removes a covering tile request, and uncovers subtiles if necessary.
         *
         * @param ctid The ID of the covering tile
         */
        private void clearCoveringTileRequest(TileId ctid) {
            TileCacheEntry ctentry = tileCache.get(ctid);
            if ( ctentry != null ) {
                ctentry.coverRequestCount--;
                // When the last tile it covered has loaded, the supertile is removed at once, and
                // uncoverTiles makes visible the finer tiles it was hiding.
                if ( ctentry.coverRequestCount == 0 ) {
                    // Covering tile no longer needed. Delete immediately and reveal subtiles
                    ctentry.dispose();
                    tileCache.remove(ctid);
                    uncoverTiles(ctid);
                }
            }
        }

        /**
         * @param ctid Covering Tile ID
         */
        private void uncoverTiles(TileId ctid) {
            // Visits the four children of ctid: loaded ones are made visible, and for empty ones
            // still below the view zoom the search descends one more level, so a cover at zoom-2
            // can reveal tiles at the zoom level. Requires tileView to be set.
            TileId stid = getSubTile(ctid);
            int x0 = stid.x;
            int y0 = stid.y;
            int x1 = x0 + 1;
            int y1 = y0 + 1;

            for ( int y = y0; y <= y1; ++y ) {
                for ( int x = x0; x <= x1; ++x ) {
                    TileId id = new TileId(stid.level, x, y);
                    TileCacheEntry entry = tileCache.get(id);
                    if ( entry == null || !entry.imageLoaded ) {
                        // No image here, so descend further
                        if ( id.level < tileView.zoom )
                            uncoverTiles(id); // If we're not at the target level, check if we need covering
                    } else {
                        Log.d(TAG, String.format("Cleared %1$d, %2$d, %3$d", id.level, id.x, id.y));
                        entry.ovr.setVisible(true);
                    }
                }
            }
        }

        private boolean checkBlockingTiles(TileId id) {
            // True if any ancestor, from one level up down to level zoom-2 (never below 0), shows
            // an image. Example: with view zoom 5, a level 6 tile checks its ancestors at levels
            // 5, 4 and 3.
            TileId stid = id;
            int minLevel = tileView.zoom-2;
            if ( minLevel < 0 )
                minLevel = 0;
            for ( int i = id.level-1; i >= minLevel; --i ) {
                stid = getSuperTile(stid);
                TileCacheEntry stentry = tileCache.get(stid);
                if ( stentry != null && stentry.imageLoaded )
                    return true;
            }
            return false;
        }

        private void clearSubtiles(TileId superTileId) {
            // After a tile has loaded, its four direct children are disposed and dropped, since
            // the new image now covers that area; grandchildren are left for purge.
            TileId firstSubTile = getSubTile(superTileId);
            for ( int y = firstSubTile.y, i = 0; i < 2; ++i, ++y ) {
                for ( int x = firstSubTile.x, j = 0; j < 2; ++j, ++x ) {
                    TileId id = new TileId(firstSubTile.level, x, y);
                    TileCacheEntry entry = tileCache.get(id);
                    if ( entry != null ) {
                        entry.dispose();
                        tileCache.remove(id);
                    }
                }
            }
        }

        private void logTileAction(final String code, final TileId id, final String msg) {
        }

        private void logTileAction(final TileRequest req, final String msg) {
            // Product code comes from the request here, and from the layer's current product in
            // the TileId overload, which logs nothing when no product is set.
            logTileAction(req.prod.code, req.tileId, msg);
        }

        private void logTileAction(final TileId id, final String msg) {
            if ( prod != null )
                logTileAction(prod.code, id, msg);
        }

        // REQUIRES: monitor held
        private synchronized void addTileToMap(TileRequest req, final Bitmap bmp, final LatLngBounds bounds) {
            // Runs on the handler thread. Stale results are dropped: for non-MAPS servers when the
            // frame time or product changed, and in all cases when the entry is gone or not
            // FETCHING. A target tile becomes an overlay, into nextOvr while another frame is
            // being preloaded or into ovr for the frame on screen. The bitmap is recycled in the
            // finally block on every path once it is non-null.
            if ( bmp == null )
                logTileAction(req, "null bitmap");
            else {
                try {
                    logTileAction(req, "adding");
                    final TileId id = req.tileId;
                    if ( serverType != BaronWebConnector.TargetServer.MAPS ) {
                        if ( req.timeStamp != fetchTime ) {   // Ignore if outdated
                            logTileAction(req, "outdated");
                            return;
                        }
                        if ( req.prod != prod ) {  // Ignore if outdated
                            logTileAction(req, "wrong product");
                            return;
                        }
                    }
                    TileCacheEntry entry = tileCache.get(id);
                    if ( entry == null )
                        logTileAction(req, "no entry");
                    else if ( entry.state != TileState.FETCHING )
                        logTileAction(req, "wrong state");
                    else {
                        if ( tileView == null || gmap == null || !isTargetTile(id)) {
                            logTileAction(req, "ignored");
                            // A result for a tile that is no longer a target goes back to INIT, so
                            // it is fetched again if the view returns to it.
                            entry.state = TileState.INIT;
                        } else {
                            if ( fetchTime != displayTime ) {    // Preloading the next frame
                                if ( entry.nextOvr != null ) {
                                    logTileAction(req, "nextOvr != null");
                                    return;
                                } else {
                                    entry.state = TileState.PRELOADED;
                                    // Added almost fully transparent; the real transparency, 1 -
                                    // opacity, is applied when the tile is shown by syncTime or
                                    // doTileFollowup.
                                    GroundOverlay ovr = gmap.addGroundOverlay(new GroundOverlayOptions()
                                            .positionFromBounds(bounds)
                                            .image(BitmapDescriptorFactory.fromBitmap(bmp))
                                            .zIndex(zorder)
                                            .transparency((float)0.99)
                                            .visible(true));
                                    --numTargetTilesUpdating;
                                    entry.nextOvr = ovr;
                                    // When the last target tile of the next frame arrives,
                                    // doTimeSync is posted 200 ms later; it swaps only if every
                                    // layer is ready.
                                    if ( numTargetTilesUpdating <= 0 ) {
                                        timeSyncReady = true;
                                        Runnable timeAdvanceTask = new Runnable() {
                                            public void run() {
                                                doTimeSync();
                                            }
                                        };
                                        handler.postDelayed(timeAdvanceTask,200); // Do time step
                                    }
                                }
                            } else {
                                if ( entry.ovr != null ) {
                                    logTileAction(req, "ovr != null");
                                    return;
                                } else {
                                    entry.state = TileState.PRELOADED;
                                    GroundOverlay ovr = gmap.addGroundOverlay(new GroundOverlayOptions()
                                            .positionFromBounds(bounds)
                                            .image(BitmapDescriptorFactory.fromBitmap(bmp))
                                            .zIndex(zorder)
                                            .transparency((float)0.99)
                                            .visible(true));
                                    --numTargetTilesUpdating;
                                    if ( entry.ovr != null ) {
                                        logTileAction(req, "spurious");
                                        ovr.remove();
                                        return;
                                    } else {
                                        entry.ovr = ovr;
                                        // The follow-up 200 ms later applies the real transparency
                                        // and marks the tile as loaded.
                                        Runnable followupTask = new Runnable() {
                                            public void run() {
                                                doTileFollowup(id);
                                            }
                                        };
                                        handler.postDelayed(followupTask, 200); // Do follow up
                                        logTileAction(req, "posting followup");
                                    }
                                }
                            }
                            updateTileLoaderState();
                        }
                    }
                }
                finally {
                    bmp.recycle();
                }
            }
        }

        // REQUIRES: monitor held
        private synchronized void doTileFollowup(final TileId id){
            // Finish showing a freshly added tile, hidden if a supertile covers it
            TileCacheEntry entry = tileCache.get(id);
            logTileAction(id, "followup");
            if ( entry == null )
                logTileAction(id, "followup: no entry");
            else if ( entry.state != TileState.PRELOADED || entry.ovr == null )
                logTileAction(id, "followup: wrong state");
            else if ( tileView != null && isTargetTile(id) ) {
                boolean blocked = checkBlockingTiles(id);
                entry.ovr.setVisible(!blocked);
                entry.ovr.setTransparency(1.0f - opacity);
                // Marking the image loaded is what later lets this tile cover or block others, and
                // the lower missing count may move the layer out of LOADING.
                entry.imageLoaded = true;
                entry.state = TileState.READY;
                numTargetTilesMissing--;

                // Releases the supertile that covered this tile, which may remove it and reveal
                // the siblings it was hiding.
                if ( entry.coveringTile != null ) {
                    clearCoveringTileRequest(entry.coveringTile);
                    entry.coveringTile = null;
                }
                clearSubtiles(id);
                Log.d(TAG, String.format("(%1$s) Added: %2$d, %3$d, %4$d [%5$s]", prod.code, id.level, id.x, id.y, (blocked ? "blocked" : "visible")));
                updateTileLoaderState();
            } else {
                logTileAction(id, "followup: ignored");
                entry.state = TileState.INIT;
                entry.ovr.remove();
                entry.ovr = null;
            }
        }

        // REQUIRES: monitor held
        public synchronized boolean isTimeSyncReady()
        {
            // Ready when there is no view, no pending frame, or every target tile of the pending
            // frame has arrived.
            return ( tileView == null || fetchTime == displayTime || timeSyncReady);
        }

        // REQUIRES: monitor held
        public synchronized void syncTime() {
            // Swaps the preloaded frame in: for each target tile, the current overlay is removed
            // and nextOvr, if any, takes its place at the configured opacity, while target tiles
            // without a next overlay become empty. Every non-target entry, including covering
            // supertiles, is discarded. Setting displayTime to fetchTime ends the ADVANCING state.
            if ( tileView != null && fetchTime != displayTime && timeSyncReady) {
                final Set<Map.Entry<TileId, TileCacheEntry>> entrySet = tileCache.entrySet();

                for ( final Iterator<Map.Entry<TileId, TileCacheEntry>> iter = entrySet.iterator(); iter.hasNext(); ) {
                    final Map.Entry<TileId, TileCacheEntry> kv = iter.next();
                    final TileId id = kv.getKey();
                    final TileCacheEntry entry = kv.getValue();

                    if ( isTargetTile(id) ) {
                        if ( entry.ovr != null )
                            entry.ovr.remove();
                        if ( entry.nextOvr != null ) {
                            // A tile that had no image before now has one, so it no longer counts
                            // as missing.
                            if ( !entry.imageLoaded )
                                numTargetTilesMissing--;
                            entry.ovr = entry.nextOvr;
                            entry.nextOvr = null;
                            entry.ovr.setVisible(true);
                            entry.ovr.setTransparency(1.0f - opacity);
                            entry.imageLoaded = true;
                            entry.state = TileState.READY;
                        } else {
                            entry.imageLoaded = false;
                            entry.ovr = null;
                        }
                    } else {
                        entry.dispose();
                        iter.remove();
                    }
                }
                displayTime = fetchTime;
            }
        }

        public synchronized void updateOpacity(float opacity) {
            this.opacity = opacity;
            // Only READY overlays change here; PRELOADED ones keep 0.99 transparency until shown,
            // and then take the stored opacity.
            for ( TileCacheEntry entry : tileCache.values() ) {
                if ( entry.state == TileState.READY && entry.ovr != null )
                    entry.ovr.setTransparency(1.0f - opacity);
            }
        }

        // REQUIRES: monitor held
        public synchronized boolean isTimeInSync() {
            return (tileView == null || displayTime == fetchTime);
        }

        public synchronized void doReport() {
            // Logs one line per entry with its state, [T] for a target tile, [I] for a loaded
            // image and [O] when ovr exists.
            final Set<Map.Entry<TileId, TileCacheEntry>> entrySet = tileCache.entrySet();

            for ( final Iterator<Map.Entry<TileId, TileCacheEntry>> iter = entrySet.iterator(); iter.hasNext(); ) {
                final Map.Entry<TileId, TileCacheEntry> kv = iter.next();
                final TileId id = kv.getKey();
                final TileCacheEntry entry = kv.getValue();

                String logmsg =
                        String.format("(%1$s) %2$s %3$s %4$s %5$s %6$s",
                                prod.code, id, entry.state,
                                isTargetTile(id) ? "[T]" : "-",
                                entry.imageLoaded ? "[I]" : "-",
                                entry.ovr != null ? "[O]" : "-");
                Log.i(TAG, logmsg);
            }
        }

        // REQUIRES: monitor held
        public synchronized TileLoaderState getTileLoaderState() {
            TileLoaderState state;
            // LOADING wins whenever any target tile lacks an image; otherwise the layer is
            // ADVANCING while a new frame is preloaded, and IDLE after that.
            if ( numTargetTilesMissing > 0 ) {
                if ( prod != null )
                    Log.d(TAG, String.format("(%1$s) Waiting for %2$d tiles", prod.code, numTargetTilesMissing));
                state = TileLoaderState.LOADING;
            } else if ( tileView != null && fetchTime != displayTime )
                state = TileLoaderState.ADVANCING;
            else
                state = TileLoaderState.IDLE;
            return state;
        }
    };

    // ------------------------------------------------------------------------

    private static final Product alertsPoly = new Product(0, 0,
            "alert-poly", "Standard-Mercator");


    private static final String TAG = "BaronWx:Tiles";

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the manager.
     */
    private final Handler handler = new Handler();
    private final TileCacheDatabase tileCacheDb;
    private final AlertColorsTable alertColors;
    /**
     * DEFAULT fetches time-stamped tiles and MAPS fetches untimed merged tiles with the row
     * flipped; with any other value fetchTile returns null.
     */
    private BaronWebConnector.TargetServer serverType = BaronWebConnector.TargetServer.DEFAULT;

    // The base amount to pad the bottom of the displayed map by, in pixels.
    private int baselinePadding;


    /**
     * Index into timeSteps of the frame on screen.
     */
    private int displayIndex = 0;
    /**
     * Index 0 is the primary product and index 1 the secondary; the default z-indexes of 0.4 and
     * 0.3 draw the primary above the secondary until setZIndex changes them.
     */
    private final TileDisplayCache[] tileDisplayCacheList = new TileDisplayCache[] {
        new TileDisplayCache(0.4f),
        new TileDisplayCache(0.3f)
    };

    private boolean doTimeLapse = false;
    private TileLoaderState tileLoaderState = TileLoaderState.UNKNOWN;
    private TileManagerStateListener tileLoaderStateListener = null;
    private final LapseTask lapseTask = new LapseTask();
    private GoogleMap gmap;
    private View rootView;
    private boolean disposed;
    /**
     * Screen density factor; alert polygon outlines are drawn 2 * scale pixels wide.
     */
    private float scale;

    private String primaryProductCode;
    private String secondaryProductCode;
    private String primaryProductConfig;
    private String secondaryProductConfig;
    private float primaryProductOpacity;
    private float secondaryProductOpacity;
    private float primaryProductZIndex;
    private float secondaryProductZIndex;
    /**
     * Revision handed to the last index fetch; a change makes that fetch purge the tile database
     * if the revision stored there differs.
     */
    private int currentProductConfigRevision = -1;


    /**
     * Allows one index fetch at a time; it is cleared in onPostExecute.
     */
    private boolean indexRefreshInProgress = false;
    /**
     * Primary timestamp of the frame on screen, reported to the listener.
     */
    private long primaryTime = 0;

    private boolean doPolygons;
    private boolean doLapseSync;
    private int timeLapseDelta;
    private int pastFrames;
    private int futureFrames;

    /**
     * Per-layer cap on concurrent fetch tasks: 3 when two products share the pool, 6 when only the
     * primary is set.
     */
    private int maxWorkerTasksPerProduct = 3;

    /**
     * Frames built by TileProductInstanceFetchTask in ascending time; null until the first fetch
     * completes and again after each product change.
     */
    private TimeStepInfo[] timeSteps;

    private float polygonsZIndex = 0.9f;

    // Additional bias applied to transparency values as they pertain to zoom factor.
    private final static int DEFAULT_TRANSPARENCY_BIAS = 50;
    private int transparencyBias = DEFAULT_TRANSPARENCY_BIAS;

    // Cache of fetch tile tasks for reuse
    private final Util.Factory<TileFetchTask> factory = new TileFetchTaskFactory();
    private final Util.Cache<TileFetchTask> taskCache =
            new Util.Cache<TileFetchTask>(6, factory);

    private ScheduledThreadPoolExecutor executor;

    /**
     * Alert set last chosen for display, redrawn by setMap and setVisible.
     */
    private AlertGraphic[] currentAlertGraphics = null;
    /**
     * Polygons on the map, keyed by the MD5 digest of colour and points, so an alert unchanged
     * between frames keeps its polygon instead of being redrawn.
     */
    private HashMap<BigInteger, DisplayedAlertPolygon> displayedAlertPolygons = new HashMap<BigInteger, DisplayedAlertPolygon>();

    private final AlertGraphicCache alertGraphicCache = new AlertGraphicCache();

    /** Initialize a Tile Manager to display maps on the given GoogleMap */
    public void setMap(GoogleMap map, View rootView, int baselinePadding, float scale) {
        // With a null map, every layer drops its view and all polygons are removed; otherwise
        // tiles are requested for the current camera and the alert polygons are redrawn.
        // updateTiles does nothing until a map and root view are set here.
        this.gmap = map;
        this.rootView = rootView;
        this.baselinePadding = baselinePadding;
        this.scale = scale;
        if ( gmap == null ) {
            for ( TileDisplayCache tdc : tileDisplayCacheList )
                tdc.setTileView(null);
            drawPolygons(null);
        } else {
            CameraPosition pos = gmap.getCameraPosition();
            updateTiles(pos);
            drawPolygons(currentAlertGraphics);
        }
    }

    // REQUIRES: mainloop
    private void doTimeSync() {
        // Swaps only when every layer is ready, so both products always change frame together; the
        // frame's alert polygons are shown and the listener is told the new position.
        if(timeSteps == null || displayIndex < 0 || displayIndex >= timeSteps.length)
            return;

        for ( final TileDisplayCache tdc: tileDisplayCacheList ) {
            if ( !tdc.isTimeSyncReady() )
                return;
        }

        for ( final TileDisplayCache tdc: tileDisplayCacheList )
            tdc.syncTime();
        AlertGraphic[] alertGraphics = timeSteps[displayIndex].alertGraphics;
        setPolygons(alertGraphics);
        if ( tileLoaderStateListener != null )
            tileLoaderStateListener.onDisplayTimeChanged(primaryTime, displayIndex, timeSteps.length);
        updateTileLoaderState();
    }


    private static double wrapLongitude(double lon) {
        // Brings a value back into -180..180 by one turn, e.g. 190 becomes -170; inputs must lie
        // within one turn of that range.
        if (lon < -180)
            lon = lon + 360;
        else if (lon > 180)
            lon = lon - 360;
        return lon;
    }

    private static double unwrapLongitude(double lon, double centerLon) {
        // Shifts lon by 360 so it lies within 180 degrees of centerLon, e.g. with a centre of 170,
        // a corner at -175 becomes 185, keeping the corners of a view across the antimeridian in
        // one continuous range.
        if (lon > centerLon + 180)
            lon = lon - 360;
        else if (lon < centerLon - 180)
            lon = lon + 360;
        return lon;
    }

    private static final Point origin = new Point(0, 0);

    private LatLngBounds calcVisibleRegion() {
        // Projects the four view corners, with the height reduced by the bottom padding, to LatLng
        // and takes the minimum and maximum latitude and unwrapped longitude, then wraps both
        // longitudes back. For a view across the antimeridian, lon0 ends east of lon1, e.g. 170
        // and -175, which updateTiles detects as x0 > x1.
        Projection proj = gmap.getProjection();
        View v = rootView;
        int w = v.getWidth();
        int h = v.getHeight() - baselinePadding;
        Point viewCenter = new Point(w / 2, h / 2);
        double centerLon = proj.fromScreenLocation(viewCenter).longitude;

        final Point[] viewCorners = new Point[]{
                new Point(w, 0),
                new Point(w, h),
                new Point(0, h)
        };

        LatLng c = proj.fromScreenLocation(origin);
        double lat0, lat1;
        lat0 = lat1 = c.latitude;
        double lon0, lon1;
        lon0 = lon1 = unwrapLongitude(c.longitude, centerLon);

        for (Point p: viewCorners) {
            c = proj.fromScreenLocation(p);
            double lat = c.latitude;
            double lon = unwrapLongitude(c.longitude, centerLon);

            if (lat < lat0)
                lat0 = lat;
            else if (lat > lat1)
                lat1 = lat;

            if (lon < lon0)
                lon0 = lon;
            else if (lon > lon1)
                lon1 = lon;
        }
        lon0 = wrapLongitude(lon0);
        lon1 = wrapLongitude(lon1);

        return new LatLngBounds(
                new LatLng(lat0, lon0),
                new LatLng(lat1, lon1));
    }

    /**
     * Inclusive tile rectangle x0..x1, y0..y1 at one zoom; x0 is negative when the view crosses
     * the antimeridian, and equals lets setTileView skip views that did not change.
     */
    private static final class TileView {
        public final int x0;
        public final int y0;
        public final int x1;
        public final int y1;
        public final int zoom;

        public TileView(int x0, int y0, int x1, int y1, int zoom) {
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
            this.zoom = zoom;
        }

        @Override
        public boolean equals(Object obj) {
            if ( obj instanceof TileView ) {
                TileView v = (TileView)obj;
                return ( x0==v.x0 && x1==v.x1 && y0 == v.y0 && y1 == v.y1 && zoom == v.zoom);
            }
            return false;
        }
    }

    public void updateTiles(CameraPosition pos) {
        // Requires setMap to have supplied a map and a root view.
        if ( gmap == null || rootView == null )
            return;

        LatLngBounds bounds = calcVisibleRegion();
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;

        for ( TileDisplayCache tdc : tileDisplayCacheList ) {
            float resolutionBias = tdc.getResolutionBias();
            // Rounds camera zoom minus the layer's bias to the nearest level, e.g. zoom 6.6 with
            // bias 0 gives level 7, and clamps it at 0.
            int zoomLevel = (int) (pos.zoom - resolutionBias + 0.5);
            if (zoomLevel < 0)
                zoomLevel = 0;

            GlobalMercator.Point swTile = GlobalMercator.getTileGridCoords(sw.latitude, sw.longitude, zoomLevel);
            GlobalMercator.Point neTile = GlobalMercator.getTileGridCoords(ne.latitude, ne.longitude, zoomLevel);

            // Correct for longitude wrap
            double x0 = swTile.x;
            double x1 = neTile.x;
            // For a wrapped view, the west edge lies east of the east edge; subtracting the grid
            // width makes x0 negative so x0..x1 is one continuous range, e.g. at zoom 3, x0 7 and
            // x1 1 become -1..1.
            if (x0 > x1) {
                int numCols = 1 << zoomLevel;
                x0 = Math.floor(x0 - numCols);  // so we will get all negative x values
            }
            TileView tv = new TileView((int) x0, (int) swTile.y, (int) x1, (int) neTile.y, zoomLevel);
            tdc.setTileView(tv);
        }
    }

    byte[] fetchTile(TileRequest tile) throws IOException {
        // Runs on a worker thread. Without a database reservation it returns null, and the
        // reservation is released in finally on both server paths. Each path returns a tile from
        // the local database when present, keyed by product id, level, both times and x/y, and
        // otherwise requests the PNG and stores any result; null is returned when the request
        // yields nothing.
        DatabaseReservationCounter.Reservation res = tileCacheDb.getReservation();
        if ( res == null )
            return null;
        if ( serverType == BaronWebConnector.TargetServer.DEFAULT) {
            try {
                byte[] blob = tileCacheDb.getTile(tile.prod.id, tile.tileId.level, tile.timeStamp, tile.validTime,
                        tile.tileId.x, tile.tileId.y);
                if ( blob != null )
                    return blob;

                String timestamp;
                String params;
                // When the product has a valid time, that time goes in the path and the frame
                // timestamp goes in the valid_time parameter; otherwise the frame timestamp goes
                // in the path with no parameters.
                if ( tile.validTime > 0 ) {
                    timestamp = BaronTextProducts.xmlDateTimeFormat.format(new Date(tile.validTime));
                    params = "valid_time=" + BaronTextProducts.xmlDateTimeFormat.format(new Date(tile.timeStamp));
                } else {
                    timestamp = BaronTextProducts.xmlDateTimeFormat.format(new Date(tile.timeStamp));
                    params = "";
                }
                // Locale.US keeps the numbers in ASCII digits whatever the device locale.
                String request = String.format(Locale.US, "tms/1.0.0/%1$s+%2$s+%3$s/%4$d/%5$d/%6$d.png",
                        tile.prod.code,
                        tile.prod.config,
                        timestamp,
                        tile.tileId.level,
                        tile.tileId.x,
                        tile.tileId.y);
                blob = webApi.fetchBlob(request, params);
                if ( blob != null ) {
                    tileCacheDb.putTile(tile.prod.id, tile.tileId.level, tile.timeStamp, tile.validTime,
                            tile.tileId.x, tile.tileId.y, blob);
                }
                return blob;
            } finally {
                res.release();
            }
        } else if ( serverType == BaronWebConnector.TargetServer.MAPS ) {
            try {
                byte[] blob = tileCacheDb.getTile(tile.prod.id, tile.tileId.level, tile.timeStamp, tile.validTime,
                        tile.tileId.x, tile.tileId.y);
                if ( blob != null )
                    return blob;
                int ymax = (1 << tile.tileId.level);
                // Flips the row to count from the other edge of the grid, e.g. level 3 row 2
                // becomes 8 - 2 - 1 = 5.
                int y = ymax - tile.tileId.y - 1;
                String request = String.format(Locale.US, "merged_baronweather/%d/%d/%d.png",
                        tile.tileId.level,
                        tile.tileId.x,
                        y);
                blob = webApi.fetchBlob(request, null, serverType);
                if ( blob != null ) {
                    tileCacheDb.putTile(tile.prod.id, tile.tileId.level, tile.timeStamp, tile.validTime,
                            tile.tileId.x, tile.tileId.y, blob);
                }
                return blob;
            } finally {
                res.release();
            }
        }
        return null;
    }

    private TileProductInstance fetchProductInstance(Product prod) {
        // Asks for a page of 30 instance records, sorts them newest first and builds a
        // TileProductInstance from them; returns null for an empty list or an IOException, and
        // callers treat null as no instances.
        TileProductInstance instance = null;
        try {
            String metaUrl = String.format("meta/tiles/product-instances/%1$s/%2$s", prod.code, prod.config);
            BaronTextProducts.ImageTimeSpec[] timeList = webApi.fetchJson(metaUrl, "page_size=30",
                    BaronTextProducts.ImageTimeSpec[].class);
            if ( timeList.length != 0 ) {
                // Newest instance first
                Arrays.sort(timeList, new Comparator<BaronTextProducts.ImageTimeSpec>() {
                    @Override
                    public int compare(BaronTextProducts.ImageTimeSpec lhs, BaronTextProducts.ImageTimeSpec rhs) {
                        return rhs.time.compareTo(lhs.time);
                    }
                });
                instance = new TileProductInstance(timeList);
            }
        } catch ( IOException ex ) {
            Log.e(TAG, "Failed to fetch product instance: " + ex.getMessage());
        }
        return instance;
    }

    /**
     * Copy of what a worker fetches, taken when the request is handed out; the product and
     * timestamp are compared later to drop stale results.
     */
    private static class TileRequest {
        public final Product prod;
        public final TileId tileId;
        public final long timeStamp;
        public final long validTime;

        public TileRequest(Product prod, TileId id, long ts, long vt) {
            this.prod = prod;
            this.tileId = id;
            this.timeStamp = ts;
            this.validTime = vt;
        }
    }

    /** Represents an individual Mercator tile on a given scale level. */
    private static class TileId implements Comparable<TileId> {
        public final int level;
        public final int x;
        public final int y;

        public TileId(final int initLevel, final int initX, final int initY) {
            this.level = initLevel;
            this.x = initX;
            this.y = initY;
        }

        @Override
        public int compareTo(final TileId other) {
            if ( this.level == other.level )
                if ( this.x == other.x )
                    return this.y - other.y;
                else
                    return this.x - other.x;
            else
                return this.level - other.level;
        }

        @Override
        public boolean equals(final Object o) {
            if ( o instanceof TileId ) {
                TileId other = (TileId) o;
                return level == other.level && x == other.x && y == other.y;
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            return level ^ x ^ y;
        }

        @Override
        public String toString()
        {
            return String.format(Locale.US, "( %1$d, %2$d, %3$d )", level, x, y);
        }

    }

    /**
     * Sorted times available for a product. If the newest record lists valid_times, those become
     * the timestamps and the record's own time becomes validtime; otherwise the times of all
     * records are the timestamps and validtime is zero. current holds the position of the anchor
     * frame from the last getFrames call, -1 before any.
     */
    public static class TileProductInstance {
        public final long validtime;
        public final long[] timestamps;
        public int current;

        public TileProductInstance(BaronTextProducts.ImageTimeSpec[] spec) {
            if ( spec[0].valid_times != null ) {
                this.validtime = spec[0].time.getTime();
                this.timestamps = new long[spec[0].valid_times.length];
                for ( int i = 0; i < spec[0].valid_times.length; ++i )
                    this.timestamps[i] = spec[0].valid_times[i].getTime();
                Arrays.sort(this.timestamps);
            } else {
                this.validtime = 0;
                this.timestamps = new long[spec.length];
                for ( int i = 0; i < spec.length; ++i )
                    this.timestamps[i] = spec[i].time.getTime();
                Arrays.sort(this.timestamps);
            }
            this.current = -1;  // indicates no current
        }

        // Given a timestamp, finds the closest item and returns the INDEX.
        // If time is earlier than first available, we return the first available.
        // If the value is later than our last item, then we return the last entry.
        int findClosestMatch(long target) {
            int index = Arrays.binarySearch(this.timestamps, target);
            if ( index < 0 ) {
                // On a miss, binarySearch returns -(insertion point) - 1, and the insertion point
                // is the first larger entry. Between two entries the nearer wins, with ties going
                // to the earlier one: with timestamps 100 and 200 and a target of 150, the index
                // goes from 1 to 0.
                index = -index - 1;
                if ( index <= 0 )
                    index = 0;
                else if ( index >= this.timestamps.length )
                    index = this.timestamps.length - 1;
                else {
                    // We went in the middle of the range. Check to see if input or lower value is closer.
                    double d0 = Math.abs(this.timestamps[index-1] - target);
                    double d1 = Math.abs(this.timestamps[index] - target);
                    if ( d0 <= d1 )
                        --index;
                }
            }
            return index;
        }

        // Finds up to N frames into the past before index now, spaced by delta milliseconds.
        // If result is not null, the matched timestamps are written into it.
        // Note The current frame should not be counted when specifying nframes.
        // Returns number of matched entries.
        int calculatePast(int nframes, int now, long delta, long[] result) {
            int index = now-1;
            int ncount = 0;
            long target = timestamps[now] - delta;
            Log.d(TAG, String.format("calculatePast for %s at %d with delta %d",
                    BaronTextProducts.xmlDateTimeFormat.format(new Date(this.timestamps[now])),
                    now, delta));
            // Each step scans backwards from the last match for the entry nearest the target,
            // stopping once an entry is older than the target, then aims delta before the match.
            // Example: timestamps 0, 5, 10, 15, 20, now 4, delta 10, two frames: target 10 matches
            // index 2, then target 0 matches index 0, giving result [0, 10].
            for ( int n = nframes-1; n >= 0 && index >= 0; --n, --index ) {
                long min = Long.MAX_VALUE;
                for ( int i = index; i >= 0; --i ) {
                    long d1 = Math.abs(this.timestamps[i] - target);
                    if ( d1 < min ) {
                        min = d1;
                        index = i;
                    }
                    if ( timestamps[i] < target )
                        break;
                }
                Log.d(TAG, String.format("Match %s. Found %s at %d",
                        BaronTextProducts.xmlDateTimeFormat.format(new Date(target)),
                        BaronTextProducts.xmlDateTimeFormat.format(new Date(this.timestamps[index])),
                        index));

                target = timestamps[index] - delta;
                if ( result != null )
                    result[n] = this.timestamps[index];
                ++ncount;
            }
            return ncount;
        }

        // Finds up to N frames into the future after index now, spaced by delta milliseconds.
        // If result is not null, the matched timestamps are written into it starting at offset.
        // Returns number of matched entries.
        int calculateFuture(int nframes, int now, long delta, int offset, long[] result) {
            int index = now+1;
            int ncount = 0;
            long target = this.timestamps[now] + delta;
            Log.d(TAG, String.format("calculateFuture for %s at %d with delta %d",
                    BaronTextProducts.xmlDateTimeFormat.format(new Date(this.timestamps[now])),
                    now, delta));
            // Mirror of calculatePast moving forward. Example: timestamps 0, 5, 10, 15, 20, now 0,
            // delta 10, two frames: target 10 matches index 2 and target 20 matches index 4,
            // written at offset and offset + 1.
            for ( int n = 0; n < nframes && index < this.timestamps.length; ++n, ++index ) {
                long min = Long.MAX_VALUE;
                for ( int i = index; i < this.timestamps.length; ++i ) {
                    long d1 = Math.abs(this.timestamps[i] - target);
                    if ( d1 < min ) {
                        min = d1;
                        index = i;
                    }
                    if ( timestamps[i] > target )
                        break;
                }
                Log.d(TAG, String.format("Match %s. Found %s at %d",
                        BaronTextProducts.xmlDateTimeFormat.format(new Date(target)),
                        BaronTextProducts.xmlDateTimeFormat.format(new Date(this.timestamps[index])),
                        index));

                target = this.timestamps[index] + delta;
                if ( result != null )
                    result[n+offset] = this.timestamps[index];
                ++ncount;
            }
            return ncount;
        }

        // Given a number of frames, and the time interval in milliseconds between them,
        // return an array of usable frames around the frame closest to now.
        long[] getFrames(int npast, int nfuture, long delta) {
            int npastframes = 0;
            int nfutureframes = 0;
            final long time = System.currentTimeMillis();
            // The anchor frame is the one nearest the current system time, so the same instance
            // can give different frames from call to call.
            final int now = findClosestMatch(time);

            // Putting it all together :
            //
            // 1. If the current frame is later than now, then we want past frames below it, and also it
            //    counts as part of our future frames unless we ask for no future frames.
            //
            // 2. If the current frame is earlier than now, then the current frame should count as part
            //    of our past frames unless we ask for no past frames.

            if ( npast > 0 )
                npastframes = calculatePast((timestamps[now] >= time && nfuture != 0 ? npast : npast-1), now, delta, null);
            // Example: npast 3 and nfuture 2 with the anchor later than now asks for 3 past and 1
            // future frame, since the anchor counts as future; the array then holds up to 3 + 1 +
            // 1 = 5 frames, and with npast and nfuture both zero it holds only the anchor.
            if ( nfuture > 0 )
                nfutureframes = calculateFuture((timestamps[now] <= time && npast != 0 ? nfuture : nfuture-1), now, delta, 0, null);
            Log.d(TAG, String.format("Found %d past and %d future frames", npastframes, nfutureframes));

            // Allocate output range and fill it
            final long[] frames = new long[npastframes + nfutureframes + 1];
            // The first pass only counted with a null array; this pass repeats it with the same
            // inputs to fill the array, so it matches the same entries.
            if ( npastframes > 0 )
                calculatePast(npastframes, now, delta, frames); // fill in range entries
            // Marks where the anchor sits in the output; matchFrames takes it as now.
            current = npastframes;  // store current frame within range
            frames[npastframes] = timestamps[now];
            if ( nfutureframes > 0 )
                calculateFuture(nfutureframes, now, delta, npastframes+1, frames);
            return frames;
        }

        void debugTimestamps(String text, long[] timestamps) {
            Log.d(TAG, text);
            for ( int n = 0; n < timestamps.length; ++n )
                Log.d(TAG, String.format("%d - %s", n, BaronTextProducts.xmlDateTimeFormat.format(new Date(timestamps[n]))));
        }

        // For each time stamp in target, returns the matching timestamp of this instance.
        // The result has length target.length.
        // If sync is false, every entry is the latest timestamp.
        // Otherwise each entry is the latest timestamp not after the target, and the
        // entry at index now is the latest timestamp.
        long[] matchFrames(long[] target, int now, boolean sync) {
            long[] frames = new long[target.length];
            Arrays.fill(frames, this.timestamps[this.timestamps.length-1]);
            debugTimestamps("Target:", target);
            if ( sync ) {
                // Both arrays are walked once: index only moves forward, and each target takes the
                // entry just before the first entry later than it, while targets later than every
                // entry keep the latest. Example: timestamps 10, 20, 30 and targets 15, 25, 35
                // give 10, 20, 30.
                for ( int n = 0, index = 1; n < frames.length; ++n  ) {
                    for ( int i = index; i < this.timestamps.length; ++i ) {
                        if ( timestamps[i] > target[n] ) {
                            index = i;
                            frames[n] = timestamps[index-1];
                            break;
                        }
                    }
                }
                frames[now] = timestamps[this.timestamps.length-1];
            }
            debugTimestamps("Matched", frames);
            return frames;
        }
    }

    /**
     * One animation frame: vt0 and ts0 for the primary layer, vt1 and ts1 for the secondary (zero
     * when absent, which setDisplayTimeIndex skips), plus the alert polygons with their timestamp.
     */
    private static class TimeStepInfo {
        public final long vt0;
        public final long ts0;
        public final long vt1;
        public final long ts1;
        public final AlertGraphic[] alertGraphics;
        public final long alertTimestamp;

        public TimeStepInfo(long vt, long ts) {
            vt0 = vt;
            ts0 = ts;
            vt1 = 0;
            ts1 = 0;
            alertGraphics = null;
            alertTimestamp = 0;
        }

        public TimeStepInfo(long vt0, long ts0, long vt1, long ts1) {
            this.vt0 = vt0;
            this.ts0 = ts0;
            this.vt1 = vt1;
            this.ts1 = ts1;
            alertGraphics = null;
            alertTimestamp = 0;
        }

        public TimeStepInfo(long vt0, long ts0, long vt1, long ts1, AlertGraphic[] alertGraphics, long alertTimestamp) {
            this.vt0 = vt0;
            this.ts0 = ts0;
            this.vt1 = vt1;
            this.ts1 = ts1;
            this.alertGraphics = alertGraphics;
            this.alertTimestamp = alertTimestamp;
        }
    }

    /**
     * Takes the database reservation on the main thread in onPreExecute, then in the background
     * passes the oldest frame still in use to purgeTiles; without a reservation nothing is purged.
     */
    private class TileCacheDbPurgeTask extends AsyncTask<Void, Void, Void> {
        DatabaseReservationCounter.Reservation res = null;
        int productID;
        long oldestTimestamp;
        long oldestValidTime;

        public TileCacheDbPurgeTask(int id, long ts, long vt) {
            this.productID = id;
            this.oldestTimestamp = ts;
            this.oldestValidTime = vt;
        }

        @Override
        protected void onPreExecute() {
            res = tileCacheDb.getReservation();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if ( res != null ) {
                try {
                    tileCacheDb.purgeTiles(productID, oldestTimestamp, oldestValidTime);
                } finally {
                    res.release();
                }
            }
            return null;
        }
    }

    /**
     * Builds timeSteps off the main thread. The products are captured at construction, so
     * onPostExecute can tell whether they changed in the meantime. The reservation passed in is
     * held for the whole run and released in onPostExecute.
     */
    private class TileProductInstanceFetchTask extends AsyncTask<Void, Void, TimeStepInfo[]> {
        private final int pastFrames;
        private final int futureFrames;
        private final long timeLapseDelta;
        private final Product prod0; // Primary
        private final Product prod1; // Secondary
        DatabaseReservationCounter.Reservation res = null;
        private final boolean checkRevision;
        private final boolean showPolygons;
        private final boolean lapseSync;

        TileProductInstanceFetchTask(DatabaseReservationCounter.Reservation res, boolean checkRevision, int pastFrames, int futureFrames, long delta, boolean lapseSync, boolean showPolygons) {
            this.prod0 = tileDisplayCacheList[0].getProduct();
            this.prod1 = tileDisplayCacheList[1].getProduct();
            this.res = res;
            this.checkRevision = checkRevision;
            this.pastFrames = pastFrames;
            this.futureFrames = futureFrames;
            this.timeLapseDelta = delta;
            this.showPolygons = showPolygons;
            this.lapseSync = lapseSync;
        }

        @Override
        protected TimeStepInfo[] doInBackground(Void... arg0) {
            TimeStepInfo[] result = null;
            try {
                if ( checkRevision ) {
                    int prevRevision = tileCacheDb.getProductConfigRevision();
                    // A revision that differs from the one stored in the database purges every
                    // cached tile before new ones are fetched.
                    if ( prevRevision != prod0.configRevision ) {
                        tileCacheDb.purgeAllTiles();
                        tileCacheDb.setProductConfigRevision(prod0.configRevision);
                    }
                }
                TileProductInstance primary = fetchProductInstance(prod0);
                TileProductInstance secondary = null;
                TileProductInstance alert = null;
                if ( primary == null )
                    Log.w(TAG, "Primary product has no instances");
                else {
                    if ( prod1 != null )
                        secondary = fetchProductInstance(prod1);

                    if ( showPolygons )
                        alert = fetchProductInstance(alertsPoly);

                    // The primary frames drive everything: secondary and alert times are matched
                    // to them one to one, so all the arrays share the same length and order.
                    long[] primary_timestamps = primary.getFrames(pastFrames, futureFrames, timeLapseDelta);

                    if ( secondary == null ) {
                        if ( !showPolygons || alert == null ) {
                            result = new TimeStepInfo[primary_timestamps.length];
                            for ( int i = 0; i < result.length; ++i )
                                result[i] = new TimeStepInfo(primary.validtime, primary_timestamps[i]);
                        } else {
                            Log.d(TAG, "Alert match");
                            long[] alert_timestamps = alert.matchFrames(primary_timestamps, primary.current, lapseSync);
                            result = new TimeStepInfo[primary_timestamps.length];
                            for ( int i = 0; i < result.length; ++i ) {
                                // A null entry from the cache, left by malformed alert data, is
                                // stored as is, and showing that frame clears the polygons.
                                AlertGraphic[] ag = alertGraphicCache.fetch(alert_timestamps[i]);
                                result[i] = new TimeStepInfo(primary.validtime, primary_timestamps[i], 0, 0, ag, alert_timestamps[i]);
                            }
                        }
                    } else {
                        Log.d(TAG, "Secondary match");
                        long[] secondary_timestamps = secondary.matchFrames(primary_timestamps, primary.current, lapseSync);
                        if ( !showPolygons || alert == null ) {
                            result = new TimeStepInfo[primary_timestamps.length];
                            for ( int i = 0; i < result.length; ++i )
                                result[i] = new TimeStepInfo(primary.validtime, primary_timestamps[i], secondary.validtime, secondary_timestamps[i]);
                        } else {
                            Log.d(TAG, "Alert match");
                            long[] alert_timestamps = alert.matchFrames(primary_timestamps, primary.current, lapseSync);
                            result = new TimeStepInfo[primary_timestamps.length];
                            for ( int i = 0; i < result.length; ++i ) {
                                AlertGraphic[] ag = alertGraphicCache.fetch(alert_timestamps[i]);
                                result[i] = new TimeStepInfo(primary.validtime, primary_timestamps[i], secondary.validtime, secondary_timestamps[i], ag, alert_timestamps[i]);
                            }
                        }
                    }
                }
            } catch ( IOException ex ) {
                Log.e(TAG, "Error querying product instances: " + ex.getMessage());
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(final TimeStepInfo[] result) {
            // Cleared before any early return so a later refresh can start, and the reservation is
            // released even when the manager is already disposed.
            indexRefreshInProgress = false;
            this.res.release();
            if ( disposed )
                return;
            // Compared by identity: any setProducts call in between creates new Product objects,
            // even for the same codes, so this result is discarded and fetched again.
            if ( this.prod0 != tileDisplayCacheList[0].getProduct() || this.prod1 != tileDisplayCacheList[1].getProduct() )  {
                // Products were changed in the interim. Go back to square one.
                refreshTimestampIndex();
                return;
            }
            if ( result == null )
                return;
            timeSteps = result;
            // -1 selects the last frame in timeSteps.
            setDisplayTimeIndex(-1);

            // Purge cached tiles and alert graphics older than the oldest frame
            TimeStepInfo last = result[0];
            // Frames are in ascending time, so result[0] holds the oldest times still in use;
            // cached tiles and alert sets older than it can go.
            if ( last.ts0 != 0 ) {
                TileCacheDbPurgeTask purgeTask = new TileCacheDbPurgeTask(this.prod0.id, last.ts0, last.vt0);
                purgeTask.execute();
            }
            if ( last.ts1 != 0 ) {
                TileCacheDbPurgeTask purgeTask = new TileCacheDbPurgeTask(this.prod1.id, last.ts1, last.vt1);
                purgeTask.execute();
            }
            if ( last.alertTimestamp != 0 ) {
                alertGraphicCache.purge(last.alertTimestamp);
            }
        }
    };

    // REQUIRES: mainloop
    void refreshTimestampIndex() {
        // Starts at most one index fetch for the current products; it is skipped while one is
        // running, when there is no primary product, or when no database reservation is available.
        // A fetch that finds the products changed calls this again when it finishes.
        if ( indexRefreshInProgress )
            return;

        Product prod0 = tileDisplayCacheList[0].getProduct();
        if ( prod0 == null )
            return;

        DatabaseReservationCounter.Reservation res = tileCacheDb.getReservation();
        if ( res == null )
            return;

        AsyncTask<Void, Void, TimeStepInfo[]> task;
        task = new TileProductInstanceFetchTask(
                res,
                (prod0.configRevision != currentProductConfigRevision),
                pastFrames,
                futureFrames,
                timeLapseDelta,
                doLapseSync,
                doPolygons);

        // Updated before the task runs, so only the first refresh after a revision change asks for
        // the database check.
        currentProductConfigRevision = prod0.configRevision;
        indexRefreshInProgress = true;
        task.execute();
    }

    private void setDisplayTimeIndex(int index) {
        if(timeSteps == null)
            return;

        // A negative index selects the last frame and larger ones are clamped, e.g. index 9 with 5
        // frames shows frame 4. Each layer with a non-zero time is told to load it, and doTimeSync
        // swaps at once if everything is already loaded; otherwise the swap follows when the last
        // tile arrives.
        if(index < 0)
            displayIndex = timeSteps.length - 1;
        else
            displayIndex = Math.min(index, timeSteps.length -1);
        TimeStepInfo timeStep = timeSteps[displayIndex];
        if ( timeStep != null) {
            Log.i(TAG, String.format("Display time index: %1$d", displayIndex));

            primaryTime = timeStep.ts0;
            if ( timeStep.ts0 != 0 )
                tileDisplayCacheList[0].setDisplayTime(timeStep.ts0, timeStep.vt0);
            if ( timeStep.ts1 != 0 )
                tileDisplayCacheList[1].setDisplayTime(timeStep.ts1, timeStep.vt1);
            doTimeSync();
        }
    }

    private void advanceLapse() {
        if(timeSteps == null || timeSteps.length == 0)
            return;

        if ( doTimeLapse ) {
            // We must wait to advance for all tiles to be ready, otherwise, we have flickering
            // as we fetch tiles for missing displayIndex.
            if (!tileDisplayCacheList[0].isTimeInSync() || !tileDisplayCacheList[1].isTimeInSync())
                return;
            // Wraps to frame 0 after the last frame.
            ++displayIndex;
            if (displayIndex > timeSteps.length - 1 )
                displayIndex = 0;
            setDisplayTimeIndex(displayIndex);
        }
    }

    private int lapseDelay() {
        if ( timeSteps == null || timeSteps.length <= 0 )
            return 700;
        // Holds the last frame for 2000 ms and every other frame for 700 ms.
        return (displayIndex == timeSteps.length-1) ? 2000 : 700;
    }

    /**
     * Reposts itself while time-lapse is on; removing the callback, clearing doTimeLapse or
     * disposing the manager ends the chain.
     */
    private class LapseTask implements Runnable {
        public void run() {
            if ( doTimeLapse && !disposed ) {
                advanceLapse();
                handler.postDelayed(this, lapseDelay());
            }
        }
    };

    public void pause() {
        // Stops the lapse chain and the layers' fetching, while the overlays stay on the map.
        if ( doTimeLapse )
            handler.removeCallbacks(lapseTask);
        // disposed flag does not get set here.
        for ( TileDisplayCache tdc : tileDisplayCacheList )
            tdc.pause();
    }

    public void resume() {
        // Time-lapse restarts from frame 0, or else the last frame is shown; unpausing then lets
        // each layer's retry request its tiles again.
        if ( doTimeLapse ) {
            displayIndex = 0;
            lapseTask.run();
        } else
            setDisplayTimeIndex(-1);
        for ( TileDisplayCache tdc : tileDisplayCacheList )
            tdc.unpause();
    }

    public void close() {
        // disposed stops the lapse chain and makes a pending index fetch return without applying
        // its result, and a null executor stops requestTiles from submitting new tasks.
        disposed = true;
        for ( TileDisplayCache tdc : tileDisplayCacheList ) {
            tdc.stop();
            tdc.clear();
        }
        tileCacheDb.close();
        setPolygons(null);

        if ( executor != null ) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Worker loop: takes requests from its layer until none is left, fetches and decodes each
     * tile, and hands the bitmap with the tile's bounds back to the layer, or reports a failure.
     * One run can process many tiles, and the same object is reused for either layer through
     * setOwner.
     */
    private class TileFetchTask implements Runnable {
        private TileDisplayCache tileDisplayCache = null;
        
        public void setOwner(TileDisplayCache tdc) { tileDisplayCache = tdc; }

        @Override
        public void run() {
            for (;;) {
                TileRequest req = tileDisplayCache.getTileLoadRequest();
                if ( req == null )
                    break;
                final TileId id = req.tileId;
                byte[] blob;
                try {
                    Log.d(TAG, String.format("(%1$s) fetchTile: %2$d, %3$d, %4$d", req.prod.code, id.level, id.x, id.y));
                    blob = fetchTile(req);
                } catch ( IOException ex ) {
                    Log.e(TAG, String.format("(%1$s) %2$d, %3$d, %4$d: %5$s", req.prod.code, id.level, id.x, id.y, ex.getMessage()));
                    blob = null;
                }
                if ( blob == null ) {
                    Log.e(TAG, String.format("(%1$s) fetchTile failed: %2$d, %3$d, %4$d", req.prod.code, id.level, id.x, id.y));
                    tileDisplayCache.setFailed(req);
                } else {
                    Log.d(TAG, String.format("(%1$s) fetchTile OK: %2$d, %3$d, %4$d", req.prod.code, id.level, id.x, id.y));

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // For non-MAPS servers, a heap class below 64 MB decodes at half width and
                    // height, e.g. a 256-pixel tile becomes 128 pixels, a quarter of the memory.
                    if ( serverType != BaronWebConnector.TargetServer.MAPS ) {
                        if ( memoryClass < 64 )
                            opts.inSampleSize = 2;
                        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    }
                    final Bitmap bmp1 = BitmapFactory.decodeByteArray(blob, 0, blob.length, opts);
                    if ( bmp1 == null ) {
                        Log.e(TAG, String.format("(%1$s) decodeByteArray failed: %2$d, %3$d, %4$d", req.prod.code, id.level, id.x, id.y));
                        tileDisplayCache.setFailed(req);
                    } else {
                        // In grid terms, the tile's south-west corner is (x, y) and its north-east
                        // corner is (x + 1, y + 1).
                        GlobalMercator.LatLon sw = GlobalMercator.getTileCorner(
                                id.x, id.y, id.level);
                        GlobalMercator.LatLon ne = GlobalMercator.getTileCorner(
                                id.x + 1, id.y + 1, id.level);
                        LatLngBounds bounds = new LatLngBounds(
                                new LatLng(sw.lat, sw.lon),
                                new LatLng(ne.lat, ne.lon));
                        tileDisplayCache.finishTileLoad(req, bmp1, bounds);
                    }
                }
            }
        }
    }

    private class TileFetchTaskFactory implements Util.Factory<TileFetchTask> {

        @Override
        public TileFetchTask create() {
            return new TileFetchTask();
        }

        @Override
        public void recycle(TileFetchTask tileFetchTask) {

        }
    }

    private double calcBiasedTransparency(double trans, double bias) {
        // Generate the base log 0.5 of trans
        double a = Math.log(trans)/LN0_5;
        // Raise bias to the power of a to get biased value.
        return Math.pow(bias,a);
    }

    private boolean isVisible = true;

    public void setVisible(Boolean visible) {
        // Hiding sets both layers to opacity 0 and removes the polygons, but keeps the stored
        // opacities, so showing again restores them.
        if(visible) {
            tileDisplayCacheList[0].updateOpacity(primaryProductOpacity);
            tileDisplayCacheList[1].updateOpacity(secondaryProductOpacity);
            drawPolygons(currentAlertGraphics);
        } else {
            tileDisplayCacheList[0].updateOpacity(0);
            tileDisplayCacheList[1].updateOpacity(0);
            drawPolygons(null);
        }
        isVisible = visible;
    }

    public void setOpacity(float opacity) {
        // One opacity is applied to both layers and remembered; while hidden, only the stored
        // value changes.
        if(isVisible) {
            tileDisplayCacheList[0].updateOpacity(opacity);
            tileDisplayCacheList[1].updateOpacity(opacity);
        }
        primaryProductOpacity = opacity;
        secondaryProductOpacity = opacity;
    }

    public void reloadTiles() {
        // Rebuilds the products from the stored settings, which also resets time-lapse and the
        // frames, then applies the current visibility again.
        if ( primaryProductCode != null || secondaryProductCode != null ) {
            drawPolygons(null);
            setProducts(primaryProductCode, primaryProductConfig, primaryProductOpacity,
                    primaryProductZIndex, doPolygons);
            setVisible(isVisible);
        }
    }

    public void setProducts(String primaryProductCode, String primaryProductConfig, float primaryProductOpacity, float primaryProductZIndex, boolean showPolygons) {
        // Configures the primary layer and, when a secondary code is set, the secondary layer too.
        // Time-lapse stops, and with zero past and future frames the index fetch yields a single
        // frame. Product ids are the codes' hashCode, used as database keys, and the config
        // revision is fixed at 1. Tiles are then requested for the current camera and a new frame
        // index is fetched.
        this.primaryProductCode = primaryProductCode;
        this.primaryProductConfig = primaryProductConfig;
        this.primaryProductOpacity = primaryProductOpacity;
        this.primaryProductZIndex = primaryProductZIndex;
        this.secondaryProductCode = secondaryProductCode;
        this.secondaryProductConfig = secondaryProductConfig;
        this.secondaryProductOpacity = secondaryProductOpacity;
        this.secondaryProductZIndex = secondaryProductZIndex;

        tileDisplayCacheList[0].setZIndex(this.primaryProductZIndex);
        tileDisplayCacheList[1].setZIndex(this.secondaryProductZIndex);

        int id;
        int secondaryId = -1;
        int currentProductConfigRevision = 1;
        id = primaryProductCode.hashCode();
        if ( secondaryProductCode != null && !secondaryProductCode.isEmpty())
            secondaryId = secondaryProductCode.hashCode();
        displayIndex = 0;
        if ( doTimeLapse )
            handler.removeCallbacks(lapseTask);
        doTimeLapse = false;
        doPolygons = showPolygons;
        doLapseSync = false;
        timeLapseDelta = 0;
        pastFrames = 0;
        futureFrames = 0;
        maxWorkerTasksPerProduct = 3;

        timeSteps = null;

        tileDisplayCacheList[0].setProduct(new Product(currentProductConfigRevision, id,
                primaryProductCode, primaryProductConfig), primaryProductOpacity, 0, 0);
        if(secondaryId == -1) {
            // With only one layer in use, the primary may run six fetch tasks instead of three,
            // and the alert polygons are cleared.
            maxWorkerTasksPerProduct = 6;
            tileDisplayCacheList[1].setProduct(null, 0, 0, 0);
            setPolygons(null);
        } else {
            tileDisplayCacheList[1].setProduct(new Product(currentProductConfigRevision,
                    secondaryId, secondaryProductCode, secondaryProductConfig), secondaryProductOpacity, 0, 0);
        }
        if (this.gmap != null) {
            CameraPosition pos = this.gmap.getCameraPosition();
            updateTiles(pos);
        }

        refreshTimestampIndex();
        updateTileLoaderState();
    }

    public String getValidTime() {
        if (tileDisplayCacheList[1].validTime > 0) {
            return BaronTextProducts.xmlDateTimeFormat.format(new Date(tileDisplayCacheList[0].validTime));
        } else {
            return BaronTextProducts.xmlDateTimeFormat.format(new Date(tileDisplayCacheList[0].fetchTime));
        }
    }

    public void setStyleMapsProduct(String primaryProductCode) {
        // Shows a single untimed product: no frame index is fetched, so timeSteps stays null.
        // requestTiles proceeds without a frame time only when serverType is MAPS.
        this.primaryProductCode = primaryProductCode;

        tileDisplayCacheList[0].setZIndex(0);
        displayIndex = 0;
        doTimeLapse = false;
        doPolygons = false;
        doLapseSync = false;
        timeLapseDelta = 0;
        maxWorkerTasksPerProduct = 6;

        timeSteps = null;

        tileDisplayCacheList[0].setProduct(new Product(1, primaryProductCode.hashCode(),
                primaryProductCode, null), 1.0f, 0, 0);
        tileDisplayCacheList[1].setProduct(null, 0, 0, 0);
        setPolygons(null);

        if (this.gmap != null) {
            CameraPosition pos = this.gmap.getCameraPosition();
            updateTiles(pos);
        }
        updateTileLoaderState();
    }

    public void setServer(BaronWebConnector.TargetServer serverType) {
        // Affects only fetches and tile arrivals from now on; tiles already shown are not fetched
        // again.
        this.serverType = serverType;
    }

    private void setPolygons(AlertGraphic[] graphics) {
        // Compared by reference, so the same cached array is not redrawn while a new array
        // triggers drawPolygons.
        if(graphics != currentAlertGraphics) {
            currentAlertGraphics = graphics;
            drawPolygons(graphics);
        }
    }

    /**
     * digest is the MD5 over colour and points, held as a BigInteger so it can serve as a HashMap
     * key with value equality.
     */
    private static class AlertGraphic {
        public final int color;
        public final List<LatLng> points;
        public final BigInteger digest;

        public AlertGraphic(int color, List<LatLng> points, byte[] digest) {
            this.color = color;
            this.points = points;
            this.digest = new BigInteger(digest);
        }
    }

    private static class DisplayedAlertPolygon {
        /**
         * Mark flag for drawPolygons: cleared on each call and set again for polygons that are
         * still wanted.
         */
        public boolean keep = true;
        public final Polygon polygon;

        public DisplayedAlertPolygon(Polygon p) {
            this.polygon = p;
        }
    }

    private void drawPolygons(AlertGraphic[] graphics) {
        // Mark and sweep: every shown polygon is first marked unused, those whose digest appears
        // again are kept, new ones are added, and the rest are removed. With a null array or no
        // map, all of them are removed.
        for ( DisplayedAlertPolygon g : displayedAlertPolygons.values() )
            g.keep = false;

        if ( gmap != null && graphics != null ) {
            for (AlertGraphic graphic : graphics) {
                final BigInteger key = graphic.digest;
                DisplayedAlertPolygon displayed = displayedAlertPolygons.get(key);
                if (displayed != null)
                    displayed.keep = true;
                else {
                    // The alert colour with its alpha replaced by 0x80, about half, e.g.
                    // 0xFFFF0000 fills as 0x80FF0000.
                    int fillColor = (graphic.color & 0x00FFFFFF) | 0x80000000;
                    Polygon polygon = gmap.addPolygon(new PolygonOptions()
                            .addAll(graphic.points)
                            .strokeColor(graphic.color)
                            .fillColor(fillColor)
                            .strokeWidth(2 * scale) // scaled to screen pixels
                            .zIndex(polygonsZIndex));

                    displayedAlertPolygons.put(key, new DisplayedAlertPolygon(polygon));
                }
            }
        }

        for ( Iterator<Map.Entry<BigInteger, DisplayedAlertPolygon>> it = displayedAlertPolygons.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<BigInteger, DisplayedAlertPolygon> entry = it.next();
            DisplayedAlertPolygon g = entry.getValue();
            if ( !g.keep ) {
                g.polygon.remove();
                it.remove();
            }
        }
    }

    /**
     * Alert polygon sets per timestamp, kept in time order so purge can stop at the first entry to
     * keep; the background fetch task and the main thread both use it, hence the synchronized
     * accessors.
     */
    private class AlertGraphicCache {
        private final TreeMap<Long, AlertGraphic[]> cache = new TreeMap<Long, AlertGraphic[]>();

        private synchronized AlertGraphic[] getCached(Long key) {
            return cache.get(key);
        }

        private synchronized void putCached(Long key, AlertGraphic[] val) {
            cache.put(key, val);
        }

        public AlertGraphic[] fetch(long ts) throws IOException {
            // On a cache miss, fetches the alerts for a fixed lat/lon box from the given time and
            // turns each polygon into LatLng points. Colour and coordinates are hashed as
            // zero-terminated strings, so identical alerts get identical digests. The list is
            // reversed before caching. Malformed data leaves the result null and caches nothing,
            // so the next call tries again.
            Long key = ts;
            AlertGraphic[] result = getCached(key);
            if ( result != null )
                Log.d(TAG, String.format("Using cached alert graphic %s",
                        BaronTextProducts.xmlDateTimeFormat.format(new Date(ts))));
            else {
                ArrayList<AlertGraphic> alertGraphics = new ArrayList<AlertGraphic>();

                result = null;
                try {
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    String requestedTime = BaronTextProducts.xmlDateTimeFormat.format(new Date(ts));
                    String params = "product=poly&n_lat=50.2&s_lat=20&w_lon=-117.7&e_lon=-67.6&text=0&from=" + requestedTime;
                    for (BaronTextProducts.AlertPolygon poly : webApi.fetchJson("reports/alert/poly/region.json",
                            params, BaronTextProducts.PolygonAlertInfo.class).alert.data) {
                        md5.reset();

                        int color = alertColors.get(poly.code);
                        // A code missing from the colour table gives -1, which as ARGB is opaque
                        // white.
                        md5.update(Integer.toString(color).getBytes());
                        md5.update((byte) 0);    // terminate with zero

                        float[][] coords = poly.geometry.coordinates;
                        final int numPoints = coords.length;
                        List<LatLng> points = new ArrayList<LatLng>(numPoints);
                        for (int j = 0; j < numPoints; ++j) {
                            float[] p = coords[j];
                            // Coordinates arrive as [longitude, latitude], the reverse of LatLng's
                            // order.
                            points.add(new LatLng(p[1], p[0]));

                            md5.update(Float.toString(p[0]).getBytes());
                            md5.update((byte) 0);    // terminate with zero
                            md5.update(Float.toString(p[1]).getBytes());
                            md5.update((byte) 0);    // terminate with zero
                        }
                        alertGraphics.add(new AlertGraphic(color, points, md5.digest()));
                    }
                    Collections.reverse(alertGraphics);
                    result = alertGraphics.toArray(new AlertGraphic[0]);
                    putCached(key, result);
                } catch (NullPointerException | ArrayIndexOutOfBoundsException ex) {
                    // Malformed alert data is silently ignored.
                } catch (NoSuchAlgorithmException ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
            return result;
        }

        public synchronized void purge(long purgeCutoff) {
            // Removes entries strictly older than purgeCutoff; ascending key order lets the loop
            // stop at the first entry it keeps.
            Log.d(TAG, String.format("AlertGraphicCache purge before %s",
                    BaronTextProducts.xmlDateTimeFormat.format(new Date(purgeCutoff))));
            Iterator<Map.Entry<Long, AlertGraphic[]>> iter = cache.entrySet().iterator();
            for ( ; iter.hasNext(); ) {
                Map.Entry<Long,AlertGraphic[]> entry = iter.next();
                if (entry.getKey() >= purgeCutoff)
                    break;
                Log.d(TAG, String.format("Purge AlertGraphic %s",
                        BaronTextProducts.xmlDateTimeFormat.format(new Date(entry.getKey()))));
                iter.remove();
            }

        }

    }

    /**
     * Alert codes mapped to ARGB colours, read once from an XML resource; unknown codes give -1.
     */
    private class AlertColorsTable {
        private final HashMap<String, Integer> colors = new HashMap<String, Integer>();

        public int get(String code) {
            Integer val = colors.get(code);
            return (val == null) ? -1 : val;
        }

        public AlertColorsTable(Context context) {
            Resources res = context.getResources();
            XmlResourceParser xpp = res.getXml(R.xml.alert_colors);
            // Any parse error is logged and leaves the table with whatever was read before it.
            try {
                for (int eventType = xpp.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if (xpp.getName().equals("Alert"))
                            readAlert(xpp);
                    }
                }
            }
            catch(Exception ex){
                Log.e(TAG, "Failed to read colors table");
            }
            finally
            {
                xpp.close();
            }
        }

        private void readAlert(XmlPullParser xpp) throws IOException, XmlPullParserException {
            // Reads from the current Alert start tag to its end tag, taking the text of its Code
            // and Color children. Long.decode accepts 0x and # prefixes, and intValue keeps the
            // low 32 bits, e.g. 0xFFFF0000 becomes an opaque red int. An Alert without a Code is
            // not stored.
            String thisTag = null;
            String code = null;
            int rgb = -1;
            for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    thisTag = xpp.getName();
                } else if(eventType == XmlPullParser.END_TAG) {
                    if (xpp.getName().equals("Alert"))
                        break;
                    thisTag = "";
                } else if(eventType == XmlPullParser.TEXT) {
                    if (thisTag.equals("Code"))
                        code = xpp.getText();
                    else if (thisTag.equals("Color"))
                        rgb = Long.decode(xpp.getText()).intValue();
                }
            }
            if ( code != null )
                colors.put(code, rgb);
        }
    }

    private void updateTileLoaderState() {
        // LOADING if there are no frames yet or either layer is loading, otherwise ADVANCING if
        // either layer is swapping frames, otherwise IDLE; the listener hears only changes.
        final TileLoaderState state0 = tileDisplayCacheList[0].getTileLoaderState();
        final TileLoaderState state1 = tileDisplayCacheList[1].getTileLoaderState();
        TileLoaderState state;
        if ( timeSteps == null || state0 == TileLoaderState.LOADING || state1 == TileLoaderState.LOADING )
            state = TileLoaderState.LOADING;
        else if ( state0 == TileLoaderState.ADVANCING || state1 == TileLoaderState.ADVANCING )
            state = TileLoaderState.ADVANCING;
        else
            state = TileLoaderState.IDLE;
        if ( state != tileLoaderState ) {
            tileLoaderState = state;
            if ( tileLoaderStateListener != null )
                tileLoaderStateListener.onTileLoaderStateChanged(state);
        }
    }

    public interface TileManagerStateListener {
        void onDisplayTimeChanged(long time, int index, int count);

        void onTileLoaderStateChanged(TileLoaderState state);
    }

    public void setTileLoaderStateListener(TileManagerStateListener listener) {
        tileLoaderStateListener = listener;
        // Resetting to UNKNOWN makes the next line report the current state to the new listener at
        // once.
        tileLoaderState = TileLoaderState.UNKNOWN;
        updateTileLoaderState();
    }

    public void setTimeLapseMode(boolean lapse) {
        // Turning lapse off jumps to the last frame; turning it on runs the first step at once,
        // and that step then reposts itself.
        if ( lapse != doTimeLapse ) {
            doTimeLapse = lapse;
            if ( !doTimeLapse )
                setDisplayTimeIndex(-1);
            else
                lapseTask.run();
        }
    }

    public enum TileLoaderState {
        UNKNOWN,
        IDLE,
        LOADING,
        ADVANCING
    }
}
