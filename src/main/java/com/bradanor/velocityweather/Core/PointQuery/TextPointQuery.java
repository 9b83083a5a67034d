package com.bradanor.velocityweather.Core.PointQuery;

/**
 * A value that the product gives as text.
 */
public class TextPointQuery extends PointQuery {

    private final String text;

    public TextPointQuery(String productName, String text) {
        super(productName);
        this.text = text;
    }

    @Override
    public String getDescription() {
        // The text is returned as given, so a null text gives a null description.
        return text;
    }
}
