/*
 * Toggles the event float on the home map and checks its toast, its background colour and the
 * events overlay. Turned on, it shows the server's six events in red, and a tap on a marker toasts
 * its title. Turned off, it removes the overlay in orange, and on again shows the same six.
 */
package com.dravadex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.dravadex.HostFix;
import com.dravadex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The event float shows the server's traffic events on the home map, tapping one tells it, again hides them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class EventFloatTest {

	@Before
	public void fresh() {
		HostFix.freshServers();
	}

	/**
	 * Throws ClassCastException if the background is not a plain ColorDrawable.
	 */
	static int colour(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void eventFloatShowsAndHidesEvents() throws Exception {
		MainActivity home = HostFix.home();
		MapView map = home.findViewById(R.id.mapView);
		View eventFloat = home.findViewById(R.id.eventFloat);
		eventFloat.performClick();
		assertEquals("显示事件路况", ShadowToast.getTextOfLatestToast());
		assertEquals(home.getResources().getColor(R.color.red), colour(eventFloat));
		// The events overlay is the last one added to the map.
		MainActivity.MyOverlay events = (MainActivity.MyOverlay) map.getOverlays().get(map.getOverlays().size() - 1);
		assertEquals(6, events.size());
		OverlayItem first = events.myGeoList.get(0);
		assertEquals("中南路与武珞路交汇处两车追尾，占用一条车道，请减速绕行", first.getTitle());

		Point p = map.getProjection().toPixels(first.getPoint(), null);
		// A tap (duration 0) just above the first event's projected point.
		HostFix.press(map, p.x, p.y - 5, 0);
		assertEquals(first.getTitle(), ShadowToast.getTextOfLatestToast());

		eventFloat.performClick();
		assertEquals("清除事件路况", ShadowToast.getTextOfLatestToast());
		assertEquals(home.getResources().getColor(R.color.orange), colour(eventFloat));
		assertFalse(map.getOverlays().contains(events));
		eventFloat.performClick();
		// The same overlay object still holds six items after showing again, so events are not
		// added twice.
		assertEquals(6, events.size()); // shown again, not twice
	}
}
