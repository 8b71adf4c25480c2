// STAND-IN for the Google Maps add-on (com.google.android.maps): only the members the app calls.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Returns the zoom level now in force, kept within 1 and the maximum.
	 */
	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(zoomLevel, mapView.getMaxZoomLevel()));
		mapView.requestLayout();
		mapView.invalidate();
		return mapView.zoom;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.requestLayout();
		mapView.invalidate();
	}

	/**
	 * Centres the map on the point; the stand-in does not animate.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
