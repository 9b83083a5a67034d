/*
 * Builds every storm track shape once in the constructor from the layer's hurricane history and
 * forecast cone, projected to screen with the given projection, then paints them on each draw.
 * History points give small colored dots joined by segments. The first cone point becomes a base
 * marker, and each later cone point adds a fan marker, a segment back to the previous point and a
 * line through its end points. onDraw paints the cone polygon, then lines, then markers, so
 * markers sit on top. Screen positions come only from the projection passed at construction.
 */
package com.bradanor.velocityweather.Map.TropicalHurricanes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.TropicalPoint;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class TropicalHurricaneAnimationView extends AnimationView {

    private List<TropicalHurricaneAnimationPolyline> tropicalHurricaneAnimationPolylines = new ArrayList<>();
    private List<TropicalHurricaneAnimationPolygon> tropicalHurricaneAnimationPolygons = new ArrayList<>();
    private List<TropicalHurricaneAnimationPoint> tropicalHurricaneAnimationPoints = new ArrayList<>();

    public TropicalHurricaneAnimationView(Context context, TropicalHurricaneLayer layer, Projection projection) {
        super(context, layer);

        if (!layer.hurricane.getHistory().getPoints().isEmpty()) {
            //history =========================================
            for (int i = 0; i < layer.hurricane.getHistory().getPoints().size() - 1; i++) {
                // Each pass adds a dot for point i and a segment from i to i+1, and the last
                // history point gets no dot of its own: 4 history points give 3 dots and 3
                // segments.
                TropicalPoint point = (TropicalPoint) layer.hurricane.getHistory().getPoints().get(i);

                //POINT
                tropicalHurricaneAnimationPoints.add(new TropicalHurricaneAnimationPoint(this.getContext(), projection, point, TropicalHurricaneLayer.TropicalPointType.HISTORY, 30));
                //POLYLINE
                List<LatLng> polyLinePoints = new ArrayList<>();
                polyLinePoints.add(point.getCoordinate());
                polyLinePoints.add(((TropicalPoint) layer.hurricane.getHistory().getPoints().get(i + 1)).getCoordinate());

                int pathColor = MediaManager.getInstance().getColorForHurricane(point.getClassificationValue());
                float pathWidthDP = 3.0f;

                // A classification color of 0 falls back to the fixed color also used for cone
                // outlines; widths are dp values multiplied by getScale().
                tropicalHurricaneAnimationPolylines.add(new TropicalHurricaneAnimationPolyline(projection, polyLinePoints, pathColor == 0 ? Color.parseColor("#C82D71AD") : pathColor, getScale() * pathWidthDP));
            }
        }
        //forecast ========================================
        // base point
        TropicalPoint basePoint = layer.hurricane.getCone().getPoints().isEmpty() ? null : (TropicalPoint) layer.hurricane.getCone().getPoints().get(0);
        // There is no base point when the cone has no points, which also leaves the fan loop below
        // with nothing to do.
        if (basePoint != null) {
            //POINT
            tropicalHurricaneAnimationPoints.add(new TropicalHurricaneAnimationPoint(this.getContext(), projection, basePoint, TropicalHurricaneLayer.TropicalPointType.BASECONE, 30));

            //fan points
            for (int i = 1; i < layer.hurricane.getCone().getPoints().size(); i++) {
                // Fan points start at index 1, so each one can be joined to the point before it: a
                // 3 dp segment back to point i-1 plus a 1.5 dp line through its end points in the
                // outline color.
                TropicalPoint point = (TropicalPoint) layer.hurricane.getCone().getPoints().get(i);
                int pathColor = MediaManager.getInstance().getColorForHurricane(point.getClassificationValue());
                float pathWidthDP = 1.5f;

                //POINT
                tropicalHurricaneAnimationPoints.add(new TropicalHurricaneAnimationPoint(this.getContext(), projection, point, TropicalHurricaneLayer.TropicalPointType.FANCONE, 30));

                //POLYLINE
                List<LatLng> polyLinePoints = new ArrayList<>();
                polyLinePoints.add(point.getCoordinate());
                polyLinePoints.add(((TropicalPoint) layer.hurricane.getCone().getPoints().get(i - 1)).getCoordinate());
                tropicalHurricaneAnimationPolylines.add(new TropicalHurricaneAnimationPolyline(projection, polyLinePoints, pathColor == 0 ? Color.parseColor("#C82D71AD") : pathColor, getScale() * 3.0f));
                tropicalHurricaneAnimationPolylines.add(new TropicalHurricaneAnimationPolyline(projection, point.getEndPoints(), Color.parseColor("#C82D71AD"), getScale() * pathWidthDP));
            }
        }

        //POLYGON
        if ((layer.hurricane.getCone() != null) && (!layer.hurricane.getCone().getPolygonPoints().isEmpty())) {
            // The whole cone area becomes one polygon with a fixed fill color and the shared
            // outline color at 1.5 dp.
            tropicalHurricaneAnimationPolygons.add(new TropicalHurricaneAnimationPolygon(projection, layer.hurricane.getCone().getPolygonPoints(), Color.parseColor("#8C6A6A6A"), Color.parseColor("#C82D71AD"), getScale() * 1.5f));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //POLYGONS
        for (TropicalHurricaneAnimationPolygon tropicalHurricaneAnimationPolygon : tropicalHurricaneAnimationPolygons) {
            // Fill is painted before stroke, so the outline stays visible on top of the fill.
            canvas.drawPath(tropicalHurricaneAnimationPolygon.path, tropicalHurricaneAnimationPolygon.fillPaint);
            canvas.drawPath(tropicalHurricaneAnimationPolygon.path, tropicalHurricaneAnimationPolygon.strokePaint);
        }
        //POLYLINES
        for (TropicalHurricaneAnimationPolyline tropicalHurricaneAnimationPolyline : tropicalHurricaneAnimationPolylines) {
            canvas.drawPath(tropicalHurricaneAnimationPolyline.path, tropicalHurricaneAnimationPolyline.paint);
        }
        //POINTS
        for (TropicalHurricaneAnimationPoint tropicalHurricaneAnimationPoint : tropicalHurricaneAnimationPoints) {
            // Markers with a live bitmap draw it centered on the point, offset by half its width
            // and height; history markers, and markers whose bitmap was recycled, draw a circle at
            // the point instead.
            if (tropicalHurricaneAnimationPoint.bitmap != null && !tropicalHurricaneAnimationPoint.bitmap.isRecycled()) {
                canvas.drawBitmap(tropicalHurricaneAnimationPoint.bitmap, tropicalHurricaneAnimationPoint.point.x - tropicalHurricaneAnimationPoint.bitmap.getWidth()/2, tropicalHurricaneAnimationPoint.point.y - tropicalHurricaneAnimationPoint.bitmap.getHeight()/2, tropicalHurricaneAnimationPoint.paint);
            } else {
                canvas.drawCircle(tropicalHurricaneAnimationPoint.point.x, tropicalHurricaneAnimationPoint.point.y, tropicalHurricaneAnimationPoint.diameter, tropicalHurricaneAnimationPoint.paint);
            }
        }
    }
}
