/*
 * Dialog summarizing one tropical storm point: name, category, position, sustained wind, gust and
 * time. setParameters writes all six fields on each call and uses a fixed placeholder when a value
 * is missing, so a reused dialog shows nothing from the previous point.
 */
package com.brasavia.android.ModuleClasses.BaronWeather.Utilities;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.TropicalPoint;
import com.bradanor.velocityweather.Core.Units;
import com.telsavio.gridview.app.R;

public class TropicalSummaryDialog extends Dialog {

	private TextView name, category, location, windSpeed, gust, time;

	public TropicalSummaryDialog( Context context ) {
		super( context );

		setContentView( R.layout.baron_tropical_summary_dialog );
		setCanceledOnTouchOutside( true );

		name = (TextView)findViewById( R.id.tropicalSummary_TextView_NameValue );
		category = (TextView)findViewById( R.id.tropicalSummary_TextView_CategoryValue );
		location = (TextView)findViewById( R.id.tropicalSummary_TextView_LocationValue );
		windSpeed = (TextView)findViewById( R.id.tropicalSummary_TextView_WindSpeedOvercast );
		gust = (TextView)findViewById( R.id.tropicalSummary_TextView_GustOvercast );
		time = (TextView)findViewById( R.id.tropicalSummary_TextView_Time );
	}

	public void setParameters( TropicalPoint point ) {

		if ( point.getName() != null ) {
			name.setText( point.getName() );
		}
		else {
			name.setText( "Untitled" );
		}
		if ( point.getClassificationText() != null ) {
			category.setText( point.getClassificationText() );
		}
		else {
			category.setText( "—" );
		}
		if ( point.getCoordinate() != null ) {
			// Degrees are cut to whole numbers and signs become hemispheres: latitude 25.7 and
			// longitude -80.3 give "25N 80W". Exactly 0 counts as S or W, since the tests use > 0.
			location.setText( String.format(
					"%d%s %d%s",
					(int)Math.abs( point.getCoordinate().latitude ),
					point.getCoordinate().latitude > 0 ? "N" : "S",
					(int)Math.abs( point.getCoordinate().longitude ),
					point.getCoordinate().longitude > 0 ? "E" : "W" ) );
		}
		else {
			location.setText( "—" );
		}
		if ( point.getWindMaxSustained() != null ) {
			// Wind values are described in meters per second and in miles per hour.
			windSpeed.setText( point.getWindMaxSustained().getDescription( Units.MeterPerSecond, Units.MilePerHour ) );
		}
		else {
			windSpeed.setText( "—" );
		}
		if ( point.getWindGust() != null ) {
			gust.setText( point.getWindGust().getDescription( Units.MeterPerSecond, Units.MilePerHour ) );
		}
		else {
			gust.setText( "—" );
		}
		// The check is on getTime, but the text shown comes from getStringDate.
		if ( point.getTime() != null ) {
			time.setText( point.getStringDate() );
		}
		else {
			time.setText( "— : —" );
		}
	}
}
