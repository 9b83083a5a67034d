package com.brasavia.android;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBarActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.androidquery.AQuery;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.brasavia.android.ModuleClasses.Database.DatabaseHandler;
import com.brasavia.android.database.JavascriptDatabases;
import com.brasavia.android.database.SqlHandler;
import com.brasavia.android.util.TaskQueue;
import com.brasavia.android.util.UserSettings;
import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import org.json.JSONArray;

/**
 * Android News Memory BrasaVia App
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
	static ImageButton scrollBackSectionButton;

    AQuery aq;
    String articleContent;
    float border;
    private JavascriptDatabases database;
    Calendar dateOnPause;
    public String dataStorage;
    public RelativeLayout downloadButtonLayout;
    public DownloadFileTask downloadFile;
    public ProgressBar editionProgressBar;
	public RelativeLayout editionProgressContainer;
    public ImageView fitImage;
    RelativeLayout grayContainer;
    public ImageView indexImage;
    MotionEvent lastEvent;
    public ImageView loadingImageView;
	public TextView loadingText;
	public TextView loadingTextViewPercent;
	public String localStorage;
	File localTempFolder;
    public DatabaseHandler mDatabaseHandler;
    public Map<String, String> map;
    int midResHeight;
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
    public TextView pageNumberTextViewRight;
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
	private float startX;
	private float startY;
    public ImageView thumbnailImage;
    public GoogleAnalyticsTracker tracker;
    public GoogleAnalyticsTracker trackerQuadevia;
	public ImageView upImage;
	String webAppUrl;
	boolean didSplashShow = false;
	boolean comingFromShowPointer = false;
	boolean trackNetMetrix = true;
	boolean trackAnalyticsScroll = true;
	String netmetrixStartupTrack = "";
	boolean TTSInitializedCorrectly = false;
	public int pageShowed = 0;
	int lastPageShowed = 0;
	public String statusOfPopup = "gone";
	public String whichButtonClicked = "gone";
	public String UA = null;
	public String UAQuadevia = null;
	public String gaBreakout = null;
	String remp = null;
	String adobeAnalyticsRSID = null;
	String adobeAnalyticsPropsList = null;
	Boolean comScoreEnabled = false;
	/**
	 * This always holds three slots, each starting as an empty string rather than null, so it can
	 * be read or compared before anything is stored.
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
	String[] pages = new String[0];
	public boolean[] doubleTrucks = new boolean[0];
	public int amountOfDoubleTrucks;
	public boolean hideBackButtons = false;
	boolean searchPopupIsShowing = false;
	float scale = 1.0f;
	public float actualScale = 1.0f;
	/**
	 * Scaling is kept between these two bounds, from 0.6 to 15.0, while scale and actualScale both
	 * start at 1.0 inside that range.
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
	Hashtable<String, Integer> translateId = new Hashtable<String, Integer>();
	boolean twoFingerTap = false;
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
    
	private int numPages;
	private boolean debugMode;
	String addon;
	boolean zoomedFromUser;
	private int loadImgPointer;
	
	public UserSettings userSettings;
	public UserSettings optionPageUserSettings;
	
	/**
	 * A final field with no initializer must be assigned exactly once in every constructor, or the
	 * class will not compile.
	 */
	final float resize;
	public String applicationId;
	/**
	 * These Boolean wrappers start as null, unlike comScoreEnabled above. Unboxing one of them in
	 * an if or a boolean expression before it is assigned throws a NullPointerException.
	 */
	Boolean disableScrollButtons;
	public Boolean atOtherSide;
	private Boolean disableSplash;
	public Boolean killFromOptionPage;
	Boolean iabEnabled;
	String iabPublicKey;
	public Boolean wegenerMediaApp;
	BroadcastReceiver networkListener;
	public boolean haltJSConfirm;
	HighlightColor highlightColor;
	SplashAd mySplashAd;
	public SharedPreferences brasaViaSharedPreferences;
	public boolean startingActivity;
	public LinkedList<String> zippedImagesDownloadQueue;
	public LinkedList<String> multiZippedImagesDownloadQueue;
	Thread downloadQueueThread;
	public boolean shareDialogOpen;
	public ArrayList<DownloadFileTask> multizipTasks;
	public boolean dontAllowClosingOfOptionPage;
	public String pageToScrollTo;
	public String issueFromSetIssuePath;
	public String editionFromSetIssuePath;
	public boolean openIndexAfterSplash;
	public String indexURLToLoad;
	public boolean shouldUseDefaultCalendarIcon;
	public boolean currentlyDownload;
	public boolean openIndexAfterThumbnailClosing;
	public int pageDisplayed;
	public boolean comingFromUpIndexButton;
	public boolean justOpenedArticle;
	public boolean justDoubleTapped;
	public boolean firstIndexOpened;
	public boolean refreshFavorites;
	public boolean comingFromButtonClick;
	public String lastDisplayedLoadingText;
	public boolean openIndexAfterLoading;
	public boolean resizeFragments;
	public boolean currentlySpeaking;
	public int mCurrentPositionInArticleArray;
	public int mCurrentAdapterInArticleMode;
	
	public ProgressDialog _progressDialog;

    //Current State
    public CURRENTSTATE currentState;
    public boolean justRotatedScreenResizeBug;
    public boolean dismissAlreadyScheduled;
    int webViewWidth;
    int webViewHeight;
    /**
     * This is final, so the Handler bound here in the constructor stays the same for the life of
     * the activity.
     */
    final Handler mainViewThreadHandler;
    boolean isScrolling;
    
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
    public static String issueDbPath="";

    static boolean didJustFinishPinching = false;
    /**
     * A value of -1 marks the count as not yet known, so it must not be used as a real page count
     * before it is set.
     */
    static int numOfPagesInDb = -1;
    static View popupLayout = null;
    static View searchPopupLayout = null;
    
    static String lastLoadedUrlForSearch="";
    
	public static boolean isUserCurrentlyTouchingTheScreen = false;
    
	public static String dbToLoadFrom = "";
	
	static boolean popupIsShowing = false;
	
	public static float Zoom_For_HR_Final = 1f;
	
	public static float screenDensity = 0;
	
	public boolean offline;
	boolean flag;
	String selectedItem;
	ArrayList<String> items;
	int itemIndex;
	JSONArray savedIssues;
	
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
    static HashMap<Integer, Integer> pageNumbers;
    ArrayList<String> pageIds;
    ArrayList<String> pageNumbersString;
    static HashMap<Integer, String> pageNames;
    public HashMap<String, String> pItemsId = new HashMap<String, String> ();
    
    public ImageView browseImage;
    public ImageView calendarImage;
    public String currentIssuePath;
    LinearLayout buttonBarContainer;

    // Button bar and menu layouts.
    String buttonBarPhoneBrowse;
    public String buttonBarPhoneIndex;
    public String buttonBarPhoneSearch;
    public String buttonBarPhoneArticle;
    String buttonBarTabletSeven;
    String buttonBarTabletTen;
    String buttonBarTabletHybrid;
    String buttonBarPhoneHybrid;
    String moreMenuTablet;
    String moreMenuPhone;
    public boolean currentlyFullScreen;
    public boolean articleCurrentlyOpen;
    public boolean fitMode;
    public boolean fragmentsOpen;
    boolean showOnce;
    
    int buttonHighlightColor;
    int defaultButtonHighlightColor;
    boolean enableHighlighting;
    boolean customBrowseButton;
    String customBrowseButtonOn;
    String customBrowseButtonOff;
    String customBrowseButtonSpecial;
    boolean customThumbsButton;
    String customThumbsButtonOn;
    String customThumbsButtonOff;
    boolean customIndexButton;
    String customIndexButtonOn;
    String customIndexButtonOff;
    public boolean currentlyDownloadingPagesDb;
    public boolean clearArticleViewPager;


}
