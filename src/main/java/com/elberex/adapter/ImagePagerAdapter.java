package com.elberex.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elberex.assist.WebViewActivity;
import com.elberex.bean.ActivityBean;

import java.util.List;

/**
 * The home banners: one image per activity (its banner key on the CDN); a tap opens the activity's
 * page in WebViewActivity, with the extras it shares from.
 */
public class ImagePagerAdapter extends PagerAdapter {
	private Context context;
	private List<ActivityBean> list;

	public ImagePagerAdapter(Context context, List<ActivityBean> list) {
		this.context = context;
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
		final ActivityBean bean = list.get(position);
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Glide.with(context).load(Uri.parse("https://cdn.app.example/%40" + bean.getSmallbanner_url())).into(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", bean.getWebsite_url());
				intent.putExtra("istopbar", bean.getTop_bar());
				intent.putExtra("ac_des", bean.getAc_des());
				intent.putExtra("ac_name", bean.getAc_name());
				intent.putExtra("icon_url", bean.getIcon_url());
				intent.putExtra("title", "活动详情");
				intent.putExtra("from", "activity");
				intent.putExtra("activity_id", bean.getActivity_id());
				context.startActivity(intent);
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
