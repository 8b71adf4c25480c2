/*
 * Drives the guide's screens under Robolectric for guide 101, with the server from Host.start
 * running during each test and stopped after it. Each screen is built with its sg_id and extras,
 * and the main looper is drained. The test then works the screen's views and reads which activity
 * was started, what was shown, or what was saved. The SGData from Host.openGuide is the object the
 * screens use, so items added here reach an open list, and switches made on a screen show in it.
 */
package com.tc.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tc.SGPhotosActivity;
import com.tc.TCData;
import com.tc.TCHtmlActivity;
import com.tc.host.Host;
import com.tc.sg.hongjiang.R;
import com.tc.standin.GuideServer;
import com.tc.weibo.WeiboActivity;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private GuideServer server;
	private SGData guide;

	@Before
	public void setUp() throws Exception {
		server = Host.start(app);
		guide = Host.openGuide(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Runs the screen through its full create, start and resume setup with sg_id 101 and the given
	 * extras, then runs work posted to the main looper so the screen is settled before it is read.
	 */
	private <T extends Activity> T open(Class<T> screen, Bundle extras) {
		Intent intent = new Intent(app, screen).putExtra("sg_id", 101).putExtras(extras);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Clicks a row the way the list's item click listener would see it, with no row view. Returns
	 * the intent that the click started; getNextStartedActivity removes that intent from the
	 * queue, so each call sees only later starts, and null means the click opened nothing.
	 */
	private static Intent clickRow(ListView list, int position) {
		list.performItemClick(null, position, position);
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	@Test
	public void guideListOpensPagesPhotosAndTraffic() {
		ListView list = (ListView) open(SGGuideActivity.class, new Bundle()).findViewById(
				R.id.guideListview);
		// Four bundled collection entries; rows 0, 1 and 3 are clicked below, and row 2 is not.
		assertEquals(4, list.getAdapter().getCount());
		Intent photos = clickRow(list, 0);
		assertEquals(SGPhotosActivity.class.getName(), photos.getComponent().getClassName());
		Intent history = clickRow(list, 1);
		assertEquals(TCHtmlActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(guide.SG_PATH + "history.html", history.getStringExtra("url"));
		assertEquals("古城历史", history.getStringExtra("title"));
		Intent traffic = clickRow(list, 3);
		assertEquals(SGTrafficActivity.class.getName(), traffic.getComponent().getClassName());
		assertEquals(guide.SG_PATH + "trafficinfo/traffic.html", traffic.getStringExtra("url"));
		// an entry of no known kind opens nothing
		SGData.SiteData.CollectionData.Item other = new SGData.SiteData.CollectionData.Item();
		other.url = guide.SG_PATH + "culture.pdf";
		guide.SITE_DATA.collectionData.items.add(other);
		// The new item lands at position 4, after the four bundled ones, because the list reads
		// the shared guide data.
		assertNull(clickRow(list, 4));
	}

	@Test
	public void htmlScreenShowsItsPage() {
		Bundle extras = new Bundle();
		extras.putString("url", guide.SG_PATH + "history.html");
		extras.putString("title", "古城历史");
		TCHtmlActivity html = open(TCHtmlActivity.class, extras);
		assertEquals("古城历史", ((TextView) html.findViewById(R.id.titleText)).getText().toString());
		assertEquals(guide.SG_PATH + "history.html",
				shadowOf((WebView) html.findViewById(R.id.contentWebView)).getLastLoadedUrl());
	}

	@Test
	public void photosShowTheAlbumAndTheChosenPhotoLarge() {
		Bundle extras = new Bundle();
		extras.putSerializable("album_data", guide.SITE_DATA.ALBUM_DATA);
		SGPhotosActivity photos = open(SGPhotosActivity.class, extras);
		assertEquals("相册", ((TextView) photos.findViewById(R.id.titleText)).getText().toString());
		Gallery gallery = (Gallery) photos.findViewById(R.id.gallery);
		assertEquals(7, gallery.getAdapter().getCount());
		ImageSwitcher switcher = (ImageSwitcher) photos.findViewById(R.id.switcher);
		// The switcher already holds a drawable after setup, so a photo is shown before any
		// gallery item is chosen.
		assertNotNull(((ImageView) switcher.getCurrentView()).getDrawable());
	}

	@Test
	public void weiboCountsWhatIsLeftAndSendsThroughTheService() {
		Bundle extras = new Bundle();
		extras.putString("status", "我在古商城");
		WeiboActivity weibo = open(WeiboActivity.class, extras);
		// The five-character status leaves 135 of 140 characters.
		assertEquals("135", ((TextView) weibo.findViewById(R.id.restCountText)).getText().toString());
		weibo.findViewById(R.id.sendButton).performClick();
		// Sending completes on the main looper, so the looper is drained before the toast and the
		// finish are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(weibo.isFinishing());

		// A second screen opens with the same status. A blank status is refused with a toast, and
		// no looper drain is needed first.
		WeiboActivity empty = open(WeiboActivity.class, extras);
		((EditText) empty.findViewById(R.id.statusEdit)).setText(" ");
		empty.findViewById(R.id.sendButton).performClick();
		assertEquals("微博内容不能为空", ShadowToast.getTextOfLatestToast());
		// With the server stopped the send fails: the failure toast shows, and the screen stays
		// open for another try.
		server.stop();
		((EditText) empty.findViewById(R.id.statusEdit)).setText("好");
		empty.findViewById(R.id.sendButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());
	}

	/**
	 * Robolectric's TabHost keeps each tab's intent without starting it; the tab is started from
	 * that intent here, as the TabHost would.
	 */
	private static <T extends Activity> T tab(SGTrafficActivity traffic, String tag, Class<T> screen) {
		Intent intent = shadowOf(shadowOf(traffic.getTabHost()).getSpecByTag(tag))
				.getContentAsIntent();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void trafficTabsShowAroundTaxiAndInfo() {
		// GOOGLE_MAP_USEABLE is static and decides which screen the around tab holds, so it is set
		// before the traffic screen is built.
		TCData.GOOGLE_MAP_USEABLE = true;
		Bundle extras = new Bundle();
		extras.putString("url", guide.SG_PATH + "trafficinfo/traffic.html");
		SGTrafficActivity traffic = open(SGTrafficActivity.class, extras);
		// The around tab is current at first; checking a radio button switches the tab host to the
		// tag that matches.
		assertEquals("around", traffic.getTabHost().getCurrentTabTag());
		((RadioButton) traffic.findViewById(R.id.taxiRadioButton)).setChecked(true);
		assertEquals("taxi", traffic.getTabHost().getCurrentTabTag());

		SGAroundActivity around = tab(traffic, "around", SGAroundActivity.class);
		assertEquals("洪江区新街1号", ((TextView) around.findViewById(R.id.addressText)).getText()
				.toString());
		// The bundled traffic data has an empty subway entry, and the subway row is hidden.
		assertEquals(View.GONE, around.findViewById(R.id.subwayLayout).getVisibility());
		// a tap on the site's marker, just above its point, shows its pop view
		com.google.android.maps.MapView map = (com.google.android.maps.MapView) around
				.findViewById(R.id.mapView);
		// GeoPoint takes microdegrees, so 27200200 is 27.2002, just north of the site's latitude
		// of 27.2.
		map.getOverlays().get(1).onTap(new com.google.android.maps.GeoPoint(27200200, 109817000),
				map);
		View pop = around.findViewById(R.id.textViewTitle);
		assertEquals("古商城", ((TextView) pop).getText().toString());
		assertEquals(View.VISIBLE, ((View) pop.getParent()).getVisibility());

		SGTaxiActivity taxi = tab(traffic, "taxi", SGTaxiActivity.class);
		assertEquals("古商城南门", ((TextView) taxi.findViewById(R.id.destinationText)).getText()
				.toString());
		taxi.findViewById(R.id.callButton).performClick();
		Intent dial = shadowOf(taxi).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The call button opens the dialer with the number filled in through ACTION_DIAL; it does
		// not place the call.
		assertEquals("tel:07457600000", dial.getDataString());

		TCHtmlActivity info = tab(traffic, "info", TCHtmlActivity.class);
		assertEquals("交通信息", ((TextView) info.findViewById(R.id.titleText)).getText().toString());
	}

	@Test
	public void withoutGoogleMapsAroundIsRefused() {
		TCData.GOOGLE_MAP_USEABLE = false;
		SGTrafficActivity traffic = open(SGTrafficActivity.class, new Bundle());
		// Without maps, the around tab's intent names the taxi screen instead.
		assertEquals(SGTaxiActivity.class.getName(), shadowOf(shadowOf(traffic.getTabHost())
				.getSpecByTag("around")).getContentAsIntent().getComponent().getClassName());
		((RadioButton) traffic.findViewById(R.id.aroundRadioButton)).setChecked(true);
		// Choosing around is undone: the taxi button is checked again, and a toast says the device
		// has no maps.
		assertTrue(((RadioButton) traffic.findViewById(R.id.taxiRadioButton)).isChecked());
		assertEquals("本机没有谷歌地图", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void taxiPageLoadsOnlyAnInstalledFile() throws Exception {
		File page = new File(app.getFilesDir(), "taxi.html");
		FileWriter writer = new FileWriter(page);
		writer.write("<p>古商城南门</p>");
		writer.close();
		TCData.TCSGTrafficData data = guide.SITE_DATA.TRAFFIC_DATA;
		Bundle extras = new Bundle();
		extras.putSerializable(SGTaxiActivity.KEY_TRAFFIC_DATA, data);
		WebView assetPage = (WebView) open(SGTaxiActivity.class, extras).findViewById(R.id.taxiWebView);
		// The bundled taxi URL points into the app's assets, not at a file on storage, and nothing
		// is loaded.
		assertNull(shadowOf(assetPage).getLastLoadedUrl());
		// The same traffic data object is changed to name the file written above, then put in
		// again before the second screen is built.
		data.taxi.url = page.getPath();
		extras.putSerializable(SGTaxiActivity.KEY_TRAFFIC_DATA, data);
		WebView filePage = (WebView) open(SGTaxiActivity.class, extras).findViewById(R.id.taxiWebView);
		assertEquals("file://" + page.getPath(), shadowOf(filePage).getLastLoadedUrl());
	}

	@Test
	public void moreListOpensItsPages() {
		ListView list = (ListView) open(SGMoreActivity.class, new Bundle()).findViewById(
				R.id.moreListview);
		// The more list parses to the same two rows as in GuideDataTest; clicking row 0 passes
		// that row's page and title as extras.
		assertEquals(2, list.getAdapter().getCount());
		Intent about = clickRow(list, 0);
		assertEquals("file:///android_asset/more/about.html", about.getStringExtra("url"));
		assertEquals("关于洪江导览", about.getStringExtra("title"));
	}

	@Test
	public void settingsSaveRouteZoomAndPoiTypes() {
		SGSettingActivity settings = open(SGSettingActivity.class, new Bundle());
		// The view with id 1 is the choice of route index 1, which is saved for guide 101 as soon
		// as it is clicked.
		settings.findViewById(1).performClick();
		assertEquals(1, SGSettings.getRouteIndex(app, 101));
		((ToggleButton) settings.findViewById(R.id.buttonToggleButton)).setChecked(false);
		assertFalse(SGSettings.getZoomButtonShow(app, 101));
		ViewGroup types = (ViewGroup) settings.findViewById(R.id.poiSettingLayout);
		// rows of attract, info, restroom, restaurant with dividers between them
		assertEquals(7, types.getChildCount());
		// Type rows sit at even child indexes 0, 2, 4 and 6, so child 2 is the second type, info.
		ViewGroup infoRow = (ViewGroup) types.getChildAt(2);
		assertEquals("游客中心", ((TextView) infoRow.getChildAt(0)).getText().toString());
		((ToggleButton) infoRow.getChildAt(1)).setChecked(false);
		// Switching the row off changes both the shared type entry and the saved per-type setting.
		assertFalse(guide.SITE_TYPES.get(1).isCheck);
		assertFalse(SGSettings.getPoiShow(app, 101, "info"));
	}
}
