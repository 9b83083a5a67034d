package com.bradanor.velocityweather.Core;

import android.graphics.PointF;

import java.util.Locale;

/**
 * Fetches one image (PNG) of a product for a map box from the weather API:
 * "wms/{code}/{config}.png?bbox=minX,minY,maxX,maxY&width=W&height=H&time=T[&valid_time=V]", with
 * the box in Web-Mercator metres (EPSG:3857), so the image maps linearly onto the screen box.
 */
public class RequestGraphicalProduct {

    private final String productCode;
    private final String productConfig;
    private String forecastTime;

    public RequestGraphicalProduct(String productCode, String productConfig) {
        this.productCode = productCode;
        this.productConfig = productConfig;
    }

    /**
     * Blocks until the image arrives, so it must be called off the main thread.
     *
     * @param ne     north-east corner in Web-Mercator metres (x east, y north)
     * @param sw     south-west corner in Web-Mercator metres
     * @param width  image width in pixels
     * @param height image height in pixels
     * @param time   product instance time, "yyyy-MM-dd'T'HH:mm:ss'Z'"
     * @return the image bytes, or null on failure
     */
    public byte[] requestProduct(PointF ne, PointF sw, int width, int height, String time) {
        RequestParams params = new RequestParams();
        // The order is minX,minY,maxX,maxY, so sw comes first. Locale.US keeps a dot as the
        // decimal separator; e.g. sw (-100.5, 200.25) and ne (300, 400) give
        // "-100.50,200.25,300.00,400.00".
        params.put("bbox", String.format(Locale.US, "%.2f,%.2f,%.2f,%.2f", sw.x, sw.y, ne.x, ne.y));
        params.put("width", Integer.toString(width));
        params.put("height", Integer.toString(height));
        params.put("time", time);
        // forecastTime is a String, so this is put(String, String), which skips null: valid_time
        // is left out when no forecast time is set.
        params.put("valid_time", forecastTime);
        String path = String.format("wms/%s/%s.png", productCode, productConfig);
        return Engine.getInstance().activeSession().performSyncRequest(new Request(Request.RequestMethod.GET, path, params));
    }

    /**
     * The forecast (valid) time of the frame to show, or null for a plain product instance.
     */
    public String getForecastTime() {
        return forecastTime;
    }

    public void setForecastTime(String forecastTime) {
        this.forecastTime = forecastTime;
    }
}
