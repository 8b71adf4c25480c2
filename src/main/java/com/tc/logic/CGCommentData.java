package com.tc.logic;

import android.content.Context;

import java.util.Map;

/**
 * The answer to a new mark for a POI: "OK" and the rating that now stands.
 */
public class CGCommentData {
	public String status;
	public int markCount;
	/**
	 * Average of the marks on the 0-10 scale, taken from the reply's "average".
	 */
	public float avgerageMark;

	/**
	 * Sends a mark (0-10) with a comment; null when the service cannot be reached.
	 */
	public static CGCommentData cgComment(Context context, String application, String type,
			int poiId, int mark, String comment) {
		// Arguments are name, value pairs posted as a form.
		Map<String, String> reply = ServiceRequest.post("marksvcs/comment", "application",
				application, "type", type, "id", String.valueOf(poiId), "mark",
				String.valueOf(mark), "comment", comment, "device", ServiceRequest.device(context));
		if (reply == null) {
			return null;
		}
		CGCommentData data = new CGCommentData();
		data.status = reply.get("status");
		// A reply without a numeric count or average throws here rather than giving null.
		data.markCount = Integer.parseInt(reply.get("count"));
		data.avgerageMark = Float.parseFloat(reply.get("average"));
		return data;
	}
}
