/*
 * Lets the user rate one point of interest and shows its average rating and rating count. The send
 * button's tag holds the mode: 0 submits the rating, and 1 (set once a point has been rated) only
 * resets the form for another rating. Submitting runs CGCommentDataAsyncTask, which sends type
 * "spot", the point id and the rating doubled. On an "OK" status it updates the point's rate and
 * count, records the point in SGSettings and switches back to mode 1. onResume shows a dialog when
 * the network is unavailable.
 */
package com.tc.sg;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tc.TCUtil;
import com.tc.logic.CGCommentData;
import com.tc.sg.hongjiang.R;

public class SGCommentActivity extends SGBaseActivity implements View.OnClickListener {
	private static final String TAG = SGCommentActivity.class.getSimpleName();

	public static final String KEY_POI_POINT_ID = "sg_poi_point_id";

	private SGData.PoiData.PoiPoint poiPoint;
	private TextView tipTitleText;
	private TextView tipText;
	private TextView commentText;
	private RatingBar ratingBar;
	private ImageView sendButton;
	private ImageView backButton;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sg_comment);

		// Relies on SG_DATA from the base onCreate and on a KEY_POI_POINT_ID extra.
		poiPoint = SGUtil.getPoiPoint(SG_DATA, getIntent().getExtras().getInt(KEY_POI_POINT_ID));

		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		tipTitleText = (TextView) findViewById(R.id.tipTitleText);
		tipText = (TextView) findViewById(R.id.tipText);
		commentText = (TextView) findViewById(R.id.commentText);
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		sendButton = (ImageView) findViewById(R.id.sendButton);
		sendButton.setOnClickListener(this);

		if (!SGSettings.hasCommentedPoi(this, SG_ID, poiPoint.id)) {
			ratingBar.setEnabled(true);
			sendButton.setImageResource(R.drawable.send);
			sendButton.setTag(0);
			tipText.setText(R.string.comment_introduce);
		} else {
			ratingBar.setRating(0f);
			ratingBar.setEnabled(false);
			sendButton.setTag(1);
			sendButton.setImageResource(R.drawable.resend);
			tipText.setText(R.string.comment_resend_introduce);
		}
		if (poiPoint.title != null) {
			String name = poiPoint.title;

			// Keeps only the text before the first full-width bracket, ASCII bracket or space,
			// e.g. "Lake Park (North)" becomes "Lake Park " and then "Lake".
			if (name.contains("（")) {
				name = name.substring(0, name.indexOf("（"));
			}
			if (name.contains("(")) {
				name = name.substring(0, name.indexOf("("));
			}

			if (name.contains(" ")) {
				name = name.substring(0, name.indexOf(" "));
			}

			// Names longer than 10 characters are broken after the ninth, e.g. 12 characters
			// become 9, then CRLF, then 3.
			if (name.length() > 10) {
				name = name.substring(0, 9) + "\r\n" + name.substring(9);
			}
			tipTitleText.setText(getString(R.string.comment_title_please) + "\"" + name + "\""
					+ getString(R.string.comment_title_text));
		}
		commentText.setText(poiPoint.rateCount + getString(R.string.comment_title_times));
		// Stored rates use a scale twice that of the stars, so a rate of 7 shows 3.5 stars.
		ratingBar.setRating(poiPoint.rate / 2.0f);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			onBackPressed();
			break;
		case R.id.sendButton:
			// The tag is always set to an Integer in onCreate, so this unboxing cast holds.
			int tag = (Integer) sendButton.getTag();
			if (tag == 0) {
				// The parameter order (type String, Integer id, Float rating) must match the casts
				// in doInBackground; 3.5 stars is sent as 7.0f.
				new CGCommentDataAsyncTask().execute("spot", poiPoint.id, ratingBar.getRating() * 2);
			} else if (tag == 1) {
				sendButton.setTag(0);
				sendButton.setImageResource(R.drawable.finish);
				tipText.setText(R.string.comment_introduce);
				ratingBar.setRating(0f);
				ratingBar.setEnabled(true);
			}
			break;
		}
	}

	private class CGCommentDataAsyncTask extends AsyncTask<Object, String, CGCommentData> {

		@Override
		protected CGCommentData doInBackground(Object... params) {
			// The type is lowercased and the rating is truncated to an int before the call.
			return CGCommentData.cgComment(SGCommentActivity.this, SG_DATA.SG_APPLICATION,
					((String) params[0]).toLowerCase(), (Integer) params[1], ((Float) params[2])
							.intValue(), "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			tipText.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(CGCommentData result) {
			super.onPostExecute(result);

			progressBar.setVisibility(View.GONE);
			tipText.setVisibility(View.VISIBLE);

			// A null result counts as a failure.
			if (result != null && result.status.equals("OK")) {
				poiPoint.rateCount = result.markCount;
				poiPoint.rate = result.avgerageMark;
				tipTitleText.setText(getString(R.string.cg_comment_success));
				commentText.setText(poiPoint.rateCount + getString(R.string.comment_title_times));
				if (!SGSettings.hasCommentedPoi(SGCommentActivity.this, SG_ID, poiPoint.id)) {
					SGSettings.putCommentedPoi(SGCommentActivity.this, SG_ID, poiPoint.id);
				}
				sendButton.setTag(1);
				sendButton.setImageResource(R.drawable.resend);
				tipText.setText(R.string.comment_resend_introduce);
				ratingBar.setEnabled(false);
			} else {
				tipTitleText.setText(getString(R.string.cg_comment_fail));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!TCUtil.isNetAvailable(this)) {
			TCUtil.showNetErrorDialog(this);
		}
	}
}
