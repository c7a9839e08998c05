/*
 * main runs the nested Host case through JUnit rather than calling it directly, so the Robolectric
 * runner builds the Android environment and installs the HostFix shadow first. Host.run works in a
 * fixed order: servers up, launcher resolved, splash built, its successor awaited, that activity
 * built, location delivered, looper drained, then views read. Failures print their stack traces
 * and turn into exit status 1.
 */
package com.dravadex.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.dravadex.HostFix;
import com.dravadex.R;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

import stubs.server.StubServers;

/**
 * Starts the app in its host, Robolectric: the replacement servers on loopback, the launcher
 * activity from the manifest, a location fix from the host's location service; then prints what
 * the home screen shows. Run with the README's start command.
 */
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Host.class);
		if (!result.wasSuccessful()) {
			result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		}
		// Exit code 0 only when every assertion and step passed, so a shell script can test the
		// result.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(shadows = HostFix.class)
	public static class Host {

		@Test
		public void run() throws Exception {
			// Started before any activity is built, so the servers are up whatever the activities
			// do while being created.
			StubServers.start();
			PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
			// The launcher's own query, ACTION_MAIN plus CATEGORY_LAUNCHER limited to this
			// package, so the manifest decides the first screen; if nothing matches,
			// resolveActivity returns null and the next line throws.
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = pm.resolveActivity(launch, 0);
			Class<? extends Activity> starter = Class.forName(info.activityInfo.name).asSubclass(Activity.class);

			// The fix is built now but delivered only after the home activity is set up.
			Location fix = HostFix.give(HostFix.LAT, HostFix.LON);
			LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(
					android.content.Context.LOCATION_SERVICE);

			System.out.println("Launcher: " + starter.getName());
			Activity splash = Robolectric.buildActivity(starter, launch).setup().get();
			Intent next = null;
			// Polls every 100 ms, advancing the looper 100 ms each time, for at most 10 s; if the
			// splash starts nothing, next stays null and the print below throws
			// NullPointerException.
			for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end;) {
				Thread.sleep(100);
				HostFix.idle(100);
				next = Shadows.shadowOf(splash).getNextStartedActivity();
			}
			System.out.println("Splash opened: " + next.getComponent().getClassName());
			// The splash's own intent is passed on, so home receives whatever extras the splash
			// put in it.
			Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			// Delivered only once home exists, so anything it registered with the LocationManager
			// while being created receives the fix; the idle lets the resulting work run.
			Shadows.shadowOf(lm).simulateLocation(fix);
			HostFix.idle(1000);

			System.out.println("Title: " + home.getTitle());
			// Every id must be in the home layout: a missing view makes findViewById return null
			// and v.getClass() throw.
			int[] controls = { R.id.mainSearch, R.id.more, R.id.seekHelp, R.id.wx, R.id.show, R.id.share,
					R.id.eventFloat, R.id.myLocationFloat, R.id.updateLocSetdd, R.id.searchUserBtndd };
			for (int id : controls) {
				View v = home.findViewById(id);
				// TextView and its subclasses print text|hint; any other view prints its content
				// description, the string "null" when it has none.
				String text = v instanceof TextView ? ((TextView) v).getText() + "|" + ((TextView) v).getHint()
						: String.valueOf(v.getContentDescription());
				System.out.println("  " + home.getResources().getResourceEntryName(id) + " ("
						+ v.getClass().getSimpleName() + "): " + text + ", "
						+ (v.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
			}
			MapView map = home.findViewById(R.id.mapView);
			// Only MyLocationOverlay reports a position; if getMyLocation returned null, reading
			// latitude would throw.
			for (Overlay o : map.getOverlays()) {
				String where = "";
				if (o instanceof MyLocationOverlay) {
					LocationData d = ((MyLocationOverlay) o).getMyLocation();
					where = " at " + d.latitude + ", " + d.longitude;
				}
				System.out.println("  map overlay: " + o.getClass().getName() + where);
			}
		}
	}
}
