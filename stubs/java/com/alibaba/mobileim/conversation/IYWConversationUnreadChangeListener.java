// Stands in for the OpenIM SDK's listener of the total unread count.
package com.alibaba.mobileim.conversation;

public interface IYWConversationUnreadChangeListener {

	void onUnreadChange();
}
