package com.tc.sg;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.tc.TCUtil;

/**
 * Loads an image (asset, file or web address) off the UI thread into an ImageView. A view that was
 * given another url in the meantime keeps the newer image.
 */
public class ImageDownloader {

	public void download(final String url, final ImageView imageView) {
		// The tag records the latest url asked for this view.
		imageView.setTag(url);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return TCUtil.getBitmap(imageView.getContext(), url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A view given a newer url keeps that one. When the url still matches, even a null
				// bitmap is set, which clears the image.
				if (url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
