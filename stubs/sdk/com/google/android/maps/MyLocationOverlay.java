// STAND-IN for the Google Maps add-on (com.google.android.maps): only the members the app calls.
package com.google.android.maps;

import android.content.Context;

/**
 * The device's position and heading over the map; only the compass switch is used here.
 */
public class MyLocationOverlay extends Overlay {
	private boolean compass;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableCompass() {
		compass = true;
		return compass;
	}

	public void disableCompass() {
		compass = false;
	}
}
