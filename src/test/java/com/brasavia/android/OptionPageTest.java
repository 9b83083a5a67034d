package com.brasavia.android;

import static com.brasavia.android.EEditionTestSupport.navigate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.EEditionServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EEditionTestSupport.RecordingWebView.class)
public class OptionPageTest {

    /** The web app's optionPageAction('home'): the option page activity with the server's login page. */
    static OptionPage openLoginPage(BrasaVia activity) throws Exception {
        // The relative page URL is itself a query value carrying & and =, so it is encoded; lun=40
        // tags the reply checked next.
        navigate(activity, "local://xc_openOptionPage?url=" + EEditionTestSupport.enc("eedition/login.php?pSetup=sample_android&machine=127.0.0.1:8080") + "&lun=40");
        assertTrue(EEditionTestSupport.loadedContains("xc_msg_process_finished(40,false)"));
        Intent intent = activity.optionPageIntent; // started with startActivityIfNeeded, which Robolectric does not record
        assertEquals(OptionPage.class.getName(), intent.getComponent().getClassName());
        // Since nothing recorded the start, the activity is built by hand from the intent; setup()
        // runs it through create, start and resume.
        OptionPage page = Robolectric.buildActivity(OptionPage.class, intent).setup().get();
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().startsWith("http://127.0.0.1:8080/eedition/login.php?pSetup=sample_android&machine=127.0.0.1:8080"));
        return page;
    }

    /** What the page sends: a local:// navigation through the option page's web view client. */
    static void send(OptionPage page, String url) {
        // Calls the client directly, as a link clicked in the page would, then idles the looper so
        // posted work runs before the caller checks anything.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginRefusesAnUnknownReaderAndAcceptsAKnownOne() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        OptionPage page = openLoginPage(activity);
        // A login with TAUID -1 and an empty token; each use below adds the credentials.
        String login = "local://returnFromLogin?pSetup=sample_android&machine=127.0.0.1:8080&TAUID=-1&TOKEN=&challenge=&remember=1";
        send(page, login + "&username=nobody@example.com&password=guess");
        // An unknown reader leaves TAUID at -1, and the page receives that same -1 through
        // xcj_loginResults.
        assertEquals("-1", activity.prefs.getString("TAUID", ""));
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().contains("xcj_loginResults('-1'"));
        EEditionServer.addReader("reader@example.com", "secret", "1001");
        send(page, login + "&username=reader@example.com&password=secret");
        // A known reader's id, 1001, is stored as TAUID.
        assertEquals("1001", activity.prefs.getString("TAUID", ""));
        assertTrue(activity.prefs.getString("lastActionLoginUrl", "").contains("action=login"));
    }

    @Test
    public void favouritePublicationsAreStoredListedAndDeleted() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        OptionPage page = openLoginPage(activity);
        send(page, "local://setPublication?pSetup=other_paper&machine=127.0.0.1:8080&name=Other%20Times&st=1&subsc=0&icon=none&lun=41");
        String listed = shadowOf(page.webView).getLastLoadedUrl();
        // The stored favourites come back as a JSON array passed to
        // xcj_getPublicationStoredResults.
        assertTrue(listed, listed.contains("xcj_getPublicationStoredResults('[{\"psetup\":\"other_paper\""));
        send(page, "local://deletePublication?pSetup=other_paper&lun=42");
        // After the delete, the same callback gets an empty array.
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().contains("xcj_getPublicationStoredResults('[]')"));
    }

    @Test
    public void aPageWithABadCertificateIsNotLoadedWhateverTheReaderAnswers() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        OptionPage page = openLoginPage(activity);
        final StringBuilder answers = new StringBuilder();
        // The handler records which of its methods the client calls.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answers.append("proceed "); }
            @Override public void cancel() { answers.append("cancel "); }
        };
        SslError error = new SslError(SslError.SSL_IDMISMATCH, new SslCertificate("other.example", "CA", "", ""), "https://127.0.0.1:8080/eedition/login.php");
        shadowOf(page.webView).getWebViewClient().onReceivedSslError(page.webView, handler, error);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("SSL Error: Hostname mismatch (SSL_IDMISMATCH)", shadowOf(warning).getMessage().toString());
        // Even the positive button must end with cancel only, and the page must stay open.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel ", answers.toString());
        assertFalse(page.isFinishing());
    }
}
