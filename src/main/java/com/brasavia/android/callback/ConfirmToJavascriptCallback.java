/*
 * Turns a yes/no answer into a cancel flag for BrasaVia.confirmToJavascript under the stored id,
 * clearing haltJSConfirm before and currentlyDownloadingPagesDb after; true sends cancel=false,
 * false sends cancel=true.
 */
package com.brasavia.android.callback;

import android.util.Log;

import com.brasavia.android.BrasaVia;
import com.brasavia.android.util.DebugLog;

public class ConfirmToJavascriptCallback implements Callback {

	private String mLun;

	public ConfirmToJavascriptCallback (String lun)
	{
		mLun = lun;
	}
	
	@Override
	public void execute(Boolean confirm) {
		boolean cancel = !confirm;
		Log.d("D", "haltjsconfirm debug 2 setting haltJSConfirm = false;");
		BrasaVia.getInstance().haltJSConfirm = false;
		DebugLog.log("D", "ConfirmToJavascriptCallback setting haltJSConfirm to false");

		BrasaVia.getInstance().confirmToJavascript (mLun, cancel);
		BrasaVia.getInstance().currentlyDownloadingPagesDb  = false;
	}

}
