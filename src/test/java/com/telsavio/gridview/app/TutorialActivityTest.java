/*
 * Takes a first reader start through the splash screen against the test servers, checks that the
 * tutorial opens once with its picture pages and closes on skip, then starts again and checks that
 * only MainActivity follows. The two starts share the recorded list of started intents, so it is
 * cleared between them.
 */
package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.RssTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void theFirstStartOfTheReaderShowsTheTutorialOfTheIndexOnce() throws Exception {
        servers();
        // Presets gcmUserDeclined in the "enter" preferences before the splash runs, so this first
        // start is expected to go to the tutorial and not stop at a push question.
        app().getSharedPreferences("enter", 0).edit().putBoolean("gcmUserDeclined", true).commit();
        userMode(SplashActivity.STARTUP_MODE_RSSREADER);
        splash(null);
        Intent intent = startedFor(TutorialActivity.class).get(0);
        // The intent that opens the tutorial must carry initPaywallOnDeath set to true; the
        // default of false makes a missing extra fail.
        assertTrue(intent.getBooleanExtra("initPaywallOnDeath", false));
        startedFor(MainActivity.class);

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        // the phone pictures, then a blank page and the page that closes the tutorial
        assertEquals("[http://127.0.0.1:8080/rss/img/phone/home.png, http://127.0.0.1:8080/rss/img/phone/article.png]",
                ((TutorialPagerAdapter) tutorial.vp.getAdapter()).pageResources.toString());
        // Two picture pages plus the two extra pages give four.
        assertEquals(4, tutorial.vp.getAdapter().getCount());
        tutorial.findViewById(R.id.skipButton).performClick();
        // Skip closes the activity directly.
        assertTrue(tutorial.isFinishing());

        // the next start goes straight to the grid
        started.clear();
        // The list still held the first start's intents until it was cleared just above, so the
        // loop below sees only the second start.
        splash(null);
        startedFor(MainActivity.class);
        // Every intent of the second start is checked, not just the first one.
        for (Intent i : started) assertNotEquals(TutorialActivity.class.getName(), i.getComponent().getClassName());
    }
}
