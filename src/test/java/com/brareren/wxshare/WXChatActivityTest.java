/*
 * Tests of the WeChat picture share, each on fresh servers and a package manager that starts
 * without WeChat. install registers WeChat as a package and, for each action, an activity with a
 * default-category filter, so the app's implicit intents resolve; open clicks home's wx button and
 * builds the activity from the intent that click started. pick drives the picture frame's dialog
 * and feeds a result back through onActivityResult, and shown reads the bitmap the frame then
 * displays.
 */
package com.brareren.wxshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dravadex.HostFix;
import com.dravadex.R;
import com.dravadex.main.MainActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Sharing a picture to WeChat from the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class WXChatActivityTest {
	/**
	 * The toast for sending while the frame holds no loaded picture.
	 */
	static final String NO_PICTURE = "请猛戳页面中央图框载入您要分享的图片！";

	@Before
	public void setUp() {
		HostFix.freshServers();
	}

	/** WeChat (another app) installed, with an activity that takes its requests; optionally a camera app. */
	static void install(String... actions) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo wx = new PackageInfo();
		wx.packageName = IWXAPI.WX_PACKAGE;
		pm.installPackage(wx);
		for (String action : actions) {
			// Only the request action belongs to WeChat's package; any other action, such as image
			// capture, gets a separate camera package.
			ComponentName c = new ComponentName(action.equals(IWXAPI.ACTION_REQ) ? IWXAPI.WX_PACKAGE : "com.camera", action);
			pm.addActivityIfNotPresent(c);
			IntentFilter f = new IntentFilter(action);
			// Implicit startActivity intents carry CATEGORY_DEFAULT, so a filter without it would
			// not match.
			f.addCategory(Intent.CATEGORY_DEFAULT);
			pm.addIntentFilterForActivity(c, f);
		}
	}

	static WXChatActivity open() {
		MainActivity home = HostFix.home();
		home.findViewById(R.id.wx).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		// If the click started nothing, next is null and the activity is built with no intent.
		return Robolectric.buildActivity(WXChatActivity.class, next).setup().get();
	}

	/** Picks from the frame's dialog item {@code which} and answers the started pick with {@code result}. */
	static ShadowActivity.IntentForResult pick(WXChatActivity chat, int which, int code, Intent result) {
		chat.findViewById(R.id.wxPicturell).performClick();
		// Item 0 is the gallery and item 1 the camera, as the request codes checked below show; if
		// nothing starts, started is null and the next line throws.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
		// Delivers the result with the started request code, as the system would on return.
		shadowOf(chat).receiveResult(started.intent, code, result);
		return started;
	}

	static Bitmap shown(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.wxPicturell)).getDrawable()).getBitmap();
	}

	@Test
	public void galleryPictureGoesToTheCircle() throws Exception {
		MainActivity home = HostFix.home();
		home.findViewById(R.id.wx).performClick();
		// Without WeChat installed the button only toasts and starts nothing.
		assertEquals("检测到微信未安装，请下载微信。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		install(IWXAPI.ACTION_REQ);
		WXChatActivity chat = open();
		chat.findViewById(R.id.toCircleBtnll).performClick();
		assertEquals(NO_PICTURE, ShadowToast.getTextOfLatestToast());
		assertFalse(chat.isFinishing());
		chat.findViewById(R.id.wxPicturell).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // no camera here: nothing starts
		assertNull(shadowOf(chat).getNextStartedActivity());

		// A real 600x300 PNG in app storage, so the picked file Uri can be decoded.
		File file = new File(chat.getExternalFilesDir(null), "road.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ShadowActivity.IntentForResult started = pick(chat, 0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The gallery pick uses request code 0 and is wrapped in a chooser.
		assertEquals(0, started.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		// Shown at its full 600 px width, unscaled.
		assertEquals(600, shown(chat).getWidth());

		chat.findViewById(R.id.toCircleBtnll).performClick();
		Intent req = shadowOf(chat).getNextStartedActivity();
		assertEquals(IWXAPI.ACTION_REQ, req.getAction());
		// Scene 1 marks the circle; the friend button sends 0.
		assertEquals(1, req.getIntExtra(IWXAPI.KEY_SCENE, -1));
		byte[] thumb = req.getByteArrayExtra(IWXAPI.KEY_THUMB);
		Bitmap t = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		// The thumbnail is 150x150 though the source is 600x300, so it is not aspect-preserving.
		assertEquals(150, t.getWidth());
		assertEquals(150, t.getHeight());
		byte[] image = req.getByteArrayExtra(IWXAPI.KEY_IMAGE);
		// The full image keeps its 300 px height.
		assertEquals(300, BitmapFactory.decodeByteArray(image, 0, image.length).getHeight());
		// Sending finishes the share activity.
		assertTrue(chat.isFinishing());
	}

	/** The camera's picture goes to a friend (scene 0); a cancelled pick keeps the picture; back closes. */
	@Test
	public void cameraPictureGoesToAFriend() {
		install(IWXAPI.ACTION_REQ, MediaStore.ACTION_IMAGE_CAPTURE);
		WXChatActivity chat = open();
		Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		// The camera pick uses request code 1 and returns its bitmap in the "data" extra.
		assertEquals(1, pick(chat, 1, Activity.RESULT_OK, new Intent().putExtra("data", photo)).requestCode);
		assertEquals(80, shown(chat).getWidth());
		// A cancelled gallery pick toasts and keeps the 80 px camera picture.
		pick(chat, 0, Activity.RESULT_CANCELED, null);
		assertEquals("请重新选择图片", ShadowToast.getTextOfLatestToast());
		assertEquals(80, shown(chat).getWidth());

		chat.findViewById(R.id.toFriendBtnll).performClick();
		assertEquals(0, shadowOf(chat).getNextStartedActivity().getIntExtra(IWXAPI.KEY_SCENE, -1));
		assertTrue(chat.isFinishing());

		// A second open from home works after the first activity finished.
		WXChatActivity again = open();
		again.findViewById(R.id.backll).performClick();
		assertTrue(again.isFinishing());
	}
}
