/*
 * Shows the user's contacts as an expandable list, grouped as the server returns them. It also
 * lets the user look up any account in a drawer that slides up from the bottom, then add that
 * person to or remove them from tracking. initData fills mData before the adapter is built.
 * Tapping a child row fetches that user's details with a blocking post and shows them in a popup.
 * addToTrackList and removeFromTrackList change only group 0 of mData and then refresh mAdapter.
 * They are reached from both the popup and the drawer's search result, and freshDrawer resets the
 * drawer between searches.
 */
package com.sydenex.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.sydenex.userlocate.CurrentData;
import com.sydenex.userlocate.HttpUtil;
import com.sydenex.userlocate.UserInfo;
import com.google.gson.Gson;
import com.dravadex.R;
import com.dravadex.main.YltxApplication;
import com.dravadex.tools.MyLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends Activity implements
		ExpandableListView.OnChildClickListener,
		SlidingDrawer.OnDrawerOpenListener,
		SlidingDrawer.OnDrawerCloseListener {
	/**
	 * find sends the search in the drawer, user holds the account typed there, and set opens the
	 * settings screen.
	 */
	private Button back, set, find;
	/**
	 * The drawer's handle; its label switches between a "back" text and an "add" prompt as the
	 * drawer opens and closes.
	 */
	private TextView drawerHander;
	private EditText user;
	private ExpandableListView contactListView;
	/**
	 * Outer list is one entry per list group and inner lists are that group's contacts; the
	 * track-list methods add to or remove from index 0 and then notify mAdapter.
	 */
	private List<List<ContactListItem>> mData = null;
	private ContactListAdapter mAdapter;
	private SlidingDrawer addDrawer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Builds mData before the adapter below is created from it. It posts to the server on the
		// main thread, so the screen waits for the contact list to load.
		initData();
		setContentView(R.layout.user_center_dd);
		YltxApplication myApp = YltxApplication.getInstance();
		myApp.addActivity(this);// 保存acitvity信息

		back = (Button) findViewById(R.id.backdd);
		set = (Button) findViewById(R.id.setdd);
		addDrawer = (SlidingDrawer) findViewById(R.id.addContactDrawer);// 从屏幕底部向上拉出的Drawer
		drawerHander = (TextView) findViewById(R.id.addHandle);// 改变Drawer大小的控件
		find = (Button) findViewById(R.id.find);// 单击搜索的button
		user = (EditText) findViewById(R.id.editText1);// 输入要寻找的好友的账号

		contactListView = (ExpandableListView) findViewById(R.id.contactLists);// 显示好友列表
		contactListView
				.setGroupIndicator(getResources().getDrawable(R.drawable.expandlist_dd));
		mAdapter = new ContactListAdapter(this, mData);
		contactListView.setAdapter(mAdapter);
		contactListView
				.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		contactListView.setOnChildClickListener(this);

		set.setOnClickListener(new View.OnClickListener() { // 切换到设置页面

					@Override
					public void onClick(View arg0) {
						Intent settingPage = new Intent();
						settingPage.setClass(UserCenterActivity.this,
								UserSettingActivity.class);
						startActivity(settingPage);
						// Finishing here means leaving the settings screen does not return to this
						// activity.
						finish();
					}
				});

		addDrawer.setOnDrawerOpenListener(this);
		addDrawer.setOnDrawerCloseListener(this);// 为drawer添加开关监听，根据开关状态显示不同文字

		find.setOnClickListener(new View.OnClickListener() { // 搜素指定好友并显示操作的频幕

			@Override
			public void onClick(View v) {
				String uString = user.getText().toString();
				// Empty input is rejected with a toast before any request is made.
				if (uString == null || "".equals(uString)) {
					Toast.makeText(UserCenterActivity.this, "请输入您想查找的车友账号", Toast.LENGTH_LONG).show();
				} else if (uString.equals(CurrentData.username)) {
					Toast.makeText(UserCenterActivity.this, "这是您自己的账号，请输入您想要查找的车友账号", Toast.LENGTH_LONG).show();
				} else {
					Map<String, String> params = new HashMap<String, String>();
					params.put("user", uString);
					// A blocking post on the UI thread; the reply is expected to be the JSON form
					// of a UserInfo.
					String result = HttpUtil.sendPost("servlet/UserInfoServlet",
							params);
					Gson gson = new Gson();
					UserInfo ui = null;
					try {
						ui = gson.fromJson(result, UserInfo.class);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs even if Gson throws, so a failed parse reaches showSearchResult
						// with ui still null and shows the "not found" text.
						showSearchResult(ui);
					}
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() { // 返回上一页面
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View furPopView = inflater.inflate(R.layout.search_result_popup_dd,
				null);
		// The last argument makes the popup focusable, so it takes key input such as back.
		final PopupWindow furPop = new PopupWindow(furPopView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// Giving the popup a background is what lets a touch outside it or the back key dismiss it
		// on older Android versions.
		furPop.setBackgroundDrawable(new ColorDrawable());
		furPop.showAtLocation(furPopView, Gravity.CENTER_VERTICAL, 0, 0);// 弹出好友信息窗口

		Button cancel = (Button) furPopView.findViewById(R.id.srpReturndd);
		Button add = (Button) furPopView.findViewById(R.id.confirm_add_btn_dd);
		Button remove = (Button) furPopView
				.findViewById(R.id.confirm_remove_btn_dd);
		final TextView user = (TextView) furPopView.findViewById(R.id.nick);
		TextView phone = (TextView) furPopView.findViewById(R.id.phoneText);
		TextView email = (TextView) furPopView.findViewById(R.id.emailText);
		TextView location = (TextView) furPopView.findViewById(R.id.locText);
		TextView wx = (TextView) furPopView.findViewById(R.id.wxText);
		ImageView face = (ImageView) furPopView.findViewById(R.id.face);
		RadioButton man = (RadioButton) furPopView.findViewById(R.id.maleSetdd);
		RadioButton woman = (RadioButton) furPopView
				.findViewById(R.id.femaleSetdd);
		Map<String, String> params = new HashMap<String, String>();// 查询该选项的用户信息
		// groupPosition and childPosition index straight into mData, so mData must hold the same
		// structure the adapter is showing.
		params.put("user", mData.get(groupPosition).get(childPosition)
				.getUserName());
		String result = HttpUtil.sendPost("servlet/UserInfoServlet", params);
		Gson gson = new Gson();
		final UserInfo ui = gson.fromJson(result, UserInfo.class);
		// When no details come back, the popup that is already showing is closed again and the
		// click still counts as handled.
		if (ui == null) { // 无法连接服务器或查无此人
			furPop.dismiss();
			Toast.makeText(this, "获取车友信息失败，请稍候重试", Toast.LENGTH_LONG).show();
			return true;
		}
		// Any sex value other than the exact string "男", including null, falls to the second
		// branch.
		if ("男".equals(ui.getSex())) {
			face.setImageResource(R.drawable.man_head_dd);
			man.setChecked(true);
		} else {
			face.setImageResource(R.drawable.woman_head_dd);
			woman.setChecked(true);
		}
		user.setText(ui.getUserName());
		if (ui.getPhoneNum() == null || "".equals(ui.getPhoneNum()))
			phone.setText("未知");
		else
			phone.setText(ui.getPhoneNum());
		if (ui.getEmail() == null || "".equals(ui.getEmail()))
			email.setText("未知");
		else
			email.setText(ui.getEmail());
		if (ui.getWx() == null || "".equals(ui.getWx()))
			wx.setText("未知");
		else
			wx.setText(ui.getWx());
		if (ui.isTrackable()) {
			location.setText("可见");
		} else {
			location.setText("不可见");
		}
		// Only one of the two action buttons is ever visible, chosen by whether the server reports
		// this user as already added.
		if (ui.isAdded()) {// 如果已经加入追踪列表，限制添加操作
			add.setVisibility(View.GONE);
			remove.setVisibility(View.VISIBLE);
		} else {// 如果已经未加入追踪列表，限制取消操作
			remove.setVisibility(View.GONE);
			add.setVisibility(View.VISIBLE);
		}

		cancel.setOnClickListener(new View.OnClickListener() { // 返回

					@Override
					public void onClick(View v) {
						if (furPop != null && furPop.isShowing())
							furPop.dismiss();
					}
				});

		add.setOnClickListener(new View.OnClickListener() { // 添加好友到地图追踪

					@Override
					public void onClick(View v) {
						// When not logged in nothing is sent and the popup simply closes.
						if(HttpUtil.isLogined())
						addToTrackList(user.getText().toString(), ui.getSex());
						if (furPop != null && furPop.isShowing())
							furPop.dismiss();
					}
				});
		remove.setOnClickListener(new View.OnClickListener() { // 将好友从地图追踪中移除

					@Override
					public void onClick(View v) {
						if(HttpUtil.isLogined())
						removeFromTrackList(user.getText().toString(), ui.getSex());
						if (furPop != null && furPop.isShowing())
							furPop.dismiss();
					}
				});

		// Returning true marks the child click as handled.
		return true;
	}

	/**
	 * 初始化车友名单的数据
	 */
	private void initData() {
		// A fresh list is built on each call, so calling this again drops earlier groups.
		mData = new ArrayList<List<ContactListItem>>();
		// The current coordinates are sent as "la" and "lo" strings, for example a latitude of
		// 31.2 is sent as "31.2".
		String latitude = Double.toString(MyLocation.getMyLatitude());
		String longitude = Double.toString(MyLocation.getMyLongitude());

		Log.i("la", latitude);
		Map<String, String> params = new HashMap<String, String>();
		params.put("la", latitude);
		params.put("lo", longitude);
		String result = HttpUtil.sendPost("servlet/ContactListServlet", params);
		Log.i("result", "" + result);
		try {
			JSONObject ju = new JSONObject(result);
			JSONArray js = ju.getJSONArray("contacts");
			if (js != null) {
				// Each element of "contacts" is an array of objects with userName and sex; for
				// example [[{"userName":"a","sex":"男"}], null] gives mData = [[a], []], because a
				// null group still adds an empty list and keeps later group positions aligned.
				for (int i = 0; i < js.length(); i++) {
					if (!js.isNull(i)) {
						JSONArray client = js.getJSONArray(i);
						List<ContactListItem> cl = new ArrayList<ContactListItem>();
						for (int j = 0; j < client.length(); j++) {
							ContactListItem cli = new ContactListItem();
							// A missing userName or sex key throws JSONException, which abandons
							// the rest of the parse and jumps to the catch below.
							cli.setUserName(client.getJSONObject(j).getString(
									"userName"));
							cli.setSex(client.getJSONObject(j)
									.getString("sex"));
							cl.add(cli);
						}
						mData.add(cl);
					} else {
						mData.add(new ArrayList<ContactListItem>());
					}
				}
			} else {
				mData.add(new ArrayList<ContactListItem>());
				mData.add(new ArrayList<ContactListItem>());
				mData.add(new ArrayList<ContactListItem>());
			}
		} catch (Exception e) { // 也接住无法连接服务器时的null
			e.printStackTrace();
			// On any failure three empty groups are appended after whatever groups were already
			// added, so the adapter always has groups to show even when the server cannot be
			// reached.
			mData.add(new ArrayList<ContactListItem>());
			mData.add(new ArrayList<ContactListItem>());
			mData.add(new ArrayList<ContactListItem>());

		}

	}

	/**
	 * 将用户从追踪列表移除
	 * 
	 * @param tracked
	 */
	private void removeFromTrackList(String tracked, String sex) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tracked", tracked);
		String result = HttpUtil
				.sendPost("servlet/UndoTrackServlet", params);
		// A null reply from sendPost is treated as a failed request.
		if (result == null) {
			Toast.makeText(this, "操作失败", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			JSONObject ju = new JSONObject(result);
			// The reply must contain a boolean "flag"; if it is missing, getBoolean throws and the
			// failure toast is shown.
			boolean flag = ju.getBoolean("flag");
			if (flag) {
				ContactListItem newItem = new ContactListItem();
				newItem.setUserName(tracked);
				newItem.setSex(sex);
				// List.remove(Object) matches by equals, so the contact leaves group 0 only if
				// ContactListItem equality holds for a new item with the same name and sex.
				mData.get(0).remove(newItem);
				mAdapter.notifyDataSetChanged();
				Toast.makeText(this, "取消对其关注成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "操作失败", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "操作失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 将用户添加到追踪列表
	 * 
	 * @param tracked
	 */
	private void addToTrackList(String tracked, String sex) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tracked", tracked);
		// The sex is not sent to the server; it is only copied into the local list entry.
		String result = HttpUtil.sendPost("servlet/AddToTrackListServlet", params);
		if (result == null) {
			Toast.makeText(this, "添加失败", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			JSONObject ju = new JSONObject(result);
			boolean flag = ju.getBoolean("flag");
			if (flag) {
				ContactListItem newItem = new ContactListItem();
				newItem.setUserName(tracked);
				newItem.setSex(sex);
				// The new contact is appended to group 0 without checking for an existing entry
				// with the same name.
				mData.get(0).add(newItem);
				mAdapter.notifyDataSetChanged();
				Toast.makeText(this, "成功添加到您的关注列表", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "添加失败", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "添加失败", Toast.LENGTH_LONG).show();
		}
	}

	private void showSearchResult(UserInfo ui) {
		// Clears the input and hides every result view first, so only the current search's outcome
		// is visible.
		freshDrawer();

		if (ui == null) {
			TextView cantFind = (TextView) findViewById(R.id.cantFind);
			cantFind.setVisibility(View.VISIBLE);
		} else {
			// These views are looked up in the activity layout, inside the drawer, not in the
			// popup layout used by onChildClick.
			findViewById(R.id.userInfoLayout).setVisibility(View.VISIBLE);
			final Button add = (Button) findViewById(R.id.confirm_add_btn_dd);
			final Button remove = (Button) findViewById(R.id.confirm_remove_btn_dd);
			final TextView user = (TextView) findViewById(R.id.nick);
			TextView phone = (TextView) findViewById(R.id.phoneText);
			TextView email = (TextView) findViewById(R.id.emailText);
			TextView location = (TextView) findViewById(R.id.locText);
			TextView wx = (TextView) findViewById(R.id.wxText);
			ImageView face = (ImageView) findViewById(R.id.face);
			RadioButton man = (RadioButton) findViewById(R.id.maleSetdd);
			RadioButton woman = (RadioButton) findViewById(R.id.femaleSetdd);
			if ("男".equals(ui.getSex())) {
				face.setImageResource(R.drawable.man_head_dd);
				man.setChecked(true);
			} else {
				face.setImageResource(R.drawable.woman_head_dd);
				woman.setChecked(true);
			}
			user.setText(ui.getUserName());
			if (ui.getPhoneNum() == null || "".equals(ui.getPhoneNum()))
				phone.setText("未知");
			else
				phone.setText(ui.getPhoneNum());
			if (ui.getEmail() == null || "".equals(ui.getEmail()))
				email.setText("未知");
			else
				email.setText(ui.getEmail());
			if (ui.getWx() == null || "".equals(ui.getWx()))
				wx.setText("未知");
			else
				wx.setText(ui.getWx());
			if (ui.isTrackable()) {
				location.setText("可见");
			} else {
				location.setText("不可见");
			}
			if (ui.isAdded()) {// 如果已经加入追踪列表，限制添加操作
				add.setVisibility(View.GONE);
				remove.setVisibility(View.VISIBLE);
			} else {// 如果已经未加入追踪列表，限制取消操作
				remove.setVisibility(View.GONE);
				add.setVisibility(View.VISIBLE);
			}
			// A final copy lets the click listeners below read the found user's sex.
			final UserInfo found = ui;
			add.setOnClickListener(new View.OnClickListener() { // 添加好友到地图追踪

						@Override
						public void onClick(View v) {
							if (HttpUtil.isLogined())
								addToTrackList(user.getText().toString(),
										found.getSex());
							else
								Toast.makeText(UserCenterActivity.this,
										"您还没有登录，请先登录", Toast.LENGTH_LONG)
										.show();
							// After either outcome the drawer is reset, clearing the input and
							// hiding the result and both buttons.
							freshDrawer();
						}
					});
			remove.setOnClickListener(new View.OnClickListener() { // 将好友从地图追踪中移除

						@Override
						public void onClick(View v) {
							if (HttpUtil.isLogined())
								removeFromTrackList(user.getText().toString(),
										found.getSex());
							else
								Toast.makeText(UserCenterActivity.this,
										"您还没有登录，请先登录", Toast.LENGTH_LONG)
										.show();
							freshDrawer();
						}
					});
		}
	}

	/**
	 * Puts the drawer back to its empty search state: the input is cleared and the info panel, the
	 * "not found" text and both action buttons are hidden.
	 */
	private void freshDrawer() {
		TextView user = (TextView) findViewById(R.id.editText1);
		View infoView = (View) findViewById(R.id.userInfoLayout);
		TextView cantFind = (TextView) findViewById(R.id.cantFind);
		Button add = (Button) findViewById(R.id.confirm_add_btn_dd);
		Button remove = (Button) findViewById(R.id.confirm_remove_btn_dd);
		user.setText("");
		infoView.setVisibility(View.GONE);
		cantFind.setVisibility(View.GONE);
		add.setVisibility(View.GONE);
		remove.setVisibility(View.GONE);
	}

	@Override
	public void onDrawerOpened() {

		// Opening the drawer always starts from a blank search rather than showing the previous
		// result.
		freshDrawer();
		drawerHander.setText("返回");
	}

	@Override
	public void onDrawerClosed() {
		drawerHander.setText("添加车友到我的关注");
	}

}
