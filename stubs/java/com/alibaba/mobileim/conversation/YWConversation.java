// Stands in for the OpenIM SDK's YWConversation. A sent message is stored in the sender's conversation and in the
// receivers' (a P2P peer, or the tribe's other members), where it counts as unread. Observers are told of each change.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.tribe.IYWTribeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

public class YWConversation extends Observable {

	private final IYWConversationService service;
	private final String targetId;
	private final long tribeId;
	private final List<YWMessage> messages = new CopyOnWriteArrayList<YWMessage>();
	private int unreadCount;

	YWConversation(IYWConversationService service, String targetId, long tribeId) {
		this.service = service;
		this.targetId = targetId;
		this.tribeId = tribeId;
	}

	public YWConversationType getConversationType() {
		return targetId == null ? YWConversationType.Tribe : YWConversationType.P2P;
	}

	/** The peer's user id of a P2P conversation. */
	public String getTargetId() {
		return targetId;
	}

	public long getTribeId() {
		return tribeId;
	}

	/** The conversation loads its own messages. */
	public YWConversation getMessageLoader() {
		return this;
	}

	/** The conversation sends its own messages. */
	public YWConversation getMessageSender() {
		return this;
	}

	public List<YWMessage> getMessages() {
		return messages;
	}

	public long getLatestTime() {
		return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).time;
	}

	public synchronized int getUnreadCount() {
		return unreadCount;
	}

	public void markReaded() {
		synchronized (this) {
			if (unreadCount == 0) {
				return;
			}
			unreadCount = 0;
		}
		service.fireUnreadChange();
	}

	public void deleteAllMessage() {
		messages.clear();
		markReaded();
		setChanged();
		notifyObservers();
	}

	/** The timeout does not apply: delivery happens at once. */
	public void sendMessage(YWMessage message, long timeout, IWxCallback callback) {
		IYWMessageLifeCycleListener listener = service.lifeCycleListener;
		if (listener != null) {
			message = listener.onMessageLifeBeforeSend(this, message);
			if (message == null) {
				return;
			}
		}
		message.authorUserId = service.userId;
		message.time = System.currentTimeMillis();
		add(message, false);
		List<String> receivers = new ArrayList<String>();
		if (targetId == null) {
			receivers.addAll(IYWTribeService.getMemberIds(tribeId));
		} else {
			receivers.add(targetId);
		}
		receivers.remove(service.userId);
		for (String userId : receivers) {
			IYWConversationService other = YWAPI.createIMCore(userId, service.appKey).getConversationService();
			YWConversation conversation = targetId == null ? other.getTribeConversation(tribeId)
					: other.createConversationIfNotExist(YWContactFactory.createAPPContact(service.userId, service.appKey));
			conversation.add(message, true);
		}
		if (listener != null) {
			listener.onMessageLifeFinishSend(message, YWMessageType.SendState.sended);
		}
		if (callback != null) {
			callback.onSuccess(message);
		}
	}

	private void add(YWMessage message, boolean unread) {
		messages.add(message);
		if (unread) {
			synchronized (this) {
				unreadCount++;
			}
			service.fireUnreadChange();
		}
		setChanged();
		notifyObservers();
	}
}
