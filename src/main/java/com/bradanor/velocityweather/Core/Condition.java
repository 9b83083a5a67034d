/*
 * Holds the current observation of one station as a mutable record: mostly DataValue readings,
 * plus raw and decoded text and the reporting Station. Fields start null and are filled by setters
 * in any order. Nothing here derives one value from another, so a value and its text form can
 * disagree if they are set inconsistently.
 */
package com.bradanor.velocityweather.Core;

/**
 * Current conditions reported by a station (METAR or CWOP).
 */
public class Condition {

    /**
     * Flight category from ceiling and visibility, best to worst.
     */
    public enum FlightCategory {
        /**
         * Declared in this order, so ordinal() rises as conditions worsen; any comparison by
         * ordinal depends on keeping this order.
         */
        VFR, MVFR, IFR, LIFR
    }

    private DataValue cloudCover;
    private String cloudCoverText;
    /**
     * Boxed so that an unset flag is not read as false. The setter takes a primitive, so once the
     * flag is set it can never be cleared back to null.
     */
    private Boolean daylight;
    private String issueTime;
    private String rawMetar;
    private DataValue pressure;
    private DataValue relativeHumidity;
    private DataValue temperature;
    private DataValue dewPoint;
    private DataValue heatIndex;
    private DataValue visibility;
    /**
     * The weather code and its text are independent strings; setting one does not update the
     * other.
     */
    private String weatherCodeValue;
    private String weatherCodeText;
    private DataValue windSpeed;
    private DataValue windDirection;
    private DataValue windGust;
    /**
     * The reporting station is set separately, so a Condition can exist without one and getStation
     * may return null.
     */
    private Station station;

    public DataValue getCloudCover() {
        return cloudCover;
    }

    public void setCloudCover(DataValue cloudCover) {
        this.cloudCover = cloudCover;
    }

    public String getCloudCoverText() {
        return cloudCoverText;
    }

    public void setCloudCoverText(String cloudCoverText) {
        this.cloudCoverText = cloudCoverText;
    }

    /**
     * Null until set.
     */
    public Boolean getDaylight() {
        return daylight;
    }

    public void setDaylight(boolean daylight) {
        this.daylight = daylight;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public String getRawMetar() {
        return rawMetar;
    }

    public void setRawMetar(String rawMetar) {
        this.rawMetar = rawMetar;
    }

    public void setPressure(DataValue pressure) {
        this.pressure = pressure;
    }

    public void setRelativeHumidity(DataValue relativeHumidity) {
        this.relativeHumidity = relativeHumidity;
    }

    public DataValue getTemperature() {
        return temperature;
    }

    public void setTemperature(DataValue temperature) {
        this.temperature = temperature;
    }

    public DataValue getDewPoint() {
        return dewPoint;
    }

    public void setDewPoint(DataValue dewPoint) {
        this.dewPoint = dewPoint;
    }

    public void setHeatIndex(DataValue heatIndex) {
        this.heatIndex = heatIndex;
    }

    /**
     * In metres.
     */
    public DataValue getVisibility() {
        return visibility;
    }

    public void setVisibility(DataValue visibility) {
        this.visibility = visibility;
    }

    public String getWeatherCodeValue() {
        return weatherCodeValue;
    }

    public void setWeatherCodeValue(String weatherCodeValue) {
        this.weatherCodeValue = weatherCodeValue;
    }

    public String getWeatherCodeText() {
        return weatherCodeText;
    }

    public void setWeatherCodeText(String weatherCodeText) {
        this.weatherCodeText = weatherCodeText;
    }

    public DataValue getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(DataValue windSpeed) {
        this.windSpeed = windSpeed;
    }

    public DataValue getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(DataValue windDirection) {
        this.windDirection = windDirection;
    }

    public void setWindGust(DataValue windGust) {
        this.windGust = windGust;
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }
}
