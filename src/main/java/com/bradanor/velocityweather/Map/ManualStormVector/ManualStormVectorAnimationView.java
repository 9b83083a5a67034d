/*
 * Precomputes, in screen pixels, everything a manual storm vector layer shows: the marker circle,
 * distance text, arrow, shaded cone, cone border and city dots. It does this by running the
 * layer's points through the projection once in the constructor, and onDraw then only paints those
 * stored paths and points. A projection that changes later is therefore not reflected by this
 * instance. Every size derives from the single radius of six times the display scale. onDraw
 * switches paint styles between passes, so each pass sets the style it needs before drawing.
 */
package com.bradanor.velocityweather.Map.ManualStormVector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * The ManualStormVectorAnimationView draws the marker, distance label, arrow, cone and city points of a ManualStormVectorLayer.
 */
public final class ManualStormVectorAnimationView extends AnimationView
{
    private Paint circleMarkerPaint , arrowPaint, conePolygonPaint, distancePaint,coneBorderPaint, citiesPaint;
    private Path arrowPath , conePolygonPath, coneBorderPath;
    private Point circleMarker, distancePoint;
    private List<Point> citiesPoints;
    private boolean selected;
    private int radius;
    private String distance;

    /**
     * Initializes a new instance of the ManualStormVectorAnimationView class.
     *
     * @param context   The activity's context.
     * @param layer     The layer from which the instance will be created.
     * @param projection The map projection used to convert coordinates to screen points.
     */
    public ManualStormVectorAnimationView(Context context, ManualStormVectorLayer layer,Projection projection) {
        super(context, layer);
        citiesPoints = new ArrayList<>();
        circleMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPath = new Path();
        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        conePolygonPath = new Path();
        conePolygonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coneBorderPath = new Path();
        coneBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        distancePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        citiesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Base size for every element: at scale 2 this is 12 px, giving text size 30, a text
        // baseline 48 px below the marker and city dots of radius 6.
        radius = (int) (6 * getScale());
        //画实心原点
        circleMarker = projection.toScreenLocation(layer.getMarkerPoint());
        circleMarkerPaint.setColor(Color.RED);
        circleMarkerPaint.setStyle(Paint.Style.FILL);
        circleMarkerPaint.setStrokeWidth(2*getScale());
        selected = layer.isSelected();
        //画文字
        distance = layer.getDistance();
        distancePaint.setColor(Color.WHITE);
        distancePaint.setStyle(Paint.Style.FILL);
        distancePaint.setTextSize(radius*2.5f);
        float distanceSize = distancePaint.measureText(distance);
        // Centers the text horizontally on the marker by shifting left half its measured width,
        // with the baseline four radii below the marker's center.
        distancePoint = new Point((int) (circleMarker.x - (distanceSize/2)),circleMarker.y+(radius*4));
        //画指向箭头
        List<Point> arrowPoints = getPolyPoints(projection,layer.getArrowPoints());
        arrowPaint.setColor(Color.WHITE);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStrokeWidth(2*getScale());
        arrowPath.moveTo(arrowPoints.get(2).x,arrowPoints.get(2).y);
        arrowPath.lineTo(arrowPoints.get(3).x,arrowPoints.get(3).y);
        arrowPath.lineTo(arrowPoints.get(4).x,arrowPoints.get(4).y);

        arrowPath.moveTo(arrowPoints.get(3).x,arrowPoints.get(3).y);
        arrowPath.lineTo(arrowPoints.get(0).x,arrowPoints.get(0).y);
        //绘制路径
        List<Point> conePolygonPoints = getPolyPoints(projection,layer.getConePolygonPoints());
        conePolygonPaint.setColor(Color.argb(50,0,0,0));
        conePolygonPaint.setStyle(Paint.Style.FILL);
        conePolygonPaint.setStrokeWidth(getScale());
        // Moving to the first point and then lining to every point, the first included, traces the
        // whole outline, and close() joins the last point back to the start so the fill covers the
        // cone; an empty list makes get(0) throw.
        conePolygonPath.moveTo(conePolygonPoints.get(0).x,conePolygonPoints.get(0).y);
        for (Point point:conePolygonPoints) {
            conePolygonPath.lineTo(point.x,point.y);
        }
        conePolygonPath.close();
        //边框
        List<Point> coneBorderPoints = getPolyPoints(projection, layer.getConeBorderPoints());
        coneBorderPaint.setColor(Color.RED);
        coneBorderPaint.setStyle(Paint.Style.STROKE);
        coneBorderPaint.setStrokeWidth(2*getScale());
        // Unlike the cone polygon, this outline is not closed, so no stroke joins the last border
        // point back to the first.
        coneBorderPath.moveTo(coneBorderPoints.get(0).x,coneBorderPoints.get(0).y);
        for (Point point:coneBorderPoints) {
            coneBorderPath.lineTo(point.x,point.y);
        }
        //城市名称标点
        citiesPoints = getPolyPoints(projection,layer.getCitiesPoints());
        citiesPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The style is reset to FILL on every frame because the second pass leaves this shared
        // paint in STROKE; the same translucent paint then draws a fill and a thin outline of
        // width scale.
        conePolygonPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(conePolygonPath,conePolygonPaint);
        conePolygonPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(conePolygonPath,conePolygonPaint);

        canvas.drawPath(coneBorderPath,coneBorderPaint);

        canvas.drawPath(arrowPath,arrowPaint);

        // Selected markers are a solid red disc using the paint as set up in the constructor;
        // unselected ones are a white disc with a red ring.
        if(selected){
            canvas.drawCircle(circleMarker.x,circleMarker.y,radius,circleMarkerPaint);
        }
        else {
            circleMarkerPaint.setColor(Color.WHITE);
            circleMarkerPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(circleMarker.x,circleMarker.y, radius, circleMarkerPaint);
            //border
            circleMarkerPaint.setColor(Color.RED);
            circleMarkerPaint.setStyle(Paint.Style.STROKE);
            // Centering the stroke, which is 2*scale wide, at radius - scale keeps the ring
            // between radius - 2*scale and radius, inside the disc's edge.
            canvas.drawCircle(circleMarker.x, circleMarker.y, radius - getScale(), circleMarkerPaint);
        }
        // Both settings are reset because the outline pass leaves the paint as dark gray STROKE;
        // filling white first and then stroking dark gray at the same spot gives outlined text.
        distancePaint.setColor(Color.WHITE);
        distancePaint.setStyle(Paint.Style.FILL);
        canvas.drawText(distance, distancePoint.x, distancePoint.y, distancePaint);
        distancePaint.setStyle(Paint.Style.STROKE);
        distancePaint.setColor(Color.DKGRAY);
        distancePaint.setStrokeWidth(getScale());
        canvas.drawText(distance, distancePoint.x, distancePoint.y, distancePaint);

        for (Point point:citiesPoints) {
            // radius/2 is integer division, so radius 13 gives dots of radius 6; citiesPaint keeps
            // the default fill style.
            canvas.drawCircle(point.x,point.y,radius/2,citiesPaint);
        }
    }
}
