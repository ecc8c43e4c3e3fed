package com.elberex.assist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in with phone and password. The answer has the same user and wallet as registering, and is
 * stored the same way; the caller gets RESULT_OK, with the credit extras when the server sent a
 * credit block.
 */
public class LoginActivity extends BaseActivity implements TaskListener {

    private static final int REGISTER = 1;

    private EditText phoneEdit;
    private EditText pwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setStatusBarColor(R.color.topbar_bg);
        setAsyncListener(this);
        setTopbarTitle(R.string.login, null);
        showTopbarLeftbtn(true);
        setTopbarLeftBackBtn();

        phoneEdit = (EditText) findViewById(R.id.login_phone_edit);
        pwdEdit = (EditText) findViewById(R.id.login_pwd_edit);

        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                String pwd = pwdEdit.getText().toString();
                if (phone.length() == 0) {
                    showToast("请输入手机号码");
                } else if (!AndroidTool.isMobileNO(phone)) {
                    showToast("请输入正确的手机号码");
                } else if (pwd.length() == 0) {
                    showToast("请输入密码");
                } else {
                    showProgressDlg();
                    getContent("users/sign_in.json", phone, pwd);
                }
            }
        });
        findViewById(R.id.login_register_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), REGISTER);
            }
        });
        // The login password is reset through the SMS check of BindPhoneActivity, then NewPwdActivity
        findViewById(R.id.login_forget_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                intent.putExtra("forget_pwd", true);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registering also logs in, so its OK (with its credit extras) closes this screen too
        if (requestCode == REGISTER && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public String taskWorking(String[] params) {
        if (params[0].equals("users/sign_in.json")) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("user[phone]", params[1]);
            map.put("user[password]", params[2]);
            map.put("user[uuid]", SharedData.getInstance().getString("szUUID"));
            String device_token = SharedData.getInstance().getString(SharedData._device_token);
            if (device_token != null && device_token.length() > 0) {
                map.put("user[device_token]", device_token);
            }
            return WebTool.post("https://www.api-service.example/api/v1/" + params[0], map);
        }
        return null;
    }

    @Override
    public void taskComplete(String result, String[] params) {
        removeProgressDlg();
        String data = AndroidTool.respeons(this, result);
        if (data == null || !params[0].equals("users/sign_in.json")) {
            return;
        }
        try {
            JSONObject node = new JSONObject(data);
            JSONObject error = node.optJSONObject("error");
            if (error != null) {
                showToast(error.optString("msg"));
                return;
            }
            JSONObject user = node.optJSONObject("user");
            JSONObject wallet = user != null ? user.optJSONObject("wallet") : null;
            if (user != null && wallet != null) {
                SharedData.getInstance().setUserData(user, true);
                SharedData.getInstance().setWalletData(wallet);
                Intent intent = new Intent();
                JSONObject credit = node.optJSONObject("credit");
                if (credit != null) {
                    intent.putExtra("credit_des", credit.optString("description"));
                    intent.putExtra("credit_score", credit.optString("credit"));
                }
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showToast("登录失败");
    }
}
