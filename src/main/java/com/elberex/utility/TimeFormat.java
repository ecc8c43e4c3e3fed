package com.elberex.utility;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Time texts for tasks and comments. Server times are epoch seconds.
 */
public class TimeFormat {
	public static final String EXPIRED = "任务已过期";

	private final Context context;
	private final long millis;

	public TimeFormat(Context context, long millis) {
		this.context = context;
		this.millis = millis;
	}

	/** Date and time in the device's format. */
	public String getDateTime() {
		return DateUtils.formatDateTime(context, millis,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE);
	}

	/** Age of a created_at in seconds, e.g. "3分前". */
	public static String getAgoTime(String createdTime) {
		return AndroidTool.settime(Long.parseLong(createdTime));
	}

	/**
	 * Time left until begin_at (seconds): over an hour as days and hours, otherwise as minutes and
	 * seconds; EXPIRED once it has passed.
	 */
	public static String getTimeLimit(String beginTime) {
		long left = Long.parseLong(beginTime) * 1000 - System.currentTimeMillis();
		if (left <= 0) {
			return EXPIRED;
		}
		if (left > 3600000) {
			return "剩余" + left / 3600000 / 24 + "天" + (left / 3600000) % 24 + "时";
		}
		return "剩余" + left / 60000 + "分" + (left / 1000) % 60 + "秒";
	}
}
