/*
 * Scroll view that hands each scroll change, with the new and old offsets, to at most one
 * listener. Setting a new listener replaces the old one, and null turns reporting off.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to a listener.
 */
public class CustomScrollView extends ScrollView {

	private OnScrollViewListener mOnScrollViewListener;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollViewListener(OnScrollViewListener listener) {
		mOnScrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The base handling always runs first. With no listener set, the view behaves as a plain
		// ScrollView.
		if (mOnScrollViewListener != null) {
			mOnScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	public interface OnScrollViewListener {
		void onScrollChanged(CustomScrollView v, int l, int t, int oldl, int oldt);
	}
}
