// Stand-in for Google Play services maps (com.google.android.gms.maps.model.GroundOverlay): an
// image laid on a latitude/longitude rectangle, kept as a record (bounds, image, transparency,
// z-index, visibility) and drawn by the map.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.google.android.gms.maps.Projection;

import java.util.List;

public final class GroundOverlay extends MapObject {

    private final LatLngBounds bounds;
    private final BitmapDescriptor image;
    private volatile float transparency;

    public GroundOverlay(GroundOverlayOptions options, List<MapObject> owner, View host) {
        super("go", owner, host, options.visible, options.zIndex);
        bounds = options.bounds;
        image = options.image;
        transparency = options.transparency;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
        changed();
    }

    @Override
    public void draw(Canvas canvas, Projection projection, Paint paint) {
        Bitmap b = image != null ? image.getBitmap() : null;
        if (b == null || b.isRecycled()) return;
        Point topLeft = projection.toScreenLocation(new LatLng(bounds.northeast.latitude, bounds.southwest.longitude));
        // Just inside the east edge, so an edge at 180 degrees is not wrapped to -180.
        Point bottomRight = projection.toScreenLocation(new LatLng(bounds.southwest.latitude, bounds.northeast.longitude - 1e-9));
        if (bottomRight.x <= topLeft.x) return;
        paint.setAlpha(Math.round((1f - transparency) * 255));
        paint.setFilterBitmap(true);
        canvas.drawBitmap(b, null, new Rect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y), paint);
        paint.setAlpha(255);
    }
}
