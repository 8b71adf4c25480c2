/*
 * Lists extra pages from the shared MORE_DATA and opens each tapped page in the HTML viewer with
 * its url and title. onCreate sets up a back button that dims on press and registers the item
 * click listener. It then creates a MoreAdapter filled from SG_DATA.MORE_DATA and attaches it. The
 * listener reads moreAdapter only when a click happens, after onCreate has assigned it. The back
 * button and onBackPressed both end in the default back behaviour.
 */
package com.tc.sg;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.tc.TCHtmlActivity;
import com.tc.sg.hongjiang.R;

public class SGMoreActivity extends SGBaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private ListView moreListview;
	private MoreAdapter moreAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sg_more);
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		// Alpha drops to 100 while pressed and returns to 255 on release; returning false lets the
		// click listener still fire.
		backButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					((ImageView) v).setAlpha(100);
				else if (event.getAction() == MotionEvent.ACTION_UP)
					((ImageView) v).setAlpha(255);
				return false;
			}
		});
		moreListview = (ListView) findViewById(R.id.moreListview);
		moreListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position maps directly to the adapter's item order, as set by setMoreItems
				// below.
				SGData.MoreData.Item item = (SGData.MoreData.Item) moreAdapter
						.getItem(position);
				Intent intent = new Intent(SGMoreActivity.this,
						TCHtmlActivity.class);
				Bundle extras = new Bundle();
				// The url is passed as stored, with no scheme prefix removed, together with the
				// item title for the viewer's heading.
				extras.putString("url", item.url);
				extras.putString("title", item.title);
				intent.putExtras(extras);
				startActivity(intent);
			}

		});

		moreAdapter = new MoreAdapter(this);
		moreAdapter.setMoreItems(SG_DATA.MORE_DATA.getMoreItems());
		moreListview.setAdapter(moreAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
