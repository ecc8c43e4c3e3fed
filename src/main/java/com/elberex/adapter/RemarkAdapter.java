/*
 * Lists remarks for a ListView using two row layouts. An entity with a non-null status gets the
 * remark_none_item placeholder, and one with a null status gets a full remark row with avatar,
 * gender icon, one to five stars, task name and two dates converted from seconds. Each layout has
 * its own holder in the view tag, and getItemViewType, getViewTypeCount and the TYPE constants
 * must agree so that a recycled view is cast to the right holder. setData appends, remove deletes
 * by index, and setPosition marks one row for a gray background.
 */
package com.elberex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.assist.R;
import com.elberex.bean.RemarkEntity;
import com.elberex.view.CircleTransformt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RemarkAdapter extends BaseAdapter {

    private List<RemarkEntity> list;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * TYPE_1 and TYPE_2 match the 0 and 1 returned by getItemViewType, and TYPE_1 is the
     * placeholder row.
     */
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    /**
     * -1 matches no index, so no row is highlighted until setPosition is called.
     */
    private int selectedPosition = -1;// 选中的位置


    public RemarkAdapter(List<RemarkEntity> list, Context context) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);

    }



    /**
     * The count must cover every value getItemViewType returns; ListView keeps a separate recycle
     * pool for each type, which is why getView can trust the holder class of a recycled view.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }


    /**
     * Appends to the list given to the constructor, which is kept by reference, and then redraws.
     */
    public void setData(List<RemarkEntity> morelist) {
        list.addAll(morelist);
        notifyDataSetChanged();
    }

    /**
     * Only stores the index; the highlight appears the next time the list redraws, for example
     * after notifyDataSetChanged.
     */
    public void setPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Deletes by index, which shifts every later entry down by one, and then redraws.
     */
    public void remove(int position){
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size() != 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A non-null status gives 0, the placeholder row; a null status gives 1, the full remark
        // row.
        return list.get(position).getStatus()!=null? 0:1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyHolder holder = null;
        NoneHolder noneHolder = null;


        RemarkEntity entity = list.get(position);
        int type = getItemViewType(position);


        // A new row is inflated only when no recycled view is offered; ListView only hands back a
        // view of the same type, so the tag casts below match.
        if (convertView == null) {

            switch (type) {

                case TYPE_1:
                    noneHolder = new NoneHolder();
                    convertView = mInflater.inflate(R.layout.remark_none_item, null);
                    noneHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
                    noneHolder.tv = (TextView) convertView.findViewById(R.id.tv);
                    convertView.setTag(noneHolder);

                    break;
                case TYPE_2:
                    holder = new MyHolder();
                    convertView = mInflater.inflate(R.layout.remark_item, null);
                    holder.icon_img = (ImageView) convertView.findViewById(R.id.remarker_icon_img);
                    holder.gender_iv = (ImageView) convertView.findViewById(R.id.remarker_gender_img);
                    holder.star_img1 = (ImageView) convertView.findViewById(R.id.star_img1);
                    holder.star_img2 = (ImageView) convertView.findViewById(R.id.star_img2);
                    holder.star_img3 = (ImageView) convertView.findViewById(R.id.star_img3);
                    holder.star_img4 = (ImageView) convertView.findViewById(R.id.star_img4);
                    holder.star_img5 = (ImageView) convertView.findViewById(R.id.star_img5);
                    holder.task_creat_tv = (TextView) convertView.findViewById(R.id.task_time_tv);
                    holder.task_name_tv = (TextView) convertView.findViewById(R.id.task_name_tv);
                    holder.remark_creat_tv = (TextView) convertView.findViewById(R.id.remark_time_tv);
                    holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);

                    convertView.setTag(holder);

                    break;

                default:
                    break;
            }

        } else {

            switch (type) {
                case TYPE_1:
                    noneHolder = (NoneHolder) convertView.getTag();

                    break;

                case TYPE_2:
                    holder = (MyHolder) convertView.getTag();

                    break;

                default:
                    break;
            }

        }

        switch (type) {

            case TYPE_1:

                // The placeholder row only gets the tasknone image, and its TextView keeps the
                // text from the layout.
                noneHolder.iv.setBackgroundResource(R.mipmap.tasknone);

                break;

            case TYPE_2:


                // The avatar is loaded through Glide from a fixed prefix plus the owner's icon
                // path and is cropped to a circle.
                Glide.with(mInflater.getContext()).load("https://cdn.taskhub.example/%40" + entity.getOwner_icon_url()).
                        transform(new CircleTransformt(context)).into(holder.icon_img);

                // Exactly "male" shows the boy icon and any other string shows the girl icon; a
                // null gender throws NullPointerException.
                if (entity.getOwner_gender().equals("male")) {
                    holder.gender_iv.setBackgroundResource(R.mipmap.boy);
                } else {
                    holder.gender_iv.setBackgroundResource(R.mipmap.girl);

                }

                // A rating n from 1 to 5 shows the first n stars and hides the rest, so 3 shows
                // stars one to three. Any other number, such as 0 or 6, hides all five, and
                // non-numeric text throws NumberFormatException. Every branch sets all five stars,
                // so a recycled row never keeps old stars.
                int rating = Integer.parseInt(entity.getRating());
                if (rating == 1) {

                    holder.star_img1.setVisibility(View.VISIBLE);
                    holder.star_img2.setVisibility(View.GONE);
                    holder.star_img3.setVisibility(View.GONE);
                    holder.star_img4.setVisibility(View.GONE);
                    holder.star_img5.setVisibility(View.GONE);

                } else if (rating == 2) {
                    holder.star_img1.setVisibility(View.VISIBLE);
                    holder.star_img2.setVisibility(View.VISIBLE);
                    holder.star_img3.setVisibility(View.GONE);
                    holder.star_img4.setVisibility(View.GONE);
                    holder.star_img5.setVisibility(View.GONE);

                } else if (rating == 3) {
                    holder.star_img1.setVisibility(View.VISIBLE);
                    holder.star_img2.setVisibility(View.VISIBLE);
                    holder.star_img3.setVisibility(View.VISIBLE);
                    holder.star_img4.setVisibility(View.GONE);
                    holder.star_img5.setVisibility(View.GONE);
                } else if (rating == 4) {
                    holder.star_img1.setVisibility(View.VISIBLE);
                    holder.star_img2.setVisibility(View.VISIBLE);
                    holder.star_img3.setVisibility(View.VISIBLE);
                    holder.star_img4.setVisibility(View.VISIBLE);
                    holder.star_img5.setVisibility(View.GONE);
                } else if (rating == 5) {

                    holder.star_img1.setVisibility(View.VISIBLE);
                    holder.star_img2.setVisibility(View.VISIBLE);
                    holder.star_img3.setVisibility(View.VISIBLE);
                    holder.star_img4.setVisibility(View.VISIBLE);
                    holder.star_img5.setVisibility(View.VISIBLE);
                } else {
                    holder.star_img1.setVisibility(View.GONE);
                    holder.star_img2.setVisibility(View.GONE);
                    holder.star_img3.setVisibility(View.GONE);
                    holder.star_img4.setVisibility(View.GONE);
                    holder.star_img5.setVisibility(View.GONE);
                }

                holder.task_name_tv.setText(entity.getTask_name());

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // The creation time is stored in seconds, and multiplying by 1000 gives the
                // milliseconds that Date expects, so 86400 becomes 86,400,000. new Long throws
                // NumberFormatException on non-numeric text.
                long lt = new Long(entity.getTask_creat_time());
                Date date = new Date(lt * 1000);
                String time1 = format.format(date);
                holder.task_creat_tv.setText(time1);


                // The remark time adds hours and minutes to the day, and both formats use the
                // device's default time zone.
                SimpleDateFormat sdfTwo = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                long lt2 = new Long(entity.getRemark_time());
                Date date2 = new Date(lt2 * 1000);
                String time2 = sdfTwo.format(date2);

                holder.remark_creat_tv.setText(time2);
                holder.content_tv.setText(entity.getRemark_content());

                break;
            default:

                break;
        }


        // The background is reset on every call because a recycled view keeps the background it
        // last had; the selected row gets lightgray2 and every other row gets white.
        if (selectedPosition != position) {
            convertView.setBackgroundResource(R.color.white);
        } else if (selectedPosition == position) {
            convertView.setBackgroundResource(R.color.lightgray2);
        }


        return convertView;
    }

    /**
     * Holder for placeholder rows.
     */
    class NoneHolder {

        TextView tv;
        ImageView iv;
    }

    /**
     * Holder for full remark rows, with the avatar, gender icon, five stars and four text fields.
     */
    class MyHolder {
        ImageView icon_img, gender_iv, star_img1, star_img2, star_img3, star_img4, star_img5;
        TextView task_creat_tv, task_name_tv, remark_creat_tv, content_tv;
    }
}
