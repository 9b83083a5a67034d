/*
 * Shows the lightning strikes inside the visible map area as markers. Loading the layer and every
 * camera move call requestStrikes. requestStrikes cancels any pending request and asks
 * VelocityWeatherAPI for the strikes within the current bounds. The response callback replaces the
 * strike list, rebuilds one marker per strike and redraws the animation view. Unloading cancels
 * the pending request and removes the markers.
 */
package com.bradanor.velocityweather.Map.LightningStrikes;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.LightningStrike;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The lightning strikes in the visible part of the map, positive and negative ones with their own
 * icons. They are requested again after each camera move.
 */
public final class LightningStrikesLayer extends Layer {

    /**
     * The strikes of the last successful response. The list is replaced whole, not edited.
     */
    private List<LightningStrike> lightningStrikes = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    /**
     * The request in flight. It is null once its callback has run or before the first request.
     */
    private RequestTextProduct request;

    @Override
    protected void layerDidLoad(LayerOptions options) {
        requestStrikes();
    }

    @Override
    protected void layerDidUnload() {
        if (request != null) {
            request.cancel();
        }
        removeMarkers(markers);
    }

    @Override
    protected void onCameraChange(CameraPosition position) {
        requestStrikes();
    }

    /**
     * A failed projection skips this round, so the previous strikes stay on the map until the next
     * camera move.
     */
    private void requestStrikes() {
        LatLngBounds bounds;
        try {
            bounds = getProjection().getVisibleRegion().latLngBounds;
        } catch (LayerException e) {
            e.printStackTrace();
            return;
        }
        // Any earlier request is cancelled so that only the newest viewport is asked for.
        if (request != null) {
            request.cancel();
        }
        // The box is passed as north-west and south-east corners. For example, SW (30, -100) and
        // NE (40, -90) become (40, -100) and (30, -90).
        request = VelocityWeatherAPI.getInstance().requestLightningStrikes(new LatLng(bounds.northeast.latitude, bounds.southwest.longitude),
                new LatLng(bounds.southwest.latitude, bounds.northeast.longitude), new VelocityWeatherAPI.RequestLightningStrikesCallback() {
                    @Override
                    public void onResponse(List<LightningStrike> response, Throwable error) {
                        // Cleared first, so layerDidUnload does not cancel a request that has
                        // already answered.
                        request = null;
                        // A failed or empty answer leaves the old strikes and markers in place.
                        if (response == null || error != null) {
                            return;
                        }
                        lightningStrikes = response;
                        removeMarkers(markers);
                        try {
                            for (LightningStrike strike : lightningStrikes) {
                                // Only an intensity above zero gets the positive icon. Zero and
                                // negative values get the negative icon.
                                markers.add(addMarker(new MarkerOptions().position(strike.getCoordinate()).icon(strike.getIntensity() > 0
                                        ? LightningStrikesResources.getPositiveBitmapDescriptor(getContext())
                                        : LightningStrikesResources.getNegativeBitmapDescriptor(getContext()))));
                            }
                        } catch (LayerException e) {
                            // If adding a marker fails, the strikes after it get no marker, but
                            // the view is still redrawn.
                            e.printStackTrace();
                        }
                        redrawAnimationView();
                    }
                });
    }

    @Override
    protected AnimationView getAnimationView() {
        return newAnimationView(projection -> new LightningStrikesAnimationView(getContext(), this, projection));
    }

    public List<LightningStrike> getLightningStrikes() {
        return lightningStrikes;
    }
}
