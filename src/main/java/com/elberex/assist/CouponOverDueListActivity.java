/*
 * Shows the user's used and expired coupons in one list. onCreate reads wallet_id, creates empty
 * lists, shows a progress dialog and requests the key "list", and taskWorking fetches both groups
 * for that wallet. taskComplete parses them, appends the used coupons and then the overdue ones to
 * list, and sets the adapter or reveals an empty-state message.
 */
package com.elberex.assist;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elberex.adapter.CoupUsefulAdapter;
import com.elberex.bean.CouponBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponOverDueListActivity extends BaseActivity implements TaskListener {
	private ListView listView;
	/**
	 * Read once in onCreate before the request starts, so taskWorking uses the value stored at
	 * that moment.
	 */
	private String wallet_id;
	private List<CouponBean> list;
	private List<CouponBean> usedlist;
	private List<CouponBean> overduelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupuseful);
		setTopbarTitle("历史优惠券", null);
		showTopbarLeftbtn(true);
		setStatusBarColor(R.color.topbar_bg);
		setAsyncListener(this);
		setTopbarLeftBackBtn();

		wallet_id = SharedData.getInstance().getString("wallet_id");
		listView = (ListView) findViewById(R.id.listView);
		// Starting from empty lists means a response missing either key adds nothing to the addAll
		// calls below instead of passing them null.
		usedlist = new ArrayList<>();
		overduelist = new ArrayList<>();
		list = new ArrayList<>();
		showProgressDlg();
		getContent("list");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidTool.isAddTime("history_coupon");
		MobclickAgent.onPageStart("history_coupon");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause ()
	{
		super.onPause();
		MobclickAgent.onPageEnd("history_coupon");
		MobclickAgent.onPause(this);
	}

	@Override
	public String taskWorking(String[] params) {
		if(params[0].equals("list")){
			return WebTool.getResponseString(String.format("https://www.coupon-app.example/api/v1/coupons/used_overdue_coupon.json?wallet_id=%s",wallet_id),null);
		}
		return null;
	}

	@Override
	public void taskComplete(String response, String[] params) {
		// When respeons yields null, nothing is parsed and only the progress dialog is closed.
		String data = AndroidTool.respeons(this, response);
		removeProgressDlg();
		if(data != null && params[0].equals("list")){
			try {
				JSONObject jsonObject= new JSONObject(data);
				if(jsonObject.has("coupons_used")){
					JSONArray usedarray = jsonObject.getJSONArray("coupons_used");
					usedlist = getCouponList(usedarray,"used");
				}
				if(jsonObject.has("coupons_overdue")){
					JSONArray overduearray = jsonObject.getJSONArray("coupons_overdue");
					overduelist = getCouponList(overduearray,"overdue");
				}
				// The field list is appended to, not replaced, so used coupons come before overdue
				// ones and each completion adds to whatever is already there.
				list.addAll(usedlist);
				list.addAll(overduelist);
				if(list.size() >0){
					// Both groups share the CoupUsefulAdapter used for current coupons, with each
					// bean carrying its own status string, "used" or "overdue".
					CoupUsefulAdapter coupOverdueAdapter = new CoupUsefulAdapter(this,list);
					listView.setAdapter(coupOverdueAdapter);
				}else{
					((LinearLayout)findViewById(R.id.tasknone_lin)).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.tv02)).setText("没有历史优惠券哦！");
				}
			} catch (JSONException e) {
				// Malformed JSON or a non-array value under either key ends here, leaving the list
				// with no adapter and no empty-state message.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Turns each element into a CouponBean tagged with the given status; the local list here is
	 * separate from the field of the same name. An element lacking any of the seven fields is
	 * logged and skipped.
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
