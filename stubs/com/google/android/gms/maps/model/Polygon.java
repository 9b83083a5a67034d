// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Polygon): a closed
// area on the map, kept as a record (outline, colours, stroke width, z-index, visibility) and drawn
// by the map.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polygon extends MapObject {

    private final List<LatLng> points;
    private final int strokeColor;
    private final float strokeWidth;
    private final int fillColor;

    public Polygon(PolygonOptions options, List<MapObject> owner, View host) {
        super("pg", owner, host, options.visible, options.zIndex);
        points = new ArrayList<>(options.points);
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
        fillColor = options.fillColor;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getFillColor() {
        return fillColor;
    }

    /**
     * The real Polygon has no draw method, since the maps renderer draws it; here the map calls
     * it, and it fills and then strokes with the shared paint.
     */
    @Override
    public void draw(Canvas canvas, Projection projection, Paint paint) {
        Path path = Polyline.path(projection, points, true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, paint);
    }
}
