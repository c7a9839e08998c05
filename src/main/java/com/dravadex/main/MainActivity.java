/*
 * Runs the main map screen. onCreate builds a Baidu MapView with a fixed starting centre and adds
 * four hidden bubble views. It also starts a LocationClient and wires the buttons that open the
 * search, share, help and account screens. Each location fix goes to MyLocationListener, which
 * moves the shared center field and redraws the my-location overlay; while navigation is on it
 * also draws a segment from the previous fix. The first fix after CurrentData.start is set also
 * starts the static LocTask, which uploads the position on a fixed period. How long the map is
 * pressed decides which bubble appears, and bubble clicks start MKSearch requests answered by
 * MySearchListener. Several handlers call HttpUtil.sendPost synchronously and parse its JSON into
 * overlays, and the navigation and clear buttons are floating windows added and removed through
 * WindowManager.
 */
package com.dravadex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.Symbol;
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
import com.baidu.platform.comapi.map.Projection;
import com.sydenex.usercenter.ContactListItem;
import com.sydenex.usercenter.UserCenterActivity;
import com.sydenex.userlocate.CurrentData;
import com.sydenex.userlocate.FindUsResultOverLay;
import com.sydenex.userlocate.HttpUtil;
import com.sydenex.userlocate.LocSeekBarChangeListener;
import com.sydenex.userlocate.SimpleContactListAdapter;
import com.brareren.more.AboutActivity;
import com.brareren.more.HelpActivity;
import com.brareren.more.LoginActivity;
import com.brareren.more.RegisterActivity;
import com.brareren.more.ToMD5;
import com.brareren.wxshare.WXChatActivity;
import com.dorrelix.tencent.weibo.activity.TencenWeiboClientActivity;
import com.dorrelix.wbshare.OAuthActivity;
import com.dorrelix.wbshow.WbShowActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xiaomi.help.SeekHelpActivity;
import com.xiaomi.tools.jsonPaserTools;
import com.pelvofen.yltxshare.YltxShareActivity;
import com.velrelia.navigate.MainSearchActivity;
import com.velrelia.navigate.NearBySearchActivity;
import com.velrelia.navigate.PoiSearchActivity;
import com.velrelia.navigate.RouteSearchActivity;
import com.dravadex.R;
import com.dravadex.entity.TrafficEvent;
import com.dravadex.tools.MyLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWXAPIEventHandler so that wxApi.handleIntent in initLilisViews can hand WeChat
 * requests and responses to onReq and onResp. The static mainActivity and mapView fields let
 * MySearchListener reach this instance and its map.
 */
public class MainActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Set in onCreate and never cleared in this class; MySearchListener uses it to build the
	 * RouteOverlay and to call setClearFloat.
	 */
	public static MainActivity mainActivity = null;
	public static MapView mapView = null;
	private MapController mapController = null;
	private WindowManager wm = null;

	Projection projection = null;
	/**
	 * Last BDLocation received; it stays null until the first fix, which HerePopListener checks
	 * before planning a route.
	 */
	public static BDLocation myLocation = null;
	private EditText mainSearch;
	/**
	 * True while navigation is on; while it is set, every location fix adds a trail segment from
	 * former to center through drawLine.
	 */
	boolean nav = false;
	PopupOverlay pop = null;
	private View popView;// 点击覆盖物显示
	private TextView bubbleText;
	/**
	 * Shown after a press of one to two seconds; its click reverse-geocodes nearByCenter.
	 */
	private View nearByPop;// 点击地图显示
	/**
	 * Shown after a press of more than two seconds; its click plans a driving route from the
	 * current fix to nearByCenter.
	 */
	private View gotoherePop;
	/**
	 * Shown when the my-location marker is tapped, filled with the accuracy text by MyLocOverlay.
	 */
	private View mylocPop;
	private TextView mylocText;

	Bitmap[] bmps = new Bitmap[3];

	// 位置共享控件
	TextView curLocdd, searchUser_dd;

	private SensorManager sensorManager;
	private Vibrator vibrator;
	private MediaPlayer player;

	/* 位置共享测试，定时上传当前位置 */
	private static int shareLocTimes = 1;
	/**
	 * Message code that the shake listener sends to handlerVib, which reacts to this value alone.
	 */
	private static final int SENSOR_SHAKE = 10;
	/**
	 * Static Handler bound to the Looper of the thread that first loads this class. LocTask
	 * reposts itself here, so the upload loop is not tied to one activity instance, and only
	 * cancelShareLocation stops it. handleMessage only logs the upload count carried in msg.what.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Log.i("shareLoc", "第" + msg.what + "次上传位置成功");
		}
	};
	/**
	 * One shared upload task that starts with a period of 1,200,000 ms (20 minutes);
	 * updateLocation changes the period before MyLocationListener posts the task.
	 */
	private static LocTask task = new LocTask(1200000);

	private Button more;
	boolean updateLocation = false;
	private FindUsResultOverLay frol; // 找用户overlay
	int navigateFlag = 0;
	LocationClient myLocationClient = null;
	MyLocationOverlay myLocationOverlay = null;

	LocationClientOption myOption = null;
	LocationData locData = null;

	/**
	 * Latest fix as a GeoPoint in microdegrees (degrees × 1,000,000); it holds the fixed onCreate
	 * point until the first fix replaces it.
	 */
	GeoPoint center = null;
	/**
	 * Value of center before the latest fix; drawLine joins former to center.
	 */
	GeoPoint former = null;
	/**
	 * Copy of center taken when navigation starts; drawPoint marks it on the map.
	 */
	GeoPoint startPoint = null;
	/**
	 * Map point under the last long press, converted from screen pixels; the reverse-geocode and
	 * driving-route searches both read it.
	 */
	GeoPoint nearByCenter;

	GraphicsOverlay graphicOverlay = null;
	GraphicsOverlay pointOverlay = null;
	Graphic graphic = null;

	String centerStr = "";
	TextView togTxt;

	private TextToSpeech speech;

	/**
	 * Scale between degrees and GeoPoint's integer microdegrees, e.g. 30.533068 × 1,000,000 =
	 * 30533068.
	 */
	public static final int OneMillion = 1000000;

	boolean isLogined = false;
	/**
	 * True while the clear-results float is on screen, so setClearFloat never adds a second one.
	 */
	boolean clearFloatFlag = false;
	SharedPreferences loginInfo;
	/* 关于微信的变量 */
	private Button wx, seekHelp;
	private String wxAppId;
	private IWXAPI wxApi;
	
	/**
	 * Flipped by EventFloatListener; true while the traffic-event markers are shown.
	 */
	boolean eventExist = false;

	/* 摇晃手机的变量 */
	private ImageView share, eventFloat;
	private Button show;
	/**
	 * Set on the first detected shake and cleared in onResume, so one shake opens the search
	 * screen once until this activity comes back to the front.
	 */
	private boolean vibFlag = false;

	@SuppressLint("HandlerLeak")
	Handler handlerVib = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SENSOR_SHAKE:
				Toast.makeText(MainActivity.this, "检测到摇晃，进入搜索页面！", Toast.LENGTH_SHORT).show();
				Intent intentSearch = new Intent();
				intentSearch.setClass(MainActivity.this, MainSearchActivity.class);
				startActivity(intentSearch);
				break;
			}
		}
	};
	/* 摇晃手机的变量 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: the MapView and its controller must exist before setMyLocationFloat
		// and setNavigateToggle, whose listeners use mapController, and before the bubbles are
		// added to the map.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainActivity = this;
		YltxApplication yltx = (YltxApplication) getApplication();

		/*
		 * 将当前activity添加到全局activity栈中，在application中对其进行统一管理
		 */
		yltx.addActivity(this);
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		mapView = (MapView) findViewById(R.id.mapView);
		// Registers with the application's shared mapManager; onPause and onResume later stop and
		// start that same manager, and onDestroy destroys it and sets it to null.
		mapView.regMapViewListener(yltx.mapManager, new MapViewListener());
		mapView.setOnTouchListener(new MapLongTouchListener());// 设置触屏监听器
		mapView.setBuiltInZoomControls(true);
		mapView.setTraffic(true);
		mapController = mapView.getController();
		// Starting centre in microdegrees, used until the first fix replaces center; that first
		// fix then copies this point into former.
		center = new GeoPoint(30533068, 114360325);
		mapController.setCenter(center);
		mapController.setZoom(15);
		mapController.enableClick(true);// 开启地图点击功能
		mapView.setLongClickable(true);// 开启长按功能
		// setNavigateToggle adds its window through WindowManager right away, and onDestroy
		// removes togTxt again.
		setMyLocationFloat();
		setNavigateToggle();
		// Created without an OnInitListener; it only speaks the start and end navigation phrases
		// and is shut down in onDestroy.
		speech = new TextToSpeech(this, null);
		/**
		 * 创建pop弹出窗口
		 */

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		popView = layoutInflater.inflate(R.layout.overlay_pop, null);
		nearByPop = layoutInflater.inflate(R.layout.overlay_nearby, null);
		gotoherePop = layoutInflater.inflate(R.layout.overlay_here, null);
		mylocPop = layoutInflater.inflate(R.layout.overlay_myloc, null);

		bubbleText = (TextView) popView.findViewById(R.id.bubbleText);
		mylocText = (TextView) mylocPop.findViewById(R.id.myloc);

		// The bubbles are added with no point and BOTTOM_CENTER alignment. Each one is later
		// placed by setting lp.point to a GeoPoint and calling updateViewLayout, so the bubble's
		// bottom centre sits on that point.
		MapView.LayoutParams lp = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER);// 地图相关布局类
		mapView.addView(popView, lp);
		mapView.addView(nearByPop, lp);
		mapView.addView(gotoherePop, lp);
		mapView.addView(mylocPop, lp);
		// All bubbles start hidden; a tap shorter than 100 ms hides them all again.
		popView.setVisibility(View.GONE);
		nearByPop.setVisibility(View.GONE);
		gotoherePop.setVisibility(View.GONE);
		mylocPop.setVisibility(View.GONE);

		popView.setOnClickListener(new PopViewListener());
		nearByPop.setOnClickListener(new NearByPopListener());
		gotoherePop.setOnClickListener(new HerePopListener());
		mylocPop.setOnClickListener(new MyLocPopListener());

		// Registers MyLocationListener, applies a copy of the setLocationOption options and starts
		// the client. It then requests one fix right away instead of waiting for the first scan.
		myLocationClient = new LocationClient(yltx);// 实例化一个定位服务
		myOption = new LocationClientOption(setLocationOption());// 设置locationoption
		myLocationClient.registerLocationListener(new MyLocationListener()); // 注册一个监听器
		myLocationClient.setLocOption(myOption);
		myLocationClient.start();// 定位sdk客户端开始定位
		myLocationClient.requestLocation(); // 主动请求一次定位

		projection = mapView.getProjection();
		// 获取主界面控件
		mainSearch = (EditText) findViewById(R.id.mainSearch);
		mainSearch.setOnClickListener(new SearchOnClickListener());
		more = (Button) findViewById(R.id.more);
		more.setOnClickListener(new MoreOnClickListener());
		seekHelp = (Button) findViewById(R.id.seekHelp);
		seekHelp.setOnClickListener(new SeekHelpOnClickListener());
		wx = (Button) findViewById(R.id.wx);
		wx.setOnClickListener(new WXShareOnClickListener());
		eventFloat=(ImageView) findViewById(R.id.eventFloat);
		eventFloat.setOnClickListener(new EventFloatListener());
		// Fills the marker list before any traffic events can be shown, because showAllItem
		// indexes into res by event type.
		initEvent();

		/* 获取摇晃所需的传感器、振动器和音效 */
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// MediaPlayer.create returns null when the sound cannot be prepared, which is why
		// onDestroy checks player before releasing it.
		player = MediaPlayer.create(this, R.raw.shake);

		share = (ImageView) findViewById(R.id.share);
		share.setOnClickListener(new ShareOnClickListener());
		show = (Button) findViewById(R.id.show);
		show.setOnClickListener(new ShowOnClickListener());

		// Creates wxApi and passes the launching intent to it, so a WeChat callback that started
		// this activity reaches onResp; it also sets the wx and more listeners again.
		initLilisViews();
		// autoLogin posts synchronously, so HttpUtil.username already reflects its outcome when
		// the next lines use it to set the title.
		if (!HttpUtil.isLogined()) {
			autoLogin();
		}
		String userName = hasLogined();
		if ((userName != null) && !(userName.equals(""))) {
			isLogined = true;
			String title = "一路通行,欢迎：" + userName;
			setTitle(title);
		}
		/* 初始化位置共享控件 */
		initDDsControls();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// Two groups (Menu.NONE and 1) each reuse the ids FIRST to FIRST+2; the order values 1 to
		// 6 make the six single characters read in sequence.
		menu.add(Menu.NONE, Menu.FIRST, 1, "祝");
		menu.add(Menu.NONE, Menu.FIRST + 1, 2, "您");
		menu.add(Menu.NONE, Menu.FIRST + 2, 3, "一");
		menu.add(1, Menu.FIRST, 4, "路");
		menu.add(1, Menu.FIRST + 1, 5, "顺");
		menu.add(1, Menu.FIRST + 2, 6, "风");
		return true;
	}

	/**
	 * Returns HttpUtil.username as it is; onCreate treats both null and an empty string as not
	 * logged in.
	 */
	private String hasLogined() {
		/* 判断是否已经登录，返回登录账号名，若无则返回null */

		return HttpUtil.username;
	}

	/**
	 * Base options: GPS on, full address, bd09ll coordinates, cache allowed, GPS first, and up to
	 * five POIs within 5000 m. The scan span is changed later by the navigation controls: 2000 ms
	 * when navigation starts and 500 ms when it ends.
	 */
	private LocationClientOption setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.disableCache(false);
		option.setPriority(LocationClientOption.GpsFirst);
		option.setPoiNumber(5);
		option.setPoiDistance(5000.0f);
		option.setPoiExtraInfo(true);
		return option;
	}

	/**
	 * Adds an orange 100×40 text window at (0, 60) from the top left of the screen.
	 * FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL lets touches outside it, and key events, still
	 * reach the activity.
	 */
	private void setNavigateToggle() {// 导航开关
		/* 实现悬浮窗口：导航开关 */
		/* implement toggle button */
		togTxt = new TextView(getApplicationContext());
		togTxt.setText("Nav/Off");
		togTxt.setTextSize(15);
		togTxt.setTextColor(0xffffffff);
		togTxt.setGravity(Gravity.CENTER_HORIZONTAL);
		togTxt.setBackgroundColor(Color.rgb(255, 165, 0));
		/* implement toggle button */
		/* 设置悬浮窗口参数 */
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 60;

		wmParams.width = 100;
		wmParams.height = 40;
		/* 设置悬浮窗口参数 */
		togTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning on uses the current center as the start point and shortens the scan span
				// to 2000 ms, so each later fix extends the drawn trail.
				if (!nav) {
					togTxt.setText("Nav/On");
					nav = true;
					startPoint = center;
					drawPoint();
					speech.speak("Starting Navigation", TextToSpeech.QUEUE_FLUSH, null);
					Toast.makeText(getApplicationContext(), "开始导航", Toast.LENGTH_SHORT).show();
					myOption.setScanSpan(2000);// 设置定位时间间隔，刷新率
					myLocationClient.setLocOption(myOption);
					mapController.animateTo(center);
				} else {
					togTxt.setText("Nav/Off");
					nav = false;
					speech.speak("Ending Navigation", TextToSpeech.QUEUE_FLUSH, null);
					Toast.makeText(getApplicationContext(), "结束导航", Toast.LENGTH_SHORT).show();
					// Turning off clears every overlay, including routes and traffic markers. It
					// then restores the my-location overlay if a fix has created one, and sets the
					// scan span back to 500 ms.
					pointOverlay.removeAll();
					mapView.getOverlays().clear();
					if (myLocationOverlay != null && !mapView.getOverlays().contains(myLocationOverlay)) {
						mapView.getOverlays().add(myLocationOverlay);
					}
					myOption.setScanSpan(500);
					myLocationClient.setLocOption(myOption);
				}

			}
		});
		wm.addView(togTxt, wmParams);
	}

	/**
	 * Recentres on the latest fix. If a clear removed the my-location overlay it is added back,
	 * but only once the first fix has created it.
	 */
	private void setMyLocationFloat() {
		ImageView ibn = (ImageView) findViewById(R.id.myLocationFloat);
		ibn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mapView.getOverlays().contains(myLocationOverlay)) {
					mapController.animateTo(center);// 使ibn始终保持居中的状态（因为更新地理位置无论有无变化都有数据刷新）

				} else {
					mapController.animateTo(center);
					if (myLocationOverlay != null) { // 首次定位前还没有我的位置图层
						mapView.getOverlays().add(myLocationOverlay);
					}
				}
				mapView.refresh();
			}
		});
	}

	/**
	 * Shows at most one green clear button at (420, 240). Its click removes all overlays, restores
	 * the my-location overlay, resets clearFloatFlag and removes its own window, so the next route
	 * result can show the button again.
	 */
	public void setClearFloat() {
		if (!clearFloatFlag) {
			final ImageView ibn = new ImageView(getApplicationContext());
			ibn.setImageDrawable(getResources().getDrawable(R.drawable.del_float2));
			ibn.setBackgroundColor(Color.GREEN);
			WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			wmParams.gravity = Gravity.LEFT | Gravity.TOP;
			wmParams.x = 420;
			wmParams.y = 240;
			wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			ibn.setOnClickListener(new OnClickListener() {
				@Override

				public void onClick(View v) {
					Toast.makeText(getApplicationContext(), "清除结果", Toast.LENGTH_SHORT).show();
					mapView.getOverlays().clear();
					if (!mapView.getOverlays().contains(myLocationOverlay)) {
						mapView.getOverlays().add(myLocationOverlay);
					}
					clearFloatFlag = false;
					wm.removeView(ibn);
					mapView.refresh();
				}

			});

			clearFloatFlag = true;
			wm.addView(ibn, wmParams);
		}
	}

	/**
	 * Adds an end-navigation button at (400, 280) each time it is called. Its click turns nav off,
	 * clears the overlays, restores the 500 ms scan span and removes its own window.
	 */
	public void setEndNavigate() {
		final ImageView ibn = new ImageView(getApplicationContext());
		ibn.setImageDrawable(getResources().getDrawable(R.drawable.endnavigate2));
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 400;
		wmParams.y = 280;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		ibn.setOnClickListener(new OnClickListener() {
			@Override

			public void onClick(View v) {
				nav = false;
				speech.speak("Ending Navigation", TextToSpeech.QUEUE_FLUSH, null);
				pointOverlay.removeAll();
				mapView.getOverlays().clear();
				if (!mapView.getOverlays().contains(myLocationOverlay)) {
					mapView.getOverlays().add(myLocationOverlay);
				}
				myOption.setScanSpan(500);// 设置定位时间间隔，刷新率
				myLocationClient.setLocOption(myOption);
				wm.removeView(ibn);
			}

		});
		wm.addView(ibn, wmParams);
	}

	/**
	 * Tears down what onCreate set up: the map view, the shared mapManager (set to null so onPause
	 * and onResume skip it), the location client, the togTxt window, the speech engine and the
	 * player.
	 */
	@Override
	protected void onDestroy() {
		// 销毁该activity顶部的地图
		mapView.destroy();
		YltxApplication yltx = (YltxApplication) getApplication();
		if (yltx.mapManager != null) {
			yltx.mapManager.destroy();
			yltx.mapManager = null;
		}
		myLocationClient.stop();
		wm.removeView(togTxt);
		speech.shutdown();
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		/**
		 * MapView生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		 */
		mapView.onPause();
		// The map manager belongs to the application; it is stopped on pause, restarted in
		// onResume and null after onDestroy.
		YltxApplication yltx = (YltxApplication) getApplication();
		if (yltx.mapManager != null) {
			yltx.mapManager.stop();
		}
		// 注销摇晃监听器
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		/**
		 * MapView生命周期与Activity同步，当activity重新恢复时需调MapView.onResume()
		 */
		mapView.onResume();
		YltxApplication yltx = (YltxApplication) getApplication();
		if (yltx.mapManager != null) {
			yltx.mapManager.start();
		}
		super.onResume();
		// Re-arms shake detection each time the activity returns, because the shake handler leaves
		// vibFlag set after opening the search screen.
		vibFlag = false;
		// 注册摇晃监听器
		if (sensorManager != null) {
			// The listener is registered here and unregistered in onPause, so shakes only count
			// while this screen is in front.
			sensorManager.registerListener(sensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		}
	}

	/**
	 * Marks startPoint with a half-transparent red point (alpha 126 of 255, size 9) in a new
	 * GraphicsOverlay. The overlay is kept in pointOverlay so the end-navigation paths can empty
	 * it.
	 */
	private void drawPoint() {
		Geometry geometry = new Geometry();
		geometry.setPoint(startPoint, 9);
		Symbol symbol = new Symbol();
		Symbol.Color color = symbol.new Color();
		color.red = 255;
		color.green = 0;
		color.blue = 0;
		color.alpha = 126;

		symbol.setPointSymbol(color);
		Graphic graphic = new Graphic(geometry, symbol);
		pointOverlay = new GraphicsOverlay(mapView);
		pointOverlay.setData(graphic);

		mapView.getOverlays().add(pointOverlay);
	}

	/**
	 * Adds one yellow, 7-pixel-wide segment from former to center in a new overlay for each fix.
	 * The segments build up in the overlay list as the trail until navigation ends and the list is
	 * cleared.
	 */
	private void drawLine() {
		// 定义
		Geometry geometry = new Geometry();
		GeoPoint[] pArray = { former, center };
		geometry.setPolyLine(pArray);
		Symbol symbol = new Symbol();
		Symbol.Color color = symbol.new Color();
		color.red = 255;
		color.green = 255;
		color.blue = 0;
		color.alpha = 126;

		symbol.setLineSymbol(color, 7);
		graphic = new Graphic(geometry, symbol);
		graphicOverlay = new GraphicsOverlay(mapView);
		graphicOverlay.setData(graphic);
		mapView.getOverlays().add(graphicOverlay);
	}

	/**
	 * Time of the last back press that showed the exit hint; 0 means there has been none yet.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Two back presses within 2000 ms exit. Presses at t=10,000 and t=11,500 ms finish the
			// activity and call yltx.exit; presses at t=10,000 and t=12,500 only show the hint
			// again and store the new time.
			if ((System.currentTimeMillis() - exitTime) > 2000) { // allow
																	// taps within
																	// 2s
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				YltxApplication yltx = (YltxApplication) getApplication();
				yltx.exit();
			}
			// Returning true consumes every back press, so the default single-press finish never
			// runs.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Classifies a press by the time from ACTION_DOWN to ACTION_UP. Under 100 ms hides all
	 * bubbles, 1000 to 2000 ms (exclusive) shows nearByPop at the touched point, and over 2000 ms
	 * shows gotoherePop there. Presses of 100 to 1000 ms, or exactly 2000 ms, change nothing.
	 * Returning false lets the MapView still pan and zoom.
	 */
	class MapLongTouchListener implements OnTouchListener {
		private long time = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				time = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				long afterTime = System.currentTimeMillis() - time;
				if (afterTime < 100) {
					popView.setVisibility(View.GONE);
					nearByPop.setVisibility(View.GONE);
					gotoherePop.setVisibility(View.GONE);
					mylocPop.setVisibility(View.GONE);
				} else if (afterTime > 1000 && afterTime < 2000) {
					// fromPixels turns the screen x and y into a GeoPoint; nearByCenter keeps it
					// for the later bubble click.
					nearByCenter = mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
					MapView.LayoutParams lp = (MapView.LayoutParams) nearByPop.getLayoutParams();
					lp.point = nearByCenter;
					mapView.updateViewLayout(nearByPop, lp);
					nearByPop.setVisibility(View.VISIBLE);
				} else if (afterTime > 2000) {
					nearByPop.setVisibility(View.GONE);
					nearByCenter = mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
					MapView.LayoutParams lp = (MapView.LayoutParams) gotoherePop.getLayoutParams();
					lp.point = nearByCenter;
					mapView.updateViewLayout(gotoherePop, lp);
					gotoherePop.setVisibility(View.VISIBLE);
				}
				break;
			}
			return false;
		}
	}

	/**
	 * wxAppId comes from the string resources; handleIntent gives the launching intent to the
	 * WeChat API with this activity as handler.
	 */
	private void initLilisViews() {

		wxAppId = getResources().getString(R.string.wxAppIDll);
		wxApi = WXAPIFactory.createWXAPI(this, wxAppId, false);
		wxApi.handleIntent(getIntent(), this);

		wx = (Button) findViewById(R.id.wx);
		wx.setOnClickListener(new WXShareOnClickListener());

		more = (Button) findViewById(R.id.more);
		more.setOnClickListener(new MoreOnClickListener());
	}

	/**
	 * Builds a list one shorter than the string array. Entry 0 is moreList[0] when logged out or
	 * moreList[1] when logged in, and entries from 2 on move down by one. A five-entry array, for
	 * example, gives four items, indices 0 to 3, which the switch below handles.
	 */
	class MoreOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setIcon(R.drawable.ic_lal);
			builder.setTitle(R.string.moreTitlell);

			String[] moreList = getResources().getStringArray(R.array.moreListll);
			String[] more = new String[moreList.length - 1];

			if ((HttpUtil.username == null) || "".equals(HttpUtil.username)) {
				more[0] = moreList[0];
			} else {
				more[0] = moreList[1];
			}
			for (int i = 2; i < moreList.length; i++) {
				more[i - 1] = moreList[i];
			}

			builder.setItems(more, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 checks the login state again at click time and opens login or the
					// user centre to match; the other indices open fixed screens.
					switch (which) {
					case 0:
						if ((HttpUtil.username == null) || "".equals(HttpUtil.username)) {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, LoginActivity.class);
							startActivity(intent);
						} else {
							Intent userCenter = new Intent();
							userCenter.setClass(MainActivity.this, UserCenterActivity.class);
							startActivity(userCenter);
						}
						break;
					case 1:
						Intent regPage = new Intent();
						regPage.setClass(MainActivity.this, RegisterActivity.class);
						startActivity(regPage);
						break;
					case 2:
						Intent helpPage = new Intent();
						helpPage.setClass(MainActivity.this, HelpActivity.class);
						startActivity(helpPage);
						break;
					case 3: // 关于一路通行
						Intent aboutPage = new Intent(MainActivity.this, AboutActivity.class);
						startActivity(aboutPage);
						break;
					}
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Runs only when the stored AUTO_ISCHECK flag is true. It posts the stored username and the
	 * MD5 of the stored password. A JSON reply with login true puts the server's username in
	 * HttpUtil and the credentials and share level in CurrentData. A null or empty reply is
	 * reported as a failed login, and a malformed one is only logged.
	 */
	private void autoLogin() {
		loginInfo = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		if (loginInfo.getBoolean("AUTO_ISCHECK", false)) {
			String uString = loginInfo.getString("USERNAME", "");
			String pString = loginInfo.getString("PASSWORD", "");
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", uString);
			params.put("password", ToMD5.md5(pString));
			String result = HttpUtil.sendPost("servlet/UserLoginServlet", params);
			if ((result != null) && !"".equals(result)) {
				JSONObject data;
				try {
					data = new JSONObject(result);
					if (!data.getBoolean("login")) {
						Toast.makeText(this, "用户名或密码不正确，登录失败！", Toast.LENGTH_LONG).show();
					} else {
						HttpUtil.username = data.getString("username");
						int locLevel = data.getInt("locLevel");
						// setLocShareLevel sends level 0 to the server as 5, so a returned 5
						// leaves the local level as it was instead of storing 5.
						if (locLevel != 5) {
							CurrentData.shareLocationLevel = locLevel;
						}
						CurrentData.username = uString;
						CurrentData.password = pString;
						Toast.makeText(this, "登录成功，欢迎 " + HttpUtil.username, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			else {
				Toast.makeText(this, "用户名或密码不正确，登录失败！", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Checks through wxApi that WeChat is installed before opening WXChatActivity; wxApi must
	 * already exist from initLilisViews.
	 */
	class WXShareOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (!wxApi.isWXAppInstalled()) {
				Toast.makeText(MainActivity.this, "检测到微信未安装，请下载微信。", Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, WXChatActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Requests coming from WeChat are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {

	}

	// 回应WXChatActivity中的微信绑定请求
	@Override
	public void onResp(BaseResp resp) {
		// Error code 0 with response type 1 is handled as an auth response. Its state field
		// carries the app username and its userName the WeChat account, and both are sent to
		// WXBindServlet. An empty reply, an unparseable one and flag false all report failure. Any
		// non-zero code reports a generic failure, and success with another type does nothing.
		switch (resp.errCode) {
		case 0:
			// 1 为授权请求的响应
			if (resp.getType() == 1) {
				SendAuth.Resp response = (SendAuth.Resp) resp;
				String userName = response.state;
				String wx = response.userName;
				Map<String, String> params = new HashMap<String, String>();
				params.put("userName", userName);
				params.put("wx", wx);
				String result = HttpUtil.sendPost("servlet/WXBindServlet", params);
				if ((result != null) && !"".equals(result)) {
					boolean flag = false;
					try {
						JSONObject data = new JSONObject(result);
						flag = data.getBoolean("flag");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!flag) {
						toastLong("用户" + userName + "的微信账号绑定失败。");
					} else {
						toastLong("用户" + userName + "的微信账号绑定成功！登录后可在“设置”页面可见。");
					}
				} else {
					toastLong("用户" + userName + "的微信账号绑定失败。");
				}
			}
			break;
		default:
			toastLong("操作失败");
			break;
		}
	}

	/* 摇晃手机，进入搜索页面，增加手机震动 */
	private SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// A sample counts as a shake only when all three axes exceed 19 at once: (20, -21, 25)
			// triggers, (30, 30, 5) does not. vibFlag is set before posting, so later samples are
			// ignored until onResume.
			if (!vibFlag) {
				float[] values = event.values;
				float x = values[0];
				float y = values[1];
				float z = values[2];
				int medumValue = 19;
				if (Math.abs(x) > medumValue && Math.abs(y) > medumValue && Math.abs(z) > medumValue) {
					/* 播放音乐 */
					try {
						player.start();
						// The completion listener rewinds the player, so the next shake plays the
						// sound from the start.
						player.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								player.pause();
								player.seekTo(0);
							}
						});
					} catch (Exception e) {
						// Playback errors are only logged, so the vibration and the move to search
						// still happen.
						e.printStackTrace();
					}
					/* 播放音乐 */

					/* 摇晃手机的效果就是发生震动 */
					vibFlag = true;
					vibrator.vibrate(500);
					/* 摇晃手机的效果就是发生震动 */
					Message msg = new Message();
					msg.what = SENSOR_SHAKE;
					handlerVib.sendMessage(msg);

				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	/* 摇晃手机的方法 */

	/* 根据共享级别设置上传位置的周期 */
	private void updateLocation() {
		if (CurrentData.shareLocationLevel == 0) {
			task.setPeriod(1200000);
		} else {
			task.setPeriod(180000);
		}

	}

	/* 位置共享任务，已登录时定时上传当前位置 */
	private static class LocTask implements Runnable {
		private int period;

		LocTask(int period) {
			this.period = period;
		}

		public void setPeriod(int period) {
			this.period = period;
		}

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();

			params.put("time", Long.toString(System.currentTimeMillis()));
			params.put("la", Double.toString(MyLocation.getMyLatitude()));
			params.put("lo", Double.toString(MyLocation.getMyLongitude()));
			if (HttpUtil.isLogined()) {
				HttpUtil.sendPost("servlet/UpdateLocationServlet", params);
				Message msg = new Message();
				// msg.what carries the running upload count for the log; cancelShareLocation
				// resets the count to 1.
				msg.what = shareLocTimes++;
				handler.sendMessage(msg);
				handler.postDelayed(this, period);
			} else {
				handler.postDelayed(this, 100);
			}

		}

	}

	/**
	 * Removes any pending run of the shared task and resets the counter. The loop starts again
	 * only when MyLocationListener sees CurrentData.start set and posts the task once more.
	 */
	public static void cancelShareLocation() {
		handler.removeCallbacks(task);
		shareLocTimes = 1;
		Log.i("shareLoc", "退出登录时，关闭实时上传位置");
	}

	class SearchOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intentSearch = new Intent();
			intentSearch.setClass(MainActivity.this, MainSearchActivity.class);
			startActivity(intentSearch);
		}

	}

	/* 实现主页直接进入搜索界面 */

	class ShareOnClickListener implements OnClickListener {
		/**
		 * The dialog index selects YltxShareActivity, OAuthActivity or TencenWeiboClientActivity,
		 * in that order.
		 */
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setIcon(R.drawable.ic_lal);
			builder.setTitle("路况分享");
			String[] shareList = { "分享到一路通行", "分享到新浪微博", "分享到腾讯微博" };
			builder.setItems(shareList, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {

					case 0:
						Intent intent01 = new Intent();
						intent01.setClass(MainActivity.this, YltxShareActivity.class);
						startActivity(intent01);
						break;
					case 1:
						Intent intentSina = new Intent();
						intentSina.setClass(MainActivity.this, OAuthActivity.class);
						startActivity(intentSina);
						break;
					case 2:
						Intent intentTencent = new Intent();
						intentTencent.setClass(MainActivity.this, TencenWeiboClientActivity.class);
						startActivity(intentTencent);
						break;
					}
				}
			});
			builder.create().show();
		}

	}

	class ShowOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, WbShowActivity.class);
			startActivity(intent);
		}

	}

	/* 位置共享设置按钮的监听器 */
	class LocOnClickListener implements OnClickListener {
		/**
		 * Requires login. Shows a focusable PopupWindow with the current level's label and the
		 * seek bar set from the stored level. Confirm sends the bar position through
		 * setLocShareLevel, and LocSeekBarChangeListener updates the label while the bar is
		 * dragged.
		 */
		@Override
		public void onClick(View v) {
			if (!HttpUtil.isLogined()) {
				toastLong("请先登录，登录后才能共享位置给附近车友");
			} else {
				final View locSetPopView = getLayoutInflater().inflate(R.layout.share_location_dd, null, false);
				final PopupWindow locSetPop = new PopupWindow(locSetPopView, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT, true);
				// Giving the focusable popup a background drawable lets a touch outside it or the
				// back key close it.
				locSetPop.setBackgroundDrawable(new ColorDrawable());
				locSetPop.showAtLocation(locSetPopView, Gravity.CENTER_VERTICAL, 0, 0);
				Button cancel = (Button) locSetPopView.findViewById(R.id.slCanceldd);
				Button sure = (Button) locSetPopView.findViewById(R.id.slComfirmdd);
				final TextView shareLeveldd = (TextView) locSetPopView.findViewById(R.id.slShareLeveldd);
				final SeekBar leveldd = (SeekBar) locSetPopView.findViewById(R.id.slSeekBardd);
				switch (CurrentData.shareLocationLevel) {
				case 0:
				case 5: // 默认的5即不共享（上传时0记为5）
					shareLeveldd.setText("不共享我的位置");
					break;
				case 1:
					shareLeveldd.setText("所有人可见");
					break;
				case 2:
					shareLeveldd.setText("我关注及关注我的人可见");
					break;
				case 3:
					shareLeveldd.setText("仅我关注的人可见");
					break;
				case 4:
					shareLeveldd.setText("所有人不可见");
					break;
				}
				// % 5 maps the stored "not sharing" value 5 to position 0, e.g. 5 % 5 = 0 and 3 %
				// 5 = 3.
				leveldd.setProgress(CurrentData.shareLocationLevel % 5);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((locSetPop != null) && locSetPop.isShowing()) {
							locSetPop.dismiss();
						}
					}
				});
				sure.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setLocShareLevel(leveldd.getProgress());
						if ((locSetPop != null) && locSetPop.isShowing()) {
							locSetPop.dismiss();
						}
					}

				});

				leveldd.setOnSeekBarChangeListener(new LocSeekBarChangeListener(shareLeveldd));
			}
		}

	}

	/**
	 * Sends level 0 to the server as 5 but stores the raw value locally: level 0 gives "level=5"
	 * with CurrentData 0, and level 3 gives "level=3" with CurrentData 3. updateLocation picks the
	 * upload period from the local value before the request is sent.
	 */
	private void setLocShareLevel(int level) { // 设置位置共享级别，级别0上传时记为5
		int locLevel = 5;
		if (level != 0) {
			locLevel = level;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("level", Integer.toString(locLevel));
		CurrentData.shareLocationLevel = level;
		updateLocation();
		String result = HttpUtil.sendPost("servlet/ShareLocSetServlet", params);
		Log.i("shareLocationSet", "" + result);
	}

	class SearchUserOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Popup for finding other users. "Around" calls findAroundUser, and "find" calls
			// findLocation with the typed name (empty input only shows a hint). The contacts icon
			// loads a contact list into a second popup, where picking a child fills the name
			// field.
			final View sulPopView = getLayoutInflater().inflate(R.layout.search_user_loc_dd, null, false);
			final PopupWindow sulPop = new PopupWindow(sulPopView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			sulPop.setBackgroundDrawable(new ColorDrawable());
			sulPop.showAtLocation(mapView, Gravity.CENTER_VERTICAL, 0, 0);
			Button cancel = (Button) sulPopView.findViewById(R.id.sulCanceldd);
			Button around = (Button) sulPopView.findViewById(R.id.sulAroundBtndd);
			Button find = (Button) sulPopView.findViewById(R.id.find);
			final EditText userText = (EditText) sulPopView.findViewById(R.id.userText);
			final ImageView contacts = (ImageView) sulPopView.findViewById(R.id.imSearch);
			final Button clearText = (Button) sulPopView.findViewById(R.id.clearText);

			userText.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					// The clear button becomes visible the first time the field gains focus and is
					// not hidden again.
					if (hasFocus) {
						clearText.setVisibility(View.VISIBLE);
					}
				}
			});

			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if ((sulPop != null) && sulPop.isShowing()) {
						sulPop.dismiss();
					}
				}
			});
			around.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					findAroundUser();
					if ((sulPop != null) && sulPop.isShowing()) {
						sulPop.dismiss();
					}
				}
			});
			find.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String user = userText.getText().toString();
					if ((user == null) || "".equals(user)) {
						toastLong("未输入您想定位的车友名");
					} else {
						findLocation(user);
						if ((sulPop != null) && sulPop.isShowing()) {
							sulPop.dismiss();
						}
					}
				}
			});
			contacts.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!HttpUtil.isLogined()) {
						toastLong("您还没有登录，不能获取您的好友列表。");
					} else {
						/* 获取用户List */
						ArrayList<List<ContactListItem>> mData = new ArrayList<List<ContactListItem>>();
						// The reply's contacts array holds one JSON array per group, each entry
						// with userName and sex. Each group becomes one list in mData, so the
						// adapter shows one expandable group per array entry.
						String result = HttpUtil.sendPost("servlet/TrackersAndedsServlet", null);
						Log.i("result", "" + result);
						JSONObject date;
						try {
							date = new JSONObject(result == null ? "" : result); // 服务器无响应时同解析失败
							JSONArray array = date.getJSONArray("contacts");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									if (array.get(i) != null) {
										JSONArray list = array.getJSONArray(i);
										List<ContactListItem> cl = new ArrayList<ContactListItem>();
										for (int j = 0; j < list.length(); j++) {
											ContactListItem cli = new ContactListItem();
											cli.setUserName(list.getJSONObject(j).getString("userName"));
											cli.setSex(list.getJSONObject(j).getString("sex"));
											cl.add(cli);
										}
										mData.add(cl);
									} else {
										mData.add(new ArrayList<ContactListItem>());
									}
								}
							} else {
								mData.add(new ArrayList<ContactListItem>());
								mData.add(new ArrayList<ContactListItem>());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Falls back to two empty groups, the same shape used when the
							// contacts array is missing.
							mData.add(new ArrayList<ContactListItem>());
							mData.add(new ArrayList<ContactListItem>());
						}
						/* 获取用户List */
						/* 开始弹出pop窗口 */
						View sclPopView = getLayoutInflater().inflate(R.layout.user_list_dd, null, false);
						final PopupWindow sclPop = new PopupWindow(sclPopView, LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT, true);
						sclPop.setBackgroundDrawable(new ColorDrawable());
						sclPop.showAtLocation(mapView, Gravity.CENTER_VERTICAL, 0, 0);
						Button cancel = (Button) sclPopView.findViewById(R.id.slReturndd);
						ExpandableListView contactList = (ExpandableListView) sclPopView.findViewById(R.id.userListdd);
						contactList.setGroupIndicator(getResources().getDrawable(R.drawable.expandlist_dd));
						final SimpleContactListAdapter mAdapter = new SimpleContactListAdapter(MainActivity.this, mData);
						contactList.setAdapter(mAdapter);
						contactList.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
						contactList.setOnChildClickListener(new OnChildClickListener() {
							@Override
							public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
									int childPosition, long id) {
								// Picking a contact only fills the name field; the search runs
								// when "find" is pressed.
								ContactListItem item = mAdapter.getChild(groupPosition, childPosition);
								userText.setText(item.getUserName());
								if ((sclPop != null) && sclPop.isShowing()) {
									sclPop.dismiss();
								}
								return true;
							}
						});
						cancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if ((sclPop != null) && sclPop.isShowing()) {
									sclPop.dismiss();
								}
							}
						});

						/* 结束弹出pop窗口 */
					}
				}

			});

			clearText.setOnClickListener(new OnClickListener() { // 清除输入框
				@Override

				public void onClick(View v) {

					userText.setText("");

				}

			});

		}

	}

	/**
	 * Removes earlier results first and needs locData from a fix. It posts the fix's latitude and
	 * longitude, then turns each entry of the reply's uls array into an OverlayItem titled with
	 * userName and carrying time as its snippet, replacing frol's data. A parse error, including a
	 * null reply parsed as an empty string, shows the "no users nearby" message.
	 */
	private void findAroundUser() {
		if (mapView.getOverlays().contains(frol)) {
			mapView.getOverlays().remove(frol);
			mapView.refresh();
		}

		if (locData == null) { // 首次定位前
			toastLong("正在定位，请稍候重试");
			return;
		}
		String latitude = Double.toString(locData.latitude);
		String longitude = Double.toString(locData.longitude);
		Map<String, String> params = new HashMap<String, String>();
		params.put("la", latitude);
		params.put("lo", longitude);
		String result = HttpUtil.sendPost("servlet/FindUsersAroundServlet", params);
		JSONObject data;
		try {
			data = new JSONObject(result == null ? "" : result); // 服务器无响应时同解析失败
			JSONArray uls = data.getJSONArray("uls");
			if (uls != null) {
				List<OverlayItem> ois = new ArrayList<OverlayItem>();
				for (int i = 0; i < uls.length(); i++) {
					JSONObject ul = uls.getJSONObject(i);
					// Degrees to microdegrees: 30.5 becomes 30500000, and the int cast drops any
					// fraction below one microdegree.
					int la = (int) (ul.getDouble("latitude") * 1E6);
					int lo = (int) (ul.getDouble("longitude") * 1E6);
					GeoPoint point = new GeoPoint(la, lo);
					ois.add(new OverlayItem(point, ul.getString("userName"), ul.getString("time")));
				}
				frol.clearData();
				frol.setData(ois);
				mapView.getOverlays().add(frol);
				mapView.refresh();
			} else {
				toastLong("您的附近没有在线 的车友，请稍候重试");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toastLong("您的附近没有在线 的车友，请稍候重试");
		}

	}

	/**
	 * Same flow for a single user: it posts the name as "tracked", reads one ul object and shows
	 * it as the only item in frol. A missing ul or an unparseable reply shows the "not found or no
	 * permission" message.
	 */
	private void findLocation(String user) {
		if (mapView.getOverlays().contains(frol)) {
			mapView.getOverlays().remove(frol);
			mapView.refresh();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("tracked", user);
		String result = HttpUtil.sendPost("servlet/FindUserByIdServlet", params);
		JSONObject data;
		try {
			data = new JSONObject(result == null ? "" : result); // 服务器无响应时同解析失败
			JSONObject ul = data.getJSONObject("ul");
			if (ul != null) {
				int la = (int) (ul.getDouble("latitude") * 1E6);
				int lo = (int) (ul.getDouble("longitude") * 1E6);
				GeoPoint point = new GeoPoint(la, lo);
				OverlayItem oi = new OverlayItem(point, ul.getString("userName"), ul.getString("time"));
				frol.clearData();
				frol.add(oi);

				mapView.getOverlays().add(frol);
				mapView.refresh();
			} else {
				toastLong("用户名不存在或您的权限不够，不能定位该用户");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			toastLong("用户名不存在或您的权限不够，不能定位该用户");
		}
	}

	/**
	 * Wires the share-level and user-search buttons and creates the shared result overlay frol;
	 * each search refills frol instead of creating a new one.
	 */
	private void initDDsControls() {
		curLocdd = (TextView) findViewById(R.id.updateLocSetdd);
		searchUser_dd = (TextView) findViewById(R.id.searchUserBtndd); // 扫描在线用户按钮

		curLocdd.setOnClickListener(new LocOnClickListener());
		searchUser_dd.setOnClickListener(new SearchUserOnClickListener());
		frol = new FindUsResultOverLay(getResources().getDrawable(R.drawable.user_result_icon), this);
	}

	/* 抽取共享方法 */
	private void toastLong(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	// 点击泡泡后隐藏
	class PopViewListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			popView.setVisibility(View.GONE);

		}
	}

	/**
	 * Hides the bubble and starts an asynchronous reverse geocode of nearByCenter; onGetAddrResult
	 * then opens the nearby search with the address.
	 */
	class NearByPopListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			nearByPop.setVisibility(View.GONE);
			MKSearch mySearch = new MKSearch();
			YltxApplication yltx = YltxApplication.getInstance();
			mySearch.init(yltx.mapManager, new MySearchListener());
			mySearch.reverseGeocode(nearByCenter);
		}
	}

	/**
	 * Plans a driving route from the latest fix, read through MyLocation and scaled to
	 * microdegrees, to nearByCenter. It uses MyLocation's city for both ends and driving policy 1.
	 * A non-zero return from drivingSearch keeps the bubble and shows a message; the route itself
	 * arrives later in onGetDrivingRouteResult.
	 */
	class HerePopListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (myLocation == null) { // 首次定位前
				toastLong("正在定位，请稍候重试");
				return;
			}
			MKSearch mySearch = new MKSearch();
			YltxApplication yltx = YltxApplication.getInstance();
			String city = MyLocation.getMyCity();
			mySearch.init(yltx.mapManager, new MySearchListener());
			mySearch.setDrivingPolicy(1);
			MKPlanNode start = new MKPlanNode();
			start.pt = new GeoPoint((int) (MyLocation.getMyLatitude() * 1E6), (int) (MyLocation.getMyLongitude() * 1E6));
			MKPlanNode end = new MKPlanNode();
			end.pt = nearByCenter;
			int flag = mySearch.drivingSearch(city, start, city, end);
			if (flag != 0) {
				Toast.makeText(MainActivity.mainActivity, "无法绘制路线", Toast.LENGTH_SHORT).show();
			} else {
				gotoherePop.setVisibility(View.GONE);
			}
		}
	}

	class MyLocPopListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			mylocPop.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles the traffic-event markers: clearing sets an orange background and removes the
	 * overlay, while showing sets red and fetches the events from the server again each time.
	 */
	class EventFloatListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if(eventExist){
				Toast.makeText(MainActivity.this, "清除事件路况", Toast.LENGTH_SHORT).show();
				eventFloat.setBackgroundResource(R.color.orange);
				RemoveAllItem();
				eventExist=false;
			}else{
				Toast.makeText(MainActivity.this, "显示事件路况", Toast.LENGTH_SHORT).show();
				eventFloat.setBackgroundResource(R.color.red);
				showAllItem();
				eventExist=true;
			}
		}

	}

	/**
	 * Only POI clicks do anything: the POI name goes into bubbleText and popView is anchored at
	 * the POI's point, hiding nearByPop first.
	 */
	class MapViewListener implements MKMapViewListener {

		@Override
		public void onClickMapPoi(MapPoi poi) {
			nearByPop.setVisibility(View.GONE);
			bubbleText.setText(poi.strText);
			MapView.LayoutParams lp = (MapView.LayoutParams) popView.getLayoutParams();
			lp.point = poi.geoPt;
			mapView.updateViewLayout(popView, lp);
			popView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onGetCurrentMap(Bitmap bitmap) {

		}

		@Override
		public void onMapAnimationFinish() {

		}

		@Override
		public void onMapMoveFinish() {

		}

	}

	/**
	 * For each non-null fix it keeps the previous center in former and stores the fix. It rebuilds
	 * locData and center in microdegrees, pans there and swaps in a fresh my-location overlay.
	 * While nav is on it adds a trail segment. The first fix after CurrentData.start is set clears
	 * that flag, sets the upload period and posts the upload task once.
	 */
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				former = center;
				myLocation = location;
				locData = new LocationData();
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				center = new GeoPoint((int) (locData.latitude * OneMillion), (int) (locData.longitude * OneMillion));
				mapController.animateTo(center);

				// Removing the old overlay before adding the new one keeps a single my-location
				// overlay in the list.
				mapView.getOverlays().remove(myLocationOverlay); // 换下上次定位的图层
				myLocationOverlay = new MyLocOverlay(mapView);
				myLocationOverlay.setData(locData);
				myLocationOverlay.enableCompass();

				mapView.getOverlays().add(myLocationOverlay);
				if (nav) {
					Toast.makeText(MainActivity.this, "导航进行中", Toast.LENGTH_SHORT).show();
					drawLine();
				}
				mapView.refresh();
				if (CurrentData.start) {
					CurrentData.start = false;
					updateLocation();
					handler.post(task); // 启动位置上传任务
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}

	}

	/**
	 * Tapping the marker shows mylocPop at center with the accuracy in metres; an accuracy of 0
	 * gets a fixed 100 m message that suggests turning on GPS.
	 */
	class MyLocOverlay extends MyLocationOverlay {
		public MyLocOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			String acc;
			if (getMyLocation().accuracy != 0) {
				acc = " 我的位置\n精确到" + getMyLocation().accuracy + "米";
			} else {
				acc = "我的位置,精确到100米\n 请手动打开gps提高定位精度 ";
			}

			mylocText.setText(acc);
			MapView.LayoutParams lp = (MapView.LayoutParams) mylocPop.getLayoutParams();
			lp.point = center;
			mapView.updateViewLayout(mylocPop, lp);
			mylocPop.setVisibility(View.VISIBLE);
			return super.dispatchTap();
		}
	}

	class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A non-zero error is shown as its number. Otherwise the address and nearByCenter's
			// integer coordinates are passed to NearBySearchActivity in a bundle.
			if (error != 0) {
				String str = "错误号:" + error;
				Toast.makeText(MainActivity.this, str, Toast.LENGTH_LONG).show();
			} else {
				centerStr = res.strAddr;
				Intent intent0 = new Intent(MainActivity.this, NearBySearchActivity.class);
				Bundle bundle = new Bundle();
				int latitude = nearByCenter.getLatitudeE6();
				int longitude = nearByCenter.getLongitudeE6();
				bundle.putInt("latitude", latitude);
				bundle.putInt("longitude", longitude);
				bundle.putString("centerStr", centerStr);
				intent0.putExtras(bundle);
				MainActivity.this.startActivity(intent0);
			}

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			// Only the first route of the first plan is drawn, and a null result or a plan with no
			// routes draws nothing. The distance is in metres and shown in kilometres: 12,345
			// becomes 12.345.
			if ((res == null) || (res.getPlan(0).getNumRoutes() <= 0)) {
				return;
			}
			RouteOverlay routeOverlay = new RouteOverlay(MainActivity.mainActivity, MainActivity.mapView);
			// 此处仅展示一个方案作为示例
			routeOverlay.setData(res.getPlan(0).getRoute(0));
			Toast.makeText(MainActivity.this, "路线距离:" + res.getPlan(0).getRoute(0).getDistance() / 1000.0 + "公里",
					Toast.LENGTH_LONG).show();
			MainActivity.mapView.getOverlays().add(routeOverlay);
			MainActivity.mapView.refresh();
			// Shows the clear button so the route overlay can be removed.
			MainActivity.mainActivity.setClearFloat();
		}

		@Override
		public void onGetPoiDetailSearchResult(int result, int error) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int error) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {

		}

	}

	private List<TrafficEvent> listTrafficEvent = null;
	private MyOverlay myEventOverlay;
	/**
	 * Marker drawables indexed by a traffic event's getEvent value, 0 to 8, in the order initEvent
	 * adds them.
	 */
	public List<Drawable> res = new ArrayList<Drawable>();
	/**
	 * Items built by showAllItem; RemoveAllItem clears this list along with the overlay's list.
	 */
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private String urlPath = "servlet/TrafficEventServlet";

	/**
	 * The order of these adds sets the index each event type maps to, so changing it changes which
	 * icon each event shows.
	 */
	private void initEvent() {
		res.add(getResources().getDrawable(R.drawable.car_accident));
		res.add(getResources().getDrawable(R.drawable.cautious));
		res.add(getResources().getDrawable(R.drawable.construction));
		res.add(getResources().getDrawable(R.drawable.debris_flow));
		res.add(getResources().getDrawable(R.drawable.fog));
		res.add(getResources().getDrawable(R.drawable.lightning));
		res.add(getResources().getDrawable(R.drawable.rain));
		res.add(getResources().getDrawable(R.drawable.snow));
		res.add(getResources().getDrawable(R.drawable.stop));
		Drawable maker = this.getResources().getDrawable(R.drawable.icon_marka);
		myEventOverlay = new MyOverlay(maker, this);
	}

	private void updateClick() {
		RemoveAllItem();
		showAllItem();
	}

	/**
	 * Posts with no parameters and lets jsonPaserTools read the "trafficEvents" array from the
	 * reply.
	 */
	private List<TrafficEvent> getListTrafficEvent(String urlPath) {
		List<TrafficEvent> listTrafficEvent = new ArrayList<TrafficEvent>();
		String jsonString = HttpUtil.sendPost(urlPath, null);
		listTrafficEvent = jsonPaserTools.getListTrafficEvent("trafficEvents", jsonString);
		return listTrafficEvent;
	}

	// 加载MapView上的图标层
	private void showAllItem() {
		// Turns each event into an OverlayItem at degrees × 1E6, with the event detail as both
		// title and snippet and its marker chosen from res by event index. It then adds the items
		// to myEventOverlay and puts that overlay on the map.
		listTrafficEvent = getListTrafficEvent(urlPath);
		for (int i = 0; i < listTrafficEvent.size(); i++) {
			TrafficEvent te = listTrafficEvent.get(i);
			int index = te.getEvent();
			int lat = (int) (te.getLatitude() * 1E6);
			int lon = (int) (te.getLongitude() * 1E6);
			OverlayItem item = new OverlayItem(new GeoPoint(lat, lon), te.getEventDetail(), te.getEventDetail());
			item.setMarker(res.get(index));
			mGeoList.add(item);
		}
		for (OverlayItem item : mGeoList) {
			myEventOverlay.addItem(item);
		}
		mapView.getOverlays().add(myEventOverlay);
		mapView.refresh();
	}

	// 清空
	private void RemoveAllItem() {
		// Removes the overlay from the map and empties both item lists, so the next showAllItem
		// starts from an empty overlay.
		if (myEventOverlay != null) {
			mapView.getOverlays().remove(myEventOverlay);
			mGeoList.clear();
			myEventOverlay.myGeoList.clear();
			mapView.refresh();
		}
	}

	/* MyOverlay代码 */
	class MyOverlay extends ItemizedOverlay<OverlayItem> {
		/**
		 * Backing list for the ItemizedOverlay: createItem and size read it, and populate runs
		 * after each change, as addItem and removeItem do.
		 */
		public List<OverlayItem> myGeoList = new ArrayList<OverlayItem>();
		// 在构造MyOverlay时初始化了Context，方便后面的处理
		private Context mContext;

		public MyOverlay(Drawable marker, Context context) {
			// 在构造函数中绑定marker标记
			super(marker);
			this.mContext = context;
		}

		protected OverlayItem createItem(int i) {
			return myGeoList.get(i);
		}

		@Override
		public int size() {
			return myGeoList.size();
		}

		/**
		 * Shows the tapped item's title; returning false leaves the tap unconsumed.
		 */
		@Override
		protected boolean onTap(int index) {
			Toast.makeText(MainActivity.this, this.myGeoList.get(index).getTitle(), Toast.LENGTH_SHORT).show();
			super.onTap(index);
			return false;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			super.onTap(pt, mapView);
			return false;
		}

		public void addItem(OverlayItem item) {
			myGeoList.add(item);
			this.populate();
		}

		public void removeItem(int index) {
			myGeoList.remove(index);
			this.populate();
		}
	}

	/* 智能导航菜单 */
	class NavigateOnClickListener implements OnClickListener {

		/**
		 * Option 1 asks for confirmation and then starts navigation the way the toggle does, but
		 * also adds the end-navigation button; options 0 and 2 open the route search and POI
		 * search screens.
		 */
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("智能导航");
			builder.setItems(new String[] { "路线搜索", "路线导航", "吃住查询" }, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, RouteSearchActivity.class);
						startActivity(intent);
						break;
					case 1:
						AlertDialog.Builder builder2 = new AlertDialog.Builder(MainActivity.this);
						builder2.setIcon(R.drawable.ic_launcher);
						builder2.setTitle("智能导航");
						builder2.setMessage("确定导航么？");
						builder2.setPositiveButton("是的", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Starts navigation from the current center with a 2000 ms scan
								// span, so every fix then extends the trail.
								startPoint = center;
								drawPoint();
								nav = true;
								speech.speak("Starting Navigation", TextToSpeech.QUEUE_FLUSH, null);
								setEndNavigate();
								myOption.setScanSpan(2000);// 设置定位时间间隔，刷新率
								myLocationClient.setLocOption(myOption);
								mapController.animateTo(center);
							}
						});
						builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						builder2.create().show();

						break;
					case 2:
						Intent intentPoi = new Intent();
						intentPoi.setClass(MainActivity.this, PoiSearchActivity.class);
						startActivity(intentPoi);
						break;

					}

				}
			});

			builder.create().show();
		}
	}

	class SeekHelpOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, SeekHelpActivity.class);
			startActivity(intent);
		}
	}
}
