package com.brasavia.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.comscore.analytics.comScore;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.brasavia.android.ModuleClasses.Advertisements.AdvertisementService;
import com.brasavia.android.ModuleClasses.Analytics.AnalyticsService;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.UserSettings;
import com.telsavio.SharedVariables;
import java.util.Calendar;
import java.util.Hashtable;
import org.json.JSONObject;

public class BrasaVia extends ActionBarActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	public GoogleAnalyticsTracker tracker, trackerQuadevia;
	public String UA = null;
	public String UAQuadevia = null;
	public Hashtable<String, String> defaultParams = null;
	BroadcastReceiver networkListener; // Broadcast receiver scans for changes to the
										// network status

	private String behaviour;
	public UserSettings userSettings;
	Calendar dateOnPause;
	AQuery aq;
	public SharedPreferences prefs;
	public SharedPreferences brasaViaSharedPreferences;
	public static WebView myWebView;
	static TextToSpeech textToSpeech = null;
	public boolean startingActivity;
	public boolean shareDialogOpen;
	public boolean dontAllowClosingOfOptionPage;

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
}
