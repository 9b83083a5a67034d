package com.bradanor.velocityweather.Map.AircraftReports;

import com.bradanor.velocityweather.Core.AircraftReport;
import com.bradanor.velocityweather.Map.BoxLayerOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Options of an AircraftReportsLayer: the reports and the box (north-west and south-east
 * corners) they were requested for.
 */
public final class AircraftReportsLayerOptions extends BoxLayerOptions {

    private final List<AircraftReport> reports;

    /**
     * Order matters: north-west first, then south-east. The layer builds its bounds from the two
     * corners as given.
     */
    public AircraftReportsLayerOptions(List<AircraftReport> reports, LatLng northWest, LatLng southEast) {
        super(northWest, southEast);
        this.reports = reports;
    }

    public List<AircraftReport> getReports() {
        return reports;
    }
}
