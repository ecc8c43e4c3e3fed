package com.elberex.bean;

/**
 * One review of a user. The one-argument form makes the placeholder row of an empty list (status set);
 * a real review has a null status. Times are epoch seconds.
 */
public class RemarkEntity {
	private String status;
	private String id;
	private String owner_icon_url;
	private String owner_gender;
	private String task_name;
	private String task_creat_time;
	private String rating;
	private String remark_time;
	private String remark_content;

	public RemarkEntity(String status) {
		this.status = status;
	}

	public RemarkEntity(String id, String owner_icon_url, String owner_gender, String task_name, String task_creat_time, String rating, String remark_time, String remark_content) {
		this.id = id;
		this.owner_icon_url = owner_icon_url;
		this.owner_gender = owner_gender;
		this.task_name = task_name;
		this.task_creat_time = task_creat_time;
		this.rating = rating;
		this.remark_time = remark_time;
		this.remark_content = remark_content;
	}

	public String getStatus() {
		return status;
	}

	public String getId() {
		return id;
	}

	public String getOwner_icon_url() {
		return owner_icon_url;
	}

	public String getOwner_gender() {
		return owner_gender;
	}

	public String getTask_name() {
		return task_name;
	}

	public String getTask_creat_time() {
		return task_creat_time;
	}

	public String getRating() {
		return rating;
	}

	public String getRemark_time() {
		return remark_time;
	}

	public String getRemark_content() {
		return remark_content;
	}
}
