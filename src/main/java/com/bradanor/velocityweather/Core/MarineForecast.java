/*
 * Holds a marine forecast's headers, issue time, zone and office as plain strings. Its body is
 * made of a text that setText replaces and a list of period forecasts that addForecast appends to
 * in call order.
 */
package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

/**
 * A marine forecast of one zone: either a whole text or a list of period forecasts.
 */
public class MarineForecast {

    private String category;
    private String fileHeader;
    private String blockHeader;
    private String issueTime;
    private String zoneId;
    private String nwsOffice;
    private String text;
    /**
     * Created empty and never reassigned; nothing here stops both the text and this list from
     * being filled.
     */
    private final List<MarineZoneForecast> forecasts = new ArrayList<>();

    public void setCategory(String category) {
        this.category = category;
    }

    public void setFileHeader(String fileHeader) {
        this.fileHeader = fileHeader;
    }

    public void setBlockHeader(String blockHeader) {
        this.blockHeader = blockHeader;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setNwsOffice(String nwsOffice) {
        this.nwsOffice = nwsOffice;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void addForecast(MarineZoneForecast forecast) {
        forecasts.add(forecast);
    }
}
