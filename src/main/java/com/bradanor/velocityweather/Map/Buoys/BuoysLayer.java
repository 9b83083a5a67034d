package com.bradanor.velocityweather.Map.Buoys;

import com.bradanor.velocityweather.Core.Buoy;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.ClusteredMarkersLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;

import java.util.List;

/**
 * Buoys, with those that lie close together on screen shown as one marker with their count. The
 * clusters are worked out again after each camera move.
 */
public final class BuoysLayer extends ClusteredMarkersLayer<Buoy, BuoyMarker> {

    @Override
    protected List<Buoy> getItems(LayerOptions options) {
        return ((BuoysLayerOptions) options).getBuoys();
    }

    @Override
    protected BuoyMarker newClusterItem(int index, Buoy buoy) {
        // The buoy's position in the list becomes the marker id. getIndex returns it, so the
        // cluster indexes point into getBuoys.
        return new BuoyMarker(index, buoy.getCoordinate());
    }

    @Override
    protected int getIndex(BuoyMarker marker) {
        return marker.getId();
    }

    @Override
    protected BitmapDescriptor getIcon(int count) {
        return BuoysResources.getBitmapDescriptor(getContext(), count);
    }

    @Override
    protected AnimationView getAnimationView() {
        return newAnimationView(projection -> new BuoysAnimationView(getContext(), this, projection));
    }

    public List<Buoy> getBuoys() {
        // The same list the options gave. The indexes in getClusters refer to it.
        return getItems();
    }
}
