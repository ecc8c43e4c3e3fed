/*
 * Binds HotCircleBean entries into RecyclerView rows through the BaseRecyclerAdapter hooks, using
 * the inherited mContext and data. Each row shows the circle image, loaded by Glide from a URL
 * built from image_url plus a "-center128" suffix, along with the circle name. A selection marker
 * is visible only while the bean's click flag is true.
 */
package com.elberex.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.ViewHolder.BaseRecyclerViewHolder;
import com.elberex.assist.R;
import com.elberex.bean.HotCircleBean;

public class TopicCircleAdapter extends BaseRecyclerAdapter<BaseRecyclerViewHolder, HotCircleBean> {

    @Override
    public BaseRecyclerViewHolder mOnCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with the parent but with attachToRoot false, so RecyclerView attaches the row
        // itself while the item's layout params still apply.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_circle_item, viewGroup, false);
        return new BaseRecyclerViewHolder(view);
    }

    @Override
    public void mOnBindViewHolder(BaseRecyclerViewHolder viewHolder, final int position) {
        ImageView circleIv = viewHolder.getImageView(R.id.circle_iv);
        TextView circleBgTv = viewHolder.getTextView(R.id.circle_bg_tv);
        TextView selectCircleTv = viewHolder.getTextView(R.id.select_circle_tv);

        Glide.with(mContext)
                .load(Uri.parse("https://cdn.app-media.example/%40" + data.get(position).getImage_url() + "-center128"))
                .into(circleIv);

        circleBgTv.setText(data.get(position).getName());
        // Visibility is set in both branches because holders are recycled and would otherwise keep
        // the marker state of an earlier row.
        if (data.get(position).isClick()){
            selectCircleTv.setVisibility(View.VISIBLE);
        }else {
            selectCircleTv.setVisibility(View.GONE);
        }

    }

}
