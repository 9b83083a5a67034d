// Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor): an
// image for markers and ground overlays; it keeps the Bitmap it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Not in the real API: the kept image, for drawing and for tests. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
