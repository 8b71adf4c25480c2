package com.tc.cg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;

/**
 * Base of the city screens with a Baidu map: like CGBaseActivity, with the map engine and the
 * conversion of stored positions to map points.
 */
public class CGBaseBaiduActivity extends MapActivity {
	public int CG_ID;
	public CGData CG_DATA;
	public BMapManager bMapManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike CGBaseActivity, this screen needs extras; starting it without them throws.
		CG_ID = getIntent().getExtras().getInt(CGBaseActivity.KEY_CG_ID);
		CG_DATA = CGDataManager.getCGData(CG_ID);
		bMapManager = new BMapManager(getApplication());
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Passes the city id on; "sg_id" is the caller's own key here.
	 */
	public void startActivity(Context context, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(context, cls);
		// Overwrites any city id in the bundle and changes the caller's bundle.
		extras.putInt(CGBaseActivity.KEY_CG_ID, CG_ID);
		intent.putExtras(extras);
		context.startActivity(intent);
	}

	/**
	 * A position in degrees as a map point.
	 */
	public GeoPoint toBaiduGeoPoint(CGData cgData, double lat, double lon) {
		// Degrees times a million, cut toward zero: 31.5 gives 31500000.
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	/**
	 * A position in micro-degrees as a map point.
	 */
	public GeoPoint toBaiduGeoPoint(CGData cgData, int latE6, int lonE6) {
		return new GeoPoint(latE6, lonE6);
	}

	public GeoPoint toBaiduGeoPoint(CGData cgData, CGData.CGSGData.SGItem item) {
		return toBaiduGeoPoint(cgData, item.lat, item.lon);
	}
}
