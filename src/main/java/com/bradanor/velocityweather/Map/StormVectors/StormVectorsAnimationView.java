package com.bradanor.velocityweather.Map.StormVectors;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.StormVector;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class StormVectorsAnimationView extends AnimationView {
    private List<StormVectorAnimationPoint> stormVectorAnimationPoints;

    /**
     * Creates a new storm vectors animation view
     * @param context The context in which to run this view.
     * @param stormVectorsLayer The storm vectors layer to use to build this view.
     * @param projection The projection to use to convert geographical coordinates to screen coordinates.
     */
    public StormVectorsAnimationView(Context context, StormVectorsLayer stormVectorsLayer, Projection projection) {
        super(context, stormVectorsLayer);

        stormVectorAnimationPoints = new ArrayList<>();

        // Markers are 10 density-independent pixels square, e.g. 30 px at scale 3.
        int markerHeight = (int)(10 * getScale());
        int markerWidth = (int)(10 * getScale());

        VisibleRegion visibleRegion = projection.getVisibleRegion();
        for (StormVector stormVector : stormVectorsLayer.getStormVectors()) {
            // Only vectors whose bounds intersect the visible region get built, which keeps
            // drawing work down for off-screen storms.
            if (transectionRectangles(visibleRegion, stormVector.getBounds())) {
                StormVectorAnimationPoint stormVectorAnimationPoint = new StormVectorAnimationPoint(
                        projection,
                        getScale(),
                        stormVector,
                        markerWidth,
                        markerHeight
                );
                stormVectorAnimationPoints.add(stormVectorAnimationPoint);
            }
        }
    }

    /**
     * Draws the view.
     * @param canvas The canvas upon which to draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The shared marker paint is reset every draw, because it switches between white fill and
        // colored stroke for each point.
        super.onDraw(canvas);

        for (StormVectorAnimationPoint animationPoint : stormVectorAnimationPoints) {
            // The arrow goes down first so the marker square covers the line where it starts.
            canvas.drawPath(animationPoint.polylinePath, animationPoint.polylinePaint);

            animationPoint.markerPaint.setStyle(Paint.Style.FILL);
            animationPoint.markerPaint.setColor(Color.WHITE);
            canvas.drawRect(animationPoint.markerRect, animationPoint.markerPaint);

            animationPoint.markerPaint.setColor(animationPoint.markerColor);
            animationPoint.markerPaint.setStyle(Paint.Style.STROKE);
            // The stroke here is half the width used in the cached storm vector bitmaps.
            animationPoint.markerPaint.setStrokeWidth(2.0f * getScale());
            canvas.drawRect(animationPoint.markerRect, animationPoint.markerPaint);
        }
    }
}
