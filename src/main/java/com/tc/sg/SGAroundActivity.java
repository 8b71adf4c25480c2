/*
 * Shows the surroundings of one site: its address, subway and bus text, plus a map centred on it.
 * The data arrives as a serialized TCSGTrafficData extra, and any row whose text is null or empty
 * is hidden. The map carries a my-location overlay, whose compass runs only between onResume and
 * onPause, and one marker. Tapping the marker focuses it, and the overlay's focus listener then
 * fills a pop view and moves it to the marker's point.
 */
package com.tc.sg;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.tc.TCData;
import com.tc.TCUtil;
import com.tc.sg.hongjiang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边页面
 * 
 */
public class SGAroundActivity extends MapActivity implements View.OnClickListener {
	private static final String TAG = SGAroundActivity.class.getSimpleName();
	public static final String KEY_TRAFFIC_DATA = "key_traffic_data";

	/**
	 * Read in onCreate from the intent extras without null checks, so the launching intent must
	 * put it under KEY_TRAFFIC_DATA.
	 */
	TCData.TCSGTrafficData TRAFFIC_DATA;

	private MapView mapView;
	private MapController mapController;
	private MyItemizedOverlay myItemizedOverlay;
	private MyLocationOverlay myLocationOverlay;
	private View popView;

	/**
	 * Returns false for both null and the empty string, which is when a text row is hidden.
	 */
	private boolean textAvailable(String value) {
		return value != null && value.length() > 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sg_around);
		TRAFFIC_DATA = (TCData.TCSGTrafficData) getIntent().getExtras().getSerializable(KEY_TRAFFIC_DATA);

		TextView titleText = (TextView) findViewById(R.id.titleText);
		String title = getString(R.string.sg_tab_button_name_around);
		titleText.setText(title);

		findViewById(R.id.backButton).setOnClickListener(this);

		if (!textAvailable(TRAFFIC_DATA.address)) {
			findViewById(R.id.addressLayout).setVisibility(View.GONE);
		} else {
			TextView addressText = (TextView) findViewById(R.id.addressText);
			addressText.setText(TRAFFIC_DATA.address);
		}

		if (!textAvailable(TRAFFIC_DATA.subway)) {
			findViewById(R.id.subwayLayout).setVisibility(View.GONE);
		} else {
			TextView subwayText = (TextView) findViewById(R.id.subwayText);
			subwayText.setText(TRAFFIC_DATA.subway);
		}

		if (!textAvailable(TRAFFIC_DATA.bus)) {
			findViewById(R.id.busLayout).setVisibility(View.GONE);
		} else {
			TextView busText = (TextView) findViewById(R.id.busText);
			busText.setText(TRAFFIC_DATA.bus);
		}

		mapView = (MapView) findViewById(R.id.mapView);
		mapView.setClickable(true);
		mapView.setBuiltInZoomControls(true);
		// The location overlay is added before the marker overlay, so the marker is drawn above
		// it.
		mapView.getOverlays().clear();

		myLocationOverlay = new MyLocationOverlay(this, mapView);
		mapView.getOverlays().add(myLocationOverlay);

		mapController = mapView.getController();
		Drawable defaultMarker = TCUtil
				.boundCenterBottom(TCUtil.getDrawable(this, TCData.getPoiIcon("attract")), 0, 0);

		myItemizedOverlay = new MyItemizedOverlay(mapView, defaultMarker);

		OverlayItem overlayItem = new OverlayItem(toGeoPoint(TRAFFIC_DATA.lat, TRAFFIC_DATA.lon),
				TRAFFIC_DATA.siteName, TRAFFIC_DATA.address);
		// addOverlayItem calls populate, which ItemizedOverlay needs before it can draw or tap the
		// new item.
		myItemizedOverlay.addOverlayItem(overlayItem);

		mapView.getOverlays().add(myItemizedOverlay);

		// Zooms to four levels below the map's maximum.
		setZoomLevel(mapView.getMaxZoomLevel() - 4);
		setCenterGeoPoint(TRAFFIC_DATA.lat, TRAFFIC_DATA.lon);
		refreshMap();

		// The pop view gets a null point and stays hidden until a marker gains focus.
		popView = getLayoutInflater().inflate(R.layout.google_pop_view, null);
		MapView.LayoutParams layoutParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER);
		mapView.addView(popView, layoutParams);
		popView.setVisibility(View.GONE);

		// Set after the view is added to the map, because onFocusChanged casts its layout params
		// to MapView.LayoutParams.
		myItemizedOverlay.setPopView(popView);

	}

	public void refreshMap() {
		mapView.invalidate();
	}

	public void setZoomLevel(int level) {
		mapController.setZoom(level);
	}

	public void setCenterGeoPoint(double lat, double lon) {
		GeoPoint geoPointCenter = toGeoPoint(lat, lon);
		mapController.setCenter(geoPointCenter);
		// setCenter jumps straight to the point, and animateTo then targets the same point.
		mapController.animateTo(geoPointCenter);
	}

	protected GeoPoint toGeoPoint(double lat, double lon) {
		// GeoPoint takes microdegrees, e.g. latitude 31.2304 becomes 31230400; the cast truncates
		// toward zero.
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	@Override
	protected void onResume() {
		super.onResume();

		myLocationOverlay.enableCompass();
	}

	@Override
	protected void onPause() {
		myLocationOverlay.disableCompass();

		super.onPause();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			onBackPressed();
			break;
		}
	}

	/**
	 * Keeps its items in a local list that createItem and size read from, and acts as its own
	 * focus listener so that focusing an item shows the pop view.
	 */
	public static class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> implements
			ItemizedOverlay.OnFocusChangeListener {
		private List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
		private float radius = 4f;
		private Paint paintLine;
		private Paint paintCircle;
		private MapView mapView;
		private View popView;
		private Drawable defaultMarker;

		public MyItemizedOverlay(MapView mapView, Drawable defaultMarker) {
			super(boundCenterBottom(defaultMarker));
			this.mapView = mapView;
			this.defaultMarker = defaultMarker;

			paintCircle = new Paint();
			paintCircle.setAntiAlias(true);
			paintCircle.setColor(0xFFFF0000);
			paintCircle.setAlpha(50);

			paintLine = new Paint();
			paintLine.setAntiAlias(true);
			paintLine.setStyle(Paint.Style.STROKE);
			paintLine.setPathEffect(new CornerPathEffect(radius / 2));
			paintLine.setColor(0xFFFF0000);
			paintLine.setAlpha(50);
			paintLine.setStrokeWidth(radius);

			setOnFocusChangeListener(this);
		}

		public void setPopView(View popView) {
			this.popView = popView;
		}

		@Override
		protected OverlayItem createItem(int i) {
			return overlayItems.get(i);
		}

		@Override
		public int size() {
			return overlayItems.size();
		}

		/**
		 * Focusing the tapped item triggers onFocusChanged, which positions and shows the pop
		 * view.
		 */
		protected boolean onTap(int i) {
			OverlayItem overlayItem = overlayItems.get(i);
			setFocus(overlayItem);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			return super.onTap(p, mapView);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, false);
		}

		public void addOverlayItem(OverlayItem overlayItem) {
			overlayItems.add(overlayItem);
			// populate is called after every add so the overlay reads size and createItem again.
			populate();
		}

		public void clearOverlayItem() {
			overlayItems.clear();
		}

		@Override
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
			// The view is hidden first; when focus is cleared (newFocus null), it stays hidden.
			if (popView != null) {
				popView.setVisibility(View.GONE);

				if (newFocus != null) {
					MapView.LayoutParams layoutParams = (MapView.LayoutParams) popView.getLayoutParams();
					layoutParams.point = newFocus.getPoint();
					// Shifts the pop view 9 px left and up by the marker's height, so it sits
					// above the bottom-anchored marker.
					layoutParams.x = -9;
					layoutParams.y = -defaultMarker.getIntrinsicHeight();

					TextView title = (TextView) popView.findViewById(R.id.textViewTitle);
					title.setText(newFocus.getTitle());

					TextView content = (TextView) popView.findViewById(R.id.textViewContent);
					content.setText(newFocus.getSnippet());

					mapView.updateViewLayout(popView, layoutParams);
					popView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
