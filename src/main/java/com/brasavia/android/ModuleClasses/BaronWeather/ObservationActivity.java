/*
 * Displays one of three observation layers (buoys, ships or lightning strikes) on a weather map,
 * chosen with a radio group. The group stays disabled until the map reports it has loaded; then
 * buoys are shown and switching is allowed. Each change removes all three layer types and adds the
 * chosen one. Buoys and ships come from an asynchronous API request whose callback adds the layer,
 * while lightning strikes are added directly. One shared field tracks the pending request, so a
 * new selection cancels the previous one before starting.
 */
package com.brasavia.android.ModuleClasses.BaronWeather;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bradanor.velocityweather.Core.Buoy;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.Ship;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Core.WeatherMapException;
import com.bradanor.velocityweather.Map.Buoys.BuoysLayer;
import com.bradanor.velocityweather.Map.Buoys.BuoysLayerOptions;
import com.bradanor.velocityweather.Map.LightningStrikes.LightningStrikesLayer;
import com.bradanor.velocityweather.Map.LightningStrikes.LightningStrikesLayerOptions;
import com.bradanor.velocityweather.Map.Ships.ShipsLayer;
import com.bradanor.velocityweather.Map.Ships.ShipsLayerOptions;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.Map.WeatherMapView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.brasavia.android.ModuleClasses.BaronWeather.Utilities.RadioGroupHelper;
import com.telsavio.gridview.app.R;

import java.util.List;

public class ObservationActivity extends Activity implements WeatherMap.OnCreateWeatherMapListener {
    private WeatherMap weatherMap;
    private RadioGroup radioGroup;
    private RadioButton buoysButton;
    private RadioButton shipsButton;
    private RadioButton lightningsButton;
    /**
     * The pending buoy or ship request, or null when none is pending. All three add methods cancel
     * it before going on.
     */
    private RequestTextProduct requestTextProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baron_activity_observation);
        WeatherMapView mapView = (WeatherMapView) findViewById(R.id.observation_mapView);
        mapView.onCreate(savedInstanceState);
        radioGroup = (RadioGroup) findViewById(R.id.observation_RadioGroup);
        buoysButton = (RadioButton) findViewById(R.id.observation_RadioButton_buoys);
        shipsButton = (RadioButton) findViewById(R.id.observation_RadioButton_ships);
        lightningsButton = (RadioButton) findViewById(R.id.observation_RadioButton_lightnings);
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            weatherMap = new WeatherMap(mapView, this, this);
            weatherMap.moveCamera(new LatLng(40.00659942626953, -86.29139709472656), 3);
        }

        RadioGroupHelper.setEnabled(radioGroup, false); // disable radio buttons until the map is loaded

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton rb = (RadioButton) group.findViewById(checkedId);

                // All three types are cleared first, so layers from earlier choices do not pile
                // up. weatherMap is used without a null check because the group is only enabled
                // once onWeatherMapLoaded has run.
                weatherMap.removeLayersByType(ShipsLayer.class);
                weatherMap.removeLayersByType(BuoysLayer.class);
                weatherMap.removeLayersByType(LightningStrikesLayer.class);
                    // A checked id that matches none of the three buttons leaves the map with no
                    // observation layer.
                    if (buoysButton.equals(rb)) {
                        addBuoysLayer();
                    } else if (shipsButton.equals(rb)) {
                        addShipsLayer();
                    } else if (lightningsButton.equals(rb)) {
                        addLightningStrikesLayer();
                    }
                }
        });
    }


    @Override
    public void onWeatherMapLoaded(Throwable e) {
        if (e != null) {
            return;
        }

        // Buoys are shown first without any change event from the radio group.
        addBuoysLayer();

        RadioGroupHelper.setEnabled(radioGroup, true); // map is loaded, allow switching between layers
    }

    public void addBuoysLayer() {

        if (requestTextProduct != null) { // cancel a request that is still pending
            requestTextProduct.cancel();
        }

        // The callback runs once the request completes; only then is the layer added.
        requestTextProduct = VelocityWeatherAPI.getInstance().requestBuoys(new VelocityWeatherAPI.RequestBuoysCallback() {
            @Override
            public void onResponse(List<Buoy> buoys, Throwable throwable) {
                // add the layer only when the request succeeded and returned buoys
                if (buoys != null && !buoys.isEmpty() && throwable == null) {
                    try {
                        weatherMap.addLayer(BuoysLayer.class, new BuoysLayerOptions(buoys));
                    } catch (WeatherMapException e1) {
                        e1.printStackTrace();
                    }
                }

                // Cleared whether or not the layer was added, so the next selection does not
                // cancel a request that has already finished.
                requestTextProduct = null;
            }
        });
    }

    public void addShipsLayer() {

        if (requestTextProduct != null) { // cancel a request that is still pending
            requestTextProduct.cancel();
        }

        requestTextProduct = VelocityWeatherAPI.getInstance().requestShips(new VelocityWeatherAPI.RequestShipsCallback() {
            @Override
            public void onResponse(List<Ship> ships, Throwable throwable) {
                // Same rule as buoys: a layer only for a non-empty result with no error.
                if (ships != null && !ships.isEmpty() && throwable == null) {
                    try {
                        weatherMap.addLayer(ShipsLayer.class, new ShipsLayerOptions(ships));
                    } catch (WeatherMapException e) {
                        e.printStackTrace();
                    }
                }

                requestTextProduct = null;
            }
        });

    }

    public void addLightningStrikesLayer() {
        // A pending buoy or ship request is cancelled before lightning is shown.
        if (requestTextProduct != null) {
            requestTextProduct.cancel();
        }
        try {
            // Added at once with default options; no request is needed, and a failure is only
            // printed.
            weatherMap.addLayer(LightningStrikesLayer.class, new LightningStrikesLayerOptions());
        } catch (WeatherMapException e) {
            e.printStackTrace();
        }
        // Cleared because the cancelled request no longer needs to be tracked.
        requestTextProduct = null;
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
        // Paused and destroyed before the super call, the reverse of onResume.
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
