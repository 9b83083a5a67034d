package com.telsavio.paywall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.brasavia.android.BrasaVia;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.WebActivity;
import com.quadevia.paywall.TaMeteredPaywall;

import java.util.Hashtable;

/**
 * Also serves as the touch listener for the root paywall view registered in windowSetup.
 */
public class TaMeteredPaywallPopups extends Activity implements View.OnTouchListener {
	
	String url;
	protected WebView myWebView;
	View myView;
	ImageButton closeButton;
	/**
	 * Read from each intent; decides outside-touch closing, back handling, close button
	 * visibility, progress dialog cancelability and window modality.
	 */
	protected boolean closeEnabled;
	ProgressDialog myProgressDialog;
	
	/**
	 * Popup width and height in pixels from windowSetup; onPageFinished sizes the popup from them.
	 */
	float x_px = 0;
	float y_px = 0;
	
	double squareSize;
	
	/**
	 * Static, so it is shared with any other instance and survives this one; reset at the start of
	 * onCreate and onNewIntent, then set again only by a killPopup extra.
	 */
	static boolean killed;
    /**
     * Holds the timeout thread of the latest page start; interrupting it stops that page's
     * timeout.
     */
    static Thread timeoutThread = null; 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	Log.d("D","1455575 taMeterdPaywall 1");
    	killed = false;
    	Log.d("D","1455575 taMeterdPaywall 2");
    	Boolean shouldKill = getIntent().getBooleanExtra("killPopup", false);	
    	if (shouldKill) {
    		Log.d("D","1455575 taMeterdPaywall 3");
    		killed = true;
        	this.finish();
    	}
    	else {
        	url = getIntent().getStringExtra("URL");    
        	closeEnabled = getIntent().getBooleanExtra("closeEnabled", false);

        	// windowSetup calls requestWindowFeature before setContentView and inflates the
        	// WebView that webviewSetup looks up, so this order is required.
        	windowSetup();
    		webviewSetup();

    		Log.d("D", "TAPAYWALL url = " + url);
    		Log.d("D","1455575 taMeterdPaywall 4");
    		// Passing true forces the popup container back to hidden and zero-sized, with the
    		// close button hidden.
    		popupSetup(true);
    		loadUrl(url);
    		Log.d("D","1455575 taMeterdPaywall 5");
    	}
    	
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onBackPressed() {
    	// super is never called, so back never closes the popup directly; it only asks for
    	// confirmation when closing is not enabled.
    	if (!closeEnabled && !killed) {
    		ta_showExitConfirm();
    	}
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Dismissing here keeps the progress dialog from outliving its activity.
        if (myProgressDialog != null)
			myProgressDialog.dismiss();
        
        if (TaMeteredPaywall.getInstance().getEnablePaywall())
        	TaMeteredPaywall.getInstance().callbacks.ta_onClosePaywall();
    }

	@Override
	public void onNewIntent(Intent intent) {
		// Stops the previous page and its timeout before this instance is reused for the new
		// intent.
		myWebView.stopLoading();
		if (timeoutThread != null)
			timeoutThread.interrupt();
		killed = false;
		Boolean shouldKill = intent.getBooleanExtra("killPopup", false);	
		if (shouldKill) {
			killed = true;
        	this.finish();
    	}
    	else {
    		url = intent.getStringExtra("URL");
    		closeEnabled = intent.getBooleanExtra("closeEnabled", false);
     		
     		// Passing false keeps an already visible popup as it is and only updates the window
     		// flags.
     		popupSetup(false);
    		loadUrl(url);
    	}
		
	}
    	
    @Override
	public boolean onTouch(View view, MotionEvent event) {		
		boolean allowFocus = false;
		// The view's tag must not be null, or toString throws.
		String viewTag = view.getTag().toString();
		
		switch (event.getAction()) {
	        // A press on the view tagged TaPaywallViewContainer closes the popup when
	        // closeEnabled; any other press returns true and so consumes the event.
	        case MotionEvent.ACTION_DOWN:
	        	if (viewTag.equals("TaPaywallViewContainer") && closeEnabled)
	        		finish();
	        	else
	        		allowFocus = true;
	        	break;
		}
		
		return allowFocus;
	}

	public void paywallCloseButtonClicked(View view) {
		if (!killed)  {
			if (closeEnabled)
				finish();
			else
				ta_showExitConfirm();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
    
	private void handlePaywallLocal(String url) {
		Log.d("D", "handlePaywallLocal url = " + url);
		
		Hashtable<String, String> paramsTable = getParams(url.substring(url.indexOf("?") + 1));
		Log.d("D", "TAPAYWALL params = " + paramsTable);
		
		if (killed) {
			return;
		}
		// Prefixes are tested in this order and only the first match runs; an unknown local URL
		// does nothing.
		if (url.startsWith("local://user_login")) {
			TaMeteredPaywall.getInstance().ta_userLoggedIn(paramsTable);
		}
		else if (url.startsWith("local://user_give_up")) {
			TaMeteredPaywall.getInstance().ta_userGiveUp(paramsTable);
			finish();
		}
		else if (url.startsWith("local://user_logout")) {
			TaMeteredPaywall.getInstance().ta_autoLogout(paramsTable);
		}
		else if (url.startsWith("local://user_remember")) {
			TaMeteredPaywall.getInstance().ta_rememberUser(paramsTable);
		}
		else if (url.startsWith("local://user_getInfo")) {
			// passes the stored login info back to the paywall page
			String app_id = paramsTable.get("app_id");
			if (app_id != null && !app_id.equals("")) {
				// An empty result means no stored login info, so nothing is loaded.
				String getLoginInfo = TaMeteredPaywall.getInstance().ta_getLoginInfo(app_id);
				if (!getLoginInfo.equals(""))
					myWebView.loadUrl(getLoginInfo);
			}
		}
		else if (url.startsWith("local://session_expired")) {
			TaMeteredPaywall.getInstance().ta_sessionExpired(paramsTable);			
		}
		else if (url.startsWith("local://login_connection_error")) {
			finish();		
		}
		else if (url.startsWith("local://closeButton")) {
				if (closeEnabled)
					finish();
				else
					ta_showExitConfirm();
		}
		else if (url.startsWith("local://openInAppPurchaseLinkClicked")) {
			// Opens BrasaVia on top without closing the popup.
			Intent brasavia = new Intent(getApplicationContext(), BrasaVia.class);
			brasavia.putExtra("returnToRSS", true);
			startActivity(brasavia);
		}
	}
	
	/**
	 * Pairs without a value are dropped, values are not URL-decoded and a repeated key keeps its
	 * last value. "a=b=c" splits into three parts and stores only a=b.
	 */
	private static Hashtable<String, String> getParams(String stringParams) {
		String[] params = stringParams.split("&");
		Hashtable<String, String> data = new Hashtable<String, String>();
		for (int i = 0;i < params.length; i++) {
			String[] param = params[i].split("=");
			if (param.length > 1) 
				data.put(param[0], param[1]);
		}
		return data;
	}

    
	private class TaPaywallPopupWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView not to load the URL itself.
			boolean accepted = true;
			
			Log.d("D", "TAPAYWALL URL OVERRIDE = " + url);
			
			if (killed)
			{
				return accepted;
			}
			
			try {
				if (url.startsWith("local")) {
					handlePaywallLocal(url);
					return accepted;
				}
				if (url.startsWith("xhttp")) {
					Intent openUrl = new Intent(getApplicationContext(), WebActivity.class);
					Log.d("D", "TAPAYWALL URL OVERRIDE SENDING TO WEB ACTIVITY = " + Uri.parse(url.replace("xhttp", "http")));
					
					String urlToPass = Uri.parse(url.replace("xhttp", "http")).toString();
					openUrl.putExtra("URLTOLOAD", urlToPass);
					startActivity(openUrl);
					return accepted;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			// Any other URL, or one whose handling threw, is loaded in this WebView.
			view.loadUrl(url);
			accepted = false;

			return accepted;
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
			// A certificate error cancels the load instead of proceeding.
			handler.cancel();
		}
		
		@Override
		public void onReceivedError(WebView wv, int errorCode, String description, String failingUrl) {
			// Any load error closes the popup unless it was killed.
			if (!killed) {
				super.onReceivedError(wv, errorCode, description, failingUrl); 
				finish();
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			timeoutThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				final int timeout = 30;
				int timeoutCount = 0;
				
				try {
					// An interrupt wakes sleep with InterruptedException and leaves the count
					// below 30, so finish is skipped; after 30 full one-second sleeps the count
					// reaches 30 and the popup closes.
					while (!timeoutThread.isInterrupted() && (timeoutCount < timeout)) {
							Thread.sleep(1000);
							timeoutCount++;
						}
					}
					catch (InterruptedException e) { }
					    
					// close the popup if the page did not finish loading in time
					if (timeoutCount >= timeout)
						finish();
				}
			});
			
			timeoutThread.start();
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			// Subresource requests with the local scheme are dispatched too, so a page can trigger
			// actions without navigating.
			if (!killed) {
				if (url != null) {
					if (url.startsWith("local")) {
						handlePaywallLocal(url);
					}
					else {
						super.onLoadResource(view, url);
					}
				}
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			RelativeLayout.LayoutParams layout;
			View v;
			
			if (killed)
				return;
			
			if (timeoutThread != null)
				timeoutThread.interrupt();
			
		    super.onPageFinished(view, url);
		    
		    if (!killed) {
				if (myProgressDialog != null)
					myProgressDialog.dismiss();
			}
			
			// A hidden container means this is the first finished page since popupSetup reset it.
			v = findViewById(R.id.ta_paywall_popup_container);
			if (!v.isShown()) {
				// The container is x_px by 85% of y_px and the WebView 35 px smaller in each
				// dimension, both centred. With x_px 720 and y_px 800 that gives 720x680 and
				// 685x645.
				layout = new RelativeLayout.LayoutParams((int)x_px,(int)(y_px * 0.85));
				layout.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
				v.setVisibility(View.VISIBLE);
				v.setLayoutParams(layout);
				
				v = findViewById(R.id.ta_paywall_webview);
				layout = new RelativeLayout.LayoutParams((int)x_px - 35,(int)(y_px * 0.85) - 35);
				layout.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
				v.setVisibility(View.VISIBLE);
				v.setLayoutParams(layout);
				
				v = findViewById(R.id.ta_paywall);
				Display display = getWindowManager().getDefaultDisplay();
				DisplayMetrics dm = new DisplayMetrics();
				display.getMetrics(dm);
				
				// The root view is resized to the display's current size, which may differ from
				// the size at creation.
				v.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels,dm.heightPixels));
			}
		
		
			// INVISIBLE rather than GONE keeps the button's layout space.
			v = findViewById(R.id.ta_paywall_close_button);
			if (closeEnabled)
			{
				v.setVisibility(View.VISIBLE);
			}
			else
				v.setVisibility(View.INVISIBLE);
		}
	}
	
	private class TaPaywallPopupWebChromeClient extends WebChromeClient {
		  @Override
		  public boolean onConsoleMessage(ConsoleMessage cm) {
			// Returning true marks console messages as handled.
			return true;
		  }
	}
	
    private void windowSetup() {
    	if (!killed) {
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		setContentView(R.layout.ta_paywall);
    		
    		Display display = getWindowManager().getDefaultDisplay();
    		DisplayMetrics dm = new DisplayMetrics();
    		display.getMetrics(dm);
    		
    		View v = findViewById (R.id.ta_paywall);
    		v.setOnTouchListener(this);
    		v.setLayoutParams(new FrameLayout.LayoutParams(dm.widthPixels,dm.heightPixels));
    		
    		// Keeps only the screen size class bits of screenLayout.
    		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    		
    		float multiplier = 1.0f; 
    		 
    		// Worked values: LARGE gives 1.5; XLARGE at density 1.0 gives 2.25; NORMAL at density
    		// 2.0 gives 1.5; density 3.0 outside LARGE and XLARGE gives 1.5; otherwise 1.0.
    		switch(screenSize) {
    		    case Configuration.SCREENLAYOUT_SIZE_LARGE:
    		    	multiplier = 1.5f;
    		    	break;
    		    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
    		    	multiplier = 1.5f;
    		    	if (dm.density<=1.0) {
    		    		multiplier+=0.75f;
    		    	}
    		    	break;
    		    default:
    		    	if(dm.density>=3.0) {
    		    		multiplier+=0.5f;
    		    	}
    		    	else if (dm.density>=2.0) {
    		    		multiplier+=0.25f;
    		    		if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
    		    			multiplier+=0.25f;
    		    		}
    		    	}
    		    	break;
    		}
    		
    		int minSize = Math.min(dm.heightPixels, dm.widthPixels);				
    		
    		/* Handle small screen sizes*/
    		if (minSize <= 480) {
    			x_px = minSize * .9f;
    			y_px = minSize * .9f;
    		}
    		else {
    			// Otherwise about 1.5 inches per axis times the multiplier, e.g. xdpi 320 and
    			// multiplier 1.5 give 720 px, capped at 90% of the screen when it reaches the
    			// width or exceeds the height.
    			x_px = dm.xdpi * 1.5f * multiplier;
	    		if (x_px >= dm.widthPixels)
	    			x_px = dm.widthPixels * .9f;
	    		
	    		y_px = dm.ydpi * 1.5f * multiplier;
	    		if (y_px > dm.heightPixels) {
	    			y_px = dm.heightPixels * .9f;
	    		}
    		}
    	}
    }
    
    private void popupSetup(boolean isFirstPopUp) {
    	if (!killed) {
    		RelativeLayout.LayoutParams webViewParams = null;
    		View myView = findViewById(R.id.ta_paywall_popup_container);
    		// The container is hidden at 0x0 so nothing shows until onPageFinished sizes and
    		// reveals it.
    		if (!myView.isShown() || isFirstPopUp) {
    			webViewParams = new RelativeLayout.LayoutParams(0,0);
    			webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
    			myView.setVisibility(View.INVISIBLE);
    			myView.setLayoutParams(webViewParams);
    			myView = findViewById(R.id.ta_paywall_close_button);
    			myView.setVisibility(View.INVISIBLE);
    		}
    		
    		Window w = getWindow();
    		// FLAG_NOT_TOUCH_MODAL lets touches outside the window reach windows behind it;
    		// otherwise the window stays modal and dims what is behind it.
    		if (closeEnabled) {
    			w.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    			w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);		
    		}
    		else {
    			w.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    			w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    		}
		}
    }
    
    /**
     * OK asks the app through its callbacks to shut down, then finishes the popup; Cancel only
     * closes the dialog.
     */
    private void ta_showExitConfirm() {
    	if (!killed) {
	        new AlertDialog.Builder(TaMeteredPaywallPopups.this)
			.setTitle("")
			.setMessage("Exit?")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TaMeteredPaywall.getInstance().callbacks.ta_killAppFromPaywall();
					
	   	   			dialog.dismiss();
	   	   			dialog.cancel();
	   	   			finish();
				}
			})
	
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
			        dialog.cancel();
			   }
			})
			
			.setCancelable(true)
			.create().show();
		}
    }
    
    private void webviewSetup() {
    	if (!killed) {
    		// Looks the WebView up in the layout set by windowSetup.
    		myWebView=(WebView) findViewById(R.id.ta_paywall_webview);
    		
    		// 0x000000 has zero alpha, so the WebView background is fully transparent.
    		myWebView.setBackgroundColor(0x000000);
			myWebView.invalidate();
			
			// Requests focus on press and release so page input fields can receive focus, and
			// returns false so the WebView still handles the touch.
			myWebView.setOnTouchListener(new View.OnTouchListener() {

			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			        switch (event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			        case MotionEvent.ACTION_UP:
			            if (!v.hasFocus()) {
			                v.requestFocus();
			            }
			            break;
			        }
			        return false;
			    }
			});
			
			myWebView.setWebViewClient(new TaPaywallPopupWebViewClient());
			myWebView.setWebChromeClient(new TaPaywallPopupWebChromeClient());
	    	WebSettings webViewSettings = myWebView.getSettings();
	    	webViewSettings.setJavaScriptEnabled(true);
	    	webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    	webViewSettings.setDatabaseEnabled(true);
	    	webViewSettings.setDomStorageEnabled(true);
	    	webViewSettings.setAppCacheEnabled(true);
	    	myWebView.setVerticalScrollBarEnabled(false);
	    	myWebView.setHorizontalScrollBarEnabled(false);
	    	webViewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
	    	webViewSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
    	}
    }
    
    private void loadUrl(String url) {
    	Log.d("D","1455575 taMeterdPaywall 6");
    	Log.d("D", "TAPAYWALL URL OPEN = " + url);
    	
    	if (killed) {
    		return;
    	}
    	else {
    		
    		Log.d("D", "TAPAYWALL URL OPEN 2 = " + url);
    		if (url == null) {
    			finish();
    		}
    		
    		// Replaces any earlier dialog so only one progress dialog shows at a time.
    		if (myProgressDialog != null)
    			myProgressDialog.dismiss();
    		
    		myProgressDialog = new ProgressDialog(this);
    		myProgressDialog.setMessage("Loading...");
    		
    		// Without closeEnabled the dialog cannot be dismissed by back or outside touch and
    		// stays until onPageFinished or onDestroy dismisses it.
    		if (!closeEnabled) {
    			myProgressDialog.setCancelable(false);
    			myProgressDialog.setCanceledOnTouchOutside(false);
    		}
		
    		myProgressDialog.show();
    		
    		Log.d("D", "TAPAYWALL URL OPEN 3 = " + url);
    		
    		myWebView.loadUrl(url);
    		
    		Log.d("D", "TAPAYWALL URL OPEN 4 = " + url);
    		
    		Log.d("D","1455575 taMeterdPaywall 7");
    	}
    }
}
