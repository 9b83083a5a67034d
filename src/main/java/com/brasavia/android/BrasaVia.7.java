package com.brasavia.android;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.UserSettings;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener{

	public static WebView myWebView;
	private static BrasaVia instance = null;
	public Context myAppContext;

	static TextToSpeech textToSpeech = null;
	boolean TTSInitializedCorrectly = false;
	static View searchPopupLayout = null;

	public String statusOfPopup = "gone";
	public String whichButtonClicked = "gone";
	static String lastLoadedUrlForSearch = "";

	public TextView loadingText;
	String version = "";

	boolean searchPopupIsShowing = false;

	boolean indexLoaded = false;
	boolean appStarted = false;
	public static float screenDensity = 0;
	public boolean online = true;
	public int network = -1;

	public Hashtable<String, String> defaultParams = null;

	public int screenHeight = 0;
	public int screenWidth = 0;

	String serverName;
	String webAppUrl;

	public String pageToScrollTo;
	public boolean resizeFragments;

	public ImageView searchImage;
	TwoDScrollView myScrollView;
	int buttonHighlightColor;
	int defaultButtonHighlightColor;
	boolean enableHighlighting;
	private boolean debugMode;

	public UserSettings userSettings;
	public UserSettings optionPageUserSettings;

	public void initTTS(){
		try{
			//this is the engine that will read
			textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					// Any status other than ERROR counts as success. SDK versions below 15 use the
					// older completion listener, newer versions use UtteranceProgressListener. On
					// both paths, finishing an utterance stops speech and resets the page's
					// text-to-speech button.
					if (status!=TextToSpeech.ERROR){
						TTSInitializedCorrectly = true;
						Log.d("D", "123654789 TTS INIT CORRECTLY");
						if (android.os.Build.VERSION.SDK_INT <15){
							if (textToSpeech!=null){
								textToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
									@Override
									public void onUtteranceCompleted(String utteranceId) {
										stopText();

										executeJavascript("art_turnTextToSpeechButtonOff();");

									}
								});
							}
						} else{
							if (textToSpeech!=null){
								textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener(){
									public void onDone(String utteranceId) {
										stopText();

										executeJavascript("art_turnTextToSpeechButtonOff();");

									}

									@Override
									public void onError(String utteranceId) {

									}

									@Override
									public void onStart(String utteranceId) {

									}
								});
							}	
						}
					} else{
						Log.d("D", "123654789 TTS INIT FAILED");
					}
				}	
			});

		}catch (Exception e){
		}

	}

	public void openSearchPopup(String url){
		// Only one popup is built while searchPopupIsShowing is true. Later calls are ignored, and
		// their url is not used.
		if (!searchPopupIsShowing){
			whichButtonClicked = "neither";
			statusOfPopup = "expanded";
			if (searchImage!=null && enableHighlighting){
				searchImage.setColorFilter(buttonHighlightColor);
			}

			Log.d("D", "123654 "+myScrollView.getMeasuredWidth() + " " +myScrollView.getLeft() + " " +screenWidth+" "+screenHeight);
			// Screen metrics are refreshed here because the sizes below depend on the current
			// orientation.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			screenDensity = dm.density;
			screenHeight = dm.heightPixels;
			screenWidth = dm.widthPixels;
			Log.d("D", "123654 "+myScrollView.getMeasuredWidth() + " " +myScrollView.getLeft() + " " +screenWidth+" "+screenHeight);
			final int widthForPopup;
			final int heightForPopup;
			// In landscape, the popup spans the scroll view plus its left offset on both sides, at
			// half the screen height. In portrait, a narrow scroll view (under half the screen)
			// gets the same width, while a wide one gets half its width plus one left offset, at
			// full height. For example, a width of 1000 with left 20 on a 1080-wide screen gives
			// 520.
			if (BrasaViaUtil.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				widthForPopup = myScrollView.getMeasuredWidth()+ myScrollView.getLeft()*2;
				heightForPopup = screenHeight/2;
			}else{
				if (myScrollView.getMeasuredWidth()<screenWidth/2){
					widthForPopup = myScrollView.getMeasuredWidth()+ myScrollView.getLeft()*2;
				} else{
					widthForPopup = myScrollView.getMeasuredWidth()/2+ myScrollView.getLeft();
				}
				heightForPopup = screenHeight;
			}


			LayoutInflater layoutInflater
			= (LayoutInflater)myAppContext.getSystemService(LAYOUT_INFLATER_SERVICE);
			final PopupWindow popup = new PopupWindow(getInstance());
			searchPopupLayout = layoutInflater.inflate(R.layout.popup_webview, null);
			final WebView wv = (WebView)searchPopupLayout.findViewById(R.id.popupwebview);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			wv.getSettings().setDatabaseEnabled(true);
			wv.getSettings().setDomStorageEnabled(true);
			wv.getSettings().setAppCacheEnabled(true);
			wv.setVerticalScrollBarEnabled(true);
			wv.setHorizontalScrollBarEnabled(false);
			wv.getSettings().setSupportZoom(false);
			wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

			final ProgressBar pg = (ProgressBar)searchPopupLayout.findViewById(R.id.progBar);
			wv.setWebViewClient(new WebViewClient(){
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.d("D", "987654321 SHOULD OVERRIDE URL LOADING "+url);
					// Links starting with "local" go to the app handler and are not loaded in the
					// popup. Every other link shows the progress bar, hides the WebView until
					// onPageFinished, and is remembered for the next reopen. Returning true always
					// keeps navigation inside this WebView.
					if (url.startsWith("local")){
						BrasaVia.getInstance().handleLocal(url);
					} else{
						pg.setVisibility(View.VISIBLE);
						wv.setVisibility(View.INVISIBLE);
						view.loadUrl(url);
						lastLoadedUrlForSearch = url;
					}
					return true;
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					pg.setVisibility(View.GONE);
					wv.setVisibility(View.VISIBLE);
				}
			});

			try{
				if (!url.contains("http://") && !url.contains("https://")){
					url = "http://"+url;
				}
				// The search popup reopens on the page last visited rather than on the passed url.
				// The passed url is decoded and used only when no page has been loaded since the
				// field was last empty.
				if (lastLoadedUrlForSearch.equals("")){
					wv.loadUrl(URLDecoder.decode(url, "utf-8"));
					lastLoadedUrlForSearch = URLDecoder.decode(url, "utf-8");
				}else{
					wv.loadUrl(lastLoadedUrlForSearch);
				}
				Log.d("D", "654987 CHECKING URL THAT IS PASSED IN "+URLDecoder.decode(url, "utf-8"));
			}catch (UnsupportedEncodingException e1){
				lastLoadedUrlForSearch = url;
				wv.loadUrl(url);
			}

			ImageView close = (ImageView) searchPopupLayout.findViewById(R.id.closebutton);
			close.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					whichButtonClicked = "dismiss";
					statusOfPopup = "gone";
					popup.dismiss();
					if (searchImage!=null && enableHighlighting){
						searchImage.setColorFilter(defaultButtonHighlightColor);
					}
				}
			});
			final ImageView minimize = (ImageView) searchPopupLayout.findViewById(R.id.minimize);
			minimize.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					whichButtonClicked = "minimize";
					popup.dismiss();
				}
			});
			popup.setContentView(searchPopupLayout);
			popup.setWidth(widthForPopup);
			popup.setHeight(heightForPopup);
			popup.setBackgroundDrawable(new ShapeDrawable());
			popup.setOutsideTouchable(false);
			popup.setFocusable(true);
			popup.setTouchable(true);
			Log.d("D", "987654321 LOAINDG URL "+ heightForPopup+" "+myScrollView.getBottom());

			popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, 0);

			// Any dismiss that did not come from the close button toggles the popup between
			// expanded and minimized. The listener then shows the popup again, so minimize never
			// hides it fully. Only the close button sets searchPopupIsShowing back to false, which
			// allows a new popup to be built.
			popup.setOnDismissListener(new PopupWindow.OnDismissListener(){
				@Override
				public void onDismiss() {
					Log.d("D", "987654321 STATUS OF POPUP "+statusOfPopup+" "+whichButtonClicked);
					if (whichButtonClicked.equals("dismiss")){
						searchPopupIsShowing = false;
						popup.dismiss();
					} else{
						//if the popup is expanded, minimize it
						if (!statusOfPopup.equals("gone") && !statusOfPopup.equals("minimized")){
							//html to fill in the view so that you don't see the popup window collapse
							String html = "<HTML><body style='color: #636363; background-color: #636363'></body></HTML>";
							wv.loadData(html, "text/HTML", "UTF-8");
							statusOfPopup = "minimized";
							minimize.setImageDrawable(getResources().getDrawable(R.drawable.closethumbs_up));
							popup.setFocusable(false);
							// The minimized popup is a 200x200 square. It is placed at the
							// top-right of the scroll view area in landscape, or at the
							// bottom-left in portrait. Focus is dropped so the main view receives
							// input.
							popup.setWidth(200);
							popup.setHeight(200);
							if (BrasaViaUtil.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
								popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY,
										myScrollView.getMeasuredWidth()+myScrollView.getLeft()*2-200, 0);
							}else{
								popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, screenHeight-200);
							}
						} else{
							// Expanding reloads the remembered url, because the page was replaced
							// by the gray filler when minimized. The size rules match those used
							// when the popup was first opened.
							wv.loadUrl(lastLoadedUrlForSearch);
							minimize.setImageDrawable(getResources().getDrawable(R.drawable.closethumbs));
							statusOfPopup = "expanded";
							popup.setFocusable(true);
							if (BrasaViaUtil.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
								popup.setWidth(myScrollView.getMeasuredWidth()+ myScrollView.getLeft()*2);
								popup.setHeight(screenHeight/2);
							} else{
								if (myScrollView.getMeasuredWidth()<screenWidth/2){
									popup.setWidth(myScrollView.getMeasuredWidth()+ myScrollView.getLeft()*2);
								} else{
									popup.setWidth(myScrollView.getMeasuredWidth()/2+ myScrollView.getLeft());
								}
								popup.setHeight(screenHeight);
							}

							popup.showAtLocation(searchPopupLayout, Gravity.NO_GRAVITY, 0, 0);
						}

					}
				}

			});
			searchPopupIsShowing = true;
		}


	}

	public static BrasaVia getInstance() {
		return instance;
	}


	public void savePaperInDatabase() {
	}

	public void loadPaper(){
		try{
			Hashtable<String, String> messageParams = refreshLayoutForPSetup(SharedVariables.splashPagePsetup, SharedVariables.splashPageMachine);
			String xpaper = messageParams.get("xpaper");
			String paperName = messageParams.get("paperName");

			// Unlike setNewspaperFromSpecialSection, these values are concatenated without
			// escaping. Issue and edition are passed as the literal string 'null'.
			String script = "javascript: xc_setNewspaperAndRead('" + SharedVariables.splashPagePsetup + "','" + SharedVariables.splashPageMachine + "','" + "null" + "','" + 
					"null" + "','" + paperName + "','" + xpaper + "')";
			Log.d("D", "xc_checkIfShouldLoadPaper debug LOADING PAPER DEBUG FROM SPLASH WITH SCRIPT NEW = " + script);
			myWebView.loadUrl(script);
		} catch (Exception e){

		}
	}

	public void setNewspaperFromSpecialSection(String url){
		Log.d("D", "indexSpecialUrlDebug in setNewspaperFromSpecialSection in NM info");
		Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
		String pSetup = params.get("pSetup");

		//check if there is another non blank page specified
		String pageToLoad = params.get("pageToLoad");
		if (pageToLoad!=null && !pageToLoad.equals("") && !pageToLoad.equals("null") && !pageToLoad.equals("undefined")){
			pageToScrollTo = pageToLoad;
		}

		String machine = getResources().getString(R.string.serverName);
		String edition = params.get("edition");
		String issue = params.get("issue");
		Log.d("D", "indexSpecialUrlDebug in setNewspaperFromSpecialSection in NM info = " + pSetup + " " + machine + " " + edition + " " + issue);

		try{
			Log.d("D", "indexSpecialUrlDebug in setNewspaperFromSpecialSection in NM 1");
			Hashtable<String, String> messageParams = refreshLayoutForPSetup(pSetup, machine);
			Log.d("D", "indexSpecialUrlDebug in setNewspaperFromSpecialSection in NM 2");
			String xpaper = messageParams.get("xpaper");
			Log.d("D", "indexSpecialUrlDebug in setNewspaperFromSpecialSection in NM 3");
			String paperName = messageParams.get("paperName");
			Log.d("D", "indexSpecialUrlDebug in setNewspaperFromSpecialSection in NM 4");

			// Every value is escaped before it is placed between single quotes, so a quote or
			// backslash in a parameter cannot end the literal early.
			String script = "xc_setNewspaperAndRead('" + escapeJsString(pSetup) + "','" + escapeJsString(machine) + "','" + escapeJsString(issue) + "','" + escapeJsString(edition) + "','" + escapeJsString(paperName) + "','" + escapeJsString(xpaper) + "');";
			// The call runs 500 ms later in the page, after the fragment resize and browse calls
			// below have been sent to the WebView.
			script = "setTimeout(function(){"+script+"},500);";
			Log.d("D", "indexSpecialUrlDebug in setNewspaperFromSpecialSection in NM with script =  " + script);
			resizeFragments = true;

			// The resize and browse calls run before the script is queued.
			resizeFragments("close", false);
			browseButtonFunction();
			executeJavascript(script);
		} catch (Exception e){
			Log.d("D", "indexSpecialUrlDebug in setNewspaperFromSpecialSection in NM in CATCH with e = "+e.getMessage());
		}
	}

	/**
	 * Escapes a value for embedding inside a single-quoted JavaScript string literal. A null value
	 * becomes the bare text null, so the literal then holds the four letters n-u-l-l rather than a
	 * JavaScript null.
	 */
	private static String escapeJsString(String value){
		if (value == null){
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			if (c == '\\'){
				sb.append("\\\\");
			} else if (c == '\''){
				sb.append("\\'");
			} else if (c == '"'){
				sb.append("\\\"");
			} else if (c < 0x20 || c == '<' || c == '>' || c == 0x2028 || c == 0x2029){
				sb.append(String.format("\\u%04x", (int) c));
			} else{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private void initApplication(){
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		DebugLog.log("DEBUG", "initApplication Network change state: appStarted=" + appStarted + " indexLoaded=" + indexLoaded + " NetworkInfo=" + cm.getBackgroundDataSetting());

		String TEST_CONNECTION_URL;
		if (!getResources().getString(R.string.serverName).contains("http://")){
			TEST_CONNECTION_URL = "http://".concat(getResources().getString(R.string.serverName));
		}else{
			TEST_CONNECTION_URL = getResources().getString(R.string.serverName);
		}

		// A second connection test against the server URL is tried only when the first one fails.
		boolean hasConnection = testConnectionNew();
		Log.d("D", "connectivityDebug with hasConnection = " + hasConnection);
		if (hasConnection==false){
			hasConnection = testConnection(TEST_CONNECTION_URL);
		}

		// Because hasConnection is false in this branch, the final else is never reached. No
		// active network shows the offline alert, and any other case shows the
		// limited-connectivity alert.
		if (!hasConnection){			
			if (ni == null){
				executeJavascript("alert('"+Translator.getInstance().offline+"');");
			} else if (hasConnection==false){
				executeJavascript("alert('"+Translator.getInstance().limitedConnectivity+"');");
			} else{
				executeJavascript("alert('"+Translator.getInstance().offline+"');");
			}
			Log.d("D", "OFFLINE DEBUG 1. DETERMINED NO CONNECTION WITH APPSTARTED = " + appStarted + " AND INDEX LOADED = " + indexLoaded);
			DebugLog.log("D", "initApplication offline appStarted = " + appStarted + " indexLoaded = " + indexLoaded);
			showOfflineMenu(false);
			online = false;
			network = 1;
			Log.d("D", "Network debug 30 setting network = " + network);

			// If the page and index are already running, only the page's online flag is cleared.
			// Otherwise the app can start offline only if ipad.php already exists locally.
			if (appStarted == true && indexLoaded == true){
				DebugLog.log("D", "initApplication appStarted && indexLoaded");
				executeJavascript("online = 0;");
			} else {
				File mainMenu = new File(webAppUrl + "ipad.php");
				if (!mainMenu.exists()){
					DebugLog.log("D", "initApplication ipad.php not exists but cannot download application: Error");
					myWebView.loadUrl("javascript:alert('Download not possible');");
				}
				else{
					DebugLog.log("DEBUG", "initApplication ipad.php exists then start readDefaultParams and startApplication");
					Log.d("D", "ACTION MESSAGE DEBUG CALLING READ DEFAULT PARAMS 1");
					defaultParams = readDefaultParams();
					startApplication();
				}
			}

		} else{
			DebugLog.log("DEBUG", "initApplication is online");
			online = true;
			//obtain current network setting
			if (!optionPageUserSettings.readSetting("network").equalsIgnoreCase("")){
				try{
					network = Integer.parseInt(optionPageUserSettings.readSetting("network"));
					Log.d("D", "Network debug 31 setting network = " + network);
				} catch (Exception e){
					e.printStackTrace();
					network = -1;
					Log.d("D", "Network debug 33 setting network = " + network);
				}
			}else if (!userSettings.readSetting("network").equalsIgnoreCase("")){
				try{
					network = Integer.parseInt(userSettings.readSetting("network"));
					Log.d("D", "Network debug 32 setting network = " + network);
				} catch (Exception e){
					e.printStackTrace();
					network = -1;
					Log.d("D", "Network debug 34 setting network = " + network);
				}
			}

			//on wifi use the higher network setting, on tablets and phones alike
			if (BrasaViaUtil.isTablet() && ni != null && ni.getTypeName().compareToIgnoreCase("WIFI") == 0){
				network = 2;
				Log.d("D", "Network debug 35 tablet and wifi setting network = " + network);
			} else if (!BrasaViaUtil.isTablet() && ni != null && ni.getTypeName().compareToIgnoreCase("WIFI") == 0){
				network = 2;
				Log.d("D", "Network debug 36 phone and wifi setting network = " + network);
			} else { 
				//for all other cases default to the lowest possible setting
				network = 1;
				Log.d("D", "Network debug 37 phone and 3g setting network = " + network);
			}
			DebugLog.log("Network", "Network debug display=" + BrasaVia.this.network);
			// The resulting network level is saved to both settings stores so they stay in
			// agreement.
			userSettings.saveSetting("network", Integer.toString(network));
			optionPageUserSettings.saveSetting("network", Integer.toString(network));

			Log.d("D", "ACTION MESSAGE DEBUG CALLING READ DEFAULT PARAMS 2");
			defaultParams = readDefaultParams();

			Log.d("D", "UPDATE DEBUG 8 "+debugMode+" "+ new File(webAppUrl+"ipad.php").exists());

			boolean versionCodeIncrease = checkVersionCode();
			Log.d("D", "javascriptDownloadDebug with versionCodeIncrease = " + versionCodeIncrease);
			Log.d("D", "javascriptDownloadDebug with webAppUrl = " + webAppUrl);

			// When the version code increases, the local web app directory is deleted, so the
			// download below starts from an empty folder.
			if (versionCodeIncrease){
				try{

					File execDir = new File(webAppUrl);
					Log.d("D", "javascriptDownloadDebug with execDir.isDirectory() = " + execDir.isDirectory());
					Log.d("D", "javascriptDownloadDebug with execDir.exists() = " + execDir.exists());

					if (execDir.isDirectory() && execDir.exists()){
						deleteDirectory(execDir);
					}
					Log.d("D", "javascriptDownloadDebug with execDir.exists() after deleting = " + execDir.exists());



				} catch (Exception e){
					Log.d("D", "javascriptDownloadDebug in catch of deleted exec dir with e = " + e.getMessage());
				}
			}

			// The application zip is downloaded when ipad.php is missing or the version code
			// increased. Otherwise the local copy is loaded and only an update check runs.
			if (!new File(webAppUrl + "ipad.php").exists() || versionCodeIncrease){
				DebugLog.log("D", "initApplication ipad.php does not exists downloadApplication");
				// The scroll view is collapsed to zero size while the download runs.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) myScrollView.getLayoutParams();
				debugMode = false;
				lp.width = 0;
				lp.height = 0;
				lp.leftMargin = 0;

				String serverN = serverName;
				String vers = version;
				Log.d("D", "15557 serverN = " + serverN + " vers = " + vers);
				Log.d("D", "15557 serverN = " + serverN + " Subpath = " + defaultParams.get("subPath"));
				// vers.equals(null) is always false for a non-null String. An empty version falls
				// back to the subPath default parameter.
				if (vers.equals(null) || vers.equals("")){
					vers = (String) defaultParams.get("subPath");
				}

				Log.d("D", "15557 Default Params 2 = " + defaultParams.size());
				Log.d("D", "UPDATE DEBUG 4");

				try{
					// The screen is kept on while the application zip downloads.
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					getInstance().loadingText.setText(Translator.getInstance().downloadAndInit);
				} catch (Exception e){
					Log.d("D", "CATCH DEBUG SPLASH 2 WITH E =  " + e.getMessage());
				}

				ApplicationUpdate.getInstance().downloadApplicationZip(serverN, vers);
			} else{
				loadingText.setText(Translator.getInstance().loading);
				DebugLog.log("D", "initApplication ipad.php exists readDefaultParams and checkApplicationUpdate");

				Log.d("D", "ACTION MESSAGE DEBUG CALLING READ DEFAULT PARAMS 3");
				defaultParams = readDefaultParams();

				ApplicationUpdate.getInstance().checkAndroidUpdate();
			}
		}
		//close the fragments when the black bird is enabled
		if (isBlackBirdEnabled()){
			Log.d("D", "RESIZE FRAGMENTS DEBUG CALLING HERE 444");
			resizeFragments("close", false);
			resizeFragments=false;
		}
	}

}
