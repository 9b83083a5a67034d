package com.bradanor.velocityweather.Map.LightningStrikes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Pair;

import com.bradanor.velocityweather.Core.LightningStrike;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Animation view for Lightning Strikes.
 */
public final class LightningStrikesAnimationView extends AnimationView {
    /// The coordinates to place the view
    private List<Pair<Point,Boolean>> coordinates = new ArrayList<>();
    /// The positive bitmap
    private Bitmap positiveBitmap;
    /// The negative bitmap
    private Bitmap negativeBitmap;

    /**
     * Creates an instance of LightningStrikesAnimationView.
     *
     * @param context    The current context.
     * @param layer      The layer.
     * @param projection The projection to use for converting coordinates to points.
     */
    public LightningStrikesAnimationView(final Context context, final Layer layer,
                                         final Projection projection) {
        // Both bitmaps are loaded before projecting, because the offsets below use the positive
        // bitmap's size.
        super(context, layer);
        positiveBitmap = LightningStrikesResources.getPositiveBitmap(context);
        negativeBitmap = LightningStrikesResources.getNegativeBitmap(context);

        List<LightningStrike> lightningStrikes = ((LightningStrikesLayer) layer).getLightningStrikes();
        for (LightningStrike lightningStrike : lightningStrikes) {
            Point point = new Point();
            point = projection.toScreenLocation(lightningStrike.getCoordinate());
            // The shift puts the bottom centre of the bitmap on the strike's location. The
            // negative bitmap uses the same offset, so both icons should share a size.
            point.x -= positiveBitmap.getWidth() / 2;
            point.y -= positiveBitmap.getHeight();
            // An intensity above zero selects the positive icon; zero and below select the
            // negative icon.
            coordinates.add(Pair.create(point, lightningStrike.getIntensity() > 0));
        }

    }

// region Override

    @Override
    protected void onDraw(Canvas canvas) {
        // If either bitmap is missing or recycled, nothing is drawn, since drawing a recycled
        // bitmap throws.
        if (positiveBitmap != null && !positiveBitmap.isRecycled() && negativeBitmap != null
                && !negativeBitmap.isRecycled()) {
            // Draw the animation lightning strikes
            for (Pair<Point,Boolean> coordinate : coordinates) {
                // Positions already include the anchor offset, so they are used as the top-left
                // corner directly.
                canvas.drawBitmap(coordinate.second ? positiveBitmap : negativeBitmap, coordinate.first.x, coordinate.first.y, null);
            }
        }
    }

    // endregion
}
