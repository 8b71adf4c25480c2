/*
 * Drives PlanDayActivity on the first day of a two-day plan made in setUp, against a local
 * GuideServer and an installed city. The tests cover the row texts and distances, the site screen
 * a row opens, paging to the next day, edit mode (drag, delete, section add), the plan check, and
 * the flip to the map. Every test opens the screen through openDay and idles the main looper after
 * actions that post work, so assertions see the settled views. The static drag helper is also used
 * by PlanViewTest.
 */
package com.tc.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tc.TCUtil;
import com.tc.cg.CGData;
import com.tc.cg.CGData.CGPlanData.CGPlan;
import com.tc.cg.CGData.CGPlanData.CGPlan.CGPlanDay.CGPlanSection.CGPlanItem;
import com.tc.cg.CGSiteItemActivity;
import com.tc.cg.CGUtil;
import com.tc.host.Host;
import com.tc.sg.hongjiang.R;
import com.tc.standin.GuideServer;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanDayTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private GuideServer server;
	private CGData city;
	/**
	 * The first entry of the city's plan list, held after addCGPlan so tests can inspect its days,
	 * sections and items directly.
	 */
	private CGPlan plan;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server from Host.start, and tearDown stops it.
		server = Host.start(app);
		city = Host.installCity();
		// Plan data is loaded first so the plan added next lands at index 0 of CG_PLAN_LIST for a
		// freshly installed city.
		CGUtil.loadCGPlanData(app, city);
		// 2024-05-13 is a Monday, when the wall and the museum of the first day are closed
		CGUtil.addCGPlan(app, city, 0L, 2f, 1, 0, 1, "2024_05_14", "2024_05_13", "甲");
		plan = city.CG_PLAN_DATA.CG_PLAN_LIST.get(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private PlanDayActivity openDay() {
		// The screen's extras are one-based: no_plan 1 and no_day 1 select the first plan and its
		// first day.
		Intent intent = new Intent(app, PlanDayActivity.class).putExtra("cg_id", city.CG_ID)
				.putExtra("no_plan", 1).putExtra("no_day", 1);
		PlanDayActivity day = Robolectric.buildActivity(PlanDayActivity.class, intent).setup().get();
		// Runs the tasks posted while the activity was set up, so the list is filled before any
		// test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return day;
	}

	/**
	 * Builds a fresh row from the adapter instead of reading a laid-out child, so it works for
	 * header rows and item rows alike, whether or not they are on screen; the id picks which
	 * TextView to read.
	 */
	private static String rowText(DragListView list, int position, int id) {
		ListAdapter adapter = list.getAdapter();
		return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText()
				.toString();
	}

	/**
	 * Drags a row by its handle onto another row.
	 */
	static void drag(DragListView list, int from, int to) {
		// Positions are adapter positions, and subtracting the first visible position turns them
		// into child indexes, so both the source row and the target row must be laid out.
		View handle = list.getChildAt(from - list.getFirstVisiblePosition()).findViewById(
				R.id.draglistview_indicator);
		int[] at = new int[2];
		handle.getLocationInWindow(at);
		int[] origin = new int[2];
		list.getLocationInWindow(origin);
		// The press lands on the centre of the handle, in list coordinates: the handle's window x
		// minus the list's window x, plus half the handle width. For example, a handle at 400, a
		// list at 0 and a width of 40 give 420.
		float x = at[0] - origin[0] + handle.getWidth() / 2f;
		float y = at[1] - origin[1] + handle.getHeight() / 2f;
		View target = list.getChildAt(to - list.getFirstVisiblePosition());
		// Only y changes during the drag; the drop point is the vertical centre of the target row.
		float toY = target.getTop() + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down, move and up share one down time; the move and the up are stamped 100 ms and 200 ms
		// later, so the list sees a short, ordered gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, toY, 0));
	}

	/**
	 * Day and section are zero-based here, unlike the one-based intent extras.
	 */
	private static List<CGPlanItem> section(CGPlan plan, int day, int section) {
		return plan.cgPlanDayList.get(day).cgPlanSectionList.get(section).cgPlanItemList;
	}

	@Test
	public void dayListShowsSectionsItemsAndDistances() {
		PlanDayActivity day = openDay();
		// The fix is set after the screen opens, and the idle that follows lets the rows pick up
		// distances from it.
		Host.locate(app, 27.2080, 109.8130);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("第一天(2024/05/13)", ((TextView) day.findViewById(R.id.dayText)).getText()
				.toString());
		DragListView list = (DragListView) day.findViewById(R.id.dayViewDragListView);
		// headers at 0, 2, 4, 7, 8 around the items 1 | 6 | 3, 4 | - | 8
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("上午", rowText(list, 0, R.id.plan_day_item_divide_section));
		assertEquals("傍晚", rowText(list, 7, R.id.plan_day_item_divide_section));
		assertEquals("洪江博物馆", rowText(list, 6, R.id.plan_day_item_content_name));
		// from a fix 44 m south of the gate
		assertEquals("44m", rowText(list, 1, R.id.plan_day_item_distanceText));
		// Distances are expected in whole metres when short and in kilometres with one decimal
		// when longer.
		assertEquals("1.4km", rowText(list, 5, R.id.plan_day_item_distanceText));

		// Row 5 holds item 3, so the site screen is started with sg_id 3.
		list.performItemClick(null, 5, 0);
		Intent site = shadowOf(day).getNextStartedActivity();
		assertEquals(CGSiteItemActivity.class.getName(), site.getComponent().getClassName());
		assertEquals(3, site.getIntExtra("sg_id", 0));
		// The captured intent is built into a real CGSiteItemActivity, and its content text is
		// expected verbatim.
		CGSiteItemActivity item = Robolectric.buildActivity(CGSiteItemActivity.class, site).setup()
				.get();
		assertEquals("高封火墙", ((TextView) item.findViewById(R.id.titleText)).getText().toString());
		assertEquals("w(2,0)&&t(9:00,17:00)", ((TextView) item.findViewById(R.id.contentText))
				.getText().toString());

		// The same list is refilled for day two, and the header's date moves on by one day.
		day.findViewById(R.id.nextDayButton).performClick();
		assertEquals("第二天(2024/05/14)", ((TextView) day.findViewById(R.id.dayText)).getText()
				.toString());
		assertEquals("荷花池", rowText(list, 1, R.id.plan_day_item_content_name));
	}

	@Test
	public void editModeMovesAndDeletesItemsAndOpensTheSectionAdd() {
		PlanDayActivity day = openDay();
		DragListView list = (DragListView) day.findViewById(R.id.dayViewDragListView);
		// Edit mode is switched on through the edit layout, and the idle lets the list enter it
		// before isEditing is checked.
		day.findViewById(R.id.editLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isEditing());

		// the wall (row 5, afternoon) onto the morning's item
		drag(list, 5, 1);
		// Dropping onto row 1 puts the dragged item before the target's item in the morning, and
		// the afternoon keeps only item 4.
		assertEquals(3, section(plan, 0, 0).get(0).id);
		assertEquals(1, section(plan, 0, 0).get(1).id);
		assertEquals(1, section(plan, 0, 2).size());

		// the morning's first item is deleted from its section and from the map's list
		list.getAdapter().getView(1, null, list).findViewById(R.id.plan_day_item_delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, section(plan, 0, 0).size());
		// The day's sgItemList, which feeds its map, drops from five entries to four.
		assertEquals(4, plan.cgPlanDayList.get(0).sgItemList.size());

		// the evening header's add opens the kinds for section 3
		int evening = 6;
		list.getAdapter().getView(evening, null, list).findViewById(R.id.plan_day_item_divide_add)
				.performClick();
		Intent kinds = shadowOf(day).getNextStartedActivity();
		assertEquals(PlanTypeSelectActivity.class.getName(), kinds.getComponent().getClassName());
		// index_section is zero-based, so the evening, the fourth section, is 3.
		assertEquals(3, kinds.getIntExtra("index_section", -1));

		// leaving edit mode saves the plan
		day.findViewById(R.id.backButton).performClick();
		// Reloading from storage replaces the in-memory plans, so this read proves the deletion
		// was written out.
		CGUtil.loadCGPlanData(app, city);
		assertEquals(1, section(city.CG_PLAN_DATA.CG_PLAN_LIST.get(0), 0, 0).size());
	}

	@Test
	public void checkButtonShowsTheProblemsFound() {
		PlanDayActivity day = openDay();
		day.findViewById(R.id.checkLayout).performClick();
		// The check's result is shown only after the posted work runs.
		shadowOf(Looper.getMainLooper()).idle();
		TextView tip = (TextView) day.findViewById(R.id.tip);
		assertEquals(View.VISIBLE, tip.getVisibility());
		// The tip counts the day's problems, and its colour is plan_error.
		assertEquals("行程检查：有2个问题", tip.getText().toString());
		assertEquals(app.getResources().getColor(R.color.plan_error), tip.getCurrentTextColor());
		DragListView list = (DragListView) day.findViewById(R.id.dayViewDragListView);
		// The wall's row carries the problem text, which ties in with the closed-day note in
		// setUp.
		assertEquals("高封火墙 此时不开放", rowText(list, 5, R.id.plan_day_item_content_problem));
	}

	@Test
	public void modeButtonFlipsToTheMapOfTheDay() {
		PlanDayActivity day = openDay();
		day.findViewById(R.id.modeButton).performClick();
		// Time-based idling, not a plain idle, so delayed map setup after the flip has run before
		// the overlays are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, day.findViewById(R.id.contentMapLayout).getVisibility());
		assertEquals(View.GONE, day.findViewById(R.id.contentListLayout).getVisibility());
		com.baidu.mapapi.MapView map = (com.baidu.mapapi.MapView) day.findViewById(R.id.bMapView);
		// the location overlay and the day's five markers
		assertEquals(2, map.getOverlays().size());
		assertEquals(5, ((com.baidu.mapapi.ItemizedOverlay<?>) map.getOverlays().get(1)).size());
		// spread over the map on the first flip, not stacked on one point
		Bitmap shown = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(shown));
		// Every pixel that differs from the one background colour counts as covered by a marker or
		// an overlay.
		int covered = 0;
		for (int x = 0; x < shown.getWidth(); x++) {
			for (int y = 0; y < shown.getHeight(); y++) {
				covered += shown.getPixel(x, y) == Color.rgb(0xE4, 0xEC, 0xE0) ? 0 : 1;
			}
		}
		// The marker drawable's intrinsic width times its height gives the area of a single
		// marker's box.
		Drawable marker = TCUtil.getDrawable(app, 0);
		// more than one marker's box: stacked, they cover less
		assertTrue(covered > marker.getIntrinsicWidth() * marker.getIntrinsicHeight());
	}
}
