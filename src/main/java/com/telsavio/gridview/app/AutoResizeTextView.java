/*
 * Shrinks the text until it fits the view's height. On each layout it measures the text with a
 * copy of the paint, starting from mMaxTextSize, and steps down one pixel at a time until a
 * StaticLayout at the inner width is no taller than the inner height, stopping at 8 sp. A text
 * change requests a layout, so the fit runs again.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that lowers its text size, down to MIN_TEXT_SIZE_SP, until the text fits its height.
 * The size set from the layout or by setTextSize is the starting size.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8;

	/**
	 * Starting size in pixels. Each fit begins here, not at the current size, which may already be
	 * shrunk.
	 */
	private float mMaxTextSize;
	/**
	 * True only while the fitted size is being applied. While it is true, setTextSize keeps
	 * mMaxTextSize and resizeText returns at once.
	 */
	private boolean mResizing = false;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		if (!mResizing) {
			mMaxTextSize = getTextSize();
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
				bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
	}

	private void resizeText(int width, int height) {
		CharSequence text = getText();
		if (width <= 0 || height <= 0 || text == null || text.length() == 0 || mResizing) {
			return;
		}
		float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		TextPaint paint = new TextPaint(getPaint());
		float size = mMaxTextSize;
		// Example where 8 sp comes to 16 px: starting at 40 px it tries 40, 39 and on down to 17.
		// If none of these fit, the loop ends at 16 without testing it and uses 16. A start of
		// 40.5 would end at 15.5, which the Math.max below lifts to 16.
		while (size > minSize) {
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
					getLineSpacingMultiplier(), getLineSpacingExtra(), true);
			if (layout.getHeight() <= height) {
				break;
			}
			size -= 1;
		}
		if (size != getTextSize()) {
			mResizing = true;
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
			mResizing = false;
		}
	}
}
