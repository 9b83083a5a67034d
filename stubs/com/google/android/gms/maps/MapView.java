// Stand-in for Google Play services maps (com.google.android.gms.maps.MapView): the view a
// GoogleMap lives in. It hands the map out on the main thread (getMapAsync), draws a plain
// background for the map type with the map's objects on it, and turns touches into the map's
// taps, long presses, marker drags and pans.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private static final int[] BACKGROUNDS = {0x00000000, 0xffe8e4dc, 0xff1e3040, 0xffdde6c8, 0xff26343f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private GoogleMap map;
    private boolean panned;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                getMap().tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                getMap().longPress(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                getMap().panBy(dx, dy);
                panned = true;
                return true;
            }
        });
    }

    private GoogleMap getMap() {
        if (map == null) map = new GoogleMap(this);
        return map;
    }

    /** The map is handed to the callback later on the main thread, as on a device. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Callable from any thread here; the real method must be called on the main thread.
        final GoogleMap googleMap = getMap();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }

    /**
     * These lifecycle calls do nothing in this stub; the real MapView needs them forwarded before
     * it shows a map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) return;
        int type = map.getMapType();
        if (type > 0 && type < BACKGROUNDS.length) canvas.drawColor(BACKGROUNDS[type]);
        map.draw(canvas, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        GoogleMap googleMap = getMap();
        if (googleMap.isDragging()) {
            if (action == MotionEvent.ACTION_MOVE) googleMap.dragTo(event.getX(), event.getY());
            else if (end) googleMap.endDrag();
            return true;
        }
        gestures.onTouchEvent(event);
        if (end && panned) {
            panned = false;
            googleMap.notifyCameraIdle();
        }
        return true;
    }
}
