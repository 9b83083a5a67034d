package com.brasavia.android;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.brasavia.android.ModuleClasses.Database.DatabaseHandler;
import com.brasavia.android.ModuleClasses.Object.Editorial;
import com.brasavia.android.callback.ConfirmToJavascriptCallback;
import com.brasavia.android.callback.TaValidationErrorCallback;
import com.brasavia.android.database.ConfirmJsAfterDbIntegrity;
import com.brasavia.android.extra.ExtraGallery;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.TaskQueue;
import com.telsavio.SharedVariables;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.NumberUtils;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {
    
    public Hashtable<String, String> defaultParams = null;
    public StartupViewController myStartupViewController = null;
    public Context myAppContext;
    public ProgressBarViewController myAppProgressBarViewController;
    public TextView loadingText;
    public DatabaseHandler mDatabaseHandler;
    
    public int pageShowed = 0;
    
    
    public String currentIssuePath;
    public String localStorage;
   
    public SharedPreferences prefs;
   
    
    String addon;
    String[] pages = new String[0];
    public float actualScale = 1f;
    int numSlots = 6;
    int slotWidth = pageWidth;
    int numberPagesToShow = 1;
    
    public static WebView myWebView;
    public static String dbToLoadFrom = "";
    RelativeLayout grayContainer;
    RelativeLayout midResView;
    TwoDScrollView myScrollView;
    
    public RelativeLayout editionProgressContainer;
    public ProgressBar editionProgressBar;
    public RelativeLayout downloadButtonLayout;
    public DownloadFileTask downloadFile;
    private void handlePointer(String url) {
    	DebugLog.log("DEBUG", "BrasaVia.handlePointer: " + url);
    	String paramsString = url.substring(url.indexOf("?") + 1);
    	DebugLog.log("DEBUG", paramsString);
    	Hashtable<String, String> params = BrasaViaUtil.getParams(paramsString);
		String pageIdString = params.get("pageid");
		String extraLinks = params.get("extralinks");
		DebugLog.log("DEBUG", "extraLinks: " + extraLinks);
	    if(pageIdString != null && extraLinks != null) {
	    	int pageId = translateId.get(pageIdString);
	    	if(pageId < pages.length) {
			    PageView pv = (PageView) midResView.findViewById(pageId % numSlots);
			    if(pv != null && pv.pageId == pageId) {
			    	pv.handleExtra(extraLinks.replace("video", "pointer"), currentIssuePath);
				}
		    }
    	}
	    if(!haltJSConfirm) {
	    	
			String lun = params.get("lun");
			String confirmJavascript = String.format("xc_msg_process_finished(%s,false);",lun);
			executeJavascript(confirmJavascript);
	    }
    	
    }
    
    private static int getPageIdFromUrl(String url) {
    	Pattern pageIdPattern = Pattern.compile("pageid=([0-9]+)", Pattern.CASE_INSENSITIVE);
    	Matcher matcher = pageIdPattern.matcher(url);
    	int pageId = 0;
    	if(matcher.find()) {
    		String someNumberStr = matcher.group(1);
    		pageId = Integer.parseInt(someNumberStr);
    	}
    	return pageId;
    }
    
    private void closeAddon(String url) {
    	addon = null;
    	DebugLog.log("DEBUG", "BrasaVia.handleExtra: " + url);
    	String paramsString = url.substring(url.indexOf("?") + 1);
    	DebugLog.log("DEBUG", paramsString);
    	Hashtable<String, String> params = BrasaViaUtil.getParams(paramsString);
		for ( int i = midResView.getChildCount() ; i >= 0 ; i-- ){
    		PageView pv = (PageView)midResView.getChildAt(i);
    		if(pv!=null) {
    			pv.closeAddon();
    		}
		}
		if(!haltJSConfirm) {
			
			String lun = params.get("lun");
			String confirmJavascript = String.format("xc_msg_process_finished(%s,false);",lun);
			executeJavascript(confirmJavascript);
		}
    }
    
    private void showAddon(String url) {
    	DebugLog.log("DEBUG", "BrasaVia.handleExtra: " + url);
    	String paramsString = url.substring(url.indexOf("?") + 1);
    	DebugLog.log("DEBUG", paramsString);
    	Hashtable<String, String> params = BrasaViaUtil.getParams(paramsString);
    	String pageIdString = params.get("pageId");
    	if(pageIdString != null) {
    		int pageId = translateId.get(pageIdString);
	    	if(pageId < pages.length) {
	    		int startpos = (int) (slotWidth * pageId * actualScale);
	    		DebugLog.log("D", "myScrollView.scrollTo: " + startpos + " " + myScrollView.getScrollY());
	    		myScrollView.scrollTo(startpos, 0);
				showSlotsAt(pageId);
				Log.d("D","pageShowed debug calling here 2");
				pageShowed(myScrollView.mScroller.getFinalX() + myScrollView.getWidth() / 2);
		    	for ( int i = midResView.getChildCount() ; i >= 0 ; i-- ){
		    		PageView pv = (PageView)midResView.getChildAt(i);
		    		if(pv!=null) {
		    			if(pv.pageId == pageId) {
		    				pv.showAddon(params);
		    			} else {
		    				pv.showAddon(null);
		    			}
		    		}
		    	}
	    	}
    	}
    	if(params.get("programmatically") == null) {
    		addon = url;
    		if(!haltJSConfirm) {
    			
    			String lun = params.get("lun");
    			String confirmJavascript = String.format("xc_msg_process_finished(%s,false);",lun);
    			executeJavascript(confirmJavascript);
    		}
    	}else {
    		DebugLog.log("D", "showAddon programmatically");
    	}
    }
    
    private void showGallery(String url) {
    	handleDefault(url);
    	String jsonGallery = BrasaViaUtil.fetchParams(url).get("jsonGallery");
        String dec = URLDecoder.decode(jsonGallery);
        String json = HelperFileUtil.downloadStreamFromURLWithCharset(dec, "UTF-8");
        DebugLog.log("D","json:"+json);

    	
        Intent i = new Intent(myAppContext,
                ExtraGallery.class);
        SharedVariables.shouldSetTriggerFlag = false;
        i.putExtra("json", json);
        i.putExtra("localStoragePath", currentIssuePath);
        startActivity(i);
    }
    private void playVideo(String url) {
        handleDefault(url);
        String _url = BrasaViaUtil.fetchParams(url).get("video");
        _url = URLDecoder.decode(_url);
        if (!_url.startsWith("http://") && !_url.startsWith("https://")) {
            _url = "http://"+_url;
        }
        DebugLog.log("D", "playVideo: " + _url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(_url), "video/mp4");
        startActivity(intent);
    }
    
    private void setIssuePath(String url) {
        Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);
        String path = params.get("path");
        currentIssuePath = localStorage + path + File.separator;
        String issue = "";
        Log.d("D","openindex debug 123546879 in setissuepath with path = " + currentIssuePath);
        try {
            // path is expected as "/<edition>/<issue>"
            String[] pathParts = path.split("/");
            issue = pathParts[2];
            String edition = pathParts[1];
            Log.d("D","openindex debug 123546879 in setissuepath with issue = " + issue);
            Log.d("D","calendarIconDebug 2 with shouldUseDefaultCalendarIcon = " + shouldUseDefaultCalendarIcon);
            if (shouldUseDefaultCalendarIcon) {
                setupCalendarIcon();
            }
        } catch (Exception e) {}
        try {
            Log.d("D","openindex debug 123546879 in setissuepath with BrasaViaUtil.isTablet() = " + BrasaViaUtil.isTablet());
            Log.d("D","openindex debug 123546879 in setissuepath with BrasaViaUtil.getOrientation() = " + BrasaViaUtil.getOrientation());
            Log.d("D","openindex debug 123546879 in setissuepath with enableVmodeAndFitOrientation = "
                    + (defaultParams.containsKey("enableVmodeAndFitOrientation")
                    ? defaultParams.get("enableVmodeAndFitOrientation") : "enableVmodeAndFitOrientationAndroid is blank"));
            if (BrasaViaUtil.isTablet() && BrasaViaUtil.getOrientation() != 0
                    && BrasaViaUtil.getOrientation() != 180 && !issue.equals("")) {
                if (defaultParams != null && defaultParams.containsKey("enableVmodeAndFitOrientation")
                        && defaultParams.get("enableVmodeAndFitOrientation").equals("1")) {
                    if (didSplashShow) {
                        // open the index once the splash screen is gone
                        indexURLToLoad = "local://openIndex?issue=" + issue;
                        openIndexAfterSplash = true;
                    } else {
                        String indexUrl = "local://openIndex?issue=" + issue;
                        openIndex(indexUrl);
                        Log.d("D","RESIZE FRAGMENTS DEBUG CALLING HERE 355 with lastIssue = " + indexUrl);
                        resizeFragments = true;
                        resizeFragments("open", false);
                    }
                } else {
                    numberPagesToShow = 2;
                }
            }
        } catch (Exception e) {}
        try {
            Log.d("D","pageToScrollToDebug with pageToScrollTo = " + pageToScrollTo);
            if (!pageToScrollTo.equals("") && NumberUtils.isNumber(pageToScrollTo)) {
                Log.d("D","pageToScrollToDebug is a number ");
                Log.d("D","indexSpecialUrlDebug in saveLastIssueAndEdition trying to parse " + pageToScrollTo);
                int page = Integer.parseInt(pageToScrollTo);
                Log.d("D","indexSpecialUrlDebug in saveLastIssueAndEdition parsed = " + page);
                executeJavascript("pageToScrollToFromSetNewspaper = " + page + ";");
                pageToScrollTo = "";
            }
        } catch (Exception e) {}
        if(!haltJSConfirm) {
            String lun = params.get("lun");
            String confirmJavascript = String.format("xc_msg_process_finished(%s,false);",lun);
            executeJavascript(confirmJavascript);
        }
    }
    
    void trackComScore(String url) {
        try {
            Hashtable<String, String> params = BrasaViaUtil.getParams(url.substring(url
                    .indexOf("?") + 1));           
            String _url = params.get("url");
            String lun = params.get("lun");
            if (_url != null && !_url.equals("")) {
                URI oUrl = new URI(_url);
                _url = oUrl.getPath();
                _url.substring(_url.indexOf("?") + 1, _url.indexOf("&"));
                params = BrasaViaUtil.getParams(_url.substring(_url.indexOf("&") + 1));           
                
                HashMap<String, String> compMap = new HashMap<String, String>(params);
                
                if(!haltJSConfirm && (lun!=null && !lun.equals(""))) {
                	String confirmJavascript = String.format("javascript: xc_msg_process_finished(%s,false);",lun);
                	myWebView.loadUrl(confirmJavascript);
                }

            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void showLoading() {
        _progressDialog.setIndeterminate(true);
        _progressDialog.setMessage(Translator.getInstance().loading);
        _progressDialog.show();              
    }
    
    public void hideLoading() {
        _progressDialog.hide();
    }
    
    public ProgressDialog _progressDialog;
    
    boolean didSplashShow = false;
    public void hideStartupView() {
        if (!disableSplash) {
            
            ViewGroup.LayoutParams lp = myStartupViewController.getLayoutParams();
            lp.height = 0;
            lp.width = 0;
            myStartupViewController.invalidate();
            
            myAppProgressBarViewController.hideBar();
            loadingText.setVisibility(View.INVISIBLE);
            disableSplash = true;
        }
    }
    
    void showStartupView() {
        if (!disableSplash) {
            ViewGroup.LayoutParams lp = myStartupViewController.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            myStartupViewController.invalidate();
        }
    }
    
    
    Hashtable<String, Integer> translateId = new Hashtable<String, Integer>();

    TaskQueue myTaskQueue[] = {new TaskQueue(),new TaskQueue()};
    TaskQueue hrQueue = new TaskQueue(), midQueueT = new TaskQueue() , midQueueG = new TaskQueue(), lowQueue = new TaskQueue(),backgroundQueue = new TaskQueue();
    
    
    private Boolean disableSplash;
    

    public boolean haltJSConfirm;
    
    public String indexURLToLoad;
    public boolean openIndexAfterSplash;
    public boolean shouldUseDefaultCalendarIcon;
    public boolean resizeFragments;
    public void downloadDatabase(String jbackgroundurl) {
    	haltJSConfirm = true;
    	DebugLog.log("D", "123654789 19 downloadDatabase set haltJSConfirm to true and dumped all tasks from queues url = " + jbackgroundurl);
    	DebugLog.log("D", "123654789 20 downloadDatabase dumping all tasks from queues");

        backgroundQueue.dumpAllTasksAndRestart();
        hrQueue.dumpAllTasksAndRestart();
        lowQueue.dumpAllTasksAndRestart();
        midQueueT.dumpAllTasksAndRestart();
        midQueueG.dumpAllTasksAndRestart();
        for (TaskQueue tq : myTaskQueue) {
            tq.dumpAllTasksAndRestart();
        }
        if(downloadFile!=null) {
            downloadFile.cancel(true);
        }
        for (DownloadFileTask d : multizipTasks){
        	if (d!=null) {
        		d.cancel(true);
        	}
        }
        multizipTasks.clear();
        
    	DebugLog.log("D", "downloadDatabase after dumping all tasks from queues");

        Hashtable<String, String> hacks = BrasaViaUtil.fetchParams(jbackgroundurl);
        boolean toZip = hacks.get("localUrl").endsWith(".zip");
        try {
        	String toLoad = hacks.get("toLoad");
			String decodedToLoad = URLDecoder.decode(toLoad, "UTF-8");
			Log.d("D","123654789 20 CHECKING adtype toLoad "+toLoad);
			Log.d("D","123654789 20 CHECKING adtype decodedToLoad "+decodedToLoad);
			Hashtable<String, String> hacks2 = BrasaViaUtil.fetchParams(decodedToLoad);
			
			toLoad = hacks2.get("adtype");
			Log.d("D","123654789 20 CHECKING adtype toLoad 2 "+hacks2.get("adtype"));
			SharedVariables.toLoad = toLoad;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

        String appendFirstPages = hacks.get("appendFirstPages");
        DebugLog.log("D", "123654789 params "+hacks);
        try {
            final String toLoad = URLDecoder.decode(hacks.get("toLoad"),Charset.defaultCharset().displayName());
        	String localUrl2 = localStorage + URLDecoder.decode(hacks.get("localUrl").replace("./", "/"), Charset.defaultCharset().displayName());
            
        	Log.d("D","123654789 20 CHECKING LOCAL FILE " + localUrl2);
        	
            if (!isInsideLocalStorage(localUrl2)) {
                confirmToJavascript(BrasaViaUtil.getLun(jbackgroundurl), true);
                return;
            }
        	
            dbToLoadFrom = localUrl2;
            
            boolean validated = checkUserValidationForASubscription();
            
            String toLoad2 = toLoad;
            if (validated) {
            	toLoad2 += "&uAVCC=1";
            }
            
            if (toLoad2.contains("&TAUID=-1")) {
            	if (!prefs.getString("TAUID", "-1").equals("-1")) {
            		Log.d("D", "TAUID DEBUG REMOTE URL HAD A TAUID SO WE ARE REPLACING IT WITH TAUID IN SHARED PREF. NEW REMOTE URL =  "+toLoad2);
            	}
            }
            
            Log.d("D","123456789 CHECKING REMOTE URL FOR DB DOWNLOAD " + toLoad2);
            
            Log.d("D","123654789 21 4 page downloadDatabase remoteUrl = " + toLoad2);
            Log.d("D","123654789 22 4 page downloadDatabase localFile = " + localUrl2);
            Log.d("D","123654789 23 4 page downloadDatabase isZip = " + toZip);
            
            
            Log.d("D","123654789 24 4 page downloadDatabase params.get(\"localUrl\").replace(\"./\", \"/\") = " + hacks.get("localUrl").replace("./", "/"));
           	String localUrl3 = localUrl2;
           	
            	// the pages database is downloaded into a separate "_pagesZip" location
            	localUrl2 = localUrl3.replace("_pages","_pagesZip");
            
            
           	Log.d("D","123654789 25 4 page downloadDatabase localFileHolder = " + localUrl2);
           	
           	DownloadFileParams mDownloadFileParams = new DownloadFileParams(toLoad2, localUrl2, (toZip ? "1" : "0"));

            downloadFile = new DownloadFileTask(Translator.getInstance().loading);
            grayContainer.setVisibility(View.VISIBLE);
            editionProgressContainer.setVisibility(View.VISIBLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            currentlyDownloadingPagesDb = true;
    		editionProgressBar.setProgress(0);
            	
                if(toZip) {
                	downloadFile.registerProgressBar(new ProgressDialog(this));
                }
            
            
            downloadFile.registerCallback(new ConfirmJsAfterDbIntegrity(localUrl2, new ConfirmToJavascriptCallback(BrasaViaUtil.getLun(jbackgroundurl))));
            downloadFile.registerCallback(new addFirstPagesToDatabase(localUrl2, localUrl2, BrasaViaUtil.getLun(jbackgroundurl)));
            downloadFile.registerErrorCallback(new TaValidationErrorCallback());

            downloadFile.execute(mDownloadFileParams);
        	
        } catch (UnsupportedEncodingException e) {
            confirmToJavascript(BrasaViaUtil.getLun(jbackgroundurl), true);
        }                      
        
    }
    
    
    private boolean isInsideLocalStorage(String path) {
        try {
            String base = new File(String.valueOf(localStorage)).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
    
    public ArrayList<DownloadFileTask> 
    	multizipTasks;
    
    public boolean currentlyDownloadingPagesDb;
    public String pageToScrollTo;
    
    public void pagesDbFunctions() {
        try {
            Log.d("D", "TRY CATCH DEBUG OF GET EDITORIALS IN TRY 2");
            getPageNumbersInDb();
            mDatabaseHandler = new DatabaseHandler("");
            
            String lastIssue = getInstance().prefs.getString("last_issue", "");
            String lastEdition = getInstance().prefs.getString("last_edition", "");
            Log.d("D", "LAST CREATE GET CURRENT PAGES DB DEBUG pagesDbUpdateDebug WITH ISSUE AND EDITION = "+lastIssue+" "+lastEdition);
            String pages_db_path = mDatabaseHandler.getCurrentPagesDb(lastIssue,lastEdition,false);
            if(pages_db_path.equals(""))
            {
                pages_db_path = mDatabaseHandler.getCurrentPagesDb(lastIssue,lastEdition,true);                    
            }
            SharedVariables.mCurrentIssuePagesDbPath = pages_db_path;
            Log.d("D", "LAST CREATE GET CURRENT PAGES DB DEBUG pagesDbUpdateDebug WITH DB = "+pages_db_path);
            
            Log.d("D", "LAST CREATE GET CURRENT PAGES DB PATH DEBUG SETTING PATH HERE 1 = " + pages_db_path);
            Log.d("D", "LAST CREATE GET CURRENT PAGES DB INDEX DEBUG CALLING GET INDEX ITEMS MAKING QUERY WITH 5 PATH = " + pages_db_path);
            mDatabaseHandler.setPath(pages_db_path);
            ArrayList<Editorial> editorials = mDatabaseHandler.getEditorials();
            Log.d("D", "LAST CREATE GET CURRENT PAGES DB DEBUG pagesDbUpdateDebug WITH EDITORIALS SIZE = "+editorials.size());
            
            

            int dbStatus = 0;
                Log.d("D", "dbStatus debug joer in oncreate of brasavia going to check dbStatus = "+dbStatus);
                
                dbStatus = mDatabaseHandler.getCurrentDatabaseStatus(getInstance().prefs.getString("last_issue", ""), getInstance().prefs.getString("last_edition", ""));
                
                Log.d("D", "dbStatus debug joer in oncreate of brasavia with db_status = "+dbStatus);
                
                if(dbStatus!=5 && dbStatus!=13)
                {            	
                	if(downloadButtonLayout!=null) {
                		downloadButtonLayout.setVisibility(View.VISIBLE);
                	}
                }


                containsCustomIndex();
        } catch (Exception ex) {
            Log.d("D", "TRY CATCH DEBUG OF GET EDITORIALS IN CATCH 2");                    
        }
    }

}
