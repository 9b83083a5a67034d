/*
 * Holds one strike's fixed position plus an intensity and a time that are set afterwards.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * One lightning strike; the sign of the intensity tells positive from negative strikes.
 */
public class LightningStrike {

    private final LatLng coordinate;
    /**
     * Stays 0 until set, and 0 is neither positive nor negative.
     */
    private int intensity;
    /**
     * Null until setDate runs; the Date passed in is stored as the same object.
     */
    private Date date;

    public LightningStrike(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
