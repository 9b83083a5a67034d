package com.bradanor.velocityweather.Core;

/***
 *  The TAFTurbulenceCondition object represents turbulence data specific to a station as returned by
 *  a taf query.
 ***/
public class TAFTurbulenceCondition
{

	/**
	 * The encoded and decoded intensities are set separately, so nothing keeps them in step with
	 * each other.
	 */
	private String intensityEncoded;
	private String intensityDecoded;
	/**
	 * The altitude bounds are stored as given, without any check on their order.
	 */
	private DataValue altitudeMin;
	private DataValue altitudeMax;

	public TAFTurbulenceCondition()
	{

	}

	public void setIntensityEncoded(String intensityEncoded)
	{
		this.intensityEncoded = intensityEncoded;
	}

	public void setIntensityDecoded(String intensityDecoded)
	{
		this.intensityDecoded = intensityDecoded;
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
	 * Get the encoded intensity string.
	 *
	 * @return The encoded intensity.
	 ***/
    public String getIntensityEncoded()
	{
		return intensityEncoded;
	}

	/***
	 * Get the decoded intensity of the condition.
	 *
	 * @return The intensity.
	 ***/
    public String getIntensityDecoded()
	{
		return intensityDecoded;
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
