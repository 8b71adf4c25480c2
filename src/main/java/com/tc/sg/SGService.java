package com.tc.sg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The guide's background service: it keeps the process alive while a guide is open and holds the
 * audio-support probe result for the whole process. The exit dialog stops it.
 */
public class SGService extends Service {
	/**
	 * Static, so both values last for the process. hasSetIsAudioSupport tells whether
	 * isAudioSupport holds a result yet.
	 */
	public static boolean isAudioSupport;
	public static boolean hasSetIsAudioSupport;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
