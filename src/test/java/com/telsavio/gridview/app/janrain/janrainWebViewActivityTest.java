/*
 * Opens an article from the reader grid, taps its comment button and checks that the comments
 * activity gets article id 5001. It then checks that the activity loads the phone comments page,
 * with the app, client, sign-in and site parameters in its query string.
 */
package com.telsavio.gridview.app.janrain;

import static com.telsavio.gridview.app.MainActivityTest.tapCell;
import static com.telsavio.gridview.app.RssTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.telsavio.gridview.app.MainActivity;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.ReadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class janrainWebViewActivityTest {

    @Test
    public void theCommentsButtonShowsTheCommentsPageOfTheArticle() throws Exception {
        MainActivity main = reader();
        tapCell(main, "Harbour bridge reopens after repairs");
        // Tapping an article starts ReadingActivity for a result, so its intent is read with
        // getNextStartedActivityForResult, not getNextStartedActivity.
        ReadingActivity reading = Robolectric.buildActivity(ReadingActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // viewPager is a static field of ReadingActivity, and the page for position 0 is found by
        // its tag 0.
        ReadingActivity.viewPager.findViewWithTag(0).findViewById(R.id.commentButtonPhone).performClick();
        Intent intent = shadowOf(reading).getNextStartedActivity();
        // The id travels as a string extra, "5001", not a number.
        assertEquals("5001", intent.getStringExtra("articleID"));

        // The comments activity is built from the exact intent the button started.
        janrainWebViewActivity comments = Robolectric.buildActivity(janrainWebViewActivity.class, intent).setup().get();
        // a phone gets the narrow page
        assertEquals("http://127.0.0.1:8080/rss/comments/index-php-phone.php?appurl=http://127.0.0.1:8080/rss/&appid=sampleapp"
                        + "&clientID=sampleclient&articleID=5001&loadsecureURL=http://127.0.0.1:8080/rss/comments/signin.html"
                        + "&loadURL=http://127.0.0.1:8080/rss/comments/&siteId=sample",
                shadowOf((WebView) comments.findViewById(R.id.lazyWebView)).getLastLoadedUrl());
    }
}
