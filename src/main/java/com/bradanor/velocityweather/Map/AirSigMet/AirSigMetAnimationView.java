/*
 * Draws AIRMET/SIGMET hazard areas as outlined polygons on an animation view. The constructor goes
 * through the layer's hazard lists in a fixed order: mountain obscuration, IFR, turbulence, icing,
 * convective and ash. Lists whose visibility flag is off are skipped. Each AirSigMet becomes one
 * AnimationPolygon, built with the projection given at construction time. onDraw paints the
 * polygons in list order, so areas from later categories are painted over earlier ones where they
 * overlap.
 */
package com.bradanor.velocityweather.Map.AirSigMet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bradanor.velocityweather.Core.AirSigMet;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.PolyAlerts.AnimationPolygon;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates animation view from an AirSigMetLayer
 *
 */
public final class AirSigMetAnimationView extends AnimationView {

    /**
     * Built once in the constructor and only read by onDraw, so each frame reuses the same
     * polygons and nothing is recomputed while drawing.
     */
    private List<AnimationPolygon> animationPolygons;

    public AirSigMetAnimationView(Context context,
                                  AirSigMetLayer layer,
                                  Projection projection) {
        super(context, layer);

        // The list starts empty; if no category is visible or every visible list is empty, onDraw
        // draws only what the base view draws.
        this.animationPolygons = new ArrayList<>();

        // Create all the various polygons and their colors, and convert from Projection to pixels
        if (layer.isMtnObscnVisible()) {
            for (AirSigMet airSigMet : layer.getMtnObscnList()) {
                // Every category passes the same arguments: a line width of 2 density units scaled
                // by getScale(), the MediaManager color for the hazard type, Color.TRANSPARENT and
                // the layer's opacity. Hazards of the same type therefore always share one color.
                animationPolygons.add(new AnimationPolygon(projection, airSigMet.getCoordinates(), 2.0f * getScale(),
                        MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType()), Color.TRANSPARENT, layer.getOpacity()));
            }
        }

        if (layer.isIFRVisible()) {
            for (AirSigMet airSigMet : layer.getIFRList()) {
                animationPolygons.add(new AnimationPolygon(projection, airSigMet.getCoordinates(), 2.0f * getScale(),
                        MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType()), Color.TRANSPARENT, layer.getOpacity()));
            }
        }

        if (layer.isTurbVisible()) {
            for (AirSigMet airSigMet : layer.getTurbList()) {
                animationPolygons.add(new AnimationPolygon(projection, airSigMet.getCoordinates(), 2.0f * getScale(),
                        MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType()), Color.TRANSPARENT, layer.getOpacity()));
            }
        }

        if (layer.isIceVisible()) {
            for (AirSigMet airSigMet : layer.getIceList()) {
                animationPolygons.add(new AnimationPolygon(projection, airSigMet.getCoordinates(), 2.0f * getScale(),
                        MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType()), Color.TRANSPARENT, layer.getOpacity()));
            }
        }

        if (layer.isConvectiveVisible()) {
            for (AirSigMet airSigMet : layer.getConvectiveList()) {
                animationPolygons.add(new AnimationPolygon(projection, airSigMet.getCoordinates(), 2.0f * getScale(),
                        MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType()), Color.TRANSPARENT, layer.getOpacity()));
            }
        }

        if (layer.isAshVisible()) {
            for (AirSigMet airSigMet : layer.getAshList()) {
                animationPolygons.add(new AnimationPolygon(projection, airSigMet.getCoordinates(), 2.0f * getScale(),
                        MediaManager.getInstance().getColorForHazardType(airSigMet.getHazardType()), Color.TRANSPARENT, layer.getOpacity()));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base view is drawn first, so the hazard polygons land on top of whatever
        // AnimationView renders.
        super.onDraw(canvas);

        for (AnimationPolygon animationPolygon : animationPolygons) {
            // The fill is painted before the stroke on the same path, so the outline is never
            // covered by its own polygon's fill.
            canvas.drawPath(animationPolygon.path, animationPolygon.fillPaint);
            canvas.drawPath(animationPolygon.path, animationPolygon.strokePaint);
        }
    }
}
