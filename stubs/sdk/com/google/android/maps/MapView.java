// STAND-IN for the Google Maps add-on (com.google.android.maps), which is not available: only the
// members the app calls, on the plain map of the Baidu stand-in (com.baidu.mapapi), whose API
// mirrors this one. A map renderer is not rebuilt.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;

public class MapView extends com.baidu.mapapi.MapView {
	private final MapController controller = new MapController(this);

	/**
	 * Works in any Context here, unlike the add-on, whose MapView throws unless it is created
	 * inside a MapActivity.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public MapController getController() {
		return controller;
	}

	public static class LayoutParams extends com.baidu.mapapi.MapView.LayoutParams {
		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height, point, alignment);
		}
	}
}
