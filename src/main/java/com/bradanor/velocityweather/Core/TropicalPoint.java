/*
 * Single storm position shared by history tracks and forecast cones. The coordinate is fixed at
 * construction, while time, classification, wind DataValues, cone radius and end points are
 * optional and stay null until set. getStringDate renders the time as a short label.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/***
 *  Contains information for a tropical point, used for both history points and cone points.
 *
 *  The TropicalPoint row.
 ***/
public class TropicalPoint
{
	private String name;
	private LatLng coordinate;
	private Date time;
	private String classificationText;
	private String classificationValue;
	private DataValue windGust;
	private DataValue windMaxSustained;
	private DataValue coneRadius;
	/**
	 * Not initialised, so getEndPoints returns null until setEndPoints is called; the list passed
	 * in is stored as is, not copied.
	 */
	private List<LatLng> endPoints;

	public TropicalPoint(LatLng coordinate)
	{
		this.coordinate = coordinate;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public LatLng getCoordinate()
	{
		return coordinate;
	}

	public Date getTime()
	{
		return time;
	}

	public void setTime(Date time)
	{
		this.time = time;
	}

	public String getClassificationText()
	{
		return classificationText;
	}

	public void setClassificationText(String classification)
	{
		this.classificationText = classification;
	}

	public String getClassificationValue()
	{
		return classificationValue;
	}

	public void setClassificationValue(String classificationValue)
	{
		this.classificationValue = classificationValue;
	}

	public DataValue getWindGust()
	{
		return windGust;
	}

	public void setWindGust(DataValue windGust)
	{
		this.windGust = windGust;
	}

	public DataValue getWindMaxSustained()
	{
		return windMaxSustained;
	}

	public void setWindMaxSustained(DataValue windMaxSustained)
	{
		this.windMaxSustained = windMaxSustained;
	}

	public DataValue getConeRadius()
	{
		return coneRadius;
	}

	public void setConeRadius(DataValue coneRadius)
	{
		this.coneRadius = coneRadius;
	}

	public List<LatLng> getEndPoints()
	{
		return endPoints;
	}

	public void setEndPoints(List<LatLng> endPoints)
	{
		this.endPoints = endPoints;
	}

	/**
	 * Returns null when no time is set. Locale.US keeps the day and AM/PM text in English, and the
	 * device's default time zone applies, so a Monday at 15:05 gives "Mon 3:05 PM".
	 */
	public String getStringDate()
	{
		String dateTime = null;
		if(time != null)
		{
			// A new formatter on each call avoids sharing a SimpleDateFormat, which is not
			// thread-safe.
			SimpleDateFormat format = new SimpleDateFormat("E h:mm aa", Locale.US);
			dateTime = format.format(time);
		}

		return dateTime;
	}
}
