/*
 * Holds one forecast day as plain strings set one by one. Only the date has a getter; the other
 * fields are read within the package. toString prints date, weekday, condition, min~max
 * temperature and image, so a minimum of 12 and maximum of 20 shows as 12~20. Unset values print
 * as null.
 */
package com.tc.logic;

/**
 * One forecast day; every value is kept as the text of the feed's "data" attribute.
 */
public class Weather {
	String currently_week;
	String temperature_min;
	String temperature_max;
	String currently_img;
	String condition;
	private String currently_date;

	public void setCurrently_week(String currently_week) {
		this.currently_week = currently_week;
	}

	public void setTemperature_min(String temperature_min) {
		this.temperature_min = temperature_min;
	}

	public void setTemperature_max(String temperature_max) {
		this.temperature_max = temperature_max;
	}

	public void setCurrently_img(String currently_img) {
		this.currently_img = currently_img;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getCurrently_date() {
		return currently_date;
	}

	public void setCurrently_date(String currently_date) {
		this.currently_date = currently_date;
	}

	@Override
	public String toString() {
		return currently_date + " " + currently_week + " " + condition + " " + temperature_min + "~"
				+ temperature_max + " " + currently_img;
	}
}
