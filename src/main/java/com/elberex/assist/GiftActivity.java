/*
 * Shows the user's gift counts and a link to the current gift activity. onCreate requests
 * "gifts.json" through getContent; taskWorking fetches it for the user_id stored in SharedData,
 * and taskComplete passes the parsed reply to setData. setData fills the rose and diamond labels,
 * copies the activity fields into the instance fields, and only then wires the lucky button. A
 * click on that button opens WebViewActivity with those fields as extras.
 */
package com.elberex.assist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftActivity extends BaseActivity implements TaskListener{

    private TextView roseCountTv;
    private TextView diamondCountTv;
    private Button luckyBtn;
    /**
     * Activity details copied from the last gifts reply; the lucky button's click listener reads
     * them when it is pressed.
     */
    private String top_bar;
    private String ac_des;
    private String ac_name;
    private String icon_url;
    private String website_url;
    private String activity_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygift);

        setTopbarTitle("我的礼物", null);
        this.setAsyncListener(this);
        this.setStatusBarColor(R.color.topbar_bg);
        this.setTopbarLeftBackBtn();
        init();
        getContent("gifts.json");
    }
    public void init(){
        roseCountTv=(TextView)findViewById(R.id.mygift_rose_count_tv);
        diamondCountTv=(TextView)findViewById(R.id.mygift_diamond_count_tv);
        luckyBtn=(Button)findViewById(R.id.mygift_lucky_btn);
        // The top-bar button opens a fixed strategy page in WebViewActivity and does not depend on
        // any loaded data.
        this.setTopbarRightbtn(0, R.string.strategy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(GiftActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://www.app-host.example/strategy.html");
                intent.putExtra("title", getString(R.string.strategy));
                startActivity(intent);
            }
        });
    }
    /**
     * 异步任务
     *
     */
    @Override
    public String taskWorking(String[] params) {
        String s = null;
        // Only the gifts key is handled; any other key returns null.
        if (params[0].equals("gifts.json")) {
            String user_id=SharedData.getInstance().getString("user_id");
            s = WebTool.getResponseString("https://www.app-host.example/api/v1/users/"+user_id+"/"+params[0], null);
        }return s;
    }

    /**
     * 异步任务之后
     */
    @Override
    public void taskComplete(String data, String[] params) {
        Log.e("078787", "taskComplete: " +data);
        // A null result from AndroidTool.respeons skips parsing, leaving the labels and the button
        // as they were.
        String data1 = AndroidTool.respeons(this, data);
        if (data1!=null){
            if (params[0].equals("gifts.json")) {
                try {
                    JSONObject node=new JSONObject(data1);
                    setData(node);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
    public void setData(JSONObject node) throws JSONException {

        // getJSONObject throws if either object is missing. taskComplete catches the exception, so
        // no label changes and the lucky button gets no listener.
        JSONObject gifts=node.getJSONObject("gifts");
        JSONObject activity=node.getJSONObject("activity");

        // optInt yields 0 for a missing count, so the label then reads "玫瑰 *0".
        int  diamond_num=gifts.optInt("diamond_num");
         int rose_num=gifts.optInt("rose_num");
        roseCountTv.setText("玫瑰 *"+rose_num);
        diamondCountTv.setText("钻石 *"+diamond_num);
        top_bar=activity.optString("top_bar");
        ac_name=activity.optString("name");//活动名称
        ac_des=activity.optString("description");
        icon_url=activity.optString("icon_url");
        website_url=activity.optString("website_url");//活动连接地址
        activity_id=activity.optString("id");
        luckyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(GiftActivity.this, WebViewActivity.class);
                // The suffix begins with &, so website_url is expected to already carry a query
                // part; for example, "draw?id=5" becomes "draw?id=5&type=gift" after the host.
                intent.putExtra("url", "https://www.app-host.example/"+website_url+"&type=gift");
                intent.putExtra("istopbar",top_bar);
                intent.putExtra("ac_des", ac_des);
                intent.putExtra("ac_name", ac_name);
                intent.putExtra("icon_url", icon_url);
                intent.putExtra("title","活动详情");
                intent.putExtra("from","activity");
                intent.putExtra("activity_id",activity_id);
                startActivity(intent);
            }
        });
    }
}
