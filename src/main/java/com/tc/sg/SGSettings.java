/*
 * Static helpers that read and write per-site preferences. Each call opens the SharedPreferences
 * file named "sg_settings" followed by the site id, so site 7 uses "sg_settings7" and sites never
 * share values. The file stores the selected route index, the zoom-button and POI-type show flags,
 * and a list of commented POI ids. Writes use commit, which saves synchronously before returning.
 */
package com.tc.sg;

import android.content.Context;
import android.content.SharedPreferences;

public class SGSettings
{
	public static final String SETTINGS_NAME = "sg_settings";
	public static final String KEY_ROUTE_INDEX = "route_index";
	public static final String KEY_COMMENTED_POI = "commented_poi";
	public static final String KEY_ZOOM_BUTTON_SHOW = "zoom_button_show";

	public static void putRouteIndex(Context context, int SG_ID, int index)
	{
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME + SG_ID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(KEY_ROUTE_INDEX, index);
		editor.commit();
	}

	/**
	 * Appends ":" and the id to the stored string; adding 5 and then 12 to an empty value gives
	 * ":5:12". An id that is added twice is appended twice.
	 */
	public static void putCommentedPoi(Context context, int SG_ID, int poiID)
	{
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME + SG_ID, Context.MODE_PRIVATE);
		String value = settings.getString(KEY_COMMENTED_POI, "");
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_COMMENTED_POI, value + ":" + poiID);
		editor.commit();
	}

	public static boolean hasCommentedPoi(Context context, int SG_ID, int poiID)
	{
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME + SG_ID, Context.MODE_PRIVATE);
		String value = settings.getString(KEY_COMMENTED_POI, "");
		if (value.length() > 0)
		{
			// Splitting ":5:12" gives "", "5" and "12"; ids are compared as whole strings, so 1
			// does not match 12.
			String[] values = value.split(":");
			for (int i = 0; i < values.length; i++)
			{
				if (String.valueOf(poiID).equals(values[i]))
				{
					return true;
				}
			}
			return false;
		} else
		{
			return false;
		}
	}

	public static int getRouteIndex(Context context, int SG_ID)
	{
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME + SG_ID, Context.MODE_PRIVATE);
		// Returns 0 when no route has been saved yet, so callers fall back to the first route.
		return settings.getInt(KEY_ROUTE_INDEX, 0);
	}

	public static void putPoiShow(Context context, int SG_ID, String typeName, boolean isShow)
	{
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME + SG_ID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The type name itself is the key, so each POI type gets its own boolean entry in this
		// file.
		editor.putBoolean(typeName, isShow);
		editor.commit();
	}

	public static boolean getPoiShow(Context context, int SG_ID, String typeName)
	{
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME + SG_ID, Context.MODE_PRIVATE);
		// Defaults to true: every POI type is shown until it is turned off.
		return settings.getBoolean(typeName, true);
	}

	public static void putZoomButtonShow(Context context, int SG_ID, boolean isShow)
	{
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME + SG_ID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_ZOOM_BUTTON_SHOW, isShow);
		editor.commit();
	}

	public static boolean getZoomButtonShow(Context context, int SG_ID)
	{
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME + SG_ID, Context.MODE_PRIVATE);
		return settings.getBoolean(KEY_ZOOM_BUTTON_SHOW, true);
	}
}
