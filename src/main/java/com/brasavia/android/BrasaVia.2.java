package com.brasavia.android;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.koushikdutta.ion.Ion;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.UserSettings;
import com.telsavio.gridview.app.R;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.LinkedList;
import org.json.JSONArray;
import org.json.JSONObject;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener
{
	public Context myAppContext; 
	public TextView pageNumberTextViewLeft;
	
	public SharedPreferences brasaViaSharedPreferences;
	
	public ImageView loadingImageView;
	
	public TextView loadingTextViewPercent;
	
	int buttonHighlightColor = 0;
	
	public UserSettings userSettings;

	public LinkedList<String> zippedImagesDownloadQueue;
	
	public ArrayList<DownloadFileTask> multizipTasks = new ArrayList<DownloadFileTask>();
	
	Thread downloadQueueThread;
	
	public LinkedList<String> multiZippedImagesDownloadQueue;

	TwoDScrollView myScrollView;
	public float actualScale = 1.0f;
	String remp = null;
	public String lastExtraURL = "";
	String[] pages = new String[] {};
	public boolean[] doubleTrucks = new boolean[] {};
	


	boolean searchPopupIsShowing = false;
	
	int numSlots = 6;
	int slotWidth = pageWidth;
	public int pageHeight = 60;

	boolean twoFingerTap = false;

	public int screenHeight = 0;
	public int screenWidth = 0;

	final float resize = .8f;

	public static WebView myWebView;
	static String lastLoadedUrlForSearch = "";
	public static boolean javascriptExecDead = false;
	public String applicationId = "";
	Boolean disableScrollButtons = false;

	public Boolean atOtherSide = false;
	private Boolean disableSplash = false;
	public Boolean killFromOptionPage = true;
	Boolean iabEnabled = false;
	String iabPublicKey = "";
	public Boolean wegenerMediaApp = false;
	BroadcastReceiver networkListener = null;
	public boolean haltJSConfirm = false;

	HighlightColor  highlightColor =  null; 


	

	SplashAd mySplashAd = null;







	public boolean startingActivity = false;



	public boolean shareDialogOpen = false;
	public boolean dontAllowClosingOfOptionPage = false;

	public String pageToScrollTo = "";

	public String issueFromSetIssuePath = "";
	public String editionFromSetIssuePath = "";

	// Whether or not we should open the index after the splash screen
	public boolean openIndexAfterSplash = false;

	public String indexURLToLoad = "";

	public boolean shouldUseDefaultCalendarIcon = true;

	public boolean currentlyDownload = false;
	
	public boolean openIndexAfterThumbnailClosing = false;

	public int pageDisplayed = 0;

	public boolean comingFromUpIndexButton = false;

	public boolean justOpenedArticle = false;



	public boolean justDoubleTapped = false;

	public boolean firstIndexOpened = false;

	public boolean refreshFavorites = false;

	public boolean comingFromButtonClick = false;;

	public String lastDisplayedLoadingText = "";
	
	public boolean openIndexAfterLoading = false;

	public boolean resizeFragments = false;

	public boolean currentlySpeaking = false;

	public UserSettings optionPageUserSettings;



	public int mCurrentPositionInArticleArray = 0;
	public int mCurrentAdapterInArticleMode = -1;

	// CUstom button bars
	String buttonBarPhoneBrowse = "";
	public String buttonBarPhoneIndex = "";
	public String buttonBarPhoneSearch = "";
	public String buttonBarPhoneArticle = "";

	String buttonBarTabletSeven = "";
	String buttonBarTabletTen = "";
	String buttonBarTabletHybrid = "";
	String buttonBarPhoneHybrid = "";

	String moreMenuTablet = "";
	String moreMenuPhone = "";

	public boolean currentlyFullScreen = false;
	public boolean articleCurrentlyOpen = false;
	public boolean fitMode = false;

	public boolean fragmentsOpen = false;

	boolean showOnce = false;
	
	
	/**
	 * boolean which determines whether or not the highlighting is enabled on all the buttons.
	 */
	boolean enableHighlighting = false;
	int defaultButtonHighlightColor = 0;

	boolean customBrowseButton = false;
	String customBrowseButtonOn = "";
	String customBrowseButtonOff = "";
	String customBrowseButtonSpecial = "";

	boolean customThumbsButton = false;
	String customThumbsButtonOn = "";
	String customThumbsButtonOff = "";

	boolean customIndexButton = false;
	String customIndexButtonOn = "";
	String customIndexButtonOff = "";

	public boolean currentlyDownloadingPagesDb = false;
	public boolean clearArticleViewPager = false;
	
	public RelativeLayout downloadButtonLayout; 

	/**
	 * Each state carries a fixed number, from BROWSE at 1 up to NONE at 5.
	 */
	public static enum CURRENTSTATE {
		NONE(5), THUMB(4), SEARCH(3), ARTICLE(2), BROWSE(1);

		private final int state;

		private CURRENTSTATE(int state)
		{
			this.state = state;
		}
	};

	
	public boolean justRotatedScreenResizeBug = false;
	
	public CURRENTSTATE currentState = CURRENTSTATE.BROWSE;

	public boolean dismissAlreadyScheduled = false;
	
	int webViewWidth = 0;
	int webViewHeight = 0;

	final Handler mainViewThreadHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:

				checkFullPage();

				break;

			case 2:

				Hashtable<String, Float> htZTS = (Hashtable<String, Float>) msg.obj;

				performZoomToScale(htZTS);

				break;

			case 3:{
				Log.d("D", "SHOW SLOTS AT CALLING HERE 7");

				showSlotsAt(getActualPageId(myScrollView.getScrollX()));
				checkFullPage();
				Log.d("D", "setMidResBorder debug calling here 4");
				setMidResBorder();
				break;
			}
			case 4:{
				Log.d("D","ISSUE SET PROGRESS DEBUG WITH msg.obj = "+msg.obj);

				// Empty text, "0%", "100%" and "hideBar" are not shown. Only in-progress values
				// update the views and the page text.
				if (!msg.obj.equals("") && !msg.obj.equals("100%") && !msg.obj.equals("0%") && !msg.obj.equals("hideBar")){
					Log.d("D","update text to $('#OfflineActionDownloadText').html('"+msg.obj+"');");
					Log.d("D","PERCENT DEBUG LOADING TEXT VIEW = null ? "+ (loadingTextViewPercent == null ? "yes" : "no"));

					// The native loading views are used only for tablets with BlackBird enabled.
					// The HTML text below is updated in every case.
					if (isBlackBirdEnabled() && BrasaViaUtil.isTablet()){

						if (downloadButtonLayout!=null){
							Log.d("D", "HIDE DL BUTTON DEBUG TEXTVIEW WAS NOT NULL");
							
							downloadButtonLayout.setVisibility(View.VISIBLE);
							
						}
						
						if (loadingImageView != null){
							loadingImageView.setVisibility(View.VISIBLE);
							currentlyDownload = true;
									
							Ion.with(loadingImageView).load("file:///android_asset/waitwhite.gif");
						}

						if (loadingTextViewPercent!=null){
							loadingTextViewPercent.setVisibility(View.VISIBLE);
							lastDisplayedLoadingText = msg.obj + "";
							loadingTextViewPercent.setText(msg.obj + "");
						}
					}

					// msg.obj goes inside a single-quoted JS string as it is, so a quote in the
					// text would end that string.
					executeJavascript("$('#OfflineActionDownloadText').html('" +msg.obj+"');");
				}
				break;
			}
			case 5:

				// Any running fling is stopped before the addon opens, so the scroll does not keep
				// moving under it.
				myScrollView.mScroller.abortAnimation();

				// Marks the addon request as coming from code rather than a user tap.
				showAddon((String) msg.obj + "&programmatically=true");			

				break;
			case 9:

				String lastUrl = getBrasaViaPreferences().getString("lastOptionPageUrl", "");


				// Rebuilds the last option page URL with any ".php" segment renamed and its query
				// kept. For example, ".../x/page.php?a=1" becomes ".../x/ipad_subscribe.php?a=1".
				// A segment that holds ".php" must also hold "?", otherwise substring(-1) throws.
				String[] urlSplit = lastUrl.split("/");
				String lastUrlFinal = "";
				for (int i = 0; i < urlSplit.length; i++)
				{
					if (urlSplit[i].contains(".php")){

						urlSplit[i] = "ipad_subscribe.php" + urlSplit[i].substring(urlSplit[i].indexOf("?"));

					}

					lastUrlFinal += urlSplit[i];

					// The "/" is added only between segments, so the rebuilt URL keeps the
					// original slash layout.
					if (i < urlSplit.length - 1)
					{
						lastUrlFinal += "/";
					}
				}

				DebugLog.log("D","DownloadDebug NEWSMEM_RELAUNCH_SUBSCRIBE_PAGE launching "+lastUrlFinal);

				Log.d("D", "KILL OPTION PAGE DEBUG SETTING TRUE 3");
				// Set before opening the page, so closing it again ends in the option page kill
				// path.
				killFromOptionPage = true;
				
				Log.d("D", "INTENT OPTION PAGE CALLING 4");
				intentOptionPage(lastUrlFinal);
				break;
			
			// This case has no break, so after showing the addon it also runs all of case 40.
			case 6:
				myScrollView.mScroller.abortAnimation();
				showAddon((String) msg.obj);
			case 40:{
				
				// The left page number label is shown only on tablets at 90 or 270 degrees.
				if ((BrasaViaUtil.getOrientation() == 90 || BrasaViaUtil.getOrientation() == 270) && BrasaViaUtil.isTablet()){
					getInstance().pageNumberTextViewLeft.setVisibility(View.VISIBLE);
				}

			
				getInstance().browseButtonFunction();
				getInstance().removeViewsFromNewspaperFragment();
				Log.d("D", "searchPageClosedDebug with fitMode = "+fitMode);
				// Each pass flips fitMode and tells the page the matching xc_fitPage value, so the
				// Java flag and the script state must start in step.
				if (!fitMode){

					fitMode = true;
					executeJavascript("xc_fitPage=1;xc_fitPageWidthToggle();");

				}
				else{
					getInstance().fitMode = false;
					
	
					executeJavascript("xc_fitPage=0;xc_fitPageWidthToggle();");
				}

				break;
			}
			case 10:{

				DebugLog.log("D","OptionPageDebug NEWSMEM_CLOSED_OPTION_PAGE reached");
				
				
				// The JS bridge is marked dead first. A heartbeat reply from the page is then the
				// only thing that can show it is alive again.
				BrasaVia.javascriptExecDead = true;
				// Request a heartbeat
				executeJavascript("xc_send_heartbeat()");
								
				DebugLog.log("D","OptionPageDebug NEWSMEM_CLOSED_OPTION_PAGE after requesting heartbeat, scheduling death timer task");
				
				DebugLog.log("D","OptionPageDebug NEWSMEM_CLOSED_OPTION_PAGE after requesting heartbeat, after scheduling death timer task");
				
				break;
			}
			case 29:{
				Log.d("D","GETPUBRESULTS DEBUG CALLING HERE 987");
				finish();
				break;
			}
			case 31:{
				Hashtable<String, String> paramTable = BrasaViaUtil.getParams((String) msg.obj);
				String pageId = paramTable.get("pageId");
				String x = paramTable.get("x");
				String y = paramTable.get("y");
				String w = paramTable.get("w");
				String h = paramTable.get("h");
				String s = paramTable.get("scale");
				String s1 = paramTable.get("originalX");
				String s2 = paramTable.get("originalY");
				String href = paramTable.get("href");
				String wref = paramTable.get("wref");
				String icon = paramTable.get("icon");
				String extraURL = "local://xc_showExtra?pageid=" + pageId + "&extralinks=pointer," + x + "," + y + "," + w + "," + h + "," + wref + "," + href + ",'',"+icon+"";
				lastExtraURL = extraURL;
				Log.d("D","HandleExtra2 extraURL = "+extraURL);

				handleExtra2(extraURL);

				break;
			}
			case (28):{
				Hashtable<String, String> paramTable = BrasaViaUtil.getParams((String) msg.obj);
				String issue = paramTable.get("issue");
				int pageId = Integer.parseInt(paramTable.get("pageid"));
				String filename = paramTable.get("filename");
				String xmlid = paramTable.get("xmlid");
				String searchterm = paramTable.get("search");

				// Every value taken from msg.obj is quoted or checked before it is spliced into
				// the script, so quotes inside a search term cannot end the string early. The
				// pageid parameter must parse as an int or this case throws.
				String script = "javascript: xc_showArticleFromSearch(" + JSONObject.quote(issue) + "," + pageId + "," + JSONObject.quote(filename) + "," + toJsNumberOrString(xmlid) + "," + JSONObject.quote(searchterm) + ");";


				executeJavascript(script);

				break;

			}

			case (11):
			{

				// Any failure while building or showing the dialog is ignored, and the message has
				// no further effect.
				try{
					ProgressDialog pd = new ProgressDialog(myAppContext);

					pd.setIndeterminate(true);
					pd.setMessage(Translator.getInstance().loading);

					pd.show();


				} catch (Exception e){

				}
				break;
			}

			case (34):
			{
				Log.d("D","123654 ON CONFIG, SEARCH POPUP SHOWING = "+searchPopupIsShowing);
				// The flag is cleared before reopening, so openSearchPopup can set it again
				// without stacking popups.
				if (searchPopupIsShowing){
					searchPopupIsShowing  =false;
					openSearchPopup(lastLoadedUrlForSearch);

				}

				break;
			}
			case (8):
			{
				// msg.obj must be an integer in text form, or valueOf throws.
				clearPageViewsOnLowMemory(Integer.valueOf(msg.obj.toString()));

				break;
			}
			
			case (35):
			{
				Log.d("D","BUTTON FRAGMENT DEBUG with width = "+findViewById(R.id.buttonFragment).getMeasuredWidth());
				String toExec;
				if (BrasaViaUtil.getOrientation() != 90 && BrasaViaUtil.getOrientation() != 270)
				{
					// In portrait the page gets the web view's own measured size.
					toExec = "xc_configurationChanged(" + myWebView.getMeasuredWidth() + ", " + myWebView.getMeasuredHeight() + ", \"" + BrasaViaUtil.getOrientation() + "\");";
				}
				else{
					// In landscape the button bar width is added to the web view width
					toExec = "xc_configurationChanged(" + (myWebView.getMeasuredWidth() + findViewById(R.id.buttonFragment).getMeasuredWidth()) + ", " + myWebView.getMeasuredHeight() + ", \"" + BrasaViaUtil.getOrientation() + "\");";
				}
				DebugLog.log("D", toExec);
				executeJavascript(toExec);
				
				break;
			}

			case (39):
			{
				// changeVisibility runs only when a dismiss was scheduled. The flag is cleared
				// first, so a repeated message does nothing.
				if (dismissAlreadyScheduled){
					dismissAlreadyScheduled = false;
					try{
						getInstance().changeVisibility();
					}
					catch(Exception e){

					}
				}
				Log.d("D","CALLING SET_TIMEOUT_DISMISS AFTER 15 seconds");
				break;
			}
			
			case (36):{
				// The startup statistic is sent only when remp is set. The date is eight digits in
				// the order year, month, day.
				if (remp != null){
					DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
					Calendar cal = Calendar.getInstance();
					String script = "xc_statisticsStartup('startup','" + dateFormat.format(cal.getTime()) + "');";

					Log.d("D","NETMETRIX DEBUG xc_statistics CALLING xc_statisticsStartup with script = "+script);

					executeJavascript("xc_statisticsStartup('startup','" + dateFormat.format(cal.getTime()) + "');");
				}
				break;
			}
			case (38):
			{
				String computeviews = "computeViews1(" + screenWidth + "," + screenHeight + ");";
				
				String pl_showMode = "pl_showMode(eval('views.iphone_notext_portrait'));";		
				
				Log.d("D","ROTATION BUG PHONE DEBUG WITH computeviews = "+computeviews);
				Log.d("D","ROTATION BUG PHONE DEBUG WITH scriptToCall = "+pl_showMode);
				executeJavascript(computeviews + pl_showMode);
				
				break;
			}
			
			
			}

		}

	};

	boolean isScrolling = false;
	private int numPages = 6;
	private boolean debugMode = false;
	String addon = null;
	boolean zoomedFromUser = false;
	private int loadImgPointer = 0;
	public ProgressDialog _progressDialog = null;
	public boolean offline = false;
	boolean flag = false;
	String selectedItem = "";
	ArrayList<String> items = new ArrayList<String>();
	int itemIndex = 0;
	JSONArray savedIssues = null;


	/**
	 * Writes the value bare when it is an optional leading minus followed only by digits, so "42"
	 * gives 42 and "-7" gives -7. Anything else, including "-" alone, "4a" or an empty string, is
	 * passed through JSONObject.quote and becomes a JS string literal.
	 */
	private static String toJsNumberOrString(String value)
	{
		if (value == null || value.length() == 0)
		{
			return JSONObject.quote(value);
		}
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			// A '-' is accepted only at index 0 and only when more characters follow, so a lone
			// "-" never reaches the script unquoted.
			if (!(c >= '0' && c <= '9') && !(i == 0 && c == '-' && value.length() > 1))
			{
				return JSONObject.quote(value);
			}
		}
		return value;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){  
		
		// call the javascript to do this shit
		executeJavascript("optionPageAction('conn')");

		return true;

	}  
	
	
	public boolean twoFingerTap(int doc_X, int doc_Y)
	{
		DebugLog.log("D","touch twoFingerTap");
		// Converts a touch into page coordinates. With slotWidth 100, actualScale 2, scrollX 350
		// and doc_X 70: pageId = 420/200 = 2, x_ = (70 % 200)/2 = 35, and y_ is the scrolled Y
		// divided by the scale.
		int pageId = (int) ((myScrollView.getScrollX() + doc_X) / ((float) slotWidth * actualScale));
		int x_ = (int) ((doc_X % ((float) slotWidth * actualScale)) / actualScale);
		int y_ = (int) ((myScrollView.getScrollY() + doc_Y) / (float) actualScale);
		int doubleTruck = 1;
		// Touches past the last known page send nothing, but the method still returns true.
		if (pages.length > pageId)
		{
			// A "-1" entry is the right half of a double truck. The touch moves to the page before
			// it, and x is shifted by one slot width into that wider page.
			if (pages[pageId].equals("-1"))
			{
				pageId--;
				doubleTruck = 2;
				x_ = x_ + slotWidth;
			}
			else if (doubleTrucks[pageId])
			{
				doubleTruck = 2;
			}

			int clickedPageWidth = slotWidth * doubleTruck;
			int clickedPageHeight = pageHeight;

			// Page views are reused in a ring of numSlots ids, so page 8 with 6 slots maps to view
			// id 2. Its real size overrides the slot-based estimate when that view exists.
			PageView clickedPage = (PageView) findViewById( pageId % numSlots);

			if (clickedPage != null){
				clickedPageWidth = clickedPage.pageWidth;
				clickedPageHeight = clickedPage.pageHeight;
			}

			Log.d("D","TWOFINGERCLICKEDXY DEBUG 1 CALLING WITH  pages[pageId] = "+pages[pageId]);
			// pages[pageId] goes into the call unquoted, so entries must be valid JS literals such
			// as numbers.
			String clicked = "xc_twoFingerClickedXY(" + pages[pageId] + "," + (x_) + "," + y_ + "," + clickedPageWidth + ","
					+ clickedPageHeight + ",0)";

			executeJavascript(clicked);
		}
		return true;
	}

}
