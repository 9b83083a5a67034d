package com.bradanor.velocityweather.Core;

/**
 * Thrown by the weather map, e.g. when a layer cannot be added.
 */
public class WeatherMapException extends Exception {

    /**
     * Use the two-argument constructor when there is an underlying failure to keep.
     */
    public WeatherMapException(String message) {
        super(message);
    }

    public WeatherMapException(String message, Throwable cause) {
        super(message, cause);
    }
}
