/*
 * Formats one numeric point reading for its product by delegating to a static helper, which other
 * classes in the same package can also call.
 */
package com.bradanor.velocityweather.Core.PointQuery;

import com.bradanor.velocityweather.Core.DataValue;

import java.util.Locale;

/**
 * A numeric value with its units, optionally with a prefix such as "<".
 */
public class NumericPointQuery extends PointQuery {

    private final DataValue value;
    private final String prefix;

    public NumericPointQuery(String productName, DataValue value) {
        this(productName, value, null);
    }

    public NumericPointQuery(String productName, DataValue value, String prefix) {
        super(productName);
        this.value = value;
        this.prefix = prefix;
    }

    @Override
    public String getDescription() {
        return describe(prefix, value);
    }

    /**
     * "[prefix ]value[ units]", with the value given to at most two decimals.
     */
    static String describe(String prefix, DataValue value) {
        StringBuilder text = new StringBuilder();
        // An empty prefix is treated like null, so no stray space is added.
        if (prefix != null && !prefix.isEmpty()) {
            text.append(prefix).append(" ");
        }
        // A NaN value means there is no reading, so "N/A" replaces the number and the units are
        // left off; the prefix is still written.
        if (Double.isNaN(value.getSourceValue())) {
            text.append("N/A");
        } else {
            // Formats to two decimals, then strips trailing zeros and a bare point: 3.50 becomes
            // 3.5, 2.00 becomes 2, and 10.00 becomes 10.
            text.append(String.format(Locale.US, "%.2f", value.getSourceValue()).replaceAll("\\.?0+$", ""));
            if (value.getUnits() != null && !value.getUnits().isEmpty()) {
                text.append(" ").append(value.getUnits());
            }
        }
        return text.toString();
    }
}
