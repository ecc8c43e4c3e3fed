/*
 * Shows the signed-in user's borrowing totals and a list of their loans, reloaded by pulling down.
 * onCreate registers this activity for async callbacks and requests the key
 * "users/user_borrowing_info.json". taskWorking posts the stored phone for that key, and
 * taskComplete hands the reply to setData, which fills three amount labels and swaps in new rows.
 * Tapping a row opens BorrowDetailsActivity with that row's borrId, unless its status rules it
 * out. onRefresh requests the same key, so the first load and every refresh end in taskComplete.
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

public class BorrowDetailActivity extends BaseActivity implements TaskListener, OnRefreshListener {

    private static final String TAG = "BorrowDetailActivity";
    private SwipeToLoadLayout swipeToLoadLayout;
    private ListView borrowdetail_listview;
    /**
     * Rows bound to the adapter. The click handler reads this list by position, so it is replaced
     * only when the adapter is replaced.
     */
    private List<BorrowDetailValue> list_bda;
    private BorrowDetailAdapter adapter;
    private TextView bd_yqje_text, bd_jkje_text, bd_yhje_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrowdetail);
        setAsyncListener(this);
        setTopbarLeftBackBtn();
        setStatusBarColor(R.color.topbar_bg);
        setTopbarTitle("借款明细", null);
        showProgressDlg();
        getContent("users/user_borrowing_info.json");
        init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page "borrow_list" opens here and closes under the same name in onPause.
        AndroidTool.isAddTime("borrow_list");
        MobclickAgent.onPageStart("borrow_list");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("borrow_list");
        MobclickAgent.onPause(this);
    }

    private void init() {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        borrowdetail_listview = (ListView) findViewById(R.id.swipe_target);
        bd_yqje_text = (TextView) findViewById(R.id.bd_yqje_text);
        bd_jkje_text = (TextView) findViewById(R.id.bd_jkje_text);
        bd_yhje_text = (TextView) findViewById(R.id.bd_yhje_text);
        borrowdetail_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //状态为0、1、2、5时不跳转
                String status_id = list_bda.get(position).getStatus();
                // Rows with status "0", "1", "2" or "5" do not open anything. Any other value
                // opens the detail screen, including "" when borrState was missing. Example:
                // status "3" opens BorrowDetailsActivity with that row's borrId.
                if (!status_id.equals("0") && !status_id.equals("1") && !status_id.equals("2") && !status_id.equals("5")) {
                    Intent intent = new Intent(BorrowDetailActivity.this, BorrowDetailsActivity.class);
                    intent.putExtra("borrId", list_bda.get(position).getBorrId());
                    startActivity(intent);
                }

            }
        });
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setLoadMoreEnabled(false);
    }

    @Override
    public String taskWorking(String[] params) {
        HashMap<String, String> map = new HashMap<>();
        String phone = SharedData.getInstance().getString("phone");

        String data = null;
        // Only this key sends a request; any other key returns null.
        if ("users/user_borrowing_info.json".equals(params[0])) {
            map.put("user[phone]", phone);
            data = WebTool.post("https://www.loanservice.example/api/v1/users/user_borrowing_list.json", map);
        }
        return data;
    }

    @Override
    public void taskComplete(String data, String[] params) {

        // The spinner and dialog close before the reply is checked, so they close on failure too.
        swipeToLoadLayout.setRefreshing(false);
        removeProgressDlg();
        Log.e(TAG, "taskComplete: " + data);
        // When AndroidTool.respeons returns null, nothing below runs and the screen keeps its
        // previous totals and rows.
        data = AndroidTool.respeons(BorrowDetailActivity.this, data);
        if (data != null) {
            if ("users/user_borrowing_info.json".equals(params[0])) {
                // setData's true or false result is only logged.
                Log.e(TAG, "taskComplete: " + setData(data));

            }
        }
    }

    /**
     * Returns false on JSONException. A missing amount becomes "" through optString, and
     * Double.parseDouble then throws NumberFormatException, which also returns false.
     */
    @SuppressWarnings("deprecation")
    public boolean setData(String data) {
        // The list is replaced only together with the adapter, so the click handler reads the rows
        // on screen.
        List<BorrowDetailValue> rows = new ArrayList<>();
        try {
            // The root must hold a "list" object with the totals and a "data" object whose
            // "resultMapList" array has one entry per loan. If any of these is missing, a
            // JSONException is thrown before any label changes.
            JSONObject responeJson = new JSONObject(data);
            JSONObject list_json = responeJson.getJSONObject("list");
            JSONObject data_json = responeJson.getJSONObject("data");
            JSONArray resultMapList_array = data_json.getJSONArray("resultMapList");
            String jkje = list_json.optString("jkje");//借款金额
            String yqje = list_json.optString("yqje");//逾期金额
            String dhje = list_json.optString("dhje");//待还金额
            String yhje = list_json.optString("yhje");//已还金额

            // The labels are set before the rows are parsed. If a later borrMoney is bad, the new
            // totals stay on screen next to the old rows.
            bd_yqje_text.setText(MathTool.getTwo(Double.parseDouble(yqje)));
            bd_jkje_text.setText(MathTool.getTwo(Double.parseDouble(jkje)));
            bd_yhje_text.setText(MathTool.getTwo(Double.parseDouble(yhje)));

            for (int i = 0; i < resultMapList_array.length(); i++) {
                BorrowDetailValue bda = new BorrowDetailValue();
                String borrTitle = resultMapList_array.getJSONObject(i).optString("borrTitle");//借款期数
                String borrInsertTime = resultMapList_array.getJSONObject(i).optString("borrInsertTime");//借款时间
                String borrState = resultMapList_array.getJSONObject(i).optString("borrState");//借款状态
                String borrId = resultMapList_array.getJSONObject(i).optString("borrId");//借款订单ID
                String borrMoney = resultMapList_array.getJSONObject(i).optString("borrMoney");//借款值

                bda.setType(borrTitle);
                bda.setTime(borrInsertTime);
                bda.setStatus(borrState);
                bda.setBorrId(borrId);
                // A missing or non-numeric borrMoney in any row aborts the parse, so no row from
                // this reply is shown.
                bda.setMoney(MathTool.getTwo(Double.parseDouble(borrMoney)));

                rows.add(bda);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        // An empty resultMapList keeps the previous rows and adapter, and the method still returns
        // true.
        if (rows.size() != 0) {
            list_bda = rows;
            adapter = new BorrowDetailAdapter(BorrowDetailActivity.this, list_bda,"BorrowDetailActivity");
            borrowdetail_listview.setAdapter(adapter);
        }
        return true;
    }

    @Override
    public void onRefresh() {//下拉

        // With no network, the spinner stops at once and a toast appears instead of a request.
        boolean network = AndroidTool.isNetworkAvailable(BorrowDetailActivity.this);
        if (!network) {
            swipeToLoadLayout.setRefreshing(false);
            showToast("网络异常");
        } else {
            updateCacheRefresh("users/user_borrowing_info.json");
        }

    }
}
