/*
 * Lists used or expired backpack items, binding each BackpackBean to a card or coupon row chosen
 * by isCard(). getView inflates or recycles a row whose holder type matches getItemViewType, then
 * fills in the name and dates and marks the status. A status equal to "used" shows the used label
 * or icon, and every other status shows the expired one.
 */
package com.elberex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberex.assist.R;
import com.elberex.bean.BackpackBean;

import java.util.List;

public class BackpackOverdueAdapter extends BaseAdapter {

	/**
	 * Type codes index the list's recycled views and must stay below getViewTypeCount(), which is
	 * 2 here.
	 */
	final int TYPE_CARD = 0;
	final int TYPE_COUPON = 1;
	private List<BackpackBean> list;
	private Context context;

	public BackpackOverdueAdapter(Context context, List<BackpackBean> list) {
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
		CardHodler cwholder = null;
		CouponHodler cvholder = null;
		// The same type value drives the inflate, reuse and fill switches, so only the holder for
		// this type is non-null when it is used.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_CARD:
				cwholder = new CardHodler();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.card_overdue_item, null);
				cwholder.name_text = (TextView) convertView.findViewById(R.id.name_tv);
				cwholder.valid_text = (TextView) convertView.findViewById(R.id.end_tv);
				cwholder.user_now_text = (TextView) convertView.findViewById(R.id.use_now_tv);
				convertView.setTag(cwholder);
				break;
			case TYPE_COUPON:
				cvholder = new CouponHodler();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.new_couponoverdul_item, null);
				cvholder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				cvholder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				cvholder.tv_des = (TextView) convertView
						.findViewById(R.id.tv_des);
				cvholder.tv_from = (TextView) convertView
						.findViewById(R.id.tv_from);
				cvholder.tv_to = (TextView) convertView.findViewById(R.id.tv_to);
				cvholder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
				convertView.setTag(cvholder);
				break;
			}
		} else {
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
			// Shows the end date cut before the first 'T'; a value without a 'T' makes substring
			// throw.
			cwholder.valid_text.setText("有效期至"+list.get(position).getEnd().substring(0, list.get(position).getEnd().indexOf("T")));

			// Any status other than exactly "used", including an empty one, counts as expired; a
			// null status throws on equals.
			if(list.get(position).getStatus().equals("used"))
			{
				cwholder.user_now_text.setText("已使用");
			}else
			{
				cwholder.user_now_text.setText("已过期");
			}

			break;
		case TYPE_COUPON:
			BackpackBean bean = list.get(position);
			cvholder.tv_price.setText(bean.getPrice());
			cvholder.tv_name.setText(bean.getName());
			cvholder.tv_des.setText(bean.getDes());
			cvholder.tv_from.setText(bean.getFrom().substring(0, bean.getFrom().indexOf("T")));
			cvholder.tv_to.setText(bean.getEnd().substring(0, bean.getEnd().indexOf("T")));

			// The icon is set on both branches, so a recycled row always gets the icon for its own
			// item.
			if(bean.getStatus().equals("used"))
			{
				cvholder.iv_type.setBackgroundResource(R.mipmap.confirmpaymentpage_icon_used);
			}else
			{
				cvholder.iv_type.setBackgroundResource(R.mipmap.confirmpaymentpage_icon_expired);
			}

			break;
		}

		return convertView;
	}

	/**
	 * Holds the card row's views, including the label that carries the used or expired text.
	 */
	class CardHodler {
		TextView name_text;
		TextView valid_text;
		TextView user_now_text;
	}
	class CouponHodler{
		TextView tv_price;
		TextView tv_des;
		TextView tv_from;
		TextView tv_to;
		TextView tv_name;
		ImageView iv_type;
	}
}
