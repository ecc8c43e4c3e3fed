package com.elberex.utility;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Shares a link (text, title, image, url) to WeChat through Umeng share. Callers that pass no listener get toasts.
 */
public class ShareUtil {

	private Activity activity;

	private UMShareListener toastListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			// The text after the last full-width colon is the reason.
			String[] errorStr = t.toString().split("：");
			Toast.makeText(activity, errorStr[errorStr.length - 1], Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
		}
	};

	public ShareUtil(Activity activity) {
		this.activity = activity;
	}

	public void shareConfig(String content, String iconUrl, String title, String url) {
		shareConfig(content, iconUrl, title, url, toastListener);
	}

	public void shareConfig(String content, String iconUrl, String title, String url, UMShareListener listener) {
		share(content, title, new UMImage(activity, iconUrl), url, listener);
	}

	/**
	 * localImg replaces the icon: the image shared is the one given.
	 */
	public void shareConfig(String content, String iconUrl, String title, UMImage localImg, String url,
			UMShareListener listener) {
		share(content, title, localImg, url, listener);
	}

	/**
	 * image may be null: the link is then shared without one.
	 */
	public void shareTaskDetail(String content, UMImage image, String title, String url) {
		share(content, title, image, url, toastListener);
	}

	private void share(String content, String title, UMImage image, String url, UMShareListener listener) {
		new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
				.withText(content)
				.withTitle(title)
				.withMedia(image)
				.withTargetUrl(url)
				.setCallback(listener)
				.share();
	}
}
