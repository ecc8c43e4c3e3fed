// Stands in for the OpenIM SDK's message body: the content, and the summary shown for it when it is not plain text.
package com.alibaba.mobileim.conversation;

public class YWMessageBody {

	String content;
	final String summary;

	YWMessageBody(String content, String summary) {
		this.content = content;
		this.summary = summary;
	}

	public String getContent() {
		return content;
	}

	public String getSummary() {
		return summary == null ? content : summary;
	}
}
