package com.brasavia.android;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.WebUtil;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	
	String serverName;

	public static WebView myWebView;
	public String localStorage;
	public Map<String, String> map;
	String remp = null;
	public boolean online = true;
	public boolean returnToRSS = false;

	String adobeAnalyticsRSID = null;
	String adobeAnalyticsPropsList = null;
	public Hashtable<String, String> defaultParams = null;
	public int pageWidth = 40;
	int slotWidth = pageWidth;
	public int pageHeight = 60;
	Object token = null;

	public Context myAppContext;

	public SharedPreferences prefs;

	String pSetup;
	public Hashtable<String, String> readDefaultParams() {
		DebugLog.log("D", "readDefaultParams");
		try{
		// we need to read the token from the appIntent to start up the plugin autologin
		Intent appIntent = getIntent();
		List<String> segments = appIntent.getData().getPathSegments();
		String query = segments.get(0);
		String toexecute = "login_plugin_token_autologin2("+query+")";
		executeJavascript(toexecute);
		String[] queryParams = query.split("&");
		map = new HashMap<String, String>();
		for (int i=0; i<queryParams.length; i++) 
		   {
			String name = queryParams[i].split("=")[0];
			String value = queryParams[i].split("=",2)[1];
			map.put(name, value);
			if(name.equals("pSetup"))
			{
				Log.d("D","15557 pSetup = " +pSetup); 
				pSetup = value;
			}
		   }
		} catch(Exception e){
		    DebugLog.log("D", "15557 Failed to get Scheme Params");
		}
		Hashtable<String, String> params = null;
		try{ //trying to extract the psetup from our deep link straight from intent Extras
			
			
			Bundle bundle = getIntent().getExtras();
			
			if(!bundle.get("pSetupForce").equals("") && !bundle.get("pSetupForce").equals(null)){
				Log.d("D","15557 force pSetup from intent Extra = " + bundle.get("pSetupForce").toString());
				pSetup = bundle.get("pSetupForce").toString();
			}
		}
		catch(Exception e ){
			  DebugLog.log("D", "15557 Failed to get psetup from intent Extras Params");
		}
		try{ //if we are using a deep link on how to get back to the RSS feed list
			
			
			Bundle bundle = getIntent().getExtras();
			
			if(!bundle.get("returnToRSS").equals("") && !bundle.get("returnToRSS").equals(null)){
				returnToRSS = 	bundle.getBoolean("returnToRSS");
			}
			else{
				Log.d("D", "returnToRSS boolean no " + returnToRSS);
			}
		}
		catch(Exception e ){
			Log.d("D", "returnToRSS boolean error = " + e);
			
		}
		String defaultUrl = this.serverName+"/default_android.php?";

		if(!defaultUrl.startsWith("http://")){
			defaultUrl = "http://"+defaultUrl;
		}

		String javascriptVersion = ApplicationUpdate.getInstance().getJavascriptVersion();
		String isAndroid = "2.5.96";
		try {
			DebugLog.log("D", "19588 token before fail = " +map.get("token")); 
			token = map.get("token");
			defaultParams.put("token", URLEncoder.encode(map.get("token")));
			} catch(Exception e)
			{DebugLog.log("D", "19588 couldn't put token in default Param");}
		Log.d("D","ACTION MESSAGE DEBUG CALLING HERE 2");
		defaultUrl +=String.format("token=%s&pSetup=%s&action=message&version=%s&isAndroid=%s&screenSize=%dx%d&packageId=%s&isXcode=1",
				token, pSetup, javascriptVersion, isAndroid, screenWidth, screenHeight, applicationId); 

		
		DebugLog.log("D", "readDefaultParams default android url: " + defaultUrl);
		String defaultPar = "";
		if(online)
			defaultPar = WebUtil.readUrl(defaultUrl);
		DebugLog.log("D", "defaultParams defaultPar" + defaultPar);

		String fileName = this.localStorage + "default_params.txt";
		if(defaultPar.equals("")){
			DebugLog.log("D", "defaultParams Eric 1");
			if(new File(fileName).exists()==true){
				DebugLog.log("D", "defaultParams Eric 2");
				defaultPar = HelperFileUtil.readFile(fileName);
				if(defaultPar.equals("")){
					DebugLog.log("D", "defaultParams Eric 3");
					if(online){
						DebugLog.log("D", "defaultParams Eric 4");
						defaultPar = WebUtil.readUrl(defaultUrl);
						if(defaultPar.equals("")){
							DebugLog.log("D", "defaultParams Eric 5");
							AlertDialog.Builder builder = new AlertDialog.Builder(this.myAppContext);
							builder.setMessage(Translator.getInstance().noServer)
									.setCancelable(false)
									.setPositiveButton(Translator.getInstance().confirmExit, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											finish();
										}});
							builder.create().show();
						}else{
							DebugLog.log("D", "defaultParams Eric 6");
							try {
								HelperFileUtil.writeFile(new ByteArrayInputStream(defaultPar.getBytes()), new FileOutputStream(fileName));
							} catch (FileNotFoundException e) {
								e.printStackTrace();}
						
						}
					}else{
						DebugLog.log("D", "defaultParams Eric 7");
						AlertDialog.Builder builder = new AlertDialog.Builder(this.myAppContext);
						builder.setMessage(Translator.getInstance().noServer)
								.setCancelable(false)
								.setPositiveButton(Translator.getInstance().confirmExit, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										finish();
									}});
						builder.create().show();	
					}
				}
				DebugLog.log("D", "readDefaultParams: "+fileName+" content: "+defaultPar);
				
			}else{
				DebugLog.log("D", "readDefaultParams: "+fileName+" not exists");
			}
			
		}else{
			try {
				HelperFileUtil.writeFile(new ByteArrayInputStream(defaultPar.getBytes()), new FileOutputStream(fileName));
			} catch (Exception e) {e.printStackTrace();}
		}
		try {
				if(defaultPar!=null && defaultPar!=""){
					try {
						HelperFileUtil.writeFile(new ByteArrayInputStream(defaultPar.getBytes()), new FileOutputStream(fileName));}catch (Exception e) {e.printStackTrace();}
					params = BrasaViaUtil.getParams(defaultPar);
					String subPath = params.get("subPath");
					if (subPath == null) {
						version = "";
					} else {
						try {
							subPath = URLDecoder.decode(subPath, Charset.defaultCharset().displayName());
						} catch (UnsupportedEncodingException e) {
							DebugLog.log("D", e.getMessage());
						}
						
						DebugLog.log("D", "defaultParms version: " + subPath);
						version = subPath;
						DebugLog.log("D", "version: " + version);
					}
					DebugLog.log("D", "defaultParms 1 pageWidth: "+pageWidth+ " /pageHeight: "+pageHeight);
					String pageWidthString = params.get("ipadFrameWidth");
					UA = params.get("googleAnalyticsAccount");
					UAQuadevia = params.get("googleAnalyticsAccountQuadevia");
					if(UA != null){
						if (applicationId.contains("amazon"))
							if (BrasaViaUtil.isTablet())
								gaBreakout = "KindleFire";
							else gaBreakout = "KindlePhone";
						else
							if (BrasaViaUtil.isTablet())
								gaBreakout = "Android";
							else gaBreakout = "AndroidPhone";
					}
					
					remp = params.get("rempAccount");

					adobeAnalyticsRSID = params.get("adobeAnalyticsRSID");
					adobeAnalyticsPropsList = params.get("adobeAnalyticsPropsList");
					DebugLog.log("D", "defaultParams googleAnalyticsAccount: " + UA   +  " and remp account " + remp);
					pageWidth = 0;
					if (pageWidthString != null) {
						pageWidth = Integer.parseInt(pageWidthString);
					} else {
						DebugLog.log("D", "defaultParams ipadFrameWidth empty");
					}
					String pageHeightString = params.get("ipadFrameHeight");
					pageHeight = 0;
					if (pageHeightString != null) {
						pageHeight = Integer.parseInt(pageHeightString);
					} else {
						DebugLog.log("D", "defaultParams ipadFrameHeight empty");
					}
					DebugLog.log("D", "defaultParms 2 pageWidth: "+pageWidth+ " /pageHeight: "+pageHeight);
					slotWidth = this.pageWidth;
				}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(Translator.getInstance().noServer)
							.setCancelable(false)
							.setPositiveButton(Translator.getInstance().confirmExit, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										finish();}});
							builder.create().show();
							params = new Hashtable<String, String>();
				}
		DebugLog.log("D", "readDefaultParams return params: " + params);
		defaultParams = params;
		mySplashAd = null;
		if (defaultParams.containsKey("adv")) {
			String adv = "", advUrl = "";
			int duration = 5000;
			if (defaultParams.get("adv") == null) adv = "";
			else
				adv = defaultParams.get("adv");
			if (defaultParams.get("advUrl") == null) advUrl = "";
			else
				advUrl = defaultParams.get("advUrl");
			try {
				if (defaultParams.get("advduration") != null)
					duration = Integer.parseInt(defaultParams.get("advduration"));
			} catch (Exception e){}
			mySplashAd = new SplashAd(adv, advUrl, duration);
		}
		// Reload the app when the server's pSetup time is newer than the stored one
		Log.d("D","123654789 checking psetup time  from action message = " 	+ defaultParams.get("pSetupTime")); 
		Log.d("D","123654789 checking psetup time  storage= " 	+ prefs.getString("pSetupTime", "0")); 
		if(Integer.parseInt(prefs.getString("pSetupTime", "0"))==0)
		{
			prefs.edit().putString("pSetupTime", defaultParams.get("pSetupTime")).apply();
			prefs.edit().putString("firstTimeForPSeetup", "true").apply();
			prefs.edit().putString("defaultAndroidUrl", defaultUrl).apply();
		}
			
		if(Integer.parseInt(defaultParams.get("pSetupTime")) > Integer.parseInt(prefs.getString("pSetupTime", "0")))
		{
			prefs.edit().putString("pSetupTime", defaultParams.get("pSetupTime")).commit();	
			Log.d("D","1236547891 PSETUP TIME HAS CHANGED. RESTART APP");	
			reloadMainActivity();
		}
		} catch(Exception e)
		{
			Log.d("D","Bad Problems with default Params not being Set OLD PSETUP TIME CRASH "+e);
		}
		return params;
		}

	public String UA = null;
	public String UAQuadevia = null;
	public String gaBreakout = null;
	public void openMail(String urlString) {
		
		String stringParams = urlString.substring(urlString.indexOf("?") + 1);
		DebugLog.log("stringParams", "handling local " + stringParams);
		Hashtable<String, String>params = BrasaViaUtil.getParamsForEmail(stringParams);			
		boolean moving = false;
		String sbModeValue= params.get("moving");

		if (null != sbModeValue && sbModeValue.equals("1")) {
			moving = true;
		}

		if (!moving)
		{
			String emailAddress = params.get("email");
			if (null == emailAddress) {
				if (null != params.get("to")) {
					emailAddress = params.get("to");
				} else {
					emailAddress = "";
				}
			}
	
			String content = "";
			if (null != params.get("content")) {
				content = URLDecoder.decode(params.get("content"));
			}
	
			String subject = "";
			if (null != params.get("subject")) {
				subject = URLDecoder.decode(params.get("subject"));
			}
	      	
			DebugLog.log("D", "emailAddress" + emailAddress + " content " + content + " subject " + subject);
	
			Intent emailIntent;
			emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/html");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailAddress });
			if (null != subject) {
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			}
			if (null != content) {
	
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(content));
			}
	
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		}
	}
	public String applicationId;

	public boolean haltJSConfirm;
	SplashAd mySplashAd;
	
	public void confirmToJavascript(String lun, boolean status) {
		if(!haltJSConfirm){
				String confirm = String.format("xc_msg_process_finished(%s,%b);", lun, status);
				DebugLog.log("confirmToJavascript", confirm);
				BrasaVia.executeJavascript(confirm);
		}
	}

	public Hashtable<String, String> refreshLayoutForPSetup(String psetup, String domain) throws UnsupportedEncodingException {
		Hashtable<String, String> params = new Hashtable<String, String>();
		String isAndroid = "2.5.96";
		if (!domain.startsWith("http"))
			domain = "http://" + domain;
		String url = domain + "/default_android.php?pSetup=" + psetup + "&action=message&version="
				+ ApplicationUpdate.getInstance().getJavascriptVersion() + "&layoutversion=&isAndroid=" + isAndroid + "&hash=&email=&notify_edition_published=&MACHINEID="
				+ BrasaViaUtil.getMachineId() + "&packageId=" + applicationId;
		DebugLog.log("REFRESH_LAYOUT", url);
		String defaultPar = WebUtil.readUrl(url);
		Log.d("D","defaultParams url = " + url);
		params = BrasaViaUtil.getParams(defaultPar);
		Log.d("D","defaultParams xc_localStorageX_setItem('store_" + psetup + "', '" + defaultPar + "');");
		executeJavascript("xc_localStorageX_setItem('store_" + psetup + "', '" +URLEncoder.encode(defaultPar) + "');");
		return params;
	}

	@Override
	public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
		DebugLog.log("D", "onProgressChanged " + progress);
		int newProgress = Math.round(pages.length * progress / 1000f);	
		String javascript = "xcj_getCatLocalSection(" + newProgress + ");";
		executeJavascript(javascript);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int newProgress = (int)(pages.length * seekBar.getProgress() / 1000f);	
		DebugLog.log("D", "onProgressChanged " + seekBar.getProgress() + " " + newProgress);
		scrollToPageId(newProgress);
	}
	String[] pages = {};
	
	SeekBarViewController mySeekBarViewController;

	
	public void closeSeekBar(View view) {
		mySeekBarViewController.hideBar();
	}

	public void loadUrl(String url) {
		myWebView.loadUrl(url);
		
	}

	
	
	public int screenHeight = 0, screenWidth = 0;
	
	String version = "";

	@Override
	public void onLowMemory(){
		DebugLog.log("D","Low Memory ...");
	}

	public void showOfflineMessage() {
		String javascript = "showOfflineMessage();";
		executeJavascript(javascript);
	}
}
