/*
 * Entry screen for authorization: with a stored token it loads the token, open ID and open key
 * into the shared QQWeiboProxy and swaps the authorize button for a login button, otherwise the
 * authorize button stays shown. Authorize starts OAuthV2WebViewActivity for a result; a RESULT_OK
 * reply, or a tap on login, opens WbShowActivity and finishes this screen.
 */
package com.dorrelix.wbshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrelix.tencent.weibo.activity.OAuthV2WebViewActivity;
import com.dorrelix.tencent.weibo.datastore.AuthoSharePreference;
import com.dorrelix.tencent.weibo.sdk.proxy.QQWeiboProxy;
import com.dravadex.R;

public class TenOAuthShowActivity extends Activity implements View.OnClickListener{

    private Context mContext;

    private Button     authorizeBtn;
    private Button     loginBtn;
    private TextView   toasTextView;

    /**
     * Request code matched in onActivityResult to pick out the authorization reply.
     */
    public static final int        REQUEST_AUTH_ACTIVITY_CODE = 1;
    private QQWeiboProxy           mQqWeiboProxy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ten_oauth_show);
        mContext=this;
        initView();
        initData();
    }
    public void initView(){

        toasTextView = (TextView)findViewById( R.id.tentextToast );

        authorizeBtn = (Button) findViewById( R.id.tenbtnAuthrize );
        authorizeBtn.setOnClickListener( this );

        loginBtn = (Button) findViewById( R.id.tenbtnLogin );
        loginBtn.setOnClickListener( this );

    }

    /*
     * 初始化数据
     */
    public void initData(){

        // app key must be filled in
        if( QQWeiboProxy.APP_KEY.length() == 0 ){
            // With an empty key the proxy is never fetched, so mQqWeiboProxy stays null and the
            // buttons keep their initial layout.
            toasTextView.setText( "请换成自己的key" );
        }else{
            String token = AuthoSharePreference.getToken(TenOAuthShowActivity.this);
            mQqWeiboProxy = QQWeiboProxy.getInstance();
            // An empty token keeps the initial layout, so the user must authorize first.
            if( !token.equals("") ){
                String openID = AuthoSharePreference.getOpenID(TenOAuthShowActivity.this);
                String openKey = AuthoSharePreference.getOpenKey(TenOAuthShowActivity.this);
                mQqWeiboProxy.setAccesToakenString(token);
                mQqWeiboProxy.setOpenid(openID);
                mQqWeiboProxy.setOpenKey(openKey);
                authorizeBtn.setVisibility( View.GONE );
                loginBtn.setVisibility( View.VISIBLE );
                toasTextView.setVisibility( View.GONE );
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tenbtnAuthrize:
                goAuthoActivity();
                break;
            case R.id.tenbtnLogin:
                goTestActivity();
                break;
                
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Replies to any other request code are ignored.
        switch ( requestCode ) {
            case REQUEST_AUTH_ACTIVITY_CODE:
                onResultForAuthActivity(resultCode);
                break;
        }

    }

    private void onResultForAuthActivity(int resultCode){
        // Only RESULT_OK acts; any other result leaves this screen open so the user can try again.
        switch ( resultCode ) {
            case RESULT_OK:
                //跳转到功能界面Activity
                goTestActivity();
                finish();
                break;
        }
    }

    public void goShowResActivity(){
        Intent intent = new Intent();
        intent.setClass(mContext, ShowResActivity.class);
        startActivity(intent);
        finish();
    }
    /*
     * 转向授权验证界面
     */
    public void goAuthoActivity(){
        Intent intent = new Intent();
        intent.setClass(mContext, OAuthV2WebViewActivity.class);
        startActivityForResult(intent, REQUEST_AUTH_ACTIVITY_CODE);
    }
    /*
     * 转向功能界面
     */
    public void goTestActivity(){
        Intent intent = new Intent();
        intent.setClass(mContext, WbShowActivity.class);
        startActivity(intent);
        finish();
    }

}
