/*
 * Exercises the navigation screens under Robolectric with HostFix shadows and fresh fake servers
 * for each test. Most tests open the home screen first, since the search screens draw their
 * results on MainActivity.mapView and read my location from it. Shared helpers stand in for user
 * steps: recognizer and speak fake a speech recognizer and its answer, choose taps an item of the
 * newest dialog, pickOnMap taps a chooser map and its bubble, and select moves a spinner. Results
 * are read off the latest toast, the top overlay of a given type, and public fields such as
 * radiusValue and mySearch, always after a HostFix.idle(0) that follows the search.
 */
package com.velrelia.navigate;

import static com.dravadex.main.HomeMapTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dravadex.HostFix;
import com.dravadex.R;
import com.dravadex.main.MainActivity;
import com.xiaomi.trafficinfo.TrafficInfoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The search tabs, POI search with voice, route search, the POI result list and the navigate
 * screens; then the rules they rest on: the spinners, suggestions, equal route ends, "not found".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class NavigateTest {
	/** My location as the screens read it (degrees times 1E6, cut). */
	public static final GeoPoint ME = new GeoPoint((int) (HostFix.LAT * 1E6), (int) (HostFix.LON * 1E6));
	/**
	 * The point of the restaurant result: poiSearch finds the home map centred on it, and
	 * poiResultList measures the first row's distance from it to ME.
	 */
	static final GeoPoint RESTAURANT = new GeoPoint(30535725, 114360869);

	@Before
	public void setUp() {
		HostFix.freshServers();
	}

	/** Makes a speech recognizer resolvable, as an installed one would be. */
	static void recognizer() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.google.android.voicesearch";
		info.activityInfo.name = "com.google.android.voicesearch.RecognitionActivity";
		// Registering a ResolveInfo for the recognize-speech action is what enables the voice
		// buttons; voiceKeyword shows them disabled without it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
	}

	/** Answers the recognizer the activity started with the given phrases and opens the screen it starts next. */
	static <T extends Activity> T speak(Activity activity, Class<T> next, String... phrases) {
		// Must follow the tap that started the recognizer for a result; the phrases go back with
		// RESULT_OK, and the next screen is built from the intent the activity started in reply.
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(phrases)));
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, said);
		return Robolectric.buildActivity(next, shadowOf(activity).getNextStartedActivity()).setup().get();
	}


	/**
	 * Taps the opener and then the given item of the newest AlertDialog, so the opener must show a
	 * list dialog.
	 */
	static void choose(View opener, int item) {
		opener.performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(item);
	}

	/** Taps a map choosing screen's map at a pixel and then its bubble; returns the point tapped. */
	static GeoPoint pickOnMap(Activity chooser, int mapId) throws Exception {
		MapView map = chooser.findViewById(mapId);
		// The geo point is read from the same projection before the press, so it equals the point
		// the chooser takes from pixel (60, 80).
		GeoPoint p = map.getProjection().fromPixels(60, 80);
		HostFix.press(map, 60, 80, 0);
		// The map's first child is the bubble a tap shows; clicking it confirms the point and
		// finishes the chooser.
		View bubble = map.getChildAt(0);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		bubble.performClick();
		assertTrue(chooser.isFinishing());
		return p;
	}

	/**
	 * Rounds the distance to whole metres and divides by 1000.0, so 1234.6 m becomes 1235 and the
	 * text shows 1.235 km.
	 */
	public static String km(GeoPoint a, GeoPoint b) {
		return "路线距离:" + Math.round(DistanceUtil.getDistance(a, b)) / 1000.0 + "公里";
	}

	/** The home search box opens the tabs 吃住查询, 路线搜索, 路况搜索 with their screens. */
	@Test
	public void searchTabs() {
		MainActivity home = HostFix.home();
		home.findViewById(R.id.mainSearch).performClick();
		MainSearchActivity tabs = HostFix.next(home, MainSearchActivity.class);
		String[] names = { "吃住查询", "路线搜索", "路况搜索" };
		Class<?>[] screens = { PoiSearchActivity.class, RouteSearchActivity.class, TrafficInfoActivity.class };
		for (int i = 0; i < 3; i++) {
			tabs.getTabHost().setCurrentTab(i);
			TextView label = tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(names[i], label.getText().toString());
			// The tab activities are registered as tab1 to tab3, hence the one-based ids built
			// here.
			assertTrue(screens[i].isInstance(tabs.getLocalActivityManager().getActivity("tab" + (i + 1))));
		}
	}

	/** A category fills the keyword; results within 500 m on the home map; a restaurant tapped asks its details. */
	@Test
	public void poiSearch() throws Exception {
		HostFix.home();
		PoiSearchActivity search = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
		final List<String> asked = new ArrayList<String>();
		// The search object is replaced so each detail request is recorded while still being made;
		// init with the activity's own listener keeps results flowing to the screen.
		search.mySearch = new MKSearch() {
			@Override
			public int poiDetailSearch(String uid) {
				asked.add(uid);
				return super.poiDetailSearch(uid);
			}
		};
		search.mySearch.init(null, search.new MySearchListener());
		ListView categories = search.findViewById(R.id.suggestionList);
		// Row 0 of the 15 categories is the restaurant one, which a tap copies into the static
		// keyword box.
		assertEquals(15, categories.getCount());
		categories.performItemClick(null, 0, 0);
		assertEquals("餐厅", PoiSearchActivity.poi.getText().toString());
		search.findViewById(R.id.poiSearch).performClick();
		assertTrue(search.isFinishing());
		HostFix.idle(0);
		assertEquals("共找到1个结果,单击图标查看详细信息", ShadowToast.getTextOfLatestToast());
		PoiOverlay found = top(PoiOverlay.class);
		assertEquals("珞珈山餐厅", found.getPoi(0).name);
		assertTrue(MainActivity.mapView.getOverlays().contains(search.graphicOverlay));
		// 700 is the default 500 m plus the 200 the circle adds, the same offset radiusSpinners
		// sees at 1500 and 3000 m.
		assertEquals(700, search.radiusValue);
		MapView map = MainActivity.mapView;
		assertEquals(RESTAURANT, map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2));

		// Pressing the restaurant's own pixel on the home map fires a detail search with its uid
		// and no other.
		Point p = map.getProjection().toPixels(RESTAURANT, null);
		HostFix.press(map, p.x, p.y, 0);
		assertEquals(Arrays.asList(found.getPoi(0).uid), asked);
	}

	/** With a recognizer the voice button asks it; the phrases are listed and the one tapped fills the keyword. */
	@Test
	public void voiceKeyword() {
		HostFix.home();
		PoiSearchActivity none = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
		// Without a resolvable recognizer the voice button is disabled and a toast says voice
		// recognition is unavailable.
		assertFalse(none.findViewById(R.id.voiceSearch).isEnabled());
		assertEquals("当前语音识别设备不可用...", ShadowToast.getTextOfLatestToast());

		recognizer();
		PoiSearchActivity search = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
		ImageButton voice = search.findViewById(R.id.voiceSearch);
		assertTrue(voice.isEnabled());
		voice.performClick();
		VoiceChooseActivity choose = speak(search, VoiceChooseActivity.class, "加油", "加油站", "家油站");
		ListView phrases = choose.findViewById(R.id.voiceChooseList);
		assertEquals(3, phrases.getCount());
		// Position 1 of the three phrases is the second, which becomes the keyword and closes the
		// chooser.
		phrases.performItemClick(null, 1, 1);
		assertEquals("加油站", PoiSearchActivity.poi.getText().toString());
		assertTrue(choose.isFinishing());
	}

	/** Start picked on the map, end at my location; the route and its km on the home map. */
	@Test
	public void routeSearch() throws Exception {
		HostFix.home();
		RouteSearchActivity route = Robolectric.buildActivity(RouteSearchActivity.class).setup().get();
		choose(route.findViewById(R.id.btnAdd1), 1);
		assertEquals("地图上的点", ((EditText) route.findViewById(R.id.beginPoint)).getText().toString());
		GeoPoint start = pickOnMap(HostFix.next(route, RouteBMapChoose.class), R.id.beginmapView);
		assertEquals(start, RouteSearchActivity.start.pt);
		choose(route.findViewById(R.id.btnAdd2), 0);
		assertEquals("我的位置", RouteSearchActivity.endPoint.getText().toString());
		route.findViewById(R.id.routeSearch).performClick();
		assertTrue(route.isFinishing());
		HostFix.idle(0);
		// The toast is compared with km from the picked start to ME, so the reported route length
		// must round to the same metres.
		assertEquals(km(start, ME), ShadowToast.getTextOfLatestToast());
		assertTrue(top(RouteOverlay.class) != null);
	}

	/** The end from the map, or spoken and geocoded in the typed city; clear empties city and end. */
	@Test
	public void routeEnds() throws Exception {
		HostFix.home();
		recognizer();
		RouteSearchActivity route = Robolectric.buildActivity(RouteSearchActivity.class).setup().get();
		// In the end menu item 1 picks on the map and item 2 asks by voice.
		choose(route.findViewById(R.id.btnAdd2), 1);
		assertEquals(pickOnMap(HostFix.next(route, RouteEMapChoose.class), R.id.endmapView), RouteSearchActivity.end.pt);

		choose(route.findViewById(R.id.btnAdd2), 2);
		VoiceRouteActivity voice = speak(route, VoiceRouteActivity.class, "珞珈山公园", "落价山公园");
		((ListView) voice.findViewById(R.id.voiceChooseList)).performItemClick(null, 0, 0);
		assertEquals("珞珈山公园", RouteSearchActivity.endPoint.getText().toString());
		EditText city = route.findViewById(R.id.cityname);
		// The city box is filled without typing, and the spoken end is geocoded within that city.
		assertEquals("武汉", city.getText().toString());
		route.findViewById(R.id.routeSearch).performClick();
		HostFix.idle(0);
		// The toast gives the km from ME to the point the spoken name is geocoded to.
		assertEquals(km(ME, new GeoPoint(30529953, 114362413)), ShadowToast.getTextOfLatestToast());
		assertTrue(top(RouteOverlay.class) != null);
		route.findViewById(R.id.routeClear).performClick();
		assertEquals("", city.getText().toString());
		assertEquals("", RouteSearchActivity.endPoint.getText().toString());
	}

	/** The results listed with their distance from my location, in my city (flag 0) or around me. */
	@Test
	public void poiResultList() {
		HostFix.home();
		String[][] expect = { { "珞珈山餐厅", "街道口火锅店", "湖北菜馆" }, { "珞珈山餐厅" } };
		// Flag 0 searches my whole city and lists three results; flag 1 searches within 1000 m of
		// me and keeps only the restaurant.
		for (int flag = 0; flag < 2; flag++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiResultActivity.class)
					.putExtra("radiusValue", 1000).putExtra("strPoi", "餐厅").putExtra("flag", flag);
			PoiResultActivity list = Robolectric.buildActivity(PoiResultActivity.class, intent).setup().get();
			HostFix.idle(0);
			ListView rows = list.findViewById(R.id.poiResultList);
			assertEquals(expect[flag].length, rows.getCount());
			View row = rows.getAdapter().getView(0, null, rows);
			assertEquals(expect[flag][0], ((TextView) row.findViewById(R.id.poiName)).getText().toString());
			// Unlike km, the distance text is the raw double of metres with no rounding.
			assertEquals(DistanceUtil.getDistance(RESTAURANT, ME) + "米", ((TextView) row.findViewById(R.id.poiDistance)).getText().toString());
		}
	}

	/** NavigateActivity shows my city, street and coordinates; GoToHereActivity and RouteNavigateActivity open. */
	@Test
	public void navigateScreens() {
		HostFix.home();
		NavigateActivity nav = Robolectric.buildActivity(NavigateActivity.class).setup().get();
		assertEquals("城市:武汉市,街道:珞喻路,纬度:30.533068,经度:114.360325",
				((EditText) nav.findViewById(R.id.mylocation)).getText().toString());
		GoToHereActivity here = Robolectric.buildActivity(GoToHereActivity.class).setup().get();
		assertEquals("到这里去", ((TextView) ((ViewGroup) here.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		// RouteNavigateActivity only has to stay open after setup.
		assertFalse(Robolectric.buildActivity(RouteNavigateActivity.class).setup().get().isFinishing());
	}

	/** The nearby screen as the home map opens it for a point (here my location). */
	static NearBySearchActivity nearby() {
		// The point goes as E6 integers, with an address string for the centre label.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearBySearchActivity.class)
				.putExtra("latitude", ME.getLatitudeE6()).putExtra("longitude", ME.getLongitudeE6())
				.putExtra("centerStr", "武汉市武昌区八一路5号");
		return Robolectric.buildActivity(NearBySearchActivity.class, intent).setup().get();
	}

	static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// Idling after the selection lets the spinner's listener and any work it posts run before
		// the caller acts.
		HostFix.idle(0);
	}

	static List<String> found() {
		PoiOverlay pois = top(PoiOverlay.class);
		List<String> names = new ArrayList<String>();
		// Names come in overlay order from the topmost PoiOverlay, so callers compare whole
		// ordered lists.
		for (int i = 0; i < pois.size(); i++) {
			names.add(pois.getPoi(i).name);
		}
		return names;
	}

	/** A suggestion tapped in the nearby list is what gets searched, not the category at its row. */
	@Test
	public void nearbySuggestionTappedIsSearched() {
		HostFix.home();
		NearBySearchActivity near = nearby();
		((EditText) near.findViewById(R.id.searchType)).setText("八一路");
		// Typing fills the type list with suggestions after idle; row 1 then holds a suggestion,
		// not the category listed there before.
		HostFix.idle(0);
		ListView list = near.findViewById(R.id.poiTypeList);
		assertEquals("八一路停车场", list.getItemAtPosition(1));
		list.performItemClick(null, 1, 1);
		assertEquals("关键词:八一路停车场", ShadowToast.getTextOfLatestToast());
		// The toast names the keyword when the search is asked, so found is read only after this
		// second idle.
		HostFix.idle(0);
		assertEquals(Arrays.asList("八一路停车场"), found());
	}

	/** Radius spinners: nearby 1500 m (circle +200); POI search 3000 m, and the whole city zooming the home map out. */
	@Test
	public void radiusSpinners() {
		HostFix.home();
		String[] all = { "珞珈山餐厅", "街道口火锅店", "湖北菜馆" };
		NearBySearchActivity near = nearby();
		select(near, R.id.nearByRadius, 2);
		((ListView) near.findViewById(R.id.poiTypeList)).performItemClick(null, 0, 0);
		HostFix.idle(0);
		assertEquals(Arrays.asList(all), found());
		assertEquals(1700, near.radius);

		PoiSearchActivity search = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
		PoiSearchActivity.poi.setText("火锅");
		// Position 3 is 3000 m (radiusValue 3200), which keeps only the hotpot result.
		select(search, R.id.radius, 3);
		search.findViewById(R.id.poiSearch).performClick();
		HostFix.idle(0);
		assertEquals(Arrays.asList("街道口火锅店"), found());
		assertEquals(3200, search.radiusValue);

		MapView map = MainActivity.mapView;
		// The longitude span of the top 100 pixels is measured before and after the whole-city
		// search to see the zoom change.
		double span = map.getProjection().fromPixels(100, 0).getLongitudeE6() - map.getProjection().fromPixels(0, 0).getLongitudeE6();
		search = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
		PoiSearchActivity.poi.setText("餐厅");
		select(search, R.id.radius, 4);
		search.findViewById(R.id.poiSearch).performClick();
		HostFix.idle(0);
		assertEquals(Arrays.asList(all), found());
		// Position 4 searches the whole city with no radius, so radiusValue holds only the 200
		// offset.
		assertEquals(200, search.radiusValue);
		double wide = map.getProjection().fromPixels(100, 0).getLongitudeE6() - map.getProjection().fromPixels(0, 0).getLongitudeE6();
		// The same 100 pixels now cover 2048 times the longitude, 2 to the 11th, within a
		// tolerance of 1.
		assertEquals(2048, wide / span, 1);
	}

	/** Route search: the policy spinner sets time or distance first; equal start and end are refused unsent. */
	@Test
	public void routeSearchRules() {
		HostFix.home();
		RouteSearchActivity route = Robolectric.buildActivity(RouteSearchActivity.class).setup().get();
		final List<Integer> asked = new ArrayList<Integer>();
		// setDrivingPolicy records the policy and drivingSearch records -1 before searching, so
		// the list shows the order of calls.
		route.mySearch = new MKSearch() {
			@Override
			public void setDrivingPolicy(int policy) {
				asked.add(policy);
			}

			@Override
			public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
				asked.add(-1);
				return super.drivingSearch(startCity, start, endCity, end);
			}
		};
		route.mySearch.init(null, route.mySearchListener);
		choose(route.findViewById(R.id.btnAdd2), 0);
		// With only the end chosen, the search is refused for want of a start.
		route.findViewById(R.id.routeSearch).performClick();
		assertEquals("请先选择起点!", ShadowToast.getTextOfLatestToast());
		choose(route.findViewById(R.id.btnAdd1), 0);
		route.findViewById(R.id.routeSearch).performClick();
		assertEquals("起点与终点一致，请重新选择!", ShadowToast.getTextOfLatestToast());
		assertFalse(route.isFinishing());
		// Each press sets the spinner's policy 0 before the checks, so two refusals leave two
		// zeros and no search marker.
		assertEquals(Arrays.asList(0, 0), asked);

		select(route, R.id.searchCondition, 1);
		RouteSearchActivity.endPoint.setText("东湖路40号");
		route.findViewById(R.id.routeSearch).performClick();
		HostFix.idle(0);
		// Spinner position 1 makes the next press set policy 1 before the driving search runs,
		// after which the screen finishes.
		assertEquals(Arrays.asList(0, 0, 1, -1), asked);
		assertTrue(route.isFinishing());
	}

	/** Nothing found: no suggestion, no nearby or city result, no result list, an end address unknown. */
	@Test
	public void nothingFoundIsSaid() {
		HostFix.home();
		NearBySearchActivity near = nearby();
		((EditText) near.findViewById(R.id.searchType)).setText("潜水");
		HostFix.idle(0);
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
		near.findViewById(R.id.nearBySearch).performClick();
		HostFix.idle(0);
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());

		PoiSearchActivity search = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
		PoiSearchActivity.poi.setText("潜水");
		search.findViewById(R.id.poiSearch).performClick();
		// Toasts are reset after the tap so the asserted toast can only come from the reply that
		// idle delivers.
		ShadowToast.reset();
		HostFix.idle(0);
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiResultActivity.class).putExtra("strPoi", "潜水");
		// Reset before building, so the toast checked comes from the result list's own search.
		ShadowToast.reset();
		Robolectric.buildActivity(PoiResultActivity.class, intent).setup();
		HostFix.idle(0);
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());

		RouteSearchActivity route = Robolectric.buildActivity(RouteSearchActivity.class).setup().get();
		RouteSearchActivity.endPoint.setText("潜水馆");
		route.findViewById(R.id.routeSearch).performClick();
		HostFix.idle(0);
		// An end that geocoding cannot place makes the screen ask for a long press on the map
		// instead.
		assertEquals("请直接在地图上长按以选择目的地", ShadowToast.getTextOfLatestToast());
	}
}
