// Stand-in for comScore analytics (com.comscore.analytics.comScore): records the settings given
// and counts the app's moves to and from the foreground.
package com.comscore.analytics;

import android.content.Context;

public final class comScore {

    private static Context appContext;
    private static String appName;
    private static String customerC2;
    private static String publisherSecret;
    private static int foregroundEnters;
    private static int foregroundExits;

    private comScore() {
    }

    public static synchronized void setAppContext(Context context) {
        appContext = context;
    }

    public static synchronized void setAppName(String name) {
        appName = name;
    }

    public static synchronized void setCustomerC2(String c2) {
        customerC2 = c2;
    }

    public static synchronized void setPublisherSecret(String secret) {
        publisherSecret = secret;
    }

    /**
     * Only bumps a counter here; nothing is measured or sent, while comScore's library reports the
     * app's usage.
     */
    public static synchronized void onEnterForeground() {
        foregroundEnters++;
    }

    public static synchronized void onExitForeground() {
        foregroundExits++;
    }

    // Not in the real API: what was recorded, for tests.

    public static synchronized String getAppName() {
        return appName;
    }

    public static synchronized String getCustomerC2() {
        return customerC2;
    }

    public static synchronized String getPublisherSecret() {
        return publisherSecret;
    }

    public static synchronized int getForegroundEnters() {
        return foregroundEnters;
    }

    public static synchronized int getForegroundExits() {
        return foregroundExits;
    }
}
