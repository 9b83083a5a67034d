/*
 * Robolectric checks of SplashActivity's start-up, using the RssTestSupport helpers imported
 * statically: servers, returningUser, splash, startedFor, waitFor, drainTasks and reader. A start
 * reads the publication's settings and index from LocalServer, keeps them in shared preferences
 * and SharedVariables, and then chooses the activity to start. Other cases cover an index entry
 * with a list of strings, a start with no network, and a new user's answer to the push question.
 * Because tasks and recorded starts are shared across a run, several cases clear started or drain
 * the pending tasks between starts.
 */
package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.RssTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brasavia.android.BrasaVia;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.model.indexItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.LocalServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startOpensTheRssReaderWhenTheServerOffersBothReaders() throws Exception {
        servers();
        returningUser();
        SplashActivity splash = splash(null);

        startedFor(MainActivity.class);
        assertTrue(splash.isFinishing());
        SharedPreferences modes = app().getSharedPreferences("SplashActivity", 0);
        // The chosen mode and paper are kept in the SplashActivity preferences for later starts.
        assertEquals("rssreader", modes.getString("startupMode", ""));
        assertEquals("sample", modes.getString("paperName", ""));
        // the settings file and the index were read on the way
        SharedPreferences cfg = app().getSharedPreferences("enter2", 0);
        assertEquals("http://127.0.0.1:8080/rss/feed.zip", cfg.getString("DbPath", ""));
        // Each index entry is stored under its name as kind,action,name; for Sports that gives
        // section,showArticles,Sports.
        assertEquals("section,showArticles,Sports", cfg.getString("Sports", ""));
        List<String> names = new ArrayList<>();
        for (indexItem item : SharedVariables.indexItems) names.add(item.getName());
        // Ten entries are kept in index order.
        assertEquals("[Home, News, Sports, Favorites, More, Archive search, Send us a photo, e-Edition, Offers, Settings]", names.toString());
        assertEquals("[http://127.0.0.1:8080/rss/img/phone/home.png, http://127.0.0.1:8080/rss/img/phone/article.png]",
                SharedVariables.phoneTutorialImages.toString());
        // the landing page of the publication's layout
        waitFor(() -> "http://127.0.0.1:8080/rss/pages/welcome.html".equals(cfg.getString("landingPageURL", "")));
    }

    @Test
    public void anIndexEntryWithAListOfStringsStillStartsTheReader() throws Exception {
        servers();
        returningUser();
        byte[] index = Files.readAllBytes(new File(LocalServer.www(), "rss/index.xml").toPath());
        // Adds a regions key holding an array of strings to the News entry.
        String listed = new String(index, StandardCharsets.UTF_8).replaceFirst("<string>News</string>\n</dict>",
                "<string>News</string>\n<key>regions</key>\n<array>\n<string>North</string>\n<string>South</string>\n</array>\n</dict>");
        // The route replacement lasts past this case, so the finally block restores the original
        // index for later ones.
        LocalServer.route("/rss/index.xml", ex -> LocalServer.send(ex, 200, "text/xml", listed.getBytes(StandardCharsets.UTF_8)));
        try {
            splash(null);
            startedFor(MainActivity.class);
        } finally {
            LocalServer.route("/rss/index.xml", ex -> LocalServer.send(ex, 200, "text/xml", index));
        }
        assertEquals("section,showArticles,News", app().getSharedPreferences("enter2", 0).getString("News", ""));
        // The entry with the array is still stored as before, and the count stays at 10.
        assertEquals(10, SharedVariables.indexItems.size());
    }

    @Test
    public void offlineTheReaderStartsOnlyFromTheFeedOfAnEarlierRun() throws Exception {
        servers();
        returningUser();
        userMode(SplashActivity.STARTUP_MODE_RSSREADER);
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored for the online start below.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the start counts as offline.
        shadowOf(network).setActiveNetworkInfo(null);

        // nothing downloaded yet: the start is given up and the e-edition opens with what it has
        splash(null);
        Intent eEdition = startedFor(BrasaVia.class).get(0);
        assertTrue(eEdition.getBooleanExtra("offline", false));
        assertEquals("Unable to reach server, \nPlease check your connectivity.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        drainTasks();
        // Once the pending tasks are drained, the e-edition is still the only start, so nothing
        // else is launched later.
        assertEquals(1, started.size());

        // after a start online, the feed kept then is shown without a download
        shadowOf(network).setActiveNetworkInfo(online);
        MainActivity first = reader();
        File feed = new File(first.getFilesDir(), "feed.db");
        // Setting a fixed time lets the check at the end show that the offline start did not
        // rewrite the feed.
        feed.setLastModified(1000000L);
        shadowOf(network).setActiveNetworkInfo(null);
        started.clear();
        splash(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class, startedFor(MainActivity.class).get(0)).setup().get();
        // The offline reader fills its four items from the kept feed.
        waitFor(() -> offline.items.size() == 4);
        assertEquals(1000000L, feed.lastModified());
    }

    @Test
    public void theSplashWaitsForANewUsersAnswerToThePushQuestionAndKeepsIt() throws Exception {
        servers();
        for (int answer : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            SharedPreferences user = app().getSharedPreferences("enter", 0);
            // Clearing the user's preferences makes the user new, while marking the tutorial as
            // shown leaves only the push question.
            user.edit().clear().putBoolean("tutorialShown", true).commit();
            started.clear();
            SplashActivity splash = splash(null);
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Would you like to receive notifications when new editions are available?", shadowOf(question).getMessage().toString());
            // every other start-up task is done: the splash still waits for the answer
            waitFor(() -> (SplashActivity.startupTasksComplete | SplashActivity.STARTUP_TASK_SETUP_GCM) == SplashActivity.STARTUP_TASK_ALL_COMPLETE);
            // Three sleep periods give a waiting splash enough time to have finished if it did not
            // wait for the answer.
            Thread.sleep(3 * SplashActivity.STARTUP_TASK_SLEEP_TIME);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(splash.isFinishing());

            question.getButton(answer).performClick();
            startedFor(MainActivity.class);
            assertEquals(answer == AlertDialog.BUTTON_POSITIVE, user.getBoolean("gcmUserEnabled", false));
            // Each answer sets exactly one of the two flags.
            assertEquals(answer == AlertDialog.BUTTON_NEGATIVE, user.getBoolean("gcmUserDeclined", false));

            // the next start asks no more
            drainTasks();
            AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
            started.clear();
            splash(null);
            startedFor(MainActivity.class);
            // The next start shows no new dialog, so the latest one is still the same object.
            assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
