/* Stand-in for the Baidu location SDK's LocationClientOption: what LocationClient asks of Android's location service. */
package com.baidu.location;

public class LocationClientOption {
	public static final int GpsFirst = 1;
	boolean openGps;
	String addrType = "";
	int scanSpan;

	public LocationClientOption() {
	}

	public LocationClientOption(LocationClientOption o) {
		openGps = o.openGps;
		addrType = o.addrType;
		scanSpan = o.scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** "all" asks for the city and street of each fix */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/** ms between fixes */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	// Android gives plain WGS84 fixes from its own providers: these have nothing to choose
	public void setCoorType(String coorType) {
	}

	/**
	 * These setters store nothing here, unlike the Baidu option, so the client ignores them.
	 */
	public void disableCache(boolean disable) {
	}

	public void setPriority(int priority) {
	}

	public void setPoiNumber(int number) {
	}

	public void setPoiDistance(float distance) {
	}

	public void setPoiExtraInfo(boolean extraInfo) {
	}
}
