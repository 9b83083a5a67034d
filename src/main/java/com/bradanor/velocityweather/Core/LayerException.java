package com.bradanor.velocityweather.Core;

/**
 * Thrown by a layer when it is used before it is attached to a map, e.g. by addMarker or
 * getProjection.
 */
public class LayerException extends Exception {

    public LayerException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying exception as the cause, so it shows in stack traces.
     */
    public LayerException(String message, Throwable cause) {
        super(message, cause);
    }
}
