package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.view.View;

import com.bradanor.velocityweather.Core.LayerException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base class of everything shown on a WeatherMap. WeatherMap.addLayer creates a layer with the
 * no-arg constructor, attaches it and calls layerDidLoad; removing it calls layerDidUnload. A layer
 * draws through map objects (addMarker, addPolyline, addPolygon) and/or an AnimationView that the
 * map view rebuilds for every camera position. An AnimationLayer reports new product instances
 * through its listener (set by addLayer), which rebuilds the timeline and the layer's view.
 */
public abstract class Layer {

    /**
     * Tells whoever asked for a refresh that it is done.
     */
    public interface RefreshLayerCallback {
        void onRefresh(Throwable error);
    }

    /**
     * Makes a layer's AnimationView for the map's current projection.
     */
    protected interface AnimationViewFactory {
        AnimationView create(Projection projection);
    }

    /**
     * Set by attach and null until then. getMap throws while it is null.
     */
    WeatherMap weatherMap;
    private Context context;
    private LayerOptions options;
    private boolean visible = true;

    /**
     * Markers of this layer the user has selected.
     */
    protected Collection<Marker> selectedMarkers = new ArrayList<>();

    public Layer() {
    }

    /**
     * Runs before layerDidLoad, so context, options and weatherMap are set by the time a subclass
     * loads.
     */
    void attach(WeatherMap weatherMap, Context context, LayerOptions options) {
        this.weatherMap = weatherMap;
        this.context = context;
        this.options = options;
    }

    protected abstract void layerDidLoad(LayerOptions options);

    protected abstract void layerDidUnload();

    /**
     * A new view of the layer for the current camera position, or null if the layer has none.
     */
    protected abstract AnimationView getAnimationView();

    /**
     * Rebuilds the layer's view through the map so that the change shows. Before attach, only the
     * flag changes.
     */
    protected void setVisible(boolean visible) {
        this.visible = visible;
        if (weatherMap != null) {
            weatherMap.updateAnimationView(this);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Called for every marker the user taps, whichever layer it belongs to.
     */
    public void onSelectMarker(Marker marker) {
    }

    protected void onMapLongClick(LatLng point) {
    }

    /**
     * Called after the camera stopped at a new position.
     */
    protected void onCameraChange(CameraPosition position) {
    }

    public void onInfoWindowClick(Marker marker) {
    }

    public void onMarkerDragEnd(Marker marker) {
    }

    /**
     * The info window contents for the marker, or null if the marker is not this layer's.
     */
    public View getInfoContents(Context context, Marker marker) {
        return null;
    }

    public LatLngBounds getBounds() {
        return null;
    }

    /**
     * Builds the layer's AnimationView again, e.g. after its data changed.
     */
    protected void redrawAnimationView() {
        if (weatherMap != null) {
            weatherMap.updateAnimationView(this);
        }
    }

    /**
     * The view the factory makes for the current projection, or null if the layer is not on a
     * loaded map.
     */
    protected AnimationView newAnimationView(AnimationViewFactory factory) {
        try {
            // Only getProjection can throw here. A layer not on a loaded map gets null, so callers
            // must handle it.
            return factory.create(getProjection());
        } catch (LayerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the markers off the map and empties the collection (a map's keySet empties the map).
     */
    protected static void removeMarkers(Collection<Marker> markers) {
        // Every marker is removed from the map before the collection is emptied. A map's keySet
        // empties its map as well.
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    protected void deselectMarkers() {
        selectedMarkers.clear();
    }

    public Context getContext() {
        return context;
    }

    public LayerOptions getOptions() {
        return options;
    }

    /**
     * Screen density, so sizes given in dp can be turned into pixels.
     */
    public float getScale() {
        // Needs the context from attach, so it fails if called before the layer is attached.
        return context.getResources().getDisplayMetrics().density;
    }

    public float getZIndex() {
        // Zero when no options were attached.
        return options != null ? options.getZIndex() : 0;
    }

    public float getOpacity() {
        return 1f;
    }

    public GoogleMap getMap() throws LayerException {
        // The map may exist before its GoogleMap has loaded. Either missing case throws the same
        // LayerException.
        GoogleMap map = weatherMap != null ? weatherMap.getGoogleMap() : null;
        if (map == null) {
            throw new LayerException("The layer is not on a loaded map");
        }
        return map;
    }

    public Projection getProjection() throws LayerException {
        return getMap().getProjection();
    }

    public CameraPosition getCameraPosition() throws LayerException {
        return getMap().getCameraPosition();
    }

    public Marker addMarker(MarkerOptions options) throws LayerException {
        return getMap().addMarker(options);
    }

    public Polyline addPolyline(PolylineOptions options) throws LayerException {
        return getMap().addPolyline(options);
    }

    public Polygon addPolygon(PolygonOptions options) throws LayerException {
        return getMap().addPolygon(options);
    }
}
