/*
 * Drives the user settings screen under Robolectric against the HostFix servers. Each test starts
 * from fresh servers with one user whose sex, phone, email and three privacy levels are stored,
 * logs that user in and opens the activity, so every assertion reads values the screen fetched on
 * start. The tests then work the screen's views and check the outcome three ways: the latest
 * toast, the intents started, and what the server answers afterwards through Users.post and
 * Users.logIn. The open helper is called again whenever the screen must reload state changed on
 * the server, such as a new binding or a logout.
 */
package com.sydenex.usercenter;

import static com.dravadex.Users.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.brareren.more.LoginActivity;
import com.dravadex.HostFix;
import com.dravadex.R;
import com.dravadex.Users;
import com.sydenex.userlocate.HttpUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Own info and levels shown and saved, the password change, logout, and WeChat unbind or sign-in request. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class UserSettingActivityTest {
	/**
	 * Both fields are replaced by every open call, so assertions after a reopen read the new
	 * activity and its views.
	 */
	private UserSettingActivity set;
	private View screen;

	@Before
	public void fresh() {
		HostFix.freshServers();
		Users.add("alice", "女");
		// These values are stored before login and before open, so the screen's first fetch
		// already carries them.
		Users.post("SelfInfoSetServlet", "sex", "女", "phoneNum", "13912345678", "email", "a@mail.cn", "wxSet", "4",
				"infoSet", "2", "locationSet", "5");
		Users.login("alice");
		open();
	}

	private void open() {
		set = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		screen = set.getWindow().getDecorView();
	}

	@Test
	public void showsSavesBindsAndLogsOut() throws Exception {
		assertEquals("alice 13912345678 a@mail.cn 点击绑定微信账号", text(screen, R.id.nick, R.id.phoneSetting, R.id.emailSetting, R.id.wxTextdd));
		assertTrue(((RadioButton) set.findViewById(R.id.femaleSetdd)).isChecked());
		// Info level 2 shows words[2] of the levelWords table (bar 1), location level 5 shows
		// words[0] (bar 0), and WeChat level 4 shows words[4].
		assertEquals("我关注及关注我的人可见 不共享我的位置 所有人不可见", text(screen, R.id.infoSet, R.id.locSetView, R.id.wxSetView));
		((SeekBar) set.findViewById(R.id.infoSeekBardd)).setProgress(0);
		((EditText) set.findViewById(R.id.phoneSetting)).setText("13800000000");
		set.findViewById(R.id.confirm_info_btn_dd).performClick();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		HostFix.serverDown(() -> set.findViewById(R.id.confirm_info_btn_dd).performClick());
		assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
		JSONObject me = new JSONObject(Users.post("SelfInfoServlet"));
		// Info bar 0 is stored as 1 (bar plus one, as levelWords shows), and the WeChat level
		// stays 4 because its bar was never moved.
		assertEquals("13800000000 1 4", me.getString("phoneNum") + " " + me.getInt("infoSet") + " " + me.getInt("wxSet"));
		assertEquals(5, Users.logIn("alice", Users.PASS).getInt("locLevel")); // the bar's 0 goes as 5

		// not bound: a sign-in request to WeChat with the user as state
		ComponentName wx = new ComponentName(IWXAPI.WX_PACKAGE, "com.tencent.mm.Entry");
		// The package manager gets an activity in the WeChat package that answers the request
		// action with the default category, so the sign-in intent resolves to it.
		IntentFilter req = new IntentFilter(IWXAPI.ACTION_REQ);
		req.addCategory(Intent.CATEGORY_DEFAULT);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(wx);
		pm.addIntentFilterForActivity(wx, req);
		set.findViewById(R.id.wxTextdd).performClick();
		// While unbound, the tap sends the request with the logged-in name as the state extra and
		// then finishes the settings screen.
		Intent sent = shadowOf(set).getNextStartedActivity();
		assertEquals(IWXAPI.ACTION_REQ + " alice", sent.getAction() + " " + sent.getStringExtra(IWXAPI.KEY_STATE));
		assertTrue(set.isFinishing());

		// bound: a tap unbinds on save
		Users.post("WXBindServlet", "userName", "alice", "wx", "wx_alice");
		// The screen reads the binding only on start, so it is reopened after the server binds the
		// account.
		open();
		assertEquals("wx_alice", text(screen, R.id.wxTextdd));
		set.findViewById(R.id.wxTextdd).performClick();
		assertEquals("确认修改后将取消与微信账号的绑定！", ShadowToast.getTextOfLatestToast());
		set.findViewById(R.id.confirm_info_btn_dd).performClick();
		assertEquals("", new JSONObject(Users.post("SelfInfoServlet")).getString("wx"));

		set.findViewById(R.id.logout_btn_dd).performClick();
		assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
		// Logout clears HttpUtil.username, starts LoginActivity and ends the server session, so
		// SelfInfoServlet then answers with an empty body.
		assertNull(HttpUtil.username);
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", Users.post("SelfInfoServlet"));
		open(); // logged out: no info comes
		// With no session the start-up fetch fails, so the screen toasts and finishes itself.
		assertEquals("获取个人信息失败，请稍候重试", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());
	}

	/** Wrong old, empty new or unequal repeat are refused; else the new password's md5 is sent, and the next change and the remembered password take the new one. */
	@Test
	public void passwordChangeChecks() throws Exception {
		// The remembered password lives in the userInfo preferences under ISCHECK and PASSWORD; it
		// is seeded so the success path has a stored value to replace.
		SharedPreferences userInfo = set.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userInfo.edit().putBoolean("ISCHECK", true).putString("PASSWORD", Users.PASS).commit(); // 记住密码
		set.findViewById(R.id.changePass_btn_dd).performClick();
		String[][] tries = { { "wrong12", "newpass1", "newpass1", "旧密码输入错误，请重试" },
				{ Users.PASS, "", "newpass1", "新密码未按要求输入，请重试" },
				{ Users.PASS, "newpass1", "newpass2", "两次输入的新密码不相同，请重试" },
				{ Users.PASS, "newpass1", "newpass1", "修改密码成功" } };
		for (String[] t : tries)
			assertEquals(t[3], change(t));
		assertFalse(Users.popup().isShowing());
		// the next change takes the new password as the old one, and the remembered one follows
		set.findViewById(R.id.changePass_btn_dd).performClick();
		assertEquals("修改密码成功", change("newpass1", "newpass2", "newpass2"));
		assertEquals("newpass2", userInfo.getString("PASSWORD", ""));
		assertFalse(Users.logIn("alice", "newpass1").getBoolean("login"));
		assertTrue(Users.logIn("alice", "newpass2").getBoolean("login"));
		set.findViewById(R.id.changePass_btn_dd).performClick();
		// The failure path also needs the popup reopened, since the success before it closed the
		// last one.
		HostFix.serverDown(() -> change("newpass2", "newpass3", "newpass3"));
		assertEquals("修改密码失败", ShadowToast.getTextOfLatestToast());
	}

	/** Fills the open password popup with the old, new and repeated password, confirms; returns the toast. */
	private static String change(String... t) {
		// Only indexes 0 to 2 of t are read, so the expected toast kept at index 3 by the caller
		// is ignored here.
		View pop = Users.popup().getContentView();
		int[] ids = { R.id.oldPass, R.id.newPass, R.id.repNewPass };
		for (int i = 0; i < 3; i++)
			((EditText) pop.findViewById(ids[i])).setText(t[i]);
		pop.findViewById(R.id.confirmBtn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The words of each level: location 0-4 (0 not shared), info and WeChat 0-3. */
	@Test
	public void levelWords() {
		String[] words = { "不共享我的位置", "所有人可见", "我关注及关注我的人可见", "仅我关注的人可见", "所有人不可见" };
		SeekBar loc = set.findViewById(R.id.locSeekBardd), info = set.findViewById(R.id.infoSeekBardd);
		// The location bar starts at 0 (stored level 5) and a SeekBar reports only changes, so the
		// loop runs downwards and every setProgress, the final 0 included, moves the bar.
		for (int i = 4; i >= 0; i--) {
			loc.setProgress(i);
			assertEquals(words[i], text(screen, R.id.locSetView));
		}
		// Info positions 0 to 3 show words 1 to 4, so info levels sit one above the bar and never
		// show the not-shared wording.
		for (int i = 0; i < 4; i++) {
			info.setProgress(i);
			assertEquals(words[i + 1], text(screen, R.id.infoSet));
		}
	}
}
