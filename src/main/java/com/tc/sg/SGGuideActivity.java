package com.tc.sg;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.tc.SGPhotosActivity;
import com.tc.TCHtmlActivity;
import com.tc.sg.hongjiang.R;

public class SGGuideActivity extends SGBaseActivity implements
		View.OnClickListener {

	private ListView guideListview;
	private GuideAdapter guideAdapter;
	private SGData.SiteData.CollectionData collectionData;
	private ImageView backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sg_guide);
		backButton = (ImageView)findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		// The touch listener only changes alpha, to 100 on press and 255 on release. It returns
		// false so the event still reaches the click listener set just above, which does the back
		// navigation.
		backButton.setOnTouchListener(new View.OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					((ImageView)v).setAlpha(100);
				else if(event.getAction() == MotionEvent.ACTION_UP)
					((ImageView)v).setAlpha(255);
				return false;
			}});
		guideListview = (ListView) findViewById(R.id.guideListview);
		guideAdapter = new GuideAdapter(this);
		// The items come from the shared SG_DATA site collection, and they are set before the
		// adapter is attached so the list renders them at once.
		guideAdapter.setItems(SG_DATA.SITE_DATA.collectionData.items);
		guideListview.setAdapter(guideAdapter);
		
		guideListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the adapter's items, so the entry comes back in the order
				// setItems received.
				SGData.SiteData.CollectionData.Item item = (SGData.SiteData.CollectionData.Item) guideAdapter.getItem(position);
				Intent intent = null;
				Bundle extras = new Bundle();
				if(item.url.startsWith("html://")){
					String url = item.url.substring("html://".length());
					intent = new Intent(SGGuideActivity.this, TCHtmlActivity.class);
					extras.putString("url", url);
					extras.putString("title", item.name);
					intent.putExtras(extras);
				}else if(item.url.startsWith("photos://")){
					intent = new Intent(SGGuideActivity.this,
							SGPhotosActivity.class);
					extras.putSerializable("album_data",
							SG_DATA.SITE_DATA.ALBUM_DATA);
					intent.putExtras(extras);
				}else if(item.url.startsWith("traffic://")){
					String url = item.url.substring("traffic://".length());
					intent = new Intent(SGGuideActivity.this, SGTrafficActivity.class);
					extras.putString("url", url);
					extras.putInt("sg_id", SG_ID);
					intent.putExtras(extras);
				}
				// A URL with none of the three schemes leaves intent null, and nothing opens.
				if(intent != null){
					startActivity(intent);
				}
			}
			
		});
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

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
	protected void onDestroy() {
	super.onDestroy();
	// Bitmaps are cleared after super.onDestroy, when the list will no longer draw them.
	guideAdapter.clearBitmaps();
	}

}
