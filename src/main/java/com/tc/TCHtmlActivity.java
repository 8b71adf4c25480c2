package com.tc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tc.sg.hongjiang.R;

/**
 * Shows the page of the "url" extra under the "title" extra; also the info tab of the traffic
 * screen.
 */
public class TCHtmlActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_html);
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.titleText)).setText(extras.getString("title"));
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TCUtil.loadUrl(this, (WebView) findViewById(R.id.contentWebView), extras.getString("url"));
	}
}
