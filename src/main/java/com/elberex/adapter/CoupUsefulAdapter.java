package com.elberex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberex.assist.R;
import com.elberex.bean.CouponBean;

import java.util.List;

/**
 * Lists coupons: usable ones ("useful") in the plain row, used and overdue ones in the history row
 * with the used or expired icon. Only the date part of valid_from and valid_to is shown.
 */
public class CoupUsefulAdapter extends BaseAdapter {
	private Context context;
	private List<CouponBean> list;

	public CoupUsefulAdapter(Context context, List<CouponBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return "useful".equals(list.get(position).getStatus()) ? 0 : 1;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(type == 0 ? R.layout.new_couponuseful_item : R.layout.new_couponoverdul_item, null);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
			holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
			holder.tv_to = (TextView) convertView.findViewById(R.id.tv_to);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CouponBean bean = list.get(position);
		holder.tv_price.setText(bean.getCouponPrice());
		holder.tv_name.setText(bean.getName());
		holder.tv_des.setText(bean.getDes());
		holder.tv_from.setText(bean.getFrom().split("T")[0]);
		holder.tv_to.setText(bean.getTo().split("T")[0]);
		if (type == 1) {
			holder.iv_type.setBackgroundResource("used".equals(bean.getStatus()) ? R.mipmap.confirmpaymentpage_icon_used : R.mipmap.confirmpaymentpage_icon_expired);
		}
		return convertView;
	}

	class Holder {
		TextView tv_price;
		TextView tv_name;
		TextView tv_des;
		TextView tv_from;
		TextView tv_to;
		ImageView iv_type;
	}
}
