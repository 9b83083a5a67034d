/*
 * Collects one reconnaissance aircraft's mission details and two growing lists, track points and
 * vortex reports, under the aircraft id fixed at construction. Points and reports are only
 * appended here, never removed or sorted.
 */
package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * The reconnaissance flight of one aircraft: its track points and vortex reports.
 */
public class HurricaneHunter {

    private final String aircraftId;
    private String basin;
    private String missionName;
    private String missionNumber;
    private String source;
    /**
     * Both lists start empty and are never reassigned; getPoints returns this list itself, so
     * changes a caller makes show up here.
     */
    private final List<HurricaneHunterPoint> points = new ArrayList<>();
    private final List<HurricaneHunterVortexReport> vortexReports = new ArrayList<>();

    /**
     * The id is the only required value; the mission fields stay null until set.
     */
    public HurricaneHunter(String aircraftId) {
        this.aircraftId = aircraftId;
    }

    public String getAircraftId() {
        return aircraftId;
    }

    public void setBasin(String basin) {
        this.basin = basin;
    }

    public void setMissionName(String missionName) {
        this.missionName = missionName;
    }

    public void setMissionNumber(String missionNumber) {
        this.missionNumber = missionNumber;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Track points in the order received.
     */
    public List<HurricaneHunterPoint> getPoints() {
        return points;
    }

    public void addPoint(HurricaneHunterPoint point) {
        points.add(point);
    }

    public void addVortexReport(HurricaneHunterVortexReport vortexReport) {
        vortexReports.add(vortexReport);
    }
}
