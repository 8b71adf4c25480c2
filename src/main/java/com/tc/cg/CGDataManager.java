package com.tc.cg;

import java.util.ArrayList;
import java.util.List;

/**
 * The city data of the running app, looked up by city id.
 */
public class CGDataManager {
	private static List<CGData> cgDatas = new ArrayList<CGData>();

	public static void addCGData(CGData cgData) {
		cgDatas.add(cgData);
	}

	/**
	 * The last city added with this id, or null.
	 */
	public static CGData getCGData(int cgId) {
		// Scans the whole list, so of two cities added with the same id the later one wins.
		CGData cgData = null;
		for (CGData data : cgDatas) {
			if (data.CG_ID == cgId) {
				cgData = data;
			}
		}
		return cgData;
	}
}
