package com.bradanor.velocityweather.Map.Buoys;

import com.bradanor.velocityweather.Core.Buoy;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Cluster.clustering.Cluster;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Buoys, with those that lie close together on screen shown as one marker with their count. The
 * clusters are worked out again after each camera move.
 */
public final class BuoysLayer extends Layer {

    /**
     * Buoys closer than this many dp on screen share a marker.
     */
    private static final float CLUSTER_DISTANCE = 40f;

    private List<Buoy> buoys = new ArrayList<>();
    private Map<Integer, List<Integer>> clusters = new LinkedHashMap<>();
    private final List<Marker> markers = new ArrayList<>();

    @Override
    protected void layerDidLoad(LayerOptions options) {
        buoys = ((BuoysLayerOptions) options).getBuoys();
        cluster();
    }

    @Override
    protected void layerDidUnload() {
        removeMarkers();
    }

    @Override
    protected void onCameraChange(CameraPosition position) {
        cluster();
    }

    private void removeMarkers() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    private void cluster() {
        removeMarkers();
        List<BuoyMarker> items = new ArrayList<>();
        for (int i = 0; i < buoys.size(); i++) {
            items.add(new BuoyMarker(i, buoys.get(i).getCoordinate()));
        }
        Map<Integer, List<Integer>> newClusters = new LinkedHashMap<>();
        try {
            for (Cluster<BuoyMarker> cluster : Cluster.clusterByScreenDistance(items, getProjection(), CLUSTER_DISTANCE * getScale())) {
                List<Integer> members = new ArrayList<>();
                for (BuoyMarker item : cluster.getItems()) {
                    members.add(item.getId());
                }
                newClusters.put(cluster.getRepresentative().getId(), members);
                markers.add(addMarker(new MarkerOptions().position(cluster.getRepresentative().getPosition())
                        .icon(BuoysResources.getBitmapDescriptor(getContext(), cluster.getSize()))));
            }
        } catch (LayerException e) {
            e.printStackTrace();
        }
        clusters = newClusters;
    }

    @Override
    protected AnimationView getAnimationView() {
        try {
            return new BuoysAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Buoy> getBuoys() {
        return buoys;
    }

    /**
     * The clusters: the index of the buoy a cluster is shown at, and the indexes of all its buoys.
     */
    public Map<Integer, List<Integer>> getClusters() {
        return clusters;
    }
}
