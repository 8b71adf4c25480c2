/*
 * Tests guide 101's map screen by drawing it to a 480 by 800 surface in native graphics mode and
 * reading pixels back. It then taps, searches, zooms, feeds locations, leaves the screen and plays
 * audio. Markers are told apart by their colour at a fixed offset from each POI's screen point, so
 * the marker images and their placement are part of what is checked. openMap opens the guide after
 * any settings that the test saves first.
 */
package com.tc.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.host.Host;
import com.tc.sg.SGData.MapData.ScreenPoint;
import com.tc.sg.SGData.PoiData.PoiPoint;
import com.tc.sg.hongjiang.R;
import com.tc.standin.GuideServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SGMapActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private GuideServer server;
	private SGData guide;

	@Before
	public void setUp() throws Exception {
		server = Host.start(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private SGMapActivity openMap() {
		guide = Host.openGuide(app);
		Intent intent = new Intent(app, SGMapActivity.class).putExtra("sg_id", 101);
		SGMapActivity map = Robolectric.buildActivity(SGMapActivity.class, intent).setup().get();
		// The surface size puts the screen centre at 240, 400, which the search and zoom checks
		// rely on.
		Host.showSurface((ImageMapView) map.findViewById(R.id.imageMap), 480, 800);
		return map;
	}

	/**
	 * Colour of the marker drawn for the POI, read beside its centre.
	 */
	private int markerColor(ImageMapView view, int poiId) {
		ScreenPoint at = view.toScreenPoint(SGUtil.getPoiPoint(guide, poiId).mapPoint);
		// The sample is taken 22 px right of and 41 px above the POI's screen point, inside its
		// drawn marker.
		return Host.surfaceImage(view).getPixel(at.x + 22, at.y - 41);
	}

	private void tap(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down and then up at the same spot, 50 ms apart, make a tap; the looper then runs on for
		// a second so that delayed work can finish.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void mapShowsRouteAndPoisAndATappedPoiOpensItsPage() {
		// an index kept from a longer route list falls back to the first route
		SGSettings.putRouteIndex(app, 101, 2);
		ImageMapView view = (ImageMapView) openMap().findViewById(R.id.imageMap);
		// route "精华游": gate is its start, the wall its end; info and restroom are plain POIs
		assertEquals(Color.rgb(0xc6, 0x28, 0x28), markerColor(view, 1));
		assertEquals(Color.rgb(0x6a, 0x1b, 0x9a), markerColor(view, 3));
		assertEquals(Color.rgb(0x15, 0x65, 0xc0), markerColor(view, 4));
		assertEquals(Color.rgb(0x2e, 0x7d, 0x32), markerColor(view, 5));

		SGMapActivity map = (SGMapActivity) view.getContext();
		ScreenPoint gate = view.toScreenPoint(SGUtil.getPoiPoint(guide, 1).mapPoint);
		// The tap lands 40 px above the gate's point, on its marker, and opens the pop view with
		// the gate's name. Clicking the pop view's parent opens the POI page, flagged as an
		// attraction.
		tap(view, gate.x, gate.y - 40);
		View pop = map.findViewById(R.id.nameText);
		assertEquals("古商城门楼", ((TextView) pop).getText().toString());
		((View) pop.getParent()).performClick();
		Intent page = shadowOf(map).getNextStartedActivity();
		assertEquals(SGPoiActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1, page.getIntExtra(SGPoiActivity.KEY_POI_POINT_ID, 0));
		assertTrue(page.getBooleanExtra(SGPoiActivity.POI_IS_ATTRACT, false));

		// A tap at 240, 600 hides the pop view again.
		tap(view, 240, 600);
		assertEquals(View.GONE, ((View) pop.getParent()).getVisibility());
	}

	@Test
	public void hiddenTypeIsNotDrawn() {
		SGSettings.putPoiShow(app, 101, "info", false);
		ImageMapView view = (ImageMapView) openMap().findViewById(R.id.imageMap);
		// With info hidden in the settings, POI 4 is not drawn in its colour, while restroom POI 5
		// still is.
		assertNotEquals(Color.rgb(0x15, 0x65, 0xc0), markerColor(view, 4));
		assertEquals(Color.rgb(0x2e, 0x7d, 0x32), markerColor(view, 5));
		// with the route shown, a guide without a type list draws every type
		guide.SITE_DATA.mapData.siteTypes = null;
		// update() redraws from the current map data, so the cleared type list takes effect
		// without reopening the screen.
		view.update();
		assertEquals(Color.rgb(0x15, 0x65, 0xc0), markerColor(view, 4));
	}

	@Test
	public void searchFindsAPoiByPartOfItsTitle() {
		SGMapActivity map = openMap();
		map.findViewById(R.id.searchButton).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.keywordEdit)).setText("荷花");
		ListView list = (ListView) dialog.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		// The keyword matches one POI. Choosing it closes the dialog, shows that POI's pop view
		// and centres the map on it, at the middle of the 480 by 800 surface.
		list.performItemClick(null, 0, 0);
		assertFalse(dialog.isShowing());
		assertEquals("荷花池", ((TextView) map.findViewById(R.id.nameText)).getText().toString());
		ImageMapView view = (ImageMapView) map.findViewById(R.id.imageMap);
		ScreenPoint pond = view.toScreenPoint(SGUtil.getPoiPoint(guide, 2).mapPoint);
		assertEquals(240, pond.x);
		assertEquals(400, pond.y);
	}

	@Test
	public void zoomFoldsIntoLevelsAndStopsAtTheEnds() {
		SGMapActivity map = openMap();
		ImageMapView view = (ImageMapView) map.findViewById(R.id.imageMap);
		// The map opens at level 1, the guide's maxLevel. Zooming in has nowhere to go, so both
		// the level and the factor stay as they are.
		assertEquals(1, view.getLevel());
		map.findViewById(R.id.zoominButton).performClick();
		assertEquals(1, view.getLevel());
		assertEquals(1f, view.getZoom(), 1e-6);
		map.findViewById(R.id.zoomoutButton).performClick();
		map.findViewById(R.id.zoomoutButton).performClick();
		// Two zoom-out steps raise the factor from 1 to 2 within level 1; the third step moves to
		// level 0 with the factor back at 1.
		assertEquals(1, view.getLevel());
		assertEquals(2f, view.getZoom(), 1e-5);
		map.findViewById(R.id.zoomoutButton).performClick();
		assertEquals(0, view.getLevel());
		assertEquals(1f, view.getZoom(), 1e-6);
		// the centre is kept inside the map: the top left corner cannot be passed
		view.update(new SGData.MapData.MapPoint(0, 0));
		// Asking for a centre of 0, 0 at level 0 is clamped: the left edge stays at 0, and the
		// centre sits 240 px in, half the surface width.
		assertEquals(0, view.checkLtMapX());
		assertEquals(240, view.getCenterMapPoint().x);
	}

	@Test
	public void zoomButtonsFollowTheSetting() {
		SGSettings.putZoomButtonShow(app, 101, false);
		assertEquals(View.GONE, openMap().findViewById(R.id.zoominButton).getVisibility());
	}

	@Test
	public void locationInsideTheMapIsShownAndOutsideIsRefused() {
		SGMapActivity map = openMap();
		// The location button starts location updates. The simulated fix is delivered on the main
		// looper, so the looper is drained before the centre is read.
		map.findViewById(R.id.locationButton).performClick();
		LocationManager manager = (LocationManager) map.getSystemService(LocationManager.class);
		Location inside = new Location(LocationManager.GPS_PROVIDER);
		inside.setLatitude(27.2000);
		inside.setLongitude(109.8170);
		inside.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(manager).simulateLocation(inside);
		shadowOf(Looper.getMainLooper()).idle();
		ImageMapView view = (ImageMapView) map.findViewById(R.id.imageMap);
		SGData.MapData.MapPoint centre = view.getCenterMapPoint();
		// by the two anchors 27.2000, 109.8170 lies at 598, 960 on the full map: 299, 480 at level 1
		assertEquals(299, centre.x);
		assertEquals(480, centre.y);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Location outside = new Location(LocationManager.GPS_PROVIDER);
		outside.setLatitude(28.0);
		outside.setLongitude(109.8170);
		outside.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(manager).simulateLocation(outside);
		shadowOf(Looper.getMainLooper()).idle();
		// Latitude 28.0 lies far north of the map, so the fix is refused with the bad-location
		// toast.
		assertEquals(map.getString(R.string.sg_location_bad), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksAndOkLeavesTheGuideAndStopsItsService() {
		SGMapActivity map = openMap();
		map.onBackPressed();
		// Back asks first; OK in that dialog finishes the screen and stops SGService.
		ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
		assertTrue(map.isFinishing());
		assertEquals(SGService.class.getName(), shadowOf(map).getNextStoppedService()
				.getComponent().getClassName());
	}

	@Test
	public void playButtonPlaysTheShownPoisAudioAndPauses() {
		SGMapActivity map = openMap();
		ImageMapView view = (ImageMapView) map.findViewById(R.id.imageMap);
		ScreenPoint gate = view.toScreenPoint(SGUtil.getPoiPoint(guide, 1).mapPoint);
		tap(view, gate.x, gate.y - 40);
		// With POI 1's pop view shown, play starts that POI's audio and names it as POI title and
		// clip name; a second press stops playback.
		map.findViewById(R.id.playButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(guide.MY_AUDIO.isPlaying());
		assertEquals("古商城门楼: 门楼简介",
				((TextView) map.findViewById(R.id.audioNameText)).getText().toString());
		map.findViewById(R.id.playButton).performClick();
		assertFalse(guide.MY_AUDIO.isPlaying());
	}
}
