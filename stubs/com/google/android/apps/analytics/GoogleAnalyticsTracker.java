// Stand-in for the Google Analytics v1 tracker (libGoogleAnalytics,
// com.google.android.apps.analytics.GoogleAnalyticsTracker): one shared tracker that, between
// start and stop, records the page views it is given with the account id it was started for.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

    private static GoogleAnalyticsTracker instance;

    private String accountId;
    private final List<String[]> pageViews = new ArrayList<>();

    private GoogleAnalyticsTracker() {
    }

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) instance = new GoogleAnalyticsTracker();
        return instance;
    }

    /**
     * Ignores dispatchPeriod and context; the real tracker dispatches stored hits on that period.
     */
    public synchronized void start(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
    }

    public synchronized void trackPageView(String pageUrl) {
        if (accountId != null) pageViews.add(new String[]{accountId, pageUrl});
    }

    public synchronized void stop() {
        accountId = null;
    }

    /** Not in the real API: the page views tracked, each {account id, page}. */
    public synchronized List<String[]> getTrackedPageViews() {
        return new ArrayList<>(pageViews);
    }
}
