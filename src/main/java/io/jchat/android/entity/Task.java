package io.jchat.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The task being created in the older task-type screens: its category and sub-category, passed
 * between activities as a Parcelable extra "task".
 */
public class Task implements Parcelable {
	private String category;
	private String sub_category;

	public void setCategory(String category) {
		this.category = category;
	}

	public void setSub_category(String sub_category) {
		this.sub_category = sub_category;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(category);
		dest.writeString(sub_category);
	}

	public static final Creator<Task> CREATOR = new Creator<Task>() {
		@Override
		public Task createFromParcel(Parcel source) {
			Task task = new Task();
			task.category = source.readString();
			task.sub_category = source.readString();
			return task;
		}

		@Override
		public Task[] newArray(int size) {
			return new Task[size];
		}
	};
}
