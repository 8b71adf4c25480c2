// STAND-IN for the Baidu map SDK 1.x (com.baidu.mapapi), which is not available: only the members
// the app calls. The map renderer and the route-search server are not rebuilt.
package com.baidu.mapapi;

/**
 * A point in micro-degrees.
 */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
