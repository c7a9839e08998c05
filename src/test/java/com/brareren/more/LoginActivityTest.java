/*
 * A single test drives LoginActivity in a fixed order: three refused submissions, a login without
 * remembering, a login with both boxes ticked, then a fresh activity that must restore them. Steps
 * share the "userInfo" preferences and the server state reset once at the start, so reordering
 * them changes what each assertion sees. The helpers act on the login field, which is replaced
 * each time a new activity is built.
 */
package com.brareren.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dravadex.HostFix;
import com.dravadex.R;
import com.dravadex.Users;
import com.dravadex.main.MainActivity;
import com.sydenex.userlocate.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Bad input toasts; a good login greets, remembers the password when asked and opens home; the boxes keep their state. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class LoginActivityTest {
	private LoginActivity login;

	/**
	 * Returns the latest toast, which may be one left from an earlier submit if this click shows
	 * none.
	 */
	private String submit(String user, String pass) {
		((EditText) login.findViewById(R.id.usernamell)).setText(user);
		((EditText) login.findViewById(R.id.passwordll)).setText(pass);
		login.findViewById(R.id.loginButtonll).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private boolean checked(int id) {
		return ((CheckBox) login.findViewById(id)).isChecked();
	}

	@Test
	public void logsInRemembersAndKeepsBoxes() {
		HostFix.freshServers();
		Users.add("alice", "女");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		SharedPreferences sp = login.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Empty fields, a password too short for the format, then a well-formed but wrong
		// password: three distinct messages.
		assertEquals("用户名或密码不能为空，请重试。", submit("", ""));
		assertEquals("用户名或密码格式错误，请重试。", submit("alice", "12"));
		assertEquals("用户名或密码不正确，登录失败！", submit("alice", "wrong12"));
		// The expected text is both fields joined by a space, so a lone space means the failed
		// login emptied both.
		assertEquals(" ", Users.text(login.getWindow().getDecorView(), R.id.usernamell, R.id.passwordll));
		// No refused attempt may set the shared HttpUtil.username.
		assertNull(HttpUtil.username);

		assertEquals("登录成功，欢迎 alice", submit("alice", Users.PASS));
		// With the remember box unticked, a successful login leaves no password stored.
		assertNull(sp.getString("PASSWORD", null));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The first login saved no box state, so a new activity starts with both unticked.
		assertFalse(checked(R.id.remPassCheckll) || checked(R.id.autoLoginCheckll));
		login.findViewById(R.id.remPassCheckll).performClick();
		login.findViewById(R.id.autoLoginCheckll).performClick();
		submit("alice", Users.PASS);
		// Ticking both boxes before logging in stores the password in preferences.
		assertEquals(Users.PASS, sp.getString("PASSWORD", ""));

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The third activity restores both ticks and refills username and password from
		// preferences.
		assertTrue(checked(R.id.remPassCheckll) && checked(R.id.autoLoginCheckll));
		assertEquals("alice " + Users.PASS, Users.text(login.getWindow().getDecorView(), R.id.usernamell, R.id.passwordll));
		// Unticking auto-login is written at once; the default true makes a missing key fail the
		// check.
		login.findViewById(R.id.autoLoginCheckll).performClick();
		assertFalse(sp.getBoolean("AUTO_ISCHECK", true));
	}
}
