/*
 * Runs one phone-verification screen in three modes, chosen by the "forget_pwd" and "withdrawal"
 * extras: binding a new phone, recovering a forgotten password, or verifying the phone for a
 * withdrawal password. Every mode requests an SMS code, and a Handler-driven countdown keeps the
 * code button disabled between requests. Submitting either changes the bound phone with a PUT,
 * then stores it and finishes, or checks the code and opens NewPwdActivity. A RESULT_OK from
 * NewPwdActivity is passed back to this screen's caller. The three tags given to getContent are
 * matched again in taskWorking and taskComplete, so they must stay identical.
 */
package com.elberex.assist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改绑定手机
 *
 */
public class BindPhoneActivity extends BaseActivity implements TaskListener{
	EditText phoneEdit;
	EditText codeEdit;
	Button codeBtn;
	/**
	 * True for both password modes; withdrawal, when non-empty, further narrows this to the
	 * withdrawal-password flow.
	 */
	boolean forgetpwd;
	String withdrawal;
    Handler handler = new Handler();
    /**
     * Seconds left before another code may be requested; count_run counts it down.
     */
    int count;
    /** 提交修改新密码 */
    private static final int RESETPWD = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);
        setAsyncListener(this);
        setStatusBarColor(R.color.topbar_bg);

        // The withdrawal extra only changes the title, the analytics page name and what is
        // forwarded to NewPwdActivity, and only when forgetpwd is true.
        forgetpwd = getIntent().getBooleanExtra("forget_pwd", false);
        withdrawal = getIntent().getStringExtra("withdrawal");

        if(forgetpwd){
            if(withdrawal != null && withdrawal.length() >0) {
                setTopbarTitle(R.string.validation_phone, null);
            }else{
                setTopbarTitle(R.string.forget_pwd, null);
            }
        }else {
            setTopbarTitle(R.string.bindphone, null);
        }
        showTopbarLeftbtn(true);
        setTopbarLeftBackBtn();
        
        phoneEdit = (EditText)findViewById(R.id.phone_edit);
        codeEdit = (EditText)findViewById(R.id.code_edit);
        Button submitBtn = (Button)findViewById(R.id.submit_btn);
        if (forgetpwd){
            submitBtn.setText(R.string.findpwdnow);
        }else {
            submitBtn.setText(R.string.bindnow);
        }
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidTool.isAddLine("find_pwd");
                // The phone is checked before the code, so an empty code with a bad number only
                // shows the phone message.
                if(!AndroidTool.isMobileNO(phoneEdit.getText().toString())) {
                    showToast("请输入正确的手机号码");
                }else if(codeEdit.getText().toString().length() == 0){
                    showToast("请输入验证码");
                }else {
                    showProgressDlg();
                    // Password modes only verify the code here and change the password on a later
                    // screen; bind mode sends the change in this same request.
                    if (forgetpwd){
                        getContent("users/checkcode.json", phoneEdit.getText().toString(), codeEdit.getText().toString());
                    }else {
                        getContent("users/changemobile.json", phoneEdit.getText().toString(), codeEdit.getText().toString());
                    }
                }
            }
        });
        
        codeBtn = (Button)findViewById(R.id.code_btn);
        codeBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
              public void onClick(View v) {
        		if(!AndroidTool.isMobileNO(phoneEdit.getText().toString())) {
        			showToast("请输入正确的手机号码");
              	}else {
              		// The button is disabled before sending so repeated taps don't request several
              		// codes. It is re-enabled when sending fails, on a non-"Success" reply or when
              		// the countdown ends.
              		codeBtn.setEnabled(false);
              		showProgressDlg();
              		getContent("utilities/sendsms.json?platform=android", phoneEdit.getText().toString());
              	}
              }
        });
		  
        // The cancel icon clears only the phone field.
        ImageView cancelImage = (ImageView)findViewById(R.id.icon_cancel);
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (forgetpwd){
            if (withdrawal != null && withdrawal.length() > 0){
                AndroidTool.isAddTime("validation_phone");
                MobclickAgent.onPageStart("validation_phone");
                MobclickAgent.onResume(this);
            }else {
                AndroidTool.isAddTime("forgot_pwd");
                MobclickAgent.onPageStart("forgot_pwd");
                MobclickAgent.onResume(this);
            }
        }else{
            AndroidTool.isAddTime("change_phone");
            MobclickAgent.onPageStart("change_phone");
            MobclickAgent.onResume(this);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        hideSoftInput(phoneEdit);
        // Builds the same page name onResume chose, so each onPageStart is matched by an onPageEnd
        // for that name.
        String page = forgetpwd ? ((withdrawal != null && withdrawal.length() > 0) ? "validation_phone" : "forgot_pwd") : "change_phone";
        MobclickAgent.onPageEnd(page);
        MobclickAgent.onPause(this);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Removing the pending tick stops count_run from rescheduling itself and touching codeBtn
    	// after the activity is gone.
    	handler.removeCallbacks(count_run);
    }
    
    /**
     * Each tick lowers count by one and either reschedules itself one second later or, at zero or
     * below, re-enables the button with a resend label. Starting from 60, the button shows 59
     * after the first second and is enabled again after 60 ticks.
     */
    Runnable count_run = new Runnable() {
    	public void run() {
    		count--;
    		if(count <= 0) {
    			codeBtn.setEnabled(true);
    			codeBtn.setBackgroundColor(0xff22ac38);
    			codeBtn.setText("重新发送验证码");
    		}else {
    			codeBtn.setText("验证码已发送" + count);
    			handler.postDelayed(count_run, 1000);
    		}
    	}
    };
    
    public String taskWorking(String[] param) {
		String ret = null;
		// The tag carries its own query string and is appended to the API base as is, with the
		// phone sent as POST form data.
		if(param[0].equals("utilities/sendsms.json?platform=android")) {
			HashMap<String, String> postDatas = new HashMap<String, String>();
			postDatas.put("phone", param[1]);
			ret = WebTool.post("https://www.appserver.example/api/v1/"+param[0].toString(), postDatas);
          } else if (param[0].equals("users/checkcode.json")) {
             // The phone and the code go in the query string of a GET. The server's reply decides
             // whether the code was accepted.
             String urlstr = "https://www.appserver.example/api/v1/"+param[0]+"?user[phone]="+param[1]+"&user[code]="+param[2];
             ret = WebTool.getResponseString(urlstr, null);
          }else if (param[0].equals("users/changemobile.json")) {
              // Changing the phone needs the signed-in user's id from SharedData, and it is sent
              // with the new phone and the code as a PUT.
              String user_id = SharedData.getInstance().getString("user_id");
              String urlstr = "https://www.appserver.example/api/v1/"+param[0]+"?user[id]="+user_id+"&user[phone]="+param[1]+"&user[code]="+param[2];
              ret = WebTool.put(urlstr);
          }
		return ret;
	}
	
    public void taskComplete(String taskResult, String[] taskParam) {
        removeProgressDlg();
    	String result = null;
    	result = AndroidTool.respeons(this, taskResult);
    	// If the SMS request brings no usable result, the button disabled on tap is enabled again,
    	// so the user can retry.
    	if(result == null && taskParam[0].equals("utilities/sendsms.json?platform=android")) {
    		codeBtn.setEnabled(true);
    	}
    	
    	if(result != null) {
			if(taskParam[0].equals("utilities/sendsms.json?platform=android")) {
				removeProgressDlg();
				try {
					JSONObject json = new JSONObject(result);
					// A code counts as sent only when returnsms.returnstatus is exactly "Success";
					// any other reply just re-enables the button without a message.
					JSONObject error = json.optJSONObject("returnsms");
					String state = error != null ? error.optString("returnstatus") : null;
					if (state != null && state.equals("Success")){
						showToast("验证码已发出，请接收");
						// The countdown starts at 60, and the first tick runs one second later.
						count = 60;
						codeBtn.setText("验证码已发送"+count);
						codeBtn.setBackgroundColor(0xff868686);
						handler.postDelayed(count_run, 1000);
					 }else {
						codeBtn.setEnabled(true);	
				     }
				} catch (JSONException e) {
					e.printStackTrace();  
					codeBtn.setEnabled(true);
					showToast("验证码发送失败");
				}
	        }else if(taskParam[0].equals("users/changemobile.json")) {
                removeProgressDlg();
                JSONObject json ;
                try {
                    json = new JSONObject(result);
                    JSONObject error = json.optJSONObject("error");
                    // optString returns an empty string rather than null, so any "error" object
                    // shows its msg and stops here.
                    if(error != null){
                        String state = error.optString("msg");
                        if(state != null){
                            showToast(state);
                            return;
                        }
                    }
                    // The stored phone is updated only after the server reply has no "error"
                    // object.
                    SharedData.getInstance().set("phone", taskParam[1]);
                    showToast("绑定新手机成功!");
                    setResult(RESULT_OK, null);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("绑定新手机失败");
                    return;
                }
            }else if(taskParam[0].equals("users/checkcode.json")){
                removeProgressDlg();
                JSONObject json ;
                try {
                    json = new JSONObject(result);
                    JSONObject error = json.optJSONObject("error");
                    if(error != null){
                        String state = error.optString("msg");
                        if(state != null){
                            // Any "error" object is reported as a wrong code, whatever its msg
                            // says.
                            showToast("验证码错误");
                            return;
                        }
                    }
                    Intent intent = new Intent(this, NewPwdActivity.class);
                    intent.putExtra("phone", taskParam[1]);
                    // The withdrawal flag is forwarded so NewPwdActivity sees the same mode.
                    if (withdrawal != null && withdrawal.length() > 0) {
                        intent.putExtra("withdrawal", withdrawal);
                    }
                    startActivityForResult(intent, RESETPWD);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("验证码错误");
                    return;
                }
            }
        }
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Once NewPwdActivity reports success, this screen also returns RESULT_OK and closes, so
        // its caller sees one result for the whole flow.
        if(requestCode == RESETPWD && resultCode == RESULT_OK) {
            setResult(RESULT_OK, null);
            finish();
        }
    }
}
