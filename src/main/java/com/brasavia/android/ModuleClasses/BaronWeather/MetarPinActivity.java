/*
 * Shows a weather map with a MetarPinLayer and a button that shows or hides the pin. onCreate
 * inflates the layout, passes the saved state to the map view, and builds the WeatherMap only when
 * Google Play services reports success. The map then calls onWeatherMapLoaded, which adds the pin
 * layer at the current camera target and wires the button. Resume, pause and destroy are passed on
 * to the map when it exists.
 */
package com.brasavia.android.ModuleClasses.BaronWeather;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bradanor.velocityweather.Core.WeatherMapException;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.Map.WeatherMapView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.brasavia.android.ModuleClasses.BaronWeather.MetarPin.MetarPinLayer;
import com.brasavia.android.ModuleClasses.BaronWeather.MetarPin.MetarPinLayerOptions;
import com.telsavio.gridview.app.R;

public class MetarPinActivity extends Activity implements WeatherMap.OnCreateWeatherMapListener {
    private WeatherMap weatherMap;
    private MetarPinLayer metarPinLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baron_activity_metar_pin);
        WeatherMapView mapView = (WeatherMapView) findViewById(R.id.metarPin_mapView);
        mapView.onCreate(savedInstanceState);
        // Without Play services weatherMap stays null, and the lifecycle methods below skip it.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            weatherMap = new WeatherMap(mapView, this, this);
            weatherMap.moveCamera(new LatLng(40.00659942626953, -86.29139709472656), 3);
        }
    }

    @Override
    public void onWeatherMapLoaded(Throwable e) {
        // On a load error the method returns before the button gets its listener, so the button
        // does nothing.
        if (e != null) {
            return;
        }

        try {
            // The pin starts at the camera target, which is the position set in onCreate unless
            // the camera has moved since.
            MetarPinLayerOptions options = new MetarPinLayerOptions(weatherMap.getCameraPosition().target);
            metarPinLayer = (MetarPinLayer) weatherMap.addLayer(MetarPinLayer.class, options);
            metarPinLayer.setOnMapLongClickEnabled(true);
        } catch (WeatherMapException ex) {
            ex.printStackTrace();
        }

        final Button pinButton = (Button) findViewById(R.id.metarPin_Button);
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when addLayer threw, so clicks are ignored.
                if (metarPinLayer == null) {
                    return;
                }

                // The label names the action the next click will take.
                if (metarPinLayer.isPinVisible()) {
                    metarPinLayer.hidePin();
                    pinButton.setText("Show pin");
                } else {
                    metarPinLayer.showPin();
                    pinButton.setText("Hide pin");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (weatherMap != null) {
            weatherMap.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The map is paused and destroyed before the activity's own super call, the reverse of
        // onResume, where super runs first.
        if (weatherMap != null) {
            weatherMap.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (weatherMap != null) {
            weatherMap.onDestroy();
        }
        super.onDestroy();
    }
}
