// STAND-IN for the Baidu map SDK 1.x (com.baidu.mapapi), which is not available: only the members
// the app calls. The map renderer and the route-search server are not rebuilt.
package com.baidu.mapapi;

import android.app.Activity;

/**
 * A transit plan: a marker at each of its stops.
 */
public class TransitOverlay extends RouteOverlay {

	public TransitOverlay(Activity activity, MapView mapView) {
		super(0xFF2E7D32);
	}

	public void setData(MKTransitRoutePlan plan) {
		items.clear();
		items.addAll(plan.stops);
		populate();
	}
}
