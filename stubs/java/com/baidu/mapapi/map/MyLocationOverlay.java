/* Stand-in for the Baidu map SDK's MyLocationOverlay: my position on the map; a tap on it goes to dispatchTap(). */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public LocationData getMyLocation() {
		return data;
	}

	// 替身不画罗盘
	public void enableCompass() {
	}

	protected boolean dispatchTap() {
		return true;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point me = mapView.getProjection().toPixels(new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6)), null);
		Point tap = mapView.getProjection().toPixels(point, null);
		return Math.hypot(me.x - tap.x, me.y - tap.y) <= SLOP && dispatchTap();
	}
}
