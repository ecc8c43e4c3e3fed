/*
 * Shows a pull-to-refresh, load-more list of tasks for one user role: tasks the user accepted
 * ("employee") or tasks the user published ("owner"), narrowed by a filter string. When the page
 * becomes visible with an activity attached, setUserVisibleHint creates the TaskManager and asks
 * for the first page. taskWorking builds each request from the action in params plus the stored
 * coordinates and user id, and taskComplete routes the response to a parser chosen by action and
 * role. First-page parsers clear and refill list_taskvalue and record the paging numbers, while
 * the update parsers append the next page to that same list. onRefresh and onLoadMore drive these
 * two paths from the swipe layout, and update removes a single row.
 */
package com.elberex.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elberex.adapter.AcceptAdapter;
import com.elberex.adapter.NotMessageAdapter;
import com.elberex.adapter.PublishAdapter;
import com.elberex.assist.AcceptActivity;
import com.elberex.assist.BaseActivity;
import com.elberex.assist.PublishActivity;
import com.elberex.assist.R;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.TaskManager;
import com.elberex.utility.WebTool;
import com.elberex.value.MessageBean;
import com.elberex.value.TaskValue;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipetoloadlayout.OnLoadMoreListener;
import swipetoloadlayout.OnRefreshListener;
import swipetoloadlayout.SwipeToLoadLayout;

/**
 * Runs in one of two modes set by user_type: "employee" lists accepted tasks through AcceptAdapter
 * and "owner" lists published tasks through PublishAdapter. Both modes share list_taskvalue and
 * the paging counters, and user_type is set only by the constructor.
 */
public class TaskFragment extends Fragment implements TaskListener, OnRefreshListener, OnLoadMoreListener {

    private static final String TAG = "TaskFragment";

    private ListView task_list;
    /**
     * Rows for the current role. A first-page parser creates it or clears and refills it,
     * load-more appends to it and update removes from it; it is null until a first-page parser has
     * run.
     */
    private List<TaskValue> list_taskvalue;
    /**
     * Holds a single empty MessageBean so that NotMessageAdapter shows its placeholder row when
     * there are no tasks.
     */
    private List<MessageBean> notlist;

    private PublishAdapter pbAdapter;
    private AcceptAdapter acAdapter;
    private NotMessageAdapter notAdapter;

    /**
     * Sent as the type query parameter and compared with "employee" and "owner" to choose parsers
     * and adapters.
     */
    private String user_type;
    /**
     * Appended as-is as the filter query parameter of every list request.
     */
    private String filter;

    /**
     * The hosting activity, assigned only in setUserVisibleHint; taskComplete and onLoadMore use
     * it for the progress dialog and toasts.
     */
    private BaseActivity context;
    /**
     * Created on the first visible setUserVisibleHint. onRefresh, onLoadMore and updateData call
     * it directly, so they rely on that having happened.
     */
    private TaskManager _taskManager;
    private Dialog _progressDialog;

    /**
     * Page count reported by the last parsed response; 0 before any response.
     */
    private int total_pages;
    /**
     * current_page from the last parsed response, so after a load-more it is the page just
     * appended; 0 before any response.
     */
    private int page;

    /**
     * Root view kept across onCreateView calls, so list state and listeners survive the view being
     * destroyed and recreated.
     */
    private View view;

    private SwipeToLoadLayout swipeToLoadLayout;


    /**
     * Leaves filter and user_type null.
     */
    public TaskFragment() {

    }

    @SuppressLint("ValidFragment")
    public TaskFragment(String filter, String user_type) {
        this.user_type = user_type;
        this.filter = filter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            // Inflated only once; later calls return the cached view, which onDestroyView has
            // detached from its old parent.
            view = inflater.inflate(R.layout.fragment_task, container, false);
            init(view);
        }
        return view;
    }

    private void init(View view) {
        this.swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        task_list = (ListView) view.findViewById(R.id.swipe_target);
        // The fragment itself handles pull-down refresh and pull-up load-more.
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public String taskWorking(String[] params) {
        String s = null;

        String lat = SharedData.getInstance().getString("latitude");
        String lng = SharedData.getInstance().getString("longitude");
        String uid = SharedData.getInstance().getString("user_id");
        // First page: always page=1 with 10 rows per page, narrowed by role, location and filter.
        if (params[0].equals("tasks.json")) {
            s = WebTool.getResponseString("https://www.errand.example/api/v1/users/" + uid + "/tasks.json?type=" + params[1] + "&lat=" + lat + "&lng=" + lng + "&per_page=10&page=1&filter=" + this.filter, null);
        } else if (params[0].equals(".json")) {

            // Single-task request: params[1] is the task id and params[0] the suffix, so the path
            // ends in the id followed by ".json"; the query names a copy action by this user.
            s = WebTool.getResponseString("https://www.errand.example/api/v1/users/" + uid + "/tasks/" + params[1] + params[0] + "?lat=" + lat + "&lng=" + lng + "&task_action=copy&action_user_id=" + uid, null);

        } else if (params[0].equals("down")) {
            // The next page is requested without advancing page; the response's current_page sets
            // it in the update parsers. When page has reached total_pages, nothing is requested
            // and null is returned.
            if (page < total_pages) {
                s = WebTool.getResponseString("https://www.errand.example/api/v1/users/" + uid + "/tasks.json?type=" + params[1] + "&lat=" + lat + "&lng=" + lng + "&per_page=10&page=" + (page + 1) + "&filter=" + this.filter, null);

            }
        }

        return s;
    }

    @Override
    public void taskComplete(String data1, String[] params) {
        Log.e(TAG, "taskComplete: " + data1);
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
        context.removeProgressDlg();
        // When AndroidTool.respeons returns null, no parser runs and the list stays as it was.
        String data = AndroidTool.respeons(getActivity(), data1);

        if (data != null) {
            // First-page results pick their parser by params[1]; the boolean results are not acted
            // on here.
            if (params[0].equals("tasks.json") && params[1].equals("employee")) {
                if (!isacceptTask(data)) {
                }
            } else if (params[0].equals("tasks.json") && params[1].equals("owner")) {
                if (!ispublishTask(data)) {
                }
            }

            // Load-more results pick their parser by the user_type field rather than params, and a
            // false result shows a load-failure toast.
            if (params[0].equals("down")) {
                if (user_type.equals("employee")) {
                    if (!updateacceptTask(data)) {
                        context.showToast("载入失败");
                    }

                } else if (user_type.equals("owner")) {
                    if (!updatepublishTask(data)) {
                        context.showToast("载入失败");
                    }
                }
            }
        }
    }

    /**
     * Parses a first page of accepted tasks, replaces list_taskvalue with it and returns false on
     * a JSONException. Creating the adapter casts the host to AcceptActivity, so this mode needs
     * that host.
     */
    public boolean isacceptTask(String data) {

        boolean res = true;
        if (list_taskvalue == null) {
            list_taskvalue = new ArrayList<TaskValue>();
        } else {
            // The list is cleared before parsing, so a JSONException partway through leaves only
            // the rows parsed so far and skips the adapter and load-more updates below.
            list_taskvalue.clear();
        }
        try {
            JSONObject node = new JSONObject(data);
            JSONObject paging = node.getJSONObject("paging");
            // optInt yields 0 for a missing paging field, and 0 for both fields makes page equal
            // total_pages, which blocks load-more.
            page = paging.optInt("current_page");
            total_pages = paging.optInt("total_pages");
            JSONArray task = node.getJSONArray("tasks");
            for (int i = 0; i < task.length(); i++) {
                TaskValue taskValue = new TaskValue();

                // getInt here and the getJSONObject and getJSONArray calls below throw when id,
                // owner, employee or conversations are missing, which fails the whole page;
                // optString fields fall back to empty text instead.
                int task_id = task.getJSONObject(i).getInt("id");

                String name = task.getJSONObject(i).optString("name");

                String tags = "";

                // Category label: the first entry of tags, otherwise sub_cat_name; an empty result
                // or the text "null" becomes the default label below.
                if (task.getJSONObject(i).has("tags")) {

                    if (task.getJSONObject(i).getJSONArray("tags").length() > 0) {
                        tags = task.getJSONObject(i).getJSONArray("tags").getString(0);
                    } else {
                        tags = task.getJSONObject(i).optString("sub_cat_name");
                    }
                } else {
                    tags = task.getJSONObject(i).optString("sub_cat_name");
                }

                if (tags.equals("") || tags.equals("null")) {
                    tags = "其他";
                }
                String check = task.getJSONObject(i).optString("check");

                String description = task.getJSONObject(i).optString("description");

                String addr = task.getJSONObject(i).optString("addr");

                String target = task.getJSONObject(i).optString("target");

                String status = task.getJSONObject(i).optString("status");

                String task_type = task.getJSONObject(i).optString("task_type");

                String price = task.getJSONObject(i).optString("price");

                // begin_at is a timestamp in seconds and is 0 when absent, which sends settime to
                // its publish-time branch.
                long begin_at = task.getJSONObject(i).optLong("begin_at", 0);

                String begin_time = task.getJSONObject(i).optString("created_at");

                boolean employee_remarked = task.getJSONObject(i).optBoolean("employee_remarked", false);

                boolean owner_remarked = task.getJSONObject(i).optBoolean("owner_remarked", false);

                // In this mode the row's avatar, gender and phone come from the owner object.
                String owner_avarar = task.getJSONObject(i).getJSONObject("owner").optString("avatar");

                String owner_gender = task.getJSONObject(i).getJSONObject("owner").optString("gender");

                String owner_nickname = task.getJSONObject(i).getJSONObject("owner").optString("nickname");

                String phone = task.getJSONObject(i).getJSONObject("owner").optString("phone");

                JSONArray conversations = task.getJSONObject(i).getJSONArray("conversations");

                String owner_name = task.getJSONObject(i).getJSONObject("owner").optString("name");

                String employee_name = task.getJSONObject(i).getJSONObject("employee").optString("name");

                String employee_id = task.getJSONObject(i).getJSONObject("employee").optString("id");

                String owner_id = task.getJSONObject(i).getJSONObject("owner").optString("id");

                String jmessage_group_id = null;
                // Only the first conversation is read; with none, group_id stays unset and
                // jmessage_group_id stays null.
                if (conversations != null && conversations.length() > 0) {
                    jmessage_group_id = conversations.getJSONObject(0).optString("jmessage_group_id");
                    String group_id = conversations.getJSONObject(0).optString("group_id");
                    taskValue.setGroup_id(group_id);
                }

                taskValue.setTask_id(task_id);

                taskValue.setTask_name(name);

                taskValue.setTags(tags);

                taskValue.setTask_description(description);

                taskValue.setTask_addr(addr);

                taskValue.setTask_target(target);

                taskValue.setTask_status(status);

                taskValue.setTask_type(task_type);

                taskValue.setTask_price(price);

                // The display time is either a countdown to begin_at or the created_at date, and
                // setBegin_at receives the created_at text, not begin_at.
                taskValue.setTask_time(settime(begin_at, begin_time));

                taskValue.setBegin_at(begin_time);

                taskValue.setUser_avatar(owner_avarar);

                taskValue.setUser_sex(owner_gender);

                taskValue.setEmployee_remarked(employee_remarked);

                taskValue.setOwner_remarked(owner_remarked);

                taskValue.setPhone(phone);

                taskValue.setJmessage_group_id(jmessage_group_id);

                taskValue.setEmployee_name(employee_name);

                taskValue.setOwner_name(owner_name);

                taskValue.setOwner_nickname(owner_nickname);

                taskValue.setEmployee_id(employee_id);

                taskValue.setOwner_id(owner_id);

                taskValue.setCheck(check);


                list_taskvalue.add(taskValue);

            }
            // An empty page swaps in a one-row placeholder adapter, disables the list and turns
            // load-more off.
            if (list_taskvalue.size() == 0) {
                task_list.setEnabled(false);
                notlist = new ArrayList<MessageBean>();
                MessageBean messageBean = new MessageBean();
                notlist.add(messageBean);
                notAdapter = new NotMessageAdapter(notlist, LayoutInflater.from(getActivity()), "task", 0);
                task_list.setAdapter(notAdapter);
                swipeToLoadLayout.setLoadMoreEnabled(false);
            } else {
                task_list.setEnabled(true);
                // Three cases: on the first load the adapter is created and attached; if the
                // placeholder is attached, the existing adapter is re-attached; otherwise it is
                // refreshed in place. The list refilled above is the object passed to the adapter
                // when it was created.
                if (acAdapter == null) {
                    acAdapter = new AcceptAdapter((AcceptActivity) getActivity(), list_taskvalue);
                    task_list.setAdapter(acAdapter);
                } else if (task_list.getAdapter() != acAdapter) {
                    task_list.setAdapter(acAdapter);
                } else {
                    acAdapter.notifyDataSetChanged();
                }
                // Load-more is offered only when the first page came back full, matching
                // per_page=10: 10 rows enable it, 7 rows disable it.
                if (list_taskvalue.size() == 10) {
                    swipeToLoadLayout.setLoadMoreEnabled(true);
                } else {
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                }
            }
            task_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            res = false;
        }
        return res;

    }


    /**
     * Owner-mode counterpart of isacceptTask with the same replace, placeholder and load-more
     * rules, using PublishAdapter and casting the host to PublishActivity. Here the owner object
     * is required but the employee object is optional.
     */
    public boolean ispublishTask(String data) {

        boolean res = true;
        if (list_taskvalue == null) {
            list_taskvalue = new ArrayList<TaskValue>();
        } else {
            list_taskvalue.clear();
        }
        try {
            JSONObject node = new JSONObject(data);
            JSONObject paging = node.getJSONObject("paging");

            page = paging.optInt("current_page");
            total_pages = paging.optInt("total_pages");
            JSONArray task = node.getJSONArray("tasks");
            for (int i = 0; i < task.length(); i++) {
                TaskValue taskValue = new TaskValue();

                int task_id = task.getJSONObject(i).getInt("id");

                String name = task.getJSONObject(i).optString("name");

                String tags = "";

                if (task.getJSONObject(i).has("tags")) {

                    if (task.getJSONObject(i).getJSONArray("tags").length() > 0) {
                        tags = task.getJSONObject(i).getJSONArray("tags").getString(0);
                    } else {
                        tags = task.getJSONObject(i).optString("sub_cat_name");
                    }
                } else {
                    tags = task.getJSONObject(i).optString("sub_cat_name");
                }

                if (tags.equals("") || tags.equals("null")) {
                    tags = "其他";
                }

                String check = task.getJSONObject(i).optString("check");

                String description = task.getJSONObject(i).optString("description");

                String addr = task.getJSONObject(i).optString("addr");
                String target = task.getJSONObject(i).optString("target");
                String status = task.getJSONObject(i).optString("status");
                String task_type = task.getJSONObject(i).optString("task_type");
                String price = task.getJSONObject(i).optString("price");
                long begin_at = task.getJSONObject(i).optLong("begin_at", 0);
                String begin_time = task.getJSONObject(i).optString("created_at");
                boolean employee_remarked = task.getJSONObject(i).optBoolean("employee_remarked", false);
                boolean owner_remarked = task.getJSONObject(i).optBoolean("owner_remarked", false);
                // creatorId holds the owner's name and employee_id holds the owner's id; they feed
                // setOwner_name and setOwner_id below.
                String creatorId = task.getJSONObject(i).getJSONObject("owner").optString("name");
                String employee_id = task.getJSONObject(i).getJSONObject("owner").optString("id");
                String owner_nickname = task.getJSONObject(i).getJSONObject("owner").optString("nickname");
                // Without an employee object these stay null and remark_score stays 0.
                String employee_avarar = null, employee_gender = null, employee_nickname = null, phone = null, workerId = null, employee_id2 = null;
                long remark_score = 0;
                if (task.getJSONObject(i).has("employee")) {
                    employee_avarar = task.getJSONObject(i).getJSONObject("employee").optString("avatar");
                    employee_gender = task.getJSONObject(i).getJSONObject("employee").optString("gender");
                    remark_score = task.getJSONObject(i).getJSONObject("employee").optLong("remark_score", 0);
                    employee_nickname = task.getJSONObject(i).getJSONObject("employee").optString("nickname");
                    phone = task.getJSONObject(i).getJSONObject("employee").optString("phone");
                    workerId = task.getJSONObject(i).getJSONObject("employee").optString("name");
                    employee_id2 = task.getJSONObject(i).getJSONObject("employee").optString("id");
                }


                JSONArray conversations = task.getJSONObject(i).getJSONArray("conversations");
                String jmessage_group_id = null;
                if (conversations != null && conversations.length() > 0) {
                    jmessage_group_id = conversations.getJSONObject(0).optString("jmessage_group_id");
                    String group_id = conversations.getJSONObject(0).optString("group_id");
                    taskValue.setGroup_id(group_id);
                }

                taskValue.setTask_id(task_id);

                taskValue.setTask_name(name);

                taskValue.setTask_description(description);

                taskValue.setTask_addr(addr);

                taskValue.setTask_target(target);

                taskValue.setTask_status(status);

                taskValue.setTask_type(task_type);

                taskValue.setTask_price(price);

                taskValue.setTask_time(settime(begin_at, begin_time));

                taskValue.setBegin_at(begin_time);

                // In this mode the row's avatar, gender, name and phone describe the employee.
                taskValue.setUser_avatar(employee_avarar);

                taskValue.setUser_sex(employee_gender);

                taskValue.setEmployee_remarked(employee_remarked);

                taskValue.setOwner_remarked(owner_remarked);

                taskValue.setRemark_score(remark_score);

                taskValue.setUser_name(employee_nickname);

                taskValue.setPhone(phone);

                taskValue.setTags(tags);

                taskValue.setJmessage_group_id(jmessage_group_id);

                taskValue.setEmployee_name(workerId);

                taskValue.setOwner_name(creatorId);

                taskValue.setOwner_nickname(owner_nickname);

                taskValue.setEmployee_id(employee_id2);

                taskValue.setOwner_id(employee_id);

                taskValue.setCheck(check);

                list_taskvalue.add(taskValue);
            }
            if (list_taskvalue.size() == 0) {
                task_list.setEnabled(false);
                notlist = new ArrayList<MessageBean>();
                MessageBean messageBean = new MessageBean();
                notlist.add(messageBean);
                notAdapter = new NotMessageAdapter(notlist, LayoutInflater.from(getActivity()), "task", 0);
                task_list.setAdapter(notAdapter);
                swipeToLoadLayout.setLoadMoreEnabled(false);
            } else {
                task_list.setEnabled(true);
                if (pbAdapter == null) {
                    pbAdapter = new PublishAdapter((PublishActivity) getActivity(), list_taskvalue);
                    task_list.setAdapter(pbAdapter);
                } else if (task_list.getAdapter() != pbAdapter) {
                    task_list.setAdapter(pbAdapter);
                } else {
                    pbAdapter.notifyDataSetChanged();
                }
                if (list_taskvalue.size() == 10) {
                    swipeToLoadLayout.setLoadMoreEnabled(true);
                } else {
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            res = false;
        }
        return res;

    }


    /**
     * Appends the next page of accepted tasks to list_taskvalue without clearing it and returns
     * false on a JSONException. Rows are parsed as in isacceptTask.
     */
    public boolean updateacceptTask(String data) {

        boolean res = true;

        try {
            JSONObject node = new JSONObject(data);
            JSONObject paging = node.getJSONObject("paging");
            // page and total_pages are taken from this response.
            page = paging.optInt("current_page");
            total_pages = paging.optInt("total_pages");
            JSONArray task = node.getJSONArray("tasks");
            // Rows parsed before a JSONException stay appended.
            for (int i = 0; i < task.length(); i++) {

                TaskValue taskValue = new TaskValue();

                int task_id = task.getJSONObject(i).getInt("id");

                String tags = "";

                if (task.getJSONObject(i).has("tags")) {

                    if (task.getJSONObject(i).getJSONArray("tags").length() > 0) {
                        tags = task.getJSONObject(i).getJSONArray("tags").getString(0);
                    } else {
                        tags = task.getJSONObject(i).optString("sub_cat_name");
                    }
                } else {
                    tags = task.getJSONObject(i).optString("sub_cat_name");
                }

                if (tags.equals("") || tags.equals("null")) {
                    tags = "其他";
                }

                String check = task.getJSONObject(i).optString("check");

                String name = task.getJSONObject(i).optString("name");
                String description = task.getJSONObject(i).optString("description");
                String addr = task.getJSONObject(i).optString("addr");
                String target = task.getJSONObject(i).optString("target");
                String status = task.getJSONObject(i).optString("status");
                String task_type = task.getJSONObject(i).optString("task_type");
                String price = task.getJSONObject(i).optString("price");
                long begin_at = task.getJSONObject(i).optLong("begin_at", 0);
                String begin_time = task.getJSONObject(i).optString("created_at");

                boolean employee_remarked = task.getJSONObject(i).optBoolean("employee_remarked", false);

                boolean owner_remarked = task.getJSONObject(i).optBoolean("owner_remarked", false);

                String owner_avarar = task.getJSONObject(i).getJSONObject("owner").optString("avatar");

                String owner_gender = task.getJSONObject(i).getJSONObject("owner").optString("gender");

                String owner_nickname = task.getJSONObject(i).getJSONObject("owner").optString("nickname");

                String phone = task.getJSONObject(i).getJSONObject("owner").optString("phone");

                JSONArray conversations = task.getJSONObject(i).getJSONArray("conversations");

                String owner_name = task.getJSONObject(i).getJSONObject("owner").optString("name");

                String employee_name = task.getJSONObject(i).getJSONObject("employee").optString("name");

                String employee_id = task.getJSONObject(i).getJSONObject("employee").optString("id");

                String owner_id = task.getJSONObject(i).getJSONObject("owner").optString("id");


                String jmessage_group_id = null;
                if (conversations != null && conversations.length() > 0) {
                    jmessage_group_id = conversations.getJSONObject(0).optString("jmessage_group_id");
                    String group_id = conversations.getJSONObject(0).optString("group_id");
                    taskValue.setGroup_id(group_id);
                }

                taskValue.setTask_id(task_id);

                taskValue.setTask_name(name);

                taskValue.setTags(tags);

                taskValue.setTask_description(description);

                taskValue.setTask_addr(addr);

                taskValue.setTask_target(target);

                taskValue.setTask_status(status);

                taskValue.setTask_type(task_type);

                taskValue.setTask_price(price);

                taskValue.setTask_time(settime(begin_at, begin_time));

                taskValue.setBegin_at(begin_time);

                taskValue.setUser_avatar(owner_avarar);

                taskValue.setUser_sex(owner_gender);

                taskValue.setEmployee_remarked(employee_remarked);

                taskValue.setOwner_remarked(owner_remarked);

                taskValue.setPhone(phone);

                taskValue.setJmessage_group_id(jmessage_group_id);

                taskValue.setEmployee_name(employee_name);

                taskValue.setOwner_name(owner_name);

                taskValue.setOwner_nickname(owner_nickname);

                taskValue.setEmployee_id(employee_id);

                taskValue.setOwner_id(owner_id);

                taskValue.setCheck(check);

                // Appended at the end, so rows keep server order across pages.
                list_taskvalue.add(taskValue);
            }
            // The adapter is created here only if no first page ever built it; otherwise
            // notifyDataSetChanged announces the appended rows.
            if (acAdapter == null) {
                acAdapter = new AcceptAdapter((AcceptActivity) getActivity(), list_taskvalue);
                task_list.setAdapter(acAdapter);
            } else {
                acAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            res = false;
        }
        return res;

    }

    /**
     * Owner-mode counterpart of updateacceptTask: appends the next page, parsed as in
     * ispublishTask, and refreshes or creates PublishAdapter.
     */
    public boolean updatepublishTask(String data) {

        boolean res = true;

        try {
            JSONObject node = new JSONObject(data);
            JSONObject paging = node.getJSONObject("paging");
            page = paging.optInt("current_page");
            total_pages = paging.optInt("total_pages");
            JSONArray task = node.getJSONArray("tasks");
            for (int i = 0; i < task.length(); i++) {

                TaskValue taskValue = new TaskValue();

                int task_id = task.getJSONObject(i).getInt("id");

                String name = task.getJSONObject(i).optString("name");

                String tags = "";

                if (task.getJSONObject(i).has("tags")) {

                    if (task.getJSONObject(i).getJSONArray("tags").length() > 0) {
                        tags = task.getJSONObject(i).getJSONArray("tags").getString(0);
                    } else {
                        tags = task.getJSONObject(i).optString("sub_cat_name");
                    }
                } else {
                    tags = task.getJSONObject(i).optString("sub_cat_name");
                }

                if (tags.equals("") || tags.equals("null")) {
                    tags = "其他";
                }

                String check = task.getJSONObject(i).optString("check");

                String description = task.getJSONObject(i).optString("description");
                String addr = task.getJSONObject(i).optString("addr");
                String target = task.getJSONObject(i).optString("target");
                String status = task.getJSONObject(i).optString("status");
                String task_type = task.getJSONObject(i).optString("task_type");
                String price = task.getJSONObject(i).optString("price");
                long begin_at = task.getJSONObject(i).optLong("begin_at", 0);
                String begin_time = task.getJSONObject(i).optString("created_at");

                boolean employee_remarked = task.getJSONObject(i).optBoolean("employee_remarked", false);

                boolean owner_remarked = task.getJSONObject(i).optBoolean("owner_remarked", false);
                String owner_name = task.getJSONObject(i).getJSONObject("owner").optString("name");
                // employee_id holds the owner's id and is passed to setOwner_id, while
                // employee_id2 below is the employee's id.
                String employee_id = task.getJSONObject(i).getJSONObject("owner").optString("id");
                String owner_nickname = task.getJSONObject(i).getJSONObject("owner").optString("nickname");


                String employee_avarar = null, employee_gender = null, employee_nickname = null, phone = null, employee_name = null, employee_id2 = null;
                long remark_score = 0;
                // Without an employee object these stay null and remark_score stays 0.
                if (task.getJSONObject(i).has("employee")) {
                    employee_avarar = task.getJSONObject(i).getJSONObject("employee").optString("avatar");
                    employee_gender = task.getJSONObject(i).getJSONObject("employee").optString("gender");

                    remark_score = task.getJSONObject(i).getJSONObject("employee").optLong("remark_score", 0);
                    employee_nickname = task.getJSONObject(i).getJSONObject("employee").optString("nickname");
                    phone = task.getJSONObject(i).getJSONObject("employee").optString("phone");
                    employee_name = task.getJSONObject(i).getJSONObject("employee").optString("name");
                    employee_id2 = task.getJSONObject(i).getJSONObject("employee").optString("id");
                }
                JSONArray conversations = task.getJSONObject(i).getJSONArray("conversations");
                String jmessage_group_id = null;
                if (conversations != null && conversations.length() > 0) {
                    jmessage_group_id = conversations.getJSONObject(0).optString("jmessage_group_id");
                    String group_id = conversations.getJSONObject(0).optString("group_id");
                    taskValue.setGroup_id(group_id);
                }

                taskValue.setTask_id(task_id);

                taskValue.setTask_name(name);

                taskValue.setTask_description(description);

                taskValue.setTask_addr(addr);

                taskValue.setTask_target(target);

                taskValue.setTask_status(status);

                taskValue.setTask_type(task_type);

                taskValue.setTask_price(price);

                taskValue.setTask_time(settime(begin_at, begin_time));

                taskValue.setBegin_at(begin_time);

                taskValue.setUser_avatar(employee_avarar);

                taskValue.setUser_sex(employee_gender);

                taskValue.setEmployee_remarked(employee_remarked);

                taskValue.setOwner_remarked(owner_remarked);

                taskValue.setRemark_score(remark_score);

                taskValue.setUser_name(employee_nickname);

                taskValue.setPhone(phone);

                taskValue.setTags(tags);

                taskValue.setJmessage_group_id(jmessage_group_id);

                taskValue.setEmployee_name(employee_name);

                taskValue.setOwner_name(owner_name);

                taskValue.setOwner_nickname(owner_nickname);

                taskValue.setEmployee_id(employee_id2);

                taskValue.setOwner_id(employee_id);

                taskValue.setCheck(check);

                list_taskvalue.add(taskValue);
            }
            // Created here only if no first page ever built it.
            if (pbAdapter == null) {
                pbAdapter = new PublishAdapter((PublishActivity) getActivity(), list_taskvalue);
                task_list.setAdapter(pbAdapter);
            } else {
                pbAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            res = false;
        }

        return res;
    }

    // Remaining time until the start (seconds timestamp), or the publish time once it has passed
    public String settime(long time, String creat_time) {

        // creat_time must be decimal seconds text, since the past branch applies Long.parseLong to
        // it.
        String str = null;

        // Current time in milliseconds; time is in seconds, so it is scaled by 1000 below.
        long _time = System.currentTimeMillis();

        // A positive value means the start lies in the future.
        long _newtime = time * 1000 - _time;

        if (_newtime > 0) {
            // Over one hour, the text shows days and hours: 90,000,000 ms is 25 whole hours,
            // giving 25 / 24 = 1 day and 25 % 24 = 1 hour. Integer division drops the minutes.
            if (_newtime > 3600000) {
                str = "剩余" + _newtime / 3600000 / 24 + "天" + (_newtime / 3600000) % 24 + "时";
            } else {
                // Up to one hour, the text shows minutes and seconds: 125,000 ms gives 2 minutes
                // and 125 % 60 = 5 seconds. Exactly 3,600,000 ms lands here as 60 minutes and 0
                // seconds.
                str = "剩余" + _newtime / (60 * 1000) + "分" + (_newtime / 1000) % 60 + "秒";
            }
        } else {
            // Reached when the start has passed or begin_at was 0; created_at is shown as
            // month-day hour:minute in the device's default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm ");
            Date curDate = new Date(Long.parseLong(creat_time) * 1000);
            String begin_time = formatter.format(curDate);
            str = "发布时间" + begin_time;
        }
        return str;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the cached root from its container, so the next onCreateView can return it
        // under a new parent.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();

            parent.removeView(view);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager shows its first page before the fragment is attached: onActivityCreated loads it then.
        if (isVisibleToUser && getActivity() != null) {
            // Reassigned on every visible call; the host must extend BaseActivity.
            context = (BaseActivity) getActivity();
            if (_taskManager == null) {
                _taskManager = new TaskManager(this);
                context.showProgressDlg();
                _taskManager.getContent("tasks.json", this.user_type);
            } else {
                context.showProgressDlg();
                _taskManager.updateCacheRefresh("tasks.json", this.user_type);
            }
        }
    }

    /**
     * Removes row i, which must be a valid index of a non-null list. Removing the last row swaps
     * in the placeholder and disables the list; otherwise the adapter for the role is notified if
     * it exists.
     */
    public void update(int i) {
        list_taskvalue.remove(i);
        if (list_taskvalue.size() == 0) {
            task_list.setEnabled(false);
            notlist = new ArrayList<MessageBean>();
            MessageBean messageBean = new MessageBean();
            notlist.add(messageBean);
            notAdapter = new NotMessageAdapter(notlist, LayoutInflater.from(getActivity()), "task", 0);
            task_list.setAdapter(notAdapter);
        } else {
            if (this.user_type.equals("owner")) {
                if (pbAdapter != null) pbAdapter.notifyDataSetChanged();
            } else if (this.user_type.equals("employee")) {
                if (acAdapter != null) acAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reloads the first page: the result arrives as "tasks.json" and replaces the list. Needs
     * _taskManager to exist already.
     */
    public void updateData() {
        _taskManager.getCacheRefresh("tasks.json", this.user_type);
    }

    @Override
    public void onLoadMore() {
        if (!AndroidTool.isNetworkAvailable(getActivity())) {
            swipeToLoadLayout.setLoadingMore(false);
            context.showToast("网络异常");
        } else {
            if (this.page == total_pages) {
                context.showToast("数据已加载完成");
                swipeToLoadLayout.setLoadingMore(false);
                return;
            } else if (list_taskvalue.size() == 0) {
                context.showToast("当前没有数据");
                swipeToLoadLayout.setLoadingMore(false);
                return;
            }
            _taskManager.updateCacheRefresh("down", this.user_type);
        }
    }

    @Override
    public void onRefresh() {
        if (!AndroidTool.isNetworkAvailable(getActivity())) {
            swipeToLoadLayout.setRefreshing(false);
        } else {
            _taskManager.updateCacheRefresh("tasks.json", this.user_type);
        }
    }
}
