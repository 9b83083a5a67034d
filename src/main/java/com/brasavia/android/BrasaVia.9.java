package com.brasavia.android;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.brasavia.android.ModuleClasses.Database.DatabaseHandler;
import com.brasavia.android.ModuleClasses.Object.Editorial;
import com.brasavia.android.database.JavascriptDatabases;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.PrintDialogActivity;
import com.brasavia.android.util.TaskQueue;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.SplashActivity;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

@SuppressWarnings("deprecation")
public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	
	static TextToSpeech textToSpeech = null;
	public static boolean javascriptExecDead = false;
	boolean didSplashShow = false;
	boolean comingFromShowPointer = false;
	
	public int pageShowed = 0;
	

	public Context myAppContext;
	public static WebView myWebView;
	public WebView splashWebview;
	public DatabaseHandler mDatabaseHandler;
	private JavascriptDatabases database;
	public String UA = null;
	public String UAQuadevia = null;
	String remp = null;
	Boolean comScoreEnabled = false;
	public String lastExtraURL = "";
	String version = "";
	String serverName;
	SqlHandler sqlHandler;
	boolean searchPopupIsShowing = false;
	int pageViewed = -1;
	float zoomForHR = 1.6f;
	boolean indexLoaded = false;
	
	RelativeLayout midResView;

	public Hashtable<String, String> defaultParams = null;

	public StartupViewController myStartupViewController = null;
	public ProgressBarViewController myAppProgressBarViewController;
	public SharedPreferences prefs;

	TaskQueue[] myTaskQueue = { new TaskQueue(), new TaskQueue() };
	TaskQueue backgroundQueue = new TaskQueue();
	private Boolean disableSplash;
	
	ImageButton scrollBackPageButton; 
	ImageButton scrollForwardPageButton; 
	static ImageButton scrollBackSectionButton; 
	ImageButton scrollForwardSectionButton;
	
	
	Intent optionPageIntent;
	
	public Boolean killFromOptionPage;
	
	public boolean haltJSConfirm;
	
	public LinkedList<String> zippedImagesDownloadQueue;
	public LinkedList<String> multiZippedImagesDownloadQueue;
	
	public boolean shareDialogOpen;
	
	public String pageToScrollTo; //stores the page number to scroll to 
	public String issueFromSetIssuePath;
	public String editionFromSetIssuePath;
	public boolean openIndexAfterSplash;
	public String indexURLToLoad;
	public boolean currentlyDownload;
	public boolean openIndexAfterThumbnailClosing;
	public String lastDisplayedLoadingText;
	public boolean openIndexAfterLoading;
	public boolean resizeFragments;
	String buttonBarPhoneBrowse;
	public String buttonBarPhoneArticle; 
	String buttonBarTabletSeven; 
	String buttonBarTabletTen; 
	String buttonBarTabletHybrid; 
	String buttonBarPhoneHybrid;
	
	public boolean articleCurrentlyOpen;
	public boolean fitMode;
	public CURRENTSTATE currentState;
	public enum CURRENTSTATE {
		NONE(5), THUMB(4), SEARCH(3), ARTICLE(2), BROWSE(1);
		private final int state;
		CURRENTSTATE(int state) {
			this.state = state;
		}

	};
	
	
	public String localStorage; //stores the local storage path
	
	public ImageView loadingImageView; //ImageView reference to our cloud status icon in the action bar
	public TextView loadingText; //TextView reference to our loading caption in the action bar
	public TextView loadingTextViewPercent; //TextView reference to our action bar loading percentage
	public RelativeLayout downloadButtonLayout; //layout holding the action bar download button
	public TextView pageNumberTextViewRight; //TextView showing the page number on the right
	private int loadImgPointer;
	
	public String currentIssuePath; // holds the current newspaper's issue path
	public ProgressDialog _progressDialog;
	public boolean offline;
	public void handleLocal(String url) {
		
		SharedPreferences prefs = getBaseContext().getSharedPreferences("enter2", 0);
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        .permitAll().build();
        StrictMode.setThreadPolicy(policy);
		
		DebugLog.log("D","123546879546 HandleLocal  "+url);
		
		if (url.startsWith("local://xc_sqlLite")) {
			try {
				String output = sqlHandler.execute(url);
				executeJavascript(output);
				System.gc();
			} catch (Exception e) {
				DebugLog.log("D", "SQL Failure");
			}
		} else if (url.startsWith("local://xc_closeLandingPage")) {
			
			Log.d("D","456987 in xc_closeLandingPage "+android.os.Build.VERSION.SDK_INT+" "+prefs.getString("openWithAnimation", "null"));
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && prefs.getString("openWithAnimation", "").equals("1")){
				TranslateAnimation animate = new TranslateAnimation(0,0,0,-(splashWebview.getHeight()));
				animate.setDuration(500);
				animate.setFillAfter(false);
				splashWebview.startAnimation(animate);
				
				animate.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						splashWebview.setVisibility(View.GONE);
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}});
	        }else{
	        	splashWebview.setVisibility(View.GONE);
	        }
			if(openIndexAfterSplash){
				openIndexAfterSplash = false;
				openIndex(indexURLToLoad);
				Log.d("D","RESIZE FRAGMENTS DEBUG CALLING HERE 356 with lastIssue = "+indexURLToLoad);
				resizeFragments = true;
				resizeFragments("open", false);
			}
			
			Log.d("D","456987 in xc_closeLandingPage part 2  "+prefs.getString("showLandingPageOnce", "null"));
			
			if(prefs.getString("showLandingPageOnce", "").equals("1")){
				prefs.edit().putString("showLandingPageAnymore", "no").apply();
			}
			handleDefault(url);
			if(didSplashShow){
				didSplashShow = false;
				startActivityIfNeeded(optionPageIntent, 0);
			}
		}
		else if (url.startsWith("local://setNewspaperFromSpecialSection")) {
			setNewspaperFromSpecialSection(url);
			handleDefault(url);
		}
		else if (url.startsWith("local://toastXandY")) {
			Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
			Toast.makeText(BrasaVia.getInstance(), "x: "+params.get("x")+"& y: "+params.get("y"), Toast.LENGTH_LONG).show();
			handleDefault(url);
		}
		else if(url.startsWith("local://stopDownloading")){
			prefs.edit().putBoolean("alexOrSam", true).apply();
			handleDefault(url);
		}
		else if(url.startsWith("local://art_getEditorials")){
			Log.d("D","pagesDbUpdateDebug pagesDatabaseUpdateDebug in java in art_getEditorials calling editorials with databaseHandler.loc = "+mDatabaseHandler.getPath());
			ArrayList<Editorial> editorials = mDatabaseHandler.getEditorials();
			Log.d("D","pagesDbUpdateDebug pagesDatabaseUpdateDebug in java in art_getEditorials editorial size = "+editorials.size());
			handleDefault(url);
		}
		else if (url.startsWith("local://xc_doNotShowLandingPageAnymore")) {
			Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
			if(params.get("doNotShow").equals("true")){
				prefs.edit().putString("showLandingPageAnymore", "no").apply();
			} else {
				prefs.edit().putString("showLandingPageAnymore", "yes").apply();
			}
			
			handleDefault(url);
		}
		else if (url.startsWith("local://storeOffset")) {
			Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
			String edition, issue;
			int offset;
			try {
				edition = URLDecoder.decode(params.get("edition"), "UTF-8");
				issue = URLDecoder.decode(params.get("issue"), "UTF-8");
				offset = Integer.parseInt(params.get("offset"));
			} catch (Exception e) {
				edition = params.get("edition");
				issue = params.get("issue");
				offset = 0;
			}
			prefs.edit().putInt(edition + ":" + issue, offset).apply();
			
			Log.d("D", "STOREOFFSET DEBUG STORING KEY => VALUE "+edition+":"+issue+" => "+offset);
			
			handleDefault(url);
		}
		else if (url.startsWith("local://xc_setDefaultDb")) {
			Log.d("D", "SETDEFAULTDB DEBUG IN JAVA");
			Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
			database.setDefaultDb(params.get("db"));
			
			if(haltJSConfirm != true){
				String lun = params.get("lun");
				String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
				executeJavascript(confirm);
			}
		}
		else if (url.startsWith("local://saveLastIssueAndEdition")) {
			Log.d("D","indexSpecialUrlDebug saveLastIssueAndEdition debug with url = "+url);
			try {
				Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
				String issue = params.get("issue");
				String edition = params.get("edition");
				
				issue = URLDecoder.decode(issue, "UTF-8");
				edition = URLDecoder.decode(edition, "UTF-8");
				
				issueFromSetIssuePath = issue;
				editionFromSetIssuePath = edition;
				prefs.edit().putString("last_issue", issue).apply();
				prefs.edit().putString("last_edition", edition).apply();
				
				Log.d("D","saveLastIssueAndEdition debug saved issue and edition = "+ issue+" "+edition);
				
				pagesDbFunctions();
				
				Log.d("D","indexSpecialUrlDebug in saveLastIssueAndEdition with pageToScrollTo = "+pageToScrollTo);
				
			} catch (Exception e) {
			}
			
			Log.d("D","specialSectionXPaperDebug 1 " + (defaultParams != null && defaultParams.containsKey("xpaperMenu")));
			
			if(defaultParams != null && defaultParams.containsKey("xpaperMenu")){
				if(defaultParams.get("xpaperMenu").equals("1")){
					Log.d("D","specialSectionXPaperDebug 2");
					containsSpecialSectionIndex();
					containsSpecialSectionThumbnail();
				}
			}
			handleDefault(url);
		}
		else if (url.startsWith("local://unzipHighResImages")) {
			Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
			
			Log.d("D","GET GRAPHIC DEBUG IN UNZIPHIGHRESIMAGES LOCAL WITH CURRENT ISSUE PATH = "+getInstance().currentIssuePath);
			Log.d("D","GET GRAPHIC DEBUG IN UNZIPHIGHRESIMAGES LOCAL filename = "+params.get("filename"));
			
			boolean unzipAgain = prefs.getBoolean(getInstance().currentIssuePath + params.get("filename"), true);
			
			
			File zipTextFile = new File(getInstance().currentIssuePath + params.get("filename") + "/archive.ziptext");
			File zipGraphFile = new File(getInstance().currentIssuePath + params.get("filename") + "/archive.zipgraph");
			
			if(zipTextFile.exists() && unzipAgain){
				prefs.edit().putBoolean(getInstance().currentIssuePath + params.get("filename"), false).apply();
				Log.d("D","GET GRAPHIC DEBUG IN LOCAL AND archive.ziptext exists, let's extract the files");
				HelperFileUtil.unzip(getInstance().currentIssuePath + params.get("filename") + "/archive.ziptext", new File(getInstance().currentIssuePath + params.get("filename")));
			} else {
				Log.d("D","GET GRAPHIC DEBUG IN LOCAL AND archive.ziptext does not exists or has already been extracted");
			}
			
			if(zipGraphFile.exists() && unzipAgain){
				Log.d("D","GET GRAPHIC DEBUG IN LOCAL AND archive.zipgraph exists, let's extract the files");
				prefs.edit().putBoolean(getInstance().currentIssuePath + params.get("filename"), false).apply();
				HelperFileUtil.unzip(getInstance().currentIssuePath + params.get("filename") + "/archive.zipgraph", new File(getInstance().currentIssuePath + params.get("filename")));
			} else {
				Log.d("D","GET GRAPHIC DEBUG IN LOCAL AND archive.zipgraph does not exists or has already been extracted");
			}
			handleDefault(url);
		}
		else if (url.startsWith("local://showArticle")) {
			Log.d("D","987654321 IN SHOW ARTICLE LOCAL, calling show article with url "+url);
			if(isBlackBirdEnabled()){
				Log.d("D","CLOSE ARTICLE DEBUG SETTING TO OPEN 3");
				articleCurrentlyOpen = true;
				currentState = CURRENTSTATE.ARTICLE;
				changeButtonIcon();
				queryDatabaseForPageNumber(url);
			}
			else {
				showArticle(url);
			}
			handleDefault(url);
		}
		else if (url.startsWith("local://toggleFitState")) {
			Log.d("D","TOGGLE FIT STATE DEBUG WITH URL = "+url);
			if(isBlackBirdEnabled()){
				Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
				if(params.containsKey("onOrOff")){
					if(params.get("onOrOff").equals("on")){
						fitMode = true;
						if(BrasaViaUtil.isTablet()){
							if(BrasaViaUtil.getOrientation() == 90 || BrasaViaUtil.getOrientation() == 270){
								pageNumberTextViewRight.setVisibility(View.INVISIBLE);
							}
						}
					} else {
						fitMode = false;
						if(BrasaViaUtil.isTablet()){
							if(BrasaViaUtil.getOrientation() == 90 || BrasaViaUtil.getOrientation() == 270){
								pageNumberTextViewRight.setVisibility(View.VISIBLE);
							}
						}
					}
					changeFitModeButtonState();
				}
			}
			handleDefault(url);
		}
		else if (url.startsWith("local://displayDownloadButton")) {
			Log.d("D","displayDownloadButton debug");
			try{
				String topDatabasePath = localStorage + "database.db";
				Log.d("D","displayDownloadButton debug topDatabasePath = "+topDatabasePath);
				
				DatabaseHandler topDatabaseHandler = new DatabaseHandler("");
				Log.d("D","displayDownloadButton debug 1.1 ");
				topDatabaseHandler.setPath(topDatabasePath);
				Log.d("D","displayDownloadButton debug 1.2 ");
				int db_status = topDatabaseHandler.getCurrentDatabaseStatus(getInstance().prefs.getString("last_issue", ""), getInstance().prefs.getString("last_edition", ""));
				
				Log.d("D","displayDownloadButton debug db_status = "+db_status);
				
				Log.d("D","displayDownloadButton debug db_status = "+db_status);
				
				if(Integer.valueOf(defaultParams.get("defaultConnectivity")) == 2 || db_status == 5 || db_status == 13){
                        if (loadingImageView != null) {
                            Log.d("D","HIDE DL BUTTON DEBUG IMAGE WAS NOT NULL");
                            loadingImageView.setVisibility(View.INVISIBLE);
                        }

                        if (loadingTextViewPercent != null) {
                            Log.d("D","HIDE DL BUTTON DEBUG TEXTVIEW WAS NOT NULL");
                            loadingTextViewPercent.setVisibility(View.INVISIBLE);
                        }

                        if (downloadButtonLayout != null) {
                            Log.d("D","HIDE DL BUTTON DEBUG TEXTVIEW WAS NOT NULL");
                            downloadButtonLayout.setVisibility(View.INVISIBLE);
                        }
				} else {
					currentlyDownload = false;
					if(loadingImageView != null){
						loadingImageView.setVisibility(View.VISIBLE);
						loadingImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_download_nam));
						loadingImageView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								executeJavascript("openOfflineDialog();");
							}
						});
					}
					if (downloadButtonLayout != null) {
                        Log.d("D","HIDE DL BUTTON DEBUG TEXTVIEW WAS NOT NULL");
                        downloadButtonLayout.setVisibility(View.VISIBLE);
                    }
					if(loadingTextViewPercent != null){
						loadingTextViewPercent.setVisibility(View.VISIBLE);
						loadingTextViewPercent.setText("Download");
					}
				}
			} catch(Exception e){
				Log.d("D","displayDownloadButton debug EXCEPTION with e = "+e.getMessage());
				currentlyDownload = false;
				if(loadingImageView != null){
					loadingImageView.setVisibility(View.VISIBLE);
					loadingImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_download_nam));
					loadingImageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							executeJavascript("openOfflineDialog();");
						}
					});
				}
				
				if (downloadButtonLayout != null) {
                    Log.d("D","HIDE DL BUTTON DEBUG TEXTVIEW WAS NOT NULL");
                    downloadButtonLayout.setVisibility(View.VISIBLE);
                }
				
				if(loadingTextViewPercent != null){
					loadingTextViewPercent.setVisibility(View.VISIBLE);
					loadingTextViewPercent.setText("Download");
				}
			}
			
			handleDefault(url);
		}
		else if (url.startsWith("local://hideDownloadButton")) {
			Log.d("D", "HIDE DL BUTTON DEBUG");
            currentlyDownload = false;
            lastDisplayedLoadingText = "";
            if(loadingImageView != null){
                Log.d("D","HIDE DL BUTTON DEBUG IMAGE WAS NOT NULL");
                loadingImageView.setVisibility(View.INVISIBLE);
            }
            else {
                Log.d("D","HIDE DL BUTTON DEBUG IMAGE WAS NULL");
            }
            if(loadingTextViewPercent != null){
                Log.d("D","HIDE DL BUTTON DEBUG TEXTVIEW WAS NOT NULL");
                loadingTextViewPercent.setVisibility(View.INVISIBLE);
            }
            else {
                Log.d("D","HIDE DL BUTTON DEBUG TEXTVIEW WAS NULL");
            }
            handleDefault(url);
		}
		else if (url.startsWith("local://xc_execJavascriptInMainApplication")) {
			Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
			Log.d("D","124578 url = "+url);
			String js = params.get("js");
			if (js != null) {
				try {
					js = URLDecoder.decode(js, "UTF-8");
					Log.d("D","124578 js 1 = "+js);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			executeJavascript(js);
		}
		else if (url.startsWith("local://executeSqlQuery")) {
			localexecuteSqlQuery(url);
		}
		else if (url.startsWith("local://xc_checkIfShouldLoadPaper")) {
			Log.d("D","xc_checkIfShouldLoadPaper debug");
			Log.d("D","xc_checkIfShouldLoadPaper debug SharedVariables.comingFromSplashPage = "+SharedVariables.comingFromSplashPage);
			Log.d("D","xc_checkIfShouldLoadPaper debug SharedVariables.splashPageMachine = "+SharedVariables.splashPageMachine);
			Log.d("D","xc_checkIfShouldLoadPaper debug SharedVariables.splashPagePsetup = "+SharedVariables.splashPagePsetup);
			if (SharedVariables.comingFromSplashPage && !SharedVariables.splashPageMachine.equals("") && !SharedVariables.splashPagePsetup.equals("")){
				savePaperInDatabase();
				loadPaper();
			} else {
				executeJavascript("continue_st_init();");
			}
			handleDefault(url);
		}
		else if (url.startsWith("local://showPage")) {
			showPage(url);
		}
		else if (url.startsWith("local://hideStartupView")) {
			Log.d("D", "HIDE START UP VIEW DEBUG IN JAVA, HIDING");
			ViewGroup.LayoutParams lp = myStartupViewController.getLayoutParams();
			lp.height = 0;
			lp.width = 0;
			myStartupViewController.invalidate();
			myAppProgressBarViewController.hideBar();
			loadingText.setVisibility(View.INVISIBLE);
			disableSplash = true;
			handleDefault(url);
		}
		else if (url.startsWith("local://closeArticleFragment")) {
			Log.d("D", "CLOSE ARTICLE DEBUG, CLOSING ARTICLE");
			if(BrasaViaUtil.isTablet()){
				if(isHybridEnabled()){
					parseButtons(buttonBarTabletHybrid, false);
				} else if(BrasaViaUtil.isTenInchTablet()){
					parseButtons(buttonBarTabletTen, false);
				} else {
					parseButtons(buttonBarTabletSeven, false);
				}
			} else {
				if(isHybridEnabled()){
					parseButtons(buttonBarPhoneHybrid, false);
				} else {
					parseButtons(buttonBarPhoneBrowse, false);
				}
			}
			closingArticleMode();
			resizeFragments = true;
			Log.d("D","RESIZE FRAGMENTS DEBUG CALLING HERE 4");
			resizeFragments("close", false);
			resizeFragments = false;
			handleDefault(url);
		}
		else if (url.startsWith("local://getFromKey")) {
			String stringParams = url.substring(url.indexOf("?") + 1);
			getFromKey(stringParams);
		}
		else if (url.startsWith("local://xc_showPointer")) {
			comingFromShowPointer = true;
			Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
			String stringParams = url.substring(url.indexOf("?") + 1);
			
			String pageId = params.get("pageId");
			String x = params.get("x");
			String y = params.get("y");
			String w = params.get("w");
			String h = params.get("h");
			String scale = params.get("scale");
			String originalX = params.get("originalX");
			String originalY = params.get("originalY");
			String href = params.get("href");
			String wref = params.get("wref");
			String icon = params.get("icon");
			
			String extraURL = "local://xc_showExtra?pageid="+pageId+"&extralinks=pointer,"+x+","+y+","+w+","+h+","+wref+","+href+",''," + icon;
			
			Log.d("D", "HandleExtra2 extraURL = "+extraURL);
			
			if(!lastExtraURL.equals(extraURL)){
				setZoom(url);
				sendMainThreadMessageDelayed(31, 3000, stringParams);
			}
			else {
				Log.d("D", "handleExtra2 already visible and placed");
			}
		}
		else if (url.startsWith("local://displayToast")) {
			Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
			String message = params.get("message").replace("%20", " ");
			Toast.makeText(myAppContext, message, Toast.LENGTH_SHORT).show();
			handleDefault(url);
		}
		//tts
		else if (url.startsWith("local://xc_startTextToSpeech")) {
			Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
			String pageId = params.get("pageId");
			String artId = params.get("artId");
			String paper = params.get("paper");
			String issue = params.get("issue");
			String rate = params.get("rate");
			String title = params.get("title");
			String subtitle = params.get("subtitle");
			if(textToSpeech == null){
				initTTS();
				if(textToSpeech != null){
					startTextToSpeech(pageId, artId, paper, issue, rate, title, subtitle);
				}
			}
			else {
				startTextToSpeech(pageId, artId, paper, issue, rate, title, subtitle);
			}
			handleDefault(url);
		}
		//xc_stopTextToSpeech
		else if (url.startsWith("local://xc_stopTextToSpeech")) {
			if(textToSpeech != null && textToSpeech.isSpeaking()){
				stopText();
			}
			handleDefault(url);
		}
		else if (url.startsWith("local://saveIssueToLocalStorage")) {
			Log.d("D","123546879879546213 in save issue to local storage "+getInstance().currentIssuePath);
			Log.d("D","123546879879546213 does file exist? "+new File(getInstance().currentIssuePath).exists());
			Log.d("D","123546879879546213 is it a folder? "+new File(getInstance().currentIssuePath).isDirectory());
			Log.d("D","123546879879546213 is it a file? "+new File(getInstance().currentIssuePath).isFile());
			
			String issueDate = getIssueDateFromPath(getInstance().currentIssuePath);
			int numberToSave = -1;
			for(int i = 0; i < 20; i++){
				if(prefs.getString("savedIssue"+i, "blank").equals("blank")){
					numberToSave = i;
					break;
				}
			}
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			
			if(numberToSave != -1){
				prefs.edit().putString("savedIssue"+numberToSave, issueDate+":"+getInstance().currentIssuePath).apply();
				Log.d("D","123546879879546213 saved issue as key =>savedIssue"+numberToSave+" and value => "+issueDate+":"+getInstance().currentIssuePath);
			}
			
			//REMOVE UNWANTED ISSUES FROM LOCAL STORAGE
			//check number of issues in savedIssue0 through savedIssue19
			int numberOfIssuesToKeep = 3;
			try{
				numberOfIssuesToKeep = Integer.parseInt(prefs.getString("limit", "3"));
			}catch(Exception e){
				//not a number
			}
			
			Log.d("D","123546879879546213 number of issues to keep = "+numberOfIssuesToKeep);
			
			//ok let's keep all issues downloaded from the past three days and start deleting from the oldest one onwards
			Calendar today = Calendar.getInstance();
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			Calendar twoDaysAgo = Calendar.getInstance();
			twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
			
			String dateOfIssue = "";
			
			int amountOfIssuesDownloadedFromLastThreeDays = 0;
			int totalAmountOfIssuesDownloaded = 0;
			
			String keyToDeleteFromLocalStorage = "";
			

			for(int i = 0; i < 20; i++){

                if(!prefs.contains("savedIssue" + i)){
					continue;
				}
				
				String value = prefs.getString("savedIssue"+i, "blank");
				
				if(value.equals("blank")){
					continue;
				}
				
				
				String[] valueExploded = value.split(":");
				dateOfIssue = valueExploded[0];
				String issuePath = valueExploded[1];
				
				Log.d("D","123546879879546213 i = "+i+" comparing "+dateOfIssue);
				Log.d("D","123546879879546213 i = "+i+" with today "+sdf.format(today.getTime()));
				Log.d("D","123546879879546213 i = "+i+" with yesterday "+sdf.format(yesterday.getTime()));
				Log.d("D","123546879879546213 i = "+i+" with two days ago "+sdf.format(twoDaysAgo.getTime()));
				
				if(dateOfIssue.equals(sdf.format(yesterday.getTime())) || dateOfIssue.equals(sdf.format(twoDaysAgo.getTime())) || dateOfIssue.equals(sdf.format(today.getTime()))){
					amountOfIssuesDownloadedFromLastThreeDays++;
				}
				totalAmountOfIssuesDownloaded++;
			}  
			    
			String earliestIssueToDelete = "2500-01-01";
			Date earliestDateObject = null;
			
			
			try {
				earliestDateObject = sdf.parse(earliestIssueToDelete);
			} catch (Exception e) {
				Log.d("D","123546879879546213 exception during date format");
			}
			
			Log.d("D","123546879879546213 numberToKeep = "+numberOfIssuesToKeep +" and totalAmountDownloaded = "+totalAmountOfIssuesDownloaded+" amountIssuesDownloadedInLastThreeDays = "+amountOfIssuesDownloadedFromLastThreeDays);
			
			if(totalAmountOfIssuesDownloaded-amountOfIssuesDownloadedFromLastThreeDays > numberOfIssuesToKeep){
				
				for(int i = 0; i < 20; i++){
					
					if(!prefs.contains("savedIssue" + i)){
						continue;
					}
					
					String value = prefs.getString("savedIssue"+i, "blank");
					
					if(value.equals("blank")){
						continue;
					}
					
					String[] valueExploded = value.split(":");
					dateOfIssue = valueExploded[0];
					String issueToDelete = valueExploded[1];
					
					Date currentDate;
					try {
						currentDate = sdf.parse(dateOfIssue);
						
						if(currentDate.compareTo(earliestDateObject) < 0 && !(dateOfIssue.equals(sdf.format(yesterday.getTime())) || dateOfIssue.equals(sdf.format(twoDaysAgo.getTime())) || dateOfIssue.equals(sdf.format(today.getTime())))){
							Log.d("D","123546879879546213 currentDate = "+sdf.format(currentDate)+" is earler than "+sdf.format(earliestDateObject));
							Log.d("D","123546879879546213 storing "+issueToDelete +" as the issue to delete");
							//we already know it's date isn't among the last three days
							earliestDateObject = currentDate;
							earliestIssueToDelete = issueToDelete;
							keyToDeleteFromLocalStorage = "savedIssue"+i;
						}
					} catch (Exception e) {
						Log.d("D","123546879879546213 exception during date format in comparison");
					}
					
				}
				
				
				//issue to delete is earliestIssueToDelete
				if(!earliestIssueToDelete.equals("2500-01-01")){
					Log.d("D","123546879879546213 DELETE - issue to delete is "+earliestIssueToDelete);
					
					prefs.edit().remove(keyToDeleteFromLocalStorage).apply();
					
				} else {
					Log.d("D","123546879879546213 earliest date is still equal to 2500-01-01");
				}
				
			}
			
			Log.d("D","123546879879546213 amount of issues downloaded from earlier than 3 days ago = "+amountOfIssuesDownloadedFromLastThreeDays +" and total = "+totalAmountOfIssuesDownloaded);
			
			handleDefault(url);
		}
		else if (url.startsWith("local://xcj_loadImage")) {
			Thread t = new Thread() {
				@Override
				public void run() {
					handleLoadImage(url);
				}
			};
			int pageId = getPageIdFromUrl(url);
			PageView pv = getPageView(pageId);

			loadImgPointer = (loadImgPointer + 1)
					% myTaskQueue.length;
			if (pv != null && pv.getLocalVisibleRect(new Rect())) {
				myTaskQueue[loadImgPointer].addTaskFirst(t);
			} else {
				myTaskQueue[loadImgPointer].addTask(t);
			}
		} else if (url.startsWith("local://getResultsFromFavorites")) {
			Log.d("D","CALLING GET RESULTS 1");
			Log.d("D","GETPUBRESULTS DEBUG CALLING HERE 9");
			getResultsFromFavorites(url);
			Log.d("D","CALLING GET RESULTS 2");
			handleDefault(url);
		} else if (url.startsWith("local://xcj_loadZippedImages")) {
			DebugLog.log("D","DownloadTaskQueueDebug local://xcj_loadZippedImages reached url=" + url+ ", adding to downloadQueue");
			zippedImagesDownloadQueue.addLast(url);
			checkIfZippedImagesDownloadQueueIsEmpty();
		} else if (url.startsWith("local://xcj_loadMultiZippedImages")) {
			DebugLog.log("D","DownloadTaskQueueDebug local://xcj_loadMultiZippedImages reached url=" + url+ ", adding to downloadQueue");
			multiZippedImagesDownloadQueue.addLast(url);
			checkIfMultiZipDownloadQueueIsEmpty();
			Log.d("D","Multi Zip Download Log local://xcj_loadMultiZippedImages reached url=" + url+ ", adding to downloadQueue");
		} else if (url.startsWith("local://xcj_loadFullPage")) {
			backgroundQueue.addTask(new LoadZippedFullPageThread(url));
		} else if(url.startsWith("local://xc_resetZoomForHR?")){
			
			Hashtable<String, String> params = BrasaViaUtil
					.fetchParams(url);
			
			String zoomForHRString = params.get("ZOOM_FOR_HR");
			
			if (Float.parseFloat(params.get("zoomForHR")) > zoomForHR) {
				zoomForHR = Float.parseFloat(zoomForHRString);
			}
			
		} else if (url.startsWith("local://pageloader_window")) {
			handleWindowResize(url);
			handleDefault(url);
		} else if (url.startsWith("local://openArticle")) {
			resizeFragments = true;
			Hashtable<String, String> params = BrasaViaUtil
					.fetchParams(url);
			String pid = params.get("pageId");
			String aid = params.get("articleId");
			if(!pid.equals("null") && !aid.equals("null")) {
				Log.d("D","RESIZE FRAGMENTS DEBUG CALLING HERE 3 with url = "+url);
                Log.d("D","CLOSE ARTICLE DEBUG SETTING TO OPEN 2");
				try {
					articleCurrentlyOpen = true;
					currentState = CURRENTSTATE.ARTICLE;
					changeButtonIcon();
					openArticle(url, false);
                    if(getInstance().prefs.getBoolean("openInFullScreen", false)) {
                        resizeFragments("open", true);
                    } else {
                        resizeFragments("open", false);
                    }
					if(BrasaViaUtil.isTablet()){
						if(isHybridEnabled()){
							parseButtons(buttonBarTabletHybrid, false);
						} else if(BrasaViaUtil.isTenInchTablet()){
							parseButtons(buttonBarTabletTen, false);
						} else {
							parseButtons(buttonBarTabletSeven, false);
						}
					} else {
						parseButtons(buttonBarPhoneArticle, true);
					}
				} catch(Exception e){
					articleCurrentlyOpen = false;
					currentState = CURRENTSTATE.BROWSE;
					changeButtonIcon();
				}
			}
			handleDefault(url);
		} 
		else if (url.startsWith("local://openIndex")) {

            Log.d("D","openindex debug with url = "+url);

            try {
                Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
                String issue = params.get("issue");
                String lastIssue = prefs.getString("last_issue", "");

                Log.d("D","openindex debug with lastIssue = "+lastIssue);

                if (!issue.equals("null")) {
                    openIndex(url);
                    Log.d("D","RESIZE FRAGMENTS DEBUG CALLING HERE 2 with url = "+url);
                    resizeFragments = true;
                    resizeFragments("open", false);

                } else {
                    if (!lastIssue.equals("")) {
                        if (BrasaViaUtil.isTablet()
                                && BrasaViaUtil.getOrientation() != 0
                                && BrasaViaUtil.getOrientation() != 180) {
                        }
                    } else if(issue.equals("null") && BrasaViaUtil.isTablet()
                            && BrasaViaUtil.getOrientation() != 0
                            && BrasaViaUtil.getOrientation() != 180) {
						
						openIndexAfterLoading = true;
					
					}
                }
            } catch (Exception e) {
            }
            fitMode = false;
            changeFitModeButtonState();
            handleDefault(url);
        } else if (url.startsWith("local://showNewThumbnails")) {
						
			try{
				if(findViewById(R.id.articleFragment).getHeight() > 0) {
					openIndexAfterThumbnailClosing = true;
				}
				else {
					openIndexAfterThumbnailClosing = false;
				}
			}
			catch(Exception e){
				
			}
			
			resizeFragments = true;
			resizeFragments("open", true);
			
			openThumbnail(url, pageViewed);
			
			handleDefault(url);
		} 
		 else if (url.startsWith("local://xc_moveToSd")) {
			
			Thread t = new Thread() {
				@Override
				public void run() {
					myWebView.post(new Runnable() {
						@Override
						public void run() {
							_progressDialog.setIndeterminate(true);
							_progressDialog.setMessage(Translator.getInstance().loading);
							_progressDialog.show();
						}
					});
				}
			};
			backgroundQueue.addTask(t);
			
			Thread t1 = new Thread() {
				@Override
				public void run() {
					BrasaViaUtil.moveToSd();
				}
			};
			backgroundQueue.addTask(t1);
		} 
		else if (url.startsWith("local://xc_getImage_draw")) {
			handleImageDraw(url);
			handleDefault(url);
		} else if (url.startsWith("local://pageloader_init")) {
			handlePageInit(url);
		} 
		else if (url.startsWith("local://xcj_loadFullpage")) { 
			Log.d("D","FULLPAGEDEBUG 9");
			handleFullPage(url);
		} else if (url.startsWith("local://xc_scrollToPage")) {
			Log.d("D","IN XC_SCROLLTOPAGE showslotsat LOCAL CALL WITH URL = "+url);
			Log.d("D","IN XC_SCROLLTOPAGE showslotsat LOCAL CALL WITH pageviewed = "+pageViewed);
			Log.d("D","IN XC_SCROLLTOPAGE showslotsat LOCAL CALL WITH pageshowed = "+pageShowed);
			
			try {
				
				Hashtable<String, String> param = BrasaViaUtil.fetchParams(url);
				int pageId = Integer.parseInt(param.get("pageId"));
				if(pageId == pageShowed || pageShowed == -1 || pageId == -1){
					handleDefault(url);
				} else {
					scrollToPage(url);
				}
				
			} catch (Exception e) {
				scrollToPage(url);
			}
			
			
		} else if (url.startsWith("local://xc_setZoom")) {
			setZoom(url);
		} else if (url.startsWith("local://xc_highlight")) {
			handleHighlight(url);
		} 
		else if (url.startsWith("local://openSelect")) {
			openSelect(url);
		} 
		else if (url.startsWith("local://xc_openBrowser")) {
			openBrowser(url);
			handleDefault(url);
		} 
		else if (url.startsWith("local://xc_confirmLatest")) {
			getLatestIssue(url);
			handleDefault(url);
		}
		else if (url.startsWith("local://xc_confirmLoadLatest")) {
			confirmLoadLatest(url);
			handleDefault(url);
		}
		else if (url.startsWith("local://xc_WithContent")) {
			openMail(url);
			handleDefault(url);
		} 
		else if (url.startsWith("local://openEmail")) {
			openMail(url);
			handleDefault(url);
		} 
		else if (url.startsWith("local://xc_writeEmail")) {
			openMail(url);
			handleDefault(url);
		} 
		else if (url.startsWith("local://xc_indexLoaded")) {
			myWebView.loadUrl("javascript: comingFromSplashPage = "+SharedVariables.comingFromSplashPage+";");
			myWebView.loadUrl("javascript: splashPagePsetup =  '"+SharedVariables.splashPagePsetup+"';");
			myWebView.loadUrl("javascript: splashPageMachine =  '"+SharedVariables.splashPageMachine+"';");
			
			indexLoaded();
			handleDefault(url);
		} 
		else if (url.startsWith("local://xc_deleteAllIssues")) {
			deleteAllIssues(url);
		} 
		else if (url.startsWith("local://xc_showAdv")) {
			DebugLog.log("D", "xc_showAdv: " + url);
			intentShowAd(url);
		} 
		else if (url.startsWith("local://xc_deleteIssue") || url.startsWith("local://deleteIssue")) {
			deleteIssue(url);
		}
		else if (url.startsWith("local://xc_openLogin")) {
			confirmToJavascript(BrasaViaUtil.getLun(url), false);
			
			String stringParams = url.substring(url.indexOf("?") + 1);
			try{
				if(stringParams.contains("fromButton=1") || getSavedIssues().length() > 0) { //Called from main screen button
					Log.d("D","KILL OPTION PAGE DEBUG SETTING FALSE 1");
					killFromOptionPage = false;
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			
			if(offline){
				showOfflineMenu(true);
			}
			else {
				try {
					Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
					if (params.containsKey("trackStartOfNetmetrix") && params.get("trackStartOfNetmetrix").equals("1")) {
						getInstance().sendMainThreadMessageDelayed(36, 1000, null);
					}
				} catch (Exception e) {
				}
				Log.d("D","INTENT OPTION PAGE CALLING 1");
				intentOptionPage(stringParams);
			}
		} 
		else if (url.startsWith("local://xc_openOptionPage")) {
			confirmToJavascript(BrasaViaUtil.getLun(url), false);
			
			Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
			killFromOptionPage = false;
			Log.d("D","INTENT OPTION PAGE CALLING 2");
			intentOptionPage(params.get("url"));
		}
		else if (url.startsWith("local://xc_openSearch")) {
			Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
			openSearchPopup(params.get("url"));
			Log.d("D","123654 IN OPEN SEARCH "+searchPopupIsShowing);
			handleDefault(url);
		} 
		else if (url.startsWith("local://xc_openStore")) {
			String newURL = "";
			try {
				newURL = URLDecoder.decode(url, "UTF-8");
			} catch(Exception e){
				newURL = url;
			}
            DebugLog.log("DEBUG", "xc_openStore: " + url);
            Log.d("D","LOADING PAPER DEBUG OPENING STORE ");

			String versionName = "2.5.96";

            Log.d("D","213546879 launching openStore with isTablet = "+BrasaViaUtil.isTablet());
            
            if (BrasaViaUtil.isTablet()) {
                intentOptionPage(newURL.split("\\?")[1] + "?" + newURL.split("\\?")[2] + "&isTablet=1&isPhone=0&isAndroid=" + versionName);
                DebugLog.log("DEBUG", "xc_openStore: " + newURL.split("\\?")[1] + "?" + newURL.split("\\?")[2] + "&isTablet=1&isPhone=0");
            } else {
                intentOptionPage(newURL.split("\\?")[1] + "?" + newURL.split("\\?")[2] + "&isPhone=1&isTablet=0&isAndroid=" + versionName);
                DebugLog.log("DEBUG", "xc_openStore: " + newURL.split("\\?")[1] + "?" + newURL.split("\\?")[2] + "&isPhone=1&isTablet=0");
            }
			handleDefault(newURL);
		}
		else if (url.startsWith("local://xc_fetchNewspaperData")) {
			Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
			try {
				refreshLayoutForPSetup(params.get("pSetup"),params.get("machine"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			confirmToJavascript(BrasaViaUtil.getLun(url), false);
		}
		else if (url.startsWith("local://xcj_loadDatabase")) {
			downloadDatabase(url);
		}
		else if (url.startsWith("local://xc_showExtra")) {
			handleExtra(url);
		}
		else if (url.startsWith("local://xc_showPointer")) {
			handlePointer(url);
		}
		else if (url.startsWith("local://update_application")) {
			DebugLog.log("D", "downloadApplicationZip " + url);
			myStartupViewController.post(new Runnable() {
				@Override
				public void run() {
					showStartupView();
				}
			});
			Log.d("D","UPDATE DEBUG 6");
			ApplicationUpdate.getInstance().downloadApplicationZip(serverName, version);
		}
		else if (url.startsWith("local://xc_setIssuePath")) {
			setIssuePath(url);
		}
		else if (url.startsWith("local://xc_playVideo")) {
			playVideo(url);
		}
		else if (url.startsWith("local://xc_showGallery")) {
			Thread t = new Thread() {
				@Override
				public void run() {
					showGallery(url);
				}
			};
			backgroundQueue.addTask(t);
		} 
		else if (url.startsWith("local://xc_openBrowser")) {
			openBrowser(url);
			handleDefault(url);
		} 
		else if (url.startsWith("local://xc_sendPathToGoogleAnalytics")) {
			
			Log.d("D","1010101 sendPathToGoogleAnalytics LOCAL CALL");
			Log.d("D","NETMETRIX DEBUG IN LOCAL CALL");
			Log.d("D","1010101 sendPathToGoogleAnalytics LOCAL CALL 0.1");
			if (UA == null || UA.equals("") || UAQuadevia == null || UAQuadevia.equals("")) {
				UA = defaultParams.get("googleAnalyticsAccount");
				UAQuadevia = defaultParams.get("googleAnalyticsAccountQuadevia");
			}
			Log.d("D","1010101 sendPathToGoogleAnalytics LOCAL CALL 0.2");
			if (UA != null || remp != null || comScoreEnabled) {
				Log.d("D","1010101 sendPathToGoogleAnalytics LOCAL CALL 1");
				sendPathToGoogleAnalytics(url);
			}
			Log.d("D","1010101 sendPathToGoogleAnalytics LOCAL CALL 0.3");
			if(haltJSConfirm != true){
				String lun = BrasaViaUtil.getLun(url);
				String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
				DebugLog.log("D", "confirm google analitycs " + confirm);
				executeJavascript(confirm);
			}
		} else if (url.startsWith("local://xc_showAddon")) {
			DebugLog.log("D", "xc_showAddon " + url);
			sendMainThreadMessageDelayed(6, 2000, url);
		} else if (url.startsWith("local://xc_closeAddon")) {
			DebugLog.log("D", "xc_showAddon " + url);
			closeAddon(url);
		} else if (url.startsWith("local://xc_closeApp")) {
			System.exit(0);
		} else if (url.startsWith("local://savedIssueResults")) {
			OptionPage myOptionPage = (OptionPage) Registry.getInstance().get("com.brasavia.android.OptionPage");
			if(myOptionPage != null){
				myOptionPage.loadUrlFromBrasaVia(url);
			}
		} else if (url.startsWith("local://alert")) {
			localAlert(url);
		} else if (url.startsWith("local://confirm")) {
			localConfirm(url);
		} else if (url.startsWith("local://xc_shareWithFacebook")) {
			shareWithFacebook(url);
		} else if (url.startsWith("local://xc_shareWithTwitter")) {
			shareWithTwitter(url);
		} else if (url.startsWith("local://xc_shareWithReddit")) {
			shareWithReddit(url);
		} else if (url.startsWith("local://xc_printContent")) {
			Log.d("D","PRINTING DEBUG HTML 1");
			String htmlToPrint = url.split("html=")[1];
			htmlToPrint = htmlToPrint.split("&title")[0];
			
			String splitTitle = url.split("&title=")[1];
			splitTitle = splitTitle.split("&lun=")[0];
			String finalTitle = "";
			try {
				finalTitle = URLDecoder.decode(splitTitle, "UTF-8");
				Log.d("D","PRINTING DEBUG title = "+finalTitle);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Log.d("D","PRINTING DEBUG title = "+splitTitle);
			
			Log.d("D","PRINTING DEBUG HTML = "+htmlToPrint);
			
			File temp = null;
			try {
				Log.d("D","PRINTING DEBUG HTML 2");
				temp = File.createTempFile("tempPrintFile", ".html");
				
				BufferedWriter bw = new BufferedWriter(new FileWriter(temp));
				Log.d("D","PRINTING DEBUG HTML 3");
				bw.write(URLDecoder.decode(htmlToPrint, "UTF-8"));
				
                Log.d("D","PRINTING DEBUG HTML 4");
				bw.close();
                Log.d("D","PRINTING DEBUG HTML 5");
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.d("D","PRINTING DEBUG HTML 6 temp "+temp.length());
		Intent printIntent = new Intent(this, PrintDialogActivity.class);
		printIntent.setDataAndType(Uri.fromFile(temp), "text/html");

			if(!finalTitle.equals("")){
				printIntent.putExtra("title", finalTitle);
			}
			else {
				printIntent.putExtra("title", new Date().toString());
			}
			startActivity(printIntent);
			executeJavascript(String.format("xc_msg_process_finished(%s,false);", BrasaViaUtil.fetchParams(url).get("lun")));
		}
		else if (url.startsWith("local://nativeLocalConfirm")) {
			nativeLocalConfirm(url);
			handleDefault(url);
		}
		else if (url.startsWith("local://xc_trackComScore")) {
			trackComScore(url);
		}
		else if (url.startsWith("local://showOfflineMenu")) {
			showOfflineMenu(true);
		}
		else if (url.startsWith("local://showOfflinePage")) {
			Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
			String pageToShow = params.get("offlinePageToShow");
			resizeFragments = true;
			resizeFragments("open", true);
			openOptionPageOffline(url, pageToShow);
		}
		else if (url.startsWith("local://showLoading")) {
			showLoading();
			handleDefault(url);
		}
		else if (url.startsWith("local://hideLoading")) {
			hideLoading();
			handleDefault(url);
		}
		else if (url.startsWith("local://shareDialogOpened")) {
			DebugLog.log("D","ShareDebug local://shareDialogOpened reached url=" + url);
			shareDialogOpen = true;
			if (haltJSConfirm != true && url.contains("lun")) {
				executeJavascript(String.format("xc_msg_process_finished(%s,false);", BrasaViaUtil.fetchParams(url).get("lun")));
			}
		}
		else if (url.startsWith("local://shareDialogClosed")) {
			DebugLog.log("D", "ShareDebug local://shareDialogClosed reached url=" + url);
			shareDialogOpen = false;
			if (haltJSConfirm != true && url.contains("lun")) {
				executeJavascript(String.format("xc_msg_process_finished(%s,false);", BrasaViaUtil.fetchParams(url).get("lun")));
			}
		}
		else if (url.startsWith("local://hideMidResView")) {
			Log.d("D","SETTING MID RES VISIBILITY TO INVISIBLE");
			midResView.setVisibility(View.GONE);
			scrollForwardSectionButton.setVisibility(View.GONE);
			scrollForwardPageButton.setVisibility(View.GONE);
			scrollBackPageButton.setVisibility(View.GONE);
			scrollBackSectionButton.setVisibility(View.GONE);
			if (haltJSConfirm != true && url.contains("lun")) {
				executeJavascript(String.format("xc_msg_process_finished(%s,false);", BrasaViaUtil.fetchParams(url).get("lun")));
			}
		}
		else if (url.startsWith("local://showMidResView")) {
			Log.d("D","SETTING MID RES VISIBILITY TO VISIBLE");
			midResView.setVisibility(View.VISIBLE);
			scrollForwardSectionButton.setVisibility(View.VISIBLE);
			scrollForwardPageButton.setVisibility(View.VISIBLE);
			scrollBackPageButton.setVisibility(View.VISIBLE);
			scrollBackSectionButton.setVisibility(View.VISIBLE);
			if (haltJSConfirm != true && url.contains("lun")) {
				executeJavascript(String.format("xc_msg_process_finished(%s,false);", BrasaViaUtil.fetchParams(url).get("lun")));
			}
		}
		else if (url.startsWith("local://xc_heartbeat")) {
			Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
			DebugLog.log("D", "OptionPageDebug local://xc_heartbeat received, setting javascriptExecDead to false");
			javascriptExecDead = false;
			DebugLog.log("D", "OptionPageDebug local://xc_heartbeat after setting javascriptExecDead to false");
			if(haltJSConfirm != true){
				DebugLog.log("D", "OptionPageDebug local://closedOptionPage acknowledging lun ");
				String lun = params.get("lun");
				executeJavascript(String.format("xc_msg_process_finished(%s,false);", lun));
				DebugLog.log("D", "OptionPageDebug local://closedOptionPage done acknowledging lun ");
			}
			else{
				DebugLog.log("D", "OptionPageDebug local://closedOptionPage not acking lun");
			}
		}
		else if (url.startsWith("local://closeBrasaVia")) {
			SharedVariables.comingFromBrasaVia = true;
			if(SharedVariables.isRSSRunning){
				Log.d("D","RSS RUNNING CLOSE NM");
				getInstance().sendMainThreadMessage(29, null);
                Log.d("D","GETPUBRESULTS DEBUG CALLING HERE 982227");
				finish();
			}
			else {
				Intent i = new Intent(myAppContext, SplashActivity.class);
		        startActivity(i);
                Log.d("D","GETPUBRESULTS DEBUG CALLING HERE 98111217");
				finish();
			}
			
	    }
		else
		{
			DebugLog.log("D", "handleLocal: handleDefault(): " + url);
			handleDefault(url);
		}
	}
}
