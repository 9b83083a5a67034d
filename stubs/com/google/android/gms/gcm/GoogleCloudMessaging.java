// Stand-in for Google Play services GCM (com.google.android.gms.gcm.GoogleCloudMessaging): register
// hands out a registration id, made once per app run, and records the sender ids asked for.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final List<String> senderIds = new ArrayList<>();
    private String registrationId;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) instance = new GoogleCloudMessaging();
        return instance;
    }

    /**
     * Never blocks or throws here; the real register goes over the network.
     */
    public synchronized String register(String... senderIds) throws IOException {
        this.senderIds.addAll(Arrays.asList(senderIds));
        if (registrationId == null) registrationId = "gcm-" + UUID.randomUUID();
        return registrationId;
    }

    /** Not in the real API: the sender ids register was called with, in order. */
    public synchronized List<String> getRegisteredSenderIds() {
        return new ArrayList<>(senderIds);
    }
}
