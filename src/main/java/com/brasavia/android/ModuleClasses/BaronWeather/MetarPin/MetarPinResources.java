/*
 * Supplies the marker icon at 35 density-independent pixels in two forms: a BitmapDescriptor for
 * the map marker and a plain Bitmap for drawing on animation frames. Both load the same drawable
 * at the same computed size through MediaManager, so the marker and the drawn pin match.
 */
package com.brasavia.android.ModuleClasses.BaronWeather.MetarPin;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.telsavio.gridview.app.R;

public class MetarPinResources {
    public static BitmapDescriptor getBitmapDescriptor(Context context) {
        int resource = R.drawable.marker_icon;
        float scale = context.getResources().getDisplayMetrics().density;
        // For example, density 2.0 gives 70 pixels. The cast truncates, so density 1.33 gives 46
        // rather than 47.
        int size = (int) (35 * scale);
        return MediaManager.getInstance().getBitmapDescriptor(context, resource, size);
    }

    public static Bitmap getBitmap(Context context) {
        int resource = R.drawable.marker_icon;
        float scale = context.getResources().getDisplayMetrics().density;
        int size = (int) (35 * scale);
        return MediaManager.getInstance().getBitmap(context, resource, size);
    }
}
