/*
 * Runs the splash screen that decides whether to open the RSS reader or the other app mode, and
 * prepares the data that the next screens read from SharedVariables and shared preferences.
 * onCreate starts background tasks for the startup mode, push registration and settings, and the
 * settings task chains into index download, index parsing and default-parameter loading. Four of
 * these steps each set one bit in the static startupTasksComplete mask. onCreate polls that mask
 * every 500 ms and, after 5 seconds, fills any missing bit from cached data or a default. When all
 * bits are set it launches the chosen activity and finishes; otherwise abortStartup shows an exit
 * dialog.
 */
package com.telsavio.gridview.app.rssreader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.WebUtil;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.model.indexItem;
import com.telsavio.gridview.app.rssreader.parser.RSSFeed;
import com.telsavio.pushnotification.gcm.RSSReaderGCM;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splash activity whose onCreate waits in a polling loop until its background tasks report through
 * startupTasksComplete; the inner AsyncTask classes read this instance's fields and resources and
 * write results back into them.
 */
public class SplashActivity extends ActionBarActivity {

    /**
     * Set to the running activity at the start of onCreate and returned by getInstance;
     * showGCMEnableDialog builds its dialogs on it, so onCreate must have run before that dialog
     * is shown. Nothing shown here clears it.
     */
    private static SplashActivity instance = null;

    private String RSSFEEDURL =
            "http://feeds.example/newapp/config/feed.xml";

    /**
     * Value of startupMode that makes onCreate open MainActivity; it is also the default applied
     * when the mode lookup times out, and the only intent-extra value kept exactly as given.
     */
    public static final String STARTUP_MODE_RSSREADER = "rssreader";

    /**
     * The other startup mode: any non-null startupMode extra other than STARTUP_MODE_RSSREADER is
     * mapped to it, and at launch every mode except STARTUP_MODE_RSSREADER, including null, is
     * treated as this one.
     */
    public static final String STARTUP_MODE_BRASAVIA = "brasavia";

    /**
     * Empty until a source sets it: the intent extra, a stored user choice, AsyncGetStartupMode,
     * or the polling timeout in onCreate.
     */
    public String startupMode = "";

    /**
     * paperName, baseUrl and siteDomain are filled from the server's parameter response in
     * AsyncGetStartupMode; each becomes null when its key is missing from that response, because
     * Hashtable.get returns null for absent keys.
     */
    public String paperName = "";

    public String baseUrl = "";

    public String siteDomain = "";

    /**
     * Package name read in onCreate; it is embedded in the parameter request URLs and checked for
     * a marker substring that skips push setup. It stays empty if the package lookup throws.
     */
    public String applicationId = "";

    /**
     * Parsed default parameters, assigned by AsyncDefaultParams and mirrored into
     * SharedVariables.DefaultParams; null until that task has run.
     */
    public Hashtable<String, String> defaultParams;

    /**
     * Set by abortStartup; onCreate checks it after the polling loop and launches no activity when
     * it is true.
     */
    public boolean abortStartup = false;

    /**
     * Bitmask of finished startup tasks, reset to 0 in onCreate and OR-ed with one STARTUP_TASK_*
     * bit by each task or fallback. Background threads write it while the onCreate loop reads it,
     * and each update is a read-then-write of the whole value. Example: mode and settings done
     * gives 1 | 4 = 5; all four done gives 15.
     */
    public static int startupTasksComplete;

    /**
     * Each task constant is a distinct power of two, so the four can be OR-ed into
     * startupTasksComplete and tested independently with &. This bit is set by
     * AsyncGetStartupMode, directly in onCreate when the mode is forced, or by the mode timeout.
     */
    static final int STARTUP_TASK_STARTUP_MODE = 1;

    /**
     * Set by GCMEnableAndRegister, by the No button of showGCMEnableDialog, or directly in
     * onCreate when push setup is skipped.
     */
    static final int STARTUP_TASK_SETUP_GCM = 2;

    /**
     * Set by AsyncConfig after reading the settings, or by the onCreate timeout when a stored
     * DbPath exists.
     */
    static final int STARTUP_TASK_LOAD_SETTINGS = 4;

    /**
     * Set by AsyncIndex after a successful parse, or by the onCreate timeout when a stored Home
     * preference exists.
     */
    static final int STARTUP_TASK_LOAD_INDEX = 8;

    /**
     * 1 | 2 | 4 | 8 = 15; the polling loop in onCreate runs until the mask equals exactly this
     * value.
     */
    static final int STARTUP_TASK_ALL_COMPLETE = STARTUP_TASK_STARTUP_MODE
            | STARTUP_TASK_SETUP_GCM | STARTUP_TASK_LOAD_SETTINGS | STARTUP_TASK_LOAD_INDEX;

    /**
     * With 500 ms steps the loop reaches each 5000 ms timeout on its tenth sleep, so all three
     * fallbacks are first checked at the same iteration.
     */
    static final int STARTUP_TASK_SLEEP_TIME = 500; // time interval between checks to see if all startup
                        // tasks are complete (in milliseconds)

    static final int STARTUP_TASK_STARTUP_MODE_TIMEOUT = 5000; // time to wait before STARTUP_MODE_RSSREADER
                           // assumed as default startup mode (in milliseconds)

    static final int STARTUP_TASK_LOAD_SETTINGS_TIMEOUT = 5000; // time to wait before assuming can't connect to
                             // server (in milliseconds)

    static final int STARTUP_TASK_LOAD_INDEX_TIMEOUT = 5000; // time to wait before assuming can't connect to
                          // server (in milliseconds)

    public static SplashActivity getInstance() {
        // Returns whatever onCreate stored last, or null before any onCreate has run.
        return instance;
    }

    /**
     * Passed to MainActivity as the serializable extra "feed".
     */
    RSSFeed feed;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d("D", "NotificationDebug SplashActivity.onCreate reached");

        boolean forceStartupMode = false;

        // The mask is static, so it has to be cleared here; otherwise bits left by an earlier
        // instance could end the polling loop below at once.
        startupTasksComplete = 0;
        // Published before any dialog can be built through getInstance.
        instance = this;

        // Each launch starts with the paywall off; AsyncConfig turns it on only when the settings
        // contain paywallEnabled with the value 1.
        SharedVariables.isPaywallEnabled = false;

        Bundle extras = this.getIntent().getExtras();

        try {
            // Mode precedence: an explicit startupMode extra wins; then a mode the user stored in
            // the "enter2" preferences with startupModeUserDefined set; only when neither exists
            // does the server decide through AsyncGetStartupMode. Example: an extra of "anything"
            // becomes the non-RSS mode, while "rssreader" stays as is.
            if (extras != null && extras.getString("startupMode") != null) {
                startupMode = extras.getString("startupMode");
                if (!startupMode.equals(STARTUP_MODE_RSSREADER))
                    startupMode = STARTUP_MODE_BRASAVIA;
                Log.d("D", "NotificationDebug SplashActivity.onCreate startupMode=" + startupMode);
                forceStartupMode = true;
            } else if (getSharedPreferences("enter2", 0).getBoolean(
                    "startupModeUserDefined", false)) {
                startupMode = getSharedPreferences("enter2", 0).getString(
                        "startupMode", STARTUP_MODE_RSSREADER);
                // A user-defined mode falls back to STARTUP_MODE_RSSREADER when
                // startupModeUserDefined is true but no startupMode string was saved.
                forceStartupMode = true;
            } else {
                Log.d("D", "NotificationDebug SplashActivity.onCreate startupMode not specified");
            }
        } catch (Exception e) {
            Log.d("D", "NotificationDebug exception when trying to get intent extras in SplashActivity.onCreate");
            e.printStackTrace();
        }

        Log.d("D", "NotificationDebug after attempts to get startup mode from intent extras, startup mode is "
                + startupMode);

        // Configure the action bar with a custom view, then hide it
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(R.layout.actionbar_custom_view_home);
        bar.hide();

        Log.d("D", "SplashActivity onCreate");
        // Picks the splash layout for the current orientation; onConfigurationChanged repeats the
        // same choice when the system delivers an orientation change to this activity.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("D", "SplashActivity onCreate setting content view to splash_landscape");
            setContentView(R.layout.splash_landscape);
        } else {
            Log.d("D", "SplashActivity onCreate setting content view to splash_portrait");
            setContentView(R.layout.splash_portrait);
        }

        // Reads the package name through PackageManager; on failure the exception is printed and
        // applicationId stays empty.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            applicationId = info.packageName;
        } catch (Exception e) {
            System.out.println(" Exception in onCreate() : e = " + e);
        }

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only logs whether a cached feed.db exists; the startup decision below checks the same
        // path again.
        try {
            Log.d("D", "1254 + getFilesDir() = " + getFilesDir() + "/feed.db");
            File file = new File(getFilesDir() + "/feed.db");
            if (file.exists()) {
                Log.d("D", "1254 file Exists");
            } else {
                Log.d("D", "1254 Can't find file");
            }

        } catch (Exception e) {
            Log.d("D", "1254 file does not " + e);
        }
        // A cached feed.db lets startup continue without any network.
        File DBfile = new File(SplashActivity.this.getFilesDir() + "/feed.db");

        // Continue only with a network connection or local database data,
        // otherwise show an error and quit.
        if ((conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected() && conMgr
                .getActiveNetworkInfo().isAvailable()) || DBfile.exists()) {

            Log.d("D", "NotificationDebug 1255 We are connected, continue startup");

            // Without a forced mode the server is asked in the background; with a forced mode, the
            // mode bit is set at once so the loop does not wait for it. executeOnExecutor with the
            // thread pool lets this task run alongside the others instead of queuing behind them.
            if (!forceStartupMode) {
                // first check if enabled in the app params
                new AsyncGetStartupMode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                startupTasksComplete = startupTasksComplete | STARTUP_TASK_STARTUP_MODE;
            }

            // setup push notification stuff
            Log.d("D", "NotificationDebug performing notification setup");
            // Push setup runs only when the pushEnabled string resource is "true" in any letter
            // case and the package name lacks the marker substring. In each skipped case the push
            // bit is set right here so the loop is not held up.
            if (this.getString(R.string.pushEnabled).toLowerCase().equals("true")) {
                Log.d("D", "NotificationDebug pushEnabled true, proceeding with setup");
                if (applicationId.contains("amazon")) {
                    startupTasksComplete = startupTasksComplete | STARTUP_TASK_SETUP_GCM;
                    Log.d("D",
                            "NotificationDebug amazon package detected, skipping push notification setup startupTasksComplete="
                                    + startupTasksComplete);
                } else {
                    // GCMEnableAndRegister sets the push bit itself once registerGCM returns.
                    Log.d("D", "NotificationDebug not amazon package, proceeding with setup");
                    (new GCMEnableAndRegister()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                startupTasksComplete = startupTasksComplete | STARTUP_TASK_SETUP_GCM;
                Log.d("D", "NotificationDebug pushEnabled false, skipping setup startupTasksComplete="
                        + startupTasksComplete);
            }

            // Starts the chain AsyncConfig, then AsyncIndexDownload, then AsyncIndex, then
            // AsyncDefaultParams; the settings bit comes from the first task and the index bit
            // from the third.
            new AsyncConfig().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            Log.d("D", "SplashActivity.onCreate starting busy-wait for startup tasks to complete");
            // Elapsed time is counted only from the sleeps, so time spent logging or checking
            // preferences on this thread is not included; the sleeps run on the thread that
            // executes onCreate.
            int totalStartupSleepTime = 0;
            // Exits when all four bits are set, or through break when a timeout finds no cached
            // fallback and calls abortStartup. Example: if settings never arrive but a stored
            // DbPath exists, the settings bit is forced after ten sleeps (5000 ms), and the loop
            // ends at its next condition test once the other bits are set.
            while (startupTasksComplete != STARTUP_TASK_ALL_COMPLETE) {
                try {
                    Log.d("D", "SplashActivity.onCreate zzz... tasks complete=" + startupTasksComplete
                            + " totalStartupSleepTime=" + totalStartupSleepTime);
                    Thread.sleep(STARTUP_TASK_SLEEP_TIME);
                    totalStartupSleepTime += STARTUP_TASK_SLEEP_TIME;
                    // A mode still missing after 5000 ms becomes STARTUP_MODE_RSSREADER;
                    // AsyncGetStartupMode keeps running and may still write startupMode
                    // afterwards.
                    if (totalStartupSleepTime >= STARTUP_TASK_STARTUP_MODE_TIMEOUT
                            && (startupTasksComplete & STARTUP_TASK_STARTUP_MODE) != STARTUP_TASK_STARTUP_MODE) {
                        Log.d("D", "SplashActivity.onCreate timed out getting startup mode, defaulting to "
                                + STARTUP_MODE_RSSREADER);
                        startupMode = STARTUP_MODE_RSSREADER;
                        startupTasksComplete = startupTasksComplete | STARTUP_TASK_STARTUP_MODE;
                    }

                    // The settings timeout accepts a non-empty DbPath in the "enter2" preferences
                    // as evidence of earlier settings; an empty or missing value aborts startup.
                    if (totalStartupSleepTime >= STARTUP_TASK_LOAD_SETTINGS_TIMEOUT
                            && (startupTasksComplete & STARTUP_TASK_LOAD_SETTINGS) != STARTUP_TASK_LOAD_SETTINGS) {
                        Log.d("D", "SplashActivity.onCreate timed out getting config file");
                        if (getSharedPreferences("enter2", 0).getString("DbPath", "")
                                .equals("")) {
                            Log.d("D", "SplashActivity.onCreate we don't have a local config file and can't continue, abort startup");
                            // break stops polling, so onCreate goes straight to the abortStartup
                            // check and launches nothing.
                            abortStartup();
                            break;
                        } else {
                            Log.d("D", "SplashActivity.onCreate we have a local config file, mark task complete");
                            startupTasksComplete = startupTasksComplete | STARTUP_TASK_LOAD_SETTINGS;
                        }
                    }

                    // Same rule for the index, using a stored "Home" preference in "enter2" as
                    // evidence of an earlier index.
                    if (totalStartupSleepTime >= STARTUP_TASK_LOAD_INDEX_TIMEOUT
                            && (startupTasksComplete & STARTUP_TASK_LOAD_INDEX) != STARTUP_TASK_LOAD_INDEX) {
                        Log.d("D", "SplashActivity.onCreate timed out getting index file");
                        if (getSharedPreferences("enter2", 0).getString("Home", "")
                                .equals("")) {
                            Log.d("D", "SplashActivity.onCreate we don't have a local index file and can't continue, abort startup");
                            abortStartup();
                            break;
                        } else {
                            Log.d("D", "SplashActivity.onCreate we have a local index file, mark task complete");
                            startupTasksComplete = startupTasksComplete | STARTUP_TASK_LOAD_INDEX;
                        }
                    }
                } catch (InterruptedException ie) {
                    // ignore
                }
            }

            Log.d("D", "NotificationDebug SplashActivity.onCreate done busy-waiting for startup tasks to complete startupMode="
                    + startupMode
                    + " startupTasksComplete="
                    + startupTasksComplete
                    + " abortstartup="
                    + abortStartup);
            // When startupMode is null or any value other than STARTUP_MODE_RSSREADER, the non-RSS
            // activity opens; finish then removes the splash screen in both cases.
            if (!abortStartup) {
                if (startupMode != null && startupMode.equals(STARTUP_MODE_RSSREADER)) {
                    Log.d("D", "NotificationDebug SplashActivity launching RSSReader");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("feed", feed);
                    Intent i = new Intent(this, com.telsavio.gridview.app.MainActivity.class);
                    i.putExtras(bundle);
                    startActivity(i);
                } else {
                    Log.d("D", "NotificationDebug SplashActivity launching BrasaVia");
                    Intent i = new Intent(this, com.brasavia.android.BrasaVia.class);
                    startActivity(i);
                }
                Log.d("D", "NotificationDebug SplashActivity finishng");
                finish();
            }
        } else {
            // There is neither a usable network nor a cached feed.db, so startup aborts before any
            // task starts and the exit dialog is all that is shown.
            abortStartup();
        }

    }

    /**
     * Returns capture group 1 of every non-overlapping match of Regex in str, in order, or an
     * empty list when nothing matches; Regex needs at least one capturing group, because group(1)
     * throws otherwise. Example: on "<key>a</key><key>b</key>", the pattern "<key>(.+?)</key>"
     * gives [a, b], while "<key>(.*)</key>" gives the single value "a</key><key>b".
     */
    public static List<String> getTagValues(String str, String Regex) {
        final Pattern TAG_REGEX = Pattern.compile(Regex);
        final List<String> tagValues = new ArrayList<String>();
        final Matcher matcher = TAG_REGEX.matcher(str);
        while (matcher.find()) {
            tagValues.add(matcher.group(1));
        }
        return tagValues;
    }

    /**
     * Inflates the splash layout again for the new orientation, using the same choice as onCreate;
     * the action bar setup is not repeated.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("D", "SplashActivity onConfigurationChanged");

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("D", "SplashActivity onConfigurationChanged setting view to splash_landscape");
            setContentView(R.layout.splash_landscape);
        } else {
            Log.d("D", "SplashActivity onConfigurationChanged setting view to splash_portrait");
            setContentView(R.layout.splash_portrait);
        }
    }

    /**
     * True when there is an active network that is connected or still connecting, false when there
     * is none. AsyncIndexDownload and AsyncDefaultParams use it to choose between cached files and
     * the network.
     */
    public boolean checkConnectionState() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Builds both dialogs on getInstance(). The first builder is only a follow-up notice shown
     * after Yes; only the second is shown here. Yes stores gcmUserEnabled=true in the "enter"
     * preferences (a different file from "enter2"), shows the notice and starts registration. No
     * stores false and sets the push bit directly.
     */
    public void showGCMEnableDialog() {
        // Asks whether to enable push notifications and stores the answer.
        Log.d("D", "NotificationDebug showGCMEnableDialog reached");

        final AlertDialog.Builder settingsBuilder = new AlertDialog.Builder(SplashActivity.getInstance());
        settingsBuilder
                .setMessage(Translator.getInstance().gcmDisable)
                .setCancelable(false)
                .setPositiveButton(Translator.getInstance().confirmOK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.getInstance());
        builder
                .setMessage(Translator.getInstance().gcmEnable)
                .setCancelable(false)
                .setPositiveButton(Translator.getInstance().confirmYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("D", "NotificationDebug Yes clicked on enable dialog");
                        dialog.dismiss();
                        dialog.cancel();
                        SharedPreferences.Editor editor = SplashActivity.this
                                .getSharedPreferences("enter", 0).edit();
                        editor.putBoolean("gcmUserEnabled", true);
                        editor.commit();
                        // Registration here is started with execute, so it runs on AsyncTask's
                        // default executor rather than the thread pool used in onCreate; it sets
                        // the push bit when it finishes.
                        settingsBuilder.show();
                        (new GCMEnableAndRegister()).execute();
                    }
                })
                .setNegativeButton(Translator.getInstance().confirmNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("D", "NotificationDebug No clicked on enable dialog");
                        dialog.cancel();
                        SharedPreferences.Editor editor = SplashActivity.this
                                .getSharedPreferences("enter", 0).edit();
                        editor.putBoolean("gcmUserEnabled", false);
                        editor.commit();
                        // Marks push setup complete because declining starts no registration task
                        // that could set the bit.
                        startupTasksComplete = startupTasksComplete | STARTUP_TASK_SETUP_GCM;
                    }
                });
        builder.show();
    }

    /**
     * Calls registerGCM on a background thread, then sets the push bit once that call returns,
     * whatever the outcome of the registration.
     */
    private class GCMEnableAndRegister extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("D", "NotificationDebug GCMEnableAndRegister.doInBackground reached");
            RSSReaderGCM.getInstance().registerGCM();
            startupTasksComplete = startupTasksComplete | STARTUP_TASK_SETUP_GCM;
            Log.d("D", "NotificationDebug GCMEnableAndRegister.doInBackground returning startupTasksComplete="
                    + startupTasksComplete);
            return null;
        }

    }

    /**
     * Returns the installed versionCode; a NameNotFoundException is rethrown as an unchecked
     * RuntimeException, so callers need no checked handling.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    // Reads the whole response of the given URL and discards it
    public static void readUrl(String urlToRead) {
        BufferedReader in = null;
        String line = null;
        String lineSep = System.getProperty("line.separator");
        // The only effect is the request itself. Connect and read each time out after 2500 ms, any
        // failure is printed, and the reader is closed when it was opened.
        try {
            URL url = new URL(urlToRead);
            URLConnection con = url.openConnection();
            con.setConnectTimeout(2500);
            con.setReadTimeout(2500);
            in = new BufferedReader(new InputStreamReader(con.getInputStream()));

            StringBuffer sb = new StringBuffer();
            while ((line = in.readLine()) != null)
                sb.append(line).append(lineSep);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Asks the server which modes are enabled and derives startupMode from the answer, caching the
     * result in the preferences file named after this class. When the request fails or returns
     * nothing, it reuses the cached mode, defaulting to the non-RSS mode. When it finishes, it
     * sets the mode bit.
     */
    private class AsyncGetStartupMode extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("D", "AsyncGetStartupMode.doInBackground reached");
            String urlString = getString(R.string.serverName) + "/default_android.php?";
            if (urlString.startsWith("http://") == false)
                urlString = "http://" + urlString;

            DisplayMetrics dm = getResources().getDisplayMetrics();

            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            SharedPreferences prefs = getSharedPreferences(SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE);

            String tempID = "2.5.96";
            String defaultAndroidUrl = urlString;
            // Appends the query parameters. Example for a display 1080 pixels wide and 1920 high:
            // pSetup=<pSetup
            // resource>&action=message&isAndroid=<tempID>&screenSize=1080x1920&packageId=<applicationId>&isXcode=1.
            defaultAndroidUrl += String.format("pSetup=%s&action=message&isAndroid=%s&screenSize=%dx%d&packageId=%s&isXcode=1",
                    getString(R.string.pSetup), tempID, screenWidth, screenHeight, applicationId);

            Log.d("D", "AsyncGetStartupMode doInBackground default android url: " + defaultAndroidUrl);
            String defaultPar = "";
            BufferedReader in = null;
            String line = null;
            String lineSep = System.getProperty("line.separator");
            try {
                URL url = new URL(defaultAndroidUrl);
                URLConnection con = url.openConnection();
                // Connect and read each time out after 2500 ms, inside the 5000 ms mode timeout in
                // onCreate; the whole response is joined line by line.
                con.setConnectTimeout(2500);
                con.setReadTimeout(2500);
                in = new BufferedReader(new InputStreamReader(con.getInputStream()));

                StringBuffer sb = new StringBuffer();
                while ((line = in.readLine()) != null)
                    sb.append(line).append(lineSep);
                defaultPar = sb.toString();
                if (defaultPar == null)
                    defaultPar = "";

            } catch (Exception e) {
                // Any failure leaves defaultPar empty, so the cached branch below is used.
                defaultPar = "";
                e.printStackTrace();
            } finally {
                try {
                    // The catch also covers the case where in was never opened.
                    in.close();
                } catch (Exception e) {
                }
            }

            // Cached fallback: the last stored mode and modesEnabled, or the non-RSS mode and 0
            // when nothing was ever stored.
            if (defaultPar == null || defaultPar.equals("")) {
                // default to brasavia mode if unable to determine otherwise
                startupMode = prefs.getString("startupMode", STARTUP_MODE_BRASAVIA);
                SharedVariables.modesEnabled = prefs.getInt("modesEnabled", 0);
            } else {
                Hashtable<String, String> defparams = BrasaViaUtil.getParams(defaultPar);

                int modesEnabled;
                try {
                    // Only the low two bits of rssIsEnable count. Example: "7" & 3 = 3, "5" & 3 =
                    // 1, "4" & 3 = 0; a missing or non-numeric value gives 0.
                    modesEnabled = Integer.parseInt(defparams.get("rssIsEnable")) & 3;
                } catch (Exception e) {
                    Log.d("D",
                            "modes enabled exception = " + e +
                                    " defparmas = " + defparams.size() +
                                    " " + defparams.toString());
                    modesEnabled = 0;
                }
                SharedVariables.modesEnabled = modesEnabled;
                Log.d("D", "modes enabled = " + modesEnabled);
                int disableRssAtStartup = 0;

                try {
                    disableRssAtStartup = Integer.parseInt(defparams.get("disableRssAtStartup"));
                } catch (Exception e) {
                    disableRssAtStartup = 0;
                }

                // 1 selects the RSS reader; 3 selects it unless disableRssAtStartup is 1; 0 or 2
                // select the non-RSS mode. Example: rssIsEnable 3 with disableRssAtStartup 1 gives
                // the non-RSS mode.
                switch (modesEnabled) {
                case 1:
                    startupMode = STARTUP_MODE_RSSREADER;
                    break;
                case 3:
                    if (disableRssAtStartup == 1) {
                        startupMode = STARTUP_MODE_BRASAVIA;
                    } else {
                        startupMode = STARTUP_MODE_RSSREADER;
                    }
                    break;
                default:
                    startupMode = STARTUP_MODE_BRASAVIA;
                    break;

                }

                Log.d("D", "startupmode = " + startupMode);

                paperName = defparams.get("paper");

                baseUrl = defparams.get("baseUrl");

                siteDomain = defparams.get("siteDomain");

                Log.d("D", "1002 paperName = " + paperName + " baseUrl = " + baseUrl);
                // Caches the derived values, so a later launch without a server answer reuses them
                // in the fallback branch above.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("startupMode", startupMode);
                editor.putInt("modesEnabled", modesEnabled);
                editor.putString("paperName", paperName);
                editor.putString("baseUrl", baseUrl);
                editor.putString("siteDomain", siteDomain);
                editor.commit();
            }

            // Set last, after startupMode and the cache have been written.
            startupTasksComplete = startupTasksComplete | STARTUP_TASK_STARTUP_MODE;
            Log.d("D", "AsyncGetStartupMode.doInBackground returning, startup mode is " + startupMode
                    + " startupTasksComplete=" + startupTasksComplete);
            return null;
        }

    }

    /**
     * Loads the server's default parameters, caches them in default_params.txt under the files
     * directory, and can read that copy back instead of the network result. The parsed table goes
     * to defaultParams and SharedVariables.DefaultParams. If no parameters are available at all,
     * it shows the noServer dialog, whose button finishes the activity. It sets no startup bit, so
     * the polling loop never waits for it.
     */
    private class AsyncDefaultParams extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            DebugLog.log("D", "readDefaultParams");
            String defaultPar;
            String urlString = getResources().getString(R.string.serverName) + "/default_android.php?";
            if (urlString.startsWith("http://") == false)
                urlString = "http://" + urlString;

            String tempID = "2.5.96";

            String defaultAndroidUrl = urlString;
            // This query starts with "&" right after the "?", unlike the one in
            // AsyncGetStartupMode, and carries no screen size.
            defaultAndroidUrl += String.format("&pSetup=%s&action=message&isAndroid=%s&packageId=%s&isXcode=1",
                    getResources().getString(R.string.pSetup), tempID, applicationId);

            DebugLog.log("D", "readDefaultParams default android url: " + defaultAndroidUrl);
            defaultPar = "";

            // Without a connected or connecting network the request is skipped and defaultPar
            // stays empty.
            if (checkConnectionState())
                defaultPar = WebUtil.readUrl(defaultAndroidUrl);
            DebugLog.log("D", "defaultParams defaultPar" + defaultPar);
            String lastDefaultParamsFileName = getFilesDir() + "/default_params.txt";
            if (defaultPar == "") {
                if (new File(lastDefaultParamsFileName).exists()) {
                    defaultPar = com.brasavia.android.util.HelperFileUtil.readFile(lastDefaultParamsFileName);
                    DebugLog.log("D", "readDefaultParams: " + lastDefaultParamsFileName + " content: " + defaultPar);
                } else {
                    DebugLog.log("D", "readDefaultParams: " + lastDefaultParamsFileName + " not exists");
                }
            } else {
                try {
                    com.brasavia.android.util.HelperFileUtil.writeFile(new ByteArrayInputStream(
                            defaultPar.getBytes()), new FileOutputStream(lastDefaultParamsFileName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Hashtable<String, String> defparams = new Hashtable<String, String>();

            defparams = BrasaViaUtil.getParams(defaultPar);
            defaultParams = defparams;
            SharedVariables.DefaultParams = defaultParams;

            // Without a response from the server, show a dialog and exit
            if (defaultPar != null && defaultPar != "") {
                try {
                    com.brasavia.android.util.HelperFileUtil.writeFile(
                            new ByteArrayInputStream(defaultPar.getBytes()), new FileOutputStream(
                                    lastDefaultParamsFileName));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // The dialog has to be shown on the UI thread, so it is posted with runOnUiThread
                // from this background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                        builder.setMessage(Translator.getInstance().noServer).setCancelable(false)
                                .setPositiveButton(Translator.getInstance().confirmExit, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        SplashActivity.this.finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
        }

    }

    /**
     * Parses the cached index.xml into two lists. Lines from one containing "Index" up to one
     * containing "tutorial" in any case form the main index; all other lines form the tutorial
     * links. Each block between <dict> tags becomes an indexItem when it has a displayName. On a
     * successful read it starts AsyncDefaultParams and sets the index bit; if the file is missing
     * or reading fails, the bit stays unset and onCreate's timeout handles it.
     */
    private class AsyncIndex extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            Log.d("D", "1458 regular login index");

            String getConfig = getResources().getString(R.string.appIndexLocation);
            SharedPreferences prefs = getSharedPreferences("enter2", 0);
            SharedPreferences.Editor editor = prefs.edit();

            ArrayList<indexItem> indexItems = new ArrayList<indexItem>();
            ArrayList<indexItem> indexItemsForTutorial = new ArrayList<indexItem>();
            // Both image lists are replaced on every run, so a failed read leaves them empty.
            SharedVariables.phoneTutorialImages = new ArrayList<String>();
            SharedVariables.tabletTutorialImages = new ArrayList<String>();

            boolean addtoStringIndex = false;
            String newline = System.getProperty("line.separator");

            // checkXML only names the path; the FileReader below throws FileNotFoundException when
            // the file is absent.
            File checkXML = new File(SplashActivity.this.getFilesDir() + "/index.xml");

            if (checkXML != null) {
                try {
                    FileReader fReader = new FileReader(SplashActivity.this.getApplicationContext().getFilesDir()
                            + "/index.xml");
                    BufferedReader reader = new BufferedReader(fReader);
                    StringBuffer buffer = new StringBuffer();
                    StringBuffer bufferForIndex = new StringBuffer();
                    StringBuffer bufferForTutorialLinks = new StringBuffer();
                    String sCurrentLine;

                    try {
                        // The switch is updated before each line is routed, so the line holding
                        // "Index" goes to the index buffer and the line holding "tutorial" goes to
                        // the tutorial buffer; if a line holds both, "tutorial" wins. Lines before
                        // the first "Index" also go to the tutorial buffer.
                        while ((sCurrentLine = reader.readLine()) != null) {

                            buffer.append(sCurrentLine).append(newline);
                            if (sCurrentLine.contains("Index")) {
                                addtoStringIndex = true;
                            }

                            if (sCurrentLine.toLowerCase().contains("tutorial")) {
                                addtoStringIndex = false;
                            }

                            if (addtoStringIndex) {
                                bufferForIndex.append(sCurrentLine).append(newline);
                            } else {
                                Log.d("D", "14879 22222 sCurrentLine = " + sCurrentLine + " newline = " + newline);
                                bufferForTutorialLinks.append(sCurrentLine).append(newline);
                            }

                        }

                        String stringIndex = bufferForIndex.toString();

                        String ipadHome = "";
                        String ipadArticle = "";
                        String iphoneHome = "";
                        String iphoneArticle = "";
                        String ipadDirectory = "";
                        String iphoneDirectory = "";
                        String rootDirectory = "";
                        String stringForTutorialLinks = bufferForTutorialLinks.toString();
                        // Tutorial pass: every <dict> chunk, including any text before the first
                        // one, is scanned for keys and string values.
                        String[] splitter = stringForTutorialLinks.split("<dict>");
                        for (int i = 0; i < splitter.length; i++) {
                            String Name = "";
                            String Type = "";
                            String Action = "";
                            String Params = "";
                            String Path = "";
                            String Alignment = "";
                            String FeedUrl = "";
                            String PopulateHome = "blank";
                            Pattern p = Pattern.compile("<key>(.+?)</key>");
                            Matcher m = p.matcher(splitter[i]);
                            m.find();
                            Log.d("D",
                                    "14879 array = "
                                            + Arrays.toString(getTagValues(splitter[i], "<key>(.+?)</key>").toArray()));
                            Log.d("D",
                                    "14879 array Vals = "
                                            + Arrays.toString(getTagValues(splitter[i], "<string>(.+?)</string>")
                                                    .toArray()));
                            // Keys and values are paired by position, so the nth <key> takes the
                            // nth <string>. Example: keys [displayName, type, path] with strings
                            // [Home, path, ipad/home.png] give Name Home, Type path and Path
                            // ipad/home.png. A key whose value is not a <string> shifts every
                            // later pair.
                            List<String> keyVals = getTagValues(splitter[i], "<key>(.*)</key>");

                            List<String> arrayVals = getTagValues(splitter[i], "<string>(.*)</string>");

                            Object[] keys = keyVals.toArray();
                            Object[] vals = arrayVals.toArray();

                            // Iterates over all keys; when there are fewer values than keys, each
                            // extra key throws ArrayIndexOutOfBoundsException, which is caught and
                            // logged per key.
                            for (int pl = 0; pl < keys.length; pl++) {
                                try {
                                    if (keys[pl].equals("displayName")) {
                                        Log.d("D", " 1445 ke keyValsArray[pl] = " + keys[pl] + " valsArray[pl] = "
                                                + vals[pl]);
                                        Name = vals[pl].toString();
                                    } else if (keys[pl].equals("type")) {
                                        Type = vals[pl].toString();
                                    } else if (keys[pl].equals("action")) {
                                        Action = vals[pl].toString();
                                    } else if (keys[pl].equals("params")) {
                                        Params = vals[pl].toString();
                                    } else if (keys[pl].equals("path")) {
                                        Path = vals[pl].toString();
                                    } else if (keys[pl].equals("textAlign")) {
                                        Alignment = vals[pl].toString();
                                    } else if (keys[pl].equals("populateHome")) {
                                        PopulateHome = vals[pl].toString();
                                    } else if (keys[pl].equals("feedUrl")) {
                                        FeedUrl = vals[pl].toString();
                                    }
                                } catch (Exception e) {
                                    Log.d("D", "14879 death by out of bounds " + e);
                                }
                            }

                            Log.d("D", "14879 Index Items Name = " + Name + " Type = " + Type + " Action = " + Action
                                    + " Params = " + Params + " Path = " + Path);
                            // Named chunks set the path pieces. "tutorial" gives the root
                            // directory; "ipad" or "iphone" of type path give the device
                            // directories; "Home" or "Article" of type path go to the ipad slot
                            // when their path contains "ipad" and to the iphone slot otherwise.
                            // Later chunks overwrite earlier ones with the same name.
                            if (Name.equals("tutorial") || Name.equals("Tutorial")) {
                                rootDirectory = Path;
                            }
                            if (Name.equals("ipad") && Type.equals("path")) {
                                ipadDirectory = Path;
                            }
                            if (Name.equals("iphone") && Type.equals("path")) {
                                iphoneDirectory = Path;
                            }
                            if (Name.equals("Home") && Type.equals("path")) {
                                if (Path.contains("ipad")) {
                                    ipadHome = Path;
                                } else {
                                    iphoneHome = Path;
                                }

                            }
                            if (Name.equals("Article") && Type.equals("path")) {
                                if (Path.contains("ipad")) {
                                    ipadArticle = Path;
                                } else {
                                    iphoneArticle = Path;
                                }
                            }

                            // Chunks without a displayName, such as one with no keys, become no
                            // tutorial item.
                            if (!Name.equals("") && !Name.equals(null)) {
                                indexItemsForTutorial.add(new com.telsavio.gridview.app.model.indexItem(Name, Type,
                                        Action, Params, Alignment, PopulateHome, FeedUrl));
                            }
                            // The same list object is assigned on each iteration, so after the
                            // loop it holds every tutorial item.
                            SharedVariables.tutorialLinkItems = indexItemsForTutorial;
                        }
                        Log.d("D", "15554 ipad home = " + rootDirectory + ipadDirectory + "/" + ipadHome);
                        Log.d("D", "15554 ipad article = " + rootDirectory + ipadDirectory + "/" + ipadArticle);
                        Log.d("D", "15554 iphone home = " + rootDirectory + iphoneDirectory + "/" + iphoneHome);
                        Log.d("D", "15554 iphone article = " + rootDirectory + iphoneDirectory + "/" + iphoneArticle);
                        // Two images per device type, home then article, each built as root +
                        // device directory + "/" + file. Example: root "tut/", iphone directory
                        // "iphone" and home "home.png" give "tut/iphone/home.png"; when nothing
                        // was found the entry is just "/".
                        SharedVariables.phoneTutorialImages.add(rootDirectory + iphoneDirectory + "/" + iphoneHome);
                        SharedVariables.phoneTutorialImages.add(rootDirectory + iphoneDirectory + "/"
                                + iphoneArticle);
                        SharedVariables.tabletTutorialImages.add(rootDirectory + ipadDirectory + "/" + ipadHome);
                        SharedVariables.tabletTutorialImages.add(rootDirectory + ipadDirectory + "/" + ipadArticle);

                        // Main index pass: same chunking, but with non-greedy patterns and pairing
                        // limited to the shorter of the two lists, so it cannot index past either
                        // array; the path key is not read in this pass.
                        String[] cleaned = stringIndex.split("<dict>");
                        for (int i = 0; i < cleaned.length; i++) {
                            String Name = "";
                            String Type = "";
                            String Action = "";
                            String Params = "";
                            String Alignment = "";
                            String FeedUrl = "";
                            String PopulateHome = "blank";
                            Pattern p = Pattern.compile("<key>(.+?)</key>");
                            Matcher m = p.matcher(cleaned[i]);
                            m.find();
                            Log.d("D",
                                    "14879 array = "
                                            + Arrays.toString(getTagValues(cleaned[i], "<key>(.+?)</key>").toArray()));
                            Log.d("D",
                                    "14879 array Vals = "
                                            + Arrays.toString(getTagValues(cleaned[i], "<string>(.+?)</string>")
                                                    .toArray()));
                            List<String> keyVals = getTagValues(cleaned[i], "<key>(.+?)</key>");

                            List<String> arrayVals = getTagValues(cleaned[i], "<string>(.+?)</string>");

                            Object[] keys = keyVals.toArray();
                            Object[] vals = arrayVals.toArray();

                            for (int pl = 0; pl < vals.length && pl < keys.length; pl++) {
                                if (keys[pl].equals("displayName")) {
                                    Name = vals[pl].toString();
                                } else if (keys[pl].equals("type")) {
                                    Type = vals[pl].toString();
                                } else if (keys[pl].equals("action")) {
                                    Action = vals[pl].toString();
                                } else if (keys[pl].equals("params")) {
                                    Params = vals[pl].toString();
                                } else if (keys[pl].equals("textAlign")) {
                                    Alignment = vals[pl].toString();
                                } else if (keys[pl].equals("populateHome")) {
                                    PopulateHome = vals[pl].toString();
                                } else if (keys[pl].equals("feedUrl")) {
                                    FeedUrl = vals[pl].toString();
                                }
                            }

                            Log.d("D", "14879 Name = " + Name + " Type = " + Type + " Action = " + Action + " Params = "
                                    + Params);
                            if (!Name.equals("") && !Name.equals(null)) {
                                indexItems.add(new com.telsavio.gridview.app.model.indexItem(Name, Type, Action, Params,
                                        Alignment, PopulateHome, FeedUrl));
                                // Each named item is also stored under its display name as
                                // "type,action,params"; for example, type path, action open and
                                // params x=1 become "path,open,x=1". A repeated name keeps the
                                // last value, and apply writes to disk asynchronously.
                                editor.putString(Name, Type + "," + Action + "," + Params);
                                editor.apply();
                            }
                            SharedVariables.indexItems = indexItems;
                        }
                        // Default parameters are loaded only after a successful index read, and
                        // the index bit is set without waiting for them.
                        new AsyncDefaultParams().execute();

                        startupTasksComplete = startupTasksComplete | STARTUP_TASK_LOAD_INDEX;

                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    Log.d("D", "1458 File Not Found 2 e = " + e);
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
        }

    }

    /**
     * Refreshes index.xml and then hands off to AsyncIndex in every path except cancellation. With
     * a cached index and no network, it parses the cached copy. Otherwise it deletes the cached
     * index and three cached images and downloads the index from the appIndexLocation resource. A
     * failed download is only logged, so AsyncIndex may then find no file.
     */
    private class AsyncIndexDownload extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            Log.d("D", "1458 Index Download Do In Background");
            int count;
            String getConfig = getResources().getString(R.string.appIndexLocation);
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            File checkXML = new File(SplashActivity.this.getFilesDir() + "/index.xml");
            boolean connected = checkConnectionState();

            // The cached copy is kept only when offline; any connected or connecting network
            // forces a fresh download, even if that download later fails.
            if (checkXML.exists() && !connected) {
                Log.d("D", "1458 OK TO LOAD");
                new AsyncIndex().execute();
            } else {
                File boxImage = new File(SplashActivity.this.getFilesDir() + "/WebImage.png");
                File topBannerSpace = new File(SplashActivity.this.getFilesDir() + "/bannerTop.png");
                File bottomBannerSpace = new File(SplashActivity.this.getFilesDir() + "/bannerBottom.png");

                // Removes the cached index and images before the download, so if the download
                // fails nothing cached remains.
                if (checkXML.exists()) {
                    Log.d("D", "1458 Delete Check XML");
                    checkXML.delete();
                }
                if (boxImage.exists()) {
                    Log.d("D", "1458 Delete Box Space image");
                    boxImage.delete();
                }
                if (topBannerSpace.exists()) {
                    Log.d("D", "1458 Delete Top banner Space image");
                    topBannerSpace.delete();
                }
                if (bottomBannerSpace.exists()) {
                    Log.d("D", "1458 Delete Bottom banner Space image");
                    bottomBannerSpace.delete();
                }
                Log.d("D", "1458 Need to download index.xml");
                try {
                    URL url = new URL(getConfig);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.d("D", "Connection ok");
                    }

                    int fileLength = connection.getContentLength();

                    // download the file
                    input = connection.getInputStream();
                    output = new FileOutputStream(SplashActivity.this.getApplicationContext().getFilesDir()
                            + "/index.xml");

                    // Copies in 4096-byte blocks until read returns -1, writing exactly count
                    // bytes of each block, since a read may fill only part of the buffer. On
                    // cancellation it returns early: finally still closes both streams, and
                    // AsyncIndex is not started.
                    byte data[] = new byte[4096];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        // allow canceling
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }
                        total += count;
                        // write data to file
                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    Log.d("D", "Exception = " + e);
                } finally {
                    // Closes whichever streams were opened and disconnects, whether the copy
                    // finished, failed or was cancelled.
                    try {
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) {
                    }

                    if (connection != null)
                        connection.disconnect();
                }
                // Reached after both a successful and a failed download, so parsing always follows
                // a download attempt unless the task was cancelled.
                new AsyncIndex().execute();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
        }

    }

    /**
     * Downloads the settings file named by the appSettingsLocation resource and stores each key =
     * "value" line in the "enter2" preferences, then sets the settings bit and starts
     * AsyncIndexDownload. A malformed URL or a failed connection returns early without doing
     * either, leaving the settings and index bits to onCreate's timeouts.
     */
    private class AsyncConfig extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            String getConfig = getResources().getString(R.string.appSettingsLocation);
            SharedPreferences prefs = getSharedPreferences("enter2", 0);
            SharedPreferences.Editor editor = prefs.edit();

            BufferedReader in = null;
            String line = null;
            String lineSep = System.getProperty("line.separator");
            try {
                URL url = null;
                Log.d("D", "14879 config async = " + getConfig);
                try {
                    url = new URL(getConfig);
                } catch (Exception e) {

                    e.printStackTrace();
                    return null;
                }

                try {
                    URLConnection con = url.openConnection();
                    con.setConnectTimeout(2500);
                    con.setReadTimeout(2500);
                    in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                } catch (Exception e) {

                    e.printStackTrace();
                    return null;
                }

                StringBuffer sb = new StringBuffer();
                // Lines containing "[" are skipped. Other lines are split at the first "=", and
                // the value is taken between the first pair of double quotes. Example:
                // paywallEnabled = "1" gives key paywallEnabled and value 1, which also turns
                // SharedVariables.isPaywallEnabled on. A line without "=" or without a quoted
                // value throws ArrayIndexOutOfBoundsException, which is caught, and nothing is
                // stored for it.
                while ((line = in.readLine()) != null) {
                    sb.append(line).append(lineSep);
                    if (!line.contains("[")) {
                        try {
                            String[] keyValue = line.split("=", 2);
                            String temp[] = keyValue[1].split("\"");
                            Log.d("D", "14879 Key value = " + keyValue[0] + " value val = " + temp[1]);
                            editor.putString(keyValue[0].trim(), temp[1].trim());
                            editor.apply();
                            if (keyValue[0].trim().equals("paywallEnabled")) {
                                if (temp[1].trim().equals("1")) {
                                    SharedVariables.isPaywallEnabled = true;
                                }
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }

                }

                String text = sb.toString();
                // The bit is set only after the whole file has been read and before the index
                // download starts, so the index timeout in onCreate also covers the download and
                // parse.
                startupTasksComplete = startupTasksComplete | STARTUP_TASK_LOAD_SETTINGS;
                new AsyncIndexDownload().execute();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void v) {
        }

    }

    /**
     * Sets abortStartup before showing the dialog, so the launch check in onCreate starts no
     * activity; the dialog cannot be cancelled, and its Exit button finishes the activity. It
     * builds UI, and every call shown here comes from onCreate on the UI thread.
     */
    public void abortStartup() {
        abortStartup = true;
        final AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setMessage("Unable to reach server, \nPlease check your connectivity.")
                .setTitle(getString(R.string.app_name)).setCancelable(false)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SplashActivity.this.finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();

    }
}
