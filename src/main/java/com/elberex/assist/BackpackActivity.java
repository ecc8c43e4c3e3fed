/*
 * Shows the user's coupon bag in a pull-to-refresh list, fetched for the wallet id stored in
 * SharedData. getContent passes a request name that taskWorking maps either to a GET of the coupon
 * list or to a POST that uses a credit coupon, and taskComplete rebuilds the shared list from the
 * reply. Tapping a row picks an action from that coupon's precondition, and a successful credit
 * use fetches the list again. The list is also refetched on restart and on pull-down; the
 * top-right button opens the history screen.
 */
package com.elberex.assist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.elberex.adapter.BackpackAdapter;
import com.elberex.bean.BackpackBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackpackActivity extends BaseActivity implements TaskListener, XListView.IXListViewListener {
    private XListView lv;
    private List<BackpackBean> list;
    /**
     * Set by a row tap just before the credit request; taskWorking builds the use URL from it, so
     * it must be set before getContent("credit").
     */
    private String credit_id;
    private String from_activity;

    public BackpackActivity() {
        super();
        // Created once and reused: each coupon fetch clears and refills this list, and the row
        // click handler indexes into the same list.
        list = new ArrayList<BackpackBean>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backpack);
        setStatusBarColor(R.color.topbar_bg);
        setAsyncListener(this);
        setTopbarLeftBackBtn();
        setTopbarTitle("卡券包", null);
        setTopbarRightbtn(R.mipmap.confirmpaymentpage_icon_history, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BackpackActivity.this,BackpackOverdueActivity.class);
                startActivity(intent);
            }
        });
        lv = (XListView) findViewById(R.id.lv);
        lv.setXListViewListener(this);
        lv.setPullRefreshEnable(true);
        // Paging is off and onLoadMore is empty; the whole bag arrives in one response.
        lv.setPullLoadEnable(false);
        showProgressDlg();
        getContent("coupons.json");
    }

    @Override
    public String taskWorking(String[] params) {
        String s = null;
        String wallet_id = SharedData.getInstance().getString("wallet_id");
        if (params[0].equals("coupons.json")) {
            // The wallet id goes into both the path and the query string.
            s = WebTool.getResponseString("https://www.app-host.example/api/v1/wallets/" + wallet_id + "/coupons.json?wallet_id=" + wallet_id + "&type=bag", null);
        } else if (params[0].equals("credit")) {
            HashMap<String, String> map = new HashMap<>();
            // The POST body is an empty map; the coupon is identified only by credit_id in the
            // URL.
            s = WebTool.post("https://www.app-host.example/api/v1/coupons/" + credit_id + "/use", map);
        }
        return s;
    }

    @Override
    public void taskComplete(String data1, String[] params) {
        removeProgressDlg();
        String data = AndroidTool.respeons(this, data1);

        if (params[0].equals("coupons.json")) {
            // The refresh indicator is stopped before data is checked, so a failed fetch still
            // ends the pull-down animation.
            lv.stopRefresh();
            if (data != null) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray jsonArray = jsonObject.getJSONArray("coupons");
                    // Clearing before refilling keeps repeated refreshes from duplicating rows.
                    list.clear();
                    if (jsonArray.length() > 0) {
                        // Hides the empty-state view in case an earlier empty reply showed it.
                        findViewById(R.id.tasknone_lin).setVisibility(View.GONE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String name = object.getString("name");
                            String id = object.getString("id");
                            String end = object.getString("valid_to");
                            boolean isCard = object.getBoolean("card");
                            // Card coupons carry a precondition that later decides the tap action.
                            // Only lottery and additional_checkin cards also keep their
                            // description, which the tap handler splits. Non-card coupons keep
                            // description, price and start date instead.
                            if (isCard) { // 兑换的卡券
                                String precondition = object.getString("precondition");
                                BackpackBean backpackBean = new BackpackBean(name, id, end, precondition, isCard);
                                if ("lottery".equals(precondition) || "additional_checkin".equals(precondition)) {
                                    backpackBean.setDes(object.getString("description"));
                                }
                                list.add(backpackBean);
                            } else {
                                String des = object.getString("description");
                                String price = object.getString("price");
                                String from = object.getString("valid_from");
                                BackpackBean backpackBean = new BackpackBean(name, des, price, id, from, end, isCard);
                                list.add(backpackBean);
                            }
                        BackpackAdapter backpackAdapter = new BackpackAdapter(this, list);
                        lv.setAdapter(backpackAdapter);
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Rows are offset by one: position 1 maps to list index 0, so
                                // every lookup uses position minus one.
                                if ("raise_amount".equals(list.get(position - 1).getPrecondition()) || "free_interest".equals(list.get(position - 1).getPrecondition())) {
                                    removeAlertDlg();
                                    Intent intent = new Intent(BackpackActivity.this, IWantBorrowActivity.class);
                                    startActivity(intent);
                                } else if ("credit".equals(list.get(position - 1).getPrecondition())) {
                                    // Stored in the field first because taskWorking reads
                                    // credit_id, not the request params, to build the URL.
                                    credit_id = list.get(position-1).getId();
                                    showProgressDlg();
                                    getContent("credit");
                                } else if ("lottery".equals(list.get(position - 1).getPrecondition()) || "additional_checkin".equals(list.get(position - 1).getPrecondition())) {
                                    // The description is a comma list read by index: 0 activity
                                    // id, 1 activity description, 2 activity name, 3 path appended
                                    // to the site URL, 4 icon URL, 5 top bar flag. It must have at
                                    // least six parts.
                                    String[] desArray = list.get(position - 1).getDes().split(",");
                                    Intent intent = new Intent(BackpackActivity.this, WebViewActivity.class);
                                    intent.putExtra("url", "https://www.app-host.example/" + desArray[3]);
                                    intent.putExtra("istopbar", desArray[5]);
                                    intent.putExtra("ac_des", desArray[1]);
                                    intent.putExtra("ac_name", desArray[2]);
                                    intent.putExtra("icon_url", desArray[4]);
                                    intent.putExtra("title", "活动详情");
                                    intent.putExtra("from", "activity");
                                    intent.putExtra("activity_id", desArray[0]);
                                    startActivity(intent);

                                } else if ("erase_remark".equals(list.get(position - 1).getPrecondition())) {
                                    // Opens the person screen marked as coming from the backpack,
                                    // passing the current user id and the card id. A precondition
                                    // matching no branch does nothing on tap.
                                    Intent intent = new Intent(BackpackActivity.this, PersonActivity.class);
                                    intent.putExtra("from", "backpack");
                                    intent.putExtra("user_id", SharedData.getInstance().getString("user_id"));
                                    intent.putExtra("card_id", list.get(position - 1).getId());
                                    startActivity(intent);
                                }
                            }
                        });
                            }
                    } else {
                        // An empty reply still sets an adapter over the cleared list, so old rows
                        // disappear before the empty-state view is shown.
                        lv.setAdapter(new BackpackAdapter(this, list));
                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tasknone_lin);
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("BackpackActivity", e.toString());
                }
            }
        } else if (params[0].equals("credit")) {
            try {
                // The raw response is parsed here. msg is shown whatever the code, and code 0
                // refetches the list. A reply without a code also counts as 0, because optInt
                // defaults to 0.
                JSONObject jsonObject = new JSONObject(data1);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                showToast(msg);
                if (code == 0) {
                    getContent("coupons.json");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the history, borrow, web or person screen refetches the list, without a
        // progress dialog.
        getContent("coupons.json");
    }

    @Override
    public void onRefresh() {
        // With no network the request is skipped. The refresh header is then stopped after 1500 ms
        // so the spinner does not stay on.
        if (AndroidTool.isNetworkAvailable(this)) {
            getContent("coupons.json");
        } else {
            showToast("网络异常");
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lv.stopRefresh();
                }
            }, 1500);

        }
    }

    @Override
    public void onLoadMore() {

    }
}
