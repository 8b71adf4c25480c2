/*
 * Shows category tiles for adding sights to one section of one day of a plan. A tile opens
 * PlanItemSelectActivity with the received extras plus that tile's type. The picker fills the
 * static sgItemList meanwhile. The finish button turns every collected sight into a plan item,
 * appends it to the day and the section, and then closes the screen.
 */
package com.tc.plan;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.tc.cg.CGBaseActivity;
import com.tc.cg.CGData.CGPlanData.CGPlan;
import com.tc.cg.CGData.CGPlanData.CGPlan.CGPlanDay;
import com.tc.cg.CGData.CGPlanData.CGPlan.CGPlanDay.CGPlanSection;
import com.tc.cg.CGData.CGPlanData.CGPlan.CGPlanDay.CGPlanSection.CGPlanItem;
import com.tc.cg.CGData.CGSGData;
import com.tc.cg.CGData.CGSGData.SGItem;
import com.tc.sg.hongjiang.R;

import java.util.ArrayList;
import java.util.List;

public class PlanTypeSelectActivity extends CGBaseActivity implements OnClickListener {

	public static final String KEY_NO_DAY = "no_day";
	public static final String KEY_NO_PLAN = "no_plan";
	public static final String KEY_INDEX_SECTION = "index_section";
	private int noDay;
	/**
	 * Day and plan numbers are 1-based, while the section index is used as a 0-based position.
	 */
	private int noPlan;

	private String type;
	
	private CGPlan plan;

	private CGPlanDay planDay;
	private CGPlanSection planSection;
	
	/**
	 * The list is static, so the item picker can add to it without a reference to this screen;
	 * onCreate clears it on a fresh start so nothing carries over from an earlier visit, and keeps
	 * it when the screen is recreated.
	 */
	public static List<SGItem> sgItemList = new ArrayList<SGItem>();
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.cg_plan_type_select );
		
		Intent intent = getIntent();
		Bundle intentInfo = intent.getExtras();
		noPlan = intentInfo.getInt( KEY_NO_PLAN, 1 );
		noDay = intentInfo.getInt( KEY_NO_DAY, 1 );

		plan = CG_DATA.CG_PLAN_DATA.CG_PLAN_LIST.get( noPlan - 1 );
		planDay = plan.cgPlanDayList.get( noDay - 1 );
		// The section index has no default here, so a missing extra reads as 0, the day's first
		// section.
		planSection = plan.cgPlanDayList.get( intentInfo.getInt( KEY_NO_DAY ) - 1 )
				.cgPlanSectionList.get( intentInfo.getInt( KEY_INDEX_SECTION ) );

		View layout = findViewById( R.id.favoriteLayout );
		// Each tile's tag is the type string passed on to the picker.
		layout.setTag( "Favorite" );
		layout.setOnClickListener( this );
		layout = findViewById( R.id.siteLayout );
		layout.setTag( "site" );
		layout.setOnClickListener( this );
		layout = findViewById( R.id.hotelLayout );
		layout.setTag( "hotel" );
		layout.setOnClickListener( this );
		layout = findViewById( R.id.restaurantLayout );
		layout.setTag( "restaurant" );
		layout.setOnClickListener( this );
		layout = findViewById( R.id.shoppingLayout );
		layout.setTag( "shopping" );
		layout.setOnClickListener( this );
		layout = findViewById( R.id.funLayout );
		layout.setTag( "fun" );
		layout.setOnClickListener( this );
		
		findViewById( R.id.finishButton ).setOnClickListener( this );
		
		if ( savedInstanceState == null )
			sgItemList.clear();
	}

	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
		case R.id.finishButton:
			// With nothing collected, no database is opened and the screen just closes.
			if ( sgItemList.size() > 0 ) {
				SQLiteDatabase db = CGSGData.openDatabase( this, CG_DATA );
				
				for ( SGItem sgItem : sgItemList ) {
					CGPlanItem item;
					// Maps the sight's type text, ignoring case, to a numeric code; any other
					// type, including a missing match, stays 0.
					int type = 0;
					if ( "site".equalsIgnoreCase( sgItem.type ) )
						type = 1;
					else if ( "restaurant".equalsIgnoreCase( sgItem.type ) )
						type = 2;
					else if ( "hotel".equalsIgnoreCase( sgItem.type ) )
						type = 3;
					else if ( "shopping".equalsIgnoreCase( sgItem.type ) )
						type = 4;
					else if ( "fun".equalsIgnoreCase( sgItem.type ) )
						type = 5;
					item = new CGPlanItem( noDay, "", type, sgItem.id, 0, String.valueOf( plan.interest ) );
					// Runs while the database opened above is still open; it is closed only after
					// the loop ends.
					item.setTimesAndName( db );
					item.sgItem = sgItem;
					item.name = item.sgItem.name;
					// Each sight is added both to the day's sight list and, as a plan item, to the
					// section.
					planDay.sgItemList.add( sgItem );
					planSection.cgPlanItemList.add( item );
				}
				CGSGData.closeDatabase();
			}
			
			finish();
			break;
		case R.id.favoriteLayout:
		case R.id.siteLayout:
		case R.id.hotelLayout:
		case R.id.restaurantLayout:
		case R.id.shoppingLayout:
		case R.id.funLayout:
		{
			type = (String)v.getTag();

			Intent preIntent = getIntent();
			Bundle intentInfo = preIntent.getExtras();
			intentInfo.putString( PlanItemSelectActivity.KEY_CG_TYPE, type );
			
			startActivity( this, PlanItemSelectActivity.class, intentInfo );
		}
			break;
		default:
			break;
		}
	}
}
