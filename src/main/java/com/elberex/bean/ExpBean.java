package com.elberex.bean;

/**
 * One row of the experience ranking: avatar key, nickname and credit.
 */
public class ExpBean {
	private String avatar;
	private String user_name;
	private String exp;

	public ExpBean(String avatar, String user_name, String exp) {
		this.avatar = avatar;
		this.user_name = user_name;
		this.exp = exp;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getExp() {
		return exp;
	}
}
