package com.elberex.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.assist.R;
import com.elberex.bean.HotCircleBean;

import java.util.List;

/**
 * The circles the user follows: one row per circle with its image and name.
 */
public class MyTopicAdapter extends BaseAdapter {
	private Context context;
	private List<HotCircleBean> list;

	public MyTopicAdapter(Context context, List<HotCircleBean> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.my_topic_item, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.mytopic_iv);
		TextView tv = (TextView) convertView.findViewById(R.id.mytopic_name_tv);
		Glide.with(context).load(Uri.parse("https://cdn.app-media.example/%40" + list.get(position).getImage_url() + "-center128")).into(iv);
		tv.setText(list.get(position).getName());
		return convertView;
	}
}
