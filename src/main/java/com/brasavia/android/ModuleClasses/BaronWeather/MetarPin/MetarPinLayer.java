/*
 * Manages one draggable map marker whose info window sums up the weather at its location. showPin
 * and refresh chain two asynchronous requests: alerts first, then the METAR observation. Both
 * results are stored in fields, and the info window is reopened once a METAR arrives without
 * error. getInfoContents reads those fields to build the window. The marker is created hidden in
 * layerDidLoad. The isMarkerVisible flag is combined with the layer's own visibility, so toggling
 * the layer keeps track of whether the user had shown the pin.
 */
package com.brasavia.android.ModuleClasses.BaronWeather.MetarPin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Alert;
import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.LocationManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telsavio.gridview.app.R;

import java.util.List;

public class MetarPinLayer extends Layer {
    /**
     * The dialog owned by this layer. It is cancelled and cleared when the layer unloads.
     */
    private AlertDescriptionDialog alertDialog;
    /**
     * The latest alert list from the service. It is null until the first request returns.
     */
    private List<Alert> alerts;
    /**
     * Tracks whether the user has shown the pin, separately from the visibility of the layer as a
     * whole.
     */
    private boolean isMarkerVisible = false;
    private OnMetarPinLayerListener listener;
    private Marker marker;
    /**
     * The latest METAR condition. It is null until a request returns one.
     */
    private Condition metar;
    /**
     * Placing the pin by long press stays off until setOnMapLongClickEnabled(true) is called.
     */
    private boolean onMapLongClickEnabled = false;

    @Override
    protected void layerDidLoad(LayerOptions layerOptions) {
        // The layer must be loaded with MetarPinLayerOptions; any other options type throws
        // ClassCastException here.
        MetarPinLayerOptions options = (MetarPinLayerOptions) layerOptions;
        try {
            // If adding the marker throws, marker stays null, and every method that checks it for
            // null then does nothing.
            marker = addMarker(new MarkerOptions().position(options.getPosition()).icon(MetarPinResources.getBitmapDescriptor(getContext())).draggable(true).visible(false));
        } catch (LayerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void layerDidUnload() {
        if(marker != null) {
            marker.remove();
        }
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
    }

    @Override
    public void onSelectMarker(Marker marker) {
        // Only this layer's own marker is handled; markers from other layers are ignored.
        if(marker != null && marker.equals(this.marker)) {
            marker.showInfoWindow();
        }
    }

    public void setPosition(LatLng position) {
        if(marker != null) {
            marker.setPosition(position);
            // The window is closed because its contents describe the old position. showPin or
            // refresh fill it again.
            marker.hideInfoWindow();
        }
    }

    public LatLng getPosition() {
        // Returns (0, 0) when there is no marker, so callers always get a non-null position.
        return marker != null ? marker.getPosition() : new LatLng(0, 0);
    }

    @Override
    protected AnimationView getAnimationView() {
        // Returns null when building the view throws LayerException.
        try {
            return new MetarPinAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void showPin() {
        if(marker != null) {
            // The flag is set before the marker is shown, so that setVisible keeps the pin showing
            // when the layer is toggled later.
            isMarkerVisible = true;
            marker.setVisible(true);
            if(listener != null) {
                // The listener is told about every showPin call, including repeats at the same
                // position.
                listener.onAddMetarPin(marker.getPosition());
            }
            // METAR is requested only after the alerts return, so the info window opens with both
            // fields updated. The position is read again when the second request starts.
            VelocityWeatherAPI.getInstance().requestAlerts(marker.getPosition(), new VelocityWeatherAPI.RequestAlertsCallback(){

                @Override
                public void onResponse(List<Alert> result, Throwable error) {
                    // The result is stored even when error is set, so a failed request replaces
                    // the earlier alerts with whatever the callback passed.
                    alerts = result;
                    VelocityWeatherAPI.getInstance().requestMETAR(marker.getPosition(), new VelocityWeatherAPI.RequestMetarCallback() {

                        @Override
                        public void onResponse(Condition result, Throwable error) {
                            metar = result;
                            // metar is always overwritten, but the window opens only when a METAR
                            // arrives with no error.
                            if(metar != null && error == null) {
                                marker.showInfoWindow();
                            }
                        }
                    });
                }
            });
        }
    }

    public void hidePin() {
        if(marker != null) {
            isMarkerVisible = false;
            marker.setVisible(false);
        }
    }

    public void setOnMapLongClickEnabled(boolean onMapLongClickEnabled) {
        this.onMapLongClickEnabled = onMapLongClickEnabled;
    }

    @Override
    protected void onMapLongClick(LatLng point) {
        // For example, a long press recentres the camera on the point at the current zoom, then
        // moves the pin there, shows it, and reloads its data.
        if(onMapLongClickEnabled) {
            try {
                getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(point, getCameraPosition().zoom));
            } catch (LayerException e) {
                e.printStackTrace();
            }
            marker.hideInfoWindow();
            setPosition(point);
            showPin();
        }
    }

    @Override
    protected void setVisible(boolean value) {
        if(marker != null) {
            // The pin shows only when both the layer and the user's pin flag are on. For example,
            // if the layer is visible but hidePin was called, the pin stays hidden.
            marker.setVisible(value && isMarkerVisible);
        }
    }

    /**
     * Reports the user's pin flag, not whether the layer itself is currently visible.
     */
    public boolean isPinVisible() {
        return isMarkerVisible;
    }

    /**
     * Runs the same alerts-then-METAR chain as showPin, but leaves visibility alone and does not
     * notify the listener.
     */
    public void refresh() {
        VelocityWeatherAPI.getInstance().requestAlerts(marker.getPosition(), new VelocityWeatherAPI.RequestAlertsCallback(){

            @Override
            public void onResponse(List<Alert> result, Throwable error) {
                alerts = result;
                VelocityWeatherAPI.getInstance().requestMETAR(marker.getPosition(), new VelocityWeatherAPI.RequestMetarCallback() {

                    @Override
                    public void onResponse(Condition result, Throwable error) {
                        metar = result;
                        if(metar != null && error == null) {
                            marker.showInfoWindow();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Acts only for this marker, and only when at least one alert is loaded.
        if (marker.equals(this.marker) && alerts != null && !alerts.isEmpty()) {
            Log.d("MetarPinLayer", "You can show Dialog with alerts info here.");
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Dropping the dragged pin reloads the alerts and METAR for its new position.
        if (marker.equals(this.marker)) {
            refresh();
        }
    }

    @Override
    public View getInfoContents(Context context, Marker marker) {
        // Returns null for markers that belong to other layers.
        if (marker.equals(this.marker)) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.wm_info_window_layout, null);

            TextView firstText = (TextView)v.findViewById(R.id.wm_infoWindow_TextView_title);
            TextView secondText = (TextView)v.findViewById(R.id.wm_infoWindow_TextView_subtitle);
            ImageView conditionImage = (ImageView)v.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
            ImageView arrowImage = (ImageView)v.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);
            // With no METAR yet, the window shows placeholder text and hides both images.
            if(metar == null) {
                firstText.setText("Location not found");
                secondText.setText("No data");
                conditionImage.setVisibility(View.GONE);
                arrowImage.setVisibility(View.GONE);
            } else {
                // The name from LocationManager comes first. If it is empty, the station name is
                // used, and if that is missing too, a placeholder.
                String locationName = LocationManager.getInstance().requestLocationName(context, marker.getPosition());
                if(TextUtils.isEmpty(locationName)) {
                    locationName = metar.getStation() != null && metar.getStation().getName() != null ? metar.getStation().getName() : "Location not found";
                }
                firstText.setText(locationName);

                // The subtitle is built in steps: a placeholder, replaced by the temperature when
                // one exists, then either alert types appended or the weather text added.
                secondText.setText("No data");
                if(metar.getTemperature() != null) {
                    secondText.setText(metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit));
                }
                // For example, temperature T with two alerts gives "T <first type> and others".
                // With no alerts and weather text "Rain", it gives "T Rain". With alerts but no
                // temperature, the types are appended after "No data".
                if(alerts != null && alerts.size() == 1) {
                    secondText.setText(secondText.getText() + " " + alerts.get(0).getType());
                } else if(alerts != null && alerts.size() > 1) {
                    secondText.setText(secondText.getText() + " " + alerts.get(0).getType() + " and others");
                } else if(metar.getWeatherCodeText() != null && metar.getTemperature() != null) {
                    secondText.setText(metar.getTemperature().getDescription(Units.Celsius, Units.Fahrenheit) + " " + metar.getWeatherCodeText());
                }
                // The condition icon needs both the weather code and the daylight flag; without
                // either, the image is hidden.
                if(metar.getWeatherCodeValue() != null && metar.getDaylight() != null) {
                    conditionImage.setImageBitmap(MediaManager.getInstance().getBitmap(context, Resources.getConditionImageId(context, metar.getWeatherCodeValue(), metar.getDaylight())));
                } else {
                    conditionImage.setVisibility(View.GONE);
                }
                // The arrow shows only when alerts exist, the same condition onInfoWindowClick
                // checks.
                if(alerts != null && alerts.size() > 0) {
                    arrowImage.setVisibility(View.VISIBLE);
                } else {
                    arrowImage.setVisibility(View.GONE);
                }
            }
            return v;
        }
        return null;
    }

    public void setOnMetarPinLayerListener(OnMetarPinLayerListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the marker's position each time showPin makes the pin visible.
     */
    public interface OnMetarPinLayerListener
    {
        void onAddMetarPin(LatLng position);
    }
}
