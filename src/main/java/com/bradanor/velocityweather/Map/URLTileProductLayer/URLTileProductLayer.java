/*
 * Overrides frame fetching. It picks the tile zoom nearest the screen's resolution and walks every
 * tile column and row covering the requested Web-Mercator box. Each tile is fetched synchronously
 * through the active Engine session and painted, scaled, into a bitmap the size of the frame. The
 * frame comes back as PNG bytes, or as null when no tile could be drawn.
 */
package com.bradanor.velocityweather.Map.URLTileProductLayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.Engine;
import com.bradanor.velocityweather.Core.Request;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayer;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * A TileProductLayer whose frames are put together from the product's 256-pixel TMS tiles
 * ("tms/1.0.0/{code}+{config}+{time}/{z}/{x}/{y}.png", rows counted from the south) instead of
 * one WMS image.
 */
public class URLTileProductLayer extends TileProductLayer {

    /**
     * Half the width of the Web-Mercator world in metres; x and y run from minus to plus this
     * value.
     */
    private static final double HALF_WORLD = 20037508.342789244;
    private static final int TILE_SIZE = 256;

    @Override
    public byte[] requestWMSFrame(PointF ne, PointF sw, int width, int height, String time) {
        // An empty frame has no pixel size to work from.
        if (width <= 0 || height <= 0) {
            return null;
        }
        double metersPerPixelX = (ne.x - sw.x) / width;
        double metersPerPixelY = (ne.y - sw.y) / height;
        // The zoom whose tiles are closest to one tile pixel per screen pixel
        int zoom = (int) Math.round(Math.log(2 * HALF_WORLD / (TILE_SIZE * metersPerPixelX)) / Math.log(2));
        zoom = Math.max(0, Math.min(zoom, 20));
        int tiles = 1 << zoom;
        double tileMeters = 2 * HALF_WORLD / tiles;

        // Columns are not clamped, because a view across the date line wraps; rows are clamped to
        // the grid.
        int minX = (int) Math.floor((sw.x + HALF_WORLD) / tileMeters);
        int maxX = (int) Math.floor((ne.x + HALF_WORLD) / tileMeters);
        int minY = Math.max(0, (int) Math.floor((sw.y + HALF_WORLD) / tileMeters));
        int maxY = Math.min(tiles - 1, (int) Math.floor((ne.y + HALF_WORLD) / tileMeters));

        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        boolean any = false;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                String path = String.format(Locale.US, "tms/1.0.0/%s+%s+%s/%d/%d/%d.png", getProductCode(),
                        getProductConfig(), time, zoom, ((x % tiles) + tiles) % tiles, y);
                // Blocks for each tile, one request after another.
                byte[] bytes = Engine.getInstance().activeSession().performSyncRequest(new Request(Request.RequestMethod.GET, path, null));
                Bitmap tile = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                if (tile != null) {
                    double west = x * tileMeters - HALF_WORLD;
                    // Rows count from the south, so the north edge of row y is the south edge of
                    // row y+1.
                    double north = (y + 1) * tileMeters - HALF_WORLD;
                    float left = (float) ((west - sw.x) / metersPerPixelX);
                    // Screen pixels grow downward, so top is measured from the box's north edge.
                    float top = (float) ((ne.y - north) / metersPerPixelY);
                    canvas.drawBitmap(tile, null, new RectF(left, top, (float) (left + tileMeters / metersPerPixelX),
                            (float) (top + tileMeters / metersPerPixelY)), null);
                    tile.recycle();
                    any = true;
                }
            }
        }
        byte[] result = null;
        // With no tile drawn, null is returned rather than a blank image.
        if (any) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.PNG, 100, stream);
            result = stream.toByteArray();
        }
        frame.recycle();
        return result;
    }
}
