/*
 * Shows a WeatherMapExt with three weather product layers and controls for animation, alert
 * polygons, animation rate, overall opacity and primary-layer opacity. onCreate looks up the
 * widgets, sets each bar to the starting progress, and creates the map only when Google Play
 * Services are available. A successful onWeatherMapLoaded installs the products, attaches every
 * control listener and enables the radio groups. Seek-bar progress is turned into map values by
 * the two helper methods, and onTimelineStateChanged keeps the play/stop selection in step with
 * the map.
 */
package com.brasavia.android.ModuleClasses.BaronWeather;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.Map.WeatherMapExt;
import com.bradanor.velocityweather.Map.WeatherMapView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.brasavia.android.ModuleClasses.BaronWeather.Utilities.RadioGroupHelper;
import com.telsavio.gridview.app.R;

public class WeatherMapExtActivity extends Activity
        implements WeatherMap.OnWeatherMapDelegate, WeatherMap.OnCreateWeatherMapListener
{

    //region Constants

    //Initial progress of all the seek bar widgets
    private final int STARTING_PROGRESS = 50;

    /**
     * Arguments for setPrimaryProduct in onWeatherMapLoaded: product code, configuration name,
     * opacity, an int passed in the timestamp position, and z-index 0.5.
     */
    private final String PRIMARY_PRODUCT_CODE = "C09-0x0316-0";
    private final String PRIMARY_PRODUCT_CONFIG = "Standard-Mercator";
    private final int PRIMARY_PRODUCT_TIMESTAMP = 30;
    private final float PRIMARY_PRODUCT_OPACITY = 0.50f;
    private final float PRIMARY_PRODUCT_Z_INDEX = 0.5f;

    /**
     * Arguments for setSecondaryProduct. This product is passed as not animated, at full opacity
     * and z-index 0.6.
     */
    private final String SECONDARY_PRODUCT_CODE = "alert-all"; //NWS Polygons
    private final String SECONDARY_PRODUCT_CONFIG = "Standard-Mercator";
    private final float SECONDARY_PRODUCT_OPACITY = 1.0f;
    private final boolean SECONDARY_PRODUCT_ANIMATED = false;
    private final float SECONDARY_PRODUCT_Z_INDEX = 0.6f;

    /**
     * The third product is added through addMapProduct at z-index 0.7, giving the three layers the
     * ascending order 0.5, 0.6, 0.7.
     */
    private final WeatherMapExt.Product OTHER_PRODUCT = WeatherMapExt.Product.BASIC_SENSORS;
    private final float OTHER_PRODUCT_Z_INDEX = 0.7f;

    //endregion

    //region Members

    private WeatherMapExt weatherMapExt;
    private RadioGroup animationRadioGroup;
    private RadioButton playButton;
    private RadioButton stopButton;
    private RadioGroup nwsRadioGroup;
    private RadioButton nwsOnButton;
    private RadioButton nwsOffButton;
    private SeekBar animationRateBar;
    private SeekBar opacityBar;
    private SeekBar opacityProductBar;

    //endregion

    //region Activity Startup and Shutdown

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baron_activity_weathermapext);

        //Perform the following "wiring up" of all the map's controls
        WeatherMapView mapView = (WeatherMapView)findViewById(R.id.weatherMapExt_mapView);
        mapView.onCreate(savedInstanceState);

        animationRadioGroup = (RadioGroup) findViewById(R.id.weatherMapExt_RadioGroup_animation);
        playButton = (RadioButton) findViewById(R.id.weatherMapExt_RadioButton_play);
        stopButton = (RadioButton) findViewById(R.id.weatherMapExt_RadioButton_stop);

        nwsRadioGroup = (RadioGroup) findViewById(R.id.weatherMapExt_RadioGroup_alerts);
        nwsOnButton = (RadioButton) findViewById(R.id.weatherMapExt_RadioButton_alertsOn);
        nwsOffButton = (RadioButton) findViewById(R.id.weatherMapExt_RadioButton_alertsOff);

        animationRateBar = (SeekBar) findViewById(R.id.weatherMapExt_SeekBar_animationRate);
        opacityBar = (SeekBar) findViewById(R.id.weatherMapExt_SeekBar_globalOpacity);
        opacityProductBar = (SeekBar) findViewById(R.id.weatherMapExt_SeekBar_productOpacity);

        //Various initializations
        animationRateBar.setProgress(STARTING_PROGRESS);
        // All three bars start at 50, and the same constant seeds the map's layer opacity below,
        // so bar and map agree at start.
        opacityBar.setProgress(STARTING_PROGRESS);
        opacityProductBar.setProgress(STARTING_PROGRESS);

        //The map is only created when Google Play Services are available
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS)
        {
            weatherMapExt = new WeatherMapExt(mapView, this, this);
            // This runs before loading finishes. opacityFromPercents(50) gives 0.5.
            weatherMapExt.setLayersOpacity(opacityFromPercents(STARTING_PROGRESS));

            //Set the starting center point and zoom as desired
            weatherMapExt.moveCamera(new LatLng(40.00659942626953, -86.29139709472656), 3);
        }

        // Both groups stay disabled until onWeatherMapLoaded succeeds, because their listeners are
        // only attached there.
        RadioGroupHelper.setEnabled(animationRadioGroup, false);
        RadioGroupHelper.setEnabled(nwsRadioGroup, false);

    }

    //endregion

    //region Helper Methods

    public int animationStepFromPercents(int percent){
        // Scales progress linearly by five. Progress 50 gives a step of 250, and 0 gives 0.
        return percent * 5;
    }

    public float opacityFromPercents(int percent){
        // Dividing by a float keeps the fraction: 50 gives 0.5f, where integer division would give
        // 0.
        return percent / 100f;
    }

    //endregion

    //region OnWeatherMapDelegate methods

    @Override
    public void onWeatherMapLoaded(Throwable e)
    {
        // A load error returns before any product or listener is set up, so every control stays
        // without effect.
        if(e != null)
            return;
        weatherMapExt.setOnWeatherMapDelegate(WeatherMapExtActivity.this);

        //OPTIONAL - Change the refresh period
        weatherMapExt.setRefreshPeriod(3);

        //OPTIONAL - Use some default weather Products
        weatherMapExt.setPrimaryProduct(PRIMARY_PRODUCT_CODE, PRIMARY_PRODUCT_CONFIG,
                PRIMARY_PRODUCT_OPACITY, PRIMARY_PRODUCT_TIMESTAMP, PRIMARY_PRODUCT_Z_INDEX);
        // The secondary product is set after the primary. Later only the primary layer's opacity
        // is adjusted separately, through opacityProductBar.
        weatherMapExt.setSecondaryProduct(SECONDARY_PRODUCT_CODE, SECONDARY_PRODUCT_CONFIG,
                SECONDARY_PRODUCT_OPACITY, SECONDARY_PRODUCT_ANIMATED, SECONDARY_PRODUCT_Z_INDEX);

        //Add a third Product layer
        weatherMapExt.addMapProduct(OTHER_PRODUCT, OTHER_PRODUCT_Z_INDEX);

        // All control listeners are attached only here, after a successful load. Moving a bar
        // before then changes nothing on the map.
        animationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The view is looked up by the checked id, and View equals is identity, so only
                // the two stored buttons match.
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);

                if(checkedRadioButton.equals(playButton)){
                    try {
                        weatherMapExt.startAnimation();
                    } catch (Exception e) {
                        // A failed start is only printed, and the play button stays checked.
                        e.printStackTrace();
                    }

                }else if(checkedRadioButton.equals(stopButton)){
                    weatherMapExt.stopAnimation();
                }
            }
        });

        nwsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any change in the alerts group stops the animation first, whichever button was
                // chosen.
                weatherMapExt.stopAnimation();
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                float productOpactiy = opacityFromPercents(STARTING_PROGRESS);

                if(checkedRadioButton.equals(nwsOnButton)){
                    weatherMapExt.setNWSAlertPolygonsEnabled(true);
                }else if(checkedRadioButton.equals(nwsOffButton)){
                    weatherMapExt.setNWSAlertPolygonsEnabled(false);
                }
            }
        });

        //OPTIONAL - Increase or decrease the animation rate to cycle through the available frames
        animationRateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 20 gives step 100. The bar was set to 50 in onCreate before this
                // listener existed, so no step is sent until the bar is first moved.
                int animationStep = animationStepFromPercents(progress);
                weatherMapExt.setAnimationStep(animationStep);
            }
        });

        //Change the global opacity of all the weather layers
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps straight to opacity for all weather layers: 75 gives 0.75.
                float opacity = opacityFromPercents(progress);
                weatherMapExt.setLayersOpacity(opacity);
            }
        });

        //Change the opacity of only the primary Product layer
        opacityProductBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The global bar's current progress is read so the primary layer gets both values:
                // global at 50 and product at 80 pass 0.5 and 0.8. Moving the global bar does not
                // run this handler, so the primary layer's pair is re-sent only when this bar
                // moves.
                float globalOpacity = opacityFromPercents(opacityBar.getProgress());
                float productOpacity = opacityFromPercents(progress);
                weatherMapExt.getPrimaryProductLayer().setProductOpacity(globalOpacity, productOpacity);
            }
        });

        RadioGroupHelper.setEnabled(animationRadioGroup, true);
        RadioGroupHelper.setEnabled(nwsRadioGroup, true);
    }

    @Override
    public void onTimelineStateChanged(WeatherMap.AnimationState animationState, ProductInstance productInstance, int frameNumber) {
        // Any state other than STOPPED checks play. A check that changes the selection also fires
        // the listener above, which calls start or stop again.
        if (animationState == WeatherMap.AnimationState.STOPPED) {
            animationRadioGroup.check(stopButton.getId());
        } else {
            animationRadioGroup.check(playButton.getId());
        }
    }

    //endregion

    //region Activity Lifecycle Event Handlers

    @Override
    protected void onResume()
    {
        super.onResume();
        // weatherMapExt is null when Play Services were unavailable, so each lifecycle handler
        // checks it first.
        if (weatherMapExt != null)
            weatherMapExt.onResume();
    }

    @Override
    protected void onPause()
    {
        // The map pauses before the activity's onPause, the reverse of the order in onResume.
        if (weatherMapExt != null)
            weatherMapExt.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        if (weatherMapExt != null)
            weatherMapExt.onDestroy();
        super.onDestroy();
    }

    //endregion

}
