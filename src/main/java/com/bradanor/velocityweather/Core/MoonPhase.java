/*
 * Holds a phase kind fixed at construction, plus an illumination value and a last new moon date
 * that are set afterwards and read back unchanged.
 */
package com.bradanor.velocityweather.Core;

import java.util.Date;

/**
 * The moon's phase on one date, its illumination and the date of the last new moon.
 */
public class MoonPhase {

    /**
     * Declared in cycle order from new to waning crescent, so ordinal order follows one lunar
     * cycle.
     */
    public enum MoonPhaseType {
        NEW, WAXING_CRESCENT, FIRST_QUARTER, WAXING_GIBBOUS, FULL, WANING_GIBBOUS, LAST_QUARTER, WANING_CRESCENT
    }

    private final MoonPhaseType type;
    private DataValue illuminated;
    private Date lastNewMoon;

    public MoonPhase(MoonPhaseType type) {
        this.type = type;
    }

    public MoonPhaseType getType() {
        return type;
    }

    public DataValue getIlluminated() {
        return illuminated;
    }

    public void setIlluminated(DataValue illuminated) {
        this.illuminated = illuminated;
    }

    public Date getLastNewMoon() {
        return lastNewMoon;
    }

    public void setLastNewDate(Date lastNewMoon) {
        this.lastNewMoon = lastNewMoon;
    }
}
