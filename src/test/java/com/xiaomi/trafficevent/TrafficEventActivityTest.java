/*
 * Checks the traffic event map screen: opened after the home screen, it draws my location first
 * and the event overlay second, centred on my location, with six events from fresh servers. A new
 * location given to HostFix plus button1 redraws the same two overlays around that point, and
 * button2 starts the traffic info list. The icons helper reads each overlay item's marker by
 * reflection and asks Robolectric for the resource it was made from, so icon choice can be
 * compared between the home screen and this one.
 */
package com.xiaomi.trafficevent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dravadex.HostFix;
import com.dravadex.R;
import com.dravadex.main.MainActivity;
import com.xiaomi.trafficinfo.TrafficInfoActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** TrafficEventActivity shows the events around my location, redraws, and opens the traffic list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class TrafficEventActivityTest {

	@Before
	public void fresh() {
		HostFix.freshServers();
	}


	/** The drawable ids of the items' markers. */
	static List<Integer> icons(List<OverlayItem> items) throws Exception {
		// OverlayItem keeps its marker in a private field named marker, so reflection reads it;
		// the drawable's shadow reports the resource id it was created from.
		Field marker = OverlayItem.class.getDeclaredField("marker");
		marker.setAccessible(true);
		List<Integer> ids = new ArrayList<Integer>();
		for (OverlayItem item : items) {
			ids.add(shadowOf((Drawable) marker.get(item)).getCreatedFromResId());
		}
		return ids;
	}

	@Test
	public void eventMapAroundMe() {
		HostFix.home();
		TrafficEventActivity events = Robolectric.buildActivity(TrafficEventActivity.class).setup().get();
		MapView map = events.findViewById(R.id.bmapView);
		List<Overlay> overlays = map.getOverlays();
		assertEquals(2, overlays.size());
		assertEquals(HostFix.LAT, ((MyLocationOverlay) overlays.get(0)).getMyLocation().latitude, 1e-9);
		assertEquals(new GeoPoint(30533068, 114360325), HostFix.centre(map));
		// Fresh servers hold six events, all drawn in the second overlay.
		assertEquals(6, ((MyOverlay) overlays.get(1)).size());

		HostFix.give(30.54, 114.37);
		events.findViewById(R.id.button1).performClick();
		// Redrawing replaces the overlays instead of stacking them, so the count stays two with
		// the same six events.
		assertEquals(2, overlays.size());
		assertEquals(new GeoPoint(30540000, 114370000), HostFix.centre(map));
		assertEquals(6, ((MyOverlay) overlays.get(1)).size());

		events.findViewById(R.id.button2).performClick();
		Intent next = shadowOf(events).getNextStartedActivity();
		assertEquals(TrafficInfoActivity.class.getName(), next.getComponent().getClassName());
	}

	/** The event code picks the icon in the order of MainActivity.initEvent, on home and here alike. */
	@Test
	public void eventCodeChoosesIcon() throws Exception {
		List<Integer> expected = Arrays.asList(R.drawable.car_accident, R.drawable.construction, R.drawable.fog,
				R.drawable.rain, R.drawable.stop, R.drawable.lightning); // codes 0 2 4 6 8 5
		MainActivity home = HostFix.home();
		home.findViewById(R.id.eventFloat).performClick();
		// The home screen's events appear only after eventFloat is tapped; both lists must show
		// the same icons in the same order.
		assertEquals(expected, icons(home.mGeoList));
		TrafficEventActivity events = Robolectric.buildActivity(TrafficEventActivity.class).setup().get();
		assertEquals(expected, icons(events.mGeoList));
	}
}
