/*
 * A map overlay of search results. A tap on a place flagged with catering details starts a detail
 * search for it, and every tap then goes on to the base overlay's handling.
 */
package com.velrelia.navigate;

import android.app.Activity;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKSearch;

public class MyPoiOverlay extends PoiOverlay {
    MKSearch mySearch;
	public MyPoiOverlay(Activity activity, MapView mapView,MKSearch mkSearch) {
		super(activity, mapView);
		mySearch = mkSearch;
	}

	@Override
	protected boolean onTap(int i) {
		MKPoiInfo poi = getPoi(i);
		if (poi.hasCaterDetails) {
			mySearch.poiDetailSearch(poi.uid);
		}
		return super.onTap(i);
	}
}
