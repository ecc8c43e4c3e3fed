package com.elberex.assist;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elberex.adapter.InfinitePagerAdapter;
import com.elberex.bean.ExpressBean;
import com.elberex.bean.MoneyBean;
import com.elberex.bean.UsedBean;
import com.elberex.fragment.MainFragment;
import com.elberex.service.CTService;
import com.elberex.utility.SharedData;
import com.elberex.utility.WebTool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task jobs (browse, grab, publish, act on, report, review, manage), driven through their screens. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    // ---- set-up on the stand-in, as the other user would have done it

    /** Makes a user the logged-in one again (their token stays valid). */
    private static void as(JSONObject user) throws Exception {
        SharedData.getInstance().setUserData(user, true);
        SharedData.getInstance().setWalletData(user.getJSONObject("wallet"));
    }

    private static String me() {
        return SharedData.getInstance().getString("user_id");
    }

    private static JSONObject call(String method, String path, HashMap<String, String> form) throws Exception {
        String url = Backend.API + path;
        String body = method.equals("GET") ? WebTool.getResponseString(url, null)
                : method.equals("PUT") ? WebTool.put(url) : WebTool.post(url, form);
        return new JSONObject(body);
    }

    private static HashMap<String, String> form(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Publishes a task for the logged-in user, starting tomorrow. */
    private static JSONObject publish(String tag, String type, String name, String price, String... more) throws Exception {
        HashMap<String, String> task = form("task[name]", name, "task[price]", price,
                "task[addr]", "图书馆", "task[addr_memo]", "三楼", "task[latitude]", "30.5", "task[longitude]", "114.3",
                "task[begin_at]", String.valueOf(System.currentTimeMillis() / 1000 + 86400),
                "task[task_type]", type, "tag", tag);
        task.putAll(form(more));
        return call("POST", "users/" + me() + "/tasks.json", task).getJSONObject("data").getJSONObject("task");
    }

    /** Tops the logged-in user's wallet up: an Alipay order, then Alipay's notify that it was paid. */
    private static void topUp(String amount) throws Exception {
        String no = call("POST", "orders/pay_order.json", form("user_id", me(), "amount", amount))
                .getJSONObject("order").getString("order_no");
        call("POST", "orders/notify.json", form("out_trade_no", no, "trade_status", "TRADE_SUCCESS"));
    }

    private static JSONObject act(JSONObject task, String action) throws Exception {
        return call("PUT", "users/" + task.getJSONObject("owner").getString("id") + "/tasks/" + task.getString("id")
                + ".json?task_action=" + action + "&action_user_id=" + me(), null);
    }

    /** The logged-in payer pays the task from the wallet. */
    private static void pay(JSONObject task) throws Exception {
        String no = call("POST", "orders.json", form("order[task_id]", task.getString("id")))
                .getJSONObject("data").getJSONObject("order").getString("order_no");
        call("PUT", "orders/" + no + ".json?order[source]=suberpay&order[user_id]=" + me(), null);
    }

    private static JSONObject task(JSONObject task) throws Exception {
        return call("GET", "tasks/" + task.getString("id") + ".json", null).getJSONObject("data").getJSONObject("task");
    }

    private static String balance() throws Exception {
        return call("GET", "wallets/" + SharedData.getInstance().getString("wallet_id") + "/payments.json", null)
                .getJSONObject("data").getJSONObject("wallet").getString("balance");
    }

    // ---- the screens

    private static ActivityController<TaskDetailActivity> detail(JSONObject task) throws Exception {
        ActivityController<TaskDetailActivity> c = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent().putExtra("task_id", task.getString("id"))).setup();
        for (int i = 0; i < 40 && bar(c.get()).isEmpty(); i++) Backend.settle(250);
        return c;
    }

    /** Back on a screen after another one closed: it reloads in onRestart. */
    private static void back(ActivityController<?> c) throws Exception {
        c.pause().stop().restart().start().resume();
        Backend.settle(1500);
    }

    /** The labels of the detail screen's bottom bar now shown, "|"-joined. */
    private static String bar(Activity a) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.get_task_lin, R.id.two_button_lin, R.id.three_button_lin, R.id.four_button_lin}) {
            View v = a.findViewById(id);
            if (v.getVisibility() == View.VISIBLE) texts(v, sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(sb.length() > 0 ? "|" : "").append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Taps the bottom-bar button with this label. */
    private static void tap(Activity a, String label) {
        for (int id : new int[]{R.id.get_task_lin, R.id.two_button_lin, R.id.three_button_lin, R.id.four_button_lin}) {
            View bar = a.findViewById(id);
            if (bar.getVisibility() != View.VISIBLE) continue;
            for (View v : bar.getTouchables()) {
                StringBuilder sb = new StringBuilder();
                texts(v, sb);
                if (sb.toString().equals(label)) {
                    v.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no button " + label + " in " + bar(a));
    }

    /** Confirms the alert the screen shows. */
    private static void ok() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
        Backend.settle(1500);
    }

    /** Publishes what the form holds: it hands the task to the home screen, whose service sends it. */
    private static MainActivity publishThroughHome(Activity form) throws Exception {
        ((TextView) form.findViewById(R.id.txt_date)).setText(   // what the time picker writes
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 2 * 86400000L)));
        form.findViewById(R.id.pub_tv).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(CTService.class.getName()));
        Robolectric.buildIntentService(CTService.class, service).create().handleIntent();
        Backend.settle(1000);
        return main;
    }

    private static JSONObject newestOpen() throws Exception {
        return call("GET", "users/" + me() + "/tasks.json?type=owner&filter=opening&page=1&per_page=10", null)
                .getJSONObject("data").getJSONArray("tasks").getJSONObject(0);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The task names a home list shows. */
    private static List<String> names(Activity a, int listId) {
        ListView list = (ListView) a.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof UsedBean) out.add(((UsedBean) item).getTask_desc());
            if (item instanceof ExpressBean) out.add(((ExpressBean) item).getTask_desc());
            if (item instanceof MoneyBean) out.add(((MoneyBean) item).getTask_desc());
        }
        return out;
    }

    /** The grab's deposit dialog asks for a top-up, and the stand-in's unpaid Alipay answer fails it; the dialog. */
    private static Dialog topUpUnpaid() throws InterruptedException {
        Dialog margin = ShadowDialog.getLatestDialog();
        margin.findViewById(R.id.btn).performClick();
        Backend.settle(1500);
        assertEquals("您的余额不足2元请充值2.00元", ((TextView) margin.findViewById(R.id.tv02)).getText().toString());
        margin.findViewById(R.id.btn).performClick();
        Backend.settle(1500);
        assertEquals("支付失败!", toast());
        return margin;
    }

    /** Taps a home list's first and last task rows: each opens the task it shows. */
    private static void tapFirstAndLast(MainActivity main, int listId) {
        ListView list = (ListView) main.findViewById(listId);
        ListAdapter a = list.getAdapter();
        for (int p : new int[]{list.getHeaderViewsCount(), a.getCount() - list.getFooterViewsCount() - 1}) {
            Object item = a.getItem(p);
            list.performItemClick(a.getView(p, null, list), p, p);
            assertEquals(item instanceof UsedBean ? ((UsedBean) item).getTask_id() : item instanceof ExpressBean
                    ? ((ExpressBean) item).getTask_id() : ((MoneyBean) item).getTask_id(),
                    shadowOf(main).getNextStartedActivity().getStringExtra("task_id"));
        }
    }

    @Test
    public void browseNearbyTasksByKind() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        String mark = "书" + System.nanoTime();
        for (int i = 1; i <= 11; i++) publish("二手", "sell", mark + "-" + i, "10");
        publish("快递", "buy", mark + "-express", "3");
        publish("赚钱", "buy", mark + "-parttime", "50");
        Backend.loggedIn(Backend.newPhone(), "secret1");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle(2500);
        main.findViewById(R.id.main_used_img).performClick();
        List<String> shown = names(main, R.id.used_listview);
        assertEquals(10, shown.size());
        assertEquals(mark + "-11", shown.get(0));
        assertFalse(shown.contains(mark + "-express"));
        assertEquals(mark + "-express", names(main, R.id.courier_listview).get(0));
        assertEquals(mark + "-parttime", names(main, R.id.menoy_listview).get(0));
        tapFirstAndLast(main, R.id.used_listview);
        tapFirstAndLast(main, R.id.courier_listview);
        tapFirstAndLast(main, R.id.menoy_listview);

        // Pulling down brings a task published meanwhile to the top (the header jumps without animating:
        // the paused test clock would never end its scroll).
        publish("二手", "buy", mark + "-new", "12");
        ((PtrFrameLayout) main.findViewById(R.id.rotate_header_web_view_frame)).autoRefresh(true, 0);
        Backend.settle(2000);
        assertEquals(mark + "-new", names(main, R.id.used_listview).get(0));

        // "查看更多" at the foot of the list adds the next page.
        ListView used = (ListView) main.findViewById(R.id.used_listview);
        ListAdapter a = used.getAdapter();
        a.getView(a.getCount() - 1, null, used).performClick();
        Backend.settle(2000);
        shown = names(main, R.id.used_listview);
        assertEquals(mark + "-2", shown.get(10));
        assertEquals(mark + "-1", shown.get(11));
    }

    // ---- the start-up poster and the home banners

    @Test
    public void secondStartOfTheDayPopsThePosterAndHomeShowsTheBanners() throws Exception {
        SharedData.getInstance().set("first_start", false);   // the first start showed the guide
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        HomePageActivity launcher = Robolectric.buildActivity(HomePageActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent opened = null;
        for (int i = 0; i < 40 && opened == null; i++) {
            Backend.settle(250);
            opened = shadowOf(launcher).getNextStartedActivity();
        }
        Set<Thread> before = bannerThreads();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, opened).setup().windowFocusChanged(true);
        MainActivity main = screen.get();
        PopupWindow poster = null;
        for (int i = 0; i < 30 && (poster == null || !poster.isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS); // Picasso hands its images over by the clock
            Backend.settle(100);
            poster = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        assertTrue(poster != null && poster.isShowing());
        assertEquals(2, ((InfinitePagerAdapter) ((ViewPager) main.findViewById(R.id.banner_viewpager)).getAdapter()).getRealCount());
        poster.getContentView().findViewById(R.id.iv_pop).performClick();
        assertTrue(Backend.page(shadowOf(main).getNextStartedActivity()).contains("<h1>开学季跑腿节</h1>"));

        // A publish refused for the login, as the first progress message, asks to log in again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.MY_RECEIVER").putExtra("response", "用户认证失败"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你的账号在其它设备登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message_text)).getText().toString());

        // Closing the main screen stops the banner's rotation thread.
        Set<Thread> rotation = bannerThreads();
        rotation.removeAll(before);
        assertEquals(1, rotation.size());
        screen.pause().stop().destroy();
        for (Thread t : rotation) t.join(2000);
        assertFalse(rotation.iterator().next().isAlive());
    }

    private static Set<Thread> bannerThreads() {
        Set<Thread> found = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getEnclosingClass() == MainFragment.class) found.add(t);
        }
        return found;
    }

    @Test
    public void grabTaskToppingUpTheMarginThroughAlipay() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        JSONObject task = publish("快递", "buy", "帮取快递", "5");
        Backend.loggedIn(Backend.newPhone(), "secret1");

        TaskDetailActivity d = detail(task).get();
        assertEquals("评论|帮Ta", bar(d));
        tap(d, "帮Ta");
        Dialog margin = topUpUnpaid();
        assertEquals("0.00", balance());

        PayTask.testPayer = Backend.PAID;
        try {
            margin.findViewById(R.id.btn).performClick();
            Backend.settle(2500);
        } finally {
            PayTask.testPayer = null;
        }
        assertEquals("抢任务成功", toast());
        assertFalse(margin.isShowing());
        assertEquals("聊聊|联系", bar(d));
        assertEquals("2.00", balance());
        JSONObject now = task(task);
        assertEquals("paying", now.getString("status"));
        assertEquals(me(), now.getJSONObject("employee").getString("id"));
    }

    @Test
    public void grabFromTheHomeListToppingUpTheMargin() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        publish("快递", "buy", "帮取快递" + System.nanoTime(), "5");
        Backend.loggedIn(Backend.newPhone(), "secret1");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle(2500);
        ListView list = (ListView) main.findViewById(R.id.courier_listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.get_btn).performClick();
        topUpUnpaid();
    }

    @Test
    public void publishSecondHandTaskWithPhoto() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        SHandPublishActivity p = Robolectric.buildActivity(SHandPublishActivity.class).setup().get();
        p.findViewById(R.id.pub_tv).performClick();
        assertEquals("任务描述必填!", toast());
        ((EditText) p.findViewById(R.id.desc_edit)).setText("九成新台灯");
        ((EditText) p.findViewById(R.id.txt_money)).setText("15");
        p.findViewById(R.id.location_re).performClick();
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("poiName", "东区食堂").putExtra("latitude", "30.51").putExtra("longitude", "114.41"));
        p.findViewById(R.id.pic1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File photo = File.createTempFile("lamp", ".jpg");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked));

        MainActivity main = publishThroughHome(p);
        assertEquals("发送成功", text(main, R.id.progress_tv));
        JSONObject mine = newestOpen();
        assertEquals("九成新台灯", mine.getString("name"));
        assertEquals("15.00", mine.getString("price"));
        assertEquals("sell", mine.getString("task_type"));
        assertEquals("二手", mine.getString("sub_cat_name"));
        assertEquals("东区食堂", mine.getString("addr"));
        String key = mine.getJSONArray("image_urls").getString(0);
        assertTrue(key.startsWith("/res/ugc/"));
        HttpURLConnection cdn = (HttpURLConnection) new URL("https://cdn.assist-app.example/%40" + key + "-center128").openConnection();
        assertEquals(200, cdn.getResponseCode());
    }

    @Test
    public void republishSecondHandKeepsItsUploadedPhoto() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        String token = call("GET", "utilities/uploadtoken.json", null).getJSONObject("data").getString("token");
        String key = new JSONObject(WebTool.uploadImage("https://up.qiniu.com", token, new byte[]{1, 2, 3})).getString("key");
        JSONObject old = publish("二手", "buy", "求购二手显示器", "200", "task[image_urls][]", key);
        act(old, "cancel");

        SHandPublishActivity p = Robolectric.buildActivity(SHandPublishActivity.class,
                new Intent().putExtra("task_id", old.getString("id"))).setup().get();
        Backend.settle(1500);
        assertEquals("求购二手显示器", text(p, R.id.desc_edit));
        assertTrue(p.findViewById(R.id.btn02).isSelected());
        publishThroughHome(p);

        JSONObject again = newestOpen();
        assertTrue(again.getInt("id") > old.getInt("id"));
        assertEquals("求购二手显示器", again.getString("name"));
        assertEquals("buy", again.getString("task_type"));
        assertEquals("200.00", again.getString("price"));
        assertEquals(key, again.getJSONArray("image_urls").getString(0));
        assertEquals("canceled", task(old).getString("status"));
    }

    @Test
    public void publishPartTimeTaskShowsInTheMoneyList() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        String name = "发传单" + System.nanoTime();
        EarnPublishActivity p = Robolectric.buildActivity(EarnPublishActivity.class).setup().get();
        ((EditText) p.findViewById(R.id.desc_edit)).setText(name);
        ((EditText) p.findViewById(R.id.txt_money)).setText("30");
        p.findViewById(R.id.location_re).performClick();
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("poiName", "东区食堂").putExtra("latitude", "30.51").putExtra("longitude", "114.41"));

        MainActivity main = publishThroughHome(p);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);   // the list reloads 2 s after "发送成功"
        Backend.settle(1500);
        assertEquals(name, names(main, R.id.menoy_listview).get(0));
    }

    @Test
    public void payAndConfirmTaskOnItsDetail() throws Exception {
        JSONObject owner = Backend.loggedIn(Backend.newPhone(), "secret1");
        topUp("20");
        JSONObject task = publish("快递", "buy", "代取快递", "8");
        JSONObject taker = Backend.loggedIn(Backend.newPhone(), "secret1");
        topUp("2");
        act(task, "seize");
        as(owner);

        ActivityController<TaskDetailActivity> c = detail(task);
        TaskDetailActivity d = c.get();
        assertEquals("取消|付款|聊聊|联系", bar(d));
        tap(d, "付款");
        ConfirmOrderActivity order = Robolectric.buildActivity(ConfirmOrderActivity.class,
                shadowOf(d).getNextStartedActivity()).setup().get();
        Backend.settle(1500);
        assertEquals("余额:20.00元", text(order, R.id.tv_balance));
        // The wallet's first coupon is taken off the price.
        BigDecimal paid = new BigDecimal(text(order, R.id.tv_payment));
        assertTrue(paid.compareTo(new BigDecimal("8")) < 0);
        order.findViewById(R.id.btn_pay).performClick();
        ok();
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        assertEquals(new BigDecimal("20").subtract(paid).setScale(2).toPlainString(), balance());

        back(c);
        assertEquals("聊聊|退款|确认完成|联系", bar(d));
        tap(d, "确认完成");
        ok();
        assertEquals("done", task(task).getString("status"));
        assertEquals("删除任务|聊天记录|立即评价", bar(d));
        as(taker);
        assertEquals("10.00", balance());
    }

    @Test
    public void commentAndReplyOnDetail() throws Exception {
        JSONObject owner = Backend.loggedIn(Backend.newPhone(), "secret1");
        JSONObject task = publish("二手", "sell", "旧自行车", "80");
        Backend.loggedIn(Backend.newPhone(), "secret1");

        TaskDetailActivity d = detail(task).get();
        tap(d, "评论");
        d.findViewById(R.id.send_button).performClick();
        assertEquals("评论不能为空", toast());
        ((EditText) d.findViewById(R.id.comment_input_et)).setText("还能骑吗？");
        d.findViewById(R.id.send_button).performClick();
        Backend.settle(2000);
        assertEquals("评论(1)", text(d, R.id.comment_count));

        as(owner);
        d = detail(task).get();
        ListView comments = (ListView) d.findViewById(R.id.comment_lv);
        comments.performItemClick(null, 0, 0);
        assertEquals("@" + task(task).getJSONArray("taskcomments").getJSONObject(0).getString("from_user_nickname") + ":",
                ((EditText) d.findViewById(R.id.comment_input_et)).getHint().toString());
        ((EditText) d.findViewById(R.id.comment_input_et)).setText("能骑，刚换了胎");
        d.findViewById(R.id.send_button).performClick();
        Backend.settle(2000);
        assertEquals("评论(2)", text(d, R.id.comment_count));
        JSONObject reply = task(task).getJSONArray("taskcomments").getJSONObject(1);
        assertEquals("还能骑吗？", reply.getJSONObject("replycomment").getString("content"));
        assertEquals(owner.getString("id"), reply.getString("from_user_id"));
    }

    @Test
    public void cancelWithReasonThenRepublishAndDelete() throws Exception {
        JSONObject owner = Backend.loggedIn(Backend.newPhone(), "secret1");
        JSONObject task = publish("快递", "sell", "出二手快递箱", "3");
        Backend.loggedIn(Backend.newPhone(), "secret1");
        act(task, "seize");
        as(owner);

        ActivityController<TaskDetailActivity> c = detail(task);
        TaskDetailActivity d = c.get();
        assertEquals("取消|聊聊|联系|复制", bar(d));
        tap(d, "取消");
        CancelReasonActivity reason = Robolectric.buildActivity(CancelReasonActivity.class,
                shadowOf(d).getNextStartedActivity()).setup().get();
        Backend.settle(1500);
        reason.findViewById(R.id.submit_btn).performClick();
        assertEquals("请选择一个取消理由", toast());
        reason.findViewById(R.id.re04).performClick();
        reason.findViewById(R.id.submit_btn).performClick();
        assertEquals("请填写取消理由", toast());
        ((EditText) reason.findViewById(R.id.comment_et)).setText("买家联系不上");
        reason.findViewById(R.id.submit_btn).performClick();
        Backend.settle(1500);
        assertEquals("取消成功", toast());
        assertTrue(reason.isFinishing());

        back(c);
        assertEquals("买家联系不上", text(d, R.id.cancel_reason_tv));
        assertEquals("重新发布|聊天记录|删除任务", bar(d));
        tap(d, "重新发布");
        ok();
        assertEquals(ExpressPublishActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        tap(d, "删除任务");
        ok();
        assertTrue(d.isFinishing());
        assertEquals(0, call("GET", "users/" + me() + "/tasks.json?type=owner&filter=all", null)
                .getJSONObject("data").getJSONArray("tasks").length());
    }

    @Test
    public void refundAskedWithdrawnAskedAgainAndAgreed() throws Exception {
        JSONObject owner = Backend.loggedIn(Backend.newPhone(), "secret1");
        topUp("30");
        JSONObject task = publish("赚钱", "buy", "周末发传单", "25");
        JSONObject taker = Backend.loggedIn(Backend.newPhone(), "secret1");
        topUp("2");
        act(task, "seize");
        as(owner);
        pay(task);
        assertEquals("5.00", balance());

        ActivityController<TaskDetailActivity> c = detail(task);
        TaskDetailActivity d = c.get();
        tap(d, "退款");
        ok();
        assertEquals("联系|聊聊|取消退款", bar(d));
        tap(d, "取消退款");
        ok();
        assertEquals("聊聊|退款|确认完成|联系", bar(d));
        tap(d, "退款");
        ok();

        as(taker);
        d = detail(task).get();
        assertEquals("联系|聊聊|同意退款", bar(d));
        tap(d, "同意退款");
        ok();
        assertEquals("删除任务|聊天记录", bar(d));
        assertEquals("2.00", balance());
        as(owner);
        assertEquals("30.00", balance());
        assertEquals("refunded", task(task).getString("status"));
    }

    @Test
    public void grabRules() throws Exception {
        // One's own task: the home list refuses.
        JSONObject owner = Backend.loggedIn(Backend.newPhone(), "secret1");
        JSONObject task = publish("二手", "sell", "自用电饭煲" + System.nanoTime(), "40");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle(2500);
        main.findViewById(R.id.main_used_img).performClick();
        ListView used = (ListView) main.findViewById(R.id.used_listview);
        used.getAdapter().getView(0, null, used).findViewById(R.id.get_btn).performClick();
        assertEquals("您不能抢自己创建的任务哦！", toast());

        // A sell task is taken after a plain confirmation, and the taker pays next.
        JSONObject buyer = Backend.loggedIn(Backend.newPhone(), "secret1");
        SharedData.getInstance().set("is_cash", "");
        TaskDetailActivity d = detail(task).get();
        assertEquals("评论|找Ta", bar(d));
        tap(d, "找Ta");
        ok();
        assertEquals("抢任务成功", toast());
        assertEquals("付款|聊聊|联系", bar(d));
        assertEquals(buyer.getString("id"), task(task).getJSONObject("employee").getString("id"));
    }

    @Test
    public void reportTask() throws Exception {
        JSONObject owner = Backend.loggedIn(Backend.newPhone(), "secret1");
        JSONObject task = publish("赚钱", "buy", "高薪刷单", "99");
        Backend.loggedIn(Backend.newPhone(), "secret1");

        TaskDetailActivity d = detail(task).get();
        d.findViewById(R.id.topbar_right_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.button_report).performClick();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        Backend.settle(1500);
        assertEquals("虚假信息", text(report, R.id.textView1));
        report.findViewById(R.id.commit_btn).performClick();
        assertEquals("请选择一个举报理由", toast());
        ((CheckBox) report.findViewById(R.id.box01)).setChecked(true);
        ((CheckBox) report.findViewById(R.id.box05)).setChecked(true);
        ((EditText) report.findViewById(R.id.edit_ins)).setText("要求先交押金");
        report.findViewById(R.id.commit_btn).performClick();
        Backend.settle(1500);
        assertEquals("举报成功，我们会尽快处理", toast());
        assertTrue(report.isFinishing());
        as(owner);
        assertTrue(task(task).getBoolean("check"));
    }

    @Test
    public void reviewEachOtherAndReadTheReview() throws Exception {
        JSONObject owner = Backend.loggedIn(Backend.newPhone(), "secret1");
        JSONObject task = publish("二手", "sell", "考研资料", "20");
        JSONObject buyer = Backend.loggedIn(Backend.newPhone(), "secret1");
        topUp("20");
        act(task, "seize");
        pay(task);
        act(task, "confirm_done");

        ActivityController<TaskDetailActivity> c = detail(task);
        TaskDetailActivity d = c.get();
        assertEquals("删除任务|聊天记录|立即评价", bar(d));
        tap(d, "立即评价");
        ReMarkActivity remark = Robolectric.buildActivity(ReMarkActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        remark.findViewById(R.id.send_rm_btn).performClick();
        assertEquals("任务评分必填", toast());
        remark.findViewById(R.id.star_img4).performClick();
        ((EditText) remark.findViewById(R.id.comment_et)).setText("资料很全，卖家很爽快");
        remark.findViewById(R.id.send_rm_btn).performClick();
        Backend.settle(1500);
        assertEquals("评价成功", toast());
        assertTrue(remark.isFinishing());
        back(c);
        assertEquals("删除任务|聊天记录", bar(d));

        as(owner);
        assertEquals("20.00", balance());
        c = detail(task);
        d = c.get();
        tap(d, "立即评价");
        remark = Robolectric.buildActivity(ReMarkActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        remark.findViewById(R.id.star_img5).performClick();
        ((EditText) remark.findViewById(R.id.comment_et)).setText("买家准时");
        remark.findViewById(R.id.send_rm_btn).performClick();
        Backend.settle(1500);
        back(c);
        assertEquals("删除任务|聊天记录|查看评价", bar(d));
        tap(d, "查看评价");
        RemarkInfoActivity info = Robolectric.buildActivity(RemarkInfoActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        Backend.settle(1500);
        assertEquals("资料很全，卖家很爽快", text(info, R.id.tv_re_ins));
        assertEquals("考研资料", text(info, R.id.tv_task_name));
    }

    @Test
    public void manageMyPublishedAndAcceptedTasks() throws Exception {
        JSONObject owner = Backend.loggedIn(Backend.newPhone(), "secret1");
        topUp("10");
        JSONObject open = publish("快递", "buy", "拿外卖", "4");
        JSONObject taken = publish("快递", "buy", "寄快递", "6");
        JSONObject taker = Backend.loggedIn(Backend.newPhone(), "secret1");
        topUp("2");
        act(taken, "seize");
        as(owner);
        pay(taken);
        act(taken, "refund");

        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        Backend.settle(1500);
        ListView list = (ListView) publish.findViewById(R.id.swipe_target);
        assertEquals(2, list.getAdapter().getCount());
        publish.findViewById(R.id.publish_opening_text).performClick();
        Backend.settle(1500);
        list = (ListView) ((ViewGroup) publish.findViewById(R.id.publish_viewpager)).getChildAt(1).findViewById(R.id.swipe_target);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("取消", ((TextView) row.findViewById(R.id.allpublish_btn4)).getText().toString());
        row.findViewById(R.id.allpublish_btn4).performClick();
        ok();
        assertEquals("取消任务成功", toast());
        assertEquals("canceled", task(open).getString("status"));

        as(taker);
        AcceptActivity accept = Robolectric.buildActivity(AcceptActivity.class).setup().get();
        Backend.settle(1500);
        list = (ListView) accept.findViewById(R.id.swipe_target);
        row = list.getAdapter().getView(0, null, list);
        assertEquals("退款确认中", ((TextView) row.findViewById(R.id.allaccept_tasktype_text)).getText().toString());
        assertEquals("同意退款", ((TextView) row.findViewById(R.id.allaccetp_btn2)).getText().toString());
        row.findViewById(R.id.allaccetp_btn2).performClick();
        ok();
        assertEquals("refunded", task(taken).getString("status"));
        as(owner);
        assertEquals("10.00", balance());
    }
}
