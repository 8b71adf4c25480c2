// STAND-IN for the Baidu map SDK 1.x (com.baidu.mapapi), which is not available: only the members
// the app calls. The map renderer and the route-search server are not rebuilt.
package com.baidu.mapapi;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Route search. The stand-in has no road network: every route goes straight from start to end,
 * whatever the policy, and its steps name the direction and the distance. The result reaches the
 * listener on the main thread.
 */
public class MKSearch {
	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int setDrivingPolicy(int policy) {
		return 0;
	}

	public int setTransitPolicy(int policy) {
		return 0;
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKWalkingRouteResult result = new MKWalkingRouteResult(start, new MKRoutePlan(
				route("步行", start, end)));
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onGetWalkingRouteResult(result, 0);
			}
		});
		return 0;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKDrivingRouteResult result = new MKDrivingRouteResult(start, new MKRoutePlan(
				route("驾车", start, end)));
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onGetDrivingRouteResult(result, 0);
			}
		});
		return 0;
	}

	/**
	 * A bus from the start to a stop half way, and on to the end.
	 */
	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		GeoPoint middle = new GeoPoint((start.pt.getLatitudeE6() + end.pt.getLatitudeE6()) / 2,
				(start.pt.getLongitudeE6() + end.pt.getLongitudeE6()) / 2);
		List<OverlayItem> stops = new ArrayList<OverlayItem>(Arrays.asList(new OverlayItem(
				start.pt, "起点", ""), new OverlayItem(middle, "乘公交车" + leg(start.pt, end.pt)
				+ "，在中途站换乘", ""), new OverlayItem(end.pt, "终点", "")));
		final MKTransitRouteResult result = new MKTransitRouteResult(start,
				new MKTransitRoutePlan(stops));
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onGetTransitRouteResult(result, 0);
			}
		});
		return 0;
	}

	private static MKRoute route(String way, MKPlanNode start, MKPlanNode end) {
		return new MKRoute(new ArrayList<MKStep>(Arrays.asList(new MKStep(start.pt, way
				+ leg(start.pt, end.pt)), new MKStep(end.pt, "到达终点"))));
	}

	/**
	 * "向东北方向820米": the direction and the distance from one point to the other.
	 */
	private static String leg(GeoPoint from, GeoPoint to) {
		float[] results = new float[2];
		Location.distanceBetween(from.getLatitudeE6() / 1E6, from.getLongitudeE6() / 1E6,
				to.getLatitudeE6() / 1E6, to.getLongitudeE6() / 1E6, results);
		return "向" + DIRECTIONS[Math.round((results[1] + 360) % 360 / 45) % 8] + "方向"
				+ Math.round(results[0]) + "米";
	}
}
