/*
 * Seeds reports through TrafficInfoActivityTest.report, opens the tabbed show screen from home,
 * and inspects the YltxShowActivity held under tab1. The adapter puts a pull header at position 0
 * ahead of the rows, so n reports give a count of n + 1. HostFix.drag simulates a pull, and the
 * reload is awaited by polling because it finishes asynchronously. HostFix.serverDown wraps the
 * actions that must meet an unreachable server.
 */
package com.pelvofen.yltxshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrelix.WeiboHost;
import com.dorrelix.wbshow.WbShowActivity;
import com.dravadex.HostFix;
import com.dravadex.R;
import com.dravadex.main.MainActivity;
import com.xiaomi.trafficinfo.TrafficInfoActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The 一路通行 tab of WbShowActivity lists the reports; pulling the list down reloads it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class YltxShowActivityTest {

	@Before
	public void fresh() {
		HostFix.freshServers();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}


	@Test
	public void listsReportsAndReloadsOnPull() throws Exception {
		TrafficInfoActivityTest.report("lily", "珞喻路", "珞喻路畅通");
		MainActivity home = HostFix.home();
		home.findViewById(R.id.show).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		WbShowActivity tabs = Robolectric.buildActivity(WbShowActivity.class, next).setup().get();
		YltxShowActivity show = (YltxShowActivity) tabs.getLocalActivityManager().getActivity("tab1");
		MyListView list = show.findViewById(R.id.listView);
		assertEquals(2, list.getCount()); // the pull header and one report
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("lily", text(row, R.id.username));
		// The time shown is the fixed value the seeded report carries, not the current clock.
		assertEquals("2013-05-20 08:00:00.0", text(row, R.id.time));
		assertEquals("珞喻路畅通", text(row, R.id.infodetail));
		// The avatar is checked by the resource its drawable was created from, user50.
		assertEquals(R.drawable.user50, shadowOf(((ImageView) row.findViewById(R.id.hello)).getDrawable()).getCreatedFromResId());

		TrafficInfoActivityTest.report("tom", "中南路", "中南路拥堵");
		// A downward drag from y 10 to 360 starts the reload, which the header text confirms at
		// once.
		HostFix.drag(list, 10, 360);
		View head = list.getAdapter().getView(0, null, list);
		assertEquals("正在刷新...", text(head, R.id.head_tipsTextView));
		// Polls for up to 5 s, sleeping 50 ms and calling HostFix.idle(0) each round until the new
		// row appears. A timeout shows up as a wrong count in the assert after the loop.
		long end = System.currentTimeMillis() + 5000;
		while (list.getCount() < 3 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			HostFix.idle(0);
		}
		assertEquals(3, list.getCount());
		// The new report is at position 2, after the header and the first report.
		assertEquals("中南路拥堵", text(list.getAdapter().getView(2, null, list), R.id.infodetail));
		assertEquals("下拉刷新", text(head, R.id.head_tipsTextView));

		// A pull with the server down keeps the rows (changed on the UI thread alone) and says so.
		HostFix.serverDown(() -> {
			HostFix.drag(list, 10, 360);
			// Waits until the header no longer starts with the loading text, that is, until the
			// failed reload has ended.
			WeiboHost.until(() -> !text(head, R.id.head_tipsTextView).startsWith("正在"));
		});
		assertEquals("服务器未连接", ShadowToast.getTextOfLatestToast());
		// The failed reload leaves the three rows as they were.
		assertEquals(3, list.getCount());
		assertEquals("下拉刷新", text(head, R.id.head_tipsTextView));
	}

	/** With the server down the screen goes home and says so. */
	@Test
	public void serverDownGoesHome() throws Exception {
		// The screen is built inside serverDown so its first load meets the outage.
		HostFix.serverDown(() -> {
			YltxShowActivity show = Robolectric.buildActivity(YltxShowActivity.class).setup().get();
			assertEquals("服务器未连接", ShadowToast.getTextOfLatestToast());
			assertEquals(MainActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());
			assertTrue(show.isFinishing());
		});
	}
}
