/*
 * Shows the user's notifications in three tabs (remind, system, comment), ten per page from the
 * notifications API, in a list whose rows open a swipe menu. Tab clicks and pull-to-refresh reload
 * page 1 and replace the list. Load-more appends the next page, and the swipe menu's delete
 * removes an item on the server and then locally. The string keys passed to getContent and
 * updateCacheRefresh match the branches of taskWorking and taskComplete: taskComplete sends
 * first-page replies to isNotica and load-more replies to downNotica. The fields type, page,
 * total_pages and notica_list are shared by all these paths, so type must be set before a fetch.
 */
package com.elberex.assist;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberex.adapter.NotMessageAdapter;
import com.elberex.adapter.NoticaAdapter;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.value.MessageBean;
import com.elberex.value.NoticaValue;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipetoloadlayout.OnLoadMoreListener;
import swipetoloadlayout.OnRefreshListener;
import swipetoloadlayout.SwipeToLoadLayout;

/**
 * Implements TaskListener for the string-keyed requests started here, and receives the swipe
 * layout's refresh and load-more callbacks.
 */
public class NoticaActivity extends BaseActivity implements TaskListener, View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    private final String TAG = "NoticaActivity";
    private SwipeToLoadLayout swipeToLoadLayout;//刷新
    private LinearLayout notica_remind_linear, notica_system_linear, notica_comment_linear;
    private TextView notica_remind_text, notica_system_text, notica_comment_text;
    private SwipeMenuListView notica_listview;
    /**
     * Rows for the current tab; isNotica replaces its contents, downNotica appends to it, and item
     * and menu clicks index into it by list position, so it must stay in step with what the list
     * view shows.
     */
    private List<NoticaValue> notica_list;
    private List<MessageBean> notlist;
    /**
     * Rebuilt by isNotica on every non-empty first-page load; downNotica reuses it and only
     * creates one when none exists yet.
     */
    private NoticaAdapter adapter;
    private NotMessageAdapter notAdapter;
    /**
     * Holds the server's paging.current_page from the last parsed reply and stays 1 until then;
     * total_pages comes from the same reply, and onLoadMore stops when the two are equal.
     */
    private int page = 1;
    private int total_pages = 0;

    public static final int REMIND = 0;//提醒
    public static final int SYSTEM = 1;//系统
    public static final int COMMENT = 2;//评论
    /**
     * Selected tab, one of REMIND, SYSTEM or COMMENT; it picks the endpoint for load-more and
     * refresh and the type name sent with a delete.
     */
    private int type = 0;//默认加载提醒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notica);
        setStatusBarColor(R.color.topbar_bg);
        setTopbarTitle(R.string.notica,null);
        setTopbarLeftBackBtn();
        setAsyncListener(this);
        init();
        // Remind is the default tab, matching type's initial value and the remind indicator made
        // visible in init.
        getContent("notifications/remind.json");//默认加载提醒
    }

    private void init() {
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        notica_remind_linear = findViewById(R.id.notica_remind_linear);
        notica_system_linear = findViewById(R.id.notica_system_linear);
        notica_comment_linear = findViewById(R.id.notica_comment_linear);
        notica_remind_text = findViewById(R.id.notica_remind_text);
        notica_system_text = findViewById(R.id.notica_system_text);
        notica_comment_text = findViewById(R.id.notica_comment_text);
        notica_listview = findViewById(R.id.swipe_target);
        // Only the remind indicator starts visible, in line with the default tab.
        notica_remind_text.setVisibility(View.VISIBLE);
        notica_remind_linear.setOnClickListener(this);
        notica_system_linear.setOnClickListener(this);
        notica_comment_linear.setOnClickListener(this);
        notica_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores clicks on rows with no backing entry, such as the single placeholder row
                // shown when the tab is empty.
                if (position >= notica_list.size()) return;
                // A row needs both a non-empty target type and a non-empty target id to navigate;
                // isNotica sets these only when the JSON item has both keys.
                if (notica_list.get(position).getTarget_type() != null && notica_list.get(position).getTarget_type().length() > 0 && notica_list.get(position).getTarget_id() != null && notica_list.get(position).getTarget_id().length() > 0) {
                    if (notica_list.get(position).getTarget_type().equals("task")) {
                        Intent intent = new Intent(NoticaActivity.this, TaskDetailActivity.class);
                        intent.putExtra("task_id", notica_list.get(position).getTarget_id());
                        startActivity(intent);
                    } else if (notica_list.get(position).getTarget_type().equals("topic")) {
                        Intent intent = new Intent(NoticaActivity.this, TopicdetailsActivity.class);
                        // Topic screens take a numeric id, so a target_id that is not an integer
                        // makes parseInt throw NumberFormatException here.
                        intent.putExtra("id", Integer.parseInt(notica_list.get(position).getTarget_id()));
                        startActivity(intent);
                    }
                }
            }
        });
        notica_listview.setMenuCreator(creator);

        notica_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Same guard as for item clicks, so a swipe on the placeholder row sends nothing.
                if (position >= notica_list.size()) return false;
                switch (index) {
                    // Index 0 is the delete item, the only item creator adds to the menu.
                    case 0:
                        // delete
                        if (type == REMIND) {
                            // Sends the notification id, the tab's type name and the row position
                            // as a string; taskComplete parses that position back to remove the
                            // row once the server's reply is accepted.
                            getContent("delete", notica_list.get(position).getId(), "remind", position + "");
                        } else if (type == SYSTEM) {
                            getContent("delete", notica_list.get(position).getId(), "system", position + "");
                        } else if (type == COMMENT) {
                            getContent("delete", notica_list.get(position).getId(), "comment", position + "");
                        }
                        break;
                    case 1:
                        Log.e("ddd", "onMenuItemClick: delete" + position + index);
                        break;
                }
                return false;
            }
        });
        notica_listview.setSwipeDirection(-1);
        notica_listview.setSwipeDirection(1);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidTool.isAddTime("sys");
        // The page name and timing are reported to the analytics SDK; onPause closes the same page
        // name.
        MobclickAgent.onPageStart("sys"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("sys");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Hides all three tab indicators before the chosen one is shown again, so exactly one
        // stays visible.
        setbacktext();
        switch (v.getId()) {
            case R.id.notica_remind_linear:
                notica_remind_text.setVisibility(View.VISIBLE);
                // type is set before the fetch so later refresh, load-more and delete calls use
                // the new tab.
                type = REMIND;
                getContent("notifications/remind.json");//提醒
                break;
            case R.id.notica_comment_linear:
                notica_comment_text.setVisibility(View.VISIBLE);
                type = COMMENT;
                getContent("notifications/comment.json");//评论
                break;
            case R.id.notica_system_linear:
                notica_system_text.setVisibility(View.VISIBLE);
                type = SYSTEM;
                getContent("notifications/system.json");//系统
                break;
        }
    }

    public void setbacktext() {
        notica_remind_text.setVisibility(View.GONE);
        notica_system_text.setVisibility(View.GONE);
        notica_comment_text.setVisibility(View.GONE);
    }

    @Override
    public String taskWorking(String[] params) {
        // Stays null for an unknown key, and for "down" when type matches none of the three tabs.
        String result = null;
        // user_id is added to every list request; the delete request does not use it.
        String user_id = SharedData.getInstance().getString("user_id");
        // The first-page branches always request page 1. The "down" branch requests page + 1
        // without changing page. The parse step then overwrites page with the server's
        // current_page.
        if (params[0].equals("notifications/remind.json")) {//提醒
            result = WebTool.getResponseString("https://api.app-server.example/api/v1/notifications/remind.json?page=1&per_page=10&user_id=" + user_id, null);
        } else if (params[0].equals("notifications/system.json")) {//系统
            result = WebTool.getResponseString("https://api.app-server.example/api/v1/notifications/system.json?page=1&per_page=10&platform=android&user_id=" + user_id, null);
        } else if (params[0].equals("notifications/comment.json")) {//评论
            result = WebTool.getResponseString("https://api.app-server.example/api/v1/notifications/comment.json?page=1&per_page=10&user_id=" + user_id, null);
        } else if (params[0].equals("delete")) {//删除消息
            // params[1] is the notification id, used both in the path and as the id query value;
            // params[2] is the tab name remind, system or comment.
            result = WebTool.delete("https://api.app-server.example/api/v1/notifications/" + params[1] + ".json?id=" + params[1] + "&type=" + params[2]);
        } else if (params[0].equals("down")) {//加载
            // Example: if the last reply reported current_page 2, this asks for page 3.
            int nextPage = page + 1;
            if (type == REMIND) {
                result = WebTool.getResponseString("https://api.app-server.example/api/v1/notifications/remind.json?page=" + nextPage + "&per_page=10&user_id=" + user_id, null);
            } else if (type == SYSTEM) {
                result = WebTool.getResponseString("https://api.app-server.example/api/v1/notifications/system.json?page=" + nextPage + "&per_page=10&platform=android&user_id=" + user_id, null);
            } else if (type == COMMENT) {
                result = WebTool.getResponseString("https://api.app-server.example/api/v1/notifications/comment.json?page=" + nextPage + "&per_page=10&user_id=" + user_id, null);
            }
        }
        return result;
    }

    @Override
    public void taskComplete(String response, String[] params) {
        Log.e(TAG, "taskComplete: " + response);
        // Both spinners are stopped whatever the request was, so a failed or empty reply never
        // leaves them running.
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);

        // A non-null result from respeons is taken as the usable payload; when it is null nothing
        // below runs.
        String data = AndroidTool.respeons(this, response);
        if (params[0].equals("delete") && data != null) {
            // params[3] is the position captured when the delete item was tapped; the row is
            // removed only after the reply is accepted.
            notica_list.remove(Integer.parseInt(params[3]));
            adapter.notifyDataSetChanged();//刷新数据
        }
        // A delete response also passes through here, but it matches none of the branches below,
        // so only the block above acts on it.
        if (data != null) {
            if (params[0].equals("notifications/remind.json")) {//提醒
                if (!isNotica(data, REMIND)) {
                    showToast("网络异常");
                }
            } else if (params[0].equals("notifications/system.json")) {//系统
                if (!isNotica(data, SYSTEM)) {
                    showToast("网络异常");
                }
            } else if (params[0].equals("notifications/comment.json")) {//评论
                if (!isNotica(data, COMMENT)) {
                    showToast("网络异常");
                }
            } else if (params[0].equals("down")) {//加载
                // All three tabs share downNotica, which stores the tab constant on each appended
                // row.
                if (type == REMIND) {
                    downNotica(data, type);
                } else if (type == SYSTEM) {
                    downNotica(data, type);
                } else if (type == COMMENT) {
                    downNotica(data, type);
                }
            }
        }
    }

    /**
     * Parses a first-page reply and replaces the list with it, storing issystem (the tab constant)
     * on each row; returns false only on malformed JSON, which makes the caller show an error
     * toast.
     */
    public boolean isNotica(String data, int issystem) {
        // The list is cleared before parsing, so even a reply that fails to parse leaves the tab
        // empty.
        if (notica_list == null) {
            notica_list = new ArrayList<NoticaValue>();
        } else {
            notica_list.clear();
        }
        try {
            JSONObject typeJson = new JSONObject(data);
            // optInt gives 0 when a paging key is absent, but a missing paging object makes
            // getJSONObject throw and ends in the catch.
            page = typeJson.getJSONObject("paging").optInt("current_page");
            total_pages = typeJson.getJSONObject("paging").optInt("total_pages");
            JSONArray array = typeJson.getJSONArray("notifications");
            for (int i = 0; i < array.length(); i++) {
                NoticaValue notica = new NoticaValue();
                String title = array.getJSONObject(i).optString("title");
                String content = array.getJSONObject(i).optString("push_text");
                String image_url = array.getJSONObject(i).optString("image_url");
                Long created_at = array.getJSONObject(i).optLong("created_at");
                // Target fields stay null unless both keys exist, and onItemClick checks for that
                // before navigating.
                if (array.getJSONObject(i).has("target_id") && array.getJSONObject(i).has("target_type")) {
                    notica.setTarget_id(array.getJSONObject(i).optString("target_id"));
                    notica.setTarget_type(array.getJSONObject(i).optString("target_type"));
                }
                notica.setId(array.getJSONObject(i).optString("id"));
                notica.setIssystem(issystem);
                notica.setTitle(title);
                notica.setContent(content);
                notica.setImage_url(image_url);
                // created_at is seconds since the epoch; settime makes the relative label at parse
                // time, so labels do not advance while the screen stays open.
                notica.setCreated_at(settime(created_at));
                notica_list.add(notica);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Redraws the existing adapter over the now-empty list so stale rows are not left
            // showing.
            if (adapter != null) adapter.notifyDataSetChanged();
            return false;
        }
        // An empty tab gets a one-row placeholder adapter and load-more is turned off.
        if (notica_list.size() == 0) {
            swipeToLoadLayout.setLoadMoreEnabled(false);
            notlist = new ArrayList<MessageBean>();
            MessageBean bean = new MessageBean();
            notlist.add(bean);
            notAdapter = new NotMessageAdapter(notlist, LayoutInflater.from(this),"message",0);
            notica_listview.setAdapter(notAdapter);
        } else {
            // Requests ask for ten per page, so fewer than ten rows means the last page and
            // load-more is turned off; exactly ten keeps it on, and onLoadMore then relies on page
            // and total_pages.
            if (notica_list.size() < 10) {
                swipeToLoadLayout.setLoadMoreEnabled(false);
            } else {
                swipeToLoadLayout.setLoadMoreEnabled(true);
            }
            adapter = new NoticaAdapter(this, notica_list);
            notica_listview.setAdapter(adapter);
        }
        return true;
    }

    /**
     * Parses a later page and appends its rows without clearing, then refreshes the list. On
     * malformed JSON it returns false and the view is not refreshed, though rows parsed before the
     * error stay in notica_list.
     */
    public boolean downNotica(String data, int issystem) {
        try {
            JSONObject typeJson = new JSONObject(data);
            // page moves to the server's current_page, to which the "down" branch of taskWorking
            // adds one on the next load.
            page = typeJson.getJSONObject("paging").optInt("current_page");
            total_pages = typeJson.getJSONObject("paging").optInt("total_pages");
            JSONArray array = typeJson.getJSONArray("notifications");
            for (int i = 0; i < array.length(); i++) {
                NoticaValue notica = new NoticaValue();
                String title = array.getJSONObject(i).optString("title");
                String content = array.getJSONObject(i).optString("push_text");
                String image_url = array.getJSONObject(i).optString("image_url");
                Long created_at = array.getJSONObject(i).optLong("created_at");
                if (array.getJSONObject(i).has("target_id") && array.getJSONObject(i).has("target_type")) {
                    notica.setTarget_id(array.getJSONObject(i).optString("target_id"));
                    notica.setTarget_type(array.getJSONObject(i).optString("target_type"));
                }
                notica.setId(array.getJSONObject(i).optString("id"));
                notica.setIssystem(issystem);
                notica.setTitle(title);
                notica.setContent(content);
                notica.setImage_url(image_url);
                notica.setCreated_at(settime(created_at));
                notica_list.add(notica);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        if (adapter == null) {
            adapter = new NoticaAdapter(this, notica_list);
            notica_listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Turns a seconds timestamp into an age label using integer division at each unit. Example: an
     * age of 100000 s is at least 86400, so it becomes 100000 / 3600 / 24 = 27 / 24 = 1 day; 90 s
     * gives 90 / 60 = 1 minute.
     */
    public String settime(long time) {
        long time2 = System.currentTimeMillis() - time * 1000;
        // A timestamp in the future gives a negative s, which falls into the seconds branch.
        int s = (int) (time2 / 1000);
        String returntime = null;
        if (s < 60) {
            returntime = s + "秒前";
        } else if (s < 60 * 60) {
            returntime = s / 60 + "分前";
        } else if (s < 60 * 60 * 24) {
            returntime = s / 3600 + "小时前";
        } else {
            returntime = s / 3600 / 24 + "天前";
        }
        return returntime;
    }

    /**
     * Each row's swipe menu gets one item, red, 90 dp wide, with a delete icon; onMenuItemClick
     * sees it as index 0.
     */
    SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
                    63, 37)));
            // set item width
            deleteItem.setWidth(dp2px(90));
            // set a icon

            deleteItem.setIcon(R.mipmap.topbar_delete);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * Converts density-independent pixels to pixels for the current screen, dropping the fraction;
     * at density 2.0, 90 dp gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onLoadMore() {//开始加载
        if (!AndroidTool.isNetworkAvailable(this)) {//判断网络状态
            swipeToLoadLayout.setLoadingMore(false);
            showToast("网络异常");
        } else {
            // Equality is the only stop test; both values come from the last parsed reply.
            if (page == total_pages) {//当前页数等于总页数
                showToast("数据已加载完成");
                swipeToLoadLayout.setLoadingMore(false);
            } else {
                // An empty tab has nothing to append to, so no request is sent.
                if (notica_list.size() == 0) {
                    showToast("当前没有数据");
                    swipeToLoadLayout.setLoadingMore(false);
                } else {
                    // "down" makes taskWorking fetch page + 1 for the current type.
                    updateCacheRefresh("down");
                }
            }
        }
    }

    @Override
    public void onRefresh() {//下拉刷新
        // Without a network the spinner is stopped, with no request and no toast.
        if (!AndroidTool.isNetworkAvailable(this)) {//判断网络状态
            swipeToLoadLayout.setRefreshing(false);
        } else {
            // Refresh reuses the first-page keys, so it reloads page 1 of the current tab and
            // replaces the list.
            if (type == REMIND) {//提醒
                updateCacheRefresh("notifications/remind.json");
            } else if (type == SYSTEM) {//系统
                updateCacheRefresh("notifications/system.json");
            } else if (type == COMMENT) {//评论
                updateCacheRefresh("notifications/comment.json");
            }
        }
    }

}
