/*
 * Drives BrasaVia through back presses, web app messages, connectivity broadcasts and pause/resume
 * cycles. Each time it reads the scripts the activity sends, its preferences and the activities it
 * starts. Every test first starts the activity with its web app page loaded. The login test also
 * runs an OptionPage against EEditionServer, pausing and resuming the reader through the shared
 * controller.
 */
package com.brasavia.android;

import static com.brasavia.android.EEditionTestSupport.last;
import static com.brasavia.android.EEditionTestSupport.loadedContains;
import static com.brasavia.android.EEditionTestSupport.navigate;
import static com.brasavia.android.EEditionTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.EEditionServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EEditionTestSupport.RecordingWebView.class)
public class LifecycleTest {

    @Test
    public void backClosesTheShareWindowThenAsksBeforeLeaving() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        // Marks the share window open, so the first back press closes it instead of asking to
        // leave.
        navigate(activity, "local://shareDialogOpened?lun=61");
        activity.onBackPressed();
        assertTrue(loadedContains("closeShareWin();"));
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit?", shadowOf(exit).getMessage().toString());
        // Declining keeps the activity running, and the next back press opens a fresh exit dialog.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the confirmed exit run before finishing, flushing and the
        // preference are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(loadedContains("cp_flush();"));
        assertTrue(activity.getBrasaViaPreferences().getBoolean("closedFromBackButton", false));
    }

    @Test
    public void webAppHeartbeatIsAnsweredAndCloseReturnsToTheStartScreen() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        BrasaVia.javascriptExecDead = true; // as when the reader comes back from an option page
        // The heartbeat clears the dead flag and is answered as finished for lun 62 with false.
        navigate(activity, "local://xc_heartbeat?lun=62");
        assertFalse(BrasaVia.javascriptExecDead);
        assertTrue(loadedContains("xc_msg_process_finished(62,false)"));
        SharedVariables.isRSSRunning = false; // started from the e-edition's own launcher
        // With isRSSRunning false, closing starts SplashActivity and finishes BrasaVia.
        navigate(activity, "local://closeBrasaVia?lun=63");
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectivityChangesReachTheWebApp() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        // The device loses Wi-Fi, and the broadcast makes the activity read the new state.
        EEditionTestSupport.network(false);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.online);
        assertTrue(last("online = ").contains("online = 0;"));
        EEditionTestSupport.network(true);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.online);
        // last() picks the newest online script, so here it sees 1 even though the earlier 0 is
        // still recorded.
        assertTrue(last("online = ").contains("online = 1;"));
    }

    @Test
    public void unrememberedLoginIsCheckedOnResumeAndEndsAfterTheTimeLimit() throws Exception {
        BrasaVia activity = EEditionTestSupport.start("sample_login", true); // timeLimitNotRememberLoginOnRestart=30
        // Opens the login option page; the activity keeps its intent in optionPageIntent, from
        // which the test builds OptionPage while the reader is paused.
        navigate(activity, "local://xc_openOptionPage?url=" + EEditionTestSupport.enc("eedition/login.php?pSetup=sample_login&machine=127.0.0.1:8080") + "&lun=40");
        ActivityController<BrasaVia> reader = EEditionTestSupport.controller.pause();
        ActivityController<OptionPage> login = Robolectric.buildActivity(OptionPage.class, activity.optionPageIntent).setup();
        OptionPageTest.send(login.get(), "local://setFromKey?key=mustLoginToViewArticle&value=1&lun=43");
        // The login server now accepts this reader and gives it TAUID 1001.
        EEditionServer.addReader("reader@example.com", "secret", "1001");
        // remember=0 makes this an unremembered login, which is the case the time limit is checked
        // against.
        OptionPageTest.send(login.get(), "local://returnFromLogin?pSetup=sample_login&machine=127.0.0.1:8080"
                + "&TAUID=-1&TOKEN=&challenge=&remember=0&username=reader@example.com&password=secret");
        login.pause().stop().destroy();
        assertEquals("1001", activity.prefs.getString("TAUID", ""));
        for (int visit = 0; visit < 2; visit++) { // back from the login page; back after leaving the app, which notes the time
            EEditionTestSupport.RecordingWebView.loaded.clear();
            (visit == 0 ? reader : reader.pause()).resume();
            waitFor(() -> loadedContains("localStorageX.setItem('TAUID',\"1001\")")); // the login server still knows the reader
        }
        long checked = Long.parseLong(activity.prefs.getString("lastTimeChecked", "0"));
        // lastTimeChecked holds seconds, so it is compared with the current time in seconds,
        // within one minute.
        assertEquals(System.currentTimeMillis() / 1000, checked, 60);
        // Moving it 1860 seconds back passes the 30 minute limit, so the next resume ends the
        // login.
        activity.prefs.edit().putString("lastTimeChecked", Long.toString(checked - 31 * 60)).commit(); // 31 minutes earlier
        reader.pause().resume();
        // These are read before the looper idles, so the resume itself resets TAUID to -1 and
        // empties lastActionLoginUrl; the home script is checked only after idling.
        assertEquals("-1", activity.prefs.getString("TAUID", ""));
        assertEquals("", activity.prefs.getString("lastActionLoginUrl", "none"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadedContains("optionPageAction('home');"));
    }
}
