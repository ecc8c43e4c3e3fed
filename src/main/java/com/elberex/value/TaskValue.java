/*
 * Plain mutable holder for one task record and the people on it. Every field is private and is
 * read or written only through its own getter and setter, with no validation, conversion or link
 * between fields. Field names use snake_case, and the accessors keep that form, so getOwner_id
 * reads owner_id. Fields that are never set keep Java defaults: null strings, zero numbers and
 * false flags.
 */
package com.elberex.value;

public class TaskValue {

    private String owner_nickname;
    /**
     * group_id and jmessage_group_id are separate strings; nothing here links them or copies one
     * into the other.
     */
    private String group_id;
    private String employee_id;
    private String owner_id;
    private String employee_name;
    private String owner_name;
    private String jmessage_group_id;
    private String phone;
    /**
     * Stored as a long and reads 0 until setRemark_score is called, so a score of 0 cannot be told
     * apart from one that was never set.
     */
    private long remark_score;
    /**
     * Both remark flags start false; their getters use the is prefix (isEmployee_remarked,
     * isOwner_remarked) rather than get.
     */
    private boolean employee_remarked;
    private boolean owner_remarked;

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    /**
     * Declared after its accessors; field order has no effect in Java, so getCheck and setCheck
     * work like the others.
     */
    private String check;
    private String user_avatar;
    private String user_name;
    private String user_sex;
    private String task_addr;
    private String task_type;
    /**
     * The only int identifier; employee_id, owner_id and group_id are strings, so compare those by
     * value, not as numbers.
     */
    private int task_id;
    private String task_name;
    private String task_target;
    /**
     * Kept as raw text with no date parsing or format check; task_time at the end of the class is
     * a separate string.
     */
    private String begin_at;
    private String task_status;
    /**
     * Price is a string, so any arithmetic needs the caller to parse it first.
     */
    private String task_price;
    private String task_description;
    /**
     * All tags sit in one string; nothing here splits them.
     */
    private String tags;

    public String getBegin_at() {
        return begin_at;
    }

    public void setBegin_at(String begin_at) {
        this.begin_at = begin_at;
    }

    public String getOwner_nickname() {
        return owner_nickname;
    }

    public void setOwner_nickname(String owner_nickname) {
        this.owner_nickname = owner_nickname;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public String getEmployee_name() {
        return employee_name;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public String getJmessage_group_id() {
        return jmessage_group_id;
    }

    public void setJmessage_group_id(String jmessage_group_id) {
        this.jmessage_group_id = jmessage_group_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returned exactly as stored; no range is enforced, so a negative score passes through
     * unchanged.
     */
    public long getRemark_score() {
        return remark_score;
    }

    public void setRemark_score(long remark_score) {
        this.remark_score = remark_score;
    }

    public boolean isEmployee_remarked() {
        return employee_remarked;
    }

    public void setEmployee_remarked(boolean employee_remarked) {
        this.employee_remarked = employee_remarked;
    }

    public boolean isOwner_remarked() {
        return owner_remarked;
    }

    public void setOwner_remarked(boolean owner_remarked) {
        this.owner_remarked = owner_remarked;
    }

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getTask_addr() {
        return task_addr;
    }

    public void setTask_addr(String task_addr) {
        this.task_addr = task_addr;
    }

    public String getTask_type() {
        return task_type;
    }

    public void setTask_type(String task_type) {
        this.task_type = task_type;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }


    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getTask_target() {
        return task_target;
    }

    public void setTask_target(String task_target) {
        this.task_target = task_target;
    }

    public String getTask_status() {
        return task_status;
    }

    public void setTask_status(String task_status) {
        this.task_status = task_status;
    }

    public String getTask_price() {
        return task_price;
    }

    public void setTask_price(String task_price) {
        this.task_price = task_price;
    }

    public String getTask_description() {
        return task_description;
    }

    public void setTask_description(String task_description) {
        this.task_description = task_description;
    }

    public String getTask_time() {
        return task_time;
    }

    public void setTask_time(String task_time) {
        this.task_time = task_time;
    }

    private String task_time;
}
