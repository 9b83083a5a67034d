/*
 * Runs the app's startup from a splash screen. onCreate takes a startup mode from the launch
 * intent or a saved user choice, then starts background loaders for the server's mode answer, the
 * settings file, the index file, the Adobe Analytics config and the default parameters, plus a
 * push-notification prompt. Loaders report by OR-ing their bit into the static
 * startupTasksComplete mask, and write their results into SharedVariables and the enter and enter2
 * preference files. doStartup, started after the default parameters load or after a push answer,
 * polls that mask, fills in or aborts on timeouts, then calls finalStep, which opens MainActivity
 * for the reader mode or the BrasaVia browser otherwise and finishes the splash. Without a network
 * or a saved feed.db, an exit dialog is shown and the browser opens in offline mode.
 */
package com.telsavio.gridview.app;

import android.app.Activity;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.WebUtil;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.model.indexItem;
import com.telsavio.gridview.app.rssreader.parser.RSSFeed;
import com.telsavio.pushnotification.adm.RSSReaderADM;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	
	/**
	 * Bit flags that the loaders OR into startupTasksComplete. doStartup waits until the mask
	 * equals STARTUP_TASK_ALL_COMPLETE, so a task that never sets its bit holds startup until
	 * doStartup's timeout rules force the bit or abort; the push bit has no such rule.
	 */
	final static int STARTUP_TASK_STARTUP_MODE = 1; // 2^0
	final static int STARTUP_TASK_SETUP_GCM = 2; // 2^1
	final static int STARTUP_TASK_LOAD_SETTINGS = 4;
	final static int STARTUP_TASK_LOAD_INDEX = 8;
	/**
	 * 48 sets bits 16 and 32 together, and 1 + 2 + 4 + 8 + 48 = 63, so the single OR done by the
	 * Adobe task supplies both of the last two bits of the full mask.
	 */
	final static int STARTUP_TASK_LOAD_ADOBE = 48;
	final static int STARTUP_TASK_ALL_COMPLETE = 63; // 2^6 - 1

	/**
	 * doStartup sleeps STARTUP_TASK_SLEEP_TIME per pass and adds it to totalStartupSleepTime, so
	 * with 10000 ms and 500 ms the timeout rules start to apply after the 20th sleep.
	 */
	final static int STARTUP_TASK_STARTUP_MODE_TIMEOUT = 10000;
	final static int STARTUP_TASK_SLEEP_TIME = 500;
	/**
	 * All three equal the startup-mode timeout. doStartup reads the settings one by name but uses
	 * STARTUP_TASK_STARTUP_MODE_TIMEOUT for the index and Adobe checks, so changing only those two
	 * here has no effect there.
	 */
	final static int STARTUP_TASK_LOAD_ADOBE_TIMEOUT = STARTUP_TASK_STARTUP_MODE_TIMEOUT;
	final static int STARTUP_TASK_LOAD_SETTINGS_TIMEOUT = STARTUP_TASK_STARTUP_MODE_TIMEOUT;
	final static int STARTUP_TASK_LOAD_INDEX_TIMEOUT = STARTUP_TASK_STARTUP_MODE_TIMEOUT;

	/**
	 * Set to the newest SplashActivity in onCreate; the enable dialogs build on it through
	 * getInstance().
	 */
	private static SplashActivity instance = null;

	/**
	 * Static, so onCreate clears it to 0 before starting any loader. It is written from background
	 * tasks, dialog button handlers and AQuery callbacks.
	 */
	public static int startupTasksComplete = 0;
	public static final String STARTUP_MODE_RSSREADER = "rssreader";
	public static final String STARTUP_MODE_BRASAVIA = "brasavia";
	
	RSSFeed feed;

	private String IMAGE_URL_DRAWER_ITEM = "http://assets.example/eebrowser/apple/test/randomImage.php";
	private String RSSFEEDURL = "http://assets.example/eebrowser/apple/test/newapp/config/feed.xml";

	/**
	 * Stays empty until an intent extra, a saved user choice, AsyncGetStartupMode or the doStartup
	 * timeout sets it. finalStep treats any value other than STARTUP_MODE_RSSREADER, the empty
	 * string included, as the browser mode.
	 */
	public String startupMode = "";
	public String baseUrl = "";
    public String siteDomain = "";
    /**
     * Static and filled from the server's paper parameter in AsyncGetStartupMode; null when the
     * reply has no such parameter.
     */
    public static String paperName = "";
    
    /**
     * Package name read in onCreate. It is sent as packageId in both server requests, and the text
     * amazon inside it steers the ADM and GCM choice.
     */
    public String applicationId = "";
    
	/**
	 * Checked by finalStep. It shares its name with the abortStartup() method, which sets it only
	 * once its runnable runs on the UI thread.
	 */
	public boolean abortStartup = false;
	/**
	 * Set when onCreate offers the first-time push prompt; AsyncDefaultParams then skips its
	 * re-registration check for this launch.
	 */
	public boolean gcmFirstRegister = false;
	/**
	 * True when the mode came from an intent extra or a saved user choice. AsyncGetStartupMode
	 * then keeps that mode, except when the app is returning from the browser.
	 */
	public boolean forceStartupMode = false;
	
	/**
	 * Total sleep across the doStartup wait loop; as an instance field, every running doStartup
	 * adds to the same total.
	 */
	public int totalStartupSleepTime = 0;
	/**
	 * Server parameters parsed by AsyncDefaultParams, and null until that task runs. While it is
	 * null, doStartup's Adobe timeout check throws and its catch simply starts the next pass.
	 */
	public Hashtable<String, String> defaultParams;

	public static SplashActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);

		// The layout is chosen by the current orientation, here and again in
		// onConfigurationChanged.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("D", "SplashActivity onCreate setting content view to splash_landscape");
			setContentView(R.layout.splash_landscape);
		} else {
			Log.d("D", "SplashActivity onCreate setting content view to splash_portrait");
			setContentView(R.layout.splash_portrait);
		}
		
		Log.d("D", "NotificationDebug SplashActivity.onCreate reached");
		
		// The mask is static and may still hold bits from an earlier splash, so it is cleared
		// before any loader below starts.
		startupTasksComplete = 0;
		instance = this;

		// enter2 holds the settings and index values that the loaders write; here only the saved
		// user startup choice is read from it.
		SharedPreferences prefs = this.getSharedPreferences("enter2", 0);

		// set the Loading... text to use Translator
		Translator.initInstance(getString(R.string.language));
		((TextView) findViewById(R.id.loadingTextSplash)).setText(Translator.getInstance().loading);

		// set the paywall function false initially until it is determined if the app
		// should enable paywall features
		SharedVariables.isPaywallEnabled = false;

		/**
		 * Checking if the splash activity was started with splash page params
		 */
		Bundle extras = getIntent().getExtras();

		// Both pSetup and machine must be present; they are copied into SharedVariables for later
		// screens, and a lone one is ignored.
		if (extras != null && extras.containsKey("pSetup") && extras.containsKey("machine")) {
			Log.d("D", "GET INTENT SPLASH ACTIVITY DEBUG FIRST AND SECOND = " + extras.getString("pSetup") + " " + extras.getString("machine"));
			SharedVariables.comingFromSplashPage = true;
			SharedVariables.splashPagePsetup = extras.getString("pSetup");
			SharedVariables.splashPageMachine = extras.getString("machine");


		} else {
			Log.d("D", "GET INTENT SPLASH ACTIVITY DEBUG DID NOT CONTAIN");

		}

		try {
			// Mode priority: an explicit startupMode extra wins, then a saved user choice, and
			// either one sets forceStartupMode so the server does not override it. Only the extra
			// value rssreader is kept as is; brasavia or any other text becomes
			// STARTUP_MODE_BRASAVIA.
			if(extras != null && extras.getString("startupMode") != null) {
				startupMode = extras.getString("startupMode");
				if (! startupMode.equals(STARTUP_MODE_RSSREADER)) {
					startupMode = STARTUP_MODE_BRASAVIA;
				}
				Log.d("D", "NotificationDebug SplashActivity.onCreate startupMode=" + startupMode);
				forceStartupMode = true;			
			} else if(prefs.getBoolean("startupModeUserDefined", false)) {
				startupMode = prefs.getString("startupMode", STARTUP_MODE_RSSREADER);
				forceStartupMode = true;
			} else {
				Log.d("D", "NotificationDebug SplashActivity.onCreate startupMode not specified");
			}
		} catch(Exception e) {
			Log.d("D", "NotificationDebug exception when trying to get intent extras in SplashActivity.onCreate");
			e.printStackTrace();
		}


		// With a connection, the cached index.xml is deleted so AsyncIndexDownload fetches a fresh
		// one. Offline, the cached copy survives and AsyncIndex parses it instead.
		File checkXML =  new File(getFilesDir() + "/index.xml");
		boolean connected = checkConnectionState();
		if(connected && checkXML.exists()){

			checkXML.delete();

		}


		if(checkXML.exists()){
		    new AsyncIndex().execute();
        }
        else {
			new AsyncIndexDownload().execute();
        }
		
		// get the startup mode now
		AsyncGetStartupMode getStartupModeTask = new AsyncGetStartupMode();
		// These loaders each set one bit of startupTasksComplete when done (startup mode, settings
		// file and Adobe config); the index task chosen above sets the index bit.
		getStartupModeTask.execute();
		
		// get the config now
		new AsyncConfig().execute();

		new AsyncAdobeAnalyticsJSON().execute();

        Log.d("D", "NotificationDebug after attempts to get startup mode from intent extras, startup mode is " + startupMode);
		
		// check if we need to do some setup for google cloud messaging
		try {
		    // applicationId is the package name. If this throws, it stays empty and the amazon
		    // tests below are false.
		    PackageManager manager = this.getPackageManager();
		    applicationId = manager.getPackageInfo(this.getPackageName(), 0).packageName;

		} catch (Exception e) {
			System.out.println(" Exception in onCreate() : e = "+e);
		}

		ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Only logs whether the local feed.db exists; the same file is tested again below as
	    // DBfile.
	    try {
			Log.d("D", "1254 + getFilesDir() = " + getFilesDir() + "/feed.db");
			File file = new File(getFilesDir() + "/feed.db");
			if (file.exists()) {
				Log.d("D", "1254 file Exists");
			} else {

				Log.d("D", "1254 Can't find file");
			}

		}catch (Exception e) {
			Log.d("D", "1254 file does not "+ e);
		}
	    // Push setup runs when a network is connected and available, or when feed.db exists from
	    // an earlier run. Otherwise the offline branch shows the exit dialog and still opens the
	    // browser with offline set.
	    File DBfile = new File(getFilesDir() + "/feed.db");

		// check if we have connectivity
		if ((conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isConnected() && conMgr
				.getActiveNetworkInfo().isAvailable())  || DBfile.exists()) {
			Log.d("D", "NotificationDebug performing notification setup");
			
			// setup push notifications, with ADM being checked first then defaulting to GCM
            // check if we have ADM classes in our application, GCM will be defaulted back to
            // if we don't have any
            Boolean ADMAvailable = false;
          	// ADM counts as available only if its class loads at run time, so a build without the
          	// ADM library falls through to the GCM choices.
          	try {
        		Class.forName("com.amazon.device.messaging.ADM");
        		ADMAvailable = true;
        	} catch(ClassNotFoundException e) {
        		Log.d("D", "ADM NOT FOUND");
        	}

            // The prompt is offered only while none of the four enable and decline flags in enter
            // is set. Once the user answers either dialog, later launches go straight to marking
            // the push bit.
            if(getString(R.string.pushEnabled).toLowerCase().equals("true")
					// make sure the user didn't enable
					&& !getSharedPreferences("enter", 0).getBoolean("gcmUserEnabled", false)
					// make sure the user didn't decline
					&& !getSharedPreferences("enter", 0).getBoolean("gcmUserDeclined", false)
					// AND make sure the user didn't enable or decline ADM
					&& !getSharedPreferences("enter", 0).getBoolean("admUserEnabled", false)
					&& !getSharedPreferences("enter", 0).getBoolean("admUserDeclined", false)) {

				Log.d("D", "NotificationDebug pushEnabled true, proceeding with setup");
				// Marks this launch as a first registration so that AsyncDefaultParams does not
				// also re-register.
				gcmFirstRegister = true;
				// ADM is chosen when the package name contains amazon or the ADMEnabled resource
				// is true, and also the ADM class loaded and the API level is at least 14. For
				// example, an amazon package on an API 13 device moves on to the next test.
				if(    (applicationId.contains("amazon") || getString(R.string.ADMEnabled).toLowerCase().equals("true"))
						&& ADMAvailable && Build.VERSION.SDK_INT >= 14) {
					// our app is amazon or we set the user to be enabled
					// and our device is compatible with ADM
					Log.d("D", "NotificationDebug ADM amazon package detected, proceeding with showADMEnableDialog");
					// The dialog cannot be cancelled. The push bit stays unset until the user
					// answers, and doStartup keeps waiting because no timeout forces this bit.
					showADMEnableDialog();
				} else if(applicationId.contains("amazon")
						&& GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) != ConnectionResult.SUCCESS) {
					// our app is amazon and we don't have google play services available
					// so we should mark STARTUP_TASK_SETUP_GCM as finished
					startupTasksComplete |= STARTUP_TASK_SETUP_GCM;
					// Amazon package without ADM use and without Google Play services: push is
					// skipped, and doStartup is started later by AsyncDefaultParams.
					Log.d("D", "NotificationDebug pushEnabled problem setting up Push Notifications, continue startupTasksComplete="
							+ startupTasksComplete);
				} else {
					Log.d("D", "NotificationDebug not amazon device, proceeding with setup");
					// Every other case, including non-amazon packages with or without Play
					// services. Registration starts only from this dialog's Yes button.
					showGCMEnableDialog();
				}
			} else {
				// Push is turned off by the resource or was already answered, so nothing waits on
				// it.
				startupTasksComplete |= STARTUP_TASK_SETUP_GCM;
				Log.d("D", "NotificationDebug pushEnabled false, skipping setup startupTasksComplete="
						+ startupTasksComplete);
			}
		} else {
			// no push setup without a network: the start-up does not wait for it
			startupTasksComplete |= STARTUP_TASK_SETUP_GCM;
			// abortStartup() posts the exit dialog to the UI thread and sets the flag there, so a
			// later finalStep launches nothing.
			abortStartup();
			// The browser is still started, with offline set, alongside the exit dialog.
			Intent i = new Intent(this, BrasaVia.class);
			i.putExtra("offline", true);
			
			try {
				Intent intent = getIntent();
				Uri uri = intent.getData();
				// Only the first path segment of the launch URI is read, as key=value pairs joined
				// by &. For example, the segment pSetup=abc&x=1 gives pSetup to abc, which is
				// forwarded as pSetupForce. A null URI, no segment or a pair without = throws and
				// ends parsing, but the browser is still started below.
				List<String> querytext = uri.getPathSegments();
				String params = querytext.get(0);
				String[] paramsslice = params.split("&");
				Map<String, String> inforj = new HashMap<String, String>();
				for(int i2 = 0; i2 < paramsslice.length; i2++){
				    String thisKey = paramsslice[i2].split("=")[0];

				    // Splitting with limit 2 keeps any later = inside the value, so a=b=c gives
				    // key a and value b=c.
				    String thisVal = paramsslice[i2].split("=", 2)[1];
				    inforj.put(thisKey, thisVal);
				    if(thisKey.equals("pSetup")){
				    	Log.d("D", "15557 pSetup in SPLASH ACTIVITY = " + thisVal);
						i.putExtra("pSetupForce", thisVal);
				    }

				}
			}catch (Exception e){
				DebugLog.log("D", "15557 Failed to get Scheme Params in SPLASH ACTIVITY");
		}
			startActivity(i);
		}

		// AsyncDefaultParams runs even offline; its onPostExecute is what starts doStartup in the
		// usual path.
		try {
			Log.d("D", "AsyncDefaultParams debug calling here 3");
			new AsyncDefaultParams().execute();
		} catch (Exception whatever){

		}

	}

	/**
	 * Registers with ADM off the UI thread, then marks the push bit and starts a new doStartup
	 * from this background thread. It runs only after Yes on the ADM dialog.
	 */
	private class ADMEnableAndRegister extends AsyncTask<Void, Void, Void> {
		@Override
        protected Void doInBackground(Void... params) {
			Log.d("D", "NotificationDebug ADMEnableAndRegister.doInBackground reached");
    		RSSReaderADM.getInstance().registerADM(getBaseContext());
			startupTasksComplete |= STARTUP_TASK_SETUP_GCM;
    		Log.d("D", "NotificationDebug ADMEnableAndRegister.doInBackground returning startupTasksComplete="
    				+ startupTasksComplete);

			Log.d("D", "doStartup debug callling here 8");
			new doStartup().execute();

    		return null;
        }
    }
	
    /**
     * Same sequence for GCM. Besides the Yes button, AsyncDefaultParams also starts it for
     * re-registration, where it likewise starts another doStartup.
     */
    private class GCMEnableAndRegister extends AsyncTask<Void, Void, Void> {
		@Override
        protected Void doInBackground(Void... params) {
			Log.d("D", "NotificationDebug GCMEnableAndRegister.doInBackground reached");
			RSSReaderGCM.getInstance().registerGCM();
			startupTasksComplete |= STARTUP_TASK_SETUP_GCM;
    		Log.d("D", "NotificationDebug GCMEnableAndRegister.doInBackground returning startupTasksComplete="
    				+ startupTasksComplete);

			Log.d("D", "doStartup debug callling here 5");
			new doStartup().execute();

    		return null;
        }
    }
    
    /**
     * Asks the server which modes are enabled, picks startupMode, and saves the answer in the
     * preferences file named after this class so a launch without a reply can reuse it. It sets
     * the startup-mode bit whether or not the request worked.
     */
    private class AsyncGetStartupMode extends AsyncTask<Void, Void, Void> {
		@Override
        protected Void doInBackground(Void... params) {

			Log.d("D", "AsyncGetStartupMode.doInBackground reached");

			String defaultAndroidURL = getString(R.string.serverName)
					+ "/default_android.php?";

			if (!defaultAndroidURL.startsWith("http://")) {
				defaultAndroidURL = "http://" + defaultAndroidURL;
			}

			DisplayMetrics dm = getResources().getDisplayMetrics();
			SharedPreferences sharedPreferences = getSharedPreferences(SplashActivity.class.getSimpleName(),
					MODE_PRIVATE);

			String versionName = "2.5.96";

			// The query carries the pSetup resource, the fixed version string as isAndroid, the
			// screen size in pixels and the package id; a 1080 by 1920 screen adds
			// screenSize=1080x1920.
			defaultAndroidURL += String.format("pSetup=%s&action=message&isAndroid=%s&screenSize=%dx%d&packageId=%s&isXcode=1",
					getString(R.string.pSetup), versionName, dm.widthPixels, dm.heightPixels, applicationId);
			Log.d("D", "AsyncGetStartupMode doInBackground default android url: " + defaultAndroidURL);


			String defaultPar = "";

			BufferedReader reader = null;
			String newline = System.getProperty("line.separator");

			try {
				URL url = new URL(defaultAndroidURL);

				try {
					URLConnection urlConnection = url.openConnection();
					// Connect and read limits are 5 seconds each; a stall ends in the catch and
					// the cached-answer branch below.
					urlConnection.setConnectTimeout(5000);
					urlConnection.setReadTimeout(5000);

					reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

					StringBuffer sb = new StringBuffer();
					String line = null;

					while ((line = reader.readLine()) != null) {
						sb.append(line).append(newline);
					}

					defaultPar = sb.toString();
					if (defaultPar == null) defaultPar = "";


				} catch (Exception e) {

					defaultPar = "";
					e.printStackTrace();

				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (Exception Y) {

						}
					}

				}
			} catch(Exception X){
				X.printStackTrace();
			}

			// An empty body, whether from a failure or an empty reply, falls through to the saved
			// values.
			if(defaultPar != null && !defaultPar.equals("")) {
				Hashtable<String, String> defParams = BrasaViaUtil.getParams(defaultPar);

				int modesEnabled = 0;
				try {
					// Only the two low bits of rssIsEnable count: 7 gives 3 and 2 gives 2. A
					// missing or non-numeric value makes parseInt throw and leaves 0.
					modesEnabled = Integer.parseInt(defParams.get("rssIsEnable")) & 3;
				} catch (Exception e) {
					Log.d("D", "modes enabled exception = " + e + " defparmas = " + defParams.size() + " " + defParams.toString());
				}

				SharedVariables.modesEnabled = modesEnabled;
				Log.d("D", "modes enabled = " + modesEnabled);

				int disableRssAtStartup = 0;
				try {
					// A missing or non-numeric disableRssAtStartup stays 0.
					disableRssAtStartup = Integer.parseInt(defParams.get("disableRssAtStartup"));
				} catch (Exception e) {

				}

				Log.d("D", "123456789 CHECKING MODESENABLED " + modesEnabled);

				// determine whether we use the brasavia browser
				// or the rss reader on startup, but only if our
				// startup mode has not been forced
				if (!forceStartupMode) {
					// 1 gives the reader. 3 gives the browser only when disableRssAtStartup is 1
					// and the app is not returning from the browser; otherwise it gives the reader
					// and clears the return flag. 0 or 2 gives the browser.
					switch (modesEnabled) {
						case 1:
							startupMode = STARTUP_MODE_RSSREADER;
							break;
						case 3:
							if (disableRssAtStartup == 1 && !SharedVariables.comingFromBrasaVia) {
								startupMode = STARTUP_MODE_BRASAVIA;
							} else {
								SharedVariables.comingFromBrasaVia = false;
								startupMode = STARTUP_MODE_RSSREADER;
							}
							break;
						default:
							startupMode = STARTUP_MODE_BRASAVIA;
					}
				}

				// Even a forced mode becomes the reader when returning from the browser, and the
				// return flag is consumed.
				if (forceStartupMode && SharedVariables.comingFromBrasaVia) {

					SharedVariables.comingFromBrasaVia = false;
					startupMode = STARTUP_MODE_RSSREADER;

				}


				Log.d("D", "startupmode = " + startupMode);

				/**
				 * Getting params from the startup mode response.
				 */
				paperName = defParams.get("paper");
				// These come straight from the reply and are null when absent; they are saved
				// together with the mode and modesEnabled for later launches.
				baseUrl = defParams.get("baseUrl");
				siteDomain = defParams.get("siteDomain");
				Log.d("D", "1002 paperName = " + paperName + " baseUrl = " + baseUrl);

				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("startupMode", startupMode);
				editor.putInt("modesEnabled", modesEnabled);
				editor.putString("paperName", paperName);
				editor.putString("baseUrl", baseUrl);
				editor.putString("siteDomain", siteDomain);
				editor.commit();


			} else{
				// No reply: reuse the last saved mode, or the browser if none was saved, unless
				// the mode is forced. modesEnabled falls back to the saved value or 0.
				if(!forceStartupMode) {
					startupMode = sharedPreferences.getString("startupMode", STARTUP_MODE_BRASAVIA);
				}

				SharedVariables.modesEnabled = sharedPreferences.getInt("modesEnabled", 0);
			}
			// Set on both branches; doStartup's startup-mode timeout only matters if this task has
			// not reached this line.
			startupTasksComplete |= STARTUP_TASK_STARTUP_MODE;
    		Log.d("D", "AsyncGetStartupMode.doInBackground returning, startup mode is " + startupMode
    				+ " startupTasksComplete=" + startupTasksComplete);
    		return null;
        }
    }
    
    /**
     * Launches the chosen screen and finishes the splash; doStartup calls it from its background
     * thread after the wait loop. abortStartup blocks any launch, and the isFinishing check stops
     * a later caller once finish() has run.
     */
    public void finalStep() {
		Log.d("D", "SplashActivity.onCreate startupTasksComplete = " + startupTasksComplete);
		
		if(!abortStartup && !isFinishing()) {

			// launch either the brasavia browser or the rss reader
			if(startupMode != null && startupMode.equals(STARTUP_MODE_RSSREADER)) {
				Log.d("D",  "NotificationDebug SplashActivity launching RSSReader");

				// The extras may be null; then the getString below throws and the launch goes
				// ahead without feedId.
				Bundle extras = getIntent().getExtras();

				Bundle b = new Bundle();
				b.putSerializable("feed",feed);

				try{
					// An empty feedId is not forwarded. A missing one comes back as null, so
					// equals throws, and the exception is logged and skipped.
					String feedID = extras.getString("feedId");
					if(!feedID.equals(""))
					{
						b.putString("feedId", feedID);
						Log.d("D",  "NotificationDebug SplashActivity launching RSSReader adding in feed id " +feedID );
					}
					else
					{
						Log.d("D",  "NotificationDebug SplashActivity launching RSSReader no feed if");
					}

				}catch (Exception e)
				{
					Log.d("D",  "NotificationDebug SplashActivity launching RSSReader no feed exception " + e);
				}


				Log.d("D", "startupMode = " + startupMode);
				Intent i = new Intent(this, MainActivity.class);
				i.putExtras(b);

				startActivity(i);
			} else {
				Log.d("D",  "NotificationDebug SplashActivity launching BrasaVia");
				Intent i = new Intent(this, BrasaVia.class);
				
				// passed Params Handling
				try {
					// Same first-path-segment parsing as the offline branch of onCreate; only
					// pSetup is forwarded, as pSetupForce.
					Intent intent = getIntent();
					Uri uri = intent.getData();
					List<String> querytext = uri.getPathSegments();
					String params = querytext.get(0);
					String[] paramsslice = params.split("&");
					Map<String, String> inforj = new HashMap<String, String>();
					for(int i2 = 0; i2 < paramsslice.length; i2++){
					    String thisKey = paramsslice[i2].split("=")[0];
	
					    String thisVal = paramsslice[i2].split("=", 2)[1];
					    inforj.put(thisKey, thisVal);
					    if(thisKey.equals("pSetup")) {
					    	Log.d("D", "15557 pSetup in SPLASH ACTIVITY = " + thisVal);
					    	i.putExtra("pSetupForce", thisVal);
					    }

					}
				} catch(Exception e) {

					DebugLog.log("D", "15557 Failed to get Scheme Params in SPLASH ACTIVITY");
				}
				
				startActivity(i);
				
			}
			Log.d("D", "NotificationDebug SplashActivity finishng");

			Log.d("D", "CALLING SPLASH ACT FINISH 2 ");
			finish();
		}
    }
    
    /**
     * Returns group 1 of each successive match, so the regex needs at least one group. Greedy and
     * lazy forms differ within a line: for <key>a</key><key>b</key>, <key>(.*)</key> gives
     * [a</key><key>b] while <key>(.+?)</key> gives [a, b]. Dot does not match line breaks here, so
     * a match never spans lines.
     */
    public static List<String> getTagValues(final String str, final String regex) {
	        final Pattern TAG_REGEX = Pattern.compile(regex);

        final List<String> tagValues = new ArrayList<String>();
        final Matcher matcher = TAG_REGEX.matcher(str);

        while (matcher.find()) {
            tagValues.add(matcher.group(1));

        }

        return tagValues;

    }
    
    /**
     * Called when the activity handles a configuration change itself; it swaps in the layout for
     * the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("D", "SplashActivity onConfigurationChanged");
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	Log.d("D", "SplashActivity onConfigurationChanged setting view to splash_landscape");
        	setContentView(R.layout.splash_landscape);
        } else {
        	Log.d("D", "SplashActivity onConfigurationChanged setting view to splash_portrait");
        	setContentView(R.layout.splash_portrait);
        }
        
    }

	/**
	 * Counts a network that is still connecting as connected, a looser test than the isConnected
	 * and isAvailable check in onCreate.
	 */
	public boolean checkConnectionState() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}
    
    /**
     * Shows a Yes/No prompt that cannot be cancelled. Yes saves gcmUserEnabled, shows a second
     * notice and registers; No saves gcmUserDeclined, marks the push bit itself and starts
     * doStartup. Either answer sets a flag that stops onCreate from asking again.
     */
    public void showGCMEnableDialog() {
    	Log.d("D", "NotificationDebug showGCMEnableDialog reached");
    	
    	// Built now but shown only after Yes; its OK button just dismisses it.
    	final AlertDialog.Builder settingsBuilder = new AlertDialog.Builder(this.getInstance());
    	settingsBuilder.setMessage(Translator.getInstance().gcmDisable);
    	settingsBuilder.setCancelable(false);
    	settingsBuilder.setPositiveButton(Translator.getInstance().confirmOK,
    		new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, final int id) {
			    	dialog.dismiss();
			    }
    		});
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this.getInstance());
    	builder.setMessage(Translator.getInstance().gcmEnable)
    		.setCancelable(false)
    		.setPositiveButton(Translator.getInstance().confirmYes,
    			new DialogInterface.OnClickListener() {
    				public void onClick(final DialogInterface dialog, final int id) {
    					Log.d("D", "NotificationDebug Yes clicked on enable dialog");

    					dialog.dismiss();
    					dialog.cancel();

						SharedPreferences.Editor sharedPref = getSharedPreferences("enter", 0).edit();
						sharedPref.putBoolean("gcmUserDeclined", false);
						sharedPref.putBoolean("gcmUserEnabled", true);
						sharedPref.apply();

    					settingsBuilder.show();
    					
    					// Runs on the thread pool executor instead of the default one. This task,
    					// not the dialog, sets the push bit and starts doStartup after
    					// registering.
    					new GCMEnableAndRegister().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    				}
    		}).setNegativeButton(Translator.getInstance().confirmNo,
    			new DialogInterface.OnClickListener() {
    				public void onClick(final DialogInterface dialog, final int id) {
    					Log.d("D", "NotificationDebug No clicked on enable dialog");

    					dialog.cancel();

    					SharedPreferences.Editor sharedPref = getSharedPreferences("enter", 0).edit();
						sharedPref.putBoolean("gcmUserEnabled", false);
						sharedPref.putBoolean("gcmUserDeclined", true);
						sharedPref.apply();

    					Log.d("D", "NotificationDebug before with startupTasksComplete = " + startupTasksComplete);

    					// Declining still completes the push step, so startup is not held.
    					startupTasksComplete |= STARTUP_TASK_SETUP_GCM;
    					
    					Log.d("D", "NotificationDebug after with startupTasksComplete = " + startupTasksComplete);

    					Log.d("D", "doStartup debug callling here 2");
						new doStartup().execute();


    				}
    	});
    	
    	builder.show();
    }
	
	/**
	 * Same two dialogs and flow as showGCMEnableDialog, but it records admUserEnabled or
	 * admUserDeclined and registers through ADMEnableAndRegister.
	 */
	public void showADMEnableDialog() {
    	Log.d("D", "NotificationDebug ADM showADMEnableDialog reached");
    	
    	final AlertDialog.Builder settingsBuilder = new AlertDialog.Builder(this.getInstance());
    	settingsBuilder.setMessage(Translator.getInstance().gcmDisable);
    	settingsBuilder.setCancelable(false);
    	settingsBuilder.setPositiveButton(Translator.getInstance().confirmOK,
    		new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, final int id) {
			    	dialog.dismiss();
			    }
    		});
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this.getInstance());
    	builder.setMessage(Translator.getInstance().gcmEnable)
    		.setCancelable(false)
    		.setPositiveButton(Translator.getInstance().confirmYes,
    			new DialogInterface.OnClickListener() {
    				public void onClick(final DialogInterface dialog, final int id) {
    					Log.d("D", "NotificationDebug ADM showADMEnableDialog Yes clicked on enable dialog");

    					dialog.dismiss();
    					dialog.cancel();

						SharedPreferences.Editor sharedPref = getSharedPreferences("enter", 0).edit();
						sharedPref.putBoolean("admUserDeclined", false);
						sharedPref.putBoolean("admUserEnabled", true);
						sharedPref.apply();

    					settingsBuilder.show();
    					
    					new ADMEnableAndRegister().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    				}
    		}).setNegativeButton(Translator.getInstance().confirmNo,
    			new DialogInterface.OnClickListener() {
    				public void onClick(final DialogInterface dialog, final int id) {
    					Log.d("D", "NotificationDebug ADM showADMEnableDialog No clicked on enable dialog");

    					dialog.cancel();

						SharedPreferences.Editor sharedPref = getSharedPreferences("enter", 0).edit();
						sharedPref.putBoolean("admUserEnabled", false);
						sharedPref.putBoolean("admUserDeclined", true);
						sharedPref.apply();

    					Log.d("D", "NotificationDebug ADM before with startupTasksComplete = " + startupTasksComplete);

    					startupTasksComplete |= STARTUP_TASK_SETUP_GCM;
    					
    					Log.d("D", "NotificationDebug ADM after with startupTasksComplete = " + startupTasksComplete);

    					Log.d("D", "doStartup debug callling here 1654654684654");
						new doStartup().execute();

    				}
    	});
    	
    	builder.show();
    }
    
    /**
     * Returns the versionCode of this package; a NameNotFoundException is rethrown as an unchecked
     * RuntimeException.
     */
    public static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
    
    /**
     * Performs a GET with 2.5 second limits and reads the body to the end. It returns nothing, and
     * every failure is only printed.
     */
    public static void readUrl(String urlIn) {
    	BufferedReader reader = null;
    	String newline = System.getProperty("line.separator");

    	try {
    		URL url = new URL(urlIn);

    		try {
    			URLConnection urlConnection = url.openConnection();
    			urlConnection.setConnectTimeout(2500);
    			urlConnection.setReadTimeout(2500);

    			reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

    			StringBuffer sb = new StringBuffer();
    			String line = null;

    			while ((line = reader.readLine()) != null) {
    				sb.append(line).append(newline);
    			}

    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			if (reader != null) {
    				try {
    					reader.close();
    				} catch (Exception Y) {}
    			}
    		}
    	} catch(Exception X) {
    		X.printStackTrace();
    	}
    }
    
    /**
     * Callable from a background thread, because the flag, the dialog and its Exit button all run
     * on the UI thread through runOnUiThread. The dialog cannot be cancelled, so Exit, which
     * finishes the splash, is its only way out.
     */
    public void abortStartup() {
    	runOnUiThread(new Runnable() {
    		@Override
            public void run() {
    			abortStartup = true;
    	
    	   	    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
    			builder.setMessage("Unable to reach server, \nPlease check your connectivity.")
    			.setTitle(getString(R.string.app_name))
    			.setCancelable(false)
    			.setPositiveButton("Exit",
    				          new DialogInterface.OnClickListener() {
    				             public void onClick(DialogInterface dialog, int id) {
    				                  SplashActivity.this.finish();
    				             }
    				          });
    			AlertDialog alert = builder.create();			
    			alert.show();
    		}
    	});
    }

	/**
	 * Decides whether to show the tutorial, fetches and caches the default_android parameters and
	 * checks whether push should re-register. Its onPostExecute then loads layout data and starts
	 * doStartup.
	 */
	private class AsyncDefaultParams extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Boolean reRegister = false;

			//starting tutorial

			Log.d("D", "TutorialDebug MainActivity.onCreate determining if we need to show tutorial");

			SharedPreferences prefs = SplashActivity.this.getSharedPreferences("enter", 0);
			// The tutorial starts only when it was never shown, both tutorial image lists exist
			// (the index tasks create them) and the mode is already rssreader; a startupMode not
			// yet decided skips it.
			if (!prefs.getBoolean("tutorialShown", false) &&
					SharedVariables.tabletTutorialImages != null &&
					SharedVariables.phoneTutorialImages != null &&
					SplashActivity.this.startupMode.equals("rssreader")) {
				Log.d("D", "TutorialDebug MainActivity.onCreate we need to show the tutorial, starting activity now");
				Intent i = new Intent(SplashActivity.this, TutorialActivity.class);
				i.putExtra("initPaywallOnDeath", true);
				SplashActivity.this.startActivity(i);
			} else if (!prefs.getBoolean("tutorialShown", false)) {
				Log.d("D", "TutorialDebug BrasaViaPreferences.TUTORIAL_SHOWN is false");
			} else {
				Log.d("D", "TutorialDebug one/both tabletTutorial images is null at this point in execution");
			}


			//ending tutorial

			DebugLog.log("D", "readDefaultParams");
			String defaultPar;
			String defaultAndroidURL = getResources().getString(
					R.string.serverName)
					+ "/default_android.php?";
			if (!defaultAndroidURL.startsWith("http://")) {
				defaultAndroidURL = "http://" + defaultAndroidURL;
			}
			String versionName = "2.5.96";
			
			// Same server script as AsyncGetStartupMode but without screenSize; because the format
			// begins with &, the query reads ?&pSetup=....
			defaultAndroidURL += String.format("&pSetup=%s&action=message&isAndroid=%s&packageId=%s&isXcode=1",
					getResources().getString(R.string.pSetup), versionName, applicationId);

			DebugLog.log("D", "readDefaultParams default android url: "
					+ defaultAndroidURL);

			defaultPar = "";
			// Offline, defaultPar stays empty and the cached copy below is used instead.
			if(checkConnectionState()){
				defaultPar = WebUtil.readUrl(defaultAndroidURL);
			}

			DebugLog.log("D", "defaultParams defaultPar" + defaultPar);

			String lastDefaultParamsFileName = getFilesDir() + "/default_params.txt";

			Hashtable<String, String> paramsTable = new Hashtable<String, String>();
			// defaultParams and SharedVariables.DefaultParams come from the network text only; the
			// cache read below changes defaultPar but is not parsed again in this method.
			paramsTable = BrasaViaUtil.getParams(defaultPar);
			defaultParams = paramsTable;


			SharedVariables.DefaultParams = defaultParams;
			String UA = paramsTable.get("googleAnalyticsAccount");
			Log.d("D", "GOOGLE ANALYTICS UA = " + UA);

			// Testing Moder

			String moder = paramsTable.get("disableRssAtStartup");

			Log.d("D", "startumode Moder = " + moder);




				// Done Moder Test

			if (defaultPar.equals("")) {
				// With an empty reply, fall back to default_params.txt from an earlier run; a
				// non-empty reply overwrites that file.
				if(new File(lastDefaultParamsFileName).exists()) {
					defaultPar = HelperFileUtil.readFile(lastDefaultParamsFileName);
					DebugLog.log("D", "readDefaultParams: " + lastDefaultParamsFileName + " content: " + defaultPar);
				}else{
					DebugLog.log("D", "readDefaultParams: " + lastDefaultParamsFileName + " not exists");
				}
			} else {
				try {
					HelperFileUtil.writeFile(new ByteArrayInputStream(defaultPar.getBytes()), new FileOutputStream(lastDefaultParamsFileName));
				} catch (Exception e){
					e.printStackTrace();
				}
			}


			// Still empty with no cache: an exit dialog is built on the application context, and
			// any RuntimeException from building or showing it is ignored, so the method carries
			// on.
			if (defaultPar == null || defaultPar == "") {
				try {
					final AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
					builder.setMessage(Translator.getInstance().noServer)
							.setCancelable(false)
							.setPositiveButton(Translator.getInstance().confirmExit,
									new DialogInterface.OnClickListener() {
										public void onClick(final DialogInterface dialog, final int id) {
											finish();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}catch(RuntimeException e){
				}

				paramsTable = new Hashtable<String, String>();
			} else {
				try {
					HelperFileUtil.writeFile(new ByteArrayInputStream(defaultPar.getBytes()), new FileOutputStream(lastDefaultParamsFileName));
				} catch (Exception e){
					e.printStackTrace();
				}
			}


			String gcmReregisterDate = "";
			try {
				gcmReregisterDate = defaultParams.get("gcmReregisterDate");
			} catch (Exception e) {
				Log.d("D", "GCM Re Register Exception Reregistration e = " + e);
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String currentDateandTime = sdf.format(new Date());
			Date strDate;
			Date today;
			Date lastRegistrationDate;
			// Re-registration is checked only for a launch that is not a first registration, with
			// a gcmReregisterDate that is non-empty and not the text null.
			if (gcmReregisterDate != null && !gcmReregisterDate.equals("null") && !gcmReregisterDate.equals("")  && !gcmFirstRegister) {
				try {
					strDate = sdf.parse(gcmReregisterDate);

					today = new Date();

					// The last registration date is read from gsmUserLastRegDate in enter, with a
					// fixed fallback when it was never stored.
					lastRegistrationDate = sdf.parse(getSharedPreferences("enter", 0).getString("gsmUserLastRegDate", "20151122"));


					// Re-register when the server date D is before now and after the stored last
					// date L; today is then saved as L, so the same D triggers only once. For
					// example, L a month ago and D last week gives true, while a D in the future
					// gives false until it passes.
					if(today.after(strDate) && strDate.after(lastRegistrationDate)) {
						reRegister = true;
						SharedPreferences.Editor sharedPref = getSharedPreferences("enter", 0).edit();
						sharedPref.putString("gsmUserLastRegDate", currentDateandTime);
						sharedPref.apply();
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}

				// gcmUserEnabled defaults to true here, so a user who was never asked still
				// qualifies unless gcmUserDeclined is set.
				if (getString(R.string.pushEnabled).toLowerCase().equals("true")
						// make sure the user enabled
						&& getSharedPreferences("enter", 0).getBoolean("gcmUserEnabled", true)
						// make sure the user didn't decline
						&& !getSharedPreferences("enter", 0).getBoolean("gcmUserDeclined", false)
						&& reRegister) {

					Boolean ADMAvailable = false;
					// The task is started from the main looper because this method runs on a
					// background thread.
					Handler mainHandler = new Handler(Looper.getMainLooper());

					Runnable myRunnable = new Runnable() {
						@Override
						public void run() {
							new GCMEnableAndRegister().execute();
						}
					};
					mainHandler.post(myRunnable);
				}
			} else {
				Log.d("D", "No re register ");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			final SharedPreferences prefs = getBaseContext()
					.getSharedPreferences("enter2", 0);

			AQuery aq = new AQuery(getBaseContext());
			String defaultPar = HelperFileUtil.readFile(getBaseContext().getFilesDir() + "/default_params.txt");
			final Hashtable<String, String> params = BrasaViaUtil.getParams(defaultPar);
			String versionDir = params.get("versionDir");
			final String udbDatabase = params.get("udbDatabase");
			final String siteDomain = params.get("siteDomain");
			String pSetup = params.get("pSetup");
			final String layoutStyle = params.get("layoutStyle");
			String translationAvailable = params.get("translationAvailable");
			String newLibrary = params.get("newLibrary");

			// newLibrary 1 selects the new adapter and any other value the old one; an absent
			// value leaves SharedVariables.useNewAdapter as it was.
			if (newLibrary != null) {
				if (newLibrary.equals("1")) {
					SharedVariables.useNewAdapter = true;
				} else {
					SharedVariables.useNewAdapter = false;
				}
			}


			String urlForSplash;

			// Languages are fetched once per udbDatabase: the reply is stored under that name plus
			// _languages in enter2, and its presence skips later requests. A non-200 reply stores
			// nothing, so the next launch asks again.
			if (translationAvailable != null && translationAvailable.equals("1") && !prefs.contains(udbDatabase + "_languages")) {
				Log.d("D", "123654789 going to make the call for languages");

				final String languageUrlToCall = "http://" + siteDomain + "/eebrowser/ipad/" + versionDir + "/ajax-request.php?pSetup=" + pSetup + "&action=languages&target=en";

				aq.ajax(languageUrlToCall, JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						if (json != null && status.getCode() == 200) {
							prefs.edit().putString(udbDatabase + "_languages", json.toString()).commit();
						}

					}
				});
			}

			// The landing page JSON is fetched on every launch from the layoutStyle folder on
			// siteDomain.
			urlForSplash = "http://" + siteDomain + "/eeLayout/" + layoutStyle + "/appLandingPageAndroid/landingPage.json";

			com.androidquery.callback.AjaxCallback<JSONObject> cbLandingPage = new com.androidquery.callback.AjaxCallback<JSONObject>() {


				public void callback(String url, JSONObject json, AjaxStatus status) {
					Log.d("D", "456987 IN CALLBACK " + url + status.getCode() + " " + status.getMessage() + " " + status.getError());

					if (json != null && status.getCode() == 200) {
						try {

							// landingPageVersionIncreased is set to yes when the server version is
							// numerically greater: stored 3 and server 4 sets it, server 3 leaves
							// it. It is never reset here, and a non-numeric version skips only the
							// flag.
							String currentVersion = prefs.getString("landingPageVersion", "0");

								try {
									if (Integer.parseInt(json.getString("landingPageVersion")) > Integer.parseInt(currentVersion)) {
										Log.d("D", "456987 updating version number " + json.getString("landingPageVersion"));
										prefs.edit().putString("landingPageVersionIncreased", "yes").commit();
									}
								}catch (Exception e){
									Log.d("D", "Integer.parseInt exception");
								}

								// A missing field throws JSONException and skips the fields after
								// it; fields committed before it stay.
								prefs.edit().putString("landingPageVersion", json.getString("landingPageVersion")).commit();
								prefs.edit().putString("openWithAnimation", json.getString("openWithAnimation")).commit();
								prefs.edit().putString("landingPageURL", json.getString("landingPageURL")).commit();
								prefs.edit().putString("showLandingPageOnce", json.getString("showLandingPageOnce")).commit();

								Log.d("D", "456987 landingPageVersion = " + json.getString("landingPageVersion"));
								Log.d("D", "456987 openWithAnimation = " + json.getString("openWithAnimation"));
								Log.d("D", "456987 landingPageURL = " + json.getString("landingPageURL"));
								Log.d("D", "456987 showLandingPageOnce = " + json.getString("showLandingPageOnce"));

						} catch (JSONException e) {
							Log.d("D", "9876542 There was an error parsing the json response from the server");
						}
					} else if (status.getCode() == 404) {
						Log.d("D", "456987 IN CALLBACK WITH 404 ERROR");

						prefs.edit().remove("landingPageVersion").apply();
						prefs.edit().remove("openWithAnimation").apply();
						prefs.edit().remove("landingPageURL").apply();
						prefs.edit().remove("showLandingPageOnce").apply();
					}

				}
			};

			aq.ajax(urlForSplash, JSONObject.class, cbLandingPage);


			Log.d("D", "doStartup debug callling here 1");
			// The usual start of the wait loop, whatever the ajax results, which may still arrive
			// later.
			new doStartup().execute();
		}
	}
	/**
	 * Loads the Adobe Analytics config only when an adobeAnalyticsServer value is saved in enter.
	 * The bit is set in the ajax callback on success or failure, so it can arrive after
	 * doInBackground returns; without the saved value it is set at once.
	 */
	private class AsyncAdobeAnalyticsJSON extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			SharedPreferences prefs = SplashActivity.this.getSharedPreferences("enter", 0);
			Log.d("D","ADOBE DEBUG " + prefs.getString("adobeAnalyticsServer", ""));
			if (!prefs.getString("adobeAnalyticsServer", "").equals("")) {
				// machine_id is the saved machineId, empty when none was saved.
				String adobeJSONRequest = "http://" + getString(R.string.serverName) + "/ipad/adobeanalytics/adobeanalyticsconfig.php?pSetup=" + getString(R.string.pSetup) + "&machine_id=" + prefs.getString("machineId", "");

				Log.d("D", "ADOBE DEBUG adobeJSONRequest JSON in Splash Activity AsyncAdobeAnalyticsJSON " + adobeJSONRequest);
				AQuery aq = new AQuery(getBaseContext());

				aq.ajax(adobeJSONRequest, JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {

						Log.d("D","ADOBE DEBUG URL = " + url);

						if (json != null && status.getCode() == 200) {
							//successful ajax call //json is your json object


							Log.d("D","ADOBE DEBUG response in AsyncAdobeAnalyticsJSON = " + json.toString());

							SharedVariables.adobeAnalyticsJSONString = json.toString();
							startupTasksComplete |= STARTUP_TASK_LOAD_ADOBE;

						} else {
							Log.d("D", "ADOBE DEBUG no response");
							startupTasksComplete |= STARTUP_TASK_LOAD_ADOBE;
						}
					}

				});

			} else {

				//we don't have these params
				startupTasksComplete |= STARTUP_TASK_LOAD_ADOBE;
			}

			return null;
		}
	}
	/**
	 * Parses the cached index.xml without downloading it. Lines are split into an index section
	 * and everything else, and each part is cut into <dict> chunks. Index chunks become
	 * SharedVariables.indexItems and enter2 entries; the other chunks give the tutorial image
	 * paths and tutorialLinkItems. The index bit is set only when the file is read to the end
	 * without an IOException.
	 */
	private class AsyncIndex extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

				Log.d("D", "1458 regular login index");
				String getConfig = getResources().getString(R.string.appIndexLocation);


				SharedPreferences prefs = getSharedPreferences("enter2", 0);
				SharedPreferences.Editor editor = prefs.edit();
				ArrayList<indexItem> indexItems = new ArrayList<>();
				ArrayList<indexItem> indexItemsForTutorial = new ArrayList<>();
				SharedVariables.phoneTutorialImages = new ArrayList<>();
				SharedVariables.tabletTutorialImages = new ArrayList<>();
				boolean addtoStringIndex = false;
				String newline = System.getProperty("line.separator");

				File checkXML = new File(getFilesDir() + "/index.xml");
				if (checkXML != null) {
					try {
						BufferedReader br = new BufferedReader(new FileReader(getApplicationContext().getFilesDir() + "/index.xml"));
						try {
							StringBuffer sb = new StringBuffer();
							String line = null;
							StringBuffer tempIndex = new StringBuffer();
							StringBuffer tempIndexForTutorial = new StringBuffer();


							// The section switch works per line: a line containing Index turns
							// index collection on, and a later line containing tutorial in any
							// case turns it off. A line with both ends up off, and lines before
							// the first Index line go to the tutorial buffer.
							while (((line = br.readLine()) != null)) {
								sb.append(line).append(newline);

								if (line.contains("Index")) {
									addtoStringIndex = true;
								}
								if (line.toLowerCase().contains("tutorial")) {
									addtoStringIndex = false;
								}
								if (addtoStringIndex) {
									tempIndex.append(line).append(newline);

								} else {
									Log.d("D", "14879 22222 sCurrentLine = " + line + " newline = " + newline);

									// sub_layout_name lines outside the index store their own key
									// and string in enter2; the key and the string must be on the
									// same line, or get(0) throws.
									if (line.contains("sub_layout_name")) {

										Log.d("D", "SUB LAYOUT NAME THING");
										List<String> keyValsTemp = getTagValues(line, "<key>(.*)</key>");
										List<String> valValsTemp = getTagValues(line, "<string>(.*)</string>");

										Log.d("D", "SUB LAYOUT NAME THING keyVals = " + keyValsTemp.get(0) + " valvals " + valValsTemp.get(0));


										SharedPreferences.Editor editortwo = getSharedPreferences("enter2", 0).edit();
										editortwo.putString(keyValsTemp.get(0), valValsTemp.get(0));
										editortwo.apply();


									}

									tempIndexForTutorial.append(line).append(newline);
								}

							}
							String fullIndexFile = tempIndex.toString();
							String preTutorialIndexFile = tempIndexForTutorial.toString();

							// Splitting on <dict> gives one chunk per dictionary, plus the text
							// before the first one.
							String[] indexSlice = preTutorialIndexFile.split("<dict>");

							String tutorialBasePath = "";
							String tutorialPrefixStringIphone = "";
							String tutorialPrefixStringIpad = "";
							String tutorialIpadHome = "";
							String tutorialIpadArticle = "";
							String tutorialIphoneHome = "";
							String tutorialIphoneArticle = "";
							for (int i = 0; i < indexSlice.length; i++) {

								Pattern p = Pattern.compile("<key>(.+?)</key>");
								Matcher m = p.matcher(indexSlice[i]);
								m.find();

								Log.d("D", "14879 array = " + Arrays.toString(getTagValues(indexSlice[i], "<key>(.+?)</key>").toArray()));
								Log.d("D", "14879 array Vals = " + Arrays.toString(getTagValues(indexSlice[i], "<string>(.+?)</string>").toArray()));

								// Keys and string values are paired by position, the n-th key
								// taking the n-th string. A key whose value is not a <string>
								// shifts the pairing of every later key in the chunk, and a key
								// with no matching string throws inside the try and is skipped.
								List<String> keyVals = getTagValues(indexSlice[i], "<key>(.*)</key>");
								List<String> valVals = getTagValues(indexSlice[i], "<string>(.*)</string>");

								Object[] objKeyVals = keyVals.toArray();
								Object[] objValVals = valVals.toArray();

								String IndexItemName = "";
								String IndexItemType = "";
								String IndexItemAction = "";
								String IndexItemParams = "";
								String IndexItemPath = "";
								String IndexItemAlign = "";
								String IndexPopulateHome = "blank";
								String IndexFeedUrl = "";


								for (int pl = 0; pl < objKeyVals.length; pl++) {
									try {
										if (objKeyVals[pl].equals("displayName")) {
											Log.d("D", " 1445 ke keyValsArray[pl] = " + objKeyVals[pl] + " valsArray[pl] = " + objValVals[pl]);
											IndexItemName = objValVals[pl].toString();
										} else if (objKeyVals[pl].equals("type")) {
											IndexItemType = objValVals[pl].toString();
										} else if (objKeyVals[pl].equals("action")) {
											IndexItemAction = objValVals[pl].toString();
										} else if (objKeyVals[pl].equals("params")) {

											IndexItemParams = objValVals[pl].toString();
										} else if (objKeyVals[pl].equals("path")) {

											IndexItemPath = objValVals[pl].toString();
										} else if (objKeyVals[pl].equals("textAlign")) {

											IndexItemAlign = objValVals[pl].toString();
										} else if (objKeyVals[pl].equals("populateHome")) {

											IndexPopulateHome = objValVals[pl].toString();
										} else if (objKeyVals[pl].equals("feedUrl")) {

											IndexFeedUrl = objValVals[pl].toString();
										}
									} catch (Exception e) {
										Log.d("D", "14879 death by out of bounds " + e);
									}
								}
								Log.d("D", "14879 Index Items Name = " + IndexItemName + " Type = " + IndexItemType
										+ " Action = " + IndexItemAction + " Params = " + IndexItemParams + " Path = " + IndexItemPath);


								// Tutorial image parts: the tutorial item gives the base path, and
								// items named ipad and iphone of type path give the device prefix.
								// Home and Article items of type path go to the tablet slot when
								// their path contains ipad, otherwise to the phone slot.
								if (IndexItemName.equals("tutorial") || IndexItemName.equals("Tutorial")) {
									tutorialBasePath = IndexItemPath;

								}

								if (IndexItemName.equals("ipad") && IndexItemType.equals("path")) {
									tutorialPrefixStringIpad = IndexItemPath;
								}
								if (IndexItemName.equals("iphone") && IndexItemType.equals("path")) {
									tutorialPrefixStringIphone = IndexItemPath;
								}
								if (IndexItemName.equals("Home") && IndexItemType.equals("path")) {
									if (IndexItemPath.contains("ipad")) {
										tutorialIpadHome = IndexItemPath;
									} else {
										tutorialIphoneHome = IndexItemPath;
									}
								}
								if (IndexItemName.equals("Article") && IndexItemType.equals("path")) {
									if (IndexItemPath.contains("ipad")) {

										tutorialIpadArticle = IndexItemPath;
									} else {
										tutorialIphoneArticle = IndexItemPath;


									}
								}
								if (!IndexItemName.equals("") && !IndexItemName.equals(null)) {
									indexItemsForTutorial.add(new indexItem(IndexItemName, IndexItemType, IndexItemAction, IndexItemParams, IndexItemAlign, IndexPopulateHome, IndexFeedUrl));
								}


								SharedVariables.tutorialLinkItems = indexItemsForTutorial;
							}

							Log.d("D", "15554 ipad home = " + tutorialBasePath + tutorialPrefixStringIpad + "/" + tutorialIpadHome);
							Log.d("D", "15554 ipad article = " + tutorialBasePath + tutorialPrefixStringIpad + "/" + tutorialIpadArticle);

							Log.d("D", "15554 iphone home = " + tutorialBasePath + tutorialPrefixStringIphone + "/" + tutorialIphoneHome);
							Log.d("D", "15554 iphone article = " + tutorialBasePath + tutorialPrefixStringIphone + "/" + tutorialIphoneArticle);

							// Each list gets two entries, home then article, built as base +
							// prefix + / + page. With base B/, prefix iphone and page h.png, the
							// phone home entry is B/iphone/h.png; missing parts are empty, so an
							// entry can be just /.
							SharedVariables.phoneTutorialImages.add(tutorialBasePath + tutorialPrefixStringIphone + "/" + tutorialIphoneHome);
							SharedVariables.phoneTutorialImages.add(tutorialBasePath + tutorialPrefixStringIphone + "/" + tutorialIphoneArticle);
							SharedVariables.tabletTutorialImages.add(tutorialBasePath + tutorialPrefixStringIpad + "/" + tutorialIpadHome);
							SharedVariables.tabletTutorialImages.add(tutorialBasePath + tutorialPrefixStringIpad + "/" + tutorialIpadArticle);


							// Index chunks use lazy patterns and stop at the shorter of the two
							// lists, so extra keys are ignored instead of throwing.
							String[] slice = fullIndexFile.split("<dict>");


							for (int i = 0; i < slice.length; i++) {

								Pattern p = Pattern.compile("<key>(.+?)</key>");
								Matcher m = p.matcher(slice[i]);
								m.find();

								Log.d("D", "14879 array = " + Arrays.toString(getTagValues(slice[i], "<key>(.+?)</key>").toArray()));
								Log.d("D", "14879 array Vals = " + Arrays.toString(getTagValues(slice[i], "<string>(.+?)</string>").toArray()));

								List<String> keyVals = getTagValues(slice[i], "<key>(.+?)</key>");
								List<String> valVals = getTagValues(slice[i], "<string>(.+?)</string>");

								Object[] objKeyVals = keyVals.toArray();
								Object[] objValVals = valVals.toArray();

								String IndexItemName = "";
								String IndexItemType = "";
								String IndexItemAction = "";
								String IndexItemParams = "";
								String IndexItemAlign = "";
								String IndexPopulateHome = "blank";
								String IndexFeedUrl = "";


								for (int pl = 0; pl < objValVals.length && pl < objKeyVals.length; pl++) {

									if (objKeyVals[pl].equals("displayName")) {
										IndexItemName = objValVals[pl].toString();
									} else if (objKeyVals[pl].equals("type")) {
										IndexItemType = objValVals[pl].toString();
									} else if (objKeyVals[pl].equals("action")) {
										IndexItemAction = objValVals[pl].toString();
									} else if (objKeyVals[pl].equals("params")) {

										IndexItemParams = objValVals[pl].toString();
									} else if (objKeyVals[pl].equals("textAlign")) {

										IndexItemAlign = objValVals[pl].toString();
									} else if (objKeyVals[pl].equals("populateHome")) {

										IndexPopulateHome = objValVals[pl].toString();
									} else if (objKeyVals[pl].equals("feedUrl")) {

										IndexFeedUrl = objValVals[pl].toString();
									}


								}

								Log.d("D", "14879 Name 2 = " + IndexItemName + " Type = " + IndexItemType + " Action = " + IndexItemAction + " Params = " + IndexItemParams);

								if (!IndexItemName.equals("") && !IndexItemName.equals(null)) {


									indexItems.add(new indexItem(IndexItemName, IndexItemType, IndexItemAction, IndexItemParams, IndexItemAlign, IndexPopulateHome, IndexFeedUrl));

									// Each named item is saved in enter2 under its display name as
									// type,action,params: name Home with type web, action open and
									// params p=1 stores web,open,p=1. doStartup's index timeout
									// looks for this Home entry.
									editor.putString(IndexItemName, IndexItemType + "," + IndexItemAction + "," + IndexItemParams);
									editor.apply();
								}


								SharedVariables.indexItems = indexItems;

							}

							// Reached only if the whole file was read; a missing file or a read
							// error leaves the bit to doStartup's timeout rule.
							startupTasksComplete |= STARTUP_TASK_LOAD_INDEX;

						} catch (IOException e) {
							e.printStackTrace();
						}

					} catch (FileNotFoundException e) {
						Log.d("D", "1458 File Not Found 2 e = " + e);
						e.printStackTrace();

					}


				}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}

	/**
	 * Downloads index.xml after deleting the cached index and three image files, then parses the
	 * new file the same way as AsyncIndex, except that sub_layout_name lines are not stored.
	 */
	private class AsyncIndexDownload extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			Log.d("D", "1458 Index Download Do In Background");
			String getConfig = getResources().getString(R.string.appIndexLocation);
			HttpURLConnection connection = null;
			OutputStream output = null;
			InputStream input = null;

			File checkXML = new File(getFilesDir() + "/index.xml");
			boolean connected = checkConnectionState();


			// The download runs when there is no cached file or there is a connection; a cached
			// file while offline is left as is, and nothing is parsed here.
			if (!checkXML.exists() || connected) {

				File checkImage = new File(getFilesDir() + "/WebImage.png");
				File checkBannerTop = new File(getFilesDir() + "/bannerTop.png");
				File checkBannerBottom = new File(getFilesDir() + "/bannerBottom.png");

				if (checkXML.exists()) {
					Log.d("D", "1458 Delete Check XML");

					checkXML.delete();
				}
				if (checkImage.exists()) {
					Log.d("D", "1458 Delete Box Space image");

					checkImage.delete();
				}
				if (checkBannerTop.exists()) {
					Log.d("D", "1458 Delete Top banner Space image");

					checkBannerTop.delete();
				}
				if (checkBannerBottom.exists()) {
					Log.d("D", "1458 Delete Bottom banner Space image");

					checkBannerBottom.delete();
				}

				Log.d("D", "1458 Need to download index.xml");

				try {


					URL url = new URL(getConfig);
					connection = (HttpURLConnection) url.openConnection();
					connection.connect();


					// The status code is only logged, not acted on; errors while reading the
					// stream reach the catch below.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						Log.d("D", "Connection ok");
					}


					int fileLength = connection.getContentLength();

					// download the file
					input = connection.getInputStream();
					output = new FileOutputStream(getApplicationContext().getFilesDir() + "/index.xml");
					byte data[] = new byte[4096];
					long total = 0;
					int count;
					// Copies in 4 KB chunks. On cancel it returns at once, and the finally block
					// still closes the file and disconnects.
					while ((count = input.read(data)) != -1) {
						// allow canceling
						if (isCancelled()) {

							input.close();
							return null;
						}
						total += count;

							output.write(data, 0, count);
					}
				} catch (Exception e) {
					// A failed download is only logged; parsing below runs on whatever file
					// exists, which may be partial or absent.
					Log.d("D", "Exception = " + e);
				}
				finally {
					try {
						if (output != null) {
							output.close();
						}
						if (input != null) {
							input.close();
						}
					} catch (IOException ignored) {
					}
					if (connection != null) {
						connection.disconnect();
					}
				}
				Log.d("D", "1458 regular login index");
				String getConfig2 = getResources().getString(R.string.appIndexLocation);


				SharedPreferences prefs = getSharedPreferences("enter2", 0);
				SharedPreferences.Editor editor = prefs.edit();
				ArrayList<indexItem> indexItems = new ArrayList<>();
				ArrayList<indexItem> indexItemsForTutorial = new ArrayList<>();
				SharedVariables.phoneTutorialImages = new ArrayList<>();
				SharedVariables.tabletTutorialImages = new ArrayList<>();
				boolean addtoStringIndex = false;
				String newline = System.getProperty("line.separator");

				File checkXML2 = new File(getFilesDir() + "/index.xml");
				if (checkXML2 != null) {
					try {
						// After a failed download this can throw FileNotFoundException, which
						// leaves the index bit unset.
						BufferedReader br = new BufferedReader(new FileReader(getApplicationContext().getFilesDir() + "/index.xml"));
						try {
							StringBuffer sb = new StringBuffer();
							String line = null;
							StringBuffer tempIndex = new StringBuffer();
							StringBuffer tempIndexForTutorial = new StringBuffer();


							while (((line = br.readLine()) != null)) {
								sb.append(line).append(newline);

								if (line.contains("Index")) {
									addtoStringIndex = true;
								}
								if (line.toLowerCase().contains("tutorial")) {
									addtoStringIndex = false;
								}
								if (addtoStringIndex) {
									tempIndex.append(line).append(newline);

								} else {
									Log.d("D", "14879 22222 sCurrentLine = " + line + " newline = " + newline);

									tempIndexForTutorial.append(line).append(newline);
								}

							}
							String fullIndexFile = tempIndex.toString();
							String preTutorialIndexFile = tempIndexForTutorial.toString();

							String[] indexSlice = preTutorialIndexFile.split("<dict>");

							String tutorialBasePath = "";
							String tutorialPrefixStringIphone = "";
							String tutorialPrefixStringIpad = "";
							String tutorialIpadHome = "";
							String tutorialIpadArticle = "";
							String tutorialIphoneHome = "";
							String tutorialIphoneArticle = "";
							for (int i = 0; i < indexSlice.length; i++) {

								Pattern p = Pattern.compile("<key>(.+?)</key>");
								Matcher m = p.matcher(indexSlice[i]);
								m.find();

								Log.d("D", "14879 array = " + Arrays.toString(getTagValues(indexSlice[i], "<key>(.+?)</key>").toArray()));
								Log.d("D", "14879 array Vals = " + Arrays.toString(getTagValues(indexSlice[i], "<string>(.+?)</string>").toArray()));

								List<String> keyVals = getTagValues(indexSlice[i], "<key>(.*)</key>");
								List<String> valVals = getTagValues(indexSlice[i], "<string>(.*)</string>");

								Object[] objKeyVals = keyVals.toArray();
								Object[] objValVals = valVals.toArray();

								String IndexItemName = "";
								String IndexItemType = "";
								String IndexItemAction = "";
								String IndexItemParams = "";
								String IndexItemPath = "";
								String IndexItemAlign = "";
								String IndexPopulateHome = "blank";
								String IndexFeedUrl = "";

								for (int pl = 0; pl < objKeyVals.length; pl++) {
									try {
										if (objKeyVals[pl].equals("displayName")) {
											Log.d("D", " 1445 ke keyValsArray[pl] = " + objKeyVals[pl] + " valsArray[pl] = " + objValVals[pl]);
											IndexItemName = objValVals[pl].toString();
										} else if (objKeyVals[pl].equals("type")) {
											IndexItemType = objValVals[pl].toString();
										} else if (objKeyVals[pl].equals("action")) {
											IndexItemAction = objValVals[pl].toString();
										} else if (objKeyVals[pl].equals("params")) {

											IndexItemParams = objValVals[pl].toString();
										} else if (objKeyVals[pl].equals("path")) {

											IndexItemPath = objValVals[pl].toString();
										} else if (objKeyVals[pl].equals("textAlign")) {

											IndexItemAlign = objValVals[pl].toString();
										} else if (objKeyVals[pl].equals("populateHome")) {

											IndexPopulateHome = objValVals[pl].toString();
										} else if (objKeyVals[pl].equals("feedUrl")) {

											IndexFeedUrl = objValVals[pl].toString();
										}
									} catch (Exception e) {
										Log.d("D", "14879 death by out of bounds " + e);
									}
								}
								Log.d("D", "14879 Index Items Name = " + IndexItemName + " Type = " + IndexItemType
										+ " Action = " + IndexItemAction + " Params = " + IndexItemParams + " Path = " + IndexItemPath);


								if (IndexItemName.equals("tutorial") || IndexItemName.equals("Tutorial")) {
									tutorialBasePath = IndexItemPath;

								}

								if (IndexItemName.equals("ipad") && IndexItemType.equals("path")) {
									tutorialPrefixStringIpad = IndexItemPath;
								}
								if (IndexItemName.equals("iphone") && IndexItemType.equals("path")) {
									tutorialPrefixStringIphone = IndexItemPath;
								}
								if (IndexItemName.equals("Home") && IndexItemType.equals("path")) {
									if (IndexItemPath.contains("ipad")) {
										tutorialIpadHome = IndexItemPath;
									} else {
										tutorialIphoneHome = IndexItemPath;
									}
								}
								if (IndexItemName.equals("Article") && IndexItemType.equals("path")) {
									if (IndexItemPath.contains("ipad")) {

										tutorialIpadArticle = IndexItemPath;
									} else {
										tutorialIphoneArticle = IndexItemPath;


									}
								}
								if (!IndexItemName.equals("") && !IndexItemName.equals(null)) {
									indexItemsForTutorial.add(new indexItem(IndexItemName, IndexItemType, IndexItemAction, IndexItemParams, IndexItemAlign, IndexPopulateHome, IndexFeedUrl));
								}


								SharedVariables.tutorialLinkItems = indexItemsForTutorial;
							}

							Log.d("D", "15554 ipad home = " + tutorialBasePath + tutorialPrefixStringIpad + "/" + tutorialIpadHome);
							Log.d("D", "15554 ipad article = " + tutorialBasePath + tutorialPrefixStringIpad + "/" + tutorialIpadArticle);

							Log.d("D", "15554 iphone home = " + tutorialBasePath + tutorialPrefixStringIphone + "/" + tutorialIphoneHome);
							Log.d("D", "15554 iphone article = " + tutorialBasePath + tutorialPrefixStringIphone + "/" + tutorialIphoneArticle);

							SharedVariables.phoneTutorialImages.add(tutorialBasePath + tutorialPrefixStringIphone + "/" + tutorialIphoneHome);
							SharedVariables.phoneTutorialImages.add(tutorialBasePath + tutorialPrefixStringIphone + "/" + tutorialIphoneArticle);
							SharedVariables.tabletTutorialImages.add(tutorialBasePath + tutorialPrefixStringIpad + "/" + tutorialIpadHome);
							SharedVariables.tabletTutorialImages.add(tutorialBasePath + tutorialPrefixStringIpad + "/" + tutorialIpadArticle);


							String[] slice = fullIndexFile.split("<dict>");


							for (int i = 0; i < slice.length; i++) {

								Pattern p = Pattern.compile("<key>(.+?)</key>");
								Matcher m = p.matcher(slice[i]);
								m.find();

								Log.d("D", "14879 array = " + Arrays.toString(getTagValues(slice[i], "<key>(.+?)</key>").toArray()));
								Log.d("D", "14879 array Vals = " + Arrays.toString(getTagValues(slice[i], "<string>(.+?)</string>").toArray()));

								List<String> keyVals = getTagValues(slice[i], "<key>(.+?)</key>");
								List<String> valVals = getTagValues(slice[i], "<string>(.+?)</string>");

								Object[] objKeyVals = keyVals.toArray();
								Object[] objValVals = valVals.toArray();

								String IndexItemName = "";
								String IndexItemType = "";
								String IndexItemAction = "";
								String IndexItemParams = "";
								String IndexItemAlign = "";
								String IndexPopulateHome = "blank";
								String IndexFeedUrl = "";

								for (int pl = 0; pl < objValVals.length && pl < objKeyVals.length; pl++) {

									if (objKeyVals[pl].equals("displayName")) {
										IndexItemName = objValVals[pl].toString();
									} else if (objKeyVals[pl].equals("type")) {
										IndexItemType = objValVals[pl].toString();
									} else if (objKeyVals[pl].equals("action")) {
										IndexItemAction = objValVals[pl].toString();
									} else if (objKeyVals[pl].equals("params")) {

										IndexItemParams = objValVals[pl].toString();
									} else if (objKeyVals[pl].equals("textAlign")) {

										IndexItemAlign = objValVals[pl].toString();
									} else if (objKeyVals[pl].equals("populateHome")) {

										IndexPopulateHome = objValVals[pl].toString();
									} else if (objKeyVals[pl].equals("feedUrl")) {

										IndexFeedUrl = objValVals[pl].toString();
									}


								}

								Log.d("D", "14879 Name 1= " + IndexItemName + " Type = " + IndexItemType + " Action = " + IndexItemAction + " Params = " + IndexItemParams);

								if (!IndexItemName.equals("") && !IndexItemName.equals(null)) {


									indexItems.add(new indexItem(IndexItemName, IndexItemType, IndexItemAction, IndexItemParams, IndexItemAlign, IndexPopulateHome, IndexFeedUrl));

									editor.putString(IndexItemName, IndexItemType + "," + IndexItemAction + "," + IndexItemParams);
									editor.apply();
								}


								SharedVariables.indexItems = indexItems;

							}

							startupTasksComplete |= STARTUP_TASK_LOAD_INDEX;

						} catch (IOException e) {
							e.printStackTrace();
						}

					} catch (FileNotFoundException e) {
						Log.d("D", "1458 File Not Found 2 e = " + e);
						e.printStackTrace();

					}


				}
			} else {
				Log.d("D", "1458 OK TO LOAD");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}


	/**
	 * Reads the settings file named by the appSettingsLocation resource into enter2 line by line,
	 * applies the forceLayout override to app_template_style, and sets the settings bit only after
	 * a complete read.
	 */
	private class AsyncConfig extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			String getConfig = getResources().getString(R.string.appSettingsLocation);
			SharedPreferences prefs = getSharedPreferences("enter2", 0);
			SharedPreferences.Editor editor = prefs.edit();

			BufferedReader reader = null;
			String newline = System.getProperty("line.separator");

			try {
				URL url = null;
				Log.d("D", "14879 config async = " + getConfig);
				try {
					url = new URL(getConfig);
					try {
						URLConnection urlConnection = url.openConnection();
						urlConnection.setConnectTimeout(2500);
						urlConnection.setReadTimeout(2500);

						reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
						StringBuffer sb = new StringBuffer();
						String line = null;
						boolean didCfgFileHaveAppTemplateStyle = false;


						while ((line = reader.readLine()) != null) {
							sb.append(line).append(newline);
							// Lines containing [ are skipped. Other lines must look like key =
							// "value": DbPath = "abc" splits on the first = into DbPath and "abc",
							// then on quotes, which gives abc. A line without = or quotes throws
							// ArrayIndexOutOfBoundsException and is skipped.
							if (!line.contains("[")) {
								try {
									String[] Split1 = line.split("=", 2);
									String[] Split2 = Split1[1].split("\"");
									Log.d("D", "14879 Key value = " + Split1[0] + " value val = " + Split2[1]);


									if (Split1[0].trim().equals("app_template_style")) {
										didCfgFileHaveAppTemplateStyle = true;

										// forceLayout overrides the file's value: consenda gives
										// 2.0_consenda, two gives 2.0 and one gives 1.0; any other
										// forceLayout keeps the file's value.
										if(getResources().getString(R.string.forceLayout).equals("consenda")){
											prefs.edit().putString("app_template_style", "2.0_consenda").commit();
										} else if(getResources().getString(R.string.forceLayout).equals("two")){
											prefs.edit().putString("app_template_style", "2.0").commit();
										} else if(getResources().getString(R.string.forceLayout).equals("one")){
											prefs.edit().putString("app_template_style", "1.0").commit();
									    } else {
											editor.putString(Split1[0].trim(), Split2[1].trim()).apply();
									    }


										Log.d("D", "123654789 IN AsyncConfig's doinbackground setting style = " + prefs.getString("app_template_style", "1.0z"));
									} else {
										editor.putString(Split1[0].trim(), Split2[1].trim());
									}
									editor.apply();

									// Only the value 1 turns the paywall on; onCreate reset it to
									// false beforehand.
									if (Split1[0].trim().equals("paywallEnabled") && Split2[1].trim().equals("1")) {
										SharedVariables.isPaywallEnabled = true;
									}
								} catch (ArrayIndexOutOfBoundsException ae) {
									ae.printStackTrace();
								}
							}

						}
						// No app_template_style line: forceLayout none stores 1.0, and any other
						// forceLayout text is stored as is.
						if (!didCfgFileHaveAppTemplateStyle) {
							Log.d("D", "123654789 no app_template_style specified.");
							if(getResources().getString(R.string.forceLayout).equals("none")){
								prefs.edit().putString("app_template_style", "1.0").commit();
								Log.d("D", "123654789 setting app_template_style as 1.0");
							} else {
								prefs.edit().putString("app_template_style", getResources().getString(R.string.forceLayout)).commit();
								Log.d("D", "123654789 setting app_template_style as " + getResources().getString(R.string.forceLayout));
							}

						} else {
							Log.d("D", "123654789 app_template_style specified and it is = " + prefs.getString("app_template_style", "1.0"));

						}
						String output = sb.toString();
						// Reached only when the file was read to the end; otherwise doStartup's
						// timeout decides, using DbPath.
						startupTasksComplete |= STARTUP_TASK_LOAD_SETTINGS;


					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (Exception Y) {
							}
						}
					}
				} catch (Exception X) {
					X.printStackTrace();
				}
			} finally {
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
		}
	}

    /**
     * Polls startupTasksComplete every 500 ms until it equals STARTUP_TASK_ALL_COMPLETE, applying
     * the timeout rules, then calls finalStep. AsyncDefaultParams, the push dialog answers and the
     * registration tasks all start one, so more than one may run at a time.
     */
    private class doStartup extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

			Log.d("D", "NotificationDebug 1255 We are connected, continue startup");

			// determine if we need to continue to wait

            Log.d("D", "SplashActivity.onCreate starting busy-wait for startup tasks to complete");
            while(startupTasksComplete != STARTUP_TASK_ALL_COMPLETE) {

                	try {


						Log.d("D", "SplashActivity.onCreate zzz... tasks complete=" + startupTasksComplete + " totalStartupSleepTime=" + totalStartupSleepTime + " STARTUP_TASK_ALL_COMPLETE = " + STARTUP_TASK_ALL_COMPLETE);
						Thread.sleep(STARTUP_TASK_SLEEP_TIME);
						totalStartupSleepTime += STARTUP_TASK_SLEEP_TIME;
						// After 10 seconds without the startup-mode bit, the mode becomes the
						// reader and the bit is forced.
						if (totalStartupSleepTime >= STARTUP_TASK_STARTUP_MODE_TIMEOUT
								&& (startupTasksComplete & STARTUP_TASK_STARTUP_MODE) != STARTUP_TASK_STARTUP_MODE) {
							Log.d("D", "SplashActivity.onCreate timed out getting startup mode, defaulting to rssreader");
							startupMode = STARTUP_MODE_RSSREADER;

							startupTasksComplete |= STARTUP_TASK_STARTUP_MODE;
						}
						// After the timeout, missing settings are accepted only if an earlier run
						// saved DbPath in enter2; otherwise startup aborts. The flag is set here
						// directly because abortStartup() sets it only once its runnable runs on
						// the UI thread.
						if (totalStartupSleepTime >= STARTUP_TASK_LOAD_SETTINGS_TIMEOUT
								&& (startupTasksComplete & STARTUP_TASK_LOAD_SETTINGS) != STARTUP_TASK_LOAD_SETTINGS) {

							Log.d("D", "SplashActivity.onCreate timed out getting config file");
							if (getSharedPreferences("enter2", 0).getString("DbPath", "").equals("")) {
								Log.d("D", "SplashActivity.onCreate we don't have a local config file and can't continue, abort startup");
								abortStartup = true;
								abortStartup();
								break;
							} else {
								Log.d("D", "SplashActivity.onCreate we have a local config file, mark task complete");
								startupTasksComplete |= STARTUP_TASK_LOAD_SETTINGS;
							}

						}

						// Same rule for the index, using the Home entry that AsyncIndex or
						// AsyncIndexDownload saved.
						if (totalStartupSleepTime >= STARTUP_TASK_STARTUP_MODE_TIMEOUT
								&& (startupTasksComplete & STARTUP_TASK_LOAD_INDEX) != STARTUP_TASK_LOAD_INDEX) {

							Log.d("D", "SplashActivity.onCreate timed out getting index file");
							if (getSharedPreferences("enter2", 0).getString("Home", "").equals("")) {
								Log.d("D", "SplashActivity.onCreate we don't have a local index file and can't continue, abort startup");
								abortStartup = true;
								abortStartup();
								break;

							} else {
								Log.d("D", "SplashActivity.onCreate we have a local index file, mark task complete");
								startupTasksComplete |= STARTUP_TASK_LOAD_INDEX;
							}

						}

						// Adobe bits still missing after the timeout: with an adobeAnalyticsRSID
						// in defaultParams the loop keeps waiting until the JSON string is set and
						// then forces the bits; without it startup aborts.
						if (totalStartupSleepTime >= STARTUP_TASK_STARTUP_MODE_TIMEOUT
								&& (startupTasksComplete & STARTUP_TASK_LOAD_ADOBE) != STARTUP_TASK_LOAD_ADOBE) {

							if (defaultParams.get("adobeAnalyticsRSID") != null && defaultParams.get("adobeAnalyticsRSID") != null) {
								Log.d("D", "ADOBE DEBUG Have Default Params.");

								if (SharedVariables.adobeAnalyticsJSONString == "" || SharedVariables.adobeAnalyticsJSONString == null) {
									Log.d("D", "Adobe Analytics Not Set");

								} else {

									startupTasksComplete |= STARTUP_TASK_LOAD_ADOBE;
								}
							} else {
								Log.d("D", "ADOBE DEBUG ABORT");
								abortStartup = true;
								abortStartup();
								break;
							}


						}

					} catch (Exception e){
						// Any exception, including the one from a null defaultParams above, just
						// starts the next pass.
						continue;
					}


            }
            
			Log.d("D",  "NotificationDebug SplashActivity.onCreate done busy-waiting for startup tasks to complete"
					+ " startupMode=" + startupMode
					+ " startupTasksComplete=" + startupTasksComplete + " abortstartup=" + abortStartup);
	
			// Reached once all bits are set or after an abort break; finalStep itself checks
			// abortStartup.
			finalStep();
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {


        }

    }
}
