package com.bradanor.velocityweather.Map;

import com.bradanor.velocityweather.Core.LayerException;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of items requested for the box of its BoxLayerOptions, each shown as an image marker and
 * a text marker centred on the item. Subclasses add their markers in layerDidLoad after calling
 * this class's.
 */
public abstract class BoxedMarkersLayer extends Layer {

    private LatLngBounds bounds;
    private final List<Marker> markers = new ArrayList<>();

    @Override
    protected void layerDidLoad(LayerOptions layerOptions) {
        BoxLayerOptions options = (BoxLayerOptions) layerOptions;
        // The south-west corner is (south-east latitude, north-west longitude) and the north-east
        // corner is (north-west latitude, south-east longitude). LatLngBounds rejects a south
        // latitude above the north one.
        bounds = new LatLngBounds(new LatLng(options.getSouthEast().latitude, options.getNorthWest().longitude),
                new LatLng(options.getNorthWest().latitude, options.getSouthEast().longitude));
    }

    /**
     * Adds the image marker anchored at (anchorU, anchorV) and the text marker at position; either
     * is left out when its bitmap is null.
     */
    protected void addMarkers(LatLng position, BitmapDescriptor main, float anchorU, float anchorV, BitmapDescriptor text) throws LayerException {
        if (main != null) {
            // Markers are kept so that layerDidUnload can remove them.
            markers.add(addMarker(new MarkerOptions().position(position).icon(main).anchor(anchorU, anchorV)));
        }
        if (text != null) {
            // The text is always centred on the position, whatever the image's anchor.
            markers.add(addMarker(new MarkerOptions().position(position).icon(text).anchor(0.5f, 0.5f)));
        }
    }

    @Override
    protected void layerDidUnload() {
        // Removes image and text markers alike and empties the list, so a later load starts fresh.
        removeMarkers(markers);
    }

    /**
     * The box the items were requested for.
     */
    @Override
    public LatLngBounds getBounds() {
        return bounds;
    }
}
