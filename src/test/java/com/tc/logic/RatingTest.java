package com.tc.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.tc.host.Host;
import com.tc.standin.GuideServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void marksAreCountedAndAveragedPerPoi() throws Exception {
		GuideServer server = Host.start(context);
		try {
			// A POI with no comments yet counts zero marks.
			assertEquals(0, CGMarkData.cgMark(context, "android_SG_101", "spot", 1).markCount);
			CGCommentData first = CGCommentData.cgComment(context, "android_SG_101", "spot", 1, 8, "");
			assertEquals("OK", first.status);
			assertEquals(1, first.markCount);
			CGCommentData second = CGCommentData.cgComment(context, "android_SG_101", "spot", 1, 5, "");
			assertEquals(2, second.markCount);
			// The marks 8 and 5 average to (8 + 5) / 2 = 6.5.
			assertEquals(6.5f, second.avgerageMark, 1e-6);
			CGMarkData mark = CGMarkData.cgMark(context, "android_SG_101", "spot", 1);
			assertEquals(2, mark.markCount);
			assertEquals(6.5f, mark.avgerageMark, 1e-6);
			// Marks on POI 1 do not count toward POI 2.
			assertEquals(0, CGMarkData.cgMark(context, "android_SG_101", "spot", 2).markCount);
		} finally {
			server.stop();
		}
	}

	@Test
	public void unreachableServiceGivesNull() throws Exception {
		// Starting and stopping the server leaves the app pointed at an address where nothing
		// answers.
		Host.start(context).stop();
		assertNull(CGMarkData.cgMark(context, "android_SG_101", "spot", 1));
		assertNull(CGCommentData.cgComment(context, "android_SG_101", "spot", 1, 8, ""));
	}
}
