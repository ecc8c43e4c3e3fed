/*
 * Routes taps on JPush notifications to app screens. onReceive acts only on the
 * notification-opened action, parses the push extras as JSON, and picks a screen from the
 * payload's type. Payloads with a type key use full key names. Payloads without it are read with
 * short keys such as t, w_u and t_id, and only that form handles topics. Each branch first starts
 * MainActivity and then, for most types, a detail screen. Every start uses FLAG_ACTIVITY_NEW_TASK
 * because the receiver's context is not an activity.
 */
package com.elberex.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.elberex.assist.MainActivity;
import com.elberex.assist.NewTopicActivity;
import com.elberex.assist.NoticaActivity;
import com.elberex.assist.TaskDetailActivity;
import com.elberex.assist.TopicdetailsActivity;
import com.elberex.assist.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskRecevier extends BroadcastReceiver {

    /**
     * Raw JSON text of the push extras from the latest broadcast; being a field, it is overwritten
     * on each onReceive call.
     */
    private String extras = null;
    /**
     * task_id, owner_id and employee_id are fields, not locals. When a read in a task branch
     * fails, they keep whatever value they held before, starting from null.
     */
    private String task_id = null;
    private String owner_id = null;
    private String employee_id = null;
    private String TAG = "TaskReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.e(TAG, "onReceive - " + intent.getAction());

        // Read for every action, before the action check. extras is null when the push carried no
        // extra data, which makes the parse below fail.
        extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // Only a tap on a notification leads anywhere; other JPush actions end here after logging.
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.e(TAG, "用户点击打开了通知");
            Log.e(TAG, String.valueOf(extras));
            JSONObject jsonObject = null;
            // Any exception in this block is caught and printed. jsonObject stays null only when
            // the JSONObject constructor itself failed, for example on null or malformed extras.
            // In that case the method returns without starting any screen.
            try {
                jsonObject = new JSONObject(extras);

                Log.e(TAG, task_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jsonObject == null) {
                return;
            }
            // The presence of type selects the full-key payload format; any payload without it is
            // read with the abbreviated keys.
            if (jsonObject.has("type")) {
                // MainActivity is started before the web page, so the page opens on top of the
                // main screen.
                if (jsonObject.optString("type").equals("activity")) {
                    Intent intent2 = new Intent(context, MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                    String url = jsonObject.optString("website_url");
                    String activity_id = jsonObject.optString("activity_id");
                    Intent intent1 = new Intent(context, WebViewActivity.class);
                    intent1.putExtra("type", "type");
                    intent1.putExtra("activity_id", activity_id);
                    intent1.putExtra("title", "活动详情");
                    if (url.contains("http")) {
                        intent1.putExtra("url", url);
                    } else {
                        intent1.putExtra("url", "https://www.taskapp.example/" + url);
                    }
                    intent1.putExtra("from", "push");
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                } else if (jsonObject.optString("type").equals("update")) {
                    jsonObject.optString("url");
                    // An update push only brings up MainActivity; no other screen is opened.
                    Intent intent1 = new Intent(context, MainActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                } else if (jsonObject.optString("type").equals("task")) {
                    Intent intent2 = new Intent(context, MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);

                    // getString throws when a key is missing, and the three reads run in order. So
                    // a missing task_id also skips owner_id and employee_id, and all three keep
                    // their earlier values. Only task_id is passed on to the detail screen.
                    try {
                        task_id = jsonObject.getString("task_id");
                        owner_id = jsonObject.getString("owner_id");
                        employee_id = jsonObject.getString("employee_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent i1 = new Intent(context, TaskDetailActivity.class);
                    i1.putExtra("task_id", task_id);
                    i1.putExtra("from", "hybrid");
                    i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i1);
                } else if (jsonObject.optString("type").equals("system")) {
                    Intent intent2 = new Intent(context, MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                    Intent intent1 = new Intent(context, NoticaActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                } else if (jsonObject.optString("type").equals("afs")) {
                    Intent intent2 = new Intent(context, MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                    String url = jsonObject.optString("website_url");
                    String activity_id = jsonObject.optString("activity_id");
                    Intent intent1 = new Intent(context, WebViewActivity.class);
                    intent1.putExtra("istopbar", "false");
                    intent1.putExtra("activity_id", activity_id);
                    intent1.putExtra("title", "活动详情");
                    intent1.putExtra("url", "https://www.taskapp.example/" + url);
                    intent1.putExtra("from", "push");
                    intent1.putExtra("action", "activityDetail");
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }else {
                    Intent intent2 = new Intent(context, MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                }
            } else {
                // payload with abbreviated keys
                if (jsonObject.optString("t").equals("activity")) {
                    Intent intent2 = new Intent(context, MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                    // w_u and a_id take the place that website_url and activity_id have in the
                    // full-key branch, and the same http check and site prefix apply.
                    String url = jsonObject.optString("w_u");
                    String activity_id = jsonObject.optString("a_id");
                    Intent intent1 = new Intent(context, WebViewActivity.class);
                    intent1.putExtra("type", "type");
                    intent1.putExtra("activity_id", activity_id);
                    intent1.putExtra("title", "活动详情");
                    if (url.contains("http")) {
                        intent1.putExtra("url", url);
                    } else {
                        intent1.putExtra("url", "https://www.taskapp.example/" + url);
                    }
                    intent1.putExtra("from", "push");
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                } else if (jsonObject.optString("t").equals("update")) {
                    jsonObject.optString("u");
                    Intent intent1 = new Intent(context, MainActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                } else if (jsonObject.optString("t").equals("task")) {
                    Intent intent2 = new Intent(context, MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);

                    try {
                        // t_id, o_id and e_id take the place of task_id, owner_id and employee_id,
                        // with the same read order and fallback as the full-key task branch.
                        task_id = jsonObject.getString("t_id");
                        owner_id = jsonObject.getString("o_id");
                        employee_id = jsonObject.getString("e_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent i1 = new Intent(context, TaskDetailActivity.class);
                    i1.putExtra("task_id", task_id);
                    i1.putExtra("from", "hybrid");
                    i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i1);
                } else if (jsonObject.optString("t").equals("system")) {
                    Intent intent2 = new Intent(context, MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                    Intent intent1 = new Intent(context, NoticaActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                } else if (jsonObject.optString("t").equals("afs")) {
                    Intent intent2 = new Intent(context, MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                    String url = jsonObject.optString("w_u");
                    String activity_id = jsonObject.optString("a_id");
                    Intent intent1 = new Intent(context, WebViewActivity.class);
                    intent1.putExtra("istopbar", "false");
                    intent1.putExtra("activity_id", activity_id);
                    intent1.putExtra("title", "活动详情");
                    intent1.putExtra("url", "https://www.taskapp.example/" + url);
                    intent1.putExtra("from", "push");
                    intent1.putExtra("action", "activityDetail");
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }else if (jsonObject.optString("t").equals("topic"))  {
                    Intent intent2 = new Intent(context, MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                    String type = jsonObject.optString("t_type");
                    // Only the exact value short opens NewTopicActivity. Any other t_type,
                    // including a missing one that optString turns into an empty string, opens
                    // TopicdetailsActivity.
                    if (type != null && type.equals("short")) {
                        Intent intent1 = new Intent(context, NewTopicActivity.class);
                        // optInt reads t_id as an int and accepts a numeric string such as "42".
                        // It gives 0 when the key is missing or not numeric, so the screen then
                        // receives id 0.
                        intent1.putExtra("id", jsonObject.optInt("t_id"));
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else {
                        Intent intent1 = new Intent(context, TopicdetailsActivity.class);
                        intent1.putExtra("id", jsonObject.optInt("t_id"));
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }

                }else {
                    Intent intent2 = new Intent(context, MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                }
            }
        }
    }
}
