/*
 * Turns a list of map coordinates into a closed screen path with separate fill and stroke paints,
 * so one outline can be painted twice, filled and then stroked.
 */
package com.bradanor.velocityweather.Map.TropicalHurricanes;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

final class TropicalHurricaneAnimationPolygon {

    public final Path path = new Path();
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TropicalHurricaneAnimationPolygon(Projection projection, List<LatLng> polygonPoints, int fillColor, int strokeColor, float strokeWidth) {
        List<Point> points = AnimationView.getPolyPoints(projection, polygonPoints);
        // With fewer than two projected points the path stays empty and the paints keep their
        // defaults, so drawing it shows nothing.
        if ((points != null) && (points.size() >= 2)) {
            fillPaint.setColor(fillColor);
            fillPaint.setStyle(Paint.Style.FILL);

            strokePaint.setColor(strokeColor);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);

            path.moveTo(points.get(0).x, points.get(0).y);
            for (Point point : points) {
                path.lineTo(point.x, point.y);
            }
            // Closing segment back to the first point; the loop already adds a zero-length segment
            // to the first point because the path starts there.
            path.lineTo(points.get(0).x, points.get(0).y);
        }
    }

}
