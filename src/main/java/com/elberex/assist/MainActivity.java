/*
 * Runs the app's home screen: it hosts the main fragment, fills a navigation drawer with the
 * user's profile, level, wallet and coupon counts, and sends drawer clicks to other screens, or to
 * login when no user is logged in. Network work goes through getContent into the TaskManager, with
 * taskWorking building each request by its params[0] key and taskComplete handling the reply for
 * the same key. Claiming a task starts in showPopupWindow; a reply with code 930005 switches the
 * dialog to a top-up flow whose pay result comes back through mHandler as SDK_PAY_FLAG and retries
 * the claim. Once per instance, onResume logs into the chat SDK, whose success callback registers
 * unread, message, group and connection listeners that onDestroy removes. A background thread and
 * handler messages 5 and 6 show and then hide a poster popup taken from the launching intent.
 */
package com.elberex.assist;

import mivitro.sample.LoginSampleHelper;
import mivitro.sample.NotificationInitSampleHelper;
import mivitro.sample.UserProfileSampleHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.IYWSendMessageToContactInBlackListListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.alipay.PayResult;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.elberex.fragment.MainFragment;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.PayUtil;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.TaskManager;
import com.elberex.utility.WebTool;
import com.elberex.view.CircleTransformt;
import com.elberex.view.CustomProgressBar;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the drawer's item listener, the fragment's callback target, the click listener for
 * every header view wired in init, and the TaskListener that the TaskManager created in onCreate
 * reports to.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, MainFragment.FragmentInteraction, View.OnClickListener, TaskListener {

    private static final String TAG = "MainActivity";
    /**
     * Request code for the login screen that onClick opens when no user is logged in;
     * onActivityResult matches it to refresh the fragment after a successful login.
     */
    public static final int LOGIN = 204;
    private TextView tv;
    private Button button;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private FrameLayout content_layout;
    private MainFragment fragment1;
    private RelativeLayout user_re;
    private ImageView navigation_avatar_img, navigation_img1, navigation_img2, navigation_img3, navigation_img4, navigation_img5,
            navigation_back_img, main_ispublish_img, main_isaccept_img, main_rank_img, main_topic_img, navigation_pendant_img;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast rather than exiting.
     */
    private long exitTime;
    private TaskManager taskManager;
    /**
     * Task position stored by showPopupWindow and passed with delete_j to fragment1.getTask once a
     * claim succeeds.
     */
    private int taskindex;
    private boolean is_navigation_phone = false;
    private boolean is_navigation_email = false;
    private boolean is_navigation_idcard = false;
    private boolean is_navigation_status = false;
    private boolean is_navigation_video = false;
    private boolean is_navigation_realname = false;
    private TextView navigation_name_text, navigation_score_text, main_message_text, gift_count_tv,
            exp_tv, lv_tv, rank_tv, navigation_card_count_tv, navigation_wallet_tv, personalpage_message;
    private ScrollView main_scrollview;
    private ViewPager main_viewpager;
    private LinearLayout personalpage_setting, main_publish_text, main_accept_text, main_topic_linear,
            navigation_name_lin;
    private RelativeLayout main_ismessage_relative, main_borrowing_text;
    private LinearLayout navigation_isscroe_linear, rank_lin, nava_rank_lin, level_lin, wallet_lin, card_lin, gift_lin, personalpage_friends;
    /**
     * Set by showPopupWindow and read by the "gettask" request to build the claim URL and its
     * query.
     */
    private String task_id, owner_id;
    /**
     * amount is the top-up figure formatted from a code 930005 reply; the "getalipayno" request
     * and PayUtil.doPay both read it, so it must be set before the top-up button is pressed.
     */
    private String amount, orderNO;
    private String website_url;
    private PopupWindow popupWindow;
    /**
     * Second index from showPopupWindow, handed back to the fragment after a successful claim.
     */
    private int delete_j;
    /**
     * One-shot flag: the poster popup is built on the first window focus gain only.
     */
    private boolean isShow = true;
    private String activity_id, is_topbar;
    /**
     * One-shot flag so chat login and device-token polling start on the first logged-in onResume
     * of this instance only.
     */
    private boolean isfirst = true;
    private String couponstr;
    /**
     * Holds "1" until isUpdateUser overwrites it with the "validate" field of
     * validate_user_borrow.
     */
    private String validate = "1";
    private LinearLayout lin_two;
    private CustomProgressBar customProgressBar;
    private ImageView vip_iv;
    private LoginSampleHelper loginHelper;
    private IYWConversationService mConversationService;
    /**
     * chat_islogin stops listeners from being registered twice if chat login succeeds again;
     * chat_isoffline makes the forced-logout handling run at most once.
     */
    private boolean chat_islogin = true, chat_isoffline = true;

    private IYWMessageLifeCycleListener mMessageLifeCycleListener;

    private IYWConversationUnreadChangeListener mConversationUnreadChangeListener;

    private YWIMKit mIMKit;
    private IYWConnectionListener mConnectionListener;
    private IYWTribeChangeListener mTribeChangedListener;

    private IYWSendMessageToContactInBlackListListener mSendMessageToContactInBlackListListener;

    /**
     * The handleMsg switch also uses what-values 5 and 6 for the poster popup, so this value has
     * to stay distinct from them.
     */
    private static final int SDK_PAY_FLAG = 1;//支付宝支付使用的

    public static final String SYSTEM_FRIEND_REQ_CONVERSATION = "sysfrdreq";//系统验证消息，好友添加会话
    public static final String SYSTEM_TRIBE_CONVERSATION = "sysTribe";//系统消息，包含群管理会话

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, and the TaskManager must
        // exist before anything calls getContent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        taskManager = new TaskManager(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation);
        navigationView = (NavigationView) findViewById(R.id.navigation);
        content_layout = (FrameLayout) findViewById(R.id.content_layout);
        fragment1 = MainFragment.newInstance();
        navigationView.setNavigationItemSelectedListener(this);

        // The default drawer item is marked checked only on a fresh start, not when the activity
        // is recreated from saved state.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_jd_style);
        }
        // Resets these shared keys to empty each time the activity is created, so values left from
        // an earlier run are not read by other screens.
        SharedData.getInstance().set("delete_index", "");
        SharedData.getInstance().set("comment_count", "");
        // Adds the main fragment to content_layout; fragment1 is created just above, and later
        // calls into it depend on it being in place.
        showNavigationFragment();
        // Opens the circle-picker on the first logged-in launch; onRestart calls this again, so a
        // user who logs in later still gets it.
        setTopicCircle();

        init();
    }

    /**
     * Empty body: super is not called and nothing is put into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Binds the drawer header views, registers this activity as their click listener, refreshes
     * status whenever the drawer opens, and for a logged-in user fills the header from cached
     * SharedData values before any network reply.
     */
    private void init() {
        loginHelper = LoginSampleHelper.getInstance();
        View view = navigationView.getHeaderView(0);

        navigation_avatar_img = (ImageView) findViewById(R.id.navigation_avatar_img);
        navigation_pendant_img = (ImageView) findViewById(R.id.pendant_iv);
        navigation_name_text = (TextView) findViewById(R.id.navigation_name_text);
        vip_iv = (ImageView) findViewById(R.id.vip_iv);
        customProgressBar = (CustomProgressBar) findViewById(R.id.level_progress);
        level_lin = (LinearLayout) findViewById(R.id.level_linear);
        navigation_name_lin = (LinearLayout) findViewById(R.id.navigation_name_lin);
        exp_tv = (TextView) findViewById(R.id.exp_tv);
        lv_tv = (TextView) findViewById(R.id.lv_tv);
        rank_tv = (TextView) findViewById(R.id.rank_tv);
        rank_lin = (LinearLayout) findViewById(R.id.rank_lin);
        nava_rank_lin = (LinearLayout) findViewById(R.id.nava_rank_lin);
        navigation_score_text = (TextView) findViewById(R.id.navigation_score_text);
        main_publish_text = (LinearLayout) findViewById(R.id.main_publish_text);
        main_accept_text = (LinearLayout) findViewById(R.id.main_accept_text);
        personalpage_message = (TextView) findViewById(R.id.personalpage_message);
        main_ismessage_relative = (RelativeLayout) findViewById(R.id.main_ismessage_relative);
        main_message_text = (TextView) findViewById(R.id.main_message_text);
        personalpage_setting = (LinearLayout) findViewById(R.id.personalpage_setting);

        navigation_wallet_tv = (TextView) findViewById(R.id.wallet_tv);
        main_ispublish_img = (ImageView) findViewById(R.id.main_ispublish_img);
        main_isaccept_img=(ImageView)findViewById(R.id.main_isaccept_img);
        main_rank_img = (ImageView) findViewById(R.id.main_rank_img);
        navigation_back_img = (ImageView) findViewById(R.id.navigation_back_img);
        main_topic_linear=(LinearLayout)findViewById(R.id.main_topic_linear);
        main_topic_img = (ImageView) findViewById(R.id.main_topic_img);
        main_borrowing_text = (RelativeLayout) findViewById(R.id.main_borrowing_text);

        navigation_card_count_tv = (TextView) findViewById(R.id.card_count_tv);
        gift_count_tv = (TextView) findViewById(R.id.gift_count_tv);
        gift_lin = (LinearLayout) findViewById(R.id.gift_lin);
        wallet_lin = (LinearLayout) findViewById(R.id.wallet_lin);
        card_lin = (LinearLayout) findViewById(R.id.card_lin);
        user_re = (RelativeLayout) findViewById(R.id.user_re);
        personalpage_friends = (LinearLayout) findViewById(R.id.personalpage_friends);


        gift_lin.setOnClickListener(this);
        wallet_lin.setOnClickListener(this);
        card_lin.setOnClickListener(this);
        navigation_avatar_img.setOnClickListener(this);
        main_borrowing_text.setOnClickListener(this);
        main_publish_text.setOnClickListener(this);
        main_accept_text.setOnClickListener(this);
        personalpage_message.setOnClickListener(this);
        main_ismessage_relative.setOnClickListener(this);
        personalpage_setting.setOnClickListener(this);
        nava_rank_lin.setOnClickListener(this);
        rank_lin.setOnClickListener(this);
        level_lin.setOnClickListener(this);
        main_topic_linear.setOnClickListener(this);
        personalpage_friends.setOnClickListener(this);

        // Each time the drawer opens, a logged-in user's status is fetched again; the reply
        // updates the header through taskComplete and isUpdateUser.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (SharedData.getInstance().isLogin()) {
                    getContent("status.json");
                } else {
                    // For a logged-out user the name field only shows a prompt to log in; no
                    // request is made.
                    navigation_name_text.setText("请先登录");
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });


        // Shows the values isUpdateUser cached on an earlier run, so the header is filled at once
        // instead of staying blank until "status.json" returns.
        if (SharedData.getInstance().isLogin()) {
            setXgf(SharedData.getInstance().getString("xgf"));
            navigation_name_text.setText(SharedData.getInstance().getString("nick_name"));
            setTaskMoney(SharedData.getInstance().getString("task_money"));
            setAvatar(SharedData.getInstance().getString("avatar"));
            exp_tv.setText(SharedData.getInstance().getString("current_exp") + "/" + SharedData.getInstance().getString("level_exp"));
            lv_tv.setText(SharedData.getInstance().getString("level"));
            rank_tv.setText(SharedData.getInstance().getString("rank"));
            String str = SharedData.getInstance().getString("avatar_pendant");
            Log.e(TAG, str);
            // An empty or missing pendant key hides the pendant overlay; otherwise the image is
            // loaded from the CDN path built from the key.
            if (str != null && str.length() > 0) {
                navigation_pendant_img.setVisibility(View.VISIBLE);
                Glide.with(this).load("https://cdn.taskapp.example/%40" + str).into(navigation_pendant_img);
            } else {
                navigation_pendant_img.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes the drawer on any item. Returning false means the tapped item is not shown as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        if (item.getItemId() == R.id.nav_google_style) {
        }
        return false;
    }

    /**
     * Adds rather than replaces, and runs once from onCreate.
     */
    void showNavigationFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.content_layout, fragment1);
        ft.commit();
    }

    public void openDrawerLayout() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Callback from the fragment handing over its scroll view and pager; a null argument leaves
     * the stored reference as it was, so the fragment can update either one alone.
     */
    @Override
    public void process(ScrollView s, ViewPager v) {
        if (s != null) {
            main_scrollview = s;
        }
        if (v != null) {
            main_viewpager = v;
        }
    }

    public ScrollView getScollview() {
        return main_scrollview;
    }

    public ViewPager getViewPager() {
        return main_viewpager;
    }

    /**
     * Checks the login state again when it runs, so a user who logged out in the meantime does not
     * trigger a chat login; onDestroy removes any pending post of it.
     */
    private Runnable chat_login = new Runnable() {
        @Override
        public void run() {
            if (SharedData.getInstance().isLogin()) {
                ChatLogin();
            }
        }
    };

    /**
     * Pending handler posts are removed first so token polling or chat login cannot run on a
     * destroyed activity. Each listener is removed only if chat login reached the point of
     * creating it, which is why every pair is null-checked.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(chat_login);
        mHandler.removeCallbacks(token_run);
        if (mConversationService != null && mConversationUnreadChangeListener != null) {
            mConversationService.removeTotalUnreadChangeListener(mConversationUnreadChangeListener);
        }
        // The message lifecycle listener is cleared by setting null, since the service holds one
        // such listener rather than a list.
        if (mConversationService != null && mMessageLifeCycleListener != null) {
            mConversationService.setMessageLifeCycleListener(null);
        }
        if (mIMKit != null && mConnectionListener != null) {
            mIMKit.getIMCore().removeConnectionListener(mConnectionListener);
        }
        if (mIMKit != null && mTribeChangedListener != null) {
            mIMKit.getTribeService().removeTribeListener(mTribeChangedListener);
        }
    }

    /**
     * Chat login and token polling happen once per instance, guarded by isfirst. The daily-credit
     * request runs on every resume until a reply is stored for today's date.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (SharedData.getInstance().isLogin() && isfirst) {
            isfirst = false;
            ChatLogin();
            mHandler.post(token_run);
        }
        if (SharedData.getInstance().isLogin()) {
            long time = System.currentTimeMillis();
            String str = SharedData.getInstance().getString("everyday_login");
            String current = AndroidTool.settime2(time / 1000);
            // The stored day string is compared with today's, both produced by
            // AndroidTool.settime2 from seconds. If it is empty or differs, the daily-login credit
            // is requested once more.
            if (str.equals("") || !str.equals(current)) {
                final String user_id = SharedData.getInstance().getString("user_id");

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("user_id", user_id);
                hashMap.put("type", "login");

                WebTool.asPost("https://www.taskapp.example/api/v1/utilities/credit.json", hashMap, new StringCallback() {
                    // A failed request stores nothing, so the credit request is repeated on the
                    // next resume.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject mdate = new JSONObject(response);
                            JSONObject date = mdate.getJSONObject("data");
                            if (date.getJSONObject("credit") != null && date.getJSONObject("credit").length() > 0) {
                                JSONObject jsonObject = date.getJSONObject("credit");
                                String event = jsonObject.optString("event");
                                String des = jsonObject.optString("description");
                                String score = jsonObject.optString("credit");

                                SharedData.getInstance().set("everyday_login", AndroidTool.settime2(System.currentTimeMillis() / 1000));
                                if (fragment1 != null) {
                                    // A non-empty credit object makes the fragment show the award
                                    // description and score.
                                    fragment1.setCreditShow(des, score);
                                }
                            } else {
                                SharedData.getInstance().set("everyday_login", AndroidTool.settime2(System.currentTimeMillis() / 1000));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }


        // Records the resume time under the "main" key and reports the resume to the analytics
        // agent, which onPause balances.
        AndroidTool.isAddTime("main");
        MobclickAgent.onResume(this);
    }

    /**
     * Runs only while no device token is stored. It asks the push library for its registration ID
     * and reschedules itself every 2000 ms until the ID is non-empty, then stores it and sends it
     * to the server with the "users/devicetoken.json" request.
     */
    private Runnable token_run = new Runnable() {
        @Override
        public void run() {
            if ((SharedData.getInstance().getString("device_token") == null) || SharedData.getInstance().getString("device_token").equals("")) {
                String token = JPushInterface.getRegistrationID(MainActivity.this);
                if (token == null || token.equals("")) {
                    mHandler.postDelayed(token_run, 2000);
                } else {
                    SharedData.getInstance().set("device_token", token);
                    getContent("users/devicetoken.json", token);
                }
            }
        }
    };

    /**
     * Coming back from another screen gives a user who has since logged in the first-run circle
     * picker.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        setTopicCircle();
    }

    /**
     * The flag defaults to true and is cleared before the activity starts, so the picker opens at
     * most once per stored preference, and only for a logged-in user.
     */
    public void setTopicCircle(){
        if((SharedData.getInstance().getBooleanDefValueTrue("first_topic_start"))&&(SharedData.getInstance().isLogin())){
            SharedData.getInstance().set("first_topic_start",false);

            Intent intent = new Intent(MainActivity.this, SelectCircleActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Handles three message types. SDK_PAY_FLAG carries the pay flow's result string. Messages 5
     * and 6 come from the poster thread in showadvertisingWindow and show or hide the popup.
     */
    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        String resultStatus;
        switch (msg.what) {
            case SDK_PAY_FLAG:
                @SuppressWarnings("unchecked")
                String strRet = (String) msg.obj;
                PayResult payResult = new PayResult(strRet);
                resultStatus = payResult.getResultStatus();
                // Both status "9000" and status "8000" retry the task claim; any other status only
                // shows a payment-failed toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    getContent("gettask");
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    getContent("gettask");
                } else {
                    showToast("支付失败!");
                }
                break;
            // Shows the poster no more than once per stored "date" value. If no date is stored, or
            // the stored date differs from the date field set when this instance was built, the
            // field is saved and the popup is shown centred over content_layout.
            case 5:
                if (SharedData.getInstance().getString("date") == null) {
                    SharedData.getInstance().set("date", date);
                    adpopupWindow.showAtLocation(content_layout, Gravity.CENTER, 0, 0);
                } else {
                    String saveDate = SharedData.getInstance().getString("date");
                    if (!date.equals(saveDate)) {
                        SharedData.getInstance().set("date", date);
                        adpopupWindow.showAtLocation(content_layout, Gravity.CENTER, 0, 0);
                    }
                }
                break;
            // Dismisses the poster only if it exists and is still showing, so a user who already
            // closed it is not affected.
            case 6:
                if (adpopupWindow != null) {
                    if (adpopupWindow.isShowing()) {
                        adpopupWindow.dismiss();
                    }
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Only RESULT_OK replies are handled. After a login the fragment refreshes and rechecks failed
     * tasks, and it shows a credit award if the login screen returned "credit_des".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case LOGIN:
                    if (SharedData.getInstance().isLogin()) {
                        fragment1.setLoginRefresh();
                        fragment1.checkHaveFailTask();
                        if (data != null && data.hasExtra("credit_des")) {
                            fragment1.setCreditShow(data.getStringExtra("credit_des"), data.getStringExtra("credit_score"));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the back key's ACTION_UP is consumed and passed to ExitApp. Because that event never
     * reaches super, the default back handling does not finish the activity, while every other
     * event and the back ACTION_DOWN pass through unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        // 返回键抬起时
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ExitApp();
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    /**
     * Double-press exit. A press more than 2000 ms after exitTime shows the toast and resets
     * exitTime; a press within 2000 ms exits the app. Example: first press at t=10000 shows the
     * toast, and a second at t=11500 gives 1500 ≤ 2000, so systemExit runs.
     */
    public void ExitApp() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, getResources().getString(R.string.touch_to_exit), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            MainApplication.getInstance().systemExit();
        }
    }

    /**
     * Every click on a header view is checked against login first. A logged-out user is sent to
     * login for result with LOGIN, whichever view was tapped; otherwise the view id picks the
     * screen to open.
     */
    @Override
    public void onClick(View v) {
        if (!SharedData.getInstance().isLogin()) {
            drawerLayout.closeDrawer(GravityCompat.START);

            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            intent.putExtra("from", "mainactivity");
            startActivityForResult(intent, LOGIN);
        } else {
            switch (v.getId()) {
                case R.id.navigation_avatar_img:
                    drawerLayout.closeDrawer(GravityCompat.START);

                    String user_id = SharedData.getInstance().getString("user_id");
                    Intent intent = new Intent(this, PersonActivity.class);
                    intent.putExtra("user_id", user_id);
                    startActivity(intent);
                    break;

                case R.id.level_linear:
                    drawerLayout.closeDrawer(GravityCompat.START);
                    Intent intent_level = new Intent(MainActivity.this, WebViewActivity.class);
                    intent_level.putExtra("url", "https://www.taskapp.example//level.html");
                    intent_level.putExtra("title", "等级说明");
                    startActivity(intent_level);
                    break;

                case R.id.rank_lin:
                    drawerLayout.closeDrawer(GravityCompat.START);
                    Intent intent_rank = new Intent(this, ExpListActivity.class);
                    startActivity(intent_rank);
                    break;

                // Unlike most branches, the gift and friends entries leave the drawer open behind
                // the new screen.
                case R.id.gift_lin:
                    startActivity(new Intent(this, GiftActivity.class));
                    break;

                case R.id.wallet_lin:
                    drawerLayout.closeDrawer(GravityCompat.START);
                    startActivity(new Intent(this, BalanceActivity.class));
                    break;

                case R.id.card_lin:
                    drawerLayout.closeDrawer(GravityCompat.START);
                    startActivity(new Intent(this, BackpackActivity.class));
                    break;

                case R.id.main_topic_linear:
                    drawerLayout.closeDrawer(GravityCompat.START);
                    startActivity(new Intent(this, MyTopicActivity.class));
                    break;
                case R.id.nava_rank_lin:
                    drawerLayout.closeDrawer(GravityCompat.START);
                    Intent intent4 = new Intent(this, RankActivity.class);
                    startActivity(intent4);
                    break;
                case R.id.main_borrowing_text:
                    drawerLayout.closeDrawer(GravityCompat.START);
                    Intent intent_borrow = new Intent(this, IborrowActivity.class);
                    startActivity(intent_borrow);
                    break;
                case R.id.main_publish_text:
                    drawerLayout.closeDrawer(GravityCompat.START);
                    Intent intent_publish = new Intent(this, PublishActivity.class);
                    startActivity(intent_publish);
                    break;
                case R.id.main_accept_text:
                    drawerLayout.closeDrawer(GravityCompat.START);
                    Intent intent_accept = new Intent(this, AcceptActivity.class);
                    startActivity(intent_accept);
                    break;
                case R.id.main_ismessage_relative:
                    drawerLayout.closeDrawer(GravityCompat.START);
                    Intent intent_message1 = new Intent(this, MessageActivity.class);
                    startActivity(intent_message1);
                    break;
                case R.id.personalpage_message:
                    drawerLayout.closeDrawer(GravityCompat.START);
                    Intent intent_message = new Intent(this, MessageActivity.class);
                    startActivity(intent_message);
                    break;
                case R.id.personalpage_friends:
                    startActivity(new Intent(this, FriendsActivity.class));
                    break;
                case R.id.personalpage_setting:
                    drawerLayout.closeDrawer(GravityCompat.START);
                    Intent intent_setting = new Intent(this, SettingActivity.class);
                    startActivity(intent_setting);
                    break;
                // Sends the same claim request as the dialog button set up in showPopupWindow.
                case R.id.btn:
                    drawerLayout.closeDrawer(GravityCompat.START);
                    getContent("gettask");
                    break;
            }
        }
    }

    /**
     * Builds and sends one blocking request chosen by params[0] and returns the raw response text;
     * a key matching none of the branches returns null. The user id is read from SharedData each
     * time, so it reflects the current login.
     */
    @Override
    public String taskWorking(String[] params) {

        String s = null;
        String user_id = SharedData.getInstance().getString("user_id");
        // Fetches the full user status that isUpdateUser parses.
        if (params[0].equals("status.json")) {
            s = WebTool.getResponseString("https://www.taskapp.example/api/v1/users/" + user_id + "/" + params[0], null);
        } else if (params[0].equals("gettask")) {
            String userid = SharedData.getInstance().getString("user_id");
            s = WebTool.put("https://www.taskapp.example/api/v1/users/" + owner_id + "/tasks/" + task_id + ".json?" + "id="
                    + task_id + "&user_id=" + owner_id + "&" + "lat=" + SharedData.getInstance().getString("latitude")
                    + "&lng=" + SharedData.getInstance().getString("longitude") + "&task_action=seize&action_user_id=" + userid);
        } else if (params[0].equals("getalipayno")) {
            button.setClickable(false);
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", SharedData.getInstance().getString("user_id"));
            map.put("amount", amount);
            s = WebTool.post("https://www.taskapp.example/api/v1/orders/pay_order.json", map);
        } else if (params[0].equals("users/devicetoken.json")) {
            String userid = SharedData.getInstance().getString("user_id");
            s = WebTool.put("https://www.taskapp.example/api/v1/" + params[0] + "?user[id]=" + userid + "&user[device_token]=" + params[1]);
        }
        return s;
    }

    /**
     * Handles the response for the request named by params[0] after hiding the progress dialog.
     * Only "gettask", "getalipayno" and "status.json" have branches here.
     */
    @Override
    public void taskComplete(String data1, String[] params) {
        removeProgressDlg();
        Log.e(TAG, "taskComplete: " + data1);
        if (params[0].equals("gettask")) {
            try {
                button.setClickable(true);
                JSONObject obj = new JSONObject(data1);
                int code = obj.optInt("code");
                // Code 0 means the claim succeeded only when the returned task status is "paying".
                // Then the dialog closes and the fragment is told which list entry to update.
                if (code == 0) {
                    JSONObject jsonObject = obj.getJSONObject("data").getJSONObject("task");
                    String event = jsonObject.getString("status");
                    if (event.equals("paying")) {
                        showToast("抢任务成功");
                        dialog.dismiss();
                        fragment1.getTask(taskindex, delete_j);
                    }
                } else if (code == 930005) {
                    DecimalFormat df = new DecimalFormat("######0.00");
                    double f= Double.valueOf(obj.getJSONObject("data").getString("amount"));

                    amount = df.format(f)+"";
                    String str = "您的余额不足2元请充值" + amount + "元";
                    lin_two.setVisibility(View.INVISIBLE);
                    tv.setText(str);
                    tv.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContent("getalipayno");
                        }
                    });
                } else {
                    // Any other code shows the server's "msg" text as a toast.
                    showToast(obj.getString("msg"));
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        } else if (params[0].equals("getalipayno")) {
            button.setClickable(true);

            // AndroidTool.respeons returns null for replies it rejects, and then nothing further
            // happens.
            String data = AndroidTool.respeons(this, data1);
            if (data != null) {
                try {
                    JSONObject mdate = new JSONObject(data);
                    JSONObject jsonObject = mdate.getJSONObject("order");
                    orderNO = jsonObject.getString("order_no");
                    PayUtil payUtil = new PayUtil();
                    // Starts the payment with the order number and amount. The result is expected
                    // back on mHandler as SDK_PAY_FLAG, where a success status retries the claim.
                    payUtil.doPay(this, mHandler, orderNO, amount);

                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }else if (params[0].equals("status.json")) {
            String data = AndroidTool.respeons(this, data1);
            if (data != null) {
                if(isUpdateUser(data)){

                }
            }
        }


    }

    /**
     * Copies the "user" object from a status reply into the drawer header and SharedData. Keys
     * read with get* (wallet, coupons, level, current_exp, level_exp, rank, vip, avatar_pendant
     * and the three borrow objects) must be present. A missing one throws JSONException, which
     * returns false and skips every later step, while updates made before that point stay.
     */
    private boolean isUpdateUser(String data){
        try {
            JSONObject mdata = new JSONObject(data);
            JSONObject node = mdata.getJSONObject("user");

            JSONObject wallet = node.getJSONObject("wallet");
            JSONArray coupons = wallet.getJSONArray("coupons");

            String level = node.getString("level");
            String current_exp= node.getString("current_exp");
            String level_exp= node.getString("level_exp");
            String rank = node.getString("rank");

            // Shows experience as "current/needed", e.g. "40/100".
            exp_tv.setText(current_exp + "" + "/" + level_exp + "");
            if(node.has("accelerate")){
                boolean jsonAcc = node.getBoolean("accelerate");
                // An "accelerate" value of true switches the bar to a different drawable; false or
                // a missing key leaves the current one.
                if(jsonAcc){
                    customProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_accel));
                }
            }
            // These cached values are what init shows on the next launch before this reply
            // arrives.
            SharedData.getInstance().set("current_exp", current_exp);
            SharedData.getInstance().set("level_exp", level_exp);
            SharedData.getInstance().set("rank", rank);
            SharedData.getInstance().set("level", level);
            lv_tv.setText(level);
            rank_tv.setText(rank);

            // The value is read as text, so a JSON boolean true becomes "true". A VIP user gets
            // the badge and a click on the name row that opens the VIP page; a non-VIP user's name
            // row keeps any listener set earlier.
            String is_vip = node.getString("vip");
            if (is_vip != null && is_vip.equals("true")) {
                vip_iv.setVisibility(View.VISIBLE);
                navigation_name_lin.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                        intent.putExtra("url", "https://www.taskapp.example//vip.html");
                        intent.putExtra("title", "超级VIP认证");
                        startActivity(intent);
                    }
                });
            } else {
                vip_iv.setVisibility(View.INVISIBLE);
            }

            // The bar's maximum is the experience needed and its progress is the current
            // experience, so "40/100" fills 40%.
            customProgressBar.setMax(Integer.parseInt(level_exp));
            customProgressBar.setProgress(Integer.parseInt(current_exp));

            String phone = node.optString("phone");
            // The coupon count is cached and also shown through setCoupon further down.
            couponstr = coupons.toString();
            SharedData.getInstance().set("coupon_number", "" + coupons.length());
            boolean ali_binding = wallet.optBoolean("ali_binding");
            boolean initialized = node.optBoolean("payment_initialized");
            boolean credit_undo = node.optBoolean("credit_undo");
            int wallet_id = wallet.optInt("id");
            String balance = wallet.optString("balance");
            SharedData.getInstance().set("task_money", balance);

            String nickname = node.optString("nickname");

            int gifts = wallet.optInt("gifts");
            String avatar = node.optString("avatar");
            String avatar_pendant =node.getString("avatar_pendant");
            int owner_excute_task_count = node.optInt("owner_execute_task_count");
            int employee_excute_task_count = node.optInt("employee_execute_task_count");

            String remark_score = node.optString("remark_score");
            SharedData.getInstance().set("remark_score", remark_score);

            // validate_user_borrow, user_borrow_publish and user_borrow_balance are required
            // objects. Their inner fields use opt*, so missing inner keys give empty values rather
            // than throwing.
            JSONObject validate_user_borrow = node.getJSONObject("validate_user_borrow");
            validate = validate_user_borrow.optString("validate");

            JSONObject user_borrow_publish = node.getJSONObject("user_borrow_publish");
            String xgf = user_borrow_publish.optString("xgf");
            SharedData.getInstance().set("xgf", xgf);

            JSONObject user_borrow_balance = node.getJSONObject("user_borrow_balance");
            String jkye_balance = user_borrow_balance.optString("balance");
            SharedData.getInstance().set("borrow_monty", jkye_balance);

            // The payment account name is cached only when the key is present, so an older value
            // survives replies without it.
            if (node.has("ali_count")) {
                String ali_count = node.optString("ali_count");//获取支付宝账号
                SharedData.getInstance().set("alipay_name", ali_count);
            }
            // A positive task count shows the dot on the published-tasks row; the accepted count
            // below works the same way.
            if (owner_excute_task_count > 0) {
                main_ispublish_img.setVisibility(View.VISIBLE);
            } else {
                main_ispublish_img.setVisibility(View.GONE);
            }
            if (employee_excute_task_count > 0) {
                main_isaccept_img.setVisibility(View.VISIBLE);
            } else {
                main_isaccept_img.setVisibility(View.GONE);
            }

            // credit_undo true hides the rank marker; false or missing shows it.
            if (credit_undo) {
                main_rank_img.setVisibility(View.GONE);
            } else {
                main_rank_img.setVisibility(View.VISIBLE);
            }
            if (xgf != null && !xgf.equals("null")) {
                navigation_score_text.setText("西瓜分：" + xgf);
            } else {
                navigation_score_text.setText("西瓜分：0");
            }

            gift_count_tv.setText(gifts + "");
            navigation_name_text.setText(nickname);
            // Splits the balance text into two sizes. With balance "12.50" the label is "12.50元",
            // characters 0–5 use 12sp and the last character uses 9sp. setTaskMoney does the same
            // at 15sp and 12sp.
            String balance_str = balance + "" + "元";
            Spannable WordtoSpan1 = new SpannableString(balance_str);
            WordtoSpan1.setSpan(new AbsoluteSizeSpan(12, true), 0, balance.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            WordtoSpan1.setSpan(new AbsoluteSizeSpan(9, true), balance.length(), WordtoSpan1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            navigation_wallet_tv.setText(WordtoSpan1);

            setXgf(xgf);
            navigation_name_text.setText(nickname);
            setCoupon(coupons.length() + "");

            String str = node.getString("avatar_pendant");
            Log.e(TAG, str);
            if (str!=null && str.length()>0){
                navigation_pendant_img.setVisibility(View.VISIBLE);
                Glide.with(this).load("https://cdn.taskapp.example/%40" + str).into(navigation_pendant_img);
            } else {
                navigation_pendant_img.setVisibility(View.GONE);
            }

            // Loads the avatar into the header and hands the same key to the fragment so both
            // places match.
            setAvatar(avatar);
            fragment1.setIcon(avatar);

        } catch (JSONException e1) {
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A null value or the text "null" shows 0. On Android, optString returns "null" for a JSON
     * null, which is why the text is checked.
     */
    public void setXgf(String xgf) {
        if (xgf != null && !xgf.equals("null")) {
            navigation_score_text.setText("西瓜分：" + xgf);
        } else {
            navigation_score_text.setText("西瓜分：0");
        }

    }

    /**
     * Sizes the amount and the currency sign apart by splitting at balance.length(). Example: "8"
     * becomes "8元", with index 0 at 15sp and index 1 at 12sp.
     */
    public void setTaskMoney(String balance) {
        String balance_str = balance + "" + "元";
        Spannable WordtoSpan1 = new SpannableString(balance_str);
        WordtoSpan1.setSpan(new AbsoluteSizeSpan(15, true), 0, balance.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        WordtoSpan1.setSpan(new AbsoluteSizeSpan(12, true), balance.length(), WordtoSpan1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        navigation_wallet_tv.setText(WordtoSpan1);
    }

    /**
     * Shows the coupon count passed in as text.
     */
    public void setCoupon(String coupons) {
        navigation_card_count_tv.setText(coupons);
    }


    /**
     * Two loads from the same key: a "-thumb128" variant cropped to a circle for the avatar with a
     * placeholder while loading, and the full image blurred at radius 10 as the header background.
     */
    public void setAvatar(String avatar) {
        Glide.with(this)
                .load(Uri.parse("https://cdn.taskapp.example/%40" + avatar + "-thumb128"))
                .placeholder(R.mipmap.uesr_placeholder)
                .transform(new CircleTransformt(this))
                .into(navigation_avatar_img);
        Glide.with(this)
                .load("https://cdn.taskapp.example/%40" + avatar)
                .bitmapTransform(new BlurTransformation(this, 10))
                .into(navigation_back_img);
    }

    /**
     * Reads the chat account stored at login, initialises the IM kit for that user with the app
     * key, then logs in. The IM kit and conversation service fields are set only in the success
     * callback, and the listener setup that uses them runs from there.
     */
    public void ChatLogin() {
        final String chat_name = SharedData.getInstance().getString("chat_name");
        final String chat_pwd = SharedData.getInstance().getString("chat_pwd");
        // Must run before login_Sample so the kit, profile callback and notifications exist when
        // the login starts.
        init(chat_name, loginHelper.APP_KEY);
        LoginSampleHelper.getInstance().login_Sample(chat_name, chat_pwd, loginHelper.APP_KEY, new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                YWLog.e(TAG, "login success!");
                mIMKit = loginHelper.getIMKit();
                mConversationService = mIMKit.getConversationService();
                // Listeners are registered on the first successful login only; a later successful
                // login reuses them.
                if (chat_islogin) {
                    chat_islogin = false;
                    initListeners();
                }
            }

            @Override
            public void onProgress(int arg0) {

            }

            // Every failure is logged; for codes other than 1 it is also logged through the IM
            // SDK's logger. No retry is made here.
            @Override
            public void onError(int code, String info) {
                Log.e(TAG, "登录失败，错误码：" + code + "  错误信息：" + info);
                if (code == 1) {
                } else {
                    YWLog.e(TAG, "登录失败，错误码：" + code + "  错误信息：" + info);
                }
            }
        });
    }

    /**
     * The poster popup needs a window to attach to, so it is built on the first gain of focus
     * rather than in onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)  {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (isShow) {
                showadvertisingWindow();
                isShow = false;
            }

        }
    }

    /**
     * Builds the full-screen, focusable poster popup from the launching intent. If both
     * "poster_url" and "website_url" are present, the poster is loaded, and once it has loaded a
     * background thread sends message 5, sleeps 4000 ms and sends message 6, so handleMsg shows
     * the popup and hides it about four seconds later.
     */
    private void showadvertisingWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop, null);
        adpopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        adpopupWindow.setTouchable(true);
        // Returning false lets each touch go on to the popup's own views.
        adpopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;

            }
        });

        ImageView iv_pop = (ImageView) contentView.findViewById(R.id.iv_pop);
        final Intent intent = getIntent();

        // Without both extras nothing is loaded and no message is sent, so handleMsg never shows
        // the popup.
        if (intent.hasExtra("poster_url") && intent.hasExtra("website_url")) {
            Picasso.with(this).load("https://cdn.taskapp.example/%40" + intent.getStringExtra("poster_url")).into(iv_pop, new Callback() {
                @Override
                public void onSuccess() {
                    // The sleep runs on a separate thread so the main thread is not blocked. Show
                    // and hide both happen on the handler's thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mHandler.sendEmptyMessage(5);
                                Thread.sleep(4000);
                                mHandler.sendEmptyMessage(6);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                @Override
                public void onError() {

                }
            });
            // Keeps the link fields for the poster's click handler, which reads them when tapped.
            website_url = intent.getStringExtra("website_url");
            activity_id = intent.getStringExtra("activity_id");
            is_topbar = intent.getStringExtra("istopbar");
        }

        Activity activity=MainActivity.this;
        iv_pop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title", "活动详情");
                // A link containing "http" is used as it is; any other link is treated as a path
                // on the site and prefixed with the site root.
                if (website_url.contains("http")) {
                    intent.putExtra("url", website_url);
                } else {
                    intent.putExtra("url", "https://www.taskapp.example/" + website_url);
                }
                intent.putExtra("activity_id", activity_id);
                intent.putExtra("istopbar", is_topbar);
                intent.putExtra("from", "push");
                Log.e(TAG, website_url);
                startActivity(intent);
            }
        });

        ImageButton ib = (ImageButton) contentView.findViewById(R.id.iv_button);
        // The close button only dismisses the popup; the next message 6 then finds it not showing
        // and does nothing.
        ib.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                if (adpopupWindow != null) {

                    if (adpopupWindow.isShowing()) {
                        adpopupWindow.dismiss();
                    }
                }
            }
        });


    }

    /**
     * Read once when the activity is built; message 5 compares it with the stored "date" to show
     * the poster once per value.
     */
    String date = AndroidTool.getCurrentDate();
    private PopupWindow adpopupWindow;
    private Dialog dialog;

    /**
     * Opens the non-cancelable claim dialog for one task. It saves the task and owner ids and both
     * indexes used later by the "gettask" request and the success callback. The dialog's text
     * view, second row and button are stored in fields because a code 930005 reply changes them
     * from taskComplete.
     */
    public void showPopupWindow(String task_id_str, String owner_id_str, int taskindex_j, int j) {
        task_id = task_id_str;
        owner_id = owner_id_str;
        taskindex = taskindex_j;
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        final View view = LayoutInflater.from(this).inflate(R.layout.margin_pop, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        // Neither a touch outside nor the back key closes the dialog; only the close image or a
        // successful claim dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialogWindow.setWindowAnimations(R.style.dialog_anim_style);

        tv = (TextView) view.findViewById(R.id.tv02);
        lin_two = (LinearLayout) view.findViewById(R.id.linearLayout2);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.imageView);
        iv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //设置监听
        button = (Button) view.findViewById(R.id.btn);
        // The claim button's first listener. A code 930005 reply replaces it with the top-up
        // listener, and each new dialog starts over with this one.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContent("gettask");
            }
        });
        delete_j = j;
        dialog.show();
    }

    /**
     * Runs the base class handling first, then queues the request with the TaskManager, which
     * reports back through taskWorking and taskComplete with the same params.
     */
    @Override
    public void getContent(String... params) {
        super.getContent(params);
        taskManager.getContent(params);
    }

    /**
     * Passes a like tap straight to the main fragment with the topic id and list position.
     */
    public void onclickLike(int topic_id, int index) {
        fragment1.onclickLike(topic_id, index);
    }

    /**
     * 开启监听
     */
    private void initListeners() {
        // The order matters: the unread and message listeners use mConversationService and the
        // others use mIMKit, and both are set in the login success callback before this runs.
        initConversationServiceAndListener();
        addTribeChangeListener();
        setMessageLifeCycleListener();
        addConnectionListener();
    }

    /**
     * 设置消息发送生命周期监听
     */
    private void setMessageLifeCycleListener() {
        // The listener only logs each message and changes nothing.
        mMessageLifeCycleListener = new IYWMessageLifeCycleListener() {
            /**
             * 消息发送前回调，可修改、替换或丢弃待发送的消息
             *
             * @param conversation 消息所属的会话
             * @param message      待发送的消息对象
             * @return 处理后的消息对象，为null时不发送
             */
            @Override
            public YWMessage onMessageLifeBeforeSend(final YWConversation conversation, YWMessage message) {
                // Reading the body can throw for message types without text content, so the error
                // is logged and the message is still returned.
                try {
                    String content = message.getMessageBody().getContent();
                    Log.e(TAG, "onMessageLifeBeforeSend: " + content);
                } catch (Exception e) {
                    Log.e(TAG, "onMessageLifeBeforeSend: " + e);
                }

                if (conversation.getConversationType() == YWConversationType.Tribe) {

                }

                if (message.getSubType() == 1 || message.getSubType() == 8 || message.getSubType() == 2
                        || message.getSubType() != 66 && message.getSubType() != 17) {

                }

                // Returning the same message means every outgoing message is sent unchanged.
                return message;
            }

            @Override
            public void onMessageLifeFinishSend(final YWMessage message, final YWMessageType.SendState sendState) {
                try {
                    String content = message.getMessageBody().getContent();
                    Log.e(TAG, "onMessageLifeFinishSend: " + message.toString());
                } catch (Exception e) {
                    Log.e(TAG, "onMessageLifeFinishSend: " + e);
                }
            }
        };
        // Replaces any lifecycle listener the service held; onDestroy clears it by setting null.
        mConversationService.setMessageLifeCycleListener(mMessageLifeCycleListener);
    }

    /**
     * 监听所有会话的未读消息总数，更新角标和消息提示
     */
    private void initConversationServiceAndListener() {
        // The callback can arrive off the main thread, so the badge and view updates are posted to
        // mHandler.
        mConversationUnreadChangeListener = new IYWConversationUnreadChangeListener() {
            @Override
            public void onUnreadChange() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoginSampleHelper loginHelper = LoginSampleHelper.getInstance();
                        final YWIMKit imKit = loginHelper.getIMKit();
                        //初始化会话服务
                        mConversationService = imKit.getConversationService();
                        final int count = mConversationService.getAllUnreadCount();//获取所有会话未读消息数量
                        // Puts the total count on the launcher badge; the red message text is
                        // visible only while the count is above 0.
                        mIMKit.setShortcutBadger(count);
                        if (count>0){
                            main_message_text.setVisibility(View.VISIBLE);
                        }else{
                            main_message_text.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        };
        mConversationService.addTotalUnreadChangeListener(mConversationUnreadChangeListener);
    }

    /**
     * 创建群变化监听
     */
    private void addTribeChangeListener() {
        // Only invitations are handled: each one is kept in the login helper's invite list so
        // other screens can list it. The other group events have empty bodies.
        mTribeChangedListener = new IYWTribeChangeListener() {
            @Override
            /**
             * 收到入群邀请，保存到邀请消息列表
             */
            public void onInvite(final YWTribe tribe, final YWTribeMember operator) {
                // Each invite is stored as its own one-entry map pairing the group with the
                // inviting member.
                Map<YWTribe, YWTribeMember> joinRequests = new HashMap<YWTribe, YWTribeMember>();
                joinRequests.put(tribe, operator);
                LoginSampleHelper.getInstance().getTribeInviteMessages().add(joinRequests);
                String operatorShowName = operator.getShowName();
                if (TextUtils.isEmpty(operatorShowName)) {
                    operatorShowName = operator.getUserId();
                }
                WxLog.i(TAG, "onInvite");

            }

            /**
             * 群成员加入回调
             */
            @Override
            public void onUserJoin(YWTribe tribe, YWTribeMember user) {

            }

            /**
             * 群成员退出回调
             */
            @Override
            public void onUserQuit(YWTribe tribe, YWTribeMember user) {

            }

            @Override
            /**
             * 用户被移出群时的回调
             */
            public void onUserRemoved(YWTribe tribe, YWTribeMember user) {

            }

            /**
             * 群被解散
             */
            @Override
            public void onTribeDestroyed(YWTribe tribe) {

            }

            /**
             * 群信息更新
             */
            @Override
            public void onTribeInfoUpdated(YWTribe tribe) {

            }

            @Override
            /**
             * 群管理员变更
             */
            public void onTribeManagerChanged(YWTribe tribe, YWTribeMember user) {

            }

            @Override
            public void onTribeRoleChanged(YWTribe tribe, YWTribeMember user) {

            }
        };
        // Registered through the tribe service of mIMKit, which must already be set by the login
        // callback; onDestroy removes it.
        mIMKit.getTribeService().addTribeListener(mTribeChangedListener);
    }

    /**
     * 添加连接状态变化通知监听
     */
    private void addConnectionListener() {
        // Only disconnects are handled; reconnect events are ignored.
        mConnectionListener = new IYWConnectionListener() {

            @Override
            public void onDisconnect(int code, String info) {
                Log.e(TAG, "onDisconnect: " + code);
                // -3：账号在其他设备登录，被踢下线
                if (code == -3 && chat_isoffline) {
                    // Cleared first so repeated -3 callbacks run the logout only once. The toast
                    // uses the application context because the activity finishes right after, and
                    // auto-login is set to idle so the chat session does not log back in.
                    chat_isoffline = false;
                    Toast.makeText(MainApplication.GetAppContext(), "被踢下线", Toast.LENGTH_LONG).show();
                    LoginSampleHelper.getInstance().setAutoLoginState(YWLoginState.idle);
                    finish();
                    SharedData.getInstance().set("isFromLogout", "yes");
                    MainApplication.getInstance().confirmLogout(MainActivity.this);
                }
            }

            @Override
            public void onReConnecting() {

            }

            @Override
            public void onReConnected() {

            }
        };
        // Added on the IM core of mIMKit; onDestroy removes it with the same reference.
        mIMKit.getIMCore().addConnectionListener(mConnectionListener);
    }

    /**
     * 初始化IM、用户信息提供者和新消息通知
     */
    private void init(String userId, String appKey) {
        // Sets up the IM kit for this user and app key, then the profile callback and new-message
        // notifications.
        LoginSampleHelper.getInstance().initIMKit(userId, appKey);
        // 初始化用户信息提供者
        UserProfileSampleHelper.initProfileCallback();
        //开启新消息通知
        NotificationInitSampleHelper.init();
    }

    /**
     * Passes the credit award text and score to the fragment to display.
     */
    public void showLikeDialog(String des, String score) {
        fragment1.setCreditShow(des, score);
    }
}
