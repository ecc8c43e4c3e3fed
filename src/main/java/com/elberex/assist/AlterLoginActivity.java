/*
 * Lets the signed-in user change the login password. The confirm button checks the three fields
 * locally, then calls getContent with a request name and the values. The params that taskWorking
 * and taskComplete receive match those getContent arguments index for index. taskWorking turns
 * them into a PUT form, and taskComplete parses the reply: it shows the server's error message, or
 * on a true response closes the screen. Entering and leaving the page is reported to analytics in
 * onResume and onPause.
 */
package com.elberex.assist;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AlterLoginActivity extends BaseActivity implements TaskListener {

    private EditText old_pwd_edit, new_pwd_edit, two_new_pwd_edit;
    private Button confrim_alter;
    private String TAG = "AlterLoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_login);
        setStatusBarColor(R.color.topbar_bg);
        setTopbarTitle(R.string.alter_login, null);
        // Registers this activity as the TaskListener, so requests started with getContent are
        // answered through taskWorking and taskComplete.
        setAsyncListener(this);
        setTopbarLeftBackBtn();
        init();
    }

    private void init() {
        old_pwd_edit = (EditText) findViewById(R.id.old_pwd_edit);
        new_pwd_edit = (EditText) findViewById(R.id.new_pwd_edit);
        two_new_pwd_edit = (EditText) findViewById(R.id.two_new_pwd_edit);
        confrim_alter = (Button) findViewById(R.id.confrim_alter);
        confrim_alter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidTool.isAddLine("submit");
                String oldStr = old_pwd_edit.getText().toString();
                String newStr = new_pwd_edit.getText().toString();
                String twonewStr = two_new_pwd_edit.getText().toString();
                // Checks stop at the first failure, in this order: any empty field, the two new
                // entries differing, a length outside 6 to 18, then characters rejected by
                // AndroidTool.isPwd. For example, 'abc12' typed twice passes the match test but
                // fails the length test at 5 characters.
                if (oldStr.length() != 0 && newStr.length() != 0 && twonewStr.length() != 0) {
                    if (!newStr.equals(twonewStr)) {
                        showToast("两次新密码不一样");
                    } else if (newStr.length() < 6 || newStr.length() > 18) {
                        showToast("密码长度必须在6-18位之间");
                    } else if (!AndroidTool.isPwd(newStr)) {
                        showToast("含有非法字符");
                    } else {
                        // Argument order matters: taskWorking reads index 1 as the user id, 2 as
                        // the old password, and 3 and 4 as the new password and its confirmation.
                        showProgressDlg();
                        getContent("users/changepwd.json", SharedData.getInstance().getString("user_id"), oldStr, newStr, twonewStr);
                    }

                } else {
                    showToast("密码不能为空");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidTool.isAddTime("reset_login_pwd");
        // The page name here must stay equal to the one ended in onPause, or the page start and
        // end will not pair up.
        MobclickAgent.onPageStart("reset_login_pwd");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("reset_login_pwd");
        MobclickAgent.onPause(this);
    }

    @Override
    public String taskWorking(String[] params) {
        // Only the password request is handled; any other first param yields null as the response
        // string.
        if (params[0].equals("users/changepwd.json")) {
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            form.add(new BasicNameValuePair("user[id]", params[1]));
            form.add(new BasicNameValuePair("user[oldpwd]", params[2]));
            form.add(new BasicNameValuePair("user[pwd]", params[3]));
            form.add(new BasicNameValuePair("user[pwd_confirm]", params[4]));
            // The fields are nested under user[...] and sent as a PUT to the endpoint named by
            // params[0].
            return WebTool.put("https://www.app-host.example/api/v1/" + params[0], form);
        }
        return null;
    }

    @Override
    public void taskComplete(String data1, String[] params) {
        Log.e(TAG, "taskComplete: " + data1);
        removeProgressDlg();
        // The raw body is logged before anything else, but only a non-null result from
        // AndroidTool.respeons is parsed.
        String data = AndroidTool.respeons(this, data1);
        if (data != null) {
            if (params[0].equals("users/changepwd.json")) {
                try {
                    JSONObject node = new JSONObject(data);
                    JSONObject error = node.optJSONObject("error");
                    // An error object takes precedence over response: its msg is shown and the
                    // screen stays open for another try. Only a response of true closes the
                    // activity. A missing or false response with no error shows nothing.
                    if (error != null) {
                        String msg = error.optString("msg");
                        if (msg != null) {
                            showToast(msg);
                        }
                    } else {
                        boolean response = node.optBoolean("response", false);
                        if (response) {
                            showToast("密码修改成功!");
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed; the progress dialog is already gone, so the
                    // user gets no message.
                    e.printStackTrace();
                }
            }
        }
    }
}
