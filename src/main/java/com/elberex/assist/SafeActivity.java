/*
 * Shows the security menu with entries for changing the login password and the withdrawal
 * password. onResume reads the payment_initialized flag from SharedData and sets the withdrawal
 * entry's label. The click handler uses the same field to choose the next screen. Because the flag
 * is read in onResume, the label is refreshed when the user comes back from setting a password.
 */
package com.elberex.assist;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.umeng.analytics.MobclickAgent;

public class SafeActivity extends BaseActivity {

	private LinearLayout safe_loginpwd_linlayout;
	private LinearLayout safe_paypwd_linlayout;
	private TextView safe_loginpwd_text;
	private TextView safe_paypwd_text;
	/**
	 * Copy of the stored flag, refreshed on each onResume and read by the withdrawal click
	 * handler.
	 */
	private boolean payment_initialized;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe);
		setTopbarTitle("安全",null);
		showTopbarLeftbtn(true);
		setTopbarLeftBackBtn();
		setStatusBarColor(R.color.topbar_bg);
		init();
	}

	public void init() {
		safe_loginpwd_linlayout = (LinearLayout) findViewById(R.id.safe_loginpwd_linlayout);
		safe_paypwd_linlayout = (LinearLayout) findViewById(R.id.safe_paypwd_linlayout);
		safe_loginpwd_text = (TextView) findViewById(R.id.safe_loginpwd_text);
		safe_paypwd_text = (TextView) findViewById(R.id.safe_paypwd_text);
		safe_loginpwd_text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		safe_paypwd_text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		safe_paypwd_linlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Once a withdrawal password exists, the reset goes through BindPhoneActivity with
				// forget_pwd set to true; otherwise PaypwdActivity sets a first one. Both paths
				// log the same reset_cash_pwd event.
				if (payment_initialized){
					AndroidTool.isAddLine("reset_cash_pwd");
					Intent intent = new Intent(SafeActivity.this,BindPhoneActivity.class);
					String withdrawal = "withdrawal";
					intent.putExtra("withdrawal",withdrawal);
					intent.putExtra("forget_pwd",true);
					startActivity(intent);
				}else{
					AndroidTool.isAddLine("reset_cash_pwd");
					Intent intent = new Intent(SafeActivity.this,PaypwdActivity.class);
					startActivity(intent);}
			}
		});
		safe_loginpwd_linlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AndroidTool.isAddLine("reset_login_pwd");
				Intent intent = new Intent(SafeActivity.this,AlterLoginActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidTool.isAddTime("safety");
		MobclickAgent.onPageStart("safety");
		MobclickAgent.onResume(this);
		// Read here rather than in onCreate, so the label and the click target match the stored
		// flag after returning from another screen.
		payment_initialized = SharedData.getInstance().getBooleanDefValueFalse("payment_initialized");
		if (payment_initialized){
			safe_paypwd_text.setText("重置提现密码");
		}else {
			safe_paypwd_text.setText("设置提现密码");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("safety");
		MobclickAgent.onPause(this);
	}
}
