/*
 * Collects a new account's username, password with confirmation, optional email and phone, and
 * sex, then validates them in a fixed order and posts them, with an MD5-digested password, to
 * servlet/UserRegisterServlet. A JSON reply with "reg" true is treated as a completed sign-in. It
 * sets HttpUtil.username and the static CurrentData fields, and writes the credentials and both
 * remember flags into the "userInfo" preferences that LoginActivity reads. It then opens
 * MainActivity and finishes. The sex radio group keeps sexValue current, while the cancel button
 * and failed replies reset the text fields through clearInputs().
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
import android.widget.EditText;
import android.widget.RadioGroup;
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

public class RegisterActivity extends Activity {

	
	private EditText username;
	private EditText password;
	private RadioGroup sex;
	private Button register;
	private Button cancel;

	/**
	 * Sex value sent to the server; init() sets it to the regMalell value and the radio group
	 * listener switches it.
	 */
	private String sexValue;
	private EditText email;
	private EditText phoneNum;
	private EditText confirmPass;
	private Button back;
	/**
	 * The same "userInfo" preferences file that LoginActivity reads to prefill its fields.
	 */
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_ll);
		YltxApplication yltx=YltxApplication.getInstance();
		yltx.addActivity(this);
		init();
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		confirmPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        	  
	        public void onFocusChange(View v, boolean hasFocus) {   
	        }
            
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearInputs();
				
			}
		});
		
		// Any checked id other than regMalell yields the second value, so any other button in the
		// group maps to that value.
		sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.regMalell){
					sexValue="男";
				}else{
					sexValue="女";
				}
			}
		});
		
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String uString=username.getText().toString();
				String pString=password.getText().toString();
				String eString=email.getText().toString();
				String nString=phoneNum.getText().toString();
				String cString=confirmPass.getText().toString();
				
				// Checks run in this order and stop at the first failure, clearing only the fields
				// involved; for example, a bad password clears both password boxes so the pair
				// stays in step.
				if(!Validation.isUserName(uString)){
					Toast.makeText(RegisterActivity.this, "用户名格式错误，请重试。", Toast.LENGTH_SHORT).show();
					username.setText("");
				}else if(!Validation.isPassword(pString)){
					Toast.makeText(RegisterActivity.this, "密码格式错误，请重试。", Toast.LENGTH_SHORT).show();
					password.setText("");
					confirmPass.setText("");
				}else if(!pString.equals(cString)){
					Toast.makeText(RegisterActivity.this, "两次输入密码不相同，请重试。", Toast.LENGTH_SHORT).show();
					password.setText("");
					confirmPass.setText("");
				}else if((eString!=null)&&(!"".equals(eString))&&(!Validation.isEmail(eString))){
					Toast.makeText(RegisterActivity.this, "邮箱地址格式错误，请重试。", Toast.LENGTH_SHORT).show();
					email.setText("");
				}else if((nString!=null)&&(!"".equals(nString))&&(!Validation.isMobile(nString))){
					Toast.makeText(RegisterActivity.this, "手机号码格式错误，请重试。", Toast.LENGTH_SHORT).show();
					phoneNum.setText("");
				}else{
					String url="servlet/UserRegisterServlet";
					Map<String,String> params=new HashMap<String,String>();
					params.put("username",uString);
					params.put("password",ToMD5.md5(pString));
					params.put("email",eString);
					params.put("phoneNum",nString);
					params.put("sex",sexValue);
					String result=HttpUtil.sendPost(url,params);
					// A null or empty reply is reported the same way as a taken username and
					// resets all text fields.
					if((result==null)||(result.equals(""))){
						Toast.makeText(RegisterActivity.this, "用户名已存在，注册失败。", Toast.LENGTH_LONG).show();
						clearInputs();
					}else{
						try {
							JSONObject data=new JSONObject(result);
							boolean reg=data.getBoolean("reg");
							// The return skips the navigation below, leaving the user on this
							// screen.
							if(reg==false){
								Toast.makeText(RegisterActivity.this, "用户名已存在，注册失败。", Toast.LENGTH_LONG).show();
								clearInputs();
								return;
							}
							
							Toast.makeText(RegisterActivity.this, "注册成功。", Toast.LENGTH_LONG).show();
							HttpUtil.username=data.getString("username");
							Toast.makeText(RegisterActivity.this, "注册并成功登录,欢迎 " +HttpUtil.username, Toast.LENGTH_LONG).show();
							// As in LoginActivity, a locLevel of 5 keeps the current
							// CurrentData.shareLocationLevel, and other values overwrite it.
							int locLevel = data.getInt("locLevel");
							if(locLevel!=5){
								CurrentData.shareLocationLevel = locLevel;
							}
							CurrentData.username=uString;
							CurrentData.password=pString;
							// Setting ISCHECK and AUTO_ISCHECK to true means the next
							// LoginActivity start ticks both boxes and prefills the saved username
							// and password.
							SharedPreferences.Editor editor=sp.edit();
							editor.putBoolean("ISCHECK", true);
							editor.putBoolean("AUTO_ISCHECK", true);
							editor.putString("USERNAME",uString);
							editor.putString("PASSWORD",pString);
							editor.commit();
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(RegisterActivity.this, "注册失败，请重试。", Toast.LENGTH_LONG).show();
							return;
						}
						
						// Reached only on success, since every failure above either returns or
						// sits in another branch of the if chain.
						Intent main=new Intent();
						main.setClass(RegisterActivity.this, MainActivity.class);
						startActivity(main);	
						RegisterActivity.this.finish();
					}
				}
				
				
				
			}
		});
		
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.registerll, menu);
		return true;
	}

	
	/**
	 * Must run before the listeners are attached; it also sets the default sexValue, so an
	 * untouched radio group still sends a value.
	 */
	private void init(){
		username=(EditText) findViewById(R.id.regUsernamell);
		password=(EditText) findViewById(R.id.regPasswordll);
		sex=(RadioGroup) findViewById(R.id.regSexll);
		register=(Button) findViewById(R.id.regregistll);
		cancel=(Button) findViewById(R.id.regcancelll);
		email=(EditText) findViewById(R.id.regEmailll);
		phoneNum=(EditText) findViewById(R.id.regPhonell);
		confirmPass=(EditText) findViewById(R.id.confirmPassll);		
		back=(Button) findViewById(R.id.backll);
		sexValue="男";
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}
	
	/**
	 * Clears every text field but leaves the radio group and sexValue as they were.
	 */
	private void clearInputs(){
		username.setText("");
		password.setText("");
		confirmPass.setText("");
		email.setText("");
		phoneNum.setText("");
	}
}
