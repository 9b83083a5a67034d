package com.brasavia.android;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Full-screen activities are not resized when the soft keyboard opens (Android issue 5497), so the
 * keyboard covers the focused field of a web page. This shrinks the content view to the part of
 * the window the keyboard leaves visible, and restores it when the keyboard closes.
 */
public class AndroidBug5497Workaround {

	/**
	 * No reference is returned; the helper lives on through the layout listener it registers. Call
	 * it after setContentView, since the first child of the content frame is taken.
	 */
	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private View mChildOfContent;
	private int usableHeightPrevious;
	private FrameLayout.LayoutParams frameLayoutParams;

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
		// The child's parent is the content FrameLayout, so its layout params are
		// FrameLayout.LayoutParams.
		frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
	}

	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();
		// This runs on every global layout. Only a change of the visible height resizes, so the
		// requestLayout below does not keep retriggering it.
		if (usableHeightNow != usableHeightPrevious) {
			int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			// Over a quarter hidden counts as keyboard open: with a 2000 px root, a visible height
			// below 1500 px.
			if (heightDifference > (usableHeightSansKeyboard / 4)) {
				// keyboard probably just became visible
				frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
			} else {
				// keyboard probably just became hidden
				frameLayoutParams.height = usableHeightSansKeyboard;
			}
			mChildOfContent.requestLayout();
			usableHeightPrevious = usableHeightNow;
		}
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		// The visible frame excludes the status bar above and the keyboard below.
		return r.bottom - r.top;
	}
}
