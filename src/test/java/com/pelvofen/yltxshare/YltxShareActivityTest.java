/*
 * Follows the share flow from the home screen's share button through a choice dialog to the share
 * screen, first logged out and then after registering. The test then checks what the server
 * received and how the report list shows it. openShare always picks the dialog's first item and
 * builds a new share screen from the intent home started, so each call gives a fresh screen.
 */
package com.pelvofen.yltxshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brareren.more.LoginActivity;
import com.brareren.more.RegisterActivity;
import com.dravadex.HostFix;
import com.dravadex.R;
import com.dravadex.main.MainActivity;
import com.sydenex.userlocate.HttpUtil;
import com.xiaomi.trafficinfo.TrafficInfoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing to 一路通行 from home: logged out goes to login; logged in posts the report with where and when. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class YltxShareActivityTest {

	@Before
	public void fresh() {
		HostFix.freshServers();
	}

	static YltxShareActivity openShare(MainActivity home) {
		home.findViewById(R.id.share).performClick();
		// Item 0 of the latest dialog leads to the share screen; the intent home starts from it is
		// the one built below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent next = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(YltxShareActivity.class, next).setup().get();
	}

	/** Registers through the app's register screen, which logs the user in. */
	public static void register(String name) {
		// The same password goes in both fields so the confirmation matches. The second send
		// succeeding shows that registering left the user logged in.
		Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.regUsernamell)).setText(name);
		((EditText) reg.findViewById(R.id.regPasswordll)).setText("secret1");
		((EditText) reg.findViewById(R.id.confirmPassll)).setText("secret1");
		reg.findViewById(R.id.regregistll).performClick();
	}

	static void send(Activity share, String text) {
		((EditText) share.findViewById(R.id.sharetoyltx)).setText(text);
		share.findViewById(R.id.share).performClick();
	}

	@Test
	public void shareGoesToLoginThenPosts() throws Exception {
		MainActivity home = HostFix.home();
		YltxShareActivity share = openShare(home);
		send(share, "珞喻路畅通");
		assertEquals("您未登录，不能进行此操作", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
		assertTrue(share.isFinishing());

		register("lily");
		share = openShare(home);
		send(share, "珞喻路畅通");
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());

		// Reads the reports back from the servlet and takes the first. Its coordinates must equal
		// HostFix.LAT and HostFix.LON, the home fix, so the report carries where it was sent from.
		JSONObject sent = new JSONObject(HttpUtil.sendPost("servlet/TrafficInfoServlet", null))
				.getJSONArray("trafficInfos").getJSONObject(0);
		assertEquals(HostFix.LAT, sent.getDouble("latitude"), 1e-9);
		assertEquals(HostFix.LON, sent.getDouble("longitude"), 1e-9);
		ListView list = Robolectric.buildActivity(TrafficInfoActivity.class).setup().get().getListView();
		// Position 1 holds the report. The pattern requires the name, the road and the text, then
		// on the next line a timestamp with fractional seconds; the row text is the assertion
		// message.
		String row = ((TextView) list.getAdapter().getView(1, null, list)).getText().toString();
		assertTrue(row, row.matches("lily 报告 武汉市 珞喻路：珞喻路畅通\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d+"));
	}
}
