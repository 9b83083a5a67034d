/*
 * Forecast cone for one storm, named at construction with no setter. It carries motion and
 * pressure DataValues, an ordered list of TropicalPoint forecast positions and a separate list of
 * LatLng outline vertices. Both lists are returned live, so edits made through a getter change the
 * cone directly.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/***
 *  The TropicalCone row.
 ***/
public class TropicalCone
{
	private String source;
	private String type;
	private DataValue speed;
	private DataValue direction;
	private DataValue pressure;
	private List<TropicalPoint> points = new ArrayList<>();
	private List<LatLng> polygonPoints = new ArrayList<>();
	private String name;

	public TropicalCone(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String getSource()
	{
		return source;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public DataValue getSpeed()
	{
		return speed;
	}

	public void setSpeed(DataValue speed)
	{
		this.speed = speed;
	}

	public DataValue getDirection()
	{
		return direction;
	}

	public void setDirection(DataValue direction)
	{
		this.direction = direction;
	}

	public DataValue getPressure()
	{
		return pressure;
	}

	public void setPressure(DataValue pressure)
	{
		this.pressure = pressure;
	}

	/**
	 * Points keep insertion order. TropicalHurricane reads them only when its cone is set, so
	 * points added afterwards do not move the hurricane's bounds until setCone runs again.
	 */
	public void addPoint(TropicalPoint point)
	{
		points.add(point);
	}

	public void removePoints(TropicalPoint point)
	{
		points.remove(point);
	}

	public void removeAllPoints()
	{
		points.clear();
	}

	public List<TropicalPoint> getPoints()
	{
		return points;
	}

	public void addPolygonPoint(LatLng point)
	{
		polygonPoints.add(point);
	}

	public void removePolygonPoints(LatLng point)
	{
		polygonPoints.remove(point);
	}

	public void removeAllPolygonPoints()
	{
		polygonPoints.clear();
	}

	public List<LatLng> getPolygonPoints()
	{
		return polygonPoints;
	}
}
