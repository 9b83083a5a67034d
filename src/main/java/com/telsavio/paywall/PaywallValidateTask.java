/*
 * Runs a paywall content validation off the main thread and reduces its integer status to a
 * boolean. doInBackground reads four string parameters and passes them to the paywall singleton's
 * validate call. It yields true only for the success status, and any exception yields false.
 * onPostExecute then logs the result and the elapsed milliseconds, using the start time that the
 * background step recorded.
 */
package com.telsavio.paywall;

import android.os.AsyncTask;
import android.util.Log;

import com.quadevia.paywall.TaMeteredPaywall;

import java.util.Date;

public class PaywallValidateTask extends AsyncTask<String, Void, Boolean> 
{
	/**
	 * Set at the start of doInBackground and read back in onPostExecute to compute the elapsed
	 * time.
	 */
	public long TimeStart;
	public long TimeEnd;
	
	@Override
	protected Boolean doInBackground(String... Params) {
		Log.d("D", "PaywallDebug PaywallValidateTask.doInBackground reached");
		TimeStart = new Date().getTime();
	
			try{
				String app_id   = Params[0];
				String ACI      = Params[1];
				boolean strict_mode = false;
				boolean return_login_screen_on_error = false;
				// Flags count as set only for the exact string "true", so "TRUE" or "yes" leave
				// them false. A null entry, or fewer than four parameters, throws and ends in the
				// catch below.
				if(Params[2].equals("true")){
					strict_mode = true;
				}
				if(Params[3].equals("true")){
					return_login_screen_on_error = true;
				}

				Log.d("D", "PaywallDebug PaywallValidateTask calling ta_validateContent for app_id "+app_id+" and ACI " + ACI);
				int status = TaMeteredPaywall.getInstance().ta_validateContent(app_id, ACI, strict_mode, return_login_screen_on_error, null);
				// Only VALIDATION_SUCCESS (2) counts as valid; VALIDATION_FAIL (1), waiting (0) and
				// errors (negative) return false.
				if(status == 2){ // valid
					return true;
				}else{
					Log.d("D", "PaywallDebug PaywallValidateTask got validation status " + status + ", returning false");
					return false;
				}
			}catch(Exception e){
				Log.d("D", "PaywallDebug exception in PaywallValidateTask");
				e.printStackTrace();
				return false;
			}

	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.d("D", "PaywallDebug PaywallValidateTask.onPostExecute success="+result);
		// For example, a start of 1000 and an end of 1450 logs 450 milliseconds.
		TimeEnd = new Date().getTime();
		Log.d("D", "PaywallDebug PaywallValidateTask.onPostExecute Time Difference = "+ (TimeEnd-TimeStart) +" milliseconds");
	}
}
