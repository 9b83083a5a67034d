/*
 * Keeps one map marker for a point query and supplies its info window. The window's title is the
 * query's description, or "No data" when no query is stored. showPointQuery replaces any earlier
 * marker and stores the query, getInfoContents reads that shared state, and onSelectMarker drops
 * both when a different marker is selected. The marker follows the layer's visibility and is
 * removed on unload, and map long clicks are passed on to an optional callback.
 */
package com.brasavia.android.ModuleClasses.BaronWeather.PointQuery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.LayerException;
import com.bradanor.velocityweather.Core.PointQuery.PointQuery;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telsavio.gridview.app.R;

public class PointQueryLayer extends Layer {

	public interface OnMapLongClickCallback {

		void onMapLongClick( LatLng point );
	}

	/**
	 * The single marker this layer owns; it is null until showPointQuery succeeds, and is set back
	 * to null when another marker is selected.
	 */
	private Marker marker;
	private PointQuery pointQuery;
	private OnMapLongClickCallback callback;

	public PointQueryLayer() {

		super();
	}

	@Override
	protected void layerDidLoad( LayerOptions options ) {

		PointQueryLayerOptions pointOptions = (PointQueryLayerOptions)options;
	}

	@Override
	protected void layerDidUnload() {

		if ( marker != null ) {
			marker.remove();
		}
	}

	@Override
	protected void setVisible( boolean isVisible ) {

		super.setVisible( isVisible );

		if ( marker != null ) {
			marker.setVisible( isVisible );
		}
	}

	@Override
	public void onSelectMarker( Marker m ) {

		if ( marker != null ) {
			// Selecting this same marker keeps it; selecting any other marker removes it and
			// clears the query, so its info window cannot show old data.
			if ( !marker.equals( m ) ) {
				marker.remove();
				marker = null;
				pointQuery = null;
			}
		}
	}

	@Override
	protected void onMapLongClick( LatLng point ) {

		super.onMapLongClick( point );

		// The callback is optional; with none set, only the base class handles the long click.
		if ( callback != null ) {
			callback.onMapLongClick( point );
		}
	}

	@Override
	protected AnimationView getAnimationView() {

		return null;
	}

	@Override
	public View getInfoContents( Context context, Marker marker ) {

		// Getting view from the layout file wm_info_window_layout
		View infoWindow = null;

		// The parameter shadows the field, so this.marker is needed here; for markers that are not
		// this layer's own, no view is built and null is returned.
		if ( marker.equals( this.marker ) ) {
			infoWindow = ( (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ).inflate( R.layout.wm_info_window_layout, null );

			TextView title = (TextView)infoWindow.findViewById( R.id.wm_infoWindow_TextView_title );
			TextView subtitle = (TextView)infoWindow.findViewById( R.id.wm_infoWindow_TextView_subtitle );
			ImageView weatherImage = (ImageView)infoWindow.findViewById( R.id.wm_infoWindow_ImageView_weatherImage );
			ImageView arrowImage = (ImageView)infoWindow.findViewById( R.id.wm_infoWindow_ImageView_arrowImage );

			if ( pointQuery == null ) {
				title.setText( "No data" );
			}
			else {
				title.setText( pointQuery.getDescription() );
			}

			subtitle.setVisibility( View.GONE );
			weatherImage.setVisibility( View.GONE );
			arrowImage.setVisibility( View.GONE );
		}

		return infoWindow;
	}

	public void showPointQuery( LatLng coordinate, PointQuery pointQuery ) {

		// Only one point query marker exists at a time, so the old one is removed before a new one
		// is added.
		if ( marker != null ) {
			marker.remove();
		}

		this.pointQuery = pointQuery;

		try {
			marker = addMarker( new MarkerOptions().position( coordinate ).icon( PointQueryResources.getBitmapDescriptor( getContext() ) ).draggable( false ).visible(
					true ) );
			marker.showInfoWindow();
		}
		catch ( LayerException ex ) {
			// A failed addMarker is only logged and not rethrown, so the caller gets no signal and
			// no info window opens.
			ex.printStackTrace();
		}
	}

	public void setOnMapLongClickCallback( OnMapLongClickCallback callback ) {

		this.callback = callback;
	}
}
