/*
 * Lets the user cancel a task by picking one of four server-supplied reasons, the fourth of which
 * needs typed text. On creation it reads the task and owner ids from the intent and requests the
 * reason options under the "reasonid" key. taskComplete then stores the first four option ids in
 * id01 to id04. Tapping a reason row sets selbtn and reason_id and swaps the row icons. The submit
 * button checks the selection and text, then fires the "cancel" request, and a successful response
 * shows a toast and closes the screen.
 */
package com.elberex.assist;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelReasonActivity extends BaseActivity implements TaskListener{


    private RelativeLayout re,re01,re02,re03,re04;
    private EditText et;
    private ImageView iv01,iv02,iv03,iv04;
    private TextView tv01,tv02,tv03,tv04;
    /**
     * 0 means no reason is picked yet; 1 to 4 match rows re01 to re04, and only 4 requires the
     * typed text in et.
     */
    private int selbtn=0;
    private Button submitBtn;
    private String task_id,owner_id,reason_id,id01,id02,id03,id04;
    /**
     * Stays empty unless reason 4 is submitted, and taskWorking uses that emptiness to decide
     * whether to send a description.
     */
    private String reasonStr="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelreason);
        setTopbarTitle("取消任务", null);
        showTopbarLeftbtn(true);
        setTopbarLeftBackBtn();
        setAsyncListener(this);
        setStatusBarColor(R.color.topbar_bg);
        // Both ids are used only in the cancel request path and query, so they must be present in
        // the launching intent.
        task_id=this.getIntent().getStringExtra("task_id");
        owner_id=this.getIntent().getStringExtra("owner_id");
        initView();
        // The dialog stays up until taskComplete handles the "reasonid" response.
        showProgressDlg();
        // The key passed to getContent is the one taskWorking and taskComplete branch on, so these
        // strings must match exactly.
        getContent("reasonid");
    }

    private void initView() {
        iv01=(ImageView)findViewById(R.id.img01);
        iv02=(ImageView)findViewById(R.id.img02);
        iv03=(ImageView)findViewById(R.id.img03);
        iv04=(ImageView)findViewById(R.id.img04);
        re01=(RelativeLayout)findViewById(R.id.re01);
        re02=(RelativeLayout)findViewById(R.id.re02);
        re03=(RelativeLayout)findViewById(R.id.re03);
        re04=(RelativeLayout)findViewById(R.id.re04);
        // One listener class serves all four rows because it switches on the clicked view's id.
        re01.setOnClickListener(new ReasonListener());
        re02.setOnClickListener(new ReasonListener());
        re03.setOnClickListener(new ReasonListener());
        re04.setOnClickListener(new ReasonListener());
        // et is assigned a few lines below, but this click can only fire after initView has
        // returned, so et is set by then.
        re=(RelativeLayout)findViewById(R.id.write_rm_re);
        re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.setFocusable(true);
                et.setFocusableInTouchMode(true);
                et.requestFocus();
                // Requesting focus first is needed, because showSoftInput opens the keyboard only
                // for a focused view.
                InputMethodManager inputManager = (InputMethodManager)et.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et, 0);
            }
        });
        submitBtn=(Button)findViewById(R.id.submit_btn);
        et=(EditText)findViewById(R.id.comment_et);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of checks: no selection is rejected, reason 4 needs non-blank text, and
                // reasons 1 to 3 submit directly.
                if(selbtn==0){
                    showToast("请选择一个取消理由");
                }else if(selbtn==4){
                    // Trimming makes whitespace-only input count as empty, so "   " is rejected
                    // just like "".
                    reasonStr=et.getText().toString().trim();
                    if(reasonStr.isEmpty()){
                        showToast("请填写取消理由");
                    }else{
                        submit();
                    }
                }else{
                    // Clears any text kept from an earlier reason-4 attempt, so switching to
                    // reason 2 after typing does not send a stale description.
                    reasonStr="";
                    submit();
                }

            }
        });
    }




    @Override
    protected void onResume() {
        super.onResume();
        AndroidTool.isAddTime("task_cancel");
        // Analytics page tracking under "task_cancel"; onPageStart here is paired with onPageEnd
        // in onPause.
        MobclickAgent.onPageStart("task_cancel");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("task_cancel");
        MobclickAgent.onPause(this);
    }

    private void submit() {
        getContent("cancel");
    }

    @Override
    public String taskWorking(String[] params) {
        String result = null;
        if (params[0].equals("cancel")) {
            HashMap<String,String> map=new HashMap<>();
            map.put("id",task_id);
            map.put("user_id",owner_id);
            map.put("lat", SharedData.getInstance().getString("latitude"));
            map.put("lng", SharedData.getInstance().getString("longitude"));
            map.put("task_action", "cancel");
            map.put("cancel_type_id",reason_id);
            map.put("action_user_id", SharedData.getInstance().getString("user_id"));
            // Latitude, longitude and the acting user id are read from SharedData at request time,
            // so they reflect the latest stored values.
            String urlStr = "https://www.errands.example/api/v1/users/" + owner_id + "/tasks/" + task_id + ".json"
                    + "?id=" + task_id + "&uese_id=" + owner_id + "&lat=" + SharedData.getInstance().getString("latitude") + "&lng=" + SharedData.getInstance().getString("longitude")
                    + "&task_action=cancel" +  "&cancel_type_id=" + reason_id+"&action_user_id="+SharedData.getInstance().getString("user_id");
            // The description parameter is added only for the fourth reason, with its typed text.
            if(!reasonStr.isEmpty()){
                // Same URL with the typed text added; Uri.encode percent-escapes spaces, "&" and
                // non-ASCII characters so the text cannot break the query.
                urlStr = "https://www.errands.example/api/v1/users/" + owner_id + "/tasks/" + task_id + ".json"
                        + "?id=" + task_id + "&uese_id=" + owner_id + "&lat=" + SharedData.getInstance().getString("latitude") + "&lng=" + SharedData.getInstance().getString("longitude")
                        + "&task_action=cancel" +  "&cancel_type_id=" + reason_id+"&action_user_id="+SharedData.getInstance().getString("user_id")+"&description="+Uri.encode(reasonStr);
            }
            // The cancel is sent as a PUT, with all fields carried in the query string.
            result = WebTool.put(urlStr);
        }else if(params[0].equals("reasonid")){
            // Fetches the list of cancel options that fills id01 to id04.
            String urlStr = "https://www.errands.example/api/v1/utilities/options.json?type_name=cancel";
            result = WebTool.getResponseString(urlStr, null);
        }
        return result;
    }
    @Override
    public void taskComplete(String data, String[] params) {
        if (params[0].equals("cancel")) {
            // A null result from AndroidTool.respeons leaves the screen open, so the user can try
            // again.
            String result = AndroidTool.respeons(this, data);
            if (result != null) {
                showToast("取消成功");
                finish();
            }
        } else if (params[0].equals("reasonid")) {
            // The dialog is removed before parsing, so it goes away even when the response is null
            // or parsing fails.
            removeProgressDlg();
            String result = AndroidTool.respeons(this, data);
            if (result != null) {
                try {
                // Expects {"options":[{"id":...},...]} and maps rows by position: re01 takes index
                // 0 and re04 takes index 3. If an index throws, the ids from that index on stay
                // null.
                JSONObject obj=new JSONObject(result);
                JSONArray array=obj.getJSONArray("options");
                id01=array.getJSONObject(0).getString("id");
                id02=array.getJSONObject(1).getString("id");
                id03=array.getJSONObject(2).getString("id");
                id04=array.getJSONObject(3).getString("id");} catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles taps on the four reason rows and keeps selbtn, reason_id and the icons in step.
     */
    class ReasonListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Each case marks only the tapped row's icon as selected and clears the other three,
            // so exactly one row shows as chosen.
            switch (v.getId()){
                case R.id.re01:
                    selbtn=1;
                    reason_id=id01;
                iv01.setBackgroundResource(R.mipmap.topic_selected);
                    iv02.setBackgroundResource(R.mipmap.topic_noselected);
                    iv03.setBackgroundResource(R.mipmap.topic_noselected);
                    iv04.setBackgroundResource(R.mipmap.topic_noselected);
                break;
                case R.id.re02:
                    selbtn=2;
                    reason_id=id02;
                    iv01.setBackgroundResource(R.mipmap.topic_noselected);
                    iv02.setBackgroundResource(R.mipmap.topic_selected);
                    iv03.setBackgroundResource(R.mipmap.topic_noselected);
                    iv04.setBackgroundResource(R.mipmap.topic_noselected);
                    break;
                case R.id.re03:
                    selbtn=3;
                    reason_id=id03;
                    iv01.setBackgroundResource(R.mipmap.topic_noselected);
                    iv02.setBackgroundResource(R.mipmap.topic_noselected);
                    iv03.setBackgroundResource(R.mipmap.topic_selected);
                    iv04.setBackgroundResource(R.mipmap.topic_noselected);
                    break;
                case R.id.re04:
                    selbtn=4;
                    reason_id=id04;
                    iv01.setBackgroundResource(R.mipmap.topic_noselected);
                    iv02.setBackgroundResource(R.mipmap.topic_noselected);
                    iv03.setBackgroundResource(R.mipmap.topic_noselected);
                    iv04.setBackgroundResource(R.mipmap.topic_selected);
                    break;
            }
        }
    }
}
