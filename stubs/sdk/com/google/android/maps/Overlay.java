// STAND-IN for the Google Maps add-on (com.google.android.maps): only the members the app calls.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over the map that may answer taps.
 */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
