// Stand-in for Amazon Device Messaging (com.amazon.device.messaging.ADM): startRegister makes a
// registration id, keeps it in the app's preferences and delivers it to the app's ADM receiver
// (broadcast ADMMessageReceiver.ACTION_REGISTRATION); getRegistrationId reads it back.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {

    private static final String PREFERENCES = "com.amazon.device.messaging.standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    /** The stand-in is part of the app, so messaging is there on every device. */
    public boolean isSupported() {
        // Always true here, whereas the real ADM answers false on devices that are not Amazon's.
        return true;
    }

    /** The id from the last registration, or null before any. */
    public String getRegistrationId() {
        return preferences().getString(KEY_REGISTRATION_ID, null);
    }

    public void startRegister() {
        String registrationId = "amzn1.adm-registration." + UUID.randomUUID();
        preferences().edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
        context.sendBroadcast(new Intent(ADMMessageReceiver.ACTION_REGISTRATION)
                .setPackage(context.getPackageName())
                .putExtra(ADMMessageReceiver.EXTRA_REGISTRATION_ID, registrationId));
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
