package com.telsavio.gridview.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.brasavia.android.ModuleClasses.Advertisements.AdvertisementService;
import com.brasavia.android.ModuleClasses.Analytics.AnalyticsService;
import com.telsavio.SharedVariables;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.EEditionServer;
import standin.RssServer;

/** Starts the RSS reader as its launcher does, against the local stand-in servers. */
public class RssTestSupport {

    /** Every activity intent started so far in this test, oldest first. */
    public static final List<Intent> started = new ArrayList<>();
    /** The lifecycle of the grid that reader() started. */
    public static ActivityController<MainActivity> readerController;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void servers() throws Exception {
        RssServer.register();
        EEditionServer.register();
        // The list is static, so it is emptied here, where each scenario starts, so that intents
        // from an earlier start never satisfy startedFor.
        started.clear();
    }

    /**
     * The host's part of the two services that the app binds: each is created and answers bindService with its own
     * binder (Robolectric answers with a null one), so that SharedFunctions' messages reach their handlers.
     * Returns the AdvertisementService and the AnalyticsService.
     */
    public static Service[] bindServices() {
        Service[] services = {Robolectric.setupService(AdvertisementService.class), Robolectric.setupService(AnalyticsService.class)};
        for (Service service : services) {
            Intent intent = new Intent(app(), service.getClass());
            // Registers the service's own binder for this intent, so bindService hands it to the
            // app instead of a null one.
            shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        }
        ((SharedVariables) app()).onCreate(); // the app binds them again, as it does when it starts
        return services;
    }

    /** A user who answered the push question (no) and saw the tutorial on an earlier run. */
    public static void returningUser() {
        // commit rather than apply, so the answers are written before the splash is built.
        app().getSharedPreferences("enter", 0).edit().putBoolean("gcmUserDeclined", true).putBoolean("tutorialShown", true).commit();
    }

    /** The start-up mode chosen in the settings. */
    public static void userMode(String mode) {
        app().getSharedPreferences("enter2", 0).edit().putString("startupMode", mode).putBoolean("startupModeUserDefined", true).commit();
    }

    public static SplashActivity splash(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** The intents started for this activity class, waiting until there is one. */
    public static List<Intent> startedFor(Class<? extends Activity> activity) throws InterruptedException {
        List<Intent> found = new ArrayList<>();
        waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so every one is kept in
            // started for later calls.
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) started.add(i);
            // found is rebuilt on each poll, so it holds every match so far, oldest first, not
            // only the new ones.
            found.clear();
            for (Intent i : started) {
                // Intents without an explicit component never match.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) found.add(i);
            }
            return !found.isEmpty();
        });
        return found;
    }

    /** The grid, started by the launcher in the user's RSS mode, once it shows the downloaded feed. */
    public static MainActivity reader() throws Exception {
        servers();
        returningUser();
        userMode(SplashActivity.STARTUP_MODE_RSSREADER);
        splash(null);
        // The grid is built from the intent that the splash started, with its extras.
        Intent intent = startedFor(MainActivity.class).get(0);
        readerController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = readerController.get();
        // The adapter is set and the items are filled only once the feed has been downloaded and
        // read.
        waitFor(() -> main.gridViewAdapter != null && !main.items.isEmpty());
        return main;
    }

    /** Waits until every start-up task queued so far has run. */
    public static void drainTasks() throws InterruptedException {
        // AsyncTask.execute runs its tasks one at a time in order, so the marker's doInBackground
        // runs only after every task queued before it. The second round catches tasks that were
        // queued when those results reached the main looper.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AtomicBoolean done = new AtomicBoolean();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    done.set(true);
                    return null;
                }
            }.execute();
            waitFor(done::get);
        }
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fails the test with "timed out" after 20 s. The main looper is idled on every 20 ms poll
        // so that posted results are delivered.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
