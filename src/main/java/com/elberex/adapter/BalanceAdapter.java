/*
 * Shows balance records as rows with an avatar, payment name, creation time and amount, reusing
 * row views through a tagged holder. The avatar is loaded with Glide from an address built from
 * the record's owner and passed through CircleTransformt.
 */
package com.elberex.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.assist.BalanceActivity;
import com.elberex.assist.R;
import com.elberex.value.BalanceValue;
import com.elberex.view.CircleTransformt;

import java.util.List;

public class BalanceAdapter extends BaseAdapter{

	private List<BalanceValue> list;
	private BalanceActivity context;
	public BalanceAdapter(BalanceActivity context,List<BalanceValue> list) {
		this.context = context;
		this.list = list;
	}
	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHodler holder;
		if(view==null){
			holder = new ViewHodler();
			view= LayoutInflater.from(context).inflate(R.layout.list_balance_item,null);
			holder.avatar_img = (ImageView)view.findViewById(R.id.avatar_img);
			holder.payment_name_text=(TextView)view.findViewById(R.id.payment_name_text);
			holder.time_text=(TextView)view.findViewById(R.id.time_text);
			holder.amount_text=(TextView)view.findViewById(R.id.amount_text);
			view.setTag(holder);
		}else{
			holder=(ViewHodler)view.getTag();
		}
		 // Glide starts a new load on each bind and shows the placeholder until it finishes. A new
		 // load into the same ImageView replaces any earlier request from the row this view showed
		 // before.
		 Glide.with(context)
				 .load(Uri.parse("https://cdn.avatars.example/%40"+list.get(i).getOwner()+"-thumb128"))
				 .placeholder(R.mipmap.uesr_placeholder)
                 .transform(new CircleTransformt(context))
				 .into(holder.avatar_img);
		holder.payment_name_text.setText(list.get(i).getPayment_name());
		holder.time_text.setText(list.get(i).getCreated_at());
        holder.amount_text.setText(list.get(i).getAmount());
		return view;
	}
	class ViewHodler{
		private ImageView avatar_img;
		private TextView payment_name_text, time_text,amount_text;
		
	}

}
