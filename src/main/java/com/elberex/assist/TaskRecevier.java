/*
 * Opens screens when the user taps a push notification delivered through JPush. For a
 * notification-opened broadcast it parses the JSON from the push extras and dispatches on a type
 * value, read from "type" when present and otherwise from the short key "t", whose payload uses
 * abbreviated field names. Most types start MainTabActivity and then a WebViewActivity on top of
 * it, passing a title, a URL and a "push" source marker. "update" starts MainActivity alone, and
 * unknown types open only the tab screen. The task, owner and employee ids live in fields that
 * only the task branches write.
 */
package com.elberex.assist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskRecevier extends BroadcastReceiver {
	private String TAG = "TaskReceiver";
	/**
	 * Raw JSON payload of the last broadcast received; the three id fields below are filled only
	 * by the task branches, so a failed read leaves them as they were, null on a new receiver.
	 */
	private String extras = null;
	private String task_id = null;
	private String owner_id = null;
	private String employee_id = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.e(TAG, "onReceive - " + intent.getAction());

		// Read before the action check, so every broadcast reaching this receiver must carry
		// extras.
		extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

		// Only a tap on a notification is handled; other JPush actions are logged and ignored.
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

            Log.e(TAG, "用户点击打开了通知");
			Log.e(TAG, String.valueOf(extras));
            JSONObject j = null;
			// Any failure while parsing or logging is caught here; a payload that did not parse
			// leaves j null and the method returns.
			try {
                j = new JSONObject(extras);
                Log.e(TAG, task_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (j == null) {
				return;
			}
				// The presence of "type" selects the long-key format; "t" is read only when it is
				// absent.
				if (j.has("type")){
					if (j.optString("type").equals("activity")){
						// Each start here needs FLAG_ACTIVITY_NEW_TASK because a receiver's
						// context is not an Activity; the tab screen is started first so the web
						// page lands above it.
						Intent tabintent = new Intent(context, MainTabActivity.class);
						tabintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(tabintent);
						String url = j.optString("website_url");
						String activity_id = j.optString("activity_id");
						Intent s = new Intent(context, WebViewActivity.class);
						s.putExtra("type", "type");
						s.putExtra("activity_id", activity_id);
						s.putExtra("title", "活动介绍");
						// Links containing "http" are used as given; anything else is treated as a
						// site path, so "act/1.html" becomes the site root followed by
						// "act/1.html".
						if(url.contains("http")){
							s.putExtra("url", url);
						}else{
							s.putExtra("url", "http://www.errands.example/"+url);
						}

						s.putExtra("from", "push");
						s.putExtra("activity_id", activity_id);
						s.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(s);
					}else if (j.optString("type").equals("update")){
						j.optString("url");
						// Update notifications open MainActivity only; the payload URL is not
						// passed on.
						Intent i = new Intent(context, MainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					} else if (j.optString("type").equals("task")) {
						Intent m = new Intent(context, MainTabActivity.class);
						m.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(m);

						// getString throws if any of the three keys is missing; the later keys are
						// then skipped and those fields keep their earlier values.
						try {
							task_id = j.getString("task_id");
							owner_id = j.getString("owner_id");
							employee_id = j.getString("employee_id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						SharedData.getInstance().getString(
								"user_id");
						// Builds a bundled asset page address: task_id "42" and owner_id "7" give
						// taskDetail.html?id=42&owner_id=7 under the local www folder.
						String url_int = "taskDetail.html?id=" + task_id
								+ "&owner_id=" + owner_id;
						Intent intent_k = new Intent(context, WebViewActivity.class);
						intent_k.putExtra("title", "任务详情");
						intent_k.putExtra("action", "taskdetail");
						intent_k.putExtra("url", "file:///android_asset/www/"+url_int);
						intent_k.putExtra("task_id", task_id);
						intent_k.putExtra("from", "push");
						intent_k.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent_k);
					}else if (j.optString("type").equals("system")){
						Intent m = new Intent(context, MainTabActivity.class);
						m.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(m);
						Intent intent_k = new Intent(context, WebViewActivity.class);
						intent_k.putExtra("title", "通知");
						// Opens the bundled system-notice list, whose address
						// AndroidTool.addUrlParam builds from the asset path.
						intent_k.putExtra("url",AndroidTool.addUrlParam("file:///android_asset/www/mesSystemList.html?", context));
						intent_k.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent_k);
					}else if (j.optString("type").equals("afs")){
						Intent tabintent = new Intent(context, MainTabActivity.class);
						tabintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(tabintent);
						String url = j.optString("website_url");
						String activity_id = j.optString("activity_id");
						Intent s = new Intent(context, WebViewActivity.class);
						s.putExtra("type", "women_day");
						s.putExtra("activity_id", activity_id);
						s.putExtra("title", "活动介绍");
						// Unlike the "activity" branch, this one always prefixes the site root, so
						// website_url must be a relative path here.
						s.putExtra("url", "http://www.errands.example/"+url);
						s.putExtra("from", "push");
						s.putExtra("action", "activityDetail");
						s.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(s);
					}else {
						// Any other type value just opens the tab screen.
						Intent m = new Intent(context, MainTabActivity.class);
						m.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(m);
					}
				} else {
					// Short key form of the same payload
					if (j.optString("t").equals("activity")){
						Intent tabintent = new Intent(context, MainTabActivity.class);
						tabintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(tabintent);
						String url = j.optString("w_u");
						String activity_id = j.optString("a_id");
						Intent s = new Intent(context, WebViewActivity.class);
						s.putExtra("type", "type");
						s.putExtra("activity_id", activity_id);
						s.putExtra("title", "活动介绍");
						if(url.contains("http")){
							s.putExtra("url", url);
						}else{
							s.putExtra("url", "http://www.errands.example/"+url);
						}

						s.putExtra("from", "push");
						s.putExtra("activity_id", activity_id);
						s.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(s);
					}else if (j.optString("t").equals("update")){
						j.optString("u");
						Intent i = new Intent(context, MainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					} else if (j.optString("t").equals("task")) {
						Intent m = new Intent(context, MainTabActivity.class);
						m.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(m);
						try {
							task_id = j.getString("t_id");
							owner_id = j.getString("o_id");
							employee_id = j.getString("e_id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						SharedData.getInstance().getString(
								"user_id");
						String url_int = "taskDetail.html?id=" + task_id
								+ "&owner_id=" + owner_id;
						Intent intent_k = new Intent(context, WebViewActivity.class);
						intent_k.putExtra("title", "任务详情");
						intent_k.putExtra("action", "taskdetail");
						intent_k.putExtra("url", "file:///android_asset/www/"+url_int);
						intent_k.putExtra("task_id", task_id);
						intent_k.putExtra("from", "push");
						intent_k.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent_k);
					}else if (j.optString("t").equals("system")){
						Intent m = new Intent(context, MainTabActivity.class);
						m.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(m);
						Intent intent_k = new Intent(context, WebViewActivity.class);
						intent_k.putExtra("title", "通知");
						intent_k.putExtra("url",AndroidTool.addUrlParam("file:///android_asset/www/mesSystemList.html?", context));
						intent_k.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent_k);
					}else if (j.optString("t").equals("afs")){
						Intent tabintent = new Intent(context, MainTabActivity.class);
						tabintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(tabintent);
						String url = j.optString("w_u");
						String activity_id = j.optString("a_id");
						Intent s = new Intent(context, WebViewActivity.class);
						s.putExtra("type", "women_day");
						s.putExtra("activity_id", activity_id);
						s.putExtra("title", "活动介绍");
						// Always prefixed with the site root, as in the long-key afs branch.
						s.putExtra("url", "http://www.errands.example/"+url);
						s.putExtra("from", "push");
						s.putExtra("action", "activityDetail");
						s.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(s);
					}else {
						// A payload with neither "type" nor a known "t" value ends here and opens
						// only the tab screen.
						Intent m = new Intent(context, MainTabActivity.class);
						m.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(m);
					}
				}
		}
	}
}
