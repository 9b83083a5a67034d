/*
 * Checks the app's ADM handling: registering through RSSReaderADM sends the id from ADM to
 * RssServer and stores it under registration_id, and an ADM message becomes a notification whose
 * intent opens MainActivity at the feed. ADMMessageReceiver turns each ADM broadcast into a
 * startService call, and handleNextADMIntent finds that call and runs the handler on the test
 * thread.
 */
package com.telsavio.pushnotification.adm;

import static com.telsavio.gridview.app.RssTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.telsavio.gridview.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.RssServer;

@RunWith(RobolectricTestRunner.class)
public class ADMMessageHandlerTest {

    /** Runs the ADM handler service for the intent the ADM receiver passed on. */
    static void handleNextADMIntent() {
        // Idling the main looper delivers the pending broadcast, so the receiver starts the
        // handler service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app()).getNextStartedService();
        // Other services started meanwhile are skipped; if no handler intent was queued, the null
        // from getNextStartedService ends the loop with a NullPointerException.
        while (!intent.getComponent().getClassName().equals(ADMMessageHandler.class.getName())) {
            intent = shadowOf(app()).getNextStartedService();
        }
        // handleIntent calls onHandleIntent directly, so the handler's work is done when this
        // returns.
        Robolectric.buildIntentService(ADMMessageHandler.class, intent).create().handleIntent();
    }

    @Test
    public void registrationIsReportedToTheServer() throws Exception {
        servers();
        returningUser();
        // Cleared so that index 0 below is this test's registration.
        RssServer.registrations.clear();
        splash(null);
        // The app is started and on the grid before registering.
        startedFor(MainActivity.class);

        RSSReaderADM.getInstance().registerADM(app());
        handleNextADMIntent();
        Map<String, String> registration = RssServer.registrations.get(0);
        assertEquals("adm", registration.get("service"));
        // A new ADM reads the same preferences that startRegister wrote, so it returns the
        // registered id.
        assertEquals(new ADM(app()).getRegistrationId(), registration.get("reg_id"));
        assertEquals(new ADM(app()).getRegistrationId(), app().getSharedPreferences("enter", 0).getString("registration_id", ""));
    }

    @Test
    public void aMessagePostsANotificationThatOpensTheArticle() throws Exception {
        // a message as ADM delivers it, here without the optional md5 checksum
        app().sendBroadcast(new Intent(ADMMessageReceiver.ACTION_RECEIVE).setPackage(app().getPackageName())
                .putExtra("message", "Harbour bridge reopens").putExtra("feedId", "5001"));
        // Runs the handler's onMessage for this broadcast.
        handleNextADMIntent();

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Harbour bridge reopens", shadowOf(notification).getContentTitle().toString());
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("5001", open.getStringExtra("feedId"));
    }
}
