/*
 * Robolectric test that seeds the server with three reports through HostFix and HttpUtil, opens
 * MainSearchActivity and reads back the list shown on its third tab. The static helpers go in
 * order: thirdTab opens the tab, rows reads each row's detail text, and search types a street into
 * the list's header, clicks, then reads again. The strings the tests expect come from the reports
 * posted in fresh, so changing those posts changes every expected value.
 */
package com.xiaomi.trafficinfo;

import static org.junit.Assert.assertEquals;

import android.app.TabActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravadex.HostFix;
import com.sydenex.userlocate.HttpUtil;
import com.velrelia.navigate.MainSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The third search tab lists the server's traffic reports and searches them by street. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class TrafficInfoActivityTest {

	@Before
	public void fresh() {
		// HostFix.freshServers runs before the posts, and the tests expect exactly these three
		// reports in the order they were posted.
		HostFix.freshServers();
		report("lily", "珞喻路", "珞喻路畅通");
		report("tom", "中南路", "中南路拥堵");
		report("ann", "珞喻路", "珞喻路有事故");
	}

	/** A report as YltxShareActivity sends it. */
	public static void report(String user, String street, String text) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("username", user);
		p.put("city", "武汉市");
		p.put("street", street);
		p.put("infoDetail", text);
		p.put("latitude", "30.53");
		p.put("longitude", "114.36");
		p.put("time", "2013-05-20 08:00:00.0");
		HttpUtil.sendPost("servlet/TrafficInfoInsertServlet", p);
	}

	static TrafficInfoActivity thirdTab() {
		TabActivity search = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
		// Tab index 2 is the third tab; the cast below assumes its content is a
		// TrafficInfoActivity.
		search.getTabHost().setCurrentTab(2);
		return (TrafficInfoActivity) search.getLocalActivityManager().getCurrentActivity();
	}

	/** Searches the street typed in the list's header. */
	static List<String> search(TrafficInfoActivity list, String street) {
		ListView lv = list.getListView();
		// Adapter position 0 is the header: its child 1 is the street box and its child 0 is the
		// view clicked to search.
		ViewGroup header = (ViewGroup) lv.getAdapter().getView(0, null, lv);
		((EditText) header.getChildAt(1)).setText(street);
		header.getChildAt(0).performClick();
		return rows(lv);
	}

	/** The rows the list knows of (between its header and footer), by their detail. */
	static List<String> rows(ListView lv) {
		// Every read first goes through HostFix.idle(100), both right after the tab opens and
		// after a search click.
		HostFix.idle(100);
		List<String> rows = new ArrayList<String>();
		// Position 0 is the header and the last position is the footer, so with three reports
		// getCount() is 5 and i runs from 1 to 3.
		for (int i = 1; i < lv.getCount() - 1; i++) {
			String row = text(lv, i);
			// Keeps the text between the full-width colon and the first line break; for tom's row,
			// checked in the test below, that is 中南路拥堵.
			rows.add(row.substring(row.indexOf('：') + 1, row.indexOf('\n')));
		}
		return rows;
	}

	static String text(ListView lv, int i) {
		return ((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString();
	}

	@Test
	public void listsReportsAndSearchesAStreet() {
		TrafficInfoActivity list = thirdTab();
		ListView lv = list.getListView();
		assertEquals("[珞喻路畅通, 中南路拥堵, 珞喻路有事故]", rows(lv).toString());
		// Position 1 holds the first report, so position 2 is tom's: user, 报告, city and street, a
		// full-width colon, the detail, then the time on a new line.
		assertEquals("tom 报告 武汉市 中南路：中南路拥堵\n2013-05-20 08:00:00.0", text(lv, 2));
		assertEquals("[珞喻路畅通, 珞喻路有事故]", search(list, "珞喻路").toString());
	}

	/** An empty street gives every report again; a street nobody reported gives no rows. */
	@Test
	public void streetFilter() {
		TrafficInfoActivity list = thirdTab();
		assertEquals("[中南路拥堵]", search(list, "中南路").toString());
		assertEquals(3, search(list, "").size());
		assertEquals(0, search(list, "武珞路").size());
	}
}
