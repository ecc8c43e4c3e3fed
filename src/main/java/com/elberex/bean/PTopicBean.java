package com.elberex.bean;

/**
 * One topic of a list: author, counters, the viewer's like/gift flags; created_at in epoch seconds.
 */
public class PTopicBean {
	private String author;
	private String author_id;
	private String avatar;
	private String banner_url;
	private int created_at;
	private int gifts;
	private int id;
	private int likes;
	private boolean online;
	private String title;
	private int topic_comment_count;
	private String topic_type;
	private boolean user_liked;
	private boolean user_send_gifts;
	private boolean vote_judge;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor_id() {
		return author_id;
	}

	public void setAuthor_id(String author_id) {
		this.author_id = author_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBanner_url() {
		return banner_url;
	}

	public void setBanner_url(String banner_url) {
		this.banner_url = banner_url;
	}

	public int getCreated_at() {
		return created_at;
	}

	public void setCreated_at(int created_at) {
		this.created_at = created_at;
	}

	public int getGifts() {
		return gifts;
	}

	public void setGifts(int gifts) {
		this.gifts = gifts;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTopic_comment_count() {
		return topic_comment_count;
	}

	public void setTopic_comment_count(int topic_comment_count) {
		this.topic_comment_count = topic_comment_count;
	}

	public String getTopic_type() {
		return topic_type;
	}

	public void setTopic_type(String topic_type) {
		this.topic_type = topic_type;
	}

	public boolean isUser_liked() {
		return user_liked;
	}

	public void setUser_liked(boolean user_liked) {
		this.user_liked = user_liked;
	}

	public boolean isUser_send_gifts() {
		return user_send_gifts;
	}

	public void setUser_send_gifts(boolean user_send_gifts) {
		this.user_send_gifts = user_send_gifts;
	}

	public void setVote_judge(boolean vote_judge) {
		this.vote_judge = vote_judge;
	}
}
