/*
 * Client for the Tencent Weibo open API. The process-wide instance holds the credentials that
 * OAuthV2WebViewActivity sets. Each public method builds its fields with params, which puts the
 * shared OAuth2 fields first and the call's own pairs after them. call then sends them as a GET
 * query string, a urlencoded POST or a multipart POST with a picture. It returns the reply body
 * only on HTTP 200, and null on any other status or on an I/O error.
 */
package com.dorrelix.tencent.weibo.sdk.proxy;

import com.dorrelix.tencent.weibo.util.CommonLog;
import com.dorrelix.tencent.weibo.util.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 腾讯微博开放接口(OAuth2.0)。API地址取系统属性tencent.weibo.api；每个调用返回应答内容，失败时返回null。
 */
public class QQWeiboProxy {
	public static final String APP_KEY = "YOUR_APP_KEY"; //替换成自己申请的appkey
	private static final String API = "https://open.t.qq.com/api/";
	private static final String PAGE_SIZE = "10";
	private static QQWeiboProxy instance;
	private final CommonLog log = LogFactory.createLog();
	private String accessToken = "";
	private String openid = "";
	private String openKey = "";

	/**
	 * Created lazily. synchronized makes threads that call at the same time get the same object.
	 */
	public static synchronized QQWeiboProxy getInstance() {
		if (instance == null) {
			instance = new QQWeiboProxy();
		}
		return instance;
	}

	public void setAccesToakenString(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setOpenKey(String openKey) {
		this.openKey = openKey;
	}

	/**
	 * 发表一条文字微博
	 */
	public String sendWeibo(String content) {
		return call("t/add", params("content", content), true, null);
	}

	/**
	 * 发表一条带图片的微博(multipart，图片字段pic)
	 */
	public String sendWeibo(String content, String picPath) {
		return call("t/add_pic", params("content", content), true, picPath);
	}

	public String getUserInfo() {
		return call("user/info", params(), false, null);
	}

	/**
	 * 按关键字搜索微博，page为页码
	 */
	public String findWeibo(String keyword, String page) {
		return call("search/t", params("keyword", keyword, "pagesize", PAGE_SIZE, "page", page), false, null);
	}

	/**
	 * LinkedHashMap keeps the order fields are put in, and later pairs with a shared name
	 * overwrite earlier ones. nameValues must alternate name and value; an odd count throws
	 * ArrayIndexOutOfBoundsException at i + 1. For example, findWeibo adds keyword, pagesize and
	 * page after the seven shared fields.
	 */
	private Map<String, String> params(String... nameValues) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("format", "json");
		p.put("oauth_consumer_key", APP_KEY);
		p.put("access_token", accessToken);
		p.put("openid", openid);
		p.put("clientip", "127.0.0.1");
		p.put("oauth_version", "2.a");
		p.put("scope", "all");
		for (int i = 0; i < nameValues.length; i += 2) {
			p.put(nameValues[i], nameValues[i + 1]);
		}
		return p;
	}

	private String call(String path, Map<String, String> p, boolean post, String picPath) {
		HttpURLConnection con = null;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> e : p.entrySet()) {
				// Values are URL-encoded as UTF-8 and keys are not. '&' goes before every pair but
				// the first.
				form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			// The base, whether the default or the system property, must end in "/", because path
			// is appended directly.
			String url = System.getProperty("tencent.weibo.api", API) + path;
			// GET carries the form in the query string. POST leaves the URL bare and sends the
			// form as the body.
			con = (HttpURLConnection) new URL(post ? url : url + "?" + form).openConnection();
			if (post) {
				byte[] body = form.toString().getBytes("UTF-8");
				String type = "application/x-www-form-urlencoded";
				// Each multipart field is written raw, not URL-encoded, as its own part. The file
				// part follows, with its content type guessed from the file name and falling back
				// to application/octet-stream. The boundary comes from the current time.
				if (picPath != null) {
					String boundary = "----yltx" + System.currentTimeMillis();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					for (Map.Entry<String, String> e : p.entrySet()) {
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
					}
					String name = new File(picPath).getName();
					String picType = URLConnection.guessContentTypeFromName(name);
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"" + name + "\"\r\nContent-Type: "
							+ (picType == null ? "application/octet-stream" : picType) + "\r\n\r\n").getBytes("UTF-8"));
					// The whole picture is copied into memory before sending. A missing file
					// throws FileNotFoundException, which is an IOException, so the call returns
					// null.
					InputStream in = new FileInputStream(picPath);
					copy(in, out);
					in.close();
					// The leading CRLF ends the file data before the closing boundary, which has a
					// trailing "--".
					out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
					body = out.toByteArray();
					type = "multipart/form-data; boundary=" + boundary;
				}
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", type);
				OutputStream os = con.getOutputStream();
				os.write(body);
				os.close();
			}
			// The status line is read here. Any code other than 200 returns null without reading
			// the body.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			InputStream in = con.getInputStream();
			copy(in, reply);
			in.close();
			// The reply bytes are decoded as UTF-8.
			return reply.toString("UTF-8");
		} catch (IOException e) {
			// Failures are logged with the API path; runtime exceptions are not caught here.
			log.e(path + " 调用失败", e);
			return null;
		} finally {
			// Runs on every path, including the early null returns.
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		// Reads until read returns -1 at end of stream. With a 4096-byte buffer, read returns at
		// least one byte otherwise.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}
}
