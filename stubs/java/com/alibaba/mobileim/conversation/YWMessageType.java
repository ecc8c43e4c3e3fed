// Stands in for the OpenIM SDK's YWMessageType; only the send state is used.
package com.alibaba.mobileim.conversation;

public class YWMessageType {

	public enum SendState {
		sended
	}
}
