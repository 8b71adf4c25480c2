// STAND-IN for the Baidu map SDK 1.x (com.baidu.mapapi), which is not available: only the members
// the app calls. The map renderer and the route-search server are not rebuilt.
package com.baidu.mapapi;

/**
 * Never produced by the stand-in: the app makes no address or POI search.
 */
public class MKPoiResult {
}
