/*
 * Shows a paged list of secondhand listings near the user's stored latitude and longitude, and
 * opens a detail screen when a row is tapped. onViewCreated creates a TaskManager with this
 * fragment as its listener and asks for the first page under the key "tasks.json?". taskWorking
 * turns that key, or "loadmore", into a request URL and returns the raw response, which
 * taskComplete then parses. setData builds the first screen from pinned, regular and finished
 * tasks, saves total_pages and sets pagerIndex to 2. Further pages arrive through onLoadMore and
 * move pagerIndex on from the server's current_page.
 */
package com.elberex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.elberex.adapter.UsedAdapter;
import com.elberex.assist.MainActivity;
import com.elberex.assist.R;
import com.elberex.assist.TaskDetailActivity;
import com.elberex.bean.UsedBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.TaskManager;
import com.elberex.utility.WebTool;
import com.elberex.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class   UsedFragment extends BaseFragment
        implements ScrollableHelper.ScrollableContainer, TaskListener ,XListView.IXListViewListener {

    private static final String TAG = "UsedFragment";
    MainActivity mainActivity;
    private UsedAdapter adapter;
    private XListView used_listview;
    private View view;
    private TaskManager taskManager;
    private LinearLayout linearLayout;
    /**
     * usedBeanList holds the regular tasks of the first page, taskTopList the pinned ones and
     * taskDoneList the finished ones. taskEntityList is their combination, which the adapter and
     * the click handler index into. taskLoadMoreList holds the most recently loaded further page.
     */
    private List<UsedBean> usedBeanList , taskEntityList,taskLoadMoreList , taskDoneList , taskTopList;
    private boolean mHasLoadedOnce = false;
    /**
     * pagerIndex is the next page to request: it is reset to 2 after the first page and set to
     * current_page + 1 after each further page, while page keeps the last current_page.
     */
    private int pagerIndex = 2,page;
    /**
     * Total page count as sent in paging.total_pages; it is set only by setData and parsed with
     * Integer.parseInt each time a page arrives.
     */
    private String total_pages;


    public UsedFragment() {

    }

    @SuppressWarnings("deprecation")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates only once and returns the same view on later calls, so the existing hierarchy
        // is reused when onCreateView runs again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_used, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        used_listview = view.findViewById(R.id.used_listview);
        linearLayout = view.findViewById(R.id.tasknone_lin);
        used_listview.setEnabled(true);
        used_listview.setXListViewListener(this);
        // Both pull gestures start off; a page result turns pull-to-load on while more pages
        // remain, and onRefresh does nothing.
        used_listview.setPullLoadEnable(false);
        used_listview.setPullRefreshEnable(false);
        // The cast requires the hosting activity to be MainActivity; it is used for response
        // handling and toasts.
        mainActivity = (MainActivity) view.getContext();
        usedBeanList = new ArrayList<>();
        taskManager = new TaskManager(this);
        // Requests the first page; taskDoneList and taskTopList are created below, and setData
        // calls clear() on them when the response has no entries.
        getContent("tasks.json?");
        taskLoadMoreList = new ArrayList<>();
        taskDoneList = new ArrayList<>();
        taskTopList = new ArrayList<>();

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("used");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("used");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Forces the visible hint to true before the superclass handles activity creation.
        setUserVisibleHint(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flag changes only when the fragment is visible, is becoming visible, is not yet
        // marked loaded and usedBeanList is still null.
        if (isVisible() && isVisibleToUser && !mHasLoadedOnce) {
            if (usedBeanList == null) {
                mHasLoadedOnce = true;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View getScrollableView() {
        return used_listview;
    }

    @Override
    public String taskWorking(String[] params) {

        String rs = null;
        // Each request asks for 10 items filtered to secondhand and carries the stored
        // coordinates; the first-page key also serves as the URL path. Any other key returns null.
        if (params[0].equals("tasks.json?")) {
            rs = WebTool.getResponseString("https://www.market.example/api/v1/" + params[0] + "per_page=10&page=1&lat="
                    + SharedData.getInstance().getString("latitude") + "&lng="
                    + SharedData.getInstance().getString("longitude") + "&filter=secondhand", null);
        } else if (params[0].equals("loadmore")) {

            // Requests page pagerIndex, for example 2 right after the first page, or 4 after a
            // response with current_page 3.
            rs = WebTool.getResponseString("https://www.market.example/api/v1/tasks.json?per_page=10&page=" + pagerIndex
                    + "&lat=" + SharedData.getInstance().getString("latitude") + "&lng="
                    + SharedData.getInstance().getString("longitude") + "&filter=secondhand", null);
        }


        return rs;

    }

    @Override
    public void taskComplete(String result, String[] params) {

        if (params[0].equals("tasks.json?")) {

            // Nothing is parsed when AndroidTool.respeons returns null for the raw result.
            String rs = AndroidTool.respeons(mainActivity, result);
            if (rs != null) {
                JSONObject alist = null;
                try {
                    alist = new JSONObject(rs);
                    setData(alist);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if (params[0].equals("loadmore")) {
            JSONObject alist;
            JSONArray courseList = null;
            try {
                // Stops the footer's loading state whatever the outcome, posted through a Handler
                // on the current thread's looper.
                new Handler().post(new Runnable() {
                    public void run() {
                        used_listview.stopLoadMore();
                    }
                });
                String rs = AndroidTool.respeons(mainActivity, result);
                if (rs != null) {
                    alist = new JSONObject(rs);
                    courseList = alist.
                            getJSONArray("tasks");
                    // The next page is taken from the response's current_page, not from the index
                    // that was requested.
                    page = alist.getJSONObject("paging").optInt("current_page");
                    taskLoadMoreList = getUsedBeanList(courseList,"going");
                    pagerIndex = page ;
                    pagerIndex++;
                    int x01 = pagerIndex;
                    int y01 = Integer.parseInt(total_pages);
                    // True only when pagerIndex exceeds total_pages. With total_pages 3 and
                    // current_page 3, pagerIndex becomes 4, so pulling is disabled and the
                    // finished tasks follow the last page's items. With current_page 2 it becomes
                    // 3 and pulling stays on.
                    if (x01 >= y01 && x01 != y01) {

                        taskLoadMoreList.addAll(taskDoneList);
                        new Handler().post(new Runnable() {
                            public void run() {
                                used_listview.setPullLoadEnable(false);
                            }
                        });
                    } else {
                        new Handler().post(new Runnable() {
                            public void run() {
                                used_listview.setPullLoadEnable(true);
                            }
                        });
                    }
                    // Only this page's beans go to the adapter; taskEntityList, which the click
                    // handler indexes, is not updated here.
                    adapter.setDatas(taskLoadMoreList);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * All four reads of tasks, paging, task_done and top_tasks come before any list is changed, so
     * a missing key aborts before a new adapter is set.
     */
    public void setData(JSONObject alist) {
        JSONArray courseList = null;
        JSONArray courseDone = null;
        JSONArray courseTop = null;
        JSONObject page = null;

        try {
            courseList = alist.getJSONArray("tasks");
            page = alist.getJSONObject("paging");
            courseDone =  alist.getJSONArray("task_done");
            courseTop = alist.getJSONArray("top_tasks");
            if (courseTop.length() > 0) {
                taskTopList = getUsedBeanList(courseTop, "going");
            } else {
                taskTopList.clear();
            }
            usedBeanList = getUsedBeanList(courseList, "going");
            taskEntityList = new ArrayList<>();
            taskEntityList.clear();
            // Pinned tasks come first, then regular ones; finished tasks are appended only when no
            // further page exists.
            taskEntityList.addAll(taskTopList);
            taskEntityList.addAll(usedBeanList);
            if (courseDone.length() > 0) {
                taskDoneList = getUsedBeanList(courseDone, "done");
            } else {
              taskDoneList.clear();
            }
            total_pages = page.getString("total_pages");
            // The first response is page 1, so the next request is page 2. With total_pages 1 the
            // check below sees 2 > 1, disables pulling and appends the finished tasks at once.
            // With total_pages 2, pulling stays enabled.
            pagerIndex = 2;

            int x = pagerIndex;
            int y = Integer.parseInt(total_pages);
            if (x >= y && x != y) {

                taskEntityList.addAll(taskDoneList);
                new Handler().post(new Runnable() {
                    public void run() {
                        used_listview.setPullLoadEnable(false);
                    }
                });
            } else {
                new Handler().post(new Runnable() {
                    public void run() {
                        used_listview.setPullLoadEnable(true);
                    }
                });
            }
            // Each first-page result replaces the adapter with a new one.
            adapter = new UsedAdapter(getContext(), taskEntityList);
            used_listview.setAdapter(adapter);

            used_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    Intent intent =new Intent(getContext(), TaskDetailActivity.class);
                    // position indexes taskEntityList, so its order must match the rows; the
                    // position is passed on as a string extra.
                    intent.putExtra("task_id",taskEntityList.get(position).getTask_id()) ;
                    intent.putExtra("position",position + "");
                    startActivity(intent);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like setComment and setLoginRefresh, forwards to the adapter, which only setData creates.
     */
    public void getTask(int position) {
        adapter.getTask(position);
    }
    public void setComment(int position,String cunt) {
        adapter.setComment(position, cunt);
    }

    /**
     * Builds one bean per array element and stamps it "going" or "done" according to type. An
     * element missing a required owner or task field is skipped once its stack trace is printed,
     * so the result can be shorter than arr.
     */
    private List<UsedBean> getUsedBeanList(JSONArray arr,String type){
        List<UsedBean> taskList = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            String task_id = null, task_price = null, task_des = null, task_addr = null,
                    count = null, owner_name = null, owner_gender = null, owner_school = null, owner_id = null, owner_icon_url = null;
            JSONObject taskdata = null;
            // An element without a recommend key keeps "false", and one with an empty image_urls
            // array keeps an empty img_url.
            String img_url = "", type_code = null, recommend = "false", is_vip = null, level =null;
            try {
                taskdata = arr.getJSONObject(i);
                owner_icon_url = taskdata.getJSONObject("owner").getString("avatar");
                // A missing comment count becomes "0".
                if (taskdata.has("task_comment_count")) {
                    count = taskdata.getString("task_comment_count");
                } else {
                    count = "0";
                }
                owner_id = taskdata.getJSONObject("owner").getString("id");
                owner_name = taskdata.getJSONObject("owner").getString("nickname");
                owner_gender = taskdata.getJSONObject("owner").getString("gender");
                owner_school = taskdata.getJSONObject("owner").getString("school");
                is_vip = taskdata.getJSONObject("owner").getString("vip");
                level = taskdata.getJSONObject("owner").getString("level");
                // A school read as the text "null", or an empty one, is shown as two spaces.
                if (owner_school.equals("null") || owner_school.isEmpty()) {
                    owner_school = "  ";
                }
                task_price = taskdata.getString("price");
                task_des = taskdata.getString("name");
                type_code = taskdata.getString("task_type");
                task_id = taskdata.getString("id");
                // addr and addr_memo are joined without a separator.
                task_addr = taskdata.getString("addr") + taskdata.getString("addr_memo");
                if (taskdata.has("recommend")) {
                    recommend = taskdata.getString("recommend");
                }
                JSONArray pictures = taskdata.getJSONArray("image_urls");
                if (pictures.length() > 0) {
                    // Only the first picture is kept.
                    img_url = pictures.getString(0);
                }
                UsedBean entity = null ;
                if (type.equals("going")) {
                     entity = new UsedBean(owner_id, task_id, task_des, img_url, task_addr, owner_icon_url, owner_gender, owner_name, owner_school, count, task_price, type_code, "going", recommend,is_vip,level,taskdata.getJSONObject("owner").getString("avatar_pendant"));
                } else if (type.equals("done")) {
                     entity = new UsedBean(owner_id, task_id, task_des, img_url, task_addr, owner_icon_url, owner_gender, owner_name, owner_school, count, task_price, type_code, "done", recommend,is_vip,level,taskdata.getJSONObject("owner").getString("avatar_pendant"));
                }
                taskList.add(entity);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return taskList;
    }

    public void setLoginRefresh() {
        adapter.setLoginRefresh();
    }

    /**
     * Ignored until onViewCreated has created taskManager.
     */
    public void getContent(String... params) {
        if (taskManager != null) {
            taskManager.getContent(params);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Without a network, a toast is shown and the footer's loading state is stopped after 1500
        // ms.
        if (AndroidTool.isNetworkAvailable(getContext())) {
            getContent("loadmore");
        } else {
            mainActivity.showToast("网络异常");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                   used_listview.stopLoadMore();
                }
            }, 1500);
        }
    }
}
