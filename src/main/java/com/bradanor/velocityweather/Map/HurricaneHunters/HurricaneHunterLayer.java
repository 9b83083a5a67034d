/*
 * Loads a hurricane hunter track into point models ordered newest first, marks the newest as the
 * airplane, and takes its heading from the point before it. It adds one marker per point and maps
 * each marker back to its model. That map is how taps on its own markers are told apart from those
 * of other layers. Selection is single: a new tap first restores the earlier marker's icon and
 * hides its window, then swaps a base point to the selected icon and opens its info window.
 */
package com.bradanor.velocityweather.Map.HurricaneHunters;

import android.location.Location;

import com.bradanor.velocityweather.Core.HurricaneHunter;
import com.bradanor.velocityweather.Core.HurricaneHunterPoint;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The track of a hurricane hunter aircraft: the airplane at its last reported point and a marker
 * for each earlier point. Tapping a marker shows the point's report.
 */
public final class HurricaneHunterLayer extends Layer {

    /**
     * Index 0 is the airplane; e.g. a track [p0, p1, p2] becomes [p2, p1, p0].
     */
    private final List<HurricaneHunterPointModel> points = new ArrayList<>();
    /**
     * Emptied together with the markers on unload, because removeMarkers clears the key set.
     */
    private final Map<Marker, HurricaneHunterPointModel> markers = new HashMap<>();
    /**
     * Stays 0 when the track has fewer than two points.
     */
    private float airplaneRotation = 0f;
    /**
     * The one marker currently shown as selected, or null.
     */
    private Marker selectedMarker;

    @Override
    protected void layerDidLoad(LayerOptions options) {
        HurricaneHunter hunter = ((HurricaneHunterLayerOptions) options).getHurricaneHunter();
        List<HurricaneHunterPoint> track = hunter.getPoints();
        // Newest point first: it is where the airplane is.
        for (int i = track.size() - 1; i >= 0; i--) {
            // i equal to the last index is the track's final entry, so only that point becomes the
            // airplane.
            points.add(new HurricaneHunterPointModel(hunter.getAircraftId(), track.get(i), i == track.size() - 1
                    ? HurricaneHunterPointModel.HurricaneHunterPointType.AIRPLANE : HurricaneHunterPointModel.HurricaneHunterPointType.BASE));
        }
        // A heading needs two points: from the one before the newest to the newest.
        if (points.size() > 1) {
            LatLng from = points.get(1).getCoordinate();
            LatLng to = points.get(0).getCoordinate();
            float[] result = new float[2];
            // distanceBetween puts the distance in result[0] and the initial bearing, in degrees,
            // in result[1].
            Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
            airplaneRotation = result[1];
        }
        try {
            for (HurricaneHunterPointModel point : points) {
                // The summary becomes the marker title for the info window; only the airplane gets
                // the airplane icon.
                markers.put(addMarker(point.getPointMarkerOptions().title(point.getSummary()).icon(
                        point.getType() == HurricaneHunterPointModel.HurricaneHunterPointType.AIRPLANE
                                ? HurricaneHunterResources.getAirplaneBitmapDescriptor(getContext())
                                : HurricaneHunterResources.getUnselectedPointBitmapDescriptor(getContext()))), point);
            }
        } catch (LayerException e) {
            // If the map is not loaded, the first addMarker throws and no further markers are
            // added, although points stays filled.
            e.printStackTrace();
        }
    }

    @Override
    protected void layerDidUnload() {
        // Takes the markers off the map and also empties the marker-to-point map.
        removeMarkers(markers.keySet());
    }

    @Override
    public void onSelectMarker(Marker marker) {
        // Null for markers of other layers, since every layer is told of every tap.
        HurricaneHunterPointModel point = markers.get(marker);
        // A tap on the marker already selected changes nothing.
        if (point == null || marker.equals(selectedMarker)) {
            return;
        }
        // Must run before the new marker is recorded, or the new one would be reset at once.
        deselectMarkers();
        // The airplane keeps its own icon when selected.
        if (point.getType() == HurricaneHunterPointModel.HurricaneHunterPointType.BASE) {
            marker.setIcon(HurricaneHunterResources.getSelectedPointBitmapDescriptor(getContext()));
        }
        selectedMarker = marker;
        selectedMarkers.add(marker);
        marker.showInfoWindow();
    }

    @Override
    protected void deselectMarkers() {
        // Clears the base class's selected list first.
        super.deselectMarkers();
        if (selectedMarker != null) {
            if (markers.get(selectedMarker).getType() == HurricaneHunterPointModel.HurricaneHunterPointType.BASE) {
                selectedMarker.setIcon(HurricaneHunterResources.getUnselectedPointBitmapDescriptor(getContext()));
            }
            selectedMarker.hideInfoWindow();
            selectedMarker = null;
        }
    }

    @Override
    protected AnimationView getAnimationView() {
        // Null when the layer is not on a loaded map.
        return newAnimationView(projection -> new HurricaneHunterAnimationView(getContext(), this, projection));
    }

    /**
     * The points of the track, newest (the airplane) first.
     */
    public List<HurricaneHunterPointModel> getPoints() {
        // The live list, not a copy.
        return points;
    }

    /**
     * The airplane's heading, in degrees clockwise from north, from the point before the last.
     */
    public float getAirplaneRotation() {
        return airplaneRotation;
    }
}
