/*
 * Binds a list of MessageBean rows to list items and opens a profile page when a row's avatar is
 * tapped. getView inflates each row layout once, keeps its child views in a ViewHolder stored as
 * the view's tag, and then calls updateMessage to fill them from the bean at that position. The
 * avatar click goes to photoClick, which picks the other party's id and starts WebViewActivity on
 * a local asset page. The caller's list is stored by reference and read on each getCount, bind and
 * click.
 */
package com.elberex.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elberex.assist.MessageActivity;
import com.elberex.assist.R;
import com.elberex.assist.WebViewActivity;
import com.elberex.view.CircleTransform;
import com.elberex.utility.SharedData;

import io.jchat.android.entity.MessageBean;

import java.util.List;

public class MessageAdapter extends BaseAdapter{
	/**
	 * The caller's list itself, not a copy; rows and clicks read it by position at the moment they
	 * run.
	 */
	private List<MessageBean> list;
	private boolean falg;
	private LayoutInflater inflater;
	/**
	 * Used both as the Picasso context and to start WebViewActivity.
	 */
	private MessageActivity context;
	public MessageAdapter(List<MessageBean> list,boolean falg,LayoutInflater inflater,MessageActivity context){
		this.list=list;
		this.falg=falg;
		this.inflater=inflater;
		this.context=context;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its holder in the view tag, so the view lookups happen only when a
		// new row is inflated.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.message_list_item3, null);
			holder.setItem_photo_img((ImageView)convertView.findViewById(R.id.item_photo_img));
			holder.setItem_name_text((TextView)convertView.findViewById(R.id.item_name_text));
			holder.setItem_message_text((TextView)convertView.findViewById(R.id.item_message_text));
			holder.setItem_day_text((TextView)convertView.findViewById(R.id.item_day_text));
			holder.item_sex_img=(ImageView)convertView.findViewById(R.id.item_sex_img);
			// The item_num_text view goes into the news2 slot; updateMessage uses it as the
			// unread-count badge.
			holder.setItem_news2_text((TextView)convertView.findViewById(R.id.item_num_text));
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		// Recycled rows still show the previous bean's values, which is why updateMessage sets
		// both text and visibility on every branch.
		updateMessage(list, position,holder, falg);
		// A fresh listener is attached on every bind, replacing the one left on a recycled row, so
		// each tap uses this row's position.
		holder.getItem_photo_img().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The bean is looked up when the tap happens, so it reflects the list as it is
				// then.
				photoClick(list.get(position).getOwner_id(),list.get(position).getEmployee_id());
			}
		});
		return convertView;
	}

	/**
	 * getView fills only the photo, name, message, day, sex and news2 views of this holder.
	 */
	class ViewHolder{
		
		private TextView item2_distance;
		private LinearLayout item2_top_llayout;
		private RelativeLayout item2_top_rlayout;
		private TextView nickname;
		private ImageView item_sex_img;
		public RelativeLayout getItem2_top_rlayout() {
			return item2_top_rlayout;
		}

		public void setItem2_top_rlayout(RelativeLayout item2_top_rlayout) {
			this.item2_top_rlayout = item2_top_rlayout;
		}

		public LinearLayout getItem2_top_llayout() {
			return item2_top_llayout;
		}

		public void setItem2_top_llayout(LinearLayout item2_top_llayout) {
			this.item2_top_llayout = item2_top_llayout;
		}

		public TextView getNickname() {
			return nickname;
		}

		public void setNickname(TextView nickname) {
			this.nickname = nickname;
		}
		public TextView getItem2_distance() {
			return item2_distance;
		}

		public void setItem2_distance(TextView item2_distance) {
			this.item2_distance = item2_distance;
		}
		private TextView item_news2_text;
		private LinearLayout starLayout;
		private TextView tasknums;
		
		public TextView getItem_news2_text() {
			return item_news2_text;
		}

		public void setItem_news2_text(TextView item_news2_text) {
			this.item_news2_text = item_news2_text;
		}

		public LinearLayout getStarLayout() {
			return starLayout;
		}
  
		public void setStarLayout(LinearLayout starLayout) {
			this.starLayout = starLayout;
		}

		public TextView getTasknums() {
			return tasknums;
		}

		public void setTasknums(TextView tasknums) {
			this.tasknums = tasknums;
		}

		private ImageView item_photo_img;
		private TextView item_name_text;
		private TextView item_message_text;
		private TextView item_news_text;
		private TextView item_day_text;
		public ImageView getItem_photo_img() {
			return item_photo_img;
		}
		public void setItem_photo_img(ImageView item_photo_img) {
			this.item_photo_img = item_photo_img;
		}
		public TextView getItem_name_text() {
			return item_name_text;
		}
		public void setItem_name_text(TextView item_name_text) {
			this.item_name_text = item_name_text;
		}
		public TextView getItem_message_text() {
			return item_message_text;
		}
		public void setItem_message_text(TextView item_message_text) {
			this.item_message_text = item_message_text;
		}
		public TextView getItem_news_text() {
			return item_news_text;
		}
		public void setItem_news_text(TextView item_news_text) {
			this.item_news_text = item_news_text;
		}
		public TextView getItem_day_text() {
			return item_day_text;
		}
		public void setItem_day_text(TextView item_day_text) {
			this.item_day_text = item_day_text;
		}
	}

	/**
	 * If either id is null, nothing is opened.
	 */
	private void photoClick(String owner_id,String employee_id ){
		if(owner_id==null||employee_id==null){
			return;
		}
		String url="userInfo.html?view_id=";
		String uid=SharedData.getInstance().getString("user_id");
		// The page shows whichever party is not the stored user: with user_id "7", owner "7" and
		// employee "12", the url becomes userInfo.html?view_id=12; with owner "5", it becomes
		// view_id=5.
		if(uid.equals(owner_id)){//是我
			url+=employee_id;
		}else {
			url+=owner_id;
		}
		Intent intent = new Intent(context,
				WebViewActivity.class);
		intent.putExtra("title", "个人资料");
		intent.putExtra("url", "file:///android_asset/www/" + url);
		context.startActivity(intent);
	}
	/**
	 * 用消息数据填充列表项
	 */
	private void updateMessage(List<MessageBean> list,int position,
			ViewHolder holder, boolean falg) {
		
		// A null day hides the date view, so no stale date from a recycled row stays visible.
		if(list.get(position).getDay()!=null){
			holder.getItem_day_text().setVisibility(View.VISIBLE);
			holder.getItem_day_text().setText(list.get(position).getDay());//日期或者星期
		}else {
			holder.getItem_day_text().setVisibility(View.GONE);
		}
		holder.getItem_name_text().setText(list.get(position).getName());
		if(list.get(position).getContent()!=null){
			holder.getItem_message_text().setVisibility(View.VISIBLE);
			// Only text longer than 10 characters is cut: 15 characters show the first 10 followed
			// by "......", while exactly 10 are shown whole.
			if(list.get(position).getContent().length()>10){
				holder.getItem_message_text().setText(list.get(position).getContent().substring(0, 10)+"......");
			}else {
				holder.getItem_message_text().setText(list.get(position).getContent());
			}
		}else {
			holder.getItem_message_text().setVisibility(View.GONE);
		}
		// The avatar id is built into a thumbnail URL; the placeholder shows until the load
		// finishes, and the image passes through CircleTransform.
		Picasso.with(context)
				.load(Uri.parse("http://avatars.example/%40" + list.get(position).getAvatar()+ "-thumb128"))
				.placeholder(R.drawable.uesr_placeholder)
				.transform(new CircleTransform()).into(holder.getItem_photo_img());
		// Any value other than exactly "male" gets the girl icon.
		if(list.get(position).getSex().equals("male")){
			holder.item_sex_img.setImageResource(R.drawable.boy);
		}else{
			holder.item_sex_img.setImageResource(R.drawable.girl);
		}
		// Zero or negative counts hide the badge; 1 to 99 are shown as they are; 100 or more show
		// "99", so 150 appears as "99".
		if(list.get(position).getNews()>0){
			holder.getItem_news2_text().setVisibility(View.VISIBLE);
			if(list.get(position).getNews()<100){
				holder.getItem_news2_text().setText(String.valueOf(list.get(position).getNews()));
			}else{
				holder.getItem_news2_text().setText("99");
			}
		}else {
			holder.getItem_news2_text().setVisibility(View.GONE);
		}
	}
}
