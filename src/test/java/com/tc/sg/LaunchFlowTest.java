package com.tc.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tc.TCData;
import com.tc.cg.CGStartActivity;
import com.tc.cg.CGUpdateActivity;
import com.tc.host.Host;
import com.tc.sg.hongjiang.R;
import com.tc.standin.GuideServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
	private GuideServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	@Test
	public void launcherInstallsTheDataAndOpensTheGuide() {
		SGTCStartActivity launcher = Robolectric.buildActivity(SGTCStartActivity.class).setup().get();
		launcher.findViewById(R.id.update_ok).performClick();
		assertTrue(launcher.isFinishing());
		assertEquals(SGService.class.getName(), shadowOf(launcher).getNextStartedService()
				.getComponent().getClassName());

		CGUpdateActivity update = next(launcher, CGUpdateActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(TCData.SG_ROOT + "101/content.xml").exists());
		assertTrue(new File(TCData.CG_ROOT + "1/cover@2x.jpg").exists());

		CGStartActivity city = next(update, CGStartActivity.class);
		city.findViewById(R.id.guideRadioButton).performClick();
		SGStartActivity start = next(city, SGStartActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("古商城", start.SG_DATA.SG_NAME);
		// The intro video is started, and the route chooser over it, since there are two routes.
		SGRoutesActivity routes = next(start, SGRoutesActivity.class);
		next(start, SGVideoActivity.class);
		routes.findViewById(R.id.goButton).performClick();
		SGMapActivity map = next(routes, SGMapActivity.class);
		assertEquals("古商城", ((android.widget.TextView) map.findViewById(R.id.titleText)).getText());
	}
}
