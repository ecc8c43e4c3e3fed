package com.elberex.value;

/**
 * One comment of a topic: author (from_user_id, nikename, avatar, level, isvip), text, likes and
 * whether the viewer liked it (islike), time text, and for a reply the replied comment and user.
 */
public class TopicdetailsValue {
	private int id;
	private int from_user_id;
	private String nikename;
	private String avatar;
	private String level;
	private boolean isvip;
	private String comments_content;
	private int comments_likes;
	private boolean islike;
	private String time;
	private int reply_id;
	private String to_user;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFrom_user_id() {
		return from_user_id;
	}

	public void setFrom_user_id(int from_user_id) {
		this.from_user_id = from_user_id;
	}

	public String getNikename() {
		return nikename;
	}

	public void setNikename(String nikename) {
		this.nikename = nikename;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public boolean isvip() {
		return isvip;
	}

	public void setIsvip(boolean isvip) {
		this.isvip = isvip;
	}

	public String getComments_content() {
		return comments_content;
	}

	public void setComments_content(String comments_content) {
		this.comments_content = comments_content;
	}

	public int getComments_likes() {
		return comments_likes;
	}

	public void setComments_likes(int comments_likes) {
		this.comments_likes = comments_likes;
	}

	public boolean islike() {
		return islike;
	}

	public void setIslike(boolean islike) {
		this.islike = islike;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getReply_id() {
		return reply_id;
	}

	public void setReply_id(int reply_id) {
		this.reply_id = reply_id;
	}

	public String getTo_user() {
		return to_user;
	}

	public void setTo_user(String to_user) {
		this.to_user = to_user;
	}
}
