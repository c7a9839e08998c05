/*
 * Lets the user pick a point-of-interest category or speak a query, then sends a nearby or
 * city-wide POI search and closes. onCreate wires up the category list, radius spinner, voice
 * button and search button. The spinner only stores its position, which the search button turns
 * into a radius in metres. The search result arrives in MySearchListener, which draws markers and
 * a radius circle on MainActivity's shared map view rather than on this screen. A voice reply
 * comes back through onActivityResult and is handed to VoiceChooseActivity.
 */
package com.velrelia.navigate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dravadex.R;
import com.dravadex.main.MainActivity;
import com.dravadex.main.YltxApplication;
import com.dravadex.tools.MyLocation;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchActivity extends Activity {

	/**
	 * Static, so other classes can read or fill the query field without holding this activity.
	 */
	public static EditText poi;
	Button poiSearch;
	ImageButton voiceSearch;
	ListView suggestionList;
	Spinner radius;
	MKSearch mySearch = null;
	/**
	 * Spinner position of the radius choice, read only when the search button is pressed; it stays
	 * 0 until the user picks.
	 */
	int positionId = 0;
	Geometry geometry = null;
	Symbol symbol = null;
	Graphic graphic = null;
	GraphicsOverlay graphicOverlay = null;
	/**
	 * Set from the current location on each search press and reused by onGetPoiResult as the
	 * centre of the drawn circle.
	 */
	GeoPoint poiCenter = null;
	/**
	 * Search radius in metres, where 0 means search the whole city; onGetPoiResult adds 200 to it
	 * before drawing.
	 */
	int radiusValue = 500;
	private static final int REQUEST_CODE = 1;
	ContentAdapter adapter=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poisearchyd);

		poi = (EditText) findViewById(R.id.poi);
		poiSearch = (Button) findViewById(R.id.poiSearch);
		voiceSearch = (ImageButton) findViewById(R.id.voiceSearch);
		suggestionList = (ListView) findViewById(R.id.suggestionList);
		
		// Builds adapter, which has to exist before it is attached below.
		setListView();
		
		if (adapter.getCount()!=0&&adapter!=null) {
			suggestionList.setAdapter(adapter);
		}else{
			Toast.makeText(this, "列表未能初始化...", Toast.LENGTH_SHORT).show();
		}
		
		radius = (Spinner) findViewById(R.id.radius);
		voiceSupport();

		mySearch = new MKSearch();
		YltxApplication yltx = YltxApplication.getInstance();
		yltx.addActivity(this);
		// The listener is registered with the application's map manager, so every result of
		// mySearch arrives in MySearchListener.
		mySearch.init(yltx.mapManager, new MySearchListener());// poi搜索
		poi.setFocusable(true);

		radius.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { // 设置选择半径大小

					@Override
					public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
						positionId = position;
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		poiSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Degrees are scaled by 1e6 and truncated to int, so a latitude of 39.9151234
				// becomes 39915123.
				poiCenter = new GeoPoint((int) (MyLocation.getMyLatitude() * 1e6), (int) (MyLocation.getMyLongitude() * 1e6));
				String strPoi = poi.getText().toString();

				// Positions 0 to 3 give 500, 1000, 2000 and 3000 metres, and position 4 gives 0
				// for a city-wide search; any other position keeps the previous value.
				switch (positionId) {
				case 0:
					radiusValue = 500;
					break;
				case 1:
					radiusValue = 1000;
					break;
				case 2:
					radiusValue = 2000;
					break;
				case 3:
					radiusValue = 3000;
					break;
				case 4:
					radiusValue = 0;
					break;
				}
				if (radiusValue==0) {   //0表示，在整个城市搜索
					String city = MyLocation.getMyCity();
					// A return of 0 is taken to mean the request was sent, so the screen closes
					// and MySearchListener handles the result later.
					if(mySearch.poiSearchInCity(city, strPoi) == 0){
						// Runs eleven times, i from 0 to 10, zooming the main map out for a
						// city-wide view.
						for (int i = 0; i <= 10; i++) {
							MainActivity.mapView.getController().zoomOut();
						}
						finish();
					}
				}else{
					if (mySearch.poiSearchNearBy(strPoi, poiCenter, radiusValue) == 0) {
						finish();
					}
				}
			}
		});
		
		suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Copies the poiType entry at the clicked position into the query field; it does
				// not start a search.
				String[] poiTexts = getResources().getStringArray(R.array.poiType);
				poi.setText(poiTexts[position]);
			}
		});
	}

	/**
	 * Pairs the first 15 poiType strings with the 15 drawables in order, so the string array needs
	 * at least 15 entries.
	 */
	private void setListView(){
		Drawable [] poiImages = { getResources().getDrawable(R.drawable.poi1), 
				getResources().getDrawable(R.drawable.poi2), 
				getResources().getDrawable(R.drawable.poi3),
				getResources().getDrawable(R.drawable.poi4), 
				getResources().getDrawable(R.drawable.poi5),
				getResources().getDrawable(R.drawable.poi6),
				getResources().getDrawable(R.drawable.poi7),
				getResources().getDrawable(R.drawable.poi8),
				getResources().getDrawable(R.drawable.poi9),
				getResources().getDrawable(R.drawable.poi10),
				getResources().getDrawable(R.drawable.poi11),
				getResources().getDrawable(R.drawable.poi12),
				getResources().getDrawable(R.drawable.poi13),
				getResources().getDrawable(R.drawable.poi14),
				getResources().getDrawable(R.drawable.poi15)};
		
		String [] poiTexts = getResources().getStringArray(R.array.poiType);
		
		List<Content> items=new ArrayList<Content>();
		for (int i = 0; i < 15; i++) {
			items.add(new Content(poiTexts[i],poiImages[i]));
		}
		adapter = new ContentAdapter(this, R.layout.poicontent, items);
	}
	
	
	
	/**
	 * Receives every MKSearch callback; only the POI, POI detail and suggestion results are
	 * handled, and the rest are empty.
	 */
	class MySearchListener implements MKSearchListener { // poi搜索监听类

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
		public void onGetPoiDetailSearchResult(int type, int error) {
			// Any nonzero error code shows the same message.
			if (error != 0) {
				Toast.makeText(PoiSearchActivity.this, "无相关信息", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			// Code 100 is shown as no result found, code 0 with a result is drawn, and every other
			// case shows a generic error.
			if (error == 100) {
				Toast.makeText(PoiSearchActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
			} else if ((error == 0) && (res != null)) {
				Toast.makeText(PoiSearchActivity.this, "共找到" + res.getNumPois() + "个结果,单击图标查看详细信息", Toast.LENGTH_LONG).show();
				
				//在地图上展示搜索结果
				MyPoiOverlay pyOverlay = new MyPoiOverlay(PoiSearchActivity.this, MainActivity.mapView, mySearch);
				pyOverlay.setData(res.getAllPoi());
				MainActivity.mapView.getOverlays().add(pyOverlay);
				
				//用圆展示搜索半径
				radiusValue += 200;
				geometry = new Geometry();
				geometry.setCircle(poiCenter, radiusValue);
				symbol = new Symbol();
				// Blue with an alpha of 126 out of 255, so the map shows through the circle.
				Symbol.Color color = symbol.new Color();
				color.red = 0;
				color.green = 0;
				color.blue = 255;
				color.alpha = 126;
				symbol.setSurface(color, 0, 2);

				graphic = new Graphic(geometry, symbol); // 构造graphic对象
				graphicOverlay = new GraphicsOverlay(MainActivity.mapView); // 构造图形覆盖物
				graphicOverlay.setData(graphic); // 设置数据
				MainActivity.mapView.getOverlays().add(graphicOverlay);

				// Centres the map on the first result after both overlays are added, and refresh
				// then redraws them.
				MainActivity.mapView.getController().animateTo(res.getPoi(0).pt);
				MainActivity.mapView.refresh();
				
				MainActivity.mainActivity.setClearFloat();

			} else {
				Toast.makeText(PoiSearchActivity.this, "搜索出错啦..", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			if ((error == 0) && (res != null)) {
				// Builds a plain list of suggestion keys and replaces the category list's adapter
				// with it.
				int n = res.getSuggestionNum();
				String[] suggestion = new String[n];
				for (int i = 0; i < n; i++) {
					suggestion[i] = res.getSuggestion(i).key;
				}
				ArrayAdapter<String> suggestionString = new ArrayAdapter<String>(PoiSearchActivity.this, android.R.layout.simple_list_item_1, suggestion);
				suggestionList.setAdapter(suggestionString);
			} else {
				Toast.makeText(PoiSearchActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}
	}

	
	private void voiceSupport() {
		// 检测设备是否支持语音识别
		PackageManager pm = getPackageManager();
		// Asks the package manager which activities can handle a speech recognition intent; if
		// there are none, the voice button is disabled.
		Intent testIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		List<ResolveInfo> list = pm.queryIntentActivities(testIntent, 0);
		if (list.size() != 0) {// 设备支持语音识别
			voiceSearch.setOnClickListener(new VoiceOnClickListener());
		} else {// 设备不支持语音识别
			voiceSearch.setEnabled(false);
			Toast.makeText(PoiSearchActivity.this, "当前语音识别设备不可用...", Toast.LENGTH_SHORT).show();
		}
	}

	// 语音搜索监听类
	class VoiceOnClickListener implements View.OnClickListener {
		/**
		 * Starts the system recognizer in free-form mode; its reply comes back tagged with
		 * REQUEST_CODE.
		 */
		@Override
		public void onClick(View v) {
			// The icon is set back to normal in onActivityResult, whatever the reply.
			voiceSearch.setImageResource(R.drawable.search_voice_pressed);
			Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说话，我识别");
			startActivityForResult(voiceIntent, REQUEST_CODE);
		}
	}

	// 启动新的语音处理界面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Resets the icon on every reply, cancellation included, so the pressed image set on click
		// never stays.
		voiceSearch.setImageResource(R.drawable.search_voice_normal);
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			// 取得语音识别结果
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// The recognizer's candidate list is passed on as it is to VoiceChooseActivity under
			// the key voiceResult.
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("voiceResult", results);
			Intent intent = new Intent();
			intent.setClass(PoiSearchActivity.this, VoiceChooseActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows one row per Content; items is the same list that is passed to the base class, and
	 * getCount and getItem read from it.
	 */
	class ContentAdapter extends ArrayAdapter<Content> {

		private List<Content> items;

		public ContentAdapter(Context context, int textViewResourceId, List<Content> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled row when Android supplies one, and otherwise inflates a new
			// poicontent layout without a parent.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.poicontent, null);
			}
			Content content = items.get(position);
			if (content != null) {
				TextView poiText = (TextView) v.findViewById(R.id.poiText);
				ImageView poiImage = (ImageView) v.findViewById(R.id.poiImage);
				poiText.setText(content.getPoiName());
				poiImage.setImageDrawable(content.getPoiImage());
				// The text of each row is fixed at 50 pixels high.
				poiText.setHeight(50);
			}
			return v;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Content getItem(int position) {
			return items.get(position);
		}
	}
}
