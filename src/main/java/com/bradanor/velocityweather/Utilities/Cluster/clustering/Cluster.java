package com.bradanor.velocityweather.Utilities.Cluster.clustering;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Items drawn as one marker at the position of the first of them.
 */
public class Cluster<T extends ClusterItem> {

    private final T representative;
    private final List<T> items = new ArrayList<>();

    public Cluster(T representative) {
        this.representative = representative;
        items.add(representative);
    }

    public T getRepresentative() {
        return representative;
    }

    public List<T> getItems() {
        return items;
    }

    public int getSize() {
        return items.size();
    }

    /**
     * Groups the items whose screen positions lie within distance pixels of a cluster's first
     * item. Items are taken in order; each one not yet in a cluster starts a new one.
     */
    public static <T extends ClusterItem> List<Cluster<T>> clusterByScreenDistance(Collection<T> items, Projection projection, float distance) {
        List<Cluster<T>> clusters = new ArrayList<>();
        List<Point> centers = new ArrayList<>();
        for (T item : items) {
            Point point = projection.toScreenLocation(item.getPosition());
            Cluster<T> nearest = null;
            double nearestDistance = distance;
            for (int i = 0; i < clusters.size(); i++) {
                Point center = centers.get(i);
                double d = Math.hypot(point.x - center.x, point.y - center.y);
                if (d <= nearestDistance) {
                    nearest = clusters.get(i);
                    nearestDistance = d;
                }
            }
            if (nearest != null) {
                nearest.items.add(item);
            } else {
                // A new cluster is created only when no centre lies within distance, including
                // when the list is still empty.
                clusters.add(new Cluster<>(item));
                centers.add(point);
            }
        }
        return clusters;
    }
}
