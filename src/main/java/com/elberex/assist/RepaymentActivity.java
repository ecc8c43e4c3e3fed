package com.elberex.assist;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alipay.PayResult;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.MathTool;
import com.elberex.utility.PayUtil;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Repays one instalment of the borrowing "borrow_id": its amount "borrMoney" plus the overdue
 * interest "overduemoney", due on "endtime". "status" is the instalment state (1 = repaid).
 * The amount is paid through Alipay (an order from orders/pay_order.json); a paid answer repays with that order.
 */
public class RepaymentActivity extends BaseActivity implements TaskListener {

    private String borrowId, amount, orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repay);
        setStatusBarColor(R.color.topbar_bg);
        setTopbarLeftBackBtn();
        setTopbarTitle("还款", null);
        setAsyncListener(this);

        borrowId = getIntent().getStringExtra("borrow_id");
        String overdue = getIntent().getStringExtra("overduemoney");
        amount = MathTool.getTwo(Double.parseDouble(getIntent().getStringExtra("borrMoney"))
                + (overdue == null || overdue.length() == 0 ? 0 : Double.parseDouble(overdue)));
        ((TextView) findViewById(R.id.repay_amount_text)).setText(amount);
        ((TextView) findViewById(R.id.repay_endtime_text)).setText(getIntent().getStringExtra("endtime"));
        View btn = findViewById(R.id.repay_submit_btn);
        if ("1".equals(getIntent().getStringExtra("status"))) {
            btn.setEnabled(false);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDlg();
                getContent("orders/pay_order.json");
            }
        });
    }

    @Override
    public String taskWorking(String[] params) {
        if ("orders/pay_order.json".equals(params[0])) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("user_id", SharedData.getInstance().getString("user_id"));
            map.put("amount", amount);
            return WebTool.post("https://www.loanservice.example/api/v1/" + params[0], map);
        }
        if ("users/user_repayment.json".equals(params[0])) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("user[phone]", SharedData.getInstance().getString("phone"));
            map.put("borrowid", borrowId);
            map.put("money", amount);
            map.put("order_no", orderNo);
            return WebTool.post("https://www.loanservice.example/api/v1/" + params[0], map);
        }
        return null;
    }

    @Override
    public void taskComplete(String data, String[] params) {
        removeProgressDlg();
        data = AndroidTool.respeons(this, data);
        if (data != null && "orders/pay_order.json".equals(params[0])) {
            try {
                orderNo = new JSONObject(data).getJSONObject("order").getString("order_no");
                new PayUtil().doPay(this, mHandler, orderNo, amount);
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("支付失败!");
            }
        } else if (data != null) {
            showToast("还款成功");
            finish();
        }
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg.what == PayUtil.SDK_PAY_FLAG) {
            // "9000" paid, "8000" waiting for confirmation: both go on to the repayment; anything else failed.
            String status = new PayResult((String) msg.obj).getResultStatus();
            if ("9000".equals(status) || "8000".equals(status)) {
                showProgressDlg();
                getContent("users/user_repayment.json");
            } else {
                showToast("支付失败!");
            }
        }
    }
}
