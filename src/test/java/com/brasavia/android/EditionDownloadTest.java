/*
 * Robolectric checks of saving an issue for offline reading: downloading its pages database,
 * unpacking page archives, deleting it and moving it to the SD card.
 * EEditionTestSupport.downloadIssue returns the message string sent back to the web app. In these
 * strings the second argument of xc_msg_process_finished is false on success and true when the
 * request is refused. The archive case logs a reader in through the option page helpers of
 * OptionPageTest. The move to the card is driven by moveToSd, which waits until the activity's
 * background queue has run the move.
 */
package com.brasavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.telsavio.SharedVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.EEditionServer;
import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EEditionTestSupport.RecordingWebView.class)
public class EditionDownloadTest {

    @Test
    public void issueDatabaseIsDownloadedAndRecordedInDatabaseDb() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        String answer = EEditionTestSupport.downloadIssue(activity, EEditionTestSupport.ISSUE, "-1");
        assertTrue(answer, answer.contains("xc_msg_process_finished(14,false)"));
        // The pages database is named after the issue date and kept in the paper's folder under
        // getFilesDir().
        File db = new File(activity.getFilesDir(), EEditionTestSupport.DIR + "/20240105_pages.db");
        assertTrue(db.exists());
        // The download also records the new database as the current issue's in SharedVariables.
        assertEquals(db.getPath(), SharedVariables.mCurrentIssuePagesDbPath);
        // Try-with-resources closes both the cursor and the database, even when an assertion
        // inside fails.
        try (SQLiteDatabase pages = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = pages.rawQuery("SELECT title FROM articles WHERE pageId = 3", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("United win the derby", c.getString(0));
        }
        assertEquals(4, activity.pages.length);
    }

    @Test
    public void archiveIssueIsRefusedUntilAReaderLogsIn() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        // Opening the login page sets optionPageIntent, so the check at the subscribe intent shows
        // that the refusal replaced it.
        OptionPageTest.openLoginPage(activity);
        String refused = EEditionTestSupport.downloadIssue(activity, "20231231", "-1");
        assertTrue(refused, refused.contains("xc_msg_process_finished(14,true)"));
        // The refusal reaches the web app as a validation error naming the issue.
        assertTrue(EEditionTestSupport.loadedContains("xc_validationErrorCheck('subscription required for 20231231')"));
        Intent subscribe = activity.optionPageIntent;
        assertTrue(subscribe.getStringExtra("url"), subscribe.getStringExtra("url").contains("/eedition/ipad_subscribe.php?pSetup=sample_android"));
        // Only after this reader exists on the server can the login below succeed.
        EEditionServer.addReader("reader@example.com", "secret", "1001");
        OptionPageTest.send(OptionPageTest.openLoginPage(activity), "local://returnFromLogin?pSetup=sample_android&machine=127.0.0.1:8080"
                + "&TAUID=-1&TOKEN=&challenge=&remember=1&username=reader@example.com&password=secret");
        // Clears the recorded loads so later checks cannot match messages left from the refused
        // attempt.
        EEditionTestSupport.RecordingWebView.loaded.clear();
        String allowed = EEditionTestSupport.downloadIssue(activity, "20231231", "-1");
        assertTrue(allowed, allowed.contains("xc_msg_process_finished(14,false)"));
    }

    @Test
    public void pageArchiveIsUnpackedAndItsImagesRegistered() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        EEditionTestSupport.downloadIssue(activity, EEditionTestSupport.ISSUE, "-1");
        String page = "/" + EEditionTestSupport.DIR + "/p001/";
        // The server URL is the local page path with the newsmemvol/ segment dropped, under
        // /eedition/issues; lun=80 tags the reply.
        EEditionTestSupport.navigate(activity, "local://xcj_loadZippedImages?toLoad=" + EEditionTestSupport.enc(LocalServer.BASE + "/eedition/issues" + page.replace("newsmemvol/", "") + "archive.zip")
                + "&localUrl=" + page + "&pageId=1&lun=80");
        // Unpacking finishes after navigate returns, so the test polls for the reply tagged '80'.
        EEditionTestSupport.waitFor(() -> EEditionTestSupport.loadedContains(", '80');"));
        assertTrue(new File(activity.dataStorage + page + "low.jpg").exists());
        String low = EEditionTestSupport.last("'LL'");
        // The LL row keeps the image as a path relative to the data folder ("." + page +
        // "low.jpg") with its 96 by 128 size.
        assertTrue(low, low.contains("INSERT INTO images (pageId, type, base64image, sizeX, sizeY) VALUES ('1', 'LL', '." + page + "low.jpg', '96', '128')"));
    }

    @Test
    public void savedIssueIsDeleted() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        EEditionTestSupport.downloadIssue(activity, EEditionTestSupport.ISSUE, "-1");
        EEditionTestSupport.navigate(activity, "local://xc_deleteIssue?issue=20240105&newspaper=sample&lun=82");
        assertTrue(EEditionTestSupport.loadedContains("xc_msg_process_finished(82,false)"));
        // Deleting removes the paper's whole folder, not only the database file.
        assertTrue(!new File(activity.getFilesDir(), EEditionTestSupport.DIR).exists());
    }

    @Test
    public void savedIssueMovesToTheCardOnlyOnceEveryFileIsCopied() throws Exception {
        BrasaVia activity = EEditionTestSupport.start();
        EEditionTestSupport.downloadIssue(activity, EEditionTestSupport.ISSUE, "-1");
        String internal = activity.dataStorage;
        String picture = EEditionTestSupport.DIR + "/p001/graph.jpg";
        new File(internal, picture).getParentFile().mkdirs();
        // An extra file, made after the download, must be carried across by the move as well.
        Files.write(new File(internal, picture).toPath(), new byte[]{1, 2, 3});
        // a file stands where the paper's folder must go on the card: nothing can be copied there
        File blocker = new File(Environment.getExternalStorageDirectory(), activity.applicationId + "/newsmemvol/sample");
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        moveToSd(activity);
        // After the failed copy, the storage stays internal and the file is still in place, so
        // nothing is removed when a copy fails.
        assertEquals(internal, activity.dataStorage);
        assertTrue(new File(internal, picture).exists());
        // once the card has room for it, trying again moves the issue
        assertTrue(blocker.delete());
        moveToSd(activity);
        // A successful move switches the stored datastorage setting to SD.
        assertEquals("SD", activity.userSettings.readSetting("datastorage"));
        assertTrue(new File(activity.dataStorage, picture).exists());
        // The internal copy is gone only after the move has succeeded.
        assertTrue(!new File(internal, picture).exists());
    }

    /** The settings page's "move to SD card", once the background queue has run it. */
    static void moveToSd(BrasaVia activity) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        EEditionTestSupport.navigate(activity, "local://xc_moveToSd");
        // The marker task sets done when the queue reaches it; the check counts on the queue
        // running tasks in the order they were added, after the move.
        activity.backgroundQueue.addTask(() -> done.set(true));
        EEditionTestSupport.waitFor(done::get);
    }
}
