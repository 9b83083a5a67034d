/*
 * Dialog that shows one weather observation: temperature, dew point, wind, sky condition,
 * visibility, the raw report and a condition icon, with an optional legend block. The constructor
 * inflates the layout and looks up each view once. setParameters then fills those views from a
 * Condition, giving each measurement in both a metric and an imperial unit.
 */
package com.brasavia.android.ModuleClasses.BaronWeather.Utilities;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Condition;
import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Units;
import com.telsavio.gridview.app.R;

public class ConditionInfoDialog extends Dialog {

	private TextView temperature, dewPoint, wind, skyCondition, visibility, rawMetar;
	private ImageView icon;
	private RelativeLayout legend;
	/**
	 * Kept for setParameters, which needs it to load the condition icon.
	 */
	private Context context;

	public ConditionInfoDialog( Context context ) {
		super( context );

		this.context = context;

		setContentView( R.layout.baron_condition_info_dialog );
		setCanceledOnTouchOutside( true );

		temperature = (TextView)findViewById( R.id.conditionInfo_TextView_temperatureValue );
		dewPoint = (TextView)findViewById( R.id.conditionInfo_TextView_devPointValue );
		wind = (TextView)findViewById( R.id.conditionInfo_TextView_windValue );
		skyCondition = (TextView)findViewById( R.id.conditionInfo_TextView_skyConditionsValue );
		visibility = (TextView)findViewById( R.id.conditionInfo_TextView_visibilityValue );
		rawMetar = (TextView)findViewById( R.id.conditionInfo_TextView_rawMetarValue );
		icon = (ImageView)findViewById( R.id.conditionInfo_ImageView_weatherIcon );
		legend = (RelativeLayout)findViewById( R.id.conditionInfo_RelativeLayout_legendLayout );
	}

	public void setParameters( Condition parameters, boolean legendLayoutVisibility ) {

		// Each null value is skipped, so that view keeps what it showed before: the layout's own
		// text on first use, or the previous condition's value when the dialog is reused.
		if ( parameters.getTemperature() != null ) {
			temperature.setText( parameters.getTemperature().getDescription( Units.Celsius, Units.Fahrenheit ) );
		}
		if ( parameters.getDewPoint() != null ) {
			dewPoint.setText( parameters.getDewPoint().getDescription( Units.Celsius, Units.Fahrenheit ) );
		}
		if ( parameters.getWindSpeed() != null ) {
			wind.setText( parameters.getWindSpeed().getDescription( Units.MeterPerSecond, Units.MilePerHour ) );
		}
		if ( parameters.getCloudCoverText() != null ) {
			skyCondition.setText( parameters.getCloudCoverText() );
		}
		if ( parameters.getVisibility() != null ) {
			visibility.setText( parameters.getVisibility().getDescription( Units.Kilometer, Units.Mile ) );
		}
		if ( parameters.getRawMetar() != null ) {
			rawMetar.setText( parameters.getRawMetar() );
		}
		// The icon is set on every call: the resource id is chosen from the weather code and the
		// daylight flag, then loaded as a bitmap through the shared MediaManager.
		icon.setImageBitmap( MediaManager.getInstance().getBitmap(
				context,
				Resources.getConditionImageId( context, parameters.getWeatherCodeValue(), parameters.getDaylight() ) ) );

		// The legend is hidden with GONE rather than INVISIBLE, so it takes no space when turned
		// off.
		legend.setVisibility( legendLayoutVisibility ? RelativeLayout.VISIBLE : RelativeLayout.GONE );
	}
}
