// Stands in for the OpenIM SDK's YWMessageChannel: makes the messages to send.
package com.alibaba.mobileim.conversation;

public class YWMessageChannel {

	public static YWMessage createTextMessage(String text) {
		return new YWMessage(0, new YWMessageBody(text, null));
	}

	public static YWMessage createGeoMessage(double latitude, double longitude, String address) {
		return new YWMessage(8, new YWMessageBody(address, "[位置] " + address));
	}

	public static YWMessage createCustomMessage(String content, String summary) {
		return new YWMessage(66, new YWMessageBody(content, summary));
	}
}
