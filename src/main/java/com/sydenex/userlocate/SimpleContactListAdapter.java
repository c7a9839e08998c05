/*
 * A subclass with no behaviour of its own; rows are grouped as a list of lists and passed straight
 * to the parent.
 */
package com.sydenex.userlocate;

import android.content.Context;

import com.sydenex.usercenter.ContactListAdapter;
import com.sydenex.usercenter.ContactListItem;

import java.util.List;

/**
 * 首页选取车友用的名单，显示与用户中心的名单相同
 */
public class SimpleContactListAdapter extends ContactListAdapter {

	public SimpleContactListAdapter(Context context, List<List<ContactListItem>> data) {
		super(context, data);
	}
}
