/*
 * Holds the product instances of one raster animation layer and the product code and config used
 * to query them. getNewestProductInstance picks the newest instance by list end, based on whether
 * the layer is radar or forecast. getPointQuery builds a point query for that instance through the
 * VelocityWeatherAPI singleton. It fails through the callback instead of the return value when no
 * instances are loaded.
 */
package com.bradanor.velocityweather.Map;

import android.text.TextUtils;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.RequestGraphicalProduct;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to deal with a raster animation layer
 *
 */
public abstract class AnimationLayer extends Layer {

    public enum AnimationLayerType {
        RADAR, FORECAST
    }

    private AnimationLayerType animationLayerType = AnimationLayerType.RADAR;

    /**
     * Grouped instances of product instances
     */
    protected List<ProductInstance> productInstances = new ArrayList<>();

    protected RequestGraphicalProduct requestProduct;

    public ProductInstance getNewestProductInstance() {
        if (productInstances != null && !productInstances.isEmpty()) {
            // Radar lists are treated as newest-first and forecast lists as newest-last. A list
            // whose order does not match the layer type yields the oldest instance instead.
            return animationLayerType == AnimationLayerType.RADAR ? productInstances.get(0)
                    : productInstances.get(productInstances.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Default refresh does nothing and never calls the callback; subclasses that load data supply
     * the real behavior.
     */
    protected void refresh(RefreshLayerCallback refreshCallback) {};

    protected AnimationLayerListener listener;

    protected String productCode;
    protected String productConfig;
    protected float timestep;

    public AnimationLayerType getAnimationLayerType() {
        return animationLayerType;
    }

    public void setAnimationLayerType(AnimationLayerType animationLayerType) {
        this.animationLayerType = animationLayerType;
    }

    public String getProductCode() { return productCode; }
    public String getProductConfig() { return productConfig; }
    /**
     * Return a point query for the newest product instance of this layer.
     * Without a forecast time the product instance time is used instead.
     * @param coordinate
     * @param requestPointQueryCallback
     * @return
     */
    public RequestTextProduct getPointQuery(LatLng coordinate, VelocityWeatherAPI.RequestPointQueryCallback requestPointQueryCallback) {
        RequestTextProduct ret = null;
        // getNewestProductInstance is called again in the arguments below, so the result depends
        // on productInstances not changing between the calls.
        if (getNewestProductInstance() != null) {
            String forecast = null;
            if (requestProduct != null) {
                forecast = requestProduct.getForecastTime();
            }
            // With a non-empty forecast time, the forecast time goes first and the instance time
            // second. Otherwise the instance time goes first and the second time is null.
            ret = VelocityWeatherAPI.getInstance().requestPointQuery(productCode, productConfig,
                    !TextUtils.isEmpty(forecast) ? forecast : getNewestProductInstance().getTime(),
                    !TextUtils.isEmpty(forecast) ? getNewestProductInstance().getTime() : null,
                    coordinate, requestPointQueryCallback);
        } else {
            // The error is delivered synchronously on the calling thread, and the method then
            // returns null, so callers must handle both.
            requestPointQueryCallback.onResponse(null, new Throwable("No product instances for productCode " + productCode));
        }

        return ret;
    }

    public interface AnimationLayerListener {
        void didUpdateInstances(AnimationLayer sender, List<ProductInstance> productInstances);
    }
}
