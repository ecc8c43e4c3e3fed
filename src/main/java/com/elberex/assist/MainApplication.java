package com.elberex.assist;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elberex.utility.SharedData;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: a static handle on itself for code without a Context, and the list of open
 * activities that systemExit finishes.
 */
public class MainApplication extends Application {

	private static MainApplication instance;
	private final List<Activity> components = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context GetAppContext() {
		return instance;
	}

	public static MainApplication getInstance() {
		return instance;
	}

	public void addComponent(Activity activity) {
		if (!components.contains(activity)) {
			components.add(activity);
		}
	}

	public void deleteComponent(Activity activity) {
		components.remove(activity);
	}

	/**
	 * Starts the app over at the launch screen, which also picks up a stored "download_url".
	 */
	public void gotoMainActivity() {
		Intent intent = new Intent(this, HomePageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * Clears the stored login and starts over; the "logout" extra keeps the splash image away.
	 */
	public void confirmLogout(Activity activity) {
		SharedData.getInstance().logout();
		Intent intent = new Intent(activity, HomePageActivity.class);
		intent.putExtra("logout", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}

	public void systemExit() {
		for (Activity activity : new ArrayList<Activity>(components)) {
			activity.finish();
		}
		components.clear();
	}
}
