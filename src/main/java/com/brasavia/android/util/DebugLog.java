/*
 * Static switch around android.util.Log: each log method forwards its tag and message to the
 * matching Log level (debug, error, info or warning) only while debugEnabled is true. The flag
 * starts false and is shared process-wide, so nothing is written until a caller runs
 * setDebugEnabled(true).
 */
package com.brasavia.android.util;

import android.util.Log;

/**
 * This class is here to allow logging segregated from the regular logging (when compiling for production). 
 */
public class DebugLog {

	private static boolean debugEnabled = false;
	
	public static boolean getDebugEnabled(){
		return debugEnabled;
	}

    public static void setDebugEnabled(boolean enabled){
        debugEnabled = enabled;
    }

    public static void log(String debugTag, String debugMsg){
        if (debugEnabled){
            Log.d(debugTag, debugMsg);
        }
    }

    public static void logError(String errorTag, String errorMsg){
        if (debugEnabled){
            Log.e(errorTag, errorMsg);
        }
    }

    public static void logInfo(String infoTag, String infoMsg){
        if (debugEnabled){
            Log.i(infoTag, infoMsg);
        }
    }

    public static void logWarning(String warnTag, String warnMsg){
        if (debugEnabled){
            Log.w(warnTag, warnMsg);
        }
    }
}
