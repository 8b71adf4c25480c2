/*
 * Copies every file under the TouchChina asset folder onto external storage, then opens
 * CGStartActivity. onCreate finds the status text and progress bar before starting the background
 * task, because the task's progress and result callbacks write to them. The task first gathers all
 * leaf asset paths with listFiles, then copies them one at a time and reports (done, total) after
 * each. An IOException stops the copying and leaves an error message on screen instead of opening
 * the next screen.
 */
package com.tc.cg;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tc.TCUtil;
import com.tc.sg.hongjiang.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Installs the city and guide data that ship in the app's assets onto external storage, showing
 * its progress, then opens the city home. The user's own plans are never in the bundle, so a
 * reinstall keeps them.
 */
public class CGUpdateActivity extends CGBaseActivity {
	private static final String TAG = CGUpdateActivity.class.getSimpleName();
	/**
	 * Root asset folder. Asset paths are appended to the SD path unchanged, so this name is also
	 * the top folder of the copy.
	 */
	private static final String DATA_ASSET = "TouchChina";

	private TextView statusText;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cg_update);
		statusText = (TextView) findViewById(R.id.CGDownloadStatus);
		progressBar = (ProgressBar) findViewById(R.id.CGDownloadProgress);
		new InstallTask().execute();
	}

	private class InstallTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				List<String> files = new ArrayList<String>();
				listFiles(DATA_ASSET, files);
				for (int i = 0; i < files.size(); i++) {
					copy(files.get(i));
					// Arrives in onProgressUpdate as [done, total]; after the 3rd of 40 files the
					// bar gets max 40 and progress 3.
					publishProgress(i + 1, files.size());
				}
				return true;
			} catch (IOException e) {
				Log.e(TAG, "install", e);
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressBar.setMax(values[1]);
			progressBar.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean installed) {
			if (installed) {
				statusText.setText(R.string.jieyawancheng);
				startActivity(CGUpdateActivity.this, CGStartActivity.class);
				finish();
			} else {
				statusText.setText(R.string.sdcard_unzip);
			}
		}
	}

	/**
	 * Adds the asset files under path, folders first walked into.
	 */
	private void listFiles(String path, List<String> files) throws IOException {
		String[] children = getAssets().list(path);
		// A path with no children is taken as a file to copy.
		if (children.length == 0) {
			files.add(path);
		}
		for (String child : children) {
			listFiles(path + "/" + child, files);
		}
	}

	private void copy(String asset) throws IOException {
		File file = new File(TCUtil.getSDPath() + asset);
		// Creates any missing folders of the target before the output stream is opened.
		file.getParentFile().mkdirs();
		InputStream in = getAssets().open(asset);
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		out.close();
		in.close();
	}
}
