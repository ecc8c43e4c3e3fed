// Stands in for the OpenIM SDK's YWConversationType.
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
	P2P, Tribe
}
