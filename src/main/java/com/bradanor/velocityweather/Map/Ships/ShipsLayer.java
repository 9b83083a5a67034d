package com.bradanor.velocityweather.Map.Ships;

import com.bradanor.velocityweather.Core.Ship;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.ClusteredMarkersLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;

import java.util.List;

/**
 * Ships, with those that lie close together on screen shown as one marker with their count. The
 * clusters are worked out again after each camera move.
 */
public final class ShipsLayer extends ClusteredMarkersLayer<Ship, ShipMarker> {

    @Override
    protected List<Ship> getItems(LayerOptions options) {
        // The options must be ShipsLayerOptions; any other type throws here.
        return ((ShipsLayerOptions) options).getShips();
    }

    @Override
    protected ShipMarker newClusterItem(int index, Ship ship) {
        // The index comes from the superclass, and getIndex must return it for the same marker.
        return new ShipMarker(index, ship.getCoordinate());
    }

    @Override
    protected int getIndex(ShipMarker marker) {
        return marker.getId();
    }

    @Override
    protected BitmapDescriptor getIcon(int count) {
        // The icon shows the number of ships in the cluster.
        return ShipsResources.getBitmapDescriptor(getContext(), count);
    }

    @Override
    protected AnimationView getAnimationView() {
        return newAnimationView(projection -> new ShipsAnimationView(getContext(), this, projection));
    }

    public List<Ship> getShips() {
        return getItems();
    }
}
