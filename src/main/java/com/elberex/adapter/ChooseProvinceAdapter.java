package com.elberex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elberex.assist.R;

import java.util.List;

/**
 * One row per name (province, city, district or school); the row set with setPosition is
 * highlighted. The caller's list is kept, so it shows the list's current content.
 */
public class ChooseProvinceAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	private int position = -1;

	public ChooseProvinceAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_place_item, parent, false);
		}
		TextView tv = (TextView) convertView;
		tv.setText(list.get(position));
		tv.setBackgroundColor(context.getResources().getColor(position == this.position ? R.color.lightgray2 : R.color.white));
		return convertView;
	}
}
