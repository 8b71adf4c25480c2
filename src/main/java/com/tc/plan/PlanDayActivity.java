/*
 * Shows and edits one day of a stored travel plan, picked by 1-based plan and day numbers from the
 * intent, either as a sectioned list or as markers on a map. PlanDayAdapter flattens the day's
 * five sections into header and item rows and keeps section_position, which the drop, click and
 * delete handlers use to turn a list row back into a section and an index in the shared plan
 * object. Map mode draws the day's sites through SGItemOverItem and frames them in
 * changeDayButtonAndMap, which also sets the day label, the previous/next buttons and the list
 * rows; switching days only changes noDay and calls it. Location updates fill in site distances in
 * list mode or feed the location overlay in map mode; they are requested in onResume and removed
 * in onPause. Edits are saved with CGUtil.modifyCGPlan when edit mode is left through the title
 * button, and the check button posts the plan in the background and sums up problems in the tip.
 */
package com.tc.plan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.tc.TCUtil;
import com.tc.cg.CGBaseBaiduActivity;
import com.tc.cg.CGData;
import com.tc.cg.CGData.CGPlanData.CGPlan.CGPlanDay;
import com.tc.cg.CGData.CGPlanData.CGPlan.CGPlanDay.CGPlanSection.CGPlanItem;
import com.tc.cg.CGData.CGSGData.SGItem;
import com.tc.cg.CGSiteItemActivity;
import com.tc.cg.CGUtil;
import com.tc.sg.hongjiang.R;

import java.util.ArrayList;
import java.util.List;

public class PlanDayActivity extends CGBaseBaiduActivity implements
		View.OnClickListener {
	private static final String TAG = PlanDayActivity.class.getSimpleName();
	/**
	 * Intent extra keys for the plan and day numbers, both 1-based; this screen reads them and
	 * passes them on to PlanRouteSelectActivity and PlanTypeSelectActivity.
	 */
	public static final String KEY_NO_PLAN = "no_plan";
	public static final String KEY_NO_DAY = "no_day";

	/**
	 * 1-based index into CG_PLAN_LIST, read once in onCreate with a default of 1.
	 */
	private int noPlan;
	/**
	 * 1-based number of the day shown; every lookup uses noDay - 1, and the day buttons keep it
	 * within 1..days by turning themselves off at the ends.
	 */
	private int noDay;
	/**
	 * Number of days in the plan, fixed in onCreate; decides which day buttons can be clicked.
	 */
	private int days;
	private CGData.CGPlanData.CGPlan plan;
	private PlanDayAdapter planDayAdapter;

	// body
	private RelativeLayout contentMapLayout;
	private ViewGroup mContainer;
	private LocationManager locationManager;

	// title
	private ImageView modeButton;
	private TextView titleText;
	// foot
	private LinearLayout editLayout;
	private LinearLayout checkLayout;
	private LinearLayout routeLayout;
	private LinearLayout locationLayout;
	private TextView plan_check_text;
	private ImageView plan_check_icon;
	private TextView locationText;
	private ImageView locationIcon;
	private TextView dayText;
	private ImageView previousDayButton;
	private ImageView nextDayButton;
	/**
	 * Marker overlay for the current day only; changeDayButtonAndMap removes it and builds a new
	 * one on every refresh.
	 */
	private SGItemOverItem sgItemOverItem;
	private MyLocationOverlay myLocationOverlay;
	private TextView backButton;
	private TextView tip;

	/**
	 * Shared popup bubble that shows a tapped marker's title; hidden on every day refresh and on
	 * any map tap.
	 */
	private View mPopView;
	private DragListView dragListView;
	private RelativeLayout contentListLayout;
	private RelativeLayout footListLayout;
	private MapView bMapView;
	/**
	 * Stays null until requestLocationListener has stored a provider; onResume uses this to tell
	 * the first resume, which needs a full map refresh, from later ones.
	 */
	private String bestProvider;

	/**
	 * false shows the list and true shows the map, as onResume and the flip animation apply it.
	 */
	private boolean isMapOrListMode = false;
	/**
	 * Only onLocationChanged does any work; provider and status changes are ignored.
	 */
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			updateLocation(location);
		}
	};

	/**
	 * In list mode, computes the distance from the fix to every site of every day, not just the
	 * shown one, then redraws the rows. In map mode, passes the fix to the location overlay only
	 * while it is enabled. A null location does nothing.
	 */
	private void updateLocation(Location location) {
		if (location != null) {
			if (!isMapOrListMode) {
				for (CGPlanDay planDay : plan.cgPlanDayList) {
					for (SGItem item : planDay.sgItemList) {
						item.distance = TCUtil.getDistance(
								location.getLatitude(), location.getLongitude(),
								item.lat, item.lon);
					}
				}
				// Distances are written onto the SGItem objects, and getView reads them back
				// through item.sgItem.distance.
				planDayAdapter.notifyDataSetChanged();
				return;
			}
			if (myLocationOverlay.isMyLocationEnabled()) {
				myLocationOverlay.onLocationChanged(location);
			}
		}
	}

	/**
	 * Asks the provider chosen by TCUtil.getBestProvider for updates at most every 1000 ms, with
	 * no minimum distance; reusing the same listener instance lets removeLocationListener cancel
	 * them.
	 */
	private void requestLocationListener() {
		if (locationManager != null) {
			bestProvider = TCUtil.getBestProvider(locationManager);
			locationManager
					.requestLocationUpdates(bestProvider, 1000, 0, locationListener);
		}
	}

	/**
	 * Called from onPause, so no fixes arrive while the screen is hidden.
	 */
	private void removeLocationListener() {
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cg_plan_day);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Missing extras fall back to plan 1, day 1; the plan object comes straight from the
		// CG_DATA list, so every edit on this screen changes that object.
		noPlan = extras.getInt(KEY_NO_PLAN, 1);
		noDay = extras.getInt(KEY_NO_DAY, 1);
		plan = CG_DATA.CG_PLAN_DATA.CG_PLAN_LIST.get(noPlan - 1);
		days = plan.cgPlanDayList.size();

		mContainer = (ViewGroup) findViewById(R.id.container);
		// content
		contentMapLayout = (RelativeLayout) findViewById(R.id.contentMapLayout);

		titleText = (TextView) findViewById(R.id.titleText);
		bMapView = (MapView) findViewById(R.id.bMapView);
		bMapView.setBuiltInZoomControls(true);
		bMapView.setDrawOverlayWhenZooming(true);
		// bMapManager is started in onResume and stopped in onPause.
		super.initMapActivity(bMapManager);

		// title_left
		backButton = (TextView) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		// title_right
		modeButton = (ImageView) findViewById(R.id.modeButton);
		modeButton.setOnClickListener(this);
		// foot_left
		locationLayout = (LinearLayout) findViewById(R.id.locationLayout);
		locationLayout.setOnClickListener(this);
		// foot_center
		routeLayout = (LinearLayout) findViewById(R.id.routeLayout);
		routeLayout.setOnClickListener(this);
		locationText = (TextView) findViewById(R.id.locationText);
		locationIcon = (ImageView) findViewById(R.id.locationIcon);
		dayText = (TextView) findViewById(R.id.dayText);
		previousDayButton = (ImageView) findViewById(R.id.previousDayButton);
		previousDayButton.setOnClickListener(this);
		// widen the touch area of the day switch buttons
		final View leftParent = (View) previousDayButton.getParent();
		leftParent.post(new Runnable() {
			@Override
			public void run() {
				final Rect r = new Rect();
				previousDayButton.getHitRect(r);
				r.left -= 20;
				r.right += 20;
				leftParent.setTouchDelegate(new TouchDelegate(r,
						previousDayButton));
			}
		});
		nextDayButton = (ImageView) findViewById(R.id.nextDayButton);
		nextDayButton.setOnClickListener(this);
		// The next-day button gets the same 20 px side widening on its own parent.
		final View rightParent = (View) nextDayButton.getParent();
		rightParent.post(new Runnable() {
			public void run() {
				final Rect r = new Rect();
				nextDayButton.getHitRect(r);
				r.left -= 20;
				r.right += 20;
				rightParent.setTouchDelegate(new TouchDelegate(r, nextDayButton));
			}
		});
		myLocationOverlay = new MyLocationOverlay(this, bMapView);
		bMapView.getOverlays().add(myLocationOverlay);
		// One popup view serves every marker; it is added with no geo point and stays hidden until
		// SGItemOverItem.onTap places it.
		mPopView = super.getLayoutInflater().inflate(R.layout.pop_view, null);
		bMapView.addView(mPopView, new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, null, Gravity.TOP | Gravity.LEFT));
		mPopView.setVisibility(View.GONE);
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// 设置头布局
		titleText.setText(plan.name);
		contentListLayout = (RelativeLayout) findViewById(R.id.contentListLayout);
		tip = (TextView) findViewById(R.id.tip);
		footListLayout = (RelativeLayout) findViewById(R.id.footListLayout);
		editLayout = (LinearLayout) findViewById(R.id.editLayout);
		// Enters edit mode. The list switches to drag mode, and the tip, footer and mode button
		// are hidden, so views can't be switched while editing. The title button becomes the
		// finish button that onClick handles. Redrawing lets getView show the delete buttons, drag
		// handles and add buttons.
		editLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dragListView.setEdit();
				tip.setVisibility(View.GONE);
				footListLayout.setVisibility(View.GONE);
				modeButton.setVisibility(View.INVISIBLE);
				backButton.setText(R.string.wancheng);
				planDayAdapter.notifyDataSetChanged();
			}
		});
		checkLayout = (LinearLayout) findViewById(R.id.checkLayout);
		plan_check_icon = (ImageView) findViewById(R.id.plan_check_icon);
		plan_check_text = (TextView) findViewById(R.id.plan_check_text);

		dragListView = (DragListView) findViewById(R.id.dayViewDragListView);
		// dragSrcPosition and dragPosition are flat row numbers in the adapter, with header rows
		// counted.
		dragListView.setOnDropListener(new DragListView.onDropListener() {
			@Override
			public void onDrop(int dragSrcPosition, int dragPosition) {
				CGPlanItem planItem = null;
				// Header positions from before the removal. The target section is chosen against
				// these, while the insert index uses the positions already shifted by the removal.
				int[] tempSection_position = new int[] {
						planDayAdapter.section_position[0],
						planDayAdapter.section_position[1],
						planDayAdapter.section_position[2],
						planDayAdapter.section_position[3],
						planDayAdapter.section_position[4] };
				// The source section is the one whose header comes last before the row. The item
				// is removed there, and every later header moves up one row, hence the decrements.
				// Example with section sizes 2,0,3,1,0: headers sit at 0,3,4,8,10; dragging row 1
				// removes item 0 of section 0 and leaves the headers at 0,2,3,7,9.
				if (dragSrcPosition < planDayAdapter.section_position[1]) {
					planItem = plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList
							.get(0).cgPlanItemList.get(dragSrcPosition - 1
							- planDayAdapter.section_position[0]);
					plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList.get(0).cgPlanItemList
							.remove(planItem);
					planDayAdapter.section_position[1]--;
					planDayAdapter.section_position[2]--;
					planDayAdapter.section_position[3]--;
					planDayAdapter.section_position[4]--;
				} else if (dragSrcPosition < planDayAdapter.section_position[2]) {
					planItem = plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList
							.get(1).cgPlanItemList.get(dragSrcPosition - 1
							- planDayAdapter.section_position[1]);
					plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList.get(1).cgPlanItemList
							.remove(planItem);
					planDayAdapter.section_position[2]--;
					planDayAdapter.section_position[3]--;
					planDayAdapter.section_position[4]--;
				} else if (dragSrcPosition < planDayAdapter.section_position[3]) {
					planItem = plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList
							.get(2).cgPlanItemList.get(dragSrcPosition - 1
							- planDayAdapter.section_position[2]);
					plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList.get(2).cgPlanItemList
							.remove(planItem);
					planDayAdapter.section_position[3]--;
					planDayAdapter.section_position[4]--;
				} else if (dragSrcPosition < planDayAdapter.section_position[4]) {
					planItem = plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList
							.get(3).cgPlanItemList.get(dragSrcPosition - 1
							- planDayAdapter.section_position[3]);
					plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList.get(3).cgPlanItemList
							.remove(planItem);
					planDayAdapter.section_position[4]--;
				} else {
					planItem = plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList
							.get(4).cgPlanItemList.get(dragSrcPosition - 1
							- planDayAdapter.section_position[4]);
					plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList.get(4).cgPlanItemList
							.remove(planItem);
				}
				// Continuing the example, a drop on row 6 picks section 2, since 4 <= 6 < 8 in the
				// saved positions. The index is 6 - 1 - 3 = 2, so the item goes between the second
				// and third items there, which is row 6 in the new list. A zero or negative
				// offset, as for a drop on a header row, inserts at index 0.
				if (dragPosition < tempSection_position[1]) {
					plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList.get(0).cgPlanItemList
							.add(dragPosition - 1
									- planDayAdapter.section_position[0] <= 0 ? 0
									: dragPosition - 1
											- planDayAdapter.section_position[0],
									planItem);
				} else if (dragPosition < tempSection_position[2]) {
					plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList.get(1).cgPlanItemList
							.add(dragPosition - 1
									- planDayAdapter.section_position[1] > 0 ? dragPosition
									- 1
									- planDayAdapter.section_position[1]
									: 0, planItem);

				} else if (dragPosition < tempSection_position[3]) {
					plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList.get(2).cgPlanItemList
							.add(dragPosition - 1
									- planDayAdapter.section_position[2] > 0 ? dragPosition
									- 1
									- planDayAdapter.section_position[2]
									: 0, planItem);
				} else if (dragPosition < tempSection_position[4]) {
					plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList.get(3).cgPlanItemList
							.add(dragPosition - 1
									- planDayAdapter.section_position[3] > 0 ? dragPosition
									- 1
									- planDayAdapter.section_position[3]
									: 0, planItem);
				} else {
					plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList.get(4).cgPlanItemList
							.add(dragPosition - 1
									- planDayAdapter.section_position[4] > 0 ? dragPosition
									- 1
									- planDayAdapter.section_position[4]
									: 0, planItem);
				}
				// Rebuilds section_position and the row count from the changed lists, replacing
				// the hand-decremented positions.
				planDayAdapter.resetData();
			}
		});
		// Opens the tapped site's detail screen, but only outside edit mode and never for a header
		// row.
		dragListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (!dragListView.isEditing() && !planDayAdapter.isSection(position)) {
					SGItem sgItem = null;
					// Same row mapping as getView: the section is the one whose header comes
					// before the row, and the item index is the row minus that header position
					// minus one.
					if (position < planDayAdapter.section_position[1]) {
						sgItem = plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList
								.get(0).cgPlanItemList.get(position - 1
								- planDayAdapter.section_position[0]).sgItem;
					} else if (position < planDayAdapter.section_position[2]) {
						sgItem = plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList
								.get(1).cgPlanItemList.get(position - 1
								- planDayAdapter.section_position[1]).sgItem;
					} else if (position < planDayAdapter.section_position[3]) {
						sgItem = plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList
								.get(2).cgPlanItemList.get(position - 1
								- planDayAdapter.section_position[2]).sgItem;
					} else if (position < planDayAdapter.section_position[4]) {
						sgItem = plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList
								.get(3).cgPlanItemList.get(position - 1
								- planDayAdapter.section_position[3]).sgItem;
					} else {
						sgItem = plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList
								.get(4).cgPlanItemList.get(position - 1
								- planDayAdapter.section_position[4]).sgItem;
					}
					// The detail screen is given the site's id and type, not its place in the
					// plan.
					Bundle extras = new Bundle();
					extras.putInt("sg_id", sgItem.id);
					extras.putString("sg_type", sgItem.type);
					startActivity(PlanDayActivity.this,
							CGSiteItemActivity.class, extras);
				}
			}
		});
		// resetData runs before setAdapter so the first getCount already sees the day's rows.
		planDayAdapter = new PlanDayAdapter();
		planDayAdapter.resetData();
		dragListView.setAdapter(planDayAdapter);
		checkLayout = (LinearLayout) findViewById(R.id.checkLayout);
		checkLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows a dialog the user can't cancel and tints the check button blue while
				// PlanUtil.postMyPlan2Check runs off the UI thread with the plan's interest and
				// timestamp.
				final ImageView imageView = new ImageView(PlanDayActivity.this);
				imageView.setImageResource(R.drawable.plan_check_ufo);
				final Dialog dialog = new Dialog(PlanDayActivity.this,
						R.style.dialog);
				dialog.setContentView(imageView);
				dialog.setCancelable(false);
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						dialog.show();
						plan_check_icon.setImageResource(R.drawable.plan_check_blue);
						plan_check_text.setTextColor(Color.BLUE);
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						// The Boolean result goes to setTip, where true allows the green success
						// message when no problems remain.
						return PlanUtil.postMyPlan2Check(CG_DATA.CG_PLAN_MY_PATH,
								plan.interest, plan.currentTimeMillis);
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						dialog.dismiss();
						plan_check_icon.setImageResource(R.drawable.plan_check);
						plan_check_text.setTextColor(Color.WHITE);
						// resetData also calls plan.checkCGPlanDayList before the rows are
						// redrawn; setTip then counts the items' errorDescription values.
						planDayAdapter.resetData();
						setTip(result);
					}

				}.execute();
			}
		});

		plan_check_icon = (ImageView) findViewById(R.id.plan_check_icon);
		plan_check_text = (TextView) findViewById(R.id.plan_check_text);
		// The first tip shows problems already recorded on the plan; false means no success
		// message here.
		setTip(false);
	}

	/**
	 * Counts items across all days, not just the shown one: an errorDescription ending in "1" is
	 * an error, one ending in "2" a warning, and a day with no items is an empty day. Only one
	 * message shows, in the order errors, warnings, empty days, then success when hasNetChecked is
	 * true; otherwise the tip is hidden. Example: one error and three warnings show only the error
	 * count of 1.
	 */
	private void setTip(boolean hasNetChecked) {
		int error = 0;
		int warning = 0;
		int noActivityDay = 0;
		for (CGPlanDay planDay : plan.cgPlanDayList) {
			int dayActivity = 0;
			for (CGData.CGPlanData.CGPlan.CGPlanDay.CGPlanSection planSection : planDay.cgPlanSectionList) {
				for (CGPlanItem planItem : planSection.cgPlanItemList) {
					if (planItem.errorDescription != null) {
						if (planItem.errorDescription.endsWith("1")) {
							error++;
						} else if (planItem.errorDescription.endsWith("2")) {
							warning++;
						}
					}
					// Every item counts toward its day, whatever its errorDescription.
					dayActivity++;
				}
			}
			if (dayActivity == 0) {
				noActivityDay++;
			}
		}
		if (error > 0) {
			tip.setVisibility(View.VISIBLE);
			tip.setText(new StringBuilder().append(getString(R.string.plan_error_0))
					.append(getString(R.string.plan_error_1)).append(error)
					.append(getString(R.string.plan_error_2)).toString());
			tip.setTextColor(getResources().getColor(R.color.plan_error));
		} else if (warning > 0) {
			tip.setVisibility(View.VISIBLE);
			tip.setText(new StringBuilder().append(getString(R.string.plan_error_0))
					.append(getString(R.string.plan_error_1)).append(warning)
					.append(getString(R.string.plan_error_2)).toString());
			tip.setTextColor(getResources().getColor(R.color.plan_warning));
		} else if (noActivityDay > 0) {
			tip.setVisibility(View.VISIBLE);
			tip.setText(new StringBuilder().append(getString(R.string.plan_error_3))
					.append(noActivityDay).append(getString(R.string.plan_error_4)).toString());
			tip.setTextColor(Color.YELLOW);
		} else if (hasNetChecked) {
			tip.setVisibility(View.VISIBLE);
			tip.setText(R.string.plan_error_5);
			tip.setTextColor(Color.GREEN);
			// The success message hides itself after 2000 ms; the Handler is bound to the looper
			// of the thread calling setTip, which is the UI thread here.
			new Handler() {
				public void handleMessage(Message msg) {
					tip.setVisibility(View.GONE);
				}
			}.sendEmptyMessageDelayed(0, 2000);
		} else {
			tip.setVisibility(View.GONE);
		}
	}

	/**
	 * Undoes what onResume starts: the location overlay, the compass, the map manager and the
	 * location listener.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (myLocationOverlay.isMyLocationEnabled())
			myLocationOverlay.disableMyLocation();
		myLocationOverlay.disableCompass();
		bMapManager.stop();
		removeLocationListener();
	}

	/**
	 * Full refresh for the current noDay: label, marker overlay, camera, day buttons and list
	 * rows. Runs on day switches, on mode switches and on the first onResume.
	 */
	private void changeDayButtonAndMap() {
		mPopView.setVisibility(View.GONE);
		// With a begin date, the label is the number from PlanUtil.num2Chinese followed by the
		// date from PlanUtil.getDate in brackets; otherwise it is just the number.
		if (plan.begindate != null && plan.begindate.length() > 0) {
			dayText.setText(new StringBuilder().append(PlanUtil.num2Chinese(this, noDay)).append("(")
					.append(PlanUtil.getDate(plan.begindate, noDay)).append(")").toString());
		} else {
			dayText.setText(PlanUtil.num2Chinese(this, noDay));
		}
		CGPlanDay day = plan.cgPlanDayList.get(noDay - 1);
		// The old day's overlay goes first, so markers of two days never stack.
		if (sgItemOverItem != null) {
			bMapView.getOverlays().remove(sgItemOverItem);
			sgItemOverItem = null;
		}
		if (day.sgItemList.size() > 0) {
			// The minimum starts at 200 and the maximum at 0, so the box is found for coordinates
			// between 0 and 200 degrees.
			double minLa = 200;
			double maxLa = 0;
			double minLo = 200;
			double maxLo = 0;
			for (int i = 0; i < day.sgItemList.size(); i++) {
				SGItem item = day.sgItemList.get(i);
				if (item.lat > maxLa) {
					maxLa = item.lat;
				}
				if (item.lat < minLa) {
					minLa = item.lat;
				}
				if (item.lon > maxLo) {
					maxLo = item.lon;
				}
				if (item.lon < minLo) {
					minLo = item.lon;
				}
			}
			// Adds 0.03 degrees on each side of the box. zoomToSpan takes microdegrees, so
			// latitudes from 30.10 to 30.20 give (0.10 + 0.06) * 1E6 = 160000.
			minLa -= 0.03d;
			maxLa += 0.03d;
			minLo -= 0.03d;
			maxLo += 0.03d;
			// Centres on the middle of the padded box, converted through toBaiduGeoPoint.
			GeoPoint geoPoint = super.toBaiduGeoPoint(CG_DATA, (minLa + maxLa) / 2,
					(minLo + maxLo) / 2);
			bMapView.getController().animateTo(geoPoint);
			bMapView.getController().zoomToSpan(
					(int) ((maxLa - minLa) * 1E6),
					(int) ((maxLo - minLo) * 1E6));
			// The overlay's base marker uses drawable index 0; each site then gets its own
			// drawable by its 1-based position in SGItemOverItem.
			Drawable marker = TCUtil.boundCenterBottom(TCUtil.getDrawable(
					getApplicationContext(), 0), 0, 0);
			sgItemOverItem = new SGItemOverItem(marker,
					getApplicationContext(), day.sgItemList);
			bMapView.getOverlays().add(sgItemOverItem);
		} else {
			// A day without sites shows the default point from CG_DATA, six zoom levels below the
			// maximum.
			GeoPoint geoPoint = super.toBaiduGeoPoint(CG_DATA, CG_DATA.CG_LAT,
					CG_DATA.CG_LON);
			bMapView.getController().setZoom(bMapView.getMaxZoomLevel() - 6);
			bMapView.getController().animateTo(geoPoint);
		}
		// For a one-day plan both buttons are off. Otherwise both are on, and the first or last
		// day turns off its own button. These states are what keep noDay within 1..days, since
		// onClick changes it without checks.
		if (days == 1) {
			previousDayButton.setClickable(false);
			nextDayButton.setClickable(false);
			previousDayButton.setImageResource(R.drawable.left_n);
			nextDayButton.setImageResource(R.drawable.right_n);
		} else {
			previousDayButton.setClickable(true);
			nextDayButton.setClickable(true);
			nextDayButton.setImageResource(R.drawable.right_s);
			previousDayButton.setImageResource(R.drawable.left_s);
			if (noDay == 1) {
				previousDayButton.setClickable(false);
				nextDayButton.setClickable(true);
				previousDayButton.setImageResource(R.drawable.left_n);
			} else if (noDay == days) {
				nextDayButton.setClickable(false);
				previousDayButton.setClickable(true);
				nextDayButton.setImageResource(R.drawable.right_n);
			}
		}
		// The rows must be rebuilt, since section_position still describes the previous day.
		planDayAdapter.resetData();
	}

	/**
	 * Restarts the map manager and compass, restores the location button's look, shows the layout
	 * for the current mode and asks for location updates.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		bMapManager.start();
		myLocationOverlay.enableCompass();
		if (myLocationOverlay.isMyLocationEnabled()) {
			locationText.setTextColor(0xff0094ff);
			locationIcon.setImageResource(R.drawable.locate_s);
			myLocationOverlay.runOnFirstFix(new Runnable() {
				public void run() {
					bMapView.getController().animateTo(
							myLocationOverlay.getMyLocation());
				}
			});
		} else {
			locationText.setTextColor(Color.WHITE);
			locationIcon.setImageResource(R.drawable.locate_n);
		}
		if (isMapOrListMode) {
			contentListLayout.setVisibility(View.GONE);
			contentMapLayout.setVisibility(View.VISIBLE);
			contentMapLayout.requestFocus();
		} else {
			contentMapLayout.setVisibility(View.GONE);
			contentListLayout.setVisibility(View.VISIBLE);
			contentListLayout.requestFocus();
		}
		// The first resume does the full changeDayButtonAndMap. Later resumes redo the label,
		// buttons and rows but leave the camera and markers as they were.
		if (bestProvider == null) {
			changeDayButtonAndMap();
		} else {
			mPopView.setVisibility(View.GONE);
			if (plan.begindate != null && plan.begindate.length() > 0) {
				dayText.setText(new StringBuilder().append(PlanUtil.num2Chinese(this, noDay)).append("(")
						.append(PlanUtil.getDate(plan.begindate, noDay)).append(")").toString());
			} else {
				dayText.setText(PlanUtil.num2Chinese(this, noDay));
			}
			CGPlanDay day = plan.cgPlanDayList.get(noDay - 1);
			if (days == 1) {
				previousDayButton.setClickable(false);
				nextDayButton.setClickable(false);
				previousDayButton.setImageResource(R.drawable.left_n);
				nextDayButton.setImageResource(R.drawable.right_n);
			} else {
				previousDayButton.setClickable(true);
				nextDayButton.setClickable(true);
				nextDayButton.setImageResource(R.drawable.right_s);
				previousDayButton.setImageResource(R.drawable.left_s);
				if (noDay == 1) {
					previousDayButton.setClickable(false);
					nextDayButton.setClickable(true);
					previousDayButton.setImageResource(R.drawable.left_n);
				} else if (noDay == days) {
					nextDayButton.setClickable(false);
					previousDayButton.setClickable(true);
					nextDayButton.setImageResource(R.drawable.right_n);
				}
			}
			planDayAdapter.resetData();
		}
		requestLocationListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			// Leaving edit mode restores the footer and mode button, recounts rows and problems,
			// and saves the changed plan through CGUtil.modifyCGPlan; outside edit mode the button
			// just goes back.
			if (dragListView.isEditing()) {
				dragListView.setNormal();
				footListLayout.setVisibility(View.VISIBLE);
				modeButton.setVisibility(View.VISIBLE);
				backButton.setText(R.string.fanhui);
				planDayAdapter.resetData();
				setTip(false);
				CGUtil.modifyCGPlan(this, CG_DATA, plan);
			} else {
				onBackPressed();
			}
			break;
		case R.id.modeButton:
			// The flag is flipped before changeModeLayout, which picks the animation from its new
			// value.
			isMapOrListMode = !isMapOrListMode;
			changeModeLayout();
			break;
		case R.id.previousDayButton:
			// No bounds check here; the button is only clickable when a previous or next day
			// exists.
			noDay--;
			changeDayButtonAndMap();
			break;
		case R.id.nextDayButton:
			noDay++;
			changeDayButtonAndMap();
			break;
		case R.id.locationLayout:
			// Toggles the location overlay and the button's colour and icon; when turned on, the
			// map pans to the first fix once it arrives.
			if (myLocationOverlay.isMyLocationEnabled()) {
				myLocationOverlay.disableMyLocation();
				locationText.setTextColor(Color.WHITE);
				locationIcon.setImageResource(R.drawable.locate_n);
			} else {
				locationText.setTextColor(0xff0094ff);
				locationIcon.setImageResource(R.drawable.locate_s);
				myLocationOverlay.enableMyLocation();
				myLocationOverlay.runOnFirstFix(new Runnable() {
					public void run() {
						bMapView.getController().animateTo(myLocationOverlay.getMyLocation());
					}
				});
			}
			break;
		case R.id.routeLayout:
			// The route screen gets the plan number and the day now shown.
			Bundle extras = new Bundle();
			extras.putInt(KEY_NO_PLAN, noPlan);
			extras.putInt(KEY_NO_DAY, noDay);
			startActivity(this, PlanRouteSelectActivity.class, extras);
			break;
		}
	}

	/**
	 * Map overlay with one marker per site of the day, in sgItemList order; tapping a marker shows
	 * the shared popup above it, and tapping elsewhere hides it.
	 */
	private class SGItemOverItem extends ItemizedOverlay<OverlayItem> {
		/**
		 * Backs size() and createItem().
		 */
		private List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
		private Drawable marker;
		private Context mContext;

		/**
		 * Sets up only the base marker; the list constructor adds the items.
		 */
		public SGItemOverItem(Drawable marker, Context context) {
			super(boundCenterBottom(marker));
			this.marker = marker;
			mContext = context;
		}

		public SGItemOverItem(Drawable marker, Context context,
				List<SGItem> sgItemList) {
			this(marker, context);
			for (int i = 0; i < sgItemList.size(); i++) {
				SGItem item = sgItemList.get(i);
				// Each site gets TCUtil.getDrawable with i + 1, so the first site uses index 1,
				// while index 0 is the overlay's base marker.
				Drawable drawable = TCUtil.boundCenterBottom(TCUtil.getDrawable(
						getApplicationContext(), i + 1), 0, 0);
				OverlayItem overlayItem = new OverlayItem(
						toBaiduGeoPoint(CG_DATA, item), item.name, item.type);
				overlayItem.setMarker(drawable);
				overlayItems.add(overlayItem);
			}
			// populate() makes the overlay read size() and createItem(), so it has to come after
			// the list is filled.
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return overlayItems.get(i);
		}

		@Override
		public int size() {
			return overlayItems.size();
		}

		/**
		 * Moves the popup to the tapped item's point, anchored at its bottom centre and offset by
		 * x -9 and y minus the base marker's height, then shows it; returning true marks the tap
		 * as handled.
		 */
		@Override
		protected boolean onTap(int i) {
			setFocus(overlayItems.get(i));
			GeoPoint pt = overlayItems.get(i).getPoint();
			TextView nameText = (TextView) mPopView
					.findViewById(R.id.nameText);
			nameText.setText(overlayItems.get(i).getTitle());
			MapView.LayoutParams topLayoutParams = new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, pt,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			topLayoutParams.x = -9;
			topLayoutParams.y = -marker.getIntrinsicHeight();
			bMapView.updateViewLayout(mPopView, topLayoutParams);
			mPopView.setVisibility(View.VISIBLE);
			return true;
		}

		/**
		 * Any map tap hides the popup first; the superclass then handles taps that hit an item,
		 * which can show it again through onTap(int).
		 */
		@Override
		public boolean onTap(GeoPoint arg0, MapView arg1) {
			mPopView.setVisibility(View.GONE);
			return super.onTap(arg0, arg1);
		}
	}

	/**
	 * Starts the first half of the flip: position 0 makes SwapViews show the map, -1 shows the
	 * list, and the sign of the end angle sets the turn direction. The day content is then
	 * refreshed.
	 */
	private void changeModeLayout() {
		if (isMapOrListMode) {// List
			modeButton.setImageResource(R.drawable.list);
			applyRotation(0, 0, -90);
		} else {// Map
			modeButton.setImageResource(R.drawable.map);
			applyRotation(-1, 0, 90);
		}
		changeDayButtonAndMap();
	}

	/**
	 * Turns the container from start to end around its centre over 300 ms with accelerating speed,
	 * keeping the end state until DisplayNextView starts the second half.
	 */
	private void applyRotation(int position, float start, float end) {
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 310.0f, true);
		rotation.setDuration(300);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));
		mContainer.startAnimation(rotation);
	}

	/**
	 * Second half of the flip: swaps which layout is visible, then turns the container from where
	 * the first half ended (-90 for the map, 90 for the list) back to 0 with slowing speed.
	 */
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation = null;
			// Any position other than 0 shows the list.
			if (mPosition == 0) {
				contentListLayout.setVisibility(View.GONE);
				contentMapLayout.setVisibility(View.VISIBLE);
				contentMapLayout.requestFocus();
				rotation = new Rotate3dAnimation(-90, 0, centerX, centerY,
						310.0f, false);
			} else {
				contentMapLayout.setVisibility(View.GONE);
				contentListLayout.setVisibility(View.VISIBLE);
				contentListLayout.requestFocus();
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY,
						310.0f, false);
			}
			rotation.setDuration(300);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			mContainer.startAnimation(rotation);
		}
	}

	/**
	 * Starts SwapViews when the first half ends, posting it to the container's queue so it runs
	 * after this callback returns.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			mContainer.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Back is ignored while editing, so edit mode can only be left through the title button, which
	 * also saves the plan.
	 */
	@Override
	public void onBackPressed() {
		if (!dragListView.isEditing()) {
			super.onBackPressed();
		}
	}

	/**
	 * Flattens the current day into rows: each section gives a header row followed by its items.
	 * section_position[i] is the header row of section i, so that section's items sit from
	 * section_position[i] + 1 up to the next header.
	 */
	private class PlanDayAdapter extends BaseAdapter {
		private int count;
		/**
		 * Five slots, matching the five section branches used by every row lookup.
		 */
		private int[] section_position = new int[5];

		/**
		 * Example: section sizes 2,0,3,1,0 give headers at 0,3,4,8,10 and a count of 11. Each
		 * rebuild also calls plan.checkCGPlanDayList before notifying the list.
		 */
		public void resetData() {
			count = 0;
			for (int i = 0; i < plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList
					.size(); i++) {
				section_position[i] = count;
				count++;
				count += plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList
						.get(i).cgPlanItemList.size();
			}
			plan.checkCGPlanDayList(CG_DATA, PlanDayActivity.this);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return count;
		}

		/**
		 * Returns null; the handlers in this class find rows through section_position instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * One row layout serves both headers and items by toggling two sub-layouts, so each branch
		 * sets the visibility of the parts it doesn't use. The drag handle starts hidden and shows
		 * only for items in edit mode.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = TCUtil.getLayoutInflater(PlanDayActivity.this);
				convertView = inflater.inflate(R.layout.plan_day_list_item, null);
			}
			convertView.findViewById(R.id.draglistview_indicator).setVisibility(View.GONE);
			if (isSection(position)) {
				convertView.findViewById(R.id.plan_day_item_divide).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.plan_day_item_normal).setVisibility(View.GONE);
				((TextView) convertView.findViewById(R.id.plan_day_item_divide_section))
						.setText(getSetionName(position));
				// In edit mode, headers show an add button with its tap area widened 20 px on
				// every side once laid out; it opens PlanTypeSelectActivity for that section of
				// the current day.
				if (dragListView.isEditing()) {
					final ImageView addView = (ImageView) convertView
							.findViewById(R.id.plan_day_item_divide_add);
					final View parentAddView = (View) addView.getParent();
					parentAddView.post(new Runnable() {
						@Override
						public void run() {
							final Rect r = new Rect();
							addView.getHitRect(r);
							r.left -= 20;
							r.top -= 20;
							r.bottom += 20;
							r.right += 20;
							parentAddView.setTouchDelegate(new TouchDelegate(
									r, addView));
						}
					});
					convertView.findViewById(R.id.plan_day_item_divide_add).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.plan_day_item_divide_add)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle extras = new Bundle();
									extras.putInt(KEY_NO_PLAN, noPlan);
									extras.putInt(KEY_NO_DAY, noDay);
									// Maps the tapped header row back to its section index, which
									// is passed on under KEY_INDEX_SECTION.
									for (int i = 0; i < section_position.length; i++) {
										if (section_position[i] == position) {
											extras.putInt(PlanTypeSelectActivity.KEY_INDEX_SECTION,
															i);
											break;
										}
									}
									startActivity(PlanDayActivity.this,
											PlanTypeSelectActivity.class, extras);
								}
							});
				} else {
					convertView.findViewById(R.id.plan_day_item_divide_add).setVisibility(View.GONE);
				}
			} else {
				convertView.findViewById(R.id.plan_day_item_divide).setVisibility(View.GONE);
				convertView.findViewById(R.id.plan_day_item_normal).setVisibility(View.VISIBLE);
				CGPlanItem item = null;
				// Example with headers at 0,3,4,8,10: row 6 is item 6 - 1 - 4 = 1 of section 2.
				if (position < section_position[1]) {
					item = plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList.get(0).cgPlanItemList
							.get(position - 1 - section_position[0]);
				} else if (position < section_position[2]) {
					item = plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList.get(1).cgPlanItemList
							.get(position - 1 - section_position[1]);
				} else if (position < section_position[3]) {
					item = plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList.get(2).cgPlanItemList
							.get(position - 1 - section_position[2]);
				} else if (position < section_position[4]) {
					item = plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList.get(3).cgPlanItemList
							.get(position - 1 - section_position[3]);
				} else {
					item = plan.cgPlanDayList.get(noDay - 1).cgPlanSectionList.get(4).cgPlanItemList
							.get(position - 1 - section_position[4]);
				}
				// Edit mode shows the delete button and drag handle and hides the guide mark.
				if (dragListView.isEditing()) {
					convertView.findViewById(R.id.plan_day_item_delete).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.draglistview_indicator).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.plan_day_item_delete)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									new AlertDialog.Builder(PlanDayActivity.this)
											.setMessage(R.string.makeSure)
											.setNegativeButton(R.string.dialog_cancel, null)
											.setPositiveButton(R.string.dialog_comfirm,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog,
																			int which) {
															// position is the row captured when this view was
															// bound; resetData after the removal redraws the
															// rows, so the next tap uses fresh positions.
															int planItemID;
															if (position < section_position[1]) {
																planItemID = plan.cgPlanDayList
																		.get(noDay - 1).cgPlanSectionList
																		.get(0).cgPlanItemList
																		.get(position - 1
																		- section_position[0]).id;
																plan.cgPlanDayList
																		.get(noDay - 1).cgPlanSectionList
																		.get(0).cgPlanItemList
																		.remove(position - 1
																		- section_position[0]);
															} else if (position < section_position[2]) {
																planItemID = plan.cgPlanDayList
																		.get(noDay - 1).cgPlanSectionList
																		.get(1).cgPlanItemList
																		.get(position - 1
																		- section_position[1]).id;
																plan.cgPlanDayList
																		.get(noDay - 1).cgPlanSectionList
																		.get(1).cgPlanItemList
																		.remove(position - 1
																		- section_position[1]);
															} else if (position < section_position[3]) {
																planItemID = plan.cgPlanDayList
																		.get(noDay - 1).cgPlanSectionList
																		.get(2).cgPlanItemList
																		.get(position - 1
																		- section_position[2]).id;
																plan.cgPlanDayList
																		.get(noDay - 1).cgPlanSectionList
																		.get(2).cgPlanItemList
																		.remove(position - 1
																		- section_position[2]);
															} else if (position < section_position[4]) {
																planItemID = plan.cgPlanDayList
																		.get(noDay - 1).cgPlanSectionList
																		.get(3).cgPlanItemList
																		.get(position - 1
																		- section_position[3]).id;
																plan.cgPlanDayList
																		.get(noDay - 1).cgPlanSectionList
																		.get(3).cgPlanItemList
																		.remove(position - 1
																		- section_position[3]);
															} else {
																planItemID = plan.cgPlanDayList
																		.get(noDay - 1).cgPlanSectionList
																		.get(4).cgPlanItemList
																		.get(position - 1
																		- section_position[4]).id;
																plan.cgPlanDayList
																		.get(noDay - 1).cgPlanSectionList
																		.get(4).cgPlanItemList
																		.remove(position - 1
																		- section_position[4]);
															}
															// Also removes the first site in the day's
															// sgItemList with the same id, so markers built
															// later from that list drop it too; only one match
															// is removed even if ids repeat.
															for (SGItem sgItem : plan.cgPlanDayList
																	.get(noDay - 1).sgItemList) {
																if (sgItem.id == planItemID) {
																	plan.cgPlanDayList
																			.get(noDay - 1).sgItemList
																			.remove(sgItem);
																	break;
																}
															}
															resetData();
														}
													}).show();
								}
							});
					convertView.findViewById(R.id.plan_day_item_hasguide).setVisibility(View.GONE);
				} else {
					convertView.findViewById(R.id.plan_day_item_delete).setVisibility(View.GONE);
					// The guide mark shows only for sites flagged isMain.
					convertView.findViewById(R.id.plan_day_item_hasguide).setVisibility(
							item.sgItem.isMain ? View.VISIBLE : View.GONE);
				}
				((ImageView) convertView.findViewById(R.id.plan_day_item_icon))
						.setImageBitmap(TCUtil.getRoundedCornerBitmap(
								TCUtil.getBitmap(PlanDayActivity.this, item.sgItem.icon)));
				((TextView) convertView.findViewById(R.id.plan_day_item_content_name))
						.setText(item.name);
				// A price above 0 shows as a rating at half its value, so price 7 gives 3.5; 0 or
				// less hides the bar.
				if (item.sgItem.price > 0) {
					convertView.findViewById(R.id.plan_day_item_content_priceRatingBar)
							.setVisibility(View.VISIBLE);
					((RatingBar) convertView.findViewById(R.id.plan_day_item_content_priceRatingBar))
							.setRating(item.sgItem.price / 2.0f);
				} else {
					convertView.findViewById(R.id.plan_day_item_content_priceRatingBar)
							.setVisibility(View.GONE);
				}
				((TextView) convertView.findViewById(R.id.plan_day_item_content_typeText))
						.setText(item.sgItem.siteType);
				// Without a problem text, the comment grade shows as a half-value rating. With
				// one, the text replaces the rating and its level picks the colour; a level other
				// than "1" or "2" keeps the current colour.
				if (item.errorDescription == null) {
					RatingBar markRatingBar = (RatingBar) convertView
							.findViewById(R.id.plan_day_item_content_markRatingBar);
					markRatingBar.setVisibility(View.VISIBLE);
					markRatingBar.setRating(item.sgItem.commentGrade / 2.0f);
					convertView.findViewById(R.id.plan_day_item_content_problem).setVisibility(View.GONE);
				} else {
					TextView problem = (TextView) convertView
							.findViewById(R.id.plan_day_item_content_problem);
					problem.setVisibility(View.VISIBLE);
					// errorDescription has the form "text:level", level 1 = error, 2 = warning
					String[] strings = item.errorDescription.split(":");
					if ("1".equals(strings[1])) {
						problem.setTextColor(getResources().getColor(R.color.plan_error));
					} else if ("2".equals(strings[1])) {
						problem.setTextColor(getResources().getColor(R.color.plan_warning));
					}
					problem.setText(strings[0]);
					convertView.findViewById(R.id.plan_day_item_content_markRatingBar).setVisibility(
							View.GONE);
				}
				((TextView) convertView.findViewById(R.id.plan_day_item_distanceText))
						.setText(item.sgItem.distance > 0 ? TCUtil.getDistance(item.sgItem.distance)
								: "");
			}
			return convertView;
		}

		/**
		 * A row is a header when it equals any stored header position.
		 */
		private boolean isSection(int position) {
			return (section_position[0] == position)
					|| (section_position[1] == position)
					|| (section_position[2] == position)
					|| (section_position[3] == position)
					|| (section_position[4] == position);
		}

		/**
		 * Takes the name from R.array.plan_section at the matching section index; returns null if
		 * the row is not a header.
		 */
		private String getSetionName(int position) {
			String string = null;
			for (int i = 0; i < section_position.length; i++) {
				if (section_position[i] == position) {
					string = getResources().getStringArray(R.array.plan_section)[i];
					break;
				}
			}
			return string;
		}
	}
}
