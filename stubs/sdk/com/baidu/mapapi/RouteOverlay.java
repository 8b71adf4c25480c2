// STAND-IN for the Baidu map SDK 1.x (com.baidu.mapapi), which is not available: only the members
// the app calls. The map renderer and the route-search server are not rebuilt.
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import java.util.ArrayList;
import java.util.List;

/**
 * A walking or driving route: a marker at each of its steps.
 */
public class RouteOverlay extends ItemizedOverlay<OverlayItem> {
	final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public RouteOverlay(Activity activity, MapView mapView) {
		super(dot(0xFF1565C0));
	}

	RouteOverlay(int color) {
		super(dot(color));
	}

	/**
	 * A dot of the colour, centred on its point.
	 */
	private static Drawable dot(int color) {
		ShapeDrawable marker = new ShapeDrawable(new OvalShape());
		marker.getPaint().setColor(color);
		marker.setBounds(-12, -12, 12, 12);
		return marker;
	}

	public void setData(MKRoute route) {
		items.clear();
		for (int i = 0; i < route.getNumSteps(); i++) {
			items.add(new OverlayItem(route.getStep(i).getPoint(), route.getStep(i).getContent(), ""));
		}
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}
}
