/*
 * Builds a scrollable row of TextView tabs from a ViewPager's adapter and keeps it in step with
 * the pager. setViewPager clears the strip, registers a PageListener and creates one tab per page.
 * The listener forwards each scroll position to the inner TabStrip, which draws an underline
 * interpolated between the current and next tab, and scrolls this view so the moving tab stays
 * near the left edge. A tab tap goes back to the pager through setCurrentItem.
 */
package com.brasavia.android.ModuleClasses.MinimalEdition;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager (titled with the adapter's page titles), with a
 * bar under the current tab that follows the pager while it is swiped. Tapping a tab shows its
 * page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/** Gives the colour of the bar under the tab at a position. */
	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	private static final int TITLE_OFFSET_DP = 24;
	private static final int TAB_PADDING_DP = 16;
	private static final int TAB_TEXT_SIZE_SP = 12;

	/**
	 * The single child of this scroll view; every tab is added to it.
	 */
	private final TabStrip mTabStrip;
	/**
	 * Scroll margin kept left of any tab but the first, in pixels, e.g. 72 px at density 3.
	 */
	private final int mTitleOffset;
	private boolean mDistributeEvenly;
	private ViewPager mViewPager;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		// Stretches the strip to the full width when the tabs are narrower, which the equal
		// weights rely on.
		setFillViewport(true);
		mTitleOffset = (int) (TITLE_OFFSET_DP * getResources().getDisplayMetrics().density);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/** When true the tabs share the width equally. Set it before setViewPager. */
	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		// Read by colorAt on every draw of the strip.
		mTabStrip.mColorizer = tabColorizer;
		mTabStrip.invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		// Old tabs are dropped first, so a second call rebuilds the row for the new pager.
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(new PageListener());
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		final PagerAdapter adapter = mViewPager.getAdapter();
		int padding = (int) (TAB_PADDING_DP * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
			tab.setTypeface(Typeface.DEFAULT_BOLD);
			tab.setAllCaps(true);
			tab.setPadding(padding, padding, padding, padding);
			tab.setText(adapter.getPageTitle(i));
			// Zero width with weight 1 shares the row equally; otherwise each tab is as wide as
			// its title plus padding.
			LinearLayout.LayoutParams params = mDistributeEvenly
					? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Copied into a final local so each click listener keeps its own loop index.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// Marks the start tab; onPageSelected moves the selection later.
			tab.setSelected(i == mViewPager.getCurrentItem());
			mTabStrip.addView(tab, params);
		}
		// Places the underline under the current page before any scroll event arrives.
		mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mViewPager != null) {
			// Brings the current tab back into view each time the view is attached.
			scrollToTab(mViewPager.getCurrentItem(), 0);
		}
	}

	private void scrollToTab(int tabIndex, int positionOffset) {
		View tab = mTabStrip.getChildAt(tabIndex);
		// Null when the position has no tab, e.g. before the strip is filled.
		if (tab == null) {
			return;
		}
		int target = tab.getLeft() + positionOffset;
		// The first tab at rest keeps scroll 0; otherwise back off by mTitleOffset. E.g. tab left
		// 300, half of a 200 px tab, offset 72: scroll to 300 + 100 - 72 = 328.
		if (tabIndex > 0 || positionOffset > 0) {
			target -= mTitleOffset;
		}
		scrollTo(target, 0);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position >= mTabStrip.getChildCount()) {
				return;
			}
			mTabStrip.onViewPagerPageChanged(position, positionOffset);
			View tab = mTabStrip.getChildAt(position);
			// positionOffset is the fraction toward the next page, so the scroll moves by the same
			// fraction of this tab's width.
			scrollToTab(position, (int) (positionOffset * tab.getWidth()));
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Kept so onPageSelected knows whether onPageScrolled is still moving the underline.
			mScrollState = state;
		}

		@Override
		public void onPageSelected(int position) {
			// When idle no scroll events follow, so the underline and scroll are set here; during
			// a drag or settle onPageScrolled does it.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				mTabStrip.getChildAt(i).setSelected(i == position);
			}
		}
	}

	/** Holds the tabs and draws the bar under the current one. */
	private static class TabStrip extends LinearLayout {
		private static final int INDICATOR_DP = 3;
		private static final int BOTTOM_BORDER_DP = 1;

		private final Paint mPaint = new Paint();
		private final float mDensity;
		TabColorizer mColorizer;
		private int mSelectedPosition;
		private float mSelectionOffset;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default; the underline needs it.
			setWillNotDraw(false);
			mDensity = getResources().getDisplayMetrics().density;
		}

		void onViewPagerPageChanged(int position, float positionOffset) {
			mSelectedPosition = position;
			mSelectionOffset = positionOffset;
			invalidate();
		}

		private int colorAt(int position) {
			// Without a colorizer every tab gets dark gray.
			return mColorizer != null ? mColorizer.getIndicatorColor(position) : Color.DKGRAY;
		}

		private static int blend(int from, int to, float ratio) {
			float inverse = 1f - ratio;
			// Mixes each channel linearly and drops alpha: ratio 0.25 from (255,0,0) to (0,0,255)
			// gives (191,0,63).
			return Color.rgb((int) (Color.red(from) * inverse + Color.red(to) * ratio),
					(int) (Color.green(from) * inverse + Color.green(to) * ratio),
					(int) (Color.blue(from) * inverse + Color.blue(to) * ratio));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int height = getHeight();
			int count = getChildCount();
			if (count > 0 && mSelectedPosition < count) {
				View tab = getChildAt(mSelectedPosition);
				float left = tab.getLeft();
				float right = tab.getRight();
				int color = colorAt(mSelectedPosition);
				// Moves toward the next tab only if one exists; offset 0.5 between tabs at 0..100
				// and 100..260 draws 50..180.
				if (mSelectionOffset > 0f && mSelectedPosition < count - 1) {
					View next = getChildAt(mSelectedPosition + 1);
					color = blend(color, colorAt(mSelectedPosition + 1), mSelectionOffset);
					left = mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left;
					right = mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right;
				}
				mPaint.setColor(color);
				canvas.drawRect(left, height - INDICATOR_DP * mDensity, right, height, mPaint);
			}
			// The border is drawn after the indicator across the whole width, so it covers the
			// indicator's bottom dp.
			mPaint.setColor(Color.LTGRAY);
			canvas.drawRect(0, height - BOTTOM_BORDER_DP * mDensity, getWidth(), height, mPaint);
		}
	}
}
