/*
 * Reports a validation result to the page by calling xc_validationErrorCheck with the stored
 * message, after clearing haltJSConfirm. The response code starts at 200. Any other value set
 * before execute also keeps the option page from closing and posts main-thread message 9.
 */
package com.brasavia.android.callback;

import android.util.Log;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.util.DebugLog;

public class TaValidationErrorCallback implements ErrorCallback{

	private String mMessage;
	private int mResponseCode = 200;

	@Override
	public void setErrorMessage(String message) {
		mMessage = message;
	}
	
	@Override
	public void setResponseCode (int response)
	{
		DebugLog.log("D", "DownloadDebug TaValidationErrorCallback.setResponseCode settings response to " + response);
		mResponseCode = response;
	}

	@Override
	public void execute(Boolean confirm) {
		BrasaVia.getInstance().haltJSConfirm = false;
		Log.d("D", "haltjsconfirm debug 1 setting haltJSConfirm = false;");
		// The message is spliced into the javascript URL as is, so it must already be a valid JS
		// expression, such as a quoted string.
		BrasaVia.getInstance().loadUrl("javascript: xc_validationErrorCheck(" + mMessage + ");");
		if (mResponseCode != 200)
		{
			//If its not valid we need to take them back
			DebugLog.log("D", "TaValidationErrorCallback sending main thread message to relaunch option page");
			Log.d("D", "KILL OPTION PAGE DEBUG SETTING TRUE 10");
			BrasaVia.getInstance().dontAllowClosingOfOptionPage = true;

			// 9: relaunch the option page
			BrasaVia.getInstance().sendMainThreadMessage (9, null);
		}
	}
}
