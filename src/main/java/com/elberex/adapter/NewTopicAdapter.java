/*
 * Binds each TopicdetailsValue comment to a row showing the author's avatar, nickname, time, like
 * count, like state, VIP mark, level, and content. Replies have the target user's name
 * highlighted. The like area and the avatar both check login state first. If the user is not
 * logged in, both open LoginActivity. If the user is logged in, a tap on the like area passes the
 * comment to the commentLike method of whichever activity the type string selects, and a tap on
 * the avatar opens PersonActivity. The host context must be that activity for the cast to succeed.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.ViewHolder.BaseRecyclerViewHolder;
import com.elberex.assist.LoginActivity;
import com.elberex.assist.NewTopicActivity;
import com.elberex.assist.PersonActivity;
import com.elberex.assist.R;
import com.elberex.assist.TopicdetailsActivity;
import com.elberex.utility.SharedData;
import com.elberex.value.TopicdetailsValue;
import com.elberex.view.CircleTransformt;

public class NewTopicAdapter extends BaseRecyclerAdapter<BaseRecyclerViewHolder,TopicdetailsValue> {

    /**
     * type takes the value "long" or "short", which selects whether mContext is cast to
     * TopicdetailsActivity or to NewTopicActivity when a like is tapped. Any other value makes the
     * like tap do nothing.
     */
    private String type;

    public NewTopicAdapter(String type) {
        this.type = type;
    }

    @Override
    public BaseRecyclerViewHolder mOnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_topicdetails_item, parent, false);
        // The row gets explicit MATCH_PARENT by WRAP_CONTENT layout parameters after inflation, so
        // it fills the list's width.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseRecyclerViewHolder(view);
    }

    @Override
    public void mOnBindViewHolder(final BaseRecyclerViewHolder holder, final int position) {
        TextView topicitem_content_text=holder.getTextView(R.id.topicitem_content_text);
        TextView topicitem_name_text=holder.getTextView(R.id.topicitem_name_text);
        TextView topicitem_time_text=holder.getTextView(R.id.topicitem_time_text);
        TextView topicitem_count_text=holder.getTextView(R.id.topicitem_count_text);
        TextView topicitem_level_text=holder.getTextView(R.id.topicitem_level_text);

        ImageView topicitem_isvip_img=holder.getImageView(R.id.topicitem_isvip_text);
        ImageView topicitem_icon_img=holder.getImageView(R.id.topicitem_icon_img);
        ImageView topicitem_islike_img=holder.getImageView(R.id.topicitem_islike_img);
        RelativeLayout topicitem_onclick_relative=(RelativeLayout)holder.getView(R.id.topicitem_onclick_relative);

        // The reply form is used only when reply_id is nonzero and to_user is not empty.
        if (data.get(position).getReply_id()!=0&&data.get(position).getTo_user().length()>0){
            SpannableStringBuilder builder = new SpannableStringBuilder("回复"+data.get(position).getTo_user()+":"+data.get(position).getComments_content());
            ForegroundColorSpan greenSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.grassgreen));
            // The "回复" prefix is two characters long, so the green span starts at index 2 and
            // covers exactly the target user's name. For example, with a to_user of "Tom" the span
            // runs from 2 to 5, which leaves the ":" and the content uncolored.
            builder.setSpan(greenSpan, 2, 2+data.get(position).getTo_user().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            topicitem_content_text.setText(builder);
        } else {
            topicitem_content_text.setText(data.get(position).getComments_content());
        }

        // Nicknames longer than 13 characters are cut to their first 13 characters, followed by
        // "...". A nickname of 20 characters is shown as 13 characters plus the ellipsis.
        if (data.get(position).getNikename().length()>13){
            topicitem_name_text.setText(data.get(position).getNikename().substring(0,13)+"...");
        } else {
            topicitem_name_text.setText(data.get(position).getNikename());
        }
        topicitem_time_text.setText(data.get(position).getTime());
        // Adding "" turns the numeric like count into text. This makes setText use the
        // CharSequence overload instead of treating the number as a resource id.
        topicitem_count_text.setText(data.get(position).getComments_likes()+"");
        if (data.get(position).islike()){
            topicitem_islike_img.setImageResource(R.mipmap.topic_love);
        } else {
            topicitem_islike_img.setImageResource(R.mipmap.topic_love_white);
        }
        if (data.get(position).isvip()) {
            topicitem_isvip_img.setVisibility(View.VISIBLE);
        } else {
            topicitem_isvip_img.setVisibility(View.GONE);
        }
        topicitem_level_text.setText(data.get(position).getLevel());

        //加载头像
        Glide.with(mContext).load(Uri.parse("https://cdn.app.example/%40" + data.get(position).getAvatar() + "-thumb128")).placeholder(R.mipmap.uesr_placeholder).transform(new CircleTransformt(mContext)).into(topicitem_icon_img);

        // Inside the listeners, the item is chosen with holder.getLayoutPosition() minus one, read
        // at the time of the tap, not with the bound position. The same index is also passed to
        // commentLike.
        topicitem_onclick_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedData.getInstance().isLogin()) {
                    if (type.equals("long")){
                        ((TopicdetailsActivity)mContext).commentLike(data.get(holder.getLayoutPosition()-1).getId(),holder.getLayoutPosition()-1);
                    } else if (type.equals("short")) {
                        ((NewTopicActivity)mContext).commentLike(data.get(holder.getLayoutPosition()-1).getId(),holder.getLayoutPosition()-1);
                    }
                } else {
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                }
            }
        });
        topicitem_icon_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(SharedData.getInstance().isLogin()){
                    photoClick(data.get(holder.getLayoutPosition()-1).getFrom_user_id()+"");
                }else {
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                }
            }
        });
    }

    /**
     * 点击头像进入个人信息
     * @param owner_id
     */
    private void photoClick(String owner_id) {
        // owner_id is the result of string concatenation at the one call site, so this check
        // always passes there.
        if (owner_id!=null){
            Intent intent=new Intent(mContext,PersonActivity.class);
            intent.putExtra("user_id",owner_id);
            mContext.startActivity(intent);
        }
    }
}
