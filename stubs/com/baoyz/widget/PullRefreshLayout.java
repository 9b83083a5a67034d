// Stand-in for PullRefreshLayout (com.baoyz.widget.PullRefreshLayout): holds one content view;
// pulling down while the content is at its top slides it down, with the RefreshDrawable in the
// strip opened above; letting go past the distance starts refreshing and calls the
// OnRefreshListener, otherwise the content slides back. setRefreshing(false) closes the strip.
package com.baoyz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int touchSlop;
    /** Pull, in pixels, at which letting go refreshes. */
    private final int refreshDistance;
    /**
     * Null until setRefreshDrawable is called, so the pulled-open strip stays empty; the library's
     * layout installs a built-in refresh style of its own.
     */
    private RefreshDrawable refreshDrawable;
    private OnRefreshListener listener;
    private boolean refreshing;
    private int offset;
    private float downY;
    private boolean pulling;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = Math.round(64 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setRefreshDrawable(RefreshDrawable drawable) {
        refreshDrawable = drawable;
        if (drawable != null) drawable.setCallback(this);
        invalidate();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) return;
        this.refreshing = refreshing;
        if (refreshDrawable != null) {
            if (refreshing) refreshDrawable.start();
            else refreshDrawable.stop();
        }
        setOffset(refreshing ? refreshDistance : 0);
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * The content jumps straight to the new offset, whereas the library's layout animates it back
     * to the top or to the refreshing position.
     */
    private void setOffset(int newOffset) {
        int change = newOffset - offset;
        offset = newOffset;
        if (refreshDrawable != null) {
            refreshDrawable.setPercent(offset / (float) refreshDistance);
            refreshDrawable.offsetTopAndBottom(change);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View content = content();
        if (content != null) {
            content.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = content();
        if (content != null) {
            int top = getPaddingTop() + offset;
            content.layout(getPaddingLeft(), top, getPaddingLeft() + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (refreshDrawable != null) refreshDrawable.setBounds(0, 0, r - l, getPaddingTop() + offset);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (refreshDrawable != null && offset > 0) refreshDrawable.draw(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
        return who == refreshDrawable || super.verifyDrawable(who);
    }

    /** Only content at its top, and not while refreshing. */
    private boolean canPull() {
        View content = content();
        return !refreshing && content != null && !content.canScrollVertically(-1);
    }

    /** Notes where a touch went down and whether it has since gone down by more than the slop. */
    private boolean track(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling) {
            pulling = event.getY() - downY > touchSlop;
        }
        return pulling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return canPull() && track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling && !canPull()) return super.onTouchEvent(event);
        if (!track(event)) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The content follows half the finger's way, up to twice the refresh distance.
                setOffset((int) Math.max(0, Math.min(2 * refreshDistance, (event.getY() - downY) / 2)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (offset >= refreshDistance && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing(true);
                    if (listener != null) listener.onRefresh();
                } else {
                    setOffset(0);
                }
                break;
        }
        return true;
    }
}
