/*
 * Full-screen pager for a list of image paths. onCreate reads the "pocPath" paths, the optional
 * "bitmap" thumbnails and "currentIndex" from the intent. initview then builds one page per path
 * plus the adapter, initenevt installs the page listener, and select moves to the start page. Each
 * page shows its thumbnail at once and the full image when Glide delivers it; a tap closes the
 * activity and a long press opens a save/cancel popup. A text row of dots marks the current page
 * and is redrawn in onPageSelected.
 */
package com.elberex.assist;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elberex.image.ImageTool;
import com.elberex.view.TouchImageView;
import com.elberex.utility.AndroidTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends BaseActivity {
	private ViewPager viewPager;
	private TextView dots; // 声明小点的对象
	private PagerAdapter adapter;
	/**
	 * Pages inflated once in initview, index-aligned with mlistStr; the adapter only adds and
	 * removes these same views.
	 */
	private List<View> mlistpager = new ArrayList<View>();
	private ArrayList<String> mlistStr = new ArrayList<String>();

	/**
	 * Thumbnails aligned by index with mlistStr. onCreate replaces this list with the intent
	 * extra, so it is null when no list was sent.
	 */
	private ArrayList<Bitmap> bitList = new ArrayList<Bitmap>();



	/**
	 * Popup shown by a long press. Every close path dismisses it and then sets it to null, so each
	 * check tests both non-null and isShowing.
	 */
	private PopupWindow popupWindow;

	private int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photo);
		this.currentIndex = getIntent().getIntExtra("currentIndex", 0);
		this.mlistStr = getIntent().getStringArrayListExtra("pocPath");

		this.bitList = getIntent().getParcelableArrayListExtra("bitmap");

		viewPager = (ViewPager) findViewById(R.id.photo_viewpager);
		setStatusBarColor(R.color.topbar_bg);

		dots = (TextView) findViewById(R.id.dots);
		// Order matters: initview must fill mlistpager and set the adapter, and the listener must
		// be installed, before select moves the pager. Only then does a change to a page other
		// than 0 reach onPageSelected and draw the dots.
		initview();
		initenevt();
		select(currentIndex);
	}

	private void initenevt() {
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int index) {
				// Resets the zoom of the newly shown page so it opens at its default scale.
				TouchImageView mTouch = (TouchImageView) mlistpager.get(index).findViewById(R.id.bigphoto_img);
				mTouch.resetZoom();
				int currentIndex = viewPager.getCurrentItem();
				// The dots are rebuilt from empty: filled at the current position and hollow for
				// every other page. Example: three pages with page 1 current gives "○ ● ○". Only
				// positions 0 to 8 have a case; from 9 on the row stays empty.
				dots.setText("");
				switch (currentIndex) {
				case 0:
					// A single page shows no dots at all.
					if (mlistpager.size() > 1) {
						dots.append("●");
					}
					for (int i = 1; i < mlistpager.size(); i++) {
						dots.append(" ○");
					}
					break;
				case 1:
					dots.append("○ ●");
					for (int i = 2; i < mlistpager.size(); i++) {
						dots.append(" ○");
					}
					break;
				case 2:
					dots.append("○ ○ ●");
					for (int i = 3; i < mlistpager.size(); i++) {
						dots.append(" ○");
					}
					break;
				case 3:
					dots.append("○ ○ ○ ●");
					for (int i = 4; i < mlistpager.size(); i++) {
						dots.append(" ○");
					}
					break;
				case 4:
					dots.append("○ ○ ○ ○ ●");
					for (int i = 5; i < mlistpager.size(); i++) {
						dots.append(" ○");
					}
					break;
				case 5:
					dots.append("○ ○ ○ ○ ○ ●");
					for (int i = 6; i < mlistpager.size(); i++) {
						dots.append(" ○");
					}
					break;
				case 6:
					dots.append("○ ○ ○ ○ ○ ○ ●");
					for (int i = 7; i < mlistpager.size(); i++) {
						dots.append(" ○");
					}
					break;
				case 7:
					dots.append("○ ○ ○ ○ ○ ○ ○ ●");
					for (int i = 8; i < mlistpager.size(); i++) {
						dots.append(" ○");
					}
					break;
				case 8:
					dots.append("○ ○ ○ ○ ○ ○ ○ ○ ●");
					for (int i = 9; i < mlistpager.size(); i++) {
						dots.append(" ○");
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void initview() {
		for (int i = 0; i < mlistStr.size(); i++) {
			// One-element array so the Glide callback can store the loaded bitmap where the save
			// handler reads it; it stays null until the load succeeds.
			final Bitmap[] mbitmap = {null};

			View view = LayoutInflater.from(this).inflate(R.layout.view_photo,
					null);
			final TouchImageView mImg = (TouchImageView) view.findViewById(R.id.bigphoto_img);
			ImageView imageView = (ImageView) view.findViewById(R.id.smallphoto_img);

			// Reads bitList by the same index as mlistStr, so a non-empty bitList must be at least
			// as long as the path list.
			if (bitList != null && bitList.size() > 0) {

				if (bitList.get(i) != null) {

					imageView.setImageBitmap(bitList.get(i));
				}
			}
			// A dialog is shown for each page and removed by that page's success or failure
			// callback.
			showProgressDlg();
			// The "-center300" marker is removed from the stored path before the URL is built.
			String str = "https://cdn.media-host.example/%40" + mlistStr.get(i).replace("-center300", "");

			Glide.with(this).load(str).
					asBitmap().fitCenter().into(new SimpleTarget() {
				@Override
				public void onResourceReady(Object o, GlideAnimation glideAnimation) {
					removeProgressDlg();
					mbitmap[0] = (Bitmap)o;
					mImg.setImageBitmap((Bitmap)o);
				}

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					removeProgressDlg();
				}
			});

			// A tap anywhere on the image closes the viewer.
			mImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			mImg.setOnLongClickListener(new OnLongClickListener() {


				@Override
				public boolean onLongClick(View v) {

					View popupWindow_view = getLayoutInflater().inflate(R.layout.popupwindow_photo, null, false);
					TextView save_text = (TextView) popupWindow_view
							.findViewById(R.id.pop_savephoto);
					TextView cancel_text = (TextView) popupWindow_view
							.findViewById(R.id.pop_cancelphoto);
					save_text.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View clicked) {
							// Saves whatever bitmap has loaded for this page; the popup closes
							// only when savePhoto returns a path.
							String imagePath = ImageTool.savePhoto(mbitmap[0], false, PhotoActivity.this);

							if (imagePath != null) {

								showToast("保存成功");
								if ((PhotoActivity.this.popupWindow != null)
										&& (PhotoActivity.this.popupWindow.isShowing())) {
									PhotoActivity.this.popupWindow.dismiss();
									PhotoActivity.this.popupWindow = null;
								}
							}

						}
					});
					cancel_text.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View clicked) {
								if ((PhotoActivity.this.popupWindow != null)
										&& (PhotoActivity.this.popupWindow.isShowing())) {
									PhotoActivity.this.popupWindow.dismiss();
									PhotoActivity.this.popupWindow = null;
								}
						}
					});
					// Focusable popup, centred on the pressed image.
					PhotoActivity.this.popupWindow = new PopupWindow(
							popupWindow_view, LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, true);

					PhotoActivity.this.popupWindow.showAtLocation(v,
							Gravity.CENTER, 0, 0);


					// A touch that reaches the popup's root view dismisses it; returning false
					// leaves the event unconsumed.
					popupWindow_view.setOnTouchListener(new OnTouchListener() {
						public boolean onTouch(View touched, MotionEvent event) {
							if ((PhotoActivity.this.popupWindow != null)
									&& (PhotoActivity.this.popupWindow.isShowing())) {
								PhotoActivity.this.popupWindow.dismiss();
								PhotoActivity.this.popupWindow = null;
							}
							return false;
						}
					});

					// Returning true consumes the long press, so the tap handler does not also
					// close the activity.
					return true;
				}

			});
			mlistpager.add(view);
		}


		// Pages come from mlistpager rather than being inflated here. instantiateItem returns the
		// view itself, which is why isViewFromObject compares by identity.
		adapter = new PagerAdapter() {

			public Object instantiateItem(ViewGroup container, int position) {
				View view = mlistpager.get(position);
				container.addView(view);
				return view;
			}

			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(mlistpager.get(position));
			}

			public int getCount() {
				return mlistpager.size();
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		};
		this.viewPager.setAdapter(this.adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidTool.isAddTime("bigphoto");
		MobclickAgent.onPageStart("bigphoto"); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("bigphoto");
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onStop() {
		super.onStop();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Index 0 and anything outside 1 to 8 draw the dots here and show page 0. The pager already
	 * starts on page 0, so no page change fires onPageSelected. For 1 to 8, setCurrentItem changes
	 * the page and onPageSelected draws the dots.
	 */
	private void select(int index) {
		switch (index) {
		case 0:
			if (mlistpager.size() > 1) {
				dots.append("●");
			}
			for (int i = 1; i < mlistpager.size(); i++) {
				dots.append(" ○");
			}
			viewPager.setCurrentItem(0);
			break;
		case 1:
			viewPager.setCurrentItem(1);
			break;
		case 2:
			viewPager.setCurrentItem(2);
			break;
		case 3:
			viewPager.setCurrentItem(3);
			break;
		case 4:
			viewPager.setCurrentItem(4);
			break;
		case 5:
			viewPager.setCurrentItem(5);
			break;
		case 6:
			viewPager.setCurrentItem(6);
			break;
		case 7:
			viewPager.setCurrentItem(7);
			break;
		case 8:
			viewPager.setCurrentItem(8);
			break;
		default:
			if (mlistpager.size() > 1) {
				dots.append("●");
			}
			for (int i = 1; i < mlistpager.size(); i++) {
				dots.append(" ○");
			}
			viewPager.setCurrentItem(0);
			break;
		}
	}


	protected void initPopuptWindow() {
	}

	/**
	 * Dismisses the popup if one exists; otherwise calls initPopuptWindow, whose body is empty.
	 */
	private void getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
		} else {
			initPopuptWindow();
		}

	}

	
}
