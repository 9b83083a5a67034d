package com.brasavia.android.ModuleClasses.BaronWeather.Utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A RadioGroup laid out as a row of segments (used as an XML tag in the product picker).
 */
public class SegmentedGroup extends RadioGroup {

    public SegmentedGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * Only the code constructor forces horizontal; from XML the orientation comes from the
     * attributes.
     */
    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
