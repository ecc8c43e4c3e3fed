/*
 * Shows one user's task list in a paged RecyclerView and lets the viewer seize a task, topping up
 * by Alipay when the balance is short. onCreateView reads type, user_id and person_id from the
 * arguments and starts the first "info.json" fetch. Each getContent key goes through taskWorking
 * for the network call and taskComplete for the result, and setData builds or extends
 * taskEntityList and the adapter. showPopupWindow stores task_id, owner_id and taskindex, which
 * the "gettask" request and its success handling read later. A short-balance reply rewires the
 * dialog button to create an order, whose Alipay result comes back through handleMsg and retries
 * "gettask".
 */
package com.elberex.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.PayResult;
import com.squareup.otto.Subscribe;
import com.elberex.adapter.BaseRecyclerAdapter;
import com.elberex.adapter.PersonTaskFAdapter;
import com.elberex.adapter.PlaceholderAdapter;
import com.elberex.assist.PersonActivity;
import com.elberex.assist.R;
import com.elberex.assist.TaskDetailActivity;
import com.elberex.bean.CommentCountBean;
import com.elberex.bean.ExpressBean;
import com.elberex.bean.PlaceHolderBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.AppBus;
import com.elberex.utility.PayUtil;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.TimeFormat;
import com.elberex.utility.WebTool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipetoloadlayout.OnLoadMoreListener;
import swipetoloadlayout.SwipeToLoadLayout;

public class PTaskFragment extends PersonFrament implements TaskListener,  OnLoadMoreListener {
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private PersonTaskFAdapter adapter;
    private PersonActivity personActivity;
    /**
     * taskEntityList backs the adapter rows and is indexed by click position, seize index and bus
     * event position, so it must stay in the same order as the adapter's data.
     */
    private List<ExpressBean> taskEntityList, taskLoadMoreList, taskTopList;
    private List<ExpressBean> expressEntityList;
    private String TAG = "PTaskFragment";
    private int delete_j;// 删除任务的position
    private LinearLayout lin_two;
    private TextView tv;
    /**
     * task_id and owner_id are set by showPopupWindow and read by the "gettask" request; amount is
     * set from a short-balance reply and sent with the "getalipayno" order.
     */
    private String task_id, owner_id,amount;
    private Button button;
    private int taskindex;//抢任务时的列表序号
    private Dialog dialog;

    /**
     * Both come from the server's paging object; onLoadMore compares them to decide whether
     * another page exists.
     */
    private int total_pages, current_page;//加载更多

    /**
     * type is the list filter sent to the server and also passed to setData, where only the value
     * "refresh" triggers a full reload.
     */
    private String type,user_id,person_id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        // The arguments must carry these three keys; they stay fixed for the fragment's life and
        // build every list URL.
        type = getArguments().getString("type");
        user_id = getArguments().getString("user_id");
        person_id = getArguments().getString("person_id");
        // Registers this fragment so getContent keys are routed to taskWorking and taskComplete.
        setAsyncListener(this);
        personActivity=(PersonActivity) getActivity();
        initView(view);
        // Registered here and unregistered in onDestroy, so setContent receives CommentCountBean
        // events only between these two points.
        AppBus.getInstance().register(this);
        return view;
    }

    public void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        // Only loading more is wired here; a full reload goes through setRefresh instead.
        swipeToLoadLayout.setRefreshEnabled(false);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        getContent("info.json");
    }

    @Override
    public String taskWorking(String[] params) {
        String result = null;
        // Each branch matches a key passed to getContent; an unknown key returns null.
        if (params[0].equals("info.json")) {
            // The first page is always page 1 with 10 per page, which the size check in setData
            // relies on.
            result = WebTool.getResponseString("https://www.taskhub.example/api/v1/users/" + person_id + "/info.json?filter=" + type + "&viewer_id=" + user_id+"&page=1&per_page=10", null);
        } else if (params[0].equals("down")) {
            //加载更多
            // The next page is requested without moving current_page; setData sets it from the
            // server's paging.current_page whenever paging is present.
            result = WebTool.getResponseString("https://www.taskhub.example/api/v1/users/" + person_id + "/info.json?filter=" + type + "&viewer_id=" + user_id+"&page="+(current_page + 1)+"&per_page=10", null);
        } else if (params[0].equals("gettask")) {
            String userid = SharedData.getInstance().getString("user_id");
            // Seizes the task chosen in showPopupWindow, sending the stored latitude and longitude
            // and the signed-in user as the acting user.
            result = WebTool.put("https://www.taskhub.example/api/v1/users/" + owner_id + "/tasks/" + task_id + ".json?id=" + task_id + "&user_id=" + owner_id + "&lat=" + SharedData.getInstance().getString("latitude") + "&lng=" + SharedData.getInstance().getString("longitude") + "&task_action=seize&action_user_id=" + userid);
        } else if (params[0].equals("getalipayno")) {
            // Blocks repeat taps while an order is created; taskComplete turns clicking back on
            // for this key.
            button.setClickable(false);
            // 封装请求参数
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("user_id", SharedData.getInstance().getString("user_id"));
            map.put("amount", amount);
            result = WebTool.post("https://www.taskhub.example/api/v1/orders/pay_order.json", map);
        }
        return result;
    }

    @Override
    public void taskComplete(String result, String[] params) {
        Log.e(TAG, "taskComplete: " + result);
        // Cleared for every key so the load-more spinner stops after any request.
        swipeToLoadLayout.setLoadingMore(false);
        if (params[0].equals("gettask")) {
            try {
                // Re-enabled before parsing so a JSONException still leaves the button usable.
                button.setClickable(true);
                JSONObject obj = new JSONObject(result);
                int code = obj.optInt("code");
                if (code == 0) {
                    JSONObject result1 = obj.getJSONObject("data");
                    // Success counts only if the task moved to "paying"; any other status leaves
                    // the dialog open and the list unchanged.
                    if (!result1.getJSONObject("task").getString("status").equals("paying")) {
                        return;
                    }
                    ((PersonActivity) getActivity()).showToast("抢任务成功");
                    dialog.dismiss();
                    // taskindex comes from showPopupWindow; after removal an empty list swaps in a
                    // placeholder adapter, otherwise the existing adapter is reloaded with the
                    // whole list.
                    taskEntityList.remove(taskindex); //从list中移除数据
                    if (adapter != null && taskEntityList.size() == 0) { //adapter刷新
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                        PlaceholderAdapter pAdapter = new PlaceholderAdapter();
                        PlaceHolderBean pBean = new PlaceHolderBean();
                        pBean.setCluesText("还没有内容哦");
                        List<PlaceHolderBean> pList = new ArrayList<>();
                        pList.add(pBean);
                        recyclerView.setAdapter(pAdapter);
                        pAdapter.addData(pList);
                        recyclerView.setLayoutManager(new LinearLayoutManager(personActivity));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                    }else {
                        adapter.clearData();
                        adapter.addData(taskEntityList);
                    }
                } else if (code == 930005) {
                    // Formats to two decimals, e.g. an amount of "3.5" becomes "3.50" and the
                    // message asks for 3.50.
                    DecimalFormat df = new DecimalFormat("######0.00");
                    double f = Double.valueOf(obj.getJSONObject("data").getString("amount"));
                    amount = "" + df.format(f);
                    String str = "您的余额不足2元请充值" + amount + "元";
                    lin_two.setVisibility(View.INVISIBLE);
                    tv.setText(str);
                    tv.setVisibility(View.VISIBLE);
                    // Replaces the seize listener, so the same button now creates a payment order
                    // instead of retrying the seize.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //支付宝
                            getContent("getalipayno");
                        }
                    });
                } else {// 错误,直接弹出错误信息提示
                    ((PersonActivity) getActivity()).showToast(obj.getString("msg"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else if (params[0].equals("getalipayno")) {
            button.setClickable(true);
            // A null return ends handling of the order reply here.
            if (AndroidTool.respeons(getActivity(), result) == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The server's order number and the formatted amount go to PayUtil, which reports
                // back through handleMsg.
                String orderNO = jsonObject.getJSONObject("order").getString("order_no");
                PayUtil payUtil = new PayUtil();
                payUtil.doPay(getActivity(), handleMsg, orderNO, amount);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // Runs for every key, but only the two list keys use the parsed data.
        String data = AndroidTool.respeons(getActivity(), result);
        if (data != null) {
            if (params[0].equals("info.json")) {
                try {
                    JSONObject node = new JSONObject(data);
                    // Passing the filter type rather than "refresh" means the first response
                    // creates the list and later ones append to it.
                    setData(node,type);
                } catch (JSONException e1) {
                    Log.e(TAG, "taskComplete: " + e1.toString());
                    e1.printStackTrace();
                }
            } else if (params[0].equals("down")) {
                try {
                    JSONObject node = new JSONObject(data);
                    setData(node, type);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses one page of tasks, updates paging, and then shows a placeholder, creates the adapter,
     * or appends to it; the type parameter shadows the field, and only "refresh" changes
     * behaviour.
     */
    public void setData(JSONObject data,String type) {
        try {
            JSONArray taskArray = data.getJSONArray("tasks");
            if (data.has("paging")) {//获取刷新和加载需要的页数
                JSONObject paging = data.getJSONObject("paging");
                total_pages = paging.optInt("total_pages");
                current_page = paging.optInt("current_page");
            }
            // Every task from this fragment's responses is built with the "going" state.
            expressEntityList = getExpressEntityList(taskArray, "going");
            // The first load and "refresh" start taskEntityList afresh; other calls append this
            // response's tasks to it.
            if (adapter == null || taskEntityList == null || type.equals("refresh")) {
                taskEntityList = new ArrayList<>();
                taskEntityList.clear();
            }
            taskEntityList.addAll(expressEntityList);
            // An empty combined list swaps in a placeholder adapter with one hint row and turns
            // off load more; the task adapter object is kept for later pages.
            if (taskEntityList.size() < 1) {
                swipeToLoadLayout.setLoadMoreEnabled(false);
                PlaceholderAdapter pAdapter = new PlaceholderAdapter();
                PlaceHolderBean pBean = new PlaceHolderBean();
                pBean.setCluesText("还没有内容哦");
                List<PlaceHolderBean> pList = new ArrayList<>();
                pList.add(pBean);
                recyclerView.setAdapter(pAdapter);
                pAdapter.addData(pList);
                recyclerView.setLayoutManager(new LinearLayoutManager(personActivity));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
            } else {
                // A full page of 10 (the per_page size) means more may follow, so load more stays
                // on; 9 or fewer marks the last page.
                if (expressEntityList.size() > 9) {
                    swipeToLoadLayout.setLoadMoreEnabled(true);
                } else {
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                }
                // The click handler reads taskEntityList at click time, so it sees later appends
                // and removals.
                if (adapter == null) {//第一次创建adapter
                    adapter = new PersonTaskFAdapter(this);
                    recyclerView.setAdapter(adapter);
                    adapter.addData(taskEntityList);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClick() {
                        @Override
                        public void onItemClick(View view, int position) {
                            ExpressBean expressBean = taskEntityList.get(position);
                            String task_id = expressBean.getTask_id();
                            Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
                            intent.putExtra("task_id", task_id);
                            // The position is passed as a string extra rather than an int.
                            intent.putExtra("position", "" + position);
                            startActivity(intent);
                        }
                    });
                } else {
                    // Restores the task adapter when a placeholder was showing for an earlier
                    // empty list.
                    if (recyclerView.getAdapter() != adapter) {
                        recyclerView.setAdapter(adapter);
                    }
                    if(type.equals("refresh")){
                        adapter.clearData();
                    }
                    // Only the new page goes to the adapter, since it already holds the earlier
                    // rows unless cleared for a refresh just above.
                    adapter.addData(expressEntityList);
                }
            }
        } catch (
                JSONException e)

        {
            e.printStackTrace();
        }

    }

    /**
     * Reloads from a ready response node, replacing both taskEntityList and the adapter's rows
     * with its tasks.
     */
    public void setRefresh(JSONObject node) {

        setData(node,"refresh");
    }

    /**
     * Builds one ExpressBean per task object; a task that throws JSONException is logged and
     * skipped, so the result can be shorter than the array.
     */
    private List<ExpressBean> getExpressEntityList(JSONArray jsonArray, String state) {
        List<ExpressBean> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                String owner_icon_url = object.getJSONObject("owner").getString("avatar");
                String comment_count;
                // Missing optional fields get defaults: comment count "0" here and recommend
                // "false" below.
                if (object.has("task_comment_count")) {
                    comment_count = object.getString("task_comment_count");
                } else {
                    comment_count = "0";
                }
                String owner_id = object.getJSONObject("owner").getString("id");
                String owner_name = object.getJSONObject("owner").getString("nickname");
                String owner_gender = object.getJSONObject("owner").getString("gender");
                String owner_school = object.getJSONObject("owner").getString("school");
                // A literal "null" string or an empty school is shown as two spaces.
                if (owner_school.equals("null") || owner_school.isEmpty()) {
                    owner_school = "  ";
                }
                String begin_time = object.getString("begin_at");
                String creat_time = object.getString("created_at");
                // When the begin time yields the expired label, the row shows the creation time
                // formatted by settime2 instead; created_at must parse as a long.
                String limit_time = TimeFormat.getTimeLimit(begin_time);
                if (limit_time.equals("任务已过期")) {
                    limit_time = AndroidTool.settime2(Long.valueOf(creat_time));
                }
                String task_price = object.getString("price");
                String task_des = object.getString("name");
                String type = object.getString("task_type");
                String task_id = object.getString("id");
                String is_vip = object.getJSONObject("owner").getString("vip");
                String level = object.getJSONObject("owner").getString("level");
                // Address and memo are joined with no separator.
                String task_addr = object.getString("addr") + object.getString("addr_memo");
                String recommend = "false";
                if (object.has("recommend")) {//优质岗推荐
                    recommend = object.getString("recommend");
                }
                ExpressBean entity = null;
                // state picks the status label written into the bean; the two branches differ only
                // in that label.
                if (state.equals("going")) {
                    entity = new ExpressBean(owner_id, task_id, task_des, task_addr, limit_time, owner_icon_url, owner_gender, owner_name, owner_school, comment_count, task_price, type, "going", recommend, is_vip, level,object.getJSONObject("owner").getString("avatar_pendant"));
                } else if (state.equals("done")) {
                    entity = new ExpressBean(owner_id, task_id, task_des, task_addr, limit_time, owner_icon_url, owner_gender, owner_name, owner_school, comment_count, task_price, type, "done", recommend, is_vip, level,object.getJSONObject("owner").getString("avatar_pendant"));
                }
                list.add(entity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Subscribe
    public void setContent(CommentCountBean data) {
        if (data.getCount() != null && data.getCount().length() > 0) {
            // Integer.parseInt throws on a non-numeric position, and the index must lie within
            // taskEntityList.
            taskEntityList.get(Integer.parseInt(data.getPosition())).setComment_count(data.getCount());
            adapter.notifyDataSetChanged();
        } else {
            // Removal follows the same empty-placeholder or full-reload steps as a successful
            // seize.
            taskEntityList.remove(Integer.parseInt(data.getPosition())); //从list中移除数据
            if (adapter != null && taskEntityList.size() == 0) { //adapter刷新
                swipeToLoadLayout.setLoadMoreEnabled(false);
                PlaceholderAdapter pAdapter = new PlaceholderAdapter();
                PlaceHolderBean pBean = new PlaceHolderBean();
                pBean.setCluesText("还没有内容哦");
                List<PlaceHolderBean> pList = new ArrayList<>();
                pList.add(pBean);
                recyclerView.setAdapter(pAdapter);
                pAdapter.addData(pList);
                recyclerView.setLayoutManager(new LinearLayoutManager(personActivity));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
            }else {
                adapter.clearData();
                adapter.addData(taskEntityList);
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppBus.getInstance().unregister(this);
    }


    /**
     * Opens the seize dialog for one task: i is the row index removed on success and j is kept in
     * delete_j. The dialog can't be closed by touching outside or pressing back; only the cancel
     * icon closes it.
     */
    public void showPopupWindow(String task_id_str,String owner_id_str, int i, int j ) {
        task_id = task_id_str;
        owner_id = owner_id_str;
        taskindex = i;
        dialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.margin_pop, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        /*设置动画*/
        dialogWindow.setWindowAnimations(R.style.dialog_anim_style);
        tv = (TextView) view.findViewById(R.id.tv02);
        lin_two = (LinearLayout) view.findViewById(R.id.linearLayout2);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.imageView);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The button starts as the seize trigger; a short-balance reply later rewires it to
        // payment.
        button = (Button) view.findViewById(R.id.btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContent("gettask");
            }
        });
        delete_j = j;
        dialog.show(); //显示对话框
    }

    @Override
    public void onLoadMore() {
        if (!AndroidTool.isNetworkAvailable(personActivity)) {
            swipeToLoadLayout.setLoadingMore(false);
            personActivity.showToast("网络异常");
        } else {
            // E.g. at current_page 3 of 3 the done message shows, while at page 2 of 3 page 3 is
            // requested.
            if (current_page == total_pages) {
                swipeToLoadLayout.setLoadingMore(false);
                personActivity.showToast(R.string.data_done);
            } else {
                getContent("down");
            }
        }
    }

    /**
     * The message code handleMsg treats as an Alipay result; other codes are ignored.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * 支付宝支付业务
     */
    private Handler handleMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Status 9000 and 8000 both retry the seize with the stored task_id and owner_id,
                // so the task is claimed after topping up; any other status shows a failure toast.
                case SDK_PAY_FLAG: {
                    String strRet = (String) msg.obj;
                    PayResult payResult = new PayResult(strRet);
                    // 支付宝返回此次支付结果
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        getContent("gettask");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        getContent("gettask");
                    } else {
                        // 支付失败，给提示
                        personActivity.showToast("支付失败!");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
