/*
 * A StartupViewController subclass that adds no behaviour and only forwards the code and XML
 * inflation constructors.
 */
package com.brasavia.android;

import android.content.Context;
import android.util.AttributeSet;

public class StartupViewControllerPortrait extends StartupViewController
{
    public StartupViewControllerPortrait(Context context) {
        super(context);

    }
    public StartupViewControllerPortrait(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

}
