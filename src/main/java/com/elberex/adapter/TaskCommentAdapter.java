/*
 * Binds a list of task comments into a ListView using two row layouts: plain comments and comments
 * that reply to another user. getItemViewType picks the layout from the reply user name, and
 * getViewTypeCount declares two kinds, so the list hands back a recycled row only for the same
 * kind. getView inflates a row and caches its child views in a holder stored as the view's tag, or
 * reuses that holder. It then fills the avatar, gender icon, nickname, content, time, VIP badge
 * and level; reply rows also get a reply line with the target name coloured green.
 */
package com.elberex.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elberex.assist.R;
import com.elberex.bean.TaskCommentEntity;
import com.elberex.utility.TimeFormat;
import com.elberex.view.CircleTransform;

import java.util.List;

public class TaskCommentAdapter extends BaseAdapter {

    /**
     * View-type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount()
     * minus one, which here means 0 and 1.
     */
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    private Context context;
    /**
     * Backing data is kept as the reference the caller passed in, so later changes to that list
     * show after notifyDataSetChanged.
     */
    private List<TaskCommentEntity> list;

    public TaskCommentAdapter(Context context, List<TaskCommentEntity> list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Both branches give list.size(), since a size of zero yields zero either way.
        return list.size() != 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        TaskCommentEntity taskCommentEntity = list.get(position);
        // A comment counts as a reply only when the reply user name is non-null and at least one
        // character long. For example, a name of "" gives TYPE_1 and "ab" gives TYPE_2.
        if (taskCommentEntity.getReply_user_name() != null && taskCommentEntity.getReply_user_name().length() > 0) {
            return TYPE_2;
        } else {
            return TYPE_1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return, because the list
        // keeps one recycle pool per type.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyHolder01 holder01 = null;
        MyHolder02 holder02 = null;
        // The type is computed once and used both to choose the layout and to choose which holder
        // to cast, so a recycled view always carries the holder class for its type.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case TYPE_1:
                    holder01 = new MyHolder01();
                    // Inflated without a parent, so the layout params on the row layout's root are
                    // not applied.
                    convertView = mInflater.inflate(R.layout.comment_item, null);
                    //根据自定义的Item布局加载布局
                    holder01.iv_user_icon = (ImageView) convertView.findViewById(R.id.user_icon_img);
                    holder01.iv_user_gender = (ImageView) convertView.findViewById(R.id.user_gender_img);
                    holder01.tv_from_un = (TextView) convertView.findViewById(R.id.tv_com_name);
                    holder01.tv_from_con = (TextView) convertView.findViewById(R.id.tv_com_content);
                    holder01.tv_ct_time = (TextView) convertView.findViewById(R.id.tv_com_time);
                    holder01.iv_vip = (ImageView) convertView.findViewById(R.id.iv_vip);
                    holder01.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
                    // Caching the holder on the view means findViewById runs only when a row is
                    // first inflated, not on each rebind.
                    convertView.setTag(holder01);
                    break;
                case TYPE_2:
                    holder02 = new MyHolder02();
                    convertView = mInflater.inflate(R.layout.comment_replyitem, null);
                    holder02.iv_user_icon = (ImageView) convertView.findViewById(R.id.user_icon_img);
                    holder02.iv_user_gender = (ImageView) convertView.findViewById(R.id.user_gender_img);
                    holder02.tv_from_un = (TextView) convertView.findViewById(R.id.tv_com_name);
                    holder02.tv_from_con = (TextView) convertView.findViewById(R.id.tv_com_content);
                    holder02.tv_ct_time = (TextView) convertView.findViewById(R.id.tv_com_time);
                    holder02.tv_reply_uc = (TextView) convertView.findViewById(R.id.tv_rep_name);
                    holder02.iv_vip = (ImageView) convertView.findViewById(R.id.iv_vip);
                    holder02.tv_level = (TextView) convertView.findViewById(R.id.tv_level);
                    convertView.setTag(holder02);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_1:
                    // The cast holds because the list only passes back a convertView that was
                    // created for the same view type.
                    holder01 = (MyHolder01) convertView.getTag();
                    break;
                case TYPE_2:
                    holder02 = (MyHolder02) convertView.getTag();
                    break;
            }
        }

        TaskCommentEntity taskCommentEntity = list.get(position);
        switch (type) {
            case TYPE_1: {
                // The avatar loads asynchronously and is cropped round by CircleTransform; the URL
                // is a fixed prefix followed by the avatar value from the entity.
                Picasso.with(context)
                        .load("https://cdn.app-media.example/%40" + taskCommentEntity.getFrom_user_avatar())
                        .transform(new CircleTransform())
                        .into(holder01.iv_user_icon);

                // The literal comes first, so a null gender does not throw; any value other than
                // "female", including null, shows the boy icon.
                if ("female".equals(taskCommentEntity.getFrom_user_gender())) {
                    holder01.iv_user_gender.setImageResource(R.mipmap.girl);
                } else {
                    holder01.iv_user_gender.setImageResource(R.mipmap.boy);
                }

                holder01.tv_from_un.setText(taskCommentEntity.getFrom_user_nickname());
                holder01.tv_from_con.setText(taskCommentEntity.getFrom_content());
                // created_at holds seconds as a string and is parsed, then multiplied by 1000 to
                // get milliseconds, so "1500000000" becomes 1500000000000. Text that is not a
                // number throws NumberFormatException.
                TimeFormat timeFormat = new TimeFormat(context, Long.valueOf(taskCommentEntity.getCreated_at()) * 1000);
                holder01.tv_ct_time.setText(timeFormat.getDateTime());

                // Only the exact string "true" shows the badge; anything else hides it with GONE,
                // so it takes no space in the row.
                if (taskCommentEntity.getIs_vip().equals("true")){
                    holder01.iv_vip.setVisibility(View.VISIBLE);
                }else {
                    holder01.iv_vip.setVisibility(View.GONE);
                }
                holder01.tv_level.setText(taskCommentEntity.getLevel());
                break;
            }
            // Fills the same fields as the plain layout, plus the reply line held in tv_reply_uc.
            case TYPE_2: {
                Picasso.with(context)
                        .load("https://cdn.app-media.example/%40" + taskCommentEntity.getFrom_user_avatar())
                        .transform(new CircleTransform())
                        .into(holder02.iv_user_icon);

                if ("female".equals(taskCommentEntity.getFrom_user_gender())) {
                    holder02.iv_user_gender.setImageResource(R.mipmap.girl);
                } else {
                    holder02.iv_user_gender.setImageResource(R.mipmap.boy);
                }

                holder02.tv_from_un.setText(taskCommentEntity.getFrom_user_nickname());
                holder02.tv_from_con.setText(taskCommentEntity.getFrom_content());
                TimeFormat timeFormat02 = new TimeFormat(context, Long.valueOf(taskCommentEntity.getCreated_at()) * 1000);
                holder02.tv_ct_time.setText(timeFormat02.getDateTime());

                // The reply text is built as the three-character prefix, then the target name, a
                // space and the reply content.
                SpannableStringBuilder builder = new SpannableStringBuilder("回复:" + taskCommentEntity.getReply_user_name() + " " + taskCommentEntity.getReply_content());
                ForegroundColorSpan greenSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.grassgreen));
                // 回复对象的名字在前缀"回复:"之后，用绿色标出
                builder.setSpan(greenSpan, 3, taskCommentEntity.getReply_user_name().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder02.tv_reply_uc.setText(builder);

                if (taskCommentEntity.getIs_vip().equals("true")){
                    holder02.iv_vip.setVisibility(View.VISIBLE);
                }else {
                    holder02.iv_vip.setVisibility(View.GONE);
                }
                holder02.tv_level.setText(taskCommentEntity.getLevel());
                break;
            }
        }
        return convertView;
    }

    /**
     * Holder for the plain comment layout; its fields are looked up once, when the row is
     * inflated.
     */
    class MyHolder01 {
        ImageView iv_user_icon;
        ImageView iv_user_gender;
        TextView tv_from_un;
        TextView tv_from_con;
        TextView tv_ct_time;
        ImageView iv_vip;
        TextView tv_level;
    }

    /**
     * Holder for the reply layout; it adds tv_reply_uc for the coloured reply line.
     */
    class MyHolder02 {
        ImageView iv_user_icon;
        ImageView iv_user_gender;
        TextView tv_from_un;
        TextView tv_from_con;
        TextView tv_reply_uc;
        TextView tv_ct_time;
        ImageView iv_vip;
        TextView tv_level;
    }
}
