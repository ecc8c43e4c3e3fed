package com.elberex.bean;

/**
 * One friend of the friends list. name is the chat account, id the user id.
 */
public class FriendsBean {
	private int id;
	private String name;
	private String nickname;
	private String avatar;
	private String avatar_pendant;
	private boolean vip;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar_pendant() {
		return avatar_pendant;
	}

	public void setAvatar_pendant(String avatar_pendant) {
		this.avatar_pendant = avatar_pendant;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}
}
