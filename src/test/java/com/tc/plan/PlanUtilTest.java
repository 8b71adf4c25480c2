/*
 * Checks PlanUtil's day labels, read from the app's resources, and its date helpers, with no
 * server.
 */
package com.tc.plan;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlanUtilTest {

	@Test
	public void num2ChineseReadsTheResources() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("第一天", PlanUtil.num2Chinese(context, 1));
		assertEquals("第十天", PlanUtil.num2Chinese(context, 10));
		assertEquals("第十五天", PlanUtil.num2Chinese(context, 15));
		assertEquals("第二十三天", PlanUtil.num2Chinese(context, 23));
		assertEquals("第三十天", PlanUtil.num2Chinese(context, 30));
		// At 120 the label switches to digits instead of numerals.
		assertEquals("第120天", PlanUtil.num2Chinese(context, 120));
	}

	@Test
	public void datesCountBothEnds() {
		// getDate counts the start as day one, so day 3 falls two days later across a month end,
		// with slashes in the output; an empty start gives an empty result.
		assertEquals("2020/02/01", PlanUtil.getDate("2020_01_30", 3));
		assertEquals("", PlanUtil.getDate("", 3));
		assertEquals(3, PlanUtil.getDays("2024_05_01", "2024_05_03"));
		assertEquals(1, PlanUtil.getDays("2024_05_01", "2024_05_01"));
		// getDays counts both ends, so equal dates give 1, and empty strings also give 1.
		assertEquals(1, PlanUtil.getDays("", ""));
	}
}
