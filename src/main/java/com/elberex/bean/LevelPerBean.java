package com.elberex.bean;

import java.util.List;

/**
 * One level privilege: its name, icon, the levels that hold it, and its id.
 */
public class LevelPerBean {
	private String name;
	private String icon_url;
	private List<String> list;
	private String id;

	public LevelPerBean(String name, String icon_url, List<String> list, String id) {
		this.name = name;
		this.icon_url = icon_url;
		this.list = list;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public List<String> getList() {
		return list;
	}

	public String getId() {
		return id;
	}
}
