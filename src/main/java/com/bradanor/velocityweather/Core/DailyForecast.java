package com.bradanor.velocityweather.Core;

/**
 * An NDFD forecast of one day: its daytime and nighttime parts and the day's temperature range.
 * A part the server did not send stays null.
 */
public class DailyForecast {

    /**
     * Public fields with no setters; any of the four may be null.
     */
    public Forecast daytimeForecast;
    public Forecast nighttimeForecast;
    public DataValue temperatureMax;
    public DataValue temperatureMin;
}
