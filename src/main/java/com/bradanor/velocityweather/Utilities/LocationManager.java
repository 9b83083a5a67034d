package com.bradanor.velocityweather.Utilities;

import android.content.Context;
import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up names of places through the platform geocoder.
 */
public class LocationManager {

    /**
     * The field is volatile so the double-checked locking below never hands out a partly built
     * instance.
     */
    private static volatile LocationManager instance = null;

    public static LocationManager getInstance() {
        if (instance == null) {
            synchronized (LocationManager.class) {
                if (instance == null) {
                    instance = new LocationManager();
                }
            }
        }
        return instance;
    }

    /**
     * The name of the place at coordinate, "City, State" (or as much of it as is known), or null
     * when no geocoder is present or it knows nothing there. Blocks while the geocoder works.
     */
    public String requestLocationName(Context context, LatLng coordinate) {
        // Some devices have no geocoder backend, and then every lookup would fail.
        if (!android.location.Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new android.location.Geocoder(context, Locale.getDefault())
                    .getFromLocation(coordinate.latitude, coordinate.longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            String city = address.getLocality();
            String state = address.getAdminArea();
            if (city != null && state != null) {
                return city + ", " + state;
            }
            // Gives the city alone or the state alone when only one is known, and null when
            // neither is.
            return city != null ? city : state;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
