/*
 * Adapts a list of menu items to rows that show an icon and a title. It caches each icon bitmap by
 * its path so rows that get redrawn reuse it. setMoreItems must be called before the list asks for
 * its count, and clearBitmaps recycles every cached icon.
 */
package com.tc.sg;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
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

public class MoreAdapter extends BaseAdapter {

    private Context context;
    private List<SGData.MoreData.Item> items;
    /**
     * Keyed by the item's icon path and shared by all rows, so items that share an icon share a
     * single bitmap.
     */
    Map<String, Bitmap> bitmaps = new HashMap<>();

    public MoreAdapter(Context context) {
        this.context = context;
    }

    public void setMoreItems(List<SGData.MoreData.Item> moreItems) {
        items = moreItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and only a missing row is inflated.
        if (convertView == null) {
            LayoutInflater inflater = TCUtil.getLayoutInflater(context);
            convertView = inflater.inflate(R.layout.sg_more_item, null);
        }
        SGData.MoreData.Item item = items.get(position);

        ImageView moreItemIcon = (ImageView) convertView.findViewById(R.id.moreItemIcon);
        Bitmap bm = getBitmap(context, item.icon);
        moreItemIcon.setImageBitmap(bm);

        TextView moreItemName = (TextView) convertView.findViewById(R.id.moreItemName);
        moreItemName.setText(item.title);
        return convertView;
    }

    /**
     * Recycles the bitmaps that visible rows may still show, so the list should not be drawn again
     * until the items are set again.
     */
    public void clearBitmaps() {
        for (Map.Entry<String, Bitmap> entry : bitmaps.entrySet()) {
            Bitmap bitmap = entry.getValue();
            TCUtil.recycleBitmap(bitmap);
        }
        bitmaps.clear();
    }

    private Bitmap getBitmap(Context context, String icon) {
        Bitmap bitmap = null;
        if (bitmaps.containsKey(icon)) {
            bitmap = bitmaps.get(icon);
        }
        // A null load is not kept as a hit, so a missing icon is retried every time its row is
        // drawn.
        if (bitmap == null) {
            bitmap = TCUtil.getBitmap(context, icon);
            bitmaps.put(icon, bitmap);
        }
        return bitmap;
    }
}
