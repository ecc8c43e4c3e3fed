/*
 * Shows the user's loan summary and a list of loan records, and fetches both again each time the
 * screen resumes or is pulled to refresh. onResume and onRefresh start a request; taskWorking
 * posts the stored phone number, and taskComplete receives the reply. If the reply parses as JSON
 * and its code is anything other than "0", taskComplete shows a dialog whose buttons end the
 * screen and goes no further. Otherwise it passes the unwrapped contents to setData. setData
 * rebuilds list_borr, fills the header views and swaps in one of two adapters, and the row click
 * handler reads that same list_borr by position.
 */
package com.elberex.assist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elberex.adapter.BorrowDetailAdapter;
import com.elberex.adapter.NotMessageAdapter;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.MathTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.value.BorrowDetailValue;
import com.elberex.value.MessageBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swipetoloadlayout.OnRefreshListener;
import swipetoloadlayout.SwipeToLoadLayout;

/**
 * 我的借款
 */
public class IborrowActivity extends BaseActivity implements TaskListener, OnRefreshListener {

    private static final String TAG = "IborrowActivity";

    private LinearLayout iborrow_borrow_money_linear;
    private LinearLayout iborrow_isborrow_linear;

    private TextView iborrow_canborrowlines_text;
    private TextView iborrow_combination_text;
    private TextView iborrow_isphone_text;
    private BorrowDetailAdapter adapter;
    /**
     * Loan records behind the rows; setData replaces it with a new list each time, and record i is
     * list row i + 1 because the header takes row 0.
     */
    private List<BorrowDetailValue> list_borr;
    private String isDanBao;

    /**
     * Holds one empty placeholder item, used only when there are no loan records.
     */
    private List<MessageBean> notlist;
    private NotMessageAdapter notAdapter;

    private SwipeToLoadLayout swipeToLoadLayout;
    private ListView ibr_listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iborrow);
        setStatusBarColor(R.color.topbar_bg);
        setTopbarLeftBackBtn();
        setTopbarTitle("我的借款", null);
        setTopbarRightbtn(R.mipmap.loanpage_explain, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IborrowActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://www.helper-app.example/credit.html");
                intent.putExtra("title", "借款须知");
                startActivity(intent);
            }
        });
        // Registers this activity as the task listener before init runs. init creates
        // swipeToLoadLayout, which taskComplete uses first thing.
        setAsyncListener(this);
        init();
        // The dialog shown here is removed in taskComplete when the first request, started from
        // onResume, returns.
        showProgressDlg();
    }

    private void init() {

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        ibr_listview = (ListView) findViewById(R.id.swipe_target);
        // Inflated with no parent and attached by addHeaderView below, so the header scrolls with
        // the rows and occupies list position 0.
        View view = LayoutInflater.from(this).inflate(R.layout.list_iborrow_head, null);
        iborrow_borrow_money_linear = (LinearLayout) view.findViewById(R.id.iborrow_borrow_money_linear);
        iborrow_isborrow_linear = (LinearLayout) view.findViewById(R.id.iborrow_isborrow_linear);

        iborrow_canborrowlines_text = (TextView) view.findViewById(R.id.iborrow_canborrowlines_text);
        iborrow_combination_text = (TextView) view.findViewById(R.id.iborrow_combination_text);
        iborrow_isphone_text = (TextView) view.findViewById(R.id.iborrow_isphone_text);

        LinearLayout iborrow_borrowdetail_linear = (LinearLayout) view
                .findViewById(R.id.iborrow_borrowdetail_linear);
        iborrow_borrowdetail_linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(IborrowActivity.this, BorrowDetailActivity.class);
                startActivity(intent);
            }
        });
        iborrow_borrow_money_linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IborrowActivity.this, IWantBorrowActivity.class);
                startActivity(intent);
            }
        });
        ibr_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so rows map to list_borr index position - 1; tapping
                // position 3 opens the record at index 2.
                if (position != 0){
                    // 展开还款记录
                    if (list_borr.size() > 0) {
                        Intent intent = new Intent(IborrowActivity.this, RepaymentActivity.class);
                        intent.putExtra("borrow_id", list_borr.get(position - 1).getBorrId());
                        // Strips the suffix that setData appended to the due date, so only the
                        // date itself is passed on.
                        intent.putExtra("endtime", list_borr.get(position - 1).getTime().replace("到期", ""));
                        // status and overduemoney are always sent as "0" from this screen.
                        intent.putExtra("status", "0");
                        intent.putExtra("overduemoney", "0");
                        intent.putExtra("borrMoney", list_borr.get(position - 1).getMoney());
                        startActivity(intent);
                    }
                }
            }
        });
        // The header is added before setData ever calls setAdapter, which is the order ListView
        // has long required for header views.
        ibr_listview.addHeaderView(view);
        swipeToLoadLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is used; the request has no paging, so there is nothing more to
        // load.
        swipeToLoadLayout.setLoadMoreEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the data is requested again each time the screen comes back to
        // the front, not only on first creation.
        getContent("users/validate_user_borrow.json");
        AndroidTool.isAddTime("user_borrow");
        // Starts analytics page timing under a name that onPause ends with the same string.
        MobclickAgent.onPageStart("user_borrow");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page timing started in onResume; both calls must use the same page name.
        MobclickAgent.onPageEnd("user_borrow");
        MobclickAgent.onPause(this);
    }

    @Override
    public String taskWorking(String[] params) {

        // The phone number saved in SharedData is the only field sent, under the key user[phone].
        String phone = SharedData.getInstance().getString("phone");
        HashMap<String, String> hashMap = new HashMap<String, String>();
        String reString = null;
        // Only this path builds a request; any other params[0] returns null without a network
        // call.
        if ("users/validate_user_borrow.json".equals(params[0])) {
            hashMap.put("user[phone]", phone);
            reString = WebTool.post("https://www.helper-app.example/api/v1/" + params[0], hashMap);
        }
        return reString;
    }

    @Override
    public void taskComplete(String data, String[] params) {

        // The refresh spinner and progress dialog are cleared before any checks, so both stop even
        // when the reply is rejected below.
        swipeToLoadLayout.setRefreshing(false);
        removeProgressDlg();
        Log.e(TAG, "taskComplete: " + data);

        // The raw reply's code is checked before AndroidTool.respeons runs; a code of "0" falls
        // through to the parsing below.
        if ("users/validate_user_borrow.json".equals(params[0])) {
            try {
                JSONObject node = new JSONObject(data);
                String code = node.optString("code");
                // 0:成功，继续解析
                if (code.equals("0")) {
                } else if (code.equals("950001") || code.equals("950002")
                        || code.equals("950003") || code.equals("950004")
                        || code.equals("950005") || code.equals("950030")) {
                    // For these six codes the server's msg is shown with two buttons: OK opens an
                    // external web page and closes this screen, Cancel only closes it.
                    showAlertDlg(node.optString("msg"), R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse("http://www.credit-portal.example/portal/");
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                            finish();
                        }
                    }, R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, false);
                    return;
                } else {
                    // Any other code, including a missing code field, shows msg with a single
                    // button that finishes the screen.
                    showAlertDlg(node.optString("msg"), R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, 0, null, false);
                    return;
                }
            } catch (JSONException e) {
                // A reply that is not JSON is only logged here, and handling goes on to
                // AndroidTool.respeons below.
                e.printStackTrace();
            }
        }
        String contents = AndroidTool.respeons(this, data);
        if (contents == null) {
            // A null result from respeons leaves the header and list as they were.
            return;
        }

        if ("users/validate_user_borrow.json".equals(params[0])) {

            setData(contents);
        }
    }

    /**
     * Rebuilds list_borr from scratch and refreshes the header and list. Returns false only on
     * JSONException. A record whose amount is not numeric is skipped.
     */
    public boolean setData(String data) {

        try {

            // A new list is built instead of clearing the old one, which the current adapter keeps
            // holding until it is replaced at the end.
            list_borr = new ArrayList<BorrowDetailValue>();
            JSONObject node = new JSONObject(data);

            // Both info and list are required; a missing one throws before any view is touched, so
            // setData returns false with the screen unchanged.
            JSONObject info = node.getJSONObject("info");
            JSONObject list = node.getJSONObject("list");

            // Records are read from list.map.resultMapList only when list has no data key;
            // otherwise list_borr stays empty and the placeholder row is shown.
            if (!list.has("data") && list.getJSONObject("map") != null) {
                JSONObject map = list.getJSONObject("map");
                JSONArray resultMapList = map.getJSONArray("resultMapList");

                for (int i = 0; i < resultMapList.length(); i++) {

                    BorrowDetailValue value = new BorrowDetailValue();
                    // 到期时间
                    value.setTime(resultMapList.getJSONObject(i).optString("redePayDate") + "到期");

                    value.setBorrId(resultMapList.getJSONObject(i).optString("borrId"));
                    // 借款金额
                    String borrowMenoy = resultMapList.getJSONObject(i).optString("borrMoney");
                    // borrMoney must parse as a double, otherwise the record is skipped.
                    try {
                        value.setMoney(MathTool.getTwo(Double.parseDouble(borrowMenoy)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // continue jumps past list_borr.add, so the list holds only records with a
                        // numeric amount, and row positions stay in step with it.
                        continue;
                    }
                    // 标类型
                    value.setType("");
                    // Status text is set only for redeState "0" and "2"; for any other value it
                    // stays unset, while setStatus_label below keeps the raw redeState on the
                    // record.
                    if (resultMapList.getJSONObject(i).optString("redeState").equals("0")) {
                        value.setStatus("去还款");
                    } else if (resultMapList.getJSONObject(i).optString("redeState").equals("2")) {
                        value.setStatus("逾期/还款中");
                    } else if (resultMapList.getJSONObject(i).optString("redeState").equals("1")) {
                    }
                    value.setStatus_label(resultMapList.getJSONObject(i).optString("redeState"));
                    list_borr.add(value);
                }
            }
            String xgxy = info.optString("xgxy");
            String cmoney = info.optString("cmoney"); // 借款总额度
            String rate = info.optString("rate"); // 借款利率
            String kejieedu = info.optString("kejieedu"); // 可借额度
            String qishu = info.optString("qishu"); // 借款期数

            String returmsg = null;
            if (info.has("returnMsg")) {
                returmsg = info.optString("returnMsg");
            }

            // The message view is shown for a non-empty returnMsg and hidden otherwise, so a
            // message from an earlier load does not stay on screen.
            if (returmsg != null && returmsg.length() > 0) {
                iborrow_isphone_text.setVisibility(View.VISIBLE);
                iborrow_isphone_text.setText(returmsg);
            } else {
                iborrow_isphone_text.setVisibility(View.GONE);
            }
            // The borrowable figure below is kejieedu plus cmoney, and it is cleared when either
            // does not parse as a number. For example, 300 and 200 display as getTwo(500.0).
            isDanBao = info.optString("isDanBao");
            // 总额度
            String credit = info.optString("credit");

            // 可借额度:
            try {
                iborrow_canborrowlines_text.setText(MathTool.getTwo(Double.parseDouble(kejieedu)
                        + Double.parseDouble(cmoney)) + "");
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // Clearing the text keeps a figure from an earlier load from staying on screen.
                iborrow_canborrowlines_text.setText("");
            }
            // 总额度
            iborrow_combination_text.setText("总额度" + credit + "元");

        } catch (JSONException e) {
            e.printStackTrace();
            // Returns before the adapter section, so the list keeps whatever adapter it had.
            return false;
        }
        // With no records the list is disabled and shows one placeholder row. The click handler
        // also checks for an empty list. iborrow_isborrow_linear is made visible only in the other
        // branch and is hidden again here.
        if (list_borr.size() == 0) {
            ibr_listview.setEnabled(false);
            iborrow_isborrow_linear.setVisibility(View.GONE);
            notlist = new ArrayList<MessageBean>();
            MessageBean bean = new MessageBean();
            notlist.add(bean);
            notAdapter = new NotMessageAdapter(notlist, LayoutInflater.from(IborrowActivity.this),
                    "borrow", 0);
            ibr_listview.setAdapter(notAdapter);

        } else {
            ibr_listview.setEnabled(true);
            iborrow_isborrow_linear.setVisibility(View.VISIBLE);
            // list_borr is a new list on every load, so the adapter is rebuilt with it
            adapter = new BorrowDetailAdapter(IborrowActivity.this, list_borr, "");
            ibr_listview.setAdapter(adapter);
        }
        return true;
    }

    @Override
    public void onRefresh() {

        // With no network the spinner is stopped at once, since no reply will reach taskComplete
        // to stop it.
        if (!AndroidTool.isNetworkAvailable(this)) {
            swipeToLoadLayout.setRefreshing(false);
        } else {
            // Uses the same path that taskWorking and taskComplete match on, so the reply goes
            // through the same checks and setData as the onResume load.
            updateCacheRefresh("users/validate_user_borrow.json");
        }
    }
}
