// STAND-IN for the Baidu map SDK 1.x (com.baidu.mapapi), which is not available: only the members
// the app calls. The map renderer and the route-search server are not rebuilt.
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;

	protected MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Returns the zoom level now in force, kept within 1 and the maximum.
	 */
	public int setZoom(int zoomLevel) {
		mapView.pendingSpan = null;
		mapView.zoom = Math.max(1, Math.min(zoomLevel, mapView.getMaxZoomLevel()));
		mapView.requestLayout();
		mapView.invalidate();
		return mapView.zoom;
	}

	/**
	 * Centres the map on the point; the stand-in does not animate.
	 */
	public void animateTo(GeoPoint point) {
		if (point != null) {
			mapView.center = point;
			mapView.requestLayout();
			mapView.invalidate();
		}
	}

	/**
	 * Zooms in as far as the spans still fit the view; asked before the view has its size, the
	 * spans are kept and applied when it gets one.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
			mapView.pendingSpan = new int[] {latSpanE6, lonSpanE6};
			return;
		}
		int zoom = mapView.getMaxZoomLevel();
		while (zoom > 1 && (mapView.pixels(latSpanE6, zoom) > mapView.getHeight() || mapView
				.pixels(lonSpanE6, zoom) > mapView.getWidth())) {
			zoom--;
		}
		setZoom(zoom);
	}
}
