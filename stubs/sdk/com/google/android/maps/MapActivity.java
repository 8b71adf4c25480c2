// STAND-IN for the Google Maps add-on (com.google.android.maps), which is not available: only the
// members the app calls, on the plain map of the Baidu stand-in (com.baidu.mapapi), whose API
// mirrors this one. A map renderer is not rebuilt.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
