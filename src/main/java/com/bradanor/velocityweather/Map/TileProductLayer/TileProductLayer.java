/*
 * Copies its settings from TileProductLayerOptions into fields it shares with AnimationLayer,
 * builds a RequestGraphicalProduct for the product and starts a refresh at once. A refresh asks
 * for up to 30 instances, keeps those whose time yields a date, sorts them newest first and stores
 * them as the layer's productInstances. It then passes a copy to the animation listener, which
 * WeatherMap uses to rebuild its timeline. The layer's opacity is the product's own factor times a
 * global one, and each change is passed on to a single listener.
 */
package com.bradanor.velocityweather.Map.TileProductLayer;

import android.graphics.PointF;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.RequestGraphicalProduct;
import com.bradanor.velocityweather.Core.RequestParams;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.WeatherMapView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A raster product drawn as one image of the visible map per frame. On load it lists the
 * product's instances ("meta/tiles/product-instances/{code}/{config}"), newest first.
 */
public class TileProductLayer extends AnimationLayer {

    /**
     * Told the combined opacity each time setProductOpacity runs.
     */
    public interface ChangeLayerOpacityListener {
        void onChangeOpacity(float opacity);
    }

    private WeatherMapView mapView;
    private float opacity = 1f;
    /**
     * The product's own factor; opacity holds this multiplied by the global factor.
     */
    private float productOpacity = 1f;
    private boolean animated;
    private ChangeLayerOpacityListener changeLayerOpacityListener;
    /**
     * The instance-list query in flight, or null once it has answered or the layer has been
     * unloaded.
     */
    private RequestTextProduct instancesRequest;

    @Override
    protected void layerDidLoad(LayerOptions layerOptions) {
        TileProductLayerOptions options = (TileProductLayerOptions) layerOptions;
        mapView = options.getMapView();
        // productCode, productConfig, timestep, requestProduct and productInstances are fields of
        // AnimationLayer, filled here before the first refresh reads them.
        productCode = options.getProductCode();
        productConfig = options.getProductConfig();
        opacity = options.getOpacity();
        timestep = options.getTimestep();
        animated = options.isAnimated();
        requestProduct = new RequestGraphicalProduct(productCode, productConfig);
        // No callback is passed, so the result reaches the map only through the listener.
        refresh(null);
    }

    @Override
    protected void layerDidUnload() {
        if (instancesRequest != null) {
            instancesRequest.cancel();
            // Clearing it leaves a later refresh with nothing to cancel.
            instancesRequest = null;
        }
    }

    /**
     * Lists the product instances again; the map hears of the new list through the listener.
     */
    @Override
    public void refresh(final RefreshLayerCallback refreshCallback) {
        if (instancesRequest != null) {
            // Only the latest query's answer is applied.
            instancesRequest.cancel();
        }
        RequestParams params = new RequestParams();
        // Asks for at most 30 instances per refresh.
        params.put("page_size", "30");
        instancesRequest = new RequestTextProduct(String.format("meta/tiles/product-instances/%s/%s", productCode, productConfig), params);
        instancesRequest.requestProduct(new RequestTextProduct.RequestTextProductCallback() {
            @Override
            public void onResponse(String response, Throwable error) {
                instancesRequest = null;
                if (response != null && error == null) {
                    try {
                        JSONArray times = new JSONArray(response);
                        List<ProductInstance> instances = new ArrayList<>();
                        for (int i = 0; i < times.length(); i++) {
                            // Each element must be an object with a "time" string; any other shape
                            // throws JSONException, which ends the parse with nothing stored.
                            ProductInstance instance = new ProductInstance(times.getJSONObject(i).getString("time"));
                            // Instances whose time gave no date are dropped, so the sort below and
                            // WeatherMap's date comparisons never meet a missing date.
                            if (instance.getDate() != null) {
                                instances.add(instance);
                            }
                        }
                        // Newest first
                        Collections.sort(instances, (a, b) -> b.getDate().compareTo(a.getDate()));
                        // Stored before the listener is told, so getProductInstances already
                        // returns the new list.
                        productInstances = instances;
                        if (listener != null) {
                            listener.didUpdateInstances(TileProductLayer.this, getProductInstances());
                        }
                    } catch (JSONException e) {
                        // A parse failure is handed to the callback as its error, in place of the
                        // null it had.
                        error = e;
                    }
                }
                // The callback runs on success and on failure alike; with a null response and no
                // error it receives null.
                if (refreshCallback != null) {
                    refreshCallback.onRefresh(error);
                }
            }
        });
    }

    @Override
    protected AnimationView getAnimationView() {
        return newAnimationView(projection -> new TileProductAnimationView(getContext(), this, projection));
    }

    /**
     * A copy of the instances, newest first, that the caller may reorder.
     */
    public List<ProductInstance> getProductInstances() {
        // Reordering the copy leaves productInstances unchanged.
        return new ArrayList<>(productInstances);
    }

    public float getTimestep() {
        return timestep;
    }

    public boolean isAnimated() {
        return animated;
    }

    public WeatherMapView getMapView() {
        return mapView;
    }

    @Override
    public float getOpacity() {
        return opacity;
    }

    public void setChangeLayerOpacityListener(ChangeLayerOpacityListener changeLayerOpacityListener) {
        this.changeLayerOpacityListener = changeLayerOpacityListener;
    }

    public float getProductOpacity() {
        return productOpacity;
    }

    /**
     * The layer shows at the product's opacity times the global one.
     */
    public void setProductOpacity(float globalOpacity, float productOpacity) {
        this.productOpacity = productOpacity;
        // For example, a global 0.8 and a product 0.5 give 0.4, which getOpacity then returns.
        opacity = globalOpacity * productOpacity;
        if (changeLayerOpacityListener != null) {
            changeLayerOpacityListener.onChangeOpacity(opacity);
        }
    }

    /**
     * The image of the product at the given instance time for a box in Web-Mercator metres, or
     * null. Blocks, so it runs off the main thread.
     */
    public byte[] requestWMSFrame(PointF ne, PointF sw, int width, int height, String time) {
        // Uses the RequestGraphicalProduct built in layerDidLoad for this product code and config.
        return requestProduct.requestProduct(ne, sw, width, height, time);
    }
}
