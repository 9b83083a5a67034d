package com.bradanor.velocityweather.Map.TAFs;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.TAF;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Terminal aerodrome forecasts: for each station the first forecast period (sky cover, flight
 * category colour and wind) and the station identifier.
 */
public final class TAFsLayer extends Layer {

    private List<TAF> tafs = new ArrayList<>();
    private LatLngBounds bounds;
    private final List<Marker> markers = new ArrayList<>();

    @Override
    protected void layerDidLoad(LayerOptions layerOptions) {
        TAFsLayerOptions options = (TAFsLayerOptions) layerOptions;
        tafs = options.getTAFs();
        bounds = new LatLngBounds(new LatLng(options.getSouthEast().latitude, options.getNorthWest().longitude),
                new LatLng(options.getNorthWest().latitude, options.getSouthEast().longitude));
        try {
            for (TAFModel model : getAircraftReportModels()) {
                if (model.taf.getCoordinate() == null) {
                    continue;
                }
                // The sky cover circle sits near the left of the wide sectors image.
                BitmapDescriptor main = model.getMainBitmapDescriptor();
                if (main != null) {
                    markers.add(addMarker(new MarkerOptions().position(model.taf.getCoordinate()).icon(main).anchor(0.15f / 2.3f, 0.33f)));
                }
                BitmapDescriptor text = model.getTextBitmapDescriptor();
                if (text != null) {
                    markers.add(addMarker(new MarkerOptions().position(model.taf.getCoordinate()).icon(text).anchor(0.5f, 0.5f)));
                }
            }
        } catch (LayerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void layerDidUnload() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    @Override
    protected AnimationView getAnimationView() {
        try {
            return new TAFsAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The box the TAFs were requested for.
     */
    @Override
    public LatLngBounds getBounds() {
        return bounds;
    }

    /**
     * New models of the TAFs, one each; a model's size changes once its bitmap is made, so every
     * user gets its own. (The name is the one TAFsAnimationView calls.)
     */
    public List<TAFModel> getAircraftReportModels() {
        List<TAFModel> models = new ArrayList<>();
        for (TAF taf : tafs) {
            models.add(new TAFModel(taf, getScale()));
        }
        return models;
    }
}
