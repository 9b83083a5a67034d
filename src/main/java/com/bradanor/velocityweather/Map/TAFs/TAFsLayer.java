package com.bradanor.velocityweather.Map.TAFs;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.TAF;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.BoxedMarkersLayer;
import com.bradanor.velocityweather.Map.LayerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Terminal aerodrome forecasts: for each station the first forecast period (sky cover, flight
 * category colour and wind) and the station identifier.
 */
public final class TAFsLayer extends BoxedMarkersLayer {

    private List<TAF> tafs = new ArrayList<>();

    @Override
    protected void layerDidLoad(LayerOptions layerOptions) {
        TAFsLayerOptions options = (TAFsLayerOptions) layerOptions;
        // tafs is set before super.layerDidLoad, so any call to getAircraftReportModels from there
        // sees this list.
        tafs = options.getTAFs();
        super.layerDidLoad(options);
        try {
            // The anchor 0.15f / 2.3f comes to about 0.065 of the image width, and 0.33f to a
            // third of its height.
            for (TAFModel model : getAircraftReportModels()) {
                // Stations without a coordinate get no marker.
                if (model.taf.getCoordinate() == null) {
                    continue;
                }
                // The sky cover circle sits near the left of the wide sectors image.
                addMarkers(model.taf.getCoordinate(), model.getMainBitmapDescriptor(), 0.15f / 2.3f, 0.33f, model.getTextBitmapDescriptor());
            }
        } catch (LayerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected AnimationView getAnimationView() {
        return newAnimationView(projection -> new TAFsAnimationView(getContext(), this, projection));
    }

    /**
     * New models of the TAFs, one each, so every user gets its own. (The name is the one
     * TAFsAnimationView calls.)
     */
    public List<TAFModel> getAircraftReportModels() {
        List<TAFModel> models = new ArrayList<>();
        for (TAF taf : tafs) {
            models.add(new TAFModel(taf, getScale()));
        }
        return models;
    }
}
