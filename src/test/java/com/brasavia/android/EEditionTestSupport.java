package com.brasavia.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.EEditionServer;
import standin.LocalServer;

/** Starts the e-edition as its launchers do and records what Java sends to the web view. */
public class EEditionTestSupport {

    /** Keeps every URL and script given to a WebView (ShadowWebView keeps only the last). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * This list is static and shared by every test; launch clears it. Copy-on-write lets the
         * helpers iterate it while loads are still being added.
         */
        public static final List<String> loaded = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            // Calling super keeps ShadowWebView's own record of the last URL.
            super.loadUrl(url);
        }
    }

    /** BrasaVia started with the extra SplashActivity passes, its web app downloaded and loaded. */
    public static BrasaVia start() throws Exception {
        return start("sample_android", true);
    }

    /** BrasaVia started for pSetup, on Wi-Fi or with no network, once its web app page is loaded. */
    public static BrasaVia start(String pSetup, boolean network) throws Exception {
        BrasaVia activity = launch(pSetup, network);
        File page = new File(activity.getFilesDir(), "ipadstart.php");
        // On a later start the file is already there from the previous run, so the load must be
        // seen as well.
        waitFor(() -> page.exists() && loadedContains("ipadstart.php"));
        return activity;
    }

    /** The last activity launched, to pause and resume it. */
    public static ActivityController<BrasaVia> controller;

    public static BrasaVia launch(String pSetup, boolean network) throws Exception {
        // The server must be registered before setup, because the activity downloads during
        // startup.
        EEditionServer.register();
        // Cleared so waits and checks see only what this launch loads.
        RecordingWebView.loaded.clear();
        // The network is set before setup, because the offline start depends on it.
        network(network);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrasaVia.class).putExtra("pSetupForce", pSetup);
        controller = Robolectric.buildActivity(BrasaVia.class, intent);
        // This must run before setup(), because onCreate inflates views with these Resources.
        sandboxClassLoader(controller.get().getResources());
        return controller.setup().get();
    }

    /** The device on Wi-Fi or with no network. */
    public static void network(boolean on) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so it is set here to make the network read as Wi-Fi by
        // name.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // A null active network means no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? wifi : null);
    }

    public static final String ISSUE = "20240105";
    public static final String DIR = "newsmemvol/sample/" + ISSUE;

    /** What the web app sends to download today's issue into database.db; returns the lun's answer. */
    public static String downloadIssue(BrasaVia activity, String issue, String tauid) throws Exception {
        String dir = "newsmemvol/sample/" + issue;
        // The table is created first so the INSERT below works on a fresh database.db.
        sql(activity, "CREATE TABLE IF NOT EXISTS databases (db_filename TEXT, db_edition TEXT, db_issue TEXT, db_paper TEXT, db_status INTEGER DEFAULT 0)", "database.db", 1);
        navigate(activity, "local://saveLastIssueAndEdition?issue=" + issue + "&edition=Main&lun=2");
        navigate(activity, "local://xc_setIssuePath?path=/" + dir + "&lun=3");
        // Both URLs are encoded because their / ? & = characters would otherwise split the outer
        // query.
        navigate(activity, "local://xcj_loadDatabase?localUrl=" + enc("./" + dir + "/" + issue + "_pages.zip") + "&toLoad="
                + enc(LocalServer.BASE + "/eedition/issues/sample/" + issue + "/" + issue + "_pages.zip?edition=Main&TAUID=" + tauid) + "&lun=14");
        // The answer arrives asynchronously and is tagged with lun 14.
        waitFor(() -> loadedContains("(14,"));
        // (14,false) means the download succeeded and (14,true) means it was refused.
        String answer = last("(14,");
        // The issue is recorded and its pages set up only on success.
        if (answer.contains("(14,false)")) {
            sql(activity, "INSERT INTO databases VALUES ('" + dir + "/" + issue + "_pages.db', 'Main', '" + issue + "', 'sample', 5)", "database.db", 15);
            navigate(activity, "local://saveLastIssueAndEdition?issue=" + issue + "&edition=Main&lun=16");
            // Four page ids give the four pages that EditionDownloadTest expects.
            navigate(activity, "local://pageloader_init?pageIds=1,2,3,4&pageNumbers=A1,A2,B1,B2&doubleTruck=0,0,0,0&frameWidth=768&frameHeight=1024&lun=17");
        }
        return answer;
    }

    public static void sql(BrasaVia activity, String query, String db, int lun) throws Exception {
        navigate(activity, "local://xc_sqlLite?query=" + enc(query) + "&databaseName=" + db + "&lun=" + lun);
    }

    public static String enc(String s) throws Exception {
        // Form encoding turns spaces into + rather than %20.
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The last URL or script sent to a web view that contains text. */
    public static String last(String text) {
        String found = null;
        for (String url : RecordingWebView.loaded) {
            // Each later match overwrites the earlier one, so the newest wins; the result is null
            // when nothing matches.
            if (url.contains(text)) found = url;
        }
        return found;
    }

    /**
     * AppCompat's TintResources is made with the old Resources constructor, which takes the system class
     * loader for the drawable classes that resource files name; with android-all on the test class path that
     * gives framework classes from outside the sandbox (the spinner of every ProgressDialog fails to inflate).
     * On a device that loader gives the framework's own classes: so does the sandbox's.
     */
    public static void sandboxClassLoader(Resources resources) {
        ReflectionHelpers.setField(resources, "mClassLoader", Resources.class.getClassLoader());
        // Cleared so the drawable inflater is made again with the loader set above.
        ReflectionHelpers.setField(resources, "mDrawableInflater", null);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits at most 30 s.
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling first runs posted tasks before each check, and the 20 ms sleep gives
            // background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            // At the deadline the test fails instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    public static boolean loadedContains(String text) {
        for (String url : RecordingWebView.loaded) {
            if (url.contains(text)) return true;
        }
        return false;
    }

    /** What the page would send: a navigation, through the activity's web view client. */
    public static void navigate(BrasaVia activity, String url) {
        // This calls the client directly, as a page navigation would, and ignores its return
        // value.
        shadowOf(BrasaVia.myWebView).getWebViewClient().shouldOverrideUrlLoading(BrasaVia.myWebView, url);
        // Idling runs whatever the handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
