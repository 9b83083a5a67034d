/*
 * A StartupViewController subclass that adds no behaviour and only forwards the code and XML
 * inflation constructors.
 */
package com.brasavia.android;

import android.content.Context;
import android.util.AttributeSet;

public class StartupViewControllerLandscape extends StartupViewController

{
    public StartupViewControllerLandscape(Context context) {
        super(context);
    }
    public StartupViewControllerLandscape(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
