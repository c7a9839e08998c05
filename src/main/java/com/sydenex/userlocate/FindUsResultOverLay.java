/*
 * Map overlay that draws one marker per OverlayItem. Tapping a marker fetches that user's profile
 * from the server, using the item's title as the key, and shows it in a popup. setData, clearData
 * and add replace, reset or extend the backing list, and each then calls populate so the base
 * overlay rebuilds its markers through size and createItem. The popup's follow and unfollow
 * buttons post the displayed user name through HttpUtil and report the outcome with a Toast. Both
 * buttons require HttpUtil to hold a username.
 */
package com.sydenex.userlocate;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.google.gson.Gson;
import com.dravadex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindUsResultOverLay extends ItemizedOverlay<OverlayItem>{
	/**
	 * Backing list read by createItem and size. setData stores the caller's list object itself, so
	 * the overlay and the caller share one list.
	 */
	private List<OverlayItem> data;
	private Context context;
	
	public FindUsResultOverLay(Drawable defaultMarker,Context ctx){
		super(defaultMarker);
		context = ctx;
		data = new ArrayList<OverlayItem>();
	}
	
	/**
	 * 用提供的List覆盖当前要显示的Marker列表
	 * @param userLocs
	 */
	public void setData(List<OverlayItem> userLocs){
		data = userLocs;
		// populate must follow every change so the base overlay re-reads size and createItem.
		// Without it, the drawn markers would not reflect data.
		populate();
	}
	
	/**
	 * 清除当前要显示的绘图数据
	 */
	public void clearData(){
		// Uses a new list instead of clear(), so a list passed in through setData is left
		// untouched.
		data = new ArrayList<OverlayItem>();
		populate();
	}
	
	/**
	 * 为当前要显示的绘图列表添加一项Marker
	 * @param userLoc
	 */
	public void add(OverlayItem userLoc){
		// Changes the current list in place, which after setData is the caller's own list.
		data.add(userLoc);
		populate();
	}
	

	@Override
	protected OverlayItem createItem(int arg0) {
		// The index runs from 0 to size()-1. The base class asks for each item after populate.
		return data.get(arg0);
	}

	@Override
	public int size() {
		return data.size();
	}
	@Override
	protected boolean onTap(int index) {
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View furPopView = mLayoutInflater.inflate(R.layout.search_result_popup_dd, null);
		final PopupWindow furPop = new PopupWindow(furPopView,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		furPop.setBackgroundDrawable(new ColorDrawable());
		// The popup is shown before the profile request, so it stays unfilled until the reply
		// arrives or the failure path dismisses it.
		furPop.showAtLocation(furPopView, Gravity.CENTER_VERTICAL, 0, 0);
		Button cancel = (Button)furPopView.findViewById(R.id.srpReturndd);
		Button add = (Button)furPopView.findViewById(R.id.confirm_add_btn_dd);
		Button remove = (Button)furPopView.findViewById(R.id.confirm_remove_btn_dd);
		final TextView user = (TextView)furPopView.findViewById(R.id.nick);
		TextView phone = (TextView)furPopView.findViewById(R.id.phoneText);
		TextView email = (TextView)furPopView.findViewById(R.id.emailText);
		TextView location = (TextView)furPopView.findViewById(R.id.locText);
		TextView wx = (TextView)furPopView.findViewById(R.id.wxText);
		ImageView face = (ImageView)furPopView.findViewById(R.id.face);
		RadioButton man = (RadioButton)furPopView.findViewById(R.id.maleSetdd);
		RadioButton woman = (RadioButton)furPopView.findViewById(R.id.femaleSetdd);
		Map<String,String> params = new HashMap<String,String>();
		// The marker's title is sent as the user name to look up.
		params.put("user", data.get(index).getTitle());
		// Runs synchronously. A null reply, from a network error or a non-200 status, makes Gson
		// return null and takes the failure branch below.
		String jsonString = HttpUtil.sendPost("servlet/UserInfoServlet",params);
		Gson gson = new Gson();
		final UserInfo ui = gson.fromJson(jsonString, UserInfo.class);
		if (ui == null) { // 无法连接服务器或查无此人
			furPop.dismiss();
			Toast.makeText(context, "获取车友信息失败，请稍候重试", Toast.LENGTH_LONG).show();
			// Returns true so the tap counts as handled even when the lookup fails.
			return true;
		}
		user.setText(ui.getUserName());
		// Any other sex value, including null, selects the second head image and radio button.
		if ("男".equals(ui.getSex())) {
			face.setImageResource(R.drawable.man_head_dd);
			man.setChecked(true);
		}else {
			face.setImageResource(R.drawable.woman_head_dd);
			woman.setChecked(true);
		}	
		// A null or empty contact field shows a placeholder instead of a blank.
		if (ui.getPhoneNum()==null||"".equals(ui.getPhoneNum())) {
			phone.setText("未知");
		}else {
			phone.setText(ui.getPhoneNum());
		}
		if (ui.getEmail()==null||"".equals(ui.getEmail())) {
			email.setText("未知");
		}else {
			email.setText(ui.getEmail());
		}
		if (ui.getWx()==null||"".equals(ui.getWx())) {
			wx.setText("未知");
		}else {
			wx.setText(ui.getWx());
		}
		if (ui.isTrackable()) {
			location.setText("可见");
		}else {
			location.setText("不可见");
		}
		// Exactly one of add and remove is visible, chosen by whether the server reports this user
		// as already added.
		if (ui.isAdded()) {
			add.setVisibility(View.GONE);
			remove.setVisibility(View.VISIBLE);
		}else {
			remove.setVisibility(View.GONE);
			add.setVisibility(View.VISIBLE);
		}
		cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (furPop != null && furPop.isShowing()) {
					furPop.dismiss();
				}
			}
		});
		add.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (HttpUtil.isLogined()) {
					// Sends the name shown in the popup, which came from the server reply rather
					// than from the marker title.
					addToTrackList(user.getText().toString());
				} else {
					Toast.makeText(context, "您还没有登录，请先登录", Toast.LENGTH_LONG)
							.show();
				}
				// The popup closes whether or not the user was logged in or the request succeeded.
				if (furPop != null && furPop.isShowing()) {
					furPop.dismiss();
				}
			}
		});
		remove.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (HttpUtil.isLogined()) {
					removeFromTrackList(user.getText().toString());
				} else {
					Toast.makeText(context, "您还没有登录，请先登录", Toast.LENGTH_LONG)
							.show();
				}
				if (furPop != null && furPop.isShowing()) {
					furPop.dismiss();
				}
			}
		});
		return true;
	}
	
	/**
	 * Success requires a 200 reply whose JSON has a true "flag". A null reply, a false flag, an
	 * unparsable body or a missing flag all show the same failure Toast, because getBoolean throws
	 * JSONException when the key is absent.
	 */
	private void removeFromTrackList(String tracked) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tracked", tracked);
		String result = HttpUtil.sendPost("servlet/UndoTrackServlet", params);
		if (result == null) {
			Toast.makeText(context, "操作失败", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			JSONObject obj = new JSONObject(result);
			boolean flag = obj.getBoolean("flag");
			if (flag) {
				Toast.makeText(context, "取消对其关注成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "操作失败", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, "操作失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Follows the same request and response rules as removeFromTrackList, but uses the add
	 * endpoint and its own messages.
	 */
	private void addToTrackList(String tracked) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tracked", tracked);
		String result = HttpUtil.sendPost("servlet/AddToTrackListServlet", params);
		if (result == null) {
			Toast.makeText(context, "添加失败", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			JSONObject obj = new JSONObject(result);
			boolean flag = obj.getBoolean("flag");
			if (flag) {
				Toast.makeText(context, "成功添加到您的关注列表", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "添加失败", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, "添加失败", Toast.LENGTH_LONG).show();
		}
	}
}
