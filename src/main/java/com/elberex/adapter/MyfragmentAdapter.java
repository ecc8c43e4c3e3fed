/*
 * Binds each GiftBean to a row with a date column, a title, and either a topic preview or a plain
 * icon. When the bean is marked as first, its start date fills the day and month fields. Short and
 * long topics show the topic name and thumbnail inside topic_linear. Every other item shows only
 * the thumbnail in icon_iv.
 */
package com.elberex.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.ViewHolder.BaseRecyclerViewHolder;
import com.elberex.assist.R;
import com.elberex.bean.GiftBean;

public class MyfragmentAdapter extends BaseRecyclerAdapter<BaseRecyclerViewHolder,GiftBean>{

    @Override
    public BaseRecyclerViewHolder mOnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_my_item, parent, false);
        return new BaseRecyclerViewHolder(view);
    }

    @Override
    public void mOnBindViewHolder(BaseRecyclerViewHolder holder, final int position) {

        LinearLayout timelinear=(LinearLayout)holder.getView(R.id.time_linear);
        LinearLayout topiclinear=(LinearLayout)holder.getView(R.id.topic_linear);

        TextView day_tv=holder.getTextView(R.id.day_tv);
        TextView month_tv=holder.getTextView(R.id.month_tv);
        TextView giftTitle = holder.getTextView(R.id.gift_title_tv);
        TextView topic_title_tv=holder.getTextView(R.id.topic_title_tv);
        ImageView topimg=holder.getImageView(R.id.topic_iv);

        ImageView icon_iv=holder.getImageView(R.id.icon_iv);

        // Hidden rows use INVISIBLE rather than GONE, so the date column keeps its width and the
        // titles stay aligned with the rows that do show a date.
        if (data.get(position).isfirst()){
            timelinear.setVisibility(View.VISIBLE);
            // startTime must contain at least two dashes, or reading index 2 throws. The third
            // part becomes the day, and the second part gets "月" appended to form the month.
            String[] timestr=data.get(position).getStartTime().split("-");
            day_tv.setText(timestr[2]);
            month_tv.setText(timestr[1]+"月");
        } else {
            timelinear.setVisibility(View.INVISIBLE);
        }

        giftTitle.setText(data.get(position).getName());

        //圈子先只有长问题和短评论，其他地方用图标。
        if (data.get(position).getTopic_type()!=null&&(data.get(position).getTopic_type().equals("short")||data.get(position).getTopic_type().equals("long"))){
            topic_title_tv.setText(data.get(position).getTopic_name());
            // Both branches load the same "-thumb128" thumbnail with the same placeholder. Only
            // the target ImageView, and which container is visible, differ between them.
            Glide.with(mContext).load(Uri.parse("https://cdn.app.example/%40" + data.get(position).getImage_url() + "-thumb128")).placeholder(R.mipmap.mytopic_placeholder).into(topimg);
            icon_iv.setVisibility(View.GONE);
            topiclinear.setVisibility(View.VISIBLE);
        } else {
            Glide.with(mContext).load(Uri.parse("https://cdn.app.example/%40" + data.get(position).getImage_url() + "-thumb128")).placeholder(R.mipmap.mytopic_placeholder).into(icon_iv);
            icon_iv.setVisibility(View.VISIBLE);
            topiclinear.setVisibility(View.GONE);
        }
    }
}
