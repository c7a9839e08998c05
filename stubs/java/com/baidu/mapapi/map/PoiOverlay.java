/* Stand-in for the Baidu map SDK's PoiOverlay: POI search results as markers; a tap on one goes to onTap(int). */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;

public class PoiOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
		super(null);
	}

	public void setData(ArrayList<MKPoiInfo> pois) {
		this.pois = pois;
		populate();
	}

	public MKPoiInfo getPoi(int i) {
		return pois.get(i);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return new OverlayItem(pois.get(i).pt, pois.get(i).name, "");
	}

	@Override
	public int size() {
		return pois.size();
	}
}
