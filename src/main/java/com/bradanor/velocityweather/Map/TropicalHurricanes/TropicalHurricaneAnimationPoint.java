/*
 * Holds the screen position, size and look of one storm track marker, computed once from the map
 * projection. History markers get no bitmap, a quarter-size diameter and a paint color for the
 * storm's classification, while cone markers carry a base or fan bitmap sized to the full
 * diameter.
 */
package com.bradanor.velocityweather.Map.TropicalHurricanes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.TropicalPoint;
import com.google.android.gms.maps.Projection;

final class TropicalHurricaneAnimationPoint {
    public final Bitmap bitmap;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Point point;
    public final int diameter;

    public TropicalHurricaneAnimationPoint(Context context, Projection projection, TropicalPoint tropicalPoint, TropicalHurricaneLayer.TropicalPointType type, int diameterDP) {
        this.point = projection.toScreenLocation(tropicalPoint.getCoordinate());
        float scale = context.getResources().getDisplayMetrics().density;

        if (type == TropicalHurricaneLayer.TropicalPointType.HISTORY) {
            this.bitmap = null;
            // Diameter is dp times display density: 30 dp at density 2.0 gives 60 px for cone
            // markers and 15 px for history markers.
            this.diameter = (int) ((diameterDP * scale / 4.0f) );
            paint.setColor(MediaManager.getInstance().getColorForHurricane(tropicalPoint.getClassificationValue()));
        } else {
            this.diameter = (int) (diameterDP * scale);
            if (type == TropicalHurricaneLayer.TropicalPointType.BASECONE) {
                this.bitmap = TropicalHurricaneResources.getBasePointBitmap(context, tropicalPoint.getClassificationValue(), diameter);
            } else {
                this.bitmap = TropicalHurricaneResources.getFanPointBitmap(context, tropicalPoint.getClassificationValue(), diameter);
            }
        }
    }
}
