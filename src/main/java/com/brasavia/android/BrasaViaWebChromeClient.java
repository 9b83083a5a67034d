/*
 * Replaces the WebView's built-in JavaScript alert and confirm boxes with native AlertDialogs
 * whose button labels come from the Translator singleton. Both handlers return true and settle the
 * JsResult only from a dialog button or cancel, so the page script stays blocked until the user
 * answers. Titles and the confirm callback are read from the BrasaVia singleton and reset to empty
 * strings right after each dialog is shown.
 */
package com.brasavia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brasavia.android.translate.Translator;

/**
 * Shows the page's alert() and confirm() as native dialogs. Their titles (and the confirm callback)
 * are left in BrasaVia by local://alert and local://confirm just before the script runs, and are
 * used once.
 */
public class BrasaViaWebChromeClient extends WebChromeClient {

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		BrasaVia brasaVia = BrasaVia.getInstance();
		new AlertDialog.Builder(view.getContext())
				.setTitle(brasaVia.alertTitle)
				.setMessage(message)
				.setPositiveButton(Translator.getInstance().confirmOK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming the JsResult lets the page's alert() return; since the dialog
						// is not cancelable, OK is the only way to close it.
						result.confirm();
					}
				})
				.setCancelable(false).create().show();
		brasaVia.alertTitle = "";
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		BrasaVia brasaVia = BrasaVia.getInstance();
		// Copied into a final local before the field is reset below, so the button listeners still
		// see this dialog's callback.
		final String callback = brasaVia.confirmCallback;
		new AlertDialog.Builder(view.getContext())
				.setTitle(brasaVia.confirmTitle)
				.setMessage(message)
				.setPositiveButton(Translator.getInstance().confirmOK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
						if (!callback.equals("")) {
							// Calls the named page function with the answer, e.g. callback
							// "onDelete" runs onDelete(true); an empty name skips the call.
							BrasaVia.executeJavascript(callback + "(true);");
						}
					}
				})
				.setNegativeButton(Translator.getInstance().confirmCancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
						if (!callback.equals("")) {
							BrasaVia.executeJavascript(callback + "(false);");
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Back or an outside tap cancels the confirm but, unlike the Cancel
						// button, calls no page function.
						result.cancel();
					}
				})
				.create().show();
		brasaVia.confirmTitle = "";
		brasaVia.confirmCallback = "";
		return true;
	}
}
