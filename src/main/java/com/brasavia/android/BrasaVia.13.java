package com.brasavia.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.brasavia.android.ModuleClasses.Database.DatabaseHandler;
import com.brasavia.android.ModuleClasses.Object.ArticleModeFunctions;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.UserSettings;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Map;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener {

	public Context myAppContext;
	public SharedPreferences prefs;

	public Map<String, String> map;

	AQuery aq;

	// MidRes View
	RelativeLayout midResView;
	public static WebView myWebView;
	boolean didSplashShow = false;
	Boolean comScoreEnabled = false;

	String version = "";
	String[] pages = {};
	int numSlots = 6;
	boolean indexLoaded = false;

	// Misc
	Hashtable<String, Integer> translateId = new Hashtable<String, Integer>();
	public String localStorage;
	public Hashtable<String, String> defaultParams = null;
	public DatabaseHandler mDatabaseHandler;
	public StartupViewController myStartupViewController = null;
	public UserSettings userSettings;
	public UserSettings optionPageUserSettings;
	String serverName;
	public String applicationId;
	private Boolean disableSplash;
	Boolean iabEnabled;
	String iabPublicKey;
	Intent optionPageIntent;

	public boolean haltJSConfirm;
	public SharedPreferences brasaViaSharedPreferences;

	public String issueFromSetIssuePath;
	public String editionFromSetIssuePath;
	public String currentIssuePath;
	public boolean offline;
	public boolean resizeFragments;

	int webViewWidth;
	int webViewHeight;

	private void handleExtra(String url) {

		DebugLog.log("DEBUG", "BrasaVia.handleExtra: " + url);

		String lun;

		String stringParams = url.substring(url.indexOf("?") + 1);
		DebugLog.log("DEBUG", stringParams);

		Hashtable<String, String> params = BrasaViaUtil
				.getParams(stringParams);
		try {
			String pageIdString = params.get("pageid");
			String extraLinks = params.get("extralinks");
			String page = params.get("label");
			String date = params.get("date");
			String edition = params.get("edition");

			DebugLog.log("DEBUG", "extraLinks: " + extraLinks);

			if ((pageIdString != null) && (extraLinks != null)) {
				int pageId = translateId.get(pageIdString);
				if (pageId < pages.length) {
					// Get a reference
					PageView pageView = (PageView) midResView
							.findViewById((pageId % numSlots));

					if (pageView != null) {
						if (pageView.pageId == pageId) {
							pageView.handleExtra(extraLinks, currentIssuePath,
									page, date, edition);
						}
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log("D", "Exception in BrasaVia.handleExtra");
			e.printStackTrace();
		}

		// Call the JavaScript routine telling it the current page has finished
		// processing the extra
		if (!haltJSConfirm) {
			lun = params.get("lun");
			String confirm = String.format(
					"xc_msg_process_finished(%s,false);", lun);
			executeJavascript(confirm);
		}
	}

	@SuppressLint("NewApi")
	private void handleExtra2(String url) {

		Log.d("D", "handleExtra2 2 url = " + url);
		
		String lun;
		String extraLinks;

		String stringParams = url.substring(url.indexOf("?") + 1);
		Log.d("D", "handleExtra2 2 stringParams = " + stringParams);

		Hashtable<String, String> params = BrasaViaUtil
				.getParams(stringParams);
		try {
			String pageIdString = params.get("pageid");
			extraLinks = params.get("extralinks");
			
			Log.d("D", "handleExtra2 2 extralinks = " + extraLinks);
			DebugLog.log("DEBUG", "extraLinks: " + extraLinks);

			if ((pageIdString != null) && (extraLinks != null)) {
				Log.d("D", "handleExtra2 3");
				int pageId = translateId.get(pageIdString);
				Log.d("D", "handleExtra2 4 pageId = " + pageId);
				if (pageId < pages.length) {
					Log.d("D", "handleExtra2 5");
					// Get a reference
					PageView pageView = (PageView) midResView
							.findViewById((pageId % numSlots));
					Log.d("D", "handleExtra2 6 pageView = " + pageView.pageId);
					if (pageView != null) {
						if (pageView.pageId == pageId) {
							Log.d("D", "handleExtra2 7");
							Log.d("D", "handleExtra2 2 calling pageView.handleExtra");
							pageView.handleExtra2(extraLinks, currentIssuePath,
									pageIdString, "", "");
						} else {
							Log.d("D", "handleExtra2 6 pageView != pageId");
						}
					}
				}
			}
		} catch (Exception e) {
			Log.d("D", "handleExtra2 2 error e = " + e);
			DebugLog.log("D", "Exception in BrasaVia.handleExtra");
			e.printStackTrace();
		}

		// Call the JavaScript routine telling it the current page has finished
		// processing the extra
		if (!haltJSConfirm) {
			lun = params.get("lun");
			String confirm = String.format(
					"xc_msg_process_finished(%s,false);", lun);
			executeJavascript(confirm);
		}
	}

	private void indexLoaded() {
		
		Log.d("D", "IN INDEX LOADED DEBUG");

		indexLoaded = true;
		DebugLog.log("Network", "indexLoaded = true");

		//And hide the splash screen
		if(!disableSplash)	{
			hideStartupView();
			myStartupViewController.requestLayout();
			hideMidResView();
		}
		
		//Gather resized webview appropriately
		myWebView.invalidate();
		DisplayMetrics myDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(myDisplayMetrics);
		
		getWidth();
		getHeight();

		webViewWidth = myWebView.getMeasuredWidth();
		webViewHeight = myWebView.getMeasuredHeight();
		
		Log.d("D", "Looking at action bar width " + "indexLoaded"
				+ " getWidth() = " + getWidth() + " getHeight() = "
				+ getHeight());
		Log.d("D", "Looking at action bar width " + "indexLoaded"
				+ " myDisplayMetrics.widthPixels = "
				+ myDisplayMetrics.widthPixels + " myDisplayMetrics.heightPixels = "
				+ myDisplayMetrics.heightPixels);
		Log.d("D", "Looking at action bar width " + "indexLoaded"
				+ " myWebView.getWidth() = "
				+ myWebView.getWidth() + " myWebView.getHeight() = "
				+ myWebView.getHeight());
		Log.d("D", "Looking at action bar width " + "indexLoaded"
				+ " myWebView.getMeasuredWidth() = "
				+ myWebView.getMeasuredWidth() + " myWebView.getMeasuredHeight() = "
				+ myWebView.getMeasuredHeight());

		String script = "xc_configurationChanged(" + myWebView.getMeasuredWidth() + ", "
				+ myWebView.getMeasuredHeight() + ", \"" + BrasaViaUtil.getOrientation()
				+ "\");";

		DebugLog.log("D", script);
		executeJavascript(script);
		myWebView.requestLayout();
		
		if(!disableSplash)	{
			showSplashAdv();
		}
		hybridUpdated();
	}

	
	private void hideMidResView() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(
				R.id.scene_layout).getLayoutParams();

		lp.width = 0;
		lp.height = 0;
		lp.leftMargin = 0;
		lp.topMargin = 0;
	}

	public void containsCustomIndex()	{
		String lastIssue = prefs.getString("last_issue", "");
		
		Log.d("D", "indexSpecialUrlDebug in containsCustomIndex with lastIssue = " + lastIssue);
		
		mDatabaseHandler.checkIfCustomIndex(lastIssue);
	}
	
	public void containsSpecialSectionThumbnail() {
		String versionDir = BrasaVia.getInstance().defaultParams
				.get("versionDir");
		String siteDomain = BrasaVia.getInstance().defaultParams
				.get("siteDomain");
		String pSetup = BrasaVia.getInstance().defaultParams.get("pSetup");

		if (siteDomain != null) {

			if (!siteDomain.startsWith("http"))
				siteDomain = "http://" + siteDomain;

			Log.d("D", "thumbnailSpecialUrlDebug with editionFromSetIssuePath = "
					+ editionFromSetIssuePath);
			Log.d("D",
					"thumbnailSpecialUrlDebug with issueFromSetIssuePath = "
							+ issueFromSetIssuePath);
			
			if(!editionFromSetIssuePath.equals("") && !issueFromSetIssuePath.equals(""))	{

				SharedVariables.sizeThumbnail = 0;
				String url;
				String editionFromSetIssuePathTemp = editionFromSetIssuePath;
				try {
					editionFromSetIssuePathTemp = URLEncoder.encode(
							editionFromSetIssuePath, "UTF-8").replace("+", "%20");
				} catch (Exception e) {
				}

				url = siteDomain + "/eebrowser/ipad/" + versionDir
						+ "/ajax-request.php?pSetup=" + pSetup
						+ "&action=indexspecial&MACHINEID="
						+ BrasaViaUtil.getMachineId() + "&issue="
						+ issueFromSetIssuePath + "&edition="
						+ editionFromSetIssuePathTemp
						+ "&showSections=0&packageId=" + applicationId;

				Log.d("D", "thumbnailSpecialUrlDebug with url = " + url);

				aq.ajax(url, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String html,
							AjaxStatus status) {

						if ((status.getCode() == 200)
								&& (html.contains("<!-- Special Section -->"))) {

							SharedVariables.customThumbnailSpecialSectionHTML = html;

							Log.d("D", "thumbnailSpecialUrlDebug with url = "
									+ url);
							Log.d("D",
									"thumbnailSpecialUrlDebug with status.getCode() = "
											+ status.getCode());
							Log.d("D",
									"thumbnailSpecialUrlDebug with status.getMessage() = "
											+ status.getMessage());
							Log.d("D",
									"thumbnailSpecialUrlDebug with status.getError() = "
											+ status.getError());
							Log.d("D", "thumbnailSpecialUrlDebug with html = "
									+ html);
							Log.d("D",
									"thumbnailSpecialUrlDebug with html.length = "
											+ html.length());

							final String localURL = localStorage;
							Log.d("D", "thumbnailSpecialUrlDebug with localURL = "
									+ localURL);

							generateNoteinDirectory(
									"customSpecialSectionThumbnail.html",
									SharedVariables.customThumbnailSpecialSectionHTML
											+ ArticleModeFunctions
													.getCustomSetNewsPaperFunction()
											+ ArticleModeFunctions
													.getCustomIndexIframeDefinition(),
									localURL);

							Log.d("D",
									"thumbnailSpecialUrlDebug correctly generated file with filepath = "
											+ localURL.concat(
											"customSpecialSectionThumbnail.html"));

							prefs.edit()
									.putBoolean("customThumbnailSpecialSection",
											true).apply();

						} else
							Log.d("D",
									"thumbnailSpecialUrlDebug return was not 200 or did not contain the string <!-- Special Section --> ");
					}
				});

				Log.d("D", "indexSpecialUrlDebug with url = " + url);
				
			}
		}
	}
	
	public void containsSpecialSectionIndex()	{
		String versionDir = BrasaVia.getInstance().defaultParams
				.get("versionDir");
		String siteDomain = BrasaVia.getInstance().defaultParams
				.get("siteDomain");
		String pSetup = BrasaVia.getInstance().defaultParams.get("pSetup");

		if (siteDomain != null) {

			if (!siteDomain.startsWith("http"))
				siteDomain = "http://" + siteDomain;
			
			if(!editionFromSetIssuePath.equals("") && !issueFromSetIssuePath.equals(""))	{

				SharedVariables.size = 0;
				String url;
				String editionFromSetIssuePathTemp = editionFromSetIssuePath;
				try {
					editionFromSetIssuePathTemp = URLEncoder.encode(
							editionFromSetIssuePath, "UTF-8").replace("+", "%20");
				} catch (Exception e) {
				}

				url = siteDomain + "/eebrowser/ipad/" + versionDir
						+ "/ajax-request.php?pSetup=" + pSetup
						+ "&action=indexspecial&MACHINEID="
						+ BrasaViaUtil.getMachineId() + "&issue="
						+ issueFromSetIssuePath + "&edition="
						+ editionFromSetIssuePathTemp
						+ "&showSections=1&packageId=" + applicationId;

				aq.ajax(url, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String html,
							AjaxStatus status) {

						if ((status.getCode() == 200)
								&& (html.contains("<!-- Special Section -->"))) {

							SharedVariables.customIndexSpecialSectionHTML = html;

							Log.d("D", "indexSpecialUrlDebug with url = " + url);
							Log.d("D",
									"indexSpecialUrlDebug with status.getCode() = "
											+ status.getCode());
							Log.d("D",
									"indexSpecialUrlDebug with status.getMessage() = "
											+ status.getMessage());
							Log.d("D",
									"indexSpecialUrlDebug with status.getError() = "
											+ status.getError());
							Log.d("D", "indexSpecialUrlDebug with html = "
									+ html);
							Log.d("D",
									"indexSpecialUrlDebug with html.length = "
											+ html.length());

							final String localURL = localStorage;
							Log.d("D", "indexSpecialUrlDebug with localURL = "
									+ localURL);

							generateNoteinDirectory("customSpecialSectionIndex.html",
									SharedVariables.customIndexSpecialSectionHTML
											+ ArticleModeFunctions
													.getCustomSetNewsPaperFunction()
											+ ArticleModeFunctions
													.getCustomIndexIframeDefinition(),
									localURL);

							Log.d("D",
									"indexSpecialUrlDebug correctly generated file with filepath = "
											+ localURL.concat(
											"customSpecialSectionIndex.html"));

							prefs.edit()
									.putBoolean("customIndexSpecialSection", true)
									.apply();

						} else
							Log.d("D",
									"indexSpecialUrlDebug return was not 200 or did not contain the string <!-- Special Section --> ");
					}
				});

				Log.d("D", "indexSpecialUrlDebug with url = " + url);
				
			}

		}
	}

	public void generateNoteinDirectory(String sFileName, String sBody,
			String location) {
		try {

			File root = new File(location);

			if (!root.exists()) {
				root.mkdirs();
			}
			File gpxfile = new File(root, sFileName);
			FileWriter writer = new FileWriter(gpxfile);
			writer.append(sBody);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			Log.d("D", "GRAPHIC MODE DEBUG Dana debug graphic generateNoteinDirectory e " + e);
			e.printStackTrace();
		}
	}

	protected boolean intentOptionPage(String aURL) {
		
		Log.d("D", "987654123 IN INTENT OPTION PAGE");
		
		Intent intent = new Intent(this, OptionPage.class);

		SharedVariables.shouldSetTriggerFlag = false;

		DebugLog.log("D", "intentOptionPage " + aURL);
		try {
			String url;
			try {
				url = "http://"
						+ URLDecoder.decode(aURL,
								Charset.defaultCharset().displayName());
			} catch (Exception e) {
				url = "http://" + aURL;
			}
			
			// Detector for needing to append ServerName to relative path categories (Ex. mobile_sports, mobile_latest_comics, etc)
			if (!url.contains("brasavia")) {
				try {
					url = serverName + "/"
							+ URLDecoder.decode(aURL, Charset
									.defaultCharset().displayName());
					Log.d("D", "Relative Path fix url = " + url);
				} catch (Exception e) {
					url = serverName + "/" + aURL;
					Log.d("D", "Relative Path fix 1 url = " + url);
				}
			}

			optionPageUserSettings = new UserSettings(myAppContext,
					"optionpagesettings.txt");

			if (!optionPageUserSettings.readSetting("network")
					.equalsIgnoreCase("")) {
				url += "&network="
						+ optionPageUserSettings.readSetting("network");
				userSettings.saveSetting("network",
						optionPageUserSettings.readSetting("network"));
			}

			if (!optionPageUserSettings.readSetting("limit")
					.equalsIgnoreCase("")) {
				url += "&limit=" + optionPageUserSettings.readSetting("limit");
			}

			if (!optionPageUserSettings.readSetting("connectivity")
					.equalsIgnoreCase("")) {
				url += "&connectivity="
						+ optionPageUserSettings.readSetting("connectivity");
			}
			
			// look for token in url and replace with real token if not null
			// also for TAUID. if these are not null we ignore them

			try {
				if (map.containsKey("token")) {
					if (url.contains("TOKEN=null")
							&& url.contains("TAUID=null")) {
						final String tok = map.get("token");
						final String tok2 = "TOKEN=" + tok;
						url = url.replace("TOKEN=null", tok2);
					}
				}
			} catch (Exception e) {
				DebugLog.log("D", "15557 Setting to Token BROKE for some reason");
			}

			final String jsVer = version.substring(version
					.indexOf("develop.android.") + 16);
			int verCode = 0;
			try {
				verCode = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionCode;
			} catch (Exception e) {
				verCode = 0;
			}
			String verName = "0.0";
			try {
				verName = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionName;
			} catch (Exception e) {
				verName = "0.0";
			}
			final String verString = "Ver. " + jsVer + " (An " + verCode
					+ " - " + verName + ")";
			url += "&ver=" + URLEncoder.encode(verString);
			
			Log.d("D", "iabEnabledDebug 1 with iabEnabled =  " + iabEnabled);
			
			if (iabEnabled
					&& !brasaViaSharedPreferences.getString("iabLastIssue",
							"").equals("")) {
				DebugLog.log("D",
						"IABDebug intentOptionPage putting last issue opened into option page url");
				url += "&issue=" + URLEncoder.encode(brasaViaSharedPreferences.getString("iabLastIssue",""));
			}
			
			// the token is masked so it does not end up in the log
			DebugLog.log("D", "intentOptionPage final url="
					+ url.replaceAll("TOKEN=[^&]*", "TOKEN=***"));

			intent.putExtra("url", url);
			intent.putExtra("OK", Translator.getInstance().confirmOK);
			try {
				if (defaultParams.get("isNNB") != null
						&& defaultParams.get("isNNB").equals("1")) {
					intent.putExtra("Cancel",
							Translator.getInstance().confirmCancelNNB);
				} else {
					intent.putExtra("Cancel",
							Translator.getInstance().confirmCancel);
				}
			} catch (Exception e) {
				intent.putExtra("Cancel",
						Translator.getInstance().confirmCancel);
			}
			intent.putExtra("comScoreEnabled", comScoreEnabled);
			Log.d("D", "iabEnabledDebug putting iabEnabled in intentExtra as " + iabEnabled);
			intent.putExtra("iabEnabled", iabEnabled);
			intent.putExtra("iabPublicKey", iabPublicKey);

			intent.putExtra("applicationId", applicationId);
			intent.putExtra("localStorage", localStorage);

			SharedPreferences.Editor editor = brasaViaSharedPreferences.edit();
			editor.putString("lastOptionPageUrl",
					url.replace("http://", ""));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		optionPageIntent = intent;

		if (didSplashShow) {
			return false;
		}
		else
			return startActivityIfNeeded(intent, 0);
		
	}

	protected boolean intentShowAd(String aURL) {
		String stringParams = aURL.substring(aURL.indexOf("?") + 1);
		DebugLog.log("D", "stringParams" + stringParams);
		Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
		final String advUrl = params.get("urlTap");
		final String urlImage = params.get("urlImage");

		SplashAd splashAdv = new SplashAd(urlImage, advUrl, 0);
		splashAdv.show();

		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		Log.d("D", "123654789 post create");
		super.onPostCreate(savedInstanceState);
		if (isBlackBirdEnabled()) {
			Log.d("D", "123654789 post create blackbird is enabled");
			readButtonsAndReParse(false);
			if (offline) {
				Log.d("D", "123654789 post create blackbird is enabled and offline");
				resizeFragments = true;
				resizeFragments("close", false);
			}
		}
	}

	public String readFile(String filename) {
		try {
			BufferedReader br = new BufferedReader(new FileReader(filename));
			try {
				StringBuilder sb = new StringBuilder();
				String line = br.readLine();

				while (line != null) {
					line = line.replaceAll(" ", "");
					sb.append(line);
					line = br.readLine();
				}
				return sb.toString();
			} finally {
				br.close();
			}
		} catch (Exception e) {
			Log.d("D", "IN CATCH OF READING IN JSON FILES WITH E = " + e.getMessage());
			try {
				return "";
			} catch (Exception e2) {

			}
		}
		return "";
	}
	public boolean isBlackBirdEnabled() {
		boolean toReturn = false;
		try {
			if (this.defaultParams != null
					&& this.defaultParams.containsKey("blackbird")
					&& this.defaultParams.get("blackbird").equals("1")) {
				toReturn = true;
			}
		} catch (Exception e) {

		}
		return toReturn;
	}
	public boolean isHybridEnabled() {
		boolean toReturn = false;
		try {
			if (this.defaultParams != null
					&& this.defaultParams.containsKey("rssIsEnable")
					&& this.defaultParams.get("rssIsEnable").equals("3")) {
				toReturn = true;
			}
		} catch (Exception e) {

		}
		return toReturn;
	}
}
