// STAND-IN for the Baidu map SDK 1.x (com.baidu.mapapi), which is not available: only the members
// the app calls. The map renderer and the route-search server are not rebuilt.
package com.baidu.mapapi;

import android.content.Context;

/**
 * The SDK's engine; the stand-in only keeps whether it runs.
 */
public class BMapManager {
	private boolean started;

	public BMapManager(Context context) {
	}

	public boolean start() {
		started = true;
		return started;
	}

	public boolean stop() {
		started = false;
		return true;
	}
}
