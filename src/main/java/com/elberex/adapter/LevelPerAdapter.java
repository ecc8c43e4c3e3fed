/*
 * Builds a ListView row for each LevelPerBean, showing its icon, its name, and one small tag per
 * level string in the bean's list. Each tag gets a colored background when the adapter's own level
 * is at least the tag's level, and a gray background otherwise. getView recycles rows through
 * MyHolder. It asks ifHasPer to compare the adapter's level with each tag.
 */
package com.elberex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elberex.assist.R;
import com.elberex.bean.LevelPerBean;
import com.elberex.view.RoundTransform;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LevelPerAdapter extends BaseAdapter{
	private Context context;
	private List<LevelPerBean> list;
	/**
	 * This is the level the tags are compared against. It is fixed when the adapter is
	 * constructed.
	 */
	private String level;
	private LayoutInflater mInflater;
	public LevelPerAdapter(Context context,List<LevelPerBean> list,String level) {
		this.context=context;
		this.list=list;
		this.level=level;
		mInflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// Both branches of this expression return list.size(), so an empty list gives 0.
		return list.size()!=0?list.size():0;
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
		MyHolder holder;
		if(convertView == null){
			holder = new MyHolder();
			convertView = mInflater.inflate(R.layout.levelper_item, null);  
			holder.iv=(ImageView) convertView.findViewById(R.id.iv);
			holder.tv=(TextView) convertView.findViewById(R.id.tv);
			holder.lin=(LinearLayout) convertView.findViewById(R.id.lin02);
			convertView.setTag(holder);
		}else {
			holder = (MyHolder) convertView.getTag(); 
        } 
		Picasso.with(context).load("https://www.app.example/"+list.get(position).getIcon_url())
		.transform(new RoundTransform()).into(holder.iv);
		holder.tv.setText(list.get(position).getName());
		List<String> levlist=list.get(position).getList();
		// a recycled row still holds the level tags of its previous item
		holder.lin.removeAllViews();
		// A new TextView is made for every tag on every bind, so the number of children in
		// holder.lin always equals the size of levlist.
		for (int i = 0; i < levlist.size(); i++) {
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView lv_tv=new TextView(context);
			if(ifHasPer(level,levlist.get(i))){
				lv_tv.setBackgroundResource(R.mipmap.lv_back);
			}else{
				lv_tv.setBackgroundResource(R.mipmap.lv_back_gray);
			}
			lv_tv.setText(levlist.get(i));
			lv_tv.setTextSize(11);
			lv_tv.setTypeface(Typeface.DEFAULT_BOLD);
			lv_tv.setPadding(5, 0, 5, 0);
			// Every tag after the first gets a 25-pixel left margin, so the gaps fall only between
			// tags.
			if (i>0) {
				lp.setMargins(25, 0, 0, 0);
			}
			lv_tv.setGravity(Gravity.CENTER);
			lv_tv.setTextColor(context.getResources().getColor(R.color.white));
			lv_tv.setLayoutParams(lp);
			holder.lin.addView(lv_tv);
		}
		return convertView;
	}
	class MyHolder{
		ImageView iv;
		TextView tv;
		LinearLayout lin;
	}
	
	/**
	 * ifHasPer takes the first run of digits from each string and compares the two as integers. It
	 * returns true when currentlev is greater than or equal to lev. For example, "Lv3" against
	 * "Lv5" compares 3 with 5 and returns false. If a string contains no digits, it is passed
	 * unchanged to parseInt, which throws NumberFormatException.
	 */
	public boolean ifHasPer(String currentlev,String lev){
		Pattern p=  Pattern.compile("(\\d+)");
		Matcher m=p.matcher(currentlev);
		while (m.find()){
			if(!"".equals(m.group())){
				currentlev=m.group();
				break;
			}
		}

		Pattern p1=  Pattern.compile("(\\d+)");
		Matcher m1=p1.matcher(lev);
		while (m1.find()){
			if(!"".equals(m1.group())){
				lev=m1.group();
				break;
			}
		}
		int curlevint=Integer.parseInt(currentlev);
		int levint=Integer.parseInt(lev);
		if (curlevint==levint||curlevint>levint) {
			return true;
		}else {
			return false;
		}
		
	}
	
}
