/*
 * Loads the intent's data URI in a WebView and, when the page finishes loading, opens the system
 * print dialog for it under the title extra, or an empty name. printStarted stops a second
 * onPageFinished from starting another job. The wrapper adapter forwards each print callback to
 * the WebView's own adapter and closes the activity in onFinish.
 */
package com.brasavia.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Prints the HTML file given as the intent's data (type text/html) through the system print
 * dialog, under the "title" extra as the job name, and closes when the print job is handed over.
 */
public class PrintDialogActivity extends Activity {

	private WebView webView;
	private boolean printStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		// File access lets the WebView open a file: URI handed in as the intent's data.
		webView.getSettings().setAllowFileAccess(true);
		setContentView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (!printStarted) {
					printStarted = true;
					print();
				}
			}
		});
		// The intent must carry data; printing starts from onPageFinished once this load
		// completes.
		webView.loadUrl(getIntent().getData().toString());
	}

	private void print() {
		String title = getIntent().getStringExtra("title");
		if (title == null) {
			title = "";
		}
		// The adapter is created from the loaded page, which is why print runs only from
		// onPageFinished.
		final PrintDocumentAdapter pageAdapter = webView.createPrintDocumentAdapter(title);
		PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
		printManager.print(title, new PrintDocumentAdapter() {
			@Override
			public void onStart() {
				pageAdapter.onStart();
			}

			@Override
			public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
					CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
				pageAdapter.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, extras);
			}

			@Override
			public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
					CancellationSignal cancellationSignal, WriteResultCallback callback) {
				pageAdapter.onWrite(pages, destination, cancellationSignal, callback);
			}

			@Override
			public void onFinish() {
				pageAdapter.onFinish();
				// onFinish comes after the print framework is done with the document, whether it
				// was printed or cancelled, so the activity closes either way.
				finish();
			}
		}, null);
	}
}
