/*
 * Pairs an event kind with its time. Both are fixed at construction, and the Date is stored and
 * returned as the same object rather than a copy.
 */
package com.bradanor.velocityweather.Core;

import java.util.Date;

/**
 * One moonrise, moonset or transit.
 */
public class MoonEvent {

    public enum MoonEventType {
        RISE, SET, TRANSIT
    }

    private final MoonEventType type;
    private final Date time;

    public MoonEvent(MoonEventType type, Date time) {
        this.type = type;
        this.time = time;
    }

    public MoonEventType getType() {
        return type;
    }

    public Date getTime() {
        return time;
    }
}
