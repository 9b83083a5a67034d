/*
 * Holds one vortex report at a fixed coordinate: temperature, dew point, pressure, surface and
 * maximum wind values, a time and remark text. Only the coordinate is given at construction and it
 * is final. All other fields start null and are replaced through setters, and no method derives or
 * checks a value.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class HurricaneHunterVortexReport {
    /**
     * Set once by the constructor and never reassigned, so a report stays tied to its creation
     * point.
     */
    private final LatLng coordinate;

    /**
     * Wed 7:19 AM EDT
     */
    private Date time;

    /**
     * e.g. 76°F
     */
    private DataValue temperatureMax;

    /**
     * e.g. 76°F
     */
    private DataValue dewPoint;

    /**
     * e.g. 976.2mb
     */
    private DataValue pressure;

    /**
     * e.g. EXTRAPOLATED SFC WIND
     */
    private DataValue windSurfaceSpeed;

    /**
     * e.g. MAX FL WIND/DIR - 60kn / 42nm
     */
    private DataValue windMaxSpeed;

    /**
     * e.g. VORTEX DATA MESSAGE
     */
    private String remarks;

    public HurricaneHunterVortexReport(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    public DataValue getTemperatureMax() {
        return temperatureMax;
    }

    public void setTemperatureMax(DataValue temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    public DataValue getDewPoint() {
        return dewPoint;
    }

    public void setDewPoint(DataValue dewPoint) {
        this.dewPoint = dewPoint;
    }

    public DataValue getPressure() {
        return pressure;
    }

    public void setPressure(DataValue pressure) {
        this.pressure = pressure;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public DataValue getWindMaxSpeed() {
        return windMaxSpeed;
    }

    public void setWindMaxSpeed(DataValue windMaxSpeed) {
        this.windMaxSpeed = windMaxSpeed;
    }

    public DataValue getWindSurfaceSpeed() {
        return windSurfaceSpeed;
    }

    public void setWindSurfaceSpeed(DataValue windSurfaceSpeed) {
        this.windSurfaceSpeed = windSurfaceSpeed;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        // Unlike HurricaneHunterPoint, there is no formatted-date helper here, so callers format
        // the Date themselves.
        this.time = time;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }
}
