/*
 * Checks MapManager on guide 101's map data: tile sizes by level, row and column, the half-size
 * values used when USE_2X is off, and the linear mapping from GPS to map points through the map's
 * two anchors.
 */
package com.tc.sg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tc.TCData;
import com.tc.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void tilesAreNamedByLevelRowAndColumn() {
		MapManager manager = new MapManager(app, Host.openGuide(app).SITE_DATA.mapData);
		// level 1 is 640 x 960: its second column is 128 px wide, its second row 448 px high;
		// level 0 is 1280 wide, so its third column is 256 px
		assertEquals(128, manager.getTile(1, 1, 0).getWidth());
		assertEquals(448, manager.getTile(1, 0, 1).getHeight());
		assertEquals(256, manager.getTile(0, 2, 3).getWidth());
	}

	@Test
	public void smallScreensUseHalfSizedMapAndTiles() {
		SGData guide = Host.openGuide(app);
		// USE_2X is read when the manager is built, so it is cleared first. The width then comes
		// out as 640, half of level 0's 1280, and the level 1 tile measures 64.
		TCData.USE_2X = false;
		MapManager manager = new MapManager(app, guide.SITE_DATA.mapData);
		assertEquals(640, manager.mapData.width);
		assertEquals(150, SGUtil.getPoiPoint(guide, 1).mapPoint.x);
		assertEquals(64, manager.getTile(1, 1, 0).getWidth());
		assertEquals(26, manager.POI_TOUCH_WEIGH);
	}

	@Test
	public void gpsMapsThroughTheAnchors() {
		MapManager manager = new MapManager(app, Host.openGuide(app).SITE_DATA.mapData);
		// The anchors put 27.2090, 109.8110 at 100, 100 and 27.1910, 109.8240 at 1180, 1820. So
		// 0.018 degrees of latitude span 1720 px, and 0.013 degrees of longitude span 1080 px.
		SGData.MapData.MapPoint topLeft = manager.toMapPoint(new SGData.MapData.GpsPoint(27.2090, 109.8110));
		assertEquals(100, topLeft.x, 1);
		assertEquals(100, topLeft.y, 1);
		SGData.MapData.MapPoint bottomRight = manager.toMapPoint(new SGData.MapData.GpsPoint(27.1910, 109.8240));
		assertEquals(1180, bottomRight.x, 1);
		assertEquals(1820, bottomRight.y, 1);
		// The map's edges bound the test, not the anchors. 27.2095, 109.8100 maps to about 17, 52
		// and is inside. 27.2110 gives y of about -91, above the map. 109.8300 gives x of about
		// 1678, past the 1280 px width.
		assertTrue(manager.gpsPointInMap(new SGData.MapData.GpsPoint(27.2095, 109.8100)));
		assertFalse(manager.gpsPointInMap(new SGData.MapData.GpsPoint(27.2110, 109.8100)));
		assertFalse(manager.gpsPointInMap(new SGData.MapData.GpsPoint(27.2000, 109.8300)));
	}
}
