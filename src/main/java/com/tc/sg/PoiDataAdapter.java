/*
 * Adapts a list of POI points to rows that show each point's title. setPoiPoints must supply the
 * list before the view asks for the count. Recycled rows are reused and only get their title text
 * replaced.
 */
package com.tc.sg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tc.TCUtil;
import com.tc.sg.hongjiang.R;

import java.util.List;

public class PoiDataAdapter extends BaseAdapter {

    private Context context;
    private List<SGData.PoiData.PoiPoint> poiPoints;

    public PoiDataAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return poiPoints.size();
    }

    @Override
    public Object getItem(int position) {
        return poiPoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The point is read before the row is inflated or reused, so a position outside the list
        // fails before any view work.
        SGData.PoiData.PoiPoint sitePoint = poiPoints.get(position);
        if (convertView == null) {
            LayoutInflater inflater = TCUtil.getLayoutInflater(context);
            convertView = inflater.inflate(R.layout.sg_poi_item, null);
        }

        TextView content = (TextView) convertView.findViewById(R.id.poiTitle);
        content.setText(sitePoint.title);

        return convertView;
    }

    /**
     * The list is held by reference, so later changes to it show up only after the view is
     * refreshed.
     */
    public void setPoiPoints(List<SGData.PoiData.PoiPoint> poiPoints){
        this.poiPoints=poiPoints;
    }
}
