/*
 * Shows the site's routes as a row of radio buttons and, for the selected route, a route map image
 * with its key point marked, plus the route's description. onCreate builds one button per route,
 * checks the saved choice and calls routeRefresh. Each button click calls routeRefresh with the
 * button id, which is the route index. routeRefresh saves that index through SGSettings, swaps the
 * held bitmap, and places the key point by scaling map coordinates to the bitmap size. The go
 * button opens the map screen and finishes this one.
 */
package com.tc.sg;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tc.TCData;
import com.tc.TCUtil;
import com.tc.sg.hongjiang.R;

public class SGRoutesActivity extends SGBaseActivity implements View.OnClickListener
{
	/**
	 * Taken from the shared site data in onCreate, before the first routeRefresh call reads it.
	 */
	private SGData.SiteData.RouteData ROUTE_DATA;

	private RadioGroup radioGroup;
	private RouteView routeView;
	private TextView descriptionText;
	private ImageView goButton;

	/**
	 * The only route image this activity holds: recycled before each replacement and again in
	 * onDestroy.
	 */
	Bitmap routeBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sg_route);

		ROUTE_DATA = SG_DATA.SITE_DATA.routeData;

		goButton = (ImageView) findViewById(R.id.goButton);
		// Dims the button while pressed and restores full alpha on up or cancel; returning false
		// lets the click listener below still receive the tap.
		goButton.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView) v).setAlpha(150);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					((ImageView) v).setAlpha(255);
				}
				return false;
			}
		});
		goButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(SGRoutesActivity.this, SGMapActivity.class);
				TCUtil.finishActivity(SGRoutesActivity.this);
			}
		});
		routeView = (RouteView) findViewById(R.id.routeView);
		descriptionText = (TextView) findViewById(R.id.descriptionText);
		
		// A value saved for a longer route list falls back to the first route.
		int routeIndex = SGSettings.getRouteIndex(this, SG_ID);
		if (routeIndex >= ROUTE_DATA.routes.size())
		{
			routeIndex = 0;
		}
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// With one route the saved index has already been reset to 0, so the single button is
		// always checked and gets the stand-alone background.
		if (ROUTE_DATA.routes.size() == 1)
		{
			RadioButton radioButton = new RadioButton(this);
			radioButton.setGravity(Gravity.CENTER);
			// A BitmapDrawable with no bitmap replaces the radio circle, so only the background
			// selector and text show.
			radioButton.setButtonDrawable(new BitmapDrawable((Bitmap) null));
			radioButton.setPadding(20, 0, 20, 0);

			radioButton.setTag(0);
			radioButton.setBackgroundResource(R.drawable.main_single_middle_selector);
			radioButton.setChecked(true);
			radioButton.setText(ROUTE_DATA.routes.get(0).name);
			// The id is the route index that onClick passes to routeRefresh; for example, the
			// third button has id 2.
			radioButton.setId(0);
			radioButton.setOnClickListener(this);
			radioGroup.addView(radioButton);
		} else
		{
			for (int i = 0; i < ROUTE_DATA.routes.size(); i++)
			{
				RadioButton radioButton = new RadioButton(this);
				radioButton.setGravity(Gravity.CENTER);
				radioButton.setButtonDrawable(new BitmapDrawable((Bitmap) null));
				radioButton.setPadding(0, 0, 0, 0);

				radioButton.setTag(i);
				// The first button gets the left-end background, the last the right-end one, and
				// any others the middle one; with two routes no middle background is used.
				if (i == 0)
				{
					radioButton.setBackgroundResource(R.drawable.main_left_selector);
				} else if (i == ROUTE_DATA.routes.size() - 1)
				{
					radioButton.setBackgroundResource(R.drawable.main_right_selector);
				} else
				{
					radioButton.setBackgroundResource(R.drawable.main_middle_selector);
				}
				if (routeIndex == i)
				{
					radioButton.setChecked(true);
				} else
				{
					radioButton.setChecked(false);
				}
				radioButton.setText(ROUTE_DATA.routes.get(i).name);
				radioButton.setId(i);
				radioButton.setOnClickListener(this);
				radioGroup.addView(radioButton);
			}
		}

		routeRefresh(routeIndex);
	}

	@Override
	public void onClick(View v)
	{
		routeRefresh(v.getId());
	}

	private String getIconPath(int routeIndex)
	{
		String iconPath;
		if (TCData.USE_2X)
		{
			iconPath = SG_DATA.SG_PATH + "icons/routemap" + routeIndex + "@2x.png";
		} else
		{
			iconPath = SG_DATA.SG_PATH + "icons/routemap" + routeIndex + ".png";
		}
		return iconPath;
	}

	private void routeRefresh(int routeIndex)
	{
		// Saving first means the next launch of this screen opens on the same route.
		SGSettings.putRouteIndex(this, SG_ID, routeIndex);

		// The previous bitmap is released before the new one loads, so at most one route image is
		// held at a time.
		TCUtil.recycleBitmap(routeBitmap);
		routeBitmap = TCUtil.getBitmap(this, getIconPath(routeIndex));

		// The first content entry of the route names its key POI
		String title = ROUTE_DATA.routes.get(routeIndex).contents.get(0).contentArray[0];
		SGData.MapData.MapPoint mapPoint = null;
		// Linear search over all POIs; the first one whose title equals the route's first content
		// entry supplies the map point.
		for (SGData.PoiData.PoiPoint item : SG_DATA.SITE_DATA.mapData.poiData.poiPoints)
		{
			if (item.title.equals(title))
			{
				mapPoint = item.mapPoint;
				break;
			}
		}

		routeView.setBitmap(routeBitmap);
		// Map coordinates are scaled to bitmap pixels: x 800 on a 2000-wide map drawn into a
		// 500-wide bitmap gives 800 * 500 / 2000 = 200.
		routeView.setKeyPoiPosition(mapPoint.x * routeBitmap.getWidth() / SG_DATA.SITE_DATA.mapData.width, mapPoint.y
				* routeBitmap.getHeight() / SG_DATA.SITE_DATA.mapData.height);
		descriptionText.setText(ROUTE_DATA.routes.get(routeIndex).description);

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Frees the last route bitmap when the screen goes away.
		TCUtil.recycleBitmap(routeBitmap);
	}
}
