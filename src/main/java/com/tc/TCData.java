package com.tc;

import com.tc.sg.StaticMapData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Settings and screen facts shared by every screen, filled in by the start screen.
 */
public class TCData {
	/**
	 * 2x assets are used when the shorter screen side is over 320 px.
	 */
	public static boolean USE_2X;
	/**
	 * Set by the start screen; zero until then.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static boolean GOOGLE_MAP_USEABLE;

	/**
	 * City and guide data live on external storage, each folder ending in "/".
	 */
	public static String CG_ROOT = TCUtil.getSDPath() + "TouchChina/CG/";
	/**
	 * Built when the class loads, from the storage path at that moment.
	 */
	public static String SG_ROOT = TCUtil.getSDPath() + "TouchChina/SG/";

	/**
	 * Base address of the guide web service: device sign-in, ratings, the plan check and Weibo.
	 */
	public static String SERVER_URL = "http://service.plancheck.example/";

	/**
	 * Asset path of the map marker for a POI type, at the density in use.
	 */
	public static String getPoiIcon(String type) {
		// Both formats take the type as their only argument.
		return String.format(USE_2X ? StaticMapData.POI_NAME_FORMAT_2X
				: StaticMapData.POI_NAME_FORMAT_1X, type);
	}

	/**
	 * Serializable so it can travel as an intent extra; the list is an ArrayList for the same
	 * reason.
	 */
	public static class TCAlbumData implements Serializable {
		public String name;
		/**
		 * Image paths exactly as the data names them.
		 */
		public ArrayList<String> album;
	}

	public static class TCSGTrafficData implements Serializable {
		public double lat;
		public double lon;
		public String address;
		public String subway;
		public String bus;
		public String siteName;
		/**
		 * Never null unless a caller replaces it.
		 */
		public Taxi taxi = new Taxi();

		public static class Taxi implements Serializable {
			/**
			 * A local file path of the page shown to the taxi driver.
			 */
			public String url;
			public String destination;
			public String telephone;
		}
	}
}
