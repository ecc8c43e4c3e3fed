// Stands in for the OpenIM SDK's YWTribeCreationParam.
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;

import java.util.List;

public class YWTribeCreationParam {

	YWTribeType tribeType;
	String tribeName;
	String notice;
	List<String> users;

	public void setTribeType(YWTribeType tribeType) {
		this.tribeType = tribeType;
	}

	public void setTribeName(String tribeName) {
		this.tribeName = tribeName;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public void setUsers(List<String> users) {
		this.users = users;
	}
}
