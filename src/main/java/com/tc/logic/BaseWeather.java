package com.tc.logic;

import java.util.List;

/**
 * One parsed forecast document: the city, the current conditions and one Weather per forecast day.
 */
public class BaseWeather {
	/**
	 * Package-visible with no getter. Classes in this package read it directly.
	 */
	String cityName;
	private List<Weather> weatherList;
	/**
	 * Both lists are null until set.
	 */
	private List<CurrentWeather> currentWeatherList;

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public List<Weather> getWeatherList() {
		return weatherList;
	}

	public void setWeatherList(List<Weather> weatherList) {
		this.weatherList = weatherList;
	}

	public List<CurrentWeather> getCurrentWeatherList() {
		return currentWeatherList;
	}

	public void setCurrentWeatherList(List<CurrentWeather> currentWeatherList) {
		this.currentWeatherList = currentWeatherList;
	}
}
