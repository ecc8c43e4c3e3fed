/*
 * Runs the sign-up screen, where a user enters a phone number, password, SMS verification code and
 * an optional invite code. Each button click checks its input locally, then passes a tag and field
 * values to getContent. taskWorking performs the HTTP POST chosen by that tag, and taskComplete
 * parses the reply on the same tag. A confirmed SMS request disables the code button and starts a
 * 60-second countdown that count_run drives through handler, and onDestroy cancels it. A
 * successful sign-up stores the user and wallet data in SharedData and finishes with RESULT_OK,
 * carrying optional credit extras.
 */
package com.elberex.assist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements TaskListener {

    private static final String TAG = "RegisterActivity";

    EditText phoneEdit;
    EditText codeEdit;
    EditText pwdEdit;
    EditText invEdit;

    /**
     * True while the password field is masked. Only the icon3 click handler flips it, swapping the
     * icon and the input type together.
     */
    boolean hidepwd = true;
    /**
     * Agreement consent flag. The register button refuses to submit while it is false. onCreate
     * sets it to true, so the box starts checked.
     */
    boolean contract_check = false;

    Button codeBtn;
    /**
     * Seconds left before a new code may be requested. taskComplete sets it to 60 and count_run
     * decrements it.
     */
    int count;
    /**
     * A Handler built with no Looper argument binds to the thread that constructs the activity,
     * the main thread, so count_run can update the button directly.
     */
    Handler handler = new Handler();
    // Counts down once per second until the verification code can be requested again
    Runnable count_run = new Runnable() {

        public void run() {
            // Trace: taskComplete shows 60, the first tick a second later shows 59, and the 60th
            // tick reaches 0 and re-enables the button, so the wait is about 60 seconds.
            count--;
            if (count <= 0) {
                codeBtn.setEnabled(true);
                codeBtn.setBackgroundColor(0xFF22AC38);
                codeBtn.setText("重新发送验证码");
            } else {
                codeBtn.setText("验证码已发送" + count);
                // Reposts itself, so the chain continues until count reaches 0 or onDestroy
                // removes the pending callback.
                handler.postDelayed(count_run, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        setStatusBarColor(R.color.topbar_bg);

        // Registers this activity as the TaskListener, so requests started by getContent come back
        // through taskWorking and taskComplete.
        setAsyncListener(this);
        setTopbarTitle(R.string.register, null);
        showTopbarLeftbtn(true);
        setTopbarLeftBackBtn();

        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        pwdEdit = (EditText) findViewById(R.id.pwd_edit);
        invEdit = (EditText) findViewById(R.id.inv_edit);

        Button btn = (Button) findViewById(R.id.register_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Called on every tap before any check, so rejected attempts pass through it too.
                AndroidTool.isAddLine("immed_register");
                // The checks run in order, and the first failure shows its toast and stops the
                // submission. The invite code is never checked and may be empty.
                if (!contract_check) {
                    showToast("请先阅读并同意《用户注册协议》");
                } else if (phoneEdit.getText().toString().length() == 0) {
                    showToast("请输入手机号码");
                } else if (pwdEdit.getText().toString().length() == 0) {
                    showToast("请输入密码");
                } else if (codeEdit.getText().toString().length() == 0) {
                    showToast("请输入验证码");
                } else if(!AndroidTool.isPwd(pwdEdit.getText().toString())){
                    showToast("含有非法字符");
                }else {
                    showProgressDlg();

                    // Argument order matters: taskWorking reads the phone, password, code and
                    // invite by position 1 to 4 after the tag.
                    getContent("users.json",
                            phoneEdit.getText().toString(),
                            pwdEdit.getText().toString(),
                            codeEdit.getText().toString(), invEdit.getText().toString());
                }
            }
        });

        codeBtn = (Button) findViewById(R.id.code_btn);
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!AndroidTool.isMobileNO(phoneEdit.getText().toString())) {
                    showToast("请输入正确的手机号码");
                } else if (phoneEdit.getText().toString().length() == 0) {
                    showToast("请输入手机号码");
                } else {
                    // Only the phone number is sent. The button is disabled and the countdown
                    // starts later, in taskComplete, and only if the server reports success.
                    showProgressDlg();
                    getContent("utilities/sendsms.json?platform=android",
                            phoneEdit.getText().toString());
                }
            }
        });

        final ImageView icon3 = (ImageView) findViewById(R.id.icon3);
        icon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (hidepwd) {
                    hidepwd = false;
                    icon3.setImageResource(R.mipmap.icon_showpwd);
                    // Plain text class reveals the characters. Changing the input type can move
                    // the cursor, so setSelection puts it back at the end.
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    pwdEdit.setSelection(pwdEdit.getText().length());
                } else {
                    hidepwd = true;
                    icon3.setImageResource(R.mipmap.icon_hidepwd);
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    pwdEdit.setSelection(pwdEdit.getText().length());
                }

            }
        });

        final ImageView icon4 = (ImageView) findViewById(R.id.icon4);
        icon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (contract_check) {
                    contract_check = false;
                    icon4.setImageResource(R.mipmap.check_no);
                } else {
                    contract_check = true;
                    icon4.setImageResource(R.mipmap.check_yes);
                }

            }
        });
        // Consent starts checked. The icon4 image and the iagree label both flip this one flag and
        // update the same image, keeping the two in sync.
        contract_check = true;
        icon4.setImageResource(R.mipmap.check_yes);

        final TextView tv=(TextView) findViewById(R.id.iagree);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (contract_check) {
                    contract_check = false;
                    icon4.setImageResource(R.mipmap.check_no);
                } else {
                    contract_check = true;
                    icon4.setImageResource(R.mipmap.check_yes);
                }

            }
        });

        TextView tv1=(TextView) findViewById(R.id.contract);
        tv1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Opens the registration agreement in WebViewActivity, passing the page title and
                // a relative page path as extras.
                Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
                intent.putExtra("title", "用户注册协议");
                intent.putExtra("url", "protocol.html?");
                startActivity(intent);
            }
        });

        ImageView pic = (ImageView) findViewById(R.id.icon_cancel);
        pic.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the phone field; the other inputs are left as they are.
                phoneEdit.setText("");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidTool.isAddTime("user_register");

        MobclickAgent.onPageStart("user_register");
        MobclickAgent.onResume(this);

    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("user_register");
        MobclickAgent.onPause(this);
        // Hides the soft keyboard whenever the screen loses focus.
        hideSoftInput(phoneEdit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick, so count_run never runs against a destroyed activity.
        handler.removeCallbacks(count_run);
    }

    // ----------------------------------------------------------
    // TaskListener Override
    // ----------------------------------------------------------
    @Override
    public String taskWorking(String[] param) {
        // Stays null when the tag matches neither request.
        String result = null;
        if (param[0].equals("utilities/sendsms.json?platform=android")) {
            Map<String, String> param_map = new HashMap<String, String>();
            param_map.put("phone", param[1]);
            result = WebTool.post("https://www.api-service.example/api/v1/" + param[0], param_map);
        } else if (param[0].equals("users.json")) {
            // The device token and uuid come from SharedData. The uuid is put into the request
            // unconditionally.
            String device_token = SharedData.getInstance().getString(SharedData._device_token);
            String uuid = SharedData.getInstance().getString("szUUID");
            Map<String, String> params = new HashMap<String, String>();
            params.put("user[phone]", param[1]);
            params.put("user[password]", param[2]);
            params.put("user[code]", param[3]);
            params.put("user[uuid]", uuid);
            // invite is added only when non-null and non-empty, and device_token follows the same
            // rule. The four branches differ only in which of these two optional fields params
            // holds, and every branch posts to the same users.json path. Example: with an empty
            // invite and no token, exactly phone, password, code and uuid are sent.
            if(param[4]!=null&&!param[4].equals("")) {
                params.put("user[invite]", param[4]);
                if(device_token!=null&&!device_token.equals("")) {
                    params.put("user[device_token]",device_token);
                    result = WebTool.post("https://www.api-service.example/api/v1/" + param[0], params);
                }else {
                    result = WebTool.post("https://www.api-service.example/api/v1/" + param[0], params);
                }
            } else {
                if(device_token!=null&&!device_token.equals("")) {
                    params.put("user[device_token]",device_token);
                    result = WebTool.post("https://www.api-service.example/api/v1/" + param[0], params);
                }else {
                    result = WebTool.post("https://www.api-service.example/api/v1/" + param[0], params);
                }
            }
        }
        return result;
    }

    @Override
    public void taskComplete(String result, String[] param) {
        // String.valueOf logs "null" rather than throwing when the request returned nothing.
        Log.e(TAG, String.valueOf(result));
        removeProgressDlg();
        // When AndroidTool.respeons returns null, all handling below is skipped, and the progress
        // dialog has already been removed.
        result = AndroidTool.respeons(RegisterActivity.this,result);
        if (result != null) {

            if (param[0].equals("utilities/sendsms.json?platform=android")) {
                JSONObject node;
                removeProgressDlg();
                try {
                    node = new JSONObject(result);
                    JSONObject returnsms = node.optJSONObject("returnsms");
                    // The send counts as successful only when returnsms.returnstatus equals
                    // exactly "Success". A missing returnsms object yields null and takes the else
                    // branch.
                    String returnstatus = returnsms != null ? returnsms.optString("returnstatus") : null;
                    if (returnstatus != null && returnstatus.equals("Success")) {
                        codeBtn.setEnabled(false);
                        showToast("验证码已发出，请接收");
                        // Greys the button and schedules the first count_run tick one second
                        // later.
                        count = 60;
                        codeBtn.setText("验证码已发送" + count);
                        codeBtn.setBackgroundColor(0xFF868686);
                        handler.postDelayed(count_run, 1000);
                    } else {
                        // Any other status leaves the button enabled so the user can retry, with
                        // no toast.
                        codeBtn.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (param[0].equals("users.json")) {
                //注册
                JSONObject node;

                removeProgressDlg();

                try {

                    node = new JSONObject(result);
                    // optString returns an empty string, not null, for a missing msg. So any error
                    // object ends handling here with its message toasted, which skips the generic
                    // failure toast.
                    if (node.has("error")) {
                        JSONObject error = node.optJSONObject("error");
                        if (error != null) {
                            String msg = error.optString("msg");
                            if (msg != null) {
                                showToast(msg);
                                return;
                            }
                        }
                    }

                    JSONObject user = node.optJSONObject("user");
                    JSONObject wallet = user != null ? user.optJSONObject("wallet") : null;
                    // Success needs both a user object and a nested wallet object. Without either,
                    // control falls through to the failure toast.
                    if (user != null && wallet != null) {
                        SharedData.getInstance().setUserData(user, true);
                        SharedData.getInstance().setWalletData(wallet);
                        showToast("注册成功!");

                        Intent intent = new Intent();
                        // credit is optional. When it is present, getString requires both
                        // description and credit, and throws JSONException otherwise.
                        if(node.has("credit")) {
                            JSONObject object = node.getJSONObject("credit");
                            String credit_des = object.getString("description");
                            String credit_score = object.getString("credit");
                            intent.putExtra("credit_des", credit_des);
                            intent.putExtra("credit_score", credit_score);
                        }
                        // RESULT_OK with this intent hands any credit description and score back
                        // to the activity that launched this screen.
                        setResult(RESULT_OK,intent);
                        finish();
                        return;
                    }

                } catch (JSONException e) {
                    Log.e("^^^^^^^", e.toString());
                    e.printStackTrace();
                }
                // Reached when parsing throws or the user or wallet object is missing, but not
                // after an error message has been shown.
                showToast("注册失败");
            }
        }

    }

}
