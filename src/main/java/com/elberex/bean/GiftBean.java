package com.elberex.bean;

/**
 * One entry of a user's timeline ("steams"): a gift, like or topic. isfirst marks the first entry
 * of a day, whose startTime (yyyy-MM-dd) heads the group.
 */
public class GiftBean {
	private String action;
	private int created_at;
	private String image_url;
	private String name;
	private String target;
	private int target_id;
	private String topic_name;
	private String topic_type;
	private boolean isfirst;
	private String startTime;

	public void setAction(String action) {
		this.action = action;
	}

	public void setCreated_at(int created_at) {
		this.created_at = created_at;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public int getTarget_id() {
		return target_id;
	}

	public void setTarget_id(int target_id) {
		this.target_id = target_id;
	}

	public String getTopic_name() {
		return topic_name;
	}

	public void setTopic_name(String topic_name) {
		this.topic_name = topic_name;
	}

	public String getTopic_type() {
		return topic_type;
	}

	public void setTopic_type(String topic_type) {
		this.topic_type = topic_type;
	}

	public boolean isfirst() {
		return isfirst;
	}

	public void setIsfirst(boolean isfirst) {
		this.isfirst = isfirst;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
