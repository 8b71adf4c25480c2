/*
 * Runs a small weather XML reply through the XmlParse SAX handler and checks the city, the current
 * conditions and the forecast entries it collects. It then checks WeatherUtil.getNextDate on its
 * own. The forecast blocks in the feed carry no date of their own. The test therefore expects the
 * handler to give the first block the feed's forecast date and each later block the day after the
 * one before it.
 */
package com.tc.logic;

import static org.junit.Assert.assertEquals;

import com.tc.net.WeatherUtil;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlParseTest {

	/**
	 * One current_conditions block is followed by two forecast_conditions blocks. Every value sits
	 * in a data attribute, never in element text, so the handler must read attributes.
	 */
	private static final String FEED = "<xml_api_reply><weather><forecast_information>"
			+ "<postal_code data=\"hongjiang\"/><forecast_date data=\"2024-12-31\"/></forecast_information>"
			+ "<current_conditions><condition data=\"Clear\"/><temp_c data=\"22\"/>"
			+ "<humidity data=\"35%\"/><icon data=\"sunny.gif\"/><wind_condition data=\"N\"/></current_conditions>"
			+ "<forecast_conditions><day_of_week data=\"Tue\"/><low data=\"14\"/><high data=\"28\"/>"
			+ "<icon data=\"sunny.gif\"/><condition data=\"Clear\"/></forecast_conditions>"
			+ "<forecast_conditions><day_of_week data=\"Wed\"/><low data=\"15\"/><high data=\"27\"/>"
			+ "<icon data=\"cloudy.gif\"/><condition data=\"Cloudy\"/></forecast_conditions>"
			+ "</weather></xml_api_reply>";

	@Test
	public void forecastBlocksFallOnConsecutiveDates() throws Exception {
		// A fresh handler per parse; getBaseWeather is read only after parse has returned and the
		// whole document has been seen.
		XmlParse handler = new XmlParse();
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new ByteArrayInputStream(FEED.getBytes("UTF-8")), handler);
		BaseWeather weather = handler.getBaseWeather();

		assertEquals("hongjiang", weather.cityName);
		CurrentWeather now = weather.getCurrentWeatherList().get(0);
		assertEquals("Clear", now.condition);
		assertEquals("22", now.current_tem);
		assertEquals("sunny.gif", now.current_icon);
		assertEquals(2, weather.getWeatherList().size());
		Weather first = weather.getWeatherList().get(0);
		assertEquals("2024-12-31", first.getCurrently_date());
		assertEquals("Tue", first.currently_week);
		assertEquals("28", first.temperature_max);
		Weather second = weather.getWeatherList().get(1);
		// The second block's date is the first block's date plus one day, and here that step
		// crosses a year boundary.
		assertEquals("2025-01-01", second.getCurrently_date());
		assertEquals("Cloudy", second.condition);
	}

	@Test
	public void nextDateTakesDayZeroAndRollsOver() {
		// A day of zero is accepted and yields the first of that month; the other two cases roll
		// over a month end and a year end.
		assertEquals("2024-05-01", WeatherUtil.getNextDate("2024-05-0"));
		assertEquals("2024-03-01", WeatherUtil.getNextDate("2024-02-29"));
		assertEquals("2025-01-01", WeatherUtil.getNextDate("2024-12-31"));
	}
}
