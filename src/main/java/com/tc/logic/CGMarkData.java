package com.tc.logic;

import android.content.Context;

import java.util.Map;

/**
 * The rating of one POI: how many marks it has and their average on a 0-10 scale.
 */
public class CGMarkData {
	public int markCount;
	public float avgerageMark;

	/**
	 * Null when the service cannot be reached.
	 */
	public static CGMarkData cgMark(Context context, String application, String type, int poiId) {
		// The reply has the same form as a comment's: count and average attributes.
		Map<String, String> reply = ServiceRequest.post("marksvcs/mark", "application",
				application, "type", type, "id", String.valueOf(poiId));
		if (reply == null) {
			return null;
		}
		CGMarkData data = new CGMarkData();
		// A reply missing a numeric count or average throws rather than giving null.
		data.markCount = Integer.parseInt(reply.get("count"));
		data.avgerageMark = Float.parseFloat(reply.get("average"));
		return data;
	}
}
