/*
 * Exercises PlanViewActivity, which lists a plan's days, and the path for adding items through
 * PlanTypeSelectActivity and PlanItemSelectActivity. setUp installs the city and adds one dated
 * two-day plan. The tests read and change that plan object in memory and reload it from storage to
 * confirm saves. drag comes from PlanDayTest and next from PlanListAndCreateTest.
 */
package com.tc.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.cg.CGData;
import com.tc.cg.CGData.CGPlanData.CGPlan;
import com.tc.cg.CGData.CGPlanData.CGPlan.CGPlanDay.CGPlanSection.CGPlanItem;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlanViewTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private GuideServer server;
	private CGData city;
	private CGPlan plan;

	@Before
	public void setUp() throws Exception {
		server = Host.start(app);
		city = Host.installCity();
		CGUtil.loadCGPlanData(app, city);
		CGUtil.addCGPlan(app, city, 0L, 2f, 1, 0, 1, "2024_05_14", "2024_05_13", "甲");
		plan = city.CG_PLAN_DATA.CG_PLAN_LIST.get(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private PlanViewActivity openPlan() {
		return Robolectric.buildActivity(PlanViewActivity.class, new Intent(app,
				PlanViewActivity.class).putExtra("cg_id", city.CG_ID).putExtra("PLAN_INDEX", 0))
				.setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void daysShowTheirItemsAndProblems() {
		// Runs the check on the stored plan before the screen opens, so the day rows carry its
		// results.
		PlanUtil.postMyPlan2Check(city.CG_PLAN_MY_PATH, plan.interest, plan.currentTimeMillis);
		PlanViewActivity view = openPlan();
		assertEquals("甲", text(view.getWindow().getDecorView(), R.id.planview_title));
		ListView list = (ListView) view.findViewById(R.id.planview_list);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("第一天    2024/05/13", text(first, R.id.planview_item_content_date));
		// The names are joined in item order across all of the day's sections.
		assertEquals("古商城门楼、古镇餐馆、高封火墙、洪江博物馆、商城客栈",
				text(first, R.id.planview_item_content_names));
		assertEquals("有2个问题", text(first, R.id.planview_item_content_problem));
		View second = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, second.findViewById(R.id.planview_item_content_problem)
				.getVisibility());

		// Row position 1 starts the day screen with no_day 2, so the extra is one-based.
		list.performItemClick(first, 1, 1);
		Intent day = shadowOf(view).getNextStartedActivity();
		assertEquals(PlanDayActivity.class.getName(), day.getComponent().getClassName());
		assertEquals(2, day.getIntExtra("no_day", 0));
	}

	@Test
	public void editModeAddsMovesAndDeletesDays() {
		PlanViewActivity view = openPlan();
		view.findViewById(R.id.planview_right_btn).performClick();
		// The right button opens a menu, and its first item enters edit mode, which turns the left
		// button into an add button.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		DragListView list = (DragListView) view.findViewById(R.id.planview_list);
		assertTrue(list.isEditing());
		assertEquals("添加", text(view.getWindow().getDecorView(), R.id.planview_left_btn));

		view.findViewById(R.id.planview_left_btn).performClick();
		assertEquals(3, plan.cgPlanDayList.size());
		// The idle lays out the added row, so drag finds it as a child.
		shadowOf(Looper.getMainLooper()).idle();
		// the new empty day dragged to the front
		PlanDayTest.drag(list, 2, 0);
		assertTrue(plan.cgPlanDayList.get(0).sgItemList.isEmpty());
		// After the drag, row 1 holds the former first day, and it is deleted once confirmed.
		list.getAdapter().getView(1, null, list).findViewById(R.id.planview_item_delete).performClick();
		confirm();
		assertEquals(2, plan.cgPlanDayList.size());

		// done saves the plan and numbers the days by their place
		view.findViewById(R.id.planview_right_btn).performClick();
		// Leaving edit mode renumbers noDay from each day's place in the list.
		assertEquals(2, plan.cgPlanDayList.get(1).noDay);
		CGUtil.loadCGPlanData(app, city);
		CGPlan saved = city.CG_PLAN_DATA.CG_PLAN_LIST.get(0);
		assertTrue(saved.cgPlanDayList.get(0).sgItemList.isEmpty());
		// The saved second day starts with item 2, the first item of the former second day.
		assertEquals(2, saved.cgPlanDayList.get(1).sgItemList.get(0).id);
	}

	@Test
	public void chosenItemsAreAddedToTheDayAndSection() {
		Intent intent = new Intent(app, PlanTypeSelectActivity.class).putExtra("cg_id", city.CG_ID)
				.putExtra("no_plan", 1).putExtra("no_day", 1).putExtra("index_section", 3);
		ActivityController<PlanTypeSelectActivity> kindsScreen = Robolectric.buildActivity(
				PlanTypeSelectActivity.class, intent).setup();
		PlanTypeSelectActivity kinds = kindsScreen.get();
		kinds.findViewById(R.id.favoriteLayout).performClick();
		PlanItemSelectActivity favourites = PlanListAndCreateTest.next(kinds,
				PlanItemSelectActivity.class).get();
		// The favourites picker is expected to list four entries.
		assertEquals(4, ((ListView) favourites.findViewById(R.id.siteList)).getCount());

		kinds.findViewById(R.id.siteLayout).performClick();
		Intent sites = shadowOf(kinds).getNextStartedActivity();
		assertEquals("site", sites.getStringExtra(PlanItemSelectActivity.KEY_CG_TYPE));
		PlanItemSelectActivity picker = Robolectric.buildActivity(PlanItemSelectActivity.class,
				sites).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.siteList);
		assertEquals(5, list.getCount());
		list.performItemClick(null, 4, 4);
		// Two clicks on the same row leave one pick, so a repeat click does not add it twice.
		list.performItemClick(null, 4, 4);
		// The picks sit in a static list on PlanTypeSelectActivity, shared between the picker and
		// the kinds screen.
		assertEquals(1, PlanTypeSelectActivity.sgItemList.size());
		picker.findViewById(R.id.finishButton).performClick();
		assertTrue(picker.isFinishing());

		// the picks outlive the screen's recreation
		kinds = kindsScreen.recreate().get();
		// Finishing adds each pick to the chosen section and to the day's sgItemList, then closes
		// the kinds screen.
		kinds.findViewById(R.id.finishButton).performClick();
		CGPlanItem added = plan.cgPlanDayList.get(0).cgPlanSectionList.get(3).cgPlanItemList.get(0);
		assertEquals("沅水码头", added.name);
		assertEquals(1, added.type);
		assertTrue(plan.cgPlanDayList.get(0).sgItemList.contains(added.sgItem));
		assertTrue(kinds.isFinishing());
	}
}
