/*
 * Test support shared by the home-screen tests. It shadows Geocoder so every instance returns the
 * address that give set, and feeds GPS fixes through the shadow LocationManager. It also resets
 * server and login state, and supplies touch, looper and next-activity helpers. The answer field
 * is static and freshServers does not clear it, so each Geocoder keeps returning the last given
 * address until give is called again.
 */
package com.dravadex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dravadex.main.MainActivity;
import com.sydenex.userlocate.CurrentData;
import com.sydenex.userlocate.HttpUtil;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.server.StubServers;

/**
 * The host's location service as the tests and the start set it: a fix from the shadow
 * LocationManager and its address from every Geocoder (Robolectric's own ShadowGeocoder answers
 * only on the instance it was given). Use with {@code @Config(shadows = HostFix.class)}.
 */
@Implements(Geocoder.class)
public class HostFix {
	/**
	 * The default centre that home fixes at; tests compare uploaded positions against these two
	 * values.
	 */
	public static final double LAT = 30.533068, LON = 114.360325;
	/**
	 * Shared by every Geocoder. It is empty until give is first called.
	 */
	static List<Address> answer = Collections.emptyList();

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int max) {
		return answer;
	}

	/** Gives the host a GPS fix at the point, in 武汉市 on 珞喻路. */
	public static Location give(double lat, double lon) {
		Address address = new Address(Locale.CHINA);
		address.setLocality("武汉市");
		address.setThoroughfare("珞喻路");
		// The address is set before the fix is simulated, so a listener that geocodes the new fix
		// already gets it.
		answer = Collections.singletonList(address);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		// Both the wall-clock time and elapsed realtime are set; Android counts a Location without
		// them as incomplete.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).simulateLocation(fix);
		// Runs the due main-looper tasks, so the fix's listeners have run before give returns.
		idle(0);
		return fix;
	}

	/**
	 * Starts the replacement servers afresh (no users, sessions or posts) and logs the app out, as a
	 * new install would be.
	 */
	public static void freshServers() {
		StubServers.reset();
		// Clearing username logs the app out. The other two statics go back to their initial
		// values, 5 being the share level a new user starts with.
		HttpUtil.username = null;
		CurrentData.start = true;
		CurrentData.shareLocationLevel = 5;
	}

	/** A test's step, which may throw. */
	public interface Step {
		void run() throws Exception;
	}

	/** Runs the step with the app's server out of reach (a closed port), then points the app back at it. */
	public static void serverDown(Step step) throws Exception {
		String url = System.getProperty("yltx.server.url");
		// Port 1 on the loopback is closed, so every request from the app fails fast instead of
		// timing out.
		System.setProperty("yltx.server.url", "http://127.0.0.1:1/YltxServer/");
		try {
			step.run();
		} finally {
			// Restored even when the step throws. Like down in the reader test, this needs the
			// property already set, since System.setProperty rejects null.
			System.setProperty("yltx.server.url", url);
		}
	}

	/** The home screen as the splash opens it, with a fix at the code's default centre. */
	public static MainActivity home() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The fix is given after setup, so the activity's location listeners are registered before
		// it arrives.
		give(LAT, LON);
		return home;
	}

	/** Builds the activity that the given one started last, which must be of this class. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		// Fails with the actual class name before anything is built when the last started activity
		// is of another class.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The point at the middle of the map. */
	public static GeoPoint centre(MapView map) {
		// Integer halves of the view's size, converted back to a map point through the projection.
		return map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
	}

	/** A press held for a real time (the app and the map time it by the clock); 0 is a tap. */
	public static void press(View v, int x, int y, long millis) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Real time passes between down and up because the timing reads the clock, not the looper.
		// The event times also differ by millis.
		Thread.sleep(millis);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger drawn down the view from fromY to toY, 50 px a move. */
	public static void drag(View v, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		// For 100 to 600 this sends 11 moves at 100, 150, up to 600, each 20 ms after the one
		// before, then the up 20 ms after the last move.
		for (int y = fromY; y <= toY; y += 50) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** Runs the main looper's due tasks after moving its clock on. */
	public static void idle(long millis) {
		// idle(0) runs only tasks already due; a larger value moves the looper clock on, so
		// delayed posts fire.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
