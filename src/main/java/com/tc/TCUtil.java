/*
 * Static helpers shared by the screens: opening streams, bitmaps and drawables from assets, web
 * addresses or files, map marker drawables, distance maths, and small wrappers for dialogs,
 * toasts, the dialler, location, connectivity and the keyboard. getBitmap and both getDrawable
 * methods go through getFileInputStream, so the same path forms work for all of them. The only
 * mutable state is the map of unpacking flags behind isUnZipInterrapted, kept for the life of the
 * process.
 */
package com.tc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.tc.sg.SGUtil;
import com.tc.sg.hongjiang.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TCUtil {
	private static final String TAG = TCUtil.class.getSimpleName();
	private static final String ASSET_PATH = "file:///android_asset/";
	private static final double EARTH_RADIUS = 6371000;
	/**
	 * Keyed by kind followed by id, e.g. "cg" and 3 give "cg3"; only isUnZipInterrapted reads or
	 * writes it.
	 */
	private static final Map<String, Boolean> UNZIP_INTERRUPTED = new HashMap<String, Boolean>();

	/**
	 * Change of base, e.g. 8 gives 3; Math.log makes 0 give negative infinity and a negative value
	 * NaN.
	 */
	public static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}

	/**
	 * Opens an asset ("file:///android_asset/..."), an http(s) address or a file path; null when
	 * it cannot be opened.
	 */
	public static InputStream getFileInputStream(Context context, String path) {
		try {
			if (path.startsWith(ASSET_PATH)) {
				return context.getAssets().open(path.substring(ASSET_PATH.length()));
			} else if (path.startsWith("http://") || path.startsWith("https://")) {
				return new URL(path).openStream();
			}
			return new FileInputStream(path.startsWith("file://") ? path.substring(7) : path);
		} catch (IOException e) {
			Log.e(TAG, "getFileInputStream " + path, e);
			return null;
		}
	}

	public static void recycleBitmap(Bitmap bitmap) {
		// The checks let callers pass null or an already recycled bitmap without error.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Null when the path is empty or the image cannot be read.
	 */
	public static Bitmap getBitmap(Context context, String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		InputStream in = getFileInputStream(context, path);
		if (in == null) {
			return null;
		}
		// The stream is closed even when decoding throws; decodeStream returns null for data it
		// cannot decode, so null also covers a bad image.
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public static Drawable getDrawable(Context context, String path) {
		Bitmap bitmap = getBitmap(context, path);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Map marker number index: 0 is the plain marker, any other index the marker with that number
	 * drawn on it.
	 */
	public static Drawable getDrawable(Context context, int index) {
		Bitmap marker = getBitmap(context, ASSET_PATH + "poi/poi_normal"
				+ (TCData.USE_2X ? "@2x.png" : ".png"));
		// An index of 0 or below keeps the plain marker; otherwise the plain bitmap is recycled
		// once the numbered one is built from it, and only the numbered one goes into the
		// drawable.
		if (index > 0) {
			Bitmap numbered = SGUtil.getNumberIcon(marker, index);
			recycleBitmap(marker);
			marker = numbered;
		}
		return new BitmapDrawable(context.getResources(), marker);
	}

	/**
	 * Sets the bounds so that the bottom centre of the drawable sits at (x, y).
	 */
	public static Drawable boundCenterBottom(Drawable drawable, int x, int y) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// The right edge is x + width - width / 2 so odd widths keep their full size: width 15 at
		// x 100 gives 93 to 108.
		drawable.setBounds(x - width / 2, y - height, x + width - width / 2, y);
		return drawable;
	}

	public static void finishActivity(Activity activity) {
		activity.finish();
	}

	public static LayoutInflater getLayoutInflater(Context context) {
		return LayoutInflater.from(context);
	}

	public static void showTip(Context context, int stringResId) {
		Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a file path, an asset or a web address in the WebView.
	 */
	public static void loadUrl(Context context, WebView webView, String url) {
		webView.loadUrl(url.startsWith("/") ? "file://" + url : url);
	}

	/**
	 * The analytics service is not part of this app; events go to the log.
	 */
	public static void flurryLog(String event, String value) {
		Log.i("flurry", event + ": " + value);
	}

	/**
	 * Opens the dialler with the number filled in.
	 */
	public static void call(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static boolean googMapEnable() {
		try {
			// True only when the maps library class can be loaded.
			Class.forName("com.google.android.maps.MapActivity");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * Free space on external storage in MB.
	 */
	public static long getSdCardFree() {
		// Bytes to MB with integer division, so 1.5 MB reports 1.
		return new File(getSDPath()).getUsableSpace() / (1024 * 1024);
	}

	public static AlertDialog createPositiveDialog(Context context, String message,
			DialogInterface.OnClickListener onOk) {
		return new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.dialog_comfirm, onOk)
				.setNegativeButton(R.string.dialog_cancel, null).create();
	}

	public static String getSDPath() {
		return SGUtil.getSDPath();
	}

	public static boolean fileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * Records whether unpacking the data of this kind and id was interrupted, and returns the state
	 * recorded before.
	 */
	public static boolean isUnZipInterrapted(String kind, int id, boolean interrupted) {
		// put returns the previous value, so the first call for a key returns false; ("cg", 3,
		// true) then ("cg", 3, false) returns false, then true.
		Boolean before = UNZIP_INTERRUPTED.put(kind + id, interrupted);
		return before != null && before;
	}

	/**
	 * The newest last known fix of the enabled providers, or null.
	 */
	public static Location getBestLocation(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			// Only a strictly newer fix replaces the best, so on equal times the provider listed
			// first wins.
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	public static String getBestProvider(LocationManager locationManager) {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		String provider = locationManager.getBestProvider(criteria, true);
		// Falls back to the GPS provider name when no enabled provider meets the criteria.
		return provider != null ? provider : LocationManager.GPS_PROVIDER;
	}

	/**
	 * Great-circle distance in metres.
	 */
	public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		// Haversine formula: a is the square of half the chord between the points; one degree of
		// latitude gives about 111195 m.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}

	/**
	 * Metres below 1 km, else kilometres with one decimal: "850m", "2.3km".
	 */
	public static String getDistance(double distance) {
		// The 1000 test runs before rounding, so 849.6 gives "850m", 999.6 gives "1000m" and 2345
		// gives "2.3km"; String.format uses the default locale's decimal mark.
		return distance < 1000 ? Math.round(distance) + "m" : String.format("%.1fkm",
				distance / 1000);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The corner radius is an eighth of the shorter side: 80 by 60 gives 7.5 px.
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rectangle was drawn, so the
		// corners stay transparent; the input bitmap is not recycled.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static boolean isNetAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo returns null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * Offers the network settings or a way out.
	 */
	public static void showNetErrorDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle(R.string.util_net_error)
				.setMessage(R.string.util_net_config)
				.setPositiveButton(R.string.util_net_button_config,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The negative button has no listener, so it only closes the
								// dialog.
								context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							}
						}).setNegativeButton(R.string.util_net_button_exit, null).show();
	}

	public static void hideSoftKeyBroads(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With nothing focused there is no window token, so there is no keyboard to hide.
		if (focus != null) {
			InputMethodManager manager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static Date getDateAfter(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar carries over month and year ends: 30 January plus 3 days gives 2 February;
		// negative days go back.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}
}
