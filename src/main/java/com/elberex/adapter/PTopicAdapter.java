/*
 * Binds each topic in the inherited data list to a recycled row: author, title, circular avatar,
 * like, comment and gift counts, relative time and an optional banner image. The like, gift and
 * report areas check SharedData's login flag on each tap. When logged in, they hand the topic id
 * and current row position to the owning PTopicFragment. Otherwise they open LoginActivity through
 * that fragment. Images load through Glide with mContext, which the base adapter supplies.
 */
package com.elberex.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.ViewHolder.BaseRecyclerViewHolder;
import com.elberex.assist.LoginActivity;
import com.elberex.assist.R;
import com.elberex.bean.PTopicBean;
import com.elberex.fragment.PTopicFragment;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.view.CircleTransformt;

public class PTopicAdapter extends BaseRecyclerAdapter<BaseRecyclerViewHolder,PTopicBean> {
    /**
     * Receives like, gift and report requests and starts LoginActivity, so the adapter needs a
     * live, attached fragment whenever a tap arrives.
     */
    private PTopicFragment fragment;

    public PTopicAdapter(PTopicFragment ptopicFragment) {
        this.fragment = ptopicFragment;
    }
    @Override
    public BaseRecyclerViewHolder mOnCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false keeps the item's layout params, while
        // leaving the RecyclerView to attach the view itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.fragment_topic_item, parent, false);
        return new BaseRecyclerViewHolder(itemView);
    }

    @Override
    public void mOnBindViewHolder(final BaseRecyclerViewHolder holder, final int position) {
        ImageView icon_iv, love_iv, gift_iv, topic_iv;
        TextView username_tv, time_tv, content_tv, love_count_tv, comment_count_tv, gift_count_tv;
        LinearLayout Linear1, linear2, linear3, linear4;
        icon_iv = holder.getImageView(R.id.ftopic_icon_iv);
        love_iv = holder.getImageView(R.id.ftopic_love_iv);
        gift_iv = holder.getImageView(R.id.ftopic_gift_iv);
        topic_iv = holder.getImageView(R.id.ftopic_banner_iv);

        username_tv = holder.getTextView(R.id.ftopic_name_tv);
        time_tv = holder.getTextView(R.id.ftopic_time_tv);
        content_tv = holder.getTextView(R.id.ftopic_title_tv);
        love_count_tv = holder.getTextView(R.id.love_count_tv);//love
        comment_count_tv = holder.getTextView(R.id.ftopic_comment_count_tv);//comment
        gift_count_tv = holder.getTextView(R.id.ftopic_gift_count_tv);//gift

        Linear1 = (LinearLayout) holder.getView(R.id.ftopic_report_linear);
        linear2 = (LinearLayout) holder.getView(R.id.ftopic_love_linear);
        linear3 = (LinearLayout) holder.getView(R.id.ftopic_comment_linear);
        linear4 = (LinearLayout) holder.getView(R.id.ftopic_gift_linear);

        // Every view is set on each bind, because a holder reused from another topic otherwise
        // keeps that topic's text, icons and banner.
        username_tv.setText(data.get(position).getAuthor());
        content_tv.setText(data.get(position).getTitle());
        // The avatar address is the fixed prefix, then the avatar value, then the "-thumb128"
        // suffix. The placeholder shows until the load finishes, and CircleTransformt crops the
        // result.
        Glide.with(mContext).load(Uri.parse("https://cdn.example/%40"
                + data.get(position).getAvatar() + "-thumb128")).placeholder(R.mipmap.uesr_placeholder).transform(new CircleTransformt(mContext)).into(icon_iv);

        // Joining each count to a string hands setText text, whereas a bare int would pick the
        // overload that reads it as a resource id.
        love_count_tv.setText(data.get(position).getLikes() + "");
        gift_count_tv.setText(data.get(position).getGifts() + "");
        comment_count_tv.setText(data.get(position).getTopic_comment_count() + "");
        // One variable carries the drawable id first for the gift icon and then for the like icon.
        int resid;
        if (data.get(position).isUser_send_gifts()) {
            resid = R.mipmap.topic_gift_black;
        } else {
            resid = R.mipmap.topic_gift_black;
        }
        gift_iv.setImageResource(resid);
        // A topic the user already liked gets the filled heart, and any other gets the white one.
        if (data.get(position).isUser_liked()) {
            resid = R.mipmap.topic_love;
        } else {
            resid = R.mipmap.topic_love_white;
        }
        love_iv.setImageResource(resid);
        time_tv.setText(AndroidTool.settime(data.get(position).getCreated_at()));

        // The banner is shown only for a non-null, non-empty value. Otherwise it is set GONE, so a
        // recycled row neither keeps an old banner nor reserves its space.
        if (data.get(position).getBanner_url() != null && data.get(position).getBanner_url().length() > 0) {
            topic_iv.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(Uri.parse("https://cdn.example/%40" + data.get(position).getBanner_url())).into(topic_iv);
        } else {
            topic_iv.setVisibility(View.GONE);
        }

        // Listeners read holder.getLayoutPosition() at tap time instead of the bound position, so
        // a row that shifted after inserts or removals still acts on the topic it now shows.
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedData.getInstance().isLogin()) {
                    // A tap on an already-liked topic does nothing, so the fragment never receives
                    // a second like for the same topic.
                    if (!data.get(holder.getLayoutPosition()).isUser_liked()) {
                        fragment.setLove(data.get(holder.getLayoutPosition()).getId(), holder.getLayoutPosition());
                    }
                } else {
                    // Without a login, each of the three tap areas only opens the login screen,
                    // and no request is made.
                    fragment.startActivity(new Intent(fragment.getActivity(), LoginActivity.class));
                }
            }
        });
        linear4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedData.getInstance().isLogin()) {
                    // The gift request carries the topic's avatar value as well as its id and
                    // position.
                    fragment.setGift(data.get(holder.getLayoutPosition()).getId(), data.get(holder.getLayoutPosition()).getAvatar(), holder.getLayoutPosition());
                } else {
                    fragment.startActivity(new Intent(fragment.getActivity(), LoginActivity.class));
                }
            }
        });
        Linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedData.getInstance().isLogin()) {
                    // Reporting needs only the topic id; no position is passed back, because the
                    // list is not updated here.
                    fragment.setReport(data.get(holder.getLayoutPosition()).getId());
                } else {
                    fragment.startActivity(new Intent(fragment.getActivity(), LoginActivity.class));
                }
            }
        });
    }
}
