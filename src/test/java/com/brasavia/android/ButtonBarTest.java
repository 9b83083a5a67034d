/*
 * Checks the e-edition's button bar under Robolectric, using the recording web view shadow so
 * every script the activity sends can be looked up afterwards. One test starts a fresh install,
 * clicks buttons by their numeric view ids and reads the titles in the more menu's bottom sheet.
 * The other starts twice and measures the bar's height on the second start.
 */
package com.brasavia.android;

import static com.brasavia.android.EEditionTestSupport.loadedContains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.telsavio.gridview.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EEditionTestSupport.RecordingWebView.class)
public class ButtonBarTest {

    @Test
    public void buttonsOfTheLayoutJsonCallTheirFunctionsAndMoreOpensItsMenu() throws Exception {
        BrasaVia activity = EEditionTestSupport.start("sample_eedition", true); // a first start: the layout JSON comes with the web app download
        View bar = activity.findViewById(R.id.buttonBarContainer);
        // exec/layout/buttonBarBrowsePhone.json: index, pages, search, simple edition, more
        assertNull(bar.findViewById(6));
        // Cleared so the check below sees only what the click sent, not the scripts from startup.
        EEditionTestSupport.RecordingWebView.loaded.clear();
        bar.findViewById(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadedContains("thumbsAction();"));
        bar.findViewById(5).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        GridView items = (GridView) sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        StringBuilder titles = new StringBuilder(); // moreMenuPhone.json
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.append(((MenuItem) items.getAdapter().getItem(i)).getTitle()).append('|');
        }
        assertEquals("Help|Editions|Settings|Download|", titles.toString());
        // Position 3 is the fourth title, Download.
        items.performItemClick(null, 3, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadedContains("openOfflineDialog();")); // downloadEdition asks the web app for the download
    }

    @Test
    public void barHasItsClosedShareOfTheScreenOnALaterStart() throws Exception {
        EEditionTestSupport.start();
        // The first start downloads the web app, and this second one is the later start under
        // test.
        BrasaVia activity = EEditionTestSupport.start();
        View bar = activity.findViewById(R.id.buttonFragment);
        // The expected height is 7% of the container, within one pixel: a 1000 px container gives
        // a 70 px bar.
        assertEquals(activity.findViewById(R.id.fragmentContainer).getHeight() * 0.07f, bar.getHeight(), 1); // resizeFragments("close")
        assertTrue(bar.findViewById(1).getHeight() > 0);
    }
}
