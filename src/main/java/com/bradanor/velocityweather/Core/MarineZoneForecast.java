/*
 * Pairs a forecast text with its period label; both are plain strings, stored and returned without
 * parsing or checks.
 */
package com.bradanor.velocityweather.Core;

public class MarineZoneForecast {
	private String text;

	/**
	 * String like '3:18 AM SAT'
	 */
	private String period;

	public String getText() {
		return text;
	}

	public String getPeriod() {
		return period;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

}
