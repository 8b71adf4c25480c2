package com.tc.logic;

import android.content.Context;
import android.location.Location;

/**
 * Reports the device's position to the guide service; nothing is sent without a fix.
 */
public class UserPositionData {
	public static void userPosition(Context context, String application, Location location) {
		// With no fix nothing is posted. Coordinates go as decimal-degree text from
		// String.valueOf.
		if (location != null) {
			ServiceRequest.post("usersvcs/position", "application", application, "device",
					ServiceRequest.device(context), "lat", String.valueOf(location.getLatitude()),
					"lon", String.valueOf(location.getLongitude()));
		}
	}
}
