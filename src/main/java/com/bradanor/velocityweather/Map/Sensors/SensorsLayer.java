/*
 * Shows weather stations with their METAR, drawn the way the options' type chooses. On load and
 * after each camera move, requestVisibleMetars asks for the METAR of every visible station not yet
 * requested. Each answer adds the station's markers through addSensor and redraws. The requested
 * set makes each station's METAR requested at most once per layer. The requests list holds what
 * unloading must cancel.
 */
package com.bradanor.velocityweather.Map.Sensors;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.Station;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Weather stations with their latest METAR: BASIC shows the condition icon and temperature,
 * ADVANCED a station model (wind barb, flight category, temperature, dew point and id). The METAR
 * of a station is requested once it comes into view.
 */
public final class SensorsLayer extends Layer {

    public enum SensorLayerType {
        BASIC,
        ADVANCED
    }

    /**
     * The markers on the map and the station each one shows.
     */
    Map<Marker, SensorModel> markers = new HashMap<>();
    // The text markers of the ADVANCED station models
    private final List<Marker> textMarkers = new ArrayList<>();

    private List<Station> stations;
    private SensorLayerType type;
    /**
     * A station stays in this set even if its request fails, so a failed METAR is not requested
     * again.
     */
    private final Set<Station> requested = new HashSet<>();
    /**
     * Requests still pending. Each is removed when it answers and cancelled on unload.
     */
    private final List<RequestTextProduct> requests = new ArrayList<>();

    @Override
    protected void layerDidLoad(LayerOptions layerOptions) {
        // The options must be a SensorsLayerOptions, or the cast throws ClassCastException.
        SensorsLayerOptions options = (SensorsLayerOptions) layerOptions;
        stations = options.getStations();
        type = options.getType();
        requestVisibleMetars();
    }

    @Override
    protected void layerDidUnload() {
        for (RequestTextProduct request : requests) {
            request.cancel();
        }
        requests.clear();
        removeMarkers(markers.keySet());
        removeMarkers(textMarkers);
    }

    @Override
    protected void onCameraChange(CameraPosition position) {
        requestVisibleMetars();
    }

    private void requestVisibleMetars() {
        LatLngBounds bounds;
        try {
            bounds = getProjection().getVisibleRegion().latLngBounds;
        } catch (LayerException e) {
            e.printStackTrace();
            return;
        }
        for (final Station station : stations) {
            // Skips stations with no id or outside the view. Because Set.add returns false for a
            // station already present, this check also records the station as requested.
            if (station.getStationId() == null || !bounds.contains(station.getCoordinate()) || !requested.add(station)) {
                continue;
            }
            // A one-element array, because the callback must remove its own request but
            // requestMETAR returns it only after the callback object exists.
            final RequestTextProduct[] request = new RequestTextProduct[1];
            request[0] = VelocityWeatherAPI.getInstance().requestMETAR(station.getStationId(), new VelocityWeatherAPI.RequestMetarCallback() {
                @Override
                public void onResponse(Condition metar, Throwable error) {
                    requests.remove(request[0]);
                    if (metar != null && error == null) {
                        addSensor(station, metar);
                    }
                }
            });
            // A null return from requestMETAR is not tracked.
            if (request[0] != null) {
                requests.add(request[0]);
            }
        }
    }

    private void addSensor(Station station, Condition metar) {
        try {
            // Any type other than BASIC, null included, gets the ADVANCED markers.
            if (type == SensorLayerType.BASIC) {
                BasicSensorModel model = new BasicSensorModel(station, metar, getScale());
                markers.put(addMarker(new MarkerOptions().position(station.getCoordinate()).icon(model.getSensorBitmapDesc(getContext()))
                        ), model);
            } else {
                AdvancedSensorModel model = new AdvancedSensorModel(station, metar, getScale());
                // The circle of the station model is at (10, 10) dp of its 65 x 30 dp image; the
                // texts are laid out around the centre of theirs.
                markers.put(addMarker(new MarkerOptions().position(station.getCoordinate()).icon(model.getImageSensorBitmapDesc())
                        .anchor(10f / 65f, 1f / 3f)), model);
                // The text part is a second marker at the same position. It goes only into
                // textMarkers, not the markers map.
                textMarkers.add(addMarker(new MarkerOptions().position(station.getCoordinate()).icon(model.getTextSensorBitmapDesc())
                        .anchor(0.5f, 0.5f)));
            }
        } catch (LayerException e) {
            e.printStackTrace();
        }
        // Redrawn even when adding a marker failed.
        redrawAnimationView();
    }


    @Override
    protected AnimationView getAnimationView() {
        return newAnimationView(projection -> new SensorsAnimationView(getContext(), this, projection));
    }

    public SensorLayerType getType() {
        return type;
    }
}
