// Stand-in for Google Analytics v4 in Play services (com.google.android.gms.analytics.Tracker):
// records each hit sent, with the tracker's id, app id and screen name of the moment.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String appId;
    private String screenName;
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (appId != null) hit.put("&aid", appId);
        if (screenName != null) hit.put("&cd", screenName);
        sentHits.add(hit);
    }

    /** Not in the real API: the hits sent so far, in order. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
    }
}
