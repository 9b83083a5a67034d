// Stand-in for the SmartAdServer SDK (com.smartadserver.android.library.SASInterstitialView): an
// interstitial view that never fills; it stays empty and is never shown.
package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SASInterstitialView extends FrameLayout {

    public SASInterstitialView(Context context) {
        super(context);
    }

    public SASInterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
