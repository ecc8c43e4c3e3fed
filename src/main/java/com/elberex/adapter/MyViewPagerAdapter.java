package com.elberex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elberex.view.TouchImageView;

import java.util.List;

/**
 * Pages over the caller's list of image views. The caller may remove views from the list and call
 * notifyDataSetChanged(): every page is then laid out again from the list.
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private List<TouchImageView> list;

	public MyViewPagerAdapter(List<TouchImageView> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TouchImageView view = list.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
