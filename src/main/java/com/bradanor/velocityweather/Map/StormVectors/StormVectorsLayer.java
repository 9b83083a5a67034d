/*
 * Draws one marker and one arrow polyline per storm vector when loaded, and keeps each marker
 * mapped to its model so a tap can be traced back to it. Selecting a marker swaps in the
 * highlighted icon and adds the cone polygon and its border. Deselecting, whether by another tap,
 * a map click or unloading, restores the plain icon and removes the cone. One marker at most is
 * selected at a time, tracked by selectedMarker next to the inherited selectedMarkers.
 */
package com.bradanor.velocityweather.Map.StormVectors;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.StormVector;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Storm cells as a square marker in the colour of their type with an arrow to where they will be
 * in an hour. Tapping a marker highlights it and shows the cone of its possible paths.
 */
public final class StormVectorsLayer extends Layer {

    private List<StormVector> stormVectors = new ArrayList<>();
    /**
     * Keys are the map markers this layer added, so a marker that is not a key belongs to another
     * layer.
     */
    private final Map<Marker, StormVectorModel> markers = new HashMap<>();
    private final List<Polyline> arrows = new ArrayList<>();
    private Marker selectedMarker;
    /**
     * cone and coneBorder exist only while a marker is selected and are null otherwise.
     */
    private Polygon cone;
    private Polyline coneBorder;

    @Override
    protected void layerDidLoad(LayerOptions layerOptions) {
        stormVectors = ((StormVectorsLayerOptions) layerOptions).getStormVectors();
        try {
            // A LayerException ends the whole loop, so the vectors after the failing one get no
            // marker or arrow.
            for (StormVector stormVector : stormVectors) {
                StormVectorModel model = new StormVectorModel(stormVector, getScale());
                markers.put(addMarker(model.createMarkerOptions().icon(getIcon(model, false))), model);
                arrows.add(addPolyline(model.createArrowOptions(getZIndex())));
            }
        } catch (LayerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void layerDidUnload() {
        // Deselecting first restores the plain icon and removes the cone while the markers still
        // exist.
        deselectMarkers();
        removeMarkers(markers.keySet());
        for (Polyline arrow : arrows) {
            arrow.remove();
        }
        arrows.clear();
    }

    @Override
    public void onSelectMarker(Marker marker) {
        StormVectorModel model = markers.get(marker);
        // Every layer hears every marker tap, so taps on other layers' markers and repeat taps on
        // the selected one are ignored.
        if (model == null || marker.equals(selectedMarker)) {
            return;
        }
        deselectMarkers();
        try {
            // If drawing the cone fails, the marker is still highlighted and recorded as selected.
            cone = addPolygon(model.createConePolygoneOptions());
            coneBorder = addPolyline(model.createConeBorderOptions());
        } catch (LayerException e) {
            e.printStackTrace();
        }
        marker.setIcon(getIcon(model, true));
        selectedMarker = marker;
        selectedMarkers.add(marker);
    }

    @Override
    protected void deselectMarkers() {
        super.deselectMarkers();
        if (selectedMarker != null) {
            selectedMarker.setIcon(getIcon(markers.get(selectedMarker), false));
            selectedMarker = null;
        }
        if (cone != null) {
            cone.remove();
            cone = null;
        }
        if (coneBorder != null) {
            coneBorder.remove();
            coneBorder = null;
        }
    }

    private BitmapDescriptor getIcon(StormVectorModel model, boolean highlighted) {
        // The icon is a square of ten units times the scale, truncated; for example, a scale of
        // 2.5 gives 25 by 25 pixels.
        int size = (int) (10 * getScale());
        return StormVectorResources.getBitmapDescriptor(size, size, getScale(), model.getColor(), highlighted);
    }

    @Override
    protected AnimationView getAnimationView() {
        return newAnimationView(projection -> new StormVectorsAnimationView(getContext(), this, projection));
    }

    public List<StormVector> getStormVectors() {
        return stormVectors;
    }
}
