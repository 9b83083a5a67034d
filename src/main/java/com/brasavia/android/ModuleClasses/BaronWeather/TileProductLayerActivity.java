/*
 * Shows an animated tile product on a weather map with play and stop radio buttons, and answers
 * long presses with a point query for the pressed spot. onCreate builds the map only when Google
 * Play services report SUCCESS, and it leaves the radio group disabled. onWeatherMapLoaded
 * registers this activity as the map's delegate, adds the tile layer and a point-query layer, and
 * enables the group. Radio changes start or stop the map's animation. onTimelineStateChanged
 * checks whichever button matches the animation state, so the buttons follow the map whichever
 * side starts the change.
 */
package com.brasavia.android.ModuleClasses.BaronWeather;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bradanor.velocityweather.Core.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.Map.WeatherMapView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.brasavia.android.ModuleClasses.BaronWeather.PointQuery.PointQueryLayer;
import com.brasavia.android.ModuleClasses.BaronWeather.PointQuery.PointQueryLayerOptions;
import com.brasavia.android.ModuleClasses.BaronWeather.Utilities.RadioGroupHelper;
import com.telsavio.gridview.app.R;

/**
 * Demo using a {@link TileProductLayer}.
 */
public class TileProductLayerActivity extends Activity implements WeatherMap.OnWeatherMapDelegate,
        WeatherMap.OnCreateWeatherMapListener {

    private WeatherMap weatherMap;
    private WeatherMapView mapView;
    /**
     * Set only if adding the tile layer in onWeatherMapLoaded succeeds. The long-press handler
     * queries through it.
     */
    private TileProductLayer tileProductLayer;

    /**
     * Receives long presses on the map and displays the point-query results at the pressed
     * coordinate.
     */
    private PointQueryLayer pointQueryLayer;

    private RadioGroup radioGroup;
    private RadioButton playButton;
    private RadioButton stopButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.baron_activity_tileproductlayer);

        mapView = (WeatherMapView) findViewById(R.id.tileProductLayer_mapView);
        mapView.onCreate(savedInstanceState);

        radioGroup = (RadioGroup) findViewById(R.id.tileProductLayer_RadioGroup_animation);

        playButton = (RadioButton) findViewById(R.id.tileProductLayer_RadioButton_play);
        stopButton = (RadioButton) findViewById(R.id.tileProductLayer_RadioButton_stop);

        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(TileProductLayerActivity.this) ==
                ConnectionResult.SUCCESS) {

            weatherMap = new WeatherMap(mapView, TileProductLayerActivity.this, this);

            weatherMap.moveCamera(new LatLng(40.00659942626953, -86.29139709472656), 3);
        }

        // Disabled until the map loads successfully; without a map the buttons stay unusable.
        RadioGroupHelper.setEnabled(radioGroup, false);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);

                if (checkedRadioButton.equals(playButton)) {

                    // Any exception from startAnimation is printed, and the play button stays
                    // checked.
                    try {
                        weatherMap.startAnimation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (checkedRadioButton.equals(stopButton)) {
                    weatherMap.stopAnimation();
                }
            }
        });
    }

    @Override
    public void onWeatherMapLoaded(Throwable error) {
        if (error == null) {

            // The delegate is registered only after a successful load, so onTimelineStateChanged
            // drives the buttons from then on.
            weatherMap.setOnWeatherMapDelegate(this);

            try {

                // The tile layer and the point-query layer are set up in separate try blocks. If
                // adding the tile layer fails, the radio group is still enabled and the
                // point-query layer is still added.
                TileProductLayerOptions tileProductLayerOptions = new TileProductLayerOptions(mapView,
                        "C39-0x0302-0", "Standard-Mercator", .5f, 2.5f, true);
                tileProductLayerOptions.setZIndex(.5f);
                tileProductLayer = (TileProductLayer) weatherMap.addLayer(TileProductLayer.class, tileProductLayerOptions);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            RadioGroupHelper.setEnabled(radioGroup, true);

            try {
                PointQueryLayerOptions pointQueryLayerOptions = new PointQueryLayerOptions();
                pointQueryLayer = (PointQueryLayer) weatherMap.addLayer(PointQueryLayer.class, pointQueryLayerOptions);

                pointQueryLayer.setOnMapLongClickCallback(new PointQueryLayer.OnMapLongClickCallback() {
                    @Override
                    public void onMapLongClick(final LatLng coordinate) {
                        // coordinate is final so the inner callback can pass the same point to
                        // showPointQuery. A response that carries an error shows nothing.
                        tileProductLayer.getPointQuery(coordinate, new VelocityWeatherAPI.RequestPointQueryCallback() {
                            @Override
                            public void onResponse(PointQuery pointQuery, Throwable error) {
                                if (error == null) {
                                    pointQueryLayer.showPointQuery(coordinate, pointQuery);
                                }


                            }
                        });
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onTimelineStateChanged(WeatherMap.AnimationState animationState,
                                       ProductInstance productInstance, int index) {

        // STOPPED checks the stop button, and any other state checks play. Checking a button that
        // is already checked leaves the RadioGroup unchanged and fires no listener. So a state
        // report that matches the current button does not call startAnimation or stopAnimation
        // again.
        if (animationState == WeatherMap.AnimationState.STOPPED) {
            radioGroup.check(stopButton.getId());
        } else {
            radioGroup.check(playButton.getId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Map can be null since using Google Play services and it may
        // not be up to date
        if (weatherMap != null) {
            // Resumes the map only if it was built in onCreate.
            weatherMap.onResume();
        }
    }

    @Override
    protected void onPause() {

        if (weatherMap != null) {
            // The map is paused before super.onPause.
            weatherMap.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        if (weatherMap != null) {
            // The map is destroyed before super.onDestroy.
            weatherMap.onDestroy();
        }

        super.onDestroy();
    }
}
