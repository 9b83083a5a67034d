/*
 * Named track of past TropicalPoint positions kept in insertion order. getPoints returns the live
 * list, and removePoints matches by identity because TropicalPoint keeps Object's equals.
 */
package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

/***
 *  The TropicalHistory row.
 ***/
public class TropicalHistory
{
	private List<TropicalPoint> points = new ArrayList<>();
	private String name;

	public TropicalHistory(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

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
}
