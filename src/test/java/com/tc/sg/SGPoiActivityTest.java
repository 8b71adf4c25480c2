/*
 * Drives the point-of-interest page and the rating page of guide 101 under Robolectric, with a
 * local guide server started before each test and stopped after it. Each test builds a screen from
 * an intent carrying the guide id and a point id, then clicks views. It checks the text on screen,
 * the point data in the shared guide object, the shared audio player, or the intents the page
 * started.
 */
package com.tc.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tc.SGPhotosActivity;
import com.tc.TCData;
import com.tc.host.Host;
import com.tc.logic.CGCommentData;
import com.tc.sg.hongjiang.R;
import com.tc.standin.GuideServer;
import com.tc.weibo.WeiboActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SGPoiActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private GuideServer server;
	private SGData guide;

	@Before
	public void setUp() throws Exception {
		server = Host.start(app);
		guide = Host.openGuide(app);
		// the map creates the shared player before any POI page opens
		guide.MY_AUDIO = new PoiAudio(app, 101);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private SGPoiActivity openPoi(int id) {
		return poiScreen(id).get();
	}

	/**
	 * Returns the controller so a test can finish the lifecycle itself, as the story test does.
	 * setup() runs create, start and resume, and idling the main looper then runs whatever those
	 * steps posted, before any assertion.
	 */
	private ActivityController<SGPoiActivity> poiScreen(int id) {
		Intent intent = new Intent(app, SGPoiActivity.class).putExtra("sg_id", 101)
				.putExtra(SGPoiActivity.KEY_POI_POINT_ID, id)
				.putExtra(SGPoiActivity.POI_IS_ATTRACT, true);
		ActivityController<SGPoiActivity> screen = Robolectric.buildActivity(SGPoiActivity.class,
				intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private SGCommentActivity openComment(int id) {
		Intent intent = new Intent(app, SGCommentActivity.class).putExtra("sg_id", 101)
				.putExtra(SGCommentActivity.KEY_POI_POINT_ID, id);
		// The looper is not idled here, unlike in poiScreen, so only work done synchronously
		// during setup has landed when this returns.
		return Robolectric.buildActivity(SGCommentActivity.class, intent).setup().get();
	}

	@Test
	public void pageShowsTheServiceRatingAndThePreview() {
		// Seeds one rating of 8 for point 2 before the page opens; the page shows one rater and 4
		// stars, half the stored rate.
		CGCommentData.cgComment(app, "android_SG_101", "spot", 2, 8, "");
		SGPoiActivity poi = openPoi(2);
		assertEquals("荷花池", ((TextView) poi.findViewById(R.id.headTitleText)).getText().toString());
		assertEquals("1人评分", ((TextView) poi.findViewById(R.id.commentCountText)).getText().toString());
		assertEquals(4f, ((RatingBar) poi.findViewById(R.id.markRatingBar)).getRating(), 1e-6);
		assertNotNull(((ImageView) poi.findViewById(R.id.previewButton)).getDrawable());
	}

	@Test
	public void ratingIsSentAndTheReopenedScreenOffersARerate() {
		SGCommentActivity comment = openComment(3);
		assertEquals(View.VISIBLE, comment.findViewById(R.id.ratingBar).getVisibility());
		((RatingBar) comment.findViewById(R.id.ratingBar)).setRating(4f);
		// Sending 4 stars stores a rate of 8 for point 3, the same halving the first test sees.
		comment.findViewById(R.id.sendButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("评分成功", ((TextView) comment.findViewById(R.id.tipTitleText)).getText().toString());
		assertEquals("1人已评分", ((TextView) comment.findViewById(R.id.commentText)).getText().toString());
		assertEquals(8f, SGUtil.getPoiPoint(guide, 3).rate, 1e-6);

		// A second page for the same point finds the sent rating: its bar starts disabled, and a
		// click on send enables it for a new rating instead of sending.
		SGCommentActivity again = openComment(3);
		assertFalse(again.findViewById(R.id.ratingBar).isEnabled());
		again.findViewById(R.id.sendButton).performClick();
		assertTrue(again.findViewById(R.id.ratingBar).isEnabled());
	}

	@Test
	public void failedRatingSaysSo() {
		SGCommentActivity comment = openComment(4);
		// With the server stopped before the click, the rating request fails, and the failure tip
		// shows once the looper runs the result.
		server.stop();
		comment.findViewById(R.id.sendButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("评分失败，请稍后再试",
				((TextView) comment.findViewById(R.id.tipTitleText)).getText().toString());
	}

	@Test
	public void visitedToggleMarksThePoint() {
		SGPoiActivity poi = openPoi(1);
		assertEquals(View.VISIBLE, poi.findViewById(R.id.visitedBar).getVisibility());
		// Each click flips the visited flag of point 1 in the guide data, so two clicks return it
		// to unvisited.
		poi.findViewById(R.id.visitedImage).performClick();
		assertTrue(SGUtil.getPoiPoint(guide, 1).hasVisited);
		poi.findViewById(R.id.visitedImage).performClick();
		assertFalse(SGUtil.getPoiPoint(guide, 1).hasVisited);
	}

	@Test
	public void storyTabPlaysTheChosenClip() {
		ActivityController<SGPoiActivity> screen = poiScreen(1);
		SGPoiActivity poi = screen.get();
		poi.findViewById(R.id.storyButton).performClick();
		assertEquals(View.VISIBLE, poi.findViewById(R.id.audioLayout).getVisibility());
		ListView clips = (ListView) poi.findViewById(R.id.audio_info);
		// Point 1 carries two clips; clicking position 1 starts the second one on the player set
		// up in setUp.
		assertEquals(2, clips.getAdapter().getCount());
		clips.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(guide.MY_AUDIO.isPlaying());
		assertEquals(1, guide.MY_AUDIO.getAudioPOI().playingAudioIndex);
		// a clip that cannot be read leaves the player stopped
		SGUtil.getPoiPoint(guide, 1).audios.get(0).url = guide.SG_PATH + "audio/missing.mp3";
		clips.performItemClick(null, 0, 0);
		assertFalse(guide.MY_AUDIO.isPlaying());

		// the closed page stops listening to the player, which plays on for the map
		screen.pause().stop().destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(PoiAudio.AUDIO_BROADCAST))
				.isEmpty());
	}

	@Test
	public void weiboAndPhotosOpenWithThisPoint() {
		SGPoiActivity poi = openPoi(1);
		poi.findViewById(R.id.weiboButton).performClick();
		// getNextStartedActivity hands back intents in the order they were started, so the weibo
		// intent is read before the preview click adds the photos intent.
		Intent weibo = shadowOf(poi).getNextStartedActivity();
		assertEquals(WeiboActivity.class.getName(), weibo.getComponent().getClassName());
		assertEquals("我在古商城, 古商城门楼，推荐大家来看看！", weibo.getStringExtra("status"));
		poi.findViewById(R.id.previewButton).performClick();
		Intent photos = shadowOf(poi).getNextStartedActivity();
		assertEquals(SGPhotosActivity.class.getName(), photos.getComponent().getClassName());
		TCData.TCAlbumData album = (TCData.TCAlbumData) photos.getSerializableExtra("album_data");
		assertEquals("古商城门楼", album.name);
		assertEquals(2, album.album.size());
	}
}
