/*
 * Shows a URL from the launching Intent in a full-screen WebView or passes it to another app.
 * onCreate configures the view, gathers JavaScript snippets from numbered extras and routes the
 * URL: .pdf or .doc goes to an ACTION_VIEW intent and the activity closes, mailto: opens a mail
 * chooser, and anything else loads in the WebView with a Referer header. The WebViewClient routes
 * links followed later in a similar way and replays the snippets after each finished page. Each
 * finish call here is followed by the left_to_right exit animation.
 */
package com.brasavia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.ScrollListenerWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InAppBrowser extends Activity {

	ScrollListenerWebView lazyWebview;

	SharedPreferences prefs;

	boolean edgeSwipeDetector = false;
	final int LEFT_EDGE_DETECTION_THRESHOLD = 30;
	
	/**
	 * Filled once in onCreate and replayed in onPageFinished, so every snippet runs again after
	 * each page that finishes loading, including links followed inside the view.
	 */
	ArrayList<String> javascriptToExecute;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);

		javascriptToExecute = new ArrayList<String>();
		
		prefs = getSharedPreferences("enter2", MODE_PRIVATE);

		lazyWebview = (ScrollListenerWebView) findViewById(R.id.inAppWebview);
		
		if(!prefs.getString("app_template_style", "null").equals("2.0_consenda")){
		}
		else if(prefs.getString("app_template_style", "null").equals("2.0")){
		}
		
		// setDisplayZoomControls exists from API 11, so on older devices the on-screen zoom
		// buttons stay visible alongside pinch zoom.
		if (Build.VERSION.SDK_INT >= 11) {
			lazyWebview.getSettings().setDisplayZoomControls(false);
		}

		lazyWebview.getSettings().setBuiltInZoomControls(true);

		lazyWebview.setOnScrollChangedCallback(new ScrollListenerWebView.OnScrollChangedCallback() {
			@Override
			public void onScroll(int l, int t) {
				Log.d("D", "123654789 CHECKING L AND T " + l + " " + t);
			}
		});

		final WebSettings webViewSettings = lazyWebview.getSettings();
		webViewSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webViewSettings.setDatabaseEnabled(true);
		webViewSettings.setDomStorageEnabled(true);
		String databasePath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webViewSettings.setDatabasePath(databasePath);

		String cachePath = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webViewSettings.setAppCachePath(cachePath);
		webViewSettings.setAllowFileAccess(true);
		webViewSettings.setAppCacheEnabled(true);
		webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webViewSettings.setUseWideViewPort(true);

		lazyWebview.setVerticalScrollBarEnabled(false);
		lazyWebview.setHorizontalScrollBarEnabled(false);

		lazyWebview.setWebViewClient(new WebViewClient() {
			// Always returns true, so the WebView never navigates on its own; ordinary links are
			// reloaded through loadUrl without the Referer header used for the first page, and for
			// mailto the activity stays open.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				
				// Intent for pdf and doc problem
				if (urlNewString.endsWith(".pdf") || urlNewString.endsWith(".doc")) {
					Log.d("D", "1018 PDF Intent");
					// Suffix match is exact and case-sensitive: "a/b.pdf" is handed off, while
					// "a/b.pdf?x=1" or "a/b.PDF" falls through to loading in the view.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
					startActivity(browserIntent);
					
					finish();
					overridePendingTransition(0, R.anim.left_to_right);
					return true;
				}
				
				// Open EMAIL programs
				if (urlNewString.startsWith("mailto:")) {
		            String mail = urlNewString.replaceFirst("mailto:", "");
		            Intent i = new Intent(Intent.ACTION_SENDTO);
		            i.setData(Uri.parse("mailto:" + mail));
		            startActivity(i);
		        }
				else {
					Log.d("D", "loadurl NM NM IAB CLIENT RELOADING");
					view.loadUrl(urlNewString);	
				}
		        
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("D", "123546879879987 page is finished in webactivity!");
				
				for (String js : javascriptToExecute) {
					Log.d("D", "123546879879987 javscript to execute = " + js);
					// A javascript: URL runs the snippet in the current page instead of
					// navigating.
					view.loadUrl("javascript:" + js);
					Log.d("D", "123546879879987 javscript to execute = " + "javascript:" + js);
				}
			}
		});

		Intent ThisIntent = getIntent();
		// URLTOLOAD is required: a missing extra yields null and the endsWith check below throws.
		final String URLTOLOAD = ThisIntent.getStringExtra("URLTOLOAD");
		// Checks keys JSTOEXECUTE0 through JSTOEXECUTE20, 21 in all; gaps are skipped and index
		// order is kept, so extras 0 and 5 give a two-item list.
		for (int i = 0; i <= 20; ++i) {
			if (ThisIntent.hasExtra("JSTOEXECUTE" + i)) {
				javascriptToExecute.add(ThisIntent.getStringExtra("JSTOEXECUTE" + i));
			}
		}
		Log.d("D", "Loading Page " + URLTOLOAD);
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Referer", "referer.brasavia.com");
		
		// PDF or DOC files
		if (URLTOLOAD.endsWith(".pdf") || URLTOLOAD.endsWith(".doc")) {
			Log.d("D", "1018 PDF Intent");
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLTOLOAD));
			startActivity(browserIntent);
			
			finish();
			overridePendingTransition(0, R.anim.left_to_right);
		}
		// Open EMAIL programs
		else if (URLTOLOAD.startsWith("mailto:")) {
			// Unlike tapped mailto links, which use ACTION_SENDTO, the initial one opens a chooser
			// for ACTION_SEND with the address in EXTRA_EMAIL; the WebView loads nothing.
			String recipient = URLTOLOAD.replaceFirst("mailto:", "");

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
			startActivity(Intent.createChooser(intent, "Send Email"));
            
        }
		else {
			try {
				Log.d("D", "321456789 CHECKING URL AFTER decode " + URLTOLOAD);
				lazyWebview.loadUrl(URLTOLOAD, extraHeaders);
			} catch (Exception e) {
				lazyWebview.loadUrl(URLTOLOAD, extraHeaders);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		SharedVariables.shouldSetTriggerFlag = true;
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView history first and closes the activity only once no earlier page
		// remains.
		if (lazyWebview.canGoBack()) {
			lazyWebview.goBack();
		} else {
			finish();
			overridePendingTransition(0, R.anim.left_to_right);
		}
	}
	
	public void finishActivity(View v){
		// Closes at once, skipping WebView history, with the same exit animation as onBackPressed.
		Log.d("D", "546879213546 CLICKING BACK IN WEBVIEW ACTIVITY");
		finish();
		overridePendingTransition(0, R.anim.left_to_right);
	}

	boolean loadingFinished = true;
	boolean redirect = false;
}
