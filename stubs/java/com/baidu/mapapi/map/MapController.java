/* Stand-in for the Baidu map SDK's MapController: moves and zooms a MapView (no animation), turns map-POI clicks on or off. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setCenter(GeoPoint point) {
		map.moveTo(point, map.zoom);
	}

	public void animateTo(GeoPoint point) {
		map.moveTo(point, map.zoom);
	}

	public void setZoom(int zoom) {
		map.moveTo(map.center, zoom);
	}

	public void zoomOut() {
		map.moveTo(map.center, map.zoom - 1);
	}

	public void enableClick(boolean click) {
		map.clickable = click;
	}
}
