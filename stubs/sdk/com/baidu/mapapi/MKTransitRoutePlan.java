// STAND-IN for the Baidu map SDK 1.x (com.baidu.mapapi), which is not available: only the members
// the app calls. The map renderer and the route-search server are not rebuilt.
package com.baidu.mapapi;

import java.util.List;

/**
 * A transit plan as its stops: the start, where the bus is left, and the end.
 */
public class MKTransitRoutePlan {
	final List<OverlayItem> stops;

	MKTransitRoutePlan(List<OverlayItem> stops) {
		this.stops = stops;
	}
}
