/*
 * Decides whether to offer a native app update or a web-content update, and carries out either
 * one. checkAndroidUpdate reads flags from BrasaVia's defaultParams, or asks a server for its
 * version code, and may show a dialog. Declining, or having no update, passes control to
 * checkJavascriptUpdate, which may download the web bundle through downloadApplicationZip and
 * otherwise starts the application. The native path builds an install or store intent and finishes
 * the activity. Zip downloads run on a background thread, write to a temp file, validate it,
 * extract entries under webAppUrl and retry up to three times, using progress and retry counters
 * held on the singleton.
 */
package com.brasavia.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.HelperFileUtil;
import com.brasavia.android.util.WebUtil;
import com.telsavio.gridview.app.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationUpdate {

	/**
	 * Created lazily on the first getInstance call, so every caller shares the flags and counters
	 * below.
	 */
	private static ApplicationUpdate instance = null;
	/**
	 * Set by a Yes button and read by the dialog's cancel listener, which resets it before acting,
	 * so a later dialog starts from false.
	 */
	boolean updateApplication = false;
	/**
	 * Highest progress value pushed to the bar by downloadApplicationZip; updates below it are
	 * skipped, and nothing here resets it between downloads.
	 */
	public int lastProgress = 0;
	/**
	 * Counts consecutive invalid downloads for downloadApplicationZip; a valid zip or the final
	 * failure resets it to 0.
	 */
	private int applicationZipRetry = 0;
	/**
	 * Same retry counter, kept separately for downloadApplicationZipNoStart so the two download
	 * paths do not share attempts.
	 */
	private int applicationZipNoStartRetry = 0;
	
	public static ApplicationUpdate getInstance(){
		if(instance == null)
			instance = new ApplicationUpdate();
		return instance;
	}
	
	/**
	 * Every path ends by showing a dialog, calling updateAndroidApplication or calling
	 * checkJavascriptUpdate, so the web-content check always follows unless the native update
	 * runs.
	 */
	public void checkAndroidUpdate() {
		// Shows android update message
		boolean toShow = false;
		String updateFromTAServers = BrasaVia.getInstance().defaultParams.get("updateFromTAServers");
		// With "1" the decision comes from the server's versionCode; any other value or a missing
		// key uses the toShowAndroid flag instead.
		if(updateFromTAServers != null && updateFromTAServers.equals("1")) {
			// check update on server
			String verCheckUrl = BrasaVia.getInstance().getString(R.string.sideloadVersionCheck) + "?pSetup=" + BrasaVia.getInstance().getString(R.string.pSetup);
			JSONObject serverVersionCode = WebUtil.getJSONFromUrl(verCheckUrl);
			if(serverVersionCode != null) {
				try {
					if(serverVersionCode.getString("versionCode") != null) {
						int localVersion = BrasaVia.getInstance().getAppVersion(BrasaVia.getInstance());
						// A numeric comparison: server "42" against a local 41 shows the prompt,
						// while an equal or lower number leaves toShow false.
						int serverVersion = Integer.parseInt(serverVersionCode.getString("versionCode"));
						if(serverVersion > localVersion) {
							toShow = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			String toShowString = BrasaVia.getInstance().defaultParams.get("toShowAndroid");	
			if(toShowString != null)
				toShow=  toShowString.equals("1");
		}

		if(toShow) {
			String message = BrasaVia.getInstance().defaultParams.get("androidMessage");
			if(message == null)
				message = "";
			try {
				// The message arrives URL-encoded, so "%20" and "+" both become spaces before it
				// is shown.
				message = URLDecoder.decode(message, Charset.defaultCharset().displayName());
			} catch (UnsupportedEncodingException e1) {
				DebugLog.log("D", e1.getMessage());
			}

			String differentMessage = BrasaVia.getInstance().defaultParams.get("differentMessage");;
			DebugLog.log("D","differentMessage"+differentMessage);
			AlertDialog.Builder builder = new AlertDialog.Builder(BrasaVia.getInstance());
			// With a "1" in differentMessage the dialog is informational: no buttons and
			// cancelable by default, so cancelling it leaves updateApplication false and moves on
			// to the JavaScript check.
			if(differentMessage != null && differentMessage.contains("1")){
				builder.setMessage(message);
			}else{
				builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(Translator.getInstance().confirmYes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int id) {
						// cancel still fires the cancel listener after dismiss, and that listener,
						// not this button, starts the update.
						dialog.dismiss();
						dialog.cancel();
						updateApplication = true;
					}
				})
				.setNegativeButton(Translator.getInstance().confirmNo, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
			}

			AlertDialog alert = builder.create();
			// Both buttons end in cancel, so this listener is the single place where the choice
			// takes effect.
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(updateApplication) {
						updateApplication = false;
						updateAndroidApplication();
					} else {
						checkJavascriptUpdate();
					}
				}
			});
			alert.show();
		} else {
			checkJavascriptUpdate();
		}
	}

	/**
	 * Returns true only when a stored hybridVersion exists and the new value is higher; example:
	 * stored 5, params "6" stores 6 and returns true, stored 6 returns false. A non-numeric value
	 * makes Integer.parseInt throw.
	 */
	public boolean hybridUpdated () {
		boolean updated = false;
		if(BrasaVia.getInstance().defaultParams != null && BrasaVia.getInstance().defaultParams.containsKey("hybridVersion") && BrasaVia.getInstance().defaultParams.get("hybridVersion") != null) {
			int hybridVersionNumber = Integer.parseInt( BrasaVia.getInstance().defaultParams.get("hybridVersion"));
			Log.d("D", "CHECK HYBRID DEBUG, GETTING CURRENT HYBRID VERSION NUMBER = " + hybridVersionNumber);
			if( (BrasaVia.getInstance().prefs.getInt("hybridVersion", -1)) < hybridVersionNumber && (BrasaVia.getInstance().prefs.getInt("hybridVersion", -1) != -1)) {
				Log.d("D", "CHECK HYBRID DEBUG HYBRID VERSION NUMBER HAS INCREASED. DOWNLOAD HYBRID.");
				BrasaVia.getInstance().prefs.edit().putInt("hybridVersion", hybridVersionNumber).apply();
				updated = true;
			} else if (BrasaVia.getInstance().prefs.getInt("hybridVersion", -1) == -1) {
				Log.d("D", "CHECK HYBRID DEBUG, STORING FOR THE FIRST TIME = " + hybridVersionNumber);
				BrasaVia.getInstance().prefs.edit().putInt("hybridVersion", hybridVersionNumber).apply();
			}
		} else {
			Log.d("D", "CHECK HYBRID DEBUG, DEFAULT PARAMS WAS NULL OR DIDNT HAVE HYBRIDVERSION");
		}
		
		return updated;
	}
	/**
	 * Starts the download on a new thread and returns at once; the thread later calls
	 * startApplication unless it handed off to a retry.
	 */
	public void downloadApplicationZip(final String serverName_, final String version_) {

		DebugLog.log("D",  "downloadApplicationZip serverName: "+ serverName_ + " version: " + version_);
		// The scroll view's layout parameters are zeroed while the progress bar is shown.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)BrasaVia.getInstance().myScrollView.getLayoutParams();
		lp.width = 0;
		lp.height = 0;
		lp.leftMargin = 0;
		BrasaVia.getInstance().myAppProgressBarViewController.showBar();

		Thread t = new Thread() { public void run() {
			final byte data[] = new byte[8192];
			// Fetches get_application.php under the given server and version path, passing pSetup
			// and the Android flags.
			String urlString = serverName_+"/"+version_+"/get_application.php?pSetup="+BrasaVia.getInstance().pSetup+"&isAndroid=1&isXcode=1";
			DebugLog.log("D", "download zip application "+urlString);
			int progress = 0;
			int c =0;
			boolean retrying = false;
			Log.d("D", "DOWNLOAD APPLICATION ZIP DEBUG WITH PROGRESS = " + progress);
			// progress is 0 here, so this only pushes a value when lastProgress is below 0.
			if(progress > lastProgress){
				BrasaVia.getInstance().myAppProgressBarViewController.setProgress(progress);
				lastProgress = progress;
			}
			long startTime = System.currentTimeMillis();				
			{
				try {
					// The download goes to a uniquely named file in the app's files directory, so
					// a failed attempt never touches the extracted content.
					File tempFile = File.createTempFile("application", null, BrasaVia.getInstance().getFilesDir());
					DebugLog.log("D",  "downloadApplicationZip create temp file: "+tempFile);
					BufferedInputStream input = null;
					FileOutputStream out = null;
					try {
						URL url = new URL(urlString);
						URLConnection connection = url.openConnection();
						
						// optional header with the size of the download, used for the progress
						String totalBytesString = connection.getHeaderField("X-Content-Length");
						// Stays 0 when the header is absent; an unparsable header falls back to
						// 3000000.
						int totalBytes = 0;
						
						DebugLog.log("D","downloadApplicationZip totalBytesString: " + totalBytesString);
						if(totalBytesString != null) {
							try {
								DebugLog.log("D","downloadApplicationZip totalBytesString try: " + totalBytesString);
								totalBytes = Integer.parseInt(totalBytesString);
							} catch(Exception e) {
								totalBytes = 3000000; // default value when header is not a number
							}
						}
						
						// openStream opens its own connection, separate from the one whose header
						// was just read.
						input = new BufferedInputStream(url.openStream());
						out = new FileOutputStream(tempFile);
						int count = 0;
						int total = 0;
						
						while ((count = input.read(data, 0, 8192)) != -1) {
							out.write(data, 0, count);
							total += count;
							float partialTotal = (float)total;
							// Download fills the first half of the bar: with totalBytes 2000000
							// and 500000 read, progress is (int)(50 * 0.25) = 12.
							progress = (int)(50.0f * (partialTotal/ totalBytes));
							Log.d("D", "DOWNLOAD APPLICATION ZIP DEBUG WITH 2 PROGRESS = " + progress);
							if(progress > lastProgress){
								BrasaVia.getInstance().myAppProgressBarViewController.setProgress(progress);
								lastProgress = progress;
							}
						}
					}
					catch (Exception e) {

						// A partial file is kept after a failure; zipIsValid below decides whether
						// it can be used, and a broken one leads to a retry.
						e.printStackTrace();
						DebugLog.log("D", "Deleting " + tempFile +"tmp because "+e.getMessage());
					}
					finally { 
						if (input != null) {
							input.close();
						}
						if (out != null) {
							out.close();
						}
					}
					DebugLog.log("DownloadApplication", " after ren tmp" + " - time:" +  (long)((System.currentTimeMillis() - startTime)/1000)+"s" );

					ZipFile zipfile;
					DebugLog.log("Progress", "-------------------");

					if(!tempFile.exists()) {
						DebugLog.log("D", "file " + tempFile + " not exists');");
					}
					// Only a file that opens as a zip is extracted, which also covers an empty or
					// truncated download.
					if(zipIsValid(tempFile)) {
						applicationZipRetry = 0;
						zipfile = new ZipFile(tempFile);
						DebugLog.log("downloadApplication", "zip created" + " - time:" +  (long)((System.currentTimeMillis() - startTime)/1000)+"s" );
						Enumeration<?> e = zipfile.entries();
						DebugLog.log("downloadApplication", "zip size: "+ zipfile.size() + " - time:" +  (long)((System.currentTimeMillis() - startTime)/1000)+"s" );
						while (e.hasMoreElements()) {
							ZipEntry entry = (ZipEntry) e.nextElement();
							// Entries whose resolved path leaves webAppUrl, such as "../x.js", are
							// skipped rather than written.
							if (!isInsideFolder(BrasaVia.getInstance().webAppUrl, entry.getName())) {
								DebugLog.log("downloadApplication", "skipping entry outside application folder: " + entry.getName());
								continue;
							}
							// Creates the parent folders first, since entries can name nested
							// paths before any folder entry appears.
							new File(new File(BrasaVia.getInstance().webAppUrl+entry.getName()).getParent()).mkdirs();
							BufferedInputStream bis = new BufferedInputStream(zipfile.getInputStream(entry));
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(BrasaVia.getInstance().webAppUrl+entry.getName()), 8192);
							HelperFileUtil.writeFile(bis, bos);
							if (bis != null) {
								bis.close();
							}
							if (bos != null) {
								bos.close();
							}
							c++;
							float sizeF = (float)zipfile.size();
							float cF = (float)(float)c;
							// Extraction fills the second half: after 10 of 40 entries, progress
							// is (int)(50 * 0.25 + 50) = 62.
							progress = (int)(50.0f * (cF / sizeF) + 50.0f);
							
							Log.d("D", "DOWNLOAD APPLICATION ZIP DEBUG WITH 3 PROGRESS = " + progress);
							if(progress > lastProgress){
								BrasaVia.getInstance().myAppProgressBarViewController.setProgress(progress);
								lastProgress = progress;
							}
						}
						zipfile.close();
						// Removes any application.zip left inside the web folder; the temp
						// download is deleted separately below.
						new File(BrasaVia.getInstance().webAppUrl+"application.zip").delete();
						DebugLog.log("downloadApplication", "file unzipped, is there zip? "+ new File(BrasaVia.getInstance().webAppUrl+"application.zip").exists()+" /c="+c + " - time:" +  (long)((System.currentTimeMillis() - startTime)/1000)+"s" );
					}else{
						// Up to three retries follow the first attempt, four downloads in all,
						// before an error alert is shown.
						if(applicationZipRetry < 3){
							try{
								applicationZipRetry++;
								// The recursive call starts a new download thread and returns at
								// once; retrying stops this thread from starting the application
								// as well.
								downloadApplicationZip(serverName_, version_);	
								retrying = true;
							}catch(Exception x){
								BrasaVia.executeJavascript("alert('Error: Installing Application 2');");
							}
						}else{
							applicationZipRetry = 0;
							try {
								BrasaVia.executeJavascript("alert('Error: Installing Application 1');");
							}catch (Exception e) {

								BrasaVia.executeJavascript("alert('Error: Installing Application 2');");
							}
						}
					}
					// The temp file is removed whether extraction succeeded or not.
					if (tempFile.exists()){
						tempFile.delete();
					}

				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Window flags and the button parse are UI work, so they are posted to the UI thread;
			// this runs even when a retry is pending.
			BrasaVia.getInstance().runOnUiThread(new Runnable() {
				public void run() {

					BrasaVia.getInstance().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					BrasaVia.getInstance().readButtonsAndReParse(false);
				}
			});

			if(!retrying)
				BrasaVia.getInstance().startApplication();
		}};
		t.start();
		return;
	}

	/**
	 * Same download, validation, extraction and retry flow as downloadApplicationZip, but with a
	 * ProgressDialog, a different endpoint and no error alert.
	 */
	public void downloadApplicationZipNoStart(final String serverName_, final String version_) {

		DebugLog.log("D", "downloadApplicationZip serverName: " + serverName_ + " version: " + version_);
		// The dialog is created once and reused on later calls and retries.
		if (BrasaVia.getInstance()._progressDialog == null) {
			BrasaVia.getInstance()._progressDialog = new ProgressDialog(BrasaVia.getInstance().myAppContext);
		}
		BrasaVia.getInstance()._progressDialog.setMessage(Translator.getInstance().loading);
		BrasaVia.getInstance()._progressDialog.show();

		Thread t = new Thread() {
			public void run() {
				final byte data[] = new byte[8192];
				// Fetches get_ipad.php instead of get_application.php.
				String urlString = serverName_ + "/" + version_ + "/get_ipad.php?pSetup=" + BrasaVia.getInstance().pSetup + "&isAndroid=1&isXcode=1";
				DebugLog.log("D", "download zip application " + urlString);
				int progress = 0;
				int c = 0;
				boolean retrying = false;
				BrasaVia.getInstance().myAppProgressBarViewController.setProgress(progress);
				long startTime = System.currentTimeMillis();
				{
					try {
						File tempFile = File.createTempFile("application", null, BrasaVia.getInstance().getFilesDir());
						DebugLog.log("D", "downloadApplicationZip create temp file: " + tempFile);
						BufferedInputStream input = null;
						FileOutputStream out = null;
						try {

							URL url = new URL(urlString);
							URLConnection connection = url.openConnection();
							
							// optional header with the size of the download, used for the progress
							String totalBytesString = connection.getHeaderField("X-Content-Length");
							int totalBytes = 0;
							
							DebugLog.log("D","downloadApplicationZip totalBytesString: " + totalBytesString);
							if(totalBytesString != null) {
								try {
									DebugLog.log("D","downloadApplicationZip totalBytesString try: " + totalBytesString);
									
									totalBytes = Integer.parseInt(totalBytesString);
								} catch(Exception e) {
									totalBytes = 3000000; // default value when header is not a number
								}
							}
							
							input = new BufferedInputStream(url.openStream());
							out = new FileOutputStream(tempFile);
							int count = 0;
							int total = 0;
							while ((count = input.read(data, 0, 8192)) != -1) {
								out.write(data, 0, count);
								total += count;
								float partialTotal = (float)total;
								progress = (int)(50.0f * (partialTotal/ totalBytes));
								// Progress is set on every chunk here, with no lastProgress check,
								// so the bar can move down on a retry.
								BrasaVia.getInstance().myAppProgressBarViewController.setProgress(progress);
							}
						} catch (Exception e) {

							e.printStackTrace();
							DebugLog.log("D", "Deleting " + tempFile + "tmp because " + e.getMessage());
						} finally {
							if (input != null) {
								input.close();
							}
							if (out != null) {
								out.close();
							}
						}
						DebugLog.log("D", "downloadApplicationZip after ren tmp" + " - time:" + (long) ((System.currentTimeMillis() - startTime) / 1000) + "s");
						
						ZipFile zipfile;
						
						DebugLog.log("Progress", "-------------------");
						if (!tempFile.exists()) {
							DebugLog.log("D", "downloadApplicationZip " + tempFile + " not exists');");
						}
						if (zipIsValid(tempFile)) {
							applicationZipNoStartRetry = 0;
							zipfile = new ZipFile(tempFile);
							
							DebugLog.log("D", "downloadApplicationZip zip created" + " - time:" + (long) ((System.currentTimeMillis() - startTime) / 1000) + "s");
							Enumeration<?> e = zipfile.entries();
							
							DebugLog.log("D", "downloadApplicationZip zip size: " + zipfile.size() + " - time:" + (long) ((System.currentTimeMillis() - startTime) / 1000) + "s");
							while (e.hasMoreElements()) {
								ZipEntry entry = (ZipEntry) e.nextElement();
								if (!isInsideFolder(BrasaVia.getInstance().webAppUrl, entry.getName())) {
									DebugLog.log("D", "downloadApplicationZip skipping entry outside application folder: " + entry.getName());
									continue;
								}
								new File(new File(BrasaVia.getInstance().webAppUrl + entry.getName()).getParent()).mkdirs();
								BufferedInputStream bis = new BufferedInputStream(zipfile.getInputStream(entry));
								BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(BrasaVia.getInstance().webAppUrl + entry.getName()), 8192);
								HelperFileUtil.writeFile(bis, bos);
								if (bis != null) {
									bis.close();
								}
								if (bos != null) {
									bos.close();
								}
								c++;
								float sizeF = (float)zipfile.size();
								float cF = (float)c;
								progress = (int)(50.0f * (cF / sizeF) + 50.0f);
								BrasaVia.getInstance().myAppProgressBarViewController.setProgress(progress);
							}
							zipfile.close();
							new File(BrasaVia.getInstance().webAppUrl + "application.zip").delete();
							DebugLog.log("D", "downloadApplicationZip file unzipped, is there zip? " + new File(BrasaVia.getInstance().webAppUrl + "application.zip").exists() + " /c=" + c + " - time:" + (long) ((System.currentTimeMillis() - startTime) / 1000) + "s");
						} else {
							// After three failed retries the counter resets silently and
							// startApplication still runs below.
							if (applicationZipNoStartRetry < 3) {
								try {
									applicationZipNoStartRetry++;
									downloadApplicationZipNoStart(serverName_, version_);
									retrying = true;
								} catch (Exception x) {
								}
							} else {
								applicationZipNoStartRetry = 0;
							}
						}
						if (tempFile.exists()) {
							tempFile.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Despite the method name, startApplication is called here whenever this thread
				// did not hand off to a retry.
				if(!retrying)
					BrasaVia.getInstance().startApplication();
			}};
		t.start();
		return;
	}

	/**
	 * Returns the package versionCode, or 1 if the package lookup throws.
	 */
	public int getAndroidVersion() {
		int androidVersion = 1;
		try {
			PackageManager manager = BrasaVia.getInstance().getPackageManager();
			PackageInfo info = manager.getPackageInfo(BrasaVia.getInstance().getPackageName(), 0);
			androidVersion = info.versionCode;
		} catch (Exception e) {
			System.out.println(" Exception in onCreate() : e = " + e);
		}

		return androidVersion;
	}

	/**
	 * Returns the last version string found in code/js/version.js, or null when the file is
	 * missing, unreadable or has no match.
	 */
	public String getJavascriptVersion() {
		String versionFile = BrasaVia.getInstance().webAppUrl + "code/js/version.js";
		File f = new File(versionFile);
		String toRet = null;
		if (f.exists()) {
			String content = HelperFileUtil.readFile(versionFile);
			if(content != null) {
				// Matches only the single-quoted form: "var version='3.2';" yields "3.2", while
				// double quotes give no match.
				Pattern p = Pattern.compile("var version='([^']*)'", Pattern.MULTILINE);
				Matcher m = p.matcher(content);
				// With several matches the last one wins.
				while (m.find()) {
					toRet = m.group(1);
				}
			}
		}
		return toRet;
	}

	/**
	 * Ends by showing the update dialog, downloading the zip directly or starting the application.
	 */
	private void checkJavascriptUpdate() {
		// Shows Javascript update message
		String toShowString = BrasaVia.getInstance().defaultParams.get("toShow");		
		boolean toShow = false;
		if(toShowString != null)
			toShow = toShowString.equals("1");
		DebugLog.log("D", "toShow: " + toShow);
		// Records the current native version when it differs from the stored one, so only the next
		// run with the same version asks first.
		boolean shouldAsksToUpdateJavascript = javascriptShouldAsksUpdate();
		if(!shouldAsksToUpdateJavascript) {
			updateLastAndroidVersionAtActual();
		}

		if(toShow) {
			String message = BrasaVia.getInstance().defaultParams.get("message");
			if(message == null)
				message = "";
			try {
				message = URLDecoder.decode(message, Charset.defaultCharset().displayName());
			} catch (UnsupportedEncodingException e1) {
				DebugLog.log("D", e1.getMessage());
			}catch (NullPointerException x) {
				return;
			}
			DebugLog.log("D", "defaultParams message: " + message);
			AlertDialog.Builder builder = new AlertDialog.Builder(BrasaVia.getInstance());
			builder.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(Translator.getInstance().confirmYes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, final int id) {
					dialog.dismiss();
					dialog.cancel();
					updateApplication = true;
				}
			})
			.setNegativeButton(Translator.getInstance().confirmNo, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			});


			AlertDialog alert = builder.create();
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Yes downloads the bundle, whose thread starts the application afterwards; No
					// starts it directly.
					if(updateApplication) {
						updateApplication = false;
						downloadApplicationZip(BrasaVia.getInstance().serverName, BrasaVia.getInstance().version);
					} else {
						BrasaVia.getInstance().startApplication();
					}
				}
			});
			// Right after a native version change, or on first run, the bundle downloads without
			// asking.
			if(shouldAsksToUpdateJavascript)
				alert.show();
			else
				downloadApplicationZip(BrasaVia.getInstance().serverName, BrasaVia.getInstance().version);
		} else {
			BrasaVia.getInstance().startApplication();
		}

	}

	/**
	 * "0" is returned when no version has been stored.
	 */
	private static String getLastAndroidVersion() {
		return BrasaVia.getInstance().getBrasaViaPreferences().getString("lastAndroidVersion", "0");
	}

	/**
	 * Checks whether any installed activity handles a market: search intent, which serves as the
	 * test for a store app.
	 */
	private static boolean isMarketAppInstalled() {
		Intent market = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=dummy")); 
		PackageManager manager = BrasaVia.getInstance().getPackageManager();
		List<ResolveInfo> list = manager.queryIntentActivities(market,0);
		DebugLog.log("DEBUG", "Apps list size > 0 : "+ (list.size() > 0) + " - " + list.size());
		return list.size() > 0;
	}

	/** It checks the versions of the current android app, and the last one updated when it was checked
	 *  
	 * @return true if they both are the same, false if they are different
	 */
	private boolean javascriptShouldAsksUpdate() {
		int actualAndroidVersion = getAndroidVersion();
		String lastAndroidVersionString = getLastAndroidVersion();

		// A non-numeric stored string makes Integer.valueOf throw; with the default "0" the result
		// is false for any versionCode other than 0.
		int lastAndroidVersion = Integer.valueOf(lastAndroidVersionString);
		boolean shouldAsks = lastAndroidVersion == actualAndroidVersion;
		DebugLog.log("D", "javascriptShouldAsksUpdate: " + (shouldAsks? "yes" : "no"));
		return shouldAsks;
	}

	/**
	 * Uses the server APK when updateFromTAServers is "1" or when no store app handles market:
	 * links, and otherwise the store; the activity finishes after the intent is launched.
	 */
	static void updateAndroidApplication() {
		String updateFromTAServers = BrasaVia.getInstance().defaultParams.get("updateFromTAServers");
		DebugLog.log("DEBUG", "updateFromTAServers : " + updateFromTAServers);
		Intent updateIntent;
		if(updateFromTAServers != null && updateFromTAServers.equals("1")) {
			updateIntent = updateUsingTecnaviasServer();
		} else if(isMarketAppInstalled()) {
			updateIntent = updateUsingTheMarket();
		} else {
			updateIntent = updateUsingTecnaviasServer();
		}
		// Launches the intent and then finishes the activity, so the app closes while the store or
		// installer takes over.
		BrasaVia.getInstance().startActivity(updateIntent);
		BrasaVia.getInstance().finish();
	}

	private void updateLastAndroidVersionAtActual() {
		SharedPreferences.Editor editor = BrasaVia.getInstance().getBrasaViaPreferences().edit();
		editor.putString("lastAndroidVersion",Integer.toString(getAndroidVersion()));
		editor.commit();
	}

	/**
	 * Builds a market:details link for applicationId; application ids that match the check below
	 * get an http link to another store instead.
	 */
	private static Intent updateUsingTheMarket() {
		Intent goToMarket = new Intent(Intent.ACTION_VIEW)
	    .setData(Uri.parse("market://details?id="+BrasaVia.getInstance().applicationId));
		
		if (BrasaVia.getInstance().applicationId.contains("amazon")) {
			goToMarket = new Intent(Intent.ACTION_VIEW)
	    							.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+BrasaVia.getInstance().applicationId));
		}
	    return goToMarket;
	}

	private static Intent updateUsingTecnaviasServer() {
		// The URL comes from string resources plus pSetup, and autoDownload=1 is always added.
		String updateUrl = BrasaVia.getInstance().getString(R.string.sideloadUpdate) + "?pSetup=" + BrasaVia.getInstance().getString(R.string.pSetup) + "&autoDownload=1"; 
		if (BrasaVia.getInstance().applicationId.contains("amazon")) {
			updateUrl += "&amazon=1"; 
		}
		// Any previous APK in the app's "apk" directory is deleted before the new download.
		File dir = new File(BrasaVia.getInstance().myAppContext.getDir("apk", Context.MODE_WORLD_READABLE).getAbsolutePath());
		final String localApkFilePath = dir + File.separator + "brasavia.apk";
		final File localAPKFile = new File(localApkFilePath);
		if(localAPKFile.exists()) {
			localAPKFile.delete();
		}

		// The download runs on the calling thread, and the 3-second sleep that follows blocks it
		// as well.
		HelperFileUtil.downloadFileTo(updateUrl, localApkFilePath);
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Mode 644 makes the file readable by other users, which lets the package installer read
		// it from this private directory.
		HelperFileUtil.changePermissionOn(localApkFilePath, "644");
		final Intent promptInstall = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type makes ACTION_VIEW resolve to the system installer.
		promptInstall.setDataAndType(Uri.fromFile(new File(localApkFilePath)), "application/vnd.android.package-archive");     	            
		return promptInstall;
	}

	/**
	 * Entry paths are built by plain concatenation, the same way extraction builds them, then made
	 * canonical so ".." and symlinks resolve.
	 */
	private static boolean isInsideFolder(String baseFolder, String entryName) throws IOException {
		String basePath = new File(baseFolder).getCanonicalPath();
		String targetPath = new File(baseFolder + entryName).getCanonicalPath();
		// The separator suffix keeps a sibling such as "/web2" from passing a "/web" prefix test;
		// the base folder itself also counts as inside.
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * A file counts as valid when ZipFile can open it, which reads the central directory but no
	 * entry data; any IOException gives false.
	 */
	private static boolean zipIsValid(File file) {
		boolean valid = false;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(file);
			valid = true;
		}
		catch (ZipException x) {
		}
		catch (IOException x) {
		}
		finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}
			}
			catch (IOException e) {
			}
		}

		return valid;
	}
}
