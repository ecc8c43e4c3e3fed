package io.jchat.android.entity;

/**
 * One conversation row of MessageAdapter: the other side (name, avatar, sex), last message, its
 * day text, unread count (news), and the task owner and employee ids.
 */
public class MessageBean {
	private String name;
	private String avatar;
	private String sex;
	private String content;
	private String day;
	private int news;
	private String owner_id;
	private String employee_id;

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSex() {
		return sex;
	}

	public String getContent() {
		return content;
	}

	public String getDay() {
		return day;
	}

	public int getNews() {
		return news;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public String getEmployee_id() {
		return employee_id;
	}
}
