/*
 * Verifies either an email address or a name plus ID card number, depending on the "type" extra
 * ("email" or "idcard"). The button checks the input locally, then starts a request whose key
 * tells taskWorking which form to post; both forms also send the stored phone number as
 * "user[phone]". taskComplete shows the server's "data" message and closes the screen on success,
 * or passes the response to respeons otherwise.
 */
package com.elberex.assist;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailActivity extends BaseActivity implements TaskListener{

	private EditText editText1,editText2;
	private TextView textView1,textView2;
	private Button confirm_btn;
	private View email_view;
	private LinearLayout linearLayout1,linearLayout2;
	/**
	 * A null or unrecognised type leaves the title unset and makes the confirm button do nothing.
	 */
	private String type = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);
		setTopbarLeftBackBtn();
		setAsyncListener(this);
		setStatusBarColor(R.color.topbar_bg);
		type= getIntent().getStringExtra("type");
		if(type != null && type.equals("email")){
			setTopbarTitle("邮箱认证", null);
		}else if(type != null && type.equals("idcard")){
			setTopbarTitle("身份证认证", null);
		}
		init();
	}
	
	private void init(){
		editText1=(EditText) findViewById(R.id.email_edit1);
		editText2=(EditText) findViewById(R.id.email_edit2);
		textView1=(TextView) findViewById(R.id.email_text1);
		textView2=(TextView) findViewById(R.id.email_text2);
		linearLayout1=(LinearLayout) findViewById(R.id.email_linear1);
		linearLayout2=(LinearLayout) findViewById(R.id.email_linear2);
		confirm_btn=(Button) findViewById(R.id.eamil_btn);
		 email_view = findViewById(R.id.email_view);
		
		// Email mode hides the second input row and email_view and relabels the first row; idcard
		// mode keeps the layout as inflated.
		if(type != null && type.equals("email")){
			linearLayout2.setVisibility(View.GONE);
			email_view.setVisibility(View.GONE);
			textView1.setText("邮箱");
			editText1.setHint("请输入您的邮箱");
		}
		
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text1 = editText1.getText().toString();
				if(type != null && type.equals("email")){
					if(text1.isEmpty()){
						showToast("邮箱不能为空");
					}else if(!AndroidTool.isEmail(text1)){
						showToast("邮箱格式错误");
					}else{
						showProgressDlg();
						getContent("users/validate_email.json",text1);
					}
				}else if(type != null && type.equals("idcard")){
					String text2 =editText2.getText().toString();
					if(text1.isEmpty() || text2.isEmpty()){
						showToast("姓名和身份证号不能为空");
					}else if(text2.length()!=18){
						showToast("身份证号不正确");
					}else{
						showProgressDlg();
						getContent("users/validate_idcard.json",text1,text2);
					}
				}
				
			}
		});
	}

	@Override
	public String taskWorking(String[] params) {
		HashMap<String, String> hashMap = new HashMap<>();
		String phone = SharedData.getInstance().getString("phone");
		// Every request carries the phone number from SharedData, whichever form is posted.
		hashMap.put("user[phone]",phone);
		if ("users/validate_email.json".equals(params[0])) {
			// params[1], and params[2] for idcard, are the extra arguments given to getContent in
			// the click handler, in the same order.
			hashMap.put("email",params[1]);
			return WebTool.post("https://www.coupon-app.example/api/v1/users/validate_email.json", hashMap);
		}else if ("users/validate_idcard.json".equals(params[0])) {
			hashMap.put("name",params[1]);
			hashMap.put("card_no",params[2]);
			return WebTool.post("https://www.coupon-app.example/api/v1/users/validate_idcard.json", hashMap);
		}
		return null;
	}

	@Override
	public void taskComplete(String data, String[] params) {
		removeProgressDlg();
		JSONObject node = null;
		int code = 0;
		try {
			// optInt returns 0 when "code" is missing, so a parsed object with no code counts as
			// success. Unparseable data leaves node null and falls through to respeons.
			node = new JSONObject(data);
			code = node.optInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if ("users/validate_email.json".equals(params[0])) {
			if(node != null && code == 0){
				showToast(node.optString("data"));
				finish();
			}else {
				AndroidTool.respeons(this,data);
			}
		}
		else if ("users/validate_idcard.json".equals(params[0])) {
			if(node != null && code == 0){
				showToast(node.optString("data"));
				finish();
			}else {
				AndroidTool.respeons(this,data);
			}
		}
	}
}
