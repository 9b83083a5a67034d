/*
 * Web view that passes each scroll change's new horizontal and vertical offsets to at most one
 * callback. The old offsets are dropped.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scroll position to a callback.
 */
public class ScrollListenerWebView extends WebView {

	private OnScrollChangedCallback mOnScrollChangedCallback;

	public ScrollListenerWebView(Context context) {
		super(context);
	}

	public ScrollListenerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedCallback != null) {
			mOnScrollChangedCallback.onScroll(l, t);
		}
	}

	/**
	 * Replaces any earlier callback, and null stops the reports.
	 */
	public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
		mOnScrollChangedCallback = onScrollChangedCallback;
	}

	public interface OnScrollChangedCallback {
		void onScroll(int l, int t);
	}
}
