package com.bradanor.velocityweather.Utilities;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.bradanor.velocityweather.Map.WeatherMapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map geometry helpers.
 */
public class MapHelper {

    /**
     * The WGS84 equatorial radius used by Web Mercator.
     */
    private static final double EARTH_RADIUS_METERS = 6378137.0;

    /**
     * The map box that a WMS image must cover to fill the view: its corners in Web-Mercator
     * metres (x east, y north) and the view's frame in pixels.
     */
    public static class WMSMapRect {
        public final PointF ne;
        public final PointF sw;
        public final Rect frame;

        public WMSMapRect(PointF ne, PointF sw, Rect frame) {
            this.ne = ne;
            this.sw = sw;
            this.frame = frame;
        }
    }

    /**
     * The box shown by mapView under projection.
     */
    public static WMSMapRect getVisibleWMSMapRect(WeatherMapView mapView, Projection projection) {
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        // The top-right and bottom-left pixels are the view's north-east and south-west corners.
        LatLng ne = projection.fromScreenLocation(new Point(width, 0));
        LatLng sw = projection.fromScreenLocation(new Point(0, height));
        return new WMSMapRect(toMercator(ne), toMercator(sw), new Rect(0, 0, width, height));
    }

    private static PointF toMercator(LatLng coordinate) {
        double x = EARTH_RADIUS_METERS * Math.toRadians(coordinate.longitude);
        // Example: longitude 180 gives x ≈ 20037508 m, and latitude 0 gives y = 0. Towards the
        // poles y grows without bound.
        double y = EARTH_RADIUS_METERS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(coordinate.latitude) / 2));
        return new PointF((float) x, (float) y);
    }
}
