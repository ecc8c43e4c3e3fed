// Stands in for the OpenIM SDK's contact service. The profiles of all accounts are kept in memory, as the IM cloud
// would keep them; an account's own app publishes its profile through the profile callback.
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IYWContactService {

	private static final Map<String, YWProfileInfo> profiles = new HashMap<String, YWProfileInfo>();

	private IYWContactProfileCallback profileCallback;

	public void setContactProfileCallback(IYWContactProfileCallback callback) {
		profileCallback = callback;
	}

	/** result[0] is a List<YWProfileInfo>, one per asked id, in the same order. */
	public void fetchUserProfile(List<String> userIds, String appKey, IWxCallback callback) {
		List<YWProfileInfo> infos = new ArrayList<YWProfileInfo>();
		for (String userId : userIds) {
			publish(userId);
			infos.add(getProfile(userId));
		}
		callback.onSuccess(infos);
	}

	/** The contact's profile changed in the app: the cloud takes it again from the profile callback. */
	public void notifyContactProfileUpdate(String userId, String appKey) {
		publish(userId);
	}

	/** A user without a published profile is shown by its id. */
	public static YWProfileInfo getProfile(String userId) {
		synchronized (profiles) {
			YWProfileInfo info = profiles.get(userId);
			if (info == null) {
				info = new YWProfileInfo();
				info.userId = userId;
				info.nick = userId;
				info.icon = "";
			}
			return info;
		}
	}

	private void publish(String userId) {
		IYWContact contact = profileCallback == null ? null : profileCallback.onFetchContactInfo(userId);
		if (contact != null) {
			YWProfileInfo info = new YWProfileInfo();
			info.userId = userId;
			info.nick = contact.getShowName();
			info.icon = contact.getAvatarPath();
			synchronized (profiles) {
				profiles.put(userId, info);
			}
		}
	}
}
