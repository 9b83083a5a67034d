/*
 * Draws ship cluster icons as fixed bitmaps on a canvas over the map. All the work happens in the
 * constructor. For each cluster whose key ship lies inside the visible region, it picks a bitmap
 * sized by the cluster's member count, converts the ship position to screen pixels and records the
 * point with that count. onDraw then only blits the recorded bitmaps. Bitmaps are cached by count
 * and recycled when the view leaves the window.
 */
package com.bradanor.velocityweather.Map.Ships;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Pair;

import com.bradanor.velocityweather.Core.Ship;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View for animation of ships
 */

public final class ShipsAnimationView extends AnimationView {

    /**
     * One bitmap per distinct cluster size, shared by every cluster of that size; three clusters
     * of four ships load a single bitmap.
     */
    private Map<Integer, Bitmap> bitmaps = new HashMap<>();
    /**
     * Top-left screen corner of each icon paired with its cluster size, which is the key into
     * bitmaps.
     */
    private List<Pair<Point, Integer>> coordinates = new ArrayList<>();

    public ShipsAnimationView(Context context, Layer layer, Projection projection) {
        super(context, layer);
        Map<Integer, List<Integer>> clusteredPoints = ((ShipsLayer) layer).getClusters();
        List<Ship> ships = ((ShipsLayer) layer).getShips();
        LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
        for (Map.Entry<Integer, List<Integer>> entry : clusteredPoints.entrySet()) {
            // The cluster key is used as an index into the ship list, so every key must be a valid
            // position in that list.
            Ship ship = ships.get(entry.getKey());
            if ((ship != null) && bounds.contains(ship.getCoordinate())) {
                int count = entry.getValue().size();
                if (!bitmaps.containsKey(count)) {
                    Bitmap bitmap = ShipsResources.getBitmap(context, count);
                    bitmaps.put(count, bitmap);
                }

                Point point = projection.toScreenLocation(ship.getCoordinate());
                // Shifting left by half the width and up by the full height puts the icon's bottom
                // centre on the ship; a 40x50 bitmap for a ship at (200,300) is drawn from
                // (180,250).
                point.x -= bitmaps.get(count).getWidth() / 2;
                point.y -= bitmaps.get(count).getHeight();

                coordinates.add(new Pair<>(point, count));
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        for (Pair<Point, Integer> coordinate : coordinates) {
            Bitmap bitmap = bitmaps.get(coordinate.second);
            // After onDetachedFromWindow the bitmaps are recycled or cleared, and drawing skips
            // them instead of using a released bitmap.
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, coordinate.first.x, coordinate.first.y, null);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (Bitmap bitmap: bitmaps.values()) {
            bitmap.recycle();
        }
        bitmaps.clear();
    }
}
