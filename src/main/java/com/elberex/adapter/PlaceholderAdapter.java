/*
 * Shows one text row per PlaceHolderBean by inflating notmessage_list_item and setting its clue
 * text from the inherited data list.
 */
package com.elberex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberex.ViewHolder.BaseRecyclerViewHolder;
import com.elberex.assist.R;
import com.elberex.bean.PlaceHolderBean;

public class PlaceholderAdapter extends BaseRecyclerAdapter<BaseRecyclerViewHolder, PlaceHolderBean> {

    @Override
    public BaseRecyclerViewHolder mOnCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets the row take the RecyclerView's layout params without the
        // inflater adding it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.notmessage_list_item, parent, false);
        return new BaseRecyclerViewHolder(view);
    }

    @Override
    public void mOnBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        ImageView notmessageImg = holder.getImageView(R.id.notmessage_list_img);
        TextView phTv = holder.getTextView(R.id.notmessage_list_text);

        // Only the text is set on each bind; the image view keeps whatever the inflated layout
        // gives it.
        phTv.setText(data.get(position).getCluesText());
    }
}
