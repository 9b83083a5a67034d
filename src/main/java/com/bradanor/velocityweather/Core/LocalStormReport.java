/*
 * Holds one storm report. Location and report type are fixed by the constructor, and the
 * descriptive fields are free-form strings filled in by setters.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

/**
 * A local storm report (LSR) of the NWS.
 */
public class LocalStormReport {

    private final LatLng coordinate;
    private final String type;
    private String source;
    /**
     * Kept as text, not a number, so it carries whatever the source wrote.
     */
    private String magnitude;
    private String nwsOffice;
    private String text;
    private String county;
    private String city;
    private String state;

    public LocalStormReport(LatLng coordinate, String type) {
        this.coordinate = coordinate;
        this.type = type;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setMagnitude(String magnitude) {
        this.magnitude = magnitude;
    }

    /**
     * Each setter stores its argument unchanged, without trimming or validation.
     */
    public void setNWSOffice(String nwsOffice) {
        this.nwsOffice = nwsOffice;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }
}
