/*
 * Draws one tropical storm on the map as markers, connecting polylines and a shaded cone polygon,
 * and removes them again. layerDidLoad takes the hurricane from the options and draws the history
 * track first, then the cone's current-position marker and forecast markers with their segments
 * and end-point lines, then the cone polygon. Each marker is mapped back to its point so
 * onSelectMarker can hand the tapped point to the listener. The same collections drive setVisible
 * and layerDidUnload, which removes everything drawn.
 */
package com.bradanor.velocityweather.Map.TropicalHurricanes;

import android.graphics.Color;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.TropicalHurricane;
import com.bradanor.velocityweather.Core.TropicalPoint;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles a tropical hurricane on the map.  This includes drawing the points, cone, and history.
 */
public final class TropicalHurricaneLayer extends Layer {

    public enum TropicalPointType 
    {
        HISTORY,
        BASECONE,
        FANCONE
    }

    /**
     * Receives the TropicalPoint behind a marker the user selects; onSelectMarker calls it only
     * when the marker belongs to this layer and is not already selected.
     */
    public interface OnTropicalHurricaneClickListener {
        void onClick(TropicalPoint point);
    }

    // Polylines and markers
    protected List<Polyline> polylines = new ArrayList<Polyline>();
    /**
     * Keyed by map marker so a tapped marker resolves back to its point; it is also the set of
     * markers that visibility changes and unloading act on.
     */
    protected Map<Marker, TropicalPoint> markers = new HashMap<Marker, TropicalPoint>();

    // The polygon representing the cone
    protected Polygon polygon;

    // The hurricane being displayed
    protected TropicalHurricane hurricane;

    // Bounds of the hurricane
    private LatLngBounds bounds;

    private OnTropicalHurricaneClickListener onTropicalHurricaneClickListener;

    /**
     * Default constructor
     */
    public TropicalHurricaneLayer() {

    }

    @Override
    protected void layerDidLoad(LayerOptions options) {
        // Assumes the options were built as TropicalHurricaneLayerOptions; any other LayerOptions
        // subclass fails this cast with a ClassCastException.
        TropicalHurricaneLayerOptions layerOptions = (TropicalHurricaneLayerOptions)options;
        hurricane = layerOptions.getHurricane();

        // Set the bounds
        bounds = hurricane.getBounds();

        try {
            if (!hurricane.getHistory().getPoints().isEmpty())
            {
                // Stops one short of the end because each step draws a segment forward to point i
                // + 1, so the last history point gets no marker here. With three points, markers
                // go on 0 and 1, and segments run 0 to 1 and 1 to 2.
                for (int i = 0; i < hurricane.getHistory().getPoints().size() - 1; i++) {
                    TropicalPoint point = hurricane.getHistory().getPoints().get(i);
                    // The same classification color tints the history marker and its outgoing
                    // segment.
                    int color = MediaManager.getInstance().getColorForHurricane(point.getClassificationValue());

                    BitmapDescriptor bitmapDescriptor = getHistoryPointBitmapDescriptor(point, color, getScale());
                    Marker marker = addMarker(new MarkerOptions().position(point.getCoordinate()).visible(true).anchor(0.5f, 0.5f).icon(bitmapDescriptor));
                    markers.put(marker, point);

                    // Add polylines from point to next point
                    PolylineOptions hurricanePolyline = new PolylineOptions();
                    hurricanePolyline.add(point.getCoordinate());
                    hurricanePolyline.add(hurricane.getHistory().getPoints().get(i + 1).getCoordinate());
                    hurricanePolyline.zIndex(getZIndex());
                    hurricanePolyline.width(getScale() * 3);

                    // A color of 0 is fully transparent and would hide the segment, so the line
                    // falls back to the shared default track color while the marker above keeps
                    // the looked-up color.
                    if (color == 0)
                        color = Color.parseColor("#C82D71AD");

                    hurricanePolyline.color(color);
                    Polyline polyline = addPolyline(hurricanePolyline);
                    polylines.add(polyline);
                }
            }

            // Index 0 of the cone is the current position. It is drawn with the base icon, and
            // every later index is drawn with the fan icon. A storm with only a history has an
            // empty cone.
            TropicalPoint point = hurricane.getCone().getPoints().isEmpty() ? null : hurricane.getCone().getPoints().get(0);
            if (point != null) {
                // Draw the circle around the point
                BitmapDescriptor basePointBitmapBitmapDescriptor = getBasePointBitmapDescriptor(point, getScale());
                Marker baseMarker = addMarker(new MarkerOptions().position(point.getCoordinate()).visible(true).anchor(0.5f, 0.5f).icon(basePointBitmapBitmapDescriptor));
                markers.put(baseMarker, point);

                // Now draw the cone
                for (int i = 1; i < hurricane.getCone().getPoints().size(); i++) {
                    // Reuses the outer variable, so after the loop point holds the last cone point
                    // rather than the current position.
                    point = hurricane.getCone().getPoints().get(i);
                    int color = MediaManager.getInstance().getColorForHurricane(point.getClassificationValue());

                    // Draw the circle around the point
                    BitmapDescriptor fanPointBitmapBitmapDescriptor = getFanPointBitmapDescriptor(point, getScale());
                    Marker fanMarker = addMarker(new MarkerOptions().position(point.getCoordinate()).visible(true).anchor(0.5f, 0.5f).icon(fanPointBitmapBitmapDescriptor));
                    markers.put(fanMarker, point);

                    // Add polylines
                    PolylineOptions hurricanePolyline = new PolylineOptions();
                    hurricanePolyline.add(point.getCoordinate());
                    // Each forecast segment runs back to the previous cone point, so index 1 joins
                    // the current position at index 0 and the track stays continuous.
                    hurricanePolyline.add(hurricane.getCone().getPoints().get(i - 1).getCoordinate());
                    hurricanePolyline.zIndex(getZIndex());
                    hurricanePolyline.width(getScale() * 3);

                    if (color == 0)
                        color = Color.parseColor("#C82D71AD");

                    hurricanePolyline.color(color);
                    Polyline polyline = addPolyline(hurricanePolyline);
                    polylines.add(polyline);

                    PolylineOptions endPointsPLO = new PolylineOptions();
                    // A point's end points form their own thin open line, separate from the track;
                    // an empty list yields a polyline with no vertices.
                    for (LatLng ll : point.getEndPoints()) {
                        endPointsPLO.add(ll);
                    }
                    // Half the track width, truncated to int: at scale 2 the track is 6 wide and
                    // this line is 3.
                    endPointsPLO.width((int) (getScale() * 1.5));
                    endPointsPLO.color(Color.parseColor("#C82D71AD"));
                    endPointsPLO.zIndex(getZIndex());
                    Polyline endPointsPolyline = addPolyline(endPointsPLO);
                    polylines.add(endPointsPolyline);
                }
            }

            // The shaded cone comes from the cone's own polygon points, not from the marker
            // positions, and shares the layer's z-index with the lines and markers.
            if (hurricane.getCone() != null && !hurricane.getCone().getPolygonPoints().isEmpty()) {
                // Add the cone
                PolygonOptions conePolygon = new PolygonOptions();
                conePolygon.strokeColor(Color.parseColor("#C82D71AD"));
                conePolygon.strokeWidth((int) (getScale() * 1.5));
                conePolygon.fillColor(Color.parseColor("#8C6A6A6A"));
                conePolygon.zIndex(getZIndex());
                conePolygon.addAll(hurricane.getCone().getPolygonPoints());
                polygon = addPolygon(conePolygon);
            }

        } catch (LayerException e) {
            // A LayerException from any add call stops drawing at that point; everything added
            // before it stays on the map and in the collections, so unloading still removes it.
            e.printStackTrace();
        }
    }

    @Override
    protected void layerDidUnload() {
        // Remove markers
        deselectMarkers();

        // Removing each object from the map and then clearing the collections lets a later load
        // start from empty instead of stacking duplicates.
        for(Marker marker : markers.keySet()){
            marker.remove();
        }
        markers.clear();

        if (polygon != null)
            polygon.remove();
        // Nulling the polygon makes setVisible and a repeated unload skip it.
        polygon = null;

        for (Polyline polyline : polylines)
            polyline.remove();
        polylines.clear();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (markers != null && !markers.isEmpty()) {
            for (Marker marker : markers.keySet())
                marker.setVisible(visible);
        }
        if (polygon != null)
            polygon.setVisible(visible);
        if (polylines != null && !polylines.isEmpty()) {
            for (Polyline polyline : polylines)
                polyline.setVisible(visible);
        }
    }

    @Override
    public void onSelectMarker(Marker marker){
        // Only handle markers that this layer handles
        if(markers.containsKey(marker) == false || selectedMarkers.contains(marker) == true || onTropicalHurricaneClickListener == null) {
            return;
        }

        // Deselect any existing markers
        selectedMarkers.clear();
        // The selection holds at most one marker, so a tap on another hurricane marker replaces
        // the previous one; the check above keeps a repeat tap on the same marker from firing
        // onClick twice.
        selectedMarkers.add(marker);

        onTropicalHurricaneClickListener.onClick(markers.get(marker));
    }

    @Override
    protected AnimationView getAnimationView() {
        AnimationView view = null;
        try {
            // Returns null when construction throws, so callers receive no animation view in that
            // case.
            view = new TropicalHurricaneAnimationView(getContext(), this, getProjection());
        } catch (LayerException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public LatLngBounds getBounds() {
        // Set from the hurricane in layerDidLoad; null until the first load.
        return bounds;
    }

    // Helper Methods
    private BitmapDescriptor getHistoryPointBitmapDescriptor(TropicalPoint point, int color, float scale) {
        // Width and height are equal, giving a square of 30 pixels per unit of scale, for example
        // 60 at scale 2; the size and color together form the cache key in
        // TropicalHurricaneResources.
        int size = (int) (30.0f * scale);
        int paddedSize = (int) (30.0f * scale);

        return TropicalHurricaneResources.getHistoryPointBitmapDescriptor(getContext(), paddedSize, size, color);
    }

    private BitmapDescriptor getBasePointBitmapDescriptor(TropicalPoint point, float scale)
    {
        // The icon is chosen by the point's classification, and a null classification falls back
        // to the tropical depression image.
        int size = (int) (30.0f * scale);
        return TropicalHurricaneResources.getBasePointBitmapDescriptor(getContext(), point.getClassificationValue(), size);
    }

    private BitmapDescriptor getFanPointBitmapDescriptor(TropicalPoint point, float scale) {
        int size = (int) (30.0f * scale);
        return TropicalHurricaneResources.getFanPointBitmapDescriptor(getContext(), point.getClassificationValue(), size);
    }

    /**
     * Until a listener is set, onSelectMarker ignores every marker tap.
     */
    public void setOnTropicalHurricaneClickListener(OnTropicalHurricaneClickListener onTropicalHurricaneClickListener){
        this.onTropicalHurricaneClickListener = onTropicalHurricaneClickListener;
    }
}
