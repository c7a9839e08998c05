/*
 * Creates accounts, and logs them in, on the test server through the app's own HttpUtil, so the
 * requests carry the app's session. Also gives the text and popup helpers used by the screen
 * tests. Registering changes the server session but not HttpUtil.username, so the app stays logged
 * out until login drives the login screen.
 */
package com.dravadex;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brareren.more.LoginActivity;
import com.brareren.more.ToMD5;
import com.sydenex.userlocate.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Accounts on the replacement server for the tests (password PASS), and the screens' texts and popups. */
public class Users {
	/**
	 * Every account made by add gets this password, and login types it in.
	 */
	public static final String PASS = "secret1";

	/** Posts to servlet/NAME through the app's HttpUtil (and its session); kv: names and values. */
	public static String post(String servlet, String... kv) {
		Map<String, String> p = new HashMap<String, String>();
		// kv must hold name and value pairs; with an odd count the last kv[i + 1] is out of range.
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		return HttpUtil.sendPost("servlet/" + servlet, p);
	}

	/** The server's login reply for name with the password (sent as md5, as the app does). */
	public static JSONObject logIn(String name, String pass) throws Exception {
		// The password is hashed with the app's ToMD5 before sending, as the login screen does.
		return new JSONObject(post("UserLoginServlet", "username", name, "password", ToMD5.md5(pass)));
	}

	/** Registers name as the app does; the server session is then name's, the app stays logged out. */
	public static void add(String name, String sex) {
		post("UserRegisterServlet", "username", name, "password", ToMD5.md5(PASS), "sex", sex);
	}

	/** Registers name placed at (la, lo) with the location level, as the app uploads them. */
	public static void add(String name, String sex, double la, double lo, int level) {
		add(name, sex);
		// These run in the session the registration just opened, so the location and level belong
		// to name. The time field is sent as 1.
		post("UpdateLocationServlet", "la", "" + la, "lo", "" + lo, "time", "1");
		post("ShareLocSetServlet", "level", "" + level);
	}

	/** Logs the app in as name through its login screen. */
	public static LoginActivity login(String name) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.usernamell)).setText(name);
		((EditText) login.findViewById(R.id.passwordll)).setText(PASS);
		login.findViewById(R.id.loginButtonll).performClick();
		return login;
	}

	public static PopupWindow popup() {
		// The popup most recently shown anywhere in the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The texts of the views with these ids under v, joined by spaces. */
	public static String text(View v, int... ids) {
		// For two ids whose texts are "x" and "y" this returns "x y". Each id must belong to a
		// TextView under v.
		String s = "";
		for (int i = 0; i < ids.length; i++)
			s += (i > 0 ? " " : "") + ((TextView) v.findViewById(ids[i])).getText();
		return s;
	}
}
