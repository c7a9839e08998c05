/* Stand-in for the Baidu map SDK's MapView: a renderer-less map (centre, zoom, overlays, children pinned to points) for running the app under Robolectric. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.Place;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	boolean clickable;
	private MKMapViewListener listener;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private float downX, downY;
	private long downTime;

	// 以中心点为原点的线性投影：18级约1米一像素，每缩小一级加倍
	private final Projection projection = new Projection() {
		public GeoPoint fromPixels(int x, int y) {
			double s = e6PerPixel();
			return new GeoPoint(center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) * s),
					center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) * s));
		}

		public Point toPixels(GeoPoint p, Point out) {
			Point r = out == null ? new Point() : out;
			double s = e6PerPixel();
			r.set(getWidth() / 2 + (int) Math.round((p.getLongitudeE6() - center.getLongitudeE6()) / s),
					getHeight() / 2 - (int) Math.round((p.getLatitudeE6() - center.getLatitudeE6()) / s));
			return r;
		}
	};

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private double e6PerPixel() {
		return Math.pow(2, 18 - zoom) * 1e6 / 111319.49;
	}

	void moveTo(GeoPoint c, int z) {
		center = c;
		zoom = Math.max(3, Math.min(19, z));
		requestLayout();
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	// 以下仅关乎绘制，替身不绘制地图
	public void setBuiltInZoomControls(boolean on) {
	}

	public void displayZoomControls(boolean on) {
	}

	public void setTraffic(boolean on) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	public void onSaveInstanceState(Bundle state) {
		state.putIntArray("baidu.map", new int[] { center.getLatitudeE6(), center.getLongitudeE6(), zoom });
	}

	public void onRestoreInstanceState(Bundle state) {
		int[] m = state.getIntArray("baidu.map");
		if (m != null) {
			moveTo(new GeoPoint(m[0], m[1]), m[2]);
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		measureChildren(widthSpec, heightSpec);
	}

	// 子视图的底边中点落在其point上（BOTTOM_CENTER）
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c.getVisibility() != GONE) {
				Point p = projection.toPixels(((LayoutParams) c.getLayoutParams()).point, null);
				int w = c.getMeasuredWidth();
				c.layout(p.x - w / 2, p.y - c.getMeasuredHeight(), p.x + w - w / 2, p.y);
			}
		}
	}

	// 按下后未拖动、未到长按时间即抬起为单击；计时与应用自己的触屏监听同用System.currentTimeMillis
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
			downY = e.getY();
			downTime = System.currentTimeMillis();
		} else if (e.getAction() == MotionEvent.ACTION_UP
				&& System.currentTimeMillis() - downTime < ViewConfiguration.getLongPressTimeout()
				&& Math.hypot(e.getX() - downX, e.getY() - downY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			tap((int) e.getX(), (int) e.getY());
		}
		return true;
	}

	// 单击先交给覆盖物（上层优先），无人处理时再看点下是否有地图上的地点
	private void tap(int x, int y) {
		GeoPoint pt = projection.fromPixels(x, y);
		List<Overlay> top = new ArrayList<Overlay>(overlays);
		for (int i = top.size() - 1; i >= 0; i--) {
			if (top.get(i).onTap(pt, this)) {
				return;
			}
		}
		if (clickable && listener != null) {
			for (Place p : Place.ALL) {
				Point q = projection.toPixels(p.pt, null);
				if (Math.hypot(q.x - x, q.y - y) <= Overlay.SLOP) {
					MapPoi poi = new MapPoi();
					poi.strText = p.name;
					poi.geoPt = p.pt;
					listener.onClickMapPoi(poi);
					return;
				}
			}
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		public GeoPoint point;

		// 只用到BOTTOM_CENTER一种对齐
		public LayoutParams(int width, int height, GeoPoint point, int align) {
			super(width, height);
			this.point = point;
		}
	}
}
