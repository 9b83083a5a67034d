/*
 * Draws the pull-to-refresh indicator for PullRefreshLayout as a gray stroked ring centred in the
 * drawable's bounds. While the page is pulled, setPercent sets how much of the ring shows. start
 * posts a runnable that advances the rotation every 16 ms and reschedules itself until stop clears
 * the running flag, unschedules it and resets the angle. While running, draw ignores the pull
 * percent and shows a fixed 270 degree arc.
 */
package com.brasavia.android.ModuleClasses.ArticleMode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

import com.baoyz.widget.PullRefreshLayout;

/**
 * The pull indicator of the article pages: a ring that closes as the page is pulled down and
 * turns while the refresh runs, in the middle of the strip the pull opens.
 */
public class RefreshDrawable extends com.baoyz.widget.RefreshDrawable {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final float mDensity;
	private float mPercent;
	private float mRotation;
	private boolean mRunning;

	private final Runnable mSpin = new Runnable() {
		@Override
		public void run() {
			// Ten degrees per 16 ms frame gives a full turn in 36 frames, about 0.58 s.
			mRotation = (mRotation + 10) % 360;
			invalidateSelf();
			if (mRunning) {
				scheduleSelf(this, SystemClock.uptimeMillis() + 16);
			}
		}
	};

	public RefreshDrawable(Context context, PullRefreshLayout layout) {
		super(context, layout);
		mDensity = context.getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3 * mDensity);
		mPaint.setColor(Color.GRAY);
	}

	@Override
	public void setPercent(float percent) {
		// Clamped so the sweep stays within one circle, e.g. 1.4 becomes 1 and -0.2 becomes 0.
		mPercent = Math.max(0f, Math.min(1f, percent));
		invalidateSelf();
	}

	@Override
	public void offsetTopAndBottom(int offset) {
		// Nothing is stored here; a redraw is enough because draw centres on the current bounds.
		invalidateSelf();
	}

	@Override
	public void start() {
		// The guard keeps a second spin runnable from being posted, which would double the turning
		// speed.
		if (!mRunning) {
			mRunning = true;
			scheduleSelf(mSpin, SystemClock.uptimeMillis());
		}
	}

	@Override
	public void stop() {
		mRunning = false;
		unscheduleSelf(mSpin);
		mRotation = 0;
		invalidateSelf();
	}

	@Override
	public boolean isRunning() {
		return mRunning;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float radius = 10 * mDensity;
		float cx = bounds.exactCenterX();
		float cy = bounds.exactCenterY();
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// At percent 0.5 the ring shows 180 degrees; a zero sweep draws nothing.
		float sweep = mRunning ? 270f : 360f * mPercent;
		if (sweep > 0) {
			// Subtracting 90 starts the arc at twelve o'clock, as canvas angles count from three
			// o'clock; useCenter false draws only the ring, not a pie slice.
			canvas.drawArc(mOval, mRotation - 90, sweep, false, mPaint);
		}
	}
}
