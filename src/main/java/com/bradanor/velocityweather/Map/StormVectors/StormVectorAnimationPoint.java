package com.bradanor.velocityweather.Map.StormVectors;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.bradanor.velocityweather.Core.StormVector;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.List;

final class StormVectorAnimationPoint {
    public final Paint polylinePaint;
    public final Path polylinePath;

    public final Point markerPoint;
    public final Rect markerRect;
    public final Paint markerPaint;
    public final int markerColor;

    /**
     * Creates a new storm vector animation point using the given storm vector.
     * @param projection The projection used to convert geographical coordinates to screen coordinates.
     * @param scale The density scale.
     * @param stormVector The storm vector to use to build this point.
     * @param markerWidth The width to draw the marker, in pixels.
     * @param markerHeight The height to draw the marker, in pixels.
     */
    public StormVectorAnimationPoint(Projection projection, float scale, StormVector stormVector, int markerWidth, int markerHeight) {
        polylinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        polylinePath = new Path();
        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The marker is centred on the storm's starting point, not on the arrow tip.
        markerPoint = projection.toScreenLocation(stormVector.fromPoint);
        markerColor = stormVector.getType().getColor();

        // Integer halving drops odd pixels, so an odd marker size yields a rect one pixel smaller.
        markerRect = new Rect(
                markerPoint.x - markerWidth / 2,
                markerPoint.y - markerHeight / 2,
                markerPoint.x + markerWidth / 2,
                markerPoint.y + markerHeight / 2
        );

        // At least five arrow points are required, because indices 0 to 4 are read below.
        List<Point> points = AnimationView.getPolyPoints(projection, stormVector.arrowPoints);

        polylinePaint.setColor(stormVector.getType().getColor());
        polylinePaint.setStyle(Paint.Style.STROKE);
        polylinePaint.setStrokeWidth(2.0f * scale);

        // Points 2, 3 and 4 draw the arrowhead as two strokes meeting at point 3; the path then
        // jumps back to 3 and draws the shaft to point 0 without linking it to point 4.
        polylinePath.moveTo(points.get(2).x, points.get(2).y);
        polylinePath.lineTo(points.get(3).x, points.get(3).y);
        polylinePath.lineTo(points.get(4).x, points.get(4).y);
        polylinePath.moveTo(points.get(3).x, points.get(3).y);
        polylinePath.lineTo(points.get(0).x, points.get(0).y);
    }
}
