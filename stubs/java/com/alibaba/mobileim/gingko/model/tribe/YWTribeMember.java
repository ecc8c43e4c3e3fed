// Stands in for the OpenIM SDK's YWTribeMember.
package com.alibaba.mobileim.gingko.model.tribe;

public class YWTribeMember {

	private final String userId;
	private final String showName;

	public YWTribeMember(String userId, String showName) {
		this.userId = userId;
		this.showName = showName;
	}

	public String getUserId() {
		return userId;
	}

	public String getShowName() {
		return showName;
	}
}
