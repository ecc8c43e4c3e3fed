// Stands in for the OpenIM SDK's message life-cycle listener.
package com.alibaba.mobileim.conversation;

public interface IYWMessageLifeCycleListener {

	/** Returns the message to send, which may be another one, or null to drop it. */
	YWMessage onMessageLifeBeforeSend(YWConversation conversation, YWMessage message);

	void onMessageLifeFinishSend(YWMessage message, YWMessageType.SendState sendState);
}
