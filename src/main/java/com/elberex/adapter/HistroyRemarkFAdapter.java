/*
 * Fills each row of a RecyclerView with one RemarkEntity: the reviewer's avatar and gender icon, a
 * star rating, the task name, the task's creation date, the time of the remark, and the remark
 * text. The class relies on mContext and data, which it does not declare and so inherits from
 * BaseRecyclerAdapter. mOnCreateViewHolder inflates the row layout, and mOnBindViewHolder looks up
 * the row's views through BaseRecyclerViewHolder before writing values into them.
 */
package com.elberex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.ViewHolder.BaseRecyclerViewHolder;
import com.elberex.assist.R;
import com.elberex.bean.RemarkEntity;
import com.elberex.view.CircleTransformt;

import java.text.SimpleDateFormat;

public class HistroyRemarkFAdapter extends BaseRecyclerAdapter<BaseRecyclerViewHolder,RemarkEntity> {


    @Override
    public BaseRecyclerViewHolder mOnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.remark_item, parent, false);
        return new BaseRecyclerViewHolder(view);
    }

    @Override
    public void mOnBindViewHolder(BaseRecyclerViewHolder holder, final int position) {
        ImageView icon_img=holder.getImageView(R.id.remarker_icon_img);
        ImageView gender_img=holder.getImageView(R.id.remarker_gender_img);
        ImageView star_img1=holder.getImageView(R.id.star_img1);
        ImageView star_img2=holder.getImageView(R.id.star_img2);
        ImageView star_img3=holder.getImageView(R.id.star_img3);
        ImageView star_img4=holder.getImageView(R.id.star_img4);
        ImageView star_img5=holder.getImageView(R.id.star_img5);
        TextView task_time_tv=holder.getTextView(R.id.task_time_tv);
        TextView task_name_tv=holder.getTextView(R.id.task_name_tv);
        TextView remark_time_tv=holder.getTextView(R.id.remark_time_tv);
        TextView content_tv=holder.getTextView(R.id.content_tv);

        // The avatar is cropped by CircleTransformt. Its URL is the owner's icon path appended to
        // a fixed CDN prefix.
        Glide.with(mContext).load("https://cdn.app.example/%40"+data.get(position).getOwner_icon_url()).transform(new CircleTransformt(mContext)).into(icon_img);
        //若为女性则显示女性的头像 若为男性则显示男性的头像
        String gender=data.get(position).getOwner_gender();
        // Any gender value other than exactly "male" shows the girl icon. A null gender throws
        // here.
        if(gender.equals("male")){
            gender_img.setBackgroundResource(R.mipmap.boy);
        }else{
            gender_img.setBackgroundResource(R.mipmap.girl);
        }
        // parseInt throws NumberFormatException when the rating string is not numeric. A rating
        // outside 1 to 5 matches no branch, so the stars keep whatever visibility the recycled row
        // already had.
        int rating=Integer.parseInt(data.get(position).getRating());
        if(rating == 1){

            star_img1.setVisibility(View.VISIBLE);
            star_img2.setVisibility(View.GONE);
            star_img3.setVisibility(View.GONE);
            star_img4.setVisibility(View.GONE);
            star_img5.setVisibility(View.GONE);


        }else if(rating ==2){
            star_img1.setVisibility(View.VISIBLE);
            star_img2.setVisibility(View.VISIBLE);
            star_img3.setVisibility(View.GONE);
            star_img4.setVisibility(View.GONE);
            star_img5.setVisibility(View.GONE);

        }else if(rating ==3){
            star_img1.setVisibility(View.VISIBLE);
            star_img2.setVisibility(View.VISIBLE);
            star_img3.setVisibility(View.VISIBLE);
            star_img4.setVisibility(View.GONE);
            star_img5.setVisibility(View.GONE);

        }else if(rating ==4){
            star_img1.setVisibility(View.VISIBLE);
            star_img2.setVisibility(View.VISIBLE);
            star_img3.setVisibility(View.VISIBLE);
            star_img4.setVisibility(View.VISIBLE);
            star_img5.setVisibility(View.GONE);

        }else if(rating ==5){
            star_img1.setVisibility(View.VISIBLE);
            star_img2.setVisibility(View.VISIBLE);
            star_img3.setVisibility(View.VISIBLE);
            star_img4.setVisibility(View.VISIBLE);
            star_img5.setVisibility(View.VISIBLE);

        }

        task_name_tv.setText(data.get(position).getTask_name());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The stored times are in seconds and are multiplied by 1000 because
        // SimpleDateFormat.format expects milliseconds. For example, a value of 60 becomes 60000.
        long time = Long.valueOf(Long.valueOf(data.get(position).getTask_creat_time()) * 1000);
        String date = format.format(time);
        task_time_tv.setText(date);
        //点评时间
        SimpleDateFormat sdfTwo = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long remarkTime = Long.valueOf(Long.valueOf(data.get(position).getRemark_time()) * 1000);
        String dateRemark = sdfTwo.format(remarkTime);
        remark_time_tv.setText(dateRemark);
        content_tv.setText(data.get(position).getRemark_content());



    }
}
