/*
 * Answers connectivity questions through a lazily created singleton. Each method asks the system
 * ConnectivityManager for the given Context and returns a boolean, and no state is kept between
 * calls.
 */
package com.brasavia.android.ModuleClasses.BaronWeather;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * This class is using for getting/checking data about internet connections.
 */
public class InternetConnectionManager {
    /**
     * volatile lets the double-checked locking in getInstance hand the fully built instance to
     * other threads.
     */
    private static volatile InternetConnectionManager instance = null;

    // synchronized instance of the class
    public static InternetConnectionManager getInstance() {
        // The unsynchronized check skips locking once the instance exists. The second check inside
        // the lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (InternetConnectionManager.class) {
                if (instance == null) {
                    instance = new InternetConnectionManager();
                }
            }
        }
        return instance;
    }

    public boolean isMobileNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // the network type may not be supported by the device
        return info != null && info.isConnectedOrConnecting();
    }

    public boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // As in the mobile check, a network type the device lacks yields false rather than an
        // exception.
        return info != null && info.isConnectedOrConnecting();
    }

    public boolean isWimaxConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        return info != null && info.isConnectedOrConnecting();
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true whenever an active network is reported at all, without checking whether it
        // is connected or only connecting.
        return (cm.getActiveNetworkInfo() != null);
    }
}
