/*
 * Detail screen for one point of interest, picked by the id in the launching intent. onCreate
 * resolves the point from SG_DATA, binds views in initView and fills them in initModel. It then
 * starts a background task that fetches the point's rating and comment count and writes them onto
 * the point and the views. initModel loads the first album image as a preview and shows a visited
 * toggle only when the site has routes and the caller flagged the point as an attraction. When the
 * point has audio clips, initModel also builds a clip list that plays through the shared
 * SG_DATA.MY_AUDIO player and marks the playing clip. Two tabs switch between the web introduction
 * and the audio list, and the other buttons open sharing, photos and commenting.
 */
package com.tc.sg;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tc.SGPhotosActivity;
import com.tc.TCUtil;
import com.tc.logic.CGMarkData;
import com.tc.sg.hongjiang.R;
import com.tc.weibo.WeiboActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SGPoiActivity extends SGBaseActivity implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Extra key for the id of the point to show, read in onCreate and in onActivityResult.
	 */
	public final static String KEY_POI_POINT_ID = "poi_point_id";
	/**
	 * Extra key for a boolean; when true and the site has at least one route, the visited toggle
	 * is shown. A missing key reads as false.
	 */
	public final static String POI_IS_ATTRACT = "POI_IS_ATTRACT";
	private TextView headTitleText, titleText, introduceButton, storyButton;
	private RatingBar markRatingBar;
	private TextView commentCountText;
	private ImageView backButton, weiboButton, previewButton, markButton;
	private SGData.PoiData.PoiPoint poiPoint;
	private WebView introduceWeb;

	private LinearLayout audioLayout;
	private ListView audio_info;
	private SimpleAdapter simpleAdapter;
	/**
	 * One map per audio clip, in the order of poiPoint.audios, so a list position equals the clip
	 * index. The "indicator" key holds a drawable id for the marked clip and null for the others.
	 */
	private ArrayList<HashMap<String, Object>> arrayList;

	private RelativeLayout visitedBar;
	private ImageView visitedImage;
	private RelativeLayout webLayout;
	private AudioController audioController;
	private final ImageDownloader imageDownloader = new ImageDownloader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sg_poi);
		int poiPointId = getIntent().getExtras().getInt(KEY_POI_POINT_ID);
		poiPoint = SGUtil.getPoiPoint(SG_DATA, poiPointId);
		initView();
		initModel();
		// The rating task starts after initView, since onPostExecute writes into commentCountText
		// and markRatingBar.
		new CGMarkDataAsyncTask().execute(poiPoint);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initModel() {
		headTitleText.setText(poiPoint.title);
		// Only the first album image becomes the preview, so album needs at least one entry.
		imageDownloader.download(poiPoint.album.get(0), previewButton);
		if (SG_DATA.SITE_DATA.routeData.routes.size() > 0
				&& getIntent().getExtras().getBoolean(POI_IS_ATTRACT)) {
			visitedBar.setVisibility(View.VISIBLE);
			visitedImage.setOnClickListener(this);
			if (poiPoint.hasVisited == true)
				visitedImage.setImageResource(R.drawable.poi_has_visted);
			else
				visitedImage.setImageResource(R.drawable.poi_not_visited);
		} else
			visitedBar.setVisibility(View.GONE);

		// A point without audio clips hides the story tab and the audio layout, leaving only the
		// web introduction.
		if (poiPoint.audios != null) {

			audioController = (AudioController) findViewById(R.id.audioController);
			audioController.inPOI();
			audioController
					.setPoiAudioListener(new AudioController.PoiAudioListener() {

						@Override
						public void setPOIcenter() {
							
						}

						@Override
						public void refreshUI() {
							refreshAudio_info();
						}

						// When the controller asks for audio, the shared player is pointed at this
						// point, attached and started, in that order.
						@Override
						public void needPoiAudio() {
							SG_DATA.MY_AUDIO.setAudioPOI(poiPoint);
							audioController.setAudio(SG_DATA.MY_AUDIO);
							SG_DATA.MY_AUDIO.start();
						}
					});

			audio_info = (ListView) findViewById(R.id.audio_info);
			arrayList = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < poiPoint.audios.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("indicator", null);
				map.put("name", poiPoint.audios.get(i).name);
				map.put("description", poiPoint.audios.get(i).description);
				arrayList.add(map);
			}
			simpleAdapter = new SimpleAdapter(this, arrayList,
					R.layout.audio_info_item, new String[] { "indicator",
							"name", "description" },
					new int[] { R.id.audio_info_item_indicator,
							R.id.audio_info_item_name,
							R.id.audio_info_item_description });
			audio_info.setAdapter(simpleAdapter);
			audio_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// With audio support, an attached player switches to the tapped clip. Without
					// one, the tapped index is stored on the point first, so the shared player
					// starts from that clip. Without support, only a tip is shown.
					if (SGService.isAudioSupport) {
						if (audioController.getAudio() != null)
							audioController.getAudio()
									.playSelectedAudio(position);
						else {
							poiPoint.playingAudioIndex = position;
							SG_DATA.MY_AUDIO.setAudioPOI(poiPoint);
							audioController.setAudio(SG_DATA.MY_AUDIO);
							SG_DATA.MY_AUDIO.start();
						}
					} else
						TCUtil.showTip(SGPoiActivity.this,
								R.string.sg_audio_error);
				}

			});
			// The shared player is reattached only if its point has this point's id, so returning
			// here shows the current playback. A player set to another point is left alone.
			if (SG_DATA.MY_AUDIO.getAudioPOI() != null
					&& SG_DATA.MY_AUDIO.getAudioPOI().id == poiPoint.id)
				audioController.setAudio(SG_DATA.MY_AUDIO);
			refreshAudio_info();
			storyButton.setVisibility(View.VISIBLE);
		} else {
			storyButton.setVisibility(View.INVISIBLE);
			audioLayout.setVisibility(View.GONE);
		}
		TCUtil.loadUrl(this, introduceWeb, poiPoint.url);
	}

	private void refreshAudio_info() {

		// Every indicator is cleared, then the playing clip is marked. For example, with three
		// clips and playingAudioIndex 2, rows 0 and 1 hold null and row 2 holds audio_indicator.
		// With no attached player, row 0 is marked.
		if (audioController.getAudio() != null) {
			for (HashMap<String, Object> item : arrayList) {
				item.remove("indicator");
				item.put("indicator", null);
			}
			arrayList.get(audioController.getAudio().getAudioPOI().playingAudioIndex)
					.remove("indicator");
			arrayList.get(audioController.getAudio().getAudioPOI().playingAudioIndex).put(
					"indicator", R.drawable.audio_indicator);
			simpleAdapter.notifyDataSetChanged();
		} else {
			arrayList.get(0).remove("indicator");
			arrayList.get(0).put("indicator", R.drawable.audio_indicator);
			simpleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			for (SGData.PoiData.PoiPoint poiPoint : SG_DATA.SITE_DATA.mapData.poiData.poiPoints) {
				// The result carries a point id; the matching point from the map data replaces the
				// current one. If nothing matches, the current point stays.
				int point_id = data.getExtras().getInt(KEY_POI_POINT_ID);
				if (poiPoint.id == point_id) {
					this.poiPoint = poiPoint;
					break;
				}
			}
			// The stored rate is halved for the star bar, so 8 shows as 4 stars.
			markRatingBar.setRating(this.poiPoint.rate / 2);
			commentCountText.setText(this.poiPoint.rateCount
					+ getString(R.string.time_comment));
		}
	}

	private void initView() {
		headTitleText = (TextView) findViewById(R.id.headTitleText);
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		backButton.setOnTouchListener(this);
		weiboButton = (ImageView) findViewById(R.id.weiboButton);
		weiboButton.setOnClickListener(this);
		weiboButton.setOnTouchListener(this);
		previewButton = (ImageView) findViewById(R.id.previewButton);
		previewButton.setOnClickListener(this);
		previewButton.setOnTouchListener(this);
		markRatingBar = (RatingBar) findViewById(R.id.markRatingBar);
		commentCountText = (TextView) findViewById(R.id.commentCountText);
		markButton = (ImageView) findViewById(R.id.markButton);
		markButton.setOnClickListener(this);
		markButton.setOnTouchListener(this);
		webLayout = (RelativeLayout) findViewById(R.id.webLayout);
		visitedBar = (RelativeLayout) findViewById(R.id.visitedBar);
		visitedImage = (ImageView) findViewById(R.id.visitedImage);
		visitedImage.setOnTouchListener(this);
		introduceWeb = (WebView) findViewById(R.id.introduceWeb);
		introduceWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		audioLayout = (LinearLayout) findViewById(R.id.audioLayout);
		// The audio layout starts hidden, so the introduction tab is what shows first.
		audioLayout.setVisibility(View.GONE);
		introduceButton = (TextView) findViewById(R.id.introduceButton);
		introduceButton.setOnClickListener(this);
		storyButton = (TextView) findViewById(R.id.storyButton);
		storyButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		// A fresh bundle is made per click and filled only by the branch that starts another
		// screen.
		Bundle extras = new Bundle();
		switch (v.getId()) {
		case R.id.backButton:
			onBackPressed();
			break;
		case R.id.weiboButton:
			// The status text combines string resources with the site name and this point's title.
			extras.putString("status", getString(R.string.weibo_me_at) + SG_DATA.SG_NAME + ", "
					+ poiPoint.title + getString(R.string.weibo_content_tip));
			startActivity(this, WeiboActivity.class, extras);
			break;
		case R.id.previewButton:
			// A new album built from this point's title and images, so the photo viewer shows only
			// this point's pictures, not the site album.
			SGData.SiteData.SGAlbumData albumData = new SGData.SiteData.SGAlbumData();
			albumData.name = poiPoint.title;
			albumData.album = poiPoint.album;
			Intent intent = new Intent(this, SGPhotosActivity.class);
			extras.putSerializable("album_data", albumData);
			intent.putExtras(extras);
			startActivity(intent);
			break;
		case R.id.markButton:
			extras.putInt(SGCommentActivity.KEY_POI_POINT_ID, poiPoint.id);
			startActivity(this, SGCommentActivity.class, extras);
			break;
		case R.id.introduceButton:
			// The tabs are exclusive: the chosen one gets the tab_selected colour and its content
			// shows, while the other's is hidden.
			introduceButton.setBackgroundResource(R.color.tab_selected);
			storyButton.setBackgroundResource(R.color.tab_unselected);
			audioLayout.setVisibility(View.GONE);
			webLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.storyButton:
			storyButton.setBackgroundResource(R.color.tab_selected);
			introduceButton.setBackgroundResource(R.color.tab_unselected);
			audioLayout.setVisibility(View.VISIBLE);
			webLayout.setVisibility(View.GONE);
			break;
		case R.id.visitedImage:
			// Each tap flips the point's visited flag and swaps the icon to match.
			if (poiPoint.hasVisited == false) {
				poiPoint.hasVisited = true;
				visitedImage.setImageResource(R.drawable.poi_has_visted);
			} else {
				poiPoint.hasVisited = false;
				visitedImage.setImageResource(R.drawable.poi_not_visited);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs each time the screen returns, for example after commenting, so the title,
		// stars and count reflect the point's current values.
		titleText.setText(poiPoint.title);
		markRatingBar.setRating(poiPoint.rate / 2);
		commentCountText.setText(poiPoint.rateCount
				+ getString(R.string.time_comment));
	}

	/**
	 * Shared by the five image buttons: alpha goes to 100 on press and back to 255 on release. It
	 * returns false so their click handlers still run.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.backButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				((ImageView) v).setAlpha(100);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				((ImageView) v).setAlpha(255);
			break;
		case R.id.weiboButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				((ImageView) v).setAlpha(100);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				((ImageView) v).setAlpha(255);
			break;
		case R.id.previewButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				((ImageView) v).setAlpha(100);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				((ImageView) v).setAlpha(255);
			break;
		case R.id.markButton:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				((ImageView) v).setAlpha(100);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				((ImageView) v).setAlpha(255);
			break;
		case R.id.visitedImage:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				((ImageView) v).setAlpha(100);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				((ImageView) v).setAlpha(255);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 评分
	 */
	private class CGMarkDataAsyncTask extends
			AsyncTask<SGData.PoiData.PoiPoint, String, CGMarkData> {
		@Override
		protected void onPostExecute(CGMarkData result) {
			super.onPostExecute(result);
			// A null result leaves the point and the views unchanged.
			if (result != null) {
				poiPoint.rateCount = result.markCount;
				poiPoint.rate = result.avgerageMark;
				commentCountText.setText(poiPoint.rateCount + getString(R.string.time_comment));
				markRatingBar.setRating(poiPoint.rate / 2f);
			}
		}

		@Override
		protected CGMarkData doInBackground(SGData.PoiData.PoiPoint... params) {
			// Runs off the main thread, asking CGMarkData for the "spot" mark data of this point's
			// id. onPostExecute then applies the result on the UI thread.
			return CGMarkData.cgMark(SGPoiActivity.this,
					SG_DATA.SG_APPLICATION, "spot", params[0].id);
		}
	}
}
