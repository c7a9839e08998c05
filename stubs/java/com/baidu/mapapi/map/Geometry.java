/* Stand-in for the Baidu map SDK's Geometry: the shape of a Graphic (point, polyline or circle). */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
	GeoPoint[] points;
	// 点的像素大小或圆的半径（米）
	int size;

	public void setPoint(GeoPoint point, int size) {
		points = new GeoPoint[] { point };
		this.size = size;
	}

	public void setPolyLine(GeoPoint[] points) {
		this.points = points;
	}

	public void setCircle(GeoPoint center, int radius) {
		points = new GeoPoint[] { center };
		size = radius;
	}
}
