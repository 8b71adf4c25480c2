/*
 * Fills a list of guide collection items with a name, a description and an icon chosen by matching
 * substrings of each item's URL against a fixed set of asset paths. Loaded icons are cached by
 * path in a map shared across rows, so repeated categories reuse one Bitmap, and clearBitmaps
 * recycles and empties that cache. setItems must be called before the list asks for a count, since
 * items starts null.
 */
package com.tc.sg;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tc.TCUtil;
import com.tc.sg.hongjiang.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuideAdapter extends BaseAdapter {
	private List<SGData.SiteData.CollectionData.Item> items;
	private Context context;
	Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	
	public void setItems(List<SGData.SiteData.CollectionData.Item> items) {
		this.items = items;
	}

	public GuideAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = TCUtil.getLayoutInflater(context).inflate(R.layout.sg_guide_item, null);
		SGData.SiteData.CollectionData.Item item = items.get(position);
		ImageView guideItemIcon = (ImageView) convertView
				.findViewById(R.id.guideItemIcon);
		String path="";
		// The first matching substring in this order wins; a URL matching none leaves an empty
		// path, which is still loaded and cached under that key.
		if (item.url.contains("photos://"))
			path="file:///android_asset/icon/list_photos@2x.png";
		else if (item.url.contains("infocenter.html"))
			path="file:///android_asset/icon/list_infocenter@2x.png";
		else if (item.url.contains("history.html"))
			path="file:///android_asset/icon/list_history@2x.png";
		else if (item.url.contains("shopping.html"))
			path="file:///android_asset/icon/list_shopping@2x.png";
		else if (item.url.contains("tickets.html"))
			path="file:///android_asset/icon/list_tickets@2x.png";
		else if (item.url.contains("holiday.html"))
			path="file:///android_asset/icon/list_holiday@2x.png";
		else if (item.url.contains("tips.html"))
			path="file:///android_asset/icon/list_tips@2x.png";
		else if (item.url.contains("hotel.html"))
			path="file:///android_asset/icon/list_hotel@2x.png";
		else if (item.url.contains("guide.html"))
			path="file:///android_asset/icon/list_guide@2x.png";
		else if (item.url.contains("traffic.html"))
			path="file:///android_asset/icon/list_traffic@2x.png";
		Bitmap bm = getBitmap(context, path);
		guideItemIcon.setImageBitmap(bm);
		TextView guideItemName = (TextView) convertView
				.findViewById(R.id.guideItemName);
		guideItemName.setText(item.name);
		TextView guideItemDescription = (TextView) convertView
				.findViewById(R.id.guideItemDescription);
		guideItemDescription.setText(item.description);
		return convertView;
	}
	public void clearBitmaps() {
		for (Map.Entry<String, Bitmap> entry : bitmaps.entrySet()) {
			Bitmap bitmap = entry.getValue();
			TCUtil.recycleBitmap(bitmap);
		}
		bitmaps.clear();
	}
	private Bitmap getBitmap(Context context, String icon) {
		Bitmap bitmap = null;
		// A null cached entry counts as a miss, so a failed load is retried on the next row that
		// needs it.
		if (bitmaps.containsKey(icon))
			bitmap = bitmaps.get(icon);
		if (bitmap == null) {
			bitmap = TCUtil.getBitmap(context, icon);
			bitmaps.put(icon, bitmap);
		}
		return bitmap;
	}
}
