/*
 * Lays out pendants for a ListView as two sections, each a header row followed by rows of one to
 * four pendants. Position 0 heads the first get_count rows, position get_count + 1 heads the rest,
 * and every other position maps back into the data list. getView shows each row's slots with
 * image, name and an in-use badge, and also writes any in-use pendant's url and name into
 * SharedData. A slot's tap calls PendantActivity.set_pendant for a received pendant not in use,
 * and shows a toast for a pendant outside the received group. The context must therefore be a
 * PendantActivity.
 */
package com.elberex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.assist.PendantActivity;
import com.elberex.assist.R;
import com.elberex.bean.PendantBean;
import com.elberex.utility.SharedData;

import java.util.List;

public class PendantAdapter extends BaseAdapter {
	/**
	 * Header rows. The two type values must stay 0 and 1, because ListView requires each view type
	 * to lie in the range 0 to getViewTypeCount() - 1.
	 */
	private final int TYPE_1 = 0;
	/**
	 * Pendant rows, each holding up to four slots.
	 */
	private final int TYPE_2 = 1;

	/**
	 * Used for inflation and image loading, and cast to PendantActivity inside the click handlers.
	 */
	private Context context;
	// 已领取部分的行数
	private int get_count;

	/**
	 * Each inner list is one displayed row. The first get_count rows belong to the first section,
	 * and the rest to the second.
	 */
	private List<List<PendantBean>> data;

	/**
	 * Only the rows are replaced. get_count keeps its constructor value, so the new list must put
	 * the same number of rows in the first section.
	 */
	public void setData(List<List<PendantBean>> data) {
		this.data = data;
		notifyDataSetChanged();// 刷新数据
	}

	public PendantAdapter(Context context, List<List<PendantBean>> data,int get_count) {
		super();
		this.context = context;
		this.data = data;
		this.get_count = get_count;
	}

	@Override
	public int getItemViewType(int position) {
		// Header rows sit at 0 and get_count + 1. With get_count 2, positions 0 and 3 are headers.
		if ((position != 0) && (position != (get_count + 1))) {
			return TYPE_2;
		} else {
			return TYPE_1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		// Two extra positions hold the headers. An empty list yields 0, so no header is drawn at
		// all, not even the first one with its empty-section note.
		if (data.size() > 0) {
			return data.size() + 2;
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		if ((position != 0) && (position != (get_count + 1))) {
			// Rows after the second header skip both headers, and rows before it skip only the
			// first. With get_count 2, position 1 gives row 0, position 2 gives row 1 and position
			// 4 gives row 2.
			return data.get(position > (get_count + 1) ? position - 2 : position - 1);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are stable only while the list itself is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SectionHolder sectionHolder = null;
		MyHolder myHolder = null;
		int type = getItemViewType(position);
		// ListView passes back only a convertView of the same type as getItemViewType reported, so
		// the tag can be cast to the matching holder.
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				sectionHolder = new SectionHolder();
				// With a null parent the root's layout params are dropped, and the list supplies
				// default ones.
				convertView = LayoutInflater.from(context).inflate(R.layout.pendant_section_item, null);
				sectionHolder.tv = (TextView) convertView.findViewById(R.id.tv_section);
				sectionHolder.no_get_tv = (TextView) convertView.findViewById(R.id.no_get_tv);
				convertView.setTag(sectionHolder);
				break;
			case TYPE_2:
				myHolder = new MyHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.pendant_item, null);
				myHolder.iv01 = (ImageView) convertView.findViewById(R.id.iv01);
				myHolder.iv02 = (ImageView) convertView.findViewById(R.id.iv02);
				myHolder.iv03 = (ImageView) convertView.findViewById(R.id.iv03);
				myHolder.iv04 = (ImageView) convertView.findViewById(R.id.iv04);
				myHolder.tv01 = (TextView) convertView.findViewById(R.id.tv01);
				myHolder.tv02 = (TextView) convertView.findViewById(R.id.tv02);
				myHolder.tv03 = (TextView) convertView.findViewById(R.id.tv03);
				myHolder.tv04 = (TextView) convertView.findViewById(R.id.tv04);
				myHolder.re01 = (RelativeLayout) convertView.findViewById(R.id.re1);
				myHolder.re02 = (RelativeLayout) convertView.findViewById(R.id.re2);
				myHolder.re03 = (RelativeLayout) convertView.findViewById(R.id.re3);
				myHolder.re04 = (RelativeLayout) convertView.findViewById(R.id.re4);
				myHolder.used_iv01 = (ImageView) convertView.findViewById(R.id.used_iv01);
				myHolder.used_iv02 = (ImageView) convertView.findViewById(R.id.used_iv02);
				myHolder.used_iv03 = (ImageView) convertView.findViewById(R.id.used_iv03);
				myHolder.used_iv04 = (ImageView) convertView.findViewById(R.id.used_iv04);
				convertView.setTag(myHolder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				sectionHolder = (SectionHolder) convertView.getTag();
				break;
			case TYPE_2:
				myHolder = (MyHolder) convertView.getTag();
				break;
			}
		}

		switch (type) {
		case TYPE_1:
			// Only the first header can show no_get_tv, and only when the first section has no
			// rows. The second header always hides it with no action, since it never changes that
			// view.
			if (position == 0) {
				sectionHolder.tv.setText("已领取");
				if (get_count == 0) {
					sectionHolder.no_get_tv.setVisibility(View.VISIBLE);
				} else {
					sectionHolder.no_get_tv.setVisibility(View.GONE);
				}
			} else {
				sectionHolder.tv.setText("更多挂件");
			}

			break;
		case TYPE_2:
			final List<PendantBean> beans;
			// The same position-to-row mapping as getItem.
			if (position > (get_count + 1)) {
				beans = data.get(position - 2);
			} else {
				beans = data.get(position - 1);
			}

			// Unused slots become INVISIBLE rather than GONE, so they still take their space and a
			// short row keeps the same slot widths as a full one.
			if (beans.size() == 1) {
				myHolder.re01.setVisibility(View.VISIBLE);
				myHolder.re02.setVisibility(View.INVISIBLE);
				myHolder.re03.setVisibility(View.INVISIBLE);
				myHolder.re04.setVisibility(View.INVISIBLE);
			} else if (beans.size() == 2) {
				myHolder.re01.setVisibility(View.VISIBLE);
				myHolder.re02.setVisibility(View.VISIBLE);
				myHolder.re03.setVisibility(View.INVISIBLE);
				myHolder.re04.setVisibility(View.INVISIBLE);
			} else if (beans.size() == 3) {
				myHolder.re01.setVisibility(View.VISIBLE);
				myHolder.re02.setVisibility(View.VISIBLE);
				myHolder.re03.setVisibility(View.VISIBLE);
				myHolder.re04.setVisibility(View.INVISIBLE);
			} else if (beans.size() == 4) {
				myHolder.re01.setVisibility(View.VISIBLE);
				myHolder.re02.setVisibility(View.VISIBLE);
				myHolder.re03.setVisibility(View.VISIBLE);
				myHolder.re04.setVisibility(View.VISIBLE);
			}
			// A recycled cell must not keep another pendant's listener; a cell with an action gets
			// it again below.
			myHolder.re01.setOnClickListener(null);
			myHolder.re02.setOnClickListener(null);
			myHolder.re03.setOnClickListener(null);
			myHolder.re04.setOnClickListener(null);

			// Each getStatus and getGroup value must be non-null, because equals is called on it
			// directly. Status "true" marks the pendant in use and copies its url and name into
			// SharedData. When several rows hold one, the last row drawn wins.
			if (beans.size() == 1) {
				Glide.with(context).load("https://cdn.example/%40" + beans.get(0).getPendant_url()).into(myHolder.iv01);
				myHolder.tv01.setText(beans.get(0).getName());
				if (beans.get(0).getStatus().equals("true")) {
					myHolder.used_iv01.setVisibility(View.VISIBLE);
					SharedData.getInstance().set("avatar_pendant", beans.get(0).getPendant_url());
					SharedData.getInstance().set("avatar_pendant_name", beans.get(0).getName());
				} else {
					myHolder.used_iv01.setVisibility(View.GONE);
				}

				// In the received group, only a pendant whose status is "false" gets a set_pendant
				// listener. One already in use keeps the null listener set above, so tapping it
				// does nothing. Any other group gets the toast listener.
				if(beans.get(0).getGroup().equals("received")){
					if(beans.get(0).getStatus().equals("false")){
						myHolder.re01.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
                                ((PendantActivity)(context)).set_pendant(beans.get(0).getId());
							}
						});
					}
				}else{
					myHolder.re01.setOnClickListener(new setPendantListener());
				}
				// Slots left empty are marked non-clickable.
				myHolder.re02.setClickable(false);
				myHolder.re03.setClickable(false);
				myHolder.re04.setClickable(false);
			} else if (beans.size() == 2) {
				// The two-slot case repeats the one-slot steps for slots 1 and 2.
				Glide.with(context).load("https://cdn.example/%40" + beans.get(0).getPendant_url()).into(myHolder.iv01);
				Glide.with(context).load("https://cdn.example/%40" + beans.get(1).getPendant_url()).into(myHolder.iv02);
				myHolder.tv01.setText(beans.get(0).getName());
				myHolder.tv02.setText(beans.get(1).getName());
				if (beans.get(0).getStatus().equals("true")) {
					myHolder.used_iv01.setVisibility(View.VISIBLE);
					SharedData.getInstance().set("avatar_pendant", beans.get(0).getPendant_url());
					SharedData.getInstance().set("avatar_pendant_name", beans.get(0).getName());
				} else {
					myHolder.used_iv01.setVisibility(View.GONE);
				}
				if (beans.get(1).getStatus().equals("true")) {
					myHolder.used_iv02.setVisibility(View.VISIBLE);
					// If both pendants here are marked "true", the second one's values overwrite
					// the first in SharedData.
					SharedData.getInstance().set("avatar_pendant", beans.get(1).getPendant_url());
					SharedData.getInstance().set("avatar_pendant_name", beans.get(1).getName());
				} else {
					myHolder.used_iv02.setVisibility(View.GONE);
				}

				if(beans.get(0).getGroup().equals("received")){
					if(beans.get(0).getStatus().equals("false")){
						myHolder.re01.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								((PendantActivity)(context)).set_pendant(beans.get(0).getId());
							}
						});
					}
				}else{
					myHolder.re01.setOnClickListener(new setPendantListener());
				}

				if(beans.get(1).getGroup().equals("received")){
					if(beans.get(1).getStatus().equals("false")){
						myHolder.re02.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								((PendantActivity)(context)).set_pendant(beans.get(1).getId());
							}
						});
					}
				}else{
					myHolder.re02.setOnClickListener(new setPendantListener());
				}

				myHolder.re03.setClickable(false);
				myHolder.re04.setClickable(false);

			} else if (beans.size() == 3) {
				// The three-slot case repeats the same steps for slots 1 to 3, and only slot 4
				// stays non-clickable.
				Glide.with(context).load("https://cdn.example/%40" + beans.get(0).getPendant_url()).into(myHolder.iv01);
				Glide.with(context).load("https://cdn.example/%40" + beans.get(1).getPendant_url()).into(myHolder.iv02);
				Glide.with(context).load("https://cdn.example/%40" + beans.get(2).getPendant_url()).into(myHolder.iv03);
				myHolder.tv01.setText(beans.get(0).getName());
				myHolder.tv02.setText(beans.get(1).getName());
				myHolder.tv03.setText(beans.get(2).getName());
				if (beans.get(0).getStatus().equals("true")) {
					myHolder.used_iv01.setVisibility(View.VISIBLE);
					SharedData.getInstance().set("avatar_pendant", beans.get(0).getPendant_url());
					SharedData.getInstance().set("avatar_pendant_name", beans.get(0).getName());
				} else {
					myHolder.used_iv01.setVisibility(View.GONE);
				}
				if (beans.get(1).getStatus().equals("true")) {
					myHolder.used_iv02.setVisibility(View.VISIBLE);
					SharedData.getInstance().set("avatar_pendant", beans.get(1).getPendant_url());
					SharedData.getInstance().set("avatar_pendant_name", beans.get(1).getName());
				} else {
					myHolder.used_iv02.setVisibility(View.GONE);
				}
				if (beans.get(2).getStatus().equals("true")) {
					myHolder.used_iv03.setVisibility(View.VISIBLE);
					SharedData.getInstance().set("avatar_pendant", beans.get(2).getPendant_url());
					SharedData.getInstance().set("avatar_pendant_name", beans.get(2).getName());
				} else {
					myHolder.used_iv03.setVisibility(View.GONE);
				}

				if(beans.get(0).getGroup().equals("received")){
					if(beans.get(0).getStatus().equals("false")){
						myHolder.re01.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								((PendantActivity)(context)).set_pendant(beans.get(0).getId());
							}
						});
					}
				}else{
					myHolder.re01.setOnClickListener(new setPendantListener());
				}

				if(beans.get(1).getGroup().equals("received")){
					if(beans.get(1).getStatus().equals("false")){
						myHolder.re02.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								((PendantActivity)(context)).set_pendant(beans.get(1).getId());
							}
						});
					}
				}else{
					myHolder.re02.setOnClickListener(new setPendantListener());
				}

				if(beans.get(2).getGroup().equals("received")){
					if(beans.get(2).getStatus().equals("false")){
						myHolder.re03.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								((PendantActivity)(context)).set_pendant(beans.get(2).getId());
							}
						});
					}
				}else{
					myHolder.re03.setOnClickListener(new setPendantListener());
				}

				myHolder.re04.setClickable(false);
			} else if (beans.size() == 4) {
				// A full row fills all four slots, so no slot is made non-clickable here.
				Glide.with(context).load("https://cdn.example/%40" + beans.get(0).getPendant_url()).into(myHolder.iv01);
				Glide.with(context).load("https://cdn.example/%40" + beans.get(1).getPendant_url()).into(myHolder.iv02);
				Glide.with(context).load("https://cdn.example/%40" + beans.get(2).getPendant_url()).into(myHolder.iv03);
				Glide.with(context).load("https://cdn.example/%40" + beans.get(3).getPendant_url()).into(myHolder.iv04);
				myHolder.tv01.setText(beans.get(0).getName());
				myHolder.tv02.setText(beans.get(1).getName());
				myHolder.tv03.setText(beans.get(2).getName());
				myHolder.tv04.setText(beans.get(3).getName());
				if (beans.get(0).getStatus().equals("true")) {
					myHolder.used_iv01.setVisibility(View.VISIBLE);
					SharedData.getInstance().set("avatar_pendant", beans.get(0).getPendant_url());
					SharedData.getInstance().set("avatar_pendant_name", beans.get(0).getName());
				} else {
					myHolder.used_iv01.setVisibility(View.GONE);
				}
				if (beans.get(1).getStatus().equals("true")) {
					myHolder.used_iv02.setVisibility(View.VISIBLE);
					SharedData.getInstance().set("avatar_pendant", beans.get(1).getPendant_url());
					SharedData.getInstance().set("avatar_pendant_name", beans.get(1).getName());
				} else {
					myHolder.used_iv02.setVisibility(View.GONE);
				}
				if (beans.get(2).getStatus().equals("true")) {
					myHolder.used_iv03.setVisibility(View.VISIBLE);
					SharedData.getInstance().set("avatar_pendant", beans.get(2).getPendant_url());
					SharedData.getInstance().set("avatar_pendant_name", beans.get(2).getName());
				} else {
					myHolder.used_iv03.setVisibility(View.GONE);
				}
				if (beans.get(3).getStatus().equals("true")) {
					myHolder.used_iv04.setVisibility(View.VISIBLE);
					SharedData.getInstance().set("avatar_pendant", beans.get(3).getPendant_url());
					SharedData.getInstance().set("avatar_pendant_name", beans.get(3).getName());
				} else {
					myHolder.used_iv04.setVisibility(View.GONE);
				}

				if(beans.get(0).getGroup().equals("received")){
					if(beans.get(0).getStatus().equals("false")){
						myHolder.re01.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								((PendantActivity)(context)).set_pendant(beans.get(0).getId());
							}
						});
					}
				}else{
					myHolder.re01.setOnClickListener(new setPendantListener());
				}

				if(beans.get(1).getGroup().equals("received")){
					if(beans.get(1).getStatus().equals("false")){
						myHolder.re02.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								((PendantActivity)(context)).set_pendant(beans.get(1).getId());
							}
						});
					}
				}else{
					myHolder.re02.setOnClickListener(new setPendantListener());
				}

				if(beans.get(2).getGroup().equals("received")){
					if(beans.get(2).getStatus().equals("false")){
						myHolder.re03.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								((PendantActivity)(context)).set_pendant(beans.get(2).getId());
							}
						});
					}
				}else{
					myHolder.re03.setOnClickListener(new setPendantListener());
				}

				if(beans.get(3).getGroup().equals("received")){
					if(beans.get(3).getStatus().equals("false")){
						myHolder.re04.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								((PendantActivity)(context)).set_pendant(beans.get(3).getId());
							}
						});
					}
				}else{
					myHolder.re04.setOnClickListener(new setPendantListener());
				}

			}

			break;
		}

		return convertView;
	}

	/**
	 * Views for a header row. no_get_tv is the note shown under the first header when that section
	 * has no rows.
	 */
	class SectionHolder {
		TextView tv,no_get_tv;
	}

	/**
	 * Shown for pendants outside the received group. It shows a fixed toast through
	 * PendantActivity.showToast and sends no request.
	 */
	public class setPendantListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
            ((PendantActivity)(context)).showToast("高等级头像，去升级获取吧！！");
		}
	}
	
	/**
	 * Four parallel slots. Suffix n in iv, tv, re and used_iv belongs to pendant n - 1 of the row.
	 */
	class MyHolder {
		ImageView iv01, iv02, iv03, iv04;
		TextView tv01, tv02, tv03, tv04;
		RelativeLayout re01, re02, re03, re04;
		ImageView used_iv01, used_iv02, used_iv03, used_iv04;
	}
}
