package com.bradanor.velocityweather.Core.PointQuery;

/**
 * The value of a product at one point, as returned by a point query.
 */
public abstract class PointQuery {

    protected final String productName;

    /**
     * Subclasses pass the name of the product queried; it is kept exactly as given.
     */
    protected PointQuery(String productName) {
        this.productName = productName;
    }

    /**
     * The value as text to show, e.g. "35 dBZ".
     */
    public abstract String getDescription();
}
