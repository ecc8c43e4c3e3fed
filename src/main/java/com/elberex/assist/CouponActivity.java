/*
 * Loads the user's current coupons from the server and shows them in a list, or a single
 * placeholder row when there are none. onCreate starts the request with the key "coupons.json" and
 * shows a progress dialog. taskWorking performs the fetch, and taskComplete hands the extracted
 * data to isCoupon, which parses it, builds beans through getCouponList and installs the adapter.
 * The top-bar history button opens CouponOverDueListActivity.
 */
package com.elberex.assist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.elberex.adapter.CoupUsefulAdapter;
import com.elberex.adapter.NotMessageAdapter;
import com.elberex.bean.CouponBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.value.MessageBean;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity implements TaskListener{

	private static final String TAG= "CouponActivity";
	private ListView coupon_listview;
	private List<CouponBean> couponBeanList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		setTopbarTitle("优惠券", null);
		setAsyncListener(this);
		setTopbarLeftBackBtn();
		setStatusBarColor(R.color.topbar_bg);
		setTopbarRightbtn(R.mipmap.confirmpaymentpage_icon_history, 0,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CouponActivity.this,CouponOverDueListActivity.class);
				startActivity(intent);
			}
		});
		// The key "coupons.json" must match the string that taskWorking and taskComplete test in
		// params[0]; any other key fetches and shows nothing.
		getContent("coupons.json");
		init();
		showProgressDlg();
	}

	private void init(){
		coupon_listview = (ListView) findViewById(R.id.coupon_listview);
	}

	private NotMessageAdapter notAdapter;
	private List<MessageBean> notlist;

	@Override
	protected void onResume() {
		super.onResume();
		AndroidTool.isAddTime("coupon");
		MobclickAgent.onPageStart("coupon");
		MobclickAgent.onResume(this);
		// Without a network connection, the dialog opened in onCreate is dismissed here so it does
		// not stay on screen waiting for a response.
		if (!AndroidTool.isNetworkAvailable(this)) {
			removeProgressDlg();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("coupon");
		MobclickAgent.onPause(this);
	}

	@Override
	public String taskWorking(String[] params) {
		// The same wallet_id from SharedData fills both the path segment and the wallet_id query
		// parameter.
		String wallet_id = SharedData.getInstance().getString("wallet_id");
		if(params[0].equals("coupons.json")){
			return WebTool.getResponseString(String.format("https://www.coupon-app.example/api/v1/wallets/%s/coupons.json?wallet_id=%s",wallet_id,wallet_id), null);
		}
		return null;
	}
	@Override
	public void taskComplete(String response, String[] params) {
		Log.e(TAG, "taskComplete: "+response );
		removeProgressDlg();
		// When respeons yields null, nothing is parsed and no toast appears; only the dialog is
		// closed.
		String data = AndroidTool.respeons(this, response);
		if(data != null && params[0].equals("coupons.json")){
			if(!isCoupon(data)){
				showToast("载入失败");
			}
		}
	}

	/**
	 * Returns true once the JSON parses and holds a "coupons" array, whether or not that array is
	 * empty. Invalid JSON or a missing "coupons" key throws JSONException, leaves the adapter
	 * unchanged and returns false, which makes taskComplete show the load-failure toast.
	 */
	public boolean isCoupon(String Data){
		boolean bool =false;
		try {
			JSONObject jsonObject =new JSONObject(Data);
			JSONArray couponArray=jsonObject.getJSONArray("coupons");
			if(couponArray.length()>0){
				couponBeanList = getCouponList(couponArray,"useful");
				CoupUsefulAdapter coupUsefulAdapter = new CoupUsefulAdapter(this,couponBeanList);
				coupon_listview.setAdapter(coupUsefulAdapter);
			}
			else{
				// With zero coupons, a one-item list holding a blank MessageBean goes to
				// NotMessageAdapter with the tag "coupon", so the list shows one placeholder row
				// instead of staying empty.
				notlist=new ArrayList<MessageBean>();
				MessageBean mb = new MessageBean();
				notlist.add(mb);
				notAdapter=new NotMessageAdapter(notlist, LayoutInflater.from(this),"coupon",0);
				coupon_listview.setAdapter(notAdapter);
			}
			bool=true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bool;
	}


	/**
	 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the device's default time zone, dropping
	 * seconds.
	 */
	public String setdate(long list) {
		Date date = new Date(list);
		SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return df.format(date);
	}

	/**
	 * Keeps the first ten characters, the yyyy-MM-dd part of a timestamp string; shorter input
	 * throws StringIndexOutOfBoundsException.
	 */
	public String settime(String time){
		String date=time.substring(0,10);
		return date;
	}

	/**
	 * Joins characters 0–9 and 11–18 with a space, so whatever separator sits at index 10 (such as
	 * "T") and anything after index 18 (fractions, zone offset) is ignored. The result is parsed
	 * in the default time zone. Input under 19 characters throws StringIndexOutOfBoundsException,
	 * and a parse failure becomes IllegalArgumentException.
	 */
	public long setlongtime(String time2) {

		String time1=time2.substring(0,10);
		String time=time2.substring(11,19);
		String time3=time1+" "+time;
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date myDate = null;
		try {
			myDate = sdf.parse(time3);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Unparseable date: " + time2, e);
		}
		long miliSeconds=myDate.getTime();
		return miliSeconds;
	}

	/**
	 * Builds one CouponBean per array element, all tagged with the same status. An element missing
	 * any of the seven string fields throws JSONException inside the loop and is logged and
	 * skipped, so the result can be shorter than the array.
	 */
	private List<CouponBean> getCouponList(JSONArray couponArray,String status){
		List<CouponBean> list = new ArrayList<>();
		for(int i = 0;i<couponArray.length();i++){
			JSONObject object = null;
			try {
				object = couponArray.getJSONObject(i);
				String name = object.getString("name");
				String price = object.getString("price");
				String couponid = object.getString("id");
				String coupon_type = object.getString("coupon_type");
				String des = object.getString("description");
				String from = object.getString("valid_from");
				String to = object.getString("valid_to");
				CouponBean bean = new CouponBean(name,price,couponid,coupon_type,des,from,to,status);
				list.add(bean);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
