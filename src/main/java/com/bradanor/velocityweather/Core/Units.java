package com.bradanor.velocityweather.Core;

import java.util.Locale;

/**
 * Units that values can be shown in, with the unit names the weather API uses for them. Each unit
 * converts to the base unit of its kind (degrees Celsius, metres, metres per second) as
 * base = value * factor + offset.
 */
public enum Units {

    Celsius(Kind.TEMPERATURE, 1, 0, "°C", 0, "c", "celsius", "degc"),
    /**
     * Example: 68 °F gives 68 * 5/9 - 32 * 5/9 = 20 °C.
     */
    Fahrenheit(Kind.TEMPERATURE, 5.0 / 9.0, -32.0 * 5.0 / 9.0, "°F", 0, "f", "fahrenheit", "degf"),
    Meter(Kind.LENGTH, 1, 0, " m", 0, "m", "meter", "meters"),
    Foot(Kind.LENGTH, 0.3048, 0, " ft", 0, "ft", "foot", "feet"),
    Kilometer(Kind.LENGTH, 1000, 0, " km", 1, "km", "kilometer", "kilometers"),
    Mile(Kind.LENGTH, 1609.344, 0, " mi", 1, "mi", "mile", "miles"),
    MeterPerSecond(Kind.SPEED, 1, 0, " m/s", 1, "m/s", "mps"),
    MilePerHour(Kind.SPEED, 0.44704, 0, " mph", 0, "mph", "mi/h"),
    Knot(Kind.SPEED, 1852.0 / 3600.0, 0, " kt", 0, "kt", "kts", "knot", "knots"),
    KilometerPerHour(Kind.SPEED, 1.0 / 3.6, 0, " km/h", 0, "km/h", "kph", "kmh");

    enum Kind {
        TEMPERATURE, LENGTH, SPEED
    }

    final Kind kind;
    private final double factor;
    private final double offset;
    private final String symbol;
    private final int decimals;
    /**
     * Names must be lower case, because fromString compares them with lower-cased input. If two
     * units share a name, the one declared first wins.
     */
    private final String[] names;

    Units(Kind kind, double factor, double offset, String symbol, int decimals, String... names) {
        this.kind = kind;
        this.factor = factor;
        this.offset = offset;
        this.symbol = symbol;
        this.decimals = decimals;
        this.names = names;
    }

    /**
     * The unit the API means by name (case is ignored), or null when it is none of these.
     */
    public static Units fromString(String name) {
        if (name != null) {
            // Locale.US keeps the lower-casing the same on every device, so "DegF" matches "degf"
            // whatever the user's language.
            String lower = name.trim().toLowerCase(Locale.US);
            for (Units unit : values()) {
                for (String n : unit.names) {
                    if (n.equals(lower)) {
                        return unit;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Converts value in this unit to the target unit of the same kind.
     */
    public double convert(double value, Units target) {
        // Both kinds are assumed to match, since nothing checks it. Example: 10 mi to km gives 10
        // * 1609.344 / 1000 = 16.09344.
        return (value * factor + offset - target.offset) / target.factor;
    }

    /**
     * E.g. "20°C", "5 mph", "1.5 mi".
     */
    public String format(double value) {
        return String.format(Locale.US, "%." + decimals + "f", value) + symbol;
    }
}
