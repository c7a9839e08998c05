/*
 * Drives the home map screen under Robolectric with HostFix installed as a shadow. Each check
 * reads what the framework records: spoken text, toasts, started intents, location requests,
 * vibration and the map's overlay list. The static helpers find views the home screen adds to the
 * window manager, the map's child bubbles by their string, and the last overlay of a class in the
 * map. Other test classes can reuse them, and clearResults also asserts the state left after
 * clearing. setUp calls HostFix.freshServers() before every test, and most tests get the screen
 * from HostFix.home() and the map from the static MainActivity.mapView.
 */
package com.dravadex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dravadex.HostFix;
import com.dravadex.R;
import com.velrelia.navigate.MainSearchActivity;
import com.velrelia.navigate.NavigateTest;
import com.velrelia.navigate.NearBySearchActivity;
import com.velrelia.navigate.PoiSearchActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The home map's navigation toggle, long presses, POI bubble, shake and exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class HomeMapTest {

	@Before
	public void setUp() {
		// Called before every test method, so each test starts from the state freshServers sets up
		// rather than one left by an earlier test.
		HostFix.freshServers();
	}

	/** The view of the class that the home screen floats over its window. */
	public static <T extends View> T floating(Class<T> cls) {
		// Scans every view registered with the window manager, not the activity's layout, because
		// the floats are attached as separate windows. It returns the first match in that list's
		// order, or null when none exists; clearResults relies on the null to prove the float is
		// gone.
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (cls.isInstance(v)) {
				return cls.cast(v);
			}
		}
		return null;
	}


	/** The map's bubble that shows the given text. */
	static View bubble(MapView map, int text) {
		// Looks only at direct children of the map and compares each one's displayed text with the
		// resolved string resource. A null result makes a caller that dereferences it fail with a
		// NullPointerException rather than an assertion message.
		for (int i = 0; i < map.getChildCount(); i++) {
			View c = map.getChildAt(i);
			if (c instanceof TextView && ((TextView) c).getText().toString().equals(map.getContext().getString(text))) {
				return c;
			}
		}
		return null;
	}

	/** The home map's topmost overlay of the class. */
	public static <T> T top(Class<T> cls) {
		List<Overlay> all = MainActivity.mapView.getOverlays();
		// Topmost means last in the overlay list, so the walk runs from the end. With
		// [MyLocationOverlay, PoiOverlay, PoiOverlay], asking for PoiOverlay returns the one at
		// index 2.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (cls.isInstance(all.get(i))) {
				return cls.cast(all.get(i));
			}
		}
		return null;
	}

	/** Taps the clear-results float: only my location stays on the home map and the float goes. */
	public static void clearResults() {
		// Assumes the only ImageView float on the window is the clear-results one; the overlay
		// count is read only after HostFix.idle(0).
		floating(ImageView.class).performClick();
		HostFix.idle(0);
		// Exactly one overlay must remain, and the next check proves it is the location overlay.
		assertEquals(1, MainActivity.mapView.getOverlays().size());
		assertTrue(top(MyLocationOverlay.class) != null);
		assertNull(floating(ImageView.class));
	}

	/** "Nav/Off" turns "Nav/On", speaks, marks the start, asks fixes every 2 s, lines each move; off clears. */
	@Test
	public void navigationToggle() {
		MainActivity home = HostFix.home();
		MapView map = MainActivity.mapView;
		// The toggle is the first TextView among the window's floats, and its label is the only
		// state the test reads to know the mode.
		TextView toggle = floating(TextView.class);
		assertEquals("Nav/Off", toggle.getText().toString());
		toggle.performClick();
		assertEquals("Nav/On", toggle.getText().toString());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("Starting Navigation", shadowOf(tts).getLastSpokenText());
		// The start point must be NavigateTest.ME, the same point later expected in former once
		// the first move arrives.
		assertEquals(NavigateTest.ME, home.startPoint);
		assertTrue(map.getOverlays().contains(home.pointOverlay));
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Reads the first GPS request the shadow location manager holds; its 2000 ms interval is
		// the two-second fix rate.
		assertEquals(2000, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

		// A fix at a new place makes the previous position, ME, the former point and adds the line
		// overlay for the move.
		HostFix.give(30.54, 114.37);
		assertEquals(NavigateTest.ME, home.former);
		assertTrue(map.getOverlays().contains(home.graphicOverlay));

		toggle.performClick();
		assertEquals("Nav/Off", toggle.getText().toString());
		assertEquals("Ending Navigation", shadowOf(tts).getLastSpokenText());
		// Compared as a whole list, so a leftover point or line overlay after turning off fails
		// the test.
		assertEquals(Arrays.asList(home.myLocationOverlay), map.getOverlays());
	}

	/** A 1-2 s press, the "nearby" bubble, its address, a category searched around it; results and clearing. */
	@Test
	public void nearbySearchFromALongPress() throws Exception {
		MainActivity home = HostFix.home();
		MapView map = MainActivity.mapView;
		// The centre pixel is where the press lands, and the bubble's point shows it maps to
		// NavigateTest.ME.
		int x = map.getWidth() / 2, y = map.getHeight() / 2;
		// 1200 ms falls inside the one-to-two-second window that shows the nearby bubble rather
		// than go here.
		HostFix.press(map, x, y, 1200);
		View nearby = bubble(map, R.string.nearbytextyd);
		assertEquals(View.VISIBLE, nearby.getVisibility());
		assertEquals(NavigateTest.ME, ((MapView.LayoutParams) nearby.getLayoutParams()).point);

		nearby.performClick();
		HostFix.idle(0);
		// The search screen is built from the exact intent the home screen started, so the extras
		// it carries reach it.
		NearBySearchActivity search = Robolectric.buildActivity(NearBySearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("武汉市武昌区八一路5号", ((TextView) search.findViewById(R.id.centerPoi)).getText().toString());
		ListView types = search.findViewById(R.id.poiTypeList);
		// Fifteen categories; the click at position 0 picks the first, whose keyword the toast
		// then shows.
		assertEquals(15, types.getCount());
		types.performItemClick(null, 0, 0);
		assertEquals("关键词:餐厅", ShadowToast.getTextOfLatestToast());
		// Picking a category finishes the search screen at once; the result toast and the
		// PoiOverlay appear only after idling.
		assertTrue(search.isFinishing());
		HostFix.idle(0);
		assertEquals("共找到1个结果,单击图标查看详细信息", ShadowToast.getTextOfLatestToast());
		assertEquals("珞珈山餐厅", top(PoiOverlay.class).getPoi(0).name);
		clearResults();
	}

	/** Go here and the press timings: 1-2 s shows "nearby", over 2 s "go here" instead; its driving route in km. */
	@Test
	public void goHereAfterAPressOverTwoSeconds() throws Exception {
		// Clearing the static location before building a new activity makes the screen start
		// without a fix, which the first tap on go here reports.
		MainActivity.myLocation = null; // started afresh, no fix yet
		Robolectric.buildActivity(MainActivity.class).setup();
		MapView map = MainActivity.mapView;
		// 100 px right of centre keeps the target apart from ME, so the route has a real length.
		// The expected point comes from the same pixels the press uses.
		int x = map.getWidth() / 2 + 100, y = map.getHeight() / 2;
		GeoPoint there = map.getProjection().fromPixels(x, y);
		// Both bubbles are fetched before any press because they already exist as map children and
		// only change visibility.
		View nearby = bubble(map, R.string.nearbytextyd), here = bubble(map, R.string.heretextyd);
		// A 1200 ms press 60 px higher shows nearby. The next press on the target, held 2100 ms,
		// hides nearby and shows go here instead.
		HostFix.press(map, x, y - 60, 1200);
		assertEquals(View.VISIBLE, nearby.getVisibility());
		HostFix.press(map, x, y, 2100);
		assertEquals(View.GONE, nearby.getVisibility());
		assertEquals(View.VISIBLE, here.getVisibility());
		assertEquals(there, ((MapView.LayoutParams) here.getLayoutParams()).point);

		here.performClick();
		// Without a fix, go here only toasts; after HostFix.give supplies one, the same tap
		// computes the route.
		assertEquals("正在定位，请稍候重试", ShadowToast.getTextOfLatestToast());
		HostFix.give(HostFix.LAT, HostFix.LON);
		here.performClick();
		HostFix.idle(0);
		// The toast must equal NavigateTest.km from ME to the target, so a change in the distance
		// format has to be made in both places.
		assertEquals(NavigateTest.km(NavigateTest.ME, there), ShadowToast.getTextOfLatestToast());
		assertTrue(top(RouteOverlay.class) != null);
		assertEquals(View.GONE, here.getVisibility());
		clearResults();
	}

	/** A place of the map tapped shows its name in a bubble; a tap on it, or elsewhere, hides it. */
	@Test
	public void mapPoiBubble() throws Exception {
		HostFix.home();
		MapView map = MainActivity.mapView;
		// The point is given in the integer E6 units GeoPoint uses. It is projected to pixels so
		// the tap lands on it at any map size or zoom.
		Point p = map.getProjection().toPixels(new GeoPoint(30535725, 114360869), null);
		// A hold of 0 ms is a short tap, unlike the long presses that open the action bubbles.
		HostFix.press(map, p.x, p.y, 0);
		TextView pop = map.findViewById(R.id.bubbleText);
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertEquals("珞珈山餐厅", pop.getText().toString());
		pop.performClick();
		assertEquals(View.GONE, pop.getVisibility());
		// 短按地图空白处同样收起气泡
		HostFix.press(map, p.x, p.y, 0);
		HostFix.press(map, 5, 5, 0);
		assertEquals(View.GONE, pop.getVisibility());
	}

	/** A shake over 19 on all three axes vibrates, plays the shake sound and opens the search tabs. */
	@Test
	public void shakeOpensSearch() {
		// A one-element array lets the lambda, which can only capture effectively final locals,
		// hand back the player the screen creates.
		final MediaPlayer[] player = new MediaPlayer[1];
		// Gives every data source a 600 ms duration so the shadow player can be prepared and
		// started; without media info the shadow rejects setting a data source.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before the home screen is built so the screen finds it when
		// it registers its listener.
		shadowOf(sm).addSensor(accel);
		MainActivity home = HostFix.home();
		Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);

		// z is 12, under 19, so nothing happens even though x and y exceed it: all three axes must
		// pass.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 25, -25, 12 }).build());
		HostFix.idle(0);
		assertFalse(shadowOf(vibrator).isVibrating());
		assertNull(shadowOf(home).getNextStartedActivity());

		// Now 25, -25 and 20 all pass, so -25 counts and the comparison is on magnitude.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 25, -25, 20 }).build());
		HostFix.idle(0);
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
		assertEquals(R.raw.shake, shadowOf(player[0]).getSourceResId());
		assertEquals("检测到摇晃，进入搜索页面！", ShadowToast.getTextOfLatestToast());
		assertEquals(MainSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** Back toasts once; a second Back within 2 s finishes every screen the application holds. */
	@Test
	public void backTwiceExits() {
		MainActivity home = HostFix.home();
		// A second screen is opened so the test can show the exit also finishes screens other than
		// home.
		PoiSearchActivity other = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Both Back events are sent with no clock advance, so the second falls inside the
		// two-second window.
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing());
		assertTrue(other.isFinishing());
	}
}
