package com.elberex.bean;

/**
 * AppBus event for screens opened with the "topics" extra (and the EventBus publish progress of
 * TopicService): index of the row, new count, and type (like, comment, gift; doing, done).
 * TopicListBean has the same shape but is a distinct event type, so each list only gets its own rows.
 */
public class TopicBean {
	private String index;
	private String count;
	private String type;

	public TopicBean(String index, String count, String type) {
		this.index = index;
		this.count = count;
		this.type = type;
	}

	public String getIndex() {
		return index;
	}

	public String getCount() {
		return count;
	}

	public String getType() {
		return type;
	}
}
