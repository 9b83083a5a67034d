/*
 * Wraps a ship id and position so the clustering code can group ship markers; latitude and
 * longitude are kept as plain doubles.
 */
package com.bradanor.velocityweather.Map.Ships;

import com.bradanor.velocityweather.Utilities.Cluster.clustering.ClusterItem;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Class for Ship Clustering
 */

public class ShipMarker implements ClusterItem {
    protected MarkerOptions marker;
    protected double latitude;
    protected double longitude;
    protected int id;

    public LatLng getPosition() {
        // A new LatLng is built from the stored doubles on every call.
        return new LatLng(latitude, longitude);
    }

    public Integer getId() {
        return id;
    }

    /**
     * The position is copied into two doubles, so later changes to the caller's LatLng reference
     * do not affect this marker.
     */
    public ShipMarker(int id, LatLng position) {
        this.id = id;
        this.latitude = position.latitude;
        this.longitude = position.longitude;
    }
}
