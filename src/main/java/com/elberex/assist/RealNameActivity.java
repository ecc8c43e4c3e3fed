/*
 * Submits the stored phone number with a service password and a dormitory address for real-name
 * validation. The confirm button checks that both fields are non-empty, then passes phone,
 * password and dormitory as params 1 to 3 of the "users/validate_real_name.json" request, and
 * taskWorking maps them to form fields. taskComplete closes the screen when the reply's code is 0
 * and otherwise shows its msg.
 */
package com.elberex.assist;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameActivity extends BaseActivity implements TaskListener
{
	private TextView PhoneTv;
	private EditText servicePwdEt;
	private EditText dormitoryEt;
	private Button confirmBtn;
	private String phoneStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_name);
		setAsyncListener(this);
		setTopbarTitle(R.string.real_name, null);
		setStatusBarColor(R.color.topbar_bg);
		setTopbarLeftBackBtn();
		init();
	}
	private void init() {
		phoneStr = SharedData.getInstance().getString("phone");
		PhoneTv=(TextView)findViewById(R.id.phone_tv);
		servicePwdEt=(EditText)findViewById(R.id.service_pwd_et);
		dormitoryEt=(EditText)findViewById(R.id.dormitory_et);
		confirmBtn=(Button)findViewById(R.id.confrim_upload_btn);
		
		PhoneTv.setText(phoneStr);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The phone is read back from the label filled from SharedData in init, so the
				// submitted number is the one displayed.
				String phoneStr=PhoneTv.getText().toString();
				String pwdStr=servicePwdEt.getText().toString();
				String dormitoryStr=dormitoryEt.getText().toString();
				if (pwdStr==null||pwdStr.length()<1) {
					showToast(R.string.pwd_cannot_empty);
				}
				else {
					if (dormitoryStr==null||dormitoryStr.length()<1) {
						showToast(R.string.dormitory_cannot_empty);
					}
					else {
						getContent("users/validate_real_name.json", phoneStr,pwdStr,dormitoryStr);
					}
				}
			}
		});
	}
	@Override
	public String taskWorking(String[] params) {
		String res=null;
		if (params[0].equals("users/validate_real_name.json")) {
			HashMap<String, String> data=new HashMap<String, String>();
			data.put("user[phone]", params[1]);
			data.put("phone_pwd", params[2]);
			data.put("address", params[3]);
			res=WebTool.post("https://api.service-host.example/api/v1/users/validate_real_name.json",data);
		}
		return res;
	}
	@Override
	public void taskComplete(String data, String[] params) {
		if (params[0].equals("users/validate_real_name.json")) {
			try {
				JSONObject node=new JSONObject(data);
				// optInt yields 0 when "code" is absent, so such a body also takes the success
				// path; a non-JSON body is caught and only logged.
				int code=node.optInt("code");
				if (code==0) {
					showToast("提交成功");
					finish();
				}
				else {
					showToast(node.optString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// respeons runs after the branch for every reply, including after finish has been called.
		AndroidTool.respeons(this, data);
	}
	
}
