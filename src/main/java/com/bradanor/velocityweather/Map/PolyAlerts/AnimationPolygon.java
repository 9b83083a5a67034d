/*
 * Turns a list of map coordinates into a closed screen-space Path, along with a fill Paint and a
 * stroke Paint that a view draws with. The constructor projects the coordinates once, through
 * AnimationView.getPolyPoints and the given Projection, so the path keeps the screen positions
 * that were valid when it was built.
 */
package com.bradanor.velocityweather.Map.PolyAlerts;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Utilities.ColorHelper;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class AnimationPolygon {

    public final Path path = new Path();
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnimationPolygon(final Projection projection, List<LatLng> coordinates,
                            float scale,
                            int strokeColor, int fillColor,
                            final float opacity) {
        final List<Point> polyPoints = AnimationView.getPolyPoints(projection, coordinates);
        // With a null result or fewer than two points, the path stays empty, so drawing this
        // object paints nothing.
        if (polyPoints != null && polyPoints.size() >= 2) {
            strokePaint.setColor(ColorHelper.adjustAlpha(strokeColor, opacity));
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(scale);
            fillPaint.setColor(ColorHelper.adjustAlpha(fillColor, opacity));
            fillPaint.setStyle(Paint.Style.FILL);
            path.moveTo(polyPoints.get(0).x, polyPoints.get(0).y);
            for (final Point point : polyPoints) {
                path.lineTo(point.x, point.y);
            }
            // Returning to the first point closes the outline, so the stroke also draws the last
            // edge.
            path.lineTo(polyPoints.get(0).x, polyPoints.get(0).y);
        }
    }
}
