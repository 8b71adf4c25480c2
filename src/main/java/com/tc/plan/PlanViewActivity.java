/*
 * Shows one saved plan as a list of days, chosen from the shared CG_DATA plan list by the
 * PLAN_INDEX intent extra (default 0), and lets the user reorder, add or delete days. A flag on
 * the DragListView switches between view mode and edit mode, and both title buttons, back
 * handling, row clicks and the row layout in the adapter read that flag. Leaving edit mode saves
 * the plan through CGUtil.modifyCGPlan and re-validates it. onResume re-reads and re-checks the
 * plan each time the screen returns, so edits made elsewhere to CG_DATA show up.
 */
package com.tc.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tc.TCUtil;
import com.tc.cg.CGBaseActivity;
import com.tc.cg.CGData;
import com.tc.cg.CGUtil;
import com.tc.sg.hongjiang.R;

public class PlanViewActivity extends CGBaseActivity {
	
	public static final String PLAN_INDEX = "PLAN_INDEX";
	private TextView planview_left_btn;
	private TextView planview_right_btn;
	private DragListView planview_list;
	private CGData.CGPlanData.CGPlan plan;
	private PlanViewAdapter planViewAdapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.planview_layout);
		plan = CG_DATA.CG_PLAN_DATA.CG_PLAN_LIST.get(getIntent().getIntExtra(PLAN_INDEX, 0));
		planview_left_btn = (TextView)findViewById(R.id.planview_left_btn);
		planview_left_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(planview_list.isEditing()) {
					// In edit mode the left button appends a new day numbered one past the current
					// count, e.g. a three-day plan gains day 4, filled with the default sections.
					CGData.CGPlanData.CGPlan.CGPlanDay planDay = new CGData.CGPlanData.CGPlan.CGPlanDay(plan.cgPlanDayList.size() + 1);
					planDay.setDefaultCGPlanSectionList();
					plan.cgPlanDayList.add(planDay);
					planViewAdapter.notifyDataSetChanged();
				} else {
					// In view mode the same button acts as back, which onBackPressed lets through
					// only outside edit mode.
					PlanViewActivity.this.onBackPressed();
				}
			}
		});
		planview_right_btn = (TextView)findViewById(R.id.planview_right_btn);
		planview_right_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(planview_list.isEditing()) {
					// Saving happens before the list returns to normal mode, then
					// checkCGPlanDayList re-validates the days so the adapter can show fresh error
					// and warning counts.
					CGUtil.modifyCGPlan(PlanViewActivity.this, CG_DATA, plan);
					planview_right_btn.setText(R.string.bianji);
					planview_left_btn.setText(R.string.fanhui);
					planview_list.setNormal();
					plan.checkCGPlanDayList(CG_DATA, PlanViewActivity.this);
					planViewAdapter.notifyDataSetChanged();
				} else {
					// Outside edit mode the right button offers three choices: item 0 enters edit
					// mode, item 1 opens plan creation for the same plan index, and item 2 only
					// closes the dialog.
					new AlertDialog.Builder(PlanViewActivity.this).setItems(R.array.plan_view_activity_dialog_arrays, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							switch(which) {
							case 0 :
								planview_right_btn.setText(R.string.wancheng);
								planview_left_btn.setText(R.string.tianjia);
								planview_list.setEdit();
								planViewAdapter.notifyDataSetChanged();
								break;
							case 1 :
								Bundle bundle = new Bundle();
								bundle.putInt(PLAN_INDEX, getIntent().getIntExtra(PLAN_INDEX, 0));
								startActivity(PlanViewActivity.this, CityGuideCreatePlanActivity.class, bundle);
								break;
							case 2 :
								dialog.dismiss();
								break;
							}
						}
					}).show();
				}
			}
		});
		planViewAdapter = new PlanViewAdapter();
		planview_list = (DragListView)findViewById(R.id.planview_list);
		planview_list.setAdapter(planViewAdapter);
		planview_list.setOnDropListener(new DragListView.onDropListener() {
			
			public void onDrop(int dragSrcPosition, int dragPosition) {
				// The day is removed by identity and then inserted at the drop row, e.g. dragging
				// row 0 of [A,B,C] to row 2 gives [B,C] and then [B,C,A]; only list order changes,
				// not each day's noDay.
				CGData.CGPlanData.CGPlan.CGPlanDay planDay = plan.cgPlanDayList.get(dragSrcPosition);
				plan.cgPlanDayList.remove(planDay);
				plan.cgPlanDayList.add(dragPosition, planDay);
				planViewAdapter.notifyDataSetChanged();
			}
		});
		planview_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on rows are ignored while editing so that drags and delete buttons don't
				// open a day.
				if(!planview_list.isEditing()) {
					Bundle bundle = new Bundle();
					// PlanDayActivity receives 1-based plan and day numbers, e.g. index 0 and row
					// 2 become plan 1 and day 3.
					bundle.putInt(PlanDayActivity.KEY_NO_PLAN, getIntent().getIntExtra(PLAN_INDEX, 0) + 1);
					bundle.putInt(PlanDayActivity.KEY_NO_DAY, position + 1);
					startActivity(PlanViewActivity.this, PlanDayActivity.class, bundle);
				}
			}
		});
	}
	
	protected void onResume() {
		super.onResume();
		plan = CG_DATA.CG_PLAN_DATA.CG_PLAN_LIST.get(getIntent().getIntExtra(PLAN_INDEX, 0));
		// Each return re-validates the days before the title and rows are redrawn.
		plan.checkCGPlanDayList(CG_DATA, this);
		TextView planview_title = (TextView)findViewById(R.id.planview_title);
		planview_title.setText(plan.name);
		planViewAdapter.notifyDataSetChanged();
	}
	
	public void onBackPressed() {
		// While editing, back is swallowed; the user must leave edit mode with the right button
		// first.
		if(!planview_list.isEditing()) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Rows come straight from plan.cgPlanDayList, so any change to that list must be followed by
	 * notifyDataSetChanged, as every listener above does.
	 */
	private class PlanViewAdapter extends BaseAdapter {

		public int getCount() {
			return plan.cgPlanDayList.size();
		}

		public Object getItem(int position) {
			return plan.cgPlanDayList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = TCUtil.getLayoutInflater(PlanViewActivity.this).inflate(R.layout.planview_item_layout, null);
			}
			// The delete button appears only in edit mode when more than one day exists, so this
			// button cannot remove the last day.
			if(planview_list.isEditing() && plan.cgPlanDayList.size() > 1) {
				convertView.findViewById(R.id.planview_item_delete).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.planview_item_delete).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						new AlertDialog.Builder(PlanViewActivity.this).setMessage(R.string.makeSure).setNegativeButton(R.string.dialog_cancel, null).setPositiveButton(R.string.dialog_comfirm, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								// The captured row position is removed once the user confirms in
								// the dialog.
								plan.cgPlanDayList.remove(position);
								planViewAdapter.notifyDataSetChanged();
							}
						}).show();
						
					}
				});
				((ImageView)convertView.findViewById(R.id.draglistview_indicator)).setImageResource(R.drawable.grabber);
			} else {
				convertView.findViewById(R.id.planview_item_delete).setVisibility(View.GONE);
				((ImageView)convertView.findViewById(R.id.draglistview_indicator)).setImageResource(R.drawable.guide_item_arrow);
			}
			// Recycled rows may carry old pictures, so all three album slots are reset to the
			// placeholder first.
			for(int i = 0; i < 3; i++) {
				((ImageView)convertView.findViewById(getResources().getIdentifier("planview_item_album_" + (2 - i), "id", getPackageName()))).setImageResource(R.drawable.nopic);
			}
			int pic_count = 0;
			StringBuffer stringBuffer = new StringBuffer();
			int errorCount = 0;
			int warningCount = 0;
			for(CGData.CGPlanData.CGPlan.CGPlanDay.CGPlanSection planSection : plan.cgPlanDayList.get(position).cgPlanSectionList) {
				for(CGData.CGPlanData.CGPlan.CGPlanDay.CGPlanSection.CGPlanItem planItem : planSection.cgPlanItemList) {
					// Only the first three items of the day get pictures, filled from slot 2 down
					// to slot 0.
					if (pic_count < 3) {
						((ImageView)convertView.findViewById(getResources().getIdentifier("planview_item_album_" + (2 - pic_count), "id", getPackageName()))).setImageBitmap(TCUtil.getBitmap(PlanViewActivity.this, planItem.sgItem.icon));
						pic_count++;
					}
					stringBuffer.append(planItem.sgItem.name + getString(R.string.dunHao));
					if(planItem.errorDescription != null) {
						// An item whose errorDescription ends in "1" counts as an error and one
						// ending in "2" as a warning; other endings are not counted.
						if(planItem.errorDescription.endsWith("1")) {
							errorCount++;
						} else if(planItem.errorDescription.endsWith("2")) {
							warningCount++;
						}
					}
				}
			}
			// Names are joined with the dunHao separator, and the trailing one is cut off at its
			// last occurrence, e.g. "A、B、" becomes "A、B".
			if(stringBuffer.lastIndexOf(getString(R.string.dunHao)) != -1) {
				stringBuffer.delete(stringBuffer.lastIndexOf(getString(R.string.dunHao)), stringBuffer.length());
			}
			if(warningCount + errorCount == 0) {
				convertView.findViewById(R.id.planview_item_content_problem).setVisibility(View.GONE);
			} else {
				TextView problem = (TextView)convertView.findViewById(R.id.planview_item_content_problem);
				problem.setVisibility(View.VISIBLE);
				// Errors take precedence: with 2 errors and 3 warnings the row shows 2 in the
				// error color, and warnings are shown only when there are no errors.
				if(errorCount > 0) {
					problem.setTextColor(getResources().getColor(R.color.plan_error));
					problem.setText(getString(R.string.plan_error_1) + errorCount + getString(R.string.plan_error_2));
				} else if(warningCount > 0) {
					problem.setTextColor(getResources().getColor(R.color.plan_warning));
					problem.setText(getString(R.string.plan_error_1) + warningCount + getString(R.string.plan_error_2));
				}
			}
			TextView planview_item_content_date = (TextView)convertView.findViewById(R.id.planview_item_content_date);
			// The label uses the day's own noDay, both as a Chinese numeral and as an offset from
			// the plan's begin date, not the row position.
			planview_item_content_date.setText(PlanUtil.num2Chinese(PlanViewActivity.this, plan.cgPlanDayList.get(position).noDay) + "    " + PlanUtil.getDate(plan.begindate, plan.cgPlanDayList.get(position).noDay));
			planview_item_content_date.getPaint().setFakeBoldText(true);
			((TextView)convertView.findViewById(R.id.planview_item_content_names)).setText(stringBuffer);
			return convertView;
		}
	}
}
