package com.bradanor.velocityweather.Map.HurricaneHunters;

import com.bradanor.velocityweather.Core.HurricaneHunterPoint;
import com.bradanor.velocityweather.Core.Units;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The hurricane hunter point model.
 */
public final class HurricaneHunterPointModel {

    /**
     * The type of point the model represents.
     */
    public enum HurricaneHunterPointType {
        BASE, AIRPLANE
    }

    /// The type of point model
    private HurricaneHunterPointType type;
    /// The coordinate of the point
    private LatLng coordinate;
    /// The summary
    private String summary;

    /**
     * Creates an instance of HurricaneHunterPointModel.
     *
     * @param identifier The ID of the hurricane hunter aircraft.
     * @param point      The point value.
     * @param type       The type of point.
     */
    public HurricaneHunterPointModel(final String identifier, final HurricaneHunterPoint point, final HurricaneHunterPointType type) {
        // The summary is built once here; later changes to the point are not reflected in it.
        this.type = type;
        coordinate = point.getCoordinate();
        String summary = "Flight ID: " + identifier;
        // Altitude, wind speed and time are each optional, so each line is added only when its
        // value is non-null and the summary always starts with the flight ID.
        if (point.getAltitude() != null) {
            // Altitude is described from meters into feet, and wind speed from meters per second
            // into miles per hour.
            summary += "\nAltitude: " + point.getAltitude().getDescription(Units.Meter, Units.Foot);
        }
        if (point.getWindSpeed() != null) {
            summary += "\nWind Speed: " + point.getWindSpeed().getDescription(Units.MeterPerSecond, Units.MilePerHour);
        }
        if (point.getTime() != null) {
            summary += "\nData: " + point.getStringDate();
        }
        this.summary = summary;
    }

    // region Public

    /**
     * Gets the marker options to use.
     *
     * @return The marker options.
     */
    public MarkerOptions getPointMarkerOptions() {
        // Anchor 0.5, 0.5 centres the marker on the coordinate, matching the centred point
        // bitmaps.
        return new MarkerOptions().position(coordinate).anchor(0.5f, 0.5f);
    }

    // endregion

    // region Property

    public HurricaneHunterPointType getType() {
        return this.type;
    }

    public String getSummary() {
        return this.summary;
    }

    public LatLng getCoordinate() {
        return this.coordinate;
    }

    // endregion
}
