/*
 * Holds one place as fixed values: the constructor stores city, country, state, coordinate and
 * rank, and only the city and coordinate are read back through getters.
 */
package com.bradanor.velocityweather.Utilities;

import com.google.android.gms.maps.model.LatLng;

/**
 * A named place (city) with its country, state and population rank.
 */
public class Placemark {

    private final String city;
    private final String country;
    private final String state;
    /**
     * LatLng is immutable, so once constructed the stored coordinate cannot change.
     */
    private final LatLng coordinate;
    private final int rank;

    public Placemark(String city, String country, String state, LatLng coordinate, int rank) {
        this.city = city;
        this.country = country;
        this.state = state;
        this.coordinate = coordinate;
        this.rank = rank;
    }

    public String getCity() {
        return city;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }
}
