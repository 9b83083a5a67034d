package com.bradanor.velocityweather.Map.Buoys;

import com.bradanor.velocityweather.Utilities.Cluster.clustering.ClusterItem;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Cluster item marking a buoy position
 */
public final class BuoyMarker implements ClusterItem
{
	/** Latitude of the buoy */
	protected double latitude;
	
	/** Longitude of the buoy */
	protected double longitude;
	
	/** Unique identifier for this buoy */
	protected int id;
	
	/** Non-clustered map marker that the buoy marks */
	protected MarkerOptions marker;
	
	/**
	 * Gets the position of the marker
	 * @return Coordinate of the marker
	 */
	public LatLng getPosition()
	{
		// A new LatLng is built on each call from the stored latitude and longitude.
		return new LatLng(latitude, longitude);
	}

	/**
	 * Gets the identifier of the buoy
	 * @return Integer id of the buoy
	 */
	public Integer getId()
	{
		// The int is autoboxed to Integer on return.
		return id;
	}

	/**
	 * Constructs a buoy marker with the given identifier
	 * @param id Unique integer identifier for the buoy
	 * @param position Coordinate of the buoy
	 */
	public BuoyMarker(int id, LatLng position)
	{
		this.id = id;
		// Only the latitude and longitude are kept; the marker field is never set here.
		this.latitude = position.latitude;
		this.longitude = position.longitude;
	}
}
