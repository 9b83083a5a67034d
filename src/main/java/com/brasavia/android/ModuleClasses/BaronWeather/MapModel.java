/*
 * Holds one shared set of weather map settings: the product lists read from a bundled JSON asset,
 * plus the chosen primary product, secondary product, map type, measurement system and opacity.
 * loadConfigFile parses the asset's three product arrays into config objects. It matches the
 * product codes saved in private shared preferences against them, and falls back to index 0 of the
 * primary and secondary lists when nothing matched. Each setter updates its field and writes the
 * same value back under its preference key, so the next load restores it. Primary and forecast
 * products share one selected field and one key, and weatherLayerType records which list the
 * selection came from.
 */
package com.brasavia.android.ModuleClasses.BaronWeather;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.bradanor.velocityweather.Core.Engine;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.google.android.gms.maps.GoogleMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through getInstance. Its fields are public and mutable: callers read selections
 * directly, while only the setters also persist a change to preferences.
 */
public class MapModel {

    /**
     * The asset's top-level object must hold all three product arrays; if any is missing,
     * getJSONArray throws and loading stops with nothing changed.
     */
    private static final String PRODUCT_CONFIG_FILE = "ProductConfig.json";
    
    /**
     * The three product keys serve both as preference keys and as the array names in the asset;
     * PRIMARY_PRODUCT also stores the code of a chosen forecast product.
     */
    public static final String MAP_TYPE_KEY = "MAP_TYPE_KEY";
    public static final String PRIMARY_PRODUCT_KEY = "PRIMARY_PRODUCT";
    public static final String SECONDARY_PRODUCT_KEY = "SECONDARY_PRODUCT";
    public static final String FORECAST_PRODUCT_KEY = "FORECAST_PRODUCT";
    public static final String MEASUREMENT_SYSTEM = "MEASUREMENT_SYSTEM";
    public static final String TRANSPARENCY = "TRANSPARENCY";

    /**
     * volatile, so the double-checked lock in getInstance hands other threads a fully constructed
     * object.
     */
    private static volatile MapModel instance = null;

    private final static String PREFERENCES_FILE = "VELOCITY_WEATHER_SAMPLE_PREFERENCES";

    public List<MapModelProductConfig> primaryProducts;
    public List<MapModelProductConfig> forecastProducts;
    public List<MapModelProductConfig> secondaryProducts;
    public int selectedMapType;
    private int selectedMeasurementSystem;
    public int selectedOpacity;
    public MapModelProductConfig selectedPrimaryProduct;
    public MapModelProductConfig selectedSecondaryProduct;
    /**
     * Set to FORECAST only when the restored or chosen primary selection comes from the forecast
     * list; the primary list and setSelectedPrimaryProduct set RADAR.
     */
    public AnimationLayer.AnimationLayerType weatherLayerType = AnimationLayer.AnimationLayerType.RADAR;

    public static final String NHC_TRACK = "nhc_track";
    public static final String SPAGHETTI_PLOTS = "spaghetti_plots";
    public static final String HURRICANE_HUNTER = "hurricane_hunter";
    public static final String NWS_STORM_VECTORS = "nws_storm_vectors";
    public static final String BARON_STORM_VECTORS = "baron_storm_vectors";
    public static final String LIGHTNING_STRIKES = "lightning_strikes";
    public static final String BASIC_SENSORS = "sensor_basic";
    public static final String ADVANCED_SENSORS = "sensor_advanced";
    public static final String WATCHES_AND_WARNINGS = "alert-all";
    public static final String POLYGON_ALERTS = "alert-poly";


    public static MapModel getInstance() {

        // The outer check skips locking once the object exists; the inner check, made under the
        // class lock, stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (MapModel.class) {

                if (instance == null) {
                    instance = new MapModel();
                }
            }
        }

        return instance;
    }

    /**
     * Builds the product lists and restores saved settings. An I/O or JSON error while reading the
     * asset is logged and the method returns, leaving every list and setting as it was.
     */
    public void loadConfigFile(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);

        // The whole body is skipped once a primary product is selected, so later calls return
        // without rereading the asset.
        if (selectedPrimaryProduct == null) {

            JSONArray primaryOverlayProducts;
            JSONArray secondaryOverlayProducts;
            JSONArray forecastOverlayProducts;

            try {
                AssetManager manager = context.getAssets();
                InputStream is = manager.open(PRODUCT_CONFIG_FILE);
                // The buffer is sized from available() and filled with one read; new String
                // decodes the bytes with the platform default charset.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                String jsonProductsString = new String(buffer);
                JSONObject jsonProductsObject = new JSONObject(jsonProductsString);
                primaryOverlayProducts = jsonProductsObject.getJSONArray(PRIMARY_PRODUCT_KEY);
                secondaryOverlayProducts = jsonProductsObject.getJSONArray(SECONDARY_PRODUCT_KEY);
                forecastOverlayProducts = jsonProductsObject.getJSONArray(FORECAST_PRODUCT_KEY);

            } catch (IOException ex) {
                ex.printStackTrace();
                Log.e("MapModel", ex.getLocalizedMessage());
                return;
            } catch (JSONException ex) {
                ex.printStackTrace();
                Log.e("MapModel", ex.getLocalizedMessage());
                return;
            }

            primaryProducts = new ArrayList<>(primaryOverlayProducts.length());
            // Null on first run, so nothing matches and the fallback at the end selects index 0.
            String currentPrimaryProductCode = preferences.getString(PRIMARY_PRODUCT_KEY, null);

            for (int i = 0; i < primaryOverlayProducts.length(); i++) {
                JSONObject productJSON;

                try {
                    // Each element is taken as its JSON text and parsed again. An element that
                    // fails is logged and skipped, so the list can hold fewer entries than the
                    // array.
                    productJSON = new JSONObject(primaryOverlayProducts.getString(i));
                    MapModelProductConfig product = parseModelProduct(productJSON);

                    // TextUtils.equals counts two nulls as equal: with no saved code, a product
                    // whose code was missing from the asset would be selected here.
                    if (TextUtils.equals(currentPrimaryProductCode, product.code)) {
                        selectedPrimaryProduct = product;
                        weatherLayerType = AnimationLayer.AnimationLayerType.RADAR;
                    }

                    primaryProducts.add(product);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Log.e("MapModel", ex.getLocalizedMessage());
                }
            }

            forecastProducts = new ArrayList<>(primaryOverlayProducts.length());

            for (int i = 0; i < forecastOverlayProducts.length(); i++) {
                JSONObject productJSON;

                try {
                    productJSON = new JSONObject(forecastOverlayProducts.getString(i));
                    MapModelProductConfig product = parseModelProduct(productJSON);

                    // Forecast entries are matched against the same saved primary code. This loop
                    // runs after the primary one, so a code found in both lists ends with the
                    // forecast entry selected and the type set to FORECAST.
                    if (TextUtils.equals(currentPrimaryProductCode, product.code)) {
                        selectedPrimaryProduct = product;
                        weatherLayerType = AnimationLayer.AnimationLayerType.FORECAST;
                    }

                    forecastProducts.add(product);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Log.e("MapModel", ex.getLocalizedMessage());
                }
            }

            secondaryProducts = new ArrayList<>(secondaryOverlayProducts.length());
            String currentSecondaryProductCode = preferences.getString(SECONDARY_PRODUCT_KEY, null);

            for (int i = 0; i < secondaryOverlayProducts.length(); i++) {
                try {
                    // Read as an object directly; a failing element is logged without a stack
                    // trace and skipped.
                    JSONObject productJSON = secondaryOverlayProducts.getJSONObject(i);
                    MapModelProductConfig product = parseModelProduct(productJSON);

                    if (TextUtils.equals(currentSecondaryProductCode, product.code)) {
                        selectedSecondaryProduct = product;
                    }

                    secondaryProducts.add(product);
                } catch (JSONException ex) {
                    Log.e("MapModel", ex.getLocalizedMessage());
                }
            }

            // Defaults when nothing is saved: the normal map type, the imperial measurement code,
            // and opacity 50.
            selectedMapType = preferences.getInt(MAP_TYPE_KEY, GoogleMap.MAP_TYPE_NORMAL);
            selectedMeasurementSystem = preferences.getInt(MEASUREMENT_SYSTEM, Engine.MeasurementSystem.IMPERIAL.getCode());
            selectedOpacity = preferences.getInt(TRANSPARENCY, 50);

            // The setter selects index 0, persists its code and sets RADAR. If the list is empty
            // it does nothing, the selection stays null, and the next loadConfigFile call reads
            // the asset again.
            if (selectedPrimaryProduct == null) {
                setSelectedPrimaryProduct(context, 0);
            }

            if (selectedSecondaryProduct == null) {
                setSelectedSecondaryProduct(context, 0);
            }
        }
    }

    /**
     * Each field is read on its own. A missing or wrongly typed field is logged at debug level and
     * left as null, or 0 for timestep, so this never throws and always returns a config.
     */
    private MapModelProductConfig parseModelProduct(JSONObject json) {
        String code = null;
        String displayName = null;
        float timestep = 0;


        try {
            code = json.getString(MapModelProductConfig.CODE_KEY);
        } catch (JSONException e) {
            Log.d("Product", "No code");
        }

        try {
            displayName = json.getString(MapModelProductConfig.DISPLAY_NAME_KEY);
        } catch (JSONException e) {
            Log.d("Product", "No displayName");
        }

        try {
            timestep = (float)json.getDouble(MapModelProductConfig.TIMESTEP_KEY);
        } catch (JSONException e) {
            Log.d("Product", "No timestep");
        }

        return new MapModelProductConfig(code, displayName, timestep);
    }

    /**
     * A null or empty list makes this a no-op. Otherwise position must be a valid index, or get
     * throws IndexOutOfBoundsException. apply() writes the preference in the background.
     */
    public void setSelectedPrimaryProduct(Context context, int position) {
        if (primaryProducts != null && primaryProducts.size() > 0) {
            this.selectedPrimaryProduct = primaryProducts.get(position);

            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PRIMARY_PRODUCT_KEY, this.selectedPrimaryProduct.code);
            editor.apply();
            
            weatherLayerType = AnimationLayer.AnimationLayerType.RADAR;
        }
    }

    /**
     * Writes to the same field and PRIMARY_PRODUCT key as setSelectedPrimaryProduct, so a forecast
     * choice replaces the primary one. FORECAST marks the list it came from.
     */
    public void setSelectedForecastProduct(Context context, int position) {
        if (forecastProducts != null && forecastProducts.size() > 0) {
            this.selectedPrimaryProduct = forecastProducts.get(position);

            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PRIMARY_PRODUCT_KEY, this.selectedPrimaryProduct.code);
            editor.apply();

            weatherLayerType = AnimationLayer.AnimationLayerType.FORECAST;
        }
    }

    /**
     * Same guards as the primary setter; weatherLayerType is left unchanged.
     */
    public void setSelectedSecondaryProduct(Context context, int position) {
        if (secondaryProducts != null && secondaryProducts.size() > 0) {
            selectedSecondaryProduct = secondaryProducts.get(position);

            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(SECONDARY_PRODUCT_KEY, selectedSecondaryProduct.code);
            editor.apply();
        }
    }

    /**
     * The value is stored as given, with no check against the map type constants.
     */
    public void setSelectedMapType(Context context, int mapType) {
        this.selectedMapType = mapType;

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(MAP_TYPE_KEY, this.selectedMapType);
        editor.apply();
    }

    /**
     * Kept as the raw int code; the field is private, so reads go through
     * getSelectedMeasurementSystem.
     */
    public void setSelectedMeasurementSystem(Context context, int measurementSystem) {
        this.selectedMeasurementSystem = measurementSystem;

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(MEASUREMENT_SYSTEM, this.selectedMeasurementSystem);
        editor.apply();
    }
    
    public int getSelectedMeasurementSystem() {
        return this.selectedMeasurementSystem;
    }

    /**
     * Stored in selectedOpacity but saved under the TRANSPARENCY key, and restored from that key
     * with a default of 50.
     */
    public void setSelectedTransparency(Context context, int transparency) {
        selectedOpacity = transparency;

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(TRANSPARENCY, selectedOpacity);
        editor.apply();
    }
    
    /**
     * Immutable product entry. The key constants name the JSON fields that parseModelProduct
     * reads, and code or displayName may be null when the asset omits them.
     */
    public class MapModelProductConfig{
        public final String code;
        public final String displayName;
        public final float timestep;
        
        public static final String CODE_KEY = "code";
        public static final String DISPLAY_NAME_KEY = "displayName";
        public static final String TIMESTEP_KEY = "timestep";

        public MapModelProductConfig(String code, String displayName, float timestep) {
            this.code = code;
            this.displayName = displayName;
            this.timestep = timestep;
        }
    }
}
