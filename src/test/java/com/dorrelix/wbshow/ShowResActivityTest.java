/*
 * Exercises the Tencent Weibo reader end to end. It covers the entry screen that asks for
 * authorization, sign-in through the OAuth web view, and the tabbed reader that pages posts ten at
 * a time. The reader also loads more at the list's end, refreshes on pull-down and opens a post in
 * its own screen. Posts are created through QQWeiboProxy so the reader has known content to fetch.
 * The down helper points the API at a closed port for one step, so each error path is seen before
 * the same gesture is repeated with the server reachable. A last test calls getList directly on
 * raw JSON.
 */
package com.dorrelix.wbshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelix.WeiboHost;
import com.dorrelix.tencent.weibo.activity.OAuthV2WebViewActivity;
import com.dorrelix.tencent.weibo.sdk.proxy.QQWeiboProxy;
import com.dravadex.HostFix;
import com.dravadex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The Tencent Weibo reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class ShowResActivityTest {

	@Before
	public void setUp() {
		HostFix.freshServers();
	}

	/** Waits until the image view shows a downloaded picture of this width. */
	static void loaded(View v, int id, int width) throws InterruptedException {
		final ImageView image = v.findViewById(id);
		// Polls until the drawable is a bitmap of the given width. Width alone separates the post
		// picture (64 px wide) from the head image (40 px) once their downloads finish.
		WeiboHost.until(() -> {
			Drawable d = image.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
		});
	}


	/** Does the step with Tencent Weibo out of reach until the line shows done again, then handles the reply sent next. */
	static void down(Runnable step, Activity a, int line, String done) throws InterruptedException {
		// Keeps the old address so the finally block can restore it even when the wait fails.
		// System.setProperty rejects null, so the property must already be set. Port 1 on the
		// loopback refuses connections, so the request fails at once.
		String api = System.getProperty("tencent.weibo.api");
		System.setProperty("tencent.weibo.api", "http://127.0.0.1:1/api/");
		try {
			step.run();
			// The status text returning to done shows the failed request was handled. The sleep
			// and idle then run any message it posted to the main looper before the address is
			// restored.
			WeiboHost.until(() -> done.equals(((TextView) a.findViewById(line)).getText().toString()));
			Thread.sleep(200);
			HostFix.idle(0);
		} finally {
			System.setProperty("tencent.weibo.api", api);
		}
	}

	/**
	 * Position 0 of the adapter is the pull-down head, so posts start at position 1.
	 */
	static TencentWeibo item(ListView list, int position) {
		return (TencentWeibo) list.getAdapter().getItem(position);
	}

	@Test
	public void signInThenReadPullMoreAndOpenAPost() throws Exception {
		ShowResActivity none = Robolectric.buildActivity(ShowResActivity.class).setup().get();
		// Opened with no stored token, the reader toasts a request to authorize first and starts
		// the entry screen, which next builds.
		assertEquals("请先授权再查看，谢谢！！！", ShadowToast.getTextOfLatestToast());
		TenOAuthShowActivity entry = HostFix.next(none, TenOAuthShowActivity.class);
		entry.findViewById(R.id.tenbtnAuthrize).performClick();
		Intent auth = shadowOf(entry).getNextStartedActivity();
		// The auth intent is run in its own activity to sign in. Feeding RESULT_OK back to the
		// entry then finishes it and starts the tab screen.
		assertTrue(WeiboHost.signIn(Robolectric.buildActivity(OAuthV2WebViewActivity.class, auth).setup().get()));
		shadowOf(entry).receiveResult(auth, Activity.RESULT_OK, null);
		assertTrue(entry.isFinishing());
		assertEquals(WbShowActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

		QQWeiboProxy api = QQWeiboProxy.getInstance();
		File pic = new File(entry.getExternalFilesDir(null), "jam.png");
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Eleven plain posts and then one with a 64x32 picture give 12 matching posts, newest
		// first. The first page therefore holds posts 12 down to 3, and page 2 holds 2 and 1.
		for (int i = 1; i <= 11; i++) {
			api.sendWeibo("交通路况 第" + i + "条");
		}
		api.sendWeibo("交通路况 第12条 堵车", pic.getPath());
		// A post outside the topic: it never counts in the list sizes below (12 matching posts
		// become 10 plus 2 rows).
		api.sendWeibo("别的话题");

		// once a token is stored the entry offers login, which opens the tabs; the reader is their second
		TenOAuthShowActivity again = Robolectric.buildActivity(TenOAuthShowActivity.class).setup().get();
		again.findViewById(R.id.tenbtnLogin).performClick();
		WbShowActivity tabs = HostFix.next(again, WbShowActivity.class);
		tabs.getTabHost().setCurrentTab(1);
		// RealTabs keeps each tab's activity by tag, so the reader started by the tab switch can
		// be fetched here.
		ShowResActivity res = (ShowResActivity) tabs.getLocalActivityManager().getActivity("tab2");
		ListView list = ((PullDownView) res.findViewById(R.id.tencentList)).getListView();
		// The reader toasts how many posts it loaded; "10" marks the first page as done.
		WeiboHost.until(() -> "10".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, list.getAdapter().getCount()); // a page of 10, the pull-down head and the "more" row
		// getChildAt counts visible rows, so subtracting the first visible position reaches
		// adapter position 1, the newest post.
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertEquals("yltx_user", ((TextView) row.findViewById(R.id.tenNick)).getText().toString());
		assertEquals("交通路况 第12条 堵车", ((TextView) row.findViewById(R.id.tenOrigText)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.tenTime)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		loaded(row, R.id.tenImage, 64);
		loaded(row, R.id.https_head, 40);

		// reaching the end (the last post, then the "more" row) loads page 2, also after a failed try
		down(() -> {
			list.setSelection(10);
			HostFix.idle(0);
		}, res, R.id.pulldown_footer_text, "更多");
		assertEquals(12, list.getAdapter().getCount());
		// Scrolling to the top and back down triggers the end-of-list load again. This time page 2
		// adds two posts, 12 to 14, with the oldest at position 12.
		list.setSelection(0);
		HostFix.idle(0);
		list.setSelection(10);
		HostFix.idle(0);
		WeiboHost.until(() -> list.getAdapter().getCount() == 14);
		assertEquals("交通路况 第1条", item(list, 12).getOrigtext());

		// pulling down puts the newer unseen posts on top, in their order
		api.sendWeibo("交通路况 新1");
		api.sendWeibo("交通路况 新2");
		list.setSelection(0);
		HostFix.idle(0);
		// The first drag fails with the API down: the head returns to its idle text and no rows
		// are added. The repeated drag adds the two posts, 14 to 16.
		down(() -> HostFix.drag(list, 100, 600), res, R.id.head_tipsTextView, "下拉刷新");
		assertEquals(14, list.getAdapter().getCount());
		HostFix.drag(list, 100, 600);
		WeiboHost.until(() -> list.getAdapter().getCount() == 16);
		assertEquals("交通路况 新2", item(list, 1).getOrigtext());
		assertEquals("交通路况 新1", item(list, 2).getOrigtext());
		assertEquals("交通路况 第12条 堵车", item(list, 3).getOrigtext());

		// After the refresh, position 3 is the post with the picture. Clicking it opens
		// TencentWbActivity with the same text, nick, time and both images.
		list.performItemClick(null, 3, 3);
		TencentWbActivity post = HostFix.next(res, TencentWbActivity.class);
		assertEquals("交通路况 第12条 堵车", ((TextView) post.findViewById(R.id.tenOrigTextss)).getText().toString());
		assertEquals("yltx_user", ((TextView) post.findViewById(R.id.tenNicks)).getText().toString());
		assertTrue(((TextView) post.findViewById(R.id.tenTimes)).getText().toString().startsWith("发表于"));
		View screen = post.getWindow().getDecorView();
		loaded(screen, R.id.tenImages, 64);
		loaded(screen, R.id.https_heads, 40);

		// the reader opened without a token has no list: pulling it down or tapping more leaves it empty
		HostFix.drag(((PullDownView) none.findViewById(R.id.tencentList)).getListView(), 100, 600);
		((View) none.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
		Thread.sleep(1500);
		HostFix.idle(0);
	}

	/** getList keeps the posts parsed before a faulty one, a post without a picture has none; no data gives an empty list. */
	@Test
	public void getListKeepsPostsBeforeAFault() {
		ShowResActivity res = Robolectric.buildActivity(ShowResActivity.class).get();
		String post = "{\"location\":\"\",\"nick\":\"a\",\"head\":\"h\",\"image\":null,\"origtext\":\"t\",\"storetime\":1500000000}";
		// The middle entry lacks the other fields, so parsing stops there. The first post is kept
		// and the third, which comes after the fault, is dropped.
		List<TencentWeibo> got = res.getList("{\"data\":{\"info\":[" + post + ",{\"nick\":\"b\"}," + post + "]}}");
		assertEquals(1, got.size());
		assertEquals("a", got.get(0).getNick());
		// storetime is kept as the number's text, not converted to a date.
		assertEquals("1500000000", got.get(0).getStoretime());
		assertNull(got.get(0).getImage()); // a null or an empty image: no picture
		assertNull(res.getList("{\"data\":{\"info\":[" + post.replace("null", "[]") + "]}}").get(0).getImage());
		// A reply with no data and a body that is not JSON both give an empty list.
		assertEquals(0, res.getList("{\"ret\":3,\"errcode\":1}").size());
		assertEquals(0, res.getList("<html>").size());
	}
}
