/*
 * Shows coupons passed in through the "coupon" intent extra as a JSON array string, without any
 * network request. When the intent also lacks a "tag" extra, tapping a coupon returns its price
 * and id to the caller with result code 15 and closes the screen; with "tag" present the list is
 * view-only. Without the "coupon" extra an empty-state layout is shown instead, and the history
 * button opens CouponOverDueListActivity.
 */
package com.elberex.assist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elberex.adapter.CoupUsefulAdapter;
import com.elberex.bean.CouponBean;
import com.elberex.utility.AndroidTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponUsefulListActivity extends BaseActivity {
    private List<CouponBean> couponBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupuseful);
        setTopbarTitle("优惠券", null);
        showTopbarLeftbtn(true);
        setStatusBarColor(R.color.topbar_bg);
        setTopbarLeftBackBtn();
        setTopbarRightbtn(R.mipmap.confirmpaymentpage_icon_history, 0,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponUsefulListActivity.this,CouponOverDueListActivity.class);
                startActivity(intent);
            }
        });
        // Initialised to empty so the field is never null, even when no "coupon" extra arrives or
        // parsing fails.
        couponBeanList = new ArrayList<>();
        ListView listView = (ListView) findViewById(R.id.listView);
        try {
            if(getIntent().hasExtra("coupon")){
                String couponJson = getIntent().getStringExtra("coupon");
                // Invalid JSON throws JSONException here and jumps to the catch before any adapter
                // is set, so the list stays blank and the empty-state layout is not shown either.
                JSONArray couponarray = new JSONArray(couponJson);
                couponBeanList = getCouponList(couponarray,"useful");
                CoupUsefulAdapter coupUsefulAdapter = new CoupUsefulAdapter(this,couponBeanList);
                listView.setAdapter(coupUsefulAdapter);
                if(!getIntent().hasExtra("tag")){
                    // position indexes couponBeanList directly, the same list handed to the
                    // adapter, so rows must stay in list order for the returned id and price to
                    // match the tapped coupon.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(CouponUsefulListActivity.this,ConfirmOrderActivity.class);
                            intent.putExtra("coupon_price",couponBeanList.get(position).getCouponPrice());
                            intent.putExtra("coupon_id",couponBeanList.get(position).getCouponId());
                            // The result is sent with code 15, not RESULT_OK, carrying
                            // "coupon_price" and "coupon_id"; finish() then returns to the caller.
                            setResult(15,intent);
                            finish();
                        }
                    });
                }
            }else {
                ((LinearLayout)findViewById(R.id.tasknone_lin)).setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidTool.isAddTime("coupon");
        MobclickAgent.onPageStart("coupon");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("coupon");
        MobclickAgent.onPause(this);
    }

    /**
     * Maps each array element to a CouponBean with the given status. Elements missing any of the
     * seven string fields are logged and left out, so click positions refer to this filtered list,
     * not to the original array.
     */
    private List<CouponBean> getCouponList(JSONArray couponArray, String status){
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
