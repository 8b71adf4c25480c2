/*
 * Parses weather XML through SAX callbacks into one BaseWeather. startElement sets a section flag
 * on entering forecast_information, forecast_conditions or current_conditions, and copies each
 * child's data attribute into that section's object. endElement clears the flag and appends the
 * finished object to the matching list. A date from forecast_information seeds dateTime, and each
 * forecast block's date is derived from the one before, so forecast_date must come before the
 * first forecast_conditions closes.
 */
package com.tc.logic;

import android.util.Log;

import com.tc.net.WeatherUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParse extends DefaultHandler {

	/**
	 * Set on reaching forecast_information and never cleared, so any later postal_code or
	 * forecast_date element is still read.
	 */
	private boolean information = false;

	private boolean inForcast = false;

	private boolean inCurrent = false;

	private Weather weather;

	private CurrentWeather currentWeather;

	private BaseWeather baseWeather = new BaseWeather();

	// 记录子节点的时间
	private String dateTime;

	/**
	 * The lists are set up front so that endElement has lists to append to.
	 */
	public XmlParse() {
		ArrayList<Weather> weatherList = new ArrayList<Weather>();
		baseWeather.setWeatherList(weatherList);
		ArrayList<CurrentWeather> currentWeatherList = new ArrayList<CurrentWeather>();
		baseWeather.setCurrentWeatherList(currentWeatherList);
	}

	public BaseWeather getBaseWeather() {
		return this.baseWeather;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Without namespace processing the parser leaves localName empty, so the qualified name is
		// used; lowercasing makes tag matching case-insensitive.
		String tag = localName.length() != 0 ? localName : qName;
		tag = tag.toLowerCase();

		// An error element stops the whole parse with an unchecked exception.
		if (tag.equals("problem_cause"))
			throw new IllegalArgumentException("the city is not existed!");

		// 处理 forecast_information 信息
		if (tag.equals("forecast_information"))
			information = true;
		if (information) {
			if (tag.equals("postal_code"))
				baseWeather.setCityName(attributes.getValue("data"));
			if (tag.equals("forecast_date")) {
				// Takes the day part minus one, without zero padding: a day of "05" becomes "4".
				String[] dates = attributes.getValue("data").split("-");
				int day = Integer.valueOf(dates[2]);
				dates[2] = String.valueOf(day - 1); // 减一涉及到跨月的问题
				dateTime = dates[0] + "-" + dates[1] + "-" + dates[2];
			}
		}

		// 处理数据
		if (tag.equals("forecast_conditions")) {
			weather = new Weather();
			inForcast = true;
		}
		if (inForcast) {
			if (tag.equals("day_of_week"))
				weather.setCurrently_week(attributes.getValue("data"));
			else if (tag.equals("low"))
				weather.setTemperature_min(attributes.getValue("data"));
			else if (tag.equals("high"))
				weather.setTemperature_max(attributes.getValue("data"));
			else if (tag.equals("icon"))
				weather.setCurrently_img(attributes.getValue("data"));
			else if (tag.equals("condition"))
				weather.setCondition(attributes.getValue("data"));
		}

		// current_conditions, 最近日期
		if (tag.equals("current_conditions")) {
			currentWeather = new CurrentWeather();
			inCurrent = true;
		}
		if (inCurrent) {
			if (tag.equals("condition"))
				currentWeather.setCondition(attributes.getValue("data"));
			else if (tag.equals("humidity"))
				currentWeather.setHumidity(attributes.getValue("data"));
			else if (tag.equals("wind_condition"))
				currentWeather.setWind_condition(attributes.getValue("data"));
			else if (tag.equals("temp_c"))
				currentWeather.setCurrent_tem(attributes.getValue("data"));
			else if (tag.equals("icon"))
				currentWeather.setCurrent_icon(attributes.getValue("data"));
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String tag = localName.length() != 0 ? localName : qName;
		tag = tag.toLowerCase();
		if (tag.equals("forecast_conditions")) {
			inForcast = false;
			// Each block's date becomes the base for the next block, so dates chain across blocks
			// in document order.
			weather.setCurrently_date(WeatherUtil.getNextDate(dateTime));
			dateTime = weather.getCurrently_date();
			Log.d("test", "weather=" + weather);
			baseWeather.getWeatherList().add(weather);
		}
		if (tag.equals("current_conditions")) {
			inCurrent = false;
			Log.d("test", "currentWeather=" + currentWeather);
			baseWeather.getCurrentWeatherList().add(currentWeather);
		}
	}
}
