/*
 * Runs the Tencent Weibo implicit-token OAuth flow in a WebView. The WebView loads the authorize
 * page and catches the jump to REDIRECT_URI. onRedirect reads the token, openid and openkey from
 * that URL and writes them both to AuthoSharePreference, which persists them, and to the
 * QQWeiboProxy singleton, which uses them in its next API calls. The calling screen gets RESULT_OK
 * or RESULT_CANCELED through the activity result.
 */
package com.dorrelix.tencent.weibo.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrelix.tencent.weibo.datastore.AuthoSharePreference;
import com.dorrelix.tencent.weibo.sdk.proxy.QQWeiboProxy;
import com.dorrelix.tencent.weibo.util.CommonLog;
import com.dorrelix.tencent.weibo.util.LogFactory;
import com.dravadex.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 腾讯微博OAuth2.0授权页。授权地址取系统属性tencent.weibo.oauth；跳到回调地址时读出access_token、openid、openkey，
 * 保存后以RESULT_OK结束，没有token则以RESULT_CANCELED结束。
 */
public class OAuthV2WebViewActivity extends Activity {
	private static final String OAUTH = "https://open.t.qq.com/cgi-bin/oauth2/authorize";
	// 回调地址，须与申请appkey时填写的一致
	private static final String REDIRECT_URI = "http://localhost/yltx/tencent";
	private final CommonLog log = LogFactory.createLog();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 新版的shouldOverrideUrlLoading(WebView, WebResourceRequest)默认也转到这里
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Other URLs return false, so the WebView loads the login pages itself; returning
				// true on the redirect stops it from loading the localhost address.
				if (!url.startsWith(REDIRECT_URI)) {
					return false;
				}
				onRedirect(url);
				return true;
			}
		});
		// The system property can replace the authorize endpoint. The redirect URI is
		// percent-encoded because it contains ':' and '/'.
		webView.loadUrl(System.getProperty("tencent.weibo.oauth", OAUTH) + "?client_id=" + QQWeiboProxy.APP_KEY
				+ "&response_type=token&redirect_uri=" + Uri.encode(REDIRECT_URI));
	}

	private void onRedirect(String url) {
		log.i("授权回调: " + url);
		String token = param(url, "access_token");
		// Only the token decides success; an empty openid or openkey is still saved as "".
		if (token.length() == 0) {
			setResult(RESULT_CANCELED);
		} else {
			String openID = param(url, "openid");
			String openKey = param(url, "openkey");
			// Each setter commits separately, so the three values are written one after another.
			AuthoSharePreference.setToken(this, token);
			AuthoSharePreference.setOpenID(this, openID);
			AuthoSharePreference.setOpenKey(this, openKey);
			QQWeiboProxy proxy = QQWeiboProxy.getInstance();
			proxy.setAccesToakenString(token);
			proxy.setOpenid(openID);
			proxy.setOpenKey(openKey);
			setResult(RESULT_OK);
		}
		finish();
	}

	// 参数可在#后或?后
	private static String param(String url, String name) {
		Matcher m = Pattern.compile("[?#&]" + name + "=([^&#]*)").matcher(url);
		return m.find() ? Uri.decode(m.group(1)) : "";
	}
}
