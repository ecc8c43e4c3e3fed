/*
 * Shows the tasks the current user has published as six tab pages (all, opening, awaiting payment,
 * in progress, finished, cancel/refund), each backed by a TaskFragment in owner mode. The tab
 * labels and the ViewPager are kept in sync through setselete, which both tab clicks and page
 * swipes go through. Fragments call the public task-action methods, which queue a request through
 * getContent. taskWorking builds and sends the matching HTTP call, and taskComplete reads the
 * response to show a toast, refresh the visible page, open a chat, or show a red-packet dialog.
 */
package com.elberex.assist;

import mivitro.activity.ChatActivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberex.adapter.AcceptPagerAdapter;
import com.elberex.fragment.TaskFragment;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.value.TaskValue;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends BaseActivity implements View.OnClickListener,
		TaskListener {
	private final static String TAG = "PublishActivity";
	/**
	 * Each tab is a text label plus a separate "bg" view under it; the label's text colour and the
	 * bg view's background mark which tab is selected.
	 */
	private TextView 
			publish_all_text, publish_allbg_text, 
			publish_paying_text, publish_payingbg_text, 
			publish_doing_text, publish_doingbg_text,
			publish_done_text, publish_donebg_text,
			publish_opening_text,publish_openingbg_text,
			publish_cancel_text, publish_cancelbg_text;
	private ViewPager publish_viewpager;
	/**
	 * task1 to task6 hold the same objects as list, in page order 0 to 5, so updateList can
	 * address the fragment on the current page directly.
	 */
	private TaskFragment task1, task2, task3, task4, task5, task6;
	private List<Fragment> list = new ArrayList<Fragment>();
	private AlertDialog dialog;
	private ImageView red_packet_img;
	/**
	 * Page to select once the pager is first built, read from the "index" intent extra and
	 * defaulting to 0.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removing the support library's saved-fragments key stops the FragmentManager from
		// restoring old fragments. The fresh set built in onResume is then the only one attached
		// to the pager.
		if (savedInstanceState != null) {
			String FRAGMENTS_TAG = "Android:support:fragments";
			savedInstanceState.remove(FRAGMENTS_TAG);
		}
		setContentView(R.layout.activity_publish);
		setAsyncListener(this);
		setTopbarTitle("我发布的任务", null);
		setTopbarLeftBackBtn();
		setStatusBarColor(R.color.topbar_bg);
		index = getIntent().getIntExtra("index", 0);
		initView();
		initEvent();
	}
	/**
	 * Overridden without calling super, so no instance state is written for this activity.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private void initView() {
		publish_all_text = (TextView) findViewById(R.id.publish_all_text);
		publish_allbg_text = (TextView) findViewById(R.id.publish_allbg_text);
		publish_paying_text = (TextView) findViewById(R.id.publish_paying_text);
		publish_payingbg_text = (TextView) findViewById(R.id.publish_payingbg_text);
		publish_doing_text = (TextView) findViewById(R.id.publish_doing_text);
		publish_doingbg_text = (TextView) findViewById(R.id.publish_doingbg_text);
		publish_done_text = (TextView) findViewById(R.id.publish_done_text);
		publish_donebg_text = (TextView) findViewById(R.id.publish_donebg_text);
		publish_opening_text = (TextView) findViewById(R.id.publish_opening_text);
		publish_openingbg_text = (TextView) findViewById(R.id.publish_openingbg_text);
		publish_cancel_text = (TextView) findViewById(R.id.publish_cancel_text);
		publish_cancelbg_text = (TextView) findViewById(R.id.publish_cancelbg_text);
		publish_viewpager = (ViewPager) findViewById(R.id.publish_viewpager);
	}

	private void initEvent() {
		publish_all_text.setOnClickListener(this);
		publish_paying_text.setOnClickListener(this);
		publish_doing_text.setOnClickListener(this);
		publish_done_text.setOnClickListener(this);
		publish_opening_text.setOnClickListener(this);
		publish_cancel_text.setOnClickListener(this);
		publish_viewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						setselete(arg0);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidTool.isAddTime("task_list");
		MobclickAgent.onResume(this);
		// The null check makes fragment and adapter creation happen only on the first resume of
		// this instance. Later resumes reuse them.
		if (task1 == null) {
			// The first argument is the status filter for that page and "owner" selects tasks
			// published by this user. The insertion order below fixes the page positions that
			// setselete and onClick use.
			task1 = new TaskFragment("all", "owner");
			task2 = new TaskFragment("opening", "owner");
			task3 = new TaskFragment("wait_pay", "owner");
			task4 = new TaskFragment("proceeding", "owner");
			task5 = new TaskFragment("finish", "owner");
			task6 = new TaskFragment("cancel_refund", "owner");
			list.add(task1);
			list.add(task2);
			list.add(task3);
			list.add(task4);
			list.add(task5);
			list.add(task6);
			publish_viewpager.setAdapter(new AcceptPagerAdapter(
					getSupportFragmentManager(), list));
			setselete(index);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		updateList();
	}

	/**
	 * Resets every tab to the unselected look so that setselete only has to highlight one.
	 */
	public void initColor() {
		publish_all_text.setTextColor(getResources().getColor(R.color.black));
		publish_paying_text
				.setTextColor(getResources().getColor(R.color.black));
		publish_doing_text.setTextColor(getResources().getColor(R.color.black));
		publish_done_text.setTextColor(getResources().getColor(R.color.black));
		publish_opening_text.setTextColor(getResources().getColor(R.color.black));
		publish_cancel_text.setTextColor(getResources().getColor(R.color.black));
		publish_allbg_text.setBackgroundResource(R.color.white);
		publish_payingbg_text.setBackgroundResource(R.color.white);
		publish_doingbg_text.setBackgroundResource(R.color.white);
		publish_donebg_text.setBackgroundResource(R.color.white);
		publish_openingbg_text.setBackgroundResource(R.color.white);
		publish_cancelbg_text.setBackgroundResource(R.color.white);
	}

	/**
	 * Positions 0 to 5 highlight one tab and move the pager without animation. Any other value
	 * leaves every tab unselected and the page unchanged. For example, index 2 highlights the
	 * paying tab and shows the "wait_pay" fragment.
	 */
	public void setselete(int index) {
		initColor();
		switch (index) {
		case 0:
			publish_all_text.setTextColor(getResources().getColor(
					R.color.grassgreen));
			publish_allbg_text.setBackgroundResource(R.color.grassgreen);
			publish_viewpager.setCurrentItem(0,false);
			break;
		case 1:
			publish_opening_text.setTextColor(getResources().getColor(
					R.color.grassgreen));
			publish_openingbg_text.setBackgroundResource(R.color.grassgreen);
			publish_viewpager.setCurrentItem(1,false);
			break;
		case 2:
			publish_paying_text.setTextColor(getResources().getColor(
					R.color.grassgreen));
			publish_payingbg_text.setBackgroundResource(R.color.grassgreen);
			publish_viewpager.setCurrentItem(2,false);
			break;
		case 3:
			publish_doing_text.setTextColor(getResources().getColor(
					R.color.grassgreen));
			publish_doingbg_text.setBackgroundResource(R.color.grassgreen);
			publish_viewpager.setCurrentItem(3,false);
			break;
		case 4:
			publish_done_text.setTextColor(getResources().getColor(
					R.color.grassgreen));
			publish_donebg_text.setBackgroundResource(R.color.grassgreen);
			publish_viewpager.setCurrentItem(4,false);
			break;
		case 5:
			publish_cancel_text.setTextColor(getResources().getColor(
					R.color.grassgreen));
			publish_cancelbg_text.setBackgroundResource(R.color.grassgreen);
			publish_viewpager.setCurrentItem(5,false);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Layout order and page order differ: the opening tab is page 1 and the paying tab is page
		// 2.
		switch (v.getId()) {
		case R.id.publish_all_text:
			setselete(0);
			break;
		case R.id.publish_opening_text:
			setselete(1);
			break;
		case R.id.publish_paying_text:
			setselete(2);
			break;
		case R.id.publish_doing_text:
			setselete(3);
			break;
		case R.id.publish_done_text:
			setselete(4);
			break;
		case R.id.publish_cancel_text:
			setselete(5);
			break;
		}
	}

	@Override
	public String taskWorking(String[] data) {
		String result=null;
		// Coordinates and user id come from the shared store on every call, so a change there
		// takes effect on the next request.
		String lat = SharedData.getInstance().getString("latitude");
		String lng = SharedData.getInstance().getString("longitude");
		String uid = SharedData.getInstance().getString("user_id");
		if (data[0].equals("updateTask.json")) { //更新任务
			// Only "copy" carries a fourth element, the task's tags, which is URL-encoded because
			// it is free text placed in the query string.
			if (data[1].equals("copy")) {
				result = WebTool.put("https://www.taskhub.example/api/v1/users/" + uid
						+ "/tasks/" + data[2] + ".json?id=" + data[2]
						+ "&user_id=" + uid + "&lat=" + lat + "&lng=" + lng
						+ "&task_action=" + data[1] + "&action_user_id=" + uid
						+ "&tag=" + Uri.encode(data[3]));
			} else {
				result = WebTool.put("https://www.taskhub.example/api/v1/users/" + uid
						+ "/tasks/" + data[2] + ".json?id=" + data[2]
						+ "&user_id=" + uid + "&lat=" + lat + "&lng=" + lng
						+ "&task_action=" + data[1] + "&action_user_id=" + uid);
			}
		} else if(data[0].equals("delete")){ //删除任务
			result=WebTool.delete("https://www.taskhub.example/api/v1/users/"+uid+"/tasks/"+data[1]+".json");		
		}else if(data[0].equals("task")){  //查看任务
			result=WebTool.getResponseString("https://www.taskhub.example/api/v1/tasks/"+data[1]+".json", null);					
		}
		return result;
	}

	@Override
	public void taskComplete(String result, String[] data) {
		Log.e(TAG, "taskComplete: " + result);
		// A delete counts as successful only when the JSON "code" is 0. Then the row at position
		// data[2] is removed from the visible page. Unparseable text shows the failure toast.
		if(data[0].equals("delete")){
			try {
				JSONObject obj=new JSONObject(result);
				if(obj.optInt("code")==0){
					showToast("删除任务成功");
					updateList(data);
				}
			} catch (JSONException e) {
				showToast("删除任务失败");
				e.printStackTrace();
			}
		}
		// The rest runs only when the helper returns a non-null message. For "delete" and "task"
		// requests data[1] is a task id, so none of the action names match and a delete ends here.
		String msg = AndroidTool.respeons(PublishActivity.this, result);
		if (msg != null) {
			if (data[1].equals("copy")) {
				if (isdata(msg)) {
					showToast("复制任务成功");
				} else {
					showToast("复制任务失败");
				}
			} else if (data[1].equals("cancel")) {
				if (isdata(msg)) {
					showToast("取消任务成功");
					updateList();
				} else {
					showToast("取消任务失败");
				}
			} else if (data[1].equals("confirm_done")) {
				
				// Confirming completion always opens the red-packet dialog once the message parses
				// as JSON. Any coupon is read only when the image is tapped.
				try {
					JSONObject jsonObject=new JSONObject(msg);
					redPacket(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (data[1].equals("refund") || data[1].equals("cancel_refund")
					|| data[1].equals("confirm_refund")) {
				if (isdata(msg)) {
					updateList();
				}
			} else if (data[0].equals("task")) {
				getGroupid(msg);
			}
		}
	}

	// 是否是完整的任务数据
	public boolean isdata(String result) {
		// True only when the top-level object contains a "task" object. Parse errors and a missing
		// key both give false.
		boolean ok = false;
		try {
			JSONObject obj = new JSONObject(result);
			obj.getJSONObject("task");
			ok = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ok;
	}

	/**
	 * The response must contain task.owner and task.employee objects. If either is missing a
	 * JSONException ends the method and no chat opens.
	 */
	public void getGroupid(String data) {
		String employee_name = "", owner_name = "", task_id = "", task_name = "";
		JSONObject obj;
		String group_id = "";
		try {
			obj = new JSONObject(data);
			obj=obj.getJSONObject("task");
			task_id = obj.optString("id");
			task_name = obj.optString("name");
			JSONObject o = obj.getJSONObject("owner");
			owner_name = o.optString("name");
			o = obj.getJSONObject("employee");
			employee_name = o.optString("name");
			JSONArray  conversations = obj.optJSONArray("conversations");	
			// Only the first conversation's group_id is used.
			if(conversations!=null&&conversations.length()>0){
				JSONObject object = conversations.getJSONObject(0);
				group_id = object.optString("group_id");
			}			
			Intent intent = new Intent(this, ChatActivity.class);
			// Without a group id, ChatActivity gets the names and task id instead. Otherwise it
			// gets only the group id, parsed as a long.
			if (group_id.length() < 1) {
				intent.putExtra("employee_name", employee_name);
				intent.putExtra("owner_name", owner_name);
				intent.putExtra("task_id", task_id);
				intent.putExtra("task_name", task_name);
			} else {
				intent.putExtra("targetId", Long.valueOf(group_id));
			}
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The id is turned into a string because request arguments travel as a String array. The tags
	 * become data[3] for the copy request.
	 */
	public void copyTask(TaskValue task) {
		getContent("updateTask.json", "copy", "" + task.getTask_id(),task.getTags());
	}

	/**
	 * The list position rides along as data[2] so taskComplete can tell the fragment which row to
	 * drop.
	 */
	public void deleteTask(TaskValue task,int position) {
		getContent("delete", "" + task.getTask_id(),""+position);
	}

	public void cancelTask(TaskValue task) {
		getContent("updateTask.json", "cancel", "" + task.getTask_id());
	}

	public void confirmTask(TaskValue task) {
		getContent("updateTask.json", "confirm_done", "" + task.getTask_id());
	}

	public void refundTask(TaskValue task) {
		getContent("updateTask.json", "refund", "" + task.getTask_id());
	}

	public void cancel_refundTask(TaskValue task) {
		getContent("updateTask.json", "cancel_refund", "" + task.getTask_id());
	}

	public void confirm_refundTask(TaskValue task) {
		getContent("updateTask.json", "confirm_refund", "" + task.getTask_id());
	}

	/**
	 * Fetches the task so that taskComplete can open its chat through getGroupid.
	 */
	public void isGroupid(String task_id) {
		getContent("task", task_id);
	}
	/**
	 * Only the fragment on the current page is told about the removal. For example, deleting row 7
	 * while page 3 is shown calls task4.update(7).
	 */
	public void updateList(String[] data){
		if (publish_viewpager!=null) {
			int flag = publish_viewpager.getCurrentItem();
			switch (flag) {
			case 0:
				task1.update(Integer.valueOf(data[2]));
				break;
			case 1:
				task2.update(Integer.valueOf(data[2]));
				break;
			case 2:
				task3.update(Integer.valueOf(data[2]));
				break;
			case 3:
				task4.update(Integer.valueOf(data[2]));
				break;
			case 4:
				task5.update(Integer.valueOf(data[2]));
				break;
			case 5:
				task6.update(Integer.valueOf(data[2]));
				break;

			}
		}
	}
	
	

	/**
	 * Reloads just the visible page, as after a cancel, a refund action or returning to the
	 * activity.
	 */
	public void updateList() {
		if (publish_viewpager!=null) {
			int flag = publish_viewpager.getCurrentItem();
			switch (flag) {
			case 0:
				task1.updateData();
				break;
			case 1:
				task2.updateData();
				break;
			case 2:
				task3.updateData();
				break;
			case 3:
				task4.updateData();
				break;
			case 4:
				task5.updateData();
				break;
			case 5:
				task6.updateData();
				break;
			
			}
		}
		
	}
	private void redPacket(final JSONObject node) { //显示红包
		// The custom layout is set after show() because AlertDialog installs its own content when
		// first shown, which would replace an earlier view. The empty ColorDrawable has colour 0,
		// making the window background transparent.
		dialog=new AlertDialog.Builder(this).create();
		dialog.setInverseBackgroundForced(true);
		dialog.show();
		dialog.getWindow().setContentView(R.layout.red_packet);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
		red_packet_img=(ImageView) dialog.findViewById(R.id.red_packet_img);
		red_packet_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(PublishActivity.this,RedpacketActivity.class);		
				JSONObject taskObj=node.optJSONObject("task");
				JSONObject coupon=taskObj==null?null:taskObj.optJSONObject("coupon");
				String price=coupon==null?"":coupon.optString("price");
				intent.putExtra("menoy", price);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}
}
