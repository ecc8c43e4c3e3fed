package io.jchat.android.entity;

import java.util.List;
import java.util.Map;

/**
 * One task category: id, name, image key, and its sub-categories, each a one-entry map id -> name.
 */
public class TaskType {
	private String id;
	private String name;
	private String image_url;
	private List<Map<String, String>> sub_cats;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public List<Map<String, String>> getSub_cats() {
		return sub_cats;
	}

	public void setSub_cats(List<Map<String, String>> sub_cats) {
		this.sub_cats = sub_cats;
	}
}
