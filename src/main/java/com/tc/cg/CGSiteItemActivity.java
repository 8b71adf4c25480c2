/*
 * Shows one item of the city database: CGBaseActivity has already looked up CG_DATA from the city
 * id, then the row whose id is the "sg_id" extra is read and its fields fill the views.
 */
package com.tc.cg;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tc.TCUtil;
import com.tc.cg.CGData.CGSGData;
import com.tc.sg.hongjiang.R;

/**
 * One of the city's items ("sg_id"): its picture, name, kind, price, rating and opening times.
 */
public class CGSiteItemActivity extends CGBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cg_site_item);
		// get(0) takes the first matching row; its 0-10 price and grade are halved below for
		// five-star bars, so 7 shows 3.5 stars.
		CGSGData.SGItem item = CGSGData.getSGItems(CGSGData.openDatabase(this, CG_DATA), CG_DATA,
				"id = ?", String.valueOf(getIntent().getExtras().getInt("sg_id"))).get(0);
		// Every field needed is already copied into item; closing also clears the static handle,
		// so the next openDatabase reopens the file.
		CGSGData.closeDatabase();
		((TextView) findViewById(R.id.titleText)).setText(item.name);
		((ImageView) findViewById(R.id.previewIcon)).setImageBitmap(TCUtil.getBitmap(this,
				item.icon));
		((TextView) findViewById(R.id.siteTypeText)).setText(item.siteType);
		((RatingBar) findViewById(R.id.priceRatingBar)).setRating(item.price / 2.0f);
		((RatingBar) findViewById(R.id.markRatingBar)).setRating(item.commentGrade / 2.0f);
		((TextView) findViewById(R.id.contentText)).setText(item.times);
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
