/* Stand-in for the Baidu map SDK's MKSearch: answers from the places table (stubs/resources/baidu_places.tsv), later, on the main looper. */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKSearch {
	// 未找到结果
	private static final int NOT_FOUND = 100;
	private final Handler main = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
	}

	// 直线路线既最快也最短，策略不改变结果
	public void setDrivingPolicy(int policy) {
	}

	public int poiSearchInCity(String city, String key) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (Place p : Place.ALL) {
			if (p.inCity(city) && p.matches(key)) {
				found.add(p.info());
			}
		}
		return poiResult(found);
	}

	public int poiSearchNearBy(String key, GeoPoint center, int radius) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (Place p : Place.ALL) {
			if (p.matches(key) && DistanceUtil.getDistance(center, p.pt) <= radius) {
				found.add(p.info());
			}
		}
		return poiResult(found);
	}

	private int poiResult(final ArrayList<MKPoiInfo> found) {
		return answer(new Runnable() {
			public void run() {
				listener.onGetPoiResult(found.isEmpty() ? null : new MKPoiResult(found), 0, found.isEmpty() ? NOT_FOUND : 0);
			}
		});
	}

	public int suggestionSearch(String key) {
		final ArrayList<MKSuggestionInfo> names = new ArrayList<MKSuggestionInfo>();
		for (Place p : Place.ALL) {
			if (p.name.contains(key)) {
				names.add(new MKSuggestionInfo(p.name));
			}
		}
		return answer(new Runnable() {
			public void run() {
				listener.onGetSuggestionResult(names.isEmpty() ? null : new MKSuggestionResult(names), names.isEmpty() ? NOT_FOUND : 0);
			}
		});
	}

	// 只有带餐饮详情的地点有详情
	public int poiDetailSearch(String uid) {
		boolean has = false;
		for (Place p : Place.ALL) {
			has |= p.uid.equals(uid) && p.cater;
		}
		final int error = has ? 0 : NOT_FOUND;
		return answer(new Runnable() {
			public void run() {
				listener.onGetPoiDetailSearchResult(0, error);
			}
		});
	}

	public int geocode(String address, String city) {
		for (Place p : Place.ALL) {
			if (p.inCity(city) && (p.addr.contains(address) || p.name.contains(address))) {
				return addrResult(new MKAddrInfo(p.addr, p.pt));
			}
		}
		return addrResult(null);
	}

	// 取最近地点的地址
	public int reverseGeocode(GeoPoint point) {
		Place near = null;
		for (Place p : Place.ALL) {
			if (near == null || DistanceUtil.getDistance(point, p.pt) < DistanceUtil.getDistance(point, near.pt)) {
				near = p;
			}
		}
		return addrResult(new MKAddrInfo(near.addr, point));
	}

	private int addrResult(final MKAddrInfo info) {
		return answer(new Runnable() {
			public void run() {
				listener.onGetAddrResult(info, info == null ? NOT_FOUND : 0);
			}
		});
	}

	// 一个方案一条路线：起点到终点的直线
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKRoute route = new MKRoute((int) Math.round(DistanceUtil.getDistance(start.pt, end.pt)));
		return answer(new Runnable() {
			public void run() {
				listener.onGetDrivingRouteResult(new MKDrivingRouteResult(new MKRoutePlan(route)), 0);
			}
		});
	}

	/**
	 * Always returns 0 and answers on a later turn of the main looper, even when nothing matched;
	 * the Baidu MKSearch returns -1 when it cannot send a request.
	 */
	private int answer(Runnable r) {
		main.post(r);
		return 0;
	}
}
