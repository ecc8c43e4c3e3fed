// Stands in for the OpenIM SDK's YWIMKit: the services of a logged-in account plus its screens (fragments).
package com.alibaba.mobileim;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.conversation.ConversationListFragment;
import com.alibaba.mobileim.tribe.IYWTribeService;

public class YWIMKit {

	private final YWIMCore core;
	/** Last unread count given for the launcher badge; no launcher here shows badges. */
	private int shortcutBadger;

	YWIMKit(YWIMCore core) {
		this.core = core;
	}

	public YWIMCore getIMCore() {
		return core;
	}

	public IYWConversationService getConversationService() {
		return core.getConversationService();
	}

	public IYWContactService getContactService() {
		return core.getContactService();
	}

	public IYWTribeService getTribeService() {
		return core.getTribeService();
	}

	public Fragment getConversationFragment() {
		return ConversationListFragment.newInstance(core.getLoginUserId());
	}

	public Fragment getChattingFragment(String userId, String appKey) {
		return ChattingFragment.newInstance(core.getLoginUserId(), appKey, userId, 0);
	}

	public Fragment getTribeChattingFragment(long tribeId) {
		return ChattingFragment.newInstance(core.getLoginUserId(), null, null, tribeId);
	}

	public void setShortcutBadger(int count) {
		shortcutBadger = count;
	}
}
