// Stands in for the OpenIM SDK's YWTribe: a group chat and its members' user ids.
package com.alibaba.mobileim.gingko.model.tribe;

import java.util.List;

public class YWTribe {

	private final long tribeId;
	private final String tribeName;
	private final List<String> memberIds;

	public YWTribe(long tribeId, String tribeName, List<String> memberIds) {
		this.tribeId = tribeId;
		this.tribeName = tribeName;
		this.memberIds = memberIds;
	}

	public long getTribeId() {
		return tribeId;
	}

	public String getTribeName() {
		return tribeName;
	}

	public List<String> getMemberIds() {
		return memberIds;
	}
}
