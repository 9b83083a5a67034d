/*
 * Forwards each incoming push broadcast to RSSReaderNotification by retargeting the same intent,
 * extras included, as a new-task activity start, then reports RESULT_OK to the broadcast sender.
 */
package com.telsavio.pushnotification.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.brasavia.android.util.DebugLog;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.log("D","NotificationDebug reached GcmBroadcastReceiver.onReceive, starting activity");
		
		ComponentName comp = new ComponentName(context.getPackageName(), RSSReaderNotification.class.getName());
        intent.setComponent(comp);
        // The context handed to a receiver is not an Activity, so starting an activity from it
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        
		setResultCode(Activity.RESULT_OK);
		
	}

}
