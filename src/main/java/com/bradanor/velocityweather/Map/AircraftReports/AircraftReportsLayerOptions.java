package com.bradanor.velocityweather.Map.AircraftReports;

import com.bradanor.velocityweather.Core.AircraftReport;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Options of an AircraftReportsLayer: the reports and the box (north-west and south-east
 * corners) they were requested for.
 */
public final class AircraftReportsLayerOptions extends LayerOptions {

    private final List<AircraftReport> reports;
    private final LatLng northWest;
    private final LatLng southEast;

    public AircraftReportsLayerOptions(List<AircraftReport> reports, LatLng northWest, LatLng southEast) {
        this.reports = reports;
        this.northWest = northWest;
        this.southEast = southEast;
    }

    public List<AircraftReport> getReports() {
        return reports;
    }

    public LatLng getNorthWest() {
        return northWest;
    }

    public LatLng getSouthEast() {
        return southEast;
    }
}
