/*
 * Builds a dialog with no title bar that stacks one description panel per weather alert in a
 * vertical list inside a scroll view. Each panel gets the alert's text and a heading in upper case
 * built from the alert type and its end time. Touching outside the dialog closes it.
 */
package com.brasavia.android.ModuleClasses.BaronWeather.MetarPin;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bradanor.velocityweather.Core.Alert;

import java.util.List;

public class AlertDescriptionDialog extends Dialog {

    public AlertDescriptionDialog(Context context, List<Alert> alerts) {
        super(context);

        // This must run before setContentView below, because Android rejects window feature
        // requests once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // Removes title bar.
        this.setCanceledOnTouchOutside(true);

        ScrollView scrollView = new ScrollView(context);
        this.setContentView(scrollView);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // An empty list gives an empty scroll view. setInflater has to run before setText and
        // setTitle, because it creates the text views that they write to.
        for (Alert alert : alerts) {
            AlertDescriptionLayout descriptionLayout = new AlertDescriptionLayout(context);
            descriptionLayout.setInflater(inflater);
            descriptionLayout.setText(alert.getText());
            // For example, type "Flood Warning" with end "18:00" gives the two-line heading "FLOOD
            // WARNING" and "UNTIL 18:00".
            descriptionLayout.setTitle(String.format("%s\nUntil %s", alert.getType(), alert.getValidEnd()).toUpperCase());
            linearLayout.addView(descriptionLayout);
        }
    }
}
