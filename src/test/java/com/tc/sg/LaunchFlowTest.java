/*
 * Walks the app from its launcher through the data install, city home, guide start, intro video
 * and route choice to the drawn map. It also checks how the launcher treats an install that is
 * current and one that is older. Native graphics mode lets the map's drawn pixels be read back.
 * The server from Host.start runs during each test, and next() moves along the chain by building
 * each screen from the intent the previous one started.
 */
package com.tc.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.tc.TCData;
import com.tc.cg.CGStartActivity;
import com.tc.cg.CGUpdateActivity;
import com.tc.host.Host;
import com.tc.sg.hongjiang.R;
import com.tc.standin.GuideServer;

import java.io.File;
import java.io.FileWriter;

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

	/**
	 * Takes the next intent started by the given screen and checks that it names the expected
	 * class. It then builds that screen from the same intent, so the extras pass along unchanged.
	 */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	@Test
	public void launcherInstallsTheDataAndOpensTheGuide() {
		SGTCStartActivity launcher = Robolectric.buildActivity(SGTCStartActivity.class).setup().get();
		// Accepting the download finishes the launcher, starts SGService and opens the update
		// screen.
		launcher.findViewById(R.id.update_ok).performClick();
		assertTrue(launcher.isFinishing());
		assertEquals(SGService.class.getName(), shadowOf(launcher).getNextStartedService()
				.getComponent().getClassName());

		CGUpdateActivity update = next(launcher, CGUpdateActivity.class);
		// Draining the main looper lets the install finish; after that, the guide's content file
		// and the city's cover image must be on storage.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(TCData.SG_ROOT + "101/content.xml").exists());
		assertTrue(new File(TCData.CG_ROOT + "1/cover@2x.jpg").exists());

		CGStartActivity city = next(update, CGStartActivity.class);
		city.findViewById(R.id.guideRadioButton).performClick();
		SGStartActivity start = next(city, SGStartActivity.class);
		// The guide data loads on the main looper, so the looper is drained before the guide's
		// name is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("古商城", start.SG_DATA.SG_NAME);
		// The intro video alone; leaving it opens the route chooser, since there are two routes.
		SGVideoActivity video = next(start, SGVideoActivity.class);
		assertNull(shadowOf(start).getNextStartedActivity());
		video.findViewById(R.id.crossImageButton).performClick();
		SGRoutesActivity routes = next(video, SGRoutesActivity.class);
		routes.findViewById(R.id.goButton).performClick();
		SGMapActivity map = next(routes, SGMapActivity.class);
		assertEquals("古商城", ((android.widget.TextView) map.findViewById(R.id.titleText)).getText());
		// The map draws its tiles, read from the installed guide.
		ImageMapView view = (ImageMapView) map.findViewById(R.id.imageMap);
		Host.showSurface(view, view.getWidth(), view.getHeight());
		// The surface is sized to the view and then read back; a drawn tile leaves the corner
		// pixel something other than light grey.
		assertNotEquals(Color.LTGRAY, Host.surfaceImage(view).getPixel(5, 5));
	}

	@Test
	public void launcherOpensACurrentInstallAndOffersAnOlderOneAnUpdate() throws Exception {
		// Installs the city data first, so the launcher finds an install that is current.
		Host.installCity();
		SGTCStartActivity again = Robolectric.buildActivity(SGTCStartActivity.class).setup().get();
		// the city home that the install opened, then the one that the second start opens
		next(again, CGStartActivity.class);
		next(again, CGStartActivity.class);
		assertTrue(again.isFinishing());

		// An older install: its update may be cancelled, going on to the city home.
		try (FileWriter older = new FileWriter(TCData.CG_ROOT + "1/content.xml")) {
			// Rewriting the city's content with an earlier time attribute makes the install count
			// as older.
			older.write("<cg><city id=\"1\" time=\"20200101\" /></cg>");
		}
		SGTCStartActivity launcher = Robolectric.buildActivity(SGTCStartActivity.class).setup().get();
		// An older install opens nothing at first and waits on the update offer.
		assertNull(shadowOf(launcher).getNextStartedActivity());
		launcher.findViewById(R.id.update_cancel).performClick();
		AlertDialog cancel = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否取消下载？", shadowOf(cancel).getMessage());
		// Confirming the cancel drops the update; once the looper is drained, the city home opens.
		cancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		next(launcher, CGStartActivity.class);
	}
}
