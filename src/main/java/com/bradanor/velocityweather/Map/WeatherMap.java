/*
 * Wraps a GoogleMap that arrives asynchronously, passes every map event to all layers and keeps a
 * timeline built from the product instances of the animation layers. Each layer gets an
 * AnimationView on the map view, rebuilt whenever the camera settles or the layer's instances
 * change. A single tick runnable on the main-thread handler drives the display. While stopped it
 * waits until every view has the newest frame and shows it once; while playing it steps through
 * the timeline, waiting a limited time for each frame. The host forwards onPause, onResume and
 * onDestroy so that ticking and the map view follow the activity.
 */
package com.bradanor.velocityweather.Map;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Core.WeatherMapException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Google map with weather layers on it. The map loads asynchronously; the listener hears
 * onWeatherMapLoaded once layers can be added. The animation timeline is made of the product
 * instances of the animation layers, oldest first; while stopped the newest frame is shown.
 */
public class WeatherMap {

    public interface OnCreateWeatherMapListener {
        void onWeatherMapLoaded(Throwable error);
    }

    public interface OnWeatherMapDelegate {
        void onTimelineStateChanged(AnimationState animationState, ProductInstance productInstance, int index);
    }

    public enum AnimationState {
        STOPPED,
        PLAYING
    }

    // A frame that does not arrive within this many checks (100 ms apart) is shown anyway.
    private static final int MAX_FRAME_WAITS = 50;

    protected final WeatherMapView mapView;
    protected final Activity activity;
    private GoogleMap googleMap;
    /**
     * Copy-on-write, so loops over the layers keep working when a layer is removed inside them.
     */
    protected final List<Layer> layers = new CopyOnWriteArrayList<>();
    private OnWeatherMapDelegate delegate;
    /**
     * A camera move asked for before the map loaded; only the latest one is kept.
     */
    private LatLng pendingTarget;
    private float pendingZoom;

    // Milliseconds each frame is shown while playing
    protected int animationStep = 250;
    private AnimationState animationState = AnimationState.STOPPED;
    private List<ProductInstance> timeline = new ArrayList<>();
    /**
     * Index of the next frame to show while playing.
     */
    private int frameIndex = 0;
    /**
     * Checks spent waiting on the current frame; shared by the stopped and playing paths, and
     * reset when a frame is shown or play starts.
     */
    private int frameWaits = 0;
    /**
     * Set once the newest frame is on screen while stopped, so later ticks do nothing until
     * something clears it.
     */
    private boolean stoppedFrameShown = false;
    private boolean paused = false;
    private boolean destroyed = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The one runnable for the loop; callers remove it before posting so that only one tick is
     * pending.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    private final AnimationLayer.AnimationLayerListener animationLayerListener = new AnimationLayer.AnimationLayerListener() {
        @Override
        public void didUpdateInstances(final AnimationLayer sender, List<ProductInstance> productInstances) {
            // Instance updates may come from a network thread, so the work moves to the UI thread;
            // the timeline is rebuilt before the sender's view so that the view prepares the new
            // frames.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateTimeline();
                    updateAnimationView(sender);
                }
            });
        }
    };

    public WeatherMap(WeatherMapView mapView, Activity activity, final OnCreateWeatherMapListener listener) {
        this.mapView = mapView;
        this.activity = activity;
        MediaManager.getInstance().setContext(activity);
        // Gives the map view a link back to this map.
        mapView.weatherMap = this;
        try {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    // onDestroy may run before the map is ready; the map is then left unused and
                    // the listener is not told.
                    if (destroyed) {
                        return;
                    }
                    googleMap = map;
                    setUpMap(map);
                    if (pendingTarget != null) {
                        // The saved move is applied before the listener hears that the map has
                        // loaded.
                        moveCamera(pendingTarget, pendingZoom);
                        pendingTarget = null;
                    }
                    if (listener != null) {
                        listener.onWeatherMapLoaded(null);
                    }
                }
            });
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onWeatherMapLoaded(e);
            }
        }
    }

    private void setUpMap(GoogleMap map) {
        // Each handler passes the event to every layer in the order the layers were added; layers
        // skip markers that are not their own.
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
                for (Layer layer : layers) {
                    layer.onMapLongClick(point);
                }
            }
        });
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                for (Layer layer : layers) {
                    // A tap on empty map clears the selection of every layer.
                    layer.deselectMarkers();
                }
            }
        });
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                for (Layer layer : layers) {
                    layer.onSelectMarker(marker);
                }
                // Returning false lets the map carry on with its default marker behaviour, such as
                // opening the info window.
                return false;
            }
        });
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                for (Layer layer : layers) {
                    layer.onInfoWindowClick(marker);
                }
            }
        });
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                for (Layer layer : layers) {
                    layer.onMarkerDragEnd(marker);
                }
            }
        });
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Null keeps the default window frame, which is filled by getInfoContents below.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // The first layer that returns a view supplies the window.
                for (Layer layer : layers) {
                    View view = layer.getInfoContents(activity, marker);
                    if (view != null) {
                        return view;
                    }
                }
                return null;
            }
        });
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Runs once the camera has settled, not during the move.
                onCameraChanged();
            }
        });
    }

    GoogleMap getGoogleMap() {
        return googleMap;
    }

    public WeatherMapView getMapView() {
        return mapView;
    }

    public void setOnWeatherMapDelegate(OnWeatherMapDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Moves the camera at once. Before the map has loaded, the move is made when it loads.
     */
    public void moveCamera(LatLng target, float zoom) {
        if (googleMap == null) {
            // A later call made before load replaces this one.
            pendingTarget = target;
            pendingZoom = zoom;
            return;
        }
        // The map reports the move to its camera-idle listener, which rebuilds the views.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
    }

    public CameraPosition getCameraPosition() {
        return googleMap != null ? googleMap.getCameraPosition() : null;
    }

    /**
     * Creates a layer of the given class with its no-arg constructor and loads it with the options.
     */
    public <T extends Layer> T addLayer(Class<T> layerClass, LayerOptions options) throws WeatherMapException {
        // Layers draw on the GoogleMap, so they can only be added after it has loaded.
        if (googleMap == null) {
            throw new WeatherMapException("The weather map is not loaded");
        }
        T layer;
        try {
            // The class needs a no-arg constructor callable from here; reflection failures come
            // back as WeatherMapException.
            layer = layerClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new WeatherMapException("Cannot create layer " + layerClass.getName(), e);
        }
        layer.attach(this, activity, options);
        // The listener is set before layerDidLoad, so instance lists a layer fetches during load
        // reach the timeline.
        if (layer instanceof AnimationLayer) {
            ((AnimationLayer) layer).listener = animationLayerListener;
        }
        // Added before loading because updateAnimationView skips layers not in the list, and
        // callbacks can arrive during load.
        layers.add(layer);
        try {
            layer.layerDidLoad(options);
        } catch (RuntimeException e) {
            // removeLayer also calls layerDidUnload, so a layer that fails partway through loading
            // is unloaded too; only RuntimeExceptions are caught here.
            removeLayer(layer);
            throw new WeatherMapException("Cannot load layer " + layerClass.getName(), e);
        }
        updateTimeline();
        updateAnimationView(layer);
        return layer;
    }

    public void removeLayer(Layer layer) {
        // remove returns false for a layer not on the map, so a second removal does nothing.
        if (layers.remove(layer)) {
            layer.layerDidUnload();
            mapView.setAnimationView(layer, null);
            // Unlinked last, after the layer has unloaded and its view is gone.
            layer.weatherMap = null;
            updateTimeline();
        }
    }

    public void removeLayersByType(Class<? extends Layer> layerClass) {
        // Iterates a snapshot, so removing layers inside the loop skips none.
        for (Layer layer : layers) {
            if (layerClass.isInstance(layer)) {
                removeLayer(layer);
            }
        }
    }

    public void removeAllLayers() {
        for (Layer layer : layers) {
            removeLayer(layer);
        }
    }

    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    /**
     * Builds the layer's AnimationView again for the current camera (none while the layer is
     * hidden) and has it load the frames it needs. Runs on the UI thread.
     */
    void updateAnimationView(final Layer layer) {
        // Calls from other threads are re-posted to the UI thread and return at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAnimationView(layer);
                }
            });
            return;
        }
        // A layer removed in the meantime, or a map not yet loaded, gets no view.
        if (!layers.contains(layer) || googleMap == null) {
            return;
        }
        // The old view goes first, as its onDestroy clears layer listeners that the new view sets.
        mapView.setAnimationView(layer, null);
        AnimationView view = layer.isVisible() ? layer.getAnimationView() : null;
        mapView.setAnimationView(layer, view);
        if (view != null) {
            // While playing, views load the whole timeline; while stopped, only the newest frame.
            List<ProductInstance> frames = getFramesToPrepare();
            if (!frames.isEmpty()) {
                view.prepareForAnimation(frames);
            }
        }
        // While stopped, the new view needs the newest frame shown again, so the shown flag is
        // cleared and one tick is queued.
        if (animationState == AnimationState.STOPPED) {
            stoppedFrameShown = false;
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    protected void onCameraChanged() {
        if (googleMap == null) {
            return;
        }
        CameraPosition position = googleMap.getCameraPosition();
        for (Layer layer : layers) {
            // Each layer first hears the new camera and then gets a fresh view for it.
            layer.onCameraChange(position);
            updateAnimationView(layer);
        }
    }

    /**
     * The frames of the timeline, oldest first. By default all product instances of the
     * animation layers on the map.
     */
    protected List<ProductInstance> getTimeline() {
        // Keyed by date only, so instances from several layers with the same time become one
        // frame, and the first one added is kept. For example, 10:00 and 10:05 from one layer plus
        // 10:05 and 10:10 from another give 10:00, 10:05 and 10:10.
        TreeSet<ProductInstance> set = new TreeSet<>(new Comparator<ProductInstance>() {
            @Override
            public int compare(ProductInstance o1, ProductInstance o2) {
                return o1.getDate().compareTo(o2.getDate());
            }
        });
        for (Layer layer : layers) {
            if (layer instanceof AnimationLayer && ((AnimationLayer) layer).productInstances != null) {
                set.addAll(((AnimationLayer) layer).productInstances);
            }
        }
        return new ArrayList<>(set);
    }

    protected void updateTimeline() {
        timeline = getTimeline();
        // A shorter timeline sends playback back to the start.
        if (frameIndex >= timeline.size()) {
            frameIndex = 0;
        }
    }

    private List<ProductInstance> getFramesToPrepare() {
        if (animationState == AnimationState.PLAYING || timeline.isEmpty()) {
            // Returns the timeline list itself, not a copy.
            return timeline;
        }
        return Collections.singletonList(timeline.get(timeline.size() - 1));
    }

    public AnimationState getAnimationState() {
        return animationState;
    }

    /**
     * Plays the timeline in a loop.
     *
     * @throws WeatherMapException when there is nothing to animate
     */
    public void startAnimation() throws WeatherMapException {
        updateTimeline();
        // Checked even while already playing, after the timeline has been rebuilt.
        if (timeline.isEmpty()) {
            throw new WeatherMapException("No animation frames");
        }
        if (animationState == AnimationState.PLAYING) {
            return;
        }
        animationState = AnimationState.PLAYING;
        // Play always starts from the oldest frame.
        frameIndex = 0;
        frameWaits = 0;
        for (AnimationView view : mapView.getAnimationViews()) {
            // Every view is asked to load all frames before the first tick.
            view.prepareForAnimation(timeline);
        }
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    /**
     * Stops playing and goes back to the newest frame.
     */
    public void stopAnimation() {
        handler.removeCallbacks(tick);
        animationState = AnimationState.STOPPED;
        stoppedFrameShown = false;
        ProductInstance newest = timeline.isEmpty() ? null : timeline.get(timeline.size() - 1);
        if (newest != null) {
            for (AnimationView view : mapView.getAnimationViews()) {
                view.prepareForAnimation(Collections.singletonList(newest));
            }
        }
        if (delegate != null) {
            // With an empty timeline, the delegate gets a null instance and index −1.
            delegate.onTimelineStateChanged(AnimationState.STOPPED, newest, timeline.size() - 1);
        }
        // The tick shows the newest frame once every view has it.
        handler.post(tick);
    }

    public void setAnimationStep(int animationStep) {
        this.animationStep = animationStep;
    }

    private boolean isFrameReady(ProductInstance frame) {
        // With no views, every frame counts as ready.
        for (AnimationView view : mapView.getAnimationViews()) {
            if (!view.isExistAnimationFrame(frame)) {
                return false;
            }
        }
        return true;
    }

    private void showFrame(ProductInstance frame) {
        for (AnimationView view : mapView.getAnimationViews()) {
            view.showAnimationFrame(frame);
        }
    }

    private void step() {
        // A paused or destroyed map drops the tick without reposting it; onResume posts it again.
        if (paused || destroyed) {
            return;
        }
        if (timeline.isEmpty()) {
            if (animationState == AnimationState.PLAYING) {
                // While playing with no frames, checks again every 100 ms for instances to arrive.
                handler.postDelayed(tick, 100);
            }
            return;
        }
        if (animationState == AnimationState.STOPPED) {
            if (stoppedFrameShown) {
                return;
            }
            ProductInstance newest = timeline.get(timeline.size() - 1);
            // Waits at most 50 checks, about five seconds, before showing the newest frame anyway.
            if (isFrameReady(newest) || ++frameWaits > MAX_FRAME_WAITS) {
                showFrame(newest);
                stoppedFrameShown = true;
                frameWaits = 0;
            } else {
                handler.postDelayed(tick, 100);
            }
            return;
        }
        if (frameIndex >= timeline.size()) {
            // frameIndex passes the end after the newest frame is shown, and this wraps playback
            // to the oldest.
            frameIndex = 0;
        }
        ProductInstance frame = timeline.get(frameIndex);
        // A frame that is not ready is retried every 100 ms until the wait limit, then shown
        // regardless.
        if (!isFrameReady(frame) && ++frameWaits <= MAX_FRAME_WAITS) {
            handler.postDelayed(tick, 100);
            return;
        }
        frameWaits = 0;
        showFrame(frame);
        if (delegate != null) {
            delegate.onTimelineStateChanged(AnimationState.PLAYING, frame, frameIndex);
        }
        // The newest frame is held longer before the loop starts again.
        long delay = frameIndex == timeline.size() - 1 ? animationStep * 4L : animationStep;
        // For example, with the default 250 ms step the newest frame is held for 1000 ms.
        frameIndex++;
        handler.postDelayed(tick, delay);
    }

    public void onResume() {
        // The map view resumes before ticking starts again.
        mapView.onResume();
        paused = false;
        handler.removeCallbacks(tick);
        // Restarts the loop that step stopped reposting while paused.
        handler.post(tick);
    }

    public void onPause() {
        paused = true;
        handler.removeCallbacks(tick);
        mapView.onPause();
    }

    public void onDestroy() {
        // Set first, so a pending tick or a late onMapReady does nothing.
        destroyed = true;
        handler.removeCallbacks(tick);
        // Layers unload before the map view they draw on is destroyed.
        removeAllLayers();
        mapView.onDestroy();
    }
}
