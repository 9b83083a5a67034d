/*
 * Places one model's track on a Google Map through the layer and manages it afterwards. For a
 * model with more than two points, the constructor adds: a coloured main polyline; a wider white
 * background polyline that starts hidden; marker icons at the first and last points; a name-label
 * marker at the last point; and a marker with the hidden-style icon at every inner point. Each
 * marker is stored with a SpaghettiPlotPointModel tagging its role. Selection, info windows,
 * visibility and removal all work by looking up those roles. Call remove to take everything off
 * the map.
 */
package com.bradanor.velocityweather.Map.SpaghettiPlots;

import android.graphics.Color;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.SpaghettiPlotPoint;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Map overlay for model
 */

public final class SpaghettiPlotModelOverlay {

    /**
     * Null when the model had three or fewer points or when adding failed; every later use checks
     * for null.
     */
    private Polyline mainPolyline;
    /**
     * White line twice as wide as the main one; visible only while the overlay is selected.
     */
    private Polyline backgroundPolyline;
    private BitmapDescriptor shownMarkerBitmapDescriptor;
    private BitmapDescriptor selectedMarkerBitmapDescriptor;
    private BitmapDescriptor hidenMarkerBitmapDescriptor;

    /**
     * Built as one FIRST, one LAST, one TEXT and points-minus-two OTHER entries; 5 points give 6
     * markers.
     */
    private Map<Marker, SpaghettiPlotPointModel> markers = new HashMap<>();

    private SpaghettiPlotModel model;
    private boolean selected = false;
    /**
     * Overwritten in the constructor by the layer's value; it is the resting z-index restored on
     * deselect.
     */
    private float zIndex = 0.7f;

    public SpaghettiPlotModelOverlay(SpaghettiPlotLayer layer, SpaghettiPlotModel model) {
        this.model = model;
        zIndex = layer.getZIndex();

        float scale = layer.getScale();
        // All three sizes are 15 units times the scale, e.g. 30 px at scale 2.
        int markerHeight = (int) (15 * scale);
        int markerWidth = (int) (15 * scale);
        int markerTextHeight = (int) (15 * scale);

        List<SpaghettiPlotPoint> points = model.getPoints();
        // A null list or three or fewer points adds nothing, leaving both polylines null and the
        // marker map empty.
        if (points != null) {
            try {
                if (points.size() > 2) {

                    shownMarkerBitmapDescriptor = SpaghettiResources.getMarkerBitmapDescriptor(markerWidth, markerHeight, model.color, false, scale);
                    selectedMarkerBitmapDescriptor = SpaghettiResources.getMarkerBitmapDescriptor(markerWidth, markerHeight, model.color, true, scale);
                    // The inner-point icon is built with colour value 0, which has every channel,
                    // alpha included, at zero.
                    hidenMarkerBitmapDescriptor = SpaghettiResources.getMarkerBitmapDescriptor(markerWidth, markerHeight, 0, false, scale);

                    // ADD FIRST MARKER
                    SpaghettiPlotPoint firstPoint = points.get(0);
                    Marker beginMarker = layer.addMarker(new MarkerOptions().position(firstPoint.coordinate)
                            .visible(true)
                            .anchor(0.5f, 0.5f)
                            .icon(shownMarkerBitmapDescriptor)
                            .title(model.getCode()));
                    markers.put(beginMarker, new SpaghettiPlotPointModel(firstPoint, SpaghettiPlotPointModel.SpaghettiPlotPointModelType.FIRST));

                    // ADD LAST MARKER
                    SpaghettiPlotPoint lastPoint = points.get(points.size() - 1);
                    Marker endMarker = layer.addMarker(new MarkerOptions().position(lastPoint.coordinate)
                            .visible(true)
                            .anchor(0.5f, 0.5f)
                            .icon(shownMarkerBitmapDescriptor)
                            .title(model.getCode()));
                    markers.put(endMarker, new SpaghettiPlotPointModel(lastPoint, SpaghettiPlotPointModel.SpaghettiPlotPointModelType.LAST));

                    BitmapDescriptor textMarkerBitmapDescriptor = SpaghettiResources.getTextBitmapDescriptor(markerTextHeight, getDarkerColorforColor(model.color), model.name);
                    // Shares the last point's position; the vertical anchor of 0.7 places most of
                    // the label image above that point, unlike the centred circle markers.
                    Marker textMarker = layer.addMarker(new MarkerOptions().position(lastPoint.coordinate)
                            .visible(true)
                            .anchor(0.5f, 0.7f)
                            .icon(textMarkerBitmapDescriptor)
                            .title(model.getCode()));
                    markers.put(textMarker, new SpaghettiPlotPointModel(lastPoint, SpaghettiPlotPointModel.SpaghettiPlotPointModelType.TEXT));

                    // ADD OTHERS MARKERS
                    for (int i = 1; i < points.size() - 1; i++) {
                        SpaghettiPlotPoint point = points.get(i);
                        Marker marker = layer.addMarker(new MarkerOptions().position(point.coordinate)
                                .visible(true)
                                .anchor(0.5f, 0.5f)
                                .icon(hidenMarkerBitmapDescriptor)
                                .title(model.getCode()));
                        markers.put(marker, new SpaghettiPlotPointModel(point, SpaghettiPlotPointModel.SpaghettiPlotPointModelType.OTHER));
                    }

                    PolylineOptions plotPolylineOptions = new PolylineOptions();
                    plotPolylineOptions.zIndex(zIndex);
                    plotPolylineOptions.width(2 * scale);
                    // A model colour of 0 falls back to a fixed default colour.
                    plotPolylineOptions.color(model.color == 0 ? Color.parseColor("#C82D71AD") : model.color);
                    for (SpaghettiPlotPoint point : points) {
                        plotPolylineOptions.add(point.coordinate);
                    }
                    mainPolyline = layer.addPolyline(plotPolylineOptions);

                    // The same options object is reused, so the background line gets the same
                    // points; only z-index, width and colour change.
                    plotPolylineOptions.zIndex(zIndex + Float.MIN_VALUE);
                    plotPolylineOptions.width(4 * scale);
                    plotPolylineOptions.color(Color.WHITE);
                    backgroundPolyline = layer.addPolyline(plotPolylineOptions);
                    backgroundPolyline.setVisible(false);

                }
            } catch (LayerException e) {
                // An exception from any add stops construction. Markers added before it stay in
                // the map, so remove still clears them, but later polylines stay null.
                e.printStackTrace();
            }
        }
    }

    public SpaghettiPlotModel getModel() {
        return model;
    }

    public Polyline getPolyline() {
        return mainPolyline;
    }

    /**
     * Same channel darkening as the animation view: minus 100 per channel, clamped at 0, opaque
     * result.
     */
    public int getDarkerColorforColor(int color) {
        int darkerColor;
        int darkenAmount = 100;

        int red, green, blue;
        red = Color.red(color) - darkenAmount > 0 ? Color.red(color) - darkenAmount : 0;
        green = Color.green(color) - darkenAmount > 0 ? Color.green(color) - darkenAmount : 0;
        blue = Color.blue(color) - darkenAmount > 0 ? Color.blue(color) - darkenAmount : 0;

        darkerColor = Color.rgb(red, green, blue);

        return darkerColor;
    }

    /**
     * Removes both lines and every marker, then empties the map, so a later call touches no
     * markers.
     */
    public void remove() {
        if (mainPolyline != null) {
            mainPolyline.remove();
        }
        if (backgroundPolyline != null) {
            backgroundPolyline.remove();
        }
        Set<Marker> markersSet = markers.keySet();
        for (Marker marker: markersSet) {
            if (marker != null) {
                marker.remove();
            }
        }
        markers.clear();
    }

    /**
     * The Boolean is unboxed for the comparison, so it must not be null. Nothing happens unless
     * the state actually changes.
     */
    public void setSelected(Boolean isSelected) {
        if (selected != isSelected) {
            selected = isSelected;
            if (selected) {
                if (backgroundPolyline != null) {
                    backgroundPolyline.setVisible(true);
                }
                if (mainPolyline != null) {
                    // z-index 1000 lifts the selected line above lines resting at the layer's
                    // z-index.
                    mainPolyline.setZIndex(1000);
                }

                for (Map.Entry markerEntrySet : markers.entrySet()) {
                    SpaghettiPlotPointModel spaghettiMarkerOption = (SpaghettiPlotPointModel) markerEntrySet.getValue();
                    Marker marker = (Marker) markerEntrySet.getKey();
                    // FIRST, LAST and OTHER markers all get the selected icon, so inner points
                    // become visible too; the TEXT label keeps its own icon.
                    if ((marker != null) && (spaghettiMarkerOption.getType() != SpaghettiPlotPointModel.SpaghettiPlotPointModelType.TEXT)) {
                        marker.setIcon(selectedMarkerBitmapDescriptor);
                    }
                }

            } else {
                if (backgroundPolyline != null) {
                    backgroundPolyline.setVisible(false);
                }
                if (mainPolyline != null) {
                    // Puts the line back near its resting z-index so it no longer sits above other
                    // models.
                    mainPolyline.setZIndex(zIndex + Float.MIN_VALUE);
                }

                for (Map.Entry markerEntrySet : markers.entrySet()) {
                    SpaghettiPlotPointModel spaghettiMarkerOption = (SpaghettiPlotPointModel) markerEntrySet.getValue();
                    Marker marker = (Marker) markerEntrySet.getKey();
                    if (marker != null) {
                        // Inner points return to the hidden-style icon and end points to the
                        // normal icon; the label is left untouched.
                        if (spaghettiMarkerOption.getType() == SpaghettiPlotPointModel.SpaghettiPlotPointModelType.OTHER) {
                            marker.setIcon(hidenMarkerBitmapDescriptor);
                        } else if ((spaghettiMarkerOption.getType() == SpaghettiPlotPointModel.SpaghettiPlotPointModelType.LAST)
                                || (spaghettiMarkerOption.getType() == SpaghettiPlotPointModel.SpaghettiPlotPointModelType.FIRST)) {
                            marker.setIcon(shownMarkerBitmapDescriptor);
                        }
                    }
                }
            }
        }
    }

    /**
     * FIRST, TEXT and OTHER markers open their own info window. The LAST marker opens the label's
     * window instead, since both share the last point. A marker not in this overlay does nothing.
     */
    public void selectMarker(Marker marker) {
        SpaghettiPlotPointModel markerOption = markers.get(marker);
        if (markerOption != null) {
            if ((markerOption.getType() == SpaghettiPlotPointModel.SpaghettiPlotPointModelType.FIRST)
                    || (markerOption.getType() == SpaghettiPlotPointModel.SpaghettiPlotPointModelType.TEXT)
                    || (markerOption.getType() == SpaghettiPlotPointModel.SpaghettiPlotPointModelType.OTHER)) {
                marker.showInfoWindow();
            } else if (markerOption.getType() == SpaghettiPlotPointModel.SpaghettiPlotPointModelType.LAST) {
                for (Map.Entry markerEntrySet : markers.entrySet()) {
                    SpaghettiPlotPointModel pointMarkerOption = (SpaghettiPlotPointModel) markerEntrySet.getValue();
                    Marker pointMarker = (Marker) markerEntrySet.getKey();
                    if ((pointMarker != null) && (pointMarkerOption.getType() == SpaghettiPlotPointModel.SpaghettiPlotPointModelType.TEXT)) {
                        pointMarker.showInfoWindow();
                        break;
                    }
                }
            }
        }
    }

    /**
     * The marker must belong to this overlay; otherwise the lookup returns null and reading point
     * throws.
     */
    public SpaghettiPlotPoint getSpaghettiPlotPointByMarker(Marker marker) {
        return markers.get(marker).point;
    }

    /**
     * Returns the marker plus its partner: LAST pairs with TEXT and TEXT with LAST, as both sit on
     * the last point. The marker must belong to this overlay, since its role is read without a
     * null check.
     */
    protected Set<Marker> getMarkersToSelect(Marker marker) {
        Set<Marker> markersSet = new HashSet<>();
        markersSet.add(marker);
        SpaghettiPlotPointModel markerOption = markers.get(marker);
        if (markerOption.getType() == SpaghettiPlotPointModel.SpaghettiPlotPointModelType.LAST) {

            for (Map.Entry markerEntrySet : markers.entrySet()) {
                SpaghettiPlotPointModel pointMarkerOption = (SpaghettiPlotPointModel) markerEntrySet.getValue();
                Marker pointMarker = (Marker) markerEntrySet.getKey();
                if ((pointMarker != null) && (pointMarkerOption.getType() == SpaghettiPlotPointModel.SpaghettiPlotPointModelType.TEXT)) {
                    markersSet.add(pointMarker);
                    break;
                }
            }
        } else if (markerOption.getType() == SpaghettiPlotPointModel.SpaghettiPlotPointModelType.TEXT) {
            for (Map.Entry markerEntrySet : markers.entrySet()) {
                SpaghettiPlotPointModel pointMarkerOption = (SpaghettiPlotPointModel) markerEntrySet.getValue();
                Marker pointMarker = (Marker) markerEntrySet.getKey();
                if ((pointMarker != null) && (pointMarkerOption.getType() == SpaghettiPlotPointModel.SpaghettiPlotPointModelType.LAST)) {
                    markersSet.add(pointMarker);
                    break;
                }
            }
        }
        return markersSet;
    }

    /**
     * Changes the markers and the main line only; the background line's visibility is set by
     * setSelected alone.
     */
    public void setVisible(boolean isVisible) {

        Set<Marker> markersSet = markers.keySet();
        for (Marker marker: markersSet) {
            if (marker != null) {
                marker.setVisible(isVisible);
            }
        }

        if (mainPolyline != null) {
            mainPolyline.setVisible(isVisible);
        }
    }
}
