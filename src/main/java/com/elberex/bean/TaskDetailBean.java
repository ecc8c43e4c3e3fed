/*
 * Holds one task's details as string fields plus a list of image URLs, and passes between Android
 * components as a Parcelable. Four overlapping constructors each set a different subset of fields
 * and leave the rest null, so what a caller sees as null depends on which constructor built the
 * bean. Setters can fill any field afterwards. writeToParcel and the Parcel constructor move 25
 * values in one fixed order. The bitmap list is kept in memory only and never crosses a parcel.
 * Nothing validates input, so any field may be null or empty.
 */
package com.elberex.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Implementing Parcelable lets an instance be put into an Intent or Bundle and rebuilt through
 * CREATOR on the receiving side.
 */
public class TaskDetailBean implements Parcelable {

    /**
     * Every field is a String, including counts, prices and distances, so callers must parse
     * before doing arithmetic. They must also handle null, since no single constructor sets all
     * fields.
     */
    private String status;
    private String owner_icon_url;
    private String owner_gender;        //用户性别
    private String owner_name;          //用户名称
    private String time;                //任务时间
    private String pendant_url;         //用户头像挂件
    private String distance;            //任务距离
    private String task_price;          //任务价格
    private String task_name;           //任务名称
    private String target;              //目标（去哪）
    private String task_type;           //任务类型
    private String comment_count;       //评论数目
    private String task_des;
    private String type;
    private String task_id;
    private String owner_id;
    private String task_state;
    private String comdistance;
    private String creat_time;
    private String begin_time;
    private String owner_remarked;
    private String employee_remarked;

    /**
     * task_addr is set by the three status-first constructors, the setter and unparceling, but not
     * by the first constructor.
     */
    private String task_addr;

    public String getTask_addr() {
        return task_addr;
    }

    public void setTask_addr(String task_addr) {
        this.task_addr = task_addr;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public String getPendant_url() {
        return pendant_url;
    }

    public void setPendant_url(String pendant_url) {
        this.pendant_url = pendant_url;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    /**
     * Sets 19 fields, including distance, target, task_des, type, task_state and comdistance,
     * which the other constructors skip. status, school, task_addr, pendant_url and both remark
     * fields stay null. url_list is stored as given, so later changes to that list show through
     * this bean.
     */
    public TaskDetailBean(String owner_icon_url, String comment_count, List<String> url_list, String task_type, String owner_gender, String owner_name, String time, String distance, String task_price, String task_name, String target, String task_des, String type, String task_id, String owner_id, String task_state, String comdistance, String creat_time,String begin_time) {
        this.owner_icon_url = owner_icon_url;
        this.comment_count = comment_count;
        this.url_list = url_list;
        this.task_type = task_type;
        this.owner_gender = owner_gender;
        this.owner_name = owner_name;
        this.owner_id = owner_id;
        this.time = time;
        this.distance = distance;
        this.task_price = task_price;
        this.task_name = task_name;
        this.target = target;
        this.task_des = task_des;
        this.type = type;
        this.task_id = task_id;
        this.task_state = task_state;
        this.comdistance = comdistance;
        this.creat_time = creat_time;
        this.begin_time = begin_time;
    }

    /**
     * Prints most fields under the label TaskEntity; school, task_addr, pendant_url and bitmapList
     * are not included. A null field prints as null inside quotes.
     */
    @Override
    public String toString() {
        return "TaskEntity{" +
                "status='" + status + '\'' +
                ", owner_icon_url='" + owner_icon_url + '\'' +
                ", owner_gender='" + owner_gender + '\'' +
                ", owner_name='" + owner_name + '\'' +
                ", time='" + time + '\'' +
                ", distance='" + distance + '\'' +
                ", task_price='" + task_price + '\'' +
                ", task_name='" + task_name + '\'' +
                ", target='" + target + '\'' +
                ", task_type='" + task_type + '\'' +
                ", task_des='" + task_des + '\'' +
                ", type='" + type + '\'' +
                ", url_list=" + url_list +
                ", comment_count='" + comment_count + '\'' +
                ", task_id='" + task_id + '\'' +
                ", owner_id='" + owner_id + '\'' +
                ", task_state='" + task_state + '\'' +
                ", comdistance='" + comdistance + '\'' +
                ", creat_time='" + creat_time + '\'' +
                ", begin_time='" + begin_time + '\'' +
                ", owner_remarked='" + owner_remarked + '\'' +
                ", employee_remarked='" + employee_remarked + '\'' +
                '}';
    }

    /**
     * Takes 17 arguments, with url_list fourth and no begin_time. begin_time therefore stays null,
     * along with distance, target, task_des, type, task_state, comdistance and pendant_url.
     * Argument order differs from the first constructor: status comes first, and school sits
     * between owner_name and time.
     */
    public TaskDetailBean(
            String status,
            String owner_icon_url,
            String comment_count,
            List<String> url_list,
            String task_type,
            String owner_gender,
            String owner_name, String school,
            String time,
            String task_price,
            String task_name, String task_addr, String task_id,
            String owner_id,
            String creat_time,String owner_remarked,
            String employee_remarked) {
        this.status = status;
        this.owner_icon_url = owner_icon_url;
        this.comment_count = comment_count;
        this.url_list = url_list;
        this.task_type = task_type;
        this.owner_gender = owner_gender;
        this.school = school;

        this.task_addr = task_addr;
        this.owner_name = owner_name;
        this.owner_id = owner_id;
        this.time = time;

        this.task_price = task_price;
        this.task_name = task_name;
        this.task_id = task_id;
        this.creat_time = creat_time;
        this.owner_remarked = owner_remarked;
        this.employee_remarked = employee_remarked;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    /**
     * school is filled only by the three status-first constructors, its setter or unparceling.
     */
    private String school;

    /**
     * Same shape as the constructor above, but without url_list and with begin_time placed before
     * the two remark fields. url_list stays null here, so callers of getUrl_list must allow for
     * that.
     */
    public TaskDetailBean(String status, String owner_icon_url, String comment_count, String task_type, String owner_gender, String owner_name, String school, String time, String task_price, String task_name, String task_addr, String task_id, String owner_id, String creat_time,String begin_time,String owner_remarked,String employee_remarked) {
        this.status = status;
        this.comment_count = comment_count;
        this.owner_icon_url = owner_icon_url;
        this.task_type = task_type;
        this.owner_gender = owner_gender;
        this.owner_name = owner_name;
        this.school = school;
        this.task_addr = task_addr;
        this.owner_id = owner_id;
        this.time = time;
        this.task_price = task_price;
        this.task_name = task_name;
        this.task_id = task_id;
        this.creat_time = creat_time;
        this.begin_time = begin_time;
        this.owner_remarked = owner_remarked;
        this.employee_remarked = employee_remarked;
    }

    /**
     * The widest status-first form, with 18 arguments carrying both url_list and begin_time. It
     * still leaves distance, target, task_des, type, task_state, comdistance and pendant_url null.
     */
    public TaskDetailBean(String status, String owner_icon_url, String comment_count, List<String> url_list, String task_type, String owner_gender, String owner_name, String school, String time,  String task_price, String task_name, String task_addr, String task_id, String owner_id, String creat_time,String begin_time,String owner_remarked,String employee_remarked) {
        this.status = status;
        this.owner_icon_url = owner_icon_url;
        this.comment_count = comment_count;
        this.url_list = url_list;
        this.task_type = task_type;
        this.begin_time = begin_time;
        this.owner_gender = owner_gender;
        this.school = school;
        this.task_addr = task_addr;
        this.owner_name = owner_name;
        this.owner_id = owner_id;
        this.time = time;

        this.task_price = task_price;
        this.task_name = task_name;
        this.task_id = task_id;
        this.creat_time = creat_time;
        this.owner_remarked = owner_remarked;
        this.employee_remarked = employee_remarked;
    }

    /**
     * Image URLs as strings; unlike bitmapList, this list is carried through writeToParcel.
     */
    private List<String> url_list;

    /**
     * Decoded images held only in memory. No constructor fills this list; it is set only through
     * setBitmapList, and it is not parceled.
     */
    private List<Bitmap> bitmapList;

    /**
     * Reads must match writeToParcel field for field and in the same order. Adding or moving a
     * field on one side shifts every later value. Only the written fields come back.
     * bitmapList is null after unparceling.
     */
    protected TaskDetailBean(Parcel in) {
        owner_icon_url = in.readString();
        owner_gender = in.readString();
        owner_name = in.readString();
        time = in.readString();
        distance = in.readString();
        task_price = in.readString();
        task_name = in.readString();
        target = in.readString();
        task_type = in.readString();
        task_des = in.readString();
        type = in.readString();
        // A null url_list written by writeStringList reads back here as null, not as an empty
        // list.
        url_list = in.createStringArrayList();
        comment_count = in.readString();
        task_id = in.readString();
        owner_id = in.readString();
        task_state = in.readString();
        comdistance=in.readString();
        creat_time=in.readString();
        status = in.readString();
        school = in.readString();
        task_addr = in.readString();
        begin_time = in.readString();
        pendant_url = in.readString();
        owner_remarked = in.readString();
        employee_remarked = in.readString();
    }

    public String getOwner_remarked() {
        return owner_remarked;
    }

    public void setOwner_remarked(String owner_remarked) {
        this.owner_remarked = owner_remarked;
    }

    public String getEmployee_remarked() {
        return employee_remarked;
    }

    public void setEmployee_remarked(String employee_remarked) {
        this.employee_remarked = employee_remarked;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreat_time() {
        return creat_time;
    }

    public void setCreat_time(String creat_time) {
        this.creat_time = creat_time;
    }

    public String getComdistance() {
        return comdistance;
    }

    public void setComdistance(String comdistance) {
        this.comdistance = comdistance;
    }

    public String getTask_state() {
        return task_state;
    }

    public void setTask_state(String task_state) {
        this.task_state = task_state;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    /**
     * Android calls createFromParcel to rebuild a bean through the Parcel constructor, and
     * newArray when it needs a typed array of beans, for example when unparceling an array.
     */
    public static final Creator<TaskDetailBean> CREATOR = new Creator<TaskDetailBean>() {
        @Override
        public TaskDetailBean createFromParcel(Parcel in) {
            return new TaskDetailBean(in);
        }

        @Override
        public TaskDetailBean[] newArray(int size) {
            return new TaskDetailBean[size];
        }
    };

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getType() {
        return type;
    }


    public void setType(String type) {
        this.type = type;
    }

    public String getOwner_icon_url() {
        return owner_icon_url;
    }

    public void setOwner_icon_url(String owner_icon_url) {
        this.owner_icon_url = owner_icon_url;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    /**
     * Returns the stored list itself. A caller that modifies it therefore also changes this bean
     * and what the next writeToParcel sends.
     */
    public List<String> getUrl_list() {
        return url_list;
    }

    public void setUrl_list(List<String> url_list) {
        this.url_list = url_list;
    }

    public String getTask_des() {
        return task_des;
    }

    public void setTask_des(String task_des) {
        this.task_des = task_des;
    }

    public String getTask_type() {
        return task_type;
    }

    public void setTask_type(String task_type) {
        this.task_type = task_type;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getTask_price() {
        return task_price;
    }

    public void setTask_price(String task_price) {
        this.task_price = task_price;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public String getOwner_gender() {
        return owner_gender;
    }

    public void setOwner_gender(String owner_gender) {
        this.owner_gender = owner_gender;
    }

    /**
     * Returns whatever setBitmapList stored. It is null if the setter was never called or the bean
     * was rebuilt from a parcel.
     */
    public List<Bitmap> getBitmapList() {
        return bitmapList;
    }

    public void setBitmapList(List<Bitmap> bitmapList) {
        this.bitmapList = bitmapList;
    }


    /**
     * Zero means the written data holds no file descriptors, which fits the strings and string
     * list that writeToParcel writes.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 24 strings and one string list; this order is the wire format, so any change needs
     * the same change in the Parcel constructor. flags is not consulted. A bean carrying bitmaps
     * loses them in transit, so a receiver must reload images from url_list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(owner_icon_url);
        dest.writeString(owner_gender);
        dest.writeString(owner_name);
        dest.writeString(time);
        dest.writeString(distance);
        dest.writeString(task_price);
        dest.writeString(task_name);
        dest.writeString(target);
        dest.writeString(task_type);
        dest.writeString(task_des);
        dest.writeString(type);
        // Written as a length-prefixed list, with a null list recorded as a null marker, so the
        // reader can tell null apart from an empty list.
        dest.writeStringList(url_list);
        dest.writeString(comment_count);
        dest.writeString(task_id);
        dest.writeString(owner_id);
        dest.writeString(task_state);
        dest.writeString(comdistance);
        dest.writeString(creat_time);
        dest.writeString(status);
        dest.writeString(school);
        dest.writeString(task_addr);
        dest.writeString(begin_time);
        dest.writeString(pendant_url);
        dest.writeString(owner_remarked);
        dest.writeString(employee_remarked);
    }
}
