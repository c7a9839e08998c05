/*
 * Lets the user pick a driving-route start and end, then asks MKSearch for a route, which
 * MySearchListener draws on MainActivity's map. The two dialog listeners set the start and end.
 * They can use the current location or open a map-picking screen, and the end can also come from
 * speech. A choice stores its point in the static start or end node and puts a fixed label in the
 * text box. On the search click, a label in the end box means the points are already known and a
 * driving search runs at once. Free text is geocoded first, and onGetAddrResult then starts the
 * driving search. The spinner choice is kept in choosePosition and becomes a driving policy on
 * each search.
 */
package com.velrelia.navigate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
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

/**
 * 路径搜索,需要用到一个Spinner,两个ImageButton来输入或获取起点和终点
 */
public class RouteSearchActivity extends Activity
{
	private EditText city;// 城市
	/**
	 * Static so code outside this activity can write the destination text; VoiceRouteActivity sets
	 * it from a spoken phrase.
	 */
	public static EditText endPoint;// 终点
	private EditText beginPoint;// 起点

	private Button mapChoose;// 从地图上选择
	private Button routeSearch;// 路径搜索
	private Button routeClear;// 路径清除

	private ImageButton beginChoose;// 设置起点
	private ImageButton endChoose;// 设置终点

	/**
	 * Request code for the speech recognizer launched from EndAddListener; onActivityResult acts
	 * only on results carrying this value.
	 */
	private static final int REQUEST_CODE = 2; // 语音识别

	private Spinner searchCondition;

	/**
	 * Created and bound to the listener in onCreate; every route and geocode request here goes
	 * through it.
	 */
	MKSearch mySearch = null;// 搜索
	MySearchListener mySearchListener = null;
	/**
	 * Static nodes reachable from other screens; onCreate replaces both with empty nodes, so
	 * points from an earlier visit are dropped.
	 */
	public static MKPlanNode start = null;// 起始地点
	public static MKPlanNode end = null;// 终点
	/**
	 * Spinner position last reported by SpinnerOnItemSelectedListener; stays 0 until a selection
	 * arrives.
	 */
	int choosePosition = 0;// 搜索条件

	/**
	 * Filled on each search click and kept in fields so onGetAddrResult can reuse them for the
	 * driving search it starts later.
	 */
	String beginCity = null;// 起始点对应的城市
	String endCity = null;// 终点对应的城市

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.routesearchyd);

		// 获得布局中的各个控件
		city = (EditText) this.findViewById(R.id.cityname);
		beginPoint = (EditText) this.findViewById(R.id.beginPoint);
		endPoint = (EditText) this.findViewById(R.id.endPoint);

		// 点击文字框进行相关的操作
		beginPoint.setOnClickListener(new BeginAddListener());
		endPoint.setOnClickListener(new EndAddListener());

		// 点击按钮选择起始点和终点
		beginChoose = (ImageButton) this.findViewById(R.id.btnAdd1);
		beginChoose.setOnClickListener(new BeginAddListener());
		endChoose = (ImageButton) this.findViewById(R.id.btnAdd2);
		endChoose.setOnClickListener(new EndAddListener());

		// 让“到”获得focus
        endPoint.setFocusable(true);

		// Must run before the spinner listener is attached below, because initSpinner is what
		// assigns searchCondition.
		this.initSpinner();

		// 获得布局中的各个控件
		routeSearch = (Button) this.findViewById(R.id.routeSearch);
		routeClear = (Button) this.findViewById(R.id.routeClear);
		mapChoose = (Button) this.findViewById(R.id.mapChoose);

		// 初始化准备工作
		// 获得YltxApplication中的成员变量
        YltxApplication myApp = (YltxApplication) getApplication();
        myApp.addActivity(this);
		// Both nodes must exist before any dialog choice stores a point into them.
		start = new MKPlanNode();
		end = new MKPlanNode();

		// 获取搜索对象，以及搜索结果的监听类
		mySearch = new MKSearch();
		mySearchListener = new MySearchListener();
        // Binds the search object to the application's map manager; results of every request made
        // through mySearch arrive on mySearchListener.
        mySearch.init(myApp.mapManager, mySearchListener);

		// 下拉表设置监听
		searchCondition
				.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());

		// Closes this screen and returns to the activity that started it.
		mapChoose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		routeSearch.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Positions 0 and 1 are passed straight through as the driving policy; any other
				// position leaves the policy from an earlier search in place.
				switch (choosePosition)
				{
					case 0:
					{
						mySearch.setDrivingPolicy(0);
						break;
					}
					case 1:
					{
						mySearch.setDrivingPolicy(1);
						break;
					}
				}

				// Start city comes from the device location and end city from the city box; an
				// empty box gives an empty string.
				beginCity = MyLocation.getMyCity();
				endCity = city.getText().toString();
				String strEnd = endPoint.getText().toString();

				// These are exactly the labels the dialogs write when they also set end.pt, so in
				// this branch the end coordinates are already stored.
				if (strEnd.equals("我的位置") || strEnd.equals("地图上的点"))
				{
					// No start, or equal start and end points, are rejected before any request is sent.
					if (start.pt == null)
					{
						Toast.makeText(RouteSearchActivity.this,
								"请先选择起点!", Toast.LENGTH_SHORT).show();
					} else if (start.pt.equals(end.pt))
					{
						Toast.makeText(RouteSearchActivity.this,
								"起点与终点一致，请重新选择!", Toast.LENGTH_SHORT).show();
					} else
					{
						// A return value of 0 means the request was accepted; the screen then
						// closes and onGetDrivingRouteResult draws the route later. Any other
						// value leaves the screen open with no message.
						int res = mySearch.drivingSearch(beginCity, start, endCity, end);
						if (res == 0)
						{
							finish();
						}
					}
				} else // 其它情况下候选中没有
				{
					// 先回调地址信息，会在回调函数中搜索
					int res = mySearch.geocode(strEnd, endCity);
					if (res==0)
					{
						finish();
					}
				}
			}
		});
		routeClear.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Only the city and destination text are cleared; beginPoint and the stored start
				// and end coordinates keep their values.
				city.setText("");
				endPoint.setText("");
			}
		});
	}

    private void initSpinner() {
		searchCondition = (Spinner) this.findViewById(R.id.searchCondition);
	}

	// View 的OnClick 这里用来显示从地图上选择起始点/终点的提示对话框
	class BeginAddListener implements View.OnClickListener
	{
		/**
		 * Offers two ways to set the start: the current location, stored immediately, or a
		 * separate map-picking screen.
		 */
		public void onClick(View v)
		{
			AlertDialog.Builder menuDialog = new AlertDialog.Builder(
                RouteSearchActivity.this);
			menuDialog.setTitle("设置起点");
			String[] menuItems =
			{ "使用我的位置", "从地图上选取" };
			menuDialog.setItems(menuItems, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case 0: // 当前位置
						{
                            beginPoint.setText("我的位置");
                            // Degrees are turned into integer microdegrees by multiplying by 1E6,
                            // e.g. latitude 39.915 becomes 39915000; the int cast drops any
                            // remaining fraction.
                            start.pt = new GeoPoint(
									(int) (MyLocation.getMyLatitude() * 1E6),
									(int) (MyLocation.getMyLongitude() * 1E6));
							break;
						}
						case 1: // 从地图上选择
						{
                            // The label is written before the picker screen opens; start.pt itself
                            // is not set here.
                            beginPoint.setText("地图上的点");
                            Intent intent = new Intent();
                            intent.setClass(RouteSearchActivity.this, RouteBMapChoose.class);
							startActivity(intent);
							break;
						}
					}
				}
			});
			menuDialog.create().show();
		}
	}

	// View 的OnClick 这里用来显示从地图上选择起始点/终点的提示对话框
	class EndAddListener implements View.OnClickListener
	{
		/**
		 * Same choices as the start dialog plus speech input; the label left in endPoint is what
		 * the search click tests later.
		 */
		public void onClick(View v)
		{
			AlertDialog.Builder menuDialog = new AlertDialog.Builder(
                RouteSearchActivity.this);
			menuDialog.setTitle("设置终点");
			String[] menuItems =
			{ "使用我的位置", "从地图上选取", "借助语音输入" };
			menuDialog.setItems(menuItems, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case 0: // 当前位置
						{
							// Storing end.pt together with this label lets the search click skip
							// geocoding.
							endPoint.setText("我的位置");
							end.pt = new GeoPoint((int) (MyLocation.getMyLatitude() * 1E6),
								(int) (MyLocation.getMyLongitude() * 1E6));
							break;
						}
						case 1: // 从地图上选择
						{
                            // This label also sends the search click straight to drivingSearch,
                            // using whatever end.pt holds at that moment.
                            endPoint.setText("地图上的点");
                            Intent intent = new Intent();
                            intent.setClass(RouteSearchActivity.this, RouteEMapChoose.class);
							startActivity(intent);
							break;
						}
						case 2:
						// 调用语音识别进行相关的信息搜索
						{
                            // With no recognizer available, voiceSupport has already shown a
                            // toast, so the dialog simply closes.
                            if (!voiceSupport())
                            {
                                break;
                            }

                            // Free-form recognition; the candidate phrases come back to
                            // onActivityResult under REQUEST_CODE.
                            Intent intentV = new Intent(
									RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
							intentV.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
									RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
							intentV.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说话，我识别");
                            startActivityForResult(intentV, REQUEST_CODE);
							break;
						}
					}
				}
			});
			menuDialog.create().show();
		}
	}

	/**
	 *功能：
		检查语音识别设备是否可用，不可用时给出提示
	*/
	private boolean voiceSupport()
	{
		// Asks which installed activities can handle the speech recognition intent; an empty list
		// means recognition cannot be launched.
		PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0)
		{
			Toast.makeText(this, "当前语音识别设备不可用...",
                    Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

    /**
     * 功能：
     语音识别的调用，识别结果传递到VoiceRouteActivity。
     在VoiceRouteActivity中
     可以从列表中再次选择目的地点
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or unrelated results skip this block but are still passed to super below.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK)
		{
			// 获取到结果，放到listview中进行显示
			ArrayList<String> voiceResult = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			Bundle voiceBundle = new Bundle();
			// The key "voiceResult" must match the one VoiceRouteActivity reads; the whole
			// candidate list is forwarded so the user can pick the right phrase there.
			voiceBundle.putStringArrayList("voiceResult", voiceResult);

            Intent voiceIntent = new Intent();
            voiceIntent.setClass(RouteSearchActivity.this, VoiceRouteActivity.class);
			voiceIntent.putExtras(voiceBundle);
			startActivity(voiceIntent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Receives every MKSearch callback; only the address and driving results are acted on, and the
	 * other handlers are empty.
	 */
	class MySearchListener implements MKSearchListener
	{

		@Override
		// 根据poiUid得到 POI 详细信息
		public void onGetPoiDetailSearchResult(int type, int error)
		{
		}

		@Override
		// 公交路径规划
		public void onGetTransitRouteResult(MKTransitRouteResult result, int iError)
		{
		}

		@Override
		// 返回地址信息搜索结果
		public void onGetAddrResult(MKAddrInfo result, int iError)
		{
			// On success the start is reset to the current location, replacing any start chosen in
			// the dialog, and the geocoded point becomes the end. On failure the user is told to
			// long-press on the map instead.
			if (iError == 0 && result != null)
			{
				// result.geoPt 位置坐标
				start.pt = new GeoPoint((int) (MyLocation.getMyLatitude() * 1E6),
						(int) (MyLocation.getMyLongitude() * 1E6));
				end.pt = result.geoPt;
                mySearch.drivingSearch(beginCity, start, endCity, end);
			} else
			{
                Toast.makeText(RouteSearchActivity.this,
						"请直接在地图上长按以选择目的地", Toast.LENGTH_LONG).show();
			}
		}

        // 这里的结果是驾车导航结果
        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult result,
                                            int iError) {
            // A null result only shows "no route"; a plan with zero routes shows nothing at all.
            if (result == null)
            {
                Toast.makeText(RouteSearchActivity.this, "无相关路线", Toast.LENGTH_SHORT)
                        .show();
            }
            else {
                // Only the first plan and its first route are used.
                if (result.getPlan(0).getNumRoutes() > 0) {
                    Toast.makeText(RouteSearchActivity.this, "绘制路线", Toast.LENGTH_SHORT)
                        .show();
                    RouteOverlay routeOverlay = new RouteOverlay(RouteSearchActivity.this, MainActivity.mapView);
                    //route为路线数据
                    routeOverlay.setData(result.getPlan(0).getRoute(0));
                    // The distance is cast to double before dividing by 1000 so the fraction
                    // survives, e.g. 12345 shows as 12.345 rather than 12.
                    Toast.makeText(
                            RouteSearchActivity.this,
                            "路线距离:"
                                    + (double) result.getPlan(0).getRoute(0).getDistance() / 1000
                                    + "公里", Toast.LENGTH_LONG).show();
                    // The overlay goes onto MainActivity's static map view, and refresh redraws
                    // it; this callback can run after this screen has already finished.
                    MainActivity.mapView.getOverlays().add(routeOverlay);
                    MainActivity.mapView.refresh();
                    MainActivity.mainActivity.setClearFloat();
                }
            }

		}

		@Override
		public void onGetPoiResult(MKPoiResult poiResult, int arg1, int arg2)
		{
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult walRResult,
				int iError)
		{

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1)
		{
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1)
		{
		}
	}

	// 为下拉框设置的监听器类
	class SpinnerOnItemSelectedListener implements
			android.widget.AdapterView.OnItemSelectedListener
	{
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3)
		{
			// 记录所选的搜索条件
			choosePosition = arg2;
		}

		public void onNothingSelected(AdapterView<?> arg0)
		{
			searchCondition.setPrompt("请选择条件");
		}
	}
}
