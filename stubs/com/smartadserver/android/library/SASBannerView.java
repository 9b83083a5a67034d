// Stand-in for the SmartAdServer SDK (com.smartadserver.android.library.SASBannerView): a banner
// view that never fills; it stays empty.
package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SASBannerView extends FrameLayout {

    public SASBannerView(Context context) {
        super(context);
    }

    public SASBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
