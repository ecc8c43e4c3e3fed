// Stands in for the OpenIM SDK's YWMessage. Sub types: 0 text, 8 location, 66 custom (as the app tests them).
package com.alibaba.mobileim.conversation;

public class YWMessage {

	private final int subType;
	private final YWMessageBody body;
	String authorUserId;
	long time;

	YWMessage(int subType, YWMessageBody body) {
		this.subType = subType;
		this.body = body;
	}

	public YWMessageBody getMessageBody() {
		return body;
	}

	public int getSubType() {
		return subType;
	}

	public String getContent() {
		return body.content;
	}

	public void setContent(String content) {
		body.content = content;
	}

	public String getAuthorUserId() {
		return authorUserId;
	}

	public long getTime() {
		return time;
	}

	@Override
	public String toString() {
		return "YWMessage{subType=" + subType + ", author=" + authorUserId + ", content=" + body.content + "}";
	}
}
