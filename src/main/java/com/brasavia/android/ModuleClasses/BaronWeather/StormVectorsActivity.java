/*
 * Shows one of three storm-vector sets on a weather map, chosen with a radio group. onCreate
 * builds the map only when Google Play services report SUCCESS, and it leaves the radio group
 * disabled. onWeatherMapLoaded is the callback of the map built with this activity as its
 * listener; it loads the first set and enables the group. Every later radio change goes through
 * addStormVectors. That method clears the storm-vector layers, cancels any request still held in
 * requestStormVectorsTask, and starts a new request whose callback adds a single layer. The
 * lifecycle overrides pass each call on to the map when it exists.
 */
package com.brasavia.android.ModuleClasses.BaronWeather;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.StormVector;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.StormVectors.StormVectorsLayer;
import com.bradanor.velocityweather.Map.StormVectors.StormVectorsLayerOptions;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.Map.WeatherMapView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.brasavia.android.ModuleClasses.BaronWeather.Utilities.RadioGroupHelper;
import com.telsavio.gridview.app.R;

import java.util.List;

/**
 * Example of how to add storm vectors to the map.
 */
public class StormVectorsActivity extends Activity implements WeatherMap.OnCreateWeatherMapListener {

    /**
     * These keys are passed to addStormVectors, which compares them with TextUtils.equals. Any
     * other string matches no branch there: it only clears the old layers and cancels the pending
     * request.
     */
    public static final String NWS_STORM_VECTORS = "nws_storm_vectors";
    public static final String BARON_STORM_VECTORS = "baron_storm_vectors";
    public static final String ALL_STORM_VECTORS = "all_storm_vectors";

    /**
     * Stays null when Google Play services are unavailable, which is why each lifecycle override
     * checks it.
     */
    private WeatherMap weatherMap;

    /**
     * Holds the one storm-vector request in flight, if any. A new selection cancels it, and each
     * response callback resets it to null.
     */
    private RequestTextProduct requestStormVectorsTask;

    private RadioGroup radioGroup;
    private RadioButton baron;
    private RadioButton nws;
    private RadioButton all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.baron_activity_stormvectors);

        WeatherMapView mapView = (WeatherMapView) findViewById(R.id.stormVectors_mapView);
        mapView.onCreate(savedInstanceState);

        radioGroup = (RadioGroup) findViewById(R.id.stormVectors_RadioGroup);

        baron = (RadioButton) findViewById(R.id.stormVectors_RadioButton_baron);
        nws = (RadioButton) findViewById(R.id.stormVectors_RadioButton_nws);
        all = (RadioButton) findViewById(R.id.stormVectors_RadioButton_all);

        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(StormVectorsActivity.this) ==
                ConnectionResult.SUCCESS) {

            weatherMap = new WeatherMap(mapView, StormVectorsActivity.this, this);

            weatherMap.moveCamera(new LatLng(40.00659942626953, -86.29139709472656), 3);
        }

        // Kept disabled until onWeatherMapLoaded succeeds. If the map is never built, the group
        // stays disabled, so the handler below only runs once a map is in place.
        RadioGroupHelper.setEnabled(radioGroup, false);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is turned back into its button and compared with the three stored
                // buttons. Each button maps to one key for addStormVectors.
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);

                if (checkedRadioButton.equals(baron)) {
                    addStormVectors(BARON_STORM_VECTORS);
                } else if (checkedRadioButton.equals(nws)) {
                    addStormVectors(NWS_STORM_VECTORS);
                } else if (checkedRadioButton.equals(all)) {
                    addStormVectors(ALL_STORM_VECTORS);
                }
            }
        });
    }

    @Override
    public void onWeatherMapLoaded(Throwable error) {

        // On a load error nothing is added and the radio group stays disabled.
        if (error == null) {
            // NWS is shown first; the layout starts with its radio button checked.
            addStormVectors(NWS_STORM_VECTORS);
            RadioGroupHelper.setEnabled(radioGroup, true);
        }
    }

    /**
     * Replaces what is shown with the chosen set. For example, picking the Baron button while NWS
     * vectors are displayed removes the NWS layer and cancels any unfinished NWS request. It then
     * asks for Baron vectors, whose layer appears only when the response arrives.
     */
    private void addStormVectors(String stormVectorType) {

        // Removal happens before the request is made, so the map shows no storm vectors while the
        // new ones load. An empty reply leaves the map bare.
        weatherMap.removeLayersByType(StormVectorsLayer.class);

        // The earlier request is cancelled before its handle is overwritten by the new request
        // below.
        if (requestStormVectorsTask != null) {
            requestStormVectorsTask.cancel();
        }

        if (TextUtils.equals(stormVectorType, NWS_STORM_VECTORS)) {

            // The three branches differ only in the API call and the toast text; their callbacks
            // are otherwise the same.
            requestStormVectorsTask = VelocityWeatherAPI.getInstance().requestNWSStormVectors(
                    new VelocityWeatherAPI.RequestStormVectorsCallback() {
                @Override
                public void onResponse(List<StormVector> stormVectors, Throwable throwable) {

                    // A null or empty list produces only a toast and no layer. The throwable
                    // argument is not read here.
                    if (stormVectors == null || stormVectors.isEmpty()) {
                        Toast.makeText(StormVectorsActivity.this, "No NWS Storm vectors",
                                Toast.LENGTH_SHORT).show();
                    } else {

                        // All the vectors go into one layer at z-index 0.9. If building or adding
                        // the layer throws, the exception is printed and the map is left without
                        // storm vectors.
                        try {
                            StormVectorsLayerOptions layerOptions =
                                new StormVectorsLayerOptions(stormVectors);
                            layerOptions.setZIndex(0.9f);
                            weatherMap.addLayer(StormVectorsLayer.class, layerOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Cleared on every response, empty or not, so the next selection finds nothing
                    // to cancel.
                    requestStormVectorsTask = null;
                }
            });
        } else if (TextUtils.equals(stormVectorType, BARON_STORM_VECTORS)) {

            requestStormVectorsTask = VelocityWeatherAPI.getInstance().requestBaronStormVectors(
                    new VelocityWeatherAPI.RequestStormVectorsCallback() {
                @Override
                public void onResponse(List<StormVector> stormVectors, Throwable throwable) {

                    if (stormVectors == null || stormVectors.isEmpty()) {
                        Toast.makeText(StormVectorsActivity.this, "No Baron Storm vectors",
                                Toast.LENGTH_SHORT).show();
                    } else {

                        try {
                            StormVectorsLayerOptions layerOptions =
                                new StormVectorsLayerOptions(stormVectors);
                            layerOptions.setZIndex(0.9f);
                            weatherMap.addLayer(StormVectorsLayer.class, layerOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    requestStormVectorsTask = null;
                }
            });
        }  else if (TextUtils.equals(stormVectorType, ALL_STORM_VECTORS)) {

            requestStormVectorsTask = VelocityWeatherAPI.getInstance().requestStormVectors(
                    new VelocityWeatherAPI.RequestStormVectorsCallback() {
                @Override
                public void onResponse(List<StormVector> stormVectors, Throwable throwable) {

                    if (stormVectors == null || stormVectors.isEmpty()) {
                        Toast.makeText(StormVectorsActivity.this, "No Storm vectors",
                                Toast.LENGTH_SHORT).show();
                    } else {

                        try {
                            StormVectorsLayerOptions layerOptions =
                                new StormVectorsLayerOptions(stormVectors);
                            layerOptions.setZIndex(0.9f);
                            weatherMap.addLayer(StormVectorsLayer.class, layerOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    requestStormVectorsTask = null;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Map can be null since using Google Play services and it may
        // not be up to date
        if (weatherMap != null) {
            // Resumes the map, which exists only if Play services were available in onCreate.
            weatherMap.onResume();
        }
    }

    @Override
    protected void onPause() {

        if (weatherMap != null) {
            // The map is paused before the activity's own onPause runs.
            weatherMap.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        if (weatherMap != null) {
            // The map is torn down before super.onDestroy.
            weatherMap.onDestroy();
        }

        super.onDestroy();
    }
}
