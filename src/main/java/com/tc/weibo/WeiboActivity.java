/*
 * Lets the user edit and post a status: the text starts from the intent's "status" extra, a
 * counter shows how many of 140 characters are left, and send posts the trimmed text to the
 * service's weibosvcs/update path off the main thread. The screen closes only when the reply's
 * status is "OK".
 */
package com.tc.weibo;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tc.TCUtil;
import com.tc.logic.ServiceRequest;
import com.tc.sg.hongjiang.R;

import java.util.Map;

/**
 * Posts a Weibo status, prefilled from the "status" extra, through the guide service.
 */
public class WeiboActivity extends Activity implements View.OnClickListener {
	private static final int MAX_LENGTH = 140;

	private EditText statusEdit;
	private TextView restCountText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_weibo);
		statusEdit = (EditText) findViewById(R.id.statusEdit);
		restCountText = (TextView) findViewById(R.id.restCountText);
		statusEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The count is not capped: 150 characters show -10, and nothing here stops a
				// longer text from being sent.
				restCountText.setText(String.valueOf(MAX_LENGTH - s.length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		// The watcher is added first, so setting the text also sets the counter for the prefilled
		// status.
		statusEdit.setText(getIntent().getExtras().getString("status"));
		findViewById(R.id.backButton).setOnClickListener(this);
		findViewById(R.id.sendButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			onBackPressed();
			break;
		case R.id.sendButton:
			// Trimmed text that is empty, such as only spaces, shows a tip and sends nothing.
			final String status = statusEdit.getText().toString().trim();
			if (status.length() == 0) {
				TCUtil.showTip(this, R.string.weibo_content_null_error);
			} else {
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						Map<String, String> reply = ServiceRequest.post("weibosvcs/update",
								"status", status);
						// A null reply or any status other than "OK" counts as a failure.
						return reply != null && "OK".equals(reply.get("status"));
					}

					@Override
					protected void onPostExecute(Boolean sent) {
						TCUtil.showTip(WeiboActivity.this, sent ? R.string.weibo_send_success
								: R.string.weibo_send_fail);
						// On failure the screen stays open with the text, so the user can send
						// again.
						if (sent) {
							finish();
						}
					}
				}.execute();
			}
			break;
		}
	}
}
