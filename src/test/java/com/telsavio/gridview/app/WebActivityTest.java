/*
 * Taps a link cell in the reader grid and checks that WebActivity loads the partner page. When
 * that page follows a PDF link, the activity hands the URL to another app as ACTION_VIEW and
 * closes. A mailto URL given directly in URLTOLOAD is passed on as a mail intent carrying the
 * address, and that activity closes too.
 */
package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.MainActivityTest.tapCell;
import static com.telsavio.gridview.app.RssTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void aLinkCellOpensItsPageAndAPdfGoesToAnotherApp() throws Exception {
        // reader() returns the grid's MainActivity, and tapCell, shared with MainActivityTest,
        // taps the cell with this title.
        MainActivity main = reader();
        tapCell(main, "This week's offers");
        // The tap only records an intent, so the activity is built here from the first recorded
        // WebActivity intent.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, startedFor(WebActivity.class).get(0)).setup().get();
        WebView page = (WebView) web.findViewById(R.id.lazyWebView);
        assertEquals("http://127.0.0.1:8080/rss/pages/partner.html", shadowOf(page).getLastLoadedUrl());

        // the page's link to the full list
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:8080/rss/pages/offers.pdf");
        // getNextStartedActivity gives the next intent started from this activity, here the viewer
        // for the PDF.
        Intent viewer = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://127.0.0.1:8080/rss/pages/offers.pdf", viewer.getDataString());
        assertTrue(web.isFinishing());

        // a mail link hands its address to a mail app and closes the empty page
        WebActivity mail = Robolectric.buildActivity(WebActivity.class,
                new Intent(app(), WebActivity.class).putExtra("URLTOLOAD", "mailto:desk@example.com")).setup().get();
        // The started intent carries the mail intent inside EXTRA_INTENT, so the address is read
        // from that inner intent.
        Intent send = shadowOf(mail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"desk@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.isFinishing());
    }
}
