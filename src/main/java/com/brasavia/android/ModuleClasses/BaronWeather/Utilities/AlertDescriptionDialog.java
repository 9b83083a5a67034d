/*
 * Builds a dialog with no title that lists alerts in a scrollable vertical column, one inflated
 * row per alert. Each row shows the alert's text and a title made from its type and end time, and
 * touching outside the dialog closes it.
 */
package com.brasavia.android.ModuleClasses.BaronWeather.Utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bradanor.velocityweather.Core.Alert;

import java.util.List;

public class AlertDescriptionDialog extends Dialog {

	public AlertDescriptionDialog( Context context, List<Alert> alerts ) {
		super( context );

		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setCanceledOnTouchOutside( true );

		ScrollView scrollView = new ScrollView( context );
		setContentView( scrollView );

		LinearLayout linearLayout = new LinearLayout( context );
		linearLayout.setOrientation( LinearLayout.VERTICAL );
		scrollView.addView( linearLayout );

		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		for ( Alert alert : alerts ) {
			AlertDescriptionLayout alertDescriptionLayout = new AlertDescriptionLayout( context );
			alertDescriptionLayout.setInflater( inflater );
			alertDescriptionLayout.setText( alert.getText() );
			// The whole title is uppercased, label included, so type "Flood Watch" becomes "FLOOD
			// WATCH" on the first line and "UNTIL " plus the end value on the second.
			alertDescriptionLayout.setTitle( String.format( "%s\nUntil %s", alert.getType(), alert.getValidEnd() ).toUpperCase() );

			linearLayout.addView( alertDescriptionLayout );
		}
	}
}
