package com.elberex.assist;

import mivitro.activity.ChatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elberex.adapter.AcceptPagerAdapter;
import com.elberex.fragment.TaskFragment;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.value.TaskValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tasks the user accepted (the employee side of PublishActivity). The "index" extra picks the
 * tab, in AccepttaskFragment's row order; AcceptAdapter hands each row action back here.
 */
public class AcceptActivity extends BaseActivity implements TaskListener {

	private static final String[] FILTERS = { "all", "wait_pay", "proceeding", "finish", "comment", "cancel_refund" };
	private ViewGroup tabs;
	private ViewPager pager;
	private List<Fragment> list = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accept);
		setAsyncListener(this);
		setTopbarTitle("我接受的任务", null);
		setTopbarLeftBackBtn();
		setStatusBarColor(R.color.topbar_bg);

		tabs = (ViewGroup) findViewById(R.id.accept_tabs);
		pager = (ViewPager) findViewById(R.id.accept_viewpager);
		for (int i = 0; i < FILTERS.length; i++) {
			list.add(new TaskFragment(FILTERS[i], "employee"));
			final int index = i;
			tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index);
				}
			});
		}
		pager.setAdapter(new AcceptPagerAdapter(getSupportFragmentManager(), list));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		select(getIntent().getIntExtra("index", 0));
	}

	/**
	 * Nothing is saved, so a recreated screen builds fresh TaskFragments (as PublishActivity does).
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		current().updateData();
	}

	private void select(int index) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(getResources().getColor(
					i == index ? R.color.grassgreen : R.color.black));
		}
		pager.setCurrentItem(index, false);
	}

	private TaskFragment current() {
		return (TaskFragment) list.get(pager.getCurrentItem());
	}

	@Override
	public String taskWorking(String[] data) {
		String uid = SharedData.getInstance().getString("user_id");
		if (data[0].equals("updateTask.json")) {
			// The task belongs to its owner (data[3]); the employee is the acting user
			return WebTool.put("https://www.taskhub.example/api/v1/users/" + data[3]
					+ "/tasks/" + data[2] + ".json?id=" + data[2]
					+ "&user_id=" + data[3]
					+ "&lat=" + SharedData.getInstance().getString("latitude")
					+ "&lng=" + SharedData.getInstance().getString("longitude")
					+ "&task_action=" + data[1] + "&action_user_id=" + uid);
		} else if (data[0].equals("delete")) {
			return WebTool.delete("https://www.taskhub.example/api/v1/users/" + uid + "/tasks/" + data[1] + ".json");
		} else if (data[0].equals("task")) {
			return WebTool.getResponseString("https://www.taskhub.example/api/v1/tasks/" + data[1] + ".json", null);
		}
		return null;
	}

	@Override
	public void taskComplete(String result, String[] data) {
		if (data[0].equals("delete")) {
			try {
				if (new JSONObject(result).optInt("code") == 0) {
					showToast("删除任务成功");
					current().update(Integer.valueOf(data[2]));
				}
			} catch (JSONException e) {
				showToast("删除任务失败");
			}
			return;
		}
		String msg = AndroidTool.respeons(this, result);
		if (msg == null) {
			return;
		}
		try {
			JSONObject task = new JSONObject(msg).getJSONObject("task");
			if (data[0].equals("task")) {
				openChat(task);
				return;
			}
			current().updateData();
			JSONObject coupon = task.optJSONObject("coupon");
			if (data[1].equals("confirm_done") && coupon != null) {
				Intent intent = new Intent(this, RedpacketActivity.class);
				intent.putExtra("menoy", coupon.optString("price"));
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the task chat: by its group id when the task has a conversation, else by the names.
	 */
	private void openChat(JSONObject task) throws JSONException {
		Intent intent = new Intent(this, ChatActivity.class);
		JSONArray conversations = task.optJSONArray("conversations");
		String group_id = conversations != null && conversations.length() > 0
				? conversations.getJSONObject(0).optString("group_id") : "";
		if (group_id.length() < 1) {
			intent.putExtra("employee_name", task.getJSONObject("employee").optString("name"));
			intent.putExtra("owner_name", task.getJSONObject("owner").optString("name"));
			intent.putExtra("task_id", task.optString("id"));
			intent.putExtra("task_name", task.optString("name"));
		} else {
			intent.putExtra("targetId", Long.valueOf(group_id));
		}
		startActivity(intent);
	}

	private void action(String action, TaskValue task) {
		getContent("updateTask.json", action, "" + task.getTask_id(), task.getOwner_id());
	}

	public void confirmTask(TaskValue task) {
		action("confirm_done", task);
	}

	public void refundTask(TaskValue task) {
		action("refund", task);
	}

	public void cancel_refundTask(TaskValue task) {
		action("cancel_refund", task);
	}

	public void confirm_refundTask(TaskValue task) {
		action("confirm_refund", task);
	}

	public void deleteTask(TaskValue task, int position) {
		getContent("delete", "" + task.getTask_id(), "" + position);
	}

	public void isGroupId(String taskId) {
		getContent("task", taskId);
	}
}
