// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Polyline): a line on
// the map, kept as a record (points, colour, width, z-index, visibility) and drawn by the map.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends MapObject {

    private final List<LatLng> points;
    /**
     * Fixed once built: this stub has no setPoints, setColor or setWidth, unlike the Play services
     * Polyline, which can change these after adding.
     */
    private final int color;
    private final float width;

    public Polyline(PolylineOptions options, List<MapObject> owner, View host) {
        super("pl", owner, host, options.visible, options.zIndex);
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    @Override
    public void draw(Canvas canvas, Projection projection, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawPath(path(projection, points, false), paint);
    }

    static Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        if (close) path.close();
        return path;
    }
}
