package com.bradanor.velocityweather.Map.Nexrad;

import android.graphics.Point;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.Station;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.AsyncTask;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The NEXRAD radar sites, each shown as a box with its name above its position. A long press on a
 * site selects it; a long press on the selected site deselects it again (it then shows red).
 */
public final class NexradLayer extends Layer {

    public enum NexradState {
        SELECTED,
        DESELECTED
    }

    /**
     * The site the user picked last, and whether it is still selected.
     */
    public static final class SelectedMarker {
        public final Station station;
        /**
         * Only the layer changes the state, on a long press.
         */
        private NexradState state;

        SelectedMarker(Station station, NexradState state) {
            this.station = station;
            this.state = state;
        }

        public NexradState getState() {
            return state;
        }
    }

    private List<Station> stations = new ArrayList<>();
    private SelectedMarker selectedStation;
    private AsyncTask request;

    @Override
    protected void layerDidLoad(LayerOptions options) {
        // The sites are requested once. Until they arrive the list is empty and long presses find
        // nothing.
        request = VelocityWeatherAPI.getInstance().requestNexradStations(new VelocityWeatherAPI.RequestStationsCallback() {
            @Override
            public void onResponse(List<Station> result, Throwable error) {
                // Cleared first, so unloading after the response has nothing to cancel.
                request = null;
                if (result != null && error == null) {
                    stations = result;
                    redrawAnimationView();
                }
            }
        });
    }

    @Override
    protected void layerDidUnload() {
        if (request != null) {
            request.cancel(true);
        }
    }

    @Override
    protected void onMapLongClick(LatLng point) {
        Projection projection;
        try {
            projection = getProjection();
        } catch (LayerException e) {
            e.printStackTrace();
            return;
        }
        // The site whose box (about as wide as tall, above its position) holds the pressed point
        Point pressed = projection.toScreenLocation(point);
        int height = getImageHeight();
        for (Station station : stations) {
            Point position = projection.toScreenLocation(station.getCoordinate());
            // At scale 1 the height is 20: a press up to 20 px left or right of the site and 0 to
            // 20 px above it is a hit.
            if (Math.abs(pressed.x - position.x) <= height && pressed.y <= position.y && pressed.y >= position.y - height) {
                // A press on the site that is still selected deselects it. A press on a deselected
                // or different site selects that site anew.
                if (selectedStation != null && station.equals(selectedStation.station) && selectedStation.state == NexradState.SELECTED) {
                    selectedStation.state = NexradState.DESELECTED;
                } else {
                    selectedStation = new SelectedMarker(station, NexradState.SELECTED);
                }
                redrawAnimationView();
                // If boxes overlap, the first site in list order wins.
                return;
            }
        }
    }

    @Override
    protected AnimationView getAnimationView() {
        return newAnimationView(projection -> new NexradAnimationView(getContext(), this, projection));
    }

    public List<Station> getStations() {
        return stations;
    }

    public SelectedMarker getSelectedStation() {
        return selectedStation;
    }

    /**
     * Height of a site's box in pixels.
     */
    public int getImageHeight() {
        // For example, scale 2 gives 40 px.
        return (int) (20 * getScale());
    }
}
