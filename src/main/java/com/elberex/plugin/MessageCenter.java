/*
 * Bridges the web pages of a Cordova app to native screens: the page sends a single "sendMessage"
 * action whose first argument names a native action, and execute routes that name to a screen, a
 * dialog or a stored setting. The same action name repeated within one second is dropped, using
 * the current_action and actionTime fields. Most routes build an Intent for the host activity,
 * often with a title from getName and a page URL under the bundled www assets. Cache clearing and
 * the version check are posted as Runnables; the version check fetches on Cordova's thread pool
 * and returns to the UI thread for its dialogs.
 */
package com.elberex.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.im.android.api.JMessageClient;

import com.elberex.assist.AttendGirlDayActivity;
import com.elberex.assist.BaseActivity;
import com.elberex.assist.BindPhoneActivity;
import com.elberex.assist.BindingAlipayActivity;
import com.elberex.assist.CreateTaskActivity;
import com.elberex.assist.LoginActivity;
import com.elberex.assist.MainApplication;
import com.elberex.assist.MainTabActivity;
import com.elberex.assist.MapcActivity;
import com.elberex.assist.PaypwdActivity;
import com.elberex.assist.PhotoActivity;
import com.elberex.assist.ProfileActivity;
import com.elberex.assist.R;
import com.elberex.assist.SafeActivity;
import com.elberex.assist.WebViewActivity;
import com.elberex.assist.WithDrawActivity;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.WebTool;

import mivitro.activity.ChatActivity;
import com.elberex.assist.ConfirmOrderActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenter extends CordovaPlugin {
	/**
	 * The only plugin action execute handles; any other action does nothing but still returns
	 * true.
	 */
	public static final String ACTION = "sendMessage";
	/**
	 * Request and result codes passed to startActivityForResult and setResult, so host activities
	 * can tell which screen returned and whether to go back or refresh.
	 */
	public static final int ACTIVITY_REQUEST_ABOUT = 9;
	public static final int ACTIVITY_REQUEST_HYBRID = 10;
	public static final int ACTIVITY_REQUEST_PAY_PWD = 11;
	public static final int ACTIVITY_RESULT_BACK = 12;
	public static final int ACTIVITY_RESULT_REFRESH = 13;
	public static final int ACTIVITY_REQUEST_PAY = 14;
	public static final int ACTIVITY_REQUEST_ADDCARD = 15;
	public static final int ACTIVITY_REQUEST_COMMENT = 16;
	public static final int ACTIVITY_REQUEST_USERINFO = 17;
	public static final int ACTIVITY_REQUEST_PROFILE = 18;
	public static final int ACTIVITY_REQUSET_CREATGROUPID = 20;
	public static final int ACTIVITY_REQUSET_GETGROUPID = 21;
	public static final int ACTIVITY_GIRLDAY = 25;
	public static final int ACTIVITY_REQUSET_SIGN=38;
	/**
	 * Image in the red-packet dialog; replaced each time a getCoupon action builds a new dialog.
	 */
	private ImageView red_packet_img;
	/**
	 * Most recent red-packet dialog; the click listener dismisses whichever dialog this field
	 * holds when the click happens.
	 */
	private AlertDialog dialog;
	final String TAG = "MessageCenter";
	/**
	 * Created with no explicit looper, so it posts to the looper of the thread that constructs the
	 * plugin.
	 */
	private Handler handler = new Handler();
	/**
	 * Last accepted action name and its time in milliseconds, used together to drop repeated taps.
	 */
	private String current_action = "";
	private long actionTime = 0;
	/**
	 * Set by getCoupon and read only when the red packet is clicked, so a newer getCoupon replaces
	 * the target of an older, still-open dialog.
	 */
	private String url1;//拼接红包url

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		// Both the action and its full argument array are logged at error level on every call.
		Log.e(TAG, "Plugin Callback " + action);
		Log.e(TAG, "Plugin Callback " + args);
		final Activity activity = cordova.getActivity();
		// Every path, matched or not, ends in returning true, so Cordova never treats a call as
		// unknown.
		if (action.equals(ACTION)) {
			// Throws JSONException back to Cordova if the first argument is missing or is not an
			// object.
			JSONObject node = args.getJSONObject(0);
			String action_name = node.optString("action");
			// Read before the action name; a type of "count" takes precedence over every named
			// action.
			final String webtype = node.optString("type");

			// Spaces are removed so that, for example, "task detail" matches "taskdetail".
			final String name = action_name.replace(" ", "");
			Log.d(TAG, name);
			// Debounce: with an accepted "back" at 5000 ms, a second "back" at 5600 ms is dropped
			// (600 < 1000); one at 6200 ms is accepted because actionTime still holds 5000.
			if (name.equals(current_action)) {
				if (System.currentTimeMillis() - actionTime < 1000)
					return true;
			}
			// Only accepted calls update the debounce state, so dropped repeats never extend the
			// one-second window.
			current_action = name;
			actionTime = System.currentTimeMillis();
			//埋点
			if (webtype.equals("count")) {
				// Passes the literal "count" to the same AndroidTool.isAddLine call the other
				// branches make with their own tags.
				AndroidTool.isAddLine(webtype);
			} else if (name.equals("shake")) {
				((BaseActivity) activity).registerShake();
			} else if (name.equals("profile")) {
				// Casts the host to BaseActivity or another subclass; a different host activity
				// would throw ClassCastException here and in the other cast branches.
				AndroidTool.isAddLine("profile");
				//更改个人中心—个人资料界面
				Intent intent = new Intent(activity, ProfileActivity.class);
				activity.startActivityForResult(intent,
						ACTIVITY_REQUEST_PROFILE);

			} else if (name.equals("back")) {
				//返回并刷新
				activity.setResult(ACTIVITY_RESULT_REFRESH);
				// setResult must come before finish so the caller's onActivityResult receives the
				// refresh code.
				activity.finish();
			} else if (name.equals("submit")) {
				//提交埋点
				AndroidTool.isAddLine("submit");

			} else if (name.equals("withdraw")) {
				//提现
				AndroidTool.isAddLine("cash");

				// Throws a NullPointerException if "param" is absent, and a JSONException if it
				// has no "balance".
				JSONObject param = node.optJSONObject("param");
				String balance = param.getString("balance");
				Intent intent = new Intent(activity, WithDrawActivity.class);
				intent.putExtra("balance", balance);
				// Forwards the host activity's own "url" extra to the withdraw screen.
				intent.putExtra("url", ((BaseActivity) activity).getIntent()
						.getStringExtra("url"));
				activity.startActivityForResult(intent, ACTIVITY_REQUEST_HYBRID);

			} else if (name.equals("pay")) {
				//支付界面
				AndroidTool.isAddLine("pay");

				JSONObject param = node.optJSONObject("param");
				Intent intent = new Intent(activity, ConfirmOrderActivity.class);
				// optInt yields 0 when task_id is missing, so the extra becomes the string "0".
				intent.putExtra("task_id", param.optInt("task_id") + "");
				intent.putExtra("from_hybrid", true);
				activity.startActivityForResult(intent,
						ACTIVITY_REQUEST_PAY);
			} else if (name.equals("viewUserInfo")) {
				//查看个人资料
				AndroidTool.isAddLine("person_info");

				String url = node.optString("url");
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("action", name);
				intent.putExtra("title", getName(name));
				intent.putExtra("url", "file:///android_asset/www/" + url);
				activity.startActivity(intent);
			} else if (name.equals("republish")) {
				//重新发布任务
				AndroidTool.isAddLine("post");

				JSONObject param = node.optJSONObject("param");
				Intent intent = new Intent(activity, CreateTaskActivity.class);
				// Round-trips through Long, so "0042" becomes "42"; an empty or non-numeric
				// task_id throws NumberFormatException.
				intent.putExtra("task_id", Long.valueOf(param.optString("task_id"))
						+ "");
				activity.startActivity(intent);
			} else if (name.equals("task_map")) {
				//地图
				AndroidTool.isAddLine("location");

				JSONObject param = node.optJSONObject("param");
				// optString returns the text "null" for a JSON null, which this check rejects;
				// only then does the map screen open.
				if (param.optString("lat") != null
						&& !param.optString("lat").equals("null")) {
					String lat = param.optString("lat");
					String lng = param.optString("lng");
					Intent intent = new Intent(activity, MapcActivity.class);
					intent.putExtra("lat", lat);
					intent.putExtra("lng", lng);
					activity.startActivity(intent);
				}
			} else if (name.equals("messagedetail")) {
				//群聊天界面
				AndroidTool.isAddLine("chat_detail");

				Intent intent = new Intent(activity, ChatActivity.class);
				JSONObject param = node.optJSONObject("param");
				if (param != null) {
					// With a chat_id the chat opens by numeric target ID; without one the two user
					// names and task_id are passed instead, and the result comes back under
					// ACTIVITY_REQUSET_GETGROUPID.
					if (param.optString("chat_id") != null
							&& param.has("chat_id")) {
						intent.putExtra(ChatActivity.TARGET_ID,
								Long.valueOf(param.optString("chat_id")));
						intent.putExtra("isGroup", true);
					} else {
						String groupname = param.optString("employee_name");
						String groupname1 = param.optString("owner_name");
						intent.putExtra("employee_name", groupname);
						intent.putExtra("owner_name", groupname1);
						intent.putExtra("task_id", param.optString("task_id"));
						intent.putExtra("isGroup", true);
					}

				}

				activity.startActivityForResult(intent,
						ACTIVITY_REQUSET_GETGROUPID);
			} else if (name.equals("messagedetail2")) {
				//私聊界面
				Intent intent = new Intent(activity, ChatActivity.class);
				JSONObject param = node.optJSONObject("param");
				if (param != null) {
					// The stored chat_name is the current user; the other participant becomes the
					// target. Example: chat_name "amy", employee "amy", owner "bob" gives user_id
					// "bob".
					String mUserName = SharedData.getInstance()
							.getString("chat_name");
					String groupname1 = param.optString("owner_name");
					String groupname = param.optString("employee_name");
					// 对方为聊天目标
					if (mUserName.equals(groupname)) {
						intent.putExtra("user_id", groupname1);
					} else {
						intent.putExtra("user_id", groupname);
					}
					String avatar = param.optString("avatar_path");
					intent.putExtra("avatar", avatar);
					intent.putExtra("isGroup", false);
					;
				}
				activity.startActivity(intent);

			} else if (name.equals("messagedetailPublish")
					|| name.equals("messagedetailAccept")) {
				//开口说话界面
				AndroidTool.isAddLine("chat_detail");

				Intent intent = new Intent(activity, ChatActivity.class);
				JSONObject param = node.optJSONObject("param");
				if (param != null) {
					// A missing chat_id gives "" here, which Long.valueOf rejects with
					// NumberFormatException.
					intent.putExtra("groupID",
							Long.valueOf(param.optString("chat_id")));
					intent.putExtra("isGroup", true);
				}
				activity.startActivity(intent);

			} else if (name.equals("logout")) {
				//退出登录
				AndroidTool.isAddLine("quit");
				// The "yes" flag is stored before confirmLogout so code reached through the logout
				// flow can see it.
				SharedData.getInstance().set("isFromLogout", "yes");
				MainApplication.getInstance().confirmLogout(activity);
			} else if (name.equals("push")) {
				//消息推送
				boolean flag = false;
				// Toggles the stored setting: a stored true, which is also the default when unset,
				// becomes false and vice versa.
				if (SharedData.getInstance().getBooleanDefValueTrue("push"))
					flag = false;
				else
					flag = true;
				SharedData.getInstance().set("push", flag);

				// The new value picks the notification mode passed to JMessageClient: 1 for true,
				// 0 for false.
				if (flag == true) {
					JMessageClient.setNotificationMode(1);
				} else if (flag == false) {
					JMessageClient.setNotificationMode(0);
				}

			} else if (name.equals("update")) {
				//更新开关
				boolean flag = false;
				// Same toggle as push, but only the stored value changes here.
				if (SharedData.getInstance().getBooleanDefValueTrue("update"))
					flag = false;
				else
					flag = true;
				SharedData.getInstance().set("update", flag);

			} else if (name.equals("version")) {
				//版本更新
				((BaseActivity) activity).showProgressDlg();
				// The progress dialog shown first is removed by version_run on the UI thread once
				// the check completes.
				handler.post(version_run);
			} else if (name.equals("clearcache")) {
				//清除缓存
				AndroidTool.isAddLine("cache");

				((BaseActivity) activity).showProgressDlg();
				// clear_run removes this progress dialog after deleting the cache files.
				handler.post(clear_run);

			} else if (name.equals("login")) {
				//登录界面
				AndroidTool.isAddLine("user_login");

				Intent intent = new Intent(activity, LoginActivity.class);
				// 38 equals ACTIVITY_REQUSET_SIGN, so the login result returns under that code.
				activity.startActivityForResult(intent, 38);

			} else if (name.equals("messagedetailPublish")
					|| name.equals("messagedetailAccept")) {
				//开口说话
				AndroidTool.isAddLine("chat_detail");

				Intent intent = new Intent(activity, ChatActivity.class);
				JSONObject param = node.optJSONObject("param");
				if (param != null) {
					intent.putExtra("groupID",
							Long.valueOf(param.optString("chat_id")));
					intent.putExtra("isGroup", true);
				}

			} else if (name.equals("logout")) {
				//退出登录
				AndroidTool.isAddLine("quit");
				SharedData.getInstance().set("isFromLogout", "yes");
				MainApplication.getInstance().confirmLogout(activity);
			} else if (name.equals("push")) {
				//消息推送
				boolean flag = false;
				if (SharedData.getInstance().getBooleanDefValueTrue("push"))
					flag = false;
				else
					flag = true;
				SharedData.getInstance().set("push", flag);

				if (flag == true) {
					JMessageClient.setNotificationMode(1);
				} else if (flag == false) {
					JMessageClient.setNotificationMode(0);
				}

			} else if (name.equals("update")) {
				//更新开关
				boolean flag = false;
				if (SharedData.getInstance().getBooleanDefValueTrue("update"))
					flag = false;
				else
					flag = true;
				SharedData.getInstance().set("update", flag);

			} else if (name.equals("version")) {
				//版本更新
				((BaseActivity) activity).showProgressDlg();
				handler.post(version_run);
			} else if (name.equals("clearcache")) {
				//清除缓存
				AndroidTool.isAddLine("cache");

				((BaseActivity) activity).showProgressDlg();
				handler.post(clear_run);

			} else if (name.equals("login")) {

				AndroidTool.isAddLine("user_login");

				//登录界面
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivityForResult(intent, ACTIVITY_REQUSET_SIGN);

			} else if (name.equals("userpwd")) {
				//重置密码
				String token = SharedData.getInstance().getString("token");
				try {
					// URLEncoder escapes reserved characters, e.g. "a+b/c" becomes "a%2Bb%2Fc";
					// the phone number is appended without encoding.
					token = URLEncoder.encode(token, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				//将token、电话带上
				String phone = SharedData.getInstance().getString("phone");
				String url = "userpwd.html?" + "token=" + token + "&phone=" + phone;

				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("action", name);
				intent.putExtra("title", getName(name));
				intent.putExtra("url", "file:///android_asset/www/" + url);
				activity.startActivity(intent);

			} else if (name.equals("paypwd_confirm")) {
				//确定密码
				String token = SharedData.getInstance().getString("token");
				try {
					token = URLEncoder.encode(token, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String url = node.optString("url");
				//将token、电话带上
				String phone = SharedData.getInstance().getString("phone");
				// Appended with "&", so the page's url must already have a query, e.g.
				// "pwd.html?step=2" becomes "pwd.html?step=2&token=...&phone=...".
				url += "&token=" + token + "&phone=" + phone;


				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("action", name);
				intent.putExtra("title", getName(name));
				intent.putExtra("url", "file:///android_asset/www/" + url);
				activity.startActivityForResult(intent, ACTIVITY_REQUEST_PAY_PWD);

			} else if (name.equals("paypwd")) {
				//重置密码
				AndroidTool.isAddLine("reset");

				Intent intent = new Intent(activity, PaypwdActivity.class);
				activity.startActivity(intent);
			} else if (name.equals("center")) {
				//返回到个人中心
				activity.setResult(ACTIVITY_RESULT_BACK);
				activity.finish();
			} else if (name.equals("publish")) {
				//发布任务
				AndroidTool.isAddLine("post");

				Intent intent = new Intent(activity, CreateTaskActivity.class);
				// getJSONObject throws JSONException if "param" is absent; type is forwarded only
				// when present.
				JSONObject param = node.getJSONObject("param");
				if (param.has("type")) {
					intent.putExtra("type", param.optString("type"));
				}
				activity.startActivity(intent);
			} else if (name.equals("activityDetail")) {
				AndroidTool.isAddLine("activity_detail");

				// getString throws if "url" is absent, aborting the branch before any Intent
				// starts.
				String url = node.getString("url");
				JSONObject param = node.getJSONObject("param");
				String type;
				if (param.has("type")) {
					type = param.optString("type");
				} else {
					// With no type in param, the literal "type" is passed on.
					type = "type";
				}
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("action", name);
				intent.putExtra("title", getName(name));
				// The "from" extra and the saved "node" JSON are what the share branch later reads
				// back from this activity's Intent.
				intent.putExtra("from", "hybrid");
				intent.putExtra("node", args.getJSONObject(0).toString());
				SharedData.getInstance().set("node",
						args.getJSONObject(0).toString());
				intent.putExtra("type", type);
				// Any url containing "http" is used as is; otherwise it is treated as a path on
				// the remote site.
				if (url.contains("http")) {
					intent.putExtra("url", url);
				} else {
					intent.putExtra("url", "http://www.errand-service.example/" + url);
				}
				SharedData.getInstance().set("activity_url", url);

				activity.startActivity(intent);

			} else if (name.equals("taskdetail")) {
				//查看任务详情
				AndroidTool.isAddLine("task_detail");

				String url = node.getString("url");
				JSONObject obj = node.getJSONObject("param");
				String task_id = obj.getString("task_id");
				boolean comment = false;
				if (obj.has("comment")) {
					comment = obj.optBoolean("comment", false);
				}
				// The task ID is saved in SharedData as well as in the Intent extras.
				SharedData.getInstance().set("report_task_id", task_id);
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("action", name);
				intent.putExtra("task_id", task_id);
				intent.putExtra("title", getName(name));
				intent.putExtra("node", args.getJSONObject(0).toString());
				intent.putExtra("from", "hybrid");
				// The comment extra is added only when true, so the receiver must treat a missing
				// extra as false.
				if (comment) {
					intent.putExtra("comment", comment);
				}
				if (url.contains("http://")) {
					intent.putExtra("url", url);

				} else {
					intent.putExtra("url", "file:///android_asset/www/" + url);

				}
				activity.startActivity(intent);

			} else if (name.equals("paypwd_confirm")) {
				//确定密码
				String token = SharedData.getInstance().getString("token");
				try {
					token = URLEncoder.encode(token, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String url = node.optString("url");
				//将token、电话带上
				String phone = SharedData.getInstance().getString("phone");
				url += "&token=" + token + "&phone=" + phone;


				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("action", name);
				intent.putExtra("title", getName(name));
				intent.putExtra("url", "file:///android_asset/www/" + url);
				activity.startActivityForResult(intent, ACTIVITY_REQUEST_PAY_PWD);

			} else if (name.equals("paypwd")) {
				//重置密码
				AndroidTool.isAddLine("reset");

				Intent intent = new Intent(activity, PaypwdActivity.class);
				activity.startActivity(intent);
			} else if (name.equals("center")) {
				//返回到个人中心
				activity.setResult(ACTIVITY_RESULT_BACK);
				activity.finish();
			} else if (name.equals("publish")) {
				//发布任务
				AndroidTool.isAddLine("post");

				Intent intent = new Intent(activity, CreateTaskActivity.class);
				JSONObject param = node.getJSONObject("param");
				if (param.has("type")) {
					intent.putExtra("type", param.optString("type"));
				}
				activity.startActivity(intent);
			} else if (name.equals("comment")) {
				//任务评论
				AndroidTool.isAddLine("comment");

				String url = node.optString("url");
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("action", name);
				intent.putExtra("title", getName(name));
				intent.putExtra("url", "file:///android_asset/www/" + url);
				activity.startActivityForResult(intent,
						ACTIVITY_REQUEST_COMMENT);
			} else if (name.equals("userInfo")) {
				//用户个人资料
				AndroidTool.isAddLine("user_info");

				Intent intent = new Intent(activity, ProfileActivity.class);
				activity.startActivityForResult(intent,
						ACTIVITY_REQUEST_USERINFO);
			} else if (name.equals("taskList")) {
				//回到任务界面
				Intent intent = new Intent(activity, MainTabActivity.class);
				activity.startActivity(intent);

			} else if (name.equals("taskComment2")) {
				AndroidTool.isAddLine("write");
				//任务评论输入框
				String task_id = null;
				JSONObject param = node.getJSONObject("param");
				if (param != null) {
					// The activity cast means this action works only when the page runs inside
					// WebViewActivity; name tells showKeyset whether the input is a task comment
					// or a reply.
					task_id = param.optString("task_id");
				}
				((WebViewActivity) activity).showKeyset(name, task_id, null);
			} else if (name.equals("taskComment")) {
				//回复评论
				String comment_id = null;
				String from_user_nickname = null;
				JSONObject param = node.getJSONObject("param");
				if (param != null) {
					comment_id = param.optString("comment_id");
					from_user_nickname = param.optString("from_user_nickname");
				}
				((WebViewActivity) activity).showKeyset(name, comment_id,
						from_user_nickname);
			} else if (name.equals("taskdetail")) {
				//查看任务详情
				AndroidTool.isAddLine("task_detail");

				String url = node.getString("url");
				JSONObject obj = node.getJSONObject("param");
				String task_id = obj.getString("task_id");
				boolean comment = false;
				if (obj.has("comment")) {
					comment = obj.optBoolean("comment", false);
				}
				SharedData.getInstance().set("report_task_id", task_id);
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("action", name);
				intent.putExtra("task_id", task_id);
				intent.putExtra("title", getName(name));
				intent.putExtra("node", args.getJSONObject(0).toString());
				intent.putExtra("from", "hybrid");
				if (comment) {
					intent.putExtra("comment", comment);
				}
				if (url.contains("http://")) {
					intent.putExtra("url", url);

				} else {
					intent.putExtra("url", "file:///android_asset/www/" + url);

				}
				activity.startActivity(intent);

			} else if (name.equals("security_update")) {
				//回到个人中心
				activity.setResult(ACTIVITY_RESULT_BACK);
				activity.finish();
			} else if (name.equals("security")) {
				//安全
				AndroidTool.isAddLine("safety");

				Intent intent = new Intent(activity, SafeActivity.class);
				activity.startActivity(intent);
			} else if (name.equals("addCard")) {
				//绑定支付宝
				String url = node.optString("url");
				Intent intent = new Intent(activity,
						BindingAlipayActivity.class);
				intent.putExtra("action", name);
				intent.putExtra("title", getName(name));
				intent.putExtra("url", "file:///android_asset/www/" + url);
				activity.startActivity(intent);
			} else if (name.equals("about")) {
				//关于
				AndroidTool.isAddLine("about");

				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("action", name);
				intent.putExtra("title", getName(name));
				intent.putExtra("url", "file:///android_asset/www/about.html?");
				activity.startActivity(intent);
			} else if (name.equals("getCoupon")) {
				//显示红包弹框
				url1 = "activities/" + node.optString("url");
				// The dialog must be shown before setContentView and findViewById, since its
				// window content is set up by show.
				dialog = new AlertDialog.Builder(activity).create();
				dialog.show();
				dialog.getWindow().setContentView(R.layout.red_packet);

				red_packet_img = (ImageView) dialog
						.findViewById(R.id.red_packet_img);
				// The click opens the red-packet page on the remote site with url1 and then closes
				// the dialog.
				red_packet_img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								WebViewActivity.class);
						intent.putExtra("action", name);
						intent.putExtra("title", getName(name));
						intent.putExtra("url",
								"http://www.errand-service.example/" + url1);
						activity.startActivity(intent);
						dialog.dismiss();
					}
				});
			} else if (name.equals("comment")) {
				AndroidTool.isAddLine("comment");

				String url = node.optString("url");
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("action", name);
				intent.putExtra("title", getName(name));
				intent.putExtra("url", "file:///android_asset/www/" + url);
				activity.startActivityForResult(intent,
						ACTIVITY_REQUEST_COMMENT);
			} else if (name.equals("userInfo")) {
				AndroidTool.isAddLine("user_info");

				Intent intent = new Intent(activity, ProfileActivity.class);
				activity.startActivityForResult(intent,
						ACTIVITY_REQUEST_USERINFO);
			} else if (name.equals("taskList")) {
				Intent intent = new Intent(activity, MainTabActivity.class);
				activity.startActivity(intent);
			} else if (name.equals("taskComment2")) {
				//任务评论输入框
				AndroidTool.isAddLine("write");

				String task_id = null;
				JSONObject param = node.getJSONObject("param");
				if (param != null) {
					task_id = param.optString("task_id");
				}
				((WebViewActivity) activity).showKeyset(name, task_id, null);
			} else if (name.equals("taskComment")) {
				//回复评论
				String comment_id = null;
				String from_user_nickname = null;
				JSONObject param = node.getJSONObject("param");
				if (param != null) {
					comment_id = param.optString("comment_id");
					from_user_nickname = param.optString("from_user_nickname");
				}
				((WebViewActivity) activity).showKeyset(name, comment_id,
						from_user_nickname);
			} else if (name.equals("callPhone")) {
				/**
				 * 拨打电话
				 */
				AndroidTool.isAddLine("contact");

				// With no SIM a toast is shown instead of dialing.
				TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
					((BaseActivity) activity).showToast(R.string.phonesim);
				} else {
					JSONObject param = node.getJSONObject("param");
					String phone = param.optString("phone");
					// optString returns "" rather than null when phone is missing, so the empty
					// check is what prevents a bare "tel:" URI.
					if (phone != null && !phone.equals("")) {
						// ACTION_DIAL opens the dialer with the number filled in; it does not
						// place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
				}

			} else if (name.equals("showPic")) {
				/**
				 * 多图查看
				 */
				JSONObject param = node.getJSONObject("param");
				// optJSONArray returns null when picPath is absent, which makes the loop throw
				// NullPointerException.
				JSONArray pocPath = param.optJSONArray("picPath");
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < pocPath.length(); i++) {
					list.add(pocPath.getString(i));
				}
				// Defaults to 0, the first picture, when currentIndex is missing.
				int currentIndex = param.optInt("currentIndex");

				Intent intent = new Intent(activity, PhotoActivity.class);
				intent.putStringArrayListExtra("pocPath", list);
				intent.putExtra("currentIndex", currentIndex);
				activity.startActivity(intent);
				return true;
			} else if (name.equals("resetPwd")) {
				/**
				 * 重置提现密码跳到忘记密码界面
				 */
				AndroidTool.isAddLine("reset_cash_pwd");

				Intent intent = new Intent(activity, BindPhoneActivity.class);
				String withdrawal = "withdrawal";
				intent.putExtra("withdrawal", withdrawal);
				intent.putExtra("forget_pwd", true);
				activity.startActivity(intent);

			}
			else if(name.equals("takePartIn")){
				/**
				 * 参与活动报名
				 */
				JSONObject param = node.optJSONObject("param");
				Intent intent = new Intent(activity, AttendGirlDayActivity.class);
				// A missing activity_id becomes the string "0".
				intent.putExtra("activity_id", param.optInt("activity_id")+"");
				activity.startActivityForResult(intent, ACTIVITY_GIRLDAY);
			} else if(name.equals("share")){
				// Reads extras from the activity that hosts this page, not from the message.
				String from = activity.getIntent().getStringExtra("from");
				if("hybrid".equals(from)){
					String shareurl = node.getString("url");
					String detail = activity.getIntent().getStringExtra("node");
					JSONObject sharenode;
					try {
						// Rebuilds the JSON that activityDetail or taskdetail stored as the "node"
						// extra; a parse failure is only logged.
						sharenode = new JSONObject(detail);
						((WebViewActivity) activity).shareGirlDay(sharenode, shareurl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if("push".equals(from)){
					// For pages opened from a push, the activity ID extra is used to fetch the
					// content.
					String push_activity_id = activity.getIntent().getStringExtra("activity_id");
					((WebViewActivity) activity).getContent("activity", push_activity_id);
				}

			} else if (name.equals("setting")) {
				AndroidTool.isAddLine("setting");

				String url = node.optString("url");
				// Appends the app version as a query, so the page's url must not already contain
				// one.
				url += "?v=" + AndroidTool.getVersion();
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("action", name);
				intent.putExtra("title", getName(name));
				intent.putExtra("url", "file:///android_asset/www/" + url);
				activity.startActivityForResult(intent,
						ACTIVITY_REQUEST_HYBRID);
			} else {
				// Any other name is tagged with itself and opens its asset page; getName gives ""
				// as the title for unlisted names.
				AndroidTool.isAddLine(name);

				String url = node.optString("url");
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("action", name);
				intent.putExtra("title", getName(name));
				intent.putExtra("url", "file:///android_asset/www/" + url);
				activity.startActivityForResult(intent,
						ACTIVITY_REQUEST_HYBRID);
			}

		}
		return true;
	}

	/**
	 * Maps an action name to a fixed window title with a chain of conditional expressions,
	 * returning "" when no name matches.
	 */
	public String getName(String name) {
		return name.equals("taskdetail") ? "\u4efb\u52a1\u8be6\u60c5"
				: name.equals("publishtask") ? "\u6211\u53d1\u5e03\u7684\u4efb\u52a1"
				: name.equals("accepttask") ? "\u6211\u63a5\u53d7\u7684\u4efb\u52a1"
				: name.equals("wallet") ? "\u94b1\u5305"
				: name.equals("security") ? "\u5b89\u5168"
				: name.equals("setting") ? "\u8bbe\u7f6e"
				: name.equals("feedback") ? "\u7528\u6237\u53cd\u9988"
				: name.equals("about") ? "\u5173\u4e8e"
				: name.equals("viewUserInfo") ? "\u4e2a\u4eba\u8d44\u6599"
				: name.equals("center") ? "\u4e2a\u4eba\u4e2d\u5fc3"
				: name.equals("balance") ? "\u6536\u652f\u660e\u7ec6"
				: name.equals("evaluation") ? "\u5386\u53f2\u8bc4\u4ef7"
				: name.equals("coupon") ? "\u4f18\u60e0\u5238"
				: name.equals("activityDetail") ? "\u6d3b\u52a8\u4ecb\u7ecd"
				: name.equals("withdraw") ? "\u63d0\u73b0"
				: name.equals("getCoupon") ? "\u7ea2\u5305"
				: name.equals("comment") ? "\u8bc4\u4ef7"
				: name.equals("commentView") ? "\u8bc4\u4ef7\u4fe1\u606f"
				: name.equals("taskList") ? "\u4efb\u52a1"
				: name.equals("cancelTask") ? "\u53d6\u6d88\u4efb\u52a1"
				: name.equals("contentUs") ? "\u8054\u7cfb\u6211\u4eec"
				: "";
	}

	// 清除图片和网页缓存
	Runnable clear_run = new Runnable() {

		// Runs on the handler's thread after showProgressDlg, and ends by removing that dialog.
		public void run() {

			System.gc();

			// listFiles returns null when the directory does not exist, which makes the loop
			// throw; File.delete also leaves non-empty subdirectories in place.
			File dir = AndroidTool.GetImageCacheDir();
			for (File f : dir.listFiles()) {
				f.delete();
			}
			dir = AndroidTool.GetWebViewCacheDir();
			for (File f : dir.listFiles()) {
				f.delete();
			}

			((BaseActivity) cordova.getActivity()).showToast("\u6e05\u9664\u5b8c\u6bd5!");
			((BaseActivity) cordova.getActivity()).removeProgressDlg();
		}
	};

	/**
	 * Posted to the handler by the version action; the network fetch is moved to Cordova's thread
	 * pool so the UI thread is not blocked.
	 */
	Runnable version_run = new Runnable() {

		@Override
		public void run() {
			cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
			// 获取网络版本号
			final String result = WebTool
					.getResponseString(
							"https://www.errand-service.example/api/v2/utilities/startup.json?platform=android",
							null);

			// Dialog and toast calls must run on the UI thread, so the parsed result is handled
			// here.
			cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			((BaseActivity) cordova.getActivity()).removeProgressDlg();

			// 解析json数据
			if (result != null) {
				try {
					JSONObject resJson = new JSONObject(result);
					JSONObject version = resJson.optJSONObject("version");
					if (version != null) {
						String edition = version.optString("edition");// 网络版本号
						final String download_url = version
								.optString("download_url");

						// Logs the remote edition under an empty tag.
						Log.e("", edition);

						// A positive comparison of the remote edition against the installed
						// version triggers the prompt; an equal or lower edition falls through to
						// the no-update toast.
						if (AndroidTool.compareVersion(edition, AndroidTool.getVersion()) > 0) {
							// 弹出对话框询问是否更新
							((BaseActivity) cordova.getActivity())
									.showAlertDlg(
											"\u53d1\u73b0\u65b0\u7248\u672c:" + edition + "\u3002\u662f\u5426\u9a6c\u4e0a\u4e0b\u8f7d\u66f4\u65b0\uff1f",
											R.string.ok, new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													((BaseActivity) cordova
															.getActivity())
															.removeAlertDlg();
													// The download URL is handed over through SharedData
													// before gotoMainActivity is called.
													SharedData.getInstance()
															.set("download_url",
																	download_url);
													MainApplication
															.getInstance()
															.gotoMainActivity();
												}
											}, R.string.cancel,
											new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													((BaseActivity) cordova
															.getActivity())
															.removeAlertDlg();
												}
											}, false);
							// Returning here skips the no-update toast; a null response, a missing
							// version object, an older edition and a JSON error all reach it.
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			((BaseActivity) cordova.getActivity())
					.showToast("\u6ca1\u6709\u53d1\u73b0\u66f4\u65b0\u7684\u7248\u672c!");
			}
			});
			}
			});
		}
	};

}
