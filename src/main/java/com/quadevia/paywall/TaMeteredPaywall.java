/*
 * Meters access to content for each app_id by combining locally cached counters with answers from
 * a paywall server. ta_initPaywall reloads cached state from SharedPreferences and requests a
 * configuration JSON. When the configuration arrives, ta_setupPaywall applies its display options,
 * checks or logs in the stored user and rebuilds the counters. ta_validateContent then maps each
 * content identifier (ACI) to a product type with textual rules and asks the server whether the
 * view is allowed. Replies go through the ta_receive methods, which update per-app_id maps
 * (config, counters, accessed ACIs, logins, statuses, callback parameters), persist them under
 * prefixed preference keys, open popup activities and report to the callbacks object. Signed
 * requests append a mac computed as md5(md5(query) + the config's sessionString).
 */
package com.quadevia.paywall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.telsavio.gridview.app.MainActivity;
import com.telsavio.gridview.app.R;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all paywall state as one process-wide object; most maps are keyed by app_id, but the
 * app_id field keeps only the last value passed to ta_initPaywall.
 */
public class TaMeteredPaywall{

	/**
	 * Set once by initInstance; getInstance returns null until that has run.
	 */
	protected static TaMeteredPaywall instance;

	/**
	 * Overwritten by each ta_initPaywall call. ta_intentPaywallPopup builds popup URLs from this
	 * field, not from the app_id in its params, and the null-reply error callbacks also report it.
	 */
	private String app_id= "";
	// the paywall server from the app's paywallServer setting; app_id is the first path segment
	private String SERVER_BASE_URL;
	/**
	 * Every server URL is SERVER_BASE_URL + app_id + "/" + this page + "?service=...", so the base
	 * string from resources must end with its own separator.
	 */
	private final String INCLUDE_PAGE= "include_android5.php";
	
	/**
	 * Status codes shared by the init, logout and validation flows: zero and positive values mean
	 * pending or success, negative values are errors. VALIDATION_FAIL has the same value as
	 * SUCCESS (1) and WRONG_ACI the same as USER_NOT_LOGGED (-3). The meaning of a value therefore
	 * depends on which map or callback delivered it, and two equal constants cannot both be case
	 * labels in one switch.
	 */
	public class Status{
			static final int WAITING_FOR_SERVER_RESPONSE= 0;
			static final int SUCCESS= 1;
			static final int VALIDATION_SUCCESS= 2;
			static final int VALIDATION_FAIL= 1;	
			// negative values correspond to errors:
			static final int USER_GIVE_UP= -6;
			static final int INTERNAL_ERROR= -5;
			static final int SESSION_EXPIRED= -4;
			static final int USER_NOT_LOGGED= -3;
			static final int WRONG_APP_ID= -2;
			static final int WRONG_ACI= -3;
			static final int CONNECTION_ERROR= -1;
			}
	
	// popup types
	static final int TA_POPUP_TYPE_PAYMENT_ALERT= 0;
	static final int TA_POPUP_TYPE_PAYWALL= 1;
	static final int TA_POPUP_TYPE_PRODUCTS_LEFT= 2;
	static final int TA_POPUP_TYPE_USER_PROFILE= 3;
	static final int TA_POPUP_TYPE_LOGIN_FORM= 4;
	static final int TA_POPUP_TYPE_KILL= -1;
	static final int TA_POPUP_TYPE_TIMEOUT_TEST= -2;
	static final int TA_POPUP_TYPE_BAD_URL_TEST= -3;
	
	// shared preferences constants
	static final String TA_PREF_CONFIG= "ta_paywall_config_";
	static final String TA_PREF_PROD_LEFT= "ta_products_left_";
	static final String TA_PREF_PROD_LEFT_EXPIRE_DATE= "ta_products_left_expire_date_";
	static final String TA_PREF_ACCESSED_PROD= "ta_accessed_products_";
	static final String TA_PREF_ACCESSED_EXPIRE_DATE= "ta_accessed_products_expire_date_";
	static final String TA_PREF_USER_LOGIN= "ta_user_login_";
	/**
	 * Not suffixed with app_id: one machine id serves every app_id that uses the same preferences
	 * file.
	 */
	static final String TA_PREF_MACHINE_ID= "ta_MACHINE_ID";

	// private variables
	private Context context;
    private SharedPreferences paywallSharedPreferences;
    /**
     * A single editor is reused for every write, and each store method commits synchronously right
     * after putting its values.
     */
    private SharedPreferences.Editor editor;
	/**
	 * Maps app_id to a Status value. getInitStatus unboxes the entry, so it throws for an app_id
	 * that ta_initPaywall has never recorded.
	 */
	private Map<String, Integer> initStatuses;
	private LinkedHashMap <String, Integer> logoutStatuses;
	/**
	 * app_id -> decoded ACI -> entry JSON holding "status", "strict_mode" and "login_screen". The
	 * two flags are read back whenever a reply, a login or a logout re-validates that ACI.
	 */
	private Map<String, Map<String, JSONObject>> validateStatuses;
	private Map<String, JSONObject> configJSONs;
	/**
	 * app_id -> {subscription: {productType: remaining count}}. A null value means no usable
	 * counter, which makes setup show the welcome popup and rebuild counters from the config
	 * thresholds.
	 */
	private Map<String, JSONObject> productsLeftCounters;
	/**
	 * Decoded ACIs already granted during the current window; ta_validateContent answers these
	 * without a server request or any counter change.
	 */
	private Map<String, JSONArray> accessedProductsLists;
	/**
	 * Each login object may hold "user", "password" and "subscription". A subscription of
	 * UNREGISTERED, empty or missing is treated as an unregistered user.
	 */
	private Map<String, JSONObject> userLogins;
	/**
	 * Callback parameters are kept per app_id (and per ACI for validation) so that replies
	 * arriving later can hand them back to the callbacks.
	 */
	private Map <String, String[]> initCallbackParameters;
	private Map <String, Map<String, String[]>> validateCallbackParameters;
	private Map <String, String[]> logoutCallbackParameters;
	/**
	 * Set from the config's optional "disable_paywall". While true, validation that reaches the
	 * initialized branch always succeeds and ta_logout skips the server. The flag is
	 * instance-wide, not per app_id.
	 */
	private boolean disablePaywall= false;
	// user-configurable options
	private boolean showWelcomePopup= true;
	private boolean showFirstProductsLeftPopup= true;
	private boolean showLatestProductsLeftPopup= true;
	private boolean showPaywall= true;
	// a few config options
	private boolean debugMode= false;
	/**
	 * Gates popup launches and callback calls at most call sites. The init success callback and
	 * killPaywallPopup do not check it.
	 */
	private boolean enablePaywall= true;
	// class-specific variables
    private String MACHINE_ID;
	/**
	 * Used both to write and to parse the expiry dates of the counters and the accessed list, so
	 * both sides always use the same pattern.
	 */
	private SimpleDateFormat dateFormat= null;
	// callbacks
	public TaMeteredPaywallCallbacks callbacks;
	
	/**
	 * <h1>TaMeteredPaywall</h1>
	 * class constructor 
	 * 
	 * @param      Context c: your app's context
	 *             SharedPreferences s: your app's SharedPreferences
	 *            
	 */
	public TaMeteredPaywall(Context c, SharedPreferences s) {
		// The editor has to exist before ta_createMACHINE_ID runs below, because that method
		// writes and commits through it.
		paywallSharedPreferences= s;
		editor= paywallSharedPreferences.edit();
		// create all structures
		initStatuses= new LinkedHashMap<String, Integer>();
		logoutStatuses= new LinkedHashMap<String, Integer>();
		validateStatuses= new LinkedHashMap<String, Map<String, JSONObject>>();
		configJSONs= new LinkedHashMap <String, JSONObject>();
		productsLeftCounters= new LinkedHashMap <String, JSONObject>();
		accessedProductsLists= new LinkedHashMap <String, JSONArray>();
		userLogins= new LinkedHashMap<String, JSONObject>();
		initCallbackParameters= new LinkedHashMap<String, String[]>();
		validateCallbackParameters= new LinkedHashMap<String, Map<String,String[]>>();
		logoutCallbackParameters= new LinkedHashMap<String, String[]>();
		// define date format
		dateFormat= new SimpleDateFormat ("yyyyMMdd HH:mm:ss");
		// load saved MACHINE_ID
        String mac_id= paywallSharedPreferences.getString(TA_PREF_MACHINE_ID,"");
        // An empty or missing stored id produces a new random id, which is persisted immediately.
        if (!mac_id.equals("")) MACHINE_ID=mac_id;
        else ta_createMACHINE_ID();

		// save context
		context= c.getApplicationContext();
		SERVER_BASE_URL= context.getString(R.string.paywallServer);
		// initialize callbacks object
		callbacks= null;
				
	}

	public static TaMeteredPaywall getInstance() {
		return instance;
	}

	/**
	 * Only the first call builds the instance; later calls ignore their context and preferences.
	 */
	public static void initInstance(Context c, SharedPreferences s) {
		if(instance == null){
			instance = new TaMeteredPaywall(c, s);
		}
	}

	public Context getContext() {
		return context;
	}
	
	public void updateContext(Context c) {
	}

	/**
	 * After this call ta_intentPaywallPopup returns without launching anything, because it checks
	 * for a null context.
	 */
	public void clearContext() {
		context = null;
	}

	/******************************************************************************************
	 * Callback management
	 *******************************************************************************************/
	

	public void setCallbacks(TaMeteredPaywallCallbacks callbacks) {
		this.callbacks= callbacks;
	}
	
	public boolean getEnablePaywall() {
		return enablePaywall;
	}
	
	/**
	 * A null argument turns the paywall on rather than leaving the flag unchanged.
	 */
	public void setEnablePaywall(Boolean enable) {
		if (enable==null) {enablePaywall= true;}
		else {enablePaywall= enable;}
	}

	
	public TaMeteredPaywallCallbacks getCallbacks() {
		return callbacks;
	}
	
	
	public SharedPreferences getPaywallSharedPreferences() {
		return paywallSharedPreferences;
	}

	public boolean getDebugMode(){
		return this.debugMode;
	}

	public void setDebugMode(boolean debugMode){
		this.debugMode = debugMode;
	}

	/******************************************************************************************
	 * getInitStatus
	 * returns the initialization status of app_id 
	 * 
	 * @param        String app_id: the app_id you want to check
	 *            
	 * @return       int: status
	 *               Possible values:
	 *                  Status.WAITING_FOR_SERVER_RESPONSE
	 *                  Status.SUCCESS if initialization was successful
	 *                  Status.INTERNAL_ERROR if there has been an internal error
	 *                  Status.CONNECTION_ERROR
	 *                  Status.WRONG_APP_ID on wrong app_id
	 *******************************************************************************************/
	public int getInitStatus(String app_id) {
		// Unboxes the stored Integer, so ta_initPaywall must have run for this app_id or a
		// NullPointerException is thrown.
		return initStatuses.get(app_id);
	}


	/******************************************************************************************
	 * getLogoutStatus
	 * returns the logout status of app_id 
	 * 
	 * @param        String app_id: the app_id you want to check
	 *            
	 * @return       int: status
	 *               Possible values:
	 *                  Status.WAITING_FOR_SERVER_RESPONSE
	 *                  Status.SUCCESS if logout was successful
	 *                  Status.INTERNAL_ERROR if there has been an internal error
	 *                  Status.CONNECTION_ERROR
	 *                  Status.WRONG_APP_ID on wrong app_id
	 *                  Status.SESSION_EXPIRED
	 *                  Status.USER_NOT_LOGGED if the user was not logged in 
	 *******************************************************************************************/
	public int getLogoutStatus(String app_id){
		// Unboxes like getInitStatus; an app_id with no logout attempt yet throws instead of
		// returning a status.
		return logoutStatuses.get(app_id);
	}

	public String getApp_id() {
		return app_id;
	}
	
	/******************************************************************************************
	 * ta_initPaywall
	 * initializes the single paywall by loading the stored data from SharedPreferences
	 * and making an asynchronous <code>http</code> request to the paywall API
	 * to retrieve the configuration JSON
	 * 
	 * @param        String app_id: the paywall's app_id
	 *               boolean debugMode
	 *               String[] callbackParams: parameters passed back to the init callbacks
	 *               
	 * @return       int status: Status.WAITING_FOR_SERVER_RESPONSE
	 *******************************************************************************************/
	public int ta_initPaywall(String app_id, boolean debugMode, String[] callbackParams) {
		// Both fields are instance-wide, so initializing a second app_id changes the default
		// app_id and the logging for all later calls.
		this.app_id= app_id;
		this.debugMode= debugMode;
		// save callback parameters
		initCallbackParameters.put(app_id, callbackParams);
			
		debugLog("TAPaywall ta_initPaywall 0");
			
		// Scans every stored preference, not just this app_id's, and fills the in-memory maps for
		// all app_ids. The map key is the preference key with its prefix removed, e.g.
		// "ta_paywall_config_abc" becomes "abc".
		Map<String,?> prefMap= paywallSharedPreferences.getAll();		
		for (String key: prefMap.keySet()){
			debugLog("TAPaywallDebug TaMeteredPaywall constructor preference key="+key);
			// These two branches only exist to stop the date keys from reaching the shorter
			// prefixes below, which they also contain; the dates are checked later for the current
			// app_id only.
			if (key.contains(TA_PREF_PROD_LEFT_EXPIRE_DATE)) {
				// nothing to be done: this is loaded below for the current app_id
				debugLog("TAPaywall TaMeteredPaywallConstructor TA_PREF_PROD_LEFT_EXPIRE_DATE key="+key);
			}
			else if (key.contains(TA_PREF_ACCESSED_EXPIRE_DATE)) {
				// nothing to be done: this is loaded below for the current app_id
				debugLog("TAPaywall TaMeteredPaywallConstructor TA_PREF_ACCESSED_EXPIRE_DATE key="+key);
			}
			else if (key.contains(TA_PREF_CONFIG)){
				debugLog("TAPaywallDebug TaMeteredPaywall constructor TA_PREF_CONFIG key");
				JSONObject configJSON;
				try {
					configJSON= new JSONObject (paywallSharedPreferences.getString(key, ""));
					// A config that fails to parse is logged and skipped; the loop still loads the
					// remaining keys.
					configJSONs.put(key.replace(TA_PREF_CONFIG, ""), configJSON);
				} catch (JSONException e) {
					debugLog("TAPaywallDebug exception when loading sharedpref key="+key);
					e.printStackTrace();
				}
			} else if (key.contains(TA_PREF_ACCESSED_PROD)){
				debugLog("TAPaywallDebug TaMeteredPaywall constructor TA_PREF_ACCESSED_PROD key");
				JSONArray accessedProducts;
				try {
				String keyval= paywallSharedPreferences.getString(key, "");
				debugLog("TAPaywallDebug TaMeteredPaywall constructor keyval="+keyval);
					// An empty stored list is recorded as a null entry, the same as "no accessed
					// products".
					if (keyval.equals("")) {
						accessedProducts= null;
					}
					else {
						debugLog("TAPaywallDebug TaMeteredPaywall constructor trying to create new jsonarray");
						accessedProducts= new JSONArray (keyval);
					}
					accessedProductsLists.put(key.replace(TA_PREF_ACCESSED_PROD, ""), accessedProducts);
				} catch (JSONException e) {
					debugLog("TAPaywallDebug exception when loading sharedpref key="+key);
					e.printStackTrace();
				}		
			} else if (key.contains(TA_PREF_PROD_LEFT)){
				debugLog("TAPaywallDebug TaMeteredPaywall constructor TA_PREF_PROD_LEFT key");
				JSONObject prodLeft;
				try {
					prodLeft= new JSONObject (paywallSharedPreferences.getString(key, ""));
					debugLog("TAPaywallDebug prodLeft="+prodLeft.toString()+"key="+key.replace("TA_PREF_PROD_LEFT", ""));
					productsLeftCounters.put(key.replace(TA_PREF_PROD_LEFT, ""), prodLeft);
				} catch (JSONException e) {
					debugLog("TAPaywallDebug exception when loading sharedpref key="+key);
					e.printStackTrace();
				}
			} else if (key.contains(TA_PREF_USER_LOGIN)){
				debugLog("TAPaywallDebug TaMeteredPaywall constructor TA_PREF_USER_LOGIN key");
				JSONObject userLogin;
				try {
					userLogin= new JSONObject (paywallSharedPreferences.getString(key, ""));
					userLogins.put(key.replace(TA_PREF_USER_LOGIN, ""), userLogin);
				} catch (JSONException e) {
					debugLog("TAPaywallDebug exception when loading sharedpref key="+key);
					e.printStackTrace();
				}
			}
		}		
		
		// initialise productsLeftCounters, userLogins, accessedProductsList e configJSONs to this app_id

		// PRODUCTS LEFT
		if (paywallSharedPreferences.contains(TA_PREF_PROD_LEFT+app_id)
				&& paywallSharedPreferences.contains(TA_PREF_PROD_LEFT_EXPIRE_DATE+app_id)){
			debugLog("TAPaywall ta_initPaywall 1");
			String productsLeftRaw= paywallSharedPreferences.getString(TA_PREF_PROD_LEFT+app_id, "");
			String productsLeftExpireDateRaw= paywallSharedPreferences.getString(TA_PREF_PROD_LEFT_EXPIRE_DATE+app_id, "");

			// Re-reads the current app_id's counter with an expiry check, replacing what the loop
			// loaded. The counter is kept only when both keys exist, the date parses and lies in
			// the future; otherwise the entry is set to null so setup rebuilds it.
			if (!productsLeftExpireDateRaw.equals("")){
				debugLog("TAPaywall ta_initPaywall 2");
				Date productsLeftExpireDate;
				try {
					debugLog("TAPaywall ta_initPaywall 3");
					productsLeftExpireDate= dateFormat.parse(productsLeftExpireDateRaw);
				} catch (Exception e) {
					// force a very old date
					debugLog("TAPaywall ta_initPaywall 4");
					// An unparseable date becomes the epoch, which is always in the past, so the
					// counter counts as expired.
					productsLeftExpireDate= new Date(0);
				}
				debugLog("TAPaywall ta_initPaywall 5");
				// Example: a stored counter with an expiry date in the past takes the else branch,
				// productsLeftCounters gets null, and ta_setupPaywall later calls
				// ta_setProductsLeft.
				if (!productsLeftRaw.equals("") && productsLeftExpireDate.after(new Date())) {
					try {
						debugLog("TAPaywall ta_initPaywall 6");
						productsLeftCounters.put(app_id, new JSONObject(productsLeftRaw));
					} catch (JSONException e) {
						debugLog("TAPaywall ta_initPaywall 7");
						e.printStackTrace();
					}
				}
				else {
					debugLog("TAPaywall ta_initPaywall 8");
					productsLeftCounters.put(app_id, null);
				}
			}
			else {
				debugLog("TAPaywall ta_initPaywall 9");			
				productsLeftCounters.put(app_id, null);
			}
		}
		else {
			debugLog("TAPaywall ta_initPaywall 9.1");
			// If either key is missing, both are removed; Editor.putString with a null value is
			// equivalent to remove.
			editor.putString(TA_PREF_PROD_LEFT+app_id, null);
			editor.putString(TA_PREF_PROD_LEFT_EXPIRE_DATE+app_id, null);
			editor.commit();
		}
		
		// ACCESSED PRODUCTS
		
		if (paywallSharedPreferences.contains(TA_PREF_ACCESSED_PROD+app_id)
				&& paywallSharedPreferences.contains(TA_PREF_ACCESSED_EXPIRE_DATE+app_id)){
			debugLog("TAPaywall ta_initPaywall 10");

			String accessedProductsRaw= paywallSharedPreferences.getString(TA_PREF_ACCESSED_PROD+app_id, "");
			String accessedProductsExpireDateRaw= paywallSharedPreferences.getString(TA_PREF_ACCESSED_EXPIRE_DATE+app_id, "");


			// Same expiry rule as the counters, applied to the accessed-ACI list. Its window is
			// one day, set by ta_storeAccessedProducts.
			if (!accessedProductsExpireDateRaw.equals("")){
				debugLog("TAPaywall ta_initPaywall 11");
				Date accessedProductsExpireDate;
				try {
					debugLog("TAPaywall ta_initPaywall 12");
					accessedProductsExpireDate= dateFormat.parse(accessedProductsExpireDateRaw);
				} catch (Exception e) {
					// force a very old date
					debugLog("TAPaywall ta_initPaywall 13");
					accessedProductsExpireDate= new Date(0);
				}
				if (!accessedProductsRaw.equals("") && accessedProductsExpireDate.after(new Date())) {
					try {
						debugLog("TAPaywall ta_initPaywall 14");
						accessedProductsLists.put(app_id, new JSONArray(accessedProductsRaw));
					} catch (JSONException e) {
						debugLog("TAPaywall ta_initPaywall 15");
						e.printStackTrace();
					}
				}
				else {
					debugLog("TAPaywall ta_initPaywall 16");
					accessedProductsLists.put(app_id, null);
				}
				debugLog("TAPaywall ta_initPaywall 17");
			}
			else {
				debugLog("TAPaywall ta_initPaywall 18");
				accessedProductsLists.put(app_id,null);
			}
		}
		else {
			// first run or resetting paywall data: initialize shared preferences
			debugLog("TAPaywall ta_initPaywall 22");
			editor.putString(TA_PREF_ACCESSED_PROD+app_id, null);
			editor.putString(TA_PREF_ACCESSED_EXPIRE_DATE+app_id, null);
			editor.commit();
		}
		
		// USER LOGIN
		debugLog("TAPaywall ta_initPaywall 19");
		// A missing login reads as "", which new JSONObject rejects with JSONException. The entry
		// therefore becomes null, and ta_setupPaywall treats that as a first run.
		String userLoginRaw= paywallSharedPreferences.getString(TA_PREF_USER_LOGIN+app_id, "");
		try {			
			debugLog("TAPaywall ta_initPaywall 20 userLoginRaw="+userLoginRaw);
			userLogins.put(app_id, new JSONObject(userLoginRaw));
		} catch (JSONException e) {
			debugLog("TAPaywall ta_initPaywall 21");
			userLogins.put(app_id, null);
		}
		
		debugLog("TAPaywall ta_initPaywall 23");
		
		// The cached config is removed so setup uses the copy fetched from the server; until the
		// reply arrives, configJSONs has no entry for this app_id.
		if (configJSONs!=null){
			debugLog("TAPaywall ta_initPaywall 38");
			if (configJSONs.get(app_id)!=null){
				// remove this config JSON, so that the current one will be acquired from the server
					configJSONs.remove(app_id);
			}
		}		
		debugLog("TAPaywall ta_initPaywall 39");
		// The get_config query carries only the machine id and no mac; the sessionString used for
		// signing arrives inside this reply.
		String url= SERVER_BASE_URL+app_id+"/"+INCLUDE_PAGE+ "?service=get_config&ta_MACHINE_ID="+MACHINE_ID;
				
		// prepare async config request
		TaMeteredPaywallHttpRequest configJSONRequest= new TaMeteredPaywallHttpRequest(0);
		// start http request
		configJSONRequest.getJSONAsynchronouslyFromUrl(url);
		// put string into variable
		initStatuses.put(app_id, Status.WAITING_FOR_SERVER_RESPONSE);
		
		debugLog("TAPaywall ta_initPaywall 44");
		
		// Always returns WAITING_FOR_SERVER_RESPONSE (0), the value just stored.
		return initStatuses.get(app_id);
	}
	
	
	// asynchronous method for receiving response from server
	void ta_receiveConfigJSON(JSONObject config){
		// Handles a get_config reply, whether it came from the asynchronous init request or from
		// the synchronous request in ta_resetPaywall.
		int status;
		// A null reply reports INTERNAL_ERROR to the callbacks but leaves initStatuses unchanged.
		if (config==null){
			// connection error
			debugLog("TAPaywallDebug ta_receiveConfigJSON reached config=null");
			String[] callbackParams;
			try{
				// A null reply carries no app_id, so the field holding the last initialized app_id
				// is used.
				callbackParams= initCallbackParameters.get(app_id);
			} catch (Exception e){
				e.printStackTrace();
				callbackParams=null;
			}
			
			if (callbacks != null && enablePaywall) callbacks.ta_onInitPaywallError(Status.INTERNAL_ERROR, app_id, callbackParams);
		}
		else{
			debugLog("TAPaywallDebug ta_receiveConfigJSON reached config!=null");

			try {
				debugLog("TAPaywallDebug ta_receiveConfigJSON -1");
				// Replies have the shape {"error":{"status":n},"app_id":...,"outcome":{...}}; a
				// missing error block is treated as INTERNAL_ERROR.
				status=config.getJSONObject("error").getInt("status");
				debugLog("TAPaywallDebug ta_receiveConfigJSON -1.1");
			} catch (JSONException e) {
				debugLog("TAPaywallDebug ta_receiveConfigJSON -1.2");
				// internal error
				status= Status.INTERNAL_ERROR;
				e.printStackTrace();
			}
			// the server reports no error with status 0
			if (status==0){
				debugLog("TAPaywallDebug ta_receiveConfigJSON 1");
				try {
					// This local app_id, read from the reply, shadows the field, so the reply
					// updates the state of the app it names.
					String app_id= config.getString("app_id");
					JSONObject configJSON=config.getJSONObject("outcome");
				
					// The config must be in the map before ta_setupPaywall, which reads it from
					// configJSONs rather than taking it as an argument.
					configJSONs.put(app_id, configJSON);
					debugLog("TAPaywallDebug ta_receiveConfigJSON 2");
					// store configJSON
					ta_storeConfigJSON(app_id,configJSON);
					
					ta_setupPaywall(app_id);
					
					debugLog("TAPaywallDebug ta_receiveConfigJSON 3");
					
					// successful config, set to ready
					initStatuses.put(app_id, Status.SUCCESS);
					// SUCCESS is recorded only after setup has finished, so it is not set if setup
					// throws.
					String[] callbackParams;
					try{
						callbackParams= initCallbackParameters.get(app_id);
					} catch (Exception e){
						e.printStackTrace();
						callbackParams=null;
					}
					
					// Called without checking callbacks or enablePaywall, so setCallbacks must
					// have run before any config reply arrives.
					callbacks.ta_onInitPaywallSuccess(app_id, callbackParams);
					debugLog("TAPaywallDebug ta_receiveConfigJSON 4");
				} catch (JSONException e) {
					// A reply with status 0 but no app_id or outcome ends here with INTERNAL_ERROR
					// and no callback.
					debugLog("TAPaywallDebug ta_receiveConfigJSON 5");
					// internal error
					initStatuses.put(app_id, Status.INTERNAL_ERROR);
					e.printStackTrace();
				}
			}
			else {
				// Only CONNECTION_ERROR and WRONG_APP_ID are kept as is; every other code,
				// SESSION_EXPIRED included, is stored as INTERNAL_ERROR. The callback below still
				// receives the raw server status.
				switch (status) {
				case Status.CONNECTION_ERROR:
					// connection error
					debugLog("TAPaywallDebug ta_receiveConfigJSON 9");
					initStatuses.put(app_id, Status.CONNECTION_ERROR);
					break;
				case Status.WRONG_APP_ID:
					// wrong app_id
					initStatuses.put(app_id, Status.WRONG_APP_ID);
					debugLog("TAPaywallDebug ta_receiveConfigJSON 10");
					break;			
				default:
					// internal error
					debugLog("TAPaywallDebug ta_receiveConfigJSON 11");
					initStatuses.put(app_id, Status.INTERNAL_ERROR);
					break;
				}
				debugLog("TAPaywallDebug ta_receiveConfigJSON 12");
				String[] callbackParams;
				try{
					callbackParams= initCallbackParameters.get(app_id);
				} catch (Exception e){
					e.printStackTrace();
					callbackParams=null;
				}
				
				if (callbacks != null && enablePaywall) callbacks.ta_onInitPaywallError(status, app_id, callbackParams);
			}
		}
	}


	/******************************************************************************************
	 * ta_setupPaywall
	 * private method that configures the paywall from the configuration JSON,
	 * validates or logs in the stored user and initializes the products left counters
	 * 
	 * @param        String app_id: the paywall's app_id
	 *******************************************************************************************/
	private void ta_setupPaywall(String app_id){
	
		// Applies a received config: reads its display options, then handles the stored login,
		// then rebuilds missing counters, in that order.
		JSONObject configJSON;
		JSONObject productsLeft= null;
		
		// set variables for interface options
		try {
			configJSON = configJSONs.get(app_id);
			productsLeft= productsLeftCounters.get(app_id);
			// "disable_paywall" is optional. When it is positive, setup returns here without
			// touching logins or counters.
			if (configJSON.has("disable_paywall"))
				disablePaywall= configJSON.getInt("disable_paywall")>0;
			if (disablePaywall) return;
			// All four show_* keys are required. If one is missing, getInt throws, the later flags
			// keep their previous values and the catch only logs. For example, a missing
			// "show_paywall" leaves showPaywall at its default of true.
			showWelcomePopup= configJSON.getInt("show_welcome_popup")>0;
			showFirstProductsLeftPopup= configJSON.getInt("show_first_products_left_popup")>0;
			showLatestProductsLeftPopup= configJSON.getInt("show_latest_products_left_popup")>0;
			showPaywall= configJSON.getInt("show_paywall")>0;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		
		JSONObject userLogin= null;
		debugLog("TAPaywall ta_setupPaywall 1");
		if (userLogins!=null){
			debugLog("TAPaywall ta_setupPaywall 2");
			userLogin= userLogins.get(app_id);
		}
		debugLog("TAPaywall ta_setupPaywall 3");
		// user isn't logged in, register as UNREGISTERED
		if (userLogin==null) {
			// First run: an UNREGISTERED login is created and persisted, so later code always
			// finds a subscription to read.
			debugLog("TAPaywall ta_setupPaywall 4");
			userLogin= new JSONObject();
			try {
				debugLog("TAPaywall ta_setupPaywall 5");
				userLogin.put("subscription", "UNREGISTERED");
				userLogins.put(app_id, userLogin);
				ta_storeUserLogin(app_id, userLogin);
			} catch (JSONException e) {
				debugLog("TAPaywall ta_setupPaywall 6");
				e.printStackTrace();
				ta_storeUserLogin(app_id, null);
			}
		}
		else {
			// user has a non-UNREGISTERED login, so we validate it
			debugLog("TAPaywall ta_setupPaywall 7");
			String subs;
			try {
				subs = userLogin.getString("subscription");
			} catch (JSONException e1) {
				debugLog("TAPaywall ta_setupPaywall 7.1");
				subs= "UNREGISTERED";
			}
			// Registered users are checked by the server asynchronously. UNREGISTERED users go to
			// ta_autoLogin, which opens the login form only when a user name and password are
			// stored.
			if (!subs.equals("UNREGISTERED")){
				ta_validateUser(app_id, userLogin);
			}
			// user exists, but has unregistered profile. Automatically log in.
			else {
				ta_autoLogin(app_id);
			}

		}
		
		debugLog("TAPaywall ta_setupPaywall 8");
		// setup productsleft counter
		if (productsLeft==null) {
			// Counters are missing on a first run or after they expired. The welcome (payment
			// alert) popup is launched before the counters are rebuilt; userLogin cannot be null
			// here because it was created above if absent.
			if (showWelcomePopup) {
				// show the welcome popup before initializing the counters
				Hashtable<String, String> params= new Hashtable<String, String>();
				params.put("app_id", app_id);
				if (userLogin.has("user"))
					try {
						params.put("user", userLogin.getString("user"));
					} catch (JSONException e) {}
				if (enablePaywall) ta_intentPaywallPopup(TA_POPUP_TYPE_PAYMENT_ALERT, params);
			}
			// The counters are rebuilt whether or not the welcome popup was shown.
			ta_setProductsLeft(app_id);
		}	
	}
	
	private void ta_resetPaywall(String app_id){
		
		// Fetches a fresh config synchronously and runs it through the normal config handling,
		// which means ta_setupPaywall and the init callbacks run again.
		debugLog("TAPaywall ta_resetPaywall 0 app_id="+app_id);
		
		// delete old configJSON from sharedpreferences and array of JSONs
		configJSONs.remove(TA_PREF_CONFIG+app_id);
		editor.remove(TA_PREF_CONFIG+app_id);
		editor.commit();
		
		TaMeteredPaywallHttpRequest configJSONRequest= new TaMeteredPaywallHttpRequest(0);
		String url= SERVER_BASE_URL+app_id+"/"+INCLUDE_PAGE+"?service=get_config&ta_MACHINE_ID="+MACHINE_ID;
		debugLog("TAPaywallDebug ta_resetPaywall requesting new Config JSON from url="+url);
		// Blocks the calling thread until the server answers. It is reached from the
		// session-expired branches of the validation, user-validation and logout handlers and from
		// ta_sessionExpired.
		JSONObject configJSON=configJSONRequest.getJSONSynchronouslyFromUrl(url);
		debugLog("TAPaywall ta_resetPaywall rxed configJSON="+((configJSON==null)?"null":configJSON.toString()));
		
		// A null result goes through the same error path as a failed asynchronous init.
		ta_receiveConfigJSON(configJSON);
	}
	
	
	private void ta_validateUser(String app_id, JSONObject userLogin){
		String userSubscription;
		String user;
		debugLog("TAPaywall ta_initPaywall 30");
		try {
			debugLog("TAPaywall ta_initPaywall 31 userLogin="+userLogin.toString());
			userSubscription= userLogin.getString("subscription");
		} catch (JSONException e1) {
			debugLog("TAPaywall ta_initPaywall 32");
			e1.printStackTrace();
			userSubscription= "UNREGISTERED";
		}
		// An empty or null subscription counts as UNREGISTERED, the same as a missing one.
		if (userSubscription==null || userSubscription.equals(""))
			userSubscription="UNREGISTERED";
		// only validate registered users, never unregistered ones
		if (!userSubscription.equals("UNREGISTERED")){
			debugLog("TAPaywall ta_initPaywall 33");
			try {
				debugLog("TAPaywall ta_initPaywall 34 userLogin="+((userLogin==null)?"null":userLogin.toString()));
				user= userLogin.getString("user");
			} catch (JSONException e) {
				debugLog("TAPaywall ta_initPaywall 35");
				e.printStackTrace();
				user= "";
			}
			debugLog("TAPaywall ta_initPaywall 36");
			String mac;
			// The signature is computed over this exact text. Example: with MACHINE_ID "a1" and
			// user "bob", params is "ta_MACHINE_ID=a1&user=bob" and mac = md5(md5(params) +
			// sessionString).
			String params = "ta_MACHINE_ID="+MACHINE_ID+"&user="+user;
			try {
				// If the config has no "sessionString", get throws JSONException and the mac is
				// sent as an empty string.
				mac= md5(md5(params) + configJSONs.get(app_id).get("sessionString"));

			} catch (JSONException e) {
				e.printStackTrace();
				mac = "";
			}
			params += "&mac="+mac;			
			// service=user_validate; the reply's outcome.isLogged decides whether the stored login
			// is kept.
			String url= SERVER_BASE_URL+app_id+"/"+INCLUDE_PAGE+ "?service=user_validate&"+params;		

			// prepare async user validation request
			TaMeteredPaywallHttpRequest userValidationRequest= new TaMeteredPaywallHttpRequest(2);
			// call server
			userValidationRequest.getJSONAsynchronouslyFromUrl(url);
			// the result is handled in ta_receiveUserValidationJSON
			}
	}

	
	private void ta_setProductsLeft(String app_id) {
		int i;
		
		// Produces {subscriptionType: copy of config[subscriptionType]} for every name listed in
		// subscription_types. Example: subscription_types ["UNREGISTERED"] with config
		// UNREGISTERED {"article":10} gives {"UNREGISTERED":{"article":10}}.
		JSONObject productsLeft= new JSONObject();
		
		debugLog("TAPaywallDebug ta_setProductsLeft() app_id = "+app_id);
		
		try {
			JSONObject configJSON = configJSONs.get(app_id);
			// getJSONArray throws JSONException when the key is missing, so a config without
			// subscription_types ends in the catch and stores nothing.
			JSONArray subscriptionTypes= configJSON.getJSONArray("subscription_types");
			debugLog("TAPaywall ta_setProductsLeft configJSON"+((configJSON==null)?"==":"!=")+"null subscriptionTypes"+((subscriptionTypes==null)?"==":"!=")+"null");
			if (subscriptionTypes==null) {debugLog("TAPaywall ta_setProductsLeft could not read subscriptionTypes, returning without setting anything"); return;}
			// For all subscription types
			for (i=0; i< subscriptionTypes.length();i++){
				
				String currentSubscriptionType= subscriptionTypes.getString(i);
				JSONObject productTypeThresholds= configJSON.getJSONObject(currentSubscriptionType);
				// Deep copy by serialising and parsing the JSON. Counters written later into
				// productsLeft then cannot change the config, whose original thresholds
				// ta_receiveValidation reads again.
				JSONObject productTypeThresholdsCopy= new JSONObject(productTypeThresholds.toString());
				debugLog("TAPaywallDebug ta_setProductsLeft i="+i+" currentSubscriptionType="+currentSubscriptionType+" productTypeThresholds="+((productTypeThresholdsCopy==null)?"null":productTypeThresholdsCopy.toString()));				
				// put productsLeft to the counters for that subscription type
				productsLeft.put(currentSubscriptionType, productTypeThresholdsCopy);				
				
			} // for all subscription types
		
			debugLog("TAPaywallDebug ta_setProductsLeft storing products left json="+productsLeft.toString());	
			// Reached only if every listed subscription type has a threshold object; otherwise the
			// previous counters remain in memory and in storage.
			productsLeftCounters.put(app_id, productsLeft);
			// Persists the new counters; a 30-day expiry date is written only when no counter
			// string was stored before.
			ta_storeProductsLeft(app_id, productsLeft);
				
		} catch (JSONException e) {
			debugLog("TAPaywall ta_setProductsLeft exception");
			e.printStackTrace();

		}
		
	}
	
	
	//  asynchronous method for receiving response from server
	void ta_receiveUserValidationJSON (JSONObject userValidation){
		
		// Handles a user_validate reply: it may downgrade or re-login the user, reset the session,
		// and rebuild counters if none are held.
		int status;
		String app_id;
		boolean userValid;

		debugLog("TAPaywall ta_receiveUserValidationJSON userValidation="+(userValidation==null?"null":userValidation.toString()));		
		// A null reply is dropped: no callback and no counter setup happen.
		if (userValidation==null){
			debugLog("TAPaywall ta_receiveUserValidationJSON reached with null JSON");
		}
		else{
				
			try {
				debugLog("TAPaywall ta_receiveUserValidationJSON 1");
				// A reply without app_id continues with "" as the key.
				app_id = userValidation.getString("app_id");
			} catch (JSONException e2) {
				app_id = "";
				debugLog("TAPaywall ta_receiveUserValidationJSON 2");
				e2.printStackTrace();
			}
			
			try {
				debugLog("TAPaywall ta_receiveUserValidationJSON 3");
				// Only 0 and SESSION_EXPIRED lead to action below; any other error code goes
				// straight to the counter check.
				status= userValidation.getJSONObject("error").getInt("status");
			} catch (JSONException e1) {
				debugLog("TAPaywall ta_receiveUserValidationJSON 4");
				status=Status.INTERNAL_ERROR;
			}	
			// the server reports no error with status 0
			if (status==0){
				try {
					debugLog("TAPaywall ta_receiveUserValidationJSON 5");
					// A missing outcome or isLogged counts as not logged.
					userValid= userValidation.getJSONObject("outcome").getBoolean("isLogged");
				} catch (Exception e) {
					debugLog("TAPaywall ta_receiveUserValidationJSON 6");
					e.printStackTrace();
					userValid=false;
				}	
		
				// An invalid session first tries ta_autoLogin. Only when no user name and password
				// are stored is the subscription set to UNREGISTERED.
				if (!userValid) {
					debugLog("TAPaywall ta_receiveUserValidationJSON 7");

					// try logging in again; if no credentials are stored, mark the user as unregistered
					if (!ta_autoLogin(app_id)) {					
						// Keeps the stored user name and password and changes only the
						// subscription, then persists the result.
						JSONObject userLogin= userLogins.get(app_id);
						try {
							userLogin.put("subscription", "UNREGISTERED");
						} catch (JSONException e) {
							debugLog("TaMeteredPaywall: error while updating the user login!");
							e.printStackTrace();
						}
						userLogins.put(app_id, userLogin);
						// store updated userLogin
						ta_storeUserLogin(app_id, userLogin);
						
						debugLog("TaMeteredPaywall: user login updated! "+userLogin);
					}
				}
			}
			else if (status==Status.SESSION_EXPIRED){
				// Synchronous reset; the new config goes through setup again before the counter
				// check below runs.
				debugLog("TAPaywall ta_receiveUserValidationJSON 11");
				ta_resetPaywall(app_id);
			}
			
			debugLog("TAPaywall ta_receiveUserValidationJSON 12");
			// setup productsLeftCounter
			JSONObject productsLeft= productsLeftCounters.get(app_id);
			// Runs only if no counter is held when the reply arrives; ta_setupPaywall normally
			// rebuilds the counters first. Same welcome-popup-then-reset order as in setup.
			if (productsLeft==null){
				// no products left counter exists - either because first run,
				// or because the stored counters have expired
				debugLog("TAPaywall ta_receiveUserValidationJSON 13");
				if (showWelcomePopup) {
					debugLog("TAPaywall ta_receiveUserValidationJSON 14");
					Hashtable<String, String> params= new Hashtable<String, String>();
					params.put("app_id", app_id);
					JSONObject userLogin= userLogins.get(app_id);
					
					if (userLogin.has("user"))
						try {
							params.put("user", userLogin.getString("user"));
						} catch (JSONException e) {}
					if (enablePaywall) ta_intentPaywallPopup(TA_POPUP_TYPE_PAYMENT_ALERT,params);
					logoutStatuses.put(app_id, 0);
				}
				debugLog("TAPaywall ta_receiveUserValidationJSON 15");
				ta_setProductsLeft(app_id);
			}			
		debugLog("TAPaywall ta_receiveUserValidationJSON 16");
		}
	}

	
	/******************************************************************************************
	 * ta_validateContent
	 * checks if a certain content is accessible depending on user profile and application 
	 * configuration options, then performs a server call to get the actual
	 * view validation
	 * 
	 * @param        String app_id: the paywall's app_id
	 * 				 String ACI: the article code indicator of the page to visit
	 * 				 boolean strictMode: if true, the server is called synchronously and
	 * 				 an initializing paywall returns an error instead of success
	 * 				 boolean eventuallyLoginScreen: if true, launches the paywall when the limits are exceeded
	 * 				 String[] callbackParameters: parameters passed back to the validation callbacks
	 * 
	 * @return       int: the validation status stored for the ACI
	 *               Possible values:
	 *                  Status.WAITING_FOR_SERVER_RESPONSE
	 *                  Status.VALIDATION_SUCCESS
	 *                  Status.VALIDATION_FAIL
	 *                  Status.INTERNAL_ERROR
	 *                  Status.SESSION_EXPIRED
	 *                  Status.WRONG_APP_ID
	 *                  Status.WRONG_ACI 
	 *                  Status.CONNECTION_ERROR
	 * 
	 * @throws JSONException 
	 *******************************************************************************************/


	public int ta_validateContent(String app_id, String ACI, boolean strictMode, boolean eventuallyLoginScreen, String[] callbackParameters) throws JSONException{

		// Decides access for one ACI. Setup state, the init phase, disablePaywall, the accessed
		// list and free product types are tried first; only paid content reaches the server.
		JSONObject ACIEntry = new JSONObject();

		JSONObject configJSON= configJSONs.get(app_id);
		JSONArray accessedProducts= accessedProductsLists.get(app_id);
		JSONObject productsLeft= productsLeftCounters.get(app_id);
				
		debugLog("TAPaywall ta_validateContent ACI before URL Decode="+ACI);
		// Decoding first makes encoded and plain forms of an ACI share one key. Example:
		// "news%2Fsport" becomes "news/sport". URLDecoder also turns '+' into a space.
		ACI= (URLDecoder.decode(ACI));
		debugLog("TAPaywall ta_validateContent ACI after URL Decode="+ACI);

		// The flags are stored in the entry so that any later re-validation of this ACI reuses
		// them.
		ACIEntry.put("strict_mode", strictMode);
		ACIEntry.put("login_screen", eventuallyLoginScreen);
		// store callbackParameters associated to it
		if (callbackParameters!=null){
			// Parameters are stored only when given. A null argument, as in the session-expired
			// re-validation, leaves earlier ones in place for the reply handler.
			Map<String, String[]> validateCallbackParams;
			try{
				validateCallbackParams= validateCallbackParameters.get(app_id);
			} catch (Exception e){
				e.printStackTrace();
				validateCallbackParams= new HashMap<String, String[]> ();
			}
			if (validateCallbackParams==null) validateCallbackParams = new HashMap<String, String[]> (); 
			validateCallbackParams.put(ACI, callbackParameters);
			
			validateCallbackParameters.put(app_id, validateCallbackParams);
			}
		
		
		// Checked before the init phase, so with no cached counters a validation fails with
		// INTERNAL_ERROR in both strict and non-strict mode; with valid cached counters the
		// waiting branch below applies instead.
		if (productsLeft==null) {
			// the paywall has not been set up: fail with an internal error
			debugLog("TAPaywallDebug ta_validateContent productsLeft == null so returning failed validation");
			ACIEntry.put("status", Status.INTERNAL_ERROR);
			Map<String, JSONObject> valStatus= validateStatuses.get(app_id);
			if (valStatus==null) valStatus= new HashMap<String, JSONObject>();
			valStatus.put(ACI, ACIEntry);
			validateStatuses.put(app_id, valStatus);
			
			if (callbacks != null && enablePaywall) callbacks.ta_onValidationError(Status.INTERNAL_ERROR, app_id, ACI, callbackParameters);
			return Status.INTERNAL_ERROR;
		}
		// Unboxes the stored status, so ta_initPaywall must have recorded one for this app_id.
		if (initStatuses.get(app_id)==Status.WAITING_FOR_SERVER_RESPONSE){
			// initializing phase
			debugLog("TAPaywallDebug ta_validateContent 14");
			// In non-strict mode the content is granted without a server request and without
			// touching any counter.
			if (!strictMode){
				// if not in strict mode, validation is always successful during initialization phase
				debugLog("TAPaywallDebug ta_validateContent 15");
				ACIEntry.put("status", Status.VALIDATION_SUCCESS);
				Map<String, JSONObject> valStatus= validateStatuses.get(app_id);
				if (valStatus==null) valStatus= new HashMap<String, JSONObject>();
				valStatus.put(ACI, ACIEntry);
				validateStatuses.put(app_id, valStatus);
				if (callbacks!=null && enablePaywall) callbacks.ta_onValidationSuccess(app_id, ACI, callbackParameters);
			}
			else{
				// in strict mode, validation fails during initialization phase
				debugLog("TAPaywallDebug ta_validateContent 16");
				ACIEntry.put("status", Status.INTERNAL_ERROR);
				Map<String, JSONObject> valStatus= validateStatuses.get(app_id);
				if (valStatus==null) valStatus= new HashMap<String, JSONObject>();
				valStatus.put(ACI, ACIEntry);
				validateStatuses.put(app_id, valStatus);
				if (callbacks!=null && enablePaywall) callbacks.ta_onValidationError(Status.INTERNAL_ERROR, app_id, ACI, callbackParameters);
			}
		}
		else
		{
			// paywall is initialized
			debugLog("TAPaywallDebug ta_validateContent 1");
			// paywall disabled: validate anyway
			if (disablePaywall==true){
				// disablePaywall grants every ACI for every app_id, because the flag is shared by
				// the whole instance.
				debugLog("TAPaywallDebug ta_validateContent 3");
				ACIEntry.put("status", Status.VALIDATION_SUCCESS);
				Map<String, JSONObject> valStatus= validateStatuses.get(app_id);
				if (valStatus==null) valStatus= new HashMap<String, JSONObject>();
				valStatus.put(ACI, ACIEntry);
				validateStatuses.put(app_id, valStatus);
				if (callbacks!=null && enablePaywall) callbacks.ta_onValidationSuccess(app_id,ACI, callbackParameters);
				return Status.VALIDATION_SUCCESS;
			}
		
			// content previously accessed, don't resubmit to server
			if (accessedProducts!= null){
				// Exact string comparison against decoded ACIs. A repeat view within the one-day
				// window never reaches the server or the counters.
				debugLog("TAPaywallDebug ta_validateContent 2 ACI="+ACI);
				boolean isProductAlreadyAccessed= false;
				// Linear scan of the list.
				for (int i = 0; i < accessedProducts.length(); i++) {
					debugLog("TAPaywallDebug ta_validateContent 2.1 product="+accessedProducts.get(i)+" ACI="+ACI);
				    if (accessedProducts.get(i).equals(ACI)) {
				    	debugLog("TAPaywallDebug ta_validateContent 2.2 product is already accessed");
				        isProductAlreadyAccessed=true;
				        break;
				    }
				}
				if (isProductAlreadyAccessed) {
					// don't decrement anything, as content is already accessed
					debugLog("TAPaywallDebug ta_validateContent 3");
					ACIEntry.put("status", Status.VALIDATION_SUCCESS);
					Map<String, JSONObject> valStatus= validateStatuses.get(app_id);
					if (valStatus==null) valStatus= new HashMap<String, JSONObject>();
					valStatus.put(ACI, ACIEntry);
					validateStatuses.put(app_id, valStatus);
					if (callbacks!=null && enablePaywall) callbacks.ta_onValidationSuccess(app_id, ACI, callbackParameters);
					return Status.VALIDATION_SUCCESS;
				}
			}
			else {
				// An empty list is stored in memory so that ta_receiveValidation has something to
				// append the ACI to.
				accessedProducts= new JSONArray();
				accessedProductsLists.put(app_id, accessedProducts);
				debugLog("TAPaywallDebug ta_validateContent 4");
			}
	
			// try to associate ACI to a product type
			debugLog("TAPaywallDebug ta_validateContent 5");
			
			// products_rules.rules and free_product_type are required config keys; if either is
			// missing, JSONException propagates to the caller.
			JSONArray rules = configJSON.getJSONObject("products_rules").getJSONArray("rules");
			
			// Falls back to the config's default_product_type when no rule matches.
			String productType= ta_getProductType(ACI, rules, app_id);
			if (productType == null) productType= "";
			debugLog("TAPaywallDebug ta_validateContent 6 productType="+((productType==null)?"null":productType));

			// Every type other than the free one goes to the server, the default product type
			// included.
			if (!productType.equals(configJSON.getString("free_product_type"))){
					// paid content: ask the server for validation
					debugLog("TAPaywallDebug ta_validateContent 7");
					
					debugLog("TAPaywallDebug ta_validateContent8 productsLeft="+productsLeft.toString()+" userLogin="+(userLogins.get(app_id)==null?"null":userLogins.get(app_id).toString()));
					// Only the ACI is URL-encoded, and the mac is computed over this encoded text.
					// Example: ACI "a b" appears as "ACI=a+b".
					String urlParams = "ta_MACHINE_ID=" + MACHINE_ID + "&ACI=" + URLEncoder.encode(ACI) + "&productType=" + productType;
					// Unlike ta_validateUser, a missing sessionString here throws JSONException to
					// the caller instead of sending an empty mac.
					String mac = md5(md5(urlParams)+ configJSONs.get(app_id).get("sessionString"));
					urlParams += "&mac="+mac;

					String url= SERVER_BASE_URL+app_id+"/"+INCLUDE_PAGE+ "?service=validate&"+urlParams;
					
					debugLog("TAPaywallDebug ta_validateContent 9 url="+url);

					// The entry is stored as waiting before the request, so the reply handler can
					// find its flags.
					ACIEntry.put("status", Status.WAITING_FOR_SERVER_RESPONSE);
					Map<String, JSONObject> valStatus= validateStatuses.get(app_id);
					if (valStatus==null) valStatus= new HashMap<String, JSONObject>();
					valStatus.put(ACI, ACIEntry);
					validateStatuses.put(app_id, valStatus);
					
					// not strict mode: call server asynchronously
					if (!strictMode){
						// Non-strict mode returns WAITING_FOR_SERVER_RESPONSE; the reply updates
						// the entry and fires the callbacks later.
						debugLog("TAPaywallDebug ta_validateContent 10");
						// prepare async validation request
						TaMeteredPaywallHttpRequest validationJSONRequest= new TaMeteredPaywallHttpRequest(1);
						// perform asynch http service
						validationJSONRequest.getJSONAsynchronouslyFromUrl(url);
					}
					// strict mode: wait for server, then validate
					else {
						// Strict mode blocks until the reply and processes it inline, so the value
						// returned below is the status the handler wrote.
						debugLog("TAPaywallDebug ta_validateContent 13");
						TaMeteredPaywallHttpRequest validationJSONRequest= new TaMeteredPaywallHttpRequest(1);
						// perform sync call
						JSONObject validationJSON=validationJSONRequest.getJSONSynchronouslyFromUrl(url);
						ta_receiveValidation(validationJSON, ACI, callbackParameters);
					} 
			}
			else {
				// accessing a free page; always successful validation
				debugLog("TAPaywallDebug ta_validateContent 14");
				ACIEntry.put("status", Status.VALIDATION_SUCCESS);
				Map<String, JSONObject> valStatus= validateStatuses.get(app_id);
				if (valStatus==null) valStatus= new HashMap<String, JSONObject>();
				valStatus.put(ACI, ACIEntry);
				validateStatuses.put(app_id, valStatus);
				if (callbacks!=null && enablePaywall) callbacks.ta_onValidationSuccess(app_id, ACI, callbackParameters);
			}
		}
		// The result is read back from the stored entry rather than from a local variable, so it
		// reflects whatever ta_receiveValidation wrote in strict mode.
		debugLog("TAPaywallDebug ta_validateContent 17 returning "+validateStatuses.get(app_id).get(ACI).getInt("status"));
		return validateStatuses.get(app_id).get(ACI).getInt("status");

	}
	
	/**
	 * Handles a validate reply and updates the accessed list, the counters, popups, the ACI entry
	 * and the callbacks. ACI_param is used only when the reply itself is null.
	 */
	void ta_receiveValidation(JSONObject validation, String ACI_param, String[] callbackParameters) throws JSONException{
		String ACI;
		String app_id;
		int status;
		
		debugLog ("TAPaywallDebug ta_receiveValidation 0 validation="+((validation==null)?"null":validation.toString()));
		// A null reply reports INTERNAL_ERROR with the field app_id. A reply without "ACI" makes
		// getString throw JSONException to the caller instead.
		if (validation==null||validation.getString("ACI")==null) {
			// There has been an error on the validation call
			debugLog ("TAPaywallDebug ta_receiveValidation 0.1 validation==null, returning with no action");
			if (callbacks != null && enablePaywall) callbacks.ta_onValidationError(Status.INTERNAL_ERROR, this.app_id, ACI_param, callbackParameters);
			
		}
		else{
			// app_id and ACI come from the reply, not from the caller; the ACI is decoded to match
			// the keys ta_validateContent stored.
			app_id = validation.getString("app_id");
			ACI= (URLDecoder.decode(validation.getString("ACI")));
	

			JSONObject configJSON= configJSONs.get(app_id);
			JSONArray accessedProducts= accessedProductsLists.get(app_id);
			JSONObject productsLeft= productsLeftCounters.get(app_id);
			JSONObject userLogin= userLogins.get(app_id);
			
			// Defaults used when no entry exists for this ACI: non-strict, and the paywall popup
			// may be shown.
			boolean strictMode=false;
			boolean eventuallyLoginScreen=true;
			try{
				if (validateStatuses.containsKey(app_id) && validateStatuses.get(app_id).containsKey(ACI)){
					debugLog("TAPaywallDebug ta_receiveValidation 6.1 ACI="+validateStatuses.get(app_id).get(ACI).toString());
					if (validateStatuses.get(app_id).get(ACI).has("login_screen")){
						debugLog("TAPaywallDebug ta_receiveValidation 6.2");
						eventuallyLoginScreen= validateStatuses.get(app_id).get(ACI).getBoolean("login_screen");
					}
					if (validateStatuses.get(app_id).get(ACI).has("strict_mode")){
						debugLog("TAPaywallDebug ta_receiveValidation 6.2");
						strictMode= validateStatuses.get(app_id).get(ACI).getBoolean("strict_mode");
					}
	
				}
			} catch (Exception e){
				debugLog("TAPaywallDebug ta_receiveValidation 6.3 exception when checking login screen");
			}

			// The existing entry is reused so that its stored flags survive when its status is
			// overwritten.
			JSONObject ACIEntry = validateStatuses.get(app_id).get(ACI);
			if (ACIEntry==null) {ACIEntry= new JSONObject();}
			
			if (accessedProducts==null) {accessedProducts=new JSONArray();}
				
			if (productsLeft==null) {productsLeft=new JSONObject();}
				
			try {
				debugLog("TAPaywallDebug ta_receiveValidation 1");
				// Same envelope as the other replies; a missing error block means INTERNAL_ERROR.
				status=validation.getJSONObject("error").getInt("status");
				debugLog("TAPaywallDebug ta_receiveValidation 1.1");
			} catch (JSONException e) {
				debugLog("TAPaywallDebug ta_receiveValidation 1.2");
				// internal error
				status= Status.INTERNAL_ERROR;
				e.printStackTrace();
			}
			// the server reports no error with status 0
			if (status==0){
				debugLog("TAPaywallDebug ta_receiveValidation 2");

				// outcome.productsLeft is read as text and can be "unlimited", "null" or a number.
				String productType= validation.getJSONObject("outcome").getString("productType");
				String prodsLeft=validation.getJSONObject("outcome").getString("productsLeft");

				// CASE: unlimited free content
				if (prodsLeft.equals("unlimited")) {
					accessedProducts.put(ACI);
					accessedProductsLists.put(app_id, accessedProducts);
					ta_storeAccessedProducts(app_id, accessedProducts);
					ACIEntry.put("status", Status.VALIDATION_SUCCESS);
					String[] callbackParams=null;
					try{
						if (validateCallbackParameters.containsKey(app_id))
							callbackParams=validateCallbackParameters.get(app_id).get(ACI);
					} catch (Exception e){
						e.printStackTrace();
					}
					if (callbacks != null && enablePaywall) callbacks.ta_onValidationSuccess(app_id, ACI, callbackParams);
					Map<String, JSONObject> valStatus= validateStatuses.get(app_id);
					if (valStatus==null) valStatus= new HashMap<String, JSONObject>();
					valStatus.put(ACI, ACIEntry);
					validateStatuses.put(app_id, valStatus);
	
				} else {
	
					// CASE: limited content
	
					int left = -1;
					// A JSON null reads as the text "null" through getString, so left stays -1 and
					// the request falls into the limits-exceeded branch.
					if (!validation.getJSONObject("outcome").getString("productsLeft").equals("null"))
				 	{
						debugLog("TAPaywallDebug ta_receiveValidation 2.99");
						// getInt also accepts a numeric string, e.g. "7" gives 7.
						left = validation.getJSONObject("outcome").getInt("productsLeft");
					}
	
					// left is the count remaining after this view, so 0 still grants the content:
					// it was the last allowed view.
					if (left >= 0) {
						debugLog("TAPaywallDebug ta_receiveValidation 3");
						// content accessible: remember it as accessed
						accessedProducts.put(ACI);
						accessedProductsLists.put(app_id, accessedProducts);
						
						ta_storeAccessedProducts(app_id,accessedProducts);
						
						// The bucket is chosen by the user's subscription, falling back to the
						// UNREGISTERED bucket and then to a new empty object.
						String userSubscription= "UNREGISTERED";
						try{
							debugLog("TAPaywallDebug ta_receiveValidation 3.1 userLogin="+((userLogin==null)?"null":userLogin.toString()));
							if (userLogin!=null)
								userSubscription= userLogin.getString("subscription");
						}catch (Exception e){
							// ignore exception and keep userSubscription set as UNREGISTERED
							debugLog("TAPaywallDebug ta_receiveValidation 3.2");
							e.printStackTrace();
							userSubscription= "UNREGISTERED";
						}
						if (userSubscription==null || userSubscription.equals("")) {userSubscription="UNREGISTERED"; debugLog("TAPaywallDebug ta_receiveValidation 3.3");}
						JSONObject prodLeft;
						try {
							debugLog("TAPaywallDebug ta_receiveValidation 3.4 userSubscription="+userSubscription);
							prodLeft = productsLeft.getJSONObject(userSubscription);
						} catch (JSONException e) {
							debugLog("TAPaywallDebug ta_receiveValidation 3.5");
							e.printStackTrace();
							try {
								debugLog("TAPaywallDebug ta_receiveValidation 3.6");
								prodLeft= productsLeft.getJSONObject("UNREGISTERED");
							} catch (JSONException j) {
								j.printStackTrace();
								debugLog("TAPaywallDebug ta_receiveValidation 3.7");
								prodLeft= new JSONObject();
							}
						}
						if (prodLeft==null) {
							debugLog("TAPaywall ta_receiveValidation 3.8");
							prodLeft = new JSONObject();
						}
						debugLog("TAPaywall ta_receiveValidation 3.9");
						// The server's count replaces the local one for this product type; local
						// counters mirror the server and are never decremented here.
						prodLeft.put(productType, left);
						// store to JSON
						productsLeft.put(userSubscription, prodLeft);

						// store to memory
						productsLeftCounters.put(app_id, productsLeft);
						
						// Persisted before the threshold reads below, so a config missing those
						// keys still leaves the counter saved, though no success callback fires.
						ta_storeProductsLeft(app_id,productsLeft);
	
						// Display first or latest products left popup
						int maximum_threshold_per_type;

						// The maximum comes from config[subscription][productType] and
						// min_threshold from config[productType]; either lookup throws
						// JSONException to the caller when the key is missing.
						maximum_threshold_per_type= configJSON.getJSONObject(userSubscription).getInt(productType);
						
						JSONObject productTypeThresholds= configJSON.getJSONObject(productType);
						// Example with max 10 and min_threshold 3: left 9 shows the first popup;
						// left 2, 1 or 0 shows the latest popup; left 5 shows none. The
						// first-popup test wins when both hold.
						int minThresholdPerType= productTypeThresholds.getInt("min_threshold");
	
						// Reason for "+1": we use productsLeft AFTER
						// this request
						// Example: if max threshold is 30, after the
						// 1st request, productsLeft is 30-1=29
						if ((showFirstProductsLeftPopup)
								&& (left + 1 == maximum_threshold_per_type)) {
							debugLog("TAPaywallDebug ta_receiveValidation 4");
							Hashtable<String, String> params= new Hashtable<String, String>();
							params.put("app_id", app_id);
							params.put("ACI", ACI);
							params.put("productsLeft", Integer.toString(left));
							// The user is added to the popup query only if the login has a "user"
							// key.
							if (userLogin!=null)
								if (userLogin.has("user")) 
									params.put("user", userLogin.getString("user"));
							if (enablePaywall) ta_intentPaywallPopup(TA_POPUP_TYPE_PRODUCTS_LEFT, params);
						} else if ((showLatestProductsLeftPopup)
								&& (left < minThresholdPerType )) {
							debugLog("TAPaywallDebug ta_receiveValidation 5");
							Hashtable<String, String> params= new Hashtable<String, String>();
							params.put("app_id", app_id);
							params.put("ACI", ACI);
							params.put("productsLeft", Integer.toString(left));
							if (userLogin!=null)
								if (userLogin.has("user")) 
									params.put("user", userLogin.getString("user"));
							if (enablePaywall) ta_intentPaywallPopup(TA_POPUP_TYPE_PRODUCTS_LEFT, params);
						}
						ACIEntry.put("status", Status.VALIDATION_SUCCESS);
						String[] callbackParams=null;
						try{
							if (validateCallbackParameters.containsKey(app_id))
								callbackParams=validateCallbackParameters.get(app_id).get(ACI);
						} catch (Exception e){
							e.printStackTrace();
						}
						if (callbacks!=null && enablePaywall) callbacks.ta_onValidationSuccess(app_id, ACI, callbackParams);
						Map<String, JSONObject> valStatus= validateStatuses.get(app_id);
						if (valStatus==null) valStatus= new HashMap<String, JSONObject>();
						valStatus.put(ACI, ACIEntry);
						validateStatuses.put(app_id, valStatus);
						
					} else {
						debugLog("TAPaywallDebug ta_receiveValidation 6");
						// Limits exceeded - force logging-in
						// & notify error
						if (eventuallyLoginScreen){
							debugLog("TAPaywallDebug ta_receiveValidation 7");
							
								if (showPaywall){
									debugLog("TAPaywallDebug ta_receiveValidation 8");
									Hashtable<String, String> params= new Hashtable<String, String>();
									params.put("app_id", app_id);
									params.put("ACI", ACI);
									if (userLogin.has("user")) 
										params.put("user", userLogin.getString("user"));
	
									if (enablePaywall) ta_intentPaywallPopup(TA_POPUP_TYPE_PAYWALL, params);
								}
							}
						debugLog("TAPaywallDebug ta_receiveValidation 9");
						// The fail status is stored before the callback runs, so a status read
						// inside the callback already sees VALIDATION_FAIL.
						ACIEntry.put("status", Status.VALIDATION_FAIL);
						Map<String, JSONObject> valStatus= validateStatuses.get(app_id);
						if (valStatus==null) valStatus= new HashMap<String, JSONObject>();
						valStatus.put(ACI, ACIEntry);
						validateStatuses.put(app_id, valStatus);
						String[] callbackParams= null;
						try{
							if (validateCallbackParameters.containsKey(app_id))
								callbackParams=validateCallbackParameters.get(app_id).get(ACI);
						} catch(Exception e){
							e.printStackTrace();
						}
						if (callbacks!=null && enablePaywall) callbacks.ta_onValidationFail(app_id, ACI, callbackParams);
						debugLog("TAPaywallDebug ta_receiveValidation 10");
					}
				}
			}
			
			else {
				// there has been an error (status is < 0)
				debugLog("TAPaywallDebug ta_receiveValidation 11 status="+status);
				int validateStatus;
				// Known error codes are kept as they are; any other value becomes INTERNAL_ERROR.
				switch (status) {
				case Status.INTERNAL_ERROR:
			        // Server error
					validateStatus= Status.INTERNAL_ERROR;
					break;
				case Status.CONNECTION_ERROR:
					// Connection error
					validateStatus= Status.CONNECTION_ERROR;		
					break;
				case Status.WRONG_APP_ID:
					validateStatus= Status.WRONG_APP_ID;
					break;
				case Status.WRONG_ACI:
					validateStatus= Status.WRONG_ACI;
					break;
				case Status.SESSION_EXPIRED:
					// session expired: the paywall is reset and the content validated again
					validateStatus= Status.SESSION_EXPIRED;
					break;
				default:
					// internal error (should never happen)
					validateStatus= Status.INTERNAL_ERROR;
					break;
				}
				// SESSION_EXPIRED resets synchronously and validates again with the stored flags,
				// instead of reporting an error. The new validation writes the entry and fires the
				// callbacks.
				if (validateStatus==Status.SESSION_EXPIRED){
					debugLog("TAPaywall ta_receiveValidation 12");
					ta_resetPaywall(app_id);
					// null parameters keep the ones already stored for this ACI, since
					// ta_validateContent stores only non-null ones.
					ta_validateContent(app_id, ACI, strictMode, eventuallyLoginScreen, null);
					debugLog("TAPaywall ta_receiveValidation 12.1");
				} else
				{
					debugLog("TAPaywall ta_receiveValidation 13");
					ACIEntry.put("status", validateStatus);
					Map<String, JSONObject> valStatus= validateStatuses.get(app_id);
					if (valStatus==null) valStatus= new HashMap<String, JSONObject>();
					valStatus.put(ACI, ACIEntry);
					validateStatuses.put(app_id, valStatus);
					String[] callbackParams;
					try{
						// If no parameters were stored for this app_id, the NullPointerException
						// is caught and the callback receives null.
						callbackParams=validateCallbackParameters.get(app_id).get(ACI);
					}catch (Exception e){
						e.printStackTrace();
						callbackParams=null;
					}
					
					if (callbacks != null && enablePaywall) callbacks.ta_onValidationError(validateStatus, app_id, ACI, callbackParams);
					debugLog("TAPaywall ta_receiveValidation 14");
				}
				debugLog("TAPaywallDebug ta_receiveValidation 15");
			}
			debugLog("TAPaywallDebug ta_receiveValidation 16");
		}
		return;
	}
	

	
	
	//  method for logging out
	public int ta_logout(String app_id, boolean verboseLogout, String[] callbackParameters) {
		// Returns USER_NOT_LOGGED, 0, or WAITING_FOR_SERVER_RESPONSE after starting a server
		// logout, depending on the stored login, disablePaywall and verboseLogout.
		String user= null;
		JSONObject userLogin;
		
		debugLog("TAPaywall ta_logout app_id="+app_id+" verboseLogout="+verboseLogout);
		// Only non-null parameters replace the stored ones, which are later passed to the logout
		// callbacks.
		if (callbackParameters!=null) logoutCallbackParameters.put(app_id, callbackParameters);
		try{
			userLogin=userLogins.get(app_id);
			// A missing "subscription" key throws JSONException, which is only logged, and the
			// check continues with the user name below.
			String subs= userLogin.getString("subscription");
			if (subs!= null && subs.equals("UNREGISTERED")) {
				logoutStatuses.put(app_id, Status.USER_NOT_LOGGED);
				String[] callbackParams;
				try{
					callbackParams= logoutCallbackParameters.get(app_id);
				} catch (Exception e){
					e.printStackTrace();
					callbackParams=null;
				}
				if (callbacks != null && enablePaywall) callbacks.ta_onLogoutError(Status.USER_NOT_LOGGED, app_id, callbackParams);
				return Status.USER_NOT_LOGGED;
			}
		} catch (JSONException e1){
			e1.printStackTrace();
		}	
		
		try{
			userLogin=userLogins.get(app_id);
			// getString throws when "user" is missing, leaving user null and leading to
			// USER_NOT_LOGGED.
			user= userLogin.getString("user");
		} catch (JSONException e){
			e.printStackTrace();
		}
		
			// This branch does not return; the USER_NOT_LOGGED value just stored is returned at
			// the end.
			if (user==null){
				// no user name is stored: the user is not logged in
				logoutStatuses.put(app_id, Status.USER_NOT_LOGGED);
				String[] callbackParams;
				try{
					callbackParams= logoutCallbackParameters.get(app_id);
				} catch (Exception e){
					e.printStackTrace();
					callbackParams=null;
				}
				if (callbacks != null && enablePaywall) callbacks.ta_onLogoutError(Status.USER_NOT_LOGGED, app_id, callbackParams);
			}
			else {
	
			// With the paywall disabled nothing is sent, status 0 is stored, and it is reported
			// through ta_onLogoutError.
			if (disablePaywall){
				// if paywall is disabled, don't actually perform a logout
				logoutStatuses.put(app_id, 0);
				String[] callbackParams;
				try{
					callbackParams= logoutCallbackParameters.get(app_id);
				} catch (Exception e){
					e.printStackTrace();
					callbackParams=null;
				}
				if (callbacks != null && enablePaywall) callbacks.ta_onLogoutError(0, app_id, callbackParams);
				return 0;
			}
			else if (verboseLogout){
				// launch the user profile popup
				Hashtable<String, String> params= new Hashtable<String, String>();
				// Verbose mode only opens the user-profile popup; no server request is made here
				// and the stored status is 0.
				params.put("user", user);
				params.put("app_id", app_id);
				if (enablePaywall) ta_intentPaywallPopup(TA_POPUP_TYPE_USER_PROFILE, params);

				logoutStatuses.put(app_id, 0);
			}
			else {
			// Silent mode signs and sends the logout request; the stored status becomes
			// WAITING_FOR_SERVER_RESPONSE.
			Hashtable<String, String> params= new Hashtable<String, String>();
			params.put("app_id", app_id);
			params.put("user", user);
			ta_autoLogout(params);
			}
		}
		// Read back from the map, so it reports what the chosen branch stored.
		return logoutStatuses.get(app_id);
	}

	/**
	 * Returns true only when both "user" and "password" are stored for app_id, and then opens the
	 * login form popup without parameters.
	 */
	private boolean ta_autoLogin(String app_id) {
		JSONObject userLogin= userLogins.get(app_id);
		boolean autologged= false;
		String username= null;
		String password= null;
		if (userLogin!=null) {
			try {
				if (userLogin.has("user"))
					username= userLogin.getString("user");
				if (userLogin.has("password"))
					password= userLogin.getString("password");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		// An empty stored password still counts here, because only the presence of the key is
		// checked.
		if (username!=null && password!=null){
			// a login already exists: show the login form for autologin
		    if (enablePaywall) ta_intentPaywallPopup(TA_POPUP_TYPE_LOGIN_FORM, null);
			// true is returned even when enablePaywall is off and no popup was launched.
			autologged= true;
		}
		else {
			autologged= false;
		}
		return autologged;
	}

	
	
	public void ta_autoLogout(Hashtable<String, String> params){
		String app_id= params.get("app_id");
		String user= params.get("user");
		String ACI= params.get("ACI");
	
		if (app_id==null) app_id="";
		if (user==null) user= "";
						
		// The user name is inserted as is, without URL encoding, both in the query and in the
		// signed text.
		String urlParams = "ta_MACHINE_ID="+MACHINE_ID+"&user="+user;
		// The optional ACI is appended before signing, so it is part of the mac.
		if (ACI!=null) {urlParams+="&ACI="+ACI;}
		String mac;
		try {
			// A missing sessionString gives an empty mac.
			mac= md5(md5(urlParams)+configJSONs.get(app_id).get("sessionString"));
			
		} catch (JSONException e) {
			e.printStackTrace();
			mac="";
		}
		urlParams += "&mac="+mac;
		// service=logout; the reply is handled by ta_receiveLogoutConfirmation.
		String url= SERVER_BASE_URL+app_id+"/"+INCLUDE_PAGE+ "?service=logout&"+urlParams;		
		

		// prepare async logout request
		TaMeteredPaywallHttpRequest logoutJSONRequest= new TaMeteredPaywallHttpRequest(3);
		// perform async call
		logoutJSONRequest.getJSONAsynchronouslyFromUrl(url);
		// store 0 (waiting for server response) in status
		logoutStatuses.put(app_id, Status.WAITING_FOR_SERVER_RESPONSE);

	}
	
	//  asynchronous method for receiving response from server
	void ta_receiveLogoutConfirmation(JSONObject logout) throws JSONException{
		// Handles a logout reply: on success it clears the login and may re-validate an ACI; on
		// error it records the status and may reset the session.
		int status;
		
		// A reply without app_id throws JSONException before any status is stored.
		String app_id =logout.getString("app_id");
		status=Status.INTERNAL_ERROR;
		String ACI;
		try {
			debugLog("TAPaywallDebug ta_receiveLogoutConfirmation 0");
			// Same envelope as the other replies; a missing error block means INTERNAL_ERROR.
			status=logout.getJSONObject("error").getInt("status");
			debugLog("TAPaywallDebug ta_receiveLogoutConfirmation 0.1");
		} catch (JSONException e) {
			debugLog("TAPaywallDebug ta_receiveLogoutConfirmation 0.2");
			// internal error
			status= Status.INTERNAL_ERROR;
			e.printStackTrace();
		}
		// the server reports no error with status 0
		if (status==0){	
			
			debugLog("TAPaywallDebug ta_receiveLogoutConfirmation 1");
			// logout user
			JSONObject userLogin= new JSONObject();				
			// The new login has no "user", "password" or "subscription" key. Readers that catch
			// the missing subscription fall back to UNREGISTERED, and a second ta_logout reports
			// USER_NOT_LOGGED because getString("user") fails.
			userLogin.put("profile", "UNREGISTERED");
			userLogins.put(app_id, userLogin);
			
			// store into shared prefs
			ta_storeUserLogin(app_id,userLogin);
			
			// store success into status
			logoutStatuses.put(app_id, Status.SUCCESS);
			String[] callbackParams;
			try{
				callbackParams= logoutCallbackParameters.get(app_id);
			}catch (Exception e){
				e.printStackTrace();
				callbackParams=null;
			}
			
			if (callbacks != null && enablePaywall) callbacks.ta_onLogoutSuccess(app_id, callbackParams);
			
			// Destroy paywall popups if present
			this.killPaywallPopup();
						
			// killPaywallPopup has just run; it does not check enablePaywall. Only replies that
			// echo an ACI lead to a re-validation.
			if (logout.has("ACI")){
				ACI=logout.getString("ACI");
				if (ACI!=null) ACI= URLDecoder.decode(ACI);
				JSONArray accessedProducts= accessedProductsLists.get(app_id);
				// Substring test on the serialised list, so an ACI contained in a longer stored
				// ACI counts as accessed; e.g. "news/1" is found inside "news/12".
				if (!accessedProducts.toString().contains(ACI)){
					// validate this ACI again, with its stored strictMode and eventuallyLoginScreen
					boolean strictMode=false;
					boolean eventuallyLoginScreen=true;
					try{
						if (validateStatuses.containsKey(app_id) && validateStatuses.get(app_id).containsKey(ACI)){
							debugLog("TAPaywallDebug ta_userLoggedIn 3.1 ACI="+validateStatuses.get(app_id).get(ACI).toString());
							if (validateStatuses.get(app_id).get(ACI).has("login_screen")){
								debugLog("TAPaywallDebug ta_userLoggedIn 3.2");
								eventuallyLoginScreen= validateStatuses.get(app_id).get(ACI).getBoolean("login_screen");
							}
							if (validateStatuses.get(app_id).get(ACI).has("strict_mode")){
								debugLog("TAPaywallDebug ta_userLoggedIn 3.3");
								strictMode= validateStatuses.get(app_id).get(ACI).getBoolean("strict_mode");
							}
						}
					} catch (Exception e){
						debugLog("TAPaywallDebug ta_userLoggedIn 3.4 exception when checking login screen and strict mode");
					}
					String[] validationCallbackParams=null;
					try{
						if (validateCallbackParameters.containsKey(app_id)){
							validationCallbackParams= validateCallbackParameters.get(app_id).get(ACI);
						}
					} catch (Exception e){
						e.printStackTrace();
					}
					try {
						// Re-validates with the flags and callback parameters stored for this ACI.
						ta_validateContent(app_id, ACI, strictMode, eventuallyLoginScreen, validationCallbackParams);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		
		}
		// Handle error cases
		else {
			debugLog("TAPaywallDebug ta_receiveLogoutConfirmation 2 status="+status);
			switch (status) {
			case Status.CONNECTION_ERROR:
				// connection error
				logoutStatuses.put(app_id, Status.CONNECTION_ERROR);
				break;
			case Status.SESSION_EXPIRED:
				// reset the paywall, then show the user profile and clear the last success time
				logoutStatuses.put(app_id, Status.SESSION_EXPIRED);
				// Synchronous reset, then a verbose logout, which stores status 0 over
				// SESSION_EXPIRED when a user name is still stored.
				ta_resetPaywall(app_id);
				ta_logout(app_id, true, logoutCallbackParameters.get(app_id));
				// Writes LastSuccess = 0 in the "enter2" preferences, the counterpart of the
				// timestamps written on successful login. MainActivity.getInstance() must be
				// non-null.
				SharedPreferences prefs = MainActivity.getInstance().getSharedPreferences(
					      "enter2", 0); // 0 - for private mode
				long unixTimeLastPaywallSuccess= 0;
				prefs.edit().putLong("LastSuccess", unixTimeLastPaywallSuccess).commit();
				break;
			case Status.USER_NOT_LOGGED:
				logoutStatuses.put(app_id, Status.USER_NOT_LOGGED);
				break;
			case Status.WRONG_APP_ID:
				logoutStatuses.put(app_id, Status.WRONG_APP_ID);
				break;
			default:
				// internal server error
				logoutStatuses.put(app_id, Status.INTERNAL_ERROR);
				break;
			}
			String[] callbackParams;
			try{
				callbackParams= logoutCallbackParameters.get(app_id);
			}catch (Exception e){
				e.printStackTrace();
				callbackParams=null;
			}
			// The callback receives the raw server status, not the value stored above.
			if (callbacks!=null && enablePaywall) callbacks.ta_onLogoutError(status, app_id, callbackParams);
		}		
	}

	/**
	 * Returns the live map, so callers that change it change the instance's logins.
	 */
	public Map<String, JSONObject> getTaUserLogin(){
		return userLogins;
	}
	
	/**
	 * Merges the user name and the "pwd" value into the existing login, keeping its subscription,
	 * and persists the result. Missing values are stored as "".
	 */
	public void ta_rememberUser(Hashtable<String, String> params){
		
		String app_id =params.get("app_id");
		String user = params.get("user");
		String password =params.get("pwd");

		try {
			if (app_id==null) app_id="";
			if (user==null) user= "";
			if (password==null) password="";
			
			debugLog("TAPaywallDebug ta_rememberUser 0 user="+user+" app_id="+app_id);
			
			JSONObject userLogin= userLogins.get(app_id);
			if (userLogin==null) {userLogin= new JSONObject();}
				userLogin.put("user", user);
				// An empty password is stored as a present key, so ta_autoLogin treats it as saved
				// while ta_getLoginInfo does not.
				userLogin.put("password", password);
			
			debugLog("TAPaywallDebug ta_rememberUser 1 userLogin="+((userLogin==null)?"null":userLogin.toString()));
				userLogins.put(app_id, userLogin);
				ta_storeUserLogin(app_id,userLogin);
			
			debugLog("TAPaywallDebug ta_rememberUser 2");	
		} catch (JSONException e){
			debugLog("TAPaywall exception in ta_rememberUser");
			e.printStackTrace();
		}
		
			
	}
	
	// returns a javascript call passing the stored credentials, or "" if none are stored
	public String ta_getLoginInfo(String app_id){
		// Returns "" unless both a non-empty user and password are stored; otherwise returns a
		// javascript: call carrying them and records the time.
		String usr="";
		String pwd="";
		
		debugLog("TAPaywalLDebug ta_getLoginInfo app_id="+app_id);
		String callbackScript= "";
		try{
			debugLog("TAPaywallDebug ta_getLoginInfo 1");
			if (app_id !=null && app_id !="") {
				debugLog("TAPaywallDebug ta_getLoginInfo 2");
				JSONObject userLogin=userLogins.get(app_id);
				debugLog("TAPaywallDebug ta_getLoginInfo 2 userLogin="+((userLogin==null)?"null":userLogin.toString()));
				// Both keys must exist; otherwise usr and pwd stay "".
				if (userLogin!=null && userLogin.has("user") && userLogin.has("password")){
					usr= userLogin.getString("user");
					pwd= userLogin.getString("password");
				}
				if (usr==null) usr="";
				if (pwd==null) pwd="";
				
				debugLog("TAPaywallDebug ta_getLoginInfo 3");
			}
		}
		
		catch (JSONException e){
			debugLog("TAPaywallDebug ta_getLoginInfo JSONException");
			usr="";
			pwd="";
			e.printStackTrace();
		}
		// Both values must be non-empty. The LastSuccess timestamp is written before the script is
		// built.
		if (!usr.equals("") && !pwd.equals("")){

			 SharedPreferences prefs = MainActivity.getInstance().getSharedPreferences(
				      "enter2", 0); // 0 - for private mode
				    // Seconds since the epoch: e.g. 12,345,678 ms is stored as 12,345.
				    long unixTimeLastPaywallSuccess= System.currentTimeMillis()/1000L;
				    prefs.edit().putLong("LastSuccess", unixTimeLastPaywallSuccess).commit();
				    
			// escape the credentials for the single-quoted javascript strings
			String safeUsr= usr.replace("\\", "\\\\").replace("'", "\\'");
			String safePwd= pwd.replace("\\", "\\\\").replace("'", "\\'");
			// Backslashes are doubled first so the backslash added before a quote is not doubled
			// again. Example: O'Brien becomes O\'Brien, and a\'b becomes a\\\'b.
			callbackScript="javascript: ta_getUserInfo('"+safeUsr+"','"+safePwd+"');";
		}
		return callbackScript;
	}
	


	
	/**
	 * Records a successful login reported with user, user_subscription, app_id and an optional
	 * ACI, then re-validates that ACI if it is not already accessed.
	 */
	public void ta_userLoggedIn(Hashtable<String, String> params){
		debugLog("TAPaywallDebug ta_userLoggedIn 0");
		String user = params.get("user");
		String user_subscription=params.get("user_subscription");
		// following could be null if there's nothing to validate
		String ACI = params.get("ACI");
		// A null ACI means there is nothing to re-validate.
		if (ACI!=null) ACI= URLDecoder.decode(ACI);
		String app_id =params.get("app_id");
		if (user==null) user= "";
		if (user_subscription==null) user_subscription= "";
		if (app_id==null) app_id="";
		
		// Add an entry into userLogins storing subscription too
		debugLog("TAPaywallDebug ta_userLoggedIn 1");
		// Merges into the existing login so a stored password is kept.
		JSONObject userLogin= userLogins.get(app_id);
		if (userLogin==null) {userLogin= new JSONObject();}
		try {
			userLogin.put("user", user);
		
			// A missing subscription is stored as "", which the validation paths treat as
			// UNREGISTERED.
			userLogin.put("subscription", user_subscription);
			userLogins.put(app_id, userLogin);
	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		debugLog("TAPaywallDebug ta_userLoggedIn 2 userLogin="+((userLogin==null)?"null":userLogin.toString()));
		// store updated userLogin
		ta_storeUserLogin(app_id, userLogin);

		// paywall login is successful, update timer flag
	    SharedPreferences prefs = MainActivity.getInstance().getSharedPreferences(
			      "enter2", 0); // 0 - for private mode
	    // Seconds since the epoch, stored as LastSuccess in the "enter2" preferences;
	    // MainActivity.getInstance() must be non-null.
	    long unixTimeLastPaywallSuccess= System.currentTimeMillis()/1000L;
	    prefs.edit().putLong("LastSuccess", unixTimeLastPaywallSuccess).commit();
		
	    // destroyPopup in case one is present
		killPaywallPopup();

		// Popups are killed before re-validation, which may launch a new popup.
		if (ACI!=null){
			JSONArray accessedProducts= accessedProductsLists.get(app_id);
			boolean alreadyAccessed= false;
			try{
				// Exact comparison here, unlike the substring test used after logout. Only
				// JSONException is caught, so a null list is not handled by this catch.
				for (int i = 0; i < accessedProducts.length(); i++) {
					debugLog("TAPaywallDebug ta_userLoggedIn 2.1 product="+accessedProducts.get(i)+" ACI="+ACI);
				    if (accessedProducts.get(i).equals(ACI)) {
				    	debugLog("TAPaywallDebug ta_userLoggedIn 2.2 product is already accessed");
				    	alreadyAccessed=true;
				        break;
				    }
				}
			} catch (JSONException e){
			}
			if (!alreadyAccessed){
				//Check strictMode and eventuallyLoginScreen
				boolean strictMode=false;
				boolean eventuallyLoginScreen=true;
				try{
					if (validateStatuses.containsKey(app_id) && validateStatuses.get(app_id).containsKey(ACI)){
						debugLog("TAPaywallDebug ta_userLoggedIn 3.1 ACI="+validateStatuses.get(app_id).get(ACI).toString());
						if (validateStatuses.get(app_id).get(ACI).has("login_screen")){
							debugLog("TAPaywallDebug ta_userLoggedIn 3.2");
							eventuallyLoginScreen= validateStatuses.get(app_id).get(ACI).getBoolean("login_screen");
						}
						if (validateStatuses.get(app_id).get(ACI).has("strict_mode")){
							debugLog("TAPaywallDebug ta_userLoggedIn 3.3");
							strictMode= validateStatuses.get(app_id).get(ACI).getBoolean("strict_mode");
						}
					}
				} catch (Exception e){
					debugLog("TAPaywallDebug ta_userLoggedIn 3.4 exception when checking login screen and strict mode");
				}
				String[] callbackParams=null;
				try{
					if (validateCallbackParameters.containsKey(app_id)){
						callbackParams= validateCallbackParameters.get(app_id).get(ACI);
					}
				} catch (Exception e){
					e.printStackTrace();
				}
				try {
					// Re-validates with the stored flags and parameters; the reply now picks the
					// counter bucket of the new subscription.
					ta_validateContent(app_id, ACI, strictMode, eventuallyLoginScreen, callbackParams);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}	
	}

	public void ta_userGiveUp(Hashtable<String, String> params){
		debugLog("TAPaywallDebug ta_userGiveUp()");
		String ACI = params.get("ACI");
		if (ACI!=null) URLDecoder.decode(ACI);
		// Only asks the host, through the callbacks, to close the app.
		if (callbacks != null && enablePaywall) callbacks.ta_killAppFromPaywall();
	}

	
	// private method that processes all the rules and return a productType
	private String ta_getProductType(String ACI, JSONArray rules, String app_id){
	
	    // Rule format: "condition : productType". The condition is a list of alternatives split by
	    // " OR ", each a plain term, a "NOT term", or terms joined by " AND ". productType starts
	    // as the config's default_product_type, and each later matching rule overrides the earlier
	    // ones.
	    String productType = "";
	    debugLog("TAPaywallDebug ta_getProductType 1 productType="+((productType==null)?"null":productType));
	    JSONObject configJSON= configJSONs.get(app_id);
		try {
			debugLog("TAPaywallDebug ta_getProductType 2 productType="+((productType==null)?"null":productType));
		    if (configJSON!=null ){
				debugLog("TAPaywallDebug ta_getProductType 3 productType="+((productType==null)?"null":productType));
		        productType = configJSON.getString("default_product_type");
				debugLog("TAPaywallDebug ta_getProductType 4 productType="+((productType==null)?"null":productType));
		    }
		} catch (JSONException e1) {
			debugLog("TAPaywallDebug ta_getProductType 5 productType="+((productType==null)?"null":productType));
			productType="";
			e1.printStackTrace();
		}
	    
	    debugLog("TAPaywallDebug ta_getProductType 6 productType="+((productType==null)?"null":productType));
		// Every rule is evaluated; there is no early exit, so the last matching rule wins.
		for (int i=0;i<rules.length();i++){
			String rule;
			try {
				rule = rules.getString(i);
				debugLog("TAPaywallDebug ta_getProductType 7 i="+i+" Rule text:"+rule+" productType="+((productType==null)?"null":productType));
				// Only the first two pieces are used, so a colon inside a condition cuts it short.
				String[] ruleSplit = rule.split(":");
				if (ruleSplit.length >= 2) {				
					String condition = ruleSplit[0];
					// Spaces are removed from the type, e.g. " premium" becomes "premium".
					String currentProductType = ruleSplit[1].replaceAll(" ", "");
					String conditionORSplit[] = condition.split(" OR ");
			
					if (conditionORSplit.length != 0) {
						String categoriesOR[] = new String[conditionORSplit.length];
						debugLog("TAPaywallDebug ta_getProductType 8 condition="+condition+" currentProductType="+currentProductType+" conditionORSplit.length="+conditionORSplit.length);
						for (int j = 0; j < conditionORSplit.length; j++) {
							debugLog("TAPaywallDebug ta_getProductType 9 j="+j);
							// "NOT " becomes a "!" prefix, e.g. "NOT news " becomes "!news ".
							String categoryOR = conditionORSplit[j].replaceAll(
									"NOT ", "!");
							// Removes every space except those around AND. Example: "sport AND
							// !live " becomes "sport AND !live", and a term like "world cup"
							// becomes "worldcup".
							categoryOR = categoryOR.replaceAll("(?<! AND) (?!AND )", ""); // keeps " AND "
							debugLog("TAPaywallDebug ta_getProductType 10 categoryOR="+categoryOR);
							categoriesOR[j] = categoryOR;
						}
						
						debugLog("TAPaywallDebug ta_getProductType 13");
						// If a condition matches => set "product_type" to this product type
						String pageURL = ACI;
						boolean isPageRespectingRule = false;
						for (int j = 0; j < categoriesOR.length; j++) {
							debugLog("TAPaywallDebug ta_getProductType 14 j="+j+" categoriesOR[j]="+categoriesOR[j]);
							// AND trace for "sport AND !live": ACI "sport/5" passes both parts and
							// the rule matches; ACI "sport/live/3" contains "live", so it does
							// not.
							if((categoriesOR[j].contains(" AND "))){
								debugLog("TAPaywallDebug ta_getProductType 20");
								String conditionsANDSplit[]= categoriesOR[j].split(" AND ");
								// Starts true, and any failing part sets it false.
								isPageRespectingRule=true;
								if (conditionsANDSplit.length != 0) {
									for (int k = 0; k < conditionsANDSplit.length; k++) {
										conditionsANDSplit[k]=conditionsANDSplit[k].replace("NOT ", "!");
										debugLog("TAPaywallDebug ta_getProductType 21 k="+k+" conditionsANDSplit[k]="+conditionsANDSplit[k]);
										if(!(conditionsANDSplit[k].contains("!"))){
											debugLog("TAPaywallDebug ta_getProductType 22 respecting="+isPageRespectingRule);
											if (!(pageURL.contains(conditionsANDSplit[k]))) {
											isPageRespectingRule = false;
											debugLog("TAPaywallDebug ta_getProductType 23 respecting="+isPageRespectingRule);
											}
										}else{
											debugLog("TAPaywallDebug ta_getProductType 24 respecting="+isPageRespectingRule);
											if ((pageURL.contains(conditionsANDSplit[k].replace("!", "")))) {
											isPageRespectingRule = false;
											debugLog("TAPaywallDebug ta_getProductType 25 respecting="+isPageRespectingRule);
											}
										}
									}
								}
							}else{
								debugLog("TAPaywallDebug ta_getProductType 15 respecting?"+isPageRespectingRule);
																
								// A plain term matches when it is a substring of the ACI or,
								// failing that, when it is found as a regular expression. A term
								// that is not a valid pattern throws PatternSyntaxException, which
								// the JSONException catch does not handle.
								if (!(categoriesOR[j].contains("!"))) {
									debugLog("TAPaywallDebug ta_getProductType 16 respecting?"+isPageRespectingRule);
									if ((pageURL.contains(categoriesOR[j]))) {
										isPageRespectingRule = true;
										debugLog("TAPaywallDebug ta_getProductType 17 respecting?"+isPageRespectingRule);
									} else {
										// match the condition as a regular expression
										debugLog("TAPaywallDebug ta_getProductType 17.1");
										Pattern p= Pattern.compile(categoriesOR[j]);
										debugLog("TAPaywallDebug ta_getProductType 17.2");
										Matcher m= p.matcher(pageURL);
										debugLog("TAPaywallDebug ta_getProductType 17.3");
										// find also matches anywhere in the ACI, e.g.
										// "news/[0-9]+" matches "x/news/42".
										if (m.matches()) {
											debugLog("TAPaywallDebug ta_getProductType 17.4");
											isPageRespectingRule=true;
										}
										else if (m.find()) {
											debugLog("TAPaywallDebug ta_getProductType 17.5");
											isPageRespectingRule=true;
										}
									}
								} else {
									debugLog("TAPaywallDebug ta_getProductType 18 respecting?"+isPageRespectingRule);
									// A NOT alternative matches when the ACI does not contain the
									// term. Example: "!news" matches "sport/1" but not
									// "world/news/1".
									if (!(pageURL.contains(categoriesOR[j].replace("!", "")))) {
										isPageRespectingRule = true;
										debugLog("TAPaywallDebug ta_getProductType 19 respecting?"+isPageRespectingRule);
									}
								}
							}
						}						
						// Example: "sport OR NOT news : premium" gives "premium" for "sport/1",
						// and for "world/news/1" productType keeps its previous value.
						if (isPageRespectingRule) {
							productType = currentProductType;
							debugLog("TAPaywallDebug ta_getProductType 26 respecting="+isPageRespectingRule+" productType="+productType);
						}
					}
				}
			} catch (JSONException e) { 
				debugLog("TAPaywallDebug ta_getProductType 7.1 i="+i+" productType="+((productType==null)?"null":productType));
				e.printStackTrace();
			}

		}	
		debugLog("TAPaywallDebug ta_getProductType 27 returning productType="+((productType==null)?"null":productType));
		return productType;
	} 
	
	/**
	 * <h1>ta_createMACHINE_ID</h1>
	 * create a new MACHINE_ID and store it in the shared preferences
	 * 
	 * @return void
	 */
	public void ta_createMACHINE_ID(){
		// A random UUID's 32 hex characters, persisted at once so the id survives restarts.
		MACHINE_ID= UUID.randomUUID().toString().replace("-", "");
		ta_storeMACHINE_ID();
	}

	/**
	 * <h1>ta_storeMACHINE_ID</h1>
	 * store MACHINE_ID in the shared preferences
	 * 
     * @return void
	 */
	private void ta_storeMACHINE_ID(){
	
		editor.putString(TA_PREF_MACHINE_ID, MACHINE_ID);
		editor.commit();
	
	}
	
	/**
	 * Replaces and persists the id; every later request and mac uses the new value.
	 */
	public void ta_setMACHINE_ID(String newMachineId){
		// These two lines log even when debugMode is off.
		Log.d("D", "Return to RSS ta_setMACHINE_ID old Machine ID = " + MACHINE_ID );
		Log.d("D", "Return to RSS ta_setMACHINE_ID newMachineID Machine ID = " + newMachineId);
		MACHINE_ID = newMachineId;
		
		editor.putString(TA_PREF_MACHINE_ID, newMachineId);
		editor.commit();
	}
	
	// private method that stores the configJSON to sharedpreferences
	private void ta_storeConfigJSON(String app_id, JSONObject configJSON){
		String configJSONFromStorage;
		debugLog("TAPaywall ta_storeConfigJSON reached");
		if (paywallSharedPreferences.contains(TA_PREF_CONFIG+app_id)){
			configJSONFromStorage= paywallSharedPreferences.getString(TA_PREF_CONFIG+app_id, "");
			debugLog("TAPaywall ta_storeConfigJSON shared preferences contains config JSON="+((configJSONFromStorage==null)?"null":configJSONFromStorage));
		}else{
			debugLog("TAPaywall ta_storeConfigJSON shared preferences does not contain config JSON for this app_id");
		}
		// Always overwrites; the stored value read above is used only for logging.
		editor.putString(TA_PREF_CONFIG+app_id, configJSON.toString());
		editor.commit();			
	}
	
	
	private void ta_storeAccessedProducts(String app_id, JSONArray accessedProducts){
		String accessedFromStorage="";
		debugLog("TAPaywallDebug ta_storeAccessedProducts()");
		// accessed products
		if (paywallSharedPreferences.contains(TA_PREF_ACCESSED_PROD+app_id)){
			accessedFromStorage= paywallSharedPreferences.getString(TA_PREF_ACCESSED_PROD+app_id, "");
			debugLog("TAPaywall ta_storeAccessedProducts shared preferences contains="+((accessedFromStorage==null)?"null":accessedFromStorage));
		}else{
			debugLog("TAPaywall ta_storeAccessedProducts shared preferences does not contain accessed products for this app_id");
		}
		// also expiration date: set it to tomorrow
		if (accessedFromStorage==null || accessedFromStorage.equals("")) {
			// The one-day expiry is written only when no list was stored before, so the window
			// starts at the first access and later writes do not extend it.
			Calendar c= new GregorianCalendar();
			debugLog("TAPaywallDebug ta_storeAccessedProducts original c="+c.getTime());
			c.add(Calendar.DATE, +1);
			debugLog("TAPaywallDebug ta_storeAccessedProducts modified c="+c.getTime());
			debugLog("TAPaywallDebug ta_storeAccessedProducts storing date as "+dateFormat.format(c.getTime()));
			editor.putString(TA_PREF_ACCESSED_EXPIRE_DATE+app_id, dateFormat.format(c.getTime()));
		}
		// The stored list is the JSON text of the array, e.g. ["news/1","news/2"].
		editor.putString(TA_PREF_ACCESSED_PROD+app_id, accessedProducts.toString());
		editor.commit();	
	}

	private void ta_storeProductsLeft(String app_id, JSONObject productsLeft){
		String leftFromStorage="";
		debugLog("TAPaywallDebug ta_storeProductsLeft()");
		// products left
		if (paywallSharedPreferences.contains(TA_PREF_PROD_LEFT+app_id)){
			leftFromStorage= paywallSharedPreferences.getString(TA_PREF_PROD_LEFT+app_id, "");					
			debugLog("TAPaywall ta_storeProductsLeft shared preferences contains="+((leftFromStorage==null)?"null":leftFromStorage));
		}else{
			debugLog("TAPaywall ta_storeProductsLeft shared preferences does not contain products left for this app_id");
		}
		// also expiration date: set it to 30 days from now
		if (leftFromStorage==null || leftFromStorage.equals("")) {
			// The 30-day expiry follows the same rule: it is written only when no counter string
			// was stored yet.
			Calendar c= new GregorianCalendar();
			debugLog("TAPaywallDebug ta_storeProductsLeft original c="+c.getTime());
			c.add(Calendar.DATE, +30);
			debugLog("TAPaywallDebug ta_storeProductsLeft modified c="+c.getTime());
			debugLog("TAPaywallDebug ta_storeProductsLeft storing date as "+dateFormat.format(c.getTime()));
			
			editor.putString(TA_PREF_PROD_LEFT_EXPIRE_DATE+app_id, dateFormat.format(c.getTime()));
		}
		// A null counter is saved as "{}".
		if (productsLeft==null) productsLeft= new JSONObject();
		
		debugLog("TAPaywallDebug ta_storeProductsLeft storing to shared prefs app_id="+app_id+" key="+TA_PREF_PROD_LEFT+app_id+" productsLeft="+((productsLeft==null)?"null":productsLeft.toString()));	
		
		editor.putString(TA_PREF_PROD_LEFT+app_id, productsLeft.toString());
		editor.commit();	
	}

	/**
	 * Saves the JSON text of the login; a null login cannot be stored because toString is called
	 * on it.
	 */
	private void ta_storeUserLogin(String app_id, JSONObject userLogin){
		editor.putString(TA_PREF_USER_LOGIN+app_id, userLogin.toString());
		editor.commit();	
		
	}

	// public method that launches popups with special cases included
	public void ta_intentPaywallPopup(int popupType, Hashtable<String, String> params) {
			
		// Builds a popup URL for popupType and starts the popup activity with it. Unknown types, a
		// null context or a missing popup class return without launching anything.
		Class popupClass = null;
		// callbacks must be set: the activity package name comes from it, and the call is outside
		// the try.
		String packageName= callbacks.ta_paywallCallbackActivityName();
		String app_id=null;
		String ACI=null;
		String productsLeft=null;
		String user=null;
		boolean killPopup=false;
		
		debugLog("TaPaywall ta_intentPaywallPopup reached");
		try {
			debugLog("TaPaywall ta_intentPaywallPopup 0");
			// Close script if context is null
			if (context != null) {
				debugLog("TaPaywall ta_intentPaywallPopup 1");
				// The class is loaded by name as package + ".TaMeteredPaywallPopups"; a lookup
				// failure is logged and the method returns.
				popupClass = Class.forName(packageName
						+ ".TaMeteredPaywallPopups");
			} else {
				debugLog("TaPaywall ta_intentPaywallPopup 2");
				return;
			}
		} 
		catch (Exception e) {
			debugLog("TaPaywall ta_intentPaywallPopup 3");
			e.printStackTrace();
			return;
		}
		// The base URL uses the app_id field, not params.get("app_id").
		debugLog("TaPaywall ta_intentPaywallPopup 4");
		
		// choose destination URL
		String url = SERVER_BASE_URL + this.app_id + "/" + INCLUDE_PAGE;
		
		// test cases
		if (popupType==TA_POPUP_TYPE_TIMEOUT_TEST){
			debugLog("TAPaywall ta_intentPaywallPopup 4.1");
			url = "http://timeout-test.paywall.example/timeout_test.php";
		}
		else if (popupType==TA_POPUP_TYPE_BAD_URL_TEST){
			debugLog("TAPaywall ta_intentPaywallPopup 4.2");
			url = "http://mybadurlthatshouldneverwork.com";
		}
		boolean closeEnabled;
		// Without params, ACI, productsLeft and user fall back to "".
		if (params != null) {
			debugLog("TaPaywall ta_intentPaywallPopup 5");
			app_id = params.get("app_id");
			try {
				// WARNING: parameters will arrive at popups already URL encoded
				// remember that later on you need to call
				// URLDecoder.decode(ACI) before use
				if (params.get("ACI")!=null) ACI = URLEncoder.encode(params.get("ACI"));
				else ACI= "";
				
			} catch (Exception e) {
				debugLog("TaPaywall ta_intentPaywallPopup exception URL encoding ACI");
				e.printStackTrace();
			}
			productsLeft = params.get("productsLeft");
			user = params.get("user");
			debugLog("TaPaywall ta_intentPaywallPopup 6");
			// Only the literal "true" sets the kill flag, which killPaywallPopup passes.
			if (params.get("killPopup") != null && params.get("killPopup").equals("true")){
				debugLog("TaPaywall ta_intentPaywallPopup 7");
				killPopup= true;
				}
			debugLog("TaPaywall ta_intentPaywallPopup 8");
		}
		debugLog("TaPaywall ta_intentPaywallPopup 9");
		// Setting default params
		if (ACI == null) ACI= "";
		if (productsLeft == null) productsLeft= "";
		if (user == null) user= "";
		
		// closeEnabled is false only for the paywall popup.
		closeEnabled = true; 
		// Test and kill types keep the base or test URL with no query string.
		switch (popupType) {
			case TA_POPUP_TYPE_BAD_URL_TEST:
			case TA_POPUP_TYPE_TIMEOUT_TEST:
			case TA_POPUP_TYPE_KILL:
				break;
			case TA_POPUP_TYPE_PAYMENT_ALERT:
				url += "?service=popups&popup=paymentAlert&ta_MACHINE_ID="
						+ MACHINE_ID+"&user="+user;
				closeEnabled = true; // users should always be able to close payment alert popup
				break;
			case TA_POPUP_TYPE_PAYWALL:
				// the paywall popup cannot be closed
				closeEnabled = false;
				url += "?service=popups&popup=paywall&ta_MACHINE_ID="
				+ MACHINE_ID+"&ACI="+ACI+"&user="+user;
				break;
	
			case TA_POPUP_TYPE_PRODUCTS_LEFT:
				closeEnabled = true;
				url += "?service=popups&popup=productsLeft&ta_MACHINE_ID="
						+ MACHINE_ID + "&ACI=" + ACI + "&productsLeft="
						+ productsLeft+"&user="+user;
				break;
	
			case TA_POPUP_TYPE_USER_PROFILE:
				url += "?service=popups&popup=userProfile&ta_MACHINE_ID="
						+ MACHINE_ID+"&user="+user;
				closeEnabled = true; // users should always be able to close profile
				break;
			case TA_POPUP_TYPE_LOGIN_FORM:
				url += "?service=popups&popup=loginForm&ta_MACHINE_ID="
						+ MACHINE_ID;
				closeEnabled = true;
				break;
			// Any other type returns without launching an activity.
			default:
				return;
		}
		debugLog("TaPaywall ta_intentPaywallPopup 10");
		
		// The activity receives the URL, closeEnabled and killPopup as extras.
		Intent i = new Intent(context, popupClass);
		i.putExtra("URL", url);
		// Configure close popup
		i.putExtra("closeEnabled", closeEnabled);
		i.putExtra("killPopup", killPopup);
				
		// Required because context is the application context, not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		debugLog("TAPaywall ta_intentPaywalPopup launching activity url="+url);
		
		context.startActivity(i);
		debugLog("TaPaywall ta_intentPaywallPopup 11");

	}

	/**
	 * Server-signalled expiry: resets synchronously, then opens the paywall when paywall is "1"
	 * and the login form otherwise. A missing or empty app_id does nothing.
	 */
	public void ta_sessionExpired(Hashtable<String, String> params) {
		String app_id= params.get("app_id");
		String paywall= params.get("paywall");
	
		debugLog("TAPaywall ta_sessionExpired 1 app_id="+app_id+" paywall="+paywall);
		
		if (app_id!=null && !app_id.equals("")){
			debugLog("TAPaywall ta_sessionExpired 2");
			// reset paywall data
			ta_resetPaywall(app_id);
	
			// Any value other than "1", or a missing value, leads to the login form, which is
			// opened without the user name or ACI.
			if (paywall != null && paywall.equals("1")) {
				debugLog("TAPaywall ta_sessionExpired 3");
				// send to paywall
				if (enablePaywall) ta_intentPaywallPopup(TA_POPUP_TYPE_PAYWALL, params);
			} else {
				debugLog("TAPaywall ta_sessionExpired 4");
				// session expired
				if (enablePaywall) ta_intentPaywallPopup(TA_POPUP_TYPE_LOGIN_FORM, params);
			}
		}
	
	}

	/**
	 * Returns the lowercase hex MD5 of s, or "" for empty input or any failure.
	 */
	private static String md5(String s) {
	    try {
	    	
	    	// Empty input returns "" rather than the hash of an empty string.
	    	if(s.length()==0){
	    		return "";
	    	}
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance("MD5");
	        // getBytes uses the platform default charset, so non-ASCII text hashes according to
	        // that charset.
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	            // Masking turns the signed byte -1 into 255, giving "ff"; a byte of 10 gives "a",
	            // which the loop pads to "0a".
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }catch(Exception e1){
	    	e1.printStackTrace();
	    }
	    // Reached only after an exception; callers then sign with "".
	    return "";
	}

    // only log if debugMode is true
    private void debugLog(String m){
	    // Null messages are skipped; nothing is logged unless debugMode is true.
	    if (debugMode && (m!=null))
		    Log.d("D",m);
    }
	
	/**
	 * <h1>killPaywallPopup()</h1>
	 * kills paywall popup
	 * 
	 */
	public void killPaywallPopup(){
		// Launches a KILL-type popup with killPopup=true. It does not check enablePaywall and
		// needs callbacks and a context.
		debugLog("TAPaywall killPaywallPopup 1");
		Hashtable<String, String> params= new Hashtable<String, String>();
		params.put("app_id", app_id);
		// The popup URL still uses the app_id field, as ta_intentPaywallPopup always does.
		params.put("killPopup", "true");
		debugLog("TAPaywall killPaywallPopup 2");
		// launch the popup intent with killPopup=true
		ta_intentPaywallPopup(TA_POPUP_TYPE_KILL, params);
		debugLog("TAPaywall killPaywallPopup 3");
	}

}
