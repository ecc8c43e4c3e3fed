package com.elberex.assist;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.MathTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import java.util.HashMap;

/**
 * Repays one instalment of the borrowing "borrow_id": its amount "borrMoney" plus the overdue
 * interest "overduemoney", due on "endtime". "status" is the instalment state (1 = repaid).
 */
public class RepaymentActivity extends BaseActivity implements TaskListener {

    private String borrowId, amount;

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
                getContent("users/user_repayment.json");
            }
        });
    }

    @Override
    public String taskWorking(String[] params) {
        if ("users/user_repayment.json".equals(params[0])) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("user[phone]", SharedData.getInstance().getString("phone"));
            map.put("borrowid", borrowId);
            map.put("money", amount);
            return WebTool.post("https://www.loanservice.example/api/v1/" + params[0], map);
        }
        return null;
    }

    @Override
    public void taskComplete(String data, String[] params) {
        removeProgressDlg();
        if (AndroidTool.respeons(this, data) != null) {
            showToast("还款成功");
            finish();
        }
    }
}
