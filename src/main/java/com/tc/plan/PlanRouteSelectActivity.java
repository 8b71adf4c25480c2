/*
 * Lets the user pick a start point and an end point for a route, then opens PlanRouteMapActivity
 * with both as integer coordinates. The plan chosen by the launching intent supplies an
 * always-expanded list of its days and sights. Tapping a sight fills whichever of the two fields
 * is active, and a field whose tag is null stands for the device's own position. That position
 * comes from a stored last-known fix, updated by a listener that is registered in onResume and
 * removed in onPause.
 */
package com.tc.plan;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tc.TCData;
import com.tc.TCUtil;
import com.tc.cg.CGBaseActivity;
import com.tc.cg.CGData.CGPlanData.CGPlan;
import com.tc.cg.CGData.CGPlanData.CGPlan.CGPlanDay;
import com.tc.cg.CGData.CGSGData.SGItem;
import com.tc.sg.hongjiang.R;

public class PlanRouteSelectActivity extends CGBaseActivity implements OnClickListener {

	private static final String TAG = PlanRouteSelectActivity.class.getSimpleName();
	
	/**
	 * True while the start field is the active one that receives picked sights and the my-location
	 * choice; false when the end field is active.
	 */
	private boolean isStartOrEndSelected = true;
	
	/**
	 * Both keys carry 1-based numbers; each defaults to 1 when the extra is absent.
	 */
	public static final String KEY_NO_PLAN = "no_plan";
	public static final String KEY_NO_DAY = "no_day";
	
	// 起始景点和终点景点的控件
	private LinearLayout startPointLayout;
	private LinearLayout endPointLayout;
	private TextView startPointText;
	private TextView endPointText;
	private ImageView changeButton;
	
	private RelativeLayout locationLayout;
	
	// 取消按钮和路线查看按钮
	private TextView cancelButton;
	private TextView routeButton;
	
	// 每一天的景点列表
	private ExpandableListView dayExpandableList;
	private DaysExpandableListAdapter daysExpandableListAdapter;
	
	/**
	 * Taken from the shared plan list at index noPlan - 1, so plan 1 is the first entry; the day
	 * adapter reads its days from here.
	 */
	private CGPlan plan;
	
	private int noPlan;
	private int noDay;
	
	private LocationManager locationManager;
	/**
	 * Latest known device position. It is null until a fix exists, and only the route button reads
	 * it, for a field that has no sight tag.
	 */
	private Location location;
	private LocationListener locationListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
		@Override
		public void onProviderEnabled(String provider) {}
		
		@Override
		public void onProviderDisabled(String provider) {}
		
		@Override
		public void onLocationChanged(Location location) {
			// Each new fix replaces the stored position, so the route uses the most recent one.
			PlanRouteSelectActivity.this.location = location;
		}
	};
	
	private void requestLocationListener() {
		if ( locationManager != null ) {
			String best = TCUtil.getBestProvider( locationManager );
			// Asks for updates at most once a second with no minimum distance.
			locationManager.requestLocationUpdates( best, 1000, 0, locationListener );
		}
	}
	
	private void removeLocationListener() {
		if ( locationManager != null ) {
			locationManager.removeUpdates( locationListener );
		}
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.cg_plan_route_select );

		Intent intent = getIntent();
		Bundle intentInfo = intent.getExtras();
		noPlan = intentInfo.getInt( KEY_NO_PLAN, 1 );
		noDay = intentInfo.getInt( KEY_NO_DAY, 1 );
		// noPlan must lie in 1..list size, or get throws.
		plan = CG_DATA.CG_PLAN_DATA.CG_PLAN_LIST.get( noPlan - 1 );
		
		// 取消按钮和路线按钮
		cancelButton = (TextView)findViewById( R.id.cacelButton );
		cancelButton.setOnClickListener( this );
		routeButton = (TextView)findViewById( R.id.routeButton );
		routeButton.setOnClickListener( this );
		
		// 起始景点和终点景点
		changeButton = (ImageView)findViewById( R.id.changeButton );
		changeButton.setOnClickListener( this );
		startPointLayout = (LinearLayout)findViewById( R.id.startPointLayout );
		startPointLayout.setOnClickListener( this );
		endPointLayout = (LinearLayout)findViewById( R.id.endPointLayout );
		endPointLayout.setOnClickListener( this );
		startPointText = (TextView)findViewById( R.id.startPointText );
		endPointText = (TextView)findViewById( R.id.endPointText );
		
		// 设置我的位置选项条
		locationLayout = (RelativeLayout)findViewById( R.id.locationLayout );
		locationLayout.setOnClickListener( this );
		
		// 天和每天的景点列表
		dayExpandableList = (ExpandableListView)findViewById( R.id.dayExpandableList );
		dayExpandableList.setGroupIndicator( null );
		daysExpandableListAdapter = new DaysExpandableListAdapter( getApplicationContext() );
		
		dayExpandableList.setOnGroupClickListener( new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick( final ExpandableListView parent, final View v, int groupPosition, final long id ) {
				// Returning true below stops the default handling, so a tapped group can only
				// expand and never collapse.
				if( !parent.isGroupExpanded( groupPosition ) ) //如果位置groupPosition组是折叠状态
		          {
					parent.expandGroup( groupPosition );
		          }
		          //返回true，不处理展开事件
		          return true;
			}
		});
		dayExpandableList.setOnChildClickListener( new OnChildClickListener() {
			
			@Override
			public boolean onChildClick( final ExpandableListView parent, final View v, int groupPosition, int childPosition, final long id ) {
				// The picked sight goes into the active field's tag as well as its text; the route
				// button later reads coordinates from the tag.
				SGItem sgItem = (SGItem)daysExpandableListAdapter.getChild( groupPosition, childPosition );
				if ( isStartOrEndSelected )  {
					startPointText.setText( sgItem.name );
					startPointText.setTag( sgItem );
				}
				else {
					endPointText.setText( sgItem.name );
					endPointText.setTag( sgItem );
				}
				return true;
			}
		});
		dayExpandableList.setAdapter( daysExpandableListAdapter );
		
		locationManager = (LocationManager)getSystemService( Context.LOCATION_SERVICE );
		// Seeds the position so a route can be built before the listener reports its first fix.
		location = TCUtil.getBestLocation( this );
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		removeLocationListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Expanding every group and then selecting group noDay - 1 scrolls the list to the day
		// passed in.
		updateStartAndEndLayout();
		for ( int i = 0; i < daysExpandableListAdapter.getGroupCount(); i++ )
			dayExpandableList.expandGroup( i );
		dayExpandableList.setSelectedGroup( noDay - 1 );
		requestLocationListener();
	}
	
	/**
	 * Shows the active field in black (0xFF000000) and the inactive one in grey (0xFFC6C6C6).
	 * Either field without a sight tag gets the route_gps_point text, which replaces any text the
	 * my-location row set earlier.
	 */
	private void updateStartAndEndLayout() {
		if ( isStartOrEndSelected ) {
			startPointLayout.setSelected( true );
			startPointText.setTextColor( 0xFF000000 );
			
			endPointLayout.setSelected( false );
			endPointText.setTextColor( 0xFFC6C6C6 );
		}
		else {
			startPointLayout.setSelected( false );
			startPointText.setTextColor( 0xFFC6C6C6 );
			
			endPointLayout.setSelected( true );
			endPointText.setTextColor( 0xFF000000 );
		}
		if ( startPointText.getTag() == null )
			startPointText.setText( R.string.route_gps_point );
		
		if ( endPointText.getTag() == null ) 
			endPointText.setText( R.string.route_gps_point );
	}
	
	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
		case R.id.locationLayout:
		{
			// Clearing the tag makes the active field mean the device position; the route button
			// reads a null tag that way.
			if ( isStartOrEndSelected ) {
				startPointText.setText( R.string.plan_location_text );
				startPointText.setTag( null );
			}
			else {
				endPointText.setText( R.string.plan_location_text );
				endPointText.setTag( null );
			}
		}
			break;
		case R.id.cacelButton:
		{
			finish();
		}
			break;
		case R.id.routeButton:
		{
			SGItem startSGItem = (SGItem)startPointText.getTag();
			SGItem endSGItem = (SGItem)endPointText.getTag();
			// Both tags null means both ends are the device position, which gets the same tip as
			// identical start and end.
			if ( startSGItem == null && endSGItem == null ) {
				TCUtil.showTip( this, R.string.route_start_end_same );
				return;
			}
			
			int startSGLat, startSGLon, endSGLat, endSGLon;
			// A device position is needed only when at least one end has no sight.
			if ( startSGItem == null || endSGItem == null ) {
				if ( location == null ) {
					TCUtil.showTip( this, R.string.route_start_location_error );
					return;
				}
			}
			
			if ( startSGItem == null || endSGItem == null ) {
				// Degrees become integer millionths, e.g. latitude 29.5 becomes 29500000; a null
				// tag takes the device fix in its place.
				startSGLat = (int)((startSGItem == null ? location.getLatitude() : startSGItem.lat) * 1.0E6);
				startSGLon = (int)((startSGItem == null ? location.getLongitude() : startSGItem.lon) * 1.0E6);
				endSGLat = (int)((endSGItem == null ? location.getLatitude() : endSGItem.lat) * 1.0E6);
				endSGLon = (int)((endSGItem == null ? location.getLongitude() : endSGItem.lon) * 1.0E6);
			}
			else {
				startSGLat = (int)(startSGItem.lat * 1.0E6);
				startSGLon = (int)(startSGItem.lon * 1.0E6);
				endSGLat = (int)(endSGItem.lat * 1.0E6);
				endSGLon = (int)(endSGItem.lon * 1.0E6);
			}
			
			// The comparison uses the converted integers, so points that match to six decimal
			// places count as the same.
			if ( startSGLat == endSGLat && startSGLon == endSGLon ) {
				TCUtil.showTip( this, R.string.route_start_end_same );
				return;
			}
			
			Bundle intentInfo = new Bundle();
			intentInfo.putInt( "start_sg_lon", startSGLon );
			intentInfo.putInt( "start_sg_lat", startSGLat );
			intentInfo.putInt( "end_sg_lon", endSGLon );
			intentInfo.putInt( "end_sg_lat", endSGLat );
			startActivity( this, PlanRouteMapActivity.class, intentInfo );
		}
			break;
		case R.id.changeButton: {
			// Tags and texts are swapped together so each field's label keeps matching the sight,
			// or device position, it stands for.
			SGItem tempSGItem = (SGItem)startPointText.getTag();
			startPointText.setTag( endPointText.getTag() );
			endPointText.setTag( tempSGItem );
			
			CharSequence tempString = startPointText.getText();
			startPointText.setText( endPointText.getText() );
			endPointText.setText( tempString );
		}
			break;
		case R.id.startPointLayout://起点
		{
			if ( !isStartOrEndSelected ) {
				isStartOrEndSelected = true;
				updateStartAndEndLayout();
			}
		}
			break;
		case R.id.endPointLayout://终点
		{
			if ( isStartOrEndSelected ) {
				isStartOrEndSelected = false;
				updateStartAndEndLayout();
			}
		}
			break;
		default:
			break;
		}
	}
	
	private static class ViewHolder {
		TextView sgNameText;
	}
	
	/**
	 * Serves the plan's days as groups and each day's sights as children, reading the plan field
	 * directly on every call.
	 */
	private class DaysExpandableListAdapter extends BaseExpandableListAdapter {

		private Context context;
		
		public DaysExpandableListAdapter( Context context ) {
			this.context = context;
		}
		
		//一级类数目
		@Override
		public int getGroupCount() {
			return plan.cgPlanDayList.size();
		}
		
		//每一个二级类数目
		@Override
		public int getChildrenCount(int groupPosition) {
			CGPlanDay day = (CGPlanDay) getGroup( groupPosition );
			return day.sgItemList.size();
		}
		
		@Override
		public Object getGroup( int groupPosition ) {
			return plan.cgPlanDayList.get( groupPosition );
		}
		
		@Override
		public Object getChild( int groupPosition, int childPosition ) {
			CGPlanDay day = (CGPlanDay)getGroup( groupPosition );
			return day.sgItemList.get( childPosition );
		}
		
		@Override
		public long getGroupId( int groupPosition ) {
			return groupPosition;
		}
		
		@Override
		public long getChildId( int groupPosition, int childPosition ) {
			// The ID is the day's child count plus the child position.
			return getChildrenCount( groupPosition ) + childPosition;
		}
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		@Override
	    public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent ) {
			TextView item = (TextView)convertView;
	        if( item == null )
	        {
                // Create item view.
	            AbsListView.LayoutParams lp = new AbsListView.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );

	            item = new TextView( context );
	            item.setBackgroundResource( R.drawable.day_group_bar );
	    		
	            item.setLayoutParams( lp );
	            item.setTextColor( getResources().getColor( R.color.plan_select_text ) );
	            item.setTextSize( 19 );
	            item.setShadowLayer( 1, 0, 1, 0xFF000000 );
	            item.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL );
	            
	            if ( TCData.USE_2X )
	            	item.setPadding( 28, 0, 0, 0 );
	            else
	            	item.setPadding( 20, 0, 0, 0 );
	            
	            // Runs only for a newly made view; the line below sets the label for new and
	            // reused views alike.
	            item.setText( getGroup( groupPosition ).toString() );
	        }
	        CGPlanDay cgPlanDay = (CGPlanDay)getGroup( groupPosition );
	        // Labels the group with its day number in words, through PlanUtil.num2Chinese.
	        item.setText( PlanUtil.num2Chinese( context, cgPlanDay.noDay ) );
	        return item;
	    }
		
		@Override
		public View getChildView( int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent ) {
			ViewHolder itemHolder = null;
			// A new row is inflated once and keeps its name view in a holder, so reused rows skip
			// findViewById.
			if ( convertView == null ) {
				itemHolder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from( context );
				convertView = inflater.inflate( R.layout.cg_plan_sg_list_item, null );
				itemHolder.sgNameText = (TextView)convertView.findViewById( R.id.sgNameText );
				convertView.setTag( itemHolder );
			}
			else {
				itemHolder = (ViewHolder)convertView.getTag();
			}
			
			final SGItem sgItem = (SGItem)getChild( groupPosition, childPosition );
			itemHolder.sgNameText.setText( sgItem.name );
	        
			return convertView;
		}
		
		@Override
		public boolean isChildSelectable( int groupPosition, int childPosition ) {
			return true;
		}
	}
}
