/*
 * Collects a feedback title, a body and a contact that must be an email or mobile number, and
 * posts them as form fields to the feedback endpoint. The submit button checks the inputs and
 * calls getContent with the key "utilities/feedback.json", which taskWorking and taskComplete also
 * test for. taskWorking builds the POST; taskComplete reads the reply's code and closes the screen
 * on success. A text watcher on the body field shows a running character count beside it.
 */
package com.elberex.assist;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OpinionActivity extends BaseActivity implements TaskListener {
    private EditText opinion_title_edit, opinion_content_edit, opinion_phone_edit;
    private TextView opinion_count_text;
    private Button opinion_submit_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion);
        setAsyncListener(this);
        setStatusBarColor(R.color.topbar_bg);
        setTopbarLeftBackBtn();
        setTopbarTitle("意见反馈",null);
        init();
    }

    private void init() {
        opinion_title_edit = findViewById(R.id.opinion_title_edit);
        opinion_content_edit = findViewById(R.id.opinion_content_edit);
        opinion_count_text = findViewById(R.id.opinion_count_text);
        opinion_phone_edit = findViewById(R.id.opinion_phone_edit);
        opinion_submit_btn = findViewById(R.id.opinion_submit_btn);
        opinion_content_edit.addTextChangedListener(new TextWatcher() {
            String tmp = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Places the cursor after the inserted text; afterTextChanged restores it after its
                // setText call.
                opinion_content_edit.setSelection(start + count);
                // The count is the trimmed length and only updates while it is above zero, so
                // clearing the field leaves the last count shown.
                if (opinion_content_edit.getText().toString().trim().length() > 0) {
                    opinion_count_text.setText("您的宝贵建议（" + opinion_content_edit.getText().toString().trim().length() + "/240）");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // tmp keeps the text from before each edit so afterTextChanged can tell whether
                // the content really changed.
                tmp = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // setText below fires this watcher again; on that pass beforeTextChanged sets tmp
                // to the same text, so this test fails and the cycle ends after one round.
                if (!content.equals(tmp)) {
                    tmp = content;
                    // The cursor end is saved first because setText moves the cursor.
                    int selection = opinion_content_edit.getSelectionEnd();
                    opinion_content_edit.setText(tmp);
                    opinion_content_edit.setSelection(selection);
                }
            }
        });
        opinion_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = opinion_title_edit.getText().toString().trim();
                String content = opinion_content_edit.getText().toString().trim();
                String phone = opinion_phone_edit.getText().toString().trim();
                // Title and body must be non-empty after trimming; the contact is checked only
                // after that.
                if (title.length() < 1 || content.length() < 1) {
                    showToast("所有信息不能为空");
                } else if (AndroidTool.isEmail(phone) || AndroidTool.isMobileNO(phone)) {
                    getContent("utilities/feedback.json", title, content, phone);
                } else {
                    showToast("请填写正确的手机号或者邮箱");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidTool.isAddTime("opinion");
        MobclickAgent.onPageStart("opinion"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("opinion");
        MobclickAgent.onPause(this);
    }
    @Override
    public String taskWorking(String[] params) {
        // Any other key returns null.
        String result = null;
        if (params[0].equals("utilities/feedback.json")) {
            HashMap<String, String> params0 = new HashMap<String, String>();
            params0.put("feedback[title]", params[1]);
            params0.put("feedback[content]", params[2]);
            params0.put("feedback[contact]", params[3]);
            result = WebTool.post("https://api.app-server.example/api/v1/utilities/feedback.json", params0);
        }
        return result;
    }

    @Override
    public void taskComplete(String response, String[] params) {
        if (params[0].equals("utilities/feedback.json")) {
            int code = 0;
            try {
                JSONObject json = new JSONObject(response);
                // optInt returns 0 when code is missing, so a JSON reply without a code field
                // counts as success; a reply that is not JSON throws and the screen stays open.
                code = json.optInt("code");
                if (code == 0) {
                    showToast("谢谢您的反馈意见");
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // respeons runs for every reply, after the success check.
        AndroidTool.respeons(this, response);
    }
}
