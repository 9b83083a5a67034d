package com.bradanor.velocityweather.Map.StormVectors;

import android.graphics.Color;

import com.bradanor.velocityweather.Core.StormVector;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public final class StormVectorModel {
    protected StormVector stormVector;
    private float scale;

    public StormVectorModel(StormVector stormVector, float scale) {
        this.stormVector = stormVector;
        this.scale = scale;
    }

    /**
     * Creates a marker options object for a google maps API.
     * @return  A new marker options instance which can be used to a google maps API.
     */
    public MarkerOptions createMarkerOptions() {
        return new MarkerOptions()
                .position(stormVector.fromPoint)
                .visible(true)
                .anchor(0.5f, 0.5f);
    }

    /**
     * Returns an object used to draw the arrows of the vector on a google maps API
     * @param zIndex The z index to use for this object when displaying on a map.
     * @return The location of the arrow polyline.
     */
    public PolylineOptions createArrowOptions(float zIndex) {
        PolylineOptions polyline = new PolylineOptions()
                .color(getColor())
                .width(2.0f * scale)
                .zIndex(zIndex);
        for (LatLng pt : stormVector.arrowPoints) {
            polyline.add(pt);
        }

        return polyline;
    }

    /**
     * Returns a gray polygon decribing the projected future location of this storm vector.
     * @return A gray polygon describing the future position of the storm vector.
     */
    public PolygonOptions createConePolygoneOptions() {
        // The z index of 1000 keeps the cone above lower-ordered map objects, and the alpha of 50
        // keeps the map readable beneath it.
        PolygonOptions polygon = new PolygonOptions()
                .zIndex(1000f)
                .fillColor(Color.argb(50, 0, 0, 0))
                .strokeColor(Color.argb(50, 0, 0, 0))
                .strokeWidth(2.0f * scale)
                .addAll(stormVector.polygonPoints);
        return polygon;
    }

    /**
     * The border between the cone and the actual description of the storm vector.
     * @return The border of the storm vector.
     */
    public PolylineOptions createConeBorderOptions() {
        // The border traces left edge, origin, right edge, forming a V that opens along the cone;
        // unlike getColor, this throws if the type is null.
        return new PolylineOptions()
                .color(stormVector.getType().getColor())
                .width(2.0f * scale)
                .zIndex(1000f)
                .add(stormVector.leftConusPoint)
                .add(stormVector.fromPoint)
                .add(stormVector.rightConusPoint);
    }

    /**
     * Gets the underlying storm vector associated with this model.
     * @return The underlying storm vector.
     */
    public StormVector getStormVector() {
        return this.stormVector;
    }

    /**
     * Gets the color used to draw this storm vector.
     * @return The color associated with this storm vector.
     */
    public int getColor() {
        // A missing vector or type yields a transparent color rather than an exception.
        return (stormVector != null && stormVector.getType() != null) ? stormVector.getType().getColor() : Color.TRANSPARENT;
    }

    /**
     * Uses heading for the storm vector to generate text describing the wind direction
     * @return String describing the wind direction. Should be between N and NNW
     */
    public String windDirectionDescription() {
        //The heading is flipped by 180 degrees so that the description reports
        //the direction the storm vector is going.
        double value = stormVector.getHeading().getSourceValue();
        // Casting to int drops the fraction before the modulo, so the value lies between 0 and 359
        // for non-negative headings; e.g. 190.7 becomes 370 % 360 = 10, reading as "N".
        value = (int)(value + 180) % 360;

        // Each sector spans 22.5 degrees, centred on its compass point; values from the last
        // boundary up to 360 wrap back to "N".
        return value <           11.25 ? "N"   :
                value <          33.75 ? "NNE" :
                        value <  56.25 ? "NE"  :
                                value < 78.75 ? "ENE" :
                                        value < 101.25 ? "E" :
                                                value < 123.75 ? "ESE" :
                                                        value < 146.25 ? "SE" :
                                                                value <168.75 ? "SSE" :
                                                                        value < 191.25 ? "S" :
                                                                                value < 213.75 ? "SSW" :
                                                                                        value < 236.25 ? "SW" :
                                                                                                value < 258.75 ? "WSW" :
                                                                                                        value < 281.25 ? "W" :
                                                                                                                value < 303.75 ? "WNW" :
                                                                                                                        value < 326.25 ? "NW" :
                                                                                                                                value < 348.74 ? "NNW" :
                                                                                                                                        "N";
    }
}
