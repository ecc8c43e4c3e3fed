// Stands in for the OpenIM SDK's YWLog: writes to the Android log.
package com.alibaba.mobileim.channel.util;

import android.util.Log;

public class YWLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
