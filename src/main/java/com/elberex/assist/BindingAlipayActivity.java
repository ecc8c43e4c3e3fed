/*
 * Collects a real name, an ali account and an ID number and posts them to the current wallet's
 * binding endpoint. The wallet_id and user_id are read from SharedData. When the reply holds a
 * "wallet" object, it is stored through SharedData, the account is saved as "alipay_name" and
 * returned to the caller under "content", and the screen closes.
 */
package com.elberex.assist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingAlipayActivity extends BaseActivity implements TaskListener{

    private String TAG = "BindingAlipayActivity";
    private EditText name_edit;
    private EditText alipay_edit;
    private EditText id_number_edit;
    private Button binding_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_alipay);
        setAsyncListener(this);
        setTopbarTitle(R.string.binding_alipay, null);
        setTopbarLeftBackBtn();
        setStatusBarColor(R.color.topbar_bg);
        init();
    }



    private void init() {
        name_edit = (EditText) findViewById(R.id.name_edit);
        alipay_edit = (EditText) findViewById(R.id.alipay_edit);
        id_number_edit = (EditText) findViewById(R.id.id_number_edit);
        binding_btn = (Button) findViewById(R.id.binding_btn);
        binding_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = name_edit.getText().toString();
                String alipay = alipay_edit.getText().toString();
                String idnumber = id_number_edit.getText().toString();
                // The request is sent only when all three fields are non-empty; whitespace counts
                // as content.
                if(name.length() != 0 && alipay.length() != 0 && idnumber.length() != 0){
                    showProgressDlg();
                    // The arguments arrive in taskWorking in this order: param[1] is the name,
                    // param[2] the account and param[3] the ID number.
                    getContent("/bindalipay.json",name, alipay, idnumber );
                }
                else {
                    showToast("信息不能为空");
                }
            }
        });
    }

    @Override
    public String taskWorking(String[] param) {
        String ret = null;
        if(param[0].equals("/bindalipay.json")){
            String wallet_id = SharedData.getInstance().getString("wallet_id");
            String user_id = SharedData.getInstance().getString("user_id");
            HashMap<String, String> postDatas = new HashMap<>();
            postDatas.put("wallet_id", wallet_id);
            postDatas.put("wallet[owner_id]", user_id);
            postDatas.put("wallet[ali_account]", param[2]);
            postDatas.put("wallet[real_name]", param[1]);
            postDatas.put("wallet[id_card]", param[3]);
            // The tag starts with a slash, so it joins directly after the wallet id to form the
            // wallet's binding path.
            ret = WebTool.post("https://www.appserver.example/api/v1/wallets/"+wallet_id+param[0].toString(), postDatas);
        }
        return ret;
    }

    @Override
    public void taskComplete(String taskResult, String[] taskParam) {
        Log.e(TAG, "taskComplete: "+taskResult );
        removeProgressDlg();
        String result = null;
        result = AndroidTool.respeons(this, taskResult);
        if(result != null) {
            if (taskParam[0].equals("/bindalipay.json")) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Success is judged only by the presence of a "wallet" object. Without one,
                    // the progress dialog is gone but no message is shown and the screen stays
                    // open.
                    JSONObject wallet = json.optJSONObject("wallet");
                    if(wallet != null){
                        SharedData.getInstance().setWalletData(wallet);
                        // taskParam[2] is the account entered, which is stored locally and also
                        // returned to the caller.
                        SharedData.getInstance().set("alipay_name", taskParam[2]);
                        showToast("支付宝绑定成功");
                        Intent intent = new Intent();
                        intent.putExtra("content", taskParam[2]);
                        this.setResult(RESULT_OK, intent);
                        this.finish();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "taskComplete: "+e.toString() );
                    e.printStackTrace();
                }
            }
        }
    }
}
