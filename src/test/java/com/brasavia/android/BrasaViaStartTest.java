/*
 * Robolectric checks of how the BrasaVia activity starts, with the RecordingWebView shadow
 * installed so the pages it loads can be read back. Each case starts the activity through
 * EEditionTestSupport. It then checks what the start leaves behind: the default parameters, the
 * web app files under getFilesDir() and the generated ipadstart.php. Two cases cover a second
 * launch that offers a newer sideloaded build, and one covers an offline start that lists the
 * issues saved earlier. Some of this work finishes after the call returns, so those steps poll
 * with waitFor instead of asserting at once.
 */
package com.brasavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.brasavia.android.util.HelperFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EEditionTestSupport.RecordingWebView.class)
public class BrasaViaStartTest {

    @Test
    public void startReadsParametersDownloadsAndLoadsTheWebApp() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        assertEquals("sample_android", activity.defaultParams.get("pSetup"));
        assertEquals("eedition", activity.version);
        assertTrue(new File(activity.getFilesDir(), "exec/layout/buttonBarBrowsePhone.json").exists());
        String page = HelperFileUtil.readFile(new File(activity.getFilesDir(), "ipadstart.php").getPath());
        // The page itself is the failure message, so a failed check prints the whole generated
        // start page; online = 1 marks this start as an online one.
        assertTrue(page, page.contains("var paper = 'sample';") && page.contains("var online = 1;"));
    }

    @Test
    public void aNearlyFullCardIsNotOfferedForTheEditions() throws Exception {
        // External storage must read as mounted, or Environment reports no card for the stats
        // below to describe.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a 4 GB card with 40 MB free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1048576, 10240, 10240);
        BrasaVia activity = EEditionTestSupport.start();
        // The flag is kept as the string "true", not as a boolean.
        assertEquals("true", activity.defaultParams.get("disableButtonMoveToSd"));
    }

    @Test
    public void restartUsesTheSavedWebAppAndOffersTheNewerSideloadedBuild() throws Exception {
        EEditionTestSupport.start();
        // The first start above saved the web app, so this launch with sample_update begins from
        // that saved copy.
        EEditionTestSupport.launch("sample_update", true);
        // The update prompt appears after the launch returns, so the dialog is polled for.
        EEditionTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version of the app is available. Update now?", shadowOf(prompt).getMessage().toString());
        // Declining the update must still load the saved start page.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        EEditionTestSupport.waitFor(() -> EEditionTestSupport.loadedContains("ipadstart.php"));
    }

    @Test
    public void acceptingTheSideloadedBuildHandsTheInstallerAFileThatOtherAppsCannotChange() throws Exception {
        EEditionTestSupport.start();
        BrasaVia activity = EEditionTestSupport.launch("sample_update", true);
        EEditionTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns the same installer intent.
        EEditionTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                && "application/vnd.android.package-archive".equals(shadowOf(activity).peekNextStartedActivity().getType()));
        // The intent's data URI path is the local APK file handed to the installer.
        Path apk = Paths.get(shadowOf(activity).getNextStartedActivity().getData().getPath());
        // The permissions may be set after the intent is sent, so they are polled; an IOException,
        // such as a file not yet present, counts as not ready.
        EEditionTestSupport.waitFor(() -> {
            try {
                // rw-r--r-- means only the owner may write, while group and others may only read.
                return PosixFilePermissions.toString(Files.getPosixFilePermissions(apk)).equals("rw-r--r--");
            } catch (IOException e) {
                return false;
            }
        });
    }

    @Test
    public void offlineStartShowsTheSavedEditions() throws Exception {
        BrasaVia online = EEditionTestSupport.start();
        // A saved issue must exist before the offline start has anything to list.
        EEditionTestSupport.downloadIssue(online, EEditionTestSupport.ISSUE, "-1");
        BrasaVia activity = EEditionTestSupport.start("sample_android", false);
        String page = HelperFileUtil.readFile(new File(activity.getFilesDir(), "ipadstart.php").getPath());
        assertTrue(page.contains("var online = 0;") && page.contains("var paper = 'sample';"));
        EEditionTestSupport.navigate(activity, "local://showOfflineMenu?lun=70");
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        // Issue 20240105 is listed as 01/05/2024, month before day, after its section name.
        assertEquals("Main - 01/05/2024", saved.getListView().getAdapter().getItem(0).toString());
        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread before the loaded pages are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EEditionTestSupport.loadedContains("xc_setNewspaperAndRead('sample_android','127.0.0.1:8080','20240105','Main','sample')"));
    }
}
