/*
 * Entry screen for Tencent Weibo: it offers authorization when no token is stored and a login
 * button when one is. initData reads the saved token. If it is non-empty, initData loads the
 * token, openid and openkey into the shared QQWeiboProxy singleton that the posting screen uses,
 * then swaps the authorize button for the login button. Authorization runs in
 * OAuthV2WebViewActivity for a result, and on RESULT_OK goTestActivity opens the posting screen
 * and this screen closes.
 */
package com.dorrelix.tencent.weibo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrelix.tencent.weibo.datastore.AuthoSharePreference;
import com.dorrelix.tencent.weibo.sdk.proxy.QQWeiboProxy;
import com.dorrelix.wbshow.ShowResActivity;
import com.dravadex.R;
import com.dravadex.main.MainActivity;

import java.io.File;

/**
 * 登录入口类
 */
public class TencenWeiboClientActivity extends Activity  implements    OnClickListener{
	
	/**
	 * Request code used when starting the authorization screen and matched in onActivityResult.
	 */
	public  static final  int REQUEST_AUTH_ACTIVITY_CODE = 1;
	
	private Button authorizeBtn;
	private Button loginBtn;
	private TextView toasTextView;
	private Context mContext;
	private QQWeiboProxy mQqWeiboProxy;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tencentmain);
		
		mContext = this;
		
		// initView must run first, because initData changes the visibility of the views it looks
		// up.
		initView();
		
		initData();
	}
	
	/**
	 * 初始化
	 */
	public  void  initView() {
		toasTextView = (TextView)findViewById(R.id.textToast);
		
		authorizeBtn = (Button)findViewById(R.id.btnAuthrize);
		authorizeBtn.setOnClickListener(this);
		loginBtn = (Button)findViewById(R.id.btnLogin);
		loginBtn.setOnClickListener(this);
	}
	
    public void initData(){
		
		String consumerKey = 	"YOUR_APP_KEY";	 //替换成自己申请的appkey
		if(consumerKey.length() == 0 ){
			toasTextView.setText("请换成自己的key");
		} else {
		
			String token = AuthoSharePreference.getToken(this);
			mQqWeiboProxy = QQWeiboProxy.getInstance();
			
			// An empty stored token leaves the authorize button showing and the proxy without
			// credentials.
			if( !token.equals("") ) {
				
				String openID = AuthoSharePreference.getOpenID(this);
				String openKey = AuthoSharePreference.getOpenKey(this);

				mQqWeiboProxy.setAccesToakenString(token);
				mQqWeiboProxy.setOpenid(openID);
				mQqWeiboProxy.setOpenKey(openKey);
				
				authorizeBtn.setVisibility(View.GONE);
				loginBtn.setVisibility(View.VISIBLE);
				toasTextView.setVisibility(View.GONE);
			}
		}
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAuthrize:
			goAuthoActivity();
			break;
		case R.id.btnLogin:
			goTestActivity();
			break;
		}
		
	}
	
	/**
	 * 
	 * 处理授权页面的回调
	 *
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case REQUEST_AUTH_ACTIVITY_CODE:
			onResultForAuthActivity(resultCode);
			break;
		default:
			break;
		}
	}
	private void onResultForAuthActivity(int resultCode)
	{
		switch (resultCode)
		{
		case RESULT_OK:
			goTestActivity();
			finish();
			break;
		// A cancelled or failed authorization leaves this screen open so the user can try again.
		default:
			break;
		}
	}
	
	public void goShowResActivity(){
		Intent intent = new Intent();
		intent.setClass(mContext, ShowResActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 跳转到授权页面
	 * 
	 */
	public void goAuthoActivity(){
		Intent intent = new Intent();
		intent.setClass(mContext, OAuthV2WebViewActivity.class);
		startActivityForResult(intent, REQUEST_AUTH_ACTIVITY_CODE);
		
	}
	
	/**
	 * 跳转到功能测试页面
	 * 
	 */
	public void goTestActivity(){
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String picPath = sdPath +"/" + "abc.png";
		File file = new File(picPath);
		// This is only a check: the picture at this path is written by TestAPIActivity when it
		// starts and finds none.
		if(!file.exists()){
			Toast.makeText(this,"已在您的SD卡中插入了一路通行的logo",Toast.LENGTH_LONG).show();
		}
		
		Intent intent = new Intent();
		intent.setClass(mContext, TestAPIActivity .class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, opens MainActivity and closes this screen before the key is
		// passed on.
		Intent intent=new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		this.finish();
		return super.onKeyDown(keyCode, event);
	}

}
