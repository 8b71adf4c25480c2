/*
 * Shows a bitmap that the user can drag and fling inside the view, drawing it at the offset
 * (leftX, leftY) over a light gray background. Touches go to a GestureDetector: onScroll moves the
 * offset directly, and onFling starts a Scroller whose positions are pulled in by a Handler loop
 * on message 0 until the fling ends. setKeyPoiPosition places the offset after a 100 ms delay and
 * redraws through message 1. checkLocation keeps the offset in bounds, so setBitmap must be called
 * before dragging, flinging or positioning can work.
 */
package com.tc.sg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 可拖动的路线图控件
 * 
 */
public class RouteView extends View implements GestureDetector.OnGestureListener {
	/**
	 * Divides fling velocities before they reach the Scroller, e.g. 3000 px/s becomes 2000 px/s,
	 * so flings travel less far.
	 */
	private static final float DAMPING_FACTOR = 1.5f;
	private GestureDetector gestureDetector;
	private Paint paint = new Paint();
	private int leftX;
	private int leftY;
	private Bitmap bitmap;
	private Scroller scroller;

	/**
	 * Message 0 steps the Scroller once, copies its position into the offset, redraws and re-sends
	 * itself until the fling finishes; message 1 only redraws.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				scroller.computeScrollOffset();
				leftX = scroller.getCurrX();
				leftY = scroller.getCurrY();

				invalidate();
				if (!scroller.isFinished()) {
					handler.sendEmptyMessage(0);
				}
				break;
			case 1:
				invalidate();
				handler.removeMessages(1);
				break;
			default:
				break;
			}
		};
	};

	public RouteView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, this);
		scroller = new Scroller(context);
	}

	public RouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, this);
		scroller = new Scroller(context);
	}

	public RouteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(context, this);
		scroller = new Scroller(context);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	/**
	 * 将路线图滚动到能看到关键点(x, y)的位置
	 * 
	 * @param x
	 * @param y
	 */
	public void setKeyPoiPosition(final int x, final int y) {

		// 控件布局完成后才有宽高，所以延迟100毫秒再执行路线的展现逻辑
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getWidth() > 0 && getHeight() > 0) {
					// Integer division truncates toward zero, so with width 480 and x = 1000 this
					// gives (-1000 / 480) * 480 = -960.
					leftX = (-x / getWidth()) * getWidth();
					leftY = (-y / getHeight()) * getHeight();

					// Continuing the example, finalX = 40, which is not past the half width of
					// 240, so leftX becomes -720 before checkLocation clamps it.
					int finalX = leftX + x;
					int finalY = leftY + y;
					if (finalX > getWidth() / 2) {
						leftX -= getWidth() / 2;
					} else {
						leftX += getWidth() / 2;
					}
					if (finalY > getHeight() / 2) {
						leftY -= getHeight() / 2;
					} else {
						leftY += getHeight() / 2;
					}

					checkLocation();

					handler.sendEmptyMessage(1);
				}
			}

		}, 100L);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dropping pending step messages stops an ongoing fling from overwriting the offset while
		// the finger is down.
		handler.removeMessages(0);
		scroller.forceFinished(scroller.isFinished());

		// Without a bitmap there is nothing to drag.
		if (bitmap != null) {
			gestureDetector.onTouchEvent(event);
		}
		// Returning true keeps the move and up events of this gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawColor(Color.LTGRAY);
			canvas.drawBitmap(bitmap, leftX, leftY, paint);
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceX is the old position minus the new one, so subtracting it moves the bitmap
		// along with the finger.
		leftX -= distanceX;
		leftY -= distanceY;
		checkLocation();

		invalidate();
		return true;
	}

	private void checkLocation() {
		// Clamps each offset to the range [view size - bitmap size, 0], which keeps the bitmap's
		// far edge from coming inside the view. If the bitmap is smaller than the view, the lower
		// bound is positive and the second check pins the offset to 0.
		if (leftX < getWidth() - bitmap.getWidth()) {
			leftX = getWidth() - bitmap.getWidth();
		}
		if (leftX > 0) {
			leftX = 0;
		}
		if (leftY < getHeight() - bitmap.getHeight()) {
			leftY = getHeight() - bitmap.getHeight();
		}
		if (leftY > 0) {
			leftY = 0;
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The fling bounds match the range that checkLocation uses, so flinging stops at the same
		// edges as dragging.
		scroller.fling(leftX, leftY, (int) (velocityX / DAMPING_FACTOR), (int) (velocityY / DAMPING_FACTOR), getWidth()
				- bitmap.getWidth(), 0, getHeight() - bitmap.getHeight(), 0);
		handler.sendEmptyMessage(0);

		return true;
	}
}
