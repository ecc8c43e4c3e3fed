/*
 * Binds borrow records to rows showing money, a status, a time and a type. The status text gets
 * its colour from three fixed labels and its wording from numeric codes. The type string passed at
 * construction decides whether the time gets a suffix.
 */
package com.elberex.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elberex.assist.R;
import com.elberex.value.BorrowDetailValue;

import java.util.List;

public class BorrowDetailAdapter extends BaseAdapter {

	private Activity context;
	private List<BorrowDetailValue> list;
	/**
	 * Compared with "BorrowDetailsActivity" in getView; it must not be null, since equals is
	 * called on it.
	 */
	private String type;
	private LayoutInflater inflater = null;

	public BorrowDetailAdapter(Activity context, List<BorrowDetailValue> list,
			String type) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.type = type;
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
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_borrowdetail_item, null);
			holder.bitem_money_text = (TextView) view
					.findViewById(R.id.bitem_money_text);
			holder.bitem_status_text = (TextView) view
					.findViewById(R.id.bitem_status_text);
			// Read right after inflation and before any setTextColor, so it holds the layout's own
			// colours for restoring later.
			holder.bitem_status_colors = holder.bitem_status_text.getTextColors();
			holder.bitem_time_text = (TextView) view
					.findViewById(R.id.bitem_time_text);
			holder.bitem_type_text = (TextView) view
					.findViewById(R.id.bitem_type_text);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();

		}
		holder.bitem_money_text.setText(list.get(position).getMoney());
		// A colour of its own is set only for these three status texts. The numeric codes below
		// never match them, so those rows get the layout's default colour.
		if (list.get(position).getStatus().equals("去还款")) {
			holder.bitem_status_text.setTextColor(context.getResources()
					.getColor(R.color.egreen));
		} else if (list.get(position).getStatus().equals("还款结束")) {
			holder.bitem_status_text.setTextColor(context.getResources()
					.getColor(R.color.alipayblue));
		} else if (list.get(position).getStatus().equals("已逾期/去还款")) {
			holder.bitem_status_text.setTextColor(context.getResources()
					.getColor(R.color.red));
		} else {
			// Restores the saved default so a recycled row does not keep a colour set for an
			// earlier row.
			holder.bitem_status_text.setTextColor(holder.bitem_status_colors);
		}
		// Codes 0 to 5 map to fixed labels. Any other status, such as "去还款", is shown as it came,
		// so the colour and the label checks work on different sets of values.
		if(list.get(position).getStatus().equals("0")){
			holder.bitem_status_text.setText("正在审核");
		}else  if(list.get(position).getStatus().equals("1")){
			holder.bitem_status_text.setText("正在借款");
		}else  if(list.get(position).getStatus().equals("2")){
			holder.bitem_status_text.setText("审核失败");
		}else  if(list.get(position).getStatus().equals("3")){
			holder.bitem_status_text.setText("正在还款");
		}else  if(list.get(position).getStatus().equals("4")){
			holder.bitem_status_text.setText("还款成功");
		}else  if(list.get(position).getStatus().equals("5")){
			holder.bitem_status_text.setText("流标借款");
		}else{
			holder.bitem_status_text.setText(list.get(position).getStatus());
		}
		// Rows for the borrow details screen get the 应还 suffix after the time; every other type
		// shows the time alone.
		if (type.equals("BorrowDetailsActivity")) {
			holder.bitem_time_text.setText(list.get(position).getTime() + "应还");
		} else {
			holder.bitem_time_text.setText(list.get(position).getTime());
		}

		holder.bitem_type_text.setText(list.get(position).getType());
		return view;
	}

	class ViewHolder {
		private TextView bitem_status_text, bitem_time_text,
				bitem_money_text, bitem_type_text;
		private ColorStateList bitem_status_colors;
	}

}
