package com.elberex.assist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The default address, which the publish forms start from. A new one is picked on MapActivity and
 * saved to the user's preferences; the answered user is stored like the profile screen does.
 */
public class AddressManagerActivity extends BaseActivity implements TaskListener {

	private static final int TASK_LOCATION = 101;
	private TextView addrText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manager);
		setStatusBarColor(R.color.topbar_bg);
		setTopbarTitle("地址管理", null);
		setTopbarLeftBackBtn();
		setAsyncListener(this);

		addrText = (TextView) findViewById(R.id.address_text);
		addrText.setText(SharedData.getInstance().getString("default_addr"));
		findViewById(R.id.address_change_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AddressManagerActivity.this, MapActivity.class), TASK_LOCATION);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TASK_LOCATION && resultCode == RESULT_OK && data != null
				&& data.getStringExtra("poiName") != null) {
			showProgressDlg();
			getContent("setAddress", data.getStringExtra("poiName"), data.getStringExtra("latitude"),
					data.getStringExtra("longitude"));
		}
	}

	@Override
	public String taskWorking(String[] params) {
		if (params[0].equals("setAddress")) {
			return WebTool.put("https://www.app-host.example/api/v1/users/" + SharedData.getInstance().getString("user_id")
					+ ".json?user[location]=" + Uri.encode(params[1]) + "&user[lat]=" + params[2] + "&user[lng]=" + params[3]);
		}
		return null;
	}

	@Override
	public void taskComplete(String result, String[] params) {
		removeProgressDlg();
		String data = AndroidTool.respeons(this, result);
		if (data == null) {
			return;
		}
		try {
			JSONObject user = new JSONObject(data).optJSONObject("user");
			if (user != null) {
				SharedData.getInstance().setUserData(user, false);
				addrText.setText(SharedData.getInstance().getString("default_addr"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
