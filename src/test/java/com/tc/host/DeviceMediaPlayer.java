package com.tc.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Host support (robolectric.properties): on a device, asking a player that has no clip yet for its
 * duration logs an error and answers 0; Robolectric's player fails instead.
 */
@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {
	@Implementation
	@Override
	protected int getDuration() {
		// No media info means no clip has been set. This answers 0 as a device does instead of
		// failing.
		return getMediaInfo() == null ? 0 : super.getDuration();
	}
}
