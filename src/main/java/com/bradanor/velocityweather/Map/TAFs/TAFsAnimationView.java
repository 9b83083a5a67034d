/*
 * Draws every TAF symbol straight onto the overlay canvas rather than as map markers. The model
 * list is the one held by the TAFsLayer passed in. Each frame projects every station with the
 * projection captured at construction. Around each station the canvas is rotated by the wind
 * angle, the sectors bitmap is drawn and recycled, and after restore the identifier is drawn level
 * beside it.
 */
package com.bradanor.velocityweather.Map.TAFs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class TAFsAnimationView extends AnimationView {
    private Projection projection;
    private List<TAFModel> models = new ArrayList<>();

    public TAFsAnimationView(Context context, Layer layer, Projection projection) {
        super(context, layer);
        this.projection = projection;
        models = ((TAFsLayer)layer).getAircraftReportModels();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (TAFModel model : models) {
            drawTAF(canvas, model);
        }
    }

    private void drawTAF(Canvas canvas, TAFModel model) {
        if (model.taf.getCoordinate() != null) {
            Point point = projection.toScreenLocation(model.taf.getCoordinate());

            // A missing wind direction leaves the symbol unrotated, with the shaft along +x.
            float windDirection = 0;
            if (model.forecast.getWindDirection() != null)
                windDirection = (float)(model.forecast.getWindDirection().getSourceValue() - 90);

            //Main bitmap
            canvas.save();
            canvas.rotate(windDirection, point.x, point.y);
            Bitmap sectorsBitmap = model.getSectorsBitmap(model.width, model.height);
            // The offsets place the model-sized bitmap 0.15 of its width left and 0.33 of its
            // height up, which is 9 and about 20 pixels at 60 × 60.
            canvas.drawBitmap(sectorsBitmap, point.x - model.width * 0.15f, point.y - model.height * 0.33f, null);
            sectorsBitmap.recycle();
            canvas.restore();

            //Text bitmap
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(model.height * 0.45f);

            int bitmapHeight = model.height;
            int bitmapWidth = model.height;
            if (model.taf.getIdentifier() != null) {
                float textWidth = paint.measureText(model.taf.getIdentifier());
                bitmapWidth += 2 * textWidth;

                // Reuses the getTextBitmap layout without making a bitmap: x works out to the
                // station plus half a height, and the baseline sits about 0.15 height below the
                // station.
                canvas.drawText(model.taf.getIdentifier(), point.x + bitmapWidth/2 - textWidth, point.y + bitmapHeight * 0.65f - bitmapHeight/2, paint);
            }
        }
    }
}
