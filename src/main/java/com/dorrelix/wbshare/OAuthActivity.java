/*
 * Shares a post to Sina Weibo. onCreate looks for a saved token in the "sina_weibo" preferences.
 * With no token it runs the implicit OAuth flow in a WebView, saves the token taken from the
 * redirect URL and switches the same activity to the compose screen. The compose screen counts
 * characters against 140 and disables sending past the limit. Send posts on a worker thread, then
 * shows a toast on the UI thread and finishes only on success.
 */
package com.dorrelix.wbshare;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravadex.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 分享到新浪微博：没有保存的token时先在WebView中授权(OAuth2.0)，再编辑发送(share_mblog_view，最多140字)。
 * 授权和API地址取系统属性sina.weibo.oauth、sina.weibo.api。
 */
public class OAuthActivity extends Activity implements OnClickListener {
	private static final String APP_KEY = "YOUR_APP_KEY"; //替换成自己申请的appkey
	// 回调地址，须与申请appkey时填写的一致
	private static final String REDIRECT_URI = "http://localhost/yltx/sina";
	private static final int WEIBO_MAX_LENGTH = 140;
	private SharedPreferences prefs;
	private EditText mEdit;
	private TextView mTextNum;
	private Button mSend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same preferences object serves onCreate, the redirect handler and onClick.
		prefs = getSharedPreferences("sina_weibo", MODE_PRIVATE);
		if (prefs.getString("access_token", "").length() == 0) {
			authorize();
		} else {
			compose();
		}
	}

	private void authorize() {
		setContentView(R.layout.webview_layout);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Login pages load normally; only the redirect is handled here.
				if (!url.startsWith(REDIRECT_URI)) {
					return false;
				}
				// 回调地址上没有token即授权失败
				Matcher m = Pattern.compile("[?#&]access_token=([^&#]+)").matcher(url);
				// The pattern needs at least one character, so "#access_token=&..." counts as a
				// failure and finishes the activity without saving.
				if (m.find()) {
					prefs.edit().putString("access_token", Uri.decode(m.group(1))).commit();
					// compose replaces the content view, so the WebView is dropped and the user
					// stays in this activity.
					compose();
				} else {
					finish();
				}
				return true;
			}
		});
		// The system property can replace the authorize endpoint; the redirect URI is
		// percent-encoded.
		webView.loadUrl(System.getProperty("sina.weibo.oauth", "https://api.weibo.com/oauth2/authorize") + "?client_id=" + APP_KEY
				+ "&response_type=token&redirect_uri=" + Uri.encode(REDIRECT_URI));
	}

	private void compose() {
		setContentView(R.layout.share_mblog_view);
		// onClick relies on mEdit and mSend, which are set only here, so the send button works
		// only after compose has run.
		mTextNum = (TextView) findViewById(R.id.tv_text_limit);
		mSend = (Button) findViewById(R.id.btnSend);
		mSend.setOnClickListener(this);
		findViewById(R.id.btnClose).setOnClickListener(this);
		mEdit = (EditText) findViewById(R.id.etEdit);
		// 字数提示：未超出显示剩余字数，超出显示红色的超出字数并禁止发送
		mEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// For example, 130 characters show "10" in gray with send enabled, and 150 show
				// "10" in red with send disabled; Math.abs keeps the number positive.
				int len = s.length();
				mTextNum.setText(String.valueOf(Math.abs(WEIBO_MAX_LENGTH - len)));
				mTextNum.setTextColor(len <= WEIBO_MAX_LENGTH ? Color.GRAY : Color.RED);
				mSend.setEnabled(len <= WEIBO_MAX_LENGTH);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnClose:
			finish();
			break;
		case R.id.btnSend:
			// The token and text are read on the UI thread before the thread starts, so the worker
			// never touches views.
			final String token = prefs.getString("access_token", "");
			final String status = mEdit.getText().toString();
			new Thread() {
				@Override
				public void run() {
					// The HTTP request runs on this worker thread, off the UI thread.
					final boolean ok = update(token, status);
					// The toast and finish must run on the UI thread, so the result is posted
					// back.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(OAuthActivity.this, ok ? R.string.send_sucess : R.string.send_failed, Toast.LENGTH_LONG).show();
							if (ok) {
								finish();
							}
						}
					});
				}
			}.start();
			break;
		}
	}

	/**
	 * 发表一条微博(statuses/update)，应答200为成功。
	 */
	private static boolean update(String token, String status) {
		HttpURLConnection con = null;
		try {
			// The API base, default or system property, must end in "/" because "statuses/update"
			// is appended directly.
			con = (HttpURLConnection) new URL(System.getProperty("sina.weibo.api", "https://api.weibo.com/2/") + "statuses/update").openConnection();
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			// Both values are URL-encoded as UTF-8. The 140-character limit is enforced only by
			// the disabled button, not here.
			out.write(("access_token=" + URLEncoder.encode(token, "UTF-8") + "&status=" + URLEncoder.encode(status, "UTF-8")).getBytes("UTF-8"));
			out.close();
			// Only HTTP 200 counts as success; the reply body is not read.
			return con.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			// Any I/O failure prints the stack trace and reports false, which shows the "send
			// failed" toast.
			e.printStackTrace();
			return false;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
