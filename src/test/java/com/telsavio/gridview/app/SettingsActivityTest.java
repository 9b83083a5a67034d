package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.MainActivityTest.openDrawerItem;
import static com.telsavio.gridview.app.RssTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.app.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void choicesInTheSettingsTakeEffect() throws Exception {
        MainActivity main = reader();
        openDrawerItem(main, "Settings");
        // The settings screen is built from the intent that the drawer row started.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, startedFor(SettingsActivity.class).get(0)).setup();

        // the publisher's "powered by" link from the default parameters
        Button poweredBy = (Button) settings.get().findViewById(R.id.poweredBy);
        assertEquals("Sample Media", poweredBy.getText().toString());
        poweredBy.performClick();
        // WebActivity receives the link in its URLTOLOAD extra.
        assertEquals("http://127.0.0.1:8080/rss/pages/about.html", startedFor(WebActivity.class).get(0).getStringExtra("URLTOLOAD"));

        // the list layout: the grid is shown again as a list when the user comes back
        settings.get().findViewById(R.id.layoutTypeList).performClick();
        settings.pause();
        // The settings are paused first, as when the user leaves them. The grid then reads the
        // layout choice again on resume.
        readerController.pause().resume();
        waitFor(() -> main.gridViewAdapter instanceof ListAdapter);
        // The list shows the same four feed items as the grid.
        assertEquals(4, main.items.size());

        // the start-up mode: the server starts the reader, the user's choice the e-edition
        app().getSharedPreferences("enter2", 0).edit().remove("startupModeUserDefined").remove("startupMode").commit();
        settings.get().findViewById(R.id.startupBrasaVia).performClick();
        // Only the intents of this new start are counted: exactly one e-edition.
        started.clear();
        splash(null);
        assertEquals(1, startedFor(BrasaVia.class).size());
    }
}
