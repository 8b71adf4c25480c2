/*
 * Loading screen for one site. It reads the site id from the launch extras, builds a new SGData
 * with paths derived from that id, registers it with SGDataManager and shows the cover image. It
 * then runs SGAsyncTask, which parses the site data, registers and logs in the user, and sometimes
 * reports the user's position. When the task finishes, it opens the video, the route list or the
 * map, then finishes itself. Back presses are ignored while this screen is showing.
 */
package com.tc.sg;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.tc.TCData;
import com.tc.TCUtil;
import com.tc.logic.UserLoginData;
import com.tc.logic.UserPositionData;
import com.tc.logic.UserRegisterData;
import com.tc.sg.hongjiang.R;

import java.util.ArrayList;

public class SGStartActivity extends SGBaseActivity
{
	private static final String TAG = SGStartActivity.class.getSimpleName();

	public static final String KEY_SG_ID = "sg_id";

	private ProgressBar progressbar;
	private SGAsyncTask asyncTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sg_start);
		progressbar = (ProgressBar) findViewById(R.id.progressBar);

		Bundle bundle = getIntent().getExtras();
		SG_DATA = new SGData();
		SG_DATA.SG_FLURRY = "";
		// For id 3 the lines below give application "android_SG_3", path TCData.SG_ROOT + "3/" and
		// the cover at that path + "icons/cover.png".
		SG_DATA.SG_ID = bundle.getInt(KEY_SG_ID);
		SG_DATA.SG_APPLICATION = "android_SG_" + SG_DATA.SG_ID;
		SG_DATA.SG_PATH = TCData.SG_ROOT + SG_DATA.SG_ID + "/";
		SG_DATA.SG_COVER_PATH = SG_DATA.SG_PATH + "icons/cover.png";
		SGDataManager.addSGData(SG_DATA);

		setBackground();
		asyncTask = new SGAsyncTask();
		// The string argument is not read by doInBackground.
		asyncTask.execute("abc");
	}

	private void setBackground()
	{
		View view = findViewById(R.id.background);
		view.setBackgroundDrawable(TCUtil.getDrawable(this, SG_DATA.SG_COVER_PATH));
	}

	private class SGAsyncTask extends AsyncTask<String, String, Integer>
	{
		@Override
		protected Integer doInBackground(String... params)
		{
			SG_DATA.SITE_TYPES = new ArrayList<SGData.SiteType>();
			// Runs on a worker thread in order: site data and the extra data are parsed before the
			// register, login and position calls that use SG_APPLICATION.
			SGData.SiteData.SiteDataParaser.parse(SGStartActivity.this, SG_DATA);
			SG_DATA.MORE_DATA = SGMoreDataParaser.parse(SGStartActivity.this);
			UserRegisterData.userRegister(SGStartActivity.this, SG_DATA.SG_APPLICATION);
			UserLoginData.userLogin(SGStartActivity.this, SG_DATA.SG_APPLICATION);
			if (FROM_OTHER_APPLICATION)
			{
				// The position is sent only when FROM_OTHER_APPLICATION is set, using
				// TCUtil.getBestLocation.
				UserPositionData.userPosition(SGStartActivity.this, SG_DATA.SG_APPLICATION, TCUtil.getBestLocation(SGStartActivity.this));
			}
			return 0;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			progressbar.setVisibility(View.INVISIBLE);

			String videoPath = SG_DATA.SG_PATH + "media/vid.mp4";
			// The video check is skipped for asset-based site paths; when a video is found, it
			// opens the video screen and returns before the route check below.
			if (!SG_DATA.SG_PATH.startsWith("file:///android_asset/") && TCUtil.fileExists(videoPath))
			{
				Bundle bundle = new Bundle();
				bundle.putString(SGVideoActivity.KEY_VIDEO_PATH, videoPath);
				startActivity(SGStartActivity.this, SGVideoActivity.class, bundle);
				TCUtil.finishActivity(SGStartActivity.this);
				return;
			}
			// More than one route opens the route chooser; otherwise the map opens directly.
			if (SG_DATA.SITE_DATA.routeData.routes.size() > 1)
			{
				startActivity(SGStartActivity.this, SGRoutesActivity.class);
			} else
			{
				startActivity(SGStartActivity.this, SGMapActivity.class);
			}
			TCUtil.finishActivity(SGStartActivity.this);
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			super.onProgressUpdate(values);
			Log.i(TAG, values[0]);
		}
	}

	/**
	 * The empty body keeps a back press from leaving during loading.
	 */
	@Override
	public void onBackPressed()
	{
	}
}
