// Stands in for the OpenIM SDK's IMProfileCacheUtil; only its UserInfo contact is used.
package com.alibaba.mobileim.gingko.presenter.contact;

import com.alibaba.mobileim.contact.IYWContact;

public class IMProfileCacheUtil {

	public static class UserInfo implements IYWContact {

		private final String nick;
		private final String icon;
		private final String userId;
		private final String appKey;

		public UserInfo(String nick, String icon, String userId, String appKey) {
			this.nick = nick;
			this.icon = icon;
			this.userId = userId;
			this.appKey = appKey;
		}

		@Override
		public String getUserId() {
			return userId;
		}

		@Override
		public String getShowName() {
			return nick;
		}

		@Override
		public String getAvatarPath() {
			return icon;
		}

		@Override
		public String toString() {
			return "UserInfo{userId=" + userId + ", appKey=" + appKey + ", nick=" + nick + ", icon=" + icon + "}";
		}
	}
}
