/*
 * Fetches the list of circles and shows it as a three-column grid; tapping a cell opens that
 * circle's topic list. onCreate registers this activity as the task listener, shows a progress
 * dialog and starts getContent with the key "circles.json". taskWorking receives that key in
 * params[0] and requests the data. taskComplete receives the response with the same params, closes
 * the dialog, passes the data through AndroidTool.respeons and hands the parsed object to
 * setCircle. setCircle appends official circles, then hot circles, to one shared list that the
 * click handler indexes.
 */
package com.elberex.assist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elberex.adapter.BaseRecyclerAdapter;
import com.elberex.adapter.TopicCircleAdapter;
import com.elberex.bean.HotCircleBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.view.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicCircleActivity extends BaseActivity implements TaskListener{
    
    /**
     * Holds every circle in display order; the click handler uses the grid position as an index
     * into it.
     */
    private List<HotCircleBean> list  = new ArrayList<HotCircleBean>();
    private RecyclerView circle_recyclerview;   // 圈子列表
    private TopicCircleAdapter adapter ;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_circle);
        setStatusBarColor(R.color.topbar_bg);
        
        // Must be registered before getContent, so that taskWorking and taskComplete are called on
        // this activity.
        setAsyncListener(this);
        setTopbarLeftBackBtn();
        setTopbarTitle("圈圈", null);
        init();
        showProgressDlg();
        getContent("circles.json");
    }
    
    private void init(){
        circle_recyclerview = (RecyclerView) findViewById(R.id.circle_recyclerview);
    }
    
    @Override
    public String taskWorking(String[] params) {
        String res = null;
        // Only this key sends a request; any other key returns null.
        if (params[0].equals("circles.json")) {// 获取圈子列表
            String url = "https://www.app-host.example/api/v1/" + params[0];
            res = WebTool.getResponseString(url, null);
        }
        return res;
    }
    
    @Override
    public void taskComplete(String data, String[] params) {
        // Closed before any check, so the dialog goes away even when parsing is skipped or fails.
        removeProgressDlg();
        String res = AndroidTool.respeons(this, data);
        // A null result from respeons, or a different key, skips parsing and leaves the grid
        // empty.
        if (res != null && params[0].equals("circles.json")) {
            try {
                JSONObject node = new JSONObject(res);
                setCircle(node);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 设置热门圈子
     */
    public void setCircle(JSONObject node) throws JSONException{
        // 官方圈子
        JSONArray official_circle = node.getJSONArray("official_circle");
        // Official circles are added first, so they take the first grid cells. If
        // "official_circle" or "circles" is missing, getJSONArray throws, and the exception is
        // caught in taskComplete.
        for(int i=0;i<official_circle.length();i++){
            HotCircleBean hcBean = new HotCircleBean();
            hcBean.setId(official_circle.getJSONObject(i).optInt("id"));
            hcBean.setImage_url(official_circle.getJSONObject(i).optString("image_url"));
            hcBean.setName(official_circle.getJSONObject(i).optString("name"));
            hcBean.setClick(false);
            list.add(hcBean);
        }
        // 热门圈子
        JSONArray circles = node.getJSONArray("circles");
        for(int i=0;i<circles.length();i++){
            HotCircleBean hcBean = new HotCircleBean();
            hcBean.setId(circles.getJSONObject(i).optInt("id"));
            hcBean.setImage_url(circles.getJSONObject(i).optString("image_url"));
            hcBean.setName(circles.getJSONObject(i).optString("name"));
            hcBean.setClick(false);
            list.add(hcBean);
        }
        
        // If both arrays are empty, no adapter is attached and the grid stays blank.
        if (list.size() >= 1) {
            // On the first call, the adapter, layout manager, animator and spacing are set up
            // once. Later calls only notify the adapter, which keeps repeated calls from stacking
            // item decorations.
            if(adapter == null){
                adapter = new TopicCircleAdapter();
                circle_recyclerview.setAdapter(adapter);
                adapter.addData(list);
                circle_recyclerview.setLayoutManager(new GridLayoutManager(this,3));
                circle_recyclerview.setItemAnimator(new DefaultItemAnimator());
                circle_recyclerview.addItemDecoration(new SpacesItemDecoration(10));
                adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClick() {
                    
                    @Override
                    public void onItemClick(View v, int position) {
                        // 跳转到话题列表
                        Intent intent = new Intent(TopicCircleActivity.this,TopicListActivity.class);
                        // The position maps straight into list, whose order matches what was added
                        // to the adapter; the circle id is sent as the int extra "id".
                        intent.putExtra("id", list.get(position).getId());
                        startActivity(intent);
                    }
                });
            }else{
                adapter.notifyDataSetChanged();
            }
        }
    }
}
