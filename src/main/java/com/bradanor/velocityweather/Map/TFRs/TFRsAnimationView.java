/*
 * Shows a TFR overlay image for the visible map area, plus an optional pin at the layer position.
 * The pin position and map rectangle are fixed from the projection at construction. The view
 * opacity follows the layer through a listener, and a background thread fetches the image for the
 * layer's valid time. onDraw paints whatever has arrived and skips recycled bitmaps, while
 * onDestroy recycles both bitmaps and detaches the listener.
 */
package com.bradanor.velocityweather.Map.TFRs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;

import com.bradanor.velocityweather.Core.RequestGraphicalProduct;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.google.android.gms.maps.Projection;

public final class TFRsAnimationView extends AnimationView {
    private boolean isPinVisible;
    private String validTime;
    private Point pinPosition;
    private Bitmap pinBitmap;
    private Bitmap productBitmap;
    private MapHelper.WMSMapRect mapRect;
    private int memoryClass = 0;

    public TFRsAnimationView(Context context, final TFRsLayer layer, Projection projection) {
        super(context, layer);

        isPinVisible = layer.isPinVisible();
        if (isPinVisible) {
            pinPosition = projection.toScreenLocation(layer.getPosition());
            pinBitmap = TFRsResources.getBitmap(context);
            // Shifts the pin left by half its width and up by its full height, so the bottom
            // centre of the icon lands on the position.
            pinPosition.x = pinPosition.x - pinBitmap.getWidth()/2;
            pinPosition.y = pinPosition.y - pinBitmap.getHeight();
        }

        // View.setAlpha exists only from API level 11, so older devices keep full opacity.
        if (Build.VERSION.SDK_INT > 10) this.setAlpha(layer.getOpacity());
        layer.setChangeLayerOpacityListener(new TileProductLayer.ChangeLayerOpacityListener() {
            @Override
            public void onChangeOpacity(float opacity) {
                if (Build.VERSION.SDK_INT > 10) setAlpha(opacity);
            }
        });

        mapRect = MapHelper.getVisibleWMSMapRect(layer.getMapView(), projection);
        validTime = layer.getValidTime();

        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        memoryClass = activityManager.getMemoryClass();

        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestGraphicalProduct product = new RequestGraphicalProduct("tfr", "Standard-Mercator");
                // Requests the product sized to the visible frame in pixels. A null response
                // leaves productBitmap null, so only the pin is drawn and no retry follows.
                final byte[] response = product.requestProduct(mapRect.ne, mapRect.sw, mapRect.frame.width(), mapRect.frame.height(), layer.getValidTime());
                if (response != null) {
                    final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // Below 64 MB of heap per app, the image decodes at half width and height and
                    // so uses a quarter of the memory; 1024 × 768 becomes 512 × 384. onDraw still
                    // stretches it over the whole frame.
                    if (memoryClass < 64) bitmapOptions.inSampleSize = 2;
                    // The decode runs on the thread that created the handler, and the redraw is
                    // then requested on the UI thread; this needs the view's context to be an
                    // Activity.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            productBitmap = BitmapFactory.decodeByteArray(response, 0, response.length, bitmapOptions);
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    invalidate();
                                }
                            });

                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        if (pinBitmap != null) pinBitmap.recycle();
        if (productBitmap != null) productBitmap.recycle();
        ((TFRsLayer)layer).setChangeLayerOpacityListener(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (productBitmap != null && !productBitmap.isRecycled()) {
            canvas.drawBitmap(productBitmap, null, mapRect.frame, null);
        }
        if (isPinVisible) {
            if (pinBitmap != null && !pinBitmap.isRecycled()) canvas.drawBitmap(pinBitmap, pinPosition.x, pinPosition.y, null);
        }
    }
}
