/*
 * Pairs a map coordinate with a time and formats that time as a short weekday-and-clock label.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SpaghettiPlotPoint {

    public final LatLng coordinate;
    public final Date time;

    public SpaghettiPlotPoint(LatLng coordinate, Date time) {
        this.coordinate = coordinate;
        this.time = time;
    }

    public String getStringDate() {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe. It
        // uses US names and the default time zone, so a Tuesday at 15:05 formats as "Tue 3:05 PM".
        SimpleDateFormat sf = new SimpleDateFormat("E h:mm aa", Locale.US);
        return sf.format(time);
    }

}
