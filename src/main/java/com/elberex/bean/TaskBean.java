package com.elberex.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A task to publish, handed to CTService and kept on disk while unsent. urlList holds the image
 * paths or upload keys (null when the task has none); isre "yes" sends task_action (republish).
 */
public class TaskBean implements Serializable {
	private ArrayList<String> urlList;
	private String task_type;
	private String desc;
	private String money;
	private String addr;
	private String latitude;
	private String longitude;
	private String date;
	private String tag;
	private String addr_memo;
	private String user_lat;
	private String user_lng;
	private String task_action;
	private String isre;

	public TaskBean(String task_type, String desc, String money, String addr, String latitude, String longitude, String date, String tag, String addr_memo, String user_lat, String user_lng, String task_action, String isre) {
		this(task_type, null, desc, money, addr, latitude, longitude, date, tag, addr_memo, user_lat, user_lng, task_action, isre);
	}

	public TaskBean(String task_type, ArrayList<String> urlList, String desc, String money, String addr, String latitude, String longitude, String date, String tag, String addr_memo, String user_lat, String user_lng, String task_action, String isre) {
		this.urlList = urlList;
		this.task_type = task_type;
		this.desc = desc;
		this.money = money;
		this.addr = addr;
		this.latitude = latitude;
		this.longitude = longitude;
		this.date = date;
		this.tag = tag;
		this.addr_memo = addr_memo;
		this.user_lat = user_lat;
		this.user_lng = user_lng;
		this.task_action = task_action;
		this.isre = isre;
	}

	public ArrayList<String> getUrlList() {
		return urlList;
	}

	public String getTask_type() {
		return task_type;
	}

	public String getDesc() {
		return desc;
	}

	public String getMoney() {
		return money;
	}

	public String getAddr() {
		return addr;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getDate() {
		return date;
	}

	public String getTag() {
		return tag;
	}

	public String getAddr_memo() {
		return addr_memo;
	}

	public String getUser_lat() {
		return user_lat;
	}

	public String getUser_lng() {
		return user_lng;
	}

	public String getTask_action() {
		return task_action;
	}

	public String getIsre() {
		return isre;
	}
}
