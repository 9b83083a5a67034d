/*
 * Registers the app with ADM and reports its registration ID to a backend over HTTP GET, recording
 * success in shared preferences. One lazily created instance is shared, and it reads every string
 * resource and the preferences file "enter" through SplashActivity.getInstance(), so that activity
 * must exist first. The ADMMessageHandler's onRegistered callback stores the new ID and then calls
 * sendRegistrationIdToBackend. The machine ID sent with the report is the MD5 hex of the device's
 * ANDROID_ID.
 */
package com.telsavio.pushnotification.adm;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.SplashActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * RSSReaderADM handles the ADM service (registering for the messaging service and
 * reporting the registration ID to the backend).
 *
 */
public class RSSReaderADM {
	
	private static RSSReaderADM instance = null;
	
	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static RSSReaderADM getInstance() {
		if (instance == null) {
			instance = new RSSReaderADM();
		}
		return instance;
	}
	
	/**
	 * Registers the app for the ADM service.  This call is safe to make if the app is already
	 * registered.
	 */
	public void registerADM(final Context context) {
		Log.d("D", "NotificationDebug ADM registerADM 1");
        final ADM adm = new ADM(context);
        Log.d("D", "NotificationDebug ADM registerADM 2");
        if (adm.isSupported()) {
			Log.d("D", "NotificationDebug ADM registerADM 3");
            // Registration starts only on a supported device with no stored ID, so repeated calls
            // do not restart it; the result arrives later through ADMMessageHandler.onRegistered.
            if (adm.getRegistrationId() == null) {
				Log.d("D", "NotificationDebug ADM registerADM 4");
			      adm.startRegister();
				Log.d("D", "NotificationDebug ADM registerADM 5");
            }
        }
	}
	
	
	public String getADMID(final Context context) {
		// "NOT VALID" is returned only when creating ADM or reading the ID throws; a null ID is
		// returned as is.
		String ADMID = "NOT VALID";
		try {
			final ADM adm = new ADM(context);
			ADMID = adm.getRegistrationId();
		} catch (Exception e) {
				Log.d("D", "NotificationDebug ADM getADMID error =  "+ e );
		}
		return ADMID;
	}

	public void sendRegistrationIdToBackend(final Context context) {
		// The comparison ignores case, and any value other than "true" skips the whole report.
		boolean pushEnabled = SplashActivity.getInstance().getString(R.string.pushEnabled).toLowerCase().equals("true");
		if (pushEnabled == true) {
			String oServer = "";
			String serverName = SplashActivity.getInstance().getString(R.string.serverName);
			if (serverName.contains(".app") ) {
				oServer = serverName.replace(".app", "");

				int i = oServer.indexOf(".");
				oServer = "server." + oServer.substring(i + 1);
				oServer = "http://" + oServer;

			} else {
				oServer = SplashActivity.getInstance().getString(R.string.serverName);
				// The scheme is added only when "http" appears nowhere in the name.
				if (!oServer.contains("http") ) {
					oServer = "http://" + SplashActivity.getInstance().getString(R.string.serverName);
				}

			}

			String pSetup = SplashActivity.getInstance().getString(R.string.pSetup);
			String sURLAdmSettings = oServer + "/ipad/adm/receive_newspaper_settings_adm.php?pSetup=" + pSetup + "&machine_id=" + getMachineId() + "&package_id=" + SplashActivity.getInstance().applicationId + "&reg_id=" + getADMID(context);
			Log.d("D", "NotificationDebug ADM url to store reg id is " + sURLAdmSettings);

			// The flag below is written only when the request completed.
			if (!this.readUrl(sURLAdmSettings)) {
				return;
			}

			SharedPreferences settings = SplashActivity.getInstance().getSharedPreferences("enter", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = settings.edit();

			// Uses the same "enter" preferences file in which onRegistered stores registration_id.
			prefsEditor.putString("NOT REGISTERED", "REGISTRATION COMPLETED");
			prefsEditor.commit();

		}
	}

	
	public String getMachineId() {
		String deviceID = Settings.Secure.getString(SplashActivity.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return md5(deviceID);
	}
	public final String md5(final String s) {
		try {
			// A null or empty input gives "" rather than a hash.
			if (s == null || s.length()==0) {
				return "";
			}
			// Create MD5 Hash
			MessageDigest digest = MessageDigest
					.getInstance("MD5");
			// getBytes() uses the platform default charset.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF maps the signed byte to 0–255, so -1 becomes "ff" and 10
				// becomes "a", padded to "0a". The 16-byte digest therefore always gives 32 hex
				// characters.
				String h = Integer.toHexString(0xFF & messageDigest[i]);

				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
     * Requests the given url and reads the whole response; the content is discarded. Returns
     * whether the request completed.
     * 
     * @param urlToRead
     */
    public boolean readUrl(final String urlToRead) {

        BufferedReader reader = null;
        final String newline = System.getProperty("line.separator");
         
        try {
                final URL url = new URL(urlToRead);
                final URLConnection urlConnection = url.openConnection();
                // Each timeout is 2.5 s; when one expires, an exception is thrown and the method
                // returns false.
                urlConnection.setConnectTimeout(2500);
                urlConnection.setReadTimeout(2500);
                reader = new BufferedReader(new InputStreamReader(
                                urlConnection.getInputStream()));
                final StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                              buffer.append(line).append(newline);
                }
                return true;
                 
        } catch (Exception e) {
                  e.printStackTrace();
                  return false;
        } finally {
                // The reader is closed on success and on failure, and any error from close is
                // ignored so it cannot change the return value.
                if (reader != null)
                       try {
                               reader.close();
                       } catch (Exception e) {
                       }
        }
  }

}
