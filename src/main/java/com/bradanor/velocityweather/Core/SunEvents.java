/*
 * Holds one day's sun events for a place: a fixed classification set at construction, and rise,
 * set, dawn, dusk and noon times filled in one by one through setters.
 */
package com.bradanor.velocityweather.Core;

import java.util.Date;

/**
 * The sun's events of one day at one place. Times the day does not have stay null.
 */
public class SunEvents {

    public enum SunType {
        REGULAR, POLAR_TWILIGHT, POLAR_DAY, POLAR_NIGHT
    }

    /**
     * Final, unlike the times, so the kind of day is known before any time is set; times never set
     * read as null.
     */
    private final SunType type;
    private Date setTime;
    private Date riseTime;
    private Date dawnTime;
    private Date duskTime;
    private Date noonTime;

    public SunEvents(SunType type) {
        this.type = type;
    }

    public SunType getType() {
        return type;
    }

    public Date getSetTime() {
        return setTime;
    }

    public void setSetTime(Date setTime) {
        this.setTime = setTime;
    }

    public Date getRiseTime() {
        return riseTime;
    }

    public void setRiseTime(Date riseTime) {
        this.riseTime = riseTime;
    }

    public Date getDawnTime() {
        return dawnTime;
    }

    public void setDawnTime(Date dawnTime) {
        this.dawnTime = dawnTime;
    }

    public Date getDuskTime() {
        return duskTime;
    }

    public void setDuskTime(Date duskTime) {
        this.duskTime = duskTime;
    }

    public Date getNoonTime() {
        return noonTime;
    }

    public void setNoonTime(Date noonTime) {
        this.noonTime = noonTime;
    }
}
