package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.bradanor.velocityweather.Core.SpaghettiPlotPoint;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

final class SpaghettyAnimationPoint {
    public final Point point;
    public final int diameter;
    public final Paint mainPaint;
    public final Paint centerPaint;

    /**
     * Creates a new spaghetti animation point
     * @param projection The projection used to transform geographical coordinates into screen coordinates.
     * @param scale The density scale for the device.
     * @param diameter The diameter to draw the point, in pixels.
     * @param color The color to draw the point.
     * @param point The geographical coordinate associated with this point.
     */
    public SpaghettyAnimationPoint(Projection projection, float scale, int diameter, int color, SpaghettiPlotPoint point) {
        // Both paints belong to this point alone, so a caller can change them without affecting
        // other points.
        mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LatLng latLng = new LatLng(point.coordinate.latitude, point.coordinate.longitude);
        // The screen position is fixed when the point is built; if the camera moves, the point has
        // to be rebuilt.
        this.point = projection.toScreenLocation(latLng);

        mainPaint.setColor(color);
        mainPaint.setStrokeWidth(2.0f * scale);
        mainPaint.setStyle(Paint.Style.STROKE);

        centerPaint.setColor(Color.WHITE);
        centerPaint.setStyle(Paint.Style.FILL);

        // Despite the name, this is a quarter of the scaled diameter, e.g. 40 at scale 2 gives 20,
        // which suits a circle radius.
        this.diameter = (int)(diameter * scale / 4.0f);
    }
}
