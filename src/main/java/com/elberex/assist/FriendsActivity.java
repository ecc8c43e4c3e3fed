/*
 * Shows the signed-in user's friend list in a pull-to-refresh RecyclerView and lets the user
 * unfollow a friend with a long press. onCreate and onRefresh request "friends.json" through
 * getContent. taskWorking makes the HTTP call chosen by the key in params[0], using the user_id
 * kept in SharedData, and taskComplete parses the reply and routes it by the same key. The list
 * field holds the parsed FriendsBean items, and the adapter fill, the click handlers and the
 * unfollow removal all use it. When the list is empty a PlaceholderAdapter with a hint text is
 * swapped in, and the friends adapter is put back on the next non-empty load.
 */
package com.elberex.assist;

import mivitro.activity.ChatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.elberex.adapter.BaseRecyclerAdapter;
import com.elberex.adapter.FridendsAdapter;
import com.elberex.adapter.PlaceholderAdapter;
import com.elberex.bean.FriendsBean;
import com.elberex.bean.PlaceHolderBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipetoloadlayout.OnRefreshListener;
import swipetoloadlayout.SwipeToLoadLayout;

public class FriendsActivity extends BaseActivity implements TaskListener,OnRefreshListener{

    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Backing data for the friends adapter; item positions from the click callbacks index into it,
     * so it must stay in the same order as what the adapter displays.
     */
    private List<FriendsBean> list=new ArrayList<>();
    /**
     * Created lazily on the first non-empty load in setFriendsData and reused afterwards; it stays
     * null while only the placeholder has been shown.
     */
    private  FridendsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        setTopbarTitle(R.string.friends_list, null);
        this.setStatusBarColor(R.color.topbar_bg);
        this.setAsyncListener(this);
        this.setTopbarLeftBackBtn();
        initView();
        // Initial load; the reply is handled in taskComplete, where params[0] equals this key.
        getContent("friends.json");
    }
    public void initView(){
        recyclerView= (RecyclerView) findViewById(R.id.swipe_target);
        swipeToLoadLayout= (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        // Only pull-down refresh is used, because the whole list comes back in one request and
        // there is no paging.
        swipeToLoadLayout.setLoadMoreEnabled(false);
    }
    @Override
    public String taskWorking(String[] params) {
        String s=null;
        String user_id=SharedData.getInstance().getString("user_id");
        // The request key must match character for character, including any trailing space, in the
        // getContent call, here and in taskComplete; any other key leaves s null.
        if (params[0].equals("friends.json")){
            s=WebTool.getResponseString("https://www.app-host.example/api/v1/users/"+user_id+"/"+params[0], null);
        }else if (params[0].equals("follows/unfollow.json ")){
            // params[1] is the friend id passed by the long-click confirm handler, and it becomes
            // following_id in the DELETE query.
            s=WebTool.delete("https://www.app-host.example/api/v1/"+params[0] +"?follower_id="+user_id+"&following_id="+params[1]);
        }
        return s;

    }

    @Override
    public void taskComplete(String data, String[] params) {
          Log.e("gggg", "taskComplete: " +data);
        // Stops the refresh spinner on every completion, whichever request finished, so a failed
        // or unrelated reply never leaves it spinning.
        swipeToLoadLayout.setRefreshing(false);
        // A null result from AndroidTool.respeons skips all of the handling below.
        String data1 = AndroidTool.respeons(this, data);
        if (data1!=null) {
            if (params[0].equals("friends.json")){
                try {
                    JSONObject node=new JSONObject(data1);
                    JSONArray array=node.getJSONArray("friends");
                    setFriendsData(array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (params[0].equals("follows/unfollow.json ")){
                 showToast("取消好友关注成功");
                // params[2] is the adapter position as a string. Parsing gives an int, so
                // List.remove(int) removes by index: "2" removes the third friend rather than
                // looking for an equal object.
                list.remove(Integer.parseInt(params[2]));
                if (adapter!=null && list.size()>0){
                    adapter.clearData();
                    adapter.addData(list);
                }
                // Removing the last friend swaps in the same placeholder that setFriendsData uses
                // for an empty reply.
                if (list.size()<1){
                    PlaceholderAdapter pAdapter=new PlaceholderAdapter();
                    PlaceHolderBean pBean=new PlaceHolderBean();
                    pBean.setCluesText("还没有好友哦");
                    List<PlaceHolderBean> pList=new ArrayList<>();
                    pList.add(pBean);
                    recyclerView.setAdapter(pAdapter);
                    pAdapter.addData(pList);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                }
            }

        }
    }
    public void setFriendsData(JSONArray array) throws JSONException {
        // Cleared rather than appended to, so a refresh replaces the previous result instead of
        // duplicating it.
        list.clear();
        for (int i=0; i<array.length();i++){
            FriendsBean fBean=new FriendsBean();
            JSONObject node=array.getJSONObject(i);
            // The opt getters give defaults for missing keys (empty string, 0, false), so a
            // partial friend entry still yields a bean.
            fBean.setAvatar_pendant(node.optString("avatar_pendant"));
            fBean.setAvatar(node.optString("avatar"));
            fBean.setId(node.optInt("id"));
            fBean.setNickname(node.optString("nickname"));
            fBean.setName(node.optString("name"));
            fBean.setVip(node.optBoolean("vip"));
            list.add(fBean);
        }
        if (list.size()<1){
            PlaceholderAdapter pAdapter=new PlaceholderAdapter();
            PlaceHolderBean pBean=new PlaceHolderBean();
            pBean.setCluesText("还没有好友哦");
            List<PlaceHolderBean> pList=new ArrayList<>();
            pList.add(pBean);
            recyclerView.setAdapter(pAdapter);
            pAdapter.addData(pList);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }else {
            if (adapter==null){
                adapter=new FridendsAdapter();
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                adapter.addData(list);
                // The listeners are attached only once, when the adapter is created; they read
                // list at click time, so they still see later reloads.
                adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClick() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent=new Intent(FriendsActivity.this, ChatActivity.class);
                        intent.putExtra("user_id",list.get(position).getName());
                        startActivity(intent);
                    }
                });
                adapter.setonLongItemClickListener(new BaseRecyclerAdapter.OnLongItemClick() {
                    @Override
                    public void onLongItemClick(View view, final int position) {
                        showAlertDlg("确定删除好友吗？", R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeAlertDlg();
                                // Passes the friend id and the clicked position as strings; once
                                // the server confirms, taskComplete uses the position to remove
                                // the entry.
                                getContent("follows/unfollow.json ", list.get(position).getId()+"",position+"");
                            }
                        }, R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeAlertDlg();
                            }
                        }, true);
                    }
                });
            }else {
                // the placeholder may have replaced the friends adapter earlier
                if (recyclerView.getAdapter()!=adapter){
                    recyclerView.setAdapter(adapter);
                }
                adapter.clearData();
                adapter.addData(list);
            }
        }
    }

    @Override
    public void onRefresh() {
        // When offline, the spinner is stopped here because no request is made and taskComplete
        // will not run.
        if (!AndroidTool.isNetworkAvailable(this)) {
            swipeToLoadLayout.setRefreshing(false);
            showToast("网络异常");
        }else {
            getContent("friends.json");
        }
    }
}
