package com.elberex.bean;

/**
 * One avatar pendant. status is "true" while worn; group is "received" or "unreceived".
 */
public class PendantBean {
	private String id;
	private String pendant_url;
	private String name;
	private String status;
	private String group;

	public PendantBean(String id, String pendant_url, String name, String status, String group) {
		this.id = id;
		this.pendant_url = pendant_url;
		this.name = name;
		this.status = status;
		this.group = group;
	}

	public String getId() {
		return id;
	}

	public String getPendant_url() {
		return pendant_url;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public String getGroup() {
		return group;
	}
}
