package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The polygon of an NWS alert, outlined in the alert's colour and filled with it at half alpha,
 * as TileManager draws alert polygons.
 */
public class PolyAlert {

    /**
     * Both colours are set once here; changing strokeColor later leaves fillColor as it was.
     */
    public int strokeColor;
    public int fillColor;
    private final List<LatLng> points = new ArrayList<>();

    public PolyAlert(int color) {
        this.strokeColor = color;
        // Keeps the RGB of color and sets alpha to 0x80 (128 of 255), e.g. 0xFFFF0000 gives
        // 0x80FF0000.
        this.fillColor = (color & 0x00FFFFFF) | 0x80000000;
    }

    public void addPoint(LatLng point) {
        points.add(point);
    }

    /**
     * The live list, in the order the points were added.
     */
    public List<LatLng> getPoints() {
        return points;
    }
}
