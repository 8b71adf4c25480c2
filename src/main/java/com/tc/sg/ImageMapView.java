/*
 * Draws a tiled, multi-level map on a SurfaceView and lets the user pan, pinch and tap it.
 * doUpdate paints tiles, POI icons, route points and position markers into an off-screen buffer,
 * then updateDraw copies that buffer to the surface. During a drag or pinch only the buffer is
 * shifted or scaled on screen; when the finger lifts, the new centre or zoom is stored and
 * doUpdate runs again. The shared view state is the centre point, the integer level and a
 * fractional zoom that checkZoom turns into level changes. setMapData must run before the surface
 * changes or any update, because it creates the map manager and registers the surface callback.
 */
package com.tc.sg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.tc.TCData;
import com.tc.TCUtil;
import com.tc.sg.SGData.MapData;
import com.tc.sg.SGData.MapData.MapPoint;
import com.tc.sg.SGData.MapData.ScreenPoint;
import com.tc.sg.SGData.PoiData.PoiPoint;
import com.tc.sg.SGData.SiteData.RouteData.Route;
import com.tc.sg.SGData.SiteType;

import java.util.Collections;
import java.util.Comparator;

public class ImageMapView extends SurfaceView {
	private static final String TAG = ImageMapView.class.getSimpleName();

	/**
	 * Extra pixels added to the buffer size beyond the surface size; both are zero, so the buffer
	 * is exactly the surface size.
	 */
	protected static final int BUFFER_WIDTH_OFFSET = 0;

	protected static final int BUFFER_HEIGHT_OFFSET = 0;

	private MapManager mapManager;

	private SGData.MapData.GpsPoint gpsPoint;

	private SGData.MapData.MapPoint mapPoint;

	/**
	 * Off-screen image painted by doUpdate; updateDraw copies it as is, and moveDraw and zoomDraw
	 * draw it shifted or scaled.
	 */
	private Bitmap bufferBitmap;

	private Canvas bufferCanvas = new Canvas();

	private Paint canvasPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Matrix matrix = new Matrix();

	private Rect src = new Rect();

	private Rect dst = new Rect();

	/**
	 * Last single-finger position: set on ACTION_DOWN and moved to the release point on ACTION_UP.
	 * moveDraw uses it as the drag origin and handleSingleTap uses it as the tap position.
	 */
	private int x, y;

	/**
	 * Positions of the two pinch fingers at pointer-down or at the last pointer-up; zoomDraw
	 * measures its scale against the distance between them.
	 */
	private int x0, y0;

	private int x1, y1;

	/**
	 * Release point pushed further by the fling velocity; -1 means no fling since the last
	 * ACTION_DOWN, and ACTION_UP then uses the real release point.
	 */
	private int flingX, flingY;

	/**
	 * Drawable area in pixels; setMapData sets it to the map size and surfaceChanged can only
	 * lower it.
	 */
	public int SCREEN_WIDTH, SCREEN_HEIGHT;

	public int MAX_LEVEL_MAP_WIDTH, MAX_LEVEL_MAP_HEIGHT;

	private int level;

	private float zoom;

	private int TILE_WIDTH, TILE_HEIGHT;

	public int POI_POINT_X, POI_POINT_Y;

	public int POI_TOUCH_WEIGH, POI_TOUCH_HIGHT;

	public int MYSELF_POINT_X, MYSELF_POINT_Y;

	private SurfaceHolder surfaceHolder;

	/**
	 * MIN_LEVEL_INDEX is not assigned in this class and so starts at 0; setMapData sets
	 * MAX_LEVEL_INDEX to mapData.maxLevel.
	 */
	public int MIN_LEVEL_INDEX, MAX_LEVEL_INDEX;

	private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// do nothing
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// do nothing
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// The screen size only shrinks to fit the surface, but the buffer is rebuilt at the
			// full surface size and redrawn at once.
			if (SCREEN_WIDTH > width) {
				SCREEN_WIDTH = width;
			}

			if (SCREEN_HEIGHT > height) {
				SCREEN_HEIGHT = height;
			}

			TCUtil.recycleBitmap(bufferBitmap);
			bufferBitmap = SGUtil.createBitmap(width
					+ BUFFER_WIDTH_OFFSET, height + BUFFER_HEIGHT_OFFSET);
			bufferCanvas.setBitmap(bufferBitmap);
			doUpdate();
		}
	};

	/**
	 * Zoom step of √2, so two steps change zoom by a factor of 2, which is the factor between
	 * neighbouring levels.
	 */
	private float ZOOM_RATE = (float) (Math.pow(2, 0.5));

	/**
	 * True when the latest release counted as a tap; doUpdate then skips popViewMove, so a popup
	 * that was just shown is not moved again.
	 */
	boolean singleTap;

	GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDoubleTap(MotionEvent ev) {
			// Multiplies zoom by √2 through zoomOut and redraws at once.
			zoomOut(true);

			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Returning false lets the ACTION_UP branch of handleTouchEvent run; it reads flingX
			// and flingY as the release point, so the fling makes the pan longer.
			if (pointerCount == 1) {
				flingX = (int) (e2.getX() + getOffsetByVelocity(velocityX));
				flingY = (int) (e2.getY() + getOffsetByVelocity(velocityY));
				doMove(flingX, flingY);
			}

			return false;
		}

		public int getOffsetByVelocity(float velocity) {
			// Maps velocity to a squared, sign-preserving distance. Example: 2000 px/s gives
			// 2000*2000/40000 = 100, halved to 50 px. The x and y coordinates use the same
			// helper.
			double offset = Math.abs(velocity) * velocity / 40000.0;
			return (int) (offset / 2);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// do nothing
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent ev) {
			singleTap = true;

			// Calling checkLtMapX and checkLtMapY also clamps the centre before hit testing. When
			// a route is set, its points are tested first, then every POI whose type does not end
			// in "attract"; the first hit wins.
			int startX = checkLtMapX();
			int startY = checkLtMapY();
			int x = (int) ev.getX();
			int y = (int) ev.getY();

			if (ROUTE != null) {
				for (PoiPoint poiPoint : ROUTE.poiPoints) {
					MapPoint poiMapPoint = mapManager.getByLevel(
							poiPoint.mapPoint, level);

					if (handleSingleTap(poiPoint, x, y, poiMapPoint, startX,
							startY)) {
						return true;
					}
				}

				for (PoiPoint poiPoint : mapManager.mapData.poiData.poiPoints) {
					if (poiPoint.type.endsWith("attract")) {
						continue;
					}

					MapPoint poiMapPoint = mapManager.getByLevel(
							poiPoint.mapPoint, level);

					if (handleSingleTap(poiPoint, x, y, poiMapPoint, startX,
							startY)) {
						return true;
					}
				}
			} else {
				for (PoiPoint poiPoint : mapManager.mapData.poiData.poiPoints) {
					MapPoint poiMapPoint = mapManager.getByLevel(
							poiPoint.mapPoint, level);

					if (handleSingleTap(poiPoint, x, y, poiMapPoint, startX,
							startY)) {
						return true;
					}
				}
			}

			// No POI was hit: clearing the tag turns popViewMove and popViewHide into no-ops until
			// another POI is tapped.
			popView.setTag(null);
			poiListener.poiHide();
			return true;
		}

	};

	private GestureDetector gestureDetector;

	private int pointerCount;

	private void popViewHide() {
		if (poiListener != null) {
			// Runs only while a POI popup is shown, which the pop view's tag marks.
			PoiPoint poiPoint = (PoiPoint) popView.getTag();
			if (poiPoint != null) {
				poiListener.poiHide();

				// Paints the popup's cached image into the buffer at its layout position, so the
				// drag and pinch previews, which only draw the buffer, still show it.
				Bitmap b = popView.getDrawingCache();
				AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) popView
						.getLayoutParams();
				bufferCanvas.drawBitmap(b, p.x, p.y, canvasPaint);
			}
		}
	}

	private void popViewMove() {
		if (poiListener != null) {
			PoiPoint poiPoint = (PoiPoint) popView.getTag();
			if (poiPoint != null) {
				poiListener.poiMove(poiPoint);
			}
		}
	}

	private boolean handleSingleTap(PoiPoint poiPoint, int x, int y,
			MapPoint poiMapPoint, int ltMapX, int ltMapY) {
		boolean result;
		MapPoint poiMapLevelPoint = mapManager.getByLevel(poiPoint.mapPoint,
				level);
		// Screen position is (point at current level − top-left map point) × zoom. The touch box
		// starts POI_POINT_X and POI_POINT_Y up-left of it; for example, POI at (200,300) with an
		// offset of (16,32) gives a box starting at (184,268). Its edges count as misses.
		int poiScreenX = zoomToScreenWidth(poiMapLevelPoint.x - ltMapX);
		int poiScreenY = zoomToScreenHeight(poiMapLevelPoint.y - ltMapY);
		int poiTouchScreenX = poiScreenX - POI_POINT_X;
		int poiTouchScreenY = poiScreenY - POI_POINT_Y;
		// hit test against the last touch position recorded by handleTouchEvent
		if ((this.x > poiTouchScreenX && this.x < poiTouchScreenX + POI_TOUCH_WEIGH)
				&& (this.y > poiTouchScreenY && this.y < poiTouchScreenY
						+ POI_TOUCH_HIGHT)) {
			// poi touched
			popView.setTag(poiPoint);
			poiListener.poiShow(poiPoint);
			result = true;

		} else {
			result = false;
		}

		return result;
	}

	public boolean gpsPointInMap(SGData.MapData.GpsPoint gpsPoint) {
		return mapManager.gpsPointInMap(gpsPoint);
	}

	public void zoomOut(boolean update) {
		singleTap = false;
		// Larger zoom means more screen pixels per map pixel; checkZoom may move to the next lower
		// level.
		checkZoom(level, zoom * ZOOM_RATE);
		if (update) {
			doUpdate();
		}
	}

	public void zoomIn(boolean update) {
		singleTap = false;
		// Divides zoom by √2; below 0.5, checkZoom moves to the next higher level.
		checkZoom(level, zoom / ZOOM_RATE);
		if (update) {
			doUpdate();
		}
	}

	private Context context;

	public ImageMapView(Context context) {
		this(context, null);
	}

	public ImageMapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		setLongClickable(true);
		setFocusable(true);
		// Tap, double-tap and fling recognition; handleTouchEvent passes every event here first.
		gestureDetector = new GestureDetector(context, simpleOnGestureListener);
	}

	/**
	 * Route points in display order, or null when no route is set, which changes how doUpdate and
	 * single taps treat POIs.
	 */
	public SGData.PoiData ROUTE;

	public void setRoute(Route route) {
		if (route != null) {
			ROUTE = new SGData.PoiData();
			// Point names come only from the first content entry; each is looked up in the map's
			// POI data.
			String[] pointNames = route.contents.get(0).contentArray;
			for (int i = 0; i < pointNames.length; i++) {
				PoiPoint poiPoint = SGUtil.getPoiPoint(mapManager.mapData,
						pointNames[i]);
				// index keeps each point's place in the route before the sort below changes the
				// list order.
				poiPoint.index = i;
				ROUTE.addPoiPoint(poiPoint);
			}

			// sort by y
			Comparator<PoiPoint> c = new Comparator<PoiPoint>() {

				@Override
				public int compare(PoiPoint object1, PoiPoint object2) {
					return object1.mapPoint.y - object2.mapPoint.y;
				}
			};
			// Ascending y order means points lower on the map are drawn later and so appear on top
			// of points above them.
			Collections.sort(ROUTE.poiPoints, c);
		} else {
			ROUTE = null;
		}
	}

	public void setMapData(final MapData mapData) {
		// Copies the manager's tile size, icon anchors and touch box size into fields for the
		// drawing and hit-test code.
		mapManager = new MapManager(context, mapData);

		// init
		MAX_LEVEL_MAP_WIDTH = mapManager.mapData.width;
		MAX_LEVEL_MAP_HEIGHT = mapManager.mapData.height;
		TILE_WIDTH = mapManager.TILE_WIDTH;
		TILE_HEIGHT = mapManager.TILE_HEIGHT;

		POI_POINT_X = mapManager.POI_POINT_X;
		POI_POINT_Y = mapManager.POI_POINT_Y;
		MYSELF_POINT_X = mapManager.MYSELF_POINT_X;
		MYSELF_POINT_Y = mapManager.MYSELF_POINT_Y;
		POI_TOUCH_WEIGH = mapManager.POI_TOUCH_WEIGH;
		POI_TOUCH_HIGHT = mapManager.POI_TOUCH_HIGHT;

		surfaceHolder = getHolder();
		// Registering here means surfaceChanged, and so doUpdate, can only run after mapManager
		// exists.
		surfaceHolder.addCallback(callback);

		// init default value
		level = mapData.maxLevel;
		MAX_LEVEL_INDEX = mapData.maxLevel;
		zoom = 1;
		centerMapPoint.x = MAX_LEVEL_MAP_WIDTH / 2;
		centerMapPoint.y = MAX_LEVEL_MAP_HEIGHT / 2;

		// The screen starts at the full map size, so surfaceChanged cuts it down to the real
		// surface.
		SCREEN_WIDTH = MAX_LEVEL_MAP_WIDTH;
		SCREEN_HEIGHT = MAX_LEVEL_MAP_HEIGHT;

		centerMapPoint.level(level);
	}

	public int getLevel() {
		return level;
	}

	public float getZoom() {
		return zoom;
	}

	public SGData.MapData.MapPoint getCenterMapPoint() {
		return centerMapPoint;
	}

	public void setCenterMapPoint(int x, int y) {
		centerMapPoint.x = x;
		centerMapPoint.y = y;
	}

	private MapPoint centerMapPoint = new SGData.MapData.MapPoint();

	/**
	 * Also recycles the buffer, so it must not be drawn again until surfaceChanged creates a new
	 * one.
	 */
	public void clearBuffer() {
		mapManager.clearPois();
		mapManager.clearTiles();
		TCUtil.recycleBitmap(bufferBitmap);
	}
	
	public void update() {
		singleTap = false;
		doUpdate();
	}

	public void update(SGData.MapData.MapPoint mapPoint) {
		singleTap = false;
		// The centre is taken from the point converted to the current level; doUpdate clamps it to
		// the map bounds.
		centerMapPoint = mapManager.getByLevel(mapPoint, level);
		doUpdate();
	}

	public void locationUpdate(SGData.MapData.GpsPoint gpsPoint) {
		this.gpsPoint = gpsPoint;

		// Storing gpsPoint makes every later doUpdate draw the "myself" marker at that location.
		MapPoint mapPoint = mapManager.toMapPoint(gpsPoint);
		update(mapPoint);
	}

	public void locationUpdate(SGData.MapData.MapPoint mapPoint) {
		// Halves the caller's object in place, so (800,600) becomes (400,300) for the caller too.
		if (!TCData.USE_2X) {
			mapPoint.x /= 2;
			mapPoint.y /= 2;
		}
		this.mapPoint = mapPoint;

		update(this.mapPoint);
	}
	
	/**
	 * Both limits are 1: zoom cannot go above 1 at MIN_LEVEL_INDEX or below 1 at MAX_LEVEL_INDEX.
	 */
	private float MIN_ZOOM = 1;

	private float MAX_ZOOM = 1;

	private PoiListener poiListener;

	private View popView;

	SiteType getSiteType(String type) {
		// Linear search returning the first site type whose type string matches, or null when
		// there are no site types or no match.
		SiteType result = null;
		if (mapManager.mapData.siteTypes != null) {
			for (SiteType siteType : mapManager.mapData.siteTypes) {
				if (siteType.type.equals(type)) {
					result = siteType;
					break;
				}
			}
		}
		return result;
	}

	private void doUpdate() {
		// Tiles are painted column by column, top to bottom, from the tile holding the top-left
		// map point; each tile is drawn from the point's offset inside it to its right and bottom
		// edge, scaled by zoom.
		int ltMapX = checkLtMapX();
		int ltMapY = checkLtMapY();

		int xMapIndex = getXMapIndex(ltMapX);
		int startYMapIndex = getYMapIndex(ltMapY);
		int startMapX = ltMapX;
		int startMapY = ltMapY;

		int restScreenWidth = SCREEN_WIDTH;
		int restScreenHeight = 0;

		int srcLeft = 0;
		int srcTop = 0;
		int srcWidth = 0;
		int srcHeight = 0;

		int dstWidth = 0;
		int dstHeight = 0;

		int yMapIndex = 0;

		bufferCanvas.drawColor(Color.LTGRAY);

		// Loops stop once 4 pixels or fewer are left, so thin slivers at the edge are not filled.
		while (restScreenWidth > 4) {
			Log.i(TAG, "restScreenWidth " + restScreenWidth);

			restScreenHeight = SCREEN_HEIGHT;
			startMapY = ltMapY;
			yMapIndex = startYMapIndex;

			while (restScreenHeight > 4) {
				Log.i(TAG, "restScreenHeight " + restScreenHeight);

				Log.i(TAG, "xMapIndex : " + xMapIndex + " yMapIndex : " + yMapIndex);
				Bitmap tileBitmap = mapManager.getTile(level, xMapIndex, yMapIndex);
				// Asks the manager a second time before the tile is used.
				if (tileBitmap == null) {
					// retry once
					tileBitmap = mapManager.getTile(level, xMapIndex, yMapIndex);
				}

				// Example: tile width 256 and map x 300 give column 1, offset 44 and source width
				// 212, which is 212 screen pixels at zoom 1; the next column then starts at map x
				// 512 with offset 0.
				srcLeft = getXMapOffset(startMapX);
				srcTop = getYMapOffset(startMapY);
				srcWidth = tileBitmap.getWidth() - srcLeft;
				srcHeight = tileBitmap.getHeight() - srcTop;

				src.left = srcLeft;
				src.top = srcTop;
				src.right = src.left + srcWidth;
				src.bottom = src.top + srcHeight;

				dstWidth = zoomToScreenWidth(srcWidth);
				dstHeight = zoomToScreenHeight(srcHeight);
				dst.left = SCREEN_WIDTH - restScreenWidth;
				dst.top = SCREEN_HEIGHT - restScreenHeight;
				dst.right = dst.left + dstWidth;
				dst.bottom = dst.top + dstHeight;

				bufferCanvas.drawBitmap(tileBitmap, src, dst, canvasPaint);

				restScreenHeight -= dstHeight;
				startMapY += srcHeight;
				
				yMapIndex++;
			}

			xMapIndex++;
			// The column step uses the width of the column's last tile.
			restScreenWidth -= dstWidth;
			startMapX += srcWidth;
		}

		// pois 显示
		startMapX = ltMapX;
		startMapY = ltMapY;
		if (ROUTE != null) {
			// first draw ROUTE
			for (PoiPoint poiPoint : ROUTE.poiPoints) {
				// A type missing from siteTypes is drawn, as it is without a route.
				SiteType siteType = getSiteType(poiPoint.type);
				if (siteType != null && !siteType.isCheck) {
					continue;
				}

				MapPoint poiMapLevelPoint = mapManager.getByLevel(
						poiPoint.mapPoint, level);

				int poiScreenX = zoomToScreenWidth(poiMapLevelPoint.x
						- startMapX);
				int poiScreenY = zoomToScreenHeight(poiMapLevelPoint.y
						- startMapY);

				// Bounds are strict, so an icon anchored exactly on a screen edge is not drawn.
				if (poiScreenX > 0 && poiScreenX < SCREEN_WIDTH
						&& poiScreenY > 0
						&& poiScreenY < SCREEN_HEIGHT) {
					Bitmap bitmap = mapManager.getRoutePoi(ROUTE, poiPoint);
					bufferCanvas.drawBitmap(bitmap, poiScreenX
							- POI_POINT_X, poiScreenY - POI_POINT_Y,
							canvasPaint);
				}
			}

			// then draw POI
			for (PoiPoint poiPoint : mapManager.mapData.poiData.poiPoints) {
				// 节点poi不绘图
				if (poiPoint.type.equals("attract")) {
					continue;
				}

				SiteType siteType = getSiteType(poiPoint.type);
				if (siteType != null && !siteType.isCheck) {
					continue;
				}

				MapPoint poiMapLevelPoint = mapManager.getByLevel(
						poiPoint.mapPoint, level);

				int poiScreenX = zoomToScreenWidth(poiMapLevelPoint.x
						- startMapX);
				int poiScreenY = zoomToScreenHeight(poiMapLevelPoint.y
						- startMapY);

				if (poiScreenX > 0 && poiScreenX < SCREEN_WIDTH
						&& poiScreenY > 0
						&& poiScreenY < SCREEN_HEIGHT) {
					Bitmap bitmap = mapManager.getPoi(poiPoint.type);
					bufferCanvas.drawBitmap(bitmap, poiScreenX
							- POI_POINT_X, poiScreenY - POI_POINT_Y,
							canvasPaint);
				}
			}

		} else {
			for (PoiPoint poiPoint : mapManager.mapData.poiData.poiPoints) {
				SiteType siteType = getSiteType(poiPoint.type);
				if (siteType != null && !siteType.isCheck) {
					continue;
				}

				MapPoint poiMapLevelPoint = mapManager.getByLevel(
						poiPoint.mapPoint, level);

				int poiScreenX = zoomToScreenWidth(poiMapLevelPoint.x
						- startMapX);
				int poiScreenY = zoomToScreenHeight(poiMapLevelPoint.y
						- startMapY);

				if (poiScreenX > 0 && poiScreenX < SCREEN_WIDTH
						&& poiScreenY > 0
						&& poiScreenY < SCREEN_HEIGHT) {
					Bitmap bitmap = mapManager.getPoi(poiPoint.type);
					bufferCanvas.drawBitmap(bitmap, poiScreenX
							- POI_POINT_X, poiScreenY - POI_POINT_Y,
							canvasPaint);
				}
			}
		}

		if (gpsPoint != null) {
			MapPoint myMapPoint = mapManager.toMapPoint(gpsPoint);
			MapPoint myMapLevelPoint = mapManager.getByLevel(myMapPoint,
					level);
			int myselfScreenX = zoomToScreenWidth(myMapLevelPoint.x
					- startMapX);
			int myselfScreenY = zoomToScreenHeight(myMapLevelPoint.y
					- startMapY);

			// The position markers use inclusive bounds, unlike the POI icons.
			if (myselfScreenX >= 0 && myselfScreenX <= SCREEN_WIDTH
					&& myselfScreenY >= 0 && myselfScreenY <= SCREEN_HEIGHT) {
				Bitmap bitmap = mapManager.getPoi("myself");
				bufferCanvas.drawBitmap(bitmap, myselfScreenX
						- MYSELF_POINT_X, myselfScreenY - MYSELF_POINT_Y,
						canvasPaint);
			}
		}

		if (mapPoint != null) {
			MapPoint myMapLevelPoint = mapManager.getByLevel(mapPoint, level);
			int myselfScreenX = zoomToScreenWidth(myMapLevelPoint.x
					- startMapX);
			int myselfScreenY = zoomToScreenHeight(myMapLevelPoint.y
					- startMapY);

			if (myselfScreenX >= 0 && myselfScreenX <= SCREEN_WIDTH
					&& myselfScreenY >= 0 && myselfScreenY <= SCREEN_HEIGHT) {
				Bitmap bitmap = mapManager.getPoi("myself");
				bufferCanvas.drawBitmap(bitmap, myselfScreenX
						- MYSELF_POINT_X, myselfScreenY - MYSELF_POINT_Y,
						canvasPaint);
			}
		}

		// draw canvas
		updateDraw();

		if (!singleTap) {
			popViewMove();
		}
	}

	public int checkLtMapX() {
		// Example: screen 480 px at zoom 2 covers 240 map pixels; a centre x of 50 gives left −70,
		// so the centre becomes 120 and the left 0. The right bound is the map width at this level
		// minus 240.
		int screenWidthToLevelMapWidth = zoomToMapWidth(SCREEN_WIDTH);
		int level0ToLevelMapWidth = screenWidthToLevelMapWidth / 2;
		int ltMapX = centerMapPoint.x - level0ToLevelMapWidth;
		int boundsX = levelToMapWidth(MAX_LEVEL_MAP_WIDTH)
				- screenWidthToLevelMapWidth;
		if (ltMapX < 0) {
			centerMapPoint.x = level0ToLevelMapWidth;
			ltMapX = 0;
		} else if (ltMapX > boundsX) {
			centerMapPoint.x = boundsX + level0ToLevelMapWidth;
			ltMapX = boundsX;
		}
		return ltMapX;
	}

	public int checkLtMapY() {
		int screenHeightToLevelMapHeight = zoomToMapHeight(SCREEN_HEIGHT);
		int level0ToLevelMapHeight = screenHeightToLevelMapHeight / 2;
		int ltMapY = centerMapPoint.y - level0ToLevelMapHeight;
		int boundsY = levelToMapHeight(MAX_LEVEL_MAP_HEIGHT)
				- screenHeightToLevelMapHeight;
		if (ltMapY < 0) {
			centerMapPoint.y = level0ToLevelMapHeight;
			ltMapY = 0;
		} else if (ltMapY > boundsY) {
			centerMapPoint.y = boundsY + level0ToLevelMapHeight;
			ltMapY = boundsY;
		}
		return ltMapY;
	}

	private void updateDraw() {
		Canvas canvas = null;
		try {

			// Exceptions are only logged; the canvas is posted back only if it was locked.
			synchronized (surfaceHolder) {
				canvas = surfaceHolder.lockCanvas();
				canvas.drawBitmap(bufferBitmap, 0, 0, canvasPaint);
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			// 更新完毕释放画布
			if (canvas != null) {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Falls back to the superclass only when neither the gesture detector nor the manual
		// handling used the event.
		return handleTouchEvent(event) || super.onTouchEvent(event);
	}

	private boolean handleTouchEvent(MotionEvent event) {
		boolean result = false;

		// When the detector consumes the event, the manual pan and pinch code below does not see
		// it.
		if (gestureDetector.onTouchEvent(event)) {
			result = true;
		} else {
			// detect by myself

			int action = event.getAction();
			int pc = event.getPointerCount();
			
			if (pc == 1) {
				int x2 = (int) event.getX();
				int y2 = (int) event.getY();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// also reset flingxy to -1
					flingX = -1;
					flingY = -1;

					pointerCount = 1;
					x = x2;
					y = y2;

					popViewHide();

					break;
				case MotionEvent.ACTION_UP:
					if (pointerCount == 1) {
						Log.i(TAG, "MotionEvent.ACTION_UP");
						int upx, upy;
						if (flingX != -1 && flingY != -1) {
							upx = flingX;
							upy = flingY;
						} else {
							upx = x2;
							upy = y2;
						}
						// Dragging right moves the centre left in map pixels; for example, 100 px
						// right at zoom 2 lowers the centre x by 50.
						centerMapPoint.x += zoomToMapWidth(x - upx);
						centerMapPoint.y += zoomToMapHeight(y - upy);
						// 判断是move还是click
						if (Math.abs(x - upx) < 5 && Math.abs(y - upy) < 5) {
							singleTap = true;
						} else {
							singleTap = false;
						}
						// The release point becomes the new origin; handleSingleTap later compares
						// POI boxes against it.
						x = upx;
						y = upy;
						doUpdate();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// 为了解决click和move
					if ((Math.abs(x - x2) > 5 || Math.abs(y - y2) > 5)
							&& pointerCount == 1) {
						doMove(x2, y2);
					}
					break;

				}

				result = true;
			} else if (pc == 2) {
				int x2 = (int) event.getX(0);
				int y2 = (int) event.getY(0);
				int x3 = (int) event.getX(1);
				int y3 = (int) event.getY(1);
				switch (action) {
				// Both the second-pointer and generic pointer-down actions start a pinch and hide
				// any popup.
				case MotionEvent.ACTION_POINTER_2_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					singleTap = false;
					pointerCount = 2;
					x0 = x2;
					y0 = y2;
					x1 = x3;
					y1 = y3;

					popViewHide();

					break;
				case MotionEvent.ACTION_POINTER_2_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// Final finger distance over starting distance is the zoom factor; for
					// example, 100 px apart growing to 150 multiplies zoom by 1.5.
					double d01 = distance(x0, y0, x1, y1);
					double d23 = distance(x2, y2, x3, y3);
					float offsetZoom = (float) (d23 / d01);

					x0 = x2;
					y0 = y2;
					x1 = x3;
					y1 = y3;
					checkZoom(level, zoom * offsetZoom);
					doUpdate();
					break;
				case MotionEvent.ACTION_MOVE:
					// move
					doZoom(x2, y2, x3, y3);
					break;
				}

				result = true;
			}

		}

		return result;
	}

	public void setPopView(View popView) {
		this.popView = popView;
	}

	private void checkZoom(int currentLevel, float currentZoom) {
		// check and adjust

		if (currentZoom > 2) {
			// level--
			currentLevel--;
			currentZoom = currentZoom / 2;
		} else if (currentZoom < 0.5) {
			// level++
			currentLevel++;
			currentZoom = currentZoom * 2;
		} else {
			if (currentLevel < MIN_LEVEL_INDEX) {
				currentZoom *= Math.pow(2, -currentLevel);
				currentLevel = MIN_LEVEL_INDEX;
			} else if (currentLevel > MAX_LEVEL_INDEX) {
				currentZoom /= Math.pow(2, currentLevel - MAX_LEVEL_INDEX);
				currentLevel = MAX_LEVEL_INDEX;
			}

			if (currentLevel == MIN_LEVEL_INDEX && currentZoom > MAX_ZOOM) {
				currentZoom = MAX_ZOOM;
			}
			if (currentLevel == MAX_LEVEL_INDEX
					&& currentZoom < MIN_ZOOM) {
				currentZoom = MIN_ZOOM;
			}

			if (level != currentLevel) {
				// restore must get the old level, so it runs before level is reassigned and the
				// new level is applied.
				centerMapPoint.restore(level);

				centerMapPoint.level(currentLevel);
				level = currentLevel;
			}

			zoom = currentZoom;
			return;
		}

		checkZoom(currentLevel, currentZoom);
	}

	private void moveDraw(int x, int y) {
		// Shifts the buffer by the distance from the drag origin; gray fills the area it no longer
		// covers.
		Canvas canvas = null;
		matrix.reset();
		matrix.postTranslate(x - this.x, y - this.y);
		try {
			canvas = surfaceHolder.lockCanvas(null);
			canvas.drawColor(Color.LTGRAY);
			canvas.drawBitmap(bufferBitmap, matrix, canvasPaint);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (canvas != null) {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	private void doMove(int x, int y) {
		moveDraw(x, y);
	}

	private void doZoom(int x0, int y0, int x1, int y1) {
		zoomDraw(x0, y0, x1, y1);
	}

	private double distance(int x0, int y0, int x1, int y1) {
		return Math.sqrt(Math.pow(x0 - x1, 2) + Math.pow(y0 - y1, 2));
	}

	private void zoomDraw(int x0, int y0, int x1, int y1) {
		// Scales the buffer about the screen centre by the pinch distance ratio, not about the
		// point between the fingers.
		Canvas canvas = null;
		matrix.reset();
		double d01 = distance(this.x0, this.y0, this.x1, this.y1);
		double d23 = distance(x0, y0, x1, y1);
		float offsetZoom = (float) (d23 / d01);

		matrix.postScale(offsetZoom, offsetZoom, SCREEN_WIDTH / 2,
				SCREEN_HEIGHT / 2);

		try {
			canvas = surfaceHolder.lockCanvas(null);
			canvas.drawColor(Color.LTGRAY);
			canvas.drawBitmap(bufferBitmap, matrix, canvasPaint);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (canvas != null) {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Integer division and remainder split a map coordinate into tile index and offset; for
	 * example, y 600 with tile height 256 gives row 2, offset 88.
	 */
	private int getYMapIndex(int circleMapLevelY) {
		return circleMapLevelY / TILE_HEIGHT;
	}

	private int getXMapIndex(int circleMapLevelX) {
		return circleMapLevelX / TILE_WIDTH;
	}

	private int getYMapOffset(int circleMapLevelY) {
		return circleMapLevelY % TILE_HEIGHT;
	}

	private int getXMapOffset(int circleMapLevelX) {
		return circleMapLevelX % TILE_WIDTH;
	}

	public int levelToMapWidth(int width) {
		// Divides by 2 to the power of the current level, so 4096 at level 2 gives 1024.
		return (int) (width / Math.pow(2, level));
	}

	public int levelToMapHeight(int height) {
		return (int) (height / Math.pow(2, level));
	}

	private int zoomToScreenWidth(int width) {
		// Casting to int drops the fraction, so small distances can lose a pixel at fractional
		// zoom.
		return (int) (width * zoom);
	}

	private int zoomToScreenHeight(int height) {
		return (int) (height * zoom);
	}

	private int zoomToMapWidth(int width) {
		return (int) (width / zoom);
	}

	private int zoomToMapHeight(int height) {
		return (int) (height / zoom);
	}

	public ScreenPoint toScreenPoint(MapPoint mapPoint) {
		// Like doUpdate, this clamps the centre point as a side effect before converting.
		int startMapX = checkLtMapX();
		int startMapY = checkLtMapY();

		MapPoint mapPoint2 = mapManager.getByLevel(mapPoint, level);

		ScreenPoint screenPoint = new ScreenPoint();
		screenPoint.x = zoomToScreenWidth(mapPoint2.x - startMapX);
		screenPoint.y = zoomToScreenHeight(mapPoint2.y - startMapY);

		return screenPoint;
	}

	public void setPoiTapListener(PoiListener poiTapListener) {
		this.poiListener = poiTapListener;
	}

	/**
	 * poiShow runs on a hit, poiMove after each redraw not caused by a tap, and poiHide on a miss
	 * or when a new touch starts.
	 */
	public interface PoiListener {
		public void poiShow(PoiPoint poiPoint);

		public void poiMove(PoiPoint poiPoint);

		public void poiHide();
	}

}
