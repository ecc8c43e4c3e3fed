// Stands in for the OpenIM SDK's YWContactFactory.
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.gingko.presenter.contact.IMProfileCacheUtil;

public class YWContactFactory {

	public static IYWContact createAPPContact(String userId, String appKey) {
		return new IMProfileCacheUtil.UserInfo(userId, null, userId, appKey);
	}
}
