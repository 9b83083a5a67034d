/*
 * Configures a BaronWebConnector for Android by packing host names, keystore key and secret, a
 * fixed API version and the user agent into BaronWebApiDetails. It also supplies a Logger that
 * sends the parent's log messages to the Android log under one tag.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import android.util.Log;

/*
 * This adds no functionality over the parent class, just minor interfacing to the API
 */

public class AndroidBaronWebConnector extends BaronWebConnector
{

    private static final String TAG = "BaronWx:API";
    
    /**
     * Passed as the API version to every connector built here, inserted just before the user
     * agent.
     */
    private static final String apiVersion = "v1";
    
    /**
     * Maps the connector's numeric levels to Android priorities: 0 becomes DEBUG, 2 becomes ERROR,
     * and any other value, 1 included, becomes INFO.
     */
    static void Log(int level, String msg)
    {
        int radLevel;
        switch (level)
        {
        case 0:
            radLevel = Log.DEBUG;
            break;

        case 2:
            radLevel = Log.ERROR;
            break;

        default:
            radLevel = Log.INFO;
        }

        android.util.Log.println(radLevel, TAG, msg);
    }
    
    public AndroidBaronWebConnector(BaronWebConnector.AuthStore authStore,
                                    String hostName,
                                    String alertsHostName,
                                    String mobileHostName,
                                    String keystoreHostName,
                                    String ugcHostName,
                                    String mapsHostName,
                                    String keystoreAppKey,
                                    String keystoreOpenSecret,
                                    String userAgent)
    {
        // Constructor arguments are passed through in the order received, so BaronWebApiDetails
        // must expect that same sequence.
        super( authStore,
               new
                   BaronWebConnector.BaronWebApiDetails(
                                                        hostName,
                                                        alertsHostName,
                                                        mobileHostName,
                                                        keystoreHostName,
                                                        ugcHostName,
                                                        mapsHostName,
                                                        keystoreAppKey,
                                                        keystoreOpenSecret,
                                                        apiVersion,
                                                        userAgent),
               new
                   BaronWebConnector.Logger() {
                       @Override
                       public void log(int level, String msg)
                       {
                           // Forwards each message with its level unchanged; the mapping happens
                           // in the static Log method.
                           AndroidBaronWebConnector.Log(level,msg);
                       }
                   } );
    }
}
