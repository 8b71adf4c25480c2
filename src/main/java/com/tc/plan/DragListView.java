package com.tc.plan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tc.sg.hongjiang.R;

/**
 * A list whose rows can be dragged in edit mode by their draglistview_indicator: where the finger
 * is lifted, the list reports onDrop(row dragged, row dropped on).
 */
public class DragListView extends ListView {
	private boolean editing;
	private onDropListener dropListener;
	/**
	 * INVALID_POSITION means no drag is in progress, and onTouchEvent then passes events to the
	 * list.
	 */
	private int dragSrcPosition = INVALID_POSITION;
	private int dragPosition = INVALID_POSITION;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isEditing() {
		return editing;
	}

	public void setEdit() {
		editing = true;
	}

	public void setNormal() {
		editing = false;
	}

	public void setOnDropListener(onDropListener listener) {
		dropListener = listener;
	}

	/**
	 * In edit mode a touch on a row's visible drag handle starts a drag.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (editing && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				// getChildAt takes an index among the visible rows, so the adapter position is
				// offset by the first visible one.
				View row = getChildAt(position - getFirstVisiblePosition());
				// Rows without this handle view, or with it hidden, cannot be dragged.
				View handle = row.findViewById(R.id.draglistview_indicator);
				if (handle != null && handle.getVisibility() == VISIBLE
						&& onHandle(row, handle, ev.getX(), ev.getY())) {
					dragSrcPosition = position;
					dragPosition = position;
					// Returning true takes the gesture from the children, so the rest of it
					// arrives in onTouchEvent.
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Whether (x, y) in this list falls on the handle inside the row.
	 */
	private static boolean onHandle(View row, View handle, float x, float y) {
		int left = handle.getLeft();
		int top = handle.getTop();
		// Handle offsets are relative to its parent. Adding each parent up to the row, then the
		// row's own offset, gives list coordinates. A handle at left 10, in a layout at left 20,
		// in a row at left 0, covers x from 30.
		for (View parent = (View) handle.getParent(); parent != row; parent = (View) parent
				.getParent()) {
			left += parent.getLeft();
			top += parent.getTop();
		}
		left += row.getLeft();
		top += row.getTop();
		return x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragSrcPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		// Over no row, such as a gap or below the last row, the row last passed over stays the
		// target.
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		if (position != INVALID_POSITION) {
			dragPosition = position;
		}
		// CANCEL ends the drag without a drop. Only UP reports onDrop.
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			if (ev.getAction() == MotionEvent.ACTION_UP && dropListener != null) {
				dropListener.onDrop(dragSrcPosition, dragPosition);
			}
			// The list handles touches normally again once this is reset.
			dragSrcPosition = INVALID_POSITION;
		}
		// Every event of a drag is consumed, so the list does not scroll while a row is dragged.
		return true;
	}

	public interface onDropListener {
		/**
		 * Both are adapter positions, equal when a row is dropped where it started. This view
		 * moves no rows itself; the listener has to reorder them.
		 */
		void onDrop(int dragSrcPosition, int dragPosition);
	}
}
