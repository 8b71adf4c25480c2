/*
 * Holds one scenic site's data and loads its content.xml into it. SiteDataParaser opens the file
 * under SG_PATH and feeds it to SiteDataHandler over SAX. The handler writes straight into the
 * given SGData: map size and anchors, collection and "more" items, transport info, points with
 * albums and audio, and routes. An int level records which container is open, so that each end tag
 * knows where its buffered text belongs. When site closes, the handler builds the combined album,
 * puts a photos item first, prefixes item URLs, sorts points by y and shares SITE_TYPES with the
 * map; MoreData.Handler separately builds a list of links.
 */
package com.tc.sg;

import android.content.Context;
import android.util.Log;

import com.tc.TCData;
import com.tc.TCUtil;
import com.tc.mall.MallData;
import com.tc.sg.hongjiang.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One site's identity and paths; SITE_DATA is replaced each time SiteDataParaser parses
 * content.xml from SG_PATH.
 */
public class SGData {
	/**
	 * 景点名
	 */
	public String SG_NAME;

	/**
	 * 景点ID
	 */
	public int SG_ID;

	/**
	 * 景点缩略图路径
	 */
	public String SG_COVER_PATH;

	/**
	 * 景点资源路径
	 */
	public String SG_PATH;

	/**
	 * flurry统计名
	 */
	public String SG_FLURRY;

	public String SG_APPLICATION;

	/**
	 * 景点音频
	 */
	public PoiAudio MY_AUDIO;

	/**
	 * 景点POI类型
	 */
	public List<SiteType> SITE_TYPES;

	/**
	 * 更多列表数据
	 */
	public MoreData MORE_DATA;

	/**
	 * 景点资源，对应content.xml的内容
	 */
	public SiteData SITE_DATA;

	/**
	 * Tiled map description: where the tiles live, full pixel size, the deepest zoom level, two
	 * anchors pairing map pixels with GPS, and the points drawn on it.
	 */
	public static class MapData {
		public String tilesPath;
		public String name;
		public List<SiteType> siteTypes;
		public Anchor ltAnchor;
		public Anchor rbAnchor;
		public int width;
		public int height;
		/**
		 * floor(min(log2(width/640), log2(height/960))); for 2560x3840 both ratios are 4, giving
		 * 2, while for 5120x1920 the ratios are 8 and 2, so the smaller term wins and the value is
		 * 1.
		 */
		public int maxLevel;
		public PoiData poiData;

		/**
		 * Pairs a map pixel with a GPS fix; the constructor creates both halves, so neither field
		 * starts null.
		 */
		public static class Anchor {
			public MapPoint mapPoint;
			public GpsPoint gpsPoint;

			public Anchor() {
				super();

				mapPoint = new MapPoint();
				gpsPoint = new GpsPoint();
			}
		}

		public static class ScreenPoint implements Serializable {
			public int x;
			public int y;

			public ScreenPoint() {
			}

			public ScreenPoint(int x, int y) {
				super();
				this.x = x;
				this.y = y;
			}
		}

		public static class MapPoint implements Serializable {
			public int x;
			public int y;

			public MapPoint() {

			}

			public MapPoint(int x, int y) {
				super();
				this.x = x;
				this.y = y;
			}

			public MapPoint(MapPoint sPoint) {
				this.x = sPoint.x;
				this.y = sPoint.y;
			}

			/**
			 * Scales up by 2^level; the double product is narrowed back to int by the compound
			 * assignment, e.g. x=100 at level 2 becomes 400.
			 */
			public void restore(int level) {
				x *= Math.pow(2, level);
				y *= Math.pow(2, level);
			}

			/**
			 * Scales down by 2^level with truncation, so odd values lose precision: x=101 at level
			 * 1 becomes 50, and restore(1) then gives 100, not 101.
			 */
			public void level(int level) {
				x /= Math.pow(2, level);
				y /= Math.pow(2, level);
			}
		}

		public static class GpsPoint implements Serializable {
			public double lat;
			public double lon;

			public GpsPoint() {

			}

			public GpsPoint(double lat, double lon) {
				super();
				this.lat = lat;
				this.lon = lon;
			}
		}

		public MapData() {
			super();
		}

		/**
		 * Builds a one-point map for a mall POI, sized from the floor at its floorIndex, with
		 * tiles under MALL_PATH + "tiles/" + floor name and the POI's icon used as the point type.
		 */
		public MapData(MallData.MallPOIData.POI mallPOI) {
			MallData.MallFloorData.Floor mFloor = MallData.MallFloorData
					.getFloor(mallPOI.floorIndex);
			width = mFloor.width;
			height = mFloor.height;
			maxLevel = (int) Math.floor(Math.min(
					TCUtil.log2(width / 640.0),
					TCUtil.log2(height / 960.0)));
			poiData = new PoiData();
			poiData.poiPoints = new ArrayList<PoiData.PoiPoint>();
			PoiData.PoiPoint poiPoint = new PoiData.PoiPoint();
			poiPoint.title = mallPOI.name;
			poiPoint.mapPoint = new MapPoint();
			poiPoint.mapPoint.x = mallPOI.x;
			poiPoint.mapPoint.y = mallPOI.y;
			poiPoint.type = mallPOI.mapIcon;
			poiData.poiPoints.add(poiPoint);
			tilesPath = MallData.MALL_PATH + "tiles/" + mFloor.name;
			name = mFloor.name;
		}
	}

	public static class PoiData implements Serializable {
		public static class PoiPoint implements Serializable {
			/**
			 * 
			 */
			private static final long serialVersionUID = 1L;

			public MapData.GpsPoint gpsPoint;
			public MapData.MapPoint mapPoint;
			public String title;
			public String type;
			public ArrayList<String> album;
			public String url;

			/**
			 * Stays null until the handler meets the point's first audio element, which creates
			 * the list and sets playingAudioIndex to 0.
			 */
			public ArrayList<Audio> audios;
			public int playingAudioIndex;

			public static class Audio implements Serializable {
				public String description;
				public String name;
				public String url;
			}

			int index;
			public int id;
			public int level;
			public float rate;
			public int rateCount;
			public boolean hasVisited;

			/**
			 * Allocates the GPS point, map point and album so the handler can set x/y and add
			 * images directly; audios is left null.
			 */
			public PoiPoint() {
				super();

				gpsPoint = new MapData.GpsPoint();
				mapPoint = new MapData.MapPoint();
				album = new ArrayList<String>();
			}
		}

		public List<PoiPoint> poiPoints;

		public PoiData() {
			super();

			poiPoints = new ArrayList<PoiData.PoiPoint>();
		}

		public void addPoiPoint(PoiPoint item) {
			poiPoints.add(item);
		}
	}

	public static class SiteData {
		public SGAlbumData ALBUM_DATA;
		public SGTrafficData TRAFFIC_DATA;
		public CollectionData.Item moreData;
		public boolean audio;
		public boolean location;
		public boolean doubled;// 坐标已按两倍给出，否则坐标乘以2
		public CollectionData collectionData;
		public MapData mapData;
		public RouteData routeData;

		public static class SGAlbumData extends TCData.TCAlbumData {
		}

		public static class SGTrafficData extends TCData.TCSGTrafficData {
		}

		public static class CollectionData {
			public List<Item> items;

			public static class Item {
				public String name;
				public String description;
				public String icon;
				public String url;
			}
		}

		public static class RouteData {
			public List<Route> routes;

			public static class Route {
				public String name;
				public String description;
				public List<Content> contents;
			}

			public static class Content {
				String[] contentArray;
			}
		}

		public static class SiteDataParaser {
			private static final String TAG = SiteDataParaser.class
					.getSimpleName();

			/**
			 * Builds the path by plain concatenation, so SG_PATH has to end with its separator.
			 */
			public static void parse(Context context, SGData data) {
				InputStream in = TCUtil.getFileInputStream(context,
						data.SG_PATH + "content.xml");
				parse(context, data, in);
			}

			/**
			 * Forces UTF-8 on the input. Parser and I/O failures are only logged, leaving data
			 * partly filled with no signal to the caller; NumberFormatException from attribute
			 * parsing is not caught and propagates out.
			 */
			private static void parse(Context context, SGData data, InputStream in) {
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					SiteDataHandler handler = new SiteDataHandler(context, data);
					InputSource inputSource = new InputSource(in);
					inputSource.setEncoding("UTF-8");
					parser.parse(inputSource, handler);
				} catch (ParserConfigurationException e) {
					Log.e(TAG,
							"static void parse(Context context, SGData sgData, InputStream inputStream)",
							e);
				} catch (SAXException e) {
					Log.e(TAG,
							"static void parse(Context context, SGData sgData, InputStream inputStream)",
							e);
				} catch (IOException e) {
					Log.e(TAG,
							"static void parse(Context context, SGData sgData, InputStream inputStream)",
							e);
				}
			}
		}

		/**
		 * Level constants are distinct state codes for the open context, not nesting depths; start
		 * tags of containers set them and end tags use them to decide whether text applies.
		 */
		public static class SiteDataHandler extends DefaultHandler {
			private static final int IDLE_LEVEL = -1;
			private static final int SITE_LEVEL = 1;
			private static final int MAP_LEVEL = SITE_LEVEL + 1;
			private static final int LT_ANCHOR_LEVEL = MAP_LEVEL + 1;
			private static final int RB_ANCHOR_LEVEL = LT_ANCHOR_LEVEL + 1;
			private static final int COLLECTION_LEVEL = RB_ANCHOR_LEVEL + 1;
			private static final int COLLECTION_ITEM_LEVEL = COLLECTION_LEVEL + 1;
			private static final int TRANSPORT_ITEM_LEVEL = COLLECTION_ITEM_LEVEL + 1;
			private static final int MORE_LEVEL = TRANSPORT_ITEM_LEVEL + 1;
			private static final int MORE_ITEM_LEVEL = MORE_LEVEL + 1;
			private static final int POINTS_LEVEL = MORE_ITEM_LEVEL + 1;
			private static final int POINT_LEVEL = POINTS_LEVEL + 1;
			private static final int ALBUM_LEVEL = POINT_LEVEL + 1;
			private static final int IMG_LEVEL = ALBUM_LEVEL + 2;
			private static final int ROUTES_LEVEL = IMG_LEVEL + 1;
			private static final int ROUTE_LEVEL = ROUTES_LEVEL + 1;
			private static final int DESCRIPTION_LEVEL = ROUTE_LEVEL + 1;
			private static final int CONTENT_LEVEL = DESCRIPTION_LEVEL + 1;

			/**
			 * Changes only on certain start and end tags, so a state such as TRANSPORT_ITEM_LEVEL
			 * persists until another container starts.
			 */
			private int level;
			private String tag;

			/**
			 * Cleared on every start tag and read on end tags, so an end tag sees only the text
			 * since the most recent start tag; leaf elements therefore get exactly their own text.
			 */
			private StringBuffer sb;

			private Context context;

			private SGData sgData;

			/**
			 * The last opened collection item, point, audio and route; child end tags write into
			 * these, so a child must appear inside its parent.
			 */
			private CollectionData.Item item;
			private PoiData.PoiPoint poiPoint;
			private PoiData.PoiPoint.Audio tempAudio;
			private RouteData.Route route;

			public SiteDataHandler(Context context, SGData data) {
				super();

				sb = new StringBuffer();

				this.sgData = data;
				this.context = context;
			}

			@Override
			public void startDocument() throws SAXException {
				super.startDocument();

				tag = null;
				level = IDLE_LEVEL;
			}

			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				super.startElement(uri, localName, qName, attributes);

				tag = localName;

				sb.delete(0, sb.length());

				// A new SiteData replaces any previous one; each flag is true only for the exact
				// value "YES", and a missing attribute counts as false.
				if ("site".equals(localName)) {
					level = SITE_LEVEL;

					sgData.SITE_DATA = new SiteData();
					sgData.SG_NAME = attributes.getValue("name");
					if ("YES".equals(attributes.getValue("audio")))
						sgData.SITE_DATA.audio = true;
					else
						sgData.SITE_DATA.audio = false;
					if ("YES".equals(attributes.getValue("location")))
						sgData.SITE_DATA.location = true;
					else
						sgData.SITE_DATA.location = false;
					if ("YES".equals(attributes.getValue("doubled")))
						sgData.SITE_DATA.doubled = true;
					else
						sgData.SITE_DATA.doubled = false;
				} else if ("map".equals(localName)) {
					// Must come before anchor and points elements, which dereference mapData; the
					// tile folder is always SG_PATH + "tiles/map".
					level = MAP_LEVEL;

					sgData.SITE_DATA.mapData = new MapData();
					sgData.SITE_DATA.mapData.tilesPath = sgData.SG_PATH
							+ "tiles/map";
					sgData.SITE_DATA.mapData.width = Integer.parseInt(attributes
							.getValue("width"));
					sgData.SITE_DATA.mapData.height = Integer
							.parseInt(attributes.getValue("height"));
					sgData.SITE_DATA.mapData.maxLevel = (int) Math.floor(Math.min(
							TCUtil.log2(sgData.SITE_DATA.mapData.width
									/ 640.0),
							TCUtil.log2(sgData.SITE_DATA.mapData.height
									/ 960.0)));
				} else if ("anchor".equals(localName)) {
					// Used only when location is YES: the first anchor becomes left-top, the
					// second right-bottom, and any later one changes nothing, level included.
					if (sgData.SITE_DATA.location
							&& sgData.SITE_DATA.mapData.ltAnchor == null
							&& sgData.SITE_DATA.mapData.rbAnchor == null) {
						level = LT_ANCHOR_LEVEL;

						sgData.SITE_DATA.mapData.ltAnchor = new MapData.Anchor();
						sgData.SITE_DATA.mapData.ltAnchor.mapPoint = new MapData.MapPoint();
						sgData.SITE_DATA.mapData.ltAnchor.gpsPoint = new MapData.GpsPoint();
						sgData.SITE_DATA.mapData.ltAnchor.mapPoint.x = Integer
								.parseInt(attributes.getValue("x"));
						sgData.SITE_DATA.mapData.ltAnchor.mapPoint.y = Integer
								.parseInt(attributes.getValue("y"));
					} else if (sgData.SITE_DATA.location
							&& sgData.SITE_DATA.mapData.ltAnchor != null
							&& sgData.SITE_DATA.mapData.rbAnchor == null) {
						level = RB_ANCHOR_LEVEL;

						sgData.SITE_DATA.mapData.rbAnchor = new MapData.Anchor();
						sgData.SITE_DATA.mapData.rbAnchor.mapPoint = new MapData.MapPoint();
						sgData.SITE_DATA.mapData.rbAnchor.gpsPoint = new MapData.GpsPoint();
						sgData.SITE_DATA.mapData.rbAnchor.mapPoint.x = Integer
								.parseInt(attributes.getValue("x"));
						sgData.SITE_DATA.mapData.rbAnchor.mapPoint.y = Integer
								.parseInt(attributes.getValue("y"));
					}
				} else if ("collection".equals(localName)) {
					level = COLLECTION_LEVEL;

					sgData.SITE_DATA.collectionData = new CollectionData();
					sgData.SITE_DATA.collectionData.items = new ArrayList<SiteData.CollectionData.Item>();
				} else if ("item".equals(localName)) {
					// The same tag means two things: under collection it starts a collection item,
					// after more it fills the single moreData item; in any other state it is
					// ignored.
					if (level == COLLECTION_LEVEL) {
						level = COLLECTION_ITEM_LEVEL;

						item = new CollectionData.Item();
						item.name = attributes.getValue("name");
						item.icon = attributes.getValue("icon");
						item.description = attributes.getValue("description");
					} else if (level == MORE_LEVEL) {
						level = MORE_ITEM_LEVEL;

						sgData.SITE_DATA.moreData = new CollectionData.Item();
						sgData.SITE_DATA.moreData.name = attributes
								.getValue("name");
						String icon = attributes.getValue("icon");
						// The icon attribute must be present; an empty value selects the bundled
						// default icon, otherwise the icon is resolved under SG_PATH.
						if (icon.length() > 0) {
							sgData.SITE_DATA.moreData.icon = sgData.SG_PATH
									+ icon;
						} else
							sgData.SITE_DATA.moreData.icon = "file:///android_asset/icon/list_more.png";
						sgData.SITE_DATA.moreData.description = attributes
								.getValue("description");
					}
				} else if ("transport".equals(localName)) {
					// Creates fresh traffic data and puts the handler in a state in which
					// latitude, longitude, address, subway, bus and taxi text is stored there.
					level = TRANSPORT_ITEM_LEVEL;

					sgData.SITE_DATA.TRAFFIC_DATA = new SGTrafficData();
				} else if ("more".equals(localName)) {
					level = MORE_LEVEL;
				} else if ("points".equals(localName)) {
					// Replaces poiData, so every point before this element is dropped.
					level = POINTS_LEVEL;

					sgData.SITE_DATA.mapData.poiData = new PoiData();
				} else if ("point".equals(localName)) {
					level = POINT_LEVEL;

					// Coordinates are doubled unless doubled is YES, e.g. x="150" becomes 300; the
					// point is added to the list at once and filled in as its children end.
					poiPoint = new PoiData.PoiPoint();
					poiPoint.mapPoint.x = Integer.parseInt(attributes
							.getValue("x"))
							* (sgData.SITE_DATA.doubled ? 1 : 2);
					poiPoint.mapPoint.y = Integer.parseInt(attributes
							.getValue("y"))
							* (sgData.SITE_DATA.doubled ? 1 : 2);
					sgData.SITE_DATA.mapData.poiData.addPoiPoint(poiPoint);
				} else if ("album".equals(localName)) {
					level = ALBUM_LEVEL;
				} else if ("audio".equals(localName)) {
					// Sets POINT_LEVEL so audiodesc and audiourl text is accepted; it needs a
					// point already open.
					level = POINT_LEVEL;

					if (null == poiPoint.audios) {
						poiPoint.audios = new ArrayList<PoiData.PoiPoint.Audio>();
						poiPoint.playingAudioIndex = 0;
					}
					tempAudio = new PoiData.PoiPoint.Audio();
					tempAudio.name = attributes.getValue("name");
				} else if ("img".equals(localName)) {
					// Only an img inside an album switches state, so its end tag adds the text to
					// the current point's album.
					if (level == ALBUM_LEVEL) {
						level = IMG_LEVEL;
					}
				} else if ("routes".equals(localName)) {
					level = ROUTES_LEVEL;

					sgData.SITE_DATA.routeData = new RouteData();
					sgData.SITE_DATA.routeData.routes = new ArrayList<SiteData.RouteData.Route>();
				} else if ("route".equals(localName)) {
					// The route is appended to the list at once, before its description and
					// contents are read; routes must come first so the list exists.
					level = ROUTE_LEVEL;

					route = new RouteData.Route();
					route.contents = new ArrayList<RouteData.Content>();
					sgData.SITE_DATA.routeData.routes.add(route);
					route.name = attributes.getValue("name");
				} else if ("description".equals(localName)) {
					level = DESCRIPTION_LEVEL;
				} else if ("content".equals(localName)) {
					level = CONTENT_LEVEL;
				}
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);

				// Each chunk is trimmed before appending, so whitespace at chunk boundaries is
				// dropped as well as leading and trailing whitespace.
				String s = new String(ch, start, length);
				sb.append(s.trim());
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				super.endElement(uri, localName, qName);

				tag = null;

				// Requires map, points and collection to have been parsed; collects every point's
				// images in document order, before the sort below, into one site album.
				if ("site".equals(localName)) {
					sgData.SITE_DATA.ALBUM_DATA = new SiteData.SGAlbumData();
					sgData.SITE_DATA.ALBUM_DATA.name = context
							.getString(R.string.sg_album);
					sgData.SITE_DATA.ALBUM_DATA.album = new ArrayList<String>();

					int totalCount = 0;
					for (PoiData.PoiPoint poiPoint : sgData.SITE_DATA.mapData.poiData.poiPoints) {
						totalCount += poiPoint.album.size();

						for (String path : poiPoint.album) {
							sgData.SITE_DATA.ALBUM_DATA.album.add(path);
						}
					}

					// With three points holding 2, 0 and 4 images, totalCount is 6 and the
					// description is "6" followed by the sg_photos string; this item is placed
					// first.
					SiteData.CollectionData.Item item = new SiteData.CollectionData.Item();
					item.icon = "file:///android_asset/icon/list_photos.png";
					item.name = context.getString(R.string.sg_album);
					item.description = totalCount
							+ context.getString(R.string.sg_photos);
					item.url = "photos://";
					sgData.SITE_DATA.collectionData.items.add(0, item);

					for (SiteData.CollectionData.Item i : sgData.SITE_DATA.collectionData.items) {
						if (i.url.contains("trafficinfo")) {
							i.url = "traffic://" + i.url;
						} else if (i.url.contains(".html")) {
							i.url = "html://" + i.url;
						}
						
						if (TCData.USE_2X) {
							int extensionIndex = i.icon.lastIndexOf(".");
							String prefix = i.icon.substring(0, extensionIndex);
							String postfix = i.icon.substring(extensionIndex);
							i.icon = prefix + "@2x" + postfix;
						}
					}

					// Orders points by ascending map y, top of the map first; the sort runs after
					// the album is built, so album order stays document order.
					Comparator<PoiData.PoiPoint> comparator = new Comparator<PoiData.PoiPoint>() {

						@Override
						public int compare(PoiData.PoiPoint lhs, PoiData.PoiPoint rhs) {
							return lhs.mapPoint.y - rhs.mapPoint.y;
						}
					};

					Collections.sort(sgData.SITE_DATA.mapData.poiData.poiPoints,
							comparator);
					sgData.SITE_DATA.mapData.siteTypes = sgData.SITE_TYPES;

					return;
				} else if ("latitude".equals(localName)) {
					// Text goes to an anchor only when location is YES, and to traffic data only
					// while the transport state is still active; elsewhere it is ignored.
					if (level == LT_ANCHOR_LEVEL) {
						if (sgData.SITE_DATA.location)
							sgData.SITE_DATA.mapData.ltAnchor.gpsPoint.lat = Double
									.parseDouble(sb.toString());
					} else if (level == RB_ANCHOR_LEVEL) {
						if (sgData.SITE_DATA.location)
							sgData.SITE_DATA.mapData.rbAnchor.gpsPoint.lat = Double
									.parseDouble(sb.toString());
					} else if (level == TRANSPORT_ITEM_LEVEL) {
						sgData.SITE_DATA.TRAFFIC_DATA.lat = Double
								.parseDouble(sb.toString());
					}
				} else if ("longitude".equals(localName)) {
					if (level == LT_ANCHOR_LEVEL) {
						if (sgData.SITE_DATA.location)
							sgData.SITE_DATA.mapData.ltAnchor.gpsPoint.lon = Double
									.parseDouble(sb.toString());
					} else if (level == RB_ANCHOR_LEVEL) {
						if (sgData.SITE_DATA.location)
							sgData.SITE_DATA.mapData.rbAnchor.gpsPoint.lon = Double
									.parseDouble(sb.toString());
					} else if (level == TRANSPORT_ITEM_LEVEL) {
						sgData.SITE_DATA.TRAFFIC_DATA.lon = Double
								.parseDouble(sb.toString());
					}
				} else if ("anchor".equals(localName)) {
					// Returns to MAP_LEVEL so latitude or longitude after the anchor is not
					// written into it.
					level = MAP_LEVEL;
				} else if ("item".equals(localName)) {
					// The URL is SG_PATH plus the text. With an empty icon, the name is taken
					// between the last "/" and ".html": ".../intro.html" gives list_intro.png, so
					// such items need an .html URL; the item joins the list only here.
					if (level == COLLECTION_ITEM_LEVEL) {
						level = COLLECTION_LEVEL;
						item.url = sgData.SG_PATH + sb.toString();
						if (item.icon.length() == 0) {
							int extIndex = item.url.lastIndexOf(".html");
							int slashIndex = item.url.lastIndexOf("/");
							String contentType = item.url.substring(slashIndex + 1,
									extIndex);
							item.icon = "file:///android_asset/icon/list_"
									+ contentType + ".png";
						} else {
							item.icon = sgData.SG_PATH + item.icon;
						}
						sgData.SITE_DATA.collectionData.items.add(item);
					} else if (level == MORE_ITEM_LEVEL) {
						sgData.SITE_DATA.moreData.url = sgData.SG_PATH
								+ sb.toString();
					}
				} else if ("address".equals(localName)) {
					if (level == TRANSPORT_ITEM_LEVEL)
						sgData.SITE_DATA.TRAFFIC_DATA.address = sb.toString();
				} else if ("subway".equals(localName)) {
					if (level == TRANSPORT_ITEM_LEVEL)
						sgData.SITE_DATA.TRAFFIC_DATA.subway = sb.toString();
				} else if ("bus".equals(localName)) {
					if (level == TRANSPORT_ITEM_LEVEL)
						sgData.SITE_DATA.TRAFFIC_DATA.bus = sb.toString();
				} else if ("taxi".equals(localName)) {
					// Also copies the site name into the traffic data and resolves the taxi link
					// under SG_PATH.
					if (level == TRANSPORT_ITEM_LEVEL) {
						sgData.SITE_DATA.TRAFFIC_DATA.siteName = sgData.SG_NAME;
						sgData.SITE_DATA.TRAFFIC_DATA.taxi.url = sgData.SG_PATH
								+ sb.toString();
					}
				} else if ("taxidest".equals(localName)) {
					if (level == TRANSPORT_ITEM_LEVEL)
						sgData.SITE_DATA.TRAFFIC_DATA.taxi.destination = sb
								.toString();
				} else if ("taxitel".equals(localName)) {
					if (level == TRANSPORT_ITEM_LEVEL)
						sgData.SITE_DATA.TRAFFIC_DATA.taxi.telephone = sb
								.toString();
				} else if ("id".equals(localName)) {
					if (level == POINT_LEVEL) {
						poiPoint.id = Integer.parseInt(sb.toString());
					}
				} else if ("title".equals(localName)) {
					if (level == POINT_LEVEL)
						poiPoint.title = sb.toString();
				} else if ("type".equals(localName)) {
					// The first occurrence of each type adds a SiteType with its display name and
					// its saved show setting, keyed by SG_ID and type.
					if (level == POINT_LEVEL) {
						poiPoint.type = sb.toString();

						if (!contains(sb.toString())) {
							sgData.SITE_TYPES.add(new SiteType(sb.toString(),
									SGUtil.getTypeName(context, sb.toString()),
									SGSettings.getPoiShow(context, sgData.SG_ID,
											sb.toString())));
						}
					}
				} else if ("level".equals(localName)) {
					if (level == POINT_LEVEL)
						poiPoint.level = Integer.parseInt(sb.toString());
				} else if ("rating".equals(localName)) {
					if (level == POINT_LEVEL)
						poiPoint.rate = Float.parseFloat(sb.toString());
				} else if ("ratecount".equals(localName)) {
					if (level == POINT_LEVEL)
						poiPoint.rateCount = Integer.parseInt(sb.toString());
				} else if ("img".equals(localName)) {
					if (level == IMG_LEVEL) {
						poiPoint.album.add(sb.toString());
					}
				} else if ("album".equals(localName)) {
					// Returns to POINT_LEVEL so the point's remaining children, such as url and
					// audio, are accepted after its album.
					if (level == IMG_LEVEL || level == ALBUM_LEVEL)
						level = POINT_LEVEL;
				} else if ("url".equals(localName)) {
					if (level == POINT_LEVEL)
						poiPoint.url = sgData.SG_PATH + sb.toString();
				} else if ("audiodesc".equals(localName)) {
					if (level == POINT_LEVEL)
						tempAudio.description = sb.toString();
				} else if ("audiourl".equals(localName)) {
					// The first audio URL met while SGService.hasSetIsAudioSupport is false
					// decides isAudioSupport for all later parsing.
					if (level == POINT_LEVEL) {
						tempAudio.url = sgData.SG_PATH + sb.toString();

						if (!SGService.hasSetIsAudioSupport) {
							SGService.isAudioSupport = PoiAudio.isAudioSupport(
									context, tempAudio.url);
							SGService.hasSetIsAudioSupport = true;
						}
					}
				} else if ("audio".equals(localName)) {
					// Added whatever the level, using the audio created by the matching start tag.
					poiPoint.audios.add(tempAudio);
				} else if ("routes".equals(localName)) {
				} else if ("route".equals(localName)) {
				} else if ("description".equals(localName)) {
					if (level == DESCRIPTION_LEVEL)
						route.description = sb.toString();
				} else if ("content".equals(localName)) {
					// Splits on commas with no trimming: "3,7,12" becomes three strings, while "3,
					// 7" keeps the space before 7.
					if (level == CONTENT_LEVEL) {
						RouteData.Content content = new RouteData.Content();
						content.contentArray = sb.toString().split(",");
						route.contents.add(content);
					}
				}
			}

			/**
			 * Linear scan over SITE_TYPES by exact type string.
			 */
			private boolean contains(String type) {
				for (SiteType siteType : sgData.SITE_TYPES) {
					if (siteType.type.equals(type)) {
						return true;
					}
				}
				return false;
			}

			@Override
			public void endDocument() throws SAXException {
				super.endDocument();
			}
		}
	}

	public static class MoreData {
		private List<Item> moreItems;

		public static class Item {
			public String title;
			public String icon;
			public String url;
		}

		public MoreData() {
			moreItems = new ArrayList<MoreData.Item>();
		}

		public List<Item> getMoreItems() {
			return moreItems;
		}

		/**
		 * Parses a more-list document: every item's attributes are read on its start tag, icon and
		 * url are prefixed with the asset root, and the item is added at once, so no element text
		 * is used.
		 */
		public static class Handler extends DefaultHandler {
			private static final int IDLE_LEVEL = -1;
			private static final int MORE_LEVEL = 1;
			private static final int ITEM_LEVEL = MORE_LEVEL + 1;

			private String tag;
			private String characters;

			private int level;

			private MoreData moreData;

			private Item item;

			@Override
			public void startDocument() throws SAXException {
				super.startDocument();

				tag = null;
				level = IDLE_LEVEL;
			}

			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				super.startElement(uri, localName, qName, attributes);

				tag = localName;

				if ("more".equals(localName)) {
					level = MORE_LEVEL;

					moreData = new MoreData();
				} else if ("item".equals(localName)) {
					level = ITEM_LEVEL;

					item = new MoreData.Item();
					item.icon = "file:///android_asset/"
							+ attributes.getValue("icon");
					item.title = attributes.getValue("title");
					item.url = "file:///android_asset/"
							+ attributes.getValue("url");
					if (TCData.USE_2X) {
						int extensionIndex = item.icon.lastIndexOf(".");
						String prefix = item.icon.substring(0, extensionIndex);
						String postfix = item.icon.substring(extensionIndex);
						item.icon = prefix + "@2x" + postfix;
					}
					moreData.moreItems.add(item);
				}
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);

				String s = new String(ch, start, length);
				if (s.trim().length() > 0)
					characters = s;
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				super.endElement(uri, localName, qName);

				tag = null;

				if ("more".equals(localName)) {
					level = MORE_LEVEL;
				} else if ("item".equals(localName)) {
					level = ITEM_LEVEL;
				}
			}

			@Override
			public void endDocument() throws SAXException {
				super.endDocument();
			}

			/**
			 * Null until a more element has been seen; an item before it cannot be added.
			 */
			public MoreData getMoreData() {
				return moreData;
			}
		}
	}

	/**
	 * A point type found in content.xml: its key, display name and initial checked state, taken
	 * from SGSettings.getPoiShow.
	 */
	public static class SiteType {
		String type;
		String name;
		boolean isCheck;

		public SiteType(String type, String name, boolean isCheck) {
			super();
			this.type = type;
			this.name = name;
			this.isCheck = isCheck;
		}

	}
}
