package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

final class SpaghettyAnimationTextPoint {
    public final Paint paint;
    public final Point point;
    public final String text;

    /**
     * Creates a new spaghetti text point which is used to display text on a spaghetti plot.
     * @param projection The projection used to translate geographical coordinates to screen coordinates.
     * @param latLng The geographical coordinate associated with this point.
     * @param text The text to draw.
     * @param textSize The size to draw the text.
     * @param textColor The color to draw the text.
     */
    public SpaghettyAnimationTextPoint(Projection projection, LatLng latLng, String text, float textSize, int textColor) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.text = text;

        paint.setTextSize(textSize);
        paint.setColor(textColor);

        // The projected position is shifted so the text centres on the coordinate instead of
        // starting at it.
        point = projection.toScreenLocation(latLng);
        // Half the measured text width moves the text left; e.g. a 60 px string moves 30 px.
        point.x -= paint.measureText(text) * 0.5;
        // Raising the baseline by 0.37 of the text size roughly centres glyph height on the point
        // vertically.
        point.y -= textSize * 0.37f;
    }
}
