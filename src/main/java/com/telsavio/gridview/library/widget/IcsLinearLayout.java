package com.telsavio.gridview.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout used for the rows and column stacks of the asymmetric grid. The framework
 * LinearLayout draws dividers itself since API 11, so nothing is added here.
 */
public class IcsLinearLayout extends LinearLayout {

    /**
     * The attrs constructor also allows inflation from XML; the adapter passes null.
     */
    public IcsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
