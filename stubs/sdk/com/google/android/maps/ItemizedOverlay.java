// STAND-IN for the Google Maps add-on (com.google.android.maps): only the members the app calls.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers for a list of items; a tap on a marker goes to onTap(int).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private Item focus;
	private OnFocusChangeListener onFocusChangeListener;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items from createItem; called after every change to them.
	 */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public void setFocus(Item item) {
		if (focus != item) {
			focus = item;
			if (onFocusChangeListener != null) {
				onFocusChangeListener.onFocusChanged(this, item);
			}
		}
	}

	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		onFocusChangeListener = listener;
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.toPixels(p);
		for (int i = items.size() - 1; i >= 0; i--) {
			Point at = mapView.toPixels(items.get(i).getPoint());
			Rect bounds = new Rect(defaultMarker.getBounds());
			bounds.offset(at.x, at.y);
			if (bounds.contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : items) {
			Point at = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(at.x, at.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}
}
