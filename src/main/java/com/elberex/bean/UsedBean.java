package com.elberex.bean;

/**
 * One second-hand task row: the task, its owner and the comment count. task_state is "going" or
 * "done"; task_type "sell" or "buy".
 */
public class UsedBean {
	private String owner_id;
	private String task_id;
	private String task_desc;
	private String img_url;
	private String task_address;
	private String avatar_url;
	private String gender;
	private String user_name;
	private String user_school;
	private String comment_count;
	private String task_price;
	private String task_type;
	private String task_state;
	private String recommend;
	private String is_vip;
	private String level;
	private String pendant_url;

	public UsedBean(String owner_id, String task_id, String task_desc, String img_url, String task_address, String avatar_url, String gender, String user_name, String user_school, String comment_count, String task_price, String task_type, String task_state, String recommend, String is_vip, String level, String pendant_url) {
		this.owner_id = owner_id;
		this.task_id = task_id;
		this.task_desc = task_desc;
		this.img_url = img_url;
		this.task_address = task_address;
		this.avatar_url = avatar_url;
		this.gender = gender;
		this.user_name = user_name;
		this.user_school = user_school;
		this.comment_count = comment_count;
		this.task_price = task_price;
		this.task_type = task_type;
		this.task_state = task_state;
		this.recommend = recommend;
		this.is_vip = is_vip;
		this.level = level;
		this.pendant_url = pendant_url;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public String getTask_id() {
		return task_id;
	}

	public String getTask_desc() {
		return task_desc;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getTask_address() {
		return task_address;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public String getGender() {
		return gender;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_school() {
		return user_school;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getTask_price() {
		return task_price;
	}

	public String getTask_type() {
		return task_type;
	}

	public String getTask_state() {
		return task_state;
	}

	public String getRecommend() {
		return recommend;
	}

	public String getIs_vip() {
		return is_vip;
	}

	public String getLevel() {
		return level;
	}

	public String getPendant_url() {
		return pendant_url;
	}
}
