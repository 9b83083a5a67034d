package com.brasavia.android;

import static com.brasavia.android.EEditionTestSupport.enc;
import static com.brasavia.android.EEditionTestSupport.navigate;
import static com.brasavia.android.EEditionTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brasavia.android.extra.ExtraGallery;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.PrintDialogActivity;
import com.telsavio.gridview.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EEditionTestSupport.RecordingWebView.class)
public class MediaAndLinksTest {

    /** The next activity started, once a background download has started it. */
    private static Intent nextStarted(BrasaVia activity) throws Exception {
        // A one-element array lets the lambda keep the intent it found; waitFor polls every 20 ms
        // for up to 30 seconds until an activity has started.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void shareButtonSendsTheArticlesShareLink() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        // Downloads the sample issue first, since showArticle names page 3 of that issue.
        EEditionTestSupport.downloadIssue(activity, EEditionTestSupport.ISSUE, "-1");
        navigate(activity, "local://showArticle?issue=20240105&filename=p003&pageid=3&xmlid=1&lun=50");
        // View id 4 on the bar is the share button.
        activity.findViewById(R.id.buttonBarContainer).findViewById(4).performClick();
        Intent send = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the article's headline followed by its share link on the local server.
        assertTrue(text, text.startsWith("United win the derby http://127.0.0.1:8080/publink.php?shareid="));
        assertEquals("From the Sample Daily", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void printGivesTheArticleToThePrintActivity() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        navigate(activity, "local://xc_printContent?html=" + enc("<h1>River bridge opens</h1>") + "&title=" + enc("River bridge opens") + "&lun=51");
        Intent print = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrintDialogActivity.class.getName(), print.getComponent().getClassName());
        assertEquals("River bridge opens", print.getStringExtra("title"));
        // The HTML is written to a file whose path is the intent's data, and trim ignores any
        // whitespace around it.
        assertEquals("<h1>River bridge opens</h1>", HelperFileUtil.readFile(new File(print.getData().getPath()).getPath()).trim());
        assertTrue(EEditionTestSupport.loadedContains("xc_msg_process_finished(51,false)"));
    }

    @Test
    public void galleryOpensWithTheDownloadedPictures() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        navigate(activity, "local://xc_setIssuePath?path=" + enc("/" + EEditionTestSupport.DIR) + "&lun=3");
        navigate(activity, "local://xc_showGallery?jsonGallery=" + enc(LocalServer.BASE + "/eedition/gallery.json") + "&lun=52");
        Intent intent = nextStarted(activity);
        ExtraGallery gallery = Robolectric.buildActivity(ExtraGallery.class, intent).setup().get();
        // Idling lets the gallery show its first caption before the caption is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Crowds on the new bridge", ((TextView) gallery.findViewById(R.id.caption_text)).getText().toString());
    }

    @Test
    public void webLinkOpensInTheInAppBrowser() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        String help = LocalServer.BASE + "/eedition/webapp/code/pages/help.html";
        navigate(activity, help);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(help, intent.getStringExtra("URLTOLOAD"));
        InAppBrowser browser = Robolectric.buildActivity(InAppBrowser.class, intent).setup().get();
        // The browser loads that same URL into its own web view.
        assertEquals(help, shadowOf((android.webkit.WebView) browser.findViewById(R.id.inAppWebview)).getLastLoadedUrl());
    }
}
