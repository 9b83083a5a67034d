/*
 * Builds a compact marker bitmap for a station: a white pill with the condition icon on its left
 * and the temperature text after it. getSensorBitmapDesc sizes the bitmap from the scale and the
 * text width, draws it through drawSensor, wraps it in a BitmapDescriptor and recycles the bitmap.
 * SensorsAnimationView.drawBasicSensor repeats this layout directly on a view canvas.
 */
package com.bradanor.velocityweather.Map.Sensors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Station;
import com.bradanor.velocityweather.Core.Units;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public final class BasicSensorModel extends SensorModel {
    //region Constructors
    public BasicSensorModel(final Station station,
                            final Condition metar,
                            final float scale) {
        super(station, metar);
        this.scale = scale;
    }
    //endregion

    //region Private Variables
    private float scale = 1.0f;
    //endregion

    //region Accessing Bitmaps
    public BitmapDescriptor getSensorBitmapDesc(final Context context) {
        final Bitmap bm = getSensorBitmap(context, scale);
        final BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bm);
        bm.recycle();
        return bitmapDescriptor;
    }
    //endregion

    //region Create Bitmaps
    private Bitmap getSensorBitmap(final Context context,
                                   final float scale) {
        // The height is 25×scale and the width is 32×scale plus the temperature text width at 0.7
        // of the height. For example, scale 1 with 30-pixel text gives 62 by 25; without a
        // temperature the width stays 32×scale.
        final int canvasHeight = (int) (25 * scale);
        int canvasWidth = (int) (32 * scale);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(canvasHeight * .7f);
        float markerTextWidth = 0;
        if(metar.getTemperature() != null) {
            markerTextWidth = paint.measureText(metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit));
        }
        canvasWidth += markerTextWidth;

        final Bitmap bm = Bitmap.createBitmap((int) (canvasWidth), (int) (canvasHeight), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bm);
        drawSensor(context, canvas, scale);
        return bm;
    }

    private void drawSensor(final Context context,
                            final Canvas canvas,
                            final float scale) {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final int canWidth = canvas.getWidth();
        final int canHeight = canvas.getHeight();

        RectF rect = new RectF(0, 0, canWidth, canHeight);
        paint.setColor(Color.WHITE);
        // Corner radii of half the height make both ends semicircular.
        canvas.drawRoundRect(rect, canHeight * .5f, canHeight * .5f, paint);

        final Bitmap bm = MediaManager.getInstance().getBitmap(context, Resources.getConditionImageId(context, metar.getWeatherCodeValue(), metar.getDaylight()));
        if (bm != null) {
            // The icon is stretched into the height-sized square at the left; a null bitmap simply
            // leaves it out.
            canvas.drawBitmap(bm, null, new Rect(0, 0, canHeight, canHeight), null);
        }

        paint.setColor(Color.BLACK);
        if(metar.getTemperature() != null) {
            paint.setTextSize(canHeight * .7f);
            // The text starts right after the icon square, with its baseline at 0.75 of the
            // height.
            canvas.drawText(metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit), canHeight, canHeight * .75f, paint);
        }
    }
    //endregion
}
