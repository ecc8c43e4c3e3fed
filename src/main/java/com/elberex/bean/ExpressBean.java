/*
 * Holds one task listing together with details of its owner, every value as a string. An instance
 * is either filled all at once by the long constructor or built empty and filled through the
 * setters. Each getter returns the stored value unchanged, with no parsing or defaults.
 */
package com.elberex.bean;

public class ExpressBean {

	/**
	 * Unlike the other fields, owner_id has no private modifier, so any class in com.elberex.bean
	 * can read or write it directly and bypass the accessors.
	 */
	String owner_id;

	private String task_id;
	private String task_desc;
	private String task_address;
	private String task_limit;
	private String avatar_url;
	private String gender;
	private String user_name;
	private String user_school;
	/**
	 * Counts, price, level and the vip and recommend values are kept as raw strings; nothing here
	 * parses or checks them, so callers must convert them.
	 */
	private String comment_count;
	private String task_price;
	private String task_type;
	private String task_state;
	private String recommend;
	private String is_vip;
	private String level;
	private String pendant_url;
	/**
	 * Leaves every field null until its setter runs, for building an instance field by field.
	 */
	public ExpressBean() {

	}

	/**
	 * Takes all seventeen values as Strings in declaration order, owner_id first and pendant_url
	 * last; because every parameter has the same type, swapped arguments still compile.
	 */
	public ExpressBean(String owner_id, String task_id, String task_desc, String task_address, String task_limit, String avatar_url, String gender, String user_name, String user_school, String comment_count, String task_price, String task_type, String task_state, String recommend, String is_vip, String level, String pendant_url) {
		this.owner_id = owner_id;
		this.task_id = task_id;
		this.task_desc = task_desc;
		this.task_address = task_address;
		this.task_limit = task_limit;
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

	public String getPendant_url() {
		return pendant_url;
	}

	public void setPendant_url(String pendant_url) {
		this.pendant_url = pendant_url;
	}

	public String getIs_vip() {
		return is_vip;
	}

	public void setIs_vip(String is_vip) {
		this.is_vip = is_vip;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	public String getTask_desc() {
		return task_desc;
	}

	public void setTask_desc(String task_desc) {
		this.task_desc = task_desc;
	}

	public String getTask_state() {
		return task_state;
	}

	public void setTask_state(String task_state) {
		this.task_state = task_state;
	}

	public String getTask_address() {
		return task_address;
	}

	public void setTask_address(String task_address) {
		this.task_address = task_address;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getTask_limit() {
		return task_limit;
	}

	public void setTask_limit(String task_limit) {
		this.task_limit = task_limit;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_school() {
		return user_school;
	}

	public void setUser_school(String user_school) {
		this.user_school = user_school;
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

	public void setTask_price(String task_price) {
		this.task_price = task_price;
	}

	public String getTask_type() {
		return task_type;
	}

	public void setTask_type(String task_type) {
		this.task_type = task_type;
	}
}
