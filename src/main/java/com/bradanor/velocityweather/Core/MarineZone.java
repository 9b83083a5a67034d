/*
 * Records one forecast office's name, id and location, plus the ids of the zones it covers,
 * appended in call order.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * An NWS office and the marine zones it forecasts for.
 */
public class MarineZone {

    private String nwsOfficeName;
    private String nwsOfficeId;
    private LatLng coordinate;
    private final List<String> zones = new ArrayList<>();

    public void setNwsOfficeName(String nwsOfficeName) {
        this.nwsOfficeName = nwsOfficeName;
    }

    public void setNwsOfficeId(String nwsOfficeId) {
        this.nwsOfficeId = nwsOfficeId;
    }

    public void setCoordinate(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * No duplicate check: adding the same zone twice stores it twice.
     */
    public void addZone(String zone) {
        zones.add(zone);
    }
}
