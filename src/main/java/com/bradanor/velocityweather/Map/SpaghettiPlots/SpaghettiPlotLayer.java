/*
 * Draws the model tracks of one storm. Each model of the plot gets a SpaghettiPlotModelOverlay on
 * load, and all are removed on unload. Selecting a marker finds the overlay whose model code
 * matches the marker's title. It deselects everything first, then marks that overlay and its
 * markers as selected. Deselection clears the base selection and every overlay's selected state.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import com.bradanor.velocityweather.Core.SpaghettiPlot;
import com.bradanor.velocityweather.Core.SpaghettiPlotModel;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * The forecast tracks of the models for one storm (a spaghetti plot). Tapping a point of a track
 * selects that track and shows its name.
 */
public final class SpaghettiPlotLayer extends Layer {

    private SpaghettiPlot spaghettiPlot;
    private final List<SpaghettiPlotModelOverlay> overlays = new ArrayList<>();

    @Override
    protected void layerDidLoad(LayerOptions options) {
        // The options must be a SpaghettiPlotLayerOptions, or the cast throws.
        spaghettiPlot = ((SpaghettiPlotLayerOptions) options).getSpaghettiPlot();
        for (SpaghettiPlotModel model : spaghettiPlot.getModels()) {
            overlays.add(new SpaghettiPlotModelOverlay(this, model));
        }
    }

    @Override
    protected void layerDidUnload() {
        for (SpaghettiPlotModelOverlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
    }

    /**
     * The markers of a track carry the code of its model as their title.
     */
    @Override
    public void onSelectMarker(Marker marker) {
        for (SpaghettiPlotModelOverlay overlay : overlays) {
            // Overlays without a polyline are skipped. The first overlay with a matching code
            // wins.
            if (overlay.getPolyline() != null && overlay.getModel().getCode().equals(marker.getTitle())) {
                // Clears the previous selection first, so only one track is selected at a time.
                deselectMarkers();
                overlay.setSelected(true);
                // The overlay's markers go into the inherited selectedMarkers so that the base
                // deselectMarkers covers them.
                selectedMarkers.addAll(overlay.getMarkersToSelect(marker));
                overlay.selectMarker(marker);
                return;
            }
        }
    }

    @Override
    protected void deselectMarkers() {
        super.deselectMarkers();
        for (SpaghettiPlotModelOverlay overlay : overlays) {
            overlay.setSelected(false);
        }
    }

    @Override
    protected AnimationView getAnimationView() {
        return newAnimationView(projection -> new SpaghettiAnimationView(getContext(), this, projection));
    }

    public SpaghettiPlot getSpaghettiPlot() {
        return spaghettiPlot;
    }
}
