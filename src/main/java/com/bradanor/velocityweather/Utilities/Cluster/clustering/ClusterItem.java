package com.bradanor.velocityweather.Utilities.Cluster.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * Something placed on the map that can be grouped with its neighbours into a cluster.
 */
public interface ClusterItem {

    /**
     * Screen positions for clustering are projected from this point.
     */
    LatLng getPosition();
}
