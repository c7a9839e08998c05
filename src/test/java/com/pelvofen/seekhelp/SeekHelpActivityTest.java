/*
 * Types a help message on the seek help screen, taps send, and checks the preferences file, the
 * next started activity and the toast. The time check uses a pattern of two-digit month, day,
 * hour, minute and second, so it holds for any clock value.
 */
package com.pelvofen.seekhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.dravadex.R;
import com.dravadex.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The seek help screen keeps the text and the time in "yltxinfo" and opens home. */
@RunWith(RobolectricTestRunner.class)
public class SeekHelpActivityTest {

	@Test
	public void savesHelpAndOpensHome() {
		SeekHelpActivity seek = Robolectric.buildActivity(SeekHelpActivity.class).setup().get();
		((EditText) seek.findViewById(R.id.seekhelpinfo)).setText("油用完了");
		seek.findViewById(R.id.seekhelp).performClick();
		SharedPreferences info = seek.getSharedPreferences("yltxinfo", Context.MODE_PRIVATE);
		assertEquals("油用完了", info.getString("share", null));
		// The stored time is also passed as the assertion message, so a mismatch prints the actual
		// value.
		assertTrue(info.getString("time", ""), info.getString("time", "").matches("\\d\\d月\\d\\d日\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(MainActivity.class.getName(), shadowOf(seek).getNextStartedActivity().getComponent().getClassName());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
	}
}
