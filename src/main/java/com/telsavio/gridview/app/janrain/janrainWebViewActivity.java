package com.telsavio.gridview.app.janrain;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telsavio.gridview.app.MainActivity;
import com.telsavio.gridview.app.R;

/**
 * Shows the comments page (with its Janrain login) of the article named by the "articleID"
 * extra. The page address and its parameters come from the app settings, as for the inline
 * comments of the reading screen.
 */
public class janrainWebViewActivity extends ActionBarActivity {

	WebView commentsWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lazywebview);

		// Same settings file as the main screen.
		SharedPreferences prefs = getSharedPreferences("enter2", 0);
		String baseCommentUrl = prefs.getString("baseCommentURL", "");
		// phones get the narrow version of the comments page
		if (!MainActivity.isTablet) {
			// Changes the address only when it contains that page name.
			baseCommentUrl = baseCommentUrl.replace("index-php.php", "index-php-phone.php");
		}
		// Missing settings become empty parameters. A missing articleID extra becomes the text
		// "null", since Java string joining turns null into that word.
		String url = baseCommentUrl + "?appurl=" + prefs.getString("appurl", "") + "&appid=" + prefs.getString("appId", "")
				+ "&clientID=" + prefs.getString("clientId", "") + "&articleID=" + getIntent().getStringExtra("articleID")
				+ "&loadsecureURL=" + prefs.getString("loadSecureURL", "") + "&loadURL=" + prefs.getString("loadURL", "")
				+ "&siteId=" + prefs.getString("siteID", "");
		Log.d("D", "1002 janrain comments url = " + url);

		commentsWebView = (WebView) findViewById(R.id.lazyWebView);
		// Scripts and DOM storage are on for the comment and login pages.
		commentsWebView.getSettings().setJavaScriptEnabled(true);
		commentsWebView.getSettings().setDomStorageEnabled(true);
		// the login and comment pages stay in this view
		commentsWebView.setWebViewClient(new WebViewClient());
		commentsWebView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history before it leaves the screen.
		if (commentsWebView.canGoBack()) {
			commentsWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
