package com.brasavia.android;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.StorageUtils;
import com.brasavia.android.util.UserSettings;
import com.telsavio.gridview.app.R;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	public static WebView myWebView;

	private static final BigInteger INTERNAL_MEMORY_300mB_THRESHOLD = new BigInteger("307201");

	static View popupLayout = null;
	static View searchPopupLayout = null;
	static boolean popupIsShowing = false;

	public String dataStorage;
	public Context myAppContext;

	public boolean connectionSlow = true;

	private Boolean disableSplash;
	
	boolean searchPopupIsShowing = false;

	ImageButton scrollForwardSectionButton;

	public boolean articleCurrentlyOpen;

	public boolean justOpenedArticle;

	public boolean resizeFragments;

	public boolean justRotatedScreenResizeBug;

	String buttonBarPhoneBrowse;
	public String buttonBarPhoneArticle;
	String buttonBarTabletSeven;
	String buttonBarTabletTen;
	String buttonBarTabletHybrid;
	String buttonBarPhoneHybrid;

	IssueProgressBarViewController myIssueProgressBarViewController;

	public UserSettings userSettings;
	public ProgressDialog _progressDialog;

	public enum CURRENTSTATE {
		NONE(5), THUMB(4), SEARCH(3), ARTICLE(2), BROWSE(1);

		private final int state;

		private CURRENTSTATE(int state) {
			this.state = state;
		}
	}

	public CURRENTSTATE currentState;




    

    StartupViewControllerPortrait myStartupViewControllerPortrait;
    StartupViewControllerLandscape myStartupViewControllerLandscape;
    public StartupViewController myStartupViewController = null;

    
    public SharedPreferences prefs;
    public String applicationId;


    
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			// listFiles() returns null when the path is not a directory or cannot be read; this
			// returns true without trying to delete the path itself.
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		// Deletes children first because File.delete() removes a directory only when it is empty.
		// Failures on children are ignored, so the result reflects only whether the top-level path
		// itself was removed; a path that does not exist returns false from that final delete.
		return (path.delete());
	}

	

	
	private boolean checkVersionCode() {
		boolean toReturn = false;

		try {
			int lastVersionCode = prefs.getInt("versionCode", 0);
			Log.d("D", "javascriptDownloadDebug with lastVersionCode  = "
					+ lastVersionCode);
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int currentVersionCode = pInfo.versionCode;
			Log.d("D", "javascriptDownloadDebug with currentVersionCode = "
					+ currentVersionCode);
			// Returns true only for a real upgrade. A stored 0 means no version was ever recorded
			// (first run), which must not count as an upgrade, so that case only records the
			// current code below.
			if (currentVersionCode > lastVersionCode && lastVersionCode != 0) {
				prefs.edit().putInt("versionCode", currentVersionCode).apply();
				toReturn = true;
			}
			// Seeds the stored version on first run so the next launch after an upgrade compares
			// against a real value.
			if (lastVersionCode == 0) {
				Log.d("D",
						"javascriptDownloadDebug lastVersionCode was 0, putting in current versionCode  = "
								+ currentVersionCode);
				prefs.edit().putInt("versionCode", currentVersionCode).apply();
			}
		} catch (Exception e) {
			toReturn = false;
		}

		// The developer flag overrides every outcome, so the method always returns false when it
		// is set.
		if (prefs.getBoolean("developerFlag", false)) {
			Log.d("D",
					"javascriptDownloadDebug developer detected, setting toReturn to false");
			toReturn = false;
		}

		Log.d("D", "javascriptDownloadDebug with toReturn = " + toReturn);
		return toReturn;
	}

	/**
	 * Despite the name, this sets connectionSlow to false.
	 */
	private void setConnectionToSlow() {
		connectionSlow = false;
	}

	/**
	 * Asks only the system whether a network is active or coming up; no request is sent, so a
	 * connected network with no reachable server still returns true.
	 */
	private boolean testConnectionNew() {

		ConnectivityManager cm = (ConnectivityManager) myAppContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo currentNetworkInfo = cm.getActiveNetworkInfo();
		return currentNetworkInfo != null
				&& currentNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Sends a HEAD request with 1000 ms connect and read timeouts and returns true only for status
	 * 200. Every other status and every exception returns false.
	 */
	private boolean testConnection(String test_internet_URL) {
		HttpClient httpClient = null;
		HttpHead request = null;
		int statusCode = 0;
		boolean toReturn = true;

		try {
			HttpParams myParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(myParams, 1000);
			HttpConnectionParams.setSoTimeout(myParams, 1000);
			httpClient = new DefaultHttpClient(myParams);

			request = new HttpHead(test_internet_URL);
			statusCode = httpClient.execute(request).getStatusLine().getStatusCode();
			if (statusCode == 200) {
				DebugLog.logError(
						"D",
						String.format("testConnection Succesful. For %s - "
								+ "Status code = %d", test_internet_URL,
								statusCode));
			}
			if (statusCode != 200) {
				DebugLog.logError("D", String.format(
						"testConnection not successful. For %s - "
								+ "Status code = %d", test_internet_URL,
						statusCode));
				toReturn = false;
			}
		} catch (ClientProtocolException e) {
			DebugLog.logError("D", String.format(
					"testConnection failure. For %s - Exception: %s.",
					test_internet_URL, e.toString()));
			if (request != null && !request.isAborted()) {
				request.abort();
			}
			toReturn = false;
		} catch (IOException e) {
			// statusCode is still 0 whenever execute throws, since it is set only after a response
			// arrives.
			if (statusCode == 401) {
				DebugLog.logError("D", String.format(
						"testConnection access denied. For %s - Status code "
								+ "= %d", test_internet_URL, statusCode));
			} else {
				DebugLog.logError("D", String.format(
						"testConnection failure. For %s - Exception: %s.",
						test_internet_URL, e.toString()));
			}
			if (request != null && !request.isAborted()) {
				request.abort();
			}
			toReturn = false;
		} finally {
			// Shutting down the connection manager releases the client's connections on every
			// path, including after an exception.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return toReturn;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Log keyboard visibility changes.
		if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
			DebugLog.log("D", "onconfigurationchanged show keyboard");
		} else if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
			DebugLog.log("D", "onconfigurationchanged hide keyboard");
		}

		// Closes an open popup before the layout changes; the popup layout is static, so it
		// outlives the activity instance.
		if (popupIsShowing == true) {
			ImageView close = (ImageView) popupLayout.findViewById(R.id.closeButton);
			Log.d("D", "123456789 PERFORMING FAUX CLICK");
			if (close != null)
				close.performClick();
			scrollForwardSectionButton.performClick();
		}

		DebugLog.log("D", "ConfigurationChanged" + " orientation: " + newConfig
				+ " (LANDSCAPE=2, PORTRAIT=1)");
		int orientation = newConfig.orientation;
		View thisView;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			thisView = findViewById(R.id.startup_view_controller_landscape);

			// With the splash disabled, the startup controllers are never swapped, and
			// myStartupViewController keeps its previous value.
			if(!disableSplash)
			{
                myStartupViewControllerLandscape.setVisibility(View.VISIBLE);
                myStartupViewControllerPortrait.setVisibility(View.INVISIBLE);
                myStartupViewController = myStartupViewControllerLandscape;
			}
		} else {
			thisView = findViewById(R.id.startup_view_controller_portrait);

            if(!disableSplash)
            {
            	myStartupViewControllerLandscape.setVisibility(View.INVISIBLE);
            	myStartupViewControllerPortrait.setVisibility(View.VISIBLE);
                myStartupViewController = myStartupViewControllerPortrait;
            }
            
            
		}
		

		// The new size is only known after the next layout pass, so the work below runs in a
		// global layout listener rather than directly here.
		ViewTreeObserver vto = thisView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


			@Override
			public void onGlobalLayout() {

				DebugLog.log("DEBUG", "LAYOUT CHANGED");
				Rect r = new Rect();
				Window window = getWindow();

				window.getDecorView().getWindowVisibleDisplayFrame(r);
				int stuff = r.width();
				int orStuff = r.height();
				
				int orientationFixed = BrasaViaUtil.getOrientation();

	        	DisplayMetrics myDisplayMetrics = new DisplayMetrics();
	        	getWindowManager().getDefaultDisplay().getMetrics(myDisplayMetrics);

				Log.d("D", "Looking at action bar width configchanged" + " rect.width() = " + stuff + " rect.height() = " + orStuff);
				Log.d("D", "Looking at action bar width configchanged" + " myDisplayMetrics.widthPixels = " + myDisplayMetrics.widthPixels + " myDisplayMetrics.heightPixels = " + myDisplayMetrics.heightPixels);
				Log.d("D", "Looking at action bar width configchanged" + " myWebView.getWidth() = " + myWebView.getWidth() + " myWebView.getHeight() = " + myWebView.getHeight());
				Log.d("D", "Looking at action bar width configchanged" + " myWebView.getMeasuredWidth() = " + myWebView.getMeasuredWidth() + " myWebView.getMeasuredHeight() = " + myWebView.getMeasuredHeight());


	        	sendMainThreadMessageDelayed(35, 500, null);

	        	justRotatedScreenResizeBug = true;
				
				justOpenedArticle = false;

				DebugLog.log("D", "ConfigurationChanged" + ' ' + r);


				
				View thisView;
				if(getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE){
					thisView = findViewById(R.id.startup_view_controller_landscape);
					
				} else {
					thisView = findViewById(R.id.startup_view_controller_portrait);
				}
				
				ViewTreeObserver vto = thisView.getViewTreeObserver();
				// The listener removes itself so a later layout pass cannot run it again; it looks
				// up the view for the orientation now in effect rather than reusing the outer
				// reference.
				vto.removeGlobalOnLayoutListener(this);
				if(myIssueProgressBarViewController != null)
				{
					if (myIssueProgressBarViewController.myProgressBarView.getVisibility() == View.VISIBLE) {
						myIssueProgressBarViewController.showBar();
					}
				}
				
				if(isBlackBirdEnabled())
				{
					if(BrasaViaUtil.isTablet())
					{
						if(isHybridEnabled())
						{
							parseButtons(buttonBarTabletHybrid, false);
						}
						else if(BrasaViaUtil.isTenInchTablet())
						{
							parseButtons(buttonBarTabletTen, false);
						}
						else
						{
							parseButtons(buttonBarTabletSeven, false);
						}
					}
					else
					{
						if (articleCurrentlyOpen) {
							parseButtons(buttonBarPhoneArticle, true);
						} else
						{
							if (isHybridEnabled())
							{
								parseButtons(buttonBarPhoneHybrid, false);
							}
							else
							{
								parseButtons(buttonBarPhoneBrowse, false);
							}
						}
					}
					Log.d("D", "ROTATION DEBUG RESIZE FRAGMENTS LOGIC WITH ORIENTATION = " + orientationFixed);
					if(BrasaViaUtil.isTablet())
					{
						Log.d("D", "ROTATION DEBUG RESIZE FRAGMENTS IS TABLET");
						// 90 and 270 are the rotated (sideways) values from
						// BrasaViaUtil.getOrientation(); for any other value the tablet returns
						// to BROWSE and closes the text article.
						if(orientationFixed == 90 || orientationFixed == 270)
						{


						}
						else
						{
							currentState = CURRENTSTATE.BROWSE;
							changeButtonIcon();
							
							
							try
							{

								// findFragmentById may return null, which throws here; the catch
								// then takes the same path as a non-search fragment.
								if(getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline"))
								{
									// DO nothing
								}
								else
								{
									BrasaVia.executeJavascript("art_closeTextArticle();");
								}
							}
							catch(Exception e)
							{
								BrasaVia.executeJavascript("art_closeTextArticle();");
							}



							
						}
						

						
						// A tablet always resizes fragments after rotation: "openSearch" while the
						// offline search fragment is shown, otherwise "close".
						try
						{
							if(getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline"))
							{
								resizeFragments = true;
								resizeFragments("openSearch", false);
							}
							else
							{
								resizeFragments = true;
								resizeFragments("close", false);
							}
						}
						catch(Exception e)
						{
							resizeFragments = true;
							resizeFragments("close", false);
						}

						
						
						
						
						
					}
					else
					{
						Log.d("D", "ROTATION DEBUG RESIZE FRAGMENTS IS PHONE");
						if(articleCurrentlyOpen)
						{
							Log.d("D", "ROTATION DEBUG RESIZE FRAGMENTS ARTICLE IS CURRENTLY OPEN");
							resizeFragments = true;

							resizeFragments("open", false);	
						}
						else
						{
							Log.d("D", "ROTATION DEBUG RESIZE FRAGMENTS ARTICLE IS CURRENTLY CLOSED");
							resizeFragments = true;
							resizeFragments("close", false);


							
						}
						


	    				
					}
					
					
					getInstance().changeFitModeButtonState();

				}
				
			
			}
		});
		
		
		if (searchPopupIsShowing == true) {
			
			ImageView close = (ImageView) searchPopupLayout.findViewById(R.id.closebutton);
			Log.d("D", "123456789 PERFORMING FAUX CLICK");
			if (close != null)
				close.performClick();
			
			
			// The flag is set back to true after the simulated close so the search popup state is
			// still known after rotation.
			searchPopupIsShowing = true;
			
		}



		sendMainThreadMessageDelayed(
				34,
				2000, null);

		
		
		Log.d("D", "123654 ON CONFIG, SEARCH POPUP SHOWING = " + searchPopupIsShowing);
		
		
	}

	public void setLocalePathUponStorageConfiguration() {
		String localPathToLookFor = null;
		// The "SD" setting is matched ignoring case.
		if (userSettings.readSetting("datastorage").equalsIgnoreCase("SD")) {
			if (StorageUtils.SDCardMounted()
					&& StorageUtils.checkSdAvailableSpace()) {
				/*
				 * if SD card is available, then set app path there.
				 */
				String externalStoragePath = StorageUtils
						.getExternalStoragePath(applicationId);
				localPathToLookFor = externalStoragePath;
			}
		} else {
			// Moves data to the SD card even without an SD setting when internal memory is below
			// the 307201 threshold, provided a card is mounted and has room.
			if (StorageUtils.internalMemoryLessThan(INTERNAL_MEMORY_300mB_THRESHOLD)) {
				if (StorageUtils.SDCardMounted()
						&& StorageUtils.checkSdAvailableSpace()) {
					/*
					 * if SD card is available, then move to SD card.
					 */
					String externalStoragePath = StorageUtils
							.getExternalStoragePath(applicationId);
					localPathToLookFor = externalStoragePath;

				}
			}
		}

		// A non-null path means the SD card is used. Switching from internal storage saves the
		// setting, shows a loading dialog on the UI thread through the web view, and then moves
		// the data.
		if (localPathToLookFor != null) {
			dataStorage = localPathToLookFor + File.separator;
			if (!userSettings.readSetting("datastorage").equalsIgnoreCase("SD")) {
				userSettings.saveSetting("datastorage", "SD");


				
				myWebView.post(new Runnable() {
					@Override
					public void run() {
						
						_progressDialog.setIndeterminate(true);
						_progressDialog
								.setMessage(Translator.getInstance().loading);
						_progressDialog.show();

					}
				});


				


				
				BrasaViaUtil.moveToSd();
			}
		} else {

			// With no usable SD path, the setting is cleared so the next check does not assume a
			// card, and the app files directory is used.
			if (userSettings.readSetting("datastorage").equalsIgnoreCase("SD")) {
				userSettings.saveSetting("datastorage", "");
			}
			dataStorage = getFilesDir().getAbsolutePath() + File.separator;
		}

	}

	// go to article from main thread
	private static boolean showArticle(final String params) {

		Log.d("D", "987654321 IN SHOW ARTICLE sending method to main thread");
		try {
			getInstance().sendMainThreadMessage(
					28, params);
		} catch (Exception e) {
			e.printStackTrace();
		}


		return true;
	}
	
	
	
	
}
