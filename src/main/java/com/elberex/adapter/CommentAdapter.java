/*
 * Renders topic comments with the reply target's name coloured, a shortened nickname, the time, a
 * like count and icon, a VIP badge, a level and a round avatar. Tapping the row's clickable area
 * forwards a like to the hosting activity, which the type string chooses. Tapping the avatar opens
 * PersonActivity for the comment's author. Both listeners are set again on every bind, so they use
 * the row's current position rather than the one the view was built for.
 */
package com.elberex.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.assist.BaseActivity;
import com.elberex.assist.NewTopicActivity;
import com.elberex.assist.PersonActivity;
import com.elberex.assist.R;
import com.elberex.assist.TopicdetailsActivity;
import com.elberex.value.TopicdetailsValue;
import com.elberex.view.CircleTransformt;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private BaseActivity context;
	private LayoutInflater inflater = null;
	private List<TopicdetailsValue> list;
	/**
	 * Either "long" or "short", which picks the activity cast used on a like tap; any other value
	 * makes the tap do nothing.
	 */
	private String type;

	public CommentAdapter(BaseActivity context, List<TopicdetailsValue> list,String type) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list=list;
		this.type=type;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int i) {

		return list.get(i);
	}

	@Override
	public long getItemId(int i) {

		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder ;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_topicdetails_item, null);
			holder.topicitem_content_text = (TextView) view.findViewById(R.id.topicitem_content_text);
			holder.topicitem_name_text = (TextView) view.findViewById(R.id.topicitem_name_text);
			holder.topicitem_time_text = (TextView) view.findViewById(R.id.topicitem_time_text);
			holder.topicitem_count_text = (TextView) view.findViewById(R.id.topicitem_count_text);
			holder.topicitem_level_text=(TextView)view.findViewById(R.id.topicitem_level_text);
			holder.topicitem_isvip_img=(ImageView)view.findViewById(R.id.topicitem_isvip_text);
			holder.topicitem_icon_img=(ImageView)view.findViewById(R.id.topicitem_icon_img);
			holder.topicitem_islike_img = (ImageView) view.findViewById(R.id.topicitem_islike_img);
			holder.topicitem_onclick_relative = (RelativeLayout) view.findViewById(R.id.topicitem_onclick_relative);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The reply prefix is two characters long, so the span from 2 to 2 + name length covers
		// just the name. For a name "Ann" it colours indices 2 to 5 and leaves the ':' and the
		// content uncoloured.
		if(list.get(i).getReply_id()!=0&&list.get(i).getTo_user().length()>0){
			SpannableStringBuilder style=new SpannableStringBuilder("回复"+list.get(i).getTo_user()+":"+list.get(i).getComments_content());
			ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.grassgreen));
			style.setSpan(redSpan,2,2+list.get(i).getTo_user().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.topicitem_content_text.setText(style);
		}else{
			holder.topicitem_content_text.setText(list.get(i).getComments_content());
		}
		// Names over 13 characters keep the first 13 plus "...", so a 15-character name shows as
		// 16 characters.
		if(list.get(i).getNikename().length()>13){
			holder.topicitem_name_text.setText(list.get(i).getNikename().substring(0,13)+"...");
		}else{
			holder.topicitem_name_text.setText(list.get(i).getNikename());
		}
		holder.topicitem_time_text.setText(list.get(i).getTime());
		// Appending "" turns the count into a string; an int passed to setText would be read as a
		// string resource id.
		holder.topicitem_count_text.setText(list.get(i).getComments_likes()+"");
		// The like icon and the VIP badge are set on both branches, so a recycled row shows this
		// item's state.
		if(list.get(i).islike()){
			holder.topicitem_islike_img.setImageResource(R.mipmap.topic_love);
		}else{
			holder.topicitem_islike_img.setImageResource(R.mipmap.topic_love_white);
		}
		if(list.get(i).isvip()){
			holder.topicitem_isvip_img.setVisibility(View.VISIBLE);
		}else{
			holder.topicitem_isvip_img.setVisibility(View.GONE);
		}
		holder.topicitem_level_text.setText(list.get(i).getLevel());
        Glide.with(context)
                .load(Uri.parse("https://cdn.avatars.example/%40"+list.get(i).getAvatar()+"-thumb128"))
                .placeholder(R.mipmap.uesr_placeholder)
                .transform(new CircleTransformt(context))
                .into( holder.topicitem_icon_img);
		holder.topicitem_onclick_relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The context must be the activity matching the type, or the cast throws
				// ClassCastException. The row position is passed along with the comment id.
				if(type.equals("long")){
					((TopicdetailsActivity)context).commentLike(list.get(i).getId(),i);
				}else if(type.equals("short")){
					((NewTopicActivity)context).commentLike(list.get(i).getId(),i);
				}
			}
		});
		holder.topicitem_icon_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				photoClick(list.get(i).getFrom_user_id()+"");
			}
		});
		return view;
	}
	/**
	 * Starts the activity from the adapter's activity context, so no new-task flag is needed.
	 */
	private void photoClick(String owner_id) {
		if (owner_id != null) {
			Intent intent = new Intent(context, PersonActivity.class);
			intent.putExtra("user_id", owner_id);
			context.startActivity(intent);
		}
	}

	class ViewHolder{
		private TextView topicitem_name_text,topicitem_content_text,
				topicitem_time_text,topicitem_count_text,topicitem_level_text;
		private ImageView topicitem_isvip_img,topicitem_icon_img,topicitem_islike_img;
		RelativeLayout topicitem_onclick_relative;
	}

}
