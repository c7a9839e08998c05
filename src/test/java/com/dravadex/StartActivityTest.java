/*
 * Checks the launcher splash. The activity the launcher intent resolves to must be StartActivity,
 * and its pictures become visible as the looper clock is moved on. It must start MainActivity
 * after about 3.5 s of real time, or at once on a touch, but never after back. The hand-off to
 * home is awaited in real time, as the 3400 ms check measures, while the pictures are advanced by
 * idling the looper.
 */
package com.dravadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dravadex.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The launcher's splash shows its pictures one by one and opens home after 3.5 s, or at a touch. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/**
	 * Resolves the launcher intent through the package manager, so the test starts whatever
	 * activity the manifest marks as MAIN and LAUNCHER.
	 */
	private Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();
	}

	/**
	 * Polls every 20 ms until a started intent appears or waitMillis of real time pass, and
	 * returns null on timeout.
	 */
	static Intent nextStarted(Activity activity, long waitMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + waitMillis;
		Intent next;
		while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return next;
	}

	@Test
	public void splashShowsPicturesInTurnThenOpensHome() throws Exception {
		long started = System.currentTimeMillis();
		Activity splash = launch();
		assertTrue(splash instanceof StartActivity);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.first_pic).getVisibility());
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.second_pic).getVisibility());
		// 800 ms of looper time shows the second picture but not yet the third; 3200 ms more
		// reaches the sixth.
		HostFix.idle(800);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.second_pic).getVisibility());
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.thid_pic).getVisibility());
		HostFix.idle(3200);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.six_pic).getVisibility());

		Intent next = nextStarted(splash, 6000);
		// At least 3400 ms of real time must have passed since launch, a margin under the 3.5 s.
		assertTrue(System.currentTimeMillis() - started >= 3400);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void touchOpensHomeAtOnce() throws Exception {
		Activity splash = launch();
		long t = SystemClock.uptimeMillis();
		splash.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Intent next = nextStarted(splash, 1000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Back during the splash destroys it: its pictures stop and home does not open. */
	@Test
	public void backDuringSplashOpensNothing() throws Exception {
		ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
		splash.get().onBackPressed();
		// After destroy the splash's pending work must not run: idling leaves the second picture
		// hidden, and 4 s of waiting starts nothing.
		splash.pause().stop().destroy();
		HostFix.idle(800);
		assertEquals(View.INVISIBLE, splash.get().findViewById(R.id.second_pic).getVisibility());
		assertNull(nextStarted(splash.get(), 4000));
	}
}
