package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * A view drawn over the map for one layer, built for one camera position. The WeatherMapView
 * replaces it with a new one (from Layer.getAnimationView) after each camera move.
 */
public class AnimationView extends View {

    protected Layer layer;

    public AnimationView(Context context, Layer layer) {
        super(context);
        this.layer = layer;
    }

    public Layer getLayer() {
        return layer;
    }

    /**
     * Screen density, so sizes given in dp can be turned into pixels.
     */
    public float getScale() {
        return getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Screen points of the coordinates, in the same order.
     */
    public static List<Point> getPolyPoints(Projection projection, List<LatLng> coordinates) {
        List<Point> points = new ArrayList<>();
        // Null coordinates give an empty list.
        if (coordinates != null) {
            for (LatLng coordinate : coordinates) {
                points.add(projection.toScreenLocation(coordinate));
            }
        }
        return points;
    }

    /**
     * Whether the bounds intersect the visible region. Longitude spans that cross the 180th
     * meridian are handled.
     */
    public boolean transectionRectangles(VisibleRegion visibleRegion, LatLngBounds bounds) {
        // A missing region or missing bounds counts as no intersection.
        if (visibleRegion == null || bounds == null) {
            return false;
        }
        LatLngBounds visible = visibleRegion.latLngBounds;
        // Latitude is checked first. A box lying wholly north or south of the other cannot
        // intersect it.
        if (bounds.southwest.latitude > visible.northeast.latitude || visible.southwest.latitude > bounds.northeast.latitude) {
            return false;
        }
        double aWest = visible.southwest.longitude, aEast = visible.northeast.longitude;
        double bWest = bounds.southwest.longitude, bEast = bounds.northeast.longitude;
        // A span that crosses the 180th meridian has east < west. Adding 360 makes it continuous;
        // for example, west 170 and east -170 become 170..190.
        if (aEast < aWest) aEast += 360;
        if (bEast < bWest) bEast += 360;
        // Tries the three wraps. Example: visible 170..190 and bounds -175..-160 overlap at shift
        // 360 (185..200). Boxes whose edges only touch count as intersecting.
        for (int shift = -360; shift <= 360; shift += 360) {
            if (bWest + shift <= aEast && aWest <= bEast + shift) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called before an animation starts, with the frames it will show. Views of animated layers
     * load the frames here.
     */
    public void prepareForAnimation(List<ProductInstance> instances) {
    }

    /**
     * Shows the frame for the given instance.
     */
    public void showAnimationFrame(ProductInstance productInstance) {
    }

    /**
     * Whether the frame for the instance is ready to be shown. Views without frames are always
     * ready.
     */
    public boolean isExistAnimationFrame(ProductInstance productInstance) {
        return true;
    }

    /**
     * Called when the view is taken off the map.
     */
    protected void onDestroy() {
    }
}
