/* Stand-in for Sina Weibo's OAuth2 sign-in and its statuses/update API: a plain sign-in that hands out tokens,
 * posts kept in memory and answered as JSON, unknown tokens refused. */
package stubs.server;

import static stubs.server.StubServers.map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class SinaWeiboServer implements HttpHandler {
	final String base;
	private final Random random = new Random();
	private final Map<String, Long> tokens = new HashMap<String, Long>(); // access_token -> uid
	private final List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();

	SinaWeiboServer() throws IOException {
		base = StubServers.base(StubServers.listen("/", this));
	}

	synchronized void reset() {
		tokens.clear();
		posts.clear();
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = StubServers.params(ex);
		// Unlike Sina Weibo, no sign-in page is shown and client_id is not checked: each call
		// redirects at once with a new token.
		if (path.equals("/oauth2/authorize")) {
			String token = UUID.randomUUID().toString().replace("-", "");
			long uid = 1000000000L + random.nextInt(1000000000);
			tokens.put(token, uid);
			StubServers.redirect(ex, p.get("redirect_uri") + "#access_token=" + token + "&expires_in=157679999&uid=" + uid);
		} else if (path.equals("/2/statuses/update")) {
			Long uid = tokens.get(p.get("access_token"));
			if (uid == null) {
				StubServers.json(ex, 401, map("error", "invalid_access_token", "error_code", 21332, "request", path));
				return;
			}
			Map<String, Object> post = map("id", posts.size() + 1, "text", p.get("status"), "created_at",
					new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()), "user", map("id", uid));
			posts.add(post);
			StubServers.json(ex, 200, post);
		} else
			StubServers.send(ex, 404, "text/plain", new byte[0]);
	}
}
