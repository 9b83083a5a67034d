package com.brasavia.android;

import android.content.pm.ApplicationInfo;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brasavia.android.ModuleClasses.Database.DatabaseHandler;
import com.brasavia.android.ModuleClasses.Object.Editorial;
import com.brasavia.android.iab.amazon.AmazonPurchaseObserver;
import com.brasavia.android.iab.googleplay.IabHelper;
import com.brasavia.android.iab.googleplay.IabResult;
import com.brasavia.android.iab.googleplay.Inventory;
import com.brasavia.android.iab.googleplay.Purchase;
import com.brasavia.android.translate.Translator;
import com.brasavia.android.util.DebugLog;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.util.UserSettings;
import com.brasavia.android.util.WebUtil;
import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.MainActivity;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.SplashActivity;
import com.quadevia.paywall.TaMeteredPaywall;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionPage extends Activity {

    /**
     * The option page's own WebView. The purchase listeners and the handlers that are given this
     * view reply here, while scripts meant for the main screen are loaded into BrasaVia's
     * R.id.webview instead.
     */
    public WebView webView;
    /**
     * Made visible in onCreate and before each ordinary URL load in shouldOverrideUrlLoading.
     * onPageFinished hides it only when the finished URL equals the view's original URL.
     */
    ProgressBar loadingBar;

    /**
     * Points at the most recently created instance, set in onCreate. The static SKU bookkeeping
     * reads default SharedPreferences through it, and setFromKey, returnFromLogin and the
     * SplashActivity intent use it as their Context.
     */
    private static Context mContext;
	/**
	 * Extras of the launching intent. onCreate reads comScoreEnabled from it straight away, so the
	 * intent is expected to carry extras, and buy checks iabEnabled through it on every purchase
	 * request.
	 */
	Bundle intentExtras = null;
    /**
     * Replaced by a fresh DatabaseHandler("") in both setNewspaperAndRead and
     * storeLastIssueInformation, so it holds whichever handler was built last.
     */
    public static DatabaseHandler mDatabaseHandler;
    /**
     * Backed by optionpagesettings.txt and created in onCreate. The static handlers keep lang,
     * prefEdi, receipt, forcedNetworkValue and any key from setFromKey or localSetValues in it.
     */
    private static UserSettings userSettings;
	/**
	 * One-shot dialog titles. Both are cleared in onCreate, and each is cleared again right after
	 * its JS dialog is shown, so a title set by localAlert applies only to the next alert.
	 */
	private static String alertTitle, confirmTitle;

    /**
     * URL of the page at the last save or configuration change. It is written to the state bundle
     * under "url" and reloaded in onCreate when it is not empty.
     */
    String currentUrlBeforeRotation = "";

    /**
     * Layout params of optionPageLinearLayout, which onCreate resizes on tablets.
     */
    RelativeLayout.LayoutParams lParams1;
     /**
      * Billing state shared by every instance. iabEnabled comes from the launching intent.
      * iabSetup becomes true only in the Google Play setup callback, after the owned subscriptions
      * have been synced, and buy proceeds only when both flags are set.
      */
     static boolean iabEnabled = false;
     static boolean iabSetup = false;
     /**
      * Set to "Google Play" by iabSetup's non-amazon branch and otherwise left "". buy picks its
      * provider by comparing this value.
      */
     static String iabSystem = "";
     static IabHelper iabGooglePlayHelper = null;
     static AmazonPurchaseObserver iabAmazonObserver = null;
     /**
      * SKU of the last buy request. The purchase callback falls back to it when the Purchase it
      * receives is null or carries no SKU.
      */
     static String lastIabPurchaseSKU = "";
     /**
      * The intent's "applicationId" extra. iabSetup tests it for "amazon", and getPackageId hands
      * it to the page.
      */
     static String applicationId = "";
     /**
      * Directory prefix for stored databases. getSavedIssues appends "database.db" and each
      * issue's db_filename to it, so it is expected to end with a separator.
      */
     static String localStorage = "";

	// Allow controlling if OptionPage should refresh or not
	public static boolean refreshFromOptionPage = true;

    @TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onCreate(Bundle savedInstanceState) {
        intentExtras = getIntent().getExtras();

		DebugLog.log("DEBUG", "OptionPage.onCreate");

        DebugLog.log("D", "OptionPage: comScore enabled=" + intentExtras.getBoolean("comScoreEnabled", false));

		// Clears titles that an earlier instance may have left in the shared static fields.
		alertTitle = "";
		confirmTitle = "";

		super.onCreate(savedInstanceState);
        // Nearly every handler below calls BrasaVia.getInstance() directly, so the screen is
        // closed when no main instance exists.
        if (BrasaVia.getInstance() == null) {
            finish();
        }

		// Add the current instance to Registry
		Registry.getInstance().put("com.brasavia.android.OptionPage", this);


		setContentView(R.layout.option_page);
        AndroidBug5497Workaround.assistActivity(this);

        //Use of RelativeLayout to mantain WebView ratios for Tablets
        LinearLayout optionPageLinearLayout = (LinearLayout) findViewById(R.id.optionPageLinearLayout);
        lParams1 = (RelativeLayout.LayoutParams) optionPageLinearLayout.getLayoutParams();
        Log.d("D", "optionPageLinearLayout.getWidth() = " + optionPageLinearLayout.getWidth());

        loadingBar = (ProgressBar)findViewById(R.id.progressBarOptionpage);
        loadingBar.setVisibility(View.VISIBLE);

		mContext = this;

        Display getOrient = getWindowManager().getDefaultDisplay();
        getOrient.getOrientation();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // On tablets, unless the pSetup string resource equals infotecnavia_android, the container
        // takes one screen dimension in the other direction. In portrait its height is set to the
        // screen width; in landscape its width is set to the screen height. For a 1200 x 1920
        // portrait screen the height becomes 1200 pixels.
        if (BrasaViaUtil.isTablet() && !getResources().getString(R.string.pSetup).equals("infotecnavia_android")) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                Log.d("D", "144447 Portrait");
                lParams1.height = displaymetrics.widthPixels;
            }
            else {
                Log.d("D", "144447 Landscape");
                lParams1.width = displaymetrics.heightPixels;
            }
        }


        webView = (WebView) findViewById(R.id.option_view);

        // Restores the WebView's back/forward history. onRestoreInstanceState restores it again
        // later in the same recreation.
        if (savedInstanceState != null) {
            Log.d("D", "WEBVIEW INSTANCE STATE DEBUG RESTORING 2");
            webView.restoreState(savedInstanceState);
        }

		// Replaces WebView's default JavaScript dialogs with native ones. They take their titles
		// from the one-shot alertTitle/confirmTitle and their button labels from the intent's "OK"
		// and "Cancel" extras. Returning true tells WebView the dialog is handled, so the page's
		// script stays blocked until result.confirm() or result.cancel() is called.
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// The alert is not cancelable, so OK is the only way to dismiss it, and the
				// JsResult is always confirmed.
				new AlertDialog.Builder(OptionPage.this)
					.setTitle(alertTitle)
					.setMessage(message)
					.setPositiveButton(getIntent().getStringExtra("OK"),	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							result.confirm();							
						}
					})
			 	.setCancelable(false).create().show();
				// Cleared once the dialog is shown, so an alert not preceded by localAlert gets an
				// empty title.
				alertTitle = "";
				return true;
			}
			
			// OK resolves the page's confirm() to true and Cancel to false. This dialog is
			// cancelable, unlike the alert.
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(OptionPage.this)
				.setTitle(confirmTitle)
				.setMessage(message)
				.setPositiveButton(getIntent().getStringExtra("OK"),	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						result.confirm();							
					}
				})
				.setNegativeButton(getIntent().getStringExtra("Cancel"), new DialogInterface.OnClickListener() {							
					public void onClick(DialogInterface arg0, int arg1) {
						result.cancel();
					}
				})
				.setCancelable(true).create().show();
				confirmTitle = "";
				return true;
		  	}
		});
        // Stored in a static field because the static getPackageId handler has no access to the
        // intent.
        applicationId = getIntent().getStringExtra("applicationId");

		// Must run before the first loadUrl so that the initial navigation already has JavaScript
		// enabled and goes through OptionPageWebViewClient.
		configureWebView();
        
        // Load initial url
		webView.loadUrl(getIntent().getStringExtra("url"));

        // The static field is replaced by each new instance, so handlers always write to the
        // settings of the latest OptionPage.
        userSettings = new UserSettings(this, "optionpagesettings.txt");

        // Remote WebView debugging follows the app's debuggable flag. The method exists only from
        // KitKat onward, which is why the method carries the TargetApi annotation; on older
        // systems the call throws NoSuchMethodError, which is caught and only logged.
        try {
            webView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (NoSuchMethodError e) {
            Log.d("D", "Unsupported operation e = " + e);
        }
		
		// Reads the "enter2" preferences, the same file setFromKey and returnFromLogin write. Here
		// only the stored app_template_style matters.
		SharedPreferences prefs = getBaseContext().getSharedPreferences("enter2", MODE_PRIVATE);
		
		ImageView button = (ImageView) findViewById(R.id.closeHybrid);

		// The "2.0_consenda" template style swaps in its own close icon; any other value,
		// including a missing one (read as "null"), keeps the layout's default.
		if (prefs.getString("app_template_style", "null").equals("2.0_consenda")) {
			button.setImageDrawable(getResources().getDrawable(R.drawable.close_consenda));
		}
		
		button.setOnClickListener(new View.OnClickListener() {
 
		    @Override
		    public void onClick(View v) {
		    	// Handle closing rss or brasavia
		    	
                try {
                    String url = "local://closeOptionPage";

                    if (SharedVariables.backToRss) {
                        // -1 marks that no RSS item is selected when MainActivity comes back to
                        // the front.
                        SharedVariables.positionOfClickedItem = -1;

                        Intent openUrl = new Intent(BrasaVia.getInstance(), MainActivity.class);
                        // REORDER_TO_FRONT brings an existing MainActivity forward instead of
                        // stacking a new copy.
                        openUrl.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(openUrl);

                        // On devices whose Build.PRODUCT contains "epad" and whose manufacturer
                        // contains "asus", compared in lower case, the WebView is destroyed before
                        // finish(). The same check is repeated on every close path in this class.
                        if (android.os.Build.PRODUCT.toLowerCase().contains("epad") && android.os.Build.MANUFACTURER.toLowerCase().contains("asus")) {
                            Log.d("D", "DETECTED DEVICE IS AN ASUS, CALLING WEBVIEW DESTROY");
                            webView.destroy();
                        }
                        Log.d("D", "DEBUG CALLING HERE 45");

                        finish();

                        // also close brasavia
                        BrasaVia.getInstance().finish();

                    } else {
                        boolean handled = HandleLocalUrl.dispatch(webView, url);
                        if (handled) {

                            if (BrasaVia.getInstance().killFromOptionPage || BrasaVia.getInstance().dontAllowClosingOfOptionPage) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(OptionPage.this);
                                builder.setMessage(Translator.getInstance().exit).setCancelable(false).setPositiveButton(getIntent().getStringExtra("OK"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {
                                                dialog.dismiss();

                                                // Message 29 is posted to BrasaVia's main-thread
                                                // handler before this screen finishes. onBackPressed
                                                // and the xc_openRSSReader command send the same
                                                // code.
                                                BrasaVia.getInstance().sendMainThreadMessage(29, null);

                                                if (android.os.Build.PRODUCT.toLowerCase().contains("epad") && android.os.Build.MANUFACTURER.toLowerCase().contains("asus")) {
                                                    Log.d("D", "DETECTED DEVICE IS AN ASUS, CALLING WEBVIEW DESTROY");
                                                    webView.destroy();
                                                }
                                                Log.d("D", "DEBUG CALLING HERE 45");
                                                finish();

                                            }

                                        }).setNegativeButton(getIntent().getStringExtra("Cancel"),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {
                                            }
                                        });
                                final AlertDialog alert = builder.create();
                                alert.show();
                            } else {

                                DebugLog.log("D", "CloseDebug Closing Option Page 4");

                                if (android.os.Build.PRODUCT.toLowerCase().contains("epad") && android.os.Build.MANUFACTURER.toLowerCase().contains("asus")) {
                                    Log.d("D", "DETECTED DEVICE IS AN ASUS, CALLING WEBVIEW DESTROY");
                                    webView.destroy();
                                }
                                Log.d("D", "DEBUG CALLING HERE 4544");
                                finish();

                            }
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log("D", "exception caught");
                }


		    }
		});
		
        // Enable In-app Billing, if requested
        if (getIntent().getBooleanExtra("iabEnabled", false)) {
            iabEnabled = true;
            iabSetup();
        }

        // Read after the click listener is installed but before any click or navigation can be
        // handled, because both run later on the main thread.
        localStorage = getIntent().getStringExtra("localStorage");

        // A URL saved by onSaveInstanceState replaces the intent URL loaded above.
        // Bundle.getString returns the "" default both for a missing entry and for a stored null,
        // so nothing is reloaded when the saved page had no URL.
        if(savedInstanceState!=null) {
            currentUrlBeforeRotation = savedInstanceState.getString("url","");
            if(!currentUrlBeforeRotation.equals("")) {
                Log.d("D", "CONFIG CHANGE OPTION PAGE ON CREATE WITH LAST URL =  " + currentUrlBeforeRotation);
                webView.loadUrl(currentUrlBeforeRotation);
            }
        }
	}

    /**
     * Sets SharedVariables.shouldSetTriggerFlag and releases the Google Play helper. The static
     * reference is nulled after dispose so later code cannot reach the disposed helper through it.
     */
    protected void onDestroy() {
        DebugLog.log("D", "OptionPageDebug OptionPage.onDestroy reached, sending message to BrasaVia");


        Log.d("D", "DEBUG CALLING HERE !!!!! THE OPTION PAGE IS DEDDDDD~~~~~~");

        SharedVariables.shouldSetTriggerFlag = true;

        Message msg = Message.obtain();
        msg.what = 10;

        if (iabGooglePlayHelper != null) {
            iabGooglePlayHelper.dispose();
        }
        iabGooglePlayHelper = null;
        super.onDestroy();
    }
	
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	/**
	 * Installs OptionPageWebViewClient so every navigation is screened, and enables JavaScript,
	 * automatic window opening, database, DOM storage and app cache for the page's scripts and
	 * storage. Vertical scrolling stays on while horizontal scrolling and zoom are off. Returns
	 * the same view it configured.
	 */
	protected WebView configureWebView() {
		DebugLog.log("DEBUG", "configureWebView");
		
		// Set webview client to OptionPageWebViewClient implementation
		webView.setWebViewClient(new OptionPageWebViewClient(OptionPage.this));
		
		WebSettings webViewSettings = webView.getSettings();
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		webViewSettings.setDatabaseEnabled(true);
		webViewSettings.setDomStorageEnabled(true);
		webViewSettings.setAppCacheEnabled(true);

		webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

        webViewSettings.setSupportZoom(false);

        webViewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		return webView;
	}
	
	@Override
	protected void onPause() {
		// Only logs; onResume does the connectivity handling when the screen comes back.
		DebugLog.log("OPTION_PAGE_LIFETIME", "onPause");
		
		super.onPause();
	}
	
    /**
     * Checks connectivity each time the screen comes forward, after onRestart's reload when
     * returning from the stopped state. With no active network, or one that is neither connected
     * nor connecting, the page is blanked and a dialog appears whose OK button closes the screen.
     * Dismissing that dialog with back leaves the blank page open.
     */
    protected void onResume() {
        DebugLog.log("OPTION_PAGE_LIFETIME", "onResume");

        super.onResume();

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        Log.d("D",  "OPTION PAGE DEBUG IN ONRESUME WITH ONLINE = " + isConnected);

        if (!isConnected) {
            webView.loadUrl("about:blank");
            AlertDialog.Builder builder = new AlertDialog.Builder(OptionPage.this);
            builder.setCancelable(true);
            builder.setMessage(Translator.getInstance().offline);
            builder.setInverseBackgroundForced(true);
            builder.setPositiveButton(Translator.getInstance().confirmOK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    finish();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    protected void onRestart() {
        super.onRestart();
        // Reloads the current page when the screen returns from being stopped. onResume runs
        // afterwards and can still replace it with about:blank when offline.
        webView.reload();
    }

	public void onBackPressed() {
		try {
			if (webView!=null && webView.canGoBack()) {
				webView.goBack();
			}
			else {
                if (BrasaVia.getInstance().killFromOptionPage) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OptionPage.this);
                    builder.setMessage(Translator.getInstance().exit).setCancelable(false).setPositiveButton(getIntent().getStringExtra("OK"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.dismiss();
                                    dialog.cancel();

                                    BrasaVia.getInstance().sendMainThreadMessage(29, null);

                                    if (android.os.Build.PRODUCT.toLowerCase().contains("epad") && android.os.Build.MANUFACTURER.toLowerCase().contains("asus")) {
                                        Log.d("D", "DETECTED DEVICE IS AN ASUS, CALLING WEBVIEW DESTROY");
                                        webView.destroy();
                                    }
                                    Log.d("D", "DEBUG CALLING HERE 111111111111111");
                                    finish();

                                }
                            }).setNegativeButton(getIntent().getStringExtra("Cancel"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();

                }
                else {
                    super.onBackPressed();
                }
			}
		} catch (Exception uBP) {
			super.onBackPressed();
		}
	}


    // IAB Functions

    // Handle responses from purchase dialog
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Pass on the activity result to the helper for handling
        if (!iabGooglePlayHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Results the Google Play helper recognises, which come from its purchase flow started
            // with request code 0, are handled by it. All other results go to the default
            // handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores both the current URL, read back in onCreate, and the WebView's own history state.
        // onCreate and onRestoreInstanceState restore both.
        super.onSaveInstanceState(outState);
        currentUrlBeforeRotation = webView.getUrl();
        Log.d("D", "CONFIG CHANGE OPTION PAGE ON SAVE CURRENT WEBVIEW = "+currentUrlBeforeRotation);
        outState.putString("url",currentUrlBeforeRotation);
        webView.saveState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only records the URL. The view is not rebuilt, so the page keeps running through the
        // change.
        currentUrlBeforeRotation = webView.getUrl();
        Log.d("D", "CONFIG CHANGE OPTION PAGE CURRENT WEBVIEW = "+currentUrlBeforeRotation);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("D", "WEBVIEW INSTANCE STATE DEBUG RESTORING 1");
        // Runs after onCreate during recreation and restores the history a second time on the same
        // view.
        webView.restoreState(savedInstanceState);
    }

	// Allow JS from BrasaVia Activity to load URLs on the WebView
	public void loadUrlFromBrasaVia(final String url) {

		Log.d("D", "321654879 in loadUrlFromBrasaVia");

		if (url.startsWith("local://")) {
			HandleLocalUrl.dispatch(webView, url);

		} else if (url.startsWith("deleteLocalStorage")) {


			// Scripts run by both data-clearing branches target BrasaVia's main WebView, not this
			// page.
			final WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);

			// Parses the text after the first "?". A request without "?" is parsed whole, since
			// indexOf returns -1 and substring then starts at 0.
			String stringParams = url.substring(url.indexOf("?") + 1);
			Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);

			String messageToUse;

			try {
				if (params.containsKey("message")) {
					messageToUse = params.get("message");
				}
				else {
					messageToUse = "Clear personal Settings?";
				}
				// The message arrives URL-encoded. A decoding failure, or a null message value,
				// ends in the catch, which falls back to the default prompt.
				messageToUse = URLDecoder.decode(messageToUse, "UTF-8");
			} catch (Exception e1) {
				messageToUse = "Clear personal Settings?";
			}

			// OK clears this page's cache and every cookie, then runs deleteLS(true) in the main
			// page. Cancel checks BrasaVia's defaultParams: when isNNB equals "1" it only reports
			// operationCompleted. Otherwise, or if that lookup throws, it asks "Load last issue?".
			AlertDialog dialog = (new AlertDialog.Builder(OptionPage.this))
					.setTitle(confirmTitle)
					.setMessage(messageToUse)
					.setPositiveButton(getIntent().getStringExtra("OK"),	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

							webView.clearCache(true);

							CookieManager.getInstance().removeAllCookie();

							Log.d("D", "321654879 launching deleteLS function");
							String script = "javascript: deleteLS(true);";
							myWebView.loadUrl(script);

						}
					})
					.setNegativeButton(getIntent().getStringExtra("Cancel"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

							try {

								if (BrasaVia.getInstance().defaultParams.get("isNNB") != null && BrasaVia.getInstance().defaultParams.get("isNNB").equals("1")) {
									(new AlertDialog.Builder(OptionPage.this))
											.setMessage(Translator.getInstance().operationCompleted)
											.setPositiveButton(getIntent().getStringExtra("OK"),	new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface arg0, int arg1) {


												}
											}).create().show();
								}
								else {

									(new AlertDialog.Builder(OptionPage.this))
											.setTitle(confirmTitle)
											.setMessage("Load last issue?")
											.setPositiveButton(getIntent().getStringExtra("OK"),	new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface arg0, int arg1) {

													// Clicking the close button runs its handler first,
													// which may finish this screen or show the exit
													// prompt. The main page is then told deleted(true),
													// SplashActivity is started and BrasaVia finishes.
													ImageView button = (ImageView) findViewById(R.id.closeHybrid);

													if (button != null) {
														button.performClick();
													}


													Log.d("D", "321654879 launching deleted function");
													String script = "javascript: deleted(true);";
													myWebView.loadUrl(script);

													Intent i = new Intent(mContext, SplashActivity.class);
													startActivity(i);


													Log.d("D", "DEBUG CALLING HERE 5757");
													BrasaVia.getInstance().finish();

												}
											})
											.setNegativeButton(getIntent().getStringExtra("Cancel"), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface arg0, int arg1) {


												}
											})
											.setCancelable(true).create().show();

								}

							} catch (Exception e1) {

								(new AlertDialog.Builder(OptionPage.this))
										.setTitle(confirmTitle)
										.setMessage("Load last issue?")
										.setPositiveButton(getIntent().getStringExtra("OK"),	new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface arg0, int arg1) {

												// Same sequence as the branch above, reached when
												// reading defaultParams throws.
												ImageView button = (ImageView) findViewById(R.id.closeHybrid);

												if (button != null) {
													button.performClick();
												}


												Log.d("D", "321654879 launching deleted function");
												String script = "javascript: deleted(true);";
												myWebView.loadUrl(script);

												Intent i = new Intent(mContext, SplashActivity.class);
												startActivity(i);


												Log.d("D", "DEBUG CALLING HERE 5757");
												BrasaVia.getInstance().finish();

											}
										})
										.setNegativeButton(getIntent().getStringExtra("Cancel"), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface arg0, int arg1) {


											}
										})
										.setCancelable(true).create().show();


							}


						}
					}).setCancelable(true).create();


			dialog.show();

		} else if (url.startsWith("confirmLoadLast")) {

			// Enters directly the flow that deleteLocalStorage offers on Cancel: an
			// operationCompleted notice when isNNB is "1", otherwise the "Load last issue?"
			// prompt.
			final WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);

			try {

				if (BrasaVia.getInstance().defaultParams.get("isNNB") != null && BrasaVia.getInstance().defaultParams.get("isNNB").equals("1")) {
					(new AlertDialog.Builder(OptionPage.this))
							.setMessage(Translator.getInstance().operationCompleted)
							.setPositiveButton(getIntent().getStringExtra("OK"),	new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {


								}
							}).create().show();
				}
				else {

					(new AlertDialog.Builder(OptionPage.this))
							.setTitle(confirmTitle)
							.setMessage("Load last issue?")
							.setPositiveButton(getIntent().getStringExtra("OK"),	new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {

									// Same close, deleted(true), SplashActivity and
									// BrasaVia.finish sequence as in deleteLocalStorage.
									ImageView button = (ImageView) findViewById(R.id.closeHybrid);

									if (button != null) {
										button.performClick();
									}


									Log.d("D", "321654879 launching deleted function");
									String script = "javascript: deleted(true);";
									myWebView.loadUrl(script);

									Intent i = new Intent(mContext, SplashActivity.class);
									startActivity(i);


									Log.d("D", "DEBUG CALLING HERE 5757");
									BrasaVia.getInstance().finish();

								}
							})
							.setNegativeButton(getIntent().getStringExtra("Cancel"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {


								}
							})
							.setCancelable(true).create().show();

				}


			} catch (Exception e1) {

				(new AlertDialog.Builder(OptionPage.this))
						.setTitle(confirmTitle)
						.setMessage("Load last issue?")
						.setPositiveButton(getIntent().getStringExtra("OK"),	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

								// Fallback when reading defaultParams throws; it behaves like the
								// non-isNNB branch.
								ImageView button = (ImageView) findViewById(R.id.closeHybrid);

								if (button != null) {
									button.performClick();
								}


								Log.d("D", "321654879 launching deleted function");
								String script = "javascript: deleted(true);";
								myWebView.loadUrl(script);

								Intent i = new Intent(mContext, SplashActivity.class);
								startActivity(i);


								Log.d("D", "DEBUG CALLING HERE 5757");
								BrasaVia.getInstance().finish();

							}
						})
						.setNegativeButton(getIntent().getStringExtra("Cancel"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {


							}
						})
						.setCancelable(true).create().show();


			}


		}
	}

    /* Functions linked to local links are defined here */
    public static class HandleLocalUrl {

        public static boolean dispatch(WebView webView, String url) {
            boolean closeActivity = false;

            Log.d("D", "123456987987 IN DISPATCH with url = " + url);

            // Everything after the first "?" goes to the handlers. Without a "?" the whole URL is
            // passed, because indexOf returns -1 and substring starts at 0.
            String stringParams = url.substring(url.indexOf("?") + 1);
	        String lun = "";

            // lun is extracted only when the URL contains "lun=". Only trackComScore uses it.
            if (url.contains("lun=")) {
	            lun = BrasaViaUtil.getLun(url);
            }


	        if (url.startsWith("local://returnFromLogin")) {
                closeActivity = returnFromLogin(webView, stringParams);
            } else if (url.startsWith("local://xc_initPage_setNewspaperAndRead")) {
                closeActivity = setNewspaperAndRead(stringParams);
            } else if (url.startsWith("local://getResultsFromFavorites")) {
                // This command only logs, so dispatch returns false.
                Log.d("D", "CALLING GET RESULTS 3");
                Log.d("D", "CALLING GET RESULTS 4");
            } else if (url.startsWith("local://xc_initPage_logout")) {
                closeActivity = logout();
            } else if (url.startsWith("local://closeWindow")) {
                closeActivity = true;
            } else if (url.startsWith("local://storeUserInfo")) {
                closeActivity = storeUserInfo(webView, stringParams);
            } else if (url.startsWith("local://setPublication")) {
                closeActivity = setPublication(webView, stringParams);
            } else if (url.startsWith("local://getUserInfo")) {
                closeActivity = getUserInfo(webView, stringParams);
            } else if (url.startsWith("local://xc_execJavascriptInMainApplication")) {
                closeActivity = execJavascript(stringParams);
            } else if (url.startsWith("local://setPrefEdi")) {
                closeActivity = setPrefEdi(stringParams);
            } else if (url.startsWith("local://showArticle")) {
                closeActivity = showArticle(stringParams);
            } else if (url.startsWith("local://closeOptionPage")) {
                closeActivity = true;
            } else if (url.startsWith("local://getFromKey")) {
                closeActivity = getFromKey(webView, stringParams);
            } else if (url.startsWith("local://setFromKey")) {
                closeActivity = setFromKey(stringParams);
            } else if (url.startsWith("local://deleteIssue") || url.startsWith("local://xc_deleteIssue")) {
                closeActivity = deleteIssue(url);
            } else if (url.startsWith("local://getLanguage")) {
                closeActivity = getLanguage(webView);
            } else if (url.startsWith("local://getPublicationStored")) {
                Log.d("D", "GETPUBRESULTS DEBUG CALLING HERE 10");
                // Asks BrasaVia to produce the stored favorites results. closeActivity stays
                // false.
                BrasaVia.getInstance().getResultsFromFavorites("");
            } else if (url.startsWith("local://getSavedIssues")) {
                closeActivity = getSavedIssues(webView);
            } else if (url.startsWith("local://savedIssueResults")) {
                closeActivity = returnSavedIssues(webView, stringParams);
            } else if (url.startsWith("local://alert")) {
                closeActivity = localAlert(webView, stringParams);
            } else if (url.startsWith("local://xc_buy")) {
                // Handled by WebViewClient
                closeActivity = false;
            } else if (url.startsWith("local://restoreCompletedTransactions")) {
                // Handled by WebViewClient
                closeActivity = false;
            } else if (url.startsWith("local://saveReceiptForRecurringPayment")) {
                // The receipt is saved but closeActivity stays false, so the page stays open.
                saveReceiptForRecurringPayment(stringParams);
            } else if (url.startsWith("local://xc_trackComScore")) {
                trackComScore(stringParams,lun);
            } else if (url.startsWith("local://getAndroidPackageId")) {
                closeActivity = getPackageId(webView);
            } else if (url.startsWith("local://deletePublication")) {
                closeActivity = deletePublication(webView, url);
            } else if (url.startsWith("local://loadDemo")) {
                closeActivity = loadDemo(stringParams);
            } else if (url.startsWith("local://xc_save_subscription_sku")) {
                // The sku parameter may list several SKUs separated by commas; "a,b" saves a and
                // then b. closeActivity keeps the last handler's result, which is always false.
                String[] allSkus = BrasaViaUtil.getParams(stringParams).get("sku").split(",");

                for (String s : allSkus) {
                    closeActivity = xc_save_subscription_sku(s);
                }


            } else if (url.startsWith("local://xc_openRSSReader")) {

                // When the RSS screen is already running, BrasaVia gets message 29 and the page
                // closes. Otherwise openRss brings MainActivity forward, which also closes the
                // page.
                if (SharedVariables.isRSSRunning) {
                    Log.d("D", "RSS RUNNING CLOSE NM");
                    BrasaVia.getInstance().sendMainThreadMessage(29, null);
                    closeActivity = true;
                }
                else {
                    Log.d("D", "RSS NOT RUNNING LAUNCH RSS");

                    closeActivity = openRss();

                }


            } else {
                DebugLog.log("D", "OptionPage local not supported: " + url);
            }

            return closeActivity;
        }

        /**
         * Starts MainActivity from BrasaVia's context with REORDER_TO_FRONT and returns true so
         * the caller closes this page.
         */
        private static boolean openRss() {

            Intent openUrl = new Intent(BrasaVia.getInstance(), MainActivity.class);
            openUrl.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            BrasaVia.getInstance().startActivity(openUrl);
            return true;
        }

        private static boolean getPackageId(WebView wv) {
            // applicationId comes from the launching intent and is placed in single quotes as a
            // JavaScript string.
            String script = "javascript: xcj_getAndroidPackageId('" + applicationId + "');";
            wv.loadUrl(script);
            return false;
        }

        /**
         * Adds the publication to the favorites table of database.db in BrasaVia's
         * localDirectoryForPages, creating the table first if needed. Both statements are
         * URL-encoded into xc_getFavorites-style local URLs for sqlHandler, and BrasaVia then
         * rebuilds the favorites results. The table has no key or unique constraint, so each call
         * inserts another row. Absent parameters are stored as the text "null", since
         * String.valueOf of a null reference returns "null".
         */
        private static boolean setPublication(WebView wv, String url) {
            Hashtable<String, String> params = BrasaViaUtil.getParams(url);

            String pSetup = params.get("pSetup");
            String machine = params.get("machine");
            String name = params.get("name");
            String st = params.get("st");
            String subsc = params.get("subsc");
            String icon = params.get("icon");

            // Create the favorites table and store the publication in it
            String fullPath = BrasaVia.getInstance().localDirectoryForPages + "database.db";
            Log.d("D", "SETPUBLICATION DEBUG CHECKING DB PATH " + fullPath);
            String createQuery = "CREATE TABLE IF NOT EXISTS favorites (" +
                    "psetup TEXT, " +
                    "machine TEXT, " +
                    "name TEXT, " +
                    "st TEXT, " +
                    "subsc TEXT, " +
                    "icon TEXT" +
                    ");";
            // Single quotes are doubled so values cannot break out of the SQL literals
            String insertQuery = "INSERT INTO favorites " +
                    "(psetup, machine, name, st, subsc, icon) VALUES " +
                    "(" +
                    "'" + String.valueOf(pSetup).replace("'", "''") + "', " +
                    "'" + String.valueOf(machine).replace("'", "''") + "', " +
                    "'" + String.valueOf(name).replace("'", "''") + "', " +
                    "'" + String.valueOf(st).replace("'", "''") + "', " +
                    "'" + String.valueOf(subsc).replace("'", "''") + "', " +
                    "'" + String.valueOf(icon).replace("'", "''") + "'" +
                    ");";

            try {

                BrasaVia.getInstance().sqlHandler.executeReturningRows("local://xc_getFavorites?query=" + URLEncoder.encode(createQuery, "UTF-8") + "&databaseName=database.db");
                BrasaVia.getInstance().sqlHandler.executeReturningRows("local://xc_getFavorites?query=" + URLEncoder.encode(insertQuery, "UTF-8") + "&databaseName=database.db");

                BrasaVia.getInstance().getResultsFromFavorites("");

            } catch (UnsupportedEncodingException e) {
                // URLEncoder throws this only for an unknown charset name, so with "UTF-8" nothing
                // is stored only in theory.
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Runs SELECT * FROM favorites through sqlHandler.execute and passes the text, or "ERROR"
         * if execute throws, to xcj_getPublicationStoredResults on the given view. Any script
         * error on the page is caught by the wrapping try.
         */
        private static boolean getResultsFromFavorites(WebView webView) {
            Log.d("D", "213546879 BEFORE");
            String output = "ERROR";

            try {
                output = BrasaVia.getInstance().sqlHandler.execute("local://xc_scrollToPage?query=" + URLEncoder.encode("SELECT * FROM favorites;", "UTF-8"));

            } catch (Exception e) {
            }
            Log.d("D", "GETPUBRESULTS DEBUG CALLING HERE 2");
            webView.loadUrl("javascript: try { xcj_getPublicationStoredResults('" + output + "') } catch (e) {  } ");

            Log.d("D", "213546879 2 OUTPUT AFTER A SELECT Is = " + output);

            return false;
        }

        /**
         * Completes a login for pSetup. It stores any incoming TAUID, resolves the server for
         * pSetup through refreshLayoutForPSetup and calls that server's ajax-request.php login
         * action. It reports the response to the main page via xc_returnFromLoginEx and to this
         * page via xcj_loginResults. It returns true only when the close parameter is "1";
         * otherwise it records the login in BrasaVia's prefs and may hand over to the RSS screen.
         * JSON and null-pointer failures are printed and yield false.
         */
        private static boolean returnFromLogin(WebView webView, String url) {
            DebugLog.log("OPTION_PAGE", "returnFromLogin URL: " + url);

            Hashtable<String, String> params = BrasaViaUtil.getParams(url);
            // Stays "-1" unless the server answers protError "0". An incoming TAUID parameter is
            // stored separately but does not change this value.
            String TAUID = "-1";
            String TOKEN = params.get("TOKEN");

            // Seconds since the epoch, sent as timepc. For example, 12,345 ms would give 12 after
            // integer division.
            long time = new Date().getTime() / 1000;
            // An incoming TAUID is written into the main page's localStorageX under both
            // udbDatabase+'_TAUID' and 'TAUID', and into the "enter2" preferences, before the
            // server is contacted.
            if (params.get("TAUID") != null) {

                WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);
                String scriptToSetTAUID = "javascript: localStorageX.setItem(udbDatabase+'_TAUID','" + params.get("TAUID") + "')";
                Log.d("D", "546879213 IN SET NEWSPAPER SAVING TAUID WITH SCRIPT " + scriptToSetTAUID);
                myWebView.loadUrl(scriptToSetTAUID);
                SharedPreferences prefs = mContext.getSharedPreferences("enter2", MODE_PRIVATE);
                prefs.edit().putString("TAUID", params.get("TAUID")).apply();
                Log.d("D", "TAUID DEBUG STORING TAUID INTO PREFS AS TAUID => " + params.get("TAUID"));
                scriptToSetTAUID = "javascript: localStorageX.setItem('TAUID','" + params.get("TAUID") + "')";
                Log.d("D", "546879213 IN SET NEWSPAPER SAVING TAUID WITH SCRIPT " + scriptToSetTAUID);
                myWebView.loadUrl(scriptToSetTAUID);
            }

            DebugLog.log("OPTION_PAGE", "pSetup(1): " + params.get("pSetup"));
            DebugLog.log("OPTION_PAGE", "Username: " + params.get("username"));
            DebugLog.log("OPTION_PAGE", "Password: ***");
            DebugLog.log("OPTION_PAGE", "Close: " + params.get("close"));
            DebugLog.log("OPTION_PAGE", "Machine: " + params.get("machine"));

            String currentMachineId = params.get("MACHINEID");
            String currentTauid = params.get("TAUID");

            // Supplies the machine and versionDir used in the login URL. If BrasaVia's lookup
            // failed this is null, the .get calls below throw, and the NullPointerException catch
            // ends the method with false and nothing sent.
            Hashtable<String, String> messageParams = refreshLayoutForPSetup(params.get("pSetup"), params.get("machine"));

            DebugLog.log("OPTION_PAGE", "pSetup(2): " + params.get("pSetup"));

            try {
            	BrasaVia.getInstance();
            	WebSettings webViewSettings = BrasaVia.myWebView.getSettings();
                String UA = webViewSettings.getUserAgentString();

                String urlToCall;
				try {
					// Only the username is URL-encoded; the other values go in as received. If
					// encoding throws, the same URL is built with the raw username.
					urlToCall = "http://" + messageParams.get("machine") + "/eebrowser/ipad/" + messageParams.get("versionDir") +"/ajax-request.php?action=login" + "&pSetup=" + params.get("pSetup") + "&timepc=" + String.valueOf(time) + "&username=" + URLEncoder.encode(params.get("username"), "UTF-8") + "&password=" + params.get("password") +  "&MACHINEID=" + params.get("MACHINEID") +   "&challenge=" + params.get("challenge") + "&TAUID=" + params.get("TAUID") + "&TOKEN=" + params.get("TOKEN")+"&LocalUA=" + URLEncoder.encode(UA);
				} catch (Exception uee) {
					Log.d("D", "49516153 encoding exception uee " +  uee.getMessage());
					urlToCall = "http://" + messageParams.get("machine") + "/eebrowser/ipad/" + messageParams.get("versionDir") +"/ajax-request.php?action=login" + "&pSetup=" + params.get("pSetup") + "&timepc=" + String.valueOf(time) + "&username=" + params.get("username") + "&password=" + params.get("password") +  "&MACHINEID=" + params.get("MACHINEID") +   "&challenge=" + params.get("challenge") + "&TAUID=" + params.get("TAUID") + "&TOKEN=" + params.get("TOKEN")+"&LocalUA=" + URLEncoder.encode(UA);
				}

                // Only the part before the credentials is logged
                String urlToLog = urlToCall.substring(0, urlToCall.indexOf("&password="));

                DebugLog.log("OPTION_PAGE", "Login URL: " + urlToLog);

                DebugLog.log("LOGIN", "Url: " + urlToLog);

                // The response must be a JSON object. getString throws JSONException for a missing
                // key, so a response without protError, userid or token skips everything below and
                // the method returns false.
                JSONObject loginResponse = new JSONObject(WebUtil.readUrl(urlToCall));

                DebugLog.log("LOGIN", "ProtError: " + loginResponse.getString("protError"));
                DebugLog.log("LOGIN", "Userid: " + loginResponse.getString("userid"));
                DebugLog.log("LOGIN", "ToString: " + loginResponse.toString());

                // protError "0" is treated as success. The server's userid becomes TAUID, and the
                // dontAllowClosingOfOptionPage lock is lifted.
                if (loginResponse.getString("protError").equals("0")) {
                    TAUID = loginResponse.getString("userid");
                    currentTauid = TAUID;

                    // Reset dontAllowClosingOfOptionPage flag in case user login succeded
                    BrasaVia.getInstance().dontAllowClosingOfOptionPage = false;
                }
                // A non-empty token from the server replaces the TOKEN parameter; an empty one
                // keeps the value the page sent.
                if (loginResponse.getString("token") != null && !loginResponse.getString("token").equals("")) {
                    TOKEN = loginResponse.getString("token");
                }

                WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);

                Log.d("D", "returnFromLoginDebug with rememberFlag = " + (params.containsKey("remember") ? params.get("remember") : "no remember key present"));

                String remember;

                // remember is false only when the parameter is present and equals "0" or "". A
                // missing parameter counts as true, so "remember=0" gives false while no remember
                // key gives true.
                if (params.containsKey("remember")) {
                    if (params.get("remember").equals("0") || params.get("remember").equals("")) {
                        Log.d("D", "returnFromLoginDebug clearing info");
                        remember = "false";
                    }
                    else {
                        remember = "true";
                    }
                }
                else {
                    remember = "true";
                }

                if (remember.equals("true")) {
                    BrasaVia.getInstance().prefs.edit().putString("rememberFlag", "true").apply();
                }
                else {
                    BrasaVia.getInstance().prefs.edit().putString("rememberFlag", "false").apply();
                }

                Log.d("D", "rememberDebug storing rememberFlag as " + remember);

                Log.d("D", "returnFromLoginDebug with remember = " + remember);
                DebugLog.log("LOGIN", "javascript: xc_returnFromLoginEx('" + params.get("pSetup") + "','" + params.get("machine") + "','" + params.get("issue") + "','" + params.get("edition") + "','" + params.get("paperName") + "','" + params.get("issue") + "','" + TAUID + "','" + TOKEN + "','" + params.get("close") + "','" + params.get("challenge") + "','" + params.get("username") + "','" + "***" + "'," + remember + ")");

                // Unlike the logged copy above, this call carries the real password. remember is
                // inserted unquoted, so the page receives a JavaScript boolean.
                myWebView.loadUrl("javascript: xc_returnFromLoginEx('" + params.get("pSetup") + "','" + params.get("machine") + "','" + params.get("issue") + "','" + params.get("edition") + "','" + params.get("paperName") + "','" + TAUID + "','" + TOKEN + "','" + params.get("close") + "','" + params.get("challenge") + "','" + params.get("username") + "','" + params.get("password") + "'," + remember + ")");

                DebugLog.log("LOGIN", "javascript: xcj_loginResults('" + TAUID + "','" + loginResponse.toString() + "');");
                // The whole server response is placed inside single quotes as a JavaScript string
                // for the option page.
                webView.loadUrl("javascript: xcj_loginResults('" + TAUID + "','" + loginResponse.toString() + "');");


                // Only when BrasaVia's wegenerMediaApp flag is set, the final TOKEN is also kept
                // in userSettings under udb_dg_test_TOKEN.
                if (BrasaVia.getInstance().wegenerMediaApp) {
                    userSettings.saveSetting("udb_dg_test_TOKEN", TOKEN);
                }


                DebugLog.log("LOGIN", "Close: " + params.get("close"));
                // With close "1" the method returns before the login prefs below are written, so
                // isUserLoggedIn, TAUID and lastActionLoginUrl keep their previous values.
                if (params.get("close") != null && params.get("close").equals("1")) {
                    return true;
                }

                try {
                    Log.d("D", "loginCredentialsDebug setting isUserLoggedIn to true here 3 ");
                    // Records the login, including the full login URL, in BrasaVia's prefs. If any
                    // write throws, all three values are reset to their logged-out defaults
                    // instead.
                    BrasaVia.getInstance().prefs.edit().putBoolean("isUserLoggedIn", true).apply();
                    BrasaVia.getInstance().prefs.edit().putString("TAUID",TAUID).apply();
                    BrasaVia.getInstance().prefs.edit().putString("lastActionLoginUrl",urlToCall).apply();

                    Log.d("D", "loginCredentialsDebug with TAUID = " + TAUID);
                    Log.d("D", "loginCredentialsDebug with lastActionLoginUrl = " + urlToLog);

                } catch (Exception e) {
                    Log.d("D","loginCredentialsDebug with EXCEPTION =  "+e.getMessage());
                    Log.d("D", "loginCredentialsDebug setting isUserLoggedIn to false here 4 ");
                    BrasaVia.getInstance().prefs.edit().putBoolean("isUserLoggedIn", false ).apply();
                    BrasaVia.getInstance().prefs.edit().putString("TAUID","-1" ).apply();
                    BrasaVia.getInstance().prefs.edit().putString("lastActionLoginUrl", "").apply();


                }


                Log.d("D", "loginCredentialsDebug with backToRss = " + SharedVariables.backToRss);

                // backToRss is consumed once. It is cleared and MainActivity is brought forward,
                // but false is returned, so this page is not closed through dispatch.
                if (SharedVariables.backToRss) {

                    SharedVariables.backToRss = false;

                    Intent openUrl = new Intent(BrasaVia.getInstance(), MainActivity.class);
                    openUrl.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    BrasaVia.getInstance().startActivity(openUrl);

                    if (android.os.Build.PRODUCT.toLowerCase().contains("epad") && android.os.Build.MANUFACTURER.toLowerCase().contains("asus")) {
                        Log.d("D", "DETECTED DEVICE IS AN ASUS, CALLING WEBVIEW DESTROY");
                        webView.destroy();
                    }
                    Log.d("D", "DEBUG CALLING HERE 45");

                    return false;

                }
                else {

                    // With returnToRSS set, the metered paywall gets "MACHINEID,TAUID"; for
                    // MACHINEID m1 and TAUID 42 that is "m1,42". A null MACHINEID makes the
                    // StringBuilder constructor throw, which the outer NullPointerException catch
                    // absorbs before openRss is reached.
                    if (BrasaVia.getInstance().returnToRSS) {
                        Log.d("D", "Return to RSS");
                        Log.d("D", "Return to RSS 2 currentTauid = " + currentTauid + " currentMachineId = " + currentMachineId);

                        String combineTauidMachineId = new StringBuilder(currentMachineId).append(",").append(currentTauid).toString();

                        try {
                            TaMeteredPaywall.getInstance().ta_setMACHINE_ID(combineTauidMachineId);
                        } catch (Exception e) {
                            Log.d("D", "Return to RSS error = " + e);
                        }

                        openRss();

                    } else {
                        Log.d("D", "Return to RSS fail no variable");
                    }

                }
            } catch (JSONException jsonex) {
                jsonex.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        	return false;
        }


        /**
         * Resets BrasaVia's view state for a new issue. It collapses the fragments, closes any
         * open text article in the main page, flags the article pager for clearing and replaces
         * every SharedVariables editorial and index collection with a new empty one. The pages
         * database path is cleared as well.
         */
        public static void clearSharedVariables() {
            BrasaVia.getInstance().resizeFragments = true;
            BrasaVia.getInstance().resizeFragments("close", false);

            BrasaVia.getInstance();
            BrasaVia.executeJavascript("art_closeTextArticle()");

            BrasaVia.getInstance().clearArticleViewPager = true;

            SharedVariables.editorialsHash = new HashMap<>();
            SharedVariables.allEditorials = new ArrayList<>();
            SharedVariables.allEditorialsWithoutPageLayouts = new ArrayList<>();
            SharedVariables.editorialsAndGraphic = new ArrayList<>();
            SharedVariables.editorialsAndAds = new ArrayList<>();
            SharedVariables.editorials = new ArrayList<>();
            SharedVariables.allIndexItems = new ArrayList<>();
            SharedVariables.mCurrentIssuePagesDbPath = "";
        }

        /**
         * Interrupts the first live thread whose name matches and returns true. It returns false
         * when no thread has that name, and only the first match is interrupted even if several
         * share the name.
         */
        public static boolean cancelThreadName(String threadName) {
            boolean status = false;

            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals(threadName)) {
                    t.interrupt();
                    status = true;
                    break;
                }
            }

            return status;
        }

        /**
         * Switches the reader to a new newspaper or issue. It clears reading position, custom
         * index HTML and shared editorial state, resolves settings for pSetup, stores the issue
         * and edition, and calls xc_setNewspaperAndRead in the main page. The method always
         * returns true, so the option page closes even when a step inside the try fails.
         */
        private static boolean setNewspaperAndRead(String url) {
            boolean handled = true;

            try {

                BrasaVia.getInstance().currentlyDownloadingPagesDb = false;

                Log.d("D", "setNewspaperAndRead debug asynctask begin setnewspaper = " + SharedVariables.downloadFileTask);


                Log.d("D", "KILL OPTION PAGE DEBUG SETTING FALSE 6");

                BrasaVia.getInstance().myAppProgressBarViewController.hideBar();

                BrasaVia.getInstance().killFromOptionPage = false;

                // Drops the saved reading position and custom index layouts so the new paper
                // starts fresh.
                BrasaVia.getInstance().prefs.edit().remove("lastPageId").apply();
                BrasaVia.getInstance().prefs.edit().remove("lastArtId").apply();
                BrasaVia.getInstance().prefs.edit().remove("customIndex").apply();
                BrasaVia.getInstance().prefs.edit().remove("customIndexSpecialSection").apply();
                BrasaVia.getInstance().prefs.edit().remove("customThumbnailSpecialSection").apply();
                SharedVariables.customIndexHTML = "";
                SharedVariables.customIndexSpecialSectionHTML = "";
                SharedVariables.customThumbnailSpecialSectionHTML = "";

                clearSharedVariables();


                try {
                    // Replaced by a fresh three-slot array of empty strings, so the previous
                    // paper's visited entries are not carried over.
                    BrasaVia.getInstance().visited = new String[3];
                    BrasaVia.getInstance().visited[0] = "";
                    BrasaVia.getInstance().visited[1] = "";
                    BrasaVia.getInstance().visited[2] = "";
                } catch (Exception e) {
                }

                Log.d("D", "XCSETNEWSPAPER DEBUG in op page setNewspaperAndRead with url  = " + url);
			
                WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);
                
                Hashtable<String, String> params = BrasaViaUtil.getParams(url);
            
                String paperDomain = params.get("paperDomain");

                // Allow refreshing from OptionPage on new brand selection
                refreshFromOptionPage = true;

                // paperDomain falls back to the machine parameter. Both may be null, in which case
                // refreshLayoutForPSetup receives null.
                if (paperDomain == null) {
                    paperDomain = params.get("machine");

                    Log.d("D", "XCSETNEWSPAPER DEBUG in op page setNewspaperAndRead setting paper domain  = " + paperDomain);
                }
            
                DebugLog.log("D", "setNewspaperAndRead dumping all tasks from queues");

                DebugLog.log("D", "setNewspaperAndRead after dumping all tasks from queues");
                
                // If BrasaVia's lookup fails this is null, the following messageParams.get throws,
                // and the outer catch skips the rest, including the script, while the method still
                // returns true.
                Hashtable<String, String> messageParams = refreshLayoutForPSetup(params.get("pSetup"), paperDomain);

                Log.d("D", "XCSETNEWSPAPER DEBUG in op page setNewspaperAndRead setting messageParams  = " + messageParams);

                // xpaper is passed to JavaScript as a literal. An absent value becomes unquoted
                // null, while "abc" becomes 'abc' with quotes.
                String xpaper = params.get("xpaper") == null ? messageParams.get("xpaper") : params.get("xpaper");

                if (xpaper == null) {
                    xpaper = "null";
                    Log.d("D", "XCSETNEWSPAPER DEBUG in op page setNewspaperAndRead setting xpaper  = " + xpaper);
                }
                else {
                    xpaper = "'" + xpaper + "'";
                    Log.d("D", "XCSETNEWSPAPER DEBUG in op page setNewspaperAndRead setting xpaper  = " + xpaper);
                }

                Log.d("D", "XCSETNEWSPAPER DEBUG in op page before if");

                if (params.get("TAUID") != null) {
                    // Save TAUID in the main WebView's local storage
                    String scriptToSetTAUID = "javascript: localStorageX.setItem(udbDatabase+'_TAUID','" + params.get("TAUID") + "')";
                    Log.d("D", "546879213 IN SET NEWSPAPER SAVING TAUID WITH SCRIPT " + scriptToSetTAUID);
                    myWebView.loadUrl(scriptToSetTAUID);
                    scriptToSetTAUID = "javascript: localStorageX.setItem('TAUID','" + params.get("TAUID") + "')";
                    Log.d("D", "546879213 IN SET NEWSPAPER SAVING TAUID WITH SCRIPT " + scriptToSetTAUID);
                    myWebView.loadUrl(scriptToSetTAUID);

                }

                Log.d("D", "XCSETNEWSPAPER DEBUG in op page after if");

                // The request's edition wins over the looked-up one. A "+" is turned into "%20",
                // so "North+East" becomes "North%20East".
                String editionToUse = params.get("edition") == null ? messageParams.get("edition") : params.get("edition");

                Log.d("D", "XCSETNEWSPAPER DEBUG in op page setNewspaperAndRead setting edition toUse  = " + editionToUse);

                // replace throws when both sources give null. The catch then reassigns the same
                // null value.
                try {
                    editionToUse = editionToUse.replace("+","%20");
                }
                catch (Exception e) {
                    editionToUse = params.get("edition") == null ? messageParams.get("edition") : params.get("edition");
                }

                // Stored before the script runs. storeLastIssueInformation URL-decodes both
                // values, so "North%20East" is saved as "North East".
                storeLastIssueInformation(params.get("issue") == null ? messageParams.get("issue") : params.get("issue"), editionToUse);

                Log.d("D", "XCSETNEWSPAPER DEBUG in op page setNewspaperAndRead setting edition toUse after = " + editionToUse);

                // Set to the issue value first and replaced by the DatabaseHandler's pages
                // database path when that lookup succeeds.
                SharedVariables.mCurrentIssuePagesDbPath = params.get("issue") == null ? messageParams.get("issue") : params.get("issue");

                try {

                    mDatabaseHandler = new DatabaseHandler("");

                    String currentPagesDbLocation = mDatabaseHandler.getCurrentPagesDb(params.get("issue") , editionToUse , false );

                    SharedVariables.mCurrentIssuePagesDbPath = currentPagesDbLocation;
                }
                catch (Exception e) {}

                // machine and issue fall back to the looked-up settings; paperName always comes
                // from them.
                String script = "javascript: xc_setNewspaperAndRead('" + params.get("pSetup") + "','" + (params.get("machine") == null ? messageParams.get("machine") : params.get("machine")) + "','" + (params.get("issue") == null ? messageParams.get("issue") : params.get("issue")) + "','" + editionToUse + "','" + messageParams.get("paperName") + "',"+xpaper+")";

                myWebView.loadUrl(script);

                Log.d("D", "123456789654321654 the script loaded is = " + script);

                Log.d("D", "XCSETNEWSPAPER DEBUG WITH SCRIPT LOADED = " + script);

                // IAB-related
                if (iabEnabled) {
                    // Store the most recently loaded issue
                    if (params.get("issue") != null) {
                        DebugLog.log("D", "IABDebug OptionPage.setNewspaperAndRead storing last edition loaded: " + params.get("issue"));

                        SharedPreferences.Editor editor = BrasaVia.getInstance().getBrasaViaPreferences().edit();
                        editor.putString("iabLastIssue", params.get("issue"));
                        editor.commit();
                    }
                }

                Log.d("D", "KILL OPTION PAGE DEBUG SETTING FALSE 7");
                // Cleared again after the script, so the option page can be closed without the
                // exit prompt.
                BrasaVia.getInstance().killFromOptionPage = false;

                BrasaVia.getInstance().showSplashAdv();

            } catch (Exception e) {
                Log.d("D", "setNewspaperAndRead debug asynctask IN CATCH OF SETNEWSPAPER = " + e.getMessage());
                e.printStackTrace();
            }

            return handled;
        }

        /**
         * Saves the decoded issue and edition as last_issue/last_edition, points a fresh
         * DatabaseHandler at that issue's pages database and loads its editorials and page
         * objects. It shows BrasaVia's download button when the database status is neither 5 nor
         * 13. Any exception is logged with the raw arguments, and the calendar icon step after the
         * try still runs.
         */
        public static void storeLastIssueInformation(String issue, String edition) {
            try {
                Log.d("D", "TRY CATCH DEBUG OF GET EDITORIALS IN TRY 3");

                // A null issue or edition makes decode throw, which the catch logs.
                String issueDecoded = URLDecoder.decode(issue, "UTF-8");
                String editionDecoded = URLDecoder.decode(edition, "UTF-8");

                BrasaVia.getInstance().prefs.edit().putString("last_issue", issueDecoded).apply();
                BrasaVia.getInstance().prefs.edit().putString("last_edition", editionDecoded).apply();

                Log.d("D", "LAST OPTION GET CURRENT PAGES DB DEBUG WITH ISSUE AND EDITION = " + issueDecoded + " " + editionDecoded);

                mDatabaseHandler = new DatabaseHandler("");

                String currentPagesDbLocation = mDatabaseHandler.getCurrentPagesDb(issueDecoded, editionDecoded, false);

                SharedVariables.mCurrentIssuePagesDbPath = currentPagesDbLocation;



                Log.d("D", "LAST OPTION GET CURRENT PAGES DB DEBUG WITH DB = " + currentPagesDbLocation);

                Log.d("D", "PATH DEBUG SETTING PATH HERE 2 = " + currentPagesDbLocation);

                mDatabaseHandler.setPath(currentPagesDbLocation);

                Log.d("D", "Sam getEditorials debug call getEditorials in Option Page");
                ArrayList<Editorial> editorials = mDatabaseHandler.getEditorials();

                mDatabaseHandler.getPageObjects();

                Log.d("D", "LAST OPTION GET CURRENT PAGES DB DEBUG WITH EDITORIALS SIZE = " + editorials.size());

                // update download button status

                int db_status = 0;

                Log.d("D", "dbStatus debug kimp in optionpage going to check dbStatus = " + db_status);

                // Reads back the values just saved in prefs rather than the local variables; both
                // hold the same decoded text.
                db_status = mDatabaseHandler.getCurrentDatabaseStatus(BrasaVia.getInstance().prefs.getString("last_issue", ""), BrasaVia.getInstance().prefs.getString("last_edition", ""));

                Log.d("D", "dbStatus debug kimp in optionpage with db_status = " + db_status);

                // Any status other than 5 or 13 shows the button. It is never hidden here, and a
                // missing layout is skipped.
                if (db_status != 5 && db_status != 13) {
                    if (BrasaVia.getInstance().downloadButtonLayout != null) {
                        BrasaVia.getInstance().downloadButtonLayout.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
                Log.d("D", "TRY CATCH DEBUG OF GET EDITORIALS IN CATCH 3 issue = " + issue);
                Log.d("D", "TRY CATCH DEBUG OF GET EDITORIALS IN CATCH 3 edition = " + edition);

                Log.d("D", "TRY CATCH DEBUG OF GET EDITORIALS STORE LAST ISSUE INFORMATION DEBUG ERROR with e = " + e.getMessage());
            }
            // Runs whether or not the steps above succeeded.
            if (BrasaVia.getInstance().shouldUseDefaultCalendarIcon) {
                BrasaVia.getInstance().setupCalendarIcon();
            }
        }
        
        /**
         * Signs the user out. It clears the main WebView's cache and all cookies, runs
         * lgn_logout() in the main page, flags BrasaVia killFromOptionPage, asks the metered
         * paywall for a new machine id and resets the login prefs. It returns false, so the option
         * page stays open.
         */
        private static boolean logout() {
            try {
            	
            	WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);                

                // Delete cookies and webview cache
                myWebView.clearCache(true);
                // The sync manager is created before CookieManager is used, as older Android
                // versions require.
                CookieSyncManager.createInstance(BrasaVia.getInstance());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();

                myWebView.loadUrl("javascript: lgn_logout()");
                
                Log.d("D", "KILL OPTION PAGE DEBUG SETTING TRUE 8");
                // Once set, closing this page through back or the close button asks for
                // confirmation.
                BrasaVia.getInstance().killFromOptionPage = true;

                try {
                    TaMeteredPaywall.getInstance().ta_createMACHINE_ID();
                }
                catch (Exception e) {
                    Log.d("D", "No Metered Paywall e = " + e);
                }

                Log.d("D", "loginCredentialsDebug setting isUserLoggedIn to false here 5 ");
                BrasaVia.getInstance().prefs.edit().putBoolean("isUserLoggedIn", false ).apply();
                BrasaVia.getInstance().prefs.edit().putString("TAUID","-1" ).apply();
                BrasaVia.getInstance().prefs.edit().putString("lastActionLoginUrl", "").apply();



            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
        
        /**
         * Runs script in BrasaVia's main WebView, not the option page. The script is URL-decoded
         * first, so callers write "+" as %2B; a bare "+" would become a space. It is wrapped in
         * try/catch, and errors are reported through su_console. Returns false.
         */
        private static boolean execJavascript(String script) {
            try {
            	WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);
                String s = URLDecoder.decode(script, "UTF-8");
                String url = "javascript: try { " + s + " } catch (e) { su_console('D', 'OptionPageDebug execJavascript Error ' + e); } ";
                
                myWebView.loadUrl(url);
                // A localSetValues("key","value") call is mirrored into userSettings. For
                // localSetValues("network","2"), key is the text between the first quote and `",`
                // ("network") and value is the text between `","` and `")` ("2").
                if (s.startsWith("localSetValues")) {
                    String key = s.substring(s.indexOf("\"") + 1, s.indexOf("\","));
                    String value = s.substring(s.indexOf("\",\"") + 3, s.indexOf("\")"));

                    DebugLog.log("D", "2189 optionPage User Settings Before = " + userSettings.readSetting("network"));
                    userSettings.saveSetting(key, value);
                    DebugLog.log("D", "2189 optionPage User Settings after = " + userSettings.readSetting("network"));

                    // The test is a substring match on the whole script. Any network setting is
                    // also saved as forcedNetworkValue and passed to BrasaVia.changeNetwork, which
                    // requires a numeric value; parseInt errors land in the catch.
                    if (s.contains("network")) {
                        userSettings.saveSetting("forcedNetworkValue", value);
                        BrasaVia.changeNetwork(Integer.parseInt(value));

                        DebugLog.log("D", "2189 Option Page exec JS, Forced Network After = " + userSettings.readSetting("forcedNetworkValue"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
        
        /**
         * Stores the preferred edition. Both key and value must be present; value is saved as
         * prefEdi and under key, then written into the main page's localStorageX as
         * udbDatabase+'_prefEdi'.
         */
        private static boolean setPrefEdi(String stringParams) {
        	Log.d("D", "IN SET PREFEDI WITH STRING PARAMS = " + stringParams);
        	
        	try {
        		// Decoding is only for the log; the handlers parse the undecoded stringParams.
        		String result = URLDecoder.decode(stringParams, "UTF-8");
        		Log.d("D", "IN SET PREFEDI WITH STRING PARAMS DECODED = " + result);
        	}
        	catch (Exception e) { }
            Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);            
            String key = params.get("key");
            String value = params.get("value");
            
            if (key != null && value != null) {
                try {
                    
                    userSettings.saveSetting("prefEdi", value);                	
                    userSettings.saveSetting(key, value);
                    
                    // %2B turns into "+" when execJavascript URL-decodes the script, giving
                    // udbDatabase + '_prefEdi'.
                    String script = "localStorageX.setItem(udbDatabase %2B '_prefEdi', '" + value + "');";
                    execJavascript(script);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        	
        	return false;
        }

        /**
         * Keeps a list of subscription SKUs in default SharedPreferences. The count is stored as
         * text under amountOfSkusStored, and entries use keys sub_sku_1, sub_sku_2 and so on. With
         * count "0", a new SKU becomes sub_sku_1 and the count becomes "1". Returns false.
         */
        private static boolean xc_save_subscription_sku(String skuToSave) {
            boolean skuAlreadySaved = false;

            Log.d("D", "123456789 LOGGING SKU TO SAVE " + skuToSave);
            String previousSku = PreferenceManager.getDefaultSharedPreferences(mContext).getString("amountOfSkusStored","0");

            // Each pass compares skuToSave with the entry named by the stored count, which is the
            // newest one. A match sets skuAlreadySaved, and no new entry is written.
            for (int i = 0; i < Integer.parseInt(previousSku); i++) {
                if (skuToSave.equals(PreferenceManager.getDefaultSharedPreferences(mContext).getString("sub_sku_" + previousSku,"0"))) {
                    skuAlreadySaved = true;
                }
            }


            if (!skuAlreadySaved) {
                Log.d("D", "123456789 GETTING PREVIOUS SKU " + previousSku);
                Integer skuToStoreNumber = Integer.parseInt(previousSku) + 1;
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("amountOfSkusStored", "" + skuToStoreNumber).commit();
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("sub_sku_" + skuToStoreNumber, skuToSave).commit();
                Log.d("D","123456789 CHECKING WHAT THE SKU WAS SAVED AS sub_sku_" + skuToStoreNumber);
            }

            checkSkuToSeeIfAlreadyOwned(skuToSave);

            return false;
        }

        /**
         * Looks through the purchased-SKU entries numbered 0 through the amountOfSkusStored count.
         * On a match it marks the current day, formatted as yyyyMMdd after
         * "validatedUserOnThisDay:", as "true".
         */
        private static void checkSkuToSeeIfAlreadyOwned(String sku) {
            String amountOfSkusStored = PreferenceManager.getDefaultSharedPreferences(mContext).getString("amountOfSkusStored","0");

            for (int i = 0; i < (Integer.parseInt(amountOfSkusStored) + 1) ; i++) {
                if (sku.equals(PreferenceManager.getDefaultSharedPreferences(mContext).getString("sub_sku_that_user_has_already_purchased_" + i, "0"))) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    String currentDate = sdf.format(new Date());

                    Log.d("D", "123456789 STORING VALIDATION BOOLEAN");

                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("validatedUserOnThisDay:" + currentDate, "true").commit();
                }
            }
        }
        
        /**
         * Passes pSetup, machine, issue, edition and TAUID to xc_returnFromLogin in the main page.
         * Absent values become empty strings. Returns true, so the page closes.
         */
        private static boolean loadDemo(String stringParams) {
            Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);

            String pSetup = "";
            if (params.get("pSetup") != null) {
                pSetup = params.get("pSetup");
            }
            String machine = "";
            if (params.get("machine") != null) {
                machine = params.get("machine");
            }
            String issue = "";
            if (params.get("issue") != null) {
                issue = params.get("issue");
            }
            String edition = "";
            if (params.get("edition") != null) {
                edition = params.get("edition");
            }

            String TAUID = "";
            if (params.get("TAUID") != null) {
                TAUID = params.get("TAUID");
            }
                
            String script = "javascript: xc_returnFromLogin('" + pSetup + "','" + machine + "','" + issue + "','" + edition + "','" + TAUID + "');";
		
            WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);                
            myWebView.loadUrl(script);

        	return true;
        }

        public static boolean deletePublication(WebView webView, String stringParams) {
            // Uses fetchParams on the whole URL rather than getParams on the query part, then asks
            // BrasaVia to remove the pSetup's favorite. Returns false.
            Hashtable<String, String> params = BrasaViaUtil.fetchParams(stringParams);
            Log.d("D", "DELETE DEBUG IN DELETE PUB IN OP PAGE WITH PARAMS  = " + stringParams);
            Log.d("D", "DELETE DEBUG IN DELETE PUB IN OP PAGE WITH pSETUPTODEL = " + params.get("pSetup"));

            BrasaVia.getInstance().deleteResultFromFavorite(params.get("pSetup"));

            return false;
        }
                
        /**
         * Stores username, password and extra for a paper under paperName_username,
         * paperName_password and paperName_extra. They go to both BrasaVia's preferences and the
         * main page's localStorageX, and then xcj_storeUserInfo() is called on this page. A
         * missing paperName gives keys such as "null_username".
         */
        private static boolean storeUserInfo(WebView webView, String stringParams) {
            try {
                DebugLog.log("OPTION_PAGE", "storeUserInfo URL: " + stringParams);

                WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);
                Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);


                DebugLog.log("OPTION_PAGE", "key_exusername: " + params.get("paperName"));
                DebugLog.log("OPTION_PAGE", "username: " + params.get("username"));
                DebugLog.log("OPTION_PAGE", "password: ***");
                DebugLog.log("OPTION_PAGE", "extra: " + params.get("extra"));


                // Store in BrasaVia's preferences
                SharedPreferences.Editor editor = BrasaVia.getInstance().getBrasaViaPreferences().edit();
                editor.putString(params.get("paperName") + "_username", params.get("username"));
                editor.putString(params.get("paperName") + "_password", params.get("password"));
                editor.putString(params.get("paperName") + "_extra", params.get("extra"));
                editor.commit();

                // Store in localStorage
                myWebView.loadUrl("javascript: localStorageX.setItem('"+ params.get("paperName") +"_username', '"+ params.get("username") +"');");
                myWebView.loadUrl("javascript: localStorageX.setItem('"+ params.get("paperName") +"_password', '"+ params.get("password") +"');");
                myWebView.loadUrl("javascript: localStorageX.setItem('"+ params.get("paperName") +"_extra', '"+ params.get("extra") +"');");

                webView.loadUrl("javascript: xcj_storeUserInfo();");


            } catch (Exception e) {
                DebugLog.log("D", "Exception in OptionPage.storeUserInfo");
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Reads the three values stored by storeUserInfo for paperName, using "" for absent ones,
         * and passes them to xcj_getUserInfo on this page. The log masks the password.
         */
        private static boolean getUserInfo(WebView webView, String stringParams) {
            DebugLog.log("OPTION_PAGE", "getUserInfo URL: " + stringParams);

            Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
            try {
                String username = BrasaVia.getInstance().getBrasaViaPreferences().getString(params.get("paperName") + "_username", "");
                String password = BrasaVia.getInstance().getBrasaViaPreferences().getString(params.get("paperName") + "_password", "");
                String extra = BrasaVia.getInstance().getBrasaViaPreferences().getString(params.get("paperName") + "_extra", "");

                DebugLog.log("OPTION_PAGE","javascript: xcj_getUserInfo('" + username + "', '" + "***" + "', '" + extra + "');");

                webView.loadUrl("javascript: xcj_getUserInfo('" + username + "', '" + password + "', '" + extra + "');");
                
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }

            return false;
        }

        private static boolean showArticle(String stringParams) {
            try {
                // Message 28 carries the raw parameter string to BrasaVia's main thread. True is
                // returned even if sending fails, so the page always closes.
                BrasaVia.getInstance().sendMainThreadMessage(28, stringParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        /**
         * Answers the page with xcj_getFromKey(value, key) for a value read from userSettings.
         * Without a key nothing is sent.
         */
        private static boolean getFromKey(WebView webView, String stringParams) {
            String key = BrasaViaUtil.getParams(stringParams).get("key");

            if (key != null) {
                try {
                    String value = userSettings.readSetting(key);
                    String script = "xcj_getFromKey('" + value + "','" + key + "');";
                    execJavascriptOnOptionPage(webView, script);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return false;
        }

        /**
         * Writes key and value to three places: the "enter2" preferences, userSettings and the
         * main page's localStorageX. The script goes through execJavascript's URL-decoding, so a
         * value such as "a+b" is stored there as "a b".
         */
        private static boolean setFromKey(String stringParams) {
            Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
            String key = params.get("key");
            String value = params.get("value");

            if (key != null && value != null) {
                try {
                
                    SharedPreferences prefs = mContext.getSharedPreferences("enter2", MODE_PRIVATE);
                    prefs.edit().putString(key, value).apply();
                    
                    userSettings.saveSetting(key, value);
                    
                    String script = "localStorageX.setItem('" + key + "','" + value + "');";
                    execJavascript(script);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return false;
        }

        /**
         * Reports the language to the page through xcj_getLanguageResult. An empty stored lang is
         * replaced by the system language, with "it" mapped to "ita" and anything other than en,
         * fr, ita or de mapped to en. That choice is saved in userSettings and the main page's
         * localStorage. A device language of "es" therefore gives "en".
         */
        private static boolean getLanguage (WebView webView) {
            try {
                // Read current language setting
                String lang = userSettings.readSetting("lang");

                // If no language is set, use the system's language
                if (lang.equals("")) {
                    lang = Locale.getDefault().getLanguage();

                    // Map system language "it" to "ita"
                    if (lang.equals("it")) {
                        lang = "ita";
                    }

                    // Ensure it is a supported language
                    if (lang.equals("en") || lang.equals("fr") || lang.equals("ita") || lang.equals("de")) {
                        // Language is supported
                    } else {
                        // Not supported, set to English
                        lang = "en";
                    }

                    userSettings.saveSetting("lang", lang);
                    execJavascript("localStorageX.setItem('lang','" + lang + "');");
                }

                String script = "xcj_getLanguageResult('" + lang + "');";
                execJavascriptOnOptionPage(webView, script);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        private static boolean deleteIssue (String url) {
            try {
                // BrasaVia receives the whole command URL, not only its parameters.
                BrasaVia.getInstance().deleteIssue(url);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Builds a JSON array describing each issue listed in the databases table of database.db
         * under localStorage. Each entry has its edition, issue, paper, status and the filename of
         * its first page as a thumbnail. Absent columns default to "" or status "0". On any
         * exception the entries collected so far are still sent to xcj_getSavedIssues.
         */
        private static boolean getSavedIssues (WebView webView) {
            JSONArray savedIssues = new JSONArray();

            try {
                // Opened read-only, since this method only reads the issue list.
                SQLiteDatabase sqliteDb = SQLiteDatabase.openDatabase(localStorage + "database.db", null, SQLiteDatabase.OPEN_READONLY);
                Cursor result = sqliteDb.rawQuery("SELECT * FROM databases", null);

                if (result.moveToFirst()) {
                    int fileNameIndex = result.getColumnIndex("db_filename");
                    int editionIndex = result.getColumnIndex("db_edition");
                    int issueIndex = result.getColumnIndex("db_issue");
                    int paperNameIndex = result.getColumnIndex("db_paper");
                    int statusIndex = result.getColumnIndex("db_status");

                    String thumbnail = "";

                    do {
                        JSONObject temp = new JSONObject();

                        String edition = (editionIndex == -1) ? "" : result.getString(editionIndex);
                        String issue = (issueIndex == -1) ? "" : result.getString(issueIndex);
                        String paperName = (paperNameIndex == -1) ? "" : result.getString(paperNameIndex);
                        String status = (statusIndex == -1) ? "0" : result.getString(statusIndex);

                        // Try to get a thumbnail by grabbing the filename from the issue's database
                        // IMPORTANT: Only do DB query if there is a column, otherwise we'll crash out
                        if (fileNameIndex != -1) {
                            String fileName = localStorage + result.getString(fileNameIndex);
                            SQLiteDatabase innerSqliteDb = SQLiteDatabase.openDatabase(fileName, null, SQLiteDatabase.OPEN_READONLY);
                            // WHERE 1 matches every row, so the ordering by edition and then page,
                            // limited to one row, picks the issue's first page.
                            Cursor innerResult = innerSqliteDb.rawQuery("SELECT filename FROM pages WHERE 1 ORDER BY pages.edition,pages.page limit 1", null);

                            if (innerResult.moveToFirst()) {
                                thumbnail = innerResult.getString(0);
                                innerSqliteDb.close();
                            }
                        }

                        temp.put("edition", edition);
                        temp.put("issue", issue);
                        temp.put("paper", paperName);
                        temp.put("status", status);
                        temp.put("filename", thumbnail);

                        savedIssues.put(temp);

                    } while (result.moveToNext());

                    sqliteDb.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The array text is placed inside single quotes as a JavaScript string.
            String script = "xcj_getSavedIssues('" + savedIssues.toString() + "');";
            execJavascriptOnOptionPage(webView, script);

            return false;
        }

        /**
         * Unescapes the json parameter with Html.fromHtml and turns each %22 back into a double
         * quote before passing it to xcj_getSavedIssues on this page.
         */
        private static boolean returnSavedIssues (WebView webView, String stringParams) {
            try {
                Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
                String json = Html.fromHtml(params.get("json")).toString();
                json = json.replaceAll("%22", "\"");

                String script = "xcj_getSavedIssues('" + json + "');";
                execJavascriptOnOptionPage(webView, script);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Shows a native alert by running alert(message) in the given view. The message is
         * inserted as a JavaScript expression, so the page sends it in literal form, e.g.
         * message='Hi' gives alert('Hi'). The title has its single quotes removed and is stored in
         * alertTitle, which onJsAlert uses for that dialog and then clears.
         */
        private static boolean localAlert (WebView webView, String stringParams) {
            Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
            String message = params.get("message");
            String title = params.get("title");

            message = (message == null) ? "" : message;
            title = (title == null) ? "" : title;

            String script = "javascript: alert(" + message + ");";

            alertTitle = title.replaceAll("'", "");
            webView.loadUrl(script);

            return false;
        }

        /**
         * Retrieves the newspaper settings for the given pSetup / machine
         * combination and refreshes the BrasaVia layout accordingly.
         * 
         * @param pSetup
         *            pSetup to identify the paper
         * @param machine
         *            Domain to identify the paper
         * @return Retrieved newspaper settings
         */
        public static Hashtable<String, String> refreshLayoutForPSetup(String pSetup, String machine) {
            // Returns null when BrasaVia's lookup throws. Callers then fail on messageParams.get
            // inside their own try blocks.
            Hashtable<String, String> messageParams = null;

            try {
                messageParams = BrasaVia.getInstance().refreshLayoutForPSetup(pSetup, machine);

            } catch (UnsupportedEncodingException e) {
                Log.d("D", "XCSETNEWSPAPER DEBUG IN CATCH 1 BAD");
            } catch (Exception e) {
                Log.d("D", "XCSETNEWSPAPER DEBUG IN CATCH 2 BAD");
                e.printStackTrace();
            }

            return messageParams;
        }
        
        /**
         * Unlike execJavascript, this targets the given view and does not URL-decode the script.
         */
        private static void execJavascriptOnOptionPage (WebView webView, String script) {
            try {
                webView.loadUrl("javascript: " + script);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	
	/**
	 * Screens every navigation in the option page and handles the commands that need the activity,
	 * such as purchases, confirms, back and closing. It also reports SSL errors and hides the
	 * loading bar.
	 */
	private class OptionPageWebViewClient extends WebViewClient {
		Activity callingActivity = null; 

		public OptionPageWebViewClient(Activity activity) {
			callingActivity = activity; 
		}
		
		/**
		 * Returns true to stop WebView from loading the URL itself. Only the last branch returns
		 * false, after it has already called loadUrl on the same URL.
		 */
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			boolean closeActivity = true;

            if (url.contains("dwnfunc_clearStorage")) {
                try {
                    clearStorage();
                } catch (Exception e) {}

            } else if (url.startsWith("local://xc_buy")) {
                buy(url.substring(url.indexOf("?") + 1));

            } else if (url.startsWith("local://restoreCompletedTransactions")) {
                restoreCompletedTransactions(url.substring(url.indexOf("?") + 1));

            } else if (url.startsWith("local://backButtonClicked")) {
                onBackPressed();

            } else if (url.startsWith("local://confirm")) {
                localConfirm(url.substring(url.indexOf("?") + 1));
            } else if (url.startsWith("local://")) {
                DebugLog.log("D", "OPTION_PAGE is loading Local url: " + url);

                boolean handled = HandleLocalUrl.dispatch(webView, url);
                if (handled) {

                    if (android.os.Build.PRODUCT.toLowerCase().contains("epad") && android.os.Build.MANUFACTURER.toLowerCase().contains("asus")) {
                        Log.d("D", "DETECTED DEVICE IS AN ASUS, CALLING WEBVIEW DESTROY");
                        webView.destroy();
                    }
                    Log.d("D", "DEBUG CALLING HERE 44755");
                    finish();


                }
            } else if (url.startsWith("mailto:")) {
				// Rebuilds the mailto URI from the text after the first "mailto:" and opens it
				// with ACTION_SENDTO.
				String mail = url.replaceFirst("mailto:", "");
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:" + mail));
				startActivity(intent);

            } else if (url.startsWith("xhttp")) {

                Log.d("D", "APPSCHEME XHTTP DEBUG LOADING URL AND CUTTING OFF THE X " + url);

                String trueUrl = url.substring(1, url.length());

                webView.loadUrl(trueUrl);


			} else if (url.startsWith("com.quadevia:")) {

                Log.d("D","APPSCHEME CATCHING APPSCHEME WITH URL = "+url);

                // Turns the app's custom-scheme link into two commands: setPublication stores the
                // paper as a favorite, then setNewspaperAndRead opens it. The order makes the
                // favorites row exist before the reader switches papers. machine serves as domain,
                // machine and name, and the screen finishes afterwards.
                Hashtable<String, String> params = BrasaViaUtil.fetchParams(url);

                String pSetupToUse = params.get("pSetup");

                String paperDomainToUse = params.get("machine");

                String localCall = "local://xc_initPage_setNewspaperAndRead?pSetup="+pSetupToUse+"&paperDomain="+paperDomainToUse+"&machine="+paperDomainToUse;

                Log.d("D","APPSCHEME DEBUG CALLING Xc_INIT PAGE WITH THIS URL = "+localCall);

                String subscribeCall = "local://setPublication?pSetup="+pSetupToUse+"&machine="+paperDomainToUse+"&name="+paperDomainToUse+"&st="+"null"+"&subsc="+"1"+"&icon="+"null";

                // Store publication as favourite
                HandleLocalUrl.dispatch(webView, subscribeCall);

                HandleLocalUrl.dispatch(webView, localCall);

                if (android.os.Build.PRODUCT.toLowerCase().contains("epad") && android.os.Build.MANUFACTURER.toLowerCase().contains("asus")) {
                    Log.d("D", "DETECTED DEVICE IS AN ASUS, CALLING WEBVIEW DESTROY");
                    webView.destroy();
                }
                Log.d("D", "DEBUG CALLING HERE 44755");
                finish();

			} else {
				// Ordinary URLs show the loading bar and load in this page.
				DebugLog.log("D", "OPTION_PAGE Canonical url: " + url);
                loadingBar.setVisibility(View.VISIBLE);
				webView.loadUrl(url);
				closeActivity = false;
			}
			return closeActivity;
		}

        /**
         * Maps the primary SSL error to a message and asks the user. Both buttons cancel the
         * failed request; Exit also finishes this screen and BrasaVia. The load never proceeds
         * past the error.
         */
        @Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            String message = "";
            String errorMessage = "";

            switch (error.getPrimaryError()) {

                case SslError.SSL_DATE_INVALID:
                    errorMessage = "The date of the certificate is invalid (SSL_DATE_INVALID)";
                    break;
                case SslError.SSL_EXPIRED:
                    errorMessage = "The certificate has expired (SSL_EXPIRED)";
                    break;
                case SslError.SSL_IDMISMATCH:
                    errorMessage = "Hostname mismatch (SSL_IDMISMATCH)";
                    break;
                case SslError.SSL_INVALID:
                    errorMessage = "A generic error occurred (SSL_INVALID)";
                    break;
                case SslError.SSL_MAX_ERROR:
                    errorMessage = "(SSL_MAX_ERROR)";
                    break;
                case SslError.SSL_NOTYETVALID:
                    errorMessage = "The certificate is not yet valid (SSL_NOTYETVALID)";
                    break;
                case SslError.SSL_UNTRUSTED:
                    errorMessage = "The certificate authority is not trusted (SSL_UNTRUSTED)";
                    break;

                default: errorMessage = "The error is unknown (SSL_ERROR_UNKNOWN)";

            }

            message = "SSL Error: "+errorMessage;

            (new AlertDialog.Builder(OptionPage.this))
                .setTitle("Warning").setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        handler.cancel();
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        handler.cancel();

                        finish();

                        BrasaVia.getInstance().finish();
                    }
                })
            .setCancelable(true).create().show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {

            // Redirects finish with a URL that differs from the original URL, so the bar stays
            // visible until the final page is done.
            if (view.getOriginalUrl() != null && url != null && view.getOriginalUrl().equals(url)) {
                loadingBar.setVisibility(View.GONE);
            }

			Log.d("D", "987654321 ON PAGE FINISHED " + url);
            Log.d("D", "987654321 ON PAGE FINISHED 2" + view.getUrl());
            Log.d("D", "987654321 ON PAGE FINISHED 3" +view.getOriginalUrl());

        }

        /**
         * After confirmation, runs deleteDB(true) in the main page. Cancel does nothing.
         */
        public void clearStorage () {
            final WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);

            (new AlertDialog.Builder(OptionPage.this))
            .setTitle(confirmTitle)
            .setMessage(Translator.getInstance().deleteDb)
            .setPositiveButton(getIntent().getStringExtra("OK"),	new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    Log.d("D", "123546879 launching deletedb function");
                    String script = "javascript: deleteDB(true);";
                    myWebView.loadUrl(script);
                }
            })
            .setNegativeButton(getIntent().getStringExtra("Cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            }).setCancelable(true).create().show();
        }
		
		/**
		 * Looks up the Google Play subscription token for productID. When one is found, the main
		 * page is told xc_resetReceipt and then xc_restoreTransaction with it, and it is saved as
		 * receipt. Reset comes first so the restore starts from a cleared receipt.
		 */
		public void restoreCompletedTransactions (String stringParams) {
        	WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);    
            Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);

            String productID = params.get("productID");    
            
            if (productID != null) {

                String receipt = getGooglePlaySubscriptionReceipt(productID);

                if (receipt != null && !receipt.equals("") && myWebView != null) {

                    // Reset receipt
                    String script = "javascript: xc_resetReceipt('" + productID + "');";
                    myWebView.loadUrl(script);

                    // Restore purchase(s)
                    script = "javascript: xc_restoreTransaction('" + productID + "','','','" + receipt + "');";
                    myWebView.loadUrl(script);

                    userSettings.saveSetting("receipt", receipt);
                }
            }
        }

        /**
         * Starts a purchase requested by the page. It needs the intent's iabEnabled and a finished
         * setup, and it remembers the SKU for the callback. In-app items always go through the
         * purchase flow. A subscription that Google Play already reports as owned is completed at
         * once with its token instead of opening the flow.
         */
        private void buy (String stringParams) {
            Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
            String productID = params.get("productID");

            String sku = productID;
            String type = params.get("type");

            DebugLog.log("D", "IABDebug xc_buy reached stringParams="+stringParams);

            if (intentExtras.getBoolean("iabEnabled", false) && iabSetup) {
                lastIabPurchaseSKU = sku;

                if (sku == null || sku.equals("")) {
                    DebugLog.log("D", "IABDebug bad sku sku=" + (sku == null ? "null" : sku));
                } else {

                    // Google Play
                    if (iabSystem.equals("Google Play")) {

                        try {

                                // Type "A", empty or absent means in-app and "R" means
                                // subscription. Any other value stays as given, matches neither
                                // branch below, and starts nothing.
                                if (type == null || type.equals("") || type.equals("A")) {
                                    type = IabHelper.ITEM_TYPE_INAPP;
                                } else if (type.equals("R")) {
                                    type = IabHelper.ITEM_TYPE_SUBS;
                                }

                                if (callingActivity == null) {
                                    DebugLog.log("D", "IABDebug callingActivity is null.");
                                }
                                // A subscription with an existing token is reported through
                                // xc_completeTransaction and remembered by storePurchasedSku,
                                // without a new purchase.
                                if (type.equals(IabHelper.ITEM_TYPE_SUBS)) {
                                    String getReceiptAndToken = getGooglePlaySubscriptionReceiptAndToken(sku);

                                    if (getReceiptAndToken.equals("")) {
                                        iabGooglePlayHelper.launchPurchaseFlow(callingActivity, sku, type, 0, mPurchaseFinishedListener, "");


                                    } else {
                                        // Subscription already owned
                                        storePurchasedSku(sku);
                                        String script = "xc_completeTransaction('" + sku + "',0,'" + getReceiptAndToken + "');";
                                        webView.loadUrl("javascript: " + script);
                                    }


                                } else if (type.equals(IabHelper.ITEM_TYPE_INAPP)) {
                                    iabGooglePlayHelper.launchPurchaseFlow(callingActivity, sku, type, 0, mPurchaseFinishedListener, "");
                                }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Amazon
                    } else if (iabSystem.equals("Amazon")) {
                        // Only logs; no purchase is started for this provider.
                        DebugLog.log("D", "IABDebug Attempting to buy using Amazon");


                        DebugLog.log("D", "IABDebug got past Amazon purchase attempt");
                    } else {
                        // Providers other than Google Play or Amazon go here
                        DebugLog.log("D", "IABDebug IAB set up but not Google Play or Amazon, we should not get here");
                    }
                }
            }else {
                // This should never be called while not set up
                DebugLog.log("D", "IABDebug IAB not set up enabled=" + intentExtras.getBoolean("iabEnabled", false) + " setup=" + iabSetup);

            }
        }

        /**
         * Shows a native confirm dialog titled and worded from the parameters, with the message
         * URL-decoded. When a callback name is given, OK calls callback(true) and Cancel calls
         * callback(false) on this page. Dismissing the dialog with back calls neither.
         */
        private void localConfirm (String stringParams) {
            Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
            String callback = (params.get("callback") == null) ? "" : params.get("callback");
            String message = params.get("message");
            String title = params.get("title");

            message = (message == null) ? "" : message;
            title = (title == null) ? "" : title;
            message = URLDecoder.decode(message);

            new AlertDialog.Builder(OptionPage.this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(getIntent().getStringExtra("OK"),	new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    if (!callback.equals("")) {
                        webView.loadUrl("javascript: " + callback + "(true);");
                    }
                }
            })
            .setNegativeButton(getIntent().getStringExtra("Cancel"), new DialogInterface.OnClickListener() {						
                public void onClick(DialogInterface arg0, int arg1) {
                    if (!callback.equals("")) {
                        webView.loadUrl("javascript: " + callback + "(false);");
                    }
                }
            })
            .setCancelable(true).create().show();
        }
	}
	
	/**
	 * Handles a receipt sent by the page. Both productID and receipt must be non-empty and the
	 * main WebView present; then the main page gets xc_resetReceipt and xc_restoreTransaction, and
	 * the receipt is saved in userSettings.
	 */
	public static void saveReceiptForRecurringPayment(String stringParams) {
        try {

            Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);

            WebView myWebView = (WebView) BrasaVia.getInstance().findViewById(R.id.webview);

            String productID = params.get("productID");
            String receipt = params.get("receipt");

            if (productID != null && !productID.equals("") && receipt != null && !receipt.equals("") && myWebView != null) {

                // Reset receipt
                String script = "javascript: xc_resetReceipt('" + productID + "');";
                myWebView.loadUrl(script);
                script = "javascript: xc_restoreTransaction('" + productID + "','','','" + receipt + "');";
                myWebView.loadUrl(script);

                userSettings.saveSetting("receipt", receipt);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * Parses the url parameter and acknowledges the page through xc_msg_process_finished(lun,
     * false), or (lun, true) when parsing throws. The acknowledgement is skipped when BrasaVia's
     * haltJSConfirm is set, and on success also when lun is empty. Parsed values are copied into
     * comScoreData, which this method does not use further.
     */
    public static void trackComScore(String stringParams, String lun) {
        String confirm;

        Hashtable<String, String> params = BrasaViaUtil.getParams(stringParams);
        String url = params.get("url");

        if (url != null && !url.equals("")) {
            try {
                URI uri = new URI(url);
                url = uri.getPath();

                // getPath drops any query, so indexOf("?") gives -1 and the substring starts at 0,
                // ending at the first "&".
                String browser = url.substring(url.indexOf("?") + 1, url.indexOf("&"));

                params = BrasaViaUtil.getParams(url.substring(url.indexOf("&") + 1));
                HashMap<String, String> comScoreData = new HashMap<>(params);

                if (!BrasaVia.getInstance().haltJSConfirm) {
                    if (lun != null &&  !lun.equals("")) {
                        confirm = String.format("xc_msg_process_finished(%s,false);", lun);
                        HandleLocalUrl.execJavascript(confirm);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

                if (!BrasaVia.getInstance().haltJSConfirm) {
                    confirm = String.format("xc_msg_process_finished(%s,true);", lun);
                    HandleLocalUrl.execJavascript(confirm);
                }
            }
        }
    }

    /**
     * Same lookup as HandleLocalUrl.refreshLayoutForPSetup, without its logging; it returns null
     * when BrasaVia's call throws.
     */
    public static Hashtable<String, String> refreshLayoutForPSetup(String pSetup, String machine) {
        Hashtable<String, String> messageParams = null;

        try {
            messageParams = BrasaVia.getInstance().refreshLayoutForPSetup(pSetup, machine);

        } catch (UnsupportedEncodingException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        return messageParams;
    }


    // IAB-specific
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Reports the outcome of a Google Play purchase flow to this page. Successful in-app
        // purchases are consumed first, and the consume listener sends the final result.
        // Successful subscriptions are completed with their token and remembered. Failures end in
        // xc_failedTransaction, except already-owned or canceled subscriptions that Google Play
        // still lists with a token, and already-owned in-app items, which are consumed and bought
        // again.
        public void onIabPurchaseFinished(IabResult result, Purchase info) {


            // Falls back to the SKU of the last buy request when the Purchase or its SKU is
            // missing.
            String sku = "";
            if (info != null && info.getSku() != null) {
                sku = info.getSku();
            }
            else {
                sku = lastIabPurchaseSKU;
            }

            try {
            if (!result.isSuccess()) {

                if (info != null) {

                    if (info.getItemType() == IabHelper.ITEM_TYPE_SUBS) {

                        // Already owned or cancelled: check whether a receipt exists for the subscription
                        if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED || result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
                            // For an owned or canceled subscription the token decides the outcome.
                            // No token reports a failure; a token reports completion and records
                            // the SKU.
                            String getTokenReceipt = getGooglePlaySubscriptionReceipt(sku);

                            if (getTokenReceipt == null || getTokenReceipt.equals("")) {
                                //not already owned
                                String script = "xc_failedTransaction('" + sku + "',0);";
                                webView.loadUrl("javascript: " + script);
                            } else {
                                // is already owned
                                String script = "xc_completeTransaction('" + sku + "',0,'" + getTokenReceipt + "');";
                                webView.loadUrl("javascript: " + script);
                                Log.d("D", "123456789 IM GETTING HERE THO");
                                // Store SKU for previously purchased subscriptions
                                storePurchasedSku(sku);
                            }
                        } else {
                            String script = "xc_failedTransaction('" + sku + "',0);";
                            webView.loadUrl("javascript: " + script);
                        }

                    } else if (info.getItemType() == IabHelper.ITEM_TYPE_INAPP) {
                        // An in-app item that is already owned is consumed and its purchase flow
                        // reopened, instead of reporting failure.
                        if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                            // Attempt to consume the sku
                            DebugLog.log("D", "IABDebug onIabPurchaseFinished got item already purchased for ITEM_TYPE_INAPP, trying to find token and consume it");
                            consumeAlreadyPurchasedSingleItem(sku);
                        } else {
                            DebugLog.log("D", "IABDebug onIabPurchaseFinished called with a failed result response=" + result.getResponse());
                            String script = "xc_failedTransaction('" + sku + "',0);";
                            DebugLog.log("D", "IABDebug executing failed transaction callback: " + script);
                            webView.loadUrl("javascript: " + script);
                        }
                    } else {
                        DebugLog.log("D", "IABDebug onIabPurchaseFinished called with a failed result response=" + result.getResponse());
                        String script = "xc_failedTransaction('" + sku + "',0);";
                        DebugLog.log("D", "IABDebug executing failed transaction callback: " + script);
                        webView.loadUrl("javascript: " + script);
                    }
                } else {
                    DebugLog.log("D", "IABDebug info=null, onIabPurchaseFinished called with a failed result response=" + result.getResponse());
                    String script = "xc_failedTransaction('" + sku + "',0);";
                    DebugLog.log("D", "IABDebug executing failed transaction callback: " + script);
                    webView.loadUrl("javascript: " + script);
                }

            }
            else {
                DebugLog.log("D", "IABDebug onIabPurchaseFinished called with a successful result");

                // The purchase completed successfully
                if (info != null && info.getItemType().equals(IabHelper.ITEM_TYPE_INAPP)) {
                    // Consumption is asynchronous. mConsumeFinishedListener reports the result to
                    // the page.
                    iabGooglePlayHelper.consumeAsync(info, mConsumeFinishedListener);
                } else if (info != null && info.getItemType().equals(IabHelper.ITEM_TYPE_SUBS)) {
                    String script = "xc_completeTransaction('" + sku + "',0,'" + info.getToken() + "');";
                    webView.loadUrl("javascript: " + script);
                    // Store SKU for previously purchased subscriptions
                    storePurchasedSku(sku);
                }

            }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Callback for when a purchase is consumed
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Reports a consumed in-app purchase as complete with a null receipt, or as failed.
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            // The provided product (purchase.getSku()) has been consumed
            String sku = purchase.getSku();
            if (result.isSuccess()) {
                String script = "xc_completeTransaction('" + sku + "',0,null);";
                webView.loadUrl("javascript: " + script);
            } else {
                String script = "xc_failedTransaction('" + sku + "',0);";
                webView.loadUrl("javascript: " + script);
            }
        }
    };


    // IAB FUNCTIONS

    // Ensures library is configured properly
    private void iabSetup() {
        DebugLog.log("D", "OptionPage.iabSetup reached");



        // An applicationId containing "amazon" only logs, leaving iabSystem "" and iabSetup false,
        // so buy reports that billing is not set up.
        if (getIntent().getStringExtra("applicationId").contains("amazon")) {
            DebugLog.log("D", "OptionPage.iabSetup using Amazon billing");

        } else {
            DebugLog.log("D", "OptionPage.iabSetup using Google Play billing");
            iabSystem = "Google Play";

            // The helper needs the base64 public key from the intent's iabPublicKey extra to
            // verify purchases.
            iabGooglePlayHelper = new IabHelper(this, getIntent().getStringExtra("iabPublicKey"));

            // Setup is asynchronous. Owned subscriptions are synced into preferences before
            // iabSetup is set, so buy proceeds only after that sync.
            iabGooglePlayHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        DebugLog.log("D", "IABDebug Problem setting up In-app Billing: " + result);
                    } else {
                        // Store subscriptions
                        getGooglePlaySub();

                        iabSetup = true;
                    }
                }
            });
        }
    }

    /**
     * Records an owned subscription SKU in a second counted list
     * (amountOfSkusStoredThatUserHasAlreadyPurchased with entries numbered from 1), skipping it
     * when the newest entry already holds it. If the SKU also appears among the sub_sku_ entries 0
     * through the stored count, the current day, formatted as yyyyMMdd, is marked as validated.
     */
    public static void storePurchasedSku (String sku) {

        boolean skuAlreadySaved = false;

        // Store SKU for previously purchased subscriptions
        String previousSku = PreferenceManager.getDefaultSharedPreferences(mContext).getString("amountOfSkusStoredThatUserHasAlreadyPurchased","0");

        for (int i = 0; i < Integer.parseInt(previousSku); i++) {
            if (sku.equals(PreferenceManager.getDefaultSharedPreferences(mContext).getString("sub_sku_that_user_has_already_purchased_" + previousSku,"0"))) {
                skuAlreadySaved = true;
            }
        }

        if (!skuAlreadySaved) {
            Integer skuToStoreNumber = Integer.parseInt(previousSku) + 1;
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("amountOfSkusStoredThatUserHasAlreadyPurchased", "" + skuToStoreNumber).commit();
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("sub_sku_that_user_has_already_purchased_" + skuToStoreNumber, sku).commit();

            Log.d("D", "123456789 LOGGING SKU TO SAVE THAT IS PURCHASED sub_sku_that_user_has_already_purchased_" + skuToStoreNumber + " STORED AS + sku");
        }

        String amountOfSkusStored = PreferenceManager.getDefaultSharedPreferences(mContext).getString("amountOfSkusStored","0");

        for (int i = 0; i < Integer.parseInt(amountOfSkusStored) + 1; i++) {
            if (sku.equals(PreferenceManager.getDefaultSharedPreferences(mContext).getString("sub_sku_" + i, "0"))) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String currentDate = sdf.format(new Date());

                Log.d("D","123456789 STORING VALIDATION BOOLEAN");
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("validatedUserOnThisDay:" + currentDate, "true").commit();
            }
        }
    }

    /**
     * Finds the in-app purchase for skuToCheck among the items Google Play reports as owned and
     * consumes it. When consumption succeeds, the purchase flow is opened again for that SKU. It
     * stops at the first match and returns early when the query fails or its lists are missing.
     */
    void consumeAlreadyPurchasedSingleItem(String skuToCheck) {

        int response = 1;
        String token = "";
        String purchaseData = "";
        JSONObject purchaseDataJSON;
        try {
            // Billing API version 3 with type "inapp". A response code of 0 means success.
            Bundle ownedItems = iabGooglePlayHelper.mService.getPurchases(3, getPackageName(), "inapp", null);
            response = IabHelper.getResponseCodeFromBundle(ownedItems);

            if (response != 0) {
                DebugLog.log("D", "IABDebug getPurchases() failed: " + IabHelper.getResponseDesc(response));
                return;
            }

            if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
                    || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                    || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                return;
            }

            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");


            // The SKU list and the purchase data list are parallel, so index i refers to the same
            // purchase in both.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                purchaseData = purchaseDataList.get(i);
                String sku = ownedSkus.get(i);

                purchaseDataJSON = new JSONObject(purchaseData);
                String productId = purchaseDataJSON.getString("productId");
                token = purchaseDataJSON.getString("purchaseToken");

                if (productId.equals(skuToCheck)) {
                    // Runs on the remote billing service synchronously, before the new purchase
                    // flow starts.
                    int result = iabGooglePlayHelper.mService.consumePurchase(3, getPackageName(), token);
                    if (result == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                        iabGooglePlayHelper.launchPurchaseFlow(this, sku, IabHelper.ITEM_TYPE_INAPP, 0, mPurchaseFinishedListener, "");
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the purchaseToken of the owned subscription whose productId equals skuToCheck. It
     * returns "" when there is no match, the query fails or anything throws.
     */
    String getGooglePlaySubscriptionReceipt(String skuToCheck) {
        String token = "";
        String purchaseData = "";
        JSONObject purchaseDataJSON;

        int response = 0;

        try {
            Bundle ownedItems = iabGooglePlayHelper.mService.getPurchases(3, getPackageName(), "subs", null);
            response = IabHelper.getResponseCodeFromBundle(ownedItems);


            if (response != 0) {
                DebugLog.log("D", "IABDebugSubscription getPurchases() failed: " + IabHelper.getResponseDesc(response));
            } else if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
                    && ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                    && ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {

                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                for (int i = 0; i < purchaseDataList.size(); i++) {
                    purchaseData = purchaseDataList.get(i);

                    purchaseDataJSON = new JSONObject(purchaseData);
                    String productId = purchaseDataJSON.getString("productId");
                    token = purchaseDataJSON.getString("purchaseToken");

                    if (productId.equals(skuToCheck)) {
                        return token;
                    }
                }

            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Same lookup as getGooglePlaySubscriptionReceipt: the owned subscription's purchaseToken, or
     * "" on no match or any failure.
     */
    String getGooglePlaySubscriptionReceiptAndToken(String skuToCheck) {
        String token = "";
        String purchaseData = "";
        JSONObject purchaseDataJSON;

        int response = 0;

        try {
            Bundle ownedItems = iabGooglePlayHelper.mService.getPurchases(3, getPackageName(), "subs", null);
            response = IabHelper.getResponseCodeFromBundle(ownedItems);


            if (response != 0) {
                DebugLog.log("D", "IABDebugSubscription getPurchases() failed: " + IabHelper.getResponseDesc(response));
            } else if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
                    && ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                    && ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {

                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                for (int i = 0; i < purchaseDataList.size(); i++) {
                    purchaseData = purchaseDataList.get(i);

                    purchaseDataJSON = new JSONObject(purchaseData);
                    String productId = purchaseDataJSON.getString("productId");
                    token = purchaseDataJSON.getString("purchaseToken");

                    if (productId.equals(skuToCheck)) {
                        return token;
                    }
                }

            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Syncs local SKU lists with the subscriptions Google Play reports as owned. Each owned
     * productId goes through storePurchasedSku. Always returns "".
     */
    String getGooglePlaySub() {

        int response = 0;

        try {
            boolean anyResults = false;
            Bundle ownedItems = iabGooglePlayHelper.mService.getPurchases(3, getPackageName(), "subs", null);
            response = IabHelper.getResponseCodeFromBundle(ownedItems);

            if (response != 0) {
                DebugLog.log("D", "IABDebugSubscription getPurchases() failed: " + IabHelper.getResponseDesc(response));
            } else if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
                    && ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                    && ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {

                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                for (int i = 0; i < purchaseDataList.size(); i++) {

                    String purchaseData = purchaseDataList.get(i);
                    anyResults = true;

                    JSONObject purchaseDataJSON = new JSONObject(purchaseData);

                    String productId = purchaseDataJSON.getString("productId");
                    String token = purchaseDataJSON.getString("purchaseToken");

                    storePurchasedSku(productId);
                }

                // With no owned subscriptions, both counters are reset to "0". Entries numbered 0
                // up to one below each old count are removed.
                if (!anyResults) {
                    Log.d("D","123456789 CLEARING RESULTS");

                    String numberOfSkusStored = PreferenceManager.getDefaultSharedPreferences(mContext).getString("amountOfSkusStored","0");
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("amountOfSkusStored", "0").commit();


                    String numberOfSkusStoredThatTheUserOwned = PreferenceManager.getDefaultSharedPreferences(mContext).getString("amountOfSkusStoredThatUserHasAlreadyPurchased","0");
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("amountOfSkusStoredThatUserHasAlreadyPurchased", "0").commit();

                    for (int i = 0; i < Integer.parseInt(numberOfSkusStored); i++) {
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove("sub_sku_" + i).commit();
                    }

                    for (int i = 0; i < Integer.parseInt(numberOfSkusStoredThatTheUserOwned); i++) {
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove("sub_sku_that_user_has_already_purchased_" + i).commit();
                    }
                }

            }
        } catch (Exception e) {
        }
        return "";
    }
}
