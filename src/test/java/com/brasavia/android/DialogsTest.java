package com.brasavia.android;

import static com.brasavia.android.EEditionTestSupport.loadedContains;
import static com.brasavia.android.EEditionTestSupport.navigate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EEditionTestSupport.RecordingWebView.class)
public class DialogsTest {

    @Test
    public void alertAndConfirmOfTheWebAppAreShownNativelyAndAnswered() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        WebView page = BrasaVia.myWebView;
        WebChromeClient engine = shadowOf(page).getWebChromeClient(); // what the page's alert() and confirm() reach
        // The message stays URL-encoded in the script, while the title parameter is kept for the
        // dialog shown later.
        navigate(activity, "local://alert?message=%27Issue%20saved%27&title=Notice&lun=64");
        assertTrue(loadedContains("javascript: alert(%27Issue%20saved%27);"));
        // The receiver does nothing, because only the result's own state is checked.
        JsResult alert = new JsResult(r -> { });
        engine.onJsAlert(page, "file:///ipadstart.php", "Issue saved", alert);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(shown).getTitle().toString());
        assertEquals("Issue saved", shadowOf(shown).getMessage().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.getResult());

        // The callback parameter names the function that receives the user's answer.
        navigate(activity, "local://confirm?message=%27Delete%20this%20issue%3F%27&title=Saved&callback=xc_deleteAnswered&lun=65");
        assertTrue(loadedContains("javascript: confirm(%27Delete%20this%20issue%3F%27);"));
        JsResult confirm = new JsResult(r -> { });
        engine.onJsConfirm(page, "file:///ipadstart.php", "Delete this issue?", confirm);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved", shadowOf(asked).getTitle().toString());
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button cancels the JsResult and calls the named callback with false.
        assertTrue(shadowOf(confirm).wasCancelled());
        assertTrue(loadedContains("xc_deleteAnswered(false);"));
    }
}
