/*
 * Binds a list of PTopicBean topics to recycled rows inside a TopicFragment, showing the author,
 * title, avatar, counts, relative time and an optional banner. Each row's child views are looked
 * up once and kept in a ViewHolder stored as the row's tag. Taps on the like, gift and report
 * areas check the login flag in SharedData. When logged in they pass the topic id and row position
 * to the fragment, and otherwise they open LoginActivity. The list is kept as the caller's
 * reference, not a copy, so edits the caller makes show after the adapter is notified.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.assist.LoginActivity;
import com.elberex.assist.MainActivity;
import com.elberex.assist.PersonActivity;
import com.elberex.assist.R;
import com.elberex.bean.PTopicBean;
import com.elberex.fragment.TopicFragment;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.view.CircleTransformt;

import java.util.List;

public class TopicsAdapter extends BaseAdapter {
    private List<PTopicBean> list;
    /**
     * Used as the Glide context and passed to CircleTransformt for avatar cropping.
     */
    public MainActivity context;
    private LayoutInflater inflater;
    /**
     * Receives the like, gift and report actions and launches the login and profile screens.
     */
    private TopicFragment fragment;

    public TopicsAdapter(MainActivity cont, List<PTopicBean> li, TopicFragment topicFragment) {
        super();
        context = cont;
        inflater = LayoutInflater.from(cont); // 视图容器
        list = li;
        this.fragment = topicFragment;
    }

    @Override
    public int getCount() {
        // The list must not be null, because the row count is read straight from it.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and caches its children in a ViewHolder. A recycled row
        // reuses its holder, so every view below must be set again for the new position, or it
        // keeps the state of the topic shown there before.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.fragment_topic_item, null);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.ftopic_icon_iv);
            holder.loveIv = (ImageView) convertView.findViewById(R.id.ftopic_love_iv);
            holder.giftIv = (ImageView) convertView.findViewById(R.id.ftopic_gift_iv);
            holder.bannerIv = (ImageView) convertView.findViewById(R.id.ftopic_banner_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.ftopic_name_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.ftopic_time_tv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.ftopic_title_tv);
            holder.loveCountTv = (TextView) convertView.findViewById(R.id.love_count_tv);
            holder.commentCountTv = (TextView) convertView.findViewById(R.id.ftopic_comment_count_tv);
            holder.giftCountTv = (TextView) convertView.findViewById(R.id.ftopic_gift_count_tv);

            holder.ftopicReportLinear = (LinearLayout) convertView.findViewById(R.id.ftopic_report_linear);
            holder.ftopicLoveLinear = (LinearLayout) convertView.findViewById(R.id.ftopic_love_linear);
            holder.ftopicGiftLinear = (LinearLayout) convertView.findViewById(R.id.ftopic_gift_linear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameTv.setText(list.get(position).getAuthor());
        holder.titleTv.setText(list.get(position).getTitle());
        // The avatar key gets a fixed prefix and the "-thumb128" suffix. The placeholder shows
        // until the image loads and is cropped by CircleTransformt.
        Glide.with(context)
                .load(Uri.parse("https://cdn.assist.example/%40" + list.get(position).getAvatar() + "-thumb128"))
                .placeholder(R.mipmap.uesr_placeholder)
                .transform(new CircleTransformt(context))
                .into(holder.iconIv);

        holder.loveCountTv.setText("" + list.get(position).getLikes());
        holder.giftCountTv.setText("" + list.get(position).getGifts());
        holder.commentCountTv.setText("" + list.get(position).getTopic_comment_count());
        if (list.get(position).isUser_send_gifts()) {

        }
        // The gift icon is set on every bind, so a recycled row cannot carry over an icon from
        // another topic.
        holder.giftIv.setImageResource(R.mipmap.topic_gift_black);
        // The like icon is chosen from isUser_liked on each bind: topic_love if liked,
        // topic_love_white if not.
        holder.loveIv.setImageResource(list.get(position).isUser_liked() ? R.mipmap.topic_love : R.mipmap.topic_love_white);
        holder.timeTv.setText(AndroidTool.settime(list.get(position).getCreated_at()));
        // The banner is shown only for a non-null, non-empty URL. Otherwise it is set to GONE, so
        // a reused row does not keep an earlier topic's banner or its space.
        if (list.get(position).getBanner_url() != null && list.get(position).getBanner_url().length() > 0) {
            holder.bannerIv.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(Uri.parse("https://cdn.assist.example/%40" + list.get(position).getBanner_url()))
                    .into(holder.bannerIv);
        } else {
            holder.bannerIv.setVisibility(View.GONE);
        }
        // Listeners are replaced on each bind and capture the final position, so a recycled row
        // acts on the topic it now shows.
        holder.ftopicLoveLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedData.getInstance().isLogin()) {
                    // A like is sent only if the topic is not liked yet, so tapping an already
                    // liked topic does nothing.
                    if (!list.get(position).isUser_liked()) {
                        fragment.setLove(list.get(position).getId(), position);
                    }

                } else {
                    fragment.startActivity(new Intent(fragment.getActivity(), LoginActivity.class));
                }
            }
        });
        holder.ftopicGiftLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedData.getInstance().isLogin()) {
                    // The gift action also gets the topic's avatar key along with its id and row
                    // position.
                    fragment.setGift(list.get(position).getId(), list.get(position).getAvatar(), position);
                } else {
                    fragment.startActivity(new Intent(fragment.getActivity(), LoginActivity.class));
                }
            }
        });
        holder.ftopicReportLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedData.getInstance().isLogin()) {
                    fragment.setReport(list.get(position).getId());
                } else {
                    fragment.startActivity(new Intent(fragment.getActivity(), LoginActivity.class));
                }
            }
        });

        // Unlike the other actions, opening the author's profile has no login check. It passes the
        // author id as "user_id".
        holder.iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fragment.getActivity(), PersonActivity.class);
                intent.putExtra("user_id", list.get(position).getAuthor_id());
                fragment.getActivity().startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private ImageView iconIv;
        private ImageView loveIv;
        private ImageView giftIv;
        private ImageView bannerIv;
        private TextView nameTv;
        private TextView timeTv;
        private TextView titleTv;
        private TextView loveCountTv;
        private TextView commentCountTv;
        private TextView giftCountTv;
        private LinearLayout ftopicReportLinear;
        private LinearLayout ftopicCommentLinear;
        private LinearLayout ftopicLoveLinear;
        private LinearLayout ftopicGiftLinear;
    }
}
