// Stand-in for Google Play services maps (com.google.android.gms.maps.Projection): Web-Mercator
// for one camera position, fixed when made. The world is 256 * 2^zoom dp wide (times the screen
// density in pixels), centred on the camera target in the middle of the host view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    /**
     * Tilt and bearing are ignored here, unlike the real projection, which follows both.
     */
    Projection(CameraPosition camera, int width, int height, float density) {
        this.worldSize = 256.0 * Math.pow(2.0, camera.zoom) * density;
        this.centerX = worldX(camera.target.longitude);
        this.centerY = worldY(camera.target.latitude);
        this.width = width;
        this.height = height;
    }

    private double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    /** The screen pixel of a point; of the world's copies side by side, the one nearest the centre. */
    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - centerX;
        dx -= worldSize * Math.floor(dx / worldSize + 0.5);
        double dy = worldY(location.latitude) - centerY;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = centerX + point.x - width / 2.0;
        double y = centerY + point.y - height / 2.0;
        double longitude = x / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        double west = farLeft.longitude, east = farRight.longitude;
        if (width >= worldSize) {
            // The whole world fits across the view.
            west = -180.0;
            east = Math.nextDown(180.0);
        }
        LatLngBounds bounds = new LatLngBounds(new LatLng(nearLeft.latitude, west), new LatLng(farLeft.latitude, east));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
