package com.telsavio.gridview.app;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * One segment of a segmented control: a radio button drawn as a plain box, dark with white text
 * when checked and light with black text when not.
 */
public class SegmentedControlButton extends RadioButton {

	public SegmentedControlButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Removes the radio circle, so only the box colour and the text show the state.
		setButtonDrawable(null);
		setGravity(Gravity.CENTER);
		// The superclass constructor may already have called setChecked. This call also covers an
		// unchecked start.
		updateLook();
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Runs on every change, including the unchecking a RadioGroup does.
		updateLook();
	}

	private void updateLook() {
		setBackgroundColor(isChecked() ? Color.DKGRAY : Color.LTGRAY);
		setTextColor(isChecked() ? Color.WHITE : Color.BLACK);
	}
}
