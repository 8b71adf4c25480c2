/*
 * Holds the current conditions of one forecast as plain strings, each filled by its own setter,
 * with no parsing or units. toString joins condition, temperature, humidity, wind and icon with
 * spaces, and an unset value prints as null.
 */
package com.tc.logic;

/**
 * The feed's current conditions, kept as the text of each "data" attribute.
 */
public class CurrentWeather {
	String condition;
	String humidity;
	String wind_condition;
	String current_tem;
	String current_icon;

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public void setWind_condition(String wind_condition) {
		this.wind_condition = wind_condition;
	}

	public void setCurrent_tem(String current_tem) {
		this.current_tem = current_tem;
	}

	public void setCurrent_icon(String current_icon) {
		this.current_icon = current_icon;
	}

	@Override
	public String toString() {
		return condition + " " + current_tem + " " + humidity + " " + wind_condition + " " + current_icon;
	}
}
