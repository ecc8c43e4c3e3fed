/*
 * Binds FriendsBean items to RecyclerView rows with nickname, VIP badge, circular avatar and
 * pendant image, and a tap on the avatar opens that friend's profile. Rows read the data list and
 * mContext from BaseRecyclerAdapter and look up their views by id through BaseRecyclerViewHolder.
 */
package com.elberex.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elberex.ViewHolder.BaseRecyclerViewHolder;
import com.elberex.assist.PersonActivity;
import com.elberex.assist.R;
import com.elberex.bean.FriendsBean;
import com.elberex.view.CircleTransformt;

public class FridendsAdapter extends BaseRecyclerAdapter<BaseRecyclerViewHolder, FriendsBean> {

    @Override
    public BaseRecyclerViewHolder mOnCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so layout params apply and the
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_friends_item, parent, false);

        return new BaseRecyclerViewHolder(view);

    }

    @Override
    public void mOnBindViewHolder(BaseRecyclerViewHolder holder, final int position) {

        holder.getTextView(R.id.name_text).setText(data.get(position).getNickname());
        // The name view is disabled on every bind.
        holder.getTextView(R.id.name_text).setEnabled(false);

        if (data.get(position).isVip()){

            holder.getImageView(R.id.vip_img).setVisibility(View.VISIBLE);

        }else {
            holder.getImageView(R.id.vip_img).setVisibility(View.GONE);
        }

        ImageView icon_img=holder.getImageView(R.id.icon_img);

        // The avatar loads the thumbnail variant by appending "-thumb128" to the URL, shows a
        // placeholder until it arrives, and is cut to a circle.
        Glide.with(mContext).load(Uri.parse("https://cdn.taskapp.example/%40" + data.get(position).getAvatar()) + "-thumb128").
                placeholder(R.mipmap.uesr_placeholder).transform(new CircleTransformt(mContext)).
                into(icon_img);

       Glide.with(mContext).load(Uri.parse("https://cdn.taskapp.example/%40" + data.get(position).getAvatar_pendant())).
                into(holder.getImageView(R.id.pendant_img));


        // The listener is set again on each bind so a recycled holder opens the profile of the
        // friend it now shows; the id is sent as a string.
        icon_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,PersonActivity.class);
                intent.putExtra("user_id",data.get(position).getId()+"");
                mContext.startActivity(intent);

            }
        });



    }


}
