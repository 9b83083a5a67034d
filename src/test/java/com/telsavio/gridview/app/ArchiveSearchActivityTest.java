/*
 * Checks that the archive search screen, opened from the reader's drawer, loads exactly one search
 * URL when Enter is pressed in its search bar. Every URL whose loading starts in the results
 * WebView is recorded, so a search fired on both key down and key up would show up as a second
 * entry in the list.
 */
package com.telsavio.gridview.app;

import static com.telsavio.gridview.app.MainActivityTest.openDrawerItem;
import static com.telsavio.gridview.app.RssTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArchiveSearchActivityTest {

    @Test
    public void enterSearchesTheArchiveOfTheSettingsOnce() throws Exception {
        MainActivity main = reader();
        openDrawerItem(main, "Archive search");
        // The drawer tap only records the intent. startedFor collects that intent so Robolectric
        // can build the search screen from it.
        ArchiveSearchActivity search = Robolectric.buildActivity(ArchiveSearchActivity.class, startedFor(ArchiveSearchActivity.class).get(0)).setup().get();
        WebView results = (WebView) search.findViewById(R.id.archiveSearchWebView);
        List<String> loads = new ArrayList<>();
        // The client is set after setup, so only loads that start from here on are recorded.
        results.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loads.add(url);
            }
        });
        shadowOf(results).performSuccessfulPageLoadClientCallbacks();
        EditText box = (EditText) search.findViewById(R.id.searchBarText);
        box.requestFocus();
        box.setText("harbour bridge");

        // Both halves of the key press are sent. The assertion expects a single load, so the
        // search may fire on only one of them.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Runs the work that the key handling posted to the main looper before the recorded loads
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The space in the query is percent-encoded as %20, and the fixed pair x=0&y=0 follows the
        // query.
        assertEquals("[http://127.0.0.1:8080/rss/search.php?t=article&q=harbour%20bridge&x=0&y=0]", loads.toString());
    }
}
