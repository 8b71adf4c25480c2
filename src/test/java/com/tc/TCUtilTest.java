/*
 * Robolectric checks of TCUtil: great-circle distance and its text form, streams from asset URLs
 * or file paths, bitmap loading, marker bounds, and date and log arithmetic, with the missing or
 * null case next to each normal one.
 */
package com.tc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TCUtilTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void distanceIsGreatCircleMetres() {
		// one degree of latitude is about 111.2 km
		assertEquals(111195, TCUtil.getDistance(27, 109.8, 28, 109.8), 5);
		assertEquals(0, TCUtil.getDistance(27.2, 109.8, 27.2, 109.8), 1e-9);
		// Below a kilometre the text is whole metres, 850.4 giving "850m"; above it is kilometres
		// with one decimal, 2345 giving "2.3km".
		assertEquals("850m", TCUtil.getDistance(850.4));
		assertEquals("2.3km", TCUtil.getDistance(2345));
	}

	@Test
	public void streamsComeFromAssetsFilesOrNothing() throws Exception {
		InputStream asset = TCUtil.getFileInputStream(context, "file:///android_asset/sg_more_data.xml");
		assertNotNull(asset);
		asset.close();
		File file = new File(context.getFilesDir(), "page.html");
		FileWriter writer = new FileWriter(file);
		writer.write("x");
		writer.close();
		InputStream in = TCUtil.getFileInputStream(context, file.getPath());
		assertEquals('x', in.read());
		in.close();
		// A missing file and a missing asset both give null rather than an exception.
		assertNull(TCUtil.getFileInputStream(context, file.getPath() + ".missing"));
		assertNull(TCUtil.getFileInputStream(context, "file:///android_asset/missing.xml"));
	}

	@Test
	public void bitmapsAreNullWhenNothingLoads() {
		// The @2x attraction icon loads 72 pixels wide.
		assertEquals(72, TCUtil.getBitmap(context, "file:///android_asset/poi/poi_attract@2x.png").getWidth());
		assertNull(TCUtil.getBitmap(context, ""));
		assertNull(TCUtil.getBitmap(context, "file:///android_asset/poi/poi_none.png"));
		assertNull(TCUtil.getRoundedCornerBitmap(null));
		TCUtil.recycleBitmap(null);
	}

	@Test
	public void markerIsBoundAtItsBottomCentre() {
		// USE_2X is set before the drawable is fetched.
		TCData.USE_2X = true;
		Drawable marker = TCUtil.boundCenterBottom(TCUtil.getDrawable(context, 3), 0, 0);
		// The 72×76 marker anchored at (0, 0) by its bottom centre spans -36 to 36 across and -76
		// to 0 down.
		assertEquals(new Rect(-36, -76, 36, 0), marker.getBounds());
	}

	@Test
	public void dateAfterAddsWholeDays() {
		// Date takes years from 1900 and 0-based months: 30 December 2024 plus three days crosses
		// the year into 2 January 2025.
		Date date = TCUtil.getDateAfter(new Date(2024 - 1900, 11, 30), 3);
		assertEquals(new Date(2025 - 1900, 0, 2), date);
		assertEquals(3, TCUtil.log2(8), 1e-12);
	}
}
