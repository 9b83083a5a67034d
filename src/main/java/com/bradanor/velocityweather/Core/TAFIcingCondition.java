package com.bradanor.velocityweather.Core;

/***
 *  The TAFIcingCondition object represents icing data specific to a station as returned by
 *  a taf query.
 ***/
public class TAFIcingCondition
{

	/**
	 * Holds 0 until setIntensity is called, so an unset intensity reads the same as a zero
	 * intensity.
	 */
	private int intensity;
	/**
	 * The minimum and maximum are set independently, and nothing here checks that min is below
	 * max.
	 */
	private DataValue altitudeMin;
	private DataValue altitudeMax;

	public TAFIcingCondition()
	{

	}

	public void setIntensity(int intensity)
	{
		this.intensity = intensity;
	}

	public void setAltitudeMin(DataValue altitudeMin)
	{
		this.altitudeMin = altitudeMin;
	}

	public void setAltitudeMax(DataValue altitudeMax)
	{
		this.altitudeMax = altitudeMax;
	}

	/***
	 * Get the intensity of the icing condition
	 *
	 * @return The intensity.
	 ***/
    public int getIntensity()
	{
		return intensity;
	}

	public DataValue getAltitudeMin()
	{
		return altitudeMin;
	}

	public DataValue getAltitudeMax()
	{
		return altitudeMax;
	}
}
