/* Stand-in for the Baidu map SDK's MKAddrInfo: an address and its point (geocode and reverse geocode). */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	public String strAddr;
	public GeoPoint geoPt;

	MKAddrInfo(String strAddr, GeoPoint geoPt) {
		this.strAddr = strAddr;
		this.geoPt = geoPt;
	}
}
