/*
 * Turns a list of map coordinates into an open screen path with a single stroke paint, for one
 * track or forecast line.
 */
package com.bradanor.velocityweather.Map.TropicalHurricanes;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

final class TropicalHurricaneAnimationPolyline {

    public final Path path = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TropicalHurricaneAnimationPolyline(Projection projection, List<LatLng> polyPoints, int color, float width) {
        List<Point> points = AnimationView.getPolyPoints(projection, polyPoints);

        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);

        // The path starts at the first point and the loop revisits it with a zero-length segment,
        // so each later point adds one visible segment.
        path.moveTo(points.get(0).x, points.get(0).y);
        for (Point point : points) {
            path.lineTo(point.x, point.y);
        }
    }
}
