/*
 * Follows the home screen's handling of location fixes from a fresh activity with no fix, through
 * two fixes, a pan and re-centre, a tap on my position and the menu, to destruction. HostFix.give
 * feeds the fixes and HostFix.centre reads where the map is centred.
 */
package com.dravadex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dravadex.HostFix;
import com.dravadex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

/** The home map follows my location, re-centres on its button, shows the accuracy bubble and its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class MainActivityTest {



	@Test
	public void homeFollowsMyLocation() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = controller.get();
		MapView map = home.findViewById(R.id.mapView);
		// Tapping re-centre and the map before any fix must simply not fail; nothing is asserted
		// about them.
		home.findViewById(R.id.myLocationFloat).performClick(); // before the first fix
		HostFix.press(map, 5, 5, 0);
		HostFix.give(HostFix.LAT, HostFix.LON);
		HostFix.give(30.54, 114.37);
		// 30.54, 114.37 in GeoPoint's E6 integers; the map centre follows the latest fix, not the
		// first.
		GeoPoint me = new GeoPoint(30540000, 114370000);
		assertEquals(me, HostFix.centre(map));
		assertEquals(1, map.getOverlays().size()); // the latest fix's overlay alone
		Overlay top = map.getOverlays().get(0);
		assertTrue(top instanceof MyLocationOverlay);
		assertEquals(30.54, ((MyLocationOverlay) top).getMyLocation().latitude, 1e-9);

		// Pans the map away so the button must bring the centre back to the last fix.
		map.getController().setCenter(new GeoPoint(30500000, 114300000));
		home.findViewById(R.id.myLocationFloat).performClick();
		assertEquals(me, HostFix.centre(map));

		Point p = map.getProjection().toPixels(me, null);
		// A tap on the pixel of my own position is what shows the accuracy bubble.
		HostFix.press(map, p.x, p.y, 0);
		TextView bubble = home.findViewById(R.id.myloc);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertTrue(bubble.getText().toString().contains("我的位置"));

		Menu menu = new RoboMenu(home);
		// RoboMenu collects the items the activity adds, and their titles are joined so one
		// contains check covers them all.
		home.onCreateOptionsMenu(menu);
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			words.append(menu.getItem(i).getTitle());
		}
		assertTrue(words.toString().contains("祝您一路顺风"));

		controller.pause().stop().destroy(); // fixes no longer reach the home screen
		HostFix.give(HostFix.LAT, HostFix.LON);
		// The static field outlives the activity and still holds the 30.54 fix, so the later fix
		// was not recorded.
		assertEquals(30.54, MainActivity.myLocation.getLatitude(), 1e-9);
	}
}
