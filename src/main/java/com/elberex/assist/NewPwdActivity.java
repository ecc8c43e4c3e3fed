/*
 * Lets the user set a new login password, or, when the intent carries a non-empty "withdrawal"
 * extra, a six-digit numeric payment password. Submit validates both fields and calls getContent
 * with an endpoint tag. taskWorking then sends a PUT with the URL-encoded values as query
 * parameters. taskComplete shows the server's error message, or reports success, sets RESULT_OK
 * and finishes. onResume and onPause report the page to analytics.
 */
package com.elberex.assist;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DialerKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPwdActivity extends BaseActivity implements TaskListener {
	private static final String TAG = "NewPwdActivity";
	EditText pwdEdit,pwdEdit2;
	/**
	 * Sent only with a login password reset.
	 */
	String phone;
	/**
	 * Any non-empty value switches the screen to payment-password mode.
	 */
	String withdrawal;
	boolean forgetpwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpwd);
		setAsyncListener(this);
		setTopbarTitle(R.string.resetpwd, null);
		showTopbarLeftbtn(true);
		setTopbarLeftBackBtn();
		setStatusBarColor(R.color.topbar_bg);
		phone = getIntent().getStringExtra("phone");
		withdrawal = getIntent().getStringExtra("withdrawal");
		pwdEdit = (EditText) findViewById(R.id.pwd_edit);
		pwdEdit2 = (EditText) findViewById(R.id.pwd_edit2);
		if(withdrawal!=null&&withdrawal.length()>0){
			InputFilter[] filters={new InputFilter.LengthFilter(6)};//设置能输入最大长度
			pwdEdit.setFilters(filters);
			pwdEdit2.setFilters(filters);
			// The dialer key listener still admits characters such as * and #, so isPayPwd is also
			// checked on submit.
			pwdEdit.setKeyListener(DialerKeyListener.getInstance());//设置只能输入拨号键盘字符
			pwdEdit2.setKeyListener(DialerKeyListener.getInstance());
			pwdEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			pwdEdit2.setInputType(InputType.TYPE_CLASS_PHONE);
		}

		Button btn = (Button) findViewById(R.id.submit_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The isPwd check applies in both modes; the second field is only compared for
				// equality with the first.
				if(!AndroidTool.isPwd(pwdEdit.getText().toString())){
					showToast("请输入新密码");
				}else if(!pwdEdit.getText().toString().equals(pwdEdit2.getText().toString())) {
					showToast("请确认新密码");
				}else {
					if(withdrawal!=null&&withdrawal.length()>0){
						if(pwdEdit.getText().toString().length()!=6||pwdEdit2.getText().toString().length()!=6){
							showToast("密码长度必须6位");
						}else if(!AndroidTool.isPayPwd(pwdEdit.getText().toString())){
							showToast("密码只能是数字");
						}else {
							showProgressDlg();
							// A payment reset sends only the two passwords, not the phone number.
							getContent("users/resetpaypwd.json",pwdEdit.getText().toString(),pwdEdit2.getText().toString());
						}
					}else {
						showProgressDlg();
						getContent("users/resetpwd.json", phone,
								pwdEdit.getText().toString(), pwdEdit2.getText().toString());
					}
				}
			}
		});
		//触动清空图标事件
		ImageView pic = (ImageView) findViewById(R.id.del_icon);
        pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwdEdit.setText("");
			}
        });
		ImageView pic1 = (ImageView) findViewById(R.id.del_icon2);
        pic1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwdEdit2.setText("");
			}
        });
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidTool.isAddTime("new_pwd");
		// This page start must be paired with the page end in onPause for the analytics to record
		// the page.
		MobclickAgent.onPageStart("new_pwd");
		MobclickAgent.onResume(this);
	}
	
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("new_pwd");
        MobclickAgent.onPause(this);
        // Closes the keyboard when the screen goes to the background.
        hideSoftInput(pwdEdit);
    }
	@Override
	public String taskWorking(String[] params) {
		String result = null;
		if (params[0].equals("users/resetpwd.json")) {
			// Values are Uri-encoded so characters such as & or + in a password cannot break the
			// query string.
			result = WebTool.put("https://www.service.example/api/v1"
					+ "/" + params[0]+"?user[phone]="+Uri.encode(params[1])+"&user[pwd]="+Uri.encode(params[2])+"&user[pwd_confirm]="+Uri.encode(params[3]));
		} else if (params[0].equals("users/resetpaypwd.json")) {
			result = WebTool.put("https://www.service.example/api/v1"
					+ "/" + params[0]+"?user[pay_pwd]="+Uri.encode(params[1])+"&user[pay_pwd_confirm]="+Uri.encode(params[2]));
		}

		return result;
	}

	@Override
	public void taskComplete(String data, String[] params) {
		removeProgressDlg();
		Log.e(TAG, data);
		data = AndroidTool.respeons(this, data);
		if (data == null) {
			return;
		}
		if (params[0].equals("users/resetpwd.json") || params[0].equals("users/resetpaypwd.json")) {
			removeProgressDlg();
			try {
				JSONObject result = new JSONObject(data);
				// Any error object ends the flow here, because optString gives an empty string
				// rather than null when msg is absent.
				JSONObject error = result.optJSONObject("error");
				if (error != null) {
					String msg = error.optString("msg");
					if (msg != null) {
						showToast(msg);
						return;
					}
				}
				showToast("重置密码成功!");
				// RESULT_OK tells the calling screen that the reset succeeded.
				setResult(RESULT_OK);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
				// A response that is not valid JSON shows a failure toast and leaves the screen
				// open for another try.
				showToast("重置密码失败");
			}
		}
	}
}
