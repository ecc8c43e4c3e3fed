/*
 * Binds PTopicBean topics into RecyclerView rows for TopicListActivity through the
 * BaseRecyclerAdapter hooks, reading the inherited mContext and data. Each bind fills the author,
 * title, counts, time, like and gift icons, a circular avatar and an optional banner loaded with
 * Glide, then attaches click listeners. Like, gift and report clicks call back into the activity
 * when SharedData reports a logged-in user, and open LoginActivity otherwise; an avatar click
 * opens PersonActivity with the author id. The listeners find the data index from the holder's
 * current layout position minus one, not from the captured position.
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
import com.elberex.assist.PersonActivity;
import com.elberex.assist.R;
import com.elberex.assist.TopicListActivity;
import com.elberex.bean.PTopicBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.view.CircleTransformt;

public class TopicListAdapter extends BaseRecyclerAdapter<BaseRecyclerViewHolder,PTopicBean> {

    /**
     * Held as the concrete activity so that listeners can call its setLove, setGift and setReport
     * methods.
     */
    private TopicListActivity tContext;

    public TopicListAdapter(TopicListActivity tContext) {
        this.tContext=tContext;
    }
    @Override
    public BaseRecyclerViewHolder mOnCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.fragment_topic_item,viewGroup,false);
        return new BaseRecyclerViewHolder(view);
    }

    @Override
    public void mOnBindViewHolder(final BaseRecyclerViewHolder holder, final int position) {
        ImageView iconIv = holder.getImageView(R.id.ftopic_icon_iv);
        ImageView loveIv = holder.getImageView(R.id.ftopic_love_iv);
        ImageView giftIv = holder.getImageView(R.id.ftopic_gift_iv);
        ImageView bannerIv = holder.getImageView(R.id.ftopic_banner_iv);
        TextView nameTv = holder.getTextView(R.id.ftopic_name_tv);
        TextView timeTv = holder.getTextView(R.id.ftopic_time_tv);
        TextView titleTv = holder.getTextView(R.id.ftopic_title_tv);
        TextView loveCountTv = holder.getTextView(R.id.love_count_tv);
        TextView commentCountTv = holder.getTextView(R.id.ftopic_comment_count_tv);
        TextView giftCountTv = holder.getTextView(R.id.ftopic_gift_count_tv);

        // getView returns a plain View, so the click containers are cast to LinearLayout.
        LinearLayout ftopicReportLinear = (LinearLayout) holder.getView(R.id.ftopic_report_linear);
        LinearLayout ftopicLoveLinear = (LinearLayout) holder.getView(R.id.ftopic_love_linear);

        LinearLayout topicComment = (LinearLayout) holder.getView(R.id.ftopic_comment_linear);
        LinearLayout ftopicGiftLinear = (LinearLayout) holder.getView(R.id.ftopic_gift_linear);

        //设置布局
        nameTv.setText(data.get(position).getAuthor());
        titleTv.setText(data.get(position).getTitle());

        //设置圆形头像
        Glide.with(mContext)
                .load(Uri.parse("https://cdn.app-media.example/%40" + data.get(position).getAvatar() + "-thumb128"))
                .placeholder(R.mipmap.uesr_placeholder)
                .transform(new CircleTransformt(mContext))
                .into(iconIv);

        // Concatenating with an empty string turns each count into text; if a count is an int,
        // passing it straight to setText would make it be read as a resource id.
        loveCountTv.setText("" + data.get(position).getLikes());
        giftCountTv.setText("" + data.get(position).getGifts());
        commentCountTv.setText("" + data.get(position).getTopic_comment_count());
        giftIv.setImageResource(data.get(position).isUser_send_gifts() ? R.mipmap.topic_gift_black : R.mipmap.topic_gift_black);
        // Liked topics show the filled heart; all others show the white one.
        loveIv.setImageResource(data.get(position).isUser_liked() ? R.mipmap.topic_love : R.mipmap.topic_love_white);
        timeTv.setText(AndroidTool.settime(data.get(position).getCreated_at()));

        // The banner shows only for a non-null, non-empty banner_url; otherwise it is set to GONE,
        // which also hides a banner that a recycled holder showed for an earlier row.
        if (data.get(position).getBanner_url() != null && data.get(position).getBanner_url().length() > 0) {
            bannerIv.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(Uri.parse("https://cdn.app-media.example/%40" + data.get(position).getBanner_url()))
                    .into(bannerIv);
        } else {
            bannerIv.setVisibility(View.GONE);
        }

        ftopicLoveLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read from the holder at click time and shifted down by one. A topic
                // that is already liked ignores the click, so this listener never sends a second
                // like for it.
                if (!data.get(holder.getLayoutPosition() - 1).isUser_liked()) {
                    if (SharedData.getInstance().isLogin()) {
                        tContext.setLove(data.get(holder.getLayoutPosition() - 1).getId(), holder.getLayoutPosition() - 1);
                    } else {

                        tContext.startActivity(new Intent(tContext, LoginActivity.class));
                    }
                }
            }
        });
        // Gift clicks pass the topic id, the author avatar and the data index to the activity;
        // unlike likes, there is no check for an earlier gift.
        ftopicGiftLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedData.getInstance().isLogin()) {
                    tContext.setGift(data.get(holder.getLayoutPosition() - 1).getId(),
                            data.get(holder.getLayoutPosition() - 1).getAvatar(), holder.getLayoutPosition() - 1);
                } else {
                    tContext.startActivity(new Intent(tContext, LoginActivity.class));
                }
            }
        });

        ftopicReportLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedData.getInstance().isLogin()) {
                    // Reporting needs only the topic id; logged-out users are sent to the login
                    // screen instead.
                    tContext.setReport(data.get(holder.getLayoutPosition() - 1).getId());
                } else {
                    tContext.startActivity(new Intent(tContext, LoginActivity.class));
                }
            }
        });


        //进入个人中心
        iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening a profile needs no login; the author id goes to PersonActivity as the
                // user_id extra.
                Intent mainData = new Intent(tContext, PersonActivity.class);
                mainData.putExtra("user_id", data.get(holder.getLayoutPosition() - 1).getAuthor_id());
                tContext.startActivity(mainData);
            }
        });
    }
}
