/*
 * Drives the Weibo share screen through Robolectric. One test reaches it from the home screen's
 * share dialog, signs in through WeiboHost and posts. The other checks a redirect that carries no
 * token, the character counter and the refusal of a post. Each test starts from servers reset in
 * setUp, so tokens and posts never carry over from an earlier test. The send helper is the common
 * way to press send and read the answer.
 */
package com.dorrelix.wbshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrelix.WeiboHost;
import com.dravadex.HostFix;
import com.dravadex.R;
import com.dravadex.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing to Sina Weibo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class OAuthActivityTest {

	/**
	 * Resets the servers and the app's login statics before each test, so a token stored by one
	 * test is unknown to the servers the next one sees.
	 */
	@Before
	public void setUp() {
		HostFix.freshServers();
	}

	/**
	 * Types the text, clears the toast record, clicks send and blocks until a toast appears.
	 * Clearing first stops an older toast from being read as this post's answer.
	 */
	static String send(OAuthActivity share, String text) throws InterruptedException {
		((EditText) share.findViewById(R.id.etEdit)).setText(text);
		ShadowToast.reset();
		share.findViewById(R.id.btnSend).performClick();
		WeiboHost.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void signInThenPost() throws Exception {
		MainActivity home = HostFix.home();
		home.findViewById(R.id.share).performClick();
		// Item 1 of the share dialog is the one that starts OAuthActivity, as the next call
		// asserts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		OAuthActivity share = HostFix.next(home, OAuthActivity.class);
		assertTrue(WeiboHost.signIn(share));
		assertEquals(share.getString(R.string.send_sucess), send(share, "交通路况 珞喻路畅通"));
		assertTrue(share.isFinishing());
	}

	/** The 140-character rule, a refused post, and a sign-in redirect without a token. */
	@Test
	public void limitRefusalAndCancelledSignIn() throws Exception {
		OAuthActivity share = Robolectric.buildActivity(OAuthActivity.class).setup().get();
		WebView web = share.findViewById(R.id.webview);
		// The login page may load inside the web view (false), while the redirect carrying an
		// error instead of a token is taken over by the client (true) and closes the screen.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/oauth2/login"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/yltx/sina#error=access_denied"));
		assertTrue(share.isFinishing());

		share = Robolectric.buildActivity(OAuthActivity.class).setup().get();
		WeiboHost.signIn(share);
		TextView left = share.findViewById(R.id.tv_text_limit);
		EditText edit = share.findViewById(R.id.etEdit);
		edit.setText("路".repeat(141));
		// With 141 characters against the 140 limit the counter reads 1 in red and send is
		// disabled; at exactly 140 it reads 0 in gray and send is enabled again.
		assertEquals("1", left.getText().toString());
		assertEquals(Color.RED, left.getCurrentTextColor());
		assertFalse(share.findViewById(R.id.btnSend).isEnabled());
		edit.setText("路".repeat(140));
		assertEquals("0", left.getText().toString());
		assertEquals(Color.GRAY, left.getCurrentTextColor());
		assertTrue(share.findViewById(R.id.btnSend).isEnabled());

		// the stored token is unknown to a fresh server: the post is refused and the composer stays
		HostFix.freshServers();
		OAuthActivity again = Robolectric.buildActivity(OAuthActivity.class).setup().get();
		assertEquals(again.getString(R.string.send_failed), send(again, "交通路况 被拒"));
		// A refused post leaves the composer open, so the text can still be edited and sent again.
		assertFalse(again.isFinishing());
	}
}
