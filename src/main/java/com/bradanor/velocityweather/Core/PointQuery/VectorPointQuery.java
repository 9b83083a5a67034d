/*
 * Holds a vector value from a point query and renders it as one line of text. Each constructor
 * fills direction and degrees, magnitude, or all three, leaving the rest null, and getDescription
 * builds the text from whichever parts are present.
 */
package com.bradanor.velocityweather.Core.PointQuery;

import com.bradanor.velocityweather.Core.DataValue;

/**
 * A vector value (e.g. wind): a cardinal direction with its degrees, a magnitude, or both.
 */
public class VectorPointQuery extends PointQuery {

    private final String direction;
    /**
     * Boxed so that null can mark a value built without a direction; getDescription tests this
     * field, not direction, to decide whether the direction part is written.
     */
    private final Integer degrees;
    private final DataValue magnitude;

    public VectorPointQuery(String productName, String direction, int degrees, DataValue magnitude) {
        super(productName);
        this.direction = direction;
        this.degrees = degrees;
        this.magnitude = magnitude;
    }

    public VectorPointQuery(String productName, DataValue magnitude) {
        super(productName);
        this.direction = null;
        this.degrees = null;
        this.magnitude = magnitude;
    }

    public VectorPointQuery(String productName, String direction, int degrees) {
        super(productName);
        this.direction = direction;
        this.degrees = degrees;
        this.magnitude = null;
    }

    /**
     * E.g. "SW (225°) 12 mph", "12 mph" or "SW (225°)".
     */
    @Override
    public String getDescription() {
        StringBuilder text = new StringBuilder();
        if (degrees != null) {
            text.append(direction).append(" (").append(degrees).append("°)");
        }
        if (magnitude != null) {
            // Adds the separator only when the direction part was written, so a magnitude-only
            // value such as "12 mph" has no leading space.
            if (text.length() > 0) {
                text.append(" ");
            }
            text.append(NumericPointQuery.describe(null, magnitude));
        }
        return text.toString();
    }
}
