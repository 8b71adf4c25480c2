package com.tc.host;

import android.content.Context;
import android.provider.Settings;

import com.tc.TCData;
import com.tc.standin.GuideServer;

import java.io.IOException;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of a run under Robolectric: what a device and its network would give the app.
 */
public class Host {
	/**
	 * Starts the guide-service stand-in and points the app at it, gives the device an id, and
	 * lets the media player play.
	 */
	public static GuideServer start(Context context) throws IOException {
		GuideServer server = GuideServer.start();
		TCData.SERVER_URL = server.url();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID,
				"0123456789abcdef");
		knowMedia();
		return server;
	}

	/**
	 * Robolectric's player knows no file by itself: every clip plays for two seconds.
	 */
	public static void knowMedia() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}
}
