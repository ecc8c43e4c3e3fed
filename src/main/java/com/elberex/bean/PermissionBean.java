package com.elberex.bean;

/**
 * One privilege of the rank screen: icon, name (str), id, and the user's current level.
 */
public class PermissionBean {
	private String imgurl;
	private String str;
	private String id;
	private String level;

	public PermissionBean(String imgurl, String str, String id, String level) {
		this.imgurl = imgurl;
		this.str = str;
		this.id = id;
		this.level = level;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getStr() {
		return str;
	}

	public String getId() {
		return id;
	}

	public String getLevel() {
		return level;
	}
}
