/*
 * Draws the pin bitmap onto an animation frame at the screen point of the layer's marker. The
 * screen position, the bitmap and the visibility flag are all captured once, at construction, from
 * the layer and the map projection. A pin that moves later needs a new view.
 */
package com.brasavia.android.ModuleClasses.BaronWeather.MetarPin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.bradanor.velocityweather.Map.AnimationView;
import com.google.android.gms.maps.Projection;

public class MetarPinAnimationView extends AnimationView {
    private Bitmap bitmap;
    private boolean isPinVisible;
    private Point position;

    public MetarPinAnimationView(Context context, MetarPinLayer layer, Projection projection) {
        super(context, layer);

        isPinVisible = layer.isPinVisible();
        if(isPinVisible) {
            position = projection.toScreenLocation(layer.getPosition());
            bitmap = MetarPinResources.getBitmap(context);

            // This shifts the corner so that the bitmap's bottom centre sits on the projected
            // point. For example, a 70x70 bitmap at (300, 500) is drawn from (265, 430).
            position.x -= bitmap.getWidth() / 2;
            position.y -= bitmap.getHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn when the pin was hidden at construction, or when the bitmap is missing
        // or recycled.
        if(isPinVisible && bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, position.x, position.y, null);
        }
    }
}
