package com.brasavia.android;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.MainActivity;
import com.telsavio.gridview.app.R;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
			
			
			public boolean online = true;

    public DownloadFileTask downloadFile;
    
    public SharedPreferences prefs;
    
    ProgressBar splashProgress;
    
    public Hashtable<String, String> defaultParams = null;
    
    public Boolean killFromOptionPage;
    
    public SharedPreferences brasaViaSharedPreferences;
    
    public boolean shouldUseDefaultCalendarIcon;
    
    public boolean justOpenedArticle;
    
    public boolean firstIndexOpened;
    
    public boolean resizeFragments;
    
    final Handler mainViewThreadHandler;
    
    
    /**
     * Web view client for the splash page; local:// URLs are handed over to handleLocal
     */
    private class SplashPageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, final String loadedURL) {
            if(view.getOriginalUrl().equals(loadedURL)) {
            	splashProgress.setVisibility(View.GONE);
            }
            
            Log.d("D", "987654321 ON PAGE FINISHED " + loadedURL);
            Log.d("D", "987654321 ON PAGE FINISHED 2" + view.getUrl());
            Log.d("D", "987654321 ON PAGE FINISHED 3" + view.getOriginalUrl());                
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
        	DebugLog.log("loadurl", "IN SPLASH DEBUG SHOULD OVERIDE " + url);
        	
        	try
            {
                if(url.startsWith("local")) {
                    //only local path are supposed to be called from javascript
                    getInstance().handleLocal(url);
                    return true;
                }else{
                	splashProgress.setVisibility(View.GONE);
                }
            }catch (Exception e)
            {
                DebugLog.log("Error", "shouldOverrideUrlLoading loadurl error: " + e.getMessage());
            }   
        	
        	return false;
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode,
 				String description, String failingUrl) {
 		DebugLog.log("JS Error", description + " @ " + failingUrl);
 		};
 		
 		public void onLoadResource(WebView view, String url)
        {
 			if(url != null) {
 				DebugLog.log("Load Resource", "IN SPLASH DEBUG onLoadResource " + url);
 				if(url.startsWith("local")) {
 	                //only local path are supposed to be called from javascript
 	                getInstance().handleLocal(url);
 	            }
 			}
        }
        
    };

	public static boolean javascriptExecDead = false;
    
    class DeathTimerTask extends TimerTask
    {
        public void run() 
        {
        	DebugLog.log("D", "OptionPageDebug DeathTimerTask starting");  
        	
        	if(javascriptExecDead) {
        		
        		DebugLog.log("D", "OptionPageDebug DeathTimerTask javascript exec is dead, restart main activity");  
        		
        		SharedPreferences.Editor editor = brasaViaSharedPreferences.edit();
				editor.putBoolean("noSplashScreen", true);
				editor.commit();
            	
	        	Message msg = Message.obtain();
				msg.what = 11;
				mainViewThreadHandler.sendMessage(msg);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
	        	
	        	Intent intent = getIntent();
	        	  
	        	
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);			
				overridePendingTransition(0, 0);
				Log.d("D","123654789 starting death timer");
	        	
	        	finish();
	        	startActivity(intent);
				
				
        	}else {
        		DebugLog.log("D", "OptionPageDebug DeathTimerTask javascript exec is not dead, continue normally"); 
        	}
        }
    }
    
    // downloads the zip archive given in the params and unzips it next to the local file
    private class AysncDownloadZips extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.d("D", "Multi Zip Download Log Async Task 1");
            String stringParams = params[0];
            Hashtable<String, String> downloadParams = BrasaViaUtil.getParams(stringParams);
            String url = URLDecoder.decode(downloadParams.get("local://xcj_loadMultiZippedImages?toLoad"));
            String localURL = downloadParams.get("baseLocalUrl");
            Log.d("D", "Multi Zip Download Log Async Task params = " + downloadParams.size()
                    + " downloadPars string = " + downloadParams.toString());
            Log.d("D", "Multi Zip Download Log Async Task url = " + url + " localUrl = " + localURL);
            String localURLZip = localURL.concat("/archive.zip");
            Boolean ignoreFailure = true;
            try {
                DownloadFileParams mDownloadFileParams = new DownloadFileParams(url, localURLZip, "1");
                Log.d("D", "Multi Zip Download Log Async Task execute download file");
                downloadFile(mDownloadFileParams);
                checkZipEntries(mDownloadFileParams.getLocalFile(),
                        mDownloadFileParams.getLocalFile().getParentFile());
                HelperFileUtil.unzip(mDownloadFileParams.getLocalFile().getAbsolutePath(),
                        mDownloadFileParams.getLocalFile().getParentFile());
            } catch (Exception e) {
                Log.d("D", "Multi Zip Download Log Async Task Crash e = " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

        private void checkZipEntries(File zipFile, File targetDir) throws IOException {
            String basePath = targetDir.getCanonicalPath();
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            ZipFile zip = new ZipFile(zipFile);
            try {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    String entryPath = new File(targetDir, entries.nextElement().getName()).getCanonicalPath();
                    if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
                        throw new IOException("Zip entry outside target folder: " + entryPath);
                    }
                }
            } finally {
                zip.close();
            }
        }
    }
    
    public static enum CURRENTSTATE {
    	NONE(5), THUMB(4), SEARCH(3), ARTICLE(2), BROWSE(1);
    	private final int state;
    	CURRENTSTATE(int state) {
    		this.state = state;
    	}
    }
    
    public Drawable setCorrectDrawableForLocalFunction(String functionName) {
    	
    	int iconIndex = 0;
    	Drawable drawableToSet = null;
    	Log.d("D","JSON PARSE DEBUG DRAWABLE NAME = " + functionName);
    	
		switch (functionName) {
		case "shareFacebook":
			iconIndex = 0;
			break;
		case "shareTwitter":
			iconIndex = 1;
			break;
		case "shareReddit":
			iconIndex = 2;
			break;
		case "shareEmail":
			iconIndex = 3;
			break;
		case "toggleTextToSpeech":
			iconIndex = 4;
			break;
		case "openLiveNews":
			iconIndex = 5;
			break;
		case "openSimpleEdition":
			iconIndex = 6;
			break;
		case "fontDecrease":
			iconIndex = 7;
			break;
		case "fontIncrease":
			iconIndex = 8;
			break;
		case "share":
			iconIndex = 9;
			break;
		case "toggleGraphic":
			iconIndex = 10;
			break;
		case "closeArticle":
			iconIndex = 11;
			break;
		case "openOptionPageEditions":
			iconIndex = 12;
			break;
		case "openOptionPageHelp":
			iconIndex = 13;
			break;
		case "openOptionPageSettings":
			iconIndex = 14;
			break;
		case "openSearch":
			iconIndex = 15;
			break;
		case "openIndex":
			iconIndex = 16;
			break;
		case "openIndexAlt":
			iconIndex = 17;
			break;
		case "previousArticle":
			iconIndex = 18;
			break;
		case "nextArticle":
			iconIndex = 19;
			break;
		case "shareAlt":
			iconIndex = 20;
			break;
		case "openThumbnail":
			iconIndex = 21;
			break;
		case "openBrowse":
			iconIndex = 22;
			break;
		case "fitPageToggle":
			iconIndex = 23;
			break;			
		case "openMore":
			iconIndex = 24;
			break;
		case "downloadEdition":
			iconIndex = 25;
			break;	
		default:
			iconIndex = -1;
			break;
		}
		
		
    	
    	switch(iconIndex) {
    		case 0:
    			drawableToSet = getResources().getDrawable(R.drawable.facebook_share_icon); 
    			break;
    			
    		case 1:
    			drawableToSet = getResources().getDrawable(R.drawable.twitter_share_icon); 
    			break;
    			
    		case 2:
    			drawableToSet = getResources().getDrawable(R.drawable.reddit_share_icon); 
    			break;
    			
    		case 3:
    			drawableToSet = getResources().getDrawable(R.drawable.ipad_email_icon_2); 
    			break;
    			
    		case 4:
    			drawableToSet = getResources().getDrawable(R.drawable.ic_action_tts_on_nam); 
    			break;
    			
    		case 5:
    			if(defaultParams!=null && defaultParams.containsKey("rssIsEnable") && 
    					defaultParams.get("rssIsEnable").equals("3")) {
    				drawableToSet = getResources().getDrawable(R.drawable.ic_action_rss_nam); 
    			}
    			break;
    			
    		case 6:
    			drawableToSet = getResources().getDrawable(R.drawable.ic_action_simple); 
    			break;
    			
    		case 7:
    			drawableToSet = getResources().getDrawable(R.drawable.ic_action_font_decrease); 
    			break;
    			
    		case 8:
    			drawableToSet = getResources().getDrawable(R.drawable.ic_action_font_increase); 
    			break;
    			
    		case 9:
    			drawableToSet = getResources().getDrawable(R.drawable.ic_action_share_nam); 
    			break;
    			
    		case 10:
    			drawableToSet = getResources().getDrawable(R.drawable.ic_action_graphic_toggle_graphic_nam); 
    			break;
    			
    		case 11:
    			drawableToSet = getResources().getDrawable(R.drawable.ic_action_close_nam); 
    			break;
    			
    		case 12:
    			try
    			{
    				Log.d("D","calendarIconDebug 1 with shouldUseDefaultCalendarIcon = " + shouldUseDefaultCalendarIcon);
    				Log.d("D","OPTION PAGE DATE DEBUG ");
    				String lastIssue = prefs.getString("last_issue","");
    				Log.d("D","OPTION PAGE DATE DEBUG WITH lastIssue = " + lastIssue);
    				if(!lastIssue.equals("") && shouldUseDefaultCalendarIcon) {
	    				String day = lastIssue.substring(Math.max(lastIssue.length() - 2, 0));
	    				Log.d("D","OPTION PAGE DATE DEBUG WITH day = " + day);
	    				drawableToSet = writeTextOnDrawable(R.drawable.new_calendar, day);
    				}else {
    					drawableToSet = getResources().getDrawable(R.drawable.ic_action_editions); 
    				}
    			}catch(Exception e) {
    				drawableToSet = getResources().getDrawable(R.drawable.new_calendar); 
    			}
    			
    			
    			break;
    			
    		case 13:
    			drawableToSet = getResources().getDrawable(R.drawable.new_help); 
    			break;
    			
    		case 14:
    			drawableToSet = getResources().getDrawable(R.drawable.new_settings); 
    			break;
    			
    		case 15:
    			drawableToSet = getResources().getDrawable(R.drawable.ic_action_search_nam); 
    			break;
    			
    		case 16:
    			drawableToSet = getResources().getDrawable(R.drawable.new_index);
    			break;
    			
    		case 17:
            	drawableToSet = getResources().getDrawable(R.drawable.ic_action_index_alt);
    			break;
    			
    		case 18:
            	drawableToSet = getResources().getDrawable(R.drawable.ic_action_prev_art);
    			break;
    			
    		case 19:
            	drawableToSet = getResources().getDrawable(R.drawable.ic_action_next_art);
    			break;
    			
    		case 20:
            	drawableToSet = getResources().getDrawable(R.drawable.ic_action_share_alt);
    			break;
    			
    		case 21:
            	drawableToSet = getResources().getDrawable(R.drawable.new_thumbnail);
    			break;
    			
    		case 22:
            	drawableToSet = getResources().getDrawable(R.drawable.new_browse);
    			break;
    			
    		case 23:
            	drawableToSet = getResources().getDrawable(R.drawable.new_fit);
    			break;
    			
    		case 24:
            	drawableToSet = getResources().getDrawable(R.drawable.ic_action_option);
    			break;
    			
    		case 25:
            	drawableToSet = getResources().getDrawable(R.drawable.ic_action_download_nam);
    			break;
    	}
    	
    	try{
	    	if(functionName.startsWith("openLink:")) {
	    		drawableToSet = getResources().getDrawable(R.drawable.ic_language);
	    	}else if(functionName.startsWith("openAktuell:")) {
	    		drawableToSet = getResources().getDrawable(R.drawable.ic_action_rss_nam); 
	    	}
    	}catch(Exception e) {
    		
    	}
    	
    											
    	return drawableToSet;
    }
    
    
    
    
    
    public void parseAndCallFunction(String function) {
    	Log.d("D","JSON PARSE DEBUG LEFT SIDE SET FUNCTION = " + function);
    	
		
		
		switch (function) {
		
		case "openIndex":
			
			try
			{
				currentState = CURRENTSTATE.ARTICLE;
    			changeButtonIcon();
    			
    			Log.d("D","FUNCTION DEBUG WITH FUNCTION = openIndex");
    			String issue = prefs.getString("last_issue","");
    			Log.d("D","FUNCTION DEBUG WITH LAST ISSUE1 = " + issue);
    			if(!issue.equals("")) {
    				resizeFragments = true;
    				final String url = "local://openIndex?issue=" + issue;
    				openIndex(url);
    				Log.d("D","RESIZE FRAGMENTS DEBUG CALLING HERE 88 with url = " + url);
    				resizeFragments("open", false);
    			}
			}catch(Exception e) {
				
			}
			
			break;
			
		case "openIndexAlt":
			
			// if the index was already opened, open the option page index instead
			
			try
			{
				if(firstIndexOpened) {
					
					executeJavascript("optionPageAction('home');");
					
				}
				else{
					currentState = CURRENTSTATE.ARTICLE;
	    			changeButtonIcon();
	    			
	    			Log.d("D","FUNCTION DEBUG WITH FUNCTION = openIndex");
	    			String issue = prefs.getString("last_issue","");
	    			Log.d("D","FUNCTION DEBUG WITH LAST ISSUE2 = " + issue);
	    			if(!issue.equals("")) {
	    				
	    				String section = getCurrentArticleSection();
	    				resizeFragments = true;
	    				final String url = "local://openIndex?issue=" + issue + "&openSecondIndexInstead=1&sectionToOpen="  + section;
	    				openIndex(url);
	    				Log.d("D","RESIZE FRAGMENTS DEBUG CALLING HERE 88 with url = " + url);
	    				resizeFragments("open", false);
	    			}
				}
			}catch(Exception e) {
				
			}
			
			break;
		
		case "openThumbnail":
			currentState = CURRENTSTATE.THUMB;
			changeButtonIcon();
			executeJavascript("thumbsAction();");
			break;
			
		case "openBrowse":
			browseButtonFunction();
			break;
			
		case "openLiveNews":
			if(defaultParams!=null && defaultParams.containsKey("rssIsEnable") && 
					defaultParams.get("rssIsEnable").equals("3")) {
				
				Intent openUrl = new Intent(getInstance(),
	    				MainActivity.class);
				SharedVariables.shouldSetTriggerFlag = false;
	    		openUrl.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(openUrl);
			}
			
			
			break;
			
		case "fitPageToggle":
			
			Log.d("D","fitModeDebug with fit = " + fitMode);
			executeJavascript("xc_fitPageWidthToggle();");
			
			break;
			
		case "openOptionPageEditions":
			executeJavascript("optionPageAction('home');");
			break;
			
		case "openOptionPageSettings":
			if(!online) {
				resizeFragments = true;
    			resizeFragments("open", true);
    			openOptionPageOffline("","Connectivity");
    			break;
			}
			executeJavascript("optionPageAction('conn');");
			break;
			
		case "openSearch":
			if(BrasaViaUtil.isTablet()) {
				if(!online) {
					resizeFragments = true;
	    			resizeFragments("openSearch", false);
	    			openSearchPageOffline("");
				}else {
					resizeFragments = true;
	    			resizeFragments("openSearch", false);
	    			openSearchPageOffline("");
				}
			}else {
				if(!online) {
					resizeFragments = true;
	    			resizeFragments("openSearch", false);
	    			openSearchPageOffline("");
				}else {
					resizeFragments = true;
	    			resizeFragments("openSearch", false);
	    			openSearchPageOffline("");
				}
			}
			
			break;
			
		case "openOptionPageHelp":
			if(!online) {
				resizeFragments = true;
    			resizeFragments("open", true);
    			openOptionPageOffline("", "exec/code/pages/help.html");
    			break;
			}
			executeJavascript("optionPageAction('help');");
			break;
			
		case "previousArticle":
			changeArticle(-1);
			break;
		
		case "nextArticle":
			changeArticle(1);
			break;
		
		case "shareAlt":
			share();
			break;
			
		case "downloadEdition":
			executeJavascript("openOfflineDialog();");
			break;
		}
		
		try{
	    	if(function.startsWith("openLink")) {
	    		
	    		// only split at the first colon so the URL keeps its own colons
	    		String[] split = function.split(":", 2);
 
		    	String urlToVisit = split[1];
		    	String finalUrl = urlToVisit;
	            // open in default browser or in app browser?
	    		if(defaultParams.get("openLinksInAppBrowser").equals("1")) {
	    			
	    			// open in app browser here
	    			Intent openUrl = new Intent(getApplicationContext(),
	    	                InAppBrowser.class);
	    	        openUrl.putExtra("URLTOLOAD", finalUrl);
	    	        startActivity(openUrl);
	    			
	    		}else {
	    			Intent intent = null;

	                if (finalUrl != null && finalUrl.compareTo("") != 0) {
	                if (finalUrl.startsWith("http://")) {
	                    intent =
	                            new Intent("android.intent.action.VIEW")
	                                    .setData(Uri.parse(finalUrl));
	                } else {
	                    intent =
	                            new Intent("android.intent.action.VIEW")
	                                    .setData(Uri.parse("http://" + finalUrl));
	                }

	                startActivity(intent);
	            }
	    		}
	    		
	    		
	    		
	    	}
		}catch(Exception e) {
			Log.d("D","ERROR WHEN PARSING FUNCTION openLink with e = " + e.getMessage());
		}
		
		try{
	    	if(function.startsWith("openAktuell")) {
	    		
	    		String[] split = function.split(":");
 
		    	String urlToVisit = split[1];
		    	String finalUrl = urlToVisit;
	            // open in aktuell option page view
	    		
	            killFromOptionPage = false;
	            intentOptionPage(finalUrl + "?pSetup=" + getInstance().pSetup);
	    		
	    		
	    		
	    	}
		}catch(Exception e) {
			Log.d("D","ERROR WHEN PARSING FUNCTION openLink with e = " + e.getMessage());
		}
    }
    
    String buttonBarTabletSeven;
    String buttonBarTabletTen;
    String buttonBarTabletHybrid;
    
    // checking if consenda is in browse mode or not 
    public boolean consendaBrowseMode() {
    	
    	boolean toReturn = false;

    	try {
	    	if((!buttonBarTabletTen.contains("iconUrlPortraitSpecial") || !buttonBarTabletTen.contains("iconUrlLandscapeSpecial")) 
	    			&& (!buttonBarTabletSeven.contains("iconUrlPortraitSpecial") || !buttonBarTabletSeven.contains("iconUrlLandscapeSpecial"))) {
	    		if(!buttonBarTabletHybrid.contains("iconUrlPortraitSpecial")) {
	    			return toReturn;
	    		}
	    		if(!buttonBarTabletHybrid.contains("iconUrlLandscapeSpecial")) {
	    			return toReturn;
	    		}
	    	}
	    	toReturn = true;
    	}catch(Exception e) {
    		
    	}
    	
    	return toReturn;
    	
    }
    
    // function for consenda tablet browse button.
    public void consendaBrowseFunction(){
    	
		int lastPage = prefs.getInt("lastPageId", -1);
		int lastArt = prefs.getInt("lastArtId", -1);
		
		
		
		try {
			
			getInstance().prefs
			.edit().remove("lastArtId").apply();
	        
	        getInstance().prefs
			.edit().remove("lastPageId").apply();
	        
	        justOpenedArticle = false;
			
			if(getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline")) {
				getInstance().removeViewsFromNewspaperFragment();
			}
			
		}catch(Exception e)
		{
			
		}
		
		if(!BrasaViaUtil.isTablet()) {
			getInstance().checkIfRotationHappenedAndResizeWindows();
		}
		
		firstIndexOpened = false;
		
		Log.d("D","CLOSE ARTICLE DEBUG SETTING TO CLOSE 4");
		articleCurrentlyOpen = false;
		currentState = CURRENTSTATE.BROWSE;
		changeButtonIcon();
		
		executeJavascript("graphicModeAction();");
		
				
		if(!BrasaViaUtil.isTablet()) {			
			String js = "lastHighlightedArticle = 0;"
	                + "lastHighlightedPage = 0;"
	                + "boxesNeedToBeLoaded=true;"
	                + "xc_alignPageToArticle(" + lastPage 
	                + ", " + lastArt + ", false);";
			
			Log.d("D","xcAlignDebug going to call with js = " + js);
			getInstance().executeJavascript(js);
		}  else  {

			String js = "lastHighlightedArticle = 0;"
	                + "lastHighlightedPage = 0;";
			
			Log.d("D","xcAlignDebug going to call with js = " + js);
			getInstance().executeJavascript(js);
		}
		
		
		
		
    }
    
    
    public boolean articleCurrentlyOpen;
    
    public boolean fitMode;
    
    public CURRENTSTATE currentState;
    
    

 
}
