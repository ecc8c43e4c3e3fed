// Stands in for the OpenIM SDK's YWIMCore: one account's login and services, kept in memory.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YWIMCore {

	/** Passwords of the accounts known to the stand-in cloud. */
	private static final Map<String, String> passwords = new HashMap<String, String>();

	private final String userId;
	private final String appKey;
	private final IYWConversationService conversationService;
	private final IYWContactService contactService = new IYWContactService();
	private final IYWTribeService tribeService;
	private final List<IYWConnectionListener> connectionListeners = new ArrayList<IYWConnectionListener>();

	YWIMCore(String userId, String appKey) {
		this.userId = userId;
		this.appKey = appKey;
		conversationService = new IYWConversationService(userId, appKey);
		tribeService = new IYWTribeService(userId, appKey);
	}

	/**
	 * The first login of an account registers it with the given password; later logins must give
	 * the same password.
	 */
	public void login(String password, IWxCallback callback) {
		boolean ok;
		synchronized (passwords) {
			if (!passwords.containsKey(userId)) {
				passwords.put(userId, password);
			}
			ok = passwords.get(userId).equals(password);
		}
		if (ok) {
			IMAutoLoginInfoStoreUtil.saveLoginInfo(userId, appKey);
			callback.onSuccess();
		} else {
			callback.onError(2, "密码错误");
		}
	}

	public String getLoginUserId() {
		return userId;
	}

	public IYWConversationService getConversationService() {
		return conversationService;
	}

	public IYWContactService getContactService() {
		return contactService;
	}

	public IYWTribeService getTribeService() {
		return tribeService;
	}

	/** Kept for the account's connection events; the in-process cloud never drops a connection. */
	public void addConnectionListener(IYWConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(IYWConnectionListener listener) {
		connectionListeners.remove(listener);
	}
}
