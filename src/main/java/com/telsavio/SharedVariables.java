/*
 * Holds app-wide state in static fields that the splash screen, RSS reader and e-edition read and
 * write directly, so values last as long as the process, not any one activity. onCreate binds the
 * advertisement and analytics services through the application context. Each connection stores a
 * Messenger in a static field when its service connects and sets it to null on disconnect, so a
 * null Messenger means that service is not reachable. Unbinding happens elsewhere and needs these
 * same static connection objects.
 */
package com.telsavio;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.brasavia.android.ModuleClasses.Advertisements.AdvertisementService;
import com.brasavia.android.ModuleClasses.Analytics.AnalyticsService;
import com.brasavia.android.ModuleClasses.Object.Advertisements;
import com.brasavia.android.ModuleClasses.Object.Editorial;
import com.brasavia.android.ModuleClasses.Object.IndexItem;
import com.brasavia.android.ModuleClasses.Object.Page;
import com.telsavio.gridview.app.model.GridItem;
import com.telsavio.gridview.app.model.indexItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * The application: state shared between the splash screen, the RSS reader and the e-edition. It binds the
 * advertisement and analytics services for the whole run; the e-edition unbinds them when it is destroyed.
 */
public class SharedVariables extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Context context = getApplicationContext();
		// BIND_AUTO_CREATE starts each service if it is not running, and the application context
		// keeps the binding independent of any activity.
		context.bindService(new Intent(context, AdvertisementService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		context.bindService(new Intent(context, AnalyticsService.class), mAnalyticsServiceConnection, Context.BIND_AUTO_CREATE);
	}

	// Start-up (SplashActivity)
	public static Hashtable<String, String> DefaultParams = new Hashtable<String, String>();
	/**
	 * Text fields start as empty strings rather than null, and flags and counters as false or
	 * zero.
	 */
	public static String adobeAnalyticsJSONString = "";
	public static boolean isPaywallEnabled = false;
	public static boolean comingFromSplashPage = false;
	public static String splashPagePsetup = "";
	public static String splashPageMachine = "";
	public static boolean comingFromBrasaVia = false;
	public static int modesEnabled = 0;
	/**
	 * Each list is created once and shared by every screen, so clearing or refilling it changes
	 * what all readers see.
	 */
	public static ArrayList<indexItem> indexItems = new ArrayList<indexItem>();
	public static ArrayList<indexItem> tutorialLinkItems = new ArrayList<indexItem>();
	public static ArrayList<String> phoneTutorialImages = new ArrayList<String>();
	public static ArrayList<String> tabletTutorialImages = new ArrayList<String>();
	public static boolean useNewAdapter = false;

	// RSS reader
	public static ArrayList<GridItem> itemRef2 = new ArrayList<GridItem>();
	public static Activity readingActivity;
	public static int readingActivityInstantiateCount = 0;
	public static boolean triggerCheck = false;
	public static int matrixVariable = 0;
	public static String currentCategory = "";
	public static String homeCategory = "";
	public static boolean shouldHideCategoryInHome = false;
	public static String templateStyle = "1.0";
	public static ArrayList<String> partnerLinksSharedVariable = new ArrayList<String>();
	public static boolean isRSSRunning = false;

	// E-edition
	public static boolean backToRss = false;
	public static boolean executeLogout = false;
	public static boolean triggerCheckBrasavia = false;
	public static boolean shouldSetTriggerFlag = false;
	public static boolean setNewspaperFlag = false;
	public static boolean taskStartedSinceSetNewspaper = false;
	public static boolean downloadFileTask = false;
	public static boolean instory_top = false;
	public static boolean instory_middle = false;
	public static boolean instory_bottom = false;
	public static int positionOfClickedItem = 0;
	public static int mWhichArrayToUse = 0;
	public static int size = 0;
	public static int sizeThumbnail = 0;
	/**
	 * E-edition content lists; several may hold the same Editorial objects, and editorialsHash
	 * indexes them by a string key.
	 */
	public static ArrayList<Advertisements> allAdvertisments = new ArrayList<Advertisements>();
	public static ArrayList<Editorial> editorials = new ArrayList<Editorial>();
	public static ArrayList<Editorial> editorialsAndAds = new ArrayList<Editorial>();
	public static ArrayList<Editorial> editorialsAndGraphic = new ArrayList<Editorial>();
	public static ArrayList<Editorial> allEditorials = new ArrayList<Editorial>();
	public static ArrayList<Editorial> allEditorialsWithoutPageLayouts = new ArrayList<Editorial>();
	public static ArrayList<Editorial> searchItems = new ArrayList<Editorial>();
	public static ArrayList<Editorial> allEditorialsSimpleEEdition = new ArrayList<Editorial>();
	public static HashMap<String, Editorial> editorialsHash = new HashMap<String, Editorial>();
	public static ArrayList<IndexItem> allIndexItems = new ArrayList<IndexItem>();
	public static ArrayList<Page> allPages = new ArrayList<Page>();
	public static String customIndexHTML = "";
	public static String customIndexSpecialSectionHTML = "";
	public static String customThumbnailSpecialSectionHTML = "";
	public static String mCurrentIssuePagesDbPath = "";
	public static String baseFileDir = "";
	public static String toLoad = "";
	public static List<String> fourPageZipHolder = new ArrayList<String>();

	// Messengers of the bound AdvertisementService and AnalyticsService
	public static Messenger mAdvertsiementMessenger;
	public static Messenger mAnalyticsMessenger;

	/**
	 * Static so the e-edition can pass this same object to unbindService; unbinding needs the
	 * instance used to bind.
	 */
	public static ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Messages sent through this Messenger are delivered to the service's handler behind
			// its binder.
			mAdvertsiementMessenger = new Messenger(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Runs when the service's process goes away; the binding itself stays, and
			// onServiceConnected runs again if the service restarts.
			mAdvertsiementMessenger = null;
		}
	};

	/**
	 * Same pattern as above for the analytics service, storing its Messenger in
	 * mAnalyticsMessenger.
	 */
	public static ServiceConnection mAnalyticsServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mAnalyticsMessenger = new Messenger(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mAnalyticsMessenger = null;
		}
	};
}
