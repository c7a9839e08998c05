/*
 * Builds users through the Users helpers, logs in as alice and opens the user center with its
 * contact groups. Posts after an add act as the user just added, as the counts show: carol's
 * follow of alice is the one follower, and alice's follow of bob is the one followed. groups()
 * joins each group header into name and count followed by ";", so one string compare checks all
 * three groups. Taps use flat positions of the expandable list, so they depend on which group is
 * expanded.
 */
package com.sydenex.usercenter;

import static com.dravadex.Users.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SlidingDrawer;

import com.dravadex.HostFix;
import com.dravadex.R;
import com.dravadex.Users;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The contact groups, a contact's info with follow/unfollow, and the drawer that finds a user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class UserCenterActivityTest {
	/**
	 * The info fields in the order text() joins them, so "bob 13912345678 未知 wx_bob 可见" reads
	 * nick, phone, email, wx and location.
	 */
	private static final int[] INFO = { R.id.nick, R.id.phoneText, R.id.emailText, R.id.wxText, R.id.locText };

	private static String groups(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Each group adds its name and count plus ";", so the three groups give one string to
		// compare.
		String s = "";
		for (int i = 0; i < a.getGroupCount(); i++)
			s += text(a.getGroupView(i, false, null, list), R.id.group_name, R.id.group_count) + ";";
		return s;
	}

	/** Taps the contact at the flat position of the list and returns the info popup. */
	private static View tap(ExpandableListView list, int position) {
		// Flat positions count group headers too. With group 1 expanded, 0 and 1 are the headers
		// and 2 is its first child; with only group 0 expanded, 1 is that group's first child.
		list.performItemClick(null, position, 0);
		return Users.popup().getContentView();
	}

	@Test
	public void contactsAndFinding() throws Exception {
		HostFix.freshServers();
		Users.add("alice", "女");
		Users.add("bob", "男", 30.54, 114.37, 1);
		Users.post("SelfInfoSetServlet", "sex", "男", "phoneNum", "13912345678", "wxAcc", "wx_bob", "wxSet", "1",
				"infoSet", "1", "locationSet", "1");
		Users.add("carol", "女");
		Users.post("SelfInfoSetServlet", "sex", "女", "phoneNum", "13800000000", "email", "c@mail.cn", "wxSet", "1",
				"infoSet", "4", "locationSet", "5");
		Users.post("AddToTrackListServlet", "tracked", "alice");
		Users.add("dave", "男", 30.53, 114.36, 1);
		Users.login("alice");
		Users.post("AddToTrackListServlet", "tracked", "bob");
		HostFix.home();
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		View screen = center.getWindow().getDecorView();
		ExpandableListView list = center.findViewById(R.id.contactLists);
		// One followed (bob), one follower (carol), and two nearby, the two users added with
		// coordinates.
		assertEquals("我关注的 (1);关注我的 (1);附近的人 (2);", groups(list));

		list.expandGroup(1);
		View info = tap(list, 2); // carol, who shows her info to no one
		// carol posted a phone and an email, yet her settings make every field show 未知 and her
		// location 不可见.
		assertEquals("carol 未知 未知 未知 不可见", text(info, INFO));
		// The remove button stays hidden because alice does not follow carol yet.
		assertEquals(View.GONE, info.findViewById(R.id.confirm_remove_btn_dd).getVisibility());
		info.findViewById(R.id.confirm_add_btn_dd).performClick();
		assertEquals("成功添加到您的关注列表", ShadowToast.getTextOfLatestToast());
		// Following raises the first count to 2 without reopening the screen.
		assertEquals("我关注的 (2);关注我的 (1);附近的人 (2);", groups(list));
		list.collapseGroup(1);
		list.expandGroup(0);
		info = tap(list, 1); // bob
		// bob's phone and wx appear and his location is visible, while the email he never set
		// shows 未知.
		assertEquals("bob 13912345678 未知 wx_bob 可见", text(info, INFO));
		info.findViewById(R.id.confirm_remove_btn_dd).performClick();
		assertEquals("取消对其关注成功", ShadowToast.getTextOfLatestToast());
		// After the unfollow, carol is the only child left in group 0.
		assertEquals("carol", ((ContactListItem) list.getExpandableListAdapter().getChild(0, 0)).getUserName());
		assertEquals("我关注的 (1);关注我的 (1);附近的人 (2);", groups(list));

		((SlidingDrawer) center.findViewById(R.id.addContactDrawer)).open();
		assertEquals("返回", text(screen, R.id.addHandle));
		EditText name = center.findViewById(R.id.editText1);
		// Pairs of input and expected toast: an empty name, then alice's own account.
		String[] tries = { "", "请输入您想查找的车友账号", "alice", "这是您自己的账号，请输入您想要查找的车友账号" };
		for (int i = 0; i < tries.length; i += 2) {
			name.setText(tries[i]);
			center.findViewById(R.id.find).performClick();
			assertEquals(tries[i + 1], ShadowToast.getTextOfLatestToast());
		}
		name.setText("nobody");
		center.findViewById(R.id.find).performClick();
		// An unknown name shows the cant-find view. A found user hides it and fills the same INFO
		// views in the screen layout, read through the decor view.
		assertEquals(View.VISIBLE, center.findViewById(R.id.cantFind).getVisibility());
		name.setText("dave");
		center.findViewById(R.id.find).performClick();
		assertEquals(View.GONE, center.findViewById(R.id.cantFind).getVisibility());
		assertEquals("dave 未知 未知 未知 可见", text(screen, INFO));
		center.findViewById(R.id.confirm_add_btn_dd).performClick();
		assertEquals("成功添加到您的关注列表", ShadowToast.getTextOfLatestToast());
		// Adding from the search hides the user info layout and raises the followed count.
		assertEquals(View.GONE, center.findViewById(R.id.userInfoLayout).getVisibility());
		assertEquals("我关注的 (2);关注我的 (1);附近的人 (2);", groups(list));

		// the server out of reach: an unfollow, a tapped contact and the screen itself are answered
		View pop = tap(list, 1); // carol
		// The popup is taken while the server is up, so only the remove click meets the outage and
		// answers with a failure toast.
		HostFix.serverDown(() -> pop.findViewById(R.id.confirm_remove_btn_dd).performClick());
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		HostFix.serverDown(() -> tap(list, 1));
		assertEquals("获取车友信息失败，请稍候重试", ShadowToast.getTextOfLatestToast());
		// A tap during the outage toasts and leaves no popup showing.
		assertFalse(Users.popup().isShowing());
		// The controller is built outside serverDown so that only setup runs during the outage;
		// the screen still opens with every group at zero.
		ActivityController<UserCenterActivity> down = Robolectric.buildActivity(UserCenterActivity.class);
		HostFix.serverDown(down::setup);
		assertEquals("我关注的 (0);关注我的 (0);附近的人 (0);", groups(down.get().findViewById(R.id.contactLists)));
	}

	/** remove() in the user center drops the item equal in name and sex. */
	@Test
	public void contactItemsEqualByNameAndSex() {
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size and cannot
		// remove.
		List<ContactListItem> group = new ArrayList<ContactListItem>(Arrays.asList(item("bob", "男"), item("carol", "女")));
		// Removal goes by equals. Neither the same name with the other sex nor a null sex matches,
		// so the size stays 2; only the item equal in both name and sex goes.
		group.remove(item("bob", "女"));
		group.remove(item("carol", null));
		assertEquals(2, group.size());
		group.remove(item("bob", "男"));
		assertEquals(Arrays.asList(item("carol", "女")), group);
	}

	private static ContactListItem item(String name, String sex) {
		// Built with the no-argument constructor and setters, so only name and sex are set.
		ContactListItem i = new ContactListItem();
		i.setUserName(name);
		i.setSex(sex);
		return i;
	}
}
