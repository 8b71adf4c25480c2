// STAND-IN for the Google Maps add-on (com.google.android.maps), which is not available: only the
// members the app calls, on the plain map of the Baidu stand-in (com.baidu.mapapi), whose API
// mirrors this one. A map renderer is not rebuilt.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Markers for a list of items; a tap on a marker goes to onTap(int). The map calls the Baidu
 * signatures, which are passed on to this API's.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends
		com.baidu.mapapi.ItemizedOverlay<Item> {

	public ItemizedOverlay(Drawable defaultMarker) {
		super(defaultMarker);
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return super.onTap(p, mapView);
	}

	@Override
	public boolean onTap(com.baidu.mapapi.GeoPoint p, com.baidu.mapapi.MapView mapView) {
		return onTap(new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6()), (MapView) mapView);
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
	}

	@Override
	public void draw(Canvas canvas, com.baidu.mapapi.MapView mapView, boolean shadow) {
		draw(canvas, (MapView) mapView, shadow);
	}

	public void setOnFocusChangeListener(final OnFocusChangeListener listener) {
		super.setOnFocusChangeListener(new com.baidu.mapapi.ItemizedOverlay.OnFocusChangeListener() {
			@Override
			public void onFocusChanged(com.baidu.mapapi.ItemizedOverlay overlay,
					com.baidu.mapapi.OverlayItem newFocus) {
				listener.onFocusChanged(ItemizedOverlay.this, (OverlayItem) newFocus);
			}
		});
	}

	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}
}
