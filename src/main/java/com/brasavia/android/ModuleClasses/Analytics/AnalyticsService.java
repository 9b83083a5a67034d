/*
 * A bound Android service that takes analytics requests as Messenger messages and forwards them to
 * Google Analytics trackers. Clients bind through onBind, which returns the binder of a Messenger
 * wrapping IncomingMessageHandler, and the message code picks the action. MSG_SET_UP_TAGS must
 * arrive before screen tracking can do anything. It fills activeAnalyticsObjects from
 * SharedVariables.DefaultParams, sends one startup event through each tracker, and then drops the
 * trackers marked "Startup". MSG_TRACK_SCREEN then sends a screen view through every remaining
 * GoogleAnalytics entry, passing the message extras as custom dimensions.
 */
package com.brasavia.android.ModuleClasses.Analytics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.brasavia.android.ModuleClasses.Object.AnalyticsObject;
import com.telsavio.SharedVariables;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class AnalyticsService extends Service {
    /**
     * Set of constants used to identify the various messages received by this service.
     * <p>*/

    public static final int MSG_SET_UP_TAGS = 2;
    /**
     * These values are matched against Message.what in IncomingMessageHandler, so a client must
     * send these exact codes. Any other code falls through to the default Handler behaviour.
     */
    public static final int MSG_TRACK_SCREEN = 5;
    public static final int MSG_TRACK_EVENT = 4;
    public static final int MSG_TRACK_LEGACY = 3;
    public static final int MSG_DEBUG = 1;

    /**
     * Holds the trackers built by setUpAdTags. trackStartup shrinks the list, and trackScreen
     * iterates it. Before setup it is empty, so screen messages send nothing.
     */
    ArrayList<AnalyticsObject> activeAnalyticsObjects = new ArrayList<>();

    class IncomingMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DEBUG:
                    Log.d("D", "AnalyticsService MSG_DEBUG");
                    break;
                case MSG_TRACK_LEGACY:
                    Log.d("D", "AnalyticsService MSG_TRACK_LEGACY");
                    break;
                case MSG_TRACK_EVENT:
                    Log.d("D", "AnalyticsService MSG_TRACK_EVENT");
                    // The event extras are read from the bundle key "extras".
                    trackEvent(msg.getData().getStringArrayList("extras"));
                    break;
                case MSG_TRACK_SCREEN:
                    Log.d("D", "AnalyticsService MSG_TRACK_SCREEN");
                    try {
                        // The bundle needs a "screenName" string and an "extras" string list. Only
                        // UnsupportedEncodingException is caught here, so a missing value reaches
                        // URLDecoder.decode or extras.size() as null and is not caught.
                        trackScreen(msg.getData().getString("screenName"), msg.getData().getStringArrayList("extras"));
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is a charset every Java platform must support, so this branch is
                        // not expected to run.
                        e.printStackTrace();
                    }
                    break;
                case MSG_SET_UP_TAGS:
                    Log.d("D", "AnalyticsService MSG_SET_UP_TAGS");
                    setUpAdTags();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }



    /**
     * Builds the tracker list in a fixed order: first the startup tracker, then one tracker per
     * configured customer account, and finally the startup event. Any exception in these steps is
     * handled by the catch block at the end.
     */
    private void setUpAdTags(){
        try {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            String[] googleAnalyticsAccountsArray = {};
            String googleAnalyticsAccountQuadevia = "";
            if(SharedVariables.DefaultParams.containsKey("googleAnalyticsAccount")) {
                String googleAnalyticsAccounts = SharedVariables.DefaultParams.get("googleAnalyticsAccount");
                Log.d("D", "AnalyticsService client googleAnalyticsAccounts = " + googleAnalyticsAccounts);
                // The comma-separated account list is split without trimming. For example, "A,B"
                // gives two ids, and "A, B" keeps the leading space in the second id.
                googleAnalyticsAccountsArray = googleAnalyticsAccounts.split(",");
            }

            if(SharedVariables.DefaultParams.containsKey("googleAnalyticsAccountQuadevia")) {
                Log.d("D", "AnalyticsService add Quadevia tag object " + googleAnalyticsAccountQuadevia);
                googleAnalyticsAccountQuadevia = SharedVariables.DefaultParams.get("googleAnalyticsAccountQuadevia");

                // The behaviour "Startup" marks this tracker to be removed by trackStartup after
                // it sends the startup event.
                AnalyticsObject quadeviaTracker = new AnalyticsObject("QuadeviaTracker", "GoogleAnalytics", googleAnalyticsAccountQuadevia, "Startup", analytics.newTracker(googleAnalyticsAccountQuadevia));
                activeAnalyticsObjects.add(quadeviaTracker);
            } else {
                Log.d("D", "AnalyticsService unable to add Quadevia Tag, use fallback tag");
                // When the key is absent, a tracker is still created with this fixed id, so the
                // list always gains this first entry.
                AnalyticsObject quadeviaTracker = new AnalyticsObject("QuadeviaTracker", "GoogleAnalytics", "UA-000000-0", "Startup", analytics.newTracker("UA-000000-0"));
                activeAnalyticsObjects.add(quadeviaTracker);
            }

            if(googleAnalyticsAccountsArray.length > 0) {
                for (int i = 0; i < googleAnalyticsAccountsArray.length; i++) {
                    Log.d("D", "AnalyticsService add customer tag object " + String.valueOf(i) + " id = " + googleAnalyticsAccountsArray[i]);
                    // For the value "A,B" this creates customerTracker_0 for "A" and
                    // customerTracker_1 for "B". Both have the behaviour "All", so they stay in
                    // the list for later screen hits.
                    AnalyticsObject customerTracker = new AnalyticsObject("customerTracker_" + String.valueOf(i), "GoogleAnalytics", googleAnalyticsAccountsArray[i], "All", analytics.newTracker(googleAnalyticsAccountsArray[i]));
                    activeAnalyticsObjects.add(customerTracker);
                }
            }else{
                Log.d("D", "AnalyticsService unable to add customer tags, check pSetup");
            }

            // The Quadevia tracker is always added above, so this only fails if the list was
            // cleared elsewhere.
            if(activeAnalyticsObjects.size() > 0){
                Log.d("D", "AnalyticsService done setting up tags activeAnalyticsObjects size = " + String.valueOf(activeAnalyticsObjects.size()) + " call trackStartup ");
                // trackStartup does not read its screenName or extras arguments; it sends a fixed
                // event.
                trackStartup("/Android/startup", new ArrayList<String>());
            }
        }catch (Exception e){
            Log.d("D", "AnalyticsService error, unbind service e = " + e);
            // After a setup failure, this binds the shared connection in SharedVariables and
            // unbinds it right away if bindService reports success.
            boolean isAnalyticsSeviceBound = getApplicationContext().bindService(new Intent(getApplicationContext(), AnalyticsService.class), SharedVariables.mAnalyticsServiceConnection, Context.BIND_AUTO_CREATE);
            Log.d("D", "AnalyticsService Debug trying to unbind service isAnalyticsSeviceBound 1 = " + isAnalyticsSeviceBound);
            if(isAnalyticsSeviceBound){
                Log.d("D", "AnalyticsService Debug unbinding service in Analytics service");
                getApplicationContext().unbindService(SharedVariables.mAnalyticsServiceConnection);
            }
        }
    }

    /**
     * Sends the same startup event through every GoogleAnalytics tracker and removes the "Startup"
     * entries as it goes. Trackers marked "All" stay for later screen hits.
     */
    private void trackStartup(String screenName, ArrayList<String> extras){
        for(int i = 0; i < activeAnalyticsObjects.size(); i++) {
            Log.d("D", "AnalyticsService trackStartup");
            AnalyticsObject currentAnalyticsObject = activeAnalyticsObjects.get(i);
            if(currentAnalyticsObject.getType().equals("GoogleAnalytics")){
                Tracker currentTracker = currentAnalyticsObject.getTrackerObject();
                Log.d("D", "AnalyticsService trackStartup track Event");
                // Custom dimension 1 carries the device model and dimension 7 the fixed text
                // "ePaper".
                currentTracker.send(new HitBuilders.EventBuilder()
                        .setCustomDimension(1, Build.MODEL.toString())
                        .setCustomDimension(7, "ePaper")
                        .setCategory("ePaper")
                        .setAction("startup")
                        .setLabel(null)
                        .build());

                // Startup-only trackers are dropped once the startup event is sent
                if(currentAnalyticsObject.getTrackingBehavior().equals("Startup")){
                    activeAnalyticsObjects.remove(i);
                    // Stepping back keeps the next element from being skipped after the list
                    // shifts left. With [startup, customer0], i=0 sends and removes; i becomes -1
                    // and then 0, so customer0 is still sent.
                    i--;
                }
            }
        }
    }

    private void trackEvent(ArrayList<String> extras){
        for(int i = 0; i < activeAnalyticsObjects.size(); i++) {
            Log.d("D", "AnalyticsService trackEvent");
        }
    }

    /**
     * Sets the decoded screen name on each tracker and then sends a screen view built from extras.
     * Every GoogleAnalytics entry gets its own builder.
     */
    private void trackScreen(String screenName, ArrayList<String> extras) throws UnsupportedEncodingException {
        for(int i = 0; i < activeAnalyticsObjects.size(); i++){
            Log.d("D", "AnalyticsService trackScreen");
            AnalyticsObject currentAnalyticsObject = activeAnalyticsObjects.get(i);
                if(currentAnalyticsObject.getType().equals("GoogleAnalytics")){
                    Tracker currentTracker = currentAnalyticsObject.getTrackerObject();
                    // The name arrives URL-encoded, so "Home%20Page" becomes "Home Page", and "+"
                    // also decodes to a space. The tracker keeps this screen name for the hits it
                    // sends after this one.
                    currentTracker.setScreenName(URLDecoder.decode(screenName, "UTF-8"));
                    HitBuilders.ScreenViewBuilder toSend = getScreenViewBuilder(extras);
                    Log.d("D", "AnalyticsService Debug trackScreen ScreenName = " + URLDecoder.decode(screenName, "UTF-8") + " id = " + currentAnalyticsObject.getId());
                    currentTracker.send(toSend.build());
                }
        }
    }

    /**
     * Extras map by position to custom dimensions starting at 1. For example, ["a","b"] sets
     * dimension 1 to "a" and dimension 2 to "b". A null list throws at extras.size().
     */
    private HitBuilders.ScreenViewBuilder getScreenViewBuilder(ArrayList<String> extras) {
        HitBuilders.ScreenViewBuilder toReturn = new HitBuilders.ScreenViewBuilder();
        for (int i = 0; i < extras.size(); i++) {
            String currentExtra = extras.get(i);
            toReturn.setCustomDimension(i + 1, currentExtra);
        }
        return toReturn;
    }

    /**
     * The handler is created without an explicit Looper, so it uses the looper of the thread that
     * constructs the service. Messages are then handled one at a time, which keeps the list
     * changes in order.
     */
    final Messenger mMessenger = new Messenger(new IncomingMessageHandler()); // Target we publish for clients to send messages to IncomingHandler.

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {

    }
}
