/*
 * Shows a weather map with a station sensor layer and a radio group that switches between basic
 * and advanced sensor display. The map is built only when Google Play services report success. The
 * radio group stays disabled until onWeatherMapLoaded reports a load without error, which then
 * loads the basic layer. Every switch goes through addSensors, which cancels any pending station
 * request, removes existing sensor layers and requests stations again. Lifecycle callbacks are
 * forwarded to the map whenever it exists.
 */
package com.brasavia.android.ModuleClasses.BaronWeather;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bradanor.velocityweather.Core.Station;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Sensors.SensorsLayer;
import com.bradanor.velocityweather.Map.Sensors.SensorsLayerOptions;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.Map.WeatherMapView;
import com.bradanor.velocityweather.Utilities.AsyncTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.brasavia.android.ModuleClasses.BaronWeather.Utilities.RadioGroupHelper;
import com.telsavio.gridview.app.R;

import java.util.List;

public class SensorsActivity extends Activity implements WeatherMap.OnCreateWeatherMapListener {

    /**
     * Keys passed to addSensors; each radio button maps to one of them.
     */
    public static final String BASIC_SENSORS = "sensor_basic";
    public static final String ADVANCED_SENSORS = "sensor_advanced";

    private WeatherMap weatherMap;
    private RadioGroup radioGroup;
    private RadioButton basic;
    private RadioButton advanced;
    /**
     * Pending station request, kept so a newer choice can cancel it; each callback sets it back to
     * null when it finishes.
     */
    private AsyncTask requestSensorsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baron_activity_sensors);
        WeatherMapView weatherMapView = findViewById(R.id.sensors_mapView);
        // The map view receives onCreate with the saved state before a WeatherMap is built on it.
        weatherMapView.onCreate(savedInstanceState);
        radioGroup = findViewById(R.id.sensors_RadioGroup);
        basic = findViewById(R.id.sensors_RadioButton_basic);
        advanced = findViewById(R.id.sensors_RadioButton_advanced);

        // Create the WeatherMap:
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            // The activity serves both as the context and as the OnCreateWeatherMapListener that
            // receives onWeatherMapLoaded.
            weatherMap = new WeatherMap(weatherMapView, this, this);
            weatherMap.moveCamera(new LatLng(40.00659942626953, -86.29139709472656), 3);
        }

        // Kept disabled so no choice reaches addSensors, which uses weatherMap directly, before
        // the map has loaded.
        RadioGroupHelper.setEnabled(radioGroup, false);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                if (basic.equals(radioButton)) {
                    addSensors(BASIC_SENSORS);
                } else if (advanced.equals(radioButton)) {
                    addSensors(ADVANCED_SENSORS);
                }
            }
        });
    }

    @Override
    public void onWeatherMapLoaded(Throwable exception) {
        // On a load error nothing is added and the radio group stays disabled.
        if (exception == null) {
            addSensors(BASIC_SENSORS);
            RadioGroupHelper.setEnabled(radioGroup, true);
        }
    }

    /**
     * Only the two sensor keys start a request; any other string still cancels the pending request
     * and removes sensor layers.
     */
    private void addSensors(String sensorType) {
        if (requestSensorsTask != null) {
            requestSensorsTask.cancel(true);
        }
        // Existing sensor layers are removed before the request, so the map shows no sensors until
        // new stations arrive.
        weatherMap.removeLayersByType(SensorsLayer.class);

        if (TextUtils.equals(sensorType, BASIC_SENSORS)) {
            requestSensorsTask = VelocityWeatherAPI.getInstance().requestStations(new VelocityWeatherAPI.RequestStationsCallback() {
                @Override
                public void onResponse(List<Station> sensors,
                                       Throwable error) {

                    // A failed, null or empty result adds no layer and shows a short "No sensors"
                    // toast; since old layers were already removed, the map is left without
                    // sensors.
                    if (error == null && sensors != null && !sensors.isEmpty()) {
                        try {
                            SensorsLayerOptions sensorsOptions =
                                    new SensorsLayerOptions(sensors,
                                            SensorsLayer.SensorLayerType.BASIC);
                            // Both branches use the same z-index and differ only in the layer type
                            // passed to the options.
                            sensorsOptions.setZIndex(0.9f);

                            weatherMap.addLayer(SensorsLayer.class, sensorsOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // No sensors
                        Toast.makeText(SensorsActivity.this, "No sensors", Toast.LENGTH_SHORT).show();
                    }
                    // Cleared after handling so a later addSensors does not cancel a request that
                    // has already finished.
                    requestSensorsTask = null;
                }
            });
        } else if (TextUtils.equals(sensorType, ADVANCED_SENSORS)) {
            requestSensorsTask = VelocityWeatherAPI.getInstance().requestStations(new VelocityWeatherAPI.RequestStationsCallback() {
                @Override
                public void onResponse(List<Station> sensors,
                                       Throwable error) {

                    if (error == null && sensors != null && !sensors.isEmpty()) {
                        try {
                            SensorsLayerOptions sensorsOptions =
                                    new SensorsLayerOptions(sensors,
                                            SensorsLayer.SensorLayerType.ADVANCED);
                            sensorsOptions.setZIndex(0.9f);

                            weatherMap.addLayer(SensorsLayer.class, sensorsOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // No sensors
                        Toast.makeText(SensorsActivity.this, "No sensors", Toast.LENGTH_SHORT).show();
                    }
                    requestSensorsTask = null;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // weatherMap stays null when Play services were unavailable, so each lifecycle method
        // checks before forwarding.
        if (weatherMap != null) {
            weatherMap.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The map is paused before the activity's own onPause, the reverse of the order used in
        // onResume.
        if (weatherMap != null) {
            weatherMap.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed before the activity finishes its own onDestroy.
        if (weatherMap != null) {
            weatherMap.onDestroy();
        }
        super.onDestroy();
    }

}
