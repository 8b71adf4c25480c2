/*
 * Checks the parsers against guide 101 as bundled in the app's assets. It covers the guide opened
 * through Host, a content file edited and written to app storage, and the "more" list read at each
 * image density. The assertions pin the parsed names, type list, POI order, audio, routes,
 * collection entries and traffic data, so a change in a parser or in the bundled files shows up
 * here.
 */
package com.tc.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tc.TCData;
import com.tc.host.Host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideDataTest {
	/**
	 * Asset URL of the guide's folder, with its trailing slash; the parsed audio, page and traffic
	 * URLs are expected to be this prefix plus the relative path.
	 */
	static final String GUIDE = "file:///android_asset/TouchChina/SG/101/";

	@Test
	public void bundledGuideParses() {
		SGData data = Host.openGuide(RuntimeEnvironment.getApplication());

		assertEquals("古商城", data.SG_NAME);
		List<String> types = new ArrayList<String>();
		for (SGData.SiteType type : data.SITE_TYPES) {
			types.add(type.type + "=" + type.name);
		}
		assertEquals("[attract=景点, info=游客中心, restroom=厕所, restaurant=餐厅]", types.toString());

		SGData.SiteData site = data.SITE_DATA;
		assertEquals(1, site.mapData.maxLevel);
		List<SGData.PoiData.PoiPoint> points = site.mapData.poiData.poiPoints;
		assertEquals(6, points.size());
		// POI points must come back in ascending map y, so each point's y is compared with the one
		// before it; equal values pass.
		for (int i = 1; i < points.size(); i++) {
			assertTrue(points.get(i - 1).mapPoint.y <= points.get(i).mapPoint.y);
		}
		assertEquals(2, SGUtil.getPoiPoint(data, 1).audios.size());
		assertEquals(GUIDE + "audio/poi_1_b.mp3", SGUtil.getPoiPoint(data, 1).audios.get(1).url);

		assertEquals(2, site.routeData.routes.size());
		assertEquals("古商城门楼", site.routeData.routes.get(0).contents.get(0).contentArray[0]);

		List<SGData.SiteData.CollectionData.Item> items = site.collectionData.items;
		assertEquals(4, items.size());
		assertEquals("photos://", items.get(0).url);
		assertEquals("7张照片", items.get(0).description);
		assertEquals("file:///android_asset/icon/list_photos@2x.png", items.get(0).icon);
		assertEquals(7, site.ALBUM_DATA.album.size());
		assertEquals("html://" + GUIDE + "history.html", items.get(1).url);
		assertEquals("traffic://" + GUIDE + "trafficinfo/traffic.html", items.get(3).url);

		assertEquals(GUIDE + "taxi.html", site.TRAFFIC_DATA.taxi.url);
		assertEquals("古商城南门", site.TRAFFIC_DATA.taxi.destination);
		assertEquals("古商城", site.TRAFFIC_DATA.siteName);
		assertEquals("", site.TRAFFIC_DATA.subway);
		assertEquals(27.2, site.TRAFFIC_DATA.lat, 1e-9);
	}

	@Test
	public void anEmptyAlbumFirstKeepsThePointsOtherFields() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// The bundled content is edited as text. The lazy, dot-all pattern removes each audio
		// element separately, even across lines, and an empty album is put first inside the point
		// at 1000, 1500.
		String xml = new String(app.getAssets().open("TouchChina/SG/101/content.xml").readAllBytes(),
				StandardCharsets.UTF_8).replaceAll("(?s)<audio .*?</audio>", "").replace(
				"<point x=\"1000\" y=\"1500\">", "<point x=\"1000\" y=\"1500\"><album/>");
		File dir = new File(app.getFilesDir(), "guide");
		dir.mkdirs();
		Files.write(new File(dir, "content.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		SGData data = new SGData();
		// The parser reads the guide folder from SG_PATH, given here with its trailing slash, and
		// is handed an empty type list rather than null.
		data.SG_PATH = dir.getPath() + "/";
		data.SITE_TYPES = new ArrayList<SGData.SiteType>();
		SGData.SiteData.SiteDataParaser.parse(app, data);
		// The empty album must not cost the point its other fields; POI 3's title is the one
		// checked.
		assertEquals("高封火墙", SGUtil.getPoiPoint(data, 3).title);
	}

	@Test
	public void moreListResolvesAssetsAtTheDensityInUse() {
		// USE_2X is a static flag that the parse reads, so it is set before each parse. With it
		// off, icons keep their plain file name; with it on, they resolve to the @2x file.
		TCData.USE_2X = false;
		SGData.MoreData more = SGMoreDataParaser.parse(RuntimeEnvironment.getApplication());
		assertEquals(2, more.getMoreItems().size());
		assertEquals("file:///android_asset/more/about.png", more.getMoreItems().get(0).icon);
		assertEquals("file:///android_asset/more/about.html", more.getMoreItems().get(0).url);
		TCData.USE_2X = true;
		more = SGMoreDataParaser.parse(RuntimeEnvironment.getApplication());
		assertEquals("file:///android_asset/more/app@2x.png", more.getMoreItems().get(1).icon);
	}
}
