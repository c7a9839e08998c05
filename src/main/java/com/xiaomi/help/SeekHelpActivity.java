/*
 * Shows a map of help requests. onCreate sets up the map and buttons, then fetches the request
 * list synchronously through HttpUtil and jsonPaserTools and turns each entry into an OverlayItem
 * in listGeo before calling showAllItem. The map view is static so MyOverlay can reach it. The
 * refresh button clears every overlay and rebuilds them from the same listGeo without fetching
 * again. The lifecycle callbacks forward to the map view.
 */
package com.xiaomi.help;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.sydenex.userlocate.HttpUtil;
import com.xiaomi.tools.jsonPaserTools;
import com.dravadex.R;
import com.dravadex.entity.HelpInfo;
import com.dravadex.main.YltxApplication;
import com.dravadex.tools.MyLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SeekHelpActivity extends Activity {
	/**
	 * MapView 是地图主控件
	 */
	static MapView helpInfoMapView = null;
	/**
	 * 用MapController完成地图控制
	 */
	private MapController mapController = null;
	/**
	 * MKMapViewListener 用于处理地图事件回调
	 */
	public MKMapViewListener mMapListener = null;
	
	/**
	 * Scales degrees to the integer microdegrees GeoPoint takes: 39.915 × 1000000 = 39915000; the
	 * int cast drops any further fraction.
	 */
	public static final int OneMillion = 1000000;
	private List<HelpInfo> listHelpInfo = null;
	/**
	 * Filled once in onCreate and reused by every showAllItem call.
	 */
	public List<OverlayItem> listGeo = new ArrayList<OverlayItem>(); 
	/**
	 * Index 0 holds the marker that every help item uses.
	 */
	public List<Drawable> res = new ArrayList<Drawable>();
	Button updateButton = null;
	Button helpButton = null;
	
    private String urlPath = "servlet/HelpServlet";  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpinfo_rsm);
		
		helpInfoMapView = (MapView) findViewById(R.id.helpMapView);
		mapController = helpInfoMapView.getController();
		helpInfoMapView.setLongClickable(true);
		helpInfoMapView.setTraffic(true);
		mapController.setZoom(13);
		mapController.enableClick(true);
		
		updateButton = (Button) findViewById(R.id.button_helpUpdate);
		View.OnClickListener updateClickListener = new View.OnClickListener(){
			public void onClick(View v) {
				// Redraws the existing items; it does not query the server again.
				updateClick();
			}
		};
		updateButton.setOnClickListener(updateClickListener);
		
		helpButton = (Button) findViewById(R.id.button_help);
		View.OnClickListener seekHelpClickListener = new View.OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(SeekHelpActivity.this, IWantHelpActivity.class);
				startActivity(intent);
				// finish makes the two screens swap instead of stacking.
				finish();
			}
		};
		helpButton.setOnClickListener(seekHelpClickListener);
		/**
		 * 监听图
		 */
		mMapListener = new MKMapViewListener() {

			public void onMapMoveFinish() {

			}

			public void onClickMapPoi(MapPoi mapPoiInfo) {
				String title = "";
				// The POI argument is checked for null before its text is read.
				if (mapPoiInfo != null) {
					title = mapPoiInfo.strText;
					Toast.makeText(SeekHelpActivity.this,title, Toast.LENGTH_SHORT).show();
				}
			}

			public void onGetCurrentMap(Bitmap arg0) {
				
			}
			public void onMapAnimationFinish() {
				
			}

		};
		helpInfoMapView.regMapViewListener(YltxApplication.getInstance().mapManager, mMapListener);
		 // This must come before the loop, which reads res.get(0) for each item.
		 res.add(this.getResources().getDrawable(R.drawable.cautious));
		// The parser catches its own failures, including a null reply, so a failed fetch yields an
		// empty list and the loop adds nothing.
		listHelpInfo = getListHelpInfo(urlPath);
		for(int i = 0; i < listHelpInfo.size(); i++){
    		HelpInfo h = listHelpInfo.get(i);
			int lat = (int)(h.getLatitude() * OneMillion);
			int lon = (int)(h.getLongitude() * OneMillion);
       	 	// The request text serves as both title and snippet; the title is what MyOverlay
       	 	// toasts on tap.
       	 	OverlayItem geo = new OverlayItem(new GeoPoint(lat, lon),h.getHelpInfo(), h.getHelpInfo());
       	 	// This per-item marker replaces the default marker that MyOverlay receives.
       	 	geo.setMarker(res.get(0));
       	 	listGeo.add(geo);
    	}
		showAllItem();
		
	}

	/**
	 * Posts with no form data and parses the "helpinfos" array from the reply; the parameter
	 * shadows the field of the same name.
	 */
	private List<HelpInfo> getListHelpInfo(String urlPath) {
		List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
		String jsonString = HttpUtil.sendPost(urlPath, null);
		return jsonPaserTools.getListHelpInfo("helpinfos", jsonString);
	}

	/**
	 * 显示所有信息
	 */
	public void showAllItem(){
		// Built fresh on each call from the current MyLocation values, so a refresh also moves the
		// user's own marker.
		MyLocationOverlay myLocationOverlay = new MyLocationOverlay(helpInfoMapView);
		LocationData  locData = new LocationData();
		locData.latitude = MyLocation.getMyLatitude();
		locData.longitude = MyLocation.getMyLongitude();
		myLocationOverlay.setData(locData);
		helpInfoMapView.getOverlays().add(myLocationOverlay);
		
		Drawable maker = getResources().getDrawable(R.drawable.icon_marka);
		// A new MyOverlay also rebuilds the shared static popup.
		MyOverlay myOverlay = new MyOverlay(maker, this);
		for(OverlayItem item : listGeo){
			myOverlay.addItem(item);
		}
		helpInfoMapView.getOverlays().add(myOverlay);
		// The map is centred on the user, using the same microdegree scaling as the items.
		helpInfoMapView.getController().setCenter(new GeoPoint((int)(locData.latitude*OneMillion),(int)(locData.longitude*OneMillion)));
		helpInfoMapView.refresh();
	}
	/**
	 * 移除所有事件信息
	 */
	public void removeAllItem(){
		// Clearing removes both the location overlay and the item overlay, which showAllItem then
		// adds again.
		helpInfoMapView.getOverlays().clear();
		helpInfoMapView.refresh();
	}
	
	public void updateClick(){
		// Removing first keeps overlays from piling up: calling showAllItem alone would add a
		// second copy of each.
		removeAllItem();
		showAllItem();
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	/**
	 * 生命周期管理
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Each lifecycle callback is passed on so the map view can pause, resume, save and restore
		// along with the activity.
		helpInfoMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		helpInfoMapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		helpInfoMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view is released after super.onDestroy; it is not used after this.
		helpInfoMapView.destroy();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		helpInfoMapView.onRestoreInstanceState(savedInstanceState);
	}
}
