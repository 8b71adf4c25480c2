/*
 * Keeps the user's travel plans in memory in cgData.CG_PLAN_DATA and on disk as one XML file per
 * plan; it also starts the app's service and shows the exit dialog. loadCGPlanData has to run
 * first, because it builds the list that the add, reset, modify, delete and name-check methods
 * index into. A plan file is named interest_time.xml, where time is the plan's creation millis.
 * createCGPlanXml therefore first deletes any file of the same plan left under an earlier interest
 * before writing. readPlan parses both plan files and interest model files, and fills each item
 * from the open site database.
 */
package com.tc.cg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Xml;

import com.tc.cg.CGData.CGPlanData.CGPlan;
import com.tc.cg.CGData.CGPlanData.CGPlan.CGPlanDay;
import com.tc.cg.CGData.CGPlanData.CGPlan.CGPlanDay.CGPlanSection;
import com.tc.cg.CGData.CGPlanData.CGPlan.CGPlanDay.CGPlanSection.CGPlanItem;
import com.tc.cg.CGData.CGSGData;
import com.tc.sg.SGService;
import com.tc.sg.SGUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * City-level actions: the app's service, the exit dialog, and the user's plans, each kept as an
 * XML file in CG_PLAN_MY_PATH:
 * {@code <plan name begindate enddate days arrive leave interest opened time><day><section><item
 * id type name times/>...</section>...</day>...</plan>}. The model plans of the interests use the
 * same form.
 */
public class CGUtil {
	private static final String TAG = CGUtil.class.getSimpleName();

	public static void startCGService(Context context) {
		context.startService(new Intent(context, SGService.class));
	}

	public static void showExitDialog(Activity activity) {
		SGUtil.showExitDialog(activity);
	}

	/**
	 * Loads the interest types (plans/interest.xml) and the user's plans, oldest first, into
	 * CG_PLAN_DATA.
	 */
	public static void loadCGPlanData(Context context, CGData cgData) {
		CGData.CGPlanData planData = new CGData.CGPlanData();
		try {
			// A missing or malformed interest.xml is only logged. The plans below still load, with
			// whatever types were read before the failure.
			InputStream in = new FileInputStream(cgData.CG_PLAN_MODEL_PATH + "interest.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
					.next()) {
				if (event == XmlPullParser.START_TAG && "interest".equals(parser.getName())) {
					CGPlan.CGPlayType type = new CGPlan.CGPlayType();
					type.id = Integer.parseInt(parser.getAttributeValue(null, "id"));
					type.name = parser.getAttributeValue(null, "name");
					type.resourceName = parser.getAttributeValue(null, "resource");
					planData.INTEREST_TYPE_ARRAY.add(type);
				}
			}
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "interest types", e);
		} catch (XmlPullParserException e) {
			Log.e(TAG, "interest types", e);
		}
		// listFiles gives null when the folder does not exist; the plan list then stays empty.
		File[] files = new File(cgData.CG_PLAN_MY_PATH).listFiles();
		if (files != null) {
			// One connection serves the items of every plan file and is closed after the loop.
			SQLiteDatabase db = CGSGData.openDatabase(context, cgData);
			for (File file : files) {
				// Only .xml names are read, so the plan's other file, whose name ends in _time, is
				// skipped.
				if (file.getName().endsWith(".xml")) {
					CGPlan plan = readPlan(db, cgData, file);
					if (plan != null) {
						plan.checkCGPlanDayList(cgData, context);
						planData.CG_PLAN_LIST.add(plan);
					}
				}
			}
			CGSGData.closeDatabase();
		}
		// Sorted by creation time, so index 0 is the oldest plan; the planIndex arguments of the
		// other methods refer to this order.
		Collections.sort(planData.CG_PLAN_LIST, new Comparator<CGPlan>() {
			@Override
			public int compare(CGPlan lhs, CGPlan rhs) {
				return Long.compare(lhs.currentTimeMillis, rhs.currentTimeMillis);
			}
		});
		// The shared data is replaced only once the new list is complete.
		cgData.CG_PLAN_DATA = planData;
	}

	/**
	 * Makes a plan from the interest's model: its first days as the plan's length allows (half a
	 * day counts as a day), and empty days after them. The id is not used: a plan is known by the
	 * time it was made.
	 */
	public static void addCGPlan(Context context, CGData cgData, long id, float days, int leave,
			int arrive, int interest, String endDate, String beginDate, String name) {
		CGPlan plan = new CGPlan();
		// Names are kept trimmed, the same way planNameVerify compares them.
		plan.name = name.trim();
		plan.begindate = beginDate;
		plan.enddate = endDate;
		plan.days = days;
		plan.arrive = arrive;
		plan.leave = leave;
		plan.interest = interest;
		// This time is the plan's identity: it forms its file name and is the key deleteFiles
		// matches on.
		plan.currentTimeMillis = System.currentTimeMillis();
		buildDays(context, cgData, plan);
		// Appending the newest plan keeps the list in the time order that loadCGPlanData sorts it
		// into.
		cgData.CG_PLAN_DATA.CG_PLAN_LIST.add(plan);
		createCGPlanXml(context, cgData, plan);
	}

	/**
	 * Makes the plan's days again from its interest's model, for its current length.
	 */
	public static void resetCGPlan(Context context, CGData cgData, int planIndex) {
		CGPlan plan = cgData.CG_PLAN_DATA.CG_PLAN_LIST.get(planIndex);
		buildDays(context, cgData, plan);
		createCGPlanXml(context, cgData, plan);
	}

	private static void buildDays(Context context, CGData cgData, CGPlan plan) {
		SQLiteDatabase db = CGSGData.openDatabase(context, cgData);
		// The model is model_<interest>.xml. If it cannot be read, readPlan gives null and every
		// day is made empty.
		CGPlan model = readPlan(db, cgData, new File(cgData.CG_PLAN_MODEL_PATH + "model_"
				+ plan.interest + ".xml"));
		CGSGData.closeDatabase();
		// The old days are dropped first, so a reset does not keep the previous schedule.
		plan.cgPlanDayList.clear();
		// Rounds half up: 2.5 days gives (int)3.0 = 3 days, and 2.4 gives (int)2.9 = 2. A 2-day
		// model for a 3-day plan yields its 2 days plus one default day.
		for (int i = 0; i < (int) (plan.days + 0.5f); i++) {
			CGPlanDay day;
			if (model != null && i < model.cgPlanDayList.size()) {
				// The model is read fresh on each call, so its day objects are taken over
				// directly.
				day = model.cgPlanDayList.get(i);
			} else {
				// Days past the model are numbered from 1 and given the default sections.
				day = new CGPlanDay(i + 1);
				day.setDefaultCGPlanSectionList();
			}
			plan.cgPlanDayList.add(day);
		}
		plan.checkCGPlanDayList(cgData, context);
	}

	public static void modifyCGPlan(Context context, CGData cgData, CGPlan plan) {
		createCGPlanXml(context, cgData, plan);
	}

	public static void modifyCGPlan(Context context, CGData cgData, int planIndex) {
		modifyCGPlan(context, cgData, cgData.CG_PLAN_DATA.CG_PLAN_LIST.get(planIndex));
	}

	/**
	 * Removes the plan from the list and deletes its file and its check reply.
	 */
	public static void deleteCGPlan(CGData cgData, int planIndex) {
		// The removed plan is still needed, because its creation time identifies its files.
		CGPlan plan = cgData.CG_PLAN_DATA.CG_PLAN_LIST.remove(planIndex);
		deleteFiles(cgData, plan, true);
	}

	/**
	 * Deletes the plan's file and check reply: all of them, or only those left under an interest
	 * the plan has changed from.
	 */
	private static void deleteFiles(CGData cgData, CGPlan plan, boolean all) {
		File[] files = new File(cgData.CG_PLAN_MY_PATH).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			// Matches the XML file and the extensionless file by the time at the end of the name.
			// With all false, files under the current interest are kept: for interest 3 and time
			// 1000, 2_1000.xml is deleted and 3_1000.xml is kept.
			if ((name.endsWith("_" + plan.currentTimeMillis) || name.endsWith("_"
					+ plan.currentTimeMillis + ".xml"))
					&& (all || !name.startsWith(plan.interest + "_"))) {
				files[i].delete();
			}
		}
	}

	/**
	 * False when another plan already has this name.
	 */
	public static boolean planNameVerify(Context context, CGData cgData, int planIndex, String name) {
		List<CGPlan> plans = cgData.CG_PLAN_DATA.CG_PLAN_LIST;
		for (int i = 0; i < plans.size(); i++) {
			// The trimmed name is compared exactly and the plan at planIndex is skipped, so a plan
			// may keep its own name. An index outside the list, such as -1, checks every plan.
			if (i != planIndex && plans.get(i).name.equals(name.trim())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes the plan to CG_PLAN_MY_PATH + interest + "_" + currentTimeMillis + ".xml".
	 */
	public static void createCGPlanXml(Context context, CGData cgData, CGPlan plan) {
		// The interest is part of the file name, so a copy left under an earlier interest is
		// cleared before writing.
		new File(cgData.CG_PLAN_MY_PATH).mkdirs();
		deleteFiles(cgData, plan, false);
		try {
			// Opening the stream overwrites the plan's file under the same interest.
			OutputStream out = new FileOutputStream(cgData.CG_PLAN_MY_PATH + plan.interest + "_"
					+ plan.currentTimeMillis + ".xml");
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", true);
			xml.startTag(null, "plan");
			xml.attribute(null, "name", plan.name);
			xml.attribute(null, "begindate", plan.begindate);
			xml.attribute(null, "enddate", plan.enddate);
			xml.attribute(null, "days", String.valueOf(plan.days));
			xml.attribute(null, "arrive", String.valueOf(plan.arrive));
			xml.attribute(null, "leave", String.valueOf(plan.leave));
			xml.attribute(null, "interest", String.valueOf(plan.interest));
			// Each value is written as text; readPlan parses each one back by attribute name, for
			// example days with Float.parseFloat and opened with Boolean.parseBoolean.
			xml.attribute(null, "opened", String.valueOf(plan.opened));
			xml.attribute(null, "time", String.valueOf(plan.currentTimeMillis));
			for (CGPlanDay day : plan.cgPlanDayList) {
				xml.startTag(null, "day");
				for (CGPlanSection section : day.cgPlanSectionList) {
					xml.startTag(null, "section");
					for (CGPlanItem item : section.cgPlanItemList) {
						xml.startTag(null, "item");
						// On reading, only id and type are used; readPlan replaces the name and
						// times written here with values from the database.
						xml.attribute(null, "id", String.valueOf(item.id));
						xml.attribute(null, "type", String.valueOf(item.type));
						xml.attribute(null, "name", item.name);
						xml.attribute(null, "times", item.times);
						xml.endTag(null, "item");
					}
					xml.endTag(null, "section");
				}
				xml.endTag(null, "day");
			}
			xml.endTag(null, "plan");
			xml.endDocument();
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "createCGPlanXml", e);
		}
	}

	/**
	 * A plan file or model; each item gets its site from the open database. Null when the file
	 * cannot be read.
	 */
	private static CGPlan readPlan(SQLiteDatabase db, CGData cgData, File file) {
		CGPlan plan = new CGPlan();
		try {
			InputStream in = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			CGPlanDay day = null;
			CGPlanSection section = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
					.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String tag = parser.getName();
				if ("plan".equals(tag)) {
					plan.name = parser.getAttributeValue(null, "name");
					plan.begindate = parser.getAttributeValue(null, "begindate");
					plan.enddate = parser.getAttributeValue(null, "enddate");
					plan.days = Float.parseFloat(parser.getAttributeValue(null, "days"));
					plan.arrive = Integer.parseInt(parser.getAttributeValue(null, "arrive"));
					plan.leave = Integer.parseInt(parser.getAttributeValue(null, "leave"));
					plan.interest = Integer.parseInt(parser.getAttributeValue(null, "interest"));
					plan.opened = Boolean.parseBoolean(parser.getAttributeValue(null, "opened"));
					plan.currentTimeMillis = Long.parseLong(parser.getAttributeValue(null, "time"));
				} else if ("day".equals(tag)) {
					// Days are numbered by their order in the file, starting at 1.
					day = new CGPlanDay(plan.cgPlanDayList.size() + 1);
					plan.cgPlanDayList.add(day);
				} else if ("section".equals(tag)) {
					section = new CGPlanSection();
					// The file must nest section in day and item in section, as createCGPlanXml
					// writes it; day and section hold the latest one opened.
					day.cgPlanSectionList.add(section);
				} else if ("item".equals(tag)) {
					CGPlanItem item = new CGPlanItem(day.noDay, "", Integer.parseInt(parser
							.getAttributeValue(null, "type")), Integer.parseInt(parser
							.getAttributeValue(null, "id")), 0, String.valueOf(plan.interest));
					// The item's row is found by id and the first result is taken; its name and
					// times override the file's.
					item.sgItem = CGSGData.getSGItems(db, cgData, "id = ?",
							String.valueOf(item.id)).get(0);
					item.name = item.sgItem.name;
					item.times = item.sgItem.times;
					section.cgPlanItemList.add(item);
				}
			}
			in.close();
		} catch (IOException e) {
			// Any read or parse failure drops the whole file. loadCGPlanData then leaves the plan
			// out, and buildDays makes default days.
			Log.e(TAG, "readPlan " + file, e);
			return null;
		} catch (XmlPullParserException e) {
			Log.e(TAG, "readPlan " + file, e);
			return null;
		}
		return plan;
	}
}
