/* Stand-in start-up for the three outside servers the app talks to (its own YltxServer, Tencent Weibo,
 * Sina Weibo): starts their replacements on 127.0.0.1 and sets the system properties the app reads. */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServers {
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final String[] KEYS = { "yltx.server.url", "tencent.weibo.api", "tencent.weibo.oauth", "sina.weibo.api", "sina.weibo.oauth" };
	private static YltxServer yltx;
	private static TencentWeiboServer tencent;
	private static SinaWeiboServer sina;

	public static void start() {
		start(null);
	}

	/** dataFile: traffic events and event types to load instead of the bundled yltx_data.json */
	public static synchronized void start(String dataFile) {
		if (yltx != null)
			return;
		try {
			yltx = new YltxServer(dataFile);
			tencent = new TencentWeiboServer();
			sina = new SinaWeiboServer();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty(KEYS[0], yltx.base + "/YltxServer/");
		System.setProperty(KEYS[1], tencent.base + "/api/");
		System.setProperty(KEYS[2], tencent.base + "/cgi-bin/oauth2/authorize");
		System.setProperty(KEYS[3], sina.base + "/2/");
		System.setProperty(KEYS[4], sina.base + "/oauth2/authorize");
	}

	/** Between tests: forgets users, sessions, tokens and posts, and reloads the data file. */
	public static synchronized void reset() {
		start();
		yltx.reset();
		tencent.reset();
		sina.reset();
	}

	public static void main(String[] args) throws InterruptedException {
		start(args.length > 0 ? args[0] : null);
		for (String k : KEYS)
			System.out.println("-D" + k + "=" + System.getProperty(k));
		Thread.currentThread().join();
	}

	/** One request at a time per server; a request it cannot handle gets a 500. */
	static HttpServer listen(String path, final HttpHandler h) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext(path, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					synchronized (h) {
						h.handle(ex);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		s.start();
		return s;
	}

	static String base(HttpServer s) {
		return "http://127.0.0.1:" + s.getAddress().getPort();
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Query and body parameters; a multipart file part is kept byte for byte as an ISO-8859-1 string. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/")) {
			decode(new String(body, StandardCharsets.UTF_8), p);
			return p;
		}
		String boundary = type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
			if (!m.find())
				continue;
			String v = part.substring(h + 4, part.length() - 2);
			p.put(m.group(1), part.substring(0, h).contains("filename=") ? v
					: new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static void decode(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** A null reply is sent as an empty body. */
	static void json(HttpExchange ex, int code, Object reply) throws IOException {
		send(ex, code, "application/json;charset=UTF-8",
				reply == null ? new byte[0] : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}
}
