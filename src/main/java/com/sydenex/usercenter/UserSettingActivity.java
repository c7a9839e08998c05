/*
 * Shows and edits the logged-in user's profile and privacy settings. onCreate fetches the profile
 * from SelfInfoServlet, fills the widgets, and wires click handlers that post changes, log out,
 * bind or unbind WeChat, and change the password. The three seek bars hold visibility levels
 * shifted from the stored values, so the confirm handler converts them back before posting.
 * onCreate, the wx handler and the confirm handler share wxAcc and wxBinded: unbinding only
 * changes local state until confirm sends the empty account. Logout and the location and password
 * changes write the shared CurrentData fields, which the next settings screen reads.
 */
package com.sydenex.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydenex.userlocate.CommonSeekBarChangeListener;
import com.sydenex.userlocate.CurrentData;
import com.sydenex.userlocate.HttpUtil;
import com.sydenex.userlocate.LocSeekBarChangeListener;
import com.google.gson.Gson;
import com.brareren.more.LoginActivity;
import com.brareren.more.ToMD5;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dravadex.R;
import com.dravadex.main.MainActivity;
import com.dravadex.main.YltxApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserSettingActivity extends Activity{
	private Button back;
	private Button confirm;
	private Button logout;
	private Button changePass;
	private TextView user;
	private SeekBar infoSet;
	private TextView infoSetDescription;
	private SeekBar locSet;
	private TextView locSetDescription;
	private SeekBar wxSet;
	private TextView wxSetDescription;
	private TextView wx;
	private EditText phone;
	private EditText email;
	private ImageView face;
	private RadioButton man;
	private RadioButton woman;
	// 微信
	private IWXAPI wxApi;
	private String wxAppId;
	// 标识是否绑定了微信
	boolean wxBinded = true;
	/**
	 * Account sent as wxAcc on confirm; it starts empty, is filled from the profile, and is reset
	 * to empty when the user taps a bound account.
	 */
	private String wxAcc="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setting_dd);
		// 用于退出应用
		YltxApplication yltx = YltxApplication.getInstance();
		yltx.addActivity(this);

		// 注册微信
		wxAppId = getResources().getString(R.string.wxAppIDll);
		// wxApi is used only by the wx click handler, to send the authorization request.
		wxApi = WXAPIFactory.createWXAPI(this, wxAppId, false);

		back = (Button) findViewById(R.id.setBackdd);
		confirm = (Button) findViewById(R.id.confirm_info_btn_dd);
		logout = (Button) findViewById(R.id.logout_btn_dd);
		changePass = (Button) findViewById(R.id.changePass_btn_dd);
		user = (TextView) findViewById(R.id.nick);
		infoSet = (SeekBar) findViewById(R.id.infoSeekBardd);
		infoSetDescription = (TextView) findViewById(R.id.infoSet);
		locSet = (SeekBar) findViewById(R.id.locSeekBardd);
		locSetDescription = (TextView) findViewById(R.id.locSetView);
		wxSet = (SeekBar) findViewById(R.id.wxSeekBardd);
		wxSetDescription = (TextView) findViewById(R.id.wxSetView);
		wx = (TextView) findViewById(R.id.wxTextdd);
		phone = (EditText) findViewById(R.id.phoneSetting);
		email = (EditText) findViewById(R.id.emailSetting);
		face = (ImageView) findViewById(R.id.face);
		
		man = (RadioButton) findViewById(R.id.maleSetdd);
		woman = (RadioButton) findViewById(R.id.femaleSetdd);

		// The profile is fetched with no parameters and parsed by Gson into SelfInfo. A null parse
		// closes the screen before any widget is filled or any listener is attached.
		String result = HttpUtil.sendPost("servlet/SelfInfoServlet", null);

		Gson gson = new Gson();
		SelfInfo info = gson.fromJson(result, SelfInfo.class);
		if (info == null) { // 无法连接服务器或未登录
			Toast.makeText(this, "获取个人信息失败，请稍候重试", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		user.setText(info.getUserName());
		// Any sex value other than exactly 男, including null, selects the female head image and
		// radio button.
		if ("男".equals(info.getSex())) {
			face.setImageResource(R.drawable.man_head_dd);
			man.setChecked(true);
		} else {
			face.setImageResource(R.drawable.woman_head_dd);
			woman.setChecked(true);
		}
		phone.setText(info.getPhoneNum());
		email.setText(info.getEmail());
		wxAcc = info.getWx();
		if (info.getWx() == null || "".equals(info.getWx())) {
			// 未绑定微信账号
			wxBinded = false;
			wx.setText("点击绑定微信账号");
		} else {
			wx.setText(info.getWx());
		}
		
		
		// shareLocationLevel uses 1 to 4 for visibility and 5 for not sharing. The % 5 turns 5
		// into slider position 0 and leaves 1 to 4 unchanged, so a level of 3 shows as position 3.
		locSet.setProgress(CurrentData.shareLocationLevel % 5); // 5即不共享，显示为0
		// Server info and WeChat levels run from 1 to 4, so subtracting one gives slider positions
		// 0 to 3; a server value of 2 becomes position 1.
		infoSet.setProgress(info.getInfoSet() - 1);
		wxSet.setProgress(info.getWxSet() - 1);

		// 根据key的值把描述设置为相应的文字正常用户不应该设置5
		switch (locSet.getProgress()) {
		// Position 0 means not sharing, so these labels are shifted by one compared with the info
		// and WeChat sliders below.
		case 0:
			locSetDescription.setText("不共享我的位置");
			break;
		case 1:
			locSetDescription.setText("所有人可见");
			break;
		case 2:
			locSetDescription.setText("我关注及关注我的人可见");
			break;
		case 3:
			locSetDescription.setText("仅我关注的人可见");
			break;
		case 4:
			locSetDescription.setText("所有人不可见");
			break;
		}
		switch (infoSet.getProgress()) {
		case 0:
			infoSetDescription.setText("所有人可见");
			break;
		case 1:
			infoSetDescription.setText("我关注及关注我的人可见");
			break;
		case 2:
			infoSetDescription.setText("仅我关注的人可见");
			break;
		case 3:
			infoSetDescription.setText("所有人不可见");
			break;
		}
		switch (wxSet.getProgress()) {
		case 0:
			wxSetDescription.setText("所有人可见");
			break;
		case 1:
			wxSetDescription.setText("我关注及关注我的人可见");
			break;
		case 2:
			wxSetDescription.setText("仅我关注的人可见");
			break;
		case 3:
			wxSetDescription.setText("所有人不可见");
			break;
		}
		
		// From here on the listeners keep the labels in step while the user drags; the switches
		// above only set the initial text.
		locSet.setOnSeekBarChangeListener(new LocSeekBarChangeListener(locSetDescription));
		infoSet.setOnSeekBarChangeListener(new CommonSeekBarChangeListener(infoSetDescription));
		wxSet.setOnSeekBarChangeListener(new CommonSeekBarChangeListener(wxSetDescription));

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns explicitly to UserCenterActivity rather than relying on the back stack;
				// onKeyDown does the same for the hardware back key.
				Intent centerPage = new Intent();
				centerPage.setClass(UserSettingActivity.this,
						com.sydenex.usercenter.UserCenterActivity.class);
				startActivity(centerPage);
				finish();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				// Sex defaults to 男 and becomes 女 only when the female radio button is checked.
				String sex = "男";
				if (woman.isChecked()) {
					sex = "女";
				}
				params.put("sex", sex);
				params.put("phoneNum", phone.getText().toString());
				params.put("email", email.getText().toString());
				// An empty wxAcc is sent after the user has tapped a bound account, which is how
				// the unbinding reaches the server.
				params.put("wxAcc", wxAcc);
				params.put("wxSet",
						Integer.toString((wxSet.getProgress() + 1)));
				params.put("infoSet",
						Integer.toString((infoSet.getProgress() + 1)));
				
				// Reverses the mapping done in onCreate: position 0 is sent and stored as 5 (not
				// sharing), and positions 1 to 4 pass through unchanged, so position 2 posts
				// locationSet=2. CurrentData is updated before the request, so the local level
				// changes even if the post then fails.
				int locLevel;
				if (locSet.getProgress() == 0) {
					locLevel = 5;
				} else {
					locLevel = locSet.getProgress();
				}
				CurrentData.shareLocationLevel = locLevel;
				params.put("locationSet", Integer.toString(locLevel));
				
				String result = HttpUtil.sendPost(
						"servlet/SelfInfoSetServlet", params);
				try {
					// A null, empty or non-JSON reply, or one without a boolean flag, throws here
					// and is reported as a failed update.
					JSONObject jsonObject = new JSONObject(result);
					boolean flag = jsonObject.getBoolean("flag");
					if (flag) {
						Toast.makeText(UserSettingActivity.this, "修改成功",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(UserSettingActivity.this, "修改失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) { // 也接住无法连接服务器时的null
					e.printStackTrace();
					Toast.makeText(UserSettingActivity.this, "修改失败",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String result = HttpUtil.sendPost("servlet/UserLogoutServlet",
						null);
				// Any non-empty reply counts as a successful logout; its content is not parsed.
				if (result == null || "".equals(result)) {
					Toast.makeText(UserSettingActivity.this, "退出登录失败。",
							Toast.LENGTH_LONG).show();
				} else {
					// Clears the session state shared with other screens and resets location
					// sharing to 5, so a later settings screen shows the slider at 0.
					HttpUtil.username = null;
					//修改当前数据
					CurrentData.username = null;
					CurrentData.password = null;
					CurrentData.start = true;
					CurrentData.shareLocationLevel = 5;
					//取消定位服务
					MainActivity.cancelShareLocation();
					Toast.makeText(UserSettingActivity.this, "退出登录成功",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setClass(UserSettingActivity.this,
							LoginActivity.class);
					startActivity(intent);
					// 销毁该activity
					finish();
				}
			}
		});
		// 已绑定时点击取消绑定，未绑定时发起微信授权
		wx.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Unbinding only clears the local account and label; nothing is sent until confirm
				// posts the empty wxAcc.
				if (wxBinded) {
					Toast.makeText(UserSettingActivity.this,
							"确认修改后将取消与微信账号的绑定！", Toast.LENGTH_LONG).show();
					wx.setText("点击绑定微信账号");
					wxAcc = "";
					wxBinded = false;
				} else {
					// Starts WeChat authorization with the current username as the state value,
					// then closes this screen as soon as the request is handed to wxApi.
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "post_timeline";
					req.state = HttpUtil.getUsername();
					wxApi.sendReq(req);

					finish();
				}

			}
		});
		changePass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater) UserSettingActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				View cpPopView = inflater.inflate(R.layout.change_pass_popup_dd,
						null);
				// The last argument makes the popup focusable, so its EditText fields can take
				// keyboard input.
				final PopupWindow cpPop = new PopupWindow(cpPopView,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				// A background is set so that the focusable popup can be dismissed by touching
				// outside it or pressing back.
				cpPop.setBackgroundDrawable(new ColorDrawable());
				cpPop.showAtLocation(cpPopView, Gravity.CENTER_VERTICAL, 0, 0);
				// 找到相关控件
				Button cancel = (Button) cpPopView.findViewById(R.id.cancelBtn);
				Button confirm = (Button) cpPopView
						.findViewById(R.id.confirmBtn);
				final EditText oldPas = (EditText) cpPopView
						.findViewById(R.id.oldPass);
				final EditText newPas = (EditText) cpPopView
						.findViewById(R.id.newPass);
				final EditText repNewPas = (EditText) cpPopView
						.findViewById(R.id.repNewPass);
				cancel.setOnClickListener(new OnClickListener() {
					// 取消按钮，关闭密码弹框
					public void onClick(View v) {
						if (null != cpPop && cpPop.isShowing()) {
							cpPop.dismiss();
						}
					}
				});
				
				confirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String oldPass = oldPas.getText().toString();
						String newPass = newPas.getText().toString();
						String repNewPass = repNewPas.getText().toString();
						// 判断旧密码是否输入正确
						if (oldPass == null || "".equals(oldPass)
								|| !oldPass.equals(CurrentData.password)) {
							// The old password is checked against CurrentData.password held in
							// memory, not against the server. On a mismatch only the old-password
							// field is cleared.
							Toast.makeText(UserSettingActivity.this,
									"旧密码输入错误，请重试", Toast.LENGTH_SHORT)
									.show();
							oldPas.setText("");
						} else if (newPass == null || "".equals(newPass)
								|| repNewPass == null
								|| "".equals(repNewPass)) {
							Toast.makeText(UserSettingActivity.this,
									"新密码未按要求输入，请重试", Toast.LENGTH_SHORT)
									.show();
						} else if (!newPass.equals(repNewPass)) {
							Toast.makeText(UserSettingActivity.this,
									"两次输入的新密码不相同，请重试",
									Toast.LENGTH_SHORT).show();
						} else if (newPass.equals(repNewPass)) {
							// 满足条件，发送http请求
							Map<String, String> params = new HashMap<String, String>();
							// Only the new password is sent, hashed by ToMD5.
							params.put("newPass", ToMD5.md5(newPass));
							String result = HttpUtil.sendPost(
									"servlet/ChangePasswordServlet", params);
							// flag stays false if the reply is null or malformed, so a network
							// failure falls through to the failure toast.
							boolean flag = false;
							try {
								JSONObject jsonObject = new JSONObject(result);
								flag = jsonObject.getBoolean("flag");
							} catch (Exception e) { // 也接住无法连接服务器时的null
								e.printStackTrace();
							}
							if (flag) {
								CurrentData.password = newPass;
								// The saved password in the userInfo preferences is updated only
								// when ISCHECK is true, keeping it in step with
								// CurrentData.password.
								SharedPreferences sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
								if (sp.getBoolean("ISCHECK", false)) {
									sp.edit().putString("PASSWORD", newPass).commit();
								}
								Toast.makeText(UserSettingActivity.this, "修改密码成功",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(UserSettingActivity.this, "修改密码失败",
										Toast.LENGTH_LONG).show();
							}
							// 弹框关闭
							if (null != cpPop && cpPop.isShowing()) {
								// The popup closes after a request whether it succeeded or not.
								// The validation errors above leave it open for another try.
								cpPop.dismiss();
							}
							
						}
					}
				});

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back press (repeat count 0): it sends the user to
		// UserCenterActivity and consumes the key. Other keys and repeats go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent centerPage = new Intent();
			centerPage.setClass(UserSettingActivity.this,
					com.sydenex.usercenter.UserCenterActivity.class);
			startActivity(centerPage);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
