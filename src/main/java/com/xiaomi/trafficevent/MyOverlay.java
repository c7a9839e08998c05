/*
 * Itemized overlay whose items live in the public myGeoList; createItem and size read that list,
 * so addItem and removeItem call populate after each change to keep the overlay in step. The
 * constructor builds a popup on TrafficEventActivity's static map view and stores it in a static
 * field, so that view must exist first, and each new overlay replaces the popup shared by all
 * instances. Tapping an item toasts its title; tapping the map hides the popup.
 */
package com.xiaomi.trafficevent;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dravadex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮在地图上的气泡ItemizedOverlay
 */
class MyOverlay extends ItemizedOverlay<OverlayItem> {

	public List<OverlayItem> myGeoList = new ArrayList<OverlayItem>();
	private Context mContext = null;
	
	static PopupOverlay pop = null;

	public MyOverlay(Drawable marker, Context context) {
		super(marker);
		mContext = context;
		// Reads the activity's static map view, so the overlay can only be built after the
		// activity has found that view.
		pop = new PopupOverlay(TrafficEventActivity.traEventMapView,new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				Log.d("test  ","clickpop");
			}
		});
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return myGeoList.get(i);
	}

	@Override
	public int size() {
		return myGeoList.size();
	}

	@Override
	protected boolean onTap(int index) {
		
		Drawable marker=mContext.getResources().getDrawable(R.drawable.pop);
		BitmapDrawable bd=(BitmapDrawable)marker;
		bd.getBitmap();
		
		Toast.makeText(mContext, myGeoList.get(index).getTitle(), Toast.LENGTH_SHORT).show();
		super.onTap(index);
		return false;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		if (pop != null) {
			pop.hidePop();
		}
		super.onTap(pt, mapView);
		return false;
	}

	public void addItem(OverlayItem item) {
		myGeoList.add(item);
		populate();
	}

	/**
	 * An index outside 0..size()-1 throws IndexOutOfBoundsException from the list before populate
	 * runs.
	 */
	public void removeItem(int position) {
		myGeoList.remove(position);
		populate();
	}

}
