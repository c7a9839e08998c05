/*
 * Builds a map overlay of markers for the Baidu map SDK. Each constructor fills list and then
 * calls populate(), and the base class reads the items through size() and createItem(i). Tapping a
 * marker shows that item's snippet in a short toast.
 */
package com.dravadex.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dravadex.main.YltxApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的覆盖物类
 */
public class MyOverlay extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> list = new ArrayList<OverlayItem>();
	Context context;

	/**
	 * marker设置
	 */
	public MyOverlay(Drawable defaultMarker, Context context) {
		super(defaultMarker);
		this.context = context;

		// GeoPoint takes degrees times 1E6, so this point is latitude 39.9022 and longitude
		// 116.3922.
		GeoPoint p2 = new GeoPoint(39902200, 116392200);
		list.add(new OverlayItem(p2, "point2", "车友位置"));

		// Must come after the items are added, because populate reads them through size() and
		// createItem.
		populate();
	}

	/**
	 * 多个marker设置
	 */
	public MyOverlay(Drawable defaultMarker, Context context,
			List<GeoPoint> points) {
		super(defaultMarker);
		this.context = context;
		int size = points.size();
		for (int i = 0; i < size; i++) {
			// Item i gets title "point"+i and snippet "p"+i, so the third point shows "p2" when
			// tapped.
			list.add(new OverlayItem(points.get(i), "point" + i, "p" + i));
		}
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return list.get(i);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	protected boolean onTap(int i) {

		YltxApplication yltx = YltxApplication.getInstance();
		Toast.makeText(yltx, list.get(i).getSnippet(), Toast.LENGTH_SHORT)
				.show();

		return true;
	}

}
