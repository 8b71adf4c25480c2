/*
 * City home: CGBaseActivity finds CG_DATA, its cover image becomes the background, and the two tab
 * buttons start the guide or the planner through startActivity, which adds the city id.
 */
package com.tc.cg;

import android.os.Bundle;
import android.view.View;

import com.tc.TCUtil;
import com.tc.plan.CityGuidePlanActivity;
import com.tc.sg.SGBaseActivity;
import com.tc.sg.SGStartActivity;
import com.tc.sg.hongjiang.R;

/**
 * The city home: its cover, with the guide and the trip planner as tabs.
 */
public class CGStartActivity extends CGBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cg_main);
		findViewById(R.id.background).setBackgroundDrawable(
				TCUtil.getDrawable(this, CG_DATA.CG_COVER_PATH));
		findViewById(R.id.guideRadioButton).setOnClickListener(this);
		findViewById(R.id.planRadioButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guideRadioButton:
			Bundle extras = new Bundle();
			// The guide id comes from a string resource and must parse as an int.
			extras.putInt(SGBaseActivity.KEY_SG_ID,
					Integer.parseInt(getString(R.string.app_guideid)));
			startActivity(this, SGStartActivity.class, extras);
			break;
		case R.id.planRadioButton:
			// Plan data is loaded on the first planner opening and kept in the shared CG_DATA, so
			// later openings reuse it.
			if (CG_DATA.CG_PLAN_DATA == null) {
				CGUtil.loadCGPlanData(this, CG_DATA);
			}
			startActivity(this, CityGuidePlanActivity.class);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back asks through the exit dialog instead of finishing at once.
		CGUtil.showExitDialog(this);
	}
}
