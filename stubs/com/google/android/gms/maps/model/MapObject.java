// Stand-in for Google Play services maps; not a class of the real API. What Marker, Polyline,
// Polygon and GroundOverlay share: the map they were added to (its object list and host view),
// an id, visibility, z-index, and drawing themselves with the map's projection.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.Projection;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MapObject {

    private static final AtomicInteger nextId = new AtomicInteger();

    private final String id;
    private final List<MapObject> owner;
    private final View host;
    private volatile boolean visible;
    private volatile float zIndex;

    MapObject(String idPrefix, List<MapObject> owner, View host, boolean visible, float zIndex) {
        this.id = idPrefix + nextId.getAndIncrement();
        this.owner = owner;
        this.host = host;
        this.visible = visible;
        this.zIndex = zIndex;
    }

    public String getId() {
        return id;
    }

    /** Takes the object off its map. */
    public void remove() {
        owner.remove(this);
        changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        changed();
    }

    /** Asks the host view to redraw. */
    void changed() {
        if (host != null) host.postInvalidate();
    }

    /** Draws the object on the map view's canvas; the map calls it for visible objects in z order. */
    public abstract void draw(Canvas canvas, Projection projection, Paint paint);
}
