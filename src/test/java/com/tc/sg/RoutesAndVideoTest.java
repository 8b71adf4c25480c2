/*
 * Checks the route chooser and the intro video screen for guide 101. A saved route index beyond
 * the list falls back to the first route, and a chosen route is saved and its description shown.
 * The video leads to the route chooser whether it ends or fails.
 */
package com.tc.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;
import android.widget.VideoView;

import com.tc.host.Host;
import com.tc.sg.hongjiang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoutesAndVideoTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void routesScreenSavesTheChosenRoute() {
		Host.openGuide(app);
		// an index kept from a longer route list falls back to the first route
		SGSettings.putRouteIndex(app, 101, 2);
		SGRoutesActivity routes = Robolectric.buildActivity(SGRoutesActivity.class,
				new Intent(app, SGRoutesActivity.class).putExtra("sg_id", 101)).setup().get();
		TextView description = (TextView) routes.findViewById(R.id.descriptionText);
		assertEquals("从门楼到高封火墙，约一小时。", description.getText().toString());
		// The view with id 1 picks route index 1; the choice is saved at once, and its description
		// replaces the first one.
		routes.findViewById(1).performClick();
		assertEquals(1, SGSettings.getRouteIndex(app, 101));
		assertEquals("门楼和荷花池，约半小时。", description.getText().toString());
		// Go starts the map and finishes the chooser.
		routes.findViewById(R.id.goButton).performClick();
		assertEquals(SGMapActivity.class.getName(), shadowOf(routes).getNextStartedActivity()
				.getComponent().getClassName());
		assertTrue(routes.isFinishing());
	}

	/**
	 * Loads guide 101 and builds the video screen with its sg_id and a video path extra. The tests
	 * then call the player's listeners directly instead of playing the file.
	 */
	private SGVideoActivity openVideo() {
		Host.openGuide(app);
		Intent intent = new Intent(app, SGVideoActivity.class).putExtra("sg_id", 101).putExtra(
				SGVideoActivity.KEY_VIDEO_PATH, "/sdcard/TouchChina/SG/101/media/vid.mp4");
		return Robolectric.buildActivity(SGVideoActivity.class, intent).setup().get();
	}

	@Test
	public void videoLeavesForTheRoutesScreen() {
		SGVideoActivity video = openVideo();
		VideoView view = (VideoView) video.findViewById(R.id.videoView);
		// Completion is simulated by calling the registered listener, which must start the route
		// chooser and finish the video screen.
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		assertEquals(SGRoutesActivity.class.getName(), shadowOf(video).getNextStartedActivity()
				.getComponent().getClassName());
		assertTrue(video.isFinishing());
	}

	@Test
	public void videoThatFailsLeavesOnce() {
		SGVideoActivity video = openVideo();
		VideoView view = (VideoView) video.findViewById(R.id.videoView);
		// handled, so the player does not also report the end of the video
		assertTrue(shadowOf(view).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertEquals(SGRoutesActivity.class.getName(), shadowOf(video).getNextStartedActivity()
				.getComponent().getClassName());
	}
}
