/*
 * Draws the empty-state row for a list: an optional image and a message chosen by a type string.
 * Each of the notlist entries yields one identical row, because getView reads nothing from the
 * MessageBean at its position. The type and the image resource are fixed when the adapter is
 * constructed.
 */
package com.elberex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberex.assist.R;
import com.elberex.value.MessageBean;

import java.util.List;

public class NotMessageAdapter extends BaseAdapter{
	
	private List<MessageBean> notlist;
	private LayoutInflater inflater;
	private String type;
	/**
	 * rid is a drawable resource id. A value of 0 keeps the image already set in the layout.
	 */
	private int rid;

	public NotMessageAdapter(List<MessageBean> notlist, LayoutInflater inflaterl,String type,int rid) {
		super();
		this.notlist=notlist;
		this.inflater=inflaterl;
		this.type=type;
		this.rid=rid;
	}

	@Override
	public int getCount() {
		return notlist.size();
	}

	@Override
	public Object getItem(int position) {
		return notlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.notmessage_list_item, null);
			holder.setItem_photo_img((ImageView) convertView.findViewById(R.id.notmessage_list_img));
			holder.setItem_message_text((TextView) convertView.findViewById(R.id.notmessage_list_text));
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// A type that matches none of these strings leaves the TextView with the text from the
		// layout, or with the text a recycled row already held.
		if (type.equals("message")) {
			holder.getItem_message_text().setText(R.string.notmessage);
		}else if (type.equals("activity")) {
			holder.getItem_message_text().setText(R.string.no_activity);
		}else if (type.equals("balance")) {
			holder.getItem_message_text().setText(R.string.no_balance);
		}else if (type.equals("coupon")) {
			holder.getItem_message_text().setText(R.string.no_coupon);
		}else if (type.equals("task")) {
			holder.getItem_message_text().setText(R.string.no_task);
		}else if (type.equals("topic")) {
			holder.getItem_message_text().setText(R.string.no_topic);
		}else if (type.equals("comments")) {
			holder.getItem_message_text().setText(R.string.no_comments);
		}else if (type.equals("borrow")) {
			// "borrow" is the only case that sets a literal string rather than a string resource.
			holder.getItem_message_text().setText("暂时没有借款");
		}else if (type.equals("mytopic")){
            holder.getItem_message_text().setText(R.string.mytopic_nottopic);
        }
		if (rid!=0) {
			holder.getItem_photo_img().setImageResource(rid);
		}
		return convertView;
	}
	
	class ViewHolder{
		private ImageView item_photo_img;
		private TextView item_message_text;
		public ImageView getItem_photo_img() {
			return item_photo_img;
		}
		public void setItem_photo_img(ImageView item_photo_img) {
			this.item_photo_img = item_photo_img;
		}
		public TextView getItem_message_text() {
			return item_message_text;
		}
		public void setItem_message_text(TextView item_message_text) {
			this.item_message_text = item_message_text;
		}
	}
}
