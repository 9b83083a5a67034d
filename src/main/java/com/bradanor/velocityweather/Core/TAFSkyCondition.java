package com.bradanor.velocityweather.Core;

/***
 *  The TAFSkyCondition object represents a sky condition specific to a station as returned by
 *  a taf query.
 ***/
public class TAFSkyCondition
{
	public enum CloudType
	{
		CB, CU, TCU
	}

	public enum SkyCover
	{
		/**
		 * Declaration order is also the ordinal order, so code that compares ordinals depends on
		 * it.
		 */
		NSC, SKC, CLR, FEW, SCT, BKN, OVC, OVX
	}

	/**
	 * All three fields stay null until set; a condition may have a cover but no cloud type.
	 */
	private SkyCover skyCover;
	private DataValue base;
	private CloudType cloudType;

	public TAFSkyCondition()
	{

	}

	public void setSkyCover(SkyCover skyCover)
	{
		this.skyCover = skyCover;
	}

	public void setCloudType(CloudType cloudType)
	{
		this.cloudType = cloudType;
	}

	public void setBase(DataValue skyConditionBase)
	{
		this.base = skyConditionBase;
	}

	/***
	 * Get the {@link SkyCover}
	 *
	 * @return The cover.
	 ***/
    public SkyCover getSkyCover()
	{
		return skyCover;
	}

	public DataValue getBase()
	{
		return base;
	}

	public CloudType getCloudType()
	{
		return cloudType;
	}
}
