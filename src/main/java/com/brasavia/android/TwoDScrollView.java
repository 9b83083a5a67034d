package com.brasavia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Scrolls its one child (the page strip) in both directions. While BrasaVia has paging on, a
 * release snaps to a page (one slot, or the spread start 0, 1, 3, 5 ... when two pages are shown);
 * otherwise a release flings freely. Either way BrasaVia.fling is told where the scroll ends.
 */
public class TwoDScrollView extends FrameLayout {

	private static final int PAGE_SNAP_DURATION = 300;

	public Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mIsBeingDragged = false;

	public TwoDScrollView(Context context) {
		super(context);
		init(context);
	}

	public TwoDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TwoDScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * The child may be larger than this view in both directions.
	 */
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		// A set size measures exactly. MATCH_PARENT and WRAP_CONTENT are negative and measure
		// unbounded, so the child can exceed this view.
		child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, lp.width), lp.width >= 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(Math.max(0, lp.height), lp.height >= 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			// A touch during a running scroll is taken at once, so it stops the scroll instead of
			// reaching the child.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop || Math.abs(ev.getY() - mLastMotionY) > mTouchSlop) {
				mIsBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// a second finger belongs to the pinch and tap handling of BrasaVia
			mIsBeingDragged = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// True hands the rest of the gesture to onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no child there is nothing to scroll; false lets the gesture go elsewhere.
		if (getChildCount() == 0) {
			return false;
		}
		// Created lazily and recycled on up or cancel, so every gesture starts with a fresh
		// tracker.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		BrasaVia brasaVia = BrasaVia.getInstance();

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// while pinching, BrasaViaScaleListener moves the strip itself
			if (ev.getPointerCount() == 1 && !brasaVia.isScaling) {
				// Movement is inverted into scroll: from 100.0 to 87.6 gives dx 12. The last
				// position becomes 88.0, so the 0.4 carries into the next move.
				int dx = (int) (mLastMotionX - ev.getX());
				int dy = (int) (mLastMotionY - ev.getY());
				scrollBy(dx, dy);
				// keep the fractions for the next move
				mLastMotionX -= dx;
				mLastMotionY -= dy;
			} else {
				mLastMotionX = ev.getX();
				mLastMotionY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// continue from the finger that stays down
			int stay = ev.getActionIndex() == 0 ? 1 : 0;
			mLastMotionX = ev.getX(stay);
			mLastMotionY = ev.getY(stay);
			break;
		case MotionEvent.ACTION_UP:
			// Pixels per second, capped at the system maximum.
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			int velocityY = (int) mVelocityTracker.getYVelocity();
			if (BrasaVia.didJustFinishPinching) {
				// a pinch is no swipe: the strip stays where the zoom left it
				BrasaVia.didJustFinishPinching = false;
			} else if (brasaVia.pagingEnabled) {
				// With paging on, every release snaps, even a slow one.
				snapToPage(velocityX);
			} else if (Math.abs(velocityX) > mMinimumVelocity || Math.abs(velocityY) > mMinimumVelocity) {
				// Negated because the finger and the content move opposite ways.
				fling(-velocityX, -velocityY);
			}
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			recycleVelocityTracker();
			break;
		}
		return true;
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * Moves to the next page start in the swipe direction, or to the nearest one for a slow release.
	 */
	private void snapToPage(int velocityX) {
		BrasaVia brasaVia = BrasaVia.getInstance();
		float pageWidth = brasaVia.slotWidth * brasaVia.actualScale;
		// Nothing snaps before the slot width and scale are known.
		if (pageWidth <= 0) {
			return;
		}
		float position = getScrollX() / pageWidth;
		int target;
		// A left swipe moves on. The 0.001 keeps a float just under a page start from counting as
		// the page before: 1.9995 gives floor(2.0005) + 1 = 3, not 2.
		if (velocityX < -mMinimumVelocity) {
			target = (int) Math.floor(position + 0.001f) + 1;
		} else if (velocityX > mMinimumVelocity) {
			target = (int) Math.ceil(position - 0.001f) - 1;
		} else {
			// A slow release goes to the nearest slot: 2.4 gives 2.
			target = Math.round(position);
		}
		// In two-page mode target 4 becomes 3 going back and 5 going on; a slow release goes back
		// only when left of 4.
		if (brasaVia.numberPagesToShow == 2 && target > 0 && target % 2 == 0) {
			// spreads start on odd slots: 0, 1, 3, 5 ...
			boolean back = velocityX > mMinimumVelocity || (velocityX >= -mMinimumVelocity && position < target);
			target = back ? target - 1 : target + 1;
		}
		// Clamped into the child, so the last spread leaves no empty space on the right.
		int x = clamp((int) (target * pageWidth), getWidth(), getChildAt(0).getWidth());
		int y = clamp(getScrollY(), getHeight(), getChildAt(0).getHeight());
		mScroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), PAGE_SNAP_DURATION);
		invalidate();
		// BrasaVia receives the same end x and duration as the scroller.
		brasaVia.fling(x, PAGE_SNAP_DURATION);
	}

	private void fling(int velocityX, int velocityY) {
		if (getChildCount() == 0) {
			return;
		}
		// 0 when the child is smaller than the view, so the fling cannot move past 0.
		int maxX = Math.max(0, getChildAt(0).getWidth() - getWidth());
		int maxY = Math.max(0, getChildAt(0).getHeight() - getHeight());
		mScroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, maxX, 0, maxY);
		invalidate();
		// The final x is known as soon as fling() starts.
		BrasaVia.getInstance().fling(mScroller.getFinalX(), mScroller.getDuration());
	}

	public final void smoothScrollTo(int x, int y) {
		if (getChildCount() == 0) {
			return;
		}
		x = clamp(x, getWidth(), getChildAt(0).getWidth());
		y = clamp(y, getHeight(), getChildAt(0).getHeight());
		mScroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
		invalidate();
	}

	/**
	 * Scrolls without keeping inside the child, for callers that resize the child in the same
	 * step (its new size is known only after the next layout).
	 */
	public void scroll(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			x = clamp(x, getWidth() - getPaddingLeft() - getPaddingRight(), child.getWidth());
			y = clamp(y, getHeight() - getPaddingTop() - getPaddingBottom(), child.getHeight());
			// Equal positions are skipped so no scroll change is reported.
			if (x != getScrollX() || y != getScrollY()) {
				super.scrollTo(x, y);
			}
		}
	}

	@Override
	public void computeScroll() {
		// Each frame advances the scroller, and postInvalidate brings the next computeScroll until
		// the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first sizing (old size 0) is not reported, only later resizes.
		if (oldw != 0 && oldh != 0) {
			BrasaVia.layoutChangedForTwoDScrollView();
		}
	}

	/**
	 * Keeps n within 0..child - my. A child no larger than the view, or a negative n, gives 0.
	 * With a 400 px view and a 1000 px child, 700 becomes 600.
	 */
	private static int clamp(int n, int my, int child) {
		if (my >= child || n < 0) {
			return 0;
		}
		if ((my + n) > child) {
			return child - my;
		}
		return n;
	}
}
