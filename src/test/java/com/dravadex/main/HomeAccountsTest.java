/*
 * Covers the account features reached from the home screen. These are auto-login from saved
 * preferences, the more menu's entries and the screens they open, and binding a WeChat account
 * from a reply intent. Each test starts with fresh servers and one account registered through
 * Users.add, which leaves the app logged out. Helpers open the more menu and check that a screen
 * shows given strings.
 */
package com.dravadex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.brareren.more.AboutActivity;
import com.brareren.more.HelpActivity;
import com.brareren.more.LoginActivity;
import com.brareren.more.RegisterActivity;
import com.dravadex.HostFix;
import com.dravadex.R;
import com.dravadex.Users;
import com.sydenex.usercenter.UserCenterActivity;
import com.sydenex.userlocate.HttpUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts on the home screen: auto-login, the more menu, WeChat's sign-in reply. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class HomeAccountsTest {

	@Before
	public void fresh() {
		HostFix.freshServers();
		// The app stays logged out after this, so item 0 of the menu is login until Users.login
		// runs.
		Users.add("alice", "女");
	}

	/** Picks item i of the more menu; returns its label and the screen it starts. */
	private static String more(Activity home, int i) {
		// Opening the menu and clicking item i starts that item's screen. The label and the
		// started class are joined with a space so one comparison checks both.
		home.findViewById(R.id.more).performClick();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		menu.clickOnItem(i);
		return menu.getItems()[i] + " " + shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	private static boolean shows(Activity a, int... strings) {
		ArrayList<View> found = new ArrayList<View>();
		// Every id's string must be found somewhere in the window. found is cleared so one
		// string's match cannot count for the next.
		for (int id : strings) {
			a.getWindow().getDecorView().findViewsWithText(found, a.getString(id), View.FIND_VIEWS_WITH_TEXT);
			if (found.isEmpty())
				return false;
			found.clear();
		}
		return true;
	}

	@Test
	public void autoLoginPutsUserInTitle() {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Saved credentials with a wrong password: home tries auto-login on start, toasts the
		// failure and leaves username null. With PASS saved, the title gains the name.
		sp.edit().putBoolean("AUTO_ISCHECK", true).putString("USERNAME", "alice").putString("PASSWORD", "wrong12").commit();
		HostFix.home();
		assertEquals("用户名或密码不正确，登录失败！", ShadowToast.getTextOfLatestToast());
		assertNull(HttpUtil.username);
		sp.edit().putString("PASSWORD", Users.PASS).commit();
		assertEquals("一路通行,欢迎：alice", HostFix.home().getTitle().toString());
	}

	@Test
	public void moreMenuOpensItsScreens() {
		MainActivity home = HostFix.home();
		assertEquals("登录 " + LoginActivity.class.getName(), more(home, 0));
		assertEquals("注册 " + RegisterActivity.class.getName(), more(home, 1));
		assertEquals("帮助 " + HelpActivity.class.getName(), more(home, 2));
		assertEquals("关于一路通行 " + AboutActivity.class.getName(), more(home, 3));
		assertTrue(shows(Robolectric.buildActivity(HelpActivity.class).setup().get(), R.string.helpll, R.string.q1ll,
				R.string.a1ll, R.string.q2ll, R.string.a2ll, R.string.q3ll, R.string.a3ll, R.string.q4ll, R.string.a4ll));
		assertTrue(shows(Robolectric.buildActivity(AboutActivity.class).setup().get(), R.string.aboutll, R.string.version,
				R.string.copyright));
		Users.login("alice");
		// Once logged in, item 0 opens the user centre instead of the login screen.
		assertEquals("用户中心 " + UserCenterActivity.class.getName(), more(home, 0));
	}

	@Test
	public void wechatReplyBindsAccount() throws Exception {
		// Error code 0, with the state naming an existing account, binds the reply's user name to
		// that account. The server's user info then returns it as wx.
		Intent reply = new Intent().putExtra(IWXAPI.KEY_ERR_CODE, 0).putExtra(IWXAPI.KEY_TYPE, 1)
				.putExtra(IWXAPI.KEY_STATE, "alice").putExtra(IWXAPI.KEY_USER_NAME, "wx_alice");
		Robolectric.buildActivity(MainActivity.class, reply).setup();
		assertEquals("用户alice的微信账号绑定成功！登录后可在“设置”页面可见。", ShadowToast.getTextOfLatestToast());
		assertEquals("wx_alice", new JSONObject(Users.post("UserInfoServlet", "user", "alice")).getString("wx"));
		// putExtra changes reply in place. The second intent keeps code 0 with an unknown account,
		// and the third carries code -2 as well as the unknown state.
		Robolectric.buildActivity(MainActivity.class, reply.putExtra(IWXAPI.KEY_STATE, "nobody")).setup();
		assertEquals("用户nobody的微信账号绑定失败。", ShadowToast.getTextOfLatestToast());
		Robolectric.buildActivity(MainActivity.class, reply.putExtra(IWXAPI.KEY_ERR_CODE, -2)).setup();
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
	}
}
