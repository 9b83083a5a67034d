package com.brasavia.android.ModuleClasses.ArticleMode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The index list. Pulling it down from the top shows the custom text and, once pulled far
 * enough and released, calls the OnRefreshListener. The pull header is the list's first header
 * view; item click listeners get positions counted from the first adapter item, so taps on
 * header views give negative positions.
 */
public class CustomIndexListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_THRESHOLD_DP = 60;

	private TextView mRefreshHeader;
	private OnRefreshListener mOnRefreshListener;
	private float mPullStartY = -1;
	private int mThreshold;

	public CustomIndexListView(Context context) {
		super(context);
		init();
	}

	public CustomIndexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomIndexListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mThreshold = (int) (PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density);
		mRefreshHeader = new TextView(getContext());
		mRefreshHeader.setGravity(Gravity.CENTER);
		mRefreshHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// ListView measures a child of height 0 as wrap content: the cap keeps the closed header at 0
		mRefreshHeader.setMaxHeight(0);
		addHeaderView(mRefreshHeader, null, false);
	}

	public void setCustomText(String text) {
		mRefreshHeader.setText(text);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/** Hides the pull header again. */
	public void onRefreshComplete() {
		setHeaderHeight(0);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) mRefreshHeader.getLayoutParams();
		if (params.height != height) {
			params.height = height;
			mRefreshHeader.setLayoutParams(params);
		}
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPullStartY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullStartY < 0 && atTop()) {
				mPullStartY = ev.getY();
			}
			if (mPullStartY >= 0) {
				int pull = (int) ((ev.getY() - mPullStartY) / 2);
				if (pull > 0) {
					setHeaderHeight(pull);
					return true;
				}
				setHeaderHeight(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int pulled = mRefreshHeader.getLayoutParams().height;
			mPullStartY = -1;
			if (pulled > 0) {
				// A pull is no tap: the list must not click the row under the finger.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				if (pulled >= mThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP && mOnRefreshListener != null) {
					setHeaderHeight(mThreshold);
					mOnRefreshListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
