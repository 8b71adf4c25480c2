/*
 * Lets the user create a new city-guide itinerary or edit an existing one; the plan index extra
 * read in onCreate chooses the mode, and -1 means new. onCreate seeds the date fields through
 * initTime, binds up to four preference views from INTEREST_TYPE_ARRAY and fills the form from the
 * stored plan. onStart then replays a click on the stored type's view so that it is highlighted.
 * onClick handles everything else: the date pickers and the duration dialog update the shared
 * fields beginDate, endDate, arrive, leave and days. The three action buttons validate that state,
 * copy it into the shared plan through initData, then save or add it through CGUtil before leaving
 * with onBackPressed.
 */
package com.tc.plan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tc.TCData;
import com.tc.TCUtil;
import com.tc.cg.CGBaseActivity;
import com.tc.cg.CGData;
import com.tc.cg.CGUtil;
import com.tc.sg.hongjiang.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * 创建城市指南行程界面 
 *
 */
public class CityGuideCreatePlanActivity extends CGBaseActivity implements View.OnClickListener {
	
	/**
	 * Id handed to showDialog for the duration list; onCreateDialog builds that list without
	 * checking the id, so this is the only dialog it serves.
	 */
	private static final int DIALOG_SINGLE_CHOICE = 5;				//单选按钮Dialog
	
	/**
	 * Captured once in onCreate; initTime takes today's start date from it, so the start seed is
	 * the day the screen opened, while initTime's end date comes from a fresh Date on each call.
	 */
	private Calendar c;												//时间类
	/**
	 * Set only just before CGUtil.addCGPlan is called, so another tap on the create button before
	 * the screen closes adds nothing.
	 */
	private boolean isCreateAgain;									//是否已创建行程
	/**
	 * Display strings of the duration list, indexed by dateIndex; the same resource array is
	 * parsed into days when a duration is confirmed.
	 */
	private String[] dateCounts;									//日期个数数组
	/**
	 * True while the plan is in duration-only mode: confirming the duration dialog sets it and
	 * empties both dates, and confirming either date picker clears it. While it is true the action
	 * buttons skip the missing-date errors.
	 */
	private boolean isChoiceDays;									//是否选择了几天
	/**
	 * Snapshot taken in onCreate of whether the edited plan had no dates; together with
	 * isChoiceDays it detects, on save, a plan that moved from duration-only to explicit dates.
	 */
	private boolean isChoiceDaysFlag;								//是否是从‘几天’选项进入
	/**
	 * Current trip length, possibly fractional for stored plans; the count row shows it rounded
	 * with (int)(days+0.5f), e.g. 3.6 displays as 4. A new plan starts at 4, the number of
	 * calendar dates from today to three days later.
	 */
	private float days = 4;											//天数
	/**
	 * Length at open time in edit mode; the save path compares its rounded value with the rounded
	 * days to decide how many trailing days to drop.
	 */
	private float daysFlag = 4;										//天数标志
	/**
	 * Both dates use the yyyy_MM_dd shape; an empty string means no date, which is the state in
	 * duration-only mode.
	 */
	private String beginDate = "" ;                                 //行程开始日期
	private String endDate = "";	                                //行程结束日期
	private int arrive = 0 ;                                        //行程开始时间（0：上午，1：下午） 
	/**
	 * Same encoding as arrive: 0 morning, 1 afternoon. A one-day range that arrives in the
	 * afternoon and leaves in the morning is rejected by the date checks.
	 */
	private int leave = 1;                                          //行程结束时间	
	/**
	 * Zero-padded parts that seed the start picker; initTime fills them and the start picker's OK
	 * button overwrites them.
	 */
	private String startyear,startmonth,startday;                   //行程开始年月日
	private String endyear,endmonth,endday;                         //行程结束年月日
	/**
	 * -1 for a new plan; otherwise the position of the edited plan in cgPlanList, used for every
	 * read and write of that plan.
	 */
	private int planIndex = -1;										//行程下标	
	/**
	 * Id of the selected preference type, taken from a planTypes entry rather than a list
	 * position; onStart matches it against planTypes ids.
	 */
	private int planType;                                           //行程类型
	/**
	 * Type id at open time; the save button refuses to save when planType differs from it, and
	 * only the recreate button accepts a changed type.
	 */
	private int planTypeFlag;                                       //行程类型标志
	/**
	 * Item last tapped in the duration list; it starts at 0, matching the list's preselected first
	 * item, so confirming without tapping uses item 0.
	 */
	private int dateIndex;                                          //日期下标

	private ImageView backImageView;                                //返回按钮
	/**
	 * Save button, used in edit mode and hidden in new mode.
	 */
	private ImageView complete_button;								//确定按钮
	private TextView plan_date;										//日期
	private TextView startPlansDate;                                //开始日期
	private TextView endPlansDate;                                  //结束日期
	private TextView pianhao;                                       //偏好
	/**
	 * Shows the day count, rounded or fractional, while datesLongTextView shows the chosen
	 * duration or the not-sure label once a date is picked.
	 */
	private TextView countsTextView;                                //行程天数
	private EditText planNameEditText;                              //行程名称输入框
	private TextView datesLongTextView;                             //日期长度
	private RelativeLayout startDateRelativeLayout;					//开始日期布局
	private RelativeLayout endDateRelativeLayout;					//结束日期布局
	private Button createPlanButton;                                //确定按钮
	/**
	 * Shown instead of createPlanButton in edit mode.
	 */
	private Button creat_plan_again_button;							//重新创建按钮
	private RelativeLayout dateLongRelativeLayout;                  //日期长度布局
	private ImageView jingdianImageView;                          	//景点ImageView
	private ImageView qinziImageView;                               //亲子ImageView
	private ImageView qinglvImageView;                            	//情侣ImageView
	private ImageView ziranImageView;                           	//自然ImageView	
	private RelativeLayout jingdianLayout;                         	//景点布局
	private RelativeLayout qinziLayout;                             //亲子布局
	private RelativeLayout qinglvLayout;                          	//情侣布局
	private RelativeLayout ziranLayout;                          	//自然布局	
	private TextView jingdianTextView;                         		//景点TextView
	private TextView qinziTextView;                             	//亲子TextView
	private TextView qinglvTextView;                             	//情侣TextView
	private TextView ziranTextView;                              	//自然TextView
	private LinearLayout pianhaoLayout;								//偏好布局
	
	/**
	 * Same list object as CG_DATA.CG_PLAN_DATA.CG_PLAN_LIST, taken from that field in onCreate;
	 * entries are edited in place, so changes made here are visible through CG_DATA before
	 * anything is written out.
	 */
	private List<CGData.CGPlanData.CGPlan> cgPlanList;                		//行程列表
	/**
	 * Preference types; only the first four get views, and their ids feed planType.
	 */
	private List<CGData.CGPlanData.CGPlan.CGPlayType> planTypes;     		//类型列表
	/**
	 * Preference layouts in planTypes order, one per bound type, so index i here pairs with
	 * planTypes.get(i) in onStart.
	 */
	private ArrayList<RelativeLayout> typeLayoutList;				
	/**
	 * Raised at the start of the start picker's OK handler and lowered near its end, so it is true
	 * only while that handler runs.
	 */
	private boolean startFlag;										//开始日期组件标志
	private boolean endFlag;										//结束日期组件标志
	/**
	 * True while the start picker dialog is open; both of its buttons and its dismiss listener
	 * reset it.
	 */
	private boolean startLayoutDialogShow;							//开始日期组件显示标志
	private boolean endLayoutDialogShow;                            //结束日期组件显示标志
	
	/**
	 * Drawable ids parallel to planTypes, resolved by name; getIdentifier yields 0 when no
	 * drawable with that name exists.
	 */
	private int[] types1;											//选中状态图标
	private int[] types2;											//未选中状态图标
	

	/**
	 * Builds the form, and the order of its steps matters: planIndex, c and cgPlanList must be set
	 * before initTime, which reads all three, and the type views must be bound before onStart
	 * replays a click on one of them. In edit mode the form is filled from the stored plan; in new
	 * mode it shows today morning to three days later afternoon.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cg_create_plans);
		pianhaoLayout = (LinearLayout) findViewById(R.id.pianhao_list);
		
		typeLayoutList = new ArrayList<RelativeLayout>();
		// When the extra is missing the result is -1, which selects new-plan mode.
		planIndex = getIntent().getIntExtra(PlanViewActivity.PLAN_INDEX, -1);
		c = Calendar.getInstance();
		cgPlanList = CG_DATA.CG_PLAN_DATA.CG_PLAN_LIST;
		initTime();
		planTypes = CG_DATA.CG_PLAN_DATA.INTEREST_TYPE_ARRAY;
		types1 = new int[planTypes.size()];
		types2 = new int[planTypes.size()];
		for (int z = 0; z < planTypes.size(); z++) {
			// Drawable names are the type's resourceName plus "1" for the selected icon and "2"
			// for the unselected one.
			types1[z] = this.getResources().getIdentifier(planTypes.get(z).resourceName + "1", "drawable", getPackageName());
			types2[z] = this.getResources().getIdentifier(planTypes.get(z).resourceName + "2", "drawable", getPackageName());
		}
		dateCounts = getResources().getStringArray(R.array.select_dialog_items);		
		backImageView = (ImageView) findViewById(R.id.backButton);
		backImageView.setOnClickListener(this);
		
		// Binds one fixed layout per type index, 0 to 3; a fifth type has no view and is never
		// shown. With fewer types the later layout fields stay null, which the click handlers test
		// for. Only the first type starts with its selected icon.
		for (int i = 0; i < planTypes.size(); i++) {
			
			if(i == 0) {
				jingdianLayout = (RelativeLayout) findViewById(R.id.jingdian);
				jingdianLayout.setVisibility(View.VISIBLE);
				jingdianLayout.setOnClickListener(this);
				typeLayoutList.add(jingdianLayout);
				jingdianImageView = (ImageView) findViewById(R.id.jingdian_imageview);
				jingdianImageView.setImageResource(types1[0]);			
				jingdianTextView = (TextView) findViewById(R.id.jingdian_textview);
				jingdianTextView.setText(planTypes.get(0).name);
			}
			
			if (i == 1) {
				qinziLayout = (RelativeLayout) findViewById(R.id.qinzi);
				qinziLayout.setVisibility(View.VISIBLE);
				qinziLayout.setOnClickListener(this);
				typeLayoutList.add(qinziLayout);
				qinziImageView = (ImageView) findViewById(R.id.qinzi_imageview);
				qinziImageView.setImageResource(types2[1]);			
				qinziTextView = (TextView) findViewById(R.id.qinzi_textview);
				qinziTextView.setText(planTypes.get(1).name);
			}
			
			if (i == 2) {
				qinglvLayout = (RelativeLayout) findViewById(R.id.qinglv);
				qinglvLayout.setVisibility(View.VISIBLE);
				qinglvLayout.setOnClickListener(this);
				typeLayoutList.add(qinglvLayout);
				qinglvImageView = (ImageView) findViewById(R.id.qinglv_imageview);
				qinglvImageView.setImageResource(types2[2]);			
				qinglvTextView = (TextView) findViewById(R.id.qinglv_textview);
				qinglvTextView.setText(planTypes.get(2).name);
			}
			
			if (i == 3) {
				ziranLayout = (RelativeLayout) findViewById(R.id.ziran);
				ziranLayout.setVisibility(View.VISIBLE);
				ziranLayout.setOnClickListener(this);
				typeLayoutList.add(ziranLayout);
				ziranImageView = (ImageView) findViewById(R.id.ziran_imageview);
				ziranImageView.setImageResource(types2[3]);			
				ziranTextView = (TextView) findViewById(R.id.ziran_textview);
				ziranTextView.setText(planTypes.get(3).name);
			}
		}
		
		complete_button = (ImageView) findViewById(R.id.complete_button);
		complete_button.setOnClickListener(this);
		startPlansDate = (TextView) findViewById(R.id.start_plans_date);
		endPlansDate = (TextView) findViewById(R.id.end_plans_date);
		plan_date = (TextView) findViewById(R.id.plan_date);
		plan_date.getPaint().setFakeBoldText(true);
		pianhao = (TextView) findViewById(R.id.pianhao);
		pianhao.getPaint().setFakeBoldText(true);
		countsTextView = (TextView) findViewById(R.id.plan_day_counts);
		planNameEditText = (EditText) findViewById(R.id.cg_plan_name);
		datesLongTextView = (TextView) findViewById(R.id.dates_long_textview);
		dateLongRelativeLayout = (RelativeLayout) findViewById(R.id.datelong);
		dateLongRelativeLayout.setOnClickListener(this);
		startDateRelativeLayout = (RelativeLayout) findViewById(R.id.startlayout);
		startDateRelativeLayout.setOnClickListener(this);
		endDateRelativeLayout = (RelativeLayout) findViewById(R.id.endlayout);
		endDateRelativeLayout.setOnClickListener(this);
		createPlanButton = (Button) findViewById(R.id.creat_plan_button);
		createPlanButton.setOnClickListener(this);
		creat_plan_again_button = (Button) findViewById(R.id.creat_plan_again_button);
		creat_plan_again_button.setOnClickListener(this);
		// Edit mode: the recreate button replaces the create button and the saved values become
		// the starting state.
		if(planIndex != -1){
			
			createPlanButton.setVisibility(View.GONE);
			creat_plan_again_button.setVisibility(View.VISIBLE);
			beginDate = cgPlanList.get(planIndex).begindate;
			endDate = cgPlanList.get(planIndex).enddate;
			arrive = cgPlanList.get(planIndex).arrive;
			leave = cgPlanList.get(planIndex).leave;
			planNameEditText.setText(cgPlanList.get(planIndex).name);
			
			// Both dates empty means the plan was made from a duration only, so the date rows show
			// bare labels and the duration row shows the stored length.
			if (cgPlanList.get(planIndex).begindate.equals("")&&cgPlanList.get(planIndex).enddate.equals("")) {
				isChoiceDays = true;
				isChoiceDaysFlag = true;
				startPlansDate.setText(getString(R.string.cg_plan_start));
				endPlansDate.setText(getString(R.string.cg_plan_end));
				// A fractional length is shown as the float, e.g. 2.5; a whole one is rounded to
				// an integer, so 4.0 shows as 4.
				if (cgPlanList.get(planIndex).days > (int)cgPlanList.get(planIndex).days) {
					datesLongTextView.setText(cgPlanList.get(planIndex).days+getString(R.string.day));
				}else {
					datesLongTextView.setText(((int)(cgPlanList.get(planIndex).days+0.5f))+getString(R.string.day));
				}
				
			}else {
				
				if (arrive == 0) {
					// Stored dates use underscores; they are shown with hyphens, followed by the
					// morning or afternoon label chosen from arrive.
					startPlansDate.setText(getString(R.string.cg_plan_start)+cgPlanList.get(planIndex).begindate.replace("_", "-")+" "+getString(R.string.shangwu));
				}else {
					startPlansDate.setText(getString(R.string.cg_plan_start)+cgPlanList.get(planIndex).begindate.replace("_", "-")+" "+getString(R.string.xiawu));
				}
				
				if (leave == 0) {
					endPlansDate.setText(getString(R.string.cg_plan_end)+cgPlanList.get(planIndex).enddate.replace("_", "-")+" "+getString(R.string.shangwu));	
				}else{
					endPlansDate.setText(getString(R.string.cg_plan_end)+cgPlanList.get(planIndex).enddate.replace("_", "-")+" "+getString(R.string.xiawu));	
				}
			}
			// The count row uses the same fractional-or-rounded rule as the duration row.
			if (cgPlanList.get(planIndex).days > (int)cgPlanList.get(planIndex).days) {
				countsTextView.setText(cgPlanList.get(planIndex).days+getString(R.string.day));
			}else{
				countsTextView.setText(((int)(cgPlanList.get(planIndex).days+0.5f))+getString(R.string.day));
			}
			planType = cgPlanList.get(planIndex).interest;
			planTypeFlag = planType;
			// Both copies start equal and only days changes afterwards, so on save their
			// difference is the change in length.
			days = cgPlanList.get(planIndex).days;
			daysFlag = cgPlanList.get(planIndex).days;
			
		}else{
			
			// The new-mode defaults match initTime's values: start today in the morning and end
			// three days later in the afternoon, so beginDate and endDate are filled without
			// opening a picker.
			startPlansDate.setText(getString(R.string.cg_plan_start)+new SimpleDateFormat("yyyy-MM-dd").format(new Date())+" "+getString(R.string.shangwu));	
			endPlansDate.setText(getString(R.string.cg_plan_end)+new SimpleDateFormat("yyyy-MM-dd").format(TCUtil.getDateAfter(new Date(),3))+" "+getString(R.string.xiawu));	
			// New plans default to the first type, whose icon the binding loop already shows as
			// selected.
			planType = planTypes.get(0).id;
			beginDate = startyear+"_"+startmonth+"_"+startday;
			// Same yyyy_MM_dd shape the pickers build, so PlanUtil.getDays receives both dates in
			// one format.
			endDate = new SimpleDateFormat("yyyy_MM_dd").format(TCUtil.getDateAfter(new Date(),3));
			// Saving through this button is for edit mode; a new plan is added through the create
			// button.
			complete_button.setVisibility(View.GONE);
			
		}
		
		
		
		// With a single type there is nothing to choose, so the preference section is hidden.
		if(planTypes != null && planTypes.size() == 1) {
			pianhaoLayout.setVisibility(View.GONE);
			pianhao.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * On every start in edit mode, clicks the layout whose type id equals planType; this runs the
	 * matching onClick case, which paints the selection and sets planType to the same id.
	 */
	@Override
	protected void onStart() {
		
		super.onStart();
		
		if(planIndex != -1) {
			
			for (int i = 0; i < typeLayoutList.size(); i++) {
				
				// Assumes typeLayoutList has no more entries than planTypes, which holds because
				// layouts are added only for existing indices.
				if (planType == planTypes.get(i).id) {
					typeLayoutList.get(i).performClick();
				}
				
			}
			
		}
	
	}
	
	/**
	 * Dispatches every click on the screen by view id.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.backButton:
			onBackPressed();
			break;
		// Save path for an edited plan. The checks run in a fixed order, and the first one that
		// fails shows a dialog and stops: positive length, non-empty name, allowed characters,
		// unique name, unchanged type, then a valid date range. Only after all of them pass does
		// one of the save branches below run.
		case R.id.complete_button:
			
			if (days <= 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CityGuideCreatePlanActivity.this);
				builder.setTitle(getString(R.string.errordate));
				builder.setMessage(getString(R.string.error_date));
				builder.setPositiveButton(getString(R.string.dialog_comfirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				alertDialog.setCancelable(true);
			}else {
				// Length is tested before trimming, so a name of only spaces gets past here and
				// then fails the character check, because the pattern needs at least one
				// character.
				if(planNameEditText.getText().toString().length() > 0) {
					String planName = planNameEditText.getText().toString().trim();   //获取输入的行程名称
					// Spaces inside the name are allowed because they are removed before matching;
					// every other character must be an ASCII letter, digit, underscore or a
					// character in the CJK ideograph range U+4E00 to U+9FA5.
					if(!planName.replace(" ", "").matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$")) {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(CityGuideCreatePlanActivity.this);
						builder.setTitle(getString(R.string.plan_name_error));
						builder.setMessage(getString(R.string.plan_name_correct));
						builder.setPositiveButton(getString(R.string.dialog_comfirm), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
						alertDialog.setCancelable(true);
						
					}else {
						// A false result from CGUtil.planNameVerify, given this plan's index and
						// the trimmed name, is treated as a name clash.
						if(!CGUtil.planNameVerify(CityGuideCreatePlanActivity.this, CG_DATA, planIndex, planNameEditText.getText().toString().trim())) {
							
							AlertDialog.Builder builder = new AlertDialog.Builder(CityGuideCreatePlanActivity.this);
							builder.setTitle(getString(R.string.cg_plan_name_repeate));
							builder.setMessage(getString(R.string.cg_plan_name_reset) + "\""+planNameEditText.getText().toString() + "\""+ getString(R.string.cg_plan_name_reset_again));
							builder.setPositiveButton(getString(R.string.dialog_comfirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
							alertDialog.setCancelable(true);
												
						}else {
							// A changed type is not saved here; the dialog only informs. The
							// recreate button is the path that passes a new type through initData
							// before CGUtil.resetCGPlan.
							if (planType != planTypeFlag) {
								
								AlertDialog.Builder builder = new AlertDialog.Builder(CityGuideCreatePlanActivity.this);
								builder.setTitle(getString(R.string.cg_create_plan_dialog));
								builder.setMessage(getString(R.string.jihualeixinggaibian));
								builder.setPositiveButton(getString(R.string.dialog_comfirm), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								AlertDialog alertDialog = builder.create();
								alertDialog.show();
								alertDialog.setCancelable(false);
								
							}else {
								
								// Rejects a same-day range that arrives in the afternoon and
								// leaves in the morning, and any length that is not positive;
								// otherwise the first branch below that matches the kind of change
								// runs.
								if (!((!"".equals(beginDate) && !"".equals(endDate) && (beginDate.equals(endDate)) && (1 == arrive) && (0 == leave)) || days <= 0)) {
									if (("".equals(beginDate)) && isChoiceDays == false) {
										checkBeginDate();   //开始日期错误提示框
									}else if (("".equals(endDate)) && isChoiceDays == false) {
										checkEndDate();   //结束日期错误提示框
									}else if((int)(daysFlag+0.5f) > (int)(days+0.5f) && planType == planTypeFlag){
										AlertDialog.Builder builder = new AlertDialog.Builder(CityGuideCreatePlanActivity.this);
										builder.setTitle(getString(R.string.cg_create_plan_dialog));
										builder.setMessage(getString(R.string.suoduanshijian)+((int)(daysFlag+0.5f) - (int)(days+0.5f)) + getString(R.string.day) +getString(R.string.dejihua));
										builder.setPositiveButton(getString(R.string.dialog_comfirm), new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												
												// Drops days from the end of cgPlanDayList, one per
												// lost day; with 5 stored days and a new length of
												// 3, the last two are removed. initData runs next,
												// so the written plan carries the new dates and
												// length.
												CGData.CGPlanData.CGPlan cgPlan = CityGuideCreatePlanActivity.this.CG_DATA.CG_PLAN_DATA.CG_PLAN_LIST.get(planIndex);
												int counts = (int)(daysFlag+0.5f) - (int)(days+0.5f);
												while(counts > 0) {
													cgPlan.cgPlanDayList.remove(cgPlan.cgPlanDayList.size()-1);
													counts--;
												}
												initData();
												CGUtil.createCGPlanXml(CityGuideCreatePlanActivity.this, CG_DATA, cgPlan);												
												onBackPressed();
												
											}
										});
										builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										AlertDialog alertDialog = builder.create();
										alertDialog.show();
										// Not cancelable, so the user must answer with one of the
										// two buttons.
										alertDialog.setCancelable(false);
									
									}else if ((int)(days+0.5f) > (int)(cgPlanList.get(planIndex).days+0.5f) && planType == planTypeFlag) {
										
										CGData.CGPlanData.CGPlan cgPlan = CG_DATA.CG_PLAN_DATA.CG_PLAN_LIST.get(planIndex);
										// The stored length is read here, before initData
										// overwrites it, so the count is right: a stored 3 and a
										// new 5 give 2.
										int counts = (int)(days+0.5f) - (int)(cgPlanList.get(planIndex).days+0.5f);
										while(counts > 0) {
											// New days are numbered from the current list size
											// plus one, so with three days the first one added is
											// day 4; each gets the default section list.
											CGData.CGPlanData.CGPlan.CGPlanDay cgPlanDay = new CGData.CGPlanData.CGPlan.CGPlanDay(cgPlan.cgPlanDayList.size() + 1);
											cgPlanDay.setDefaultCGPlanSectionList();
											cgPlan.cgPlanDayList.add(cgPlanDay);
											counts--;
										}
										initData();
										CGUtil.createCGPlanXml(CityGuideCreatePlanActivity.this, CG_DATA, CG_DATA.CG_PLAN_DATA.CG_PLAN_LIST.get(planIndex));
										onBackPressed();
										
									}else if(!planNameEditText.getText().toString().trim().equals(cgPlanList.get(planIndex).name) && CGUtil.planNameVerify(CityGuideCreatePlanActivity.this, CG_DATA, planIndex, planNameEditText.getText().toString().trim())){
										//重命名行程
										initData();
										CGUtil.createCGPlanXml(CityGuideCreatePlanActivity.this, CG_DATA, CG_DATA.CG_PLAN_DATA.CG_PLAN_LIST.get(planIndex));
										onBackPressed();								
									}else if (isChoiceDaysFlag== true && isChoiceDays == false) {
										
										CGData.CGPlanData.CGPlan cgPlan = CG_DATA.CG_PLAN_DATA.CG_PLAN_LIST.get(planIndex);
										int counts = (int)(days+0.5f) - (int)(cgPlanList.get(planIndex).days+0.5f);
										while(counts > 0) {
											CGData.CGPlanData.CGPlan.CGPlanDay cgPlanDay = new CGData.CGPlanData.CGPlan.CGPlanDay(cgPlan.cgPlanDayList.size() + 1);
											cgPlanDay.setDefaultCGPlanSectionList();
											cgPlan.cgPlanDayList.add(cgPlanDay);
											counts--;
										}
										initData();
										CGUtil.createCGPlanXml(CityGuideCreatePlanActivity.this, CG_DATA, CG_DATA.CG_PLAN_DATA.CG_PLAN_LIST.get(planIndex));
										onBackPressed();
										
									}else if (CG_DATA.CG_PLAN_DATA.CG_PLAN_LIST.get(planIndex).arrive != arrive || CG_DATA.CG_PLAN_DATA.CG_PLAN_LIST.get(planIndex).leave != leave) {
										initData();
										CGUtil.createCGPlanXml(CityGuideCreatePlanActivity.this, CG_DATA, CG_DATA.CG_PLAN_DATA.CG_PLAN_LIST.get(planIndex));
										onBackPressed();
										
									}else{
										// No change was detected, so the screen closes without
										// writing.
										onBackPressed();
									}
								}else{
									AlertDialog.Builder builder = new AlertDialog.Builder(CityGuideCreatePlanActivity.this);
									builder.setTitle(getString(R.string.errordate));
									builder.setMessage(getString(R.string.error_begin_end_date));
									builder.setPositiveButton(getString(R.string.dialog_comfirm), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									AlertDialog alertDialog = builder.create();
									alertDialog.show();
									alertDialog.setCancelable(true);
								}
								
							}
						}
					}
				}else{
					// Reached when the name field is empty.
					Toast.makeText(CityGuideCreatePlanActivity.this,getString(R.string.name_date), Toast.LENGTH_LONG).show();
				}
			}
			
			break;
			
		// Opens a date picker with a morning/afternoon choice for the trip start.
		case R.id.startlayout:
			
			// Guards against opening a second picker on a quick double tap. The flag is cleared
			// whenever the dialog is dismissed.
			if (!startLayoutDialogShow) {
				
				startLayoutDialogShow = true;
				
				final Dialog dialog = new Dialog(CityGuideCreatePlanActivity.this);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						startLayoutDialogShow = false;
					}
				});
				dialog.setTitle(R.string.choice_start_date);
				View v1 = LayoutInflater.from(CityGuideCreatePlanActivity.this).inflate(R.layout.cg_plan_dialog, null);
				final DatePicker datePicker = (DatePicker) v1.findViewById(R.id.datePicker);
				final RadioButton amRadioButton = (RadioButton) v1.findViewById(R.id.amRadioButton);
				final RadioButton pmRadioButton = (RadioButton) v1.findViewById(R.id.pmRadioButton);
				// The radio buttons start from the current arrive value, so reopening shows the
				// last choice.
				if (arrive == 0) {
					amRadioButton.setChecked(true);
				}else {
					pmRadioButton.setChecked(true);
				}
				Button okButton = (Button) v1.findViewById(R.id.okButton);
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						startLayoutDialogShow = false;
						
						startFlag = true;
						// DatePicker months are 0-based, hence +1. Month and day are zero-padded
						// to two digits, e.g. month index 2 becomes "03" and day 7 becomes "07",
						// which gives the yyyy_MM_dd shape.
						startyear = String.valueOf(datePicker.getYear());
						if((datePicker.getMonth()+1) < 10) {
							startmonth ="0"+(datePicker.getMonth()+1);
						}else{
							startmonth = String.valueOf((datePicker.getMonth()+1));
						}
						if(datePicker.getDayOfMonth() < 10) {
							startday = "0"+String.valueOf(datePicker.getDayOfMonth());
						}else{
							startday = String.valueOf(datePicker.getDayOfMonth());
						}
						beginDate = startyear + "_" + startmonth + "_" + startday ;
						
						if(amRadioButton.isChecked()) {
							arrive = 0;
						}else{
							arrive = 1;
						}
						
						if (startFlag) {
							// A picked date replaces any chosen duration, so the duration row
							// falls back to the not-sure label.
							datesLongTextView.setText(getString(R.string.cg_plan_notsure));
							if (arrive == 1) {
								startPlansDate.setText(getString(R.string.cg_plan_start)+startyear+"-"+startmonth+"-"+startday+" "+getString(R.string.xiawu));
							}else {
								startPlansDate.setText(getString(R.string.cg_plan_start)+startyear+"-"+startmonth+"-"+startday+" "+getString(R.string.shangwu));
							}
						}else {
							beginDate = startyear + "_" + startmonth + "_" + startday ;
							datesLongTextView.setText(getString(R.string.cg_plan_notsure));
							if (arrive == 1) {
								startPlansDate.setText(getString(R.string.cg_plan_start)+startyear+"-"+startmonth+"-"+startday+" "+getString(R.string.xiawu));
							}else {
								startPlansDate.setText(getString(R.string.cg_plan_start)+startyear+"-"+startmonth+"-"+startday+" "+getString(R.string.shangwu));
							}
						}
						startFlag = false;
						// Leaves duration-only mode. The length is recomputed from both dates and
						// clamped at 0; with no end date it stays 0 until one is picked.
						isChoiceDays = false;
						if(!"".equals(endDate)) {
							days = PlanUtil.getDays(beginDate, endDate);
							if (days < 0) {
								days = 0;
							} 
							
						}else{
							days = 0;
						}
						
						if(amRadioButton.isChecked()) {
							arrive = 0;
						}else{
							arrive = 1;
						}
						
						// The day count is shown rounded, so 3.5 shows as 4.
						countsTextView.setText(((int)(days+0.5f))+getString(R.string.day));
						dialog.dismiss();
						
						// After the picker closes, warns if the range is invalid: the same day
						// with an afternoon arrival and a morning departure, or a length that is
						// not positive. The values stay set, and the action buttons check them
						// again.
						if ((!"".equals(beginDate) && !"".equals(endDate) && ((beginDate.equals(endDate)) && (1 == arrive) && (0 == leave))) || (!"".equals(beginDate) && !"".equals(endDate) && days <= 0) ) {
							AlertDialog.Builder builder = new AlertDialog.Builder(CityGuideCreatePlanActivity.this);
							builder.setTitle(getString(R.string.errordate));
							builder.setMessage(getString(R.string.error_begin_end_date));
							builder.setPositiveButton(getString(R.string.dialog_comfirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
							alertDialog.setCancelable(true);
						}
						
					}
				});
				Button cancleButton = (Button) v1.findViewById(R.id.cancleButton);
				cancleButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						startLayoutDialogShow = false;
						
						// Cancel restores the picker seed fields from today or from the stored
						// plan, so a later reopen starts there; beginDate and arrive are left as
						// they were.
						initTime();
						dialog.dismiss();
					}
				});
				
				// Seeds the picker from the zero-padded strings, turning the month back to
				// 0-based. The listener is empty, so the date is read only when OK is pressed.
				datePicker.init(Integer.parseInt(startyear), Integer.parseInt(startmonth)-1, Integer.parseInt(startday), new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

					}
				});  
				
				// Width is the screen width stored in TCData minus 70 pixels, and the height wraps
				// the content.
				dialog.setContentView(v1, new LinearLayout.LayoutParams(TCData.SCREEN_WIDTH - 70, LinearLayout.LayoutParams.WRAP_CONTENT));
				dialog.show();
				
			}
			
			break;
			
		// Mirror of the start picker for the trip end, writing endDate, leave and the end-date
		// fields instead.
		case R.id.endlayout:
			
			if (!endLayoutDialogShow) {
				
				endLayoutDialogShow = true;
				
				final Dialog dialogend = new Dialog(CityGuideCreatePlanActivity.this);		
				dialogend.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						endLayoutDialogShow = false;
					}
				});
				dialogend.setTitle(R.string.choice_end_date);
				View v1 = LayoutInflater.from(CityGuideCreatePlanActivity.this).inflate(R.layout.cg_plan_dialog, null);
				final DatePicker datePickerend = (DatePicker) v1.findViewById(R.id.datePicker);
				final RadioButton amRadioButtonend = (RadioButton) v1.findViewById(R.id.amRadioButton);
				final RadioButton pmRadioButtonend = (RadioButton) v1.findViewById(R.id.pmRadioButton);  
				// The radio buttons start from the current leave value.
				if (leave == 0) {
					amRadioButtonend.setChecked(true);
				}else {
					pmRadioButtonend.setChecked(true);
				}
				Button okButtonend = (Button) v1.findViewById(R.id.okButton);
				okButtonend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						endLayoutDialogShow = false;
						endFlag = true;
						endyear = String.valueOf(datePickerend.getYear());
						if((datePickerend.getMonth()+1) < 10) {
							endmonth ="0"+(datePickerend.getMonth()+1);
						}else{
							endmonth = String.valueOf((datePickerend.getMonth()+1));
						}
						if(datePickerend.getDayOfMonth() < 10) {
							endday = "0"+String.valueOf(datePickerend.getDayOfMonth());
						}else{
							endday = String.valueOf(datePickerend.getDayOfMonth());
						}
						endDate = endyear + "_" + endmonth +"_" + endday;
						if(amRadioButtonend.isChecked()) {
							leave = 0;
						}else{
							leave = 1;
						}
						datesLongTextView.setText(getString(R.string.cg_plan_notsure));
						if (endFlag) {
							if (leave == 1) {
								endPlansDate.setText(getString(R.string.cg_plan_end)+endyear+"-"+endmonth+"-"+endday+" "+getString(R.string.xiawu));	
							}else{
								endPlansDate.setText(getString(R.string.cg_plan_end)+endyear+"-"+endmonth+"-"+endday+" "+getString(R.string.shangwu));
							}
						}else {
							datesLongTextView.setText(getString(R.string.cg_plan_notsure));
							endDate = endyear + "_" + endmonth +"_" + endday;
							if (leave == 1) {
								endPlansDate.setText(getString(R.string.cg_plan_end)+endyear+"-"+endmonth+"-"+endday+" "+getString(R.string.xiawu));
							}else{
								endPlansDate.setText(getString(R.string.cg_plan_end)+endyear+"-"+endmonth+"-"+endday+" "+getString(R.string.shangwu));
							}
						}
						
						endFlag = false;
						isChoiceDays = false;
						// The length needs both dates; without a begin date it is 0.
						if (!"".equals(beginDate)) {
							days = PlanUtil.getDays(beginDate, endDate);
							if (days < 0) {
								days = 0;
							}
						}else{
							days = 0;
						}
						
						if(amRadioButtonend.isChecked()) {
							leave = 0;
						}else{
							leave = 1;
						}
						countsTextView.setText(((int)(days+0.5f))+getString(R.string.day));
						dialogend.dismiss();
						
						if ((!"".equals(beginDate) && !"".equals(endDate) && ((beginDate.equals(endDate)) && (1 == arrive) && (0 == leave))) || (!"".equals(beginDate) && !"".equals(endDate) && days <= 0) ) {
							AlertDialog.Builder builder = new AlertDialog.Builder(CityGuideCreatePlanActivity.this);
							builder.setTitle(getString(R.string.errordate));
							builder.setMessage(getString(R.string.error_begin_end_date));
							builder.setPositiveButton(getString(R.string.dialog_comfirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
							alertDialog.setCancelable(true);
						}
						
					}
				});
				Button cancleButtonend = (Button) v1.findViewById(R.id.cancleButton);
				cancleButtonend.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						endLayoutDialogShow = false;
						// Cancel restores the end seed fields to the values initTime sets.
						initTime();
						dialogend.dismiss();
					}
				});   
				// Seeds the end picker from endyear, endmonth and endday, with the month turned
				// back to 0-based.
				datePickerend.init(Integer.parseInt(endyear), Integer.parseInt(endmonth)-1, Integer.parseInt(endday), new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

					}
				});  
				dialogend.setContentView(v1, new LinearLayout.LayoutParams(TCData.SCREEN_WIDTH - 70, LinearLayout.LayoutParams.WRAP_CONTENT));
				dialogend.show();
				
			}
			
			break;
			
		// showDialog builds the duration list through onCreateDialog on first use and reuses that
		// dialog afterwards, so the last checked item stays checked.
		case R.id.datelong:
			//创建一个对话框
			
			showDialog(DIALOG_SINGLE_CHOICE);
			
			break;
			
		// The chosen layout gets plan_background and its selected icon; every other bound type
		// gets plan_type_background and its unselected icon; then the type id is stored. The null
		// checks cover types that onCreate did not bind.
		case R.id.jingdian:
			
			jingdianLayout.setBackgroundResource(R.color.plan_background);
			jingdianImageView.setImageResource(types1[0]);
			
			if(qinziLayout != null) {
				qinziLayout.setBackgroundResource(R.color.plan_type_background); 
			}
			
			if(qinziImageView != null) {
				qinziImageView.setImageResource(types2[1]);
			}
			
			if(qinglvLayout != null) {
				qinglvLayout.setBackgroundResource(R.color.plan_type_background);
			}
			
			if(qinglvImageView != null) {
				qinglvImageView.setImageResource(types2[2]);
			}
			
			if(ziranLayout != null) {
				ziranLayout.setBackgroundResource(R.color.plan_type_background);
			}
			
			if(ziranImageView != null) {
				ziranImageView.setImageResource(types2[3]);
			}
			
			planType = planTypes.get(0).id;
			break;
			
		// Reached only when at least two types exist; the qinglv views are null when there are
		// only two types.
		case R.id.qinzi:
			
			qinziLayout.setBackgroundResource(R.color.plan_background);
			jingdianLayout.setBackgroundResource(R.color.plan_type_background);
			if(qinglvLayout != null) {
				qinglvLayout.setBackgroundResource(R.color.plan_type_background);
			}
			
			jingdianImageView.setImageResource(types2[0]);
			qinziImageView.setImageResource(types1[1]);
			if(qinglvImageView != null) {
				qinglvImageView.setImageResource(types2[2]);
			}
			
			if(ziranLayout != null) {
				ziranLayout.setBackgroundResource(R.color.plan_type_background);
			}
			if(ziranImageView != null) {
				ziranImageView.setImageResource(types2[3]);
			}
			
			planType = planTypes.get(1).id;
			break;
			
		// This layout is bound only when at least three types exist, so the first three views are
		// set and only the fourth may be null.
		case R.id.qinglv:
			qinziLayout.setBackgroundResource(R.color.plan_type_background);
			jingdianLayout.setBackgroundResource(R.color.plan_type_background);
			qinglvLayout.setBackgroundResource(R.color.plan_background);
			
			jingdianImageView.setImageResource(types2[0]);
			qinziImageView.setImageResource(types2[1]);
			qinglvImageView.setImageResource(types1[2]);
			
			if(ziranLayout != null) {
				ziranLayout.setBackgroundResource(R.color.plan_type_background);
			}
			
			if(ziranImageView != null) {
				ziranImageView.setImageResource(types2[3]);
			}
			planType = planTypes.get(2).id;
			break;
			
		// This layout is bound only when four types exist, so every view is set and no null check
		// is needed.
		case R.id.ziran:
			qinziLayout.setBackgroundResource(R.color.plan_type_background);
			jingdianLayout.setBackgroundResource(R.color.plan_type_background);
			qinglvLayout.setBackgroundResource(R.color.plan_type_background);
			ziranLayout.setBackgroundResource(R.color.plan_background);
			
			jingdianImageView.setImageResource(types2[0]);
			qinziImageView.setImageResource(types2[1]);
			qinglvImageView.setImageResource(types2[2]);
			ziranImageView.setImageResource(types1[3]);
			
			planType = planTypes.get(3).id;
			break;
		
		// Create path for a new plan, guarded by isCreateAgain.
		case R.id.creat_plan_button:
			
			if (!isCreateAgain) {
				
				// Continues when either date is empty, as in duration-only mode, or when the range
				// has a positive length; a full range whose length is zero or less shows the date
				// error.
				if ("".equals(beginDate) || "".equals(endDate) || days > 0 ) {	
					// A name of only spaces counts as empty here, unlike the save button's
					// untrimmed length test.
					if(planNameEditText.getText().toString().trim().length() != 0) {
						String planName = planNameEditText.getText().toString().trim();
						if(!"".equals(planName)) {
							if(!planName.replace(" ", "").matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$")) {
								
								AlertDialog.Builder builder = new AlertDialog.Builder(CityGuideCreatePlanActivity.this);
								builder.setTitle(getString(R.string.plan_name_error));
								builder.setMessage(getString(R.string.plan_name_correct));
								builder.setPositiveButton(getString(R.string.dialog_comfirm), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								AlertDialog alertDialog = builder.create();
								alertDialog.show();
								alertDialog.setCancelable(true);
								
							}else {
								
								// Missing dates are errors only outside duration-only mode.
								if (("".equals(beginDate)) && isChoiceDays == false) {
									checkBeginDate();   //开始日期错误提示框
								}else if (("".equals(endDate)) && isChoiceDays == false) {
									checkEndDate();   //结束日期错误提示框
								}else if(!"".equals(beginDate) && !"".equals(endDate) && (beginDate.equals(endDate)) && (1 == arrive) && (0 == leave)){
									AlertDialog.Builder builder = new AlertDialog.Builder(CityGuideCreatePlanActivity.this);
									builder.setTitle(getString(R.string.errordate));
									builder.setMessage(getString(R.string.error_begin_end_date));
									builder.setPositiveButton(getString(R.string.dialog_comfirm), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									AlertDialog alertDialog = builder.create();
									alertDialog.show();
									alertDialog.setCancelable(true);
								}else{
									// Set before adding, so any further tap is ignored. The
									// arguments follow CGUtil.addCGPlan's order, with 0L first and
									// endDate before beginDate, and the name is passed untrimmed.
									isCreateAgain = true;
									CGUtil.addCGPlan(CityGuideCreatePlanActivity.this, CG_DATA, 0L, days, leave, arrive, planType, endDate, beginDate,planNameEditText.getText().toString());
									onBackPressed();
								}
								
							}
						}
					}else{
						// Without a name, date problems are reported first; the name toast appears
						// only when the dates pass.
						if (("".equals(beginDate)) && isChoiceDays == false) {
							checkBeginDate();   //开始日期错误提示框
						}else if (("".equals(endDate)) && isChoiceDays == false) {
							checkEndDate();   //结束日期错误提示框
						}else if(!"".equals(beginDate) && !"".equals(endDate) && (beginDate.equals(endDate)) && (1 == arrive) && (0 == leave)){
							AlertDialog.Builder builder = new AlertDialog.Builder(CityGuideCreatePlanActivity.this);
							builder.setTitle(getString(R.string.errordate));
							builder.setMessage(getString(R.string.error_begin_end_date));
							builder.setPositiveButton(getString(R.string.dialog_comfirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
							alertDialog.setCancelable(true);
						}else {
							Toast.makeText(CityGuideCreatePlanActivity.this,getString(R.string.name_date), Toast.LENGTH_LONG).show();
						}
					}
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(CityGuideCreatePlanActivity.this);
					builder.setTitle(getString(R.string.errordate));
					builder.setMessage(getString(R.string.error_date));
					builder.setPositiveButton(getString(R.string.dialog_comfirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					alertDialog.setCancelable(true);
				}
			}
	
			break;
			
		// Recreate path for an edited plan. Unlike the save button it accepts a changed type, and
		// after confirmation it copies the form into the plan and passes the index to
		// CGUtil.resetCGPlan.
		case R.id.creat_plan_again_button:
			
			if (days <= 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CityGuideCreatePlanActivity.this);
				builder.setTitle(getString(R.string.errordate));
				builder.setMessage(getString(R.string.error_date));
				builder.setPositiveButton(getString(R.string.dialog_comfirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				alertDialog.setCancelable(true);
			}else{
				// The uniqueness check runs on the untrimmed text, before the empty-name test.
				if (CGUtil.planNameVerify(CityGuideCreatePlanActivity.this, CG_DATA, planIndex, planNameEditText.getText().toString())) {
					if(planNameEditText.getText().toString().length() > 0) {
						String planName = planNameEditText.getText().toString().trim();
						if(!planName.replace(" ", "").matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$")) {
							
							AlertDialog.Builder builder = new AlertDialog.Builder(CityGuideCreatePlanActivity.this);
							builder.setTitle(getString(R.string.plan_name_error));
							builder.setMessage(getString(R.string.plan_name_correct));
							builder.setPositiveButton(getString(R.string.dialog_comfirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
							alertDialog.setCancelable(true);
							
						}else {
							
							if (("".equals(beginDate)) && isChoiceDays == false) {
								checkBeginDate();   //开始日期错误提示框
							}else if (("".equals(endDate)) && isChoiceDays == false) {
								checkEndDate();   //结束日期错误提示框
							}else if((!"".equals(beginDate) && !"".equals(endDate) && (beginDate.equals(endDate)) && (1 == arrive) && (0 == leave)) || days <= 0){
								AlertDialog.Builder builder = new AlertDialog.Builder(CityGuideCreatePlanActivity.this);
								builder.setTitle(getString(R.string.errordate));
								builder.setMessage(getString(R.string.error_begin_end_date));
								builder.setPositiveButton(getString(R.string.dialog_comfirm), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								AlertDialog alertDialog = builder.create();
								alertDialog.show();
								alertDialog.setCancelable(true);
							}else{
								// Asks for confirmation before regenerating; cancel leaves the
								// stored plan untouched.
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setTitle(getString(R.string.cg_create_plan_dialog));
								builder.setMessage(getString(R.string.chongxinshengcheng));
								builder.setPositiveButton(getString(R.string.create_jixu), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										//重新制作行程
										initData();
										CGUtil.resetCGPlan(CityGuideCreatePlanActivity.this, CG_DATA, planIndex);
										onBackPressed();
									}
								});
								builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								AlertDialog alertDialog = builder.create();
								alertDialog.show();
								alertDialog.setCancelable(true);
							}
							
						}
					}else{
						Toast.makeText(CityGuideCreatePlanActivity.this,getString(R.string.name_date), Toast.LENGTH_LONG).show();
					}
				}else{
					
					AlertDialog.Builder builder = new AlertDialog.Builder(CityGuideCreatePlanActivity.this);
					builder.setTitle(getString(R.string.cg_plan_name_repeate));
					builder.setMessage(getString(R.string.cg_plan_name_reset) + "\""+planNameEditText.getText().toString() + "\""+ getString(R.string.cg_plan_name_reset_again));
					builder.setPositiveButton(getString(R.string.dialog_comfirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					alertDialog.setCancelable(true);
										
				}
			}
			
			break;
			
		default:
			break;
		}
	
	}
	
	/**
	 * Called by showDialog for DIALOG_SINGLE_CHOICE. The id is not checked, and the first list
	 * item is preselected.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = new AlertDialog.Builder(CityGuideCreatePlanActivity.this)
		.setTitle(R.string.alert_dialog_single_choice)
		.setSingleChoiceItems(R.array.select_dialog_items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Only records the tap; nothing changes until the positive button is pressed.
				dateIndex = whichButton;
			}
		})
		.setPositiveButton(R.string.dialog_comfirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				startPlansDate.setText(getString(R.string.cg_plan_start));
				endPlansDate.setText(getString(R.string.cg_plan_end));
				// Parses the chosen item after dropping its last character. Each item must
				// therefore be a number followed by exactly one trailing character: the number 2.5
				// followed by one unit character gives 2.5, and any other shape throws
				// NumberFormatException.
				days = Float.parseFloat(getResources().getStringArray(R.array.select_dialog_items)[dateIndex].substring(0, getResources().getStringArray(R.array.select_dialog_items)[dateIndex].length()-1));
				datesLongTextView.setText(dateCounts[dateIndex]);
				countsTextView.setText(dateCounts[dateIndex]);
				// A duration replaces explicit dates: both are emptied and isChoiceDays is set, so
				// later checks skip the missing-date errors.
				beginDate = "";
				endDate = "";
				isChoiceDays = true;
				dialog.dismiss(); 
			}
		})
		.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		})
		.create();
		
		return dialog;
		
	}


	/**
	 * Copies the form state into the edited plan in place. A plan must exist at planIndex, so this
	 * only works in edit mode, and callers save the plan afterwards through CGUtil.
	 */
	public void initData() {
		
		cgPlanList.get(planIndex).name = planNameEditText.getText().toString().trim();
		cgPlanList.get(planIndex).begindate = beginDate;
		cgPlanList.get(planIndex).enddate = endDate;
		cgPlanList.get(planIndex).days = days;
		cgPlanList.get(planIndex).arrive = arrive;
		cgPlanList.get(planIndex).leave = leave;
		cgPlanList.get(planIndex).interest = planType;
		
		
	}


	/**
	 * Fills the six date-part strings that seed the pickers. A new plan, or one without both
	 * dates, gets today from c and the date three days later from TCUtil.getDateAfter; a dated
	 * plan splits its stored yyyy_MM_dd strings on underscores.
	 */
	public void initTime() {
		if (planIndex == -1) {
			
			startyear = String.valueOf(c.get(Calendar.YEAR));
			// Calendar months are 0-based, so the value is incremented and zero-padded, e.g. MONTH
			// 0 becomes "01".
			if((c.get(Calendar.MONTH)+1)<10) {
				startmonth = "0"+(c.get(Calendar.MONTH)+1);
			}else{
				startmonth = String.valueOf(c.get(Calendar.MONTH)+1);
			}
			if((c.get(Calendar.DAY_OF_MONTH))<10) {
				startday ="0"+c.get(Calendar.DAY_OF_MONTH);
			}else{
				startday =String.valueOf(c.get(Calendar.DAY_OF_MONTH));
			}
			// The yyyy_MM_dd string is split on underscores into year, month and day, and each
			// part is already zero-padded by the format.
			endyear = new SimpleDateFormat("yyyy_MM_dd").format(TCUtil.getDateAfter(new Date(), 3)).split("_")[0];
			endmonth = new SimpleDateFormat("yyyy_MM_dd").format(TCUtil.getDateAfter(new Date(), 3)).split("_")[1];
			endday = new SimpleDateFormat("yyyy_MM_dd").format(TCUtil.getDateAfter(new Date(), 3)).split("_")[2];	
			
		} else {
			
			
			// If either stored date is missing, both seeds fall back to today and three days
			// ahead.
			if(cgPlanList.get(planIndex).begindate.equals("") || cgPlanList.get(planIndex).enddate.equals("")) {
				startyear = String.valueOf(c.get(Calendar.YEAR));
				if((c.get(Calendar.MONTH)+1)<10) {
					startmonth = "0"+(c.get(Calendar.MONTH)+1);
				}else{
					startmonth = String.valueOf(c.get(Calendar.MONTH)+1);
				}
				if((c.get(Calendar.DAY_OF_MONTH))<10) {
					startday ="0"+c.get(Calendar.DAY_OF_MONTH);
				}else{
					startday =String.valueOf(c.get(Calendar.DAY_OF_MONTH));
				}
				endyear = new SimpleDateFormat("yyyy_MM_dd").format(TCUtil.getDateAfter(new Date(), 3)).split("_")[0];
				endmonth = new SimpleDateFormat("yyyy_MM_dd").format(TCUtil.getDateAfter(new Date(), 3)).split("_")[1];
				endday = new SimpleDateFormat("yyyy_MM_dd").format(TCUtil.getDateAfter(new Date(), 3)).split("_")[2];
				
			}else {
				// Stored dates must have three underscore-separated parts, or the indexing throws.
				startyear = cgPlanList.get(planIndex).begindate.split("_")[0];
				startmonth = cgPlanList.get(planIndex).begindate.split("_")[1];
				startday = cgPlanList.get(planIndex).begindate.split("_")[2];
				endyear = cgPlanList.get(planIndex).enddate.split("_")[0];
				endmonth = cgPlanList.get(planIndex).enddate.split("_")[1];
				endday = cgPlanList.get(planIndex).enddate.split("_")[2];
				
			}
		}
	}
	
	/**
	 * Fills beginDate and endDate only where they are null or empty: a new plan gets today and
	 * three days later, and an edited plan gets its stored dates.
	 */
	public void initDate() {
		if (planIndex == -1) {
			if(beginDate == null || beginDate.length() == 0) {
				beginDate =startyear+"_"+startmonth+"_"+startday;
			}
			
			if(endDate == null || endDate.length() == 0) {
				endDate = new SimpleDateFormat("yyyy_MM_dd").format(TCUtil.getDateAfter(new Date(), 3));
			}
			
		} else {
			if(beginDate == null || beginDate.length() == 0) {
				beginDate=cgPlanList.get(planIndex).begindate;
			}
			
			if(endDate == null || endDate.length() == 0) {
				endDate=cgPlanList.get(planIndex).enddate;
			}
		}
		
		
	}
	
	/**
	 * Closes the screen through the default handling, then hides the soft keyboard through TCUtil;
	 * every save and create path leaves through here.
	 */
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		
		TCUtil.hideSoftKeyBroads(this);
		
	}
	
	/**
	 * Error dialog for a missing start date; the action buttons show it only outside duration-only
	 * mode.
	 */
	public void checkBeginDate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CityGuideCreatePlanActivity.this);
		builder.setTitle(getString(R.string.errordate));
		builder.setMessage(getString(R.string.errorbegindate));
		builder.setPositiveButton(getString(R.string.dialog_comfirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		alertDialog.setCancelable(true);
	}
	
	/**
	 * Counterpart of checkBeginDate for a missing end date, shown under the same conditions.
	 */
	public void checkEndDate() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(CityGuideCreatePlanActivity.this);
		builder.setTitle(getString(R.string.errordate));
		builder.setMessage(getString(R.string.errorenddate));
		builder.setPositiveButton(getString(R.string.dialog_comfirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		alertDialog.setCancelable(true);
		
	}

}
