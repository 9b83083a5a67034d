// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): a marker on
// the map, kept as a record (position, icon, anchor, title, visibility, info-window state) and
// drawn by the map. Equality is identity, as markers serve as map keys.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import com.google.android.gms.maps.Projection;

import java.util.List;

public final class Marker extends MapObject {

    /** Side in pixels of the plain dot drawn for a marker without an icon. */
    private static final int DEFAULT_SIZE = 24;

    private volatile LatLng position;
    private volatile BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final String title;
    private final boolean draggable;
    private volatile boolean infoWindowShown;

    public Marker(MarkerOptions options, List<MapObject> owner, View host) {
        super("m", owner, host, options.visible, 0f);
        position = options.position;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        title = options.title;
        draggable = options.draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed();
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /**
     * Only the flag is kept; no info window is drawn, unlike the real marker.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
        changed();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        changed();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Not in the real API: the marker's image on screen, placed by its anchor. */
    public RectF getScreenBounds(Projection projection) {
        Point p = projection.toScreenLocation(position);
        Bitmap b = icon != null ? icon.getBitmap() : null;
        float w = b != null ? b.getWidth() : DEFAULT_SIZE, h = b != null ? b.getHeight() : DEFAULT_SIZE;
        float left = p.x - anchorU * w, top = p.y - anchorV * h;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    public void draw(Canvas canvas, Projection projection, Paint paint) {
        RectF r = getScreenBounds(projection);
        Bitmap b = icon != null ? icon.getBitmap() : null;
        if (b != null && !b.isRecycled()) {
            paint.setAlpha(255);
            canvas.drawBitmap(b, r.left, r.top, paint);
        } else {
            // A plain red dot stands in for the real default pin when there is no icon.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
        }
    }
}
