/*
 * Checks route planning between plan items. PlanRouteSelectActivity picks a start and an end from
 * an expandable list of the plan's days and items and passes their coordinates to
 * PlanRouteMapActivity, which shows the route one step at a time. Coordinates travel as int extras
 * of degrees times a million. setUp adds one two-day plan, and each map screen is idled after
 * setup so the route is in place before steps are read.
 */
package com.tc.plan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.tc.cg.CGData;
import com.tc.cg.CGUtil;
import com.tc.host.Host;
import com.tc.sg.hongjiang.R;
import com.tc.standin.GuideServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlanRouteTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private GuideServer server;
	private CGData city;

	@Before
	public void setUp() throws Exception {
		server = Host.start(app);
		city = Host.installCity();
		CGUtil.loadCGPlanData(app, city);
		CGUtil.addCGPlan(app, city, 0L, 2f, 1, 0, 1, "", "", "甲");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private PlanRouteSelectActivity openSelect() {
		return Robolectric.buildActivity(PlanRouteSelectActivity.class, new Intent(app,
				PlanRouteSelectActivity.class).putExtra("cg_id", city.CG_ID).putExtra("no_plan", 1)
				.putExtra("no_day", 1)).setup().get();
	}

	/**
	 * A click on the slot layout shows the day list. The zero-based (day, item) pair is then
	 * packed and turned into a flat list position, because group header rows are counted in the
	 * list's positions.
	 */
	private static void choose(PlanRouteSelectActivity select, int slot, int day, int item) {
		select.findViewById(slot).performClick();
		ExpandableListView days = (ExpandableListView) select.findViewById(R.id.dayExpandableList);
		days.performItemClick(null, days.getFlatListPosition(ExpandableListView
				.getPackedPositionForChild(day, item)), 0);
	}

	private PlanRouteMapActivity openMap(Intent intent) {
		PlanRouteMapActivity map = Robolectric.buildActivity(PlanRouteMapActivity.class, intent)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return map;
	}

	private static String step(PlanRouteMapActivity map) {
		return ((TextView) map.findViewById(R.id.routeText)).getText().toString();
	}

	@Test
	public void twoItemsNearByGiveAWalkPagedByStep() {
		PlanRouteSelectActivity select = openSelect();
		choose(select, R.id.startPointLayout, 0, 0);
		choose(select, R.id.endPointLayout, 0, 2);
		assertEquals("高封火墙", ((TextView) select.findViewById(R.id.endPointText)).getText()
				.toString());
		select.findViewById(R.id.routeButton).performClick();
		Intent route = shadowOf(select).getNextStartedActivity();
		// 27.2084 degrees times a million gives 27208400.
		assertEquals(27208400, route.getIntExtra("start_sg_lat", 0));
		assertEquals(109819000, route.getIntExtra("end_sg_lon", 0));

		PlanRouteMapActivity map = openMap(route);
		// The walk has one step, then the arrival step; next at the last step stays put and
		// previous goes back, so paging stops at both ends.
		assertEquals("步行向东南方向1446米", step(map));
		map.findViewById(R.id.nextButton).performClick();
		assertEquals("到达终点", step(map));
		map.findViewById(R.id.nextButton).performClick();
		assertEquals("到达终点", step(map));
		map.findViewById(R.id.previousButton).performClick();
		assertEquals("步行向东南方向1446米", step(map));
	}

	@Test
	public void farPointsGiveATransitPlan() {
		Intent intent = new Intent(app, PlanRouteMapActivity.class).putExtra("cg_id", city.CG_ID)
				.putExtra("start_sg_lat", 27200000).putExtra("start_sg_lon", 109817000)
				.putExtra("end_sg_lat", 27250000).putExtra("end_sg_lon", 109870000);
		PlanRouteMapActivity map = openMap(intent);
		// For these points the first step is expected to be a bus ride with a transfer.
		assertEquals("乘公交车向东北方向7633米，在中途站换乘", step(map));
		// the other option's plan replaces the first on the map
		map.findViewById(R.id.transitFirstButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After switching options there are still two overlays, so the new plan replaces the old
		// one rather than being added.
		assertEquals(2, ((MapView) map.findViewById(R.id.bMapView)).getOverlays().size());
	}

	@Test
	public void samePointsAndAMissingFixAreRefused() {
		PlanRouteSelectActivity select = openSelect();
		// Before any choice, start and end are the same point, and the route is refused.
		select.findViewById(R.id.routeButton).performClick();
		assertEquals("起点和终点相同", ShadowToast.getTextOfLatestToast());
		choose(select, R.id.startPointLayout, 0, 0);
		choose(select, R.id.endPointLayout, 1, 4);
		// Moving the end away and back to the start's item is still refused.
		choose(select, R.id.endPointLayout, 0, 0);
		select.findViewById(R.id.routeButton).performClick();
		assertEquals("起点和终点相同", ShadowToast.getTextOfLatestToast());
		// Choosing the current location as the start is refused, since this test never set a fix.
		select.findViewById(R.id.locationLayout).performClick();
		select.findViewById(R.id.routeButton).performClick();
		assertEquals("还没有定位到您的位置", ShadowToast.getTextOfLatestToast());
	}
}
