package com.elberex.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Help topics in groups: children.get(i) holds the questions of groups.get(i). A group whose index
 * has an entry in colors gets that text colour.
 */
public class BorrowingExpandablelistAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> groups;
	private List<List<String>> children;
	private List<Integer> colors;

	public BorrowingExpandablelistAdapter(Context context, List<String> groups, List<List<String>> children, List<Integer> colors) {
		this.context = context;
		this.groups = groups;
		this.children = children;
		this.colors = colors;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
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

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
			convertView.setTag(((TextView) convertView.findViewById(android.R.id.text1)).getTextColors());
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setText(groups.get(groupPosition));
		if (groupPosition < colors.size()) {
			tv.setTextColor(colors.get(groupPosition));
		} else {
			tv.setTextColor((ColorStateList) convertView.getTag());
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(children.get(groupPosition).get(childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
