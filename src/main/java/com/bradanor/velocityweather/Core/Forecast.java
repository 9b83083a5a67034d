/*
 * Carries one forecast period as plain fields with matching getters and setters. Nothing is
 * computed or checked, so each value is whatever the filling code stored, and any field never set
 * reads as null.
 */
package com.bradanor.velocityweather.Core;

public class Forecast {
	/**
	 * A boxed Boolean, so null can mean unset; unboxing a null getDaylight() result into a boolean
	 * throws NullPointerException.
	 */
	private Boolean daylight;
	/**
	 * Kept as the raw string; it is not parsed into a date here.
	 */
	private String validBegin;

	private DataValue temperature;
	private DataValue dewPoint;
	private DataValue heatIndex;
	private DataValue windChill;

	/**
	 * Cloud cover is held twice, as display text and as a DataValue; the two are set independently
	 * and nothing keeps them in agreement.
	 */
	private String cloudCoverText;
	private DataValue cloudCoverValue;
	/**
	 * Both weather code fields are strings, unlike the DataValue used for cloud cover, so the code
	 * value is not numeric here.
	 */
	private String weatherCodeText;
	private String weatherCodeValue;

	/**
	 * Humidity and the precipitation figures are separate DataValue objects, and snow and liquid
	 * amounts are stored apart rather than as one total.
	 */
	private DataValue relativeHumidity;
	private DataValue precipitationProbability;
	private DataValue precipitationSnow;
	private DataValue precipitationLiquid;

	/**
	 * Speed, direction and gust each carry their own DataValue, so a gust may be set while speed
	 * is null.
	 */
	private DataValue windSpeed;
	private DataValue windDirection;
	private DataValue windGust;

	public Boolean getDaylight() {
		return daylight;
	}

	public void setDaylight(Boolean daylight) {
		this.daylight = daylight;
	}

	public String getValidBegin() {
		return validBegin;
	}

	public void setValidBegin(String validBegin) {
		this.validBegin = validBegin;
	}

	public DataValue getTemperature() {
		return temperature;
	}

	public void setTemperature(DataValue temperature) {
		this.temperature = temperature;
	}

	public DataValue getDewPoint() {
		return dewPoint;
	}

	public void setDewPoint(DataValue dewPoint) {
		this.dewPoint = dewPoint;
	}

	public DataValue getHeatIndex() {
		return heatIndex;
	}

	public void setHeatIndex(DataValue heatIndex) {
		this.heatIndex = heatIndex;
	}

	public DataValue getWindChill() {
		return windChill;
	}

	public void setWindChill(DataValue windChill) {
		this.windChill = windChill;
	}

	public String getCloudCoverText() {
		return cloudCoverText;
	}

	public void setCloudCoverText(String cloudCoverText) {
		this.cloudCoverText = cloudCoverText;
	}

	public DataValue getCloudCoverValue() {
		return cloudCoverValue;
	}

	public void setCloudCoverValue(DataValue cloudCoverValue) {
		this.cloudCoverValue = cloudCoverValue;
	}

	public String getWeatherCodeText() {
		return weatherCodeText;
	}

	public void setWeatherCodeText(String weatherCodeText) {
		this.weatherCodeText = weatherCodeText;
	}

	public String getWeatherCodeValue() {
		return weatherCodeValue;
	}

	public void setWeatherCodeValue(String weatherCodeValue) {
		this.weatherCodeValue = weatherCodeValue;
	}

	public DataValue getRelativeHumidity() {
		return relativeHumidity;
	}

	public void setRelativeHumidity(DataValue relativeHumidity) {
		this.relativeHumidity = relativeHumidity;
	}

	public DataValue getPrecipitationProbability() {
		return precipitationProbability;
	}

	public void setPrecipitationProbability(DataValue precipitationProbability) {
		this.precipitationProbability = precipitationProbability;
	}

	public DataValue getPrecipitationSnow() {
		return precipitationSnow;
	}

	public void setPrecipitationSnow(DataValue precipitationSnow) {
		this.precipitationSnow = precipitationSnow;
	}

	public DataValue getPrecipitationLiquid() {
		return precipitationLiquid;
	}

	public void setPrecipitationLiquid(DataValue precipitationLiquid) {
		this.precipitationLiquid = precipitationLiquid;
	}

	public DataValue getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(DataValue windSpeed) {
		this.windSpeed = windSpeed;
	}

	public DataValue getWindDirection() {
		return windDirection;
	}

	public void setWindDirection(DataValue windDirection) {
		this.windDirection = windDirection;
	}

	public DataValue getWindGust() {
		return windGust;
	}

	public void setWindGust(DataValue windGust) {
		this.windGust = windGust;
	}
}
