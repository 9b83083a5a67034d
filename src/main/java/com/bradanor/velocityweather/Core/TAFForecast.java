/*
 * Mutable value object for one forecast period of a TAF report, filled through setters and read
 * through getters. Scalar fields hold encoded and decoded strings or DataValue measurements and
 * stay null until set, except the primitive gust. Sky, icing and turbulence conditions live in
 * three private lists that start empty. Callers change those lists only through the add and remove
 * methods, because each getter hands back a copy.
 */
package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.List;

/***
 *  The TAFForecast represents forecast data specific to a station as returned by
 *  a taf query.
 ***/
public class TAFForecast
{
	/**
	 * Change group kinds accepted by setChangeIndicatorValue; the field stays null until one is
	 * set.
	 */
	public enum ChangeIndicator
	{
		TEMPO, BECMG, FM, PROB
	}

	private String changeIndicatorTime;
	private DataValue changeIndicatorProbability;
	private ChangeIndicator changeIndicatorValue;

	/**
	 * Never null: these lists are initialised here and only cleared, never replaced, so callers
	 * can add to them without checks.
	 */
	private List<TAFSkyCondition> skyConditions = new ArrayList<>();
	private List<TAFIcingCondition> icingConditions = new ArrayList<>();
	private List<TAFTurbulenceCondition> turbulenceConditions = new ArrayList<>();

	/**
	 * Raw and decoded forms are stored independently and nothing here derives one from the other,
	 * so whoever fills the forecast must set both.
	 */
	private String undecodedRawText;
	private String weatherEncoded;
	private String weatherDecoded;
	private DataValue windSpeed;
	private DataValue windDirection;
	/**
	 * Primitive float, unlike the other wind fields, so an unset gust reads as 0 and cannot be
	 * told apart from a reported gust of 0.
	 */
	private float windGust;
	private DataValue windShear;
	private DataValue windShearHeight;
	private DataValue windShearDirection;
	private DataValue visibility;
	/**
	 * Validity bounds are kept as unparsed strings, and no ordering between begin and end is
	 * checked.
	 */
	private String validBegin;
	private String validEnd;

	private String temperatureTime;
	private DataValue temperatureSurface;
	private DataValue temperatureMin;
	private DataValue temperatureMax;

	private DataValue altimeter;

	public void setValidBegin(String validBegin)
	{
		this.validBegin = validBegin;
	}

	public void setValidEnd(String validEnd)
	{
		this.validEnd = validEnd;
	}

	public void setChangeIndicatorTime(String changeIndicatorTime)
	{
		this.changeIndicatorTime = changeIndicatorTime;
	}

	public void setChangeIndicatorProbability(DataValue changeIndicatorProbability)
	{
		this.changeIndicatorProbability = changeIndicatorProbability;
	}

	public void setUndecodedRawText(String undecodedRawText)
	{
		this.undecodedRawText = undecodedRawText;
	}

	public void setWeatherEncoded(String weatherEncoded)
	{
		this.weatherEncoded = weatherEncoded;
	}

	public void setWeatherDecoded(String weatherDecoded)
	{
		this.weatherDecoded = weatherDecoded;
	}

	public void setChangeIndicatorValue(ChangeIndicator changeIndicatorValue)
	{
		this.changeIndicatorValue = changeIndicatorValue;
	}

	public void setWindSpeed(DataValue windSpeed)
	{
		this.windSpeed = windSpeed;
	}

	public void setWindDirection(DataValue windDirection)
	{
		this.windDirection = windDirection;
	}

	public void setWindGust(float windGust)
	{
		this.windGust = windGust;
	}

	public void setWindShear(DataValue windShear)
	{
		this.windShear = windShear;
	}

	public void setWindShearHeight(DataValue windShearHeight)
	{
		this.windShearHeight = windShearHeight;
	}

	public void setWindShearDirection(DataValue windShearDirection)
	{
		this.windShearDirection = windShearDirection;
	}

	public void setVisibility(DataValue visibility)
	{
		this.visibility = visibility;
	}

	public void setTemperatureTime(String temperatureTime)
	{
		this.temperatureTime = temperatureTime;
	}

	public void setTemperatureSurface(DataValue temperatureSurface)
	{
		this.temperatureSurface = temperatureSurface;
	}

	public void setTemperatureMin(DataValue temperatureMin)
	{
		this.temperatureMin = temperatureMin;
	}

	public void setTemperatureMax(DataValue temperatureMax)
	{
		this.temperatureMax = temperatureMax;
	}

	public void setAltimeter(DataValue altimeter)
	{
		this.altimeter = altimeter;
	}

	/**
	 * Returns a new ArrayList on each call, so adding to or clearing the result leaves the
	 * forecast unchanged; the condition objects themselves are shared, not copied.
	 */
	public List<TAFSkyCondition> getSkyConditions()
	{
		return new ArrayList<>(skyConditions);
	}

	public List<TAFIcingCondition> getIcingConditions()
	{
		return new ArrayList<>(icingConditions);
	}

	public List<TAFTurbulenceCondition> getTurbulenceConditions()
	{
		return new ArrayList<>(turbulenceConditions);
	}

	public String getChangeIndicatorTime()
	{
		return changeIndicatorTime;
	}

	public DataValue getChangeIndicatorProbability()
	{
		return changeIndicatorProbability;
	}

	public String getWeatherEncoded()
	{
		return weatherEncoded;
	}

	public String getWeatherDecoded()
	{
		return weatherDecoded;
	}

	public ChangeIndicator getChangeIndicatorValue()
	{
		return changeIndicatorValue;
	}

	public DataValue getWindSpeed()
	{
		return windSpeed;
	}

	public DataValue getWindDirection()
	{
		return windDirection;
	}

	public String getUndecodedRawText()
	{
		return undecodedRawText;
	}

	public float getWindGust()
	{
		return windGust;
	}

	public String getValidBegin()
	{
		return validBegin;
	}

	public String getValidEnd()
	{
		return validEnd;
	}

	public DataValue getWindShear()
	{
		return windShear;
	}

	public DataValue getWindShearHeight()
	{
		return windShearHeight;
	}

	public DataValue getWindShearDirection()
	{
		return windShearDirection;
	}

	public DataValue getVisibility()
	{
		return visibility;
	}

	public String getTemperatureTime()
	{
		return temperatureTime;
	}

	public DataValue getTemperatureSurface()
	{
		return temperatureSurface;
	}

	public DataValue getTemperatureMin()
	{
		return temperatureMin;
	}

	public DataValue getTemperatureMax()
	{
		return temperatureMax;
	}

	public DataValue getAltimeter()
	{
		return altimeter;
	}

	/**
	 * Appends with no duplicate or null check, so the same instance can appear twice and is then
	 * returned twice by the getter.
	 */
	public void addSkyCondition(TAFSkyCondition condition)
	{
		skyConditions.add(condition);
	}

	/**
	 * List.remove drops only the first element equal to the argument, and the condition classes
	 * keep Object's equals. Removal therefore matches by identity and needs the same instance that
	 * was added.
	 */
	public void removeSkyCondition(TAFSkyCondition condition)
	{
		skyConditions.remove(condition);
	}

	/**
	 * Empties the list in place, so later getter calls return an empty copy, never null.
	 */
	public void removeAllSkyConditions()
	{
		skyConditions.clear();
	}

	public void addTurbulenceCondition(TAFTurbulenceCondition condition)
	{
		turbulenceConditions.add(condition);
	}

	public void removeTurbulenceCondition(TAFTurbulenceCondition condition)
	{
		turbulenceConditions.remove(condition);
	}

	public void removeAllTurbulenceConditions()
	{
		turbulenceConditions.clear();
	}

	public void addIcingCondition(TAFIcingCondition condition)
	{
		icingConditions.add(condition);
	}

	public void removeIcingCondition(TAFIcingCondition condition)
	{
		icingConditions.remove(condition);
	}

	public void removeAllIcingConditions()
	{
		icingConditions.clear();
	}
}
