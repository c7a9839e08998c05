/*
 * Feeds jsonPaserTools small JSON replies and counts the items of each list it returns. An entry
 * missing a field ends the parse, keeping only the items read before it; a missing key, letter
 * case included, or a null reply gives an empty list rather than null.
 */
package com.xiaomi.tools;

import static org.junit.Assert.assertEquals;

import com.dravadex.entity.TrafficInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server replies' lists (the traffic and help screens rest on them): what parsed before a fault is kept, a missing key gives none. */
@RunWith(RobolectricTestRunner.class)
public class JsonPaserToolsTest {

	static final String A = "{\"id\":1,\"userName\":\"lily\",\"city\":\"武汉市\",\"street\":\"珞喻路\",\"longitude\":114.36,"
			+ "\"latitude\":30.53,\"infoDetail\":\"畅通\",\"time\":\"2013-05-20 08:00:00\"}";

	@Test
	public void listsKeepWhatParsedBeforeAFault() {
		List<TrafficInfo> good = jsonPaserTools.getListTrafficInfo("trafficInfos", "{\"trafficInfos\":[" + A + "," + A.replace("lily", "tom") + "]}");
		assertEquals(2, good.size());
		// toString joins user, the report word, city, street and detail, then the time on a new
		// line.
		assertEquals("tom 报告 武汉市 珞喻路：畅通\n2013-05-20 08:00:00", good.get(1).toString());

		// Dropping the city from the middle entry stops the parse there, so the whole third entry
		// is not returned either.
		String noCity = A.replace("\"city\":\"武汉市\",", "");
		assertEquals(1, jsonPaserTools.getListTrafficInfo("trafficInfos", "{\"trafficInfos\":[" + A + "," + noCity + "," + A + "]}").size());
		assertEquals(1, jsonPaserTools.getListTrafficEvent("trafficEvents",
				"{\"trafficEvents\":[{\"id\":1,\"longitude\":1,\"latitude\":2,\"event\":3,\"eventDetail\":\"x\",\"time\":\"t\"},{\"id\":2}]}").size());
		// The key asked is helpinfos while the reply uses helpInfos; the differing case gives an
		// empty list.
		assertEquals(0, jsonPaserTools.getListHelpInfo("helpinfos", "{\"helpInfos\":[{\"id\":1,\"latitude\":2,\"longitude\":3}]}").size());
		assertEquals(0, jsonPaserTools.getListTrafficInfo("trafficInfos", null).size());
		assertEquals("[{userName=lily}]", jsonPaserTools.getListMap("users", "{\"users\":[{\"userName\":\"lily\"}]}").toString());
	}
}
