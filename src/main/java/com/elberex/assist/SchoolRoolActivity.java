/*
 * Lets the user submit an education verification code. The upload button rejects an empty field
 * and passes the code to getContent. taskWorking receives it as url[1] and posts it with the
 * stored phone number. taskComplete closes the screen on success. The left icon hides the keyboard
 * and closes, and the right text opens a web page for looking up the code.
 */
package com.elberex.assist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学历验证
 *
 */
public class SchoolRoolActivity extends BaseActivity implements TaskListener {

	private ImageView leftIv;
	private TextView titleTv;
	private TextView rightTv;
	private Button uploadBtn;
	private EditText stautsEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_rool);
		setAsyncListener(this);
		// No top-bar helpers are called; the title and the left and right views are wired by hand
		// in init.
		setStatusBarColor(R.color.topbar_bg);
		init();
	}

	private void init() {
		leftIv = (ImageView) findViewById(R.id.left_iv);
		titleTv = (TextView) findViewById(R.id.tv_title);
		rightTv = (TextView) findViewById(R.id.pub_tv);

		stautsEt = (EditText) findViewById(R.id.stauts_et);
		uploadBtn = (Button) findViewById(R.id.confrim_upload_btn);

		titleTv.setText(R.string.school_rool);
		uploadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String stautsStr = stautsEt.getText().toString();
				// Only an empty field is rejected here; whitespace-only input is sent as typed.
				if (stautsStr == null || stautsStr.length() < 1) {
					showToast(R.string.stautcode_cannot_empty);
					return;
				}
				// The code goes along as the second argument, which taskWorking reads as url[1].
				getContent("users/validate_education.json",stautsStr);
			}
		});

		// 左边按钮
		leftIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 强制后台隐藏软件盘
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard using the decor view's window token, so it closes whichever
				// view holds focus before the screen finishes.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
				finish();
			}
		});
		// 右边按钮
		rightTv.setText("学信查询");
		rightTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到学信查询网站
				Intent intent = new Intent(SchoolRoolActivity.this,WebViewActivity.class);
				intent.putExtra("title", "学信查询");
				intent.putExtra("url", "http://www.chsi.com.cn/xlcx/rhsq.jsp");
				startActivity(intent);
			}
		});
	}

	@Override
	public String taskWorking(String[] url) {
		String responeString = null;
		if (url[0].equals("users/validate_education.json")) {
			Map<String, String> map = new HashMap<String, String>();
			// The phone number comes from SharedData and is sent under the user[phone] key, next
			// to education_code.
			String phone = SharedData.getInstance().getString("phone");
			map.put("user[phone]",phone);
			map.put("education_code", url[1]);
			responeString = WebTool.post("https://www.api-host.example/api/v1/users/validate_education.json", map);
		}
		return responeString;
	}

	@Override
	public void taskComplete(String result, String[] url) {
		if (url[0].equals("users/validate_education.json")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("code");
				// Code 0 toasts success and closes. Any other code shows the server message and
				// leaves the form open. A body that is not JSON shows a failure toast and leaves
				// the form open.
				if (code == 0) {
					showToast("学籍提交成功");
					finish();
					return;
				}
				showToast(jsonObject.optString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("学籍提交失败，请重试");
			}
		}
	}
}
