/*
 * Draws each station of a Nexrad layer as a filled box with its name in white. Each box is
 * positioned by converting the station coordinate through the projection captured at construction.
 * The constructor reads the station list, selection, box height and visibility from the layer
 * once. When the layer was not visible at construction, onDraw draws nothing.
 */
package com.bradanor.velocityweather.Map.Nexrad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.Station;
import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

import java.util.List;

/**
 * The NexradAnimationView draws a labelled box with the name of each station on a NexradLayer.
 */
public final class NexradAnimationView extends AnimationView
{
    private List<Station> stations;
    private NexradLayer.SelectedMarker selectedStation;
    private int imageHeight;
    private Projection projection;
    private boolean isVisible;

    /**
     * Initializes a new instance of the NexradAnimationView class.
     *
     * @param context   The activity's context.
     * @param layer     The layer from which the instance will be created.
     * @param projection The map projection used to convert coordinates to screen points.
     */
    public NexradAnimationView(Context context, NexradLayer layer, Projection projection)
    {
        super(context, layer);

        this.stations = layer.getStations();
        this.selectedStation = layer.getSelectedStation();
        this.projection = projection;
        this.imageHeight = layer.getImageHeight();
        this.isVisible= layer.isVisible();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (isVisible){
            for (Station station : stations){
                // A fresh paint per station keeps one station's color from carrying into the next.
                // Text size is 0.8 of the box height, and the box is 1.2 times the name's width,
                // leaving 10% padding on each side. With box height 50 and a 100 px name, the text
                // size is 40, the box runs 120 wide from x-60 to x+60, and the text starts at x-48
                // with its baseline at y-10.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(imageHeight*0.8f);
                float stationNameWidth = paint.measureText(station.getName());
                int imageWidth = (int) (stationNameWidth*1.2f);
                Point point = projection.toScreenLocation(station.getCoordinate());
                // The box sits above the station point: its bottom edge is at the point and it
                // rises one imageHeight.
                RectF rectF = new RectF(point.x-imageWidth/2, point.y- imageHeight, point.x+imageWidth/2, point.y);
                // Only the selected station is colored: blue when its state is SELECTED and red
                // for any other state. Every other station is black, and a null selection makes
                // all boxes black.
                if (selectedStation!=null && station.equals(selectedStation.station)){
                    if (selectedStation.getState() == NexradLayer.NexradState.SELECTED){
                        paint.setColor(Color.rgb(45,113,173));
                    }
                    else {
                        paint.setColor(Color.RED);
                    }
                }
                else {
                    paint.setColor(Color.BLACK);
                }
                canvas.drawRect(rectF, paint);
                // The same paint, now white, draws the name, with its left edge offset by 10% of
                // the box width.
                paint.setColor(Color.WHITE);
                canvas.drawText(station.getName(), point.x-imageWidth/2 + imageWidth*0.1f, point.y- imageHeight *0.2f,paint);
            }
        }
    }
}
