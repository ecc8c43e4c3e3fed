package com.elberex.bean;

/**
 * One credit event: what it was (type), when, and the signed score.
 */
public class RankListBean {
	private String type;
	private String time;
	private String score;

	public RankListBean(String type, String time, String score) {
		this.type = type;
		this.time = time;
		this.score = score;
	}

	public String getType() {
		return type;
	}

	public String getTime() {
		return time;
	}

	public String getScore() {
		return score;
	}
}
