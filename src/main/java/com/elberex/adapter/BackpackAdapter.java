/*
 * Binds a list of BackpackBean items to two row layouts, a card row and a coupon row, picked per
 * item by isCard(). getItemViewType drives both the list's view recycling and the three switches
 * in getView. Those switches inflate or reuse a view holder, then fill it. Card rows are coloured
 * by their precondition string, and only raise_amount cards show an icon that opens a
 * WebViewActivity. Both kinds show dates cut at the first 'T' of the stored timestamp.
 */
package com.elberex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberex.assist.R;
import com.elberex.assist.WebViewActivity;
import com.elberex.bean.BackpackBean;

import java.util.List;

public class BackpackAdapter extends BaseAdapter {

	/**
	 * Type codes must stay between 0 and getViewTypeCount() - 1, because the list uses them to
	 * index its recycled views; 0 and 1 fit the count of 2.
	 */
	final int TYPE_CARD = 0;
	final int TYPE_COUPON = 1;
	private List<BackpackBean> list;
	private Context context;

	public BackpackAdapter(Context context, List<BackpackBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getViewTypeCount() {
		// 两种类型的View
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 根据信息对象的属性判断是哪一种布局
	  return list.get(position).isCard() ?TYPE_CARD: TYPE_COUPON;
	}

	@Override
	public int getCount() {

		// Gives the same result as list.size(); the list must not be null.
		return list.size() > 0 ? list.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the holder matching this row's type is set and the other stays null. It is never
		// touched, because all three switches branch on the same type value.
		CardHodler cwholder = null;
		CouponHodler cvholder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_CARD:
				cwholder = new CardHodler();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.card_item, null);
				cwholder.name_text = (TextView) convertView.findViewById(R.id.name_tv);
				cwholder.valid_text = (TextView) convertView.findViewById(R.id.end_tv);
				cwholder.re01 = (RelativeLayout) convertView.findViewById(R.id.re01);
				cwholder.re02 = (RelativeLayout) convertView.findViewById(R.id.re02);
				cwholder.iv = (ImageView) convertView.findViewById(R.id.raise_iv);
				convertView.setTag(cwholder);
				break;
			case TYPE_COUPON:
				cvholder = new CouponHodler();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.new_couponuseful_item, null);
				cvholder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				cvholder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				cvholder.tv_des = (TextView) convertView
						.findViewById(R.id.tv_des);
				cvholder.tv_from = (TextView) convertView
						.findViewById(R.id.tv_from);
				cvholder.tv_to = (TextView) convertView.findViewById(R.id.tv_to);
				convertView.setTag(cvholder);
				break;
			}
		} else {
			// Because getItemViewType is overridden, the list only hands back a view built for the
			// same type, so this cast matches the holder stored at inflation.
			switch (type) {
			case TYPE_CARD:
				cwholder = (CardHodler) convertView.getTag();
				break;
			case TYPE_COUPON:
				cvholder = (CouponHodler) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_CARD:
			cwholder.name_text.setText(list.get(position).getName());
			// Keeps the text before the first 'T', so a value shaped like yyyy-MM-ddThh:mm shows
			// only its date part. A value with no 'T' makes indexOf return -1 and substring throw.
			cwholder.valid_text.setText("有效期至"+list.get(position).getEnd().substring(0, list.get(position).getEnd().indexOf("T")));
			// Text colour and both backgrounds are set together per precondition. A precondition
			// not listed here sets none of them, so a recycled view keeps the colours of the row
			// it showed last.
			if("credit".equals(list.get(position).getPrecondition())){
				cwholder.name_text.setTextColor(context.getResources().getColor(R.color.card_credit));
				cwholder.re01.setBackgroundResource(R.color.card_credit);
				cwholder.re02.setBackgroundResource(R.color.card_credit);
			} else if("free_interest".equals(list.get(position).getPrecondition())){
				cwholder.name_text.setTextColor(context.getResources().getColor(R.color.card_no_interest));
				cwholder.re01.setBackgroundResource(R.color.card_no_interest);
				cwholder.re02.setBackgroundResource(R.color.card_no_interest);
			} else if("raise_amount".equals(list.get(position).getPrecondition())){
				cwholder.name_text.setTextColor(context.getResources().getColor(R.color.card_raise_count));
				cwholder.re01.setBackgroundResource(R.color.card_raise_count);
				cwholder.re02.setBackgroundResource(R.color.card_raise_count);
			} else if("lottery".equals(list.get(position).getPrecondition())){
				cwholder.name_text.setTextColor(context.getResources().getColor(R.color.card_lucky_draw));
				cwholder.re01.setBackgroundResource(R.color.card_lucky_draw);
				cwholder.re02.setBackgroundResource(R.color.card_lucky_draw);
			} else if("erase_remark".equals(list.get(position).getPrecondition())){
				cwholder.name_text.setTextColor(context.getResources().getColor(R.color.card_erase_remark));
				cwholder.re01.setBackgroundResource(R.color.card_erase_remark);
				cwholder.re02.setBackgroundResource(R.color.card_erase_remark);
			} else if("additional_checkin".equals(list.get(position).getPrecondition())){
				cwholder.name_text.setTextColor(context.getResources().getColor(R.color.card_additional_checkin));
				cwholder.re01.setBackgroundResource(R.color.card_additional_checkin);
				cwholder.re02.setBackgroundResource(R.color.card_additional_checkin);
			}
			// The icon is shown or hidden on every bind, so a recycled row never keeps the icon
			// left over from a raise_amount row.
			if("raise_amount".equals(list.get(position).getPrecondition())){
				cwholder.iv.setVisibility(View.VISIBLE);
				cwholder.iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("title","提额卡说明" );
						// The url extra is a bare page name with no scheme or host, passed as-is
						// to WebViewActivity.
						intent.putExtra("url","railsAccount.html");
						context.startActivity(intent);
					}
				});
			}else {
				cwholder.iv.setVisibility(View.GONE);
			}
			break;
		case TYPE_COUPON:
			BackpackBean bean = list.get(position);
			cvholder.tv_price.setText(bean.getPrice());
			cvholder.tv_name.setText(bean.getName());
			cvholder.tv_des.setText(bean.getDes());
			// Same cut at the first 'T' as the card row, applied to both the start and end dates.
			cvholder.tv_from.setText(bean.getFrom().substring(0, bean.getFrom().indexOf("T")));
			cvholder.tv_to.setText(bean.getEnd().substring(0, bean.getEnd().indexOf("T")));
			break;
		}

		return convertView;
	}

	/**
	 * Caches the card row's views so findViewById runs once per inflated view rather than on every
	 * bind.
	 */
	class CardHodler {
		TextView name_text;
		TextView valid_text;
		RelativeLayout re01,re02;
		ImageView iv;
	}
	class CouponHodler{
		TextView tv_price;
		TextView tv_des;
		TextView tv_from;
		TextView tv_to;
		TextView tv_name;
	}


}
