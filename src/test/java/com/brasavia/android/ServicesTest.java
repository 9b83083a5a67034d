/*
 * Follows one reader from the grid app into the e-Edition and back, checking the services bound by
 * bindServices along the way. services[0] records the active activity and services[1] holds the
 * analytics objects; both are private fields read through reflection. Each activity is built from
 * the intent its predecessor started (splash to MainActivity, drawer item to BrasaVia), so the
 * test uses the app's real navigation path. Hits are then checked on the newer Tracker and on the
 * older GoogleAnalyticsTracker.
 */
package com.brasavia.android;

import static com.brasavia.android.EEditionTestSupport.navigate;
import static com.telsavio.gridview.app.RssTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;

import com.brasavia.android.ModuleClasses.Object.AnalyticsObject;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.analytics.Tracker;
import com.telsavio.gridview.app.MainActivity;
import com.telsavio.gridview.app.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EEditionTestSupport.RecordingWebView.class)
public class ServicesTest {

    @Test
    public void theReadersMessagesReachTheAdAndAnalyticsServicesOnTheWayToTheEEditionAndBack() throws Exception {
        Service[] services = bindServices();
        servers();
        returningUser();
        splash(null);
        // Uses the intent that the splash actually started, so MainActivity sees what a real
        // launch passes it.
        ActivityController<MainActivity> grid = Robolectric.buildActivity(MainActivity.class, startedFor(MainActivity.class).get(0)).setup();
        MainActivity main = grid.get();
        // The service learns the active activity asynchronously, hence the wait.
        waitFor(() -> "RSS".equals(ReflectionHelpers.getField(services[0], "activeActivity")));

        // the grid's e-Edition item; the e-edition sets up a tracker for the publication's account
        EEditionTestSupport.network(true);
        MainActivityTest.openDrawerItem(main, "e-Edition");
        ActivityController<BrasaVia> eEdition = Robolectric.buildActivity(BrasaVia.class, startedFor(BrasaVia.class).get(0));
        // Called on the activity built but not yet created, before setup runs its lifecycle.
        EEditionTestSupport.sandboxClassLoader(eEdition.get().getResources());
        BrasaVia activity = eEdition.setup().get();
        List<AnalyticsObject> trackers = ReflectionHelpers.getField(services[1], "activeAnalyticsObjects");
        // The tracker is set up asynchronously after the e-edition starts.
        waitFor(() -> trackers.size() == 1);
        assertEquals("UA-0000-1", trackers.get(0).getId());

        Tracker account = trackers.get(0).getTrackerObject();
        navigate(activity, "local://xc_sendPathToGoogleAnalytics?label=B1&date=20240105&edition=Main&mode=browse&title=Front&lun=60");
        // The first hit, the start-up event, is sent before the page read, so the page read is the
        // second hit.
        waitFor(() -> account.getSentHits().size() == 2);
        // the start-up event, then the page read
        assertEquals("startup", account.getSentHits().get(0).get("&ea"));
        Map<String, String> read = account.getSentHits().get(1);
        assertEquals("screenview", read.get("&t"));
        // The path is built from the command's date, edition and label; mode=browse comes out as
        // the "scrolled" segment.
        assertEquals("/AndroidPhone/20240105/Main/scrolled/B1", read.get("&cd"));
        // The older tracker gets the same path under a second account id; each recorded view is an
        // array of account id and path.
        assertTrue(GoogleAnalyticsTracker.getInstance().getTrackedPageViews().stream()
                .anyMatch(v -> v[0].equals("UA-0000-2") && v[1].equals("/AndroidPhone/20240105/Main/scrolled/B1")));

        // closed, the e-edition gives the screen back to the grid
        navigate(activity, "local://closeBrasaVia?lun=63");
        assertTrue(activity.isFinishing());
        // Closing the e-edition finishes it without starting anything, so the grid underneath
        // comes back.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }
}
