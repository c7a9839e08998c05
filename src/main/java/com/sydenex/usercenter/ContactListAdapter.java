/*
 * Adapts a list of groups, each a list of ContactListItem, to an ExpandableListView. Group i shows
 * titles[i] from the contactListTitles array with its child count. Each child shows a head icon
 * chosen by sex and the user name. The data list is held by reference, so a caller that changes it
 * must then notify the adapter.
 */
package com.sydenex.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravadex.R;

import java.util.List;

/**
 * 车友名单：每组的标题取自contactListTitles并带上人数，每项显示头像和用户名
 */
public class ContactListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private List<List<ContactListItem>> data;
	private String[] titles;

	public ContactListAdapter(Context context, List<List<ContactListItem>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		// The array needs at least as many entries as there are groups, or getGroupView throws
		// ArrayIndexOutOfBoundsException.
		this.titles = context.getResources().getStringArray(R.array.contactListTitles);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group's list must be non-null.
		return data.get(groupPosition).size();
	}

	@Override
	public List<ContactListItem> getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public ContactListItem getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, which is why hasStableIds returns false; a child id is unique only
		// within its group.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * For example, a group with 3 members shows its title and "(3)".
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Recycled views are reused, and a layout is inflated only when none is offered.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_item_layout_dd, parent, false);
		}
		((TextView) convertView.findViewById(R.id.group_name)).setText(titles[groupPosition]);
		((TextView) convertView.findViewById(R.id.group_count)).setText("(" + getChildrenCount(groupPosition) + ")");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.child_item_layout_dd, parent, false);
		}
		// Calling equals on the literal "男" is null-safe; a null or any other sex shows the woman
		// head.
		ContactListItem item = getChild(groupPosition, childPosition);
		// 与其他页面一致：只有"男"显示男性头像
		((ImageView) convertView.findViewById(R.id.img))
				.setImageResource("男".equals(item.getSex()) ? R.drawable.man_head_dd : R.drawable.woman_head_dd);
		((TextView) convertView.findViewById(R.id.item_name)).setText(item.getUserName());
		return convertView;
	}

	// 子项须可选，OnChildClickListener才会收到点击
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
