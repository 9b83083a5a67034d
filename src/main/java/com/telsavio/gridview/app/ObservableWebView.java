package com.telsavio.gridview.app;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView type used for the article bodies in the reading layouts.
 */
public class ObservableWebView extends WebView {

	/**
	 * Both constructors exist so the view can be made in code or inflated from layout XML.
	 */
	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
