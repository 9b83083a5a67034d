/*
 * Adds a ready-made product set to WeatherMap: a primary TileProductLayer added through addLayer,
 * a secondary product drawn by a TileManager, sensor layers and a periodic refresh. The
 * TileManager is created lazily once a secondary code is set and the Google map exists, and a
 * global opacity is multiplied into each product's own. The lifecycle overrides keep the manager
 * and the refresh loop in step: resume restarts both, pause stops both, and destroy closes the
 * manager. Camera changes are passed to the manager so its tiles follow the view.
 */
package com.bradanor.velocityweather.Map;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bradanor.velocityweather.Core.Engine;
import com.bradanor.velocityweather.Core.Station;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Core.WeatherMapException;
import com.bradanor.velocityweather.GroundOverlays.TileManager;
import com.bradanor.velocityweather.Map.Sensors.SensorsLayer;
import com.bradanor.velocityweather.Map.Sensors.SensorsLayerOptions;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayerOptions;

import java.util.List;

/**
 * A WeatherMap with a ready-made set of products: an animated primary product (a
 * TileProductLayer), a secondary product with the NWS alert polygons drawn by the ground-overlay
 * TileManager, map products such as sensors, a global opacity and a periodic refresh.
 */
public class WeatherMapExt extends WeatherMap {

    private static final String TAG = "WeatherMapExt";

    public enum Product {
        BASIC_SENSORS,
        ADVANCED_SENSORS
    }

    /**
     * Bound to the main looper, so refreshTask touches the layers and the tile manager on the main
     * thread, and scheduleRefresh can cancel a pending post through the same handler.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    private TileProductLayer primaryProductLayer;
    /**
     * Global factor; 1 leaves every product at its own opacity.
     */
    private float layersOpacity = 1f;
    // Minutes between refreshes; 0 means no refresh
    private int refreshPeriod = 0;

    /**
     * Null until showSecondaryProduct first runs with a code and a map, and null again after
     * onDestroy; every use checks for null.
     */
    private TileManager tileManager;
    /**
     * While null, showSecondaryProduct does nothing, so no TileManager exists.
     */
    private String secondaryProductCode;
    private String secondaryProductConfig;
    private float secondaryProductOpacity = 1f;
    private float secondaryProductZIndex;
    private boolean secondaryProductAnimated;
    /**
     * Passed to TileManager.setProducts together with the secondary product.
     */
    private boolean nwsAlertPolygonsEnabled = false;

    /**
     * Refreshes the primary layer, where an error is only logged, and reloads the secondary tiles,
     * then schedules itself again, so it repeats every refreshPeriod minutes until the period is
     * set to 0 or pause or destroy removes it.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (primaryProductLayer != null) {
                primaryProductLayer.refresh(new Layer.RefreshLayerCallback() {
                    @Override
                    public void onRefresh(Throwable error) {
                        if (error != null) {
                            Log.e(TAG, "Refresh failed: " + error.getMessage());
                        }
                    }
                });
            }
            if (tileManager != null) {
                tileManager.reloadTiles();
            }
            // Runs after the work, so a period set to 0 in the meantime ends the loop here.
            scheduleRefresh();
        }
    };

    public WeatherMapExt(WeatherMapView mapView, Activity activity, OnCreateWeatherMapListener listener) {
        super(mapView, activity, listener);
    }

    public TileProductLayer getPrimaryProductLayer() {
        return primaryProductLayer;
    }

    /**
     * Replaces the primary product.
     *
     * @param timestep minutes between the product's frames
     */
    public void setPrimaryProduct(String code, String config, float opacity, int timestep, float zIndex) {
        // The old layer is removed first so two primary layers never coexist.
        if (primaryProductLayer != null) {
            removeLayer(primaryProductLayer);
            primaryProductLayer = null;
        }
        TileProductLayerOptions options = new TileProductLayerOptions(mapView, code, config, opacity, timestep, true);
        options.setZIndex(zIndex);
        try {
            primaryProductLayer = addLayer(TileProductLayer.class, options);
            // Global and own opacity are given separately; setLayersOpacity reads the own value
            // back later to recombine them.
            primaryProductLayer.setProductOpacity(layersOpacity, opacity);
        } catch (WeatherMapException e) {
            Log.e(TAG, "Cannot add primary product " + code + ": " + e.getMessage());
        }
    }

    /**
     * Replaces the secondary product. It is shown as ground overlays, with the NWS alert polygons
     * when they are enabled.
     */
    public void setSecondaryProduct(String code, String config, float opacity, boolean animated, float zIndex) {
        // Stored before showing, so a later setNWSAlertPolygonsEnabled call reapplies the same
        // product.
        secondaryProductCode = code;
        secondaryProductConfig = config;
        secondaryProductOpacity = opacity;
        secondaryProductAnimated = animated;
        secondaryProductZIndex = zIndex;
        showSecondaryProduct();
    }

    public void setNWSAlertPolygonsEnabled(boolean enabled) {
        nwsAlertPolygonsEnabled = enabled;
        showSecondaryProduct();
    }

    private void showSecondaryProduct() {
        // Without a code or a map nothing is shown; the stored settings are applied on the next
        // call to setSecondaryProduct or setNWSAlertPolygonsEnabled.
        if (secondaryProductCode == null || getGoogleMap() == null) {
            return;
        }
        // Remembers whether this call built the manager, so resume runs only once, right after
        // creation.
        boolean created = tileManager == null;
        if (created) {
            // If the credentials cannot be read, the error is logged and the manager is built with
            // null key and secret.
            String key = null, secret = null;
            try {
                key = Engine.getInstance().getConsumerKey();
                secret = Engine.getInstance().getConsumerSecret();
            } catch (Engine.ApiClientException e) {
                Log.e(TAG, e.getMessage());
            }
            tileManager = new TileManager(activity, key, secret);
            tileManager.setMap(getGoogleMap(), mapView, 0, activity.getResources().getDisplayMetrics().density);
        }
        // Effective opacity is global times product, e.g. 0.8 * 0.5 = 0.4.
        tileManager.setProducts(secondaryProductCode, secondaryProductConfig, layersOpacity * secondaryProductOpacity,
                secondaryProductZIndex, nwsAlertPolygonsEnabled);
        // Time-lapse only when the product is animated and the map is playing now; startAnimation
        // and stopAnimation switch it later.
        tileManager.setTimeLapseMode(secondaryProductAnimated && getAnimationState() == AnimationState.PLAYING);
        if (created) {
            // A new manager waits paused; the map shown now is running.
            tileManager.resume();
        }
    }

    /**
     * Adds a product that is not a raster, e.g. the sensors.
     */
    public void addMapProduct(Product product, final float zIndex) {
        // Any product other than ADVANCED_SENSORS gets the basic type.
        final SensorsLayer.SensorLayerType type = product == Product.ADVANCED_SENSORS
                ? SensorsLayer.SensorLayerType.ADVANCED : SensorsLayer.SensorLayerType.BASIC;
        // The layer is added in the asynchronous callback; an error, null or empty station list is
        // only logged and adds nothing. Each call adds another sensors layer.
        VelocityWeatherAPI.getInstance().requestStations(new VelocityWeatherAPI.RequestStationsCallback() {
            @Override
            public void onResponse(List<Station> stations, Throwable error) {
                if (error != null || stations == null || stations.isEmpty()) {
                    Log.e(TAG, "No stations for " + type);
                    return;
                }
                SensorsLayerOptions options = new SensorsLayerOptions(stations, type);
                options.setZIndex(zIndex);
                try {
                    addLayer(SensorsLayer.class, options);
                } catch (WeatherMapException e) {
                    Log.e(TAG, "Cannot add sensors: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Opacity applied on top of each product's own.
     */
    public void setLayersOpacity(float opacity) {
        // Stored first so later setPrimaryProduct and showSecondaryProduct calls use the new value
        // as well.
        layersOpacity = opacity;
        if (primaryProductLayer != null) {
            // The layer's own opacity is passed back unchanged, so only the global factor changes.
            primaryProductLayer.setProductOpacity(layersOpacity, primaryProductLayer.getProductOpacity());
        }
        if (tileManager != null) {
            // Same product of factors as in showSecondaryProduct.
            tileManager.setOpacity(layersOpacity * secondaryProductOpacity);
        }
    }

    /**
     * @param minutes time between refreshes of the products; 0 stops refreshing
     */
    public void setRefreshPeriod(int minutes) {
        refreshPeriod = minutes;
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        // Cancelling first means repeated calls never leave two timers; e.g. 5 minutes gives 5 *
        // 60000 = 300000 ms, computed as long so large periods do not overflow int.
        refreshHandler.removeCallbacks(refreshTask);
        // Zero or a negative period leaves nothing scheduled.
        if (refreshPeriod > 0) {
            refreshHandler.postDelayed(refreshTask, refreshPeriod * 60000L);
        }
    }

    @Override
    protected void onCameraChanged() {
        super.onCameraChanged();
        if (tileManager != null) {
            tileManager.updateTiles(getCameraPosition());
        }
    }

    @Override
    public void startAnimation() throws WeatherMapException {
        super.startAnimation();
        // Only an animated secondary product enters time-lapse; if super throws, the manager is
        // left as it was.
        if (tileManager != null && secondaryProductAnimated) {
            tileManager.setTimeLapseMode(true);
        }
    }

    @Override
    public void stopAnimation() {
        super.stopAnimation();
        if (tileManager != null) {
            tileManager.setTimeLapseMode(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tileManager != null) {
            // Resumes the manager paused in onPause; scheduleRefresh then starts a full period,
            // not the time left before the pause.
            tileManager.resume();
        }
        scheduleRefresh();
    }

    @Override
    public void onPause() {
        // Cancelled before super.onPause so no refresh fires while paused.
        refreshHandler.removeCallbacks(refreshTask);
        if (tileManager != null) {
            tileManager.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        refreshHandler.removeCallbacks(refreshTask);
        if (tileManager != null) {
            // Nulled after closing so later calls, and a later showSecondaryProduct, build a new
            // manager.
            tileManager.close();
            tileManager = null;
        }
        super.onDestroy();
    }
}
