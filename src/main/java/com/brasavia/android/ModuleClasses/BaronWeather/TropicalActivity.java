/*
 * Draws one of three tropical overlays on a weather map, chosen with a radio group: spaghetti
 * plots, NHC tracks or hurricane-hunter data. onCreate builds the map only when Google Play
 * services report SUCCESS. onWeatherMapLoaded shows spaghetti plots and enables the group. Each
 * radio change disables the group, removes every layer from the map and calls one of the three add
 * methods. The response callback of each add method adds one layer per returned item and enables
 * the group again. Pending requests are kept in two fields by return type, and every add method
 * cancels both before starting its own.
 */
package com.brasavia.android.ModuleClasses.BaronWeather;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bradanor.velocityweather.Core.HurricaneHunter;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.SpaghettiPlot;
import com.bradanor.velocityweather.Core.TropicalHurricane;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.HurricaneHunters.HurricaneHunterLayer;
import com.bradanor.velocityweather.Map.HurricaneHunters.HurricaneHunterLayerOptions;
import com.bradanor.velocityweather.Map.SpaghettiPlots.SpaghettiPlotLayer;
import com.bradanor.velocityweather.Map.SpaghettiPlots.SpaghettiPlotLayerOptions;
import com.bradanor.velocityweather.Map.TropicalHurricanes.TropicalHurricaneLayer;
import com.bradanor.velocityweather.Map.TropicalHurricanes.TropicalHurricaneLayerOptions;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.Map.WeatherMapView;
import com.bradanor.velocityweather.Utilities.AsyncTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.brasavia.android.ModuleClasses.BaronWeather.Utilities.RadioGroupHelper;
import com.telsavio.gridview.app.R;

import java.util.List;

/**
 * Example of how to draw the tropical related overlays on the map.
 */
public class TropicalActivity extends Activity implements WeatherMap.OnCreateWeatherMapListener {

    private WeatherMap weatherMap;

    /**
     * Holds the pending spaghetti-plot or hurricane-hunter request; those two API calls return
     * this type.
     */
    private RequestTextProduct requestTextProduct;
    /**
     * Holds the pending NHC-track request, the one API call here that returns this AsyncTask type.
     */
    private AsyncTask requestProduct;

    private RadioGroup radioGroup;
    private RadioButton spaghettiButton;
    private RadioButton nhcButton;
    private RadioButton hurricaneHuntersButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.baron_activity_tropical);

        WeatherMapView mapView = (WeatherMapView) findViewById(R.id.tropical_mapView);
        mapView.onCreate(savedInstanceState);

        radioGroup = (RadioGroup) findViewById(R.id.tropical_RadioGroup);

        spaghettiButton = (RadioButton) findViewById(R.id.tropical_RadioButton_spaghetti);
        nhcButton = (RadioButton) findViewById(R.id.tropical_RadioButton_nhc);
        hurricaneHuntersButton = (RadioButton) findViewById(R.id.tropical_RadioButton_hurricaneHunter);

        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(TropicalActivity.this) ==
                ConnectionResult.SUCCESS) {

            weatherMap = new WeatherMap(mapView, TropicalActivity.this, this);

            weatherMap.moveCamera(new LatLng(40.00659942626953, -86.29139709472656), 3);
        }

        RadioGroupHelper.setEnabled(radioGroup, false);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);

                // The group stays disabled until the new request's callback enables it, so another
                // choice cannot be made while one is loading.
                RadioGroupHelper.setEnabled(radioGroup, false);

                // Every layer is cleared, not only tropical ones, before the new overlay is
                // requested.
                weatherMap.removeAllLayers();

                if (spaghettiButton.equals(checkedRadioButton)) {
                    addSpaghettiPlotsLayer();
                } else if (nhcButton.equals(checkedRadioButton)) {
                    addNHCTracksLayer();
                } else if(hurricaneHuntersButton.equals(checkedRadioButton)) {
                    addHurricaneHuntersLayer();
                }
            }
        });
    }

    @Override
    public void onWeatherMapLoaded(Throwable error) {

        // The group is enabled here right away while the spaghetti request is still pending. Its
        // callback enables the group again when the response arrives.
        if (error == null) {
            addSpaghettiPlotsLayer();
            RadioGroupHelper.setEnabled(radioGroup, true);
        }
    }

    /**
     * Cancels both pending requests, then requests spaghetti plots with the argument 336. On
     * response it adds one SpaghettiPlotLayer per plot at z-index 0.9.
     */
    public void addSpaghettiPlotsLayer() {
        if (requestTextProduct != null) {
            requestTextProduct.cancel();
        }

        if (requestProduct != null) {
            requestProduct.cancel(true);
        }

        requestTextProduct = VelocityWeatherAPI.getInstance().requestSpaghettiPlots(336,
                new VelocityWeatherAPI.RequestSpaghettiPlotsCallback() {

            @Override
            public void onResponse(List<SpaghettiPlot> spaghettiPlots, Throwable error) {

                if (spaghettiPlots == null || spaghettiPlots.isEmpty()) {
                    Toast.makeText(TropicalActivity.this, "No Spaghetti plots", Toast.LENGTH_SHORT)
                            .show();
                } else {

                    // Each plot gets its own layer and its own try block, so a plot that fails to
                    // build or add is printed and skipped while the rest are still drawn. With
                    // three plots where the second throws, the first and third appear.
                    for (SpaghettiPlot plot : spaghettiPlots) {
                        try {
                            SpaghettiPlotLayerOptions spaghettiPlotLayerOptions =
                                    new SpaghettiPlotLayerOptions(plot);
                            spaghettiPlotLayerOptions.setZIndex(.9f);
                            weatherMap.addLayer(SpaghettiPlotLayer.class, spaghettiPlotLayerOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Cleared, with the group enabled again, on every response, whether or not
                // anything was drawn.
                requestTextProduct = null;
                RadioGroupHelper.setEnabled(radioGroup, true);
            }
        });
    }

    /**
     * Same pattern for NHC tracks: argument 3600, the handle kept in requestProduct, and one
     * TropicalHurricaneLayer per storm.
     */
    public void addNHCTracksLayer() {
        if (requestTextProduct != null) {
            requestTextProduct.cancel();
        }

        if (requestProduct != null) {
            requestProduct.cancel(true);
        }

        requestProduct = VelocityWeatherAPI.getInstance().requestTropicalHurricanes(3600,
                new VelocityWeatherAPI.RequestTropicalHurricanesCallback() {

            @Override
            public void onResponse(List<TropicalHurricane> tropicalHurricanes, Throwable error) {

                if (tropicalHurricanes == null || tropicalHurricanes.isEmpty()) {
                    Toast.makeText(TropicalActivity.this, "No NHC Tracks", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Each hurricane gets its own layer; one that throws is printed and the loop
                    // continues.
                    for (TropicalHurricane plot : tropicalHurricanes) {
                        try {
                            TropicalHurricaneLayerOptions tropicalHurricaneLayerOptions =
                                    new TropicalHurricaneLayerOptions(plot);
                            tropicalHurricaneLayerOptions.setZIndex(.9f);
                            weatherMap.addLayer(TropicalHurricaneLayer.class, tropicalHurricaneLayerOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Only requestProduct is cleared, since this request was stored there.
                requestProduct = null;
                RadioGroupHelper.setEnabled(radioGroup, true);
            }
        });
    }

    /**
     * Same pattern for hurricane hunters: argument 24, the handle kept in requestTextProduct, and
     * one HurricaneHunterLayer per entry.
     */
    public void addHurricaneHuntersLayer() {
        if (requestTextProduct != null) {
            requestTextProduct.cancel();
        }

        if (requestProduct != null) {
            requestProduct.cancel(true);
        }

        requestTextProduct = VelocityWeatherAPI.getInstance().requestHurricaneHunters(
                24,
                new VelocityWeatherAPI.RequestHurricaneHuntersCallback() {
                    @Override
                    public void onResponse(List<HurricaneHunter> hurricaneHunters, Throwable error) {
                        if (hurricaneHunters == null || hurricaneHunters.isEmpty()) {
                            Toast.makeText(TropicalActivity.this, "No Hurricane Hunters",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Each entry is added on its own, so one failure is printed without
                            // stopping the others.
                            for (HurricaneHunter hurricaneHunter : hurricaneHunters) {
                                try {
                                    HurricaneHunterLayerOptions hunterLayerOptions =
                                            new HurricaneHunterLayerOptions(hurricaneHunter);
                                    hunterLayerOptions.setZIndex(.9f);
                                    weatherMap.addLayer(HurricaneHunterLayer.class, hunterLayerOptions);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Clears the shared field this request was stored in and enables the group
                        // again, whatever the response held.
                        requestTextProduct = null;
                        RadioGroupHelper.setEnabled(radioGroup, true);
                    }
                }
        );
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
