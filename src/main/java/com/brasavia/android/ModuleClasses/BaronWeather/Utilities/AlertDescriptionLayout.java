/*
 * Row view for one alert that inflates its own content into itself and fills a title field and a
 * text field.
 */
package com.brasavia.android.ModuleClasses.BaronWeather.Utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsavio.gridview.app.R;

class AlertDescriptionLayout extends RelativeLayout {

	private TextView title, text;

	public AlertDescriptionLayout( Context context ) {
		super( context );
	}

	public AlertDescriptionLayout( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	public AlertDescriptionLayout( Context context, AttributeSet attrs, int defStyle ) {

		super( context, attrs, defStyle );
	}

	public void setInflater( LayoutInflater inflater ) {

		// Passing true attaches the content to this layout as its parent; setInflater must run
		// before setText or setTitle, since those use fields assigned only here.
		inflater.inflate( R.layout.baron_alert_description_layout, this, true );

		title = (TextView)findViewById( R.id.alertDescription_TextView_title );
		text = (TextView)findViewById( R.id.alertDescription_TextView_text );
	}

	public void setText( String text ) {

		this.text.setText( text );
	}

	public void setTitle( String title ) {

		this.title.setText( title );
	}
}
