/*
 * Two stateless static helpers for the weibo tests, both needing a Robolectric environment and the
 * HostFix looper control.
 */
package com.dorrelix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dravadex.HostFix;
import com.dravadex.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;


/** The host's part in the weibo tests: the browser of a web sign-in, and waiting for the app's worker threads. */
public class WeiboHost {

	/**
	 * Does what a browser would with the sign-in page the activity's WebView loaded: fetches it and hands
	 * its redirect to the activity's WebViewClient; returns what the client answered.
	 */
	public static boolean signIn(Activity activity) throws Exception {
		WebView web = activity.findViewById(R.id.webview);
		HttpURLConnection con = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects must not be followed, or the Location header of the sign-in page would be lost
		// to the next response.
		con.setInstanceFollowRedirects(false);
		// Reading the header sends the request; it is null when the reply carries no Location.
		String location = con.getHeaderField("Location");
		con.disconnect();
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	public static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			// Fails the test instead of hanging when the condition never holds.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// The looper is drained between checks so results posted back from worker threads get
			// run.
			HostFix.idle(0);
		}
	}
}
