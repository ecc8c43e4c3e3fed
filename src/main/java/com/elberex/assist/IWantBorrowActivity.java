package com.elberex.assist;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import java.util.HashMap;

/**
 * Borrow form: amount, number of instalments and purpose. A loan page may pass "des" (purpose),
 * "installment" and "interest" to fill it in. IborrowActivity lists the borrowing on return.
 */
public class IWantBorrowActivity extends BaseActivity implements TaskListener {

    private EditText moneyEdit, periodEdit, titleEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iwant_borrow);
        setStatusBarColor(R.color.topbar_bg);
        setTopbarLeftBackBtn();
        setTopbarTitle("我要借款", null);
        setAsyncListener(this);

        moneyEdit = (EditText) findViewById(R.id.borrow_money_edit);
        periodEdit = (EditText) findViewById(R.id.borrow_period_edit);
        titleEdit = (EditText) findViewById(R.id.borrow_title_edit);
        if (getIntent().hasExtra("des")) {
            titleEdit.setText(getIntent().getStringExtra("des"));
            periodEdit.setText(getIntent().getStringExtra("installment"));
            ((TextView) findViewById(R.id.borrow_interest_text)).setText(getIntent().getStringExtra("interest"));
        }
        findViewById(R.id.borrow_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moneyEdit.getText().length() == 0) {
                    showToast("请输入借款金额");
                } else if (periodEdit.getText().length() == 0) {
                    showToast("请输入借款期数");
                } else if (titleEdit.getText().length() == 0) {
                    showToast("请输入借款用途");
                } else {
                    showProgressDlg();
                    getContent("users/user_borrow.json", moneyEdit.getText().toString(),
                            periodEdit.getText().toString(), titleEdit.getText().toString());
                }
            }
        });
    }

    @Override
    public String taskWorking(String[] params) {
        if ("users/user_borrow.json".equals(params[0])) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("user[phone]", SharedData.getInstance().getString("phone"));
            map.put("borrMoney", params[1]);
            map.put("borrPeriodtime", params[2]);
            map.put("borrTitle", params[3]);
            return WebTool.post("https://www.loanservice.example/api/v1/" + params[0], map);
        }
        return null;
    }

    @Override
    public void taskComplete(String data, String[] params) {
        removeProgressDlg();
        if (AndroidTool.respeons(this, data) != null) {
            showToast("借款申请已提交");
            finish();
        }
    }
}
