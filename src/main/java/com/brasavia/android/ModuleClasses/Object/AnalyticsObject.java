/*
 * Bundles an analytics entry (name, type, id and tracking behaviour) with an optional Google
 * Analytics Tracker. Only the five-argument constructor links the two, by setting the tracker's
 * app id to this object's id.
 */
package com.brasavia.android.ModuleClasses.Object;

import com.google.android.gms.analytics.Tracker;

public class AnalyticsObject {
    public String name;
    public String type;
    public String id;
    public String trackingBehavior;
    public Tracker trackerObject;

    public AnalyticsObject() {

    }

    /**
     * Leaves trackerObject null; a tracker can be added later with setTrackerObject.
     */
    public AnalyticsObject(String name, String type, String id, String trackingBehavior) {
        this.name = name;
        this.type = type;
        this.id = id;
        this.trackingBehavior = trackingBehavior;
    }

    /**
     * googleTracker must not be null, since setAppId is called on it right away.
     */
    public AnalyticsObject(String name, String type, String id, String trackingBehavior, Tracker googleTracker) {
        this.name = name;
        this.type = type;
        this.id = id;
        this.trackingBehavior = trackingBehavior;
        this.trackerObject = googleTracker;
        trackerObject.setAppId(id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTrackingBehavior() {
        return trackingBehavior;
    }

    public void setTrackingBehavior(String trackingBehavior) {
        this.trackingBehavior = trackingBehavior;
    }

    public Tracker getTrackerObject() {
        return trackerObject;
    }

    /**
     * Unlike the full constructor, this does not call setAppId, and setId likewise leaves any
     * tracker's app id as it was.
     */
    public void setTrackerObject(Tracker trackerObject) {
        this.trackerObject = trackerObject;
    }
}
