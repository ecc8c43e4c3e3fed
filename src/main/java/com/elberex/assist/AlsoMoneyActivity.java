/*
 * Shows the amount due and the loan details for one loan. onCreate reads the stored phone number
 * and the loan id from the launching Intent, shows a progress dialog and requests
 * "borrowing_min_xi.json". taskWorking posts that request and returns the raw reply. taskComplete
 * then parses the reply, formats the money fields and calls initView to fill the screen. onResume
 * and onPause report the "repayment" page to Umeng analytics.
 */
package com.elberex.assist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlsoMoneyActivity extends BaseActivity implements TaskListener{

	
	/**
	 * Amount due, shown on screen: the per-period payment plus the interest, formatted to two
	 * decimals.
	 */
	private String alsomoney;
	private String borrEndTime;
	private String borrStartTime;
	private String borrTitle;
	private String borrDesc;
	private String borrowid;
	private String liXiMoney;
	private String meiQiMoney;
	private String borrMoney;
	private String borrPeriodtime;
	private String phone;
	private String status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repayment);
		
		setAsyncListener(this);
		setStatusBarColor(R.color.topbar_bg);
		
		((TextView)findViewById(R.id.tv_title)).setText("应还金额");
		((TextView)findViewById(R.id.pub_tv)).setVisibility(View.GONE);
		ImageView back_iv = (ImageView)findViewById(R.id.left_iv);
		back_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before closing so that it does not stay open over the
				// previous screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) 
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				finish();
			}
		});
		
		phone = SharedData.getInstance().getString("phone");
		borrowid = getIntent().getStringExtra("borrow_id");
		// The response is parsed only while status is "no", and onCreate sets it to that value
		// before the first request.
		status = "no";
		// The dialog shown here is removed in taskComplete before the reply is parsed.
		showProgressDlg();
		getContent("borrowing_min_xi.json");
	}
	@Override
	protected void onResume() {
		super.onResume();
		AndroidTool.isAddTime("repayment");
		
        //友盟
        MobclickAgent.onPageStart("repayment");
        MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
        //友盟
		MobclickAgent.onPageEnd("repayment");
		MobclickAgent.onPause(this);
	
	}
	
	
	@Override
	public String taskWorking(String[] params) {
		String res = null;
		// Only this request name is handled, and any other name returns null.
		if (params[0].equals("borrowing_min_xi.json")) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("user[phone]", phone);
			map.put("borrowid", borrowid);
			res = WebTool.post("http://api.example/api/v1/users/"+params[0], map);
		} 
		return res;
	}

	@Override
	public void taskComplete(String data, String[] params) {
		if (params[0].equals("borrowing_min_xi.json")) {
			removeProgressDlg();
			// If the checked reply is null, parsing and the screen update are skipped, so the
			// views keep their layout defaults.
			data = AndroidTool.respeons(this, data);
			if (data != null) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					if (status.equals("no")){
						
						borrMoney = jsonObject.getString("borrMoney");//借款金额
						DecimalFormat df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
						double f = Double.valueOf(jsonObject.getString("meiQiMoney"));
						meiQiMoney = df.format(f)+"";//每期还款金额
						
						double ff = Double.valueOf(jsonObject.getString("liXiMoney"));
						liXiMoney = df.format(ff)+"";//利息
						
						borrStartTime = jsonObject.getString("borrStartTime");//借款开始日期
						borrEndTime = jsonObject.getString("borrEndTime");//借款结束日期
						borrPeriodtime = jsonObject.getString("borrPeriodtime");//借款期限
						borrTitle = jsonObject.getString("borrTitle");//借款标题
						borrDesc = jsonObject.getString("borrDesc");//借款描述
						// For example, meiQiMoney "500.00" and liXiMoney "12.50" add up to 512.5,
						// which is formatted as "512.50". The sum uses the already rounded
						// strings, not the raw JSON values.
						alsomoney = df.format(Double.valueOf(meiQiMoney)+Double.valueOf(liXiMoney))+"";//应还金额
				        
						// This runs only after every field above is assigned, so no view gets a
						// null string.
						initView();
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		
	}
	
	private void initView(){
		TextView alsomoney_tv = (TextView)findViewById(R.id.alsomo_tv);
		alsomoney_tv.setText(alsomoney);
		
		TextView repay_money_tv = (TextView)findViewById(R.id.tv_repay_money);
		repay_money_tv.setText(borrMoney);
		
		TextView bs_time_tv = (TextView)findViewById(R.id.tv_bs_time);
		// The dates are joined with a dash into one range, for example "start-end".
		bs_time_tv.setText(borrStartTime+"-"+borrEndTime);
		
		TextView limit_time_tv = (TextView)findViewById(R.id.tv_limit_time);
		// The loan term is shown with a months suffix.
		limit_time_tv.setText(borrPeriodtime+"月");
		
		TextView interest_tv = (TextView)findViewById(R.id.tv_interest);
		interest_tv.setText(liXiMoney);
		
		TextView month_payment_tv = (TextView)findViewById(R.id.tv_month_payment);
		month_payment_tv.setText(meiQiMoney);
		
		TextView tv_reason = (TextView)findViewById(R.id.tv_reason);
		tv_reason.setText(borrTitle);
		
		TextView reason_detail_tv = (TextView)findViewById(R.id.tv_reason_detail);
		reason_detail_tv.setText(borrDesc);
		
		Button repay_btn = (Button)findViewById(R.id.repay_btn);
		repay_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//到网页端操作
				Uri uri = Uri.parse("http://www.loan-portal.example/app/");
				// Repayment happens on the web site: ACTION_VIEW hands the URL to whichever app
				// handles it, usually a browser.
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);
			}
		});
	}
	
	
	
}
