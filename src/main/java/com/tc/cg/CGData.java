package com.tc.cg;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One city: its info from cg_info.xml, the folders of its data, and its plan data.
 */
public class CGData {
	private static final String TAG = CGData.class.getSimpleName();
	private static final String INFO_ASSET = "cg_info.xml";

	public int CG_ID;
	public String CG_NAME;
	/**
	 * Default map centre of the city, in degrees.
	 */
	public double CG_LAT;
	public double CG_LON;

	/**
	 * Folders of the city data; each ends in "/". CG_DATA_BASE_PATH is relative to external
	 * storage.
	 */
	public String CG_PATH;
	public String CG_PLAN_PATH;
	public String CG_PLAN_MY_PATH;
	public String CG_PLAN_MODEL_PATH;
	public String CG_COVER_PATH;
	public String CG_DATA_BASE_PATH;

	/**
	 * Exchange rates of the city's currency converter: units of each currency per yuan.
	 */
	public Map<String, Float> RATE_DATA;

	/**
	 * Loads the exchange rates listed in cg_info.xml.
	 */
	public void setRateData(Context context) {
		RATE_DATA = new HashMap<String, Float>();
		readInfo(context, this, "rate");
	}

	/**
	 * Reads every element of cg_info.xml with the given name into data: the city, or its rates.
	 */
	private static void readInfo(Context context, CGData data, String tag) {
		try {
			InputStream in = context.getAssets().open(INFO_ASSET);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
					.next()) {
				if (event != XmlPullParser.START_TAG || !tag.equals(parser.getName())) {
					continue;
				}
				if ("city".equals(tag)) {
					data.CG_ID = Integer.parseInt(parser.getAttributeValue(null, "id"));
					data.CG_NAME = parser.getAttributeValue(null, "name");
					data.CG_LAT = Double.parseDouble(parser.getAttributeValue(null, "lat"));
					data.CG_LON = Double.parseDouble(parser.getAttributeValue(null, "lon"));
				} else {
					data.RATE_DATA.put(parser.getAttributeValue(null, "currency"),
							Float.parseFloat(parser.getAttributeValue(null, "value")));
				}
			}
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "readInfo " + tag, e);
		} catch (XmlPullParserException e) {
			Log.e(TAG, "readInfo " + tag, e);
		}
	}

	public static class CGInfoData {
		public static class CGInfoParaser {
			/**
			 * Fills the city's id, name and map centre from cg_info.xml in the assets.
			 */
			public static void parse(Context context, CGData data) {
				readInfo(context, data, "city");
			}
		}
	}
}
