/*
 * Builds the settings screen: a route choice, a zoom-button toggle, and one toggle per site type
 * that controls whether that type's POIs are shown. Every control writes its value to SGSettings
 * as soon as it changes, so nothing needs saving on exit. Site-type toggles also update the
 * isCheck flag in the shared SG_DATA.SITE_TYPES list, so other screens see the change in memory.
 * The route section is hidden when there is no route data or at most one route. The back button
 * hides the soft keyboard and goes back.
 */
package com.tc.sg;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tc.TCUtil;
import com.tc.sg.hongjiang.R;

public class SGSettingActivity extends SGBaseActivity implements View.OnClickListener
{
	/**
	 * May be null; it is only read in the branch where the route data is known to be present.
	 */
	private SGData.SiteData.RouteData ROUTE_DATA;

	private ImageView backButton;
	private RadioGroup radioGroup;
	private LinearLayout routeSettingLayout;
	private ToggleButton buttonToggleButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sg_setting);
		
		((TextView) findViewById(R.id.titleText)).setText(R.string.cg_setting);
		
		ROUTE_DATA = SG_DATA.SITE_DATA.routeData;

		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		// Dims the back button on press and restores it on ACTION_UP; returning false lets the
		// click listener still fire.
		backButton.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageView) v).setAlpha(100);
				} else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageView) v).setAlpha(255);
				}
				return false;
			}
		});

		routeSettingLayout = (LinearLayout) findViewById(R.id.routeSettingLayout);

		// The null check is evaluated first, so routes is only read when route data exists.
		if (SG_DATA.SITE_DATA.routeData == null || SG_DATA.SITE_DATA.routeData.routes.size() <= 1)
		{
			routeSettingLayout.setVisibility(View.GONE);
		} else
		{
			// A saved index beyond the current route count leaves every button unchecked here.
			int routeIndex = SGSettings.getRouteIndex(this, SG_ID);
			radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
			for (int i = 0; i < ROUTE_DATA.routes.size(); i++)
			{
				RadioButton radioButton = new RadioButton(this);
				radioButton.setGravity(Gravity.CENTER);
				// A weight of 1.0 on each button shares the group's width equally between the
				// routes.
				radioButton.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
						RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f));
				radioButton.setButtonDrawable(new BitmapDrawable((Bitmap) null));
				radioButton.setPadding(0, 0, 0, 0);

				radioButton.setTag(i);
				if (i == 0)
				{
					radioButton.setBackgroundResource(R.drawable.sub_left_selector);
				} else if (i == ROUTE_DATA.routes.size() - 1)
				{
					radioButton.setBackgroundResource(R.drawable.sub_right_selector);
				} else
				{
					radioButton.setBackgroundResource(R.drawable.sub_middle_selector);
				}
				if (routeIndex == i)
				{
					radioButton.setChecked(true);
				} else
				{
					radioButton.setChecked(false);
				}
				radioButton.setText(ROUTE_DATA.routes.get(i).name);
				// Ids equal route indexes, which onClick saves directly.
				radioButton.setId(i);
				radioButton.setOnClickListener(this);
				radioGroup.addView(radioButton);
			}
		}

		buttonToggleButton = (ToggleButton) findViewById(R.id.buttonToggleButton);
		buttonToggleButton.setBackgroundResource(R.drawable.toggle_selector);
		// Empty on and off texts leave the toggle selector background as the only sign of its
		// state.
		buttonToggleButton.setTextOff("");
		buttonToggleButton.setTextOn("");
		// Shown as on when the preference was never saved, since SGSettings defaults it to true.
		buttonToggleButton.setChecked(SGSettings.getZoomButtonShow(this, SG_ID));
		buttonToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SGSettings.putZoomButtonShow(SGSettingActivity.this, SG_ID, isChecked);
			}
		});

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.poiSettingLayout);
		// Each site type gets a row with its display name on the left and a toggle on the right.
		for (int i = 0; i < SG_DATA.SITE_TYPES.size(); i++)
		{
			RelativeLayout relativeLayout = new RelativeLayout(this);
			relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			relativeLayout.setPadding(10, 10, 10, 10);
			relativeLayout.setBackgroundResource(R.drawable.shape_rounded_up);

			TextView textView = new TextView(this);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rl.addRule(RelativeLayout.CENTER_VERTICAL);
			rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Medium_Inverse);
			textView.setLayoutParams(rl);
			textView.setText(SGUtil.getTypeName(this, SG_DATA.SITE_TYPES.get(i).type));
			relativeLayout.addView(textView);

			ToggleButton toggleButton = new ToggleButton(this);
			// The tag holds the list index, so the listener can find its SiteType without
			// capturing the loop variable.
			toggleButton.setTag(i);
			rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			toggleButton.setLayoutParams(rl);
			toggleButton.setBackgroundResource(R.drawable.toggle_selector);
			toggleButton.setPadding(0, 0, 0, 0);
			toggleButton.setTextOff("");
			toggleButton.setTextOn("");
			toggleButton.setChecked(SG_DATA.SITE_TYPES.get(i).isCheck);
			toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Updates both the in-memory flag and the saved preference, which is keyed by
					// the type name.
					SGData.SiteType siteType = SG_DATA.SITE_TYPES.get((Integer) buttonView.getTag());
					siteType.isCheck = isChecked;
					SGSettings.putPoiShow(SGSettingActivity.this, SG_ID, siteType.type, isChecked);
				}
			});
			relativeLayout.addView(toggleButton);

			linearLayout.addView(relativeLayout);

			// A 2-pixel separator follows every row except the last; three site types get two
			// separators.
			if (i < SG_DATA.SITE_TYPES.size() - 1)
			{
				View view = new View(this);
				view.setBackgroundResource(R.color.view_background);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 2);
				view.setLayoutParams(layoutParams);
				linearLayout.addView(view);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Radio buttons are recognised by type, because their ids are route indexes rather than
		// layout ids.
		if (v instanceof RadioButton)
		{
			SGSettings.putRouteIndex(this, SG_ID, v.getId());
		} else
			switch (v.getId())
			{
			case R.id.backButton:
				TCUtil.hideSoftKeyBroads(this);
				onBackPressed();
				break;
			}
	}
}
