package com.bradanor.velocityweather.Map;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Utilities.Cluster.clustering.Cluster;
import com.bradanor.velocityweather.Utilities.Cluster.clustering.ClusterItem;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Items of type T, with those that lie close together on screen shown as one marker with their
 * count. The clusters are worked out again after each camera move. M is the cluster item that
 * stands for an item by its index.
 */
public abstract class ClusteredMarkersLayer<T, M extends ClusterItem> extends Layer {

    /**
     * Items closer than this many dp on screen share a marker.
     */
    private static final float CLUSTER_DISTANCE = 40f;

    private List<T> items = new ArrayList<>();
    private Map<Integer, List<Integer>> clusters = new LinkedHashMap<>();
    private final List<Marker> markers = new ArrayList<>();

    protected abstract List<T> getItems(LayerOptions options);

    protected abstract M newClusterItem(int index, T item);

    protected abstract int getIndex(M clusterItem);

    protected abstract BitmapDescriptor getIcon(int count);

    @Override
    protected void layerDidLoad(LayerOptions options) {
        // Must not return null, because cluster() calls size() on it.
        items = getItems(options);
        cluster();
    }

    @Override
    protected void layerDidUnload() {
        removeMarkers(markers);
    }

    @Override
    protected void onCameraChange(CameraPosition position) {
        cluster();
    }

    private void cluster() {
        // Markers from the last camera position go first, so clusters are never drawn twice.
        removeMarkers(markers);
        List<M> clusterItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Each item's index is passed along so that getIndex can map cluster members back to
            // items.
            clusterItems.add(newClusterItem(i, items.get(i)));
        }
        // Built in a new map and swapped in at the end, so getClusters never sees one half-filled.
        // After a LayerException it holds the clusters made before the failure.
        Map<Integer, List<Integer>> newClusters = new LinkedHashMap<>();
        try {
            // The distance is turned into pixels; for example, 40 dp at density 3.0 gives 120 px.
            for (Cluster<M> cluster : Cluster.clusterByScreenDistance(clusterItems, getProjection(), CLUSTER_DISTANCE * getScale())) {
                List<Integer> members = new ArrayList<>();
                for (M item : cluster.getItems()) {
                    members.add(getIndex(item));
                }
                // The key is the representative's index, which is the item the marker is placed
                // at.
                newClusters.put(getIndex(cluster.getRepresentative()), members);
                markers.add(addMarker(new MarkerOptions().position(cluster.getRepresentative().getPosition())
                        .icon(getIcon(cluster.getSize()))));
            }
        } catch (LayerException e) {
            e.printStackTrace();
        }
        clusters = newClusters;
    }

    protected List<T> getItems() {
        return items;
    }

    /**
     * The clusters: the index of the item a cluster is shown at, and the indexes of all its items.
     */
    public Map<Integer, List<Integer>> getClusters() {
        return clusters;
    }
}
