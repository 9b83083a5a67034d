/*
 * Holds one station's terminal aerodrome forecast. The coordinate and identifier are fixed at
 * construction, the raw text, remarks and time fields are set afterwards, and forecast periods are
 * collected in a list by appending.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A terminal aerodrome forecast of one station, with its forecast periods in order.
 */
public class TAF {

    private final LatLng coordinate;
    private final String identifier;
    private DataValue elevation;
    private String rawText;
    private String remarks;
    /**
     * Validity, bulletin and issue times are kept as the text given, not parsed into dates.
     */
    private String validBegin;
    private String validEnd;
    private String bulletinTime;
    private String issueTime;
    /**
     * Created empty with the object, so getForecasts never returns null; periods keep the order in
     * which addForecast received them.
     */
    private final List<TAFForecast> forecasts = new ArrayList<>();

    public TAF(LatLng coordinate, String identifier) {
        this.coordinate = coordinate;
        this.identifier = identifier;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setElevation(DataValue elevation) {
        this.elevation = elevation;
    }

    public String getRawText() {
        return rawText;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setValidBegin(String validBegin) {
        this.validBegin = validBegin;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public void setBulletinTime(String bulletinTime) {
        this.bulletinTime = bulletinTime;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    /**
     * Returns the live list, not a copy, so changes made through it show up in this TAF.
     */
    public List<TAFForecast> getForecasts() {
        return forecasts;
    }

    public void addForecast(TAFForecast forecast) {
        forecasts.add(forecast);
    }
}
