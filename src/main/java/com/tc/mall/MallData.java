package com.tc.mall;

import com.tc.TCData;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of the shopping-mall guide. The mall module is not part of this app, so these holders stay
 * empty here; guide screens read them only when no guide id is passed.
 */
public class MallData {
	/**
	 * Folder of the mall data, ending in "/".
	 */
	public static String MALL_PATH;
	/**
	 * Static and unset until something assigns it, so readers must allow for null.
	 */
	public static TCData.TCSGTrafficData MALL_TRAFFIC_DATA;

	public static class MallPOIData {
		public static class POI {
			public int floorIndex;
			public String name;
			/**
			 * Map pixels on the floor plan.
			 */
			public int x;
			public int y;
			/**
			 * Marker of the POI: a type name or a full image path.
			 */
			public String mapIcon;
		}
	}

	public static class MallFloorData {
		/**
		 * Floors are found by list index. getFloor throws for an index past the end, including on
		 * the empty list.
		 */
		public static List<Floor> FLOORS = new ArrayList<Floor>();

		public static Floor getFloor(int index) {
			return FLOORS.get(index);
		}

		public static class Floor {
			public int width;
			public int height;
			/**
			 * Name of the floor's tiles folder.
			 */
			public String name;
		}
	}
}
