package com.tc.cg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tc.cg.CGData.CGPlanData.CGPlan;
import com.tc.cg.CGData.CGPlanData.CGPlan.CGPlanDay;
import com.tc.cg.CGData.CGPlanData.CGPlan.CGPlanDay.CGPlanSection.CGPlanItem;
import com.tc.host.Host;
import com.tc.plan.PlanUtil;
import com.tc.standin.GuideServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlanDataTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private GuideServer server;
	private CGData city;

	@Before
	public void setUp() throws Exception {
		server = Host.start(app);
		city = Host.installCity();
		CGUtil.loadCGPlanData(app, city);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Gives a day's SG item ids in order, so a day compares as a string such as "[1, 6, 3, 4, 8]".
	 */
	private static List<Integer> ids(CGPlanDay day) {
		List<Integer> ids = new ArrayList<Integer>();
		for (CGData.CGSGData.SGItem item : day.sgItemList) {
			ids.add(item.id);
		}
		return ids;
	}

	/**
	 * Rereads every plan from its files, so the asserts see what was saved and not the objects in
	 * memory.
	 */
	private CGPlan reload(int index) {
		CGUtil.loadCGPlanData(app, city);
		return city.CG_PLAN_DATA.CG_PLAN_LIST.get(index);
	}

	@Test
	public void plansAreMadeFromTheModelSavedAndReloaded() {
		assertEquals(4, city.CG_PLAN_DATA.INTEREST_TYPE_ARRAY.size());
		assertEquals("qinzi", city.CG_PLAN_DATA.INTEREST_TYPE_ARRAY.get(1).resourceName);
		// The name is given with spaces around it; the reloaded plan shows it trimmed.
		CGUtil.addCGPlan(app, city, 0L, 2.5f, 1, 0, 1, "", "", " 三日游 ");
		CGPlan plan = city.CG_PLAN_DATA.CG_PLAN_LIST.get(0);
		// The file name is the interest, an underscore and the plan's creation millis, here "1_"
		// plus millis.
		assertTrue(new File(city.CG_PLAN_MY_PATH + "1_" + plan.currentTimeMillis + ".xml").exists());

		plan = reload(0);
		assertEquals("三日游", plan.name);
		assertEquals(2.5f, plan.days, 0);
		assertEquals(1, plan.leave);
		// two model days and an empty third one, each of five sections
		assertEquals(3, plan.cgPlanDayList.size());
		assertEquals("[1, 6, 3, 4, 8]", ids(plan.cgPlanDayList.get(0)).toString());
		assertEquals(5, plan.cgPlanDayList.get(2).cgPlanSectionList.size());
		assertEquals("[]", ids(plan.cgPlanDayList.get(2)).toString());
		// The third section of day one holds the wall, with its opening-time rule, its type and
		// its SG item's coordinates.
		CGPlanItem wall = plan.cgPlanDayList.get(0).cgPlanSectionList.get(2).cgPlanItemList.get(0);
		assertEquals("高封火墙", wall.name);
		assertEquals("w(2,0)&&t(9:00,17:00)", wall.times);
		assertEquals(1, wall.type);
		assertEquals(27.1965, wall.sgItem.lat, 1e-9);

		// shortened by a day and renamed
		plan.cgPlanDayList.remove(2);
		plan.name = "两日游";
		plan.opened = true;
		// Saving by index writes the edited name, the opened flag and the shortened day list, all
		// checked after the reload.
		CGUtil.modifyCGPlan(app, city, 0);
		plan = reload(0);
		assertEquals("两日游", plan.name);
		assertTrue(plan.opened);
		assertEquals(2, plan.cgPlanDayList.size());

		// lengthened by a day
		CGPlanDay day = new CGPlanDay(3);
		day.setDefaultCGPlanSectionList();
		plan.cgPlanDayList.add(day);
		CGUtil.createCGPlanXml(app, city, plan);
		assertEquals(3, reload(0).cgPlanDayList.size());

		// a plan made from each interest has five sections on every day
		for (int interest = 1; interest <= 4; interest++) {
			CGUtil.addCGPlan(app, city, 0L, 2f, 1, 0, interest, "", "", "兴趣" + interest);
			// Each new plan is appended after the first, so the plan for interest n sits at index
			// n.
			for (CGPlanDay each : city.CG_PLAN_DATA.CG_PLAN_LIST.get(interest).cgPlanDayList) {
				assertEquals(5, each.cgPlanSectionList.size());
			}
		}
	}

	@Test
	public void namesMustDifferFromOtherPlans() {
		CGUtil.addCGPlan(app, city, 0L, 1f, 1, 0, 1, "", "", "甲");
		CGUtil.addCGPlan(app, city, 0L, 1f, 1, 0, 2, "", "", "乙");
		// Index -1 checks a new name against every plan; index 1 with "甲 " is still refused, so
		// the trailing space is trimmed before comparing; index 0 may keep its own name.
		assertFalse(CGUtil.planNameVerify(app, city, -1, "甲"));
		assertFalse(CGUtil.planNameVerify(app, city, 1, "甲 "));
		assertTrue(CGUtil.planNameVerify(app, city, 0, "甲"));
		assertTrue(CGUtil.planNameVerify(app, city, -1, "丙"));
	}

	@Test
	public void resetFollowsTheNewInterestAndDeleteRemovesThePlan() {
		CGUtil.addCGPlan(app, city, 0L, 2f, 1, 0, 1, "", "", "甲");
		List<CGPlan> plans = city.CG_PLAN_DATA.CG_PLAN_LIST;
		CGPlan plan = plans.get(0);
		plan.interest = 2;
		// Reset rebuilds the days from interest 2's model and moves the file from the "1_" name to
		// the "2_" name.
		CGUtil.resetCGPlan(app, city, 0);
		assertEquals("[2, 6, 4, 8]", ids(plan.cgPlanDayList.get(0)).toString());
		assertFalse(new File(city.CG_PLAN_MY_PATH + "1_" + plan.currentTimeMillis + ".xml").exists());
		assertTrue(new File(city.CG_PLAN_MY_PATH + "2_" + plan.currentTimeMillis + ".xml").exists());

		CGUtil.deleteCGPlan(city, 0);
		// Deletion removes the plan from the same list object and removes its file.
		assertSame(plans, city.CG_PLAN_DATA.CG_PLAN_LIST);
		assertTrue(plans.isEmpty());
		assertFalse(new File(city.CG_PLAN_MY_PATH + "2_" + plan.currentTimeMillis + ".xml").exists());
	}

	@Test
	public void checkFindsClosedAndRepeatedItems() {
		// 2024-05-13 is a Monday; the wall and the museum close on Mondays
		CGUtil.addCGPlan(app, city, 0L, 2f, 1, 0, 1, "2024_05_14", "2024_05_13", "甲");
		CGPlan plan = city.CG_PLAN_DATA.CG_PLAN_LIST.get(0);
		CGPlanDay second = plan.cgPlanDayList.get(1);
		// A second-day item is built on the first day's first SG item, its times and name read
		// from the database, which is closed right after.
		CGPlanItem again = new CGPlanItem(2, "", 1, 1, 0, "1");
		again.sgItem = plan.cgPlanDayList.get(0).sgItemList.get(0);
		again.setTimesAndName(CGData.CGSGData.openDatabase(app, city));
		CGData.CGSGData.closeDatabase();
		second.cgPlanSectionList.get(0).cgPlanItemList.add(again);
		CGUtil.modifyCGPlan(app, city, plan);

		// The plan is posted to the service for checking, and checkCGPlanDayList then sets each
		// item's error text from the answer.
		PlanUtil.postMyPlan2Check(city.CG_PLAN_MY_PATH, plan.interest, plan.currentTimeMillis);
		plan.checkCGPlanDayList(city, app);
		List<CGPlanItem> afternoon = plan.cgPlanDayList.get(0).cgPlanSectionList.get(2).cgPlanItemList;
		assertEquals("高封火墙 此时不开放:1", afternoon.get(0).errorDescription);
		assertEquals("洪江博物馆 此时不开放:1", afternoon.get(1).errorDescription);
		assertNull(plan.cgPlanDayList.get(0).cgPlanSectionList.get(0).cgPlanItemList.get(0).errorDescription);
		assertEquals("古商城门楼 已经安排过:2", again.errorDescription);
		// The repeated item is reported but stays in the plan, so the second day counts six items.
		assertEquals(6, ids(second).size());
	}

	@Test
	public void unreachableServiceLeavesThePlanUnchecked() {
		CGUtil.addCGPlan(app, city, 0L, 2f, 1, 0, 1, "2024_05_14", "2024_05_13", "甲");
		CGPlan plan = city.CG_PLAN_DATA.CG_PLAN_LIST.get(0);
		// With the server stopped before the post, no answer file is written and every error text
		// stays null.
		server.stop();
		PlanUtil.postMyPlan2Check(city.CG_PLAN_MY_PATH, plan.interest, plan.currentTimeMillis);
		assertFalse(new File(city.CG_PLAN_MY_PATH + "1_" + plan.currentTimeMillis).exists());
		plan.checkCGPlanDayList(city, app);
		assertNull(plan.cgPlanDayList.get(0).cgPlanSectionList.get(2).cgPlanItemList.get(0).errorDescription);
	}
}
