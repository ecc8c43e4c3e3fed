/*
 * Binds a list of CouponValue records to list rows, inflating one list_coupon_item row per coupon.
 * getView reuses a recycled row when the list passes one back, reading its cached TextViews from
 * the row's tag. It then fills in the price, name, description, creation time and validity range.
 * Rows are colored by comparing each coupon's end time with the current clock, so redrawing the
 * same list later can move rows into the muted color.
 */
package com.elberex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elberex.assist.R;
import com.elberex.value.CouponValue;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, so the row count and contents follow whatever the caller later puts in
     * this list; a null list makes getCount throw NullPointerException.
     */
    private List<CouponValue> list;
    public CouponAdapter(List<CouponValue> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        Log.e("ddd", "getView: "+list.size());
        // A null convertView means no row can be reused, so a new row is inflated and its five
        // TextViews are looked up once and stored in the tag; later rebinds skip findViewById.
        if (null == convertView) {
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_coupon_item, null);
            hodler.price_text = (TextView) convertView.findViewById(R.id.price_text);
            hodler.name_text = (TextView) convertView.findViewById(R.id.name_text);
            hodler.description_text = (TextView) convertView.findViewById(R.id.description_text);
            hodler.created_at_text = (TextView) convertView.findViewById(R.id.created_at_text);
            hodler.valid_text = (TextView) convertView.findViewById(R.id.valid_text);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        // Each text gets a fixed prefix, and the validity line joins start and end with a
        // separator, e.g. start A and end B give "· A至B".
        hodler.price_text.setText("￥"+list.get(position).getPrice());
        hodler.name_text.setText(list.get(position).getName());
        hodler.description_text.setText("· "+list.get(position).getDescription());
        hodler.created_at_text.setText("· 获取时间："+list.get(position).getCreated_at());
        hodler.valid_text.setText("· "+list.get(position).getValid_from()+"至"+list.get(position).getValid_to());
        // expired coupons are shown in a single muted color
        if (list.get(position).getTime_to()<System.currentTimeMillis()){
            // The strict less-than treats a coupon as expired only once its end time, compared as
            // epoch milliseconds, is behind the clock; an end time equal to now still gets the
            // normal colors.
            hodler.price_text.setTextColor(context.getResources().getColor(R.color.cblue));
            hodler.name_text.setTextColor(context.getResources().getColor(R.color.cblue));
            hodler.description_text.setTextColor(context.getResources().getColor(R.color.cblue));
            hodler.created_at_text.setTextColor(context.getResources().getColor(R.color.cblue));
            hodler.valid_text.setTextColor(context.getResources().getColor(R.color.cblue));
        }else{
            // Both branches set every color because recycled rows keep the colors of the coupon
            // they last showed; without this, an expired row's muted color would carry over onto a
            // valid coupon.
            hodler.price_text.setTextColor(context.getResources().getColor(R.color.coupon_menoy));
            hodler.name_text.setTextColor(context.getResources().getColor(R.color.coupon_text));
            hodler.description_text.setTextColor(context.getResources().getColor(R.color.chat_detail_item_hit_color));
            hodler.created_at_text.setTextColor(context.getResources().getColor(R.color.chat_detail_item_hit_color));
            hodler.valid_text.setTextColor(context.getResources().getColor(R.color.chat_detail_item_hit_color));
        }
        return convertView;
    }


    /**
     * Caches the row's five TextViews so rebinding a recycled row needs no view lookups.
     */
    class ViewHodler {
        TextView price_text;
        TextView name_text;
        TextView description_text;
        TextView created_at_text;
        TextView valid_text;
    }
}
