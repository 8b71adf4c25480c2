/*
 * Shows the guide's map and routes every user action on it. onCreate binds the map view to the
 * site's map data, puts a pop view into an absolute layout over the map and hands it to the map,
 * whose PoiListener callbacks fill, place or hide it. showPoi tags the pop view with its POI, and
 * the click and audio handlers read that tag. onResume applies the zoom-button and route settings
 * each time the screen returns. The audio bar and the activity share the static SG_DATA.MY_AUDIO,
 * made in onCreate when absent and released and cleared in onDestroy.
 */
package com.tc.sg;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.TCUtil;
import com.tc.sg.SGData.PoiData.PoiPoint;
import com.tc.sg.hongjiang.R;

import java.util.List;

/**
 * The guide's map: tiles, POIs and the chosen route on an ImageMapView, the pop view of the tapped
 * POI, zoom, location, search, the audio bar and the menu to the other guide screens.
 */
public class SGMapActivity extends SGBaseActivity implements View.OnClickListener {
	private ImageMapView imageMap;
	private View popView;
	private View menu;
	private AudioController audioController;
	private LocationManager locationManager;
	/**
	 * True while location updates are requested; the location button flips it and mirrors it as
	 * its selected state.
	 */
	private boolean locating;

	/**
	 * The map calls these when a POI is tapped, moves with the map or is hidden; poiShow sets the
	 * title and then reuses poiMove for the placement.
	 */
	private final ImageMapView.PoiListener poiListener = new ImageMapView.PoiListener() {
		@Override
		public void poiShow(PoiPoint poiPoint) {
			((TextView) popView.findViewById(R.id.nameText)).setText(poiPoint.title);
			poiMove(poiPoint);
		}

		/**
		 * Keeps the pop view centred just above the POI's icon.
		 */
		@Override
		public void poiMove(PoiPoint poiPoint) {
			// Measuring without constraints gives the measured width and height before any layout
			// pass, which the centring below needs.
			popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			SGData.MapData.ScreenPoint point = imageMap.toScreenPoint(poiPoint.mapPoint);
			// With the POI at screen (200, 300) and a 120×40 pop view, left is 200 - 60 = 140 and
			// top is 300 - POI_POINT_Y - 40, so the view's bottom edge sits POI_POINT_Y above the
			// point.
			popView.setLayoutParams(new AbsoluteLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					point.x - popView.getMeasuredWidth() / 2, point.y - imageMap.POI_POINT_Y
							- popView.getMeasuredHeight()));
			popView.setVisibility(View.VISIBLE);
		}

		@Override
		public void poiHide() {
			popView.setVisibility(View.GONE);
		}
	};

	private final AudioController.PoiAudioListener audioListener = new AudioController.PoiAudioListener() {
		@Override
		public void setPOIcenter() {
			// Does nothing until a clip has a POI; otherwise it centres the map on that POI and
			// opens its pop view.
			if (SG_DATA.MY_AUDIO.getAudioPOI() != null) {
				showPoi(SG_DATA.MY_AUDIO.getAudioPOI());
			}
		}

		@Override
		public void needPoiAudio() {
			// Plays the audio of the POI in the pop view; with no tagged POI or a POI without
			// audios it does nothing. The POI is set before the controller takes the audio, and
			// playback starts last.
			PoiPoint poiPoint = (PoiPoint) popView.getTag();
			if (poiPoint != null && poiPoint.audios != null) {
				SG_DATA.MY_AUDIO.setAudioPOI(poiPoint);
				audioController.setAudio(SG_DATA.MY_AUDIO);
				SG_DATA.MY_AUDIO.start();
			}
		}

		@Override
		public void refreshUI() {
			audioController.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Only a fix that falls inside the map moves the location mark; any other fix shows a tip.
	 * Status and provider changes are ignored.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			SGData.MapData.GpsPoint gpsPoint = new SGData.MapData.GpsPoint(
					location.getLatitude(), location.getLongitude());
			if (imageMap.gpsPointInMap(gpsPoint)) {
				imageMap.locationUpdate(gpsPoint);
			} else {
				TCUtil.showTip(SGMapActivity.this, R.string.sg_location_bad);
			}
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
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or they return null.
		setContentView(R.layout.sg_map);
		((TextView) findViewById(R.id.titleText)).setText(SG_DATA.SG_NAME);

		imageMap = (ImageMapView) findViewById(R.id.imageMap);
		imageMap.setMapData(SG_DATA.SITE_DATA.mapData);
		// ImageMapView paints the pop view's drawing cache into the map while the map is dragged.
		popView = getLayoutInflater().inflate(R.layout.sg_pop_view, null);
		popView.setDrawingCacheEnabled(true);
		popView.setVisibility(View.GONE);
		// A tap on the pop view opens the POI screen for the tagged POI (see onClick).
		popView.setOnClickListener(this);
		((AbsoluteLayout) findViewById(R.id.popViewLayout)).addView(popView,
				new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
		imageMap.setPopView(popView);
		imageMap.setPoiTapListener(poiListener);

		menu = findViewById(R.id.menu);
		// Each of these ten ids has a case in onClick's switch.
		int[] buttons = { R.id.backButton, R.id.searchButton, R.id.locationButton,
				R.id.audioButton, R.id.menuButton, R.id.guideButton, R.id.moreButton,
				R.id.settingButton, R.id.zoominButton, R.id.zoomoutButton };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		// Locating needs the GPS anchors of the map.
		if (!SG_DATA.SITE_DATA.location) {
			findViewById(R.id.locationButton).setVisibility(View.GONE);
		}
		// Used by the location button to start and stop updates and by onDestroy to stop them.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// The audio object outlives a single screen: it is made here only when absent and released
		// and set to null in onDestroy, so the next map screen makes a new one.
		if (SG_DATA.MY_AUDIO == null) {
			SG_DATA.MY_AUDIO = new PoiAudio(getApplicationContext(), SG_ID);
		}
		audioController = (AudioController) findViewById(R.id.audioController);
		audioController.setPoiAudioListener(audioListener);
	}

	/**
	 * Applies the settings, which may have changed on the settings screen; the map redraws with
	 * them when its surface comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The zoom setting can change on the settings screen, so it is read again on every resume.
		int zoom = SGSettings.getZoomButtonShow(this, SG_ID) ? View.VISIBLE : View.GONE;
		findViewById(R.id.zoominButton).setVisibility(zoom);
		findViewById(R.id.zoomoutButton).setVisibility(zoom);
		List<SGData.SiteData.RouteData.Route> routes = SG_DATA.SITE_DATA.routeData.routes;
		// With three routes and a saved index of 4 route 0 is shown; with index 1 route 1 is
		// shown; with no routes the map gets null.
		int routeIndex = SGSettings.getRouteIndex(this, SG_ID);
		// A value saved for a longer route list falls back to the first route.
		imageMap.setRoute(routes.isEmpty() ? null : routes.get(routeIndex < routes.size() ? routeIndex
				: 0));
		// A clip started on a POI page is taken up once; the controller follows it from then on.
		if (audioController.getAudio() == null && SG_DATA.MY_AUDIO.getAudioPOI() != null) {
			audioController.setAudio(SG_DATA.MY_AUDIO);
		}
	}

	@Override
	public void onClick(View v) {
		// The pop view is matched by identity and returns early, so the id switch below never sees
		// it.
		if (v == popView) {
			PoiPoint poiPoint = (PoiPoint) popView.getTag();
			Bundle extras = new Bundle();
			extras.putInt(SGPoiActivity.KEY_POI_POINT_ID, poiPoint.id);
			// The flag is true only for the type "attract"; calling equals on the literal makes a
			// null type give false.
			extras.putBoolean(SGPoiActivity.POI_IS_ATTRACT, "attract".equals(poiPoint.type));
			startActivity(this, SGPoiActivity.class, extras);
			return;
		}
		switch (v.getId()) {
		case R.id.backButton:
			onBackPressed();
			break;
		case R.id.searchButton:
			showSearch();
			break;
		case R.id.locationButton:
			// Updates come from the provider TCUtil picks, at most one each 1000 ms, with no
			// minimum distance.
			if (locating) {
				locationManager.removeUpdates(locationListener);
			} else {
				locationManager.requestLocationUpdates(TCUtil.getBestProvider(locationManager),
						1000, 0, locationListener);
			}
			locating = !locating;
			v.setSelected(locating);
			break;
		case R.id.audioButton:
			audioController.setVisibility(audioController.getVisibility() == View.VISIBLE
					? View.GONE : View.VISIBLE);
			break;
		case R.id.menuButton:
			menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.guideButton:
			// The menu is hidden before another screen opens, so it is closed when the user comes
			// back.
			menu.setVisibility(View.GONE);
			startActivity(this, SGGuideActivity.class);
			break;
		case R.id.moreButton:
			menu.setVisibility(View.GONE);
			startActivity(this, SGMoreActivity.class);
			break;
		case R.id.settingButton:
			menu.setVisibility(View.GONE);
			startActivity(this, SGSettingActivity.class);
			break;
		case R.id.zoomoutButton:
			imageMap.zoomOut(true);
			break;
		case R.id.zoominButton:
			imageMap.zoomIn(true);
			break;
		}
	}

	/**
	 * Centres the map on the POI and shows its pop view.
	 */
	private void showPoi(PoiPoint poiPoint) {
		// The tag is set before the map moves and the pop view shows, so a later tap or audio
		// request finds this POI.
		popView.setTag(poiPoint);
		imageMap.update(poiPoint.mapPoint);
		poiListener.poiShow(poiPoint);
	}

	/**
	 * Lists the POIs whose title holds the typed text; a chosen one is centred and shown.
	 */
	private void showSearch() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.sg_input_to_search);
		dialog.setContentView(R.layout.sg_search);
		// The filter always starts from this full list, so deleting typed text widens the results
		// again.
		final List<PoiPoint> poiPoints = SG_DATA.SITE_DATA.mapData.poiData.poiPoints;
		final PoiDataAdapter adapter = new PoiDataAdapter(this);
		adapter.setPoiPoints(poiPoints);
		ListView listView = (ListView) dialog.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		((EditText) dialog.findViewById(R.id.keywordEdit)).addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Each change filters the full list, not the previous result, and the list view is
				// told the data changed.
				adapter.setPoiPoints(SGUtil.poiPointFilterKeyWord(poiPoints, s.toString()));
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// The item comes from the adapter's current, filtered list, so position matches
				// what was tapped.
				showPoi((PoiPoint) adapter.getItem(position));
			}
		});
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// Back asks through the exit dialog instead of closing the map at once.
		SGUtil.showExitDialog(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping updates here keeps fixes from reaching a map whose screen is gone.
		locationManager.removeUpdates(locationListener);
		imageMap.clearBuffer();
		// Released and cleared together, so onCreate of the next map screen makes a new audio
		// object.
		SG_DATA.MY_AUDIO.release();
		SG_DATA.MY_AUDIO = null;
	}
}
