/*
 * Holds the text fields for one activity entry as plain strings. The single constructor sets them
 * all together, and getters and setters read or replace them one at a time.
 */
package com.elberex.bean;

public class ActivityBean {
	private String top_bar;
	private String ac_name;
	private String ac_des;
	private String icon_url;
	private String website_url;
	private String smallbanner_url;
	private String activity_id;



	/**
	 * This is the only constructor, so every instance starts with all seven values. All of them
	 * are Strings, so the compiler does not check the argument order (top bar first, id last), and
	 * nothing is validated, nulls included.
	 */
	public ActivityBean(String top_bar, String ac_name, String ac_des, String icon_url, String website_url, String smallbanner_url,String activity_id) {
		this.top_bar = top_bar;
		this.ac_name = ac_name;
		this.ac_des = ac_des;
		this.icon_url = icon_url;
		this.website_url = website_url;
		this.smallbanner_url = smallbanner_url;
		this.activity_id = activity_id;
	}

	public String getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public String getSmallbanner_url() {
		return smallbanner_url;
	}

	public void setSmallbanner_url(String smallbanner_url) {
		this.smallbanner_url = smallbanner_url;
	}

	public String getWebsite_url() {
		return website_url;
	}

	public void setWebsite_url(String website_url) {
		this.website_url = website_url;
	}

	public String getTop_bar() {
		return top_bar;
	}

	public void setTop_bar(String top_bar) {
		this.top_bar = top_bar;
	}

	public String getAc_name() {
		return ac_name;
	}

	public void setAc_name(String ac_name) {
		this.ac_name = ac_name;
	}

	public String getAc_des() {
		return ac_des;
	}

	public void setAc_des(String ac_des) {
		this.ac_des = ac_des;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
}
