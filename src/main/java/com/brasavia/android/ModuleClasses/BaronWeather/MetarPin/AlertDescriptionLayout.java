/*
 * A relative-layout panel that inflates its child views only when setInflater is called. It then
 * exposes setters for an alert's heading and body text. Callers must call setInflater first, since
 * it fills the two text-view fields that setText and setTitle write into.
 */
package com.brasavia.android.ModuleClasses.BaronWeather.MetarPin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsavio.gridview.app.R;

class AlertDescriptionLayout extends RelativeLayout  {
    private TextView title, text;

    public AlertDescriptionLayout(Context context) {
        super(context);
    }

    public AlertDescriptionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertDescriptionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInflater(LayoutInflater inflater) {
        // The inflated layout is attached straight to this panel, so the two ids below are found
        // among its own children.
        inflater.inflate(R.layout.baron_alert_description_layout, this, true);
        title = (TextView)findViewById(R.id.alertDescription_TextView_title);
        text = (TextView)findViewById(R.id.alertDescription_TextView_text);
    }

    /**
     * This throws NullPointerException if setInflater has not run yet. The same applies to
     * setTitle.
     */
    public void setText(String text) {
        this.text.setText(text);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }
}
