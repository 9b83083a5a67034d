package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view a WeatherMap draws in: a Google MapView with the layers' AnimationViews stacked above
 * it in z-index order. The activity forwards onCreate; WeatherMap forwards the rest of the
 * lifecycle.
 */
public class WeatherMapView extends FrameLayout {

    private MapView mapView;
    private FrameLayout animationContainer;
    private final Map<Layer, AnimationView> animationViews = new HashMap<>();
    WeatherMap weatherMap;

    public WeatherMapView(Context context) {
        super(context);
        init();
    }

    public WeatherMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mapView = new MapView(getContext());
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        animationContainer = new FrameLayout(getContext());
        // Added after the MapView, so every animation view draws above the map.
        addView(animationContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The views were built for the old size: build them again.
        post(new Runnable() {
            @Override
            public void run() {
                if (weatherMap != null) {
                    weatherMap.onCameraChanged();
                }
            }
        });
    }

    public MapView getMapView() {
        return mapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mapView.getMapAsync(callback);
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onDestroy() {
        removeAllAnimationViews();
        mapView.onDestroy();
    }

    public void onLowMemory() {
        mapView.onLowMemory();
    }

    /**
     * Puts the layer's view in place of its old one (destroyed), at its z-index. A null view just
     * takes the old one away. The new view is laid out at once so it knows its size before it is
     * asked to load frames.
     */
    void setAnimationView(Layer layer, AnimationView view) {
        // The old view is taken out before the index is computed, so it does not count as a
        // neighbour.
        AnimationView old = animationViews.remove(layer);
        if (old != null) {
            animationContainer.removeView(old);
            old.onDestroy();
        }
        if (view == null) {
            return;
        }
        int index = 0;
        for (int i = 0; i < animationContainer.getChildCount(); i++) {
            AnimationView child = (AnimationView) animationContainer.getChildAt(i);
            // The view goes after every child whose z-index is at most its own: higher z draws on
            // top, and among equal z the newer view is on top.
            if (zIndexOf(child) <= layer.getZIndex()) {
                index = i + 1;
            }
        }
        // Put after the loop, so zIndexOf never meets the view being placed.
        animationViews.put(layer, view);
        animationContainer.addView(view, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int width = getWidth(), height = getHeight();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * A linear search over the map. A child with no entry counts as z-index 0.
     */
    private float zIndexOf(AnimationView child) {
        for (Map.Entry<Layer, AnimationView> entry : animationViews.entrySet()) {
            if (entry.getValue() == child) {
                return entry.getKey().getZIndex();
            }
        }
        return 0;
    }

    AnimationView getAnimationView(Layer layer) {
        return animationViews.get(layer);
    }

    List<AnimationView> getAnimationViews() {
        // A copy, so callers may add or remove views while iterating.
        return new ArrayList<>(animationViews.values());
    }

    /**
     * Each view is destroyed before the map is cleared, so none is left without onDestroy.
     */
    void removeAllAnimationViews() {
        for (AnimationView view : animationViews.values()) {
            view.onDestroy();
        }
        animationViews.clear();
        animationContainer.removeAllViews();
    }
}
