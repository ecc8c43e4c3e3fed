/*
 * Shows the wallet balance and its payment history as a pull-to-refresh, load-more list, and is
 * the entry point to withdrawing money. Page requests go through taskWorking, which reads the
 * wallet_id from SharedData and chooses the first page or the next page by the tag it is given;
 * their replies arrive in taskComplete. isBalance parses each reply, and it holds the shared
 * state: the balance, the two wallet flags the withdrawal click checks, the paging numbers
 * onLoadMore reads and the list the adapter shows. An empty history swaps the list to a one-row
 * placeholder adapter, and the next non-empty reply swaps the real adapter back in.
 */
package com.elberex.assist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elberex.adapter.BalanceAdapter;
import com.elberex.adapter.NotMessageAdapter;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.value.BalanceValue;
import com.elberex.value.MessageBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipetoloadlayout.OnLoadMoreListener;
import swipetoloadlayout.OnRefreshListener;
import swipetoloadlayout.SwipeToLoadLayout;

public class BalanceActivity extends BaseActivity implements TaskListener, OnRefreshListener, OnLoadMoreListener{

    private static final String TAG = "BalanceActivity";
    private SwipeToLoadLayout swipeToLoadLayout;
    private List<BalanceValue> list;
    private ListView balance_listview;
    private TextView balance_prica_text;
    private TextView balance_withdrawal_text;
    private BalanceAdapter adapter;
    private List<MessageBean> notlist;
    private NotMessageAdapter notAdapter;
    /**
     * Both paging numbers are copied from the server's "paging" object on every parsed reply, so
     * they describe the last page received and not how many pages were requested.
     */
    private int page;
    private int total_pages;
    /**
     * Kept as the server's string so it can be shown in the header with a unit suffix and passed
     * unchanged to WithDrawActivity.
     */
    private String balance;
    /**
     * These two wallet flags decide which path the withdrawal tap takes, and they stay false until
     * the first reply has been parsed.
     */
    private boolean payment_initialized;
    private boolean ali_binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        setAsyncListener(this);
        setStatusBarColor(R.color.topbar_bg);
        setTopbarLeftBackBtn();
        setTopbarTitle("收支明细" , null);
        init();
        // The first load uses the "payments.json" tag, so isBalance treats it as a refresh and
        // starts the list from that page.
        getContent("payments.json");
        showProgressDlg();
    }


    private void init() {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        balance_listview = (ListView) findViewById(R.id.swipe_target);
        // The header holding the balance and the withdrawal link is part of the ListView rather
        // than the layout, so it scrolls with the rows and survives adapter swaps.
        View header = LayoutInflater.from(this).inflate(R.layout.list_balance_header, null);
        balance_listview.addHeaderView(header);
        balance_prica_text = (TextView) header.findViewById(R.id.balance_prica_text);
        balance_withdrawal_text = (TextView) header.findViewById(R.id.balance_withdrawal_text);
        balance_withdrawal_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidTool.isAddLine("cash");
                // If no payment password is set, a dialog offers PaypwdActivity. If one is set,
                // the wallet must also have an ali account bound before WithDrawActivity opens
                // with the current balance.
                if(payment_initialized){
                    if(ali_binding){
                        Intent intent = new Intent(BalanceActivity.this, WithDrawActivity.class);
                        intent.putExtra("balance", balance);
                        startActivity(intent);
                    }else{
                        showAlertDlg("未绑定支付宝，请去个人信息绑定支付宝",
                                R.string.ok,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // OK on this alert closes the whole activity, not just the
                                        // dialog.
                                        finish();
                                    }
                                },
                                0,
                                null,
                                true
                        );
                    }
                }else{
                    // This dialog stays up while PaypwdActivity is in front; onResume removes it
                    // when the user comes back.
                    showAlertDlg("设置提现密码",
                            R.string.ok,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(BalanceActivity.this, PaypwdActivity.class);
                                    startActivity(intent);
                                }
                            },
                            R.string.cancel,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    removeAlertDlg();
                                }
                            },
                            true
                    );
                }
            }
        });
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen reloads the first page through getCacheRefresh, using the
        // same tag as the initial load.
        getCacheRefresh("payments.json");
    }

    @Override
    protected void onResume() {
        super.onResume();
        removeAlertDlg();
        AndroidTool.isAddTime("balance");
        MobclickAgent.onPageStart("balance");
        MobclickAgent.onResume(this);
        // When offline, the progress dialog opened in onCreate is dismissed here, since no reply
        // may come to remove it.
        if (!AndroidTool.isNetworkAvailable(this)){
            removeProgressDlg();
            showToast("网络异常");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("balance");
        MobclickAgent.onPause(this);
    }

    @Override
    public String taskWorking(String[] param) {
        String ret = null;
        String wallet_id = SharedData.getInstance().getString("wallet_id");
        if(param[0].equals("payments.json")) {
            String urlstr = "https://www.appserver.example/api/v1/wallets/" + wallet_id + "/payments.json?wallet_id="+wallet_id;
            ret = WebTool.getResponseString(urlstr, null);
        }else if(param[0].equals("down")) {
            // Past the last page nothing is requested and null is returned, which taskComplete
            // does not parse.
            if(page < total_pages){
                // The page after the current one is requested. A successful response then sets
                // page to the server's current_page.
                String urlstr = "https://www.appserver.example/api/v1/wallets/"+wallet_id+ "/payments.json?wallet_id="+wallet_id+"&page="+(page + 1);
                ret = WebTool.getResponseString(urlstr, null);
            }
        }
        return ret;
    }

    @Override
    public void taskComplete(String taskResult, String[] taskParam) {
        // Both swipe indicators and the progress dialog are cleared first, so the UI settles
        // whatever the reply holds.
        swipeToLoadLayout.setLoadingMore(false);
        swipeToLoadLayout.setRefreshing(false);
        removeProgressDlg();
        Log.e(TAG, "taskComplete: "+taskResult);
        String result = null;
        // Only a non-null result from respeons gets parsed; otherwise the indicators are already
        // cleared and nothing else changes.
        result = AndroidTool.respeons(this, taskResult);

        if(result != null) {
            if (taskParam[0].equals("payments.json")) {
                // "payments.json" maps to the "refresh" mode, which replaces the list, while
                // "down" appends the next page.
                if (!isBalance(result, "refresh")) {
                    showToast("载入失败");
                }
            }
            if (taskParam[0].equals("down")) {
                if (!isBalance(result, "down")) {
                    showToast("载入失败");
                }
            }
        }
    }

    /**
     * Returns false only when a required key ("wallet", "paging", "payments") or a row is not
     * valid JSON. Paging, balance and the flags are assigned before "payments" is read, so a reply
     * that fails there still updates them.
     */
    public boolean isBalance(String result, String type){
        try {
            JSONObject json = new JSONObject(result);
            JSONObject wallet = json.getJSONObject("wallet");
            JSONObject paging = json.getJSONObject("paging");
            page = paging.optInt("current_page");
            total_pages = paging.optInt("total_pages");
            balance = wallet.optString("balance");
            balance_prica_text.setText(balance+"元");
            ali_binding = wallet.optBoolean("ali_binding");
            Log.e(TAG, "isBalance: "+ali_binding );
            payment_initialized = wallet.optBoolean("payment_initialized");
            JSONArray payments = json.getJSONArray("payments");
            // The first reply creates the list, a refresh clears it, and a "down" reply keeps the
            // rows and appends to them.
            if(list == null){
                list = new ArrayList<>();
            }else if(type.equals("refresh")){
                list.clear();
            }
            for(int i=0;i<payments.length();i++) {
                BalanceValue value = new BalanceValue();
                String cash_flow = payments.getJSONObject(i).optString("cash_flow");
                // The sign comes from cash_flow. For example, "in" with amount "12.50" shows
                // "+12.50", "out" shows "-12.50", and any other value shows the amount unsigned.
                if(cash_flow.equals("in")){
                    value.setAmount("+"+payments.getJSONObject(i).optString("amount"));
                }else if(cash_flow.equals("out")){
                    value.setAmount("-"+payments.getJSONObject(i).optString("amount"));
                }else {
                    value.setAmount(payments.getJSONObject(i).optString("amount"));
                }
                // Rows without an avatar get a fixed default image path, and rows without a
                // payment_name get a fixed withdrawal label.
                if(payments.getJSONObject(i).has("avatar")){
                    value.setOwner(payments.getJSONObject(i).optString("avatar"));
                }else{
                    value.setOwner("/res/images/avatar.png");
                }
                if(payments.getJSONObject(i).has("payment_name")){
                    value.setPayment_name(payments.getJSONObject(i).optString("payment_name"));
                }else {
                    value.setPayment_name("提现支付宝");
                }
                // created_at is read as seconds and multiplied by 1000 because settime works in
                // milliseconds. A missing value reads as 0, which shows as the full age since the
                // epoch in days.
                long create_at = payments.getJSONObject(i).optLong("created_at");
                value.setCreated_at(settime(create_at * 1000));
                list.add(value);
            }
         }catch (JSONException e){
            e.printStackTrace();
            return false;
        }
        // With no rows, loading more and taps are disabled and a single empty MessageBean feeds
        // NotMessageAdapter, which shows the placeholder row.
        if(list.size()==0){
            swipeToLoadLayout.setLoadMoreEnabled(false);
            balance_listview.setEnabled(false);
            notlist = new ArrayList<>();
            MessageBean bean = new MessageBean();
            notlist.add(bean);
            notAdapter = new NotMessageAdapter(notlist, LayoutInflater.from(this), "balance",0);
            balance_listview.setAdapter(notAdapter);
        }else {
            balance_listview.setEnabled(true);
            swipeToLoadLayout.setLoadMoreEnabled(true);
            if(adapter == null){
                adapter = new BalanceAdapter(this, list);
                balance_listview.setAdapter(adapter);
            }else {
                // If the placeholder adapter is in place, the real adapter is set back before it
                // is notified. Clearing notAdapter afterwards marks that no swap is pending.
                if(notAdapter != null){
                    balance_listview.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
            notAdapter = null;
        }
        return true;
    }

    @Override
    public void onLoadMore() {
        if (!AndroidTool.isNetworkAvailable(this)){
            swipeToLoadLayout.setLoadingMore(false);
            showToast("网络异常");
        }else{
            // Equality with total_pages stops here before a request is made; taskWorking also
            // checks page < total_pages before building the URL.
            if(page == total_pages){
                showToast("数据已加载完成");
                swipeToLoadLayout.setLoadingMore(false);
            }else{
                updateCacheRefresh("down");
            }
        }
    }

    @Override
    public void onRefresh() {
        if (!AndroidTool.isNetworkAvailable(this)){
            swipeToLoadLayout.setRefreshing(false);
            showToast("网络异常");
        }else{
            updateCacheRefresh("payments.json");
        }
    }

    /**
     * Turns a millisecond timestamp into a relative age using integer division. For example, 90
     * seconds ago gives "1" in the minute unit, and 7500 seconds gives 2 in the hour unit, since
     * 7500/60/60 = 2.
     */
    public String settime(long createdat){
        long nowtime = System.currentTimeMillis();
        int seconds = (int) ((nowtime - createdat)/1000);
        String result ;
        if(seconds < 60){
            result = seconds+"秒前";
        }else if(seconds < 60*60){
            result = (seconds/60)+"分前";
        }else if(seconds < 60*60*24){
            result = (seconds/60/60)+"小时前";
        }else{
            result = (seconds/60/60/24)+"天前";
        }
        return result;
    }
}
