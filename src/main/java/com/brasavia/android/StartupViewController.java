/*
 * A RelativeLayout subclass with only the two standard constructors, so it can be built in code or
 * inflated from XML.
 */
package com.brasavia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class StartupViewController extends RelativeLayout {
    public StartupViewController(Context context) {
        super(context);
    }

    public StartupViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
