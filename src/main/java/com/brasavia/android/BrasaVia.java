package com.brasavia.android;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.ToxicBakery.viewpager.transforms.FlipHorizontalTransformer;
import com.ToxicBakery.viewpager.transforms.FlipVerticalTransformer;
import com.ToxicBakery.viewpager.transforms.ForegroundToBackgroundTransformer;
import com.ToxicBakery.viewpager.transforms.RotateUpTransformer;
import com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer;
import com.ToxicBakery.viewpager.transforms.TabletTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.adobe.mobile.Analytics;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.brasavia.android.ModuleClasses.Advertisements.AdvertisementParser;
import com.brasavia.android.ModuleClasses.Advertisements.AdvertisementService;
import com.brasavia.android.ModuleClasses.Analytics.AnalyticsService;
import com.brasavia.android.ModuleClasses.ArticleMode.ArticleMode;
import com.brasavia.android.ModuleClasses.ArticleMode.Index;
import com.brasavia.android.ModuleClasses.BrowseMode.BrowseMode;
import com.brasavia.android.ModuleClasses.Database.DatabaseHandler;
import com.brasavia.android.ModuleClasses.MinimalEdition.MainView;
import com.brasavia.android.ModuleClasses.Object.ArticleModeFunctions;
import com.brasavia.android.ModuleClasses.Object.Editorial;
import com.brasavia.android.ModuleClasses.OptionPageMode.OptionPageModeOffline;
import com.brasavia.android.ModuleClasses.SearchMode.SearchModeOffline;
import com.brasavia.android.ModuleClasses.SharedFunctions;
import com.brasavia.android.ModuleClasses.ThumbnailMode.ThumbnailMode;
import com.brasavia.android.callback.ConfirmToJavascriptCallback;
import com.brasavia.android.callback.TaValidationErrorCallback;
import com.brasavia.android.database.ConfirmJsAfterDbIntegrity;
import com.brasavia.android.database.JavascriptDatabases;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.extra.ExtraGallery;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.BitmapUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.PrintDialogActivity;
import com.brasavia.android.util.StorageUtils;
import com.brasavia.android.util.TaskQueue;
import com.brasavia.android.util.UserSettings;
import com.brasavia.android.util.WebUtil;
import com.cocosw.bottomsheet.BottomSheet;
import com.comscore.analytics.comScore;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.koushikdutta.ion.Ion;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.MainActivity;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.SplashActivity;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Android News Memory BrasaVia App
 */
/**The BrasaVia activity. Here it swaps the fragment shown in the article area,
 * opening articles, indexes, thumbnails, offline option pages and search, plus page transforms, index icon graying, text drawn onto bitmaps, and favorites lookup and deletion.*/
/**
 * Main activity. It holds the current article position and adapter, the open or closed article
 * state, and the screen size used when views are recomputed after rotation.
 */
@SuppressWarnings("deprecation")
public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener{

	/**
	 * Each constant carries its own number, and the numbers run opposite to declaration order:
	 * NONE is 5 and BROWSE is 1. Code that compares states must use the stored value, not
	 * ordinal(), because ordinal() gives NONE 0 and BROWSE 4.
	 */
	public enum CURRENTSTATE{
		NONE(5),
		THUMB(4),
		SEARCH(3),
		ARTICLE(2),
		BROWSE(1);
		
		private final int state;
		
		CURRENTSTATE(int state){
			this.state = state;
		}
		
	}
	
	static final int BUFFER = 1024;

    // Network type codes.
	static final int NETWORK_3G = 1;
	static final int NETWORK_GPRS = 0;
	/**
	 * This is the value that network starts with below, so the connection type counts as unknown
	 * until something assigns it.
	 */
	static final int NETWORK_UNKNOWN = -1;
	static final int NETWORK_WIFI = 2;
	static final int SLOT_NUMBER = 6;
	static final int ZOOMED_MODE_SLOT_NUMBER = 3;
  static ImageButton scrollBackSectionButton; // press this to go back to the
                                              // top level of the TwoDGridView
                                              // from the section level

    AQuery aq;
    String articleContent;
    float border;
    private JavascriptDatabases database;
    Calendar dateOnPause;
    public String dataStorage;
	public RelativeLayout downloadButtonLayout; //layout holding the action bar download button
    public DownloadFileTask downloadFile;
    public ProgressBar editionProgressBar;
	public RelativeLayout editionProgressContainer;
    public ImageView fitImage;
    RelativeLayout grayContainer;
    //SETUP FIELDS
    public ImageView indexImage;
	// to handle all the touch events such as down-touch, move, up etc.
    MotionEvent lastEvent;
	public ImageView loadingImageView; //ImageView reference to our cloud status icon in the action bar
	public TextView loadingText; //TextView reference to our loading caption in the action bar
	public TextView loadingTextViewPercent; //TextView reference to our action bar loading percentage
	public String localStorage; //stores the local storage path
	File localTempFolder;
    public DatabaseHandler mDatabaseHandler;
    public Map<String, String> map;
    int midResHeight;
	// MidRes View
    RelativeLayout midResView;
    int midResWidth;
    
    GestureDetector myGestureDetector;
    RelativeLayout myLayout;
    ScaleGestureDetector myScaleGestureDetector;
    TwoDScrollView myScrollView;
	BitmapFactory.Options myBitmapOptions;
	public BrasaViaWebViewClient myWebViewClient;
    WebViewScrollHandler myWebViewScrollHandler;
    public ImageView nextImage;
	Intent optionPageIntent;
	String pSetup;
    public TextView pageNumberTextViewLeft;
	public TextView pageNumberTextViewRight; //TextView showing the page number on the right
	public SharedPreferences prefs;
	public ImageView prevImage;
    ImageButton scrollBackPageButton;
    ImageButton scrollForwardPageButton;
    ImageButton scrollForwardSectionButton;
    public ImageView searchImage;
    String serverName;
    ImageView splashImg;
    ProgressBar splashProgress;
    public WebView splashWebview;
	SqlHandler sqlHandler;
	private float startX; // to record the initial X-position of finger touch
	private float startY; // to record the initial Y-position of finger touch
    public ImageView thumbnailImage;
	/**
	 * Google analytics object.
	 */
    public GoogleAnalyticsTracker tracker;
	// Quadevia Tracker
    public GoogleAnalyticsTracker trackerQuadevia;
	public ImageView upImage;
	String webAppUrl;
	boolean didSplashShow = false;
	boolean comingFromShowPointer = false;
	// Netmetrix tracking flags
	boolean trackNetMetrix = true;
	boolean trackAnalyticsScroll = true;
	String netmetrixStartupTrack = "";
	boolean TTSInitializedCorrectly = false;
	public int pageShowed = 0;
	int lastPageShowed = 0;
	public String statusOfPopup = "gone";
	public String whichButtonClicked = "gone";
	/**
	 * Google Analytics account.
	 */
	public String UA = null;
	/**
	 * Quadevia Google Analytics account.
	 */
	public String UAQuadevia = null;
	/**
	 * Google Analytics Breakout Key.
	 */
	public String gaBreakout = null;
	/**
	 * remp account.
	 */
	String remp = null;
	/**
	 * adobe analytics account, if null it is assumed disabled.
	 */
	String adobeAnalyticsRSID = null;
	/**
	 * adobe analytics contextData props list template.
	 */
	String adobeAnalyticsPropsList = null;
	Boolean comScoreEnabled = false;
	/**
	 * This always holds three slots, each starting as an empty string rather than null, so it can
	 * be read or compared before anything is stored.
	 */
	/**
	 * Labels of the three most recently tracked pages.
	 */
	public String[] visited = {"", "", ""};
	public boolean connectionSlow = true;
	public boolean forceHighResLoad = false;
	public int holdCounter = 2000;
	public String lastExtraURL = "";
	boolean loadFullPageOnce = true;
	public boolean returnToRSS = false;
	int positionOnScrollbar = 0;
	boolean sliderEnabled = false;
	String colorForSlider = "";
	private String behaviour;
	boolean comingFromBackSectionButton = false;
	boolean comingFromForwardSectionButton = false;
	String version = "";
	String alertTitle = "";
	String confirmTitle = "";
	String confirmCallback = "";
	/**
	 * These start as empty arrays instead of null, so length checks and loops are safe before any
	 * page data is filled in.
	 */
	/**
	 * String list of available pages.
	 */
	String[] pages = new String[0];
	public boolean[] doubleTrucks = new boolean[0];
	public int amountOfDoubleTrucks;
	public boolean hideBackButtons = false;
	boolean searchPopupIsShowing = false;
	float scale = 1.0f;
	/**
	 * Real scale used to calculate if current scale is at minimum.
	 */
	public float actualScale = 1.0f;
	/**
	 * Scaling is kept between these two bounds, from 0.6 to 15.0, while scale and actualScale both
	 * start at 1.0 inside that range.
	 */
	/**
	 * Real minimum scale.
	 */
	float minimumScale = 0.6f;
	float maximumScale = 15.0f;
	/**
	 * This is a literal 6 that matches SLOT_NUMBER but is not tied to it, so changing the constant
	 * leaves this start value unchanged.
	 */
	int numSlots = 6;
	public int pageWidth = 40;
	/**
	 * This is copied once when the object is built, so it starts at 40. Later changes to pageWidth
	 * do not update it.
	 */
	int slotWidth = pageWidth;
	public int pageHeight = 60;
	int pageViewed = -1;
	int topLeftPagePhone = 0;
	int numberPagesToShow = 1;
	float textGraph = 1.0f;
	float zoomForHR = 1.6f;
	boolean isScaling = false;
	boolean pagingEnabled = true;
	boolean fitPage = false;
	boolean indexLoaded = false;
	boolean appStarted = false;
	public boolean online = true;
	/**
	 * This starts as -1, the same value as NETWORK_UNKNOWN.
	 */
	public int network = -1;
	float oldscale = 1.0f;
	/**
	 * Hashtable synchronizes each single call, but it rejects null keys and null values with a
	 * NullPointerException.
	 */
	// Misc
	Hashtable<String, Integer> translateId = new Hashtable<String, Integer>();
	boolean twoFingerTap = false;
	/**
	 * Default application parameters.
	 */
	public Hashtable<String, String> defaultParams = null;
	public StartupViewController myStartupViewController = null;
	/**
	 * There are exactly two queues here, so only indices 0 and 1 are valid.
	 */
	TaskQueue[] myTaskQueue = {new TaskQueue(), new TaskQueue()};
	TaskQueue hrQueue = new TaskQueue();
	TaskQueue midQueueT = new TaskQueue();
	TaskQueue midQueueG = new TaskQueue();
	TaskQueue lowQueue = new TaskQueue();
	/**
	 * Queue running the analytics tracking tasks in the background.
	 */
	TaskQueue backgroundQueue = new TaskQueue();
	int x_focus = 0;
	int y_focus = 0;
	public ProgressBarViewController myAppProgressBarViewController;
    IssueProgressBarViewController myIssueProgressBarViewController;
    
    // Global screen sizes.
    public int screenHeight = 0;
    public int screenWidth = 0;
    Object token = null;
    int screenSize = 0;
    SeekBarViewController mySeekBarViewController;
    StartupViewControllerLandscape myStartupViewControllerLandscape;
    StartupViewControllerPortrait myStartupViewControllerPortrait;
    
    //Javascript Functionality
	public static WebView myWebView;
	public static Context myAppContext2;
    
    public static String localDirectoryForPages;
    
    public static String userAgent;
    
    public Context myAppContext;
    
	private int numPages = 6;
	private boolean debugMode = false;
	String addon = null;
	boolean zoomedFromUser = false;
	private int loadImgPointer = 0;
	
	public UserSettings userSettings;
	public UserSettings optionPageUserSettings;
	
	final float resize = .8f;
	public String applicationId = "";
	Boolean disableScrollButtons = false;
	public Boolean atOtherSide = false;
	private Boolean disableSplash = false;
	public Boolean killFromOptionPage = true;
	Boolean iabEnabled = false;
	String iabPublicKey = "";
	public Boolean wegenerMediaApp = false;
	// Broadcast receiver scans for changes to the
	// network status
	BroadcastReceiver networkListener = null;
	public boolean haltJSConfirm = false;
	HighlightColor  highlightColor =  null; 
	SplashAd mySplashAd = null;
	public SharedPreferences brasaViaSharedPreferences;
	public boolean startingActivity = false;
	public LinkedList<String> zippedImagesDownloadQueue;
	public LinkedList<String> multiZippedImagesDownloadQueue;
	Thread downloadQueueThread;
	public boolean shareDialogOpen = false;
	public ArrayList<DownloadFileTask> multizipTasks = new ArrayList<DownloadFileTask>();
	public boolean dontAllowClosingOfOptionPage = false;
	//stores the page number to scroll to 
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
	public int mCurrentPositionInArticleArray = 0;
	public int mCurrentAdapterInArticleMode = -1;
	
	public ProgressDialog _progressDialog = null;

    //Current State
	public CURRENTSTATE currentState = CURRENTSTATE.BROWSE;
	public boolean justRotatedScreenResizeBug = false;
	public boolean dismissAlreadyScheduled = false;
	int webViewWidth = 0;
	int webViewHeight = 0;
    /**
     * This is final, so the Handler bound here in the constructor stays the same for the life of
     * the activity.
     */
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
    
    /**
     * This single static reference is shared by all instances and outlives any one of them until
     * it is overwritten.
     */
    private static BrasaVia instance=null;
    
    RelativeLayout adsView;

    /**
     * The name ties this to 300 units, and 300 × 1024 = 307200, so this value is one above that
     * product. Comparisons need BigInteger.compareTo, not ==.
     */
    private static final BigInteger INTERNAL_MEMORY_300mB_THRESHOLD = new BigInteger("307201");
    static TextToSpeech textToSpeech = null;
    /**
     * This is fixed when the class loads, taken from the running device's API level turned into a
     * string, for example "21".
     */
    public static final String BUILD_VERSION = String.valueOf(Build.VERSION.SDK_INT);
    public static boolean hasPageTextPDF=false;
    public static boolean useMBitmapCorrection = false;
    public static boolean onButtonHideRefresh=true;
  public static String issueDbPath = ""; // path to the database information
                                         // for this issue

    static boolean didJustFinishPinching = false;
    /**
     * A value of -1 marks the count as not yet known, so it must not be used as a real page count
     * before it is set.
     */
  static int numOfPagesInDb = -1; // the number of pages in the issue; -2 if
                                  // it could not be determined
  static View popupLayout = null; // the thumbnail popup, closed when the pages
                                  // are reloaded or the layout changes
    static View searchPopupLayout = null;
    
    static String lastLoadedUrlForSearch="";
    
	public static boolean isUserCurrentlyTouchingTheScreen = false;
    
  public static String dbToLoadFrom = ""; // database to load the pages from,
                                          // empty to use the issue database
	
  static boolean popupIsShowing = false; // true if the popup is showing
	
	public static float Zoom_For_HR_Final = 1f;
	
	public static float screenDensity = 0;
	
	public boolean offline = false;
	boolean flag = false;
	String selectedItem = "";
	ArrayList<String> items = new ArrayList<String>();
	int itemIndex = 0;
	JSONArray savedIssues = null;
	
	static float downX = 0;
	static float downY = 0;
	
	public static boolean reloadFromOption = true;
	public static boolean onButtonHideRefresh2 = true;
	
	public static boolean javascriptExecDead=false;
	
	public static boolean splashAdShown=false;
	
	
    /**
     * These static maps are not created here and start as null, so they must be assigned before
     * any get or put.
     */
  static HashMap<Integer, Integer> pageNumbers = null; // key is pageID, value
                                                       // is the actual number
                                                       // of the page (shown to
                                                       // the user)
    ArrayList<String> pageIds;
    ArrayList<String> pageNumbersString;
  static HashMap<Integer, String> pageNames = null; // key is pageID, value is
                                                    // section (retrieved from
                                                    // database)
    public HashMap<String, String> pItemsId = new HashMap<String, String> ();
    
    public ImageView browseImage;
    public ImageView calendarImage;
	public String currentIssuePath; // holds the current newspaper's issue path
    LinearLayout buttonBarContainer;

    // Button bar and menu layouts.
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
    
	int buttonHighlightColor = 0;
	int defaultButtonHighlightColor = 0;
	/**
	 * boolean which determines whether or not the highlighting is enabled on all the buttons.
	 */
	boolean enableHighlighting = false;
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
		// and doc_X 70: pageId = 420/200 = 2, x_ = (420 % 200)/2 = 10, and y_ is the scrolled Y
		// divided by the scale.
		int pageId = (int) ((myScrollView.getScrollX() + doc_X) / ((float) slotWidth * actualScale));
		int x_ = (int) (((myScrollView.getScrollX() + doc_X) % ((float) slotWidth * actualScale)) / actualScale);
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

	public void checkFullPage() {
		for (int x = midResView.getChildCount(); x >= 0; x--) {
			if (midResView.getChildAt(x) instanceof PageView) {
				PageView pageView = (PageView) midResView.getChildAt(x);
				if (pageView != null) {
					// Pages switch to full-page mode only when zoomed past zoomForHR (1.6 by
					// default) and switch back once the zoom drops to or below it.
					if (actualScale > zoomForHR) {
						if (!pageView.isFullPage) {
							pageView.setFullPage(true);
						} else {
							Log.d("D", "FULLPAGEDEBUG 1");
							pageView.handleFullPage(null);
						}
					} else {
						if (pageView.isFullPage) {
							pageView.setFullPage(false);
						}
					}
				}
			}
		}
		// A message with what 0 is queued half a second later so the main-thread handler can act
		// after the full-page state has settled.
		sendMainThreadMessageDelayed(0, 500, null);
	}

	public void setScale(float _scale) {
		DebugLog.log("D", "myScrollView.getWidth()e " + myScrollView.getWidth() + " " + myScrollView.getMeasuredWidth());
		DebugLog.log("D", "myScrollView scaleToSet " + _scale);
		Log.d("D", "setMidResBorder debug calling here 1");
		setMidResBorder();
		DebugLog.log("D", "slotWidth: " + slotWidth);
		// The container width is all slots laid side by side at the new scale, so scroll offsets
		// divided by slotWidth * scale map back to page indices.
		midResView.setLayoutParams(new FrameLayout.LayoutParams((int) (pages.length * slotWidth * _scale), (int) (pageHeight * _scale)));
		for (int x = midResView.getChildCount(); x >= 0; x--) {
			PageView pageView = (PageView) midResView.getChildAt(x);
			if (pageView != null) {
				pageView.setScale(_scale);
			}
		}

		// Paging stays on only while the scale is below minimumScale + 0.1. Example: with
		// minimumScale 0.6, a scale of 0.65 keeps paging and 0.75 turns it off.
		if (minimumScale  > _scale - .1) {
			pagingEnabled = true;
		} else {
			pagingEnabled = false;
		}
		Log.d("D", "PAGE HIDING DEBUG WITH VARIABLES = " + _scale + " " + actualScale + " " + minimumScale);
		// The page script receives actualScale, not the argument, so actualScale is expected to be
		// set before this call when both should match.
		executeJavascript("xc_zoomed(" + actualScale + "," + minimumScale + ",false,false)");
		checkFullPage();
	}

	public void fling(final int finalX, final long time) {
		DebugLog.log("D", "finalX: " + finalX);
		pageDisplayed = getActualPageId(finalX);
		Log.d("D", "pageDisplayedDebug setting here 1 to "+pageDisplayed);
		Log.d("D", "pageDisplayedDebug setting here 1 x and actualID "+finalX+" "+getActualPageIdFloat(finalX));
		Log.d("D", "SHOW SLOTS AT CALLING HERE 1 with page id = " + pageDisplayed);
		showSlotsAt(pageDisplayed);
		Log.d("D", "pageShowed debug calling here 1");
		pageShowed(finalX + myScrollView.getWidth() / 2);
		sendMainThreadMessageDelayed(1, (int)time, null);
	}
	private int getActualPageId(int finalX) {
		int pageDisplayed = 0;
		if (numberPagesToShow == 2) {
			// With two pages on screen, a quarter of the view width is added instead of half, so
			// the page index follows the left page of the pair rather than the one under the
			// centre.
			pageDisplayed = (int) ((finalX + myScrollView.getWidth() / 4) / (slotWidth * actualScale));
		} else {
			// Half the view width is added so the page index is the slot under the screen centre.
			// Example: x 900, width 600, slotWidth 500, scale 1 gives 1200 / 500 = page 2.
			pageDisplayed = (int) ((finalX + myScrollView.getWidth() / 2) / (slotWidth * actualScale));
		}
		return pageDisplayed;
	}
	private float getActualPageIdFloat(int finalX) {
		float pageDisplayed = 0;
		if (finalX == 0) {
			pageDisplayed = 0;
		} else {
			// Same centre-based formula as the single-page case, but kept as a float so the
			// fractional position within a slot stays visible.
			pageDisplayed = (float) ((finalX + myScrollView.getWidth() / 2) / (slotWidth * actualScale));
		}
		
		Log.d("D", "pageDisplayedDebug with x formula 1 = "+(int) ((finalX + myScrollView.getWidth() / 2) / (slotWidth * actualScale)));
		Log.d("D", "pageDisplayedDebug with x formula 2 = "+(int) ((finalX + myScrollView.getWidth() / 4) / (slotWidth * actualScale)));
		return pageDisplayed;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		lastEvent = event;
		boolean rc = false;
		myScaleGestureDetector.onTouchEvent(event);
		myGestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			isUserCurrentlyTouchingTheScreen = false;
		}
		// This branch runs on finger up, or on any event once a long hold has set
		// forceHighResLoad.
		if (event.getAction() == MotionEvent.ACTION_UP || forceHighResLoad) {
			int actualX = (int) event.getX(0);
			// The tapped page index is the absolute content x (scroll plus touch) divided by the
			// scaled slot width. Example: scroll 2000, touch 400, slotWidth 600, scale 2 gives
			// 2400 / 1200 = page 2.
			int pageId = (int) ((myScrollView.getScrollX() + actualX) / (slotWidth * actualScale));
			if (!isScrolling) {
				int y = (int) event.getY(0);
				// actualX becomes the tap's offset inside its page slot, divided by the scale to
				// get unscaled page coordinates. Example: slotWidth 600, scale 2, scroll 1200 and
				// touch 300 give 1500 % 1200 = 300, then 150.
				actualX = (int) (((myScrollView.getScrollX() + actualX) % (slotWidth * actualScale)) / actualScale);
				// The y value adds the vertical scroll offset before unscaling, so it is measured
				// from the top of the page, not the screen.
				y = (int) ((myScrollView.getScrollY() + y) / actualScale);
				if (pages.length > pageId) {
					Log.d("D", "TWOFINGERCLICKEDXY DEBUG 2 CALLING WITH pages[pageId] = " + pages[pageId]);
					Log.d("D", "TWOFINGERCLICKEDXY DEBUG 2 CALLING WITH pageId = " + pageId);
					Log.d("D", "pageLoader debug in setting justOpenedArticle = true");
					// A tap opens an article unless it was part of a double tap, in which case
					// both flags are cleared.
					justOpenedArticle = true;
					if (justDoubleTapped) {
						justOpenedArticle = false;
						justDoubleTapped = false;
					}
					final String clicked = "xc_twoFingerClickedXY(" + pages[pageId] + "," + actualX + "," + y + "," + slotWidth + "," + pageHeight + ",0)";
					DebugLog.log("D", clicked);
					try {
						Thread.sleep(100);
					} catch (Exception ex) {
						DebugLog.log("D", ex.getMessage());
					}
				}
			}
			isScrolling = false;
			sendMainThreadMessageDelayed(1, 500, null);
			showSlotsAt(pageId);
			forceHighResLoad = false;
			if (event.getAction() == MotionEvent.ACTION_UP) {
				holdCounter = 2000;
			}
		} else {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				DebugLog.log("D", "getTouchMajor " + event.toString());
				// A move counts as scrolling only after the finger travels more than 10 pixels on
				// either axis from the down point; the script hook fires once, on the first such
				// move.
				if (Math.max(Math.abs(startX - event.getX()), Math.abs(startY - event.getY())) > 10) {
					if (!isScrolling) {
						String callToExecute = "xc_scrollViewWillBeginDragging()";
						DebugLog.log("D", callToExecute);
						executeJavascript(callToExecute);
					}
					isScrolling = true;
				}
				twoFingerTap = false;
				// Holding longer than holdCounter forces a high-resolution load on the next event;
				// the threshold then grows by 500 ms so a long hold triggers again every half
				// second. It is reset to 2000 on finger up.
				if ((event.getEventTime() - event.getDownTime()) > holdCounter) {
					holdCounter = holdCounter + 500;
					forceHighResLoad = true;
				}
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startX = event.getX();
					startY = event.getY();
					isUserCurrentlyTouchingTheScreen = true;
				} else {
					if (event.getAction() == 261 && event.getPointerCount() == 2) { // 261 is ACTION_POINTER_2_DOWN
						float x0 = event.getX(0);
						float x1 = event.getX(1);
						
						float y0 = event.getY(0);
						float y1 = event.getY(1);
						float distanceX = Math.abs(x1 - x0);
						float distanceY = Math.abs(y1 - y0);
						float distance = (float) Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));
						
						
						Log.d("D", "12354687952446 DISTANCE = " + distance + " and 200 * screen density = " + (100.0f * screenDensity)+" and isScaling = "+isScaling+" and isScrolling = "+isScrolling);
						
						// Two fingers landing less than 200 density-scaled pixels apart are
						// treated as a two-finger tap; the focus is the midpoint between them.
						if (distance < 200 * screenDensity) {
							
							twoFingerTap = true;
							// Subtracting half the distance from the larger coordinate gives the
							// midpoint of the two pointers.
							if (x1 > x0) {
								x_focus = (int) (x1 - .5 * distanceX);
							} else {
								x_focus = (int) (x0 - .5 * distanceX);
							}
							
							if (y1 > y0) {
								y_focus = (int) (y1 - .5 * distanceY);
							} else {
								y_focus = (int) (y0 - .5 * distanceY);
							}
							
						}
					} else {
						// RELEASING MULTIPLE POINTERS
						if (event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == 262) { //262 is ACTION_POINTER_2_UP
							
							// process the two finger tap; it is not a double tap but its own routine
							if (twoFingerTap) {
								twoFingerTap(x_focus, y_focus);
								twoFingerTap = false;
							}
						}
					}
				}
			}
		}
		return rc;
	}
	/**
	 * Messages come from the shared pool and are handled by mainViewThreadHandler after the delay;
	 * the what code selects the action.
	 */
	public void sendMainThreadMessageDelayed(int what, int timeMillis, Object message) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = message;
		mainViewThreadHandler.sendMessageDelayed(msg, timeMillis);
	}
	public void sendMainThreadMessage(int what, Object message) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = message;
		mainViewThreadHandler.sendMessage(msg);
	}
	public void hideBackButtons() {
		if (hideBackButtons) {
			BrasaVia.scrollBackSectionButton.setVisibility(View.INVISIBLE);
			scrollBackPageButton.setVisibility(View.INVISIBLE);
			Log.d("D", "123456789654321 setting invisible back 7");
		} else {
			BrasaVia.scrollBackSectionButton.setVisibility(View.VISIBLE);
			scrollBackPageButton.setVisibility(View.VISIBLE);
			Log.d("D", "123456789654321 setting visible back 7");
		}
	}
	public void showBackButtons() {
		if (!hideBackButtons) {
			BrasaVia.scrollBackSectionButton.setVisibility(View.VISIBLE);
			scrollBackPageButton.setVisibility(View.VISIBLE);
			Log.d("D", "123456789654321 setting visible back 1");
		} else {
			BrasaVia.scrollBackSectionButton.setVisibility(View.INVISIBLE);
			scrollBackPageButton.setVisibility(View.INVISIBLE);
			Log.d("D", "123456789654321 setting invisible back 1");
		}
	}
	public void showSlotsAt(final int pageId) {
		Log.d("D", "1010101 sendPathToGoogleAnalytics showSlotsAt debug 1 with pageViewed = " + pageViewed + " and PageId = " + pageId + " and lastPageShowed = " + lastPageShowed + " and pageshowed = " + pageShowed);
		int pageViewerTemp = pageViewed;
		int pageViewedTemp = pageShowed;
		// Analytics and full-page checks run only when the page actually changes, so repeated
		// calls for the same page are ignored.
		if (pageViewed != pageId) {
			Log.d("D", "1010101 sendPathToGoogleAnalytics showSlotsAt 2");
			pageViewed = pageId;
			Log.d("D", "PAGEVIEWED DEBUG 2 SETTING PAGEVIEWED = " + pageViewed);
			DebugLog.log("D", "scrollBackSectionButtonClicked setting pageviewed =" + pageViewed);
			Log.d("D", "PAGEVIEWD DEBUG 1 PAGEVIEWED = " + pageViewed);
			checkFullPage();
			// Analytics account ids are reloaded from defaultParams whenever either one is missing
			// or empty.
			if (UA == null || UA.equals("") || UAQuadevia == null || UAQuadevia.equals("")) {
				Log.d("D", "1010101 sendPathToGoogleAnalytics showSlotsAt 3");
				UA = defaultParams.get("googleAnalyticsAccount");
				UAQuadevia = defaultParams.get("googleAnalyticsAccountQuadevia");
			}
			// Pages outside the pages array are never reported.
			if ((UA != null || remp != null || comScoreEnabled) && Integer.valueOf(pageId) >= 0 && Integer.valueOf(pageId) < pages.length) {
				Log.d("D", "1010101 sendPathToGoogleAnalytics showSlotsAt 4");
				Thread t = new Thread() {
					@Override
					public void run() {
						Log.d("D", "1010101 sendPathToGoogleAnalytics showSlotsAt 5");
						BrasaVia.this.sendPathToGoogleAnalytics(pageId);
					}
				};
				// Reporting is handed to the background queue so that no network work runs on the
				// touch path.
				backgroundQueue.addTask(t);
			}
			lastPageShowed = pageShowed;
			Log.d("D", "123456789987654321 in showslotsat setting pageShowed = " + pageShowed + " and lastPageShowed = " + lastPageShowed + " and numPages = " + numPages);
		}
		Log.d("D", "123456789987654321123 in showslotsat setting pageShowed = " + pageShowed + " and lastPageShowed = " + lastPageShowed + " and numPages = " + numPages + " and hidebackbuttons = " + hideBackButtons);

		// Forward buttons hide on the last page.
		if (pageViewed + 1 >= pages.length) {
			scrollForwardPageButton.setVisibility(View.INVISIBLE);
			scrollForwardSectionButton.setVisibility(View.INVISIBLE);
			Log.d("D", "sectionButtonDebug setting forward buttons to invisible 5");
		} else {
			scrollForwardPageButton.setVisibility(View.VISIBLE);
			scrollForwardSectionButton.setVisibility(View.VISIBLE);
			Log.d("D", "sectionButtonDebug setting forward buttons to visible 6");
		}

		if (pageShowed > 0 && hideBackButtons == false) {
			BrasaVia.scrollBackSectionButton.setVisibility(View.VISIBLE);
			scrollBackPageButton.setVisibility(View.VISIBLE);
			Log.d("D", "123456789654321 setting visible back 2");
		} else {
			BrasaVia.scrollBackSectionButton.setVisibility(View.INVISIBLE);
			scrollBackPageButton.setVisibility(View.INVISIBLE);
			Log.d("D", "123456789654321 setting invisible back 2");
		}
		// The drawn range is centred on pageId and clamped to the array bounds. Example: pageId 1,
		// numPages 4 gives start 0 (clamped from -1) and end 4.
		int start = pageId - numPages / 2;
		if (start < 0) {
			start = 0;
		}
		int end = start + numPages;
		if (pages != null) {
			if (end >= pages.length) {
				end = pages.length;
			}
		}
		// Drawing is skipped during a pinch so pages are not rendered at an intermediate scale.
		if (!isScaling) {
			for (int toDraw = start; toDraw < end; toDraw++) {
				drawPage(toDraw);
			}
		}
		if (pages.length > 0) {
			// Seek bar progress is on a 0 to 1000 scale. Example: page 5 of 20 gives 250.
			mySeekBarViewController.setProgress(pageId * 1000 / pages.length);
		}
	}
	public void updatePageInfoNew(int pageId) {
		// Page numbers come from SharedVariables.editorialsHash, keyed "0," + page index.
		// The shown page number is preferred over the plain page number when it is set.
		String whatWasDisplayedOnLeft = "";
		try {
			Log.d("D", "updatePageInfoDebug LEFT with pageId = " + pageId);
			Log.d("D", "updatePageInfoDebug LEFT with pages[pageId] = " + pages[pageId]);
			// A "-1" entry marks the blank right half of a spread; the left number is then the
			// previous page's number plus one.
			if ("-1".equals(pages[pageId])) {
				// ONLY NECESSARY TO DISPLAY LEFT SIDE
				// GET FROM PRIOR ONE (WHICH IS NOT BLANK)
				int indexInPagesArray = Integer.parseInt(pages[pageId-1]);
				Editorial leftPage = SharedVariables.editorialsHash.get("0," + indexInPagesArray);
				String toDisplay;
				if (leftPage.getShownPage() != null && !leftPage.getShownPage().equals("")) {
					toDisplay = (String) leftPage.getShownPage();
				}else{
					toDisplay = (String) leftPage.getPage();
				}
				// The shown page must parse as an integer here; otherwise the catch clears the
				// left label.
				int x = Integer.parseInt(toDisplay);
				toDisplay = normalizePage(""+(x+ 1));
				pageNumberTextViewLeft.setText(toDisplay);
				
			} else {
				// PREPARE FOR RIGHT SIDE TOO
				int indexInPagesArray = Integer.parseInt(pages[pageId]);
				Log.d("D", "updatePageInfoDebug LEFT with indexInPagesArray = " + indexInPagesArray);
				Editorial leftPage = SharedVariables.editorialsHash.get("0,"+indexInPagesArray);
				String toDisplay;
				if (leftPage.getShownPage() != null && !leftPage.getShownPage().equals("")) {
					toDisplay = (String) leftPage.getShownPage();
					toDisplay = normalizePage(toDisplay);
					pageNumberTextViewLeft.setText(toDisplay);
				}else{
					toDisplay = (String) leftPage.getPage();
					toDisplay = normalizePage(toDisplay);
					pageNumberTextViewLeft.setText(toDisplay);
				}
				whatWasDisplayedOnLeft = toDisplay;
			}

		} catch (Exception ex) {
			Log.d("D", "updatePageInfoDebug LEFT with exception = " + ex.getMessage());
			pageNumberTextViewLeft.setText("");
		}

		try {
			// The right page is looked up as the next index after the left page.
			int indexInPagesArray = Integer.parseInt(pages[pageId])+1;
			
			Log.d("D", "updatePageInfoDebug RIGHT with doubleTrucks[pageId] = " + doubleTrucks[pageId]);
			
			Log.d("D", "updatePageInfoDebug RIGHT with pageId = " + pageId);
			Log.d("D", "updatePageInfoDebug RIGHT with pages[pageId] = " + pages[pageId]);
			Log.d("D", "updatePageInfoDebug RIGHT with indexInPagesArray = " + indexInPagesArray);
			// For a double truck the right number is the left number plus one; if the left side
			// produced nothing, the right label is left unchanged.
			if (doubleTrucks[pageId] == true) {
				
				if (!whatWasDisplayedOnLeft.equals("")) {
					
					// BOUND TO BE JUST ADD 1 TO PAGE
					try {
						Log.d("D", "updatePageInfoDebug RIGHT with whatWasDisplayedOnLeft = " + whatWasDisplayedOnLeft);
						int x = Integer.parseInt(whatWasDisplayedOnLeft);
						String toDisplay = normalizePage(""+(x + 1));
						pageNumberTextViewRight.setText(toDisplay);
					} catch (Exception ex) {
						Log.d("D", "updatePageInfoDebug RIGHT with Exception for parsing int = " + ex.getMessage());
						pageNumberTextViewRight.setText("");
					}
					
				}
			} else {
				// OK TO USE REGULAR
				Editorial rightPage = SharedVariables.editorialsHash.get("0,"+indexInPagesArray);

				String toDisplay;
				if (rightPage.getShownPage() != null && !rightPage.getShownPage().equals("")) {
					toDisplay = (String) rightPage.getShownPage();
					toDisplay = normalizePage(toDisplay);
					pageNumberTextViewRight.setText(toDisplay);
				}else{
					toDisplay = rightPage.getPage();
					toDisplay = normalizePage(toDisplay);
					pageNumberTextViewRight.setText(toDisplay);
				}
				
			}
		} catch (Exception ex) {
			Log.d("D", "updatePageInfoDebug RIGHT with exception = " + ex.getMessage());
			pageNumberTextViewRight.setText("");
		}
	}
	
	// DISPLAYS / UPDATES PAGE NUMBER BLACKBIRD INFO WHEN APPROPRIATE //
	
	public void updatePageInfo(int pageId) {
		
		try {
		
			int oldPageId = pageId;
			
			if (BrasaViaUtil.getOrientation() != 0 && BrasaViaUtil.getOrientation() != 180)
			if (BrasaViaUtil.isTablet())
			if (!fitMode) {
				if (numberPagesToShow == 1) {
					pageId++;
				}
			}
					
			// reduce pageId by the number of double-truck pages before it
			
			Log.d("D","updatePageInfoDebug oldPageId = " + oldPageId);
			
			amountOfDoubleTrucks = 0;
			// Only double trucks strictly before the previous page are counted; index oldPageId-1
			// itself is excluded. For example, with oldPageId 5 and doubleTrucks true at 1 and 3,
			// the count is 2, so pageId 5 becomes 3 (or 6 becomes 4 when it was bumped first).
			for (int i=0;i<oldPageId-1;i++) {
				Log.d("D","updatePageInfoDebug i = " + i + " doubleTrucks[i] = " + doubleTrucks[i]);
				if (doubleTrucks[i]) {
					amountOfDoubleTrucks++;
				}
			}
			
			pageId = pageId - amountOfDoubleTrucks;
			
			// A FEW MORE DEBUG LINES
			
				Log.d("D","updatePageInfoDebug amountOfDoubleTrucks = " + amountOfDoubleTrucks);
				Log.d("D","updatePageInfoDebug pageId - amountOfDoubleTrucks = " + pageId);
			
			// If more double trucks than pages were subtracted, the unadjusted id is used, so
			// lookups never use a zero or negative key.
			if (pageId <= 0)
				pageId = oldPageId;
	
			String correctPage = "";
			Editorial leftPage;
	
			// The left page is looked up through the pages[] mapping unless this is a landscape
			// tablet showing two pages, which uses the adjusted id directly. This indexes
			// pages[oldPageId], so oldPageId must be below pages.length or the whole update is
			// skipped.
			if (BrasaViaUtil.getOrientation() != 0 && BrasaViaUtil.getOrientation() != 180
					|| !BrasaViaUtil.isTablet() || numberPagesToShow != 2)
				leftPage = SharedVariables.editorialsHash.get("0"+ "," + pages[oldPageId]);
			else
				leftPage = SharedVariables.editorialsHash.get("0"+ "," + pageId);
						
			Editorial leftPageOffset = SharedVariables.editorialsHash.get("0"+ "," + oldPageId);
			
			// FIND CORRECT PAGE (handles offsets in page number data due to double truck logic) ///////
			
			if (leftPage != null) {
				if (leftPage.getShownPage() != null && !leftPage.getShownPage().equals("")) {
					correctPage = leftPage.getShownPage();
				}
				else {  // if no shownPage value use getPage:
					correctPage = leftPage.getPage();
				}
			}
			else if (pages[oldPageId].equals("-1")) {
				correctPage = (oldPageId + 1) + "";
			}
			else if (leftPageOffset != null) {
				if (leftPageOffset.getShownPage() != null && !leftPageOffset.getShownPage().equals("")) {
					correctPage = leftPageOffset.getShownPage();
				}
				else {
					correctPage = leftPageOffset.getPage();
				}
			}
			
			// This runs after the offset fallback, so page 1's label overrides it whenever pageId
			// is 0.
			if (pageId == 0) {
				Editorial firstPage = SharedVariables.editorialsHash.get("0"+ "," + 1);
				if (firstPage != null) {
					if (firstPage.getShownPage() != null && !firstPage.getShownPage().equals(""))
						correctPage = firstPage.getShownPage();
						else
							correctPage = firstPage.getPage();
				}
			}
			
			Log.d("D","updatePageInfoDebug getOrientation = " + BrasaViaUtil.getOrientation());
			Log.d("D","updatePageInfoDebug isTablet = " + BrasaViaUtil.isTablet());
			Log.d("D","updatePageInfoDebug fitMode = " + fitMode);
			Log.d("D","updatePageInfoDebug numberPagesToShow = " + numberPagesToShow);
			
			// Landscape tablets outside fit mode always take their label from the adjusted id,
			// overriding everything chosen above, whenever that editorial exists.
			if (BrasaViaUtil.getOrientation() != 0 && BrasaViaUtil.getOrientation() != 180)
			if (BrasaViaUtil.isTablet())
			if (!fitMode) {
				if (numberPagesToShow == 2) {
					Editorial leftPageTablet = SharedVariables.editorialsHash.get("0"+ "," + pageId);
					if (leftPageTablet != null && leftPageTablet.getShownPage() != null && !leftPageTablet.getShownPage().equals(""))
						correctPage = leftPageTablet.getShownPage();
						else if (leftPageTablet != null)
							correctPage = leftPageTablet.getPage();
				}
			}
			
			if (BrasaViaUtil.getOrientation() != 0 && BrasaViaUtil.getOrientation() != 180)
				if (BrasaViaUtil.isTablet())
					if (!fitMode) {
						if (numberPagesToShow == 1) {
							Editorial leftPageTablet = SharedVariables.editorialsHash.get("0"+ "," + pageId);
							if (leftPageTablet != null && leftPageTablet.getShownPage() != null && !leftPageTablet.getShownPage().equals(""))
								correctPage = leftPageTablet.getShownPage();
							else if (leftPageTablet != null)
								correctPage = leftPageTablet.getPage();
	
						}
					}
			
			// end FIND CORRECT PAGE
			
			Editorial left = SharedVariables.editorialsHash.get(0 + "," + pageId);
			boolean offsetRight = false;
			
			// A missing editorial falls back to page 1. The right side then reads pageId+2 instead
			// of pageId+1, so it skips the page the left label now shows.
			if (left == null) {
				Log.d("D","updatePageInfoDebug left = null, setting to first = " + pageId);
				left = SharedVariables.editorialsHash.get(0 + "," + 1);
				offsetRight = true;
				if (left != null && left.getShownPage() != null && !left.getShownPage().equals(""))
					correctPage = left.getShownPage();
				else if (left != null)
					correctPage = left.getPage();
			}
	
			// LEFT SIDE FOR BOTH PHONE AND TABLET
			if (isBlackBirdEnabled()) {
					
				// FILL LEFT PAGE NUMBER
				if (!correctPage.equals("")) {
					// This log reads left, which can still be null when page 1 is missing. The
					// NullPointerException then skips setting both labels.
					Log.d("D","updatePageInfoDebug setting left to getShownPage = " + normalizePage(left.getShownPage()));
					pageNumberTextViewLeft.setText(normalizePage(correctPage));
				}
								
				// RIGHT SIDE FOR TABLET
				Log.d("D","updatePageInfoDebug getOrientation = " + BrasaViaUtil.getOrientation());
				Log.d("D","updatePageInfoDebug fitMode = " + fitMode);
				if (BrasaViaUtil.getOrientation() != 0 && BrasaViaUtil.getOrientation() != 180
						&& BrasaViaUtil.isTablet() && !fitMode) {
					// A missing right editorial or null page throws here. The catch clears only
					// the right label, so the left label set above is kept.
					try {
						Editorial right = SharedVariables.editorialsHash.get(0 + "," + (pageId+1));
						if (offsetRight) {
							Log.d("D","updatePageInfoDebug offsetRight = " + offsetRight);
							right = SharedVariables.editorialsHash.get(0 + "," + (pageId+2));
						}
						if (!right.getShownPage().equals("")) {
							Log.d("D","updatePageInfoDebug right setting getShownPage = " + right.getShownPage());
							pageNumberTextViewRight.setText(normalizePage(right.getShownPage()));
							}
						else {
							Log.d("D","updatePageInfoDebug right setting getPage = " + right.getPage());
							pageNumberTextViewRight.setText(normalizePage(right.getPage()));
							}
					} catch (Exception e) {
						Log.d("D","updatePageInfoDebug WITH RIGHT SIDE CATCH WITH E = " + e.getMessage());
						pageNumberTextViewRight.setText("");
					}
				}
				else {
					// The right label is hidden but is never shown again in this method.
					pageNumberTextViewRight.setVisibility(View.INVISIBLE);
				}
			}
				
			Log.d("D","updatePageInfoDebug pageId = " + pageId);
			// pageId can equal doubleTrucks.length (for example when it was incremented in
			// landscape single-page mode), and then this line throws; the outer catch swallows it,
			// so this logging never affects the labels, which are already set.
			Log.d("D","updatePageInfoDebug doubleTrucks[pageId] = " + doubleTrucks[pageId]);
			Log.d("D","updatePageInfoDebug contender pages[pageId] = " + pages[pageId]);
			Log.d("D","updatePageInfoDebug contender pages[oldPageId] = " + pages[oldPageId]);
			Editorial leftTemp1 = SharedVariables.editorialsHash.get("0"+ "," + pageId);
			Editorial leftTemp2 = SharedVariables.editorialsHash.get("0"+ "," + oldPageId);
			Editorial leftTemp3 = SharedVariables.editorialsHash.get("0"+"," + pages[pageId]);
			Editorial leftTemp4 = SharedVariables.editorialsHash.get("0" + "," + pages[oldPageId]);
			
			// Any missing key makes one of these lookups null, and that throws here; the labels
			// were set above, so the only effect is an early exit into the catch.
			Log.d("D","updatePageInfoDebug contender leftTemp1 = " + leftTemp1.getShownPage());
			Log.d("D","updatePageInfoDebug contender leftTemp2  = " + leftTemp2.getShownPage());
			Log.d("D","updatePageInfoDebug contender leftTemp3 = " + leftTemp3.getShownPage());
			Log.d("D","updatePageInfoDebug contender leftTemp4 = " + leftTemp4.getShownPage());
		}
		catch (Exception e) {
			Log.d("D","updatePageInfoDebug IN CATCH WITH E = " + e.getMessage());
		}

	} // end of updatePageInfo()
	
	// Puts the letters first, followed by the remaining characters with leading zeros dropped.
	public String normalizePage(String page) {
		Log.d("D","normalizePage debug with page = " + page);
		
		try {
			StringBuilder sectionLetters = new StringBuilder();
			StringBuilder sectionNumbers = new StringBuilder();

			for (int i = 0; i < page.length(); i++) {
				if (isLetter(page.charAt(i)))
					sectionLetters.append(page.charAt(i));
				else
					sectionNumbers.append(page.charAt(i));
			}
		
			boolean foundAnotherDigit = false;
			StringBuilder finalProduct = new StringBuilder();
			String numbers = sectionNumbers.toString();
			for (int i=0;i<numbers.length();i++) {
				if (numbers.charAt(i) == '0') {
					if (foundAnotherDigit)
						finalProduct.append(numbers.charAt(i));
				}
				else {
					foundAnotherDigit = true;
					finalProduct.append(numbers.charAt(i));
				}
			}
		
			// Letters always come first, whatever their position in the input.
			page = sectionLetters + finalProduct.toString();
				
		}
		catch (Exception e) {}
		
		return page;
	}
	
	public boolean isLetter(char c) {
        return Character.isLetter(c) ? true : false;
    }

    public boolean isDigit(char c) {
        return Character.isDigit(c) ? true : false;
    }
	
	/**
	 * Queues a task that reads tracking fields from url and reports one event per call: a "read"
	 * when the url names an article and a label has already been tracked, a "zoom" when it carries
	 * fromZoom, otherwise a "scrolled". Zoom and scroll events are sent only when recentlyVisited
	 * accepts the label.
	 */
	public void sendPathToGoogleAnalytics(final String url) {
		Thread t = new Thread() { 
			public void run() {
					Log.d("D", "1010101 sendPathToGoogleAnalytics LOCAL CALL 2 with url = "+url);

					String pathForADOBEEncoded="";

					String label = "";
					String date = "";
					String edition = "";
					String article = "";
					String mode = "";
					String title = "";
					
					Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 1");
					
					try {
						
						Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 1.1");

						Log.d("D", "1010101 sendPathToGoogleAnalytics LOCAL CALL 3");

						// These null checks only log. Execution continues, so a null defaultParams
						// or a missing rempAccount throws in the equals call below, and the catch
						// skips only the user agent setup.
						if (defaultParams == null) {
							Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 1.1 DEFAULT PARAMS IS NULL");
						}
						if (defaultParams.get("rempAccount") == null) {
								Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 1.1 DEFAULTPARAMS.GET IS NULL");
						}

						if (!defaultParams.get("rempAccount").equals("")) {
							
								Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 1.2");

								// Set user agent for netmetrix
								Log.d("D", "Nolan Netmetrix set UA 2");
								// A tablet uses the iPad user agent only when that value is
								// non-empty. Otherwise it falls back to the iPhone value, and if
								// both are empty the user agent is left unchanged.
								if (BrasaViaUtil.isTablet()
										&& !defaultParams.get(
												"rempAccountUserAgentIPad").equals(
												"")) {
									Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 1.3");
									Log.d("D",
											"Nolan Netmetrix set UA 2 ipad remp = "
													+ defaultParams
															.get("rempAccountUserAgentIPad"));
									myWebView
											.getSettings()
											.setUserAgentString(
													defaultParams
															.get("rempAccountUserAgentIPad"));

								} else if (!defaultParams.get(
										"rempAccountUserAgentIPhone")
										.equals("")) {
									
									Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 1.4");

									Log.d("D",
											"Nolan Netmetrix set UA 2 iphone remp = "
													+ defaultParams
															.get("rempAccountUserAgentIPhone"));
									myWebView
											.getSettings()
											.setUserAgentString(
													defaultParams
															.get("rempAccountUserAgentIPhone"));

								}
							
						} else {
							Log.d("D", "Nolan Netmetrix set UA 2 Not");
						}
					} catch (Exception e) {
						Log.d("D", "1010101 googleanalytics exception e = "+e.getMessage());
					}
					
					Log.d("D", "1010101 sendPathToGoogleAnalytics LOCAL CALL 4");

					// The user agent step above and everything below run independently. A failure
					// there does not stop tracking, and a null params result skips all tracking.
					Hashtable<String, String> params = BrasaViaUtil
							.fetchParams(url);

					if (params != null) {
						
						Log.d("D", "1010101 sendPathToGoogleAnalytics LOCAL CALL 5");

						label = params.get("label");
						date = params.get("date");
						edition = params.get("edition");
						mode = params.get("mode");
						
						Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 2");

						// An article counts as a read only when visited already holds a label.
						// Before any zoom or scroll has been tracked, an article url falls through
						// to the zoom or scroll branch instead.
						if (params.get("article") != null && !visited[0].equals("")) {

							Log.d("D", "1010101 sendPathToGoogleAnalytics LOCAL CALL 6");

							Log.d("D", "NETMETRIX DEBUG FUNCTION 1");

							Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 3");
							try {
								// This strips one encoded space, "%20", from each end. A title
								// shorter than three characters, or a missing title, throws, and
								// title then keeps its trimmed value or stays "".
								title = params.get("title").trim();
								if (title.substring(0, 3).equals("%20"))
									title = title.substring(3);
								if (title.endsWith("%20"))
									title = title.substring(0, title.length() - 3);
							} catch (Exception e) {
								Log.d("D", "No Title");
							}
							
							Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 3.1 with title = "+title);
							
							String articleId = params.get("article");
		
							String pageName = "";
	
							if (UA != null) {
	
								pageName = "/" + gaBreakout + "/" + date + "/"
										+ edition + "/read/" + label + "/" + articleId;
	
								try {
									if (title != null && !title.equals("")) {
										// The Adobe path uses the decoded title, while pageName
										// keeps it encoded. pageName is encoded again below, so
										// its title ends up encoded twice.
										pathForADOBEEncoded = pageName + ":" + URLDecoder.decode(title, "UTF-8");
										pageName += ":"+ title;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 3.2 with path = "+pageName);
								
								try {
									// The mode suffix is added after encoding, so its "/" stays
									// literal. For example, "/b/d/e/read/3/7" becomes
									// "%2Fb%2Fd%2Fe%2Fread%2F3%2F7/m".
									pageName = URLEncoder.encode(pageName, "utf-8");
								} catch (UnsupportedEncodingException e1) {
									  Log.d("D", "48328 Encoding error.");
								}
								
								if (mode != null && !mode.equals("")) {
									pageName += "/" + mode;
								} 
								
								// Removes a literal "?" that could only come from mode, because
								// the encoded part has none left.
								pageName = pageName.replace("?", "");
								
								Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 3.25 with path = "+pageName);
								
								
								final String path = pageName;
								
								Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 3.3 TRACKING PATH");
								Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 3.4 with UA = "+UA);
									
								if (tracker == null) {
									Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 3.45 TRACKER IS NULL");
								}
								
								Log.d("D","AnalyticsService Debug track path 1 " + path);
											 
								 try {
									// The title is decoded, lowercased and has spaces turned into
									// "_". For example, "Big%20News" becomes "big_news".
									ArrayList<String> options = new ArrayList<String>(Arrays.asList( Build.MODEL.toString(), date, edition, label, articleId, "read", "ePaper", URLDecoder.decode(title, "UTF-8").toLowerCase().replaceAll(" ", "_") ));
									SharedFunctions.sendAnalyticsMessage(5, URLDecoder.decode(path, "UTF-8"), options);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								
								try {
									Log.d("D", "1010101 sendPathToGoogleAnalytics final tracking xc_scroll LOCAL CALL PATH = "+URLDecoder.decode(path, "UTF-8"));
								} catch (Exception e) {
									Log.d("D", "1010101 sendPathToGoogleAnalytics final tracking xc_scroll LOCAL CALL PATH = "+path);
								}
								
								Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 3.5 after tracking");

								if (UAQuadevia != null) {
									Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 3.6 UATECNAVIA = "+UAQuadevia);
									trackerQuadevia.trackPageView(path);
								}
	
							}
	
							if (remp != null) {
	
	
								Log.d("D", "XC_STATISTICS DEBUG IN JAVA CALLING JS METHOD");
	
								// Every value is passed through escapeJs so that quotes or
								// newlines in url parameters cannot break out of the string
								// literals in the JS call.
								executeJavascript("xc_statistics('read','" + escapeJs(date)
										+ "','" + escapeJs(edition) + "','" + escapeJs(label)
										+ "','" + escapeJs(articleId) + "');");
	
								DebugLog.log("D", "pathForRemp1 xc_statistics('read','"
										+ date + "','" + edition + "','" + label
										+ "','" + articleId + "');");
								
							}
							
							if (adobeAnalyticsRSID != null) {
								try {
									
									String c1 =  Build.MODEL;
									String c3 =  pathForADOBEEncoded;	
									String c7 =  gaBreakout;
									String c9 =  date;
									String c10 =  defaultParams.get("paperName");
									String c13 =  defaultParams.get("paper");
									String c16 =  "read";
									String c17 =  label;
									
									// The decoded template is filled in but only logged. The
									// values actually sent to Adobe are the separate c1 to c17
									// entries in the map below.
									String DecodeadobeAnalyticsPropsList = URLDecoder.decode(adobeAnalyticsPropsList, "UTF-8");
									
									Log.d("D", "ADOBE DEBUG DecodeadobeAnalyticsPropsList = " + DecodeadobeAnalyticsPropsList);
									
									DecodeadobeAnalyticsPropsList = DecodeadobeAnalyticsPropsList.replace("$device", c1);
									DecodeadobeAnalyticsPropsList = DecodeadobeAnalyticsPropsList.replace("$os", "Android");
									DecodeadobeAnalyticsPropsList = DecodeadobeAnalyticsPropsList.replace("$url", c3);
									DecodeadobeAnalyticsPropsList = DecodeadobeAnalyticsPropsList.replace("$platform", c7);
									DecodeadobeAnalyticsPropsList = DecodeadobeAnalyticsPropsList.replace("$publication", c10);
									DecodeadobeAnalyticsPropsList = DecodeadobeAnalyticsPropsList.replace("$edition", c13);
									DecodeadobeAnalyticsPropsList = DecodeadobeAnalyticsPropsList.replace("$contenttype", c16);
									DecodeadobeAnalyticsPropsList = DecodeadobeAnalyticsPropsList.replace("$page", c17);
									DecodeadobeAnalyticsPropsList = DecodeadobeAnalyticsPropsList.replace("$edition", c13);
									
									Log.d("D", "ADOBE DEBUG DecodeadobeAnalyticsPropsList After Replace = " + DecodeadobeAnalyticsPropsList);
									Log.d("D", "ADOBE DEBUG DecodeadobeAnalyticsPropsList After Replace encode = " + URLEncoder.encode(DecodeadobeAnalyticsPropsList, "UTF-8"));
									
									
									//Creating the hashmap for the action hit
									HashMap<String, Object> DecodeadobeAnalyticsPropsListMap = new HashMap<String, Object>();

									// Each value is URL-decoded again. A null paperName or paper,
									// or a malformed % sequence, throws, and the whole Adobe hit
									// is skipped by the catch.
									DecodeadobeAnalyticsPropsListMap.put("c1", URLDecoder.decode(c1, "UTF-8"));
									DecodeadobeAnalyticsPropsListMap.put("c3", URLDecoder.decode(c3, "UTF-8"));
									DecodeadobeAnalyticsPropsListMap.put("c7", URLDecoder.decode(c7, "UTF-8"));
									DecodeadobeAnalyticsPropsListMap.put("c9", URLDecoder.decode(c9, "UTF-8"));
									DecodeadobeAnalyticsPropsListMap.put("c10", URLDecoder.decode(c10, "UTF-8"));
									DecodeadobeAnalyticsPropsListMap.put("c13", URLDecoder.decode(c13, "UTF-8"));
									DecodeadobeAnalyticsPropsListMap.put("c16", URLDecoder.decode(c16, "UTF-8"));
									DecodeadobeAnalyticsPropsListMap.put("c17", URLDecoder.decode(c17, "UTF-8"));
									
									Analytics.trackAction("Read", DecodeadobeAnalyticsPropsListMap);
	
								} catch (Exception e) {
									Log.d("D", "Adobe Analytics Facebook Failure to Log " + e);
								}
							}
	
							
	
						} else {
							if (params.get("fromZoom") != null) {
								
								Log.d("D", "1010101 sendPathToGoogleAnalytics LOCAL CALL 6");
	
								Log.d("D", "NETMETRIX DEBUG FUNCTION 2");
								// from zoom gesture
								Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 4");

								// The "/zoom" suffix keeps zoom entries separate from "/scroll"
								// entries for the same label in the shared visited history.
								if (recentlyVisited(label + "/zoom") == 1) {
	
									// Google Analytics
									if (UA != null) {
	
										String pageName = "/" + gaBreakout + "/" + date + "/" + edition
												+ "/scrolled/" + label + "/zoom";
	
										final String path = pageName;
	
										Log.d("D","AnalyticsService Debug track path 2 " + path);
										
									     // In this branch article and title are still "", because
									     // they are only assigned in the read branch.
									     ArrayList<String> options = new ArrayList<String>(Arrays.asList( Build.MODEL.toString(), date, edition, label, article, "scrolled", "ePaper", title ));
										SharedFunctions.sendAnalyticsMessage(5, path, options);
										Log.d("D", "1010101 sendPathToGoogleAnalytics final tracking xc_scroll LOCAL CALL PATH = "+path);
										
										if (UAQuadevia != null) {
											trackerQuadevia.trackPageView(path);
										}
	
									}
									// remp
									if (remp != null) {
										executeJavascript("xc_statistics('zoom','"
												+ escapeJs(date)
												+ "','"
												+ escapeJs(edition)
												+ "','"
												+ escapeJs(label)
												+ "','"
												+ escapeJs(article)
												+ "');");
	
										DebugLog.log("D", "pathForRemp2=" + label + " data "
												+ date + " edizione " + edition + " article "
												+ article);
	
									}
	
								}
	
							} else {
	
								Log.d("D", "NETMETRIX DEBUG FUNCTION 3 SHOULD BE SCROLLING");

								Log.d("D", "1010101 sendPathToGoogleAnalytics FUNCTION 5");
								Log.d("D", "1010101 sendPathToGoogleAnalytics LOCAL CALL 7");

								if (recentlyVisited(label + "/scroll") == 1) {
	
									String pageName = "";
	
									// Google analytics
									if (UA != null) {
	
										pageName = "/" + gaBreakout + "/" + date + "/"
												+ edition + "/scrolled/" + label;
	
										final String path = pageName;
										
										// A false trackAnalyticsScroll suppresses exactly one
										// phone scroll hit and then resets itself. Tablets ignore
										// the flag, and the Quadevia hit below is still sent
										// either way.
										if (trackAnalyticsScroll == false && !BrasaViaUtil.isTablet()) {
											trackAnalyticsScroll = true;
										} else {
	
											Log.d("D","AnalyticsService Debug track path 3 " + path);
										    ArrayList<String> options = new ArrayList<String>(Arrays.asList( Build.MODEL.toString(), date, edition, label, article, "scrolled", "ePaper", title ));
											SharedFunctions.sendAnalyticsMessage(5, path, options);
											Log.d("D", "1010101 sendPathToGoogleAnalytics final tracking xc_scroll LOCAL CALL PATH = "+path);
									
										}
										
										if (UAQuadevia != null) {
											trackerQuadevia.trackPageView(path);
										}
	
									}
	
									// remp
									if (remp != null) {
										
										
										Log.d("D", "IN XC_SCROLLTOPAGE DEBUG NETMETRIX DEBUG FUNCTION 4 calling xc_statistics with trackNetMetrix = "+trackNetMetrix);
										// trackNetMetrix works the same way: a false value skips
										// one remp scroll call and is then reset to true.
										if (trackNetMetrix) {
											
											executeJavascript("xc_statistics('scrolled','"
													+ escapeJs(date)
													+ "','"
													+ escapeJs(edition)
													+ "','"
													+ escapeJs(label)
													+ "','"
													+ escapeJs(article)
													+ "');");

										DebugLog.log("D", "pathForRemp3=" + label + " data "
												+ date + " edizione " + edition + " article "
												+ article);

										} else {
											trackNetMetrix = true;
										}
									}
								}
	
							}
	
						}
	
					}
				}

			};
		// Runs on backgroundQueue rather than being started directly, so that tracking tasks run
		// in the order they were queued.
		backgroundQueue.addTask(t);
	}

	/**
	 * Returns 1 and records label when it is not among the last three tracked labels, shifting out
	 * the oldest one. Otherwise it returns 0 and leaves the history unchanged, so repeats within
	 * three events are not tracked again.
	 */
	private int recentlyVisited(String label) {

		int result = 0;
		// if not in the recent history
		if (!Arrays.asList(visited).contains(label)) {
			visited[2] = visited[1];
			visited[1] = visited[0];
			visited[0] = label;
			result = 1;
		}

		return result;

	}

	private static String escapeJs(String value) {
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003C"); break;
			case '>': sb.append("\\u003E"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Call JS method xc_sendPathToGoogleAnalytics with current page name and
	 * zoom flag.
	 * 
	 * @param pageId
	 *            Page ID
	 */
	private void sendPathToGoogleAnalytics(int pageId) {
		Log.d("D","1010101 sendPathToGoogleAnalytics sendPathToGoogleAnalytics(int pageId) pageId = " + pageId);
		// Reloads both accounts whenever either one is missing or empty. A null defaultParams
		// throws here, before the try block.
		if (UA == null || UA.equals("") || UAQuadevia == null || UAQuadevia.equals("")) {
			UA = defaultParams.get("googleAnalyticsAccount");
			UAQuadevia = defaultParams.get("googleAnalyticsAccountQuadevia");
		}

		try {

			if (pages.length != 0) {
				// Clamps pageId into the range 0 to pages.length - 1, so the range check below
				// always passes.
				if (pageId < 0)
					pageId = 0;
				if (pageId >= pages.length) {
					pageId = pages.length - 1;
				}
				
				// The page counts as zoomed only when the scale is strictly above minimumScale.
				// For example, 0.6 gives false and 0.61 gives true.
				boolean isZoomed = actualScale > minimumScale;
				
				String isZoomedString = "false";
				if (isZoomed) isZoomedString = "true";
				
				DebugLog.log("D","checklenght pageId: " + pageId + " pages.length:  " + pages.length);
				Log.d("D","1010101 sendPathToGoogleAnalytics isZoomed 1");
				if (Integer.valueOf(pageId) >= 0 && Integer.valueOf(pageId) < pages.length) {
					Log.d("D","1010101 sendPathToGoogleAnalytics isZoomed 2 = "+isZoomedString+"and pages[pageId] = "+pages[pageId]);
					executeJavascript("xc_sendPathToGoogleAnalytics('"
							+ escapeJs(pages[pageId]) + "'," + isZoomedString + ");");
				}
			}
		
		} catch (Exception e) {

			e.printStackTrace();

		}

	}
	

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
						
						String pageNameToShow = pageNames.get(positionOnScrollbar);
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
						
						String pageNameToShow = pageNames.get(positionOnScrollbar);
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


	//FUNCTION TO CHANGE THE TRANSFORMATION OF THE ARTICLE VIEWPAGER VIEWS WHISH CAN BE SELECTED IN THE OPTIONS PAGE BUTTONS
	public void changeTransformation(View view) {
		try{
			// A different fragment type in the article area makes this cast throw, which the catch
			// below absorbs, so the tap then does nothing.
			ArticleMode  myArticleModeObj = (ArticleMode) getSupportFragmentManager().findFragmentById(R.id.articleFragment);
			switch(view.getId()) {
			case R.id.buttonOne:
				// The true flag draws pages in reverse order, which these transformers rely on for
				// stacking.
				myArticleModeObj.mViewPager.setPageTransformer(true, new FlipHorizontalTransformer());
				break;
			case R.id.buttonTwo:
				myArticleModeObj.mViewPager.setPageTransformer(true, new AccordionTransformer());
				break;
			case R.id.buttonThree:
				myArticleModeObj.mViewPager.setPageTransformer(true, new DepthPageTransformer());
				break;
			case R.id.buttonFour:
				myArticleModeObj.mViewPager.setPageTransformer(true, new TabletTransformer());
				break;
			case R.id.buttonFive:
				myArticleModeObj.mViewPager.setPageTransformer(true, new ScaleInOutTransformer());
				break;
			case R.id.buttonSix:
				myArticleModeObj.mViewPager.setPageTransformer(true, new ZoomOutSlideTransformer());
				break;
			case R.id.buttonSeven:
				myArticleModeObj.mViewPager.setPageTransformer(true, new RotateUpTransformer());
				break;
			case R.id.buttonEight:
				myArticleModeObj.mViewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
				break;
			case R.id.buttonNine:
				myArticleModeObj.mViewPager.setPageTransformer(true, new FlipVerticalTransformer());
				break;
			}
		}
		catch(Exception e) {
			//ignored: the article fragment may not be an ArticleMode
		}
	}

	//EXTRACTS THE ISSUE DATE FROM A PATH STRING
	public String getIssueDateFromPath(String path) {
		// The last path segment must start with yyyyMMdd, for example ".../20140315" gives
		// "2014-03-15".
		String[] exploded = path.split("/");
		String toReturn = exploded[exploded.length-1];
		try {
			String year = toReturn.substring(0, 4);
			String month = toReturn.substring(4, 6);
			String day = toReturn.substring(6, 8);
			Log.d("D", "123546879879546213 returned date =  "+year+"-"+month+"-"+day);
			toReturn = year+"-"+month+"-"+day;
		}
		catch(Exception e) {
			Log.d("D", "123546879879546213 there was an exception parsing the date "+e.getMessage());
		}
		return toReturn;
	}

	public void queryDatabaseForPageNumber(String url) {
		// Everything after the first "?" is parsed as query parameters; with no "?" indexOf is -1
		// and the whole string is parsed.
		Hashtable<String, String> params = BrasaViaUtil.getParams(url.substring(url.indexOf("?") + 1));
		String s = params.get("issue");
		String filename = params.get("filename");
		String articleId = params.get("xmlid");
		String urlToPass = "";
		// pageid "-1" means the page must be looked up from the filename in the database; a
		// missing pageid key throws here.
		if (params.get("pageid").equals("-1")) {
			//PAGE ID WASN'T FOUND. GO TO DATABASE AND QUERY TO FIND OUT
			Log.d("D", "PAGE ID FROM FILENAME DEBUG GOING TO QUERY DB TO FIND PAGE ID FOR THIS FILENAME = "+filename);
			int correctId = mDatabaseHandler.getPageIdFromFilePath(filename);
			Log.d("D", "PAGE ID FROM FILENAME CORRECT ID  = "+correctId);
			urlToPass = "local://openArticle?articleId="+articleId+"&pageId="+correctId;
		}
		else {
			urlToPass = "local://openArticle?articleId="+articleId+"&pageId="+params.get("pageid");
		}
		Log.d("D", "xcGmodeDebug 47 setting to 0");
		// Scrolling is turned back on and gMode reset in the page script before the article opens.
		executeJavascript("pl_enableWebViewScroll();" +
				"xc_gMode = 0;"+
				"pl_exitVm();xc_zoomS();xc_noopMsg();");
		BrasaVia.getInstance().handleLocal(urlToPass);
	}
		/**
		 * This function shows a menu based on what user clicks in the bottom part of the screen in phone mode
		 * @param view Phone button view
		 */
		public void changeMenu(View view) {	
			try{
				switch(view.getId()) {
				case R.id.buttonOnePhone:
					new BottomSheet.Builder(BrasaVia.getInstance()).sheet(R.menu.phone_menu_more).listener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					break;
				case R.id.buttonTwoPhone:
					new BottomSheet.Builder(BrasaVia.getInstance()).grid().sheet(R.menu.phone_menu_more).listener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					break;
				case R.id.buttonThreePhone:
					new BottomSheet.Builder(BrasaVia.getInstance()).sheet(R.menu.phone_menu_more_dark).darkTheme().listener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					break;
				case R.id.buttonFourPhone:
					new BottomSheet.Builder(BrasaVia.getInstance()).grid().sheet(R.menu.phone_menu_more_dark).darkTheme().listener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					break;
				}
			}
			catch(Exception e) {
				Log.d("D", "TEST EXCEPTION E = "+e.getMessage());
	
			}
		}
		
		//CLEAR SEARCH VIEW PAGER AND OPEN ARTICLE 
		public void openArticle(String url, boolean fromSearch) {
			Hashtable<String, String> params = BrasaViaUtil.getParams(url.substring(url.indexOf("?") + 1));
			Log.d("D","SETTING SEARCH ADAPTER DEBUG 1");
	
			// Both ids must be present and not the literal string "null"; otherwise nothing opens,
			// while a non-numeric value throws NumberFormatException.
			if (params.containsKey("pageId") && params.containsKey("articleId") && !params.get("pageId").equals("null") && !params.get("articleId").equals("null")) {
				//here we have received a request to open the article represented by params.get("pageId") and params.get("articleId")
				int pageId = Integer.parseInt(params.get("pageId"));
				int articleId = Integer.parseInt(params.get("articleId"));
				Log.d("D", "IN OPEN ARTICLE WITH PAGEID AND ARTICLEID = "+pageId+" "+articleId);
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
				// A new ArticleMode is created when the area is empty, when another mode occupies
				// it, or when clearArticleViewPager is set; only an existing ArticleMode is
				// reused.
				if(fragment == null) {
					//THERE IS no article open so open new article viewPager
					Fragment mFragment = new ArticleMode();
					Bundle bundle = new Bundle();
					bundle.putInt("page", pageId);
					bundle.putInt("xml", articleId);
					Log.d("D","SETTING SEARCH ADAPTER DEBUG 2 from search = "+fromSearch);

					bundle.putBoolean("fromSearch",fromSearch);
					// A non-empty lastSearch, other than "null", tells the new fragment to show
					// the search results too.
					if(params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals("")) {
						bundle.putBoolean("showSearchResult",true);
					}
					mFragment.setArguments(bundle);
					getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
				}
				else if(fragment instanceof Index || fragment instanceof ThumbnailMode || fragment instanceof OptionPageModeOffline || fragment instanceof SearchModeOffline) {
					//REPLACE WTH A NEW ARTICLEMODE FRAGMENT
					Fragment mFragment = new ArticleMode();
					Bundle bundle = new Bundle();
					bundle.putInt("page", pageId);
					bundle.putInt("xml", articleId);
					Log.d("D","SETTING SEARCH ADAPTER DEBUG 3 from search = "+fromSearch);

					bundle.putBoolean("fromSearch",fromSearch);
					if(params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals("")) {
						bundle.putBoolean("showSearchResult",true);
					}
					mFragment.setArguments(bundle);
					getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
				}
				else {
					if(clearArticleViewPager) {
						Fragment mFragment = new ArticleMode();
						Bundle bundle = new Bundle();
						bundle.putInt("page", pageId);
						bundle.putInt("xml", articleId);
						Log.d("D","SETTING SEARCH ADAPTER DEBUG 4 from search = "+fromSearch);
	
						bundle.putBoolean("fromSearch",fromSearch);
						if(params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals("")) {
							bundle.putBoolean("showSearchResult",true);
						}
						mFragment.setArguments(bundle);
						getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
					}
					else {
						//REUSE THE OPEN ARTICLEMODE FRAGMENT
						
							Log.d("D","SETTING SEARCH ADAPTER DEBUG 5 params.containsKey('lastSearch') = "+params.containsKey("lastSearch"));
							Log.d("D","SETTING SEARCH ADAPTER DEBUG 5 params.get('lastSearch') = "+params.get("lastSearch"));

							// The reused fragment gets its search flags through ArticleMode's
							// static fields, since its arguments cannot be replaced.
							if(params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals("")) {
								ArticleMode.fromSearch = true;
								ArticleMode.showResult = true;
								Log.d("D","SETTING SEARCH ADAPTER DEBUG 5 setting showResult and fromSearch = true");
	
							
						}	Log.d("D","SETTING SEARCH ADAPTER DEBUG 5 from search = "+fromSearch);

						((ArticleMode)fragment).goToArticle(pageId, articleId,fromSearch);
					}
				}
			}
		}

		//GRAY OUT THE NAVIGATION ICONS WHEN ON PHONE MODE AND THE INDEX IS OPEN
		public void grayIndexIcons() {
			// Only logs whether upImage is set; upImage itself is never grayed here.
			if(upImage != null) Log.d("D","UP IMAGE DEBUG IS NOT NULL");
			else Log.d("D","UP IMAGE DEBUG IS NULL");
			if(prevImage != null) {
				// Gray color plus an empty click listener makes the arrows look and act disabled
				// while the index is shown.
				prevImage.setColorFilter(Color.parseColor("#333333")); 
				prevImage.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) { 
				    }
				});
		
			} 
			if(nextImage != null) {
				nextImage.setColorFilter(Color.parseColor("#333333")); 
				nextImage.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    }
				});
			}
		}

		/**
		 * Returns a drawable resource with text written in white bold, centered on it.
		 */
		private BitmapDrawable writeTextOnDrawable(int drawableId, String text) {

			// The decoded resource is immutable, so a mutable ARGB_8888 copy is needed before a
			// Canvas can draw on it.
			Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId)
					.copy(Bitmap.Config.ARGB_8888, true);

			Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			paint.setTypeface(tf);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(convertToPixels(myAppContext, 11));

			Rect textRect = new Rect();
			// Text bounds are measured at the 11dp size; if the text reaches within 4px of the
			// bitmap width the size drops to 7dp, and that smaller text is not measured again.
			paint.getTextBounds(text, 0, text.length(), textRect);

			Canvas canvas = new Canvas(bm);

			//If the text is bigger than the canvas , reduce the font size
			if(textRect.width() >= (canvas.getWidth() - 4))     //the padding on either sides is considered as 4, so as to appropriately fit in the text
				paint.setTextSize(convertToPixels(myAppContext, 7));        //Scaling needs to be used for different dpi's

			//Calculate the positions
			int xPos = (canvas.getWidth() / 2);

			//"- ((paint.descent() + paint.ascent()) / 2)" is the distance from the baseline to the center.
			int yPos;;
			// Density at or below 1.1 gets a 4px baseline nudge, anything above gets 8px;
			// screenDensity starts at 0.0, so until it is set the 4px branch is taken.
			if(screenDensity <= 1.1) {
				// Subtracting (descent + ascent) / 2 centers the glyphs vertically; ascent is
				// negative, so for ascent -10 and descent 3 on a 40px canvas the baseline is 20 +
				// 3.5 + 4, truncated to 27.
				yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) + 4 ;
			}
			else {
				yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) + 8 ;
			}
			
			canvas.drawText(text, xPos, yPos, paint);
			return new BitmapDrawable(getResources(),bm); 
		}

		public static int convertToPixels(Context context, int nDP) {
			// Density is read from the given context on each call, so the result follows that
			// context's display metrics.
			final float conversionScale = context.getResources().getDisplayMetrics().density;

			// Adding 0.5 before the int cast rounds to the nearest pixel: 11dp at density 1.5 is
			// 16.5, plus 0.5 gives 17 rather than 16.
			return (int) ((nDP * conversionScale) + 0.5f) ;     

		}


		public void openIndex(String url) {	
			// Phone mode shows the index button bar and then disables the arrows; tablets skip
			// both.
			if(BrasaViaUtil.isTablet() == false) {
				//WE ARE IN PHONE MODE SO SHOW THE BUTTON BAR WITH CORRECT ELEMENTS
				BrasaVia.getInstance().parseButtons(BrasaVia.getInstance().buttonBarPhoneIndex, true);
			}
			if(BrasaViaUtil.isTablet() == false) {
				//WE ARE IN PHONE MODE, DISABLE THE ARROW ICONS UNTIL THE USER OPENS AN ARTICLE, AND DISABLE THE ONCLICK METHOD FOR THOSE ICONS
				grayIndexIcons();//DISABLE THE ARROW ICONS
			}
			Log.d("D","xcGmodeDebug 48 setting to 0");
			// The page script leaves view mode and resets gMode before the index fragment is
			// shown.
			executeJavascript("pl_exitVm();xc_justRotated=true;xc_checkGmode();xc_gMode = 0;");
			Hashtable<String, String> params = BrasaViaUtil.getParams(url.substring(url.indexOf("?") + 1));
			// Nothing opens unless an issue is given and it is not the string "null".
			if (params.containsKey("issue")  && !params.get("issue").equals("null")) {

				String issue = params.get("issue");
				String openSecondIndexInstead = params.get("openSecondIndexInstead");
				String sectionToOpen = params.get("sectionToOpen");
				// A missing openSecondIndexInstead defaults to "0"; sectionToOpen may stay null.
				if(openSecondIndexInstead == null) openSecondIndexInstead = "0";
				Log.d("D","INDEX DEBUG PHONE WITH issue = "+issue);
				Log.d("D","INDEX DEBUG PHONE WITH openSecondIndexInstead = "+openSecondIndexInstead);
				Log.d("D","INDEX DEBUG PHONE WITH sectionToOpen = "+sectionToOpen);

				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
				if(fragment == null) {
					//ITS THE FIRST TIME THE USER OPENS PARSE INDEX
					Fragment mFragment = new Index();
					Bundle bundle = new Bundle();
					bundle.putString("issue", issue);
					bundle.putString("openSecondIndexInstead", openSecondIndexInstead);
					bundle.putString("sectionToOpen", sectionToOpen);
					mFragment.setArguments(bundle);

					getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
				}
				else if(fragment instanceof ArticleMode || fragment instanceof ThumbnailMode || fragment instanceof OptionPageModeOffline || fragment instanceof SearchModeOffline) {
					//ANOTHER MODE IS OPEN, REPLACE IT WITH A NEW INDEX
					Fragment mFragment = new Index();
					Bundle bundle = new Bundle();
					bundle.putString("issue", issue);
					bundle.putString("openSecondIndexInstead", openSecondIndexInstead);
					bundle.putString("sectionToOpen", sectionToOpen);
					mFragment.setArguments(bundle);
					getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
				}
				else {
					//fragment has already been defined 
					Log.d("D","INDEX DEBUG PHONE WITH fragment already open");
					((Index) fragment).loadFirstIndex(issue);
				} 
			}
		}

		/**
		 * Every branch builds a fresh ThumbnailMode, so an open thumbnail view is always replaced;
		 * url is not read.
		 */
		private void openThumbnail(String url, int currentPage) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
			if(fragment == null) {
				Fragment mFragment = new ThumbnailMode();
				Bundle bundle = new Bundle();
				bundle.putInt("currentPage", currentPage);
				mFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
			}
			else if(fragment instanceof ArticleMode || fragment instanceof Index|| fragment instanceof OptionPageModeOffline || fragment instanceof SearchModeOffline) {
				Fragment mFragment = new ThumbnailMode();
				Bundle bundle = new Bundle();
				bundle.putInt("currentPage", currentPage);
				mFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
			}
			else {
				Fragment mFragment = new ThumbnailMode();
				Bundle bundle = new Bundle();
				bundle.putInt("currentPage", currentPage);
				mFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
			}
		}
		
		/**
		 * Every branch replaces the article area with a fresh OptionPageModeOffline; url is not
		 * read.
		 */
		private void openOptionPageOffline(String url, String offlinePageToLoad) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
			if(fragment == null) {
				Fragment mFragment = new OptionPageModeOffline();
				Bundle bundle = new Bundle();
				bundle.putString("offlinePageToLoad", offlinePageToLoad);
				mFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
			}
			else if(fragment instanceof ArticleMode || fragment instanceof Index|| fragment instanceof ThumbnailMode ||fragment instanceof SearchModeOffline) {
				Fragment mFragment = new OptionPageModeOffline();
				Bundle bundle = new Bundle();
				bundle.putString("offlinePageToLoad", offlinePageToLoad);
				mFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
			}
			else {
				Fragment mFragment = new OptionPageModeOffline();
				Bundle bundle = new Bundle();
				bundle.putString("offlinePageToLoad", offlinePageToLoad);
				mFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mFragment).commit();
			} 
		}

		/**
		 * Search goes into newspaperFragment, not the article area, and sets currentState to
		 * SEARCH first.
		 */
		private void openSearchPageOffline(String url) {
			currentState = CURRENTSTATE.SEARCH;
			String issue = prefs.getString("last_issue", "");
			Log.d("D","FUNCTION DEBUG WITH LAST ISSUE3 = "+issue);
			// On tablets with no stored search but a known last issue, that issue's index opens
			// alongside, and resizeFragments is set first so layouts adjust.
			if(prefs.getString("lastSearch", "").equals("") && !issue.equals("") && BrasaViaUtil.isTablet()) {
				//no previous search but a last issue is known: on tablet also open that issue's index
				resizeFragments = true;
				String urlOpenIndex = "local://openIndex?issue="+issue;
				openIndex(urlOpenIndex);
			}
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.newspaperFragment);
			if(fragment == null) {
				Fragment mFragment = new SearchModeOffline();
				Bundle bundle = new Bundle();
				mFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, mFragment).commit();
			}
			else if(fragment instanceof ArticleMode || fragment instanceof Index|| fragment instanceof ThumbnailMode ||fragment instanceof OptionPageModeOffline) {
				Fragment mFragment = new SearchModeOffline();
				Bundle bundle = new Bundle();
				mFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, mFragment).commit();
			}
			else {
				Fragment mFragment = new SearchModeOffline();
				Bundle bundle = new Bundle();
				mFragment.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, mFragment).commit();
			} 
		}
		
		public JSONArray getResultsFromFavorites(String path)
		{
			Log.d("D","213546879 BEFORE");
			JSONArray output = null;
			try {
				// Any failure leaves output null, and "null" is then passed to the script.
				output = BrasaVia.getInstance().sqlHandler.executeReturningRows("local://xc_getFavorites?query="+URLEncoder.encode("SELECT * FROM favorites;", "UTF-8")+"&databaseName="+"database.db");
			} catch (Exception e) {
			}
			Log.d("D","213546879 1 OUTPUT AFTER A SELECT Is = "+output);
			// The OptionPage is fetched from the Registry by name; a missing registration gives
			// null here and a NullPointerException below.
			final OptionPage myOptionPage = (OptionPage) Registry.getInstance().get("com.brasavia.android.OptionPage");
			Log.d("D","GETPUBRESULTS DEBUG CALLING HERE 1");
			// The rows are embedded in a single-quoted JavaScript string, so a quote inside the
			// JSON would end that string early.
			myOptionPage.webView.loadUrl("javascript: try { xcj_getPublicationStoredResults('"+output+"') } catch (e) {  } ");

			return output;
		}

		public String deleteResultFromFavorite(String pSetupToDelete) {
			Log.d("D","DELETE DEBUG IN DELETE PUB IN NEWSMEM");
			Log.d("D","DELETE DEBUG BEFORE EXECUTING QUERY");
			String output = null;
			//double any quote so the value stays inside the quoted literal
			String escapedPSetup = pSetupToDelete == null ? null : pSetupToDelete.replace("\"", "\"\"");
			try {
				output = BrasaVia.getInstance().sqlHandler.execute("local://xc_getFavorites?query="+URLEncoder.encode("DELETE FROM favorites where pSetup= \""+escapedPSetup+"\";", "UTF-8")+"&databaseName="+"database.db");
			} catch (Exception e) {
			}
			Log.d("D","DELETE DEBUG AFTER EXECUTING QUERY WITH OUTPUT = "+output);
			// After deletion the favorites are read again so the option page shows the current
			// list.
			getResultsFromFavorites("");
			return output;
		}

  private void getFromKey(String sParams) {
    // Reads the stored setting for "key" and hands it to xcj_getFromKey in the index frame
    Log.d("D", "14588 stringParams = " + sParams);
    String key = (String) BrasaViaUtil.getParams(sParams).get("key");
    Log.d("D", "14588 val from default params: " + (key != null ? defaultParams.get(key) : null));
    if(key != null) {
      String val;
      try {
        val = userSettings.readSetting(key);
        String jsVal = escapeJsString(val);
        String jsKey = escapeJsString(key);
        String jsToExecute = "xcj_getFromKey('" + jsVal + "','" + jsKey + "');";
        Log.d("D", "14588 " + jsToExecute + " userSettings ");
        jsToExecute = "document.getElementById('indexFrame').contentWindow.xcj_getFromKey('" + jsVal + "','" + jsKey
            + "');";
        Log.d("D", "14588 newScript  = " + jsToExecute);
        executeJavascript(jsToExecute);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      Log.d("D", "KEY IS NULL? key = " + key);
    }
  }

  
  private void showPage(String sParams) {
    int pageId = Integer.parseInt((String) BrasaViaUtil.getParams(
        sParams.substring(sParams.indexOf("?") + 1)).get("pageid"));
    scrollToPageId(pageId-1);
  }
  
  
  private void localexecuteSqlQuery(String sParams) {
    Log.d("D", "14588 24 localexecuteSqlQuery 1 " + sParams);
    String s = getInstance().sqlHandler.execute(sParams);
    Log.d("D", "14588 24 output = " + s);
    String[] names = s.split("'");
    for (int i = 0; i < names.length; i++) {
      Log.d("D", "14588 24 outputSplit[" + i + "] = " + names[i]);
    }

    Log.d("D", "14588 24 TO JS = javascript: xcj_loadTodoItems(" + names[3] + ");");
    String jsToExecute = "document.getElementById('indexFrame').contentWindow.xcj_loadTodoItems(" + names[3] + ");";
    executeJavascript(jsToExecute);
  }

  private void localAlert(String sParams) {
    try {
      Hashtable<String, String> params =
          BrasaViaUtil.getParams(sParams.substring(sParams.indexOf("?") + 1));
      String message = params.get("message");
      String title = params.get("title");

      if (message == null)
        message = "";
      if (title == null)
        title = "";
      String script = "javascript: alert(" + message + ");";
      alertTitle = title.replaceAll("\'", "");
      myWebView.loadUrl(script);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void nativeLocalConfirm(String sParams) {
    Log.d("D", "123456789 IN LOCAL CONFIRM");
    try {
      Hashtable<String, String> params =
          BrasaViaUtil.getParams(sParams.substring(sParams.indexOf("?") + 1));
      String message = params.get("message");
      String title = params.get("title");
      String callback = params.get("callback");
      String cancelLabel = params.get("cancelLabel");
      if (message == null)
        message = "";
      if (title == null)
        title = "";
      if (cancelLabel == null)
        cancelLabel = "";

      AlertDialog alert =
          new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title)
              .setMessage(URLDecoder.decode(message, "UTF-8"))
              .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface di, int which) {}
              }).setNegativeButton(URLDecoder.decode(cancelLabel, "UTF-8"),
                  new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface di, int which) {
                      String script = "javascript: xc_showUserTipOfflineModeAgain();";
                      myWebView.loadUrl(script);
                    }
                  }).show();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void localConfirm(String sParams) {
    try {
      Hashtable<String, String> params =
          BrasaViaUtil.getParams(sParams.substring(sParams.indexOf("?") + 1));
      String message = params.get("message");
      String title = params.get("title");
      String callback = params.get("callback");
      if (message == null)
        message = "";
      if (title == null)
        title = "";
      if (callback == null)
        callback = "";

      String script = "javascript: confirm(" + message + ");";
      confirmTitle = title.replaceAll("\'", "");
      confirmCallback = callback;
      myWebView.loadUrl(script);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  
  // START OF TEXT TO SPEECH FUNCTION
  void startTextToSpeech(final String pageId,final String artId, String paper,
      String issue, String rate, String title, String subtitle) {
    Log.d("D", "CHECKING PAGE ID AND ART ID" + pageId + " " + artId);
    SQLiteDatabase db = null;
    Cursor cursor = null;
    String pathToTraverse = localStorage + "newsmemvol/" + paper + "/" + issue;
    String newDbc = traverseDirectoryAndReturnDatabaseFile(new File(pathToTraverse));
    try {
      db = SQLiteDatabase.openDatabase(newDbc, null, SQLiteDatabase.OPEN_READONLY);
      String ss = "SELECT * FROM articles WHERE pageId = ? AND xmlId = ?;";
      cursor = db.rawQuery(ss, new String[] { pageId, artId });
      if (cursor.moveToFirst()) {
        Log.d("D", "checking if cursor has results " + cursor.getColumnIndex("html"));
        articleContent = cursor.getString(cursor.getColumnIndex("html"));
        Log.d("D", "Checking if correctly grabbing HTML " + articleContent);
        Log.d("D", "Checking if correctly grabbing HTML length " + articleContent.length() + " ");
      }
      cursor.close();
      db.close();
    } catch (Exception e) {
      if (cursor != null)
        cursor.close();
      if (db != null)
        db.close();
      DebugLog.log("D", "Exception in BrasaVia.StartTextToSpeech");
      e.printStackTrace();
    }
    
    this.speakText(rate, pageId,artId, title, subtitle);
  }
  
  // Returns the path of the first .db file found directly in dir, or "" if none
  public String traverseDirectoryAndReturnDatabaseFile(File dir) {
    String pathToReturn = "";
    if (dir.exists()) {
      File[] files = dir.listFiles();
      for (int i = 0; i < files.length; ++i) {
        File file = files[i];
        if (file.isDirectory()) {
          traverseDirectoryAndReturnDatabaseFile(file);
        } else {
          if (file.getAbsolutePath().endsWith("db")) {
            pathToReturn = file.getAbsolutePath();
            break;
          }
        }
      }
    }
    return pathToReturn;
  }

  public void stopText() {
    if (textToSpeech != null && textToSpeech.isSpeaking()) {
      textToSpeech.stop();
      currentlySpeaking = false;
      Log.d("D", "CHECKING TO SEE IF I STOP INSIDE");
      HashMap<String, String> map = new HashMap<String, String>();
      map.put("utteranceId", "id");
      textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null);
    }
  }

  public void speakTextBody(String rate, String content) {
    if (content != null) {
      Document doc = Jsoup.parse(content);
      if (getResources().getString(R.string.language).equalsIgnoreCase("English")) {
        try {
          String country = Locale.getDefault().getDisplayCountry();
          Locale localeToUse;
          if (country.equals("Australia"))
            localeToUse = new Locale("en", "AU");
          else if (country.equals("United Kingdom"))
            localeToUse = new Locale("en", "GB");
          else
            localeToUse = new Locale("en", "US");
          textToSpeech.setLanguage(localeToUse);
        } catch (Exception ex) {
          Log.d("D", "Checking Language error");
          textToSpeech.setLanguage(Locale.ENGLISH);
        }
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("Italian")) {
        textToSpeech.setLanguage(Locale.ITALIAN);
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("German")) {
        textToSpeech.setLanguage(Locale.GERMAN);
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("French")) {
        textToSpeech.setLanguage(Locale.FRENCH);
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("Dutch")) {
        Locale locDutch = new Locale("nl", "NL");
        textToSpeech.setLanguage(locDutch);
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("Spanish")) {
        Locale locSpanish = new Locale("spa", "SPA");
        textToSpeech.setLanguage(locSpanish);
      } else {
        textToSpeech.setLanguage(Locale.ENGLISH);
      }

      try {
        textToSpeech.setSpeechRate(Float.parseFloat(rate) * 5);
      } catch (Exception ex) {
        textToSpeech.setSpeechRate(1f);
      }
      String textToSpeak = doc.body().text();
      StringBuilder sb = new StringBuilder();
      HashMap<String, String> map = new HashMap<String, String>();
      for (int i = 0; i < textToSpeak.length(); i++) {
        if (i % 3000 == 0 && i != 0) {
          map.put("utteranceId", "id");
          textToSpeech.speak(sb.toString(), TextToSpeech.QUEUE_ADD, map);
          sb.delete(0, sb.length());
        }
        sb.append(textToSpeak.charAt(i));
      }
      map.put("utteranceId", "id");
      currentlySpeaking = true;
      textToSpeech.speak(sb.toString(), TextToSpeech.QUEUE_ADD, map);
      executeJavascript("art_turnTextToSpeechButtonOn();");
    }
  }
  
  // Function to simply speak the text of an article
  public void speakText(String rate, String pageId, String artId,String title,String subtitle) {
    if (articleContent != null) {
      Document doc = Jsoup.parse(articleContent);
      if (getResources().getString(R.string.language).equalsIgnoreCase("English")) {
        try {
          String country = Locale.getDefault().getDisplayCountry();
          Locale localeToUse;
          if (country.equals("Australia"))
            localeToUse = new Locale("en", "AU");
          else if (country.equals("United Kingdom"))
            localeToUse = new Locale("en", "GB");
          else
            localeToUse = new Locale("en", "US");
          textToSpeech.setLanguage(localeToUse);
        } catch (Exception ex) {
          Log.d("D", "Checking Language error");
          textToSpeech.setLanguage(Locale.ENGLISH);
        }
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("Italian")) {
        textToSpeech.setLanguage(Locale.ITALIAN);
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("German")) {
        textToSpeech.setLanguage(Locale.GERMAN);
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("French")) {
        textToSpeech.setLanguage(Locale.FRENCH);
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("Dutch")) {
        Locale locDutch = new Locale("nl", "NL");
        textToSpeech.setLanguage(locDutch);
      } else if (getResources().getString(R.string.language).equalsIgnoreCase("Spanish")) {
        Locale locSpanish = new Locale("spa", "SPA");
        textToSpeech.setLanguage(locSpanish);
      } else {
        textToSpeech.setLanguage(Locale.ENGLISH);
      }

      try {
        textToSpeech.setSpeechRate(Float.parseFloat(rate) * 5);
      } catch (Exception ex) {
        textToSpeech.setSpeechRate(1f);
      }
      String textToSpeak = doc.body().text();
      String newTitle = "";
      String newSubtitle = "";
      try {  
        newTitle = URLDecoder.decode(title.trim(), "UTF-8");
      }catch(Exception e) {
        e.printStackTrace();
      }
      try {
        newSubtitle = URLDecoder.decode(subtitle.trim(), "UTF-8");
      }catch(Exception e) {
        e.printStackTrace();
      }      

      StringBuilder sb = new StringBuilder();
      HashMap<String, String> map = new HashMap<String, String>();
      // Speak title and subtitle first, removing them from the body text
      if((newTitle.equals("null") || newTitle.equals(""))) {      
      }else {
        String textToSpeakTitleReplace = textToSpeak.replace(newTitle, "");
        textToSpeech.speak(newTitle, TextToSpeech.QUEUE_ADD, map);
        textToSpeech.playSilence(1000, TextToSpeech.QUEUE_ADD, map);
        textToSpeak = textToSpeakTitleReplace;
      if((newSubtitle.equals("null") || newSubtitle.equals(""))) {
      }else {
          String textToSpeakSubtitleReplace = textToSpeak.replace(newSubtitle, ""); 
          textToSpeak = textToSpeakSubtitleReplace;
          textToSpeech.speak(newSubtitle, TextToSpeech.QUEUE_ADD, map);
          textToSpeech.playSilence(1000, TextToSpeech.QUEUE_ADD, map);
        }
      }
      for (int i = 0; i < textToSpeak.length(); i++) {
        if (i % 3000 == 0 && i != 0) {
          map.put("utteranceId", "id");
          textToSpeech.speak(sb.toString(), TextToSpeech.QUEUE_ADD, map);
          sb.delete(0, sb.length());
        }
        sb.append(textToSpeak.charAt(i));
      }
      map.put("utteranceId", "id");
      textToSpeech.speak(sb.toString(), TextToSpeech.QUEUE_ADD, map);
      executeJavascript("art_turnTextToSpeechButtonOn();");
    }
  }
  // End of text to speech 

  public void closingArticleMode() {
    getInstance().changeFitModeButtonState();
    Log.d("D", "xc_alignPageToArticle debug 1 ");
  }

  // Shares an article on Facebook, through the Facebook app if installed, else in the browser
  void shareWithFacebook(String registerString) {
    try {
      String path =
          "http://www.facebook.com/sharer/sharer.php?";
      Hashtable<String, String> params =
          BrasaViaUtil.getParamsForEmail(registerString.substring(registerString.indexOf("?") + 1));
      String title = params.get("subject");
      String shareUrl = params.get("link");
      String pageNumber = params.get("label");
      String calendarDate = params.get("date");
      String editionName = params.get("edition");
      String articleName = params.get("article");
      if (shareUrl != null && !shareUrl.equals("") && !shareUrl.equals("undefined"))
        path += "u=" + shareUrl + "&";
      if (title != null && !title.equals("") && !title.equals("undefined"))
        path += "t=" + title + "&";
      if (!path.equals("http://www.facebook.com/sharer/sharer.php?")) {

        if (this.UA != null && calendarDate != null && !calendarDate.equals("") && editionName != null
            && !editionName.equals("") && pageNumber != null && !pageNumber.equals("") && articleName != null
            && !articleName.equals("")) {
          try {
            String trackPath = "/" + this.gaBreakout + "/shares/facebook/";
            trackPath = trackPath + calendarDate + "/" + editionName + "/" + pageNumber + "/" + articleName;
            try {
              SharedFunctions.sendAnalyticsMessage(5, URLDecoder.decode(trackPath, "UTF-8"),
                  new ArrayList<String>(Arrays.asList(android.os.Build.MODEL.toString(), calendarDate, editionName
                      , pageNumber, articleName, "read", "ePaper", URLDecoder.decode(title, "UTF-8")
                      .toLowerCase().replaceAll(" ", "_"))));
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }

        boolean facebookAppFound = false;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(shareUrl));
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : matches) {
          if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook")) {
            shareIntent.setPackage(info.activityInfo.packageName);
            facebookAppFound = true;
            startActivity(shareIntent);
            break;
          }
        }

        if (!facebookAppFound) {
          this.openBrowser(path);
        }
      }
    } catch (Exception e) {
      DebugLog.log("D", "exception occurred in BrasaVia.shareWithFacebook");
      e.printStackTrace();
    }
  }

  // Shares an article on Twitter, preferring the Twitter app when it can handle the link
  void shareWithTwitter(String registerString) {
    try {
      String path = "https://twitter.com/intent/tweet?";
      Hashtable<String, String> params = BrasaViaUtil.getParamsForEmail(registerString.substring(registerString.indexOf("?")
          + 1));
      String text = params.get("text");
      String shareUrl = params.get("link");
      String pageNumber = params.get("label");
      String calendarDate = params.get("date");
      String editionName = params.get("edition");
      String articleName = params.get("article");
      if (shareUrl != null && !shareUrl.equals("") && !shareUrl.equals("undefined"))
        path += "url=" + shareUrl + "&";
      if (text != null && !text.equals("") && !text.equals("undefined"))
        path += "text=" + text + "&";
      if (!path.equals("https://twitter.com/intent/tweet?")) {
        /*---Tracking the event------*/
        if (this.UA != null && calendarDate != null && !calendarDate.equals("") && editionName != null
            && !editionName.equals("") && pageNumber != null && !pageNumber.equals("") && articleName != null
            && !articleName.equals("")) {
          try {
            String trackPath = "/" + this.gaBreakout + "/shares/twitter/";
            trackPath = trackPath + calendarDate + "/" + editionName + "/" + pageNumber + "/" + articleName;
            try {
              SharedFunctions.sendAnalyticsMessage(5, URLDecoder.decode(trackPath, "UTF-8"),
                  new ArrayList<String>(Arrays.asList(android.os.Build.MODEL.toString(), calendarDate, editionName
                      , pageNumber, articleName, "read", "ePaper", URLDecoder.decode(text, "UTF-8")
                      .toLowerCase().replaceAll(" ", "_"))));
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }

        Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : matches) {
          if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
            shareIntent.setPackage(info.activityInfo.packageName);
          }
        }
        startActivity(shareIntent);
      }
    } catch (Exception e) {
      DebugLog.log("D", "exception occurred in BrasaVia.shareWithTwitter");
      e.printStackTrace();
    }
  }

  // Shares an article on Reddit through the browser
  void shareWithReddit(String registerString) {
    try {
      String path = "http://reddit.com/submit?";
      Hashtable<String, String> params = BrasaViaUtil.getParams(registerString.substring(registerString.indexOf("?")
          + 1));
      String text = params.get("content");
      String title = params.get("subject");
      String shareUrl = params.get("link");
      String pageNumber = params.get("label");
      String calendarDate = params.get("date");
      String editionName = params.get("edition");
      String articleName = params.get("article");
      if (shareUrl != null && !shareUrl.equals("") && !shareUrl.equals("undefined"))
        path += "url=" + shareUrl + "&";
      if (text != null && !text.equals("") && !text.equals("undefined"))
        path += "text=" + text + "&";
      if (title != null && !title.equals("") && !title.equals("undefined"))
        path += "title=" + title + "&";
      if (!path.equals("http://reddit.com/submit?")) {
        /*---Tracking the event------*/
        if (this.UA != null && calendarDate != null && !calendarDate.equals("") && editionName != null
            && !editionName.equals("") && pageNumber != null && !pageNumber.equals("") && articleName != null
            && !articleName.equals("")) {
          try {
            String trackPath = "/" + this.gaBreakout + "/shares/reddit/";
            trackPath = trackPath + calendarDate + "/" + editionName + "/" + pageNumber + "/" + articleName;
            try {
              SharedFunctions.sendAnalyticsMessage(5, URLDecoder.decode(trackPath, "UTF-8"),
                  new ArrayList<String>(Arrays.asList(android.os.Build.MODEL.toString(), calendarDate, editionName
                      , pageNumber, articleName, "read", "ePaper", URLDecoder.decode(title, "UTF-8")
                      .toLowerCase().replaceAll(" ", "_"))));
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }

        this.openBrowser(path);
      }
    } catch (Exception e) {
      DebugLog.log("D", "Exception when executing BrasaVia.shareWithReddit");
      e.printStackTrace();
    }
  }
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
            		toLoad2 = toLoad2.replace("&TAUID=-1", "&TAUID=" + prefs.getString("TAUID", "-1"));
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

			final String jsVer = version.substring(version.contains("develop.android.") ? version
					.indexOf("develop.android.") + 16 : 0);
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

	// closes the share dialog if it is open, otherwise asks whether to exit
	@Override
	public void onBackPressed() {
		if (behaviour.equals("paginegialle")) {
			executeJavascript("buttonBack_onclick();");
		} else {
			DebugLog.log("State", "onBackPressed");

			// While the share window is open, back only closes it. The flag is cleared only when
			// the script call does not throw.
			if (shareDialogOpen) {
				DebugLog.log("D", "ShareDebug BrasaVia.onBackPressed() closing share dialog");

				try {
					myWebView.loadUrl("javascript: closeShareWin();");
					shareDialogOpen = false;
				} catch (Exception e) {
					DebugLog.log("D",
							"ShareDebug BrasaVia.onBackPressed() exception when calling closeShareWin()");
				}
			} else {

				DebugLog.log("D", "ShareDebug BrasaVia.onBackPressed() showing exit dialog");

				String cancelStringToUse = "";

				// The negative button label depends on isNNB being "1". A missing map or any
				// lookup error falls back to the normal cancel text.
				try {
					if (defaultParams.get("isNNB") != null && defaultParams.get("isNNB").equals("1")) {
						cancelStringToUse = Translator.getInstance().confirmCancelNNB;
					} else {
						cancelStringToUse = Translator.getInstance().confirmCancel;
					}
				} catch (Exception e) {
					cancelStringToUse = Translator.getInstance().confirmCancel;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(Translator.getInstance().exit).setCancelable(false)
						.setPositiveButton(Translator.getInstance().confirmOK, new DialogInterface.OnClickListener() {

							// close activity
							@Override
							public void onClick(DialogInterface dialog, int id) {

								// Before closing, the page's cp_flush runs and the WebView cache
								// is cleared. closedFromBackButton is then saved with commit, so
								// the next resume skips the 120 minute reload check.
								dialog.dismiss();

								dialog.cancel();
								executeJavascript("cp_flush();");
								myWebView.clearCache(true);
								SharedPreferences.Editor editor = brasaViaSharedPreferences.edit();
								editor.putBoolean("closedFromBackButton", true);
								editor.commit();
								BrasaVia.this.finish();
								BrasaVia.getInstance().finish();
							}
						})
						.setNegativeButton(cancelStringToUse, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("D", "123654789 pause");
		comScore.onExitForeground();

		// The login-expiry check in onResume only runs after triggerCheckBrasavia has been set,
		// and that only happens here when shouldSetTriggerFlag is true.
		if (SharedVariables.shouldSetTriggerFlag) {
			SharedVariables.triggerCheckBrasavia = true;

		}

		try {
			stopText();
			DebugLog.log("State", "onPause");
			// Unregistering throws if the receiver is not registered. The catch also skips the
			// rest of the block, so dateOnPause is then not updated.
			unregisterReceiver(networkListener);
			dateOnPause = Calendar.getInstance();
			overridePendingTransition(0, 0);
		} catch (Exception e) {
			// the receiver may not be registered
		}
		super.onPause();

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("D", "123654789 START");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("D", "123654789 RESUME");
		DebugLog.log("State", "onResume");

		comScore.onEnterForeground();

		if (!isFinishing()) {
			System.gc();
			// check for network availability
			IntentFilter intentFilter1 = new IntentFilter();
			intentFilter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

			// The receiver is registered on every resume and unregistered in onPause, which keeps
			// the two calls paired.
			this.registerReceiver(networkListener, intentFilter1);

			if (!isBlackBirdEnabled()) {

				// run thumbsAction after a delay if the photo directory is shown
				executeJavascript("if(document.getElementById(\"Phodir\")){setTimeout(function(){if(document.getElementById(\"Phodir\"){thumbsAction();}},2000);}");
			}

			DebugLog.log("D",
					"2189 on Resume network setting = "

							+ userSettings.readSetting("network"));

			try {
				changeNetwork();
			} catch (Exception e) {
			}

			// The reload only runs when the last pause did not come from the exit dialog and a
			// pause time is known. dateOnPause stays null until the first pause sets it.
			if (!brasaViaSharedPreferences.getBoolean("closedFromBackButton", false)
					&& dateOnPause != null) {

				// reload when the app was paused for more than 120 minutes
				Calendar swipesOnResume = Calendar.getInstance();
				long diffInMs = swipesOnResume.getTimeInMillis() - dateOnPause.getTimeInMillis();

				// Whole minutes, rounded down. For example, 7,260,000 ms is exactly 121 minutes,
				// which passes the check below, while 7,200,000 ms is exactly 120 and does not.
				long minutes = diffInMs / ((long) 60 * 1000);

				if (minutes > 120) {

					DebugLog.log("State", "onResume after 120 minutes");

					Log.d("D", "RESTART ACTIVITY DEBUG 1");
					reloadMainActivity();
				}
			}

			// The logout request is consumed once: the flag is cleared before the page logout and
			// the return to the home page.
			if (SharedVariables.executeLogout) {
				SharedVariables.executeLogout = false;

				BrasaVia.getInstance();

				executeJavascript("javascript: lgn_logout();");
				executeJavascript("optionPageAction('home');");
			}

			if (brasaViaSharedPreferences.getBoolean("closedFromBackButton", false)
					|| brasaViaSharedPreferences.getBoolean("closedFromHomeButton", false)) {
				Log.d("D",
						"RESTART ACTIVITY DEBUG 2.1 "
								+ brasaViaSharedPreferences
										.getBoolean("closedFromBackButton", false));

				Log.d("D",
						"RESTART ACTIVITY DEBUG 2.2 "
								+ brasaViaSharedPreferences
										.getBoolean("closedFromHomeButton", false));
			}
			// Both close flags are reset on every resume that is not finishing, so each flag only
			// affects the first resume after it was set.
			SharedPreferences.Editor editor = brasaViaSharedPreferences.edit();
			editor.putBoolean("closedFromBackButton", false);
			editor.putBoolean("closedFromHomeButton", false);
			editor.apply();
		}

		Log.d("D",
				"123654789 firstTimeForPSetup = "
						+ prefs.getString("firstTimeForPSeetup", "null"));

		// The first resume after the flag is set to "true" skips the server check and sets the
		// flag to "false". Every later resume fetches the default URL again.
		if (prefs.getString("firstTimeForPSeetup", "null").equals("true")) {
			Log.d("D", "123654789 in if statement");
			prefs.edit().putString("firstTimeForPSeetup", "false").apply();
		} else {
			AQuery aq = this.aq;

			String primoUrl = prefs.getString("defaultAndroidUrl", "www.google.com");

			AjaxCallback<String> primoCallback = new AjaxCallback<String>() {
				@Override
				public void callback(String url, String toReturn, AjaxStatus status) {

					Log.d("D", "1236547891 in on resume callback with status code = "
							+ status.getCode());

					if (!url.equals("www.google.com") && status.getCode() == 200) {

						Hashtable<String, String> hashTable = BrasaViaUtil.fetchParams(toReturn);

						// Both values are parsed as ints. A missing stored value counts as 0, so
						// any positive pSetupTime from the server triggers a reload the first
						// time.
						int newPSetupTimeInt = Integer.parseInt(hashTable.get("pSetupTime"));
						int oldPSetupInt = Integer.parseInt(prefs.getString("pSetupTime", "0"));

						// The new time is stored before the reload, so the same server value does
						// not reload the activity again.
						if (newPSetupTimeInt > oldPSetupInt) {
							// update stored pSetup
							prefs.edit()
									.putString("pSetupTime", hashTable.get("pSetupTime"))
									.apply();

							Log.d("D", "RESTART ACTIVITY DEBUG 3");
							reloadMainActivity();
						}
					}
				}
			};

			aq.ajax(primoUrl, String.class, primoCallback);

		}

		// log the user out if the login is not remembered and too much time
		// has passed since the last check
		try {
			if (prefs != null && prefs.contains("rememberFlag")
					&& SharedVariables.triggerCheckBrasavia && mustLoginToViewArticle()) {
				Log.d("D", "rememberDebug 1");
				if (prefs.getString("rememberFlag", "").equals("false")) {
					Log.d("D", "rememberDebug 2");
					String lastTimeChecked = prefs.getString("lastTimeChecked", "");

					Log.d("D", "rememberDebug 3 lastTimeChecked = "
							+ lastTimeChecked);
					// lastTimeChecked holds epoch seconds as a string. An empty value means
					// nothing has been stored yet, so the current time is recorded and no logout
					// happens on this pass.
					if (lastTimeChecked.equals("")) {
						long now = System.currentTimeMillis();
						Log.d("D", "rememberDebug 3 it's blank storing current time as "
								+ now / 1000);
						prefs.edit()
								.putString("lastTimeChecked", Long.toString(now / 1000))
								.apply();
					} else {

						String timeLimitNotRememberLoginOnRestart = "";
						if (defaultParams
								.containsKey("timeLimitNotRememberLoginOnRestart")) {
							timeLimitNotRememberLoginOnRestart = defaultParams
									.get("timeLimitNotRememberLoginOnRestart");
						}
						Log.d("D",
								"rememberDebug with 4 timeLimitNotRememberLoginOnRestart = "
										+ timeLimitNotRememberLoginOnRestart);
						// With no time limit in defaultParams, the login is never expired here.
						if (!timeLimitNotRememberLoginOnRestart.equals("")) {

							Log.d("D", "rememberDebug with lastTimeChecked = "
									+ lastTimeChecked);

							Log.d("D",
									"rememberDebug with timeLimitNotRememberLoginOnRestart = "
											+ timeLimitNotRememberLoginOnRestart);

							// if more than the time limit has passed since
							// lastTimeChecked, log out
							long now = System.currentTimeMillis() / 1000;
							Log.d("D", "rememberDebug with now = " + now);
							// Both values are in seconds. For example, now = 1000000 and
							// lastTimeChecked = 996400 give 3600 s, which is 60 minutes; a limit
							// of "60" logs the user out.
							long difference = now - Long.valueOf(lastTimeChecked);
							long minutes = difference / 60;

							Log.d("D", "rememberDebug with difference = " + difference);
							Log.d("D", "rememberDebug with minutes = " + minutes);

							// The limit is compared in whole minutes, and reaching it exactly is
							// enough. A limit that is not a number throws, and the catch below
							// only logs it.
							if (minutes >= Integer
									.valueOf(timeLimitNotRememberLoginOnRestart)) {
								Log.d("D",
										"rememberDebug ENOUGH TIME HAS PASSED - LOG OUT = "
												+ minutes);
								getInstance().prefs.edit()
										.putBoolean("isUserLoggedIn", false).apply();
								getInstance().prefs.edit().putString("TAUID", "-1")
										.apply();
								getInstance().prefs.edit()
										.putString("lastActionLoginUrl", "").apply();
								getInstance().dontAllowClosingOfOptionPage = true;
								getInstance();
								executeJavascript("javascript: lgn_logout();");
								executeJavascript("optionPageAction('home');");

								// this resets the last time it was
								// checked & logged out
								// to now
								now = System.currentTimeMillis();
								Log.d("D",
										"rememberDebug 9 it's blank storing current time as "
												+ now / 1000);
								prefs.edit()
										.putString("lastTimeChecked",
												Long.toString(now / 1000)).apply();

							} else {
								Log.d("D",
										"rememberDebug only  = " + minutes
												+ " minutes have passed");
							}
						} else {
							Log.d("D",
									"rememberDebug with 5 blank value for timeLimitNotRememberLoginOnRestart ");
						}

					}
				}
			} else {
				Log.d("D",
						"rememberDebug prefs were null or did not contain rememberFlag with SharedVariables.triggerCheckBrasavia = "
								+ SharedVariables.triggerCheckBrasavia + " "
								+ prefs.contains("rememberFlag"));
			}
		} catch (Exception e) {
			Log.d("D", "rememberDebug Exception with e = " + e.getMessage());
		}

		Log.d("D",
				"loginCredentialsDebug in brasavia onresume with mustLoginToViewArticle = "
						+ mustLoginToViewArticle());

		if (mustLoginToViewArticle()) {
			checkIfStillLoggedIn();
		}
	}

	public boolean mustLoginToViewArticle() {
		boolean toReturn = false;

		// True only when the stored string is exactly "1". A missing key or any other value means
		// no login is required.
		if (getInstance().prefs.contains("mustLoginToViewArticle")) {
			if (getInstance().prefs.getString("mustLoginToViewArticle", "0").equals("1")) {
				toReturn = true;
			}
		}

		return toReturn;
	}

	public void checkIfStillLoggedIn() {

		Log.d("D",
				"loginCredentialsDebug in return BrasaVia in checkIfStillLoggedIn with lastActionLoginUrl = "
						+ prefs.getString("lastActionLoginUrl", "www.google.com"));

		aq.ajax(prefs.getString("lastActionLoginUrl", "www.google.com"),
				JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject toReturn, AjaxStatus status) {

						Log.d("D",
								"loginCredentialsDebug in return BrasaVia in checkIfStillLoggedIn with callback url = "
										+ url);
						Log.d("D",
								"loginCredentialsDebug in return BrasaVia in checkIfStillLoggedIn with callback code = "
										+ status.getCode());

						// Skips the fallback URL, an empty URL (the value stored after a logout)
						// and any reply other than HTTP 200.
						if (!url.equals("www.google.com") && !url.equals("")
								&& status.getCode() == 200) {

							String protError;
							try {
								// A reply with no protError or no userid throws here. Nothing is
								// then changed, and only the logs after the catch run.
								protError = toReturn.getString("protError");
								String tauid = toReturn.getString("userid");

								Log.d("D",
										"loginCredentialsDebug in return BrasaVia to see if user is still logged in with protError = "
												+ protError);

								Log.d("D",
										"loginCredentialsDebug in return BrasaVia to see if user is still logged in with tauid = "
												+ tauid);

								Log.d("D",
										"loginCredentialsDebug in return BrasaVia to see if user is still logged in with url = "
												+ url);

								// if protError.equals("0") then the user is
								// still logged in
								// else they are not

								if (protError.equals("0")) {

									Log.d("D",
											"loginCredentialsDebug setting isUserLoggedIn to true here 1 ");
									BrasaVia.getInstance().prefs
											.edit().putBoolean("isUserLoggedIn", true).apply();
									BrasaVia.getInstance().prefs.edit().putString("TAUID", tauid)
											.apply();

									BrasaVia.getInstance().prefs
											.edit().putString("lastActionLoginUrl", url).apply();

									String saveJavascript = "javascript: localStorageX.setItem('TAUID',"
											+ toJsStringLiteral(tauid) + ")";
									Log.d("D",
											"546879213 IN SET NEWSPAPER SAVING TAUID WITH SCRIPT "
													+ saveJavascript);
									myWebView.loadUrl(saveJavascript);

								} else {

									Log.d("D",
											"loginCredentialsDebug setting isUserLoggedIn to false here 2 ");

									BrasaVia.getInstance().prefs
											.edit().putBoolean("isUserLoggedIn", false).apply();
									BrasaVia.getInstance().prefs.edit().putString("TAUID", "-1")
											.apply();

									BrasaVia.getInstance().prefs
											.edit().putString("lastActionLoginUrl", "").apply();

									String saveJavascript = "javascript: localStorageX.setItem('TAUID','-1')";
									Log.d("D",
											"546879213 IN SET NEWSPAPER SAVING TAUID WITH SCRIPT "
													+ saveJavascript);
									myWebView.loadUrl(saveJavascript);
								}

							} catch (Exception e) {
							}

							Log.d("D",
									"loginCredentialsDebug in return BrasaVia to see if user is still logged in with toReturn = "
											+ toReturn.toString());

							Log.d("D",
									"loginCredentialsDebug in return BrasaVia to see if user is still logged with url = "
											+ url);
						}
					}
				});
	}

	private static String toJsStringLiteral(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025");
	}

	public void hybridUpdated() {
		Log.d("D",
				"CHECK HYBRID DEBUG, IF YOU SEE THIS LOG AND NOT THE NEXT ONE, MAKE SURE THERE IS NOT AN EXTRA NEW LINE THAT IS ALWAYS ADDED BY NANO AT THE END OF VERSIONS.TXT. OPEN IT IN FILEZILLA OR NOTEPAD++ OR SOMETHING ELSE.");

		try {
			int hybridVersionInt;
			String stringTrimmed = "";

			if (BrasaVia.getInstance().defaultParams != null
					&& BrasaVia.getInstance().defaultParams.containsKey("hybridVersion")) {
				String hybridVersion = BrasaVia.getInstance().defaultParams.get("hybridVersion");

				// strip new lines and any other non-digit characters
				if (hybridVersion.contains("\n")) {
					Log.d("D",
							"CHECK HYBRID DEBUG, HYBRID CONTAINED A NEW LINE, TRYING TO REMOVE NEW LINES, CARRIAGE RETURNS, AND TABS "
									+ hybridVersion.length());

					hybridVersion = hybridVersion.replaceAll("\n", "").replaceAll("\t", "");
					hybridVersion = hybridVersion.replaceAll("\r", "");
					hybridVersion = hybridVersion.replaceAll("[^0-9]", "");

					hybridVersion = hybridVersion.trim();
					Log.d("D", "CHECK HYBRID DEBUG HYBRID VERSION AFTER MODIFICATIONS = "

							+ hybridVersion + " " + hybridVersion.length());

					stringTrimmed = String.valueOf(hybridVersion);
				}
			}

			if (BrasaVia.getInstance().defaultParams != null
					&& BrasaVia.getInstance().defaultParams.containsKey("hybridVersion")
					&& BrasaVia.getInstance().defaultParams
							.get("hybridVersion") != null) {

				// An empty result means either no newline was found or nothing but non-digits was
				// left. In both cases the raw value is parsed, and a failure there lands in the
				// empty catch.
				if (!stringTrimmed.equals("")) {
					Log.d("D", "CHECK HYBRID DEBUG PARSING INT FROM MODIFIED STRING");
					hybridVersionInt = Integer.parseInt(stringTrimmed);
				} else {
					Log.d("D", "CHECK HYBRID DEBUG PARSING INT FROM DEFAULT PARAMS");
					hybridVersionInt = Integer.parseInt(BrasaVia.getInstance().defaultParams
							.get("hybridVersion"));
				}

				Log.d("D",
						"CHECK HYBRID DEBUG, GETTING CURRENT HYBRID VERSION NUMBER = "
								+ hybridVersionInt);

				// check their current version and see if it has been
				// increased. If so redownload the application
				if (BrasaVia.getInstance().prefs.getInt("hybridVersion", -1) < hybridVersionInt
						&& BrasaVia.getInstance().prefs.getInt("hybridVersion", -1) != -1) {
					// -1 means no version has been stored yet
					Log.d("D",
							"CHECK HYBRID DEBUG HYBRID VERSION NUMBER HAS INCREASED. DOWNLOAD HYBRID.");
					// The new version is stored before the download starts, so the same version is
					// not downloaded again on the next call.
					BrasaVia.getInstance().prefs.edit()
							.putInt("hybridVersion", hybridVersionInt).apply();
					ApplicationUpdate.getInstance().downloadApplicationZipNoStart(
							BrasaVia.getInstance().serverName,
							BrasaVia.getInstance().version);
				}

				// This runs after the check above, so on first storage the check above has already
				// been skipped because the stored value is still -1.
				if (BrasaVia.getInstance().prefs.getInt("hybridVersion", -1) == -1) {
					Log.d("D", "CHECK HYBRID DEBUG, STORING FOR THE FIRST TIME = "

							+ hybridVersionInt);
					BrasaVia.getInstance().prefs.edit()
							.putInt("hybridVersion", hybridVersionInt).apply();
				}
			} else {
				Log.d("D",
						"CHECK HYBRID DEBUG, DEFAULT PARAMS WAS NULL OR DIDNT HAVE HYBRIDVERSION");
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// The preference handle is fetched again whenever the activity comes back from being
		// stopped.
		brasaViaSharedPreferences = getBrasaViaPreferences();
	}

	@Override
	protected void onDestroy() {
		if (UA != null)
			tracker.stop();
		if (UAQuadevia != null)
			trackerQuadevia.stop();

		try {

			Log.d("D", "123654789 TTS DESTROY");
			textToSpeech.stop();
			textToSpeech.shutdown();
			textToSpeech = null;

		} catch (Exception e) {
		}

		boolean isAdvertismentServiceBound = getApplicationContext()
				.bindService(new Intent(getApplicationContext(), AdvertisementService.class),
						SharedVariables.mServiceConnection, Context.BIND_AUTO_CREATE);

		Log.d("D",
				"Ad Service Debug onDestroyNewsM in Shared Variables, trying to unbind service isAdvertismentServiceBound = "
						+ isAdvertismentServiceBound);
		if (isAdvertismentServiceBound) {
			Log.d("D",
					"Ad Service Debug onTerminate in Shared Variables "
							+ "Making call to unbind");
			getApplicationContext().unbindService(SharedVariables.mServiceConnection);
		}

		boolean isAnalyticsSeviceBound = getApplicationContext().bindService(
				new Intent(getApplicationContext(), AnalyticsService.class),
				SharedVariables.mAnalyticsServiceConnection, Context.BIND_AUTO_CREATE);

		Log.d("D",
				"Analytics Service Debug onDestroyNewsM in Shared Variables, trying to unbind service isAnalyticsSeviceBound 2 = "
						+ isAnalyticsSeviceBound);
		if (isAnalyticsSeviceBound) {
			Log.d("D",
					"Ad Service Debug onTerminate in Shared Variables "
							+ "Making call to unbind");
			getApplicationContext().unbindService(SharedVariables.mAnalyticsServiceConnection);
		}

		// When articles require login, the session is cleared both in the page and in prefs as the
		// activity is destroyed.
		if (mustLoginToViewArticle()) {
			String saveJavascript = "javascript: localStorageX.setItem('TAUID','-1')";
			myWebView.loadUrl(saveJavascript);

			getInstance().prefs.edit().putBoolean("isUserLoggedIn", false).apply();
			getInstance().prefs.edit().putString("TAUID", "-1").apply();

			getInstance().prefs.edit().putString("lastActionLoginUrl", "").apply();
		}

		Log.d("D", "GETPUBRESULTS DEBUG CALLING HERE BRASAVIA IS NOW DED TOOOO@@@@@22222");
		super.onDestroy();
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();

		// leaving because this activity started another one
		if (startingActivity) {
			startingActivity = false;
		} else {
			// otherwise remember that the user left with the home button
			SharedPreferences.Editor editor = brasaViaSharedPreferences.edit();
			Log.d("D", "RESTART ACTIVITY DEBUG 5 SETTING CLOSED_FROM_HOME_BUTTON TRUE");
			editor.putBoolean("closedFromHomeButton", true);
			// commit writes the flag at once, so it is already stored when onResume reads it.
			editor.commit();
		}
	}

	@Override
	public void startActivity(Intent i) {
		startingActivity = true;
		super.startActivity(i);
	}

	@Override
	public boolean startActivityIfNeeded(Intent i, int code) {
		startingActivity = true;
		return super.startActivityIfNeeded(i, code);
	}

    public void reloadMainActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        Log.d("D", "GETPUBRESULTS DEBUG CALLING HERE 11111111111111111987");
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }


    public void startApplication() {
        String javascriptRemoteInterfaceFile = "";
        String fileLocation = "file://";

        int width = this.getWidth();
        int height = this.getHeight();

        Float mips = 1000f;
        Log.d("D", "iabEnabledDebug 2.0 with iabEnabled =  " + iabEnabled);
        int rotation = BrasaViaUtil.getOrientation();


        try {
            Log.d("D", "iabEnabledDebug 2.1 with iabEnabled =  " + iabEnabled);
            DebugLog.log("DEBUG", "startApplication");

            String[] files = this.fileList();

            for(int x = 0;x < files.length;x++){

                DebugLog.log("D", files[x]);
            }

            // Read template html file 'ipad.php'
            javascriptRemoteInterfaceFile = HelperFileUtil.readFile(webAppUrl + "ipad.php");
            DebugLog.log("Dj", "ipadstart is " + javascriptRemoteInterfaceFile.length() + " bytes");


            Log.d("D", "iabEnabledDebug 2.2 with iabEnabled =  "+iabEnabled);

            myWebViewScrollHandler.enableWebViewScroll();

            if ((this.defaultParams.get("pressPlusAccount") != null) && (this.defaultParams.get("pressPlusZoneUUID") != null)) {
            }
            Log.d("D", "iabEnabledDebug 2.3 with iabEnabled =  "+iabEnabled);
            //define if comScore is enabled

            if (defaultParams.containsKey("comScorePublisherSecret")
                    && !defaultParams.get("comScorePublisherSecret").equals("")
                    && defaultParams.containsKey("comScoreID")
                    && !defaultParams.get("comScoreID").equals("")
                    && defaultParams.containsKey("comScoreAppName")
                    && !defaultParams.get("comScoreAppName").equals("")) {

                comScoreEnabled = true;
                comScore.setAppContext(this.getApplicationContext());
                // strip new lines from the comScore app name
                String app_id = defaultParams.get("comScoreAppName").replaceAll("\n", "");
                if (null != app_id) {
                    comScore.setAppName(app_id);
                }
                comScore.setCustomerC2(defaultParams.get("comScoreID"));
                comScore.setPublisherSecret(defaultParams.get("comScorePublisherSecret"));

            }
            Log.d("D", "iabEnabledDebug 2.4 with iabEnabled =  "+iabEnabled);
            //IAB init

            Log.d("D", "iabEnabledDebug 2.5 with iabEnabled =  "+iabEnabled);

            if (defaultParams.get("IABEnabled") != null && defaultParams.get("IABEnabled").equals("1")) {
                Log.d("D", "iabEnabledDebug 2.6 with iabEnabled =  "+iabEnabled);
                iabEnabled = true;
                try {
                    iabPublicKey = defaultParams.get("IABAppId") == null? "": URLDecoder.decode(defaultParams.get("IABAppId"),"UTF-8");

                } catch (Exception e) {
                    iabPublicKey = "";
                    e.printStackTrace();
                }
            }
            Log.d("D", "iabEnabledDebug 2.7 with iabEnabled =  "+iabEnabled);

            String wegener = defaultParams.get("wegener");
            if (wegener != null && wegener.replaceAll("[^0-9]", "").equals("1")) {
                DebugLog.log("D", "Brasavia Wegener detected from pSetup, setting wegenerMediaApp=true defaultParams wegener=" + defaultParams.get("wegener") + " equals test=" + wegener.equals("1"));
                wegenerMediaApp = true;
            } else {
                DebugLog.log("D", "BrasaVia Wegener not detected from pSetup, wegenerMediaApp=false defaultParams wegener=" + defaultParams.get("wegener"));
            }

            DebugLog.log("DEBUG", "orientation detection width: " + width);
            DebugLog.log("DEBUG", "orientation detection height: " + height);

            // disable the move-to-SD button when the SD card cannot be used
            if (dataStorage.contains("mnt") || (!StorageUtils.SDCardMounted()) || (!StorageUtils.checkSdAvailableSpace())) {
                DebugLog.log("D", "datastorage location: " + userSettings.readSetting("datastorage").equalsIgnoreCase("SD"));
                defaultParams.put("disableButtonMoveToSd",URLEncoder.encode(String.valueOf(true)));
            }
        } catch (Exception ex) {
            if(defaultParams == null ){
                Log.d("D", "DEFAULT PARAMS IS NULL AND IT SHOULDNT BE, RESETTING");
                this.defaultParams = this.readDefaultParams();
            }
            if(javascriptRemoteInterfaceFile.equals("")){
                javascriptRemoteInterfaceFile = HelperFileUtil.readFile(webAppUrl + "ipad.php");
            }
        }

        try {
            Iterator it = map.entrySet().iterator();
            Log.d("D", "UPDATE DEBUG 9 " + map.entrySet().size());
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                DebugLog.log("D", "19588 -4 checking values " + pairs.getKey().toString() + " = " + pairs.getValue().toString());
                defaultParams.put(pairs.getKey().toString(), URLEncoder.encode(String.valueOf(pairs.getValue().toString())));
                if (pairs.getKey().toString().equals("pSetup")) {
                    if(!pSetup.equals(pairs.getValue().toString())){
                        try {
                            this.getString(R.string.pSetup);
                            String newpSetup = pairs.getValue().toString();
                            brasaViaSharedPreferences.getString("pSetup", pSetup);
                            SharedPreferences.Editor prefsPrivateEditor = brasaViaSharedPreferences.edit();
                            prefsPrivateEditor.putString("pSetup", newpSetup);
                            prefsPrivateEditor.commit();
                            pSetup = brasaViaSharedPreferences.getString("pSetup", pSetup);
                            brasaViaSharedPreferences.getString("pSetup", "hello");
                        } catch (Exception e) {
                            DebugLog.log("D", "5544 Error in Build");
                        }
                        Log.d("D", "UPDATE DEBUG 5");

                        Log.d("D", "CALLING DL APPLICATION ZIP DEBUG 1");
                        ApplicationUpdate.getInstance().downloadApplicationZip(this.serverName, this.version);
                    }
                }
            }
        }catch (Exception e) {
            DebugLog.log("D", "19588 Couldn't add Token in Start Application");
        }

        // values to insert into html
        defaultParams.put("width", URLEncoder.encode(String.valueOf(width)));
        defaultParams.put("androidApplicationVersion", URLEncoder.encode(String.valueOf(ApplicationUpdate.getInstance().getAndroidVersion())));
        defaultParams.put("height", URLEncoder.encode(String.valueOf(height)));
        defaultParams.put("orientation", URLEncoder.encode(String.valueOf(rotation)));
        defaultParams.put("androidServerName", URLEncoder.encode(serverName+"/"+version+"/"));
        defaultParams.put("androidVersion", URLEncoder.encode(String.valueOf(android.os.Build.VERSION.SDK_INT)));
        defaultParams.put("online", URLEncoder.encode(String.valueOf((online ? 1 : 0))));
        defaultParams.put("network", URLEncoder.encode(String.valueOf(this.network)));
        defaultParams.put("machineId", URLEncoder.encode(BrasaViaUtil.getMachineId()));
        defaultParams.put("mips", URLEncoder.encode(String.valueOf(mips)));
        defaultParams.put("isAndroidTablet", URLEncoder.encode(String.valueOf( (BrasaViaUtil.isTablet() ? 1 : 0))));
        defaultParams.put("screenDensity", URLEncoder.encode(String.valueOf(getResources().getDisplayMetrics().densityDpi)));
        defaultParams.put("screenSize", URLEncoder.encode(String.valueOf(screenSize)));

        defaultParams.put("manufacturer", URLEncoder.encode(String.valueOf(android.os.Build.MANUFACTURER)));
        defaultParams.put("model", URLEncoder.encode(String.valueOf(android.os.Build.MODEL)));
        // replace variables in the html template with values from "defaultParams"
        for (Map.Entry<String, String> param : defaultParams.entrySet()) {
            try {
                DebugLog.log("DEBUG", "DEFAULT_PARAMS " + param.getKey() + " = " + param.getValue());
                if (param.getKey().equalsIgnoreCase("online") || param.getKey().equalsIgnoreCase("network") || param.getKey().equalsIgnoreCase("isAndroidTablet") ||  param.getKey().equalsIgnoreCase("screenDensity") || param.getKey().equalsIgnoreCase("screenSize")) {
                    javascriptRemoteInterfaceFile = javascriptRemoteInterfaceFile.replaceFirst("var " + param.getKey() + " = ", "var " + param.getKey() + " = " + URLDecoder.decode(param.getValue()) + "; //");
                } else {
                    javascriptRemoteInterfaceFile = javascriptRemoteInterfaceFile.replaceFirst("var " + param.getKey() + " = ", "var " + param.getKey() + " = '" + URLDecoder.decode(param.getValue()) + "'; //");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (defaultParams.get("pagesNavigationButtons") != null
                && !defaultParams.get("pagesNavigationButtons").equalsIgnoreCase("1")) {

            disableScrollButtons = true;
        }

        //set the color for image highlighting in JS
        if(defaultParams.get("highlight") != null) {
            String colorStrin = defaultParams.get("highlight").replaceAll("%2C", ",");
            String[] colorStringArray = colorStrin.split(",");
            try {
                highlightColor = new HighlightColor( Integer.parseInt(colorStringArray[3].replaceAll("[^0-9]","")), Integer.parseInt(colorStringArray[0].replaceAll("[^0-9]","")), Integer.parseInt(colorStringArray[1].replaceAll("[^0-9]","")), Integer.parseInt(colorStringArray[2].replaceAll("[^0-9]","")));
            } catch (Exception e) {
                e.printStackTrace();
                highlightColor = new HighlightColor();
            }
        } else {
            highlightColor = new HighlightColor();
        }

        try {
            HelperFileUtil.writeFile(new ByteArrayInputStream(javascriptRemoteInterfaceFile.getBytes()), new FileOutputStream(this.localStorage + "/ipadstart.php"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("D", "xc_checkIfShouldLoadPaper debug going to load ipad.php");
            myWebView.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(fileLocation + localStorage + "/ipadstart.php");
                    Log.d("D","xc_checkIfShouldLoadPaper debug after loading ipad.php SharedVariables.comingFromSplashPage = " + SharedVariables.comingFromSplashPage);
                    Log.d("D", "xc_checkIfShouldLoadPaper debug after loading ipad.php  SharedVariables.splashPageMachine = " + SharedVariables.splashPageMachine);
                    Log.d("D", "xc_checkIfShouldLoadPaper debug after loading ipad.php  SharedVariables.splashPagePsetup = " + SharedVariables.splashPagePsetup);


                }
            });

        DebugLog.log("D","startApplication: loading  " + fileLocation + localStorage + "/ipadstart.php");
        appStarted = true;

        try {
            getInstance()._progressDialog.hide();
        } catch (Exception e) {
        }
        Log.d("D", "NETMETRIX DEBUG xc_statistics SEND MESSAGE TO MAIN THREAD IN 5 seconds to track start");
        getInstance().sendMainThreadMessageDelayed(37, 5000, null);
    }



    public void restartApplication() {
        Log.d("D", "RESTART ACTIVITY DEBUG 10");

        executeJavascript("xc_applicationRestarted()");
        splashAdShown = false;
        showSplashAdv();

    }

    private int getHeight() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            return myWebView.getMeasuredHeight();
        } else {
            return screenHeight;
        }
    }

    private int getWidth() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            return myWebView.getMeasuredWidth();
        } else {
            return screenWidth;
        }
    }

    //handle delete issue request
    public void deleteIssue(String url) {
        String stringParams = url.substring(url.indexOf("?") + 1);
        DebugLog.log("stringParams", "deleteIssue " + stringParams);
        Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
        String issue = params.get("issue");
        String newspaper = params.get("newspaper");

        String localFolderToDelete = this.localStorage + "newsmemvol/" + newspaper + "/" + issue;
        String dataFolderToDelete = this.dataStorage + "newsmemvol/" + newspaper + "/" + issue;
        ArrayList<String> folders = new ArrayList<String>();
        if (isInsideFolder(this.localStorage + "newsmemvol/", localFolderToDelete)) {
            folders.add(localFolderToDelete);
        }
        if (isInsideFolder(this.dataStorage + "newsmemvol/", dataFolderToDelete)) {
            folders.add(dataFolderToDelete);
        }
        StorageUtils.deleteFolders(folders);

        if (!haltJSConfirm) {
            String lun = params.get("lun");
            String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
            DebugLog.log("confirm deleteIssue", confirm);
            executeJavascript(confirm);
        }

    }

    //handle delete issues request
    public void deleteAllIssues(String url) {

        String stringParams = url.substring(url.indexOf("?") + 1);
        DebugLog.log("stringParams", "deleteAllIssues " + stringParams);
        Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
        String confirmationMessage = params.get("message");

        String localFolderToDelete = this.localStorage + "newsmemvol";
        String dataFolderToDelete = this.dataStorage + "newsmemvol";
        ArrayList<String> folders = new ArrayList<String>();
        folders.add(localFolderToDelete);
        folders.add(dataFolderToDelete);
        StorageUtils.deleteFolders(folders);

        if (!haltJSConfirm) {
            String lun = params.get("lun");
            String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
            DebugLog.log("confirm deleteAllIssues", confirm);
            executeJavascript(confirm);
        }
        Log.d("D", "123546879 in delete all issues");

        OptionPage myOptionPage = (OptionPage) Registry.getInstance().get("com.brasavia.android.OptionPage");
        if (myOptionPage != null) {
            Log.d("D", "123546879 optionpage is not null");
            myOptionPage.loadUrlFromBrasaVia("deleteLocalStorage?message=" + confirmationMessage);
        }

    }

    //handle load image request
    public void handleLoadImage(String url) {
        String stringParams = url.substring(url.indexOf("?") + 1);

        Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);

        boolean statuserror;
        String toLoad = params.get("toLoad");
        String localUrl = params.get("localUrl");
        try {
            toLoad = URLDecoder.decode(toLoad, Charset.defaultCharset().displayName());
            localUrl = URLDecoder.decode(localUrl, Charset.defaultCharset().displayName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isInsideFolder(this.dataStorage, this.dataStorage + "/" + localUrl.substring(2))
                && WebUtil.saveImage(toLoad, this.dataStorage + "/" + localUrl.substring(2), this.localTempFolder)) {
            statuserror = false;

            if (localUrl.endsWith("low.jpg") && !this.dataStorage.equals(this.localStorage)) {
                String lowFileName = this.dataStorage + "/" + localUrl.substring(2);
                    String lowLinkName = this.localStorage + "/" + localUrl.substring(2);
                    HelperFileUtil.makeSymLink(lowFileName, lowLinkName);
            } else {
                DebugLog.log("D", "getFileListAndExtractLow " + this.dataStorage + " equals " + this.localStorage);
            }
        } else {
            statuserror = true;
        }

        final String lun = params.get("lun");
        String obj = params.get("obj");
        String pageId = params.get("pageId");
        DebugLog.log("D", "loadImage page: " + pageId);
        String imgtype = params.get("imgtype");
        String issue = params.get("issue");
        String filename = params.get("filename");

        int sizeX = 0;
        int sizeY = 0;
        Bitmap bitmap = null;

        String imageName  = this.dataStorage + localUrl.substring(2);
        if (imageName.endsWith("text.gif") && !(new File(imageName).exists())){
            String pngname = imageName.replace("text.gif", "text.png");
            String pdfname = imageName.replace("text.gif", "pagetext.pdf");
            Log.d("D", "654987 123 " + pdfname);
            PdfReader reader = null;
            try {
                reader = new PdfReader(pdfname);
            } catch (Exception exception) {
                DebugLog.log("D", "6432 init 2 of PDF reader failed.");
            }
            if (reader != null && reader.getPageRotation(1) != 0) {
                try {
                    DebugLog.log("D", "6432 An upsidedown PDF (pagetext.pdf) has been detected. Trying to flip it.");
                    pdfname = manipulatePdf(pdfname);
                } catch (Exception e) {
                    DebugLog.log("D", "6432 A PDF was detected to be 180 degrees and flipping it failed, sorry!");
                }
            }
            if(new File(pdfname).exists()){
                // Extract the png from the PDF to get sizeX and sizeY
                try {
                    bitmap = BitmapUtil.extractPngFromPdf(Integer.parseInt(pageId), pngname, pdfname);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    sendMainThreadMessage(8, -1);
                    System.gc();
                    try {
                        bitmap = BitmapUtil.extractPngFromPdf(Integer.parseInt(pageId), pngname, pdfname);
                    } catch (OutOfMemoryError e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } else {
            bitmap = BitmapFactory.decodeFile(imageName, myBitmapOptions);
        }

        if (bitmap != null) {
            sizeX = bitmap.getWidth();
            sizeY = bitmap.getHeight();

            bitmap.recycle();
            System.gc();
        }

        Log.d("D", "insertIntoImagesDebug 1 in java going to call xcj_loadImage");
        final int statuserrorint = statuserror ? 1 : 0;
        final  String datastr = "{\"base64image\":\"%s\",\"sizeX\":%s,\"sizeY\":%s}";
            executeJavascript(String.format("xcj_loadImage_loaded('%s','%s','%s','%s',%s,'%s','%s','%s',%d,'%s',1000);",lun,toLoad,localUrl,obj,pageId,imgtype,issue,filename,statuserrorint,String.format(datastr, localUrl, sizeX, sizeY) ));
    }

    /**
     * Runs a script in the web view, ignoring script errors.
     *
     * @param script the script to execute on the web view
     */
    public static synchronized void executeJavascript(final String script) {
        myWebView.post(new Runnable() {
            @Override
            public void run() {
                String strofScripted = script;
                String scripted = imageRescaler(strofScripted);
                myWebView.loadUrl("javascript: try { " + scripted + " } catch (e) {  } ");
            }
        });
    }

    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static String imageRescaler(String strofScripted){
        Double.toString(1.4 * (int) screenDensity);
        String scripted = strofScripted;
        return scripted;
    }

    public void handleWindowResize(String url) {
        Hashtable<String, String> params;


        Log.d("D", "HANDLE WINDOW RESIZE DEBUG WITH URL = " + url);
        params = BrasaViaUtil.fetchParams(url);

        // Kept so the scroll position can be rescaled after actualScale changes; with an old scale
        // of 2 and a new one of 3, a scrollX of 100 becomes 150.
        float oldScale = actualScale;

        fitPage = false;
        if (params.get("fitPage") != null) {
            fitPage = params.get("fitPage").matches("1");
        }

        DebugLog.log("D", "fitPaged: " + fitPage);
        String coordinates = params.get("coordinates");
        // The "coordinates" parameter must hold at least five comma-separated integers: x, y,
        // width, height and pages to show. A missing parameter, a short list or a non-integer
        // entry throws and ends the resize before any layout change.
        int x = Integer.parseInt(coordinates.split(",")[0]);
        int y = Integer.parseInt(coordinates.split(",")[1]);
        midResWidth = Integer.parseInt(coordinates.split(",")[2]);
        midResHeight = Integer.parseInt(coordinates.split(",")[3]);

        Log.d("D", "pageLoader debug justOpenedArticle = " + justOpenedArticle);
        // On tablets with isBlackBirdEnabled, only the first resize after opening an article uses
        // the size sent in the URL; each later resize measures the WebView itself.
        if (isBlackBirdEnabled() && BrasaViaUtil.isTablet()) {
            if (justOpenedArticle) {
                justOpenedArticle = false;
                midResWidth = Integer.parseInt(coordinates.split(",")[2]);
                midResHeight = Integer.parseInt(coordinates.split(",")[3]);
            } else {
                midResWidth = myWebView.getWidth();
                midResHeight = myWebView.getHeight();
            }
        }
        Log.d("D", "pageLoader debug justOpenedArticle = " + justOpenedArticle);


        numberPagesToShow = Integer.parseInt(coordinates.split(",")[4]);
        Log.d("D", "pageLoader debug Orientation = " + BrasaViaUtil.getOrientation());
        Log.d("D", "pageLoader debug isTablet = " + BrasaViaUtil.isTablet());
        Log.d("D", "pageLoader debug numberPagesToShow = " + numberPagesToShow);
        Log.d("D", "pageLoader debug midResHeight = " + Integer.parseInt(coordinates.split(",")[3]));
        Log.d("D", "pageLoader debug midResWidth = " + Integer.parseInt(coordinates.split(",")[2]));
        Log.d("D", "pageLoader debug getWidth = " + myWebView.getWidth());
        Log.d("D", "pageLoader debug getHeight = " + myWebView.getHeight());
        Log.d("D", "pageLoader debug final midResWidth = " + midResWidth);
        Log.d("D", "pageLoader debug final midResHeight = " + midResHeight);
        Log.d("D", "pageLoader debug newspaperFragmentContainer getHeight = " + findViewById(R.id.newspaperFragmentContainer).getHeight());
        Log.d("D", "pageLoader debug newspaperFragmentContainer getWidth = " + findViewById(R.id.newspaperFragmentContainer).getWidth());


        Log.d("D", "SCREEN LOADER DEBUG WITH MIDRES WIDTH AND HEIGHT 3 = " + midResWidth + " " + midResHeight);
        DebugLog.log("D", "WhitePageDebug handleWindowResize url=" + url + " midResWidth=" + midResWidth + " midResHeight=" + midResHeight);

        // zoomForHR only ever grows: a smaller value in the URL is ignored, so the highest value
        // seen so far is kept.
        if (params.get("zoomForHR") != null) {
            if (Float.parseFloat(params.get("zoomForHR")) > zoomForHR)
                zoomForHR = Float.parseFloat(params.get("zoomForHR"));
        }

        // The border and slot width are reset before getScaleToFit so the fit is computed from the
        // bare page width.
        border = 0;
        slotWidth = pageWidth;
        float newScale = getScaleToFit();

        DebugLog.log("D", "before updating scale to " + newScale);

        // A scale of zero or less, or one at or above maximumScale, is rejected and the previous
        // scale is kept.
        if (newScale > 0 && newScale < maximumScale) {
            DebugLog.log("D", "updating scale to " + newScale);
            actualScale = newScale;
        }
        // The fitted scale becomes the floor, so the user cannot zoom out past the page that fits
        // the window.
        minimumScale = actualScale;

        setScale(actualScale);

        int numPages = numberPagesToShow;
        if (pages != null && pages.length > 0) {
            numPages = pages.length;
        }


        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findViewById(R.id.scene_layout).getLayoutParams();
        // This width and its guard against zero are replaced by midResWidth a few lines down.
        lp.width = (int) (slotWidth * numPages * actualScale);
        if (lp.width == 0) lp.width = 1;

        //MAKE SURE WE UPDATE THESE TO FIT ANY RESIZES
        lp.height = midResHeight;
        lp.width = midResWidth;

        lp.leftMargin = x;
        lp.topMargin = y;


        // Unless haltJSConfirm is set, the page script is told the request numbered by "lun" has
        // finished; if "lun" is absent the call is formatted with the text null.
        if (!haltJSConfirm) {
            String lun = params.get("lun");
            String confirm = String.format("xc_msg_process_finished(%s,false);", lun);
            DebugLog.log("confirm handlewindowresize", confirm);
            executeJavascript(confirm);
        }

        x = myScrollView.getScrollX();
        x = (int) (x * (actualScale / oldScale));
        y = myScrollView.getScrollY();
        y = (int) (y * (actualScale / oldScale));

        myScrollView.scroll(x,y);
        Log.d("D", "SCROLL DEBUG WITH X AND Y = " + x + " " + y);
        // This makes a blank pageview appear as soon as possible when pages are lazy loading
        int start = (int) (x / (slotWidth * actualScale));
        if (pages != null && pages.length > 0) {
            // Up to numSlots pages from the first visible one are assigned to views so blank
            // placeholders show before images load.
            for (int i = 0; i < numSlots; i++)
                drawPage(start + i);
        }

        checkFullPage();

        DebugLog.log("D", "6584 Zoomed 7-2 from hard cooded");
        // Reports the new zoom and its floor to the page script after the layout is updated.
        String js = "xc_zoomed("+actualScale+","+minimumScale+",true,false)";
        executeJavascript(js);
    }


    /**
     * Centres the pages inside midResWidth and shows the navigation buttons when the view is at or
     * near its minimum zoom; otherwise it fills the full width and hides them.
     */
    public synchronized void setMidResBorder() {
        Log.d("D", "setMidResBorderDebug with midResWidth = " + midResWidth);
        Log.d("D", "setMidResBorderDebug with pageWidth = " + pageWidth);
        Log.d("D", "setMidResBorderDebug with actualScale = " + actualScale);
        Log.d("D", "setMidResBorderDebug with numberPagesToShow = " + numberPagesToShow);
        // Horizontal space left over once the shown pages are drawn; for instance 1000 - (40 * 10
        // * 2) = 200. fitPage or a negative value sets it to 0.
        border = midResWidth - (pageWidth * actualScale * numberPagesToShow);
        Log.d("D", "setMidResBorderDebug with border = " + border);
        if (border < 0 || fitPage) {
            border = 0;
        }
        Log.d("D", "setMidResBorderDebug with border again = " + border);

        RelativeLayout.LayoutParams midresParam = (RelativeLayout.LayoutParams) myScrollView.getLayoutParams();

        int scrollButtonAlpha = 180;

        scrollForwardPageButton = (ImageButton) findViewById(R.id.scroll_forward_page_button);
        scrollBackPageButton = (ImageButton) findViewById(R.id.scroll_back_page_button);
        scrollForwardSectionButton = (ImageButton) findViewById(R.id.scroll_forward_section_button);
        scrollBackSectionButton = (ImageButton) findViewById(R.id.scroll_back_section_button);

        RelativeLayout rssButtonContainer = (RelativeLayout) findViewById(R.id.rssBackButtonContainer);

        RelativeLayout.LayoutParams paramsFNextButton = (RelativeLayout.LayoutParams) scrollForwardPageButton.getLayoutParams();
        RelativeLayout.LayoutParams paramsSNextButton = (RelativeLayout.LayoutParams) scrollForwardSectionButton.getLayoutParams();
        RelativeLayout.LayoutParams paramsPrevButton = (RelativeLayout.LayoutParams) scrollBackPageButton.getLayoutParams();

        Log.d("D", "MID RES DEBUG WITH actualScale AND minimumScale = " + actualScale + " " + minimumScale);

        // "Near minimum" means within 0.3 of minimumScale; a width or height of zero always takes
        // the second branch.
        if ((midResWidth > 0) && (midResHeight > 0) && (actualScale <= minimumScale + 0.3)) {
            //use midres
            int newBorder = (int) (border / 2);
            Log.d("D", "setMidResBorderDebug with newBorder = " + newBorder);
            midresParam.width = midResWidth - (int)border;
            midresParam.height = midResHeight;
            midresParam.leftMargin = newBorder;

            Log.d("D", "setMidResBorderDebug with width = " + (midResWidth - (int)border));
            Log.d("D", "setMidResBorderDebug with height = " + midResHeight);
            Log.d("D", "setMidResBorderDebug with leftMargin = " + newBorder);

            // Throws if defaultParams is null or lacks "rssIsEnable" while the consenda template
            // is in use.
            if (prefs.getString("app_template_style", "null").equals("2.0_consenda") && defaultParams.get("rssIsEnable").equals("3")) {
                rssButtonContainer.setVisibility(View.VISIBLE);
            }

            DebugLog.log("D", "WhitePageDebug setMidResBorder pageview width=" + midresParam.width + " height=" + midresParam.height);

            // disableScrollButtons is a Boolean object, so it has to be set before this method
            // runs or unboxing it throws.
            if (!disableScrollButtons) {

                scrollForwardPageButton.setAlpha(scrollButtonAlpha);
                scrollForwardPageButton.setClickable(true);

                scrollBackPageButton.setAlpha(scrollButtonAlpha);
                scrollBackPageButton.setClickable(true);

                scrollForwardSectionButton.setAlpha(scrollButtonAlpha);
                scrollForwardSectionButton.setClickable(true);

                scrollBackSectionButton.setAlpha(scrollButtonAlpha);
                scrollBackSectionButton.setClickable(true);

                drawFlippingArrows(paramsFNextButton, paramsSNextButton, paramsPrevButton);
            }
        } else {
            if (!disableScrollButtons) {
                drawFlippingArrows(paramsFNextButton, paramsSNextButton, paramsPrevButton);
            }
            //use small res
            midresParam.width = midResWidth;
            midresParam.height = midResHeight;
            // The border is recomputed here but is not used for the margin, which is fixed at 0
            // below.
            border = midResWidth - (pageWidth * actualScale * numberPagesToShow);
            Log.d("D", "setMidResBorderDebug with width = " + midResWidth);
            Log.d("D", "setMidResBorderDebug with height = " + midResHeight);
            Log.d("D", "setMidResBorderDebug with border = " + border);


            DebugLog.log("D", "277779 scroll to is " + myScrollView.getScrollX() + " " + midresParam.leftMargin + " " + myScrollView.getScrollY());
            myScrollView.scrollTo(myScrollView.getScrollX(), myScrollView.getScrollY());

            midresParam.leftMargin = 0;
            Log.d("D", "setMidResBorderDebug with leftMargin = 0");

            if (prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
                rssButtonContainer.setVisibility(View.GONE);
            }


            pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
            pageNumberTextViewRight.setVisibility(View.INVISIBLE);



            if (!disableScrollButtons) {
                // hide and disable the scroll buttons
                scrollForwardPageButton.setAlpha(0);
                scrollForwardPageButton.setClickable(false);

                scrollBackPageButton.setAlpha(0);
                scrollBackPageButton.setClickable(false);

                scrollForwardSectionButton.setAlpha(0);
                scrollForwardSectionButton.setClickable(false);

                scrollBackSectionButton.setAlpha(0);
                scrollBackSectionButton.setClickable(false);
            }
        }

        myScrollView.invalidate();
        midResView.invalidate();
    }


    private void drawFlippingArrows(RelativeLayout.LayoutParams paramsFNextButton, RelativeLayout.LayoutParams paramsSNextButton, RelativeLayout.LayoutParams paramsPrevButton) {
        if (!disableScrollButtons) {
            // Both orientations currently apply the same margins.
            if(BrasaViaUtil.getOrientation() == 0) {
                paramsFNextButton.topMargin = (midResHeight - paramsFNextButton.height) / 2;
                paramsFNextButton.leftMargin = midResWidth - paramsFNextButton.width;
                paramsSNextButton.leftMargin = midResWidth - paramsSNextButton.width;
                // The back button is centred using the forward button's height, so the two stay
                // level when their heights differ.
                paramsPrevButton.topMargin = (midResHeight - paramsFNextButton.height) / 2;
            } else {
                paramsFNextButton.topMargin = (midResHeight - paramsFNextButton.height) / 2;
                paramsFNextButton.leftMargin = midResWidth - paramsFNextButton.width;
                paramsSNextButton.leftMargin = midResWidth - paramsSNextButton.width;
                paramsPrevButton.topMargin = (midResHeight - paramsFNextButton.height) / 2;
            }
        }
    }


    /**
     * Page views are reused in a ring of numSlots views whose ids are pageId modulo numSlots. A
     * view holding another page is cleared of highlights and moved to the requested page. Ids at
     * or past pages.length are ignored.
     */
    public void drawPage(int pageId) {
        PageView pv;
        try {
            if (pageId < pages.length) {
                pv = (PageView) midResView.findViewById(pageId % numSlots);
                if (pv == null) {
                    DebugLog.log("Drawimage", "creating layout ");
                    DebugLog.log("D", "drawPage pageView == null, pageId=" + pageId);
                    pv = new PageView(this);
                    pv.setPageId(pageId);
                    pv.setId(pageId % numSlots);
                    midResView.addView(pv);
                } else {
                    DebugLog.log("D", "drawPage pageView != null, pageId=" + pageId + "/pageView.pageId=" + pv.pageId);

                    if (pv.pageId != pageId) {
                        DebugLog.log("D", "Moving " + pv.pageId + " to " + pageId);
                        pv.deleteHighlight();
                        pv.setPageId(pageId);
                    } else {
                        DebugLog.log("D", "do not draw page");
                    }
                }
            }
        } catch (NullPointerException e) {
        }
    }

    public void handleImageDraw(String url) {
        url = url.substring(url.indexOf("?") + 1);
        DebugLog.log("handleImageDraw", "handleImageDraw " + url);

        // The page id in the URL is looked up in translateId to find the local index; an unknown
        // id fails to unbox and the draw is dropped.
        Hashtable<String, String> params = BrasaViaUtil.getParams(url);
        PageView pv;
        int pageId = 0;

        try {
            if (translateId != null && params.get("pageId") != null)
                pageId = translateId.get(params.get("pageId"));
        } catch (Exception e) {
            return;
        }

        // Only the view whose id matches this slot is used, and it is drawn only if it still holds
        // this page; an image for a page that has since scrolled out is discarded.
        pv = (PageView) midResView.findViewById(pageId % numSlots);

        DebugLog.log("handleImageDraw", "handleImageDraw: pageid=" + pageId);
        if (pv == null)
            DebugLog.log("pageid not found", "handleImageDraw: pageid not found " + pageId);
        else if (pv.pageId == pageId) {
            try {
                // Throws when "useNewPageRenderingMethod" is missing; the catch below then falls
                // back to drawing on the current thread.
                if (defaultParams.get("useNewPageRenderingMethod").equals("1")) {
                    String imgType = params.get("imgType");
                    int pageToPass = pageId;

                    Log.d("D", "PAGE RENDERING DEBUG USING NEW METHOD " + imgType + " " + pageToPass);

                    final PageView me = pv;
                    final int pageToPass1 = pageToPass;
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run()  { me.drawImageOffMainThread(params, pageToPass1);
                        }
                    });


                    // Images are queued by type: "LL" goes to the low queue, "LT" to midQueueT and
                    // any other type to midQueueG. addTaskFirst places the newest request at the
                    // front of its queue.
                    if (imgType.contentEquals("LL")) {
                        getInstance().lowQueue.addTaskFirst(t);
                    } else if (imgType.contentEquals("LT")) {
                        getInstance().midQueueT.addTaskFirst(t);
                    } else {
                        getInstance().midQueueG.addTaskFirst(t);
                    }
                } else {
                    Log.d("D", "PAGE RENDERING DEBUG USING OLD METHOD");
                    pv.drawImage(params);
                }
            } catch (Exception e ) {
                Log.d("D", "PAGE RENDERING DEBUG ERROR HAS OCCURRED CALLING DRAW IMAGE. PLEASE HELP");
                pv.drawImage(params);
            }
        }
    }
	
	public void handlePageInit (String url) {
		Log.d("D", "pageToScrollToDebug in handlePageInit ");
		String stringParams = url.substring(url.indexOf("?") +1);
		DebugLog.log("D", "stringParams " + stringParams);

		Log.d("D", "pagesDbUpdateDebug in java in handlePageInit with params = " + stringParams);
		Hashtable <String, String> params = BrasaViaUtil.getParams (stringParams);
		
		// pagesString is a separate copy of the ids; it gets placeholders inserted below while
		// pageIds keeps the raw list used to resolve page numbers.
		ArrayList<String> pagesString = new ArrayList<String>(Arrays.asList(params.get("pageIds").split(",")));
		pageNumbersString = new ArrayList<String>(Arrays.asList(params.get("pageNumbers").split(",")));
		pageIds = new ArrayList<String>(Arrays.asList(params.get("pageIds").split(",")));
		
		try {
			Log.d("D", "pageToScrollToDebug with pageToScrollTo = " + pageToScrollTo);
			// pageToScrollTo is cleared to "" once used, so a later init does not scroll again. If
			// it is null, the NullPointerException is swallowed by the catch below.
			if (!pageToScrollTo.equals("")) {
				if (!NumberUtils.isNumber(pageToScrollTo)) {
					Log.d("D", "pageToScrollToDebug is not a number and pageNumbersString.size() = " + pageNumbersString.size());
				   for (int i = 0; i < pageNumbersString.size(); i++) {
					   if (pageNumbersString.get(i).equals(pageToScrollTo)) {
						   Log.d("D", "pageToScrollToDebug i and size  = " + i + " " + pageIds.size());
						   Log.d("D", "pageToScrollToDebug going to parse = " + pageIds.get(i));
						   // Resolves a page label to the page id at the same position in the raw
						   // lists, for example label "A3" at index 2 gives pageIds[2].
						   int to = Integer.parseInt(pageIds.get(i));
						   Log.d("D", "pageToScrollToDebug parsed string to be = " + to);
					       executeJavascript("pageToScrollToFromSetNewspaper = " + to + ";");
					       pageToScrollTo = "";	
					       break;
						  	
					   }
				   }
				} else {
					Log.d("D", "pageToScrollToDebug is a number ");
					Log.d("D", "indexSpecialUrlDebug in saveLastIssueAndEdition trying to parse " + pageToScrollTo);
					int toScroll = Integer.parseInt(pageToScrollTo);
					Log.d("D", "indexSpecialUrlDebug in saveLastIssueAndEdition parsed = " + toScroll);
					executeJavascript("pageToScrollToFromSetNewspaper = " + toScroll + ";");
					pageToScrollTo = "";
					
				}
			}
		} catch (Exception e) {
			
		}
		// Pages are drawn at 80% of the frame size, for example a frameWidth of 1000 gives
		// pageWidth 800.
		pageWidth = (int) (Integer.parseInt(params.get("frameWidth")) * 0.8f);
		
		slotWidth = pageWidth;

		pageHeight = (int) (Integer.parseInt(params.get("frameHeight")) * 0.8f);
		

		ArrayList <String> doubleTrucksString = new ArrayList<String>(Arrays.asList(params.get("doubleTruck").split(",")));
		
		DebugLog.log("D", "stringParams " + stringParams);
		
		// a double truck spans two slots: insert a placeholder for its second half
		for (int x= 0; x < doubleTrucksString.size(); x++) {
			DebugLog.log("D", "doubleTrucksString " + doubleTrucksString.get(x) + " x:" + x);

			if (doubleTrucksString.get(x).compareTo("1") == 0) {
				amountOfDoubleTrucks++;
				
				DebugLog.log("D", "doubleTrucksString " + doubleTrucksString.get(x) + " size:" + doubleTrucksString.size());
				
				// Move past the "0" just inserted so the next iteration does not inspect the
				// placeholder; the list grows by one, so the loop bound follows it. For "1,0", the
				// list becomes "1,0,0" and pagesString gets "-1" at the same index.
				doubleTrucksString.add(++x, "0");
				
				// Uses the already incremented x, so the "-1" placeholder lands right after the
				// double truck's id and pages stays aligned with doubleTrucks. pageIds and
				// pageNumbersString are not padded, so their indexes differ from pages after the
				// first double truck.
				pagesString.add(x, "-1");

				DebugLog.log ("D", "doubleTrucksString size:" + doubleTrucksString.size());
			}
		}
		
		DebugLog.log("D", "stringParams " + stringParams);
		
		doubleTrucks = new boolean[doubleTrucksString.size()];

		for (int x= 0; x < doubleTrucksString.size(); x++) {
			doubleTrucks[x] = (doubleTrucksString.get(x).compareTo("1") == 0);
		}

		pages = new String [pagesString.size()];
		
		for (int i = 0; i < pages.length; i++) pages[i] = pagesString.get(i);
		
		for (int i = 0; i < pages.length; i++) {
			Log.d("D", "PAGES DEBUG PAGES[i] = " + pages[i]);
		}
		Log.d("D", "PAGES DEBUG PAGESLENGTH = " + pages.length);
		
		DebugLog.log("D", "stringParams1" + stringParams);
		translateId = new Hashtable<String, Integer>();

		for (int x = 0; x < pages.length; x++) {
			DebugLog.log("D", "translateId x: " + x + "  pages[x]: " + pages[x]);

			// Maps a page id string to its slot index in pages. Every "-1" placeholder shares one
			// key, so only the last placeholder's index remains.
			translateId.put(pages[x], x);
		}

		if (pages != null && pages.length > 0) {
			DebugLog.log("D", "WhitePageDebugg handlePageInit setting mid res view size to width=" + (int) (pages.length * slotWidth * actualScale) + " height=" + (int) (pageHeight * actualScale) );
			
			// The mid res view is as wide as all slots side by side at the current scale, for
			// example 10 slots * 800 * 0.5 = 4000 px.
			midResView.setLayoutParams(new FrameLayout.LayoutParams((int) (pages.length * slotWidth * actualScale), (int) (pageHeight * actualScale)));
			Log.d("D", "LAYOUT PARAMS DEBUG WITH PAGEs.LENGTH = " + pages.length);
			Log.d("D", "LAYOUT PARAMS DEBUG WITH slotWidth = " + slotWidth);
			Log.d("D", "LAYOUT PARAMS DEBUG WITH actualScale = " + actualScale);
			Log.d("D", "LAYOUT PARAMS DEBUG WITH pageHeight = " + pageHeight);
			Log.d("D", "LAYOUT PARAMS DEBUG WITH actualScale = " + actualScale);
		}
		
		fitPages();
		
		DebugLog.log("D", "myScrollView dd" + pages.length * slotWidth * actualScale);

		DebugLog.log("D", "stringParams" + stringParams);

		DebugLog.log("D", "test protocol");
		
		if (!haltJSConfirm) {
			final String lun= params.get("lun");
			final String confirm= String.format("xc_msg_process_finished(%s,false);", lun);
			DebugLog.log("confirm handleimagedraw", confirm);
			executeJavascript(confirm);
		}

		// Views are cleared before the scroll and redraw so no PageView from the previous issue
		// survives; only the first two slots are drawn up front.
		midResView.removeAllViews();
		myScrollView.scrollTo(1, 1);
		drawPage(0);
		drawPage(1);

	}

	private void fitPages() { 
		float newScale = getScaleToFit();
		DebugLog.log("D", "before updating scale to "+ newScale);
		
		// A zero, negative or over maximum fit, for example from a zero layout size, leaves the
		// previous scale in place.
		if (newScale > 0 && newScale < maximumScale) {
			DebugLog.log("D", "updating scale to "+ newScale);
			actualScale = newScale;
		}
		
		// The fitted scale becomes the floor for zooming, so the user cannot zoom out past a full
		// page fit.
		minimumScale = actualScale;
		setScale(actualScale);
		Log.d("D", "setMidResBorder debug calling here 2");
		setMidResBorder();
	}

	
	public void handleFullPage (String url) { 
		DebugLog.log("D", "handleFullPage: "+url);

		Hashtable <String, String> params = BrasaViaUtil.fetchParams (url);


		// Throws NullPointerException if the pageId is not in translateId.
		int pageId = translateId.get(params.get("pageId"));
		// Slot views are reused with ids modulo numSlots, so the view found may hold another page;
		// the pageId check below guards against that.
		PageView pageView = (PageView) midResView.findViewById(pageId % numSlots);
		String result= "false";
		if (pageView == null) {						
			DebugLog.log("pageid not found", ""+pageId);
		}
		else {
			if (pageView.pageId == pageId) {						
				DebugLog.log("D", "handleFullPage: entrato: pageId="+pageId+"/pageView.pageId="+pageView.pageId);

				Log.d("D", "FULLPAGEDEBUG 2");
				pageView.handleFullPage(params);
			}
		}

		if (!haltJSConfirm) {
			final String lun= params.get("lun");
			final String confirm= String.format("xc_msg_process_finished(%s,%s);", new Object[]{lun,result});
			DebugLog.log("confirm handleimagedraw", confirm);
			executeJavascript(confirm);
		}
	}



	public void handleDefault (String url) {
		String stringParams = url.substring(url.indexOf("?") +1);
		DebugLog.log("stringParams", stringParams);
		Hashtable <String, String> params = BrasaViaUtil.getParams (stringParams);

		DebugLog.log("Resizing", url);
		
		if (!haltJSConfirm) {
			final String lun= params.get("lun");
			final String confirm= String.format("xc_msg_process_finished(%s,false);", lun);
			DebugLog.log("confirm default", confirm);
			executeJavascript(confirm);
		}
	}

	public void scrollToPage (String url) {
		fitPages();
		
		String stringParams = url.substring(url.indexOf("?") +1);
		
		DebugLog.log("stringParams", stringParams);
		
		Hashtable <String, String> params = BrasaViaUtil.getParams (stringParams);
		String pageIdString = params.get("pageId");
		if (translateId != null && pageIdString != null && translateId.containsKey(pageIdString)) {
			
			int pageId = translateId.get(pageIdString);
			DebugLog.log("D", "scrollToPage: "+pageId);
			
			try {
				if (params.get("afterArticleMode") != null && params.get("afterArticleMode").equals("1")) {
					trackNetMetrix = false;
					trackAnalyticsScroll = false;
				}

			} catch (Exception e) {
				trackNetMetrix = true;
				trackAnalyticsScroll = true;
			}
			
			scrollToPageId(pageId);
			// positionOnScrollbar takes the raw page id, whereas topLeftPagePhone takes the
			// translated slot index.
			positionOnScrollbar = Integer.parseInt(pageIdString);
			topLeftPagePhone = pageId;
			Log.d("D", "PAGEVIEWED DEBUG 1 SETTING PAGEVIEWED = " + pageViewed);
			

		}
		
		if (!haltJSConfirm) {
			final String lun= params.get("lun");
			final String confirm= String.format("xc_msg_process_finished(%s,false);", lun);
			DebugLog.log("confirm default", confirm);
			executeJavascript(confirm);
		}
	}
	
	public void scrollToPageId (int i) {

		DebugLog.log ("D", "scrollToPage " + i);
		
		if (pages.length > 0) {
			// In two page mode, even slots after the first move back one so the spread starts on
			// an odd slot, for example slot 4 scrolls to slot 3.
			if (i>0  && numberPagesToShow == 2 && i%2==0)
				i--;

		int xProspectivePos = (int) (slotWidth * i * actualScale);
		
		DebugLog.log ("D", "myScrollView.scrollTo: " + xProspectivePos + " " + myScrollView.getScrollY());
		
		int xUnclamped = xProspectivePos;
		// Scroll is kept at 1 or more rather than 0, matching the scrollTo(1, 1) done at init.
		if (xProspectivePos <= 0) xProspectivePos = 1;
		myScrollView.scrollTo((int) xProspectivePos, 0);

		int pageIdForPageDisplayed = 0;
		if (numberPagesToShow == 2) {
			// Rounds the scroll position to the nearest slot: a quarter slot bias in two page
			// mode, half a slot otherwise.
			pageIdForPageDisplayed = (int) ((myScrollView.getScrollX() + slotWidth / 4) / actualScale / slotWidth);
		} else {
			pageIdForPageDisplayed = (int) ((myScrollView.getScrollX() + slotWidth / 2) / actualScale / slotWidth);
		}
		int xForPageDisplayed = (int) (slotWidth * pageIdForPageDisplayed * actualScale);
		
		pageDisplayed = getActualPageId(xForPageDisplayed);

		Log.d("D", "updatePageInfoDebug setting here 2 to " + pageDisplayed);
		Log.d("D", "SHOW SLOTS AT CALLING HERE 4");
		showSlotsAt(i);
		
		
		checkFullPage();
		Log.d("D", "pageShowed debug calling here 3");
		// Uses the unclamped position so page 0 is measured from x = 0, not 1.
		pageShowed(myScrollView.getWidth() / 2 + xUnclamped);
        
		}
		// Button visibility runs even when there are no pages; disableScrollButtons is a Boolean,
		// so an unset value throws here.
		if (!disableScrollButtons) {
			if (i == 0) {
				scrollBackPageButton.setVisibility(View.INVISIBLE);
				scrollBackSectionButton.setVisibility(View.INVISIBLE);
				Log.d("D", "123456789654321 setting invisible 2");
			} else {
				if (scrollBackPageButton.getVisibility() == View.INVISIBLE) {
					scrollBackPageButton.setVisibility(View.VISIBLE);
					scrollBackSectionButton.setVisibility(View.VISIBLE);
				}

			}
			if (!disableScrollButtons) {
				// With pages empty this compares i with -1.
				if (i == pages.length - 1) {
					scrollForwardPageButton.setVisibility(View.INVISIBLE);
					scrollForwardSectionButton.setVisibility(View.INVISIBLE);
					Log.d("D", "sectionButtonDebug setting forward buttons to invisible 3");
				} else {
					if (scrollForwardPageButton.getVisibility() == View.INVISIBLE) {
						scrollForwardPageButton.setVisibility(View.VISIBLE);
						scrollForwardSectionButton.setVisibility(View.VISIBLE);
						Log.d("D", "sectionButtonDebug setting forward buttons to visible 4");

					}

				}
			}
		}

	}
	
	
	public float getScaleToFit() {		
		float fitScale;
		
		if (fitPage) 
			fitScale = (float) midResWidth /  ((float)pageWidth * numberPagesToShow);
		else {
			fitScale = Math.min(	(float) midResWidth /  ((float)pageWidth * numberPagesToShow), 
									(float) midResHeight / pageHeight);
			// zoomForHR only ever rises; it acts as the threshold above which a zoomed page gets a
			// clicked area for high resolution.
			if(fitScale > zoomForHR) {
				zoomForHR = fitScale;
			}
		}
		
		DebugLog.log("D", "getScaleToFit fitScale: "+fitScale+" fitPage "+fitPage+" midResHeight "+midResHeight);
		
		return fitScale;
	}
	
	public void setZoom (String url) {
		isScaling= true;		
		String stringParams = url.substring(url.indexOf("?") +1);
		
		DebugLog.log("stringParams", stringParams);

		Hashtable <String, String> params = BrasaViaUtil.getParams (stringParams);
		
		int xToScroll = 0;
		int yToScroll = 0;
		float oldScale = actualScale;
		// A request carrying only one parameter resets zoom to the minimum instead of zooming to
		// an area.
		if (params.size() > 1) {
			pagingEnabled= false;
			int pageId = translateId.get(params.get("pageId"));
			
			float windowWidth = midResWidth;
			float windowHeight = midResHeight;
			int pageWidth = slotWidth;
			
			float x = Float.parseFloat(params.get("x"));
			float y = Float.parseFloat(params.get("y"));

			float w=0, h=0;

			if (params.get("w") != null) {
				w= Float.parseFloat(params.get("w"));
				h= Float.parseFloat(params.get("h"));

				// The scale that fits the w x h area inside the window, for example a 1080x1920
				// window and a 540x480 area gives min(2, 4) = 2.
				float newScale = Math.min(	(float) windowWidth / w, 
											(float) windowHeight / h);		


				if (newScale >= minimumScale && newScale < maximumScale) {
					Log.d("D", "SETTING ACTUAL SCALE DEBUG 1  = "+ newScale);
					// Scales between 2.5 and 3 get an extra 0.3, for example 2.6 becomes 2.9.
					if (newScale > 2.5f && newScale < 3) {
						newScale = newScale + 0.3f;
						
						Log.d("D", "SETTING ACTUAL SCALE DEBUG 1.2  = "+ newScale);

					}
					
					actualScale = newScale;
				} else if (newScale >= maximumScale) {

					Log.d("D", "SETTING ACTUAL SCALE DEBUG 2 = "+ maximumScale);

					actualScale = maximumScale;
				}

				DebugLog.log("D", "xc_setZoom " + windowWidth+" "+windowHeight+" "+myScrollView.getScrollX()+" "+actualScale);
			} else {
				float newScale = Float.parseFloat(params.get("scale"));

				// The scale given directly is accepted only between 0 and 10, so it is capped
				// lower than maximumScale.
				if (newScale > 0 && newScale < 10) {
					Log.d("D", "SETTING ACTUAL SCALE DEBUG 3 = "+ newScale);
					actualScale = newScale;
				}
			}	

			// Paging stays on while the zoom is within 0.1 of the fitted scale.
			if (minimumScale >  actualScale-0.1) {
				pagingEnabled= true;
			} else {
				pagingEnabled= false;
			}
			
			// Throws NullPointerException if behaviour has not been set.
			if (behaviour.equals("paginegialle")) {
				PageView pageViewForResize = (PageView) midResView.getChildAt(1);
				if (pageViewForResize != null) {
					DebugLog.log("D", "xc_setZoom " + pageViewForResize.pageResize);
					x/= pageViewForResize.pageResize;
					y/= pageViewForResize.pageResize;
					w/= pageViewForResize.pageResize;
					h/= pageViewForResize.pageResize;
				}
				DebugLog.log("D", "xc_setZoom x " + (windowWidth-actualScale*w) / 2);
				DebugLog.log("D", "xc_setZoom x " + (windowHeight-actualScale*h) / 2);
				// center the area in the window
				x -= (windowWidth-actualScale*w) / 2 / actualScale;
				y -= (windowHeight-actualScale*h) / 2 / actualScale;
			}

			if (actualScale > zoomForHR) {
				PageView pageView = (PageView) getPageView (pageId);
				if (pageView != null) {
					pageView.clickedArea= new Rect((int)x, (int)y, (int)(x+w), (int)(y+h));
				}
			}

			DebugLog.log("D", "myScrollView slotWidth: " + slotWidth);

			// Converts page relative x into mid res view coordinates by adding the offsets of the
			// preceding slots.
			x += pageWidth*pageId;
			
			if (pagingEnabled && pageId > 0 && numberPagesToShow == 2 && params.get("programmatically") == null) {
				if (pageId%2==0) 
					pageId--;
				DebugLog.log("D", "myScrollView decrement to: " + pageId);
				// When snapping to a spread, x jumps to the start of the spread and drops the
				// area's own offset.
				x = pageWidth*pageId;
			}
			
			DebugLog.log("D", "myScrollView.getScrollX() " + myScrollView.getScrollX());
			DebugLog.log("D", "myScrollView.getScrollY() " + myScrollView.getScrollY());

			DebugLog.log("D", "xc_setZoom " + x+" "+y+" "+(x*actualScale));
			
			int borderToCut = 0;
			if (border>0)
				borderToCut =(int)(border/2/actualScale);
			
			zoomToScale(oldScale, actualScale, borderToCut + x + xToScroll, yToScroll + y);
			
			DebugLog.log("D", "showAddon zoomParam: " + oldScale + " " + actualScale + " " + x+" "+y);
		}
		else
			actualScale= minimumScale;
		
		DebugLog.log("D", "yToScroll: "+ yToScroll + "xToScroll: "+ xToScroll + "actualScale: " + actualScale + "myScrollView " + myScrollView.getHeight());

		if (params.get("programmatically") == null) {

			if (!haltJSConfirm) {
				final String lun= params.get("lun");
				final String confirm= String.format("xc_msg_process_finished(%s,false);", lun);
				DebugLog.log("confirm default", confirm);
				executeJavascript(confirm);
			}
			DebugLog.log ("D", "6584 Zoomed 7-2 from actual user variable");
			
			String javascriptZoomed = "xc_zoomed(" + actualScale +"," + minimumScale + "," + zoomedFromUser + ",false)";
			// Reset after reporting, so only the next zoom that sets it again is reported as user
			// initiated.
			zoomedFromUser = false;
			executeJavascript(javascriptZoomed);
			DebugLog.log ("D", javascriptZoomed);
		}
		
		isScaling= false;

		// Same paging rule as above, but an active addon keeps paging off.
		if (minimumScale > actualScale-0.1 && addon == null) {
			pagingEnabled= true;
		} else {
			pagingEnabled= false;
		}

		Log.d("D", "setMidResBorder debug calling here 3");
		setMidResBorder();
	}

	public PageView getPageView (int pageId) {
		PageView pageView = null;
		// Starts at getChildCount(), one past the last index; getChildAt returns null there, which
		// the instanceof check skips.
		for (int i = midResView.getChildCount(); i >= 0 ; i--) {
			if (!(midResView.getChildAt(i) instanceof PageView))
				continue;

			pageView = (PageView) midResView.getChildAt(i);
			if (pageView==null)
				continue;
			
			if (pageView.pageId == pageId) 
				return pageView;
			
		}
		return null;
	}


public void getLatestIssue(String params)
    {
    	Log.d("D", "321654879 in get latest in java");
    	String toexecute = "DB_checkLocalIssues(7)";
    executeJavascript(toexecute);
    }
    
    public void confirmLoadLatest(String params)
    {
    	Log.d("D", "321654879 in confirmLoadLatest in java");
        OptionPage myOptionPage = (OptionPage) Registry.getInstance().get("com.brasavia.android.OptionPage");

		if(myOptionPage != null)
		{
			Log.d("D", "123546879 optionpage is not null");
			myOptionPage.loadUrlFromBrasaVia("confirmLoadLast");
		}
	    Log.d("D", "321654879 in confirmLoadLatest in java 2");
    }
    
    
    /**
     * Shows the page found at the horizontal position x and updates the page info and the popup
     * @param x: horizontal scroll position
     */
    public void pageShowed(final int x)
    {
    	 if (pages.length != 0) {
    		 DebugLog.log("D", "xc_pageShow "+x);
    		// Converts a scaled pixel offset into a slot index, e.g. x = 1500, slotWidth = 300,
    		// actualScale = 2.0 gives page 2.
    		int pageId = (int) (x /(slotWidth*actualScale)); //this is zero-based
    		Log.d("D", "page showed debug with pageId = "+pageId);
    		
    		int pageId2 = pageId;
    		
    		Log.d("D", "updatePageInfoDebug with pages.length and pageNumber and pageDisplayed and x and slotWidth and actualScale = "+pages.length+" "+pageId+" "+pageDisplayed+" "+x+" "+slotWidth+" "+actualScale);

    		if(pages.length > pageDisplayed)
    		{
        		updatePageInfoNew(pageDisplayed);
    			comingFromButtonClick = false;
    		}
    		
    			
    			// Only an index inside pages is used; a scroll past the last slot sends nothing to
    			// the script.
    			if ((pages.length) > pageId) { //debug check to secure pageId is in valid range
    				// In two-page mode the right page is the next slot, unless the left page is
    				// the last one, in which case both ids are the same.
    				if ((numberPagesToShow != 1) && ((pages.length) > (pageId + 1))) {
    					pageId2 = pageId + 1;
    				} else {
    					if ((pages.length) <= pageId) {
    						pageId = (pages.length) - 1;
    						pageId2 = pageId;
    					}
    				}
    				
    				Log.d("D", "page showed debug with pageId again = "+pageId);
    				Log.d("D", "page showed debug with pageNumber2 = "+pageId2);
    				
    				if ((Integer.valueOf(pageId) >= 0) && (Integer.valueOf(pageId) < pages.length)) {
    					// pages holds numeric ids, which are pasted into the script call without
    					// quotes.
    					final String showPage = "xc_pageShow(" + pages[pageId] + "," + pages[pageId2] + ",false);";
    					Log.d("D", "page showed debug with pages[pageId] + pages[pageId2]= "+pages[pageId] + " " + pages[pageId2]);
    					DebugLog.log("D", showPage);
    					
    					executeJavascript(showPage);
    					if(popupIsShowing){
    						if (pages[pageId] != null) {
    							Log.d("D", "123456789 GETTING PAGE ID " + pages[pageId]);
    							TextView pageNum = (TextView) popupLayout.findViewById(R.id.pageNum);
    							TextView pageName = (TextView) popupLayout.findViewById(R.id.pageName);
    							// Throws NumberFormatException if the id is not an integer.
    							positionOnScrollbar = Integer.parseInt(pages[pageId]);
    							Log.d("D", "123456789 PSN ON SCROLLBAR " + positionOnScrollbar);
    							
    							Integer pageToShow = pageNumbers.get(positionOnScrollbar);
    							
    							if(pageToShow != null)
    							{
    								pageNum.setText(Integer.toString(pageToShow));
    							}
    							
    							String pageNameToShow = pageNames.get(positionOnScrollbar);
    							Log.d("D", "123456789 "+pageNameToShow+" "+SplashActivity.paperName);
    							// A page whose name equals the paper name counts as unnamed, and
    							// both labels are cleared.
    							if(pageNameToShow != null && pageNameToShow.equalsIgnoreCase(SplashActivity.paperName) == false)//true if the page has a page name
    							{
    								pageName.setText(pageNameToShow);
    							}
    							else
    							{
    								pageName.setText("");
    								pageNum.setText("");
    							}
    							
    							
    						}
    						SeekBar bar = (SeekBar) popupLayout.findViewById(R.id.seekBar);
    						bar.setProgress(positionOnScrollbar);
    					}
    					else
    					{
    						positionOnScrollbar = Integer.parseInt(pages[pageId]);
    						Log.d("D", "123456789 PSN ON SCROLL BAR " + positionOnScrollbar);
    					}
    				if(positionOnScrollbar <0)
    				{
    					positionOnScrollbar = 0;
    				}
    				}
    				}
    		
    		if(pageId < 0)
    		{
    			pageId = 0;
    		}
			
    		if(pageId >= pages.length)
    		{
    			Integer.parseInt(pages[pages.length-1]);
    		}
    		else
    		{
    			Integer.parseInt(pages[pageId]);
    		}
    		
    		
    	 }
    	
    }

	public boolean zoomToScale(float oldScale, float newScale, float scaleFullX, float scaleFullY) {

		mySeekBarViewController.hideBar();
		isScaling = true;

		// factor picks the direction of the stepped animation: +1 zooms in, -1 zooms out.
		int factor = 1;
		if (oldScale < newScale) {
			factor = 1;
		} else {
			factor = -1;
		}
		float incval = 0.1f;
		incval *= factor;

		float scrollX = (myScrollView.getScrollX() / oldScale);
		float scrollY = (myScrollView.getScrollY() / oldScale);
		
		float destinationScrollX = scaleFullX;
		float destinationScrollY = scaleFullY;

		float gapScrollX = destinationScrollX - scrollX;
		float gapScrollY = destinationScrollY - scrollY;

		// The ratio of old to new scale, used below to place the final scroll so that the target
		// point ends up where it was asked for.
		float newScaleTrueScroll = oldScale / newScale;

		// When both scales are equal the step loop would not run and the final formula would
		// divide by zero, so the start is moved to 1.2 to get a real range.
		if (newScale == oldScale) {
			oldScale = 1.2f;
			factor = 1;
			if (oldScale < newScale) {
				factor = 1;
			} else {
				factor = -1;
			}
			incval = 0.1f * factor;
			scrollX = (myScrollView.getScrollX() / oldScale);
			scrollY = (myScrollView.getScrollY() / oldScale);

			destinationScrollX = scaleFullX;
			destinationScrollY = scaleFullY;
			gapScrollX = destinationScrollX - scrollX;
			gapScrollY = destinationScrollY - scrollY;
			newScaleTrueScroll = oldScale / newScale;
		}
		float scalestart = oldScale;
		float scalemax = newScale;
		// Steps of 0.1 from the start toward the target, e.g. 1.0 to 1.5 gives 1.0, 1.1, ... 1.4;
		// steps outside minimumScale..maximumScale are skipped.
		for (float i = scalestart; factor > 0 ? i < scalemax : i > scalemax; i += incval) {
			
			if ((i < minimumScale)||(i>maximumScale))
			{
				DebugLog.log("D", "maximum scale reached");
			}
			else
			{
				Hashtable<String, Float> params = new Hashtable<String, Float>();
				params.put("newScale",i);
				params.put("scrollX",(scrollX+gapScrollX)*i-((newScale-i)/(newScale-oldScale))*gapScrollX*oldScale);
				params.put("scrollY",(scrollY+gapScrollY)*i-((newScale-i)/(newScale-oldScale))*gapScrollY*oldScale);
				
				try {
					// A 4 ms pause per step slows the loop.
					Thread.sleep(4);
				} catch (InterruptedException e) {
					DebugLog.log("D", e.getMessage());
				}
			}
		}

		// The final scale is dropped if it is out of range, so the view keeps its current zoom.
		if ((newScale < minimumScale)||(newScale>maximumScale))
		{
			DebugLog.log("D", "maximum scale reached");
		}
		else
		{
			Hashtable<String, Float> params = new Hashtable<String, Float>();
			params.put("newScale", newScale);
			// newScale / newScale is 1, so this is 1, and the scroll lands on the target point
			// times newScale.
			float currMultiplier = (newScale / newScale - newScaleTrueScroll) / (1 - newScaleTrueScroll);
			params.put("scrollX", (currMultiplier * gapScrollX + scrollX) * newScale);
			params.put("scrollY", (currMultiplier * gapScrollY + scrollY) * newScale);
			Log.d("D", "SCALING DEBUG WITH newScale = "+newScale);
			Log.d("D", "SCALING DEBUG WITH scrollX = "+((currMultiplier*gapScrollX+scrollX)*newScale));
			Log.d("D", "SCALING DEBUG WITH scrollY = "+((currMultiplier*gapScrollY+scrollY)*newScale));
			sendMainThreadMessage(2, params);
		}

		if (oldScale == newScale) {
			DebugLog.log("D", "showAddon zoomParams fromScale: " + oldScale + " toScale: " + newScale + " x: " + scaleFullX
					+ " y: " + scaleFullY);
			myScrollView.scroll((int) (scaleFullX * newScale), (int) (scaleFullY * newScale));
		}

		// Message 3 is sent twice, after 1 s and 5 s.
		sendMainThreadMessageDelayed(3, 1000, null);
		sendMainThreadMessageDelayed(3, 5000, null);
		
		return true;

	}

	
	public void performZoomToScale(Hashtable<String, Float> params)
	{
		
		float newScale = params.get("newScale");
		
		// The container is resized to the full strip of pages at the new scale before the pages
		// are rescaled.
		midResView.setLayoutParams(new FrameLayout.LayoutParams((int) (pages.length * slotWidth * newScale),
				(int) (pageHeight * newScale)));
		// Starts at getChildCount(), which is one past the last index; getChildAt returns null
		// there and the instanceof check skips it.
		for (int i = midResView.getChildCount(); i >= 0; i--) {
			if (midResView.getChildAt(i) instanceof PageView) {
				PageView pV = (PageView) midResView.getChildAt(i);
				if (pV != null) {
					pV.setScale(newScale);
				}
			}
		}

		int scrollX = params.get("scrollX").intValue();
		int scrollY = params.get("scrollY").intValue();
		
		DebugLog.log("D", "questo myScrollView.getScrollX() " + myScrollView.getScrollX());
		DebugLog.log("D", "questo scrollX " + scrollX);
		Log.d("D", "123456789 CHECKING SCREEN "+BrasaVia.screenDensity);
		
		float plus = 0;
		
		// After a pointer jump the view is offset by 200 dp on both axes, and the flag is reset so
		// this happens only once.
		if(comingFromShowPointer)
		{
			comingFromShowPointer = false;
			plus = 200f * BrasaVia.screenDensity; 
		}

		myScrollView.scroll((int) (scrollX-plus), (int) (scrollY-plus));
		
	}

	public void scrollBackPageButtonClicked(View v) {
		if (!disableScrollButtons) {
			comingFromButtonClick = true;
			DebugLog.log("D", "scrollBackPageButtonClicked " + v);

			// Adding half a slot before dividing rounds to the nearest page index rather than
			// flooring, then steps back by the number of pages shown at once.
			int pageId = (int) (((myScrollView.getScrollX() + (slotWidth/2)) / actualScale) / slotWidth) - numberPagesToShow;

			DebugLog.log("D", "PageButton pageId " + pageId);

			// In two-page mode spreads start on odd indexes, so an even result is moved back one
			// to land on the left page of a spread; index 0 stays a single first page.
			if (pageId >= -1&&numberPagesToShow == 2&&pageId%2==0) {
				pageId--;
			}

			DebugLog.log("DEBUG", "PageButton pageId " + pageId);

			int x = (int) ((slotWidth * pageId) * actualScale);
			// the unclamped position is used for the page lookup below
			int x2 = x;

			DebugLog.log("DEBUG", "PageButton x: " + x);

			// A target of zero or less is clamped to 1 so the scroll never goes to or past the
			// left edge.
			if (x <= 0) {
				x = 1;

			}

			// Any running fling is stopped first so it cannot carry the view past the new target.
			myScrollView.mScroller.abortAnimation();

			myScrollView.smoothScrollTo(x, 0);
			pageDisplayed = getActualPageId(x);
			Log.d("D", "updatePageInfoDebug setting here 3 to "+pageDisplayed);
			Log.d("D", "updatePageInfoDebug setting here 3 getActualPageIdFloat "+getActualPageIdFloat(x));
			
			Log.d("D", "SHOW SLOTS AT CALLING HERE 5");
			showSlotsAt(pageId);
			Log.d("D", "pageShowed debug calling here 4");
			// Half the view width is added so the page lookup uses the centre of the screen, not
			// its left edge.
			pageShowed(x2+(myScrollView.getWidth()/2));
			// Message 1 is sent after 500 ms, which leaves time for the smooth scroll to settle.
			sendMainThreadMessageDelayed(1, 500, null);
		}
	}

	public void scrollForwardPageButtonClicked(View v) {

		if (!disableScrollButtons) {
			comingFromButtonClick = true;
			DebugLog.log("D", "scrollForwardPageButtonClicked " + v);
			// Same rounding as the back button, but it steps forward by the number of pages shown.
			int pageId = (int) (((myScrollView.getScrollX() + (slotWidth/2)) / actualScale) / slotWidth) + numberPagesToShow;

			DebugLog.log("D", "123456789987654321123 scrollForwardPageButtonClicked pageId " + pageId);

			if (pageId >= 1) {
				hideBackButtons = false;
			}

			// Unlike the back button, index 0 takes part here, so any even index is moved to the
			// odd one before it in two-page mode.
			if (pageId >= 0&&numberPagesToShow == 2&&pageId%2==0) {
				pageId--;
			}

			DebugLog.log("D", "pageId " + pageId);

			int x = (int) ((slotWidth * pageId) * actualScale);
			// the unclamped position is used for the page lookup below
			int x2 = x;
			DebugLog.log("D", "scrollForwardPageButtonClicked from: " + myScrollView.getScrollX() + " to " + x);
			// This is the last scroll position where a full set of pages still fits; a target
			// beyond it is pulled back to one pixel before it.
			int actuallyShowablePages = midResView.getWidth() - (int) ((slotWidth * numberPagesToShow)*actualScale);
			if (x >= actuallyShowablePages) {
				x = actuallyShowablePages - 1;
			}
			pageDisplayed = getActualPageId(x);
			Log.d("D", "updatePageInfoDebug setting here 4 to "+pageDisplayed);
			Log.d("D", "updatePageInfoDebug setting here 4 getActualPageIdFloat "+getActualPageIdFloat(x));

				myScrollView.smoothScrollTo(x, 0);
				Log.d("D", "page id on left debug SHOW SLOTS AT CALLING HERE 6 = "+pageId);
				showSlotsAt(pageId);
				
				Log.d("D", "pageShowed debug calling here 5");
				pageShowed(x2+(myScrollView.getWidth()/2));
			sendMainThreadMessageDelayed(1, 500, null);
		}
	}

	public void scrollBackSectionButtonClicked(View v) {
		Log.d("D", "scrollBackSectionButtonClicked debug");
		if (!disableScrollButtons) {

			try {
				// A missing key or null defaultParams throws, which is swallowed here and leaves
				// the views in place.
				if(defaultParams.get("useNewPageRenderingMethod").equals("1"))
				{
					midResView.removeAllViews();
				}
			}
			catch(Exception e){};
			
			
			try {
				if (pages.length != 0) {
					// Pending page tasks are dropped so work for the old section does not run
					// after the jump.
					lowQueue.dumpAllTasksAndRestart();
					midQueueT.dumpAllTasksAndRestart();
					midQueueG.dumpAllTasksAndRestart();

					Log.d("D", "123456789987654321 backward section button");
					comingFromBackSectionButton = true;
					Log.d("D", "scrollBackSectionButtonClicked debug pageViewed = "+pageViewed);
					// pageViewed starts at -1, so it is clamped into 0..pages.length-1 before
					// indexing.
					if(pageViewed < 0)
					{
						pageViewed = 0;
					}
					if(pageViewed >= pages.length)
					{
						pageViewed = pages.length-1;
					}
					DebugLog.log("D", "scrollBackSectionButtonClicked debug " + v + " /pageViewed="+(pageViewed-1));
					DebugLog.log("D", "scrollBackSectionButtonClicked debug " + v + " /pages[pageViewed]="+pages[pageViewed]);
					executeJavascript("xc_scrollBackSection(" + pages[pageViewed] + ");");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void scrollForwardSectionButtonClicked(View v) {
		if (!disableScrollButtons) {
			try {
				comingFromButtonClick = true;

				try {
					if(defaultParams.get("useNewPageRenderingMethod").equals("1"))
					{
						midResView.removeAllViews();
					}
				}
				catch(Exception e){};
				
				if (pages.length != 0) {
					lowQueue.dumpAllTasksAndRestart();
					midQueueT.dumpAllTasksAndRestart();
					midQueueG.dumpAllTasksAndRestart();

					// pageShowed is read without a bounds check; an out-of-range value throws and
					// is caught below.
					Log.d("D", "123456789987654321 forward section button pages[pageShowed] and pageShowed = "+pages[pageShowed]+" "+pageShowed);
					comingFromForwardSectionButton = true;

					if(pageViewed >= pages.length)
					{
						pageViewed = pages.length-1;
					}

				// A negative pageViewed falls back to the first page.
				if(pageViewed >= 0)
				{
					executeJavascript("xc_scrollForwardSection(" + pages[pageViewed] + ");");
					}
				else {
					executeJavascript("xc_scrollForwardSection(" + pages[0] + ");");
				} 
			} } catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void handleHighlight(final String url) {
		String stringParams = url.substring(url.indexOf("?") + 1);
		DebugLog.log("stringParams", "handleHighlight " + stringParams);
		Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
		int pageId = -1;
		try {
			// translateId maps the page id string to the PageView id; an unknown id makes get
			// return null, the unboxing throws, and pageId stays -1, which no view has.
			if (params.get("pageId") != null && params.containsKey("pageId") && translateId != null) {
				pageId = translateId.get(params.get("pageId"));
			}
		} catch (Exception e) {
		}
		DebugLog.log("handleHighlight", "handleHighlight pageId=" + pageId + " /midResView.getChildCount="
				+ midResView.getChildCount());
		// Only the matching page gets the highlight; all others have theirs cleared.
		for (int i = midResView.getChildCount(); i >= 0; i--) {
			PageView pageview = (PageView) midResView.getChildAt(i);
			DebugLog.log("handleHighlight", "handleHighlight " + pageview);
			if (pageview != null) {
				DebugLog.log("D", "handleHighlight, pageId=" + pageId + "/pageView.pageId=" + pageview.pageId);
				if (pageview.pageId == pageId) {
					pageview.handleHighlight(params);
				} else {
					pageview.deleteHighlight();
				}
			}
		}
		
			// The script is told the message is done unless haltJSConfirm is set.
			if(haltJSConfirm == false)
			{
				String lun = params.get("lun");
				String confirm = String.format("xc_msg_process_finished(%s,false);", jsNumberOrNull(lun));
				executeJavascript(confirm);
			}
	}

	/**
	 * Only plain decimal numbers are passed into the script text; anything else, null included,
	 * becomes the literal null.
	 */
	private static String jsNumberOrNull(String value) {
		if (value != null && value.matches("-?\\d+(\\.\\d+)?")) {
			return value;
		}
		return "null";
	}

	public void openSelect(String url)
	{
		
		String stringParams = url.substring(url.indexOf("?") + 1);
		DebugLog.log("stringParams", stringParams);
		Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
		if(haltJSConfirm == false)
		{
			String lun = params.get("lun");
		String confirm = String.format("xc_msg_process_finished(%s,false);", jsNumberOrNull(lun));
		executeJavascript(confirm);
		}
	}
	
	public void openBrowser(String url) {

		DebugLog.log("D", "stringParams url"+url);
		String stringParams = url.substring(url.indexOf("?") + 1);
		DebugLog.log("D", "stringParams openBrowser " + stringParams);
		Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
		String whereToGo = "";
		if (params.get("copyrighturl") != null) {
			whereToGo = URLDecoder.decode(params.get("copyrighturl"));
		} else {
			whereToGo = "";
		}
		try {
			String isMovingString = params.get("moving");
			if(isMovingString != null)
			{
			boolean isMoving = isMovingString.equals("1");
			// Taps made while the page is moving are ignored.
			if (isMoving) {
				return;
			}
			}
			if (whereToGo.equals("")) {
				// Share links are opened as they are, with no url parameter decoding or analytics.
				if (url.startsWith("http://reddit.com") || url.startsWith("http://www.facebook.com")
						|| url.startsWith("https://twitter.com")) {
					whereToGo = url;
				} else {
					if (params.get("url") != null) {
						whereToGo = URLDecoder.decode(params.get("url"));
					} else {
						whereToGo = "";
					}

					String date = params.get("date");
					String label = params.get("label");
					String article = params.get("article");
					String edition = params.get("edition");
					// Analytics is sent only when the user agent is set and every tracking field
					// is present and not empty.
					if (UA == null || whereToGo == null || whereToGo.equals("") || date == null || date.equals("")
							|| label == null || label.equals("") || article == null || article.equals("")
							|| edition == null || edition.equals("")) {

					} else {
						try {
							// Slashes in the target are replaced by | so the target stays a single
							// path segment in the analytics path.
							String passToGA = "/" + gaBreakout + "/clickThroughs/" + whereToGo.replaceAll("/", "|") + "/"
									+ date + "/" + edition + "/" + label + "/" + article + "/article";
							try {
								SharedFunctions.sendAnalyticsMessage(
										5,
										URLDecoder.decode(passToGA, "UTF-8"),
										new ArrayList<String>(Arrays.asList(Build.MODEL.toString(),date, edition,
												label, article, "read", "ePaper", URLDecoder
														.decode(whereToGo, "UTF-8").toLowerCase().replaceAll(" ","_"))));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			return;
		}
		try {
			Log.d("D", "123456987879 openLinksInAppBrowser = "+defaultParams.get("openLinksInAppBrowser"));
			// A missing setting or null defaultParams throws, and the catch below opens the
			// external browser instead.
			if (defaultParams.get("openLinksInAppBrowser").equals("1")) {
				Intent intent = new Intent(getApplicationContext(), InAppBrowser.class);
				SharedVariables.shouldSetTriggerFlag = false;
				intent.putExtra("URLTOLOAD", whereToGo);
				startActivity(intent);
			} else {

				if (whereToGo != null) {
					if (whereToGo.compareTo("") != 0) {
						Intent myIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(whereToGo));
						startActivity(myIntent);
					}
				}

			}
		} catch (Exception ex) {
			if (whereToGo != null) {
				if (whereToGo.compareTo("") != 0) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(whereToGo));
					startActivity(myIntent);
				}
			}
		}
	}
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

	
	public void closeSeekBar(View view) {
		mySeekBarViewController.hideBar();
	}

	public void loadUrl(String url) {
		myWebView.loadUrl(url);
		
	}

	@Override
	public void onLowMemory(){
		DebugLog.log("D","Low Memory ...");
	}

	public void showOfflineMessage() {
		String javascript = "showOfflineMessage();";
		executeJavascript(javascript);
	}
    
    // BEGIN Begin the saved edition UI and loading functions

	/**
	 * Show the saved issues
	 */
	public void showOfflineMenu (boolean show10) {
		Log.d("D","OFFLINE DEBUG 2. IN SHOWOFFLINE MENU");
                
		DebugLog.log("D","Brasavia.showOfflineMenu reached showIssues=" + show10);
		items = new ArrayList<String>();
		savedIssues = getSavedIssues();
		if (savedIssues != null) {
			Log.d("D","OFFLINE DEBUG 3. SAVED ISSUES IS NOT NULL " + savedIssues.toString() + " length=" + savedIssues.length());
			DebugLog.log("D","BrasaVia.showOfflineMenu savedIssues != null, " + savedIssues.toString() + " length=" + savedIssues.length());
			int length = savedIssues.length();
			for (int i = 0; i < length; ++i) {
				try {
					JSONObject currentSavedIssue = savedIssues.getJSONObject(i);
					Log.d("D","OFFLINE DEBUG 4. CURRENT SAVED ISSUE = " + currentSavedIssue.toString());
					DebugLog.log("D","BrasaVia.showOfflineMenu got savedIssue " + currentSavedIssue.toString() + " i=" + i);
					if (currentSavedIssue != null && currentSavedIssue.getString("paper") != null && currentSavedIssue.getString("issue") != null) {
						Log.d("D","OFFLINE DEBUG 5. ");
						String date = currentSavedIssue.getString("issue");

						if (getResources().getString(R.string.language).equalsIgnoreCase("english")) {
	                        date = date.substring(4,6) + "/" + date.substring(6,8) + "/" + date.substring(0,4);
	                    } else if (getResources().getString(R.string.language).equalsIgnoreCase("french")) {
	                      String frenchdatePart = date.substring(4,6) + "/" + date.substring(6,8) + "/" + date.substring(0,4);
	                      try {
		                      	Date truedate = new Date(frenchdatePart);
		                      	Format formatter = new SimpleDateFormat("EEEE", Locale.FRENCH);
		                      	String s = formatter.format(new Date(frenchdatePart));
		                    	date = s + " " + date.substring(6, 8) + "." + date.substring(4,6) + "." + date.substring(0,4);  
		                    } catch (Exception e) {
		                      	date = date.substring(6, 8) + "." + date.substring(4,6) + "." + date.substring(0,4);  
		                      }
	                    } else if (getResources().getString(R.string.language).equalsIgnoreCase("german")) {
	                      String germandatePart = date.substring(4,6) + "/" + date.substring(6,8) + "/" + date.substring(0,4);
	                      try {
		                      	Date truedate = new Date(germandatePart);
		                      	Format formatter = new SimpleDateFormat("EEEE", Locale.GERMAN);
		                      	String s = formatter.format(new Date(germandatePart));
		                    	date = s + " " + date.substring(6, 8) + "." + date.substring(4,6) + "." + date.substring(0,4);  
		                    } catch (Exception e) {
		                      date = date.substring(6, 8) + "." + date.substring(4,6) + "." + date.substring(0,4);  
		                    }
	                    }
	                    else {
	                    	date = date.substring(4,6) + "/" + date.substring(6,8) + "/" + date.substring(0,4);
	                    }
								
						Log.d("D","OFFLINE DEBUG 6. date = " + date);
						String item_string = currentSavedIssue.getString("edition")
								+ " - " + date;
						Log.d("D","OFFLINE DEBUG 7. date = " + date);
						items.add(item_string);
					}
				} catch (JSONException e) {
					DebugLog.log("D","BrasaVia.showOfflineMenu JSONException when parsing savedIssues i=" + i);
					e.printStackTrace();
				}
			}

		}

		DebugLog.log("D","BrasaVia.showOfflineMenu items.size=" + items.size());
		if (items.size() > 0 && show10) {
			DebugLog.log("D","BrasaVia.showOfflineIssues got inside items size check, building dialog");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			selectedItem = items.get(0).toString(); // Default choice
			itemIndex = 0;
			try{
				if (defaultParams.get("isNNB")!=null && defaultParams.get("isNNB").equals("1")) {   
					builder.setTitle(Translator.getInstance().offlineIssuesNNB);
				}else{
					builder.setTitle(Translator.getInstance().offlineIssues);
				}
 			}catch(Exception e){
				builder.setTitle(Translator.getInstance().offlineIssues);
			}
			builder.setSingleChoiceItems(
					items.toArray(new CharSequence[items.size()]), 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item >= items.size()) {
								item = 0;
							}
							itemIndex = item;
							selectedItem = items.get(item).toString();
						}

					});
			builder.setPositiveButton(Translator.getInstance().confirmOK,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					try {
						JSONObject item = (JSONObject) savedIssues.get(itemIndex);
						String javascript = "javascript: xc_setNewspaperAndRead('"
								+ getString(R.string.pSetup)
								+ "','"
								+ getString(R.string.serverName)
								+ "','"
								+ item.getString("issue")
								+ "','"
								+ item.getString("edition")
								+ "','"
								+ item.getString("paper") + "')";

						executeJavascript(javascript);
					} catch (JSONException e) {
					}
				}
			});
			
			try {
				Log.d("D","NNB DEBUG DETERMINING IS NNB");
				
				if (defaultParams.get("isNNB")!=null && defaultParams.get("isNNB").equals("1")) { 	
					Log.d("D","NNB DEBUG DETERMINED TO BE NNB");
					 
					builder.setNegativeButton(Translator.getInstance().confirmCancelNNB, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				           }
				       }).setCancelable(true);					
				}
				else {
					Log.d("D","NNB DEBUG DETERMINED NOT TO BE NNB");
					builder.setNegativeButton(Translator.getInstance().confirmCancel, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				           }
				       }).setCancelable(true);					
				}
			} catch (Exception e) {
				Log.d("D","NNB DEBUG ERROR WITH E = " + e.getMessage());
				builder.setNegativeButton(Translator.getInstance().confirmCancel, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           }
			       }).setCancelable(true);				
			}

			AlertDialog alert = builder.create();
			alert.show();
		} else if (items.size() == 0) {
			DebugLog.log("D","BrasaVia.showOfflineIssues got items.size = 0, showing no issues saved dialog");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(Translator.getInstance().offlineNoIssues);
			builder.setPositiveButton(Translator.getInstance().confirmExit,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

private JSONArray getSavedIssues() {
		DebugLog.log("D","BrasaVia.getSavedIssues reached");
		JSONArray dbs = new JSONArray();
		SQLiteDatabase databaseSQLite;
	   	try {
		    databaseSQLite = SQLiteDatabase.openDatabase(this.localStorage + "database.db",null,1);
		    
		    Cursor dataTable = databaseSQLite.rawQuery("SELECT * FROM databases ORDER BY db_issue DESC", null);
			    	
		    if (dataTable.moveToFirst()) {
		    	int db_filenameIndex = dataTable.getColumnIndex("db_filename");
		    	int db_editionIndex = dataTable.getColumnIndex("db_edition");
		    	int db_issueIndex = dataTable.getColumnIndex("db_issue");
		    	int db_paperIndex = dataTable.getColumnIndex("db_paper");		    	
		    	
		    	do {
		    		JSONObject db = new JSONObject();
		    		String db_edition = "";
		    		if (db_editionIndex != -1) db_edition = dataTable.getString(db_editionIndex);
		    		String db_issue = "";
		    		if (db_issueIndex != -1) db_issue = dataTable.getString(db_issueIndex);
		    		String db_paper = "";
		    		if (db_paperIndex != -1) db_paper = dataTable.getString(db_paperIndex);
		    		if(db_filenameIndex != -1) {
		    			String dbPath = this.localStorage + dataTable.getString(db_filenameIndex);
		    			SQLiteDatabase pageSQLite = SQLiteDatabase.openDatabase(dbPath,null,1);
	    				Cursor pageTable = pageSQLite.rawQuery("SELECT filename FROM pages WHERE 1 ORDER BY pages.edition,pages.page limit 1", null);
				    	if(pageTable.moveToFirst()) {
				    		pageSQLite.close();
				    	}	
		    			    	
		    		}
		    		db.put("edition", db_edition);
		    		db.put("issue",db_issue);
		    		db.put("paper",db_paper);
		            dbs.put(db);
		        } while (dataTable.moveToNext());
		    	databaseSQLite.close();
		    }   
		} catch(Exception exception) {
			DebugLog.log("D","Exception in BrasaVia.getSavedIssues");
			exception.printStackTrace();
		}			   	
	   	DebugLog.log("D","BrasaVia.getSavedIssues returning");
	 	return dbs;	
	}

	public void clearPageViewsOnLowMemory() {
		DebugLog.log("D","BrasaVia.clearPageViewsOnLowMemory reached with no pageview passed");
		clearPageViewsOnLowMemory(-1);
	}
	public void clearPageViewsOnLowMemory(int exceptPageId) {
		DebugLog.log("D","BrasaVia.clearPageViewsOnLowMemory reached with pageview passed");
		try {

			
			for(int x = midResView.getChildCount(); x>=0; x--) {
				DebugLog.log("D","BrasaVia.clearPageViewsOnLowMemory calling x=" + x);
				if(midResView.getChildAt(x) instanceof PageView) {
					PageView pvMid = (PageView) midResView.getChildAt(x);
					if(pvMid.pageId != exceptPageId) {
						DebugLog.log("D","BrasaVia.clearPageViewsOnLowMemory Clearing pageview at index " + x);
						pvMid.clearOnLowMemory();	
					}	
				}					
			}
			System.gc();	
			
		} catch (Exception e) {
			DebugLog.log("D","Exception in BrasaVia.clearPageViewsOnLowMemory");
			e.printStackTrace();
		}
	}	

	public void showSplashAdv() {
		if (mySplashAd != null && !splashAdShown) {
			mySplashAd.show();
			splashAdShown = true;
		}
	}
	
	public static void changeNetwork(int defaultVal) {
		UserSettings userSettings = new UserSettings(myAppContext2);
		UserSettings optionUserSettings = new UserSettings(myAppContext2, "optionpagesettings.txt");
		
		DebugLog.log("D","2189 Forced Network Value is 1 : " + optionUserSettings.readSetting("forcedNetworkValue"));
		if ((optionUserSettings.readSetting("forcedNetworkValue")!=null)&&(optionUserSettings.readSetting("forcedNetworkValue")!="")){
			DebugLog.log("D","2189 Forced Network Value is 2: " + optionUserSettings.readSetting("forcedNetworkValue"));
            String networkSetting=optionUserSettings.readSetting("forcedNetworkValue");
            defaultVal = Integer.parseInt(networkSetting);
    	}
		DebugLog.log("D","2189 USET Before = " + userSettings.readSetting("network"));		
		userSettings.saveSetting("network", Integer.toString(defaultVal));
		optionUserSettings.saveSetting("network", Integer.toString(defaultVal));
		optionUserSettings.saveSetting("networkSaved", Integer.toString(defaultVal));
		DebugLog.log("D","2189 USET After = " + userSettings.readSetting("network"));


		executeJavascript("xc_refreshNetworkSetting(" +defaultVal+ ")");
		
	}
	public static void changeNetwork() {
		UserSettings userSettings = new UserSettings(myAppContext2);
		UserSettings optionUserSettings = new UserSettings(myAppContext2, "optionpagesettings.txt");
		
		optionUserSettings.saveSetting("forcedNetworknetwork", "");
		if ((optionUserSettings.readSetting("networkSaved")!=null)&&(optionUserSettings.readSetting("networkSaved")!="")){
            String networkSetting=optionUserSettings.readSetting("networkSaved");
            executeJavascript("xc_refreshNetworkSetting(" +Integer.parseInt(networkSetting)+ ")");    			
    	}else{
    		String networkSetting=optionUserSettings.readSetting("network");
            executeJavascript("xc_refreshNetworkSetting(" +Integer.parseInt(networkSetting)+ ")");    			
    		
    	}
	}
	
	/**
	 * Gets the application's SharedPreferences containing persistent settings.
	 * 
	 * @return the application's preferences
	 */
	public SharedPreferences getBrasaViaPreferences() {
		return getSharedPreferences(BrasaVia.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Gets the Application's current version.
	 * 
	 * @param context
	 *            the Application's current context.
	 * @return the application's current version code.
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
    
    public static String manipulatePdf(String src) throws IOException, DocumentException {
    	String pathToUse = src.substring(0,src.length()-4);
    	pathToUse = pathToUse + "_rotated.pdf";
        PdfReader reader = new PdfReader(src);
        int n = reader.getNumberOfPages();
        for (int i = 1; i <= n; i++) {
            PdfDictionary pageDict = reader.getPageN(i);
            pageDict.put(PdfName.ROTATE, new PdfNumber(0));
        }
        PdfStamper stamper = new PdfStamper(reader,new FileOutputStream(pathToUse));
        stamper.close();
        reader.close();
        return pathToUse;
    }	
	
	public String downloadZippedImages(String toLoad,String urlAddition) {
		DebugLog.log("D","downloadZippedImages reached toLoad="+toLoad);
		try {
			toLoad = URLDecoder.decode(toLoad, Charset.defaultCharset().displayName());
			urlAddition = URLDecoder.decode(urlAddition, Charset.defaultCharset().displayName());
		} catch (Exception e) {
			e.printStackTrace();	
		}	
		DebugLog.log("D","downloadZippedImages localUrl="+urlAddition);
		DebugLog.log("D","downloadZippedImages toLoad="+toLoad);	
		String zipPath = dataStorage + urlAddition.substring(1) + "archive.zip";
		if (isInsideDataStorage(zipPath)) {
			try {
				WebUtil.saveUrl(zipPath, toLoad, localTempFolder);
			} catch (IOException e) {
				e.printStackTrace();
			}	
		} else {
			DebugLog.log("D","downloadZippedImages path outside data storage localUrl="+urlAddition);
		}
		return zipPath;
	} 

	private boolean isInsideDataStorage(String path) {
		try {
			String base = new File(dataStorage == null || dataStorage.length() == 0 ? "." : dataStorage).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(basePrefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void checkIfZippedImagesDownloadQueueIsEmpty() {	
		if (!zippedImagesDownloadQueue.isEmpty()) {
			while (!zippedImagesDownloadQueue.isEmpty()) {
				String url = zippedImagesDownloadQueue.removeFirst();
				DebugLog.log("D","DownloadTaskQueueDebug downloadQueueThread processing request for " + url);
				String stringParams = url.substring(url.indexOf("?")+1);
				DebugLog.log("stringParams",stringParams);
				final Hashtable<String,String> params = BrasaViaUtil.getParams(stringParams);
				downloadZippedImages(params.get("toLoad"),params.get("localUrl"));
				DebugLog.log("D","DownloadTaskQueueDebug finished downloadZippedImages for " + url);
				Thread t = new Thread() {   
					@Override 
					public void run() {
						DebugLog.log("D","DownloadTaskQueueDebug (extract thread) starting zip extraction for " + url);
						extractZippedImages(params.get("localUrl"),params.get("pageId"),params.get("lun"));
						DebugLog.log("D","DownloadTasKQueueDebug (extract thread) finished zip extraction for " + url);
					}
					
					public void extractZippedImages(String urlAddition, String pageId, String lun) { 
						ArrayList<String> imageFiles = null;
						if (isInsideDataStorage(dataStorage + urlAddition + "archive.zip")) {
							imageFiles = BrasaViaUtil.getFileListAndExtractAll(dataStorage + urlAddition + "archive.zip",dataStorage,localStorage);
						}
						DebugLog.log("D","extractZippedImages ciao"+imageFiles );
						
						if (imageFiles != null) {
							Iterator<String> it = imageFiles.iterator();
							
							//Start iterating through image files
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true; // decode only the image dimensions, not the pixels, to avoid large allocations
							
							while(it.hasNext()) {	
								String fileName = it.next();
								String type = "";
								int w = 0;
								int h = 0;
								if (fileName.endsWith("pagetext.pdf"))
								{
									w = 100;
							    	h = 100;
								}
								else
								{
								    BitmapFactory.decodeFile(dataStorage+urlAddition+fileName, options);
								    w = options.outWidth;
							    	h = options.outHeight;
								}	
								
								DebugLog.log("D","extractZippedImages fileName=" + fileName + " outWidth=" + w + " outHeight=" + h);
								
								if (fileName.endsWith("pagetext.pdf") || fileName.endsWith("text.gif")) {
									type = "LT";
								} else if (fileName.endsWith("graph.jpg")) {
									type = "LG";
								} else if (fileName.endsWith("low.jpg")) {
									type = "LL";
								}	
								if (type.compareTo("") != 0) {
									String query = String.format("INSERT INTO images (pageId, type, base64image, sizeX, sizeY) VALUES ('%s', '%s', '%s', '%s', '%s')", pageId, type, "." + urlAddition + fileName, w, h);
									DebugLog.log("D","extractZippedImages2 pageId " + pageId + " type " + type + " base64image ." + urlAddition + fileName);
									String lunForLastCall = "";
									if (!it.hasNext()) lunForLastCall = lun;
									String javascript = String.format("xc_insertImage(\""+query+"\", '%s');", lunForLastCall);
									DebugLog.log("extractZippedImages",javascript);
									executeJavascript(javascript);	
									DebugLog.log("extractZippedImages",query);
								} else
									DebugLog.log("extractZippedImages","extractZippedImages imageType==''");
							}
							DebugLog.log("extractZippedImages","extractZippedImages imageFiles==null");
						} else {
							String javascript = String.format("xc_msg_process_finished('%s',true); xc_ajax_process_finished('%s',true);", lun, lun);
							executeJavascript(javascript);
							DebugLog.log("extractZippedImages","extractZippedImages hola imageFiles==null");
						}  
					}
				};
				
				t.setName("ExtractZippedImagesThread");
				t.start();
				DebugLog.log("D","DownloadTaskQueueDebug started thread to extract zip for " + url);  
				
				
			}
		
		} 
		
	}	

  public void checkIfMultiZipDownloadQueueIsEmpty() {
    if (multiZippedImagesDownloadQueue.isEmpty() != true) {
      while (multiZippedImagesDownloadQueue.isEmpty() != true) {

        final String url = multiZippedImagesDownloadQueue.removeFirst();

        new Thread(new Runnable() {
          @Override
          public void run() {
            Log.d("D", "multiZippedImagesDownloadQueue download 1");
            Log.d("D", "multiZippedImagesDownloadQueue download url = " + url);

            String r = url.substring(url.indexOf("?") + 1);
            Hashtable<String, String> params = BrasaViaUtil.getParams(r);
            String urlToLoad = URLDecoder.decode(params.get("toLoad"));
            String baseLocalUrl = params.get("baseLocalUrl");
            String filenamesPlusPageId = params.get("filenamesPlusPageId");
            String lun = params.get("lun");
            baseLocalUrl = baseLocalUrl.concat(String.valueOf(Math.random()) + "-multizipDownload.zip");
            String finalBaseLocalUrl = getFilesDir().toString();
            String localBaseLocalUrl = finalBaseLocalUrl.concat(baseLocalUrl);
            String pageorg = finalBaseLocalUrl.concat(params.get("baseLocalUrl"));

            Log.d("D", "multiZippedImagesDownloadQueue download url urlToDownload = " + urlToLoad + " baseLocalUrl = " + params.get("baseLocalUrl"));
            Log.d("D", "multiZippedImagesDownloadQueue download url finalBaseLocalUrl = " + baseLocalUrl + " finalBaseLocalUrl3 = " + localBaseLocalUrl);
            Log.d("D", "multiZippedImagesDownloadQueue download url filenamesPlusPageId = " + filenamesPlusPageId);
            Log.d("D", "multiZippedImagesDownloadQueue download url lun = " + lun);

            pageItem p;
            ArrayList<pageItem> pItems = new ArrayList<pageItem>();
            String[] pItemStringArray;

            int id;
            String filename;
            pItemStringArray = filenamesPlusPageId.split(",");
            for (int gg = 0; gg < pItemStringArray.length; gg++) {
              String[] splitNameNumber = pItemStringArray[gg].split("pageID");
              filename = splitNameNumber[0];
              id = Integer.parseInt(splitNameNumber[1]);
              p = new pageItem(id, filename);
              pItems.add(p);

              Log.d("D", "multiZippedImagesDownloadQueue download url filename = " + filename + " id = " + id);

              pItemsId.put(filename, String.valueOf(id));
            }

            if (!isInsideFolder(finalBaseLocalUrl, localBaseLocalUrl) || !isInsideFolder(finalBaseLocalUrl, pageorg)) {
              Log.d("D", "multiZippedImagesDownloadQueue download skipped, path outside files folder: " + params.get("baseLocalUrl"));
              return;
            }

            DownloadFileParams mDownloadFileParams = new DownloadFileParams(urlToLoad, localBaseLocalUrl, "1");
            final DownloadFileTask downloadFile = new DownloadFileTask(Translator.getInstance().loading);
            downloadFile.registerCallback(new addPagesToDatabase(filenamesPlusPageId, pageorg, lun));

            downloadFile.execute(mDownloadFileParams);
            multizipTasks.add(downloadFile);
          }

        }).start();
      }

    }
  }

  public void startDownloadQueueThread() {
    DebugLog.log("D", "DownloadTaskQueueDebug startDownloadQueueThread reached");

    downloadQueueThread = new Thread() {
      @Override
      public void run() {
        DebugLog.log("D", "DownloadTaskQueueDebug downloadTaskQueue.run reached");
        while ((zippedImagesDownloadQueue.isEmpty() != true) || (multiZippedImagesDownloadQueue.isEmpty() != true)) {
          if (zippedImagesDownloadQueue.isEmpty() != true) {
            final String url = zippedImagesDownloadQueue.removeFirst();

            DebugLog.log("D", "DownloadTaskQueueDebug downloadQueueThread processing request for " + url);

            String r = url.substring(url.indexOf("?") + 1);
            DebugLog.log("stringParams", r);
            Hashtable<String, String> params = BrasaViaUtil.getParams(r);

            downloadZippedImages(params.get("toLoad"), params.get("localUrl"));
            DebugLog.log("D", "DownloadTaskQueueDebug finished downloadZippedImages for " + url);

            // start extract thread
            Thread t = new Thread() {
              public void run() {
                DebugLog.log("D", "DownloadTaskQueueDebug (extract thread) starting zip extraction for " + url);
                extractZippedImages(params.get("localUrl"), params.get("pageId"), params.get("lun"));
                DebugLog.log("D", "DownloadTasKQueueDebug (extract thread) finished zip extraction for " + url);
              }

              public void extractZippedImages(String localUrl, String pageId, String lun) {
                String archivePath = dataStorage + localUrl + "archive.zip";
                ArrayList<String> imageFiles = isInsideFolder(dataStorage, archivePath)
                    ? BrasaViaUtil.getFileListAndExtractAll(archivePath, dataStorage, localStorage) : null;
                String imageType;
                DebugLog.log("D", "extractZippedImages ciao" + imageFiles);
                if (imageFiles != null) {
                  Iterator<String> it = imageFiles.iterator();
                  String fileName, query, javascriptCall;
                  // decodeFile with inJustDecodeBounds set only reads the image size
                  BitmapFactory.Options options = new BitmapFactory.Options();
                  options.inJustDecodeBounds = true;
                  int outWidth, outHeight;
                  while (it.hasNext()) {
                    fileName = it.next();
                    imageType = "";
                    outWidth = 100;
                    outHeight = 100;
                    // pagetext.pdf is not an image; it gets a size of 100x100
                    if (!fileName.endsWith("pagetext.pdf")) {
                      BitmapFactory.decodeFile(dataStorage + localUrl + fileName, options);
                      outWidth = options.outWidth;
                      outHeight = options.outHeight;
                    }
                    DebugLog.log("D", "extractZippedImages fileName=" + fileName + " outWidth=" + outWidth + " outHeight=" + outHeight);
                    if (fileName.endsWith("pagetext.pdf") || fileName.endsWith("text.gif")) {
                      imageType = "LT";
                    }
                    else if (fileName.endsWith("graph.jpg")) {
                      imageType = "LG";
                    }
                    else if (fileName.endsWith("low.jpg")) {
                      imageType = "LL";
                    }
                    if (imageType.compareTo("") != 0) {
                      query = String.format("INSERT INTO images (pageId, type, base64image, sizeX, sizeY) VALUES ('%s', '%s', '%s', '%s', '%s')", pageId,
                          imageType, "." + localUrl + fileName, outWidth, outHeight);
                      DebugLog.log("D", "extractZippedImages2 pageId " + pageId + " type " + imageType + " base64image ." + localUrl + fileName);

                      // only the last image carries the unique number (LUN) of this request
                      String lunForLastCall = "";
                      if (!it.hasNext()) {
                        lunForLastCall = lun;
                      }
                      javascriptCall = String.format("xc_insertImage(\"" + query + "\", '%s');", lunForLastCall);
                      DebugLog.log("extractZippedImages", javascriptCall);
                      executeJavascript(javascriptCall);
                      DebugLog.log("extractZippedImages", query);
                    }
                    else {
                      DebugLog.log("extractZippedImages", "extractZippedImages imageType==\'\'");
                    }
                  }
                  DebugLog.log("extractZippedImages", "extractZippedImages imageFiles==null");
                }
                else {
                  // nothing was extracted; tell the page the process is finished
                  String javascriptCall = String.format("xc_msg_process_finished(\'%s\',true); xc_ajax_process_finished(\'%s\',true);", lun, lun);
                  executeJavascript(javascriptCall);
                  DebugLog.log("extractZippedImages", "extractZippedImages hola imageFiles==null");
                }

              }
            };
            t.setName("ExtractZippedImagesThread");
            t.start();
            DebugLog.log("D", "DownloadTaskQueueDebug started thread to extract zip for " + url);
          }
          else if (multiZippedImagesDownloadQueue.isEmpty() != true) {
            DebugLog.log("D", "multiZippedImagesDownloadQueue download 1");

            final String url = multiZippedImagesDownloadQueue.removeFirst();
            Log.d("D", "multiZippedImagesDownloadQueue download url = " + url);

            String r = url.substring(url.indexOf("?") + 1);
            Hashtable<String, String> params = BrasaViaUtil.getParams(r);
            String urlToLoad = URLDecoder.decode(params.get("toLoad"));
            String baseLocalUrl = params.get("baseLocalUrl");
            String filenamesPlusPageId = params.get("filenamesPlusPageId");
            String lun = params.get("lun");
            baseLocalUrl = baseLocalUrl.concat(String.valueOf(Math.random()) + "-multizipDownload.zip");
            String finalBaseLocalUrl = getFilesDir().toString();
            String localBaseLocalUrl = finalBaseLocalUrl.concat(baseLocalUrl);
            String pageorg = finalBaseLocalUrl.concat(params.get("baseLocalUrl"));

            Log.d("D", "multiZippedImagesDownloadQueue download url urlToDownload = " + urlToLoad + " baseLocalUrl = " + params.get("baseLocalUrl"));
            Log.d("D", "multiZippedImagesDownloadQueue download url finalBaseLocalUrl = " + baseLocalUrl + " finalBaseLocalUrl3 = " + localBaseLocalUrl);
            Log.d("D", "multiZippedImagesDownloadQueue download url filenamesPlusPageId = " + filenamesPlusPageId);
            Log.d("D", "multiZippedImagesDownloadQueue download url lun = " + lun);

            pageItem p;
            ArrayList<pageItem> pItems = new ArrayList<pageItem>();
            String[] pItemStringArray;

            int id;
            String filename;
            pItemStringArray = filenamesPlusPageId.split(",");
            for (int gg = 0; gg < pItemStringArray.length; gg++) {
              String[] splitNameNumber = pItemStringArray[gg].split("pageID");
              filename = splitNameNumber[0];
              id = Integer.parseInt(splitNameNumber[1]);
              p = new pageItem(id, filename);
              pItems.add(p);

              Log.d("D", "multiZippedImagesDownloadQueue download url filename = " + filename + " id = " + id);

              pItemsId.put(filename, String.valueOf(id));
            }

            if (isInsideFolder(finalBaseLocalUrl, localBaseLocalUrl) && isInsideFolder(finalBaseLocalUrl, pageorg)) {
              DownloadFileParams mDownloadFileParams = new DownloadFileParams(urlToLoad, localBaseLocalUrl, "1");
              DownloadFileTask downloadFile = new DownloadFileTask(Translator.getInstance().loading);
              downloadFile.registerCallback(new addPagesToDatabase(filenamesPlusPageId, pageorg, lun));

              downloadFile.execute(mDownloadFileParams);
              multizipTasks.add(downloadFile);
            }
            else {
              Log.d("D", "multiZippedImagesDownloadQueue download skipped, path outside files folder: " + params.get("baseLocalUrl"));
            }
          }

          try {
            // wait between downloads
            Thread.sleep(10000);
          }
          catch (InterruptedException ex) {
            DebugLog.log("D", "DownloadTaskQueueDebug downloadTaskQueue's sleep was interrupted");
          }

        }

      }

      public String downloadZippedImages(String fileToDownloadSrc, String baseLocalUrl) {
        DebugLog.log("D", "downloadZippedImages reached toLoad=" + fileToDownloadSrc);
        try {
          fileToDownloadSrc = URLDecoder.decode(fileToDownloadSrc, Charset.defaultCharset().displayName());
          baseLocalUrl = URLDecoder.decode(baseLocalUrl, Charset.defaultCharset().displayName());
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        DebugLog.log("D", "downloadZippedImages localUrl=" + baseLocalUrl);
        DebugLog.log("D", "downloadZippedImages toLoad=" + fileToDownloadSrc);
        String archivePath = dataStorage + baseLocalUrl.substring(1) + "archive.zip";
        if (isInsideFolder(dataStorage, archivePath)) {
          try {
            WebUtil.saveUrl(archivePath, fileToDownloadSrc, localTempFolder);
          }
          catch (IOException e) {
            e.printStackTrace();
          }
        }
        else {
          DebugLog.log("D", "downloadZippedImages path outside data storage: " + baseLocalUrl);
        }
        return archivePath;
      }
    };
    downloadQueueThread.setName("DownloadQueueThread");
    downloadQueueThread.start();
  }

  public boolean checkUserValidationForASubscription() {
    // checks to see if the user is subscribed and validated
    // we check by looking for a key in the default shared preferences based on the date; it is set if this paper
    // was validated on the current day
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    String currentDate = sdf.format(new Date());
    String userValidation = PreferenceManager.getDefaultSharedPreferences(myAppContext).getString("validatedUserOnThisDay:" + currentDate, "false");

    // get rid of yesterday's validation info
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DATE, -1);
    String yesterday = sdf.format(cal.getTime());

    Log.d("D", "123456789 CHECKING YESTERDAY " + yesterday);

    PreferenceManager.getDefaultSharedPreferences(myAppContext).edit().remove("validatedUserOnThisDay:" + yesterday).commit();

    Log.d("D", "123456789 CHECKING USER VALIDATION DATE " + "validatedUserOnThisDay:" + currentDate);
    Log.d("D", "123456789 CHECKING USER VALIDATION STRING " + userValidation);

    return (!userValidation.equals("false"));
  }


  public static void getPageNumbersInDb() {
    pageNames = new HashMap<Integer, String>();
    pageNumbers = new HashMap<Integer, Integer>();

    if (popupIsShowing && popupLayout != null) {
      // if the popup is open, and we are about to reload pages, close it
      popupIsShowing = false;
      Log.d("D", "123456789 CLOSE THE POPUP IN GETPAGENUMBERSINDB");
      ImageView closeButton = (ImageView) popupLayout.findViewById(R.id.closeButton);
      closeButton.performClick();
    }

    Log.d("D", "123456789 IN GET PAGE NUMBERS IN DB");
    Log.d("D", "123456789 IN ON CREATE");
    String tempLocalStorage = localDirectoryForPages;

    String topLevelDbPath = tempLocalStorage + "database.db";

    try {
      SQLiteDatabase topLevelDb = SQLiteDatabase.openDatabase(topLevelDbPath, null, SQLiteDatabase.OPEN_READONLY);

      Cursor mc = topLevelDb.rawQuery("SELECT * FROM databases", null);
      if (mc != null) {
        Log.d("D", "987654321 ITS NOT NULL");
        if (mc.moveToFirst()) {
          Log.d("D", "987654321 IN GET PAGE NUMBERS IN TOP LEVEL CURSOR");

          int dbFilenameIndex = mc.getColumnIndex("db_filename");
          Log.d("D", "987654321 TdbFilenameIndex " + dbFilenameIndex);
          issueDbPath = tempLocalStorage + mc.getString(dbFilenameIndex);
          SQLiteDatabase issueDb;
          if (dbToLoadFrom.equals("")) {
            Log.d("D", "987654321 IN GET PAGE NUMBERS FIRST " + issueDbPath);

            issueDb = SQLiteDatabase.openDatabase(issueDbPath, null, SQLiteDatabase.OPEN_READONLY);
          }
          else {
            if (dbToLoadFrom.endsWith(".zip")) {
            }
            dbToLoadFrom = dbToLoadFrom.replace(".zip", ".db");
            Log.d("D", "123456789 IN GET PAGE NUMBERS SECOND " + dbToLoadFrom);
            issueDb = SQLiteDatabase.openDatabase(dbToLoadFrom, null, SQLiteDatabase.OPEN_READONLY);
          }
          Log.d("D", "987654321 IN GET PAGE NUMBERS SECOND " + dbToLoadFrom);

          try {
            Log.d("D", "987654321 CHECKING ISSUE DB PATH " + issueDbPath);
            Cursor issueCursor = issueDb.rawQuery("SELECT COUNT (*) FROM pages;", null);
            if (issueCursor.moveToFirst()) {// 0 if there are no pages in
                                            // database yet; -2 means we don't
                                            // know
              numOfPagesInDb = issueCursor.getInt(0);
            }
            else {
              numOfPagesInDb = -2;
            }

            // get the page numbers and names stored in the db
            issueCursor = issueDb.rawQuery("select section, pageId, page from pages;", null);
            issueCursor.moveToFirst();
            do {
              pageNames.put(issueCursor.getInt(1), issueCursor.getString(0));
              if (isInt(issueCursor.getString(2))) {
                pageNumbers.put(issueCursor.getInt(1), Integer.parseInt(issueCursor.getString(2)));
              }
            } while (issueCursor.moveToNext());
            issueDb.close();
            issueCursor.close();
          }
          catch (Exception e) {
            Log.d("D", "987654321 Error getting the number of pages in DB");
          }
        }
        topLevelDb.close();
      }
    }
    catch (Exception e) {
      Log.d("D", "SQL Error e = " + e);
    }
  }



  public static boolean isInt(String toTry) {
    try {
      Integer.parseInt(toTry);
    }
    catch (Exception e) {
      return false;
    }
    return true;
  }


  public static void layoutChangedForTwoDScrollView() {
    // if the popup is being shown when the layout changes, close it, then
    // go back to the top level by pressing the back section button
    if (popupIsShowing) {
      ImageView closeButton = (ImageView) popupLayout.findViewById(R.id.closeButton);
      closeButton.performClick();
      scrollBackSectionButton.performClick(); // scroll back to the top level of the TwoDScrollView
    }
  }

	/**
	 * Downloads the remote URL to the local file, then logs the observed speed. Any response other
	 * than 200 throws before the local file is opened. The streams and connection are closed only
	 * when the copy returns; an exception from the copy skips those closes.
	 */
	private void downloadFile(DownloadFileParams downloadFileParam) throws Exception {
		HttpURLConnection con = null;

		Log.d("D", "Multi Zip Download downloadFile 1");
		
		con = (HttpURLConnection) downloadFileParam.getRemoteUrl().openConnection();
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			DebugLog.log("D", "DownloadDebug downloadFile exiting with bad response code from adfile " + con.getResponseCode());
			throw new Exception();
		}
		
		long startTime = new Date().getTime();
		
		DebugLog.log("D", "2498 Initial Time " + startTime);
		DebugLog.log("D", "4 page 2498 Initial Time " + startTime);

		Log.d("D", "Multi Zip Download downloadFile 2");
		
		String lengthOfFileString = con.getHeaderField("Content-Length");
		
		Log.d("D", "Multi Zip Download downloadFile 2.1");
		
		BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
		
		Log.d("D", "Multi Zip Download downloadFile 2.2 downloadFileParam.getLocalFile() = " + downloadFileParam.getLocalFile());
		FileOutputStream fos =  new FileOutputStream(downloadFileParam.getLocalFile());
		
		Log.d("D", "Multi Zip Download downloadFile 2.3");
		
		int lengthOfFile = 0;
		
		Log.d("D", "Multi Zip Download downloadFile 3");
		
		// With no Content-Length header the copy runs without an expected size, and lengthOfFile
		// stays 0, so the logged speed is 0.
		if (lengthOfFileString == null) {
			Log.d("D", "Multi Zip Download downloadFile 4");
			// This timeout is set only on this branch, after the response code and input stream
			// have already been obtained, so it applies only to reads made from here on.
			con.setReadTimeout(10000);
			HelperFileUtil.writeFile(bis, fos);
		}
		else {
			Log.d("D", "Multi Zip Download downloadFile 5");
			
			// Keeps only the digits of the header before parsing. A value above Integer.MAX_VALUE
			// still makes parseInt throw NumberFormatException, which propagates to the caller.
			String contentLength = lengthOfFileString.replaceAll("[^0-9]", "");
	        lengthOfFile = Integer.parseInt(contentLength);

			DebugLog.log("D","2498 Expected Size is: " + lengthOfFile);
			DebugLog.log("D","4 page 2498 Expected Size is: " + lengthOfFile);

	        HelperFileUtil.writeFile(bis, fos, lengthOfFile);
		}
		
		
		if (bis != null) try { bis.close(); } catch (IOException e) { /* ignore */ }
        if (fos != null) try { fos.close(); } catch (IOException e) { /* ignore */ }
        if (con != null) try { con.disconnect(); } catch (Exception e) { /* ignore */ }
 
		
		long endTime = new Date().getTime();
		
		DebugLog.log("D","2189 Expected Size is: " + lengthOfFile);
		DebugLog.log("D","4 page 2189 Expected Size is: " + lengthOfFile);
		
		// Bytes are divided by 1000 to give kilobytes, and milliseconds by 1000 to give seconds.
		// For example, 500000 bytes in 2000 ms gives 500 / 2 = 250. This is double arithmetic, so
		// a zero elapsed time gives Infinity or NaN rather than an exception.
		double calculatedSize = (double) lengthOfFile/1000.0;
    	DebugLog.log("D", "2189 Calculate Size 1 is: " + calculatedSize);
    	
    	double timeDif = (double)(endTime-startTime);
    	DebugLog.log("D", "2189 timeDIf 1 is: " + timeDif);
    	timeDif = (double) timeDif/1000.0;
    	DebugLog.log("D", "2189 timeDIf 2 is: " + timeDif);
    	double speedCalculation = (double) calculatedSize/timeDif;
    	
    	DebugLog.log("D","2189 Speed is " + speedCalculation + "kbps");
	}
	
	public void chooseHybrid(View v) {
		Log.d("D", "65465 choose hybrid clicked");
		executeJavascript("chooseHybrid();");
	}
	
	/**
	 * Must run before changeVisibility and resizeFragments. Those look the views up by the tags
	 * set here or use these fields directly, and would hit a NullPointerException otherwise.
	 */
	public void initVariables() {
	    buttonBarContainer = (LinearLayout)findViewById(R.id.buttonBarContainer);
        
        pageNumberTextViewLeft = (TextView)findViewById(R.id.pageLabelLeft);
        pageNumberTextViewRight = (TextView)findViewById(R.id.pageLabelRight);
        
        loadingText = (TextView)findViewById(R.id.loadingText);
        
        editionProgressContainer = (RelativeLayout)findViewById(R.id.edition_progress_bar_container);
        editionProgressContainer.setTag("editionProgressTag");
        
        editionProgressBar = (ProgressBar) findViewById(R.id.edition_progress_bar);
        
        grayContainer = (RelativeLayout) findViewById(R.id.grayContainer);
        grayContainer.setTag("grayContainerTag");
        // Swallow all touches while the gray overlay is shown
        grayContainer.setOnTouchListener(new View.OnTouchListener() {
				
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			    	
			        return true;
			    }
			});
        
        myLayout = (RelativeLayout) findViewById(R.id.mainContainer);
	}
	
	/**
	 * Hides the gray overlay and edition progress bar. The change is posted with runOnUiThread so
	 * this may be called from a background thread.
	 */
	public void changeVisibility() {
		myLayout = (RelativeLayout) findViewById(R.id.mainContainer);
		
		runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	// The views are found by the tags assigned in initVariables, not by id. Changing
		    	// either tag string breaks this lookup.
		    	myLayout.findViewWithTag("grayContainerTag").setVisibility(View.GONE);
		    	myLayout.findViewWithTag("editionProgressTag").setVisibility(View.GONE);
		    	
		    	myLayout.findViewWithTag("grayContainerTag").invalidate();
		    	myLayout.findViewWithTag("editionProgressTag").invalidate();
		    }
		});
	}

	/**
	 * Replaces whatever is in the newspaper slot with a fresh BrowseMode that has empty arguments,
	 * so no state from the previous fragment carries over.
	 */
	public void removeViewsFromNewspaperFragment() {
		android.support.v4.app.Fragment mFragment = new BrowseMode();
		
		Bundle bundle = new Bundle();
		
		mFragment.setArguments(bundle);
		
		getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, mFragment).commit();
	}

	/**
	 * Does nothing unless both the resizeFragments flag and BlackBird are on. Any openOrClose
	 * value other than "open", "openSearch" or "hideButtons" is treated as a close. "hideButtons"
	 * leaves fragmentsOpen unchanged.
	 */
	public void resizeFragments(final String openOrClose, boolean fullScreen) {
		
		Log.d("D", "IN RESIZE FRAGMENTS DEBUG WITH BLACKBIRD = " + isBlackBirdEnabled() + " AND OPENORCLOSE = " + openOrClose + " AND FULLSCREEN = " + fullScreen + " AND ISTABLET = " + BrasaViaUtil.isTablet());
		if (resizeFragments && isBlackBirdEnabled()) {
			
			android.widget.LinearLayout.LayoutParams articleFarg;
			android.widget.LinearLayout.LayoutParams buttonFarg;
			android.widget.LinearLayout.LayoutParams newspaperFarg;
			
			View articleFragment = findViewById(R.id.articleFragment);
			View newspaperFragment = findViewById(R.id.newspaperFragmentContainer);
			View newspaperButtonFragment = findViewById(R.id.buttonFragment);
			
			LinearLayout fragmentContainer = (LinearLayout) findViewById(R.id.fragmentContainer);
			
			Log.d("D", "FRAGMENT DEBUG WITH ORIENTATION = " + BrasaViaUtil.getOrientation());
			// A non-zero orientation lays the three panes side by side; zero stacks them
			// vertically. In each mode the size along the split is 0 and the weights share out the
			// space. The -1 is MATCH_PARENT for the other dimension.
			if (BrasaViaUtil.getOrientation() != 0) {
				fragmentContainer.setOrientation(LinearLayout.HORIZONTAL);

				articleFarg = new android.widget.LinearLayout.LayoutParams(0, -1);
				buttonFarg = new android.widget.LinearLayout.LayoutParams(0, -1);
				newspaperFarg = new android.widget.LinearLayout.LayoutParams(0, -1);
			
				if (openOrClose.equals("open")) {
					fragmentsOpen = true;

					if (!fullScreen && BrasaViaUtil.isTablet()) {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG 2 BrasaViaUtil.getOrientation() = " + BrasaViaUtil.getOrientation());
						pageNumberTextViewLeft.setVisibility(View.VISIBLE);
						pageNumberTextViewRight.setVisibility(View.INVISIBLE);
						
						// The weights in every branch sum to 100. For example, 44 + 49 + 7 gives
						// the article 44% and the button bar 7% of the container.
						articleFarg.weight = (float) 44.0;
						newspaperFarg.weight = (float) 49.0;
						buttonFarg.weight = (float) 7.0;
					}
					else {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG 1");
						pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
						pageNumberTextViewRight.setVisibility(View.INVISIBLE);

						// On phones, or in full screen, the article takes over the newspaper's
						// share (93 + 0 + 7).
						articleFarg.weight = (float) 93.0;
						newspaperFarg.weight = (float) 0.0;
						buttonFarg.weight = (float) 7.0;
					}
				}
				else if (openOrClose.equals("openSearch")) {
					fragmentsOpen = true;

					if (!fullScreen && BrasaViaUtil.isTablet()) {

						pageNumberTextViewLeft.setVisibility(View.INVISIBLE);

						Log.d("D", "IN RESIZE FRAGMENTS DEBUG SEARCH 2");
						articleFarg.weight = (float) 44.0;
						newspaperFarg.weight = (float) 49.0;
						buttonFarg.weight = (float) 7.0;
					}
					else {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG SEARCH 1");
						articleFarg.weight = (float) 0;
						newspaperFarg.weight = (float) 93;
						buttonFarg.weight = (float) 7;
					}
				}
				else if (openOrClose.equals("hideButtons")){
					if (!fullScreen && BrasaViaUtil.isTablet()) {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG HIDE BUTTONS 2");
						articleFarg.weight = (float) 0;
						// Both branches here give the newspaper the whole container and collapse
						// the button bar to 0.
						newspaperFarg.weight = (float) 100;
						buttonFarg.weight = (float) 0;
					}
					else {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG HIDE BUTTONS 1");
						articleFarg.weight = (float) 0;
						newspaperFarg.weight = (float) 100;
						buttonFarg.weight = (float) 0;
					}
				}
				else {
					Log.d("D", "IN RESIZE FRAGMENTS DEBUG 3");
					fragmentsOpen = false;
					pageNumberTextViewRight.setVisibility(View.VISIBLE);
					pageNumberTextViewLeft.setVisibility(View.VISIBLE);
					articleFarg.weight = (float) 0;
					newspaperFarg.weight = (float) 93;
					buttonFarg.weight = (float) 7;
				}
			}
			else {
				fragmentContainer.setOrientation(LinearLayout.VERTICAL);
				
				articleFarg = new android.widget.LinearLayout.LayoutParams(-1, 0);
				buttonFarg = new android.widget.LinearLayout.LayoutParams(-1, 0);
				newspaperFarg = new android.widget.LinearLayout.LayoutParams(-1, 0);
			
				if (openOrClose.equals("open")) {
					fragmentsOpen = true;
					if (!fullScreen && BrasaViaUtil.isTablet()) {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG 5");
						pageNumberTextViewLeft.setVisibility(View.VISIBLE);
						pageNumberTextViewRight.setVisibility(View.VISIBLE);
						articleFarg.weight = (float) 44.0;
						newspaperFarg.weight = (float) 49.0;
						buttonFarg.weight = (float) 7.0;
					}
					else {
						pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
						pageNumberTextViewRight.setVisibility(View.INVISIBLE);
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG 4");
						articleFarg.weight = (float) 93.0;
						newspaperFarg.weight = (float) 0.0;
						buttonFarg.weight = (float) 7.0;
					}
				}
				else if (openOrClose.equals("openSearch")) {
					fragmentsOpen = true;
					pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
					pageNumberTextViewRight.setVisibility(View.INVISIBLE);
					if (!fullScreen && BrasaViaUtil.isTablet()) {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG SEARCH 4");
						pageNumberTextViewLeft.setVisibility(View.INVISIBLE);
						pageNumberTextViewRight.setVisibility(View.INVISIBLE);
						articleFarg.weight = (float) 44.0;
						newspaperFarg.weight = (float) 49.0;
						buttonFarg.weight = (float) 7.0;
					}
					else {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG SEARCH 3");
						articleFarg.weight = (float) 0;
						newspaperFarg.weight = (float) 93;
						buttonFarg.weight = (float) 7;
					}
				}
				else if (openOrClose.equals("hideButtons")){
					if (!fullScreen && BrasaViaUtil.isTablet()) {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG HIDE BUTTONS 2");
						articleFarg.weight = (float) 0;
						newspaperFarg.weight = (float) 100;
						buttonFarg.weight = (float) 0;
					}
					else {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG HIDE BUTTONS 1");
						articleFarg.weight = (float) 0;
						newspaperFarg.weight = (float) 100;
						buttonFarg.weight = (float) 0;
					}
				}
				else {
					fragmentsOpen = false;
					
					// Any exception from these visibility calls is swallowed.
					try {
						pageNumberTextViewLeft.setVisibility(View.VISIBLE);
						pageNumberTextViewRight.setVisibility(View.VISIBLE);
					}
					catch (Exception e) {}
					
					// On phones only the left page label stays visible after closing.
					if (!BrasaViaUtil.isTablet()) {
						pageNumberTextViewRight.setVisibility(View.INVISIBLE);
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG 6");
						articleFarg.weight = (float) 0;
						newspaperFarg.weight = (float) 93;
						buttonFarg.weight = (float) 7;
					}
					else {
						Log.d("D", "IN RESIZE FRAGMENTS DEBUG 7");
						pageNumberTextViewLeft.setVisibility(View.VISIBLE);
						pageNumberTextViewRight.setVisibility(View.INVISIBLE);
						articleFarg.weight = (float) 0;
						newspaperFarg.weight = (float) 93;
						buttonFarg.weight = (float) 7;
					}
				}
			}
			
			// The new params take effect only once applied here. Every branch above assigns all
			// three weights, so none is left at its default.
			articleFragment.setLayoutParams(articleFarg);
			newspaperButtonFragment.setLayoutParams(buttonFarg);
			newspaperFragment.setLayoutParams(newspaperFarg);

		}
	}
	
	public void parseButtons(String buttonsJson, boolean article) {
		Log.d("D", "IN PARSE BUTTONS AND JSON = " + buttonsJson + " and article = " + article);
		// Only the exact empty string triggers the reread. A null value is not equal to "" and is
		// passed on to parseImages. The button icon is refreshed on both paths.
		if (!"".equals(buttonsJson)) {
			parseImages(buttonsJson, article);
		}
		else
			readButtonsAndReParse(article);
		
		changeButtonIcon();
	}
	
	/**
	 * Highlight colors are only filled while still 0, so the first JSON that sets them wins and
	 * later calls keep that value. A missing key gives a null primitive, and the exception falls
	 * back to white.
	 */
	public void parseHighlightColor(JsonObject buttons){
		JsonPrimitive buttonHighlightColorJson, defaultlButtonHighlightColorJson, enableHighlightingJson;
		
		buttonHighlightColorJson = buttons.getAsJsonPrimitive("buttonHighlightColor");
		defaultlButtonHighlightColorJson = buttons.getAsJsonPrimitive("defaultButtonHighlightColor");
		enableHighlightingJson = buttons.getAsJsonPrimitive("enableHighlighting");
		
		// A color that parses to 0 counts as "not set" here, so it is parsed again on the next
		// call.
		if (buttonHighlightColor == 0){
			Log.d("D", "BUTTON HIGHLIGHT COLOR NOT SET YET, SETTING");
			
			try{
				Log.d("D", "BUTTON HIGHLIGHT COLOR NOT SET YET, PARSING VALUE " + buttonHighlightColorJson.getAsString());
				buttonHighlightColor = Color.parseColor(buttonHighlightColorJson.getAsString());
				Log.d("D", "BUTTON HIGHLIGHT COLOR NOT SET YET, SET TO VALUE IN JSON = " + buttonHighlightColor);
			}
			catch (Exception e){
				buttonHighlightColor = Color.parseColor("#FFFFFF");
			}
		}
		if (defaultButtonHighlightColor == 0){
			try{
				defaultButtonHighlightColor = Color.parseColor(defaultlButtonHighlightColorJson.getAsString());
			}
			catch (Exception e){
				defaultButtonHighlightColor = Color.parseColor("#FFFFFF");
			}
		}
		
		// Unlike the colors, this flag is read again on every call; a missing or non-text value
		// turns highlighting off.
		try{
			enableHighlighting = Boolean.parseBoolean(enableHighlightingJson.getAsString());
		}
		catch (Exception e){
			enableHighlighting = false;
		}
		
	}
	
	/**
	 * Rebuilds the button bar from one JSON layout, taking the "buttonBarPhoneArticle" or
	 * "buttonBarPhoneBrowse" object. An empty string does nothing and leaves the current buttons
	 * in place.
	 */
	public void parseImages(String jsonToParse, boolean article){
		Log.d("D", "JSON PARSE DEBUG PARSING BUTTON BAR");
		if (!jsonToParse.equals("")){
			// Views are cleared before any parsing, so malformed JSON after this point leaves the
			// bar empty.
			buttonBarContainer.removeAllViews();
			JsonParser parser = new JsonParser();
			JsonElement jsonElement = parser.parse(jsonToParse);
			JsonObject jsonObject = jsonElement.getAsJsonObject();
			JsonObject buttonBarPhone;
			if (article)
				buttonBarPhone = jsonObject.getAsJsonObject("buttonBarPhoneArticle");
			else
				buttonBarPhone = jsonObject.getAsJsonObject("buttonBarPhoneBrowse");
			
			// A failure in the highlight settings is only logged, so the buttons are still built.
			try{
				parseHighlightColor(buttonBarPhone);
			}
			catch (Exception e){
				Log.d("D", "EXCEPTION RAISED DURING PARSING HIGHLIGHT COLOR WITH E = " + e.getMessage());
			}
			
			JsonArray buttons = buttonBarPhone.getAsJsonArray("buttons");
			int backgroundColor = 0;
			int textColor;
			// If the background color is missing or invalid, the container keeps whatever
			// background it already had.
			try{
				backgroundColor = Color.parseColor(buttonBarPhone.getAsJsonPrimitive("backgroundColor").getAsString());
				buttonBarContainer.setBackgroundColor(backgroundColor);
			}
			catch (Exception e){};
			// Text color defaults to white when absent or unparsable.
			try{
				textColor = Color.parseColor(buttonBarPhone.getAsJsonPrimitive("textColor").getAsString());
			}
			catch (Exception e){
				textColor = Color.parseColor("#FFFFFF");
			};
			
			for (int i=0; i < buttons.size(); i++){
				Log.d("D", "JSON PARSE DEBUG PARSING BUTTON BAR WITH TEXT = " + buttons.get(i).getAsJsonObject().get("text"));
				ImageView thisImageview = new ImageView(this);
				
				// The download button keeps its current image while a download is running
				Log.d("D", "parseButton download debug icon function = " + buttons.get(i).getAsJsonObject().get("function").getAsString());
				Log.d("D", "parseButton download debug icon functionDownload = downloadEdition");
				Log.d("D", "parseButton download debug icon currentlyDownload = " + currentlyDownload);

				// The icon is skipped only for a "downloadEdition" button while currentlyDownload
				// is true; every other button always gets its icon.
				if (!buttons.get(i).getAsJsonObject().get("function").getAsString().equals("downloadEdition")
						||
						(buttons.get(i).getAsJsonObject().get("function").getAsString().equals("downloadEdition") && !currentlyDownload)
						){
				
					parseIcon(thisImageview, buttons.get(i).getAsJsonObject());
				}
				
				// Both branches differ only in the tablet flag. The position is 1-based: with 4
				// buttons, the third is passed as 3 of 4.
				if (BrasaViaUtil.isTablet()){
					addToParentTablet(thisImageview, buttons.get(i).getAsJsonObject(), buttons.size(), (i + 1), true, textColor);
					parseFunction(thisImageview, buttons.get(i).getAsJsonObject().get("function").getAsString());
				}
				else{
					addToParentTablet(thisImageview, buttons.get(i).getAsJsonObject(), buttons.size(), (i + 1), false, textColor);
					parseFunction(thisImageview, buttons.get(i).getAsJsonObject().get("function").getAsString());
				}											
			}			
		}
	}
	
	/**
	 * Loads each button bar and menu JSON into its field once, then rebuilds the bar for the
	 * current device. Runs only when isBlackBirdEnabled() is true. Any exception, including a null
	 * field, is swallowed, and the bar is left as it was.
	 */
	public void readButtonsAndReParse(boolean isArticleButtons){
		try{
			if (isBlackBirdEnabled()){
				// dontParse becomes true when any one file is missing or its field is already
				// filled. After every field is loaded, later calls therefore never re-parse.
				boolean dontParse = false;
				
				// For each file the "hybrid" folder is tried before "layout". A field is read only
				// while it equals "", so fields must start as "" and not null.
				if (new File(localStorage + "/exec/hybrid/buttonBarBrowsePhone.json").exists() && (buttonBarPhoneBrowse.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG BROWSE PHONE EXISTS HYBRID");
					buttonBarPhoneBrowse = readFile(localStorage + "exec/hybrid/buttonBarBrowsePhone.json");
					Log.d("D", "BUTTON BAR DEBUG WITH PHONE BROWSE = " + buttonBarPhoneBrowse);
				}
				else if (new File(localStorage + "/exec/layout/buttonBarBrowsePhone.json").exists() && (buttonBarPhoneBrowse.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG BROWSE EXISTS");
					buttonBarPhoneBrowse = readFile(localStorage + "exec/layout/buttonBarBrowsePhone.json");
					Log.d("D", "BUTTON BAR PARSE DEBUG WITH PHONE BROWSE = " + buttonBarPhoneBrowse);
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG BROWSE DOES NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/buttonBarBrowsePhone.json");
				}
				
				// Same hybrid-then-layout lookup for the tablet hybrid bar.
				if (new File(localStorage + "/exec/hybrid/buttonBarTabletHybrid.json").exists() && (buttonBarTabletHybrid.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET HYBRID EXISTS HYBRID");
					buttonBarTabletHybrid = readFile(localStorage + "exec/hybrid/buttonBarTabletHybrid.json");
					Log.d("D", "BUTTON BAR PARSE DEBUG WITH TABLET HYBRID = " + buttonBarTabletHybrid);
				}
				else if (new File(localStorage + "/exec/layout/buttonBarTabletHybrid.json").exists() && (buttonBarTabletHybrid.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG HYBRID EXISTS");
					buttonBarTabletHybrid = readFile(localStorage + "exec/layout/buttonBarTabletHybrid.json");
					Log.d("D", "BUTTON BAR PARSE DEBUG WITH PHONE BROWSE = " + buttonBarTabletHybrid);
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG BROWSE DOES NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/buttonBarTabletHybrid.json");
				}
				
				// The more-menu files use the same lookup. They also set dontParse, though neither
				// is passed to parseButtons here.
				if (new File(localStorage + "/exec/hybrid/moreMenuTablet.json").exists() && (moreMenuTablet.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG MORE MENU EXISTS HYBRID");
					moreMenuTablet = readFile(localStorage + "exec/hybrid/moreMenuTablet.json");
					Log.d("D", "BUTTON BAR PARSE DEBUG WITH MORE MENU HYBRID = " + moreMenuTablet);
				}
				else if (new File(localStorage + "/exec/layout/moreMenuTablet.json").exists() && (moreMenuTablet.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG MORE MENU EXISTS IN LAYOUT");
					moreMenuTablet = readFile(localStorage + "exec/layout/moreMenuTablet.json");
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG MORE MENU NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/moreMenuTablet.json");
				}
				
				// Same lookup for the phone more menu.
				if (new File(localStorage + "/exec/hybrid/moreMenuPhone.json").exists() && (moreMenuPhone.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG MORE MENU EXISTS HYBRID");
					moreMenuPhone = readFile(localStorage + "exec/hybrid/moreMenuPhone.json");
					Log.d("D", "BUTTON BAR PARSE DEBUG WITH MORE MENU HYBRID = " + moreMenuPhone);
				}
				else if (new File(localStorage + "/exec/layout/moreMenuPhone.json").exists() && (moreMenuPhone.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG MORE MENU EXISTS IN LAYOUT");
					moreMenuPhone = readFile(localStorage + "exec/layout/moreMenuPhone.json");
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG MORE MENU NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/moreMenuPhone.json");
				}
				
				// Same lookup for the phone hybrid bar.
				if (new File(localStorage + "/exec/hybrid/buttonBarPhoneHybrid.json").exists() && (buttonBarPhoneHybrid.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET HYBRID EXISTS HYBRID");
					buttonBarPhoneHybrid = readFile(localStorage + "exec/hybrid/buttonBarPhoneHybrid.json");
					Log.d("D", "BUTTON BAR PARSE DEBUG WITH TABLET HYBRID = " + buttonBarPhoneHybrid);
				}
				else if (new File(localStorage + "/exec/layout/buttonBarPhoneHybrid.json").exists() && (buttonBarPhoneHybrid.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG HYBRID EXISTS");
					buttonBarPhoneHybrid = readFile(localStorage + "exec/layout/buttonBarPhoneHybrid.json");
					Log.d("D", "BUTTON BAR PARSE DEBUG WITH PHONE BROWSE = " + buttonBarPhoneHybrid);
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG BROWSE DOES NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/buttonBarPhoneHybrid.json");
				}
				
				// Same lookup for the phone article bar, the only one that depends on
				// isArticleButtons below.
				if (new File(localStorage + "/exec/hybrid/buttonBarArticlePhone.json").exists() && (buttonBarPhoneArticle.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG ARTICLE EXISTS HYBRID");
					buttonBarPhoneArticle = readFile(localStorage + "/exec/hybrid/buttonBarArticlePhone.json");
					Log.d("D", "BUTTON BAR PARSE DEBUG WITH PHONE ARTICLE = " + buttonBarPhoneBrowse);
				}
				else if (new File(localStorage + "/exec/layout/buttonBarArticlePhone.json").exists() && (buttonBarPhoneArticle.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG ARTICLE EXISTS");
					buttonBarPhoneArticle = readFile(localStorage + "/exec/layout/buttonBarArticlePhone.json");
					Log.d("D", "BUTTON BAR PARSE DEBUG WITH PHONE ARTICLE = " + buttonBarPhoneBrowse);
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG ARTICLE DOES NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/articleModePhone.json");
				}
				
				// Same lookup for the seven-inch tablet bar.
				if (new File(localStorage + "/exec/hybrid/buttonBarTabletSeven.json").exists() && (buttonBarTabletSeven.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET SEVEN EXISTS HYBRID");
					buttonBarTabletSeven = readFile(localStorage + "/exec/hybrid/buttonBarTabletSeven.json");
					Log.d("D", "BUTTON BAR DEBUG TABLET SEVEN EXISTS AND JSON  = " + buttonBarTabletSeven);
				}
				else if (new File(localStorage + "/exec/layout/buttonBarTabletSeven.json").exists() && (buttonBarTabletSeven.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET SEVEN EXISTS");
					buttonBarTabletSeven = readFile(localStorage + "/exec/layout/buttonBarTabletSeven.json");
					Log.d("D", "BUTTON BAR DEBUG TABLET SEVEN EXISTS AND JSON  = " + buttonBarTabletSeven);
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG TABLET DOES NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/buttonBarTabletSeven.json");
				}
				
				// Same lookup for the ten-inch tablet bar.
				if (new File(localStorage + "/exec/hybrid/buttonBarTabletTen.json").exists() && (buttonBarTabletTen.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET EXISTS HYBRID");
					buttonBarTabletTen = readFile(localStorage + "/exec/hybrid/buttonBarTabletTen.json");
					Log.d("D", "BUTTON BAR DEBUG TABLET TEN EXISTS AND JSON  = " + buttonBarTabletTen);
				}
				else if (new File(localStorage + "/exec/layout/buttonBarTabletTen.json").exists() && (buttonBarTabletTen.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET EXISTS");
					buttonBarTabletTen = readFile(localStorage + "/exec/layout/buttonBarTabletTen.json");
					Log.d("D", "BUTTON BAR DEBUG TABLET TEN EXISTS AND JSON  = " + buttonBarTabletTen);
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG TABLET DOES NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/buttonBarTabletTen.json");
				}
				
				
				// The search and index bars are loaded here as well but not chosen below. A
				// missing file still blocks parsing.
				if (new File(localStorage + "/exec/hybrid/buttonBarSearchPhone.json").exists() && (buttonBarPhoneSearch.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET EXISTS HYBRID");
					buttonBarPhoneSearch = readFile(localStorage + "/exec/hybrid/buttonBarSearchPhone.json");
					Log.d("D", "BUTTON BAR DEBUG TABLET TEN EXISTS AND JSON  = " + buttonBarPhoneSearch);
				}
				else if (new File(localStorage + "/exec/layout/buttonBarSearchPhone.json").exists() && (buttonBarPhoneSearch.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET EXISTS");
					buttonBarPhoneSearch = readFile(localStorage + "exec/layout/buttonBarSearchPhone.json");
					Log.d("D", "BUTTON BAR DEBUG TABLET TEN EXISTS AND JSON  = " + buttonBarPhoneSearch);
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG TABLET DOES NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/buttonBarSearchPhone.json");
				}
				
				
				// Same lookup for the phone index bar.
				if (new File(localStorage + "/exec/hybrid/buttonBarIndexPhone.json").exists() && (buttonBarPhoneIndex.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET EXISTS HYBRID");
					buttonBarPhoneIndex = readFile(localStorage + "/exec/hybrid/buttonBarIndexPhone.json");
					Log.d("D", "BUTTON BAR DEBUG TABLET TEN EXISTS AND JSON  = " + buttonBarPhoneIndex);
				}
				else if (new File(localStorage + "/exec/layout/buttonBarIndexPhone.json").exists() && (buttonBarPhoneIndex.equals(""))){
					Log.d("D", "BUTTON BAR DEBUG TABLET EXISTS");
					buttonBarPhoneIndex = readFile(localStorage + "exec/layout/buttonBarIndexPhone.json");
					Log.d("D", "BUTTON BAR DEBUG TABLET TEN EXISTS AND JSON  = " + buttonBarPhoneIndex);
				}
				else{
					dontParse = true;
					Log.d("D", "BUTTON BAR DEBUG TABLET DOES NOT EXISTS OR IS ALREADY PARSED " + localStorage + "exec/layout/buttonBarIndexPhone.json");
				}
				
				// Layout choice: tablets use the hybrid bar when hybrid is enabled, otherwise the
				// ten- or seven-inch bar. Phones use the hybrid bar, or else the article bar in
				// this branch.
				if (isArticleButtons && !dontParse){
					if (BrasaViaUtil.isTablet()){
						if (isHybridEnabled()){
							parseButtons(buttonBarTabletHybrid, isArticleButtons);
						}
						else{
							if (BrasaViaUtil.isTenInchTablet())
								parseButtons(buttonBarTabletTen, isArticleButtons);
							else
								parseButtons(buttonBarTabletSeven, isArticleButtons);
						}
					}
					else{
						if (isHybridEnabled()){
							parseButtons(buttonBarPhoneHybrid, isArticleButtons);
						}
						else{
							parseButtons(buttonBarPhoneArticle, isArticleButtons);
						}
					}
				}
				else if (!dontParse){
					if (BrasaViaUtil.isTablet()){
						if (isHybridEnabled()){
							parseButtons(buttonBarTabletHybrid, isArticleButtons);
						}
						else{
							if (BrasaViaUtil.isTenInchTablet())
								parseButtons(buttonBarTabletTen, isArticleButtons);
							else
								parseButtons(buttonBarTabletSeven, isArticleButtons);
						}
					}
					else{
						if (isHybridEnabled()){
							parseButtons(buttonBarPhoneHybrid, isArticleButtons);
						}
						else{
							parseButtons(buttonBarPhoneBrowse, isArticleButtons);
						}
					}
				}
			}
		}
		catch (Exception e){}
	}
	
	/**
	 * Syncs the fit and browse icons with fitMode. Call it after every change to fitMode.
	 */
	public void changeFitModeButtonState(){
		Log.d("D", "FIT MODE DEBUG WITH FIT MODE = " + fitMode);
		
		// In this browse mode, the browse button shows the custom "on" icon in fit mode and the
		// "special" icon otherwise.
		if (consendaBrowseMode()){
			if (fitMode){
				parseIcon(browseImage, customBrowseButtonOn);
			}
			else{
				parseIcon(browseImage, customBrowseButtonSpecial);
			}
		}
		
		
		// fitImage may be null when no fit button exists in the current bar, so the check is
		// needed.
		if (fitImage != null){
			if (fitMode){
				fitImage.setImageDrawable(this.getResources().getDrawable(R.drawable.new_fit_on));
			}
			else{
				fitImage.setImageDrawable(this.getResources().getDrawable(R.drawable.new_fit));
			}
		}
		
	}


    /**
     * Resets all three tab icons to their default state, then highlights the one matching
     * currentState. Reordering these two steps would leave more than one icon highlighted.
     */
    public void changeButtonIcon() {
        Log.d("D","CHANGE BUTTON ICON DEBUG WITH COLOR AND DEFAULT AND STATE = "+buttonHighlightColor+" "+defaultButtonHighlightColor+" "+currentState);
        // Tinting applies only when highlighting is enabled and both colours are non-zero, because
        // 0 is treated as "not configured".
        if (buttonHighlightColor !=0&&defaultButtonHighlightColor!=0&&enableHighlighting) {
            if (indexImage!=null){
                indexImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (browseImage!=null){
                browseImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (thumbnailImage!=null){
                thumbnailImage.setColorFilter(defaultButtonHighlightColor);
            }

            if (currentState ==  CURRENTSTATE.ARTICLE){
                if (indexImage!=null){
                    indexImage.setColorFilter(buttonHighlightColor);
                }

            }
            else if (currentState ==  CURRENTSTATE.BROWSE){
                if (browseImage!=null){
                    browseImage.setColorFilter(buttonHighlightColor);
                }

            }
            else if (currentState ==  CURRENTSTATE.THUMB){
                if (thumbnailImage!=null){
                    thumbnailImage.setColorFilter(buttonHighlightColor);
                }

            }
        }

        // With highlighting disabled, the icons are swapped for their custom off/on images
        // instead. This only happens for buttons whose custom images were recorded by
        // parseIcon(ImageView, JsonObject).
        if (!enableHighlighting) {
            if (customBrowseButton){
                if (browseImage!=null){
                    parseIcon(browseImage,customBrowseButtonOff);
                }

            }
            if (customThumbsButton){
                if (thumbnailImage!=null){
                    parseIcon(thumbnailImage,customThumbsButtonOff);
                }
            }
            if (customIndexButton){
                if (indexImage!=null){
                    parseIcon(indexImage,customIndexButtonOff);
                }
            }

            if (currentState ==  CURRENTSTATE.ARTICLE) {
                if (customIndexButton){
                    if (indexImage!=null){
                        parseIcon(indexImage,customIndexButtonOn);
                    }

                }
            } else if (currentState ==  CURRENTSTATE.BROWSE) {
                if (customBrowseButton){
                    if (browseImage!=null){
                        parseIcon(browseImage,customBrowseButtonOn);
                    }

                }
            } else if (currentState ==  CURRENTSTATE.THUMB) {
                if (customThumbsButton){
                    if (thumbnailImage!=null){
                        parseIcon(thumbnailImage,customThumbsButtonOn);

                    }
                }
            }
        }
    }


    public String checkCustomLabel(String function){
        String toReturn = defaultParamsContainsKey(function);
        return toReturn;
    }

    /**
     * Returns "" when there is no key, no params, or no entry for the key, so callers can test for
     * an empty string instead of null.
     */
    public String defaultParamsContainsKey(String function){
        String toReturn = "";
        String key = determineKeyBasedOffFunction(function);
        if (!key.equals("") && defaultParams != null && defaultParams.containsKey(key)) {
            toReturn = defaultParams.get(key);
        }

        return toReturn;
    }

    /**
     * Maps a button function to its relabel key in defaultParams. An unknown function gives "",
     * which defaultParamsContainsKey treats as "no custom label".
     */
    public String determineKeyBasedOffFunction(String function){
        String toReturn = "";
        if (function.equals("openBrowse")) {
            toReturn = "gbook_button";
        } else if (function.equals("openThumbnail")) {
            toReturn = "phodir_button";
        } else if (function.equals("openIndex")) {
            toReturn = "ebook_button";
        } else if (function.equals("openSearch")) {
            toReturn = "search_button";
        } else if (function.equals("openOptionPageSettings")) {
            toReturn = "setting_button";
        } else if (function.equals("openOptionPageEditions")) {
            toReturn = "option_button";
        } else if (function.equals("openOptionPageHelp")) {
            toReturn = "help_button";
        } else if (function.equals("downloadEdition")) {
            toReturn = "OfflineActionLabel";
        } else if (function.equals("fitPageToggle")) {
            toReturn = "fitPageImg_button";
        }
        return toReturn;
    }

    /**
     * Builds one bar cell: a container holding a centred inner container, which holds the image
     * with a text label below it. The label is shown only on tablets.
     */
    public void addToParentTablet(ImageView imageView,JsonObject jO,final int numButtons,int idToSet,boolean isTablet,int textColor){


        Log.d("D", "ADD TO PARENT DEBUG");

        imageView.setId(idToSet);

        RelativeLayout container = new RelativeLayout(getInstance());
        RelativeLayout innerContainer = new RelativeLayout(getInstance());

        TextView buttonText = new TextView(getInstance());


        if (isTablet) {
            Log.d("D", "PERCENT DEBUG FUNCTION = "+jO.get("function").getAsString());
            buttonText = new TextView(getInstance());

            String buttonRelabel = checkCustomLabel(jO.get("function").getAsString());
            Log.d("D", "parseButton download debug text function = "+jO.get("function").getAsString());
            Log.d("D", "parseButton download debug text functionDownload = downloadEdition");

            Log.d("D", "parseButton download debug text currentlyDownload = "+currentlyDownload);

            // Every button except downloadEdition takes this branch, and downloadEdition takes it
            // only while no download is running.
            if (!jO.get("function").getAsString().equals("downloadEdition")||(jO.get("function").getAsString().equals("downloadEdition")&&!currentlyDownload)) {
                // Label precedence is fixed: forceText "1" keeps the JSON text, then a custom
                // label from defaultParams, then the Translator text, and the JSON text only if
                // the Translator has no entry for the function.
                if (jO.get("forceText").getAsString().equals("1")) {
                    buttonText.setText(jO.get("text").getAsString());
                    Log.d("D", "BUTTON RELABEL DEBUG PARSING BUTTONS FORCE TEXT WAS 1, SETTING WHAT WAS IN JSON = "+jO.get("text").getAsString());

                }
                else  if (!buttonRelabel.equals("")) {
                    Log.d("D", "BUTTON RELABEL DEBUG PARSING BUTTONS CUSTOM VALUE DETECTED IN PSETUP USING = "+buttonRelabel);
                    try{
                        // Custom labels are stored URL-encoded in defaultParams. If decoding
                        // fails, the raw value is shown rather than leaving the button blank.
                        Log.d("D", "BUTTON RELABEL DEBUG PARSING BUTTONS CUSTOM VALUE DETECTED IN PSETUP DECODED USING = "+URLDecoder.decode(buttonRelabel, "UTF-8"));
                        buttonText.setText(URLDecoder.decode(buttonRelabel, "UTF-8"));
                    }
                    catch (Exception e){
                        buttonText.setText(buttonRelabel);
                    }
                }
                else {
                    Log.d("D", "BUTTON RELABEL DEBUG PARSING BUTTONSSETTING VALUE FROM TRANSLATOR");
                    setTextFromTranslator(jO.get("text").getAsString(), buttonText, jO.get("function").getAsString());
                }
                // The openLiveNews label is blanked whenever rssIsEnable is "0". Whatever text was
                // chosen above is overwritten.
                if (defaultParams != null && defaultParams.containsKey("rssIsEnable") && defaultParams.get("rssIsEnable").equals("0") && jO.get("function").getAsString().equals("openLiveNews")) {
                    buttonText.setText("");
                }
            }
            else {
                if (!lastDisplayedLoadingText.equals("")) {
                    if (downloadButtonLayout!=null){
                        downloadButtonLayout.setVisibility(View.VISIBLE);
                    }

                    if (loadingTextViewPercent!=null){
                        Log.d("D", "parseButton download debug icon SETTING DOWNLOAD TEXT = "+lastDisplayedLoadingText);
                        loadingTextViewPercent.setVisibility(View.VISIBLE);
                        loadingTextViewPercent.setText(lastDisplayedLoadingText);
                    }
                    if (loadingImageView!=null){
                        Log.d("D", "parseButton download debug icon SETTING DOWNLOAD IMAGE = "+lastDisplayedLoadingText);
                        loadingImageView.setVisibility(View.VISIBLE);
                        String url = "file:///android_asset/waitwhite.gif";
                        Ion.with(loadingImageView).load(url);
                    }

                }
            }

            buttonText.setTextColor(getResources().getColor(R.color.white));
            buttonText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);


            // From here on, loadingTextViewPercent points at this newly built label. Progress text
            // set later lands on the current download button, not on one from an earlier layout
            // pass.
            if (jO.get("function").getAsString().equals("downloadEdition")) {
                Log.d("D", "PERCENT DEBUG SETTING TEXTVIEW");
                loadingTextViewPercent = buttonText;
            }

            // This overrides the white colour set a few lines earlier, so textColor is the one
            // that takes effect.
            buttonText.setTextColor(textColor);

        }
        else {
            buttonText.setVisibility(View.GONE);
        }
        int height;
        int width;
        int widthImage;
        int heightImage;
        Log.d("D","ADD TO PARENT DEBUG BrasaViaUtil.getOrientation() = "+BrasaViaUtil.getOrientation());
        // A non-zero orientation stacks the buttons vertically. The size along the stacking axis
        // is then 0, so that weight alone splits the bar among the buttons.
        if (BrasaViaUtil.getOrientation() != 0) {
            buttonBarContainer.setOrientation(LinearLayout.VERTICAL);
            height = 0;
            int unusedWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, jO.get("width").getAsInt(), getResources().getDisplayMetrics());
            width = LinearLayout.LayoutParams.MATCH_PARENT;
            widthImage= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, jO.get("width").getAsInt(), getResources().getDisplayMetrics());
            heightImage= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, jO.get("height").getAsInt(), getResources().getDisplayMetrics());
        }
        else {
            buttonBarContainer.setOrientation(LinearLayout.HORIZONTAL);
            height = LinearLayout.LayoutParams.MATCH_PARENT;
            width = 0;
            widthImage= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, jO.get("width").getAsInt(), getResources().getDisplayMetrics());
            heightImage= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, jO.get("height").getAsInt(), getResources().getDisplayMetrics());
        }

        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(width,height);
        containerLayoutParams.gravity = Gravity.CENTER;
        // Each button gets an equal share of the bar. For example, 4 buttons give each a weight of
        // 0.25. If numButtons is 0, the weight becomes Infinity.
        final float weight = 1/(float)numButtons;
        containerLayoutParams.weight = weight;

        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        imageLayoutParams.width=widthImage;
        imageLayoutParams.height=heightImage;

        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The label sits below the image, so the image must already carry idToSet, which was set
        // at the top of this method.
        textLayoutParams.addRule(RelativeLayout.BELOW,idToSet);
        textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);


        if (jO.get("function").getAsString().equals("downloadEdition")) {

            Log.d("D", "PERCENT DEBUG SETTING TEXTVIEW");
            // These references let the download progress code update this button's image and
            // container later.
            loadingImageView = imageView;
            downloadButtonLayout = innerContainer;

            int db_status = mDatabaseHandler.getCurrentDatabaseStatus(getInstance().prefs.getString("last_issue", ""), getInstance().prefs.getString("last_edition", ""));
            Log.d("D", "downloadButton debug show or hide defaultConnectivity = " + Integer.valueOf(defaultParams.get("defaultConnectivity")));
            Log.d("D", "downloadButton debug show or hide db_status = " + db_status);
            // The download button is hidden, but still takes up its space, when
            // defaultConnectivity is 2 or the stored issue status is 5 or 13. This throws if
            // defaultConnectivity is missing or not an integer.
            if (Integer.valueOf(defaultParams.get("defaultConnectivity")) == 2 || db_status == 5 || db_status == 13) {
                downloadButtonLayout.setVisibility(View.INVISIBLE);
            }
        }

        innerContainer.addView(imageView, imageLayoutParams);
        innerContainer.addView(buttonText, textLayoutParams);


        if (jO.get("function").getAsString().equals("downloadEdition")){
            String topDatabasePath = localStorage + "database.db";
            DatabaseHandler tmp = new DatabaseHandler("");

            tmp.setPath(topDatabasePath);
        }

        RelativeLayout.LayoutParams innerContainerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        innerContainerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        container.addView(innerContainer, innerContainerLayoutParams);


        buttonBarContainer.addView(container, containerLayoutParams);


    }

    public void setTextFromTranslator(String fallback,TextView tv,String function){
        boolean useFallback = returnTranslatorBasedOffFunction(function, tv);
        Log.d("D", "BUTTON RELABEL DEBUG PARSING BUTTONS useFallback = "+useFallback);
        if (useFallback)
        {
            tv.setText(fallback);
        }
    }

    /**
     * Returns true only when the function has no Translator entry. In that case the TextView is
     * left untouched, so the caller can apply its fallback text.
     */
    public boolean returnTranslatorBasedOffFunction(String function,TextView tv){
        boolean toReturn = false;
        if (function.equals("openBrowse")) {
            tv.setText(Translator.getInstance().gbook_button);
        } else if (function.equals("openThumbnail")) {
            tv.setText(Translator.getInstance().phodir_button);
        } else if (function.equals("openIndex")) {
            tv.setText(Translator.getInstance().ebook_button);
        } else if (function.equals("openSearch")) {
            tv.setText(Translator.getInstance().search_button);
        } else if (function.equals("openOptionPageSettings")) {
            tv.setText(Translator.getInstance().setting_button);
        } else if (function.equals("openOptionPageEditions")) {
            tv.setText(Translator.getInstance().option_button);
        } else if (function.equals("openOptionPageHelp")) {
            tv.setText(Translator.getInstance().help_button);
        } else if (function.equals("downloadEdition")) {
            tv.setText(Translator.getInstance().offline_button);
        } else if (function.equals("fitPageToggle")) {
            tv.setText(Translator.getInstance().fitPageImg_button);
        }
        else {
            toReturn = true;
        }
        return toReturn;
    }



    /**
     * On phones the image itself is the bar cell, with no label. It is sized by weight along the
     * stacking axis and by the JSON dimension across it.
     */
    public void addToParentPhone(ImageView imageView,JsonObject jO,final int numButtons){


        Log.d("D", "ADD TO PARENT DEBUG");

        int height;
        int width;

        Log.d("D","ADD TO PARENT DEBUG BrasaViaUtil.getOrientation() = "+BrasaViaUtil.getOrientation());
        if (BrasaViaUtil.getOrientation() != 0) {
            buttonBarContainer.setOrientation(LinearLayout.VERTICAL);
            height = 0;
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, jO.get("width").getAsInt(), getResources().getDisplayMetrics());
        }
        else {
            buttonBarContainer.setOrientation(LinearLayout.HORIZONTAL);
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, jO.get("height").getAsInt(), getResources().getDisplayMetrics());
            width =0;
        }

        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(width,height);
        imageLayoutParams.gravity = Gravity.CENTER;
        final float weight = 1/(float)numButtons;
        Log.d("D","ADD TO PARENT DEBUG WITH WEIGHT = "+weight);
        imageLayoutParams.weight = weight;
        buttonBarContainer.addView(imageView,imageLayoutParams);
    }




    /**
     * The generic iconUrlOn/iconUrlOff keys take priority over their orientation-specific
     * variants. If no "on" URL resolves, the method throws before anything is loaded.
     */
    public void parseIcon(final ImageView imageView, JsonObject jO){

        JsonElement jsonElement_ON = jO.get("iconUrlOn");


        if(jsonElement_ON == null){
            if(BrasaViaUtil.isPortrait()){
                jsonElement_ON = jO.get("iconUrlOnPortrait");
            }else{
                jsonElement_ON = jO.get("iconUrlOnLandscape");
            }
        }

        JsonElement jsonElement_OFF = jO.get("iconUrlOff");

        if(jsonElement_OFF == null){
            if(BrasaViaUtil.isPortrait()){
                jsonElement_OFF = jO.get("iconUrlOffPortrait");
            }else{
                jsonElement_OFF = jO.get("iconUrlOffLandscape");
            }
        }
        final JsonElement jsonElement_SPECIAL = BrasaViaUtil.isPortrait() ? jO.get("iconUrlPortraitSpecial") : jO.get("iconUrlLandscapeSpecial");

        final JsonElement jsonElementFunction = jO.get("function");


        String imageUrl = jsonElement_ON.getAsString();


        Log.d("D", "JSON PARSE DEBUG CHECKING IMAGE URL " + imageUrl);

        // Any URL containing "http" is loaded remotely. A value with a "local:" prefix is read
        // from the hybrid buttons folder under localStorage. Anything else falls back to a
        // built-in drawable for the function.
        if(imageUrl.contains("http")) {
            Log.d("D", "JSON PARSE DEBUG IMAGE CONTAINED HTTP, LOADING URL = " + imageUrl);

            aq.id(imageView).image(imageUrl, true, true, 0, 0, new BitmapAjaxCallback() {

                @Override
                public void callback(final String url, final ImageView iv, final Bitmap bm, AjaxStatus status) {
                    iv.setImageBitmap(bm);
                }
            });
        }
        else if(imageUrl.contains("local:")){

            imageUrl = imageUrl.replace("local:","");

            File imgFile = new File(localStorage+"/exec/hybrid/buttons/ipad/"+imageUrl);
            Log.d("D","parsingImageDebug detected local image, looking for "+localStorage+"/exec/hybrid/buttons/ipad/"+imageUrl);


            if(imgFile.exists()){
                Log.d("D","parsingImageDebug that file exists");
                try {

                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                    imageView.setImageBitmap(myBitmap);
                    // Once a local image is used for the editions button, the default calendar
                    // icon is no longer applied.
                    if (jsonElementFunction.getAsString().equals("openOptionPageEditions")){
                        Log.d("D","calendarIconDebug setting to false here 1 ");
                        shouldUseDefaultCalendarIcon =false;
                    }
                    // The on/off pair is recorded only when an off image is given. These pairs
                    // drive the icon swapping in changeButtonIcon.
                    if (jsonElementFunction.getAsString().equals("openBrowse")&&!jsonElement_OFF.getAsString().equals("")) {
                        customBrowseButton = true;
                        customBrowseButtonOff = jsonElement_OFF.getAsString();
                        customBrowseButtonOn = jsonElement_ON.getAsString();
                        // This throws when no special icon key exists for the current orientation.
                        // The exception is caught below and replaces the button with its default
                        // drawable.
                        customBrowseButtonSpecial = jsonElement_SPECIAL.getAsString();
                        Log.d("D","consendaDebug in parseIcon with off/on/special = "+customBrowseButtonOff+" "
                        +customBrowseButtonOn+" "+customBrowseButtonSpecial);
                    }
                    if (jsonElementFunction.getAsString().equals("openThumbnail")&&!jsonElement_OFF.getAsString().equals("")) {
                        customThumbsButton = true;
                        customThumbsButtonOff = jsonElement_OFF.getAsString();
                        customThumbsButtonOn = jsonElement_ON.getAsString();
                    }
                    if (jsonElementFunction.getAsString().equals("openIndex")&&!jsonElement_OFF.getAsString().equals("")) {
                        customIndexButton = true;
                        customIndexButtonOff = jsonElement_OFF.getAsString();
                        customIndexButtonOn = jsonElement_ON.getAsString();
                    }

                }
                catch (Exception e){
                    Log.d("D","parsingImageDebug EXCEPTION with e ="+e.getMessage());
                    setCorrectDrawableForLocalFunction(imageView,jsonElementFunction.getAsString());
                }
            }
            else {
                Log.d("D","parsingImageDebug that file does exists");
                setCorrectDrawableForLocalFunction(imageView,jsonElementFunction.getAsString());
            }


        }
        else {
            setCorrectDrawableForLocalFunction(imageView,jsonElementFunction.getAsString());
        }
    }

    /**
     * This variant takes a single image source, as used by changeButtonIcon. When the source
     * cannot be loaded, the fallback receives the source string itself rather than a function
     * name.
     */
    public void parseIcon(final ImageView imageView, String src){


        if(src.contains("http")) {


            aq.id(imageView).image(src, true, true, 0, 0, new BitmapAjaxCallback() {

                @Override
                public void callback(final String url, final ImageView iv, final Bitmap bm, AjaxStatus status) {
                    iv.setImageBitmap(bm);
                }
            });
        }
        else if(src.contains("local:")){

            String imageName = src.replace("local:","");

            File imgFile = new File(localStorage+"/exec/hybrid/buttons/ipad/"+imageName);
            Log.d("D","parsingImageDebug 1 looking for file "+localStorage+"/exec/hybrid/buttons/ipad/"+imageName);


            if(imgFile.exists()){
                Log.d("D","parsingImageDebug 1 that file exists");
                try {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                    imageView.setImageBitmap(myBitmap);

                }
                catch (Exception e){
                    Log.d("D","parsingImageDebug 1 EXCEPTION with e ="+e.getMessage());
                    setCorrectDrawableForLocalFunction(imageView,src);
                }
            }
            else {
                Log.d("D","parsingImageDebug 1 that file does exists");
                setCorrectDrawableForLocalFunction(imageView,src);
            }


        }
        else {
            setCorrectDrawableForLocalFunction(imageView,src);
        }
    }

	/**
	 * Sets the icon for a toolbar button named by a function string. The string is first mapped to
	 * an internal index, then the index to a drawable. Unknown names leave the index at -1, so no
	 * case matches and the image is set to null, clearing it.
	 */
	public void setCorrectDrawableForLocalFunction(ImageView anIV, String aFunction) {
		Drawable aDrawableToSet = null;
		int index = -1;

		Log.d("D", "JSON PARSE DEBUG DRAWABLE NAME = " + aFunction);	

		switch(aFunction) {
		case "openIndexAlt":
			index = 17;
			break;
		case "shareTwitter":
			index = 1;
			break;
		case "shareReddit":
			index = 2;
			break;
		case "shareFacebook":
			index = 0;
			break;
		case "shareEmail":
			index = 3;
			break;
		case "share":
			index = 9;
			break;
		case "toggleTextToSpeech":
			index = 4;
			break;
		case "openLiveNews":
			index = 5;
			break;
		case "openSimpleEdition":
			index = 6;
			break;
		case "fontDecrease":
			index = 7;
			break;
		case "fontIncrease":
			index = 8;
			break;
		case "openIndex":
			index = 16;
			break;	
		case "openSearch":
			index = 15;
			break;		
		case "openOptionPageSettings":
			index = 14;
			break;		
		case "openOptionPageHelp":
			index = 13;
			break;		
		case "openOptionPageEditions":
			index = 12;
			break;		
		case "toggleGraphic":
			index = 10;
			break;		
		case "previousArticle":
			index = 18;
			break;		
		case "nextArticle":
			index = 19;
			break;	
		case "closeArticle":
			index = 11;
			break;		
		case "shareAlt":
			index = 20;
			break;		
		case "openThumbnail":
			index = 21;
			break;		
		case "openBrowse":
			index = 22;
			break;		
		case "fitPageToggle":
			index = 23;
			break;		
		case "openMore":
			index = 24;
			break;		
		case "downloadEdition":
			index = 25;
			break;	
		}

		switch(index) {
		case 0:
			aDrawableToSet = getResources().getDrawable(R.drawable.facebook_share_icon);
			break;
		case 1:
			aDrawableToSet = getResources().getDrawable(R.drawable.twitter_share_icon);
			break;
		case 2:
			aDrawableToSet = getResources().getDrawable(R.drawable.reddit_share_icon);
			break;
		case 3:
			aDrawableToSet = getResources().getDrawable(R.drawable.ipad_email_icon_2);
			break;
		case 4:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_tts_on_nam);
			break;

		// The live-news icon appears only when defaultParams has rssIsEnable equal to "3". In
		// every other case the drawable stays null and the button shows no image.
		case 5:
			//RSS Button
			if (defaultParams != null && defaultParams.containsKey("rssIsEnable") && (defaultParams.get("rssIsEnable").equals("3"))) {
				aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_rss_nam);
			}
			break;
		case 6:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_simple);
			break;
		case 7:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_font_decrease);
			break;
		case 8:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_font_increase);
			break;
		case 9:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_share_nam);
			break;
		case 10:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_graphic_toggle_graphic_nam);
			break;
		case 11:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_close_nam);
			break;
		case 12:
			// Calendar Icon 

			try {

				Log.d("D", "OPTION PAGE DATE DEBUG ");
				// The calendar icon shows the last two characters of last_issue, for example
				// "20240517" gives "17". A value shorter than two characters is used whole,
				// because of Math.max(..., 0).
				String theLastIssue=prefs.getString("last_issue","");
				Log.d("D", "OPTION PAGE DATE DEBUG WITH lastIssue = "+theLastIssue);

				if(!theLastIssue.equals("")) {
					String theResultString = theLastIssue.substring(Math.max(theLastIssue.length() - 2, 0));
					Log.d("D", "OPTION PAGE DATE DEBUG WITH day = "+theResultString);
					aDrawableToSet = writeTextOnDrawable(R.drawable.new_calendar, theResultString);
				} else {
					// With no stored issue the plain editions icon is used instead of a calendar
					// with text.
					aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_editions);
				}
			} catch (Exception e) {
				// If anything above throws, including a null prefs, the calendar is shown without
				// day text.
				aDrawableToSet = getResources().getDrawable(R.drawable.new_calendar);
			}
			break;
		case 13:
			aDrawableToSet = getResources().getDrawable(R.drawable.new_help);
			break;
		case 14:
			aDrawableToSet = getResources().getDrawable(R.drawable.new_settings);
			break;
		case 15:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_search_nam);
			break;
		case 16:
			aDrawableToSet = getResources().getDrawable(R.drawable.new_index);
			break;
		case 17:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_index_alt);
			break;
		case 18:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_prev_art);
			break;
		case 19:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_next_art);
			break;
		case 20:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_share_alt);
			break;
		case 21:
			aDrawableToSet = getResources().getDrawable(R.drawable.new_thumbnail);
			break;
		case 22:
			aDrawableToSet = getResources().getDrawable(R.drawable.new_browse);
			break;
		case 23:
			aDrawableToSet = getResources().getDrawable(R.drawable.new_fit);
			break;
		case 24:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_option);
			break;
		case 25:
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_download_nam);
			break;
		}
		
		// Prefixed functions carry a payload after the colon, so they cannot match the exact
		// switch labels. They are checked here and override whatever the switch chose.
		try {
			if (aFunction.startsWith("openLink:")) {
				aDrawableToSet = getResources().getDrawable(R.drawable.ic_language);
			} else if (aFunction.startsWith("openAktuell:")) {
				aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_rss_nam);
			}
		} catch (Exception e) {
			;
		}

		// Exceptions are swallowed so that a null ImageView does not stop the caller from setting
		// up the remaining buttons.
		try {
			anIV.setImageDrawable(aDrawableToSet);
		} catch (Exception e) {
			;
		}
	}
	
	/**
	 * Redraws the editions button after last_issue may have changed. It does nothing until
	 * parseFunction has registered calendarImage. Unlike case 12 above, failure here falls back to
	 * the editions icon, not to the blank calendar.
	 */
	public void setupCalendarIcon() {
		if (calendarImage == null) {
			return;
		}
		Drawable aDrawableToSet = null;
		
		try {
			String theLastIssue=prefs.getString("last_issue","");
			Log.d("D", "OPTION PAGE DATE DEBUG WITH lastIssue = "+theLastIssue);

			if(!theLastIssue.equals("")) {
				String theResultString = theLastIssue.substring(Math.max(theLastIssue.length() - 2, 0));
				Log.d("D", "OPTION PAGE DATE DEBUG WITH day = "+theResultString);
				aDrawableToSet = writeTextOnDrawable(R.drawable.new_calendar, theResultString);
			} else {
				aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_editions);
			}
		} catch (Exception e) {
			aDrawableToSet = getResources().getDrawable(R.drawable.ic_action_editions);
		}
		calendarImage.setImageDrawable(aDrawableToSet);
	}
	
	/**
	 * Wires the click behaviour for a toolbar button named by a function string. Several cases
	 * also store the view in a field so that changeButtonIcon and setupCalendarIcon can update it
	 * later. A name that matches nothing leaves the view without a listener.
	 */
	public void parseFunction(ImageView anIV, String aFunction) {
		Log.d("D", "JSON PARSE DEBUG LEFT SIDE SET FUNCTION = " + aFunction);

		switch(aFunction) {
		case "openIndexAlt":
			upImage = anIV;
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Once the first index has been opened, a second press goes to the option
						// page home instead of opening the index again.
						if (firstIndexOpened) {
							executeJavascript("optionPageAction('home');");
						} else {
							currentState = CURRENTSTATE.ARTICLE;
							changeButtonIcon();

							// Set before openIndex so that the index code can tell it was reached
							// from this up button.
							comingFromUpIndexButton = true;
							Log.d("D", "FUNCTION DEBUG WITH FUNCTION = openIndex");
							String theLastIssue=prefs.getString("last_issue","");
							Log.d("D", "FUNCTION DEBUG WITH LAST ISSUE2 = "+theLastIssue);

							if (!theLastIssue.equals("")) {
								// Section of the article currently shown
								String sectionToOpen = getCurrentArticleSection();
								// resizeFragments is set to true before the resize call on every
								// path that opens a side fragment.
								resizeFragments = true;
								// openSecondIndexInstead and sectionToOpen ask the index to start
								// at the section of the current article. The section is empty when
								// no article fragment is shown.
								String url = "local://openIndex?issue="+ theLastIssue + "&openSecondIndexInstead=1&sectionToOpen=" + sectionToOpen;

								openIndex(url);
								Log.d("D", "RESIZE FRAGMENTS DEBUG CALLING HERE 88 with url = "+url);
								resizeFragments("open", false);
							}
						}
					} catch (Exception e) {
						;
					}
				}
			});
			break;
		case "openIndex":
			indexImage = anIV;
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						currentState = CURRENTSTATE.ARTICLE;
						changeButtonIcon();

						Log.d("D", "FUNCTION DEBUG WITH FUNCTION = openIndex");
						String theLastIssue=prefs.getString("last_issue","");
						Log.d("D", "FUNCTION DEBUG WITH LAST ISSUE1 = "+theLastIssue);

						// Without a stored issue there is nothing to index, so the click only
						// updates the button state.
						if (!theLastIssue.equals("")) {
							resizeFragments = true;
							String url = "local://openIndex?issue="+ theLastIssue;
							openIndex(url);
							Log.d("D", "RESIZE FRAGMENTS DEBUG CALLING HERE 88 with url = "+url);
							resizeFragments("open", false);
						} 
					} catch (Exception e) {
						;
					}
				}
			});
			break;
			case "openThumbnail":
				Log.d("D", "SETTING THUMBNAIL IMAGE");
				thumbnailImage = anIV;
				anIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						currentState = CURRENTSTATE.THUMB;
						changeButtonIcon();

						executeJavascript("thumbsAction();");
					}
				});
				break;
			case "openBrowse":
				browseImage = anIV;
				anIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						browseButtonFunction();
					}
				});
				break;
			case "openOptionPageSS":
				anIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						executeJavascript("optionPageAction('home');");
					}
				});
				break;
		case "openLiveNews":
			// The listener is attached only under the same rssIsEnable "3" condition that gives
			// this button its icon in setCorrectDrawableForLocalFunction.
			if (defaultParams != null && defaultParams.containsKey("rssIsEnable") && (defaultParams.get("rssIsEnable").equals("3"))) {
				anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BrasaVia aContext2 = BrasaVia.getInstance();

					Intent i = new Intent(aContext2, MainActivity.class );
					// Both flags are cleared before MainActivity is brought forward.
					// REORDER_TO_FRONT reuses an existing instance rather than stacking a new one.
					SharedVariables.triggerCheck = false;
					SharedVariables.shouldSetTriggerFlag = false;
					i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					BrasaVia.this.startActivity(i);
				}
				});
			}
			break;
		case "openSimpleEdition":
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BrasaVia.this.startActivity(new Intent(BrasaVia.this, MainView.class));
				}
			});
			break;
		case "fitPageToggle":
			fitImage = anIV;
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("D", "fitModeDebug with fit = "+ fitMode);

					executeJavascript("xc_fitPageWidthToggle();");
				}
			});
			break;
		case "openMore":			

			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (BrasaViaUtil.isTablet()) {
						parseAndDisplaySheet(moreMenuTablet);
					} else {
						parseAndDisplaySheet(moreMenuPhone);
					}
				}
			});
			break;
		case "openOptionPageEditions":
			calendarImage = anIV;
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					executeJavascript("optionPageAction('home');");
				}
			});
			break;
		case "openOptionPageSettings":
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// When offline, the option page is loaded locally in a side fragment.
					// Otherwise the web page's own handler is asked to open it.
					if (!online) {
						resizeFragments = true;
						resizeFragments("open", true);
						openOptionPageOffline("", "Connectivity");
					} else {
						executeJavascript("optionPageAction('conn');");
					}
				}
			});
			break;
		case "openSearch":
			searchImage = anIV;
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Every branch here runs the same offline search page, whether on tablet or
					// phone and whether online or not.
					if (BrasaViaUtil.isTablet()) {
						
						if (!online) {
							resizeFragments = true;
							resizeFragments("openSearch", false);
							openSearchPageOffline("");
						} else {
							resizeFragments = true;
							resizeFragments("openSearch", false);
							openSearchPageOffline("");
						}					
					} else {
						if (!online) {
							resizeFragments = true;
							resizeFragments("openSearch", false);
							openSearchPageOffline("");
						} else {
							resizeFragments = true;
							resizeFragments("openSearch", false);
							openSearchPageOffline("");
						}	
					}			
				}
			});
			break;
		case "openOptionPageHelp":
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!online) {
						resizeFragments = true;
						resizeFragments("open", true);
						openOptionPageOffline("", "exec/code/pages/help.html");
					} else {
						executeJavascript("optionPageAction('help');");
					}
				}
			});
			break;		
		case "previousArticle":
			prevImage = anIV;
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("D", "FUNCTION CLICKED DEBUG PREV ART");
					changeArticle(-1);
				}
			});
			break;	
		case "nextArticle":
			nextImage = anIV;
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("D", "FUNCTION CLICKED DEBUG NEXT ART");
					changeArticle(1);
				}
			});
			break;	
		case "shareAlt":
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share();
				}
			});
			break;	
		case "downloadEdition":
			anIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					executeJavascript("openOfflineDialog();");
				}
			});
			break;
		}

		try {
			if (aFunction.startsWith("openLink")) {
				// Everything after the first colon is the URL, which may contain colons itself
				final String[] theSplit = aFunction.split(":", 2);
				final String finalUrl = theSplit[1];

				anIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Throws if openLinksInAppBrowser is absent from defaultParams or if
						// defaultParams is null. The exception occurs at click time, outside the
						// try above.
						if (defaultParams.get("openLinksInAppBrowser").equals("1")) {
							Intent i = new Intent(getApplicationContext(), InAppBrowser.class);
							i.putExtra("URLTOLOAD", finalUrl);
							startActivity(i);
						} else {
							if (finalUrl == null || finalUrl.compareTo("") == 0) {
								return;
							}
							Intent i;
							if (finalUrl.startsWith("http://")) {
								i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(finalUrl));
							} else {
								i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://"+finalUrl));
							}
							startActivity(i); 
						}
					}
				});
			}
		} catch (Exception e) {
			Log.d("D", "ERROR WHEN PARSING FUNCTION openLink with e = "+e.getMessage());

			//don't do anything when parsing this function
		}

		try {
			if (aFunction.startsWith("openAktuell")) {
				final String[] theSplit = aFunction.split(":", 2);
				final String finalUrl = theSplit[1];

				anIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						killFromOptionPage = false;

						// pSetup is read when the button is clicked, not when it is set up, so a
						// value that changes later is picked up.
						intentOptionPage(finalUrl+"?pSetup="+getInstance().pSetup);

					}
				});
			}
		} catch (Exception e) {
			Log.d("D", "ERROR WHEN PARSING FUNCTION openLink with e = "+e.getMessage());

			//don't do anything when parsing this function
		}
	}
	
	/**
	 * Returns the section of the article in the article fragment, or "" if there is none or any
	 * lookup fails.
	 */
	public String getCurrentArticleSection() {
		String sectionToOpen = "";
		try {
			Fragment aFrag = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
			if (aFrag != null && aFrag instanceof ArticleMode) {
				sectionToOpen = ((ArticleMode)aFrag).mCurrentEditorial.getSection();
			}
		} catch (Exception e) {
			;
		}

		return sectionToOpen;
	}
	
	/**
	 * Moves the article pager by one page. A positive value goes forward and zero or a negative
	 * value goes back. It does nothing when the article fragment is not an ArticleMode.
	 */
	public void changeArticle(int nextOrPrev) {
		Fragment aFrag = getSupportFragmentManager().findFragmentById(R.id.articleFragment);

		if (nextOrPrev > 0) {
			// Go forward
			if (aFrag != null && aFrag instanceof ArticleMode) {
				((ArticleMode)aFrag).mViewPager.setCurrentItem(((ArticleMode)aFrag).mViewPager.getCurrentItem() + 1);
			}
		} else {
			// Go back
			if (aFrag != null && aFrag instanceof ArticleMode) {
				((ArticleMode)aFrag).mViewPager.setCurrentItem(((ArticleMode)aFrag).mViewPager.getCurrentItem() - 1);
			}
		}
	}

	/**
	 * In consenda browse mode, the first press enters browse mode and later presses toggle
	 * fit-page width. In any other mode, the press leaves the article for the graphic page view.
	 */
	public void browseButtonFunction() {
		if (consendaBrowseMode()) {
			Log.d("D", "consendaBrowseDebug with current state and browse state = "+currentState+" "+CURRENTSTATE.BROWSE);

			if(currentState != CURRENTSTATE.BROWSE) {
				consendaBrowseFunction();
			} else {
				executeJavascript("xc_fitPageWidthToggle();");
			}
		} else {
			//else go into browse mode
			int lastPage = prefs.getInt("lastPageId", -1);
			int lastArt = prefs.getInt("lastArtId", -1);

			try {
				getInstance().prefs.edit().remove("lastArtId").apply();
				getInstance().prefs.edit().remove("lastPageId").apply();

				justOpenedArticle = false;

				// Also throws when no newspaper fragment exists, which the catch absorbs.
				if (getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline")) {
					getInstance().removeViewsFromNewspaperFragment();
				}	
			} catch (Exception e) {
				;
			}
			
			if (!BrasaViaUtil.isTablet()) {
				getInstance().checkIfRotationHappenedAndResizeWindows();
			}

			firstIndexOpened = false;
			Log.d("D", "CLOSE ARTICLE DEBUG SETTING TO CLOSE 4");
			articleCurrentlyOpen = false;
			currentState = CURRENTSTATE.BROWSE;
			changeButtonIcon();

			executeJavascript("graphicModeAction();");

			// On phones the page is realigned to the last article and its boxes are marked for
			// reload. Tablets only reset the highlight counters.
			if (!BrasaViaUtil.isTablet()) {
				String js = "lastHighlightedArticle = 0;lastHighlightedPage = 0;boxesNeedToBeLoaded=true;" +
						"xc_alignPageToArticle("+lastPage+", "+lastArt+", false);";

				Log.d("D", "xcAlignDebug going to call with js = "+js);

				getInstance().executeJavascript(js);
			} else {		
				String js = "lastHighlightedArticle = 0;lastHighlightedPage = 0;";

				Log.d("D", "xcAlignDebug going to call with js = "+js);

				getInstance().executeJavascript(js);
			}
		}
	}	
	
	/**
	 * Returns to browse mode without realigning to the open article. The saved lastArtId and
	 * lastPageId are dropped so a restart does not reopen that article.
	 */
	public void browseButtonFunctionWithNoAlignToArticle(){
		prefs.getInt("lastPageId", -1);
		prefs.getInt("lastArtId", -1);
		// Any failure here is swallowed, such as no fragment in newspaperFragment. The state reset
		// below therefore always runs.
		try{
			getInstance().prefs.edit().remove("lastArtId").apply();
			getInstance().prefs.edit().remove("lastPageId").apply();
			justOpenedArticle = false;
			// The view cleanup only runs when the newspaper fragment's class name contains
			// "SearchModeOffline".
			if(getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline")){
				getInstance().removeViewsFromNewspaperFragment();
			}
		}catch(Exception e){}
		// Only phones recheck the layout after rotation here; tablets skip it.
		if(!BrasaViaUtil.isTablet()){
			getInstance().checkIfRotationHappenedAndResizeWindows();
		}
		
		firstIndexOpened = false;
		Log.d("D", "CLOSE ARTICLE DEBUG SETTING TO CLOSE 4");
		articleCurrentlyOpen = false;
		// The state change comes before changeButtonIcon so the icon reflects BROWSE.
		currentState = CURRENTSTATE.BROWSE;
		changeButtonIcon();
		
		executeJavascript("graphicModeAction();");
	}

		/**
		 * Returns "graphic" only when the article pager has a WebView tagged with the current
		 * position plus "graphic", and that view has been measured taller than zero. Any failure
		 * falls back to "text", such as a missing fragment, a fragment that is not ArticleMode, or
		 * no such view.
		 */
		public String determineShareType(){
			String toReturn = "text";
			try{
				Fragment myArticleFragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
				WebView currentWebViewGraphic = (WebView) ((ArticleMode)myArticleFragment).mViewPager.findViewWithTag(((ArticleMode)myArticleFragment).mCurrentPosition + "graphic");
				if(currentWebViewGraphic.getMeasuredHeight() > 0){
					toReturn = "graphic";
				}
			}catch(Exception e){}
			return toReturn;
		}
		/**
		 * Asks the server for a share id for the current article, then opens the system share
		 * chooser with the title and link. The progress dialog stays up until the request answers.
		 */
		public void share(){
			final ProgressDialog pd = new ProgressDialog(myAppContext);
			pd.setMessage(Translator.getInstance().loading);
			pd.show();
			
			Log.d("D", "sharingDebug with whichArrayToUse = "+mCurrentAdapterInArticleMode);
			Log.d("D", "sharingDebug with mCurrentPosition = "+mCurrentPositionInArticleArray);
			Editorial thisEditorial = null;

			// The adapter index picks the list that mCurrentPositionInArticleArray indexes: 0
			// search, 1 editorials, 2 with ads, 3 with graphics, 4 without page layouts, 5 all.
			// Any other value leaves thisEditorial null.
			if(mCurrentAdapterInArticleMode == 0){
				thisEditorial = SharedVariables.searchItems.get(mCurrentPositionInArticleArray);
			}
			else if(mCurrentAdapterInArticleMode == 1){
				thisEditorial = SharedVariables.editorials.get(mCurrentPositionInArticleArray);
			}

			else if(mCurrentAdapterInArticleMode == 2){
				thisEditorial = SharedVariables.editorialsAndAds.get(mCurrentPositionInArticleArray);
			}
			else if(mCurrentAdapterInArticleMode == 3){
				thisEditorial = SharedVariables.editorialsAndGraphic.get(mCurrentPositionInArticleArray);
			}
			else if(mCurrentAdapterInArticleMode == 4){
				thisEditorial = SharedVariables.allEditorialsWithoutPageLayouts.get(mCurrentPositionInArticleArray);
			}
			else if(mCurrentAdapterInArticleMode == 5){
				thisEditorial = SharedVariables.allEditorials.get(mCurrentPositionInArticleArray);
			}
			Log.d("D", "sharingDebug with thisEditorial.getPageId = "+thisEditorial.getPageId());
			Log.d("D", "sharingDebug with thisEditorial.getXml = "+thisEditorial.getXmlId());
			Log.d("D", "sharingDebug with thisEditorial.getPageId = "+thisEditorial.getTitle());
			
			if(thisEditorial != null){
				String versionDir = getInstance().defaultParams.get("versionDir");
				final String siteDomain = getInstance().defaultParams.get("siteDomain");
				String pSetup =  getInstance().defaultParams.get("pSetup");	
				String shareType = determineShareType();
				String url;
				if(siteDomain.contains("http")){
					url = siteDomain
							+ "/eebrowser/ipad/" + versionDir + "/ajax-request.php?pSetup="
							+ pSetup + "&action=share&target=en&issue="
							+ thisEditorial.getIssue() + "&edition="
							+ SharedFunctions.encodeURIComponent(String.valueOf(thisEditorial.getEdition())) + "&section=" + SharedFunctions.encodeURIComponent(String.valueOf(thisEditorial.getSection()))
							+ "&filename=" + SharedFunctions.encodeURIComponent(String.valueOf(thisEditorial.getFilename())) + "&page="
							+ thisEditorial.getPageId() + "&article=" + thisEditorial.getXmlId() + "&artmode=" + shareType;
				}
				else{
					url = "http://" + siteDomain
							+ "/eebrowser/ipad/" + versionDir + "/ajax-request.php?pSetup="
							+ pSetup + "&action=share&target=en&issue="
							+ thisEditorial.getIssue() + "&edition="
							+ SharedFunctions.encodeURIComponent(String.valueOf(thisEditorial.getEdition())) + "&section=" + SharedFunctions.encodeURIComponent(String.valueOf(thisEditorial.getSection()))
							+ "&filename=" + SharedFunctions.encodeURIComponent(String.valueOf(thisEditorial.getFilename())) + "&page="
							+ thisEditorial.getPageId() + "&article=" + thisEditorial.getXmlId() + "&artmode=" + shareType;
				}
				Log.d("D", "sharingDebug with url = "+url);
				aq.ajax(url, String.class, new AjaxCallback<String>() {
	                @Override
	                public void callback(String url, String html, AjaxStatus status) {
                		Log.d("D","JSON PARSE DEBUG IN CALLBACK WITH STATUS == " + status.getCode() + " AND MESSAGE = " + status.getError() + " " + status.getMessage());
	                	// The dialog is hidden before the status check, so it closes on both
	                	// success and error.
	                	pd.hide();
	                	// Only status 200 shares. Any other code, including network failures, just
	                	// shows "Error" and the code.
	                	if(status.getCode() == 200){ 
	                		Log.d("D","JSON PARSE DEBUG IN CALLBACK WITH STATUS == 200 AND RETURN = " + html.toString());
	                        JsonElement jsonElement = new JsonParser().parse(html);
	                        JsonObject jsonObject = jsonElement.getAsJsonObject();
	                        String shareId = jsonObject.get("shareid").getAsString();
	                        String title = jsonObject.get("title").getAsString();
	                        try{
		                        Log.d("D", "TITLE SHARE DEBUG WITH TITLE = " + title);
		                        Log.d("D", "TITLE SHARE DEBUG WITH FROM HTML = " + Html.fromHtml(title));
	                        }catch(Exception e){
	                        	
	                        }
	                        String shareUrl = "http://"+siteDomain+"/publink.php?shareid="+shareId;
	                        
	                        // Create the new Intent using the 'Send' action.
	                        Intent sendIntent = new Intent();
	                        sendIntent.setAction(Intent.ACTION_SEND);
	           
	                        // Add the title and share link to the Intent.
	                        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(title) + " " + shareUrl);
	                        String subjectToUse = "";
	                        // The subject comes from the optional "emailSubject" parameter. It is
	                        // empty when defaultParams is null or has no such key.
	                        if(BrasaVia.getInstance().defaultParams != null){
		                        if(BrasaVia.getInstance().defaultParams.containsKey("emailSubject")){
		                        	subjectToUse = BrasaVia.getInstance().defaultParams.get("emailSubject");
		                        }
	                        }
	                        Log.d("D", "SHARE DEBUG WITH SUBJECT 1 = "+ subjectToUse);
	                        try{
	                        	// The stored subject is URL-encoded. If decoding fails, the
	                        	// subject becomes empty rather than staying encoded.
	                        	subjectToUse = URLDecoder.decode(subjectToUse, "UTF-8");
	                        } catch( Exception e){
	                            subjectToUse = "";
	                        }
	                        Log.d("D", "SHARE DEBUG WITH SUBJECT AFTER DECODE 1 = "+ subjectToUse);

	                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectToUse);
	           
	                        // Set the MIME type
	                        sendIntent.setType("text/plain");
	           
	                        startActivity(sendIntent);
	                	}
	                	else{
	                		Toast.makeText(myAppContext, "Error " + status.getCode(), Toast.LENGTH_SHORT).show();
	                	}
	                }
	            });
	 
			}
			
				
		}

	/**
	 * Runs the resize at most once per rotation: the flag is cleared before any work, so later
	 * calls do nothing until it is set again.
	 */
	public void checkIfRotationHappenedAndResizeWindows() {
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH justRotatedScreenResizeBug = " + justRotatedScreenResizeBug);
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH newspaperFragmentContainer.getMeasuredWidth = " + findViewById(R.id.newspaperFragmentContainer).getMeasuredWidth());
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH newspaperFragmentContainer.getWidth = " + findViewById(R.id.newspaperFragmentContainer).getWidth());
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH newspaperFragmentContainer.getMeasuredHeight = " + findViewById(R.id.newspaperFragmentContainer).getMeasuredHeight());
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH newspaperFragmentContainer.getHeight = " + findViewById(R.id.newspaperFragmentContainer).getHeight());
		
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH buttonFragment.getMeasuredWidth = " + findViewById(R.id.buttonFragment).getMeasuredWidth());
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH buttonFragment.getWidth = " + findViewById(R.id.buttonFragment).getWidth());
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH buttonFragment.getMeasuredHeight = " + findViewById(R.id.buttonFragment).getMeasuredHeight());
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH buttonFragment.getHeight = " + findViewById(R.id.buttonFragment).getHeight());
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH screenWidth = " + screenWidth);
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH screenHeight = " + screenHeight);
		Log.d("D", "ROTATION BUG PHONE DEBUG WITH BrasaViaUtil.getOrientation()  = " + BrasaViaUtil.getOrientation());
		if(justRotatedScreenResizeBug){
			justRotatedScreenResizeBug = false;
			// Orientation 0 or 180 posts message 38 with a 500 ms delay instead of resizing now.
			if(BrasaViaUtil.getOrientation() == 0 || BrasaViaUtil.getOrientation() == 180){
				sendMainThreadMessageDelayed(38, 500, null);
			}
			else{
				// Landscape: recompute the page views leaving room for the button bar
				String computeviews = "computeViews1(" + (screenHeight - findViewById(R.id.buttonFragment).getWidth()) + "," + screenWidth + ");";
				String scriptToCall = "pl_showMode(eval('views.iphone_notext_landscape'));";
				Log.d("D", "ROTATION BUG PHONE DEBUG WITH computeviews = " + computeviews);
				Log.d("D", "ROTATION BUG PHONE DEBUG WITH scriptToCall = " + scriptToCall);
				// computeViews1 must run before pl_showMode, so both go in one script in that
				// order.
				executeJavascript(computeviews + scriptToCall);
			}
		}
	}



	
	/**
	 * Builds a dark bottom sheet from JSON shaped as moreMenu.buttons[]. Each button needs "text",
	 * "function" and an integer "id". Any parse error shows a toast and no sheet.
	 */
	public void parseAndDisplaySheet(String sheet){
		try{
			BottomSheet.Builder b = new BottomSheet.Builder(getInstance());
			b.darkTheme();
			
			JSONObject jObj = new JSONObject(sheet);
			final JSONArray buttonsArray = jObj.getJSONObject("moreMenu").getJSONArray("buttons");
			
			for(int i=0; i<buttonsArray.length(); i++){
				JSONObject thisObject = buttonsArray.getJSONObject(i);
				
				String text = thisObject.getString("text");
				String function = thisObject.getString("function");
				int id = thisObject.getInt("id");
				
					// The icon is chosen from the function string; the id becomes the sheet item
					// id passed to onClick.
					b.sheet(id, setCorrectDrawableForLocalFunction(function), text);
			}
			
			// Ids 1 to 8 call the function of every button with the clicked id
			b.listener(new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Ids outside 1 to 8 do nothing. If several buttons share an id, each one's
					// function runs in array order. An exception stops the remaining matches for
					// that click.
					switch(which){

						case 1:{
							try{
								for(int i=0; i<buttonsArray.length(); i++){
									JSONObject tempObject = buttonsArray.getJSONObject(i);
									if(tempObject.getInt("id") == 1){
										String function = tempObject.getString("function");
										BrasaVia.this.parseAndCallFunction(function);
									}
								}
							}catch(Exception e){}
							break;
						}
						case 2:{	
							try{
								for(int i=0; i<buttonsArray.length(); i++){
									JSONObject tempObject = buttonsArray.getJSONObject(i);
									if(tempObject.getInt("id") == 2){
										String function = tempObject.getString("function");
										BrasaVia.this.parseAndCallFunction(function);
									}
								}
							}catch(Exception e){}
							break;
						}
						case 3:{	
							try{
								for(int i=0; i<buttonsArray.length(); i++){
									JSONObject tempObject = buttonsArray.getJSONObject(i);
									if(tempObject.getInt("id") == 3){
										String function = tempObject.getString("function");
										BrasaVia.this.parseAndCallFunction(function);
									}
								}
							}catch(Exception e){}
							break;
						}
						case 4:{
							try{
								for(int i=0; i<buttonsArray.length(); i++){
									JSONObject tempObject = buttonsArray.getJSONObject(i);
									if(tempObject.getInt("id") == 4){
										String function = tempObject.getString("function");
										BrasaVia.this.parseAndCallFunction(function);
									}
								}
							}catch(Exception e){}
							break;
						}
						case 5:{	
							try{
								for(int i=0; i<buttonsArray.length(); i++){
									JSONObject tempObject = buttonsArray.getJSONObject(i);
									if(tempObject.getInt("id") == 5){
										String function = tempObject.getString("function");
										BrasaVia.this.parseAndCallFunction(function);
									}
								}
							}catch(Exception e){}
							break;
						}
						case 6:{	
							try{
								for(int i=0; i<buttonsArray.length(); i++){
									JSONObject tempObject = buttonsArray.getJSONObject(i);
									if(tempObject.getInt("id") == 6){
										String function = tempObject.getString("function");
										BrasaVia.this.parseAndCallFunction(function);
									}
								}
							}catch(Exception e){}
							break;
						}
						case 7:{	
							try{
								for(int i=0; i<buttonsArray.length(); i++){
									JSONObject tempObject = buttonsArray.getJSONObject(i);
									if(tempObject.getInt("id") == 7){
										String function = tempObject.getString("function");
										BrasaVia.this.parseAndCallFunction(function);
									}
								}
							}catch(Exception e){}
							break;
						}
						case 8:{	
							try{
								for(int i=0; i<buttonsArray.length(); i++){
									JSONObject tempObject = buttonsArray.getJSONObject(i);
									if(tempObject.getInt("id") == 8){
										String function = tempObject.getString("function");
										BrasaVia.this.parseAndCallFunction(function);
									}
								}
							}catch(Exception e){}
							break;
						}
					}

				}


			});		
		    b.show();
			
			
			
		}
		catch(Exception e){
			Toast.makeText(getInstance(), "Something went wrong", 0).show();
		}
	}
    
    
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


}
