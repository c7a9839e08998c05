/*
 * One test submits the registration form once per bad field, then a valid one, then a taken name,
 * on servers reset once at the start, so the later steps see the user the earlier ones created.
 * submit fills FIELDS in order from its arguments, which must be at least five, and reports the
 * toast with the fields as left afterwards; the bracketed part shows which fields each error
 * clears.
 */
package com.brareren.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.dravadex.HostFix;
import com.dravadex.R;
import com.dravadex.Users;
import com.dravadex.main.MainActivity;
import com.sydenex.userlocate.HttpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Each bad field is answered and cleared; a new user is registered, logged in and remembered; a taken name is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class RegisterActivityTest {
	/**
	 * Order matters: submit's arguments and the bracketed field text both follow this array.
	 */
	private static final int[] FIELDS = { R.id.regUsernamell, R.id.regPasswordll, R.id.confirmPassll, R.id.regEmailll, R.id.regPhonell };
	private RegisterActivity reg;

	/** Fills the form, submits it; returns the toast and the fields after it. */
	private String submit(String... values) {
		for (int i = 0; i < FIELDS.length; i++)
			((EditText) reg.findViewById(FIELDS[i])).setText(values[i]);
		reg.findViewById(R.id.regregistll).performClick();
		return ShadowToast.getTextOfLatestToast() + " [" + Users.text(reg.getWindow().getDecorView(), FIELDS) + "]";
	}

	@Test
	public void registersLogsInAndRemembers() throws Exception {
		HostFix.freshServers();
		reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// A bad username clears only the username; the passwords stay.
		assertEquals("用户名格式错误，请重试。 [ secret1 secret1  ]", submit("9bob", "secret1", "secret1", "", ""));
		// A bad password clears both password boxes; the username stays.
		assertEquals("密码格式错误，请重试。 [bob    ]", submit("bob", "sec", "sec", "", ""));
		assertEquals("两次输入密码不相同，请重试。 [bob    ]", submit("bob", "secret1", "secret2", "", ""));
		// A bad email clears only the email; a bad phone, next, clears only the phone.
		assertEquals("邮箱地址格式错误，请重试。 [bob secret1 secret1  ]", submit("bob", "secret1", "secret1", "bob@", ""));
		assertEquals("手机号码格式错误，请重试。 [bob secret1 secret1 b@mail.cn ]", submit("bob", "secret1", "secret1", "b@mail.cn", "12345678901"));

		// Female is picked before the valid submit; the server's stored sex checks it below.
		reg.findViewById(R.id.regFemalell).performClick();
		assertTrue(submit("bob", "secret1", "secret1", "b@mail.cn", "13912345678").startsWith("注册并成功登录,欢迎 bob"));
		assertEquals("bob", HttpUtil.username);
		SharedPreferences sp = reg.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Registration ticks both remember-password and auto-login in the shared "userInfo"
		// preferences.
		assertTrue(sp.getBoolean("ISCHECK", false) && sp.getBoolean("AUTO_ISCHECK", false));
		assertEquals("bob/secret1", sp.getString("USERNAME", "") + "/" + sp.getString("PASSWORD", ""));
		assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertTrue(reg.isFinishing());
		assertTrue(Users.logIn("bob", "secret1").getBoolean("login")); // the password went as md5
		// Reads bob back from the stub UserInfoServlet to check sex, email and phone arrived.
		JSONObject bob = new JSONObject(Users.post("UserInfoServlet", "user", "bob"));
		assertEquals("女 b@mail.cn 13912345678", bob.getString("sex") + " " + bob.getString("email") + " " + bob.getString("phoneNum"));

		reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Servers are not reset here, so bob still exists; a refused name clears every field.
		assertEquals("用户名已存在，注册失败。 [    ]", submit("bob", "other12", "other12", "", ""));
	}
}
