// STAND-IN for the Baidu map SDK 1.x (com.baidu.mapapi), which is not available: only the members
// the app calls. The map renderer and the route-search server are not rebuilt.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device's position over the map, taken from the LocationManager's GPS fixes.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager locationManager;
	private final MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean myLocationEnabled;
	private boolean compassEnabled;
	private GeoPoint myLocation;
	private Runnable firstFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public boolean enableMyLocation() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
		myLocationEnabled = true;
		return true;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
		myLocationEnabled = false;
	}

	public boolean enableCompass() {
		compassEnabled = true;
		return compassEnabled;
	}

	public void disableCompass() {
		compassEnabled = false;
	}

	/**
	 * Runs the task now if there is a fix, else with the first one.
	 */
	public boolean runOnFirstFix(Runnable task) {
		if (myLocation != null) {
			task.run();
			return true;
		}
		firstFix = task;
		return false;
	}

	public GeoPoint getMyLocation() {
		return myLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));
		if (firstFix != null) {
			Runnable task = firstFix;
			firstFix = null;
			task.run();
		}
		mapView.invalidate();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (myLocationEnabled && myLocation != null) {
			Point at = mapView.toPixels(myLocation);
			canvas.drawCircle(at.x, at.y, 10, paint);
		}
	}
}
