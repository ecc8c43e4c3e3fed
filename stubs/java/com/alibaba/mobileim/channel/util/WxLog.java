// Stands in for the OpenIM SDK's WxLog: writes to the Android log.
package com.alibaba.mobileim.channel.util;

import android.util.Log;

public class WxLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
