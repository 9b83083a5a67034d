package com.bradanor.velocityweather.Core;

import java.util.Locale;

/**
 * A measured value with the units the API gave for it. A missing value is kept as NaN.
 */
public class DataValue {

    private final double sourceValue;
    private final String units;

    /**
     * Private, so instances come only from getDataValue; both fields are final.
     */
    private DataValue(double sourceValue, String units) {
        this.sourceValue = sourceValue;
        this.units = units;
    }

    /**
     * Never returns null; a NaN value is kept and described as "N/A".
     */
    public static DataValue getDataValue(double value, String units) {
        return new DataValue(value, units);
    }

    /**
     * The value as given, in getUnits().
     */
    public double getSourceValue() {
        return sourceValue;
    }

    /**
     * The unit name as the API gave it, e.g. "C", or null.
     */
    public String getUnits() {
        return units;
    }

    /**
     * The value converted to the unit of the engine's measurement system and formatted with its
     * symbol, e.g. "20°C" or "68°F". A value whose units are unknown or of another kind is shown as
     * given, with its unit name.
     */
    public String getDescription(Units metric, Units imperial) {
        // Checked first, so a missing value never reaches the engine or the unit lookup.
        if (Double.isNaN(sourceValue)) {
            return "N/A";
        }
        // Either Units may be null; then, or when the kinds differ, the value is shown
        // unconverted.
        Units target = Engine.getInstance().getMeasurementSystem() == Engine.MeasurementSystem.METRIC ? metric : imperial;
        Units source = Units.fromString(units);
        if (source != null && target != null && source.kind == target.kind) {
            return target.format(source.convert(sourceValue, target));
        }
        // Locale.US keeps the decimal point a dot whatever the device locale, e.g. 12.34 with
        // units "kt" gives "12.3 kt".
        String value = String.format(Locale.US, "%.1f", sourceValue);
        return units != null ? value + " " + units : value;
    }

    @Override
    public String toString() {
        // Unformatted, for logs: NaN prints as "NaN", not "N/A".
        return units != null ? sourceValue + " " + units : Double.toString(sourceValue);
    }
}
