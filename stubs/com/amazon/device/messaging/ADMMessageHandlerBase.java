// Stand-in for Amazon Device Messaging (com.amazon.device.messaging.ADMMessageHandlerBase): the
// service the app's ADM receiver starts; it sorts each intent into the app's callbacks.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    protected ADMMessageHandlerBase(String name) {
        super(name);
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String error);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (ADMMessageReceiver.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(intent);
        } else if (ADMMessageReceiver.ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.hasExtra(ADMMessageReceiver.EXTRA_ERROR)) {
                onRegistrationError(intent.getStringExtra(ADMMessageReceiver.EXTRA_ERROR));
            } else if (intent.hasExtra(ADMMessageReceiver.EXTRA_UNREGISTERED)) {
                onUnregistered(intent.getStringExtra(ADMMessageReceiver.EXTRA_UNREGISTERED));
            } else {
                onRegistered(intent.getStringExtra(ADMMessageReceiver.EXTRA_REGISTRATION_ID));
            }
        }
    }
}
