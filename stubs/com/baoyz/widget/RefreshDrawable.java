// Stand-in for PullRefreshLayout (com.baoyz.widget.RefreshDrawable): the base of the picture a
// PullRefreshLayout shows above its content. The layout sets its bounds to the pulled-open strip,
// tells it how far the pull has come (setPercent, 1 = far enough to refresh) and by how many
// pixels the content has just moved down (offsetTopAndBottom, a change as in View's), and starts
// it while refreshing and stops it after. Subclasses draw and animate.
package com.baoyz.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public abstract class RefreshDrawable extends Drawable implements Animatable {

    private final Context context;
    private final PullRefreshLayout refreshLayout;

    public RefreshDrawable(Context context, PullRefreshLayout layout) {
        this.context = context;
        this.refreshLayout = layout;
    }

    public Context getContext() {
        return context;
    }

    public PullRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public abstract void setPercent(float percent);

    public abstract void offsetTopAndBottom(int offset);

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
