/*
 * Shows a weather map with one tile product layer and a play/stop radio pair that drives its
 * animation. onCreate builds the WeatherMap only when Google Play Services report SUCCESS and
 * leaves the radio group disabled. A successful onWeatherMapLoaded then adds the layer and
 * re-enables the group. onTimelineStateChanged keeps the checked button in step with the map's
 * animation state, and the lifecycle handlers pass events to the map only when it was created.
 */
package com.brasavia.android.ModuleClasses.BaronWeather;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Map.URLTileProductLayer.URLTileProductLayer;
import com.bradanor.velocityweather.Map.URLTileProductLayer.URLTileProductLayerOptions;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.Map.WeatherMapView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.brasavia.android.ModuleClasses.BaronWeather.Utilities.RadioGroupHelper;
import com.telsavio.gridview.app.R;

public class URLTileProductLayerActivity extends Activity
        implements WeatherMap.OnWeatherMapDelegate, WeatherMap.OnCreateWeatherMapListener
{

    //region Members
    private WeatherMapView mapView;
    private WeatherMap weatherMap;
    private URLTileProductLayer URLTileProductLayer;
    private RadioGroup radioGroup;
    private RadioButton playButton;
    private RadioButton stopButton;
    //endregion

    //region Activity Startup and Shutdown

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baron_activity_urltileproductlayer);

        mapView = (WeatherMapView)findViewById(R.id.URLTileProductLayer_mapView);
        // The view receives the saved state before any WeatherMap is built on top of it below.
        mapView.onCreate(savedInstanceState);

        radioGroup = (RadioGroup) findViewById(R.id.URLTileProductLayer_RadioGroup_animation);
        playButton = (RadioButton) findViewById(R.id.URLTileProductLayer_RadioButton_play);
        stopButton = (RadioButton) findViewById(R.id.URLTileProductLayer_RadioButton_stop);

        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            // Both listener arguments are this activity, so load and timeline callbacks come back
            // to the methods below.
            weatherMap = new WeatherMap(mapView, this, this);
            // The camera is placed at this fixed point with zoom 3 right after construction,
            // before the load callback has run.
            weatherMap.moveCamera(new LatLng(40.00659942626953, -86.29139709472656), 3);
        }

        // Disabled here and enabled again only at the end of onWeatherMapLoaded, so the group
        // becomes usable only after a load that reports no error.
        RadioGroupHelper.setEnabled(radioGroup, false);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);

                // View equals is identity, so this matches only the exact button objects looked up
                // in onCreate.
                if(checkedRadioButton.equals(playButton)){
                    try {
                        // A failure to start is only printed, and the play button stays checked
                        // even though nothing animates.
                        weatherMap.startAnimation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else if(checkedRadioButton.equals(stopButton)){
                    weatherMap.stopAnimation();
                }
            }
        });
    }

    //endregion

    //region OnWeatherMapDelegate methods

    @Override
    public void onWeatherMapLoaded(Throwable e) {
        // A non-null error returns before the layer is added, which leaves the radio group
        // disabled for good.
        if(e != null)
            return;
        weatherMap.setOnWeatherMapDelegate(this);
        try{
            // The options combine the map view, a product code and a configuration name, and the
            // layer is drawn at z-index 0.5.
            URLTileProductLayerOptions options = new URLTileProductLayerOptions(mapView, "C39-0x0302-0", "Standard-Mercator");
            options.setZIndex(0.5f);
            URLTileProductLayer = weatherMap.addLayer(URLTileProductLayer.class, options);
        }catch(Exception ex){
            // The exception is only printed, and execution continues so the group is still enabled
            // below even without a layer.
            ex.printStackTrace();
        }

        RadioGroupHelper.setEnabled(radioGroup, true);
    }

    @Override
    public void onTimelineStateChanged(WeatherMap.AnimationState animationState, ProductInstance productInstance, int frameNumber) {
        // Any state other than STOPPED checks play. When check changes the selection it also fires
        // the group's listener, which calls startAnimation or stopAnimation again.
        if (animationState == WeatherMap.AnimationState.STOPPED) {
            radioGroup.check(stopButton.getId());
        } else {
            radioGroup.check(playButton.getId());
        }

    }

    //endregion

    //region Activity Lifecycle Event Handlers

    @Override
    protected void onResume()
    {
        super.onResume();
        // weatherMap stays null when Play Services were unavailable in onCreate, so each lifecycle
        // handler checks it first.
        if (weatherMap != null)
            weatherMap.onResume();
    }

    @Override
    protected void onPause()
    {
        // The map pauses before the activity's own onPause, the reverse of onResume, where the
        // activity resumes first.
        if (weatherMap != null)
            weatherMap.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        if (weatherMap != null)
            weatherMap.onDestroy();
        super.onDestroy();
    }

    //endregion

}
