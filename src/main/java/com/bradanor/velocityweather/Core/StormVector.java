package com.bradanor.velocityweather.Core;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A storm cell and its movement. From its position, speed and heading (the direction it comes
 * from) the constructor works out where it will be in an hour, and from that the arrow and the
 * cone to draw:
 * <ul>
 * <li>arrowPoints: origin, tip, left barb, tip, right barb, so the shaft runs 3 to 0 and the head is
 * 2-3-4;</li>
 * <li>polygonPoints: the cone, from the origin along an arc between leftConusPoint and
 * rightConusPoint.</li>
 * </ul>
 */
public class StormVector {

    public enum StormVectorType {
        HIGHWINDS(Color.rgb(0, 0, 255)),
        HAIL(Color.rgb(0, 192, 0)),
        EXTREMEHAIL(Color.rgb(255, 0, 255)),
        MESO(Color.rgb(255, 215, 0)),
        TORNADOHIGH(Color.rgb(255, 0, 0)),
        TORNADOLOW(Color.rgb(255, 140, 0)),
        STORM(Color.rgb(0, 180, 255)),
        TVS(Color.rgb(176, 0, 0)),
        SEVEREHAIL(Color.rgb(192, 0, 192)),
        NWSHAIL(Color.rgb(0, 160, 0));

        private final int color;

        StormVectorType(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    /**
     * Mean Earth radius for the spherical destination formula.
     */
    private static final double EARTH_RADIUS_METERS = 6371000.0;
    /**
     * The tip marks where the storm will be after one hour.
     */
    private static final double PROJECTION_SECONDS = 3600.0;
    /**
     * The cone spreads 20° on each side of the travel bearing, 40° in all. Eight steps place 9 arc
     * points 5° apart.
     */
    private static final double CONE_HALF_ANGLE = 20.0;
    private static final int CONE_ARC_STEPS = 8;
    private static final double ARROW_HEAD_ANGLE = 25.0;
    private static final double ARROW_HEAD_RATIO = 0.2;

    public final LatLng fromPoint;
    public final LatLng leftConusPoint;
    public final LatLng rightConusPoint;
    public final List<LatLng> arrowPoints;
    public final List<LatLng> polygonPoints;

    private final DataValue speed;
    private final DataValue heading;
    private String identifier;
    private DataValue height;
    private DataValue top;
    private DataValue vil;
    private DataValue maxReflectivity;
    private DataValue hail;
    private DataValue severeHail;
    private DataValue hailSize;
    private DataValue shearRate;
    private double bti;
    private StormVectorType type;

    /**
     * @param coordinate where the storm is
     * @param speed      its speed; "mph", "kt", "m/s" or "km/h" (other units are taken as m/s)
     * @param heading    the direction it comes from, in degrees clockwise from north
     */
    public StormVector(LatLng coordinate, DataValue speed, DataValue heading) {
        this.fromPoint = coordinate;
        this.speed = speed;
        this.heading = heading;

        // speed and heading must be non-null. Values in units of another kind pass through
        // unchanged and are read as m/s.
        double metersPerSecond = speed.getSourceValue();
        Units units = Units.fromString(speed.getUnits());
        // Only units of the same kind as m/s are converted, e.g. 10 kt gives about 5.14 m/s.
        if (units != null && units.kind == Units.MeterPerSecond.kind) {
            metersPerSecond = units.convert(metersPerSecond, Units.MeterPerSecond);
        }
        // A NaN speed gives zero length, so every point collapses onto the storm. A negative speed
        // counts by its size. E.g. 10 m/s gives 36,000 m.
        double distance = Double.isNaN(metersPerSecond) ? 0 : Math.abs(metersPerSecond) * PROJECTION_SECONDS;
        // The heading is where the storm comes from, so travel points the other way: heading 225
        // gives bearing 405, which the trigonometry treats as 45. A NaN heading points north.
        double bearing = Double.isNaN(heading.getSourceValue()) ? 0 : heading.getSourceValue() + 180.0;

        LatLng tip = destination(coordinate, bearing, distance);
        List<LatLng> arrow = new ArrayList<>();
        arrow.add(coordinate);
        arrow.add(tip);
        // The barbs run back from the tip at 25° on each side of the reverse bearing, each 20% of
        // the shaft, e.g. 7,200 m for a 36,000 m shaft.
        arrow.add(destination(tip, bearing + 180.0 - ARROW_HEAD_ANGLE, distance * ARROW_HEAD_RATIO));
        arrow.add(tip);
        arrow.add(destination(tip, bearing + 180.0 + ARROW_HEAD_ANGLE, distance * ARROW_HEAD_RATIO));
        arrowPoints = Collections.unmodifiableList(arrow);

        List<LatLng> cone = new ArrayList<>();
        cone.add(coordinate);
        // i runs to CONE_ARC_STEPS inclusive, so both edges at bearing ±20° lie on the arc.
        for (int i = 0; i <= CONE_ARC_STEPS; i++) {
            double angle = bearing - CONE_HALF_ANGLE + (2.0 * CONE_HALF_ANGLE * i) / CONE_ARC_STEPS;
            cone.add(destination(coordinate, angle, distance));
        }
        polygonPoints = Collections.unmodifiableList(cone);
        // Index 0 is the origin, so index 1 is the first arc point (bearing − 20°) and the last
        // point is bearing + 20°.
        leftConusPoint = cone.get(1);
        rightConusPoint = cone.get(cone.size() - 1);
    }

    /**
     * The point reached from start after distance metres along bearing (degrees), on a sphere.
     */
    private static LatLng destination(LatLng start, double bearing, double distance) {
        double delta = distance / EARTH_RADIUS_METERS;
        double theta = Math.toRadians(bearing);
        double lat1 = Math.toRadians(start.latitude);
        double lon1 = Math.toRadians(start.longitude);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(delta) + Math.cos(lat1) * Math.sin(delta) * Math.cos(theta));
        double lon2 = lon1 + Math.atan2(Math.sin(theta) * Math.sin(delta) * Math.cos(lat1),
                Math.cos(delta) - Math.sin(lat1) * Math.sin(lat2));
        // Wraps to [-180, 180): e.g. 190 gives (730 % 360) − 180 = −170. Adding 540 keeps the left
        // operand positive for lon2 down to −540°, so Java's sign-keeping % gives the right
        // result.
        double longitude = (Math.toDegrees(lon2) + 540.0) % 360.0 - 180.0;
        return new LatLng(Math.toDegrees(lat2), longitude);
    }

    /**
     * The box around the arrow and the cone.
     */
    public LatLngBounds getBounds() {
        // fromPoint is in both lists anyway, so seeding with it changes nothing.
        double south = fromPoint.latitude, north = fromPoint.latitude;
        double west = fromPoint.longitude, east = fromPoint.longitude;
        List<LatLng> points = new ArrayList<>(polygonPoints);
        points.addAll(arrowPoints);
        for (LatLng point : points) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
        }
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }

    /**
     * The direction the storm comes from.
     */
    public DataValue getHeading() {
        return heading;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setHeight(DataValue height) {
        this.height = height;
    }

    public void setTop(DataValue top) {
        this.top = top;
    }

    public void setVil(DataValue vil) {
        this.vil = vil;
    }

    public void setMaxReflectivity(DataValue maxReflectivity) {
        this.maxReflectivity = maxReflectivity;
    }

    public void setHail(DataValue hail) {
        this.hail = hail;
    }

    public void setSevereHail(DataValue severeHail) {
        this.severeHail = severeHail;
    }

    public void setHailSize(DataValue hailSize) {
        this.hailSize = hailSize;
    }

    public void setShearRate(DataValue shearRate) {
        this.shearRate = shearRate;
    }

    public void setBti(double bti) {
        this.bti = bti;
    }

    public StormVectorType getType() {
        return type;
    }

    public void setType(StormVectorType type) {
        this.type = type;
    }
}
