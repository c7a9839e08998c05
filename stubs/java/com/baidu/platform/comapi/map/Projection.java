/* Stand-in for the Baidu map SDK's Projection: screen pixels of a MapView to map points and back. */
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface Projection {
	GeoPoint fromPixels(int x, int y);

	Point toPixels(GeoPoint point, Point out);
}
