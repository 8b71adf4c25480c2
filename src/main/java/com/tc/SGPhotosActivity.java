/*
 * Shows one album: the serialized album from the intent gives the title, a Gallery strip of
 * thumbnails through PhotoAdapter, and a large ImageSwitcher. Selecting a thumbnail loads the same
 * path into the switcher's hidden view and flips to it, so the large photo follows the selection.
 * The strip and the large view share one ImageDownloader, and every adapter method reads
 * albumData, so it must be set before the adapter is made.
 */
package com.tc;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tc.sg.ImageDownloader;
import com.tc.sg.hongjiang.R;

/**
 * An album ("album_data" extra): its title, a strip of its photos and the chosen one large.
 */
public class SGPhotosActivity extends Activity {
	private final ImageDownloader imageDownloader = new ImageDownloader();
	private TCData.TCAlbumData albumData;
	private ImageSwitcher switcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_photos);
		// The intent must carry a TCAlbumData under "album_data"; it is read before the adapter
		// and listener below are created because both index album.
		albumData = (TCData.TCAlbumData) getIntent().getExtras().getSerializable("album_data");
		((TextView) findViewById(R.id.titleText)).setText(albumData.name);
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		switcher = (ImageSwitcher) findViewById(R.id.switcher);
		// ImageSwitcher calls the factory to make the two child views it flips between; each fills
		// the switcher and uses FIT_CENTER so the whole photo stays visible.
		switcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ImageView imageView = new ImageView(SGPhotosActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return imageView;
			}
		});

		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new PhotoAdapter());
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// getNextView is the child currently hidden, so the old photo stays up until
				// showNext swaps the loaded view in; position indexes album directly, as the
				// adapter's getCount does.
				imageDownloader.download(albumData.album.get(position),
						(ImageView) switcher.getNextView());
				switcher.showNext();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private class PhotoAdapter extends BaseAdapter {
		private final int itemBackground;

		PhotoAdapter() {
			// The theme's gallery item background is read once for all thumbnails, 0 when unset,
			// and the TypedArray is recycled right after.
			TypedArray attributes = obtainStyledAttributes(R.styleable.Gallery);
			itemBackground = attributes.getResourceId(
					R.styleable.Gallery_android_galleryItemBackground, 0);
			attributes.recycle();
		}

		@Override
		public int getCount() {
			return albumData.album.size();
		}

		@Override
		public Object getItem(int position) {
			return albumData.album.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A reused view already has its size, scale type and background, so only the image is
			// reloaded for the new position.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(SGPhotosActivity.this);
				imageView.setLayoutParams(new Gallery.LayoutParams(120, 90));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setBackgroundResource(itemBackground);
			}
			imageDownloader.download(albumData.album.get(position), imageView);
			return imageView;
		}
	}
}
