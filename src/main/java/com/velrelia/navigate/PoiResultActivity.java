/*
 * Runs one place search when opened and lists the results, each with its distance from the
 * position held by MyLocation. initInfo reads the keyword, radius and mode from the Intent, and
 * the position and city from MyLocation. onCreate then sends either a city-wide search or a nearby
 * search. The listener fills the list when the result arrives, and each row computes its distance
 * from the stored position.
 */
package com.velrelia.navigate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dravadex.R;
import com.dravadex.main.YltxApplication;
import com.dravadex.tools.MyLocation;

import java.util.List;

public class PoiResultActivity extends Activity {
	MKSearch mySearch;
	ListView poiResultList;
	GeoPoint myPoint = null;
	int radiusValue = 0;
	String city = "";
	String strPoi = "";
	int flag = 0;
	ContentAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poiresultyd);
		// initInfo must run before the search is sent, because the search reads flag, city,
		// strPoi, myPoint and radiusValue.
		initInfo();
		mySearch = new MKSearch();
		YltxApplication myApp = YltxApplication.getInstance();
		myApp.addActivity(this);
		mySearch.init(myApp.mapManager, new MySearchListener());
		// flag为0时在当前城市内检索，否则以当前位置为中心进行附近检索
		if (flag == 0) {
			mySearch.poiSearchInCity(city, strPoi);
		} else {
			mySearch.poiSearchNearBy(strPoi, myPoint, radiusValue);
		}
		poiResultList = (ListView) findViewById(R.id.poiResultList);
	}

	/**
	 * 初始化信息
	 * 
	 */
	private void initInfo() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// A missing radiusValue or flag reads as 0, so an Intent that carries only strPoi produces
		// a city search.
		radiusValue = bundle.getInt("radiusValue");
		// MyLocation gives degrees and GeoPoint takes integers in millionths of a degree, so
		// 39.915 becomes 39915000. The cast drops any further decimals.
		myPoint = new GeoPoint((int) (MyLocation.getMyLatitude() * 1e6),
				(int) (MyLocation.getMyLongitude() * 1e6));
		city = MyLocation.getMyCity();
		strPoi = bundle.getString("strPoi");
		flag = bundle.getInt("flag");
	}

	/**
	 * 计算当前位置距离指定点的距离
	 */
	public double getDistance(GeoPoint centerPoi) {
		// Measures from the given point to myPoint. The adapter shows the value with a 米 suffix.
		return DistanceUtil.getDistance(centerPoi, myPoint);
	}

	class ContentAdapter extends ArrayAdapter<MKPoiInfo> {
		private List<MKPoiInfo> items;

		/**
		 * The adapter is created with 0 as the layout id, since getView inflates R.layout.content
		 * itself.
		 */
		public ContentAdapter(Context context, int textViewResourceId,
				List<MKPoiInfo> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater li = (LayoutInflater) PoiResultActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(R.layout.content, null);
			}
			MKPoiInfo con = items.get(position);
			if (con != null) {
				TextView tv1 = (TextView) v.findViewById(R.id.poiName);
				TextView tv2 = (TextView) v.findViewById(R.id.poiDistance);
				tv1.setText(con.name);
				// The distance is printed as a raw double with no rounding, for example
				// 1234.5678米.
				tv2.setText(getDistance(con.pt) + "米");
			}
			return v;
		}
	}

	// 搜索结果监听器
	class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int error) {
			// Only failures are reported. A successful detail result changes nothing here.
			if (error != 0) {
				Toast.makeText(PoiResultActivity.this, "无相关信息",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			// 未找到结果
			if (error == 100) {
				// Error 100 gets its own message. Other nonzero codes, or a null result, fall
				// through to the generic message.
				Toast.makeText(PoiResultActivity.this, "抱歉，未找到结果",
						Toast.LENGTH_LONG).show();
			}
			// 找到到结果
			else if (error == 0 && res != null) {
				// Each result replaces the adapter with a new one built over that result's own
				// list of places.
				adapter = new ContentAdapter(PoiResultActivity.this, 0, res.getAllPoi());
				poiResultList.setAdapter(adapter);
				Toast.makeText(PoiResultActivity.this,
						"共找到" + res.getNumPois() + "个结果,单击图标查看详细信息",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(PoiResultActivity.this, "搜索出错啦..", Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}
	}

}
