/*
 * Shows a list of image paths as a swipeable full-screen pager, lets the user delete pages, and
 * returns the remaining paths to the calling screen. onCreate reads the paths and a 1-based
 * starting index from the intent. It builds one zoomable view per path through setImlist, hands
 * the views to the adapter, then positions the pager with select. The fields list and data run in
 * parallel, index i of one matching index i of the other, and both deletion and the dot indicator
 * in onPageSelected depend on that. Every exit path puts the current data under "vpList" and
 * finishes with RESULT_OK.
 */
package com.elberex.assist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elberex.adapter.MyViewPagerAdapter;
import com.elberex.utility.AndroidTool;
import com.elberex.view.TouchImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class showBigViewPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private Bitmap bmp;
	/**
	 * Image paths from the intent; the trash button edits this list in place and it is sent back
	 * as the result, so the caller sees deletions.
	 */
	private ArrayList<String> data;
	private MyViewPagerAdapter adapter;
	private ViewPager mVp;
	/**
	 * Pager views in the same order as data; removing an entry from one list without the other
	 * would misalign the dots and the returned paths.
	 */
	private List<TouchImageView> list;
	private TextView dots;
	private int phoneWidth;
	private int phoneHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);
		setStatusBarColor(R.color.topbar_bg);
		dots = (TextView) findViewById(R.id.dots);
		mVp = (ViewPager) findViewById(R.id.vp);
		mVp.addOnPageChangeListener(this);
		data = getIntent().getStringArrayListExtra("imageList");// 本地图片路径
		// deleteId is 1-based: a value of 3 opens the third image through select(2). The default 0
		// maps to -1, which select ignores, so the pager stays on its first page and no dots are
		// drawn.
		int num = getIntent().getIntExtra("deleteId", 0);// 点击的图片id

		showTopbarLeftbtn(true);
		setTopbarLeftbtn(R.drawable.topbar_back_select_creattask, 0,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent;
						// The tag extra picks which publish screen the result intent names; the
						// list itself travels under vpList either way.
						if (getIntent().getStringExtra("tag").equals(
								"earnmoney")) {
							intent = new Intent(showBigViewPagerActivity.this,
									EarnPublishActivity.class);
						} else {
							intent = new Intent(showBigViewPagerActivity.this,
									SHandPublishActivity.class);
						}
						intent.putStringArrayListExtra("vpList", data);
						setResult(RESULT_OK, intent);
						finish();
					}
				});

		list = setImlist(data);
		adapter = new MyViewPagerAdapter(list);
		mVp.setAdapter(adapter);
		// Runs after setAdapter so the pager already has pages to move to.
		select(num - 1);

		showTopbarRightbtn(true);
		setTopbarRightbtn(R.mipmap.trash, 0, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With two or more pages only the current one is removed. Deleting the last
				// remaining image instead empties data and leaves the screen, so the pager is
				// never shown empty.
				if (list.size() > 1) {
					// x indexes both list and data, so the same position is removed from each
					// before the adapter is notified.
					int x = mVp.getCurrentItem();
					list.remove(x);
					data.remove(x);
					adapter.notifyDataSetChanged();
					// Redraws the dots for the page that slid into position x. When the removed
					// page was the last one, x equals the new size and the call is skipped, which
					// avoids an out-of-range list.get.
					if (x < list.size()) {
						onPageSelected(x);
					}
				} else {
					data.clear();
					Intent intent;
					if (getIntent().getStringExtra("tag").equals("earnmoney")) {
						intent = new Intent(showBigViewPagerActivity.this,
								EarnPublishActivity.class);
					} else {
						intent = new Intent(showBigViewPagerActivity.this,
								SHandPublishActivity.class);
					}
					intent.putStringArrayListExtra("vpList", data);
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Resets zoom on the newly selected page so it opens unzoomed; the dots below use the
		// pager's current item rather than arg0.
		list.get(arg0).resetZoom();
		int currentItem = mVp.getCurrentItem();
		// Rebuilds the indicator with one symbol per image and the filled dot at the current
		// position, e.g. position 1 of 3 gives "○ ●" plus " ○", which is "○ ● ○".
		dots.setText("");
		switch (currentItem) {
		case 0:
			// A single image shows no dots at all: the filled dot is skipped and the loop below
			// has nothing to add.
			if (data.size() > 1) {
				dots.append("●");
			}
			for (int i = 1; i < data.size(); i++) {
				dots.append(" ○");
			}
			break;

		case 1:
			dots.append("○ ●");
			for (int i = 2; i < data.size(); i++) {
				dots.append(" ○");
			}
			break;
		case 2:
			dots.append("○ ○ ●");
			for (int i = 3; i < data.size(); i++) {
				dots.append(" ○");
			}
			break;
		case 3:
			dots.append("○ ○ ○ ●");
			for (int i = 4; i < data.size(); i++) {
				dots.append(" ○");
			}
			break;
		case 4:
			// From position 4 onward one loop writes every slot and fills the slot whose index
			// equals the position; position 5 of 7 gives "○ ○ ○ ○ ○ ● ○".
			for (int i = 0; i < data.size(); i++) {
				if (i == 0) {
					dots.append("○");
				} else if (i == 4) {
					dots.append(" ●");
				} else {
					dots.append(" ○");
				}
			}
			break;
		case 5:
			for (int i = 0; i < data.size(); i++) {
				if (i == 0) {
					dots.append("○");
				} else if (i == 5) {
					dots.append(" ●");
				} else {
					dots.append(" ○");
				}
			}
			break;
		case 6:
			for (int i = 0; i < data.size(); i++) {
				if (i == 0) {
					dots.append("○");
				} else if (i == 6) {
					dots.append(" ●");
				} else {
					dots.append(" ○");
				}
			}
			break;
		case 7:
			for (int i = 0; i < data.size(); i++) {
				if (i == 0) {
					dots.append("○");
				} else if (i == 7) {
					dots.append(" ●");
				} else {
					dots.append(" ○");
				}
			}
			break;
		case 8:
			for (int i = 0; i < data.size(); i++) {
				if (i == 0) {
					dots.append("○");
				} else if (i == 8) {
					dots.append(" ●");
				} else {
					dots.append(" ○");
				}
			}
			break;
		default:
			for (int i = 0; i < data.size(); i++) {
				if (i == 0) {
					dots.append("●");
				}
				dots.append(" ○");
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page under the tag bigphoto to AndroidTool and to Umeng analytics; onPause
		// closes the same page tag, so the two must stay paired.
		AndroidTool.isAddTime("bigphoto");
		MobclickAgent.onPageStart("bigphoto");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("bigphoto");
		MobclickAgent.onPause(this);
	}

	// 设置显示的图片集合
	private List<TouchImageView> setImlist(ArrayList<String> data) {
		List<TouchImageView> list = new ArrayList<TouchImageView>();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		phoneWidth = dm.widthPixels;
		phoneHeight = dm.heightPixels;
		for (int i = 0; i < data.size(); i++) {
			String imgPath = data.get(i);
			TouchImageView iv = new TouchImageView(this);
			// A local path loads as it is; a path carrying the -center128 marker is loaded from
			// the remote host instead.
			if (!imgPath.contains("-center128")) {
				Glide.with(this).load(imgPath).asBitmap()
						.placeholder(R.mipmap.imgholder)
						.error(R.mipmap.loadfail).into(iv);
				list.add(iv);
			} else {
				// The marker is 10 characters long, so when it ends the path this strips exactly
				// that marker, e.g. abc-center128 becomes abc, which is then appended to the fixed
				// host prefix.
				String path = imgPath.substring(0, imgPath.length() - 10);
				Glide.with(this)
						.load(Uri.parse("https://cdn.photos.example/%40" + path))
						.placeholder(R.mipmap.imgholder)
						.error(R.mipmap.loadfail).into(iv);
				list.add(iv);
			}
		}
		return list;
	}

	public static Bitmap getSmallBitmap(String filePath, int reqWidth,
			int reqHeight) {

		// Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and
		// outHeight without allocating pixels; the second decodes at the computed sample size.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image already within the requested size keeps a sample size of 1. Otherwise the
		// smaller rounded ratio wins, so neither side falls far below the request: 4000x3000 into
		// 1000x1000 gives ratios 3 and 4, hence 3.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the key-up of Back triggers the exit, so the down event does not finish early. This
		// path names EarnPublishActivity whatever the tag extra says, and the event is still
		// passed on to super.
		if ((event.getAction() == KeyEvent.ACTION_UP)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			Intent intent = new Intent(showBigViewPagerActivity.this,
					EarnPublishActivity.class);
			intent.putStringArrayListExtra("vpList", data);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	// 设置初始图片
	private void select(int position) {
		// Only positions 0 to 8 move the pager; any other value leaves it where it is. Position 0
		// draws the dots here because the pager already sits on page 0, so setCurrentItem(0)
		// raises no page-selected callback; the other cases rely on onPageSelected to draw them.
		switch (position) {
		case 0:
			if (data.size() > 1) {
				dots.append("●");
			}
			for (int i = 1; i < data.size(); i++) {
				dots.append(" ○");
			}
			mVp.setCurrentItem(0);
			break;
		case 1:
			mVp.setCurrentItem(1);
			break;
		case 2:
			mVp.setCurrentItem(2);
			break;
		case 3:
			mVp.setCurrentItem(3);
			break;
		case 4:
			mVp.setCurrentItem(4);
			break;
		case 5:
			mVp.setCurrentItem(5);
			break;
		case 6:
			mVp.setCurrentItem(6);
			break;
		case 7:
			mVp.setCurrentItem(7);
			break;
		case 8:
			mVp.setCurrentItem(8);
			break;
		}
	}

}
