/*
 * Holds one comment on a task: the author's details, the text, its time and ids, plus optional
 * reply fields, all as strings. The two filled constructors differ only in whether the reply
 * fields are set; fields a constructor does not set stay null, and so does every field after the
 * no-argument constructor.
 */
package com.elberex.bean;

/**
 * 任务评论实体类
 */

public class TaskCommentEntity {

    private String from_content;
    private String from_user_avatar;
    private String from_user_gender;
    private String from_user_nickname;
    private String created_at;
    private String from_user_id;
    private String comment_id;
    private String is_vip;

    public String getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * level is declared here, after its accessors; Java allows fields anywhere in the class body,
     * so the getter above still compiles against it.
     */
    private String level;
    private String reply_user_name;
    private String reply_content;
    private String reply_id;

    /**
     * Creates an entity with every field null, to be filled through the setters.
     */
    public TaskCommentEntity() {
    }

    /**
     * Comment without a reply: reply_user_name, reply_content and reply_id stay null, so code
     * reading those getters must handle null.
     */
    public TaskCommentEntity(String from_content, String from_user_avatar, String from_user_gender, String from_user_nickname, String created_at, String from_user_id, String comment_id, String is_vip , String level) {
        this.from_content = from_content;
        this.from_user_avatar = from_user_avatar;
        this.from_user_gender = from_user_gender;
        this.from_user_nickname = from_user_nickname;
        this.created_at = created_at;
        this.from_user_id = from_user_id;
        this.comment_id = comment_id;
        this.is_vip = is_vip;
        this.level = level;
    }

    /**
     * Comment with a reply: the three reply values sit between from_user_id and comment_id in the
     * argument list, and is_vip comes before level, as in the shorter constructor. All twelve
     * arguments are Strings, so a misordered call still compiles.
     */
    public TaskCommentEntity(String from_content, String from_user_avatar, String from_user_gender, String from_user_nickname, String created_at, String from_user_id, String reply_user_name, String reply_content, String reply_id, String comment_id, String is_vip, String level) {
        this.from_content = from_content;
        this.from_user_avatar = from_user_avatar;
        this.from_user_gender = from_user_gender;
        this.from_user_nickname = from_user_nickname;
        this.created_at = created_at;
        this.from_user_id = from_user_id;
        this.reply_user_name = reply_user_name;
        this.reply_content = reply_content;
        this.reply_id = reply_id;
        this.comment_id = comment_id;
        this.level = level;
        this.is_vip = is_vip;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getReply_id() {
        return reply_id;
    }

    public void setReply_id(String reply_id) {
        this.reply_id = reply_id;
    }

    public String getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(String from_user_id) {
        this.from_user_id = from_user_id;
    }

    public String getFrom_content() {
        return from_content;
    }

    public void setFrom_content(String from_content) {
        this.from_content = from_content;
    }

    public String getFrom_user_avatar() {
        return from_user_avatar;
    }

    public void setFrom_user_avatar(String from_user_avatar) {
        this.from_user_avatar = from_user_avatar;
    }

    public String getFrom_user_gender() {
        return from_user_gender;
    }

    public void setFrom_user_gender(String from_user_gender) {
        this.from_user_gender = from_user_gender;
    }

    public String getFrom_user_nickname() {
        return from_user_nickname;
    }

    public void setFrom_user_nickname(String from_user_nickname) {
        this.from_user_nickname = from_user_nickname;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getReply_user_name() {
        return reply_user_name;
    }

    public void setReply_user_name(String reply_user_name) {
        this.reply_user_name = reply_user_name;
    }

    public String getReply_content() {
        return reply_content;
    }

    public void setReply_content(String reply_content) {
        this.reply_content = reply_content;
    }
}
