package com.brasavia.android;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.androidquery.AQuery;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.brasavia.android.ModuleClasses.Advertisements.AdvertisementParser;
import com.brasavia.android.ModuleClasses.SharedFunctions;
import com.brasavia.android.database.JavascriptDatabases;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.TaskQueue;
import com.brasavia.android.util.UserSettings;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.SplashActivity;
import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	
	public ProgressBarViewController myAppProgressBarViewController;
	private Boolean disableSplash;
	public WebView splashWebview;
	public boolean offline = false;
	public ProgressDialog _progressDialog;
	
	static boolean popupIsShowing = false;
	
	public static String localDirectoryForPages;
	public static Context myAppContext2;
	public static WebView myWebView;
	static HashMap<Integer, String> pageNames;
	static HashMap<Integer, Integer> pageNumbers;
	static ImageButton scrollBackSectionButton;
	public static String userAgent;
	private static BrasaVia instance = null;
	static int numOfPagesInDb = -1;
	static View popupLayout = null;
	public static float screenDensity = 0.0F;
	static float downX = 0.0F;
	static float downY = 0.0F;
	AQuery aq;
	private String behaviour;
	public String dataStorage;
	private JavascriptDatabases database;
	public String localStorage;
	File localTempFolder;
	RelativeLayout midResView;
	public Context myAppContext;
	BitmapFactory.Options myBitmapOptions;
	GestureDetector myGestureDetector;
	IssueProgressBarViewController myIssueProgressBarViewController;
	ScaleGestureDetector myScaleGestureDetector;
	TwoDScrollView myScrollView;
	SeekBarViewController mySeekBarViewController;
	StartupViewControllerLandscape myStartupViewControllerLandscape;
	StartupViewControllerPortrait myStartupViewControllerPortrait;
	public BrasaViaWebViewClient myWebViewClient;
	WebViewScrollHandler myWebViewScrollHandler;
	String pSetup;
	public SharedPreferences prefs;
	ImageButton scrollBackPageButton;
	ImageButton scrollForwardPageButton;
	ImageButton scrollForwardSectionButton;
	String serverName;
	ProgressBar splashProgress;
	SqlHandler sqlHandler;
	public GoogleAnalyticsTracker tracker;
	public GoogleAnalyticsTracker trackerQuadevia;
	String webAppUrl;
	boolean didSplashShow = false;
	public String UA = null;
	public String UAQuadevia = null;
	int positionOnScrollbar = 0;
	boolean sliderEnabled = false;
	String colorForSlider = "";
	public boolean online = true;
	public Hashtable<String, String> defaultParams = null;
	public StartupViewController myStartupViewController = null;
	TaskQueue[] myTaskQueue = {new TaskQueue(), new TaskQueue()};
	TaskQueue hrQueue = new TaskQueue();
	TaskQueue midQueueT = new TaskQueue();
	TaskQueue midQueueG = new TaskQueue();
	TaskQueue lowQueue = new TaskQueue();
	TaskQueue backgroundQueue = new TaskQueue();
	public int screenHeight = 0;
	public int screenWidth = 0;
	int screenSize = 0;
	public String applicationId;
	BroadcastReceiver networkListener;
	public SharedPreferences brasaViaSharedPreferences;
	public LinkedList<String> zippedImagesDownloadQueue;
	public LinkedList<String> multiZippedImagesDownloadQueue;
	private boolean debugMode;
	public UserSettings userSettings;
	public UserSettings optionPageUserSettings;
	

	public void onCreate(Bundle paramBundle)
	{
		Log.d("D", "123654789 create");
		
		super.onCreate(paramBundle);
		
				Log.d("D", "AdvertisementParser 0");
	
		

            	Log.d("D", "Ad Service Debug PARSER START");
                AdvertisementParser parser =  new AdvertisementParser(this);
                Log.d("D", "AdvertisementParser 1");
                Log.d("D", "Ad Service Debug LOAD THE JSON");
                parser.loadAdvertismentJSON();
                
                
		//setupUI
       ActionBar actionBar = getSupportActionBar();
       actionBar.setDisplayShowHomeEnabled(false);
       actionBar.setDisplayShowTitleEnabled(false);

       actionBar.setDisplayShowCustomEnabled(true); 


		if(getIntent().hasExtra("offline")){
			offline = getIntent().getBooleanExtra("offline", false);
		}
		
       // Inflating a customized view using the method setCustomView
       boolean showActionBar = false;
		
	   if(showActionBar)
	   {
	       //actionbar Custom View
	       actionBar.setCustomView(R.layout.actionbar_custom_view_home);
	   }
	   else
	   {
		   actionBar.hide();
	   }
		
		
		
		// initialize private var.
		// singletone
		instance = this;
		
		// initialize strict mode
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		

		prefs = getBaseContext().getSharedPreferences("enter2", 0);
		prefs.edit().remove("lastPageId").apply();
		prefs.edit().remove("lastArtId").apply();
		initTTS();
		// Init controllers
		aq = new AQuery(this);
		// Init DebugLog
		if(((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) !=0)){
			DebugLog.setDebugEnabled(true);
		}else{
			DebugLog.setDebugEnabled(false);
		}
		
		myAppContext = this;
		myAppContext2 = this;
		
		new IntentFilter("android.speech.tts.TTS_QUEUE_PROCESSING_COMPLETED");
		
	   this._progressDialog = new ProgressDialog(this.myAppContext);
	   
		
		for (int i = 0; i < this.myTaskQueue.length; i++) {
			this.myTaskQueue[i].start();
		}

		hrQueue.start();
		midQueueT.start();
		midQueueG.start();
		lowQueue.start();
		backgroundQueue.start();
		
		zippedImagesDownloadQueue = new LinkedList<String>();
		multiZippedImagesDownloadQueue = new LinkedList<String>();
		
		checkIfMultiZipDownloadQueueIsEmpty();
		checkIfZippedImagesDownloadQueueIsEmpty();
		
		brasaViaSharedPreferences = getBrasaViaPreferences();
		
		pageNames = new HashMap<Integer, String>();
		pageNumbers = new HashMap<Integer, Integer>();

        try {
            PackageManager manager = getPackageManager();
            applicationId = manager.getPackageInfo(getPackageName(), 0).packageName;
        } catch (Exception e) {
            System.out.println(" Exception in onCreate() : e = "+e);
        }
        
		localStorage = this.getFilesDir().getAbsolutePath() + File.separator;
		localDirectoryForPages = this.getFilesDir().getAbsolutePath() + File.separator;
		
		pagesDbFunctions();
	
			
		database = new JavascriptDatabases(new File(localStorage));
		sqlHandler = new SqlHandler(database);
		
		userSettings = new UserSettings(myAppContext);
		optionPageUserSettings = new UserSettings(myAppContext, "optionpagesettings.txt");
		
		DebugLog.log("D", "5544 debugMode 1 = " + debugMode);
		
		//check for new build
		String lastBuildTimeStorage = brasaViaSharedPreferences.getString("lastBuildTime", "");
		
		boolean isDebuggable =  ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
		
		if ((!lastBuildTimeStorage.equals(this.getString(R.string.lastBuildTime)) && isDebuggable)) {
			debugMode = true;
			//if it is, we need to store the new build as the last build
			try {
				String buildTime = getString(R.string.lastBuildTime);
				SharedPreferences.Editor editor = brasaViaSharedPreferences.edit();
				editor.putString("lastBuildTime", buildTime);
				editor.commit();
			} catch (Exception e) {
				DebugLog.log("D", "5544 Error in Build");
			}
		} else {
			debugMode = false;
		}
    	
    	SharedPreferences.Editor editor = prefs.edit(); 
	    editor.remove("lastSearch");
	    editor.commit();
				
		DisplayMetrics localDisplayMetrics = this.getResources().getDisplayMetrics();
		screenDensity = localDisplayMetrics.density;
		screenHeight = localDisplayMetrics.heightPixels;
		screenWidth = localDisplayMetrics.widthPixels;
		screenSize = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		myBitmapOptions = new BitmapFactory.Options();
		myBitmapOptions.inScaled = false;
		myBitmapOptions.inDither = false;
		myBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;	
		
		WindowManager.LayoutParams localLayoutParams = this.getWindow().getAttributes();
		localLayoutParams.format = PixelFormat.RGBA_8888;
		this.getWindow().setAttributes(localLayoutParams);
			
		/* set blackbird view */
		try{
			if(isBlackBirdEnabled()){
				Log.d("D", "LAYOUT DEBUG USING BLACKBIRD LAYOUT");
				setContentView(R.layout.main);
			}else{
				Log.d("D", "LAYOUT DEBUG USING NON BLACKBIRD LAYOUT");
				setContentView(R.layout.main);
			}
		}catch(Exception e){
			Log.d("D", "LAYOUT DEBUG USING BLACKBIRD LAYOUT - IN CATCH");
			setContentView(R.layout.main);
		}
		
		
		pSetup = brasaViaSharedPreferences.getString("pSetup", this.getString(R.string.pSetup));
		behaviour = this.getString(R.string.behaviour);
		
		// Append http:// if necessary
		serverName = this.getString(R.string.serverName);
		if (!serverName.startsWith("http://"))
			serverName = "http://" + serverName;
			
		
		myWebView = (WebView) findViewById(R.id.webview);
		myWebView.invalidate();
		myWebViewScrollHandler = new WebViewScrollHandler();
        myWebView.addJavascriptInterface(myWebViewScrollHandler, "WebViewScrollHandler");
		splashProgress = (ProgressBar)findViewById(R.id.splashProgress);
		
		
		Log.d("D", "456987 CHECKING URL TO LOAD " + prefs.getString("landingPageURL", " yeah it's null"));
		
		splashWebview = (WebView) findViewById(R.id.splashWebview);
		boolean displaySplash = false;
		Log.d("D", "456987 in on create of brasavia " + prefs.getString("landingPageVersionIncreased", "no") + " " + prefs.getString("landingPageURL", ""));
		if(prefs.getString("landingPageVersionIncreased", "no").equals("yes") && !prefs.getString("landingPageURL", "").equals("")){
			displaySplash = true;
			prefs.edit().putString("landingPageVersionIncreased", "no").apply();
			prefs.edit().putString("showLandingPageAnymore", "yes").apply();

		} else if(!prefs.getString("landingPageURL", "").equals("") && !prefs.getString("showLandingPageAnymore", "").equals("no")){
			displaySplash = true;
		}
		Log.d("D", "456987 landingPageURL  " + prefs.getString("landingPageURL", ""));
		Log.d("D", "456987   "+prefs.getString("showLandingPageAnymore", ""));

		Log.d("D", "456987 in on create of brasavia part 2  " + prefs.getString("showLandingPageAnymore", "null"));
		
		
		Log.d("D", "456987 displaySplash  " + displaySplash);
		if(displaySplash){
		
			splashWebview.setWebViewClient(new SplashPageWebViewClient());
			splashWebview.setWebChromeClient(new BrasaViaWebChromeClient());

			
			
			//Setup webview client
			final WebSettings webViewSettings = splashWebview.getSettings();
			webViewSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			webViewSettings.setJavaScriptEnabled(true);
			webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webViewSettings.setDatabaseEnabled(true);
			webViewSettings.setDomStorageEnabled(true);
			webViewSettings.setAllowFileAccess(true);
			webViewSettings.setAppCacheEnabled(true);
			webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			splashWebview.setVerticalScrollBarEnabled(false); 
			splashWebview.setHorizontalScrollBarEnabled(false);
		
			String urlToLoad = prefs.getString("landingPageURL", "");
			splashWebview.setVisibility(View.VISIBLE);
			Log.d("D", "987654123 LOADING SPLASH PAGE " + urlToLoad);
			if(!urlToLoad.equals("")){
				didSplashShow = true;
				splashWebview.loadUrl(urlToLoad);
				splashProgress.setVisibility(View.VISIBLE);
			}

		}

		if(brasaViaSharedPreferences.getBoolean("noSplashScreen", false)) {
			DebugLog.log("D", "OptionPageDebug NO_SPLASH_SCREEN true, setting all startup views to GONE");
			SharedPreferences.Editor e = brasaViaSharedPreferences.edit();
    		e.putBoolean("noSplashScreen", false);
    		e.commit();
			disableSplash = true;
			myStartupViewControllerLandscape = (StartupViewControllerLandscape) findViewById(R.id.startup_view_controller_landscape);
			myStartupViewControllerLandscape.setVisibility(View.GONE);
			myStartupViewControllerLandscape = (StartupViewControllerLandscape) findViewById(R.id.startup_view_controller_landscape_stretch);
			myStartupViewControllerLandscape.setVisibility(View.GONE);
			myStartupViewControllerPortrait = (StartupViewControllerPortrait) findViewById(R.id.startup_view_controller_portrait);
			myStartupViewControllerPortrait.setVisibility(View.GONE);
			myStartupViewControllerPortrait = (StartupViewControllerPortrait) findViewById(R.id.startup_view_controller_portrait_stretch);
			myStartupViewControllerPortrait.setVisibility(View.GONE);
		}else{
			
			if(this.getString(R.string.splash).equalsIgnoreCase("fill")){
				myStartupViewControllerLandscape = (StartupViewControllerLandscape) findViewById(R.id.startup_view_controller_landscape);
				myStartupViewControllerLandscape.setVisibility(View.GONE);
				myStartupViewControllerLandscape = (StartupViewControllerLandscape) findViewById(R.id.startup_view_controller_landscape_stretch);
				myStartupViewControllerPortrait = (StartupViewControllerPortrait) findViewById(R.id.startup_view_controller_portrait);
				myStartupViewControllerPortrait.setVisibility(View.GONE);
				myStartupViewControllerPortrait = (StartupViewControllerPortrait) findViewById(R.id.startup_view_controller_portrait_stretch);
			}else{
				myStartupViewControllerLandscape = (StartupViewControllerLandscape) findViewById(R.id.startup_view_controller_landscape_stretch);
				myStartupViewControllerLandscape.setVisibility(View.GONE);
				myStartupViewControllerLandscape = (StartupViewControllerLandscape) findViewById(R.id.startup_view_controller_landscape);
				myStartupViewControllerPortrait = (StartupViewControllerPortrait) findViewById(R.id.startup_view_controller_portrait_stretch);
				myStartupViewControllerPortrait.setVisibility(View.GONE);
				myStartupViewControllerPortrait = (StartupViewControllerPortrait) findViewById(R.id.startup_view_controller_portrait);
			}
			myStartupViewControllerLandscape.setBackgroundColor(Color.BLACK);
			myStartupViewControllerLandscape.setVisibility(View.INVISIBLE);
			myStartupViewControllerPortrait.setBackgroundColor(Color.BLACK);
			myStartupViewControllerPortrait.setVisibility(View.INVISIBLE);

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				myStartupViewControllerLandscape.setVisibility(View.VISIBLE);
				myStartupViewController = myStartupViewControllerLandscape;
			} else {
				myStartupViewControllerPortrait.setVisibility(View.VISIBLE);
				myStartupViewController = myStartupViewControllerPortrait;
			}
		}
		
		mySeekBarViewController = new SeekBarViewController();
		myWebView.addJavascriptInterface(mySeekBarViewController, "SeekBar");
		
		// Midres.----------------------------------------------------------
		midResView = (RelativeLayout) findViewById(R.id.scene_container);
		midResView.setBackgroundColor(Color.WHITE);
		
		// PATHS. ----------------------------------------------------------
		setLocalePathUponStorageConfiguration();
		localTempFolder = this.getFilesDir();
		DebugLog.log("DEBUG", "dataStorage: " + this.dataStorage);

				
		// Init ProgressBar controller
		this.myAppProgressBarViewController = new ProgressBarViewController((ProgressBar) findViewById(R.id.app_progress_bar), this.getResources().getDrawable(R.drawable.progress_bar));
		
		// Init ProgressBar controller for issue when isTablet() === true
		if(BrasaViaUtil.isTablet()){
			this.myIssueProgressBarViewController = new IssueProgressBarViewController((ProgressBar) findViewById(R.id.issue_progress_spinner), this.getResources().getDrawable(R.drawable.progress_bar));
			myWebView.addJavascriptInterface(myIssueProgressBarViewController, "IssueProgressBar");
			
		}else{
			//Expose ProgressBarViewController into Js
			myWebView.addJavascriptInterface(myAppProgressBarViewController, "IssueProgressBar");
		}		
		
		
		// webView Listeners
		this.myScaleGestureDetector = new ScaleGestureDetector(this, new BrasaViaScaleListener());
		this.myGestureDetector = new GestureDetector(this, new BrasaViaTouchListener());
		
		final WebSettings webViewSettings = myWebView.getSettings();
		webViewSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webViewSettings.setDatabaseEnabled(true);
		webViewSettings.setDomStorageEnabled(true);
		
		String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webViewSettings.setDatabasePath(databasePath);
		String cachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webViewSettings.setAppCachePath(cachePath);
		
		webViewSettings.setAllowFileAccess(true);
		webViewSettings.setAppCacheEnabled(true);
		webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webViewSettings.setUseWideViewPort(true);
		
		myWebView.setVerticalScrollBarEnabled(false); 
		myWebView.setHorizontalScrollBarEnabled(false);

		webViewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		DebugLog.log("USER_AGENT", webViewSettings.getUserAgentString());
		userAgent = webViewSettings.getUserAgentString();

		myScrollView = (TwoDScrollView) findViewById(R.id.scene_scroller);

			
		
		myScrollView.setOnTouchListener(this);
	
				
		
		webAppUrl =  localStorage + File.separator + "exec/";
		
		//scroll button code
		scrollForwardPageButton = (ImageButton) findViewById(R.id.scroll_forward_page_button);
		scrollForwardPageButton.setAlpha(0);
		scrollForwardPageButton.setVisibility(View.INVISIBLE);
		scrollBackPageButton = (ImageButton) findViewById(R.id.scroll_back_page_button);
		scrollBackPageButton.setAlpha(0);
		scrollBackPageButton.setVisibility(View.INVISIBLE);
		scrollForwardSectionButton = (ImageButton) findViewById(R.id.scroll_forward_section_button);
		scrollForwardSectionButton.setAlpha(0);
		scrollForwardSectionButton.setVisibility(View.INVISIBLE);
		Log.d("D", "sectionButtonDebug setting forward buttons to invisible 2");
		RelativeLayout rssButtonContainer = (RelativeLayout) findViewById(R.id.rssBackButtonContainer);
		rssButtonContainer.setVisibility(View.INVISIBLE);
		Log.d("D", "123456789654321 setting invisible back 3");
		scrollBackSectionButton = (ImageButton) findViewById(R.id.scroll_back_section_button);
		scrollBackSectionButton.setAlpha(0);
		scrollBackSectionButton.setVisibility(View.INVISIBLE);
		
		
		Translator.initInstance(this.getString(R.string.language));
		
		myWebView.setWebChromeClient(new BrasaViaWebChromeClient());
		myWebViewClient = new BrasaViaWebViewClient();
		myWebView.setWebViewClient(myWebViewClient);
		
		//grab the downX at downY when the user touches the webview so that we can have saved coords
		myWebView.setOnTouchListener(new View.OnTouchListener(){
			
			@Override
		    public boolean onTouch(View view, MotionEvent motionEvent) {
		    	switch (motionEvent.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		        	downX = motionEvent.getX();
			        downY = motionEvent.getY();
		            break;
		        case MotionEvent.ACTION_UP:
		        case MotionEvent.ACTION_MOVE:
		        case MotionEvent.ACTION_CANCEL:
		        	if(!myWebViewScrollHandler.webViewScrollEnabled()){

				        if(getResources().getConfiguration().orientation == 1){
			        	   motionEvent.setLocation(downX, motionEvent.getY());
			           } else if(getResources().getConfiguration().orientation == 2){
			        	   motionEvent.setLocation(motionEvent.getX(), downY);
			           }
		        	}
		            break;
		        }
		    	return false;
		    }
		});
		
		// register network broadcastreceiver
		networkListener = 
				new BroadcastReceiver() {
						public void onReceive(Context context, Intent intent) {
						String action = intent.getAction();
						Log.d("D", "ON RECEIVE OF NETWORK LISTENER " + action + " " + ConnectivityManager.CONNECTIVITY_ACTION + " " + ConnectivityManager.EXTRA_NO_CONNECTIVITY);
		        		if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
		        			
		        			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		        			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		        			boolean connected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
		        			if(!connected) {
		        				BrasaVia.this.myAppProgressBarViewController.hideBar();
		        				BrasaVia.this.mySeekBarViewController.hideBar();
		        			}
		        			
		        			DebugLog.log("D", "BrasaVia connectivity change: connected="+connected);
		        			BrasaVia.this.online = connected;
		        			BrasaVia.executeJavascript(new StringBuilder().append("online = ").append(connected ? "1" : "0").append(";").toString());
		        		}
					}
				};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(networkListener, intentFilter);


		initVariables();
		initApplication();
		
		SharedFunctions.sendAnalyticsMessage(1, "", null);
		
		SharedFunctions.sendAnalyticsMessage(2, "", null);
		
		tracker = null;
		if (UA != null) {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.start(UA, 10, this);
			DebugLog.log("D", "GoogleAnalyticsTracker ON: " + UA);
		}
		
		if (UAQuadevia != null) {
			trackerQuadevia = GoogleAnalyticsTracker.getInstance();
			trackerQuadevia.start(UAQuadevia, 10, this);
			DebugLog.log("D", "GoogleAnalyticsTracker Quadevia ON: " + UAQuadevia);
		}
		
		if (this.defaultParams != null){
			colorForSlider = this.defaultParams.get("sliderColor");
			String temp = this.defaultParams.get("showSlider");
			DebugLog.log("D", "15649 Show Slider is set to " + temp);
			if (temp == null){
				temp = "0";
			}
		
			if (temp.equals("1")){
				
				sliderEnabled = true;
			}else{
				sliderEnabled = false;
			}
		}
		
		if(this.sliderEnabled){
			
			scrollBackSectionButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (numOfPagesInDb > 0 && !popupIsShowing){
						
						int heightForPopup =  150;		
						
						DisplayMetrics localDisplayMetrics = BrasaVia.this.getResources().getDisplayMetrics();
						screenDensity = localDisplayMetrics.density;
						screenHeight = localDisplayMetrics.heightPixels;
						screenWidth = localDisplayMetrics.widthPixels;
						
						int widthForPopup;
						if (BrasaViaUtil.getOrientation() == 0){
							widthForPopup = myScrollView.getMeasuredWidth() + (myScrollView.getLeft()) * 2 ;
						}else{
							widthForPopup = myScrollView.getMeasuredWidth() + (myScrollView.getLeft()) * 2 ;
						}
						LayoutInflater layoutInflater = (LayoutInflater) BrasaVia.this.myAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final PopupWindow popup = new PopupWindow(BrasaVia.this.myAppContext);
						popupLayout = layoutInflater.inflate(R.layout.scrollbar_popup, null);
						
						
						try{
							String[] rgbColors = colorForSlider.split(",");
							if(rgbColors != null){	
								popupLayout.setBackgroundColor(Color.argb(Integer.parseInt(rgbColors[3]),Integer.parseInt(rgbColors[0]), Integer.parseInt(rgbColors[1]), Integer.parseInt(rgbColors[2])));
							}
						}catch(Exception e){
							DebugLog.log("D","123456789 Error setting the background color");
						}			
						final TextView pageNum = (TextView) popupLayout.findViewById(R.id.pageNum);
						final TextView pageName = (TextView) popupLayout.findViewById(R.id.pageName);
						final ImageView closeButton = (ImageView) popupLayout.findViewById(R.id.closeButton);
						
						closeButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								popup.dismiss();
								popupIsShowing = false;
							}
						});
	
						
						SeekBar bar = (SeekBar) popupLayout.findViewById(R.id.seekBar);
						bar.setMax(numOfPagesInDb);
						bar.setProgress(positionOnScrollbar);
						
						
						Integer pageToShow = pageNumbers.get(positionOnScrollbar);
						if (pageToShow != null)
							pageNum.setText(Integer.toString(pageToShow));
						
						String pageNameToShow = pageNames.get(pageToShow);
						if(pageNameToShow == null && positionOnScrollbar == 1)
							pageNameToShow = pageNames.get(positionOnScrollbar);
							
						if (pageNameToShow != null && !pageNameToShow.equalsIgnoreCase(SplashActivity.paperName))
							pageName.setText(pageNameToShow);
						else{
							pageName.setText("");
							pageNum.setText("");
						}
						bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
							int progress = 0;
							Integer pageToShow = 0;
							String pageNameToShow = "";
							
							@Override
							public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {				
								positionOnScrollbar = progresValue;
								pageToShow = pageNumbers.get(positionOnScrollbar);
								if (pageToShow != null)
								pageNum.setText(Integer.toString(pageNumbers.get(positionOnScrollbar)));
				
								pageNameToShow = pageNames.get(positionOnScrollbar);
								if (SplashActivity.paperName != null && pageNameToShow != null && !pageNameToShow.equalsIgnoreCase(SplashActivity.paperName)){
									pageName.setText(pageNameToShow);	
	
								}else{
									pageName.setText("");
									pageNum.setText("");
									}
							}
				
							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {}
				
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								if (positionOnScrollbar <= 0)
									positionOnScrollbar = 1;
								String thisUrl = "local://xc_scrollToPage?pageId=" + positionOnScrollbar;
								scrollToPage(thisUrl);
							}
						});
						
						popup.setContentView(popupLayout);
						popup.setWidth(widthForPopup);
						popup.setHeight(heightForPopup);
						popup.setFocusable(false);
						popup.setOutsideTouchable(false);
						popup.showAtLocation(popupLayout, Gravity.NO_GRAVITY, 0 , myScrollView.getBottom() - heightForPopup);
						popupIsShowing = true;
			
					}
				}
			});
			
			scrollForwardSectionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (numOfPagesInDb > 0 && !popupIsShowing){
						
						int heightForPopup =  150;		
						
						DisplayMetrics localDisplayMetrics = BrasaVia.this.getResources().getDisplayMetrics();
						screenDensity = localDisplayMetrics.density;
						screenHeight = localDisplayMetrics.heightPixels;
						screenWidth = localDisplayMetrics.widthPixels;
						
						int widthForPopup;
						if (BrasaViaUtil.getOrientation() == 0){
							widthForPopup = myScrollView.getMeasuredWidth() + (myScrollView.getLeft()) * 2 ;
						}else{
							widthForPopup = myScrollView.getMeasuredWidth() + (myScrollView.getLeft()) * 2 ;
						}
						LayoutInflater layoutInflater = (LayoutInflater) BrasaVia.this.myAppContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final PopupWindow popup = new PopupWindow(BrasaVia.this.myAppContext);
						popupLayout = layoutInflater.inflate(R.layout.scrollbar_popup, null);
						
						
						try{
							String[] rgbColors = colorForSlider.split(",");
							if(rgbColors != null){	
								popupLayout.setBackgroundColor(Color.argb(Integer.parseInt(rgbColors[3]),Integer.parseInt(rgbColors[0]), Integer.parseInt(rgbColors[1]), Integer.parseInt(rgbColors[2])));
							}
						}catch(Exception e){
							DebugLog.log("D","123456789 Error setting the background color");
						}			
						final TextView pageNum = (TextView) popupLayout.findViewById(R.id.pageNum);
						final TextView pageName = (TextView) popupLayout.findViewById(R.id.pageName);
						final ImageView closeButton = (ImageView) popupLayout.findViewById(R.id.closeButton);
						
						closeButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								popup.dismiss();
								popupIsShowing = false;
							}
						});
	
						
						SeekBar bar = (SeekBar) popupLayout.findViewById(R.id.seekBar);
						bar.setMax(numOfPagesInDb);
						bar.setProgress(positionOnScrollbar);
						
						
						Integer pageToShow = pageNumbers.get(positionOnScrollbar);
						if (pageToShow != null)
							pageNum.setText(Integer.toString(pageToShow));
						
						String pageNameToShow = pageNames.get(pageToShow);
						if(pageNameToShow == null && positionOnScrollbar == 1)
							pageNameToShow = pageNames.get(positionOnScrollbar);
							
						if (pageNameToShow != null && !pageNameToShow.equalsIgnoreCase(SplashActivity.paperName))
							pageName.setText(pageNameToShow);
						else{
							pageName.setText("");
							pageNum.setText("");
						}
						bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
							int progress = 0;
							Integer pageToShow = 0;
							String pageNameToShow = "";
							
							@Override
							public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {				
								positionOnScrollbar = progresValue;
								pageToShow = pageNumbers.get(positionOnScrollbar);
								if (pageToShow != null)
								pageNum.setText(Integer.toString(pageNumbers.get(positionOnScrollbar)));
				
								pageNameToShow = pageNames.get(positionOnScrollbar);
								if (SplashActivity.paperName != null && pageNameToShow != null && !pageNameToShow.equalsIgnoreCase(SplashActivity.paperName)){
									pageName.setText(pageNameToShow);
	
								}else{
									pageName.setText("");
									pageNum.setText("");
									}
							}
				
							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {}
				
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								if (positionOnScrollbar <= 0)
									positionOnScrollbar = 1;
								String thisUrl = "local://xc_scrollToPage?pageId=" + positionOnScrollbar;
								scrollToPage(thisUrl);
								
							}
						});
						
						popup.setContentView(popupLayout);
						popup.setWidth(widthForPopup);
						popup.setHeight(heightForPopup);
						popup.setFocusable(false);
						popup.setOutsideTouchable(false);
						popup.showAtLocation(popupLayout, Gravity.NO_GRAVITY, 0 , myScrollView.getBottom() - heightForPopup);
						popupIsShowing = true;
					

					}
					
				}
			});
		}
		
	}
	
}
