/*
 * Runs a bound service that decides when advertisements appear, driven by Message codes that
 * clients send through the Messenger whose binder onBind returns. IncomingMessageHandler handles
 * each incoming message and then calls checkIfShowAd, which re-evaluates every active rule, so
 * even messages that change nothing can still trigger an ad. On MSG_JSON_PARSED, setUpAdsAndRules
 * turns SharedVariables.allAdvertisments into interstitial, banner and in-story objects, fills
 * activeAdRules and starts countdowns through setUpAdTimer. Interstitials are shown by name from
 * nativeInterstitial. Banners are rendered or hidden through SharedFunctions against the activity
 * name last set by MSG_SET_ACTIVE_ACTIVITY.
 */
package com.brasavia.android.ModuleClasses.Advertisements;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.util.Log;

import com.brasavia.android.ModuleClasses.Object.AdvertisementActiveRule;
import com.brasavia.android.ModuleClasses.Object.Advertisements;
import com.brasavia.android.ModuleClasses.SharedFunctions;
import com.telsavio.SharedVariables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AdvertisementService extends Service {

    /*****************************************  Win Ad Variables ***************************************************/

    public boolean ad_Startup = false;

    /**
     * Interstitial ads keyed by ad name; only between_pages ads are stored here, and
     * showAdWithName and the countdown timers look them up by that name.
     */
    Map<String, AdvertisementNativeInterstitial> nativeInterstitial = new HashMap<>();

    /**
     * Banner ads keyed by ad type (article_mode_bottom, instory_top or instory_bottom), not by ad
     * name; MSG_RENDER_AD and MSG_HIDE_AD look up the string they carry in this map. Public and
     * static, so code outside the service can read it directly.
     */
    public static Map<String, AdvertisementNativeBanner> nativeBanner = new HashMap<>();

    /**
     * In-story middle ads, keyed by type like nativeBanner; only instory_middle entries are put
     * here.
     */
    public static Map<String, AdvertisementInStoryMiddle> inStoryMiddle = new HashMap<>();

    /**
     * Rules with a value other than "0" taken from between_pages ads; checkIfShowAd walks this
     * list after every message.
     */
    ArrayList<AdvertisementActiveRule> activeAdRules = new ArrayList<>();

    /**
     * Pending countdown timers; a timer stays here while it repeats and is removed once it
     * finishes without a repeat interval, so cancelTimers and restartTimers act on every timer
     * still in play.
     */
    ArrayList<AdvertisementCountdownTimer> adTimers = new ArrayList<>();


    /*************************************  Internal Ad Service Variables *****************************************/

    int articleViewedBetweenAds = 0;

    /**
     * Becomes true when MSG_ADS_SET_UP reaches the handler, and setUpAdsAndRules sends that
     * message after building the ad objects.
     */
    public static boolean adsSetUp = false;

    /**
     * Makes a startup rule fire at most once per service instance, however many messages follow.
     */
    boolean startUpShown = false;

    /**
     * Activity name last sent with MSG_SET_ACTIVE_ACTIVITY; passed to SharedFunctions when
     * rendering or hiding banners.
     */
    String activeActivity = "";

    /************************************  Message Handler Types ***************************************************/

    public static final int MSG_SAY_HELLO = 1;
    /**
     * Codes read from msg.what in handleMessage; senders must use the same values.
     */
    public static final int MSG_JSON_PARSED = 2;
    public static final int MSG_CANCEL_TIMERS = 3;
    public static final int MSG_RESTART_TIMERS = 4;
    public static final int MSG_UPDATE_CURRENT_SECTION = 7;
    public static final int MSG_UPDATE_CURRENT_PAGE = 8;
    public static final int MSG_UPDATE_ARTICLE_VIEWS = 9;
    public static final int MSG_SET_NEW_TIMER = 10;
    public static final int MSG_APP_STARTUP = 11;
    public static final int MSG_ADS_SET_UP = 12;
    public static final int MSG_RENDER_AD = 13;
    public static final int MSG_HIDE_AD = 14;
    public static final int MSG_SET_ACTIVE_ACTIVITY = 15;

    /**
     * Its binder is what onBind returns, so every message a bound client sends is processed one at
     * a time by IncomingMessageHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingMessageHandler());

    String currentSection;

    class IncomingMessageHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_RENDER_AD:
                    Log.d("D", "Ad Service Debug MSG_RENDER_AD 1");
                    String adName = msg.getData().getString("UpdatedValue");
                    // An empty name skips rendering; the name is looked up in nativeBanner, which
                    // is keyed by ad type.
                    if(!adName.equals("")) {
                        Log.d("D", "Ad Service Debug MSG_RENDER_AD 2");
                        Log.d("D", "Ad Service Debug MSG_RENDER_AD 2.1 adName = " + adName);
                        SharedFunctions.renderNativeBannerFromService(nativeBanner.get(adName), activeActivity);
                    }
                    break;

                case MSG_HIDE_AD:
                    Log.d("D", "Ad Service Debug MSG_HIDE_AD 1");
                    String adToHide = msg.getData().getString("UpdatedValue");
                    // Same lookup as MSG_RENDER_AD, but hides the banner instead.
                    if(!adToHide.equals("")) {
                        Log.d("D", "Ad Service Debug MSG_HIDE_AD 2");
                        Log.d("D", "Ad Service Debug MSG_HIDE_AD 2.1 adToHide = " + adToHide);
                        SharedFunctions.hideNativeBannerFromService(nativeBanner.get(adToHide), activeActivity);
                    }
                    break;

                case MSG_ADS_SET_UP:
                    adsSetUp = true;
                    break;

                case MSG_JSON_PARSED:
                    Log.d("D", "Ad Service Debug JSON IS PARSED, CHECK THE RULES " + SharedVariables.allAdvertisments.size());
                    // Builds ads and rules from the parsed list; the checkIfShowAd call after the
                    // switch then runs with the new rules, so a startup rule can fire at once.
                    setUpAdsAndRules();
                    break;

                case MSG_UPDATE_ARTICLE_VIEWS:
                    // Counted here and compared in checkIfShowAd right after, so the message that
                    // brings the count up to a rule's value is the one that shows the ad.
                    articleViewedBetweenAds++;
                    break;

                // Like MSG_SAY_HELLO, changes no state but still reaches checkIfShowAd below.
                case MSG_UPDATE_CURRENT_SECTION:
                    break;

                case MSG_CANCEL_TIMERS:
                    cancelTimers();
                    break;

                case MSG_RESTART_TIMERS:
                    restartTimers();
                    break;

                case MSG_SET_ACTIVE_ACTIVITY:
                    String activeAct = (String) msg.getData().getString("UpdatedValue");
                    activeActivity = activeAct;
                    break;

                case MSG_SAY_HELLO:

                    break;

                // Unknown codes go to the base Handler, yet checkIfShowAd still runs afterwards.
                default:
                    super.handleMessage(msg);
            }

            // after message is handled - check to see if it should show an Ad
            checkIfShowAd();
        }
    }

    // check if Ad should be shown (happens after each message received)
    private void checkIfShowAd()
    {
        Log.d("D", "Ad Service Debug checkIfShowAd");
        if(activeAdRules.size() == 0) {
            Log.d("D", "Ad Service Debug No Active Rules");
        }
        else {
            // Rules are checked in list order, so one pass can show more than one ad.
            for(int i =0; i < activeAdRules.size(); i++) {

                AdvertisementActiveRule ruleToCheck = activeAdRules.get(i);

                switch(ruleToCheck.getmRuleName()){
                    case "startup":
                        Log.d("D", "Ad Service Debug checkIfShowAd Startup Check");
                        if(startUpShown == false) {
                            startUpShown = true;
                            showAdWithName(ruleToCheck.getmAdName());
                        }

                        break;
                    case "show_after_x_articles":
                        Log.d("D", "Ad Service Debug checkIfShowAd show_after_x_articles ruleToCheck.getmRuleValue() = " + ruleToCheck.getmRuleValue() + " articleViewedBetweenAds = " + articleViewedBetweenAds);
                        // Exact match: with a rule value of "3", the third
                        // MSG_UPDATE_ARTICLE_VIEWS makes the counter 3, the ad shows and the
                        // counter resets to 0, so the next ad needs three more articles. All such
                        // rules share this one counter.
                        if(Integer.parseInt(ruleToCheck.getmRuleValue()) == articleViewedBetweenAds) {
                            Log.d("D", "Ad Service Debug checkIfShowAd show_after_x_articles");
                            showAdWithName(ruleToCheck.getmAdName());
                            articleViewedBetweenAds = 0;
                        }
                        break;
                    case "show_button_after_x_seconds":
                        Log.d("D", "Ad Service Debug show_button_after_x_seconds");
                        // Only logged; no ad is shown for this rule.
                        break;

                    default:
                        // Rule keys such as time_to_show_first also enter activeAdRules when their
                        // value is not "0" and end up here, since setUpAdTimer handles them
                        // instead.
                        Log.d("D", "Ad Service Debug unhandled rule " + ruleToCheck.getmRuleName());
                        break;
                }
            }
        }
    }

    // Advertisements have been parsed from Json - set up native Ad Objects
    private void setUpAdsAndRules()
    {
        // Runs on each MSG_JSON_PARSED; a map entry with the same key as an earlier one is
        // replaced.
        for(int i=0; i < SharedVariables.allAdvertisments.size(); i++) {
            Advertisements currentAd = SharedVariables.allAdvertisments.get(i);
            Log.d("D", "Ad Service Debug setUpAdsAndRules currentAd Name = " + currentAd.getName() + " type = " + currentAd.getType());
            switch(currentAd.getType()) {
                case "startup":
                    Log.d("D", "Ad Service Debug Handle Type Startup - NOT IMPLEMENTED");
                    break;
                case "between_pages":
                    Log.d("D", "Ad Service Debug setUpAdsAndRules currentAd type is between_pages");
                    for(int j=0; j < currentAd.getAdRules().keySet().size(); j++){
                        // A rule whose value is "0" counts as off; each other rule is stored and
                        // the interstitial is recreated under the ad's name, so one instance per
                        // name remains.
                        if(!currentAd.getAdRules().get(currentAd.getAdRules().keySet().toArray()[j]).equals("0")) {
                            Log.d("D", "Ad Service Debug currentAd  " + currentAd.getName() + " Rule = " + currentAd.getAdRules().keySet().toArray()[j] + " Rule Value = " + currentAd.getAdRules().get(currentAd.getAdRules().keySet().toArray()[j]));
                            activeAdRules.add(new AdvertisementActiveRule(currentAd.getName(), currentAd.getAdRules().keySet().toArray()[j].toString(), currentAd.getAdRules().get(currentAd.getAdRules().keySet().toArray()[j]).toString()));
                            nativeInterstitial.put(currentAd.getName(), new AdvertisementNativeInterstitial(this, currentAd));
                        }
                    }
                    // A present, non-blank time_to_show_first schedules the first showing; the
                    // value is in seconds, as setUpAdTimer multiplies it by 1000.
                    if(currentAd.getAdRules().get("time_to_show_first") != null && StringUtils.isNotBlank(currentAd.getAdRules().get("time_to_show_first").toString()) && StringUtils.isNotEmpty(currentAd.getAdRules().get("time_to_show_first").toString())) {
                        Log.d("D", "Ad Service Debug setUpAdsAndRules time_to_show first = " + currentAd.getAdRules().get("time_to_show_first").toString());
                        nativeInterstitial.put(currentAd.getName(), new AdvertisementNativeInterstitial(this, currentAd));
                        Log.d("D", "Ad Service Debug setUpAdsAndRules call setUpAdTimer");
                        setUpAdTimer(currentAd);
                    }
                    break;
                case "article_mode_bottom":
                    Log.d("D", "Ad Service Debug setUpAdsAndRules currentAd type is article_mode_bottom");
                    // Keyed by type rather than name, so a later ad of the same type replaces this
                    // one.
                    nativeBanner.put(currentAd.getType(), new AdvertisementNativeBanner(this, currentAd));
                    Log.d("D", "Ad Service Debug setUpAdsAndRules currentAd type is article_mode_bottom currentAd.getName() = " + currentAd.getName());
                    break;
                case "instory_top":
                    Log.d("D", "Ad Service Debug set flag to enable instory_top");
                    nativeBanner.put(currentAd.getType(), new AdvertisementNativeBanner(this, currentAd));
                    // Besides storing the ad, raises the matching SharedVariables flag;
                    // instory_middle and instory_bottom do the same for their slots.
                    SharedVariables.instory_top = true;
                    break;
                case "instory_middle":
                    Log.d("D", "Ad Service Debug set flag to enable instory_middle");
                    inStoryMiddle.put(currentAd.getType(), new AdvertisementInStoryMiddle(this, currentAd));
                    SharedVariables.instory_middle = true;
                    break;
                case "instory_bottom":
                    Log.d("D", "Ad Service Debug set flag to enable instory_bottom");
                    nativeBanner.put(currentAd.getType(), new AdvertisementNativeBanner(this, currentAd));
                    SharedVariables.instory_bottom = true;
                    break;
                default:
                    Log.d("D", "Ad Service Debug Handle Type UNKNOWN = " + currentAd.getType() + " - NOT IMPLEMENTED");
                    break;
            }
        }
        // Reports completion as MSG_ADS_SET_UP; when this handler receives it, adsSetUp is set.
        SharedFunctions.sendAdvertismentMessage(MSG_ADS_SET_UP, "");
    }

    // if Ad is based on time
    private void setUpAdTimer(final Advertisements currentAd)
    {
        Log.d("D", "Ad Service Debug setUpAdTimer");
        // "5" becomes 5000 ms. The caller has checked that the value is present and non-blank, but
        // a non-numeric value throws NumberFormatException.
        int timeToShow = Integer.parseInt(currentAd.getAdRules().get("time_to_show_first").toString());
        timeToShow = timeToShow * 1000;
        Log.d("D", "Ad Service Debug setUpAdTimer timeToShow = " + timeToShow);
        // A zero delay shows the interstitial at once and keeps no timer.
        if(timeToShow == 0) {
            Log.d("D", "Ad Service Debug setUpAdTimer timeToShow = 0, SHOW THE ADVERTISEMENT");
            nativeInterstitial.get(currentAd.getName()).showAdvertiement();
        }
        else {
            // Counts down the delay with a tick every 500 ms; ticks only log.
            AdvertisementCountdownTimer newCountdownTimer = new AdvertisementCountdownTimer(timeToShow, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.d("D", "Ad Service Debug setUpAdTimer tick millisUntilFinished = " + millisUntilFinished);
                }
                @Override
                public void onFinish() { // the timer is complete - show the Advertisement
                    Log.d("D", "Ad Service Debug setUpAdTimer onFinish");
                    nativeInterstitial.get(currentAd.getName()).showAdvertiement();
                    // Repeats only when time_to_show_after_first is present, non-blank and not
                    // "0"; that value is in minutes, unlike the first delay.
                    if(currentAd.getAdRules().get("time_to_show_after_first") != null && StringUtils.isNotEmpty(currentAd.getAdRules().get("time_to_show_after_first").toString()) && StringUtils.isNotBlank(currentAd.getAdRules().get("time_to_show_after_first").toString()) && !currentAd.getAdRules().get("time_to_show_after_first").toString().equals("0")) {
                        Log.d("D", "Ad Service Debug setUpAdTimer Set New Ad Time");
                        int timeToShowAfterFirst = Integer.parseInt(currentAd.getAdRules().get("time_to_show_after_first").toString());
                        // "2" becomes 120000 ms; the same timer object is reset and started again,
                        // so it keeps its place in adTimers.
                        timeToShowAfterFirst = timeToShowAfterFirst * 60000;
                        this.setMillisInFuture(timeToShowAfterFirst);
                        this.start();
                    }
                    else {
                        // With no repeat interval the timer leaves adTimers, so later restarts
                        // skip it.
                        adTimers.remove(this);
                        Log.d("D", "Ad Service Debug remove ad from adTimers , size = " + adTimers.size());
                        this.cancel();
                    }
                }
            };
            // Keeps what start() returns so cancelTimers, restartTimers and onDestroy can reach
            // it.
            adTimers.add(newCountdownTimer.start()); // save each new timer
        }
    }

    /**
     * Cancels each pending timer but leaves it in adTimers, so restartTimers can start the same
     * objects again.
     */
    private void cancelTimers()
    {
        Log.d("D", "Ad Service Debug cancel Timers");
        for(int i =0; i < adTimers.size(); i++) {
            adTimers.get(i).cancel();
        }
    }

    /**
     * Calls start on each timer in adTimers; whether a timer resumes or runs its full period again
     * depends on AdvertisementCountdownTimer.
     */
    private void restartTimers()
    {
        Log.d("D", "Ad Service Debug restart Timers");
        for(int i =0; i < adTimers.size(); i++) {
            adTimers.get(i).start();
        }
    }

    /**
     * Looks up the interstitial by ad name. If none was set up under that name, get returns null
     * and the resulting exception is caught and logged, so no ad shows and message handling
     * carries on.
     */
    public void showAdWithName(String adName)
    {
        try {
            Log.d("D", "Ad Service Debug showAd WithName = " + adName);
            nativeInterstitial.get(adName).showAdvertiement();
        }
        catch(Exception e) {
            Log.d("D", "Ad Service Debug failure to show Ad " + e);
        }
    }

    @Override
    public void onDestroy() {
        // Stops pending timers so that none of them fires an ad after the service is gone.
        cancelTimers();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Clients reach the service only through messages sent to this binder.
        return mMessenger.getBinder();
    }
}
