/*
 * Shows the saved trip plans held in the shared CG_DATA and switches between an empty-state layout
 * and a list layout depending on whether the plan list has any items. An edit mode, kept in a
 * static flag that the inner adapter also reads, shows a delete icon on each row. Tapping one
 * stores the row index and opens a confirmation dialog that deletes the plan through CGUtil.
 * Tapping a row marks the plan as opened and, outside edit mode, opens PlanViewActivity with that
 * index. onResume builds a fresh adapter each time, so the list follows the current data.
 */
package com.tc.plan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tc.cg.CGBaseActivity;
import com.tc.cg.CGData;
import com.tc.cg.CGUtil;
import com.tc.sg.hongjiang.R;

import java.util.List;

public class CityGuidePlanActivity extends CGBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button startPlanButton;
	private ImageView createPlanButton;
	private ImageView editPlanButton;
	private RelativeLayout contentLayout;
	private RelativeLayout contentListLayout;
	private ListView planListView;
	private CGData.CGPlanData cgPlanData;
	private List<CGData.CGPlanData.CGPlan> cgPlanList;
	private MyPlansAdapter myPlansAdapter;
	private ImageView edit_complete_button;
	/**
	 * Written by a row's delete icon just before showDialog, and read by the dialog's confirm
	 * handler when the user confirms.
	 */
	private int deletePosition;
	private static final int DIALOG_ID = 1000;
	/**
	 * Static, so it is shared by every instance and survives the activity being recreated within
	 * the process; onResume reapplies it to the buttons.
	 */
	private static boolean editFlag;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cg_plan);
		this.startPlanButton = (Button) findViewById(R.id.creat_plan_button);
		this.startPlanButton.setOnClickListener(this);
		this.createPlanButton = (ImageView) findViewById(R.id.creat_plan_image);
		this.createPlanButton.setOnClickListener(this);
		this.editPlanButton = (ImageView) findViewById(R.id.edit_plan_button);
		this.editPlanButton.setOnClickListener(this);
		this.edit_complete_button = (ImageView) findViewById(R.id.edit_complete_button);
		this.edit_complete_button.setOnClickListener(this);
		this.contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		this.contentListLayout = (RelativeLayout) findViewById(R.id.content_list_layout);
		this.planListView = (ListView) findViewById(R.id.plans_listview);
		this.planListView.setOnItemClickListener(this);
	}

	/**
	 * Reads the plan list from CG_DATA on every resume, so plans added in the creation screen
	 * appear when the user returns here.
	 */
	protected void onResume() {
		this.cgPlanData = this.CG_DATA.CG_PLAN_DATA;
		if (this.cgPlanData != null) {
			this.cgPlanList = this.cgPlanData.CG_PLAN_LIST;
		}
		if ((this.cgPlanList != null) && (this.cgPlanList.size() > 0)) {
			this.contentLayout.setVisibility(View.GONE);//隐藏掉创建行程的内容
			this.contentListLayout.setVisibility(View.VISIBLE);//出现选择行程列表的界面
			this.createPlanButton.setVisibility(View.VISIBLE);//出现创建行程的按钮
			this.editPlanButton.setVisibility(View.VISIBLE);//出现编辑行程的按钮
			this.myPlansAdapter = new MyPlansAdapter(this.cgPlanList, this);
			this.planListView.setAdapter(this.myPlansAdapter);
		} else {
			this.contentLayout.setVisibility(View.VISIBLE);
			this.contentListLayout.setVisibility(View.GONE);
			this.createPlanButton.setVisibility(View.GONE);
			this.editPlanButton.setVisibility(View.GONE);
		}
		// Runs after the branch above, so in edit mode the create and edit buttons stay hidden
		// even when the list has plans, and the done button shows.
		if (editFlag == true) {//判断是否编辑flag
			this.editPlanButton.setVisibility(View.GONE);
			this.createPlanButton.setVisibility(View.GONE);
			this.edit_complete_button.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {//所有的创建和删除，编辑按钮的点击映事件
		switch (v.getId()) {
		case R.id.creat_plan_button:
			// Both the large start button and the small create icon open the same creation screen.
			startActivity(this, CityGuideCreatePlanActivity.class);
			break;
		case R.id.creat_plan_image:
			startActivity(this, CityGuideCreatePlanActivity.class);
			break;
		case R.id.edit_plan_button://点击那个编辑按钮
			editFlag = true;//现在编辑flag活动
			this.edit_complete_button.setVisibility(View.VISIBLE);//把完成的按钮设置有
			this.editPlanButton.setVisibility(View.GONE);//隐藏编辑按钮
			this.createPlanButton.setVisibility(View.GONE);//隐藏创建行程按钮
			// A new adapter is set so that getView runs again with editFlag now true and every row
			// shows its delete icon.
			this.cgPlanList = this.CG_DATA.CG_PLAN_DATA.CG_PLAN_LIST;
			this.myPlansAdapter = new MyPlansAdapter(this.cgPlanList, this);
			this.planListView.setAdapter(this.myPlansAdapter);
			break;
		case R.id.edit_complete_button://编辑完成按钮，是编辑按钮点出来的
			editFlag = false;//现在编辑flag是否
			this.edit_complete_button.setVisibility(View.GONE);//隐藏完成按钮
			this.editPlanButton.setVisibility(View.VISIBLE);//显示编辑按钮
			this.createPlanButton.setVisibility(View.VISIBLE);//显示创建行程的按钮
			// Rebuilding the adapter with editFlag false redraws the rows without delete icons.
			this.cgPlanList = this.CG_DATA.CG_PLAN_DATA.CG_PLAN_LIST;
			this.myPlansAdapter = new MyPlansAdapter(this.cgPlanList, this);
			this.planListView.setAdapter(this.myPlansAdapter);
			// If deletions emptied the list, this overrides the visibilities set just above and
			// returns to the empty-state layout.
			if ((this.cgPlanList == null) || (this.cgPlanList.size() == 0)) {
				this.contentLayout.setVisibility(View.VISIBLE);
				this.contentListLayout.setVisibility(View.GONE);
				this.createPlanButton.setVisibility(View.GONE);
				this.editPlanButton.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * With Android's managed dialogs this is built once for DIALOG_ID and then reused. That works
	 * because the confirm handler reads deletePosition at click time, not when the dialog is
	 * built.
	 */
	protected Dialog onCreateDialog(int id) {//创建警告框
		// The delete icon in each row opens this dialog via showDialog(DIALOG_ID).
		if (id == DIALOG_ID) {
			AlertDialog 	ad = new AlertDialog.Builder(this).setMessage(
					R.string.makesure1).setNegativeButton(
					R.string.dialog_cancel, null).setPositiveButton(
					R.string.dialog_comfirm, 
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Deletes the plan at deletePosition, the row index stored by the delete
							// icon just before the dialog opened.
							CGUtil.deleteCGPlan(CityGuidePlanActivity.this.CG_DATA,
									CityGuidePlanActivity.this.deletePosition);
							// The adapter holds the same list reference as cgPlanList, so this
							// refresh and the emptiness check below look at the same list.
							CityGuidePlanActivity.this.myPlansAdapter
							.notifyDataSetChanged();
							// When the last plan is gone, edit mode ends and the empty state
							// shows. editFlag is cleared so the next onResume does not hide the
							// create and edit buttons again.
							if ( CityGuidePlanActivity.this.cgPlanList == null || 
									CityGuidePlanActivity.this.cgPlanList.size() == 0) {//如果没有
								CityGuidePlanActivity.this.contentLayout.setVisibility(View.VISIBLE);
								CityGuidePlanActivity.this.contentListLayout.setVisibility(View.GONE);
								CityGuidePlanActivity.this.createPlanButton.setVisibility(View.GONE);
								CityGuidePlanActivity.this.editPlanButton.setVisibility(View.GONE);
								CityGuidePlanActivity.this.edit_complete_button
								.setVisibility(View.GONE);
								editFlag = false;
							}
						}
					}).create();
			return ad;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * A plan is marked opened even in edit mode; only the move to the plan view is blocked. Once
	 * opened is true, the adapter stops showing that row's title marker.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!this.cgPlanList.get(position).opened) {
			this.cgPlanList.get(position).opened = true;
			// The index is passed to CGUtil.modifyCGPlan after the flag is set on the in-memory
			// plan.
			CGUtil.modifyCGPlan(this, this.CG_DATA, position);
		}
		if (!editFlag) {
			Bundle extras = new Bundle();
			extras.putInt(PlanViewActivity.PLAN_INDEX, position);
			startActivity(this, PlanViewActivity.class, extras);
		}
	}

	/**
	 * Keeps its own reference to the list it was given, so getCount and getItem read that list
	 * directly.
	 */
	private class MyPlansAdapter extends ArrayAdapter<CGData.CGPlanData.CGPlan> {
		private List<CGData.CGPlanData.CGPlan> cgPlanList;
		private Context context;

		public MyPlansAdapter(List<CGData.CGPlanData.CGPlan> cgPlanList,
				Context context) {
			super(context, R.layout.cg_plan_list, cgPlanList);
			this.cgPlanList = cgPlanList;
			this.context = context;
		}

		public int getCount() {
			return this.cgPlanList.size();
		}

		public CGData.CGPlanData.CGPlan getItem(int position) {
			return this.cgPlanList.get(position);
		}

		/**
		 * The row position doubles as the item id.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each row starts
			// from the layout's default visibilities. The delete icon and arrow change only when
			// editFlag is set.
			View view=LayoutInflater.from(context).inflate(R.layout.cg_plan_list, null);
			ImageView titleImage = (ImageView) view
					.findViewById(R.id.new_title_image);
			ImageView deletePlan = (ImageView) view
					.findViewById(R.id.delete_plan_imageview);
			ImageView arrow_imageview = (ImageView) view
					.findViewById(R.id.arrow_imageview);
			if (CityGuidePlanActivity.editFlag) {
				deletePlan.setVisibility(View.VISIBLE);
				arrow_imageview.setVisibility(View.GONE);
			}
			// The listener captures this bind's position, so confirming deletes the row index as
			// it was when the row was drawn.
			deletePlan.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CityGuidePlanActivity.this.deletePosition = position;
					CityGuidePlanActivity.this.showDialog(DIALOG_ID);
				}
			});
			TextView planNameTextView = (TextView) view
					.findViewById(R.id.plan_name);
			TextView dateLongTextView = (TextView) view
					.findViewById(R.id.plan_date);
			planNameTextView.setText(this.cgPlanList.get(position).name);
			// When both dates are non-empty they are shown as "begin-end", with each underscore
			// turned into a slash.
			if ((!this.cgPlanList.get(position).begindate.equals(""))
					&& (!this.cgPlanList.get(position).enddate.equals(""))) {
				dateLongTextView.setText(this.cgPlanList.get(position)
						.begindate.replace("_", "/")
						+ "-"
						+ this.cgPlanList.get(position).enddate.replace("_",
								"/"));
			} else if (this.cgPlanList.get(position).days > (int) this.cgPlanList
					.get(position).days) {
				// This branch is taken when days has a fractional part. For example, 2.5 is
				// greater than (int) 2.5, which is 2, so "2.5" plus the day label is shown.
				dateLongTextView
						.setText(String.valueOf(this.cgPlanList.get(position).days)
								+ CityGuidePlanActivity.this.getString(R.string.day));
			} else {
				// Whole values are cast before printing, so 3.0 shows as "3" rather than "3.0".
				dateLongTextView.setText(String.valueOf((int) this.cgPlanList
						.get(position).days)
						+ CityGuidePlanActivity.this.getString(R.string.day));
			}
			// The title marker appears only for plans that have never been opened.
			if (!this.cgPlanList.get(position).opened) {
				titleImage.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}

	/**
	 * Back does not finish the activity directly; it asks through CGUtil's exit dialog.
	 */
	public void onBackPressed() {
		CGUtil.showExitDialog(this);
	}
}
