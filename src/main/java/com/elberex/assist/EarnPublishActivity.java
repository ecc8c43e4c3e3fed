package com.elberex.assist;

import android.content.Intent;
import android.os.Bundle;

import com.elberex.bean.TaskBean;

/**
 * Publishes (or, with "task_id", republishes) an "earn money" task. The form is the express one;
 * only the tag sent to CTService and the home tab MainActivity opens (publish_type) differ.
 */
public class EarnPublishActivity extends ExpressPublishActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("赚钱");
	}

	/**
	 * The express form hands its task to MainActivity here; the task is retagged on the way.
	 */
	@Override
	public void startActivity(Intent intent) {
		TaskBean t = (TaskBean) intent.getSerializableExtra("task");
		if (t != null) {
			intent.putExtra("task", new TaskBean(t.getTask_type(), t.getDesc(), t.getMoney(), t.getAddr(),
					t.getLatitude(), t.getLongitude(), t.getDate(), "赚钱", t.getAddr_memo(), t.getUser_lat(),
					t.getUser_lng(), t.getTask_action(), t.getIsre()));
			intent.putExtra("publish_type", "parttime");
		}
		super.startActivity(intent);
	}
}
