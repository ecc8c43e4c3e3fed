/*
 * Shows the detail screen of the task named by the task_id intent extra: it loads the task,
 * renders owner, price, address, images and comments, and picks a bottom row of action buttons
 * from the task status, its task_type and whether the signed-in user owns it. Each server request
 * starts with getContent and a string key; taskWorking sends the matching HTTP request and returns
 * the raw body, and taskComplete branches on the same key to parse it and update views. The detail
 * response fills shared fields such as taskentity, actionurl, emJson, em_id, tag and group_id,
 * which the action listeners read later, so actions depend on a completed detail load.
 */
package com.elberex.assist;

import mivitro.activity.ChatActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.PayResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.squareup.picasso.Picasso;
import com.elberex.adapter.TaskCommentAdapter;
import com.elberex.bean.CommentCountBean;
import com.elberex.bean.TaskCommentEntity;
import com.elberex.bean.TaskDetailBean;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.AppBus;
import com.elberex.utility.PayUtil;
import com.elberex.utility.ShareUtil;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.TimeFormat;
import com.elberex.utility.WebTool;
import com.elberex.view.CircleTransform;
import com.elberex.view.MyListView;
import com.elberex.view.UserDefineScrollView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own TaskListener: setAsyncListener(this) in onCreate routes every getContent call to
 * taskWorking for the request and to taskComplete for the result, with the same params array
 * passed to both, so params[0] is the key both methods switch on.
 */
public class TaskDetailActivity extends BaseActivity implements TaskListener{


    /**
     * Message code that handleMsg treats as a payment result; the message's obj must be the result
     * string that PayResult parses, and any other what value is ignored there.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * task_id comes from the intent and is put into every task URL; amount is the two-decimal
     * top-up sum taken from the seize response and sent with the pay order; system_name is the
     * owner name from the detail response, compared with "suber_admin"; actionurl is the query
     * string built after each detail load and appended to every task action PUT; em_id is written
     * only by the detail-load branch, because the seize branches declare a local of the same name.
     */
    private String task_id,amount,system_name,actionurl,em_id;
    /**
     * Employee object from the most recent response that carried one; TelePhoneListener reads its
     * phone when the owner is viewing and the getgroupid branch reads its name for a new chat.
     */
    private JSONObject emJson;
    /**
     * tag starts as "赚钱" and is replaced by a non-empty sub_cat_name inside getTaskentity, then
     * decides which images are kept, which badge and time text initView shows, and which publish
     * screen RepublishListener opens. taskstatus feeds setStatusIv; report_id and
     * report_description come from a cancel report; address is addr plus addr_memo and is handed
     * to the remark screen.
     */
    private String user_id,tag = "赚钱",taskstatus,report_id,report_description,address;
    /**
     * Order number returned by the pay-order request and passed to PayUtil.doPay together with
     * amount.
     */
    private String orderNO;
    /**
     * Request code for ConfirmOrderActivity, started from PayListener with startActivityForResult.
     */
    private int PAY_REQUEST = 11;
    private int REMARK_REQUEST = 12;
    private int CANCEL_REQUEST = 15;
    /**
     * popupWindow holds the share/report sheet built by showWindow and is replaced each time the
     * top-bar button opens it; its key listener sets it to null after dismissing it.
     */
    private PopupWindow popupWindow,popupWindow02;
    /**
     * Parsed task, set by the detail, cancel, refund and complete branches; it stays null until
     * the first detail load succeeds, and getTaskentity also returns null when a required key is
     * missing.
     */
    private TaskDetailBean taskentity;
    /**
     * lin_two, lin_three and lin_four remember which bottom row is visible so setBottomView can
     * hide it before showing the next; lin_two also stores get_task_lin for a non-owner viewing an
     * opening task. lin_two_get lives inside the seize dialog from showPopWindow.
     */
    private LinearLayout lin_two,lin_three,lin_four,iv_lin,send_comment_lin,lin_two_get;
    private EditText input_et;
    /**
     * button_get is the confirm button of the seize dialog; it exists only after showPopWindow has
     * run, and the seize and pay-order code toggles its clickability.
     */
    private Button send_com_button,button_get;
    private MyListView comment_lv;
    /**
     * Comment entries shown in comment_lv; initView creates a new list on every detail load, and
     * the comment-click listener looks entries up here by adapter position.
     */
    private List<TaskCommentEntity> list;
    /**
     * tv_get belongs to the seize dialog and shows the top-up prompt; the other views are bound by
     * initView.
     */
    private TextView tv_task_price,tv_task_time,tv_shchool,tv_owner_name,tv03,
            tv_instruction,tv_address,tv_get,tv_comment_count,tv_level;
    private TextView tv_timelimit,tv_no_comment;
    private ImageView iv_owner_icon,pendant_iv,iv_user_gender,iv_vip,iv_task_status,
            iv_one,iv_two,iv_three,iv_four,jd_status_iv;
    private String latitude,longitude,owner_phone;
    /**
     * Image URLs handed to PhotoActivity; filled from the task bean only when it has at least one
     * image.
     */
    private List<String> imgurllist;
    /**
     * Bitmaps in the same order as the image URLs, filled as Glide finishes each load; slots can
     * still hold null while a load is pending.
     */
    private ArrayList<Bitmap> bitlist = new ArrayList<Bitmap>();
    /**
     * Cancel-reason options keyed by option id, rebuilt from every cancel_reason response.
     */
    private HashMap<String, String> reasonMap;
    /**
     * Pull-to-refresh container; taskComplete closes its header after each detail load, including
     * a failed one.
     */
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Scroll view whose scroll position decides whether the pull-to-refresh gesture may start.
     */
    private UserDefineScrollView mScrollLayout;
    private ShareUtil shareUtil;
    /**
     * Seize dialog created by showPopWindow; the seize branches dismiss it on success.
     */
    private Dialog dialog;
    /**
     * group_id is the chat group from the first conversation of the task; "", null and "0" all
     * mean no group yet, which sends TalkListener through a fresh task fetch. phone is the number
     * last shown by TelePhoneListener and dialled from its confirm button.
     */
    private String group_id = "",phone;

    /**
     * Builds the screen and starts the first detail load. setAsyncListener and setupPullToRefresh
     * run before getContent because the detail completion calls back into this activity and closes
     * mPtrFrame's header.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The platform requires window features to be requested before any content is set, so this
        // precedes super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskdetail);
        setStatusBarColor(R.color.topbar_bg);
        setAsyncListener(this);
        // Every GET and PUT URL includes this id; without the extra the requests carry the text
        // "null" in its place.
        task_id = getIntent().getStringExtra("task_id");
        // Compared with the owner id to choose between the owner and the visitor layouts in
        // setBottomView.
        user_id = SharedData.getInstance().getString("user_id");
        setupPullToRefresh();
        // The progress dialog stays up until the gettaskdetail completion removes it, whether the
        // response parsed or failed.
        showProgressDlg();
        shareUtil = new ShareUtil(this);
        setTopbarTitle("任务详情",null);
        showTopbarLeftbtn(true);
        setTopbarLeftBackBtn();
        showTopbarRightbtn(true);
        imgurllist = new ArrayList<String>();
        // First detail load; its completion parses the task, calls initView and builds the bottom
        // buttons.
        this.getContent("gettaskdetail");
    }

    /**
     * Page-level analytics start here and end in onPause, so the two must stay paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AndroidTool.isAddTime("task_detail");
        MobclickAgent.onPageStart("task_detail");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Ends the analytics page started in onResume and closes the soft keyboard.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("task_detail");
        MobclickAgent.onPause(this);
        // input_et is bound only by initView, so it is null until the first detail load succeeds.
        if(input_et!=null){
            hideSoftInput(input_et);
        }
    }

    /**
     * Sends the HTTP request chosen by params[0] and returns the raw response body, or null when
     * the key matches no branch. The task action branches read taskentity and actionurl, so they
     * only work after a detail load has set both.
     */
    @Override
    public String taskWorking(String[] params) {
        String s = null;
        // The detail, refresh, group-id and comment reloads all fetch the same task JSON with the
        // stored latitude and longitude; only taskComplete treats the response differently per
        // key.
        if(params[0].equals("gettaskdetail")||params[0].equals("taskrefresh")){
            s = WebTool.getResponseString("https://www.task-helper.example/api/v1/tasks/" +
                    task_id + ".json?lat="+SharedData.getInstance().getString("latitude")+"&lng="+SharedData.getInstance().getString("longitude")
                    , null);
        }else if(params[0].equals("getgroupid")){
            // Same request as the detail load; the completion only picks the chat group id out of
            // it.
            s = WebTool.getResponseString("https://www.task-helper.example/api/v1/tasks/" +
                    task_id + ".json?lat="+SharedData.getInstance().getString("latitude")+"&lng="+SharedData.getInstance().getString("longitude")
                    , null);
        }else if(params[0].equals("getcomment")){
            // Same request as the detail load; the completion only rebuilds the comment list from
            // it.
            s = WebTool.getResponseString("https://www.task-helper.example/api/v1/tasks/" +
                    task_id + ".json?lat="+SharedData.getInstance().getString("latitude")+"&lng="+SharedData.getInstance().getString("longitude")
                    , null);
        }else if(params[0].equals("taskcomments.json")){
            // New comment: params[1] is the text and params[2] the task id, posted with the
            // current user id.
            HashMap<String,String> map = new HashMap<>();
            map.put("comment",params[1]);
            map.put("user_id",user_id);
            map.put("task_id",params[2]);
            s = WebTool.post("https://www.task-helper.example/api/v1/"+params[0],map);
        }else if(params[0].equals("taskcomments/reply.json")){
            // Reply to a comment: params[1] is the text and params[2] the id of the comment being
            // answered.
            HashMap<String,String> map = new HashMap<>();
            map.put("comment",params[1]);
            map.put("user_id",user_id);
            map.put("comment_id",params[2]);
            s = WebTool.post("https://www.task-helper.example/api/v1/"+params[0],map);
        }else if(params[0].equals("canceltask")){
            // Task actions share one URL shape: users/{owner}/tasks/{task}.json plus actionurl
            // plus task_action. For task 42, owner 7 and viewer 9 the query reads
            // ?id=42&user_id=7&lat=..&lng=..&action_user_id=9&task_action=cancel.
            s = WebTool.put("https://www.task-helper.example/api/v1/users/" + taskentity.getOwner_id() + "/tasks/" +
                    taskentity.getTask_id()+".json"+actionurl+"&task_action=cancel");
        }else if(params[0].equals("deletetask")){
            // Delete addresses the task under the signed-in user's id rather than the owner id
            // used by the other actions.
            s = WebTool.delete("https://www.task-helper.example/api/v1/users/" + user_id + "/tasks/" +
                    taskentity.getTask_id() +".json");
        }else if(params[0].equals("copytask")){
            // Copy also sends the current tag so the copied task keeps its category.
            s = WebTool.put("https://www.task-helper.example/api/v1/users/" + taskentity.getOwner_id() + "/tasks/" +
                    taskentity.getTask_id()+".json"+actionurl+"&task_action=copy&tag="+tag);
        }else if(params[0].equals("refundtask")){
            s = WebTool.put("https://www.task-helper.example/api/v1/users/" + taskentity.getOwner_id() + "/tasks/" +
                    taskentity.getTask_id()+".json"+actionurl+"&task_action=refund");
        }else if(params[0].equals("confirm_done_task")){
            s = WebTool.put("https://www.task-helper.example/api/v1/users/" + taskentity.getOwner_id() + "/tasks/" +
                    taskentity.getTask_id()+".json"+actionurl+"&task_action=confirm_done");
        }else if(params[0].equals("gettask")){
            s = WebTool.put("https://www.task-helper.example/api/v1/users/" + taskentity.getOwner_id() + "/tasks/" +
                    taskentity.getTask_id()+".json"+actionurl+"&task_action=seize");
        }else if(params[0].equals("getalipayno")){
            // button_get is disabled before the pay order is posted; the getalipayno completion
            // turns it back on.
            button_get.setClickable(false);
            // Posts the user id with amount, which the 930005 branch of the seize result filled in
            // beforehand.
            HashMap<String,String> map = new HashMap<>();
            map.put("user_id",SharedData.getInstance().getString("user_id"));
            map.put("amount",amount);
            s = WebTool.post("https://www.task-helper.example/api/v1/orders/pay_order.json",map);
        }else if(params[0].equals("cancel_refund")){
            s = WebTool.put("https://www.task-helper.example/api/v1/users/" + taskentity.getOwner_id() + "/tasks/" +
                    taskentity.getTask_id()+".json"+actionurl+"&task_action=cancel_refund");
        }else if(params[0].equals("confirm_refund")){
            s = WebTool.put("https://www.task-helper.example/api/v1/users/" + taskentity.getOwner_id() + "/tasks/" +
                    taskentity.getTask_id()+".json"+actionurl+"&task_action=confirm_refund");
        }else if(params[0].equals("cancel_reason")){
            // Fetches the cancel option list; the completion maps report_id to an option name.
            s = WebTool.getResponseString("https://www.task-helper.example/api/v1/utilities/options.json?type_name=cancel",
                    null);
        }
        return s;
    }

    /**
     * Handles every response. deletetask and gettask parse the raw body themselves and read a code
     * field; every other key first goes through AndroidTool.respeons, and a null result from it is
     * treated as a failed request.
     */
    @Override
    public void taskComplete(String data, String[] params) {
        // The screen closes only when code is "0"; any other code or a parse error just removes
        // the progress dialog and leaves the task shown.
        if(params[0].equals("deletetask")){
            try {
                removeProgressDlg();
                JSONObject jsonObject = new JSONObject(data);
                if(jsonObject.getString("code").equals("0")){
                    TaskDetailActivity.this.finish();
                }
            } catch (JSONException e) {
                removeProgressDlg();
                e.printStackTrace();
            }
        }else if(params[0].equals("gettask")) {
            try {
                if (taskentity.getTask_type().equals("buy")) {
                    // button_get is null when the seize was started from the confirm dialog
                    // instead of showPopWindow.
                    if(button_get!=null){
                        button_get.setClickable(true);
                    }
                    JSONObject obj = new JSONObject(data);
                    int code = obj.optInt("code");
                    // Code 0 counts as success only when the returned task status is "paying"; a
                    // different status updates nothing.
                    if(code==0) {
                        JSONObject result = obj.getJSONObject("data");
                        if (result.getJSONObject("task").getString("status").equals("paying")) {
                            showToast("抢任务成功");
                            if(dialog!=null&&dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            JSONObject jsonObject = result.getJSONObject("task");
                            taskstatus = jsonObject.getString("status");
                            // The employee panel is filled only when the task carries an employee;
                            // setBottomView runs either way with the new status.
                            if (jsonObject.has("employee")) {
                                emJson = jsonObject.getJSONObject("employee");
                                RelativeLayout jd_re = (RelativeLayout) findViewById(R.id.jd_re);
                                jd_re.setVisibility(View.VISIBLE);
                                ImageView jd_iv = (ImageView) findViewById(R.id.jd_user_icon_img);
                                ImageView jd_gender_iv = (ImageView) findViewById(R.id.jd_user_gender_img);
                                // This local em_id shadows the field, so a seize leaves the field
                                // untouched; listeners that read em_id still see the value from
                                // the last detail load.
                                final String em_id = emJson.getString("id");
                                Picasso.with(this)
                                        .load("https://cdn.task-helper.example/%40" + emJson.getString("avatar"))
                                        .transform(new CircleTransform())
                                        .into(jd_iv);
                                // The avatar listener captures the local em_id, so tapping it
                                // opens the profile of the employee from this response.
                                jd_iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AndroidTool.isAddLine("avatar");
                                        Intent intent = new Intent(TaskDetailActivity.this, PersonActivity.class);
                                        intent.putExtra("user_id", em_id);
                                        startActivity(intent);
                                    }
                                });
                                // Any gender value other than "female", including a missing one
                                // handled by getString, shows the boy icon.
                                if ("female".equals(emJson.getString("gender"))) {
                                    jd_gender_iv.setImageResource(R.mipmap.girl);
                                } else {
                                    jd_gender_iv.setImageResource(R.mipmap.boy);
                                }
                                TextView jd_tv = (TextView) findViewById(R.id.jd_name);
                                jd_tv.setText(emJson.getString("nickname"));
                                jd_status_iv = (ImageView) findViewById(R.id.jd_status_iv);
                                setStatusIv();
                                // The position extra marks a row in the list screen that opened
                                // this one; posting a CommentCountBean with an empty count tells
                                // that screen, via AppBus, that this row changed.
                                if (getIntent().hasExtra("position")) {
                                    AppBus.getInstance().post(new CommentCountBean(getIntent().getStringExtra("position"), ""));
                                }
                            }
                            setBottomView(taskstatus);
                        }
                    }
                    else if (code == 930005) {
                        // Formats the top-up amount with exactly two decimals: "3.5" becomes
                        // "3.50", "12" becomes "12.00"; a non-numeric amount throws
                        // NumberFormatException.
                        DecimalFormat df = new DecimalFormat("######0.00");
                        double f = Double.valueOf(obj.getJSONObject("data").getString("amount"));
                        amount = "" + df.format(f);
                        String str = "您的余额不足2元请充值" + amount + "元";
                        // These views belong to the seize dialog, so this path needs showPopWindow
                        // to have built it; the prompt replaces the dialog's middle section.
                        lin_two_get.setVisibility(View.INVISIBLE);
                        tv_get.setText(str);
                        tv_get.setVisibility(View.VISIBLE);
                        // Rebinds the dialog button from seizing to creating a pay order; after
                        // payment handleMsg sends gettask again.
                        button_get.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getContent("getalipayno");
                            }
                        });
                    }
                    else {
                        // Any other code shows the server's msg text.
                        showToast(obj.getString("msg"));
                    }
                }else{
                    // Reads the stored is_cash flag; an empty value or "true" selects the respeons
                    // path, anything else the code/data envelope.
                    if(SharedData.getInstance().getString("is_cash").isEmpty()||SharedData.getInstance().getString("is_cash")==null
                            ||SharedData.getInstance().getString("is_cash").equals("true")){
                        removeProgressDlg();
                        // respeons returns the unwrapped payload here, which already contains the
                        // task object directly rather than inside data.
                        String data1 = AndroidTool.respeons(this,data);
                        if(data1!=null) {
                            JSONObject obj = new JSONObject(data1);
                            JSONObject jsonObject = obj.getJSONObject("task");
                            if (jsonObject.getString("status").equals("paying")) {
                                showToast("抢任务成功");
                                if (jsonObject.has("employee")) {
                                    emJson = jsonObject.getJSONObject("employee");
                                    RelativeLayout jd_re = (RelativeLayout) findViewById(R.id.jd_re);
                                    jd_re.setVisibility(View.VISIBLE);
                                    ImageView jd_iv = (ImageView) findViewById(R.id.jd_user_icon_img);
                                    ImageView jd_gender_iv = (ImageView) findViewById(R.id.jd_user_gender_img);
                                    final String em_id = emJson.getString("id");
                                    Picasso.with(this)
                                            .load("https://cdn.task-helper.example/%40" + emJson.getString("avatar"))
                                            .transform(new CircleTransform())
                                            .into(jd_iv);
                                    jd_iv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AndroidTool.isAddLine("avatar");
                                            Intent intent = new Intent(TaskDetailActivity.this, PersonActivity.class);
                                            intent.putExtra("user_id", em_id);
                                            startActivity(intent);
                                        }
                                    });
                                    if ("female".equals(emJson.getString("gender"))) {
                                        jd_gender_iv.setImageResource(R.mipmap.girl);
                                    } else {
                                        jd_gender_iv.setImageResource(R.mipmap.boy);
                                    }
                                    TextView jd_tv = (TextView) findViewById(R.id.jd_name);
                                    jd_tv.setText(emJson.getString("nickname"));
                                    jd_status_iv = (ImageView) findViewById(R.id.jd_status_iv);
                                    // This branch sets taskstatus only when an employee exists,
                                    // unlike the buy branch which sets it first; without an
                                    // employee setBottomView receives the previous taskstatus.
                                    taskstatus = jsonObject.getString("status");
                                    setStatusIv();
                                    if (getIntent().hasExtra("position")) {
                                        AppBus.getInstance().post(new CommentCountBean(getIntent().getStringExtra("position"), ""));
                                    }
                                }
                                setBottomView(taskstatus);
                            }
                        }else{
                            // A null payload from respeons means the seize failed; the failure
                            // toast is shown and nothing else changes.
                            showToast("抢任务失败");
                        }
                    }else {
                        // Same envelope handling as the buy branch, used for non-buy tasks when
                        // is_cash is set to something other than "true".
                        if (button_get != null) {
                            button_get.setClickable(true);
                        }
                        JSONObject obj = new JSONObject(data);
                        int code = obj.optInt("code");
                        if (code == 0) {
                            JSONObject result = obj.getJSONObject("data");
                            if (result.getJSONObject("task").getString("status").equals("paying")) {
                                showToast("抢任务成功");
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                JSONObject jsonObject = result.getJSONObject("task");
                                taskstatus = jsonObject.getString("status");
                                if (jsonObject.has("employee")) {
                                    emJson = jsonObject.getJSONObject("employee");
                                    RelativeLayout jd_re = (RelativeLayout) findViewById(R.id.jd_re);
                                    jd_re.setVisibility(View.VISIBLE);
                                    ImageView jd_iv = (ImageView) findViewById(R.id.jd_user_icon_img);
                                    ImageView jd_gender_iv = (ImageView) findViewById(R.id.jd_user_gender_img);
                                    final String em_id = emJson.getString("id");
                                    Picasso.with(this)
                                            .load("https://cdn.task-helper.example/%40" + emJson.getString("avatar"))
                                            .transform(new CircleTransform())
                                            .into(jd_iv);
                                    jd_iv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AndroidTool.isAddLine("avatar");
                                            Intent intent = new Intent(TaskDetailActivity.this, PersonActivity.class);
                                            intent.putExtra("user_id", em_id);
                                            startActivity(intent);
                                        }
                                    });
                                    if ("female".equals(emJson.getString("gender"))) {
                                        jd_gender_iv.setImageResource(R.mipmap.girl);
                                    } else {
                                        jd_gender_iv.setImageResource(R.mipmap.boy);
                                    }
                                    TextView jd_tv = (TextView) findViewById(R.id.jd_name);
                                    jd_tv.setText(emJson.getString("nickname"));
                                    jd_status_iv = (ImageView) findViewById(R.id.jd_status_iv);
                                    setStatusIv();
                                    if (getIntent().hasExtra("position")) {
                                        AppBus.getInstance().post(new CommentCountBean(getIntent().getStringExtra("position"), ""));
                                    }
                                }
                                setBottomView(taskstatus);
                            }
                        }
                        else if(code==930005){
                            // Same two-decimal formatting as the buy branch, e.g. "7" becomes
                            // "7.00" before it is placed in the prompt.
                            DecimalFormat df = new DecimalFormat("######0.00");
                            double f = Double.valueOf(obj.getJSONObject("data").getString("amount"));
                            amount = ""+df.format(f);
                            String str = "您的余额不足2元请充值" + amount + "元";
                            lin_two_get.setVisibility(View.INVISIBLE);
                            tv_get.setText(str);
                            tv_get.setVisibility(View.VISIBLE);
                            button_get.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getContent("getalipayno");
                                }
                            });
                        } else {
                            // Unrecognised codes show the server's msg text and leave the dialog
                            // open.
                            showToast(obj.getString("msg"));
                        }
                    }
                }
            } catch (JSONException e) {
                // Parse errors are only logged; for the paths that never reach removeProgressDlg
                // the progress dialog stays up.
                e.printStackTrace();
            }
        }else{
            // Unwraps the response for all remaining keys; the branches below read the task under
            // a top-level "task" key of this payload.
            String data1 = AndroidTool.respeons(this,data);
            // Pay-order result: on success the order number and amount go to PayUtil.doPay with
            // mHandler, and the payment outcome comes back later through handleMsg.
            if(params[0].equals("getalipayno")) {
                // button_get becomes clickable again once the order request returns. It was
                // turned off when the request was built.
                button_get.setClickable(true);
                if(data1!=null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data1);
                        orderNO = jsonObject.getJSONObject("order").getString("order_no");
                        PayUtil payUtil = new PayUtil();
                        payUtil.doPay(this, mHandler, orderNO, amount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                // A failed response here removes the progress dialog and, for a detail load,
                // closes the pull-to-refresh header. The screen keeps whatever it showed before.
                if (data1 == null) {
                    removeProgressDlg();
                    if (params[0].equals("gettaskdetail")) {
                        mPtrFrame.refreshComplete();
                    }
                } else {
                    try {
                        // Full detail load. The order matters: the employee block sets em_id
                        // before initView, because initView calls setBottomView, which reads em_id
                        // for the done, canceled and overdue layouts; taskentity is set before
                        // actionurl and initView, both of which read it.
                        if (params[0].equals("gettaskdetail")) {
                            removeProgressDlg();
                            mPtrFrame.refreshComplete();
                            JSONObject jsonObject = new JSONObject(data1).getJSONObject("task");
                            // Only the first conversation's group_id is kept; with no
                            // conversations group_id keeps its earlier value.
                            if(jsonObject.has("conversations")){
                                JSONArray conversationArray = jsonObject.getJSONArray("conversations");
                                if(conversationArray!=null&& conversationArray.length()>0){
                                    group_id = conversationArray.getJSONObject(0).optString("group_id");
                                }
                            }
                            if (jsonObject.has("employee")) {
                                emJson = jsonObject.getJSONObject("employee");
                                RelativeLayout jd_re = (RelativeLayout) findViewById(R.id.jd_re);
                                jd_re.setVisibility(View.VISIBLE);
                                ImageView jd_iv = (ImageView) findViewById(R.id.jd_user_icon_img);
                                ImageView jd_gender_iv = (ImageView) findViewById(R.id.jd_user_gender_img);
                                // Unlike the seize branches this writes the em_id field, which
                                // ToRemarkListener and setBottomView read later.
                                em_id = emJson.getString("id");
                                Picasso.with(this)
                                        .load("https://cdn.task-helper.example/%40" + emJson.getString("avatar"))
                                        .transform(new CircleTransform())
                                        .into(jd_iv);
                                jd_iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AndroidTool.isAddLine("avatar");
                                        Intent intent = new Intent(TaskDetailActivity.this, PersonActivity.class);
                                        intent.putExtra("user_id", em_id);
                                        startActivity(intent);
                                    }
                                });
                                if ("female".equals(emJson.getString("gender"))) {
                                    jd_gender_iv.setImageResource(R.mipmap.girl);
                                } else {
                                    jd_gender_iv.setImageResource(R.mipmap.boy);
                                }
                                ImageView jd_vip_iv = (ImageView) findViewById(R.id.jd_vip_iv);
                                TextView jd_lv = (TextView) findViewById(R.id.jd_lv_tv);
                                // The VIP badge is only ever shown here, never hidden, so it stays
                                // visible across reloads once shown.
                                if (emJson.has("vip")) {
                                    if (emJson.getString("vip").equals("true")) {
                                        jd_vip_iv.setVisibility(View.VISIBLE);
                                    }
                                }
                                if (emJson.has("level")) {
                                    jd_lv.setText(emJson.getString("level"));
                                }
                                TextView jd_tv = (TextView) findViewById(R.id.jd_name);
                                jd_tv.setText(emJson.getString("nickname"));
                                jd_status_iv = (ImageView) findViewById(R.id.jd_status_iv);
                                taskstatus = jsonObject.getString("status");
                                setStatusIv();
                            }
                            // Saved for the map screen opened from the address row.
                            latitude = jsonObject.getString("latitude");
                            longitude = jsonObject.getString("longitude");
                            taskentity = getTaskentity(jsonObject);
                            // The owner's name is compared with "suber_admin" in setBottomView to
                            // hide chat buttons.
                            system_name = jsonObject.getJSONObject("owner").getString("name");
                            owner_phone = jsonObject.getJSONObject("owner").getString("phone");
                            // The share button is wired only after a successful load, since the
                            // share text comes from taskentity.
                            setTopbarRightbtn(R.mipmap.share, 0, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    showWindow();
                                }
                            });
                            // Query string appended to every task action URL. With task 42, owner
                            // 7 and viewer 9 it becomes
                            // "?id=42&user_id=7&lat=<lat>&lng=<lng>&action_user_id=9".
                            actionurl = "?id=" + task_id + "&user_id="
                                    + taskentity.getOwner_id() + "&lat=" + SharedData.getInstance().getString("latitude")
                                    + "&lng=" + SharedData.getInstance().getString("longitude")
                                    + "&action_user_id="+user_id;
                            address = jsonObject.getString("addr")+jsonObject.getString("addr_memo");
                            // A reason that is neither empty nor the literal text "null" is shown
                            // directly; otherwise a cancel-type report, if present, triggers a
                            // cancel_reason fetch whose completion fills the cancel panel.
                            if(jsonObject.has("reason")){
                                String reasonStr = jsonObject.getString("reason");
                                if(!reasonStr.isEmpty()&&!reasonStr.equals("null")){
                                    LinearLayout report_lin = (LinearLayout) findViewById(R.id.report_reason_lin);
                                    report_lin.setVisibility(View.VISIBLE);
                                    TextView report_tv = (TextView) findViewById(R.id.report_reason_tv);
                                    report_tv.setText(reasonStr);
                                }else {
                                    if (jsonObject.has("reports")) {
                                        JSONObject jsonObject_report = jsonObject.getJSONObject("reports");
                                        if (jsonObject_report.getString("type_name").equals("cancel")) {
                                            report_description = jsonObject_report.getString("description");
                                            report_id = jsonObject_report.getString("type_id");
                                            getContent("cancel_reason");
                                        }
                                    }
                                }
                            }else if (jsonObject.has("reports")){
                                // Same report handling when the task has no reason key at all;
                                // only reports whose type_name is "cancel" are used.
                                JSONObject jsonObject_report = jsonObject.getJSONObject("reports");
                                if (jsonObject_report.getString("type_name").equals("cancel")) {
                                    report_description = jsonObject_report.getString("description");
                                    report_id = jsonObject_report.getString("type_id");
                                    getContent("cancel_reason");
                                }
                            }
                            // initView must run after taskentity is set; it also recreates list,
                            // which the comment code below fills.
                            initView();
                            // getString throws if the owner has no vip key, which ends this branch
                            // before the comments are built.
                            String is_vip = jsonObject.getJSONObject("owner").getString("vip");
                            if (is_vip != null && is_vip.equals("true")) {
                                iv_vip.setVisibility(View.VISIBLE);
                            }
                            String level = jsonObject.getJSONObject("owner").getString("level");
                            tv_level.setText(level);
                            // A task with 3 comments shows "评论(3)"; with none the empty-comment
                            // text is shown instead and the list is left unset.
                            JSONArray commentArray = jsonObject.getJSONArray("taskcomments");
                            list.clear();
                            if (commentArray.length() > 0) {
                                comment_lv.setFocusable(false);
                                tv_comment_count.setText("评论(" + commentArray.length() + ")");
                                setCommentList(commentArray);
                            } else {
                                tv_no_comment.setVisibility(View.VISIBLE);
                            }
                        }
                        // Comment reload after a post or reply. It clears the input and rebinds
                        // the send button to plain comments, undoing any reply target set by
                        // tapping a comment.
                        if (params[0].equals("getcomment")) {
                            JSONObject jsonObject = new JSONObject(data1).getJSONObject("task");
                            JSONArray commentArray = jsonObject.getJSONArray("taskcomments");
                            list.clear();
                            input_et.setHint("");
                            input_et.setText("");
                            send_com_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only non-blank text is posted; the text is sent untrimmed as
                                    // typed.
                                    if (input_et.getText().toString().trim() != null && input_et.getText().toString().trim().length() > 0) {
                                        AndroidTool.isAddLine("send");
                                        hideSoftInput(input_et);
                                        send_comment_lin.setVisibility(View.GONE);
                                        getContent("taskcomments.json", input_et.getText().toString(), task_id);
                                    } else {
                                        showToast("评论不能为空");
                                    }
                                }
                            });
                            if (commentArray.length() > 0) {
                                comment_lv.setFocusable(false);
                                tv_comment_count.setText("评论(" + commentArray.length() + ")");
                                setCommentList(commentArray);
                                // Reports the new comment count to the list screen for the row
                                // given by the position extra, e.g. "5" after a fifth comment.
                                if (getIntent().hasExtra("position")) {
                                    AppBus.getInstance().post(new CommentCountBean(getIntent().getStringExtra("position"),
                                            "" + commentArray.length()));
                                }
                                tv_no_comment.setVisibility(View.GONE);
                            } else {
                                tv_no_comment.setVisibility(View.VISIBLE);
                            }
                        } else if (params[0].equals("taskcomments.json")) {
                            // After posting, the input row is closed and the comments are fetched
                            // again through the getcomment key.
                            hideSoftInput(input_et);
                            send_comment_lin.setVisibility(View.GONE);
                            getContent("getcomment");
                        } else if (params[0].equals("taskcomments/reply.json")) {
                            // After a reply only the keyboard is hidden; the reply's send handler
                            // has already hidden the input row.
                            hideSoftInput(input_et);
                            getContent("getcomment");
                        } else if (params[0].equals("canceltask")) {
                            // Rebuilds the bottom row from the returned status and stores the list
                            // position under "delete_index" in SharedData for another screen to
                            // read.
                            removeProgressDlg();
                            JSONObject jsonObject = new JSONObject(data1).getJSONObject("task");
                            taskentity = getTaskentity(jsonObject);
                            setBottomView(taskentity.getStatus());
                            if (getIntent().hasExtra("position")) {
                                SharedData.getInstance().set("delete_index", getIntent().getStringExtra("position"));
                            }
                        } else if (params[0].equals("copytask")) {
                            // Copy changes nothing on this screen; only a confirmation toast is
                            // shown.
                            removeProgressDlg();
                            showToast("复制成功");
                        } else if (params[0].equals("refundtask")) {
                            // Refund, complete, cancel-refund and confirm-refund results all
                            // update the status icon when an employee is present and rebuild the
                            // bottom row from the new status.
                            removeProgressDlg();
                            JSONObject jsonObject = new JSONObject(data1).getJSONObject("task");
                            if (jsonObject.has("employee")) {
                                emJson = jsonObject.getJSONObject("employee");
                                jd_status_iv = (ImageView) findViewById(R.id.jd_status_iv);
                                taskstatus = jsonObject.getString("status");
                                setStatusIv();
                            }
                            taskentity = getTaskentity(jsonObject);
                            setBottomView(taskentity.getStatus());
                        } else if (params[0].equals("confirm_done_task")) {
                            removeProgressDlg();
                            JSONObject jsonObject = new JSONObject(data1).getJSONObject("task");
                            if (jsonObject.has("employee")) {
                                emJson = jsonObject.getJSONObject("employee");
                                jd_status_iv = (ImageView) findViewById(R.id.jd_status_iv);
                                taskstatus = jsonObject.getString("status");
                                setStatusIv();
                            }
                            taskentity = getTaskentity(jsonObject);
                            setBottomView(taskentity.getStatus());
                            // A coupon in the completion response opens the red-packet dialog,
                            // which reads the coupon price when tapped.
                            if (jsonObject.has("coupon")) {
                                jsonObject.getJSONObject("coupon").optInt("id");
                                redPacket(jsonObject);
                            }
                        }
                        if (params[0].equals("taskrefresh")) {
                            removeProgressDlg();
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            JSONObject jsonObject = new JSONObject(data1).getJSONObject("task");
                            if (jsonObject.has("employee")) {
                                emJson = jsonObject.getJSONObject("employee");
                                RelativeLayout jd_re = (RelativeLayout) findViewById(R.id.jd_re);
                                jd_re.setVisibility(View.VISIBLE);
                                ImageView jd_iv = (ImageView) findViewById(R.id.jd_user_icon_img);
                                ImageView jd_gender_iv = (ImageView) findViewById(R.id.jd_user_gender_img);
                                final String em_id = emJson.getString("id");
                                Picasso.with(this)
                                        .load("https://cdn.task-helper.example/%40" + emJson.getString("avatar"))
                                        .transform(new CircleTransform())
                                        .into(jd_iv);
                                jd_iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AndroidTool.isAddLine("avatar");
                                        Intent intent = new Intent(TaskDetailActivity.this, PersonActivity.class);
                                        intent.putExtra("user_id", em_id);
                                        startActivity(intent);
                                    }
                                });
                                if ("female".equals(emJson.getString("gender"))) {
                                    jd_gender_iv.setImageResource(R.mipmap.girl);
                                } else {
                                    jd_gender_iv.setImageResource(R.mipmap.boy);
                                }
                                TextView jd_tv = (TextView) findViewById(R.id.jd_name);
                                jd_tv.setText(emJson.getString("nickname"));
                                jd_status_iv = (ImageView) findViewById(R.id.jd_status_iv);
                                taskstatus = jsonObject.getString("status");
                                setStatusIv();
                            }
                            taskentity = getTaskentity(jsonObject);
                            setBottomView(taskentity.getStatus());
                        } else if (params[0].equals("cancel_refund")) {
                            removeProgressDlg();
                            JSONObject jsonObject = new JSONObject(data1).getJSONObject("task");
                            if (jsonObject.has("employee")) {
                                emJson = jsonObject.getJSONObject("employee");
                                jd_status_iv = (ImageView) findViewById(R.id.jd_status_iv);
                                taskstatus = jsonObject.getString("status");
                                setStatusIv();
                            }
                            taskentity = getTaskentity(jsonObject);
                            setBottomView(taskentity.getStatus());
                        } else if (params[0].equals("confirm_refund")) {
                            removeProgressDlg();
                            JSONObject jsonObject = new JSONObject(data1).getJSONObject("task");
                            if (jsonObject.has("employee")) {
                                emJson = jsonObject.getJSONObject("employee");
                                jd_status_iv = (ImageView) findViewById(R.id.jd_status_iv);
                                taskstatus = jsonObject.getString("status");
                                setStatusIv();
                            }
                            taskentity = getTaskentity(jsonObject);
                            setBottomView(taskentity.getStatus());
                        } else if (params[0].equals("cancel_reason")) {
                            // Builds reasonMap from the options list, e.g.
                            // [{id:"1",name:"A"},{id:"5",name:"其他"}] maps "1"→"A" and "5"→"其他".
                            JSONArray jsonArray = new JSONObject(data1).getJSONArray("options");
                            reasonMap = new HashMap<String, String>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                reasonMap.put(object.getString("id"), object.getString("name"));
                            }
                            LinearLayout cancel_reason_lin = (LinearLayout) findViewById(R.id.cancel_reason_lin);
                            cancel_reason_lin.setVisibility(View.VISIBLE);
                            TextView tv = (TextView) findViewById(R.id.cancel_jd_name_tv);
                            tv.setText(taskentity.getOwner_name());
                            TextView tv_reason = (TextView) findViewById(R.id.cancel_reason_tv);
                            // With report_id "1" the description becomes "A"; with "5" the name is
                            // "其他" and the report's own free-text description is kept.
                            String str = reasonMap.get(report_id);
                            if (!str.equals("其他")) {
                                report_description = str;
                            }
                            tv_reason.setText(report_description);
                        } else if (params[0].equals("getgroupid")) {
                            // Chat lookup result: only when the task has conversations does it
                            // open ChatActivity, so a task without the key leaves the tap with no
                            // visible result beyond removing the progress dialog.
                            removeProgressDlg();
                            JSONObject jsonObject = new JSONObject(data1).getJSONObject("task");
                            if(jsonObject.has("conversations")){
                                JSONArray conversationArray = jsonObject.getJSONArray("conversations");
                                if(conversationArray!=null&& conversationArray.length()>0){
                                    group_id = conversationArray.getJSONObject(0).optString("group_id");
                                }
                                Intent intent = new Intent(this, ChatActivity.class);
                                // Without a usable group id the chat screen receives names, task
                                // id and task name to start a conversation; with one it gets the
                                // group id as a long.
                                if(group_id==null||group_id.equals("")||group_id.equals("0")) {
                                    intent.putExtra("employee_name", emJson.getString("name"));
                                    intent.putExtra("owner_name", system_name);
                                    intent.putExtra("task_id", task_id);
                                    intent.putExtra("task_name", taskentity.getTask_name());
                                } else{
                                    intent.putExtra("targetId", Long.valueOf(group_id));
                                }
                                startActivity(intent);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Turns each comment JSON into a TaskCommentEntity appended to list, then attaches a new
     * adapter and a click listener for replies. Every key read here is required: a missing one
     * throws, stops the loop and skips the adapter, so the view keeps its previous adapter.
     */
    private void setCommentList(JSONArray commentArray) {
        try {
            for (int i = 0; i < commentArray.length(); i++) {
                JSONObject object = commentArray.getJSONObject(i);
                String from_content = object.getString("content");
                String from_user_avatar = object.getString("from_user_avatar");
                String from_user_gender = object.getString("from_user_gender");
                String from_user_nickname = object.getString("from_user_nickname");
                String created_at = object.getString("created_at");
                String from_user_id = object.getString("from_user_id");
                String reply_id = object.getString("reply_id");
                String comment_id = object.getString("id");
                String is_vip = object.getString("from_user_vip");
                String level = object.getString("from_user_level");
                TaskCommentEntity taskCommentEntity;
                // Comments that answer another comment carry a replycomment object, whose author
                // nickname and text go into the longer constructor.
                if(object.has("replycomment")){

                    JSONObject reply_object = object.getJSONObject("replycomment");
                    String reply_user_name = reply_object.getString("from_user_nickname");
                    String reply_content = reply_object.getString("content");
                    taskCommentEntity = new TaskCommentEntity(from_content,
                            from_user_avatar, from_user_gender, from_user_nickname, created_at, from_user_id,
                            reply_user_name,reply_content,reply_id,comment_id,is_vip,level);

                }else{
                    taskCommentEntity = new TaskCommentEntity(from_content,
                            from_user_avatar, from_user_gender, from_user_nickname, created_at, from_user_id,
                            comment_id,is_vip,level);
                }
                list.add(taskCommentEntity);
            }

            // A new adapter is built on each call rather than notifying the old one, so the list
            // always reflects the current contents of list.
            TaskCommentAdapter commentAdapter = new TaskCommentAdapter(TaskDetailActivity.this, list);
            comment_lv.setAdapter(commentAdapter);
            comment_lv.clearFocus();
            comment_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Tapping one's own comment does nothing; tapping another user's comment makes
                    // the next send a reply to it.
                    if(!list.get(position).getFrom_user_id().equals(user_id)) {
                        // Both branches set the "@nickname:" hint, focus the input, show the
                        // keyboard and rebind send to a reply; the second also makes the hidden
                        // input row visible first.
                        if (send_comment_lin.isShown()) {
                            input_et.setText("");
                            input_et.setHint("@" + list.get(position).getFrom_user_nickname() + ":");
                            input_et.setFocusable(true);
                            input_et.setFocusableInTouchMode(true);
                            input_et.requestFocus();
                            InputMethodManager inputManager =
                                    (InputMethodManager) input_et.getContext().
                                            getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(input_et, 0);
                            // The captured position is looked up in list when send is pressed, so
                            // the reply goes to whatever comment sits at that position then.
                            send_com_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (input_et.getText().toString().trim() != null && input_et.getText().toString().trim().length() > 0) {
                                        getContent("taskcomments/reply.json", input_et.getText().toString(), list.get(position).getComment_id());
                                        hideSoftInput(input_et);
                                        send_comment_lin.setVisibility(View.GONE);
                                    } else {
                                        TaskDetailActivity.this.showToast("评论不能为空");
                                    }
                                }
                            });
                        } else {
                            send_comment_lin.setVisibility(View.VISIBLE);
                            input_et.setText("");
                            input_et.setHint("@" + list.get(position).getFrom_user_nickname() + ":");
                            input_et.setFocusable(true);
                            input_et.setFocusableInTouchMode(true);
                            input_et.requestFocus();
                            InputMethodManager inputManager =
                                    (InputMethodManager) input_et.getContext().
                                            getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(input_et, 0);
                            send_com_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (input_et.getText().toString().trim() != null && input_et.getText().toString().trim().length() > 0) {
                                        getContent("taskcomments/reply.json", input_et.getText().toString(), list.get(position).getComment_id());
                                        hideSoftInput(input_et);
                                        send_comment_lin.setVisibility(View.GONE);
                                    } else {
                                        TaskDetailActivity.this.showToast("评论不能为空");
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning from another screen re-reads user_id, so a login made elsewhere changes the owner
     * check, and reloads the task to pick up any state change.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        user_id = SharedData.getInstance().getString("user_id");
        this.getContent("gettaskdetail");
    }

    /**
     * Payment result from PayUtil. Result status "9000" or "8000" sends the seize request again;
     * any other status shows a failure toast.
     */
    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case SDK_PAY_FLAG: {
                String strRet = (String) msg.obj;
                PayResult payResult = new PayResult(strRet);
                String resultStatus = payResult.getResultStatus();

                if (TextUtils.equals(resultStatus, "9000")) {
                    getContent("gettask");
                } else if(TextUtils.equals(resultStatus, "8000")){
                    getContent("gettask");
                }else {
                    showToast("支付失败!");
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Hides the bottom row that is currently recorded as shown, then shows the row matching
     * status, the owner check and task_type. A status that matches no branch leaves no row
     * visible. done_task_lin is not stored in any of these fields, so this reset does not hide it.
     */
    private void setBottomView(String status) {
        if (lin_four != null&&lin_four.isShown()) {
            lin_four.setVisibility(View.GONE);
        }
        if (lin_three != null&&lin_three.isShown()) {
            lin_three.setVisibility(View.GONE);
        }
        if (lin_two != null&&lin_two.isShown()) {
            lin_two.setVisibility(View.GONE);
        }
        // Owner view. The visitor branch below mirrors several layouts with buy and sell swapped.
        if (taskentity.getOwner_id().equals(user_id)) {
            // Open task: the owner can cancel, confirmed by a dialog that sends canceltask, or
            // open the comment input.
            if(status.equals("opening")){
                lin_two = (LinearLayout) findViewById(R.id.two_button_lin);
                lin_two.setVisibility(View.VISIBLE);
                ImageView iv01 = (ImageView) findViewById(R.id.two_button_iv01);
                ImageView iv02 = (ImageView) findViewById(R.id.two_button_iv02);
                iv01.setBackgroundResource(R.mipmap.orderlist_icon_cancel);
                iv02.setBackgroundResource(R.mipmap.taskdetails_icon_comment);
                TextView tv01 = (TextView) findViewById(R.id.two_button_tv01);
                TextView tv02 = (TextView) findViewById(R.id.two_button_tv02);
                tv01.setText("取消");
                tv02.setText("评论");
                RelativeLayout re01 = (RelativeLayout) findViewById(R.id.two_button_re01);
                re01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AndroidTool.isAddLine("delete");
                        showAlertDlg("确定取消任务？",
                                R.string.ok, new View.OnClickListener() {
                                    public void onClick(View view) {
                                        removeAlertDlg();
                                        showProgressDlg();
                                        getContent("canceltask");
                                    }
                                }, R.string.cancel, new View.OnClickListener() {
                                    public void onClick(View view) {
                                        removeAlertDlg();
                                    }
                                }, true);
                    }
                });
                RelativeLayout re02 = (RelativeLayout) findViewById(R.id.two_button_re02);
                re02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AndroidTool.isAddLine("write");
                        send_comment_lin.setVisibility(View.VISIBLE);
                        input_et.setFocusable(true);
                        input_et.setFocusableInTouchMode(true);
                        input_et.requestFocus();
                        InputMethodManager inputManager =
                                (InputMethodManager) input_et.getContext().
                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(input_et, 0);
                    }
                });
            }else if(status.equals("paying")){
                // Paying buy task: cancel opens CancelReasonActivity, then pay, chat and phone; a
                // non-buy task gets cancel, chat, phone and copy instead.
                if(taskentity.getTask_type().equals("buy")) {
                    lin_four = (LinearLayout) findViewById(R.id.four_button_lin);
                    lin_four.setVisibility(View.VISIBLE);
                    ImageView iv01 = (ImageView) findViewById(R.id.four_button_iv01);
                    ImageView iv02 = (ImageView) findViewById(R.id.four_button_iv02);
                    ImageView iv03 = (ImageView) findViewById(R.id.four_button_iv03);
                    ImageView iv04 = (ImageView) findViewById(R.id.four_button_iv04);
                    iv01.setBackgroundResource(R.mipmap.orderlist_icon_cancel);
                    iv02.setBackgroundResource(R.mipmap.orderlist_icon_pay);
                    iv03.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                    iv04.setBackgroundResource(R.mipmap.orderlist_icon_telephone);
                    TextView tv01 = (TextView) findViewById(R.id.four_button_tv01);
                    TextView tv02 = (TextView) findViewById(R.id.four_button_tv02);
                    TextView tv03 = (TextView) findViewById(R.id.four_button_tv03);
                    TextView tv04 = (TextView) findViewById(R.id.four_button_tv04);
                    RelativeLayout re01 = (RelativeLayout) findViewById(R.id.four_button_re01);
                    re01.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(TaskDetailActivity.this, CancelReasonActivity.class);
                            intent.putExtra("task_id", task_id);
                            intent.putExtra("owner_id",taskentity.getOwner_id());
                            TaskDetailActivity.this.startActivity(intent);
                        }
                    });
                    RelativeLayout re02 = (RelativeLayout) findViewById(R.id.four_button_re02);
                    re02.setOnClickListener(new PayListener());
                    RelativeLayout re03 = (RelativeLayout) findViewById(R.id.four_button_re03);
                    re03.setOnClickListener(new TalkListener());
                    RelativeLayout re04 = (RelativeLayout) findViewById(R.id.four_button_re04);
                    re04.setOnClickListener(new TelePhoneListener());
                    tv01.setText("取消");
                    tv02.setText("付款");
                    tv03.setText("聊聊");
                    tv04.setText("联系");
                }else{
                    lin_four = (LinearLayout) findViewById(R.id.four_button_lin);
                    lin_four.setVisibility(View.VISIBLE);
                    ImageView iv01 = (ImageView) findViewById(R.id.four_button_iv01);
                    ImageView iv02 = (ImageView) findViewById(R.id.four_button_iv02);
                    ImageView iv03 = (ImageView) findViewById(R.id.four_button_iv03);
                    ImageView iv04 = (ImageView) findViewById(R.id.four_button_iv04);
                    iv01.setBackgroundResource(R.mipmap.orderlist_icon_cancel);
                    iv02.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                    iv03.setBackgroundResource(R.mipmap.orderlist_icon_telephone);
                    iv04.setBackgroundResource(R.mipmap.orderlist_icon_copy);
                    TextView tv01 = (TextView) findViewById(R.id.four_button_tv01);
                    TextView tv02 = (TextView) findViewById(R.id.four_button_tv02);
                    TextView tv03 = (TextView) findViewById(R.id.four_button_tv03);
                    TextView tv04 = (TextView) findViewById(R.id.four_button_tv04);
                    tv01.setText("取消");
                    tv02.setText("聊聊");
                    tv03.setText("联系");
                    tv04.setText("复制");
                    RelativeLayout re01 = (RelativeLayout) findViewById(R.id.four_button_re01);
                    re01.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(TaskDetailActivity.this, CancelReasonActivity.class);
                            intent.putExtra("task_id", task_id);
                            intent.putExtra("owner_id",taskentity.getOwner_id());
                            TaskDetailActivity.this.startActivity(intent);
                        }
                    });
                    RelativeLayout re02 = (RelativeLayout) findViewById(R.id.four_button_re02);
                    re02.setOnClickListener(new TalkListener());
                    RelativeLayout re03 = (RelativeLayout) findViewById(R.id.four_button_re03);
                    re03.setOnClickListener(new TelePhoneListener());
                    RelativeLayout re04 = (RelativeLayout) findViewById(R.id.four_button_re04);
                    re04.setOnClickListener(new CopyListener());

                }
            }else if(status.equals("paid")){
                // Paid buy task: chat, refund, confirm done and phone; other types get copy, phone
                // and chat.
                if(taskentity.getTask_type().equals("buy")){
                    lin_four = (LinearLayout) findViewById(R.id.four_button_lin);
                    lin_four.setVisibility(View.VISIBLE);
                    ImageView iv01 = (ImageView) findViewById(R.id.four_button_iv01);
                    ImageView iv02 = (ImageView) findViewById(R.id.four_button_iv02);
                    ImageView iv03 = (ImageView) findViewById(R.id.four_button_iv03);
                    ImageView iv04 = (ImageView) findViewById(R.id.four_button_iv04);
                    iv01.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                    iv02.setBackgroundResource(R.mipmap.orderlist_icon_pay);
                    iv03.setBackgroundResource(R.mipmap.orderlist_icon_complete);
                    iv04.setBackgroundResource(R.mipmap.orderlist_icon_telephone);
                    TextView tv01 = (TextView) findViewById(R.id.four_button_tv01);
                    TextView tv02 = (TextView) findViewById(R.id.four_button_tv02);
                    TextView tv03 = (TextView) findViewById(R.id.four_button_tv03);
                    TextView tv04 = (TextView) findViewById(R.id.four_button_tv04);
                    tv01.setText("聊聊");
                    tv02.setText("退款");
                    tv03.setText("确认完成");
                    tv04.setText("联系");
                    RelativeLayout re01 = (RelativeLayout) findViewById(R.id.four_button_re01);
                    re01.setOnClickListener(new TalkListener());
                    RelativeLayout re02 = (RelativeLayout) findViewById(R.id.four_button_re02);
                    re02.setOnClickListener(new RefundListener());
                    RelativeLayout re03 = (RelativeLayout) findViewById(R.id.four_button_re03);
                    re03.setOnClickListener(new CompleteListener());
                    RelativeLayout re04 = (RelativeLayout) findViewById(R.id.four_button_re04);
                    re04.setOnClickListener(new TelePhoneListener());
                }else{
                    lin_three = (LinearLayout) findViewById(R.id.three_button_lin);
                    lin_three.setVisibility(View.VISIBLE);
                    ImageView iv01 = (ImageView) findViewById(R.id.three_button_iv01);
                    ImageView iv02 = (ImageView) findViewById(R.id.three_button_iv02);
                    ImageView iv03 = (ImageView) findViewById(R.id.three_button_iv03);
                    iv01.setBackgroundResource(R.mipmap.orderlist_icon_copy);
                    iv02.setBackgroundResource(R.mipmap.orderlist_icon_telephone);
                    iv03.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                    TextView tv01 = (TextView) findViewById(R.id.three_button_tv01);
                    TextView tv02 = (TextView) findViewById(R.id.three_button_tv02);
                    TextView tv03 = (TextView) findViewById(R.id.three_button_tv03);
                    tv01.setText("复制");
                    tv02.setText("联系");
                    tv03.setText("聊聊");
                    RelativeLayout re01 = (RelativeLayout) findViewById(R.id.three_button_re01);
                    re01.setOnClickListener(new CopyListener());
                    RelativeLayout re02 = (RelativeLayout) findViewById(R.id.three_button_re02);
                    re02.setOnClickListener(new TelePhoneListener());
                    RelativeLayout re03 = (RelativeLayout) findViewById(R.id.three_button_re03);
                    re03.setOnClickListener(new TalkListener());
                }
            }else if(status.equals("done")){
                // Done task, by remark flags: both "true" shows view-remarks; owner "false" shows
                // write-remark; owner "true" with employee "false" shows only delete and chat.
                // Values other than "true" and "false" match no branch.
                if (taskentity.getOwner_remarked().equals("true")&&taskentity.getEmployee_remarked().equals("true")){
                    lin_three = (LinearLayout) findViewById(R.id.three_button_lin);
                    lin_three.setVisibility(View.VISIBLE);
                    ImageView iv01 = (ImageView) findViewById(R.id.three_button_iv01);
                    ImageView iv02 = (ImageView) findViewById(R.id.three_button_iv02);
                    ImageView iv03 = (ImageView) findViewById(R.id.three_button_iv03);
                    iv01.setBackgroundResource(R.mipmap.orderlist_icon_cancel);
                    iv02.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                    iv03.setBackgroundResource(R.mipmap.personalpage_comment_green);
                    TextView tv01 = (TextView) findViewById(R.id.three_button_tv01);
                    TextView tv02 = (TextView) findViewById(R.id.three_button_tv02);
                    TextView tv03 = (TextView) findViewById(R.id.three_button_tv03);
                    tv01.setText("删除任务");
                    tv02.setText("聊天记录");
                    tv03.setText("查看评价");
                    RelativeLayout re01 = (RelativeLayout) findViewById(R.id.three_button_re01);
                    re01.setOnClickListener(new DeleteListener());
                    RelativeLayout re02 = (RelativeLayout) findViewById(R.id.three_button_re02);
                    re02.setOnClickListener(new TalkListener());
                    RelativeLayout re03 = (RelativeLayout) findViewById(R.id.three_button_re03);
                    re03.setOnClickListener(new CheckRemarkListener());
                }else if(taskentity.getOwner_remarked().equals("false")){
                    lin_three = (LinearLayout) findViewById(R.id.three_button_lin);
                    lin_three.setVisibility(View.VISIBLE);
                    ImageView iv01 = (ImageView) findViewById(R.id.three_button_iv01);
                    ImageView iv02 = (ImageView) findViewById(R.id.three_button_iv02);
                    ImageView iv03 = (ImageView) findViewById(R.id.three_button_iv03);
                    iv01.setBackgroundResource(R.mipmap.orderlist_icon_cancel);
                    iv02.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                    iv03.setBackgroundResource(R.mipmap.personalpage_comment_green);
                    TextView tv01 = (TextView) findViewById(R.id.three_button_tv01);
                    TextView tv02 = (TextView) findViewById(R.id.three_button_tv02);
                    TextView tv03 = (TextView) findViewById(R.id.three_button_tv03);
                    tv01.setText("删除任务");
                    tv02.setText("聊天记录");
                    tv03.setText("立即评价");
                    RelativeLayout re01 = (RelativeLayout) findViewById(R.id.three_button_re01);
                    re01.setOnClickListener(new DeleteListener());
                    RelativeLayout re02 = (RelativeLayout) findViewById(R.id.three_button_re02);
                    re02.setOnClickListener(new TalkListener());
                    RelativeLayout re03 = (RelativeLayout) findViewById(R.id.three_button_re03);
                    re03.setOnClickListener(new ToRemarkListener());
                }else if(taskentity.getOwner_remarked().equals("true")&&taskentity.getEmployee_remarked().equals("false")) {
                    lin_two = (LinearLayout) findViewById(R.id.two_button_lin);
                    lin_two.setVisibility(View.VISIBLE);
                    ImageView iv01 = (ImageView) findViewById(R.id.two_button_iv01);
                    ImageView iv02 = (ImageView) findViewById(R.id.two_button_iv02);
                    iv01.setBackgroundResource(R.mipmap.orderlist_icon_cancel);
                    iv02.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                    TextView tv01 = (TextView) findViewById(R.id.two_button_tv01);
                    TextView tv02 = (TextView) findViewById(R.id.two_button_tv02);
                    tv01.setText("删除任务");
                    tv02.setText("聊天记录");
                    RelativeLayout re01 = (RelativeLayout) findViewById(R.id.two_button_re01);
                    re01.setOnClickListener(new DeleteListener());
                    RelativeLayout re02 = (RelativeLayout) findViewById(R.id.two_button_re02);
                    re02.setOnClickListener(new TalkListener());
                }
            }else if(status.equals("remarkable")){
                // Awaiting remarks: delete, chat history and write-remark.
                lin_three = (LinearLayout) findViewById(R.id.three_button_lin);
                lin_three.setVisibility(View.VISIBLE);
                ImageView iv01 = (ImageView) findViewById(R.id.three_button_iv01);
                ImageView iv02 = (ImageView) findViewById(R.id.three_button_iv02);
                ImageView iv03 = (ImageView) findViewById(R.id.three_button_iv03);
                iv01.setBackgroundResource(R.mipmap.orderlist_icon_cancel);
                iv02.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                iv03.setBackgroundResource(R.mipmap.personalpage_comment_green);
                TextView tv01 = (TextView) findViewById(R.id.three_button_tv01);
                TextView tv02 = (TextView) findViewById(R.id.three_button_tv02);
                TextView tv03 = (TextView) findViewById(R.id.three_button_tv03);
                tv01.setText("删除任务");
                tv02.setText("聊天记录");
                tv03.setText("立即评价");
                RelativeLayout re01 = (RelativeLayout) findViewById(R.id.three_button_re01);
                re01.setOnClickListener(new DeleteListener());
                RelativeLayout re02 = (RelativeLayout) findViewById(R.id.three_button_re02);
                re02.setOnClickListener(new TalkListener());
                RelativeLayout re03 = (RelativeLayout) findViewById(R.id.three_button_re03);
                re03.setOnClickListener(new ToRemarkListener());

            }else if(status.equals("canceled")||status.equals("overdue")){
                // A canceled or overdue task that had an employee (em_id non-empty) offers
                // republish, chat history and delete; without one only delete and republish.
                if(em_id!=null&&em_id.length()>0){
                    lin_three = (LinearLayout) findViewById(R.id.three_button_lin);
                    lin_three.setVisibility(View.VISIBLE);
                    ImageView iv01 = (ImageView) findViewById(R.id.three_button_iv01);
                    ImageView iv02 = (ImageView) findViewById(R.id.three_button_iv02);
                    ImageView iv03 = (ImageView) findViewById(R.id.three_button_iv03);
                    iv01.setBackgroundResource(R.mipmap.orderlist_icon_republished);
                    iv02.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                    iv03.setBackgroundResource(R.mipmap.orderlist_icon_cancel);
                    TextView tv01 = (TextView) findViewById(R.id.three_button_tv01);
                    TextView tv02 = (TextView) findViewById(R.id.three_button_tv02);
                    TextView tv03 = (TextView) findViewById(R.id.three_button_tv03);
                    tv01.setText("重新发布");
                    tv02.setText("聊天记录");
                    tv03.setText("删除任务");
                    RelativeLayout re01 = (RelativeLayout) findViewById(R.id.three_button_re01);
                    re01.setOnClickListener(new RepublishListener());
                    RelativeLayout re02 = (RelativeLayout) findViewById(R.id.three_button_re02);
                    re02.setOnClickListener(new TalkListener());
                    RelativeLayout re03 = (RelativeLayout) findViewById(R.id.three_button_re03);
                    re03.setOnClickListener(new DeleteListener());
                }else {
                    lin_two = (LinearLayout) findViewById(R.id.two_button_lin);
                    lin_two.setVisibility(View.VISIBLE);
                    ImageView iv01 = (ImageView) findViewById(R.id.two_button_iv01);
                    ImageView iv02 = (ImageView) findViewById(R.id.two_button_iv02);
                    iv01.setBackgroundResource(R.mipmap.orderlist_icon_cancel);
                    iv02.setBackgroundResource(R.mipmap.orderlist_icon_republished);
                    TextView tv01 = (TextView) findViewById(R.id.two_button_tv01);
                    TextView tv02 = (TextView) findViewById(R.id.two_button_tv02);
                    tv01.setText("删除任务");
                    tv02.setText("重新发布");
                    RelativeLayout re01 = (RelativeLayout) findViewById(R.id.two_button_re01);
                    re01.setOnClickListener(new DeleteListener());
                    RelativeLayout re02 = (RelativeLayout) findViewById(R.id.two_button_re02);
                    re02.setOnClickListener(new RepublishListener());
                }
            }else if(status.equals("refunded")){
                // Refunded: republish, chat history and delete.
                lin_three = (LinearLayout) findViewById(R.id.three_button_lin);
                lin_three.setVisibility(View.VISIBLE);
                ImageView iv01 = (ImageView) findViewById(R.id.three_button_iv01);
                ImageView iv02 = (ImageView) findViewById(R.id.three_button_iv02);
                ImageView iv03 = (ImageView) findViewById(R.id.three_button_iv03);
                iv01.setBackgroundResource(R.mipmap.orderlist_icon_republished);
                iv02.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                iv03.setBackgroundResource(R.mipmap.orderlist_icon_cancel);
                TextView tv01 = (TextView) findViewById(R.id.three_button_tv01);
                TextView tv02 = (TextView) findViewById(R.id.three_button_tv02);
                TextView tv03 = (TextView) findViewById(R.id.three_button_tv03);
                tv01.setText("重新发布");
                tv02.setText("聊天记录");
                tv03.setText("删除任务");
                RelativeLayout re01 = (RelativeLayout) findViewById(R.id.three_button_re01);
                re01.setOnClickListener(new RepublishListener());
                RelativeLayout re02 = (RelativeLayout) findViewById(R.id.three_button_re02);
                re02.setOnClickListener(new TalkListener());
                RelativeLayout re03 = (RelativeLayout) findViewById(R.id.three_button_re03);
                re03.setOnClickListener(new DeleteListener());
            }else if(status.equals("refund_confirming")){
                lin_three = (LinearLayout) findViewById(R.id.three_button_lin);
                lin_three.setVisibility(View.VISIBLE);
                ImageView iv01 = (ImageView) findViewById(R.id.three_button_iv01);
                ImageView iv02 = (ImageView) findViewById(R.id.three_button_iv02);
                ImageView iv03 = (ImageView) findViewById(R.id.three_button_iv03);
                iv01.setBackgroundResource(R.mipmap.orderlist_icon_telephone);
                iv02.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                iv03.setBackgroundResource(R.mipmap.orderlist_icon_pay);
                TextView tv01 = (TextView) findViewById(R.id.three_button_tv01);
                TextView tv02 = (TextView) findViewById(R.id.three_button_tv02);
                TextView tv03 = (TextView) findViewById(R.id.three_button_tv03);
                tv01.setText("联系");
                tv02.setText("聊聊");
                // Refund under confirmation: for buy tasks the owner's third button cancels the
                // refund, for other types it confirms it; the visitor branch applies the same
                // choice to sell tasks.
                if(taskentity.getTask_type().equals("buy")) {
                    tv03.setText("取消退款");
                }else{
                    tv03.setText("同意退款");
                }
                RelativeLayout re01 = (RelativeLayout) findViewById(R.id.three_button_re01);
                re01.setOnClickListener(new TelePhoneListener());
                RelativeLayout re02 = (RelativeLayout) findViewById(R.id.three_button_re02);
                re02.setOnClickListener(new TalkListener());
                RelativeLayout re03 = (RelativeLayout) findViewById(R.id.three_button_re03);
                if(taskentity.getTask_type().equals("buy")) {
                    re03.setOnClickListener(new CancelRefundListener());
                }else {
                    re03.setOnClickListener(new ConfirmRefundListener());
                }
            }
        } else {
            // Visitor view of an open task uses its own layout, stored in lin_two so the next
            // setBottomView call hides it.
            if(status.equals("opening")){
                lin_two=(LinearLayout)findViewById(R.id.get_task_lin);
                lin_two.setVisibility(View.VISIBLE);
                ImageView iv01 = (ImageView) findViewById(R.id.get_task_iv01);
                TextView tv01 = (TextView) findViewById(R.id.get_task_tv01);
                TextView tv02 = (TextView) findViewById(R.id.get_task_tv02);
                tv01.setText("评论");
                RelativeLayout re02 = (RelativeLayout) findViewById(R.id.get_task_re02);
                // sell tasks get green styling and "找Ta"; other types get blue styling and "帮Ta".
                if (taskentity.getTask_type().equals("sell")){
                    tv02.setText("找Ta");
                    iv01.setBackgroundResource(R.mipmap.personalpage_comment_green);
                }else {
                    tv02.setText("帮Ta");
                    iv01.setBackgroundResource(R.mipmap.personalpage_comment_blue);
                    re02.setBackgroundResource(R.color.sblue);
                }
                // Logged-out users are sent to LoginActivity by both buttons.
                if (!SharedData.getInstance().isLogin()) {
                    re02.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(TaskDetailActivity.this,LoginActivity.class);
                            startActivity(intent);
                        }
                    });

                }else {
                    if (taskentity.getTask_type().equals("sell")){
                        // For sell tasks with is_cash empty or "true" the seize goes through a
                        // confirm dialog; otherwise, and for every non-sell task, through the
                        // showPopWindow dialog whose button sends gettask.
                        if(SharedData.getInstance().getString("is_cash").isEmpty()||SharedData.getInstance().getString("is_cash")==null
                                ||SharedData.getInstance().getString("is_cash").equals("true")) {
                            re02.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AndroidTool.isAddLine("help");
                                    showAlertDlg("确定抢任务？",
                                            R.string.ok, new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    removeAlertDlg();
                                                    showProgressDlg();
                                                    getContent("gettask");
                                                }
                                            }, R.string.cancel, new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    removeAlertDlg();
                                                }
                                            }, true);
                                }
                            });
                        }else {
                            re02.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AndroidTool.isAddLine("help");
                                    showPopWindow();
                                }
                            });
                        }
                    }else {
                        re02.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AndroidTool.isAddLine("help");
                                showPopWindow();
                            }
                        });
                    }
                }
                // The comment button opens the input row with empty text for logged-in users.
                RelativeLayout re01 = (RelativeLayout) findViewById(R.id.get_task_re01);
                if (!SharedData.getInstance().isLogin()) {
                    re01.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(TaskDetailActivity.this,LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                }else {
                    re01.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AndroidTool.isAddLine("write");
                            send_comment_lin.setVisibility(View.VISIBLE);
                            input_et.setText("");
                            input_et.setFocusable(true);
                            input_et.setFocusableInTouchMode(true);
                            input_et.requestFocus();
                            InputMethodManager inputManager =
                                    (InputMethodManager) input_et.getContext().
                                            getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(input_et, 0);
                        }
                    });
                }
            }else if(status.equals("paying")){
                // Visitor on a paying task: buy tasks show chat and phone; other types add a pay
                // button that opens ConfirmOrderActivity.
                if(taskentity.getTask_type().equals("buy")){
                    lin_two = (LinearLayout) findViewById(R.id.two_button_lin);
                    lin_two.setVisibility(View.VISIBLE);
                    ImageView iv01 = (ImageView) findViewById(R.id.two_button_iv01);
                    ImageView iv02 = (ImageView) findViewById(R.id.two_button_iv02);
                    iv01.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                    iv02.setBackgroundResource(R.mipmap.orderlist_icon_telephone);
                    TextView tv01 = (TextView) findViewById(R.id.two_button_tv01);
                    TextView tv02 = (TextView) findViewById(R.id.two_button_tv02);
                    tv01.setText("聊聊");
                    tv02.setText("联系");
                    RelativeLayout re01 = (RelativeLayout) findViewById(R.id.two_button_re01);
                    re01.setOnClickListener(new TalkListener());
                    RelativeLayout re02 = (RelativeLayout) findViewById(R.id.two_button_re02);
                    re02.setOnClickListener(new TelePhoneListener());
                } else{
                    lin_three = (LinearLayout) findViewById(R.id.three_button_lin);
                    lin_three.setVisibility(View.VISIBLE);
                    ImageView iv01 = (ImageView) findViewById(R.id.three_button_iv01);
                    ImageView iv02 = (ImageView) findViewById(R.id.three_button_iv02);
                    ImageView iv03 = (ImageView) findViewById(R.id.three_button_iv03);
                    iv01.setBackgroundResource(R.mipmap.orderlist_icon_pay);
                    iv02.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                    iv03.setBackgroundResource(R.mipmap.orderlist_icon_telephone);
                    TextView tv01 = (TextView) findViewById(R.id.three_button_tv01);
                    TextView tv02 = (TextView) findViewById(R.id.three_button_tv02);
                    TextView tv03 = (TextView) findViewById(R.id.three_button_tv03);
                    tv01.setText("付款");
                    tv02.setText("聊聊");
                    tv03.setText("联系");
                    RelativeLayout re01 = (RelativeLayout) findViewById(R.id.three_button_re01);
                    re01.setOnClickListener(new PayListener());
                    RelativeLayout re02 = (RelativeLayout) findViewById(R.id.three_button_re02);
                    re02.setOnClickListener(new TalkListener());
                    RelativeLayout re03 = (RelativeLayout) findViewById(R.id.three_button_re03);
                    re03.setOnClickListener(new TelePhoneListener());
                }
            }else if(status.equals("paid")){
                // Visitor on a paid sell task gets chat, refund, confirm done and phone, mirroring
                // the owner's buy layout.
                if(taskentity.getTask_type().equals("sell")){
                    lin_four = (LinearLayout) findViewById(R.id.four_button_lin);
                    lin_four.setVisibility(View.VISIBLE);
                    ImageView iv01 = (ImageView) findViewById(R.id.four_button_iv01);
                    ImageView iv02 = (ImageView) findViewById(R.id.four_button_iv02);
                    ImageView iv03 = (ImageView) findViewById(R.id.four_button_iv03);
                    ImageView iv04 = (ImageView) findViewById(R.id.four_button_iv04);
                    iv01.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                    iv02.setBackgroundResource(R.mipmap.orderlist_icon_pay);
                    iv03.setBackgroundResource(R.mipmap.orderlist_icon_complete);
                    iv04.setBackgroundResource(R.mipmap.orderlist_icon_telephone);
                    TextView tv01 = (TextView) findViewById(R.id.four_button_tv01);
                    TextView tv02 = (TextView) findViewById(R.id.four_button_tv02);
                    TextView tv03 = (TextView) findViewById(R.id.four_button_tv03);
                    TextView tv04 = (TextView) findViewById(R.id.four_button_tv04);
                    tv01.setText("聊聊");
                    tv02.setText("退款");
                    tv03.setText("确认完成");
                    tv04.setText("联系");
                    RelativeLayout re01 = (RelativeLayout) findViewById(R.id.four_button_re01);
                    re01.setOnClickListener(new TalkListener());
                    RelativeLayout re02 = (RelativeLayout) findViewById(R.id.four_button_re02);
                    re02.setOnClickListener(new RefundListener());
                    RelativeLayout re03 = (RelativeLayout) findViewById(R.id.four_button_re03);
                    re03.setOnClickListener(new CompleteListener());
                    RelativeLayout re04 = (RelativeLayout) findViewById(R.id.four_button_re04);
                    re04.setOnClickListener(new TelePhoneListener());
                }
                else {
                    lin_two = (LinearLayout) findViewById(R.id.two_button_lin);
                    lin_two.setVisibility(View.VISIBLE);
                    ImageView iv01 = (ImageView) findViewById(R.id.two_button_iv01);
                    ImageView iv02 = (ImageView) findViewById(R.id.two_button_iv02);
                    iv01.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                    iv02.setBackgroundResource(R.mipmap.orderlist_icon_telephone);
                    TextView tv01 = (TextView) findViewById(R.id.two_button_tv01);
                    TextView tv02 = (TextView) findViewById(R.id.two_button_tv02);
                    tv01.setText("聊聊");
                    tv02.setText("联系");
                    RelativeLayout re01 = (RelativeLayout) findViewById(R.id.two_button_re01);
                    re01.setOnClickListener(new TalkListener());
                    RelativeLayout re02 = (RelativeLayout) findViewById(R.id.two_button_re02);
                    re02.setOnClickListener(new TelePhoneListener());
                    // When the owner's name is "suber_admin" the chat button is hidden.
                    if (system_name.equals("suber_admin")){
                        re01.setVisibility(View.GONE);
                    }
                }
            }else if(status.equals("done")){
                // Visitors who are not the task's employee see done_task_lin; the employee gets
                // the remark-based layouts below.
                if(!em_id.equals(user_id)){
                    ((LinearLayout)findViewById(R.id.done_task_lin)).setVisibility(View.VISIBLE);
                }else {
                    // For a "suber_admin" owner the employee gets delete only; the chat button is
                    // bound and then hidden.
                    if (system_name.equals("suber_admin")) {
                        lin_two = (LinearLayout) findViewById(R.id.two_button_lin);
                        lin_two.setVisibility(View.VISIBLE);
                        ImageView iv01 = (ImageView) findViewById(R.id.two_button_iv01);
                        ImageView iv02 = (ImageView) findViewById(R.id.two_button_iv02);
                        iv01.setBackgroundResource(R.mipmap.orderlist_icon_cancel);
                        iv02.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                        TextView tv01 = (TextView) findViewById(R.id.two_button_tv01);
                        TextView tv02 = (TextView) findViewById(R.id.two_button_tv02);
                        tv01.setText("删除任务");
                        tv02.setText("聊天记录");
                        RelativeLayout re01 = (RelativeLayout) findViewById(R.id.two_button_re01);
                        re01.setOnClickListener(new DeleteListener());
                        RelativeLayout re02 = (RelativeLayout) findViewById(R.id.two_button_re02);
                        re02.setOnClickListener(new TalkListener());
                        re02.setVisibility(View.GONE);
                    } else if (taskentity.getOwner_remarked().equals("true") && taskentity.getEmployee_remarked().equals("true")) {
                        // Both sides remarked: view remarks; employee not remarked: write remark;
                        // employee remarked with owner still "false": delete and chat only.
                        lin_three = (LinearLayout) findViewById(R.id.three_button_lin);
                        lin_three.setVisibility(View.VISIBLE);
                        ImageView iv01 = (ImageView) findViewById(R.id.three_button_iv01);
                        ImageView iv02 = (ImageView) findViewById(R.id.three_button_iv02);
                        ImageView iv03 = (ImageView) findViewById(R.id.three_button_iv03);
                        iv01.setBackgroundResource(R.mipmap.orderlist_icon_cancel);
                        iv02.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                        iv03.setBackgroundResource(R.mipmap.personalpage_comment_green);
                        TextView tv01 = (TextView) findViewById(R.id.three_button_tv01);
                        TextView tv02 = (TextView) findViewById(R.id.three_button_tv02);
                        TextView tv03 = (TextView) findViewById(R.id.three_button_tv03);
                        tv01.setText("删除任务");
                        tv02.setText("聊天记录");
                        tv03.setText("查看评价");
                        RelativeLayout re01 = (RelativeLayout) findViewById(R.id.three_button_re01);
                        re01.setOnClickListener(new DeleteListener());
                        RelativeLayout re02 = (RelativeLayout) findViewById(R.id.three_button_re02);
                        re02.setOnClickListener(new TalkListener());
                        RelativeLayout re03 = (RelativeLayout) findViewById(R.id.three_button_re03);
                        re03.setOnClickListener(new CheckRemarkListener());
                    } else if (taskentity.getEmployee_remarked().equals("false")) {
                        lin_three = (LinearLayout) findViewById(R.id.three_button_lin);
                        lin_three.setVisibility(View.VISIBLE);
                        ImageView iv01 = (ImageView) findViewById(R.id.three_button_iv01);
                        ImageView iv02 = (ImageView) findViewById(R.id.three_button_iv02);
                        ImageView iv03 = (ImageView) findViewById(R.id.three_button_iv03);
                        iv01.setBackgroundResource(R.mipmap.orderlist_icon_cancel);
                        iv02.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                        iv03.setBackgroundResource(R.mipmap.personalpage_comment_green);
                        TextView tv01 = (TextView) findViewById(R.id.three_button_tv01);
                        TextView tv02 = (TextView) findViewById(R.id.three_button_tv02);
                        TextView tv03 = (TextView) findViewById(R.id.three_button_tv03);
                        tv01.setText("删除任务");
                        tv02.setText("聊天记录");
                        tv03.setText("立即评价");
                        RelativeLayout re01 = (RelativeLayout) findViewById(R.id.three_button_re01);
                        re01.setOnClickListener(new DeleteListener());
                        RelativeLayout re02 = (RelativeLayout) findViewById(R.id.three_button_re02);
                        re02.setOnClickListener(new TalkListener());
                        RelativeLayout re03 = (RelativeLayout) findViewById(R.id.three_button_re03);
                        re03.setOnClickListener(new ToRemarkListener());
                    } else if (taskentity.getOwner_remarked().equals("false")
                            && taskentity.getEmployee_remarked().equals("true")) {
                        lin_two = (LinearLayout) findViewById(R.id.two_button_lin);
                        lin_two.setVisibility(View.VISIBLE);
                        ImageView iv01 = (ImageView) findViewById(R.id.two_button_iv01);
                        ImageView iv02 = (ImageView) findViewById(R.id.two_button_iv02);
                        iv01.setBackgroundResource(R.mipmap.orderlist_icon_cancel);
                        iv02.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                        TextView tv01 = (TextView) findViewById(R.id.two_button_tv01);
                        TextView tv02 = (TextView) findViewById(R.id.two_button_tv02);
                        tv01.setText("删除任务");
                        tv02.setText("聊天记录");
                        RelativeLayout re01 = (RelativeLayout) findViewById(R.id.two_button_re01);
                        re01.setOnClickListener(new DeleteListener());
                        RelativeLayout re02 = (RelativeLayout) findViewById(R.id.two_button_re02);
                        re02.setOnClickListener(new TalkListener());
                    }
                }
            }else if(status.equals("remarkable")){
                // Awaiting remarks: the same three buttons as the owner's layout.
                lin_three = (LinearLayout) findViewById(R.id.three_button_lin);
                lin_three.setVisibility(View.VISIBLE);
                ImageView iv01 = (ImageView) findViewById(R.id.three_button_iv01);
                ImageView iv02 = (ImageView) findViewById(R.id.three_button_iv02);
                ImageView iv03 = (ImageView) findViewById(R.id.three_button_iv03);
                iv01.setBackgroundResource(R.mipmap.orderlist_icon_cancel);
                iv02.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                iv03.setBackgroundResource(R.mipmap.personalpage_comment_green);
                TextView tv01 = (TextView) findViewById(R.id.three_button_tv01);
                TextView tv02 = (TextView) findViewById(R.id.three_button_tv02);
                TextView tv03 = (TextView) findViewById(R.id.three_button_tv03);
                tv01.setText("删除任务");
                tv02.setText("聊天记录");
                tv03.setText("立即评价");
                RelativeLayout re01 = (RelativeLayout) findViewById(R.id.three_button_re01);
                re01.setOnClickListener(new DeleteListener());
                RelativeLayout re02 = (RelativeLayout) findViewById(R.id.three_button_re02);
                re02.setOnClickListener(new TalkListener());
                RelativeLayout re03 = (RelativeLayout) findViewById(R.id.three_button_re03);
                re03.setOnClickListener(new ToRemarkListener());

            }else if(status.equals("canceled")||status.equals("refunded")){
                // Canceled or refunded: delete and chat history. An overdue task matches no
                // visitor branch and shows no row.
                lin_two=(LinearLayout)findViewById(R.id.two_button_lin);
                lin_two.setVisibility(View.VISIBLE);
                ImageView iv01=(ImageView)findViewById(R.id.two_button_iv01);
                ImageView iv02=(ImageView)findViewById(R.id.two_button_iv02);
                iv01.setBackgroundResource(R.mipmap.orderlist_icon_cancel);
                iv02.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                TextView tv01=(TextView)findViewById(R.id.two_button_tv01);
                TextView tv02=(TextView)findViewById(R.id.two_button_tv02);
                tv01.setText("删除任务");
                tv02.setText("聊天记录");
                RelativeLayout re01=(RelativeLayout)findViewById(R.id.two_button_re01);
                re01.setOnClickListener(new DeleteListener());
                RelativeLayout re02=(RelativeLayout)findViewById(R.id.two_button_re02);
                re02.setOnClickListener(new TalkListener());
            } else if (status.equals("refund_confirming")){
                lin_three = (LinearLayout) findViewById(R.id.three_button_lin);
                lin_three.setVisibility(View.VISIBLE);
                ImageView iv01 = (ImageView) findViewById(R.id.three_button_iv01);
                ImageView iv02 = (ImageView) findViewById(R.id.three_button_iv02);
                ImageView iv03 = (ImageView) findViewById(R.id.three_button_iv03);
                iv01.setBackgroundResource(R.mipmap.orderlist_icon_telephone);
                iv02.setBackgroundResource(R.mipmap.orderlist_icon_talk);
                iv03.setBackgroundResource(R.mipmap.orderlist_icon_pay);
                TextView tv01 = (TextView) findViewById(R.id.three_button_tv01);
                TextView tv02 = (TextView) findViewById(R.id.three_button_tv02);
                TextView tv03 = (TextView) findViewById(R.id.three_button_tv03);
                tv01.setText("联系");
                tv02.setText("聊聊");
                // The visitor's third button is cancel-refund for sell tasks and confirm-refund
                // otherwise, the reverse of the owner's buy/sell choice.
                if (taskentity.getTask_type().equals("sell")) {
                    tv03.setText("取消退款");
                } else {
                    tv03.setText("同意退款");
                }
                RelativeLayout re01 = (RelativeLayout) findViewById(R.id.three_button_re01);
                re01.setOnClickListener(new TelePhoneListener());
                RelativeLayout re02 = (RelativeLayout) findViewById(R.id.three_button_re02);
                re02.setOnClickListener(new TalkListener());
                RelativeLayout re03 = (RelativeLayout) findViewById(R.id.three_button_re03);
                if(taskentity.getTask_type().equals("sell")) {
                    re03.setOnClickListener(new CancelRefundListener());
                }else {
                    re03.setOnClickListener(new ConfirmRefundListener());
                }
            }
        }
    }

    /**
     * Shows a red-packet dialog whose image opens RedpacketActivity with the coupon price and
     * closes the dialog.
     */
    private void redPacket(JSONObject task) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setInverseBackgroundForced(true);
        dialog.show();
        // The layout is set after show() because AlertDialog installs its own content when first
        // shown and would replace a layout set before.
        dialog.getWindow().setContentView(R.layout.red_packet);
        ImageView red_packet_img = (ImageView) dialog.findViewById(R.id.red_packet_img);
        red_packet_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(TaskDetailActivity.this,RedpacketActivity.class);
                // Read at tap time from the task JSON passed in; a missing coupon or price yields
                // an empty string via optString, sent under the "menoy" extra key.
                String price = task.optJSONObject("coupon").optString("price");
                intent.putExtra("menoy",price);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * Maps taskstatus to the icon beside the employee; any other status leaves the previous icon
     * in place.
     */
    private void setStatusIv() {
        if ("paying".equals(taskstatus)) {
            jd_status_iv.setBackgroundResource(R.mipmap.orderlist_icon_daifukuan);
        } else if ("paid".equals(taskstatus)) {
            jd_status_iv.setBackgroundResource(R.mipmap.orderlist_icon_jinxingzhong);
        } else if ("done".equals(taskstatus)) {
            jd_status_iv.setBackgroundResource(R.mipmap.orderlist_icon_yiwancheng);
        } else if ("remarkable".equals(taskstatus)) {
            jd_status_iv.setBackgroundResource(R.mipmap.orderlist_icon_daidianping);
        } else if (taskstatus.equals("canceled")) {
            jd_status_iv.setBackgroundResource(R.mipmap.orderlist_icon_yiquxiao);
        } else if (taskstatus.equals("overdue")) {
            jd_status_iv.setBackgroundResource(R.mipmap.orderlist_icon_yiguoqi);
        } else if ("refund_confirming".equals(taskstatus)) {
            jd_status_iv.setBackgroundResource(R.mipmap.orderlist_icon_shenqingtuikuan);
        } else if (taskstatus.equals("refunded")) {
            jd_status_iv.setBackgroundResource(R.mipmap.orderlist_icon_yituikuan);
        }
    }

    /**
     * Binds the detail views, fills them from taskentity and builds the bottom row. It runs on
     * every successful detail load, so listeners are rebound each time and list is recreated.
     */
    private void initView() {
        list =new ArrayList<TaskCommentEntity>();
        iv_owner_icon=(ImageView)findViewById(R.id.user_icon_img);
        pendant_iv = (ImageView)findViewById(R.id.pendant_iv);
        iv_user_gender=(ImageView)findViewById(R.id.user_gender_img);
        tv_shchool=(TextView)findViewById(R.id.owner_school);
        tv_owner_name=(TextView)findViewById(R.id.owner_name);
        iv_task_status=(ImageView)findViewById(R.id.task_status_iv);
        tv_task_price=(TextView)findViewById(R.id.task_price);
        tv_task_time=(TextView)findViewById(R.id.task_time);
        tv03=(TextView)findViewById(R.id.tv03);
        tv_timelimit=(TextView)findViewById(R.id.task_limit_time);
        tv_instruction=(TextView)findViewById(R.id.tv_ins);
        tv_address=(TextView)findViewById(R.id.task_address);
        iv_lin=(LinearLayout)findViewById(R.id.img_lin);
        iv_one=(ImageView)findViewById(R.id.iv_one);
        iv_two=(ImageView)findViewById(R.id.iv_two);
        iv_three=(ImageView)findViewById(R.id.iv_three);
        iv_four=(ImageView)findViewById(R.id.iv_four);
        input_et=(EditText)findViewById(R.id.comment_input_et);
        send_com_button=(Button)findViewById(R.id.send_button);
        comment_lv=(MyListView)findViewById(R.id.comment_lv);
        tv_no_comment=(TextView)findViewById(R.id.text_no_comment);
        tv_comment_count=(TextView)findViewById(R.id.comment_count);
        iv_vip = (ImageView)findViewById(R.id.iv_vip);
        tv_level = (TextView) findViewById(R.id.tv_level);
        LinearLayout address_lin=(LinearLayout)findViewById(R.id.address_lin);
        address_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidTool.isAddLine("location");
                Intent intent = new Intent(TaskDetailActivity.this,MapcActivity.class);
                intent.putExtra("lat",latitude);
                intent.putExtra("lng",longitude);
                startActivity(intent);
            }
        });
        // Owner avatar, cropped to a circle by CircleTransform; the pendant image below uses Glide
        // with the URL stored by getTaskentity.
        Picasso.with(this)
                .load("https://cdn.task-helper.example/%40"+taskentity.getOwner_icon_url())
                .transform(new CircleTransform())
                .into(iv_owner_icon);
        iv_owner_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AndroidTool.isAddLine("avatar");
                Intent intent = new Intent(TaskDetailActivity.this,PersonActivity.class);
                intent.putExtra("user_id",taskentity.getOwner_id());
                startActivity(intent);
            }
        });
        Glide.with(this)
                .load("https://cdn.task-helper.example/%40"+taskentity.getPendant_url())
                .into(pendant_iv);

        if("female".equals(taskentity.getOwner_gender())){
            iv_user_gender.setImageResource(R.mipmap.girl);
        }else{
            iv_user_gender.setImageResource(R.mipmap.boy);
        }
        tv_task_time.setText(taskentity.getTime());
        tv_owner_name.setText(taskentity.getOwner_name());
        tv_task_price.setText(taskentity.getTask_price());
        tv_instruction.setText(taskentity.getTask_name());
        // A school of "null" text or empty hides the school label but keeps its space (INVISIBLE).
        if(!taskentity.getSchool().equals("null")&&!taskentity.getSchool().isEmpty()){
            tv_shchool.setText(taskentity.getSchool());
        }else {
            tv_shchool.setVisibility(View.INVISIBLE);
        }
        send_comment_lin = (LinearLayout)findViewById(R.id.comment_lin);
        tv_address.setText(taskentity.getTask_addr());
        // Buy tasks show a badge whose image depends on whether tag is "二手".
        if(taskentity.getTask_type().equals("buy")){
            iv_task_status.setVisibility(View.VISIBLE);
            if(!tag.equals("二手")){
                iv_task_status.setBackgroundResource(R.mipmap.taskdetailspage_qiubangzhu);
            }else{
                iv_task_status.setBackgroundResource(R.mipmap.taskdetailspage_qiugou);
            }
        }
        // The time label shows the begin time for every tag; images are shown for "二手" and the
        // default tags only, and getTaskentity leaves the URL list empty for "快递" anyway.
        if(tag.equals("二手")){
            tv_timelimit.setText(taskentity.getBegin_time());
            if(taskentity.getUrl_list().size()>0){
                iv_lin.setVisibility(View.VISIBLE);
                imgurllist = taskentity.getUrl_list();
                initImagView(taskentity.getUrl_list());
            }

        }else if(tag.equals("快递")) {
            tv_timelimit.setText(taskentity.getBegin_time());
        }else{
            tv_timelimit.setText(taskentity.getBegin_time());
            if(taskentity.getUrl_list().size()>0){
                imgurllist = taskentity.getUrl_list();
                iv_lin.setVisibility(View.VISIBLE);
                initImagView(taskentity.getUrl_list());
            }
        }
        // Runs before the send button is bound; setBottomView's listeners reach send_comment_lin
        // and input_et only when tapped.
        setBottomView(taskentity.getStatus());

        // Plain-comment handler; unlike the handlers installed later it leaves the input row open
        // and the keyboard up while the request runs.
        send_com_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(input_et.getText().toString().trim()!=null&&input_et.getText().toString().trim().length()>0) {
                    AndroidTool.isAddLine("send");
                    getContent("taskcomments.json",input_et.getText().toString(),task_id);
                }else {
                    TaskDetailActivity.this.showToast("评论不能为空");
                }
            }
        });

        send_comment_lin = (LinearLayout)findViewById(R.id.comment_lin);
        // A "comment" extra opens the input row with the keyboard as soon as the task has loaded.
        if (getIntent().hasExtra("comment")) {
            send_comment_lin.setVisibility(View.VISIBLE);
            input_et.setText("");
            input_et.setFocusable(true);
            input_et.setFocusableInTouchMode(true);
            input_et.requestFocus();
            InputMethodManager inputManager =
                    (InputMethodManager) input_et.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(input_et, 0);
        }
    }

    /**
     * Shows up to four task images and loads each one with Glide into a fixed-size bitmap target.
     * One to four URLs are handled; any other count shows no image, though the click listeners are
     * still attached.
     */
    private void initImagView(List<String> urllist){
        // Cleared first because reloads call this again; without it bitmaps from earlier loads
        // would stay ahead of the new ones.
        bitlist.clear();
        // With one image the bitmap is appended when ready, so it ends up at index 0 of bitlist.
        if(urllist.size()==1){
            iv_one.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load("https://cdn.task-helper.example/%40"+urllist.get(0))
                    .asBitmap()
                    .fitCenter()
                    .into(new SimpleTarget(128,128) {
                        @Override
                        public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                            TaskDetailActivity.this.iv_one.setImageBitmap((Bitmap)o);
                            TaskDetailActivity.this.bitlist.add((Bitmap)o);
                        }
                    });
        }else if(urllist.size()==2){
            iv_one.setVisibility(View.VISIBLE);
            iv_two.setVisibility(View.VISIBLE);
            // For two to four images bitlist is pre-filled with nulls so each callback can set its
            // own index, whichever load finishes first.
            bitlist.add(null);
            bitlist.add(null);
            Glide.with(this)
                    .load("https://cdn.task-helper.example/%40"+urllist.get(0))
                    .asBitmap()
                    .fitCenter()
                    .into(new SimpleTarget(128,128) {
                        @Override
                        public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                            TaskDetailActivity.this.iv_one.setImageBitmap((Bitmap)o);
                            TaskDetailActivity.this.bitlist.set(0,(Bitmap)o);
                        }
                    });
            Glide.with(this)
                    .load("https://cdn.task-helper.example/%40"+urllist.get(1))
                    .asBitmap()
                    .fitCenter()
                    .into( new SimpleTarget(128,128) {
                        @Override
                        public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                            TaskDetailActivity.this.iv_two.setImageBitmap((Bitmap)o);
                            TaskDetailActivity.this.bitlist.set(1,(Bitmap)o);
                        }
                    });
        }else if(urllist.size()==3){
            iv_one.setVisibility(View.VISIBLE);
            iv_two.setVisibility(View.VISIBLE);
            iv_three.setVisibility(View.VISIBLE);
            bitlist.add(null);
            bitlist.add(null);
            bitlist.add(null);
            Glide.with(this)
                    .load("https://cdn.task-helper.example/%40"+urllist.get(0))
                    .asBitmap()
                    .fitCenter()
                    .into(new SimpleTarget(128,128) {
                        @Override
                        public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                            TaskDetailActivity.this.iv_one.setImageBitmap((Bitmap)o);
                            TaskDetailActivity.this.bitlist.set(0,(Bitmap)o);
                        }
                    });
            Glide.with(this)
                    .load("https://cdn.task-helper.example/%40"+urllist.get(1))
                    .asBitmap()
                    .fitCenter()
                    .into(new SimpleTarget(128,128) {
                        @Override
                        public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                            TaskDetailActivity.this.iv_two.setImageBitmap((Bitmap)o);
                            TaskDetailActivity.this.bitlist.set(1,(Bitmap)o);
                        }
                    });
            Glide.with(this)
                    .load("https://cdn.task-helper.example/%40"+urllist.get(2))
                    .asBitmap()
                    .fitCenter()
                    .into(new SimpleTarget(128,128) {
                        @Override
                        public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                            TaskDetailActivity.this.iv_three.setImageBitmap((Bitmap)o);
                            TaskDetailActivity.this.bitlist.set(2,(Bitmap)o);
                        }
                    });
        }else if(urllist.size()==4){
            iv_one.setVisibility(View.VISIBLE);
            iv_two.setVisibility(View.VISIBLE);
            iv_three.setVisibility(View.VISIBLE);
            iv_four.setVisibility(View.VISIBLE);
            bitlist.add(null);
            bitlist.add(null);
            bitlist.add(null);
            bitlist.add(null);
            // Four images load at 100×100, the smaller counts at 128×128.
            Glide.with(this)
                    .load("https://cdn.task-helper.example/%40"+urllist.get(0))
                    .asBitmap()
                    .fitCenter()
                    .into(new SimpleTarget(100, 100) {
                        @Override
                        public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                            TaskDetailActivity.this.bitlist.set(0, (Bitmap) o);
                            TaskDetailActivity.this.iv_one.setImageBitmap((Bitmap)o);
                        }
                    });
            Glide.with(this)
                    .load("https://cdn.task-helper.example/%40"+urllist.get(1))
                    .asBitmap()
                    .fitCenter()
                    .into(new SimpleTarget(100, 100) {
                        @Override
                        public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                            TaskDetailActivity.this.bitlist.set(1, (Bitmap) o);
                            TaskDetailActivity.this.iv_two.setImageBitmap((Bitmap)o);
                        }
                    });
            Glide.with(this)
                    .load("https://cdn.task-helper.example/%40"+urllist.get(2))
                    .asBitmap()
                    .fitCenter()
                    .into(new SimpleTarget(100, 100) {
                        @Override
                        public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                            TaskDetailActivity.this.bitlist.set(2, (Bitmap) o);
                            TaskDetailActivity.this.iv_three.setImageBitmap((Bitmap)o);
                        }
                    });
            Glide.with(this)
                    .load("https://cdn.task-helper.example/%40"+urllist.get(3))
                    .asBitmap()
                    .fitCenter()
                    .into(new SimpleTarget(100, 100) {
                        @Override
                        public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                            TaskDetailActivity.this.bitlist.set(3, (Bitmap) o);
                            TaskDetailActivity.this.iv_four.setImageBitmap((Bitmap)o);
                        }
                    });
        }
        // All four image views share the same listener type; the clicked view's id picks the
        // starting index.
        iv_one.setOnClickListener(new ShowPictureListener());
        iv_two.setOnClickListener(new ShowPictureListener());
        iv_three.setOnClickListener(new ShowPictureListener());
        iv_four.setOnClickListener(new ShowPictureListener());
    }

    /**
     * Opens PhotoActivity with the URL list, the loaded bitmaps and the tapped index: iv_one is 0,
     * iv_two 1, iv_three 2, iv_four 3.
     */
    public class ShowPictureListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TaskDetailActivity.this,PhotoActivity.class);
            intent.putStringArrayListExtra("pocPath", (ArrayList<String>) imgurllist);
            // bitlist may still contain null slots for images that have not finished loading when
            // this is tapped.
            intent.putParcelableArrayListExtra("bitmap", bitlist);
            int i=0;
            if(v.getId()==R.id.iv_one){
                i=0;
            }else if(v.getId()==R.id.iv_two){
                i=1;
            }else if(v.getId()==R.id.iv_three){
                i=2;
            }else if(v.getId()==R.id.iv_four){
                i=3;
            }
            intent.putExtra("currentIndex",i);
            TaskDetailActivity.this.startActivity(intent);
        }
    }

    /**
     * Builds a TaskDetailBean from the task JSON and, as a side effect, sets tag from
     * sub_cat_name. Any missing required key throws JSONException, which is caught and turns the
     * result into null.
     */
    private TaskDetailBean getTaskentity(JSONObject object) {
        TaskDetailBean bean = null;
        try {
            // optString yields "" when status is absent; setBottomView then matches no branch.
            String status = object.optString("status");
            String owner_icon_url=object.getJSONObject("owner").getString("avatar");
            // Defaults the comment count to "0" when the key is missing.
            String comment_count = object.has("task_comment_count")?object.getString("task_comment_count"):"0";
            JSONArray urlArray = object.getJSONArray("image_urls");
            // tag is updated before the image loop because the loop reads it; an empty
            // sub_cat_name keeps the previous tag, so a value from an earlier load persists.
            if(object.has("sub_cat_name")){
                if(!object.getString("sub_cat_name").isEmpty()) {
                    tag = object.getString("sub_cat_name");
                }
            }
            List<String> urllist = new ArrayList<String>();
            if(!tag.equals("快递")) {
                for (int j = 0; j < urlArray.length(); j++) {
                    // Each URL gets "-center300" appended, e.g. "abc.jpg" becomes
                    // "abc.jpg-center300"; "快递" tasks keep an empty list.
                    urllist.add(urlArray.optString(j) + "-center300");
                }
            }
            String owner_id = object.getJSONObject("owner").getString("id");
            String owner_gender = object.getJSONObject("owner").getString("gender");
            String owner_name = object.getJSONObject("owner").getString("nickname");
            String creat_time = object.getString("created_at");
            String begin_time = object.getString("begin_at");
            // When getTimeLimit returns "任务已过期" the text is replaced by the creation time
            // formatted with settime2.
            String limit_time = TimeFormat.getTimeLimit(begin_time);
            if(limit_time.equals("任务已过期")){
                limit_time = AndroidTool.settime2(Long.valueOf(creat_time));
            }
            String task_addr = object.getString("addr");
            // created_at must be numeric text; a non-number throws NumberFormatException, which
            // this catch does not handle.
            Long ct = Long.valueOf(creat_time);
            String time = AndroidTool.settime(ct);
            String school = object.getJSONObject("owner").getString("school");
            String task_price = object.getString("price");
            String task_name = object.getString("name");
            String task_type=object.getString("task_type");
            String task_id = object.getString("id");
            String owner_remarked = object.getString("owner_remarked");
            String employee_remarked = object.getString("employee_remarked");
            // "快递" tasks use the constructor without an image list; the "赚钱" and default branches
            // pass the same arguments.
            if (tag.equals("快递")) {
                bean = new TaskDetailBean(status,owner_icon_url,comment_count,task_type, owner_gender, owner_name, school, time, task_price, task_name, task_addr, task_id, owner_id,
                        creat_time,limit_time,owner_remarked,employee_remarked);
            }else if(tag.equals("赚钱")){
                bean = new TaskDetailBean(status,owner_icon_url,comment_count,urllist,task_type, owner_gender, owner_name, school, time, task_price, task_name, task_addr, task_id, owner_id,
                        creat_time,limit_time,owner_remarked,employee_remarked);
            }else {
                bean = new TaskDetailBean(status,owner_icon_url,comment_count,urllist,task_type, owner_gender, owner_name, school, time, task_price,
                        task_name, task_addr, task_id, owner_id,creat_time,limit_time,owner_remarked,employee_remarked);
            }
            // The pendant URL is required; without avatar_pendant the whole bean is discarded.
            bean.setPendant_url(object.getJSONObject("owner").getString("avatar_pendant"));
        } catch (JSONException e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }

    /**
     * Forwards results to the share library so share callbacks complete; no request code is
     * checked here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
    }

    /**
     * Builds the seize dialog, full width and centred, closable only by its cancel image. It also
     * stores tv_get, lin_two_get and button_get, which the seize completion reuses to show a
     * top-up prompt.
     */
    private void showPopWindow() {
        dialog = new Dialog(TaskDetailActivity.this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(TaskDetailActivity.this).inflate(
                R.layout.margin_pop, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        // Touches outside and the back key do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialogWindow.setWindowAnimations(R.style.dialog_anim_style);
        tv_get = (TextView)view.findViewById(R.id.tv02);
        lin_two_get = (LinearLayout)view.findViewById(R.id.linearLayout2);
        ImageView iv_cancel = (ImageView)view.findViewById(R.id.imageView);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button_get = (Button)view.findViewById(R.id.btn);
        // The first tap sends the seize; a top-up response later rebinds this button to create a
        // pay order.
        button_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContent("gettask");
            }
        });
        dialog.show();
    }

    /**
     * Lets the back key close the comment input instead of the screen. Only ACTION_UP is
     * intercepted; the activity's default back handling acts on key up, so consuming it here keeps
     * the screen open.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        if(event.getAction() == KeyEvent.ACTION_UP) {
            switch(event.getKeyCode())
            {
                case KeyEvent.KEYCODE_BACK:
                    // Closing the input also clears the text and any reply hint, and rebinds send
                    // to a plain comment so a pending reply target is dropped.
                    if(send_comment_lin!=null&&send_comment_lin.isShown()) {
                        send_comment_lin.setVisibility(View.GONE);
                        input_et.setHint("");
                        input_et.setText("");
                        send_com_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (input_et.getText().toString().trim() != null && input_et.getText().toString().trim().length() > 0) {
                                    AndroidTool.isAddLine("send");
                                    hideSoftInput(input_et);
                                    send_comment_lin.setVisibility(View.GONE);
                                    getContent("taskcomments.json", input_et.getText().toString(), task_id);
                                } else {
                                    TaskDetailActivity.this.showToast("评论不能为空");
                                }
                            }
                        });
                        ret = true;
                    }else{
                        ret = super.dispatchKeyEvent(event);
                    }

                    break;
                default:
                    ret = super.dispatchKeyEvent(event);
                    break;
            }
        } else {
            // Key down and all other events go to the default handling.
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    /**
     * Shows a full-screen sheet over the top bar with share, report and cancel buttons; a new
     * PopupWindow is created on every call.
     */
    private void showWindow() {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.report_pop, null);
        // Tapping anywhere on the sheet outside the buttons dismisses it.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AndroidTool.isAddLine("rightItem");
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // The key listener dismisses the sheet and drops the reference; its click listeners call
        // popupWindow.isShowing later and need a non-null window.
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    return true;
                }
                return false;
            }
        });

        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        // PopupWindow reacts to outside touches and the back key only when it has a background
        // drawable, so an empty one is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        Button btn_canle = (Button) contentView
                .findViewById(R.id.button_cancle);
        Button btn_share = (Button) contentView
                .findViewById(R.id.button_share);
        Button btn_report = (Button) contentView
                .findViewById(R.id.button_report);

        // Report opens ReportActivity with the task id and the type value "reprot" as written.
        btn_report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AndroidTool.isAddLine("report");
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(TaskDetailActivity.this,ReportActivity.class);
                intent.putExtra("id",task_id);
                intent.putExtra("type","reprot");
                startActivity(intent);
            }
        });
        btn_canle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AndroidTool.isAddLine("cancel");
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

            }

        });
        // Share text is the task description when non-empty, otherwise a default share_desc saved
        // in SharedData; the icon, title and task link come from taskentity and task_id.
        btn_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                AndroidTool.isAddLine("share");
                String share_cont;
                if(taskentity.getTask_des()!=null&&taskentity.getTask_des().length()>0){
                    share_cont = taskentity.getTask_des();
                }else {
                    share_cont = SharedData.getInstance().getString("share_desc");
                }
                String share_icon = taskentity.getOwner_icon_url();
                String share_title = taskentity.getTask_name();
                String  share_url = "https://www.task-helper.example/activities/shareDetail?task_id="+task_id+"&t=s";
                shareUtil.shareConfig(share_cont,share_icon,share_title,share_url);
            }
        });
        View v = findViewById(R.id.top_bar);
        popupWindow.showAtLocation(v, Gravity.FILL, 0, 0);
    }

    /**
     * Configures the pull-to-refresh header; a successful pull reloads the task with the same key
     * as the first load.
     */
    private void setupPullToRefresh() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.mPullRefreshView);
        mScrollLayout = (UserDefineScrollView)findViewById(R.id.detail_scro);
        mPtrFrame.setLastUpdateTimeRelateObject(this);

        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Uses the scroll view rather than the content argument, so pulling starts only
                // when the scroll view is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mScrollLayout, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // With a network the detail load closes the header when it completes; without one
                // a toast is shown and the header closes after 1500 ms.
                if (AndroidTool.isNetworkAvailable(TaskDetailActivity.this)) {
                    TaskDetailActivity.this.getContent("gettaskdetail");
                } else {
                    TaskDetailActivity.this.showToast("网络异常");
                    mPtrFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPtrFrame.refreshComplete();
                        }
                    }, 1500);
                }
            }
        });

        // Drag resistance: the header moves 1/1.7 of the finger distance.
        mPtrFrame.setResistance(1.7f);
        // Refresh triggers once the header is pulled to 1.2 times its own height.
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        // Milliseconds for the header to spring back after a release without refresh (200) and
        // after a refresh ends (1000).
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // false means refresh starts on release past the threshold, not as soon as the threshold
        // is reached.
        mPtrFrame.setPullToRefresh(false);
        // Keeps the header visible while the detail request runs.
        mPtrFrame.setKeepHeaderWhenRefresh(true);

    }

    /**
     * Asks for confirmation, then deletes the task; the screen closes only if the server answers
     * with code "0".
     */
    public class DeleteListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            AndroidTool.isAddLine("delete");
            showAlertDlg("确定删除？",
                    R.string.ok, new View.OnClickListener() {
                        public void onClick(View view) {
                            removeAlertDlg();
                            showProgressDlg();
                            getContent("deletetask");
                        }
                    }, R.string.cancel, new View.OnClickListener() {
                        public void onClick(View view) {
                            removeAlertDlg();
                        }
                    }, true);
        }
    }

    /**
     * After confirmation opens the publish screen matching tag ("快递", "二手", otherwise the default
     * one) with the task id, so the form can start from this task.
     */
    public class RepublishListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            AndroidTool.isAddLine("repost");
            showAlertDlg("确定重新发布？",
                    R.string.ok, new View.OnClickListener() {
                        public void onClick(View view) {
                            removeAlertDlg();
                            Intent intent = null;
                            if(TaskDetailActivity.this.tag.equals("快递")) {
                                intent = new Intent(TaskDetailActivity.this, ExpressPublishActivity.class);
                            }else if(TaskDetailActivity.this.tag.equals("二手")){
                                intent = new Intent(TaskDetailActivity.this, SHandPublishActivity.class);
                            }else {
                                intent = new Intent(TaskDetailActivity.this, EarnPublishActivity.class);
                            }
                            intent.putExtra("task_id",taskentity.getTask_id());
                            startActivity(intent);

                        }
                    }, R.string.cancel, new View.OnClickListener() {
                        public void onClick(View view) {
                            removeAlertDlg();
                        }
                    }, true);
        }
    }

    /**
     * Opens the order confirmation screen for this task; its result reaches onActivityResult,
     * which does not read PAY_REQUEST.
     */
    public class PayListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            AndroidTool.isAddLine("pay");
            Intent intent = new Intent(TaskDetailActivity.this,ConfirmOrderActivity.class);
            intent.putExtra("task_id",task_id);
            TaskDetailActivity.this.startActivityForResult(intent,PAY_REQUEST);

        }
    }

    /**
     * Opens chat directly when a group id is known; otherwise it refetches the task, and the
     * getgroupid completion opens ChatActivity with either the found group or the data to start
     * one.
     */
    public class TalkListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            AndroidTool.isAddLine("chat_detail");
            if(group_id==null||group_id.equals("")||group_id.equals("0")) {
                showProgressDlg();
                getContent("getgroupid");
            }else{
                Intent intent = new Intent(TaskDetailActivity.this, ChatActivity.class);
                intent.putExtra("targetId",Long.valueOf(group_id));
                TaskDetailActivity.this.startActivity(intent);
            }
        }
    }

    /**
     * Chooses whose number to offer: the employee's when the owner is viewing, otherwise the
     * owner's, then asks before dialling.
     */
    public class TelePhoneListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            AndroidTool.isAddLine("contact");
            if(taskentity.getOwner_id().equals(user_id)) {
                // optString returns "" when the employee has no phone, so the dial step below is
                // skipped.
                phone = emJson.optString("phone");
            }else {
                phone = owner_phone;
            }
            showAlertDlg(phone, R.string.callphone, new View.OnClickListener() {
                public void onClick(View view) {
                    removeAlertDlg();
                    TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    // With no SIM card a toast is shown; any other SIM state dials if the number
                    // is non-empty.
                    int state = manager.getSimState();
                    switch (state) {
                        case TelephonyManager.SIM_STATE_ABSENT: {
                            showToast(R.string.phonesim);
                            break;
                        }
                        default: {
                            if (phone != null && !phone.equals("")) {
                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // user still places the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                TaskDetailActivity.this.startActivity(intent);
                            }
                        }
                    }
                }
            }, R.string.cancel, new View.OnClickListener() {
                public void onClick(View view) {
                    removeAlertDlg();
                }
            }, true);

        }
    }

    /**
     * Asks for confirmation, then copies the task; the result only shows a toast.
     */
    public class CopyListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            AndroidTool.isAddLine("copy");
            showAlertDlg("确认复制任务？",
                    R.string.ok, new View.OnClickListener() {
                        public void onClick(View view) {
                            removeAlertDlg();
                            showProgressDlg();
                            getContent("copytask");
                        }
                    }, R.string.cancel, new View.OnClickListener() {
                        public void onClick(View view) {
                            removeAlertDlg();
                        }
                    }, true);
        }
    }

    /**
     * Confirms and then agrees to a pending refund; the response's status rebuilds the bottom row.
     */
    public class ConfirmRefundListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            AndroidTool.isAddLine("refund_confirm");
            showAlertDlg("确认同意退款？",
                    R.string.ok, new View.OnClickListener() {
                        public void onClick(View view) {
                            removeAlertDlg();
                            showProgressDlg();
                            getContent("confirm_refund");
                        }
                    }, R.string.cancel, new View.OnClickListener() {
                        public void onClick(View view) {
                            removeAlertDlg();
                        }
                    }, true);
        }
    }

    /**
     * Confirms and then withdraws a pending refund; the response's status rebuilds the bottom row.
     */
    public class CancelRefundListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            showAlertDlg("确认取消退款？",
                    R.string.ok, new View.OnClickListener() {
                        public void onClick(View view) {
                            removeAlertDlg();
                            showProgressDlg();
                            getContent("cancel_refund");
                        }
                    }, R.string.cancel, new View.OnClickListener() {
                        public void onClick(View view) {
                            removeAlertDlg();
                        }
                    }, true);

        }
    }

    /**
     * Confirms and then requests a refund; the response's status rebuilds the bottom row.
     */
    public class RefundListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            AndroidTool.isAddLine("refund_cancel");
            showAlertDlg("确认退款？",
                    R.string.ok, new View.OnClickListener() {
                        public void onClick(View view) {
                            removeAlertDlg();
                            showProgressDlg();
                            getContent("refundtask");
                        }
                    }, R.string.cancel, new View.OnClickListener() {
                        public void onClick(View view) {
                            removeAlertDlg();
                        }
                    }, true);
        }
    }

    /**
     * Confirms and then marks the task done; a coupon in the response opens the red-packet dialog.
     */
    public class CompleteListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            showAlertDlg("确认完成？",
                    R.string.ok, new View.OnClickListener() {
                        public void onClick(View view) {
                            removeAlertDlg();
                            showProgressDlg();
                            getContent("confirm_done_task");
                        }
                    }, R.string.cancel, new View.OnClickListener() {
                        public void onClick(View view) {
                            removeAlertDlg();
                        }
                    }, true);
        }
    }

    /**
     * Opens the remark form with the task's owner name, title, address, price, id and creation
     * time.
     */
    public class ToRemarkListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            AndroidTool.isAddLine("comment");
            Intent intent = new Intent(TaskDetailActivity.this,ReMarkActivity.class);
            intent.putExtra("owner_name",taskentity.getOwner_name());
            intent.putExtra("task_name",taskentity.getTask_name());
            intent.putExtra("task_address",address);
            intent.putExtra("task_price",taskentity.getTask_price());
            intent.putExtra("task_id",taskentity.getTask_id());
            intent.putExtra("time",taskentity.getCreat_time());
            // The remark targets the employee when the owner is viewing and the owner otherwise;
            // em_id here is the field set by the last detail load.
            if(taskentity.getOwner_id().equals(user_id)) {
                intent.putExtra("target_user_id", em_id);
            }else {
                intent.putExtra("target_user_id", taskentity.getOwner_id());
            }
            TaskDetailActivity.this.startActivity(intent);
        }
    }

    /**
     * Opens the remark details of this task by its id.
     */
    public class CheckRemarkListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            AndroidTool.isAddLine("judgement");
            Intent intent = new Intent(TaskDetailActivity.this,RemarkInfoActivity.class);
            intent.putExtra("task_id",task_id);
            TaskDetailActivity.this.startActivity(intent);
        }
    }

}
