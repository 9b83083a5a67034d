/*
 * Wraps one instance time as both its UTC string and a parsed Date. Either constructor derives the
 * other form through a UTC formatter in the same pattern, and equality and hashing use the string
 * alone.
 */
package com.bradanor.velocityweather.Core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One time step of a product, as listed by "meta/tiles/product-instances/{code}/{config}".
 * Two instances are equal when their times are equal.
 */
public class ProductInstance {

    private final String time;
    private final Date date;

    /**
     * @param time instance time, "yyyy-MM-dd'T'HH:mm:ss'Z'" (UTC)
     */
    public ProductInstance(String time) {
        this.time = time;
        Date parsed = null;
        try {
            // A null time throws NullPointerException and text that does not match the pattern
            // throws ParseException; both leave date null while time keeps the given string.
            parsed = getFormatter().parse(time);
        } catch (ParseException | NullPointerException ignored) {
        }
        this.date = parsed;
    }

    public ProductInstance(Date date) {
        this.date = date;
        this.time = getFormatter().format(date);
    }

    private static SimpleDateFormat getFormatter() {
        // Built anew on each call, so no SimpleDateFormat, which is not thread-safe, is shared
        // between callers.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    public String getTime() {
        return time;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProductInstance)) {
            return false;
        }
        ProductInstance other = (ProductInstance) o;
        return time != null ? time.equals(other.time) : other.time == null;
    }

    @Override
    public int hashCode() {
        return time != null ? time.hashCode() : 0;
    }

    @Override
    public String toString() {
        return time;
    }
}
