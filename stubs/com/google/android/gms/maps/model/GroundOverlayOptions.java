// Stand-in for Google Play services maps (com.google.android.gms.maps.model.GroundOverlayOptions):
// the settings a ground overlay is added with; GoogleMap.addGroundOverlay copies them.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

    LatLngBounds bounds;
    BitmapDescriptor image;
    float zIndex;
    float transparency;
    boolean visible = true;

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /** 0 is opaque, 1 is invisible. */
    public GroundOverlayOptions transparency(float transparency) {
        // No range check here; the real one rejects values outside 0 to 1.
        this.transparency = transparency;
        return this;
    }

    public GroundOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
