/*
 * Follows a help request end to end: home's seek-help button opens the help map, its help button
 * opens the request form, and posting returns to the map, which then shows the request. The map
 * holds two overlays, my location first and the MyOverlay of requests second. Posting is tried
 * once with the server down, where the form stays open, and then for real. Finally a new location
 * and the update button redraw the map around that point without adding overlays.
 */
package com.xiaomi.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dravadex.HostFix;
import com.dravadex.R;
import com.dravadex.main.MainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Home's seek help opens the help map; "help" posts a request, which then shows on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostFix.class)
public class SeekHelpActivityTest {

	@Before
	public void fresh() {
		HostFix.freshServers();
	}



	@Test
	public void helpMapPostsAndShowsRequests() throws Exception {
		MainActivity home = HostFix.home();
		home.findViewById(R.id.seekHelp).performClick();
		SeekHelpActivity help = HostFix.next(home, SeekHelpActivity.class);
		List<Overlay> overlays = ((MapView) help.findViewById(R.id.helpMapView)).getOverlays();
		assertEquals(2, overlays.size());
		// Fresh servers hold no requests, so the request overlay starts empty.
		assertEquals(0, ((MyOverlay) overlays.get(1)).size());

		help.findViewById(R.id.button_help).performClick();
		assertTrue(help.isFinishing());
		IWantHelpActivity want = HostFix.next(help, IWantHelpActivity.class);
		((EditText) want.findViewById(R.id.seekhelpinfo)).setText("车坏在珞喻路，求拖车");
		HostFix.serverDown(() -> want.findViewById(R.id.seekhelp).performClick());
		assertEquals("网络有问题，再试试吧", ShadowToast.getTextOfLatestToast());
		// A failed post keeps the form open so the same text can be sent again.
		assertFalse(want.isFinishing());
		want.findViewById(R.id.seekhelp).performClick();
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(want.isFinishing());

		help = HostFix.next(want, SeekHelpActivity.class);
		MapView map = help.findViewById(R.id.helpMapView);
		overlays = map.getOverlays();
		assertTrue(overlays.get(0) instanceof MyLocationOverlay);
		OverlayItem request = ((MyOverlay) overlays.get(1)).myGeoList.get(0);
		assertEquals("车坏在珞喻路，求拖车", request.getTitle());
		// The request is placed at my location as HostFix reports it, in E6 degrees.
		assertEquals(new GeoPoint(30533068, 114360325), request.getPoint());

		HostFix.give(30.54, 114.37);
		help.findViewById(R.id.button_helpUpdate).performClick();
		// The update replaces the overlays rather than adding to them, keeping two, and centres
		// the map on the given point times 1E6.
		assertEquals(2, overlays.size());
		assertEquals(1, ((MyOverlay) overlays.get(1)).size());
		assertEquals(new GeoPoint(30540000, 114370000), HostFix.centre(map));
	}
}
