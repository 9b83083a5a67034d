/*
 * Shows the polygons of the current alerts. The alerts are requested once when the layer loads. A
 * successful answer replaces the list and redraws the animation view, which draws each alert.
 * Unloading cancels the request if it is still pending.
 */
package com.bradanor.velocityweather.Map.PolyAlerts;

import com.bradanor.velocityweather.Core.PolyAlert;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The polygons of the current NWS alerts, each in its alert's colour. The alerts are requested
 * when the layer is added.
 */
public final class PolyAlertsLayer extends Layer {

    /**
     * Empty until the response arrives. A failed request leaves it empty.
     */
    private List<PolyAlert> polyAlerts = new ArrayList<>();
    private RequestTextProduct request;

    @Override
    protected void layerDidLoad(LayerOptions options) {
        request = VelocityWeatherAPI.getInstance().requestPolyAlerts(new VelocityWeatherAPI.RequestPolyAlertsCallback() {
            @Override
            public void onResponse(List<PolyAlert> response, Throwable error) {
                // Cleared so that unloading after the answer does not cancel a finished request.
                request = null;
                if (response != null && error == null) {
                    polyAlerts = response;
                    redrawAnimationView();
                }
            }
        });
    }

    @Override
    protected void layerDidUnload() {
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    protected AnimationView getAnimationView() {
        return newAnimationView(projection -> new PolyAlertsAnimationView(getContext(), this, projection));
    }

    public List<PolyAlert> getPolyAlerts() {
        // Returns the list from the response itself, not a copy.
        return polyAlerts;
    }
}
