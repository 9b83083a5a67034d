package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

final class SpaghettyAnimationPolyline {
    public final Paint paint;
    public final Path path;

    /**
     * Creates a new spaghetti animation polyline, which is used to connect points on a spaghetti plot.
     * @param projection The projection used to convert geographical coordinates to screen coordinates.
     * @param points The geographical points to convert to a joined polyline.
     * @param color The color to draw the polyline.
     * @param width The diameter of the polyline, in pixels.
     */
    public SpaghettyAnimationPolyline(Projection projection, List<LatLng> points, int color, float width) {
        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The projection is applied only once, so the path is only valid for this camera position.
        List<Point> polyPoints = AnimationView.getPolyPoints(projection, points);

        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);

        // Starting at the first point means an empty list throws here; the loop's first lineTo
        // then adds a zero-length segment, which draws nothing.
        path.moveTo(polyPoints.get(0).x, polyPoints.get(0).y);
        for (Point p : polyPoints) {
            path.lineTo(p.x, p.y);
        }
    }
}
