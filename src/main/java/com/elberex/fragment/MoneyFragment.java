/*
 * Shows a paged list of part-time tasks near the stored latitude and longitude and opens a task's
 * detail screen on tap. Requests are named by a key handed to TaskManager, "tasks.json?" for the
 * first page or "loadmore" for later ones. taskWorking and taskComplete branch on that key in
 * params[0]. The first page goes through setData, which joins top tasks, ordinary tasks and, once
 * no further page is left, done tasks into one list behind a new EarnMoneyAdapter. Load-more stays
 * off until setData has stored total_pages, which the later page handling parses.
 */
package com.elberex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.elberex.adapter.EarnMoneyAdapter;
import com.elberex.assist.MainActivity;
import com.elberex.assist.R;
import com.elberex.assist.TaskDetailActivity;
import com.elberex.bean.MoneyBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.TaskManager;
import com.elberex.utility.TimeFormat;
import com.elberex.utility.WebTool;
import com.elberex.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer, TaskListener, XListView.IXListViewListener {
    private static final String TAG = "UsedFragment";
    private boolean mHasLoadedOnce = false;
    private EarnMoneyAdapter adapter;
    /**
     * taskEntityList is the list the first adapter shows and the one item clicks read from.
     * taskDoneList is held back and appended only when paging is exhausted.
     */
    private List<MoneyBean> moneyBeanList, taskDoneList, taskLoadMoreList, taskTopList, taskEntityList;
    private XListView money_listview;
    private TaskManager taskManager;
    /**
     * Next page number to request; it starts at 2 because the first request always asks for page
     * 1, and setData resets it to 2.
     */
    private int pagerIndex = 2;
    /**
     * Kept as the server's string and parsed with Integer.parseInt at each comparison, so it must
     * be set by setData before any load-more reply is handled.
     */
    private String total_pages;
    private View view;
    MainActivity mainActivity;
    private LinearLayout linearLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the same hierarchy instead of
        // building a new one.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_menoy, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        money_listview = (XListView) view.findViewById(R.id.menoy_listview);
        linearLayout = (LinearLayout) view.findViewById(R.id.tasknone_lin);
        money_listview.setEnabled(true);
        money_listview.setXListViewListener(this);
        mainActivity = (MainActivity) view.getContext();
        moneyBeanList = new ArrayList<>();
        taskDoneList = new ArrayList<>();
        taskLoadMoreList = new ArrayList<>();
        taskTopList = new ArrayList<>();
        money_listview.setXListViewListener(this);
        // Both pull gestures start off; setData is what turns load-more on, which keeps a
        // "loadmore" request from running before total_pages exists.
        money_listview.setPullLoadEnable(false);
        money_listview.setPullRefreshEnable(false);
        taskManager = new TaskManager(this);
        // Queues the first-page request as soon as the views and lists exist; the reply ends up in
        // setData.
        getContent("tasks.json?");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("momey");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("momey");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setUserVisibleHint(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flag is set only when the fragment is visible, not yet marked and moneyBeanList is
        // still null, and the hint is always passed on to the superclass.
        if (isVisible() && isVisibleToUser && !mHasLoadedOnce && moneyBeanList == null) {
            mHasLoadedOnce = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View getScrollableView() {
        return money_listview;
    }


    /**
     * Forwards to the adapter, which exists only after setData has run once, so calling this,
     * setComment or setLoginRefresh before the first list arrives would hit a null adapter.
     */
    public void getTask(int id) {
        adapter.getTask(id);
    }

    public void setComment(int position, String comment) {

        adapter.setComment(position, comment);
    }

    /**
     * Builds the request from the key: 10 tasks per page, the stored coordinates and the part-time
     * filter. Any other key leaves the response null.
     */
    @Override
    public String taskWorking(String[] params) {
        String response = null;
        if (params[0].equals("tasks.json?")) {
            response = WebTool.getResponseString("https://www.service-host.example/api/v1/" + params[0] + "per_page=" + 10 + "&page=" + 1 + "&lat=" + SharedData.getInstance().getString("latitude")
                    + "&lng=" + SharedData.getInstance().getString("longitude") + "&filter=parttime", null);
        } else if (params[0].equals("loadmore")) {
            response = WebTool.getResponseString("https://www.service-host.example/api/v1/tasks.json?" + "per_page=" + 10 + "&page=" + pagerIndex + "&lat=" + SharedData.getInstance().getString("latitude")
                    + "&lng=" + SharedData.getInstance().getString("longitude") + "&filter=parttime", null);
        }

        return response;
    }

    @Override
    public void taskComplete(String data, String[] params) {
        if (params[0].equals("tasks.json?")) {
            // When AndroidTool.respeons gives back null, nothing is parsed and the list keeps its
            // current state.
            String result = AndroidTool.respeons(mainActivity, data);
            if (result != null) {
                try {
                    JSONObject tasklist = new JSONObject(result);
                    setData(tasklist);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (params[0].equals("loadmore")) {
            try {
                // A Handler made here posts to the looper of the calling thread. The footer is
                // told to stop loading before the reply is checked, so it stops even when the
                // reply is null or fails to parse.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        money_listview.stopLoadMore();
                    }
                });
                String result = AndroidTool.respeons(mainActivity, data);
                if (result != null) {
                    JSONObject taskArray = new JSONObject(result);
                    JSONArray taskDatas = taskArray.getJSONArray("tasks");
                    // Holds only the tasks of the page just fetched; taskEntityList, which item
                    // clicks read, is not extended here.
                    taskLoadMoreList = getMoneyBeanList(taskDatas, "going");
                    pagerIndex++;
                    // Both tests together mean pagerIndex is greater than total_pages. With
                    // total_pages "3", fetching page 2 moves pagerIndex to 3, so 3 > 3 fails and
                    // load-more stays on. Fetching page 3 moves it to 4, so the done tasks are
                    // appended to this page and load-more is switched off.
                    if (pagerIndex >= Integer.parseInt(total_pages) && pagerIndex != Integer.parseInt(total_pages)) {
                        taskLoadMoreList.addAll(taskDoneList);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                money_listview.setPullLoadEnable(false);
                            }
                        });
                    } else {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                money_listview.setPullLoadEnable(true);
                            }
                        });
                    }
                    // The adapter receives the new page, with the done tasks added when this was
                    // the last page.
                    adapter.setDatas(taskLoadMoreList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 设置数据
     *
     * @param data
     */
    public void setData(JSONObject data) {
        // Rebuilds the whole first page from the reply. A missing "paging", "task_done", "tasks"
        // or "top_tasks" key throws JSONException, which ends the method before any view is
        // touched.
        Log.e(TAG, "setData: shishi");
        try {
            JSONObject paging = data.getJSONObject("paging");
            JSONArray taskdoneArray = data.getJSONArray("task_done");
            JSONArray taskArray = data.getJSONArray("tasks");
            JSONArray tasktopArray = data.getJSONArray("top_tasks");
            // An empty top_tasks array clears the old list, so a refresh never keeps stale top
            // tasks.
            if (tasktopArray.length() > 0) {
                taskTopList = getMoneyBeanList(tasktopArray, "going");
            } else {
                taskTopList.clear();
            }
            moneyBeanList = getMoneyBeanList(taskArray, "going");
            taskEntityList = new ArrayList<>();
            taskEntityList.clear();
            // Order in the shown list is fixed: top tasks first, then ordinary tasks, then done
            // tasks if they are added below.
            taskEntityList.addAll(taskTopList);
            // Done tasks are parsed now but only shown when no further page exists.
            if (taskdoneArray.length() > 0) {
                taskDoneList = getMoneyBeanList(taskdoneArray, "done");
            } else {
                taskDoneList.clear();
            }
            moneyBeanList = getMoneyBeanList(taskArray, "going");
            taskEntityList.addAll(moneyBeanList);
            total_pages = paging.getString("total_pages");
            // Every first-page load restarts paging at page 2.
            pagerIndex = 2;
            // The condition holds only when total_pages is below 2. With "1", the done tasks are
            // appended at once and load-more is turned off. With "2" or more, load-more is turned
            // on and the done tasks wait for the last page in taskComplete.
            if (pagerIndex >= Integer.parseInt(total_pages) && pagerIndex != Integer.parseInt(total_pages)) {
                taskEntityList.addAll(taskDoneList);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        money_listview.setPullLoadEnable(false);
                    }
                });
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        money_listview.setPullLoadEnable(true);
                    }
                });
            }
            // The empty-state layout shows only when no top, ordinary or appended done task
            // exists.
            if (taskEntityList.size() > 0) {
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
            }
            // A new adapter is created on each call, replacing any earlier one along with whatever
            // later pages it had received.
            adapter = new EarnMoneyAdapter(getContext(),taskEntityList);
            money_listview.setAdapter(adapter);
            money_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getContext(), TaskDetailActivity.class);
                    // The detail screen gets the task id and the row position, the position passed
                    // as a string.
                    intent.putExtra("task_id", taskEntityList.get(position).getTask_id());
                    intent.putExtra("position", "" + position);
                    startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each JSON task into a MoneyBean tagged with the given state. The try sits inside the
     * loop, so an element missing a required key is skipped and the rest are still read; an empty
     * array yields an empty list.
     */
    private List<MoneyBean> getMoneyBeanList(JSONArray jsonArray, String state) {
        MoneyBean entity;
        List<MoneyBean> list = new ArrayList<>();
        List<String> torder_imglist;
        String owner_id, owner_icon_url, torder_desc, torder_limit_time, torder_addr;
        String torder_id, owner_gender, torder_price, torder_type, torder_comment_count, owner_name;
        String owner_school, is_top;
        String is_vip, level;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                owner_icon_url = object.getJSONObject("owner").getString("avatar");
                // Tasks without a comment count get "0".
                if (object.has("task_comment_count")) {
                    torder_comment_count = object.getString("task_comment_count");
                } else {
                    torder_comment_count = "0";
                }
                owner_id = object.getJSONObject("owner").getString("id");
                owner_name = object.getJSONObject("owner").getString("nickname");
                owner_gender = object.getJSONObject("owner").getString("gender");
                owner_school = object.getJSONObject("owner").getString("school");
                is_vip = object.getJSONObject("owner").getString("vip");
                level = object.getJSONObject("owner").getString("level");
                // The literal text "null" or an empty school is replaced by two spaces, so
                // {"school":"null"} shows as blank.
                if (owner_school.equals("null") || owner_school.isEmpty()) {
                    owner_school = "  ";
                }
                String begin_time = object.getString("begin_at");
                String creat_time = object.getString("created_at");
                torder_limit_time = TimeFormat.getTimeLimit(begin_time);
                // When TimeFormat reports the task as expired, the created_at value, read as a
                // long, is formatted instead of the begin time.
                if (torder_limit_time.equals("任务已过期")) {
                    torder_limit_time = AndroidTool.settime2(Long.valueOf(creat_time));
                }
                torder_price = object.getString("price");
                torder_desc = object.getString("name");
                torder_type = object.getString("task_type");
                torder_id = object.getString("id");
                // The address shown is addr directly followed by addr_memo, with no separator.
                torder_addr = object.getString("addr") + object.getString("addr_memo");
                is_top = "false";
                // is_top defaults to "false" and takes the "recommend" value only when that key is
                // present.
                if (object.has("recommend")) {
                    is_top = object.getString("recommend");
                }
                JSONArray urlArray = object.getJSONArray("image_urls");
                torder_imglist = new ArrayList<>();
                if (urlArray.length() > 0) {
                    for (int j = 0; j < urlArray.length(); j++) {
                        torder_imglist.add(urlArray.getString(j));
                    }
                }
                // Only "going" and "done" build a bean; any other state adds a null entry to the
                // list.
                if (state.equals("going")) {
                    entity = new MoneyBean(owner_id, torder_id, torder_imglist, torder_desc, torder_addr, torder_limit_time, owner_icon_url, owner_gender, owner_name, owner_school,
                            torder_comment_count, torder_price, torder_type, "going", is_top, is_vip, level, object.getJSONObject("owner").getString("avatar_pendant"));
                } else if (state.equals("done")) {
                    entity = new MoneyBean(owner_id, torder_id, torder_imglist, torder_desc, torder_addr, torder_limit_time, owner_icon_url, owner_gender, owner_name, owner_school,
                            torder_comment_count, torder_price, torder_type, "done", is_top, is_vip, level, object.getJSONObject("owner").getString("avatar_pendant"));
                } else {
                    entity = null;
                }
                list.add(entity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    public void setLoginRefresh(){
        adapter.setLoginRefresh();
    }

    /**
     * 任务异步调用
     */
    public void getContent(String... args) {
        // taskManager is created in onViewCreated, so calls made before that are dropped.
        if (taskManager != null) {
            taskManager.getContent(args);
        }
    }

    /**
     * Empty because pull-to-refresh is disabled in onViewCreated.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Offline, no request is sent; a network-error toast shows and the footer is stopped after
        // 1500 ms so the loading state does not hang.
        if (AndroidTool.isNetworkAvailable(getContext())) {
            getContent("loadmore");
        } else {
            mainActivity.showToast("网络异常");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    money_listview.stopLoadMore();
                }
            }, 1500);
        }
    }
}
