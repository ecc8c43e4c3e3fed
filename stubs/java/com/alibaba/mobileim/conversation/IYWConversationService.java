// Stands in for the OpenIM SDK's conversation service: one account's conversations, kept in memory.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class IYWConversationService {

	final String userId;
	final String appKey;
	private final Map<String, YWConversation> conversations = new LinkedHashMap<String, YWConversation>();
	private final List<IYWConversationUnreadChangeListener> unreadListeners =
			new CopyOnWriteArrayList<IYWConversationUnreadChangeListener>();
	IYWMessageLifeCycleListener lifeCycleListener;

	public IYWConversationService(String userId, String appKey) {
		this.userId = userId;
		this.appKey = appKey;
	}

	public void setMessageLifeCycleListener(IYWMessageLifeCycleListener listener) {
		lifeCycleListener = listener;
	}

	public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
		unreadListeners.add(listener);
	}

	public void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
		unreadListeners.remove(listener);
	}

	public synchronized int getAllUnreadCount() {
		int count = 0;
		for (YWConversation conversation : conversations.values()) {
			count += conversation.getUnreadCount();
		}
		return count;
	}

	public synchronized List<YWConversation> getConversationList() {
		return new ArrayList<YWConversation>(conversations.values());
	}

	public synchronized YWConversation getTribeConversation(long tribeId) {
		YWConversation conversation = conversations.get("t" + tribeId);
		if (conversation == null) {
			conversation = new YWConversation(this, null, tribeId);
			conversations.put("t" + tribeId, conversation);
		}
		return conversation;
	}

	/** Null while no message was exchanged with the user and no conversation was created. */
	public synchronized YWConversation getConversationByUserId(String userId, String appKey) {
		return conversations.get("p" + userId);
	}

	/** The service creates the conversations itself. */
	public IYWConversationService getConversationCreater() {
		return this;
	}

	public synchronized YWConversation createConversationIfNotExist(IYWContact contact) {
		YWConversation conversation = conversations.get("p" + contact.getUserId());
		if (conversation == null) {
			conversation = new YWConversation(this, contact.getUserId(), 0);
			conversations.put("p" + contact.getUserId(), conversation);
		}
		return conversation;
	}

	void fireUnreadChange() {
		for (IYWConversationUnreadChangeListener listener : unreadListeners) {
			listener.onUnreadChange();
		}
	}
}
