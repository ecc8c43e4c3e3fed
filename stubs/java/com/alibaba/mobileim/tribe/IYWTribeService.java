// Stands in for the OpenIM SDK's tribe service. Tribes are kept in memory; a new tribe gets a conversation for each
// member.
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IYWTribeService {

	private static final Map<Long, YWTribe> tribes = new HashMap<Long, YWTribe>();
	private static long lastTribeId = 1000;

	private final String userId;
	private final String appKey;
	private final List<IYWTribeChangeListener> listeners = new ArrayList<IYWTribeChangeListener>();

	public IYWTribeService(String userId, String appKey) {
		this.userId = userId;
		this.appKey = appKey;
	}

	/** result[0] of onSuccess is the new YWTribe. */
	public void createTribe(IWxCallback callback, YWTribeCreationParam param) {
		List<String> members = new ArrayList<String>(param.users);
		if (!members.contains(userId)) {
			members.add(0, userId);
		}
		YWTribe tribe;
		synchronized (tribes) {
			tribe = new YWTribe(++lastTribeId, param.tribeName, members);
			tribes.put(tribe.getTribeId(), tribe);
		}
		for (String member : members) {
			YWAPI.createIMCore(member, appKey).getConversationService().getTribeConversation(tribe.getTribeId());
		}
		callback.onSuccess(tribe);
	}

	/** Kept for the account's tribe events; the in-process cloud sends no invites. */
	public void addTribeListener(IYWTribeChangeListener listener) {
		listeners.add(listener);
	}

	public void removeTribeListener(IYWTribeChangeListener listener) {
		listeners.remove(listener);
	}

	public static YWTribe getTribe(long tribeId) {
		synchronized (tribes) {
			return tribes.get(tribeId);
		}
	}

	/** Empty for a tribe this cloud does not know. */
	public static List<String> getMemberIds(long tribeId) {
		YWTribe tribe = getTribe(tribeId);
		return tribe == null ? Collections.<String>emptyList() : tribe.getMemberIds();
	}
}
