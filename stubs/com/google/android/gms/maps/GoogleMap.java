// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap): the map behind a
// MapView. It keeps the camera, the map type, the listeners and every marker, polyline, polygon
// and ground overlay added (each a copy of its options); the MapView draws them (and the info
// windows shown) with a Web-Mercator Projection and hands its taps, long presses, marker drags and
// pans in here. No base-map tiles.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapObject;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final View host;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<MapObject> objects = new CopyOnWriteArrayList<>();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0f, 0f, 0f);
    private volatile int mapType = MAP_TYPE_NORMAL;

    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerDragListener markerDragListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener cameraIdleListener;

    /** Where each shown info window was drawn last, for taps on it. */
    private final Map<Marker, RectF> infoWindows = new HashMap<>();
    private Marker dragging;

    GoogleMap(View host) {
        this.host = host;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** A projection for the current camera and the host view's present size. */
    public Projection getProjection() {
        return new Projection(camera, host.getWidth(), host.getHeight(), host.getResources().getDisplayMetrics().density);
    }

    /** Moves at once; the camera-idle listener hears of it afterwards on the main thread. */
    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        host.postInvalidate();
        notifyCameraIdle();
    }

    /** Without animation: the same as moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        host.postInvalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(options, objects, host));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(options, objects, host));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(options, objects, host));
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return add(new GroundOverlay(options, objects, host));
    }

    private <T extends MapObject> T add(T object) {
        objects.add(object);
        host.postInvalidate();
        return object;
    }

    /** Not in the real API: what is on the map now (markers, polylines, polygons, ground overlays). */
    public List<MapObject> getMapObjects() {
        return new ArrayList<>(objects);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    void notifyCameraIdle() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
            }
        });
    }

    /** Draws the visible objects by z-index, markers above the rest, and then the info windows shown. */
    void draw(Canvas canvas, Paint paint) {
        Projection projection = getProjection();
        List<MapObject> list = inDrawingOrder();
        for (MapObject object : list) {
            if (object.isVisible()) object.draw(canvas, projection, paint);
        }
        infoWindows.clear();
        for (MapObject object : list) {
            if (object instanceof Marker && object.isVisible() && ((Marker) object).isInfoWindowShown()) {
                drawInfoWindow(canvas, (Marker) object, projection, paint);
            }
        }
    }

    /** The adapter's view (else the title) on white, centred above the marker's image. */
    private void drawInfoWindow(Canvas canvas, Marker marker, Projection projection, Paint paint) {
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view == null && marker.getTitle() != null) {
            TextView text = new TextView(host.getContext());
            text.setText(marker.getTitle());
            text.setTextColor(Color.BLACK);
            text.setPadding(16, 8, 16, 8);
            view = text;
        }
        if (view == null) return;
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        RectF image = marker.getScreenBounds(projection);
        float left = image.centerX() - view.getWidth() / 2f, top = image.top - view.getHeight();
        RectF frame = new RectF(left, top, left + view.getWidth(), image.top);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
        canvas.save();
        canvas.translate(left, top);
        view.draw(canvas);
        canvas.restore();
        infoWindows.put(marker, frame);
    }

    private List<MapObject> inDrawingOrder() {
        List<MapObject> list = new ArrayList<>(objects);
        Collections.sort(list, new Comparator<MapObject>() {
            @Override
            public int compare(MapObject a, MapObject b) {
                boolean am = a instanceof Marker, bm = b instanceof Marker;
                return am != bm ? (am ? 1 : -1) : Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        return list;
    }

    /** The top visible marker whose image is under (x, y), or null. */
    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        List<MapObject> list = inDrawingOrder();
        for (int i = list.size() - 1; i >= 0; i--) {
            MapObject object = list.get(i);
            if (object instanceof Marker && object.isVisible()
                    && ((Marker) object).getScreenBounds(projection).contains(x, y)) {
                return (Marker) object;
            }
        }
        return null;
    }

    private LatLng at(float x, float y) {
        return getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y)));
    }

    /** A tap: on an info window clicks it; on a marker clicks it (and shows its info window unless the listener consumes the click); else clicks the map. */
    void tap(float x, float y) {
        for (Map.Entry<Marker, RectF> entry : infoWindows.entrySet()) {
            if (entry.getValue().contains(x, y)) {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(entry.getKey());
                return;
            }
        }
        Marker marker = markerAt(x, y);
        if (marker != null) {
            // When the click is not consumed, the real map also centres the camera on the marker;
            // this one only shows its info window.
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(at(x, y));
        }
    }

    /** A long press: starts dragging a draggable marker under it, else long-clicks the map. */
    void longPress(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null && marker.isDraggable()) {
            dragging = marker;
            if (markerDragListener != null) markerDragListener.onMarkerDragStart(marker);
        } else if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(at(x, y));
        }
    }

    boolean isDragging() {
        return dragging != null;
    }

    void dragTo(float x, float y) {
        dragging.setPosition(at(x, y));
        if (markerDragListener != null) markerDragListener.onMarkerDrag(dragging);
    }

    void endDrag() {
        Marker marker = dragging;
        dragging = null;
        if (markerDragListener != null) markerDragListener.onMarkerDragEnd(marker);
    }

    /** Pans by a finger movement of (dx, dy) pixels: the point that far from the centre becomes the target. */
    void panBy(float dx, float dy) {
        CameraPosition c = camera;
        camera = new CameraPosition(at(host.getWidth() / 2f + dx, host.getHeight() / 2f + dy), c.zoom, c.tilt, c.bearing);
        host.postInvalidate();
    }
}
