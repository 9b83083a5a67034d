/*
 * Color bar with low and high labels for a Legend. Each constructor inflates the same layout into
 * this view through init. setLegend paints the bar as a horizontal gradient of the legend's colors
 * and labels its two ends from the first and last legend items.
 */
package com.brasavia.android.ModuleClasses.BaronWeather.Utilities;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Legend;
import com.telsavio.gridview.app.R;

public class LegendView extends RelativeLayout {

	private View legendView;
	private TextView legendLow, legendHigh;

	public LegendView( Context context ) {

		super( context );
		init( context );
	}

	public LegendView( Context context, AttributeSet attrs ) {

		super( context, attrs );
		init( context );
	}

	public LegendView( Context context, AttributeSet attrs, int defStyle ) {

		super( context, attrs, defStyle );
		init( context );
	}

	private void init( Context context ) {

		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate( R.layout.baron_legend_layout, this, true );

		legendView = findViewById( R.id.legend_View_legendView );
		legendLow = (TextView)findViewById( R.id.legend_TextView_low );
		legendHigh = (TextView)findViewById( R.id.legend_TextView_high );
	}

	public void setLegend( final Legend legend ) {

		if ( legendView != null ) {
			// A shader factory, rather than a fixed shader, lets the gradient be rebuilt from the
			// drawable's current size, so it spans whatever width the bar gets.
			ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {

				@Override
				public Shader resize( int width, int height ) {

					// The gradient runs left to right along y 0; null positions spread the colors
					// evenly, and CLAMP repeats the edge colors past the ends.
					Shader shader = new LinearGradient(
							0,
							0,
							width,
							0,
							legend.getColors(),
							null,
							Shader.TileMode.CLAMP );

					return shader;
				}
			};
			PaintDrawable paint = new PaintDrawable();
			paint.setShape( new RectShape() );
			paint.setShaderFactory( shaderFactory );
			paint.setDither( true );

			legendView.setBackgroundDrawable( paint );
			legendView.getBackground().setDither( true );
		}

		if ( legendLow != null ) {
			// The list must hold at least one item; with a single item, the same entry labels both
			// ends.
			Legend.LegendItem low = legend.items.get( 0 );

			// Placeholder values fall back to a generic label, so a value of "N/A" shows as "Low"
			// here and as "High" at the other end.
			if ( low.value.contains( "Undefined" ) || low.value.contains( "N/A" ) ) {
				legendLow.setText( "Low" );
			}
			else {
				legendLow.setText( low.value );
			}
		}

		if ( legendHigh != null ) {
			Legend.LegendItem high = legend.items.get( legend.items.size() - 1 );

			if ( high.value.contains( "Undefined" ) || high.value.contains( "N/A" ) ) {
				legendHigh.setText( "High" );
			}
			else {
				legendHigh.setText( high.value );
			}
		}
	}
}
