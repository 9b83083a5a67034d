/*
 * Receives paywall library events for the reader app. The outcome of initialization is pushed to
 * MainActivity's static paywall-setup flag: true on success and false on error. Validation, logout
 * and close events are only logged. A kill request finishes the reading activity held in
 * SharedVariables.
 */
package com.telsavio.paywall;

import android.util.Log;

import com.telsavio.SharedVariables;
import com.telsavio.gridview.app.MainActivity;
import com.quadevia.paywall.TaMeteredPaywallBaseCallbacks;

public class RSSReaderPaywallCallbacks extends TaMeteredPaywallBaseCallbacks {

	/**
	 * Returns the package name as the callback activity name the library asks for.
	 */
	public  String ta_paywallCallbackActivityName(){
		return "com.telsavio.paywall";
	}
	
	public  void ta_onInitPaywallSuccess(String app_id, String[] callbackParams){
		Log.d("D", "PaywallDebug ta_onInitPaywallSuccess reached");
		MainActivity.setPaywallSetup(true);
	}
	
	
	public  void ta_onInitPaywallError(int response_code, String error_description, String[] callbackParams){        
		Log.d("D", "PaywallDebug ta_onInitPaywallError reached");
		MainActivity.setPaywallSetup(false);
	}
	
	
	/**
	 * Validation outcomes are only logged here; PaywallValidateTask reads the status returned by
	 * the validate call instead.
	 */
	public  void ta_onValidationSuccess(String input, String ACI, String[] callbackParams){
		Log.d("D", "PaywallDebug ta_onValidationSuccess reached");
	}
	
	
	public  void ta_onValidationFail(String input, String ACI, String[] callbackParams){
				Log.d("D", "PaywallDebug ta_onValidationFail reached");
	}
	
	
	public  void ta_onValidationError(int response_code, String error_description, String ACI, String[] callbackParams){
		Log.d("D", "PaywallDebug ta_onValidationError reached");
	}
	
	
	public  void ta_onLogoutSuccess(String app_id, String[] callbackParams){
		Log.d("D", "PaywallDebug ta_onLogoutSuccess reached");
	}
	
	
	public  void ta_onLogoutError(int response_code, String error_description, String[] callbackParams){
		Log.d("D", "PaywallDebug ta_onLogoutError reached");
	}


	@Override
	public void ta_onClosePaywall() {
		Log.d("D", "PaywallDebug ta_onClosePaywall reached");
		
	}


	@Override
	public void ta_killAppFromPaywall() {
		Log.d("D", "PaywallDebug ta_killAppFromPaywall reached");
		// If no reading activity is stored or finish fails, the exception is caught and logged
		// instead of propagating out of the callback.
		try{ SharedVariables.readingActivity.finish();  }catch(Exception e){ Log.d("D", "Not in reading activity " + e); }
	}
	
}
