package com.elberex.bean;

/**
 * AppBus event for screens opened with the "topic" extra: index of the row, new count, and type
 * (like, comment, gift). A class of its own so that TopicBean subscribers do not receive it.
 */
public class TopicListBean {
	private String index;
	private String count;
	private String type;

	public TopicListBean(String index, String count, String type) {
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
