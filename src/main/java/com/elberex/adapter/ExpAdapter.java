/*
 * Shows a ranked list of ExpBean entries, one exp_item row each, with rank number, avatar, user
 * name and exp value. The rank comes from list position, so the list must already be in rank
 * order. getView reuses recycled rows through a tag-held ViewHolder and styles the first three
 * rows with the rared color in bold, the rest in plain black. It also asks Picasso to load a
 * circle-cropped avatar from a fixed base URL plus the entry's avatar value.
 */
package com.elberex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elberex.assist.R;
import com.elberex.bean.ExpBean;
import com.elberex.view.CircleTransform;

import java.util.List;

public class ExpAdapter extends BaseAdapter {
    private Context mContext;
    private List<ExpBean> list;
    protected LayoutInflater mInflater;

    public ExpAdapter(Context context, List<ExpBean> list) {
        super();
        this.mContext = context;
        this.list = list;
        // The inflater is built once here and reused for every new row.
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Both branches give list.size(), so an empty list yields 0 rows; a null list throws
        // NullPointerException.
        return list.size() != 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids stay tied to an entry only while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.exp_item, null);
            holder.rank_tv = (TextView) convertView.findViewById(R.id.rank_tv);
            holder.avatar_tv = (ImageView) convertView.findViewById(R.id.user_icon_img);
            holder.user_name_tv = (TextView) convertView.findViewById(R.id.user_name);
            holder.exp_tv = (TextView) convertView.findViewById(R.id.exp_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rank is position plus one, e.g. position 0 shows "1"; the addition runs first, left to
        // right, and the empty string then turns the sum into text.
        holder.rank_tv.setText(position + 1 + "");
        holder.user_name_tv.setText(list.get(position).getUser_name());
        holder.exp_tv.setText(list.get(position).getExp());
        // the top three ranks are highlighted
        if (position < 3) {
            // Positions 0 to 2 (ranks 1 to 3) get the highlight; the else branch resets color and
            // typeface because recycled rows keep the previous row's styling.
            holder.rank_tv.setTextColor(mContext.getResources().getColor(R.color.rared));
            holder.user_name_tv.setTextColor(mContext.getResources().getColor(R.color.rared));
            holder.exp_tv.setTextColor(mContext.getResources().getColor(R.color.rared));
            holder.rank_tv.setTypeface(Typeface.DEFAULT_BOLD);
            holder.user_name_tv.setTypeface(Typeface.DEFAULT_BOLD);
            holder.exp_tv.setTypeface(Typeface.DEFAULT_BOLD);

        } else {
            holder.rank_tv.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.user_name_tv.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.exp_tv.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.rank_tv.setTypeface(Typeface.DEFAULT);
            holder.user_name_tv.setTypeface(Typeface.DEFAULT);
            holder.exp_tv.setTypeface(Typeface.DEFAULT);
        }
        // The avatar is requested on every bind, recycled rows included, so the image view is
        // pointed at the current entry's avatar; CircleTransform is applied to the loaded bitmap
        // before it is shown.
        Picasso.with(mContext)
                .load("https://cdn.assist-app.example/%40" + list.get(position).getAvatar())
                .transform(new CircleTransform())
                .into(holder.avatar_tv);
        return convertView;
    }

    /**
     * Holds the four looked-up views for one row, stored in the row's tag.
     */
    class ViewHolder {
        TextView rank_tv;
        ImageView avatar_tv;
        TextView user_name_tv;
        TextView exp_tv;
    }
}
