package com.tc.net;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WeatherUtil {

	/**
	 * Returns the day after a "year-month-day" date as yyyy-MM-dd. Day 0 stands for the last day of
	 * the previous month, so "2024-05-0" gives "2024-05-01"; month and year ends roll over.
	 */
	public static String getNextDate(String date) {
		String[] parts = date.split("-");
		Calendar calendar = Calendar.getInstance();
		// Clears the time of day and any other fields, so only the date set next counts.
		calendar.clear();
		// Calendar months are 0-based, so month 12 becomes 11. The date must have all three parts.
		calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1,
				Integer.parseInt(parts[2]));
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		// A new SimpleDateFormat on each call, because shared instances are not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}
}
