/*
 * Shows the login screen, prefills it from the private "userInfo" preferences, and on the login
 * button checks the input, posts the username and an MD5 digest of the password to
 * servlet/UserLoginServlet, and reads a JSON reply. A successful reply fills the static
 * HttpUtil.username and CurrentData fields, may save the credentials, and opens MainActivity while
 * this activity finishes. The two check boxes write their flags straight into the same preferences
 * file that RegisterActivity also writes, so the flags survive restarts. init() has to run first
 * because every later step reads the fields it binds.
 */
package com.brareren.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.sydenex.userlocate.CurrentData;
import com.sydenex.userlocate.HttpUtil;
import com.dravadex.R;
import com.dravadex.main.MainActivity;
import com.dravadex.main.YltxApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private Button login;
	private EditText username;
	private EditText password;
	private Button register;
	private CheckBox remPw;
	private CheckBox autoLogin;
	private Button back;
	/**
	 * Preferences file "userInfo", opened in init(); the keys ISCHECK, AUTO_ISCHECK, USERNAME and
	 * PASSWORD are shared with RegisterActivity.
	 */
	private SharedPreferences sp;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_ll);
		YltxApplication yltx=YltxApplication.getInstance();
		yltx.addActivity(this);
		
		init();
		
		// When ISCHECK was saved as true, the stored username and password go back into the
		// fields; missing keys fall back to empty text.
		if(sp.getBoolean("ISCHECK", false)){
			remPw.setChecked(true);
			username.setText(sp.getString("USERNAME", ""));
			password.setText(sp.getString("PASSWORD", ""));		
		}
		
		// AUTO_ISCHECK only restores the box state here; nothing in this method starts a login
		// from it.
		if(sp.getBoolean("AUTO_ISCHECK", false)){
			autoLogin.setChecked(true);

		}
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				String uString=username.getText().toString();
				String pString=password.getText().toString();
				
				// The empty-input message needs both fields to be empty; with only one empty, the
				// input falls through to the Validation format check instead.
				if((uString==null||"".equals(uString))&&(pString==null||"".equals(pString))){
					Toast.makeText(LoginActivity.this, "用户名或密码不能为空，请重试。", Toast.LENGTH_SHORT).show();
				}else if(!(Validation.isUserName(uString)&&Validation.isPassword(pString))){
					Toast.makeText(LoginActivity.this, "用户名或密码格式错误，请重试。", Toast.LENGTH_SHORT).show();
				}else{
					String url="servlet/UserLoginServlet";			
					Map<String,String> params=new HashMap<String,String>();
					params.put("username",uString);
					// Only the MD5 digest of the password goes to the server; the raw text is kept
					// for CurrentData and the preferences below.
					params.put("password",ToMD5.md5(pString));
					String result=HttpUtil.sendPost(url,params);
					// A null or empty reply counts as wrong credentials and clears only the
					// password field.
					if(result==null||"".equals(result)){					
						password.setText("");
						Toast.makeText(LoginActivity.this, "用户名或密码不正确，登录失败！", Toast.LENGTH_LONG).show();
					}else{
						
					
					try {
						JSONObject data=new JSONObject(result);	
						
						// getBoolean throws JSONException when "login" is missing or not a
						// boolean, which lands in the catch below.
						boolean login_flag=data.getBoolean("login");
						
						if(!login_flag){
							username.setText("");
							password.setText("");
							Toast.makeText(LoginActivity.this, "用户名或密码不正确，登录失败！", Toast.LENGTH_LONG).show();
						}else{
							HttpUtil.username=data.getString("username");
							int locLevel = data.getInt("locLevel");
							// A locLevel of 5 leaves CurrentData.shareLocationLevel as it was; any
							// other number, say 2, replaces it.
							if(locLevel!=5){
								CurrentData.shareLocationLevel = locLevel;
							}
							CurrentData.username=uString;
							CurrentData.password=pString;
							Toast.makeText(LoginActivity.this, "登录成功，欢迎 " +HttpUtil.username, Toast.LENGTH_LONG).show();								
							// Credentials are written only when the remember box is ticked;
							// unticking it does not remove values saved earlier, it only turns
							// ISCHECK off.
							if(remPw.isChecked()){
								SharedPreferences.Editor editor=sp.edit();
								editor.putString("USERNAME",uString);
								editor.putString("PASSWORD",pString);
								editor.commit();
							}
							Intent main=new Intent();
							main.setClass(LoginActivity.this, MainActivity.class);
							startActivity(main);
							// Finishing takes the login screen off the back stack, so pressing
							// back from MainActivity does not return here.
							LoginActivity.this.finish();
						}
							
						
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(LoginActivity.this, "登录失败，请重试。", Toast.LENGTH_LONG).show();
					}
					}
					
					
				}
								
				
			}
		});
		
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent reg=new Intent();
				reg.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(reg);				
			}
		});
		
		
		// Reading remPw.isChecked() gives the same value as the isChecked argument; each change is
		// committed at once, before any login attempt.
		remPw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(remPw.isChecked()){					
					sp.edit().putBoolean("ISCHECK", true).commit();				
				}else{					
					sp.edit().putBoolean("ISCHECK", false).commit();
					
				}
			}
		});
		
		
		
        autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(autoLogin.isChecked()){					
					sp.edit().putBoolean("AUTO_ISCHECK", true).commit();				
				}else{					
					sp.edit().putBoolean("AUTO_ISCHECK", false).commit();
					
				}
			}
		});
		
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_login, menu);
		return true;
	}

	
	/**
	 * Binds the views and opens the preferences; onCreate depends on this running before sp or any
	 * widget is touched.
	 */
	private void init(){
		username=(EditText) findViewById(R.id.usernamell);
		password=(EditText) findViewById(R.id.passwordll);
		login=(Button) findViewById(R.id.loginButtonll);		
		register=(Button) findViewById(R.id.registerButtonll);
		remPw=(CheckBox) findViewById(R.id.remPassCheckll);
		autoLogin=(CheckBox) findViewById(R.id.autoLoginCheckll);
		back=(Button) findViewById(R.id.backll);
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}
	

}
