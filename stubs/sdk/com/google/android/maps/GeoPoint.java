// STAND-IN for the Google Maps add-on (com.google.android.maps), which is not available: only the
// members the app calls, on the plain map of the Baidu stand-in (com.baidu.mapapi), whose API
// mirrors this one. A map renderer is not rebuilt.
package com.google.android.maps;

/**
 * A point in micro-degrees.
 */
public class GeoPoint extends com.baidu.mapapi.GeoPoint {
	/**
	 * Extends the Baidu point here, unlike the add-on, whose GeoPoint extends only Object.
	 */
	public GeoPoint(int latitudeE6, int longitudeE6) {
		super(latitudeE6, longitudeE6);
	}
}
