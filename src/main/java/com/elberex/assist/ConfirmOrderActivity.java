/*
 * Runs the order confirmation screen for one task. It creates an order for the task id passed in
 * the Intent, then builds the screen from the response: task details, owner, coupons, balance and
 * amount due. Each request goes through getContent; taskWorking builds the HTTP call and
 * taskComplete handles the reply, both choosing their branch by the first parameter. Pressing pay
 * either settles the order from the balance with a PUT to orders/, or, when Alipay is selected and
 * the balance is short, first requests an Alipay order for the shortfall and sends the PUT only
 * after handleMsg gets a success status.
 */
package com.elberex.assist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.PayResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.squareup.picasso.Picasso;
import com.elberex.bean.CouponBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.PayUtil;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.TimeFormat;
import com.elberex.utility.WebTool;
import com.elberex.view.CircleTransform;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单页面
 */
public class ConfirmOrderActivity extends BaseActivity implements
        TaskListener {

    /**
     * Balance text from the order response; the payment checks parse it with Float.valueOf.
     */
    private String balance;
    private JSONObject taskobject;
    /**
     * Value of msg.what that handleMsg treats as an Alipay result.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Used both as the request code for the coupon picker and as the result code set when the user
     * cancels the order.
     */
    private static final int ACTIVITY_RESULT_REFRESH = 13;
    /**
     * Shortfall sent to the pay_order request and to PayUtil.doPay; allPay sets it before the
     * request.
     */
    private String finalPrice = "0.00";
    /**
     * Stays null until a coupon is preselected or picked; the payment methods use it to choose
     * between the coupon and no-coupon branches.
     */
    private String couponprice;
    private String task_id;
    /**
     * Added to the settlement query only when non-null.
     */
    private String coupon_id;
    /**
     * First entry of the task's tags array; it controls the expiry text and whether the image row
     * is shown.
     */
    private String tags;
    /**
     * Order number from the orders.json response; it becomes the path segment of the settlement
     * PUT.
     */
    private String orderNO;
    private String user_id;
    private List<CouponBean> couponBeanList;
    /**
     * Image paths with the size suffix already added; they are shared with PhotoActivity.
     */
    private List<String> urllist;
    private TextView tv_reduce;
    private TextView tv_coupon_price;
    private DecimalFormat df;
    private String amount;
    private Button pay_btn;
    private String aliNO;
    private ImageButton alipay_button;
    /**
     * Mirrors alipay_button's selected state so each click can toggle it.
     */
    private Boolean ischooseali = false;
    private String task_price;
    /**
     * Bitmaps are appended as each Glide load finishes; the list is handed to PhotoActivity.
     */
    private ArrayList<Bitmap> bitlist = new ArrayList<>();
    private ImageView iv_show;
    private TextView tv_payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmorder);
        setStatusBarColor(R.color.topbar_bg);
        setTopbarTitle(R.string.actionbar_confirmorder, null);
        this.showTopbarLeftbtn(true);
        // Registers this activity as the TaskListener; every getContent call in this class is
        // answered through taskWorking and taskComplete.
        this.setAsyncListener(this);

        this.setTopbarLeftbtn(
                R.drawable.topbar_back_select,
                0,
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The back button does not finish directly; confirmExit asks first.
                        confirmExit();
                    }
                });
        Intent taskintent = getIntent();
        task_id = taskintent.getStringExtra("task_id");
        // Sent as order[user_id] in the settlement PUT.
        user_id = SharedData.getInstance().getString("user_id");
        iv_show = null;
        urllist = new ArrayList<String>();
        // taskComplete removes this dialog first. The initial request creates the order, and its
        // response fills the whole screen.
        this.showProgressDlg();
        // 获取后台数据
        this.getContent("orders.json", task_id);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page timing for analytics: onPageStart here pairs with onPageEnd in onPause.
        AndroidTool.isAddTime("order");
        MobclickAgent.onPageStart("order");
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("order");
        MobclickAgent.onPause(this);
    }

    @Override
    public String taskWorking(String[] params) {
        // Stays null when params[0] matches no branch.
        String result = null;

        // Creates the order by posting only the task id.
        if (params[0].equals("orders.json")) {
            // 创建一个新订单
            Map<String, String> postMap = new HashMap<String, String>();
            postMap.put("order[task_id]", params[1]);
            result = WebTool.post("https://www.taskpay.example/api/v1/" + params[0], postMap);
        } else if (params[0].equals("orders/")) {// 并现在支付订单
            // Settlement request: the fields go in a query string rather than a body, and
            // coupon_id is added only if a coupon is chosen.
            StringBuffer sb = new StringBuffer();
            sb.append("order[source]=suberpay");
            sb.append("&order[task_id]=" + task_id);
            sb.append("&order[user_id]=" + user_id);
            if (coupon_id != null) {
                sb.append("&order[coupon_id]=" + coupon_id);
            }
            // The order number comes from the field set by initView, so this branch needs a
            // successful orders.json response first.
            result = WebTool.put("https://www.taskpay.example/api/v1/" + params[0] + orderNO
                    + ".json" + "?" + sb.toString());

        } else if (params[0].equals("orders/pay_order")) {
            // 如果是通过支付宝支付
            Map<String, String> paymap = new HashMap<String, String>();
            // Requests an Alipay order for the shortfall; finalPrice must already hold that
            // amount.
            paymap.put("user_id", SharedData.getInstance().getString(
                    "user_id"));
            paymap.put("amount", finalPrice);
            result = WebTool.post("https://www.taskpay.example/api/v1/" + params[0] + ".json",
                    paymap);
        }
        return result;
    }

    @Override
    public void taskComplete(String data, String[] params) {
        // The raw response is kept because the pay_order branch parses it directly, while the
        // other branches use the value returned by AndroidTool.respeons.
        this.removeProgressDlg();
        // 支付宝订单号从原始返回数据中解析
        String rawData = data;
        data = AndroidTool.respeons(this, data);
        // When respeons returns null, no branch runs and only the pay button is re-enabled, if
        // initView got far enough to create it.
        if (data != null) {
            if (params[0].equals("orders.json")) {
                JSONObject object;
                try {
                    object = new JSONObject(data);
                    // Any JSON error here leaves the screen only partly filled.
                    initView(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (params[0].equals("orders/")) {
                // Hands the settlement response back to the calling activity under orderResult,
                // then finishes once the success dialog is confirmed.
                Intent intent = new Intent();
                intent.putExtra("orderResult",data);
                setResult(RESULT_OK,intent);
                this.showAlertDlg("支付成功",R.string.ok,
                        new OnClickListener() {
                            public void onClick(View v) {
                                finish();
                            }
                        },0,null,true);
            } else if (params[0].equals("orders/pay_order")) {
                try {
                    // Expects data.order.order_no; a missing level throws, and the pay button is
                    // re-enabled.
                    JSONObject obj = new JSONObject(rawData);
                    JSONObject obj_data = obj.getJSONObject("data");
                    JSONObject obj_order = obj_data.getJSONObject("order");
                    aliNO = obj_order.getString("order_no");
                    PayUtil pay = new PayUtil();
                    // Starts Alipay for the shortfall; the outcome comes back to handleMsg through
                    // mHandler.
                    pay.doPay(ConfirmOrderActivity.this , mHandler , aliNO , finalPrice);
                } catch (JSONException e) {
                    e.printStackTrace();
                    pay_btn.setClickable(true);
                }
            }
        } else if (pay_btn != null) {
            pay_btn.setClickable(true);
        }
    }

    /**
     * Fills every view from the orders.json response and wires the coupon, pay and Alipay
     * controls. One try block covers everything, so the first missing key stops all later setup,
     * including creation of pay_btn.
     */
    private void initView(JSONObject object) {

        try {
            taskobject = object.getJSONObject("task");
            JSONObject order = object.getJSONObject("order");
            JSONArray tagsarray = taskobject.getJSONArray("tags");
            // An empty tags array throws here, before any view is filled.
            tags = tagsarray.getString(0);
            orderNO = order.getString("order_no");
            JSONObject ownerobject = taskobject
                    .getJSONObject("owner");
            // 任务名称
            TextView tv_task_name = (TextView) findViewById(R.id.task_name);
            tv_task_name.setText(taskobject.getString("name"));
            // 任务地址
            TextView tv_addr = (TextView) findViewById(R.id.task_address);
            // addr_memo is appended only when it is neither the text "null" nor empty.
            if (taskobject.getString("addr_memo").equals("null") || taskobject.getString("addr_memo").isEmpty()) {
                tv_addr.setText(taskobject.getString("addr"));
            } else
                tv_addr.setText(taskobject.getString("addr") + taskobject.getString("addr_memo"));
            //用户头像
            ImageView user_icon = (ImageView) findViewById(R.id.user_icon_img);
            // The avatar is loaded with a circular crop; the field value is appended to a fixed
            // CDN prefix.
            Picasso.with(this).load("https://cdn.taskpay.example/%40" + ownerobject.getString("avatar")).transform(new CircleTransform()).into(user_icon);

            //用户性别
            ImageView iv_user_gender = (ImageView) findViewById(R.id.user_gender_img);
            // Any gender other than "female", including a missing value, shows the boy icon.
            if ("female".equals(ownerobject.getString("gender"))) {
                iv_user_gender.setImageResource(R.mipmap.girl);
            } else {
                iv_user_gender.setImageResource(R.mipmap.boy);
            }
            // 任务时效
            TextView tv_time_limite = (TextView) findViewById(R.id.task_limit_time);
            ImageView ivtime = (ImageView) findViewById(R.id.icon02);
            String begintime = taskobject.getString("begin_at");
            // With no begin_at, both the time text and its icon are hidden.
            if (begintime.equals("null") || begintime.isEmpty()) {
                tv_time_limite.setVisibility(View.GONE);
                ivtime.setVisibility(View.GONE);
            } else {
                String limittime = TimeFormat.getTimeLimit(begintime);
                // For second-hand tasks whose limit reads as expired, the created_at timestamp is
                // shown instead, parsed as a long.
                if (tags.equals("二手") && limittime.equals("任务已过期")) {
                    limittime = AndroidTool.settime2(Long.valueOf(taskobject.getString("created_at")));
                }
                tv_time_limite.setText(limittime);
            }


            // 客户昵称
            TextView tv_user_name = (TextView) findViewById(R.id.owner_name);
            tv_user_name.setText(ownerobject.getString("nickname"));
            // 客户学校
            TextView tv_user_school = (TextView) findViewById(R.id.owner_school);
            // 客户学校判断

            String schoolstr = ownerobject.getString("school");
            // An empty school value or the text "null" hides the school line.
            if ("null".equals(ownerobject.getString("school")) || ownerobject.getString("school").isEmpty()){
                tv_user_school.setVisibility(View.GONE);
            } else {
                tv_user_school.setText(schoolstr);
            }
            // 任务价格
            TextView tv_task_price = (TextView) findViewById(R.id.tv_task_price);
            tv_task_price.setText(taskobject.getString("price"));
            // 优惠劵
            tv_coupon_price = (TextView) findViewById(R.id.tv_coupon_price);
            // 小数点格式
            df = new DecimalFormat("#0.00");
            //优惠劵判断
            if (object.has("coupons")) {
                // Every branch below opens the same coupon picker with request code
                // ACTIVITY_RESULT_REFRESH; only a non-empty list passes the coupons along.
                final JSONArray couponArray = object.getJSONArray("coupons");
                RelativeLayout re_coupon = (RelativeLayout) findViewById(R.id.re04);
                // 如果有可用的优惠券，做出相应的处理
                if (couponArray.length() > 0) {
                    // The first parsed coupon is applied by default, so the order starts
                    // discounted. If the list fails to parse to at least one entry, get(0) throws.
                    couponBeanList = getCouponList(couponArray);
                    re_coupon.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 点击后弹出可用的优惠劵
                            Intent couponintent = new Intent(
                                    ConfirmOrderActivity.this,
                                    CouponUsefulListActivity.class);
                            // The picker receives the coupons as raw JSON text.
                            couponintent.putExtra("coupon", couponArray.toString());
                            couponintent.putExtra("from", "confirmorder");
                            startActivityForResult(couponintent,
                                    ACTIVITY_RESULT_REFRESH);
                        }
                    });
                    // 给id赋值
                    coupon_id = couponBeanList.get(0).getCouponId();
                    couponprice = couponBeanList.get(0).getCouponPrice();
                    tv_coupon_price.setText(couponprice + "元");
                } else {
                    re_coupon.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //点击后进入到一个没有优惠劵的页面
                            Intent couponintent = new Intent(
                                    ConfirmOrderActivity.this,
                                    CouponUsefulListActivity.class);
                            couponintent.putExtra("from", "confirmorder");
                            startActivityForResult(couponintent,
                                    ACTIVITY_RESULT_REFRESH);
                        }
                    });
                    // With no usable coupons, coupon_id and couponprice stay null and the payment
                    // methods take their no-coupon branches.
                    tv_coupon_price.setText("0.00元");
                }
            } else {
                RelativeLayout re_coupon = (RelativeLayout) findViewById(R.id.re04);
                re_coupon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent couponintent = new Intent(
                                ConfirmOrderActivity.this,
                                CouponUsefulListActivity.class);
                        couponintent.putExtra("from", "confirmorder");
                        startActivityForResult(couponintent,
                                ACTIVITY_RESULT_REFRESH);
                    }
                });
                tv_coupon_price.setText("0.00元");
            }
            TextView tv_balance = (TextView) findViewById(R.id.tv_balance);
            // Shown as "余额:<balance>元" and kept as text for later comparisons.
            balance = object.getString("balance");
            tv_balance.setText("余额:" + balance + "元");
            // 优惠金额
            tv_reduce = (TextView) findViewById(R.id.tv_reduce);
            // The discount label copies the coupon label, including its 元 suffix.
            tv_reduce.setText(tv_coupon_price.getText().toString());
            // 支付金额
            tv_payment = (TextView) findViewById(R.id.tv_payment);
            task_price = taskobject.getString("price");
            // The amount due is the task price minus the coupon label with 元 removed. For example,
            // price "20" and coupon "5.00元" give "15.00".
            amount = "" + df.format(Float.valueOf(task_price)
                    - Float.valueOf(tv_coupon_price.getText().toString().replace("元", "")));
            tv_payment.setText(amount);
            // 支付按钮
            pay_btn = (Button) findViewById(R.id.btn_pay);
            // Every payment starts with a confirmation dialog; only OK proceeds.
            pay_btn.setOnClickListener(new OnClickListener() {

                @Override

                public void onClick(View v) {
                    // 最后确认页面

                    showAlertDlg("付款提示:\n任务确认完成前，金额由平台保管 ",
                            R.string.ok, new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    removeAlertDlg();
                                    // Reads alipay_button when OK is pressed, so the choice made
                                    // after the screen loads is honoured.
                                    if (alipay_button.isSelected()) {
                                        allPay();
                                    } else {
                                        balancePay();
                                    }
                                }
                            }, R.string.cancel, new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    removeAlertDlg();
                                }
                            }, true);

                }
            });
            // 如果点击支付宝支付
            alipay_button = (ImageButton) findViewById(R.id.btn_ali);
            // Clicking toggles the Alipay choice; it starts off.
            alipay_button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ischooseali) {
                        alipay_button.setSelected(false);
                        ischooseali = false;
                    } else {
                        alipay_button.setSelected(true);
                        ischooseali = true;
                    }
                }
            });

            // 图片显示的list
            LinearLayout goods_lin = (LinearLayout) findViewById(R.id.goods_lin);
            ImageView iv_one = (ImageView) findViewById(R.id.iv_one);
            ImageView iv_two = (ImageView) findViewById(R.id.iv_two);
            ImageView iv_three = (ImageView) findViewById(R.id.iv_three);
            ImageView iv_four = (ImageView) findViewById(R.id.iv_four);
            // Only the tags "快递" and "二手"/"赚钱" change the image row; other tags leave it at its
            // layout state.
            JSONArray imgarray = taskobject.getJSONArray("image_urls");
            for (int j = 0; j < imgarray.length(); j++) {
                // Each stored URL gets the "-center300" suffix, and the suffixed paths are used
                // for loading and for the photo viewer.
                urllist.add(imgarray.optString(j) + "-center300");
            }
            //判断是否显示二手
            if (tags.equals("快递")) {
                //隐藏
                goods_lin.setVisibility(View.GONE);
            } else if (tags.equals("二手") || tags.equals("赚钱")) {
                // 显示二手商品,并添加
                if (imgarray.length() < 1) {
                    goods_lin.setVisibility(View.GONE);
                } else {
                    // Only indexes 0–3 have an image view, so a fifth or later image is listed in
                    // urllist but not shown.
                    for (int n = 0; n < imgarray.length(); n++) {
                        if (n == 0) {
                            iv_show = iv_one;
                            // Loads into a 128×128 bitmap target; the view is set and the bitmap
                            // recorded only when the load succeeds.
                            Glide.with(this).load("https://cdn.taskpay.example/%40" + urllist.get(n)).asBitmap().fitCenter().into(new SimpleTarget(128, 128) {
                                @Override
                                public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                                    iv_one.setImageBitmap((Bitmap) o);
                                    bitlist.add((Bitmap) o);
                                }
                            });
                            iv_one.setOnClickListener(new ShowPictureListener());
                        } else if (n == 1) {
                            Glide.with(this).load("https://cdn.taskpay.example/%40" + urllist.get(n)).asBitmap().fitCenter().into(new SimpleTarget(128, 128) {
                                @Override
                                public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                                    iv_two.setImageBitmap((Bitmap) o);
                                    bitlist.add((Bitmap) o);
                                }
                            });
                            iv_two.setOnClickListener(new ShowPictureListener());
                            iv_show = iv_two;
                        } else if (n == 2) {
                            iv_show = iv_three;
                            iv_three.setOnClickListener(new ShowPictureListener());
                            Glide.with(this).load("https://cdn.taskpay.example/%40" + urllist.get(n)).asBitmap().fitCenter().into(new SimpleTarget(128, 128) {
                                @Override
                                public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                                    iv_three.setImageBitmap((Bitmap) o);
                                    bitlist.add((Bitmap) o);
                                }
                            });
                        } else if (n == 3) {
                            iv_show = iv_four;
                            iv_four.setOnClickListener(new ShowPictureListener());
                            Glide.with(this).load("https://cdn.taskpay.example/%40" + urllist.get(n)).asBitmap().fitCenter().into(new SimpleTarget(128, 128) {
                                @Override
                                public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                                    iv_four.setImageBitmap((Bitmap) o);
                                    bitlist.add((Bitmap) o);
                                }
                            });
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens PhotoActivity on all image paths and loaded bitmaps, starting at the tapped thumbnail.
     */
    public class ShowPictureListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ConfirmOrderActivity.this, PhotoActivity.class);
            // The cast holds because urllist is created as an ArrayList in onCreate.
            intent.putStringArrayListExtra("pocPath", (ArrayList<String>) urllist);
            intent.putParcelableArrayListExtra("bitmap",bitlist);
            // Maps the tapped view id to its slot; an unknown view opens at index 0.
            int i = 0;
            if(v.getId() == R.id.iv_one){
                i = 0;
            }else if(v.getId() == R.id.iv_two){
                i = 1;
            }else if(v.getId() == R.id.iv_three){
                i = 2;
            }else if(v.getId() == R.id.iv_four){
                i = 3;
            }
            intent.putExtra("currentIndex",i);
            startActivity(intent);
        }
    }

    /**
     * Applies a coupon returned by the picker and recomputes the amount due.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code ACTIVITY_RESULT_REFRESH paired with result code 15; any other
        // result leaves the coupon unchanged.
        if (requestCode == ACTIVITY_RESULT_REFRESH &&
                resultCode == 15) {
            // 获取优惠劵的面额
            couponprice = data.getStringExtra("coupon_price");
            coupon_id = data.getStringExtra("coupon_id");
            tv_coupon_price.setText(couponprice + "元");
            tv_reduce.setText(tv_coupon_price.getText());
            // Same formula as in initView. For example, price "30" and a returned "8" give
            // "22.00".
            amount = "" + df.format(Float.valueOf(task_price)
                    - Float.valueOf(tv_coupon_price.getText().toString().replace("元", "")));
            // Here the payment label gets the 元 suffix.
            tv_payment.setText(amount + "元");
        }
    }

    /**
     * 设置优惠券列表
     */
    private List<CouponBean> getCouponList(JSONArray array) {
        // Builds a CouponBean for each entry marked "useful". An entry missing any of the seven
        // fields is skipped and the rest are kept, so the result can be shorter than the array.
        List<CouponBean> couponList = new ArrayList<CouponBean>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                String name = object.getString("name");
                String price = object.getString("price");
                String couponid = object.getString("id");
                String coupon_type = object.getString("coupon_type");
                String des = object.getString("description");
                String from = object.getString("valid_from");
                String to = object.getString("valid_to");
                CouponBean bean = new CouponBean(name, price, couponid, coupon_type, des,
                        from, to, "useful");
                couponList.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return couponList;
    }

    // 退出确认弹出对话框
    private void confirmExit() {
        // OK sets result code ACTIVITY_RESULT_REFRESH and finishes without a request; Cancel only
        // closes the dialog.
        showAlertDlg("确定取消订单吗？", R.string.ok, new OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(ACTIVITY_RESULT_REFRESH);
                finish();
            }
        }, R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAlertDlg();
            }
        }, true);
    }

    /**
     * 余额支付，余额不足时提示
     */
    private void balancePay() {
        // Pays entirely from the balance, refusing when the balance is strictly below the amount
        // due.
        int COMPARERESULT;
        if (couponprice != null) {
            //有优惠券的情况下
            COMPARERESULT = Float.valueOf(balance).compareTo(Float.valueOf(Float.valueOf(task_price) - Float.valueOf(couponprice)));
            // The condition is true only for a negative comparison. For example, balance 10, price
            // 20 and coupon 5 give 10 vs 15, which is too little; balance 15 is enough.
            if (COMPARERESULT <= 0 && COMPARERESULT != 0) {
                // The button stays disabled until the insufficient-balance dialog is dismissed.
                pay_btn.setClickable(false);
                showAlertDlg("余额不足", R.string.ok,
                        new OnClickListener() {
                            public void onClick(View v) {
                                removeAlertDlg();
                                pay_btn.setClickable(true);
                            }
                        }, 0, null, true);
            } else {
                //余额充足直接请求
                pay_btn.setClickable(false);
                // Balance covers the amount, so the order is settled directly through the PUT
                // branch.
                getContent("orders/", orderNO);
            }

        } else {
            //没有优惠券的情况下
            COMPARERESULT = Float.valueOf(balance).compareTo(Float.valueOf(task_price));
            // Without a coupon the full task price is compared. For example, balance 20 against
            // price 20 compares equal and pays.
            if (COMPARERESULT <= 0 && COMPARERESULT != 0) {
                pay_btn.setClickable(false);
                showAlertDlg("余额不足", R.string.ok,
                        new OnClickListener() {
                            public void onClick(View v) {
                                removeAlertDlg();
                                pay_btn.setClickable(true);
                            }
                        }, 0, null, true);
            } else {
                //余额充足直接请求
                pay_btn.setClickable(false);
                // The button is disabled to block repeat taps; taskComplete re-enables it only on
                // failure.
                getContent("orders/", orderNO);
            }
        }

    }

    /**
     * 选择支付宝时支付，余额不足的部分通过支付宝补足
     */
    protected void allPay() {
        // Alipay was selected: if the balance covers the amount due, the order is settled as in
        // balancePay; otherwise Alipay is charged the shortfall.
        int COMPARERESULT;
        if (couponprice != null) {
            //有优惠券的情况下
            COMPARERESULT = Float.valueOf(balance).compareTo(Float.valueOf(Float.valueOf(task_price) - Float.valueOf(couponprice)));
            if (COMPARERESULT <= 0 && COMPARERESULT != 0) {
                //支付剩余的钱
                pay_btn.setClickable(false);
                DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                // Shortfall is price − balance − coupon. For example, 20 − 10 − 5 gives "5.00".
                // The settlement PUT follows only after Alipay succeeds.
                finalPrice = "" + decimalFormat.format(Float.valueOf(task_price) - Float.valueOf(balance) - Float.valueOf(couponprice));
                getContent("orders/pay_order");
            } else {
                pay_btn.setClickable(false);
                // Even with Alipay selected, a sufficient balance is used without contacting
                // Alipay.
                getContent("orders/", orderNO);
            }
        } else {
            //没有优惠券的情况下
            COMPARERESULT = Float.valueOf(balance).compareTo(Float.valueOf(task_price));
            if (COMPARERESULT <= 0 && COMPARERESULT != 0) {
                //支付剩余的钱
                pay_btn.setClickable(false);
                DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                // Without a coupon the shortfall is price − balance. For example, 20 − 12.5 gives
                // "7.50".
                finalPrice = "" + decimalFormat.format(Float.valueOf(task_price) - Float.valueOf(balance));
                getContent("orders/pay_order");
            } else {
                pay_btn.setClickable(false);
                getContent("orders/", orderNO);
            }
        }
    }


    @Override
    public void handleMsg(Message msg) {
        // Handles the Alipay result that PayUtil.doPay reports through mHandler.
        switch (msg.what) {
            case SDK_PAY_FLAG: {
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // After "9000", the order is settled with the same PUT used for balance
                    // payment.
                    showProgressDlg();
                    getContent("orders/", orderNO);
                } else {
                    // “8000”同样按支付成功处理，继续请求订单
                    if (TextUtils.equals(resultStatus, "8000")) {
                        // "8000" follows the same path as "9000".
                        showProgressDlg();
                        getContent("orders/", orderNO);
                    } else {
                        // 其他值判断为支付失败
                        showToast("支付失败!");
                        // Any other status re-enables the pay button so the user can try again.
                        pay_btn.setClickable(true);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

}
