/*
 * Describes one report point at a fixed map coordinate, mostly as free-text report fields plus a
 * few DataValue measurements. Only the coordinate is final and required; every other field starts
 * null and is filled by setters. getStringDate is the one derived value, turning the stored time
 * into a short US-formatted label.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HurricaneHunterPoint {

    /**
     * Final and set only by the constructor, so a point cannot be moved after creation.
     */
    private final LatLng coordinate;

    /**
     * TROPICAL DISTURBANCE
     * THUNDERSTORM
     * SQUALL
     * RAINBAND
     * EYEWALL
     * CLOSED EYE
     * PARTIAL EYE
     * OPEN EYE
     * COASTAL OBSERVATION
     * FIRST FIX OF MISSION
     * NEXT FIX * AT 00Z
     * FINAL FIX AT 00Z
     */
    private String weatherType;

    /**
     * Wed 7:19 AM EDT
     */
    private Date time;

    /**
     * detailed report text
     * e.g. "LIGHT RAIN. TURBULENCE:MODERATE, OCCASIONAL(SEVERE IN SQUALLS)ANTICYCLONIC"
     */
    private String comments;

    /**
     * Example - 206.7°F
     */
    private DataValue temperature;

    /**
     * Example - 800.0mb
     */
    private DataValue altitude;

    /**
     * Plain text with no validation, unlike the enum used by AirRepTurbulenceCondition.
     */
    private String turbulenceFrequency;

    /**
     * Example - "(SEVERE IN SQUALLS)ANTICYCLONIC"
     */
    private String turbulenceType;

    /**
     * Example - "TB-00"
     */
    private String turbulenceLocation;

    /**
     * detailed wind text
     * Example - "NONE"
     */
    private String windReport;

    /**
     * Example - 25z SE
     */
    private DataValue windDirection;

    /**
     * Example - 73mph
     */
    private DataValue windSpeed;

    public HurricaneHunterPoint(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    public String getWeatherType() {
        return weatherType;
    }

    public void setWeatherType(String weatherType) {
        this.weatherType = weatherType;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public DataValue getTemperature() {
        return temperature;
    }

    public void setTemperature(DataValue temperature) {
        this.temperature = temperature;
    }

    public DataValue getAltitude() {
        return altitude;
    }

    public void setAltitude(DataValue altitude) {
        this.altitude = altitude;
    }

    public String getTurbulenceFrequency() {
        return turbulenceFrequency;
    }

    public void setTurbulenceFrequency(String turbulenceFrequency) {
        this.turbulenceFrequency = turbulenceFrequency;
    }

    public String getTurbulenceType() {
        return turbulenceType;
    }

    public void setTurbulenceType(String turbulenceType) {
        this.turbulenceType = turbulenceType;
    }

    public String getTurbulenceLocation() {
        return turbulenceLocation;
    }

    public void setTurbulenceLocation(String turbulenceLocation) {
        this.turbulenceLocation = turbulenceLocation;
    }

    public String getWindReport() {
        return windReport;
    }

    public void setWindReport(String windReport) {
        this.windReport = windReport;
    }

    public DataValue getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(DataValue windDirection) {
        this.windDirection = windDirection;
    }

    public DataValue getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(DataValue windSpeed) {
        this.windSpeed = windSpeed;
    }

    public Date getTime() {
        return time;
    }

    /**
     * Replacing the Date changes what getStringDate returns on its next call, because the label is
     * recomputed each time rather than cached.
     */
    public void setTime(Date time) {
        this.time = time;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public String getStringDate() {
        // Stays null when no time was set, so callers get null rather than an empty label.
        String result = null;
        if (time != null) {
            // A new formatter is made on each call, so no SimpleDateFormat instance is shared
            // between threads. The pattern "E h:mm aa" gives the short day name, an unpadded
            // 12-hour hour, the minutes and AM/PM; for example, a Wednesday at 07:19 becomes "Wed
            // 7:19 AM". Locale.US fixes the English names, and because no zone is set on the
            // formatter, it uses the runtime's default zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E h:mm aa", Locale.US);
            result = simpleDateFormat.format(time);
        }
        return result;
    }
}
