/*
 * Searches around a centre point passed in by the caller, either by category or by typed keyword,
 * and draws the hits on the main map. onCreate builds a fixed 15-entry category list, reads the
 * centre from the Intent and wires the listeners. A category tap or the search button sends a
 * nearby search with the spinner's radius, and the screen closes when that call returns 0. Results
 * come back in MySearchListener, which adds overlays to MainActivity.mapView. Typing replaces the
 * category list with keyword suggestions, and that changes how list taps are read.
 */
package com.velrelia.navigate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.util.ArrayList;
import java.util.List;

public class NearBySearchActivity extends Activity {
	private Spinner nearByRadius;
	private Button nearBySearch;// 以中心点为中心，以radius为半径（米为单位）的查找
	private ImageButton back;// 返回
	private ListView poiTypeList;// poi兴趣点
	private EditText otherType;// 关键字type
	MKSearch mySearch = null;
	/**
	 * Only the spinner listener and a successful result change this value. It stays 0 until the
	 * spinner reports a selection.
	 */
	int radius = 0;// 检索半径，单位米
	/**
	 * Holds the last keyword. Each keystroke, category tap and button press overwrites it.
	 */
	String key = "";
	/**
	 * getCenterPoi fills this in onCreate. Every nearby search and the drawn circle use it.
	 */
	GeoPoint poiCenter = null;// 检索中心点
	String centerStr = "";// 检索中心点字符串
	Geometry geometry = null;
	Symbol symbol = null;
	Graphic graphic = null;
	GraphicsOverlay graphicOverlay = null;
	private TextView centerPoi;
    /**
     * Category adapter built by setListView. TypeItemClickListener compares against it by identity
     * to tell categories from suggestions.
     */
    ContentAdapter adapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearbysearch);
		centerPoi = (TextView) findViewById(R.id.centerPoi);
		otherType = (EditText) findViewById(R.id.searchType);
		nearBySearch = (Button) findViewById(R.id.nearBySearch);
		back = (ImageButton) findViewById(R.id.back);
		poiTypeList = (ListView) findViewById(R.id.poiTypeList);
		nearByRadius = (Spinner) findViewById(R.id.nearByRadius);
		nearByRadius.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int pos, long id) {
				// Maps the spinner position to metres, for example position 2 gives 1500. Any
				// position above 4 leaves the previous radius in place.
				switch (pos) {
				case 0:
					// 500
					radius = 500;
					break;
				case 1:
					// 1000
					radius = 1000;
					break;
				case 2:
					// 1500
					radius = 1500;
					break;
				case 3:
					// 2000
					radius = 2000;
					break;
				case 4:
					// 3000
					radius = 3000;
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 初始化poi兴趣点列表
		setListView();
		// The adapter is attached only if setListView produced items. Otherwise the list stays
		// empty and a toast reports it.
		if ((adapter != null) && adapter.getCount() != 0) {
			poiTypeList.setAdapter(adapter);
		} else {
			Toast.makeText(this, "列表未能初始化...", Toast.LENGTH_SHORT).show();
		}

		// 给列表框中输入框绑定事件监听器
		otherType.addTextChangedListener(new ETWatcher());

		// 执行检索并将结果标注到地图
		mySearch = new MKSearch();
		YltxApplication myApp = YltxApplication.getInstance();
		myApp.addActivity(this);
		MySearchListener mySearchListener = new MySearchListener();
		// The search object must be bound to the application's map manager before any search call.
		// All the list, text and button listeners use this one instance.
		mySearch.init(myApp.mapManager, mySearchListener);
		// getCenterPoi also fills centerStr as a side effect, so it must run before the label is
		// set on the next line.
		poiCenter = getCenterPoi();
		centerPoi.setText(centerStr);

		/**
		 * 为列表中的兴趣点设置点击事件监听器,点击之后搜索附近该兴趣点的信息并在地图显示
		 */
		poiTypeList.setOnItemClickListener(new TypeItemClickListener());

		/**
		 * 监听检索按钮
		 */
		nearBySearch.setOnClickListener(new OtherTypeSearch());
	}

	/**
	 * 根据兴趣点类型检索
	 * 
	 * @param type
	 *            兴趣点类型
	 * @param radius
	 *            半径
	 */
	private void searchByType(String type, int radius) {
		// Results arrive later in MySearchListener.onGetPoiResult. A return of 0 closes this
		// screen, and any other value keeps it open with no message.
		int ret = mySearch.poiSearchNearBy(type, poiCenter, radius);

		// 搜索结果的显示在MySearchListener的onGetPoiResult中完成
		if (ret == 0) {
			finish();
		}
	}

	/**
	 * 获取中心点信息
	 * 
	 * @return 返回中心点GeoPoint信息
	 */
	private GeoPoint getCenterPoi() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must carry latitude and longitude as integers already scaled for GeoPoint,
		// that is degrees times one million. A missing key reads as 0.
		int latitude = bundle.getInt("latitude");
		int longitude = bundle.getInt("longitude");
		// centerStr is only a label for display. The search uses the two integers.
		centerStr = bundle.getString("centerStr");
		return new GeoPoint(latitude, longitude);
	}

	/**
	 * 自定义适配器
	 */
	class ContentAdapter extends ArrayAdapter<Content> {
		/**
		 * This is the same list handed to ArrayAdapter. getCount and getItem read it directly.
		 */
		private List<Content> items;

		public ContentAdapter(Context context, int textViewResourceId,
				List<Content> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Content getItem(int position) {
			return items.get(position);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled row when the list supplies one, and inflates poicontent only for
			// new rows.
			if (v == null) {
				LayoutInflater li = (LayoutInflater) NearBySearchActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(R.layout.poicontent, null);
			}
			Content con = items.get(position);
			if (con != null) {
				TextView tv = (TextView) v.findViewById(R.id.poiText);
				ImageView iv = (ImageView) v.findViewById(R.id.poiImage);
				tv.setText(con.getPoiName());
				iv.setImageDrawable(con.getPoiImage());
				// The text height of 50 is in pixels.
				tv.setHeight(50);
			}
			return v;
		}
	}

	// 初始化poi兴趣点列表的名称和图标
	private void setListView() {
		// There are fifteen icons, in the same order as the names in R.array.poiType. Row i pairs
		// names[i] with images[i].
		Drawable[] images = new Drawable[] {
				getResources().getDrawable(R.drawable.poi1),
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
				getResources().getDrawable(R.drawable.poi15), };
		String[] names = getResources().getStringArray(R.array.poiType);

		List<Content> items = new ArrayList<Content>();
		// The loop takes exactly 15 names, so R.array.poiType needs at least 15 entries. Any extra
		// entries are ignored.
		for (int i = 0; i < 15; i++) {
			items.add(new Content(names[i], images[i]));
		}
		// The layout id is only passed through to ArrayAdapter. getView inflates poicontent
		// itself.
		adapter = new ContentAdapter(this, R.layout.poicontent, items);

	}

	/**
	 * 类别列表项单击监听器
	 * 
	 */
	class TypeItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int arg2,
				long arg3) {
			// While the list shows the categories, the clicked position indexes R.array.poiType in
			// the order setListView built it; once typing has put suggestions there, the tapped one.
			String[] types = NearBySearchActivity.this.getResources()
					.getStringArray(R.array.poiType);
			key = parent.getAdapter() == adapter ? types[arg2] : (String) parent.getItemAtPosition(arg2);
			Toast.makeText(NearBySearchActivity.this, "关键词:" + key,
					Toast.LENGTH_SHORT).show();
			// The search uses the radius at the time of the tap, which includes any 200-metre
			// growth from earlier results.
			searchByType(key, radius);
		}
	}

	// 给列表框中输入框增加监听器,为了实现输入建议的功能
	class ETWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// Each text change, deletions included, sends a suggestion request containing the
			// whole current text. The answer arrives in onGetSuggestionResult.
			key = otherType.getText().toString();
			mySearch.suggestionSearch(key);// 进行输入建议的检索，结果通过MySearchListener的onGetSuggestionResult()通知
		}
	}

	/**
	 * 检索监听器，可以通过onGetPoiResult对检索结果进行监听，处理相应的事件
	 * 
	 */
	class MySearchListener implements MKSearchListener {
		// 提供了在圆形范围内的poi检索服务
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			// 未找到结果
			if (error == 100) {
				// Error 100 gets its own message. Any other nonzero code, or a null result, falls
				// through to the generic message below.
				Toast.makeText(NearBySearchActivity.this, "抱歉，未找到结果",
						Toast.LENGTH_LONG).show();
			}
			// 找到到结果
			else if (error == 0 && res != null) {
				Toast.makeText(NearBySearchActivity.this,
						"共找到" + res.getNumPois() + "个结果,单击图标查看详细信息",
						Toast.LENGTH_LONG).show();
				// Each successful result adds a new overlay without removing earlier ones, so
				// overlays from repeated searches stack up on MainActivity.mapView. The overlay
				// receives mySearch so that a tap can request details.
				MyPoiOverlay poiOverlay = new MyPoiOverlay(
						NearBySearchActivity.this, MainActivity.mapView, mySearch);
				poiOverlay.setData(res.getAllPoi());
				MainActivity.mapView.getOverlays().add(poiOverlay);
				// 绘制带0.2KM的圆形区域
				radius += 200;// 设置绘制区域的半径
				geometry = new Geometry();
				geometry.setCircle(poiCenter, radius);

				// 设定样式
				symbol = new Symbol();
				// Color is an inner class, so it is created through the symbol instance. Blue with
				// alpha 126 gives a half-transparent fill.
				Symbol.Color c = symbol.new Color();
				c.red = 0;
				c.green = 0;
				c.blue = 255;
				c.alpha = 126;
				symbol.setSurface(c, 0, 2);
				graphic = new Graphic(geometry, symbol);

				// 在地图上显示
				graphicOverlay = new GraphicsOverlay(MainActivity.mapView);
				graphicOverlay.setData(graphic);
				// 添加到地图中
				MainActivity.mapView.getOverlays().add(graphicOverlay);

				// 移动到当前中心点
				MainActivity.mapView.getController().animateTo(poiCenter);
				// Needed after adding the overlays and moving the view, so that the map redraws
				// with them.
				MainActivity.mapView.refresh();
			    MainActivity.mainActivity.setClearFloat();
			} else {
				Toast.makeText(NearBySearchActivity.this, "搜索出错啦..", Toast.LENGTH_LONG)
						.show();
			}

		}

		// 公交车详情,本例用不到
		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			// 如果error的值==0，用建议结果更新列表项的适配器
			if (error == 0 && res != null) {
				// With zero suggestions the list receives an empty adapter, which still replaces
				// the categories.
				int count = res.getSuggestionNum();
				String[] strings = new String[count];
				for (int i = 0; i < count; i++) {
					strings[i] = res.getSuggestion(i).key;
				}
				ArrayAdapter<String> suggestionString = new ArrayAdapter<String>(
						NearBySearchActivity.this,
						android.R.layout.simple_list_item_1, strings);
				// Once this adapter is set, TypeItemClickListener reads tapped rows as suggestion
				// strings. Nothing on this screen puts the category adapter back.
				poiTypeList.setAdapter(suggestionString);
			} else {
				// On any error or a null result the current list stays as it is, and only a toast
				// is shown.
				Toast.makeText(NearBySearchActivity.this, "抱歉，未找到结果",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {

		}

		// 公交换乘,驾车,步行路线，本例用不到
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}
	}

	class OtherTypeSearch implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The typed text is sent as it is. An empty field sends an empty keyword.
			key = otherType.getText().toString();
			Toast.makeText(NearBySearchActivity.this, "关键词:" + key,
					Toast.LENGTH_SHORT).show();
			searchByType(key, radius);
		}
	}
}
