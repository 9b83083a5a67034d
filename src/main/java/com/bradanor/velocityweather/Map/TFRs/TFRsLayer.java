/*
 * Records the current minute in GMT as the valid time when loaded. Each long press moves a single
 * reusable pin to the pressed point and asks VelocityWeatherAPI for the TFRs at that point and
 * time. The answer is stored and the pin's info window is opened, which WeatherMap fills through
 * getInfoContents with the count. The animation view is built from this layer and redrawn when the
 * pin moves, and unloading cancels any pending query and removes the pin.
 */
package com.bradanor.velocityweather.Map.TFRs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.RequestTextProduct;
import com.bradanor.velocityweather.Core.TFR;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.WeatherMapView;
import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Temporary flight restrictions: the "tfr" image valid at the time the layer was added, and a pin
 * that a long press puts down; its info window tells how many TFRs hold at that point.
 */
public final class TFRsLayer extends Layer {

    private WeatherMapView mapView;
    private float opacity = 1f;
    /**
     * Fixed at load, so every query and getValidTime use the same time for the whole life of the
     * layer.
     */
    private String validTime;
    private Marker pin;
    private boolean pinVisible = false;
    /**
     * Null until a query answers, and set back to null on each new long press.
     */
    private List<TFR> tfrs;
    /**
     * The query in flight, or null once it has answered.
     */
    private RequestTextProduct request;

    @Override
    protected void layerDidLoad(LayerOptions layerOptions) {
        TFRsLayerOptions options = (TFRsLayerOptions) layerOptions;
        mapView = options.getMapView();
        opacity = options.getOpacity();
        // The seconds are written as a literal 00 and the zone is set to GMT, so 14:37:52 UTC
        // becomes "...T14:37:00Z"; Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:00'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        validTime = format.format(new Date());
    }

    @Override
    protected void layerDidUnload() {
        if (request != null) {
            request.cancel();
        }
        if (pin != null) {
            pin.remove();
        }
    }

    @Override
    protected void onMapLongClick(LatLng point) {
        try {
            // The pin is created on the first long press only and is moved on later ones.
            if (pin == null) {
                pin = addMarker(new MarkerOptions().position(point).icon(TFRsResources.getBitmapDescriptor(getContext())));
            }
            pin.setPosition(point);
            // Hiding the window and clearing tfrs stop the previous point's count from showing for
            // the new point.
            pin.hideInfoWindow();
            pinVisible = true;
            tfrs = null;
            redrawAnimationView();
        } catch (LayerException e) {
            e.printStackTrace();
            // Without a pin there is nothing to show an answer on, so no query is made.
            return;
        }
        if (request != null) {
            // Only the query for the newest point is kept running.
            request.cancel();
        }
        request = VelocityWeatherAPI.getInstance().requestTFRs(point, validTime, new VelocityWeatherAPI.RequestTFRsCallback() {
            @Override
            public void onResponse(List<TFR> result, Throwable t) {
                request = null;
                tfrs = result;
                // Opening the window makes the map call getInfoContents, which reads the tfrs just
                // stored; a null result reads "No data".
                pin.showInfoWindow();
            }
        });
    }


    @Override
    public View getInfoContents(Context context, Marker marker) {
        // Markers of other layers get null, so WeatherMap asks the next layer.
        if (!marker.equals(pin)) {
            return null;
        }
        // The subtitle reads, for example, "1 restriction here" or "3 restrictions here"; the two
        // image views of the shared layout are hidden.
        View view = LayoutInflater.from(context).inflate(R.layout.wm_info_window_layout, null);
        ((TextView) view.findViewById(R.id.wm_infoWindow_TextView_title)).setText("TFR");
        ((TextView) view.findViewById(R.id.wm_infoWindow_TextView_subtitle)).setText(tfrs == null ? "No data"
                : tfrs.size() + (tfrs.size() == 1 ? " restriction here" : " restrictions here"));
        view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage).setVisibility(View.GONE);
        view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage).setVisibility(View.GONE);
        return view;
    }

    @Override
    protected AnimationView getAnimationView() {
        return newAnimationView(projection -> new TFRsAnimationView(getContext(), this, projection));
    }

    public boolean isPinVisible() {
        return pinVisible;
    }

    public LatLng getPosition() {
        // Null before the first long press.
        return pin != null ? pin.getPosition() : null;
    }

    @Override
    public float getOpacity() {
        return opacity;
    }

    public WeatherMapView getMapView() {
        return mapView;
    }

    /**
     * The time the TFRs are shown for, "yyyy-MM-dd'T'HH:mm:ss'Z'".
     */
    public String getValidTime() {
        return validTime;
    }

    /**
     * The opacity of this layer is fixed when it is added, so the listener is never called.
     */
    public void setChangeLayerOpacityListener(TileProductLayer.ChangeLayerOpacityListener changeLayerOpacityListener) {
    }
}
