package com.tc.cg;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Xml;

import com.tc.TCUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
	 * The interest types and the user's plans; loaded when the city home opens.
	 */
	public CGPlanData CG_PLAN_DATA;

	/**
	 * Exchange rates of the city's currency converter: units of each currency per yuan.
	 */
	public Map<String, Float> RATE_DATA;

	/**
	 * Loads the exchange rates listed in cg_info.xml.
	 */
	public void setRateData(Context context) {
		RATE_DATA = new HashMap<String, Float>();
		// The map must exist before readInfo puts rates into it.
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
				// Only start tags with the given name count. A later "city" element overwrites an
				// earlier one, and a repeated currency keeps its last value.
				if (event != XmlPullParser.START_TAG || !tag.equals(parser.getName())) {
					continue;
				}
				if ("city".equals(tag)) {
					// A missing or non-numeric attribute throws NumberFormatException, which these
					// catch blocks do not handle.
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

	public static class CGPlanData {
		public List<CGPlan> CG_PLAN_LIST = new ArrayList<CGPlan>();
		public List<CGPlan.CGPlayType> INTEREST_TYPE_ARRAY = new ArrayList<CGPlan.CGPlayType>();

		/**
		 * A trip: its dates ("yyyy_MM_dd", both "" for a plan of a number of days), its days of
		 * five sections each, and the interest its model days came from. It is stored as
		 * CG_PLAN_MY_PATH + interest + "_" + currentTimeMillis + ".xml".
		 */
		public static class CGPlan {
			public String name;
			public String begindate = "";
			public String enddate = "";
			public float days;
			/**
			 * 0 for the morning, 1 for the afternoon.
			 */
			public int arrive;
			public int leave;
			public int interest;
			public boolean opened;
			public long currentTimeMillis;
			public List<CGPlanDay> cgPlanDayList = new ArrayList<CGPlanDay>();

			/**
			 * Numbers the days by their place, keeps each day's items in step with its sections,
			 * and sets each item's problem from the last plan check (CG_PLAN_MY_PATH + interest +
			 * "_" + currentTimeMillis, without ".xml"), or clears it when there is none.
			 */
			public void checkCGPlanDayList(CGData cgData, Context context) {
				// Without a reply file there are no problems, so every item's problem is cleared.
				Map<String, String> problems = readCheck(new File(cgData.CG_PLAN_MY_PATH + interest
						+ "_" + currentTimeMillis));
				for (int i = 0; i < cgPlanDayList.size(); i++) {
					CGPlanDay day = cgPlanDayList.get(i);
					// Days are renumbered by position before the lookup. After the second of three
					// days is removed, the old third day is looked up as day 2.
					day.noDay = i + 1;
					// Rebuilt from the sections so the map list matches them item for item.
					day.sgItemList.clear();
					for (CGPlanDay.CGPlanSection section : day.cgPlanSectionList) {
						for (CGPlanDay.CGPlanSection.CGPlanItem item : section.cgPlanItemList) {
							item.errorDescription = problems.get(day.noDay + "/" + item.id);
							day.sgItemList.add(item.sgItem);
						}
					}
				}
			}

			/**
			 * The check reply: {@code <check><problem day id description/></check>}, keyed by
			 * day and item id.
			 */
			private static Map<String, String> readCheck(File reply) {
				Map<String, String> problems = new HashMap<String, String>();
				if (!reply.exists()) {
					return problems;
				}
				try {
					InputStream in = new FileInputStream(reply);
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(in, "UTF-8");
					for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
							.next()) {
						if (event == XmlPullParser.START_TAG && "problem".equals(parser.getName())) {
							// Keys take the form "day/id", for example "2/57", the same form
							// checkCGPlanDayList looks up.
							problems.put(parser.getAttributeValue(null, "day") + "/"
									+ parser.getAttributeValue(null, "id"),
									parser.getAttributeValue(null, "description"));
						}
					}
					in.close();
				} catch (IOException e) {
					Log.e(TAG, "readCheck", e);
				} catch (XmlPullParserException e) {
					Log.e(TAG, "readCheck", e);
				}
				return problems;
			}

			/**
			 * An interest a plan can follow; its icons are the drawables resourceName + "1"
			 * (chosen) and resourceName + "2".
			 */
			public static class CGPlayType {
				public int id;
				public String name;
				public String resourceName;
			}

			public static class CGPlanDay {
				public int noDay;
				/**
				 * The day's items in section order, as the map shows them.
				 */
				public List<CGSGData.SGItem> sgItemList = new ArrayList<CGSGData.SGItem>();
				public List<CGPlanSection> cgPlanSectionList = new ArrayList<CGPlanSection>();

				public CGPlanDay(int noDay) {
					this.noDay = noDay;
				}

				/**
				 * Five empty sections, morning to night.
				 */
				public void setDefaultCGPlanSectionList() {
					cgPlanSectionList.clear();
					// Always exactly five sections; any existing ones are dropped.
					for (int i = 0; i < 5; i++) {
						cgPlanSectionList.add(new CGPlanSection());
					}
				}

				public static class CGPlanSection {
					public List<CGPlanItem> cgPlanItemList = new ArrayList<CGPlanItem>();

					public static class CGPlanItem {
						public int noDay;
						/**
						 * 0 other, 1 site, 2 restaurant, 3 hotel, 4 shopping, 5 fun.
						 */
						public int type;
						public int id;
						public String interest;
						public String name;
						/**
						 * Opening times as a date expression, e.g. "w(1,5)&&t(8:00,17:30)".
						 */
						public String times = "";
						/**
						 * "text:level", level 1 an error and 2 a warning; null without a problem.
						 */
						public String errorDescription;
						public CGSGData.SGItem sgItem;

						public CGPlanItem(int noDay, String errorText, int type, int sgItemId,
								int errorLevel, String interest) {
							this.noDay = noDay;
							this.type = type;
							this.id = sgItemId;
							this.interest = interest;
							// A level of 0 or below means no problem. Text "closed" with level 2
							// gives "closed:2".
							errorDescription = errorLevel > 0 ? errorText + ":" + errorLevel : null;
						}

						/**
						 * Reads the item's name and opening times from the open site database.
						 */
						public void setTimesAndName(SQLiteDatabase db) {
							// The id is bound as an argument. When no row matches, name and times
							// keep their earlier values.
							Cursor cursor = db.rawQuery("SELECT name, times FROM sgitem WHERE id = ?",
									new String[] { String.valueOf(id) });
							if (cursor.moveToFirst()) {
								name = cursor.getString(0);
								times = cursor.getString(1);
							}
							cursor.close();
						}
					}
				}
			}
		}
	}

	/**
	 * The city's sites, restaurants, hotels, shops and amusements, in a SQLite database made on
	 * first open from the SQL text that ships with the city data.
	 */
	public static class CGSGData {
		private static SQLiteDatabase database;

		public static SQLiteDatabase openDatabase(Context context, CGData cgData) {
			// One database is shared by all callers. While it is open it is returned whatever
			// cgData is passed, so closeDatabase must run before another city's database is
			// opened.
			if (database == null || !database.isOpen()) {
				File file = new File(TCUtil.getSDPath() + cgData.CG_DATA_BASE_PATH + "sgitems.db");
				// Checked before opening, because opening creates the file.
				boolean created = !file.exists();
				// SQLite does not create missing folders.
				file.getParentFile().mkdirs();
				database = SQLiteDatabase.openOrCreateDatabase(file, null);
				if (created) {
					load(database, cgData.CG_PATH + "sgitems.sql");
				}
			}
			return database;
		}

		public static void closeDatabase() {
			if (database != null) {
				database.close();
				database = null;
			}
		}

		/**
		 * Runs the statements of the SQL file, each ending with ";" at the end of a line.
		 */
		private static void load(SQLiteDatabase db, String sqlPath) {
			// Everything runs in one transaction. On IOException it is never marked successful, so
			// all statements roll back. An SQLException from a statement also rolls back and then
			// propagates.
			db.beginTransaction();
			try {
				BufferedReader reader = new BufferedReader(new FileReader(sqlPath));
				StringBuilder statement = new StringBuilder();
				for (String line; (line = reader.readLine()) != null;) {
					statement.append(line).append('\n');
					// A statement ends at a line whose trimmed text ends in ";". Trailing lines
					// without one are never run.
					if (line.trim().endsWith(";")) {
						db.execSQL(statement.toString());
						statement.setLength(0);
					}
				}
				reader.close();
				db.setTransactionSuccessful();
			} catch (IOException e) {
				Log.e(TAG, "load " + sqlPath, e);
			} finally {
				db.endTransaction();
			}
		}

		/**
		 * The items the WHERE clause selects, with its ? filled from args, in id order.
		 */
		public static List<SGItem> getSGItems(SQLiteDatabase db, CGData cgData, String where,
				String... args) {
			List<SGItem> items = new ArrayList<SGItem>();
			// where is pasted into the SQL as it stands; values belong in args.
			Cursor cursor = db.rawQuery("SELECT id, type, name, icon, lat, lon, isMain, price,"
					+ " siteType, commentGrade, times, favorite FROM sgitem WHERE " + where
					+ " ORDER BY id", args);
			while (cursor.moveToNext()) {
				SGItem item = new SGItem();
				item.id = cursor.getInt(0);
				item.type = cursor.getString(1);
				item.name = cursor.getString(2);
				// The icon column holds a file name inside the city's icons folder.
				item.icon = cgData.CG_PATH + "icons/" + cursor.getString(3);
				item.lat = cursor.getDouble(4);
				item.lon = cursor.getDouble(5);
				item.isMain = cursor.getInt(6) != 0;
				item.price = cursor.getInt(7);
				item.siteType = cursor.getString(8);
				item.commentGrade = cursor.getInt(9);
				item.times = cursor.getString(10);
				item.favorite = cursor.getInt(11) != 0;
				items.add(item);
			}
			cursor.close();
			return items;
		}

		public static class SGItem {
			public int id;
			/**
			 * site, restaurant, hotel, shopping or fun.
			 */
			public String type;
			public String name;
			public String icon;
			public double lat;
			public double lon;
			/**
			 * Metres from the last location fix; 0 while unknown.
			 */
			public double distance;
			/**
			 * The item has a guide of its own.
			 */
			public boolean isMain;
			/**
			 * Price and rating on a 0-10 scale.
			 */
			public int price;
			public String siteType;
			public int commentGrade;
			public String times;
			public boolean favorite;
		}
	}
}
