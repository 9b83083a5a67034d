/*
 * Draws one map overlay image per product time over the visible map area, fetching images in the
 * background and showing the one nearest to each requested animation time. prepareForAnimation
 * queues downloads on an eight-thread pool. Each worker asks the layer for an image of the
 * rectangle captured at construction and stores its bytes in a map keyed by time and rectangle
 * corners. showAnimationFrame picks the nearest instance and posts an invalidate, so onDraw
 * decodes and draws that instance's cached bytes. The map is shared by workers and the UI thread,
 * and every access holds its lock.
 */
package com.bradanor.velocityweather.Map.TileProductLayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.util.Log;

import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.google.android.gms.maps.Projection;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class TileProductAnimationView extends AnimationView {

    private Projection projection;
    private List<ProductInstance> productInstances;
    /**
     * Same instances ordered by date, so a floor lookup finds the latest instance at or before a
     * requested time; instances with equal dates are kept once, because the comparator treats them
     * as equal.
     */
    private TreeSet<ProductInstance> productInstancesSet;
    /**
     * Instance that onDraw paints; it starts as the layer's newest instance and, when animated, is
     * replaced on every frame, possibly by null when no instance is near enough.
     */
    public ProductInstance currentProductInstance;
    private int memoryClass = 0;
    /**
     * Allowed gap in minutes between a requested time and an instance at either end of the list;
     * getNearestProductInstance converts it to milliseconds.
     */
    private float timestep = 0f;
    private boolean animated;

    /**
     * Visible map rectangle captured once at construction; its corners go into each frame request
     * and each cache key, and its frame is the destination rectangle in onDraw.
     */
    private MapHelper.WMSMapRect mapRect;
    private Paint paint = new Paint();

    public TileProductAnimationView(Context context, TileProductLayer layer, Projection p) {
        super(context, layer);

        this.timestep = layer.getTimestep();
        this.animated = layer.isAnimated();
        this.mapRect = MapHelper.getVisibleWMSMapRect(layer.getMapView(), p);
        this.projection = p;
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        memoryClass = am.getMemoryClass();

        // set background
        this.setBackgroundColor(Color.TRANSPARENT);

        this.productInstances = layer.getProductInstances();
        if (!productInstances.isEmpty()) {
            // Reverses the list in place before it is indexed; getNearestProductInstance treats
            // the element after a floor match in this list as the other candidate.
            Collections.reverse(productInstances);
            productInstancesSet = new TreeSet<>(new Comparator<ProductInstance>() {
                @Override
                public int compare(ProductInstance o1, ProductInstance o2) {
                    return o1.getDate().compareTo(o2.getDate());
                }
            });
            productInstancesSet.addAll(productInstances);
            currentProductInstance = layer.getNewestProductInstance();
        }

        // Alpha is set only on API levels above 10, both here and in the opacity listener.
        if (Build.VERSION.SDK_INT > 10) {
            this.setAlpha(layer.getOpacity());
        }

        // Keeps the view's alpha in step with later opacity changes on the layer; onDestroy
        // removes this listener.
        layer.setChangeLayerOpacityListener(new TileProductLayer.ChangeLayerOpacityListener() {
            @Override
            public void onChangeOpacity(float opacity) {
                if (Build.VERSION.SDK_INT > 10) {
                    setAlpha(opacity);
                }
            }
        });
    }

    /**
     * Up to eight downloads run at once; onDestroy calls shutdownNow, which is why tasks recheck
     * isShutdown before working.
     */
    private ExecutorService cacheExecutor = Executors.newFixedThreadPool(8);
    /**
     * Frame bytes keyed by getFramePath; written on worker threads and read on the UI thread, so
     * every access synchronizes on this map.
     */
    private Map<Integer, byte[]> bitmapsCache = new HashMap<>();

    @Override
    public void prepareForAnimation(List<ProductInstance> instances) {
        // Size is read now, so frames are requested at the view's current measured size, which is
        // zero before the view has been measured.
        final int height = this.getMeasuredHeight();
        final int width = this.getMeasuredWidth();

        if (animated) {
            //start cache bitmaps
            for (final ProductInstance instance : instances) {
                // Each requested time is mapped to its nearest known instance, and that instance
                // is what gets fetched.
                final ProductInstance productInstance = getNearestProductInstance(instance);

                if (!cacheExecutor.isShutdown()) {
                    try {
                        cacheExecutor.submit(new Runnable() {
                            @Override
                            public void run() {

                                // Rechecked inside the task because shutdownNow may run after the
                                // task was queued.
                                if (!cacheExecutor.isShutdown()) {
                                    cacheWMSFrame(mapRect.ne, mapRect.sw, width, height, productInstance);
                                }
                            }
                        });
                    } catch (RejectedExecutionException e) {
                        // Submitting can still be rejected if the pool shuts down between the
                        // check and the call; the error is logged and the loop moves on.
                        e.printStackTrace();
                        Log.e("WeatherAnimationView", e.getMessage());
                    }
                }
            }
        } else {
            // Without animation, only the current instance is fetched, in one task.
            if (!cacheExecutor.isShutdown()) {
                try {
                    cacheExecutor.submit(new Runnable() {
                        @Override
                        public void run() {

                            if (!cacheExecutor.isShutdown()) {
                                cacheWMSFrame(mapRect.ne, mapRect.sw, width, height, currentProductInstance);
                            }
                        }
                    });
                } catch (RejectedExecutionException e) {
                    e.printStackTrace();
                    Log.e("WeatherAnimationView", e.getMessage());
                }
            }
        }
    }

    /**
     * Returns the instance nearest in time to the given one, or null; with timestep 10, an
     * instance at either end matches a request 8 minutes away (within 600000 ms) but not one 15
     * minutes away.
     */
    private ProductInstance getNearestProductInstance(ProductInstance clickedTime) {
        ProductInstance nearestProductInstance = null;
        if (productInstancesSet != null) {
            ProductInstance floor = productInstancesSet.floor(clickedTime);

            // -1 when nothing lies at or before the time; that fits neither branch below, so the
            // result stays null.
            int floorIndex = (floor != null ? productInstances.indexOf(floor) : -1);
            //determine nearest value
            if ((floorIndex == 0) || (floorIndex >= productInstances.size() - 1)) {
                if ((floor != null) && (Math.abs(floor.getDate().getTime() - clickedTime.getDate().getTime()) <= timestep * 60 * 1000)) {
                    nearestProductInstance = floor;
                }
            } else if ((floorIndex > 0) && (floorIndex < productInstances.size() - 1)) {
                // Interior match: keep whichever of the floor and the next list element is closer
                // in time, with ties going to the floor; a floor 10 minutes away and a neighbour 5
                // minutes away gives the neighbour.
                ProductInstance higherProductInstance = productInstances.get(floorIndex + 1);
                long lower = floor.getDate().getTime();
                long center = clickedTime.getDate().getTime();
                long higher = higherProductInstance.getDate().getTime();

                nearestProductInstance =  Math.abs(center - lower) > Math.abs(higher - center) ? higherProductInstance : floor;
            }
        }
        return nearestProductInstance;
    }

    @Override
    public void showAnimationFrame(ProductInstance productInstance) {
        if (animated) {
            currentProductInstance = getNearestProductInstance(productInstance);
        }

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TileProductAnimationView.this.invalidate();
            }
        });
    }

    @Override
    public boolean isExistAnimationFrame(ProductInstance productInstance) {
        if (animated) {
            ProductInstance pi = getNearestProductInstance(productInstance);
            if (pi != null) {
                return isFrameInCache(getFramePath(pi));
            }
        } else {
            if (((TileProductLayer) layer).getProductCode() != null) {
                return (currentProductInstance != null) && (isFrameInCache(getFramePath(currentProductInstance)));
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        //shutdown cache workers
        cacheExecutor.shutdownNow();

        ((TileProductLayer) layer).setChangeLayerOpacityListener(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        TileProductLayer tileProductLayer = (TileProductLayer) this.getLayer();
        // Nothing is drawn without a product code or a chosen instance, so a time with no nearby
        // instance shows an empty overlay.
        if ((tileProductLayer.getProductCode() == null) || (currentProductInstance == null)) {
            return;
        }

        // The lock is held while decoding and drawing, so a worker storing a frame waits until the
        // draw finishes.
        synchronized (bitmapsCache) {
            byte[] bytes = bitmapsCache.get(getFramePath(currentProductInstance));
            if (bytes != null) {
                try {
                    // Bytes are decoded on every draw and the bitmap is recycled right after, so
                    // only encoded frames stay in memory; the image is stretched to mapRect.frame.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    canvas.drawBitmap(bitmap, null, mapRect.frame, this.paint);
                    bitmap.recycle();
                } catch (OutOfMemoryError e) {
                    // A decode that runs out of memory skips this frame rather than failing the
                    // draw.
                    Log.e("onDraw", "OutOfMemoryError");
                }
            }
        }
    }

    /**
     * Fetches one frame unless it is already cached; a null response stores nothing, so the frame
     * stays missing and a later call can try again.
     */
    private void cacheWMSFrame(PointF viewNE, PointF viewSW, int width, int height, ProductInstance productInstance) {
        TileProductLayer tileProductLayer = (TileProductLayer) this.getLayer();
        if (tileProductLayer.getProductCode() == null) {
            return;
        }

        if (! isFrameInCache(getFramePath(productInstance))) {
            byte[] bitmap = tileProductLayer.requestWMSFrame(viewNE, viewSW, width, height, productInstance.getTime());

            if (bitmap != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inPurgeable = true;
                if (memoryClass < 64) {
                    options.inSampleSize = 2;
                }
                synchronized (bitmapsCache) {
                    bitmapsCache.put(getFramePath(productInstance), bitmap);
                }
            }
        }
    }

    private boolean isFrameInCache(Integer path) {
        synchronized (bitmapsCache) {
            return bitmapsCache.get(path) != null;
        }
    }

    /**
     * Key made by hashing the time string joined with the rectangle corners' string forms, so the
     * same time over another rectangle gets another key.
     */
    private Integer getFramePath(ProductInstance productInstance) {
        String time = productInstance.getTime();
        return (time + this.mapRect.ne + this.mapRect.sw).hashCode();
    }
}
