/*
 * Checks push over GCM. Answering yes to the push question on a first start registers the device
 * with RssServer and still starts MainActivity exactly once. A breakingnews message starts
 * RSSReaderNotification, which posts a notification that opens SplashActivity in rssreader mode at
 * feed 5001.
 */
package com.telsavio.pushnotification.gcm;

import static com.telsavio.gridview.app.RssTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.telsavio.gridview.app.MainActivity;
import com.telsavio.gridview.app.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import standin.RssServer;

@RunWith(RobolectricTestRunner.class)
public class RSSReaderGCMTest {

    @Test
    public void yesToThePushQuestionRegistersTheDeviceAndStartsTheReaderOnce() throws Exception {
        servers();
        // Presets tutorialShown, unlike the tutorial test, so this start is expected to show the
        // push question clicked below, not the tutorial.
        app().getSharedPreferences("enter", 0).edit().putBoolean("tutorialShown", true).commit();
        userMode(SplashActivity.STARTUP_MODE_RSSREADER);
        // Cleared so that index 0 below is this start's registration.
        RssServer.registrations.clear();
        splash(null);
        // Clicks yes on the most recent dialog the splash showed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        startedFor(MainActivity.class);
        // Registration reaches the server from another thread, so this polls until RssServer has
        // recorded one.
        waitFor(() -> !RssServer.registrations.isEmpty());
        // Letting pending tasks finish before counting means a second MainActivity start from a
        // late task would be caught.
        drainTasks();
        assertEquals(1, startedFor(MainActivity.class).size());
        Map<String, String> registration = RssServer.registrations.get(0);
        assertEquals("gcm", registration.get("service"));
        assertEquals("sample_android", registration.get("pSetup"));
        assertEquals(app().getPackageName(), registration.get("package_id"));
        assertEquals(app().getSharedPreferences("enter", 0).getString("registration_id", ""), registration.get("reg_id"));
        // machine_id must be RSSReaderGCM.md5 of the device's ANDROID_ID.
        assertEquals(RSSReaderGCM.md5(Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID)), registration.get("machine_id"));
    }

    @Test
    public void aBreakingNewsPushPostsANotificationThatOpensTheReaderAtTheArticle() throws Exception {
        servers();
        app().getSharedPreferences("enter", 0).edit().putBoolean("gcmUserEnabled", true).commit();
        // The message is a query string carrying the title as t and the feed id.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
                .putExtra("type", "breakingnews").putExtra("message", "t=Harbour bridge reopens&feedId=5001"));
        // Delivers the broadcast; the app's receiver is expected to start RSSReaderNotification.
        shadowOf(Looper.getMainLooper()).idle();
        // Building that activity runs its setup, which posts the notification.
        Robolectric.buildActivity(RSSReaderNotification.class, startedFor(RSSReaderNotification.class).get(0)).setup();

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The title here is the notification's content text, not its content title as in the ADM
        // test.
        assertEquals("Harbour bridge reopens", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // Opening goes through SplashActivity, which needs startupMode and feedId to reach the
        // article.
        assertEquals("rssreader", open.getStringExtra("startupMode"));
        assertEquals("5001", open.getStringExtra("feedId"));
    }
}
