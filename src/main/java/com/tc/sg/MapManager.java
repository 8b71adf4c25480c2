/*
 * Loads and caches the map tiles and POI icons for one map and converts GPS positions to map
 * pixels. The constructor first scales the map's pixel data and picks the 1x or 2x asset settings,
 * then derives a linear GPS-to-pixel mapping from the two anchors. gpsPointInMap and toMapPoint
 * use that mapping, so they need both anchors to be present. Tile and POI bitmaps are cached by
 * URI until clearTiles or clearPois recycles them. After that, bitmaps handed out earlier must not
 * be drawn.
 */
package com.tc.sg;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.tc.TCData;
import com.tc.TCUtil;

import java.util.HashMap;
import java.util.Map;

public class MapManager {
    private final static String TAG = MapManager.class.getSimpleName();

    private Context context;

    /**
     * Halved in place by the constructor when 1x assets are used, so passing the same MapData to a
     * second MapManager would halve it again.
     */
    public SGData.MapData mapData;
    public final static int ATTRACT_START = 0;
    public final static int ATTRACT_END = -1;
    public final static int POI_WITHOUT_COUNT = -2;

    private String TILE_NAME_FORMAT = StaticMapData.TILE_NAME_FORMAT_2X;
    private String POI_NAME_FORMAT = StaticMapData.POI_NAME_FORMAT_2X;
    private int TILE_MAX_COUNT = StaticMapData.TILE_MAX_COUNT_2X;
    public int TILE_WIDTH = StaticMapData.TILE_WIDTH_2X, TILE_HEIGHT = StaticMapData.TILE_HEIGHT_2X;

    public int POI_ICON_WEIGH = StaticMapData.POI_ICON_WEIGH_2X, POI_ICON_HIGHT = StaticMapData.POI_ICON_HIGHT_2X, POI_POINT_X = StaticMapData.POI_POINT_X_2X, POI_POINT_Y = StaticMapData.POI_POINT_Y_2X, POI_TOUCH_WEIGH = StaticMapData.POI_TOUCH_WEIGH_2X, POI_TOUCH_HIGHT = StaticMapData.POI_TOUCH_HIGHT_2X;
    public int MYSELF_POINT_X = StaticMapData.MYSELF_POINT_X_2X, MYSELF_POINT_Y = StaticMapData.MYSELF_POINT_Y_2X;

    /**
     * LT_GPS_POINT and RB_GPS_POINT are set only when both anchors exist; gpsPointInMap and
     * toMapPoint need them.
     */
    private SGData.MapData.Anchor LT_ANCHOR, RB_ANCHOR;
    /**
     * Pixels per degree. The latitude rate is negative when latitude falls as y grows downward.
     */
    private double TO_MAP_LAT_RATE, TO_MAP_LON_RATE;
    private SGData.MapData.GpsPoint LT_GPS_POINT;
    private SGData.MapData.GpsPoint RB_GPS_POINT;

    private int tileCount;
    private Map<String, Bitmap> tiles = new HashMap<>(), pois = new HashMap<>();

    public MapManager(Context context, SGData.MapData mapData) {
        this.context = context;
        this.mapData = mapData;
        // At 1x every pixel coordinate (size, POI points, anchors) is halved so it lines up with
        // the half-size tiles.
        if (!TCData.USE_2X) {
            this.mapData.width /= 2;
            this.mapData.height /= 2;
            for (SGData.PoiData.PoiPoint item : this.mapData.poiData.poiPoints) {
                item.mapPoint.x /= 2;
                item.mapPoint.y /= 2;
            }

            if (mapData.ltAnchor != null) {
                mapData.ltAnchor.mapPoint.x /= 2;
                mapData.ltAnchor.mapPoint.y /= 2;
            }
            if (mapData.rbAnchor != null) {
                mapData.rbAnchor.mapPoint.x /= 2;
                mapData.rbAnchor.mapPoint.y /= 2;
            }

            TILE_NAME_FORMAT = StaticMapData.TILE_NAME_FORMAT_1X;
            POI_NAME_FORMAT = StaticMapData.POI_NAME_FORMAT_1X;
            TILE_MAX_COUNT = StaticMapData.TILE_MAX_COUNT_1X;
            TILE_WIDTH = StaticMapData.TILE_WIDTH_1X;
            TILE_HEIGHT = StaticMapData.TILE_HEIGHT_1X;
            POI_ICON_WEIGH = StaticMapData.POI_ICON_WEIGH_1X;
            POI_ICON_HIGHT = StaticMapData.POI_ICON_HIGHT_1X;
            POI_POINT_X = StaticMapData.POI_POINT_X_1X;
            POI_POINT_Y = StaticMapData.POI_POINT_Y_1X;
            MYSELF_POINT_X = StaticMapData.MYSELF_POINT_X_1X;
            MYSELF_POINT_Y = StaticMapData.MYSELF_POINT_Y_1X;
            POI_TOUCH_WEIGH = StaticMapData.POI_TOUCH_WEIGH_1X;
            POI_TOUCH_HIGHT = StaticMapData.POI_TOUCH_HIGHT_1X;
        }
        if (mapData.ltAnchor != null && mapData.rbAnchor != null) {
            LT_ANCHOR = mapData.ltAnchor;
            RB_ANCHOR = mapData.rbAnchor;

            // Example: LT anchor at pixel (100,100), GPS (30.0, 120.0); RB anchor at pixel
            // (300,500), GPS (29.0, 121.0). That gives a lat rate of 400/-1 = -400 and a lon rate
            // of 200/1 = 200.
            TO_MAP_LAT_RATE = (RB_ANCHOR.mapPoint.y - LT_ANCHOR.mapPoint.y) / (RB_ANCHOR.gpsPoint.lat - LT_ANCHOR.gpsPoint.lat);
            TO_MAP_LON_RATE = (RB_ANCHOR.mapPoint.x - LT_ANCHOR.mapPoint.x) / (RB_ANCHOR.gpsPoint.lon - LT_ANCHOR.gpsPoint.lon);

            LT_GPS_POINT = new SGData.MapData.GpsPoint();
            // Extrapolates from the anchor back to pixel (0,0). With the numbers above: lon = 120
            // - 100/200 = 119.5 and lat = 30 - 100/-400 = 30.25.
            LT_GPS_POINT.lon = LT_ANCHOR.gpsPoint.lon - LT_ANCHOR.mapPoint.x / TO_MAP_LON_RATE;
            LT_GPS_POINT.lat = LT_ANCHOR.gpsPoint.lat - LT_ANCHOR.mapPoint.y / TO_MAP_LAT_RATE;

            RB_GPS_POINT = new SGData.MapData.GpsPoint();
            // Extrapolates to the far corner (width, height). With width 400 and height 600: lon =
            // 121 + 100/200 = 121.5 and lat = 29 + 100/-400 = 28.75.
            RB_GPS_POINT.lon = RB_ANCHOR.gpsPoint.lon + (this.mapData.width - RB_ANCHOR.mapPoint.x) / TO_MAP_LON_RATE;
            RB_GPS_POINT.lat = RB_ANCHOR.gpsPoint.lat + (this.mapData.height - RB_ANCHOR.mapPoint.y) / TO_MAP_LAT_RATE;
        }
    }

    /**
     * If gps position in the map
     */

    public boolean gpsPointInMap(SGData.MapData.GpsPoint gpsPoint) {
        return inRect(gpsPoint.lat, gpsPoint.lon,
                LT_GPS_POINT.lat, LT_GPS_POINT.lon,
                RB_GPS_POINT.lat, RB_GPS_POINT.lon);
    }

    /**
     * Divides by 2^level and truncates, so (1000, 600) at level 2 becomes (250, 150).
     */
    public SGData.MapData.MapPoint getByLevel(SGData.MapData.MapPoint mapPoint, int level) {
        SGData.MapData.MapPoint newMapPoint = new SGData.MapData.MapPoint();
        newMapPoint.x = (int) (mapPoint.x / Math.pow(2, level));
        newMapPoint.y = (int) (mapPoint.y / Math.pow(2, level));
        return newMapPoint;
    }

    private boolean inRect(double lat, double lon, double ltLat, double ltLon, double rbLat, double rbLon) {
        // The top-left corner has the larger latitude and the smaller longitude, so the bounds on
        // lat are checked in the opposite direction to those on lon.
        return (lat <= ltLat && lon >= ltLon && lat >= rbLat && lon <= rbLon);
    }

    /**
     * Tile
     */

    private String getTileUri(int level, int xIndex, int yIndex) {
        // The row index comes before the column index in the format arguments.
        return String.format(TILE_NAME_FORMAT, mapData.tilesPath, level, yIndex, xIndex);
    }

    public Bitmap getTile(int level, int xMapIndex, int yMapIndex) {
        Bitmap bitmap = null;

        // When the count passes the limit, the whole cache is recycled and emptied before this
        // tile is loaded.
        if (tileCount > TILE_MAX_COUNT)
            clearTiles();

        String tileUri = getTileUri(level, xMapIndex, yMapIndex);
        Log.i(TAG, "tile uri = " + tileUri);

        if (tiles.containsKey(tileUri))
            bitmap = tiles.get(tileUri);
        // A null result is stored and counted, and it is loaded again on the next request.
        if (bitmap == null) {
            bitmap = SGUtil.getBitmapByUri(context, tileUri);
            tiles.put(tileUri, bitmap);
            tileCount++;
        }
        return bitmap;
    }

    public void clearTiles() {
        for (Map.Entry<String, Bitmap> entry : tiles.entrySet()) {
            Bitmap bitmap = entry.getValue();
            TCUtil.recycleBitmap(bitmap);
        }
        tiles.clear();
        tileCount = 0;
    }

    /**
     * POI
     */

    private String getPoiUri(String type) {
        return String.format(POI_NAME_FORMAT, type);
    }

    /**
     * The bitmap is not cached, so each call loads a new one that the caller owns. Index 0 is
     * tested first, so a route with a single point gets the start icon.
     */
    public Bitmap getRoutePoi(SGData.PoiData route, SGData.PoiData.PoiPoint poiPoint) {
        Bitmap bitmap;
        String poiUri = "file:///android_asset/poi/poi_";
        int endIndex = route.poiPoints.size() - 1;

        if (poiPoint.index == 0) {
            poiUri += "start";
            if (poiPoint.hasVisited)
                poiUri += "_visited_background";
            if (TCData.USE_2X)
                poiUri += "@2x.png";
            else
                poiUri += ".png";
            bitmap = TCUtil.getBitmap(context, poiUri);
        } else if (poiPoint.index == endIndex) {
            poiUri += "end";
            if (poiPoint.hasVisited)
                poiUri += "_visited_background";
            if (TCData.USE_2X)
                poiUri += "@2x.png";
            else
                poiUri += ".png";
            bitmap = TCUtil.getBitmap(context, poiUri);
        } else {
            if (poiPoint.hasVisited)
                poiUri += "visited_background";
            else
                poiUri += "normal";
            if (TCData.USE_2X)
                poiUri += "@2x.png";
            else
                poiUri += ".png";

            bitmap = TCUtil.getBitmap(context, poiUri);
            // getNumberIcon draws the index on the base icon. The result must be a separate
            // bitmap, because the base is recycled next.
            Bitmap numberBitmap = SGUtil.getNumberIcon(bitmap, poiPoint.index);

            // 释放底图
            TCUtil.recycleBitmap(bitmap);
            bitmap = numberBitmap;
        }
        return bitmap;
    }

    public Bitmap getPoi(String type) {
        Bitmap bitmap;
        // A type with a dot is taken as a full path and cached under itself. Any other type is
        // expanded through POI_NAME_FORMAT. A null result stays cached here.
        if (!type.contains(".")) {
            String poiUri = getPoiUri(type);
            if (pois.containsKey(poiUri)) {
                bitmap = pois.get(poiUri);
            } else {
                bitmap = SGUtil.getBitmapByUri(context, poiUri);
                pois.put(poiUri, bitmap);
            }
        } else {
            if (pois.containsKey(type)) {
                bitmap = pois.get(type);
            } else {
                bitmap = TCUtil.getBitmap(context, type);
                pois.put(type, bitmap);
            }
        }
        return bitmap;
    }

    public void clearPois() {
        for (Map.Entry<String, Bitmap> entry : pois.entrySet()) {
            Bitmap bitmap = entry.getValue();
            TCUtil.recycleBitmap(bitmap);
        }
        pois.clear();
    }

    public SGData.MapData.MapPoint toMapPoint(SGData.MapData.GpsPoint gpsPoint) {
        SGData.MapData.MapPoint mapPoint = new SGData.MapData.MapPoint();
        // This is the inverse of the corner extrapolation. With the numbers above, GPS (30.0,
        // 120.0) gives x = 200*0.5 = 100 and y = -400*-0.25 = 100. Points outside the map are not
        // clamped.
        mapPoint.x = (int) (TO_MAP_LON_RATE * (gpsPoint.lon - LT_GPS_POINT.lon));
        mapPoint.y = (int) (TO_MAP_LAT_RATE * (gpsPoint.lat - LT_GPS_POINT.lat));
        return mapPoint;
    }
}
