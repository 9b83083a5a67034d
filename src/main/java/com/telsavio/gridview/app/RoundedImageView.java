/*
 * Image view that clips its drawing to the largest circle centred in the view.
 */
package com.telsavio.gridview.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.applidium.shutterbug.FetchableImageView;

/**
 * Fetchable image view drawn inside a circle (the round article header image).
 */
public class RoundedImageView extends FetchableImageView {

	private final Path mClip = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClip.reset();
		// The path is rebuilt on every draw, so the circle follows size changes.
		mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore keep the clip to this draw only.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
