/*
 * Draws the polygon alerts of a PolyAlertsLayer on an AnimationView. The constructor builds one
 * AnimationPolygon per alert, using the layer's opacity and a stroke width of twice the view
 * scale, and projects it with the Projection it was given. onDraw only replays these stored paths
 * and never reprojects them.
 */
package com.bradanor.velocityweather.Map.PolyAlerts;

import android.content.Context;
import android.graphics.Canvas;

import com.bradanor.velocityweather.Core.PolyAlert;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class PolyAlertsAnimationView extends AnimationView {

    private List<AnimationPolygon> animationPolygons = new ArrayList<>();

    public PolyAlertsAnimationView(final Context context, PolyAlertsLayer polygonLayer, Projection projection) {
        super(context, polygonLayer);
        for (final PolyAlert polygon : polygonLayer.getPolyAlerts()) {
            animationPolygons.add(new AnimationPolygon(projection,
                                                       polygon.getPoints(),
                                                       getScale() * 2,
                                                       polygon.strokeColor,
                                                       polygon.fillColor,
                                                       polygonLayer.getOpacity()));

        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        for (final AnimationPolygon animationPolygon : animationPolygons) {
            // The fill is drawn first so that the outline drawn next stays visible on top of it.
            canvas.drawPath(animationPolygon.path, animationPolygon.fillPaint);
            canvas.drawPath(animationPolygon.path, animationPolygon.strokePaint);
        }
    }
}
