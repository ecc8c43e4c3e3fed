// Stands in for the JMessage SDK's JMessageClient, as far as the built classes (MainTabActivity, MessageCenter) call
// it. The IM servers can't be had: accounts are kept in memory; the first login of a name registers it with its
// password. Nothing in the build starts a JMessage conversation or sends a message, so the list stays empty and no
// event reaches the receivers.
package cn.jpush.im.android.api;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JMessageClient {

	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final List<String> userNames = new ArrayList<String>();
	private static final List<Conversation> conversations = new ArrayList<Conversation>();
	private static final List<Object> eventReceivers = new ArrayList<Object>();
	private static UserInfo myInfo;
	/** 1: notify of new messages, 0: don't. */
	private static int notificationMode = 1;

	public static synchronized UserInfo getMyInfo() {
		return myInfo;
	}

	public static void login(String userName, String password, BasicCallback callback) {
		boolean ok;
		synchronized (JMessageClient.class) {
			if (!passwords.containsKey(userName)) {
				passwords.put(userName, password);
				userNames.add(userName);
			}
			ok = passwords.get(userName).equals(password);
			if (ok) {
				myInfo = new UserInfo(userNames.indexOf(userName) + 1);
			}
		}
		if (ok) {
			callback.gotResult(0, "Success");
		} else {
			callback.gotResult(1, "wrong password");
		}
	}

	public static synchronized void registerEventReceiver(Object receiver) {
		eventReceivers.add(receiver);
	}

	public static synchronized void unRegisterEventReceiver(Object receiver) {
		eventReceivers.remove(receiver);
	}

	public static synchronized List<Conversation> getConversationList() {
		return new ArrayList<Conversation>(conversations);
	}

	public static synchronized void setNotificationMode(int mode) {
		notificationMode = mode;
	}
}
