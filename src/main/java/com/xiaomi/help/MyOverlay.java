/*
 * Itemized map overlay whose items all come from myGeoList; size and createItem read that list, so
 * populate must run after every change for the overlay to see it. The constructor builds a static
 * popup on SeekHelpActivity.helpInfoMapView, so that view must be assigned first. Tapping a marker
 * toasts its title, and tapping the map hides the popup.
 */
package com.xiaomi.help;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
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

class MyOverlay extends ItemizedOverlay<OverlayItem>{
	/**
	 * Positions in this list are the indexes the overlay passes to createItem and onTap(int).
	 */
	public List<OverlayItem> myGeoList = new ArrayList<OverlayItem>();  
	private Context mContext = null;
	/**
	 * 点击弹出窗口
	 */
	static PopupOverlay pop = null;
	public MyOverlay(Drawable marker, Context context) {
		super(marker);
		mContext = context;
		// The popup is static, so each new instance replaces the one built by the previous
		// instance.
		pop = new PopupOverlay(SeekHelpActivity.helpInfoMapView, new PopupClickListener() {
				
			public void onClickedPopup(int arg0) {
				Log.d("test  ", "clickpop");
			}
			
		});
		
		// Called on the still-empty list so the overlay starts with zero items.
		populate(); 
	}
	protected OverlayItem createItem(int i) {
		return myGeoList.get(i); 
	}
	public int size() {
		return myGeoList.size(); 
	}
	protected boolean onTap(int index){
		Resources resources;
		resources = mContext.getResources();
		Drawable marker = resources.getDrawable(R.drawable.pop);
		BitmapDrawable	bd = (BitmapDrawable)marker;
		Bitmap bitmap = bd.getBitmap();
		// The index refers to myGeoList, because createItem reads items from the same list.
		Toast.makeText(mContext, myGeoList.get(index).getTitle(), Toast.LENGTH_SHORT).show();  
		super.onTap(index); 
		
		return false;
	}
	
	
	public boolean onTap(GeoPoint pt, MapView mapView){  
		// The check guards the case where the static popup has not been built yet.
		if(pop != null){
			pop.hidePop();
		}
		super.onTap(pt, mapView); 
		return false; 
	}  
	
	public void addItem(OverlayItem overlay){
		myGeoList.add(overlay);
		populate();
		
	}
	
	/**
	 * ArrayList.remove throws IndexOutOfBoundsException for an index outside the list; populate
	 * runs only after a successful removal.
	 */
	public void removeItem(int index){
		myGeoList.remove(index);
		populate();
	}
}
