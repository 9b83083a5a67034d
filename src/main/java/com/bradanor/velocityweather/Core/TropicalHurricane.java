/*
 * Pairs a storm's name with its history track and forecast cone, and caches a bounding box over
 * every point of both. The box is rebuilt whenever setHistory or setCone runs. getBounds turns it
 * into a LatLngBounds for map display.
 */
package com.bradanor.velocityweather.Core;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/***
 *  The TropicalHurricane.
 ***/
public class TropicalHurricane
{
	private String name;
	private TropicalHistory history;
	private TropicalCone cone;
	private Location sw;
	private Location ne;

	/**
	 * Each setter recomputes the box, so it is computed twice here; the result after setCone
	 * already includes both inputs.
	 */
	public TropicalHurricane(String name, TropicalHistory history, TropicalCone cone)
	{
		setName(name);
		setHistory(history);
		setCone(cone);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setHistory(TropicalHistory history)
	{
		this.history = history;
		calculateRect();
	}

	public void setCone(TropicalCone cone)
	{
		this.cone = cone;
		calculateRect();
	}

	private void calculateRect()
	{
		// Corners start inverted, so the first point sets both corners. With no points the corners
		// stay at (90,180) and (-90,-180), and getBounds then returns null.
		sw = new Location("sw");
		sw.setLatitude(90);
		sw.setLongitude(180);

		ne = new Location("ne");
		ne.setLatitude(-90);
		ne.setLongitude(-180);

		List<TropicalPoint> points = new ArrayList<>();
		if(cone != null)
		{
			points.addAll(cone.getPoints());
		}

		if(history != null)
		{
			points.addAll(history.getPoints());
		}

		// Example: points (10,-50) and (20,-40) give sw (10,-50) and ne (20,-40), while a single
		// point gives sw equal to ne, a zero-size box.
		for(TropicalPoint p : points)
		{
			sw.setLatitude(Math.min(sw.getLatitude(), p.getCoordinate().latitude));
			sw.setLongitude(Math.min(sw.getLongitude(), p.getCoordinate().longitude));

			ne.setLatitude(Math.max(ne.getLatitude(), p.getCoordinate().latitude));
			ne.setLongitude(Math.max(ne.getLongitude(), p.getCoordinate().longitude));
		}
	}

	public String getName()
	{
		return name;
	}

	public TropicalHistory getHistory()
	{
		return history;
	}

	public TropicalCone getCone()
	{
		return cone;
	}

	public LatLngBounds getBounds()
	{
		// Only latitude is compared because it alone separates the empty case; one point makes the
		// two latitudes equal, so bounds are still returned.
		if(sw.getLatitude() > ne.getLatitude())
		{
			return null;
		}
		return new LatLngBounds(new LatLng(sw.getLatitude(), sw.getLongitude()),new LatLng(ne.getLatitude(), ne.getLongitude()));
	}
}
