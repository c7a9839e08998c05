/* Stand-in for the Baidu map SDK's MKRoute: one route, of which the app reads the length. */
package com.baidu.mapapi.search;

public class MKRoute {
	private final int distance;

	MKRoute(int distance) {
		this.distance = distance;
	}

	// 米
	public int getDistance() {
		return distance;
	}
}
