package com.tc.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.tc.TCData;
import com.tc.TCUtil;
import com.tc.cg.CGData;
import com.tc.cg.CGUpdateActivity;
import com.tc.sg.ImageMapView;
import com.tc.sg.SGData;
import com.tc.sg.SGDataManager;
import com.tc.sg.SGMoreDataParaser;
import com.tc.sg.SGTCStartActivity;
import com.tc.sg.hongjiang.R;
import com.tc.standin.GuideServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of a run under Robolectric: what a device and its network would give the app.
 */
public class Host {
	/**
	 * Starts the guide-service stand-in and points the app at it, gives the device an id, and
	 * lets the media player play. Each test has its own external storage, as a new app process
	 * would have its own settings, so the data folders are set again.
	 */
	public static GuideServer start(Context context) throws IOException {
		// Each test has its own external storage, so the data roots are set again before anything
		// reads them.
		TCData.CG_ROOT = TCUtil.getSDPath() + "TouchChina/CG/";
		TCData.SG_ROOT = TCUtil.getSDPath() + "TouchChina/SG/";
		GuideServer server = GuideServer.start();
		TCData.SERVER_URL = server.url();
		// A fixed device id makes every run send the same id.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID,
				"0123456789abcdef");
		knowMedia();
		// Background work runs at once, so that a test or the start can follow it step by step.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return server;
	}

	/**
	 * Parses the bundled guide and registers it, as SGStartActivity does, so that a guide screen
	 * can be opened from its own intent with sg_id 101.
	 */
	public static SGData openGuide(Context context) {
		// Set here too, so a test that opens a guide without start still has playable clips.
		knowMedia();
		TCData.USE_2X = true;
		SGData data = new SGData();
		// sg_id 101 matches the asset folder the guide is read from.
		data.SG_ID = 101;
		data.SG_APPLICATION = "android_SG_101";
		data.SG_PATH = "file:///android_asset/TouchChina/SG/101/";
		data.SITE_TYPES = new ArrayList<SGData.SiteType>();
		SGData.SiteData.SiteDataParaser.parse(context, data);
		data.MORE_DATA = SGMoreDataParaser.parse(context);
		SGDataManager.addSGData(data);
		return data;
	}

	/**
	 * Installs the bundled data from the launcher, as a user's OK on its prompt does, and returns
	 * the city the launcher registered.
	 */
	public static CGData installCity() {
		SGTCStartActivity launcher = Robolectric.buildActivity(SGTCStartActivity.class).setup().get();
		// The OK click starts CGUpdateActivity, which is built from that intent and run to its end
		// by idling the main looper.
		launcher.findViewById(R.id.update_ok).performClick();
		Robolectric.buildActivity(CGUpdateActivity.class,
				Shadows.shadowOf(launcher).getNextStartedActivity()).setup();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return launcher.CG_DATA;
	}

	/**
	 * Sends the surface change Android sends once the map view is laid out.
	 */
	public static ImageMapView showSurface(ImageMapView map, int width, int height) {
		((ShadowSurfaceView) Shadow.extract(map)).getFakeSurfaceHolder().emitSurfaceChanged(
				PixelFormat.RGBA_8888, width, height);
		return map;
	}

	/**
	 * What the map's surface shows: the image ImageMapView draws and posts to it.
	 */
	public static Bitmap surfaceImage(ImageMapView map) {
		try {
			// Read by name through reflection: renaming the field in ImageMapView breaks this with
			// an IllegalStateException.
			Field buffer = ImageMapView.class.getDeclaredField("bufferBitmap");
			buffer.setAccessible(true);
			return (Bitmap) buffer.get(map);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A GPS fix, as the device's receiver would give it.
	 */
	public static void locate(Context context, double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Time and elapsed time are set, so the fix counts as current rather than as one from time
		// zero.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		ShadowLocationManager manager = Shadow.extract(context.getSystemService(LocationManager.class));
		// The provider is enabled first, so the app sees GPS as on when it gets the fix.
		manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		manager.simulateLocation(fix);
	}

	/**
	 * Robolectric's player knows no file by itself: every clip plays for two seconds.
	 */
	public static void knowMedia() {
		// Every clip lasts 2000 ms and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}
}
