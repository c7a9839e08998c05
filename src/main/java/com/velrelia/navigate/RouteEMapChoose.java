/*
 * Shows a map centred on the current location at zoom 15, where a quick tap places a popup;
 * tapping the popup stores that point as the route end and closes the screen. MapTouchListener
 * times each press and, on release, converts the touched pixel into a GeoPoint held in endPoint.
 * The popup click then copies it into RouteSearchActivity.end.
 */
package com.velrelia.navigate;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dravadex.R;
import com.dravadex.main.YltxApplication;
import com.dravadex.tools.MyLocation;

public class RouteEMapChoose extends Activity {
	MapView mapView;
	MapController mapController;
	/**
	 * Filled by a short tap before the popup becomes visible, so the popup can only be clicked
	 * once it holds a point.
	 */
	GeoPoint endPoint;

	private View ePop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routeendmap);
		mapView = (MapView) findViewById(R.id.endmapView);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		// Degrees are scaled by 1e6 and truncated, so 39.9 becomes 39900000.
		GeoPoint center = new GeoPoint((int) (MyLocation.getMyLatitude() * 1e6), (int) (MyLocation.getMyLongitude() * 1e6));
		mapController.enableClick(true);   //设置是否响应单击
		mapController.setCenter(center);
		mapController.setZoom(15);
		
		mapView.regMapViewListener(YltxApplication.getInstance().mapManager,null);
		mapView.setOnTouchListener(new MapTouchListener());
		
		ePop = ((LayoutInflater)
				this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.overlay_emap, null);

		MapView.LayoutParams lp = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER);
		mapView.addView(ePop, lp);
		// Added to the map at once but kept hidden until the first tap positions it.
		ePop.setVisibility(View.GONE);
		
		/**
		 * 地图弹出窗体
		 */
		ePop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RouteSearchActivity.end.pt = endPoint;
				finish();
			}
		});
	}

	class MapTouchListener implements View.OnTouchListener{
		/**
		 * Time of the last ACTION_DOWN in milliseconds.
		 */
		private long time=0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {          // 监听单击事件
				 case MotionEvent.ACTION_DOWN:
					 time=System.currentTimeMillis();
					 break;
				 case MotionEvent.ACTION_UP:
					 // Only the elapsed time is checked, so any press under 1000 ms moves the
					 // popup, a short drag included.
					 if(System.currentTimeMillis()-time<1000){  //如果是短时间之内
						 endPoint=mapView.getProjection().fromPixels((int) event.getX(), (int)event.getY());
			    		 MapView.LayoutParams lp = (MapView.LayoutParams) ePop.getLayoutParams();
						 lp.point = endPoint;       //在点击位置弹出
						 mapView.updateViewLayout(ePop, lp);
						 ePop.setVisibility(View.VISIBLE);
			    	} 
					break;
			}
			return false;    //放行该事件
		}
	}
	
	@Override
	protected void onDestroy() {
		 mapView.destroy();
		 super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pause, resume and destroy are passed to the MapView before the base class handles them.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	
}
