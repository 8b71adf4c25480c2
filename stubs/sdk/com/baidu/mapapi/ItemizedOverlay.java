// STAND-IN for the Baidu map SDK 1.x (com.baidu.mapapi), which is not available: only the members
// the app calls. The map renderer and the route-search server are not rebuilt.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers for a list of items, each with the overlay's marker unless it has its own; a tap on a
 * marker goes to onTap(int).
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

	public Item getItem(int index) {
		return items.get(index);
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

	/**
	 * A tapped item takes the focus.
	 */
	protected boolean onTap(int index) {
		setFocus(items.get(index));
		return true;
	}

	private Drawable markerOf(Item item) {
		return item.marker != null ? item.marker : defaultMarker;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.toPixels(p);
		for (int i = items.size() - 1; i >= 0; i--) {
			Point at = mapView.toPixels(items.get(i).getPoint());
			Rect bounds = new Rect(markerOf(items.get(i)).getBounds());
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
			markerOf(item).draw(canvas);
			canvas.restore();
		}
	}

	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}
}
