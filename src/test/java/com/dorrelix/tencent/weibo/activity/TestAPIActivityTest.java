/*
 * Drives the Tencent Weibo share flow against the stub servers: TencenWeiboClientActivity starts
 * OAuthV2WebViewActivity for sign-in, WeiboHost.signIn plays the browser, and TestAPIActivity
 * posts text with an optional picture. Each test resets the servers and mounts external storage
 * before it runs. Outcomes are checked on the server side through QQWeiboProxy.findWeibo and by
 * downloading the posted image URL, compared byte for byte with the file the app read. The sign-in
 * token outlives the activity that got it, so later tests sign in by building the web activity
 * without an intent.
 */
package com.dorrelix.tencent.weibo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrelix.WeiboHost;
import com.dorrelix.tencent.weibo.sdk.proxy.QQWeiboProxy;
import com.dravadex.HostFix;
import com.dravadex.R;
import com.dravadex.main.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing to Tencent Weibo — web sign-in, then the composer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class TestAPIActivityTest {

	/** The gallery app's provider: every picture row's _data is {@link #path}. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can set it before the composer queries; every instance returns the
		 * same path.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the Uri and selection; the single-value row fits only a one-column projection, a
		 * longer one makes addRow throw.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { path });
			return c;
		}

		/**
		 * Reports every Uri as PNG.
		 */
		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// Servers reset so each test starts signed out with no earlier posts visible to the
		// search.
		HostFix.freshServers();
		// Mounted so the app can write its logo; one test unmounts it again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static <T extends Activity> T build(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The newest post holding the text, as the API's search gives it. */
	static JSONObject posted(String text) throws Exception {
		// Takes the first result of the search, so the text must be unique to one post; no match
		// makes the JSON lookups throw.
		String reply = QQWeiboProxy.getInstance().findWeibo(text, "1");
		return new JSONObject(reply).getJSONObject("data").getJSONArray("info").getJSONObject(0);
	}

	static byte[] picture(JSONObject post) throws Exception {
		// Fetches the first image URL of the post, so picture bytes can be compared with the local
		// file.
		InputStream in = new URL(post.getJSONArray("image").getString(0)).openStream();
		byte[] b = in.readAllBytes();
		in.close();
		return b;
	}

	static void send(TestAPIActivity composer, String text) {
		((EditText) composer.findViewById(R.id.tenEdit)).setText(text);
		composer.findViewById(R.id.tenSend).performClick();
	}

	/**
	 * Requires the click to open an AlertDialog, else the latest dialog is stale or null; the idle
	 * lets the confirmed action finish.
	 */
	static void ok(int clicked, Activity a) {
		a.findViewById(clicked).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		HostFix.idle(0);
	}

	/**
	 * Throws unless the image view holds a BitmapDrawable.
	 */
	static int shownWidth(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.tenImage)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void signInThenShareTextAndLogo() throws Exception {
		MainActivity home = HostFix.home();
		home.findViewById(R.id.share).performClick();
		// Item 2 of the share dialog leads to the Tencent Weibo client.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		TencenWeiboClientActivity client = HostFix.next(home, TencenWeiboClientActivity.class);
		client.findViewById(R.id.btnAuthrize).performClick();
		Intent auth = shadowOf(client).getNextStartedActivity();
		OAuthV2WebViewActivity web = build(OAuthV2WebViewActivity.class, auth);
		// True means the client accepted the redirect, carrying a token, as the end of sign-in.
		assertTrue(WeiboHost.signIn(web));
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		// Activities built separately are not linked, so the web activity's result is handed to
		// the client by hand.
		shadowOf(client).receiveResult(auth, Activity.RESULT_OK, null);
		// After sign-in the client writes the app logo to the card and finishes; abc.png below is
		// that file.
		assertEquals("已在您的SD卡中插入了一路通行的logo", ShadowToast.getTextOfLatestToast());
		assertTrue(client.isFinishing());

		TestAPIActivity composer = HostFix.next(client, TestAPIActivity.class);
		File logo = new File(Environment.getExternalStorageDirectory(), "abc.png");
		assertEquals(View.VISIBLE, composer.findViewById(R.id.tenPic).getVisibility());
		// The composer shows the 48 px logo by default.
		assertEquals(48, shownWidth(composer));
		send(composer, "交通路况 珞喻路畅通");
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// A successful post returns to the client.
		HostFix.next(composer, TencenWeiboClientActivity.class);
		JSONObject post = posted("珞喻路畅通");
		assertEquals("交通路况 珞喻路畅通", post.getString("origtext"));
		// The posted picture is byte for byte the logo file.
		assertArrayEquals(Files.readAllBytes(logo.toPath()), picture(post));

		// with the stored token the entry offers login, which opens the composer; any key goes home
		TencenWeiboClientActivity again = build(TencenWeiboClientActivity.class, null);
		// With a stored token the authorize button is gone.
		assertEquals(View.GONE, again.findViewById(R.id.btnAuthrize).getVisibility());
		again.findViewById(R.id.btnLogin).performClick();
		HostFix.next(again, TestAPIActivity.class);
		TencenWeiboClientActivity third = build(TencenWeiboClientActivity.class, null);
		// Any key, here volume up, sends the client home and finishes it.
		third.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(MainActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
		assertTrue(third.isFinishing());
	}

	/** The sign-in's redirect: other pages load in the WebView; a redirect without a token cancels. */
	@Test
	public void signInRedirectWithoutTokenCancels() throws Exception {
		TencenWeiboClientActivity client = build(TencenWeiboClientActivity.class, null);
		client.findViewById(R.id.btnAuthrize).performClick();
		Intent auth = shadowOf(client).getNextStartedActivity();
		OAuthV2WebViewActivity web = build(OAuthV2WebViewActivity.class, auth);
		android.webkit.WebView view = web.findViewById(R.id.webview);
		// A page that is not the callback returns false, so the WebView loads it and the activity
		// stays.
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1/cgi-bin/oauth2/login"));
		assertFalse(web.isFinishing());
		// The callback address with an error fragment and no token is taken over: result CANCELED,
		// activity finishes.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost/yltx/tencent#error=access_denied"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
		assertTrue(web.isFinishing());
		shadowOf(client).receiveResult(auth, Activity.RESULT_CANCELED, null);
		// On a cancelled sign-in the client starts nothing and stays open.
		assertNull(shadowOf(client).getNextStartedActivity());
		assertFalse(client.isFinishing());
	}

	/** The 140-character counter, clear-all, no token, a post without its picture or without storage for it, a refused post. */
	@Test
	public void composerCountsClearsAndDropsThePicture() throws Exception {
		TestAPIActivity composer = build(TestAPIActivity.class, null);
		TextView left = composer.findViewById(R.id.ten_text_limit);
		EditText edit = composer.findViewById(R.id.tenEdit);
		View send = composer.findViewById(R.id.tenSend);
		// The counter shows the distance from 140 either way: 120 chars leave 20 in gray, 150 show
		// 10 in red with send disabled, exactly 140 show 0 with send enabled.
		edit.setText("路".repeat(120));
		assertEquals("20", left.getText().toString());
		assertEquals(Color.GRAY, left.getCurrentTextColor());
		edit.setText("路".repeat(150));
		assertEquals("10", left.getText().toString());
		assertEquals(Color.RED, left.getCurrentTextColor());
		assertFalse(send.isEnabled());
		edit.setText("路".repeat(140));
		assertEquals("0", left.getText().toString());
		assertTrue(send.isEnabled());
		// Confirming the clear-all dialog empties the text and resets the counter to 140.
		ok(R.id.ten_text_limit_unit, composer);
		assertEquals("", edit.getText().toString());
		assertEquals("140", left.getText().toString());

		// Without a token sending only toasts please_login.
		send(composer, "交通路况 无人登录");
		assertEquals(composer.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(composer).getNextStartedActivity());

		// A web activity built without an intent still stores the token the composer then uses.
		assertTrue(WeiboHost.signIn(build(OAuthV2WebViewActivity.class, null)));
		// Confirming picture removal hides the picture panel; the post then has no image.
		ok(R.id.tenDelPic, composer);
		assertEquals(View.GONE, composer.findViewById(R.id.tenPic).getVisibility());
		send(composer, "交通路况 只有文字");
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(posted("只有文字").isNull("image"));

		// with no storage the logo can't be written: no picture shown, a text post sent
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// The logo from before is deleted, so a new composer can neither find nor write one.
		new File(Environment.getExternalStorageDirectory(), "abc.png").delete();
		TestAPIActivity bare = build(TestAPIActivity.class, null);
		assertEquals(View.GONE, bare.findViewById(R.id.tenPic).getVisibility());
		send(bare, "交通路况 没有存储");
		assertTrue(posted("没有存储").isNull("image"));
		HostFix.freshServers(); // the sign-in has expired: a refused post is no success
		send(bare, "交通路况 登录过期");
		// The server refusing the post leads to a failure toast, not a success.
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Writes a width x 20 PNG to app storage; names may hold spaces or non-ASCII.
	 */
	static File png(String name, int width) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/**
	 * Confirming the picture dialog must start ACTION_GET_CONTENT; the result is then fed back for
	 * that request.
	 */
	static void change(TestAPIActivity composer, int result, Intent data) {
		ok(R.id.tenImage, composer);
		Intent pick = shadowOf(composer).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(composer).receiveResult(pick, result, data);
	}

	/** A picture changed from the gallery, as a content row with its file path or as a file Uri, is shown and sent. */
	@Test
	public void changedPictureIsShownAndSent() throws Exception {
		assertTrue(WeiboHost.signIn(build(OAuthV2WebViewActivity.class, null)));
		TestAPIActivity composer = build(TestAPIActivity.class, null);
		File a = png("a.png", 30), b = png("路况 b.png", 40);
		Robolectric.setupContentProvider(Gallery.class, "media");
		// Set after registration; it is read only when the composer queries.
		Gallery.path = a.getPath();
		Uri row = Uri.parse("content://media/external/images/media/7");
		byte[] bytes = Files.readAllBytes(a.toPath()); // the gallery's, afresh at each open
		// Both routes give a.png: Gallery's _data column names the file and opening the Uri yields
		// its bytes, so either way the composer reads the same picture.
		shadowOf(composer.getContentResolver()).registerInputStreamSupplier(row, () -> new ByteArrayInputStream(bytes));
		change(composer, Activity.RESULT_OK, new Intent().setData(row));
		assertEquals(30, shownWidth(composer));
		send(composer, "交通路况 相册图片");
		// The picture sent from the content row matches a.png byte for byte.
		assertArrayEquals(Files.readAllBytes(a.toPath()), picture(posted("相册图片")));

		// A file Uri whose name holds a space and non-ASCII characters is shown and sent too.
		change(composer, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(b)));
		assertEquals(40, shownWidth(composer));
		send(composer, "交通路况 文件图片");
		assertArrayEquals(Files.readAllBytes(b.toPath()), picture(posted("文件图片")));

		// A cancelled pick toasts and keeps the 40 px picture.
		change(composer, Activity.RESULT_CANCELED, null);
		assertEquals("请重新选择图片", ShadowToast.getTextOfLatestToast());
		assertEquals(40, shownWidth(composer));
	}
}
