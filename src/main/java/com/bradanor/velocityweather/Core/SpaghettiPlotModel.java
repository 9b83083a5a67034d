/*
 * Keeps a named, coloured, ordered track of SpaghettiPlotPoint entries. Callers change it only
 * through the add, remove and clear methods, because the getters return fresh lists.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SpaghettiPlotModel {

    public final String name;
    public final int color;
    private List<SpaghettiPlotPoint> points;

    public SpaghettiPlotModel(String name, int color) {
        this.points = new ArrayList<>();

        this.name = name;
        this.color = color;
    }

    /**
     * Joins the name with the first point's coordinate text. Throws IndexOutOfBoundsException
     * while the track has no points.
     */
    public String getCode() {
        return name + points.get(0).coordinate.toString();
    }

    public List<SpaghettiPlotPoint> getPoints() {
        return new ArrayList<>(points);
    }

    public List<LatLng> getLatLngPoints() {
        List<LatLng> list = new ArrayList<>();
        for (SpaghettiPlotPoint model : points) {
            list.add(model.coordinate);
        }

        return list;
    }

    public void addPoint(SpaghettiPlotPoint point) {
        points.add(point);
    }

    public void removePoint(SpaghettiPlotPoint point) {
        points.remove(point);
    }

    public void removeAllPoints() {
        points.clear();
    }

}
