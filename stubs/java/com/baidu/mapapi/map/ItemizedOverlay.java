/* Stand-in for the Baidu map SDK's ItemizedOverlay: markers from createItem/size, a tap on one goes to onTap(int). */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract T createItem(int i);

	public abstract int size();

	// 重新读取size()与createItem()
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	// 标记的底边中点在其点上；点在标记（加容差）内即为点中，上层（后加入的）优先
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Projection pr = mapView.getProjection();
		Point tap = pr.toPixels(point, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			Drawable m = items.get(i).marker != null ? items.get(i).marker : defaultMarker;
			int w = m == null ? 0 : Math.max(0, m.getIntrinsicWidth() / 2), h = m == null ? 0 : Math.max(0, m.getIntrinsicHeight());
			Point p = pr.toPixels(items.get(i).getPoint(), null);
			if (Math.abs(tap.x - p.x) <= w + SLOP && tap.y <= p.y + SLOP && tap.y >= p.y - h - SLOP) {
				return onTap(i);
			}
		}
		return false;
	}
}
