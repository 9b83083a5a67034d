/*
 * Obtains a push registration id for the device, reports it to a web endpoint, and keeps the id in
 * the "enter" shared preferences together with the app version it was obtained under. registerGCM
 * is the entry point: it checks Play services, reads the cached id, and only when that comes back
 * empty starts a background task that registers with SENDER_ID, stores the id and then sends it to
 * the server. A failed server request clears the stored id, so the next registerGCM call registers
 * again. Most steps read context and resources through SplashActivity.getInstance(), so that
 * activity must exist first, and gcm and gcmRegId are static state shared between the calling
 * thread and the background task.
 */
package com.telsavio.pushnotification.gcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.SplashActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressLint("NewApi")
public class RSSReaderGCM {
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Request code under which the Play services error dialog reports its result.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	private static RSSReaderGCM instance = null;
	/**
	 * Set by registerGCM and reused by the background task, which creates it from the application
	 * context only if it is still null.
	 */
	private static GoogleCloudMessaging gcm = null;
	/**
	 * Read by sendRegistrationIdToBackend to build the reg_id parameter, so it must be assigned
	 * before that request is made.
	 */
	private static String gcmRegId = "";
	
	/**
	 * Creates the single instance on the first call and returns the same object afterwards.
	 */
	public static RSSReaderGCM getInstance(){
		if (instance == null){
			instance = new RSSReaderGCM();
		}
		return instance;
	}
	
	/**
	 * When the cached id is still valid, nothing is sent to the server and gcmRegId simply holds
	 * the cached id.
	 */
	public void registerGCM(){
		Log.d("D","NotificationDebug registerGCM reached");
		if (checkPlayServices()) {
			Log.d("D","NotificationDebug registerGCM 1");
			gcm = GoogleCloudMessaging.getInstance(SplashActivity.getInstance());
			gcmRegId = getRegistrationId(SplashActivity.getInstance());
			if (gcmRegId.isEmpty()) {
				Log.d("D","NotificationDebug registerGCM 2");
				registerInBackground();
			}
		}
		Log.d("D","NotificationDebug registerGCM returning");
	}

	/**
	 * Returns true only when pushEnabled reads "true" in any case, the application id does not
	 * contain "amazon", and Play services report SUCCESS; a user-recoverable error shows the
	 * resolution dialog and still returns false.
	 */
	private static boolean checkPlayServices() {
	    boolean result = false;
	    if (SplashActivity.getInstance().getString(R.string.pushEnabled).toLowerCase().equals("true") && !SplashActivity.getInstance().applicationId.contains("amazon")){
		    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SplashActivity.getInstance());
		    if (resultCode != ConnectionResult.SUCCESS) {
		        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
		            GooglePlayServicesUtil.getErrorDialog(resultCode, SplashActivity.getInstance(),
		                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
		        } 
		    } else {
		    	result = true;
		    }
	    }
	    return result;
	}

	@SuppressWarnings("static-access")
	private static String getRegistrationId(Context context) {
		// An empty result means "register again": push is disabled, no id is stored, or the id was
		// stored under another app version, e.g. an id saved at version 3 and read after an update
		// to 4 returns "".
		String registrationId;
		
		if (!SplashActivity.getInstance().getString(R.string.pushEnabled).toLowerCase().equals("true")){
			return "";
		}
		
	    registrationId = SplashActivity.getInstance().getSharedPreferences("enter", 0).getString("registration_id", "");
	    if (registrationId.isEmpty()) {
	        return "";
	    }
	    
	    int registeredVersion = SplashActivity.getInstance().getSharedPreferences("enter", 0).getInt("appVersion", Integer.MIN_VALUE);
	    int currentVersion = SplashActivity.getInstance().getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        return "";
	    }
	    
	    Log.d("D","NotificationDebug getRegistrationId returning " + registrationId);
	    
	    return registrationId;
	}
	
	@SuppressWarnings("static-access")
	private static void storeRegistrationId(Context context, String regId) {
		// Stores the id together with the current app version so getRegistrationId can reject it
		// after an upgrade; commit writes synchronously, and the only callers run on the
		// background thread.
		if (SplashActivity.getInstance().getString(R.string.pushEnabled).toLowerCase().equals("true")){
			int appVersion = SplashActivity.getInstance().getAppVersion(context);
			SharedPreferences.Editor editor = SplashActivity.getInstance().getSharedPreferences("enter", 0).edit();
			editor.putString("registration_id", regId);
			editor.putInt("appVersion", appVersion);
			editor.commit();
		}
	}
	
	private static void registerInBackground() {
		if (SplashActivity.getInstance().getString(R.string.pushEnabled).toLowerCase().equals("true")){
			new AsyncTask<Void, Void, String>() {
		        @Override
		        protected String doInBackground(Void... params) {
		            String msg = "";
		            try {
		                if (gcm == null) {
		                    gcm = GoogleCloudMessaging.getInstance(SplashActivity.getInstance().getApplicationContext());
		                }
		                gcmRegId = gcm.register(SENDER_ID);
		                msg = "Device registered, registration ID=" + gcmRegId;

		                storeRegistrationId(SplashActivity.getInstance().getApplicationContext(), gcmRegId);
		            } catch (IOException ex) {
		                msg = "Error :" + ex.getMessage();
		            }
		            Log.d("D","NotificationDebug registerInBackground returning msg=" + msg);
		            // A failed send overwrites the stored id with "", so the next
		            // getRegistrationId returns empty and registration is retried.
		            if (!sendRegistrationIdToBackend()) {
		                storeRegistrationId(SplashActivity.getInstance().getApplicationContext(), "");
		            }
		            return msg;
		        }

		        @Override
		        protected void onPostExecute(String msg) {
		        }
		    }.execute(null, null, null);
		}
	}

	/** Returns false only when the request to store the id failed. */
	private static boolean sendRegistrationIdToBackend() {
		if (SplashActivity.getInstance().getString(R.string.pushEnabled).toLowerCase().equals("true")){
			String server = "";
			if (SplashActivity.getInstance().getString(R.string.serverName).contains(".app")){
				server = SplashActivity.getInstance().getString(R.string.serverName).replace(".app", "");
				server = server.substring(server.indexOf(".") + 1);
				server = "http://server." + server;
			}else{
				server = SplashActivity.getInstance().getString(R.string.serverName);
				if (!server.contains("http")){
					server = "http://" + SplashActivity.getInstance().getString(R.string.serverName);
				}
			}
			String pSetupBase = SplashActivity.getInstance().getString(R.string.pSetup);
			// machine_id is the hex MD5 of ANDROID_ID, and reg_id is the current gcmRegId.
			String url = server + "/ipad/gcm/receive_newspaper_settings_gcm.php?pSetup=" + pSetupBase + "&machine_id=" + getMachineId() + "&package_id=" + SplashActivity.getInstance().applicationId + "&reg_id=" + gcmRegId;
			Log.d("D","NotificationDebug url to store reg id is " + url);
			
			return readUrl(url);
		}
		return true;
	}
	
	/**
	 * Re-runs the availability check, which can show the resolution dialog again; its result is
	 * ignored.
	 */
	public void resume(){
		checkPlayServices();
	}
	
	/**
	 * Gives "" when ANDROID_ID is null or empty, since md5 maps those inputs to "".
	 */
	public static String getMachineId() {
		return md5(Settings.Secure.getString(SplashActivity.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
	}
	
	/**
	 * Hashes the default-charset bytes of s and writes each digest byte as two lowercase hex
	 * digits, 32 characters in all; null, empty input or any exception yields "".
	 */
	public static final String md5(final String s) {
	    try {
	    	if (s == null || s.length() == 0){
	    		return "";
	    	}else{
		        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
		        digest.update(s.getBytes());
		        byte messageDigest[] = digest.digest();
		        StringBuffer hexString = new StringBuffer();
		        for (int i = 0; i < messageDigest.length; i++) {
		            // The 0xFF mask drops sign extension, so byte -1 gives "ff" rather than
		            // "ffffffff", and the loop pads 0x0a to "0a".
		            String h = Integer.toHexString(0xFF & messageDigest[i]);
		            while (h.length() < 2)
		                h = "0" + h;
		            hexString.append(h);
		        }
		        return hexString.toString();
	    	}
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return "";
	}
	
	/**
	 * Returns true once the whole response has been read without error, and false on any
	 * exception, including a malformed URL or the 2500 ms connect or read timeout.
	 */
	public static boolean readUrl(String url) {
		BufferedReader in = null;
		String lineSeparator = System.getProperty("line.separator");
		try {
			URL mUrl;
			try {
				mUrl = new URL(url);
				URLConnection c = mUrl.openConnection();
				c.setConnectTimeout(2500);
				c.setReadTimeout(2500);
				in = new BufferedReader( new InputStreamReader(c.getInputStream()));
				StringBuffer stringBuffer = new StringBuffer();
				String line = "";
				while ((line = in.readLine()) != null) {
					stringBuffer.append(line).append(lineSeparator);
				}
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} finally {
			// Covers the failure path, where the reader may be open when the exception is thrown;
			// on success it was already closed above.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
}
