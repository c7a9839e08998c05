/*
 * Tests the home screen's friend features against the test server. It covers the share level,
 * periodic uploads of my position, and finding users by name or nearby, shown as map markers with
 * follow and unfollow. Every test starts with fresh servers and two accounts, one placed at BOB
 * sharing at level 1. Other accounts and follow links are made through Users.post in the current
 * server session. Popups are read through Users.popup, and uploads are counted from the shareLoc
 * log tag after the looper clock is moved on.
 */
package com.dravadex.main;

import static com.dravadex.Users.popup;
import static com.dravadex.Users.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Point;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SeekBar;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dravadex.HostFix;
import com.dravadex.R;
import com.dravadex.Users;
import com.sydenex.userlocate.FindUsResultOverLay;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Friends' locations on the home screen: sharing my location and finding users. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class HomeFriendsTest {
	/**
	 * Points near the default fix. The third account, at 31.5, 115.5, is far enough to be left out
	 * of a nearby search.
	 */
	static final double[] BOB = { 30.54, 114.37 }, CAROL = { 30.52, 114.35 };
	private MainActivity home;
	private MapView map;

	@Before
	public void fresh() {
		HostFix.freshServers();
		Users.add("alice", "女");
		Users.add("bob", "男", BOB[0], BOB[1], 1);
	}

	private void home() {
		home = HostFix.home();
		map = home.findViewById(R.id.mapView);
	}

	/** Clicks the home control and returns the popup it shows. */
	private View open(int id) {
		home.findViewById(id).performClick();
		return popup().getContentView();
	}

	/** In the level popup: its words and bar, then the words after moving the bar to p; confirms. */
	private String setLevel(int p) {
		// From level 5 with the bar at 0, setLevel(2) returns "不共享我的位置 0 > 我关注及关注我的人可见": the words
		// before, the bar's progress, then the words after.
		View pop = open(R.id.updateLocSetdd);
		SeekBar bar = pop.findViewById(R.id.slSeekBardd);
		String shown = text(pop, R.id.slShareLeveldd) + " " + bar.getProgress();
		bar.setProgress(p);
		shown += " > " + text(pop, R.id.slShareLeveldd);
		pop.findViewById(R.id.slComfirmdd).performClick();
		return shown;
	}

	private static int uploadsAfter(long ms) {
		// Returns every shareLoc entry logged so far in this test, so the count only grows.
		HostFix.idle(ms);
		return ShadowLog.getLogsForTag("shareLoc").size();
	}

	private int markers() {
		// The size of the first find-users overlay found, or 0 when there is none.
		for (Overlay o : map.getOverlays())
			if (o instanceof FindUsResultOverLay)
				return ((FindUsResultOverLay) o).size();
		return 0;
	}

	/** Taps the map at the point and returns the info popup. */
	private View tapUser(double[] at) throws InterruptedException {
		// GeoPoint takes microdegrees, so 30.52 becomes 30520000; the tap lands 5 px above the
		// projected point.
		Point p = map.getProjection().toPixels(new GeoPoint((int) (at[0] * 1E6), (int) (at[1] * 1E6)), null);
		HostFix.press(map, p.x, p.y - 5, 0);
		return popup().getContentView();
	}

	/** The level popup (login required) shows and sets the level; the position is uploaded on its period. */
	@Test
	public void sharesLocationOnItsPeriod() throws Exception {
		home();
		home.findViewById(R.id.updateLocSetdd).performClick();
		assertEquals("请先登录，登录后才能共享位置给附近车友", ShadowToast.getTextOfLatestToast());
		// Logged out, the level popup is refused with a toast, and nothing is uploaded in a
		// second.
		assertEquals(0, uploadsAfter(1000));
		Users.login("alice");
		// Logging in uploads almost at once with the fix home gave, so the server then holds
		// exactly LAT and LON.
		assertEquals(1, uploadsAfter(100));
		JSONObject me = new JSONObject(Users.post("FindUserByIdServlet", "tracked", "alice")).getJSONObject("ul");
		assertEquals(HostFix.LAT + "," + HostFix.LON, me.getDouble("latitude") + "," + me.getDouble("longitude"));

		assertEquals("不共享我的位置 0 > 我关注及关注我的人可见", setLevel(2)); // from the level 5 a new user has
		assertFalse(popup().isShowing());
		// Bar position 2 is stored as level 2, read back through a fresh login reply.
		assertEquals(2, Users.logIn("alice", Users.PASS).getInt("locLevel"));
		// While sharing, the next upload follows about 3 min later: none more by 179 s, the second
		// by 181 s.
		assertEquals(1, uploadsAfter(179000));
		assertEquals(2, uploadsAfter(2000));
		assertEquals("我关注及关注我的人可见 2 > 不共享我的位置", setLevel(0));
		assertEquals(5, Users.logIn("alice", Users.PASS).getInt("locLevel"));
		// Bar position 0 is stored as level 5. The run already due 3 min after the last upload
		// still comes at 362 s. After it the period is 20 min, so the fourth upload falls between
		// 19 and 20 min later.
		assertEquals(3, uploadsAfter(181000)); // the run due at 3 min, then every 20 min
		assertEquals(3, uploadsAfter(19 * 60000));
		assertEquals(4, uploadsAfter(60000));
	}

	/** By name picked from my contacts, or around me, as markers (nobody around is answered); a marker shows the user with follow/unfollow. */
	@Test
	public void findsUsersOnTheMap() throws Exception {
		// The follow post runs in the new account's session, so the CAROL account follows the
		// logged-in one. The next account is placed far away, and after the login the app's
		// account follows the BOB account.
		Users.add("carol", "女", CAROL[0], CAROL[1], 1);
		Users.post("AddToTrackListServlet", "tracked", "alice");
		Users.add("dave", "男", 31.5, 115.5, 1);
		Users.login("alice");
		Users.post("AddToTrackListServlet", "tracked", "bob");
		home();
		View find = open(R.id.searchUserBtndd);
		find.findViewById(R.id.find).performClick();
		assertEquals("未输入您想定位的车友名", ShadowToast.getTextOfLatestToast());
		find.findViewById(R.id.imSearch).performClick();
		ExpandableListView list = popup().getContentView().findViewById(R.id.userListdd);
		// Group 1 lists those following me. With both groups' headers at 0 and 1, its first child
		// sits at flat position 2.
		list.expandGroup(1); // those following me: carol
		list.performItemClick(null, 2, 0);
		assertFalse(popup().isShowing());
		assertEquals("carol", text(find, R.id.userText));
		find.findViewById(R.id.find).performClick();
		// A search by name puts exactly one marker on the map.
		assertEquals(1, markers());
		assertEquals("carol", text(tapUser(CAROL), R.id.nick));

		open(R.id.searchUserBtndd).findViewById(R.id.sulAroundBtndd).performClick();
		// A nearby search replaces it with the two close accounts, leaving out the far one.
		assertEquals(2, markers()); // bob and carol, not dave far away
		View info = tapUser(BOB);
		assertEquals("bob 可见", text(info, R.id.nick, R.id.locText));
		info.findViewById(R.id.confirm_remove_btn_dd).performClick();
		assertEquals("取消对其关注成功", ShadowToast.getTextOfLatestToast());
		// Unfollowing from the marker's popup is checked on the server, where the user info no
		// longer has added set.
		assertFalse(new JSONObject(Users.post("UserInfoServlet", "user", "bob")).getBoolean("added"));
		tapUser(BOB).findViewById(R.id.confirm_add_btn_dd).performClick();
		assertEquals("成功添加到您的关注列表", ShadowToast.getTextOfLatestToast());
		// With the server unreachable, tapping a marker toasts a retry message and shows no popup.
		HostFix.serverDown(() -> tapUser(BOB));
		assertEquals("获取车友信息失败，请稍候重试", ShadowToast.getTextOfLatestToast());
		assertFalse(popup().isShowing());

		// A fix far from every account: the nearby search answers that nobody is online and clears
		// the markers.
		HostFix.give(40.0, 116.4); // far from everyone
		open(R.id.searchUserBtndd).findViewById(R.id.sulAroundBtndd).performClick();
		assertEquals("您的附近没有在线 的车友，请稍候重试", ShadowToast.getTextOfLatestToast());
		assertEquals(0, markers());
	}

	/** Before the first fix and with the server down: each search is answered, and my contacts are empty. */
	@Test
	public void findUsersWithoutFixOrServer() throws Exception {
		Users.login("alice");
		// Built without home, so no fix exists yet and a nearby search answers that locating is
		// still in progress.
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		open(R.id.searchUserBtndd).findViewById(R.id.sulAroundBtndd).performClick();
		assertEquals("正在定位，请稍候重试", ShadowToast.getTextOfLatestToast());
		HostFix.give(HostFix.LAT, HostFix.LON);
		HostFix.serverDown(() -> {
			open(R.id.searchUserBtndd).findViewById(R.id.sulAroundBtndd).performClick();
			assertEquals("您的附近没有在线 的车友，请稍候重试", ShadowToast.getTextOfLatestToast());
			View find = open(R.id.searchUserBtndd);
			find.findViewById(R.id.imSearch).performClick();
			ExpandableListView list = popup().getContentView().findViewById(R.id.userListdd);
			// With the server unreachable, both contact groups are empty, and a name search fails
			// with the same message as an unknown name.
			assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0) + list.getExpandableListAdapter().getChildrenCount(1));
			((EditText) find.findViewById(R.id.userText)).setText("bob");
			find.findViewById(R.id.find).performClick();
			assertEquals("用户名不存在或您的权限不够，不能定位该用户", ShadowToast.getTextOfLatestToast());
		});
	}

	/** Logged out: my contacts and following ask for a login; an unknown name is answered. */
	@Test
	public void findUsersLoggedOut() throws Exception {
		// Ends the server session left by the registrations in setUp.
		Users.post("UserLogoutServlet");
		home();
		View find = open(R.id.searchUserBtndd);
		find.findViewById(R.id.imSearch).performClick();
		assertEquals("您还没有登录，不能获取您的好友列表。", ShadowToast.getTextOfLatestToast());
		((EditText) find.findViewById(R.id.userText)).setText("nobody");
		find.findViewById(R.id.find).performClick();
		assertEquals("用户名不存在或您的权限不够，不能定位该用户", ShadowToast.getTextOfLatestToast());
		((EditText) find.findViewById(R.id.userText)).setText("bob");
		find.findViewById(R.id.find).performClick();
		// Finding by name still works logged out, since tapping the marker gives the info popup,
		// but following needs a login.
		tapUser(BOB).findViewById(R.id.confirm_add_btn_dd).performClick();
		assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
	}
}
