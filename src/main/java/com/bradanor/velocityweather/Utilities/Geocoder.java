/*
 * Maps two-letter US postal codes to the names of states, DC and territories through a static
 * table filled once when the class loads; getState looks a code up without regard to case and
 * falls back to its input.
 */
package com.bradanor.velocityweather.Utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of US states and territories by their postal codes.
 */
public class Geocoder {

    /**
     * Filled only in the static initializer and only read afterwards.
     */
    private static final Map<String, String> STATES = new HashMap<>();

    static {
        // Each row is a code followed by its name.
        String[][] states = {
                {"AL", "Alabama"}, {"AK", "Alaska"}, {"AZ", "Arizona"}, {"AR", "Arkansas"},
                {"CA", "California"}, {"CO", "Colorado"}, {"CT", "Connecticut"}, {"DE", "Delaware"},
                {"DC", "District of Columbia"}, {"FL", "Florida"}, {"GA", "Georgia"}, {"HI", "Hawaii"},
                {"ID", "Idaho"}, {"IL", "Illinois"}, {"IN", "Indiana"}, {"IA", "Iowa"},
                {"KS", "Kansas"}, {"KY", "Kentucky"}, {"LA", "Louisiana"}, {"ME", "Maine"},
                {"MD", "Maryland"}, {"MA", "Massachusetts"}, {"MI", "Michigan"}, {"MN", "Minnesota"},
                {"MS", "Mississippi"}, {"MO", "Missouri"}, {"MT", "Montana"}, {"NE", "Nebraska"},
                {"NV", "Nevada"}, {"NH", "New Hampshire"}, {"NJ", "New Jersey"}, {"NM", "New Mexico"},
                {"NY", "New York"}, {"NC", "North Carolina"}, {"ND", "North Dakota"}, {"OH", "Ohio"},
                {"OK", "Oklahoma"}, {"OR", "Oregon"}, {"PA", "Pennsylvania"}, {"RI", "Rhode Island"},
                {"SC", "South Carolina"}, {"SD", "South Dakota"}, {"TN", "Tennessee"}, {"TX", "Texas"},
                {"UT", "Utah"}, {"VT", "Vermont"}, {"VA", "Virginia"}, {"WA", "Washington"},
                {"WV", "West Virginia"}, {"WI", "Wisconsin"}, {"WY", "Wyoming"},
                {"AS", "American Samoa"}, {"GU", "Guam"}, {"MP", "Northern Mariana Islands"},
                {"PR", "Puerto Rico"}, {"VI", "U.S. Virgin Islands"}
        };
        for (String[] state : states) {
            STATES.put(state[0], state[1]);
        }
    }

    /**
     * E.g. "IN" gives "Indiana". A code that is not a US state or territory is returned as it is.
     */
    public static String getState(String code) {
        // Upper-cased, in the default locale, so "in" also gives "Indiana"; a null code gives
        // null.
        String name = code != null ? STATES.get(code.toUpperCase()) : null;
        // An unknown code comes back unchanged, e.g. "ZZ" gives "ZZ", so the result is not always
        // a name.
        return name != null ? name : code;
    }
}
