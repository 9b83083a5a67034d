/*
 * Renders the layer's spaghetti plot as a fixed canvas drawing. Each model becomes a polyline.
 * Models with more than two points also get circles at the first and last points and the model
 * name at the last point, in a darker shade of the model colour. Every element is projected to
 * screen coordinates once, in the constructor, through the given projection. onDraw draws lines,
 * then circles, then labels, so labels end up on top.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bradanor.velocityweather.Core.SpaghettiPlot;
import com.bradanor.velocityweather.Core.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * View for animation of spaghetty points and models
 */

public final class SpaghettiAnimationView extends AnimationView {

    private List<SpaghettyAnimationPolyline> spaghettiAnimationPolylines = new ArrayList<>();
    private List<SpaghettyAnimationPoint> spaghettiAnimationPoints = new ArrayList<>();
    private List<SpaghettyAnimationTextPoint> spaghettiAnimationTextPoints = new ArrayList<>();

    /**
     * Kept from construction; all screen positions are already computed from it there.
     */
    private Projection projection;

    public SpaghettiAnimationView(Context ctx, SpaghettiPlotLayer layer, Projection projection) {
        super(ctx, null);

        SpaghettiPlot spaghettiPlot = layer.getSpaghettiPlot();

        this.projection = projection;

        // Line width is 2 units times the view's scale factor, e.g. 4 px at scale 2.
        float strokeWidth = 2 * getScale();
        // The point objects receive this raw value along with the scale, while the label gets it
        // pre-multiplied; at scale 2 the label is given 30.
        int diameter = 15;

        for (SpaghettiPlotModel model : spaghettiPlot.getModels()) {
            spaghettiAnimationPolylines.add(new SpaghettyAnimationPolyline(projection, model.getLatLngPoints(), model.color, strokeWidth));
            List<SpaghettiPlotPoint> pointsArray = model.getPoints();
            // Models with three or fewer points get only a line, matching the overlay, which adds
            // markers only above two points.
            if (pointsArray.size() > 2) {
                spaghettiAnimationPoints.add(new SpaghettyAnimationPoint(projection, getScale(), diameter, model.color, pointsArray.get(0)));
                spaghettiAnimationPoints.add(new SpaghettyAnimationPoint(projection, getScale(), diameter, model.color, pointsArray.get(pointsArray.size() - 1)));
                spaghettiAnimationTextPoints.add(new SpaghettyAnimationTextPoint(projection,
                        pointsArray.get(pointsArray.size() - 1).coordinate,
                        model.name,
                        diameter * getScale(),
                        getDarkerColor(model.color)));
            }
        }
    }

    /**
     * Subtracts 100 from each channel and clamps at 0; Color.rgb makes the result opaque. (200,
     * 80, 150) becomes (100, 0, 50).
     */
    private int getDarkerColor(int color) {
        int darkerColor;
        int darkenAmount = 100;

        int red, green, blue;
        red = Color.red(color) - darkenAmount > 0 ? Color.red(color) - darkenAmount : 0;
        green = Color.green(color) - darkenAmount > 0 ? Color.green(color) - darkenAmount : 0;
        blue = Color.blue(color) - darkenAmount > 0 ? Color.blue(color) - darkenAmount : 0;

        darkerColor = Color.rgb(red, green, blue);

        return darkerColor;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (SpaghettyAnimationPolyline polyline : spaghettiAnimationPolylines) {
            canvas.drawPath(polyline.path, polyline.paint);
        }

        for (SpaghettyAnimationPoint spaghettyAnimationPoint : spaghettiAnimationPoints) {
            // Each circle is painted twice at the same radius, first with centerPaint and then
            // mainPaint, so mainPaint lands on top.
            canvas.drawCircle(spaghettyAnimationPoint.point.x, spaghettyAnimationPoint.point.y, spaghettyAnimationPoint.diameter, spaghettyAnimationPoint.centerPaint);
            canvas.drawCircle(spaghettyAnimationPoint.point.x, spaghettyAnimationPoint.point.y, spaghettyAnimationPoint.diameter, spaghettyAnimationPoint.mainPaint);
        }

        for (SpaghettyAnimationTextPoint animationTextPoint : spaghettiAnimationTextPoints) {
            canvas.drawText(animationTextPoint.text, animationTextPoint.point.x, animationTextPoint.point.y, animationTextPoint.paint);
        }
    }
}
