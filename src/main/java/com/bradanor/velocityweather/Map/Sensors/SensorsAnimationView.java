/*
 * Draws station markers directly onto an AnimationView canvas, repeating the layouts of
 * BasicSensorModel and AdvancedSensorModel instead of using their bitmaps. onDraw reads every
 * SensorModel of the SensorsLayer and, depending on the layer type, draws either the basic pill or
 * the advanced barb-and-circle symbol with its text. Each marker is placed at its station's screen
 * point, computed from the Projection stored at construction. The advanced symbol reuses the
 * static helpers of AdvancedSensorModel and the shared paint field.
 */
package com.bradanor.velocityweather.Map.Sensors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Station;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.Projection;

import java.util.Collection;

@SuppressWarnings("ConstantConditions")
public final class SensorsAnimationView extends AnimationView {

    /**
     * Shared by the barb, sector and ring drawing of every advanced marker; each helper resets the
     * colour and style it needs before drawing.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Projection projection;

    public SensorsAnimationView(final Context context, Layer layer,
                                Projection projection) {
        super(context, layer);
        this.layer = layer;
        this.projection = projection;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // The layer must be a SensorsLayer, otherwise the cast fails, and any type other than
        // BASIC takes the advanced path.
        final SensorsLayer sensorsLayer = (SensorsLayer) layer;
        final Collection<SensorModel> markers = sensorsLayer.markers.values();
        if (sensorsLayer.getType() == SensorsLayer.SensorLayerType.BASIC) {

            for (final SensorModel marker : markers) {
                drawBasicSensor(canvas, marker.station, marker.metar, getScale());
            }

        } else {

            for (final SensorModel marker : markers) {
                drawAdvancedSensor(canvas, marker.station, marker.metar, getScale());
            }
        }
    }

    private void drawBasicSensor(final Canvas canvas,
                                 final Station station,
                                 final Condition metar,
                                 final float scale) {

        final int canvasHeight = (int) (25 * scale);
        int canvasWidth = (int) (32 * scale);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(canvasHeight * .7f);
        float markerTextWidth = 0;
        if(metar.getTemperature() != null) {
            markerTextWidth = paint.measureText(metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit));
        }
        canvasWidth += markerTextWidth;
        // The pill's bottom center sits on the station's screen point, so the pill appears above
        // the point, and canvasWidth/2 is an int division.
        final Point coord = projection.toScreenLocation(station.getCoordinate());

        RectF rect = new RectF(coord.x - canvasWidth/2, coord.y - canvasHeight, coord.x + canvasWidth/2, coord.y);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(rect, canvasHeight * .5f, canvasHeight * .5f, paint);

        final Bitmap bm = MediaManager.getInstance().getBitmap(getContext(),
                                                               Resources.getConditionImageId(this.getContext(), metar.getWeatherCodeValue(), metar.getDaylight()));

        if (bm != null) {
            // The icon square shares the pill's left edge and height, as in BasicSensorModel.
            canvas.drawBitmap(bm, null, new Rect(coord.x - canvasWidth/2, coord.y - canvasHeight, coord.x - canvasWidth/2 + canvasHeight, coord.y), null);
        }

        paint.setColor(Color.BLACK);
        if(metar.getTemperature() != null) {
            paint.setTextSize(canvasHeight * .7f);
            // A baseline 0.25 of the height above the point equals 0.75 of the height from the
            // pill's top.
            canvas.drawText(metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit),
                    coord.x - canvasWidth/2 + canvasHeight, coord.y - canvasHeight * .25f, paint);
        }
    }

    private void drawAdvancedSensor(final Canvas canvas,
                                    final Station station,
                                    final Condition metar,
                                    final float scale) {
        // Setup things
        final int canHeight = (int) (30 * getScale());
        final Point center = projection.toScreenLocation(station.getCoordinate());
        // canHeight uses getScale() while the radius uses the scale argument, and onDraw passes
        // getScale() for both, so scale 1 gives height 30 and radius 8.
        final int radius = canHeight / 3 - (int) (2 * scale);

        final Rect baseRect = new Rect(center.x - radius, center.y - radius, center.x + radius, center.y + radius);

        float angleArrow = 0;
        float windSpeed = 0;
        int bigWing = 0;
        int littleWing = 0;

        if (metar.getWindDirection() != null && metar.getWindSpeed() != null) {
            angleArrow = (float) (metar.getWindDirection().getSourceValue() - 90);
            windSpeed = (float) metar.getWindSpeed().getSourceValue();
            // This uses the same split as AdvancedSensorModel: 27 gives 2 full barbs and a
            // remainder of 7, and 5 or less keeps only the rounded speed.
            if (windSpeed > 5) {
                bigWing = (int) (windSpeed / 10);
                littleWing = (int) windSpeed % 10;
            } else {
                littleWing = Math.round(windSpeed);
            }
        }


        // Rotating by direction − 90 about the station turns the barb, which is built along the
        // positive x axis, so that 90 points it right and 0 points it up. The sector start of −90
        // − angle cancels this rotation, so the fill begins at the top, and restore keeps the text
        // upright.
        canvas.save();
        canvas.rotate(angleArrow, center.x, center.y);

        int color = AdvancedSensorModel.getColor(metar);

        if(windSpeed > 0) {

            //  Big wings
            if(windSpeed >= 50) {
                // The barb geometry matches AdvancedSensorModel.drawImageSensor but is measured
                // from the station's screen point.
                bigWing = 1;
                littleWing = 0;
                AdvancedSensorModel.drawLine(canvas, paint, scale,
                         new Point(center.x + radius + radius * 5, center.y + radius * 2),
                         new Point(center.x + radius + radius * 3, center.y),
                         color, true);
            }
            for (int i = 0; i < bigWing; i++) {
                AdvancedSensorModel.drawLine(canvas, paint, scale,
                         new Point((int) (center.x + radius + radius * (4 - 0.9 * i)), center.y),
                         new Point((int) (center.x + radius + radius * (5 - 0.9 * i)), center.y + radius * 2),
                         color, true);
            }

            // Small wings
            if(littleWing >= 5) {
                if(bigWing == 0) {
                    bigWing = 1;
                }
                AdvancedSensorModel.drawLine(canvas, paint, scale,
                         new Point((int) (center.x + radius + radius * (4 - 0.9 * bigWing)), center.y),
                         new Point((int) (center.x + radius + radius * (5 - 0.9 * bigWing - 0.5)), center.y + radius),
                         color, true);
            }

            // Back Arrow
            AdvancedSensorModel.drawLine(canvas, paint, scale,
                     new Point(center.x + radius, center.y),
                     new Point((int) (center.x + radius + radius * 4.1), center.y),
                     color, false);
        }

        // Flight Category Circle
        AdvancedSensorModel.drawSectors(canvas, paint, scale, center, radius, (-90 - angleArrow),
                AdvancedSensorModel.getSectorsAngle(metar), color);

        // These are the same rings as in AdvancedSensorModel: a colour edge 3×scale wide between
        // thin black inner and outer lines.
        paint.setStrokeWidth(3 * scale);
        paint.setColor(AdvancedSensorModel.getColor(metar));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawOval(new RectF(baseRect.left, baseRect.top, baseRect.right, baseRect.bottom), paint);

        paint.setStrokeWidth(scale);
        paint.setColor(Color.BLACK);
        canvas.drawOval(new RectF(baseRect.left + 2 * scale, baseRect.top + 2 * scale, baseRect.right - 2 * scale, baseRect.bottom - 2 * scale), paint);
        canvas.drawOval(new RectF(baseRect.left - scale, baseRect.top - scale, baseRect.right + scale, baseRect.bottom + scale), paint);

        canvas.restore();

        //region Text
        final int canvasHeight = (int) (30 * getScale());

        // From here, paint is a new local that shadows the field used above. The text offsets
        // match AdvancedSensorModel's text bitmap measured from its vertical middle: −0.05, +0.4
        // and +0.225 of the height for temperature, dew point and id, with the left texts ending
        // and the id starting half a height from the center.
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(canvasHeight * .45f);

        if(metar.getTemperature() != null) {
            paint.setColor(Color.RED);
            paint.setTextSize(canvasHeight * .45f);
            final String markerText = metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit);
            final float markerTextWidth = paint.measureText(markerText);
            final float textStartPositionH = (float) (center.x - canvasHeight / 2);
            canvas.drawText(markerText, textStartPositionH - markerTextWidth, center.y - canvasHeight * .05f, paint);
        }

        if(metar.getDewPoint() != null) {
            final int darkGreenColor = Color.parseColor("#FF009600");
            paint.setColor(darkGreenColor);
            final String markerText = metar.getDewPoint().getDescription(Units.Celsius, Units.Fahrenheit);
            final float markerTextWidth = paint.measureText(markerText);
            final float textStartPositionH = center.x - canvasHeight / 2;
            canvas.drawText(markerText, textStartPositionH - markerTextWidth, center.y + canvasHeight * .4f, paint);
        }

        if(station.getStationId() != null) {
            paint.setColor(Color.BLACK);
            canvas.drawText(station.getStationId().substring(1), center.x + canvasHeight / 2, center.y + canvasHeight * .225f, paint);
        }
        //endregion
    }
}
