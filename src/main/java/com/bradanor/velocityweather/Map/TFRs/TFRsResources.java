/*
 * Loads the TFR marker icon through MediaManager, either as a map BitmapDescriptor or as a plain
 * Bitmap, with maxSize set to 35 dp converted to pixels.
 */
package com.bradanor.velocityweather.Map.TFRs;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.model.BitmapDescriptor;

public final class TFRsResources {
    public static BitmapDescriptor getBitmapDescriptor(Context context) {
        int id = R.drawable.marker_icon;
        float scale = context.getResources().getDisplayMetrics().density;
        // The display density turns 35 dp into pixels, so density 2 gives 70; both methods use the
        // same value.
        int maxSize = (int) (35 * scale);
        return MediaManager.getInstance().getBitmapDescriptor(context, id, maxSize);
    }

    public static Bitmap getBitmap(Context context) {
        int id = R.drawable.marker_icon;
        float scale = context.getResources().getDisplayMetrics().density;
        int maxSize = (int) (35 * scale);
        return MediaManager.getInstance().getBitmap(context, id, maxSize);
    }
}
