/*
 * Shows one loan's header amounts and its repayment instalments. The borrId extra from the caller
 * is kept in a field and posted with the stored phone in taskWorking. taskComplete passes the
 * reply to setData, which fills the header labels and binds a freshly built list on every call.
 * Tapping an instalment opens RepaymentActivity with the loan id and that row's due time, raw
 * state code, overdue interest and amount. Pulling down repeats the request with the same borrId.
 */
package com.elberex.assist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elberex.adapter.BorrowDetailAdapter;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.MathTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.value.BorrowDetailValue;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipetoloadlayout.OnRefreshListener;
import swipetoloadlayout.SwipeToLoadLayout;

public class BorrowDetailsActivity extends BaseActivity implements TaskListener, OnRefreshListener {
    private ListView activity_borrowdetails;
    private List<BorrowDetailValue> list;
    private BorrowDetailAdapter adapter;
    private static final String TAG = "BorrowDetailsActivity";
    private TextView borrowdetails_date_text, borrowdetails_type_text, borrowdetails_money1_text,
            borrowdetails_money2_text, borrowdetails_money3_text;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * The loan id from the launching intent. The request, the refresh and the repayment screen all
     * use it.
     */
    String borrId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrowdetails);
        setStatusBarColor(R.color.topbar_bg);
        setTopbarLeftBackBtn();
        setTopbarTitle("借款详情", null);
        setAsyncListener(this);
        init();
        // Read before the request because getContent passes it on, and it arrives as params[1] in
        // taskWorking.
        borrId = getIntent().getStringExtra("borrId");
        showProgressDlg();
        getContent("users/user_borrowing_info.json", borrId);
    }

    private void init() {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        activity_borrowdetails = (ListView) findViewById(R.id.swipe_target);
        borrowdetails_date_text = (TextView) findViewById(R.id.borrowdetails_date_text);
        borrowdetails_type_text = (TextView) findViewById(R.id.borrowdetails_type_text);
        borrowdetails_money1_text = (TextView) findViewById(R.id.borrowdetails_money1_text);
        borrowdetails_money2_text = (TextView) findViewById(R.id.borrowdetails_money2_text);
        borrowdetails_money3_text = (TextView) findViewById(R.id.borrowdetails_money3_text);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setLoadMoreEnabled(false);
        activity_borrowdetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BorrowDetailsActivity.this, RepaymentActivity.class);
                intent.putExtra("borrow_id", borrId);
                // Removes the literal text "应还" from the row's time before sending it as
                // "endtime".
                intent.putExtra("endtime", list.get(position).getTime().replace("应还", ""));
                // "status" carries the raw state code kept in status_label, not the display text
                // set through setStatus.
                intent.putExtra("status", list.get(position).getStatus_label());
                intent.putExtra("overduemoney", list.get(position).getYuQiLiXiMoney());
                intent.putExtra("borrMoney", list.get(position).getMoney());
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page "borrow_detail" opens here and closes under the same name in onPause.
        AndroidTool.isAddTime("borrow_detail");
        MobclickAgent.onPageStart("borrow_detail");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("borrow_detail");
        MobclickAgent.onPause(this);
    }

    @Override
    public String taskWorking(String[] params) {
        String data = null;
        String phone = SharedData.getInstance().getString("phone");
        HashMap<String, String> map = new HashMap<String, String>();
        if ("users/user_borrowing_info.json".equals(params[0])) {
            map.put("user[phone]", phone);
            // The loan id goes to the server as "borrowid", next to the phone.
            map.put("borrowid", params[1]);
            data = WebTool.post("https://www.loanservice.example/api/v1/users/user_borrowing_info.json", map);
        }
        return data;
    }

    @Override
    public void taskComplete(String data, String[] params) {
        // The dialog and spinner close before the reply is checked, so they also close on failure.
        // If AndroidTool.respeons returns null, the screen stays as it was.
        removeProgressDlg();
        swipeToLoadLayout.setRefreshing(false);
        Log.e(TAG, "taskComplete: " + data);
        data = AndroidTool.respeons(BorrowDetailsActivity.this, data);
        if (data != null) {
            if ("users/user_borrowing_info.json".equals(params[0])) {
                setData(data);
            }
        }
    }

    /**
     * Always returns true. A JSONException or NumberFormatException is swallowed after logging, and
     * any rows parsed before it are still shown.
     */
    public boolean setData(String data) {
        try {
            // A new list is created before parsing. If an exception is thrown, the rows added so
            // far are still bound below. If "info" or "list" is missing, the empty list clears the
            // screen while the header labels keep their old text.
            list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(data);
            // The root must hold an "info" object with the loan header and a "list" array with one
            // object per instalment.
            JSONObject info_json = jsonObject.getJSONObject("info");
            JSONArray list_array = jsonObject.getJSONArray("list");
            String borrTitle = info_json.optString("borrTitle");//借款标题
            String borrInsertTime = info_json.optString("borrInsertTime");//借款时间
            String borrMoney = info_json.optString("borrMoney");//借款总金额
            String weiHuanMoney = info_json.optString("weiHuanMoney");//还款未还金额
            String yiHuanMoney = info_json.optString("yiHuanMoney");//还款已还金额

            borrowdetails_date_text.setText(borrInsertTime);
            borrowdetails_type_text.setText(borrTitle);
            // Missing amounts become "" and make parseDouble throw NumberFormatException, which
            // is caught below like a JSONException.
            borrowdetails_money1_text.setText(MathTool.getTwo(Double.parseDouble(weiHuanMoney)));
            borrowdetails_money2_text.setText(MathTool.getTwo(Double.parseDouble(yiHuanMoney)));
            borrowdetails_money3_text.setText(MathTool.getTwo(Double.parseDouble(borrMoney)));

            for (int i = 0; i < list_array.length(); i++) {
                BorrowDetailValue borrow = new BorrowDetailValue();
                String yingHaiMoney = list_array.getJSONObject(i).optString("yingHaiMoney");
                // A missing or non-numeric yingHaiMoney stops the loop before this instalment is
                // added. Earlier instalments are still shown.
                borrow.setMoney(MathTool.getTwo(Double.parseDouble(yingHaiMoney)));
                borrow.setTime(list_array.getJSONObject(i).optString("borrTime"));
                // Only states "0", "1" and "2" get a display status; any other state leaves
                // setStatus uncalled for that row. Example: state "2" shows the overdue text and
                // still carries "2" in status_label.
                if (list_array.getJSONObject(i).optString("state").equals("0")) {
                    borrow.setStatus("去还款");
                } else if (list_array.getJSONObject(i).optString("state").equals("1")) {
                    borrow.setStatus("还款结束");
                } else if (list_array.getJSONObject(i).optString("state").equals("2")) {
                    borrow.setStatus("已逾期/去还款");
                }
                // The raw code is stored separately because the click handler sends it on as
                // "status".
                borrow.setStatus_label(list_array.getJSONObject(i).optString("state"));
                borrow.setYuQiLiXiMoney(list_array.getJSONObject(i).optString("yuQiLiXiMoney"));
                borrow.setType("");
                list.add(borrow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The adapter is always replaced so the shown rows match the list field.
        adapter = new BorrowDetailAdapter(BorrowDetailsActivity.this, list, "BorrowDetailsActivity");
        activity_borrowdetails.setAdapter(adapter);
        return true;
    }

    @Override
    public void onRefresh() {
        boolean network = AndroidTool.isNetworkAvailable(BorrowDetailsActivity.this);
        if (!network) {
            // With no network, only the spinner stops; unlike the list screen, no toast is shown.
            swipeToLoadLayout.setRefreshing(false);
        } else {
            // Sends the same key and borrId as onCreate, so the reply reaches setData again.
            updateCacheRefresh("users/user_borrowing_info.json", borrId);
        }
    }
}
