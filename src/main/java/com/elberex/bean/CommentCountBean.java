package com.elberex.bean;

/**
 * AppBus event: the comment count of the task row at position; an empty count means the row is gone.
 */
public class CommentCountBean {
	private String position;
	private String count;

	public CommentCountBean(String position, String count) {
		this.position = position;
		this.count = count;
	}

	public String getPosition() {
		return position;
	}

	public String getCount() {
		return count;
	}
}
