/*
 * Covers the plan list screen and the create-or-edit screen. The tests create a plan from the city
 * home, delete a plan in edit mode, check names, dates and day counts, choose an interest when the
 * city offers only two, and save changes that shorten, lengthen or recreate a plan. Each test
 * starts a local GuideServer and installs a city. Tests that need plans to exist load the plan
 * data and add them through CGUtil first. The static next helper, also used by PlanViewTest,
 * asserts which activity was started and builds it from the captured intent.
 */
package com.tc.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tc.cg.CGData;
import com.tc.cg.CGData.CGPlanData.CGPlan;
import com.tc.cg.CGData.CGPlanData.CGPlan.CGPlayType;
import com.tc.cg.CGStartActivity;
import com.tc.cg.CGUtil;
import com.tc.host.Host;
import com.tc.sg.hongjiang.R;
import com.tc.standin.GuideServer;

import java.io.File;
import java.util.List;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlanListAndCreateTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private GuideServer server;
	private CGData city;

	@Before
	public void setUp() throws Exception {
		server = Host.start(app);
		city = Host.installCity();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Takes, and so consumes, the next intent the source activity started. It fails if the intent
	 * names another class, and returns a set-up controller so callers can later pause, resume or
	 * recreate the screen.
	 */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/**
	 * The city home's plan entry, which loads the plan data.
	 */
	private ActivityController<CityGuidePlanActivity> openPlans() {
		// The home screen gets only cg_id; its plan radio button is expected to start the plan
		// list.
		CGStartActivity home = Robolectric.buildActivity(CGStartActivity.class,
				new Intent(app, CGStartActivity.class).putExtra("cg_id", city.CG_ID)).setup().get();
		home.findViewById(R.id.planRadioButton).performClick();
		return next(home, CityGuidePlanActivity.class);
	}

	/**
	 * PLAN_INDEX -1 opens a blank create form, used with creat_plan_button. A zero-based index
	 * edits that plan, used with complete_button and the recreate button.
	 */
	private CityGuideCreatePlanActivity openCreate(int planIndex) {
		return Robolectric.buildActivity(CityGuideCreatePlanActivity.class,
				new Intent(app, CityGuideCreatePlanActivity.class).putExtra("cg_id", city.CG_ID)
						.putExtra("PLAN_INDEX", planIndex)).setup().get();
	}

	/**
	 * item is a position in the day-count list dialog. In these tests, position 4 shows 3 days,
	 * and on a 3-day plan positions 2 and 5 give two and four days.
	 */
	private static void chooseDays(CityGuideCreatePlanActivity create, int item) {
		create.findViewById(R.id.datelong).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(item);
		confirm(dialog);
	}

	/**
	 * After the positive click the idle lets work posted by the dialog's handler run before the
	 * caller asserts.
	 */
	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String latestAlertTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void aPlanIsCreatedListedAndOpened() {
		ActivityController<CityGuidePlanActivity> plans = openPlans();
		CityGuidePlanActivity list = plans.get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.content_layout).getVisibility());
		// With no plans yet, content_layout, the empty view, is the one shown.
		list.findViewById(R.id.creat_plan_button).performClick();

		CityGuideCreatePlanActivity create = next(list, CityGuideCreatePlanActivity.class).get();
		((EditText) create.findViewById(R.id.cg_plan_name)).setText("三日游");
		chooseDays(create, 4);
		assertEquals("3天", ((TextView) create.findViewById(R.id.plan_day_counts)).getText().toString());
		// The qinzi choice is expected to store interest 2.
		create.findViewById(R.id.qinzi).performClick();
		create.findViewById(R.id.creat_plan_button).performClick();
		assertTrue(create.isFinishing());
		CGPlan plan = city.CG_PLAN_DATA.CG_PLAN_LIST.get(0);
		assertEquals("三日游", plan.name);
		assertEquals(3f, plan.days, 0);
		assertEquals(2, plan.interest);
		// No dates were chosen, so begindate stays an empty string.
		assertEquals("", plan.begindate);

		// Pausing and resuming makes the list re-read the plans, and the list layout replaces the
		// empty view.
		plans.pause().resume();
		ListView rows = (ListView) list.findViewById(R.id.plans_listview);
		assertEquals(View.VISIBLE, list.findViewById(R.id.content_list_layout).getVisibility());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("3天", ((TextView) row.findViewById(R.id.plan_date)).getText().toString());
		// new_title_image marks a plan not yet opened; opening it sets opened.
		assertEquals(View.VISIBLE, row.findViewById(R.id.new_title_image).getVisibility());
		rows.performItemClick(row, 0, 0);
		// The started plan screen receives the clicked row's position as PLAN_INDEX.
		assertEquals(0, shadowOf(list).getNextStartedActivity().getIntExtra("PLAN_INDEX", -1));
		assertTrue(plan.opened);
	}

	@Test
	public void editModeDeletesAPlan() {
		CGUtil.loadCGPlanData(app, city);
		CGUtil.addCGPlan(app, city, 0L, 2f, 1, 0, 1, "", "", "甲");
		CityGuidePlanActivity list = openPlans().get();
		// Edit mode is entered on one instance, and a second instance opened afterwards still
		// shows the done button, so that state is kept outside the activity.
		list.findViewById(R.id.edit_plan_button).performClick();
		// edit mode outlives the screen, and so does its done button
		list = openPlans().get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.edit_complete_button).getVisibility());
		ListView rows = (ListView) list.findViewById(R.id.plans_listview);
		View row = rows.getAdapter().getView(0, null, rows);
		row.findViewById(R.id.delete_plan_imageview).performClick();
		confirm((AlertDialog) ShadowDialog.getLatestDialog());
		assertTrue(city.CG_PLAN_DATA.CG_PLAN_LIST.isEmpty());
		assertEquals(View.VISIBLE, list.findViewById(R.id.content_layout).getVisibility());
		// The delete removes the stored plan file as well as the in-memory entry, leaving the plan
		// directory empty.
		assertEquals(0, new File(city.CG_PLAN_MY_PATH).list().length);
	}

	@Test
	public void namesAndDatesAreChecked() {
		CGUtil.loadCGPlanData(app, city);
		CGUtil.addCGPlan(app, city, 0L, 2f, 1, 0, 1, "", "", "甲");
		CGUtil.addCGPlan(app, city, 0L, 2f, 1, 0, 1, "", "", "乙");
		CityGuideCreatePlanActivity create = openCreate(-1);
		((EditText) create.findViewById(R.id.cg_plan_name)).setText("a-b");
		create.findViewById(R.id.creat_plan_button).performClick();
		// A name with a hyphen is refused with the name-error alert title.
		assertEquals("名称有误", latestAlertTitle());

		// an end date before the start date
		create.findViewById(R.id.endlayout).performClick();
		Dialog end = ShadowDialog.getLatestDialog();
		((DatePicker) end.findViewById(R.id.datePicker)).updateDate(2024, 4, 12);
		end.findViewById(R.id.okButton).performClick();
		// a picker closed with the back key opens again
		create.findViewById(R.id.startlayout).performClick();
		// The idle lets the cancel's dismissal run before the start picker is clicked again.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		create.findViewById(R.id.startlayout).performClick();
		Dialog start = ShadowDialog.getLatestDialog();
		assertTrue(start.isShowing());
		((DatePicker) start.findViewById(R.id.datePicker)).updateDate(2024, 4, 13);
		start.findViewById(R.id.okButton).performClick();
		// The end is one day before the start, and counting both ends gives 0 days, together with
		// the end-before-start alert.
		assertEquals("0天", ((TextView) create.findViewById(R.id.plan_day_counts)).getText().toString());
		assertEquals("结束时间不能早于开始时间", shadowOf(ShadowAlertDialog.getLatestAlertDialog())
				.getMessage().toString());
		((EditText) create.findViewById(R.id.cg_plan_name)).setText("丙");
		// With 0 days the create is refused by the pick-a-date-or-days message, and still only two
		// plans exist.
		create.findViewById(R.id.creat_plan_button).performClick();
		assertEquals("请选择日期或天数", shadowOf(ShadowAlertDialog.getLatestAlertDialog())
				.getMessage().toString());
		assertEquals(2, city.CG_PLAN_DATA.CG_PLAN_LIST.size());
		((EditText) create.findViewById(R.id.cg_plan_name)).setText("  ");
		chooseDays(create, 4);
		create.findViewById(R.id.creat_plan_button).performClick();
		assertEquals("请输入行程名称", ShadowToast.getTextOfLatestToast());
		assertEquals(2, city.CG_PLAN_DATA.CG_PLAN_LIST.size());

		// Editing the plan at index 1 refuses an empty name and a name that matches the other
		// plan, and the plan keeps its own name.
		CityGuideCreatePlanActivity edit = openCreate(1);
		((EditText) edit.findViewById(R.id.cg_plan_name)).setText("");
		edit.findViewById(R.id.complete_button).performClick();
		assertEquals("请输入行程名称", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.cg_plan_name)).setText("甲");
		edit.findViewById(R.id.complete_button).performClick();
		assertEquals("名称重复", latestAlertTitle());
		assertEquals("乙", city.CG_PLAN_DATA.CG_PLAN_LIST.get(1).name);
	}

	@Test
	public void aCityWithTwoInterestsOffersTheSecond() {
		CGUtil.loadCGPlanData(app, city);
		List<CGPlayType> types = city.CG_PLAN_DATA.INTEREST_TYPE_ARRAY;
		// Cuts the in-memory interest list down to its first two entries.
		types.subList(2, types.size()).clear();
		CityGuideCreatePlanActivity create = openCreate(-1);
		((EditText) create.findViewById(R.id.cg_plan_name)).setText("甲");
		chooseDays(create, 4);
		create.findViewById(R.id.qinzi).performClick();
		create.findViewById(R.id.creat_plan_button).performClick();
		assertEquals(2, city.CG_PLAN_DATA.CG_PLAN_LIST.get(0).interest);
	}

	@Test
	public void savedChangesShortenLengthenAndRecreateThePlan() {
		CGUtil.loadCGPlanData(app, city);
		// A 3-day plan, so the later choices shorten it by one day and lengthen it by one day.
		CGUtil.addCGPlan(app, city, 0L, 3f, 1, 0, 1, "", "", "甲");
		CGPlan plan = city.CG_PLAN_DATA.CG_PLAN_LIST.get(0);

		CityGuideCreatePlanActivity create = openCreate(0);
		assertEquals(View.VISIBLE, create.findViewById(R.id.creat_plan_again_button).getVisibility());
		chooseDays(create, 2);
		// Shortening asks first and names how many days will be dropped; after the confirm the
		// plan has two day entries.
		create.findViewById(R.id.complete_button).performClick();
		assertEquals("行程将缩短1天，最后几天的安排会被删除", shadowOf(
				ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, plan.cgPlanDayList.size());
		assertEquals(2f, plan.days, 0);

		create = openCreate(0);
		chooseDays(create, 5);
		((EditText) create.findViewById(R.id.cg_plan_name)).setText("乙");
		// Lengthening saves with no dialog, adds days, and keeps the new name.
		create.findViewById(R.id.complete_button).performClick();
		assertEquals(4, plan.cgPlanDayList.size());
		assertEquals("乙", plan.name);

		create = openCreate(0);
		create.findViewById(R.id.ziran).performClick();
		// Recreate asks first, then rebuilds the days for the newly chosen interest; reloading
		// shows the interest was stored.
		create.findViewById(R.id.creat_plan_again_button).performClick();
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(4, plan.interest);
		assertEquals(5, plan.cgPlanDayList.get(0).sgItemList.get(0).id);
		CGUtil.loadCGPlanData(app, city);
		assertEquals(4, city.CG_PLAN_DATA.CG_PLAN_LIST.get(0).interest);
	}
}
