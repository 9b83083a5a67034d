/*
 * Lets the user draw a storm vector by hand. On load a draggable marker is placed at the camera
 * target. A long press measures the distance and bearing from that marker and builds a StormVector
 * from them. drawVector then puts the cone, its border, the arrow lines and the labels on the map.
 * A cities request for the cone's polygon adds a city dot for each placemark and redraws. Dragging
 * the marker drops the vector, and selection only swaps the marker's icon.
 */
package com.bradanor.velocityweather.Map.ManualStormVector;

import android.graphics.Color;
import android.location.Location;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.StormVector;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Placemark;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A storm vector the user draws: a draggable marker where the storm is (it starts at the centre of
 * the map), and a long press where the storm will be in an hour. The layer shows the arrow, the
 * cone of possible paths with the distance covered, and the cities inside the cone.
 */
public final class ManualStormVectorLayer extends Layer {

    /**
     * Null if adding it failed on load. Long presses are then ignored.
     */
    private Marker marker;
    /**
     * Read by getMarkerIcon, so it must be set before the icon is rebuilt.
     */
    private boolean selected = false;
    /**
     * Null until a long press and again after a drag. The cone and arrow getters below dereference
     * it, so they need it set.
     */
    private StormVector stormVector;
    private String distance = "";
    /**
     * Replaced by a new list rather than cleared, so a list handed out earlier by getCitiesPoints
     * is not changed by a later vector.
     */
    private List<LatLng> citiesPoints = new ArrayList<>();
    private Polygon cone;
    /**
     * The polylines and labels of the current vector, removed together in removeVectorObjects.
     */
    private final List<Polyline> lines = new ArrayList<>();
    private final List<Marker> labels = new ArrayList<>();
    private RequestTextProduct citiesRequest;

    @Override
    protected void layerDidLoad(LayerOptions options) {
        try {
            // Anchored at the icon's centre so that the storm's position is the middle of the dot.
            marker = addMarker(new MarkerOptions().position(getCameraPosition().target).icon(getMarkerIcon())
                    .anchor(0.5f, 0.5f).draggable(true));
        } catch (LayerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void layerDidUnload() {
        clearVector();
        if (marker != null) {
            marker.remove();
        }
    }

    @Override
    protected void onMapLongClick(LatLng point) {
        if (marker == null) {
            return;
        }
        LatLng from = marker.getPosition();
        // Location.distanceBetween fills result[0] with the distance in metres and result[1] with
        // the initial bearing in degrees.
        float[] result = new float[2];
        Location.distanceBetween(from.latitude, from.longitude, point.latitude, point.longitude, result);
        // The storm covers the distance in an hour and comes from the opposite of its bearing.
        stormVector = new StormVector(from, DataValue.getDataValue(result[0] / 3600.0, "m/s"),
                DataValue.getDataValue((result[1] + 180.0 + 360.0) % 360.0, null));
        // The same metre distance, formatted with kilometre and mile units for the label.
        distance = DataValue.getDataValue(result[0], "m").getDescription(Units.Kilometer, Units.Mile);
        // A new cone starts without cities. The request below fills them in.
        citiesPoints = new ArrayList<>();
        // The cone is drawn at once and drawn again when the cities arrive.
        drawVector();
        // A request still running for a previous cone is cancelled before the new one starts.
        if (citiesRequest != null) {
            citiesRequest.cancel();
        }
        citiesRequest = VelocityWeatherAPI.getInstance().requestCities(stormVector.polygonPoints, new VelocityWeatherAPI.RequestCitiesCallback() {
            @Override
            public void onResponse(List<Placemark> placemarks, Throwable error) {
                // Cleared so clearVector will not cancel a request that has already answered.
                citiesRequest = null;
                if (placemarks != null && error == null) {
                    for (Placemark placemark : placemarks) {
                        // Appends to the current list. A drag since the request started has
                        // already swapped in an empty one.
                        citiesPoints.add(placemark.getCoordinate());
                    }
                    drawVector();
                }
            }
        });
    }

    /**
     * Moving the storm keeps nothing of the old vector.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Drags of markers that are not this layer's storm marker are ignored.
        if (marker.equals(this.marker)) {
            // Resetting stormVector makes getAnimationView return null, so the redraw drops the
            // vector.
            stormVector = null;
            distance = "";
            citiesPoints = new ArrayList<>();
            clearVector();
            redrawAnimationView();
        }
    }

    @Override
    public void onSelectMarker(Marker marker) {
        // Acts only on the first selection. The marker goes into the inherited selectedMarkers so
        // the base deselection covers it too.
        if (marker.equals(this.marker) && !selected) {
            selected = true;
            selectedMarkers.add(marker);
            // The icon is rebuilt with selected now true.
            marker.setIcon(getMarkerIcon());
            redrawAnimationView();
        }
    }

    @Override
    protected void deselectMarkers() {
        // The base class clears its selection first, then the layer's own flag and icon follow.
        super.deselectMarkers();
        if (selected) {
            selected = false;
            marker.setIcon(getMarkerIcon());
            redrawAnimationView();
        }
    }

    /**
     * Unlike removeVectorObjects, this also stops a pending cities request. It is used when the
     * vector is dropped or the layer unloads.
     */
    private void clearVector() {
        if (citiesRequest != null) {
            citiesRequest.cancel();
            citiesRequest = null;
        }
        removeVectorObjects();
    }

    /**
     * Leaves the cities request running, which lets drawVector call it on every redraw.
     */
    private void removeVectorObjects() {
        if (cone != null) {
            cone.remove();
            cone = null;
        }
        for (Polyline line : lines) {
            line.remove();
        }
        lines.clear();
        for (Marker label : labels) {
            label.remove();
        }
        labels.clear();
    }

    private void drawVector() {
        // Everything is rebuilt from the current state, so drawVector can run once after the long
        // press and again when cities arrive.
        removeVectorObjects();
        if (stormVector != null) {
            try {
                // The cone fill and outline are black at alpha 50 of 255, so the map shows
                // through.
                cone = addPolygon(new PolygonOptions().addAll(getConePolygonPoints()).fillColor(Color.argb(50, 0, 0, 0))
                        .strokeColor(Color.argb(50, 0, 0, 0)).strokeWidth(getScale()).zIndex(getZIndex()));
                // The red line runs left edge, storm, right edge, as returned by
                // getConeBorderPoints.
                PolylineOptions border = new PolylineOptions().color(Color.RED).width(2 * getScale()).zIndex(getZIndex());
                for (LatLng point : getConeBorderPoints()) {
                    border.add(point);
                }
                lines.add(addPolyline(border));
                List<LatLng> arrow = getArrowPoints();
                // arrowPoints needs at least five entries. Points 2, 3, 4 form one white line and
                // points 3 and 0 another.
                lines.add(addPolyline(new PolylineOptions().add(arrow.get(2)).add(arrow.get(3)).add(arrow.get(4))
                        .color(Color.WHITE).width(2 * getScale()).zIndex(getZIndex())));
                lines.add(addPolyline(new PolylineOptions().add(arrow.get(3)).add(arrow.get(0))
                        .color(Color.WHITE).width(2 * getScale()).zIndex(getZIndex())));
                // City dots use half the marker radius. At scale 2 the marker radius is 12 and a
                // dot's radius is 6.
                int radius = getRadius();
                // Anchored at its top centre, so the distance label hangs just below the storm
                // marker.
                labels.add(addMarker(new MarkerOptions().position(getMarkerPoint()).anchor(0.5f, 0f)
                        .icon(ManualStormVectorResources.getDistanceBitmapDescriptor(distance, radius, getScale()))));
                for (LatLng city : citiesPoints) {
                    labels.add(addMarker(new MarkerOptions().position(city).anchor(0.5f, 0.5f)
                            .icon(ManualStormVectorResources.getCityBitmapDescriptor(radius / 2, Color.WHITE))));
                }
            } catch (LayerException e) {
                // A failure leaves whatever was already added on the map. The animation view is
                // still redrawn.
                e.printStackTrace();
            }
        }
        redrawAnimationView();
    }

    private int getRadius() {
        // The product is cut to an int, so scale 1.5 gives 9.
        return (int) (6 * getScale());
    }

    private BitmapDescriptor getMarkerIcon() {
        return ManualStormVectorResources.getBitmapDescriptor(getRadius(), getScale(), Color.RED, selected);
    }

    /**
     * The vector is drawn once a long press has set where the storm goes.
     */
    @Override
    protected AnimationView getAnimationView() {
        // With no vector there is nothing to animate.
        if (stormVector == null) {
            return null;
        }
        return newAnimationView(projection -> new ManualStormVectorAnimationView(getContext(), this, projection));
    }

    public LatLng getMarkerPoint() {
        // Needs the marker to have been added in layerDidLoad.
        return marker.getPosition();
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The distance the storm covers in an hour, e.g. "12.4 mi".
     */
    public String getDistance() {
        return distance;
    }

    public List<LatLng> getArrowPoints() {
        return stormVector.arrowPoints;
    }

    public List<LatLng> getConePolygonPoints() {
        return stormVector.polygonPoints;
    }

    /**
     * The edges of the cone: left edge, storm, right edge.
     */
    public List<LatLng> getConeBorderPoints() {
        // A new list on each call, holding the three points in drawing order.
        List<LatLng> border = new ArrayList<>();
        border.add(stormVector.leftConusPoint);
        border.add(stormVector.fromPoint);
        border.add(stormVector.rightConusPoint);
        return border;
    }

    public List<LatLng> getCitiesPoints() {
        return citiesPoints;
    }
}
