/* Stand-in for the Baidu map SDK's Overlay: a layer of a MapView that may take taps. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {
	// 点击容差，像素
	static final int SLOP = 10;

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
