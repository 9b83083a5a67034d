package com.brasavia.android.ModuleClasses.BaronWeather.Utilities;

import android.widget.RadioGroup;

/**
 * Enables or disables a RadioGroup together with its buttons, so the screens can lock their
 * layer switches until the map has loaded.
 */
public class RadioGroupHelper {

    public static void setEnabled(RadioGroup radioGroup, boolean enabled) {
        radioGroup.setEnabled(enabled);
        // Disabling a group does not reach its children, so each button is set too.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(enabled);
        }
    }
}
