package com.elberex.value;

/**
 * One notification: id, title, text, image key, time text, and what a tap opens (target_type "task"
 * or "topic" with target_id). issystem is the tab it came from (NoticaActivity.REMIND, SYSTEM, COMMENT).
 */
public class NoticaValue {
	private String id;
	private String title;
	private String content;
	private String image_url;
	private String created_at;
	private String target_id;
	private String target_type;
	private int issystem;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getTarget_id() {
		return target_id;
	}

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}

	public String getTarget_type() {
		return target_type;
	}

	public void setTarget_type(String target_type) {
		this.target_type = target_type;
	}

	public void setIssystem(int issystem) {
		this.issystem = issystem;
	}
}
