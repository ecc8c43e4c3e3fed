/*
 * Shows a grid of circles the user can tick and subscribes the user to the ticked ones. onCreate
 * wires the views and requests circles.json. setCircle turns the reply into HotCircleBean items in
 * list and builds the adapter on first use. Taps flip each bean's click flag. The confirm button
 * posts each flagged circle id with the user id to circles/subscribe.json. taskComplete routes by
 * the first url element and closes the screen when subscribing returns code 0.
 */
package com.elberex.assist;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elberex.adapter.BaseRecyclerAdapter;
import com.elberex.adapter.TopicCircleAdapter;
import com.elberex.bean.HotCircleBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.view.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCircleActivity extends BaseActivity implements TaskListener {

    /**
     * Shared by the adapter, the tap handler and the subscribe request, with each bean's isClick
     * flag marking it selected. setCircle only appends to it.
     */
    private List<HotCircleBean> list = new ArrayList<>();
    private RecyclerView circle_recyclerview;
    private TopicCircleAdapter adapter;
    private View foot_view;
    private TextView circle_title_tv;
    private Button circle_confirm_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_circle);
        setStatusBarColor(R.color.topbar_bg);
        setAsyncListener(this);
        setTopbarLeftBackBtn();
        init();
        getContent("circles.json");
    }

    private void init() {
        circle_title_tv = (TextView) findViewById(R.id.circle_title_tv);
        circle_recyclerview = (RecyclerView) findViewById(R.id.circle_recyclerview);
        circle_confirm_btn = (Button) findViewById(R.id.circle_confirm_btn);
        circle_title_tv.setVisibility(View.VISIBLE);
        circle_confirm_btn.setVisibility(View.VISIBLE);
        // No selection is required; with nothing ticked, the request carries only user_id.
        circle_confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDlg();
                getContent("circles/subscribe.json");
            }
        });

    }

    @Override
    public String taskWorking(String[] url) {
        String string = null;
        if (url[0].equals("circles.json")) {
            String str = "https://www.api-host.example/api/v1/" + url[0];
            string = WebTool.getResponseString(str, null);
        } else if (url[0].equals("circles/subscribe.json")) {
            FormBody.Builder body = new FormBody.Builder();
            String userId = SharedData.getInstance().getString("user_id");
            body.add("user_id", userId);
            // Each ticked circle adds one circle_id[] field in list order; for example, ticked ids
            // 3 and 9 give two circle_id[] entries, 3 then 9.
            for (int i=0; i < list.size(); i++) {
                if (list.get(i).isClick()) {
                    Log.e("888", "taskWorking: "+list.get(i).getId());
                    body.add("circle_id[]", list.get(i).getId() + "");
                }
            }
            string  =  WebTool.postTask("https://www.api-host.example/api/v1/"+url[0],body.build());
        }
        return string;
    }

    @Override
    public void taskComplete(String result, String[] url) {
        Log.e("6666666666", "taskComplete: " + result );
        // Runs for every reply, so the dialog from the confirm click closes whatever the outcome.
        removeProgressDlg();
        // Code 0 shows the message and closes the screen. Other codes show the message and keep
        // the grid for another try. A body that is not JSON is only logged.
        if (url[0].equals("circles/subscribe.json")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code  = jsonObject.optInt("code");
                if (code ==0){
                    showToast(jsonObject.optString("msg"));
                    finish();
                }else{
                    showToast(jsonObject.optString("msg"));

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Every reply goes through AndroidTool.respeons, but only a non-null result for
        // circles.json is parsed.
        String newString = AndroidTool.respeons(this, result);
        if (newString != null) {
            if (url[0].equals("circles.json")) {
                try {
                    JSONObject jsonObject = new JSONObject(newString);
                    setCircle(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    public void setCircle(JSONObject jsonObject) throws JSONException {
        // getJSONArray throws when circles is missing, and taskComplete catches that. optInt and
        // optString give 0 and an empty string for missing fields.
        JSONArray jsonArray = jsonObject.getJSONArray("circles");
        for (int j = 0; j < jsonArray.length(); j++) {
            HotCircleBean hcBean = new HotCircleBean();
            hcBean.setId(jsonArray.getJSONObject(j).optInt("id"));
            hcBean.setImage_url(jsonArray.getJSONObject(j).optString("image_url"));
            hcBean.setName(jsonArray.getJSONObject(j).optString("name"));
            list.add(hcBean);
        }
        // An empty reply with no circles leaves the grid untouched.
        if (list.size() >= 1) {
            // The adapter, the three-column grid and the 10-unit spacing decoration are set up
            // only once. Later calls only notify the adapter, so the decorations don't stack.
            if (adapter == null) {
                adapter = new TopicCircleAdapter();
                circle_recyclerview.setAdapter(adapter);
                adapter.addData(list);
                circle_recyclerview.setLayoutManager(new GridLayoutManager(this, 3));
                circle_recyclerview.setItemAnimator(new DefaultItemAnimator());
                circle_recyclerview.addItemDecoration(new SpacesItemDecoration(10));
                adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClick() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Log.e("gggg", "onItemClick: "+ position);
                        // A tap flips the bean's selected flag, then notifies the adapter of the
                        // change.
                        if (list.get(position).isClick()) {
                            list.get(position).setClick(false);
                        } else {
                            list.get(position).setClick(true);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                adapter.notifyDataSetChanged();

            }
        }
    }
}
