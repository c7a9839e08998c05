/* Stand-in for Tencent Weibo's OAuth2 sign-in and open API (t/add, t/add_pic, user/info, search/t): a plain
 * sign-in that hands out tokens, posts and pictures kept in memory, pictures and generated avatars served back. */
package stubs.server;

import static stubs.server.StubServers.map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class TencentWeiboServer implements HttpHandler {
	private static final List<String> API = Arrays.asList("t/add", "t/add_pic", "user/info", "search/t");
	final String base;
	private final Map<String, String[]> tokens = new HashMap<String, String[]>(); // access_token -> {openid, account}
	private final Map<String, String> openids = new HashMap<String, String>(); // account -> openid
	private final List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>(); // newest first
	private final List<byte[]> pics = new ArrayList<byte[]>();

	TencentWeiboServer() throws IOException {
		base = StubServers.base(StubServers.listen("/", this));
	}

	synchronized void reset() {
		tokens.clear();
		openids.clear();
		posts.clear();
		pics.clear();
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String[] seg = path.split("/");
		Map<String, String> p = StubServers.params(ex);
		// Unlike Tencent Weibo, no sign-in page is shown: the account comes from the account
		// parameter (yltx_user if absent), and every call hands out a new token.
		if (path.equals("/cgi-bin/oauth2/authorize")) {
			String account = p.containsKey("account") ? p.get("account") : "yltx_user";
			if (!openids.containsKey(account))
				openids.put(account, random());
			String token = random(), openid = openids.get(account);
			tokens.put(token, new String[] { openid, account });
			StubServers.redirect(ex, p.get("redirect_uri") + "#access_token=" + token + "&expires_in=604800&openid="
					+ openid + "&openkey=" + random());
		} else if (seg.length > 2 && seg[1].equals("pic")) { // 图片地址后可带尺寸，如 /pic/3/460
			byte[] pic = pics.get(Integer.parseInt(seg[2]));
			StubServers.send(ex, 200, URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(pic)), pic);
		} else if (seg.length > 2 && seg[1].equals("head")) { // 头像：/head/<openid>/<边长>，一块纯色
			int n = seg.length > 3 ? Integer.parseInt(seg[3]) : 40;
			int[] rgb = new int[n * n];
			Arrays.fill(rgb, seg[2].hashCode() | 0x404040);
			BufferedImage img = new BufferedImage(n, n, BufferedImage.TYPE_INT_RGB);
			img.setRGB(0, 0, n, n, rgb, 0, n);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			StubServers.send(ex, 200, "image/png", png.toByteArray());
		} else if (path.startsWith("/api/") && API.contains(path.substring(5))) {
			// Only access_token and openid are checked; the app key and the other OAuth2
			// parameters that Tencent Weibo asks for are ignored.
			String[] user = tokens.get(p.get("access_token"));
			if (user == null || !user[0].equals(p.get("openid")))
				StubServers.json(ex, 200, map("ret", 3, "errcode", 1, "msg", "invalid access_token or openid"));
			else
				StubServers.json(ex, 200, map("ret", 0, "msg", "ok", "data", api(path.substring(5), p, user)));
		} else
			StubServers.send(ex, 404, "text/plain", new byte[0]);
	}

	private Object api(String name, Map<String, String> p, String[] user) {
		long now = System.currentTimeMillis() / 1000;
		switch (name) {
		case "t/add":
		case "t/add_pic":
			List<String> image = null; // 纯文字微博 image 为 null
			if (p.containsKey("pic")) {
				pics.add(p.get("pic").getBytes(StandardCharsets.ISO_8859_1));
				image = Collections.singletonList(base + "/pic/" + (pics.size() - 1));
			}
			String location = p.containsKey("latitude") ? p.get("latitude") + "," + p.get("longitude") : "";
			int id = posts.size() + 1;
			posts.add(0, map("id", id, "location", location, "nick", user[1], "head", base + "/head/" + user[0],
					"image", image, "origtext", p.get("content"), "storetime", now));
			return map("id", id, "time", now);
		case "user/info":
			return map("name", user[1], "nick", user[1], "openid", user[0], "head", base + "/head/" + user[0]);
		default: // search/t
			String keyword = p.get("keyword");
			int size = p.containsKey("pagesize") ? Integer.parseInt(p.get("pagesize")) : 10;
			int from = Math.max(0, (Integer.parseInt(p.containsKey("page") ? p.get("page") : "1") - 1) * size);
			List<Object> info = new ArrayList<Object>();
			for (Map<String, Object> post : posts)
				if (((String) post.get("origtext")).contains(keyword) && from-- <= 0 && info.size() < size)
					info.add(post);
			return map("info", info);
		}
	}

	private static String random() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
