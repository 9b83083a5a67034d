// Stand-in for material-menu (com.balysv.materialmenu.MaterialMenuView): a clickable view showing
// a MaterialMenuDrawable (white lines, 2 dp) in the state last set.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialMenuView extends ImageView {

    private final MaterialMenuDrawable drawable;

    public MaterialMenuView(Context context) {
        this(context, null);
    }

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawable = new MaterialMenuDrawable(Color.WHITE, 2 * context.getResources().getDisplayMetrics().density);
        setImageDrawable(drawable);
        setScaleType(ScaleType.FIT_XY);
        setClickable(true);
    }

    public void setState(MaterialMenuDrawable.IconState state) {
        drawable.setIconState(state);
    }
}
