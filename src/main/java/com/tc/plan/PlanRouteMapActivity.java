/*
 * Shows a route between two points on a Baidu map and lets the user step through it. onCreate
 * reads the two points from int intent extras and converts them with toBaiduGeoPoint. It builds
 * the map and a popup view, then starts a search: walking when the TCUtil distance is below 2000,
 * otherwise transit, with driving as the fallback. Results arrive in the MKSearchListener, which
 * hands walking and driving routes to updateRoute and transit plans to updateTransit. Each of
 * these replaces the map overlays and calls updateStep, which shows the current step and clamps
 * the stepIndex that the next and previous buttons change.
 */
package com.tc.plan;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.tc.TCUtil;
import com.tc.cg.CGBaseBaiduActivity;
import com.tc.sg.hongjiang.R;

public class PlanRouteMapActivity extends CGBaseBaiduActivity implements View.OnClickListener {    
    private final static String TAG = PlanRouteMapActivity.class.getSimpleName();
	/**
	 * Intent extra keys read with Bundle.getInt in onCreate, so an absent key gives 0 rather than
	 * an error.
	 */
	public static final String  KEY_START_SG_LAT = "start_sg_lat";
	public static final String  KEY_START_SG_LON = "start_sg_lon";	
	public static final String  KEY_END_SG_LAT = "end_sg_lat";
	public static final String  KEY_END_SG_LON = "end_sg_lon";
    private MapView bMapView;	
	private MKSearch mSearch;	
	private RadioButton transitFirstButton, timeFirstButton;
    private LinearLayout locationLayout;
    private MyLocationOverlay myLocationOverlay;
    private ImageView backButton, nextButton, previousButton, locationIcon;
    /**
     * Built once in onCreate and reused by every search, including the driving retry issued from
     * the listener and from the radio buttons.
     */
    private MKPlanNode startNode, endNode;
    private GeoPoint startGeoPoint, endGeoPoint;    
    private RadioGroup radioGroup;
    private TextView routeText, locationText;
    private View mPopView;
    /**
     * Last walking or driving route. updateRoute sets it, but updateTransit leaves it in place, so
     * it can outlive a later transit plan.
     */
    private MKRoute route;
    /**
     * Set only by updateTransit, and cleared by updateRoute. When it is non-null, updateStep pages
     * through overlay items from index 1 to size() - 2, so the first and last items are skipped.
     */
    private TransitOverlay routeOverlay;
    /**
     * Index of the step shown by updateStep. Buttons move it by one before updateStep clamps it: 0
     * to numSteps-1 for a route, 1 to size()-2 for a transit overlay.
     */
    private int stepIndex;      
    /**
     * Computed once in onCreate and compared with 2000 in onCreate and both radio handlers to
     * choose between walking and transit searches.
     */
    private double distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {	      
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.cg_plan_route_map);
        Intent   intent = getIntent();
        Bundle b = intent.getExtras();
        // getExtras must be non-null here; an intent started without extras would make b.getInt
        // throw.
        startGeoPoint = toBaiduGeoPoint(CG_DATA, b.getInt(KEY_START_SG_LAT), b.getInt(KEY_START_SG_LON));
        endGeoPoint = toBaiduGeoPoint(CG_DATA, b.getInt(KEY_END_SG_LAT), b.getInt(KEY_END_SG_LON));
    	bMapView = (MapView) this.findViewById(R.id.bMapView); 
        bMapView.setBuiltInZoomControls(true);
        bMapView.setDrawOverlayWhenZooming(true);
        super.initMapActivity(bMapManager);        
        backButton = (ImageView)this.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        locationLayout = (LinearLayout)this.findViewById(R.id.locationLayout);
        locationLayout.setOnClickListener(this);
        previousButton = (ImageView)this.findViewById(R.id.previousButton);
        previousButton.setOnClickListener(this);
        nextButton = (ImageView)this.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);        
        routeText = (TextView)this.findViewById(R.id.routeText);        
        // The location overlay is added first, and both updateRoute and updateTransit re-add it
        // after clearing, so it survives every route change.
        myLocationOverlay = new MyLocationOverlay(this, bMapView);
        bMapView.getOverlays().add(myLocationOverlay);
        locationText = (TextView)findViewById(R.id.locationText);
        locationIcon = (ImageView)findViewById(R.id.locationIcon);
		transitFirstButton = (RadioButton)findViewById(R.id.transitFirstButton);  
		transitFirstButton.setOnClickListener(this);
		timeFirstButton = (RadioButton)findViewById(R.id.timeFirstButton);   
		timeFirstButton.setOnClickListener(this); 
        // Inflated once and attached with a null geo point; it stays hidden until updateStep or a
        // focus change gives it a point and makes it visible.
        mPopView = super.getLayoutInflater().inflate(R.layout.pop_view, null); 
        bMapView.addView(mPopView, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,
					null, MapView.LayoutParams.TOP_LEFT));
		// Maximum zoom is only the starting view; a route result later sets max - 3.
		bMapView.getController().setZoom(bMapView.getMaxZoomLevel());
		mPopView.setVisibility(View.GONE);
        mSearch = new MKSearch();
        // Each result handler requires error 0 and a non-null result, and uses only plan 0, plus
        // route 0 for walking and driving.
        mSearch.init(bMapManager, new MKSearchListener(){
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {// do nothing		
			}
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		        if ( error == 0 && res != null) {
	                updateRoute(res.getPlan(0).getRoute(0), res.getStart().pt);
	            }
			}
			@Override
			public void onGetPoiResult(MKPoiResult res, int arg1, int arg2) {// do nothing
			}
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {	        
		        if ( error == 0 && res != null) {
		        	updateTransit(res.getPlan(0), res.getStart().pt);
		        }else{
	                Log.i(TAG, "drivingSearch : " + distance);
		        	mSearch.setDrivingPolicy(0);
		            mSearch.drivingSearch(null, startNode, null, endNode);
		        }
			}
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		        if ( error == 0 && res != null) {
		        	updateRoute(res.getPlan(0).getRoute(0), res.getStart().pt);
		        }
			}
        });   
		// Start with the time-first button highlighted, because the search below is the same one
		// timeFirstButton runs.
		timeFirstButton.setTextColor(Color.WHITE);
		transitFirstButton.setTextColor(getResources().getColor(R.color.plan_route_map_text));
		startNode = new MKPlanNode();
		startNode.pt = startGeoPoint;
		endNode = new MKPlanNode();
		endNode.pt = endGeoPoint;
		// GeoPoint stores coordinates as integers times one million, so dividing by 1E6 gives
		// degrees: 31230000 becomes 31.23.
		distance = TCUtil.getDistance(startGeoPoint.getLatitudeE6()/1E6, startGeoPoint.getLongitudeE6()/1E6, 
				endGeoPoint.getLatitudeE6()/1E6, endGeoPoint.getLongitudeE6()/1E6);
		// The distance decides the mode: below 2000 walks, anything else tries transit.
		if(distance < 2000){   
            Log.i(TAG, "walkingSearch : " + distance);
			mSearch.walkingSearch(CG_DATA.CG_NAME, startNode, null, endNode);	   
		}else{
            Log.i(TAG, "setTransitPolicy : " + distance);
			mSearch.setTransitPolicy(3);
            // A -1 return means the transit request was not started, so driving is requested at
            // once; otherwise the outcome arrives in onGetTransitRouteResult.
            if(-1 == mSearch.transitSearch(CG_DATA.CG_NAME, startNode, endNode)){
	            Log.i(TAG, "drivingSearch : " + distance);
	            mSearch.setDrivingPolicy(0);
	            mSearch.drivingSearch(null, startNode, null, endNode);
			}
	    }        
    }    

    @Override
    protected void onPause() {    	    	    	
        super.onPause();
        // Location tracking is turned off only when on; the compass is always disabled and the
        // manager stopped. onResume restarts both but does not turn location back on.
        if (myLocationOverlay.isMyLocationEnabled()) {
            myLocationOverlay.disableMyLocation();
        }
        myLocationOverlay.disableCompass();
        bMapManager.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
	    bMapManager.start();
        myLocationOverlay.enableCompass();
    }
    
    private void updateLocation(Location locData) {
        if (locData != null && myLocationOverlay.isMyLocationEnabled()) {                
            myLocationOverlay.enableMyLocation();
        }
    }
    
    /**
     * Shows a walking or driving route: stores it, resets paging to its first step, swaps in a
     * RouteOverlay and shows step 0 through updateStep.
     */
    private void updateRoute(MKRoute route, GeoPoint start){
        this.route = route; 
        stepIndex = 0;
        // An earlier transit plan is dropped, so updateStep pages through this route alone.
        this.routeOverlay = null;
    	RouteOverlay stepsOverlay = new RouteOverlay(PlanRouteMapActivity.this, bMapView);
        stepsOverlay.setData(route);
        // On focus, the tapped item's point is compared in E6 units with each step point; the
        // first exact match shows the item title in the popup and centers on it. No match leaves
        // the popup unchanged.
        stepsOverlay.setOnFocusChangeListener(new ItemizedOverlay.OnFocusChangeListener() {	
			@Override
			public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {	                
                Log.i(TAG, "onFocusChanged");
                if(newFocus != null){
                	GeoPoint pt = newFocus.getPoint();
	    			for(int i = 0; i < PlanRouteMapActivity.this.route.getNumSteps(); i++){
	    				GeoPoint point = PlanRouteMapActivity.this.route.getStep(i).getPoint();
	    				if( (point.getLatitudeE6() == pt.getLatitudeE6()) && (point.getLongitudeE6() == pt.getLongitudeE6())){
	    					mPopView.setVisibility(View.GONE);
	    					String text =  newFocus.getTitle();
				            TextView  popupText =(TextView)mPopView.findViewById(R.id.nameText);
			                popupText.setText(text);	
			                MapView.LayoutParams layoutPram =
			                    new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
			                    		MapView.LayoutParams.WRAP_CONTENT,
			                            pt, MapView.LayoutParams.BOTTOM_CENTER);
			                bMapView.updateViewLayout(mPopView, layoutPram);
			                mPopView.setVisibility(View.VISIBLE); 
					        bMapView.getController().animateTo(pt);    
					        routeText.requestFocus();
				        	return;
	    				}
	    			}
                }       
			}        	
        });
        // Only the location overlay stays, so an earlier route's overlay leaves the map.
        bMapView.getOverlays().clear();
        bMapView.getOverlays().add(myLocationOverlay);
        bMapView.getOverlays().add(stepsOverlay);
        bMapView.invalidate();
        // The map first jumps to the result's start point, but updateStep then animates to step 0,
        // so the step's point is where it ends.
        bMapView.getController().setZoom(bMapView.getMaxZoomLevel() - 3);
        bMapView.getController().animateTo(start);
        updateStep();
    }
    
    /**
     * Shows a transit plan: stepIndex starts at 1 because transit paging skips the overlay's first
     * and last items, then the overlay replaces the map contents.
     */
    private void updateTransit(MKTransitRoutePlan transit, GeoPoint start){
    	stepIndex = 1;
    	routeOverlay = new TransitOverlay(PlanRouteMapActivity.this, bMapView);
        routeOverlay.setData(transit);
        routeOverlay.setOnFocusChangeListener(new ItemizedOverlay.OnFocusChangeListener() {	
			@Override
			public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {                
                Log.i(TAG, "onFocusChanged");
                if(newFocus != null){
                	GeoPoint pt = newFocus.getPoint();
                	// If an earlier walking or driving route is still stored, its steps are
                	// matched first, and a hit there returns before the transit items are checked.
                	if(route != null){
		    			for(int i = 0; i < route.getNumSteps(); i++){
		    				GeoPoint point = route.getStep(i).getPoint();
		    				if( (point.getLatitudeE6() == pt.getLatitudeE6()) && (point.getLongitudeE6() == pt.getLongitudeE6())){
		    					mPopView.setVisibility(View.GONE);
		    					String text =  newFocus.getTitle();
					            TextView  popupText =(TextView)mPopView.findViewById(R.id.nameText);
				                popupText.setText(text);	
				                MapView.LayoutParams layoutPram =
				                    new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				                    		MapView.LayoutParams.WRAP_CONTENT,
				                            pt, MapView.LayoutParams.BOTTOM_CENTER);
				                bMapView.updateViewLayout(mPopView, layoutPram);
				                mPopView.setVisibility(View.VISIBLE); 
						        bMapView.getController().animateTo(pt);    
						        routeText.requestFocus();
					        	return;
		    				}
		    			}
                	} 
                	if(routeOverlay != null){
		    			// Same range as updateStep pages: for size() 5 the candidates are items 1,
		    			// 2 and 3.
		    			for(int i = 1; i < (routeOverlay.size() -1); i++){
		    				GeoPoint point = routeOverlay.getItem(i).getPoint();
		    				if( (point.getLatitudeE6() == pt.getLatitudeE6()) && (point.getLongitudeE6() == pt.getLongitudeE6())){
		    					mPopView.setVisibility(View.GONE);
		    					String text =  newFocus.getTitle();
					            TextView  popupText =(TextView)mPopView.findViewById(R.id.nameText);
				                popupText.setText(text);	
				                MapView.LayoutParams layoutPram =
				                    new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				                    		MapView.LayoutParams.WRAP_CONTENT,
				                            pt, MapView.LayoutParams.BOTTOM_CENTER);
				                bMapView.updateViewLayout(mPopView, layoutPram);
				                mPopView.setVisibility(View.VISIBLE); 
						        bMapView.getController().animateTo(pt);    
						        routeText.requestFocus();
					        	return;
		    				}
		    			}
                	}
                }        
			}        	
        });
        // Only the location overlay stays, so an earlier route's overlay leaves the map.
        bMapView.getOverlays().clear();
        bMapView.getOverlays().add(myLocationOverlay);
        bMapView.getOverlays().add(routeOverlay);
        bMapView.invalidate();
        bMapView.getController().setZoom(bMapView.getMaxZoomLevel() - 3);
        // As in updateRoute, updateStep moves the view on from the start point to item 1.
        bMapView.getController().animateTo(start);
        updateStep();
    }
    
    private void updateStep(){		
    	// If both route and routeOverlay are set, both blocks run in turn. The transit block runs
    	// last, so its popup and text replace the route's, and it clamps the shared stepIndex with
    	// its own bounds. A walking or driving result clears routeOverlay, so this happens only
    	// when a transit plan follows one.
    	if(route != null){
			// Clamp and choose button icons. With 4 steps, index -1 becomes 0, and 4 or 5 becomes
			// 3. The first test wins, so a single-step route shows the start-of-range icons.
			if(this.stepIndex <= 0){
				this.stepIndex = 0;
			    previousButton.setImageResource(R.drawable.left_route_n);
			    nextButton.setImageResource(R.drawable.right_route_s);
			} else if(this.stepIndex >= route.getNumSteps() -1){
				this.stepIndex = route.getNumSteps() -1;
			    previousButton.setImageResource(R.drawable.left_route_s);
				nextButton.setImageResource(R.drawable.right_route_n);
			}else{
			    previousButton.setImageResource(R.drawable.left_route_s);
				nextButton.setImageResource(R.drawable.right_route_s);
			};	    			
			// Read only after clamping, so getStep always receives an index within 0 to numSteps-1
			// when numSteps is at least 1.
			GeoPoint pt =route.getStep(this.stepIndex).getPoint();
			String text = route.getStep(this.stepIndex).getContent();
			TextView  popupText =(TextView)mPopView.findViewById(R.id.nameText);
            popupText.setText(text);	
            MapView.LayoutParams layoutPram =
                new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                		MapView.LayoutParams.WRAP_CONTENT,
                        pt, MapView.LayoutParams.BOTTOM_CENTER);
            bMapView.updateViewLayout(mPopView, layoutPram);
            mPopView.setVisibility(View.VISIBLE); 
	        bMapView.getController().animateTo(pt);
	        routeText.requestFocus();
	        routeText.setText(text);
    	}
    	if(routeOverlay != null){    		
			// Transit bounds are 1 to size()-2. With size() 5, index 0 becomes 1 and index 4
			// becomes 3. If size()-2 is at most 1, the first branch applies and the index stays 1.
			if(this.stepIndex <= 1){
				this.stepIndex = 1;
			    previousButton.setImageResource(R.drawable.left_route_n);
			    nextButton.setImageResource(R.drawable.right_route_s);
			} else if(this.stepIndex >= routeOverlay.size() - 2){
				this.stepIndex = routeOverlay.size() -2;
			    previousButton.setImageResource(R.drawable.left_route_s);
				nextButton.setImageResource(R.drawable.right_route_n);
			}else{
			    previousButton.setImageResource(R.drawable.left_route_s);
				nextButton.setImageResource(R.drawable.right_route_s);
			};
			// The popup and routeText take the item's title here, whereas the route block uses the
			// step content.
			GeoPoint pt =routeOverlay.getItem(this.stepIndex).getPoint();
			String text = routeOverlay.getItem(this.stepIndex).getTitle();
			TextView popupText =(TextView)mPopView.findViewById(R.id.nameText);
            popupText.setText(text);	
            MapView.LayoutParams layoutPram =
                new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                		MapView.LayoutParams.WRAP_CONTENT,
                        pt, MapView.LayoutParams.BOTTOM_CENTER);
            bMapView.updateViewLayout(mPopView, layoutPram);
            mPopView.setVisibility(View.VISIBLE); 
	        bMapView.getController().animateTo(pt);
	        routeText.requestFocus();
	        routeText.setText(text);	          
    	}
    }

	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		case R.id.backButton:
			this.finish();
			break;
		case R.id.locationLayout:
			
            // Toggles location display. The text color and icon mark the state, and the map
            // centers on the user once the first fix arrives.
            if (myLocationOverlay.isMyLocationEnabled()) {  
                myLocationOverlay.disableMyLocation();
                locationText.setTextColor(Color.WHITE);
                locationIcon.setImageResource(R.drawable.locate_n);
            } else {
	            locationText.setTextColor(0xFF0094FF);
	            locationIcon.setImageResource(R.drawable.locate_s);
	            myLocationOverlay.enableMyLocation(); 
	            myLocationOverlay.runOnFirstFix(new Runnable() {       
	                @Override
	                public void run() { 
			            bMapView.getController().animateTo(myLocationOverlay.getMyLocation());
	                }
	            });                
            }			
			break;
		// Repeats the onCreate search, including transit policy 3 and the driving fallback, and
		// moves the highlight to this button.
		case R.id.timeFirstButton:
			transitFirstButton.setTextColor(getResources().getColor(R.color.plan_route_map_text));
			timeFirstButton.setTextColor(Color.WHITE); 
			if(distance < 2000){		
	            Log.i(TAG, "walkingSearch : " + distance);
				mSearch.walkingSearch(CG_DATA.CG_NAME, startNode, null, endNode);	   
			}else{
	            Log.i(TAG, "setTransitPolicy : " + distance);
				mSearch.setTransitPolicy(3);
	            if(-1 == mSearch.transitSearch(CG_DATA.CG_NAME, startNode, endNode)){
		            Log.i(TAG, "drivingSearch : " + distance);
		            mSearch.setDrivingPolicy(0);
		            mSearch.drivingSearch(null, startNode, null, endNode);
				}
		    }
			break;
		// Like the time-first case but with transit policy 4. The walking search here also passes
		// CG_DATA.CG_NAME as the end city.
		case R.id.transitFirstButton:			
			transitFirstButton.setTextColor(Color.WHITE);  
			timeFirstButton.setTextColor(getResources().getColor(R.color.plan_route_map_text)); 
			if(distance < 2000){      
                Log.i(TAG, "walkingSearch : " + distance);
				mSearch.walkingSearch(CG_DATA.CG_NAME, startNode, CG_DATA.CG_NAME, endNode);	   
			}else{
				mSearch.setTransitPolicy(4);
				Log.i(TAG, "transitSearch : " + distance);
	            if(-1 == mSearch.transitSearch(CG_DATA.CG_NAME, startNode, endNode)){
		            Log.i(TAG, "drivingSearch : " + distance);
		            mSearch.setDrivingPolicy(0);
		            mSearch.drivingSearch(null, startNode, null, endNode);
				}
		    }			
			break;
		case R.id.nextButton:
			// No bound check here; updateStep clamps, so pressing next at the last step leaves the
			// index at its upper bound.
			stepIndex ++;
			updateStep();
			break;
		case R.id.previousButton:
			stepIndex --;
			updateStep();
			break;
		default:
			break;
		}
	}
	 
}
