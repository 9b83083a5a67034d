/*
 * Builds ship marker images. A single ship gets the plain ship icon at 25 dp. A cluster gets a 40
 * dp icon combined with a taller bitmap that holds the member count in black at its bottom edge.
 * getBitmap returns a Bitmap the caller must release. getBitmapDescriptor wraps it for a map
 * marker and recycles it itself.
 */
package com.bradanor.velocityweather.Map.Ships;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Utilities.BitmapHelper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Class for providing ships resources
 */

public final class ShipsResources {

    public static BitmapDescriptor getBitmapDescriptor(Context context, int count) {
        Bitmap bitmap = getBitmap(context, count);
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
        bitmap.recycle();
        return markerIcon;
    }

    public static Bitmap getBitmap(Context context, int count) {
        Bitmap bitmap;

        int imageId = Resources.getShipImageId();
        float density = context.getResources().getDisplayMetrics().density;

        if (count > 1) {
            // Converts dp to pixels; at density 2.0 the requested size is 80 px.
            int resId = (int) (40 * density);
            Bitmap shipBitmap = MediaManager.getInstance().getBitmap(context, imageId, resId);
            Bitmap countBitmap = getCountBitmap(shipBitmap.getWidth(), shipBitmap.getHeight(), count);

            bitmap = BitmapHelper.overlayBitmaps(countBitmap, shipBitmap);
        } else {
            // Single ships use a smaller 25 dp icon, 50 px at density 2.0.
            int resId = (int) (25 * density);
            bitmap = MediaManager.getInstance().getBitmap(context, imageId, resId);
        }
        return bitmap;
    }

    /**
     * The result is 25% taller than the icon, and the count's baseline sits at its bottom edge.
     * For an 80x80 icon the bitmap is 80x100 and the text baseline is at y 100.
     */
    private static Bitmap getCountBitmap(int width, int height, int count) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text size is a quarter of the larger side; an 80x60 icon gives 20 px text.
        paint.setTextSize(width>height? width / 4 : height / 4);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        Bitmap bitmap = Bitmap.createBitmap(width, (int) (height * 1.25f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        paint.setColor(Color.BLACK);
        float textWidth = paint.measureText(Integer.toString(count));
        // The text is centred horizontally: width 80 and text width 16 give x 32.
        canvas.drawText(Integer.toString(count), (width / 2) - (textWidth / 2f), (int) (height * 1.25f), paint);

        return bitmap;
    }
}
