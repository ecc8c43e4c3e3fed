// Stands in for the OpenIM SDK's IMAutoLoginInfoStoreUtil: the account and app key of the last successful login.
package com.alibaba.mobileim.utility;

public class IMAutoLoginInfoStoreUtil {

	private static String loginUserId;
	private static String appKey;

	public static synchronized void saveLoginInfo(String userId, String key) {
		loginUserId = userId;
		appKey = key;
	}

	public static synchronized String getLoginUserId() {
		return loginUserId;
	}

	public static synchronized String getAppkey() {
		return appKey;
	}
}
