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
import com.elberex.value.NoticaValue;

import java.util.List;

/**
 * Notification rows: image (the app icon when the notification has none), title, time and text.
 */
public class NoticaAdapter extends BaseAdapter {
	private Context context;
	private List<NoticaValue> list;

	public NoticaAdapter(Context context, List<NoticaValue> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.notica_item, parent, false);
		}
		NoticaValue notica = list.get(position);
		ImageView iv = (ImageView) convertView.findViewById(R.id.notica_iv);
		if (notica.getImage_url().length() > 0) {
			Glide.with(context).load(Uri.parse("https://cdn.app.example/%40" + notica.getImage_url() + "-thumb128")).placeholder(R.mipmap.icon).into(iv);
		} else {
			Glide.clear(iv);
			iv.setImageResource(R.mipmap.icon);
		}
		((TextView) convertView.findViewById(R.id.notica_title_tv)).setText(notica.getTitle());
		((TextView) convertView.findViewById(R.id.notica_time_tv)).setText(notica.getCreated_at());
		((TextView) convertView.findViewById(R.id.notica_content_tv)).setText(notica.getContent());
		return convertView;
	}
}
